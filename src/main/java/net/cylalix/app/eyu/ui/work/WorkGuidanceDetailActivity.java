/*
 * Shows one guidance assignment (课前导学) to the signed-in teacher, student or parent and lets them
 * act on it. Data arrives through a pull-to-refresh request started 500 ms after the list is
 * built. requestDetailData stores the reply in mWorkGuidanceBean, refills mUserAnswerList, and
 * then recomputes the header, tab counts, empty placeholders, adapter mode and bottom bar from
 * that shared state. The role string in mUserType and the tab flag isUnCommitView drive most
 * visibility branches, and a parent acts for the first child found in initParams. Actions on
 * answers (comment, score, delete, praise) and reminders go through per-call manager objects whose
 * listeners patch the local beans and notify WorkGuidanceAdapter, while EventBus messages from
 * other screens trigger reloads.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ItemDecoration;
import android.support.v7.widget.RecyclerView.State;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView.OnLoadMoreListener;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.loacl.media.audio.AudioRecordActivity;
import net.cylalix.app.eyu.ui.message.MessageTopUtil;
import net.cylalix.app.eyu.ui.work.WorkPostilDialog.OnRecorderFileUploadListener;
import net.cylalix.app.eyu.ui.work.adapter.PopRvAdapter;
import net.cylalix.app.eyu.ui.work.adapter.WorkGuidanceAdapter;
import net.cylalix.app.eyu.ui.work.bean.ExamAnalyzeMemberBean;
import net.cylalix.app.eyu.ui.work.bean.ExamMemberBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.HomeWorUncommitkItem;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceCommentBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceDetailBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidancePraiseBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceStudentBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceUserAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.PostilRecorderFileInfo;
import net.cylalix.app.eyu.ui.work.bean.WorkClassInfoBean;
import net.cylalix.app.eyu.ui.work.bean.WorkExtraBean;
import net.cylalix.app.eyu.ui.work.bean.WorkGuidanceQuestionMemberBean;
import net.cylalix.app.eyu.ui.work.bean.WorkImageInfo;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkSendRemindManager;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAddCommentManager;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAddPraiseManager;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailDeleteAnswerManager;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailDeleteCommentManager;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetaillManager;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceManager;
import net.cylalix.app.eyu.ui.work.manager.WrappingLayoutManager;
import net.cylalix.app.eyu.utils.CustomLengthFilter;
import net.cylalix.app.eyu.utils.CustomLengthFilter.onFullListener;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.ActionSheet;
import net.cylalix.app.eyu.widget.CollapsibleTextView;
import net.cylalix.app.eyu.widget.ExpandLinearLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.Mode;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There are two entry paths. launch passes a full list item; launchFromMessage passes only the
 * guidance id. Many branches below test mAction or mNewHomeWorkItem to tell the two apart, so a
 * new entry path must set one of them in the same way.
 */
@SuppressLint("NewApi")
public class WorkGuidanceDetailActivity extends SwipeBackActivity implements
        OnClickListener {
    /**
     * Intent action set only by launchFromMessage. initData, onNewIntent, setHeaderViewData and
     * setBottomViewVisible compare mAction against it to pick the message-launch branch.
     */
    public static final String ACTION_START_FROM_MESSAGE = "ACTION_START_FROM_MESSAGE";

    private JyUser mJyUser;
    private TextView mTitleTv;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    private RelativeLayout mBottomLayout;

    private RelativeLayout mEmptyLayout1;
    private RelativeLayout mEmptyLayout2;
    private TextView mEmptyTv1;
    private ImageView mEmptyImg1;
    private TextView mEmptyTv2;

    private View layTabConfirm;
    private View layTabConfirmBar;
    private RadioButton mTabConfirmBtn;
    private RadioButton mTabUnconfirmBtn;
    private RadioButton mTabBarConfirmBtn;
    private RadioButton mTabBarUnconfirmBtn;

    private View mHeaderLayout;
    private TextView mHeaderTitleTv;
    private TextView mHeaderSubjectTv;
    private TextView mHeaderTeacherNameTv;
    private TextView mHeaderDateTv;
    private TextView mExtraNumTv;

    private WebView mHeaderDescWeb;
    private FrameLayout mWebviewLayout;
    private TextView mHeaderDescWebTv;

    private CollapsibleTextView mContentTv;

    private LinearLayout mExtraLayout;
    private View mEmptyExtraView;

    private RelativeLayout mBottomCommentLayout;
    private EditText mCommentEdit;
    private EditText mLocationEdit;
    private TextView mCommentLimitTv;
    private Button mCommentSendBtn;

    private LinearLayout mNotifyLayout; // 提醒布局
    private TextView mNotifyDescTv; // 提醒描述TextView

    private WorkPostilDialog mWorkPostilDialog;
    
    private PopupWindow mPopupWindow;

    private LayoutInflater mInflater;
    private WorkGuidanceAdapter mGuidanceAdapter;

    /**
     * This same list instance is handed to the WorkGuidanceAdapter constructor. Every later change
     * is made in place with clear, addAll or remove, never by assigning a new list.
     */
    private List<NewWorkGuidanceUserAnswerBean> mUserAnswerList = new ArrayList<NewWorkGuidanceUserAnswerBean>();
    /**
     * Rebuilt by refreshStudentList on each load. It holds the students with no answer (or no
     * participation), feeds the second tab count, and supplies the receiver ids for reminders in
     * updateReceiveIds.
     */
    private List<HomeWorUncommitkItem> mUncommitkItems = new ArrayList<HomeWorUncommitkItem>();
    /**
     * Students counted as participating. It is filled alongside mUncommitkItems and is used for
     * the first tab count when the guidance needs no answer.
     */
    private List<HomeWorUncommitkItem> mJoinItems = new ArrayList<HomeWorUncommitkItem>();

    private NewHomeWorkItem mNewHomeWorkItem;
    private NewWorkGuidanceBean mWorkGuidanceBean;
    /**
     * Question-mode members whose status is 1, kept by refreshQuestionAnswerMembers. The teacher
     * item click converts them into ExamMemberBean objects.
     */
    private List<WorkGuidanceQuestionMemberBean> mQuestionAnswerMemberList = new ArrayList<WorkGuidanceQuestionMemberBean>();

    private String mUserId;
    private String mUserName;
    private String mUserType;
    private String mClassId;
    private String mClassName;
    private String mChildId;
    private String mChildName;

    /**
     * This is null for launches from the list and ACTION_START_FROM_MESSAGE for message launches.
     * It is read in several places to choose between item data and fetched data.
     */
    private String mAction;
    /**
     * Guidance id sent with the detail request. It is also used as the workid in reminder and
     * praise messages. For list launches it comes from the item's first class info, so it stays
     * null when that list is empty.
     */
    private String mPhid;
    private List<WorkClassInfoBean> mClassInfoList;

    /**
     * Single-flight guard for requestDetailData. Every exit path of a request sets it back to
     * false, including the early return for an empty id.
     */
    private boolean isRequesting = false;

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Length cap enforced only in teacher comment mode, both by the text watcher's colours and by
     * the send handler's check.
     */
    private static final int COMMENT_LIMIT = 140;
    /**
     * Draft comments that survive closing the input panel. In teacher mode the key is the answer
     * owner's user id; otherwise it is the single key held in mAnswerCache.
     */
    private HashMap<String, String> mCommentCacheMap = new HashMap<String, String>();
    private String mAnswerCache = "AnswerCache";

    /**
     * Set to true when a teacher opens the comment dialog for an answer. It selects the draft key
     * and the 140-character rule for the bottom comment box.
     */
    private boolean isTeacherComment;
    /**
     * The answer currently being commented on. The comment send, delete and draft paths read it
     * when their network callbacks run, not when the request starts.
     */
    private NewWorkGuidanceAnswerBean mCurGuidanceAnswerBean;

    private static final String ADOBE_FLASH_NAME = "com.adobe.flashplayer";

    /**
     * Question grids put MAX_LINE_NUM + 1 = 5 cells in each row. The margin maths divides by
     * MAX_LINE_NUM because a row of five cells has four gaps.
     */
    private static final int MAX_LINE_NUM = 4;

    /**
     * True while the second tab (students who have not submitted or joined) is selected. Set by
     * both tab groups in initTabView.
     */
    private boolean isUnCommitView = false;

    /**
     * Optional intent extra naming the screen onBack should open before finishing. Only
     * "MainActivity" and "MessageListActivity" are recognised.
     */
    private String nextActivity;

    /**
     * The item must be Serializable because it travels as an intent extra. initData reads it back
     * under the same "NewHomeWorkItem" key.
     */
    public static void launch(Context mContext, NewHomeWorkItem item) {
        Intent intent = new Intent(mContext, WorkGuidanceDetailActivity.class);
        intent.putExtra("NewHomeWorkItem", item);
        mContext.startActivity(intent);
    }

    /**
     * Only the id travels here. The header and bottom bar are filled once the detail request
     * returns, because mNewHomeWorkItem stays null on this path.
     */
    public static void launchFromMessage(Context mContext, String phid) {
        Intent intent = new Intent(mContext, WorkGuidanceDetailActivity.class);
        intent.setAction(ACTION_START_FROM_MESSAGE);
        intent.putExtra("Phid", phid);
        mContext.startActivity(intent);
    }

    /**
     * EventBus registration comes first so that commit events posted while the screen loads still
     * arrive. initParams must precede initData because initViews reads mUserType and the
     * child/class ids.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_guidance_detail_activity);
        EventBus.getDefault().register(this);
        initParams();
        initData();
    }

    /**
     * A message intent that arrives while this screen is open finishes this instance and starts a
     * fresh one, because initData only reads getIntent(). Other new intents are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mAction = intent.getAction();
            if (mAction != null && mAction.equals(ACTION_START_FROM_MESSAGE)) {
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Voice playback started by the adapter is stopped before the activity goes away. The EventBus
     * unregister pairs with the register in onCreate.
     */
    @Override
    protected void onDestroy() {
        if (mGuidanceAdapter != null) {
            mGuidanceAdapter.releasePlayingVoice();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reads the cached user and derives the role, ids and name. A parent takes the first child
     * from the serialised child list, and students and parents take the first class entity.
     * Teachers get their class only from the list item in initData.
     */
    private void initParams() {
        mInflater = LayoutInflater.from(this);
        mScreenWidth = DisplayUtil.getScreenWidth(this);
        mScreenHeight = DisplayUtil.getScreenHeight(this);
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
        mUserId = mJyUser.getPersonid();
        mUserName = mJyUser.getName();

        Log.e("GuidanceDetail", "initParams, mUserId=" + mUserId);
        // Parents act for their first child. mChildId and mChildName stand in for the user in
        // isSubmit, uploads, answer ordering and the detail request.
        if (mUserType.equals(UserType.PARENT.toString())) {
            List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser
                    .getChilds());
            if (jyUsers != null && jyUsers.size() != 0) {
                JyUser childJyUser = jyUsers.get(0);
                mChildId = childJyUser.getPersonid();
                mChildName = childJyUser.getName();
            }
        }

        // This class id may be overwritten in initData for list launches, which prefer the item's
        // first class info.
        if (mUserType.equals(UserType.PARENT.toString())
                || mUserType.equals(UserType.STUDENT.toString())) {
            List<ClassEntity> classEntities = ClassEntitysManager
                    .paserClassEntities(mJyUser.getClassEntitys());
            if (classEntities != null) {
                if (!classEntities.isEmpty()) {
                    mClassId = classEntities.get(0).getClassId();
                    mClassName = classEntities.get(0).getClassName();
                }
            }
        }
    }

    /**
     * A non-null action other than ACTION_START_FROM_MESSAGE skips initViews entirely. A null
     * action takes the list-item path, which expects the "NewHomeWorkItem" extra.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
            nextActivity=intent.getStringExtra("nextActivity");
            if (mAction != null) {
                if (mAction.equals(ACTION_START_FROM_MESSAGE)) {
                    mPhid = intent.getStringExtra("Phid");
                    initViews();
                }
            } else {
                // The first class entry supplies class id, class name and mPhid. For example, an
                // item shared with two classes shows and reminds only the first class.
                mNewHomeWorkItem = (NewHomeWorkItem) intent
                        .getSerializableExtra("NewHomeWorkItem");
                mClassInfoList = mNewHomeWorkItem.getClassInfoBeans();
                if (mClassInfoList != null && !mClassInfoList.isEmpty()) {
                    if (mClassInfoList.size() > 0) {
                        mClassId = mClassInfoList.get(0).getCid();
                        mClassName = mClassInfoList.get(0).getcName();
                        mPhid = mClassInfoList.get(0).getPhid();
                    }
                }
                initViews();
            }
        }
    }

    /**
     * The order matters. initHeaderView creates the tab buttons that setTabEnble and initTabView
     * use, and initListView attaches mHeaderLayout and starts the delayed first load.
     */
    private void initViews() {
        initTitleView();
        initBottomView();
        initHeaderView();
        initListView();
        setTabEnble();
        initTabView();
    }
    
    /**
     * Opens the screen named by nextActivity, if any, and then finishes. A student returns to tab
     * 0 of MainActivity and every other role returns to tab 1.
     */
    void onBack(){
    	if(!TextUtils.isEmpty(nextActivity)){
    		if(nextActivity.equals("MainActivity")){
    			Intent intent=new Intent(this,MainActivity.class);
				if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
					intent.putExtra("tabIndex", 0);
				}else{
					intent.putExtra("tabIndex", 1);
				}
				startActivity(intent);
    		}else if(nextActivity.equals("MessageListActivity")){
    			Intent intent=new Intent(this,MessageListActivity.class);
    			startActivity(intent);
    		}
    	}
    	finish();
    }

    /**
     * Back here goes through onBack, not finish, so the nextActivity redirect also applies to the
     * title button.
     */
    private void initTitleView() {
        mTitleTv = (TextView) findViewById(R.id.title);
        mTitleTv.setText("课前导学");

        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);
    }

    // 底部详情回答布局
    private void initBottomView() {
        // 底部回答的布局
        mBottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        // Called before any data exists, so mWorkGuidanceBean is null and the bottom bar starts
        // hidden. setBottomViewVisible runs again after each load.
        setBottomViewVisible();

        Button answerBtn = (Button) findViewById(R.id.btn_answer);

        // 提醒布局
        mNotifyLayout = (LinearLayout) findViewById(R.id.layout_notify);
        mNotifyDescTv = (TextView) findViewById(R.id.tv_notify_desc);

        // Teachers never get the answer button. Their reminder row shows only outside the
        // not-submitted tab, and isUnCommitView is false at this point. Students and parents get
        // the answer button. Any other role gets neither.
        if (mUserType.equals(UserType.TEACHER.toString())) {
            answerBtn.setVisibility(View.GONE);
            if (isUnCommitView) {
                mNotifyLayout.setVisibility(View.GONE);
            } else {
                mNotifyLayout.setVisibility(View.VISIBLE);
            }
        } else if (mUserType.equals(UserType.PARENT.toString())
                || mUserType.equals(UserType.STUDENT.toString())) {
            answerBtn.setVisibility(View.VISIBLE);
            mNotifyLayout.setVisibility(View.GONE);
        } else {
            answerBtn.setVisibility(View.GONE);
            mNotifyLayout.setVisibility(View.GONE);
        }

        // Taps before the first load are ignored. Answer type "5" opens the question-answering
        // screen with the whole bean; every other type goes to WorkAnswerActivity with just the
        // type and id.
        answerBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWorkGuidanceBean != null) {
                    if (mWorkGuidanceBean.getAnswerType().equals("5")) {
                        WorkGuidanceAnswerQuestionActivity.launch(
                                WorkGuidanceDetailActivity.this,
                                mWorkGuidanceBean);
                    } else {
                        WorkAnswerActivity.launchByGuidance(
                                WorkGuidanceDetailActivity.this,
                                mWorkGuidanceBean.getAnswerType(),
                                mWorkGuidanceBean.getId());
                    }
                }
            }
        });

        // Reminders always pass through a confirmation dialog first. sendMessage runs only from
        // its right-hand button.
        mNotifyLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSendMessageDialog();
            }
        });

        // Tapping the dim area around the comment box reaches onClick, which hides the keyboard
        // and saves the draft.
        mBottomCommentLayout = (RelativeLayout) findViewById(R.id.layout_bottom_comment);
        mBottomCommentLayout.setOnClickListener(this);

        mCommentEdit = (EditText) findViewById(R.id.et_comment);
        mLocationEdit = (EditText) findViewById(R.id.location_edit);
        mCommentLimitTv = (TextView) findViewById(R.id.tv_comment_limit);
        mCommentSendBtn = (Button) findViewById(R.id.btn_comment_send);
        mCommentSendBtn.setOnClickListener(this);

        mCommentEdit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                }
                return false;
            }
        });

        CustomLengthFilter content_filter = new CustomLengthFilter(600);
        content_filter.setOnFullListener(new onFullListener() {
            @Override
            public void isFull() {
                ToastUtil.showToast(getBaseContext(), "长度超过300个字");
            }

            @Override
            public void keep(int keep) {
            }
        });

        // Rejects the whole inserted chunk if any character falls in the listed ranges. Returning
        // "" drops the input and null keeps it. For example, pasting "ok☀" inserts nothing because
        // U+2600 is in range. The pattern is compiled on every keystroke.
        InputFilter emojiFilter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                Pattern emoji = Pattern
                        .compile(
                                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces every filter already on the view, including any length limit from
        // the layout, so only the emoji filter remains.
        mCommentEdit.setFilters(new InputFilter[] { emojiFilter });

        // Only afterTextChanged does work. It keeps the send button and the remaining-character
        // counter in step with the text. setText calls in the draft helpers also pass through
        // here.
        mCommentEdit.addTextChangedListener(new TextWatcher() {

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
                if (s != null) {
                    int length = s.length();
                    if (isTeacherComment) {
                        // In teacher mode, 1 to 140 characters enable sending. The grey counter
                        // appears from 130 characters, so 135 shows "5".
                        if (length > 0 && length <= COMMENT_LIMIT) {
                            mCommentSendBtn.setEnabled(true);
                            mCommentSendBtn
                                    .setBackgroundResource(R.drawable.comment_send_selector);
                            mCommentSendBtn.setTextColor(Color
                                    .parseColor("#ffffff"));
                            if (length > 129) {
                                mCommentLimitTv.setVisibility(View.VISIBLE);
                                mCommentLimitTv.setText(String
                                        .valueOf(COMMENT_LIMIT - length));
                                mCommentLimitTv.setTextColor(Color
                                        .parseColor("#888888"));
                            } else {
                                mCommentLimitTv.setVisibility(View.GONE);
                            }
                        } else if (length == 0) {
                            mCommentSendBtn.setEnabled(false);
                            mCommentSendBtn
                                    .setBackgroundResource(R.drawable.comment_send_norml);
                            mCommentSendBtn.setTextColor(Color
                                    .parseColor("#9e9d9d"));
                            mCommentLimitTv.setVisibility(View.GONE);
                        } else {
                            mCommentSendBtn.setEnabled(true);
                            mCommentSendBtn
                                    .setBackgroundResource(R.drawable.comment_send_selector);
                            mCommentSendBtn.setTextColor(Color
                                    .parseColor("#ffffff"));
                            mCommentLimitTv.setVisibility(View.VISIBLE);
                            mCommentLimitTv.setText(String
                                    .valueOf(COMMENT_LIMIT - length));
                            mCommentLimitTv.setTextColor(Color
                                    .parseColor("#E14326"));
                        }
                    } else {
                        // Outside teacher mode there is no cap; any non-empty text enables the
                        // button.
                        if (length > 0) {
                            mCommentSendBtn.setEnabled(true);
                            mCommentSendBtn
                                    .setBackgroundResource(R.drawable.comment_send_selector);
                            mCommentSendBtn.setTextColor(Color
                                    .parseColor("#ffffff"));
                        } else {
                            mCommentSendBtn.setEnabled(false);
                            mCommentSendBtn
                                    .setBackgroundResource(R.drawable.comment_send_norml);
                            mCommentSendBtn.setTextColor(Color
                                    .parseColor("#9e9d9d"));
                        }
                    }
                }
            }
        });
    }

    /**
     * In the not-submitted tab the first placeholder is hidden. A teacher sees the second
     * placeholder when the answer count equals the student count, for example 30 of 30. Otherwise
     * the first placeholder shows when there is nothing to list for the current mode, and the
     * second is hidden.
     */
    private void setEmptyLayoutVisible() {
        if (isUnCommitView) {
            mEmptyLayout1.setVisibility(View.GONE);
            mEmptyLayout2.setVisibility(View.GONE);
            if (mUserType.equals(UserType.TEACHER.toString())) {
                List<NewWorkGuidanceStudentBean> studentList = mWorkGuidanceBean
                        .getStudentList();
                if (mUserAnswerList != null && studentList != null) {
                    if (mUserAnswerList.size() == studentList.size()) {
                        mEmptyLayout2.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyLayout2.setVisibility(View.GONE);
                    }
                } else {
                    mEmptyLayout2.setVisibility(View.GONE);
                }
            }
        } else {
            if (mWorkGuidanceBean != null) {
                // needAnswer "0" means participation is tracked through the join list rather than
                // answers, so emptiness is judged by that list.
                if (mWorkGuidanceBean.getNeedAnswer().equals("0")) {
                    if (mWorkGuidanceBean.getJoinList().size() > 0) {
                        mEmptyLayout1.setVisibility(View.GONE);
                    } else {
                        mEmptyLayout1.setVisibility(View.VISIBLE);
                    }
                } else {
                    String answerType = mWorkGuidanceBean.getAnswerType();
                    if (mUserType.equals(UserType.PARENT.toString())
                            || mUserType.equals(UserType.STUDENT.toString())) {
                        if (isSubmit()) {
                            if (mUserAnswerList != null
                                    && mUserAnswerList.size() != 0) {
                                mEmptyLayout1.setVisibility(View.GONE);
                            } else {
                                mEmptyLayout1.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A student who has not submitted to a type "5" guidance gets no
                            // placeholder. Every other unsubmitted type shows it.
                            if (answerType.equals("5")) {
                                mEmptyLayout1.setVisibility(View.GONE);
                            } else {
                                mEmptyLayout1.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        if (mUserAnswerList != null
                                && mUserAnswerList.size() != 0) {
                            mEmptyLayout1.setVisibility(View.GONE);
                        } else {
                            mEmptyLayout1.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            mEmptyLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * The bottom bar holds the answer button or the teacher's reminder row. A teacher sees it only
     * in the not-submitted tab, and it is hidden once every student has answered. A student or
     * parent sees it only while their own answer is missing.
     */
    private void setBottomViewVisible() {
        if (mWorkGuidanceBean == null) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            mBottomLayout.setVisibility(View.VISIBLE);
            String needAnswer = mWorkGuidanceBean.getNeedAnswer();
            if (mUserType.equals(UserType.TEACHER.toString())) {
                List<NewWorkGuidanceStudentBean> studentList = mWorkGuidanceBean
                        .getStudentList();
                if (mUserAnswerList != null && studentList != null
                        && mUserAnswerList.size() == studentList.size()) {
                    mBottomLayout.setVisibility(View.GONE);
                } else {
                    if (isUnCommitView) {
                        mBottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        mBottomLayout.setVisibility(View.GONE);
                    }
                }
                // The reminder caption switches between "not submitted" and "not joined" wording,
                // matching the tab labels from refreshNumView.
                if (needAnswer.equals("1")) {
                    mNotifyDescTv.setText("点催作业，提醒未提交的学生交作业");
                } else {
                    mNotifyDescTv.setText("点催作业，提醒未参与的学生参与作业");
                }
            } else if (mUserType.equals(UserType.PARENT.toString())
                    || mUserType.equals(UserType.STUDENT.toString())) {
                if (needAnswer.equals("1")) {
                    String userId = mUserId;
                    if (mUserType.equals(UserType.PARENT.toString())) {
                        userId = mChildId;
                    }

                    // List launches record the result on the shared item: 1 when no answer belongs
                    // to the user or child, 2 when one does. The caller's list can read this back
                    // because the item is passed by reference inside this activity.
                    if (mAction == null
                            || !mAction.equals(ACTION_START_FROM_MESSAGE)) {
                        mNewHomeWorkItem.setHasSubmit(1);
                        for (int i = 0; i < mUserAnswerList.size(); i++) {
                            if (mUserAnswerList.get(i).getUserId()
                                    .equals(userId)) {
                                mNewHomeWorkItem.setHasSubmit(2);
                                break;
                            }
                        }
                        int hasSubmit = mNewHomeWorkItem.getHasSubmit();
                        if (hasSubmit == 1) {
                            mBottomLayout.setVisibility(View.VISIBLE);
                        } else if (hasSubmit == 2) {
                            mBottomLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Message launches have no item to update, so the decision comes straight
                        // from isSubmit.
                        if (isSubmit()) {
                            mBottomLayout.setVisibility(View.GONE);
                        } else {
                            mBottomLayout.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    mBottomLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns true as soon as an entry in mUserAnswerList has the user's id, or the first child's
     * id for parents. An empty list, or a parent with no child, yields false.
     */
    private boolean isSubmit() {
        String userId = mUserId;
        if (mUserType.equals(UserType.PARENT.toString())) {
            userId = mChildId;
        }
        boolean isSubmit = false;
        for (int i = 0; i < mUserAnswerList.size(); i++) {
            if (mUserAnswerList.get(i).getUserId().equals(userId)) {
                isSubmit = true;
                return isSubmit;
            }
        }

        return isSubmit;
    }

    /**
     * Returns true on the first character that isEmojiCharacter rejects. A char cannot exceed
     * 0xFFFF, so characters beyond that range are caught through their surrogate halves. For
     * example, "a😀" is rejected at 0xD83D. Controls other than tab, LF and CR, and 0xFFFE/0xFFFF,
     * also count.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD)
                || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Message id for the delayed focus move used by alertInputMethod.
     */
    private static final int HANDLER_MESSAGE_CHANGE_FOCUS = 100;

    /**
     * Runs on the main thread. The isFinishing check stops the keyboard from being requested for a
     * screen that is closing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinishing()) {
                switch (msg.what) {
                case HANDLER_MESSAGE_CHANGE_FOCUS: {
                    if (mCommentEdit != null) {
                        InputMethodUtil.showInputMethod(
                                WorkGuidanceDetailActivity.this, mCommentEdit,
                                200);
                    }
                }
                    break;
                }
            }
        };
    };

    /**
     * The keyboard is first raised on mLocationEdit, and the delayed message moves it to
     * mCommentEdit 400 ms later. The text is cleared before readCommentCache, so a missing draft
     * leaves the box empty. A restored draft re-enables the button through the text watcher.
     */
    private void alertInputMethod() {
        mCommentEdit.setText("");
        mBottomCommentLayout.setVisibility(View.VISIBLE);
        mCommentSendBtn.setEnabled(false);
        InputMethodUtil.showInputMethod(WorkGuidanceDetailActivity.this,
                mLocationEdit, 200);
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_CHANGE_FOCUS, 400);

        readCommentCache();
    }

    /**
     * The panel is hidden and focus dropped before the keyboard is closed. The draft is saved
     * last, from the text still in the box.
     */
    private void hideInputMethod() {
        mBottomCommentLayout.setVisibility(View.GONE);
        mCommentEdit.clearFocus();
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) mCommentEdit
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);

        saveCommentCache();
    }

    /**
     * Called after a successful send so that the sent text is not offered again as a draft.
     * Outside teacher mode the studentId argument is ignored and the shared key is cleared.
     */
    private void removeCommentCacheByStudentId(String studentId) {
        if (isTeacherComment) {
            if (mCommentCacheMap.containsKey(studentId)) {
                mCommentCacheMap.remove(studentId);
                mCommentEdit.setText("");
            }
        } else {
            if (mCommentCacheMap.containsKey(mAnswerCache)) {
                mCommentCacheMap.remove(mAnswerCache);
                mCommentEdit.setText("");
            }
        }
    }

    /**
     * Empty text never overwrites a stored draft. A user who clears the box and closes it will
     * therefore see the earlier draft again next time.
     */
    private void saveCommentCache() {
        if (isTeacherComment) {
            if (mCurGuidanceAnswerBean != null) {
                String studentId = mCurGuidanceAnswerBean.getUserId();
                String commentCache = mCommentEdit.getText().toString();
                if (!TextUtils.isEmpty(commentCache)) {
                    mCommentCacheMap.put(studentId, commentCache);
                }
            }
        } else {
            String commentCache = mCommentEdit.getText().toString();
            if (!TextUtils.isEmpty(commentCache)) {
                mCommentCacheMap.put(mAnswerCache, commentCache);
            }
        }
    }

    /**
     * Restores the draft for the current answer owner in teacher mode, or the shared draft
     * otherwise. Nothing happens when no draft exists.
     */
    private void readCommentCache() {
        if (isTeacherComment) {
            if (mCurGuidanceAnswerBean != null) {
                String studentId = mCurGuidanceAnswerBean.getUserId();
                if (mCommentCacheMap.containsKey(studentId)) {
                    String commentCache = mCommentCacheMap.get(studentId);
                    if (!TextUtils.isEmpty(commentCache)) {
                        mCommentEdit.setText(commentCache);
                    }
                }
            }
        } else {
            if (mCommentCacheMap.containsKey(mAnswerCache)) {
                String commentCache = mCommentCacheMap.get(mAnswerCache);
                if (!TextUtils.isEmpty(commentCache)) {
                    mCommentEdit.setText(commentCache);
                }
            }
        }
    }

    /**
     * The header is inflated without a parent and becomes the list header in initListView. The tab
     * row exists twice: layTabConfirm scrolls with the header, while layTabConfirmBar belongs to
     * the activity layout and is shown as a sticky copy. The two are kept in sync in initTabView.
     */
    private void initHeaderView() {
        mHeaderLayout = LayoutInflater.from(this).inflate(
                R.layout.work_guidance_detail_header, null);
        mHeaderTitleTv = (TextView) ViewHolder.get(mHeaderLayout,
                R.id.tv_header_title);

        mContentTv = ViewHolder.get(mHeaderLayout, R.id.tv_content);

        mWebviewLayout = ViewHolder.get(mHeaderLayout,
                R.id.layout_webview);
        mHeaderDescWeb = ViewHolder.get(mHeaderLayout,
                R.id.web_header_desc);
        // A fully transparent background lets the header colour show behind HTML content.
        mHeaderDescWeb.setBackgroundColor(Color.parseColor("#00000000"));
        mHeaderDescWebTv = ViewHolder.get(mHeaderLayout,
                R.id.tv_web);
        mHeaderDescWebTv.setVisibility(View.GONE);

        View mHeaderDescView = ViewHolder.get(mHeaderLayout,
                R.id.view_header_desc);
        layTabConfirm = ViewHolder.get(mHeaderLayout,
                R.id.lay_tab_confirm);
        layTabConfirmBar = findViewById(R.id.lay_tab_confirm_bar);
        mTabConfirmBtn = (RadioButton) layTabConfirm
                .findViewById(R.id.rb_tab_1);
        mTabUnconfirmBtn = (RadioButton) layTabConfirm
                .findViewById(R.id.rb_tab_2);
        mTabBarConfirmBtn = (RadioButton) layTabConfirmBar
                .findViewById(R.id.rb_tab_1);
        mTabBarUnconfirmBtn = (RadioButton) layTabConfirmBar
                .findViewById(R.id.rb_tab_2);
        // Only teachers see the second tab. Students and parents see a single tab, which
        // setTabEnble then disables.
        if (mUserType.equals(UserType.TEACHER.toString())) {
            layTabConfirm.findViewById(R.id.rb_tab_2).setVisibility(
                    View.VISIBLE);
            layTabConfirmBar.findViewById(R.id.rb_tab_2).setVisibility(
                    View.VISIBLE);
        } else {
            layTabConfirm.findViewById(R.id.rb_tab_2).setVisibility(View.GONE);
            layTabConfirmBar.findViewById(R.id.rb_tab_2).setVisibility(
                    View.GONE);
        }

        mHeaderSubjectTv = ViewHolder.get(mHeaderLayout,
                R.id.tv_subject);
        mHeaderTeacherNameTv = ViewHolder.get(
                mHeaderLayout, R.id.tv_teacher_name);
        mHeaderDateTv = ViewHolder.get(mHeaderLayout,
                R.id.tv_date);
        mExtraNumTv = ViewHolder.get(mHeaderLayout,
                R.id.tv_extra_num);
        mExtraLayout = ViewHolder.get(mHeaderLayout,
                R.id.layout_extra);
        mEmptyExtraView = ViewHolder.get(mHeaderLayout,
                R.id.view_empty_extra);
        mEmptyLayout1 = ViewHolder.get(mHeaderLayout,
                R.id.layout_no_data);
        mEmptyImg1 = ViewHolder.get(mHeaderLayout,
                R.id.img_icon);
        mEmptyTv1 = ViewHolder.get(mHeaderLayout,
                R.id.tv_no_data);
        mEmptyLayout2 = ViewHolder.get(mHeaderLayout,
                R.id.layout_no_data2);
        mEmptyTv2 = ViewHolder.get(mHeaderLayout,
                R.id.tv_no_data2);

        // Opens the raw content in WorkGuidanceWebActivity. Taps are ignored before data loads or
        // when the content is empty.
        mHeaderDescView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWorkGuidanceBean != null) {
                    String content = mWorkGuidanceBean.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        WorkGuidanceWebActivity
                                .launch(
                                        WorkGuidanceDetailActivity.this,
                                        mWorkGuidanceBean
                                                .getContent());
                    }
                }
            }
        });

        // Question-mode views start hidden. initQuetionHeader decides their visibility after each
        // load.
        mQuestionStudentLayout = ViewHolder.get(mHeaderLayout,
                R.id.layout_question_student);
        mQuestionStudentLayout.setVisibility(View.GONE);
        mRightNumTv = (TextView) mHeaderLayout
                .findViewById(R.id.tv_finish_info);
        mAllQuestionLayout = (LinearLayout) mHeaderLayout
                .findViewById(R.id.layout_question_all);
        mAllQuestionLayout.setVisibility(View.GONE);

        mQuestionTeacherLayout = (LinearLayout) mHeaderLayout
                .findViewById(R.id.layout_question_teacher);
        mCorrectTv = (TextView) mHeaderLayout
                .findViewById(R.id.tv_correct);
        mCorrectLayout = (ExpandLinearLayout) mHeaderLayout
                .findViewById(R.id.layout_correct_detail);

        // List launches can fill the header immediately from the item. Message launches leave it
        // blank until refreshView runs this again.
        setHeaderViewData();
    }

    /**
     * Converts the view's local drawing rect to screen coordinates so it can be compared with the
     * title bar. Both branches choose the same drawable and differ only in the vertical offset.
     * Because showAsDropDown anchors below the view, yoff = -height - 54dp lifts the popup above
     * it. xoff centres it: a 200 px view with dip2px(30) = 60 gives 40.
     */
    private void showCopyWindow(View v) {
        String[] items = { "复制" };
        
        Rect rect=new Rect();
        v.getDrawingRect(rect);
        int[] location=new int[2];
        v.getLocationOnScreen(location);
        rect.left=location[0];
        rect.top=location[1];
        rect.right+=location[0];
        rect.bottom+=location[1];
        int xoff, yoff;
        int res;
        if (rect.top < getTitleRect().bottom) {
            res = R.drawable.chat_pop_lt;
            yoff = -rect.bottom + getTitleRect().top;
        } else {
            res = R.drawable.chat_pop_lt;
            yoff = -rect.height()-DisplayUtil.dip2px(this, 54);
        }
        xoff = rect.width() / 2 - DisplayUtil.dip2px(this, 30);
        initPopWindow(res, mContentTv.getDesc(), items);
        mPopupWindow.showAsDropDown(v, xoff, yoff);
    }
    
    /**
     * Same local-to-screen conversion as in showCopyWindow, applied to the title text view.
     */
    private Rect getTitleRect(){
        Rect rect=new Rect();
        mTitleTv.getDrawingRect(rect);
        int[] location=new int[2];
        mTitleTv.getLocationOnScreen(location);
        rect.left=location[0];
        rect.top=location[1];
        rect.right+=location[0];
        rect.bottom+=location[1];
        return rect;
    }
    
    /**
     * Builds a new popup on each call and stores it in mPopupWindow for showCopyWindow to show.
     * The background drawable lets outside touches dismiss a focusable popup on older Android. On
     * dismiss, the highlight set by the long-press and the adapter's copy colours are cleared.
     */
    private void initPopWindow(int res, String content, String... items) {
        View view=LayoutInflater.from(this).inflate(R.layout.chat_pop_view, null);
        view.setBackgroundResource(res);
        mPopupWindow=new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOnDismissListener(new OnDismissListener(){

            @Override
            public void onDismiss() {
                mContentTv.getDescTv().setBackgroundColor(Color.parseColor("#00000000"));
                if (mGuidanceAdapter != null) {
                    mGuidanceAdapter.resetCopyTvColor();
                }
            }
            
        });
        RecyclerView recycler=(RecyclerView) view.findViewById(R.id.recycler);
        WrappingLayoutManager linearLayoutManager=new WrappingLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.addItemDecoration(new ItemDecoration(){
            Paint paint=new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, State state) {
                super.onDraw(c, parent, state);
                
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, State state) {
                super.onDrawOver(c, parent, state);
                // Draws a 1 px white divider at the right edge of every child except the last, so
                // three buttons get two dividers.
                int size=parent.getChildCount();
                for (int i = 0; i < size-1; i++) {
                    View child=parent.getChildAt(i);
                    paint.setAntiAlias(true);
                    paint.setStyle(Style.FILL);
                    paint.setStrokeWidth(1f);
                    paint.setColor(Color.parseColor("#ffffff"));
                    c.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), paint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view,
                    RecyclerView parent, State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
            
        });
        recycler.setAdapter(new PopRvAdapter(this, items, content, mPopupWindow));
    }

    // ===============================题目数据处理==================================
    private LinearLayout mQuestionStudentLayout; // 题目的答案（学生）
    private TextView mRightNumTv; // 正确题目数量
    private LinearLayout mAllQuestionLayout; // 题目布局

    private LinearLayout mQuestionTeacherLayout; // 正确率
    private TextView mCorrectTv;
    private ExpandLinearLayout mCorrectLayout; // 正确率列表

    /**
     * Question mode for a learner: answer type "5" viewed by a student or parent. It returns false
     * before the first load.
     */
    private boolean isStudentQuestionGuidance() {
        if (mWorkGuidanceBean != null) {
            return mWorkGuidanceBean.getAnswerType().equals("5")
                    && (mUserType.equals(UserType.STUDENT.toString()) || mUserType
                            .equals(UserType.PARENT.toString()));
        }
        return false;
    }

    /**
     * The teacher's counterpart of isStudentQuestionGuidance. It decides whether the correct-rate
     * grid is built.
     */
    private boolean isTeacherQuestionView() {
        if (mWorkGuidanceBean != null) {
            return mWorkGuidanceBean.getAnswerType().equals("5")
                    && mUserType.equals(UserType.TEACHER.toString());
        }
        return false;
    }

    /**
     * Four cases follow. A learner who has not submitted sees neither grid nor tabs. A learner who
     * has submitted sees their own result grid without tabs. A teacher in question mode sees the
     * rate grid and tabs. Everyone else sees just the tabs.
     */
    private void initQuetionHeader() {
        if (isStudentQuestionGuidance() && !isSubmit()) {
            mQuestionStudentLayout.setVisibility(View.GONE);
            mQuestionTeacherLayout.setVisibility(View.GONE);
            layTabConfirm.setVisibility(View.GONE);
            layTabConfirmBar.setVisibility(View.GONE);
        } else if (isStudentQuestionGuidance() && isSubmit()) {
            mQuestionStudentLayout.setVisibility(View.VISIBLE);
            mQuestionTeacherLayout.setVisibility(View.GONE);
            layTabConfirm.setVisibility(View.GONE);
            layTabConfirmBar.setVisibility(View.GONE);
            createHeaderQuestionStudentLayout();
        } else if (isTeacherQuestionView()) {
            mQuestionStudentLayout.setVisibility(View.GONE);
            mQuestionTeacherLayout.setVisibility(View.VISIBLE);
            layTabConfirm.setVisibility(View.VISIBLE);
            createQuestionTeacherLayout();
        } else {
            mQuestionStudentLayout.setVisibility(View.GONE);
            mQuestionTeacherLayout.setVisibility(View.GONE);
            layTabConfirm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the learner's result header from scratch. It reads getMember() for the right count,
     * so question mode expects the member bean to be present once the learner has submitted.
     */
    private void createHeaderQuestionStudentLayout() {
        mAllQuestionLayout.setVisibility(View.VISIBLE);
        mAllQuestionLayout.removeAllViews();

        List<ExamQuestionBean> mQuestionList = mWorkGuidanceBean
                .getQuestionList();
        ExamAnalyzeMemberBean memberBean = mWorkGuidanceBean.getMember();
        // The summary is split into three styled spans: the leading text, the number and the
        // trailing unit. For 12 questions with 9 right, the string reads "全部12题    正确" + "9" +
        // "题", with exam_num2 applied only to "9".
        String headStr = String.format("全部%d题    正确",
                mWorkGuidanceBean.getQuestionList().size());
        String rightNumStr = String.valueOf(memberBean.getRightNum());
        String fullStr = headStr + rightNumStr + "题";
        SpannableString styledText = new SpannableString(fullStr);
        styledText.setSpan(new TextAppearanceSpan(this, R.style.exam_num1), 0,
                headStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText
                .setSpan(new TextAppearanceSpan(this, R.style.exam_num2),
                        headStr.length(), (headStr + rightNumStr).length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText
                .setSpan(new TextAppearanceSpan(this, R.style.exam_num1),
                        (headStr + rightNumStr).length(), fullStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRightNumTv.setText(styledText, TextView.BufferType.SPANNABLE);

        int itemWidth = DisplayUtil.dip2px(this, 37);
        int sideWidth = DisplayUtil.dip2px(this, 17);
        // The gap is sized so that five cells plus eight half-gaps fill the width. At 1080 px and
        // density 3: (1080 - 5·111 - 2·51) / 4 / 2 = 52 px, using integer division.
        int margin = (mScreenWidth - itemWidth * (MAX_LINE_NUM + 1) - sideWidth * 2)
                / MAX_LINE_NUM / 2;

        int questionNum = mWorkGuidanceBean.getQuestionList().size();
        int lineMaxNum = MAX_LINE_NUM + 1;
        // curLineMaxNum is the exclusive end index of a row, not a count. With 12 questions the
        // rows end at 5, 10 and 2·5 + 12 % 5 = 12. With 10 questions the last row ends at (1 +
        // 1)·5 = 10, because the remainder is 0.
        int lineNum = (int) Math.ceil((float) questionNum / lineMaxNum);

        for (int i = 0; i < lineNum; i++) {
            LinearLayout lineLayout = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                lp.topMargin = 0;
            } else {
                lp.topMargin = DisplayUtil.dip2px(this, 20);
            }
            lineLayout.setLayoutParams(lp);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);

            int curLineMaxNum;
            if (lineNum == 1) {
                curLineMaxNum = questionNum;
            } else {
                if (i == lineNum - 1) {
                    if (questionNum % lineMaxNum == 0) {
                        curLineMaxNum = (i + 1) * lineMaxNum;
                    } else {
                        curLineMaxNum = i * lineMaxNum + questionNum
                                % lineMaxNum;
                    }
                } else {
                    curLineMaxNum = (i + 1) * lineMaxNum;
                }
            }

            // Row i starts at i·5, so the cell index j is also the question's index in the list.
            for (int j = i * lineMaxNum; j < curLineMaxNum; j++) {
                ExamQuestionBean questionBean = mQuestionList.get(j);
                int status = questionBean.getResult().getStatus();
                View item = createQuestionStudentItem(j, status,
                        mWorkGuidanceBean.getChapterName(), itemWidth, margin);
                lineLayout.addView(item);
            }

            mAllQuestionLayout.addView(lineLayout);
        }
    }

    /**
     * The position in the row (index % 5) decides the margins. The first cell has no left margin
     * and the fifth has no right margin, so each row lines up with the edges.
     */
    private View createQuestionStudentItem(final int index, int status,
            final String title, int itemWidth, int margin) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,
                itemWidth);
        int i = index % (MAX_LINE_NUM + 1);
        if (i == 0) {
            lp.leftMargin = 0;
            lp.rightMargin = margin;
        } else if (i == MAX_LINE_NUM) {
            lp.leftMargin = margin;
            lp.rightMargin = 0;
        } else {
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        }

        tv.setLayoutParams(lp);
        tv.setText(String.valueOf(index + 1));
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setGravity(Gravity.CENTER);
        // Status 1 is drawn green. Status 2, and any other value, is drawn red.
        if (status == 1) {
            tv.setBackgroundResource(R.drawable.icon_exam_green_selector);
        } else if (status == 2) {
            tv.setBackgroundResource(R.drawable.icon_exam_red_selector);
        } else {
            tv.setBackgroundResource(R.drawable.icon_exam_red_selector);
        }

        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The whole question list is serialised with a TypeToken so that Gson keeps the
                // element type. The receiving screen opens at the tapped question through
                // PagerIndex.
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<ExamQuestionBean>>() {
                }.getType();
                String questionListStr = gson
                        .toJson(mWorkGuidanceBean.getQuestionList(), listType);
                Intent intent = new Intent(WorkGuidanceDetailActivity.this,
                        ExamAnalyzeQuestionActivity.class);
                intent.putExtra("QuestionListStr", questionListStr);
                intent.putExtra("PagerIndex", index);
                intent.putExtra("Title", title);
                startActivity(intent);
            }
        });
        return tv;
    }

    /**
     * Uses the same row maths as the learner grid, but cells show the class's average correct
     * rate. Rows go into the expandable container, which is emptied first so repeated loads do not
     * stack rows.
     */
    private void createQuestionTeacherLayout() {
        int itemWidth = DisplayUtil.dip2px(this, 37);
        int sideWidth = DisplayUtil.dip2px(this, 17);
        int margin = (mScreenWidth - itemWidth * (MAX_LINE_NUM + 1) - sideWidth * 2)
                / MAX_LINE_NUM / 2;
        final String title = mWorkGuidanceBean.getChapterName();
        final List<ExamQuestionBean> questionList = mWorkGuidanceBean
                .getQuestionList();
        int questionNum = questionList.size();
        int lineMaxNum = MAX_LINE_NUM + 1;
        int lineNum = (int) Math.ceil((float) questionNum / lineMaxNum);

        mCorrectLayout.removeAllContentView();

        for (int i = 0; i < lineNum; i++) {
            LinearLayout lineLayout = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                lp.topMargin = 0;
            } else {
                lp.topMargin = DisplayUtil.dip2px(this, 20);
            }
            lineLayout.setLayoutParams(lp);
            lineLayout.setOrientation(LinearLayout.HORIZONTAL);

            int curLineMaxNum;
            if (lineNum == 1) {
                curLineMaxNum = questionNum;
            } else {
                if (i == lineNum - 1) {
                    if (questionNum % lineMaxNum == 0) {
                        curLineMaxNum = (i + 1) * lineMaxNum;
                    } else {
                        curLineMaxNum = i * lineMaxNum + questionNum
                                % lineMaxNum;
                    }
                } else {
                    curLineMaxNum = (i + 1) * lineMaxNum;
                }
            }

            for (int j = i * lineMaxNum; j < curLineMaxNum; j++) {
                double avgCorrectRate = questionList.get(j).getAvgCorrectRate();
                View item = createQuestionTeacherItem(j, avgCorrectRate,
                        questionList, title, itemWidth, margin);
                lineLayout.addView(item);
            }
            mCorrectLayout.addContentView(lineLayout);
        }
    }

    /**
     * A rate below 0.5 is red and 0.5 or above is green, so exactly 0.5 shows green. The tapped
     * item also passes StudentNum, which the learner grid does not send.
     */
    private View createQuestionTeacherItem(final int index,
            double avgCorrectRate, final List<ExamQuestionBean> questionList,
            final String title, int itemWidth, int margin) {
        View item = mInflater.inflate(
                R.layout.exam_detail_teacher_header_correct_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int i = index % (MAX_LINE_NUM + 1);
        if (i == 0) {
            lp.leftMargin = 0;
            lp.rightMargin = margin;
        } else if (i == MAX_LINE_NUM) {
            lp.leftMargin = margin;
            lp.rightMargin = 0;
        } else {
            lp.leftMargin = margin;
            lp.rightMargin = margin;
        }

        item.setLayoutParams(lp);
        TextView percentTv = (TextView) item.findViewById(R.id.tv_percent);
        percentTv.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
                itemWidth));
        TextView questionIndexTv = (TextView) item
                .findViewById(R.id.tv_question_index);

        if (avgCorrectRate < 0.5) {
            percentTv.setBackgroundResource(R.drawable.icon_exam_red_selector);
        } else {
            percentTv
                    .setBackgroundResource(R.drawable.icon_exam_green_selector);
        }

        percentTv.setText(WorkUtil
                .decimalToPercent(avgCorrectRate, "0%"));
        questionIndexTv.setText(String.valueOf(index + 1));

        item.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<ExamQuestionBean>>() {
                }.getType();
                String questionListStr = gson.toJson(questionList, listType);
                Intent intent = new Intent(WorkGuidanceDetailActivity.this,
                        ExamAnalyzeQuestionActivity.class);
                intent.putExtra("QuestionListStr", questionListStr);
                intent.putExtra("PagerIndex", index);
                intent.putExtra("Title", title);
                intent.putExtra("StudentNum",
                        mWorkGuidanceBean.getStudentNum());
                startActivity(intent);
            }
        });

        return item;
    }

    // =====================空布局=========================
    private void initEmptyLayout() {
        if (mWorkGuidanceBean != null) {
            if (mWorkGuidanceBean.getNeedAnswer().equals("1")) {
                mEmptyImg1.setImageResource(R.drawable.icon_exam_no_commit_data);
                if (mUserType.equals(UserType.TEACHER.toString())) {
                    mEmptyTv1.setText("还没有学生提交作业哦");
                    mEmptyTv2.setText("所有学生已提交作业");
                } else if (mUserType.equals(UserType.PARENT.toString())
                        || mUserType.equals(UserType.STUDENT.toString())) {
                    mEmptyTv1.setText("赶紧提交作业吧");
                }
            } else {
                mEmptyImg1
                        .setImageResource(R.drawable.icon_guidance_no_commit_data);
                if (mUserType.equals(UserType.TEACHER.toString())) {
                    mEmptyTv1.setText("供学生课下预习\n让课堂教学轻松高效");
                    mEmptyTv2.setText("所有学生已参与");
                } else if (mUserType.equals(UserType.PARENT.toString())
                        || mUserType.equals(UserType.STUDENT.toString())) {
                    mEmptyTv1.setText("课下自觉预习\n让课堂学习轻松高效");
                }
            }
        }
    }

    /**
     * Message launches take title, subject, teacher and date from the fetched bean. List launches
     * take them from the item, using its creation time as the date.
     */
    private void setHeaderViewData() {
        if (mAction != null) {
            if (mAction.equals(ACTION_START_FROM_MESSAGE)) {
                if (mWorkGuidanceBean != null) {
                    String textString = mWorkGuidanceBean.getChapterName();
                    mHeaderTitleTv.setText(textString);
                    mHeaderSubjectTv.setText(mWorkGuidanceBean.getSubject());
                    mHeaderTeacherNameTv.setText(mWorkGuidanceBean
                            .getTeacherName());
                    String planFinishTime = mWorkGuidanceBean.getPushDate();
                    mHeaderDateTv.setText(DateUtil
                            .parserWorkDate(planFinishTime));
                }
            }
        } else {
            if (mNewHomeWorkItem != null) {
                String textString = mNewHomeWorkItem.getContent();
                mHeaderTitleTv.setText(textString);
                mHeaderSubjectTv.setText(mNewHomeWorkItem.getSubject());
                mHeaderTeacherNameTv.setText(mNewHomeWorkItem.getOwnerName());
                String planFinishTime = mNewHomeWorkItem.getCreateTime();
                mHeaderDateTv.setText(DateUtil.parserWorkDate(planFinishTime));
            }
        }

    }

    /**
     * Last resource list received. It is replaced only when the reply's resource list is non-null.
     */
    private List<WorkExtraBean> mAllExtraList;

    /**
     * Sets the section caption. initHeaderExtraLayout later overwrites it with its own wording
     * when resources exist.
     */
    private void setExtraNumView() {
        if (mExtraNumTv != null) {
            if (mAllExtraList != null && mAllExtraList.size() > 0) {
                mExtraNumTv.setText("学习素材");
            } else {
                mExtraNumTv.setText("暂无学习素材");
            }
        }
    }

    /**
     * Uses substring matching on package names, so any installed package whose name contains the
     * constant counts.
     */
    private boolean hasInstalledFlash() {
        boolean isInstalled = false;
        List<PackageInfo> packageInfos = getApplicationContext()
                .getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            if (packageInfo.packageName.contains(ADOBE_FLASH_NAME)) {
                isInstalled = true;
                break;
            }
        }
        Log.d("T9", " app isInstalled = " + isInstalled);
        return isInstalled;
    }

    /**
     * Shows a custom-view dialog whose single button only dismisses it.
     */
    private void showTipsDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.guidance_tips_view, null);
        Button buttonLeft = (Button) view.findViewById(R.id.buttonLeft);
        buttonLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.setCustomView(view, this);
        dialogBuilder.withTitle(null).withMessage(null)
                .withDividerColor(null).show();
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW. Starting it throws
     * ActivityNotFoundException if no such app is installed.
     */
    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Lays resources out four to a row. At 1080 px and density 3, margin = 36 and offset = 3, so
     * totalOffset = 3·2·3 + 36·2 = 90 and each cell is floor((1080 - 90) / 4) = 247 px square.
     * Unsupported types yield no view, leaving a short row, and rows with no views at all are not
     * added.
     */
    private void initHeaderExtraLayout(final List<WorkExtraBean> extraList) {
        if (extraList != null && !extraList.isEmpty()) {
            mExtraLayout.removeAllViews();
            mExtraLayout.setVisibility(View.VISIBLE);
            mEmptyExtraView.setVisibility(View.GONE);

            mExtraNumTv.setText("学习资源");

            int size = extraList.size();
            int margin = DisplayUtil.dip2px(this, 12);
            int offset = DisplayUtil.dip2px(this, 1);
            int totalOffset = offset * 2 * (4 - 1) + margin * 2;
            int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / 4.0);

            LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(
                    imgwidth, imgwidth);
            childLp.leftMargin = offset;
            childLp.rightMargin = offset;

            // For example, 9 resources give ceil(9 / 4) = 3 rows. The last row ends at size (index
            // 9) instead of at (j + 1)·4.
            int line = (int) Math.ceil(size / 4.0);
            for (int j = 0; j < line; j++) {
                LinearLayout lineLayout = createChildExtraLayout();

                int maxNum;
                if (j == line - 1) {
                    maxNum = size;
                } else {
                    maxNum = (j + 1) * 4;
                }
                for (int i = j * 4; i < maxNum; i++) {
                    View view = createChildExtraView(extraList.get(i), extraList,
                            imgwidth, imgwidth);
                    if (view != null) {
                        // The same childLp object is reused for every cell, so every cell gets
                        // identical size and margins.
                        lineLayout.addView(view, childLp);
                    }
                }

                if (lineLayout.getChildCount() > 0) {
                    LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT);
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

            Log.e("GuidanceDetail", "mExtraLayout.getChildCount()="
                    + mExtraLayout.getChildCount());
        } else {
            mExtraLayout.setVisibility(View.GONE);
            mEmptyExtraView.setVisibility(View.VISIBLE);
            mExtraNumTv.setText("暂无学习资源");
        }
    }

    /**
     * A weight sum of 4 matches the four cells per row in initHeaderExtraLayout.
     */
    private LinearLayout createChildExtraLayout() {
        LinearLayout childExtraLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT;
        childExtraLayout.setLayoutParams(lp);
        childExtraLayout.setWeightSum(4);
        childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
        return childExtraLayout;
    }

    /**
     * Dispatches on the file extension in the order picture, audio, video, office, courseware. It
     * returns null for a null bean or an extension none of them accept.
     */
    private View createChildExtraView(WorkExtraBean extraBean,
            List<WorkExtraBean> extraList, int itemWidht, int itemHeight) {
        View view = null;
        if (extraBean != null) {
            String extraType = extraBean.getResourceExt();
            if (MediaUtils.isSupportPic(extraType)) {
                view = createHeaderExtraPicView(extraBean, extraList, itemWidht,
                        itemHeight);
            } else if (MediaUtils.isSupportAudio(extraType)) {
                view = createHeaderExtraAudioView(extraBean, itemWidht,
                        itemHeight);
            } else if (MediaUtils.isSupportVideo(extraType)) {
                view = createHeaderExtraVideoView(extraBean, itemWidht,
                        itemHeight);
            } else if (MediaUtils.isSupportOffice(extraType)) {
                view = createHeaderExtraOfficeView(extraBean, itemWidht,
                        itemHeight);
            } else if (MediaUtils.isSupportCourseware(extraType)) {
                view = createHeaderExtraCoursewareView(extraBean, itemWidht,
                        itemHeight);
            }
        }
        return view;
    }

    /**
     * The full URL is stored as the view's tag for the click handler. The thumbnail URL is only
     * used for display.
     */
    private View createHeaderExtraPicView(WorkExtraBean extraBean,
            final List<WorkExtraBean> extraList, int itemWidth, int itemHeight) {
        View headerExtraPicItem = mInflater.inflate(
                R.layout.work_detail_extra_image_item, null);
        ImageView iv_logo = (ImageView) headerExtraPicItem
                .findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
        String url = extraBean.getFileUrl1();
        String thumbUrl = extraBean.getThumbUrl();
        ImageLoader.getInstance().displayImage(thumbUrl, iv_logo,
                EyuApplication.displayOptions(true, true));

        headerExtraPicItem.setTag(url);
        headerExtraPicItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collects the picture URLs from the whole resource list in order and opens the
                // viewer at the tapped one. For example, [picture A, audio, picture B] gives urls
                // [A, B], and tapping B opens index 1. If two pictures share a URL, the first
                // match wins.
                ImagePackage imagePackage = new ImagePackage();
                List<String> urls = new ArrayList<String>();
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
                WorkExtraUtil.openPic(WorkGuidanceDetailActivity.this,
                        imagePackage, index);
            }
        });

        return headerExtraPicItem;
    }

    /**
     * The duration label is filled asynchronously by setAudioDuration. Tapping opens the URL
     * through WorkExtraUtil.openAudio.
     */
    private View createHeaderExtraAudioView(WorkExtraBean extraBean,
            int itemWidth, int itemHeight) {
        View headerExtraAudioItem = mInflater.inflate(
                R.layout.work_detail_extra_audio_item, null);
        headerExtraAudioItem.setLayoutParams(new LinearLayout.LayoutParams(
                itemWidth, itemHeight));
        TextView durationTv = (TextView) headerExtraAudioItem
                .findViewById(R.id.tv_time_length);
        final String url = extraBean.getFileUrl1();
        setAudioDuration(durationTv, url);

        headerExtraAudioItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WorkExtraUtil.openAudio(WorkGuidanceDetailActivity.this, url);
            }
        });

        return headerExtraAudioItem;
    }

    /**
     * Preparing a MediaPlayer on a remote URL blocks, so it runs on a worker thread. The duration
     * in milliseconds is parked in the view's tag, and the label is set back on the UI thread. If
     * prepare fails, the tag stays unset and the label is left as it was.
     */
    private void setAudioDuration(final TextView tv, final String url) {
        new Thread() {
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
                        // stop throws IllegalStateException when prepare failed. That exception is
                        // caught here so that release still runs.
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
                                int tag = ((Integer) object).intValue();
                                // The value is formatted as a Date with "mm:ss", so 95,000 ms
                                // shows "01:35". A file longer than an hour shows only its minutes
                                // and seconds past the hour.
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "mm:ss");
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
            };
        }.start();
    }

    private View createHeaderExtraVideoView(final WorkExtraBean extraBean,
            int itemWidth, int itemHeight) {
        View headerExtraVideoItem = mInflater.inflate(
                R.layout.work_detail_extra_video_item, null);
        ImageView iv_logo = (ImageView) headerExtraVideoItem
                .findViewById(R.id.iv_logo);
        iv_logo.setScaleType(ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new LayoutParams(itemWidth, itemHeight));

        ImageView iv_logo_cover = (ImageView) headerExtraVideoItem
                .findViewById(R.id.iv_logo_cover);
        iv_logo_cover.setLayoutParams(new LayoutParams(itemWidth, itemHeight));

        final String url = extraBean.getFileUrl1();
        ImageLoader.getInstance().displayImage(extraBean.getThumbUrl(),
                iv_logo, EyuApplication.displayOptions(true, true));

        // Extensions that MediaUtils.isNoSupportVideoPlay reports go to the preview screen,
        // together with whether a local copy exists. Others play fileUrl2 when present, falling
        // back to fileUrl1.
        headerExtraVideoItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String ext = extraBean.getResourceExt();
                if (MediaUtils.isNoSupportVideoPlay(ext)) {
                    // The local path joins resource id and original name with no separator between
                    // them. Other code that writes these files must use the same pattern for the
                    // existence check to match.
                    String filePath = FileUtil.getWorkGuidanceFilePath()
                            + File.separator + extraBean.getResourceId()
                            + extraBean.getResourceOldName();
                    boolean isExist = FileUtil.checkFileExist(filePath);
                    GuidancePreviewActivity.launch(
                            WorkGuidanceDetailActivity.this,
                            convertGuidanceBean(extraBean), isExist, true);
                } else {
                    String fileUrl2 = extraBean.getFileUrl2();
                    if (!TextUtils.isEmpty(fileUrl2)) {
                        WorkExtraUtil.openVideo(WorkGuidanceDetailActivity.this,
                                fileUrl2);
                    } else {
                        WorkExtraUtil.openVideo(WorkGuidanceDetailActivity.this,
                                url);
                    }
                }
            }
        });

        return headerExtraVideoItem;
    }

    private View createHeaderExtraOfficeView(final WorkExtraBean extraBean,
            int itemWidth, int itemHeight) {
        View headerExtraVideoItem = mInflater.inflate(
                R.layout.work_detail_extra_office_item, null);
        ImageView iv_logo = (ImageView) headerExtraVideoItem
                .findViewById(R.id.iv_logo);

        TextView tv_name = (TextView) headerExtraVideoItem
                .findViewById(R.id.tv_name);
        // The last extension is stripped, so "plan.v2.docx" shows "plan.v2". Because of the "> 0"
        // test, a name starting with a dot, such as ".notes", is shown whole.
        String fileName = extraBean.getResourceOldName();
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.lastIndexOf(".") > 0) {
                String name = fileName
                        .substring(0, fileName.lastIndexOf("."));
                tv_name.setText(name);
            } else {
                tv_name.setText(fileName);
            }
        }

        iv_logo.setScaleType(ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
        // Extensions not listed keep whatever icon the item layout supplies.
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

        headerExtraVideoItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String filePath = FileUtil.getWorkGuidanceFilePath()
                        + File.separator + extraBean.getResourceId()
                        + extraBean.getResourceOldName();
                boolean isExist = FileUtil.checkFileExist(filePath);
                GuidancePreviewActivity.launch(WorkGuidanceDetailActivity.this,
                        convertGuidanceBean(extraBean), isExist, true);
            }
        });

        return headerExtraVideoItem;
    }

    private View createHeaderExtraCoursewareView(final WorkExtraBean extraBean,
            int itemWidth, int itemHeight) {
        View headerExtraVideoItem = mInflater.inflate(
                R.layout.work_detail_extra_office_item, null);
        ImageView iv_logo = (ImageView) headerExtraVideoItem
                .findViewById(R.id.iv_logo);

        TextView tv_name = (TextView) headerExtraVideoItem
                .findViewById(R.id.tv_name);
        String fileName = extraBean.getResourceOldName();
        String name = WorkExtraUtil.getCoursewareName(fileName);
        tv_name.setText(name);

        iv_logo.setScaleType(ScaleType.CENTER_CROP);
        iv_logo.setLayoutParams(new LayoutParams(itemWidth, itemHeight));
        iv_logo.setImageResource(R.drawable.icon_work_extra_square_courseware);

        headerExtraVideoItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Courseware opens only from fileUrl2. A missing preview address stops here with a
                // toast.
                String url = extraBean.getFileUrl2();
                if (TextUtils.isEmpty(url)) {
                    Toast.makeText(WorkGuidanceDetailActivity.this, "找不到预览地址",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                String userId = mUserId;
                String userName = mUserName;
                if (mUserType.equals(UserType.PARENT.toString())) {
                    userId = mChildId;
                    userName = mChildName;
                }

                // Parameters are appended with "&", so fileUrl2 is expected to already contain a
                // query string. A parent is identified as the child.
                url += ("&userId=" + userId + "&userName=" + userName
                        + "&platformCode=" + mJyUser.getPlatformCode());
                Log.e("GuidanceDetail", "url = " + url);

                String fileName = extraBean.getResourceOldName();
                String name = WorkExtraUtil.getCoursewareName(fileName);

                Intent intent = new Intent(WorkGuidanceDetailActivity.this,
                        X5BrowserActivity.class);
                // NEW_TASK places the browser screen in a new task rather than on top of this one.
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
        });

        return headerExtraVideoItem;
    }

    /**
     * Maps a resource into the shape GuidancePreviewActivity takes. Note that the preview URL
     * comes from fileUrl4 while the download URL comes from fileUrl1.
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
     * Only pulling from the top refreshes, and that calls requestDetailData. Loading more does
     * nothing, because the adapter is told there is no more data.
     */
    private void initListView() {
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(
                true, false);
        mILoadingLayout.setPullLabel("滑动加载更多作业");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        mScrollView.setMode(Mode.PULL_FROM_START);
        mListView = mScrollView.getRefreshableView();

        mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(int reqdot) {
            }
        });

        mScrollView
                .setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ArchivesAutoListView> refreshView) {
                        requestDetailData();
                    }
                });

        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while the first row is at the top, so pulling
                // inside the list does not reload.
                if (mListView.getFirstVisiblePosition() == 0) {
                    mScrollView.setMode(Mode.PULL_FROM_START);
                } else {
                    mScrollView.setMode(Mode.MANUAL_REFRESH_ONLY);
                }
                // Shows the sticky tab bar once the header's tab row reaches the top. For example,
                // a tab top of 600 with a scroll of 650 shows it. A top of 0 means the row has not
                // been laid out yet and is ignored.
                if (layTabConfirm.getTop() != 0
                        && layTabConfirm.getTop() <= getScrollY()) {
                    layTabConfirmBar.setVisibility(View.VISIBLE);
                } else {
                    layTabConfirmBar.setVisibility(View.GONE);
                }
            }
        });
        // The adapter has to exist before setAdapter, and the header is added before the adapter
        // as older ListView versions require. The delayed refresh at the end is what loads the
        // data for the first time.
        initAdapter();
        mListView.addHeaderView(mHeaderLayout);
        mListView.setAdapter(mGuidanceAdapter);
        setListViewAdapter();
        mListView.setOnItemClickListener(mOnItemClickListener);
        delayRefreshDetailData();
    }

    /**
     * A parent's adapter is keyed to the child's id, so "own answer" checks inside the adapter
     * match the child.
     */
    private void initAdapter() {
        if (mUserType.equals(UserType.PARENT.toString())) {
            mGuidanceAdapter = new WorkGuidanceAdapter(this, mChildId,
                    mUserType, mUserAnswerList, mGuidanceAdapterListener);
        } else {
            mGuidanceAdapter = new WorkGuidanceAdapter(this, mUserId, mUserType,
                    mUserAnswerList, mGuidanceAdapterListener);
        }
        mGuidanceAdapter.setHasMoreData(false);
    }

    /**
     * Picks the adapter mode from the loaded state. No data gives 0. A learner in question mode
     * gives 4. The not-submitted tab gives 2. Participation-only guidance gives 3. Question mode
     * gives 4 for a teacher and 3 for others. Other types give 1 for a teacher and for a learner
     * who has submitted, and 0 for a learner who has not.
     */
    private void setListViewAdapter() {
        if (mWorkGuidanceBean == null) {
            mGuidanceAdapter.setCurType(0);
        } else {
			// The answer type is passed on before the mode so the adapter can take it into account
			// when it redraws.
			mGuidanceAdapter.setWorkType(mWorkGuidanceBean.getAnswerType());
            if (isStudentQuestionGuidance()) {
                mGuidanceAdapter.setCurType(4);
            } else if (isUnCommitView) {
                mGuidanceAdapter.setCurType(2);
            } else {
                if (mWorkGuidanceBean.getNeedAnswer().equals("0")) {
                    mGuidanceAdapter.setCurType(3);
                } else {
                    if (mWorkGuidanceBean.getAnswerType().equals("5")) {
                        if (mUserType.equals(UserType.TEACHER.toString())) {
                            mGuidanceAdapter
                                    .setCurType(4);
                        } else {
                            mGuidanceAdapter
                                    .setCurType(3);
                        }
                    } else {
                        if (mUserType.equals(UserType.PARENT.toString())
                                || mUserType.equals(UserType.STUDENT.toString())) {
                            if (isSubmit()) {
                                mGuidanceAdapter
                                        .setCurType(1);
                            } else {
                                mGuidanceAdapter
                                        .setCurType(0);
                            }
                        } else {
                            mGuidanceAdapter
                                    .setCurType(1);
                        }
                    }
                }
            }
            mGuidanceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Estimates scroll distance for the sticky-tab test only. Positions 0 and 1 return minus the
     * first child's top, so a top of -250 gives 250. Anything further down returns 10000, which is
     * past any header.
     */
    private int getScrollY() {
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top;
        if (firstVisiblePosition > 1) {
            top = 10000;
        } else {
            top = c.getTop();
            top = -top;
        }
        return top;
    }

    /**
     * Students and parents cannot use the first tab. It is unchecked and disabled in both copies
     * of the tab row.
     */
    private void setTabEnble() {
        if (mUserType.equals(UserType.PARENT.toString())
                || mUserType.equals(UserType.STUDENT.toString())) {
            mTabConfirmBtn.setChecked(false);
            mTabBarConfirmBtn.setChecked(false);
            mTabConfirmBtn.setEnabled(false);
            mTabBarConfirmBtn.setEnabled(false);
        }
    }

    /**
     * The header tabs stay disabled until a load succeeds. Each group mirrors its choice onto the
     * other. Only the bar group's listener recomputes the adapter, bottom bar and placeholders, so
     * a header tap reaches that refresh by checking the bar button. The isChecked test stops the
     * two listeners from calling each other forever.
     */
    private void initTabView() {
        layTabConfirm.findViewById(R.id.mtab_group)
                .findViewById(R.id.rb_tab_1).setEnabled(false);
        layTabConfirm.findViewById(R.id.mtab_group)
                .findViewById(R.id.rb_tab_2).setEnabled(false);
        ((RadioGroup) layTabConfirm.findViewById(R.id.mtab_group))
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int id) {
                        switch (id) {
                        case R.id.rb_tab_1: {
                            isUnCommitView = false;
                            if (!mTabBarConfirmBtn.isChecked()) {
                                mTabBarConfirmBtn.setChecked(true);
                            }
                        }
                            break;
                        case R.id.rb_tab_2: {
                            isUnCommitView = true;
                            if (!mTabBarUnconfirmBtn.isChecked()) {
                                mTabBarUnconfirmBtn.setChecked(true);
                            }
                        }
                            break;
                        }
                    }
                });

        ((RadioGroup) layTabConfirmBar.findViewById(R.id.mtab_group))
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int id) {
                        switch (id) {
                        case R.id.rb_tab_1: {
                            mTabConfirmBtn.setChecked(true);
                            isUnCommitView = false;
                        }
                            break;
                        case R.id.rb_tab_2: {
                            mTabUnconfirmBtn.setChecked(true);
                            isUnCommitView = true;
                        }
                            break;
                        }
                        setListViewAdapter();
                        setBottomViewVisible();
                        setEmptyLayoutVisible();
                    }
                });
    }

    /**
     * Shows the pull-to-refresh state after 500 ms. requestDetailData is attached to that widget's
     * refresh listener in initListView.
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
     * Only a teacher outside the not-submitted tab, with a question-mode guidance, opens the
     * member analysis. Rows before position 2 are skipped (position 0 is the header) and Index is
     * position - 2.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            if (!isUnCommitView && mUserType.equals(UserType.TEACHER.toString())) {
                if (position >= 2) {
                    if (mWorkGuidanceBean != null) {
                        if (mWorkGuidanceBean.getAnswerType().equals("5")) {
                            List<ExamMemberBean> submitMemberList = new ArrayList<ExamMemberBean>();

                            // Copies each status-1 member into an ExamMemberBean. Score and
                            // correct rate are cast to int, which drops any fractional part.
                            for (int i = 0; i < mQuestionAnswerMemberList.size(); i++) {
                                WorkGuidanceQuestionMemberBean memberBean = mQuestionAnswerMemberList
                                        .get(i);
                                ExamMemberBean bean = new ExamMemberBean();
                                bean.setId(memberBean.getId());
                                bean.setUserId(memberBean.getUserId());
                                bean.setUserName(memberBean.getUserName());
                                bean.setRank(memberBean.getRank());
                                bean.setRightNum(memberBean.getRightNum());
                                bean.setWrongNum(memberBean.getWrongNum());
                                bean.setScore((int) memberBean.getScore());
                                bean.setStatus(memberBean.getStatus());
                                bean.setCorrectRate((int) memberBean
                                        .getCorrectRate());
                                bean.setFinishTime(memberBean.getFinishTime());
                                submitMemberList.add(bean);
                            }
                            Intent intent = new Intent(
                                    WorkGuidanceDetailActivity.this,
                                    ExamAnalyzeDetailTeacherActivity.class);
                            intent.putExtra("Index", position - 2);
                            intent.putExtra("PaperId", mWorkGuidanceBean.getId());
                            intent.putExtra("MemberList",
                                    (Serializable) submitMemberList);
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    };

    /**
     * Callbacks from WorkGuidanceAdapter rows. Each one either opens a dialog here or starts a
     * network call whose listener updates the row's beans.
     */
    private WorkGuidanceAdapter.OnItemBtnClickListener mGuidanceAdapterListener = new WorkGuidanceAdapter.OnItemBtnClickListener() {

        // In this dialog the left button deletes and the right button cancels, the reverse of
        // onDeleteComment's dialog.
        @Override
        public void onDeleteAnswer(final NewWorkGuidanceAnswerBean answerBean) {
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                    .getInstance(WorkGuidanceDetailActivity.this);
            dialogBuilder.withTitle("确定要删除学生的作业？").withMessage(null)
                    .withDividerColor(null).withButtonLeftText("删除")
                    .withButtonRightText("取消")
                    .setButtonLeftClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            deleteAnswer(answerBean);
                        }
                    }).setButtonRightClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    }).show();
        }

        // Opens the annotation dialog with the answer's first comment text and voice files, if
        // any. Submitting nothing at all deletes an existing comment. Submitting anything else
        // creates or updates one through sendComment.
        @Override
        public void onCommentClicked(final NewWorkGuidanceAnswerBean answerBean) {
            isTeacherComment = true;
            mCurGuidanceAnswerBean = answerBean;
            String evaluationContent = null;
            ArrayList<PostilRecorderFileInfo> recorderFileList = null;
            List<NewWorkGuidanceCommentBean> commentList = answerBean
                    .getCommentList();
            if (commentList != null && commentList.size() > 0) {
                NewWorkGuidanceCommentBean commentBean = commentList.get(0);
                evaluationContent = commentBean.getCommentcontent();
                recorderFileList = commentBean.getVoiceFiles();
            }
            mWorkPostilDialog = new WorkPostilDialog(WorkGuidanceDetailActivity.this,
                    evaluationContent, recorderFileList,
                    new OnRecorderFileUploadListener() {
                        @Override
                        public void onUploadSuccess(String evaluationContent,
                                ArrayList<PostilRecorderFileInfo> recorderFileList) {
                            if (TextUtils.isEmpty(evaluationContent)
                                    && (recorderFileList == null || recorderFileList
                                            .size() == 0)) {
                                // 评语内容为空
                                if (mCurGuidanceAnswerBean != null) {
                                    NewWorkGuidanceCommentBean firstCommentBean = mCurGuidanceAnswerBean
                                            .getFirstCommentBean();
                                    if (firstCommentBean != null) {
                                        sendDeleteComment(mCurGuidanceAnswerBean);
                                    }
                                }
                            } else {
                                sendComment(evaluationContent, recorderFileList);
                            }
                        }
                    });

            mWorkPostilDialog.show();

        }

        // "0" adds a praise and "1" removes one. Any other value does nothing.
        @Override
        public void onPraiseClicked(ImageView iv, TextView tv, LinearLayout layout,
                NewWorkGuidanceAnswerBean answerBean) {
            String isPraise = answerBean.getIsPraise();
            if (isPraise.equals("0")) {
                sendPraise(iv, tv, layout, answerBean);
            } else if (isPraise.equals("1")) {
                sendDelPraise(iv, tv, layout, answerBean);
            }
        }

        @Override
        public void onExtraClicked(List<NewWorkGuidanceUserAnswerBean> userList,
                WorkExtraBean extraBean) {
            openExtra(userList, extraBean);
        }

        // In this dialog the right button deletes. Only the answer's first comment is targeted,
        // through sendDeleteComment.
        @Override
        public void onDeleteComment(NewWorkGuidanceAnswerBean answerBean) {
            final String title = "删除我的评论";
            final NewWorkGuidanceAnswerBean bean = answerBean;
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                    .getInstance(WorkGuidanceDetailActivity.this);
            dialogBuilder.withTitle(title).withMessage(null)
                    .withDividerColor(null).withButtonLeftText("取消")
                    .withButtonRightText("删除")
                    .setButtonLeftClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    }).setButtonRightClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                            sendDeleteComment(bean);
                        }
                    }).show();
        }

        @Override
        public void onUploadClicked(int curCount) {
            uploadExtra(curCount);
        }

        @Override
        public void onScoreClicked(NewWorkGuidanceAnswerBean answerBean) {
            showScoreDialog(answerBean);
        }

        @Override
        public void onCopyClicked(View v) {
            showCopyWindow(v);
        }
    };

    /**
     * -1 means no grade is chosen. showScoreDialog resets it each time and sendScore is reached
     * only with an index from 0 to 3.
     */
    private int mSelectScoreIndex = -1;
    /**
     * Kept parallel to mScoreStrArray: the image at index i stands for the grade letter at index
     * i.
     */
    private final int[] mScoreImages = {
                                        R.drawable.icon_work_score_a,
                                        R.drawable.icon_work_score_b,
                                        R.drawable.icon_work_score_c,
                                        R.drawable.icon_work_score_d, };

    private final String[] mScoreStrArray = { "A", "B", "C", "D" };

    /**
     * Grid adapter for the four grade images. It reads mSelectScoreIndex from the activity to
     * highlight the chosen cell.
     */
    class ScoreAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int itemHeight;

        public ScoreAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            // Cell height is half the screen width times 0.7222, so 1080 px gives about 389 px.
            itemHeight = (int) (mScreenWidth / 2.0f * 0.7222222f);
        }

        @Override
        public int getCount() {
            return mScoreImages.length;
        }

        @Override
        public Object getItem(int position) {
            return mScoreImages[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Standard holder reuse: a recycled view keeps its holder in the tag and is not
            // inflated again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.work_score_item, null);

                holder.layout_root = (RelativeLayout) convertView
                        .findViewById(R.id.layout_root);

                holder.iv_score = (ImageView) convertView
                        .findViewById(R.id.iv_score);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.iv_score.setImageResource(mScoreImages[position]);
            holder.layout_root.setLayoutParams(new AbsListView.LayoutParams(
                    LayoutParams.MATCH_PARENT, itemHeight));

            // The chosen cell gets a flat grey. Other cells get the normal white selector, so the
            // highlight moves when the grid is notified.
            if (mSelectScoreIndex == position) {
                holder.layout_root.setBackgroundColor(Color
                        .parseColor("#f3f3f3"));
            } else {
                holder.layout_root
                        .setBackgroundResource(R.drawable.selector_bg_white);
            }

            return convertView;
        }

        class ViewHolder {
            public RelativeLayout layout_root;
            public ImageView iv_score;
        }
    }

    /**
     * Shows a bottom-anchored grade picker. OK starts disabled and is enabled by the first grid
     * tap. Confirming dismisses the dialog and sends the chosen letter.
     */
    private void showScoreDialog(final NewWorkGuidanceAnswerBean bean) {
        mSelectScoreIndex = -1;
        final Dialog dialog = new Dialog(this, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.work_score_dialog, null);
        // A minimum width larger than any screen makes the dialog content fill the window width.
        layout.setMinimumWidth(10000);

        TextView titleTv = (TextView) layout.findViewById(R.id.tv_title);
        TextView cancelTv = (TextView) layout.findViewById(R.id.tv_cancel);
        final TextView okTv = (TextView) layout.findViewById(R.id.tv_ok);

        okTv.setEnabled(false);

        titleTv.setText(String.format("批阅%s的作业", bean.getUserName()));

        cancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mSelectScoreIndex >= 0
                        && mSelectScoreIndex < mScoreStrArray.length) {
                    sendScore(bean, mScoreStrArray[mSelectScoreIndex]);
                }
            }
        });

        int[] imageDrawable = { R.drawable.icon_work_score_a,
                R.drawable.icon_work_score_b, R.drawable.icon_work_score_c,
                R.drawable.icon_work_score_d };
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < 4; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("iv", imageDrawable[i]);
            list.add(map);
        }

        GridView gridView = (GridView) layout.findViewById(R.id.gridView);
        final ScoreAdapter adapter = new ScoreAdapter(this);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                mSelectScoreIndex = position;
                okTv.setEnabled(true);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Shows a progress dialog while posting the grade. On the success code, only the local bean's
     * score changes and the list is redrawn, without a reload. Any other reply, or an error, shows
     * the same failure toast.
     */
    private void sendScore(final NewWorkGuidanceAnswerBean bean, final String score) {
        showDialog("请稍候");
        WorkGuidanceManager manager = new WorkGuidanceManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                if (!isFinishing()) {
                    dismissdialog();
                }
                Toast.makeText(WorkGuidanceDetailActivity.this, "批阅失败，请稍后再试",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissdialog();
                }

                if (result != null
                        && !TextUtils.isEmpty(result.getResult())
                        && result.getResult().equals("000000")) {
                    bean.setScore(score);
                    if (mGuidanceAdapter != null) {
                        mGuidanceAdapter.notifyDataSetChanged();
                    }
                    // The message-top helper is notified with the current time after a successful
                    // change. The comment and praise paths do the same.
                    MessageTopUtil.updateTeacherWorkMessage(
                            System.currentTimeMillis(), 0, null);
                } else {
                    Toast.makeText(WorkGuidanceDetailActivity.this, "批阅失败，请稍后再试",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        manager.batchCommentScore(mUserId, mUserName, bean.getId(), score);
    }

    /**
     * Caps attachments at 20 per answer. The answer type selects the picker: "2" gallery, "3"
     * audio, "4" video, and "1" a chooser sheet. Other types do nothing. A parent uploads as the
     * child.
     */
    private void uploadExtra(int curCount) {
        if (curCount >= 20) {
            Toast.makeText(this, "最多只能提交20个附件", Toast.LENGTH_SHORT)
                    .show();
        } else {
            String userId = mUserId;
            String userName = mUserName;
            if (mUserType.equals(UserType.PARENT.toString())) {
                userId = mChildId;
                userName = mChildName;
            }

            String answerType = mWorkGuidanceBean.getAnswerType();
            if (answerType.equals("2")) {
                openCustomGallery(userId, userName, curCount);
            } else if (answerType.equals("3")) {
                AudioRecordActivity.launchToStudentCommitGuidanceAgain(
                        WorkGuidanceDetailActivity.this, userId, userName,
                        mWorkGuidanceBean.getId());
            } else if (answerType.equals("4")) {
                openLoaclVideo(userId, userName);
            } else if (answerType.equals("1")) {
                showSheetDialog(userId, userName, curCount);
            }
        }
    }

    /**
     * Sheet buttons 1, 2 and 3 map to gallery, audio recording and video, matching the single-type
     * branches of uploadExtra.
     */
    private void showSheetDialog(final String userId, final String userName,
            final int curCount) {
        ActionSheet.showSheetByWork(this,

        new ActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton) {
                if (whichButton == 1) {
                    openCustomGallery(userId, userName, curCount);
                } else if (whichButton == 2) {
                    AudioRecordActivity.launchToStudentCommitGuidanceAgain(
                            WorkGuidanceDetailActivity.this, userId, userName,
                            mWorkGuidanceBean.getId());
                } else if (whichButton == 3) {
                    openLoaclVideo(userId, userName);
                }
            }
        }, null);
    }

    /**
     * The gallery is reached by an implicit action string, so the target must declare the same
     * action. limit is the remaining room: curCount 7 allows 13. The id extra is "pid" here but
     * "Pid" in openLoaclVideo, and each receiver must read its own spelling.
     */
    private void openCustomGallery(String userId, String userName, int curCount) {
        Intent intent = new Intent(
                "net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG");
        intent.putExtra("limit", 20 - curCount);
        intent.putExtra("UserId", userId);
        intent.putExtra("UserName", userName);
        intent.putExtra("pid", mWorkGuidanceBean.getId());
        startActivity(intent);
    }

    private void openLoaclVideo(String userId, String userName) {
        Intent intent = new Intent(
                "net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG");
        intent.putExtra("UserId", userId);
        intent.putExtra("UserName", userName);
        intent.putExtra("Pid", mWorkGuidanceBean.getId());
        startActivity(intent);
    }

    /**
     * Pictures open in a viewer built over every picture from every user's answers. Each entry
     * carries the owner's name, the text of their last answer, their picture count and their
     * position within their own pictures. Audio and video open directly, and anything else goes to
     * the preview screen.
     */
    private void openExtra(List<NewWorkGuidanceUserAnswerBean> userList,
            WorkExtraBean extraBean) {
        if (extraBean != null) {
            String extraType = extraBean.getResourceExt();
            String fileUrl = extraBean.getFileUrl1();
            if (MediaUtils.isSupportPic(extraType)) {
                int index = 0;
                int tempIndex = 0;
                List<WorkImageInfo> list = new ArrayList<WorkImageInfo>();
                for (int i = 0; i < userList.size(); i++) {
                    List<NewWorkGuidanceAnswerBean> answerList = userList.get(
                            i).getAnswerList();

                    int userImageIndex = 0;

                    int extraCount = 0;
                    // Each user is expected to have at least one answer, because the caption is
                    // taken from the last one.
                    String content = answerList.get(answerList.size() - 1)
                            .getAnswerContent();
                    // First pass: count the user's pictures across all their answers, so each
                    // viewer entry can show "n of count" for that user.
                    for (int j = 0; j < answerList.size(); j++) {
                        NewWorkGuidanceAnswerBean answerBean = answerList
                                .get(j);
                        List<WorkExtraBean> extraList = answerBean.getFileList();
                        int subCount = 0;
                        for (WorkExtraBean tempExtraBean : extraList) {
                            String tempExtraType = tempExtraBean
                                    .getResourceExt();
                            if (MediaUtils.isSupportPic(tempExtraType)) {
                                subCount += 1;
                            }
                        }
                        extraCount += subCount;
                    }

                    for (int j = 0; j < answerList.size(); j++) {
                        NewWorkGuidanceAnswerBean answerBean = answerList
                                .get(j);
                        String userName = answerBean.getUserName();
                        List<WorkExtraBean> tempFileList = answerBean
                                .getFileList();
                        for (int k = 0; k < tempFileList.size(); k++) {
                            WorkExtraBean tempExtraBean = tempFileList.get(k);
                            String tempExtraType = tempExtraBean
                                    .getResourceExt();
                            if (MediaUtils.isSupportPic(tempExtraType)) {
                                String tempUrl = tempExtraBean.getFileUrl1();
                                WorkImageInfo imageInfo = new WorkImageInfo();
                                imageInfo.setImageUrl(tempUrl);
                                imageInfo.setUserName(userName);
                                imageInfo.setContent(content);
                                imageInfo.setCount(extraCount);
                                imageInfo.setIndex(userImageIndex);
                                list.add(imageInfo);

                                // The global start index tracks the tapped URL. For example, if
                                // user A has 2 pictures and user B has 3, tapping B's second
                                // picture gives index 3. If a URL repeats, the last match wins.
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
                String filePath = FileUtil.getWorkGuidanceFilePath()
                        + File.separator + extraBean.getResourceId()
                        + extraBean.getResourceOldName();
                boolean isExist = FileUtil.checkFileExist(filePath);
                GuidancePreviewActivity.launch(WorkGuidanceDetailActivity.this,
                        convertGuidanceBean(extraBean), isExist, true);
            }
        }
    }

    /**
     * Moves the first entry with the given id to the front, in place, on the caller's list. For
     * example, [x, me, y] becomes [me, x, y]. The list is unchanged when no entry matches.
     */
    private List<NewWorkGuidanceUserAnswerBean> orderAnswerList(
            List<NewWorkGuidanceUserAnswerBean> list, String myselfId) {
        for (int i = 0; i < list.size(); i++) {
            NewWorkGuidanceUserAnswerBean bean = list.get(i);
            String userId = bean.getUserId();
            if (userId.equals(myselfId)) {
                list.remove(i);
                list.add(0, bean);
                break;
            }
        }
        return list;
    }

    /**
     * A student counts as joined only when their answer entry has a non-empty answer list.
     * Everyone else in the student list is returned, and no data yields an empty list.
     */
    private List<NewWorkGuidanceStudentBean> getUnJoinStudentList() {
        List<NewWorkGuidanceStudentBean> unJoinList = new ArrayList<NewWorkGuidanceStudentBean>();
        if (mWorkGuidanceBean != null) {
            List<NewWorkGuidanceStudentBean> studentList = mWorkGuidanceBean
                    .getStudentList();
            List<NewWorkGuidanceUserAnswerBean> userAnserList = mWorkGuidanceBean
                    .getUserAnswerList();

            List<String> joinList = new ArrayList<String>();
            if (userAnserList != null && !userAnserList.isEmpty()) {
                for (NewWorkGuidanceUserAnswerBean answerBean : userAnserList) {
                    List<NewWorkGuidanceAnswerBean> answerList = answerBean
                            .getAnswerList();
                    if (answerList != null && !answerList.isEmpty()) {
                        joinList.add(answerBean.getUserId());
                    }
                }
            }

            if (studentList != null && mWorkGuidanceBean != null) {
                for (int i = 0; i < studentList.size(); i++) {
                    NewWorkGuidanceStudentBean bean = studentList.get(i);
                    String studentId = bean.getStudentId();
                    if (!joinList.contains(studentId)) {
                        unJoinList.add(bean);
                    }
                }
            }
        }
        return unJoinList;
    }

    /**
     * Splits the student list into joined and not-joined items. Participation-only guidance uses
     * the bean's join list. Otherwise a student counts as joined if they have an entry in
     * mUserAnswerList with a non-empty answer list. The answer branch expects the student list to
     * be non-null.
     */
    private void refreshStudentList() {
        List<HomeWorUncommitkItem> unCommitList = new ArrayList<HomeWorUncommitkItem>();
        List<HomeWorUncommitkItem> joinList = new ArrayList<HomeWorUncommitkItem>();
        if (mWorkGuidanceBean != null) {
            List<NewWorkGuidanceStudentBean> studentList = mWorkGuidanceBean
                    .getStudentList();
            List<String> userJoinList = mWorkGuidanceBean.getJoinList();
            if (mWorkGuidanceBean.getNeedAnswer().equals("0")) {
                if (studentList != null) {
                    for (int i = 0; i < studentList.size(); i++) {
                        NewWorkGuidanceStudentBean bean = studentList.get(i);
                        String studentId = bean.getStudentId();
                        HomeWorUncommitkItem studentBean = new HomeWorUncommitkItem();
                        studentBean.setSid(studentId);
                        studentBean.setsName(bean.getUserName());
                        if (!userJoinList.contains(studentId)) {
                            unCommitList.add(studentBean);
                        } else {
                            joinList.add(studentBean);
                        }
                    }
                }
            } else {
                List<String> tempJoinList = new ArrayList<String>();
                for (NewWorkGuidanceUserAnswerBean answerBean : mUserAnswerList) {
                    List<NewWorkGuidanceAnswerBean> answerList = answerBean
                            .getAnswerList();
                    if (answerList != null && !answerList.isEmpty()) {
                        tempJoinList.add(answerBean.getUserId());
                    }
                }

                for (int i = 0; i < studentList.size(); i++) {
                    NewWorkGuidanceStudentBean bean = studentList.get(i);
                    String studentId = bean.getStudentId();
                    HomeWorUncommitkItem studentBean = new HomeWorUncommitkItem();
                    studentBean.setSid(studentId);
                    studentBean.setsName(bean.getUserName());
                    if (!tempJoinList.contains(studentId)) {
                        unCommitList.add(studentBean);
                    } else {
                        joinList.add(studentBean);
                    }
                }
            }
        }

        // The member lists are refilled in place and then handed to the adapter again, so it sees
        // the current contents.
        mUncommitkItems.clear();
        mUncommitkItems.addAll(unCommitList);
        mGuidanceAdapter.setUnSubmitList(mUncommitkItems);

        mJoinItems.clear();
        mJoinItems.addAll(joinList);
        mGuidanceAdapter.setJoinList(mJoinItems);
    }

    /**
     * Ignored while a request is running. A parent sends the child's name and id along with their
     * own user id. On success the reply replaces mWorkGuidanceBean and mUserAnswerList, after
     * which every dependent view is rebuilt. Failures go through requestFailed.
     */
    private void requestDetailData() {
        if (!isRequesting) {
            isRequesting = true;
            WorkGuidanceDetaillManager manager = new WorkGuidanceDetaillManager();
            manager.setOnWebLoadListener(new OnWebLoadListener<NewWorkGuidanceDetailBean>() {
                public void OnStart() {
                    Log.e("GuidanceDetail", "OnStart");
                }

                public void OnError(String error) {
                    Log.e("GuidanceDetail", "OnError, error=" + error);
                    if (!isFinishing()) {
                        dismissdialog();
                    }
                    requestFailed(error);
                }

                public void OnEnd(NewWorkGuidanceDetailBean result) {
                    Log.e("GuidanceDetail", "OnEnd, result=" + result);
                    if (!isFinishing()) {
                        dismissdialog();
                    }
                    if (result == null) {
                        requestFailed("请求数据异常");
                    } else {
                        if (result.getResult() == null) {
                            requestFailed("请求数据异常");
                        } else {
                            String resultCode = result.getResult();
                            if (resultCode.equals("000000")) {
                                mWorkGuidanceBean = result.getData();
                                // An empty id is treated as a deleted guidance. The toast is shown
                                // and the method returns before any view refresh.
                                if (TextUtils
                                        .isEmpty(mWorkGuidanceBean.getId())) {
                                    Toast.makeText(
                                            WorkGuidanceDetailActivity.this,
                                            "您要查询的导学已经不存在",
                                            Toast.LENGTH_SHORT).show();
                                    isRequesting = false;
                                    return;
                                }

                                if (mNewHomeWorkItem != null) {
                                    if (mNewHomeWorkItem.getNeedAnswer().equals(
                                            "0")) {
                                        if (mUserType
                                                .equals(UserType.PARENT
                                                        .toString())
                                                || mUserType
                                                        .equals(UserType.STUDENT
                                                                .toString())) {
                                            if (mNewHomeWorkItem.getHasSubmit() == 1) { // 未参与，刷新首页的列表。如果从消息列表过来的就不用通知消息列表更新
                                                sendSubmitSuccessMsg(1, 2);
                                            }
                                        }
                                    }
                                }

                                // A null resource list leaves the previous extras on screen. An
                                // empty one shows the empty-resource view.
                                List<WorkExtraBean> resourceList = mWorkGuidanceBean
                                        .getResourceList();
                                if (resourceList != null) {
                                    mAllExtraList = resourceList;
                                    setExtraNumView();
                                    if (!mAllExtraList.isEmpty()) {
                                        mExtraLayout.setVisibility(View.VISIBLE);
                                        mEmptyExtraView.setVisibility(View.GONE);
                                        initHeaderExtraLayout(mAllExtraList);
                                    } else {
                                        mExtraLayout.setVisibility(View.GONE);
                                        mEmptyExtraView
                                                .setVisibility(View.VISIBLE);
                                    }
                                }

                                List<NewWorkGuidanceUserAnswerBean> userAnserList = mWorkGuidanceBean
                                        .getUserAnswerList();
                                // Cleared before refilling, so answers removed on the server
                                // disappear. Students and parents see their own answer first.
                                mUserAnswerList.clear();
                                if (userAnserList != null
                                        && !userAnserList.isEmpty()) {
                                    if (mUserType.equals(UserType.PARENT
                                            .toString())) {
                                        mUserAnswerList.addAll(orderAnswerList(
                                                userAnserList, mChildId));
                                    } else if (mUserType
                                            .equals(UserType.STUDENT.toString())) {
                                        mUserAnswerList.addAll(orderAnswerList(
                                                userAnserList, mUserId));
                                    } else {
                                        mUserAnswerList.addAll(userAnserList);
                                    }
                                }

                                // The order matters. refreshQuestionAnswerMembers fills the member
                                // list before setListViewAdapter redraws, and refreshView runs
                                // setBottomViewVisible, which can update the item's hasSubmit.
                                initEmptyLayout();
                                initQuetionHeader();
                                refreshNumView();
                                setEmptyLayoutVisible();
                                refreshQuestionAnswerMembers();
                                setListViewAdapter();
                                refreshView();
                                mScrollView.onRefreshComplete();
                                isRequesting = false;

                                // The header tabs unlock only after the first successful load, so
                                // a tab cannot be picked before counts and lists exist.
                                layTabConfirm.findViewById(R.id.mtab_group)
                                        .findViewById(R.id.rb_tab_1)
                                        .setEnabled(true);
                                layTabConfirm.findViewById(R.id.mtab_group)
                                        .findViewById(R.id.rb_tab_2)
                                        .setEnabled(true);
                            } else if (resultCode.equals("000001")) {
                                requestFailed("请求失败");
                            } else if (resultCode.equals("000003")) {
                                requestFailed("无此作业");
                            } else if (resultCode.equals("000004")) {
                                requestFailed("该作业已删除");
                            } else {
                                requestFailed("请求失败");
                            }
                        }
                    }
                }
            });

            if (mUserType.equals(UserType.PARENT.toString())) {
                manager.request(mUserId, mChildName, mUserType, mPhid, mChildId);
            } else {
                manager.request(mUserId, mUserName, mUserType, mPhid, null);
            }
        }
    }

    /**
     * Ends the refresh animation and clears the single-flight guard so the user can pull again.
     * The toast is skipped for an empty message or a finishing screen.
     */
    private void requestFailed(String desc) {
        mScrollView.onRefreshComplete();
        isRequesting = false;
        if (!isFinishing()) {
            if (!TextUtils.isEmpty(desc)) {
                Toast.makeText(this, desc, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps only members whose status is 1 and hands the same list to the adapter. The item click
     * handler reads it to build the analysis list.
     */
    private void refreshQuestionAnswerMembers() {
        mQuestionAnswerMemberList.clear();
        List<WorkGuidanceQuestionMemberBean> memberList = mWorkGuidanceBean
                .getQuestionMemberList();
        if (memberList != null) {
            for (int i = 0; i < memberList.size(); i++) {
                WorkGuidanceQuestionMemberBean bean = memberList.get(i);
                if (bean.getStatus() == 1) {
                    mQuestionAnswerMemberList.add(bean);
                }
            }
        }
        mGuidanceAdapter.setQuestionList(mQuestionAnswerMemberList);
    }

    /**
     * Chooses how to render the guidance body. HTML-looking content goes into the WebView with
     * JavaScript on, and plain text goes into the collapsible view with copy on long-press. Tab
     * counts are refreshed at the end.
     */
    private void refreshView() {
        setListViewBgColor();
        setBottomViewVisible();
        setHeaderViewData();

        if (contentIsHtml(mWorkGuidanceBean.getContent())) {
            mWebviewLayout.setVisibility(View.VISIBLE);
            mHeaderDescWebTv.setVisibility(View.VISIBLE);
            mContentTv.setVisibility(View.GONE);
            mHeaderDescWeb.getSettings().setDefaultTextEncodingName("UTF-8");
            mHeaderDescWeb.getSettings().setJavaScriptEnabled(true);
            mHeaderDescWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            
            mHeaderDescWeb.setWebViewClient(new WebViewClient());
            mHeaderDescWeb.setWebChromeClient(new WebChromeClient());
            // A null base URL means relative links in the content have no base to resolve against.
            mHeaderDescWeb.loadDataWithBaseURL(null,
                    mWorkGuidanceBean.getContent(), "text/html", "charset=UTF-8", null);
        } else {
            mWebviewLayout.setVisibility(View.GONE);
            mContentTv.setVisibility(View.VISIBLE);
            // The text starts collapsed. Collapsing it again switches pull-to-refresh back on so
            // the list can reload.
            mContentTv.setDefaultLineCount(8);
            mContentTv.setShowMaxLineCount(9);
            mContentTv.setShrinkupText("收起");
            mContentTv.setShrinkupColor(0xFF353535);
            mContentTv.setSpreadText("展开全文...");
            mContentTv.setSpreadColor(0xFF81BE6B);
            mContentTv.setDesc(mWorkGuidanceBean
                    .getContent());
            mContentTv
                    .setOnCollapsibleListener(new CollapsibleTextView.OnCollapsibleListener() {

                        @Override
                        public void onShrinkupChaged() {
                            Log.i("GuidanceDetail", "text--->onShrinkupChaged");
                            mScrollView.setMode(Mode.PULL_FROM_START);
                        }

                        @Override
                        public void onSpreadChanged() {
                            Log.e("GuidanceDetail", "text--->onSpreadChanged");
                        }
                    });
            
            mContentTv.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The highlight set here is cleared by the popup's dismiss listener in
                    // initPopWindow.
                    mContentTv.getDescTv().setBackgroundColor(Color.parseColor("#E3EFDF"));
                    showCopyWindow(v);
                    return true;
                }
            });
        }

        refreshNumView();
    }

    /**
     * A string counts as HTML only if it contains both "<" and "</". "<b>x</b>" passes; "a < b"
     * and a lone "<br/>" do not.
     */
    private boolean contentIsHtml(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }

        if (string.contains("<") && string.contains("</")) {
            return true;
        }
        return false;
    }

    /**
     * Runs only when an answer type is present. All three branches set 0xFFF6F6FA.
     */
    private void setListViewBgColor() {
        if (mWorkGuidanceBean != null) {
            String answerType = mWorkGuidanceBean.getAnswerType();
            if (answerType != null) {
                if (answerType.equals("1")) {
                    mScrollView.setBackgroundColor(0xFFF6F6FA);
                } else if (answerType.equals("2") || answerType.equals("3")
                        || answerType.equals("4")) {
                    mScrollView.setBackgroundColor(0xFFF6F6FA);
                } else {
                    mScrollView.setBackgroundColor(0xFFF6F6FA);
                }
            }
        }
    }

    /**
     * Rebuilds the student split first so the counts are current. For example, with 30 students
     * and 25 answers, needAnswer "1" shows submitted 25 and not submitted 5. The submitted count
     * is the answer-list size, while the joined count comes from mJoinItems.
     */
    private void refreshNumView() {
        refreshStudentList();
        if (mWorkGuidanceBean.getNeedAnswer().equals("1")) {
            mTabConfirmBtn.setText("已提交" + mUserAnswerList.size() + "人");
            mTabUnconfirmBtn.setText("未提交" + mUncommitkItems.size() + "人");

            mTabBarConfirmBtn.setText("已提交" + mUserAnswerList.size() + "人");
            mTabBarUnconfirmBtn.setText("未提交" + mUncommitkItems.size() + "人");
        } else {
            mTabConfirmBtn.setText("已参与" + mJoinItems.size() + "人");
            mTabUnconfirmBtn.setText("未参与" + mUncommitkItems.size() + "人");

            mTabBarConfirmBtn.setText("已参与" + mJoinItems.size() + "人");
            mTabBarUnconfirmBtn.setText("未参与" + mUncommitkItems.size() + "人");
        }
    }

    /**
     * The title says "not submitted" or "not joined" depending on needAnswer, matching the tab
     * labels.
     */
    private void showSendMessageDialog() {
        String title;
        if (mWorkGuidanceBean.getNeedAnswer().equals("1")) {
            title = "确定对未提交作业的学生发送作业提醒？";
        } else {
            title = "确定对未参与作业的学生发送作业提醒？";
        }

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(this);
        dialogBuilder.withTitle(title).withMessage(null)
                .withDividerColor(null).withButtonLeftText("取消")
                .withButtonRightText("催作业")
                .setButtonLeftClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).setButtonRightClick(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        sendMessage();
                    }
                }).show();
    }

    private void sendMessage() {
        // Builds the reminder payload. The work title is trimmed by interceptionText for the
        // short-content field, and the reminder goes to the ids of every student in
        // mUncommitkItems.
        JSONObject msgJsonObject = new JSONObject();
        try {
            // The reminder text quotes the list item's content. That item is null when the
            // screen was opened from a message, so the detail's chapter name and subject are used.
            String workTitle = mNewHomeWorkItem != null ? mNewHomeWorkItem.getContent()
                    : mWorkGuidanceBean.getChapterName();
            String workSubject = mNewHomeWorkItem != null ? mNewHomeWorkItem.getSubject()
                    : mWorkGuidanceBean.getSubject();
            String msgdesc = "\"" + workTitle + "\"任务要记得及时完成哦";
            msgJsonObject.put("catagoryid", 6);
            msgJsonObject.put("subtype", "t0");
            msgJsonObject.put("msgdesc", msgdesc);
            msgJsonObject.put("headiconid", EyuPreference.I().getPersonId());
            msgJsonObject.put("headiconurl", "headiconurl");
            msgJsonObject.put("workid", mPhid);
            msgJsonObject.put("catagoryname", "提醒作业");
            msgJsonObject.put("workiconurl", "aaa");
            msgJsonObject.put("cid", mClassId);
            msgJsonObject.put("coursename", workSubject);
            String desc = interceptionText(workTitle);
            msgJsonObject.put("jobcontforshort", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HomeWorkSendRemindManager remindManager = new HomeWorkSendRemindManager();
        remindManager
                .setOnWebLoadListener(new OnWebLoadListener<String>() {

                    @Override
                    public void OnStart() {
                        // The reminder row is disabled for the duration of the request so repeated
                        // taps cannot send duplicates. Both the error and end callbacks enable it
                        // again.
                        mNotifyLayout.setEnabled(false);
                        if (!isFinishing()) {
                            showDialog("正在发送");
                        }
                    }

                    @Override
                    public void OnError(String error) {
                        mNotifyLayout.setEnabled(true);
                        if (!isFinishing()) {
                            dismissdialog();
                            if (!TextUtils.isEmpty(error)) {
                                Toast.makeText(getApplicationContext(), error,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void OnEnd(String result) {
                        mNotifyLayout.setEnabled(true);
                        if (!isFinishing()) {
                            dismissdialog();
                            // Success is signalled only by the string "200". Any other non-error
                            // reply closes the dialog without a toast.
                            if (!TextUtils.isEmpty(result)
                                    && "200".equals(result)) {
                                Toast.makeText(getApplicationContext(),
                                        "发送提醒成功", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

        remindManager.sendRemind(updateReceiveIds(), msgJsonObject.toString());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_teacher_send_remind_guidance");
        UmengEvent.addEvent(this, "action_work_detail", map);
    }

    /**
     * Joins the not-submitted student ids with commas and no trailing comma. ["s1", "s2", "s3"]
     * gives "s1,s2,s3", and an empty list gives "".
     */
    private String updateReceiveIds() {
        String ids = "";
        if (mUncommitkItems != null) {
            int size = mUncommitkItems.size();
            if (size > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    HomeWorUncommitkItem item = mUncommitkItems.get(i);
                    buffer.append(item.getSid());
                    if (i != (size - 1)) {
                        buffer.append(",");
                    }
                }
                ids = buffer.toString();
            }
        }
        return ids;
    }

    /**
     * Text longer than 40 characters keeps its first 39. A 45-character title becomes 39
     * characters, while exactly 40 is kept whole. Empty or null becomes a single space.
     */
    private String interceptionText(String text) {
        String desc;

        if (TextUtils.isEmpty(text)) {
            desc = " ";
        } else {
            if (text.length() > 40) {
                desc = text.substring(0, 39);
            } else {
                desc = text;
            }
        }
        return desc;
    }

    /**
     * While the comment panel is open, back closes it and saves the draft instead of leaving the
     * screen.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_bottom_comment: {
            hideInputMethod();
        }
            break;
        // The over-limit check breaks before hideInputMethod, so the panel stays open with the
        // text intact. Outside teacher mode nothing is sent and the text is kept as a draft.
        case R.id.btn_comment_send: {
            if (isTeacherComment) {
                String comment = mCommentEdit.getText().toString();
                if (comment != null) {
                    if (comment.length() > COMMENT_LIMIT) {
                        Toast.makeText(this, "评论内容不能超过140字",
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                sendComment(comment, null);
            }

            hideInputMethod();
        }
            break;
        }
    }

    /**
     * Breaking right after the removal is what lets the for-each loop modify the list without a
     * ConcurrentModificationException. The list screen is then told of the change, and the counts,
     * bottom bar, placeholders and rows are refreshed.
     */
    private void deleteAnswerBean(String userId) {
        if (!mUserAnswerList.isEmpty()) {
            for (NewWorkGuidanceUserAnswerBean userAnserBean : mUserAnswerList) {
                if (userAnserBean.getUserId().equals(userId)) {
                    mUserAnswerList.remove(userAnserBean);
                    mWorkGuidanceBean.getJoinList().remove(
                            userAnserBean.getUserId());
                    sendSubmitSuccessMsg(2, 1);

                    refreshNumView();
                    setBottomViewVisible();
                    deleteJoinList(userAnserBean.getUserId());
                    setEmptyLayoutVisible();
                    if (mGuidanceAdapter != null) {
                        mGuidanceAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    private void deleteJoinList(String userId) {
        if (mWorkGuidanceBean != null) {
            List<String> joinList = mWorkGuidanceBean.getJoinList();
            if (joinList.contains(userId)) {
                joinList.remove(userId);
            }
        }
    }

    /**
     * The answer is identified by its owner's user id and the guidance id. The local list changes
     * only when the reply carries the success code.
     */
    private void deleteAnswer(final NewWorkGuidanceAnswerBean bean) {
        showDialog("请稍候");
        WorkGuidanceDetailDeleteAnswerManager manager = new WorkGuidanceDetailDeleteAnswerManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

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

                if (result != null) {
                    Log.e("GuidanceDetail",
                            "deleteAnswer, result = " + result.getResult());
                    if (result.getResult().equals("000000")) {
                        deleteAnswerBean(bean.getUserId());
                    }
                }
            }
        });
        manager.deleteAnswer(bean.getUserId(), mWorkGuidanceBean.getId());
    }

    /**
     * Voice files are converted to JSON, skipping any that yield null. commentId is null when the
     * answer has no comment yet. On success addCommentView mirrors this by inserting a new comment
     * or updating the first one, and the draft for that student is dropped.
     */
    private void sendComment(final String evaluationContent,
            final ArrayList<PostilRecorderFileInfo> recorderFileList) {
        showDialog("正在发送");
        WorkGuidanceDetailAddCommentManager manager = new WorkGuidanceDetailAddCommentManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                Log.e("GuidanceDetail", "homeWorkDetailComment, error = " + error);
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
                    Log.e("GuidanceDetail", "sendComment, result = " + result.getResult());
                    if (result.getResult().equals("000000")) {
                        // The id returned by the server becomes the new comment's id, so a later
                        // delete can find it by id.
                        addCommentView(mCurGuidanceAnswerBean, result.getData(),
                                evaluationContent, recorderFileList);
                        removeCommentCacheByStudentId(mCurGuidanceAnswerBean
                                .getUserId());
                        MessageTopUtil.updateTeacherWorkMessage(
                                System.currentTimeMillis(), 0, null);
                    } else {
                        if (!TextUtils.isEmpty(result.getDesc())) {
                            ToastUtil.showToast(WorkGuidanceDetailActivity.this,
                                    result.getDesc());
                        }
                    }
                }
            }
        });
        JSONArray voiceArray = new JSONArray();
        if (recorderFileList != null) {
            for (PostilRecorderFileInfo object : recorderFileList) {
                JSONObject voiceObject = object.getGuidanceJson();
                if (voiceObject != null) {
                    voiceArray.put(voiceObject);
                }
            }
        }

        String answerId = mCurGuidanceAnswerBean.getId();
        String commentId = null;
        NewWorkGuidanceCommentBean commentBean = mCurGuidanceAnswerBean
                .getFirstCommentBean();
        if (commentBean != null) {
            commentId = commentBean.getId();
        }
        manager.send(answerId, commentId, evaluationContent, mUserId, mUserName,
                voiceArray);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_comment_guidance");
        UmengEvent.addEvent(this, "action_work_detail", map);
    }

    /**
     * Always targets the answer's first comment, so the comment list must be non-empty. On success
     * the comment is removed locally by that same id.
     */
    private void sendDeleteComment(final NewWorkGuidanceAnswerBean bean) {
        showDialog("正在删除");
        WorkGuidanceDetailDeleteCommentManager manager = new WorkGuidanceDetailDeleteCommentManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                Log.e("GuidanceDetail", "homeWorkDetailComment, error = " + error);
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
                    Log.e("GuidanceDetail", "sendComment, result = " + result.getResult());
                    if (result.getResult().equals("000000")) {
                        String deleteCommentId = bean.getCommentList().get(0)
                                .getId();
                        deleteCommentView(bean, deleteCommentId);
                        MessageTopUtil.updateTeacherWorkMessage(
                                System.currentTimeMillis(), 0, null);
                    }
                }
            }
        });
        manager.send(bean.getCommentList().get(0).getId());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_comment_delete_guidance");
        UmengEvent.addEvent(this, "action_work_detail", map);
    }

    /**
     * Praise is applied optimistically before the request, and view tags coordinate the animation
     * with the network reply. tag_praise_click blocks repeat taps, tag_praise_anim and
     * tag_praise_network mark what is still running, and tag_praise_success holds the outcome.
     * Whichever finishes second applies the result and clears the click tag.
     */
    private void sendPraise(final ImageView iv, final TextView tv,
            final LinearLayout layout, final NewWorkGuidanceAnswerBean bean) {
        boolean result = bean.getIsPraise().equals("1");
        if (!result) {
            if (iv.getTag(R.id.tag_praise_click) == null
                    || !(Boolean) iv.getTag(R.id.tag_praise_click)) {
                addPraise(bean);
            } else {
                return;
            }
            iv.setTag(R.id.tag_praise_click, true);
            WorkGuidanceDetailAddPraiseManager manager = new WorkGuidanceDetailAddPraiseManager();
            manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

                @Override
                public void OnStart() {
                    iv.setTag(R.id.tag_praise_network, true);
                    iv.setImageResource(R.drawable.icon_work_detail_item_check);
                    Animation anim = AnimationUtils.loadAnimation(
                            WorkGuidanceDetailActivity.this, R.anim.anim_small);
                    anim.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!isFinishing()) {
                                iv.setTag(R.id.tag_praise_anim, false);
                                // If the network reply has already arrived (network tag false),
                                // the animation end applies it. For example, a reply at 100 ms and
                                // an animation ending at 300 ms are settled here.
                                if (iv.getTag(R.id.tag_praise_network) != null
                                        && !((Boolean) iv
                                                .getTag(R.id.tag_praise_network))) {
                                    if (iv.getTag(R.id.tag_praise_success) != null) {
                                        if ((Boolean) iv
                                                .getTag(R.id.tag_praise_success)) { // 点赞动画结束且接口返回点赞成功。刷新点赞列表布局
                                            updateAddPraiseSuccessUI(tv,
                                                    layout, bean);
                                        } else { // 点赞动画结束且接口返回点赞失败。撤销点赞记录并刷新布局
                                            delPraise(bean);
                                            updateAddPraiseFailedUI(tv, layout,
                                                    bean);
                                        }
                                    }
                                    if (mGuidanceAdapter != null) {
                                        mGuidanceAdapter.notifyDataSetChanged();
                                    }
                                    iv.setTag(R.id.tag_praise_click, false);
                                }
                            }
                        }
                    });
                    iv.startAnimation(anim);
                    iv.setTag(R.id.tag_praise_anim, true);
                }

                @Override
                public void OnError(String error) {
                    Log.e("GuidanceDetail", "sendPraise, error = " + error);
                    if (!isFinishing()) {
                        iv.setTag(R.id.tag_praise_network, false);
                        iv.setTag(R.id.tag_praise_success, false);
                        // An error that arrives after the animation has ended is settled here: the
                        // praise is undone. If the animation is still running, settling is left to
                        // onAnimationEnd.
                        if (iv.getTag(R.id.tag_praise_anim) != null
                                && !(Boolean) iv.getTag(R.id.tag_praise_anim)) { // 点赞动画已经结束。撤销点赞记录并刷新布局
                            delPraise(bean);
                            updateAddPraiseFailedUI(tv, layout, bean);
                            if (mGuidanceAdapter != null) {
                                mGuidanceAdapter.notifyDataSetChanged();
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
                            Log.e("GuidanceDetail",
                                    "sendPraise, result = " + result.getResult());
                            if (result.getResult().equals("000000")) {
                                iv.setTag(R.id.tag_praise_success, true);
                                // After a successful praise, the teacher's praise also notifies
                                // the answer's owner through sendPraiseMessage.
                                sendPraiseMessage(bean.getUserId(), mPhid, 92,
                                        "点赞提醒");
                                MessageTopUtil.updateTeacherWorkMessage(
                                        System.currentTimeMillis(), 0, null);
                            } else {
                                delPraise(bean);
                                updateAddPraiseFailedUI(tv, layout, bean);
                            }
                        }

                        // 点赞动画已经结束时才刷新数据
                        if (iv.getTag(R.id.tag_praise_anim) != null
                                && !(Boolean) iv.getTag(R.id.tag_praise_anim)) {
                            if (mGuidanceAdapter != null) {
                                mGuidanceAdapter.notifyDataSetChanged();
                            }
                            iv.setTag(R.id.tag_praise_click, false);
                        }
                    }
                }
            });
            manager.send(bean.getId(), mUserId, mUserName);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "work_praise_guidance");
            UmengEvent.addEvent(this, "action_work_detail", map);
        }
    }

    /**
     * Sends a notification only when the viewer is a teacher. Like sendMessage, it takes the title
     * from the list item if present and otherwise from the fetched chapter name.
     */
    private void sendPraiseMessage(String toid, String workid,
            int catagoryType, String catagoryname) {
        if (mUserType.equals(UserType.TEACHER.toString())) {
            JSONObject msgJsonObject = new JSONObject();
            try {
                msgJsonObject.put("catagoryid", catagoryType);
                msgJsonObject.put("subtype", "t0");
                msgJsonObject.put("msgdesc", mNewHomeWorkItem != null
                        ? mNewHomeWorkItem.getContent()
                        : mWorkGuidanceBean.getChapterName());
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
            remindManager
                    .setOnWebLoadListener(new OnWebLoadListener<String>() {

                        @Override
                        public void OnStart() {
                        }

                        @Override
                        public void OnError(String error) {

                        }

                        @Override
                        public void OnEnd(String result) {
                            if (!TextUtils.isEmpty(result)
                                    && "200".equals(result)) {

                            }
                        }
                    });

            remindManager.sendRemind(toid, msgJsonObject.toString());
        }
    }

    /**
     * Mirror of sendPraise for removing a praise. The praise is removed locally first and restored
     * by addPraise if the request fails, with the same tag handshake between animation and reply.
     */
    private void sendDelPraise(final ImageView iv, final TextView tv,
            final LinearLayout layout, final NewWorkGuidanceAnswerBean bean) {
        boolean result = bean.getIsPraise().equals("0");
        if (!result) {
            if (iv.getTag(R.id.tag_praise_click) == null
                    || !(Boolean) iv.getTag(R.id.tag_praise_click)) {
                delPraise(bean);
            } else {
                return;
            }
            iv.setTag(R.id.tag_praise_click, true);
            WorkGuidanceDetailAddPraiseManager manager = new WorkGuidanceDetailAddPraiseManager();
            manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

                @Override
                public void OnStart() {
                    iv.setTag(R.id.tag_praise_network, true);
                    iv.setImageResource(R.drawable.icon_work_detail_item_uncheck);
                    Animation anim = AnimationUtils.loadAnimation(
                            WorkGuidanceDetailActivity.this, R.anim.anim_small);
                    anim.setAnimationListener(new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (!isFinishing()) {
                                iv.setTag(R.id.tag_praise_anim, false);
                                if (iv.getTag(R.id.tag_praise_network) != null
                                        && !((Boolean) iv
                                                .getTag(R.id.tag_praise_network))) {
                                    if (iv.getTag(R.id.tag_praise_success) != null) {
                                        if ((Boolean) iv
                                                .getTag(R.id.tag_praise_success)) { // 动画结束且接口返回取消点赞成功。刷新点赞列表布局
                                            updateDelPraiseSuccessUI(tv,
                                                    layout, bean);
                                        } else { // 动画结束且接口返回取消点赞失败。恢复点赞记录并刷新布局
                                            addPraise(bean);
                                            updateDelPraiseFailedUI(tv,
                                                    layout, bean);
                                        }
                                    }
                                    if (mGuidanceAdapter != null) {
                                        mGuidanceAdapter.notifyDataSetChanged();
                                    }
                                    iv.setTag(R.id.tag_praise_click, false);
                                }
                            }
                        }
                    });
                    iv.startAnimation(anim);
                    iv.setTag(R.id.tag_praise_anim, true);
                }

                @Override
                public void OnError(String error) {
                    Log.e("GuidanceDetail", "sendDelPraise, error = " + error);
                    if (!isFinishing()) {
                        iv.setTag(R.id.tag_praise_network, false);
                        iv.setTag(R.id.tag_praise_success, false);
                        if (iv.getTag(R.id.tag_praise_anim) != null
                                && !(Boolean) iv.getTag(R.id.tag_praise_anim)) { // 动画已经结束。恢复点赞记录并刷新布局
                            addPraise(bean);
                            updateDelPraiseFailedUI(tv, layout, bean);
                            if (mGuidanceAdapter != null) {
                                mGuidanceAdapter.notifyDataSetChanged();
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
                            Log.e("GuidanceDetail",
                                    "sendDelPraise, result = "
                                            + result.getResult());
                            if (result.getResult().equals("000000")) {
                                iv.setTag(R.id.tag_praise_success, true);
                                MessageTopUtil.updateTeacherWorkMessage(
                                        System.currentTimeMillis(), 0, null);
                            } else {
                                addPraise(bean);
                                updateDelPraiseFailedUI(tv, layout, bean);
                            }
                        }

                        // 动画已经结束时才刷新数据
                        if (iv.getTag(R.id.tag_praise_anim) != null
                                && !(Boolean) iv.getTag(R.id.tag_praise_anim)) {
                            if (mGuidanceAdapter != null) {
                                mGuidanceAdapter.notifyDataSetChanged();
                            }
                            iv.setTag(R.id.tag_praise_click, false);
                        }
                    }
                }
            });
            manager.sendDelPraise(bean.getId(), mUserId);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "work_praise_delete_guidance");
            UmengEvent.addEvent(this, "action_work_detail", map);
        }
    }

    /**
     * Inserts a new comment at index 0 so it becomes the first comment, which later edits and
     * deletes target. If a first comment already exists, its text and voice files are replaced in
     * place.
     */
    private void addCommentView(NewWorkGuidanceAnswerBean answerBean,
            String commentId, String comentContent,
            ArrayList<PostilRecorderFileInfo> recorderFileList) {
        NewWorkGuidanceCommentBean curCommentBean = answerBean
                .getFirstCommentBean();
        if (curCommentBean == null) {
            List<NewWorkGuidanceCommentBean> commentList = answerBean
                    .getCommentList();
            NewWorkGuidanceCommentBean commentBean = new NewWorkGuidanceCommentBean();
            commentBean.setId(commentId);
            commentBean.setAnswerid(answerBean.getId());
            commentBean.setCommentcontent(comentContent);
            commentBean.setUserid(mUserId);
            commentBean.setUsername(mUserName);
            if (recorderFileList != null) {
                commentBean.setVoiceFiles(recorderFileList);
            }
            commentList.add(0, commentBean);
        } else {
            curCommentBean.setVoiceFiles(recorderFileList);
            curCommentBean.setCommentcontent(comentContent);
        }

        if (mGuidanceAdapter != null) {
            mGuidanceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first comment with the given id. Breaking right after the removal avoids
     * modifying the list while it is still being iterated.
     */
    private void deleteCommentView(NewWorkGuidanceAnswerBean answerBean,
            String deleteCommentId) {
        List<NewWorkGuidanceCommentBean> commentList = answerBean
                .getCommentList();
        for (NewWorkGuidanceCommentBean commentBean : commentList) {
            String commentId = commentBean.getId();
            if (commentId.equals(deleteCommentId)) {
                commentList.remove(commentBean);
                break;
            }
        }

        if (mGuidanceAdapter != null) {
            mGuidanceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The new entry carries only the user's name, which is what delPraise matches on. The praise
     * flag is set to "1" so the next tap removes the praise.
     */
    private void addPraise(NewWorkGuidanceAnswerBean answerBean) {
        List<NewWorkGuidancePraiseBean> praiseList = answerBean
                .getPraiseList();
        NewWorkGuidancePraiseBean praiseBean = new NewWorkGuidancePraiseBean();
        praiseBean.setUserName(mUserName);
        praiseList.add(praiseBean);
        answerBean.setIsPraise("1");
    }

    /**
     * Removes the first praise whose name equals the user's name (the same value addPraise stores)
     * and sets the flag back to "0".
     */
    private void delPraise(NewWorkGuidanceAnswerBean answerBean) {
        List<NewWorkGuidancePraiseBean> praiseList = answerBean
                .getPraiseList();
        for (NewWorkGuidancePraiseBean praiseBean : praiseList) {
            if (praiseBean.getUserName().equals(mJyUser.getName())) {
                praiseList.remove(praiseBean);
                break;
            }
        }
        answerBean.setIsPraise("0");
    }

    /**
     * Adds 1 to the count text, so "3" becomes "4". An empty label becomes "1". The praise row is
     * then rebuilt from the bean's list.
     */
    private void updateAddPraiseSuccessUI(TextView tv, LinearLayout layout,
            NewWorkGuidanceAnswerBean bean) {
        if (tv != null) {
            String numStr = tv.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                int num = Integer.valueOf(numStr).intValue();
                tv.setText(String.valueOf(num + 1));
            } else {
                tv.setText("1");
            }
        }
        if (mGuidanceAdapter != null) {
            mGuidanceAdapter.addPraiseLayout(layout, bean.getPraiseList());
            mGuidanceAdapter.setCommentLayoutVisible(layout);
        }
    }

    /**
     * Takes back the optimistic count. A count of 1 goes to an empty label rather than "0".
     */
    private void updateAddPraiseFailedUI(TextView tv, LinearLayout layout,
            NewWorkGuidanceAnswerBean bean) {
        if (tv != null) {
            String numStr = tv.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                int num = Integer.valueOf(numStr).intValue();
                if (num == 1) {
                    tv.setText("");
                } else if (num > 1) {
                    tv.setText(String.valueOf(num - 1));
                }
            }
        }
        if (mGuidanceAdapter != null) {
            mGuidanceAdapter.addPraiseLayout(layout, bean.getPraiseList());
            mGuidanceAdapter.setCommentLayoutVisible(layout);
        }
    }

    /**
     * Same decrement as the failure path of adding. This path also empties the praise layout
     * before rebuilding it.
     */
    private void updateDelPraiseSuccessUI(TextView tv, LinearLayout layout,
            NewWorkGuidanceAnswerBean bean) {
        if (tv != null) {
            String numStr = tv.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                int num = Integer.valueOf(numStr).intValue();
                if (num == 1) {
                    tv.setText("");
                } else if (num > 1) {
                    tv.setText(String.valueOf(num - 1));
                }
            }
        }

        if (mGuidanceAdapter != null) {
            layout.removeAllViews();
            mGuidanceAdapter.addPraiseLayout(layout, bean.getPraiseList());
            mGuidanceAdapter.setCommentLayoutVisible(layout);
        }
    }

    /**
     * Restores the count removed optimistically, treating an empty label as 0.
     */
    private void updateDelPraiseFailedUI(TextView tv, LinearLayout layout,
            NewWorkGuidanceAnswerBean bean) {
        if (tv != null) {
            String numStr = tv.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                int num = Integer.valueOf(numStr).intValue();
                tv.setText(String.valueOf(num + 1));
            } else {
                tv.setText("1");
            }
        }
        if (mGuidanceAdapter != null) {
            mGuidanceAdapter.addPraiseLayout(layout, bean.getPraiseList());
            mGuidanceAdapter.setCommentLayoutVisible(layout);
        }
    }

    /**
     * Posts a Bundle so other screens can update their lists. This activity also receives Bundle
     * events, but it ignores this one because none of the keys checked in onEventMainThread are
     * set.
     */
    private void sendSubmitSuccessMsg(int isAdd, int hasSubmit) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("submitSuccess", true);
        bundle.putString("hwId", mWorkGuidanceBean.getId());
        bundle.putString("classId", mClassId);
        bundle.putInt("hasSubmit", hasSubmit);
        bundle.putInt("isAdd", isAdd);
        EventBus.getDefault().post(bundle);
    }
    

    /**
     * The EventBus 2 method-name convention delivers this on the main thread. A normal commit
     * reloads right away and notifies the list. An exam commit reloads through the delayed
     * refresh. A praise or comment change elsewhere replaces the answers from the bundle without a
     * network call.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            boolean commitSuccess = bundle.getBoolean(
                    "CommitGuidanceSuccess", false);
            boolean examCommitSuccess = bundle.getBoolean(
                    "CommitGuidanceExamSuccess", false);

            if (commitSuccess) {
                requestDetailData();
                sendSubmitSuccessMsg(1, 2);
            } 

            if (examCommitSuccess) {
                delayRefreshDetailData();
            }

            boolean workPraiseOrCommentChanged = bundle.getBoolean(
                    "WorkPraiseOrCommentChanged", false);
            if (workPraiseOrCommentChanged) {
                mUserAnswerList.clear();
                mUserAnswerList.addAll((List<NewWorkGuidanceUserAnswerBean>) bundle
                        .getSerializable("WorkUserList"));
                if (mGuidanceAdapter != null) {
                    mGuidanceAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Handles a photo taken from the gallery flow, marked by Use_Camera_flag. It forwards the
     * image to the preview screen as a new upload for this guidance, with a parent acting as the
     * child.
     */
    public void onEventMainThread(Intent intent) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            boolean useCameraFlag = intent.getBooleanExtra(
                    "Use_Camera_flag", false);
            if (!TextUtils.isEmpty(action)
                    && action.equals("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG")
                    && useCameraFlag) {
                String path = intent.getStringExtra("image_path");
                if (mUserType.equals(UserType.PARENT.toString())) {
                    ImagePreviewActivity.launchToStudentCommitGuidanceAgain(
                            this, path, mChildId, mChildName,
                            mWorkGuidanceBean.getId());
                } else {
                    ImagePreviewActivity.launchToStudentCommitGuidanceAgain(
                            this, path, mUserId, mUserName,
                            mWorkGuidanceBean.getId());
                }
            }
        }
    }

    @Override
    protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
        // The app's own Log class is written out in full because android.util.Log is already
        // imported under the same simple name.
        net.cylalix.app.eyu.log.Log.d("onRequestPermissionsResult request:" + request);
        // Request code 100 is the one this screen reacts to. A true result shows the granted
        // toast. A false result passes the touch on to the annotation dialog's voice button if the
        // dialog is showing.
        if(requestCode == 100){
	        if(request){
	            Toast.makeText(WorkGuidanceDetailActivity.this, "录音权限授权成功", Toast.LENGTH_SHORT).show();
	        }else{     
	            if(mWorkPostilDialog != null && mWorkPostilDialog.isShowing()){
	                mWorkPostilDialog.voiceBtnTouchDown();
	            }
	        }
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
        // Only request code 100 shows the recording-permission failure toast. Other codes are
        // ignored.
        if(requestCode == 100){
            Toast.makeText(WorkGuidanceDetailActivity.this, "开启录音失败,请检查相关权限是否打开", Toast.LENGTH_SHORT).show();
        }
    }
}
