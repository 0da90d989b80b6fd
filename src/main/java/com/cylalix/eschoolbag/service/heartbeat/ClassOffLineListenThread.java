/*
 * Expires classes that have stopped sending heartbeats. Every two seconds it fetches the class map
 * from its listener, keeps each class heard within the last ten seconds and passes that list to
 * onUpdate. The loop runs until stopThread clears the flag.
 */
package com.cylalix.eschoolbag.service.heartbeat;

import android.util.Log;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClassOffLineListenThread extends Thread {
    private String TAG = "ClassOffLineListenThread";

    private OnClassOffLineThreadListener listener;

    /**
     * A class is stale once more than this many ms have passed since its last live time: last live
     * 100000 and now 111000 give 10000 - 11000 = -1000, so it is dropped, while exactly 10 s gives
     * 0 and the class is kept.
     */
    private int TEACHERHEARTBEAT_TIMEOUT = 10 * 1000;
    private int SLEEP_TIME = 2 * 1000;

    private boolean isRunning = true;

    public void setOnClassOffLineThreadListener(OnClassOffLineThreadListener l) {
        listener = l;
    }

    public void run() {
        Log.i(TAG, "教师是否在线线程成功启动，正在监控 isRunning=" + isRunning);
        while (isRunning) {
            // Any exception in a pass is printed and the loop carries on after the sleep.
            try {
                // With no listener set, a pass does nothing but sleep.
                if (listener != null) {
                    List<ClassSuperBean> classInfoBeanList = new ArrayList<ClassSuperBean>();
                    Map<String, ClassSuperBean> mClassCacheMap = listener.onGetClass();
                    Iterator<ClassSuperBean> classIterator = mClassCacheMap.values().iterator();

                    while (classIterator.hasNext()) {
                        ClassSuperBean classInfo = classIterator.next();
                        long remainTime = TEACHERHEARTBEAT_TIMEOUT - (System
                                .currentTimeMillis() -
                                classInfo.getLastLiveTime());
                        if (remainTime < 0) {//过期的心跳对象
                            Log.i("ddd", "教师心跳超时 " + classInfo.getClassIp());
                            mClassCacheMap.remove(classInfo.getClassId());
                        } else {
                            classInfoBeanList.add(classInfo);
                        }
                    }
                    listener.onUpdate(classInfoBeanList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Log.i(TAG, "ClassOffLineListenThread is over!");
    }

    /**
     * If the thread is still alive, only the flag is set, which undoes a pending stop.
     */
    public void startThread() {
        setRunning(true);
        if (!isAlive()) {
            start();
        }
    }

    /**
     * Takes effect at the next loop check, up to one 2 s sleep later.
     */
    public void stopThread() {
        setRunning(false);
    }

    private void setRunning(boolean flag) {
        isRunning = flag;
    }

    public interface OnClassOffLineThreadListener {
        void onUpdate(List<ClassSuperBean> classList);

        Map<String, ClassSuperBean> onGetClass();
    }
}
