package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.widget.FragmentTabHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppRun;

/** The main screen: its four tabs by user type, and the update check when it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static List<String> tabTitles(MainActivity main) {
        TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_item)).getText().toString());
        }
        return titles;
    }

    /** Presses the tab of the main screen at an index (消息, 学习/资源, 发现, 我). */
    public static void openTab(MainActivity main, int index) {
        AppRun.press(((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index));
        AppRun.step();
    }

    @Test
    public void teacherGetsMessagesResourcesDiscoveryMe() {
        MainActivity main = LoginActivityTest.logIn(new AppRun(), "wanglaoshi", "123456");
        assertEquals(Arrays.asList("消息", "资源", "发现", "我"), tabTitles(main));
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(0, host.getCurrentTab());
        assertEquals("MessageFragment", host.getCurrentTabTag());
    }

    @Test
    public void studentGetsMessagesLearningDiscoveryMeOpenOnLearning() {
        MainActivity main = LoginActivityTest.logIn(new AppRun(), "zhangxiaoming", "123456");
        assertEquals(Arrays.asList("消息", "学习", "发现", "我"), tabTitles(main));
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        assertEquals(1, host.getCurrentTab());
        assertEquals("WorkStudentHomeFragment", host.getCurrentTabTag());
    }

    @Test
    public void noNewerVersionOffersNothing() {
        LoginActivityTest.logIn(new AppRun(), "13800000003", "123456");
        AppRun.until("the update check", 5000, () -> EyuPreference.I().getLong("frequency", -1) != -1);
        assertFalse(EyuPreference.I().getBoolean("hasNewVersion", true));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void newerVersionIsOfferedForDownload() {
        backend.store.insert("versions", Backend.map("versioncode", "426", "versionName", "4.2.6",
                "file", "eyu-4.2.6.apk", "fixContent", "修复了消息提醒的问题", "updateWay", "1", "updateFrequency", "0"));
        try {
            LoginActivityTest.logIn(new AppRun(), "13800000003", "123456");
            AppRun.until("the update offer", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(EyuPreference.I().getBoolean("hasNewVersion", false));
            assertEquals("修复了消息提醒的问题",
                    ((TextView) dialog.getWindow().findViewById(R.id.update_content)).getText().toString());
            AppRun.press(dialog.getWindow().findViewById(R.id.update_id_ok));
            assertFalse(dialog.isShowing());
            NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            AppRun.until("the download", 5000, () -> shadowOf(notifications).getNotification(Constant.MESSAGE_NOTIFICATIONID_DOWNLOAD_APK) != null);
        } finally {
            backend.store.table("versions").remove(backend.store.find("versions", "versioncode", "426"));
        }
    }
}
