/*
 * Implements a bottom-anchored dialog where the user writes a text comment on a piece of work and
 * attaches up to five MP3 voice clips, each recorded by pressing and holding a button. Touch
 * events on the hold button start an MP3Recorder and a floating animation overlay. On release, a
 * kept clip is added to recorderFiles and shown as an item in a flow layout, where it can be
 * played with a MediaPlayer or deleted. On send, every clip whose isRecorder flag is set is
 * uploaded in turn, each success starting the next. Only after the last upload does the dialog
 * close and pass the text and full list to the listener; with no pending clips it passes them
 * straight away.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.czt.mp3recorder.OnMp3RecoderStopListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.netdisk.bean.FlowLayout;
import net.cylalix.app.eyu.ui.work.bean.PostilRecorderFileInfo;
import net.cylalix.app.eyu.util.PermissionsUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.EmojiEditText;
import net.cylalix.app.eyu.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click and touch listener. onClick handles cancel, the voice/keyboard
 * toggle and both send buttons, while onTouch reacts only to voice_panel_btn.
 */
public class WorkPostilDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {

    /**
     * Cap on clips, checked on ACTION_DOWN. The title shows the remaining slots as
     * MAX_RECORDER_NUM minus the list size.
     */
    public static final int MAX_RECORDER_NUM = 5;
    private static final String TAG = "WorkPostilDialog";
    private TextView tv_empty_tip;
    private FlowLayout flowlayout_audio;
    private int screenWidth, screenHeight;
    /**
     * Holds DisplayMetrics.density, a scale factor such as 2.0 or 3.0, not a dpi value.
     * createRecorderLayout uses it to widen a clip item by its length.
     */
    private float densityDpi;
    private ImageButton chat_voice_keybord;
    private EmojiEditText msg_edit;
    private Button voice_panel_btn;
    private Button btn_send_text;
    private TextView btn_send_voice;
    private View layout_voice_parent;
    private View text_panel_ll;
    private MediaPlayer mediaPlayer;
    private ImageView iv_record_anim;
    private AlertDialog recordDialog;
    private MP3Recorder mp3Recorder;
    /**
     * Set on touch down and read on touch up to work out the clip's length.
     */
    private long startRecorderTime;
    /**
     * The clip being recorded. Each touch down replaces it, and onRecoderEndDeal reads it once the
     * recorder has stopped.
     */
    private PostilRecorderFileInfo curMP3RecorderFile;

    private ImageView mCancel_record_img;
    private TextView mCancel_record_tv;
    private TextView tv_record_tips;
    private JyUser mJyUser;
    private BaseActivity mContext;
    private TextView tv_reddot;
    private TextView tv_title;
    /**
     * Set when a clip that came in with the dialog is deleted. That keeps send enabled even when
     * no new clip is pending.
     */
    private boolean isDataChange = false;

    UploadFileManager mUploadManager;
    private LoadingDialog mUploadDialog;
    private Lock writeLock = new ReentrantLock();
    /**
     * Tracks whether writeLock is held, so an unlock() with nothing held does nothing instead of
     * calling ReentrantLock.unlock.
     */
    private volatile boolean writeLocked = false;
    /**
     * Bound to the looper of the thread that builds the dialog. The recorder's stop callback is
     * posted through it so view changes happen on that thread.
     */
    Handler mHandler = new Handler();
    ArrayList<JSONObject> resultJsonObjects = new ArrayList<JSONObject>();
    /**
     * True from the start of an upload run until the last clip succeeds, an upload fails, a
     * response fails to parse, or the user abandons. The upload dialog's dismiss listener reads it
     * to tell an interruption from a normal finish.
     */
    private boolean isUploading = false;
    private OnRecorderFileUploadListener mOnRecorderFileUploadListener;
    /**
     * A fresh ArrayList filled from the caller's list, so adds and removes here leave the caller's
     * list alone. The PostilRecorderFileInfo objects themselves are shared with the caller.
     */
    private ArrayList<PostilRecorderFileInfo> recorderFiles;
    private String evaluationContent;
    private String evaluationId;

    public WorkPostilDialog(BaseActivity context, String evaluationContent, ArrayList<PostilRecorderFileInfo> recorderFiles, OnRecorderFileUploadListener onRecorderFileUploadListener) {
        super(context, R.style.ActionSheet);
        // Called straight after super so the window's gravity and size are set before any content
        // is shown.
        initDialog();
        this.mContext = context;
        this.evaluationContent = evaluationContent;
        this.mOnRecorderFileUploadListener = onRecorderFileUploadListener;
        this.recorderFiles = new ArrayList<PostilRecorderFileInfo>();
        if(recorderFiles != null)
            this.recorderFiles.addAll(recorderFiles);
        // The stored user supplies the platform code for new clips and the person id sent with
        // each upload.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        DisplayMetrics dm = new DisplayMetrics();
        // Screen width later caps the width of a clip item in createRecorderLayout.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.density;
        // On any dismissal, stops and releases the player and stops the recorder, so no audio
        // keeps playing or recording after the dialog closes.
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                releaseMP3Recorder();
            }
        });
    }

    /**
     * Makes the dialog a full-width, content-height sheet at the bottom of the screen that a touch
     * outside does not close.
     */
    private void initDialog() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Zero decor padding lets MATCH_PARENT reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//设置对话框充满整个屏幕宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_work_postil);
        // Views only exist after setContentView, so initViews must come after it.
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.chat_voice_keybord:
                // The visibility of voice_panel_btn doubles as the mode flag: visible means
                // recording mode, so a click switches to text mode, and the other way round.
                if (voice_panel_btn.getVisibility() == View.VISIBLE) {
                    changeUiToEditText();
                } else
                {
                    changeUiToRecorder();
                }
                break;

            case R.id.btn_send_voice:
            case R.id.btn_send_text:
                // The text is read before the branch so both the upload path and the direct path
                // report what is currently in the edit box.
                evaluationContent = msg_edit.getText().toString();
                // Uploads first when any clip recorded in this dialog is pending. With none, the
                // dialog closes and reports the list as it stands.
                if(getFirstVoiceFile() != null) {
                    startUpLoadAudio();
                }else
                {
                    dismiss();
                    if(mOnRecorderFileUploadListener != null)
                        mOnRecorderFileUploadListener.onUploadSuccess(evaluationContent, recorderFiles);
                }
                break;
        }
    }

    /**
     * Set on ACTION_DOWN when the clip limit is reached or permission is missing. It makes the UP,
     * MOVE and CANCEL branches ignore the rest of that gesture.
     */
    boolean isTouchCancel;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == voice_panel_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchCancel = false;
                    if(recorderFiles.size() >= MAX_RECORDER_NUM)
                    {
                        ToastUtil.showToast(mContext, "最多只能录制5个语音");
                        isTouchCancel = true;
                        // Returning false on DOWN tells the view system this gesture is not
                        // consumed. No recording is started.
                        return false;
                    }
                    if (checkAudioPermissions())
                        voiceBtnTouchDown();
                    else {
                        isTouchCancel = true;
                        // Asks the host activity for the record permissions with request code 100.
                        // Recording does not start in this gesture, so the user has to press again
                        // once permission is granted.
                        mContext.checkPermissions(100, PermissionsUtil.PEIMISSIONS_RECORD_AUDIO);
                        return false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // 仅当isTouchCancel为false时才处理抬起，录音数量已满或缺少录音权限时不处理
                    if (!isTouchCancel) {
                        // Raw screen coordinates are compared with the on-screen rect from
                        // isInZone. A release inside the button keeps the clip.
                        boolean isInBtn = isInZone(voice_panel_btn, event.getRawX(), event.getRawY());
                        voiceBtnTouchUp(isInBtn);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isTouchCancel)
                        voiceBtnTouchMove(event.getY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (!isTouchCancel) {
                        // A cancelled gesture clears isSendVoice and is treated as a release
                        // outside the button, so the clip is not kept.
                        isSendVoice = false;
                        voiceBtnTouchUp(false);
                    }
                    return false;
            }
            // Returning true claims the gesture so later MOVE and UP events keep reaching this
            // listener.
            return true;
        } else {
            return false;
        }
    }

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
        flowlayout_audio = (FlowLayout)findViewById(R.id.flowlayout_audio);
        chat_voice_keybord = (ImageButton) findViewById(R.id.chat_voice_keybord);
        text_panel_ll = findViewById(R.id.text_panel_ll);
        msg_edit = (EmojiEditText) findViewById(R.id.msg_edit);
        voice_panel_btn = (Button) findViewById(R.id.voice_panel_btn);
        layout_voice_parent = findViewById(R.id.layout_voice_parent);
        btn_send_voice = (TextView) findViewById(R.id.btn_send_voice);
        btn_send_text = (Button) findViewById(R.id.btn_send_text);
        tv_reddot = (TextView) findViewById(R.id.tv_reddot);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        btn_send_voice.setOnClickListener(this);
        chat_voice_keybord.setOnClickListener(this);
        btn_send_text.setOnClickListener(this);
        voice_panel_btn.setOnTouchListener(this);

        // Send starts disabled. Only refreshSendVoiceBtnEnabled turns it on, and that runs after a
        // clip is added or deleted.
        btn_send_voice.setEnabled(false);
        // Clips passed in are drawn as items with isRecorder cleared, so they count as already
        // uploaded and are never uploaded again. For example, 2 incoming clips make the title show
        // 3 free slots.
        if(recorderFiles != null && recorderFiles.size() > 0)
        {
            if(tv_empty_tip.getVisibility() == View.VISIBLE)
            {
                tv_empty_tip.setVisibility(View.GONE);
            }
            for (PostilRecorderFileInfo fileInfo : recorderFiles)
            {
                if(fileInfo.isRecorder)
                    fileInfo.isRecorder = false;
                createRecorderLayout(fileInfo);
            }
            tv_title.setText(mContext.getString(R.string.work_postil_limit_title, MAX_RECORDER_NUM - recorderFiles.size()));
        }
        // With text but no clips the dialog opens in text mode. The switch is posted to msg_edit
        // so it runs after the view is attached and can take focus and the keyboard.
        if(!TextUtils.isEmpty(evaluationContent) && recorderFiles.size() == 0)
        {
            msg_edit.post(new Runnable() {
                @Override
                public void run() {
                    changeUiToEditText();
                }
            });
        }
        if(!TextUtils.isEmpty(evaluationContent))
        {
            // Prefills the saved text and puts the cursor at its end.
            msg_edit.setText(evaluationContent);
            msg_edit.setSelection(evaluationContent.length());
        }
    }

    /**
     * Send is enabled if an incoming clip was deleted, a new clip is pending upload, or the edit
     * box has text.
     */
    private void refreshSendVoiceBtnEnabled()
    {
        if(isDataChange || getFirstVoiceFile() != null || !TextUtils.isEmpty(msg_edit.getText()))
            btn_send_voice.setEnabled(true);
        else
            btn_send_voice.setEnabled(false);
    }

    /**
     * Builds the recording overlay and keeps its views in fields so voiceBtnTouchMove and
     * onRecoderEndDeal can change them while it is up.
     */
    private void showRecordAnimDialog() {
        View view = getLayoutInflater().inflate(R.layout.app_record_dialog,
                null);
        iv_record_anim = (ImageView) view.findViewById(R.id.iv_record_anim);

        mCancel_record_img = (ImageView) view.findViewById(R.id.iv_cancel_record);
        mCancel_record_tv = (TextView) view.findViewById(R.id.tv_cancel_record_tips);
        tv_record_tips = (TextView) view.findViewById(R.id.tv_record_tips);

        recordDialog = new AlertDialog.Builder(mContext,R.style.DialogStyleNoBackground).create();
        // The frame animation is started from onShow, once the overlay is visible.
        recordDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AnimationDrawable animationDrawable;
                Drawable drawable = iv_record_anim.getDrawable();
                if (null != drawable && drawable instanceof AnimationDrawable) {
                    animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.start();
                }
            }
        });

        recordDialog.setCanceledOnTouchOutside(false);
        recordDialog.show();

        final Window window = recordDialog.getWindow();
        // Replaces the alert dialog's standard layout with the inflated overlay. This is done
        // after show(), because AlertDialog installs its own content when it is first shown.
        window.setContentView(view);
    }

    /**
     * Stops the frame animation at once but closes the overlay 500 ms later. That leaves it on
     * screen while onRecoderEndDeal writes the length or the too-short tip into it.
     */
    private void stopRecordAnimDialog() {
        if(recordDialog != null && recordDialog.isShowing()) {
            AnimationDrawable animationDrawable;
            Drawable drawable = iv_record_anim.getDrawable();
            if (null != drawable && drawable instanceof AnimationDrawable) {
                animationDrawable = (AnimationDrawable) drawable;
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordDialog.dismiss();
                }
            }, 500);
        }
    }

    /**
     * Each lock() call takes writeLock and marks it as held. unlock() only releases when that mark
     * is set, then clears it.
     */
    private void lock() {
        writeLock.lock();
        writeLocked = true;
    }

    private void unlock() {
        if (writeLocked) {
            writeLock.unlock();
            writeLocked = false;
        }
    }

    /**
     * Starts a new clip for a press on the hold button.
     */
    public void voiceBtnTouchDown() {
        lock();
        voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn_d);
        showRecordAnimDialog();
        startRecorderTime = System.currentTimeMillis();

        // The clip path is the audio directory plus the current date string plus ".mp3".
        String fileName = FileUtil.getAudioFilePath() + File.separator + DateUtil.getCurDateString2() + ".mp3";
        curMP3RecorderFile = new PostilRecorderFileInfo(fileName, mJyUser.getPlatformCode());
        // Stops any recorder still running before the field is replaced, so two recorders never
        // write at once.
        if (mp3Recorder != null && mp3Recorder.isRecording())
            mp3Recorder.stop();

        mp3Recorder = new MP3Recorder(new File(fileName));
        // If start fails, the user is told to check permissions and the recorder is stopped.
        // curMP3RecorderFile stays set, so the release still runs the stop path.
        try {
            mp3Recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showLongToast(mContext, "录音失败,请检查相关权限");
            releaseMP3Recorder();
        }

        unlock();
    }

    private void voiceBtnTouchUp(final boolean inZone) {
        lock();
        voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn);
        this.stopRecordAnimDialog();

        if (curMP3RecorderFile != null) {
            // The length is measured at release, before the asynchronous stop, so the time the
            // recorder takes to finish is not counted.
            curMP3RecorderFile.timeLength = changeMillisToSec(System.currentTimeMillis() - startRecorderTime);
            // stop returns at once and calls back once the recorder has finished. The callback
            // posts onRecoderEndDeal through mHandler so the view changes run on the handler's
            // thread.
            mp3Recorder.stop(new OnMp3RecoderStopListener() {
                @Override
                public void onRecoderEnd() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRecoderEndDeal(inZone);
                        }
                    });
                }
            });
        }
    }

    /**
     * Rounds to whole seconds, carrying up only when the leftover is over 500 ms. For example,
     * 1500 ms gives 1, 1501 ms gives 2, and 499 ms gives 0, which onRecoderEndDeal rejects as too
     * short.
     */
    private int changeMillisToSec(long millis) {
        // 毫秒余数超过500时进一秒
        int seconds = (int) (millis / 1000);
        long remainder = millis % 1000;
        if (remainder > 500) {
            seconds++;
        }
        return seconds;
    }

    private void onRecoderEndDeal(boolean inZone)
    {
        mContext.dismissdialog();
        // A zero-second clip is deleted from disk and never listed. The too-short text only shows
        // if the finger was released on the button.
        if (curMP3RecorderFile.timeLength <= 0) {
            if (tv_record_tips != null) {
                iv_record_anim.setImageResource(R.drawable.icon_app_time_limit);
                tv_record_tips.setTextColor(mContext.getResources().getColor(R.color.green_d));
                if(inZone)
                    tv_record_tips.setText("时间太短");
            }
            new File(curMP3RecorderFile.filePath).delete();
        } else {
            if(tv_record_tips != null)
            {
                tv_record_tips.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_record_tips.setText(getVoicetimeDesc(curMP3RecorderFile.timeLength));
            }
            // A clip is kept when released on the button, or when the last move left isSendVoice
            // true. Otherwise its file stays on disk but is not listed.
            if(inZone || isSendVoice)
            {
                unlock();
                // addRecorderFile only lists the clip if its file exists on disk.
                addRecorderFile(curMP3RecorderFile);
            }
        }
    }

    /**
     * Set by voiceBtnTouchMove (true near the button, false when dragged well above it) and
     * cleared on ACTION_CANCEL. It is not reset on ACTION_DOWN.
     */
    private boolean isSendVoice;

    /**
     * With an offset below -100 px the overlay shows the cancel icon and tip instead of the
     * recording animation, and the button drops its pressed look. Any other offset restores the
     * recording state.
     */
    private void voiceBtnTouchMove(float offsetValues) {
        if (offsetValues < -100) {
            if (iv_record_anim != null && iv_record_anim.getVisibility() == View.VISIBLE) {
                iv_record_anim.setVisibility(View.GONE);
            }
            if (tv_record_tips != null && tv_record_tips.getVisibility() == View.VISIBLE) {
                tv_record_tips.setVisibility(View.GONE);
            }
            if (mCancel_record_img != null && View.GONE == mCancel_record_img.getVisibility()) {
                mCancel_record_img.setVisibility(View.VISIBLE);
            }
            if (mCancel_record_tv != null && View.GONE == mCancel_record_tv.getVisibility()) {
                mCancel_record_tv.setVisibility(View.VISIBLE);
            }
            if (voice_panel_btn != null) {
                voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn);
            }
            isSendVoice = false;
        } else {
            if (iv_record_anim != null && View.GONE == iv_record_anim.getVisibility()) {
                iv_record_anim.setVisibility(View.VISIBLE);
            }
            if (tv_record_tips != null && View.GONE == tv_record_tips.getVisibility()) {
                tv_record_tips.setVisibility(View.VISIBLE);
            }
            if (mCancel_record_img != null && mCancel_record_img.getVisibility() == View.VISIBLE) {
                mCancel_record_img.setVisibility(View.GONE);
            }
            if (mCancel_record_tv != null && mCancel_record_tv.getVisibility() == View.VISIBLE) {
                mCancel_record_tv.setVisibility(View.GONE);
            }
            if (voice_panel_btn != null) {
                voice_panel_btn.setBackgroundResource(R.drawable.chat_voice_btn_d);
            }
            isSendVoice = true;
        }
    }

    /**
     * Only stops the recorder; the field keeps the stopped object until the next touch down
     * replaces it.
     */
    private void releaseMP3Recorder() {
        if (mp3Recorder != null)
            mp3Recorder.stop();
    }

    /**
     * getDrawingRect gives the view's own coordinates, whose width and height are right minus left
     * and bottom minus top. Setting top and left to the screen location and shifting right and
     * bottom by it maps the rect onto the screen. For example, a 200 px wide view at screen x 40
     * with no scroll spans 40 to 240.
     */
    private boolean isInZone(View view, float x, float y) {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.top = location[1];
        rect.left = location[0];
        rect.right += location[0];
        rect.bottom += location[1];
        return rect.contains((int) x, (int) y);
    }

    private void hideSoftInput()
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hides the keyboard when a view in this dialog has focus, since the window token
        // comes from that view.
        if (imm != null && imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void changeUiToEditText()
    {
        layout_voice_parent.setVisibility(View.GONE);
        voice_panel_btn.setVisibility(View.GONE);
        text_panel_ll.setVisibility(View.VISIBLE);
        chat_voice_keybord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_voice_selector));
        // In text mode the clip list is hidden, so a red badge shows how many clips there are, for
        // example "3".
        if (recorderFiles != null && recorderFiles.size() > 0) {
            tv_reddot.setVisibility(View.VISIBLE);
            tv_reddot.setText("" + recorderFiles.size());
        } else {
            tv_reddot.setVisibility(View.GONE);
        }
        // 设置焦点,获取焦点,弹出输入键盘
        msg_edit.setFocusable(true);
        msg_edit.setFocusableInTouchMode(true);
        msg_edit.requestFocus();
        InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(msg_edit, InputMethodManager.SHOW_IMPLICIT);
    }

    private void changeUiToRecorder()
    {
        layout_voice_parent.setVisibility(View.VISIBLE);
        // The keyboard is hidden while the edit box is still visible and focused, so it does not
        // stay over the record button.
        hideSoftInput();
        text_panel_ll.setVisibility(View.GONE);
        voice_panel_btn.setVisibility(View.VISIBLE);
        chat_voice_keybord.setImageDrawable(mContext.getResources().getDrawable(R.drawable.chat_keybord_selector));
        tv_reddot.setVisibility(View.GONE);
    }

    private void addRecorderFile(PostilRecorderFileInfo fileInfo)
    {
        // Ignores a null clip or one whose file is missing, leaving the list, title and send
        // button unchanged.
        if(fileInfo != null && new File(fileInfo.filePath).exists())
        {
            recorderFiles.add(fileInfo);
            if(tv_empty_tip.getVisibility() == View.VISIBLE)
            {
                tv_empty_tip.setVisibility(View.GONE);
            }
            createRecorderLayout(fileInfo);
            tv_title.setText(mContext.getString(R.string.work_postil_limit_title, MAX_RECORDER_NUM - recorderFiles.size()));
            refreshSendVoiceBtnEnabled();
        }
    }

    private void deleteRecorderFile(View voiceView, PostilRecorderFileInfo fileInfo)
    {
        ImageView voice_ani_view = (ImageView) voiceView.findViewById(R.id.voice_play_anim_iv);
        // If the deleted item is the one playing, playback and its animation stop first, so no
        // player is left tied to a removed view.
        if(voice_ani_view == curAniView)
        {
            stopPlayVoice();
            stopImageAni();
        }
        flowlayout_audio.removeView(voiceView);
        recorderFiles.remove(fileInfo);
        // Clips recorded here have their file deleted. Incoming clips are only dropped from the
        // list and set isDataChange, so the change can still be sent.
        if(fileInfo.isRecorder)
        {
            File file = new File(fileInfo.filePath);
            if(file != null && file.exists())
                file.delete();
        }else
        {
            isDataChange = true;
        }
        tv_title.setText(mContext.getString(R.string.work_postil_limit_title, MAX_RECORDER_NUM - recorderFiles.size()));
        // The empty tip comes back once the last clip is removed.
        if(recorderFiles.size() == 0)
        {
            if(tv_empty_tip.getVisibility() != View.VISIBLE)
                tv_empty_tip.setVisibility(View.VISIBLE);
        }
        refreshSendVoiceBtnEnabled();
    }

    private void createRecorderLayout(final PostilRecorderFileInfo fileInfo) {
        // Inflating with the flow layout as parent but not attaching gives layout params that can
        // be resized before addView.
        final View voiceView = LayoutInflater.from(mContext).inflate(R.layout.work_item_postil_recorder, flowlayout_audio, false);

        ViewGroup.LayoutParams linearParams = voiceView.getLayoutParams();

        // Width is a 70-dip base plus timeLength*2*density px, capped at screen width minus 18
        // dip. For example, a 10 s clip at density 3.0 adds 60 px to the base.
        int m_width = (int) (DisplayUtil.dip2px(mContext, 70.0F) + fileInfo.timeLength * 2 * densityDpi);
        int max_width = screenWidth - DisplayUtil.dip2px(mContext, 18.0F);

        if (m_width > max_width) {
            m_width = max_width;
        }
        linearParams.width = m_width;
        voiceView.setLayoutParams(linearParams); // 使layout中的属性生效

        TextView content_timspan = (TextView) voiceView.findViewById(R.id.content_timspan);
        content_timspan.setText(getVoicetimeDesc(fileInfo.timeLength));

        View layout_voice = voiceView.findViewById(R.id.layout_voice);

        // 语音点击播放或停止
        layout_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView voice_play_anim_iv = (ImageView) voiceView.findViewById(R.id.voice_play_anim_iv);
                if (curAniView == voice_play_anim_iv) {
                    stopImageAni();
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } else {
                    initMediaPlayer(fileInfo, voice_play_anim_iv);
                }
            }
        });
        // 语音长按删除
        layout_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                deleteRecorderFile(voiceView, fileInfo);
                return true;
            }
        });

        voiceView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecorderFile(voiceView, fileInfo);
            }
        });

        flowlayout_audio.addView(voiceView);
    }

    /**
     * Formats a length with a trailing double quote, so 7 becomes 7".
     */
    public static String getVoicetimeDesc(int timeLength) {
        return timeLength + "\"";
    }

    /**
     * The icon of the item now playing. It also tells which item's click should stop rather than
     * start playback.
     */
    ImageView curAniView;

    /**
     * Assumes the icon's drawable is an AnimationDrawable, as set by startImageAni. It puts back
     * the static icon and clears the current item.
     */
    private void stopImageAni() {
        if (curAniView != null) {
            AnimationDrawable curImageAni = (AnimationDrawable) curAniView.getDrawable();
            if (curImageAni.isRunning()) {
                curImageAni.stop();
            }
            curAniView.setImageResource(R.drawable.work_postil_voice_to_3);
            curAniView = null;
        }
    }

    private void startImageAni(ImageView imageview) {
        // Stops the previous item first so only one icon animates at a time.
        stopImageAni();
        imageview.setImageResource(R.drawable.work_postil_voice_ani);
        AnimationDrawable imageAni = (AnimationDrawable) imageview.getDrawable();
        imageAni.start();
        curAniView = imageview;
    }

    /**
     * Stop playing the voice,if it's playing.
     */
    public void stopPlayVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Replaces any earlier player, so only one clip plays at once.
     */
    private void initMediaPlayer(PostilRecorderFileInfo fileInfo, final ImageView imageView) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // A local file path is preferred; a clip without one is played from its fileUrl.
            if (!TextUtils.isEmpty(fileInfo.filePath)) {
                Log.d(TAG, "play video fileInfo.filePath:" + fileInfo.filePath);
                mediaPlayer.setDataSource(mContext, Uri.parse(fileInfo.filePath));
            } else {
                Log.d(TAG, "play video ffileInfo.fileUrl:" + fileInfo.fileUrl);
                mediaPlayer.setDataSource(mContext, Uri.parse(fileInfo.fileUrl));
            }
        } catch (Exception e1) {
            ToastUtil.showToast(mContext, "音频初始化失败");
            return;
        }
        // On completion the icon is reset and the player released, so the next tap creates a fresh
        // one.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopImageAni();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });

        // Playback and the icon animation start only once preparation is done, and the loading
        // dialog shown below is closed then.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mContext.dismissdialog();
                mediaPlayer.start();
                startImageAni(imageView);
            }
        });

        // Errors with what -38 get no toast. Returning false makes MediaPlayer then call the
        // completion listener, which resets the icon and releases the player.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // error -38 不提示
                if (what != -38) {
                    ToastUtil.showToast(mContext, "音频文件播放失败");
                    mContext.dismissdialog();
                }
                return false;
            }
        });
        // Prepares in the background. Any running icon animation stops, and a loading dialog stays
        // up until onPrepared or an error.
        mediaPlayer.prepareAsync();
        stopImageAni();
        mContext.showDialog("");
    }

    /**
     * Shows the upload dialog, creates the upload manager on first use and keeps it so an upload
     * can be cancelled, then starts the chain at the first pending clip.
     */
    private void startUpLoadAudio()
    {
        showUpLoadDialog();
        if (mUploadManager == null)
            mUploadManager = new UploadFileManager();
        resultJsonObjects.clear();
        isUploading = true;
        upLoadAudio(getFirstVoiceFile());
    }

    private void upLoadAudio(final PostilRecorderFileInfo fileInfo) {
        // Uploads one clip with the user's person id. Callbacks are ignored once the host activity
        // is finishing.
        mUploadManager.uploadBaiduCloud(new File(fileInfo.filePath), mJyUser.getPersonid(), new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                if (!mContext.isFinishing())
                {
                    Log.e(TAG, "upLoadAudio onSuccess, responseInfo=" + responseInfo.result);
                    JSONObject jsonInfo = null;
                    try {
                        jsonInfo = new JSONObject(responseInfo.result);
                        // Fills the clip from the server's JSON reply. A parse error stops the
                        // whole chain at this clip.
                        fileInfo.initDataFromUploadJson(jsonInfo);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        ToastUtil.showToast(mContext, "上传失败，请稍后再试");
                        isUploading = false;
                        dismissUpLoadDialog();
                        return;
                    }
                    // Uploads run one after another: the next pending clip is found by its
                    // position after this one.
                    PostilRecorderFileInfo nextFile = getNextVoiceFile(fileInfo);
                    if(nextFile != null)
                    {
                        upLoadAudio(nextFile);
                    }else
                    {
                        // isUploading is cleared before the upload dialog is closed, so its
                        // dismiss listener does not show the abandon prompt for a normal finish.
                        isUploading = false;
                        dismissUpLoadDialog();

                        // 回调给外部调用者
                        dismiss();
                        if(mOnRecorderFileUploadListener != null)
                            mOnRecorderFileUploadListener.onUploadSuccess(evaluationContent, recorderFiles);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                if (!mContext.isFinishing())
                {
                    Log.e("peng", "onFailure, error=" + msg);
                    ToastUtil.showToast(mContext, "上传失败，请稍后再试");
                    // On failure the chain stops. Clips already uploaded keep their server data,
                    // and the dialog stays open so the user can send again.
                    isUploading = false;
                    dismissUpLoadDialog();
                }
            }
        });
    }

    /**
     * Shows the upload progress dialog, creating it on first use and setting its dismiss listener
     * each time.
     */
    private void showUpLoadDialog() {
        if (mUploadDialog == null)
        {
            mUploadDialog = new LoadingDialog(mContext, R.style.Loading);
        }
        mUploadDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A dismissal while isUploading is still set, such as a back press, counts as an
                // interruption and asks the user whether to give up.
                if (isUploading) {
                    showInterruptDialog();
                }
            }
        });

        mUploadDialog.setMessage("语音文件上传中");
        // Avoids showing twice when "continue" reopens the dialog.
        if (!mUploadDialog.isShowing())
        {
            mUploadDialog.show();
        }
    }

    private void dismissUpLoadDialog() {
        if (mUploadDialog != null && mUploadDialog.isShowing())
        {
            mUploadDialog.dismiss();
        }
    }

    /**
     * Asks whether to give up the upload in progress.
     */
    private void showInterruptDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mContext);
        dialogBuilder
                .withTitle("音频正在上传，确定放弃吗？")
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("放弃上传")
                .withButtonRightText("继续上传")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Give up" clears the flag and cancels the running multipart upload. The
                        // postil dialog stays open.
                        dialogBuilder.dismiss();
                        isUploading = false;
                        mUploadManager.cancelBaiduCloudMultipartUpload();
                        Toast.makeText(mContext, "已取消上传", Toast.LENGTH_SHORT).show();
                    }
                })
                .setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Continue" only reopens the progress dialog; the upload has kept running
                        // meanwhile.
                        dialogBuilder.dismiss();
                        showUpLoadDialog();
                    }
                })
                .show();
    }

    /**
     * Returns the first clip in list order with isRecorder set, meaning recorded in this dialog
     * and not yet uploaded, or null if there is none.
     */
    private PostilRecorderFileInfo getFirstVoiceFile()
    {
        for (PostilRecorderFileInfo info: recorderFiles)
        {
            if(info.isRecorder)
                return info;
        }
        return null;
    }

    private PostilRecorderFileInfo getNextVoiceFile(PostilRecorderFileInfo preFileInfo)
    {
        // indexOf uses equals. If preFileInfo is not in the list, indexOf gives -1 and the search
        // starts at index 0.
        for (int i = recorderFiles.indexOf(preFileInfo) + 1; i < recorderFiles.size(); i++) {
            if(recorderFiles.get(i).isRecorder)
                return recorderFiles.get(i);
        }
        return null;
    }

    /**
     * Returns true when the host says no runtime check is needed. Otherwise it returns false at
     * the first record permission not granted.
     */
    protected boolean checkAudioPermissions() {
        boolean permisson = true;
        if (mContext.shouldCheckPermission()) {
            for (String permission : PermissionsUtil.PEIMISSIONS_RECORD_AUDIO) {
                if (ContextCompat.checkSelfPermission(mContext, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    permisson = false;
                    break;
                } else {
                    permisson = true;
                }
            }
        }
        return permisson;
    }

    /**
     * Receives the final text and the clip list, either right after a send with nothing to upload
     * or after the last upload succeeds.
     */
    public interface OnRecorderFileUploadListener
    {
        void onUploadSuccess(String evaluationContent, ArrayList<PostilRecorderFileInfo> recorderFiles);
    }
}
