package com.cylalix.app.educloud.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cylalix.app.educloud.EduCloudActivity;
import com.cylalix.app.educloud.EduCloudHomeTest;
import com.cylalix.app.educloud.EduCloudServer;
import com.cylalix.app.educloud.answercard.ShadowImageTools;
import com.cylalix.app.educloud.entity.ResourceInfo;
import com.cylalix.app.educloud.jobreports.StudentJobReportsActivity;
import com.cylalix.app.educloud.richscan.RichScanNewActivity;
import com.cylalix.app.educloud.topicdetail.TopicDetailActivity;
import com.cylalix.app.ui.widget.FlowLayout;
import com.cylalix.app.ui.widget.LoadingDialog;
import com.cylalix.eduCloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import start.AppRun;

/** QR codes: scan one of the book and open what it names or a web address, answer a question code with a photo, the topic pager and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowImageTools.class)
public class QrCodeTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = EduCloudServer.get();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Opens the scanner from the EduCloud title bar and holds a QR code with the text in front of the camera. */
    static CaptureActivity scan(AppRun run, String account, String text) throws Exception {
        EduCloudActivity edu = EduCloudHomeTest.open(run, account);
        AppRun.press(edu.findViewById(R.id.rightBtn));
        CaptureActivity capture = run.followTo(CaptureActivity.class, 5000);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        return hold(capture, text);
    }

    /** Holds a QR code with the text in front of the open scanner's camera. */
    static CaptureActivity hold(CaptureActivity capture, String text) throws Exception {
        Camera camera = (Camera) field(field(capture, "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - (size.width - 200) / 2;
                int cy = y - (size.height - 200) / 2;
                boolean dark = cx >= 0 && cy >= 0 && cx < 200 && cy < 200 && code.get(cx, cy);
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        return capture;
    }

    /** Closes the scanner's notice, as the user does to scan on. */
    static void closeNotice(String what) {
        AppRun.until(what, 5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        AppRun.press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnCancel));
        AppRun.step();
    }

    @Test
    public void scannedBookCodeOpensItsResource() throws Exception {
        AppRun run = new AppRun();
        CaptureActivity capture = scan(run, "zhangxiaoming", "https://localhost/page");
        closeNotice("the notice that the code is not known");
        backend.store.insert("eduResCodes", Backend.map("resCode", "3800109", "resId", "res-gone", "doAction", "0", "forTeacher", "N"));
        hold(capture, "3800109");
        closeNotice("the notice that the resource is gone");
        hold(capture, "3800101");
        RichScanNewActivity resource = run.followTo(RichScanNewActivity.class, 10000);
        ResourceInfo info = (ResourceInfo) resource.getIntent().getSerializableExtra("resinfo");
        assertEquals("大青树下的小学（朗读）", info.getResourceTitle());
        assertEquals("13", info.getLookCount());
    }

    @Test
    public void closingTheScannerDuringTheLookupShowsNoNotice() throws Exception {
        AppRun run = new AppRun();
        CaptureActivity capture = scan(run, "zhangxiaoming", "999999");
        synchronized (backend.store) {
            AppRun.until("the lookup", 5000, () -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().onBackPressed();
            AppRun.press(capture.findViewById(R.id.leftBtn));
        }
        for (int i = 0; i < 10; i++) {
            AppRun.step();
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void scannedWebAddressOpensInTheAppWithThePupilsId() throws Exception {
        AppRun run = new AppRun();
        scan(run, "zhangxiaoming", "http://localhost/page?a=1");
        AppRun.until("the question whether to open the link", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AppRun.press(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ResultActivity page = run.followTo(ResultActivity.class, 5000);
        WebView web = (WebView) page.findViewById(R.id.result_webview);
        assertEquals("http://localhost/page?a=1&userId=3004", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pupilAnswersAQuestionCodeWithAPhoto() throws Exception {
        AppRun run = new AppRun();
        CaptureActivity capture = scan(run, "liuyang", "3900105");
        UseCameraActivity camera = run.followTo(UseCameraActivity.class, 10000);
        Intent take = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff88aa66);
        File file = new File(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(camera).receiveResult(take, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        shadowOf(capture).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        ImagePreviewQrcodeActivity preview = run.followTo(ImagePreviewQrcodeActivity.class, 5000);
        AppRun.press(preview.findViewById(R.id.upload));
        AppRun.until("the picture answer", 10000, () -> !backend.store.where("eduMediaAnswers", "queId", "t-103").isEmpty());
        Map<String, Object> answer = backend.store.where("eduMediaAnswers", "queId", "t-103").get(0);
        assertEquals("3005", answer.get("userId"));
        String url = (String) backend.store.find("eduFiles", "fid", answer.get("fileFid")).get("url");
        assertTrue(backend.file(url).length > 0);
    }

    @Test
    public void pupilAnswersAReadingCodeWithARecording() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                (int) (new File(source.toString()).length() * 1000 / (44100 * 2)), 0));
        AppRun run = new AppRun();
        scan(run, "zhangxiaoming", "3900104");
        QrcodeAudioRecordActivity record = run.followTo(QrcodeAudioRecordActivity.class, 10000);
        AppRun.press(record.findViewById(R.id.recordBtn));
        for (int i = 0; i < 15; i++) {
            AppRun.step();
        }
        AppRun.press(record.findViewById(R.id.finishBtn));
        QrcodeAudioPlayActivity play = run.followTo(QrcodeAudioPlayActivity.class, 5000);
        AppRun.press(play.findViewById(R.id.uploadBtn));
        AppRun.until("the recorded answer", 10000,
                () -> "5".equals(backend.store.find("eduMyHomework", "myHomeworkId", "my-2-3004").get("homeworkStatus")));
        Map<String, Object> answer = backend.store.find("eduAnswers", "myHomeworkId", "my-2-3004");
        assertTrue(backend.file((String) answer.get("answer")).length > 44);
    }

    @Test
    public void pupilAnswersAReadingCodeWithAVideo() throws Exception {
        AppRun run = new AppRun();
        scan(run, "liuyang", "3900106");
        QrcodeVideoRecordActivity video = run.followTo(QrcodeVideoRecordActivity.class, 10000);
        Intent take = shadowOf(video).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, take.getAction());
        try (FileOutputStream out = new FileOutputStream(((Uri) take.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' });
        }
        shadowOf(video).receiveResult(take, Activity.RESULT_OK, null);
        AppRun.until("the video answer", 10000,
                () -> "5".equals(backend.store.find("eduMyHomework", "myHomeworkId", "my-2-3005").get("homeworkStatus")));
        Map<String, Object> answer = backend.store.find("eduAnswers", "myHomeworkId", "my-2-3005");
        assertEquals(12, backend.file((String) answer.get("answer")).length);
    }

    @Test
    public void pupilPagesThroughTheTopicsAndCopiesTheLink() throws Exception {
        AppRun run = new AppRun();
        EduCloudActivity edu = EduCloudHomeTest.open(run, "zhangxiaoming");
        EduCloudHomeTest.pressHomework(edu, "hw-1");
        StudentJobReportsActivity report = run.followTo(StudentJobReportsActivity.class, 5000);
        FlowLayout choose = (FlowLayout) report.findViewById(R.id.fl_choose);
        AppRun.until("the topics", 5000, () -> choose.getChildCount() == 2);
        AppRun.press(choose.getChildAt(1));
        TopicDetailActivity detail = run.followTo(TopicDetailActivity.class, 5000);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.webviewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        AppRun.press(detail.findViewById(R.id.nextitem));
        assertEquals(2, pager.getCurrentItem());

        AppRun.press(detail.findViewById(R.id.rightBtn));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView1);
        assertEquals(3, menu.getAdapter().getCount());
        AppRun.press(AppRun.row(menu, 1));
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.contains("yxa-app/rest/topicDetail") && link.contains("topicId=t-103"));
    }
}
