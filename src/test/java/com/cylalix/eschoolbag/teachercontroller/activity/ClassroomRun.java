package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ypy.eventbus.EventBus;
import com.zbar.lib.CaptureActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import classroom.Classroom;
import start.AppRun;

/**
 * The classroom tests' shared helper: joins the classroom stand-in, opens the controller, presses
 * its tiles and waits, running the main looper while the app talks to the stand-in on its own
 * threads.
 */
public final class ClassroomRun {
    private ClassroomRun() {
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

    /**
     * Lets the classroom go: the app's socket released and the stand-in stopped. The socket stops
     * its threads on a thread of its own; the stand-in stops once they have ended, so none of them
     * reports a lost connection to the screens after the test.
     */
    public static void leave(Classroom classroom) throws Exception {
        MainSocket.getSocket().release();
        until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(MainSocket.class.getName() + "$")));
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

    /** Holds a code with this text in front of the scanner: its camera hands it the preview frame. */
    public static void scan(CaptureActivity scanner, String text) throws Exception {
        int size = 240;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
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
    }

    /** The scanner as the controller opens, the classroom's code scanned, and the screen the program goes on to. */
    static TeacherControllerActivity open(AppRun run, Classroom classroom) throws Exception {
        LoginActivity scanner = run.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        scan(scanner, classroom.qrCode());
        return run.followTo(TeacherControllerActivity.class, 15000);
    }

    /** The controller screen opened from the scanner, once connected and the pupils are in. */
    public static TeacherControllerActivity controller(AppRun run, Classroom classroom) throws Exception {
        TeacherControllerActivity activity = open(run, classroom);
        assertTrue(classroom.awaitController(10000));
        until(() -> TeacherControlData.getData().getStudentsBeen() != null
                && TeacherControlData.getData().getStudentsBeen().size() == classroom.students.size());
        until(() -> MainSocket.getSocket().isConnected());
        return activity;
    }

    /** The operation grid's tile of this type, on the screen (the grid's pages turned to it as a user swipes), or null. */
    public static View tile(TeacherControllerActivity controller, OptType type) {
        ViewPager pages = controller.findViewById(R.id.vp_main);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pages.getAdapter();
        for (int page = 0; page < adapter.getCount(); page++) {
            View shown = adapter.getItem(page).getView();
            GridView grid = shown == null ? null : shown.findViewById(R.id.gv_opt);
            for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
                if (grid.getAdapter().getItem(i) == type) {
                    pages.setCurrentItem(page, false);
                    for (int step = 0; step < 10; step++) {
                        AppRun.step();
                    }
                    return AppRun.row(grid, i);
                }
            }
        }
        return null;
    }

    /** Presses the tile of this type. */
    public static void press(TeacherControllerActivity controller, OptType type) {
        View tile = tile(controller, type);
        if (tile == null) {
            throw new AssertionError("no tile " + type);
        }
        AppRun.press(tile);
    }
}
