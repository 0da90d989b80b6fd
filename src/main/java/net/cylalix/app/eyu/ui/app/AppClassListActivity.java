/*
 * Shows the signed-in user's class notices in a pull-to-refresh list. onCreate reads the cached
 * user and sets up the title bar. Visitor and parent-visitor users get only a no-permission empty
 * view. Everyone else sees any cached list at once, then an automatic refresh after the first
 * layout. The refresh runs loadNewNotice, whose result setupAppClassList caches and binds to a
 * ClassNoticeAdapter. EventBus Bundles later patch single rows and the cache. A second path,
 * loadClassNotice to setupView, binds a ClassNotifyAdapter whose long-press opens a delete dialog;
 * a successful delete starts a new refresh.
 */
package net.cylalix.app.eyu.ui.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppNotice;
import net.cylalix.app.eyu.entity.AppNoticeList;
import net.cylalix.app.eyu.entity.AppResponse;
import net.cylalix.app.eyu.entity.ClassNotifyItem;
import net.cylalix.app.eyu.entity.ClassNotifyList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppNoticeDeleteManager;
import net.cylalix.app.eyu.manager.AppNoticeListManager;
import net.cylalix.app.eyu.manager.ClassNoticeManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 网络应用->班级通知
 */
public class AppClassListActivity extends SwipeBackActivity {
	private PullToRefreshAutoLoadListView pullToRefreshListView;
	private AutoLoadListView listview;
	/**
	 * Guards the one automatic refresh. The global-layout listener fires on every layout pass, and
	 * the first delayed run clears this flag so later runs do nothing.
	 */
	private boolean isLoad = true;
	private CustomEmptyView layout_no_data;
	private JyUser jyUser;
	private ImageButton leftBtn;
	private TextView title;
	private ClassNoticeAdapter classNoticeAdapter;
	/**
	 * User type string from the cached user, also used as the suffix of the cache key. It stays
	 * null if reading the user threw in onCreate.
	 */
	private String type;
	/**
	 * Sent as the "notificationtype" request parameter by ClassNotifyAdapter.getMap. The parameter
	 * of loadClassNotice has the same name and does not change this field.
	 */
	private String notificationtype = "";
	/**
	 * Page and type sent as strings by loadNewNotice. Nothing in this class changes them, so every
	 * refresh asks for the same page.
	 */
	public int Npage = 1;
	public int Ntype = 1;
	private ClassNotifyAdapter classNotifyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_class_list);

		// Needed for onEventMainThread to receive Bundles; onDestroy undoes it.
		EventBus.getDefault().register(this);

		// Reads the user saved under "eyu.user". The try only covers getUsertype, so a null user
		// leaves type null instead of crashing here.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		try {
			type = jyUser.getUsertype();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run before the visitor checks below, because it assigns layout_no_data.
		initTitle();
		
		// Visitor users never reach initView, so pullToRefreshListView and listview stay null for
		// them.
		if (UserType.VISITOR.toString().equals(EyuPreference.I().getUserType())) {
			layout_no_data.setText(R.string.nopermission_teacher);
			layout_no_data.setVisibility(View.VISIBLE);
			layout_no_data.setImage(R.drawable.teacher_visitor);
		} else if (UserType.PVISITOR.toString().equals(EyuPreference.I().getUserType())) {
			layout_no_data.setVisibility(View.VISIBLE);
			layout_no_data.setText(R.string.nopermission_parent);
			layout_no_data.setImage(R.drawable.pvisitor_emptyview);
		} else {
			// Runs before the cache read, because setupAppClassList needs listview and
			// layout_no_data.
			initView();
			// 取缓存数据，显示
			AppNoticeList mAppNoticeList = (AppNoticeList) EyuApplication.I
					.readObject(
							jyUser.getPersonid() + ".classlist" + type, null);
			// The cache key is personid + ".classlist" + type; for example, person "42" with type
			// "1" gives "42.classlist1". setupAppClassList writes this key and
			// ClassNoticeAdapter.updateItem rewrites it.
			if (mAppNoticeList != null) {
				setupAppClassList(mAppNoticeList);
			}

			// 代码控制显示下拉刷新
			ViewTreeObserver vto = pullToRefreshListView.getViewTreeObserver();
			// The listener is never removed, so each layout posts another runnable after 500 ms.
			// Only the first run calls setRefreshing, which starts onRefresh and so loadNewNotice.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (isLoad) {
								pullToRefreshListView.setRefreshing();
								isLoad = false;
							}
						}
					}, 500);

				}
			});

		}

	}

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_class_notify);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout_no_data = (CustomEmptyView) findViewById(R.id.layout_no_data);

	}

	/**
	 * Sets the empty-view text by user type and routes every refresh, by pull or by setRefreshing,
	 * to loadNewNotice.
	 */
	private void initView() {
		// 变量初始化
		if (type.equals(UserType.TEACHER.toString())) {
			layout_no_data.setText("还没有发布班级通知哦");
		} else if (type.equals(UserType.PARENT.toString())
				|| type.equals(UserType.STUDENT.toString())) {
			layout_no_data.setText("暂无班级通知");
		} else {
			layout_no_data.setText("暂无班级通知");
		}

		pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
		listview = pullToRefreshListView.getRefreshableView();
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<AutoLoadListView> refreshView) {
						loadNewNotice();
					}
				});
		if ("1".equals(type)) {
		}
	}

	/**
	 * Requests the whole list again with Npage and Ntype. A good result replaces the current
	 * adapter instead of appending to it.
	 */
	private void loadNewNotice() {
		AppNoticeListManager manager=new AppNoticeListManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppNoticeList>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnEnd(AppNoticeList result) {
						// The refresh indicator stops on every end, even when the code is not
						// "000000" and nothing is shown.
						pullToRefreshListView.onRefreshComplete();
						if (result != null
								&& "000000".equals(result.getCode())) {
							setupAppClassList(result);
						}
					}

					@Override
					public void OnError(String error) {
						// A toast and the end of the refresh happen only for a non-empty error
						// message.
						if (!TextUtils.isEmpty(error)) {
							Toast.makeText(getBaseContext(), error,
									Toast.LENGTH_SHORT).show();
							pullToRefreshListView.onRefreshComplete();
						}
					}
				});
		manager.loadNoticeList(Npage + "", Ntype + "");
	}

	/**
	 * Null data only shows the empty view and keeps the old adapter. Non-null data, even an empty
	 * list, is cached and bound to a new adapter.
	 */
	private void setupAppClassList(AppNoticeList result) {
		List<AppNotice> appNotices = result.getData();
		if (appNotices != null) {
			EyuApplication.I.saveObject(result, jyUser.getPersonid()
					+ ".classlist" + type); // save
			if (appNotices.size() > 0) {
				layout_no_data.setVisibility(View.GONE);
			} else {
				layout_no_data.setVisibility(View.VISIBLE);
			}
			// The field is replaced each time, so onEventMainThread always updates the adapter now
			// on screen.
			classNoticeAdapter = new ClassNoticeAdapter(AppClassListActivity.this, appNotices);
			listview.setAdapter(classNoticeAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					AppNotice classNotifyItem = (AppNotice) arg0.getAdapter().getItem(arg2);
					Intent intent = new Intent(AppClassListActivity.this,
							ClassNotifyDetailActivity.class);
					// Opened with request code 1000. onActivityResult reacts only to code 256, so
					// coming back from this screen does not refresh by itself.
					intent.putExtra("from_type", 1);
					intent.putExtra("id", classNotifyItem.getNoticeid());
					intent.putExtra("classNotifyItem", classNotifyItem);
					startActivityForResult(intent, 1000);
				}

			});
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Returning true consumes the long press, so it neither opens the detail
					// screen nor offers deletion for these rows.
					return true;
				}
			});
		} else {
			layout_no_data.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载班级通知
	 */
	private void loadClassNotice(String notificationtype) {
		// A result with a non-null item list goes to setupView; an error only stops the refresh
		// indicator.
		ClassNoticeManager manager = new ClassNoticeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClassNotifyList>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnEnd(ClassNotifyList result) {
				pullToRefreshListView.onRefreshComplete();

				if (result != null && result.getClassNotifyItems() != null) {
					setupView(result.getClassNotifyItems());
				}

			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					pullToRefreshListView.onRefreshComplete();
				}
			}
		});
		// Passes the method argument, not the field that ClassNotifyAdapter.getMap sends.
		manager.classNotice(notificationtype);
	}

	/**
	 * Like setupAppClassList, it replaces the adapter. Taps open AppClassDetailActivity without
	 * waiting for a result, and long presses offer deletion.
	 */
	private void setupView(List<ClassNotifyItem> result) {
		if (result.size() > 0) {
			layout_no_data.setVisibility(View.GONE);
		} else {
			layout_no_data.setVisibility(View.VISIBLE);
		}
		classNotifyAdapter = new ClassNotifyAdapter(AppClassListActivity.this,
				result);
		listview.setAdapter(classNotifyAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ClassNotifyItem classNotifyItem = (ClassNotifyItem) arg0
						.getAdapter().getItem(arg2);
				Intent intent = new Intent(AppClassListActivity.this,
						AppClassDetailActivity.class);
				intent.putExtra("id", classNotifyItem.getClassnotificationid());
				startActivity(intent);
			}

		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				ClassNotifyItem classNotifyItem = (ClassNotifyItem) arg0
						.getAdapter().getItem(arg2);
				delHistoryDialog(classNotifyItem.getClassnotificationid());
				return true;
			}
		});
	}

	/**
	 * 长按弹出删除对话框
	 */
	private void delHistoryDialog(final String id) {
		// The dialog is shown before its window content is set. AlertDialog installs its own
		// content when first shown, which would overwrite an earlier setContentView.
		final AlertDialog delDialog = new AlertDialog.Builder(this).create();
		delDialog.setCanceledOnTouchOutside(true);
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.notice_del_dialog_view);
		window.findViewById(R.id.del_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteNotifi(id);
						delDialog.dismiss();
					}
				});

		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = delDialog.getWindow()
				.getAttributes();
		// Sets the dialog to 90% of the screen width; on a 1080 px wide display that is 972 px.
		// This must follow show(), after the window exists.
		p.width = (int) (d.getWidth() * 0.9);
		delDialog.getWindow().setAttributes(p);
	}

	private void deleteNotifi(String id) {
		AppNoticeDeleteManager manager = new AppNoticeDeleteManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResponse>() {

					@Override
					public void OnStart() {
						// The progress dialog is closed in OnEnd, and in OnError when the message
						// is non-empty.
						showDialog();
					}

					@Override
					public void OnEnd(AppResponse result) {
						dismissdialog();
						if (result != null && "000000".equals(result.getCode())) {
							Toast.makeText(getBaseContext(), "删除成功！",
									Toast.LENGTH_SHORT).show();
							// A successful delete calls setRefreshing, which runs loadNewNotice
							// and replaces whatever list is shown with the notice list.
							pullToRefreshListView.setRefreshing();
						} else {
							Toast.makeText(getBaseContext(), "删除失败！",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String error) {
						if (!TextUtils.isEmpty(error)) {
							dismissdialog();
							Toast.makeText(getBaseContext(), error,
									Toast.LENGTH_SHORT).show();

						}
					}
				});
		manager.deleteNotice(id);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Only request code 256 with RESULT_OK triggers a refresh.
		if (arg1 == RESULT_OK && arg0 == 256) {
			pullToRefreshListView.setRefreshing();
		}
	}

	/**
	 * EventBus calls this on the main thread for each posted Bundle. Only the AppClassList
	 * broadcast is handled, and any exception from updateItem, such as a null notice, is
	 * swallowed.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		String broadcast = bundle.getString("broadcast");

		if ("net.cylalix.app.eyu.broadcast.AppClassList".equals(broadcast)) {
			AppNotice appNotice = (AppNotice) bundle.getSerializable("notice_class");
			if (classNoticeAdapter != null) {
				try {
					classNoticeAdapter.updateItem(appNotice);
				} catch (Exception e) {

				}
			}
		}

	}

	/**
	 * Rows for AppNotice. The auto-load paging uses getEntity for the request body, computeUrl for
	 * the address and loadMoreItem to parse each page.
	 */
	class ClassNoticeAdapter extends AbstractAutoLoadAdapter<AppNotice> {
		private LayoutInflater mInflater;

		public ClassNoticeAdapter(Context mContext, List<AppNotice> list) {

			super(mContext, list);
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppNotice appNotice = getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_class_list_item,
						null);
			}

			TextView tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			TextView tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			ImageView iv_read = (ImageView) convertView
					.findViewById(R.id.iv_read);

			tv_title.setText(appNotice.getTitle());
			String content = appNotice.getContent();
			
			// An empty or null text shows the bracketed placeholder, for notices carrying only
			// media.
			if (TextUtils.isEmpty(content)) {
				tv_content.setText("[语音/图片]");
			} else {
				tv_content.setText(content);
			}
			// createdate is in seconds. Multiplying by 1000L does the product in long arithmetic,
			// so 1,500,000,000 s becomes 1,500,000,000,000 ms without int overflow.
			tv_time.setText(DateUtil.getDateStr(AppClassListActivity.this,
					appNotice.getCreatedate() * 1000L));
			// For user type "1" the icon is never set, so the row keeps the layout's own image.
			if (!"1".equals(jyUser.getUsertype())) {
				if (1 == appNotice.getIsread()) {
					iv_read.setImageResource(R.drawable.main_class_ico_gray);
				} else {
					iv_read.setImageResource(R.drawable.main_class_ico);
				}
			}
			return convertView;
		}

		/**
		 * Copies confirmnum and isread onto every row whose notice id matches, then writes the
		 * whole list, in order, over the cached list. The cache is updated only if a cached list
		 * already exists.
		 */
		public void updateItem(AppNotice appNotice) {
			List<AppNotice> data = new ArrayList<AppNotice>();
			for (int i = 0; i < getCount(); i++) {
				AppNotice cItem = getItem(i);
				if (cItem.getNoticeid().equals(appNotice.getNoticeid())) {
					cItem.setConfirmnum(appNotice.getConfirmnum());
					cItem.setIsread(appNotice.getIsread());
					notifyDataSetChanged();
				}
				data.add(cItem);
			}
			AppNoticeList mAppNoticeList = (AppNoticeList) EyuApplication.I
					.readObject(
					jyUser.getPersonid() + ".classlist" + type, null);
			if (mAppNoticeList != null) {
				mAppNoticeList.setData(data);
				EyuApplication.I.saveObject(mAppNoticeList,
						jyUser.getPersonid()
								+ ".classlist" + type); // update
			}
			
		}

		@Override
		protected Map<String, String> getMap(int totalCount) {
			// No parameter map is given; getEntity builds the JSON body instead.
			return null;
		}

		@Override
		protected HttpEntity getEntity(int mTotalItemCount) {
			// The next page is items loaded divided by page size, plus one. With 10 per page and
			// 20 rows loaded, this gives page 3.
			int page = mTotalItemCount / APP_COUNT_PER_PAGE + 1;
			StringEntity entity = null;
			Gson gson = new Gson();
			String toJson = gson.toJson(AppNoticeListManager.buildParams(page
					+ "", "1"));
			try {
				// If the encoding is unsupported, entity stays null and null is returned.
				entity = new StringEntity(toJson, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return entity;
		}

		@Override
		public String computeUrl() {
			return HttpActions.NOTICE_LIST;
		}

		@Override
		public List<AppNotice> loadMoreItem(String string) {
			// Never returns null. Input that is not JSON, an unparsable list or null data each
			// give an empty list.
			JSONObject jsonObject = JSONUtils.stringToJsonObject(string);
			List<AppNotice> data = new ArrayList<AppNotice>();
			if (jsonObject != null) {

				AppNoticeList appNoticeList = AppNoticeListManager
						.paser(string);

				if (appNoticeList != null) {
					data = appNoticeList.getData();
					if (data == null) {
						data = new ArrayList<AppNotice>();
					}
				}
			}
			return data;

		}

	}

	/**
	 * Rows for ClassNotifyItem, paged with a form-style parameter map from getMap instead of a
	 * JSON body.
	 */
	class ClassNotifyAdapter extends AbstractAutoLoadAdapter<ClassNotifyItem> {
		private LayoutInflater mInflater;

		public ClassNotifyAdapter(Context mContext, List<ClassNotifyItem> list) {

			super(mContext, list);
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassNotifyItem classNotifyItem = getItem(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_class_list_item,
						null);
			}

			TextView tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			TextView tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			ImageView iv_read = (ImageView) convertView
					.findViewById(R.id.iv_read);

			tv_title.setText(classNotifyItem.getNotificationName());
			String content = classNotifyItem.getNotificationcontent();
			
			if (TextUtils.isEmpty(content)) {
				tv_content.setText("[语音/图片]");
			} else {
				tv_content.setText(content);
			}
			// Expects text such as "2020-01-31 08:05:00". A parse failure leaves tv_time with
			// whatever text the reused view already held.
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date;
			try {
				date = format.parse(classNotifyItem.getNotificationTime());
				tv_time.setText(DateUtil.getDateStr(AppClassListActivity.this,
						date.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (!"1".equals(jyUser.getUsertype())) {
				// Here 0 means unread and any other value means read, the reverse test of the
				// AppNotice rows.
				if (classNotifyItem.getIsRead() == 0) {
					iv_read.setImageResource(R.drawable.main_class_ico);
				} else {
					iv_read.setImageResource(R.drawable.main_class_ico_gray);
				}
			}
			return convertView;
		}

		/**
		 * Marks both the matching row and the passed item as read, and redraws the list for each
		 * match.
		 */
		public void updateItem(ClassNotifyItem classNotifyItem) {
			for (int i = 0; i < getCount(); i++) {
				ClassNotifyItem cItem = getItem(i);
				if (cItem.getClassnotificationid().equals(
						classNotifyItem.getClassnotificationid())) {
					cItem.setIsRead(1);
					classNotifyItem.setIsRead(1);
					notifyDataSetChanged();
				}
			}
		}

		@Override
		protected Map<String, String> getMap(int totalCount) {
			// Reads the user from storage on every call and sends the page number with rows set to
			// the page size. For example, 25 loaded at 10 per page requests page 3.
			int page = totalCount / APP_COUNT_PER_PAGE + 1;
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			String personId = user.getPersonid();
			String personType = user.getUsertype();
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", personId);
			map.put("userType", personType);
			map.put("notificationtype", notificationtype);
			map.put("page", page + "");
			map.put("rows", APP_COUNT_PER_PAGE + "");
			return map;
		}

		@Override
		public String computeUrl() {
			return HttpActions.NOTICE_LIST;
		}

		@Override
		public List<ClassNotifyItem> loadMoreItem(String string) {
			JSONObject jsonObject = JSONUtils.stringToJsonObject(string);
			List<ClassNotifyItem> data = new ArrayList<ClassNotifyItem>();
			if (jsonObject != null) {

				// Items come from the parsed JSON object; a null item list leaves the empty list
				// to be returned.
				ClassNotifyList paserClassNotifyList = ClassNotifyList
						.paserClassNotifyList(null, jsonObject);

				List<ClassNotifyItem> classList = paserClassNotifyList
						.getClassNotifyItems();
				if (classList != null) {
					data = classList;
				}
			}
			return data;

		}

	}

	
}
