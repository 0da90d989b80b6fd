/*
 * Shows the school's shared archive posts from the local greenDAO table, refreshes them from the
 * server, and lets the user filter by parents or teachers through a title drop-down. onCreate
 * reads the saved user, shows cached rows with queryShowSchool and then starts a pull-to-refresh.
 * Pull-to-refresh and load-more call loadSchoolShow, whose server callback re-runs queryShowSchool
 * when data comes back. The fields mUserType, userType, page and isRefresh are shared state that
 * each entry point sets before calling those two methods. EventBus events either re-query the list
 * or swap one edited post in place.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesPraiseDao;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.ArchivesSchoolShowManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.ui.archives.adapter.Archives_NewAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView.OnLoadMoreListener;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;

public class ArchivesSchoolShowActivity extends BaseActivity {

	private ImageButton leftBtn, rightBtn;
	private TextView title;
	private String schoolId;
	private String areaCode;

	/**
	 * Backing list handed to the adapter. It is null only between a refresh reset and the rebuild
	 * in queryShowSchool, which picks between building a new adapter and merging rows.
	 */
	private List<ArchivesShow> mArchivesShows = null;
	private Archives_NewAdapter mAdapter;
	private DaoSession daoSession;
	private ArchivesShowDao mArchivesShowDao;
	private PopupWindow mFilterPopupWindow;
	private ListView expandListView;
	/**
	 * Page number sent to the server: reset to 1 on pull-to-refresh and derived from the loaded
	 * count on load-more.
	 */
	private int page = 1;// 默认第一页
	private int page_offset = 0; // 页面偏移量
	private int page_size = ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE;
	private ArchivesPullToRefreshAutoLoadListView archivesPullToRefreshAutoLoadListView;
	private ArchivesAutoListView listView;

	/**
	 * Filter id of the chosen menu entry: empty for the whole school, "2" for parents, "-1" for
	 * teachers. The local query reads it directly.
	 */
	private String mUserType;
	/**
	 * JSON array of user types sent to the server, or null for no filter. It is built from
	 * mUserType in the filter item handler.
	 */
	private String userType;
	private String grade;
	/**
	 * Tells queryShowSchool whether to drop the current list and adapter (true) or merge new rows
	 * into them (false).
	 */
	private boolean isRefresh = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_school);
		initTitle();
		// Registration is needed for the two onEventMainThread handlers and is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
		JyUser jyUser = (JyUser) EyuApplication.I
				.readObject("eyu.user");
		// The saved user gives the school id and area code, which both the local query and the
		// server request are scoped to.
		schoolId = jyUser.getOrgid();
		areaCode = jyUser.getAreaCode();
		daoSession = EyuApplication.I.getDaoSession();
		mArchivesShowDao = daoSession.getArchivesShowDao();
		initView();
		initFilterMenu();
		// Cached rows are shown first, so the screen is not empty while the server request runs.
		queryShowSchool();
		// After 500 ms the list is put into its refreshing state, which follows the cached rows
		// already displayed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				archivesPullToRefreshAutoLoadListView.setRefreshing();
			}
		}, 500L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initFilterMenu() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View menuView = inflater.inflate(R.layout.archives_filter_panel,
				null);
		expandListView = (ListView) menuView.findViewById(R.id.listView1);
		mFilterPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Menu or Back with a repeat count of 0 closes the popup. Returning false still lets the
		// key event continue.
		expandListView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
						&& event.getRepeatCount() == 0) {
					if (mFilterPopupWindow != null
							&& mFilterPopupWindow.isShowing()) {
						mFilterPopupWindow.dismiss();
					}
				}
				return false;
			}

		});

		mFilterPopupWindow.setTouchable(true);
		mFilterPopupWindow.setFocusable(true);
		// Touches are hit-tested against the list's bounds: a finger lifted outside the list
		// closes the popup. Returning true consumes every touch on the panel.
		menuView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				View viewById = menuView.findViewById(R.id.listView1);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				viewById.getHitRect(rect);
				if (event.getAction() == MotionEvent.ACTION_UP
						&& !rect.contains(x, y)) {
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
		// Restores the down-arrow icon on the title however the popup is closed, undoing the
		// up-arrow set in showFilterMenu.
		mFilterPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				title.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(
								R.drawable.icon_zone_filter), null);
			}
		});

	}

	private void initTitle() {
		title = (TextView) findViewById(R.id.title);
		title.setText("学校");
		title.setBackgroundResource(R.drawable.button_selector);
		title.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.icon_zone_filter), null);
		title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// All three filter entries are built each time, then the one whose name equals the
				// current title is dropped. With the initial title "学校", only the parent and
				// teacher entries are offered.
				List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
				List<ArchivesFilter> archivesFilterstemp = new ArrayList<ArchivesFilter>();
				ArchivesFilter archivesAllFilter = new ArchivesFilter();
				archivesAllFilter.setId("");
				archivesAllFilter.setName("学校");
				archivesFilters.add(archivesAllFilter);
				ArchivesFilter pArchivesFilter = new ArchivesFilter();
				pArchivesFilter.setId("2");
				pArchivesFilter.setName("只看家长");
				archivesFilters.add(pArchivesFilter);
				ArchivesFilter tArchivesFilter = new ArchivesFilter();
				tArchivesFilter.setId("-1");
				tArchivesFilter.setName("只看老师");
				archivesFilters.add(tArchivesFilter);
				for (int i = 0; i < archivesFilters.size(); i++) {
					if(!archivesFilters.get(i).getName().equals(title.getText().toString())){
						archivesFilterstemp.add(archivesFilters.get(i));
					}
				}
				showFilterMenu(archivesFilterstemp);
			}
		});
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Binds the given entries to the popup list, opens it below the title, and switches the title
	 * icon to the up arrow.
	 */
	private void showFilterMenu(List<ArchivesFilter> archivesFilters) {
		ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(this,
				archivesFilters);
		expandListView.setAdapter(adapter);

		expandListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mFilterPopupWindow != null
						&& mFilterPopupWindow.isShowing()) {
					mFilterPopupWindow.dismiss();
				}
				ArchivesFilter archivesFilter = (ArchivesFilter) parent
						.getAdapter().getItem(position);
				title.setText(archivesFilter.getName());
				// The chosen id is kept for the local query and also turned into the server
				// filter. For example "-1" becomes the JSON array of "1" and "3", and "2" becomes
				// an array holding only "2".
				mUserType = archivesFilter.getId();
				// userType is cleared for the empty id, so choosing the all-school entry sends no
				// server filter, matching the unfiltered local query.
				if(!TextUtils.isEmpty(mUserType)){
					if("-1".equals(mUserType)){
						List<String> all = new ArrayList<String>();
						all.add("1");
						all.add("3");
						userType = new Gson().toJson(all);
					}else{
						List<String> all = new ArrayList<String>();
						all.add("2");
						userType = new Gson().toJson(all);
					}
				}else{
					userType = null;
				}
				// A filter change always rebuilds the list from scratch rather than appending to
				// it.
				isRefresh = true;
				queryShowSchool();
			}
		});

		int[] xy = new int[2];
		title.getLocationOnScreen(xy);
		mFilterPopupWindow.showAsDropDown(title);
		title.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.icon_zone_filter_up),
				null);
	}

	private void initView() {
		archivesPullToRefreshAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView1);
		listView = archivesPullToRefreshAutoLoadListView.getRefreshableView();
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(int count) {
				// Next page number from the count already shown. For example, a count of two full
				// pages gives page 3.
				page = (count / ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE) + 1;
				isRefresh = false;
				loadSchoolShow();
			}
		});

		archivesPullToRefreshAutoLoadListView
				.setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ArchivesAutoListView> refreshView) {
						page = 1;
						isRefresh = true;
						loadSchoolShow();
					}
				});
	}

	/**
	 * A new manager is made for each request. The page size of 20 is passed as a literal, apart
	 * from page_size.
	 */
	private void loadSchoolShow() {
		ArchivesSchoolShowManager mArchivesSchoolShowManager = new ArchivesSchoolShowManager();
		mArchivesSchoolShowManager
				.setOnWebLoadListener(new OnWebLoadListener<ArchivesShowList>() {

					@Override
					public void OnStart() {
					}

					@Override
					public void OnError(String error) {
						if (!TextUtils.isEmpty(error)) {
							Toast.makeText(getBaseContext(), error,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void OnEnd(ArchivesShowList result) {
						// Both loading indicators are stopped first, so they end even when the
						// result is null or empty.
						archivesPullToRefreshAutoLoadListView.onRefreshComplete();
						listView.hideLoadingView(); // 隐藏 加载更多布局
						if(result != null){
							ArchivesShowMap archivesShowMap1 = result.getShowMap();
							if(archivesShowMap1 != null){
								List<ArchivesShow> archivesShows = archivesShowMap1.getDatas();
								// The local table is re-read only when the server returned at
								// least one row. An empty page leaves the list unchanged.
								if(archivesShows != null && archivesShows.size()!=0){
									queryShowSchool();
								}
							}
						}
					}
				});
		mArchivesSchoolShowManager.schoolShow(schoolId, grade, userType, areaCode,
				"", page, 20);
	}

	/**
	 * Handles the archives broadcast. isRefresh is overwritten from the bundle even when the
	 * broadcast name does not match, which affects the next queryShowSchool call.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		String broadcast = bundle.getString("broadcast");
		isRefresh = bundle.getBoolean("refresh");
		if ("net.cylalix.app.eyu.broadcast.archives".equals(broadcast) && isRefresh) {
			queryShowSchool();
		}

	}

	/**
	 * Replaces every entry whose id equals that of the received post, keeping its position, then
	 * redraws. It relies on mArchivesShows having been set by the first queryShowSchool in
	 * onCreate.
	 */
	public void onEventMainThread(ArchivesShow show) {
		if (show == null) {
			return;
		}
		for (int i = 0; i < mArchivesShows.size(); i++) {
			ArchivesShow ashow = mArchivesShows.get(i);
			if (ashow.getId().equals(show.getId())) {
				mArchivesShows.remove(i);
				mArchivesShows.add(i, show);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads non-deleted posts of this school, newest share date first, narrowed by mUserType in
	 * the same way as the server filter.
	 */
	private void queryShowSchool() {
		QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();
		qb.where(ArchivesShowDao.Properties.SchoolId.eq(schoolId));
		if (!TextUtils.isEmpty(mUserType)) {
			if ("-1".equals(mUserType)) {
				qb.where(ArchivesShowDao.Properties.UserType.in("1", "3"));
			} else {
				qb.where(ArchivesShowDao.Properties.UserType.eq(mUserType));
			}
		}
		qb.where(ArchivesShowDao.Properties.Delete.eq(false));
		qb.orderDesc(ArchivesShowDao.Properties.ShareDate);
		List<ArchivesShow> archivesShows = qb.list();

		// Each post gets its praise rows attached, newest first, with one extra query per post.
		for (ArchivesShow aShow : archivesShows) {
			ArchivesPraiseDao praiseDao = daoSession.getArchivesPraiseDao();
			QueryBuilder<ArchivesPraise> apqb = praiseDao.queryBuilder();
			apqb.where(ArchivesPraiseDao.Properties.Archives_id.eq(aShow.getId()));
			apqb.orderDesc(ArchivesPraiseDao.Properties.CreateTime);
			List<ArchivesPraise> aPraises = apqb.list();
			aShow.setArchivesPraises(aPraises);
		}
		// On refresh the list and adapter are reset so that the branch below builds a new adapter.
		if (isRefresh) {
			page_offset = 0;
			if (mAdapter != null)
				mAdapter.clear();
			mArchivesShows = null;
		}
		qb.offset(page_offset + (page - 1) * page_size);
		qb.limit(page_size);

		// The first load or a refresh creates the adapter over the query result. Otherwise new
		// rows are appended when contains does not already find them.
		if (mArchivesShows == null) {
			mArchivesShows = archivesShows;
			mAdapter = new Archives_NewAdapter(this, mArchivesShows, "v", null);
			listView.setAdapter(mAdapter);
			// Fewer rows than one page tells the adapter there is nothing more to load, which
			// stops further load-more calls.
			if (archivesShows.size() < ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE) {
				mAdapter.setHasMoreData(false);
			} else {
				mAdapter.setHasMoreData(true);
			}
		} else {
			for (int i = 0; i < archivesShows.size(); i++) {
				ArchivesShow archivesShow = archivesShows.get(i);
				if (!mArchivesShows.contains(archivesShow)) {
					mArchivesShows.add(archivesShow);
				}
			}
			mAdapter.setValue(mArchivesShows);
			if (archivesShows.size() < ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE) {
				mAdapter.setHasMoreData(false);
			} else {
				mAdapter.setHasMoreData(true);
			}
		}

		// A tapped post opens the detail screen, with the post passed under its class's simple
		// name as the extra key.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArchivesShow archivesShow = (ArchivesShow) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent(ArchivesSchoolShowActivity.this,
						ArchivesDetailActivity.class);
				intent.putExtra(ArchivesShow.class.getSimpleName(),
						archivesShow);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_switch_style01_open_enter, R.anim.activity_switch_style01_close_enter);
			}
		});


	}
}
