package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.activity.LoginActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.TeacherControllerActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.Wait;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import classroom.Classroom;
import start.AppRun;

/** From the program's start: a teacher signs in, opens 课堂遥控 in Discovery and scans the classroom's code. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomFromStartTest {
    private static Backend backend;
    private Classroom classroom;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        classroom = Classroom.start();
    }

    @After
    public void tearDown() {
        MainSocket.getSocket().release();
        classroom.stop();
    }

    private TeacherControllerActivity takeControl(AppRun run) throws Exception {
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WebView web = AppsTest.portal(main);
        String page = AppsTest.get(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppsTest.link(page, "native_827"));
        Wait.scan(run.followTo(LoginActivity.class, 5000), classroom.qrCode());
        TeacherControllerActivity controller = run.followTo(TeacherControllerActivity.class, 15000);
        assertTrue(classroom.awaitController(10000));
        AppRun.until("the class's pupils", 10000,
                () -> TeacherControlData.getData().getStudentsBeen().size() == classroom.students.size());
        return controller;
    }

    @Test
    public void teacherScansClassroomAndTakesControl() throws Exception {
        takeControl(new AppRun());
    }
}
