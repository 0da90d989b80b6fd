package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import backend.ArchivesEndpoints;
import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ArchivesMessage;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.ui.archives.ArchivesMessageActivity;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshListView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesComment;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.ui.archives.ArchivesActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesDetailActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesGroupUpActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesPublishLinkActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesShareExtraActivity;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.ui.archives.ArchivesPublishWordActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesWordActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesWordDetailActivity;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.archives.ArchivesSchoolShowActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesPubishRangeActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesPublishActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesPreviewImageActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesPublishService;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppRun;

/** The class circle from the Discovery portal: feed, detail, messages, publishing, sharing, words, timeline, school show. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signs in and opens 成长档案 in the Discovery portal. */
    static ArchivesActivity circle(AppRun run, String account) throws Exception {
        MainActivity main = LoginActivityTest.logIn(run, account, "123456");
        AppsTest.openFromPortal(main, "native_820");
        return run.followTo(ArchivesActivity.class, 5000);
    }

    static ListView feed(android.app.Activity screen) {
        return ((ArchivesPullToRefreshAutoLoadListView) screen.findViewById(R.id.listView1)).getRefreshableView();
    }

    static List<String> ids(ListView list) {
        android.widget.Adapter adapter = HomeworkTest.adapter(list);
        List<String> ids = new java.util.ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((ArchivesShow) adapter.getItem(i)).getId());
        }
        return ids;
    }

    static boolean shows(ListView list, String id) {
        return ids(list).contains(id);
    }

    @Test
    public void teacherReadsTheFeedThenCommentsAndPraisesAPost() throws Exception {
        AppRun run = new AppRun();
        ArchivesActivity circle = circle(run, "wanglaoshi");
        ListView list = feed(circle);
        AppRun.until("the class posts", 10000, () -> shows(list, "9101") && shows(list, "9102"));
        assertTrue(AppRun.visibleTexts(list).contains("今天班里组织了春游，同学们玩得很开心。"));
        assertTrue(AppRun.visibleTexts(row(list, "9102")).contains("三年级(1)班、三年级(2)班"));

        AppRun.press(row(list, "9101"));
        ArchivesDetailActivity detail = run.followTo(ArchivesDetailActivity.class, 5000);
        assertTrue(AppRun.visibleTexts(detail).contains(DateUtil.getDateStr(1796000000000L)));
        AppRun.until("the comments", 10000, () -> comments(detail).contains("孩子们玩得真开心！"));
        AppRun.press(detail.findViewById(R.id.archives_detail_comment_btn));
        AppRun.type((EditText) detail.findViewById(R.id.et_comment), "谢谢老师的照片");
        AppRun.press(detail.findViewById(R.id.btn_send));
        AppRun.until("the comment on the server", 10000, () -> backend.store.where("groupUpComments", "groupUpshowId", "9101").size() == 2);
        assertEquals("3001", last("groupUpComments").get("personId"));
        AppRun.press(detail.findViewById(R.id.archives_detail_love_btn));
        AppRun.until("the praise on the server", 10000, () -> backend.store.where("groupUpPraises", "groupUpshowId", "9101").size() == 2);
        assertEquals("王老师", last("groupUpPraises").get("personName"));
        AppRun.until("the praise told to the feed", 10000, () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .stream().anyMatch(sent -> "net.cylalix.app.eyu.ui.archives.SEND_PRAISE_SUCCESS_RECEIVER".equals(sent.getAction())));
        AppRun.until("the comment shown", 10000, () -> comments(detail).contains("谢谢老师的照片"));
    }

    @Test
    public void teacherScrollsToTheThirdPageAndFindsItAgainAfterTurningTheDevice() throws Exception {
        // 60 older class posts after the two seeded ones: pages of 20 end at 9517, 9537 and 9557
        List<Map<String, Object>> added = new java.util.ArrayList<Map<String, Object>>();
        for (int i = 0; i < 60; i++) {
            Map<String, Object> post = new java.util.LinkedHashMap<String, Object>(backend.store.find("groupUpShows", "id", "9101"));
            post.put("id", String.valueOf(9500 + i));
            post.put("publishDate", 1795000000000L - i * 60000L);
            added.add(backend.store.insert("groupUpShows", post));
        }
        try {
            AppRun run = new AppRun();
            ListView list = feed(circle(run, "wanglaoshi"));
            AppRun.until("the first page", 10000, () -> shows(list, "9517"));
            for (String last : new String[] {"9537", "9557"}) {
                AppRun.row(list, HomeworkTest.count(list) - 1 + list.getHeaderViewsCount());
                AppRun.until("the next page", 10000, () -> shows(list, last));
            }
            ListView again = feed(run.turn());
            assertTrue(ids(again).toString(), shows(again, "9557"));
        } finally {
            backend.store.table("groupUpShows").removeAll(added);
        }
    }

    @Test
    public void teacherPublishesTextAndAPictureToTheClassThenAFailedPost() throws Exception {
        AppRun run = new AppRun();
        ArchivesActivity circle = circle(run, "wanglaoshi");
        ArchivesPublishActivity publish = compose(run, circle, "今天的书法课作品展示");
        AppRun.press(publish.findViewById(R.id.lay_range));
        ArchivesPubishRangeActivity range = run.followTo(ArchivesPubishRangeActivity.class, 5000);
        AppRun.press(range.findViewById(R.id.lay_class));
        AppRun.press(range.findViewById(R.id.rightBtn2));
        shadowOf(publish).receiveResult(range.getIntent(), Activity.RESULT_OK, shadowOf(range).getResultIntent());
        assertEquals("班级可见", ((TextView) publish.findViewById(R.id.tv_range)).getText().toString());

        File picture = new File(publish.getCacheDir(), "work.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chooseFromAlbum(publish, picture);
        AppRun.until("the picture compressed", 5000, () -> ((GridView) publish.findViewById(R.id.gv_show_photos)).getAdapter().getCount() == 2);
        // the picture opened, deleted there and chosen again
        AppRun.press(AppRun.row((GridView) publish.findViewById(R.id.gv_show_photos), 0));
        ArchivesPreviewImageActivity preview = run.followTo(ArchivesPreviewImageActivity.class, 5000);
        AppRun.press(preview.findViewById(R.id.delete_btn));
        shadowOf(publish).receiveResult(preview.getIntent(), Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        chooseFromAlbum(publish, picture);
        AppRun.until("the picture chosen again", 5000, () -> ((GridView) publish.findViewById(R.id.gv_show_photos)).getAdapter().getCount() == 2);
        send(publish);
        AppRun.until("the post on the server", 10000, () -> backend.store.find("groupUpShows", "publishContent", "今天的书法课作品展示") != null);
        Map<String, Object> post = backend.store.find("groupUpShows", "publishContent", "今天的书法课作品展示");
        assertEquals("[1, 2]", String.valueOf(post.get("groupShowType")));
        assertEquals(1, ((List<?>) post.get("picUrl")).size());
        ListView list = feed(circle);
        AppRun.until("the new post in the feed", 10000, () -> shows(list, String.valueOf(post.get("id"))));

        backend.route("/friendcircle/groupup/add", r -> null);
        try {
            send(compose(run, circle, "网络不好时发的"));
            AppRun.until("the failure shown", 10000, () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ArchivesEndpoints.register(backend);
        }
    }

    @Test
    public void parentOpensAPublishersTimelineAndTheSchoolShow() throws Exception {
        AppRun run = new AppRun();
        ArchivesActivity circle = circle(run, "13800000003");
        ListView list = feed(circle);
        AppRun.until("the class posts", 10000, () -> shows(list, "9101"));
        AppRun.press(row(list, "9101").findViewById(R.id.tv_name));
        ArchivesGroupUpActivity timeline = run.followTo(ArchivesGroupUpActivity.class, 5000);
        ListView publisherPosts = feed(timeline);
        AppRun.until("李老师's posts", 10000, () -> shows(publisherPosts, "9101"));
        assertEquals("[9101]", ids(publisherPosts).toString());

        // No control of the program opens the school show (the circle's menu that would is never shown).
        ArchivesSchoolShowActivity school = run.start(new Intent(circle, ArchivesSchoolShowActivity.class));
        ListView schoolPosts = feed(school);
        AppRun.until("the school show", 10000, () -> shows(schoolPosts, "9102"));
    }

    @Test
    public void parentSwitchesToASchoolTabWithoutPostsAndNoLongerSeesTheClassPosts() throws Exception {
        backend.route("/friendcircle/groupup/schoolShow", r -> "{\"groupUpShow\":{\"totalPage\":0,\"datas\":[]}}");
        try {
            ArchivesActivity circle = circle(new AppRun(), "13800000003");
            ListView list = feed(circle);
            AppRun.until("the class posts", 10000, () -> shows(list, "9101"));
            AppRun.press(circle.findViewById(R.id.tv_school));
            AppRun.until("the class post gone", 10000, () -> !shows(list, "9101"));
        } finally {
            ArchivesEndpoints.register(backend);
        }
    }

    @Test
    public void teacherListsReadsAndPublishesWords() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        // No control of the program opens the teacher's words list: it is started by its intent.
        ArchivesWordActivity words = run.start(new Intent(main, ArchivesWordActivity.class).putExtra("personId", "3001"));
        ListView list = ((PullToRefreshAutoLoadListView) words.findViewById(R.id.listView1)).getRefreshableView();
        AppRun.until("the words", 10000, () -> shows(list, "9103"));
        AppRun.press(row(list, "9103"));
        ArchivesWordDetailActivity detail = run.followTo(ArchivesWordDetailActivity.class, 5000);
        assertTrue(AppRun.visibleTexts(detail).contains("希望同学们每天坚持阅读半小时。"));

        AppRun.press(words.findViewById(R.id.rightBtn));
        ArchivesPublishWordActivity publish = run.followTo(ArchivesPublishWordActivity.class, 5000);
        AppRun.type((EditText) publish.findViewById(R.id.editText1), "新学期加油！");
        AppRun.press(publish.findViewById(R.id.rightBtn2));
        AppRun.until("the words sent", 10000, publish::isFinishing);
        assertEquals("[4]", String.valueOf(last("groupUpShows").get("groupShowType")));
        assertEquals("新学期加油！", last("groupUpShows").get("publishContent"));
    }

    @Test
    public void teacherSharesAPostAsALinkAndAGuidanceFileIntoTheCircle() throws Exception {
        AppRun run = new AppRun();
        ArchivesActivity circle = circle(run, "wanglaoshi");
        ListView list = feed(circle);
        AppRun.until("the class posts", 10000, () -> shows(list, "9101"));
        ArchivesShow post = (ArchivesShow) HomeworkTest.adapter(list).getItem(ids(list).indexOf("9101"));
        // The share sheet's 点滴空间 shows on a shared link's page, which no seeded post has.
        ArchivesPublishLinkActivity.launch(circle, post);
        ArchivesPublishLinkActivity link = run.followTo(ArchivesPublishLinkActivity.class, 5000);
        AppRun.type((EditText) link.findViewById(R.id.editText1), "推荐大家看看");
        AppRun.press(link.findViewById(R.id.rightBtn2));
        AppRun.until("the link shared", 10000, link::isFinishing);
        Map<String, Object> shared = last("groupUpShows");
        assertEquals("推荐大家看看", shared.get("publishContent"));
        assertEquals("[3001]", String.valueOf(shared.get("publisherId")));

        GuidanceExtraBean file = new GuidanceExtraBean();
        file.setResourceId("8311");
        file.setResourceName("期中复习提纲.docx");
        file.setResourceExt("docx");
        file.setResourceSize(35840);
        file.setDownloadUrl(backend.url() + "/files/outline.docx");
        // GuidancePreviewActivity offers this share.
        ArchivesShareExtraActivity.launch(circle, file);
        ArchivesShareExtraActivity extra = run.followTo(ArchivesShareExtraActivity.class, 5000);
        AppRun.type((EditText) extra.findViewById(R.id.editText1), "复习资料");
        backend.route("/friendcircle/groupup/addIsUrls", r -> null);
        try {
            AppRun.press(extra.findViewById(R.id.rightBtn2));
            AppRun.until("the failure shown", 10000, () -> "你的网络状况不大好，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue("the loading dialog closed", !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ArchivesEndpoints.register(backend);
        }
        AppRun.press(extra.findViewById(R.id.rightBtn2));
        AppRun.until("the file shared", 10000, extra::isFinishing);
        assertEquals("期中复习提纲.docx", last("groupUpShows").get("fwdFileName"));
        assertEquals("file", last("groupUpShows").get("contentUrlType"));
    }

    @Test
    public void teacherReadsTheCircleMessagesThePushBrings() throws Exception {
        ImServer im = ImServer.start(backend.port() + 1);
        try {
            AppRun run = new AppRun();
            ArchivesActivity circle = circle(run, "wanglaoshi");
            AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
            alert(im, "a9201", "{\"createTime\":1796000300000,\"content\":\"孩子们玩得真开心！\",\"fromRealname\":\"张丽\","
                    + "\"fromUsertype\":\"2\",\"groupupId\":\"9101\",\"groupupContent\":\"今天班里组织了春游\",\"type\":\"1\"}");
            // an older comment on the teacher's words, a post the circle's feed does not hold
            alert(im, "a9202", "{\"createTime\":1796000250000,\"content\":\"一定坚持！\",\"fromRealname\":\"张丽\","
                    + "\"fromUsertype\":\"2\",\"groupupId\":\"9103\",\"groupupContent\":\"希望同学们每天坚持阅读半小时。\",\"type\":\"1\"}");
            AppRun.until("the new message told", 10000, () -> circle.findViewById(R.id.arch_new_message).isShown());
            AppRun.press(circle.findViewById(R.id.arch_new_message));
            ArchivesMessageActivity messages = run.followTo(ArchivesMessageActivity.class, 5000);
            ListView list = ((PullToRefreshListView) messages.findViewById(R.id.listView1)).getRefreshableView();
            AppRun.until("the message listed", 10000, () -> HomeworkTest.count(list) > 0);
            assertEquals("张丽", ((ArchivesMessage) HomeworkTest.adapter(list).getItem(0)).getFromName());
            AppRun.press(AppRun.row(list, list.getHeaderViewsCount()));
            assertEquals("9101", run.followTo(ArchivesDetailActivity.class, 5000).getIntent().getStringExtra("id"));
            AppRun.press(run.current().findViewById(R.id.leftBtn));
            AppRun.press(AppRun.row(list, list.getHeaderViewsCount() + 1));
            ArchivesDetailActivity detail = run.followTo(ArchivesDetailActivity.class, 5000);
            AppRun.until("the post fetched", 10000, () -> AppRun.visibleTexts(detail).contains("希望同学们每天坚持阅读半小时。"));
            AppRun.press(detail.findViewById(R.id.archives_detail_love_btn));
            AppRun.until("the praise on the server", 10000, () -> backend.store.where("groupUpPraises", "groupUpshowId", "9103").stream()
                    .anyMatch(praise -> "3001".equals(praise.get("personId"))));
        } finally {
            IMConnectorManager.getInstance().quit();
            im.stop();
        }
    }

    /** Pushes a circle message from 张丽's account (3003) to 王老师 (3001), as an AlertMsg, and waits until it is stored. */
    static void alert(ImServer im, String msgId, String content) {
        im.deliver("3001", (byte) 99, Message.AlertMsg.newBuilder().setType(1).setMsgId(msgId).setMsgCount(1).setFromId("3003")
                .setToId("3001").setMsgContent(content).build().toByteArray());
        AppRun.until("the message " + msgId + " stored", 10000, () -> EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.MsgId.eq(msgId)).count() == 1);
    }

    /** Chooses a picture from the album for a post, the album answering with its path. */
    static void chooseFromAlbum(ArchivesPublishActivity publish, File picture) {
        AppRun.press(publish.findViewById(R.id.btn_camera));
        AppRun.press(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[] {picture.getPath()}));
    }

    static ArchivesPublishActivity compose(AppRun run, ArchivesActivity circle, String text) {
        AppRun.press(circle.findViewById(R.id.rightBtn));
        ArchivesPublishActivity publish = run.followTo(ArchivesPublishActivity.class, 5000);
        AppRun.type((EditText) publish.findViewById(R.id.editText1), text);
        return publish;
    }

    /** Sends the post and runs the publish service that the screen starts, as the system would. */
    static void send(ArchivesPublishActivity publish) {
        AppRun.press(publish.findViewById(R.id.rightBtn2));
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!ArchivesPublishService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(ArchivesPublishService.class, service).create().startCommand(0, 1);
    }

    /** The view under root that reads the text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The comments the detail screen lists. */
    static List<String> comments(ArchivesDetailActivity detail) {
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) detail.findViewById(R.id.detail_scrollview)).getRefreshableView();
        android.widget.Adapter adapter = HomeworkTest.adapter(list);
        List<String> texts = new java.util.ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            texts.add(((ArchivesComment) adapter.getItem(i)).getContent());
        }
        return texts;
    }

    static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = backend.store.table(table);
        return rows.get(rows.size() - 1);
    }

    /** The row of the list that shows a post, scrolled onto the screen. */
    static View row(ListView list, String id) {
        assertTrue(id, shows(list, id));
        return AppRun.row(list, ids(list).indexOf(id) + list.getHeaderViewsCount());
    }
}
