/*
 * Shows one class member's name, phone number and account, and lets the user rename that member,
 * reset their password or delete them. onCreate reads the signed-in user's subject list and the
 * launch extras to decide whether the reset button is shown, then fills the views. Reset and
 * delete each build a ClassManagementManager request. Its listener shows and hides a progress
 * dialog and checks the result code, and the shared isRequesting flag lets only one of the two run
 * at a time. Renaming happens in ClassManagementModifyNameActivity, whose success Bundle arrives
 * over EventBus and refreshes the title and name. A successful delete posts its own Bundle and
 * closes the screen.
 */
package net.cylalix.app.eyu.ui.classmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.TeacheSubject;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.TeacheSubjectlistManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.classmanagement.bean.ClassmanagementMemberBean;
import net.cylalix.app.eyu.ui.classmanagement.manager.ClassManagementManager;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassManagementMemberInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set by initData when the signed-in user's subject entry for this class has an identity
     * containing "1". It decides whether the reset-password button is visible.
     */
    private boolean isBoss = false;
    /**
     * Shared by resetPassword and deleteMember. It is set before a request starts and cleared in
     * OnError and OnEnd, so a second tap while any request is in flight is ignored.
     */
    private boolean isRequesting = false;

    private ClassmanagementMemberBean mMemberBean;
    private String mMemberName;
    private String mMemberAccount;
    private String mMemberPhoneNum;
    private String mMemberId;
    private String mClassId;

    private TextView mNameTv;
    private TextView mTitleTv;

    private List<TeacheSubject> mSubjectList;

    /**
     * Starts this screen with the member as a Serializable extra plus the class id; initData reads
     * both back under the same keys.
     */
    public static void launch(Context context, ClassmanagementMemberBean memberBean, String classId) {
        Intent intent = new Intent(context, ClassManagementMemberInfoActivity.class);

        intent.putExtra("MemberBean", memberBean);
        intent.putExtra("ClassId", classId);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.class_management_member_info_activity);

        // Registered before any rename can happen, so the rename success Bundle reaches
        // onEventMainThread; onDestroy unregisters to match.
        EventBus.getDefault().register(this);

        // Order matters: initParams fills mSubjectList, which initData needs to set isBoss, and
        // initData fills the name fields and isBoss that initTitleView and initViews then read.
        initParams();
        initData();
        initTitleView();
        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    private void initParams() {
        // The signed-in user is read from the application's stored object, and its subject list
        // string is parsed by TeacheSubjectlistManager into the list that initData searches.
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        String subjectListStr = jyUser.getTeachesubjectlist();
        mSubjectList = TeacheSubjectlistManager.paserTeachesubjects(subjectListStr);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mClassId = intent.getStringExtra("ClassId");

            // If the bean extra is absent, all four member fields stay null, and initTitleView and
            // initViews then treat them as empty.
            mMemberBean = (ClassmanagementMemberBean) intent.getSerializableExtra("MemberBean");
            if (mMemberBean != null) {
                mMemberName = mMemberBean.getName();
                mMemberAccount = mMemberBean.getAccount();
                mMemberPhoneNum = mMemberBean.getMobnum();
                mMemberId = mMemberBean.getPersonid();
            }

            // Only the first entry whose class id equals mClassId is checked, and the loop stops
            // there whether or not that entry grants the role. Example: with entries for class "A"
            // (identity "2") and class "B" (identity "1,2") and mClassId "B", the second entry
            // matches and isBoss becomes true.
            if (mSubjectList != null) {
                for (int i = 0; i < mSubjectList.size(); i++) {
                    if (mSubjectList.get(i).getClassid().equals(mClassId)) {
                        if (mSubjectList.get(i).getClassidentity().contains("1")) {
                            isBoss = true;
                        }
                        break;
                    }
                }
            }
        }
    }

    private void initTitleView() {
        mTitleTv = (TextView)findViewById(R.id.title);
        // String.format would render a null name as the text "null", so null is replaced with an
        // empty string and the title then shows only the suffix.
        if (mMemberName == null) {
            mMemberName = "";
        }
        mTitleTv.setText(String.format("%s详情", mMemberName));

        ImageButton leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
    }

    private void initViews() {
        mNameTv = (TextView)findViewById(R.id.tv_name);
        ImageView modifyNameIv = (ImageView)findViewById(R.id.iv_modify_name);
        TextView phoneNumTv = (TextView)findViewById(R.id.tv_phone_num);
        TextView accountTv = (TextView)findViewById(R.id.tv_account);
        Button resetBtn = (Button)findViewById(R.id.btn_reset_password);
        Button deleteBtn = (Button)findViewById(R.id.btn_delete_member);

        // Only a user flagged by isBoss can see and tap the reset button; GONE also removes the
        // button's space from the layout.
        if (isBoss) {
            resetBtn.setVisibility(View.VISIBLE);
        }
        else {
            resetBtn.setVisibility(View.GONE);
        }


        // An empty value leaves the layout's default text in place rather than blanking the view.
        if (!TextUtils.isEmpty(mMemberName)) {
            mNameTv.setText(mMemberName);
        }
        if (!TextUtils.isEmpty(mMemberPhoneNum)) {
            phoneNumTv.setText(mMemberPhoneNum);
        }
        if (!TextUtils.isEmpty(mMemberAccount)) {
            accountTv.setText(mMemberAccount);
        }

        modifyNameIv.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.iv_modify_name:
                // The rename screen reports success by posting a Bundle over EventBus, which
                // onEventMainThread handles.
                ClassManagementModifyNameActivity.launchForResult(this, mMemberId, mMemberName, 1001);

                // umeng event
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "action_myclass_detail_student_info_edit_name");
                UmengEvent.addEvent(this, "action_my_class", map);
                break;
            case R.id.btn_reset_password:
                resetPassword();

                // umeng event
                map = new HashMap<String, String>();
                map.put("type", "action_myclass_detail_student_info_reset_password");
                UmengEvent.addEvent(this, "action_my_class", map);
                break;
            case R.id.btn_delete_member:

                // The delete runs only from the right-hand button of the confirmation dialog,
                // while the left one just dismisses it. The analytics event below is logged when
                // the dialog opens, whether or not the user confirms.
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
                dialogBuilder.withTitle("确定删除学生？")
                        .withMessage(null)
                        .withDividerColor(null)
                        .withButtonLeftText("取消")
                        .withButtonRightText("确定")
                        .setButtonLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                            }
                        })
                        .setButtonRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                                deleteMember();
                            }
                        })
                        .show();

                // umeng event
                map = new HashMap<String, String>();
                map.put("type", "action_myclass_detail_student_info_delete_student");
                UmengEvent.addEvent(this, "action_my_class", map);
                break;
            default:
                break;
        }
    }

    private void requestFailed(String desc) {
        // An empty description shows no toast at all.
        if (!TextUtils.isEmpty(desc)) {
            Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
        }
    }

    // 重置密码
    private void resetPassword() {
        // Returns at once if any request, reset or delete, is already running.
        if (isRequesting)
            return;

        isRequesting = true;

        ClassManagementManager manager = new ClassManagementManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                isRequesting = false;
                dismissdialog();
                requestFailed("重置密码失败");
            }

            @Override
            public void OnEnd(String result) {
                // The flag is cleared before parsing, so a malformed response that throws
                // JSONException still allows a new request, though no toast is shown for it.
                isRequesting = false;
                dismissdialog();

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("result");
                        // Success means only that the "result" field equals "000000". optString
                        // returns an empty string for a missing field, which falls through to the
                        // failure toast.
                        if (resultCode != null && resultCode.equals("000000")) {
                            Toast.makeText(ClassManagementMemberInfoActivity.this, "密码已重置为12345678", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            requestFailed("重置密码失败");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    requestFailed("重置密码失败");
                }
            }
        });
        manager.resetPassword(mMemberId);
    }

    // 删除学生
    private void deleteMember() {
        if (isRequesting)
            return;

        isRequesting = true;

        ClassManagementManager manager = new ClassManagementManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                showDialog();
            }

            @Override
            public void OnError(String error) {
                isRequesting = false;
                dismissdialog();
                requestFailed("删除学生失败");
            }

            @Override
            public void OnEnd(String result) {
                isRequesting = false;
                dismissdialog();

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("result");
                        if (resultCode != null && resultCode.equals("000000")) {
                            // The Bundle is posted before finish so other registered subscribers
                            // receive the deleted member id. This activity's own handler ignores
                            // that event type.
                            sendDeleteStudentSuccessMsg(mMemberId);
                            Toast.makeText(ClassManagementMemberInfoActivity.this, "删除学生成功", Toast.LENGTH_SHORT).show();
                            ClassManagementMemberInfoActivity.this.finish();
                        }
                        else {
                            requestFailed("删除学生失败");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    requestFailed("删除学生失败");
                }
            }
        });
        manager.deleteMember(mClassId, mMemberId);
    }

    /**
     * Posts a Bundle keyed by ACTION_EVENTBUS_TYPE, the same shape the rename screen posts and
     * onEventMainThread reads.
     */
    private void sendDeleteStudentSuccessMsg(String memberId) {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_EVENTBUS_TYPE", "ACTION_DELETE_STUDENT_SUCCESS");
        bundle.putString("MemberId", memberId);
        EventBus.getDefault().post(bundle);
    }

    /**
     * greenrobot EventBus delivers every posted Bundle to this method on the main thread because
     * of its onEventMainThread name. Only ACTION_MODIFY_NAME_SUCCESS is acted on; other types and
     * a null type are ignored.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle == null)
            return;

        String eventType = bundle.getString("ACTION_EVENTBUS_TYPE");
        if (eventType != null) {
            if (eventType.equals("ACTION_MODIFY_NAME_SUCCESS")) {
                String newMemberName = bundle.getString("NewMemberName");
                // The update is skipped when the views are not bound yet or the new name is empty.
                // mMemberName is also updated so that a later rename starts from the new name.
                if (mTitleTv != null && mNameTv != null && !TextUtils.isEmpty(newMemberName)) {
                    mMemberName = newMemberName;
                    mNameTv.setText(newMemberName);
                    mTitleTv.setText(String.format("%s详情", newMemberName));
                }
            }
        }
    }
}
