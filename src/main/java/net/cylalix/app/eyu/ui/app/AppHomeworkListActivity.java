/*
 * Shows a user's homework notices in a pull-to-refresh list, first from a cached copy and then
 * from the server. onCreate reads the stored user, whose user type picks both the cache key and
 * how each row is drawn, and shows any cached list at once. The first layout pass starts a
 * refresh. Pull-to-refresh runs loadNewNotice, whose successful result goes through setNewList,
 * which saves the cache and installs a fresh NewListAdapter. Rows open AppHomeworkDetailActivity
 * with request code 272, and the returned item is merged back into the adapter and the cache.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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

import com.google.gson.Gson;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppNotice;
import net.cylalix.app.eyu.entity.AppNoticeList;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.HomeWorkItem;
import net.cylalix.app.eyu.entity.HomeWorkList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppNoticeDeleteManager;
import net.cylalix.app.eyu.manager.AppNoticeListManager;
import net.cylalix.app.eyu.manager.HomeWorkManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 作业通知列表
 *
 */
public class AppHomeworkListActivity extends BaseActivity {

	private ImageButton leftBtn;
	private TextView title;
	private PullToRefreshAutoLoadListView pullToRefreshListView;
	private AutoLoadListView listview;
	private MyListAdapter adapter;
	/**
	 * Starts true so the first delayed layout callback triggers exactly one automatic refresh,
	 * then is cleared.
	 */
	private boolean isLoad = true;
	/**
	 * Read once in onCreate and reused by both adapters and by the cache key; the code assumes a
	 * stored user exists.
	 */
	private JyUser jyUser;
	
	private LinearLayout dsp_lyt;	
	private TextView dsp_text;
	private ImageView leaf;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_homework_list);
		// The user type is copied into type before initView, which checks it, and before the cache
		// key below is built from it.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		type = jyUser.getUsertype();
		
		initTitle();
		initView();
		
		// The cache key is personid + ".homeworklist" + type, the same key that setNewList writes
		// and NewListAdapter.updateItem rewrites; a cached list is shown before any network call
		// returns.
		AppNoticeList mAppNoticeList = (AppNoticeList)EyuApplication.I.readObject(jyUser.getPersonid() + ".homeworklist" + type, null);
		if(mAppNoticeList != null)
			setNewList(mAppNoticeList);
	}

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);

		title = (TextView) findViewById(R.id.title);
		title.setText("作业通知");
		
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		leaf = (ImageView) findViewById(R.id.leaf);	
		
		dsp_lyt = (LinearLayout) findViewById(R.id.dsp_lyt);
		dsp_text = (TextView) findViewById(R.id.dsp_text);		
		
		pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<AutoLoadListView> refreshView) {
				loadNewNotice();
			}
		});
		listview = pullToRefreshListView.getRefreshableView();
		
		// Only user type "1" gets a long-click listener; it returns true, which consumes the long
		// press so no item click follows it.
		if("1".equals(type)){
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					return true;
				}
			});
		}
		
		ViewTreeObserver vto = pullToRefreshListView.getViewTreeObserver();

		// The listener stays registered, so every later layout pass posts another delayed
		// runnable; the isLoad check makes all but the first of them do nothing.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isLoad)
							{
							// Puts the view into its refreshing state 500 ms after layout, the
							// same path as a user pull, whose listener above calls loadNewNotice.
							pullToRefreshListView.setRefreshing();
							isLoad = false;						
							}
					}
				}, 500);

			}
		});
	}

	// 自动加载列表适配器
	class MyListAdapter extends AbstractAutoLoadAdapter<HomeWorkItem> {

		private Context mContext;

		public MyListAdapter(Context context, List<HomeWorkItem> entities) {
			super(context, entities);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled convertView is reused, and ViewHolder.get looks up the child views
				// inside it.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.app_homework_list_item, null);
			}
			HomeWorkItem homeWorkItem = getItem(position);
			
			TextView name = ViewHolder.get(convertView, R.id.name);
			TextView confirm = ViewHolder.get(convertView, R.id.confirm);
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView subject = ViewHolder.get(convertView, R.id.subject);
			ImageView read = ViewHolder.get(convertView, R.id.iv_read);
			
			String content = homeWorkItem.getMessageContent();
			// A notice with no text content is shown with a fixed voice/picture label instead of
			// an empty line.
			if(TextUtils.isEmpty(content)){
				name.setText("【语音 图片】");
			}else{
				name.setText(content);
			}
			String isconfirm = homeWorkItem.getParentState();
			// For user type "1" the raw parent state string is shown. For type "2" it becomes a
			// confirmed or unconfirmed label, with confirmed drawn in grey.
			if("1".equals(jyUser.getUsertype())){
				confirm.setText(homeWorkItem.getParentState());
				confirm.setVisibility(View.VISIBLE);
			}else if("2".equals(jyUser.getUsertype())){
				if("1".equals(isconfirm)){
					confirm.setText("已确认");
					confirm.setTextColor(Color.parseColor("#888888"));
					confirm.setVisibility(View.VISIBLE);
				}else{
					confirm.setText("未确认");
					confirm.setVisibility(View.VISIBLE);
				}
			}
			// The read/unread icon is switched only for users whose type is not "1".
			if(!"1".equals(jyUser.getUsertype())){
				if(1 == homeWorkItem.getIsRead()){
					read.setImageResource(R.drawable.main_zuoye_ico_gray);
				}else{
					read.setImageResource(R.drawable.main_zuoye_ico);
				}
			}
			
			SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				// publishDate must match yyyy-MM-dd HH:mm:ss; on a ParseException the stack trace
				// is printed and the time view is not set.
				Date date = mSimpleDateFormat.parse(homeWorkItem.getPublishDate());
				time.setText(DateUtil.getDateStr(AppHomeworkListActivity.this, date.getTime()));
			} catch (ParseException e) {
				
				e.printStackTrace();
			}
			subject.setText(homeWorkItem.getCourse());

			return convertView;
		}

		@Override
		protected Map<String, String> getMap(int mTotalItemCount) {
			// Integer division turns the loaded count into the next page number. If
			// APP_COUNT_PER_PAGE were 10, then 0 items gives page 1 and 25 items gives 25/10+1 =
			// 3.
			int p = mTotalItemCount / APP_COUNT_PER_PAGE + 1;
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			String userId = user.getPersonid();
			String userType = user.getUsertype();

			Map<String, String> params = new HashMap<>();
			params.put("userId", userId);
			params.put("userType", userType);

			params.put("page", p + "");
			params.put("rows", APP_COUNT_PER_PAGE + "");

			return params;
		}

		/**
		 * Every row with a matching workmessageid gets the new parent state and read flag, and the
		 * list redraws after each match.
		 */
		public void updateItem(HomeWorkItem resultItem) {
			for (int i = 0; i < getCount(); i++) {
				HomeWorkItem homeWorkItem = getItem(i);
				if (homeWorkItem.getWorkmessageid().equals(resultItem.getWorkmessageid())) {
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
		public List<HomeWorkItem> loadMoreItem(String json) {
			// Every failure path gives back an empty list and never null: unparsable JSON, a null
			// parse result or a null item list.
			List<HomeWorkItem> list;
			HomeWorkList homeWorkList = null;
			JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
			if (jsonObject != null) {
				// The parser is passed a null list here, so it gets no existing list to add to.
				homeWorkList = HomeWorkList.paserHomeWorkList(homeWorkList, jsonObject);
				if (homeWorkList != null) {
					list = homeWorkList.getHomeWorkItems();
					if (list == null) {
						list = new ArrayList<HomeWorkItem>();
					}
				} else {
					list = new ArrayList<HomeWorkItem>();
				}
			} else {
				list = new ArrayList<HomeWorkItem>();
			}

			return list;
		}

	}

	/**
	 * Loads homework with HomeWorkManager and, on a non-null result, replaces the list adapter
	 * with a MyListAdapter. Its item click sends workmessageid and parent state to the detail
	 * screen with request code 272.
	 */
	private void initData() {
		HomeWorkManager manager = new HomeWorkManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<HomeWorkList>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				// An empty error message neither shows a toast nor ends the refresh indicator.
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void OnEnd(HomeWorkList result) {
				Log.i("test", "initData()..." + result);
				// The refresh indicator is ended before the null check, so it also stops when the
				// result is empty.
				pullToRefreshListView.onRefreshComplete();
				if (result != null && result.getHomeWorkItems() != null) {
					 adapter = new MyListAdapter(AppHomeworkListActivity.this, result.getHomeWorkItems());
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							HomeWorkItem homeWorkItem = (HomeWorkItem) parent.getAdapter().getItem(position);
							Intent intent = new Intent(AppHomeworkListActivity.this, AppHomeworkDetailActivity.class);
							intent.putExtra("id", homeWorkItem.getWorkmessageid());
							intent.putExtra("parent_state", homeWorkItem.getParentState());
							startActivityForResult(intent, 272);
						}
					});
				}
			}

		});
		
		manager.homeWork();
	}
	
	private NewListAdapter newListAdapter;
	/**
	 * Holds the current user's type string, set in onCreate, used as the cache-key suffix and
	 * compared with "1" in initView.
	 */
	private String type;
	/**
	 * Fetches the notice list with AppNoticeListManager. Only a non-null result with code "000000"
	 * reaches setNewList; any other result only ends the refresh indicator.
	 */
	private void loadNewNotice() {
		AppNoticeListManager manager = new AppNoticeListManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppNoticeList>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
					pullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void OnEnd(AppNoticeList result) {
				pullToRefreshListView.onRefreshComplete();
				if (result != null && "000000".equals(result.getCode())) {
					setNewList(result);
				}
			}

		});
		
		manager.loadNoticeList("1","2");
	}
	
	/**
	 * Handles both cached and fresh lists. A non-null data list is saved under the per-user cache
	 * key and gets a new NewListAdapter. The empty-state layout dsp_lyt is shown when the list is
	 * empty or null.
	 */
	private void setNewList(AppNoticeList result) {
		List<AppNotice> appNotices = result.getData();
		if(null != appNotices){
			
			EyuApplication.I.saveObject(result, jyUser.getPersonid() + ".homeworklist" + type);
			
			if (appNotices.size() > 0) {
				dsp_lyt.setVisibility(View.GONE);
			} else {
				dsp_lyt.setVisibility(View.VISIBLE);
			}
			// A new adapter is built on every call, so newListAdapter always holds the list
			// currently shown, which onActivityResult relies on.
			newListAdapter = new NewListAdapter(this, appNotices);
			listview.setAdapter(newListAdapter);
			
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {						
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AppNotice appNotice = (AppNotice) parent.getAdapter().getItem(position);
					Intent intent = new Intent(AppHomeworkListActivity.this, AppHomeworkDetailActivity.class);
					intent.putExtra("id", appNotice.getNoticeid());
					// The confirmed count is sent as a string under "parent_state", the same extra
					// name MyListAdapter's click handler uses.
					intent.putExtra("parent_state", appNotice.getConfirmnum() + "");					
					startActivityForResult(intent, 272);
				}
			});
						
		}else{
			dsp_lyt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 删除历史任务数据对话框
	 */
	private void delHistoryDialog(final HomeWorkItem homeWorkItem) {
		// The dialog is shown before setContentView on its window, so the custom layout replaces
		// the content the dialog set up on show. A tap outside cancels it.
		AlertDialog delDialog = new AlertDialog.Builder(AppHomeworkListActivity.this).create();
		delDialog.setCanceledOnTouchOutside(true);
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.notice_del_dialog_view);
		View btn_delete = window.findViewById(R.id.del_btn);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the delete request starts, so the progress dialog
				// from deleteHomeWork is not stacked on it.
				delDialog.dismiss();
				deleteHomeWork(homeWorkItem.getWorkmessageid());
			}
		});
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = delDialog.getWindow().getAttributes();
		// The dialog is sized to 90% of the display width; on a 1080-pixel-wide display that is
		// (int)(1080 × 0.9) = 972 pixels.
		layoutParams.width = (int) (d.getWidth() * 0.9);
		delDialog.getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * 删除作业信息
	 * @param noticeId
	 */
	private void deleteHomeWork(String noticeId){
		// Deletes by id with a progress dialog from OnStart. Success, meaning code "000000", shows
		// a toast and starts a refresh so the list reloads from the server. Any other result shows
		// a failure toast.
		AppNoticeDeleteManager mAppNoticeDeleteManager=new AppNoticeDeleteManager();
		mAppNoticeDeleteManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResponse>()
		{

			@Override
			public void OnStart()
			{
				showDialog();
				
			}

			@Override
			public void OnError(String error)
			{
				// As in the loaders, an empty error string leaves the progress dialog showing.
				if (!TextUtils.isEmpty(error)){
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void OnEnd(AppResponse result)
			{
				dismissdialog();
				if(result!=null&& "000000".equals(result.getCode())){
					Toast.makeText(getBaseContext(), "删除成功！", Toast.LENGTH_SHORT).show();
					pullToRefreshListView.setRefreshing();
				}else{
					Toast.makeText(getBaseContext(), "删除失败！", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		mAppNoticeDeleteManager.deleteNotice(noticeId);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 272 is handled. A returned "homeWorkItem" extra is cast to
		// AppNotice and merged in place. A null Intent triggers a full refresh instead. An Intent
		// without that extra changes nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 272) {
				if (data != null) {
					Serializable serializableExtra = data.getSerializableExtra("homeWorkItem");
					if (serializableExtra != null) {
						AppNotice appNotice = (AppNotice) serializableExtra;
						newListAdapter.updateItem(appNotice);
					}
				} else {
					pullToRefreshListView.setRefreshing();
				}
			}
		}

	}
	
	// 自动加载列表适配器
	class NewListAdapter extends AbstractAutoLoadAdapter<AppNotice> {

		private Context mContext;

		public NewListAdapter(Context context, List<AppNotice> entities) {
			super(context, entities);
			mContext = context;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.app_homework_list_item, null);
			}
			AppNotice appNotice = getItem(position);
			
			TextView name = ViewHolder.get(convertView, R.id.name);
			TextView confirm = ViewHolder.get(convertView, R.id.confirm);
			TextView time = ViewHolder.get(convertView, R.id.time);
			TextView subject = ViewHolder.get(convertView, R.id.subject);
			ImageView read = ViewHolder.get(convertView, R.id.iv_read);
			
			String content = appNotice.getContent();
			if(TextUtils.isEmpty(content)){
				name.setText("【语音 图片】");
			}else{
				name.setText(content);
			}
			
			// The complete flag, not the confirmed count, decides the label for user type "2".
			// Type "1" sees confirmed/sent, for example "3/20".
			int inum = appNotice.getConfirmnum();
			int iscomplete = appNotice.getIscomplete();
			if("1".equals(jyUser.getUsertype())){
				confirm.setText(appNotice.getConfirmnum() + "/" + appNotice.getSendnum());
				confirm.setVisibility(View.VISIBLE);
			}else if("2".equals(jyUser.getUsertype())){
				if (1 == iscomplete) {
					confirm.setText("已确认");
					confirm.setTextColor(Color.parseColor("#888888"));
					confirm.setVisibility(View.VISIBLE);
				} else {
					confirm.setText("未确认");
					// Both branches set an explicit colour, so a recycled row never keeps the grey
					// of a confirmed row.
					confirm.setTextColor(Color.parseColor("#59bf54"));
					confirm.setVisibility(View.VISIBLE);
				}
				
			}
			if(!"1".equals(jyUser.getUsertype())){
				if(1 == appNotice.getIsread()){
					read.setImageResource(R.drawable.main_zuoye_ico_gray);
				}else{
					read.setImageResource(R.drawable.main_zuoye_ico);
				}
			}
			
			// createdate is taken as seconds. The L suffix makes the product a long, so
			// 1,000,000,000 s becomes 1,000,000,000,000 ms without int overflow.
			time.setText(DateUtil.getDateStr(AppHomeworkListActivity.this, appNotice.getCreatedate() * 1000L));
			
			subject.setText(appNotice.getSubject());
			
			return convertView;
		}

		@Override
		protected Map<String, String> getMap(int mTotalItemCount) {
			// Returns null because this adapter sends its paging request through getEntity.
			return null;
		}

		/**
		 * Copies the confirmed count, complete flag and read flag onto each row whose noticeid
		 * matches. It also collects every row in order, matched or not, and stores that list in
		 * the cached AppNoticeList so the next onCreate shows the updated state.
		 */
		public void updateItem(AppNotice appNotice) {
			List<AppNotice> data = new ArrayList<AppNotice>();
			for (int i = 0; i < getCount(); i++) {
				
				AppNotice aNotice = getItem(i);
				if (aNotice.getNoticeid().equals(appNotice.getNoticeid())) {
					aNotice.setConfirmnum(appNotice.getConfirmnum());
					aNotice.setIscomplete(appNotice.getIscomplete());
					aNotice.setIsread(appNotice.getIsread());
					
					notifyDataSetChanged();
				}
				data.add(aNotice);
			}
			
			AppNoticeList mAppNoticeList = (AppNoticeList)EyuApplication.I.readObject(jyUser.getPersonid() + ".homeworklist" + type, null);
			// The cache is rewritten only if an entry already exists under the per-user key; no
			// new entry is created here.
			if(mAppNoticeList != null){
				mAppNoticeList.setData(data);
				EyuApplication.I.saveObject(mAppNoticeList, jyUser.getPersonid() + ".homeworklist" + type);
			}
		}

		@Override
		public String computeUrl() {
			return HttpActions.NOTICE_LIST;
		}

		@Override
		public List<AppNotice> loadMoreItem(String json) {
			List<AppNotice> list;
			JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
			if (jsonObject != null) {
				// The raw string is parsed by AppNoticeListManager.paser; the JSONObject built
				// just before only checks that it is valid JSON.
				AppNoticeList appNoticeList = AppNoticeListManager.paser(json);
				if (appNoticeList != null) {
					list = appNoticeList.getData();
					if (list == null) {
						list = new ArrayList<AppNotice>();
					}
				} else {
					list = new ArrayList<AppNotice>();
				}
			} else {
				list = new ArrayList<AppNotice>();
			}
			
			return list;
		}

		@Override
		protected HttpEntity getEntity(int mTotalItemCount) {
			// Uses the same page arithmetic as MyListAdapter.getMap. The page number and "1" go to
			// buildParams, and the result is serialized with Gson as a UTF-8 string body.
			int page = mTotalItemCount / APP_COUNT_PER_PAGE + 1;
			String json = new Gson().toJson(AppNoticeListManager.buildParams("" + page, "1"));
			StringEntity entity = null;
			try {
				entity = new StringEntity(json, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return entity;
		}

	}


	
}
