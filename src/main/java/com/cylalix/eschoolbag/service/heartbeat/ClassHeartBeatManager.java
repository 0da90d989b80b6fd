/*
 * Joins the two heartbeat threads and publishes the sorted class list. The heartbeat thread pushes
 * its cache into classSuperMap under that map's lock. Every couple of seconds the offline thread
 * takes a snapshot through onGetClass, filters out stale classes and returns the live ones through
 * onUpdate. The manager then fills in each class's last login time, sorts the list newest first
 * and posts it on the default EventBus.
 */
package com.cylalix.eschoolbag.service.heartbeat;

import android.content.Context;
import android.util.Log;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.heartbeat.bean.EventAllList;
import com.cylalix.eschoolbag.teachercontroller.util.PreferencesUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Manager的创建者无需关注接受消息的线程
public class ClassHeartBeatManager {
    private static final String TAG = "ClassHeartBeatManager";

    private ClassHeartBeatThread heartBeatThread;
    private ClassOffLineListenThread offLineListenThread;

    private List<ClassSuperBean> classSuperList;
    /**
     * Copy of the heartbeat cache, keyed as the heartbeat thread keys it; every access locks on
     * this map because receive threads write it and the offline thread reads it.
     */
    private Map<String, ClassSuperBean> classSuperMap;
    /**
     * Last login times keyed by class IP, consulted before the stored preference.
     */
    private Map<String, Long> loginedClassMap;
    private Context mContext;

    public ClassHeartBeatManager(Context context) {
        mContext = context;
        classSuperList = new ArrayList<ClassSuperBean>();
        classSuperMap = new HashMap<String, ClassSuperBean>();
        loginedClassMap = new HashMap<String, Long>();
        heartBeatThread = new ClassHeartBeatThread(mContext);
        heartBeatThread.setListener(onClassHeartBeatListener);
        offLineListenThread = new ClassOffLineListenThread();
        offLineListenThread.setOnClassOffLineThreadListener
                (onClassOffLineThreadListener);
    }


    public void startThread() {
        Log.d(TAG, "startThread: ");
        // Multicast is enabled before either thread opens its sockets.
        MulticastUtil.setMulticastEnable(mContext);
        heartBeatThread.startThread();
        offLineListenThread.startThread();
    }

    public void stopThread() {
        heartBeatThread.stopThread();
        offLineListenThread.stopThread();
    }

    private void updateClassList() {
        Log.d(TAG, "updateClassList: classSuperList.size=" + classSuperList.size());
        for (ClassSuperBean classSuper : classSuperList) {
            Long lastLoginTime = loginedClassMap.get(classSuper.getClassIp());
            // Null or zero counts as unknown, so the value stored in preferences under the class
            // IP is used instead.
            if (lastLoginTime == null || lastLoginTime == 0) {
                lastLoginTime = PreferencesUtil.getLongData(mContext, classSuper.getClassIp());
            }
            // A zero or negative result leaves the bean's own last login time in place.
            if (lastLoginTime > 0) {
                classSuper.setLastLoginTime(lastLoginTime);
            }
        }
        // 按上次登录时间从新到旧排序
        Collections.sort(classSuperList, new Comparator<ClassSuperBean>() {
            @Override
            public int compare(ClassSuperBean lhs, ClassSuperBean rhs) {
                // Descending order: login times 200 and 100 give -1, putting 200 first; equal
                // times give 0, and because Collections.sort is stable they keep their prior
                // order.
                return lhs.getLastLoginTime() > rhs.getLastLoginTime() ? -1 : (lhs
                        .getLastLoginTime() < rhs.getLastLoginTime() ? 1 : 0);
            }
        });

        EventBus.getDefault().post(new EventAllList(classSuperList));
    }

    private ClassHeartBeatThread.OnClassHeartBeatListener onClassHeartBeatListener = new
            ClassHeartBeatThread.OnClassHeartBeatListener() {
        @Override
        public void onSetClassHeartBeatMap(Map<String, ClassSuperBean> map) {
            synchronized (classSuperMap) {
                classSuperMap.clear();
                classSuperMap.putAll(map);
            }
        }
    };

    private ClassOffLineListenThread.OnClassOffLineThreadListener onClassOffLineThreadListener =
            new ClassOffLineListenThread.OnClassOffLineThreadListener() {

                @Override
                public Map<String, ClassSuperBean> onGetClass() {
                    // Snapshot taken under the lock, so the caller can iterate without holding it.
                    Map<String, ClassSuperBean> map = new HashMap<String, ClassSuperBean>();
                    synchronized (classSuperMap) {
                        map.putAll(classSuperMap);
                    }
                    return map;
                }

                @Override
                public void onUpdate(List<ClassSuperBean> classList) {
                    // Runs on the offline thread; each pass replaces the list wholesale before
                    // enriching and posting it.
                    classSuperList.clear();
                    classSuperList.addAll(classList);
                    updateClassList();
                }
            };
}
