package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.load;

import android.content.Intent;
import android.media.AudioTrack;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppAttach;
import net.cylalix.app.eyu.entity.AppNotice;
import net.cylalix.app.eyu.entity.AppNoticeDetail;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.AppSende;
import net.cylalix.app.eyu.manager.*;
import net.cylalix.app.eyu.ui.app.AppAddTemplateActivity;
import net.cylalix.app.eyu.ui.app.AppClassListActivity;
import net.cylalix.app.eyu.ui.app.AppHomeworkDetailActivity;
import net.cylalix.app.eyu.ui.app.AppHomeworkListActivity;
import net.cylalix.app.eyu.ui.app.AppTemplateListActivity;
import net.cylalix.app.eyu.ui.app.ClassNotifyCreateActivity;
import net.cylalix.app.eyu.ui.app.ClassNotifyDetailActivity;
import net.cylalix.app.eyu.ui.app.NoticeResultActivity;
import net.cylalix.app.eyu.ui.classrecords.ClassRecordsActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForManagerActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForTearcherActivity;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioPlayActivity;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioRecordActivity;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoChooseActivity;
import net.cylalix.app.eyu.ui.message.ClassNotifyBoxDetailActivity;
import net.cylalix.app.eyu.ui.message.NotifyCenterActivity;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshWebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppRun;

/** The Discovery portal, notices and templates, and homework notices. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String link(String page, String end) {
        Matcher m = Pattern.compile("href=\"([^\"]*/" + end + ")\"").matcher(page);
        assertTrue(end, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    Map<String, Object> row(String table, String key, String value) {
        return backend.store.find(table, key, value);
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The Discovery tab of the main screen: the school's portal page in its web view. */
    static WebView portal(MainActivity main) {
        MainActivityTest.openTab(main, 2);
        Fragment gateway = main.getSupportFragmentManager().findFragmentByTag("GatewayFragment2");
        return ((PullToRefreshWebView) gateway.getView().findViewById(R.id.ptrWebView)).getRefreshableView();
    }

    /** Opens an app of the portal page on the Discovery tab, as a user taps its link there. */
    public static void openFromPortal(MainActivity main, String app) {
        WebView web = portal(main);
        AppRun.until("the portal page", 10000, () -> shadowOf(web).getLastLoadedUrl() != null);
        try {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(get(shadowOf(web).getLastLoadedUrl()), app));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static WebView browserView(X5BrowserActivity browser) {
        return (WebView) ((ViewGroup) ((ViewGroup) browser.findViewById(R.id.webView1)).getChildAt(0)).getChildAt(0);
    }

    static Object callBridge(WebView web, String name, Object... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("jslistener");
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError(name);
    }

    /** Calls the bridge as the page's script does, on a thread of the web view's own, and throws what it threw. */
    static Object fromPage(java.util.concurrent.Callable<Object> call) throws Exception {
        java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<Object>(call);
        new Thread(task).start();
        return task.get();
    }

    @Test
    public void discoveryPortalOpensNativeAppsAndTheBrowserWithItsBridge() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WebView web = portal(main);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url() + "/eduopen/microportal/index?orgaid=1001&versionnum="));
        String page = get(url);
        started();

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, "native_822"));
        assertEquals(NoticeResultActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, "native_828"));
        assertEquals(ClassRecordsActivity.class.getName(), started().getComponent().getClassName());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, "intro"));
        Intent browse = started();
        assertEquals(X5BrowserActivity.class.getName(), browse.getComponent().getClassName());
        X5BrowserActivity browser = run.start(browse);
        WebView inner = browserView(browser);
        assertTrue(get(shadowOf(inner).getLastLoadedUrl()).contains("西陵区实验小学创办于1952年"));
        String user = (String) callBridge(inner, "getUserInfo");
        assertTrue(user, user.contains("\"personid\":\"3001\""));
        fromPage(() -> callBridge(inner, "loadRangeChoose", "8", ""));
        run.followTo(ChooseRangeForTearcherActivity.class, 10000);
        // a page on another host that a link leads to gets nothing from the bridge
        shadowOf(inner).getWebViewClient().onPageStarted(inner, "http://elsewhere.example/page", null);
        assertNull(callBridge(inner, "getUserInfo"));
        fromPage(() -> callBridge(inner, "returnapp"));
        AppRun.until("the browser closed", 5000, browser::isFinishing);
    }

    @Test
    public void schoolRangeChooserOpenedAgainShowsEachGradeItsOwnClasses() throws Exception {
        AppRun run = new AppRun();
        openFromPortal(LoginActivityTest.logIn(run, "zhouxiaozhang", "123456"), "intro");
        WebView inner = browserView(run.followTo(X5BrowserActivity.class, 5000));
        fromPage(() -> callBridge(inner, "loadRangeChoose", "5", ""));
        AppRun.press(run.followTo(ChooseRangeForManagerActivity.class, 10000).findViewById(R.id.leftBtn));
        // meanwhile the school opens a class in a new grade
        backend.store.insert("classes", Backend.map("classid", "2003", "classname", "四年级(1)班", "classcode", "S4C1", "orgaid", "1001", "grade", "4"));
        try {
            fromPage(() -> callBridge(inner, "loadRangeChoose", "5", ""));
            ChooseRangeForManagerActivity range = run.followTo(ChooseRangeForManagerActivity.class, 10000);
            AppRun.press(AppRun.row((ExpandableListView) range.findViewById(R.id.expandlist), 1));
            List<String> texts = AppRun.visibleTexts(range);
            assertTrue(texts.toString(), texts.contains("四年级(1)班") && !texts.contains("三年级(1)班"));
        } finally {
            backend.store.table("classes").removeIf(c -> "2003".equals(c.get("classid")));
        }
    }

    @Test
    public void teacherPublishesANoticeWithAPicture() throws Exception {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppSende to = new AppSende();
        to.setClassId("2001");
        to.setClassName("三年级(1)班");
        to.setSendeeId("3003");
        to.setSendeeName("张丽");
        to.setSendeeType("2");
        AppAttach picture = new AppAttach();
        picture.setContent(java.util.Base64.getEncoder().encodeToString(new byte[] {1, 2, 3}));
        picture.setName("p1");
        picture.setType("png");
        picture.setLength("");
        AppCreateNoticeManager create = new AppCreateNoticeManager();
        AppResponse published = load(create, () -> create.publishClassNotice("春游", "周三春游，请带水壶。", "1",
                Arrays.asList(picture), Arrays.asList(to)));
        assertEquals("000000", published.getCode());

        AppNoticeListManager notices = new AppNoticeListManager();
        AppNotice first = load(notices, () -> notices.loadNoticeList("1", "1")).getData().get(0);
        assertEquals("春游", first.getTitle());
        AppNoticeDetailManager details = new AppNoticeDetailManager();
        AppNoticeDetail detail = load(details, () -> details.loadAppNoticeDetail(first.getNoticeid()));
        String pictureUrl = detail.getData().getAttach().get(0).getUrl();
        assertTrue(Arrays.equals(new byte[] {1, 2, 3}, backend.file(pictureUrl)));
        assertEquals("张丽", detail.getData().getObjects().get(0).getObject().get(0).getName());
    }

    /**
     * The teacher taps a voice clip of a class notice that is still downloading, then a clip heard before:
     * once the first clip arrives it plays, and the other one stops instead of playing on under it.
     */
    @Test
    public void voiceClipThatArrivesStopsTheClipPlaying() throws Exception {
        // the first clip's download takes until the test lets it through
        CountDownLatch downloading = new CountDownLatch(1);
        backend.route("/held/first.pcm", request -> {
            downloading.await();
            return new byte[16000];
        });
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> attach = (List<Map<String, Object>>) row("appsNotices", "noticeid", "8101").get("attach");
        attach.add(Backend.map("type", "pcm", "length", "1", "url", backend.url() + "/held/first.pcm"));
        attach.add(Backend.map("type", "pcm", "length", "4", "url", backend.saveFile("second.pcm", new byte[64000])));
        // as on a phone, what is written to an AudioTrack plays in real time (16000 bytes a second)
        List<AudioTrack> writes = new CopyOnWriteArrayList<AudioTrack>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            writes.add(track);
            try {
                Thread.sleep(data.length / 16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppClassListActivity list = run.start(new Intent(RuntimeEnvironment.getApplication(), AppClassListActivity.class));
        ListView notices = ((PullToRefreshAutoLoadListView) list.findViewById(R.id.listview)).getRefreshableView();
        AppRun.until("the notice", 10000, () -> AppRun.visibleTexts(notices).contains("家长会通知"));
        AppRun.press(AppsResourcesTest.rowWith(notices, "家长会通知"));
        ClassNotifyDetailActivity detail = run.followTo(ClassNotifyDetailActivity.class, 5000);
        ViewGroup clips = (ViewGroup) detail.findViewById(R.id.voice_layout);
        AppRun.until("the clips", 10000, () -> clips.getChildCount() == 2);
        AppRun.press(clips.getChildAt(1));
        AppRun.until("the second clip playing", 10000, () -> !writes.isEmpty());
        AppRun.press(clips.getChildAt(1));
        AppRun.until("the second clip stopped", 5000, AppsTest::silent);
        writes.clear();

        AppRun.press(clips.getChildAt(0));
        AppRun.press(clips.getChildAt(1));
        AppRun.until("the second clip playing again", 5000, () -> !writes.isEmpty());
        AudioTrack second = writes.get(0);
        downloading.countDown();
        AppRun.until("the first clip playing", 10000, () -> writes.stream().anyMatch(t -> t != second));
        AppRun.until("both clips over", 10000, AppsTest::silent);
        AudioTrack first = writes.stream().filter(t -> t != second).findFirst().get();
        // the second clip ends with the piece it was playing when the first one started
        assertTrue("the second clip plays on under the first",
                Collections.frequency(writes.subList(writes.indexOf(first), writes.size()), second) <= 1);
        attach.clear();
    }

    /** No voice clip is playing. */
    static boolean silent() {
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "SpeechTrack".equals(t.getName()));
    }

    @Test
    public void teacherAddsChangesAndDeletesANoticeTemplate() throws Exception {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppTemplateListActivity list = run.start(new Intent(RuntimeEnvironment.getApplication(), AppTemplateListActivity.class)
                .putExtra("type", "1"));
        ListView templates = (ListView) list.findViewById(R.id.listView1);
        AppRun.until("the template", 10000, () -> templates.getCount() == 1);
        AppRun.press(list.findViewById(R.id.layout_add_template));
        AppAddTemplateActivity add = run.followTo(AppAddTemplateActivity.class, 5000);
        AppRun.type((TextView) add.findViewById(R.id.et_title), "运动会");
        AppRun.type((TextView) add.findViewById(R.id.et_content), "下周举行运动会。");
        AppRun.press(add.findViewById(R.id.btn_save));
        AppRun.until("the template saved", 10000, () -> "新增模版成功！".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.press(add.findViewById(R.id.leftBtn));
        MediaTest.returnResult(add, list);
        AppRun.until("the new template listed", 10000, () -> AppRun.visibleTexts(templates).contains("主题:运动会"));

        AppRun.longPress(AppRun.row(templates, 1));
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.modify_btn));
        AppAddTemplateActivity modify = run.followTo(AppAddTemplateActivity.class, 5000);
        AppRun.type((TextView) modify.findViewById(R.id.et_content), "下周三举行运动会。");
        AppRun.press(modify.findViewById(R.id.btn_save));
        AppRun.until("the template changed", 10000, modify::isFinishing);
        MediaTest.returnResult(modify, list);
        AppRun.until("the change listed", 10000, () -> AppRun.visibleTexts(templates).contains("内容:下周三举行运动会。"));
        assertEquals("下周三举行运动会。", row("appsTemplates", "title", "运动会").get("content"));

        AppRun.longPress(AppRun.row(templates, 1));
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.del_btn));
        AppRun.until("the template deleted", 10000, () -> templates.getCount() == 1);
        assertNull(row("appsTemplates", "title", "运动会"));
    }

    @Test
    public void parentReadsAndConfirmsAHomeworkNotice() throws Exception {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "13800000003", "123456");
        AppHomeworkListActivity list = run.start(new Intent(RuntimeEnvironment.getApplication(), AppHomeworkListActivity.class));
        ListView notices = ((PullToRefreshAutoLoadListView) list.findViewById(R.id.listview)).getRefreshableView();
        AppRun.until("the notice", 10000, () -> AppRun.visibleTexts(notices).containsAll(Arrays.asList("语文", "未确认")));
        AppRun.press(AppRun.row(notices, notices.getHeaderViewsCount()));
        AppHomeworkDetailActivity detail = run.followTo(AppHomeworkDetailActivity.class, 5000);
        AppRun.until("the notice", 10000, () -> AppRun.visibleTexts(detail).contains("背诵第一课第二自然段。"));
        AppRun.press(detail.findViewById(R.id.submit));
        AppRun.until("the confirmation", 10000, () -> detail.isFinishing());
        assertEquals(Arrays.asList("3005", "3003"), row("appsNotices", "noticeid", "8102").get("confirms"));
        MediaTest.returnResult(detail, list);
        AppRun.until("the notice confirmed", 10000, () -> AppRun.visibleTexts(notices).contains("已确认"));
    }

    @Test
    public void teacherPublishesANoticeWithARecordingAndAVideo() throws Exception {
        new MediaTest().setUpDevice();
        byte[] video = MediaTest.videoOnPhone();
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WebView web = portal(main);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(get(shadowOf(web).getLastLoadedUrl()), "native_826"));
        NotifyCenterActivity centre = run.followTo(NotifyCenterActivity.class, 5000);
        AppRun.press(centre.findViewById(R.id.rightBtn5));
        ClassNotifyCreateActivity create = run.followTo(ClassNotifyCreateActivity.class, 5000);
        AppRun.until("the classes", 10000, () -> AppRun.visibleTexts(create).toString().contains("三年级(1)班"));
        AppRun.type((TextView) create.findViewById(R.id.et_title), "春游");
        AppRun.type((TextView) create.findViewById(R.id.et_content), "周三春游，听录音和视频。");
        AppRun.press(create.findViewById(R.id.parent_cb));

        AudioRecordActivity record = MediaTest.record(run, create);
        AudioPlayActivity play = run.followTo(AudioPlayActivity.class, 5000);
        File recording = new File(play.getIntent().getStringExtra("filePath"));
        AppRun.step();
        AppRun.press(play.findViewById(R.id.recordBtn));
        AppRun.press(play.findViewById(R.id.recordBtn));
        AppRun.press(play.findViewById(R.id.uploadBtn));
        AppRun.until("the recording uploaded", 10000, play::isFinishing);
        MediaTest.returnResult(play, record);

        VideoChooseActivity videos = MediaTest.chooseVideo(run, create);
        AppRun.press(videos.findViewById(R.id.btn_upload));
        MediaTest.continueOnMobileData();
        AppRun.until("the video uploaded", 10000, videos::isFinishing);
        GridView extras = (GridView) create.findViewById(R.id.gv_input_extra);
        AppRun.until("both attachments", 5000, () -> extras.getCount() == 2);

        AppRun.press(create.findViewById(R.id.rightBtn6));
        AppRun.until("the notice sent", 10000, create::isFinishing);
        // back on the portal, the teacher opens 消息通知 again
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(get(shadowOf(web).getLastLoadedUrl()), "native_826"));
        ListView list = (ListView) run.followTo(NotifyCenterActivity.class, 5000).findViewById(R.id.listview);
        AppRun.until("the notice listed", 10000, () -> AppRun.visibleTexts(list).contains("春游"));
        AppRun.press(AppRun.row(list, list.getCount() - 1).findViewById(R.id.layout_main));
        ClassNotifyBoxDetailActivity detail = run.followTo(ClassNotifyBoxDetailActivity.class, 5000);
        AppRun.until("the attachments", 10000, () -> AppRun.visibleTexts(detail).containsAll(Arrays.asList(recording.getName(), "class.mp4")));
        List<?> attach = new com.google.gson.Gson().fromJson((String) row("msgcenterMessages", "title", "春游").get("attach"), List.class);
        assertArrayEquals(Files.readAllBytes(recording.toPath()), backend.file(fileUrl(attach.get(0))));
        assertArrayEquals(video, backend.file(fileUrl(attach.get(1))));
    }

    private static String fileUrl(Object attach) {
        return (String) ((Map<?, ?>) ((Map<?, ?>) attach).get("fileExtra")).get("baiduYunUrl");
    }
}
