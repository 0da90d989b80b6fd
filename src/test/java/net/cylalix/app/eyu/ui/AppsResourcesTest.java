package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.load;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import com.cylalix.app.educloud.EduCloudHomeTest;
import imserver.ImServer;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppTeachDetail;
import net.cylalix.app.eyu.entity.AppTeachItem;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.ParentLearnVo;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.manager.*;
import net.cylalix.app.eyu.ui.app.AppParentSchoolListActivity;
import net.cylalix.app.eyu.ui.app.AppTeachCollectionActivity;
import net.cylalix.app.eyu.ui.app.AppTeachCommentsActivity;
import net.cylalix.app.eyu.ui.app.AppTeachDetailActivity;
import net.cylalix.app.eyu.ui.app.AppTeachListActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.ui.app.EduPlayer;
import net.cylalix.app.eyu.ui.app.FilterActivity;
import net.cylalix.app.eyu.ui.app.NoticeResultActivity;
import net.cylalix.app.eyu.ui.app.ResultDetailActivity;
import net.cylalix.app.eyu.ui.app.ResultTeachDetailActivity;
import net.cylalix.app.eyu.ui.app.SynClassActivity;
import net.cylalix.app.eyu.ui.app.TeachPlanKnowActivity;
import net.cylalix.app.eyu.ui.app.WorksUploadCreateActivity;
import net.cylalix.app.eyu.ui.classrecords.ClassDetailActivity;
import net.cylalix.app.eyu.ui.classrecords.ClassRecordsActivity;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.ui.message.SubnumberActivity;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import start.AppRun;

/** Scores, class records, articles and teaching accounts, the sync classroom, parent-school files and contest works. */
@RunWith(RobolectricTestRunner.class)
public class AppsResourcesTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }


    /** The on-screen row of a list that shows a text, scrolled to. */
    static View rowWith(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = AppRun.row(list, i);
            if (AppRun.visibleTexts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " is not in the list");
    }

    static ListView listOf(android.app.Activity screen, int id) {
        return ((PullToRefreshAutoLoadListView) screen.findViewById(id)).getRefreshableView();
    }

    /** Presses the row of a choice dialog that shows a text, once the screen shows the dialog's list. */
    static void choose(String text) {
        AppRun.until(text, 10000, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.getListView() != null && d.getListView().getCount() > 0;
        });
        AppRun.press(rowWith(ShadowAlertDialog.getLatestAlertDialog().getListView(), text));
    }

    @Test
    public void contestWorkIsUploadedFromTheBrowser() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WebView web = AppsTest.portal(main);
        String page = AppsTest.get(shadowOf(web).getLastLoadedUrl());
        AppsTest.started();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppsTest.link(page, "intro"));
        X5BrowserActivity browser = run.start(AppsTest.started());
        AppsTest.callBridge(AppsTest.browserView(browser), "uploadwork", "9001", "请上传绘画作品", "1");
        WorksUploadCreateActivity upload = run.followTo(WorksUploadCreateActivity.class, 5000);
        AppRun.press(upload.findViewById(R.id.btn_resources));
        assertEquals("net.cylalix.app.eyu.ui.resources.WorkChooseResourcesActivity", AppsTest.started().getComponent().getClassName());
        ResInfo picture = new ResInfo();
        picture.resId = "r9001";
        picture.title = "秋天的树.jpg";
        picture.fileExt = "jpg";
        picture.fileSize = "2048";
        picture.fid = "f9001";
        // the resource picker's answer
        upload.onActivityResult(3, android.app.Activity.RESULT_OK,
                new Intent().putExtra("ResourcesList", new ArrayList<ResInfo>(Arrays.asList(picture))));
        AppRun.type((EditText) upload.findViewById(R.id.et_title), "秋天");
        AppRun.press(upload.findViewById(R.id.rightBtn6));
        AppRun.until("the work uploaded", 10000, () -> upload.isFinishing());
        Map<String, Object> work = backend.store.find("appsWorks", "id", "9001");
        assertEquals("秋天", work.get("title"));
        assertEquals("3001", work.get("personid"));
        assertTrue(String.valueOf(work.get("attachmentJson")).contains("f9001"));
    }

    @Test
    public void teacherPublishesScoresThatTheParentThenSees() {
        AppRun run = new AppRun();
        MainActivity teacher = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        NoticeResultActivity classes = run.start(new Intent(teacher, NoticeResultActivity.class));
        AppRun.until("the teacher's scores", 10000, () -> AppRun.visibleTexts(classes).contains("期中考试"));
        // not yet published: the row shows when the score was entered
        String entered = new SimpleDateFormat("MM-dd HH:mm").format(new Date(1796990000 * 1000L));
        assertTrue(AppRun.visibleTexts(rowWith(listOf(classes, R.id.listview), "期中考试")).toString().contains(entered));
        AppRun.press(rowWith(listOf(classes, R.id.listview), "期中考试"));
        ResultTeachDetailActivity table = run.followTo(ResultTeachDetailActivity.class, 5000);
        AppRun.until("the score table", 10000, () -> AppRun.visibleTexts(table).contains("期中考试"));
        assertTrue(AppRun.visibleTexts(table).toString().contains(entered));
        String url = shadowOf((WebView) table.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.url()));
        // publishing has no control on these screens
        PublishScoreManager publish = new PublishScoreManager();
        assertEquals("1", load(publish, () -> publish.publish("8302", "期中考试")));

        EyuPreference.I().setIfHasLogin(false);
        run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        NoticeResultActivity screen = run.start(new Intent(main, NoticeResultActivity.class));
        AppRun.until("the parent's scores", 10000, () -> AppRun.visibleTexts(screen).contains("期中考试"));
        AppRun.press(rowWith(listOf(screen, R.id.listview), "第一单元测验"));
        ResultDetailActivity result = run.followTo(ResultDetailActivity.class, 5000);
        AppRun.until("the child's scores", 10000, () -> AppRun.visibleTexts(result).containsAll(Arrays.asList("语文", "92", "数学", "88")));
    }

    @Test
    public void articlesListCommentPraiseAndCollect() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppTeachListManager list = new AppTeachListManager();
        assertEquals("班级公约的制定", load(list, () -> list.loadKind("8402", 1, 10)).getRows().get(0).getTitle());
        assertEquals(1, load(list, () -> list.loadType("8411", 1, 10)).getRows().size());
        AppTeachDetailManager details = new AppTeachDetailManager();
        AppTeachDetail article = load(details, () -> details.loadAppTeachDetail("8421", "1"));
        AppTeachCommentsActivity comments = run.start(new Intent(main, AppTeachCommentsActivity.class)
                .putExtra(AppTeachDetail.class.getSimpleName(), article).putExtra("type", "1"));
        AppRun.until("the comments", 10000, () -> AppRun.visibleTexts(comments).contains("很实用！"));
        AppRun.type((EditText) comments.findViewById(R.id.msg_edit), "受益匪浅");
        AppRun.press(comments.findViewById(R.id.sendBtn));
        ListView all = listOf(comments, R.id.listView1);
        AppRun.until("the new comment", 10000, () -> AppRun.visibleTexts(all).contains("受益匪浅"));
        AppTeachPraiseManager praise = new AppTeachPraiseManager();
        assertEquals("1", load(praise, () -> praise.praiseTeach("8421", "1")));
        AppTeachAddColManager collect = new AppTeachAddColManager();
        assertEquals("1", load(collect, () -> collect.addCollection("8421", "3001")));
        assertEquals("2", load(collect, () -> collect.addCollection("8421", "3001")));
        // the Me tab hides its collection entry
        AppTeachCollectionActivity collection = run.start(new Intent(main, AppTeachCollectionActivity.class));
        AppRun.until("my collection", 10000, () -> AppRun.visibleTexts(collection).contains("如何上好第一节语文课"));
        // an article published at noon lists at 12:30, not at 00:30
        Map<String, Object> noon = Backend.map("id", "8425", "typeId", "8402", "specialId", "", "title", "午间阅读",
                "digest", "午饭后读一读。", "content", "<p>午间读书二十分钟。</p>", "publicTime", "2026-10-12 12:30:00", "smallImage", "",
                "bigImage", "", "isTop", "0", "isView", "0", "isGood", 0, "termUrl", "");
        backend.store.insert("appsArticles", noon);
        try {
            AppTeachListActivity articles = run.start(new Intent(main, AppTeachListActivity.class)
                    .putExtra("title_name", "美丽教师").putExtra("kindId", "8402"));
            ListView rows = listOf(articles, R.id.listview);
            AppRun.until("the noon article", 10000, () -> AppRun.visibleTexts(rows).contains("午间阅读"));
            assertTrue(AppRun.visibleTexts(rowWith(rows, "午间阅读")).contains("10月12日 12:30"));
            // only the kind's own articles are listed
            List<String> titles = new ArrayList<String>();
            for (int i = 0; i < rows.getCount(); i++) {
                if (rows.getItemAtPosition(i) instanceof AppTeachItem) {
                    titles.add(((AppTeachItem) rows.getItemAtPosition(i)).getTitle());
                }
            }
            assertEquals(Arrays.asList("午间阅读", "班级公约的制定"), titles);
            // an article with no page of its own shows its body
            AppRun.press(rowWith(rows, "午间阅读"));
            WebView page = (WebView) run.followTo(AppTeachDetailActivity.class, 5000).findViewById(R.id.webView1);
            AppRun.until("the article's body", 10000, () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("午间读书二十分钟。"));
        } finally {
            backend.store.table("appsArticles").remove(noon);
        }
    }

    @Test
    public void aSubscribedAccountListsItsArticlesThatOpen() throws Exception {
        ImServer im = ImServer.start(backend.port() + 1);
        try {
            AppRun run = new AppRun();
            MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
            AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
            AppTeachSubManager subscribe = new AppTeachSubManager();
            assertEquals("000000", load(subscribe, () -> subscribe.subscribe("8442")));
            // the message tab's 订阅号 row shows the first pushed article's title
            AppRun.until("the 订阅号 row", 10000, () -> AppRun.visibleTexts(main).contains("订阅号"));
            assertTrue(AppRun.visibleTexts(main).contains("上下学路上的交通安全"));
            AppTeachArcticleListManager subscribed = new AppTeachArcticleListManager();
            ArticleType account = load(subscribed, () -> subscribed.loadArticleList()).get(0);
            assertEquals("安全教育", account.getArticleTypeName());
            // the 订阅号 row lists the accounts, each with its first article's title
            AppRun.press(rowWith((ListView) main.findViewById(R.id.content_listview), "订阅号"));
            SubnumberActivity accounts = run.followTo(SubnumberActivity.class, 5000);
            View row = AppRun.row((ListView) accounts.findViewById(R.id.listview), 0);
            assertTrue(AppRun.visibleTexts(row).toString(), AppRun.visibleTexts(row).containsAll(Arrays.asList("安全教育", "上下学路上的交通安全")));
            AppRun.press(row);
            AppTeachPushActivity screen = run.followTo(AppTeachPushActivity.class, 5000);
            AppRun.until("the account's articles", 10000, () -> AppRun.visibleTexts(screen).containsAll(
                    Arrays.asList("安全教育", "上下学路上的交通安全", "防溺水安全须知")));
            ListView articles = (ListView) screen.findViewById(R.id.listview);
            AppRun.press(AppRun.row(articles, 0).findViewById(R.id.img_layout));
            AppTeachDetailActivity detail = run.followTo(AppTeachDetailActivity.class, 5000);
            WebView page = (WebView) detail.findViewById(R.id.webView1);
            AppRun.until("the article's page", 10000, () -> shadowOf(page).getLastLoadedUrl() != null);
            String html = AppsTest.get(shadowOf(page).getLastLoadedUrl());
            assertTrue(html, html.contains("上下学路上的交通安全") && html.contains("过马路要走斑马线，红灯停，绿灯行。"));
        } finally {
            IMConnectorManager.getInstance().quit();
            im.stop();
        }
    }

    /** Chooses 小学语文, 人教版 and 三年级上册 on the textbook filter. */
    static void chooseTextbook(FilterActivity filter) {
        AppRun.press(filter.findViewById(R.id.layout_xk));
        choose("小学语文");
        AppRun.press(filter.findViewById(R.id.layout_ver));
        choose("人教版");
        AppRun.press(filter.findViewById(R.id.layout_class));
        choose("三年级上册");
    }

    @Test
    public void teacherChoosesATextbookAndOpensAKnowledgePointsResources() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        SynClassActivity syn = run.start(new Intent(main, SynClassActivity.class));
        FilterActivity filter = run.followTo(FilterActivity.class, 5000);
        chooseTextbook(filter);
        assertEquals(Arrays.asList("小学语文", "人教版", "三年级上册"), Arrays.asList(((android.widget.TextView) filter.findViewById(R.id.tv_xk)).getText().toString(),
                ((android.widget.TextView) filter.findViewById(R.id.tv_ver)).getText().toString(), ((android.widget.TextView) filter.findViewById(R.id.tv_class)).getText().toString()));
        // another subject clears the edition and the volume, and done asks for them again
        AppRun.press(filter.findViewById(R.id.layout_xk));
        choose("小学数学");
        AppRun.press(filter.findViewById(R.id.rightBtn2));
        assertFalse(filter.isFinishing());
        assertEquals("请选择版本", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        chooseTextbook(filter);
        // choosing the edition again clears the volume
        AppRun.press(filter.findViewById(R.id.layout_ver));
        choose("人教版");
        AppRun.press(filter.findViewById(R.id.rightBtn2));
        assertFalse(filter.isFinishing());
        assertEquals("请选择年级学段", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppRun.press(filter.findViewById(R.id.layout_class));
        choose("三年级上册");
        AppRun.press(filter.findViewById(R.id.rightBtn2));
        assertTrue(filter.isFinishing());
        // the system hands the filter's result back to the screen that asked for it
        ShadowActivity.IntentForResult asked = shadowOf(syn).getNextStartedActivityForResult();
        shadowOf(syn).receiveResult(asked.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        openFirstKnowledgePoint(run, syn);
    }

    @Test
    public void pupilSeesThePushedPlansAndAKnowledgePointsResources() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "zhangxiaoming", "123456");
        // as a sync classroom message (type 10) opens it
        SynClassActivity syn = run.start(new Intent(main, SynClassActivity.class));
        openFirstKnowledgePoint(run, syn);
        // the pupil turns the device, and the screen is built anew
        TeachPlanKnowActivity know = run.turn();
        // the 复习巩固 tab's video opens in the player
        AppRun.press(NoticeCentreTest.find(know, "复习巩固", View.NO_ID));
        ViewPager pages = (ViewPager) know.findViewById(R.id.viewpager);
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // the pager scrolls to the page as frames are drawn
        AppRun.until("the review page", 5000, () -> {
            know.getWindow().getDecorView().draw(frame);
            return pages.getScrollX() == pages.getWidth();
        });
        AppRun.until("the review resources", 10000, () -> AppRun.visibleTexts(know).contains("生字微课.mp4"));
        ArrayList<View> found = new ArrayList<View>();
        know.getWindow().getDecorView().findViewsWithText(found, "生字微课.mp4", View.FIND_VIEWS_WITH_TEXT);
        View video = found.get(0);
        while (!(video.getParent() instanceof ListView)) {
            video = (View) video.getParent();
        }
        AppRun.press(video);
        EduPlayer player = run.followTo(EduPlayer.class, 5000);
        assertTrue(AppRun.visibleTexts(player).contains("生字微课.mp4"));
    }

    static TeachPlanKnowActivity openFirstKnowledgePoint(AppRun run, SynClassActivity syn) {
        AppRun.until("the teaching plans", 10000, () -> AppRun.visibleTexts(syn).containsAll(Arrays.asList("第1周", "大青树下的小学")));
        // the week's row tells the current week (本周) by its begin date, in the form the list reads
        TeachPlan plan = (TeachPlan) ((ListView) syn.findViewById(R.id.list)).getAdapter().getItem(0);
        assertNotNull(plan.getBeginDate(), new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(plan.getBeginDate(), new ParsePosition(0)));
        ViewGroup points = (ViewGroup) AppRun.row((ListView) syn.findViewById(R.id.list), 0).findViewById(R.id.kn_list);
        AppRun.press(points.getChildAt(0));
        TeachPlanKnowActivity know = run.followTo(TeachPlanKnowActivity.class, 5000);
        AppRun.until("the preview resources", 10000, () -> AppRun.visibleTexts(know).contains("课文预习单"));
        return know;
    }

    @Test
    public void teacherSendsAParentSchoolFileThatTheParentFinds() throws Exception {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "作息表.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("早上七点半到校".getBytes(StandardCharsets.UTF_8));
        }
        AppParentSchoolManager send = new AppParentSchoolManager();
        assertEquals("1", load(send, () -> send.insertParentSchool("作息时间", "1", file.getPath(), "作息表.txt", "3001", "王老师",
                "[{\"personid\":\"3003\",\"classname\":\"三年级(1)班\"}]")));

        EyuPreference.I().setIfHasLogin(false);
        run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        AppParentSchoolListActivity files = run.start(new Intent(main, AppParentSchoolListActivity.class));
        AppRun.until("the parent's files", 10000, () -> AppRun.visibleTexts(files).contains("作息时间"));
        ListView list = listOf(files, R.id.listview);
        View row = rowWith(list, "作息时间");
        ParentLearnVo sent = (ParentLearnVo) list.getItemAtPosition(list.getPositionForView(row));
        assertEquals("作息表.txt", sent.getAttachment());
        assertEquals("早上七点半到校", AppsTest.get(sent.getDownloadurl()));
    }

    @Test
    public void parentPagesOnThroughTheFilesOfTheCategoryPicked() {
        List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 14; i++) {
            String kind = i < 12 ? "安全教育" : "教子有方";
            files.add(backend.store.insert("appsParentFiles", Backend.map("fid", "9900" + i, "title", kind + i, "attachment",
                    "f.txt", "downloadurl", "", "restype", kind, "teacherid", "3001", "teachername", "王老师",
                    "addtime", "2026-10-12 08:00:00", "filesize", 1, "recipients", new ArrayList<String>(Arrays.asList("3003")))));
        }
        try {
            AppRun run = new AppRun();
            MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
            AppParentSchoolListActivity screen = run.start(new Intent(main, AppParentSchoolListActivity.class));
            ListView list = listOf(screen, R.id.listview);
            AppRun.until("the parent's files", 10000, () -> AppRun.visibleTexts(screen).contains("教子有方13"));
            AppRun.press(screen.findViewById(R.id.rightBtn));
            ListView kinds = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.listView1);
            AppRun.press(rowWith(kinds, "安全教育"));
            AppRun.until("the first page of 安全教育", 10000, () -> !AppRun.visibleTexts(screen).contains("教子有方13"));
            // the user drags the list up from its last row, and the next page comes
            AppRun.row(list, list.getCount() - 1);
            EduCloudHomeTest.drag(list, -2);
            AppRun.until("the next page", 10000, () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                    - list.getFooterViewsCount() > 10);
            for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
                assertEquals("安全教育", ((ParentLearnVo) list.getItemAtPosition(i)).getRestype());
            }
        } finally {
            backend.store.table("appsParentFiles").removeAll(files);
        }
    }

    @Test
    public void classRecordsListAndARecordedClass() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        ClassRecordsActivity records = run.start(new Intent(main, ClassRecordsActivity.class));
        ListView list = ((net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView)
                records.findViewById(R.id.listView)).getRefreshableView();
        AppRun.until("the class records", 10000, () -> AppRun.visibleTexts(records).contains("语文"));
        // the class has four videos: the first one plays while the list is scrolled to its end and back
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> resList = (List<Map<String, Object>>) backend.store.find("appsClassRooms", "id", "8701").get("resList");
        Map<String, Object> recorded = resList.get(1);
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> video = new LinkedHashMap<>(recorded);
            video.put("resourcePath", "http://127.0.0.1/files/none/video" + i + ".mp4");
            resList.add(0, video);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        AppRun.press(rowWith(list, "语文").findViewById(R.id.item_records));
        ClassDetailActivity detail = run.followTo(ClassDetailActivity.class, 5000);
        AppRun.until("the recorded class", 10000, () -> AppRun.visibleTexts(detail).contains("课堂实录"));
        assertFalse(detail.isFinishing());
        assertNotNull(backend.store.find("appsClassRooms", "id", "8701"));
        ListView videos = (ListView) ((ViewPager) detail.findViewById(R.id.pager)).getChildAt(0);
        JCVideoPlayer player = (JCVideoPlayer) AppRun.row(videos, 0).findViewById(R.id.videoplayer);
        AppRun.press(player.ivStart);
        AppRun.until("the first video playing", 5000, () -> player.getCURRENT_STATE() == JCVideoPlayer.CURRENT_STATE_PLAYING);
        AppRun.row(videos, 3);
        JCVideoPlayer shown = (JCVideoPlayer) AppRun.row(videos, 0).findViewById(R.id.videoplayer);
        AppRun.press(shown.ivStart);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PAUSE, shown.getCURRENT_STATE());
        resList.subList(0, 3).clear();
    }
}
