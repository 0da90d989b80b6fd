package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import classroom.Classroom;

/** Connect by the classroom's QR code: the scan reaches the PC, the controller screen connects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanConnectTest {
    private Classroom classroom;

    @Before
    public void setUp() throws Exception {
        GlobalApplication.mGlobalApplication = RuntimeEnvironment.getApplication();
        Wait.freshEventBus();
        classroom = Classroom.start();
    }

    @After
    public void tearDown() {
        MainSocket.getSocket().release();
        classroom.stop();
    }

    @Test
    public void scannedCodeLogsInAndConnects() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.handleResult(classroom.qrCode());
        final Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(TeacherControllerActivity.class.getName(), next[0].getComponent().getClassName());
        ClassSuperBean bean = (ClassSuperBean) next[0].getSerializableExtra("CLASSINFO");
        assertEquals(classroom.className, bean.getClassName());
        assertEquals(classroom.host(), bean.getClassIp());
        assertTrue(login.isFinishing());

        Robolectric.buildActivity(TeacherControllerActivity.class, next[0]).setup();
        assertTrue(classroom.awaitController(10000));
        Wait.until(() -> TeacherControlData.getData().getStudentsBeen().size() == classroom.students.size());
    }
}
