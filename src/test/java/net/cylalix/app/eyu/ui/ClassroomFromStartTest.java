package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.activity.ClassroomRun;
import com.cylalix.eschoolbag.teachercontroller.activity.LoginActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.TakePhotoActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.TeacherControllerActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.ViewImageActivity;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.media.CustomGalleryActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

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
    public void tearDown() throws Exception {
        ClassroomRun.leave(classroom);
    }

    private TeacherControllerActivity takeControl(AppRun run) throws Exception {
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppsTest.openFromPortal(main, "native_827");
        ClassroomRun.scan(run.followTo(LoginActivity.class, 5000), classroom.qrCode());
        TeacherControllerActivity controller = run.followTo(TeacherControllerActivity.class, 15000);
        assertTrue(classroom.awaitController(10000));
        AppRun.until("the class's pupils", 10000,
                () -> TeacherControlData.getData().getStudentsBeen().size() == classroom.students.size());
        return controller;
    }

    @Test
    public void teacherScansClassroomAndTakesControl() throws Exception {
        takeControl(new AppRun());
    }

    @Test
    public void picturesPickedInTheGalleryReachThePc() throws Exception {
        MediaTest.MediaStore.rows.clear();
        Robolectric.setupContentProvider(MediaTest.MediaStore.class, "media");
        for (int i = 1; i <= 2; i++) {
            MediaTest.MediaStore.add("/external/images/media", "_id", i, "bucket_display_name", "Camera", "bucket_id", "b1",
                    "_data", MediaTest.onPhone("board" + i + ".jpg", MediaTest.bytes(12000, i + 4)).getPath(),
                    "_display_name", "board" + i + ".jpg", "date_modified", "170000000" + i);
        }
        AppRun run = new AppRun();
        ClassroomRun.press(takeControl(run), OptType.PIC);
        TakePhotoActivity photos = run.followTo(TakePhotoActivity.class, 5000);
        CustomGalleryActivity gallery = run.followTo(CustomGalleryActivity.class, 5000);
        GridView pictures = gallery.findViewById(R.id.gridGallery);
        AppRun.press(AppRun.row(pictures, 0));
        AppRun.press(AppRun.row(pictures, 1));
        AppRun.press(gallery.findViewById(R.id.btn_confirm));
        MediaTest.returnResult(gallery, photos);
        AppRun.press(photos.findViewById(R.id.uploadPic));

        AppRun.until("both pictures on the PC", 15000, () -> classroom.files().size() == 2);
        File[] sent = new File(Environment.getExternalStorageDirectory(), "diandi100/compress").listFiles();
        for (File picture : sent) {
            assertArrayEquals(Files.readAllBytes(picture.toPath()), classroom.files().get(picture.getName()));
        }
        ViewImageActivity view = run.followTo(ViewImageActivity.class, 5000);
        LinearLayout listed = view.findViewById(R.id.image_layout);
        AppRun.until("both pictures listed", 5000, () -> listed.getChildCount() == 2);
        AppRun.press(listed.getChildAt(1).findViewById(R.id.photo_image_layout));
        AppRun.until("the picture enlarged on the PC", 5000, () -> "picture-2".equals(classroom.enlarged()));
    }
}
