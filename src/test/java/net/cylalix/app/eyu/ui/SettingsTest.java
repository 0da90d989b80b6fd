package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import backend.Backend;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.User;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementAddMemberByStudentActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementAddMemberByTeacherActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementListActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementMemberActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementMemberInfoActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementModifyNameActivity;
import net.cylalix.app.eyu.ui.reset.SecurityCodeActivity;
import net.cylalix.app.eyu.ui.settings.AboutActivity;
import net.cylalix.app.eyu.ui.settings.AccountSafetyActivity;
import net.cylalix.app.eyu.ui.settings.BindIdActivity;
import net.cylalix.app.eyu.ui.settings.BindPhoneActivity;
import net.cylalix.app.eyu.ui.settings.BindedIdActivity;
import net.cylalix.app.eyu.ui.settings.BindedPhoneActivity;
import net.cylalix.app.eyu.ui.settings.ChangePasswordActivity;
import net.cylalix.app.eyu.ui.settings.ChangePhoneActivity;
import net.cylalix.app.eyu.ui.settings.ChangeUserNameActivity;
import net.cylalix.app.eyu.ui.settings.ClassSubjectActivity;
import net.cylalix.app.eyu.ui.settings.CommonSettingActivity;
import net.cylalix.app.eyu.ui.settings.OtherUserInfoActivity;
import net.cylalix.app.eyu.ui.settings.QRCodeActivity;
import net.cylalix.app.eyu.ui.settings.SettingPreviewH5Activity;
import net.cylalix.app.eyu.ui.settings.SettingsActivity;
import net.cylalix.app.eyu.ui.settings.UnbindPhoneActivity;
import net.cylalix.app.eyu.ui.settings.UserInfoActivity;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.widget.FragmentTabHost;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppRun;

/** Part J: the Me tab, profiles, account safety, settings, class management and the H5 pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    /** Each test starts from the seed data, on the port the app was pointed at. */
    @Before
    public void freshData() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Logs in and opens the Me tab. */
    static Fragment me(AppRun run, String account) {
        MainActivity main = LoginActivityTest.logIn(run, account, "123456");
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppRun.step();
        return main.getSupportFragmentManager().findFragmentByTag("MeFragment");
    }

    static Map<String, Object> user(String personid) {
        return backend.store.find("users", "personid", personid);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static File jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void profileShowsTheUserAndSetsAvatarAndName() throws Exception {
        AppRun run = new AppRun();
        Fragment me = me(run, "wanglaoshi");
        List<String> texts = AppRun.visibleTexts(me.getView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("王老师", "账号：wanglaoshi", "文章", "相册", "我的班级", "设置")));
        me.getView().findViewById(R.id.settings_user).performClick();
        UserInfoActivity info = run.followTo(UserInfoActivity.class, 5000);
        assertEquals("西陵区实验小学", text(info, R.id.s_school));

        info.findViewById(R.id.settings_photo).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.local_img_btn);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("single_path", picked.getPath()));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppRun.until("the avatar upload", 10000, () -> backend.store.find("heads", "personid", "3001") != null);
        assertNotNull(backend.store.find("heads", "personid", "3001").get("small"));

        info.findViewById(R.id.settings_name).performClick();
        ChangeUserNameActivity name = run.followTo(ChangeUserNameActivity.class, 5000);
        ((EditText) name.findViewById(R.id.et_name)).setText("王芳");
        name.findViewById(R.id.save).performClick();
        AppRun.until("the new name", 10000, name::isFinishing);
        assertEquals("王芳", user("3001").get("name"));
        assertEquals("王芳", ((JyUser) EyuApplication.I.readObject("eyu.user")).getName());
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertFalse(info.findViewById(R.id.settings_name).isEnabled());
    }

    @Test
    public void teacherSeesOwnAndAnotherTeachersClassesAndSubjects() {
        AppRun run = new AppRun();
        Fragment me = me(run, "wanglaoshi");
        me.getView().findViewById(R.id.settings_user).performClick();
        UserInfoActivity info = run.followTo(UserInfoActivity.class, 5000);
        info.findViewById(R.id.settings_extra).performClick();
        ClassSubjectActivity own = run.followTo(ClassSubjectActivity.class, 5000);
        AppRun.step();
        assertTrue(AppRun.visibleTexts(own).containsAll(java.util.Arrays.asList("三年级(1)班", "三年级(2)班", "语文")));

        // a contact row opens the profile with the contact as a User extra
        User other = new User();
        other.setPersonId("3002");
        other.setName("李老师");
        other.setUserType("1");
        other.setMobnum("13800000002");
        OtherUserInfoActivity profile = run.start(new Intent(info, OtherUserInfoActivity.class).putExtra("user", other));
        AppRun.until("the profile", 10000, () -> "西陵区实验小学".equals(text(profile, R.id.other_s_school)));
        assertEquals("lilaoshi", text(profile, R.id.other_person_account));
        assertTrue(profile.findViewById(R.id.other_li_phone).isShown());
        profile.findViewById(R.id.other_settings_extra).performClick();
        ClassSubjectActivity theirs = run.followTo(ClassSubjectActivity.class, 5000);
        AppRun.step();
        ListView list = (ListView) theirs.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppRun.visibleTexts(theirs).containsAll(java.util.Arrays.asList("三年级(1)班", "数学")));
    }

    static SettingsActivity settings(AppRun run, String account) {
        me(run, account).getView().findViewById(R.id.setting).performClick();
        return run.followTo(SettingsActivity.class, 5000);
    }

    static AccountSafetyActivity accountSafety(AppRun run, String account) {
        settings(run, account).findViewById(R.id.account_and_safety).performClick();
        return run.followTo(AccountSafetyActivity.class, 5000);
    }

    @Test
    public void passwordIsChangedAfterTheOldOneIsConfirmed() {
        AppRun run = new AppRun();
        AccountSafetyActivity safety = accountSafety(run, "wanglaoshi");
        safety.findViewById(R.id.settings_password).performClick();
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("111111");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals(safety.getString(R.string.settings_old_pwd_not_validate), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_pwd)).setText("123456");
        dialog.findViewById(R.id.btn_ok).performClick();
        ChangePasswordActivity change = run.followTo(ChangePasswordActivity.class, 5000);
        ((EditText) change.findViewById(R.id.et_pwd)).setText("abc654321");
        ((EditText) change.findViewById(R.id.et_pwd1)).setText("abc654321");
        change.findViewById(R.id.btn_ok).performClick();
        AppRun.until("the change", 10000, change::isFinishing);
        assertEquals("abc654321", user("3001").get("password"));
        assertEquals("abc654321", EyuPreference.I().getPwd());
    }

    @Test
    public void phoneIsUnboundBoundAndChangedBySmsCode() {
        AppRun run = new AppRun();
        AccountSafetyActivity safety = accountSafety(run, "wanglaoshi");
        assertEquals("138*****001", text(safety, R.id.phone));
        safety.findViewById(R.id.settings_phone).performClick();
        BindedPhoneActivity bound = run.followTo(BindedPhoneActivity.class, 5000);
        bound.findViewById(R.id.rightBtn).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.unbind_btn);
        UnbindPhoneActivity unbind = run.followTo(UnbindPhoneActivity.class, 5000);
        ((EditText) unbind.findViewById(R.id.et_phone)).setText("13800000001");
        unbind.findViewById(R.id.btn_unbind).performClick();
        BindPhoneActivity bind = run.followTo(BindPhoneActivity.class, 10000);
        assertEquals("", user("3001").get("mobnum"));

        bind.findViewById(R.id.btn_send).performClick();
        bound = bindBySms(run, "13900000009");
        assertEquals("13900000009", user("3001").get("mobnum"));
        bound.findViewById(R.id.btn_change_phone).performClick();
        ChangePhoneActivity change = run.followTo(ChangePhoneActivity.class, 5000);
        ((EditText) change.findViewById(R.id.et_phone)).setText("13900000009");
        change.findViewById(R.id.btn_verification).performClick();
        bindBySms(run, "13900000010");
        assertEquals("13900000010", user("3001").get("mobnum"));
        assertEquals("13900000010", ((JyUser) EyuApplication.I.readObject("eyu.user")).getMobnum());
    }

    static BindedPhoneActivity bindBySms(AppRun run, String phone) {
        SecurityCodeActivity code = run.followTo(SecurityCodeActivity.class, 5000);
        ((EditText) code.findViewById(R.id.et_phone)).setText(phone);
        code.findViewById(R.id.codeBtn).performClick();
        AppRun.until("the SMS code", 10000, () -> backend.store.find("smsCodes", "phone", phone) != null);
        AppRun.until("the answer", 5000, () -> !code.findViewById(R.id.codeBtn).isEnabled());
        ((EditText) code.findViewById(R.id.securityCode)).setText((String) backend.store.find("smsCodes", "phone", phone).get("actCode"));
        code.findViewById(R.id.nextBtn).performClick();
        return run.followTo(BindedPhoneActivity.class, 10000);
    }

    @Test
    public void idNumberIsBoundAndUnbound() {
        AppRun run = new AppRun();
        AccountSafetyActivity safety = accountSafety(run, "wanglaoshi");
        safety.findViewById(R.id.settings_sfz).performClick();
        BindIdActivity bind = run.followTo(BindIdActivity.class, 5000);
        ((EditText) bind.findViewById(R.id.et_id)).setText("420502198506121236");
        bind.findViewById(R.id.save).performClick();
        assertEquals(bind.getString(R.string.settings_cert_validate), ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_id)).setText("420502198506121235");
        bind.findViewById(R.id.save).performClick();
        BindedIdActivity bound = run.followTo(BindedIdActivity.class, 10000);
        assertEquals("420502198506121235", user("3001").get("idcardno"));
        assertEquals("您的身份证号码：420************235", text(bound, R.id.tv_cert));
        bound.findViewById(R.id.unbind).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.nifty_button_left);
        run.followTo(BindIdActivity.class, 10000);
        assertEquals(null, user("3001").get("idcardno"));
    }

    @Test
    public void commonSettingsCacheAboutAndLogOut() throws Exception {
        AppRun run = new AppRun();
        SettingsActivity settings = settings(run, "13800000003");
        settings.findViewById(R.id.settings_comm).performClick();
        CommonSettingActivity common = run.followTo(CommonSettingActivity.class, 5000);
        CheckBox receive = (CheckBox) common.findViewById(R.id.receive_agree);
        assertTrue(receive.isChecked());
        receive.performClick();
        assertFalse(EyuPreference.I().getBoolean("PushSetUp", true));
        assertEquals(View.GONE, common.findViewById(R.id.voice_tip_agree).getVisibility());
        common.findViewById(R.id.receive_group_agree).performClick();
        assertFalse(EyuPreference.I().getBoolean("isReceiveGroupMsgALlow", true));

        File cached = jpeg(new File(FileUtil.BASEPATH + "/workGuidance/page.jpg"));
        settings.findViewById(R.id.settings_clearcache).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.nifty_button_right);
        assertFalse(cached.exists());
        assertEquals("缓存已成功清除", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.settings_update).performClick();
        AppRun.until("the update check", 10000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        settings.findViewById(R.id.settings_about).performClick();
        AboutActivity about = run.followTo(AboutActivity.class, 5000);
        assertEquals("V" + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName, text(about, R.id.tv_version));

        settings.findViewById(R.id.logout).performClick();
        run.followTo(LoginActivity.class, 10000);
        assertFalse(EyuPreference.I().getBoolean("ifhaslogin", true));
        assertTrue(settings.isFinishing());
    }

    static ListView list(Activity activity) {
        return ((net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView) activity.findViewById(R.id.listView))
                .getRefreshableView();
    }

    @Test
    public void teacherManagesClassMembers() {
        AppRun run = new AppRun();
        Fragment me = me(run, "wanglaoshi");
        me.getView().findViewById(R.id.lay_class_management).performClick();
        ClassManagementListActivity classes = run.followTo(ClassManagementListActivity.class, 5000);
        AppRun.step();
        assertTrue(AppRun.visibleTexts(classes).containsAll(java.util.Arrays.asList("三年级(1)班", "S3C1", "三年级(2)班", "S3C2")));
        list(classes).performItemClick(null, 1, 0);
        ClassManagementMemberActivity members = run.followTo(ClassManagementMemberActivity.class, 5000);
        AppRun.until("the members", 10000, () -> "2人".equals(text(members, R.id.tv_member_num)));
        assertTrue(AppRun.visibleTexts(members).containsAll(java.util.Arrays.asList("张小明", "刘洋")));

        list(members).performItemClick(null, 1, 0);
        ClassManagementMemberInfoActivity info = run.followTo(ClassManagementMemberInfoActivity.class, 5000);
        assertEquals("张小明详情", text(info, R.id.title));
        info.findViewById(R.id.btn_reset_password).performClick();
        AppRun.until("the reset", 10000, () -> "密码已重置为12345678".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("12345678", user("3004").get("password"));

        info.findViewById(R.id.iv_modify_name).performClick();
        ClassManagementModifyNameActivity rename = run.followTo(ClassManagementModifyNameActivity.class, 5000);
        ((EditText) rename.findViewById(R.id.et_name)).setText("张晓明");
        rename.findViewById(R.id.save).performClick();
        AppRun.until("the new name", 10000, () -> "张晓明详情".equals(text(info, R.id.title)));
        assertEquals("张晓明", user("3004").get("name"));
        assertTrue(AppRun.visibleTexts(members).contains("张晓明"));

        info.findViewById(R.id.btn_delete_member).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.nifty_button_right);
        AppRun.until("the deletion", 10000, info::isFinishing);
        AppRun.until("the shorter list", 5000, () -> "1人".equals(text(members, R.id.tv_member_num)));
        assertTrue(backend.store.where("members", "personid", "3004").isEmpty());

        members.findViewById(R.id.btn_invitation).performClick();
        ClassManagementAddMemberByTeacherActivity add = run.followTo(ClassManagementAddMemberByTeacherActivity.class, 5000);
        ((EditText) add.findViewById(R.id.edit_name)).setText("陈小红");
        ((EditText) add.findViewById(R.id.edit_phone_num)).setText("13900000020");
        add.findViewById(R.id.btn_invitation).performClick();
        AppRun.until("the new student", 10000, () -> backend.store.find("users", "account", "13900000020") != null);
        Map<String, Object> student = backend.store.find("users", "account", "13900000020");
        AppRun.until("the share dialog", 5000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_password) != null);
        Dialog share = ShadowDialog.getLatestDialog();
        assertEquals(student.get("password"), ((TextView) share.findViewById(R.id.tv_password)).getText().toString());
        click(share, R.id.layout_sms);
        AppRun.until("the invitation", 10000, () -> backend.store.find("invitations", "mobile", "13900000020") != null);
        AppRun.until("the refreshed list", 5000, () -> "2人".equals(text(members, R.id.tv_member_num)));
    }

    @Test
    public void parentInvitesAFamilyMemberBySmsCode() {
        AppRun run = new AppRun();
        Fragment me = me(run, "13800000003");
        me.getView().findViewById(R.id.lay_add_parent).performClick();
        ClassManagementAddMemberByStudentActivity invite = run.followTo(ClassManagementAddMemberByStudentActivity.class, 5000);
        AppRun.until("the family list", 10000, () -> invite.findViewById(R.id.layout_info).isShown());
        assertEquals(1, list(invite).getAdapter().getCount() - list(invite).getHeaderViewsCount() - list(invite).getFooterViewsCount());
        assertEquals("他是孩子的", text(invite, R.id.tv_relation));
        invite.findViewById(R.id.tv_relation_name).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("爸爸", text(invite, R.id.tv_relation_name));
        ((EditText) invite.findViewById(R.id.edit_phone_num)).setText("13900000030");
        invite.findViewById(R.id.btn_sms_code).performClick();
        AppRun.until("the SMS code", 10000, () -> backend.store.find("smsCodes", "phone", "13900000030") != null);
        AppRun.until("the answer", 5000, () -> ClassManagementAddMemberByStudentActivity.mLastPhoneActCode != null);
        ((EditText) invite.findViewById(R.id.edit_sms_code)).setText((String) backend.store.find("smsCodes", "phone", "13900000030").get("actCode"));
        invite.findViewById(R.id.btn_invitation).performClick();
        AppRun.until("the new account", 10000, () -> backend.store.find("users", "account", "13900000030") != null);
        Map<String, Object> father = backend.store.find("users", "account", "13900000030");
        assertEquals("2", father.get("usertype"));
        assertEquals("2001", father.get("classid"));
        AppRun.until("the longer list", 10000,
                () -> list(invite).getAdapter().getCount() - list(invite).getHeaderViewsCount() - list(invite).getFooterViewsCount() == 2);
        ClassManagementAddMemberByStudentActivity.mLastPhoneActCode = null;
    }

    @Test
    public void studentJoinsAClassByItsCode() {
        backend.store.insert("users", Backend.map("personid", "3901", "account", "wangxiaohu", "password", "123456", "name", "王小虎",
                "usertype", "0", "mobnum", "", "platformCode", "420502", "orgaid", "1001", "classid", "", "msconfig", "000000"));
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wangxiaohu", "123456");
        AppRun.step();
        Fragment learning = main.getSupportFragmentManager().findFragmentByTag("WorkStudentHomeFragment");
        learning.getView().findViewById(R.id.btn_join).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.et_pwd)).setText("S3C9");
        click(entry, R.id.btn_ok);
        AppRun.until("the refusal", 10000, () -> "班级编号不存在，请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) entry.findViewById(R.id.et_pwd)).setText("S3C2");
        click(entry, R.id.btn_ok);
        AppRun.until("the class", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_class) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("三年级(2)班", ((TextView) confirm.findViewById(R.id.tv_class)).getText().toString());
        assertEquals("西陵区实验小学", ((TextView) confirm.findViewById(R.id.tv_school)).getText().toString());
        click(confirm, R.id.nifty_button_right);
        AppRun.until("the join", 10000, () -> "2002".equals(user("3901").get("classid")));
        AppRun.until("the class saved", 5000, () -> "2002".equals(((JyUser) EyuApplication.I.readObject("eyu.user")).getClassid()));
        assertEquals(1, backend.store.where("members", "personid", "3901").size());
    }

    /** What the page's script calls on the bridge the activity registered. */
    static Object js(Object bridge, String method) throws Exception {
        java.lang.reflect.Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        return m.invoke(bridge);
    }

    @Test
    public void articlesPageOpensWithTheSessionAndItsJsBridge() throws Exception {
        AppRun run = new AppRun();
        Fragment me = me(run, "wanglaoshi");
        me.getView().findViewById(R.id.wenzhang).performClick();
        SettingPreviewH5Activity h5 = run.followTo(SettingPreviewH5Activity.class, 5000);
        WebView web = (WebView) ((ViewGroup) h5.findViewById(R.id.webview)).getChildAt(0);
        AppRun.until("the page", 10000, () -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("r=wap/blog/index/mine") && url.contains("userId=3001"));
        String page = AppsTest.get(url);
        assertTrue(page, page.contains("王老师的文章") && page.contains("三年级(1)班开学第一课"));
        Object bridge = shadowOf(web).getJavascriptInterface("jslistener");
        String info = (String) js(bridge, "getUserInfo");
        assertTrue(info, info.contains("\"personid\":\"3001\""));
        js(bridge, "returnapp");
        assertTrue(h5.isFinishing());
        assertTrue(AppsTest.get(url.replaceAll("u=[^&]*", "u=x")).contains("请重新登录"));
    }

    @Test
    public void qrCodePageLeadsToTheScanner() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        // nothing in the program starts this page; it is opened as any screen of the app would be
        QRCodeActivity qr = run.start(new Intent(main, QRCodeActivity.class));
        assertEquals("西陵云学堂：家校共协同，孩子优成长", text(qr, R.id.tv_desc));
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
        qr.findViewById(R.id.QrTest).performClick();
        run.followTo(com.cylalix.app.educloud.qrcodescan.CaptureActivity.class, 5000);
    }
}
