package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioPlayActivity;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioRecordActivity;
import net.cylalix.app.eyu.ui.loacl.media.photo.CustomGalleryActivity;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoChooseActivity;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoRecordActivity;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoUploadActivity;
import net.cylalix.app.eyu.ui.work.WorkCreateHomeworkActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import start.AppRun;

/** Pictures, videos and recordings that a teacher picks, makes, plays and uploads for a homework. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The device's media store, holding the pictures and videos a test puts on the phone. */
    public static class MediaStore extends ContentProvider {
        static final Map<String, List<Map<String, Object>>> rows = new LinkedHashMap<String, List<Map<String, Object>>>();

        static void add(String table, Object... keysAndValues) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                row.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            rows.computeIfAbsent(table, k -> new ArrayList<Map<String, Object>>()).add(row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows.getOrDefault(uri.getPath(), new ArrayList<Map<String, Object>>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUpDevice() {
        MediaStore.rows.clear();
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // The player reads a file's length as its duration: 16-bit mono at 44.1 kHz, as the recorder writes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) (new File(Uri.parse(MediaTest.<String>field(source, "dataSource")).getPath()).length() * 1000 / (44100 * 2)), 0));
    }

    static File onPhone(String name, byte[] data) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return file;
    }

    static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (i * seed);
        }
        return data;
    }

    /** Runs until the program starts an implicit action, resolves it as the system would and brings the activity up. */
    static <T extends Activity> T resolve(AppRun run, Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        AppRun.until("an implicit action", 5000, () -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() == null) {
                next[0] = i;
            }
            return next[0] != null;
        });
        ResolveInfo info = app.getPackageManager().resolveActivity(next[0], PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(next[0].getAction(), cls.getName(), info == null ? null : info.activityInfo.name);
        return run.start(new Intent(next[0]).setClassName(app, info.activityInfo.name));
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Answers the mobile data prompt with "continue" when the upload asks it. */
    static void continueOnMobileData() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.nifty_button_left) != null) {
            AppRun.press(dialog.findViewById(R.id.nifty_button_left));
        }
    }

    /** The video class.mp4 in the phone's Camera album; returns what it holds. */
    static byte[] videoOnPhone() throws Exception {
        byte[] video = bytes(5000, 3);
        MediaStore.add("/external/video/media", "_id", 2, "bucket_display_name", "Camera", "bucket_id", "b1",
                "_data", onPhone("class.mp4", video).getPath(), "_display_name", "class.mp4", "date_modified", "1700000100",
                "duration", 3000L);
        return video;
    }

    /** Opens the video chooser from a screen's video button and ticks the phone's video. */
    static VideoChooseActivity chooseVideo(AppRun run, Activity screen) {
        AppRun.press(screen.findViewById(R.id.btn_video));
        VideoChooseActivity videos = resolve(run, VideoChooseActivity.class);
        GridView grid = (GridView) videos.findViewById(R.id.gridGallery);
        AppRun.until("the videos", 5000, () -> grid.getAdapter().getCount() == 2);
        AppRun.press(AppRun.row(grid, 1).findViewById(R.id.select_ll));
        return videos;
    }

    /** Records a second and a half of sound from a screen's voice button and finishes; the player comes next. */
    static AudioRecordActivity record(AppRun run, Activity screen) {
        AppRun.press(screen.findViewById(R.id.btn_voice));
        AudioRecordActivity record = run.followTo(AudioRecordActivity.class, 5000);
        AppRun.press(record.findViewById(R.id.recordBtn));
        long end = System.currentTimeMillis() + 1500;
        AppRun.until("a second and a half of sound", 5000, () -> System.currentTimeMillis() > end);
        AppRun.press(record.findViewById(R.id.finishBtn));
        return record;
    }

    /** Publishes the homework to class 2001 and returns the files it went out with, each as the server keeps it. */
    static List<byte[]> publish(WorkCreateHomeworkActivity create) {
        AppRun.type((EditText) create.findViewById(R.id.et_content), "看附件完成练习");
        AppRun.press(create.findViewById(R.id.btn_publish));
        Dialog classes = ShadowDialog.getLatestDialog();
        ListView list = (ListView) classes.findViewById(R.id.listView);
        AppRun.press(AppRun.row(list, 0).findViewById(R.id.cb_class));
        AppRun.press(classes.findViewById(R.id.btn_confirm));
        AppRun.until("the homework on the server", 10000, create::isFinishing);
        List<Map<String, Object>> homeworks = backend.store.table("homeworks");
        List<byte[]> files = new ArrayList<byte[]>();
        for (Object resource : (List<?>) homeworks.get(homeworks.size() - 1).get("fileResources")) {
            Map<String, Object> kept = backend.store.find("resFiles", "fid", String.valueOf(((Map<?, ?>) resource).get("fid")));
            files.add(backend.file(String.valueOf(kept.get("downUrl"))));
        }
        return files;
    }

    @Test
    public void teacherPicksAPictureAndAVideoForAHomework() throws Exception {
        byte[] picture = bytes(12000, 7);
        MediaStore.add("/external/images/media", "_id", 1, "bucket_display_name", "Camera", "bucket_id", "b1",
                "_data", onPhone("tree.jpg", picture).getPath(), "_display_name", "tree.jpg", "date_modified", "1700000000");
        byte[] video = videoOnPhone();
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = HomeworkTest.createScreen(run, main);

        AppRun.press(create.findViewById(R.id.btn_camera));
        CustomGalleryActivity gallery = resolve(run, CustomGalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        AppRun.until("the pictures", 5000, () -> grid.getAdapter().getCount() == 2);
        // the folder list: all albums, then the phone's Camera album
        AppRun.press(gallery.findViewById(R.id.layout_floder));
        ListView folders = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView1);
        assertEquals(2, folders.getAdapter().getCount());
        AppRun.press(AppRun.row(folders, 1));
        assertEquals("Camera", ((TextView) gallery.findViewById(R.id.tv_floder)).getText().toString());
        AppRun.press(AppRun.row(grid, 1).findViewById(R.id.imgQueueMultiSelected));
        AppRun.press(gallery.findViewById(R.id.btnUpload));
        continueOnMobileData();
        AppRun.until("the picture uploaded", 10000, gallery::isFinishing);

        VideoChooseActivity videos = chooseVideo(run, create);
        AppRun.press(videos.findViewById(R.id.btn_upload));
        continueOnMobileData();
        AppRun.until("the video uploaded", 10000, videos::isFinishing);

        List<byte[]> files = publish(create);
        assertEquals(2, files.size());
        assertArrayEquals(video, files.get(1));
        assertTrue(files.get(0).length > 0);
    }

    @Test
    public void teacherDeclinesTheMobileDataPromptThenUploadsTheVideo() throws Exception {
        byte[] video = videoOnPhone();
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = HomeworkTest.createScreen(run, main);
        VideoChooseActivity videos = chooseVideo(run, create);
        AppRun.press(videos.findViewById(R.id.btn_upload));
        // "取消上传" on the mobile data prompt
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right));
        assertTrue(!videos.isDialogShowing() && !videos.isFinishing());

        AppRun.press(videos.findViewById(R.id.btn_upload));
        continueOnMobileData();
        AppRun.until("the video uploaded", 10000, videos::isFinishing);
        List<byte[]> files = publish(create);
        assertEquals(1, files.size());
        assertArrayEquals(video, files.get(0));
    }

    @Test
    public void teacherRecordsPlaysAndUploadsAudioForAHomework() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = HomeworkTest.createScreen(run, main);
        AudioRecordActivity record = record(run, create);
        AudioPlayActivity play = run.followTo(AudioPlayActivity.class, 5000);
        File recording = new File(play.getIntent().getStringExtra("filePath"));
        assertTrue(play.getIntent().getIntExtra("MP3Duration", 0) >= 1);

        AppRun.step();
        AppRun.press(play.findViewById(R.id.recordBtn));
        MediaPlayer player = field(play, "mediaPlayer");
        assertTrue(player.isPlaying());
        AppRun.press(play.findViewById(R.id.recordBtn));
        AppRun.press(play.findViewById(R.id.uploadBtn));
        AppRun.until("the recording uploaded", 10000, play::isFinishing);
        returnResult(play, record);
        assertTrue(record.isFinishing());

        List<byte[]> files = publish(create);
        assertEquals(1, files.size());
        assertArrayEquals(Files.readAllBytes(recording.toPath()), files.get(0));
    }

    @Test
    public void teacherRecordsAgainAfterATakeSheTurnsDownAndKeepsTheNewOneOnLeaving() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = HomeworkTest.createScreen(run, main);
        AudioRecordActivity record = record(run, create);
        AudioPlayActivity play = run.followTo(AudioPlayActivity.class, 5000);
        AppRun.step();
        AppRun.press(play.findViewById(R.id.rerecordingBtn));
        returnResult(play, record);

        // a second take, paused, and the teacher leaves the recorder
        AppRun.press(record.findViewById(R.id.recordBtn));
        long again = System.currentTimeMillis() + 1500;
        AppRun.until("a second take", 5000, () -> System.currentTimeMillis() > again);
        AppRun.press(record.findViewById(R.id.recordBtn));
        AppRun.press(record.findViewById(R.id.leftBtn));
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue("the save prompt", save != null && save.isShowing() && !record.isFinishing());
        AppRun.press(save.findViewById(R.id.nifty_button_right));
        assertTrue(record.isFinishing());
        String kept = EyuPreference.I().getString(AudioRecordActivity.getRecordingMP3SaveKey(record.getIntent().getStringExtra("UserId"), null), null);
        assertTrue(kept != null && new File(kept).length() > 0);
    }

    @Test
    public void teacherRecordsPlaysAndUploadsAVideoForAHomework() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = HomeworkTest.createScreen(run, main);
        AppRun.press(create.findViewById(R.id.btn_video));
        VideoChooseActivity videos = resolve(run, VideoChooseActivity.class);
        GridView grid = (GridView) videos.findViewById(R.id.gridGallery);
        AppRun.until("the camera tile", 5000, () -> grid.getAdapter().getCount() == 1);
        AppRun.press(AppRun.row(grid, 0));
        VideoRecordActivity camera = run.followTo(VideoRecordActivity.class, 5000);
        surfaceCreated(camera);
        AppRun.press(camera.findViewById(R.id.btn_record));
        MediaRecorder recorder = field(camera, "recorder");
        // The camera's encoder writes the clip to the file the recorder was given.
        byte[] clip = bytes(8000, 5);
        Files.write(new File(shadowOf(recorder).getOutputPath()).toPath(), clip);
        long end = System.currentTimeMillis() + 1600;
        AppRun.until("a clip of over 1.5 s", 5000, () -> System.currentTimeMillis() > end);
        AppRun.press(camera.findViewById(R.id.btn_record));

        VideoUploadActivity preview = run.followTo(VideoUploadActivity.class, 5000);
        surfaceCreated(preview);
        AppRun.press(preview.findViewById(R.id.btn_play));
        MediaPlayer player = field(preview, "mediaPlayer");
        assertTrue(player.isPlaying());
        AppRun.press(preview.findViewById(R.id.btn_upload));
        returnResult(preview, camera);
        returnResult(camera, videos);
        continueOnMobileData();
        AppRun.until("the clip uploaded", 10000, videos::isFinishing);

        List<byte[]> files = publish(create);
        assertEquals(1, files.size());
        assertArrayEquals(clip, files.get(0));
    }

    /** The display gives the screen its surface; the permission prompt that follows is answered with "allow". */
    static void surfaceCreated(Activity activity) {
        SurfaceView view = (SurfaceView) activity.findViewById(R.id.surfaceview);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

