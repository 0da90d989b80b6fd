package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.google.gson.Gson;
import com.ypy.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import classroom.Classroom;

/** Runs the main looper while the app talks to the classroom stand-in on its own threads. */
final class Wait {
    private Wait() {
    }

    /**
     * A bus whose main-thread delivery is bound to this test's main looper: the default bus stops
     * delivering to the main thread for good once a test ends with a delivery still queued.
     */
    static void freshEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The app's globals as its Application sets them, a fresh bus, and a classroom stand-in to connect to. */
    static Classroom classroom() throws Exception {
        GlobalApplication.mGlobalApplication = RuntimeEnvironment.getApplication();
        freshEventBus();
        return Classroom.start();
    }

    /** Lets the classroom go: the app's socket released and the stand-in stopped. */
    static void leave(Classroom classroom) {
        MainSocket.getSocket().release();
        classroom.stop();
    }

    static void until(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            met = condition.call();
        }
        assertTrue(met);
    }

    /** The controller screen opened for the classroom, as the scan hands it over, once connected and the pupils are in. */
    static TeacherControllerActivity controller(Classroom classroom) throws Exception {
        ClassSuperBean bean = new Gson().fromJson(classroom.heartbeat(), ClassSuperBean.class);
        bean.setClassIp(classroom.host());
        TeacherControllerActivity activity = Robolectric.buildActivity(TeacherControllerActivity.class,
                new Intent().putExtra("CLASSINFO", bean)).setup().get();
        assertTrue(classroom.awaitController(10000));
        until(() -> TeacherControlData.getData().getStudentsBeen() != null
                && TeacherControlData.getData().getStudentsBeen().size() == classroom.students.size());
        return activity;
    }
}
