package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import classroom.Classroom;
import start.AppRun;

/** Remote control: locking the pupils' screens from the operation grid locks them on the PC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlTest {
    private Classroom classroom;

    @Before
    public void setUp() throws Exception {
        classroom = Wait.classroom();
    }

    @After
    public void tearDown() {
        Wait.leave(classroom);
    }

    @Test
    public void lockFromGridLocksPupilScreens() throws Exception {
        // The lock tile is looked up across the grid's pages, so the test does not depend on which
        // page it sits on.
        Wait.press(Wait.controller(new AppRun(), classroom), OptType.LOCK);
        assertNotNull(classroom.awaitCommand(130, 5000));
        assertTrue(classroom.isLocked());
        // The app records the lock on its own threads, so this is polled with the main looper
        // running rather than checked once.
        Wait.until(() -> TeacherControlData.getData().isLocked());
    }
}
