/*
 * An action sheet over the netdisk_resource_share_expand_dialog layout. Because it has a single
 * constructor, both row flags keep their true defaults and every row is shown. The add action
 * first checks the application-wide collectFidList. It sends a create request only when the
 * resource's fid is missing, and builds a link payload or a file payload from the bean's format.
 * On success the dialog closes at once; one second later the fid is recorded, a toast shows and a
 * refresh Bundle is posted on EventBus. The push-to-class and share buttons follow the same paths
 * as in ResourceExpandDialog.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * Action sheet for a resource shared with the user. Its btn_edit_tag button (添加到网盘) adds the
 * resource to the user's own netdisk, and its delete button only closes the dialog.
 */
public class ResourceShareExpandDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity. Toasts, the delayed success runnable and activity launches use it, so they
     * outlive the dialog's dismissal.
     */
    BaseActivity mContext;
    /**
     * The resource acted on. Its fid decides whether it is already collected, and its format
     * decides the add payload.
     */
    ResourcesBean resourcesBean;
    /**
     * Set in onCreate. AddResToNetdisk reads its id and name for the request.
     */
    private JyUser mJyUser;

    private boolean isEditShare = true;
    private boolean isShare = true;


    /**
     * Only this constructor exists, so isEditShare and isShare are never set to false.
     */
    public ResourceShareExpandDialog(BaseActivity context, ResourcesBean resourcesBean) {
        super(context, R.style.ActionSheetPopCenter);
        mContext = context;
        this.resourcesBean = resourcesBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.netdisk_resource_share_expand_dialog);
        // Loaded here rather than in the constructor. A click can only happen after onCreate, so
        // the user is ready when AddResToNetdisk runs.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        Window window = this.getWindow();
        // The window's existing attributes are reapplied after setting centre gravity.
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

    private void AddResToNetdisk(final ResourcesBean resourcesBean) {
        // An fid already in collectFidList means a toast and a dismiss, with no request. The list
        // is shared across the application, and ResourceExpandDialog's delete removes fids from
        // it.
        if (EyuApplication.collectFidList.contains(resourcesBean.fid)) { // 已收藏
            ToastUtil.showLongToast(mContext, "已收藏！");
            dismiss();
        } else {
            // The toast is shown before the request starts because OnStart does nothing here; no
            // progress dialog is used.
            ToastUtil.showLongToast(mContext, "正在添加资源，请稍候...");
            BaseWebLoadManager loadManager = new BaseWebLoadManager();
            loadManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                }

                @Override
                public void OnError(String error) {
                    // On a transport error only the error text is shown and the dialog stays open,
                    // so the user can press add again.
                    ToastUtil.showLongToast(mContext, error);
                }

                @Override
                public void OnEnd(String result) {
                    JSONObject jsonObject;
                    // A null result produces no toast and leaves the dialog open.
                    if (result != null) {
                        try {
                            jsonObject = new JSONObject(result);
                            // Only the result string "000000" counts as success. Any other code
                            // shows a generic failure toast instead of the server's desc.
                            if (jsonObject.optString("result").equals("000000")) {
                                // The no-argument Handler posts to the looper of the thread
                                // running OnEnd. The runnable runs about 1000 ms later, after the
                                // dismiss below has already closed the dialog.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        ToastUtil.showLongToast(mContext, "资源添加成功");
                                        // The fid is added only inside the delayed runnable, so
                                        // collectFidList does not contain it until the delay has
                                        // passed.
                                        EyuApplication.collectFidList.add(resourcesBean.fid);
                                        notifyNetdiskResUploadSuccess();
                                    }
                                }, 1000);
                                // The dialog closes only on the success path. On a failure code or
                                // bad JSON it stays open.
                                dismiss();
                            } else {
                                ToastUtil.showLongToast(mContext, "资源添加失败");
                            }
                        } catch (JSONException e) {
                            ToastUtil.showLongToast(mContext, "资源添加失败");
                            e.printStackTrace();
                        }
                    }
                }
            });
            JSONObject params = new JSONObject();
            try {
                // If a put fails, the exception is only printed and the request still goes out
                // with the keys added so far.
                params.put("userId", mJyUser.getPersonid());
                params.put("userName", mJyUser.getName());
                // Every resource added from this dialog gets the fixed source label "分享".
                params.put("resSource", "分享");
                params.put("title", resourcesBean.title);

                // The format decides the payload. A link resource (format "0") is sent with
                // resForm "2" and its url. Any other format is sent with resForm "1" and its fid,
                // with no url.
                if (resourcesBean.format.equals("0")) { //非上传资源
                    params.put("resForm", "2");
                    params.put("url", resourcesBean.url);
                } else {
                    params.put("fid", resourcesBean.fid);
                    params.put("resForm", "1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadManager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, params);
        }
    }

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
                if (!mContext.isFinishing()) {
                    mContext.dismissdialog();
                    ToastUtil.showLongToast(mContext, error);
                }
            }

            @Override
            public void OnEnd(String result) {
                if (!mContext.isFinishing()) {
                    mContext.dismissdialog();
                }
                JSONObject jsonObject;
                if (result != null) {
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            ToastUtil.showLongToast(mContext, "删除成功");
                            notifyNetdiskResUploadSuccess();
                            netdiskdelSuccess();
                        } else {
                            ToastUtil.showLongToast(mContext, jsonObject.optString("desc"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mContext, "删除失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mContext, "删除失败");
                }
            }
        });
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

    /**
     * Posts a Bundle with NetdiskResUploadSuccess set to true. The add runnable calls this after
     * recording the fid.
     */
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
                dismiss();
                break;
            case R.id.btn_edit_tag:
                // This case does not dismiss the dialog itself. AddResToNetdisk closes it on the
                // already-collected and success paths and leaves it open on failure.
                AddResToNetdisk(resourcesBean);
                break;
            case R.id.btn_send_class:
                UmengEvent.addNetdiskEvent(mContext, "action_person_resource_push_to_class");
                // A format of "0" pushes the link url with the ".url" extension. format must be
                // non-null, or equals throws.
                if (resourcesBean.format.equals("0")) {
                    UploadEngine.uploadNetFile(mContext, resourcesBean.url, resourcesBean.title, ".url", "");
                } else {
                    // A copy at the local download path is uploaded from disk. Otherwise the
                    // server URL, built as NETDISK_FILEDOWNLOAD_URL plus resId, is passed to
                    // UploadEngine.
                    if (isFileExists()) {
                        String filePath = resourcesBean.getDownLoadFilePath();
                        UploadEngine.uploadLocalFile(mContext, filePath, resourcesBean.title, resourcesBean.fileExt, "");
                    } else {
                        String url = HttpActions.NETDISK_FILEDOWNLOAD_URL + resourcesBean.resId;
                        UploadEngine.uploadNetFile(mContext, url, resourcesBean.title, resourcesBean.fileExt, "");
                    }


                }
                // The dialog closes right after UploadEngine is called for any of the three push
                // paths.
                dismiss();
                break;
            case R.id.btn_share_friends:
                UmengEvent.addNetdiskEvent(mContext, "action_person_resource_share_to_colleague");
                // The dialog is dismissed before the chooser starts, and the launch still works
                // because it uses mContext.
                dismiss();
                // For link resources fileExt becomes "url" on the shared bean before it is sent
                // under the "resourceBean" key.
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
                // The student chooser gets the same fileExt change and the same "resourceBean" key
                // as the teacher chooser.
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
        // Checks whether the path from getDownLoadFilePath exists on disk. The push branch uses
        // this to choose between a local upload and a network upload.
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
