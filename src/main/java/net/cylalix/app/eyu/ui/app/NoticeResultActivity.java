/*
 * Shows the signed-in user's score notices in a pull-to-refresh list. The stored user and the
 * preference user type decide the screen: visitor, educator and pvisitor types get only a
 * no-permission message, and other types get the list, refreshed once automatically after the
 * first layout. A refresh by a parent or student loads the first page through AppResultManager
 * into NewResultAdapter; a refresh by a teacher loads through AppResultTManager into
 * NewTResultAdapter. Later pages come from each adapter's getMap, computeUrl and loadMoreItem.
 * EventBus registration in onCreate, undone in onDestroy, lets onEventMainThread mark a parent's
 * item as read.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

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
import net.cylalix.app.eyu.entity.AppResult;
import net.cylalix.app.eyu.entity.AppResultItem;
import net.cylalix.app.eyu.entity.AppResultList;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.AppResultScoreList;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResultItem;
import net.cylalix.app.eyu.entity.ResultList;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.AppResultManager;
import net.cylalix.app.eyu.manager.AppResultTManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.manager.DeleteResultManager;
import net.cylalix.app.eyu.manager.ResultManager;
import net.cylalix.app.eyu.manager.UserInfoUpdateManager;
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

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeResultActivity extends SwipeBackActivity {

	/**
	 * Title bar text, set once in initTitle.
	 */
	private TextView title; 
	private ImageButton leftBtn;
	/**
	 * Assigned only on the branch for users who have access; the no-permission branches leave it
	 * and listView null, and so never start a load.
	 */
	private PullToRefreshAutoLoadListView pullToRefreshListView;
	private AutoLoadListView listView;
	private ResultAdapter resultAdapter;
	private NewResultAdapter newResultAdapter;
	/**
	 * Guards the automatic first refresh; the global layout listener fires on every layout pass,
	 * and this flag lets only the first posted runnable start refreshing.
	 */
	private boolean isLoad = true;
	private JyUser jyUser;// 用户信息对象
	private String type;// 用户类型
	/**
	 * Serves as the list's empty view, and the no-permission branches also show it directly.
	 */
	private LinearLayout empty_view;
	private CustomEmptyView layout_no_data;
	private Button btn_help;// 帮助

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_result_main);
		// Must be paired with the unregister in onDestroy so the bus stops delivering Bundles to a
		// destroyed activity.
		EventBus.getDefault().register(this);

		// The stored user must exist, because its user type is read at once on the next line.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		type = jyUser.getUsertype();
		initTitle();
		empty_view = (LinearLayout) findViewById(R.id.empty_view);
		layout_no_data = (CustomEmptyView) findViewById(R.id.layout_no_data);
		// Only the teacher gets different empty-list text; parent, student and every other type
		// get the same text.
		if (type.equals(UserType.TEACHER.toString())) {
			layout_no_data.setText("还没有发布成绩通知\n可以登录教育云平台发布学生成绩哦");
		} else if (type.equals(UserType.PARENT.toString())
				|| type.equals(UserType.STUDENT.toString())) {
			layout_no_data.setText("暂无成绩通知");
		} else {
			layout_no_data.setText("暂无成绩通知");
		}
		btn_help = (Button) findViewById(R.id.btn_help);
		// Stays hidden until a load's OnEnd shows it, so the empty message does not appear before
		// the first response.
		layout_no_data.setVisibility(View.GONE);
		btn_help.setVisibility(View.GONE);

		// This check reads the type from EyuPreference, not from jyUser. Both no-permission
		// branches hide the list and show the message inside empty_view.
		if (UserType.VISITOR.toString().equals(
				EyuPreference.I().getUserType())
				|| UserType.EDUCATOR.toString().equals(
						EyuPreference.I().getUserType())) {
			layout_no_data.setText(R.string.nopermission_parent);
			layout_no_data.setVisibility(View.VISIBLE);
			findViewById(R.id.listview).setVisibility(View.GONE);
			findViewById(R.id.btn_help).setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
		} else if (UserType.PVISITOR.toString().equals(
				EyuPreference.I().getUserType())) {
			layout_no_data.setVisibility(View.VISIBLE);
			layout_no_data.setText(R.string.nopermission_parent);
			findViewById(R.id.listview).setVisibility(View.GONE);
			findViewById(R.id.btn_help).setVisibility(View.GONE);
			empty_view.setVisibility(View.VISIBLE);
		} else {
			// The help button opens the help dialog only on this branch; the other branches keep
			// it hidden.
			btn_help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showUpdatedialog();
				}
			});
			pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);

			// The list now shows and hides empty_view itself, based on its adapter's contents.
			pullToRefreshListView.setEmptyView(empty_view);
			pullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {
						@Override
						public void onRefresh(
								PullToRefreshBase<AutoLoadListView> refreshView) {
							// Picks the first-page loader by user type: parent or student goes to
							// loadNewPResult, teacher to loadNewResult, and any other type starts
							// no load.
							if (EyuPreference.I().getUserType()
									.equals(UserType.PARENT.toString())
									|| EyuPreference.I().getUserType()
											.equals(UserType.STUDENT.toString())) {
								loadNewPResult();
							} else if (EyuPreference.I().getUserType()
									.equals(UserType.TEACHER.toString())) {
								loadNewResult();
							}

						}
					});

			// The inner list that receives the adapters, item click listeners and the empty view
			// used by the callbacks.
			listView = pullToRefreshListView.getRefreshableView();

			// laoding on activity create
			ViewTreeObserver vto = pullToRefreshListView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The 500 ms delay lets the first refresh start after the list has been laid
					// out; isLoad is cleared in the same runnable so later layout passes do
					// nothing.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isLoad) {
								// The same call is used after a successful delete to reload
								// through the refresh listener above.
								pullToRefreshListView.setRefreshing();
								isLoad = false;
							}
						}
					}, 500);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super so no event arrives while the activity is being torn down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	// 查询用户信息，需要升级时弹出升级提示
	private void getUserInfo() {
		UserInfoUpdateManager manager = new UserInfoUpdateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				// An empty error string is ignored, so the refresh indicator is left as it is.
				if (TextUtils.isEmpty(error)) {
				} else {
					pullToRefreshListView.onRefreshComplete();
					listView.getEmptyView().setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnEnd(String result) {
				layout_no_data.setVisibility(View.VISIBLE);
				// The help button is shown only when the user's type string is "1".
				if ("1".equals(jyUser.getUsertype())) {
					btn_help.setVisibility(View.VISIBLE);
				} else {
					btn_help.setVisibility(View.GONE);
				}

				JSONObject jsonObject = null;
				// A parse failure leaves jsonObject null, so only the visibility changes above
				// take effect.
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject != null) {
					String status = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					String result1 = jsonObject.optString("STATUS");
					// Both values must match; for example, code "000000" with STATUS "1" shows no
					// dialog.
					if ("000000".equals(status) && "0".equals(result1)) {
					alertDialog();
					}

				}
			}

		});
		manager.getUserInfo();
	}

	private void alertDialog() {
		// Shown before its content is set, because AlertDialog builds its own content when it is
		// first shown and would replace a layout set earlier.
		final AlertDialog alertDialog = new AlertDialog.Builder(NoticeResultActivity.this).create();
		alertDialog.show();
		final Window window = alertDialog.getWindow();
		window.setContentView(R.layout.score_update_dialog_view);
		window.findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts the upgrade request and dismisses at once; the result arrives later in
				// setUserInfo's callback.
				setUserInfo();
				alertDialog.dismiss();	
			}
		});
		window.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
		//设置窗口宽度
		Display d = getWindow().getWindowManager().getDefaultDisplay(); 
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes(); 
		lp.width = (int)(d.getWidth()*0.9);
		alertDialog.getWindow().setAttributes(lp);
	}
	
	// 升级教育云空间
	private void setUserInfo() {
		UserInfoUpdateManager manager = new UserInfoUpdateManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				if (TextUtils.isEmpty(error)) {
				} else {
					pullToRefreshListView.onRefreshComplete();
					listView.getEmptyView().setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnEnd(String result) {
				layout_no_data.setVisibility(View.VISIBLE);
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (jsonObject != null) {
					String status = jsonObject.optString("code");
					if ("000000".equals(status)) {
						Toast.makeText(NoticeResultActivity.this,
								"教育云空间升级成功！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		manager.setUserInfo();
	}

	/**
	 * Sets the title text and makes the left button close the activity.
	 */
	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_result_notify);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 显示帮助对话框 确定 取消
	 */
	private void showUpdatedialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(NoticeResultActivity.this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.score_help_dialog_view);
		window.findViewById(R.id.updateBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
		window.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
		// 设置窗口宽度
		Display d = getWindow().getWindowManager()
				.getDefaultDisplay();
		// Same 90% width rule as the upgrade dialog.
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
		lp.width = (int) (d.getWidth() * 0.9);
		alertDialog.getWindow().setAttributes(lp);
	}

	/**
	 * 加载成绩通知
	 */
	private void loadResult() {
		ResultManager manager = new ResultManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ResultList>() {

			@Override
			public void OnStart() {
				listView.getEmptyView().setVisibility(View.GONE);
			}

			@Override
			public void OnError(String error) {
				if (TextUtils.isEmpty(error)) {
				} else {
					pullToRefreshListView.onRefreshComplete();
					listView.getEmptyView().setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void OnEnd(ResultList result) {
				layout_no_data.setVisibility(View.VISIBLE);
				// The refresh is completed before the result is checked, so the indicator stops on
				// both the empty path and the data path.
				pullToRefreshListView.onRefreshComplete();
				if (result == null || result.getResultItems() == null) {
					listView.getEmptyView().setVisibility(View.VISIBLE);
				} else {
					setupView(result.getResultItems());
				}
			}
		});
		manager.result();
	}
	
	/**
	 * 老师查询成绩通知
	 */
	private void loadNewResult() {
		AppResultTManager manager = new AppResultTManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResult>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				if (TextUtils.isEmpty(error)) {
				} else {
					pullToRefreshListView.onRefreshComplete();
					// Teacher and parent loads report errors with a toast, where loadResult shows
					// the empty view instead.
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(AppResult result) {
				layout_no_data.setVisibility(View.VISIBLE);
				pullToRefreshListView.onRefreshComplete();
				// A null result or any other code leaves the list unchanged, apart from the empty
				// text being shown.
				if (result != null && "000000".equals(result.getCode())) {
					AppResultList appResultList = result.getResult();
					if (appResultList != null) {
						List<AppResultItem> appResultItems = appResultList.getLists();
						if (appResultItems != null) {
							NewTResultAdapter adapter = new NewTResultAdapter(NoticeResultActivity.this, appResultItems);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The item comes from the adapter at click time, so the page
									// loaded by auto-load can also be opened.
									AppResultItem appResultItem = (AppResultItem) parent.getAdapter().getItem(position);
									Intent intent = new Intent(NoticeResultActivity.this,
											ResultTeachDetailActivity.class);
									intent.putExtra("appResultItem", appResultItem);
									startActivity(intent);
								}
							});
						} else {
							getUserInfo();
						}
					}
				}
			}
		});
		// Builds the class ID list as a JSON array string; classes with IDs 101 and 102 give
		// ["101","102"]. The same string is built in NewTResultAdapter.getMap, so later pages ask
		// for the same classes.
		String classEntitys = jyUser.getClassEntitys();
		List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(classEntitys);
		List<String> classList = new ArrayList<String>();
		for (ClassEntity classEntity : classEntities) {
			classList.add(classEntity.getClassId());
		}
		// Asks for page "1" with the adapter's page size; auto-load then goes on from page 2
		// through getMap.
		manager.loadResult(new Gson().toJson(classList), "1", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
	}
	
	/**
	 * 家长查询成绩通知
	 */
	private void loadNewPResult() {
		AppResultManager manager = new AppResultManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AppResultScoreList>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				if (TextUtils.isEmpty(error)) {
				} else {
					pullToRefreshListView.onRefreshComplete();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(AppResultScoreList result) {
				layout_no_data.setVisibility(View.VISIBLE);
				pullToRefreshListView.onRefreshComplete();
				if (result != null && "000000".equals(result.getCode())) {
					List<AppResultScore> appResultScores = result.getAppResultScores();
					if (appResultScores != null) {
						// Each successful refresh replaces the field, so later events update the
						// adapter that is currently shown.
						newResultAdapter = new NewResultAdapter(NoticeResultActivity.this, appResultScores);
						listView.setAdapter(newResultAdapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								AppResultScore appResultScore = (AppResultScore) parent.getAdapter().getItem(position);
								Intent intent = new Intent(NoticeResultActivity.this,
										ResultDetailActivity.class);
								intent.putExtra("appResultScore", appResultScore);
								// Opens the detail screen with request code 1000; an item's
								// confirmed state is changed in this class only by
								// onEventMainThread.
								startActivityForResult(intent, 1000);
							}
						});
					}
				}
			}
		});
		manager.loadResult("1", AbstractAutoLoadAdapter.APP_COUNT_PER_PAGE + "");
	}

	/**
	 * Installs a ResultAdapter and opens a detail screen on click: the teacher detail for type "1"
	 * and ResultDetailActivity for others. Both pass the item under "resultItem" with request code
	 * 1000.
	 */
	private void setupView(List<ResultItem> resultItems) {
		resultAdapter = new ResultAdapter(this, resultItems);
		listView.setAdapter(resultAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ResultItem resultItem = (ResultItem) arg0.getAdapter().getItem(arg2);
				Intent intent = new Intent();
				if ("1".equals(type)) {
					intent.setClass(NoticeResultActivity.this,
							ResultTeachDetailActivity.class);
					intent.putExtra("resultItem", resultItem);
					startActivityForResult(intent, 1000);
				} else {
					intent.setClass(NoticeResultActivity.this,
							ResultDetailActivity.class);
					intent.putExtra("resultItem", resultItem);
					startActivityForResult(intent, 1000);
				}
			}
		});
		if ("1".equals(type)) {
		}
	}

	/**
	 * 是否删除历史数据
	 */
	private void delHistoryDialog(final ResultItem resultItem) {
		final AlertDialog delDialog = new AlertDialog.Builder(NoticeResultActivity.this).create();
		delDialog.setCanceledOnTouchOutside(true);
		delDialog.show();

		final Window window = delDialog.getWindow();
		window.setContentView(R.layout.notice_del_dialog_view);
		window.findViewById(R.id.del_btn)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delDialog.dismiss();
						deleteResult(resultItem);
					}
				});

		// 设置窗口的尺寸
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = delDialog.getWindow().getAttributes();
		lp.width = (int) (d.getWidth() * 0.9);
		delDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Deletes the notice by its scoreId. showDialog and dismissdialog wrap the request. Only a
	 * reply of exactly "1" counts as success and triggers a refreshing reload; any other reply
	 * shows the failure toast.
	 */
	private void deleteResult(final ResultItem resultItem) {
		DeleteResultManager manager = new DeleteResultManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (TextUtils.isEmpty(error)) {
				} else {
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if (!TextUtils.isEmpty(result) && "1".equals(result)) {
					Toast.makeText(getBaseContext(), "删除成功！", Toast.LENGTH_SHORT).show();
					pullToRefreshListView.setRefreshing();
				} else {
					Toast.makeText(getBaseContext(), "删除失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		manager.deleteResult(resultItem.getScoreId());
	}

	/**
	 * By greenrobot EventBus naming, this runs on the main thread for each posted Bundle. It acts
	 * only when the Bundle's "broadcast" value matches the notice-result action, and it needs
	 * newResultAdapter to be set by an earlier parent load.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcae = bundle.getString("broadcast");
			if ("net.cylalix.app.eyu.broadcast.NoticeResult".equals(broadcae)) {
				AppResultScore resultItem = (AppResultScore) bundle.getSerializable("resultItem");
				newResultAdapter.updateItem(resultItem);
			}
		}
	}

	// 已读未读显示
	class ResultAdapter extends AbstractAutoLoadAdapter<ResultItem> {
		/**
		 * Built once per adapter from the activity context and used to inflate list rows.
		 */
		private LayoutInflater mInflater;

		public ResultAdapter(Context context, List<ResultItem> list) {
			super(context, list);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Matches items by scoreId, copies the publish and read flags, and notifies once for each
		 * match.
		 */
		public void updateItem(ResultItem resultItem) {
			for (int i = 0; i < getCount(); i++) {
				ResultItem rItem = getItem(i);
				if (rItem.getScoreId().equals(resultItem.getScoreId())) {
					rItem.setIspublish(resultItem.getIspublish());
					rItem.setIsRead(resultItem.getIsRead());
					notifyDataSetChanged();
				}
			}
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ResultItem resultItem = getItem(position);
			String userType = EyuPreference.I().getUserType();
			// The layout is chosen only for a new row; a recycled convertView keeps the layout it
			// was created with.
			if (convertView == null) {
				if (userType.equals(UserType.TEACHER.toString())) {
					convertView = mInflater
							.inflate(R.layout.cjtz_list_item_ls, null);
				} else {
					convertView = mInflater
							.inflate(R.layout.cjtz_list_item_jz, null);
				}
			}
			ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			
			// Only parent rows split info on "#": "Math#95" puts "Math" in content and "95" with
			// the 分 suffix in desc. Info without "#" goes into content unchanged.
			if (userType.equals(UserType.PARENT.toString())) {
				TextView subContent = (TextView) convertView.findViewById(R.id.content);
				TextView descTv = (TextView) convertView.findViewById(R.id.desc);

				String info = resultItem.getInfo();

				if (!TextUtils.isEmpty(info) && info.contains("#")) {
					String[] tmp = info.split("#");
					if (subContent != null) {
						subContent.setText(tmp[0]);
					}

					if (descTv != null) {
						descTv.setText(tmp[1] + "分");
					}
				} else {
					if (subContent != null) {
						subContent.setText(info);
					}
				}
			}

			name.setText(resultItem.getScoreName());
			time.setText(formatTime(resultItem.getPublishTime()));
			String photouri = null;
			int isRead = resultItem.getIsRead();
			if (isRead == 0) {
				photouri = "drawable://main_chengji_ico"; // 默认
			} else {
				photouri = "drawable://main_chengji_ico_gray";
			}
			ImageLoader.getInstance().displayImage(photouri, photo);
			return convertView;
		}

		/**
		 * Parses "yyyy-MM-dd HH:mm:ss" and formats it through DateUtil. Empty input gives "", and
		 * text that fails to parse is returned unchanged.
		 */
		private String formatTime(String time) {
			if (TextUtils.isEmpty(time)) {
				time = "";
			} else {
				String pattern = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				Date date;
				try {
					date = format.parse(time);
					time = DateUtil.getDateStr(getContext(), date.getTime());
				} catch (ParseException e) {
				}
			}
			return time;
		}

		@Override
		protected Map<String, String> getMap(int totalCount) {
			// Next page number from the count already loaded; with a page size of 10 and 20 items
			// loaded, page is 20 / 10 + 1 = 3.
			int page = totalCount / APP_COUNT_PER_PAGE + 1;
			JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
			String type = user.getUsertype();
			Map<String, String> map = new HashMap<String, String>();
			// Type "0" sends the account as userId; every other type sends personid.
			if ("0".equals(type)) {
				map.put("userId", user.getAccount());
			} else if ("2".equals(type)) {
				map.put("userId", user.getPersonid());
			} else {
				map.put("userId", user.getPersonid());
			}
			map.put("userType", type);
			map.put("page", page + "");
			map.put("rows", APP_COUNT_PER_PAGE + "");
			return map;
		}

		@Override
		public String computeUrl() {
			return HttpActions.REUSLT_NOTIF;
		}

		@Override
		public List<ResultItem> loadMoreItem(String string) {
			List<ResultItem> resultItems;
			JSONObject jsonObject = JSONUtils.stringToJsonObject(string);
			if (jsonObject != null) {
				ResultList resultList = ResultList.paserResultList(null,
						jsonObject);
				resultItems = resultList.getResultItems();
				if (resultItems != null) {
					return resultItems;
				}
			}
			resultItems = new ArrayList<ResultItem>();
			return resultItems;
		}
	}
	
	/**
	 * Teacher notice list. Its first page is passed in by loadNewResult, and later pages are
	 * fetched from SCORE_LIST_T with the parameters from getMap.
	 */
	class NewTResultAdapter extends AbstractAutoLoadAdapter<AppResultItem> {
		private LayoutInflater mInflater;

		public NewTResultAdapter(Context context, List<AppResultItem> list) {
			super(context, list);
			mInflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AppResultItem resultItem = getItem(position);
			String userType = EyuPreference.I().getUserType();
			if (convertView == null) {
				// Both branches inflate the same row layout.
				if (userType.equals(UserType.TEACHER.toString())) {
					convertView = mInflater
							.inflate(R.layout.cjtz_list_item_jz, null);
				} else {
					convertView = mInflater
							.inflate(R.layout.cjtz_list_item_jz, null);
				}
			}
			ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView className = (TextView) convertView.findViewById(R.id.content);

			name.setText(resultItem.getTitle());
			// publishtime is in seconds; the long literal 1000l makes the multiply produce
			// milliseconds in long arithmetic, so 1,000 s becomes 1,000,000 ms.
			time.setText(DateUtil.getDateStr(NoticeResultActivity.this.getBaseContext(), resultItem.getPublishtime() * 1000l));
			className.setText(resultItem.getClassname());
			String photouri = null;
				photouri = "drawable://main_chengji_ico"; // 默认
			ImageLoader.getInstance().displayImage(photouri, photo);
			return convertView;
		}

		/**
		 * The teacher ID comes from preferences, while the class IDs come from jyUser, as in
		 * loadNewResult; publish "1" matches the first-page request.
		 */
		@Override
		protected Map<String, String> getMap(int totalCount) {
			int page = totalCount / APP_COUNT_PER_PAGE + 1;
			Map<String, String> map = new HashMap<String, String>();
			map.put("teacherid", EyuPreference.I().getPersonId());
			map.put("publish", "1");
			String classEntitys = jyUser.getClassEntitys();
			List<ClassEntity> classEntities = ClassEntitysManager.paserClassEntities(classEntitys);
			List<String> classList = new ArrayList<String>();
			for (ClassEntity classEntity : classEntities) {
				classList.add(classEntity.getClassId());
			}
			map.put("classid", new Gson().toJson(classList));
			map.put("page", page + "");
			map.put("pagesize", APP_COUNT_PER_PAGE + "");
			return map;
		}

		@Override
		public String computeUrl() {
			return HttpActions.SCORE_LIST_T;
		}

		@Override
		public List<AppResultItem> loadMoreItem(String string) {
			List<AppResultItem> lists;
			AppResult appResult = AppResultTManager.paser(string);
			if (appResult != null && "000000".equals(appResult.getCode())) {
				AppResultList appResultList = appResult.getResult();
				if (appResultList != null) {
					lists = appResultList.getLists();
					if (lists == null) {
						lists = new ArrayList<AppResultItem>();
					}
				} else {
					lists = new ArrayList<AppResultItem>();
				}
			} else {
				lists = new ArrayList<AppResultItem>();
			}
			return lists;
		}
	}

	// 已读未读显示
	class NewResultAdapter extends AbstractAutoLoadAdapter<AppResultScore> {
		/**
		 * Inflater for the parent rows, taken from the context passed in by loadNewPResult.
		 */
		private LayoutInflater mInflater;

		public NewResultAdapter(Context context, List<AppResultScore> list) {
			super(context, list);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Marks every item with a matching scoreid as confirmed "1", then notifies once after the
		 * loop.
		 */
		public void updateItem(AppResultScore resultItem) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				AppResultScore appResultScore = getItem(i);
				if (appResultScore.getScoreid().equals(resultItem.getScoreid())) {
					appResultScore.setIsconfirm("1");
				}
			}
			notifyDataSetChanged();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AppResultScore resultItem = getItem(position);
			String userType = EyuPreference.I().getUserType();
			if (convertView == null) {
				// As in ResultAdapter, the row layout is fixed when the view is first created.
				if (userType.equals(UserType.TEACHER.toString())) {
					convertView = mInflater
							.inflate(R.layout.cjtz_list_item_ls, null);
				} else {
					convertView = mInflater
							.inflate(R.layout.cjtz_list_item_jz, null);
				}
			}
			ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			TextView subContent = (TextView) convertView.findViewById(R.id.content);
			TextView view = (TextView) convertView.findViewById(R.id.desc);

			name.setText(resultItem.getTitle());
			// Seconds are turned into milliseconds in long arithmetic, as in NewTResultAdapter.
			time.setText(DateUtil.getDateStr(NoticeResultActivity.this.getBaseContext(), resultItem.getPublishtime() * 1000l));
			String senderName = resultItem.getTeachername();
			subContent.setText(senderName);
			String photouri = null;
			photouri = "drawable://main_chengji_ico"; // 默认
			// Confirmed items ("1") show the gray icon; any other value, including null, keeps the
			// colored one.
			String isconfirm = resultItem.getIsconfirm();
			// 阅读状态 1 已读
			if("1".equals(isconfirm)){
				photouri = "drawable://main_chengji_ico_gray";
			}
			ImageLoader.getInstance().displayImage(photouri, photo);
			return convertView;
		}

		@Override
		protected Map<String, String> getMap(int totalCount) {
			// Same page math as the other adapters, for example 10 items loaded with a page size
			// of 10 gives page 2; only the parent ID from preferences identifies the user.
			int page = totalCount / APP_COUNT_PER_PAGE + 1;
			Map<String, String> map = new HashMap<String, String>();
			map.put("parentid", EyuPreference.I().getPersonId());
			map.put("page", page + "");
			map.put("pagesize", APP_COUNT_PER_PAGE + "");
			return map;
		}

		@Override
		public String computeUrl() {
			return HttpActions.SCORE_LIST_P;
		}

		@Override
		public List<AppResultScore> loadMoreItem(String string) {
			List<AppResultScore> appResultScores;
			// A null result, a non-"000000" code or a missing list gives an empty list, so
			// auto-load always receives a list.
			AppResultScoreList appResult = AppResultManager.paser(string);
			if (appResult != null && "000000".equals(appResult.getCode())) {
				appResultScores = appResult.getAppResultScores();
				if (appResultScores == null) {
					appResultScores = new ArrayList<AppResultScore>();
				}
			} else {
				appResultScores = new ArrayList<AppResultScore>();
			}
			return appResultScores;
		}
	}
}
