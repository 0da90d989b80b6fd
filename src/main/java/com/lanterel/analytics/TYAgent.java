package com.lanterel.analytics;

import android.app.Application;
import android.content.Context;

import com.lzy.okhttputils.OkHttpUtils;

public class TYAgent {
    public static Context mContext;
    public static boolean DEBUG = false;

    /**
     * Context is stored before the debug flag is forwarded, so init always runs first.
     */
    public static void init(Application context, boolean debug) {
        init(context);
        setDebug(debug);
    }

    /**
     * Stores the user fields in TYUserInfo statics; a later call overwrites all four.
     */
    public static void initUser(String userid, String platformCode, String userSessionId, String loginPlatformCode) {
        TYUserInfo.userId = userid;
        TYUserInfo.platformCode = platformCode;
        TYUserInfo.userSessionId = userSessionId;
        TYUserInfo.loginPlatformCode = loginPlatformCode;
    }

    public static void init(Application context) {
        mContext = context;
        OkHttpUtils.init(context);
    }

    public static void setDebug(boolean debug){
        DEBUG = debug;
        TYEventManager.getManager().setDebug(debug);
    }

    /**
     * Uses the context saved by init; before init it passes null.
     */
    public static void onStart(){
        TYEventManager.getManager().onStart(mContext);
    }

    public static void onEvent(EventID eventId){
        TYEventManager.getManager().onEvent(eventId.getId());
    }

    /**
     * Sending happens only when the manager reports that ending succeeded.
     */
    public static void onEnd(){
        if(TYEventManager.getManager().onEnd()){
            TYEventManager.getManager().onSend();
        }
    }

}
