package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.im.filter.ClientMessageCodecFactory;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.UserMsg;
import net.cylalix.app.eyu.im.task.LoginTask;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.speech.Settings;
import net.cylalix.app.eyu.ui.message.ChatActivity;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import start.AppRun;

/** Voice messages sent from the chat screen reach the peer over the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    private static Backend backend;
    private static ImServer im;

    private final BlockingQueue<NetMessageData> received = new LinkedBlockingQueue<NetMessageData>();
    private final NioSocketConnector peer = new NioSocketConnector();
    private AppRun run;
    private ChatActivity chat;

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

    /** 王老师 signed in on the app, 李老师 on a socket; 李老师's greeting opened from the Message tab. */
    @Before
    public void openChat() {
        run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
        peer.getFilterChain().addLast("codec", new ProtocolCodecFilter(new ClientMessageCodecFactory()));
        peer.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) {
                received.add((NetMessageData) message);
            }
        });
        LoginTask login = new LoginTask(RuntimeEnvironment.getApplication());
        login.setPersonid("3002");
        login.setUsername("lilaoshi");
        login.setRealName("李老师");
        IoSession session = peer.connect(new InetSocketAddress("127.0.0.1", im.port())).awaitUninterruptibly().getSession();
        session.write(login.packageMsg());
        AppRun.until("李老师 signed in", 5000, () -> im.isOnline("3002"));
        net.cylalix.app.eyu.db.Message hello = new net.cylalix.app.eyu.db.Message();
        hello.setType(0);
        hello.setIsGroup(0);
        hello.setFromId("3002");
        hello.setFromName("李老师");
        hello.setToId("3001");
        hello.setToName("王老师");
        hello.setContent("在吗");
        hello.setPhoto("");
        session.write(new UserMsgTask(RuntimeEnvironment.getApplication(), hello).packageMsg());
        ListView conversations = (ListView) main.findViewById(R.id.content_listview);
        AppRun.until("the conversation", 10000, () -> conversations.getCount() > 0);
        AppRun.press(AppRun.row(conversations, 0));
        chat = run.followTo(ChatActivity.class, 5000);
    }

    @After
    public void leaveIm() {
        peer.dispose();
        AppRun.leaveIm(im, "3001", "3002");
    }

    private UserMsg nextUserMsg() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            NetMessageData data = received.poll(100, TimeUnit.MILLISECONDS);
            if (data != null && data.getType() == 4) {
                return UserMsg.parseFrom(data.getData());
            }
            AppRun.step();
        }
        throw new AssertionError("no chat message arrived");
    }

    @Test
    public void holdingTheVoiceButtonSendsTheRecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                return sizeInBytes;
            }
        });
        AppRun.press(chat.findViewById(R.id.chat_voice_keybord));
        AppRun.hold(chat.findViewById(R.id.voice_panel_btn), 1500);
        UserMsg got = nextUserMsg();
        assertEquals(1, got.getType());
        assertEquals("3001", got.getFromID());
        assertTrue(Long.parseLong(got.getMetadata()) >= 800);
        assertTrue(got.getData().size() >= Settings.SAMPLE_RATE * 2);
        assertEquals(7, got.getData().byteAt(got.getData().size() - 1));
    }
}
