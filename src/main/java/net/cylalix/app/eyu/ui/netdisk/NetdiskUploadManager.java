/*
 * Runs a per-process queue of netdisk uploads, one file at a time, and reports changes to
 * observers as integer codes. Each ResourcesUploadBean carries a status. startUploadRes takes the
 * first waiting bean and upload2Netdisk sends it through CmsUploadFileManager or
 * UploadFileManager. On transfer success, createRes2Netdisk registers the file with a JSON web
 * call. Every success or failure frees the single upload slot (isUplpading) and starts the next
 * waiting bean. clearAllUploadFiles saves the queue under the person id and readCacheList later
 * restores it.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.CmsUploadFileManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesUploadBean;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class NetdiskUploadManager extends Observable {
    public static String TAG = "NetdiskUploadManager";

    private static NetdiskUploadManager uploadManager;
    private ArrayList<ResourcesUploadBean> resUploadList;
    /**
     * The single-slot flag. upload2Netdisk sets it, and it is cleared when the active bean
     * finishes, fails, is paused or deleted, or the queue is paused or cleared. While it is true,
     * startUploadRes starts nothing.
     */
    private boolean isUplpading;
    private JyUser mJyUser;

    /**
     * Holds the uploader for the active transfer, which cancelUpload uses to stop it. The field
     * beside it holds the other uploader.
     */
    private CmsUploadFileManager cmsUploadFileManager;
    private UploadFileManager baiduUploadFileManager;

    private NetdiskUploadManager() {
        this.resUploadList = new ArrayList<ResourcesUploadBean>();
        this.isUplpading = false;
    }

    public static NetdiskUploadManager instance() {
        if (uploadManager == null) {
            uploadManager = new NetdiskUploadManager();
        }
        return uploadManager;
    }

    /**
     * Restores a queue saved by clearAllUploadFiles under "<personId>_resUploadList". A bean saved
     * while active cannot still be transferring, so it goes back to waiting. The cache entry is
     * deleted after the merge so the same items are not appended twice.
     */
    public void readCacheList() {
        Serializable object = EyuApplication.I.readObject(EyuPreference.I().getPersonId() + "_resUploadList");
        if (object != null) {
            ArrayList<ResourcesUploadBean> CacheList = (ArrayList<ResourcesUploadBean>) object;
            for (ResourcesUploadBean resourcesUploadBean : CacheList) {
                // 状态：0 等待，1 上传中，2 暂停，3 失败
                if (resourcesUploadBean.getUploadStatus() == 1) {
                    resourcesUploadBean.setUploadStatus(0);
                }
            }
            this.resUploadList.addAll(CacheList);
            EyuApplication.I.delCache(EyuPreference.I().getPersonId() + "_resUploadList");
            startUploadRes();
        }
    }

    /**
     * Returns the live list, not a copy, so callers see every later add and remove.
     */
    public ArrayList<ResourcesUploadBean> getUploadList() {
        return this.resUploadList;
    }

    public void addUploadFile(File file) {
        ResourcesUploadBean bean = new ResourcesUploadBean();
        bean.setFile(file);
        resUploadList.add(bean);
        startUploadRes();
    }

    /**
     * Files that no longer exist are skipped without notice.
     */
    public void addUploadFiles(List<File> files) {
        for (File file : files) {
            if (file.exists()) {
                addUploadFile(file);
            }
        }
    }

    /**
     * Removing the active bean frees the slot. Any later callback for it is then ignored, because
     * the failure and success handlers first check that the bean is still in the list. Observers
     * get code 1 even when the bean was not queued.
     */
    public void deleteUploadFile(ResourcesUploadBean bean) {
        if (resUploadList.contains(bean)) {
            resUploadList.remove(bean);
            if (bean.getUploadStatus() == 1) {
                isUplpading = false;
                startUploadRes();
            }
        }
        notifyActivitys(1);
    }

    public void pauseUploadFile(ResourcesUploadBean bean) {
        // Pausing the active file cancels its transfer, frees the slot and starts the next one; any
        // late callbacks are ignored because its status is no longer 1.
        if (bean.getUploadStatus() == 1) {
            isUplpading = false;
            bean.setUploadStatus(2);
            cancelUpload();
            startUploadRes();
        } else {
            bean.setUploadStatus(2);
        }
    }

    /**
     * Resumes a paused or failed bean by setting it back to waiting. If another file is uploading,
     * startUploadRes returns at once and this bean waits its turn in list order.
     */
    public void startUploadFile(ResourcesUploadBean bean) {
        if (bean.getUploadStatus() != 1) {
            bean.setUploadStatus(0);
            startUploadRes();
        }
    }

    public void pauseAllUploadFiles() {
        if (resUploadList != null && resUploadList.size() > 0) {
            for (ResourcesUploadBean bean : resUploadList) {
                if (bean.getUploadStatus() != 2) {
                    bean.setUploadStatus(2);
                }
            }
        }
        // Like a single pause, this cancels the live transfer, but it starts nothing new.
        isUplpading = false;
        cancelUpload();
        notifyActivitys(4);
    }

    public boolean isUploading() {
        return isUplpading;
    }

    /**
     * Nulls each uploader after cancelling it, so a later cancel does nothing to a transfer that
     * has already stopped.
     */
    private void cancelUpload() {
        if (cmsUploadFileManager != null) {
            cmsUploadFileManager.cancelUpload();
            cmsUploadFileManager = null;
        }

        if (baiduUploadFileManager != null) {
            baiduUploadFileManager.cancelBaiduCloudMultipartUpload();
            baiduUploadFileManager = null;
        }
    }

    /**
     * Saves the whole list with its statuses, then drops the singleton so the next instance()
     * builds a fresh, empty manager. An empty list leaves everything as it is, including the
     * singleton.
     */
    public void clearAllUploadFiles() {
        if (resUploadList.size() > 0) {
            EyuApplication.I.saveObject(resUploadList, EyuPreference.I().getPersonId() + "_resUploadList");
            resUploadList.clear();
            isUplpading = false;
            notifyActivitys(1);
            uploadManager = null;
        }
    }

    /**
     * Acts only while the bean is active (status 1). A repeated failure, or one for a bean already
     * paused, failed or removed, changes nothing. The next upload starts before observers get code
     * 3.
     */
    private void onResUploadFailed(ResourcesUploadBean bean) {
        if (resUploadList.contains(bean)) {
            Log.d(TAG, "onResUploadFailed:" + bean.getFile().getName());
            if (bean.getUploadStatus() == 1) {
                isUplpading = false;
                bean.setUploadStatus(3);
                startUploadRes();
                ToastUtil.showToast(EyuApplication.context, String.format("资源文件\"%s\"上传失败", bean.getFile().getName()));
                notifyActivitys(3);
            }
        }
    }

    /**
     * A successful bean leaves the queue whatever its status, but the slot is freed and the next
     * upload started only if it was the active one.
     */
    private void onResUploadSuccess(ResourcesUploadBean bean) {
        if (resUploadList.contains(bean)) {
            Log.d(TAG, "onResUploadSuccess:" + bean.getFile().getName());
            resUploadList.remove(bean);

            if (bean.getUploadStatus() == 1) {
                isUplpading = false;
                startUploadRes();
            }
            ToastUtil.showToast(EyuApplication.context, String.format("资源文件\"%s\"上传成功", bean.getFile().getName()));
            notifyActivitys(2);
        }
    }


    /**
     * setChanged() must come first, because Observable.notifyObservers does nothing unless the
     * changed flag is set. Codes used here: 1 list changed, 2 upload succeeded, 3 upload failed, 4
     * all paused.
     */
    public void notifyActivitys(int NotifyWhichActivityMethod) {
        setChanged();
        notifyObservers(NotifyWhichActivityMethod);
    }

    /**
     * Scans in list order, so waiting files start in insertion order. For example, with statuses
     * [2, 3, 0, 0], the third bean starts. The user is read again for each file.
     */
    private void startUploadRes() {
        if (resUploadList == null || resUploadList.size() <= 0 || isUplpading) {
            return;
        }
        ResourcesUploadBean resourcesUploadBean = null;
        for (ResourcesUploadBean bean : resUploadList) {
            if (bean.getUploadStatus() == 0) {
                resourcesUploadBean = bean;
                break;
            }
        }
        if (resourcesUploadBean == null) {//没有等待上传的文件
            return;
        }

        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        upload2Netdisk(resourcesUploadBean);
    }

    private void upload2Netdisk(final ResourcesUploadBean resourcesUploadBean) {
        Log.d(TAG, "upload2Netdisk:" + resourcesUploadBean.getFile().getName());
        // The status and flag are set before any upload begins, so a startUploadRes call made
        // during this setup returns early.
        resourcesUploadBean.setUploadStatus(1);
        isUplpading = true;

        File file = resourcesUploadBean.getFile();
        String currentPath = file.getPath();
        // The suffix match is case-sensitive, so "report.PDF" takes the else branch and follows
        // the user's setting.
        if (currentPath.endsWith(".txt") ||
                currentPath.endsWith(".pdf") ||
                currentPath.endsWith(".doc") ||
                currentPath.endsWith(".docx") ||
                currentPath.endsWith(".xls") ||
                currentPath.endsWith(".xlsx") ||
                currentPath.endsWith(".ppt") ||
                currentPath.endsWith(".pptx")) {//文档则放云平台

            cmsUploadFileManager = new CmsUploadFileManager(file, mJyUser.getPersonid(), new UploadCallback(resourcesUploadBean));
            cmsUploadFileManager.upload2CMS();

            UmengEvent.addNetdiskEvent(EyuApplication.context, "action_person_resource_upload_docs");

        } else {//其他按用户配置走百度云或云平台

            UmengEvent.addNetdiskEvent(EyuApplication.context, "action_person_resource_upload_others");

            // Non-document files go to CmsUploadFileManager unless the user's
            // isNetDiskUseBaiduCloud() flag is set, in which case UploadFileManager's multipart
            // upload is used.
            if (!mJyUser.isNetDiskUseBaiduCloud()) {
                cmsUploadFileManager = new CmsUploadFileManager(file, mJyUser.getPersonid(), new UploadCallback(resourcesUploadBean));
                cmsUploadFileManager.upload2CMS();
            } else {
                baiduUploadFileManager = new UploadFileManager();
                baiduUploadFileManager.uploadNetdiskBaiduCloud(file, mJyUser.getPersonid(), new UploadCallback(resourcesUploadBean));
            }
        }
    }

    /**
     * Second stage, run after the byte transfer succeeds. The upload response must hold
     * "resourceUrl" and "md5", and resourceUrl becomes the numeric fid. For example,
     * {"resourceUrl":"123","md5":"ab"} registers fid 123.
     */
    private void createRes2Netdisk(final ResourcesUploadBean resourcesUploadBean, String uploadResult) {
        String resourceId = null;
        String md5 = null;
        File file = resourcesUploadBean.getFile();
        String currentPath = file.getAbsolutePath();

        try {
            JSONObject jsonObject = new JSONObject(uploadResult);
            resourceId = jsonObject.getString("resourceUrl");
            md5 = jsonObject.getString("md5");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Bad JSON or a file deleted meanwhile counts as a failure, so the queue moves on.
        if (resourceId == null || md5 == null || !file.exists()) {
            onResUploadFailed(resourcesUploadBean);
            return;
        }

        // A default source label is replaced by the first folder name found in the absolute path,
        // checked in the order written.
        String res = "手机相册";
        if (currentPath.contains("QQfile_recv") || currentPath.contains("QQ_Images")) {
            res = "手机QQ";
        } else if (currentPath.contains("MicroMsg")) {
            res = "微信";
        } else if (currentPath.contains("DingTalk")) {
            res = "钉钉";
        }

        JSONObject params = new JSONObject();
        try {
            params.put("userId", mJyUser.getPersonid());
            params.put("userName", mJyUser.getName());
            params.put("title", file.getName());
            params.put("fid", Long.valueOf(resourceId));
            params.put("resForm", "1");
            params.put("resSource", res);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The UploadCloudListener reports the result of this call, which ends the bean's upload.
        BaseWebLoadManager webLoadManager = new BaseWebLoadManager();
        webLoadManager.setOnWebLoadListener(new UploadCloudListener(resourcesUploadBean));
        webLoadManager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, params);
    }

    private class UploadCloudListener implements AbstractWebLoadManager.OnWebLoadListener<String> {

        private ResourcesUploadBean uploadBean;

        public UploadCloudListener(ResourcesUploadBean bean) {
            uploadBean = bean;
        }

        public void OnStart() {

        }

        @Override
        public void OnError(String msg) {
            Log.e("wang", "OnError, msg =" + msg);
            onResUploadFailed(uploadBean);
        }

        @Override
        public void OnEnd(String result) {
            // Only result "000000" counts as success.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("result").equals("000000")) {
                        String contentid = jsonObject.optJSONObject("data").optString("contentId");
                        // A non-empty contentId means the server made a resource for the file. The
                        // local file is then copied into the resources folder before success is
                        // reported. For example, contentId "77" and "a.pdf" give "<resources
                        // path>/77.pdf".
                        if (!contentid.equals("")) {//上传文档会有资源id生成
                            File file = uploadBean.getFile();
                            String newfilepath = FileUtil.getResourcesFilePath() + File.separator + contentid + "." + FileUtil.getExtensionName(file.getPath());
                            File newfile = new File(newfilepath);
                            FileUtil.copyfile(file, newfile, false);
                        }
                        onResUploadSuccess(uploadBean);
                    } else {
                        onResUploadFailed(uploadBean);
                    }
                } catch (JSONException e) {
                    onResUploadFailed(uploadBean);
                }
            } else {
                onResUploadFailed(uploadBean);
            }
        }
    }

    /**
     * First-stage callback from either uploader, bound to one bean.
     */
    private class UploadCallback extends RequestCallBack<String> {

        private ResourcesUploadBean uploadBean;

        public UploadCallback(ResourcesUploadBean bean) {
            uploadBean = bean;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Drops late successes for beans that were deleted, paused or already failed, so they
            // are not registered.
            if (resUploadList.contains(uploadBean) && uploadBean.getUploadStatus() == 1) {
                createRes2Netdisk(uploadBean, responseInfo.result);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            onResUploadFailed(uploadBean);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (isUploading) {
                // Computed as a whole-number percentage before the float conversion. For example,
                // current 1 and total 3 give 33. The value is only logged.
                float progress = 100L * current / total;
                Log.d("peng", " progress =" + progress);
            }
        }
    }
}
