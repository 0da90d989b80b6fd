package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadEngine;
import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadLoginActivity;
import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import classroom.Classroom;
import start.AppRun;

/** Push a file to the board: the connected classroom gets the file and opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushFileTest {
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
    public void localFileReachesTheBoard() throws Exception {
        AppRun run = new AppRun();
        TeacherControllerActivity controller = ClassroomRun.controller(run, classroom);
        byte[] content = new byte[300 * 1024];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.pdf");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        UploadEngine.uploadLocalFile(controller, file.getPath(), "课件", "pdf", "");
        run.followTo(UploadLoginActivity.class, 5000);
        UploadMainActivity main = run.followTo(UploadMainActivity.class, 5000);
        ClassroomRun.until(() -> main.findViewById(R.id.btn_upload).isEnabled());
        AppRun.press(main.findViewById(R.id.btn_upload));
        ClassroomRun.until(main::isFinishing);
        assertArrayEquals(content, classroom.files().get("课件"));
    }
}
