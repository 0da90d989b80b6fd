/*
 * Shows a paged, pull-to-refresh list of class records loaded from the server, lets user types "0"
 * and "2" filter it by subject through a popup, and offers per-record rename, push and delete
 * actions through an action sheet. onCreate loads the stored user, and initView wires the list and
 * schedules the first refresh. Every list load goes through requestResList, which takes its
 * request body from getJsonParams and so from the shared mCurPageIndex and mSubjectId. The
 * isRequesting flag, mCurPageIndex and mTotalPageCount are shared by the refresh, load-more,
 * filter and event paths, and they decide whether a response replaces mClassRecordList or is
 * appended to it. Rename changes the row in place, while push and delete call their endpoints and
 * then reload page one; the activity is registered with EventBus from onCreate until onDestroy.
 */
package net.cylalix.app.eyu.ui.classrecords;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassRecInfo;
import net.cylalix.app.eyu.entity.ClassRecSubjectBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.classrecords.adapter.PopSubjectAdapter;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.MessageTopUtil;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTextUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.ActionSheetforclassrecords;
import net.cylalix.app.eyu.widget.SimpleViewHolder;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.Mode;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassRecordsActivity extends SwipeBackActivity implements
		OnClickListener {

	/**
	 * Pull-to-refresh wrapper around mListView; onRefreshComplete and setRefreshing on it end and
	 * start the header state.
	 */
	public ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
	private ArchivesAutoListView mListView;
	private ResAdapter mAdapter;
	/**
	 * 1-based index of the page last requested. Load-more increments it before requesting, and
	 * OnError moves it back when that later page fails.
	 */
	private int mCurPageIndex = 1;
	/**
	 * Total page count, taken from pageInfo only when a response reports currPage 1. It is zero
	 * until then, so load-more does nothing before the first page arrives.
	 */
	private int mTotalPageCount;
	/**
	 * Lets only one list request run at a time. It is set before the request starts and cleared in
	 * both OnError and OnEnd.
	 */
	private boolean isRequesting = false;// 加载列表中

	public TextView tvEmptyTip;

	public LinearLayout emptyLayout;

	public TextView title;
	public TextView startclass;

	public ImageButton leftBtn;
	public RelativeLayout titleBar;
	public int mScreenHeight;
	/**
	 * Logged-in user read from application storage in onCreate. Its type, session id, platform
	 * codes and children feed every request body and the row layout.
	 */
	private JyUser mJyUser;
	public ImageView btnMultiselect;
	/**
	 * Dimming overlay, shown while the subject popup is open and hidden by each dismiss path.
	 */
	private RelativeLayout mLayout_shadow;

	private PopupWindow mFilterPopupWindow;
	private String mUserId;
	private String mUserType;
	private ListView mSubjectListView;
	/**
	 * Subject filter sent as subjectId. Empty means no filter, and it is also the id of the
	 * synthetic "全部" entry, so picking that entry clears the filter.
	 */
	private String mSubjectId = "";
	/**
	 * Backing list handed to ResAdapter, which keeps this same reference, so changing it and then
	 * calling notifyDataSetChanged redraws the rows.
	 */
	private List<ClassRecInfo.DataBean.ListBean> mClassRecordList = new ArrayList<>();
	/**
	 * Popup entries: a leading "全部" entry followed by the server's subjects, filled by
	 * getSubjectList.
	 */
	private List<ClassRecSubjectBean.DataBean> mClassSubjectList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classrecordsteacher);
		// mJyUser must be set before initView, because initView and the requests it triggers read
		// it.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserType = mJyUser.getUsertype();
		mScreenHeight = DisplayUtil
				.getScreenHeight(ClassRecordsActivity.this);

		initView();
		// Lets onEventMainThread receive posted Bundles; onDestroy undoes this.
		EventBus.getDefault().register(this);
		UmengEvent.addClassRecordsEvent(this, "action_class_history_http_list");

	}

	/**
	 * Binds the views, configures refresh and load-more, decides whether to fetch subjects, then
	 * schedules the first refresh.
	 */
	private void initView() {
		btnMultiselect = (ImageView) findViewById(R.id.btn_multiselect);
		title = (TextView) findViewById(R.id.title);
		startclass = (TextView) findViewById(R.id.startclass);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
		tvEmptyTip = (TextView) findViewById(R.id.tv_empty_tip);
		emptyLayout = (LinearLayout) findViewById(R.id.lay_empty);
		mLayout_shadow = (RelativeLayout) findViewById(R.id.layout_shadow);

		leftBtn.setOnClickListener(this);
		startclass.setOnClickListener(this);
		btnMultiselect.setOnClickListener(this);

		// 列表下拉刷新
		ILoadingLayout mILoadingLayout = mAutoLoadListView
				.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("下拉刷新");// 下拉的时候显示文字
		mILoadingLayout.setRefreshingLabel("正在载入...");// 刷新的时候显示文字
		mILoadingLayout.setReleaseLabel("放开刷新...");// 进入刷新界面释放之前的文字
		// Only a pull from the top triggers refresh; later pages come from the list's own
		// load-more callback.
		mAutoLoadListView.setMode(Mode.PULL_FROM_START);
		mListView = mAutoLoadListView.getRefreshableView();
		// The footer starts hidden and hasMoreData starts false, so load-more stays off until a
		// response shows more pages exist.
		mListView.hideLoadingView();

		mAdapter = new ResAdapter(ClassRecordsActivity.this, mClassRecordList);
		mAdapter.setHasMoreData(false);
		mListView.setAdapter(mAdapter);

		mListView
				.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore(final int count) {
						Log.e("wang", "onLoadMore-----> count = " + count);
						// Loads the next page only when idle and more pages remain. For example,
						// after page 1 with totalPage 3, calls move mCurPageIndex to 2 and then 3;
						// at 3 the else branch only hides the footer.
						if (!isRequesting && mCurPageIndex < mTotalPageCount) {
							mCurPageIndex++;
							requestResList(mCurPageIndex);
						} else {
							mListView.hideLoadingView();
							return;
						}
					}
				});

		// 下拉刷新功能
		mAutoLoadListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ArchivesAutoListView> refreshView) {
						// Resetting paging makes the response count as page one, so it replaces
						// the list. Zeroing the total blocks load-more until the new pageInfo is
						// parsed.
						mCurPageIndex = 1;
						mTotalPageCount = 0;
						requestResList(mCurPageIndex);
					}
				});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
			}
		});
		// Only types "0" and "2" fetch subjects; for every other type the filter controls are
		// hidden. getSubjectList may still hide them when the server returns one subject or none.
		if (mJyUser.getUsertype().equals("0")
				|| mJyUser.getUsertype().equals("2")) {
			getSubjectList();
		} else {
			startclass.setVisibility(View.GONE);
			btnMultiselect.setVisibility(View.GONE);
		}
		// initView makes no direct requestResList call; the first load starts from this delayed
		// setRefreshing.
		refreshData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			ClassRecordsActivity.this.finish();
			break;
		case R.id.startclass:
		case R.id.btn_multiselect:
		case R.id.shouke:
			// The popup opens only once the label differs from "授课". getSubjectList sets the label
			// to "全部" when subjects load, so clicks before that do nothing.
			if (!startclass.getText().equals("授课")) {
				initFilterSubject();
			}

			break;

		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void initFilterSubject() {
		UmengEvent.addClassRecordsEvent(ClassRecordsActivity.this,
				"action_class_history_http_list_filter_suject");
		mLayout_shadow.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menuView = inflater.inflate(
				R.layout.popup_window_class_subject, null);
		mSubjectListView = (ListView) menuView.findViewById(R.id.listView1);
		mSubjectListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (mFilterPopupWindow != null) {
							mFilterPopupWindow.dismiss();
							mLayout_shadow.setVisibility(View.GONE);
						}
						ClassRecSubjectBean.DataBean classRecSubjectBean = (ClassRecSubjectBean.DataBean) parent
								.getAdapter().getItem(position);
						mSubjectId = classRecSubjectBean.getSubjectId();
						startclass.setText(mClassSubjectList.get(position)
								.getSubjectName());
						// Only the page index is reset here, so mTotalPageCount keeps its old
						// value until the new first page's pageInfo replaces it. If a list request
						// is still running, requestResList returns at once and no reload is made
						// for this choice.
						mCurPageIndex = 1;
						requestResList(mCurPageIndex);

					}
				});

		PopSubjectAdapter subjectAdapter = new PopSubjectAdapter(this,
				mClassSubjectList);
		mSubjectListView.setAdapter(subjectAdapter);
		LayoutParams params = mSubjectListView.getLayoutParams();
		// With more than six subjects the height is fixed to six rows: first row height times 6,
		// plus five dividers, plus 10dp. For example, 120px rows, 2px dividers and 10dp = 30px
		// give 720 + 10 + 30 = 760px.
		if (mClassSubjectList.size() > 6) {
			int itemHeight = 0;
			// The loop breaks at i == 0, so only the first row is measured and every row is taken
			// to be that height. measure(0, 0) passes UNSPECIFIED for both dimensions.
			for (int i = 0; i < subjectAdapter.getCount(); i++) {
				View listItem = subjectAdapter.getView(i, null, mSubjectListView);
				listItem.measure(0, 0);
				if (i == 0) {
					itemHeight = listItem.getMeasuredHeight();
					break;
				}
			}
			Log.d("T9", "item height = " + itemHeight + itemHeight);
			params.height = (itemHeight * 6) + mSubjectListView.getDividerHeight()*5 + DisplayUtil.dip2px(ClassRecordsActivity.this, 10);
		} else {
			params.height = LayoutParams.WRAP_CONTENT;
		}

		mSubjectListView.setLayoutParams(params);

		// Content-width, full-height popup; menuView's touch listener handles taps that land
		// outside the list.
		mFilterPopupWindow = new PopupWindow(menuView,
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mSubjectListView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The first press of menu or back while the list has key focus dismisses the
				// popup. Returning false still passes the key on.
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
						mLayout_shadow.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		// An ACTION_UP outside the list's hit rectangle dismisses the popup. Returning true
		// consumes every touch that reaches menuView itself.
		menuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				View view = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				view.getHitRect(rect);
				if (event.getAction() == MotionEvent.ACTION_UP
						&& !rect.contains(x, y)) {
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
						mLayout_shadow.setVisibility(View.GONE);
					}
				}
				return true; // 这里如果返回false的话，touch事件将被按钮和ListView消费
			}
		});
		mFilterPopupWindow.setOutsideTouchable(true);
		mFilterPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mFilterPopupWindow.update();

		// Hides the shadow on any dismiss, including outside touches that PopupWindow handles
		// itself.
		mFilterPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mLayout_shadow.setVisibility(View.GONE);
					}
				});
		// Below API 24 the popup is dropped under startclass directly. From API 24 it is placed at
		// the left and bottom edges of startclass's on-screen rectangle.
		if (Build.VERSION.SDK_INT < 24) {
			mFilterPopupWindow.showAsDropDown(startclass);
		} else {
			// 适配 android 7.0
			Rect rect = new Rect();
			// 获取startclass在屏幕上的可见区域
			startclass.getGlobalVisibleRect(rect);

			mFilterPopupWindow.showAtLocation(startclass, Gravity.NO_GRAVITY, rect.left, rect.bottom);

		}
	}

	/**
	 * Posts setRefreshing to run 500 ms later on the looper of the thread that builds the Handler,
	 * which is the UI thread here because initView runs from onCreate.
	 */
	private void refreshData() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAutoLoadListView.setRefreshing();
			}
		}, 500);
	}

	/**
	 * This requests page 1, then puts the list back into the refreshing state.
	 */
	private void refreshResList() {
		mCurPageIndex = 1;
		mTotalPageCount = 0;
		requestResList(mCurPageIndex);
		// requestResList only starts an asynchronous load, so these two calls run before any
		// response arrives; OnEnd calls onRefreshComplete again when the response lands.
		mAutoLoadListView.onRefreshComplete();
		mAutoLoadListView.setRefreshing();
	}

	/**
	 * Sends session, platform codes, the person id from getPersionId and the type to the subject
	 * endpoint. Any exception while building or starting the request is swallowed, leaving
	 * mClassSubjectList empty and the controls as they were.
	 */
	private void getSubjectList() {
		try {
			String type = mJyUser.getUsertype();
			// The parent type is sent as "0", and for that type getPersionId supplies the first
			// child's id.
			if (mJyUser.getUsertype().equals(UserType.PARENT.toString())) {
				type = "0";
			}
			JSONObject json = new JSONObject();
			json.put("userSessionId", mJyUser.getUsessionid());
			json.put("userId", getPersionId());
			json.put("type", type);
			json.put("platformCode", mJyUser.getPlatformCode());
			json.put("loginPlatformCode", mJyUser.getLoginPlatformCode());

			BaseWebLoadManager manager = new BaseWebLoadManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				@Override
				public void OnStart() {

				}

				@Override
				public void OnError(String error) {

				}

				@Override
				public void OnEnd(String result) {
					Log.d("T9", " subject list result = " + result);
					// An empty response hides the controls. A result other than "000000" leaves
					// visibility unchanged, and OnError does nothing.
					if (!TextUtils.isEmpty(result)) {
						Gson gsonsax = new GsonBuilder().serializeNulls()
								.create();
						ClassRecSubjectBean classRecSubjectBean = gsonsax
								.fromJson(result, ClassRecSubjectBean.class);
						if (classRecSubjectBean.getResult().equals("000000")) {
							// With one subject or none, the controls are hidden and
							// mClassSubjectList stays empty. With more, "全部" is added first, so
							// popup positions are offset by one from the server's list.
							if (classRecSubjectBean.getData().size() > 1) {
								startclass.setText("全部");
								startclass.setVisibility(View.VISIBLE);
								btnMultiselect.setVisibility(View.VISIBLE);
								ClassRecSubjectBean.DataBean allBean = new ClassRecSubjectBean.DataBean();
								allBean.setSubjectId("");
								allBean.setSubjectName("全部");
								mClassSubjectList.add(allBean);
								mClassSubjectList.addAll(classRecSubjectBean
										.getData());
							} else {
								startclass.setVisibility(View.GONE);
								btnMultiselect.setVisibility(View.GONE);
							}
						}
					} else {
						startclass.setVisibility(View.GONE);
						btnMultiselect.setVisibility(View.GONE);
					}

				}
			});

			manager.startClassJSONObjectLoad(
					HttpActions.GET_STUDENT_SUBJECT_LIST, json);

		} catch (Exception e) {

		}
	}

	/**
	 * 请求网络获取资源列表
	 */
	private void requestResList(final int pageIndex) {

		// Calls made while a request is running are dropped, not queued. Load-more checks the same
		// flag, so a dropped call never advances the page.
		if (isRequesting) {
			return;
		} else {
			isRequesting = true;
		}

		// The body comes from getJsonParams, which reads mCurPageIndex rather than pageIndex, so
		// callers must set mCurPageIndex first. pageIndex is only used to roll back after an
		// error.
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				ToastUtil.showLongToast(ClassRecordsActivity.this, error);
				mListView.hideLoadingView();
				mAutoLoadListView.onRefreshComplete();
				isRequesting = false;
				// Rolls back a failed load-more so the same page is tried again next time. Page 1
				// is never rolled back, and nothing changes if mCurPageIndex has moved since the
				// call.
				if (pageIndex > 1 && mCurPageIndex == pageIndex) {
					mCurPageIndex--;
				}
			}

			@Override
			public void OnEnd(String result) {
				Log.d("T9", " class list result = " + result);
				mAutoLoadListView.onRefreshComplete();
				mListView.hideLoadingView();
				isRequesting = false;
				try {
					// A null result leaves the list, paging and footer state untouched.
					if (result != null) {
						if (mAutoLoadListView.getRefreshableView()
								.getEmptyView() == null) {
							// The empty layout is attached once, on the first non-null response,
							// so it cannot show before any load finishes.
							mAutoLoadListView.setEmptyView(emptyLayout);
						}

						Gson gsonsax = new GsonBuilder().serializeNulls()
								.create();

						// The response is parsed twice: Gson for the record list, and org.json for
						// the result code and pageInfo.
						ClassRecInfo classRecBean = gsonsax.fromJson(result,
								ClassRecInfo.class);
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							JSONObject dataObject = jsonObject
									.optJSONObject("data");
							dataObject.optJSONArray("list");
							JSONObject pageInfoObject = dataObject
									.optJSONObject("pageInfo");

							// mCurPageIndex at response time decides: page one replaces the list
							// and updates the teacher reminder from the newest record with topTime
							// 0, while later pages are appended.
							if (mCurPageIndex == 1) {
								mClassRecordList.clear();
								mClassRecordList.addAll(classRecBean.getData()
										.getList());
								refreshTeacherInteractiveClassMessage(0);
							} else {
								mClassRecordList.addAll(classRecBean.getData()
										.getList());
							}

							// 获取分页信息
							if (pageInfoObject != null
									&& pageInfoObject.getInt("currPage") == 1) {
								mTotalPageCount = pageInfoObject
										.getInt("totalPage");
							}
							// 通知数据变更
							mAdapter.notifyDataSetChanged();
						} else {
							ToastUtil.showLongToast(ClassRecordsActivity.this,
									"获取资源列表异常，请检查您的网络状况");
						}

						// 排版自动加载更多
						if (mCurPageIndex < mTotalPageCount) {
							mAdapter.setHasMoreData(true);
						} else {
							mAdapter.setHasMoreData(false);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showLongToast(ClassRecordsActivity.this,
							"获取资源列表异常，请检查您的网络状况");
				}
			}
		});

		manager.startClassJSONObjectLoad(HttpActions.GET_CALSSROOM_LIST,
				getJsonParams());
	}

	/**
	 * Acts only for the teacher type and a non-empty list. It passes topTime, the first record's
	 * class time parsed with "yyyy-MM-dd hh:mm:ss", and its title to MessageTopUtil; topTime is 0
	 * after a page-one load and the current time after a rename.
	 */
	private void refreshTeacherInteractiveClassMessage(long topTime) {
		// 更新老师的工作提醒的授课列表
		if (mUserType.equals(UserType.TEACHER.toString())) {
			if (!mClassRecordList.isEmpty()) {
				String firstContent = mClassRecordList.get(0).getTitle();
				long createTimeLong = 0;
				createTimeLong = WorkDateUtil.formatDateToLong(
						mClassRecordList.get(0).getClassTime(),
						"yyyy-MM-dd hh:mm:ss");
				MessageTopUtil.updateTeacherInteractiveClassMessage(topTime,
                        createTimeLong, firstContent);
			}
		}
	}

	private String getPersionId() {

		// 家长端传第一个孩子的Id
		String persionId = mJyUser.getPersonid();

		if (mJyUser.getUsertype().equals(UserType.PARENT.toString())) {
			// If parsing yields null or no children, the user's own person id is kept.
			List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
			if (jyUsers != null && jyUsers.size() != 0) {
				JyUser childJyUser = jyUsers.get(0);
				persionId = childJyUser.getPersonid();
			}
		}
		return persionId;
	}

	/**
	 * Builds the list request body from current state. subjectId is added only when a filter is
	 * set; the page comes from mCurPageIndex, with a fixed size of 20. For page 2 with no filter,
	 * pageInfo is {currPage: 2, pageSize: 20}. Any JSONException makes this return null.
	 */
	private JSONObject getJsonParams() {
		JSONObject object = null;
		try {
			String type = mJyUser.getUsertype();
			if (mJyUser.getUsertype().equals(UserType.PARENT.toString())) {
				type = "0";
			}
			object = new JSONObject();
			object.put("userSessionId", mJyUser.getUsessionid());
			Log.d("T9", " mSubjectId = " + mSubjectId);
			if (!TextUtils.isEmpty(mSubjectId)) {
				object.put("subjectId", mSubjectId);
			}
			object.put("userId", getPersionId());
			object.put("type", type);
			object.put("platformCode", mJyUser.getPlatformCode());
			object.put("loginPlatformCode", mJyUser.getLoginPlatformCode());

			JSONObject pageInfoObject = new JSONObject();
			pageInfoObject.put("currPage", mCurPageIndex);
			pageInfoObject.put("pageSize", 20);
			object.putOpt("pageInfo", pageInfoObject);

		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}

	/**
	 * Renders class record rows from the list the activity passes in, which is mClassRecordList,
	 * so getCount and getItem read it directly.
	 */
	private class ResAdapter extends
			ArchivesAutoLoadAdapter<ClassRecInfo.DataBean.ListBean> {

		private List<ClassRecInfo.DataBean.ListBean> dataList;
		private boolean isSelectedAll = false;

		public ResAdapter(Context context,
						  List<ClassRecInfo.DataBean.ListBean> list) {
			super(context, list);
			dataList = list;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public ClassRecInfo.DataBean.ListBean getItem(int arg0) {
			return dataList.get(arg0);
		}

		/**
		 * Row content depends on user type. Every type other than "1" shows the creator and hides
		 * the more button; "0" and "2" also get a sentence built from the two counts. Type "1"
		 * shows the class name and push status. Every row gets the subject, title, media counts,
		 * time and click handlers.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ClassRecInfo.DataBean.ListBean resInfo = dataList.get(position);

			SimpleViewHolder viewHolder = SimpleViewHolder.get(
					ClassRecordsActivity.this, convertView, parent,
					R.layout.item_class_records);

			LinearLayout item_records = viewHolder.getView(R.id.item_records);
			TextView tvKemu = viewHolder.getView(R.id.tv_kemu);
			TextView tvBiaoti = viewHolder.getView(R.id.tv_biaoti);
			LinearLayout itemClsMore = viewHolder.getView(R.id.item_cls_more);
			TextView tvShilu = viewHolder.getView(R.id.tv_shilu);
			TextView tvBanshu = viewHolder.getView(R.id.tv_banshu);
			TextView child_des = viewHolder.getView(R.id.child_des);
			TextView tvSknj = viewHolder.getView(R.id.tv_sknj);
			TextView tvClassIspush = viewHolder.getView(R.id.tv_class_ispush);
			TextView tvSksj = viewHolder.getView(R.id.tv_sksj);


			if (!mJyUser.getUsertype().equals("1")) {			//学生、家长端
				itemClsMore.setVisibility(View.GONE);     	//非教师端隐藏“更多”按钮
				tvSknj.setText(resInfo.getCreator());				//显示授课人
				tvClassIspush.setVisibility(View.INVISIBLE);

				String beatmetimes = resInfo.getBeatmetimes();
				String raceansertimes = resInfo.getRaceansertimes();

				if (mJyUser.getUsertype().equals("0")) {
					// && binds tighter than ||, so this means "beat count set or race count set",
					// where set is non-empty and not "0". With beat "3" and race "0" the text is
					// the name + "在课堂上抢答问题3次。"; with "3" and "2" it ends "…3次,被挑中回答问题2次。".
					if (!TextUtils.isEmpty(beatmetimes) && !beatmetimes.equals("0") || !TextUtils.isEmpty(raceansertimes) && !raceansertimes.equals("0")) {
						child_des.setVisibility(View.VISIBLE);
						StringBuffer content = new StringBuffer(mJyUser.getName());

						if(!TextUtils.isEmpty(beatmetimes) && !beatmetimes.equals("0")){
							content.append("在课堂上抢答问题" + beatmetimes + "次");
							if(!TextUtils.isEmpty(raceansertimes) && !raceansertimes.equals("0")){
								content.append(",");
							}else {
								content.append("。");
							}
						}

						if(!TextUtils.isEmpty(raceansertimes) && !raceansertimes.equals("0")){
							content.append("被挑中回答问题" + raceansertimes + "次。");
						}

						child_des.setText(content.toString());

					} else {
						child_des.setVisibility(View.GONE);
					}
				}else if (mJyUser.getUsertype().equals("2")) {
					if (!TextUtils.isEmpty(beatmetimes) && !beatmetimes.equals("0") || !TextUtils.isEmpty(raceansertimes) && !raceansertimes.equals("0")) {
						child_des.setVisibility(View.VISIBLE);
						StringBuffer content = new StringBuffer("您的孩子在");

						if(!TextUtils.isEmpty(beatmetimes) && !beatmetimes.equals("0")){
							content.append("在课堂上抢答问题" + beatmetimes + "次");
							if(!TextUtils.isEmpty(raceansertimes) && !raceansertimes.equals("0")){
								content.append(",");
							}else {
								content.append("。");
							}
						}

						if(!TextUtils.isEmpty(raceansertimes) && !raceansertimes.equals("0")){
							content.append("被挑中回答问题" + raceansertimes + "次。");
						}

						if(content.toString().equals("您的孩子在")){
							child_des.setVisibility(View.GONE);
						}else {
							child_des.setText(content.toString());

						}
					} else {
						child_des.setVisibility(View.GONE);
					}
				}


			} else {
				tvSknj.setText( resInfo.getClassName());				//教师显示班级名称
				child_des.setVisibility(View.GONE);			//教师端去掉该部分
			}

			tvKemu.setText(resInfo.getSubjectName());
			tvBiaoti.setText(String.format("           %s", resInfo.getTitle()));
			tvShilu.setText(String.format("  课堂实录(%s)", resInfo.getMovieCount()));
			tvBanshu.setText(String.format("  课堂板书(%s)", resInfo.getBoardCount()));


			// Push status is shown only for types other than "0" and "2": "已推送" when pushStatus is
			// "1", else hidden but still taking space. getPushStatus must not be null here.
			if (!mJyUser.getUsertype().equals("0")
					&& !mJyUser.getUsertype().equals("2")) {

				if (resInfo.getPushStatus().equals("1")) {
					tvClassIspush.setVisibility(View.VISIBLE);
					tvClassIspush.setText("已推送");
				} else {
					tvClassIspush.setVisibility(View.INVISIBLE);
				}
			} else {
				tvClassIspush.setVisibility(View.INVISIBLE);
			}
			// Parses the class time with "yyyy-MM-dd HH:mm:ss" and formats it through DateUtil;
			// any exception falls back to the raw string.
			try {
				long sTime = DateUtil.stringToLong(resInfo.getClassTime(),
						"yyyy-MM-dd HH:mm:ss");
				String dataStr = DateUtil.getDateStr(ClassRecordsActivity.this, sTime);
				tvSksj.setText(dataStr);
			} catch (Exception e) {
				tvSksj.setText(resInfo.getClassTime());
			}

			// Listeners are set again on every bind, so they capture this position's resInfo even
			// when the row view is reused. The sheet gets the record's push status, which also
			// decides how morepopupwindows reads the chosen index.
			itemClsMore.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    ActionSheetforclassrecords.showSheet(resInfo.getPushStatus(),
                            ClassRecordsActivity.this, new ActionSheetforclassrecords.OnActionSheetSelected() {

								@Override
								public void onClick(int whichButton) {
									ClassRecordsActivity.this.morepopupwindows(whichButton, resInfo);
								}
							}, null);
                }
            });

			item_records.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemClick(resInfo);
				}
			});

			return viewHolder.getConvertView();
		}

	}

	/**
	 * Opens ClassDetailActivity with the id, the title and the whole record as extras.
	 */
	public void itemClick(ClassRecInfo.DataBean.ListBean resInfo) {											//点击后跳转至新页面
		Intent intent = new Intent(ClassRecordsActivity.this,
				ClassDetailActivity.class);
		intent.putExtra("resInfoid", resInfo.getId());
		intent.putExtra("title", resInfo.getTitle());
		intent.putExtra("resInfo", resInfo);
		startActivity(intent);
	}

	/**
	 * Maps the sheet index to an action by push status. Pushed ("1"): 0 rename, 1 delete, 2
	 * delete. Not pushed: 0 push, 1 rename, 2 delete. Push here calls classPushResource directly,
	 * with no confirmation dialog.
	 */
	private void morepopupwindows(int whichButton,
			final ClassRecInfo.DataBean.ListBean resInfo) {
		switch (whichButton) {
		case 0:

			if (resInfo.getPushStatus().equals("1")) {
				showRenameDialog(resInfo);
			} else {
				classPushResource(resInfo);
			}
			break;
		case 1:
			if (resInfo.getPushStatus().equals("1")) {
				showDeleteTipDialog(resInfo);
			} else {
				showRenameDialog(resInfo);
			}
			break;

		case 2:
			showDeleteTipDialog(resInfo);
			break;
		default:
			break;

		}
	}

	@SuppressLint("InflateParams")
	private void showRenameDialog(final ClassRecInfo.DataBean.ListBean resourceInfo) {

		UmengEvent.addClassRecordsEvent(ClassRecordsActivity.this,
				"action_class_history_http_detail_rename");
		final AlertDialog myalertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView, and the views below are looked up in the dialog
		// window after that. Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this AlertDialog
		// window bring up the soft keyboard.
		myalertDialog.show();
		Window window = myalertDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.resources_rename_dialog);

		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText("课堂记录重名");
		final EditText et_name = (EditText) window.findViewById(R.id.et_name);

		View cancel = window.findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myalertDialog.dismiss();
			}
		});

		final Button btn_ok = (Button) window.findViewById(R.id.btn_ok);

		// The field is still empty here, so OK starts disabled; the setText below triggers
		// afterTextChanged, which enables it when the title is non-empty.
		if (et_name.getText().toString().isEmpty()) {
			btn_ok.setEnabled(false);
		} else {
			btn_ok.setEnabled(true);
		}

		final ImageButton clearBtn = (ImageButton) window.findViewById(R.id.clear);
		et_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && s.length() > 0) {
					btn_ok.setEnabled(true);
					clearBtn.setVisibility(View.VISIBLE);
				} else {
					btn_ok.setEnabled(false);
					clearBtn.setVisibility(View.GONE);
				}
			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断是否有选中字符，如果有则删除选中的字符内容
				int selectionStart = et_name.getSelectionStart();
				int selectionEnd = et_name.getSelectionEnd();

				// The whole title is selected when the dialog opens, so the first tap removes all
				// of it. With "abcd" and selection 1 to 3, the result is "ad".
				if (selectionStart != selectionEnd) {
					// 有选中的字符，将其删除
					String text = et_name.getText().toString();
					et_name.setText(text.substring(0, selectionStart)
							+ text.substring(selectionEnd, text.length()));
				} else {
					// 没字符选中
					et_name.setText("");
				}
			}
		});

		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String newName = et_name.getText().toString();
				// Checks run in order: empty, then characters that containsUnChar flags or emoji,
				// and the dialog stays open on failure. A name equal to the current title closes
				// the dialog without sending a request.
				if (TextUtils.isEmpty(newName)) {
					ToastUtil.showLongToast(EyuApplication.context, "名称不能为空，请重新输入");
				} else if (EduTextUtil.containsUnChar(newName)
						|| EduTextUtil.containsEmoji(newName)) {
					ToastUtil.showLongToast(EyuApplication.context, "名称中不能包含特殊字符");
				} else {
					myalertDialog.dismiss();
					if (!newName.equals(resourceInfo.getTitle())) {
						renameResource(newName, resourceInfo);
					}
				}

			}
		});
		et_name.setText(resourceInfo.getTitle());
		et_name.setSelection(0, resourceInfo.getTitle().length());// 这两句是选中文字

		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = myalertDialog.getWindow().getAttributes();
		// Dialog width is 90% of the display width, e.g. 1080px gives 972px.
		params.width = (int) (d.getWidth() * 0.9);
		myalertDialog.getWindow().setAttributes(params);
		InputMethodUtil.showInputMethod(this, et_name, 200);
	}

	/**
	 * When the result is "000000", the title is changed in place and redrawn without a reload, and
	 * the reminder is refreshed with the current time. The progress dialog is dismissed only while
	 * the activity is not finishing; toasts use the application context.
	 */
	private void renameResource(final String newName, final ClassRecInfo.DataBean.ListBean resourceInfo) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ClassRecordsActivity.this, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(EyuApplication.context,
									"修改成功");
							resourceInfo.setTitle(newName);
							mAdapter.notifyDataSetChanged();
							refreshTeacherInteractiveClassMessage(System
									.currentTimeMillis());
						} else {
							ToastUtil.showLongToast(EyuApplication.context,
									jsonObject.optString("desc"));
						}

					} catch (JSONException e) {
						ToastUtil.showLongToast(EyuApplication.context,
								"修改失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(EyuApplication.context, "修改失败");
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", mJyUser.getUsessionid());
			params.put("id", resourceInfo.getId());
			params.put("name", newName);
			params.put("platformCode", mJyUser.getPlatformCode());
			params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
		} catch (Exception e) {
			// An exception while filling params is only logged, and the request is still sent with
			// whatever fields were set.
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.GET_CLASSROOM_RENAME,
				params);
	}

	/**
	 * Both buttons dismiss first; only the left one goes on to delete.
	 */
	private void showDeleteTipDialog(final ClassRecInfo.DataBean.ListBean resourceInfo) {

		UmengEvent.addClassRecordsEvent(ClassRecordsActivity.this,
				"action_class_history_http_detail_delete");
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withTitle("确定要删除课堂记录？").withMessage(null)
				.withDividerColor(null).withButtonLeftText("删除")
				.withButtonRightText("取消")
				.setButtonLeftClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						deleteResource(resourceInfo);
					}
				}).setButtonRightClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * When the result is "000000", passes the current time with 0 and null to MessageTopUtil, then
	 * reloads page one through refreshResList. userId here is the user's own person id, not the
	 * value from getPersionId.
	 */
	private void deleteResource(ClassRecInfo.DataBean.ListBean resource) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("正在删除资源");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ClassRecordsActivity.this, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil
									.showLongToast(ClassRecordsActivity.this, "课堂记录删除成功");
							MessageTopUtil
									.updateTeacherInteractiveClassMessage(
											System.currentTimeMillis(), 0, null);
							refreshResList();
						} else {
							ToastUtil.showLongToast(ClassRecordsActivity.this,
									jsonObject.optString("desc"));
						}

					} catch (JSONException e) {
						ToastUtil.showLongToast(ClassRecordsActivity.this,
								"课堂记录删除失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ClassRecordsActivity.this, "课堂记录删除失败");
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", mJyUser.getUsessionid());
			params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
			params.put("userId", mJyUser.getPersonid());
			params.put("id", resource.getId());
			params.put("platformCode", mJyUser.getPlatformCode());

		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.GET_CALSSROOM_DELETE,
				params);
	}

	private void showPushTipDialog(final ClassRecInfo.DataBean.ListBean resourceInfo) {

		UmengEvent.addClassRecordsEvent(ClassRecordsActivity.this,
				"action_class_history_http_detail_push");
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withTitle("确定要推送课堂记录？").withMessage(null)
				.withDividerColor(null).withButtonLeftText("推送")
				.withButtonRightText("取消")
				.setButtonLeftClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						classPushResource(resourceInfo);
					}
				}).setButtonRightClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}

	/**
	 * Same flow as delete, but against the push endpoint. After a push it reloads page one, so the
	 * row's pushStatus and "已推送" label come from the server.
	 */
	private void classPushResource(final ClassRecInfo.DataBean.ListBean resource) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog("正在推送...");
			}

			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ClassRecordsActivity.this, error);
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ClassRecordsActivity.this, "推送成功");
							MessageTopUtil
									.updateTeacherInteractiveClassMessage(
											System.currentTimeMillis(), 0, null);
							refreshResList();
						} else {
							ToastUtil.showLongToast(ClassRecordsActivity.this,
									jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ClassRecordsActivity.this,
								"推送失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ClassRecordsActivity.this, "推送失败");
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", mJyUser.getUsessionid());
			params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
			params.put("id", resource.getId());
			params.put("platformCode", mJyUser.getPlatformCode());

		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.GET_CLASSROOM_PUSH, params);
	}

	/**
	 * EventBus calls this method on the main thread for each posted Bundle. Page one is reloaded
	 * only when CLS_RECORD_LIST_REFRESH is true; other Bundles and null are ignored.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			boolean uploadResSuccess = bundle.getBoolean("CLS_RECORD_LIST_REFRESH");
			if (uploadResSuccess) {
				refreshResList();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops events reaching this activity after destroy and drops the EventBus reference to
		// it.
		EventBus.getDefault().unregister(this);
	}
}
