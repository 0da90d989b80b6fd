package com.cylalix.app.educloud.answercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cylalix.app.educloud.EduCloudActivity;
import com.cylalix.app.educloud.EduCloudHomeTest;
import com.cylalix.app.educloud.EduCloudServer;
import com.cylalix.eduCloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import start.AppRun;

/** Answer card: a photo of the homework page, its page code recognised, the photo uploaded, the answers submitted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowImageTools.class)
public class AnswerCardTest {

    private static Backend backend;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = EduCloudServer.get();
    }

    /** A photo of a page: white paper with the page's QR code in its upper left quarter. */
    File photoOfPage(String pageCode) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(pageCode, BarcodeFormat.QR_CODE, 180, 180);
        Bitmap page = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.WHITE);
        for (int x = 0; x < 180; x++) {
            for (int y = 0; y < 180; y++) {
                page.setPixel(10 + x, 10 + y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = folder.newFile("page.jpg");
        FileOutputStream out = new FileOutputStream(file);
        page.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    /** The app's bridge as a WebView gives it to a page: its @JavascriptInterface methods, taking strings. */
    static Scriptable bridge(Object js, Context cx, Scriptable window) {
        Scriptable bridge = cx.newObject(window);
        for (Method m : js.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) {
                m.setAccessible(true);
                ScriptableObject.putProperty(bridge, m.getName(), new BaseFunction() {
                    @Override
                    public Object call(Context c, Scriptable scope, Scriptable self, Object[] args) {
                        try {
                            return m.invoke(js, Arrays.stream(args).map(Context::toString).toArray());
                        } catch (ReflectiveOperationException e) {
                            throw new AssertionError(e);
                        }
                    }
                });
            }
        }
        return bridge;
    }

    @Test
    public void pupilPhotographsTheHomeworkPageUploadsItAndSubmitsTheAnswers() throws Exception {
        AppRun run = new AppRun();
        EduCloudActivity edu = EduCloudHomeTest.open(run, "liuyang");
        AppRun.press(edu.findViewById(R.id.rbPulishAssignment));
        AppRun.until("the homework to submit", 5000,
                () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView homework = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView_homework);
        AppRun.press(AppRun.row(homework, 0));
        RecognizeHomeworkActivity camera = run.followTo(RecognizeHomeworkActivity.class, 5000);

        AppRun.press(camera.findViewById(R.id.btn_album));
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoOfPage("3700101"))));
        UploadActivity upload = run.followTo(UploadActivity.class, 10000);
        assertEquals("3700101", upload.getIntent().getStringExtra("qrcode"));

        AppRun.press(upload.findViewById(R.id.btn_upload));
        WebViewActivity page = run.followTo(WebViewActivity.class, 10000);
        String html = page.getIntent().getStringExtra("content");
        String photoUrl = html.substring(html.indexOf("src=\"") + 5, html.indexOf("\"", html.indexOf("src=\"") + 5));
        assertTrue(backend.file(photoUrl).length > 0);
        // Robolectric's WebView runs no script: Rhino runs the page's, then the one the app loads, on the page's fields
        WebView web = page.findViewById(R.id.webview_result);
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        Scriptable window = cx.initStandardObjects();
        ScriptableObject.putProperty(window, "jslistener", bridge(shadowOf(web).getJavascriptInterface("jslistener"), cx, window));
        StringBuilder fields = new StringBuilder();
        for (Matcher id = Pattern.compile(" id=\"([^\"]+)\"").matcher(html); id.find(); ) {
            fields.append("'").append(id.group(1)).append("': {value: ''}, ");
        }
        cx.evaluateString(window, "var window = this, fields = {" + fields + "}, document = {getElementById: function(id) {"
                + " return fields[id] || null; }};", "document", 1, null);
        cx.evaluateString(window, html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")), "page", 1, null);
        cx.evaluateString(window, "document.getElementById('at-101').value = 'A'; document.getElementById('at-102').value = 'A';"
                + " document.getElementById('at-103').value = '大青树'; document.oninput();", "pupil", 1, null);
        AppRun.until("提交答案", 5000, () -> page.findViewById(R.id.btn_submit).getVisibility() == View.VISIBLE);
        cx.evaluateString(window, shadowOf(web).getLastLoadedUrl().substring("javascript:".length()), "app", 1, null);
        Context.exit();
        AppRun.press(page.findViewById(R.id.btn_submit));
        AppRun.until("the submitted homework", 5000,
                () -> "5".equals(backend.store.find("eduMyHomework", "myHomeworkId", "my-1-3005").get("homeworkStatus")));
        for (Map<String, Object> answer : backend.store.where("eduAnswers", "myHomeworkId", "my-1-3005")) {
            assertEquals("t-103".equals(answer.get("topicId")) ? "" : "0", answer.get("correctResult"));
        }
    }
}
