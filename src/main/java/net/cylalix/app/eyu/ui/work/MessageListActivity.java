/*
 * Shows the homework messages kept in the local greenDAO database as a list, parsing each stored
 * message's JSON content into a HomeworkMsgItem. InitTask queries on a background thread, then on
 * the main thread fills the adapter, scrolls to the newest entry and stamps unread rows with a
 * read time. It runs at startup, whenever an EventBus Bundle names the "homework" table, and after
 * DeleteTask removes rows. Tapping an exam asks the server whether the student has already
 * submitted, then opens either the analysis screen or the answering screen. The isRequesting flag
 * keeps a second tap from starting another check while one is pending.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.HomeworkMsgItem;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.HomeWorkFilePathManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.adapter.MessageListAdapter;
import net.cylalix.app.eyu.ui.work.manager.ExamHasSubmitManager;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class MessageListActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private TextView mClassRecord;
	private ListView listview;
	/**
	 * One list instance is cleared and refilled by every InitTask run and then passed to the
	 * adapter.
	 */
	private List<HomeworkMsgItem> items = new ArrayList<HomeworkMsgItem>();
	private MessageListAdapter adapter;
	private JyUser mJyUser;
	/**
	 * Only the value "MainActivity" changes what onBack does.
	 */
	private String nextActivity;
	private CustomEmptyView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagelist);
		// A user must already be stored under "eyu.user", because the next lines and onBack call
		// methods on it without a null check.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		Intent i = getIntent();
		if (i != null) {
			nextActivity = i.getStringExtra("nextActivity");
		}
		initUI();
		// Resets this user's counter to 0; the key ends in the person id, so each user keeps a
		// separate value.
		EyuPreference.I().putInt("net.cylalix.app.eyu.broadcast.WORKother" + mJyUser.getPersonid(), 0);
		// Registered only after initUI has built the views, and unregistered in onDestroy, so
		// events reach only a live screen.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification with this fixed id each time the screen comes to the front.
		notificationManager.cancel(541324225);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each posted Bundle. Both "operate" and "table"
	 * must be non-empty, and any operation on table "homework" reloads the list.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		String operate = bundle.getString("operate");
		final String table = bundle.getString("table");
		if (TextUtils.isEmpty(operate) || TextUtils.isEmpty(table)) {
			return;
		}
		if (table.equals("homework")) {
			new InitTask().execute();
		}
	}

	private void initUI() {
		((TextView) findViewById(R.id.title)).setText("作业");
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		rightBtn = (Button) findViewById(R.id.rightBtn3);
		rightBtn.setVisibility(View.GONE);

		mClassRecord = (TextView) findViewById(R.id.work_record);
		mErrorNote = (TextView) findViewById(R.id.error_note);
		mClassRecord.setOnClickListener(this);
		mErrorNote.setOnClickListener(this);

		adapter = new MessageListAdapter(this, new MyMessageListener());
		listview = (ListView) findViewById(R.id.listview);
		mEmptyView = (CustomEmptyView) findViewById(R.id.emptyLayout);
		listview.setAdapter(adapter);

		new InitTask().execute();

	}

	/**
	 * Returns to MainActivity only when that was requested, opening tab 0 for students and tab 1
	 * for every other user type; the screen finishes in both cases.
	 */
	void onBack() {
		if (!TextUtils.isEmpty(nextActivity)
				&& nextActivity.equals("MainActivity")) {
			Intent intent = new Intent(this, MainActivity.class);
			if (mJyUser.getUsertype().equals(UserType.STUDENT.toString())) {
				intent.putExtra("tabIndex", 0);

			} else {
				intent.putExtra("tabIndex", 1);
			}

			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBack();
			break;
		case R.id.work_record:
			Intent intent = new Intent(this, WorkListStudentActivity.class);
			startActivity(intent);
			break;
		case R.id.error_note:
			Intent intent2 = new Intent(this, ErrorNoteActivity.class);
			startActivity(intent2);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * Shows a progress dialog and looks up the file path; the listener dismisses the dialog on
	 * success or error and opens the video itself on success, so the returned value is always
	 * null.
	 */
	private String getVideoUrl(String resID) {
		String url = null;
		showDialog("正在获取资源");
		HomeWorkFilePathManager manager = new HomeWorkFilePathManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				dismissdialog();

			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				WorkExtraUtil.openVideo(MessageListActivity.this, result);
			}
		});
		manager.getFilePath(resID);
		return url;
	}

	/**
	 * Loads the messages in doInBackground and shows them in onPostExecute; a row-count-free
	 * result shows the empty view instead.
	 */
	private class InitTask extends
			AsyncTask<Void, Void, List<HomeworkMsgItem>> {

		@Override
		protected List<HomeworkMsgItem> doInBackground(Void... arg0) {
			// Clearing first makes each run replace the list rather than append to it.
			items.clear();
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao dao = daoSession.getMessageDao();
			QueryBuilder<Message> qb = dao.queryBuilder();
			// Selects type 91 messages in ascending creation time, so the oldest comes first and
			// the newest last.
			qb.where(MessageDao.Properties.Type.eq(91));
			qb.orderAsc(MessageDao.Properties.CreateTime);
			List<Message> msgList = qb.list();
			if (msgList != null && msgList.size() > 0) {
				Type type = new TypeToken<HomeworkMsgItem>() {
				}.getType();
				for (Message message : msgList) {
					// The JSON gives the item body, and send time, sender name and message id are
					// then overwritten from the database row.
					HomeworkMsgItem item = new Gson().fromJson(
							message.getContent(), type);
					item.setSendtime(message.getCreateTime());
					item.setRealname(message.getFromName());
					item.setMsgid(message.getMsgId());
					items.add(item);
				}

			}
			return items;
		}

		@Override
		protected void onPostExecute(List<HomeworkMsgItem> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				mEmptyView.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				adapter.setList(result);
				if (listview != null) {
					// Because the order is ascending, the last position is the newest; with 5
					// items this selects position 4.
					listview.setSelection(listview.getAdapter().getCount() - 1);
				}
				// Runs on the main thread, since onPostExecute calls it.
				updateMsgReadTime();
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		}

		private void updateMsgReadTime() {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao dao = daoSession.getMessageDao();
			QueryBuilder<Message> qb = dao.queryBuilder();
			qb.where(MessageDao.Properties.Type.eq(91));
			// Both a zero and a null read time count as unread; each such row gets the current
			// time and all are saved in one transaction.
			qb.where(qb.or(MessageDao.Properties.ReadTime.eq(0L),
					MessageDao.Properties.ReadTime.isNull()));
			List<Message> msgList = qb.list();
			if (msgList != null && msgList.size() > 0) {
				for (Message message : msgList) {
					message.setReadTime(System.currentTimeMillis());
				}
				dao.updateInTx(msgList);
			}
		}
	}

	private Button rightBtn;

	private TextView mErrorNote;

	class MyMessageListener implements MessageListAdapter.MessageClickListener {

		@Override
		public void onExamClicked(String homeworkId) {
			// Further taps are ignored until OnEnd or OnError sets the flag back to false.
			if(!isRequesting){
				isRequesting = true;
				JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
				String userId = jyUser.getPersonid();
				String userType = jyUser.getUsertype();
				String studentId = userId;
				// A parent is checked against the first child parsed from getChilds; if none
				// parse, the parent's own id is sent.
				if(userType.equals(UserType.PARENT.toString())){
					List<JyUser> students = JyUserPaserManager.parser(jyUser.getChilds());
					if(students !=null && students.size() !=0){
						JyUser student = students.get(0);
						studentId = student.getPersonid();
					}
				}
				final String studentIdTemp = studentId;
				final String hwId = homeworkId;
				ExamHasSubmitManager manager = new ExamHasSubmitManager();

				manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<Boolean>() {
					@Override
					public void OnStart() {
						showDialog("请稍候");
					}

					@Override
					public void OnEnd(Boolean result) {
						isRequesting = false;
						// Skips dismissing the dialog when the activity is already finishing.
						if(!isFinishing())
							dismissdialog();
						// True sends both StudentId and PaperId to the analysis screen; false
						// opens the answering screen with PaperId only.
						if (result) {//已经提交过答案，跳剖析页
							Intent i = new Intent(MessageListActivity.this, ExamAnalyzeDetailStudentActivity.class);
							i.putExtra("StudentId", studentIdTemp);
							i.putExtra("PaperId", hwId);
							startActivity(i);
						} else {
							Intent i = new Intent(MessageListActivity.this,
									ExamAnswerQuestionActivity.class);
							i.putExtra("PaperId", hwId);
							startActivity(i);
						}

					}

					@Override
					public void OnError(String error) {
						isRequesting = false;
						if(!isFinishing())
							dismissdialog();
					}
				});
				manager.request(studentId, homeworkId);
			}
		}

	}

	// 对话框
	private void delDialog(final String msgId) {
		// An empty msgId means clearing the whole list; otherwise a single message is deleted.
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		if (TextUtils.isEmpty(msgId)) {
			dialogBuilder.withMessage("您确定要清空列表吗？");
		} else {
			dialogBuilder.withMessage("您确定要删除吗？");
		}
		dialogBuilder.withTitle("提示").withDividerColor(null)
				.withButtonLeftText("取消").withButtonRightText("删除")
				.setButtonLeftClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButtonRightClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						// execute() with no argument passes an empty array, so DeleteTask deletes
						// every type 91 message.
						if (TextUtils.isEmpty(msgId)) {
							new DeleteTask().execute();
						} else {
							new DeleteTask().execute(msgId);
						}

					}
				}).show();
	}

	/**
	 * Applies the same read-time stamping as updateMsgReadTime, but on a background thread.
	 */
	private class ReadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao dao = daoSession.getMessageDao();
			QueryBuilder<Message> qb = dao.queryBuilder();
			qb.where(MessageDao.Properties.Type.eq(91));
			qb.where(qb.or(MessageDao.Properties.ReadTime.eq(0L),
					MessageDao.Properties.ReadTime.isNull()));
			List<Message> msgList = qb.list();
			if (msgList != null && msgList.size() > 0) {
				for (Message message : msgList) {
					message.setReadTime(System.currentTimeMillis());
				}
				dao.updateInTx(msgList);
			}
			return null;
		}

	}

	private class DeleteTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... arg0) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao dao = daoSession.getMessageDao();
			QueryBuilder<Message> qb = dao.queryBuilder();
			qb.where(MessageDao.Properties.Type.eq(91));
			// A message id narrows the delete to that one row; the two where conditions are
			// combined with AND.
			if (arg0 != null && arg0.length > 0) {
				qb.where(MessageDao.Properties.MsgId.eq(arg0[0]));
			}
			List<Message> msgList = qb.list();
			if (msgList != null && msgList.size() > 0) {
				dao.deleteInTx(msgList);
				// Returns true only when rows were deleted, and only then does onPostExecute
				// reload the list.
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				new InitTask().execute();
			}
		}

	}

	/**
	 * Shared by the exam click handler and its listener callbacks, all running on the main thread.
	 */
	private boolean isRequesting = false;
}
