package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.authorize.AuthMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.HdcourseEndpoints;
import classroom.Classroom;
import start.AppRun;

/** Authorise an interactive classroom over HTTP: sign in, confirm, then connect to the PC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorizeClassroomTest {
    private Classroom classroom;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        classroom = ClassroomRun.classroom();
        backend = Backend.start(0);
        System.setProperty("eyu.server", backend.url());
        HdcourseEndpoints.addClassroom(backend, "g42", classroom.host(), classroom.scanPort(), classroom.ssid);
        RuntimeEnvironment.getApplication().getSharedPreferences("eyu.config", Context.MODE_PRIVATE).edit()
                .putString("eyu.account", Base64.encodeToString("wanglaoshi".getBytes(), Base64.DEFAULT))
                .putString("eyu.pwd", Base64.encodeToString("123456".getBytes(), Base64.DEFAULT))
                .putString("wanglaoshi_platformCode", "420502")
                .putString("wanglaoshi_loginPlatformCode", "420502").commit();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("eyu.server");
        backend.stop();
        ClassroomRun.leave(classroom);
    }

    @Test
    public void signedInTeacherConfirmsAndEntersClassroom() throws Exception {
        AppRun run = new AppRun();
        ClassroomRun.scan(run.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), "IntelligentClass_g42");
        AuthMainActivity activity = run.followTo(AuthMainActivity.class, 5000);
        ClassroomRun.until(() -> activity.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        AppRun.press(activity.findViewById(R.id.btn_confirm));
        run.followTo(TeacherControllerActivity.class, 15000);
    }

    @Test
    public void signInToAnUnknownClassroomFailsWithAMessage() throws Exception {
        AppRun run = new AppRun();
        ClassroomRun.scan(run.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)), "IntelligentClass_g43");
        AuthMainActivity activity = run.followTo(AuthMainActivity.class, 5000);
        ClassroomRun.until(() -> activity.findViewById(R.id.layout_loading).getVisibility() != View.VISIBLE);
        assertEquals("互动课堂登录失败，请重新登录家校帮再试", ShadowToast.getTextOfLatestToast());
        AppRun.press(activity.findViewById(R.id.view_back));
        assertTrue(activity.isFinishing());
    }
}
