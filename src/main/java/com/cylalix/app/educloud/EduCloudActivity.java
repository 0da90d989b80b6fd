/*
 * Runs the homework screen for a teacher or a student, chosen by the "userType" extra in the
 * launching intent. InitData reads the user and class, reconciles the saved class for a teacher
 * and starts the class-list request, then InitUI builds the title bar and two fragments: an
 * assignment list and an analysis view. Clicks switch the visible fragment, change the homework
 * filter, or open one of two popups. One popup lets a teacher pick a class; the other lets a
 * student pick homework to upload. Changing the class or filter, or receiving an EventBus notice,
 * makes AssignmentFragment reload with the current role and homework type.
 */
package com.cylalix.app.educloud;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.adapter.classPopupAdapter;
import com.cylalix.app.educloud.adapter.homeworkPopupAdapter;
import com.cylalix.app.educloud.answercard.RecognizeHomeworkActivity;
import com.cylalix.app.educloud.arrangehomework.ArrangeHomeWorkActivity;
import com.cylalix.app.educloud.config.AcessToSettings;
import com.cylalix.app.educloud.entity.ClassItem;
import com.cylalix.app.educloud.entity.ClassList;
import com.cylalix.app.educloud.entity.HomeWorkItem;
import com.cylalix.app.educloud.entity.HomeWorkList;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.entity.TopicPageInfo;
import com.cylalix.app.educloud.qrcodescan.CaptureActivity;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.ui.UserType;
import com.cylalix.app.utils.DisplayUtil;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import de.greenrobot.event.EventBus;

public class EduCloudActivity extends BaseActivity implements
        View.OnClickListener {
	/**
	 * Role codes kept in mType; mType starts as STUDENT and only InitData sets it to TEACHER, when
	 * the intent's user type matches UserType.TEACHER.
	 */
	private static int TEACHER = 1;
	private static int STUDENT = 0;
	private TextView mTitleView = null;
	private View mRadioGroupTitleView = null;
	private RadioButton rbAssignment, rbAnalysis,rbHomeworkforteacher,rbHomeworkself;
	private TextView btnPublicAssignment;
	private Fragment[] mFragments;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private ImageButton btnBack = null;
	private ImageButton btnQrcode = null;
	/**
	 * Homework filter sent to AssignmentFragment: "1" when the student's teacher-homework radio is
	 * chosen, "2" for self homework; it starts at "1".
	 */
	private String mStrhomeworkType = "1";
	/**
	 * Holds only a reply whose result code was "000000"; it stays null until getClassList
	 * succeeds, and clicking the title then shows a toast instead of the popup.
	 */
	private ClassList mclassList = null;
	private HomeWorkList mhomeworkList = null;

	String userId = "";
	String userName = "";
	String userType = "";
	String classId = "";
	String className = "";
	String platformCode = "";
	String loginPlatformCode = "";
	int mType = STUDENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_educloud);
		InitData();
		if (isFinishing()) {
			return;
		}
		InitUI();
		EventBus.getDefault().register(this);
	}

	/**
	 * The student layout shows the teacher/self radio group and a photo-upload button, while the
	 * teacher layout hides the group and labels the same button for assigning homework. onClick
	 * reads that button's id per role.
	 */
	public void InitUI() {
		mRadioGroupTitleView = findViewById(R.id.rghomework);
		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setOnClickListener(this);
		btnQrcode = (ImageButton) findViewById(R.id.rightBtn);
		btnQrcode.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.leftBtn);
		btnBack.setOnClickListener(this);
		rbAssignment = (RadioButton) this.findViewById(R.id.rbAssignment);
		rbAssignment.setOnClickListener(this);
		rbAnalysis = (RadioButton) this.findViewById(R.id.rbAnalysis);
		rbAnalysis.setOnClickListener(this);
		btnPublicAssignment = (TextView) findViewById(R.id.rbPulishAssignment);
		btnPublicAssignment.setOnClickListener(this);

		// The two homework radios are looked up only here, so rbHomeworkself is set only for
		// students; the homework popup that uses it is opened only from the student branch of
		// onClick.
		if (mType == STUDENT) {
			mRadioGroupTitleView.setVisibility(View.VISIBLE);
			rbHomeworkforteacher = (RadioButton) this
					.findViewById(R.id.rb_teacherhw);
			rbHomeworkself = (RadioButton) this.findViewById(R.id.rb_selfhw);
			rbHomeworkforteacher.setOnClickListener(this);
			rbHomeworkself.setOnClickListener(this);
			Drawable image = getResources().getDrawable(
					R.drawable.selector_uploadhomework);
			image.setBounds(
					0,
					0,
					DisplayUtil.dip2px(this, 36),
					DisplayUtil.dip2px(this, 36));
			btnPublicAssignment.setCompoundDrawables(null, image, null, null);
			btnPublicAssignment.setText("拍照上传");
			rbAnalysis.setText(R.string.title_analysis_student);
		} else {
			mRadioGroupTitleView.setVisibility(View.GONE);
			Drawable image = getResources().getDrawable(
					R.drawable.selector_publishassignment);
			image.setBounds(
					0,
					0,
					DisplayUtil.dip2px(this, 36),
					DisplayUtil.dip2px(this, 36));
			btnPublicAssignment.setCompoundDrawables(null, image, null, null);
			btnPublicAssignment.setText("布置作业");
			rbAnalysis.setText(R.string.title_analysis_teacher);
		}

		// Slot 0 is the assignment list and slot 1 the analysis view; onClick and the event
		// handler cast by these indexes.
		mFragments = new Fragment[2];
		fragmentManager = this.getSupportFragmentManager();
		// An existing fragment is reused when the manager finds one; otherwise a new instance is
		// added to the fragmentlist container. Either way both slots hold a fragment before the
		// hide/show transaction below.
		mFragments[0] = fragmentManager
				.findFragmentById(R.id.fragment_assignment);
		if (mFragments[0] == null) {
			mFragments[0] = AssignmentFragment.newInstance();
			fragmentManager.beginTransaction()
					.add(R.id.fragmentlist, mFragments[0]).commit();
		}
		mFragments[1] = fragmentManager.findFragmentById(R.id.fragment_analysis);
		if (mFragments[1] == null) {
			mFragments[1] = AnalysisFragment.newInstance();
			fragmentManager.beginTransaction()
					.add(R.id.fragmentlist, mFragments[1]).commit();
		}
		// Both fragments are hidden and only the assignment list is shown, so the screen opens on
		// the assignment tab, matching the setTitle call that follows.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1]);
		fragmentTransaction.show(mFragments[0]).commit();
		setTitle(R.id.rbAssignment, mType);
		((AssignmentFragment) mFragments[0]).setData(mType, mStrhomeworkType);
		((AnalysisFragment) mFragments[1]).setUserType(mType);

	}

	/**
	 * Copies the intent extras into fields, settles the role and class, clears the three saved
	 * update times, and publishes the result to the UserInfo singleton. A teacher additionally
	 * triggers the asynchronous class-list request.
	 */
	void InitData() {
		userName = this.getIntent().getStringExtra("userName");
		userId = getIntent().getStringExtra("userId");
		userType = getIntent().getStringExtra("userType");
		classId = getIntent().getStringExtra("classId");
		className = getIntent().getStringExtra("className");
		platformCode = getIntent().getStringExtra("platformCode");
		loginPlatformCode = getIntent().getStringExtra("loginPlatformCode");
		// With no user id in the intent there is nobody to act for, so the screen closes.
		if(TextUtils.isEmpty(userId)){
			finish();
			return;
		}
		if (userType.equals(UserType.TEACHER.toString())) {
			mType = TEACHER;
			// If the saved user is the same teacher, a non-empty saved class id replaces the
			// intent's class, so the last class picked in the popup survives a relaunch. For a
			// different user, the saved settings are wiped and reseeded with this user and the
			// intent's class.
			if (AcessToSettings
					.getLastSetting(getApplicationContext(),
							AcessToSettings.USERID).equals(userId)) {
				String classid = AcessToSettings.getLastSetting(
						getApplicationContext(), AcessToSettings.CLASSID);
				if (!TextUtils.isEmpty(classid)) {
					classId = classid;
					className = AcessToSettings.getLastSetting(
							getApplicationContext(), AcessToSettings.CLASSNAME);
				}
			} else {
				AcessToSettings.clearConfig(getApplicationContext());
				AcessToSettings.setLastSetting(getApplicationContext(),
						AcessToSettings.USERID, userId);
				AcessToSettings.setLastSetting(getApplicationContext(),
						AcessToSettings.CLASSID, classId);
				AcessToSettings.setLastSetting(getApplicationContext(),
						AcessToSettings.CLASSNAME, className);
			}
		} else {
			mType = STUDENT;
		}
		// These three update times are reset to "" on every launch, for teachers and students
		// alike.
		AcessToSettings.setLastSetting(getApplicationContext(),
				AcessToSettings.TEACHERUPDATETIME, "");
		AcessToSettings.setLastSetting(getApplicationContext(),
				AcessToSettings.HOMEWORKUPDATETIME1, "");
		AcessToSettings.setLastSetting(getApplicationContext(),
				AcessToSettings.HOMEWORKUPDATETIME2, "");

		UserInfo.singleInstance().setUserInfo(userId, userName, userType,
				classId, className, platformCode, loginPlatformCode);
		if (mType == TEACHER)
			getClassList();
	}

	/**
	 * Configures the title bar for a tab. On the assignment tab, a teacher sees the class name as
	 * a clickable title with a drop-down icon that opens the class popup, and a student sees the
	 * homework radio group instead. On the analysis tab, both roles see a fixed, non-clickable
	 * title with no icon.
	 */
	public void setTitle(int tabindex, int type) {
		if (tabindex == R.id.rbAssignment) {
			if (type == TEACHER) {
				mRadioGroupTitleView.setVisibility(View.GONE);
				mTitleView.setVisibility(View.VISIBLE);
				mTitleView.setText(className);
				mTitleView.setClickable(true);
				Drawable drawable = getResources().getDrawable(
						R.drawable.titlebtn_selector);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				mTitleView.setCompoundDrawables(null, null, drawable, null);
			} else {
				mRadioGroupTitleView.setVisibility(View.VISIBLE);
				mTitleView.setVisibility(View.INVISIBLE);
			}
		} else {
			mRadioGroupTitleView.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.setClickable(false);
			mTitleView.setCompoundDrawables(null, null, null, null);
			if (type == TEACHER) {
				mTitleView.setText(R.string.title_analysis_teacher);
			} else {
				mTitleView.setText(R.string.title_analysis_student);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the register call in onCreate so events stop reaching a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// A fresh transaction hiding both fragments is started for every click, but only the two
		// tab branches show a fragment and commit it.
		fragmentTransaction = fragmentManager.beginTransaction()
				.hide(mFragments[0]).hide(mFragments[1]);
		if (viewId == R.id.rbAssignment) {
			rbAssignment.setChecked(true);
			rbAnalysis.setChecked(false);
			fragmentTransaction.show(mFragments[0]).commit();
			setTitle(R.id.rbAssignment, mType);
		} else if (viewId == R.id.rbPulishAssignment) {
			// A student fetches their homework list and picks an item to upload, while a teacher
			// goes straight to the homework-assignment screen.
			if (mType == STUDENT)// 学生拍照上传
			{
				showHomeworkList();
			} else// 老师布置作业
			{
				Intent i = new Intent(this, ArrangeHomeWorkActivity.class);
				startActivity(i);
			}
		} else if (viewId == R.id.rbAnalysis) {
			rbAnalysis.setChecked(true);
			rbAssignment.setChecked(false);
			setTitle(R.id.rbAnalysis, mType);
			fragmentTransaction.show(mFragments[1]).commit();
		} else if (viewId == R.id.title) {
			// The class list comes from the asynchronous getClassList call; until it has succeeded
			// with at least one class, clicking the title only shows a failure toast.
			if (mclassList != null && mclassList.getClassList().size() > 0)
				showClassPopupWindow(mclassList);
			else {
				ToastUtil.showToast(getApplicationContext(), "获取班级失败!");
			}
		} else if (viewId == R.id.leftBtn) {
			finish();
		} else if (viewId == R.id.rightBtn) {
			Intent i = new Intent(this, CaptureActivity.class);
			startActivity(i);
		} else if (viewId == R.id.rb_teacherhw) {
			// Switching the student filter reloads the list at once with the new type, and later
			// reloads reuse it.
			mStrhomeworkType = "1";
			((AssignmentFragment) mFragments[0])
					.loadData(mType, mStrhomeworkType);
		} else if (viewId == R.id.rb_selfhw) {
			mStrhomeworkType = "2";
			((AssignmentFragment) mFragments[0])
					.loadData(mType, mStrhomeworkType);
		}
	}

	/**
	 * Requests the teacher's classes with a 60-second socket timeout. A reply is kept only when it
	 * is non-empty, parses, and carries result "000000"; any other result resets mclassList to
	 * null. A parse exception leaves the previous value untouched, and a network failure only
	 * shows the no-network toast.
	 */
	public void getClassList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("userType", userType);
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(60 * 1000);
		Log.i("EduActivity", HttpActions.CLASS_LIST);
		http.send(HttpRequest.HttpMethod.GET, HttpActions.CLASS_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("EduActivity", responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							Gson mg = new Gson();
							try {
								mclassList = mg.fromJson(responseInfo.result,
										ClassList.class);
								if (!"000000".equals(mclassList.getResult())) {
									mclassList = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showToast(getApplicationContext(),
								getString(R.string.msg_nonetwork));
					}
				});
	}

	/**
	 * Requests the student's homework for the current class and shows a loading dialog while the
	 * request runs. Both callbacks dismiss the dialog, and only a reply with result "000000" opens
	 * the homework popup.
	 */
	public void showHomeworkList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("userName", userName);
		params.addQueryStringParameter("classId", classId);
		params.addQueryStringParameter("className", className);
		params.addQueryStringParameter("userType", userType);
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(60 * 1000);
		Log.i("EduActivity", HttpActions.MYHOMEWORK_LIST);
		http.send(HttpRequest.HttpMethod.GET, HttpActions.MYHOMEWORK_LIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						showDialog("正在加载...");
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissdialog();
						Log.i("EduActivity", responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {
							Gson mg = new Gson();
							try {
								mhomeworkList = mg.fromJson(
										responseInfo.result,
										HomeWorkList.class);
								if ("000000".equals(mhomeworkList.getResult())) {
									showHomeworkPopupWindow(mhomeworkList);
								} else {
									ToastUtil.showToast(
											getApplicationContext(), "获取作业失败！");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissdialog();
						ToastUtil.showToast(getApplicationContext(),
                                getString(R.string.msg_nonetwork));
					}
				});
	}

	/**
	 * Drops a class list below the title bar, horizontally centred. Picking a class other than the
	 * current one updates the fields, the UserInfo singleton and the saved settings, then
	 * refreshes the title and reloads the assignment list; picking the current class only closes
	 * the popup.
	 */
	private void showClassPopupWindow(final ClassList claslist) {
		View menuView = LayoutInflater.from(this).inflate(
				R.layout.popup_window_classlist, null);
		final ListView expandListView = (ListView) menuView
				.findViewById(R.id.listView_class);
		// The popup is 181 dp wide converted to pixels; at density 2.0 that is (int)(181 × 2.0) =
		// 362 px, with full-parent height.
		float density = getResources().getDisplayMetrics().density;
		final PopupWindow mPopupWindow = new PopupWindow(menuView,
				(int) (181 * density), ViewGroup.LayoutParams.FILL_PARENT);
		expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				ClassItem classitem = claslist.getClassList().get(position);
				if (!classId.equals(classitem.getClassId())) {
					classId = classitem.getClassId();
					className = classitem.getClassName();
					UserInfo.getUserinfo().setClassId(classId);
					UserInfo.getUserinfo().setClassName(className);
					AcessToSettings.setLastSetting(getApplicationContext(),
							AcessToSettings.CLASSID, classId);
					AcessToSettings.setLastSetting(getApplicationContext(),
							AcessToSettings.CLASSNAME, className);
					setTitle(R.id.rbAssignment, mType);
					((AssignmentFragment) mFragments[0]).loadData(mType,
							mStrhomeworkType);
				}
			}
		});

		expandListView.setAdapter(new classPopupAdapter(this, claslist));
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// Tapping the popup's own view outside the list's hit rectangle, checked on ACTION_UP,
		// dismisses it. Returning true consumes every touch so it does not pass through.
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = menuView.findViewById(R.id.listView_class);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect r = new Rect();
				view.getHitRect(r);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!r.contains(x, y) && (mPopupWindow != null)
							&& mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				return true;
			}
		});
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		View parent = findViewById(R.id.title_bar);
		// Centres the popup on the screen width. For example, a 1080 px screen and a 362 px popup
		// give (1080 − 362) / 2 = 359 px from the anchor's left edge.
		int xpos = (getResources().getDisplayMetrics().widthPixels - mPopupWindow
				.getWidth()) / 2;
		mPopupWindow.showAsDropDown(parent, xpos, 0);

	}

	/**
	 * Shows the homework list as a full-screen popup over a translucent black background. A row
	 * inside the list starts an upload for that homework. The position one past the last homework
	 * starts the recognise screen with no homework and switches the filter to self homework.
	 */
	private void showHomeworkPopupWindow(final HomeWorkList hwlist) {
		View menuView = LayoutInflater.from(this).inflate(
				R.layout.popup_window_homeworklist, null);
		final ListView expandListView = (ListView) menuView
				.findViewById(R.id.listView_homework);
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		final PopupWindow mPopupWindow = new PopupWindow(menuView, width,
				height);
		expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				Intent i = new Intent(EduCloudActivity.this,
						RecognizeHomeworkActivity.class);
				// For a homework row, returnOnlyMediatopic decides the path. A null result leads
				// to the photo-submit flow, which passes the homework item to
				// RecognizeHomeworkActivity with the submit action. Otherwise, only topic type "3"
				// is handled, using the first page's resource code as the scan code.
				if (position < hwlist.getHomeworkList().size()) {
					HomeWorkItem hwitem = hwlist.getHomeworkList()
							.get(position);
					String homeworkid = hwitem.getMyHomeworkId();
					TopicItem topicitem = AssignmentFragment
							.returnOnlyMediatopic(hwitem);
					if (topicitem == null)// 非音频题型
					{
						AssignmentFragment.homeworkPaiNotify(
								EduCloudActivity.this, hwitem);
						i.setAction("com.cylalix.app.eyu.SUBMIT_HOMEWORK");
						i.putExtra("homeworkitem", hwitem);
						startActivity(i);
					} else {
						if (("3".equals(topicitem.getTopicType()))) {
							String qrcode = "";
							if (topicitem.getTopicPageList() != null
									&& topicitem.getTopicPageList().size() > 0) {
								qrcode = topicitem.getTopicPageList().get(0)
										.getPageResCode();
							}
							// The scanner opens only when a code exists and mediatopicNotify
							// returns true. It receives the homework id and code, and an empty
							// code shows a "topic info is wrong" toast instead.
							if (!TextUtils.isEmpty(qrcode)) {
								if (AssignmentFragment.mediatopicNotify(
										EduCloudActivity.this, hwitem)) {
									Intent i1 = new Intent(
											EduCloudActivity.this,
											CaptureActivity.class);
									i1.putExtra("homeworkId", homeworkid);
									i1.putExtra("qrcode", qrcode);
									startActivity(i1);
								}
							} else {
								ToastUtil.showToast(EduCloudActivity.this,
										"题目信息有误!");
							}
						}
					}

				} else if (position == hwlist.getHomeworkList().size()) {
					startActivity(i);
					rbHomeworkself.setChecked(true);
					mStrhomeworkType = "2";
				}
			}
		});

		expandListView.setAdapter(new homeworkPopupAdapter(this, hwlist));
		ColorDrawable dw = new ColorDrawable(0x90000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = menuView.findViewById(R.id.listView_homework);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect r = new Rect();
				view.getHitRect(r);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!r.contains(x, y) && (mPopupWindow != null)
							&& mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
				}
				return true;
			}
		});
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		View parent = findViewById(R.id.title_bar);
		// Centres the popup over the whole screen, which it fills because its size equals the
		// display's width and height.
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);// 显示的位置，为整个屏幕的中心点
	}

	/**
	 * EventBus delivers String events here on the main thread. Both known notices reload the
	 * assignment list with the current role and filter, and any other string is only logged.
	 */
	public void onEventMainThread(String msg) {
		Log.i("EduActivity", "onEventMainThread:" + msg);
		if ("publishhomeworknotify".equals(msg)) {
			try {
				// The publish notice pauses the main thread for 500 ms before reloading; the
				// submit notice reloads without waiting.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			((AssignmentFragment) mFragments[0])
					.loadData(mType, mStrhomeworkType);
			Log.i("EduActivity", "dispatch");
		} else if ("sumbithomeworknotify".equals(msg)) {
			((AssignmentFragment) mFragments[0])
					.loadData(mType, mStrhomeworkType);
			Log.i("EduActivity", "dispatch");
		}
	}
}
