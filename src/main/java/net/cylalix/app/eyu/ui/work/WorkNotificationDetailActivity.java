/*
 * Shows one homework notice in detail: a header with the notice text, owner name, planned finish
 * time and a grid of attached resources, then two lists of students who have and have not
 * confirmed it, and a bottom bar for the main action. onCreate first resolves the user and a
 * default class (initParams), then builds the views and, 500 ms later, starts a pull-to-refresh.
 * That refresh runs requestSubmitData; its success loads the detail bean, refreshes title, bottom
 * bar and header, then calls requestAlreadyComfirmData for the two lists. The lists and counts
 * then drive the tab labels and the empty and bottom visibility. mClassId, the two item lists,
 * mCompeletNum/mTotalNum and the isRequesting flag are shared by these steps and by the class
 * filter, the reminder and the confirm actions.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.work.adapter.PopRvAdapter;
import net.cylalix.app.eyu.ui.work.bean.HomeWorUncommitkItem;
import net.cylalix.app.eyu.ui.work.bean.HomeWorkUncommitList;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.WorkClassInfoBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailInfoBean;
import net.cylalix.app.eyu.ui.work.bean.WorkExtraBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse2;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkNotificationConfirmManager;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkSendRemindManager;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkUnCommitManager;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDetaillManager;
import net.cylalix.app.eyu.ui.work.manager.WrappingLayoutManager;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.CollapsibleTextView;
import net.cylalix.app.eyu.widget.EmojiEditText;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.Mode;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshScrollView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back navigation from the title button and the hardware back key both go through onBack, so
 * nextActivity routing is applied either way.
 */
public class WorkNotificationDetailActivity extends SwipeBackActivity {

	private LinearLayout mTopLayout;
	private PullToRefreshScrollView mScrollView;
	private LinearLayout mBottomLayout;
	private LinearLayout mComfirmLayout;
	private LinearLayout mUnComfirmLayout;

	// 顶部
	private View mHeaderLayout;
	private ImageView mHeaderIcon;
	private CollapsibleTextView mHeaderDescTv;
	private TextView mHeaderTeacherNameTv;
	private TextView mHeaderDateTv;
	private TextView mExtraNumTv;
	private LinearLayout mExtraLayout;
	private View mEmptyExtraView;
	
	// 内容为空
	private RelativeLayout mEmptyLayout1;
	private ImageView mEmptyImg1;
	private TextView mEmptyTv1;
	private RelativeLayout mEmptyLayout2;
	private TextView mEmptyTv2;
	
	// 底部
	private EmojiEditText mEditText;
	private TextView mHintTv;
	private TextView mTipsTv;

	private PopupWindow mPopupWindow; // 长按复制的pop框

	/**
	 * Students who have confirmed, refilled from the list response and extended locally after a
	 * successful confirm; its size becomes mCompeletNum.
	 */
	private List<HomeWorUncommitkItem> mConfirmItems = new ArrayList<HomeWorUncommitkItem>();
	/**
	 * Students who have not confirmed; its sids become the receiver list for the teacher's
	 * reminder, and a successful confirm removes the current user's entry from it.
	 */
	private List<HomeWorUncommitkItem> mUnConfirmItems = new ArrayList<HomeWorUncommitkItem>();
	
	private TextView mTitleTv;
	private ListView mExpandListView;
	private PopupWindow mFilterPopupWindow;
	private View lay_tab_confirm;
	private View lay_tab_confirm_bar;
	/**
	 * Set only when launched through launch(); launchFromMessage leaves it null, so every read of
	 * it is guarded by an mAction check.
	 */
	private NewHomeWorkItem mWorkItem;
	/**
	 * Null until the first successful detail response; refreshBottomView checks for null, while
	 * other readers run only after that response or on the message route after it.
	 */
	private WorkDetailInfoBean mWorkDetailInfoBean;
	/**
	 * Resource list for the header grid, taken from the detail response; still null when the
	 * header is first drawn on the list route, which shows the empty resource state.
	 */
	private List<WorkExtraBean> mNewWorkExtraBeanList;

	/**
	 * Optional intent extra; onBack opens MainActivity or MessageListActivity when it names one of
	 * them, and otherwise only finishes.
	 */
	private String nextActivity;
	private LayoutInflater mInflater;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Title text and filter selection; compared by name in showFilterMenu to skip reloading when
	 * the same class is picked again.
	 */
	private String mClassName;
	private String mHwId;
	private List<WorkClassInfoBean> mClassInfoList;
	/**
	 * True while the unconfirmed tab is selected; setBottomVisible and setEmptyLayoutVisible read
	 * it.
	 */
	private boolean isUnCommitView = false;
	/**
	 * Count of confirmed students; setEmptyLayoutVisible and setBottomVisible compare it with zero
	 * and with mTotalNum.
	 */
	private int mCompeletNum = 0;
	/**
	 * Total students for the current class filter, computed by refreshTotalNum from the class info
	 * beans.
	 */
	private int mTotalNum = 0;
	/**
	 * Class id that stands for the all-classes filter; sent with the list request when a teacher
	 * views every class at once.
	 */
	public static final String ALL_CLASS_ID = "0";
	/**
	 * Class id sent with both the detail and list requests; null for parents and students whose
	 * user has no class entities.
	 */
	private String mClassId;
	private static final String ALL_CLASS = "全部班级";
	/**
	 * Role string compared against UserType values throughout to pick texts, tabs and actions.
	 */
	private String mUserType;
	
	private JyUser mJyUser;
	/**
	 * The id used for requests and for the confirm call; for a parent it is replaced by the first
	 * child's id in initParams.
	 */
	private String mUserId;
	private String mUserName;
	
	/**
	 * Base line count for the header text: the collapsed view shows MAX_LINE_NUM + 4 = 8 lines and
	 * the limit is MAX_LINE_NUM + 5 = 9.
	 */
	private static final int MAX_LINE_NUM = 4;
	private String mAction;
	private static final String ACTION_START_FROM_LIST = "ACTION_START_FROM_LIST";
	private static final String ACTION_START_FROM_MESSAGE = "ACTION_START_FROM_MESSAGE";
	/**
	 * Guards requestSubmitData against overlapping loads; cleared by the error paths,
	 * requestFailed, or the list request's callbacks.
	 */
	private boolean isRequesting = false;
	
	/**
	 * The list route passes the already loaded item so the header can be drawn at once, before the
	 * detail request returns.
	 */
	public static void launch(Context context, String hwId, NewHomeWorkItem workItem) {
		Intent intent = new Intent(context, WorkNotificationDetailActivity.class);
		intent.setAction(ACTION_START_FROM_LIST);
		intent.putExtra("HwId", hwId);
		intent.putExtra("WorkItem", workItem);
		context.startActivity(intent);
	}
	
	/**
	 * The message route passes only the id; the header stays unfilled until the detail response
	 * arrives.
	 */
	public static void launchFromMessage(Context context, String hwId) {
		Intent intent = new Intent(context, WorkNotificationDetailActivity.class);
		intent.setAction(ACTION_START_FROM_MESSAGE);
		intent.putExtra("HwId", hwId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.work_notification_detail_activity);
		
		// initParams must run first: initData builds views that read mUserType, mClassName and
		// mClassId set there.
		initParams();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initParams() {
		mInflater = LayoutInflater.from(this);
		mScreenWidth = DisplayUtil.getScreenWidth(WorkNotificationDetailActivity.this);
		mScreenHeight = DisplayUtil.getScreenHeight(WorkNotificationDetailActivity.this);
		
		// The cached login user supplies the role, id and name every later request and label
		// depends on.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
		Log.e("workdetail", "initParams, mUserId=" + mUserId);
		
		// A parent acts on behalf of the first child: requests, confirmation and the courseware
		// URL use the child's id and name; with no children the parent's own id and name stay.
		if(mUserType.equals(UserType.PARENT.toString())){
			List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
			if (null != jyUsers && jyUsers.size() != 0) {
				JyUser childJyUser = jyUsers.get(0);
				mUserId = childJyUser.getPersonid();
				mUserName = childJyUser.getName();
			}
		}
		
		// Parents and students default to their first class; teachers start on the all-classes
		// filter, which initClassData may later narrow to a single class.
		if(mUserType.equals(UserType.PARENT.toString())||mUserType.equals(UserType.STUDENT.toString()) ){
			List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(mJyUser.getClassEntitys());
			if(classEntities != null && !classEntities.isEmpty()){
				mClassId = classEntities.get(0).getClassId();
				mClassName = classEntities.get(0).getClassName();
			}
		}else if(mUserType.equals(UserType.TEACHER.toString())){
			mClassId = ALL_CLASS_ID;
			mClassName = ALL_CLASS;
		}
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mAction = intent.getAction();
			nextActivity = intent.getStringExtra("nextActivity");
			mHwId = intent.getStringExtra("HwId");
			
			// Only the list route carries a serialized work item; the message route relies on the
			// detail response for all header data.
			if(mAction.equals(ACTION_START_FROM_LIST)){
				mWorkItem = (NewHomeWorkItem) intent.getSerializableExtra("WorkItem");
				
			}
			
			// Views are built before the delayed refresh so the refresh listener and the scroll
			// view exist when delayRefreshDetailData fires.
			initViews();
			
			delayRefreshDetailData();
		}
	}
	
	/**
	 * Chooses the class list by launch route, then sets a teacher's filter: one class selects that
	 * class, several select all classes. It runs after every successful detail response, so a
	 * teacher's earlier class choice is replaced each time the detail reloads. Parents and
	 * students keep the class from initParams.
	 */
	private void initClassData(){
		if(mAction.equals(ACTION_START_FROM_LIST)){
			mClassInfoList = mWorkItem.getClassInfoBeans();
		}else{
			mClassInfoList = mWorkDetailInfoBean.getHwClasses();
		}
		
		if(mClassInfoList != null && !mClassInfoList.isEmpty()){
			if(mUserType.equals(UserType.TEACHER.toString())){
				if(mClassInfoList.size()==1){
					mClassId = mClassInfoList.get(0).getCid();
					mClassName = mClassInfoList.get(0).getcName();
				}else if(mClassInfoList.size()>1){
					mClassId = ALL_CLASS_ID;
					mClassName = ALL_CLASS;
				}
			}
		}
	}

	/**
	 * Order matters: initHeaderView inflates lay_tab_confirm and the empty views that
	 * initEmptyLayout, initListView and initTabView use, and initListView attaches the header to
	 * the page.
	 */
	private void initViews() {
		initTitleView();
		initBottomView();
		initHeaderView();
		initEmptyLayout();
		initListView();
		initTabView();
		setTabEnble();
		// On the message route the header has no data yet, so it is filled later by the detail
		// response.
		if(mAction.equals(ACTION_START_FROM_LIST)){
			refreshHeaderView();
		}
	}
	
	/**
	 * Runs once from initViews and again after each detail response; on the first call
	 * mClassInfoList is still null, so a teacher's filter arrow and click handler are only added
	 * after the detail arrives. Each call also rebuilds the filter popup.
	 */
	private void initTitleView(){
		mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText(mClassName); // 默认
		initFilterMenu();
		if (mUserType.equals(UserType.TEACHER.toString())) {
			if (mClassInfoList != null && mClassName != null) {
				// Only a teacher with more than one class gets the clickable filter title.
				if(mClassInfoList.size()>1){
					mTitleTv.setText(mClassName);
					mTitleTv.setBackgroundResource(R.drawable.button_selector);
					mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.icon_zone_filter), null);
					mTitleTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) { // 班级标题
							// The menu lists every class of the notice with the all-classes entry
							// inserted at index 0; classes A and B give [all, A, B].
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
		} else {
			// Parents and students always see a fixed title instead of a class name.
			mTitleTv.setText("作业详情");
		}

		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
	}

	private void initBottomView() {
		mBottomLayout = (LinearLayout) findViewById(R.id.layout_commit);
		mEditText = (EmojiEditText) findViewById(R.id.msg_edit);
		mHintTv = (TextView) findViewById(R.id.tv_hint);
		mTipsTv = (TextView) findViewById(R.id.tips);
		
		// Teachers get a confirmation dialog before reminding; other roles confirm directly. The
		// click only fires while refreshBottomView has left the layout enabled.
		mBottomLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUserType.equals(UserType.TEACHER.toString())){
					showSendMessageDialog();
				}else{
					sendConfirm();
				}
			}
		});
		
		refreshBottomView();
		setBottomVisible();
	}

	private void initHeaderView() {
		// The header is inflated without a parent and added to mTopLayout later in initListView.
		mHeaderLayout = mInflater.inflate(R.layout.work_detail_header, null);
		mHeaderIcon = (ImageView) ViewHolder.get(mHeaderLayout, R.id.iv_icon);
		mHeaderDescTv = (CollapsibleTextView) ViewHolder.get(mHeaderLayout,
				R.id.tv_header_desc);
		mHeaderTeacherNameTv = (TextView) ViewHolder.get(mHeaderLayout,
				R.id.tv_teacher_name);
		mHeaderDateTv = (TextView) ViewHolder.get(mHeaderLayout, R.id.tv_date);
		mExtraNumTv = (TextView) ViewHolder
				.get(mHeaderLayout, R.id.tv_extra_num);
		mExtraLayout = (LinearLayout) ViewHolder.get(mHeaderLayout,
				R.id.layout_extra);
		mEmptyExtraView = ViewHolder.get(mHeaderLayout, R.id.view_empty_extra);
		mEmptyLayout1 = (RelativeLayout) ViewHolder.get(mHeaderLayout,
				R.id.layout_no_data);
		mEmptyImg1 = (ImageView) ViewHolder.get(mHeaderLayout,
				R.id.img_icon);
		mEmptyTv1 = (TextView) ViewHolder.get(mHeaderLayout,
				R.id.tv_no_data);
		mEmptyLayout2 = (RelativeLayout) ViewHolder.get(mHeaderLayout,
				R.id.layout_no_data2);
		mEmptyTv2 = (TextView) ViewHolder.get(mHeaderLayout,
				R.id.tv_no_data2);

		lay_tab_confirm = ViewHolder.get(mHeaderLayout, R.id.lay_tab_confirm);
		// lay_tab_confirm sits inside the scrolling header, while lay_tab_confirm_bar is a pinned
		// copy in the activity layout shown only when the header tabs scroll out of view.
		lay_tab_confirm_bar = findViewById(R.id.lay_tab_confirm_bar);
		lay_tab_confirm_bar.setVisibility(View.GONE);
		// INVISIBLE keeps the hidden unconfirmed tab's space, so the confirmed tab stays where it
		// is for parents and students.
		if (mUserType.equals(UserType.PARENT.toString())
				|| mUserType.equals(UserType.STUDENT.toString())) { // 未确认标签隐藏
			lay_tab_confirm.findViewById(R.id.rb_tab_2).setVisibility(View.INVISIBLE);
			lay_tab_confirm_bar.findViewById(R.id.rb_tab_2).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * mEmptyLayout1 marks an empty confirmed list; mEmptyLayout2 is the teacher's all-confirmed
	 * state on the unconfirmed tab, so only teachers get its text.
	 */
	private void initEmptyLayout(){
		mEmptyImg1.setImageResource(R.drawable.icon_guidance_no_commit_data);
		if(mUserType.equals(UserType.TEACHER.toString())){
			mEmptyTv1.setText("还没有学生确认作业哦");
			mEmptyTv2.setText("所有学生已确认");
		}else if(mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())){
			mEmptyTv1.setText("赶紧确认作业吧");
		}
	}

	private void initListView() {
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.notification_detail_content);
		contentLayout.setTag("ContentLayout");
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.detail_scrollview);
		// The pinned tab bar appears once the scroll offset reaches the header tab row's top and
		// hides again when scrolled back above it.
		mScrollView.setMyScrollChangedListener(new MyScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				if (lay_tab_confirm.getTop() <= mScrollView
						.getRefreshableView().getScrollY()) {
					lay_tab_confirm_bar.setVisibility(View.VISIBLE);
				} else {
					lay_tab_confirm_bar.setVisibility(View.GONE);
				}
			}
		});
		// Only the pull-down gesture is enabled, which reloads the whole detail.
		mScrollView.setMode(Mode.PULL_FROM_START);
		mTopLayout = (LinearLayout) contentLayout.findViewById(R.id.item_up);
		// Attaching the header here is why initHeaderView has to run before this method.
		mTopLayout.addView(mHeaderLayout);
		mUnComfirmLayout = (LinearLayout) contentLayout
				.findViewById(R.id.layout_unconfirm_list);
		mComfirmLayout = (LinearLayout) contentLayout
				.findViewById(R.id.layout_confirm_list);
		// The confirmed list is shown first, matching isUnCommitView starting as false.
		mComfirmLayout.setVisibility(View.VISIBLE);
		mUnComfirmLayout.setVisibility(View.GONE);

		ILoadingLayout endLabels = mScrollView.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("滑动加载更多作业");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开刷新...");

		mScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) { // 下拉刷新
				// requestSubmitData only starts the network request, so onPostExecute ends the
				// refresh indicator right after; the request callbacks call onRefreshComplete
				// again when the response arrives.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... arg0) {
						requestSubmitData();
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						mScrollView.onRefreshComplete();
						super.onPostExecute(result);
					}
				}.execute();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) { // 上拉加载
				// Does no work; it only ends the refresh indicator.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... arg0) {
						return null;
					}

					@Override
					protected void onPostExecute(String result) {
						mScrollView.onRefreshComplete();
						super.onPostExecute(result);
					}
				}.execute();
			}

		});
	}

	/**
	 * The header tabs and the pinned bar tabs form two radio groups kept in step. The header group
	 * swaps the list layouts; the bar group only checks the matching header button, whose own
	 * listener then swaps the layouts. Each side calls setChecked only when the mirror button is
	 * not yet checked, which stops the two listeners from triggering each other again.
	 */
	private void initTabView() {
		((RadioGroup) lay_tab_confirm.findViewById(R.id.mtab_group))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_tab_1: // 已确认
							isUnCommitView = false;
							mComfirmLayout.setVisibility(View.VISIBLE);
							mUnComfirmLayout.setVisibility(View.GONE);
							mScrollView.requestLayout();

							RadioButton rb_tab_confirm = (RadioButton) lay_tab_confirm_bar
									.findViewById(R.id.rb_tab_1);
							if (!rb_tab_confirm.isChecked())
								rb_tab_confirm.setChecked(true);
							
							break;
						case R.id.rb_tab_2: // 未确认
							isUnCommitView = true;
							mComfirmLayout.setVisibility(View.GONE);
							mUnComfirmLayout.setVisibility(View.VISIBLE);
							mScrollView.requestLayout();

							RadioButton rb_tab_unconfirm = (RadioButton) lay_tab_confirm_bar
									.findViewById(R.id.rb_tab_2);
							if (!rb_tab_unconfirm.isChecked())
								rb_tab_unconfirm.setChecked(true);
							
							break;
						}
						// Both the bottom bar and the empty views depend on which tab is showing,
						// so they are re-evaluated after every tab change.
						setBottomVisible();
						setEmptyLayoutVisible();
					}
				});
		((RadioGroup) lay_tab_confirm_bar.findViewById(R.id.mtab_group))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_tab_1: // 已确认
							isUnCommitView = false;

							RadioButton rb_tab_confirm = (RadioButton) lay_tab_confirm
									.findViewById(R.id.rb_tab_1);
							if (!rb_tab_confirm.isChecked())
								rb_tab_confirm.setChecked(true);
							
							break;
						case R.id.rb_tab_2: // 未确认
							isUnCommitView = true;

							RadioButton rb_tab_unconfirm = (RadioButton) lay_tab_confirm
									.findViewById(R.id.rb_tab_2);
							if (!rb_tab_unconfirm.isChecked())
								rb_tab_unconfirm.setChecked(true);
							
							break;
						}
						setBottomVisible();
						setEmptyLayoutVisible();
					}
				});
	}
	
	/**
	 * For parents and students the confirmed tab is unchecked and disabled, so neither copy can be
	 * selected by tapping.
	 */
	private void setTabEnble(){
		if (mUserType.equals(UserType.PARENT.toString())
				|| mUserType.equals(UserType.STUDENT.toString())) { // 已提交置灰
			((RadioButton) lay_tab_confirm.findViewById(R.id.rb_tab_1)).setChecked(false);
			((RadioButton) lay_tab_confirm_bar.findViewById(R.id.rb_tab_1)).setChecked(false);
			((RadioButton) lay_tab_confirm.findViewById(R.id.rb_tab_1)).setEnabled(false);
			((RadioButton) lay_tab_confirm_bar.findViewById(R.id.rb_tab_1)).setEnabled(false);
		}
	}
	
	/**
	 * The bar starts disabled and each role enables it: teachers always, parents and students only
	 * when hasSubmit is 1 (not yet confirmed). hasSubmit 2 shows the confirmed label and stays
	 * disabled; any other value, or no detail yet, leaves it disabled.
	 */
	private void refreshBottomView(){
		mBottomLayout.setEnabled(false);
		if (mUserType.equals(UserType.TEACHER.toString())) {
			mTipsTv.setText("催作业");
			mHintTv.setText("点催作业，提醒未确认的学生确认作业");
			mBottomLayout.setEnabled(true);
		}else if (mUserType.equals(UserType.PARENT.toString())) {
			mHintTv.setVisibility(View.VISIBLE);
			mTipsTv.setText("家长确认");
			mHintTv.setText("温馨提示：确认您的孩子已知晓老师布置的作业");
			
			if(mWorkDetailInfoBean != null){
				
				int hasSubmit = mWorkDetailInfoBean.getHasSubmit();
				if(hasSubmit == 1 ){//家长未确认
					mBottomLayout.setEnabled(true);
					mTipsTv.setText("家长确认");
				}else if(hasSubmit == 2){//家长已确认
					mBottomLayout.setEnabled(false);
					mTipsTv.setText("已确认");
				}
			}
		}else if (mUserType.equals(UserType.STUDENT.toString())) {
			mHintTv.setVisibility(View.VISIBLE);
			mTipsTv.setText("确认");
			mHintTv.setText("温馨提示：确认已知晓老师布置的作业");
			
			if(mWorkDetailInfoBean != null){
				
				int hasSubmit = mWorkDetailInfoBean.getHasSubmit();
				if(hasSubmit == 1 ){//学生未确认
					mBottomLayout.setEnabled(true);
					mTipsTv.setText("确认");
				}else if(hasSubmit == 2){//学生已确认
					mBottomLayout.setEnabled(false);
					mTipsTv.setText("已确认");
				}
			}
		}
	}
	
	/**
	 * Reads text, owner and finish time from the list item or the detail bean by launch route,
	 * then fills the header and rebuilds the resource grid.
	 */
	private void refreshHeaderView(){
		String textString;
		String ownerName;
		String planFinishTime;
		
		if(mAction.equals(ACTION_START_FROM_LIST)){
			textString = mWorkItem.getContent();
			ownerName = mWorkItem.getOwnerName();
			planFinishTime = mWorkItem.getPlanFinishTime();
		}else{
			textString = mWorkDetailInfoBean.getContent();
			ownerName = mWorkDetailInfoBean.getOwnerName();
			planFinishTime = mWorkDetailInfoBean.getPlanFinishTime();
		}
		
		// Each line break gets six spaces after it, matching the six-space prefix added in
		// setDesc, so every paragraph starts indented; "a\nb" is shown as "      a\n      b".
		textString = textString.replaceAll("\n", "\n      ");
		// The copied text keeps the inner indents but not the leading prefix added only for
		// display.
		final String copyTextStr = textString;
		mHeaderIcon.setImageResource(R.drawable.icon_work_notify);
		mHeaderDescTv.setDefaultLineCount(MAX_LINE_NUM+4);
		mHeaderDescTv.setShowMaxLineCount(MAX_LINE_NUM + 5);
		mHeaderDescTv.setShrinkupText("收起");
		mHeaderDescTv.setShrinkupColor(0xFF353535);
		mHeaderDescTv.setSpreadText("展开全文...");
		mHeaderDescTv.setSpreadColor(0xFF81BE6B);
		mHeaderDescTv.setDesc("      " + textString);
		mHeaderDescTv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				// Highlights the text while the copy popup is open; the popup's dismiss listener
				// in initPopWindow resets the background to transparent.
				mHeaderDescTv.getDescTv()
						.setBackgroundColor(Color.parseColor("#E3EFDF"));
				
				String[] items = { "复制" };
				// Turns the view's drawing rect into screen coordinates so it can be compared with
				// getTitleRect.
				Rect rect = new Rect();
				v.getDrawingRect(rect);
				int location[] = new int[2];
				v.getLocationOnScreen(location);
				rect.left = location[0];
				rect.top = location[1];
				rect.right = rect.right + location[0];
				rect.bottom = rect.bottom + location[1];
				int res;
				int xoff, yoff;
				res = R.drawable.chat_pop_lt;
				// showAsDropDown places the popup below the view, so yoff moves it up. If the
				// view's top is above the title bar's bottom, the popup moves up to the title's
				// top; otherwise it goes above the view by its height plus 54 dp. A view from 300
				// to 700 px gives yoff = -400 px minus 54 dp.
				if (rect.top < getTitleRect().bottom) {
					yoff = -rect.bottom + getTitleRect().top;
				} else {
					yoff = -rect.height()
							- DisplayUtil.dip2px(WorkNotificationDetailActivity.this, 54f);
				}
				// Centres the popup horizontally on the view, 30 dp left of the midpoint.
				xoff = rect.width() / 2
						- DisplayUtil.dip2px(WorkNotificationDetailActivity.this, 30f);

				initPopWindow(res, copyTextStr, items);
				mPopupWindow.showAsDropDown(v, xoff, yoff);

				return true;
			}
		});
		mHeaderTeacherNameTv.setText(ownerName);
		mHeaderDateTv.setText(DateUtil.parserWorkDate(planFinishTime));
		
		// On the list route before the detail response this list is null, so the header shows its
		// no-resources state.
		initHeaderExtraLayout(mNewWorkExtraBeanList);
	}
	
	private void delayRefreshDetailData(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() { 
				// Putting the scroll view into the refreshing state is what starts the first load;
				// nothing else calls requestSubmitData on open.
				mScrollView.setRefreshing();
			}
		}, 500);
	}

	void onBack() {

		// With no nextActivity extra the activity simply finishes and the back stack decides what
		// shows next.
		if (!TextUtils.isEmpty(nextActivity)) {
			
			if (nextActivity.equals("MainActivity")) {
				Intent intent = new Intent(WorkNotificationDetailActivity.this, MainActivity.class);
				// Students land on tab 0 of MainActivity, every other role on tab 1.
				if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
					intent.putExtra("tabIndex", 0);
				} else {
					intent.putExtra("tabIndex", 1);
				}
				startActivity(intent);
			} else if (nextActivity.equals("MessageListActivity")) {
				Intent intent = new Intent(WorkNotificationDetailActivity.this,
						MessageListActivity.class);
				startActivity(intent);
			}
		}
		finish();
	}

	private void initFilterMenu() {
		// Rebuilt on every initTitleView call, so each detail response replaces the previous popup
		// and its listeners.
		final View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.archives_filter_panel, null);
		mExpandListView = (ListView) menuView.findViewById(R.id.listView1);

		// The popup covers the whole window; touches outside the list are handled by the panel's
		// touch listener below.
		mFilterPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mExpandListView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Dismisses on the first menu or back press and ignores key repeats; returning
				// false lets the key event carry on.
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();

					}
				}
				return false;
			}
		});
		
		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		menuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect viewRect = new Rect();
				view.getHitRect(viewRect);
				// Dismisses only on a finger-up outside the list's bounds; returning true consumes
				// every touch on the panel.
				if ((event.getAction() == MotionEvent.ACTION_UP)
						&& (!viewRect.contains(x, y))) {
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();

					}
				}

				return true;
			}
		});
		
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mFilterPopupWindow.update();
		// Restores the down arrow and hides the dim cover whenever the menu closes, however it was
		// closed.
		mFilterPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.icon_zone_filter), null);
				setWindowAlpha(1.0f);
			}
		});
	}

	private void showFilterMenu( List<ArchivesFilter> archivesFilters) {

		ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this, archivesFilters);
		// The current title lets the adapter mark the selected entry.
		adapter.setTitle(mTitleTv.getText().toString());
		mExpandListView.setAdapter(adapter);
		mExpandListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
					mFilterPopupWindow.dismiss();
				}
				
				ArchivesFilter archivesFilter = (ArchivesFilter) parent.getAdapter().getItem(position);
				String classId = archivesFilter.getId();
				String className = archivesFilter.getName();
				
				// Picking the class already shown does nothing; a different class updates the
				// title and ids, then reloads only the two lists, not the detail.
				if(!className.equals(mClassName)){
					
					mTitleTv.setText(className);
					
					if(classId.equals(ALL_CLASS_ID)){
						mClassId = ALL_CLASS_ID;
						mClassName = ALL_CLASS;
					}else{
						mClassId = archivesFilter.getId();
						mClassName = archivesFilter.getName();
					}
					
					// The detail is not reloaded here, so mTotalNum is recomputed from the class
					// info already held once the lists return.
					requestAlreadyComfirmData();
					
				}
			}
		});
		
		int[] location = new int[2];
		mTitleTv.getLocationOnScreen(location);
		
		// API level 24 places the popup with showAtLocation at the title's visible bottom minus 7
		// dp; other levels anchor it below the title and move it up by 7 dp.
		if (Build.VERSION.SDK_INT == 24) {
			Rect viewRect = new Rect();
			mTitleTv.getGlobalVisibleRect(viewRect);
			mFilterPopupWindow.showAtLocation(mTitleTv ,Gravity.NO_GRAVITY, 0, viewRect.bottom-DisplayUtil.dip2px(WorkNotificationDetailActivity.this, 7f));

		} else {
			mFilterPopupWindow.showAsDropDown(mTitleTv, 0, -DisplayUtil.dip2px(WorkNotificationDetailActivity.this, 7f));
		}
		mTitleTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.icon_zone_filter_up),
				null);
		// Any value other than 1.0 shows the dim cover view.
		setWindowAlpha(0.4f);
	}

	/**
	 * The window's alpha is not changed; only the cover view's visibility is toggled, and only 1.0
	 * hides it.
	 */
	private void setWindowAlpha(float alpha) {
		View cover = findViewById(R.id.view_cover);
		if (alpha == 1.0f)
			cover.setVisibility(View.GONE);
		else
			cover.setVisibility(View.VISIBLE);
	}
	
	private void sendMessage(){
		JSONObject msgJsonObject = new JSONObject();
		try {

			String mHwContent = mWorkDetailInfoBean.getContent();
			// Content over 60 characters is cut to its first 60 and ends with an ellipsis; shorter
			// content is quoted whole, and both get the reminder suffix.
			if (!TextUtils.isEmpty(mHwContent) && mHwContent.length() > 60) {
				mHwContent = "\"" + mHwContent
						.substring(0, 60) + "...\" 要记得及时确认哦";
			} else {
				mHwContent = "\"" + mHwContent + "\" 要记得及时确认哦";
			}

			msgJsonObject.put("catagoryid", 2);
			msgJsonObject.put("subtype", "t4");

			msgJsonObject.put("msgdesc", mHwContent);

			msgJsonObject.put("headiconid", EyuPreference.I().getPersonId());

			msgJsonObject.put("headiconurl", "headiconurl");

			msgJsonObject.put("workid", mHwId);

			msgJsonObject.put("catagoryname", "提醒作业");

			msgJsonObject.put("workiconurl", "aaa");

			msgJsonObject.put("cid", mClassId);

			msgJsonObject.put("coursename", "");

			// A second, shorter copy of the content goes in jobcontforshort; see interceptionText
			// for its limit.
			String desc = interceptionText(mWorkDetailInfoBean.getContent());;

			msgJsonObject.put("jobcontforshort", desc);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HomeWorkSendRemindManager remindManager = new HomeWorkSendRemindManager();
		remindManager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				
			}
			@Override
			public void OnError(String error) {
				dismissdialog();
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(WorkNotificationDetailActivity.this.getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}
			}
			@Override
			public void OnEnd(String result) {
				dismissdialog();
				// Only a result string of exactly "200" counts as success; anything else,
				// including empty, shows the failure toast.
				if (!TextUtils.isEmpty(result) && "200".equals(result)) {
					Toast.makeText(WorkNotificationDetailActivity.this.getApplicationContext(), "发送提醒成功", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(WorkNotificationDetailActivity.this.getApplicationContext(), "发送提醒失败", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The reminder goes to every student in the current unconfirmed list, as sids joined by
		// updateReceiveIds, and an analytics event is logged right after the request starts.
		remindManager.sendRemind(updateReceiveIds(), msgJsonObject.toString());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "work_teacher_send_remind_homework");
		UmengEvent.addEvent(this, "action_work_detail", map);
	}

	/**
	 * Joins the unconfirmed students' sids with commas and no trailing comma; sids 11, 12 and 13
	 * give "11,12,13", and an empty list gives "".
	 */
	private String updateReceiveIds() { //未提交列表接收信息
		String ids = "";
		if (null != mUnConfirmItems) {
			int currentNum = mUnConfirmItems.size();
			if (currentNum > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < currentNum; i++) {
					HomeWorUncommitkItem item = mUnConfirmItems.get(i);
					buffer.append(item.getSid());
					if (i != currentNum - 1)
						buffer.append(",");
				}
				ids = buffer.toString();
			}
		}
		return ids;
	}

	/**
	 * Empty or null text becomes a single space; text longer than 40 characters is cut to
	 * substring(0, 39), so a 50-character text yields 39 characters and one of exactly 40 is kept
	 * whole.
	 */
	private String interceptionText(String text) { // 提醒内容
		String desc = text;
		if (TextUtils.isEmpty(text)) {
			desc = " ";
		} else {
			if (text.length() > 40) {
				desc = text.substring(0, 39);
			}
		}
		return desc;
	}

	/**
	 * The title's bounds in screen coordinates, used by the copy popup to avoid covering the title
	 * bar.
	 */
	private Rect getTitleRect() {

		Rect rect = new Rect();
		mTitleTv.getDrawingRect(rect);
		int location[] = new int[2];
		mTitleTv.getLocationOnScreen(location);
		rect.left = location[0];
		rect.top = location[1];
		rect.right = rect.right + location[0];
		rect.bottom = rect.bottom + location[1];
		return rect;
	}

	/**
	 * A new popup is built on each long press and stored in mPopupWindow. The non-null background
	 * drawable together with outside-touchable lets a touch outside dismiss it. PopRvAdapter
	 * receives the text and the popup so an item can act on the text and close it.
	 */
	private void initPopWindow(int res,final String content, String... items) {

		View view = LayoutInflater.from(this).inflate(R.layout.chat_pop_view, null);
		view.setBackgroundResource(res);
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mHeaderDescTv.getDescTv().setBackgroundColor(
						Color.parseColor("#00000000"));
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

			@Override
			public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
				super.onDrawOver(c, parent, state);
				int size = parent.getChildCount();
				for (int i = 0; i < size - 1; i++) {
					View child = parent.getChildAt(i);
					paint.setAntiAlias(true);
					paint.setStyle(Style.FILL);
					paint.setStrokeWidth(1);
					paint.setColor(Color.parseColor("#ffffff"));
					c.drawLine(child.getRight(), child.getTop(),
							child.getRight(), child.getBottom(), paint);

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
	 * With a single class selected it takes that class's counts; with all classes it sums every
	 * class, so totals of 30 and 25 give 55. Only mTotalNum is stored. No matching class id gives
	 * 0, and a non-numeric count makes parseInt throw NumberFormatException.
	 */
	private void refreshTotalNum(){
		List<WorkClassInfoBean> classInfoList;
		if(mAction.equals(ACTION_START_FROM_LIST)){
			classInfoList = mWorkItem.getClassInfoBeans();
		}else{
			classInfoList = mWorkDetailInfoBean.getHwClasses();
		}
		int tempCompeleteNum = 0;
		int tempTotalNum = 0;
		if (classInfoList != null && !classInfoList.isEmpty()) {
			if(!mClassId.equals(ALL_CLASS_ID)){
				for(int i=0; i<classInfoList.size(); i++){
					WorkClassInfoBean classInfoBean = classInfoList.get(i);
					String cid = classInfoBean.getCid();
					if(mClassId.equals(cid)){
						tempCompeleteNum = Integer.parseInt(classInfoBean.getCompeletNum());
						tempTotalNum = Integer.parseInt(classInfoBean.getTotalNum());
						break;
					}
				}
			}else{
				for(int i=0; i<classInfoList.size(); i++){
					WorkClassInfoBean classInfoBean = classInfoList.get(i);
					tempCompeleteNum += Integer.parseInt(classInfoBean.getCompeletNum());
					tempTotalNum += Integer.parseInt(classInfoBean.getTotalNum());
				}
			}
		}
		mTotalNum = tempTotalNum;
	}
	
	private void setBottomVisible(){
		if(mUserType.equals(UserType.TEACHER.toString())){
			// A teacher sees no reminder bar when the confirmed count equals the total, including
			// 0 of 0 before data arrives; with 20 of 30 it shows only on the unconfirmed tab.
			if(mCompeletNum == mTotalNum){
				mBottomLayout.setVisibility(View.GONE);
			}else{
				if (isUnCommitView) { 
					mBottomLayout.setVisibility(View.VISIBLE);
				} else {
					mBottomLayout.setVisibility(View.GONE);
				}
			}
		}else if(mUserType.equals(UserType.PARENT.toString()) || mUserType.equals(UserType.STUDENT.toString())){
			// Parents and students always see the bar; whether it is clickable is decided by
			// refreshBottomView.
			mBottomLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setEmptyLayoutVisible(){
		// On the unconfirmed tab only a teacher can see the all-confirmed view, shown when the
		// confirmed count equals the total.
		if (isUnCommitView) {
			mEmptyLayout1.setVisibility(View.GONE);
			mEmptyLayout2.setVisibility(View.GONE);
			if (mUserType.equals(UserType.TEACHER.toString())) {
				if (mCompeletNum == mTotalNum){ 
					mEmptyLayout2.setVisibility(View.VISIBLE);
				} else {
					mEmptyLayout2.setVisibility(View.GONE);
				}
			}
		} else {
			// On the confirmed tab the empty view shows only when nobody has confirmed yet.
			if (mCompeletNum == 0){
				mEmptyLayout1.setVisibility(View.VISIBLE);
			}else{
				mEmptyLayout1.setVisibility(View.GONE);
			}
			mEmptyLayout2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Counts come from the two list sizes, not from the class totals used by refreshTotalNum.
	 */
	private void refreshSubmitNumView(){
		if (mConfirmItems != null) {
			int submitNum = mConfirmItems.size();
			int unsubmitNum = mUnConfirmItems.size();
			setSubmitViewNum(submitNum, unsubmitNum);
		}
	}
	
	private void setSubmitViewNum(int submitnum, int unsubmitnum) { // 已确认/未确认人数
		((RadioButton) lay_tab_confirm.findViewById(R.id.rb_tab_1)).setText(String.format("已确认%d人", submitnum));
		((RadioButton) lay_tab_confirm_bar.findViewById(R.id.rb_tab_1)).setText(String.format("已确认%d人", submitnum));
		((RadioButton) lay_tab_confirm.findViewById(R.id.rb_tab_2)).setText(String.format("未确认%d人", unsubmitnum));
		((RadioButton) lay_tab_confirm_bar.findViewById(R.id.rb_tab_2)).setText(String.format("未确认%d人", unsubmitnum));
	}
	
	/**
	 * Lays the resources out four per row in square cells. In pixels, totalOffset is six 1 dp gaps
	 * plus two 12 dp margins, and the width is a quarter of the rest; on a 1080 px, 3x screen that
	 * is floor((1080 - 90) / 4) = 247. Six items make ceil(6 / 4) = 2 rows: indexes 0-3, then 4-5.
	 */
	private void initHeaderExtraLayout(List<WorkExtraBean> extraList){
		if(extraList != null && !extraList.isEmpty()){
			// Cleared first because the header is refreshed again after each detail response.
			mExtraLayout.removeAllViews();
			mExtraLayout.setVisibility(View.VISIBLE);
			mEmptyExtraView.setVisibility(View.GONE);
			mExtraNumTv.setText("学习资源");
			
			int size = extraList.size();
			int margin = DisplayUtil.dip2px(this, 12);
			int offset = DisplayUtil.dip2px(this, 1);
			int totalOffset = offset * 2 * 3 + margin * 2;
			int imgwidth = (int) Math.floor((mScreenWidth - totalOffset) / 4.0);
			LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(imgwidth, imgwidth);
			childLp.leftMargin = offset;
			childLp.rightMargin = offset;
			
			int line = (int) Math.ceil(size / 4.0);
			for(int j=0; j<line; j++){
				LinearLayout lineLayout = createChildExtraLayout();
				// Every row but the last ends at (j + 1) * 4; the last row runs to the end of the
				// list.
				int maxNum = j == line - 1 ? size : (j + 1) * 4;
				for (int i = j * 4; i < maxNum; i++) {
					View view = createChildExtraView(extraList.get(i), extraList, imgwidth, imgwidth);
					// Unsupported types produce null and are skipped, so a row can hold fewer than
					// four cells and a row with none is not added.
					if(view != null){
						lineLayout.addView(view, childLp);
					}
				}
				
				if(lineLayout.getChildCount() > 0){
					LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Only rows after the first get a top gap of two offsets.
					if(j==0){
						lineLp.topMargin = 0;
						lineLp.bottomMargin = 0;
						lineLp.leftMargin = 0;
						lineLp.rightMargin = 0;
					}else{
						lineLp.topMargin = offset * 2;
						lineLp.bottomMargin = 0;
						lineLp.leftMargin = 0;
						lineLp.rightMargin = 0;
					}
					mExtraLayout.addView(lineLayout, lineLp);
				}
			}
			
			Log.e("workdetail", "mExtraLayout.getChildCount()=" + mExtraLayout.getChildCount());
		}else{
			mExtraLayout.setVisibility(View.GONE);
			mEmptyExtraView.setVisibility(View.VISIBLE);
			mExtraNumTv.setText("暂无学习资源");
		}
	}
	
	private LinearLayout createChildExtraLayout(){
		LinearLayout childExtraLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT;
		childExtraLayout.setLayoutParams(lp);
		// The weight sum has no effect on the cells, which are added with fixed-size params.
		childExtraLayout.setWeightSum(4);
		childExtraLayout.setOrientation(LinearLayout.HORIZONTAL);
		return childExtraLayout;
	}
	
	/**
	 * The first MediaUtils check that matches the extension decides the cell type; an extension
	 * none of them accept returns null.
	 */
	private View createChildExtraView(WorkExtraBean extraBean, List<WorkExtraBean> extraList, int itemWidht, int itemHeight){
		View view = null;
		if(extraBean != null){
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
	
	private View createHeaderExtraPicView(final WorkExtraBean extraBean, final List<WorkExtraBean> extraList, int itemWidth, int itemHeight) {
		final View headerExtraPicItem = mInflater.inflate(R.layout.work_detail_extra_image_item, null);
		ImageView iv_logo = (ImageView) headerExtraPicItem.findViewById(R.id.iv_logo);
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		
		final String url = extraBean.getFileUrl1();
		String thumbUrl = extraBean.getThumbUrl();
		ImageLoader.getInstance().displayImage(thumbUrl, iv_logo, EyuApplication.displayOptions(true, true));
		
		headerExtraPicItem.setTag(url);
		// Builds the URL list from every picture in the whole resource list, not just this row,
		// and opens the viewer at the first entry equal to this cell's tagged URL, or at 0 if none
		// match.
		headerExtraPicItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
					if(object != null){
						String tag = (String)object;
						if (tag.equals(urls.get(i))) {
							index = i;
							break;
						}
					}
				}
				imagePackage.setUrls(urls);
				WorkExtraUtil.openPic(WorkNotificationDetailActivity.this, imagePackage, index);
			}
		});
		return headerExtraPicItem;
	}
	
	private View createHeaderExtraAudioView(WorkExtraBean extraBean, int itemWidth, int itemHeight) {
		View headerExtraAudioItem = mInflater.inflate(R.layout.work_detail_extra_audio_item, null);
		headerExtraAudioItem.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemHeight));
		TextView durationTv = (TextView) headerExtraAudioItem
				.findViewById(R.id.tv_time_length);
		
		final String url = extraBean.getFileUrl1();
		// The duration is filled in later from a background thread; until then the label keeps its
		// layout text.
		setAudioDuration(durationTv, url);
		
		headerExtraAudioItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkExtraUtil.openAudio(WorkNotificationDetailActivity.this, url);
			}
		});
		return headerExtraAudioItem;
	}
	
	/**
	 * Prepares a MediaPlayer on the URL on a background thread only to read its duration in
	 * milliseconds, stores it as the label's tag, then formats it on the UI thread. If any step
	 * fails the tag stays unset and the label is not changed.
	 */
	private void setAudioDuration(final TextView tv, final String url){
		new Thread() {
			@Override
			public void run() {
				super.run();
				MediaPlayer md = new MediaPlayer();
				try {
					md.setDataSource(url);
					md.prepare();
					final int duration = md.getDuration();
					tv.setTag(duration);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (md != null) {
						try {
							// stop may throw IllegalStateException when prepare never succeeded;
							// it is caught so release still runs.
							md.stop();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
						md.release();
					}
				}
				
				// Views may be changed only on the UI thread, so the tag is read and the text set
				// there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Object object = tv.getTag();
							if (tv != null&&object!=null) {
								int duration = (Integer)object;
								SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
								// 按时长格式化，不受本地时区偏移影响
								sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
								// Formatting the duration as a date gives minutes and seconds:
								// 125000 ms shows "02:05".
								String durStr = sdf.format(new Date(duration));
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
				// Formats the player cannot handle open in the preview screen, told whether a
				// local copy already exists; others play fileUrl2 when it is set, otherwise
				// fileUrl1.
				if (MediaUtils.isNoSupportVideoPlay(ext)) {
					// The local path is the guidance folder, a separator, then the resource id
					// immediately followed by the original file name; the office view builds the
					// same path.
					String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + extraBean.getResourceId() + extraBean.getResourceOldName();
					boolean isExist = FileUtil.checkFileExist(filePath);
					GuidancePreviewActivity.launch(WorkNotificationDetailActivity.this, convertGuidanceBean(extraBean), isExist, true);
				} else {
					String fileUrl2 = extraBean.getFileUrl2();
					if (!TextUtils.isEmpty(fileUrl2)) {
						WorkExtraUtil.openVideo(WorkNotificationDetailActivity.this, fileUrl2);
					} else {
						WorkExtraUtil.openVideo(WorkNotificationDetailActivity.this, url);
					}
				}
			}
		});
		return headerExtraVideoItem;
	}
	
	private View createHeaderExtraOfficeView(final WorkExtraBean extraBean, int itemWidth, int itemHeight) {
		View headerExtraVideoItem = mInflater.inflate(R.layout.work_detail_extra_office_item, null);
		ImageView iv_logo = (ImageView) headerExtraVideoItem.findViewById(R.id.iv_logo);
		TextView tv_name = (TextView) headerExtraVideoItem.findViewById(R.id.tv_name);
		String fileName = extraBean.getResourceOldName();
		if(!TextUtils.isEmpty(fileName)){
			// Only the last dot is removed, so "report.final.docx" shows as "report.final"; a name
			// without a dot is shown whole.
			int dotIndex = fileName.lastIndexOf(".");
			String name = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
			tv_name.setText(name);
		}
		
		iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv_logo.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
		
		String extName = extraBean.getResourceExt();
		// Unlisted extensions keep the layout's own icon.
		if("ppt".equals(extName) || "pptx".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_ppt);
		}else if("doc".equals(extName) || "docx".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_doc);
		}else if("xls".equals(extName) || "xlsx".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_xls);
		}else if("pdf".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_pdf);
		}else if("txt".equals(extName)){
			iv_logo.setImageResource(R.drawable.icon_work_extra_square_txt);
		}
		
		// Office files always open in the preview screen, with a flag saying whether the local
		// copy exists.
		headerExtraVideoItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fid = extraBean.getFid();
				String preview_url = extraBean.getFileUrl1();
				String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + extraBean.getResourceId() + extraBean.getResourceOldName();
				Log.d("T9", " fid = " + fid + " preview_url  = " + preview_url);
				boolean isExist = FileUtil.checkFileExist(filePath);
				GuidancePreviewActivity.launch(WorkNotificationDetailActivity.this, convertGuidanceBean(extraBean), isExist, true);
			}
		});
		return headerExtraVideoItem;
	}
	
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
				// Without fileUrl2 there is nothing to open, so only a toast is shown.
				if(TextUtils.isEmpty(url)){
					Toast.makeText(WorkNotificationDetailActivity.this, "找不到预览地址", Toast.LENGTH_SHORT).show();
				}else{
					// The user id, name and platform code are appended with '&' separators; for a
					// parent these are the child's id and name from initParams.
					url = url + "&userId=" + mUserId + "&userName=" + mUserName + "&platformCode=" + mJyUser.getPlatformCode();
					Log.e("workdetail", "url = " + url);
					String fileName = extraBean.getResourceOldName();
					String name = WorkExtraUtil.getCoursewareName(fileName);
					
					Intent intent = new Intent(WorkNotificationDetailActivity.this, X5BrowserActivity.class);
					// The browser is started with FLAG_ACTIVITY_NEW_TASK and the courseware name
					// as a fixed title.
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
	 * Rebuilds the unconfirmed rows from scratch after each list response or confirm.
	 */
	private void setUnsubmitLayout() { // 未提交作业名单
		mUnComfirmLayout.removeAllViews();
		for (int i = 0; i < mUnConfirmItems.size(); i++) {
			mUnComfirmLayout.addView(initSubmitItem(mUnConfirmItems.get(i)));
		}

	}

	private void setSubmitLayout() { // 已提交作业名单
		// Any confirmed entry hides both empty views before the list is rebuilt.
		if(mConfirmItems.size()>0){
			mEmptyLayout1.setVisibility(View.GONE);
			mEmptyLayout2.setVisibility(View.GONE);
		}
		
		mComfirmLayout.removeAllViews();
		for (int i = 0; i < mConfirmItems.size(); i++) {
			mComfirmLayout.addView(initSubmitItem(mConfirmItems.get(i)));
		}
	}

	private View initSubmitItem(HomeWorUncommitkItem item) { 
		View layout = mInflater.inflate(R.layout.item_confirm_layout, null);
		TextView tv = (TextView) layout.findViewById(R.id.tv_name);
		ImageView iv_photo = (ImageView) layout.findViewById(R.id.iv_photo);
		tv.setText(item.getsName());
		// The avatar URL is the small-head query action followed by the student's sid.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID
				+ item.getSid(), iv_photo, WorkUtil.defaultOptions());
		return layout;
	}
	
	/**
	 * The flag is not cleared on success here: it stays set until requestAlreadyComfirmData's
	 * callbacks finish, so a pull during that second request is ignored.
	 */
	private void requestSubmitData() {
		if(isRequesting){
			return;
		}
		isRequesting = true;
		NewHomeWorkDetaillManager manager = new NewHomeWorkDetaillManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse2>() {
			@Override
			public void OnStart() { 
				Log.e("workdetail", "OnStart");
			}

			@Override
			public void OnError(String error) {
				Log.e("workdetail", "OnError, error="+error);
				if(!TextUtils.isEmpty(error) && !isFinishing()){
					Toast.makeText(WorkNotificationDetailActivity.this, error,
							Toast.LENGTH_SHORT).show();
				}
				
				mScrollView.onRefreshComplete();
				isRequesting = false;
			}

			@Override
			public void OnEnd(WorkResponse2 result) {
				Log.e("workdetail", "OnEnd, result="+result);
				if(result != null){
					// "000000" is success; "000001", "000003" and "000004" and any other code end
					// the refresh with a specific or generic message.
					if (result.getResult().equals("000000")) {
						String resultData = result.getData();
						
						// The response carries the detail as a JSON string in Data, parsed with
						// Gson into WorkDetailBean.
						Gson gson = new Gson();
						Type type = new TypeToken<WorkDetailBean>(){}.getType();
						WorkDetailBean workDetailBean = gson.fromJson(resultData, type);
						mWorkDetailInfoBean = workDetailBean.getHwInfo();
						mNewWorkExtraBeanList = mWorkDetailInfoBean.getFileResources();
						
						// initClassData must come before initTitleView so the title sees the class
						// list; refreshBottomView needs the new hasSubmit; the lists are requested
						// last, with the class id just chosen.
						initClassData();
						initTitleView();
						refreshBottomView();
						refreshHeaderView();
						requestAlreadyComfirmData();
					} else if (result.getResult().equals("000001")) {
						requestFailed("请求失败");
					} else if (result.getResult().equals("000003")) {
						requestFailed("无此作业");
					} else if (result.getResult().equals("000004")) {
						requestFailed("该作业已删除");
					} else {
						requestFailed("请求失败");
					}
				}else{
					requestFailed("请求数据异常");
				}
			}
		});
		// Every role except teacher is requested as a student.
		String userType = UserType.STUDENT.toString();
		if(mUserType.equals(UserType.TEACHER.toString())){
			userType = UserType.TEACHER.toString();
		}
		manager.request(1, mUserId, userType, mHwId, mClassId);
	}
	
	/**
	 * Ends the refresh and clears the guard even when the activity is finishing; only the toast is
	 * skipped then.
	 */
	private void requestFailed(String desc){
		mScrollView.onRefreshComplete();
		isRequesting = false;
		if(!isFinishing() && !TextUtils.isEmpty(desc)){
			Toast.makeText(WorkNotificationDetailActivity.this, desc,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void requestAlreadyComfirmData() {
		HomeWorkUnCommitManager manager = new HomeWorkUnCommitManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<HomeWorkUncommitList>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				mScrollView.onRefreshComplete(); 
				isRequesting = false;
			}

			@Override
			public void OnEnd(HomeWorkUncommitList result) {
				// Lists and counts update only when the unconfirmed list is present; otherwise the
				// old data stays and only the refresh ends.
				if (result != null && result.getUncommitkItems() != null) {
					mConfirmItems.clear();
					mConfirmItems.addAll(result.getCommitkItems());

					mUnConfirmItems.clear();
					mUnConfirmItems.addAll(result.getUncommitkItems());
					
					// The counts are set before the visibility calls below, which read
					// mCompeletNum and mTotalNum.
					mCompeletNum = mConfirmItems.size();
					
					refreshTotalNum();
					refreshSubmitNumView();
					setUnsubmitLayout();
					setSubmitLayout();
					setEmptyLayoutVisible();
					setBottomVisible();
				}
				
				mScrollView.onRefreshComplete();
				isRequesting = false;
			}
		});
		manager.homeWork(mHwId, mClassId);
	}
	
	/**
	 * The bar is disabled and a dialog shown before sending so repeated taps cannot confirm twice;
	 * both error paths re-enable it and restore the role's label.
	 */
	private void sendConfirm(){
		mBottomLayout.setEnabled(false);
		showDialog("请稍候");
		HomeWorkNotificationConfirmManager manager = new HomeWorkNotificationConfirmManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				if(!isFinishing()){
					dismissdialog();
				}
				
				mBottomLayout.setEnabled(true);
				if(mUserType.equals(UserType.PARENT.toString())){
					mTipsTv.setText("家长确认");
				}else if(mUserType.equals(UserType.STUDENT.toString())){
					mTipsTv.setText("确认");
				}
				Toast.makeText(WorkNotificationDetailActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void OnEnd(String string) {
				if(!isFinishing()){
					dismissdialog();
				}
				
				try {
					if (string != null) {
						JSONObject json = new JSONObject(string);
						if (json != null) {
							// On success the lists are updated locally rather than reloaded: a new
							// confirmed item with the user's name is added, and the first
							// unconfirmed entry whose sid equals mUserId is removed. The break
							// stops the loop right after remove, before the iterator is used
							// again.
							if (json.optString("result").equals("000000")) {
								mBottomLayout.setEnabled(false);
								mTipsTv.setText("已确认");
								HomeWorUncommitkItem item = new HomeWorUncommitkItem();
								item.setsName(mUserName);
								item.setIsCommit("2");
								mConfirmItems.add(item);
								for(HomeWorUncommitkItem tempItem:mUnConfirmItems){
									if(tempItem.getSid().equals(mUserId)){
										mUnConfirmItems.remove(tempItem);
										break;
									}
								}
								// Only the confirmed count changes; mTotalNum stays, as confirming
								// moves a student between lists.
								mCompeletNum = mConfirmItems.size();
								refreshSubmitNumView();
								setUnsubmitLayout();
								setSubmitLayout();
								setEmptyLayoutVisible();
								// Other screens learn of the confirmation through this event
								// rather than by reloading.
								sendConfirmSuccessMsg();
							}else{
								mBottomLayout.setEnabled(true);
								if(mUserType.equals(UserType.PARENT.toString())){
									mTipsTv.setText("家长确认");
								}else if(mUserType.equals(UserType.STUDENT.toString())){
									mTipsTv.setText("确认");
								}
								Toast.makeText(WorkNotificationDetailActivity.this, "确认失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		manager.send(mUserId, mHwId);
	}
	
	/**
	 * Posts a Bundle on the default EventBus marking this notice as submitted for the current
	 * class, with hasSubmit 2 and isAdd 1.
	 */
	private void sendConfirmSuccessMsg(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("submitSuccess", true);
		bundle.putString("hwId", mHwId);
		bundle.putString("classId", mClassId);
		bundle.putInt("hasSubmit", 2);
		bundle.putInt("isAdd", 1);
		EventBus.getDefault().post(bundle);
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * Maps a resource to the preview screen's bean: fileUrl4 becomes the file URL and fileUrl1 the
	 * download URL.
	 */
	private GuidanceExtraBean convertGuidanceBean(WorkExtraBean bean) {
		GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
		guidanceExtraBean.setResourceId(bean.getResourceId()); // 资源ID
		guidanceExtraBean.setResourceName(bean.getResourceOldName()); // 资源名字
		guidanceExtraBean.setResourceSize(bean.getResourceSize()); // 资源大小
		guidanceExtraBean.setResourceExt(bean.getResourceExt()); // 扩展名
		guidanceExtraBean.setFileUrl(bean.getFileUrl4());

		String downUrl = bean.getFileUrl1();
		guidanceExtraBean.setDownloadUrl(downUrl); // 下载Url

		return guidanceExtraBean;
	}
	
	private void showSendMessageDialog() {
		String title = "确定对未确认作业的学生发送作业提醒？";
		
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		
		// The right button dismisses the dialog, then sends the reminder to the current
		// unconfirmed list; the left one only dismisses.
		dialogBuilder.withTitle(title).withMessage(null).withDividerColor(null)
				.withButtonLeftText("取消").withButtonRightText("催作业")
				.setButtonLeftClick(new View.OnClickListener() {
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

}
