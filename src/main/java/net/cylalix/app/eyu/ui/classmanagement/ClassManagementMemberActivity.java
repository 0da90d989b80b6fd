/*
 * Shows the members of one class, identified by the extras from launch, and loads them from the
 * server through ClassManagementManager whenever the list is refreshed, including an automatic
 * refresh 300 ms after creation. A search popup slides in over the title bar and filters the
 * already loaded members by name substring without a new request. Other screens report changes as
 * EventBus Bundle events: a renamed or deleted member is patched into mMemberList in place, and an
 * added student triggers a full reload. mMemberList backs both the main adapter and the search,
 * while mSearchMemberList backs the search results and their clicks.
 */
package net.cylalix.app.eyu.ui.classmanagement;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.classmanagement.adapter.ClassManagementMemberAdapter;
import net.cylalix.app.eyu.ui.classmanagement.adapter.ClassManagementSearchAdapter;
import net.cylalix.app.eyu.ui.classmanagement.bean.ClassmanagementMemberBean;
import net.cylalix.app.eyu.ui.classmanagement.manager.ClassManagementManager;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.Mode;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassManagementMemberActivity extends BaseActivity implements
		View.OnClickListener, OnItemClickListener {

	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private ArchivesAutoListView mListView;
	private ClassManagementMemberAdapter mAdapter;
	/**
	 * Guards getClassMemberData against overlapping requests; it is set before the request and
	 * cleared in both OnError and OnEnd.
	 */
	private boolean isRequesting = false;
	private List<ClassmanagementMemberBean> mMemberList = new ArrayList<ClassmanagementMemberBean>();

	// 搜索
	private ImageButton mRightIcon;
	private ImageButton mLeftBtn;
	private PopupWindow mPopupWindow;
	/**
	 * Stays null until the runnable posted by popupInputMethodWindow runs, which is why the touch
	 * listener checks it for null.
	 */
	private InputMethodManager mInputMethodManager;
	/**
	 * True while the search box has text; the right icon clears the box only in this state.
	 */
	private boolean isClear = false;
	private ListView mSearchListView;

	/**
	 * Holds the search results currently shown; search item clicks index into it directly, so it
	 * must stay in adapter order.
	 */
	private List<ClassmanagementMemberBean> mSearchMemberList = new ArrayList<ClassmanagementMemberBean>();
	private RelativeLayout mTip;
	private EditText mEditText;

	private TextView mTitle;

	private String mClassName;

	private String mClassCode;

	private String mClassId;

	private TextView mMenmberNumTv;

	/**
	 * Puts the three values into extras, starts the screen, then records an analytics event of
	 * type action_myclass_detail.
	 */
	public static void launch(Context context, String classId, String className, String classCode){
		Intent intent = new Intent(context, ClassManagementMemberActivity.class);
		intent.putExtra("ClassId", classId);
		intent.putExtra("ClassName", className);
		intent.putExtra("ClassCode", classCode);
		context.startActivity(intent);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "action_myclass_detail");
		UmengEvent.addEvent(context, "action_my_class",map);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_management_member_activity);
		// Registration lets onEventMainThread receive Bundle events; it is paired with unregister
		// in onDestroy.
		EventBus.getDefault().register(this);
		initData();
		initTitleView();
		initViews();
		initListView();
		// Runs last because it uses mScrollView and the refresh listener that initListView sets
		// up.
		delayRefreshDetailData();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		// Without an intent, the id, name and code stay null.
		if (intent != null) {
			mClassId = intent.getStringExtra("ClassId");
			mClassName = intent.getStringExtra("ClassName");
			mClassCode = intent.getStringExtra("ClassCode");
		}
	}

	private void initTitleView() {
		mTitle = (TextView) this.findViewById(R.id.title);
		mMenmberNumTv = (TextView) this.findViewById(R.id.tv_member_num);
		mTitle.setText(mClassName);
		mLeftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		mLeftBtn.setOnClickListener(this);
	}

	private void initViews() {
		RelativeLayout searchLayout = (RelativeLayout) findViewById(R.id.layout_search);
		TextView invitation = (TextView) findViewById(R.id.btn_invitation);
		searchLayout.setOnClickListener(this);
		invitation.setOnClickListener(this);
	}

	private void initListView() {
		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
		// Only a pull from the top is enabled, and it leads to getClassMemberData through the
		// listener below.
		mScrollView.setMode(Mode.PULL_FROM_START);
		mListView = mScrollView.getRefreshableView();
		// The load-more callback does nothing; the adapter is told there is never more data, so
		// the whole list arrives in one request.
		mListView
				.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore(int currentTotal) {
					}
				});

		mScrollView
				.setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ArchivesAutoListView> refreshView) {
						getClassMemberData();
					}

				});

		mAdapter = new ClassManagementMemberAdapter(this, mMemberList);
		mAdapter.setHasMoreData(false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Called from showPopupWindow for each newly inflated popup, so these fields and listeners are
	 * replaced each time search opens.
	 */
	private void initSearchUI(final View contentView) {
		mRightIcon = (ImageButton) contentView
				.findViewById(R.id.search_right_icon);
		mTip = (RelativeLayout) contentView.findViewById(R.id.tv_null_tip);

		mEditText = (EditText) contentView.findViewById(R.id.search);
		contentView.findViewById(R.id.search_cacel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

		mRightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged with length 0, which hides this icon and
				// resets isClear; detaching the adapter removes the old results.
				if (isClear) {
					mEditText.setText("");
					if (mSearchListView != null) {
						mSearchListView.setAdapter(null);
					}
				}
			}
		});

		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is handled; any other action returns false and
				// keeps its default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mEditText.requestFocus();
					mInputMethodManager.hideSoftInputFromWindow(
							mEditText.getWindowToken(), 0);
					String keySearchWord = mEditText.getText().toString();
					search(keySearchWord);
					handled = true;
				}
				return handled;
			}
		});

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters on each edit. For example, with members "ab", "cb" and "ax", typing "a"
				// shows "ab" and "ax".
				if (s.length() > 0) {
					isClear = true;
					mRightIcon.setVisibility(View.VISIBLE);
					mRightIcon.setBackgroundResource(R.drawable.search_clear);
					String keySearchWord = s.toString();
					search(keySearchWord);
				} else {
					isClear = false;
					mRightIcon.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mSearchListView = (ListView) contentView
				.findViewById(R.id.listView_search);
		mSearchListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The search ListView has no header row, so pos is used as is, unlike the main
				// list's position - 1.
				ClassmanagementMemberBean memberBean = mSearchMemberList.get(pos);
				if (memberBean != null) {
					ClassManagementMemberInfoActivity.launch(ClassManagementMemberActivity.this, memberBean, mClassId);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "action_myclass_detail_student_info");
					UmengEvent.addEvent(ClassManagementMemberActivity.this,"action_my_class",map);
				}
				// Dismissing also runs onDismiss, which restores window alpha and slides the root
				// view back.
				mPopupWindow.dismiss();
			}
		});
		mSearchListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Hides the keyboard when the results are touched; returning false lets the list
				// still scroll and take clicks.
				if (mInputMethodManager != null
						&& mInputMethodManager.isActive()) {
					mInputMethodManager.hideSoftInputFromWindow(
							mEditText.getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	/**
	 * Matching is a case-sensitive String.contains over mMemberList in order, so results keep the
	 * main list's order. An empty keyword, possible via the search key on an empty box, matches
	 * every member.
	 */
	private void search(String keyWord) {
		List<ClassmanagementMemberBean> searchMemberList = new ArrayList<ClassmanagementMemberBean>();
		for (int i = 0; i < mMemberList.size(); i++) {
			ClassmanagementMemberBean member = mMemberList.get(i);
			if (member.getName().contains(keyWord)) {
				searchMemberList.add(member);
			}
		}
		refreshSearchListData(searchMemberList);
	}
	
	private void setTitleNum(int num){
		if (mMenmberNumTv!=null) {
			// Writes the count followed by a unit character, for example 12 becomes "12人".
			mMenmberNumTv.setText(String.format("%s人", String.valueOf(num)));
		}
	}

	private void refreshSearchListData(
			List<ClassmanagementMemberBean> searchMemberList) {
		// Refilled in place, and a new search adapter is built over it each time there are
		// results.
		mSearchMemberList.clear();
		mSearchMemberList.addAll(searchMemberList);
		if (searchMemberList != null && !searchMemberList.isEmpty()) {
			mTip.setVisibility(View.GONE);
			mSearchListView.setVisibility(View.VISIBLE);
			mSearchListView
					.setAdapter(new ClassManagementSearchAdapter(this, mSearchMemberList));
		} else {
			// With no matches, the popup height is fixed at 500 pixels and the tip is shown
			// instead of the list.
			mPopupWindow.setHeight(500);
			mTip.setVisibility(View.VISIBLE);
			mSearchListView.setVisibility(View.GONE);
		}
	}
	
	private void delayRefreshDetailData() {
		// Nothing but the refresh listener calls getClassMemberData, so this delayed
		// setRefreshing, reaching that listener, is what loads members on entry and after a
		// student is added.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mScrollView.setRefreshing();
			}
		}, 300);
	}

	private View getRootView() {
		// Returns the first child of the content frame, the layout set by setContentView, which
		// the search animations move.
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Window alpha is 0.5 to dim the screen while the popup is open and 1 to restore it on
	 * dismiss.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void popupInputMethodWindow() {
		// Posting with no delay runs this after the current message; it also obtains
		// mInputMethodManager, and toggleSoftInput flips the keyboard's visibility.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mInputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 0);
	}

	private void showPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.class_management_member_search_layout, null);

		// The popup is built non-focusable and then set focusable so its EditText can take input.
		mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);// 不覆盖输入法
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
				// Reverses the 150 ms upward slide from the layout_search click, moving the root
				// view from minus the button height back to 0 over 500 ms.
				TranslateAnimation animation = new TranslateAnimation(0, 0, -mLeftBtn.getHeight(), 0);
				animation.setDuration(500);
				animation.setFillAfter(true);
				animation.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				getRootView().startAnimation(animation);
			}
		});

		// Anchored below mLeftBtn and shifted up by its height, so the popup's top lines up with
		// the button's top.
		mPopupWindow.showAsDropDown(mLeftBtn, 0, -mLeftBtn.getHeight());
		backgroundAlpha(0.5f);
		// Listeners are bound to this popup's content view only after it is shown.
		initSearchUI(contentView);
		popupInputMethodWindow();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;

		case R.id.btn_invitation:
			// Passes the class code to the add-member screen; an ACTION_ADD_STUDENT_SUCCESS event,
			// handled below, reloads the list.
			ClassManagementAddMemberByTeacherActivity.launch(this, mClassCode);
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("type", "action_myclass_detail_add_student");
			UmengEvent.addEvent(this, "action_my_class",map2);
			break;

		case R.id.layout_search:
			// Slides the root view up by the left button's height over 150 ms; fillAfter keeps it
			// there, and the popup is shown only when the animation ends.
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -mLeftBtn.getHeight());
			animation.setDuration(150);
			animation.setFillAfter(true);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					showPopupWindow();
				}
			});
			getRootView().startAnimation(animation);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "action_myclass_detail_search");
			UmengEvent.addEvent(ClassManagementMemberActivity.this, "action_my_class",map);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is offset by one for the pull-to-refresh header
		ClassmanagementMemberBean memberBean = mMemberList.get(position - 1);
		// Opens the member's info screen with the bean and the class id.
		if (memberBean != null) {
			ClassManagementMemberInfoActivity.launch(ClassManagementMemberActivity.this, memberBean, mClassId);
		}
	}
	
	
	private void getClassMemberData() {
		// A call made while a request is in flight is dropped.
		if (isRequesting == false) {
			isRequesting = true;
			ClassManagementManager manager = new ClassManagementManager();
			manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
				@Override
				public void OnStart() {
					Log.d("peng", "getClassMemberData---> OnStart");
				}

				@Override
				public void OnError(String result) {
					Log.d("peng", "getClassMemberData---> OnError: " + result);
					isRequesting = false;
					// On error the refresh header is closed and the previous list is kept.
					mScrollView.onRefreshComplete();
				}

				@Override
				public void OnEnd(String result) {
					isRequesting = false;
					mScrollView.onRefreshComplete();
					// The list is replaced only when the body parses and its "result" field equals
					// "000000"; anything else leaves the old members.
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String resultCode = jsonObject.optString("result");
							if (resultCode != null
									&& resultCode.equals("000000")) {
								List<ClassmanagementMemberBean> tempMemberList = ClassmanagementMemberBean
										.paserList(jsonObject.optJSONArray("userinfolist"));
								// Refilling in place keeps the list instance mAdapter was built
								// with, so notifyDataSetChanged shows the new rows.
								mMemberList.clear();
								mMemberList.addAll(tempMemberList);
								if (mAdapter != null) {
									mAdapter.notifyDataSetChanged();
								}
								// The member count is updated only after a successful load or a
								// delete.
								setTitleNum(mMemberList.size());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			manager.getClassMembers(mClassId);
		}
	}
	
	private void modifyName(String memberId, String newMemberName){
		// Only the first member whose personid matches is renamed; with no match the list is
		// unchanged but the adapter is still notified.
		for (int i = 0; i < mMemberList.size(); i++) {
			ClassmanagementMemberBean memberBean = mMemberList.get(i);
			if (memberBean.getPersonid().equals(memberId)) {
				memberBean.setName(newMemberName);
				break;
			}
		}
		if (mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void deleteStudent(String memberId){
		for (int i = 0; i < mMemberList.size(); i++) {
			ClassmanagementMemberBean memberBean = mMemberList.get(i);
			if (memberBean.getPersonid().equals(memberId)) {
				// The loop breaks right after removing, so the index shift from remove is never
				// iterated over.
				mMemberList.remove(memberBean);
				break;
			}
		}
		if (mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
		}
		setTitleNum(mMemberList.size());
	}
	

	/**
	 * greenrobot EventBus calls this on the main thread for each posted Bundle because of its
	 * onEventMainThread name; ACTION_EVENTBUS_TYPE selects the action.
	 */
	public void onEventMainThread(Bundle data) {
		if (data != null) {
			String eventType = data
					.getString("ACTION_EVENTBUS_TYPE");
			if (eventType != null) {
				if (eventType.equals("ACTION_MODIFY_NAME_SUCCESS")) {
					String memberId = data
							.getString("MemberId");
					String newMemberName = data
							.getString("NewMemberName");
					// An empty new name is ignored.
					if (!TextUtils.isEmpty(newMemberName)) {
						modifyName(memberId, newMemberName);
					}
				}else if (eventType.equals("ACTION_ADD_STUDENT_SUCCESS")) {
					// The Bundle carries no data for the new member, so the whole list is
					// reloaded.
					delayRefreshDetailData();
				}else if (eventType.equals("ACTION_DELETE_STUDENT_SUCCESS")) {
					String memberId = data
							.getString("MemberId");
					deleteStudent(memberId);
				}
			}
		}
	};
}
