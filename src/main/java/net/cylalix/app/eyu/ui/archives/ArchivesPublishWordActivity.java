/*
 * Lets the user write a text entry of up to 1000 weighted characters, titled 教师寄语, add up to three
 * recorded voice clips, and send it as a growth-archive record. onCreate wires the title bar, the
 * press-to-record button and a text watcher that trims over-long input. The send button turns the
 * show type, show name, the user's classes and the publisher into JSON array strings and passes
 * them, with the clip paths in soundLists, to ArchivesPublishManager. A recording runs from touch
 * down until touch up or a 60-second timer, and both paths end in upActionEvent, which keeps the
 * clip only if its length is within limits. Kept clips are renamed, shown as tappable bars and
 * listed in soundLists. The fields sounds, microphoneState and audioplayerState are shared by
 * these steps and track how many clips exist, whether recording is active and whether playback is
 * running.
 */
package net.cylalix.app.eyu.ui.archives;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.ClassVo;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesPublishManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTools;

/**
 * Description: 发表成长档案——文字
 */
public class ArchivesPublishWordActivity extends BaseActivity implements OnClickListener, OnTouchListener {

    private ImageButton leftBtn;

    private Button rightBtn;

    private TextView title;

    private EditText et_content;

    private TextView tv_count;

    // 是否显示语音输入按钮
    private ImageButton ib_record;

    // 语音输入按钮
    private Button btn_press_record;

    private LinearLayout soundLayout;

    private LinearLayout extraVoiceLayout;

    /**
     * Number of clip bars currently shown. setSoundItem increments it, the delete button
     * decrements it, and onTouch refuses a new recording once it reaches 3.
     */
    private int sounds;

    /**
     * Sound icon of the most recently added or most recently tapped clip bar; voiceHandler starts
     * and stops the frame animation on this view.
     */
    private ImageView animImage;

    public static final int MIC_STATE_PRESSED = 1; // 用户说话

    public static final int MIC_STATE_DISABLED = 2; // 不可用

    /**
     * Static, so every instance of this activity shares one value. It becomes PRESSED on touch
     * down and DISABLED in upActionEvent or minRecordTask, so a later touch up or timer run does
     * not end the same recording twice.
     */
    private static int microphoneState = MIC_STATE_DISABLED;

    public static final int PLAYER_STATE_STOP = 2;

    public static final int PLAYER_STATE_PLAY = 1;

    /**
     * Nothing here resets this when playback finishes, so each use first compares it with
     * speech.getAudioTrackRunState().
     */
    private int audioplayerState = PLAYER_STATE_STOP;// 播放状态

    // 是否显示语音输入
    private boolean isRecord = false;

    // 字数限制
    private int MAX_COUNT = 0;

    /**
     * Taken from the launching intent and passed unchanged as the last argument of the publish
     * call.
     */
    private String personId;

    private Dialog recordDialog;

    private ImageView iv_record_anim;

    private TextView tv_record_tips;

    /**
     * Wall-clock time of touch down. voiceBtnTouchUp subtracts it from the current time to get the
     * clip length in milliseconds.
     */
    private long starttime;

    // 语音
    private List<String> soundLists = new ArrayList<String>();

    /**
     * One SpeechManager handles both recording and playback; its audio file name and timespan
     * describe the latest recording.
     */
    private SpeechManager speech = new SpeechManager();

    private Handler mHandler = new Handler();

    /**
     * Regenerated on each send that has content: a random UUID without dashes (32 hex digits), cut
     * to its first 24.
     */
    private String id;

    private ArchivesShowDao mArchivesShowDao;

    /**
     * JSON array strings built once in setConfig, for example ["4"] for the type.
     */
    private String groupShowType_;

    private String groupShowName_;

    /**
     * Rebuilt from the logged-in user's classes on every send attempt.
     */
    private String classVo_;

    // 1图文，4文字
    private int contentType = 4;

    /**
     * Sent as the string "1" with every publish request.
     */
    private String journeyTemplate = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_publish_word);
        DaoSession session = EyuApplication.I.getDaoSession();
        mArchivesShowDao = session.getArchivesShowDao();

        // initTitle and initView must run before setConfig, because setConfig writes to tv_count
        // and attaches the watcher to et_content.
        personId = getIntent().getStringExtra("personId");
        initTitle();
        initView();
        setConfig();
    }

    private void initTitle() {
        leftBtn = (ImageButton)findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);

        title = (TextView)findViewById(R.id.title);
        title.setText("教师寄语");

        rightBtn = (Button)findViewById(R.id.rightBtn2);
        rightBtn.setText(R.string.archives_send);
        rightBtn.setVisibility(View.VISIBLE);

        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendArchives();
            }
        });
    }

    private void initView() {
        et_content = (EditText)findViewById(R.id.editText1);
        tv_count = (TextView)findViewById(R.id.tv_count);

        ib_record = (ImageButton)findViewById(R.id.btn_voice);
        btn_press_record = (Button)findViewById(R.id.btn_pressed_record);
        soundLayout = (LinearLayout)findViewById(R.id.sound_content);
        extraVoiceLayout = (LinearLayout)findViewById(R.id.layout_voice_extra);
        btn_press_record.setOnTouchListener(this);
    }

    /**
     * Builds one-element JSON lists for the show type and name and sets the limit to 1000. The
     * counter text is set before the watcher is attached, so the initial "0/1000" does not depend
     * on a text change.
     */
    private void setConfig() {
        Gson gson = new Gson();

        List<String> groupShowType = new ArrayList<String>();
        List<String> groupShowName = new ArrayList<String>();

        groupShowType.add("4");
        groupShowName.add("教师寄语");

        groupShowType_ = gson.toJson(groupShowType);
        groupShowName_ = gson.toJson(groupShowName);

        MAX_COUNT = 1000;

        tv_count.setText("0/" + MAX_COUNT);
        et_content.addTextChangedListener(mTextWatcher);

    }

    /**
     * Weighted length: each char with a code from 1 to 126 counts 0.5, and every other char,
     * including 0 and 127, counts 1. The sum is rounded half up. For example "ab" gives 1, "abc"
     * gives 1.5 and then 2, and "中a" gives 1.5 and then 2. The 1000 limit therefore allows about
     * 2000 ASCII characters or 1000 CJK characters.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            }
            else {
                len++;
            }
        }
        return Math.round(len);
    }

    /**
     * Shows the weighted count already used against the limit, for example "12/1000", not the
     * count remaining.
     */
    private void setLeftCount() {
        tv_count.setText(String.valueOf(getInputCount()) + "/" + MAX_COUNT);
    }

    private long getInputCount() {
        return calculateLength(et_content.getText().toString());
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;

        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor range is read before trimming, because the loop below deletes backwards
            // from the cursor rather than from the end of the text.
            editStart = et_content.getSelectionStart();
            editEnd = et_content.getSelectionEnd();

            // 先去掉监听器，否则会出现栈溢出
            et_content.removeTextChangedListener(mTextWatcher);

            // Each pass deletes from one char before editStart up to editEnd and then moves both
            // positions back by one. With a collapsed cursor, one char before the cursor goes per
            // pass until the weighted length fits. For example, a paste that ends at position 1002
            // with a weighted length of 1001 loses the char at 1001, leaving 1000.
            while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            // Re-attached so that the next edit is checked again; the deletions above ran while it
            // was detached and did not call it again.
            et_content.addTextChangedListener(mTextWatcher);

            setLeftCount();
        }
    };

    /**
     * Reads the user object stored under "eyu.user", maps its parsed class list to ClassVo id and
     * name pairs, and serialises them. With empty content it only shows a toast. Otherwise the
     * listener shows a progress dialog on start, and on the end callback closes the activity on
     * success or shows a failure toast.
     */
    private void sendArchives() {
        Gson gson = new Gson();

        JyUser jyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
        String schoolId = jyUser.getOrgid();
        String schoolName = jyUser.getOrganame();
        // Always sent as an empty string.
        String gradeSectionId = "";
        String userType = EyuPreference.I().getUserType();

        List<ClassVo> classVos = new ArrayList<ClassVo>();
        String classEntitys = jyUser.getClassEntitys();
        List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(classEntitys);

        for (ClassEntity classEntity : classEntities) {
            ClassVo classVo = new ClassVo();
            classVo.setClassId(classEntity.getClassId());
            classVo.setClassName(classEntity.getClassName());
            classVos.add(classVo);
        }

        classVo_ = gson.toJson(classVos);

        String publisherName = jyUser.getName();
        String publisherId = jyUser.getPersonid();

        String publishContent = et_content.getText().toString();

        if (TextUtils.isEmpty(publishContent)) {
            Toast.makeText(getBaseContext(), R.string.archives_log_empty, Toast.LENGTH_SHORT).show();
        }
        else {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
            ArchivesPublishManager archivesPublishManager = new ArchivesPublishManager();
            archivesPublishManager
                    .setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesResponse>() {

                        // On error the dialog is dismissed and the message shown only when the
                        // message is non-empty.
                        @Override
                        public void OnStart() {
                            showDialog();
                        }

                        @Override
                        public void OnError(String error) {
                            if (!TextUtils.isEmpty(error)) {
                                dismissdialog();
                                Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void OnEnd(ArchivesResponse result) {
                            dismissdialog();
                            // Only the result code "1111" counts as success; a null response or
                            // any other code shows "发送失败！" and keeps the screen open.
                            if (result != null && "1111".equals(result.getResult())) {
                                finish();
                            }
                            else {
                                Toast.makeText(getBaseContext(), "发送失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            // Name and id are each wrapped as one-element JSON arrays. contentType goes as the
            // string "4", and soundLists carries the paths of the clips still shown.
            archivesPublishManager.publishArchivesWord(groupShowType_, groupShowName_, classVo_, schoolId, schoolName,
                    gradeSectionId, toListStr(publisherName), toListStr(publisherId), publishContent, userType,
                    contentType + "", journeyTemplate, soundLists, personId);
        }

    }

    /**
     * Wraps one string in a JSON array; for example "abc" becomes ["abc"].
     */
    private String toListStr(String text) {
        List<String> list = new ArrayList<String>();
        list.add(text);
        return new Gson().toJson(list);
    }

    /**
     * Only btn_voice is handled. The icon and the visibility of the press-to-record button are
     * chosen from the old isRecord value before it is flipped.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice:
                if (isRecord == true) {
                    ib_record.setBackgroundResource(R.drawable.icon_app_voice_selector);
                    btn_press_record.setVisibility(View.GONE);
                }
                else {
                    ib_record.setBackgroundResource(R.drawable.icon_app_sound_selector);
                    btn_press_record.setVisibility(View.VISIBLE);
                }
                // Flips the flag after the UI is updated, so the next tap takes the other branch.
                isRecord = !isRecord ? true : false;
                break;
        }
    }

    /**
     * 录音达到最大时长时自动结束录音
     */
    private java.lang.Runnable minRecordTask = new Runnable() {
        // Posted 60000 ms after each touch down. If the finger is still down, it marks the mic
        // disabled first and then ends the recording as a release would, so the real touch up
        // later finds DISABLED and does nothing.
        public void run() {
            if (microphoneState == MIC_STATE_PRESSED) {
                microphoneState = MIC_STATE_DISABLED;
                upActionEvent();
                Toast.makeText(getApplicationContext(), "一次最大录制1分钟的语音消息", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Touch down starts a recording unless one is active or three clips already exist; touch up
     * ends it only while the state is not DISABLED. True is returned so the button keeps receiving
     * the gesture's later events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (microphoneState == MIC_STATE_PRESSED) {
                    break;
                }
                // Returning false here consumes nothing, so no ACTION_UP for this press arrives
                // and no recording state is changed.
                if (sounds >= 3) {
                    Toast.makeText(getBaseContext(), "语音最多可以发送3段！", Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The dialog must exist first, because voiceBtnTouchDown and voiceBtnTouchUp read
                // iv_record_anim and tv_record_tips from its window.
                showRecordDialog();
                voiceBtnTouchDown();
                // 必须要更新state，否则状态不对
                microphoneState = MIC_STATE_PRESSED;
                btn_press_record.setBackgroundResource(R.drawable.btn_press_record_pressed);
                btn_press_record.setTextColor(this.getResources().getColor(R.color.white));
                break;
            case MotionEvent.ACTION_UP:
                // After the 60-second task has ended the recording, the state is DISABLED and the
                // late release is ignored.
                if (microphoneState != MIC_STATE_DISABLED) {
                    upActionEvent();
                }
                break;
        }
        return true;
    }

    private void dismissRecordDialog() {
        if (recordDialog != null && recordDialog.isShowing())
            recordDialog.dismiss();
    }

    /**
     * Stops the recorder and any running animation, then measures the span. Under 800 ms or over
     * 60000 ms it deletes the audio file, shows a limit tip and returns false. Otherwise it shows
     * the duration text and returns true after a 200 ms pause. For example 500 ms is rejected as
     * too short, while 30000 ms is kept.
     */
    private synchronized boolean voiceBtnTouchUp() {
        speech.stopAudioRecord();// 停止录音功能
        Drawable frameAnimation = iv_record_anim.getDrawable();
        if (frameAnimation == null || !(frameAnimation instanceof AnimationDrawable)) {
        }
        else {
            AnimationDrawable animationDrawable = (AnimationDrawable)frameAnimation;
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
        long timespan = System.currentTimeMillis() - starttime;
        boolean ifSuccess = false;
        // Stored in speech so that publishVoice, setSoundItem and EduTools all use the same
        // measured length.
        speech.setTimespan(timespan);
        Log.d("Audiofile name: " + speech.getAudioFileName());
        if (timespan < 800) { // 时间太短
            iv_record_anim.setImageResource(R.drawable.icon_app_time_limit);
            tv_record_tips.setTextColor(this.getResources().getColor(R.color.green_d));
            tv_record_tips.setText("时间太短");
            File f = new File(speech.getAudioFileName());
            f.delete();
        }
        else if (timespan > 60000) { // 时间太长
            iv_record_anim.setImageResource(R.drawable.icon_app_time_limit);
            tv_record_tips.setTextColor(this.getResources().getColor(R.color.green_d));
            tv_record_tips.setText("一次最大录制1分钟的语音消息");
            File f = new File(speech.getAudioFileName());
            f.delete();
        }
        else {
            tv_record_tips.setTextColor(this.getResources().getColor(R.color.white));
            tv_record_tips.setText(EduTools.getVoicetimeDesc(speech.getTimespan()));
            ifSuccess = true;
            try {
                // 停止200毫秒，保证资源释放
                Thread.sleep(200);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ifSuccess;
    }

    /**
     * Stops playback still running when the screen is destroyed; the stored state is refreshed
     * from speech's run state first so a finished clip is not stopped again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!speech.getAudioTrackRunState()) {// 判断线程是否运行
            // 播完了，状态停止
            audioplayerState = PLAYER_STATE_STOP;
        }

        if (audioplayerState == PLAYER_STATE_PLAY)// 正在播放
        {
            speech.stopAudioTrack();// 停止播放
        }
    }

    /**
     * A new dialog is built on each press. Its layout is set after show(), because the window
     * content is replaced then. dimAmount 0 leaves the screen behind undimmed.
     */
    private void showRecordDialog() {
        recordDialog = new AlertDialog.Builder(this).create();
        recordDialog.show();
        Window window = recordDialog.getWindow();
        window.setContentView(R.layout.app_record_dialog);
        WindowManager.LayoutParams lp = recordDialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0f;
        recordDialog.getWindow().setAttributes(lp);
        iv_record_anim = (ImageView)window.findViewById(R.id.iv_record_anim);
        tv_record_tips = (TextView)window.findViewById(R.id.tv_record_tips);
    }

    /**
     * Cancels any earlier 60-second task before posting a new one, so only one timer is pending.
     * Then it starts the animation, records the start time and starts the recorder.
     */
    private synchronized void voiceBtnTouchDown() {
        mHandler.removeCallbacks(minRecordTask);
        mHandler.postDelayed(minRecordTask, 60000);

        Drawable frameAnimation = iv_record_anim.getDrawable();

        if (frameAnimation == null || !(frameAnimation instanceof AnimationDrawable)) {
        }
        else {
            AnimationDrawable animationDrawable = (AnimationDrawable)frameAnimation;
            animationDrawable.start();
        }

        starttime = System.currentTimeMillis();
        speech.startAudioRecord();// 开始录音
    }

    /**
     * The state is set to DISABLED after stopping, so later up events and timer runs skip this
     * path. The dialog is dismissed 500 ms later so the duration or limit tip stays visible
     * briefly.
     */
    private void upActionEvent() {

        boolean success = voiceBtnTouchUp();
        microphoneState = MIC_STATE_DISABLED;
        btn_press_record.setBackgroundResource(R.drawable.btn_press_record_normal);
        btn_press_record.setTextColor(this.getResources().getColor(R.color.white));
        if (success) {
            publishVoice();
        }
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissRecordDialog();
            }
        }, 500);
    }

    /**
     * Renames the recording in its own directory by prefixing "sound" to its file name and
     * appending "len" plus EduTools.getVoicetimeLen of the span. For example "dir/rec1" becomes
     * "dir/soundrec1len" followed by that value. The new path is then shown as a bar and added to
     * soundLists.
     */
    private void publishVoice() {
        String file_path = speech.getAudioFileName();
        int split = file_path.lastIndexOf("/");
        String newName = file_path.substring(0, split) + File.separator + "sound"
                + file_path.substring(split + 1, file_path.length()) + "len"
                + EduTools.getVoicetimeLen(speech.getTimespan());
        renameTarget(file_path, newName);
        file_path = newName;

        long time = speech.getTimespan();

        setSoundItem(file_path, time);

        soundLists.add(file_path);
    }

    /**
     * Returns 0 when File.renameTo succeeds and -1 when it returns false.
     */
    public int renameTarget(String sourceFileName, String targetFileName) {
        File sourceFile = new File(sourceFileName);
        File targetFile = new File(targetFileName);
        boolean ifsucess = sourceFile.renameTo(targetFile);
        if (ifsucess)
            return 0;
        return -1;
    }

    /**
     * Inflates one clip bar and increments sounds. Tapping the bar toggles playback of this file.
     * The delete button removes the file from disk, the bar from the layout and the path from
     * soundLists, and hides both layouts once no clips are left.
     */
    private void setSoundItem(final String file, long time) {
        soundLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);

        sounds++;
        extraVoiceLayout.setVisibility(View.VISIBLE);
        final View item = inflater.inflate(R.layout.app_homework_extra_voice_item, null);
        animImage = (ImageView)item.findViewById(R.id.icon_sound);
        final ImageView iv_read = (ImageView)item.findViewById(R.id.icon_sound_no_read);

        TextView tv_length = (TextView)item.findViewById(R.id.tv_time_length);
        ImageButton iv_delete = (ImageButton)item.findViewById(R.id.btn_delete);

        // 新加语音不显示未读标记
        iv_read.setVisibility(View.GONE);

        tv_length.setText(EduTools.getVoicetimeDesc(time));

        item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) { // 播放音频

                // Repoints animImage at the tapped bar so voiceHandler animates this clip's icon.
                animImage = (ImageView)item.findViewById(R.id.icon_sound);

                if (!speech.getAudioTrackRunState()) {// 判断线程是否运行
                    // 播完了，状态停止
                    audioplayerState = PLAYER_STATE_STOP;
                }

                if (audioplayerState == PLAYER_STATE_STOP)// 停止了
                {
                    audioplayerState = PLAYER_STATE_PLAY;
                    String pcmFile = file;
                    // An empty path, or the literal text "null", resets the state to stopped and
                    // shows a retry toast instead of playing.
                    if (pcmFile == null || pcmFile.equals("") || pcmFile.equals("null")) {
                        audioplayerState = PLAYER_STATE_STOP;
                        Toast.makeText(getApplicationContext(), "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Log.d(this.getClass().toString(), "read pcm file name:" + pcmFile);

                    // 读取首选项中的扬声器/听筒设置
                    EyuPreference.I().getInt("streamType", AudioManager.STREAM_MUSIC);

                    speech.startAudioTrack(pcmFile);// 开始播放

                }
                else {
                    // A tap on any bar while something plays only stops playback; a second tap is
                    // needed to start this clip.
                    audioplayerState = PLAYER_STATE_STOP;
                    speech.stopAudioTrack();
                }
            }
        });

        iv_delete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!speech.getAudioTrackRunState()) {// 判断线程是否运行
                    // 播完了，状态停止
                    audioplayerState = PLAYER_STATE_STOP;
                }

                String pcmFile = file;
                // The file is deleted before its path is removed; soundLists.remove drops the
                // first entry equal to this path.
                File f = new File(file);
                f.delete();

                extraVoiceLayout.removeView(item);
                soundLists.remove(pcmFile);
                sounds--;
                if (sounds == 0) {
                    extraVoiceLayout.setVisibility(View.GONE);
                    soundLayout.setVisibility(View.GONE);
                }
            }
        });

        // 语音条宽度随时长增加
        double milisennconds = time * 1.0 / 100000;
        // Width factor is 1 plus the length in ms divided by 100000. For example 30000 ms gives
        // 1.3 × APP_ITEM_UNIT and 60000 ms gives 1.6 ×; the result is truncated to an int dp value
        // and then converted to pixels.
        double args = 1.0 + milisennconds;
        int factor = EduTools.APP_ITEM_UNIT;
        int length = (int)(factor * args);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.dip2px(getBaseContext(), length),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        extraVoiceLayout.addView(item, params);
    }

    /**
     * Playback callbacks post message 1 (playing) or 2 (stopped) to voiceHandler, so the icon
     * animation changes on the main thread.
     */
    public AutoPlayListener autoPlayListener = new AutoPlayListener() {

        @Override
        public void stop() {
            Message message = voiceHandler.obtainMessage();
            message.what = 2;
            voiceHandler.sendMessage(message);
        }

        @Override
        public void playing() {
            Message message = voiceHandler.obtainMessage();
            message.what = 1;
            voiceHandler.sendMessage(message);
        }
    };

    /**
     * On message 2 it stops the running animation and resets the icon to play_animation; any other
     * message starts the animation of the current animImage.
     */
    private Handler voiceHandler = new Handler() {
        // 接受子线程的数据
        public void handleMessage(Message msg) {// 这个方法是运行主线程中的

            switch (msg.what) {
                case 2:

                    if (animImage != null) {
                        AnimationDrawable frameAnimation = (AnimationDrawable)animImage.getDrawable();

                        // The animation is stopped only if it is running, and the image resource
                        // is then replaced so the icon shows its first frame.
                        if (frameAnimation.isRunning()) {
                            frameAnimation.stop();
                        }
                        animImage.setImageResource(R.drawable.play_animation);
                    }

                    break;
                default:
                    if (animImage != null) {
                        AnimationDrawable frameAnimation = (AnimationDrawable)animImage.getDrawable();

                        frameAnimation.start();
                    }
                    // 修改UI
                    break;

            }
        };
    };
}
