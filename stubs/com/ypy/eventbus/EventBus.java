/*
 * Stands in for com.ypy.eventbus.EventBus (a repackaged EventBus 2.x, not served by any
 * registry): the same API, handed on to de.greenrobot.event.EventBus, with a default bus of its
 * own kept apart from greenrobot's default one.
 */
package com.ypy.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
