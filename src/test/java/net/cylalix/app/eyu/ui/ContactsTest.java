package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.ui.app.ClassNotifyCreateActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.contact.ChooseContactActivity;
import net.cylalix.app.eyu.ui.contact.ChooseGroupFragment;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForTearcherActivity;
import net.cylalix.app.eyu.ui.contact.ChooseStudentForShareActivity;
import net.cylalix.app.eyu.ui.contact.ContactActivity;
import net.cylalix.app.eyu.ui.app.AppTeachPushActivity;
import net.cylalix.app.eyu.ui.contact.DelContactActivity;
import net.cylalix.app.eyu.ui.contact.GroupActivity;
import net.cylalix.app.eyu.ui.contact.MessageHistoryActivity;
import net.cylalix.app.eyu.ui.contact.ParentActivity;
import net.cylalix.app.eyu.ui.contact.PublicNoSubscribeDetailActivity;
import net.cylalix.app.eyu.ui.contact.PublicNoSubscribedActivity;
import net.cylalix.app.eyu.ui.contact.PublicSubscribedActivity;
import net.cylalix.app.eyu.ui.contact.PublicSubscribedDetailActivity;
import net.cylalix.app.eyu.ui.contact.TeacherActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.netdisk.NetdiskMainFragment;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.message.ChatDetailActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;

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
        AppRun.leaveIm(im, "3001");
    }

    /** Logs in, opens the Me tab and its address book. */
    static ContactActivity addressBook(AppRun run, String account) {
        MainActivity main = LoginActivityTest.logIn(run, account, "123456");
        MainActivityTest.openTab(main, 3);
        AppRun.press(main.findViewById(R.id.contacts));
        ContactActivity contacts = run.followTo(ContactActivity.class, 5000);
        AppRun.until("the address book", 10000, () -> AppRun.visibleTexts(contacts).contains("李老师"));
        return contacts;
    }

    /** The row of a contact (a section's first contact also stands above it as its header). */
    static int positionOf(ListView list, String name) {
        for (int i = list.getCount() - 1; i >= 0; i--) {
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
        AppRun.press(contacts.findViewById(R.id.con_teacher));
        TeacherActivity teachers = run.followTo(TeacherActivity.class, 5000);
        ListView list = (ListView) teachers.findViewById(R.id.pinsectionlistview);
        AppRun.until("the teachers", 10000, () -> AppRun.visibleTexts(teachers).contains("李老师"));
        AppRun.press(AppRun.row(list, positionOf(list, "李老师")));
        OtherUserInfoActivity profile = run.followTo(OtherUserInfoActivity.class, 5000);
        assertTrue(AppRun.visibleTexts(profile).contains("李老师"));
        AppRun.press(profile.findViewById(R.id.other_li_chat));
        ChatActivity chat = run.followTo(ChatActivity.class, 5000);
        assertEquals("3002", chat.getIntent().getStringExtra("chatId"));
    }

    @Test
    public void teacherSeesTheParentsOfHisClass() {
        AppRun run = new AppRun();
        ContactActivity contacts = addressBook(run, "wanglaoshi");
        AppRun.press(contacts.findViewById(R.id.con_parent));
        ParentActivity parents = run.followTo(ParentActivity.class, 5000);
        AppRun.until("the parents", 10000, () -> AppRun.visibleTexts(parents).contains("张丽"));
        AppRun.until("the class as title", 3000, () -> AppRun.visibleTexts(parents).contains("三年级(1)班"));
        AppRun.press(parents.findViewById(R.id.title));
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView1);
        AppRun.press(AppRun.row(classes, 1));
        AppRun.until("the other class", 10000, () -> AppRun.visibleTexts(parents).contains("暂无联系人"));
    }

    @Test
    public void teacherSubscribesToAPublicAccountAndTurnsItsMessagesOff() {
        AppRun run = new AppRun();
        ContactActivity contacts = addressBook(run, "wanglaoshi");
        AppRun.press(contacts.findViewById(R.id.con_public));
        PublicSubscribedActivity subscribed = run.followTo(PublicSubscribedActivity.class, 5000);
        AppRun.press(subscribed.findViewById(R.id.rightBtn));
        PublicNoSubscribedActivity others = run.followTo(PublicNoSubscribedActivity.class, 5000);
        AppRun.until("the accounts", 10000, () -> AppRun.visibleTexts(others).contains("安全教育"));
        ListView list = (ListView) others.findViewById(R.id.listview);
        AppRun.press(AppRun.row(list, 1));
        PublicNoSubscribeDetailActivity detail = run.followTo(PublicNoSubscribeDetailActivity.class, 5000);
        assertTrue(AppRun.visibleTexts(detail).contains("校园与出行安全"));
        AppRun.press(detail.findViewById(R.id.sub_btn));
        MainActivity main = run.followTo(MainActivity.class, 10000);
        assertEquals(1, backend.store.where("appsSubscriptions", "userId", "3001").size());

        MainActivityTest.openTab(main, 3);
        AppRun.press(main.findViewById(R.id.contacts));
        AppRun.press(run.followTo(ContactActivity.class, 5000).findViewById(R.id.con_public));
        PublicSubscribedActivity shown = run.followTo(PublicSubscribedActivity.class, 5000);
        AppRun.until("the subscription", 10000, () -> AppRun.visibleTexts(shown).contains("安全教育"));
        AppRun.press(AppRun.row((ListView) shown.findViewById(R.id.listview), 0));
        AppTeachPushActivity push = run.followTo(AppTeachPushActivity.class, 5000);
        AppRun.press(push.findViewById(R.id.rightBtn));
        PublicSubscribedDetailActivity account = run.followTo(PublicSubscribedDetailActivity.class, 5000);
        AppRun.until("the detail", 10000, () -> ((CheckBox) account.findViewById(R.id.receive_agree)).isChecked());
        AppRun.press(account.findViewById(R.id.receive_agree));
        AppRun.until("messages turned off", 10000, () -> "0".equals(backend.store.where("appsSubscriptions", "userId", "3001").get(0).get("isSendMsg")));
    }

    @Test
    public void groupChatAndLocalSearchOverContactsGroupsAndHistory() {
        AppRun run = new AppRun();
        ContactActivity contacts = addressBook(run, "wanglaoshi");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
        AppRun.press(contacts.findViewById(R.id.con_group));
        GroupActivity groups = run.followTo(GroupActivity.class, 5000);
        AppRun.until("my groups", 10000, () -> AppRun.visibleTexts(groups).containsAll(Arrays.asList("我的群", "三年级(1)班")));
        ListView list = (ListView) groups.findViewById(R.id.pinsectionlistview);
        AppRun.press(AppRun.row(list, 1));
        ChatActivity chat = run.followTo(ChatActivity.class, 5000);
        assertEquals(1, chat.getIntent().getIntExtra("isGroup", 0));
        AppRun.type((EditText) chat.findViewById(R.id.msg_edit), "明天交作业");
        AppRun.press(chat.findViewById(R.id.sendBtn));
        MessageDao messages = EyuApplication.I.getDaoSession().getMessageDao();
        AppRun.until("the message kept", 5000, () -> messages.queryBuilder().where(MessageDao.Properties.Content.eq("明天交作业")).count() == 1);

        AppRun.press(contacts.findViewById(R.id.message_search_RelativeLayout));
        AppRun.until("the search box", 5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppRun.type((EditText) search.findViewById(R.id.search), "李");
        AppRun.step();
        assertTrue(AppRun.visibleTexts(search).toString(), AppRun.visibleTexts(search).contains("李老师"));
        AppRun.type((EditText) search.findViewById(R.id.search), "作业");
        AppRun.step();
        ListView hits = (ListView) search.findViewById(R.id.pinnedListView);
        assertTrue(AppRun.visibleTexts(search).toString(), AppRun.visibleTexts(search).contains("三年级(1)班"));
        AppRun.press(AppRun.row(hits, hits.getCount() - 1));
        MessageHistoryActivity history = run.followTo(MessageHistoryActivity.class, 5000);
        assertTrue(AppRun.visibleTexts(history).toString(), AppRun.visibleTexts(history).contains("明天交作业"));
    }

    @Test
    public void forwardPickerRefreshesTheEmptyGroupPageOfATeacherWithoutGroups() {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "zhaolaoshi", "123456");
        net.cylalix.app.eyu.db.Message text = new net.cylalix.app.eyu.db.Message();
        text.setType(1);
        text.setContent("明天交作业");
        // started as the chat history's 转发 starts it
        ChooseContactActivity forward = run.start(new Intent(RuntimeEnvironment.getApplication(), ChooseContactActivity.class)
                .putExtra("state", 2).putExtra("message", text));
        AppRun.press(((android.view.ViewGroup) ((android.view.ViewGroup) forward.findViewById(R.id.pagetab)).getChildAt(0)).getChildAt(2));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) forward.findViewById(R.id.viewpager);
        AppRun.until("the group page", 5000, () -> {
            pager.computeScroll();
            return pager.getScrollX() == 2 * pager.getWidth();
        });
        View empty = ChooseGroupFragment.newInstance().getView().findViewById(R.id.empty_view);
        AppRun.until("the empty tip", 5000, () -> AppRun.visibleTexts(empty).contains("暂无数据\n点击刷新"));
        AppRun.press(empty.findViewById(R.id.refreshBtn));
        assertTrue(AppRun.visibleTexts(empty).contains("正在加载"));
        // the refresh asks the server for the groups, waits 8 seconds and reads them again
        AppRun.until("the refresh ended", 15000, () -> AppRun.visibleTexts(empty).contains("暂无数据\n点击刷新"));
    }

    static int tilePosition(android.widget.AdapterView<?> grid, String personId) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (personId.equals(((net.cylalix.app.eyu.db.Contact) grid.getItemAtPosition(i)).getPersonId())) {
                return i;
            }
        }
        throw new AssertionError(personId + " is not in the grid");
    }

    @Test
    public void pickerTurnsAChatIntoADiscussionAndItsCreatorRemovesAMember() {
        AppRun run = new AppRun();
        ContactActivity contacts = addressBook(run, "wanglaoshi");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
        AppRun.press(contacts.findViewById(R.id.con_teacher));
        TeacherActivity teachers = run.followTo(TeacherActivity.class, 5000);
        ListView list = (ListView) teachers.findViewById(R.id.pinsectionlistview);
        AppRun.until("the teachers", 10000, () -> AppRun.visibleTexts(teachers).contains("李老师"));
        AppRun.press(AppRun.row(list, positionOf(list, "李老师")));
        AppRun.press(run.followTo(OtherUserInfoActivity.class, 5000).findViewById(R.id.other_li_chat));
        AppRun.press(run.followTo(ChatActivity.class, 5000).findViewById(R.id.rightBtn));
        ChatDetailActivity detail = run.followTo(ChatDetailActivity.class, 5000);
        android.widget.GridView grid = (android.widget.GridView) detail.findViewById(R.id.gridview);
        AppRun.until("the members", 5000, () -> grid.getCount() > 1);
        AppRun.press(AppRun.row(grid, tilePosition(grid, "+")));
        ChooseContactActivity chooser = run.followTo(ChooseContactActivity.class, 5000);
        AppRun.until("the class contacts", 10000, () -> AppRun.visibleTexts(chooser).contains("张丽"));
        ListView choices = (ListView) chooser.findViewById(R.id.pinsectionlistview);
        AppRun.press(AppRun.row(choices, positionOf(choices, "张丽")));
        AppRun.press(chooser.findViewById(R.id.okBtn));
        ChatActivity discussion = run.followTo(ChatActivity.class, 10000);
        assertEquals(1, discussion.getIntent().getIntExtra("isGroup", 0));
        assertEquals("王老师,李老师,张丽", discussion.getIntent().getStringExtra("chatName"));

        AppRun.press(discussion.findViewById(R.id.rightBtn));
        ChatDetailActivity members = run.followTo(ChatDetailActivity.class, 5000);
        android.widget.GridView tiles = (android.widget.GridView) members.findViewById(R.id.gridview);
        AppRun.until("the discussion's members", 10000, () -> tiles.getCount() == 5);
        AppRun.press(AppRun.row(tiles, tilePosition(tiles, "-")));
        DelContactActivity remove = run.followTo(DelContactActivity.class, 5000);
        ListView others = (ListView) remove.findViewById(R.id.listview);
        AppRun.step();
        // a search lists the creator too; a tap on his row (no box) chooses nobody
        AppRun.type((EditText) remove.findViewById(R.id.search), "老师");
        AppRun.press(AppRun.row(others, positionOf(others, "王老师")));
        AppRun.type((EditText) remove.findViewById(R.id.search), "");
        AppRun.press(AppRun.row(others, positionOf(others, "张丽")));
        AppRun.press(remove.findViewById(R.id.delBtn));
        AppRun.until("the member removed", 10000, () -> remove.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(remove).getResultCode());
        java.util.List<?> left = (java.util.List<?>) shadowOf(remove).getResultIntent().getSerializableExtra("data");
        assertEquals(2, left.size());
        assertEquals("王老师,李老师", shadowOf(remove).getResultIntent().getStringExtra("chatName"));
    }

    @Test
    public void classNoticeSendRangeListsTheTeachersClasses() {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        // started as the notice centre's create button starts it
        ClassNotifyCreateActivity notice = run.start(new Intent(RuntimeEnvironment.getApplication(), ClassNotifyCreateActivity.class));
        AppRun.until("the classes", 10000, () -> AppRun.visibleTexts(notice).toString().contains("三年级(1)班"));
        AppRun.press(notice.findViewById(R.id.send_range_layout));
        ChooseRangeForTearcherActivity range = run.followTo(ChooseRangeForTearcherActivity.class, 5000);
        AppRun.until("the range", 5000, () -> AppRun.visibleTexts(range).containsAll(Arrays.asList("三年级(1)班", "三年级(2)班")));
        AppRun.press(range.findViewById(R.id.okBtn));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(range).getResultCode());
        assertEquals(2, ((java.util.List<?>) shadowOf(range).getResultIntent().getSerializableExtra("organizes")).size());
    }

    @Test
    public void teacherSharesAResourceWithTheStudentsOfAClass() {
        backend.store.insert("diskResources", Backend.map("id", "8312", "contentId", "8302", "resId", "8312", "title", "交通安全网页",
                "createTime", "2026-10-21 18:00:00", "userId", "3001", "userName", "王老师", "format", "0", "fileExt", "",
                "soruceUrl", "", "url", "http://safety.example.com/traffic", "fileLength", "0", "type", "1", "resSource", "",
                "thumbnailUrl", "", "fid", "", "fileMd5", "", "tagNameList", Arrays.asList(), "tagIdList", Arrays.asList()));
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
        NetdiskMainFragment home = ResourcesTest.disk(run, main);
        List<ResourcesBean> files = ResourcesTest.field(home, "resourcesList");
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) home.getView().findViewById(R.id.listView)).getRefreshableView();
        AppRun.longPress(AppRun.row(list, ResourcesTest.diskTitles(files).indexOf("期中复习提纲.docx") + 2));
        AppRun.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_students));
        ChooseStudentForShareActivity share = run.followTo(ChooseStudentForShareActivity.class, 5000);
        AppRun.until("the classes", 10000, () -> AppRun.visibleTexts(share).contains("三年级(1)班"));
        AppRun.press(AppRun.row((ExpandableListView) share.findViewById(R.id.expandlist), 0).findViewById(R.id.cb));
        // 全选 chooses both classes again, then 三年级(1)班 is unticked once more
        AppRun.press(share.findViewById(R.id.cb));
        AppRun.press(AppRun.row((ExpandableListView) share.findViewById(R.id.expandlist), 0).findViewById(R.id.cb));
        AppRun.press(share.findViewById(R.id.okBtn));
        AppRun.step();
        assertTrue(AppRun.visibleTexts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("分享给三年级(2)班"));
        AppRun.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.report_exit));
        assertEquals("分享成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());

        // a link goes to the students as its address
        AppRun.longPress(AppRun.row(list, ResourcesTest.diskTitles(files).indexOf("交通安全网页") + 2));
        AppRun.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_students));
        ChooseStudentForShareActivity link = run.followTo(ChooseStudentForShareActivity.class, 5000);
        AppRun.until("the classes", 10000, () -> AppRun.visibleTexts(link).contains("三年级(1)班"));
        AppRun.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.report_exit));
        MessageDao messages = EyuApplication.I.getDaoSession().getMessageDao();
        AppRun.until("the link kept", 5000, () -> messages.queryBuilder().where(MessageDao.Properties.Content.eq("http://safety.example.com/traffic")).count() > 0);
    }
}
