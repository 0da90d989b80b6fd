/*
 * Shows the signed-in user's class notices as pager pages: teachers get an inbox and an outbox
 * page, while parents and students get a single inbox page. The right title-bar button does one of
 * two things depending on the page count. With two pages it opens the notice-creation screen. With
 * one page it opens a popup filter whose chosen position goes to the inbox fragment. The activity
 * listens on the default EventBus for Bundles and refreshes the matching page. The fragment list
 * is shared with the pager adapter, so list index 0 is always the inbox and index 1 the outbox.
 */
package net.cylalix.app.eyu.ui.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.app.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.ClassNotifyCreateActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.adapter.PopFilterUnReadAdapter;
import net.cylalix.app.eyu.widget.PagerSlidingTabStrip;

public class DiscoveryNotifyCenterActivity extends BaseActivity implements
		OnClickListener {
	private ImageButton mBack;
	private TextView mTitle;
	private TextView mSendNotify;
	private ViewPager mPageView;
	private PagerSlidingTabStrip mPagetab;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private JyUser mJyUser;
	private String mUserType;
	private RelativeLayout mLayout_shadow;
	private ListView expandListView;
	private PopupWindow menuWindow;
	private PopFilterUnReadAdapter filterUnReadAdapter;
	private String appTitle = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disconvery_notify);
		getIntent();
		// A missing extra, or the value "microapp", falls back to the default title.
		appTitle = getIntent().getStringExtra("appTitle");
		if (appTitle == null || appTitle.equals("microapp")) {
			appTitle = "通知公告";
		}
		// Registering here pairs with the unregister in onDestroy. Events can arrive once initData
		// has filled the fragment list.
		EventBus.getDefault().register(this);
		// The order matters: initView reads mJyUser and mUserType, and initData uses the views
		// that initView looked up.
		initParams();
		initView();
		initData();
	}

	private void initParams() {
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
	}

	@SuppressLint("NewApi")
	private void initView() {
		mBack = (ImageButton) findViewById(R.id.leftBtn);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(appTitle);
		mSendNotify = (TextView) findViewById(R.id.rightBtn5);
		mSendNotify.setVisibility(View.VISIBLE);
		mSendNotify.setOnClickListener(this);
		mLayout_shadow = (RelativeLayout) findViewById(R.id.layout_shadow);
		// Students and parents with no class id lose the right button. Every other user type keeps
		// it.
		String classId = mJyUser.getClassid();
		if (mUserType.equals(UserType.STUDENT.toString())) {
			if (TextUtils.isEmpty(classId)) {
				mSendNotify.setVisibility(View.GONE);
			}
		} else if (mUserType.equals(UserType.PARENT.toString())) {
			if (TextUtils.isEmpty(classId)) {
				mSendNotify.setVisibility(View.GONE);
			}
		}
		mPageView = (ViewPager) findViewById(R.id.viewpager);
		mPagetab = (PagerSlidingTabStrip) findViewById(R.id.tabs);
	}

	private void initData() {
		// Clearing first lets the list be rebuilt from scratch; the adapter below holds this same
		// list.
		fragments.clear();

		if (mUserType.equals(UserType.TEACHER.toString())) {
			fragments.add(InboxFragment.getInstance());
			fragments.add(OutboxFragment.getInstance());
		}

		if (mUserType.equals(UserType.PARENT.toString())
				|| mUserType.equals(UserType.STUDENT.toString())) {
			fragments.add(InboxFragment.getInstance());
		}
		mSendNotify.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mSendNotify.setTextColor(Color.GRAY);
		// A single page needs no tabs, so the right button becomes a filter label with a down
		// arrow. With two pages it is the send button.
		if (fragments.size() == 1) {
			mPagetab.setVisibility(View.GONE);
			mSendNotify.setText("全部通知");
			mSendNotify.setCompoundDrawablesWithIntrinsicBounds(null, null,
					getResources()
							.getDrawable(R.drawable.archives_range_arrow_down),
					null);
			mSendNotify.setCompoundDrawablePadding(10);
		} else {
			mSendNotify.setText("发通知");
		}
		mSendNotify.setTextColor(Color.parseColor("#888888"));
		mPageView.setAdapter(new ViewPagerAdapter(
				getSupportFragmentManager(), fragments));
		mPagetab.setViewPager(mPageView);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			this.finish();
		} else if (v.getId() == R.id.rightBtn5) {
			// The page count decides the button's role, matching the label that initData chose.
			if (fragments.size() == 1) {
				initFilterMenu();
			} else {
				// Managers may send without a class. Anyone else with an empty class id gets the
				// no-class dialog instead of the create screen.
				if (!isSchoolManager()) {
					String classId = mJyUser.getClassid();
					if (TextUtils.isEmpty(classId)) {
						sendNoClassDialog();
						return;
					}
				}
				Intent intent = new Intent(this, ClassNotifyCreateActivity.class);
				// Refreshing after a notice is created goes through onEventMainThread, not a
				// result callback here.
				startActivityForResult(intent, 0);
			}
		}

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Returns true only for levels 1, 2 or 3. A null user gives false.
	 */
	private boolean isSchoolManager() {
		boolean isManager = false;
		if (mJyUser != null) {
			int level = mJyUser.getLevel();
			if (level == 1 || level == 2 || level == 3) {
				isManager = true;
			}
		}
		return isManager;
	}

	private void sendNoClassDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.no_class_tips_view, null);
		Button buttonLeft = (Button) dialogView.findViewById(R.id.buttonLeft);
		// The custom view's left button is its only close action wired here.
		buttonLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		});
		dialogBuilder.setCustomView(dialogView, this);
		// Title, message and divider are cleared so only the custom view shows.
		dialogBuilder.withTitle(null).withMessage(null)
				.withDividerColor(null).show();
	}

	/**
	 * Keeps a reference to the activity's list rather than a copy, so the instance swap in
	 * instantiateItem also updates the activity's fragments field.
	 */
	public class ViewPagerAdapter extends FragmentPagerAdapter {
		List<BaseFragment> fragments;

		public ViewPagerAdapter(FragmentManager fm,
				List<BaseFragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			// Each fragment must carry arguments holding a "title" string, or this lookup fails.
			return fragments.get(position).getArguments().getString("title");
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page restored by the fragment manager takes the new instance's place in the list,
			// so the calls on fragments reach the page shown.
			Object item = super.instantiateItem(container, position);
			fragments.set(position, (BaseFragment) item);
			return item;
		}
	}

	/**
	 * Each call builds a new popup and adapter and replaces menuWindow. The shadow and the up
	 * arrow show that the menu is open.
	 */
	private void initFilterMenu() {
		mLayout_shadow.setVisibility(View.VISIBLE);
		mSendNotify.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources()
						.getDrawable(R.drawable.archives_range_arrow_up),
				null);
		LayoutInflater mMenuFilterInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View menuView = mMenuFilterInflater.inflate(
                R.layout.popup_window_class_notify, null);
		expandListView = (ListView) menuView.findViewById(R.id.listView1);
		expandListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // Closing the menu resets the shadow and the down arrow. onDismiss repeats this,
                // so both paths leave the same state.
                if (menuWindow != null) {
                    menuWindow.dismiss();
                    mLayout_shadow.setVisibility(View.GONE);
                    mSendNotify
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    null,
                                    getResources()
                                            .getDrawable(
                                                    R.drawable.archives_range_arrow_down),
                                    null);
                    mSendNotify.setCompoundDrawablePadding(10);
                }
                // The same position gives both the label and the inbox filter. For example,
                // position 2 shows the third label and calls updateData(2).
                mSendNotify.setText(getTitle(position));
                InboxFragment fragment = (InboxFragment) fragments
                        .get(0);
                fragment.updateData(position);
            }
        });
		filterUnReadAdapter = new PopFilterUnReadAdapter(this);
		// The adapter gets the current label, which is the last filter picked or the initial
		// label.
		filterUnReadAdapter.setTitle(mSendNotify.getText().toString());
		expandListView.setAdapter(filterUnReadAdapter);

		menuWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		expandListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the first press of Menu or Back closes the menu. Returning false lets the
				// key event carry on.
				if (((keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_BACK))
						&& (event.getRepeatCount() == 0)) {
					if (menuWindow != null && menuWindow.isShowing()) {
						menuWindow.dismiss();
						mLayout_shadow.setVisibility(View.GONE);
						mSendNotify
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										getResources()
												.getDrawable(
														R.drawable.archives_range_arrow_down),
										null);
						mSendNotify.setCompoundDrawablePadding(10);
					}
				}
				return false;
			}
		});
		menuWindow.setTouchable(true);
		menuWindow.setFocusable(true);
		menuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View v1 = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				v1.getHitRect(rect);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A finger lifted outside the list's hit rect closes the menu. Because every
					// touch returns true, touches inside the content view go no further.
					if (!rect.contains(x, y)) {
						if (menuWindow != null && menuWindow.isShowing()) {
							menuWindow.dismiss();
							mLayout_shadow.setVisibility(View.GONE);
							mSendNotify
									.setCompoundDrawablesWithIntrinsicBounds(
											null,
											null,
											getResources()
													.getDrawable(
															R.drawable.archives_range_arrow_down),
											null);
							mSendNotify.setCompoundDrawablePadding(10);
						}
						return true;
					}

				}
				return true;
			}
		});
		menuWindow.setOutsideTouchable(true);
		menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		menuWindow.update();
		// Runs for every dismissal, including outside touches handled by the popup itself, so the
		// shadow and arrow never stay in the open state.
		menuWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mLayout_shadow.setVisibility(View.GONE);
				mSendNotify.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.archives_range_arrow_down), null);
				mSendNotify.setCompoundDrawablePadding(10);
			}
		});
		// On API N and later the popup is placed explicitly at the button's on-screen bottom-left
		// corner, taken from its global visible rect, instead of using the anchor drop-down.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			menuWindow.showAsDropDown(mSendNotify);
		} else {
			Rect visibleFrame = new Rect();
			mSendNotify.getGlobalVisibleRect(visibleFrame);
			menuWindow.showAtLocation(mSendNotify, Gravity.NO_GRAVITY, visibleFrame.left, visibleFrame.bottom);
		}
	}

    private String getTitle(int pos) {
		String title = "";
        // Positions other than 0, 1 or 2 give an empty label.
        switch (pos) {
        case 0:
            title = "全部通知";
            break;
        case 1:
            title = "已读通知";
            break;
        case 2:
            title = "未读通知";
            break;
        }
        return title;
    }

	// 显示阴影
	private void displayShadow(int visibiy) {
		InboxFragment fragment = (InboxFragment) fragments
				.get(0);
		fragment.setShadow(visibiy);
	}

	/**
	 * Called on the main thread for each Bundle posted to the default bus. A bundle may carry both
	 * keys; each one is handled.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String class_notify_create = bundle.getString("class_notify_create");
			if (!TextUtils.isEmpty(class_notify_create) && class_notify_create.equals("1")) {
				// The create flag switches to page 1 and reloads the outbox, so it expects the
				// two-page teacher layout.
				mPageView.setCurrentItem(1);

				OutboxFragment fragment = (OutboxFragment) fragments
						.get(1);
				fragment.updateData();
			}

			String class_detail_click = bundle.getString("class_notify_click");
			if (!TextUtils.isEmpty(class_detail_click) && class_detail_click.equals("1")) {
				// The click flag reloads the inbox at index 0, which exists in both layouts.
				InboxFragment fragment = (InboxFragment) fragments
						.get(0);
				fragment.updateData();
			}
		}
	}

}
