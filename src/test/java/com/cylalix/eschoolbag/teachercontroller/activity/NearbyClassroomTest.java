package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;

import com.cylalix.eschoolbag.service.NewNetManagerService;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import classroom.Classroom;
import start.AppRun;

/** Pick a nearby classroom from the scan screen: its multicast heartbeat lists it; picking it logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = NearbyClassroomTest.KeptWakeLocks.class)
public class NearbyClassroomTest {
    /** The power manager, keeping every wake lock the screens make. */
    @Implements(PowerManager.class)
    public static class KeptWakeLocks extends ShadowPowerManager {
        static final List<PowerManager.WakeLock> made = new ArrayList<>();

        @Implementation
        protected PowerManager.WakeLock newWakeLock(int levelAndFlags, String tag) {
            PowerManager.WakeLock lock = super.newWakeLock(levelAndFlags, tag);
            made.add(lock);
            return lock;
        }
    }

    private Classroom classroom;
    private ServiceController<NewNetManagerService> service;

    @Before
    public void setUp() throws Exception {
        classroom = ClassroomRun.classroom();
        service = Robolectric.buildService(NewNetManagerService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        ClassroomRun.leave(classroom);
    }

    @Test
    public void heartbeatListsClassroomToPick() throws Exception {
        AppRun run = new AppRun();
        LoginActivity login = run.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        int locksBefore = KeptWakeLocks.made.size();
        AppRun.press(login.findViewById(R.id.tv_nearby_classroom));
        ChooseNearbyClassroomActivity activity = run.followTo(ChooseNearbyClassroomActivity.class, 5000);
        List<PowerManager.WakeLock> nearbyLocks = new ArrayList<>(KeptWakeLocks.made.subList(locksBefore, KeptWakeLocks.made.size()));
        final ListView list = (ListView) activity.findViewById(R.id.lv_classrooms);
        ClassroomRun.until(() -> list.getAdapter().getCount() > 0);
        ClassSuperBean bean = (ClassSuperBean) list.getAdapter().getItem(0);
        assertEquals(classroom.className, bean.getClassName());
        assertEquals(classroom.host(), bean.getClassIp());

        AppRun.press(AppRun.row(list, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(login).receiveResult(activity.getIntent(), Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        ClassSuperBean picked = (ClassSuperBean) run.followTo(TeacherControllerActivity.class, 5000).getIntent().getSerializableExtra("CLASSINFO");
        assertEquals(classroom.interactiveId, picked.getInteractiveId());
        assertTrue(activity.isDestroyed());
        for (PowerManager.WakeLock lock : nearbyLocks) {
            assertFalse(lock.isHeld());
        }
    }
}
