package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadEngine;
import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadLoginActivity;
import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import classroom.Classroom;

/** Push a file to the board: the connected classroom gets the file and opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushFileTest {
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
    public void localFileReachesTheBoard() throws Exception {
        TeacherControllerActivity controller = Wait.controller(classroom);
        Wait.until(() -> MainSocket.getSocket().isConnected());
        byte[] content = new byte[300 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.pdf");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        UploadEngine.uploadLocalFile(controller, file.getPath(), "课件", "pdf", "");
        Intent scan = shadowOf(controller).getNextStartedActivity();
        assertEquals(UploadLoginActivity.class.getName(), scan.getComponent().getClassName());
        UploadLoginActivity login = Robolectric.buildActivity(UploadLoginActivity.class, scan).setup().get();
        Intent push = shadowOf(login).getNextStartedActivity();
        assertEquals(UploadMainActivity.class.getName(), push.getComponent().getClassName());
        final UploadMainActivity main = Robolectric.buildActivity(UploadMainActivity.class, push).setup().get();
        Wait.until(() -> main.findViewById(R.id.btn_upload).isEnabled());
        main.findViewById(R.id.btn_upload).performClick();
        Wait.until(main::isFinishing);
        assertArrayEquals(content, classroom.files().get("课件"));
    }
}
