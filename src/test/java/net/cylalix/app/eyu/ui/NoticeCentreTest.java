package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.protobuf.ByteString;
import com.igexin.sdk.PushManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.OpenMsg;
import net.cylalix.app.eyu.im.protobuf.Message.OpenMsgList;
import net.cylalix.app.eyu.im.protobuf.Message.SysMsg;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsg;
import net.cylalix.app.eyu.im.task.LoginTask;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.app.ClassNotifyCreateActivity;
import net.cylalix.app.eyu.ui.app.CreateHomeWorkActivity;
import net.cylalix.app.eyu.ui.app.CreateNoticeActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForCityManagerActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForManagerActivity;
import net.cylalix.app.eyu.ui.contact.ChooseStudentForShareActivity;
import net.cylalix.app.eyu.ui.contact.ChooseTeacherForShareActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.message.ClassNotifyBoxDetailActivity;
import net.cylalix.app.eyu.ui.message.ClassNotifyReceiveActivity;
import net.cylalix.app.eyu.ui.message.ClassNotifyStatisticsInfoActivity;
import net.cylalix.app.eyu.ui.message.DiscoveryNotifyCenterActivity;
import net.cylalix.app.eyu.ui.message.InteractiveClassConst;
import net.cylalix.app.eyu.ui.message.InteractiveClassDetailActivity;
import net.cylalix.app.eyu.ui.message.NotifyCenterActivity;
import net.cylalix.app.eyu.ui.message.PlatSystemMessageActivity;
import net.cylalix.app.eyu.ui.message.ReplyNofityActivity;
import net.cylalix.app.eyu.ui.message.ZhxyActivity;
import net.cylalix.app.eyu.ui.message.survey.SurveyListActivity;
import net.cylalix.app.eyu.ui.netdisk.NetdiskMainActivity;
import net.cylalix.app.eyu.ui.netdisk.ResourcesDetailDefaultActivity;
import net.cylalix.app.eyu.ui.work.SlidePreviewImageActivity;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import start.AppRun;

/** The notice centre's lists opened from the Message tab, Getui pushes, and shares to pupils, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCentreTest {

    private static Backend backend;
    private static ImServer im;

    @BeforeClass
    public static void startServers() throws Exception {
        backend = AppRun.startBackend();
        im = ImServer.start(backend.port() + 1);
    }

    @AfterClass
    public static void stopServers() {
        im.stop();
        backend.stop();
    }

    @After
    public void leaveIm() {
        AppRun.leaveIm(im, "3001", "3003");
    }

    private static void getui(String payload) {
        PushManager.getInstance().deliverPayload(RuntimeEnvironment.getApplication(), "task-1", "msg-1",
                payload.getBytes(StandardCharsets.UTF_8));
    }

    private static String senderFields() {
        return "\"createtime\":" + System.currentTimeMillis() + ",\"senderorgaid\":\"1001\",\"senderorganame\":\"西陵区实验小学\",";
    }

    private static void awaitText(Activity screen, String text) {
        try {
            AppRun.until(text, 10000, () -> AppRun.visibleTexts(screen).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + AppRun.visibleTexts(screen));
        }
    }

    static View find(Activity screen, String text, int rowId) {
        awaitText(screen, text);
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (row.getId() != rowId) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static void openRow(MainActivity main, String title) {
        openRow((ListView) main.findViewById(R.id.content_listview), title);
    }

    private static void openRow(ListView list, String title) {
        AppRun.until("the row " + title, 10000, () -> AppRun.visibleTexts(list).contains(title));
        ArrayList<View> found = new ArrayList<View>();
        list.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        AppRun.press(AppRun.row(list, list.getPositionForView(found.get(0))));
    }

    /** The parent opens the notice 秋游通知 from the notice centre's inbox. */
    static ClassNotifyBoxDetailActivity openInboxNotice(AppRun run, MainActivity main) throws Exception {
        AppsTest.openFromPortal(main, "native_823");
        DiscoveryNotifyCenterActivity centre = run.followTo(DiscoveryNotifyCenterActivity.class, 5000);
        AppRun.press(find(centre, "秋游通知", R.id.layout_root));
        ClassNotifyBoxDetailActivity detail = run.followTo(ClassNotifyBoxDetailActivity.class, 5000);
        awaitText(detail, "本周五组织秋游，请家长为孩子准备午餐。");
        return detail;
    }

    @Test
    public void getuiPushedPlatformNoticeOpensTheSystemMessages() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        getui("{\"category\":84,\"msgid\":\"g-86\"," + senderFields()
                + "\"notice\":{\"noticeType\":6,\"noticeMsgId\":\"7001\",\"title\":\"系统升级\",\"content\":\"今晚系统升级维护\"}}");
        openRow(main, "系统消息");
        PlatSystemMessageActivity list = run.followTo(PlatSystemMessageActivity.class, 5000);
        awaitText(list, "今晚系统升级维护");
    }

    @Test
    public void applicationMessageOpensFromItsSchoolsRow() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        getui("{\"category\":80,\"msgid\":\"g-80\"," + senderFields() + "\"msgtype\":\"text\",\"text\":{\"content\":\"明天上午九点开家长会\"},\"notice\":{}}");
        openRow(main, "西陵区实验小学");
        ZhxyActivity messages = run.followTo(ZhxyActivity.class, 5000);
        awaitText(messages, "明天上午九点开家长会");
    }

    @Test
    public void surveyPushOpensTheSurveyList() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        getui("{\"category\":90,\"msgid\":\"g-90\"," + senderFields()
                + "\"survey\":{\"sid\":5301,\"title\":\"课后服务满意度调查\",\"content\":\"课后服务\",\"publisher\":\"西陵区实验小学\"}}");
        openRow(main, "问卷调查");
        SurveyListActivity surveys = run.followTo(SurveyListActivity.class, 5000);
        awaitText(surveys, "课后服务满意度调查");
    }

    @Test
    public void unreadNoticeFetchedAtLoginShowsOnTheMessageTab() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        AppRun.until("the notice's title on its row", 10000,
                () -> AppRun.visibleTexts(find(main, "通知中心", View.NO_ID)).contains("秋游通知"));
        openRow(main, "通知中心");
        awaitText(run.followTo(NotifyCenterActivity.class, 5000), "秋游通知");
    }

    @Test
    public void schoolNoticeOpensFromTheNoticeCentre() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        getui("{\"category\":84,\"msgid\":\"g-84\"," + senderFields()
                + "\"notice\":{\"noticeType\":0,\"noticeMsgId\":\"5001\",\"title\":\"秋游通知\",\"content\":\"本周五组织秋游\"}}");
        openRow(main, "通知中心");
        NotifyCenterActivity centre = run.followTo(NotifyCenterActivity.class, 5000);
        AppRun.press(find(centre, "秋游通知", R.id.layout_main));
        ClassNotifyBoxDetailActivity detail = run.followTo(ClassNotifyBoxDetailActivity.class, 5000);
        awaitText(detail, "本周五组织秋游，请家长为孩子准备午餐。");
    }

    /** Opens a notice from the notice centre's 发件箱 page. */
    static ClassNotifyBoxDetailActivity openOutboxNotice(AppRun run, DiscoveryNotifyCenterActivity centre, String title) {
        AppRun.press(find(centre, "发件箱", View.NO_ID));
        ViewPager pages = (ViewPager) centre.findViewById(R.id.viewpager);
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // the pager scrolls to the page as frames are drawn
        AppRun.until("the outbox page", 5000, () -> {
            centre.getWindow().getDecorView().draw(frame);
            return pages.getScrollX() == pages.getWidth();
        });
        AppRun.press(find(centre, title, R.id.layout_root));
        return run.followTo(ClassNotifyBoxDetailActivity.class, 5000);
    }

    @Test
    public void outboxNoticeNamesWhoConfirmedIt() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppsTest.openFromPortal(main, "native_823");
        DiscoveryNotifyCenterActivity centre = run.followTo(DiscoveryNotifyCenterActivity.class, 5000);
        ClassNotifyBoxDetailActivity detail = openOutboxNotice(run, centre, "秋游通知");
        awaitText(detail, "本周五组织秋游，请家长为孩子准备午餐。");
        AppRun.press(find(detail, "1人已确认", R.id.read));
        ClassNotifyReceiveActivity who = run.followTo(ClassNotifyReceiveActivity.class, 5000);
        awaitText(who, "本周五组织秋游，请家长为孩子准备午餐。");
        assertTrue(!AppRun.visibleTexts(who).toString().contains("{\"text\""));
        AppRun.until("the confirmers", 10000, () -> AppRun.visibleTexts(who).toString().contains("刘洋"));
        ClassNotifyReceiveActivity turned = run.turn();
        AppRun.until("the confirmers once turned", 10000, () -> AppRun.visibleTexts(turned).toString().contains("刘洋"));
    }

    /**
     * A manager, logged in, opens 发通知 in the notice centre and, once it has loaded, the send range, where two items are
     * chosen; sends the notice to their teachers and pupils (the parent's inbox stays as other tests read it) and opens
     * its 统计 in the outbox: each row's name and count.
     */
    static <T extends Activity> List<String> sendAndCount(AppRun run, MainActivity main, Class<T> chooser, Consumer<T> chooseTwo, String title) {
        AppsTest.openFromPortal(main, "native_823");
        DiscoveryNotifyCenterActivity centre = run.followTo(DiscoveryNotifyCenterActivity.class, 5000);
        AppRun.press(centre.findViewById(R.id.rightBtn5));
        ClassNotifyCreateActivity create = run.followTo(ClassNotifyCreateActivity.class, 5000);
        // until the range has loaded a press only shows 列表获取中，稍候重试...
        AppRun.until("the send range", 10000, () -> {
            AppRun.press(create.findViewById(R.id.send_range_layout));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        T range = run.followTo(chooser, 5000);
        chooseTwo.accept(range);
        AppRun.press(range.findViewById(R.id.okBtn));
        MediaTest.returnResult(range, create);
        AppRun.type((EditText) create.findViewById(R.id.et_title), title);
        AppRun.type((EditText) create.findViewById(R.id.et_content), "请各位老师和同学知悉。");
        AppRun.press(create.findViewById(R.id.teacher_cb));
        AppRun.press(create.findViewById(R.id.student_cb));
        AppRun.press(create.findViewById(R.id.rightBtn6));
        AppRun.until("the notice sent", 10000, create::isFinishing);
        ClassNotifyBoxDetailActivity detail = openOutboxNotice(run, centre, title);
        AppRun.press(find(detail, "总数 ", R.id.statistics_info));
        ListView rows = (ListView) run.followTo(ClassNotifyStatisticsInfoActivity.class, 5000).findViewById(R.id.listview);
        List<String> counts = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = AppRun.row(rows, i);
            counts.add(((TextView) row.findViewById(R.id.receive_name)).getText() + " " + ((TextView) row.findViewById(R.id.item_count)).getText());
        }
        return counts;
    }

    /** A teacher leaves 发通知 with a notice begun; opened again it holds the title, content and recipients. */
    @Test
    public void classNoticeDraftComesBack() {
        AppRun run = new AppRun();
        AppsTest.openFromPortal(LoginActivityTest.logIn(run, "wanglaoshi", "123456"), "native_823");
        DiscoveryNotifyCenterActivity centre = run.followTo(DiscoveryNotifyCenterActivity.class, 5000);
        AppRun.press(centre.findViewById(R.id.rightBtn5));
        ClassNotifyCreateActivity create = run.followTo(ClassNotifyCreateActivity.class, 5000);
        awaitText(create, "三年级(1)班、三年级(2)班");
        AppRun.type((EditText) create.findViewById(R.id.et_title), "春游通知");
        AppRun.type((EditText) create.findViewById(R.id.et_content), "周三春游，请带好午餐。");
        AppRun.press(create.findViewById(R.id.student_cb));
        AppRun.press(create.findViewById(R.id.leftBtn));
        assertTrue(create.isFinishing());
        AppRun.press(centre.findViewById(R.id.rightBtn5));
        ClassNotifyCreateActivity again = run.followTo(ClassNotifyCreateActivity.class, 5000);
        List<String> texts = AppRun.visibleTexts(again);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("春游通知", "周三春游，请带好午餐。", "三年级(1)班、三年级(2)班")));
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.student_cb)).isChecked());
    }

    @Test
    public void schoolManagerCountsHisNoticePerClass() {
        AppRun run = new AppRun();
        List<String> counts = sendAndCount(run, LoginActivityTest.logIn(run, "zhouxiaozhang", "123456"), ChooseRangeForManagerActivity.class, range -> {
            ExpandableListView grades = (ExpandableListView) range.findViewById(R.id.expandlist);
            // 三年级 opens, then both its classes are chosen
            AppRun.press(AppRun.row(grades, 0));
            AppRun.press(AppRun.row(grades, 1));
            AppRun.press(AppRun.row(grades, 2));
        }, "期中考试安排");
        assertTrue(counts.toString(), counts.containsAll(Arrays.asList("三年级(1)班 2", "工作人员 2", "总计 4")));
    }

    @Test
    public void areaManagerCountsHisNoticePerSchool() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "chenzhuren", "123456");
        List<String> counts = sendAndCount(run, main, ChooseRangeForCityManagerActivity.class, range -> {
            ExpandableListView schools = (ExpandableListView) range.findViewById(R.id.expandlist);
            AppRun.press(AppRun.row(schools, 0).findViewById(R.id.cb));
            AppRun.press(AppRun.row(schools, 1).findViewById(R.id.cb));
        }, "全区安全检查");
        assertTrue(counts.toString(), counts.containsAll(Arrays.asList("西陵区实验小学 5", "西陵区第二小学 1", "总计 6")));
        // the second school's teacher finds it in the notice centre of his own portal
        LoginActivityTest.enter(LoginActivityTest.logOut(run, main), "zhaolaoshi", "123456");
        AppsTest.openFromPortal(run.followTo(MainActivity.class, 10000), "native_823");
        awaitText(run.followTo(DiscoveryNotifyCenterActivity.class, 5000), "全区安全检查");
    }

    @Test
    public void cityManagerCountsHisNoticePerArea() {
        AppRun run = new AppRun();
        List<String> counts = sendAndCount(run, LoginActivityTest.logIn(run, "sunjuzhang", "123456"), ChooseRangeForCityManagerActivity.class, range -> {
            ExpandableListView areas = (ExpandableListView) range.findViewById(R.id.expandlist);
            AppRun.press(AppRun.row(areas, 1));
            awaitText(range, "西陵区第二小学");
            AppRun.press(range.findViewById(R.id.leftBtn));
            awaitText(range, "市直属");
            AppRun.press(AppRun.row(areas, 0).findViewById(R.id.cb));
            AppRun.press(AppRun.row(areas, 1).findViewById(R.id.cb));
        }, "全市安全检查");
        assertTrue(counts.toString(), counts.containsAll(Arrays.asList("宜昌市 1", "西陵区 7", "总计 8")));
    }

    @Test
    public void noticeCommentIsPostedAndListed() throws Exception {
        AppRun run = new AppRun();
        ClassNotifyBoxDetailActivity detail = openInboxNotice(run, LoginActivityTest.logIn(run, "13800000003", "123456"));
        ListView comments = (ListView) detail.findViewById(R.id.list);
        AppRun.until("the earlier reply", 10000, () -> comments.getCount() == 2);
        AppRun.type((EditText) detail.findViewById(R.id.et_comment), "好的，会准备");
        AppRun.press(detail.findViewById(R.id.send_comment));
        AppRun.until("the reply listed", 10000, () -> comments.getCount() == 3);
        AppRun.row(comments, 2);
        awaitText(detail, "好的，会准备");
    }

    @Test
    public void systemNoticeOpensTheServiceConversation() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3003"));
        im.deliver("3003", (byte) 16, SysMsg.newBuilder().setMsgid("s-1").setType(20).setFromID("888888").setRealname("系统管理员")
                .setToID("3003").setToRealName("系统通知").setData(ByteString.copyFromUtf8("新学期课表已发布"))
                .setSendTime(System.currentTimeMillis()).build().toByteArray());
        openRow(main, "新学期课表已发布");
        ReplyNofityActivity replies = run.followTo(ReplyNofityActivity.class, 5000);
        awaitText(replies, "新学期课表已发布");
        // feedback that holds braces is listed as typed
        EditText feedback = (EditText) replies.findViewById(R.id.msg_edit);
        AppRun.type(feedback, "第3题{选项}看不清");
        AppRun.press(replies.findViewById(R.id.sendBtn));
        AppRun.until("the feedback sent", 10000, () -> feedback.length() == 0);
        awaitText(replies, "第3题{选项}看不清");
    }

    @Test
    public void filesSharedByTwoTeachersInOneListShowTwoConversations() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3003"));
        OpenMsgList.Builder list = OpenMsgList.newBuilder();
        String[][] shares = {{"3002", "李老师", "春游安全须知.docx"}, {"3511", "赵老师", "口算练习.docx"}};
        for (String[] share : shares) {
            list.addOpenMsgs(OpenMsg.newBuilder().setMsgid("o-" + share[0]).setType(82).setSender(share[0]).setSendername(share[1])
                    .setTouser("3003").setSendtime(System.currentTimeMillis()).setContent("{\"fileName\":\"" + share[2] + "\",\"fileType\":\"docx\"}"));
        }
        im.deliver("3003", (byte) 81, list.build().toByteArray());
        awaitText(main, "李老师");
        awaitText(main, "赵老师");
    }

    @Test
    public void interactiveClassDetailOpensABoardPicture() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        InteractiveClass board = new InteractiveClass();
        board.setClassRoomId("room-1");
        board.setTypeId(InteractiveClassConst.TEACHER_BOARD);
        board.setBigImage(backend.url() + "/files/none/b1.png," + backend.url() + "/files/none/b2.png");
        ArrayList<InteractiveClass> contents = new ArrayList<InteractiveClass>();
        contents.add(board);
        InteractiveClassDetailActivity detail = run.start(new Intent(main, InteractiveClassDetailActivity.class)
                .putExtra("list", contents).putExtra("title", "第三课").putExtra("size", 1));
        awaitText(detail, "第三课");
        ListView pictures = (ListView) ((ViewPager) detail.findViewById(R.id.pager)).getChildAt(0);
        assertEquals(2, pictures.getCount());
        AppRun.press(AppRun.row(pictures, 1).findViewById(R.id.img_pic_board));
        SlidePreviewImageActivity preview = run.followTo(SlidePreviewImageActivity.class, 5000);
        assertEquals(1, preview.getIntent().getIntExtra("index", -1));
    }

    @Test
    public void sharedResourceReachesEachPupil() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
        BlockingQueue<NetMessageData> got = new LinkedBlockingQueue<NetMessageData>();
        NioSocketConnector connector = new NioSocketConnector();
        connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientMessageCodecFactory()));
        connector.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) {
                got.add((NetMessageData) message);
            }
        });
        IoSession pupil = connector.connect(new InetSocketAddress("127.0.0.1", im.port())).awaitUninterruptibly().getSession();
        try {
            LoginTask login = new LoginTask(RuntimeEnvironment.getApplication());
            login.setPersonid("3004");
            login.setUsername("zhangxiaoming");
            login.setRealName("张小明");
            pupil.write(login.packageMsg());
            AppRun.until("the pupil signed in", 5000, () -> im.isOnline("3004"));

            AppsTest.openFromPortal(main, "native_830");
            NetdiskMainActivity disk = run.followTo(NetdiskMainActivity.class, 5000);
            openRow(((ArchivesPullToRefreshAutoLoadListView) disk.findViewById(R.id.listView)).getRefreshableView(), "期中复习提纲.docx");
            ResourcesDetailDefaultActivity detail = run.followTo(ResourcesDetailDefaultActivity.class, 5000);
            AppRun.press(detail.findViewById(R.id.btn_more));
            AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_students));
            ChooseStudentForShareActivity share = run.followTo(ChooseStudentForShareActivity.class, 5000);
            awaitText(share, "三年级(1)班");
            // every class starts chosen and the share dialog opens at once: the teacher closes it and unticks 三年级(2)班
            AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.report_view));
            AppRun.press(AppRun.row((ExpandableListView) share.findViewById(R.id.expandlist), 1).findViewById(R.id.cb));
            AppRun.press(share.findViewById(R.id.okBtn));
            AppRun.step();
            assertTrue(AppRun.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享给三年级(1)班"));
            AppRun.type((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content), "请周五前看完");
            AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.report_exit));

            AppRun.until("the share and its note at the pupil", 10000, () -> got.stream().anyMatch(d -> d.getType() == 80)
                    && got.stream().anyMatch(d -> d.getType() == 4));
            OpenMsg file = OpenMsg.parseFrom(got.stream().filter(d -> d.getType() == 80).findFirst().get().getData());
            assertEquals(82, file.getType());
            assertEquals("3004", file.getTouser());
            assertTrue(file.getContent().contains("期中复习提纲.docx"));
            UserMsg note = UserMsg.parseFrom(got.stream().filter(d -> d.getType() == 4).findFirst().get().getData());
            assertEquals("请周五前看完", note.getData().toStringUtf8());
            assertEquals(2, im.pendingCount("3005"));

            // 分享给好友: the teachers are listed though the address book was never opened
            AppRun.press(detail.findViewById(R.id.btn_more));
            AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_friends));
            ChooseTeacherForShareActivity friends = run.followTo(ChooseTeacherForShareActivity.class, 5000);
            openRow((ListView) friends.findViewById(R.id.listview), "李老师");
            AppRun.press(friends.findViewById(R.id.okBtn));
            AppRun.until("the share kept for 李老师", 10000, () -> im.pendingCount("3002") == 1);

            // 刘洋 signs in: the note reaches 王老师's chat, and the row shows it, as it came last
            LoginActivityTest.enter(LoginActivityTest.logOut(run, main), "liuyang", "123456");
            MainActivity pupilMain = run.followTo(MainActivity.class, 10000);
            MainActivityTest.openTab(pupilMain, 0);
            openRow(pupilMain, "王老师");
            ChatActivity chat = run.followTo(ChatActivity.class, 5000);
            awaitText(chat, "期中复习提纲.docx");
            awaitText(chat, "请周五前看完");
            AppRun.press(chat.findViewById(R.id.leftBtn));
            awaitText(pupilMain, "请周五前看完");

            // 李老师 signs in: the row of the shared file reads as a file
            LoginActivityTest.enter(LoginActivityTest.logOut(run, pupilMain), "lilaoshi", "123456");
            LoginActivityTest.confirmFirstPlatform();
            awaitText(run.followTo(MainActivity.class, 10000), "[文件]");
        } finally {
            pupil.closeNow();
            connector.dispose();
        }
    }

    /** A picture a teacher picks from the gallery for a class notice or a homework is cropped and added to it. */
    @Test
    public void galleryPictureOfAClassNoticeIsCroppedAndAdded() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(CreateNoticeActivity.class, CreateHomeWorkActivity.class)) {
            Activity create = run.start(new Intent(main, screen));
            AppRun.press(create.findViewById(R.id.btn_pic));
            AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.local_img_btn));
            Uri picked = Uri.parse("content://media/external/images/media/7");
            shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
            ShadowActivity.IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
            assertTrue("the picture is cropped", crop != null && picked.equals(crop.intent.getData()));
            shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
            assertEquals(1, ((ViewGroup) create.findViewById(R.id.extra_layout)).getChildCount());
        }
    }

    /** Of two score notices, the one without its subjects opens the score detail; the one that shows them does not. */
    @Test
    public void onlyTheScoreNoticeWithoutSubjectsOpensTheDetail() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3003"));
        // the notice fetched at login is written to the same row on its own thread: it lands first
        AppRun.until("the notice fetched at login", 10000,
                () -> AppRun.visibleTexts(find(main, "通知中心", View.NO_ID)).contains("秋游通知"));
        String[] notices = {"{\"title\":\"期中成绩\",\"scoreid\":\"801\"}",
                "{\"title\":\"单元测验\",\"scoreid\":\"802\",\"newsubject\":[{\"name\":\"语文\",\"score\":\"95\"}]}"};
        for (String notice : notices) {
            im.deliver("3003", UserMsg.newBuilder().setType(9).setFromID("3001").setRealname("王老师").setToID("3003")
                    .setToRealName("家长").setData(ByteString.copyFromUtf8(notice)).build());
        }
        AppRun.until("the score notices on their row", 10000,
                () -> AppRun.visibleTexts(find(main, "通知中心", View.NO_ID)).contains("单元测验"));
        openRow(main, "通知中心");
        NotifyCenterActivity centre = run.followTo(NotifyCenterActivity.class, 5000);
        AppRun.press(find(centre, "单元测验", R.id.layout_main));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null);
        AppRun.press(find(centre, "期中成绩", R.id.layout_main));
        run.followTo(net.cylalix.app.eyu.ui.app.ResultDetailActivity.class, 5000);
    }
}
