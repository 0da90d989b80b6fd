/*
 * Shows stored system notifications as a list, where the user can open one with a tap or delete
 * one with a long press. Each time the screen resumes, LoadTask reads messages of type 20 from the
 * local database, newest first. It then refills the shared messages list that the adapter was
 * built with. Opening an item starts the detail screen and runs UpdateTask, which either stamps a
 * first read time or reports a repeat view to the server. Deletion goes through a confirmation
 * dialog and DeleteTask. When either task changes local data, it posts an EventBus Bundle so
 * unread counts elsewhere can refresh.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.adapter.SystemNotifyAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class SystemNofityListActivity extends SwipeBackActivity {

	private TextView title;
	private ImageButton leftBtn;
	private ListView listview;
	private SystemNotifyAdapter systemNotifyAdapter;
	/**
	 * The same list instance is passed to the adapter in initUI. The tasks change it in place with
	 * clear, addAll and remove rather than reassigning it, then call notifyDataSetChanged.
	 */
	private List<Message> messages = new ArrayList<Message>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_nofity_list_view);
		initUI();
	}
	
	private void initUI() {
		title=(TextView)findViewById(R.id.title);
		title.setText("系统通知");
		leftBtn=(ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(onItemClickListener);
		listview.setOnItemLongClickListener(onItemLongClickListener);
		systemNotifyAdapter = new SystemNotifyAdapter(this, messages);
		listview.setAdapter(systemNotifyAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, not only in onCreate, so the list reflects deletions or reads
		// made while another screen was on top. The argument 20 becomes the only value in
		// LoadTask's Type IN filter.
		new LoadTask().execute(20);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked row's Message is both put on the Intent for the detail screen and handed
			// to UpdateTask. The task runs off the UI thread while the new activity starts.
			Message message = (Message) parent.getAdapter().getItem(position);
			Intent intent = new Intent(SystemNofityListActivity.this, SystemNofityActivity.class);
			intent.putExtra("message", message);
			new UpdateTask().execute(message);
			startActivity(intent);
		}
		
	};

	private AdapterView.OnItemLongClickListener onItemLongClickListener = new android.widget.AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Message message = (Message) parent.getAdapter().getItem(position);
			delHistoryDialog(message);
			// Returning true consumes the long press, so the item click listener does not also
			// fire and open the detail screen.
			return true;
		}
	};
	
	private void delHistoryDialog(final Message message) {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		final View view = LayoutInflater.from(this).inflate(
				R.layout.msg_del_dialog_view, null);
		TextView del_tv = (TextView) view.findViewById(R.id.del_tv);
		del_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the delete starts. The row disappears only later,
				// when DeleteTask's onPostExecute removes it from the list.
				dialogBuilder.dismiss();
				new DeleteTask().execute(message);
			}
		});
		dialogBuilder.setCustomView(view, this);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null)
				.show(); 
	}
	
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		/**
		 * Set in doInBackground and read in onPostExecute, so the UI-thread step knows which entry
		 * to drop from the list.
		 */
		Message message = null;
		@Override
		protected Boolean doInBackground(Message... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			message = params[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// Deletes the message row by primary key first, then any history rows that share its
			// msgId. The history delete is skipped when the query finds none.
			messageDao.deleteByKey(message.getId());
			
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<Message> hQb = historyDao.queryBuilder();
			hQb.where(HistoryDao.Properties.MsgId.eq(message.getMsgId()));
			List<Message> hList = hQb.list();
			if (hList != null && hList.size() > 0) {
				// Runs a bulk DELETE built from the same msgId condition. Entities already loaded
				// in the session are not detached.
				hQb.buildDelete().executeDeleteWithoutDetachingEntities();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (messages != null && message != null) {
					messages.remove(message);
				}
				if (systemNotifyAdapter != null) {
					systemNotifyAdapter.notifyDataSetChanged();
				}
				// 更新未读消息
				Bundle b = new Bundle();
				b.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				b.putString("operate", "update");
				b.putString("table", "history");
				EventBus.getDefault().post(b);
			}
		}
	}
	
	private class UpdateTask extends AsyncTask<Message, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Message... params) {
			if (params == null || params.length == 0) {
				return false;
			}
			Message message = params[0];
			// A readTime of 0 means the message has never been opened. The first open stores the
			// current time and returns true, so the list and unread counters refresh. Any later
			// open instead posts the message and user identifiers to COUNT_SYS_MSG with an empty
			// callback and returns false, so nothing is redrawn or broadcast.
			if (message.getReadTime() == 0) {
				message.setReadTime(System.currentTimeMillis());
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.updateInTx(message);
			}else{
				final FinalHttp http=new FinalHttp();
				AjaxParams params1=new AjaxParams();
				params1.put("msgId", message.getMsgId());
				params1.put("personId", EyuPreference.I().getPersonId());
				params1.put("userType", EyuPreference.I().getRealType());
				params1.put("districtId", EyuPreference.I().getString("user.areacode", ""));
				params1.put("schoolId", EyuPreference.I().getString("user.schoolid", ""));
				http.post(HttpActions.COUNT_SYS_MSG, params1, new AjaxCallBack<Object>() {});
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (systemNotifyAdapter != null) {
					systemNotifyAdapter.notifyDataSetChanged();
				}
				// 更新未读消息
				Bundle b = new Bundle();
				b.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				b.putString("operate", "update");
				b.putString("table", "history");
				EventBus.getDefault().post(b);
			}
		}
	}
	
	private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {
		@Override
		protected void onPreExecute() {
			showDialog();
		}
		@Override
		protected List<Message> doInBackground(Integer... params) {
			if (params == null || params.length == 0) {
				return null;
			}
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			// Type.in receives the varargs array, so execute(20) yields Type IN (20). With no
			// arguments the task returns null before querying.
			mQb.where(MessageDao.Properties.Type.in(params));
			mQb.orderDesc(MessageDao.Properties.CreateTime);
			return mQb.list();
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			dismissdialog();
			// A null result is treated as empty, so the list is cleared rather than left stale.
			if (result == null ) {
				result = new ArrayList<Message>();
			}
			messages.clear();
			messages.addAll(result);
			if (systemNotifyAdapter != null) {
				systemNotifyAdapter.notifyDataSetChanged();
			}
		}
	}
	
}
