/*
 * Lets a teacher compose a guidance task (a title, a body text, answer settings and up to nine
 * attachments) and then publish it to classes or save it. The screen opens in create mode or edit
 * mode, chosen by the intent action. Edit mode fetches the stored guidance through
 * WorkGuidanceManager and fills the fields from it. Each attachment is held twice: as a WorkBean
 * in mExtraList, which the grid shows, and as a JSON object in mResourceList, which is sent to the
 * server. The two are paired by the resourceUrl value. New uploads arrive as EventBus Bundles and
 * picked resources arrive through onActivityResult; publishing first passes through class
 * selection, and leaving with changes offers to save.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.entity.TeacheSubject;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.TeacheSubjectlistManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioRecordActivity;
import net.cylalix.app.eyu.ui.loacl.media.photo.ImageUtils;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoUtils;
import net.cylalix.app.eyu.ui.resources.WorkChooseResourcesActivity;
import net.cylalix.app.eyu.ui.resources.WorkExtraResourcesDetailActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkBean;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceManager;
import net.cylalix.app.eyu.util.Utils;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.CustomLengthFilter.onFullListener;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.GridViewForScrollView;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkCreateGuidanceActivity extends BaseActivity implements OnClickListener {
    /**
     * Request code with no handling: onActivityResult matches it and does nothing.
     */
    private static final int SELECT_MEMBERS = 0;
    /**
     * Side length in pixels of each square attachment cell. It is computed once in initParams and
     * used for the layout params of every grid item.
     */
    private int extraImgwidth;
    /**
     * Cap on mExtraList. Every add button checks it first, and the remaining count (MAX_ATTACHS
     * minus the current size) is passed to the pickers as their limit.
     */
    public static final int MAX_ATTACHS = 9;

    /**
     * These values serve two purposes. WORK to QUESTION are the positions of the radio buttons
     * inside answerTypeRG. PIC, AUDIO, VIDEO and RESOURCES are also the extra types stored on
     * attachment WorkBeans. The server's answerType code is each value plus one, so WORK maps to
     * "1" and QUESTION to "5".
     */
    private static final int HOMEWORK_TYPE_FOR_WORK = 0;
    private static final int HOMEWORK_TYPE_FOR_PIC = 1;
    private static final int HOMEWORK_TYPE_FOR_AUDIO = 2;
    private static final int HOMEWORK_TYPE_FOR_VIDEO = 3;
    private static final int HOMEWORK_TYPE_FOR_QUESTION = 4;
    private static final int HOMEWORK_TYPE_FOR_RESOURCES = 5;

    /**
     * Server answer-type code that corresponds to HOMEWORK_TYPE_FOR_WORK.
     */
    private static final String DEFAULT_ANSWER_TYPE = "1";
    /**
     * When the title field loses focus, the title is cut to this many characters.
     */
    private static final int MAX_TITLE_LENGTH = 64;
    /**
     * Request codes for startActivityForResult. They share numbers with the HOMEWORK_TYPE
     * constants but are compared only against requestCode.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_GALLARY = 2;
    private static final int PICK_FROM_RESOURCES = 3;
    /**
     * Server code for an answer being required, which matches the need-answer checkbox being
     * checked.
     */
    private static final String DEFAULT_NEED_ANSWER = "1";
    /**
     * Intent actions that select the mode. mAction is compared against them everywhere the two
     * modes differ.
     */
    private static final String ACTION_CREATE_GUIDANCE = "ACTION_CREATE_GUIDANCE";
    private static final String ACTION_EDIT_GUIDANCE = "ACTION_EDIT_GUIDANCE";
    private JyUser mJyUser;
    private Button mPublishBtn;
    private EditText mTitleEditText;
    private TextView mTitleEditTv;
    private EditText mContentEditText;
    private ImageButton mClearBtn;
    /**
     * Baseline values that canNeedAddGuidance compares against to detect unsaved edits. In create
     * mode the title is the chapter-based default; in edit mode both come from the loaded
     * guidance.
     */
    private String mTitle = "";
    private String mContent = "";
    /**
     * Baseline need-answer and answer-type values, held as server codes rather than widget state.
     */
    private String mNeedAnswer = DEFAULT_NEED_ANSWER;
    private String mAnswerType = DEFAULT_ANSWER_TYPE;
    /**
     * Classes chosen for publishing. ClassAdapter's checkboxes edit this list directly. It is not
     * cleared between dialog openings, so earlier picks stay checked.
     */
    private List<WorkClassBean> mClassBeans = new ArrayList<>();
    /**
     * Current answer-type radio choice, as a HOMEWORK_TYPE value from 0 to 4.
     */
    private int workType = 0;
    /**
     * Attachments shown in the grid. ExtraAdapter holds this same list object, so changes appear
     * after notifyDataSetChanged.
     */
    private List<WorkBean> mExtraList = new ArrayList<>();
    /**
     * Copy of mExtraList taken just after an edit-mode load. compareResourceList checks against it
     * to see whether attachments changed.
     */
    private List<WorkBean> mTempExtraList = new ArrayList<>();
    /**
     * JSON resource entries sent as the resourceList of every save or publish call. They are kept
     * parallel to mExtraList and matched by resourceUrl.
     */
    private List<JSONObject> mResourceList = new ArrayList<>();
    private TextView typeTipTv;
    /**
     * Confirm button of the most recently shown class dialog. It stays null until that dialog is
     * first built, which is why setDialogPublishEnable checks it.
     */
    private Button mDialogPublishBtn;
    private String mChapterId;
    private String mChapterName;
    private String mTextbookId;
    private String mTextbookName;
    private String mSubjectId;
    private String mSubjectName;
    private String mUserId;
    private String mGuidanceId;
    /**
     * Starts empty and is replaced by the intent action in initData. Later code compares against
     * it with equals.
     */
    private String mAction = "";
    private RadioGroup answerTypeRG;
    private CheckBox needAnswerCB;
    private CheckBox isOpenCB;
    private ExtraAdapter mExtraAdapter;

    /**
     * Starts create mode. Each value is stored under the extra key that initData reads back.
     */
    public static void launchCreateGuidance(Context context, String chapterId, String chapterName,
            String textbookId, String textbookName, String subjectId, String subjectName) {
        Intent intent = new Intent(context, WorkCreateGuidanceActivity.class);
        intent.setAction(ACTION_CREATE_GUIDANCE);
        intent.putExtra("ChapterId", chapterId);
        intent.putExtra("ChapterName", chapterName);
        intent.putExtra("TextbookId", textbookId);
        intent.putExtra("TextbookName", textbookName);
        intent.putExtra("SubjectId", subjectId);
        intent.putExtra("SubjectName", subjectName);
        context.startActivity(intent);
    }

    /**
     * Starts edit mode with only the guidance id. All other fields are filled after getGuidance
     * returns.
     */
    public static void launchEditGuidance(Context context, String guidanceId) {
        Intent intent = new Intent(context, WorkCreateGuidanceActivity.class);
        intent.setAction(ACTION_EDIT_GUIDANCE);
        intent.putExtra("GuidanceId", guidanceId);
        context.startActivity(intent);
    }

    /**
     * Handles a new launch that reuses this instance. setIntent must come before initData, because
     * initData reads getIntent(). clearCacheData empties the lists so attachments from the
     * previous guidance do not carry over.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        clearCacheData();
        initData();
        if (mAction.equals(ACTION_EDIT_GUIDANCE)) {
            getGuidance(mGuidanceId);
        }
    }

    /**
     * The order matters. initData sets mAction and the chapter fields that initViews reads.
     * initParams sets mJyUser, mUserId and extraImgwidth, which the click handlers, getGuidance
     * and the adapter use later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_create_guidance_activity);
        // Registration lets the two onEventMainThread methods receive upload and camera events. It
        // is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        initData();
        initParams();
        initTitleViews();
        initViews();

        if (mAction.equals(ACTION_EDIT_GUIDANCE)) {
            getGuidance(mGuidanceId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Expects the intent to carry one of the two actions set by the launch helpers. mAction is
     * compared with equals straight after it is read.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            if (mAction.equals(ACTION_CREATE_GUIDANCE)) {
                mChapterId = intent.getStringExtra("ChapterId");
                mChapterName = intent.getStringExtra("ChapterName");
                mTextbookId = intent.getStringExtra("TextbookId");
                mTextbookName = intent.getStringExtra("TextbookName");
                mSubjectId = intent.getStringExtra("SubjectId");
                mSubjectName = intent.getStringExtra("SubjectName");
                // Default title, the chapter name plus a fixed suffix. initViews puts the same
                // string into the title views, so canNeedAddGuidance sees the title as unchanged
                // until the user edits it.
                mTitle = mChapterName + "-" + "导学";
            }
            else if (mAction.equals(ACTION_EDIT_GUIDANCE)) {
                mGuidanceId = intent.getStringExtra("GuidanceId");
            }
        }
    }

    /**
     * Reads the cached logged-in user and works out the thumbnail width. The grid fits four cells
     * across, with three 10dp gaps and two 5dp margins.
     */
    private void initParams() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        int mWidth = DisplayUtil.getScreenWidth(this);

        int margin = DisplayUtil.dip2px(this, 5);
        int offset = DisplayUtil.dip2px(this, 10);
        //图片的总间距
        int totalOffset = (offset * 3) + (margin * 2);
        // Worked example: a 1080px screen at density 3 gives margin 15 and offset 30. totalOffset
        // is then 90 + 30 = 120, and floor((1080 - 120) / 4.0) = 240 px per cell.
        extraImgwidth = (int) Math.floor((mWidth - totalOffset) / 4.0);
    }

    /**
     * Sets up the shared title bar: the back button and a right-hand text button that opens the
     * list of the teacher's guidances.
     */
    private void initTitleViews() {
        TextView titleTv = (TextView) findViewById(R.id.title);
        TextView rightBtn = (TextView) findViewById(R.id.rightBtn6);
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);

        rightBtn.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);

        titleTv.setText("布置导学");
        rightBtn.setText("我的导学");
        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    /**
     * Binds the widgets and all their listeners. The title uses two views: an EditText while
     * editing and a TextView otherwise, swapped by focus changes and by taps on the TextView.
     */
    private void initViews() {
        mPublishBtn = (Button) findViewById(R.id.btn_publish);
        mTitleEditText = (EditText) findViewById(R.id.et_title);
        mTitleEditTv = (TextView) findViewById(R.id.tv_edit_title);
        mTitleEditTv.setOnClickListener(this);
        mContentEditText = (EditText) findViewById(R.id.et_content);
        answerTypeRG = (RadioGroup) findViewById(R.id.rg_answer_type);
        needAnswerCB = (CheckBox) findViewById(R.id.cb_need_answer);
        typeTipTv = (TextView) findViewById(R.id.tv_type_tip);

        mPublishBtn.setOnClickListener(this);
        mClearBtn = (ImageButton) findViewById(R.id.iv_clear);
        mClearBtn.setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_voice).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        findViewById(R.id.btn_resources).setOnClickListener(this);
        findViewById(R.id.btn_question).setOnClickListener(this);
        findViewById(R.id.all_lyt).setOnClickListener(this);
        // The content field takes the first focus, so the title opens in its TextView display
        // form.
        mContentEditText.requestFocus();
        // When the title gains focus, the EditText and the clear button are shown. When it loses
        // focus, the text is cut to MAX_TITLE_LENGTH, copied into the TextView, and the TextView
        // is shown again. For example, a 70-character title keeps its first 64 characters.
        mTitleEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mClearBtn.setVisibility(View.VISIBLE);
                    mTitleEditText.setVisibility(View.VISIBLE);
                    mTitleEditTv.setVisibility(View.GONE);
                }
                else {
                    mClearBtn.setVisibility(View.GONE);
                    mTitleEditText.setVisibility(View.GONE);
                    mTitleEditTv.setVisibility(View.VISIBLE);
                    String title = mTitleEditText.getText().toString();
                    if (title.length() > MAX_TITLE_LENGTH) {
                        title = title.substring(0, MAX_TITLE_LENGTH);
                        mTitleEditText.setText(title);
                    }
                    mTitleEditTv.setText(title);
                }
            }
        });
        mTitleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // start + after is the position where the incoming text ends. The check only shows
                // a warning and does not block input. For example, typing one character at
                // position 64 gives 65 > 64 and shows the toast; the cut happens later, on blur.
                if ((start + after) > MAX_TITLE_LENGTH) {
                    Toast.makeText(WorkCreateGuidanceActivity.this, "标题内容已超过最大字数限制", Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Create mode fills both title views with the same default stored in mTitle by initData.
        if (mAction.equals(ACTION_CREATE_GUIDANCE)) {
            mTitleEditText.setText(mChapterName + "-" + "导学");
            mTitleEditTv.setText(mChapterName + "-" + "导学");
        }
        // Maps each radio id to a workType and a matching hint. An id not listed here leaves
        // workType unchanged.
        answerTypeRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_nlimited:
                        workType = HOMEWORK_TYPE_FOR_WORK;
                        typeTipTv.setText("由学生输入文本、照片、录音或视频完成作业");
                        break;
                    case R.id.rb_img:
                        workType = HOMEWORK_TYPE_FOR_PIC;
                        typeTipTv.setText("由学生拍摄照片完成作业");
                        break;
                    case R.id.rb_voice:
                        workType = HOMEWORK_TYPE_FOR_AUDIO;
                        typeTipTv.setText("由学生录制音频完成作业");
                        break;
                    case R.id.rb_video:
                        workType = HOMEWORK_TYPE_FOR_VIDEO;
                        typeTipTv.setText("由学生拍摄视频完成作业");
                        break;
                    case R.id.rb_question:
                        workType = HOMEWORK_TYPE_FOR_QUESTION;
                        typeTipTv.setText("由学生回答习题完成作业");
                        break;
                }
            }
        });
        // Unchecking only hides the answer-type choice; workType keeps its value.
        // canNeedAddGuidance and the save methods still send it, alongside needAnswer "0".
        needAnswerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    answerTypeRG.setVisibility(View.VISIBLE);
                    typeTipTv.setVisibility(View.VISIBLE);
                }
                else {
                    answerTypeRG.setVisibility(View.GONE);
                    typeTipTv.setVisibility(View.GONE);
                }
            }
        });
        // The isFull callback shows the length toast, and keep is ignored. How many characters
        // count toward the 600 limit is decided inside CustomLengthFilter.
        CustomLengthFilter content_filter = new CustomLengthFilter(600);
        content_filter.setOnFullListener(new onFullListener() {
            @Override
            public void isFull() {
                ToastUtil.showToast(WorkCreateGuidanceActivity.this, "长度超过300个字");

            }

            @Override
            public void keep(int keep) {
            }
        }); 
        InputFilter emojiFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                           int dstart, int dend) {
                Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",   
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = emoji.matcher(source);    
                if (emojiMatcher.find()){    
                    return "";    
                }
                return null;    
            }
        };
        // The length filter runs first. The emoji filter then sees whatever source text the length
        // filter passes on.
        mContentEditText.setFilters(new InputFilter[] {content_filter, emojiFilter});

        GridViewForScrollView gridView = (GridViewForScrollView) findViewById(R.id.gv_input_extra);
        // The adapter is built around mExtraList itself, not a copy, so the add and delete paths
        // only need to refresh the grid.
        mExtraAdapter = new ExtraAdapter(mExtraList);
        gridView.setAdapter(mExtraAdapter);
    }

    /**
     * Pushes the cached mTitle, mContent, mNeedAnswer and mAnswerType into the widgets and
     * refreshes the grid. It is used after an edit-mode load and after a draft reset.
     */
    private void refreshView() {
        if (mTitle != null) {
            mTitleEditText.setText(mTitle);
            mTitleEditTv.setText(mTitle);
        }
        if (mContent != null) {
            mContentEditText.setText(mContent);
        }
        // Any need-answer code other than "0" counts as checked. Setting the checkbox fires its
        // listener, which shows or hides the answer-type row.
        if (mNeedAnswer.equals("0")) {
            needAnswerCB.setChecked(false);
        }
        else {
            needAnswerCB.setChecked(true);
        }
        // Reverse of the workType-to-code mapping in the save methods, for example "3" becomes
        // HOMEWORK_TYPE_FOR_AUDIO (2). An unknown code keeps the previous workType.
        if (mAnswerType.equals("1")) {
            workType = HOMEWORK_TYPE_FOR_WORK;
        }
        else if (mAnswerType.equals("2")) {
            workType = HOMEWORK_TYPE_FOR_PIC;
        }
        else if (mAnswerType.equals("3")) {
            workType = HOMEWORK_TYPE_FOR_AUDIO;
        }
        else if (mAnswerType.equals("4")) {
            workType = HOMEWORK_TYPE_FOR_VIDEO;
        }
        else if (mAnswerType.equals("5")) {
            workType = HOMEWORK_TYPE_FOR_QUESTION;
        }
        // Depends on the radio buttons being the group's children in the same order as the
        // workType values. check() also fires the radio listener, which updates the hint text.
        answerTypeRG.check(answerTypeRG.getChildAt(workType).getId());
        if (mExtraAdapter != null) {
            mExtraAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used when a new intent arrives. It empties both attachment lists and the chapter, textbook
     * and subject fields. mNeedAnswer, mAnswerType, mClassBeans and mTempExtraList keep their
     * values.
     */
    private void clearCacheData() {
        mExtraList.clear();
        mResourceList.clear();
        mChapterId = null;
        mChapterName = null;
        mTextbookId = null;
        mTextbookName = null;
        mSubjectId = null;
        mSubjectName = null;
        mTitle = "";
        mContent = "";
    }

    /**
     * Resets the form after a draft is saved or discarded on the way to the guidance list. The
     * title baseline becomes the bare chapter name, with no suffix, and refreshView then writes it
     * into both title views.
     */
    private void resetCacheData() {
        mExtraList.clear();
        mResourceList.clear();
        mTitle = mChapterName;
        mContent = "";
        mNeedAnswer = DEFAULT_NEED_ANSWER;
        mAnswerType = DEFAULT_ANSWER_TYPE;
    }

    /**
     * The dialog's confirm button is enabled only while at least one class is selected.
     * ClassAdapter calls this after every checkbox change.
     */
    private void setDialogPublishEnable() {
        if (mDialogPublishBtn != null) {
            if (mClassBeans.isEmpty()) {
                mDialogPublishBtn.setEnabled(false);
            }
            else {
                mDialogPublishBtn.setEnabled(true);
            }
        }
    }

    /**
     * Builds a list of the teacher's classes without duplicates, parsed from the user's
     * teach-subject string. Duplicates are caught by contains, which relies on
     * WorkClassBean.equals. With exactly one class the dialog is skipped: that class becomes the
     * whole selection and publishing starts at once.
     */
    private void showSelectClassDialog() {
        String teachesubjectlist = mJyUser.getTeachesubjectlist();
        List<WorkClassBean> tempTeacheClassList = new ArrayList<WorkClassBean>();
        if (!TextUtils.isEmpty(teachesubjectlist)) {
            List<TeacheSubject> teacheSubjects = TeacheSubjectlistManager
                    .paserTeachesubjects(teachesubjectlist);

            for (int i = 0; i < teacheSubjects.size(); i++) {
                TeacheSubject teacheSubject = teacheSubjects.get(i);
                WorkClassBean classVo = new WorkClassBean();
                classVo.setClassId(teacheSubject.getClassid());
                classVo.setClassName(teacheSubject.getClassname());
                if (!tempTeacheClassList.contains(classVo)) {
                    tempTeacheClassList.add(classVo);
                }
            }
        }
        // With zero or several classes, the bottom sheet is shown instead. A teacher with no
        // parsed classes sees an empty list.
        if (tempTeacheClassList.size() == 1) {
            mClassBeans.clear();
            mClassBeans.add(tempTeacheClassList.get(0));
            if (mAction.equals(ACTION_CREATE_GUIDANCE)) {
                createAndPushGuidance();
            }
            else if (mAction.equals(ACTION_EDIT_GUIDANCE)) {
                updateAndPushGuidance();
            }
        }
        else {
            final Dialog dlg = new Dialog(this, R.style.ActionSheet);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater
                    .inflate(R.layout.dialog_publish_work_select_class, null);
            // The very large minimum width makes the sheet content stretch to the full window
            // width.
            layout.setMinimumWidth(10000);
            ListView listView = (ListView) layout.findViewById(R.id.listView);
            listView.setAdapter(new ClassAdapter(tempTeacheClassList));
            mDialogPublishBtn = (Button) layout.findViewById(R.id.btn_confirm);
            // Sets the confirm button's starting state from any classes still selected in an
            // earlier opening.
            setDialogPublishEnable();
            ImageView closeImg = (ImageView) layout.findViewById(R.id.iv_close);
            android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
            lp.x = 0;
            lp.y = -1000;
            lp.gravity = Gravity.BOTTOM;
            dlg.onWindowAttributesChanged(lp);
            dlg.setCanceledOnTouchOutside(true);
            dlg.setContentView(layout);
            mDialogPublishBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again because the tap can arrive after the last class was unchecked.
                    // The dialog closes only when a publish call actually follows.
                    if (mClassBeans == null || mClassBeans.size() <= 0) {
                        Toast.makeText(WorkCreateGuidanceActivity.this, "请至少选择一个班级",
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        dlg.dismiss();
                        if (mAction.equals(ACTION_CREATE_GUIDANCE)) {
                            createAndPushGuidance();
                        }
                        else if (mAction.equals(ACTION_EDIT_GUIDANCE)) {
                            updateAndPushGuidance();
                        }
                    }
                }
            });
            closeImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Shown when leaving with unsaved changes. The left button discards them and the right button
     * saves them as a draft without publishing. isBack decides whether the screen then closes or
     * switches to the guidance list with the form reset.
     */
    private void showAddGuidanceDialog(final boolean isBack) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("还没有发布该导学作业，是否保存当前作业内容？").withMessage(null).withDividerColor(null)
                .withButtonLeftText("取消").withButtonRightText("保存")
                .setButtonLeftClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        if (isBack) {
                            finish();
                        }
                        else {
                            // The non-back branch goes to the teacher's guidance list for this
                            // chapter and then clears the form, so this instance is blank when it
                            // returns.
                            WorkMyGuidanceActivity.launch(
                                    WorkCreateGuidanceActivity.this, 
                                    mChapterId, 
                                    mChapterName);
                            resetCacheData();
                            refreshView();
                        }
                    }
                }).setButtonRightClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        // Create mode saves a new draft; any other mode updates the loaded
                        // guidance by mGuidanceId.
                        if (mAction.equals(ACTION_CREATE_GUIDANCE)) {
                            addGuidance(isBack);
                        }
                        else {
                            updateGuidance(isBack);
                        }
                    }
                }).show();
    }

    /**
     * Sends the publish-success notice to EventBus subscribers. This activity gets it too, through
     * onEventMainThread(Bundle), which ignores it because the upload key is absent.
     */
    private void sendSuccessWorkMsg() {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("work_create_success", "success");
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * The camera screen returns its photo path in the "image_path" extra, handled under
     * PICK_FROM_CAMERA in onActivityResult.
     */
    private void openImageCaptureMenu() {
        Intent intent = new Intent(this, UseCameraActivity.class);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    /**
     * Opens the multi-picker by implicit action, with the remaining slots as its limit; for
     * example, 3 attachments give a limit of 6. The PICK_FROM_GALLARY result itself is ignored,
     * because uploaded images arrive later as EventBus Bundles.
     */
    private void openCustomGallery() {
        Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG");
        i.putExtra("limit", WorkCreateGuidanceActivity.MAX_ATTACHS - mExtraList.size());
        i.putExtra("UserId",mJyUser.getPersonid());
        startActivityForResult(i, PICK_FROM_GALLARY);
    }

    /**
     * Started without a result code, so the chosen video reaches this screen only through the
     * upload Bundle in onEventMainThread.
     */
    private void openLoaclVideo() {
        Intent intent = new Intent("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG");
        intent.putExtra("UserId",mJyUser.getPersonid());
        startActivity(intent);
    }

    /**
     * Builds the JSON entry for a picked library resource. When resId is empty, the first
     * resIdList entry is used. The fid is stored as resourceUrl, and that is the key deleteExtra
     * later matches. If put throws, the partly filled object is still returned.
     */
    private JSONObject newResourceObject(ResInfo res) {
        JSONObject resourceObject = new JSONObject();
        try {
            String resId = res.resId;
            if (TextUtils.isEmpty(resId)) {
                if (res.resIdList != null && res.resIdList.size() > 0) {
                    resId = res.resIdList.get(0);
                }
            }
            resourceObject.put("resourceId", resId);
            resourceObject.put("resourceName", res.title);
            resourceObject.put("resourceSize", res.fileSize);
            resourceObject.put("resourceExt", res.fileExt);
            resourceObject.put("resourceUrl", res.fid);
            resourceObject.put("platformCode", res.platformCode);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs every result before filtering, including cancelled ones.
        Log.e("peng", "onActivityResult--------> requestCode = " + requestCode
                + ", resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks change nothing, so data is read only for RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECT_MEMBERS:
                break;
            case PICK_FROM_CAMERA:
                String path = data.getStringExtra("image_path");
                // The photo path is passed to ImagePreviewActivity together with the user id. The
                // attachment itself is added only when its upload Bundle arrives.
                ImagePreviewActivity.launchToPublishGuidance(this, path, mJyUser.getPersonid());
                break;
            case PICK_FROM_GALLARY:
                break;
            case PICK_FROM_RESOURCES:
                // Each picked resource becomes a JSON entry and a WorkBean. The grid is refreshed
                // once after the whole batch.
                ArrayList<ResInfo> list = (ArrayList<ResInfo>) 
                            data.getSerializableExtra("ResourcesList");
                for (ResInfo res : list) {
                    JSONObject extraObject = newResourceObject(res);
                    createResourcesExtra(res, extraObject);
                }
                updateExtraGridView();
                break;
        }
    }

    /**
     * Decides whether leaving should ask to save. It rebuilds the need-answer and answer-type
     * codes from the widgets in the same way the save methods do, then compares them with the
     * baseline fields.
     */
    private boolean canNeedAddGuidance() {
        boolean ret = false;
        String needAnswer;
        if (needAnswerCB.isChecked()) {
            needAnswer = "1";
        }
        else {
            needAnswer = "0";
        }
        String answerType = "";

        if (workType == HOMEWORK_TYPE_FOR_WORK) {
            answerType = "1";
        }
        else if (workType == HOMEWORK_TYPE_FOR_PIC) {
            answerType = "2";
        }
        else if (workType == HOMEWORK_TYPE_FOR_AUDIO) {
            answerType = "3";
        }
        else if (workType == HOMEWORK_TYPE_FOR_VIDEO) {
            answerType = "4";
        }
        else if (workType == HOMEWORK_TYPE_FOR_QUESTION) {
            answerType = "5";
        }
        String title = mTitleEditText.getText().toString();
        String content = mContentEditText.getText().toString();
        // In create mode, the override only applies when content and attachments are both empty,
        // which is exactly when ret is already false. So the result is true only if there is body
        // text or an attachment. A new title or answer type alone lets back close without asking.
        if (mAction.equals(ACTION_CREATE_GUIDANCE)) {
            if (!TextUtils.isEmpty(content) || !mExtraList.isEmpty()) {
                ret = true;
            }
            if (title.equals(mTitle) && TextUtils.isEmpty(content) && mExtraList.isEmpty() 
                    && mAnswerType.equals(answerType) && mNeedAnswer.equals(needAnswer)) {
                ret = false;
            }
        }
        else if (mAction.equals(ACTION_EDIT_GUIDANCE)) {
            ret = true;
            if (title.equals(mTitle) && content.equals(mContent) 
                    && mAnswerType.equals(answerType) && mNeedAnswer.equals(needAnswer) 
                    && compareResourceList(mTempExtraList, mExtraList)) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Compares the two lists position by position using WorkBean.equals. Lists of different sizes
     * are unequal, and so are the same items in a different order: [a, b] against [b, a] gives
     * false.
     */
    public boolean compareResourceList(List<WorkBean> first, List<WorkBean> second) {
        if (first.size() == second.size()) {
            for (int i = 0; i < first.size(); i++) {
                if (!first.get(i).equals(second.get(i))) {
                    return false;
                }
            }
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Shared by the hardware back key and the title-bar back button, so both ask before losing
     * edits.
     */
    private void doBack() {
        if (canNeedAddGuidance()) {
            showAddGuidanceDialog(true);
        }
        else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        doBack();
    }

    /**
     * Single click handler for the title bar, the add buttons, publish, clear title and the title
     * TextView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                doBack();
                break;
            case R.id.rightBtn6:
                WorkMyGuidanceActivity.launch(WorkCreateGuidanceActivity.this, mChapterId, mChapterName);
                break;
            case R.id.btn_camera:
                // The camera button opens the gallery picker, which can also take a photo. Each
                // add path is allowed only below MAX_ATTACHS, and each records an analytics event
                // named by its type.
                if (mExtraList != null && mExtraList.size() < WorkCreateGuidanceActivity.MAX_ATTACHS) {
                    openCustomGallery();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "work_add_extra_pic_guidance");
                    UmengEvent.addEvent(this, "action_work_detail", map);
                }
                else {
                    Toast.makeText(this, "最多只能上传" + WorkCreateGuidanceActivity.MAX_ATTACHS + "个附件", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.btn_voice:
                if (mExtraList != null && mExtraList.size() < WorkCreateGuidanceActivity.MAX_ATTACHS) {
                    AudioRecordActivity.launchToPublishGuidance(this, mJyUser.getPersonid());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "work_add_extra_audio_guidance");
                    UmengEvent.addEvent(this, "action_work_detail", map);
                }
                else {
                    Toast.makeText(this, "最多只能上传" + WorkCreateGuidanceActivity.MAX_ATTACHS + "个附件", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.btn_video:
                if (mExtraList != null && mExtraList.size() < WorkCreateGuidanceActivity.MAX_ATTACHS) {
                    openLoaclVideo();
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "work_add_extra_video_guidance");
                    UmengEvent.addEvent(this, "action_work_detail", map);
                }
                else {
                    Toast.makeText(this, "最多只能上传" + WorkCreateGuidanceActivity.MAX_ATTACHS + "个附件", Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case R.id.btn_resources:
                // The resource chooser gets the chapter id and the remaining slot count. Its picks
                // return as PICK_FROM_RESOURCES.
                if (mExtraList != null && mExtraList.size() < WorkCreateGuidanceActivity.MAX_ATTACHS) {
                    Intent intentChooseResources = new Intent(this, WorkChooseResourcesActivity.class);
                    intentChooseResources.putExtra("ChapterId", mChapterId);
                    intentChooseResources.putExtra("LimitNum", WorkCreateGuidanceActivity.MAX_ATTACHS - mExtraList.size());
                    startActivityForResult(intentChooseResources, PICK_FROM_RESOURCES);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", "work_add_extra_res_guidance");
                    UmengEvent.addEvent(this, "action_work_detail", map);
                }
                else {
                    Toast.makeText(this, "最多只能上传" + WorkCreateGuidanceActivity.MAX_ATTACHS + "个附件", Toast.LENGTH_LONG)
                            .show();
                }

                break;
            // Only empty body text blocks publishing. An empty title still goes on to class
            // selection.
            case R.id.btn_publish:
                String content = mContentEditText.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "学习任务不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                showSelectClassDialog();
                break;
            case R.id.iv_clear:
                // Clears both title views so the displayed title matches the edited one.
                mTitleEditText.setText("");
                mTitleEditTv.setText("");
                break;
            // Switches the title to editing form and puts the cursor at the end of the text. This
            // case has no break, so it falls through to default, which only breaks.
            case R.id.tv_edit_title:
                mTitleEditText.setVisibility(View.VISIBLE);
                mTitleEditTv.setVisibility(View.GONE);
                mTitleEditText.requestFocus();
                mTitleEditText.setSelection(mTitleEditText.getText().toString().length());
                InputMethodUtil.showInputMethod(this, mTitleEditText, 200);
            default:
                break;
        }

    }

    /**
     * Rows of the class-selection dialog. Every checkbox reads and writes the shared mClassBeans,
     * so a selection lasts after the dialog is closed and reopened.
     */
    public class ClassAdapter extends BaseAdapter {
        private List<WorkClassBean> classList;
        private LayoutInflater mInflater;

        public ClassAdapter(List<WorkClassBean> classList) {
            this.classList = classList;
            this.mInflater = LayoutInflater.from(WorkCreateGuidanceActivity.this);
        }

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WorkClassBean clazz = classList.get(position);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_archives_range_class, null);
            }
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_class);
            // The left padding of the checkbox label depends on the SDK level: 10dp above API 16
            // and 25dp at or below it.
            if (Build.VERSION.SDK_INT > 16) {
                cb.setPadding(DisplayUtil.dip2px(WorkCreateGuidanceActivity.this, 10), 0, 0, 0);
            }
            else {
                cb.setPadding(DisplayUtil.dip2px(WorkCreateGuidanceActivity.this, 25), 0, 0, 0);
            }
            cb.setText(clazz.getClassName());
            // The old listener is removed before setChecked, so a recycled row does not fire the
            // previous class's listener and change mClassBeans by mistake.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(mClassBeans.contains(clazz));
            // Tapping anywhere on the row toggles the checkbox, which then runs the listener
            // below.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.setChecked(!cb.isChecked());
                }
            });
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The contains check keeps duplicates out. After each change, the confirm
                    // button is re-enabled or disabled.
                    if (isChecked) {
                        if (!mClassBeans.contains(clazz)) {
                            mClassBeans.add(clazz);
                        }
                    }
                    else {
                        mClassBeans.remove(clazz);
                    }
                    setDialogPublishEnable();
                }
            });
            return convertView;
        }

    }

    /**
     * Publishes a new guidance to the chosen classes. The publish button stays disabled until
     * OnError or OnEnd runs, which blocks double submits.
     */
    private void createAndPushGuidance() {
        mPublishBtn.setEnabled(false);
        WorkGuidanceManager manager = new WorkGuidanceManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                mPublishBtn.setEnabled(true);
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                // A result of "000000" counts as success: the success event is posted, the
                // teacher's work list opens and this screen finishes. Any other code shows the
                // failure toast. A null result only re-enables the button.
                if (!isFinishing()) {
                    dismissdialog();
                }
                mPublishBtn.setEnabled(true);
                if (result != null) {
                    if (!TextUtils.isEmpty(result.getResult())
                            && "000000".equals(result.getResult())) {
                        sendSuccessWorkMsg();
                        Toast.makeText(WorkCreateGuidanceActivity.this,
                                R.string.app_hw_create_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(WorkCreateGuidanceActivity.this,
                                WorkListTeacherActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        Toast.makeText(WorkCreateGuidanceActivity.this, R.string.app_hw_create_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String title = mTitleEditText.getText().toString();
        String content = mContentEditText.getText().toString();
        // Reads the current widget state, not the baseline fields. The workType-to-code mapping
        // here must stay in step with refreshView and canNeedAddGuidance.
        String needAnswer;
        if (needAnswerCB.isChecked()) {
            needAnswer = "1";
        }
        else {
            needAnswer = "0";
        }
        String answerType = "";

        if (workType == HOMEWORK_TYPE_FOR_WORK) {
            answerType = "1";
        }
        else if (workType == HOMEWORK_TYPE_FOR_PIC) {
            answerType = "2";
        }
        else if (workType == HOMEWORK_TYPE_FOR_AUDIO) {
            answerType = "3";
        }
        else if (workType == HOMEWORK_TYPE_FOR_VIDEO) {
            answerType = "4";
        }
        else if (workType == HOMEWORK_TYPE_FOR_QUESTION) {
            answerType = "5";
        }
        // Copies the JSON entries into a JSONArray in grid order for the request.
        JSONArray resourceList = new JSONArray();
        for (int i=0; i < mResourceList.size(); i++) {
            resourceList.put(mResourceList.get(i));
        }
        // Sends the chapter, subject and textbook context with the content, the settings, the
        // chosen classes and the resource entries.
        manager.createAndPush(mChapterId, mChapterName, mSubjectId, mSubjectName,
                mTextbookId, mTextbookName, title, content, needAnswer, answerType,
                mClassBeans, resourceList);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_teacher_publish_guiance");
        UmengEvent.addEvent(this, "action_work_detail", map);
    }

    /**
     * Publishes the edited guidance identified by mGuidanceId. Success, failure and button
     * handling are the same as in createAndPushGuidance, but no chapter, subject or textbook
     * values are sent.
     */
    private void updateAndPushGuidance() {
        mPublishBtn.setEnabled(false);
        WorkGuidanceManager manager = new WorkGuidanceManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                mPublishBtn.setEnabled(true);
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                mPublishBtn.setEnabled(true);
                if (result != null) {
                    if (!TextUtils.isEmpty(result.getResult())
                            && "000000".equals(result.getResult())) {
                        sendSuccessWorkMsg();
                        Toast.makeText(WorkCreateGuidanceActivity.this,
                                R.string.app_hw_create_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(WorkCreateGuidanceActivity.this,
                                WorkListTeacherActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        Toast.makeText(WorkCreateGuidanceActivity.this, R.string.app_hw_create_fail,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String title = mTitleEditText.getText().toString();
        String content = mContentEditText.getText().toString();
        String needAnswer;
        if (needAnswerCB.isChecked()) {
            needAnswer = "1";
        }
        else {
            needAnswer = "0";
        }
        String answerType = "";

        if (workType == HOMEWORK_TYPE_FOR_WORK) {
            answerType = "1";
        }
        else if (workType == HOMEWORK_TYPE_FOR_PIC) {
            answerType = "2";
        }
        else if (workType == HOMEWORK_TYPE_FOR_AUDIO) {
            answerType = "3";
        }
        else if (workType == HOMEWORK_TYPE_FOR_VIDEO) {
            answerType = "4";
        }
        else if (workType == HOMEWORK_TYPE_FOR_QUESTION) {
            answerType = "5";
        }
        JSONArray resourceList = new JSONArray();
        for (int i=0; i < mResourceList.size(); i++) {
            resourceList.put(mResourceList.get(i));
        }
        manager.updateAndPush(mGuidanceId, title, content, needAnswer, answerType, 
                mClassBeans, resourceList);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_teacher_publish_guiance");
        UmengEvent.addEvent(this, "action_work_detail", map);
    }

    /**
     * Saves a new guidance as a draft, with no class list and no publish-button lock. When isBack
     * is set, the screen closes after an error, after success and after a null result. A
     * non-success code with isBack unset leaves the form as it is.
     */
    private void addGuidance(final boolean isBack) {
        WorkGuidanceManager manager = new WorkGuidanceManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
                    dismissdialog();
                }
                if (isBack) {
                    finish();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {
                    if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
                        // A successful save without isBack goes to the guidance list and resets
                        // the form, the same as the dialog's discard branch.
                        if (isBack) {
                            finish();
                        }
                        else {
                            WorkMyGuidanceActivity.launch(
                                    WorkCreateGuidanceActivity.this, 
                                    mChapterId, 
                                    mChapterName);
                            resetCacheData();
                            refreshView();
                        }
                    }
                }
                else {
                    if (isBack) {
                        finish();
                    }
                }
            }
        });
        String title = mTitleEditText.getText().toString();
        String content = mContentEditText.getText().toString();
        String needAnswer;
        if (needAnswerCB.isChecked()) {
            needAnswer = "1";
        }
        else {
            needAnswer = "0";
        }
        String answerType = "";

        if (workType == HOMEWORK_TYPE_FOR_WORK) {
            answerType = "1";
        }
        else if (workType == HOMEWORK_TYPE_FOR_PIC) {
            answerType = "2";
        }
        else if (workType == HOMEWORK_TYPE_FOR_AUDIO) {
            answerType = "3";
        }
        else if (workType == HOMEWORK_TYPE_FOR_VIDEO) {
            answerType = "4";
        }
        else if (workType == HOMEWORK_TYPE_FOR_QUESTION) {
            answerType = "5";
        }
        JSONArray resourceList = new JSONArray();
        for (int i=0; i < mResourceList.size(); i++) {
            resourceList.put(mResourceList.get(i));
        }
        manager.addGuidance(mChapterId, mChapterName, mSubjectId, mSubjectName,
                mTextbookId, mTextbookName, title, 
                content, needAnswer, answerType, resourceList);
    }

    /**
     * Saves changes to an existing guidance by mGuidanceId without publishing it. Its closing and
     * reset rules are the same as in addGuidance.
     */
    private void updateGuidance(final boolean isBack) {
        WorkGuidanceManager manager = new WorkGuidanceManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
                    dismissdialog();
                }
                if (isBack) {
                    finish();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {
                    if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
                        if (isBack) {
                            finish();
                        }
                        else {
                            WorkMyGuidanceActivity.launch(
                                    WorkCreateGuidanceActivity.this, 
                                    mChapterId, 
                                    mChapterName);
                            resetCacheData();
                            refreshView();
                        }
                    }
                }
                else {
                    if (isBack) {
                        finish();
                    }
                }
            }
        });
        String title = mTitleEditText.getText().toString();
        String content = mContentEditText.getText().toString();
        String needAnswer;
        if (needAnswerCB.isChecked()) {
            needAnswer = "1";
        }
        else {
            needAnswer = "0";
        }
        String answerType = "";

        if (workType == HOMEWORK_TYPE_FOR_WORK) {
            answerType = "1";
        }
        else if (workType == HOMEWORK_TYPE_FOR_PIC) {
            answerType = "2";
        }
        else if (workType == HOMEWORK_TYPE_FOR_AUDIO) {
            answerType = "3";
        }
        else if (workType == HOMEWORK_TYPE_FOR_VIDEO) {
            answerType = "4";
        }
        else if (workType == HOMEWORK_TYPE_FOR_QUESTION) {
            answerType = "5";
        }
        JSONArray resourceList = new JSONArray();
        for (int i=0; i < mResourceList.size(); i++) {
            resourceList.put(mResourceList.get(i));
        }
        manager.updateGuidance(mGuidanceId, title, content, 
                needAnswer, answerType, resourceList);
    }

    /**
     * Loads a stored guidance by id for the current user. It fills the baseline fields, the
     * chapter, subject and textbook context and both attachment lists, then pushes everything into
     * the widgets.
     */
    private void getGuidance(String guidanceId) {
        WorkGuidanceManager manager = new WorkGuidanceManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(WorkCreateGuidanceActivity.this, error, Toast.LENGTH_SHORT).show();
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {
                    if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
                        String data = result.getData();
                        try {
                            // Only the first object of the returned data array is used.
                            JSONArray array = new JSONArray(data);
                            JSONObject jsonObject = array.optJSONObject(0);
                            mTitle = jsonObject.optString("title");
                            mContent = jsonObject.optString("content");
                            mNeedAnswer = jsonObject.optString("needAnswer");
                            mAnswerType = jsonObject.optString("answerType");
                            mChapterId = jsonObject.optString("chapterId");
                            mChapterName = jsonObject.optString("chapterName");
                            mSubjectId = jsonObject.optString("subjectId");
                            mSubjectName = jsonObject.optString("subjectName");
                            mTextbookId = jsonObject.optString("textbookId");
                            mTextbookName = jsonObject.optString("textbookName");
                            JSONArray resourceArray = jsonObject.optJSONArray("resourceList");
                            if (resourceArray != null) {
                                for (int i=0; i < resourceArray.length(); i++) {
                                    WorkBean bean = new WorkBean();
                                    JSONObject resourceObject = resourceArray.optJSONObject(i);
                                    String ext = resourceObject.optString("resourceExt");
                                    String resourceId = resourceObject.optString("resourceId");
                                    String size = resourceObject.optString("resourceSize");
                                    String fid = resourceObject.optString("fid");
                                    String resourceName = resourceObject.optString("resourceName");
                                    String previewUrl = resourceObject.optString("previewUrl");
                                    String downUrl = resourceObject.optString("downUrl");
                                    // The types 1, 2, 3 and 5 equal HOMEWORK_TYPE_FOR_PIC, AUDIO,
                                    // VIDEO and RESOURCES. Pictures, audio and video files
                                    // therefore take the grid's plain media cells, and anything
                                    // else takes the generic resource cell.
                                    if (MediaUtils.isSupportPic(ext)) {
                                        bean.setExtraType(1);
                                    }
                                    else if (MediaUtils.isSupportAudio(ext)) {
                                        bean.setExtraType(2);
                                    }
                                    else if (MediaUtils.isSupportVideo(ext)) {
                                        bean.setExtraType(3);
                                    }
                                    else {
                                        bean.setExtraType(5);
                                    }
                                    // The bean's resourceId is the fid. deleteExtra later finds
                                    // the matching JSON entry by comparing that value with the
                                    // entry's resourceUrl.
                                    bean.setResourceId(fid);
                                    // The size string goes into the voice-length slot. The audio
                                    // cell shows that slot as text when it is non-empty, instead
                                    // of measuring the file.
                                    bean.setVoice_lenght(size);
                                    bean.setUrl(HttpActions.CMS_DOWNLOAD_FID + fid);
                                    ResInfo resInfo = new ResInfo();
                                    resInfo.fid = fid;
                                    resInfo.resId = resourceId;
                                    resInfo.fileExt = ext;
                                    resInfo.title = resourceName;
                                    resInfo.fileLength = size;
                                    resInfo.previewUrl = previewUrl;
                                    resInfo.downUrl = downUrl;
                                    bean.setResInfo(resInfo);
                                    mExtraList.add(bean);
                                    // The server object is reduced to the five fields sent back on
                                    // save, without platformCode.
                                    mResourceList.add(formatObjectFromMyGuidance(resourceObject));
                                }
                                // The snapshot for change detection is taken only when the
                                // response has a resourceList array.
                                mTempExtraList.clear();
                                mTempExtraList.addAll(mExtraList);
                            }
                            refreshView();
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Uses mUserId, so initParams must already have run. In onCreate it runs before this call.
        manager.getGuidance(mUserId, guidanceId);
    }
    
    /**
     * Called when a recording upload succeeds. The JSON entry is always appended, but the grid
     * bean is added only when the entry has a non-empty resourceUrl. The bean keeps the local path
     * for playback and duration lookup.
     */
    private void createVoiceExtra(Bundle bundle, JSONObject extraObject) {
        final String path = bundle.getString("path");
        if (extraObject != null) {
            mResourceList.add(extraObject);
            WorkBean voice = new WorkBean();
            voice.setExtraType(HOMEWORK_TYPE_FOR_AUDIO);
            voice.setResourceId(extraObject.optString("resourceUrl"));
            voice.setUrl(path);
            if(!TextUtils.isEmpty(extraObject.optString("resourceUrl"))){
                mExtraList.add(voice);
            }
        }else{
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }
    }
    
    private void createPicExtra(Bundle bundle, JSONObject extraObject) {
        String imgPath = bundle.getString("path");
        if (extraObject != null) {
            mResourceList.add(extraObject);
            WorkBean pic = new WorkBean();
            pic.setExtraType(HOMEWORK_TYPE_FOR_PIC);
            pic.setResourceId(extraObject.optString("resourceUrl"));
            pic.setUrl(imgPath);
            if(!TextUtils.isEmpty(extraObject.optString("resourceUrl"))){
                mExtraList.add(pic);
            }
        }else{
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Same as the voice case for an uploaded video. The bean stores the local path as its url.
     */
    private void createVideoExtra(Bundle bundle, JSONObject extraObject) {
        String path = bundle.getString("path");
        if (extraObject != null) {
            mResourceList.add(extraObject);
            WorkBean video = new WorkBean();
            video.setExtraType(HOMEWORK_TYPE_FOR_VIDEO);
            video.setResourceId(extraObject.optString("resourceUrl"));
            video.setUrl(path);
            if(!TextUtils.isEmpty(extraObject.optString("resourceUrl"))){
                mExtraList.add(video);
            }
        }else{
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Picked library resources keep their ResInfo and use downUrl as the bean url. Their type
     * comes from the file extension, and the link to the JSON entry is again resourceUrl.
     */
    private void createResourcesExtra(ResInfo resInfo, JSONObject extraObject) {
        if (extraObject != null) {
            mResourceList.add(extraObject);
            WorkBean workBean = new WorkBean();
            workBean.setExtraType(getResourcesType(resInfo.fileExt));
            workBean.setResourceId(extraObject.optString("resourceUrl"));
            workBean.setUrl(resInfo.downUrl);
            workBean.setResInfo(resInfo);
            if(!TextUtils.isEmpty(extraObject.optString("resourceUrl"))){
                mExtraList.add(workBean);
            }
        }else{
            Toast.makeText(this, "上传附件失败", Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * A null extension counts as empty. The checks run in the order picture, audio, video, and
     * anything unmatched becomes HOMEWORK_TYPE_FOR_RESOURCES.
     */
    private int getResourcesType(String ext) {
        if (ext == null) {
            ext = "";
        }
        int type = MediaUtils.isSupportPic(ext) ? 
                HOMEWORK_TYPE_FOR_PIC :
                    MediaUtils.isSupportAudio(ext) ? 
                            HOMEWORK_TYPE_FOR_AUDIO :
                                MediaUtils.isSupportVideo(ext) ?
                                        HOMEWORK_TYPE_FOR_VIDEO : 
                                            HOMEWORK_TYPE_FOR_RESOURCES;
        return type;
    }

    /**
     * The adapter already holds mExtraList, so this mainly triggers notifyDataSetChanged after
     * adds and deletes.
     */
    private void updateExtraGridView() {
        if (mExtraList != null) {
            mExtraAdapter.setExtraList(mExtraList);
        }
    }

    /**
     * Cell for a picked resource video. The thumbnail is built from the ResInfo thumbnail URL off
     * the main thread. The cover view is sized to match, and tapping opens the resource detail
     * screen.
     */
    private void initExtraVideoViewResources(final WorkBean workExtraUIBean,
            SimpleViewHolder viewHolder) {
        ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
        iv_logo.setScaleType(ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                extraImgwidth, extraImgwidth));

        ImageView iv_logo_cover = viewHolder.getView(R.id.iv_logo_cover);
        iv_logo_cover.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                extraImgwidth, extraImgwidth));
        ImageView delete = viewHolder.getView(R.id.btn_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteExtra(workExtraUIBean);
                updateExtraGridView();
            }
        });
        loadVideoThumb(workExtraUIBean.getResInfo().thumbnailUrl, iv_logo, extraImgwidth, extraImgwidth);
        viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkExtraResourcesDetailActivity.launchActivity(
                        WorkCreateGuidanceActivity.this, 
                        workExtraUIBean.getResInfo());
            }
        });
    }

    /**
     * Cell for a picked resource image. The image loads from the resource's download URL, and
     * tapping opens the resource detail screen rather than the image viewer.
     */
    private void initExtraPicViewResources(final WorkBean workExtraUIBean,
            SimpleViewHolder viewHolder) {
        ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
        ImageView delete = viewHolder.getView(R.id.btn_delete);
        delete.setVisibility(View.VISIBLE);
        iv_logo.setScaleType(ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new android.widget.FrameLayout.LayoutParams(extraImgwidth,
                extraImgwidth));
        ImageLoader.getInstance().displayImage(workExtraUIBean.getResInfo().downUrl, iv_logo,
                ImageUtils.displayOptions(true));
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteExtra(workExtraUIBean);
                updateExtraGridView();
            }
        });
        viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkExtraResourcesDetailActivity.launchActivity(
                        WorkCreateGuidanceActivity.this, 
                        workExtraUIBean.getResInfo());
            }
        });
    }

    /**
     * Cell for a picked resource audio. When no length is cached, the duration is read from the
     * download URL in the background.
     */
    private void initExtraAudioViewResources(final WorkBean workExtraUIBean,
            SimpleViewHolder viewHolder) {
        LinearLayout lay = viewHolder.getView(R.id.lay);
        lay.setLayoutParams(new LayoutParams(extraImgwidth, extraImgwidth));
        ImageView delete = viewHolder.getView(R.id.btn_delete);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteExtra(workExtraUIBean);
                updateExtraGridView();
            }
        });
        TextView timeView = viewHolder.getView(R.id.tv_time_length);
        String time_lenght = workExtraUIBean.getVoice_lenght();
        if (TextUtils.isEmpty(time_lenght)) {
            String voice_path = workExtraUIBean.getResInfo().downUrl;
            setAudioDuration(timeView, voice_path, workExtraUIBean);
        }
        else {
            timeView.setText(time_lenght);
        }
        viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkExtraResourcesDetailActivity.launchActivity(
                        WorkCreateGuidanceActivity.this, 
                        workExtraUIBean.getResInfo());
            }
        });
    }
    
    /**
     * Grid adapter with four view types: 0 image, 1 audio, 2 video and 3 generic resource. Each
     * type maps to one layout, so a recycled view is handed back only for the same layout.
     */
    private class ExtraAdapter extends BaseAdapter {
        List<WorkBean> extraList;

        public ExtraAdapter(List<WorkBean> extraList) {
            this.extraList = extraList;
        }

        @Override
        public int getCount() {
            return extraList.size();
        }

        @Override
        public WorkBean getItem(int position) {
            return extraList.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            switch (extraList.get(position).getExtraType()) {
                case HOMEWORK_TYPE_FOR_PIC:
                    type = 0;
                    break;

                case HOMEWORK_TYPE_FOR_AUDIO:
                    type = 1;
                    break;

                case HOMEWORK_TYPE_FOR_VIDEO:
                    type = 2;
                    break;

                // Resources are sorted by extension here and in getView in the same order, so a
                // resource picture reuses the image cell (type 0) and only unmatched files get
                // type 3.
                case HOMEWORK_TYPE_FOR_RESOURCES:
                    String ext = extraList.get(position).getResInfo().fileExt;
                    if (ext == null) {
                        ext = "";
                    }
                    if (MediaUtils.isSupportPic(ext)) {
                        type = 0;
                    }
                    else if (MediaUtils.isSupportAudio(ext)) {
                        type = 1;
                    }
                    else if (MediaUtils.isSupportVideo(ext)) {
                        type = 2;
                    }
                    else {
                        type = 3;
                    }
                    break;

                default:
                    break;
            }
            return type;
        }

        @Override
        public int getViewTypeCount() {

            // Must equal the number of distinct values getItemViewType can return.
            return 4;
        }

        public void setExtraList(List<WorkBean> list) {
            // Replaces the backing list and redraws. Callers pass mExtraList, so the adapter and
            // the activity keep sharing one list.
            extraList = list;
            notifyDataSetChanged();
        }

        /**
         * Chooses the layout and binder from the bean's extra type. SimpleViewHolder.get is given
         * the convertView so a recycled cell of the same type can be reused.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SimpleViewHolder viewHolder = null;
            int type = extraList.get(position).getExtraType();
            switch (type) {
                case HOMEWORK_TYPE_FOR_PIC:
                    viewHolder = SimpleViewHolder.get(WorkCreateGuidanceActivity.this, convertView,
                            parent, R.layout.work_detail_extra_image_item);
                    initExtraPicView(extraList.get(position), viewHolder);
                    break;
                case HOMEWORK_TYPE_FOR_AUDIO:
                    viewHolder = SimpleViewHolder.get(WorkCreateGuidanceActivity.this, convertView,
                            parent, R.layout.work_detail_extra_audio_item);
                    initExtraAudioView(extraList.get(position), viewHolder);
                    break;
                case HOMEWORK_TYPE_FOR_VIDEO:
                    viewHolder = SimpleViewHolder.get(WorkCreateGuidanceActivity.this, convertView,
                            parent, R.layout.work_detail_extra_video_item);
                    initExtraVideoView(extraList.get(position), viewHolder);
                    break;
                case HOMEWORK_TYPE_FOR_RESOURCES:
                    String ext = extraList.get(position).getResInfo().fileExt;
                    if (ext == null) {
                        ext = "";
                    }
                    if (MediaUtils.isSupportPic(ext)) {
                        viewHolder = SimpleViewHolder.get(
                                WorkCreateGuidanceActivity.this, 
                                convertView, 
                                parent,
                                R.layout.work_detail_extra_image_item);
                        initExtraPicViewResources(extraList.get(position), viewHolder);
                    }
                    else if (MediaUtils.isSupportAudio(ext)) {
                        viewHolder = SimpleViewHolder.get(
                                WorkCreateGuidanceActivity.this, 
                                convertView, 
                                parent,
                                R.layout.work_detail_extra_audio_item);
                        initExtraAudioViewResources(extraList.get(position), viewHolder);
                    }
                    else if (MediaUtils.isSupportVideo(ext)) {
                        viewHolder = SimpleViewHolder.get(
                                WorkCreateGuidanceActivity.this, 
                                convertView, 
                                parent,
                                R.layout.work_detail_extra_video_item);
                        initExtraVideoViewResources(extraList.get(position), viewHolder);
                    }
                    else {
                        viewHolder = SimpleViewHolder.get(
                                WorkCreateGuidanceActivity.this, 
                                convertView, 
                                parent,
                                R.layout.work_create_duidance_extra_resources_item);
                        initExtraResourcesView(extraList.get(position), viewHolder);
                    }
                    break;
                default:
                    break;
            }

            return viewHolder.getConvertView();
        }


        private void initExtraPicView(final WorkBean workExtraUIBean,
                SimpleViewHolder viewHolder) {
            ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
            final ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            iv_logo.setScaleType(ScaleType.CENTER_CROP);
            iv_logo.setLayoutParams(new android.widget.FrameLayout.LayoutParams(extraImgwidth,
                    extraImgwidth));
            if (workExtraUIBean.getResInfo() != null) {
                ImageLoader.getInstance().displayImage(workExtraUIBean.getUrl(), iv_logo,
                        ImageUtils.displayOptions(true));
            }
            else {
                ImageLoader.getInstance().displayImage("file://" + workExtraUIBean.getUrl(),
                        iv_logo, ImageUtils.displayOptions(true));
            }
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });
            viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the image viewer over all image attachments. It collects the urls of
                    // every PIC bean in grid order and starts at the first one equal to this
                    // cell's url. For example, [image A, audio, image B] with B tapped gives urls
                    // [A, B] and index 1.
                    ImagePackage imagePackage = new ImagePackage();
                    List<String> urls = new ArrayList<String>();
                    int i;
                    for (i = 0; i < extraList.size(); i++) {
                        // This loop variable hides the captured bean only inside the loop. The url
                        // comparison below uses the tapped cell's bean again.
                        WorkBean workExtraUIBean = extraList.get(i);
                        if (workExtraUIBean.getExtraType() == HOMEWORK_TYPE_FOR_PIC) {
                            urls.add(workExtraUIBean.getUrl());
                        }
                    }
                    int index = 0;
                    for (i = 0; i < urls.size(); i++) {
                        if (workExtraUIBean.getUrl().equals(urls.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    imagePackage.setUrls(urls);
                    WorkExtraUtil.openPic(WorkCreateGuidanceActivity.this, imagePackage, index);
                }
            });
        }

        /**
         * Binds an audio cell. A cached length is shown directly; otherwise setAudioDuration
         * measures the bean's url and caches the result on the bean.
         */
        private void initExtraAudioView(final WorkBean workExtraUIBean,
                SimpleViewHolder viewHolder) {
            LinearLayout lay = viewHolder.getView(R.id.lay);
            lay.setLayoutParams(new LayoutParams(extraImgwidth, extraImgwidth));
            ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });
            TextView timeView = viewHolder.getView(R.id.tv_time_length);
            String time_lenght = workExtraUIBean.getVoice_lenght();
            if (TextUtils.isEmpty(time_lenght)) {
                String voice_path = workExtraUIBean.getUrl();
                setAudioDuration(timeView, voice_path, workExtraUIBean);
            }
            else {
                timeView.setText(time_lenght);
            }
            viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Urls starting with "http" are remote and go to the streaming player. Others
                    // are local recordings.
                    if (workExtraUIBean.getUrl().startsWith("http")) {
                        WorkExtraUtil.openAudio(WorkCreateGuidanceActivity.this, workExtraUIBean.getUrl());
                    }
                    else {
                        WorkExtraUtil.openLocalAudio(WorkCreateGuidanceActivity.this, workExtraUIBean.getUrl());
                    }
                }
            });
        }

        /**
         * Binds a video cell for an uploaded or server-loaded video. The thumbnail is loaded from
         * the bean's url through the image loader.
         */
        private void initExtraVideoView(final WorkBean workExtraUIBean,
                SimpleViewHolder viewHolder) {
            ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
            iv_logo.setScaleType(ScaleType.CENTER_CROP);
            iv_logo.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                    extraImgwidth, extraImgwidth));

            ImageView iv_logo_cover = viewHolder.getView(R.id.iv_logo_cover);
            iv_logo_cover.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                    extraImgwidth, extraImgwidth));
            final ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });
            // Clears any bitmap left over from a recycled cell before the new thumbnail arrives.
            iv_logo.setImageDrawable(null);
            ImageLoader.getInstance().displayImage(workExtraUIBean.getUrl(), iv_logo,
                    VideoUtils.displayDefaultOptions());
            viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Server-loaded videos whose extension is in the not-directly-playable set
                    // open the preview screen instead. That screen is told whether a cached copy
                    // exists at the guidance folder plus resId plus fileName. Other videos are
                    // played from their url, and any exception, including one from
                    // convertGuidanceBean, is only printed.
                    String ext = null;
                    try {
                        //不支持直接播放的格式走预览
                        if (workExtraUIBean.getResInfo() != null) {
                            ext = workExtraUIBean.getResInfo().fileExt;
                        }
                        if (!TextUtils.isEmpty(ext)
                                && MediaUtils.isNoSupportVideoPlay(ext)) {
                            String filePath = FileUtil.getWorkGuidanceFilePath()
                                    + File.separator
                                    + workExtraUIBean.getResInfo().resId
                                    + workExtraUIBean.getResInfo().fileName;
                            boolean isExist = FileUtil.checkFileExist(filePath);
                            GuidancePreviewActivity.launch(
                                    WorkCreateGuidanceActivity.this, 
                                    convertGuidanceBean(workExtraUIBean.getResInfo()), 
                                    isExist,
                                    true);
                            return;
                        }
                        WorkExtraUtil.openVideo(WorkCreateGuidanceActivity.this, workExtraUIBean.getUrl());
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Binds a cell for a non-media resource, with its type icon and title.
         */
        private void initExtraResourcesView(final WorkBean workExtraUIBean,
                SimpleViewHolder viewHolder) {
            ImageView iv_logo = viewHolder.getView(R.id.iv_logo);
            iv_logo.setScaleType(ScaleType.CENTER_CROP);
            iv_logo.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                    extraImgwidth, extraImgwidth));

            iv_logo.setBackgroundResource(workExtraUIBean.getResInfo().getWorkExtraIcon());

            TextView tv_title = viewHolder.getView(R.id.tv_title);
            tv_title.setText(workExtraUIBean.getResInfo().title);
            final ImageView delete = viewHolder.getView(R.id.btn_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    deleteExtra(workExtraUIBean);
                    updateExtraGridView();
                }
            });
            viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fileExt = workExtraUIBean.getResInfo().fileExt;
                    // Courseware files open their preview URL in the in-app browser with zoom
                    // enabled. An empty preview URL makes the tap do nothing. Other files open the
                    // resource detail screen.
                    if (MediaUtils.isSupportCourseware(fileExt)) {
                        String previewUrl = workExtraUIBean.getResInfo().previewUrl;
                        String title = workExtraUIBean.getResInfo().title;
                        if (TextUtils.isEmpty(previewUrl)) {
                            return;
                        }
                        Intent intent = new Intent(WorkCreateGuidanceActivity.this, 
                                X5BrowserActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("url", previewUrl);
                        intent.putExtra("title", title);
                        intent.putExtra("showTitle", true);
                        intent.putExtra("isSupportZoom", true);
                        intent.putExtra("isBuiltInZoomControls", true);
                        intent.putExtra("isLoadWithOverviewMode", true);
                        startActivity(intent);
                    }
                    else {
                        WorkExtraResourcesDetailActivity.launchActivity(
                                WorkCreateGuidanceActivity.this, 
                                workExtraUIBean.getResInfo());
                    }
                }
            });
        }
    }

    /**
     * Converts a ResInfo for the preview screen. It uses the same resId fallback as
     * newResourceObject. fileLength must be a decimal integer string, or parseInt throws.
     */
    private GuidanceExtraBean convertGuidanceBean(ResInfo bean) {
        GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
        String resId = bean.resId;
        if (TextUtils.isEmpty(resId)) {
            if (bean.resIdList != null && bean.resIdList.size() > 0) {
                resId = bean.resIdList.get(0);
            }
        }
        guidanceExtraBean.setResourceId(resId);
        guidanceExtraBean.setResourceName(bean.title);
        guidanceExtraBean.setResourceSize(Integer.parseInt(bean.fileLength));
        guidanceExtraBean.setResourceExt(bean.fileExt);
        String downUrl = bean.downUrl;
        guidanceExtraBean.setDownloadUrl(downUrl);
        return guidanceExtraBean;
    }

    /**
     * Removes the bean from the grid list, then removes the first JSON entry whose resourceUrl
     * equals the bean's resourceId. The loop breaks right after that removal, because removing
     * while indexing forward would skip the next entry. If no entry matches, only the bean is
     * removed.
     */
    private void deleteExtra(WorkBean workExtraUIBean) {
        mExtraList.remove(workExtraUIBean);
        
        if (!mResourceList.isEmpty()) {
            for (int i = 0; i < mResourceList.size(); i++) {
                JSONObject extraObject = mResourceList.get(i);
                String resourceUrl = extraObject.optString("resourceUrl");
                if (resourceUrl.equals(workExtraUIBean.getResourceId())) {
                    mResourceList.remove(extraObject);
                    break;
                }
            }
        }
    }

    /**
     * Builds the request entry from an upload response. All fields are copied as strings, and the
     * platform code is taken from the logged-in user rather than from the response.
     */
    private JSONObject newResourceObject(JSONObject extraObject) {
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceId", extraObject.optString("resourceId"));
            resourceObject.put("resourceName", extraObject.optString("resourceName"));
            resourceObject.put("resourceSize", extraObject.optString("resourceSize"));
            resourceObject.put("resourceExt", extraObject.optString("resourceExt"));
            resourceObject.put("resourceUrl", extraObject.optString("resourceUrl"));
            resourceObject.put("platformCode", mJyUser.getPlatformCode());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }
    
    /**
     * Reduces a stored resource object to the five fields sent back when an edited guidance is
     * saved.
     */
    private JSONObject formatObjectFromMyGuidance(JSONObject extraObject) {
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceId", extraObject.optString("resourceId"));
            resourceObject.put("resourceName", extraObject.optString("resourceName"));
            resourceObject.put("resourceSize", extraObject.optString("resourceSize"));
            resourceObject.put("resourceExt", extraObject.optString("resourceExt"));
            resourceObject.put("resourceUrl", extraObject.optString("resourceUrl"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return resourceObject;
    }

    /**
     * Measures an audio file's length without blocking the UI. A background thread prepares a
     * MediaPlayer synchronously and reads the duration in milliseconds into the view's tag. The
     * main thread then formats it and caches it on the bean.
     */
    private void setAudioDuration(final TextView tv, final String url,
            final WorkBean workExtraUIBean) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(url);
                    player.prepare();
                    int duration = player.getDuration();
                    tv.setTag(duration);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // stop() can throw IllegalStateException when the player never prepared. It is
                    // caught so release() still frees the player.
                    try {
                        player.stop();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    player.release();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // No tag means the duration could not be read, and the cell is left
                        // unchanged. Otherwise the milliseconds are formatted as minutes and
                        // seconds; for example, 83000 ms shows as 01:23.
                        Object object = tv.getTag();
                        if (tv != null && object != null) {
                            int time = (Integer) object;
                            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");

                            String durStr = sdf.format(new Date(time));
                            if (!TextUtils.isEmpty(durStr)) {
                                tv.setText(durStr);
                            }
                            // Caching the text on the bean means a later getView shows it directly
                            // instead of measuring again.
                            workExtraUIBean.setVoice_lenght(durStr);
                        }
                    }
                });
            }

        }.start();
    }

    /**
     * Builds a video thumbnail off the main thread and sets it on the view only if one was
     * produced. An empty url skips the work.
     */
    private void loadVideoThumb(final String url, final ImageView imgView, final int width,
            final int height) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... arg0) {
                return TextUtils.isEmpty(url) ? null : Utils.createVideoThumbnail(url, width,
                        height);
            }

            @Override
            protected void onPostExecute(Bitmap bm) {
                if (bm != null) {
                    int w = bm.getWidth();
                    int h = bm.getHeight();
                    Log.e("peng", "loadVideoThumb, w=" + w + ", h=" + h);
                    imgView.setImageBitmap(bm);
                }
            }
        }.execute();
    }

    /**
     * Delivered on the main thread by EventBus. It acts only on bundles whose upload key equals
     * Constant.UPLOAD_SUCCESS. The bundle's extra_info JSON is turned into a request entry, and
     * the extra_type decides which create method adds the attachment.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            if (Constant.UPLOAD_SUCCESS.equals(bundle
                    .getString("teacher_guidance_upload"))) {
                String extraInfo = bundle.getString("extra_info");
                try {
                    JSONObject extraObject = new JSONObject(extraInfo);
                    JSONObject resourceObject = newResourceObject(extraObject);
                    // A missing extra_type reads as 0, which matches none of the three types. The
                    // grid is still refreshed, but nothing is added.
                    int extra_type = bundle.getInt("extra_type");
                    if (HOMEWORK_TYPE_FOR_AUDIO == extra_type) {
                        createVoiceExtra(bundle, resourceObject);
                    }
                    else if (HOMEWORK_TYPE_FOR_PIC == extra_type) {
                        createPicExtra(bundle, resourceObject);
                    }
                    else if (HOMEWORK_TYPE_FOR_VIDEO == extra_type) {
                        createVideoExtra(bundle, resourceObject);
                    }
                    updateExtraGridView();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Handles a camera shot taken inside the gallery picker opened by openCustomGallery. Only
     * intents with the camera flag and that picker's action are used, and their image path goes to
     * the preview screen for upload.
     */
    public void onEventMainThread(Intent intent) {
        if (intent != null) {
            if (intent.getBooleanExtra("Use_Camera_flag", false)) {
                String action = intent.getStringExtra("action");
                if ("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG"
                        .equals(action)) {
                    String path = intent
                            .getStringExtra("image_path");
                    ImagePreviewActivity.launchToPublishGuidance(this, path, mJyUser.getPersonid());
                }
            }
        }
    }
}
