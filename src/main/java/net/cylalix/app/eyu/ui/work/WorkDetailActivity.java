/*
 * Shows the detail screen for one homework assignment: a header with the assignment text, teacher,
 * due date and attached learning resources, then a two-tab list of submitted answers and of
 * students on the second list. onCreate reads the stored user and picks a class, builds the views,
 * and triggers pull-to-refresh after 500 ms; the refresh listener runs requestSubmitData, whose
 * success path fills mWorkDetailInfoBean and mWorkDetailStudentList and then chains
 * getUnCommitList, which ends the refresh. Row callbacks from WorkSubmitAdapter drive comment,
 * praise, score and delete requests that patch the local beans and notify the adapter. EventBus
 * Bundles and Intents received on the main thread reload the data after uploads, and this screen
 * posts its own Bundle when a submission count changes.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioRecordActivity;
import net.cylalix.app.eyu.ui.message.MessageTopUtil;
import net.cylalix.app.eyu.ui.work.adapter.PopRvAdapter;
import net.cylalix.app.eyu.ui.work.adapter.WorkSubmitAdapter;
import net.cylalix.app.eyu.ui.work.bean.HomeWorUncommitkItem;
import net.cylalix.app.eyu.ui.work.bean.HomeWorkUncommitList;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.PostilRecorderFileInfo;
import net.cylalix.app.eyu.ui.work.bean.WorkClassInfoBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailInfoBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentCommentBean;
import net.cylalix.app.eyu.ui.work.bean.WorkExtraBean;
import net.cylalix.app.eyu.ui.work.bean.WorkImageInfo;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse2;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkSendRemindManager;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkUnCommitManager;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDelAnswerManager;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDetailCommentManager;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDetailDeleteCommentManager;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDetailPraiseManager;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDetaillManager;
import net.cylalix.app.eyu.ui.work.manager.WorkScoreManager;
import net.cylalix.app.eyu.ui.work.manager.WrappingLayoutManager;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.ActionSheet;
import net.cylalix.app.eyu.widget.CollapsibleTextView;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends SwipeBackActivity, which also delivers the permission callbacks overridden at the end of
 * the class. As the View.OnClickListener it handles the comment send button and the comment layout
 * id in onClick. Most of the methods assume a detail request has already succeeded, because they
 * read mWorkDetailInfoBean without a null check.
 */
public class WorkDetailActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Read once in initParams. The width sizes the header resource tiles and the score grid rows;
     * the height is stored and not read again in this class.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Holds the value of UserType.X.toString() for the signed-in account. It is compared against
     * the TEACHER, PARENT and STUDENT values throughout, and those comparisons decide the titles,
     * the tab labels, the bottom bar and which id is sent to the server.
     */
    private String mUserType;
    private String mUserName;
    private String mUserId;
    /**
     * Read from application storage under the key "eyu.user" in initParams. getUsertype is called
     * on it straight away, so this screen needs a signed-in user. addPraise and delPraise use its
     * name to match the viewer in praise name lists.
     */
    private JyUser mJyUser;
    /**
     * Taken from the "HwId" intent extra. It is sent with the detail request and the not-submitted
     * list request, so both launch helpers must put it in.
     */
    private String mHwId;
    /**
     * Holds one of the two ACTION_START_* constants. With the list action the header is drawn from
     * mWorkItem straight away; with the message action it waits for mWorkDetailInfoBean from the
     * first response.
     */
    private String mAction;
    /**
     * Set only by initClassData, that is, only on a list start. When it stays null, initTitleView
     * gives a teacher a plain title with no class filter.
     */
    private List<WorkClassInfoBean> mClassInfoList;

    private NewHomeWorkItem mWorkItem;
    /**
     * Null until the first successful detail response. refreshUnSubmitNum, refreshSubmitNum,
     * sendSubmitSuccessMsg, the upload paths and the reminder paths all dereference it, so they
     * may run only after that response.
     */
    private WorkDetailInfoBean mWorkDetailInfoBean;
    /**
     * This same list object goes to WorkSubmitAdapter in initAdapter. It is therefore always
     * cleared and refilled in place and never reassigned; a new list would not be seen by the
     * adapter.
     */
    private List<WorkDetailStudentBean> mWorkDetailStudentList = new ArrayList<WorkDetailStudentBean>();
    /**
     * Replaced in getUnCommitList and then handed to the adapter with setUcommitkList. For
     * teachers, and for public homework, it holds students who have not submitted. For a parent or
     * student on non-public homework it holds the server's commit items instead, which is why the
     * tab label then reads "submitted".
     */
    private List<HomeWorUncommitkItem> mUncommitkItems = new ArrayList<>();
    private List<WorkExtraBean> mNewWorkExtraBeanList;
    /**
     * Draft comment text keyed by student id. It lets a half-typed comment survive closing and
     * reopening the comment bar for the same answer, and it is cleared per student after a send
     * succeeds.
     */
    private HashMap<String, String> mCommentCacheMap = new HashMap<>();

    private LayoutInflater mInflater;
    private static final int HANDLER_MESSAGE_CHANGE_FOCUS = 100;
    /**
     * Shows the soft keyboard on mCommentEdit when message 100 arrives. alertInputMethod posts
     * that message 400 ms late, after first giving focus to mLocationEdit. The isFinishing check
     * drops the message if the screen is closing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!WorkDetailActivity.this.isFinishing()) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_CHANGE_FOCUS: {
                        if (mCommentEdit != null) {
                            InputMethodUtil.showInputMethod(WorkDetailActivity.this, mCommentEdit, 200);
                        }
                        break;
                    }
                }
            }
        }
    };
    /**
     * refreshSubmitData resets this to 1 before every call to requestSubmitData, and the success
     * path increments it afterwards. Since requestSubmitData is reached only through
     * refreshSubmitData, each request asks for page 1.
     */
    private int mCurPageIndex = 1;
    /**
     * ALL_CLASS is the title text and ALL_CLASS_ID ("0") is the class id sent to the server when a
     * teacher views every class together. refreshSubmitNum and the filter handler test the id
     * against "0".
     */
    private static final String ALL_CLASS = "全部班级";
    public static final String ALL_CLASS_ID = "0";
    private String mClassId;
    private String mClassName;
    /**
     * The resource id from the last "SubmitSuccess" event. A repeat event with the same id does
     * not reload the list. It starts as "" so that equals() can be called on it.
     */
    private String mSubmitResId = "";
    /**
     * For parents, the first child parsed from the user record. The parent acts as this child when
     * uploading, opening courseware and matching the adapter's own answer.
     */
    private String mChildId;
    private String mChildName;
    /**
     * Set when a detail request starts and cleared by requestFailed or by either getUnCommitList
     * callback. While it is set, requestSubmitData ignores further pulls.
     */
    private boolean isRequesting = false;
    /**
     * The "nextActivity" extra. onBack uses it to open MainActivity or MessageListActivity before
     * finishing.
     */
    private String nextActivity;

    /**
     * The "msg_id" extra. When present, the stored notification message with that id is marked
     * read in initData.
     */
    private String msg_id = "";
    /*********
     * view
     ************/
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;

    /**
     * Holds the upload button for parents and students and the remind layout for teachers.
     * refershBottomLayout sets its visibility from the role, the checked tab and mHasSubmit.
     */
    private RelativeLayout mBottomLayout;
    private RelativeLayout mBottomCommentLayout;
    private EditText mCommentEdit;
    /**
     * alertInputMethod gives this field the keyboard first, then the delayed handler message moves
     * it to mCommentEdit.
     */
    private EditText mLocationEdit;
    private TextView mCommentLimitTv;
    private Button mCommentSendBtn;
    /*****************title*******************/
    private TextView mTitleTv;
    /*****************header view*******************/
    private View mHeaderLayout;
    private ImageView mHeaderIcon;
    private CollapsibleTextView mHeaderDescTv;
    private TextView mHeaderTeacherNameTv;
    private TextView mHeaderDateTv;
    private TextView mExtraNumTv;
    private LinearLayout mExtraLayout;
    private View mEmptyExtraView;
    /**
     * layTabConfirm is the tab bar inside the list header and scrolls away with it.
     * layTabConfirmBar is a second copy in the activity layout that onScroll shows as a pinned
     * bar. Both copies keep the same labels and checked tab, and the bar's RadioGroup is the one
     * read to decide the list mode.
     */
    private View layTabConfirm;
    private View layTabConfirmBar;
    /**
     * The first empty view is for the submitted tab and the second for the other tab. Both live
     * inside the list header, so they scroll with it.
     */
    private RelativeLayout mEmptyLayout;
    private TextView mEmptyTv;
    private RelativeLayout mEmptyLayout2;
    private TextView mEmptyTv2;

    /*****************filter menu*******************/
    private static final int MAX_LINE_NUM = 4;
    private ListView mExpandListView;
    /**
     * A full-screen popup listing the classes. It is built again every time initTitleView runs,
     * which includes after each successful response.
     */
    private PopupWindow mFilterPopupWindow;

    private WorkSubmitAdapter mSubmitAdapter;
    /**
     * The copy popup. initPopWindow builds a new one each time showCopyWindow runs.
     */
    private PopupWindow mPopupWindow;
    /**
     * The most characters the send button accepts. afterTextChanged starts a countdown 10
     * characters before this limit.
     */
    private static final int COMMENT_LIMIT = 140;
    /**
     * The answer whose comment is being edited. onCommentClicked sets it, sendComment reads its
     * ids, and the cache methods use its student id as the key.
     */
    private WorkDetailStudentAnswerBean mCurCommentAnswerBean;
    private WorkPostilDialog mWorkPostilDialog;
    /**
     * 1 means the viewer, or the parent's child, is not yet found among the submitters; 2 means
     * they are. refershBottomLayout shows the upload button only for 1, and uploads and deletions
     * flip it.
     */
    private int mHasSubmit = 1;

    /**
     * Selected grade position in the score dialog, with -1 meaning none yet. It is an index into
     * both arrays below and is read by ScoreAdapter to shade the chosen cell.
     */
    private int mSelectScoreIndex = -1;
    /**
     * These two arrays run in parallel: position 0 pairs the "a" icon with grade "A", and so on up
     * to position 3 with "D". ScoreAdapter shows the icons and sendScore sends the matching
     * letter.
     */
    private final int[] mScoreImages = {R.drawable.icon_work_score_a, R.drawable.icon_work_score_b
            , R.drawable.icon_work_score_c, R.drawable.icon_work_score_d};
    private final String[] mScoreStrArray = {"A", "B", "C", "D"};

    private static final String ACTION_START_FROM_LIST = "ACTION_START_FROM_LIST";
    /**
     * Opens the detail screen from the homework list. The serialized item lets the header and
     * class filter show before the network reply arrives.
     */
    public static void launch(Context context, String hwId, NewHomeWorkItem workItem) {
        Intent intent = new Intent(context, WorkDetailActivity.class);
        intent.setAction(ACTION_START_FROM_LIST);
        intent.putExtra("HwId", hwId);
        intent.putExtra("WorkItem", workItem);
        context.startActivity(intent);
    }

    private static final String ACTION_START_FROM_MESSAGE = "ACTION_START_FROM_MESSAGE";
    /**
     * Opens the detail screen from a message. No item is passed, so the header is filled from the
     * first detail response.
     */
    public static void launchFromMessage(Context context, String hwId) {
        Intent intent = new Intent(context, WorkDetailActivity.class);
        intent.setAction(ACTION_START_FROM_MESSAGE);
        intent.putExtra("HwId", hwId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_detail_activity);
        // The activity registers with EventBus before initData so that no upload or submit event
        // posted while it loads is missed; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initParams();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any answer voice clip the adapter is playing so that audio does not go on after
        // the screen leaves the foreground.
        if (mSubmitAdapter != null) {
            mSubmitAdapter.releasePlayingVoice();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the screen size, the stored user and that user's role. For parents it takes the first
     * child. It then picks the starting class: the first class of a parent or student, or every
     * class ("0") for a teacher. initClassData may later narrow the teacher's class on a list
     * start.
     */
    private void initParams() {
        mInflater = LayoutInflater.from(this);
        mScreenWidth = DisplayUtil.getScreenWidth(this);
        mScreenHeight = DisplayUtil.getScreenHeight(this);
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();

        mUserId = mJyUser.getPersonid();
        mUserName = mJyUser.getName();
        Log.e("dev", "initParams, mUserId=" + mUserId);

        // A parent's answers are filed under the child, so the first child's id and name stand in
        // for the user wherever an answer is matched or uploaded. With no children both stay null.
        if (mUserType.equals(UserType.PARENT.toString())) {
            List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
            if (jyUsers != null && jyUsers.size() != 0) {
                JyUser childJyUser = jyUsers.get(0);
                mChildId = childJyUser.getPersonid();
                mChildName = childJyUser.getName();
            }
        }

        if (mUserType.equals(UserType.PARENT.toString()) ||
                mUserType.equals(UserType.STUDENT.toString())) {
            // Parents and students start on their first class. If the class list is empty or
            // cannot be parsed, mClassId stays null and is sent that way.
            List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(mJyUser.getClassEntitys());
            if (classEntities != null && !classEntities.isEmpty()) {
                mClassId = classEntities.get(0).getClassId();
                mClassName = classEntities.get(0).getClassName();
            }
        } else if (mUserType.equals(UserType.TEACHER.toString())) {
            mClassId = ALL_CLASS_ID;
            mClassName = ALL_CLASS;
        }
    }

    /**
     * Reads the launch extras, marks a notification message read, and on a list start takes the
     * passed item and its classes. It then builds the views and schedules the first load. If there
     * is no intent, nothing is built.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            nextActivity = intent.getStringExtra("nextActivity");
            msg_id = intent.getStringExtra("msg_id");
            if(!TextUtils.isEmpty(msg_id)){
                setReadFromNotify();
            }

            mHwId = intent.getStringExtra("HwId");
            // The action decides the data source: a list start has an item to show now, while a
            // message start waits for the server.
            if (mAction.equals(ACTION_START_FROM_LIST)) {
                mWorkItem = (NewHomeWorkItem) intent.getSerializableExtra("WorkItem");
                initClassData();
            }
            // The views must exist before delayRefreshDetailData, because its Runnable calls
            // setRefreshing on mScrollView.
            initViews();
            delayRefreshDetailData();
        }
    }

    /**
     * 设置教师查看(统计)的班级是单个班级还是全部班级
     */
    private void initClassData() {
        // For a teacher on a list start, one class selects that class and its name. More than one
        // class selects every class (id "0") so the title can offer a filter. A null or empty list
        // leaves initParams' choice in place.
        mClassInfoList = mWorkItem.getClassInfoBeans();
        if (mClassInfoList != null && !mClassInfoList.isEmpty() && mUserType.equals(UserType.TEACHER.toString())) {
            if (mClassInfoList.size() == 1) {
                mClassId = mClassInfoList.get(0).getCid();
                mClassName = mClassInfoList.get(0).getcName();
            } else if (mClassInfoList.size() > 1) {
                mClassId = ALL_CLASS_ID;
                mClassName = ALL_CLASS;
            }
        }
    }

    /**
     * The order matters: initHeaderView finds the header views and the pinned tab bar,
     * initListView adds that header and reads layTabConfirm while scrolling, and initTabView
     * labels both tab copies.
     */
    private void initViews() {
        initTitleView();
        initBottomView();
        initHeaderView();
        initListView();
        initTabView();

        // Only a list start has data for the header now. A message start fills the header after
        // the first response, in requestSubmitData's success path.
        if (mAction.equals(ACTION_START_FROM_LIST)) {
            refreshHeaderView();
        }
    }

    /**
     * Sets the title and rebuilds the class filter popup. A teacher with more than one class gets
     * a clickable title with a filter arrow. A teacher with one class sees the class name, and
     * every other role sees the fixed "work detail" text. It runs again after each successful
     * response.
     */
    private void initTitleView() {
        mTitleTv = (TextView) findViewById(R.id.title);
        mTitleTv.setText(mClassName);
        initFilterMenu();
        if(mUserType.equals(UserType.TEACHER.toString())){
            if(mClassInfoList != null && mClassName != null){
                if(mClassInfoList.size() > 1){
                    mTitleTv.setBackgroundResource(R.drawable.button_selector);
                    mTitleTv.setCompoundDrawablesWithIntrinsicBounds(
                            null, null, getResources().getDrawable(R.drawable.icon_zone_filter), null);
                    mTitleTv.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The filter list is each class in order with an "all classes" entry
                            // placed first. For classes X and Y the menu reads: all classes, X, Y.
                            List<ArchivesFilter> filters = new ArrayList<ArchivesFilter>();
                            for (WorkClassInfoBean bean : mClassInfoList) {
                                ArchivesFilter filter = new ArchivesFilter();
                                filter.setId(bean.getCid());
                                filter.setName(bean.getcName());
                                filters.add(filter);
                            }
                            ArchivesFilter allClassFilter = new ArchivesFilter();
                            allClassFilter.setId(ALL_CLASS_ID);
                            allClassFilter.setName(ALL_CLASS);
                            filters.add(0, allClassFilter);
                            showFilterMenu(filters);
                        }
                    });
                }else{
                    mTitleTv.setText(mClassName);
                }
            }
        }else{
            mTitleTv.setText("作业详情");
        }

        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBack();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the upload button to parents and students or the remind layout to teachers, and wires
     * the comment bar. afterTextChanged keeps the send button and the countdown in step with the
     * typed length.
     */
    private void initBottomView() {
        mBottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        Button uploadBtn = (Button) findViewById(R.id.btn_upload);
        LinearLayout notifyLayout = (LinearLayout) findViewById(R.id.layout_notify);

        if (mUserType.equals(UserType.TEACHER.toString())) {
            uploadBtn.setVisibility(View.GONE);
            notifyLayout.setVisibility(View.VISIBLE);
        } else if (mUserType.equals(UserType.PARENT.toString()) ||
                mUserType.equals(UserType.STUDENT.toString())) {
            uploadBtn.setVisibility(View.VISIBLE);
            notifyLayout.setVisibility(View.GONE);
        }

        uploadBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing happens until the first response has filled mWorkDetailInfoBean. The
                // assignment type is converted to the numeric code WorkAnswerActivity expects.
                if (mWorkDetailInfoBean != null) {
                    WorkAnswerActivity.launchByHomeWork(WorkDetailActivity.this,
                            getWorkTypeTransformation(mWorkDetailInfoBean.getHwType()), mWorkDetailInfoBean.getHwId());
                }
            }
        });

        notifyLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the teacher branch acts: it asks before sending a reminder to every id in
                // mUncommitkItems.
                if (mUserType.equals(UserType.TEACHER.toString())) {
                    showSendMessageDialog();
                } else if (mUserType.equals(UserType.PARENT.toString())) {
                } else if (mUserType.equals(UserType.STUDENT.toString())) {
                }
            }
        });

        mBottomCommentLayout = (RelativeLayout) findViewById(R.id.layout_bottom_comment);
        mCommentEdit = (EditText) findViewById(R.id.et_comment);
        mLocationEdit = (EditText) findViewById(R.id.location_edit);
        mCommentLimitTv = (TextView) findViewById(R.id.tv_comment_limit);
        mCommentSendBtn = (Button) findViewById(R.id.btn_comment_send);
        mCommentSendBtn.setOnClickListener(this);
        mCommentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener returns false, so the EditText still handles the touch as
                // usual.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                return false;
            }
        });
        mCommentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable input) {
                // The length sets the bar's state. At 0 the send button is disabled and grey. From
                // 1 to 129 it is enabled with no countdown. From 130 to 140 a grey countdown shows
                // what is left, for example 135 gives "5". Above 140 the button stays enabled and
                // the countdown turns red and negative, for example 145 gives "-5"; onClick then
                // refuses the send with a toast.
                if (input != null) {
                    int length = input.length();
                    if (length > 0 && length <= COMMENT_LIMIT) {
                        mCommentSendBtn.setEnabled(true);
                        mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
                        mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
                        if (length > COMMENT_LIMIT - 11) {
                            mCommentLimitTv.setVisibility(View.VISIBLE);
                            mCommentLimitTv.setText(String.valueOf(COMMENT_LIMIT - length));
                            mCommentLimitTv.setTextColor(Color.parseColor("#888888"));
                        } else {
                            mCommentLimitTv.setVisibility(View.GONE);
                        }
                    } else if (length == 0) {
                        mCommentSendBtn.setEnabled(false);
                        mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_norml);
                        mCommentSendBtn.setTextColor(Color.parseColor("#9e9d9d"));
                        mCommentLimitTv.setVisibility(View.GONE);
                    } else {
                        mCommentSendBtn.setEnabled(true);
                        mCommentSendBtn.setBackgroundResource(R.drawable.comment_send_selector);
                        mCommentSendBtn.setTextColor(Color.parseColor("#ffffff"));
                        mCommentLimitTv.setVisibility(View.VISIBLE);
                        mCommentLimitTv.setText(String.valueOf(COMMENT_LIMIT - length));
                        mCommentLimitTv.setTextColor(Color.parseColor("#E14326"));
                    }
                }
            }
        });
    }

    /**
     * The header layout is inflated with no parent so that initListView can add it as the list
     * header. layTabConfirmBar is looked up in the activity layout, not in the header, because it
     * is the pinned copy.
     */
    private void initHeaderView() {
        mHeaderLayout = LayoutInflater.from(this).inflate(R.layout.work_detail_header, null);
        mHeaderIcon = ViewHolder.get(mHeaderLayout, R.id.iv_icon);
        mHeaderDescTv = ViewHolder.get(mHeaderLayout, R.id.tv_header_desc);
        mHeaderTeacherNameTv = ViewHolder.get(mHeaderLayout, R.id.tv_teacher_name);
        mHeaderDateTv = ViewHolder.get(mHeaderLayout, R.id.tv_date);
        mExtraNumTv = ViewHolder.get(mHeaderLayout, R.id.tv_extra_num);
        mExtraLayout = ViewHolder.get(mHeaderLayout, R.id.layout_extra);
        mEmptyExtraView = ViewHolder.get(mHeaderLayout, R.id.view_empty_extra);
        layTabConfirm = ViewHolder.get(mHeaderLayout, R.id.lay_tab_confirm);
        layTabConfirmBar = findViewById(R.id.lay_tab_confirm_bar);

        mEmptyLayout = ViewHolder.get(mHeaderLayout, R.id.layout_no_data);
        mEmptyTv = ViewHolder.get(mHeaderLayout, R.id.tv_no_data);
        mEmptyLayout2 = ViewHolder.get(mHeaderLayout, R.id.layout_no_data2);
        mEmptyTv2 = ViewHolder.get(mHeaderLayout, R.id.tv_no_data2);
    }

    /**
     * Sets the pull-down labels and pull-from-start mode. A pull, or the programmatic
     * setRefreshing from delayRefreshDetailData, goes through the refresh listener into
     * refreshSubmitData. The load-more listener is empty, so scrolling to the end fetches nothing
     * more.
     */
    private void initListView() {
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载更多作业");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = mScrollView.getRefreshableView();
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            public void onLoadMore(int count) {

            }
        });

        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                refreshSubmitData();
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getScrollY() == 0) {
                    mScrollView.setInterruptPullStart(false);
                } else {
                    mScrollView.setInterruptPullStart(true);
                }

                if (layTabConfirm.getTop() != 0
                        && layTabConfirm.getTop() <= getScrollY()) {
                    layTabConfirmBar.setVisibility(View.VISIBLE);
                } else {
                    layTabConfirmBar.setVisibility(View.GONE);
                }
            }
        });

        // The adapter is created before the header is added, and then setListViewAdapter reads the
        // pinned bar's checked tab to pick submitted mode or not-submitted mode.
        initAdapter();
        mListView.addHeaderView(mHeaderLayout);
        setListViewAdapter();
    }

    /**
     * Both tab copies start with zero counts. refreshSubmitNum and refreshUnSubmitNum replace the
     * counts once data arrives. refreshTabView then hides the second tab for roles that should not
     * see it yet.
     */
    private void initTabView() {
        RadioButton rb_tab_submit = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_1);
        rb_tab_submit.setText("已提交0人");
        RadioButton rb_tab_unsubmit = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_2);
        rb_tab_unsubmit.setText("未提交0人");
        rb_tab_submit = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_1);
        rb_tab_submit.setText("已提交0人");
        rb_tab_unsubmit = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_2);
        rb_tab_unsubmit.setText("未提交0人");
        refreshTabView();
    }

    /**
     * Links the two tab copies. A change in the header copy only checks the same tab in the pinned
     * bar; the bar's listener does the work (list mode, empty views, bottom bar) and checks the
     * header copy back. The isChecked guard and RadioButton's no-op on an already checked button
     * stop an endless loop. It is called after every successful response, replacing the old
     * listeners.
     */
    private void setTabChangeListener() {
        RadioGroup rg = (RadioGroup) layTabConfirm.findViewById(R.id.mtab_group);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_tab_1: {
                        RadioButton rb_tab_unconfirm = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_1);
                        if (!rb_tab_unconfirm.isChecked()) {
                            rb_tab_unconfirm.setChecked(true);
                        }
                        break;
                    }
                    case R.id.rb_tab_2: {
                        RadioButton rb_tab_confirm = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_2);
                        if (!rb_tab_confirm.isChecked()) {
                            rb_tab_confirm.setChecked(true);
                        }
                        break;
                    }
                }
            }
        });
        RadioGroup rg2 = (RadioGroup) layTabConfirmBar.findViewById(R.id.mtab_group);
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_tab_1: {
                        RadioButton rb_tab_unconfirm = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_1);
                        rb_tab_unconfirm.setChecked(true);
                        // After switching to submitted mode, the submitted empty view shows if the
                        // list is empty, and the other tab's empty view is hidden.
                        setListViewAdapter();
                        mEmptyLayout2.setVisibility(View.GONE);
                        if (mWorkDetailStudentList == null || mWorkDetailStudentList.size() == 0) {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case R.id.rb_tab_2: {
                        RadioButton rb_tab_confirm = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_2);
                        rb_tab_confirm.setChecked(true);
                        setListViewAdapter();
                        mEmptyLayout.setVisibility(View.GONE);
                        if (mUncommitkItems == null || mUncommitkItems.size() == 0) {
                            mEmptyLayout2.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
                // The bottom bar depends on which tab is checked, so it is recomputed on each
                // switch. requestLayout lets the list remeasure the header whose empty views
                // changed.
                refershBottomLayout();
                mScrollView.requestLayout();
            }
        });
    }

    /**
     * Fills the header. The empty texts depend on the role, and for parents and students also on
     * whether the homework is public. The text, type, teacher and date come from mWorkItem on a
     * list start or from mWorkDetailInfoBean otherwise. The type picks the icon: t1 picture, t2
     * audio, t3 video, anything else the learning-task icon. The resources are laid out last.
     */
    private void refreshHeaderView() {
        if (mUserType.equals(UserType.TEACHER.toString())) {
            mEmptyTv.setText("还没有学生提交作业哦");
            mEmptyTv2.setText("所有学生都已提交作业");
        } else if (mUserType.equals(UserType.PARENT.toString()) ||
                mUserType.equals(UserType.STUDENT.toString())) {
            mEmptyTv.setText("赶紧提交作业吧");
            if (mAction.equals(ACTION_START_FROM_LIST)) {
                if (mWorkItem.getIsPublic()) {
                    mEmptyTv2.setText("所有学生都已提交作业");
                } else {
                    mEmptyTv2.setText("还没人提交作业哦");
                }
            } else {
                // On a message start this branch runs only after a response, because initViews
                // skips refreshHeaderView for that action and the success path calls it later.
                if (mWorkDetailInfoBean.getIsPublic().equals("Y")) {
                    mEmptyTv2.setText("所有学生都已提交作业");
                } else {
                    mEmptyTv2.setText("还没人提交作业哦");
                }
            }
        }

        String itemContent;
        String itemType;
        String itemTeacherName;
        String itemDate;
        if (mAction.equals(ACTION_START_FROM_LIST)) {
            itemContent = mWorkItem.getContent();
            itemType = mWorkItem.getHwType();
            itemTeacherName = mWorkItem.getOwnerName();
            itemDate = mWorkItem.getPlanFinishTime();
        } else {
            itemContent = mWorkDetailInfoBean.getContent();
            itemType = mWorkDetailInfoBean.getHwType();
            itemTeacherName = mWorkDetailInfoBean.getOwnerName();
            itemDate = mWorkDetailInfoBean.getPlanFinishTime();
        }

        // Each line break in the text gets six spaces after it, so wrapped paragraphs line up
        // under the first line's indent. For example "a\nb" becomes "a\n      b".
        itemContent = itemContent.replaceAll("\n", "\n      ");
        int workIconResId = R.drawable.icon_work_guidance_learn_task;
        if (itemType.equals("t1")) {
            workIconResId = R.drawable.icon_work_pic;
        } else if (itemType.equals("t2")) {
            workIconResId = R.drawable.icon_work_audio;
        } else if (itemType.equals("t3")) {
            workIconResId = R.drawable.icon_work_video;
        }
        mHeaderIcon.setImageResource(workIconResId);
        // The text shows 8 lines collapsed with a "show full text" link, and a "collapse" link
        // once expanded.
        mHeaderDescTv.setDefaultLineCount(8);
        mHeaderDescTv.setShowMaxLineCount(9);
        mHeaderDescTv.setShrinkupText("收起");
        mHeaderDescTv.setShrinkupColor(0xFF353535);
        mHeaderDescTv.setSpreadText("展开全文...");
        mHeaderDescTv.setSpreadColor(0xFF81BE6B);
        mHeaderDescTv.setDesc(itemContent);
        mHeaderDescTv.setOnCollapsibleListener(new CollapsibleTextView.OnCollapsibleListener() {
            @Override
            public void onShrinkupChaged() {
                Log.e("dev", "onShrinkupChaged");
                // Collapsing the text shrinks the header, so pull-to-refresh is allowed again;
                // onScroll will set the interrupt again if the list is not at its top.
                mScrollView.setInterruptPullStart(false);
            }

            @Override
            public void onSpreadChanged() {
                Log.e("dev", "onSpreadChanged");
            }
        });
        mHeaderDescTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shades the text and opens the copy popup. The popup's dismiss
                // listener in initPopWindow removes the shade.
                mHeaderDescTv.getDescTv().setBackgroundColor(Color.parseColor("#E3EFDF"));
                showCopyWindow(v);
                return true;
            }
        });

        mHeaderTeacherNameTv.setText(itemTeacherName);
        mHeaderDateTv.setText(DateUtil.parserWorkDate(itemDate));
        // On a list start before any response this list is still null, so the header shows "no
        // learning resources" until the success path runs refreshHeaderView again.
        initHeaderExtraLayout(mNewWorkExtraBeanList);
    }

    /**
     * A teacher sees the bar, the remind button, only on the second tab and only when someone has
     * not submitted. A parent or student sees it, the upload button, only on the first tab and
     * only while mHasSubmit is 1, that is, before their own answer is found.
     */
    private void refershBottomLayout() {
        if (mUserType.equals(UserType.TEACHER.toString())) {
            RadioGroup rg2 = (RadioGroup) layTabConfirmBar.findViewById(R.id.mtab_group);
            if (rg2.getCheckedRadioButtonId() != R.id.rb_tab_2) {
                mBottomLayout.setVisibility(View.GONE);
            } else {
                if (mUncommitkItems.size() == 0) {
                    mBottomLayout.setVisibility(View.GONE);
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) {
            RadioGroup rg2 = (RadioGroup) layTabConfirmBar.findViewById(R.id.mtab_group);
            if (rg2.getCheckedRadioButtonId() != R.id.rb_tab_2) {
                if (mHasSubmit == 1) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    mBottomLayout.setVisibility(View.GONE);
                }
            } else {
                mBottomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The second tab is always shown to teachers. Other roles see it only after a response says
     * the homework is not public ("Y" means public). INVISIBLE rather than GONE keeps the first
     * tab's width unchanged.
     */
    private void refreshTabView() {
        if (mUserType.equals(UserType.TEACHER.toString())) {
            layTabConfirm.findViewById(R.id.rb_tab_2).setVisibility(View.VISIBLE);
            layTabConfirmBar.findViewById(R.id.rb_tab_2).setVisibility(View.VISIBLE);
        } else {

            if (mWorkDetailInfoBean != null) {
                if (mWorkDetailInfoBean.getIsPublic().equals("Y")) {
                    layTabConfirm.findViewById(R.id.rb_tab_2).setVisibility(View.INVISIBLE);
                    layTabConfirmBar.findViewById(R.id.rb_tab_2).setVisibility(View.INVISIBLE);
                } else {
                    layTabConfirm.findViewById(R.id.rb_tab_2).setVisibility(View.VISIBLE);
                    layTabConfirmBar.findViewById(R.id.rb_tab_2).setVisibility(View.VISIBLE);
                }

            } else {
                layTabConfirm.findViewById(R.id.rb_tab_2).setVisibility(View.INVISIBLE);
                layTabConfirmBar.findViewById(R.id.rb_tab_2).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps the assignment type to the code used for answering: t1 to "2", t2 to "3", t3 to "4",
     * and any other type to "1". A null type would throw.
     */
    private String getWorkTypeTransformation(String hwType) {
        if (hwType.equals("t1")) {
            return "2";
        } else if (hwType.equals("t2")) {
            return "3";
        } else if (hwType.equals("t3")) {
            return "4";
        }
        return "1";
    }

    /**
     * Before finishing, opens the screen named by the "nextActivity" extra. MainActivity gets tab
     * 0 for students and tab 1 for other roles. With no extra, the screen just finishes.
     */
    void onBack() {
        if (!TextUtils.isEmpty(nextActivity)) {
            if (nextActivity.equals("MainActivity")) {
                Intent intent = new Intent(this, MainActivity.class);
                if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
                    intent.putExtra("tabIndex", 0);
                } else {
                    intent.putExtra("tabIndex", 1);
                }
                startActivity(intent);
            } else if (nextActivity.equals("MessageListActivity")) {
                Intent intent = new Intent(this, MessageListActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    /**
     * Dims or restores the whole window by setting its alpha attribute.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Builds the full-screen class filter popup. A finger lifted outside the list, or a first
     * press of back or menu, dismisses it; the touch listener returns true so touches do not fall
     * through. On dismiss the down arrow comes back and the dark cover is hidden.
     */
    private void initFilterMenu() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View menuView = inflater.inflate(R.layout.archives_filter_panel, null);
        mExpandListView = (ListView) menuView.findViewById(R.id.listView1);

        mFilterPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mExpandListView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU
                        || keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getRepeatCount() == 0) {
                        if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                            mFilterPopupWindow.dismiss();
                        }
                    }
                }
                return false;
            }
        });
        mFilterPopupWindow.setTouchable(true);
        mFilterPopupWindow.setFocusable(true);
        menuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                View view = menuView.findViewById(R.id.listView1);
                // Touch coordinates are relative to menuView, the list's parent, which is the same
                // frame getHitRect uses, so the contains test compares like with like.
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                view.getHitRect(rect);

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!rect.contains(x, y)) {
                        if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                            mFilterPopupWindow.dismiss();
                        }
                    }
                }
                return true;
            }
        });
        mFilterPopupWindow.setOutsideTouchable(true);
        mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mFilterPopupWindow.update();
        mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mTitleTv.setCompoundDrawablesWithIntrinsicBounds(
                        null, null, getResources().getDrawable(R.drawable.icon_zone_filter), null);
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Fills the popup with the class filters. The adapter gets the current title so it can mark
     * the current class. Picking a class with a different name updates the title, the id and the
     * name, then reloads page 1 for that class.
     */
    private void showFilterMenu(List<ArchivesFilter> archivesFilters) {
        ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this, archivesFilters);
        adapter.setTitle(mTitleTv.getText().toString());
        mExpandListView.setAdapter(adapter);
        mExpandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                    mFilterPopupWindow.dismiss();
                }
                ArchivesFilter archivesFilter = (ArchivesFilter) parent.getAdapter().getItem(position);
                String classId = archivesFilter.getId();
                String className = archivesFilter.getName();
                if (!className.equals(mClassName)) {
                    mTitleTv.setText(className);
                    // The "all classes" entry is reset through the constants, so a teacher viewing
                    // every class always sends "0".
                    if (classId.equals(ALL_CLASS_ID)) {
                        mClassId = ALL_CLASS_ID;
                        mClassName = ALL_CLASS;
                    } else {
                        mClassId = archivesFilter.getId();
                        mClassName = archivesFilter.getName();
                    }
                    refreshSubmitData();
                }
            }
        });
        int[] pos = new int[2];
        mTitleTv.getLocationOnScreen(pos);
        // On API level 24 the popup is placed at an absolute y from the title's visible bottom; on
        // other levels it drops down from the title. Either way the popup's top sits 7 dp above
        // the title's bottom edge.
        if(Build.VERSION.SDK_INT == 24){
            Rect r = new Rect();
            mTitleTv.getGlobalVisibleRect(r);
            mFilterPopupWindow.showAtLocation(mTitleTv, Gravity.NO_GRAVITY, 0, r.bottom - DisplayUtil.dip2px(this, 7));
        }else{
            mFilterPopupWindow.showAsDropDown(mTitleTv, 0, -DisplayUtil.dip2px(this, 7));
        }

        mTitleTv.setCompoundDrawablesWithIntrinsicBounds(
                null, null, getResources().getDrawable(R.drawable.icon_zone_filter_up), null);
        // Shows the dark cover view while the filter is open; the dismiss listener hides it again.
        setWindowAlpha(0.4f);
    }

    /**
     * Toggles only the cover view: 1.0 hides it and any other value shows it. The value is not
     * applied as an alpha.
     */
    private void setWindowAlpha(float value) {
        View coverView = findViewById(R.id.view_cover);
        if (value == 1.0f) {
            coverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caps an answer at 20 attachments and opens the picker for the homework type. curCount is the
     * number already attached, so 15 lets the gallery pick 5 more. Parents upload as their child.
     * Type "t" offers a choice sheet; any other unknown type does nothing.
     */
    private void uploadHomework(int curCount) {
        if (curCount >= 20) {
            Toast.makeText(this, "最多只能提交20个附件", Toast.LENGTH_SHORT).show();
        } else {
            String userId = mUserId;
            String userName = mUserName;
            if (mUserType.equals(UserType.PARENT.toString())) {
                userId = mChildId;
                userName = mChildName;
            }
            final String hwType = mWorkDetailInfoBean.getHwType();
            if (hwType.equals("t1")) {
                openCustomGallery(userId, userName, curCount);
            } else if (hwType.equals("t2")) {
                AudioRecordActivity.launchToStudentCommitHomeworkAgain(this, userId, userName,
                        mWorkDetailInfoBean.getHwId());
            } else if (hwType.equals("t3")) {
                openLoaclVideo(userId, userName);
            } else if (hwType.equals("t")) {
                showSheetDialog(userId, userName, curCount);
            }
        }
    }

    /**
     * The sheet's buttons map to 1 gallery, 2 audio recording and 3 local video, the same three
     * paths uploadHomework takes for t1, t2 and t3.
     */
    private void showSheetDialog(final String userId, final String userName, final int curCount) {
        ActionSheet.showSheetByWork(this, new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton == 1) {
                    openCustomGallery(userId, userName, curCount);
                } else if (whichButton == 2) {
                    AudioRecordActivity.launchToStudentCommitHomeworkAgain(WorkDetailActivity.this, userId, userName,
                            mWorkDetailInfoBean.getHwId());
                } else if (whichButton == 3) {
                    openLoaclVideo(userId, userName);
                }
            }
        }, null);
    }

    /**
     * Opens the comment bar empty with send disabled. The keyboard goes to mLocationEdit first,
     * then after 400 ms the handler moves it to the comment box with another 200 ms delay. Any
     * draft for the current student is then put back, and because setText fires afterTextChanged,
     * that re-enables send.
     */
    private void alertInputMethod() {
        mCommentEdit.setText("");
        mBottomCommentLayout.setVisibility(View.VISIBLE);
        mCommentSendBtn.setEnabled(false);
        InputMethodUtil.showInputMethod(this, mLocationEdit, 200);

        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CHANGE_FOCUS, 400);
        readCommentCache();
    }

    /**
     * Closes the comment bar and keyboard, then keeps the typed text as a draft for the current
     * student.
     */
    private void hideInputMethod() {
        mBottomCommentLayout.setVisibility(View.GONE);
        mCommentEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) mCommentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
        saveCommentCache();
    }

    /**
     * 根据学生id清除暂存数据
     * @param studentId
     */
    private void removeCommentCacheByStudentId(String studentId) {
        if (mCommentCacheMap.containsKey(studentId)) {
            mCommentCacheMap.remove(studentId);
            mCommentEdit.setText("");
        }
    }

    /**
     * 保存评论的暂时数据
     */
    private void saveCommentCache() {
        // An empty box writes nothing, so an earlier draft for that student is left in place
        // rather than erased.
        if (mCurCommentAnswerBean != null) {
            String studentId = mCurCommentAnswerBean.getSid();
            String commentCache = mCommentEdit.getText().toString();
            if (!TextUtils.isEmpty(commentCache)) {
                mCommentCacheMap.put(studentId, commentCache);
            }
        }
    }

    /**
     * 读取评论的暂时数据
     */
    private void readCommentCache() {
        if (mCurCommentAnswerBean != null) {
            String studentId = mCurCommentAnswerBean.getSid();
            if (mCommentCacheMap.containsKey(studentId)) {
                String commentCache = mCommentCacheMap.get(studentId);
                if (!TextUtils.isEmpty(commentCache)) {
                    mCommentEdit.setText(commentCache);
                }
            }
        }
    }

    /**
     * Turns the view's bounds into screen coordinates and places the copy popup. If the view's top
     * is above the title's bottom, meaning it is partly under the title bar, the popup is pulled
     * up so its top lines up with the title. Otherwise it rises above the view by the view's
     * height plus 54 dp. Horizontally it starts 30 dp left of the view's centre. The popup copies
     * the header text.
     */
    private void showCopyWindow(View v) {
        String[] items = new String[]{"复制"};
        Rect rect = new Rect();
        v.getDrawingRect(rect);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right += location[0];
        rect.bottom += location[1];

        int res = R.drawable.chat_pop_lt;
        int xoff, yoff;

        if (rect.top < getTitleRect().bottom) {
            yoff = -rect.bottom + getTitleRect().top;
        } else {
            //在view的上面
            yoff = -rect.height() - DisplayUtil.dip2px(this, 54);
        }
        xoff = rect.width() / 2 - DisplayUtil.dip2px(this, 30);

        initPopWindow(res, mHeaderDescTv.getDesc(), items);
        mPopupWindow.showAsDropDown(v, xoff, yoff);
    }

    /**
     * The same conversion for the title view, so showCopyWindow can compare the anchor with the
     * title bar's screen position.
     */
    private Rect getTitleRect() {
        Rect rect = new Rect();
        mTitleTv.getDrawingRect(rect);
        int[] location = new int[2];
        mTitleTv.getLocationOnScreen(location);
        rect.left = location[0];
        rect.top = location[1];
        rect.right += location[0];
        rect.bottom += location[1];
        return rect;
    }

    /**
     * Builds a new wrap-content popup holding one horizontal button per item. The empty
     * BitmapDrawable background is what lets outside touches dismiss a PopupWindow on older
     * Android versions. On dismiss, both the header highlight and any highlighted answer text in
     * the adapter are reset.
     */
    private void initPopWindow(int res, String content, String... items) {
        View view = LayoutInflater.from(this).inflate(R.layout.chat_pop_view, null);
        view.setBackgroundResource(res);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mHeaderDescTv.getDescTv().setBackgroundColor(Color.parseColor("#00000000"));
                if (mSubmitAdapter != null) {
                    mSubmitAdapter.resetCopyTvColor();
                }
            }
        });

        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.recycler);
        WrappingLayoutManager linearLayoutManager = new WrappingLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.addItemDecoration(new RecyclerView.ItemDecoration() {

            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            // Draws a 1 px white divider at the right edge of every button except the last, so two
            // buttons get one line between them.
            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                int size = parent.getChildCount();
                for (int i = 0; i < size - 1; i++) {
                    View child = parent.getChildAt(i);
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setStrokeWidth(1);
                    paint.setColor(Color.parseColor("#ffffff"));
                    c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        recycler.setAdapter(new PopRvAdapter(this, items, content, mPopupWindow));
    }

    /**
     * Removes the first item with this student id. The loop stops right after the removal, which
     * keeps the for-each iterator from throwing ConcurrentModificationException.
     */
    private void removeUnCommitItem(String sid) {
        if (mUncommitkItems != null) {
            for (HomeWorUncommitkItem item : mUncommitkItems) {
                if (item.getSid().equals(sid)) {
                    mUncommitkItems.remove(item);
                    break;
                }
            }
        }
    }

    /**
     * Adds a not-submitted entry unless one with the same student id already exists, so repeated
     * calls cannot double-count.
     */
    private void addUnCommitItem(String sid, String sName) {
        if (mUncommitkItems != null) {
            boolean isExists = false;
            for (HomeWorUncommitkItem item : mUncommitkItems) {
                if (item.getSid().equals(sid)) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                HomeWorUncommitkItem uncommitkItem = new HomeWorUncommitkItem();
                uncommitkItem.setSid(sid);
                uncommitkItem.setsName(sName);
                mUncommitkItems.add(uncommitkItem);
            }
        }
    }

    /**
     * Sets the second tab's count in both copies from mUncommitkItems' size. For parents and
     * students on non-public homework the list holds commit items, so the label reads "submitted
     * N"; in every other case it reads "not submitted N".
     */
    private void refreshUnSubmitNum() {
        if (layTabConfirm != null) {
            if ((mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) &&
                    !mWorkDetailInfoBean.getIsPublic().equals("Y")) {
                RadioButton rb_tab_unsubmit = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_2);
                rb_tab_unsubmit.setText("已提交" + mUncommitkItems.size() + "人");
                rb_tab_unsubmit = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_2);
                rb_tab_unsubmit.setText("已提交" + mUncommitkItems.size() + "人");
            } else {
                RadioButton rb_tab_unsubmit = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_2);
                rb_tab_unsubmit.setText("未提交" + mUncommitkItems.size() + "人");
                rb_tab_unsubmit = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_2);
                rb_tab_unsubmit.setText("未提交" + mUncommitkItems.size() + "人");
            }

        }
    }

    /**
     * Labels the first tab in both copies: "<child>'s homework" or "my homework" for a parent or
     * student on non-public homework, otherwise "submitted N" from submitNum. The success path
     * passes the full server list size, and deleteAnswer passes the shrunk local size. The bottom
     * bar is recomputed at the end.
     */
    private void refreshSubmitNum(int submitNum) {
        if (layTabConfirm != null) {
            int size = submitNum;
            if ((mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) &&
                    !mWorkDetailInfoBean.getIsPublic().equals("Y")) {
                if (mUserType.equals(UserType.PARENT.toString())) {
                    RadioButton rb_tab_submit = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_1);
                    rb_tab_submit.setText(mChildName + "的作业");
                    rb_tab_submit = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_1);
                    rb_tab_submit.setText(mChildName + "的作业");
                } else {
                    RadioButton rb_tab_submit = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_1);
                    rb_tab_submit.setText("我的作业");
                    rb_tab_submit = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_1);
                    rb_tab_submit.setText("我的作业");
                }
            } else {
                RadioButton rb_tab_submit = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_1);
                rb_tab_submit.setText("已提交" + size + "人");
                rb_tab_submit = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_1);
                rb_tab_submit.setText("已提交" + size + "人");
            }
        }

        if (mUserType.equals(UserType.TEACHER.toString())) {
            List<WorkClassInfoBean> classInfoList = mWorkDetailInfoBean.getHwClasses();
            int totalNum = 0;
            if (classInfoList != null && !classInfoList.isEmpty()) {
                if (!mClassId.equals(ALL_CLASS_ID)) {
                    for (int i = 0; i < classInfoList.size(); i++) {
                        WorkClassInfoBean classInfoBean = classInfoList.get(i);
                        String cid = classInfoBean.getCid();
                        if (mClassId.equals(cid)) {
                            totalNum = Integer.parseInt(classInfoBean.getTotalNum());
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < classInfoList.size(); i++) {
                        WorkClassInfoBean classInfoBean = classInfoList.get(i);
                        totalNum += Integer.parseInt(classInfoBean.getTotalNum());
                    }
                }
            }


        } else if (mUserType.equals(UserType.PARENT.toString())) {
        } else if (mUserType.equals(UserType.STUDENT.toString())) {
        }
        refershBottomLayout();
    }

    /**
     * Lays out the resources four per row. Tile width is (screen width - 2*3*1dp - 2*12dp) / 4. If
     * dip2px gives 3 px and 36 px on a 1080 px screen, that is (1080 - 90) / 4 = 247.5, floored to
     * 247. Six items make ceil(6/4) = 2 rows: items 0-3, then 4-5, because the last row runs to
     * size. Rows whose items all have unsupported types are not added.
     */
    private void initHeaderExtraLayout(List<WorkExtraBean> extraList) {
        if (extraList != null && !extraList.isEmpty()) {
            mExtraLayout.removeAllViews();
            mExtraLayout.setVisibility(View.VISIBLE);
            mEmptyExtraView.setVisibility(View.GONE);
            mExtraNumTv.setText("学习资源");

            int size = extraList.size();
            int imgheight;
            int imgwidth;

            int margin = DisplayUtil.dip2px(this, 12);
            int offset = DisplayUtil.dip2px(this, 1);
            int totalOffset = offset * 2 * 3 + margin * 2;
            imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / 4.0);
            imgheight = imgwidth;
            LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, imgheight);
            childLp.leftMargin = offset;
            childLp.rightMargin = offset;

            // 每行最多4个
            int line = (int) Math.ceil(size / 4.0);
            for (int j = 0; j < line; j++) {
                LinearLayout lineLayout = createChildExtraLayout();
                int maxNum = (j == line - 1 ? size : (j + 1) * 4);
                for (int i = j * 4; i < maxNum; i++) {
                    View view = createChildExtraView(extraList.get(i), extraList, imgwidth, imgheight);
                    if (view != null) {
                        lineLayout.addView(view, childLp);
                    }
                }
                if (lineLayout.getChildCount() > 0) {
                    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The first row gets no top margin, and later rows get twice the tile margin,
                    // so vertical gaps match the 2 px gap between tiles in a row.
                    if (j == 0) {
                        lineLp.topMargin = 0;
                        lineLp.bottomMargin = 0;
                        lineLp.leftMargin = 0;
                        lineLp.rightMargin = 0;
                    } else {
                        lineLp.topMargin = offset * 2;
                        lineLp.bottomMargin = 0;
                        lineLp.leftMargin = 0;
                        lineLp.rightMargin = 0;
                    }
                    mExtraLayout.addView(lineLayout, lineLp);
                }
            }
            Log.e("dev", "mExtraLayout.getChildCount()=" + mExtraLayout.getChildCount());
        } else {
            mExtraLayout.setVisibility(View.GONE);
            mEmptyExtraView.setVisibility(View.VISIBLE);
            mExtraNumTv.setText("暂无学习资源");
        }
    }

    /**
     * A horizontal row with weight sum 4, matching the four fixed-width tiles each row holds.
     */
    private LinearLayout createChildExtraLayout() {
        LinearLayout childExtraLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        childExtraLayout.setLayoutParams(lp);
        childExtraLayout.setWeightSum(4.0f);
        childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
        return childExtraLayout;
    }

    /**
     * Picks the tile builder from the file extension in this order: picture, audio, video, office,
     * courseware. Any other extension returns null, and the caller skips it.
     */
    private View createChildExtraView(final WorkExtraBean extraBean, List<WorkExtraBean> extraList, int itemWidht, int itemHeight) {
        View view = null;
        if (extraBean != null) {
            String extraType = extraBean.getResourceExt();
            if (MediaUtils.isSupportPic(extraType)) {
                view = createHeaderExtraPicView(extraBean, extraList, itemWidht, itemHeight);
            } else if (MediaUtils.isSupportAudio(extraType)) {
                view = createHeaderExtraAudioView(extraBean, itemWidht, itemHeight);
            } else if (MediaUtils.isSupportVideo(extraType)) {
                view = createHeaderExtraVideoView(extraBean, itemWidht, itemHeight);
            } else if (MediaUtils.isSupportOffice(extraType)) {
                view = createHeaderExtraOfficeView(extraBean, itemWidht, itemHeight);
            } else if (MediaUtils.isSupportCourseware(extraType)) {
                view = createHeaderExtraCoursewareView(extraBean, itemWidht, itemHeight);
            }
        }
        return view;
    }

    /**
     * Shows the thumbnail and tags the view with the full-size URL. A click gathers every picture
     * URL in the resource list in order and opens the viewer at the index whose URL equals the
     * tag. Duplicate URLs open at the first copy, and a URL that is not found opens at 0.
     */
    private View createHeaderExtraPicView(final WorkExtraBean extraBean, final List<WorkExtraBean> extraList, int itemWidth, int itemHeight) {
        View headerExtraPicItem = mInflater.inflate(R.layout.work_detail_extra_image_item, null);
        ImageView iv_logo = (ImageView) headerExtraPicItem.findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

        String url = extraBean.getFileUrl1();
        String thumbUrl = extraBean.getThumbUrl();
        ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));
        headerExtraPicItem.setTag(url);
        headerExtraPicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePackage imagePackage = new ImagePackage();
                List<String> urls = new ArrayList<String>();

                //把附件中的图片装进去
                for (int i = 0; i < extraList.size(); i++) {
                    WorkExtraBean workExtraBean = extraList.get(i);
                    String extraType = workExtraBean.getResourceExt();
                    if (MediaUtils.isSupportPic(extraType)) {
                        String url = extraList.get(i).getFileUrl1();
                        urls.add(url);
                    }
                }

                int index = 0;
                for (int i = 0; i < urls.size(); i++) {
                    Object object = v.getTag();
                    if (object != null) {
                        String tag = (String) object;
                        if (tag.equals(urls.get(i))) {
                            index = i;
                            break;
                        }
                    }
                }
                imagePackage.setUrls(urls);
                WorkExtraUtil.openPic(WorkDetailActivity.this, imagePackage, index);
            }
        });
        return headerExtraPicItem;
    }

    /**
     * The tile shows the clip length once setAudioDuration has read it; a click plays the URL.
     */
    private View createHeaderExtraAudioView(final WorkExtraBean extraBean, int itemWidth, int itemHeight) {
        View headerExtraAudioItem = mInflater.inflate(R.layout.work_detail_extra_audio_item, null);
        headerExtraAudioItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
        TextView durationTv = (TextView) headerExtraAudioItem.findViewById(R.id.tv_time_length);

        final String url = extraBean.getFileUrl1();
        setAudioDuration(durationTv, url);

        headerExtraAudioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkExtraUtil.openAudio(WorkDetailActivity.this, url);
            }
        });
        return headerExtraAudioItem;
    }

    /**
     * Reads the clip length on a background thread, since MediaPlayer.prepare() blocks while it
     * loads the URL. The length in milliseconds is stored in the TextView's tag, then formatted as
     * mm:ss on the UI thread; 75000 ms shows "01:15". If preparing fails the tag stays unset and
     * the text is left alone. The player is stopped and released either way, and the
     * IllegalStateException from stop() on an unprepared player is caught.
     */
    private void setAudioDuration(final TextView tv, final String url) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                MediaPlayer md = new MediaPlayer();
                try {
                    md.setDataSource(url);
                    md.prepare();
                    int duration = md.getDuration();
                    tv.setTag(duration);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (md != null) {
                        try {
                            md.stop();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        md.release();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Object object = tv.getTag();
                            if (tv != null && object != null) {
                                int tag = (int) object;
                                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                                String durStr = sdf.format(new Date(tag));
                                if (!TextUtils.isEmpty(durStr)) {
                                    tv.setText(durStr);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }.start();
    }

    /**
     * Shows the thumbnail under a play cover. Formats listed by MediaUtils as not playable open
     * the guidance preview, which is told whether the file is already downloaded. Other videos
     * play FileUrl2 when it is set and FileUrl1 otherwise.
     */
    private View createHeaderExtraVideoView(final WorkExtraBean extraBean, int itemWidth, int itemHeight) {
        View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_video_item, null);
        ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        ImageView iv_logo_cover = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo_cover);
        iv_logo_cover.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

        final String url = extraBean.getFileUrl1();
        ImageLoader.getInstance().displayImage(extraBean.getThumbUrl(), iv_logo, EyuApplication.displayOptions(true, true));
        headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ext = extraBean.getResourceExt();
                if (MediaUtils.isNoSupportVideoPlay(ext)) {
                    String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator +
                            extraBean.getResourceId() + extraBean.getResourceOldName();
                    boolean isExist = FileUtil.checkFileExist(filePath);
                    GuidancePreviewActivity.launch(WorkDetailActivity.this, convertGuidanceBean(extraBean), isExist, true);
                } else {
                    String fileUrl2 = extraBean.getFileUrl2();
                    if (!TextUtils.isEmpty(fileUrl2)) {
                        WorkExtraUtil.openVideo(WorkDetailActivity.this, fileUrl2);
                    } else {
                        WorkExtraUtil.openVideo(WorkDetailActivity.this, url);
                    }
                }
            }
        });
        return headerExtraVideoItem;
    }

    /**
     * The label drops the file extension: "report.v2.docx" shows "report.v2". A name whose only
     * dot is its first character shows whole. The icon is chosen from the extension; an extension
     * not listed keeps the layout's default icon. A click opens the guidance preview with a flag
     * telling it whether the file is already on disk.
     */
    private View createHeaderExtraOfficeView(final WorkExtraBean extraBean, int itemWidth, int itemHeight) {
        View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_office_item, null);
        ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
        TextView tv_name = (TextView) headerExtraVideoItem.findViewById(R.id.tv_name);

        String fileName = extraBean.getResourceOldName();
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.lastIndexOf(".") > 0) {
                String name = fileName.substring(0, fileName.lastIndexOf("."));
                tv_name.setText(name);
            } else {
                tv_name.setText(fileName);
            }
        }

        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));

        String extName = extraBean.getResourceExt();
        if ("ppt".equals(extName) || "pptx".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_ppt);
        } else if ("doc".equals(extName) || "docx".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_doc);
        } else if ("xls".equals(extName) || "xlsx".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_xls);
        } else if ("pdf".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_pdf);
        } else if ("txt".equals(extName)) {
            iv_logo.setImageResource(R.drawable.icon_work_extra_square_txt);
        }

        headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator +
                        extraBean.getResourceId() + extraBean.getResourceOldName();
                boolean isExist = FileUtil.checkFileExist(filePath);
                GuidancePreviewActivity.launch(WorkDetailActivity.this, convertGuidanceBean(extraBean), isExist, true);
            }
        });
        return headerExtraVideoItem;
    }

    /**
     * Courseware opens in X5BrowserActivity using FileUrl2, with a toast when there is no URL. The
     * viewer's id and name (the child's for parents) and the platform code are appended as query
     * parameters. NEW_TASK is added to the intent, and the extras set a fixed title and turn on
     * zoom.
     */
    private View createHeaderExtraCoursewareView(final WorkExtraBean extraBean, int itemWidth, int itemHeight) {
        View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_office_item, null);
        ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
        TextView tv_name = (TextView) headerExtraVideoItem.findViewById(R.id.tv_name);

        String fileName = extraBean.getResourceOldName();
        String name = WorkExtraUtil.getCoursewareName(fileName);
        tv_name.setText(name);

        iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        iv_logo.setImageResource(R.drawable.icon_work_extra_square_courseware);

        headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = extraBean.getFileUrl2();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(WorkDetailActivity.this, "找不到预览地址", Toast.LENGTH_SHORT).show();
                } else {
                    String userId = mUserId;
                    String userName = mUserName;
                    if (mUserType.equals(UserType.PARENT.toString())) {
                        userId = mChildId;
                        userName = mChildName;
                    }
                    url += "&userId=" + userId + "&userName=" + userName + "&platformCode=" + mJyUser.getPlatformCode();

                    Log.e("dev", "url = " + url);
                    String fileName = extraBean.getResourceOldName();
                    String name = WorkExtraUtil.getCoursewareName(fileName);
                    Intent intent = new Intent(WorkDetailActivity.this, X5BrowserActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);
                    intent.putExtra("title", name);
                    intent.putExtra("isChangelessTitle", true);
                    intent.putExtra("showTitle", true);
                    intent.putExtra("isSupportZoom", true);
                    intent.putExtra("isBuiltInZoomControls", true);
                    intent.putExtra("isLoadWithOverviewMode", true);
                    startActivity(intent);
                }
            }
        });
        return headerExtraVideoItem;
    }

    /**
     * The adapter gets the id of the person whose answer counts as "own": the child for parents,
     * the user otherwise. It shares mWorkDetailStudentList and sends row actions to
     * mWorkSubmitAdapterListener.
     */
    private void initAdapter() {
        if (mUserType.equals(UserType.PARENT.toString())) {
            mSubmitAdapter = new WorkSubmitAdapter(this, mWorkDetailStudentList, mUserType, mChildId, mWorkSubmitAdapterListener);
        } else {
            mSubmitAdapter = new WorkSubmitAdapter(this, mWorkDetailStudentList, mUserType, mUserId, mWorkSubmitAdapterListener);
        }
        mSubmitAdapter.setHasMoreData(false);
        mListView.setAdapter(mSubmitAdapter);
    }

    /**
     * The pinned bar's group is the one read. Tab 1 puts the adapter in type 0, submitted answers,
     * and any other state, tab 2 or nothing checked, puts it in type 1, the second list.
     */
    private void setListViewAdapter() {
        RadioGroup rg2 = (RadioGroup) layTabConfirmBar.findViewById(R.id.mtab_group);
        if (rg2.getCheckedRadioButtonId() == R.id.rb_tab_1) {
            mSubmitAdapter.setCurType(0);
        } else {
            mSubmitAdapter.setCurType(1);
        }
    }

    /**
     * Waits 500 ms so the views have been laid out, then starts the refresh state; the refresh
     * listener set in initListView then runs the first detail load.
     */
    private void delayRefreshDetailData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.setRefreshing();
            }
        }, 500);
    }

    /**
     * Gives the list's scroll distance from the first visible child's top. Position 0 (the header)
     * scrolled up by 120 px gives 120. Once the first visible position is past 1, it returns
     * 10000, a value that counts as well past the header for the checks in onScroll.
     */
    private int getScrollY() {
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top;
        if (firstVisiblePosition > 1) {
            // 头部已滑出屏幕，返回一个足够大的值
            top = 10000;
        } else {
            //正常情况下的判断方式
            top = -c.getTop();
        }
        return top;
    }

    private void refreshSubmitData() {
        mCurPageIndex = 1;
        requestSubmitData();
    }

    /**
     * Sends one detail request unless one is already running. Parents are sent as students, and
     * only teachers as teachers, with the user's own id. A "000000" result is parsed; each other
     * code or a null result becomes a toast through requestFailed. On success, the refresh spinner
     * and isRequesting are released by getUnCommitList's callbacks, not here.
     */
    private void requestSubmitData() {
        if (!isRequesting) {
            isRequesting = true;
            NewHomeWorkDetaillManager manager = new NewHomeWorkDetaillManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse2>() {
                @Override
                public void OnStart() {
                    Log.e("dev", "OnStart");
                }

                @Override
                public void OnError(String error) {
                    Log.e("dev", "OnError, error=" + error);
                    requestFailed(error);
                }

                @Override
                public void OnEnd(WorkResponse2 result) {
                    Log.e("dev", "OnEnd, result=" + result);
                    // The shared list is emptied first, so the adapter rebuilds from this reply
                    // alone.
                    mWorkDetailStudentList.clear();

                    if (result != null) {
                        if (result.getResult().equals("000000")) {
                            String resultData = result.getData();
                            JSONObject resultObject = null;
                            try {
                                resultObject = new JSONObject(resultData);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            WorkDetailBean workDetailBean = WorkDetailBean.parserBean(resultObject);
                            List<WorkDetailStudentBean> studentList = workDetailBean.getStudents();
                            mWorkDetailInfoBean = workDetailBean.getHwInfo();
                            mNewWorkExtraBeanList = mWorkDetailInfoBean.getFileResources();
                            // The adapter must know the type before notifyDataSetChanged so rows
                            // draw the right answer layout.
                            mSubmitAdapter.setWorkType(mWorkDetailInfoBean.getHwType());

                            // Parents and students see a filtered list. On public homework they
                            // see the whole class, with their own answer moved to the top, but
                            // only once they have submitted. On non-public homework they see just
                            // their own answer. Teachers see every submitter.
                            if (mUserType.equals(UserType.PARENT.toString()) ||
                                    mUserType.equals(UserType.STUDENT.toString())) {
                                String userId;
                                if (mUserType.equals(UserType.PARENT.toString())) {
                                    userId = mChildId;
                                } else {
                                    userId = mUserId;
                                }
                                int i;
                                // 判断自己是否提交了，如果提交了设置mHasSubmit = 2
                                for (i = 0; i < studentList.size(); i++) {
                                    if (studentList.get(i).getSid().equals(userId)) {
                                        mHasSubmit = 2;
                                        break;
                                    }
                                }
                                if (mWorkDetailInfoBean.getIsPublic().equals("Y")) {
                                    if (mHasSubmit == 2) {
                                        mWorkDetailStudentList.addAll(orderSubmitList(studentList, userId));
                                    }
                                } else {
                                    for (i = 0; i < studentList.size(); i++) {
                                        WorkDetailStudentBean bean = studentList.get(i);
                                        String sid = bean.getSid();
                                        if (sid.equals(userId)) {
                                            mWorkDetailStudentList.add(bean);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                mWorkDetailStudentList.addAll(studentList);
                            }
                            if (mSubmitAdapter != null) {
                                mSubmitAdapter.notifyDataSetChanged();
                            }
                            // The full server count is used for the first tab's label, not the
                            // filtered list's size.
                            refreshSubmitNum(studentList.size());
                            // After the counts, the first tab is locked for public homework, the
                            // tab listeners are attached, and the second list is requested; that
                            // request ends the refresh.
                            setTabEnble();
                            setTabChangeListener();
                            getUnCommitList();

                            // The submitted empty view shows only when the filtered list is empty
                            // and the second tab is not checked, so it does not cover the other
                            // list.
                            mEmptyLayout2.setVisibility(View.GONE);
                            if (mWorkDetailStudentList == null || mWorkDetailStudentList.isEmpty()) {
                                if (!((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_2)).isChecked()) {
                                    mEmptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    mEmptyLayout.setVisibility(View.GONE);
                                }
                            } else {
                                mEmptyLayout.setVisibility(View.GONE);
                            }

                            mCurPageIndex++;
                            isRequesting = false;
                            // The title, header and tab visibility are rebuilt now that
                            // mWorkDetailInfoBean holds this reply's type, visibility flag and
                            // resources.
                            initTitleView();
                            refreshHeaderView();
                            refreshTabView();
                        } else if (result.getResult().equals("000001")) {
                            requestFailed("请求失败");
                        } else if (result.getResult().equals("000003")) {
                            requestFailed("无此作业");
                        } else if (result.getResult().equals("000004")) {
                            requestFailed("该作业已删除");
                        } else {
                            requestFailed("请求失败");
                        }

                    } else {
                        requestFailed("请求数据异常");
                    }
                }
            });
            String userType = UserType.STUDENT.toString();
            if (mUserType.equals(UserType.TEACHER.toString())) {
                userType = UserType.TEACHER.toString();
            } else {
                userType = UserType.STUDENT.toString();
            }
            manager.request(mCurPageIndex, mUserId, userType, mHwId, mClassId);
        }
    }

    /**
     * Ends the pull-to-refresh state and clears the request guard, so the next pull can try again.
     * The message toast is skipped when the screen is closing or the text is empty.
     */
    private void requestFailed(String desc) {
        mScrollView.onRefreshComplete();
        isRequesting = false;
        if (!isFinishing()) {
            if (!TextUtils.isEmpty(desc)) {
                Toast.makeText(WorkDetailActivity.this, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取未提交的学生列表
     */
    private void getUnCommitList() {
        HomeWorkUnCommitManager manager = new HomeWorkUnCommitManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkUncommitList>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(WorkDetailActivity.this, error, Toast.LENGTH_LONG).show();
                }
                mScrollView.onRefreshComplete();
                isRequesting = false;
            }

            @Override
            public void OnEnd(HomeWorkUncommitList result) {
                if (result != null && result.getUncommitkItems() != null) {
                    if ((mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) &&
                            !mWorkDetailInfoBean.getIsPublic().equals("Y")) {
                        mUncommitkItems = result.getCommitkItems();
                    } else {
                        mUncommitkItems = result.getUncommitkItems();
                    }

                    refreshUnSubmitNum();
                    mSubmitAdapter.setUcommitkList(mUncommitkItems);
                    if (mSubmitAdapter != null) {
                        mSubmitAdapter.notifyDataSetChanged();
                    }
                }
                mScrollView.onRefreshComplete();
                isRequesting = false;
            }
        });
        manager.homeWork(mHwId, mClassId);
    }

    /**
     * Moves the given student to the front of the list passed in, keeping the others in order: [A,
     * B, me, C] becomes [me, A, B, C]. The list is changed in place and then returned.
     */
    private List<WorkDetailStudentBean> orderSubmitList(List<WorkDetailStudentBean> list, String myselfId) {
        for (int i = 0; i < list.size(); i++) {
            WorkDetailStudentBean bean = list.get(i);
            String sid = bean.getSid();
            if (sid.equals(myselfId)) {
                list.remove(i);
                list.add(0, bean);
                break;
            }
        }
        return list;
    }

    /**
     * Opens the picker registered for this action string. The limit is the number of attachments
     * still allowed, 20 minus those already attached.
     */
    private void openCustomGallery(String userId, String userName, int curCount) {
        Intent intent = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG");
        intent.putExtra("limit", 20 - curCount);
        intent.putExtra("UserId", userId);
        intent.putExtra("UserName", userName);
        intent.putExtra("HwId", mWorkDetailInfoBean.getHwId());
        startActivity(intent);
    }

    private void openLoaclVideo(String userId, String userName) {
        Intent intent = new Intent("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG");
        intent.putExtra("UserId", userId);
        intent.putExtra("UserName", userName);
        intent.putExtra("HwId", mWorkDetailInfoBean.getHwId());
        startActivity(intent);
    }

    /**
     * Back first closes an open comment bar, which also saves its draft; only when the bar is
     * closed does it leave the screen through onBack.
     */
    @Override
    public void onBackPressed() {
        if (mBottomCommentLayout != null) {
            if (mBottomCommentLayout.getVisibility() == View.VISIBLE) {
                hideInputMethod();
            } else {
                onBack();
            }
        } else {
            onBack();
        }
    }

    private WorkSubmitAdapter.OnItemBtnClickListener mWorkSubmitAdapterListener = new WorkSubmitAdapter.OnItemBtnClickListener() {
        @Override
        public void onCommentClicked(final WorkDetailStudentAnswerBean answerBean) {
            // Opens the review dialog with the first evaluation's text and voice clips. When the
            // dialog reports neither text nor clips, an existing evaluation is deleted and
            // otherwise nothing is sent. Anything else is sent, which creates an evaluation or
            // updates the first one.
            mCurCommentAnswerBean = answerBean;
            String evaluationContent = null;
            ArrayList<PostilRecorderFileInfo> recorderFiles = null;
            List<WorkDetailStudentCommentBean> commentList = answerBean.getEvaluations();
            if (commentList != null && commentList.size() > 0) {
                WorkDetailStudentCommentBean commentBean = commentList.get(0);
                evaluationContent = commentBean.getEvaluationContent();
                recorderFiles = commentBean.getFileResource();
            }

            mWorkPostilDialog = new WorkPostilDialog(WorkDetailActivity.this, evaluationContent,
                    recorderFiles, new WorkPostilDialog.OnRecorderFileUploadListener() {
                @Override
                public void onUploadSuccess(String evaluationContent, ArrayList<PostilRecorderFileInfo> voiceList) {
                    if (TextUtils.isEmpty(evaluationContent) && (voiceList == null || voiceList.size() == 0)) {
                        if (mCurCommentAnswerBean != null &&
                                mCurCommentAnswerBean.getFirstEvaluation() != null) {//数据是修改的，需要删除
                            sendDeleteComment(mCurCommentAnswerBean);
                        }
                    } else {
                        sendComment(evaluationContent, voiceList);
                    }
                }
            });
            mWorkPostilDialog.show();
        }

        @Override
        public void onPraiseClicked(ImageView iv, TextView tv, LinearLayout layout, WorkDetailStudentAnswerBean answerBean) {
            // isPraised 0 adds a praise and 1 removes it; other values are ignored.
            int isPraised = answerBean.getIsPraised();
            if (isPraised == 0) {
                sendPraise(iv, tv, layout, answerBean);
            } else if (isPraised == 1) {
                sendDelPraise(iv, tv, layout, answerBean);
            }
        }

        @Override
        public void onExtraClicked(WorkExtraBean extraBean, List<WorkDetailStudentBean> userList) {
            openExtra(extraBean, userList);
        }

        @Override
        public void onUploadClicked(int curCount) {
            uploadHomework(curCount);
        }

        @Override
        public void onDeleteAnswer(final WorkDetailStudentBean bean) {
            // The delete button is on the left here, while the delete-comment dialog below puts it
            // on the right.
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(WorkDetailActivity.this);
            dialogBuilder.withTitle("确定要删除学生的作业？")
                    .withMessage(null)
                    .withDividerColor(null)
                    .withButtonLeftText("删除")
                    .withButtonRightText("取消")
                    .setButtonLeftClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            deleteAnswer(bean);
                        }
                    })
                    .setButtonRightClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .show();
        }

        @Override
        public void onDeleteComment(final WorkDetailStudentAnswerBean answerBean) {
            String title = "删除我的评论";
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(WorkDetailActivity.this);
            dialogBuilder.withTitle(title)
                    .withMessage(null)
                    .withDividerColor(null)
                    .withButtonLeftText("取消")
                    .withButtonRightText("删除")
                    .setButtonLeftClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    })
                    .setButtonRightClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            sendDeleteComment(answerBean);
                        }
                    })
                    .show();
        }

        @Override
        public void onScoreClicked(final WorkDetailStudentBean studentBean, final WorkDetailStudentAnswerBean answerBean) {
            showScoreDialog(studentBean, answerBean);
        }

        @Override
        public void onCopyClicked(View v) {
            showCopyWindow(v);
        }
    };

    /**
     * Builds a bottom sheet with four grade cells. OK stays disabled until a cell is picked, and
     * the choice is range-checked before sendScore. setMinimumWidth(10000) makes the sheet as wide
     * as the window allows, and BOTTOM gravity pins it to the bottom edge.
     */
    private void showScoreDialog(final WorkDetailStudentBean studentSubmitBean, final WorkDetailStudentAnswerBean answerBean) {
        mSelectScoreIndex = -1;
        final Dialog dialog = new Dialog(this, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.work_score_dialog, null);
        layout.setMinimumWidth(10000);

        TextView titleTv = (TextView) layout.findViewById(R.id.tv_title);
        TextView cancelTv = (TextView) layout.findViewById(R.id.tv_cancel);
        final TextView okTv = (TextView) layout.findViewById(R.id.tv_ok);
        okTv.setEnabled(false);
        titleTv.setText(String.format("批阅%s的作业", studentSubmitBean.getsName()));
        cancelTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mSelectScoreIndex >= 0 && mSelectScoreIndex < mScoreStrArray.length) {
                    sendScore(studentSubmitBean, answerBean, mScoreStrArray[mSelectScoreIndex]);
                }
            }
        });

        int[] imageDrawable = new int[]{R.drawable.icon_work_score_a, R.drawable.icon_work_score_b, R.drawable.icon_work_score_c, R.drawable.icon_work_score_d};
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < 4; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("iv", imageDrawable[i]);
            list.add(map);
        }

        GridView gridView = (GridView) layout.findViewById(R.id.gridView);
        final ScoreAdapter adapter = new ScoreAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tap updates the shared index and redraws the grid so ScoreAdapter shades the
                // chosen cell.
                mSelectScoreIndex = position;
                okTv.setEnabled(true);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Sends the grade for one answer with a waiting dialog. On "000000" the grade is stored on the
     * student bean and the list redraws. The message list's work entry is then touched, and a
     * teacher's reminder is sent to the student with category 1. Any other result, or an error,
     * shows the same failure toast.
     */
    private void sendScore(final WorkDetailStudentBean studentBean, final WorkDetailStudentAnswerBean answerBean, final String score) {
        showDialog("请稍候");
        WorkScoreManager manager = new WorkScoreManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }
            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                Toast.makeText(WorkDetailActivity.this, "批阅失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                if (result != null && !TextUtils.isEmpty(result.getResult()) && result.getResult().equals("000000")) {
                    studentBean.setScore(score);
                    if (mSubmitAdapter != null) {
                        mSubmitAdapter.notifyDataSetChanged();
                    }

                    MessageTopUtil.updateTeacherWorkMessage(System.currentTimeMillis(), 0, null);
                    sendPraiseMessage(studentBean.getSid(), studentBean.getHwId(), 1, "作业评论");
                } else {
                    Toast.makeText(WorkDetailActivity.this, "批阅失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }

        });
        manager.homeworkScore(answerBean.getAid(), score);
    }

    /**
     * Deletes a student's submission. On success, and only if the student is still in the list, it
     * removes them, posts the count change, shrinks the submitted count and moves them into the
     * second list. With 10 submitted and 3 not, that gives 9 and 4. An error only dismisses the
     * dialog.
     */
    private void deleteAnswer(final WorkDetailStudentBean bean) {
        showDialog("请稍候");
        NewHomeWorkDelAnswerManager manager = new NewHomeWorkDelAnswerManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }

                if (result != null && !TextUtils.isEmpty(result.getResult()) && result.getResult().equals("000000")) {
                    if (mWorkDetailStudentList.contains(bean)) {
                        String cid = bean.getCid();
                        mWorkDetailStudentList.remove(bean);
                        deleteSuccessRefreshView(cid);
                        refreshSubmitNum(mWorkDetailStudentList.size());
                        addUnCommitItem(bean.getSid(), bean.getsName());
                        refreshUnSubmitNum();
                    }
                    if (mSubmitAdapter != null) {
                        mSubmitAdapter.notifyDataSetChanged();
                    }
                }
            }

        });
        manager.delete(bean.getSid(), bean.getHwId());
    }

    /**
     * Deletes the answer's first evaluation; the answer must have at least one. On "000000" that
     * evaluation is removed from the bean and the message list's work entry is touched. The
     * analytics event is recorded when the request is sent, whatever the outcome.
     */
    private void sendDeleteComment(final WorkDetailStudentAnswerBean bean) {
        showDialog("正在删除");
        NewHomeWorkDetailDeleteCommentManager manager = new NewHomeWorkDetailDeleteCommentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                Log.e("dev", "homeWorkDetailComment, error = " + error);
                if (!isFinishing()) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {
                    Log.e("dev", "sendDeleteComment, result = " + result.getResult());
                    if (result.getResult().equals("000000")) {
                        String deleteCommentId = bean.getEvaluations().get(0).getEid();
                        deleteCommentView(bean, deleteCommentId);
                        MessageTopUtil.updateTeacherWorkMessage(System.currentTimeMillis(), 0, null);
                    }
                }
            }
        });
        manager.send(bean.getEvaluations().get(0).getEid());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_comment_delete_homework");
        UmengEvent.addEvent(this, "action_work_detail", map);
    }

    /**
     * Praises at once in the bean and then asks the server. Tags on the ImageView coordinate the
     * two async parts: tag_praise_click blocks new taps, tag_praise_network is true in flight,
     * tag_praise_anim is true while the pop animation runs, and tag_praise_success records the
     * outcome. Whichever of the network reply and the animation finishes second applies the final
     * UI, and a failure undoes the praise.
     */
    private void sendPraise(final ImageView iv, final TextView tv, final LinearLayout layout, final WorkDetailStudentAnswerBean answerBean) {
        Log.e("dev", "sendPraise");
        if (iv.getTag(R.id.tag_praise_click) == null || !(boolean) iv.getTag(R.id.tag_praise_click)) {
            addPraise(answerBean);
            iv.setTag(R.id.tag_praise_click, true);

            NewHomeWorkDetailPraiseManager manager = new NewHomeWorkDetailPraiseManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
                @Override
                public void OnStart() {
                    iv.setTag(R.id.tag_praise_network, true);
                    iv.setImageResource(R.drawable.icon_work_detail_item_check);
                    Animation anim = AnimationUtils.loadAnimation(WorkDetailActivity.this, R.anim.anim_small);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The animation finishing sees the network already done; that counts
                            // as success only if the success tag was set true, otherwise the
                            // praise is undone. Then the click lock is released.
                            if (!isFinishing()) {
                                iv.setTag(R.id.tag_praise_anim, false);
                                if (iv.getTag(R.id.tag_praise_network) != null && !(boolean) iv.getTag(R.id.tag_praise_network)) {
                                    if (iv.getTag(R.id.tag_praise_success) != null) {
                                        if ((boolean) iv.getTag(R.id.tag_praise_success)) {
                                            updateAddPraiseSuccessUI(tv, layout, answerBean);
                                        } else {
                                            delPraise(answerBean);
                                            updateAddPraiseFailedUI(tv, layout, answerBean);
                                        }
                                    }
                                    if (mSubmitAdapter != null) {
                                        mSubmitAdapter.notifyDataSetChanged();
                                    }
                                    iv.setTag(R.id.tag_praise_click, false);
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    iv.startAnimation(anim);
                    iv.setTag(R.id.tag_praise_anim, true);
                }

                @Override
                public void OnError(String error) {
                    Log.e("dev", "sendPraise, error = " + error);
                    if (!isFinishing()) {
                        iv.setTag(R.id.tag_praise_network, false);
                        iv.setTag(R.id.tag_praise_success, false);
                        // The animation has already ended, so the failure is applied here.
                        // Otherwise onAnimationEnd applies it using the false success tag.
                        if (iv.getTag(R.id.tag_praise_anim) != null && !(boolean) iv.getTag(R.id.tag_praise_anim)) {
                            delPraise(answerBean);
                            updateAddPraiseFailedUI(tv, layout, answerBean);
                            if (mSubmitAdapter != null) {
                                mSubmitAdapter.notifyDataSetChanged();
                            }
                            iv.setTag(R.id.tag_praise_click, false);
                        }
                    }

                }

                @Override
                public void OnEnd(WorkResponse result) {
                    if (!isFinishing()) {
                        iv.setTag(R.id.tag_praise_network, false);
                        if (result != null) {
                            Log.e("dev", "sendPraise, result = " + result.getResult());
                            if (result.getResult().equals("000000")) {
                                iv.setTag(R.id.tag_praise_success, true);
                                // Category 91 with the "praise reminder" name marks the reminder
                                // as a praise; sendPraiseMessage sends it only for teachers.
                                sendPraiseMessage(answerBean.getSid(), answerBean.getHwId(), 91, "点赞提醒");
                                MessageTopUtil.updateTeacherWorkMessage(System.currentTimeMillis(), 0, null);
                            } else {
                                delPraise(answerBean);
                                updateAddPraiseFailedUI(tv, layout, answerBean);
                            }
                        }
                        if (iv.getTag(R.id.tag_praise_anim) != null && !(boolean) iv.getTag(R.id.tag_praise_anim)) {
                            if (mSubmitAdapter != null) {
                                mSubmitAdapter.notifyDataSetChanged();
                            }
                            iv.setTag(R.id.tag_praise_click, false);
                        }
                    }

                }

            });
            String aid = answerBean.getAid();
            String hwId = answerBean.getHwId();
            manager.praise(mUserId, mUserName, aid, hwId);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "work_praise_homework");
            UmengEvent.addEvent(this, "action_work_detail", map);
        }
    }

    /**
     * Sends a teacher's notice to one student about this homework, with the category id and name
     * passed in and the class id. The reply is ignored. Other roles send nothing.
     */
    private void sendPraiseMessage(String toid, String workid, int catagoryType, String catagoryname) {
        if (mUserType.equals(UserType.TEACHER.toString())) {
            JSONObject msgJsonObject = new JSONObject();
            try {
                msgJsonObject.put("catagoryid", catagoryType);
                msgJsonObject.put("subtype", mWorkDetailInfoBean.getHwType());
                msgJsonObject.put("msgdesc", mWorkDetailInfoBean.getContent());
                msgJsonObject.put("headiconid", EyuPreference.I().getPersonId());
                msgJsonObject.put("headiconurl", "headiconurl");
                msgJsonObject.put("workid", workid);
                msgJsonObject.put("catagoryname", catagoryname);
                msgJsonObject.put("workiconurl", "aaa");
                msgJsonObject.put("cid", mClassId);
                msgJsonObject.put("coursename", " ");
                msgJsonObject.put("jobcontforshort", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HomeWorkSendRemindManager remindManager = new HomeWorkSendRemindManager();
            remindManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                }

                @Override
                public void OnError(String error) {
                }

                @Override
                public void OnEnd(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        if ("200".equals(result)) {
                        }
                    }
                }
            });
            remindManager.sendRemind(toid, msgJsonObject.toString());
        }
    }

    /**
     * The same tag protocol as sendPraise, run the other way: the praise is removed at once, the
     * icon switches to unchecked, and a failure puts the praise back. A successful removal sends
     * no reminder.
     */
    private void sendDelPraise(final ImageView iv, final TextView tv, final LinearLayout layout, final WorkDetailStudentAnswerBean answerBean) {
        Log.e("dev", "sendDelPraise");
        if (iv.getTag(R.id.tag_praise_click) == null || !(boolean) iv.getTag(R.id.tag_praise_click)) {
            delPraise(answerBean);
            iv.setTag(R.id.tag_praise_click, true);

            NewHomeWorkDetailPraiseManager manager = new NewHomeWorkDetailPraiseManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
                @Override
                public void OnStart() {
                    iv.setTag(R.id.tag_praise_network, true);
                    iv.setImageResource(R.drawable.icon_work_detail_item_uncheck);
                    Animation anim = AnimationUtils.loadAnimation(WorkDetailActivity.this, R.anim.anim_small);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!isFinishing()) {
                                iv.setTag(R.id.tag_praise_anim, false);
                                if (iv.getTag(R.id.tag_praise_network) != null && !(boolean) iv.getTag(R.id.tag_praise_network)) {
                                    if (iv.getTag(R.id.tag_praise_success) != null) {
                                        if ((boolean) iv.getTag(R.id.tag_praise_success)) {
                                            updateDelPraiseSuccessUI(tv, layout, answerBean);
                                        } else {
                                            addPraise(answerBean);
                                            updateDelPraiseFailedUI(tv, layout, answerBean);
                                        }
                                    }
                                    if (mSubmitAdapter != null) {
                                        mSubmitAdapter.notifyDataSetChanged();
                                    }
                                    iv.setTag(R.id.tag_praise_click, false);
                                }
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    iv.startAnimation(anim);
                    iv.setTag(R.id.tag_praise_anim, true);
                }

                @Override
                public void OnError(String error) {
                    Log.e("dev", "sendDelPraise, error = " + error);
                    if (!isFinishing()) {
                        iv.setTag(R.id.tag_praise_network, false);
                        iv.setTag(R.id.tag_praise_success, false);
                        if (iv.getTag(R.id.tag_praise_anim) != null && !(boolean) iv.getTag(R.id.tag_praise_anim)) {
                            addPraise(answerBean);
                            updateDelPraiseFailedUI(tv, layout, answerBean);
                            if (mSubmitAdapter != null) {
                                mSubmitAdapter.notifyDataSetChanged();
                            }
                            iv.setTag(R.id.tag_praise_click, false);
                        }
                    }
                }

                @Override
                public void OnEnd(WorkResponse result) {
                    if (!isFinishing()) {
                        iv.setTag(R.id.tag_praise_network, false);
                        if (result != null) {
                            Log.e("dev", "sendDelPraise, result = " + result.getResult());
                            if (result.getResult().equals("000000")) {
                                iv.setTag(R.id.tag_praise_success, true);

                                MessageTopUtil.updateTeacherWorkMessage(System.currentTimeMillis(), 0, null);
                            } else {
                                addPraise(answerBean);
                                updateDelPraiseFailedUI(tv, layout, answerBean);
                            }
                        }
                        if (iv.getTag(R.id.tag_praise_anim) != null && !(boolean) iv.getTag(R.id.tag_praise_anim)) {
                            if (mSubmitAdapter != null) {
                                mSubmitAdapter.notifyDataSetChanged();
                            }
                            iv.setTag(R.id.tag_praise_click, false);
                        }
                    }
                }

            });
            String aid = answerBean.getAid();
            String hwId = answerBean.getHwId();
            manager.delPraise(mUserId, aid, hwId);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "work_praise_delete_homework");
            UmengEvent.addEvent(this, "action_work_detail", map);
        }
    }

    /**
     * Sends text and voice clips as a review of mCurCommentAnswerBean. Clips whose JSON is null
     * are skipped. If the answer already has a first evaluation its id is sent so the server
     * updates it, and a null id creates a new one. On "000000" the reply data is used as the new
     * evaluation id and the draft is cleared. The analytics event is recorded when the request is
     * sent.
     */
    private void sendComment(final String evaluationContent, final ArrayList<PostilRecorderFileInfo> voiceList) {
        showDialog("正在发送");
        NewHomeWorkDetailCommentManager manager = new NewHomeWorkDetailCommentManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                Log.e("dev", "sendComment, error = " + error);
                if (!isFinishing()) {
                    dismissdialog();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }

                if (result != null) {
                    Log.e("dev", "sendComment, result = " + result.getResult());
                    if (result.getResult().equals("000000")) {
                        MessageTopUtil.updateTeacherWorkMessage(System.currentTimeMillis(), 0, null);

                        addComment(mCurCommentAnswerBean, result.getData(), evaluationContent, voiceList);
                        removeCommentCacheByStudentId(mCurCommentAnswerBean.getSid());
                    } else {
                        if (!TextUtils.isEmpty(result.getDesc())) {
                            ToastUtil.showToast(WorkDetailActivity.this, result.getDesc());
                        }
                    }
                }
            }

        });
        JSONArray voiceArray = new JSONArray();
        if (voiceList != null) {
            for (PostilRecorderFileInfo voice : voiceList) {
                JSONObject voiceObject = voice.getHomeworkJson();
                if (voiceObject != null) {
                    voiceArray.put(voiceObject);
                }
            }
        }
        String aid = mCurCommentAnswerBean.getAid();
        String studentId = mCurCommentAnswerBean.getSid();
        String hwType = mWorkDetailInfoBean.getHwType();
        String hwId = mCurCommentAnswerBean.getHwId();
        WorkDetailStudentCommentBean commentBean = mCurCommentAnswerBean.getFirstEvaluation();
        String evaluationId = null;
        if (commentBean != null) {
            evaluationId = commentBean.getEid();
        }
        manager.homeWorkDetailComment(mUserId, mUserName, aid, evaluationId, evaluationContent, hwId,
                hwType, mUserType, studentId, voiceArray);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_comment_homework");
        UmengEvent.addEvent(this, "action_work_detail", map);
    }

    /**
     * Appends the viewer's name and adds one to the count, so a count of 2 becomes 3. Names are
     * matched by display name, not by id.
     */
    private void addPraise(WorkDetailStudentAnswerBean answerBean) {
        int praiseNum = answerBean.getPraisedNum();
        List<String> praiseNames = answerBean.getPraisedNames();
        praiseNames.add(mJyUser.getName());

        praiseNum += 1;
        answerBean.setPraisedNum(praiseNum);
        answerBean.setPraisedNames(praiseNames);
        answerBean.setIsPraised(1);
    }

    /**
     * Removes the first copy of the viewer's name, then lowers the count whether or not the name
     * was found.
     */
    private void delPraise(WorkDetailStudentAnswerBean answerBean) {
        int praiseNum = answerBean.getPraisedNum();
        List<String> praiseNames = answerBean.getPraisedNames();
        if (praiseNames.contains(mJyUser.getName())) {
            praiseNames.remove(mJyUser.getName());
        }

        praiseNum -= 1;
        answerBean.setPraisedNum(praiseNum);
        answerBean.setPraisedNames(praiseNames);
        answerBean.setIsPraised(0);
    }

    /**
     * Raises the on-screen praise count: an empty label becomes "1" and "4" becomes "5". The
     * adapter then adds the name row and makes sure the comment area is visible.
     */
    private void updateAddPraiseSuccessUI(TextView tv, LinearLayout layout, WorkDetailStudentAnswerBean answerBean) {
        if (tv != null) {
            String numStr = tv.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                int num = Integer.valueOf(numStr);
                tv.setText(String.valueOf(num + 1));
            } else {
                tv.setText("1");
            }
        }

        if (mSubmitAdapter != null) {
            mSubmitAdapter.addPraiseLayout(layout, answerBean.getPraisedNames());
            mSubmitAdapter.setCommentLayoutVisible(layout);
        }
    }

    /**
     * Lowers the on-screen count: "1" becomes empty and "5" becomes "4"; an empty label or "0" is
     * left as it is. The name row is rebuilt from the bean, which has already been reverted.
     */
    private void updateAddPraiseFailedUI(TextView tv, LinearLayout layout, WorkDetailStudentAnswerBean answerBean) {
        if (tv != null) {
            String numStr = tv.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                int num = Integer.valueOf(numStr);
                if (num == 1) {
                    tv.setText("");
                } else if (num > 1) {
                    tv.setText(String.valueOf(num - 1));
                }
            }
        }

        if (mSubmitAdapter != null) {
            mSubmitAdapter.addPraiseLayout(layout, answerBean.getPraisedNames());
            mSubmitAdapter.setCommentLayoutVisible(layout);
        }
    }

    /**
     * The same decrement as the failed-add case. The layout is emptied first so the rebuilt name
     * row no longer shows the viewer.
     */
    private void updateDelPraiseSuccessUI(TextView tv, LinearLayout layout, WorkDetailStudentAnswerBean answerBean) {
        if (tv != null) {
            String numStr = tv.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                int num = Integer.valueOf(numStr);
                if (num == 1) {
                    tv.setText("");
                } else if (num > 1) {
                    tv.setText(String.valueOf(num - 1));
                }
            }
        }

        if (mSubmitAdapter != null) {
            layout.removeAllViews();
            mSubmitAdapter.addPraiseLayout(layout, answerBean.getPraisedNames());
            mSubmitAdapter.setCommentLayoutVisible(layout);
        }
    }

    /**
     * A failed removal puts the count back the same way a successful add raises it.
     */
    private void updateDelPraiseFailedUI(TextView tv, LinearLayout layout, WorkDetailStudentAnswerBean answerBean) {
        if (tv != null) {
            String numStr = tv.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                int num = Integer.valueOf(numStr);
                tv.setText(String.valueOf(num + 1));
            } else {
                tv.setText("1");
            }
        }

        if (mSubmitAdapter != null) {
            mSubmitAdapter.addPraiseLayout(layout, answerBean.getPraisedNames());
            mSubmitAdapter.setCommentLayoutVisible(layout);
        }
    }

    /**
     * If the answer has no evaluation yet, a new one owned by the viewer is put first in the list,
     * with the server's id. Otherwise the first evaluation's text and clips are replaced in place;
     * a null clip list sets its clips to null.
     */
    private void addComment(WorkDetailStudentAnswerBean answerBean, String eid, String evaluationContent,
                            ArrayList<PostilRecorderFileInfo> recorderList) {
        WorkDetailStudentCommentBean curCommentBean = answerBean.getFirstEvaluation();
        if (curCommentBean == null) {//目前默认添加一条评论
            List<WorkDetailStudentCommentBean> evaluations = answerBean.getEvaluations();
            WorkDetailStudentCommentBean bean = new WorkDetailStudentCommentBean();
            bean.setAid(answerBean.getAid());
            bean.setEid(eid);
            bean.setOwnerId(mUserId);
            bean.setOwnerName(mUserName);
            bean.setEvaluationContent(evaluationContent);
            if (recorderList != null) {
                bean.setFileResource(recorderList);
            }
            evaluations.add(0, bean);
        } else {
            curCommentBean.setFileResource(recorderList);
            curCommentBean.setEvaluationContent(evaluationContent);
        }

        if (mSubmitAdapter != null) {
            mSubmitAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first comment with that id. Breaking right after the removal keeps the for-each
     * iterator from throwing.
     */
    private void deleteCommentView(WorkDetailStudentAnswerBean answerBean, String deleteCommentId) {
        List<WorkDetailStudentCommentBean> commentList = answerBean.getEvaluations();
        for (WorkDetailStudentCommentBean commentBean : commentList) {
            String commentId = commentBean.getEid();
            if (commentId.equals(deleteCommentId)) {
                commentList.remove(commentBean);
                break;
            }
        }

        if (mSubmitAdapter != null) {
            mSubmitAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A picture opens the shared viewer over every picture of every listed student in list order.
     * Each entry carries its student's name, the text of that student's last answer, that
     * student's picture total and its place among them. The start index is the clicked URL's place
     * in the whole list. With A owning 2 pictures and B 3, B's second picture opens at 3 with
     * per-student index 1 of 3. Audio and video open directly, and anything else opens the
     * guidance preview.
     */
    private void openExtra(WorkExtraBean extraBean, List<WorkDetailStudentBean> userList) {
        if (extraBean != null && userList != null && !userList.isEmpty()) {
            String extraType = extraBean.getResourceExt();
            String fileUrl = extraBean.getFileUrl1();
            if (MediaUtils.isSupportPic(extraType)) {
                int index = 0;
                int tempIndex = 0;

                List<WorkImageInfo> list = new ArrayList<WorkImageInfo>();
                for (int i = 0; i < userList.size(); i++) {
                    String userName = userList.get(i).getsName();
                    List<WorkDetailStudentAnswerBean> answerList = userList.get(i).getAnswers();

                    int userImageIndex = 0;
                    int extraCount = 0;
                    String content = answerList.get(answerList.size() - 1).getDescriptions();
                    for (int j = 0; j < answerList.size(); j++) {
                        WorkDetailStudentAnswerBean answerBean = answerList.get(j);
                        List<WorkExtraBean> extraList = answerBean.getFileResources();
                        int subCount = 0;
                        for (WorkExtraBean tempExtraBean : extraList) {
                            String tempExtraType = tempExtraBean.getResourceExt();
                            if (MediaUtils.isSupportPic(tempExtraType)) {
                                subCount++;
                            }
                        }
                        extraCount += subCount;
                    }

                    for (int j = 0; j < answerList.size(); j++) {
                        WorkDetailStudentAnswerBean answerBean = answerList.get(j);
                        List<WorkExtraBean> extraList = answerBean.getFileResources();
                        for (int k = 0; k < extraList.size(); k++) {
                            WorkExtraBean tempExtraBean = extraList.get(k);
                            String tempUrl = tempExtraBean.getFileUrl1();
                            String tempExtraType = tempExtraBean.getResourceExt();
                            if (MediaUtils.isSupportPic(tempExtraType)) {
                                WorkImageInfo imageInfo = new WorkImageInfo();
                                imageInfo.setImageUrl(tempUrl);
                                imageInfo.setUserName(userName);
                                imageInfo.setContent(content);
                                imageInfo.setCount(extraCount);
                                imageInfo.setIndex(userImageIndex);
                                list.add(imageInfo);

                                // There is no break, so if the same URL appears twice the later
                                // place wins.
                                if (fileUrl.equals(tempUrl)) {
                                    index = tempIndex;
                                }
                                tempIndex++;
                                userImageIndex++;
                            }
                        }
                    }
                }
                WorkExtraUtil.openWorkPic(this, list, index);
            } else if (MediaUtils.isSupportAudio(extraType)) {
                WorkExtraUtil.openAudio(this, fileUrl);
            } else if (MediaUtils.isSupportVideo(extraType)) {
                String fileUrl2 = extraBean.getFileUrl2();
                if (!TextUtils.isEmpty(fileUrl2)) {
                    WorkExtraUtil.openVideo(this, fileUrl2);
                } else {
                    WorkExtraUtil.openVideo(this, fileUrl);
                }
            } else {
                String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator +
                        extraBean.getResourceId() + extraBean.getResourceOldName();
                boolean isExist = FileUtil.checkFileExist(filePath);
                GuidancePreviewActivity.launch(WorkDetailActivity.this, convertGuidanceBean(extraBean), isExist, true);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Marks the viewer as having submitted once an upload succeeds, which hides the upload button
     * on the next refershBottomLayout.
     */
    private void uploadSuccessRefreshView() {
        if (mHasSubmit == 1) {
            mHasSubmit = 2;
        }
    }

    /**
     * Posts a count change with isAdd 2 and hasSubmit 1. A teacher posts it on every deletion. A
     * parent or student posts it only when their own answer was counted as submitted, and then
     * resets that flag.
     */
    private void deleteSuccessRefreshView(String classId) {
        if (mUserType.equals(UserType.TEACHER.toString())) {
            sendSubmitSuccessMsg(2, 1);
        } else if (mUserType.equals(UserType.PARENT.toString()) ||
                mUserType.equals(UserType.STUDENT.toString())) {
            if (mHasSubmit == 2) {
                mHasSubmit = 1;
                sendSubmitSuccessMsg(2, 1);
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each posted Bundle. A "SubmitSuccess" Bundle with
     * a new resource id reloads and marks the viewer as submitted. A "WorkPraiseOrCommentChanged"
     * Bundle replaces the list contents in place. A "CommitHomeworkSuccess" Bundle always reloads.
     * The Bundles this screen posts use the lower-case "submitSuccess" key, so they do not match
     * these branches.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            boolean submitSuccess = bundle.getBoolean("SubmitSuccess", false);
            String resId = bundle.getString("ResId");
            if (submitSuccess) {
                // A repeated event with the same id does not reload, but the count-change event is
                // still posted.
                if (!TextUtils.isEmpty(resId) && !mSubmitResId.equals(resId)) {
                    refreshSubmitData();
                    uploadSuccessRefreshView();
                }
                mSubmitResId = resId;
                sendSubmitSuccessMsg(1, 2);
            }
            boolean workPraiseOrCommentChanged = bundle.getBoolean("WorkPraiseOrCommentChanged", false);
            if (workPraiseOrCommentChanged) {
                mWorkDetailStudentList.clear();
                // The list is refilled rather than replaced so the adapter keeps the same list
                // object.
                mWorkDetailStudentList.addAll((List<WorkDetailStudentBean>)bundle.getSerializable("WorkUserList"));
                if (mSubmitAdapter != null) {
                    mSubmitAdapter.notifyDataSetChanged();
                }
            }

            boolean commitHomeworkSuccess = bundle.getBoolean("CommitHomeworkSuccess", false);
            if (commitHomeworkSuccess) {
                refreshSubmitData();
                uploadSuccessRefreshView();
                sendSubmitSuccessMsg(1, 2);
            }
        }
    }

    /**
     * Tells other screens that this homework's submission count changed for the current class.
     * isAdd 1 with hasSubmit 2 means a submission was added, and isAdd 2 with hasSubmit 1 means
     * one was removed.
     */
    private void sendSubmitSuccessMsg(int isAdd, int hasSubmit) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("submitSuccess", true);
        bundle.putString("hwId", mWorkDetailInfoBean.getHwId());
        bundle.putString("classId", mClassId);
        bundle.putInt("hasSubmit", hasSubmit);
        bundle.putInt("isAdd", isAdd);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Marks every stored message with this id as read now and writes it back with insertOrReplace.
     * No matching row means nothing changes.
     */
    public void setReadFromNotify() {
        MessageDao msgDao = EyuApplication.I.getDaoSession().getMessageDao();
        QueryBuilder<net.cylalix.app.eyu.db.Message> qb= msgDao.queryBuilder();
        qb.where(MessageDao.Properties.MsgId.eq(msg_id));
        List<net.cylalix.app.eyu.db.Message> list=qb.list();
        for(net.cylalix.app.eyu.db.Message msg : list) {
            msg.setReadTime(System.currentTimeMillis());
            msgDao.insertOrReplace(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bottom_comment:
                hideInputMethod();
                break;
            case R.id.btn_comment_send: {
                String comment = mCommentEdit.getText().toString();
                // A comment over 140 characters stays in the box with a toast. Otherwise the bar
                // closes, saving a draft, and the text is sent with no voice clips.
                if (comment != null && comment.length() > COMMENT_LIMIT) {
                    Toast.makeText(this, "评论内容不能超过" + COMMENT_LIMIT + "字", Toast.LENGTH_SHORT).show();
                    break;
                }
                hideInputMethod();
                sendComment(comment, null);
                break;
            }
        }
    }

    /**
     * Copies the fields the guidance preview needs. FileUrl4 becomes the viewing URL and FileUrl1
     * the download URL.
     */
    private GuidanceExtraBean convertGuidanceBean(WorkExtraBean bean) {
        GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
        guidanceExtraBean.setResourceId(bean.getResourceId());
        guidanceExtraBean.setResourceName(bean.getResourceOldName());
        guidanceExtraBean.setResourceSize(bean.getResourceSize());
        guidanceExtraBean.setResourceExt(bean.getResourceExt());
        guidanceExtraBean.setFileUrl(bean.getFileUrl4());
        String downUrl = bean.getFileUrl1();
        guidanceExtraBean.setDownloadUrl(downUrl);
        return guidanceExtraBean;
    }

    /**
     * Handles a photo taken with the camera inside the gallery picker that uploadHomework opened.
     * The photo opens in the preview for re-submitting this homework, under the child's id for
     * parents.
     */
    public void onEventMainThread(Intent intent){
        if(intent != null){
            String action = intent.getStringExtra("action");
            boolean use_camera_flag = intent.getBooleanExtra("Use_Camera_flag", false);
            if(!TextUtils.isEmpty(action) && action.equals("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG")) {
                if(use_camera_flag) {
                    String path = intent.getStringExtra("image_path");
                    if (mUserType.equals(UserType.PARENT.toString())) {
                        ImagePreviewActivity.launchToStudentCommitHomeworkAgain(this,
                                path, mChildId, mWorkDetailInfoBean.getHwId());
                    } else {
                        ImagePreviewActivity.launchToStudentCommitHomeworkAgain(this,
                                path, mUserId, mWorkDetailInfoBean.getHwId());
                    }
                }
            }
        }
    }

    /**
     * On public homework a parent or student cannot use the first tab: both copies are unchecked
     * and disabled.
     */
    private void setTabEnble(){
        if((mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())) &&
                mWorkDetailInfoBean != null && mWorkDetailInfoBean.getIsPublic().equals("Y")){
            ((RadioButton)layTabConfirm.findViewById(R.id.rb_tab_1)).setChecked(false);
            ((RadioButton)layTabConfirmBar.findViewById(R.id.rb_tab_1)).setChecked(false);
            ((RadioButton)layTabConfirm.findViewById(R.id.rb_tab_1)).setEnabled(false);
            ((RadioButton)layTabConfirmBar.findViewById(R.id.rb_tab_1)).setEnabled(false);
        }
    }

    /**
     * If the list has scrolled past the header's tab row, this scrolls it back so the row sits at
     * the top.
     */
    private void resertScrollView(){
        if(layTabConfirm.getTop() <= mScrollView.getRefreshableView().getScrollY()){
            mScrollView.getRefreshableView().scrollTo(0, layTabConfirm.getTop());
        }
    }

    /**
     * Grade grid for the score dialog, one cell per icon in mScoreImages. Cell height is half the
     * screen width times 0.7222: a 1080 px screen gives 540 × 0.7222, about 390, truncated to 389.
     */
    class ScoreAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int itemHeight;

        public ScoreAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            itemHeight = (int) ((mScreenWidth / 2.0f) * 0.7222222f);
        }

        public int getCount() {
            return mScoreImages.length;
        }

        public Object getItem(int position) {
            return mScoreImages[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Views are reused through the holder kept in the tag. The row height is set on every
         * call. The cell at mSelectScoreIndex gets a flat grey background and the others keep the
         * white selector.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.work_score_item, null);
                // 初始化控件
                holder.layout_root = (RelativeLayout) convertView.findViewById(R.id.layout_root);
                holder.iv_score = (ImageView) convertView.findViewById(R.id.iv_score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iv_score.setImageResource(mScoreImages[position]);
            holder.layout_root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            if (mSelectScoreIndex == position) {
                holder.layout_root.setBackgroundColor(Color.parseColor("#f3f3f3"));
            } else {
                holder.layout_root.setBackgroundResource(R.drawable.selector_bg_white);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView iv_score;
            RelativeLayout layout_root;
        }
    }

    /**
     * The right-hand button sends reminders to every student in mUncommitkItems.
     */
    private void showSendMessageDialog() {
        String title = "确定对未提交作业的学生发送作业提醒？";
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(WorkDetailActivity.this);
        dialogBuilder.withTitle(title)
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("取消")
                .withButtonRightText("催作业")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        sendRemindMessage();
                    }
                })
                .show();
    }

    /**
     * Sends a reminder with category 2 to every id in mUncommitkItems. The message quotes the
     * homework text, cut to its first 60 characters plus "..." when longer, and adds a reminder
     * suffix. A shorter excerpt from interceptionText goes in a separate field. A success toast
     * shows only when the reply is "200".
     */
    private void sendRemindMessage() {
        String mHwContent = mWorkDetailInfoBean.getContent();
        if (!TextUtils.isEmpty(mHwContent)) {
            if (mHwContent.length() > 60) {
                mHwContent = "\"" + mHwContent.substring(0, 60) + "...\" " + "要记得及时完成哦";
            } else {
                mHwContent = "\"" + mHwContent + "\" " + "要记得及时完成哦";
            }
        } else {
            mHwContent = "\"" + mHwContent + "\" " + "要记得及时完成哦";
        }

        JSONObject msgJsonObject = new JSONObject();
        try {
            msgJsonObject.put("catagoryid", 2);
            msgJsonObject.put("subtype", mWorkDetailInfoBean.getHwType());
            msgJsonObject.put("msgdesc", mHwContent);
            msgJsonObject.put("headiconid", EyuPreference.I().getPersonId());
            msgJsonObject.put("headiconurl", "headiconurl");
            msgJsonObject.put("workid", mWorkDetailInfoBean.getHwId());
            msgJsonObject.put("catagoryname", "提醒作业");
            msgJsonObject.put("workiconurl", "aaa");
            msgJsonObject.put("cid", mClassId);
            msgJsonObject.put("coursename", "");
            String desc = interceptionText(mWorkDetailInfoBean.getContent());
            msgJsonObject.put("jobcontforshort", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HomeWorkSendRemindManager remindManager = new HomeWorkSendRemindManager();
        remindManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error)) {
                    dismissdialog();
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (!TextUtils.isEmpty(result)) {
                    if ("200".equals(result)) {
                        Toast.makeText(getApplicationContext(), "发送提醒成功", Toast.LENGTH_LONG).show();
                        dismissdialog();
                    }
                }
            }
        });
        remindManager.sendRemind(updateReceiveIds(), msgJsonObject.toString());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_teacher_send_remind_homework");
        UmengEvent.addEvent(this, "action_work_detail", map);
    }

    /**
     * Returns " " for empty text. Text longer than 40 characters is cut to its first 39, so 50
     * characters become 39, while exactly 40 is kept whole.
     */
    private String interceptionText(String text) {
        String s = text;
        if (TextUtils.isEmpty(text)) {
            s = " ";
        } else {
            if (text.length() > 40) {
                s = text.substring(0, 39);
            }
        }
        return s;
    }

    //拼接未提交的人的id
    private String updateReceiveIds() {
        String ids = "";
        if (mUncommitkItems != null) {
            int size = mUncommitkItems.size();
            if (size > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    HomeWorUncommitkItem item = mUncommitkItems.get(i);
                    buffer.append(item.getSid());
                    if (i != size - 1) {
                        buffer.append(",");
                    }
                }
                ids = buffer.toString();
            }
        }
        return ids;
    }

    /**
     * Handles request code 100, the recording permission according to the toasts. A true result
     * shows the granted toast. A false result, while the review dialog is showing, calls the
     * dialog's voiceBtnTouchDown.
     */
    @Override
    protected void onRequestPermissionsSuccess(boolean request, int requestCode){
        net.cylalix.app.eyu.log.Log.d("onRequestPermissionsResult request:" + request);
        if(requestCode == 100) {
            if (request) {
                Toast.makeText(this, "录音权限授权成功", Toast.LENGTH_SHORT).show();
            } else {
                if(mWorkPostilDialog != null && mWorkPostilDialog.isShowing()){
                    mWorkPostilDialog.voiceBtnTouchDown();
                }
            }
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] grantedResults){
        // A failed request 100 only tells the user to check the recording permission.
        if(requestCode == 100){
            Toast.makeText(this, "开启录音失败,请检查相关权限是否打开", Toast.LENGTH_SHORT).show();
        }
    }
}
