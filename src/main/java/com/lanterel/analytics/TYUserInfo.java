package com.lanterel.analytics;

/**
 * The user the recorded events belong to, set by TYAgent.initUser.
 */
public class TYUserInfo {
    /**
     * Static and null until set; onEnd reads them as they stand.
     */
    public static String userId;
    public static String platformCode;
    public static String userSessionId;
    public static String loginPlatformCode;
}
