package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.HdcourseEndpoints;
import classroom.Classroom;

/** Authorise an interactive classroom over HTTP: sign in, confirm, then connect to the PC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthorizeClassroomTest {
    private Classroom classroom;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        classroom = Wait.classroom();
        backend = Backend.start(0);
        System.setProperty("eyu.server", backend.url());
        HdcourseEndpoints.addClassroom(backend, "g42", classroom.host(), classroom.scanPort(), classroom.ssid);
        RuntimeEnvironment.getApplication().getSharedPreferences("eyu.config", Context.MODE_PRIVATE).edit()
                .putString("eyu.account", Base64.encodeToString("wanglaoshi".getBytes(), 0))
                .putString("eyu.pwd", Base64.encodeToString("123456".getBytes(), 0))
                .putString("wanglaoshi_platformCode", "420502")
                .putString("wanglaoshi_loginPlatformCode", "420502").commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("eyu.server");
        backend.stop();
        Wait.leave(classroom);
    }

    @Test
    public void signedInTeacherConfirmsAndEntersClassroom() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.handleResult("IntelligentClass_g42");
        Intent auth = shadowOf(login).getNextStartedActivity();
        assertEquals(AuthMainActivity.class.getName(), auth.getComponent().getClassName());

        final AuthMainActivity activity = Robolectric.buildActivity(AuthMainActivity.class, auth).setup().get();
        Wait.until(() -> activity.findViewById(R.id.layout_main).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_confirm).performClick();
        final Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(TeacherControllerActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
