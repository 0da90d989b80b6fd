/*
 * Lists homework notices in a pull-to-refresh, auto-loading list. initData fetches the first page
 * through HomeWorkManager, and MyListAdapter's getMap, computeUrl and loadMoreItem supply the
 * later pages. The user object read from application storage under "eyu.user" sets type, which
 * decides which header views show, whether long-press delete is offered and how each row's confirm
 * and unread marks appear. Tapping a row opens CheckHomeWorkActivity and the send button opens
 * CreateHomeWorkActivity, both with request code 272, and onActivityResult either patches one row
 * in the adapter or refreshes the list. Deletion goes through a confirm dialog,
 * DeleteHomeWorkManager and then a refresh.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ChildEntity;
import net.cylalix.app.eyu.entity.HomeWorkItem;
import net.cylalix.app.eyu.entity.HomeWorkList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.DeleteHomeWorkManager;
import net.cylalix.app.eyu.manager.GetStdOrParentManager;
import net.cylalix.app.eyu.manager.HomeWorkManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONObject;

public class NoticeHomeWorkActivity extends BaseActivity {

	private ImageButton leftBtn;
	private TextView title;
	private PullToRefreshAutoLoadListView pullToRefreshListView;
	private AutoLoadListView listview;
	/**
	 * Replaced with a new instance on every successful initData, so updateItem in onActivityResult
	 * works on whichever list is current.
	 */
	private MyListAdapter adapter;
	/**
	 * Guards the one-time automatic refresh started from the layout listener in onCreate; it is
	 * cleared after the first run.
	 */
	private boolean isLoad = true;
	private JyUser jyUser;
	/**
	 * Copied from the stored user and compared against "0", "1" and "2" to pick the layout and
	 * behaviour.
	 */
	private String type;
	private View  topView;
	private TextView  tv_child;
	private LinearLayout send;
	private View  labelView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_notice_homework_main);
		// The stored user must exist here, because its user type is read straight away and later
		// drives initView's branches.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		type = jyUser.getUsertype();
		initView();
		ViewTreeObserver vto = pullToRefreshListView.getViewTreeObserver();
		// The global layout listener is never removed, so it fires on every layout pass and each
		// pass posts another delayed runnable; isLoad lets only the first of them act.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Waits 500 ms after a layout pass before starting the refresh; the first load
				// comes only from this setRefreshing, since onCreate never calls initData
				// directly.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if (isLoad) {
							NoticeHomeWorkActivity.this.pullToRefreshListView
									.setRefreshing();
							isLoad = false;
						}
					}
				}, 500L);
			}
		});
	}

	private void initView() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("作业通知");
		topView = findViewById(R.id.topview);
		tv_child = (TextView) findViewById(R.id.child_name);
		labelView = findViewById(R.id.labelview);
		pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
		// Only a pull from the top triggers a refresh; further pages are left to the auto-load
		// list and its adapter.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<AutoLoadListView> refreshView) {
				// Each pull reloads from the first page and replaces the adapter rather than
				// appending to it.
				initData();
			}
		});
		listview = pullToRefreshListView.getRefreshableView();
		listview.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listview_divier)));
		send = (LinearLayout) findViewById(R.id.send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares request code 272 with the row click, so onActivityResult handles results
				// from both screens the same way.
				startActivityForResult(new Intent(NoticeHomeWorkActivity.this,CreateHomeWorkActivity.class), 272);
			}
		});
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter the parent currently holds, so it reflects the
				// latest list set by initData.
				HomeWorkItem homeWorkItem = (HomeWorkItem) parent.getAdapter().getItem(position);
				Intent intent = new Intent(NoticeHomeWorkActivity.this, CheckHomeWorkActivity.class);
				intent.putExtra("homework", homeWorkItem);
				startActivityForResult(intent, 272);
			}
		});
		// Long-press delete is wired only for user type "1"; for other types a long press does
		// nothing here.
		if ("1".equals(type)) {
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					HomeWorkItem homeWorkItem = (HomeWorkItem) parent.getAdapter().getItem(position);
					delHistoryDialog(homeWorkItem);
					// Returning true consumes the long press, so no item click follows.
					return true;
				}
			});
		}
		// Type "0" hides the top view, send button and label; type "1" keeps the send button; type
		// "2" hides send, shows the label and loads the child name into the top view. Any other
		// value leaves the layout defaults.
		if ("0".equals(type)) {
			topView.setVisibility(View.GONE);
			send.setVisibility(View.GONE);
			labelView.setVisibility(View.GONE);
		} else if ("1".equals(type)) {
			topView.setVisibility(View.GONE);
			labelView.setVisibility(View.GONE);
		} else if ("2".equals(type)) {
			loadStd();
			send.setVisibility(View.GONE);
			labelView.setVisibility(View.VISIBLE);
		}

	}

	private void delHistoryDialog(final HomeWorkItem homeWorkItem) {
		final AlertDialog delDialog = new AlertDialog.Builder(this).create();
		// Tapping outside closes the dialog without deleting anything.
		delDialog.setCanceledOnTouchOutside(true);
		// show() comes before setContentView on the window because the dialog builds its own
		// content when first shown, which would replace a layout set earlier.
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.notice_del_dialog_view);
		window.findViewById(R.id.del_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delDialog.dismiss();
						// Dismissing before the request means only the progress dialog shown by
						// OnStart stays on screen.
						deleteHomeWork(homeWorkItem);
					}
				});
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = delDialog.getWindow().getAttributes();
		// The width is 90% of the display width, truncated to int: a 1080-pixel-wide display gives
		// 972.
		layoutParams.width = (int) (d.getWidth() * 0.9);
		delDialog.getWindow().setAttributes(layoutParams);
	}
	
	private void deleteHomeWork(HomeWorkItem homeWorkItem) {
		DeleteHomeWorkManager manager = new DeleteHomeWorkManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}
			@Override
			public void OnError(String error) {
				// An empty error message leaves the progress dialog open and shows no toast.
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(NoticeHomeWorkActivity.this.getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void OnEnd(String result) {
				dismissdialog();
				// Only the exact server result "1" counts as success; any other text, empty or
				// null gives the failure toast. On success the list refreshes, so the deleted row
				// disappears.
				if (!TextUtils.isEmpty(result) && "1".equals(result)) {
					Toast.makeText(NoticeHomeWorkActivity.this.getBaseContext(), "删除成功！", Toast.LENGTH_SHORT).show();
					pullToRefreshListView.setRefreshing();
				} else {
					Toast.makeText(NoticeHomeWorkActivity.this.getBaseContext(), "删除失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The server identifies the notice by its workmessageid only.
		manager.deleteHomeWork(homeWorkItem.getWorkmessageid());
	}
	
	private void loadStd() {
		// The child is cached in application storage under the user's personid; a cache hit skips
		// the network call.
		Serializable serializable = EyuApplication.I.readObject(jyUser.getPersonid());
		if (serializable != null) {
			ChildEntity childEntity = (ChildEntity) serializable;
			setChild(childEntity);
		} else {
			GetStdOrParentManager manager = new GetStdOrParentManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ChildEntity>() {
				@Override
				public void OnStart() {}
				@Override
				public void OnError(String error) {}
				@Override
				public void OnEnd(ChildEntity result) {
					if (result != null) {
						// Saved before it is shown, so the next visit reads it from the cache.
						EyuApplication.I.saveObject(result,jyUser.getPersonid());
						setChild(result);
					}
				}
			});
			manager.getClassStd();
		}
	}
	
	private void setChild(ChildEntity result) {
		tv_child.setText(result.getName());
	}
	
	private void statrAct(Class<?> cls) {
		Intent intent = new Intent(NoticeHomeWorkActivity.this,
				cls);
		startActivity(intent);
	}

	private void initData() {
		// A fresh manager per refresh; its callbacks close the pull-to-refresh header on success
		// and on a non-empty error.
		HomeWorkManager manager = new HomeWorkManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkList>() {
			@Override
			public void OnStart() {}
			@Override
			public void OnError(String error) {
				// With an empty error message the refresh header stays in its refreshing state.
				if(!TextUtils.isEmpty(error)){
					pullToRefreshListView.onRefreshComplete();
				}
			}
			@Override
			public void OnEnd(HomeWorkList result) {
				pullToRefreshListView.onRefreshComplete();
				// A null result or item list leaves the previous adapter and rows in place.
				if(result!=null&&result.getHomeWorkItems()!=null){
					// The first page is passed as the adapter's initial data; later pages come
					// through the adapter's own getMap, computeUrl and loadMoreItem.
					adapter = new MyListAdapter(NoticeHomeWorkActivity.this,result.getHomeWorkItems());
					listview.setAdapter(adapter);
				}
			}
		});
		manager.homeWork();
	}
	
	/**
	 * Adapter for the notice rows. It reads the outer activity's jyUser for per-row display and
	 * supplies paging parameters and parsing to AbstractAutoLoadAdapter.
	 */
	class MyListAdapter extends AbstractAutoLoadAdapter<HomeWorkItem> {

		private Context mContext;
		public MyListAdapter(Context context, List<HomeWorkItem> dataList) {
			super(context, dataList);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is given; the child views are then fetched
			// through ViewHolder.get on every call.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.app_notice_homework_listitem, null);
			}
			final HomeWorkItem homeWorkItem = getItem(position);
			TextView name = ViewHolder.get(convertView, R.id.name);
			TextView confirm = ViewHolder.get(convertView, R.id.confirm);
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView subject = ViewHolder.get(convertView, R.id.subject);
			ImageView read = ViewHolder.get(convertView, R.id.iv_read);
			
			String content = homeWorkItem.getMessageContent();
			// An empty text body shows a fixed voice/picture placeholder instead.
			if(TextUtils.isEmpty(content)){
				name.setText("【语音/图片】");
			}else{
				name.setText(content);
			}
			String isconfirm = homeWorkItem.getParentState();
			// Type "1" sees the raw parent state text; type "2" sees the confirmed label only when
			// the state is "1", and nothing otherwise.
			if ("1".equals(jyUser.getUsertype())) {
				confirm.setText(homeWorkItem.getParentState());
				confirm.setVisibility(View.VISIBLE);
			} else if ("2".equals(jyUser.getUsertype())) {
				//1:已经确认
				if ("1".equals(isconfirm)) {
					confirm.setText("已确认");
					confirm.setVisibility(View.VISIBLE);
				}else{
					confirm.setVisibility(View.GONE);
				}
			}
			//1已读，0未读
			if (!"1".equals(jyUser.getUsertype())) {
				if (1 == homeWorkItem.getIsRead()) {
					read.setVisibility(View.GONE);
				} else {
					read.setImageResource(R.drawable.icon_new);
					read.setVisibility(View.VISIBLE);
				}
			}
			
			time.setText(homeWorkItem.getPublishDate());
			subject.setText(homeWorkItem.getCourse());
			return convertView;
		}

		@Override
		protected Map<String, String> getMap(int totalCount) {
			// Integer division turns the loaded count into the next 1-based page: with a page size
			// of 10 and 20 items loaded, page is 20 / 10 + 1 = 3.
			int page = totalCount / APP_COUNT_PER_PAGE + 1;
			// The user is read again from storage rather than taken from jyUser, so the request
			// uses whatever is stored at paging time.
			JyUser user = (JyUser) EyuApplication.I
					.readObject("eyu.user");
			String personid = user.getPersonid();
			String usertype = user.getUsertype();
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", personid);
			map.put("userType", usertype);
			map.put("page", page + "");
			map.put("rows", APP_COUNT_PER_PAGE + "");
			return map;
		}
		
		public void updateItem(HomeWorkItem resultItem) {
			// Matches rows by workmessageid and copies only the parent state and read flag. Every
			// matching row is updated, with a redraw per match, and no match changes nothing.
			for (int i = 0; i < getCount(); i++) {
				HomeWorkItem homeWorkItem = getItem(i);
				if (homeWorkItem.getWorkmessageid().equals(
						resultItem.getWorkmessageid())) {
					homeWorkItem.setParentState(resultItem.getParentState());
					homeWorkItem.setIsRead(resultItem.getIsRead());
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public String computeUrl() {
			return HttpActions.HOME_WORK_LIST;
		}

		@Override
		public List<HomeWorkItem> loadMoreItem(String result) {
			List<HomeWorkItem> homeWorkItems = null;
			HomeWorkList homeWorkList = null;
			JSONObject jsonObject = JSONUtils.stringToJsonObject(result);
			if (jsonObject != null) {
				// homeWorkList is still null here, so the parser gets no existing list to fill.
				homeWorkList = HomeWorkList.paserHomeWorkList(homeWorkList, jsonObject);
				if (homeWorkList != null) {
					homeWorkItems = homeWorkList.getHomeWorkItems();
					if (homeWorkItems != null) {
						return homeWorkItems;
					}
				}
			}
			// Unparsable JSON or a missing item list yields an empty list rather than null.
			return new ArrayList<HomeWorkItem>();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with code 272 is handled. A returned "homeWorkItem" patches that row in
		// place, a result with no Intent refreshes the whole list, and an Intent without that
		// extra changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 272) {
				if (data != null) {
					Serializable serializable = data.getSerializableExtra("homeWorkItem");
					if (serializable != null) {
						HomeWorkItem homeWorkItem = (HomeWorkItem) serializable;
						adapter.updateItem(homeWorkItem);
					}
				} else {
					pullToRefreshListView.setRefreshing();
				}
			}
		}
	}

}
