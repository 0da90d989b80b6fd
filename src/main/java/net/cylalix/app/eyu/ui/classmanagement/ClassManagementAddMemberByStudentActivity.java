/*
 * Lets a logged-in student or parent invite a family member by choosing a relation from a fixed
 * list, entering a phone number or picking one from contacts, getting an SMS verification code and
 * then submitting the invitation. On creation it reads the cached user, fills the relation, phone
 * and code form, and loads the family members already bound through requestBindParent. The code
 * button runs checkPhoneNumExist and then getSmsCode, which keeps the returned code in the static
 * mLastPhoneActCode and starts a countdown. The invite button checks the form against that stored
 * code before calling addParent. On success it opens a share dialog (SMS, QQ, WeChat), posts an
 * EventBus bundle, clears the form and reloads the list. For a parent, the first parsed child
 * takes the student's place in names, accounts and ids, and addStudent and sendSMS share the
 * isRequesting flag so they never overlap.
 */
package net.cylalix.app.eyu.ui.classmanagement;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.PhoneActCode;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView.OnLoadMoreListener;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.classmanagement.adapter.ClassManagementAddMemberByStudentAdapter;
import net.cylalix.app.eyu.ui.classmanagement.bean.ClassmanagementMemberBean;
import net.cylalix.app.eyu.ui.classmanagement.manager.ClassManagementManager;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen handles its own view clicks through onClick, and network calls report back through
 * per-request OnWebLoadListener callbacks on a fresh ClassManagementManager.
 */
public class ClassManagementAddMemberByStudentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The class code is passed under the "ClassCode" extra, and initData reads it back into
     * mClassCode.
     */
    public static void launch(Context context, String classCode) {
        Intent intent = new Intent(context, ClassManagementAddMemberByStudentActivity.class);
        intent.putExtra("ClassCode", classCode);
        context.startActivity(intent);
    }

    /**
     * Request code that links the checkPermissions call for the contact picker in onClick to the
     * two permission callbacks below.
     */
    public static final int PERMISSION_START = 0x96;

    @Override
    protected void onRequestPermissionsSuccess(boolean granted, int requestCode) {
        // Only PERMISSION_START is handled; once granted, the system contact picker opens.
        switch (requestCode) {
            case PERMISSION_START:
                startContact();
                break;
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] result) {
        switch (requestCode) {
            case PERMISSION_START:
                // The isFinishing check skips the toast when the activity is already closing.
                if (!isFinishing()) {
                    ToastUtil.showLongToast(ClassManagementAddMemberByStudentActivity.this, "无法打开,请查看是否打开读取联系人权限");
                }
                break;
        }
    }

    /**
     * Only contact read access is requested, which the picker result query in onActivityResult
     * needs.
     */
    private static final String[] permissions = new String[] {
            "android.permission.READ_CONTACTS" };
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    private static final int REQUEST_CONTACT = 1001;

    /**
     * The what value used when sendQQ's listener posts an outcome to mMsgHandler.
     */
    private static int MSG_CODE = 0x110;
    /**
     * Template with five %s slots, filled in the QQ and WeChat handlers with: the recipient label
     * (student name + "的" + relation), the student's name, the phone number as account, the
     * password, and again the student's name.
     */
    private static String SHARE_TEXT_BY_STUDENT = "%s，您好：\n" +
            "    您的孩子%s邀请您使用示例课堂，并为您生成了账号（%s）和密码（%s），登陆后可以看到%s的学习情况。" +
            "示例课堂下载地址：http://download.example/app.jsp";
    /**
     * Same slot order as the student template, except that the second slot gets the parent's own
     * name and the first and last slots use the child's name.
     */
    private static String SHARE_TEXT_BY_PARENT = "%s，您好：\n" +
            "    %s邀请您使用示例课堂，并为您生成了账号（%s）和密码（%s），登陆后可以看到%s的学习情况。" +
            "示例课堂下载地址：http://download.example/app.jsp";

    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    private ClassManagementAddMemberByStudentAdapter mAdapter;
    private IWXAPI mWxApi;

    /**
     * Shared busy flag for addStudent and sendSMS. It is set before the request and cleared in
     * both OnError and OnEnd, so a second tap while a request is running does nothing.
     */
    private boolean isRequesting = false;
    private LinearLayout mInfoLayout;
    private TextView mInvitationTv;
    private TextView mRelationNameTv;
    /**
     * Choices shown by showRelationDialog; the chosen string is both displayed and sent to
     * addParent as the relation.
     */
    private String[] mRelationArray = new String[] {"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "家人"};
    private EditText mPhoneNumEdit;
    private EditText mSmsCodeEdit;
    private Button mSmsCodeBtn;
    private Button mInvitationBtn;
    /**
     * Drives the code button's countdown label and is cancelled on failure and in onDestroy.
     */
    private MyCountDownTimer mCountDownTimer;
    /**
     * Static, so it outlives this activity instance: reopening the screen within the same process
     * restores the countdown in initViews. addStudent compares the typed code against it, and its
     * valid field is overwritten with a local expiry time.
     */
    public static PhoneActCode mLastPhoneActCode;
    private String mClassCode;
    private List<ClassmanagementMemberBean> mMemberList = new ArrayList<ClassmanagementMemberBean>();
    private String mUserType;
    private String mUserId;
    private String mUserName;
    /**
     * Set only for a parent with at least one parsed child; otherwise it stays null.
     */
    private String mChildId;
    private String mChildName;
    private JyUser mJyUser;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a completed contact pick that came back with data. Cancelled picks and
        // other request codes are ignored.
        if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null) {
            try {
                ContentResolver contentResolver = getContentResolver();
                Uri contactData = data.getData();
                // Asks the picked phone-data URI for its display name and number, and only the
                // first row is read.
                Cursor cursor = contentResolver.query(contactData, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String username = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                    Log.i("devlog", "onActivityResult---> username = " + username + ", phoneNumber = " + phoneNumber);
                    // The field is filled only with a non-empty number, and that change also fires
                    // the phone field's text watcher.
                    if (mPhoneNumEdit != null && !TextUtils.isEmpty(phoneNumber)) {
                        mPhoneNumEdit.setText(phoneNumber);
                    }
                }
                // The cursor is closed whether or not it had a row.
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The init order matters: initParams sets mUserType, which initViews reads. initListView
        // creates mScrollView and mAdapter before requestBindParent's callback reaches
        // setViewVisible.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_management_add_member_by_student_activity);
        initParams();
        initData();
        initTitleView();
        initViews();
        initListView();
        requestBindParent();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from updating the code button after the screen is gone.
        cancelCountDownTimer();
        super.onDestroy();
    }

    private void initParams() {
        // The cached user under "eyu.user" must exist, because the next lines read its fields
        // directly.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
        mUserId = mJyUser.getPersonid();
        mUserName = mJyUser.getName();

        // For a parent the first parsed child is treated as the student. If the child list parses
        // to null or empty, mChildId and mChildName stay null.
        if (mUserType.equals(UserType.PARENT.toString())) {
            List<JyUser> users = JyUserPaserManager.parser(mJyUser.getChilds());
            if (users != null && users.size() != 0) {
                JyUser user = users.get(0);
                mChildId = user.getPersonid();
                mChildName = user.getName();
            }
        }


        // ShareSDK is initialised before sendQQ asks it for the QQ platform, and the WeChat API is
        // created and registered with the same app id before sendWX calls sendReq.
        ShareSDK.initSDK(this);
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        mWxApi.registerApp("YOUR_WX_APP_ID");
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the class code passed by launch.
            mClassCode = intent.getStringExtra("ClassCode");
        }
    }

    private void initTitleView() {
        TextView title_tv = (TextView) findViewById(R.id.title);
        title_tv.setText("邀请家人");

        ImageButton mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        // The back button goes through onClick, which finishes the activity.
        mLeftBtn.setOnClickListener(this);
    }

    private void initViews() {
        mInfoLayout = (LinearLayout) findViewById(R.id.layout_info);
        TextView relationTv = (TextView) findViewById(R.id.tv_relation);
        mRelationNameTv = (TextView) findViewById(R.id.tv_relation_name);
        mPhoneNumEdit = (EditText) findViewById(R.id.edit_phone_num);
        mSmsCodeEdit = (EditText) findViewById(R.id.edit_sms_code);
        ImageView contactIv = (ImageView) findViewById(R.id.iv_contact);
        mInvitationBtn = (Button) findViewById(R.id.btn_invitation);
        mSmsCodeBtn = (Button) findViewById(R.id.btn_sms_code);
        mInvitationTv = (TextView) findViewById(R.id.tv_invitation);

        mRelationNameTv.setOnClickListener(this);
        contactIv.setOnClickListener(this);
        mInvitationBtn.setOnClickListener(this);
        mSmsCodeBtn.setOnClickListener(this);

        // The relation prompt depends on the user type; other types keep the layout's default
        // text.
        if (mUserType.equals(UserType.STUDENT.toString())) {
            relationTv.setText("他是您的");
        } else if (mUserType.equals(UserType.PARENT.toString())) {
            relationTv.setText("他是孩子的");
        }

        // All three input watchers call setInvitationEnable after every edit, including the
        // programmatic edits from the relation dialog, the contact picker and clearEditData.
        mRelationNameTv.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                setInvitationEnable();
            }
        });
        mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                setInvitationEnable();
            }
        });
        mSmsCodeEdit.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                setInvitationEnable();
            }
        });

        // Restores state from an earlier code request. The stored code is honoured until valid +
        // 210000 ms (3 * 70 * 1000). Example: a code fetched at time T has valid = T + 90000, so
        // it is kept until T + 300000.
        if (mLastPhoneActCode != null && System.currentTimeMillis() < mLastPhoneActCode.getUserPhoneInfo().getValid() + 3 * 70 * 1000) {
            // While still inside the 90 s window, the countdown resumes with the remaining time.
            // For example, 40000 ms left gives a 40 s timer with the button disabled.
            if (System.currentTimeMillis() < mLastPhoneActCode.getUserPhoneInfo().getValid()) {
                startCountDownTimer(mLastPhoneActCode.getUserPhoneInfo().getValid() - System.currentTimeMillis());
            }
            mSmsCodeEdit.requestFocus();
        } else {
            // Past the window, the button label is reset and the stale code is dropped, so
            // addStudent will reject any typed code until a new one is fetched.
            mSmsCodeBtn.setText("获取验证码");
            mPhoneNumEdit.requestFocus();
            mLastPhoneActCode = null;
        }
        
        setInvitationEnable();
        // The form info area and the invited-list header stay hidden until requestBindParent
        // finishes and calls setViewVisible.
        mInfoLayout.setVisibility(View.GONE);
        mInvitationTv.setVisibility(View.GONE);
    }

    private void initListView() {
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        // Pull-to-refresh mode is disabled; after a successful invite, addStudent reloads the list
        // by calling requestBindParent directly.
        mScrollView.setMode(PullToRefreshBase.Mode.DISABLED); //设置模式
        mListView = mScrollView.getRefreshableView();
        // Load-more does nothing, because the whole bound list arrives in one response and the
        // adapter is told there is no more data.
        mListView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(int loadNum) {
            }

        });

        mScrollView.setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                requestBindParent();
            }
        });
        // The adapter wraps mMemberList itself, so requestBindParent refreshes it by clearing and
        // refilling that same list and then notifying.
        mAdapter = new ClassManagementAddMemberByStudentAdapter(this, mMemberList);
        mAdapter.setHasMoreData(false);
        mListView.setAdapter(mAdapter);

        // The list stays hidden until setViewVisible finds at least one member.
        mScrollView.setVisibility(View.GONE);
    }

    private void setInvitationEnable() {
    }

    /**
     * Called only after a successful invite. Each setText also fires its text watcher.
     */
    private void clearEditData() {
        mRelationNameTv.setText("");
        mPhoneNumEdit.setText("");
        mSmsCodeEdit.setText("");
    }

    @Override
    public void onClick(View v) {
        // Besides its action, every handled tap except back logs the "action_invite_parent" event
        // with a "type" key naming the step. The event is logged even when the action then stops
        // on a validation toast.
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.tv_relation_name:
                showRelationDialog();

                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("type", "action_invite_parent_main_pick_relation");
                UmengEvent.addEvent(this, "action_invite_parent", dataMap);
                break;
            case R.id.iv_contact:
                // The contact picker is not opened here; it opens from onRequestPermissionsSuccess
                // once the permission is granted.
                checkPermissions(PERMISSION_START, permissions);

                dataMap = new HashMap<String, String>();
                dataMap.put("type", "action_invite_parent_main_pick_phone_system");
                UmengEvent.addEvent(this, "action_invite_parent", dataMap);
                break;
            case R.id.btn_sms_code:
                checkPhoneNumExist();

                dataMap = new HashMap<String, String>();
                dataMap.put("type", "action_invite_parent_main_get_vialied_code");
                UmengEvent.addEvent(this, "action_invite_parent", dataMap);
                break;
            case R.id.btn_invitation:
                addStudent();

                dataMap = new HashMap<String, String>();
                dataMap.put("type", "action_invite_parent_main_confirm");
                UmengEvent.addEvent(this, "action_invite_parent", dataMap);
                break;
            default:
                break;
        }
    }

    private void showRelationDialog() {
        // Each relation is wrapped in a map under the "relation" key, which SimpleAdapter binds to
        // R.id.tv. Because the list order matches mRelationArray, the clicked position indexes
        // straight back into the array.
        List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < mRelationArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("relation", mRelationArray[i]);
            dataList.add(map);
        }

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_list, null);
        ListView listView = (ListView) contentView.findViewById(R.id.listView);
        SimpleAdapter adapter = new SimpleAdapter(this, dataList, R.layout.class_management_relation_item, new String[] { "relation" },
                new int[] { R.id.tv });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mRelationNameTv.setText(mRelationArray[position]);
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.setCustomView(contentView, this);
        // Title, message and divider are nulled so only the custom list shows in the dialog.
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
    }

    private void startContact() {
        // ACTION_PICK with the phone_v2 directory type lets the user pick a single phone number
        // row, whose URI onActivityResult then queries.
        Intent intent2 = new Intent(Intent.ACTION_PICK);
        intent2.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent2, REQUEST_CONTACT);
    }

    /**
     * Ticks every 1000 ms over the given duration. The button is disabled at once rather than
     * waiting for the first tick.
     */
    private void startCountDownTimer(long timer) {
        mCountDownTimer = new MyCountDownTimer(timer, 1000);
        mCountDownTimer.start();
        setCodeBtnEnabled(false);
    }

    /**
     * Safe to call repeatedly: the reference is nulled, so a second call does nothing.
     */
    private void cancelCountDownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Enabling also sets the "重新获取" label. Disabling leaves the text alone, because onTick writes
     * the countdown label.
     */
    private void setCodeBtnEnabled(boolean enable) {
        if (enable) {
            mSmsCodeBtn.setText("重新获取");
            mSmsCodeBtn.setEnabled(true);
        } else {
            mSmsCodeBtn.setEnabled(false);
        }
    }

    /**
     * Checks the phone locally, then disables the code button so the request cannot be sent twice.
     * If the server answers with result "301002", its desc is shown and the button is re-enabled.
     * Any other non-empty result goes on to getSmsCode with the button still disabled. A null
     * response, an empty result or invalid JSON re-enables the button.
     */
    private void checkPhoneNumExist() {
        String phone = mPhoneNumEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (!StringFunction.isPhoneValid(phone)) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        mSmsCodeBtn.setEnabled(false);
        // Each request uses its own manager instance, with the listener attached before the call
        // starts.
        final ClassManagementManager manager = new ClassManagementManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String result) {
                Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
                setCodeBtnEnabled(true);
                cancelCountDownTimer();
            }

            @Override
            public void OnEnd(String result) {
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String code = json.optString("result");
                        String desc = json.optString("desc");
                        if (!TextUtils.isEmpty(code)) {
                            if ("301002".equals(code)) {
                                Toast.makeText(getBaseContext(), desc, Toast.LENGTH_SHORT).show();
                            } else {
                                // Returning here keeps the button disabled; getSmsCode is now
                                // responsible for re-enabling it or starting the countdown.
                                getSmsCode(phone);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                setCodeBtnEnabled(true);
                cancelCountDownTimer();
            }
        });
        manager.getPhoneActCode(phone);
    }

    /**
     * Success requires both result "000000" and a userPhoneInfo object. Only then does it start a
     * 90 s countdown and store the parsed code. Every other outcome, including invalid JSON, falls
     * through to the failure toast and a re-enabled button.
     */
    private void getSmsCode(final String phone) {
        final ClassManagementManager manager = new ClassManagementManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String result) {
                Toast.makeText(getBaseContext(), "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
                setCodeBtnEnabled(true);
                cancelCountDownTimer();
            }

            @Override
            public void OnEnd(String result) {
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(getBaseContext(), "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
                    setCodeBtnEnabled(true);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("result");
                    if (code != null && code.equals("000000")) {
                        Gson gson = new Gson();
                        // The whole response is parsed into PhoneActCode by Gson, so userPhoneInfo
                        // in the JSON is what getUserPhoneInfo later returns.
                        Type type = new TypeToken<PhoneActCode>() {
                        }.getType();
                        PhoneActCode phoneActCode = gson.fromJson(result, type);
                        JSONObject phoneInfo = json.optJSONObject("userPhoneInfo");
                        if (phoneInfo != null) {
                            startCountDownTimer(90 * 1000);
                            mLastPhoneActCode = phoneActCode;
                            // valid is replaced with a local device-clock expiry. Example: now =
                            // 1,000,000 ms gives valid = 1,090,000, and addStudent then accepts
                            // the code until 1,300,000.
                            mLastPhoneActCode.getUserPhoneInfo().setValid(System.currentTimeMillis() + 90 * 1000);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(getBaseContext(), "获取验证码失败，请重新获取", Toast.LENGTH_SHORT).show();
                setCodeBtnEnabled(true);
            }
        });
        manager.getSmsCode(phone);
    }

    /**
     * Builds the success dialog from the addParent response. The account row shows phoneNum, and
     * the password row shows the returned password.
     */
    private void shareStudentInfo(final String name, final String account, final String password, final String phoneNum) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.class_management_share_info_dialog, null);
        TextView relationTv = (TextView) contentView.findViewById(R.id.tv_one);
        TextView nameTv = (TextView) contentView.findViewById(R.id.tv_name);
        TextView accountTv = (TextView) contentView.findViewById(R.id.tv_account);
        TextView passwordTv = (TextView) contentView.findViewById(R.id.tv_password);
        LinearLayout smsLayout = (LinearLayout) contentView.findViewById(R.id.layout_sms);
        LinearLayout qqLayout = (LinearLayout) contentView.findViewById(R.id.layout_qq);
        LinearLayout wxLayout = (LinearLayout) contentView.findViewById(R.id.layout_wx);
        ImageView cancelIv = (ImageView) contentView.findViewById(R.id.iv_cancel);

        relationTv.setText("关系: ");
        if (mUserType.equals(UserType.STUDENT.toString())) {
            // The label reads "<student>的<relation>", where the student is the user or, for a
            // parent, the first child.
            nameTv.setText(mUserName + "的" +name);
        } else if (mUserType.equals(UserType.PARENT.toString())) {
            nameTv.setText(mChildName + "的" +name);
        }
        accountTv.setText(phoneNum);
        passwordTv.setText(password);

        smsLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The invitee label is built the same way as in the dialog. The phone number is
                // passed both as the target and as the member account, and the logged-in user's
                // name is the inviter.
                String invitee = mUserName + "的" + name;
                if (mUserType.equals(UserType.PARENT.toString())) {
                    invitee = mChildName + "的" + name;
                }
                sendSMS(phoneNum, phoneNum, invitee, mJyUser.getName());

                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("type", "action_invite_parent_success_share_sms");
                UmengEvent.addEvent(ClassManagementAddMemberByStudentActivity.this, "action_invite_parent", dataMap);
            }
        });

        qqLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the user type is neither student nor parent, the shared text stays empty.
                String content = "";
                if (mUserType.equals(UserType.STUDENT.toString())) {
                    content = String.format(SHARE_TEXT_BY_STUDENT, (mUserName + "的" + name), mUserName, phoneNum, password, mUserName);
                } else if (mUserType.equals(UserType.PARENT.toString())) {
                    content = String.format(SHARE_TEXT_BY_PARENT, (mChildName + "的" + name), mUserName, phoneNum, password, mChildName);
                }
                sendQQ(content);

                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("type", "action_invite_parent_success_share_qq");
                UmengEvent.addEvent(ClassManagementAddMemberByStudentActivity.this, "action_invite_parent", dataMap);
            }
        });

        wxLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = "";
                if (mUserType.equals(UserType.STUDENT.toString())) {
                    // Same formatting as the QQ handler, so both channels send identical text.
                    content = String.format(SHARE_TEXT_BY_STUDENT, (mUserName + "的" + name), mUserName, phoneNum, password, mUserName);
                } else if (mUserType.equals(UserType.PARENT.toString())) {
                    content = String.format(SHARE_TEXT_BY_PARENT, (mChildName + "的" + name), mUserName, phoneNum, password, mChildName);
                }
                sendWX(content);

                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("type", "action_invite_parent_success_share_wx");
                UmengEvent.addEvent(ClassManagementAddMemberByStudentActivity.this, "action_invite_parent", dataMap);
            }
        });

        cancelIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });

        dialogBuilder.setCustomView(contentView, this);
        // Back can close the dialog but touching outside cannot, so only the cancel icon or back
        // dismisses it.
        dialogBuilder.isCancelable(true).isCancelableOnTouchOutside(false);
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();

    }

    /**
     * Posts a Bundle whose "ACTION_EVENTBUS_TYPE" is "ACTION_ADD_STUDENT_SUCCESS" on the default
     * EventBus, so subscribers taking a Bundle can tell that a member was added.
     */
    private void sendAddStudentSuccessMsg() {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_EVENTBUS_TYPE", "ACTION_ADD_STUDENT_SUCCESS");
        EventBus.getDefault().post(bundle);
    }

    /**
     * Validation runs in order, and the first failure shows a toast and stops: relation, empty
     * phone, phone format, empty code, a code mismatch against mLastPhoneActCode
     * (case-insensitive), and finally expiry past valid + 210000 ms. No stored code counts as a
     * mismatch.
     */
    private void addStudent() {
        final String relation = mRelationNameTv.getText().toString();
        final String phoneNum = mPhoneNumEdit.getText().toString();
        String smsCode = mSmsCodeEdit.getText().toString();
        if (TextUtils.isEmpty(relation)) {
            Toast.makeText(this, "关系不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (!StringFunction.isPhoneValid(phoneNum)) {
            Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtils.isEmpty(smsCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        } else if (mLastPhoneActCode == null || !smsCode.equalsIgnoreCase(mLastPhoneActCode.getUserPhoneInfo().getActCode())) {
            Toast.makeText(this, "验证码不正确", Toast.LENGTH_SHORT).show();
            return;
        } else if (mLastPhoneActCode != null && System.currentTimeMillis() > mLastPhoneActCode.getUserPhoneInfo().getValid() + 3 * 70 * 1000) {
            Toast.makeText(getBaseContext(), "验证码已过期", Toast.LENGTH_SHORT).show();
            return;
        }

        // The busy check comes after validation, so taps rejected by validation never touch the
        // flag.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        final ClassManagementManager manager = new ClassManagementManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            // OnStart shows the progress dialog, and both OnError and OnEnd clear the flag and
            // dismiss it before handling the result.
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String result) {
                isRequesting = false;
                dismissdialog();
                addStudentFailed("邀请失败");
            }

            @Override
            public void OnEnd(String result) {
                isRequesting = false;
                dismissdialog();
                if (TextUtils.isEmpty(result)) {
                    addStudentFailed("邀请失败");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("result");
                    if (code != null) {
                        // On result "000000", the share dialog opens with the returned password,
                        // the success bundle is posted, the form is cleared and the bound list is
                        // reloaded. Result "301002" shows the server's desc, and anything else
                        // shows the generic failure text.
                        if (code.equals("000000")) {
                            String account = json.optString("account");
                            String password = json.optString("password");
                            shareStudentInfo(relation, account, password, phoneNum);

                            sendAddStudentSuccessMsg();
                            clearEditData();
                            requestBindParent();
                        } else if (code.equals("301002")) {
                            String desc = json.optString("desc");
                            addStudentFailed(desc);
                        } else {
                            addStudentFailed("邀请失败");
                        }
                    } else {
                        addStudentFailed("邀请失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The request names the student. For a parent that is the child's name and the first
        // child's account; if the child list is empty, the parent's own account is kept.
        String userName = mUserName;
        String userAccount = mJyUser.getAccount();
        if (mUserType.equals(UserType.PARENT.toString())) {
            userName = mChildName;
            List<JyUser> users = JyUserPaserManager.parser(mJyUser.getChilds());
            if (users != null && users.size() != 0) {
                JyUser user = users.get(0);
                userAccount = user.getAccount();
            }
        }
        manager.addParent(userName, userAccount, relation, phoneNum, smsCode);
    }

    /**
     * Shared failure toast that falls back to "邀请失败" when desc is null or empty.
     */
    private void addStudentFailed(String desc) {
        Toast.makeText(ClassManagementAddMemberByStudentActivity.this, TextUtils.isEmpty(desc) ? "邀请失败" : desc,
                Toast.LENGTH_SHORT).show();
    }

    private void sendQQ(String content) {
        // Builds a QQ share with a fixed title and the formatted invitation as its text. Success
        // and error are posted to mMsgHandler, whose Handler was created with the activity on the
        // main thread; cancel posts nothing.
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle("title");
        sp.setText(content);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable t) {
                Message msg = new Message();
                msg.what = MSG_CODE;
                msg.obj = "分享失败！";
                mMsgHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Message msg = new Message();
                msg.what = MSG_CODE;
                msg.obj = "分享成功！";
                mMsgHandler.sendMessage(msg);
            }

            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        qq.share(sp);
    }

    /**
     * Sends the invitation as a plain-text WeChat message to a chat session. The text is also used
     * as the description, and the current time in milliseconds serves as the request's transaction
     * id.
     */
    private void sendWX(String content) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.description = content;

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        mWxApi.sendReq(req);
    }

    /**
     * Receives MSG_CODE messages from sendQQ's listener, reading the outcome text from obj.
     */
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (MSG_CODE == msg.what) {
                String resule = (String) msg.obj;
            }
        }
    };

    /**
     * Uses the same isRequesting flag as addStudent, so an SMS request cannot start while an
     * invite request is still running, and the reverse. Only result "000000" counts as sent. The
     * user type and student name go with the request, with the child's name used for a parent.
     */
    private void sendSMS(String phoneNum, String memberAccount, String invitee, String inviter) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        final ClassManagementManager manager = new ClassManagementManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String result) {
                isRequesting = false;
                dismissdialog();
                addStudentFailed("发送短信通知失败");
            }

            @Override
            public void OnEnd(String result) {
                isRequesting = false;
                dismissdialog();
                if (TextUtils.isEmpty(result)) {
                    addStudentFailed("发送短信通知失败");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    String code = json.optString("result");
                    if (code != null && code.equals("000000")) {
                        Toast.makeText(ClassManagementAddMemberByStudentActivity.this, "已发出短信", Toast.LENGTH_SHORT).show();
                    } else {
                        addStudentFailed("发送短信通知失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        String studentName = mUserName;
        if (mUserType.equals(UserType.PARENT.toString())) {
            studentName = mChildName;
        }
        manager.sendSMSForInvite(phoneNum, memberAccount, invitee, inviter, mUserType, studentName);
    }

    /**
     * The form is always shown once the list load ends, whether it succeeded or failed. The
     * invited header and list appear only when at least one member is loaded.
     */
    private void setViewVisible() {
        mInfoLayout.setVisibility(View.VISIBLE);
        if (mMemberList.isEmpty()) {
            mInvitationTv.setVisibility(View.GONE);
            mScrollView.setVisibility(View.GONE);
        } else {
            mInvitationTv.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取已绑定的家人列表
     */
    private void requestBindParent() {
        // Loads the family members bound to the student: the user's own id, or the first child's
        // id for a parent. Only result "000000" replaces the list in place. Other results, invalid
        // JSON or errors keep the previous entries, and both paths still call setViewVisible so
        // the form becomes visible.
        final ClassManagementManager manager = new ClassManagementManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String result) {
                dismissdialog();
                setViewVisible();
            }

            @Override
            public void OnEnd(String result) {
                dismissdialog();

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String resultcode = json.optString("result");
                        if (resultcode != null && resultcode.equals("000000")) {
                            mMemberList.clear();
                            mMemberList.addAll(ClassmanagementMemberBean.paserList(json.optJSONArray("list")));

                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                setViewVisible();
            }
        });
        String personId = mUserId;
        if (mUserType.equals(UserType.PARENT.toString())) {
            personId = mChildId;
        }
        manager.getBindParent(personId);
    }

    /**
     * Inner rather than static so that it can update mSmsCodeBtn. startCountDownTimer creates it
     * and cancelCountDownTimer cancels it.
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         *
         * @param millisInFuture
         *            The number of millis in the future from the call to
         *            {@link #start()} until the countdown is done and
         *            {@link #onFinish()} is called.
         * @param countDownInterval
         *            The interval along the way to receive
         *            {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the seconds: 89500 ms left shows "89秒再获取". The button is
            // disabled again on every tick.
            mSmsCodeBtn.setText((millisUntilFinished / 1000) + "秒再获取");
            mSmsCodeBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is re-enabled with the "重新获取" label.
            setCodeBtnEnabled(true);
        }
    }
}
