/*
 * Lists class notifications for the stored user, with pull-to-refresh and paged auto-loading, and
 * lets a user open or delete items. onCreate reads the user type and uses it to decide which
 * header views students, teachers and parents see; parents also get their child's name. The first
 * layout pass triggers setRefreshing, and the refresh listener then calls loadClassNotice. Its
 * result builds a new ClassNotifyAdapter, which fetches further pages itself through getMap,
 * computeUrl and loadMoreItem. Results from the create screen (request 256) and the detail screen
 * (request 1000) come back through onActivityResult, which refreshes the list or marks an item
 * read.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ChildEntity;
import net.cylalix.app.eyu.entity.ClassNotifyItem;
import net.cylalix.app.eyu.entity.ClassNotifyList;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ClassNoticeManager;
import net.cylalix.app.eyu.manager.DeleteClassNotifyManager;
import net.cylalix.app.eyu.manager.GetStdOrParentManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.widget.AbstractAutoLoadAdapter;
import net.cylalix.app.eyu.widget.AutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONObject;

/**
 * 班级提醒主页面
 * 
 */
public class NoticeClassActivity extends BaseActivity {
	private TextView title;
	private View labelview;
	private RadioGroup radioGroup;
	private TextView tv_child;
	private View topView;
	private ImageButton leftBtn;
	private Button rightBtn2;
	private String type;
	/**
	 * Sent as the notification type filter both by loadClassNotice and by the adapter's page
	 * requests; it starts empty.
	 */
	private String notificationtype = "";
	private AutoLoadListView listview;
	private JyUser jyUser;
	private PullToRefreshAutoLoadListView pullToRefreshListView;
	private ClassNotifyAdapter classNotifyAdapter;
	/**
	 * Lets only the first delayed layout callback start the initial refresh.
	 */
	private boolean isLoad = true;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.app_class_notify_main);
		jyUser = (JyUser) (EyuApplication.I.readObject("eyu.user"));
		// A stored user must exist here. Its type is read before initTitle because that method
		// depends on it.
		type = jyUser.getUsertype();
		initTitle();
		initView();
		// Any other type value hides none of these views and loads no child.
		if ("0".equals(type)) {// 学生
			topView.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
		} else if ("1".equals(type)) {// 老师
			topView.setVisibility(View.GONE);
			labelview.setVisibility(View.GONE);
		} else if ("2".equals(type)) {// 家长
			radioGroup.setVisibility(View.GONE);
			loadStd();
		}

		// The global layout listener is never removed, so every layout pass posts a 500 ms task.
		// isLoad lets only the first of these call setRefreshing, which runs the refresh listener
		// and loads the list.
		ViewTreeObserver vto = pullToRefreshListView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				new Handler().postDelayed(new Runnable() {
					@Override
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

	private void initTitle() {
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.app_class_notify);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		rightBtn2 = (Button) findViewById(R.id.rightBtn2);
		rightBtn2.setText("创建");
		// Only teachers (type "1") have the create button made visible; for other types it keeps
		// the layout's visibility. The create screen's result returns as request 256.
		if ("1".equals(type)) {
			rightBtn2.setVisibility(View.VISIBLE);
		}
		rightBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(
						NoticeClassActivity.this,
						CreateNoticeActivity.class), 256);
			}
		});
	}

	private void initView() {
		labelview = findViewById(R.id.labelview);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		topView = findViewById(R.id.topview);
		tv_child = (TextView) findViewById(R.id.child_name);
		pullToRefreshListView = (PullToRefreshAutoLoadListView) findViewById(R.id.listview);
		listview = pullToRefreshListView.getRefreshableView();
		listview.setDivider(new ColorDrawable(getResources().getColor(
				R.color.listview_divier)));
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<AutoLoadListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<AutoLoadListView> refreshView) {
						loadClassNotice(notificationtype);
					}
				});
		// Returning false leaves the long press unconsumed. setupView replaces this listener for
		// every user type once data arrives.
		if ("1".equals(type)) {
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					return false;
				}
			});
		}
	}

	private void loadStd() {
		// The child is cached under the user's person id, and only a cache miss goes to the
		// network. A fetched child is saved under the same key before it is shown, while errors
		// are ignored and leave the name unset.
		Serializable obj = EyuApplication.I.readObject(jyUser.getPersonid());
		if (obj != null) {
			ChildEntity childEntity = (ChildEntity) obj;
			setChild(childEntity);
		} else {
			GetStdOrParentManager manager = new GetStdOrParentManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ChildEntity>() {
				@Override
				public void OnStart() {
				}

				@Override
				public void OnError(String error) {
				}

				@Override
				public void OnEnd(ChildEntity result) {
					if (result != null) {
						EyuApplication.I.saveObject(result,
								jyUser.getPersonid());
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

	/**
	 * 加载班级通知内容
	 */
	private void loadClassNotice(String notificationtype) {
		ClassNoticeManager manager = new ClassNoticeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ClassNotifyList>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String error) {
				// An empty error message leaves the refresh indicator running.
				if (!TextUtils.isEmpty(error)) {
					pullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void OnEnd(ClassNotifyList result) {
				// Each response stops the indicator, even one with no items; in that case the
				// current adapter stays.
				pullToRefreshListView.onRefreshComplete();
				if (result != null) {
					if (result.getClassNotifyItems() != null) {
						setupView(result.getClassNotifyItems());
					}
				}
			}

		});
		manager.classNotice(notificationtype);
	}

	private void setupView(List<ClassNotifyItem> result) {
		// Each refresh replaces the adapter, so pages that the auto-load list fetched earlier are
		// dropped.
		classNotifyAdapter = new ClassNotifyAdapter(NoticeClassActivity.this,
				result);
		listview.setAdapter(classNotifyAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClassNotifyItem classNotifyItem = (ClassNotifyItem) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(NoticeClassActivity.this,
						NoticeClassDetailActivity.class);
				intent.putExtra("classNotifyItem", classNotifyItem);
				// Request code 1000 lets onActivityResult mark the opened item as read.
				startActivityForResult(intent, 1000);
			}
		});

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ClassNotifyItem classNotifyItem = (ClassNotifyItem) parent
						.getAdapter().getItem(position);
				delHistoryDialog(classNotifyItem);
				// Returning true consumes the long press, so the click does not also fire
				// after the dialog opens.
				return true;
			}
		});
	}

	/**
	 * 删除历史
	 */
	private void delHistoryDialog(final ClassNotifyItem classNotifyItem) {
		final AlertDialog delDialog = new AlertDialog.Builder(this).create();
		delDialog.setCanceledOnTouchOutside(true);
		// The content view is set after show because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		delDialog.show();
		Window window = delDialog.getWindow();
		window.setContentView(R.layout.notice_del_dialog_view);
		window.findViewById(R.id.del_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						delDialog.dismiss();
						// The confirm dialog closes before the delete request starts, so only the
						// progress dialog remains on screen.
						deleteNotifi(classNotifyItem);
					}
				});
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = delDialog
				.getWindow().getAttributes();
		// Widens the dialog to 90% of the display width; for example, 1080 px gives 972.
		layoutParams.width = (int) (d.getWidth() * 0.9);
		delDialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * 删除消息
	 * 
	 */
	private void deleteNotifi(ClassNotifyItem classNotifyItem) {
		DeleteClassNotifyManager manager = new DeleteClassNotifyManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(NoticeClassActivity.this.getBaseContext(),
							error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				// Only "1" counts as success. The whole list then reloads through setRefreshing
				// instead of the row being removed locally.
				if (!TextUtils.isEmpty(result) && "1".equals(result)) {
					Toast.makeText(NoticeClassActivity.this.getBaseContext(),
							"删除成功！", Toast.LENGTH_SHORT).show();
					pullToRefreshListView.setRefreshing();
				} else {
					Toast.makeText(NoticeClassActivity.this.getBaseContext(),
							"删除失败！", Toast.LENGTH_SHORT).show();
				}
			}

		});
		// The delete request is keyed by the item's classnotificationid.
		manager.deleteClassNotify(classNotifyItem.getClassnotificationid());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 256) {
				pullToRefreshListView.setRefreshing();
			} else if (requestCode == 1000) {
				// The detail screen must return the item under "notice_class" with RESULT_OK. The
				// adapter is null if no list has loaded yet.
				ClassNotifyItem classNotifyItem = (ClassNotifyItem) data
						.getSerializableExtra("notice_class");
				if (classNotifyAdapter != null) {
					classNotifyAdapter.updateItem(classNotifyItem);
				}
			}
		}
	}

	class ClassNotifyAdapter extends AbstractAutoLoadAdapter<ClassNotifyItem> {
		private LayoutInflater mInflater;

		public ClassNotifyAdapter(Context context,
				List<ClassNotifyItem> classNotifyItemList) {
			super(context, classNotifyItemList);
			mInflater = LayoutInflater.from(context);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ClassNotifyItem classNotifyItem = getItem(position);
			// Rows are recycled, so every field below is set again to keep old values from
			// showing; the read icon for teachers is the exception.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.app_class_notify_item,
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
				// An item with no text content shows a voice/picture placeholder.
				tv_content.setText("【语音/图片】");
			} else {
				tv_content.setText(content);
			}
			// Parsing and display both use the 24-hour field "HH"; a time that does not parse
			// leaves the recycled row's old text.
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			try {
				Date date = format.parse(classNotifyItem.getNotificationTime());
				SimpleDateFormat sf = new SimpleDateFormat("MM/dd HH:mm");
				tv_time.setText(sf.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The read icon is never changed for teachers here, so it keeps the layout's state or
			// the recycled row's state.
			if (!"1".equals(jyUser.getUsertype())) {
				if (classNotifyItem.getIsRead() == 0) {
					iv_read.setImageResource(R.drawable.icon_new);
					iv_read.setVisibility(View.VISIBLE);
				} else {
					iv_read.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		public void updateItem(ClassNotifyItem classNotifyItem) {
			// Matches by notification id and keeps scanning after a hit, so every matching item is
			// marked read, and so is the returned item.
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
		protected Map<String, String> getMap(int currentCount) {
			// Pages count from 1; with 10 rows per page and 25 items already loaded, 25 / 10 + 1 =
			// 3.
			int requestPage = currentCount / APP_COUNT_PER_PAGE + 1;
			Map<String, String> map = new HashMap<String, String>();
			// The user is read from storage on each page request rather than taken from the
			// activity's field.
			JyUser user = (JyUser) EyuApplication.I
					.readObject("eyu.user");
			String id = user.getPersonid();
			String type = user.getUsertype();
			map.put("userId", id);
			map.put("userType", type);
			map.put("notificationtype", NoticeClassActivity.this.notificationtype);
			map.put("page", "" + requestPage);
			map.put("rows", "" + APP_COUNT_PER_PAGE);

			return map;
		}

		@Override
		public String computeUrl() {
			return HttpActions.CLASS_NOTIF;
		}

		@Override
		public List<ClassNotifyItem> loadMoreItem(String response) {
			// Never returns null: a response that doesn't parse to a JSON object, or that has no
			// item list, yields an empty list.
			JSONObject jsonObject = JSONUtils.stringToJsonObject(response);
			List<ClassNotifyItem> classNotifyItemList;
			if (jsonObject != null) {
				ClassNotifyList classNotifyList = ClassNotifyList
						.paserClassNotifyList(null, jsonObject);
				classNotifyItemList = classNotifyList.getClassNotifyItems();
				if (classNotifyItemList == null) {
					classNotifyItemList = new ArrayList<ClassNotifyItem>();
				}
			} else {
				classNotifyItemList = new ArrayList<ClassNotifyItem>();
			}
			return classNotifyItemList;
		}

	}

}
