package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import backend.Backend;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.contact.ContactActivity;
import net.cylalix.app.eyu.ui.contact.ParentActivity;
import net.cylalix.app.eyu.ui.contact.TeacherActivity;
import net.cylalix.app.eyu.ui.message.ChatActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.widget.FragmentTabHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;

/** The address book and its screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Logs in, opens the Me tab and its address book. */
    static ContactActivity addressBook(AppRun run, String account) {
        MainActivity main = LoginActivityTest.logIn(run, account, "123456");
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppRun.step();
        main.findViewById(R.id.contacts).performClick();
        ContactActivity contacts = run.followTo(ContactActivity.class, 5000);
        AppRun.until("the address book", 10000, () -> AppRun.visibleTexts(contacts).contains("张丽"));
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
        assertTrue(AppRun.visibleTexts(contacts).contains("李老师"));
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
        assertTrue(AppRun.visibleTexts(parents).contains("三年级(1)班"));
    }
}
