package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementAddMemberByStudentActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementAddMemberByTeacherActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementListActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementMemberActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementMemberInfoActivity;
import net.cylalix.app.eyu.ui.classmanagement.ClassManagementModifyNameActivity;
import net.cylalix.app.eyu.ui.contact.ContactActivity;
import net.cylalix.app.eyu.ui.contact.TeacherActivity;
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
import net.cylalix.app.eyu.wxapi.WXEntryActivity;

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

/** The Me tab, profiles, account safety, settings, class management and the H5 pages. */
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
        return me(run, account, "123456");
    }

    static Fragment me(AppRun run, String account, String password) {
        MainActivity main = LoginActivityTest.logIn(run, account, password);
        MainActivityTest.openTab(main, 3);
        return main.getSupportFragmentManager().findFragmentByTag("MeFragment");
    }

    static Map<String, Object> user(String personid) {
        return backend.store.find("users", "personid", personid);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Dialog dialog, int id) {
        AppRun.press(dialog.findViewById(id));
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
        AppRun.press(me.getView().findViewById(R.id.settings_user));
        UserInfoActivity info = run.followTo(UserInfoActivity.class, 5000);
        assertEquals("西陵区实验小学", text(info, R.id.s_school));

        AppRun.press(info.findViewById(R.id.settings_photo));
        click(ShadowDialog.getLatestDialog(), R.id.local_img_btn);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("single_path", picked.getPath()));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        jpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        AppRun.until("the avatar upload", 10000, () -> backend.store.find("heads", "personid", "3001") != null);
        assertNotNull(backend.store.find("heads", "personid", "3001").get("small"));

        AppRun.press(info.findViewById(R.id.settings_name));
        ChangeUserNameActivity name = run.followTo(ChangeUserNameActivity.class, 5000);
        AppRun.type((EditText) name.findViewById(R.id.et_name), "王芳");
        AppRun.press(name.findViewById(R.id.save));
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
        AppRun.press(me.getView().findViewById(R.id.settings_user));
        UserInfoActivity info = run.followTo(UserInfoActivity.class, 5000);
        AppRun.press(info.findViewById(R.id.settings_extra));
        ClassSubjectActivity own = run.followTo(ClassSubjectActivity.class, 5000);
        AppRun.step();
        assertTrue(AppRun.visibleTexts(own).containsAll(java.util.Arrays.asList("班级/科目", "三年级(1)班", "三年级(2)班", "语文")));

        AppRun.press(me.getView().findViewById(R.id.contacts));
        ContactActivity contacts = run.followTo(ContactActivity.class, 5000);
        AppRun.until("the address book", 10000, () -> AppRun.visibleTexts(contacts).contains("李老师"));
        AppRun.press(contacts.findViewById(R.id.con_teacher));
        TeacherActivity teachers = run.followTo(TeacherActivity.class, 5000);
        AppRun.until("the teachers", 10000, () -> AppRun.visibleTexts(teachers).contains("李老师"));
        ListView colleagues = (ListView) teachers.findViewById(R.id.pinsectionlistview);
        AppRun.press(AppRun.row(colleagues, ContactsTest.positionOf(colleagues, "李老师")));
        OtherUserInfoActivity profile = run.followTo(OtherUserInfoActivity.class, 5000);
        AppRun.until("the profile", 10000, () -> "西陵区实验小学".equals(text(profile, R.id.other_s_school)));
        assertEquals("lilaoshi", text(profile, R.id.other_person_account));
        assertTrue(profile.findViewById(R.id.other_li_phone).isShown());
        AppRun.press(profile.findViewById(R.id.other_settings_extra));
        ClassSubjectActivity theirs = run.followTo(ClassSubjectActivity.class, 5000);
        AppRun.step();
        ListView list = (ListView) theirs.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppRun.visibleTexts(theirs).containsAll(java.util.Arrays.asList("三年级(1)班", "数学")));
    }

    static SettingsActivity settings(AppRun run, String account) {
        AppRun.press(me(run, account).getView().findViewById(R.id.setting));
        return run.followTo(SettingsActivity.class, 5000);
    }

    static AccountSafetyActivity accountSafety(AppRun run, String account) {
        AppRun.press(settings(run, account).findViewById(R.id.account_and_safety));
        return run.followTo(AccountSafetyActivity.class, 5000);
    }

    @Test
    public void passwordIsChangedAfterTheOldOneIsConfirmed() {
        AppRun run = new AppRun();
        AccountSafetyActivity safety = accountSafety(run, "wanglaoshi");
        AppRun.press(safety.findViewById(R.id.settings_password));
        AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        AppRun.type((EditText) dialog.findViewById(R.id.et_pwd), "111111");
        AppRun.press(dialog.findViewById(R.id.btn_ok));
        assertEquals(safety.getString(R.string.settings_old_pwd_not_validate), ShadowToast.getTextOfLatestToast());
        AppRun.type((EditText) dialog.findViewById(R.id.et_pwd), "123456");
        AppRun.press(dialog.findViewById(R.id.btn_ok));
        ChangePasswordActivity change = run.followTo(ChangePasswordActivity.class, 5000);
        AppRun.type((EditText) change.findViewById(R.id.et_pwd), "abc654321");
        AppRun.type((EditText) change.findViewById(R.id.et_pwd1), "abc654321");
        AppRun.press(change.findViewById(R.id.btn_ok));
        AppRun.until("the change", 10000, change::isFinishing);
        assertEquals("abc654321", user("3001").get("password"));
        assertEquals("abc654321", EyuPreference.I().getPwd());
    }

    @Test
    public void phoneIsUnboundBoundAndChangedBySmsCode() {
        AppRun run = new AppRun();
        AccountSafetyActivity safety = accountSafety(run, "wanglaoshi");
        assertEquals("138*****001", text(safety, R.id.phone));
        AppRun.press(safety.findViewById(R.id.settings_phone));
        BindedPhoneActivity bound = run.followTo(BindedPhoneActivity.class, 5000);
        AppRun.press(bound.findViewById(R.id.rightBtn));
        click(ShadowDialog.getLatestDialog(), R.id.unbind_btn);
        UnbindPhoneActivity unbind = run.followTo(UnbindPhoneActivity.class, 5000);
        AppRun.type((EditText) unbind.findViewById(R.id.et_phone), "13800000001");
        AppRun.press(unbind.findViewById(R.id.btn_unbind));
        BindPhoneActivity bind = run.followTo(BindPhoneActivity.class, 10000);
        assertEquals("", user("3001").get("mobnum"));

        AppRun.press(bind.findViewById(R.id.btn_send));
        bound = bindBySms(run, "13900000009");
        assertEquals("13900000009", user("3001").get("mobnum"));
        AppRun.press(bound.findViewById(R.id.btn_change_phone));
        ChangePhoneActivity change = run.followTo(ChangePhoneActivity.class, 5000);
        AppRun.type((EditText) change.findViewById(R.id.et_phone), "13900000009");
        AppRun.press(change.findViewById(R.id.btn_verification));
        bindBySms(run, "13900000010");
        assertEquals("13900000010", user("3001").get("mobnum"));
        assertEquals("13900000010", ((JyUser) EyuApplication.I.readObject("eyu.user")).getMobnum());
    }

    static BindedPhoneActivity bindBySms(AppRun run, String phone) {
        SecurityCodeActivity code = run.followTo(SecurityCodeActivity.class, 5000);
        AppRun.type((EditText) code.findViewById(R.id.et_phone), phone);
        AppRun.press(code.findViewById(R.id.codeBtn));
        AppRun.until("the SMS code", 10000, () -> backend.store.find("smsCodes", "phone", phone) != null);
        AppRun.until("the answer", 5000, () -> !code.findViewById(R.id.codeBtn).isEnabled());
        AppRun.type((EditText) code.findViewById(R.id.securityCode), (String) backend.store.find("smsCodes", "phone", phone).get("actCode"));
        AppRun.press(code.findViewById(R.id.nextBtn));
        return run.followTo(BindedPhoneActivity.class, 10000);
    }

    @Test
    public void idNumberIsBoundAndUnbound() {
        AppRun run = new AppRun();
        AccountSafetyActivity safety = accountSafety(run, "wanglaoshi");
        AppRun.press(safety.findViewById(R.id.settings_sfz));
        BindIdActivity bind = run.followTo(BindIdActivity.class, 5000);
        AppRun.type((EditText) bind.findViewById(R.id.et_id), "420502198506121236");
        AppRun.press(bind.findViewById(R.id.save));
        assertEquals(bind.getString(R.string.settings_cert_validate), ShadowToast.getTextOfLatestToast());
        AppRun.type((EditText) bind.findViewById(R.id.et_id), "420502198506121235");
        AppRun.press(bind.findViewById(R.id.save));
        BindedIdActivity bound = run.followTo(BindedIdActivity.class, 10000);
        assertEquals("420502198506121235", user("3001").get("idcardno"));
        assertEquals("您的身份证号码：420************235", text(bound, R.id.tv_cert));
        AppRun.press(bound.findViewById(R.id.unbind));
        click(ShadowDialog.getLatestDialog(), R.id.nifty_button_left);
        run.followTo(BindIdActivity.class, 10000);
        assertEquals(null, user("3001").get("idcardno"));
    }

    @Test
    public void weChatIsBoundAndUnboundInAccountSafety() {
        AppRun run = new AppRun();
        WXAPIFactory.install("wx-open-2", "wx-code-2");
        AccountSafetyActivity safety = accountSafety(run, "wanglaoshi");
        AppRun.until("the bindings", 10000, () -> "未绑定".equals(text(safety, R.id.wx)));
        AppRun.press(safety.findViewById(R.id.settings_wx));
        run.followTo(WXEntryActivity.class, 5000);
        AppRun.until("the binding", 10000, () -> "已绑定".equals(text(safety, R.id.wx)));
        assertEquals("wx-open-2", user("3001").get("weixin"));
        AppRun.press(safety.findViewById(R.id.settings_wx));
        click(ShadowDialog.getLatestDialog(), R.id.nifty_button_right);
        AppRun.until("the unbinding", 10000, () -> "未绑定".equals(text(safety, R.id.wx)));
        assertNull(user("3001").get("weixin"));
    }

    @Test
    public void commonSettingsCacheAboutAndLogOut() throws Exception {
        AppRun run = new AppRun();
        SettingsActivity settings = settings(run, "13800000003");
        AppRun.press(settings.findViewById(R.id.settings_comm));
        CommonSettingActivity common = run.followTo(CommonSettingActivity.class, 5000);
        CheckBox receive = (CheckBox) common.findViewById(R.id.receive_agree);
        assertTrue(receive.isChecked());
        AppRun.press(receive);
        assertFalse(EyuPreference.I().getBoolean("PushSetUp", true));
        assertEquals(View.GONE, common.findViewById(R.id.voice_tip_agree).getVisibility());
        AppRun.press(common.findViewById(R.id.receive_group_agree));
        assertFalse(EyuPreference.I().getBoolean("isReceiveGroupMsgALlow", true));

        File cached = jpeg(new File(FileUtil.BASEPATH + "/workGuidance/page.jpg"));
        AppRun.press(settings.findViewById(R.id.settings_clearcache));
        click(ShadowDialog.getLatestDialog(), R.id.nifty_button_right);
        assertFalse(cached.exists());
        assertEquals("缓存已成功清除", ShadowToast.getTextOfLatestToast());

        AppRun.press(settings.findViewById(R.id.settings_update));
        AppRun.until("the update check", 10000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        AppRun.press(settings.findViewById(R.id.settings_about));
        AboutActivity about = run.followTo(AboutActivity.class, 5000);
        assertEquals("V" + about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName, text(about, R.id.tv_version));

        AppRun.press(settings.findViewById(R.id.logout));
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
        AppRun.press(me.getView().findViewById(R.id.lay_class_management));
        ClassManagementListActivity classes = run.followTo(ClassManagementListActivity.class, 5000);
        AppRun.step();
        assertTrue(AppRun.visibleTexts(classes).containsAll(java.util.Arrays.asList("我的班级", "三年级(1)班", "S3C1", "三年级(2)班", "S3C2")));
        AppRun.press(AppRun.row(list(classes), 1));
        ClassManagementMemberActivity members = run.followTo(ClassManagementMemberActivity.class, 5000);
        AppRun.until("the members", 10000, () -> "2人".equals(text(members, R.id.tv_member_num)));
        assertTrue(AppRun.visibleTexts(members).containsAll(java.util.Arrays.asList("张小明", "刘洋")));

        AppRun.press(AppRun.row(list(members), 1));
        ClassManagementMemberInfoActivity info = run.followTo(ClassManagementMemberInfoActivity.class, 5000);
        assertEquals("张小明详情", text(info, R.id.title));
        AppRun.press(info.findViewById(R.id.btn_reset_password));
        AppRun.until("the reset", 10000, () -> "密码已重置为12345678".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("12345678", user("3004").get("password"));

        AppRun.press(info.findViewById(R.id.iv_modify_name));
        ClassManagementModifyNameActivity rename = run.followTo(ClassManagementModifyNameActivity.class, 5000);
        AppRun.type((EditText) rename.findViewById(R.id.et_name), "张晓明");
        AppRun.press(rename.findViewById(R.id.save));
        AppRun.until("the new name", 10000, () -> "张晓明详情".equals(text(info, R.id.title)));
        assertEquals("张晓明", user("3004").get("name"));
        assertTrue(AppRun.visibleTexts(members).contains("张晓明"));

        AppRun.press(info.findViewById(R.id.btn_delete_member));
        click(ShadowDialog.getLatestDialog(), R.id.nifty_button_right);
        AppRun.until("the deletion", 10000, info::isFinishing);
        AppRun.until("the shorter list", 5000, () -> "1人".equals(text(members, R.id.tv_member_num)));
        assertTrue(backend.store.where("members", "personid", "3004").isEmpty());

        AppRun.press(members.findViewById(R.id.btn_invitation));
        ClassManagementAddMemberByTeacherActivity add = run.followTo(ClassManagementAddMemberByTeacherActivity.class, 5000);
        AppRun.type((EditText) add.findViewById(R.id.edit_name), "陈小红");
        AppRun.type((EditText) add.findViewById(R.id.edit_phone_num), "13900000020");
        AppRun.press(add.findViewById(R.id.btn_invitation));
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
        AppRun.press(me.getView().findViewById(R.id.lay_add_parent));
        ClassManagementAddMemberByStudentActivity invite = run.followTo(ClassManagementAddMemberByStudentActivity.class, 5000);
        AppRun.until("the family list", 10000, () -> invite.findViewById(R.id.layout_info).isShown());
        assertEquals(1, list(invite).getAdapter().getCount() - list(invite).getHeaderViewsCount() - list(invite).getFooterViewsCount());
        assertEquals("他是孩子的", text(invite, R.id.tv_relation));
        AppRun.press(invite.findViewById(R.id.tv_relation_name));
        AppRun.press(AppRun.row((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0));
        assertEquals("爸爸", text(invite, R.id.tv_relation_name));
        AppRun.type((EditText) invite.findViewById(R.id.edit_phone_num), "13900000030");
        AppRun.press(invite.findViewById(R.id.btn_sms_code));
        AppRun.until("the SMS code", 10000, () -> backend.store.find("smsCodes", "phone", "13900000030") != null);
        AppRun.until("the answer", 5000, () -> ClassManagementAddMemberByStudentActivity.mLastPhoneActCode != null);
        AppRun.type((EditText) invite.findViewById(R.id.edit_sms_code), (String) backend.store.find("smsCodes", "phone", "13900000030").get("actCode"));
        AppRun.press(invite.findViewById(R.id.btn_invitation));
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
        AppRun.press(learning.getView().findViewById(R.id.btn_join));
        Dialog entry = ShadowDialog.getLatestDialog();
        AppRun.type((EditText) entry.findViewById(R.id.et_pwd), "S3C9");
        click(entry, R.id.btn_ok);
        AppRun.until("the refusal", 10000, () -> "班级编号不存在，请核对后重新输入".equals(ShadowToast.getTextOfLatestToast()));
        AppRun.type((EditText) entry.findViewById(R.id.et_pwd), "S3C2");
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
        AppRun.press(me.getView().findViewById(R.id.wenzhang));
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
        // a page on another host that a link leads to gets nothing from the bridge
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://elsewhere.example/page", null);
        assertNull(js(bridge, "getUserInfo"));
        js(bridge, "returnapp");
        assertTrue(h5.isFinishing());
        assertTrue(AppsTest.get(url.replaceAll("u=[^&]*", "u=x")).contains("请重新登录"));
    }

    @Test
    public void articlesPageRenewsAnExpiredSessionWithThePasswordAsTyped() throws Exception {
        Map<String, Object> teacher = user("3001");
        teacher.put("password", "12+34&56");
        try {
            AppRun run = new AppRun();
            Fragment me = me(run, "wanglaoshi", "12+34&56");
            backend.store.table("sessions").removeIf(session -> "3001".equals(session.get("personid")));
            AppRun.press(me.getView().findViewById(R.id.wenzhang));
            SettingPreviewH5Activity h5 = run.followTo(SettingPreviewH5Activity.class, 5000);
            WebView web = (WebView) ((ViewGroup) h5.findViewById(R.id.webview)).getChildAt(0);
            AppRun.until("the page with a new session", 10000, () -> shadowOf(web).getLastLoadedUrl() != null);
            assertTrue(AppsTest.get(shadowOf(web).getLastLoadedUrl()).contains("王老师的文章"));
        } finally {
            teacher.put("password", "123456");
        }
    }

    @Test
    public void qrCodePageLeadsToTheScanner() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        // nothing in the program starts this page; it is opened as any screen of the app would be
        QRCodeActivity qr = run.start(new Intent(main, QRCodeActivity.class));
        assertEquals("西陵云学堂：家校共协同，孩子优成长", text(qr, R.id.tv_desc));
        assertNotNull(((android.widget.ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());
        AppRun.press(qr.findViewById(R.id.QrTest));
        run.followTo(com.cylalix.app.educloud.qrcodescan.CaptureActivity.class, 5000);
    }

    @Test
    public void updateCanBeCheckedAgainAfterItsDownloadFails() {
        AppRun run = new AppRun();
        SettingsActivity settings = settings(run, "wanglaoshi");
        backend.store.insert("versions", Backend.map("versioncode", "9999", "versionName", "9.9.9", "file", "eyu-9.9.9.apk",
                "fixContent", "新版本", "updateWay", "1", "updateFrequency", "0"));
        AppRun.press(settings.findViewById(R.id.settings_update));
        AppRun.until("the update offer", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_id_ok) != null);
        // the package is gone from the server when the download asks for it
        backend.store.table("versions").removeIf(v -> "9999".equals(v.get("versioncode")));
        click(ShadowDialog.getLatestDialog(), R.id.update_id_ok);
        android.app.NotificationManager notifications = (android.app.NotificationManager) settings.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        AppRun.until("the download's notification gone", 10000, () -> shadowOf(notifications).getAllNotifications().isEmpty());
        AppRun.press(settings.findViewById(R.id.settings_update));
        AppRun.until("the update check", 10000, () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
