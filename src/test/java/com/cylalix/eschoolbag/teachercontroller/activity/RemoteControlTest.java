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
        classroom = ClassroomRun.classroom();
    }

    @After
    public void tearDown() throws Exception {
        ClassroomRun.leave(classroom);
    }

    @Test
    public void lockFromGridLocksPupilScreens() throws Exception {
        ClassroomRun.press(ClassroomRun.controller(new AppRun(), classroom), OptType.LOCK);
        assertNotNull(classroom.awaitCommand(130, 5000));
        assertTrue(classroom.isLocked());
        ClassroomRun.until(() -> TeacherControlData.getData().isLocked());
    }
}
