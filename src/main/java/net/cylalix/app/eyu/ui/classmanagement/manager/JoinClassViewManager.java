/*
 * Runs the dialog flow for joining a class by its code. showEditClassCodeDialog is the entry
 * point: its OK button sends the typed code to getClassInfo. A successful reply closes that
 * dialog, is parsed into a ClassmanagementJyUserBean, and opens showConfirmClassCodeDialog with
 * the school and class names. Confirming there calls joinClass; only a successful join writes the
 * class details into the stored user through writeJyUser and then calls the JoinClassListener.
 * Each network step uses a new ClassManagementManager and shows the activity's progress dialog
 * from start until end or error.
 */
package net.cylalix.app.eyu.ui.classmanagement.manager;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.classmanagement.bean.ClassmanagementJyUserBean;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinClassViewManager {

    /**
     * The host activity shows the progress indicator and gives the context for toasts and dialogs.
     */
    private BaseActivity mActivity;
    /**
     * May be null; it is checked before use.
     */
    private JoinClassListener mJoinClassListener;

    public JoinClassViewManager(final BaseActivity activity, final JoinClassListener listener) {
        mActivity = activity;
        mJoinClassListener = listener;
    }

    /**
     * dialog is the code-entry dialog, closed only when the lookup succeeds so the user can
     * correct the code after a failure.
     */
    private void getClassInfo(final NiftyDialogBuilder dialog, final String classCode) {
        ClassManagementManager manager = new ClassManagementManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                mActivity.showDialog();
            }

            @Override
            public void OnError(String error) {
                mActivity.dismissdialog();
                // An empty error text shows no toast; only the progress dialog is hidden.
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(mActivity,
                            error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                mActivity.dismissdialog();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("result");
                        String desc = jsonObject.optString("desc");
                        // Success is the result code "000000"; any other code shows the server's
                        // desc as a toast, if non-empty, and leaves the entry dialog open.
                        if (resultCode != null && resultCode.equals("000000")) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The whole reply is parsed, so the organisation, class and grade
                            // fields come from the same object as the result code.
                            ClassmanagementJyUserBean bean = ClassmanagementJyUserBean.paserBean(jsonObject);
                            showConfirmClassCodeDialog(classCode, bean);
                        } else {
                            if (!TextUtils.isEmpty(desc)) {
                                Toast.makeText(mActivity,
                                        desc, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        manager.getClassInfoByCode(classCode);
    }

    /**
     * Reads the stored user again at call time and writes it back under the same key with the
     * class fields replaced.
     */
    private void writeJyUser(final ClassmanagementJyUserBean userBean) {
        JyUser mJy = (JyUser) EyuApplication.I.readObject("eyu.user");
        // Any exception, including one from a missing stored user, is printed and leaves the
        // user-type preference unchanged, because the preference update comes last.
        try {
            mJy.setClassid(userBean.getClassid());
            mJy.setClassname(userBean.getClassname());
            mJy.setOrgid(userBean.getOrgaid());
            mJy.setOrganame(userBean.getOrganame());
            mJy.setAreaCode(userBean.getAreaCode());
            mJy.setClassEntitys(userBean.getClassEntitys());
            mJy.setGrade(userBean.getGrade());
            mJy.setGradeList(userBean.getGradeList());
            // The user becomes a student in both the stored object and the preference, keeping the
            // two in step.
            mJy.setUsertype(UserType.STUDENT.toString());
            EyuApplication.I.saveObject(mJy, "eyu.user");
            EyuPreference.I().setUserType(UserType.STUDENT.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dialogBuilder is dismissed again on success, and bean supplies the details written once the
     * server accepts the join.
     */
    private void joinClass(final NiftyDialogBuilder dialogBuilder, final String classCode, final ClassmanagementJyUserBean bean) {
        ClassManagementManager manager = new ClassManagementManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                mActivity.showDialog();
            }

            // A failed request only hides the progress dialog; no message is shown.
            @Override
            public void OnError(String error) {
                mActivity.dismissdialog();
            }

            @Override
            public void OnEnd(String result) {
                mActivity.dismissdialog();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("result");
                        // Any code other than "000000" is ignored without a message; the stored
                        // user changes only after this check, and the listener is told only after
                        // writeJyUser has run.
                        if (resultCode != null && resultCode.equals("000000")) {
                            if (dialogBuilder != null) {
                                dialogBuilder.dismiss();
                            }
                            writeJyUser(bean);
                            if (mJoinClassListener != null) {
                                mJoinClassListener.onJoinSuccess();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        manager.joinClass(classCode);
    }

    public void showEditClassCodeDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_join_class, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_pwd);
        View button_cancel = view.findViewById(R.id.btn_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });
        final Button okBtn = (Button) view.findViewById(R.id.btn_ok);
        // Sets the keyboard variation used for the code field.
        editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // The OK button starts disabled while the field is empty, and the watcher below enables it
        // once at least one character is typed, so this dialog never sends an empty code.
        if (editText.getText().toString().isEmpty()) {
            okBtn.setEnabled(false);
        } else {
            okBtn.setEnabled(true);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent exactly as typed, spaces included.
                getClassInfo(dialogBuilder,editText.getText().toString());
            }
        });
        dialogBuilder.setCustomView(view, mActivity);
        // Taps outside do not close the dialog; Cancel and a successful lookup do.
        dialogBuilder.isCancelableOnTouchOutside(false);
        dialogBuilder.withTitle(null).withMessage(null)
                .withDividerColor(null).show();
        // Asks InputMethodUtil to open the soft keyboard on the code field after the dialog is
        // shown.
        InputMethodUtil.showInputMethod(mActivity, editText, 200);
    }

    /**
     * Shows the organisation and class names from the lookup so the user can check them before
     * joining.
     */
    private void showConfirmClassCodeDialog(final String classCode, final ClassmanagementJyUserBean bean) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_join_class_confirm, null);
        TextView schoolTv = (TextView) view.findViewById(R.id.tv_school);
        TextView classTv = (TextView) view.findViewById(R.id.tv_class);
        schoolTv.setText(bean.getOrganame());
        classTv.setText(bean.getClassname());
        dialogBuilder.setCustomView(view, mActivity);
        dialogBuilder.isCancelableOnTouchOutside(false);
        dialogBuilder.withTitle(null)
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("取消")
                .withButtonRightText("申请加入")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel closes the dialog and logs a cancel event; no request is sent.
                        dialogBuilder.dismiss();
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "action_student_join_class_cancel_to_join");
                        UmengEvent.addEvent(mActivity, "action_student_join_class",map);
                    }
                }).setButtonRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes at once, before the join reply arrives, and joinClass still
                // receives this builder.
                dialogBuilder.dismiss();
                joinClass(dialogBuilder, classCode, bean);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "action_student_join_class_confirm_to_join");
                UmengEvent.addEvent(mActivity, "action_student_join_class",map);
            }
        }).show();
        // The "show class info" event is logged each time this dialog opens, after show().
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "action_student_join_class_show_classinfo");
        UmengEvent.addEvent(mActivity, "action_student_join_class",map);
    }

    /**
     * Implemented by the caller to react once a join has succeeded and the stored user has been
     * updated.
     */
    public interface JoinClassListener {
        void onJoinSuccess();
    }
}
