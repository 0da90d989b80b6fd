package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.cylalix.rtmpstreamer.StreamerActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import classroom.Classroom;
import start.AppRun;

/**
 * Live camera streaming from a 720p camera that focuses only on request: starting the stream tells
 * the classroom PC its picture size. The native
 * encoder (libstreamer) is missing; instrumenting Streamer turns its library load and native
 * methods into no-ops, a plain stand-in for the encoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.cylalix.rtmpstreamer.Streamer")
public class LiveStreamTest {
    private Classroom classroom;

    @Before
    public void setUp() throws Exception {
        classroom = ClassroomRun.classroom();
    }

    @After
    public void tearDown() throws Exception {
        ClassroomRun.leave(classroom);
    }

    /** A camera that, as on a device, refuses parameters naming a focus mode it lacks. */
    @Implements(Camera.class)
    public static class StrictCamera extends ShadowCamera {
        @Implementation
        protected void setParameters(Camera.Parameters params) {
            if (!params.getSupportedFocusModes().contains(params.getFocusMode())) {
                throw new RuntimeException("setParameters failed");
            }
            super.setParameters(params);
        }
    }

    @Test
    @Config(shadows = StrictCamera.class)
    public void startingStreamAnnouncesPictureSize() throws Exception {
        Camera camera = Camera.open();
        ShadowCamera.ShadowParameters sizes = Shadow.extract(camera.getParameters());
        sizes.addSupportedPreviewSize(1280, 720);
        sizes.addSupportedPreviewSize(960, 540);
        sizes.addSupportedPreviewSize(640, 480);
        sizes.setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.release();
        AppRun run = new AppRun();
        ClassroomRun.press(ClassroomRun.controller(run, classroom), OptType.LIVE);
        StreamerActivity streamer = run.followTo(StreamerActivity.class, 5000);
        showPreview(streamer);
        AppRun.press(streamer.findViewById(R.id.quality_text));
        for (int step = 0; step < 10; step++) {
            AppRun.step();
        }
        AppRun.press(streamer.findViewById(R.id.middle));
        AppRun.press(streamer.findViewById(R.id.record));
        JsonObject start = classroom.awaitCommand(700, 5000);
        assertNotNull(start);
        assertEquals(960 * 720 / 540, start.getAsJsonObject("params").get("width").getAsInt());
        assertEquals(720, start.getAsJsonObject("params").get("height").getAsInt());
    }

    /** The display gives the streamer's camera preview its surface. */
    static ShadowSurfaceView.FakeSurfaceHolder showPreview(StreamerActivity streamer) {
        SurfaceView preview = (SurfaceView) ((ViewGroup) streamer.findViewById(R.id.camera_preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        return surface;
    }

    /** A camera another app holds: opening it fails, as Camera.open does on a device. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        static boolean busy;

        @Implementation
        protected static Camera open() {
            if (busy) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraStillLetsTheScreenWork() throws Exception {
        AppRun run = new AppRun();
        TeacherControllerActivity controller = ClassroomRun.controller(run, classroom);
        BusyCamera.busy = true;
        ClassroomRun.press(controller, OptType.LIVE);
        StreamerActivity streamer = run.followTo(StreamerActivity.class, 5000);
        ShadowSurfaceView.FakeSurfaceHolder surface = showPreview(streamer);
        AppRun.press(streamer.findViewById(R.id.quality_text));
        for (int step = 0; step < 10; step++) {
            AppRun.step();
        }
        AppRun.press(streamer.findViewById(R.id.high));
        AppRun.press(streamer.findViewById(R.id.record));
        assertNotNull(classroom.awaitCommand(700, 5000));
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceDestroyed(surface);
        }
        BusyCamera.busy = false;
    }
}
