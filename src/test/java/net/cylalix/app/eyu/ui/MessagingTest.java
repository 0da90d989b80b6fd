package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailBean;
import net.cylalix.app.eyu.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.service.IMPushService;
import net.cylalix.app.eyu.im.task.LoginTask;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.ui.app.OnlinePreViewActivity;
import net.cylalix.app.eyu.ui.contact.ContactActivity;
import net.cylalix.app.eyu.ui.contact.GroupActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.message.ChatDetailActivity;
import net.cylalix.app.eyu.ui.message.ChatHistoryActivity;
import net.cylalix.app.eyu.ui.message.ChatMemberActivity;
import net.cylalix.app.eyu.ui.message.ClassNotifyBoxDetailActivity;
import net.cylalix.app.eyu.ui.message.GroupDetailActivity;
import net.cylalix.app.eyu.ui.message.GroupFileActivity;
import net.cylalix.app.eyu.ui.message.GroupMemberActivity;
import net.cylalix.app.eyu.ui.message.InteractiveClassCommentActivity;
import net.cylalix.app.eyu.ui.message.InteractiveClassConst;
import net.cylalix.app.eyu.ui.message.InteractiveClassImageActivity;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import start.AppRun;

/** Messages, chat, notices and push, against the backend and IM server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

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

    /** Signs the app out of the IM server, as logging out does, so that each test starts offline. */
    @After
    public void leaveIm() {
        AppRun.leaveIm(im, "3001", "3003");
    }

    /** A second user on the IM socket, through the app's own codec and packets. */
    static class Peer extends IoHandlerAdapter {
        final BlockingQueue<NetMessageData> received = new LinkedBlockingQueue<NetMessageData>();
        final NioSocketConnector connector = new NioSocketConnector();
        IoSession session;

        Peer(String personId, String account, String name) {
            connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientMessageCodecFactory()));
            connector.setHandler(this);
            session = connector.connect(new InetSocketAddress("127.0.0.1", im.port())).awaitUninterruptibly().getSession();
            LoginTask login = new LoginTask(RuntimeEnvironment.getApplication());
            login.setPersonid(personId);
            login.setUsername(account);
            login.setRealName(name);
            session.write(login.packageMsg());
            AppRun.until(name + " signed in", 5000, () -> im.isOnline(personId));
        }

        @Override
        public void messageReceived(IoSession session, Object message) {
            received.add((NetMessageData) message);
        }

        void sendText(String fromId, String fromName, String toId, String toName, String text) {
            send(fromId, fromName, toId, toName, 0, text, 0, false);
        }

        void send(String fromId, String fromName, String toId, String toName, int type, String text, int isGroup, boolean open) {
            Message m = new Message();
            m.setType(type);
            m.setIsGroup(isGroup);
            m.setIsOpen(open);
            m.setFromId(fromId);
            m.setFromName(fromName);
            m.setToId(toId);
            m.setToName(toName);
            m.setContent(text);
            m.setPhoto("");
            session.write(new UserMsgTask(RuntimeEnvironment.getApplication(), m).packageMsg());
        }

        net.cylalix.app.eyu.im.protobuf.Message.UserMsg nextUserMsg() throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                NetMessageData data = received.poll(100, TimeUnit.MILLISECONDS);
                if (data != null && data.getType() == 4) {
                    return net.cylalix.app.eyu.im.protobuf.Message.UserMsg.parseFrom(data.getData());
                }
                AppRun.step();
            }
            throw new AssertionError("no chat message arrived");
        }

        void close() {
            session.closeNow();
            connector.dispose();
        }
    }

    private static MainActivity logInToIm(AppRun run, String account, String personId) {
        MainActivity main = LoginActivityTest.logIn(run, account, "123456");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline(personId));
        return main;
    }

    /** Opens the conversation of the Message tab's first row, as a user taps it. */
    private static ChatActivity openConversation(AppRun run, MainActivity main) {
        ListView conversations = (ListView) main.findViewById(R.id.content_listview);
        AppRun.until("the conversation", 10000, () -> conversations.getCount() > 0);
        AppRun.press(AppRun.row(conversations, 0));
        return run.followTo(ChatActivity.class, 5000);
    }

    @Test
    public void messageTabShowsAConversationAsItsMessageArrives() {
        AppRun run = new AppRun();
        MainActivity main = logInToIm(run, "wanglaoshi", "3001");
        Peer li = new Peer("3002", "lilaoshi", "李老师");
        try {
            li.sendText("3002", "李老师", "3001", "王老师", "明天开会");
            AppRun.until("the conversation in the Message tab", 10000,
                    () -> AppRun.visibleTexts(main).contains("明天开会") && AppRun.visibleTexts(main).contains("李老师"));
        } finally {
            li.close();
        }
    }

    @Test
    public void chatRepliesReachThePeerAndAreAcknowledged() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = logInToIm(run, "wanglaoshi", "3001");
        Peer li = new Peer("3002", "lilaoshi", "李老师");
        try {
            li.sendText("3002", "李老师", "3001", "王老师", "请把课表发我");
            ChatActivity chat = openConversation(run, main);
            AppRun.until("the received message in the chat", 5000, () -> AppRun.visibleTexts(chat).contains("请把课表发我"));

            AppRun.type((EditText) chat.findViewById(R.id.msg_edit), "好的，马上发");
            // the same text pasted over the whole typed text replaces it
            EditText edit = (EditText) chat.findViewById(R.id.msg_edit);
            ((android.content.ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(android.content.ClipData.newPlainText(null, "好的，马上发"));
            edit.selectAll();
            edit.onTextContextMenuItem(android.R.id.paste);
            AppRun.press(chat.findViewById(R.id.sendBtn));
            net.cylalix.app.eyu.im.protobuf.Message.UserMsg got = li.nextUserMsg();
            assertEquals("3001", got.getFromID());
            assertEquals("好的，马上发", got.getData().toStringUtf8());
            MessageDao messages = EyuApplication.I.getDaoSession().getMessageDao();
            AppRun.until("the server's acknowledgement", 5000, () -> messages.queryBuilder()
                    .where(MessageDao.Properties.Content.eq("好的，马上发"), MessageDao.Properties.State.eq(1)).count() == 1);
        } finally {
            li.close();
        }
    }

    @Test
    public void chatSendsAPicture() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = logInToIm(run, "wanglaoshi", "3001");
        Peer li = new Peer("3002", "lilaoshi", "李老师");
        try {
            li.sendText("3002", "李老师", "3001", "王老师", "把材料发我");
            ChatActivity chat = openConversation(run, main);
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            AppRun.press(chat.findViewById(R.id.chat_more));
            AppRun.press(chat.findViewById(R.id.tuku_imbtn));
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("all_path", new String[] {png.getPath()}));
            net.cylalix.app.eyu.im.protobuf.Message.UserMsg picture = li.nextUserMsg();
            assertEquals(2, picture.getType());
            assertNotNull(backend.file(picture.getData().toStringUtf8().split(",")[0]));
        } finally {
            li.close();
        }
    }

    @Test
    public void chatDetailsShowThePeerAndOpenTheHistory() {
        AppRun run = new AppRun();
        MainActivity main = logInToIm(run, "wanglaoshi", "3001");
        Peer li = new Peer("3002", "lilaoshi", "李老师");
        try {
            li.sendText("3002", "李老师", "3001", "王老师", "周五交教案");
            ChatActivity chat = openConversation(run, main);
            AppRun.press(chat.findViewById(R.id.rightBtn));
            ChatDetailActivity detail = run.followTo(ChatDetailActivity.class, 5000);
            AppRun.until("the peer in the details", 5000, () -> AppRun.visibleTexts(detail).contains("李老师"));
            AppRun.press(detail.findViewById(R.id.look_chat_message));
            ChatHistoryActivity history = run.followTo(ChatHistoryActivity.class, 5000);
            AppRun.until("the message in the history", 5000, () -> AppRun.visibleTexts(history).contains("周五交教案"));
        } finally {
            li.close();
        }
    }

    @Test
    public void classGroupDetailsListTheMembers() {
        AppRun run = new AppRun();
        MainActivity main = logInToIm(run, "wanglaoshi", "3001");
        MainActivityTest.openTab(main, 3);
        AppRun.press(main.findViewById(R.id.contacts));
        ContactActivity contacts = run.followTo(ContactActivity.class, 5000);
        AppRun.until("the address book", 10000, () -> AppRun.visibleTexts(contacts).contains("李老师"));
        AppRun.press(contacts.findViewById(R.id.con_group));
        GroupActivity groups = run.followTo(GroupActivity.class, 5000);
        ListView list = (ListView) groups.findViewById(R.id.pinsectionlistview);
        AppRun.until("my groups", 10000, () -> AppRun.visibleTexts(groups).contains("三年级(1)班"));
        AppRun.press(AppRun.row(list, 1));
        AppRun.press(run.followTo(ChatActivity.class, 5000).findViewById(R.id.rightBtn));
        GroupDetailActivity group = run.followTo(GroupDetailActivity.class, 5000);
        AppRun.until("the group's member count", 5000, () -> ((TextView) group.findViewById(R.id.groupNum)).length() > 0);
        AppRun.press(group.findViewById(R.id.member_ll));
        GroupMemberActivity members = run.followTo(GroupMemberActivity.class, 5000);
        AppRun.until("the members", 5000, () -> AppRun.visibleTexts(members).containsAll(Arrays.asList("李老师", "刘洋")));
    }

    @Test
    public void groupFilesOpenAsTheirTypeSays() {
        AppRun run = new AppRun();
        MainActivity main = logInToIm(run, "wanglaoshi", "3001");
        Peer li = new Peer("3002", "lilaoshi", "李老师");
        try {
            li.send("3002", "李老师", "g2001", "三年级(1)班", 18, "上传文件：秋游安全须知.txt", 1, true);
            ChatActivity chat = openConversation(run, main);
            // the file's message opens the group's files
            AppRun.press(NoticeCentreTest.find(chat, "上传文件：秋游安全须知.txt", R.id.chatting_frame));
            GroupFileActivity files = run.followTo(GroupFileActivity.class, 5000);
            ListView list = ((PullToRefreshAutoLoadListView) files.findViewById(R.id.listview)).getRefreshableView();
            AppRun.until("the group's files", 10000, () -> AppRun.visibleTexts(files).contains("秋游安全须知.txt"));
            AppRun.press(AppsResourcesTest.rowWith(list, "秋游安全须知.txt"));
            // a document (type 1) opens in the preview of its page pictures
            OnlinePreViewActivity preview = run.followTo(OnlinePreViewActivity.class, 5000);
            assertTrue(AppRun.visibleTexts(preview).containsAll(Arrays.asList("秋游安全须知", "1/1")));
        } finally {
            li.close();
        }
    }

    @Test
    public void discussionDetailsListTheMembers() {
        AppRun run = new AppRun();
        MainActivity main = logInToIm(run, "wanglaoshi", "3001");
        Peer li = new Peer("3002", "lilaoshi", "李老师");
        try {
            byte[] create = net.cylalix.app.eyu.im.protobuf.Message.MsgGroupAction.newBuilder().setAction(2).setPlatformcode("")
                    .setGroupID("d-1").setGrouptmpname("教研讨论").setOpen(false).addUserAdd("3001").addUserAdd("3005").build().toByteArray();
            li.session.write(new NetMessageData(create.length, (byte) 5, create));
            AppRun.until("the discussion on the app", 5000, () -> EyuApplication.I.getDaoSession().getGroupDao().queryBuilder()
                    .where(GroupDao.Properties.GroupId.eq("d-1")).count() == 1);
            li.send("3002", "李老师", "d-1", "教研讨论", 0, "周会改到周四", 1, false);
            AppRun.press(openConversation(run, main).findViewById(R.id.rightBtn));
            ChatDetailActivity detail = run.followTo(ChatDetailActivity.class, 5000);
            AppRun.press(detail.findViewById(R.id.chatmember_ll));
            ChatMemberActivity members = run.followTo(ChatMemberActivity.class, 5000);
            AppRun.until("the members", 5000, () -> AppRun.visibleTexts(members).containsAll(Arrays.asList("李老师", "刘洋")));
        } finally {
            li.close();
        }
    }

    @Test
    public void messagesToAnOfflineUserAreKeptUntilTheySignIn() {
        Peer li = new Peer("3002", "lilaoshi", "李老师");
        try {
            li.sendText("3002", "李老师", "3001", "王老师", "下午见");
            AppRun.until("the message kept", 5000, () -> im.pendingCount("3001") == 1);
            MainActivity main = logInToIm(new AppRun(), "wanglaoshi", "3001");
            AppRun.until("the kept message in the Message tab", 10000, () -> AppRun.visibleTexts(main).contains("下午见"));
            assertEquals(0, im.pendingCount("3001"));
        } finally {
            li.close();
        }
    }

    @Test
    public void signingInOnAnotherDeviceSignsTheAppOut() {
        AppRun run = new AppRun();
        logInToIm(run, "wanglaoshi", "3001");
        Peer elsewhere = new Peer("3001", "wanglaoshi", "王老师");
        try {
            run.followTo(LoginActivity.class, 10000);
            assertFalse(EyuPreference.I().getBoolean("ifhaslogin", true));
        } finally {
            elsewhere.close();
        }
    }

    @Test
    public void noticeInboxOpensTheNoticeAndConfirmsIt() throws Exception {
        AppRun run = new AppRun();
        ClassNotifyBoxDetailActivity detail = NoticeCentreTest.openInboxNotice(run, LoginActivityTest.logIn(run, "13800000003", "123456"));
        AppRun.press(detail.findViewById(R.id.okBtn));
        Map<String, Object> receipt = backend.store.find("msgcenterReceipts", "id", "5101");
        AppRun.until("the confirmation on the server", 5000, () -> "1".equals(String.valueOf(receipt.get("isConfirm"))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void interactiveClassPictureCommentIsSavedAndListedAgain() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        InteractiveClass board = new InteractiveClass();
        board.setClassRoomId("room-1");
        board.setTitle("板书");
        board.setTypeId(InteractiveClassConst.TEACHER_BOARD);
        String picture = backend.saveFile("b1.png", Files.readAllBytes(Paths.get("stubs/backend/files/5402.png")));
        board.setBigImage(picture);
        board.setSmallImage(picture);
        board.setResId("res-b1");
        board.setSize("1");
        board.setTime("");
        // nothing in the app starts the picture screen but its own launch()
        InteractiveClassImageActivity.launch(main, InteractivePraiseDetailBean.parserBean(new JSONObject()), board, 0);
        InteractiveClassImageActivity image = run.followTo(InteractiveClassImageActivity.class, 5000);
        AppRun.press(image.findViewById(R.id.comment_layout));
        InteractiveClassCommentActivity comment = run.followTo(InteractiveClassCommentActivity.class, 5000);
        AppRun.until("the picture", 10000, () -> shownPicture(comment) != null);
        AppRun.until("the comment box", 5000, () -> comment.findViewById(R.id.edit_comment).isShown());
        AppRun.type((EditText) comment.findViewById(R.id.edit_comment), "写得很工整");
        AppRun.press(comment.findViewById(R.id.btn_send));
        AppRun.until("the comment on the server", 10000,
                () -> backend.store.find("interactiveComments", "content", "写得很工整") != null);
        assertEquals("res-b1", backend.store.find("interactiveComments", "content", "写得很工整").get("businessSubId"));
        AppRun.press(comment.findViewById(R.id.leftBtn));
        AppRun.press(image.findViewById(R.id.comment_layout));
        InteractiveClassCommentActivity again = run.followTo(InteractiveClassCommentActivity.class, 5000);
        AppRun.until("the comment listed from the server", 10000, () -> AppRun.visibleTexts(again).contains("写得很工整"));
        AppRun.until("the picture again", 10000, () -> shownPicture(again) != null);
        // drawn as the device draws the reopened screen
        AppRun.screenshot(again, new File("target/reopened-comment.png"));
    }

    static Drawable shownPicture(Activity comment) {
        return ((ImageView) comment.findViewById(R.id.interact_comment_image)).getDrawable();
    }

    @Test
    public void pushServiceShowsASchoolNoticePushed() {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "13800000003", "123456");
        Robolectric.buildService(IMPushService.class).create().startCommand(0, 1);
        String push = "{\"type\":84,\"content\":{\"msgId\":\"p-1\",\"notice\":\"{\\\"title\\\":\\\"停课通知\\\",\\\"content\\\":\\\"明日停课\\\"}\","
                + "\"createtime\":" + System.currentTimeMillis() + "}}";
        AppRun.until("the push connection", 15000, () -> im.hasPushConnection("3003"));
        im.push("3003", push);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.until("the school notice notification", 20000, () -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "学校通知".contentEquals(shadowOf(n).getContentTitle())
                        && "停课通知".contentEquals(shadowOf(n).getContentText())));
        // the account signed in elsewhere: the server forces this one out (type 3), the app answers "5" and signs out
        im.push("3003", "{\"type\":3,\"content\":{}}");
        AppRun.until("the answer to the forced sign-out", 10000, () -> im.pushTexts("3003").contains("5"));
        AppRun.until("the sign-out", 10000, () -> EyuPreference.I().getPersonId().isEmpty());
    }
}
