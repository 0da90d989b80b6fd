package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.ui.contact.ContactActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.ui.contact.GroupActivity;
import net.cylalix.app.eyu.ui.contact.MessageHistoryActivity;
import net.cylalix.app.eyu.ui.contact.ParentActivity;
import net.cylalix.app.eyu.ui.contact.PublicNoSubscribeDetailActivity;
import net.cylalix.app.eyu.ui.contact.PublicNoSubscribedActivity;
import net.cylalix.app.eyu.ui.contact.PublicSubscribedActivity;
import net.cylalix.app.eyu.ui.contact.PublicSubscribedDetailActivity;
import net.cylalix.app.eyu.ui.contact.TeacherActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.widget.FragmentTabHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRun;

/** The address book and its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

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
        IMConnectorManager.getInstance().quit();
        AppRun.until("the IM sign-out", 5000, () -> !im.isOnline("3001"));
    }

    /** Logs in, opens the Me tab and its address book. */
    static ContactActivity addressBook(AppRun run, String account) {
        MainActivity main = LoginActivityTest.logIn(run, account, "123456");
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppRun.step();
        main.findViewById(R.id.contacts).performClick();
        ContactActivity contacts = run.followTo(ContactActivity.class, 5000);
        AppRun.until("the address book", 10000, () -> AppRun.visibleTexts(contacts).contains("李老师"));
        return contacts;
    }

    static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof net.cylalix.app.eyu.db.Contact
                    && name.equals(((net.cylalix.app.eyu.db.Contact) item).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    @Test
    public void teacherFindsAColleagueAndStartsAChat() {
        AppRun run = new AppRun();
        ContactActivity contacts = addressBook(run, "wanglaoshi");
        contacts.findViewById(R.id.con_teacher).performClick();
        TeacherActivity teachers = run.followTo(TeacherActivity.class, 5000);
        ListView list = (ListView) teachers.findViewById(R.id.pinsectionlistview);
        AppRun.until("the teachers", 10000, () -> AppRun.visibleTexts(teachers).contains("李老师"));
        int li = row(list, "李老师");
        list.performItemClick(list.getChildAt(li), li, 0);
        OtherUserInfoActivity profile = run.followTo(OtherUserInfoActivity.class, 5000);
        assertTrue(AppRun.visibleTexts(profile).contains("李老师"));
        profile.findViewById(R.id.other_li_chat).performClick();
        ChatActivity chat = run.followTo(ChatActivity.class, 5000);
        assertEquals("3002", chat.getIntent().getStringExtra("chatId"));
    }

    @Test
    public void teacherSeesTheParentsOfHisClass() {
        AppRun run = new AppRun();
        ContactActivity contacts = addressBook(run, "wanglaoshi");
        contacts.findViewById(R.id.con_parent).performClick();
        ParentActivity parents = run.followTo(ParentActivity.class, 5000);
        AppRun.until("the parents", 10000, () -> AppRun.visibleTexts(parents).contains("张丽"));
        AppRun.until("the class as title", 3000, () -> AppRun.visibleTexts(parents).contains("三年级(1)班"));
        parents.findViewById(R.id.title).performClick();
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView1);
        classes.performItemClick(null, 1, 0);
        AppRun.until("the other class", 10000, () -> AppRun.visibleTexts(parents).contains("暂无联系人"));
    }

    @Test
    public void teacherSubscribesToAPublicAccountAndTurnsItsMessagesOff() {
        AppRun run = new AppRun();
        ContactActivity contacts = addressBook(run, "wanglaoshi");
        contacts.findViewById(R.id.con_public).performClick();
        PublicSubscribedActivity subscribed = run.followTo(PublicSubscribedActivity.class, 5000);
        subscribed.findViewById(R.id.rightBtn).performClick();
        PublicNoSubscribedActivity others = run.followTo(PublicNoSubscribedActivity.class, 5000);
        AppRun.until("the accounts", 10000, () -> AppRun.visibleTexts(others).contains("安全教育"));
        ListView list = (ListView) others.findViewById(R.id.listview);
        list.performItemClick(null, 1, 0);
        PublicNoSubscribeDetailActivity detail = run.followTo(PublicNoSubscribeDetailActivity.class, 5000);
        assertTrue(AppRun.visibleTexts(detail).contains("校园与出行安全"));
        detail.findViewById(R.id.sub_btn).performClick();
        run.followTo(MainActivity.class, 10000);
        assertEquals(1, backend.store.where("appsSubscriptions", "userId", "3001").size());

        subscribed = run.start(new Intent(RuntimeEnvironment.getApplication(), PublicSubscribedActivity.class));
        PublicSubscribedActivity shown = subscribed;
        AppRun.until("the subscription", 10000, () -> AppRun.visibleTexts(shown).contains("安全教育"));
        ((ListView) shown.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        AppTeachPushActivity push = run.followTo(AppTeachPushActivity.class, 5000);
        push.findViewById(R.id.rightBtn).performClick();
        PublicSubscribedDetailActivity account = run.followTo(PublicSubscribedDetailActivity.class, 5000);
        AppRun.until("the detail", 10000, () -> ((CheckBox) account.findViewById(R.id.receive_agree)).isChecked());
        ((CheckBox) account.findViewById(R.id.receive_agree)).performClick();
        AppRun.until("messages turned off", 10000, () -> "0".equals(backend.store.where("appsSubscriptions", "userId", "3001").get(0).get("isSendMsg")));
    }

    @Test
    public void groupChatAndLocalSearchOverContactsGroupsAndHistory() {
        AppRun run = new AppRun();
        ContactActivity contacts = addressBook(run, "wanglaoshi");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
        contacts.findViewById(R.id.con_group).performClick();
        GroupActivity groups = run.followTo(GroupActivity.class, 5000);
        AppRun.until("my groups", 10000, () -> AppRun.visibleTexts(groups).containsAll(Arrays.asList("我的群", "三年级(1)班")));
        ListView list = (ListView) groups.findViewById(R.id.pinsectionlistview);
        list.performItemClick(null, 1, 0);
        ChatActivity chat = run.followTo(ChatActivity.class, 5000);
        assertEquals(1, chat.getIntent().getIntExtra("isGroup", 0));
        ((EditText) chat.findViewById(R.id.msg_edit)).setText("明天交作业");
        chat.findViewById(R.id.sendBtn).performClick();
        MessageDao messages = EyuApplication.I.getDaoSession().getMessageDao();
        AppRun.until("the message kept", 5000, () -> messages.queryBuilder().where(MessageDao.Properties.Content.eq("明天交作业")).count() == 1);

        contacts.findViewById(R.id.message_search_RelativeLayout).performClick();
        AppRun.until("the search box", 5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) search.findViewById(R.id.search)).setText("李");
        AppRun.step();
        assertTrue(AppRun.visibleTexts(search).toString(), AppRun.visibleTexts(search).contains("李老师"));
        ((EditText) search.findViewById(R.id.search)).setText("作业");
        AppRun.step();
        ListView hits = (ListView) search.findViewById(R.id.pinnedListView);
        assertTrue(AppRun.visibleTexts(search).toString(), AppRun.visibleTexts(search).contains("三年级(1)班"));
        hits.performItemClick(null, hits.getCount() - 1, 0);
        MessageHistoryActivity history = run.followTo(MessageHistoryActivity.class, 5000);
        assertTrue(AppRun.visibleTexts(history).toString(), AppRun.visibleTexts(history).contains("明天交作业"));
    }
}
