/*
 * An action sheet for one netdisk resource, shown over a BaseActivity. From it the user can delete
 * the resource, edit its tags, push it to a class, or share it with teachers or students. Two
 * flags, both true by default, decide which button rows appear; each overloaded constructor can
 * turn off at most one of them. onCreate loads the logged-in user, and delResource needs that user
 * for its request. A successful delete updates the application-wide collectFidList and posts two
 * EventBus Bundles, while the push and share buttons pass the same ResourcesBean to UploadEngine
 * or to a contact-chooser activity.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadEngine;

import de.greenrobot.event.EventBus;

import java.io.File;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.ChooseStudentForShareActivity;
import net.cylalix.app.eyu.ui.contact.ChooseTeacherForShareActivity;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceExpandDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity. Toasts, the progress dialog and every startActivity call go through it, so
     * callbacks still work after this dialog is dismissed.
     */
    BaseActivity mContext;
    /**
     * The resource that every button acts on. The share buttons may overwrite its fileExt before
     * passing it on.
     */
    ResourcesBean resourcesBean;
    /**
     * Null until onCreate runs. delResource reads its person id.
     */
    private JyUser mJyUser;

    private boolean isEditShare = true;
    private boolean isShare = true;

    public ResourceExpandDialog(BaseActivity context, ResourcesBean resourcesBean) {
        super(context, R.style.ActionSheetPopCenter);
        mContext = context;
        this.resourcesBean = resourcesBean;
    }

    /**
     * Passing isEditShare = false hides the ll_edit_send row; the share row keeps its default.
     */
    public ResourceExpandDialog(BaseActivity context, ResourcesBean resourcesBean, boolean isEditShare) {
        super(context, R.style.ActionSheetPopCenter);
        mContext = context;
        this.resourcesBean = resourcesBean;
        this.isEditShare = isEditShare;
    }

    /**
     * Only the parameter order tells this overload apart from the one above. isShare = false hides
     * the share row and the class-push button.
     */
    public ResourceExpandDialog(BaseActivity context, boolean isShare, ResourcesBean resourcesBean) {
        super(context, R.style.ActionSheetPopCenter);
        mContext = context;
        this.resourcesBean = resourcesBean;
        this.isShare = isShare;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.netdisk_resource_expand_dialog);
        // The user object is stored under the "eyu.user" key; a cast failure here would stop the
        // dialog from opening.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        Window window = this.getWindow();
        // The window's existing attributes are reapplied after centring it, so the style's size
        // and animation stay in place.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        this.onWindowAttributesChanged(lp);
        this.setCanceledOnTouchOutside(true);


        if (!isEditShare) {
            findViewById(R.id.ll_edit_send).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_edit_send).setVisibility(View.VISIBLE);
        }

        if (!isShare) {
            findViewById(R.id.ll_share_send).setVisibility(View.GONE);
            // The class-push button is hidden on its own as well as the share row.
            findViewById(R.id.btn_send_class).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_share_send).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_edit_tag).setOnClickListener(this);
        findViewById(R.id.btn_send_class).setOnClickListener(this);
        findViewById(R.id.btn_share_friends).setOnClickListener(this);
        findViewById(R.id.btn_share_students).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /**
     * Sends the delete request for the given resource. Results arrive only through the listener,
     * which reports through mContext, because onClick dismisses the dialog straight after this
     * call.
     */
    private void delResource(final ResourcesBean resourcesBean) {
        UmengEvent.addNetdiskEvent(mContext, "action_person_resource_delete");
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mContext.showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                // The isFinishing check means a closing activity skips both the progress dismissal
                // and the error toast.
                if (!mContext.isFinishing()) {
                    mContext.dismissdialog();
                    ToastUtil.showLongToast(mContext, error);
                }
            }

            @Override
            public void OnEnd(String result) {
                // The progress dialog is closed before parsing, so it closes on success, on a
                // failure code and on bad JSON alike.
                if (!mContext.isFinishing()) {
                    mContext.dismissdialog();
                }

                JSONObject jsonObject;
                if (result != null) {
                    try {
                        jsonObject = new JSONObject(result);
                        // Only the result string "000000" counts as success. Any other code shows
                        // the server's desc field as the toast text.
                        if (jsonObject.optString("result").equals("000000")) {
                            ToastUtil.showLongToast(mContext, "删除成功");
                            // Removing the fid lets the add check in ResourceShareExpandDialog,
                            // which tests this same list, accept the resource again.
                            if (EyuApplication.collectFidList.contains(resourcesBean.fid)) {
                                EyuApplication.collectFidList.remove(resourcesBean.fid);
                            }
                            // Two separate Bundles are posted, keyed NetdiskResUploadSuccess and
                            // NetdiskDelSucess, so a subscriber can react to either key.
                            notifyNetdiskResUploadSuccess();
                            netdiskdelSuccess();
                        } else {
                            ToastUtil.showLongToast(mContext, jsonObject.optString("desc"));
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is reported as a network problem.
                        ToastUtil.showLongToast(mContext, "删除失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mContext, "删除失败");
                }
            }
        });
        // If a put fails, the exception is only printed and the request still goes out with the
        // keys already added. userId needs mJyUser, which onCreate sets.
        JSONObject params = new JSONObject();
        try {
            params.put("resId", resourcesBean.resId);
            params.put("type", resourcesBean.type);
            params.put("contentId", resourcesBean.contentId);
            params.put("userId", mJyUser.getPersonid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.NETDISK_DELFILE_URL, params);
    }

    private void notifyNetdiskResUploadSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NetdiskResUploadSuccess", true);
        EventBus.getDefault().post(bundle);
    }

    // 通知个人文档的界面刷新
    private void netdiskdelSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NetdiskDelSucess", true);
        EventBus.getDefault().post(bundle);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_delete:
                // The request is started first, then the dialog closes at once without waiting for
                // the result.
                delResource(resourcesBean);
                dismiss();
                break;
            case R.id.btn_edit_tag:
                intent = new Intent(mContext, EditTagActivity.class);
                // The bean is sent under "resourceKey". The share buttons below use
                // "resourceBean", so each receiving activity must read its own key.
                intent.putExtra("resourceKey", resourcesBean);
                mContext.startActivity(intent);
                UmengEvent.addNetdiskEvent(mContext, "action_person_resource_edit_tag");
                dismiss();
                break;
            case R.id.btn_send_class:
                UmengEvent.addNetdiskEvent(mContext, "action_person_resource_push_to_class");
                // A format of "0" means a link resource: its url is pushed with the ".url"
                // extension. format must be non-null, or equals throws.
                if (resourcesBean.format.equals("0")) {
                    UploadEngine.uploadNetFile(mContext, resourcesBean.url, resourcesBean.title, ".url", "");
                } else {
                    // A file that was already downloaded is uploaded from local storage. Otherwise
                    // UploadEngine gets the server download URL.
                    if (isFileExists()) {
                        String filePath = resourcesBean.getDownLoadFilePath();
                        UploadEngine.uploadLocalFile(mContext, filePath, resourcesBean.title, resourcesBean.fileExt, "");
                    } else {
                        // The download URL is the base constant with resId appended; for example,
                        // a resId of "42" becomes NETDISK_FILEDOWNLOAD_URL followed by "42".
                        String url = HttpActions.NETDISK_FILEDOWNLOAD_URL + resourcesBean.resId;
                        UploadEngine.uploadNetFile(mContext, url, resourcesBean.title, resourcesBean.fileExt, "");
                    }


                }
                dismiss();
                break;
            case R.id.btn_share_friends:
                UmengEvent.addNetdiskEvent(mContext, "action_person_resource_share_to_colleague");
                dismiss();
                // For link resources fileExt is overwritten with "url", without the leading dot
                // used in the push branch. The change stays on the shared bean.
                if (resourcesBean.format.equals("0")) {
                    resourcesBean.fileExt = "url";
                }
                intent = new Intent(mContext, ChooseTeacherForShareActivity.class);
                intent.putExtra("resourceBean", resourcesBean);
                mContext.startActivity(intent);
                break;
            case R.id.btn_share_students:
                UmengEvent.addNetdiskEvent(mContext, "action_person_resource_share_to_student");
                dismiss();
                if (resourcesBean.format.equals("0")) {
                    resourcesBean.fileExt = "url";
                }
                Intent studentintent = new Intent(mContext, ChooseStudentForShareActivity.class);
                studentintent.putExtra("resourceBean", resourcesBean);
                mContext.startActivity(studentintent);
                break;
        }
    }

    // 判断资源文件是否存在
    private boolean isFileExists() {
        // Checks the path from getDownLoadFilePath on disk, so the push branch can tell whether a
        // local copy exists.
        String filePath = resourcesBean.getDownLoadFilePath();
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private void queryMobileClass() {
        final String url = HttpActions.NETDISK_FILEDOWNLOAD_URL + resourcesBean.resId;
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("teacherId", mJyUser.getPersonid());
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                UploadEngine.uploadNetFile(mContext, url, resourcesBean.title, resourcesBean.fileExt, "");
            }

            @Override
            public void OnEnd(String result) {
                try {
                    Log.d("QUERY_MOBILE_CLASS", "OnEnd: " + result);
                    UploadEngine.uploadNetFile(mContext, url, resourcesBean.title, resourcesBean.fileExt, result);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        manager.startFormLoadGet(HttpActions.QUERY_MOBILE_CLASS, ajaxParams);
    }
}
