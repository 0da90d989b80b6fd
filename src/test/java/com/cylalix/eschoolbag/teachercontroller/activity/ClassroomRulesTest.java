package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;

import classroom.Classroom;
import start.AppRun;

/** The rules the connection rests on: invalid and refused codes, a PC already controlled, an unauthorised class. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassroomRulesTest {
    private Classroom classroom;

    @Before
    public void setUp() throws Exception {
        classroom = ClassroomRun.classroom();
    }

    @After
    public void tearDown() throws Exception {
        ClassroomRun.leave(classroom);
    }

    @Test
    public void codeWithoutPortIsRejected() throws Exception {
        ClassroomRun.scan(scanner(new AppRun()), "{\"ip\":\"127.0.0.1\",\"port\":0,\"ssid\":\"classroom-wifi\"}");
        assertEquals("无效二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeThatIsNotJsonIsRejectedAndScanningGoesOn() throws Exception {
        AppRun run = new AppRun();
        LoginActivity scanner = scanner(run);
        ClassroomRun.scan(scanner, "ip=127.0.0.1;port=9000;ssid=classroom-wifi");
        assertEquals("无效二维码", ShadowToast.getTextOfLatestToast());
        ClassroomRun.scan(scanner, classroom.qrCode());
        run.followTo(TeacherControllerActivity.class, 15000);
    }

    @Test
    public void scannerGoesOnAfterARefusedCode() throws Exception {
        AppRun run = new AppRun();
        LoginActivity scanner = scanner(run);
        ClassroomRun.scan(scanner, "http://example.com/not-a-classroom");
        assertEquals("无效的互动课堂二维码", ShadowToast.getTextOfLatestToast());
        ClassroomRun.scan(scanner, classroom.qrCode());
        run.followTo(TeacherControllerActivity.class, 15000);
    }

    @Test
    public void secondPhoneIsRefusedAndLeaves() throws Exception {
        ClassSuperBean bean = new Gson().fromJson(classroom.heartbeat(), ClassSuperBean.class);
        Socket otherPhone = new Socket(classroom.host(), bean.getRemoteControlCommandListenPort());
        otherPhone.getOutputStream().write(new byte[4]);
        assertTrue(classroom.awaitController(5000));
        try {
            TeacherControllerActivity controller = ClassroomRun.open(new AppRun(), classroom);
            ClassroomRun.until(controller::isFinishing);
        } finally {
            otherPhone.close();
        }
    }

    @Test
    public void unauthorisedClassroomOffersNoLock() throws Exception {
        classroom.authorized = false;
        assertNull(ClassroomRun.tile(ClassroomRun.controller(new AppRun(), classroom), OptType.LOCK));
    }

    private static LoginActivity scanner(AppRun run) {
        return run.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }
}
