/*
 * Plays one audio file, either a local recording or a remote file downloaded into an MD5-named
 * cache. It can also upload the file and, for some student actions, submit it as homework.
 * onCreate reads intent extras into fields, then a storage-permission check leads to downLoadMp3
 * for a preview or to initMediaPlayer, which prepares a MediaPlayer asynchronously and sizes the
 * Anticlockwise countdown. The play button toggles start, pause and resume, and the end of
 * playback is signalled by the countdown reaching zero through the Handler, not by the player.
 * Upload picks a manager from the intent action, and UploadCallback either posts the result on
 * EventBus or sends a second submission request, while back navigation checks a saved-recording
 * preference keyed by user and homework or guidance id to offer keeping the file.
 */
package net.cylalix.app.eyu.ui.loacl.media.audio;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cylalix.apigateway.security.login.MD5Util;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.CmsUploadFileManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.ui.work.audio.Anticlockwise;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明: 播放和上传音频Acitvty 在播放和上传音频时，显示此页面
 */
public class AudioPlayActivity extends BaseActivity{

    /**
     * The upload and re-record buttons start visible unless the screen is a preview or a local
     * file; uploadBtn visibility later doubles as onBackPressed's test for whether a save prompt
     * may apply.
     */
    private Button recordBtn, uploadBtn,rerecordingBtn;//播放、上传、重录按钮
    private MediaPlayer mediaPlayer;
    private ImageButton leftBtn; //返回按钮
    /**
     * Either a local path or a remote URL; in preview mode it is the download URL, otherwise
     * initMediaPlayer opens it directly.
     */
    private String fileName = ""; //文件的绝对路径
    /**
     * Matched against the intent action in initData to switch on preview mode.
     */
    private String ACTION_PREVIEW = "action_preview";//预览音频
    /**
     * True while the player is running; the play button, onPause and the upload button all read or
     * reset it.
     */
    private boolean isPlay = false;//文件是否播放或暂停
    private boolean isPreview = false;
    /**
     * Only the first press of the play button calls playAudio; later presses go through pauseAudio
     * or goOnAudio, so after playback ends a press resumes from currentPosition, which
     * onMeadiaFinished has reset to zero.
     */
    private boolean isFirstPlay = true; //是否第一次播放音频
    private String title = "";//文件名
    private TextView titleTextView;
    /**
     * Like preview, hides upload and re-record and makes the countdown use the player's own
     * length.
     */
    private boolean fromLocal = false;
    /**
     * Only affects initTimer, choosing the player's length over the MP3Duration extra.
     */
    private boolean localChoose = false;

    //WORK START
    private JyUser mJyUser;
    private CmsUploadFileManager mCmsUploadManager;
    private HttpUtils mHttpUtils;
    private String mUserId;
    private String mUserName;
    private String mHwId; // 主题ID或者作业ID
    private String mPid; // 辅导作业id

    private UploadDialog mUploadDialog;

    /**
     * Set true by UploadCallback.onLoading and false on each upload or submit outcome; back
     * handling uses it to offer the cancel dialog instead of leaving.
     */
    private boolean mLoading = false;
    /**
     * Player length in whole seconds, rounded up in onPrepared.
     */
    private int Duration = 0;

    /**
     * Playback position in milliseconds captured on pause and used by goOnAudio to seek before
     * restarting.
     */
    private int currentPosition = 0;
    /**
     * Length in seconds supplied by the caller, defaulting to 0, used for the countdown when the
     * length is not taken from the player.
     */
    private int MP3Duration = 0;
    //WORK END

    private String mAction = "";

    /**
     * Collects one resource object per successful upload in the student resubmit flows; the whole
     * list is sent each time, so a second upload on the same screen sends both files.
     */
    private List<JSONObject> mFileList = new ArrayList<JSONObject>();

    private UploadFileManager mUploadManager = new UploadFileManager();

    /**
     * Countdown view that marks the end of playback; it is restarted, paused and resumed alongside
     * the player.
     */
    private Anticlockwise mTimer;

    /**
     * Receives the empty message posted when the countdown finishes, so the button reset runs
     * through the Handler's queue.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stops the countdown and resets it through initTimer before restoring the play
            // button, so the next play counts from the full length again.
            mTimer.stop();
            initTimer();
            onMeadiaFinished();
        }
    };
    /**
     * Static, so it is shared by every instance of this activity; a second screen opened on a URL
     * already being fetched does not start a second download into the same cache file.
     */
    private static HashSet<String> downloadingMP3Urls = new HashSet<String>(); //正在下载的url集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_play_activity);
        initParams();
        // initData must run before initUI because initUI reads isPreview and fromLocal to hide the
        // upload and re-record buttons.
        initData();
        initUI();
    }

    private void initParams(){
        mJyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUserId = intent.getStringExtra("UserId");
            fileName = intent.getStringExtra("filePath");
            title = intent.getStringExtra("title");
            MP3Duration = intent.getIntExtra("MP3Duration", 0);
            fromLocal = intent.getBooleanExtra("fromLocal", false);
            localChoose = intent.getBooleanExtra("localChoose", false);

            // The action selects a student submit flow or preview mode here, and the upload route
            // later in upLoadAudio and UploadCallback.
            mAction = intent.getAction();

            if (!TextUtils.isEmpty(mAction)) {
                // 学生提交主题作业
                if (mAction.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")) {
                    mUserName = intent.getStringExtra("UserName");
                    mHwId = intent.getStringExtra("HwId");
                }
                // 学生提交辅导作业
                else if (mAction.equals("STUDENT_COMMIT_GUIDANCE_AGAIN")) {
                    mUserName = intent.getStringExtra("UserName");
                    mPid = intent.getStringExtra("Pid");
                }
                // 学生提交作答
                else if (mAction.equals("STUDENT_COMMIT_WORK_ANSWER")) {
                    mHwId = intent.getStringExtra("HwId");
                }

                else if (mAction.equals(ACTION_PREVIEW)) {
                    isPreview = true;
                }
            }
        }
        // finish() does not end onCreate, so initUI still runs after this branch; only the
        // permission check, and with it player setup, is skipped.
        if(TextUtils.isEmpty(fileName)){
            ToastUtil.showToast(this, "文件路径错误");
            finish();
        }else{
            // Player setup continues in onRequestPermissionsSuccess or stops in
            // onRequestPermissionsFailed.
            checkPermissions(1, permissions);
        }
    }
    final String permissions[] = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    void initUI() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        // Countdown completion is forwarded to the Handler as message 0, which performs the
        // end-of-playback reset.
        mTimer = (Anticlockwise) findViewById(R.id.id_timer);
        mTimer.setOnTimeCompleteListener(new Anticlockwise.OnTimeCompleteListener() {
            @Override
            public void onTimeComplete() {
                handler.sendEmptyMessage(0);
            }
        });
        recordBtn = (Button) findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFirstPlay) {
                    //需要从头开始播放
                    playAudio();
                    recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
                    //变为暂停状态
                    isFirstPlay = false;
                } else {
                    if (isPlay) {
                        //暂停状态
                        pauseAudio();

                    } else {
                        goOnAudio();
                    }
                }
            }
        });
        uploadBtn = (Button) findViewById(R.id.uploadBtn);
        rerecordingBtn = (Button) findViewById(R.id.rerecordingBtn);
        // Preview and local files can only be listened to, so no upload or re-record is offered.
        if(isPreview || fromLocal){
            uploadBtn.setVisibility(View.GONE);
            rerecordingBtn.setVisibility(View.GONE);
        }
        uploadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops before the upload starts, and isPlay is cleared so onPause will
                // not try to pause the stopped player.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                isPlay = false;
                // Without a network the upload is not attempted; only a toast is shown and the
                // screen stays as it is.
                if (NetWorkUtil.isAvailable(AudioPlayActivity.this)) {
                    upLoadAudio();
                } else {
                    Toast.makeText(AudioPlayActivity.this, R.string.network_offline, Toast.LENGTH_LONG).show();
                }
            }
        });
        rerecordingBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                // Forgets any recording saved for this user and work item, keyed by HwId or, when
                // that is empty, Pid, the same key choice used on back and after upload.
                EyuPreference.I().removeKey(AudioRecordActivity.getRecordingMP3SaveKey(mUserId, TextUtils.isEmpty(mHwId) ? mPid : mHwId));
                finish();
            }
        });
        //显示文件名
        titleTextView = (TextView) findViewById(R.id.audio_title);
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
    }

    /**
     * Parses the upload response and appends it to mFileList in homework shape; an empty or
     * unparsable response adds nothing, so the submit then goes out with only the files gathered
     * so far.
     */
    private void addHomeworkFileList(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject extraObject = new JSONObject(result);
                mFileList.add(newHomeworkResObject(extraObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Guidance counterpart of addHomeworkFileList, which also attaches the submitting user to the
     * entry.
     */
    private void addGuidanceFileList(String result, String userId, String userName) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject extraObject = new JSONObject(result);
                mFileList.add(newGuidanceResObject(extraObject, userId, userName));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps upload response fields onto homework submission names: resourceName becomes
     * resourceOldName and resourceUrl becomes fid, and missing fields become empty strings through
     * optString.
     */
    private JSONObject newHomeworkResObject(JSONObject extraObject) {
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceOldName",extraObject.optString("resourceName"));
            resourceObject.put("resourceExt",extraObject.optString("resourceExt"));
            resourceObject.put("resourceSize",extraObject.optString("resourceSize"));
            // Fixed file type code sent for audio in homework submissions.
            resourceObject.put("fileType","2");
            resourceObject.put("fid",extraObject.optString("resourceUrl"));
            resourceObject.put("md5",extraObject.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * Guidance submission shape: keeps resourceId and resourceName, renames resourceExt to ext,
     * resourceSize to length and resourceUrl to fid.
     */
    private JSONObject newGuidanceResObject(JSONObject extraObject, String userId, String userName) {
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceId", extraObject.optString("resourceId"));
            resourceObject.put("resourceName", extraObject.optString("resourceName"));
            resourceObject.put("userId", userId);
            resourceObject.put("userName", userName);
            // Reads the stored user again instead of using mJyUser, which initParams loaded from
            // the same key.
            resourceObject.put("platformCode",
                    ((JyUser)EyuApplication.I.readObject("eyu.user")).getPlatformCode());
            resourceObject.put("ext", extraObject.optString("resourceExt"));
            resourceObject.put("length", extraObject.optString("resourceSize"));
            resourceObject.put("fid", extraObject.optString("resourceUrl"));
            resourceObject.put("md5", extraObject.optString("md5"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * Submits the homework again with every uploaded file in mFileList; result code "000000" means
     * success, and any other code shows the server's desc message and leaves the screen open.
     */
    private void sendStudentCommitHomeworkAgain() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(error)) {
                    if (!AudioPlayActivity.this.isFinishing()) {
                        Toast.makeText(AudioPlayActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void OnEnd(String result) {
                // Ignored once the activity is finishing, so no toast or EventBus post comes from
                // a closing screen.
                if (!AudioPlayActivity.this.isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;

                    if (result != null) {
                        if (!TextUtils.isEmpty(result)) {

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optString("result").equals("000000")) {
                                    Toast.makeText(AudioPlayActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    // ResId is the fid of the most recently added file, e.g. after
                                    // two uploads on this screen it is the second one's
                                    // resourceUrl; it stays empty if nothing was added.
                                    String fid = "";
                                    if(!mFileList.isEmpty()){
                                        fid = mFileList.get(mFileList.size() -1).optString("fid");
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("SubmitSuccess", true);
                                    bundle.putString("ResId", fid);
                                    // Listeners on the default EventBus learn of the submission
                                    // through the SubmitSuccess flag and ResId.
                                    EventBus.getDefault().post(bundle);
                                    setResult(RESULT_OK);
                                    finish();

                                } else {
                                    ToastUtil.showLongToast(AudioPlayActivity.this, jsonObject.optString("desc"));
                                }
                            } catch (JSONException e) {
                                // A response body that is not JSON is reported as a network
                                // problem.
                                ToastUtil.showLongToast(AudioPlayActivity.this, "提交失败，请检查您的网络状况");
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(AudioPlayActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AudioPlayActivity.this, "提交失败", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
        // fileResource is added only when at least one file was collected, so with an empty list
        // the request carries just userId, userName and hwId.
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
            if (fileList != null && fileList.length() > 0) {
                json.put("fileResource", fileList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response arrives in the listener set above, which dismisses the upload dialog and
        // clears mLoading.
        manager.startWorkJSONObjectLoad(HttpActions.COMMIT_BLEND_HOMEWORK, json);
    }


    /**
     * Guidance counterpart of sendStudentCommitHomeworkAgain, using a manager that returns a
     * parsed WorkResponse; success is again result code "000000" and is announced with
     * CommitGuidanceSuccess.
     */
    private void sendStudentCommitGuidanceAgain() {
        WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(error)) {
                    if (!AudioPlayActivity.this.isFinishing()) {
                        Toast.makeText(AudioPlayActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!AudioPlayActivity.this.isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;

                    if (result != null) {

                        if (!TextUtils.isEmpty(result.getResult())
                                && "000000".equals(result.getResult())) {
                            Toast.makeText(AudioPlayActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("CommitGuidanceSuccess", true);
                            EventBus.getDefault().post(bundle);
                            setResult(RESULT_OK);
                            finish();

                        } else {
                            Toast.makeText(AudioPlayActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AudioPlayActivity.this, "提交失败", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        JSONArray fileList = new JSONArray();
        if (!mFileList.isEmpty()) {
            for (int i = 0; i < mFileList.size(); i++) {
                fileList.put(mFileList.get(i));
            }
        }
        // Sends the guidance id, the user and all collected files; the outcome arrives in the
        // listener above.
        manager.addAnswer(mPid, mUserId, mUserName, "", fileList);
    }

    private String getResourceId(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.getString("resourceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 下载音频文件并播放
     */
    void downLoadMp3(){
        // The cache file name is the MD5 of the URL plus .mp3, so the same URL always maps to the
        // same file and a second preview plays from cache without downloading.
        Log.d("AudioPlayActivity downLoadMp3:" + fileName);
        mHttpUtils = new HttpUtils();
        final String mp3Path = FileUtil.getAudioCacheFilePath() + File.separator + MD5Util.getMD5(fileName) + ".mp3";
        //先判断是否已经存在相应的mp3存在
        File mp3File = new File(mp3Path);
        // An existing cache file is opened at once; if it is unreadable, initMediaPlayer deletes
        // it and closes the screen, and if it reports zero length, onPrepared deletes it and
        // fetches it again.
        if (mp3File.exists()) {
            initMediaPlayer(mp3Path);
        } else {
            // The loading dialog is shown even when another instance is already downloading this
            // URL; in that case this screen starts no request of its own and the dialog stays up.
            showDialog("正在加载");
            //避免同一url下载两次
            if(isMp3Downloading(fileName)){
                Log.d("AudioPlayActivity downLoadMp3  MP3URLSET.contains:" + mp3Path);
            }else{
                // Marked before the request starts, so any screen opening the same URL in the
                // meantime skips its own download.
                downloadingMP3Urls.add(fileName);
                mHttpUtils.download(fileName, mp3Path, new RequestCallBack<File>() {
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        Log.d("AudioPlayActivity downLoadMp3  onSuccess");
                        // Removed on both success and failure so that a later attempt can download
                        // again.
                        removeDownloadingUrl(fileName);
                        dismissdialog();
                        File mFile = responseInfo.result;
                        if (mFile != null) {
                            initMediaPlayer(mp3Path);
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.d("AudioPlayActivity downLoadMp3  onFailure");
                        removeDownloadingUrl(fileName);
                        // An HTTP 500 here is treated as the server still converting the file, and
                        // the screen closes; other failures keep it open with the dialog
                        // dismissed.
                        if (error != null
                                && error.getExceptionCode() == 500) {
                            ToastUtil.showToast(AudioPlayActivity.this, "服务器正在转码");
                            finish();
                        } else {
                            ToastUtil.showToast(AudioPlayActivity.this, "音频文件下载失败");
                        }
                        dismissdialog();
                    }

                    @Override
                    public void onStart() {
                        Log.d("AudioPlayActivity downLoadMp3  onStart");
                        super.onStart();
                    }
                });
            }
        }
    }

    /**
     * 准备播放指定路径的音频文件
     * @param fileName 音频文件路径
     */
    void initMediaPlayer(String fileName) {
        // Opens the given path, either a local recording or the cached download, and prepares it
        // asynchronously; setup failures close the screen unless this.fileName is still being
        // downloaded.
        Log.d("AudioPlayActivity initMediaPlayer:" + fileName);
        if (!FileUtil.checkFileExist(fileName)) {
            ToastUtil.showToast(this, "获取音频失败");
            finish();
        } else {
            mediaPlayer = new MediaPlayer();
            // The stream type is set while the player is still idle, before preparation.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(this, Uri.parse(fileName));
            } catch (Exception e) {
                // In preview mode this.fileName is the URL and the parameter is its cache path;
                // while that URL is still downloading, the partly written file is left in place
                // and the dialog stays up.
                if(isMp3Downloading(this.fileName)){
                    showDialog();
                    Log.d("AudioPlayActivity initMediaPlayer contains:" + this.fileName);
                    return;
                }
                // An unreadable cache file is deleted so the next preview of the URL downloads it
                // again instead of reusing it.
                File mFile = new File(fileName);
                if(mFile.exists()){
                    mFile.delete();
                }
                e.printStackTrace();
                ToastUtil.showToast(this, "获取音频失败,请重试");
                finish();
                return;
            }

            // Left empty: the end of playback is handled when the countdown finishes, not here.
            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {

                }
            });

            mediaPlayer.setOnPreparedListener(new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer arg0) {
                    // Milliseconds are rounded up to whole seconds, e.g. 61200 ms gives 62 and 0
                    // ms gives 0.
                    Duration = (int) Math.ceil(mediaPlayer.getDuration() / 1000.0);
                    initTimer();
                    dismissdialog();
                    //预览时长为0时，删除缓存文件并重新下载
                    if(isPreview && Duration == 0){
                        // Deleting the file first is what makes downLoadMp3 miss its cache check
                        // and start a real download.
                        File mFile = new File(fileName);
                        if(mFile.exists()){
                           mFile.delete();
                           downLoadMp3();
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.d("AudioPlayActivity setOnErrorListener:" + what);
                    Log.d("AudioPlayActivity setOnErrorListener:" + extra);
                    // -38: 播放器状态不允许当前操作，不提示
                    if(what != -38){
                        ToastUtil.showToast(AudioPlayActivity.this, "获取音频失败,请重试");
                    }
                    // Returning false lets MediaPlayer go on to call the OnCompletionListener,
                    // which does nothing here.
                    return false;
                }
            });

            // Preparation finishes in onPrepared, which sets Duration, sizes the countdown and
            // closes the loading dialog.
            mediaPlayer.prepareAsync();

        }
    }
    /**
     * 播放完毕后，恢复播放按钮状态
     */
    private void onMeadiaFinished() {
        // Called from the Handler when the countdown ends; currentPosition goes back to 0 so the
        // next press, routed to goOnAudio because isFirstPlay stays false, plays from the start.
        if (recordBtn != null) {
            recordBtn.setEnabled(true);
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        // Preview screens never offer upload, even though pauseAudio can reveal the button in
        // other modes.
        if(isPreview){
            uploadBtn.setVisibility(View.GONE);
            rerecordingBtn.setVisibility(View.GONE);
        }
        currentPosition = 0;
        isPlay = false;
    }

    /**
     * Starts the player and restarts the countdown from its full length.
     */
    private void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            isPlay = true;
            mTimer.reStart();
        }
    }

    private void pauseAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // Saved in milliseconds for the seek in goOnAudio.
            currentPosition = mediaPlayer.getCurrentPosition();
            // Pausing reveals upload for a fresh recording, while preview and local files stay
            // listen-only.
            if (uploadBtn != null&&!isPreview
                    &&!fromLocal) {
                uploadBtn.setVisibility(View.VISIBLE);
            }
            recordBtn.setBackgroundResource(R.drawable.audio_play_selector);
        }
        isPlay = false;
        mTimer.onPause();
    }

    //从暂停处开始播放
    private void goOnAudio() {
        if (mediaPlayer != null) {
            // Seeking to currentPosition makes playback after onMeadiaFinished restart at 0, while
            // a normal pause resumes where it stopped.
            mediaPlayer.seekTo(currentPosition);
            mediaPlayer.start();
        }
        recordBtn.setBackgroundResource(R.drawable.audio_pause_selector);
        isPlay = true;
        mTimer.onResume();
    }

    //上传录音文件
    private void upLoadAudio() {
        // The progress dialog is cancellable, and cancelling it opens the interrupt dialog through
        // the listener set in showMyDialog.
        showMyDialog();
        File file = new File(fileName);
        // ACTION_UPLOAD_AMS follows the user's net disk setting, the teacher publish actions
        // follow the work setting, and every other action, including student submits, uses
        // mUploadManager.uploadBaiduCloud; each route reports back through a new UploadCallback.
        if (mAction.equals("ACTION_UPLOAD_AMS")) {
            if (!mJyUser.isNetDiskUseBaiduCloud()) {
                mCmsUploadManager = new CmsUploadFileManager(file, mUserId,
                        new UploadCallback());
                mCmsUploadManager.upload2CMS();
            } else {
                mUploadManager.uploadNetdiskBaiduCloud(file, mUserId,
                        new UploadCallback());
            }
        } else if (mAction.equals("TEACHER_PUBLISH_HOMEWORK")
                || mAction.equals("TEACHER_PUBLISH_GUIDANCE")) {
            if (!mJyUser.isWorkUseBaiduCloud()) {
                mCmsUploadManager = new CmsUploadFileManager(file, mUserId,
                        new UploadCallback());
                mCmsUploadManager.upload2CMS();
            } else {
                mUploadManager.uploadBaiduCloud(file, mUserId, new UploadCallback());
            }
        } else if (mAction.equals("STUDENT_COMMIT_WORK_ANSWER")
                || mAction.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")
                || mAction.equals("STUDENT_COMMIT_GUIDANCE_AGAIN")) {
            mUploadManager.uploadBaiduCloud(file, mUserId, new UploadCallback());
        } else {
            mUploadManager.uploadBaiduCloud(file, mUserId, new UploadCallback());
        }
    }

    /**
     * Asks whether to abandon a running upload: abandoning cancels the multipart upload on
     * mUploadManager and, if one was created, the CMS upload, and continuing shows the progress
     * dialog again.
     */
    private void showInterruptDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(AudioPlayActivity.this);
        dialogBuilder.withTitle("音频正在上传，确定放弃吗？").withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("放弃上传").withButtonRightText("继续上传")
                .setButtonLeftClick(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogBuilder.dismiss();
                        mUploadManager.cancelBaiduCloudMultipartUpload();
                        if (mCmsUploadManager != null) {
                            mCmsUploadManager.cancelUpload();
                        }
                        Toast.makeText(AudioPlayActivity.this, "已取消上传",
                                Toast.LENGTH_SHORT).show();
                    }
                }).setButtonRightClick(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        showMyDialog();
                    }
                }).show();
    }

    /**
     * Preview and local files take the length from the prepared player, while fresh recordings use
     * the caller's value, e.g. MP3Duration 30 counts down 30 s whatever the player reports.
     */
    void initTimer(){
        if(isPreview || localChoose || fromLocal){
            mTimer.initTime(Duration);
        }else{
            mTimer.initTime(MP3Duration);
        }
    }

    /**
     * Stops playback, then either asks before abandoning a running upload or closes at once.
     */
    public void keyBackClicked() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (mLoading) {
            showInterruptDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onPause(){
        // Pausing on leave stores currentPosition, so returning and pressing play resumes from
        // there.
        if (isPlay) {
            pauseAudio();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Frees the native player, which is null when initMediaPlayer never created it, e.g. after
        // a permission failure or an empty path.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
        // The toast appears only when request is true; loading continues either way.
        if(request){
            ToastUtil.showToast(this, "授权成功");
        }
        // Preview mode downloads the URL first, while otherwise fileName is already a local file.
        if(isPreview){
            downLoadMp3();
        }else{
            initMediaPlayer(fileName);
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int []grantResults) {
        // Without the permission the screen cannot load audio, so it closes.
        ToastUtil.showToast(this, "录音功能需要获取相关权限才能正常使用");
        finish();
    }

    /**
     * 判断当前音频是否在下载
     * @param url 音频地址
     * @return 正在下载时返回true
     */
    private boolean isMp3Downloading(String url){
        // Scans the shared set comparing with equals, so the result is true exactly when the URL
        // is in downloadingMP3Urls.
        for (String urlValue : downloadingMP3Urls) {
            if(urlValue.equals(url)){
                return true;
            }
        }
        return false;
    }

    private void removeDownloadingUrl(String url){
        for (String urlValue : downloadingMP3Urls) {
            if(urlValue.equals(url)){
                // Breaking right after the remove keeps the loop from advancing its iterator over
                // the changed set.
                downloadingMP3Urls.remove(urlValue);
                break;
            }
        }
    }

    @Override
    public void onBackPressed(){
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        // A visible upload button with no upload running means a fresh recording is on screen, so
        // leaving may prompt to keep it.
        if(uploadBtn.getVisibility() == View.VISIBLE && !mLoading) {
            // Path stored by saveCurMP3 for this user and work item, or null if none was saved.
            String lastMP3Path = EyuPreference.I().getString(AudioRecordActivity.getRecordingMP3SaveKey(mUserId, TextUtils.isEmpty(mHwId) ? mPid : mHwId), null);
            // If this recording is already the saved one, no prompt is needed and the screen
            // returns RESULT_OK.
            if(!fileName.equals(lastMP3Path)){
                showSaveDialog();
            }else{
                setResult(RESULT_OK);
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }
    private void showSaveDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(AudioPlayActivity.this);
        // Touching outside does not close the prompt, so a choice between cancel and save is
        // required.
        dialogBuilder.isCancelableOnTouchOutside(false);
        dialogBuilder.withTitle(getString(R.string.mic_save_tip)).withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText(getString(R.string.cancel)).withButtonRightText(getString(R.string.save))
                .setButtonLeftClick(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogBuilder.dismiss();
                        // Cancel discards any recording saved for this item, not only this file;
                        // both buttons return RESULT_OK.
                        EyuPreference.I().removeKey(AudioRecordActivity.getRecordingMP3SaveKey(mUserId, TextUtils.isEmpty(mHwId) ? mPid : mHwId));
                        setResult(RESULT_OK);
                        finish();
                    }
                }).setButtonRightClick(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        saveCurMP3();
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
    }

    /**
     * Stores the current path under the shared recording key, so a later onBackPressed with the
     * same file skips the prompt.
     */
    private void saveCurMP3() {
        EyuPreference.I().putString(AudioRecordActivity.getRecordingMP3SaveKey(mUserId, TextUtils.isEmpty(mHwId) ? mPid : mHwId), fileName);
        ToastUtil.showToast(this, "已保存，下次录音时可以直接使用");
    }
    private void showMyDialog() {
        showDialog("正在上传");
        // Cancelling the progress dialog does not stop the upload; it only opens the interrupt
        // dialog.
        setOnDialogCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showInterruptDialog();
            }
        });
    }

    private void dismissMyDialog() {
        dismissdialog();
    }

    private void loadMyDialogProgress(int progress) {
    }

    /**
     * Receives the result of whichever upload route upLoadAudio picked and, based on mAction,
     * turns it into an EventBus post or a follow-up submit.
     */
    class UploadCallback extends RequestCallBack<String> {
        public UploadCallback() {
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Results arriving after the screen began finishing are ignored.
            if (!AudioPlayActivity.this.isFinishing()) {
                if(responseInfo == null){
                    finish();
                    return;
                }
                android.util.Log.e("AudioUpload", "onSuccess, responseInfo="
                        + responseInfo);
                if (responseInfo != null) {
                    android.util.Log.e("AudioUpload", "onSuccess, responseInfo.result="
                            + responseInfo.result);
                }
                mLoading = false;
                // A successful upload clears the saved-recording entry, so the file is not offered
                // for reuse.
                EyuPreference.I().removeKey(AudioRecordActivity.getRecordingMP3SaveKey(mUserId, TextUtils.isEmpty(mHwId) ? mPid : mHwId));
                // The upload and teacher branches post the response body, the local path and
                // extra_type 2 under a branch-specific status key, then the screen closes with
                // RESULT_OK.
                if (mAction.equals("ACIONT_DEFAULT") || mAction.equals("ACTION_UPLOAD_AMS")) {
                    Bundle mbBundle = new Bundle();
                    mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
                    mbBundle.putString("extra_info", responseInfo.result);
                    mbBundle.putString("path", fileName);
                    mbBundle.putInt("extra_type", 2);
                    EventBus.getDefault().post(mbBundle);
                }
                // 教师发布主题作业
                else if (mAction.equals("TEACHER_PUBLISH_HOMEWORK")) {
                    Bundle mbBundle = new Bundle();
                    mbBundle.putString("teacher_homework_upload", Constant.UPLOAD_SUCCESS);
                    mbBundle.putString("extra_info", responseInfo.result);
                    mbBundle.putString("path", fileName);
                    mbBundle.putInt("extra_type", 2);
                    EventBus.getDefault().post(mbBundle);
                }

                // 教师发布辅导作业
                else if (mAction.equals("TEACHER_PUBLISH_GUIDANCE")) {
                    Bundle mbBundle = new Bundle();
                    mbBundle.putString("teacher_guidance_upload", Constant.UPLOAD_SUCCESS);
                    mbBundle.putString("extra_info", responseInfo.result);
                    mbBundle.putString("path", fileName);
                    mbBundle.putInt("extra_type", 2);
                    EventBus.getDefault().post(mbBundle);
                }
                // 学生提交主题作业
                else if (mAction.equals("STUDENT_COMMIT_HOMEWORK_AGAIN")) {
                    addHomeworkFileList(responseInfo.result);
                    sendStudentCommitHomeworkAgain();
                    // The student resubmit branches return here: the upload dialog stays up, and
                    // the submit listener closes the screen on success.
                    return;
                }
                // 学生提交辅导作业
                else if (mAction.equals("STUDENT_COMMIT_GUIDANCE_AGAIN")) {
                    addGuidanceFileList(responseInfo.result, mUserId, mUserName);
                    sendStudentCommitGuidanceAgain();
                    return;
                }
                // 学生提交作答
                else if (mAction.equals("STUDENT_COMMIT_WORK_ANSWER")) {
                    Bundle mbBundle = new Bundle();
                    mbBundle.putString("student_work_answer", Constant.UPLOAD_SUCCESS);
                    mbBundle.putString("extra_info", responseInfo.result);
                    mbBundle.putString("path", fileName);
                    // Student answers tag the upload with answer_type "3" instead of extra_type.
                    mbBundle.putString("answer_type", "3");
                    EventBus.getDefault().post(mbBundle);
                }

                // Reached by every action except the two resubmits, including actions that match
                // no branch and so post nothing.
                ToastUtil.showToast(AudioPlayActivity.this, "音频文件上传成功");
                dismissMyDialog();
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (!AudioPlayActivity.this.isFinishing()) {
                android.util.Log.e("AudioUpload", "onFailure, error=" + msg);
                ToastUtil.showToast(AudioPlayActivity.this, "上传失败，请稍后再试");
                mLoading = false;
                dismissMyDialog();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Any progress report marks an upload as running, which back handling checks.
            mLoading = true;
            if (isUploading) {
                android.util.Log.e("AudioUpload", "onLoading, progress=" + 100 * current
                        / total + "%");
                // Percentage computed in long arithmetic, e.g. current 500 of total 2000 gives 25.
                loadMyDialogProgress((int) (100 * current / total));
            }
            super.onLoading(total, current, isUploading);
        }

    }

    /**
     * Pairs a URL with a time, and only the URL counts for equality and hashing.
     */
    private class Mp3Url {
        String url;
        long time;

        public Mp3Url(String url, long time) {
            this.url = url;
            this.time = time;
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Two Mp3Url objects with equal url strings compare equal whatever their time.
            if(!(obj instanceof Mp3Url)){
                return false;
            }else if(obj == this){
                return true;
            }else{
               return url.equals(((Mp3Url)obj).url);
            }
        }
    }
}
