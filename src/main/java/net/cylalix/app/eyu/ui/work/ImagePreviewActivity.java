/*
 * Shows one local image fitted to the screen and, when the user taps upload, compresses it,
 * uploads it and reports the outcome to the rest of the app through EventBus Bundles. The Intent
 * action set by a static launcher decides both which upload path onClick takes and how
 * UploadCallback reports success. Most actions post a result Bundle and close at once. The two
 * "again" actions first turn the upload response into a file record in mFileList, then submit it
 * in a second web call and close only when that call succeeds. mLoading, the progress dialog and
 * the upload button's enabled state change together, and back or cancel reads mLoading to decide
 * whether to ask before leaving.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.CmsUploadFileManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述： 图片预览页面
 */
public class ImagePreviewActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView mCancelButton;
    private TextView mUploadButton;
    private ImageView mImageView;

    /**
     * Path of the original, uncompressed image. The success Bundles report this path, not the
     * compressed copy that was actually uploaded.
     */
    private String mImgPath;
    private String mUserId;
    // 老师发布时使用的单独字段
    private JyUser jyUser;

    /**
     * Single-element input list for the compressor; changeCompressPath clears it each time, so
     * repeated uploads never pass stale paths.
     */
    private ArrayList<String> photos = new ArrayList<String>();

    // 是否在上传过程中
    private boolean mLoading = false;
    /**
     * Replaced by the Intent action in initData, then compared against the ACIONT constants both
     * in onClick, to pick the upload path, and in UploadCallback, to pick how success is reported.
     */
    private String mAction = "";// 进入当前页面携带的Action

    // Action 默认上传
    private static final String ACIONT_DEFAULT = "ACIONT_DEFAULT";
    // Action 老师发布作业
    private static final String ACIONT_PUBLISH_HOMEWORK = "TEACHER_PUBLISH_HOMEWORK";
    // Action 老师发布作业提交问题
    private static final String ACIONT_PUBLISH_GUIDANCE = "TEACHER_PUBLISH_GUIDANCE";
    // Action 学生再次提交作业
    private static final String ACIONT_STUDENT_COMMIT_HOMEWORK_AGAIN = "STUDENT_COMMIT_HOMEWORK_AGAIN";
    // Action 学生再次提交问题
    private static final String ACIONT_STUDENT_COMMIT_GUIDANCE_AGAIN = "STUDENT_COMMIT_GUIDANCE_AGAIN";
    // Action 学生提交解答
    private static final String ACIONT_STUDENT_COMMIT_WORK_ANSWER = "STUDENT_COMMIT_WORK_ANSWER";
    // feedback
    private static final String ACIONT_COMMIT_FEEDBACK_PIC = "FEEDBACK_PIC";

    // 学生再次提交作业需要的作业ID
    private String mHwId;
    // 提交问题需要的 用户名，问题ID
    private String mUserName;
    /**
     * Question ID passed as the first argument of addAnswer when a guidance answer is submitted
     * again.
     */
    private String mPid;

    // 再次提交作业或者问题时需要的参数
    private List<JSONObject> mFileList = new ArrayList<JSONObject>();

    /**
     * Each launcher sets the Intent action to the literal value of one ACIONT constant and puts
     * the ImgPath and UserId extras; initData reads them back under the same keys, so the strings
     * here must stay equal to the constants.
     */
    public static void launchDefault(Context from, String imgPath, String userId) {
        Intent intent = new Intent(from, ImagePreviewActivity.class);
        intent.setAction("ACIONT_DEFAULT");
        intent.putExtra("ImgPath", imgPath);
        intent.putExtra("UserId", userId);
        from.startActivity(intent);
    }

    /**
     * Starts the teacher homework upload; onSuccess then posts a Bundle keyed
     * "teacher_homework_upload".
     */
    public static void launchToPublish(Context from, String imgPath,
            String userId) {
        Intent intent = new Intent(from, ImagePreviewActivity.class);
        intent.setAction("TEACHER_PUBLISH_HOMEWORK");
        intent.putExtra("ImgPath", imgPath);
        intent.putExtra("UserId", userId);
        from.startActivity(intent);
    }

    /**
     * Starts the teacher guidance upload; onSuccess then posts a Bundle keyed
     * "teacher_guidance_upload".
     */
    public static void launchToPublishGuidance(Context from,
            String imgPath, String userId) {
        Intent intent = new Intent(from, ImagePreviewActivity.class);
        intent.setAction("TEACHER_PUBLISH_GUIDANCE");
        intent.putExtra("ImgPath", imgPath);
        intent.putExtra("UserId", userId);
        from.startActivity(intent);
    }

    /**
     * Also passes HwId, which initData reads only for this action. FLAG_ACTIVITY_NEW_TASK lets
     * this be started from a Context that is not an Activity.
     */
    public static void launchToStudentCommitHomeworkAgain(Context from,
            String imgPath, String userId, String hwId) {
        Intent intent = new Intent(from, ImagePreviewActivity.class);
        intent.setAction("STUDENT_COMMIT_HOMEWORK_AGAIN");
        intent.putExtra("ImgPath", imgPath);
        intent.putExtra("UserId", userId);
        intent.putExtra("HwId", hwId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    /**
     * Also passes UserName and Pid, which initData reads only for this action; both are later used
     * to build the guidance file record and the addAnswer call.
     */
    public static void launchToStudentCommitGuidanceAgain(Context from,
            String imgPath, String userId, String userName, String pid) {
        Intent intent = new Intent(from, ImagePreviewActivity.class);
        intent.setAction("STUDENT_COMMIT_GUIDANCE_AGAIN");
        intent.putExtra("ImgPath", imgPath);
        intent.putExtra("UserId", userId);
        intent.putExtra("UserName", userName);
        intent.putExtra("Pid", pid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    /**
     * Work answer upload; on success a Bundle keyed "student_work_answer" with answer_type "2" is
     * posted.
     */
    public static void launchToStudentCommitWorkAnswer(Context from,
            String imgPath, String userId) {
        Intent intent = new Intent(from, ImagePreviewActivity.class);
        intent.setAction("STUDENT_COMMIT_WORK_ANSWER");
        intent.putExtra("ImgPath", imgPath);
        intent.putExtra("UserId", userId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    /**
     * initData must run before initUI and previewImg, because previewImg needs mImgPath and the
     * upload handlers need mAction and jyUser.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_img_preview);
        initData();
        initUI();
        previewImg(mImgPath);
    }

    /**
     * Copies the launch extras into fields. Only the extras belonging to the current action are
     * read, so mHwId, mUserName and mPid stay null for the other actions.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mImgPath = intent.getStringExtra("ImgPath");
            mUserId = intent.getStringExtra("UserId");
            mAction = intent.getAction();
            // 再次提交作业或问题需要传进来的参数
            if (!TextUtils.isEmpty(mAction)) {
                if (mAction.equals(ACIONT_STUDENT_COMMIT_HOMEWORK_AGAIN)) {
                    mHwId = intent.getStringExtra("HwId");
                } else if (mAction.equals(ACIONT_STUDENT_COMMIT_GUIDANCE_AGAIN)) {
                    mUserName = intent.getStringExtra("UserName");
                    mPid = intent.getStringExtra("Pid");
                }
            }
        }
        // The stored user is read from the application under the key "eyu.user"; the teacher paths
        // check its isWorkUseBaiduCloud flag to choose the upload target.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    }

    /**
     * Caps the image view at the display's width and height, and with adjustViewBounds plus
     * FIT_CENTER a large photo scales down to fit while keeping its aspect ratio.
     */
    private void initUI() {
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        mCancelButton = (TextView) findViewById(R.id.btn_cancel);
        mUploadButton = (TextView) findViewById(R.id.upload);
        mImageView = (ImageView) findViewById(R.id.img);
        mImageView.setAdjustViewBounds(true);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mImageView.setMaxHeight(d.getHeight());
        mImageView.setMaxWidth(d.getWidth());
        // 注册监听事件
        mCancelButton.setOnClickListener(this);
        mUploadButton.setOnClickListener(this);
    }

    private void previewImg(String path) {
        if (!TextUtils.isEmpty(path)) {
            ImageLoader.getInstance().displayImage("file://" + path,
                    mImageView, EyuApplication.defaultOptions());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recycleImageView();
    }

    /**
     * Recycles the bitmap behind the shown drawable, then detaches it from the view and clears its
     * callback so the drawable no longer refers to the view.
     */
    private void recycleImageView() {
        Drawable d = mImageView.getDrawable();
        if (d != null && d instanceof BitmapDrawable) {
            Bitmap bmp = ((BitmapDrawable) d).getBitmap();
            bmp.recycle();
        }
        mImageView.setImageBitmap(null);
        if (d != null) {
            d.setCallback(null);
        }
    }

    /**
     * On upload, upLoadPic runs before the action branch so the dialog, the disabled button and
     * mLoading are already in place when the asynchronous upload starts. With no network, nothing
     * changes except a toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            keyBackClicked();
        } else if (v.getId() == R.id.upload) {
            if (NetWorkUtil.isAvailable(ImagePreviewActivity.this)) {
                upLoadPic();
                if (mAction.equals(ACIONT_DEFAULT)) {
                    uploadDefault();
                } else if (mAction.equals(ACIONT_PUBLISH_HOMEWORK)) {
                    teacherPublishHomework();
                } else if (mAction.equals(ACIONT_PUBLISH_GUIDANCE)) {
                    teacherPublishGuidance();
                } else if (mAction.equals(ACIONT_STUDENT_COMMIT_HOMEWORK_AGAIN)) {
                    studentCommitHomework();
                } else if (mAction.equals(ACIONT_STUDENT_COMMIT_GUIDANCE_AGAIN)) {
                    studentCommitGuidance();
                } else if (mAction.equals(ACIONT_STUDENT_COMMIT_WORK_ANSWER)) {
                    commitWorkAnswer();
                } else if (mAction.equals(ACIONT_COMMIT_FEEDBACK_PIC)) {
                    feedbackCommitPic();
                }
            } else {
                // 无网络状态
                Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG)
                        .show();
            }

        }
    }

    /**
     * Runs the single image through CompressImage and returns the first compressed path. If the
     * compressor returns null or an empty list, the original mImgPath is used. For example, a
     * result of ["/cache/c.jpg"] makes the caller upload /cache/c.jpg.
     */
    private String changeCompressPath() {
        String newPath = mImgPath;
        // 压缩图片
        photos.clear();
        photos.add(mImgPath);
        ArrayList<String> compressPath = CompressImage
                .compressedImagesPaths(photos);
        if (compressPath != null && compressPath.size() > 0) {
            // 获取压缩后的图片路径
            newPath = compressPath.get(0);
        }

        return newPath;
    }

    /**
     * Default upload goes to the cloud upload with the user ID; success is reported through
     * sendDefaultSuccessMsg.
     */
    private void uploadDefault() {
        UploadFileManager manager = new UploadFileManager();
        File f = new File(changeCompressPath());
        manager.uploadBaiduCloud(f, mUserId, new UploadCallback());
    }

    // 老师发布作业
    private void teacherPublishHomework() {
        // The stored user's flag picks the target: false sends the file through
        // CmsUploadFileManager.upload2CMS, true through uploadBaiduCloud. Both use the same
        // UploadCallback, so reporting does not depend on the target.
        File f = new File(changeCompressPath());
        if (!jyUser.isWorkUseBaiduCloud()) {
            CmsUploadFileManager cmsUploadManager = new CmsUploadFileManager(f,
                    mUserId, new UploadCallback());
            cmsUploadManager.upload2CMS();
        } else {
            UploadFileManager manager = new UploadFileManager();
            manager.uploadBaiduCloud(f, mUserId, new UploadCallback());
        }
    }

    // 老师发布提交问题
    private void teacherPublishGuidance() {
        // Same target choice as the homework path, keyed on the same jyUser flag; only the success
        // Bundle differs.
        File f = new File(changeCompressPath());
        if (!jyUser.isWorkUseBaiduCloud()) {
            CmsUploadFileManager cmsUploadManager = new CmsUploadFileManager(f,
                    mUserId, new UploadCallback());
            cmsUploadManager.upload2CMS();
        } else {
            UploadFileManager manager = new UploadFileManager();
            manager.uploadBaiduCloud(f, mUserId, new UploadCallback());
        }
    }

    // 进入上传状态
    private void upLoadPic() {
        // Marks the start of an upload. UploadCallback.onFailure and onSuccess undo all three of
        // these steps, and keyBackClicked reads mLoading to decide whether to confirm before
        // leaving.
        showMyDialog();
        mUploadButton.setEnabled(false);
        mLoading = true;
    }

    /**
     * Subscribers tell the upload kinds apart by which status key the Bundle carries:
     * "upload_status" here, and other keys in the methods below. The Bundle is posted even when
     * result is empty; only the toast depends on a non-empty result.
     */
    private void sendDefaultSuccessMsg(String result) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", result);
        mbBundle.putString("path", mImgPath);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);

        if (!TextUtils.isEmpty(result)) {
            ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传成功");
        }
    }

    /**
     * Same shape as the default message but keyed "teacher_homework_upload", with extra_type 1.
     */
    private void sendTeacherHomeWorkSuccessMsg(String result) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("teacher_homework_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", result);
        mbBundle.putString("path", mImgPath);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);

        if (!TextUtils.isEmpty(result)) {
            ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传成功");
        }
    }

    /**
     * Same shape again, keyed "teacher_guidance_upload".
     */
    private void sendTeacherGuidanceSuccessMsg(String result) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("teacher_guidance_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", result);
        mbBundle.putString("path", mImgPath);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);

        if (!TextUtils.isEmpty(result)) {
            ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传成功");
        }
    }

    /**
     * Keyed "student_work_answer" and carries answer_type "2" instead of extra_type.
     */
    private void sendStudentWorkAnswerSuccessMsg(String result) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("student_work_answer", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", result);
        mbBundle.putString("path", mImgPath);
        mbBundle.putString("answer_type", "2");
        EventBus.getDefault().post(mbBundle);

        if (!TextUtils.isEmpty(result)) {
            ToastUtil.showToast(ImagePreviewActivity.this, "图片文件上传成功");
        }
    }

    // 提交作业
    private void sendStudentCommitHomeworkAgainSuccessMsg(String Rid) {
        // ResId receives the fid of the last record in mFileList, which is the resourceUrl from
        // the upload response, or "" when no record was added.
        Bundle bundle = new Bundle();
        bundle.putBoolean("SubmitSuccess", true);
        bundle.putString("ResId", Rid);
        EventBus.getDefault().post(bundle);
    }

    // 提交问题
    private void sendStudentCommitGuidanceAgainSuccessMsg() {
        // Carries only a flag; subscribers receive no resource data for a resubmitted question.
        Bundle bundle = new Bundle();
        bundle.putBoolean("CommitGuidanceSuccess", true);
        EventBus.getDefault().post(bundle);
    }

    /**
     * This path always uses the cloud upload and does not check the jyUser flag.
     */
    private void studentCommitHomework() {
        File f = new File(changeCompressPath());
        UploadFileManager manager = new UploadFileManager();
        manager.uploadBaiduCloud(f, mUserId, new UploadCallback());
    }

    /**
     * Cloud upload for a resubmitted question; its response is later reshaped by
     * newGuidanceResObject.
     */
    private void studentCommitGuidance() {
        File f = new File(changeCompressPath());
        UploadFileManager manager = new UploadFileManager();
        manager.uploadBaiduCloud(f, mUserId, new UploadCallback());
    }

    /**
     * One instance per upload, shared by every upload path. Each handler reads mAction when it
     * runs to decide what the response means.
     */
    class UploadCallback extends RequestCallBack<String> {
        public UploadCallback() {
            super();
        }

        /**
         * Does nothing if the Activity is already finishing, for example after the user confirmed
         * leaving. A null response closes the screen at once. The two "again" actions return
         * before finish so the screen stays open while their follow-up submission runs, with the
         * dialog already dismissed.
         */
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            if (!isFinishing()) {
                if (responseInfo == null) {
                    finish();
                    return;
                } else {
                    Log.e("uploader", "onSuccess, responseInfo=" + responseInfo);

                    dismissMyDialog();
                    mUploadButton.setEnabled(true);
                    mLoading = false;

                    if (mAction.equals(ACIONT_DEFAULT)) {
                        sendDefaultSuccessMsg(responseInfo.result);
                    } else if (mAction.equals(ACIONT_PUBLISH_HOMEWORK)) {
                        sendTeacherHomeWorkSuccessMsg(responseInfo.result);
                    } else if (mAction.equals(ACIONT_PUBLISH_GUIDANCE)) {
                        sendTeacherGuidanceSuccessMsg(responseInfo.result);
                    } else if (mAction
                            .equals(ACIONT_STUDENT_COMMIT_HOMEWORK_AGAIN)) {
                        addHomeworkFileList(responseInfo.result);
                        sendStudentCommitHomeworkAgain();
                        return;
                    } else if (mAction
                            .equals(ACIONT_STUDENT_COMMIT_GUIDANCE_AGAIN)) {
                        addGuidanceFileList(responseInfo.result, mUserId,
                                mUserName);
                        sendStudentCommitGuidanceAgain();
                        return;
                    } else if (mAction
                            .equals(ACIONT_STUDENT_COMMIT_WORK_ANSWER)) {
                        sendStudentWorkAnswerSuccessMsg(responseInfo.result);
                    } else if (mAction.equals(ACIONT_COMMIT_FEEDBACK_PIC)) {
                        // Feedback succeeds only on status "200" with a non-empty url; an empty
                        // url posts a failure event. Any other status or unparsable JSON posts
                        // nothing, and the screen closes either way.
                        String json = responseInfo.result.toString();

                        JSONObject jsonObject = JSONUtils
                                .stringToJsonObject(json);
                        if (jsonObject != null) {
                            String status = jsonObject.optString("status");
                            // success
                            if ("200".equals(status)) {
                                String url = jsonObject.optString("url");
                                Log.d("T9", "url = " + url);
                                if (!TextUtils.isEmpty(url)) {
                                    sendImgSendStatus(true, url, mImgPath);
                                } else {
                                    sendImgSendStatus(false, url, mImgPath);
                                }

                            }
                        }

                    }
                    finish();
                }
            }

        }

        /**
         * Unlike onSuccess, the screen stays open with the button enabled again, so the user can
         * retry the same image.
         */
        @Override
        public void onFailure(HttpException error, String msg) {
            if (!isFinishing()) {
                Log.e("uploader", "onFailure, error=" + msg);
                ToastUtil.showToast(ImagePreviewActivity.this, "上传失败，请稍后再试");
                dismissMyDialog();
                mUploadButton.setEnabled(true);
                mLoading = false;
            }
        }

        /**
         * Turns byte counts into a percentage; for example, 512 of 2048 bytes gives 512 * 100 /
         * 2048 = 25. Only upload progress is reported.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (isUploading) {
                int progress = (int) (current * 100 / total);
                loadMyDialogProgress(progress, -1);
            }

        }
    }

    /**
     * 改变文件集合 单一文件
     * 
     * @param result
     */
    private void addHomeworkFileList(String result) {
        // An empty result or invalid JSON adds no record. In that case the submission is sent
        // without a fileResource entry.
        JSONObject extraObject;
        if (!TextUtils.isEmpty(result)) {
            try {
                extraObject = new JSONObject(result);
                mFileList.add(newHomeworkResObject(extraObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 改变文件集合 单一文件
     * 
     * @param result
     */
    private void addGuidanceFileList(String result, String userId,
            String userName) {
        // Same as the homework version, but the record also carries the submitting user's ID and
        // name.
        JSONObject extraObject;
        if (!TextUtils.isEmpty(result)) {
            try {
                extraObject = new JSONObject(result);
                mFileList.add(newGuidanceResObject(extraObject, userId,
                        userName));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 新建文件报文
     * 
     * @param extraObject
     */
    private JSONObject newHomeworkResObject(JSONObject extraObject) {
        // Maps upload response fields to the homework submission's names: resourceName to
        // resourceOldName and resourceUrl to fid, with fileType fixed at "2". optString turns
        // missing keys into "".
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceOldName",
                    extraObject.optString("resourceName"));
            resourceObject.put("resourceExt",
                    extraObject.optString("resourceExt"));
            resourceObject.put("resourceSize",
                    extraObject.optString("resourceSize"));
            resourceObject.put("fileType", "2");
            resourceObject.put("fid", extraObject.optString("resourceUrl"));
            resourceObject.put("md5", extraObject.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * 新建文件报文
     * 
     * @param extraObject
     */
    private JSONObject newGuidanceResObject(JSONObject extraObject,
            String userId, String userName) {
        // The guidance record uses its own field names: resourceExt becomes ext and resourceSize
        // becomes length. It adds userId, userName and a platformCode read freshly from the stored
        // user.
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceId",
                    extraObject.optString("resourceId"));
            resourceObject.put("resourceName",
                    extraObject.optString("resourceName"));
            resourceObject.put("userId", userId);
            resourceObject.put("userName", userName);
            resourceObject.put("platformCode", ((JyUser) EyuApplication.I.readObject("eyu.user")).getPlatformCode());
            resourceObject.put("ext",
                    extraObject.optString("resourceExt"));
            resourceObject.put("length",
                    extraObject.optString("resourceSize"));
            resourceObject.put("fid", extraObject.optString("resourceUrl"));
            resourceObject.put("md5", extraObject.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * 再次提交作业
     */
    private void sendStudentCommitHomeworkAgain() {
        // Second step of a homework resubmission. It runs from onSuccess after the record has been
        // added to mFileList and posts the collected records to COMMIT_BLEND_HOMEWORK.
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String msg) {
                // Clears the dialog and the loading flag; the message is toasted only if there is
                // one and the screen is still showing.
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(msg)) {
                    if (!isFinishing())
                        Toast.makeText(ImagePreviewActivity.this, msg,
                                Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                // Response code "000000" means success: toast, post the event with the last fid,
                // set RESULT_OK and close. Any other code shows the server's "desc" and leaves the
                // screen open.
                if (!isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;

                    if (result != null) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                if (jsonObject.optString("result").equals(
                                        "000000")) {
                                    Toast.makeText(ImagePreviewActivity.this,
                                            "提交成功", Toast.LENGTH_SHORT).show();
                                    // Uses the newest record, since each upload appends to
                                    // mFileList.
                                    String fid = "";
                                    if (!mFileList.isEmpty()) {
                                        fid = mFileList.get(
                                                mFileList.size() - 1).optString(
                                                "fid");
                                    }
                                    sendStudentCommitHomeworkAgainSuccessMsg(fid);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.showLongToast(
                                            ImagePreviewActivity.this,
                                            jsonObject.optString("desc"));
                                }
                            } catch (JSONException e) {
                                ToastUtil.showLongToast(
                                        ImagePreviewActivity.this, "提交失败，请检查您的网络状况");
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ImagePreviewActivity.this, "提交失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ImagePreviewActivity.this, "提交失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Request body: the user ID and name, the homework ID from the launch extras, and the
        // collected file records.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", mUserId);
            json.put("userName", mUserName);
            json.put("hwId", mHwId);
            JSONArray fileList = new JSONArray();
            if (!mFileList.isEmpty()) {
                for (int i = 0; i < mFileList.size(); i++) {
                    fileList.put(mFileList.get(i));
                }
            }
            // fileResource is sent only when at least one record was collected.
            if (fileList != null && fileList.length() > 0) {
                json.put("fileResource", fileList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.COMMIT_BLEND_HOMEWORK, json);
    }

    private void sendStudentCommitGuidanceAgain() {
        // Second step of a question resubmission, sent through addAnswer with the collected
        // records.
        WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String msg) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(msg)) {
                    if (!isFinishing())
                        Toast.makeText(ImagePreviewActivity.this, msg,
                                Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                // Only a WorkResponse whose result is "000000" counts as success; a null response
                // or any other code shows "提交失败" and keeps the screen open.
                if (!isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;

                    if (result != null) {
                        if (!TextUtils.isEmpty(result.getResult())
                                && "000000".equals(result.getResult())) {
                            Toast.makeText(ImagePreviewActivity.this, "提交成功",
                                    Toast.LENGTH_SHORT).show();
                            sendStudentCommitGuidanceAgainSuccessMsg();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(ImagePreviewActivity.this, "提交失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ImagePreviewActivity.this, "提交失败",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Copies every collected record into the array addAnswer expects.
        JSONArray fileList = new JSONArray();
        if (!mFileList.isEmpty()) {
            for (int i = 0; i < mFileList.size(); i++) {
                fileList.put(mFileList.get(i));
            }
        }
        // Empty fourth argument: the resubmitted answer consists only of the attached file
        // records.
        manager.addAnswer(mPid, mUserId, mUserName, "", fileList);
    }

    // 监听返回按钮事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key so the system does not close the screen itself;
        // keyBackClicked decides instead.
        boolean superResult = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            superResult = true;
            keyBackClicked();
        } else {
            superResult = super.onKeyDown(keyCode, event);
        }
        return superResult;

    }

    // 返回键被按下监听事件
    private void keyBackClicked() {
        // While an upload is running, leaving needs confirmation; otherwise the screen closes at
        // once.
        if (mLoading) {
            showInterruptDialog(); // 显示中断提示对话框
        } else
            finish();
    }

    // 显示中断提示对话框
    private void showInterruptDialog() {
        // Left button ("取消") keeps the upload running and reshows the progress dialog, which a
        // cancel has already dismissed. Right button ("确定") clears mLoading and finishes;
        // callbacks that arrive later see isFinishing and do nothing.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(this);
        dialogBuilder
                .withTitle("当前任务正在上传中，您确定要放弃吗?")
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("取消")
                .withButtonRightText("确定").setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        showMyDialog();
                    }
                }).setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        mLoading = false;
                        ImagePreviewActivity.this.finish();
                    }
                })
                .show();
    }

    /**
     * Cloud upload of the answer image; success is reported through
     * sendStudentWorkAnswerSuccessMsg.
     */
    private void commitWorkAnswer() {
        File f = new File(changeCompressPath());
        UploadFileManager manager = new UploadFileManager();
        manager.uploadBaiduCloud(f, mUserId, new UploadCallback());
    }


    /**
     * Feedback result event: whether an upload URL was returned, the local path shown here and the
     * URL, which is empty on failure.
     */
    private void sendImgSendStatus(boolean result, String url, String localpath) {
        Bundle mbBundle = new Bundle();
        mbBundle.putBoolean("upload_img_success", result);
        mbBundle.putString("local_path", localpath);
        mbBundle.putString("net_url", url);

        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Uses uploadForImg, the only upload call here that is not given the user ID; the response is
     * read as JSON with status and url.
     */
    private void feedbackCommitPic() {
        UploadFileManager manager = new UploadFileManager();
        File f = new File(changeCompressPath());
        manager.uploadForImg(f, new UploadCallback());
    }

    // 显示窗口 上传进度
    private void showMyDialog() {
        // Cancelling the progress dialog (for example with back) does not stop the upload; it
        // opens the confirmation dialog instead.
        showDialog("正在上传");
        setOnDialogCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                showInterruptDialog();
            }
        });
    }

    // 隐藏窗口
    private void dismissMyDialog() {
        // Hides the progress dialog from BaseActivity; called on every path that ends or hands off
        // an upload.
        dismissdialog();
    }

    // 窗口载入进度
    private void loadMyDialogProgress(int loadPro, int localPro) {

    }

}
