package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.cylalix.eschoolbag.service.NewNetManagerService;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import classroom.Classroom;

/** Pick a nearby classroom from the scan screen: its multicast heartbeat lists it; picking it logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NearbyClassroomTest {
    private Classroom classroom;
    private ServiceController<NewNetManagerService> service;

    @Before
    public void setUp() throws Exception {
        classroom = Wait.classroom();
        service = Robolectric.buildService(NewNetManagerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        classroom.stop();
    }

    @Test
    public void heartbeatListsClassroomToPick() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_nearby_classroom).performClick();
        Intent choose = shadowOf(login).getNextStartedActivity();
        ChooseNearbyClassroomActivity activity = Robolectric.buildActivity(ChooseNearbyClassroomActivity.class, choose).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_classrooms);
        Wait.until(() -> list.getAdapter().getCount() > 0);
        ClassSuperBean bean = (ClassSuperBean) list.getAdapter().getItem(0);
        assertEquals(classroom.className, bean.getClassName());
        assertEquals(classroom.host(), bean.getClassIp());

        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(login).receiveResult(choose, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(TeacherControllerActivity.class.getName(), next.getComponent().getClassName());
        ClassSuperBean picked = (ClassSuperBean) next.getSerializableExtra("CLASSINFO");
        assertEquals(classroom.interactiveId, picked.getInteractiveId());
    }
}
