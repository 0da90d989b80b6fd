/*
 * Lists highlighted activities read from locally stored messages of one type, opening each in a
 * web view with the user's person id added to its URL. A background task queries the message table
 * and parses each message's JSON content into an activity. It then fills the list the adapter
 * already holds. Two bottom buttons open popup menus that are sized and placed from the buttons'
 * measured rectangles once layout has run.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ExcitingActivity;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.message.adapter.ExcitingActivityAdapter;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class ExcitingActivityActivity extends SwipeBackActivity implements OnClickListener {

	private LinearLayout layoutMe;
	private LinearLayout layoutHot;
	private Rect layoutMeRect = new Rect();
	private Rect layoutHotRect = new Rect();
	private BottomPopupWindow popupMe;
	private BottomPopupWindow popupHot;

	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private TextView title;

	private ListView listview;
	private ExcitingActivityAdapter mAdapter;
	private ArrayList<ExcitingActivity> activities = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excitingactivity_activity);
		initUI();
		
		HashMap<String, String> map = new HashMap<String, String>();
		// Logs an analytics event with an empty parameter map each time the screen is created.
		UmengEvent.addEvent(this, "action_teacher", map);
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("精彩活动");

		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		// 显示主要活动列表
		listview = (ListView) findViewById(R.id.exciting_listview);
		mAdapter = new ExcitingActivityAdapter(this, activities);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The click index maps straight onto activities, the same list the adapter shows.
				ExcitingActivity ea = activities.get(index);
				if (ea != null && ea.getUrl() != null) {
					Intent intent = new Intent(ExcitingActivityActivity.this, AppWebViewActivity.class);
					String url = ea.getUrl();
					if(!url.startsWith("http://") && !url.startsWith("https://")){
						url = "http://" + url;
					}
					if(url.contains("?")){
						url += "&personid=" + EyuPreference.I().getPersonId();
					}else{
						url += "?personid=" + EyuPreference.I().getPersonId();
					}
					
					intent.putExtra("url", url);
					intent.putExtra("title", ea.getTitle());
					intent.putExtra("isExciting", true);
					// The whole activity object is passed as an extra alongside its URL and title.
					intent.putExtra("excitingActivity", ea);
					startActivity(intent);
					
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("type", "action_active_detail");
					UmengEvent.addEvent(ExcitingActivityActivity.this, "action_active", map);
				}
			}
		});

		// 我的参与
		popupMe = new BottomPopupWindow(this, null);
		popupMe.setMenu("我的参与");
		popupMe.setOnMenuListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				switch (position) {
				case 0:
					Log.e("00000000000000000");
					break;
				}
			}
		});
		layoutMe = (LinearLayout) findViewById(R.id.exciting_me_btn);
		layoutMe.setOnClickListener(this);
		// Posting waits until layout has run, so the measured width is real. Until then the rect
		// is empty and the popup keeps its wrap-content width.
		layoutMe.post(new Runnable() {
			@Override
			public void run() {
				layoutMe.getLocalVisibleRect(layoutMeRect);
				popupMe.setWidth(layoutMeRect.width());
			}
		});

		// 热点推广
		popupHot = new BottomPopupWindow(this, null);
		popupHot.setMenu("圈子活动", "推荐有礼", "空间评比");
		popupHot.setOnMenuListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				switch (position) {
				case 0:
					Log.e("000000000000000");
					break;
				case 1:
					Log.e("111111111111111");
					break;
				case 2:
					Log.e("222222222222222");
					break;
				}
			}
		});
		layoutHot = (LinearLayout) findViewById(R.id.exciting_hot_btn);
		layoutHot.setOnClickListener(this);
		layoutHot.post(new Runnable() {
			@Override
			public void run() {
				layoutHot.getLocalVisibleRect(layoutHotRect);
				popupHot.setWidth(layoutHotRect.width());
			}
		});
		
		//读取数据库
		new LoadTask().execute();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.exciting_me_btn:
			// The bottom-gravity y offset equals the button's height, so the menu opens just above
			// the button row.
			popupMe.showAtLocation(layoutMe, Gravity.BOTTOM | Gravity.LEFT, 0, layoutMeRect.height());
			break;
		case R.id.exciting_hot_btn:
			// The x offset is the first button's width, which puts this menu above the second
			// button, on its right.
			popupHot.showAtLocation(layoutHot, Gravity.BOTTOM | Gravity.LEFT, layoutMeRect.width(), layoutHotRect.height());
			break;
		}
	}

	/**
	 * 底部弹出菜单
	 */
	private class BottomPopupWindow extends PopupWindow {
		private ListView menuList;
		private ArrayAdapter<String> adapter;

		public BottomPopupWindow(Context context, AttributeSet attrs) {
			super(context, attrs);
			// A background drawable is set together with outside-touch and focus, so taps outside
			// or Back close the popup.
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setWidth(LayoutParams.WRAP_CONTENT);
			setHeight(LayoutParams.WRAP_CONTENT);
			setOutsideTouchable(true);
			setFocusable(true);
			View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.excitingactivity_bottom_popup, null);
			setContentView(view);
			menuList = (ListView) view.findViewById(R.id.exciting_bottom_listview);
			adapter = new ArrayAdapter<String>(context, R.layout.excitingactivity_bottom_popup_item);
			menuList.setAdapter(adapter);
		}

		/**
		 * Replaces every entry. The order of the arguments gives the position passed to the menu
		 * listener.
		 */
		public void setMenu(String... menuItems) {
			adapter.clear();
			for (String menuItem : menuItems) {
				adapter.add(menuItem);
			}
			adapter.notifyDataSetChanged();
		}

		public void setOnMenuListener(OnItemClickListener l) {
			menuList.setOnItemClickListener(l);
		}
	}
	
	private class LoadTask extends AsyncTask<Void, Void, List<ExcitingActivity>> {
		@Override
		protected List<ExcitingActivity> doInBackground(Void... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			// Selects only messages of type 21, oldest first, so the list shows them in creation
			// order.
			mQb.where(MessageDao.Properties.Type.eq(21));
			mQb.orderAsc(MessageDao.Properties.CreateTime);
			List<Message> messages = mQb.list();
			
			List<ExcitingActivity> aclist = new ArrayList<ExcitingActivity>();
			if (messages != null && messages.size() > 0) {
				ExcitingActivity ea = null;
				for (Message msg : messages) {
					// Each message's content is parsed as JSON. Null results are skipped, and the
					// message's creation time is copied onto the activity.
					ea = new Gson().fromJson(msg.getContent(), ExcitingActivity.class);
					if(ea != null) {
						ea.setCreateTime(msg.getCreateTime());
						aclist.add(ea);
					}
				}
			}
			return aclist;
		}

		@Override
		protected void onPostExecute(List<ExcitingActivity> result) {
			// An empty result leaves the current list as it is rather than clearing it.
			if (result != null && result.size() > 0) {
				activities.clear();
				activities.addAll(result);
				if(mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
