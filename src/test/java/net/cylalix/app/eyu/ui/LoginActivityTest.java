package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import backend.Backend;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.login.BindAccountActivity;
import net.cylalix.app.eyu.ui.message.DiscoveryNotifyCenterActivity;
import net.cylalix.app.eyu.ui.settings.SettingsActivity;
import net.cylalix.app.eyu.widget.WheelView;
import net.cylalix.app.eyu.wxapi.WXEntryActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import start.AppRun;

/** Log in with account and password: right and wrong password, an account on several platforms, QQ and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static LoginActivity loginScreen(AppRun run) {
        run.launch();
        return run.followTo(LoginActivity.class, 5000);
    }

    static void enter(LoginActivity login, String account, String password) {
        AppRun.type((EditText) login.findViewById(R.id.account), account);
        AppRun.type((EditText) login.findViewById(R.id.password), password);
        AppRun.press(login.findViewById(R.id.loginBtn));
    }

    /** Logs in through the login screen and returns the main screen the program opens. */
    public static MainActivity logIn(AppRun run, String account, String password) {
        enter(loginScreen(run), account, password);
        return run.followTo(MainActivity.class, 10000);
    }

    @Test
    public void rightPasswordOpensMainScreen() {
        AppRun run = new AppRun();
        MainActivity main = logIn(run, "wanglaoshi", "123456");
        assertTrue(EyuPreference.I().getBoolean("ifhaslogin", false));
        assertEquals("3001", EyuPreference.I().getPersonId());
        assertEquals(UserType.TEACHER.toString(), EyuPreference.I().getUserType());
        assertTrue(main.findViewById(android.R.id.tabhost).isShown());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        AppRun run = new AppRun();
        final LoginActivity login = loginScreen(run);
        enter(login, "wanglaoshi", "654321");
        AppRun.until("the refusal", 10000, () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.until("the password field cleared", 3000,
                () -> ((EditText) login.findViewById(R.id.password)).getText().length() == 0);
        assertFalse(login.isFinishing());
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void accountOnTwoPlatformsLogsInOnTheChosenOne() {
        AppRun run = new AppRun();
        LoginActivity login = loginScreen(run);
        enter(login, "lilaoshi", "123456");
        AppRun.until("the platform choice", 10000,
                () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView wheel = (WheelView) popup.findViewById(R.id.wheelview);
        assertTrue(AppRun.visibleTexts(popup).containsAll(Arrays.asList("西陵区教育云平台", "宜昌市教育云平台")));
        wheel.scrollTo(0, ((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
        AppRun.step();
        assertEquals(1, wheel.getSeletedIndex());
        AppRun.press(popup.findViewById(R.id.confirm));
        MainActivity main = run.followTo(MainActivity.class, 10000);
        assertEquals("宜昌市教育云平台", ((TextView) login.findViewById(R.id.tv_platform_name)).getText().toString());
        assertEquals("420500", EyuPreference.I().getString("lilaoshi_platformCode", ""));
        assertEquals("3102", EyuPreference.I().getPersonId());
        // the Discovery tab holds 宜昌市第一中学's portal
        AppsTest.openFromPortal(main, "native_823");
        run.followTo(DiscoveryNotifyCenterActivity.class, 5000);
    }

    @Test
    public void qqAndWeChatStandInsStayOnTheLoginScreen() {
        AppRun run = new AppRun();
        LoginActivity login = loginScreen(run);
        AppRun.press(login.findViewById(R.id.layout_login_qq));
        AppRun.step();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(login.isDialogShowing());
        AppRun.press(login.findViewById(R.id.layout_login_wx));
        AppRun.step();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(EyuPreference.I().getBoolean("third_login_flag", false));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** Confirms the platform choice that lilaoshi's two platforms bring up, on the first platform. */
    static void confirmFirstPlatform() {
        AppRun.until("the platform choice", 10000,
                () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        AppRun.press(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm));
    }

    /** On the bind screen that 301001 opens: binds the identity to lilaoshi on his first platform; the app logs in. */
    static MainActivity bindToLilaoshi(AppRun run) {
        BindAccountActivity bind = run.followTo(BindAccountActivity.class, 10000);
        AppRun.type((EditText) bind.findViewById(R.id.account), "lilaoshi");
        AppRun.type((EditText) bind.findViewById(R.id.password), "123456");
        AppRun.press(bind.findViewById(R.id.btn_bind));
        confirmFirstPlatform();
        MainActivity main = run.followTo(MainActivity.class, 10000);
        assertEquals("3002", EyuPreference.I().getPersonId());
        return main;
    }

    static LoginActivity logOut(AppRun run, MainActivity main) {
        MainActivityTest.openTab(main, 3);
        AppRun.press(main.getSupportFragmentManager().findFragmentByTag("MeFragment").getView().findViewById(R.id.setting));
        AppRun.press(run.followTo(SettingsActivity.class, 5000).findViewById(R.id.logout));
        return run.followTo(LoginActivity.class, 10000);
    }

    @Test
    public void qqSignInIsBoundToAnAccountThenLogsInDirectly() {
        AppRun run = new AppRun();
        Tencent.answerLogin("qq-open-1", "qq-token-1", "7776000");
        AppRun.press(loginScreen(run).findViewById(R.id.layout_login_qq));
        LoginActivity again = logOut(run, bindToLilaoshi(run));
        AppRun.press(again.findViewById(R.id.layout_login_qq));
        run.followTo(MainActivity.class, 10000);
        assertEquals("3002", EyuPreference.I().getPersonId());
        assertEquals("qq-open-1", backend.store.find("users", "personid", "3002").get("qq"));
    }

    @Test
    public void weChatSignInIsBoundToAnAccountThenLogsInDirectly() {
        AppRun run = new AppRun();
        WXAPIFactory.install("wx-open-1", "wx-code-1");
        AppRun.press(loginScreen(run).findViewById(R.id.layout_login_wx));
        run.followTo(WXEntryActivity.class, 5000);
        LoginActivity again = logOut(run, bindToLilaoshi(run));
        AppRun.press(again.findViewById(R.id.layout_login_wx));
        assertTrue(run.followTo(WXEntryActivity.class, 5000).isFinishing());
        run.followTo(MainActivity.class, 10000);
        assertEquals("3002", EyuPreference.I().getPersonId());
        assertEquals("wx-open-1", backend.store.find("users", "personid", "3002").get("weixin"));
    }
}
