/*
 * Shows stored messages of type 86 as a chronological list and marks them read once displayed.
 * onCreate reads the saved user, builds the list with an adapter over the shared mMessages list,
 * registers for EventBus events and starts a LoadTask. That task's onPostExecute refills
 * mMessages, scrolls to the newest entry and stamps unread rows. An EventBus Bundle whose operate
 * is update_plat_system_list starts another load, and onDestroy unregisters the subscription made
 * in onCreate.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.message.adapter.PlatSystemMessageAdapter;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class PlatSystemMessageActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private ListView mListview;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
	 * keeps seeing the same instance.
	 */
	private List<Message> mMessages = new ArrayList<Message>();
	private PlatSystemMessageAdapter mSysAdapter;
	private CustomEmptyView mCustomEmptyView;
	private JyUser mJyUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_msg_view);
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initUI();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initUI() {
		((TextView) findViewById(R.id.title)).setText("系统消息");
		ImageButton leftBtn = ((ImageButton) findViewById(R.id.leftBtn));
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		mCustomEmptyView = (CustomEmptyView) findViewById(R.id.emptyLayout);
		mSysAdapter = new PlatSystemMessageAdapter(PlatSystemMessageActivity.this, mMessages);
		mListview = (ListView) findViewById(R.id.listview);
		mListview.setAdapter(mSysAdapter);

		new LoadTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * EventBus calls this on the main thread for each posted Bundle. Only an operate of
	 * update_plat_system_list triggers a reload. The Bundle this activity posts itself carries
	 * operate update, so it does not start a reload here.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String operate = bundle.getString("operate");
			bundle.getString("table");
			if (!TextUtils.isEmpty(operate) && operate.equals("update_plat_system_list")) {
				new LoadTask().execute();
			}
		}
	}

	// 更新阅读时间
	private void updateMsgReadTime() {
		if(mMessages != null && mMessages.size() > 0) {
			int size = mMessages.size();
			for(int i = 0; i < size; i ++) {
				Message message = mMessages.get(i);
				// A readTime of 0 marks an unread message; each such message gets the current time
				// and is written back in its own updateInTx call.
				if(message.getReadTime() == 0)  {
					message.setReadTime(System.currentTimeMillis());
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					MessageDao messageDao = daoSession.getMessageDao();
					messageDao.updateInTx(message);
				}
			}
			// The history-table update notice is posted whenever the list is non-empty, even if no
			// message changed.
			Bundle bundle = new Bundle();
			bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
			bundle.putString("operate", "update");
			bundle.putString("table", "history");
			EventBus.getDefault().post(bundle);
		}
	}
	
	private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected List<Message> doInBackground(Integer... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			// Selects type 86 only, oldest first, so the last row is the newest message.
			mQb.where(MessageDao.Properties.Type.eq(86));
			mQb.orderAsc(MessageDao.Properties.CreateTime);
			return mQb.list();
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			dismissdialog();
			if (result != null && result.size() != 0) {
				mCustomEmptyView.setVisibility(View.GONE);
				mListview.setVisibility(View.VISIBLE);
				mMessages.clear();
				mMessages.addAll(result);
				if (mSysAdapter != null) {
					mSysAdapter.notifyDataSetChanged();
				}
				if (mListview != null) {
					// Jumps to the last row; with 5 messages the selection is 4. The list is
					// non-empty here, so the index is at least 0.
					mListview.setSelection(mListview.getAdapter().getCount() - 1);
				}
				updateMsgReadTime();
			} else {
				mListview.setVisibility(View.GONE);
				mCustomEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}
}
