/*
 * Edits a member's name and sends it to the server. A TextWatcher keeps the save button enabled
 * only for two or more characters. On save, the name is checked for being empty, unchanged, longer
 * than six characters or failing StringUtil.isChineseByREG, and only then is changeName called.
 * changeName sends the request through ClassManagementManager, guarded by isRequesting. On the
 * "000000" result it posts an ACTION_MODIFY_NAME_SUCCESS Bundle over EventBus, which is how
 * ClassManagementMemberInfoActivity learns the new name, and then closes; the activity result is
 * only ever set to RESULT_CANCELED.
 */
package net.cylalix.app.eyu.ui.classmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.classmanagement.manager.ClassManagementManager;
import net.cylalix.app.eyu.utils.StringUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassManagementModifyNameActivity extends BaseActivity implements View.OnClickListener {

    private String mMemberId;
    private String mMemberName;

    private EditText et_name;
    private ImageButton clearBtn;
    private TextView btnSave;

    /**
     * Set while a rename request is in flight and cleared by OnError and OnEnd, so repeated save
     * taps send at most one request at a time.
     */
    private boolean isRequesting = false;

    /**
     * requestCode is passed straight through to startActivityForResult.
     */
    public static void launchForResult(Activity activity, String memberId, String memberName, int requestCode) {
        Intent intent = new Intent(activity, ClassManagementModifyNameActivity.class);
        intent.putExtra("MemberId", memberId);
        intent.putExtra("MemberName", memberName);

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 输入框监听器类
     */
    private TextWatcher textChangeListener = new TextWatcher() {

        // An empty field hides the clear button and greys the save text. One character shows the
        // clear button but disables save. Two or more characters enable save in the highlight
        // colour. Example: with "张" typed the length is 1, and save stays disabled until a second
        // character is entered.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                clearBtn.setVisibility(View.GONE);
                btnSave.setTextColor(Color.GRAY);
            } else {
                clearBtn.setVisibility(View.VISIBLE);
                if(s.length() >= 2){
                    btnSave.setEnabled(true);
                    btnSave.setTextColor(0xff45c01a);
                }else{
                    btnSave.setEnabled(false);
                    btnSave.setTextColor(Color.GRAY);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.class_management_modify_name_activity);

        initData();
        initView();

        // Set as the default result, so leaving by back or by the left button reports cancellation
        // to the caller.
        setResult(Activity.RESULT_CANCELED);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mMemberId = intent.getStringExtra("MemberId");
            mMemberName = intent.getStringExtra("MemberName");
        }
    }

    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        clearBtn = (ImageButton) findViewById(R.id.clear);
        btnSave = (TextView) findViewById(R.id.save);
        btnSave.setOnClickListener(this);
        clearBtn.setOnClickListener(this);

        findViewById(R.id.leftBtn).setOnClickListener(this);

        // The watcher is attached before setText, so the initial name also runs onTextChanged and
        // sets up the clear button and the save state. Example: a one-character existing name
        // starts with save disabled.
        et_name.addTextChangedListener(textChangeListener);
        et_name.setText(mMemberName);

        // Moves the cursor to the end of the existing name; this is skipped when no name was
        // passed, since length() needs a non-null string.
        if (mMemberName != null) {
            et_name.setSelection(mMemberName.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            // The checks run in this order and the first that applies wins: empty, equal to the
            // old name ignoring case (which closes without a request), more than six chars, then
            // the Chinese-character check.
            case R.id.save: {
                String newname = et_name.getText().toString();
                if (TextUtils.isEmpty(newname)) {
                    Toast.makeText(getBaseContext(), R.string.setting_change_name_empty, Toast.LENGTH_SHORT).show();
                }
                else if (mMemberName.equalsIgnoreCase(newname)) {
                    Toast.makeText(getBaseContext(), "没有修改姓名", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (newname.length() > 6 ) {
                    Toast.makeText(this, "名字长度不能超过6个", Toast.LENGTH_SHORT).show();
                } else {
                    boolean  isChinese = StringUtil.isChineseByREG(newname);
                    if (isChinese) {
                        InputMethodManager imm = (InputMethodManager) this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0); //强制隐藏键盘
                        changeName(newname);
                    } else {
                        ToastUtil.showLongToast(this, "请输入中文字符");
                    }

                }
            }
            break;
            case R.id.clear:
                et_name.setText("");
                break;
            default:
                break;
        }
    }

    private void changeName(final String newMemberName) {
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
                modifyFailed("改名失败");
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
                            // Posted before finish so the member info screen, which is registered
                            // with EventBus, updates its title and name field.
                            sendModifySuccessMsg(mMemberId, newMemberName);

                            ClassManagementModifyNameActivity.this.finish();
                            ToastUtil.showToast(ClassManagementModifyNameActivity.this, "修改成功");
                        }
                        else {
                            modifyFailed("改名失败");
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    modifyFailed("改名失败");
                }
            }
        });
        manager.modifyName(mMemberId, newMemberName);
    }

    private void sendModifySuccessMsg(String memberId, String newMemberName) {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION_EVENTBUS_TYPE", "ACTION_MODIFY_NAME_SUCCESS");
        bundle.putString("MemberId", memberId);
        bundle.putString("NewMemberName", newMemberName);
        EventBus.getDefault().post(bundle);
    }

    private void modifyFailed(String desc) {
        // Falls back to the default failure text when desc is empty.
        Toast.makeText(this, TextUtils.isEmpty(desc) ? "改名失败" : desc, Toast.LENGTH_SHORT).show();
    }

    /**
     * Counts a char as Chinese when its Unicode block is one of the CJK ideograph blocks or one of
     * the listed punctuation and full-width blocks. A full-width comma or a general punctuation
     * mark such as an em dash therefore also matches.
     */
    private static boolean isChinese(char c) {
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                ||ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                ||ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                ||ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                ||ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                ||ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                ||ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    /**
     * Returns true as soon as any single char matches, so a mixed string like "a张" passes, while
     * an empty string returns false.
     */
    public static boolean isChinese(String strName) {
        char[] ch = strName.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }
}
