package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.webkit.WebView;

import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.activity.LoginActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.TeacherControllerActivity;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;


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

    @Test
    public void teacherScansClassroomAndTakesControl() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WebView web = AppsTest.portal(main);
        String page = AppsTest.get(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppsTest.link(page, "native_827"));
        LoginActivity scanner = run.followTo(LoginActivity.class, 5000);

        int size = 240;
        BitMatrix code = new QRCodeWriter().encode(classroom.qrCode(), BarcodeFormat.QR_CODE, size, size);
        byte[] frame = new byte[size * size * 3 / 2];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                frame[y * size + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(size, size);
        camera.setParameters(parameters);
        scanner.onPreviewFrame(frame, camera);
        camera.release();

        run.followTo(TeacherControllerActivity.class, 15000);
        assertTrue(classroom.awaitController(10000));
        AppRun.until("the class's pupils", 10000,
                () -> TeacherControlData.getData().getStudentsBeen().size() == classroom.students.size());
    }
}
