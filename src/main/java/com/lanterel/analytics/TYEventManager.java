package com.lanterel.analytics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Records one session of classroom events: onStart opens it, onEvent adds an event id with its
 * time, onEnd writes the session to TYCache. onSend keeps the cached sessions and, when debug is
 * set, logs them.
 */
public class TYEventManager {

    private static TYEventManager manager;

    private boolean debug;
    private long startTime;
    private JSONArray events;

    public static synchronized TYEventManager getManager() {
        if (manager == null) {
            manager = new TYEventManager();
        }
        return manager;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized void onStart(Context context) {
        startTime = System.currentTimeMillis();
        events = new JSONArray();
        onEvent(EventID.STARTTIME.getId());
    }

    public synchronized void onEvent(int eventId) {
        if (events == null) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("eventId", eventId);
            event.put("time", System.currentTimeMillis());
            events.put(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no session was started.
     */
    public synchronized boolean onEnd() {
        if (events == null) {
            return false;
        }
        onEvent(EventID.ENDTIME.getId());
        try {
            JSONObject session = new JSONObject();
            session.put("userId", TYUserInfo.userId);
            session.put("platformCode", TYUserInfo.platformCode);
            session.put("loginPlatformCode", TYUserInfo.loginPlatformCode);
            session.put("userSessionId", TYUserInfo.userSessionId);
            session.put("startTime", startTime);
            session.put("endTime", System.currentTimeMillis());
            session.put("events", events);
            TYCache.writeCache("event_" + startTime, session.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            events = null;
        }
        return true;
    }

    public void onSend() {
        List<String> caches = TYCache.getCaches();
        if (debug && caches != null) {
            for (String key : caches) {
                Debug.d("TYEventManager", "cached session " + key + ": " + TYCache.readCache(key));
            }
        }
    }
}
