/*
 * Shows application messages, stored locally as type 80 with a JSON body, and marks them read once
 * shown. LoadTask queries them oldest first, parses each body into a Zhxy with Gson, hands the
 * list to the adapter and scrolls to the last row. It also replaces the messages field with the
 * rows it read, and updateMsgReadTime then walks that list to stamp read times. FilterTask narrows
 * the same query to the subType passed in the Intent and to an agent id, where -1 means every
 * agent.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.Zhxy;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.ui.message.adapter.ZhxyAdapter;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class ZhxyActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private ListView listview;
	private ZhxyAdapter adapter;
	private PopupWindow filterPopup;
	private int filterIndex = 0;
	private String subType;
	private String subTypeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhxy);
		// subType comes from the launching Intent and serves only as FilterTask's query condition.
		// It is null if the extra is absent.
		subType = getIntent().getStringExtra("subType");
		subTypeName = getIntent().getStringExtra("subTypeName");
		
		initUI();
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("应用消息");

		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.listview);
		adapter = new ZhxyAdapter(this);
		listview.setAdapter(adapter);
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

	public class Filter {

		private int agentid;
		private String agentname;

		public Filter(int agentid, String agentname) {
			super();
			this.agentid = agentid;
			this.agentname = agentname;
		}

		public int getAgentid() {
			return agentid;
		}

		public void setAgentid(int agentid) {
			this.agentid = agentid;
		}

		public String getAgentname() {
			return agentname;
		}

		public void setAgentname(String agentname) {
			this.agentname = agentname;
		}
	}

	/**
	 * LoadTask replaces this list wholesale with its query result rather than changing it.
	 * updateMsgReadTime reads whatever list was last assigned here.
	 */
	private List<Message> messages = new ArrayList<Message>();

	private class LoadTask extends AsyncTask<Void, Void, List<Zhxy>> {
		@Override
		protected List<Zhxy> doInBackground(Void... params) {
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();

			mQb.where(MessageDao.Properties.Type.eq(80));
			// Ascending creation time puts the newest message last, which is why onPostExecute
			// scrolls to the final row.
			mQb.orderAsc(MessageDao.Properties.CreateTime);
			messages = mQb.list();
			List<Zhxy> zlist = new ArrayList<Zhxy>();

			if (messages != null && messages.size() > 0) {
				for (Message msg : messages) {
					// Each message's content is parsed as a JSON object of type Zhxy. The parsed
					// objects keep the query's order.
					Zhxy zhxy = new Gson().fromJson(msg.getContent(),
							Zhxy.class);

					zlist.add(zhxy);
				}
			}
			return zlist;
		}

		@Override
		protected void onPostExecute(List<Zhxy> result) {
			if (result != null && result.size() > 0) {
				adapter.setList(result);
				if (listview != null) {
					// Selects the last adapter position. For example, with 5 parsed messages it
					// scrolls to index 4, the newest one.
					listview.setSelection(listview.getAdapter().getCount() - 1);
				}
				// Runs only when at least one message was parsed, so an empty screen posts no
				// unread-count update.
				updateMsgReadTime();
			}

		}
	}

	private class FilterTask extends AsyncTask<Integer, Void, List<Zhxy>> {
		@Override
		protected List<Zhxy> doInBackground(Integer... params) {
			int agentid = params[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();

			QueryBuilder<Message> mQb = messageDao.queryBuilder();

			// Both conditions must hold: type 80 and the Intent's subType. The agent id is then
			// checked in memory on the parsed JSON, not in SQL.
			mQb.where(mQb.and(MessageDao.Properties.Type.eq(80),
					MessageDao.Properties.SubType.eq(subType)));
			mQb.orderAsc(MessageDao.Properties.CreateTime);
			List<Message> messages = mQb.list();

			List<Zhxy> zlist = new ArrayList<Zhxy>();
			if (messages != null && messages.size() > 0) {
				for (Message msg : messages) {
					Zhxy zhxy = new Gson().fromJson(msg.getContent(),
							Zhxy.class);
					if (agentid == -1) { // -1是查找全部的消息
						zlist.add(zhxy);
					} else {
						// For example, an agentid of 3 keeps only entries whose parsed agent id is
						// 3.
						if (agentid == zhxy.getAgentid()) {
							zlist.add(zhxy);
						}
					}
				}
			}
			return zlist;
		}

		@Override
		protected void onPostExecute(List<Zhxy> result) {
			// An empty result leaves the adapter showing its previous list rather than clearing
			// it.
			if (result != null && result.size() > 0) {
				adapter.setList(result);
			}
		}
	}

	private void updateMsgReadTime() {
		if (messages != null && messages.size() > 0) {
			int size = messages.size();
			// Each unread message gets its own timestamp and its own update transaction, on the UI
			// thread, since this is called from onPostExecute. Messages already read are left
			// untouched. One event is posted after the loop; for example, three messages with one
			// unread cause one write and one broadcast.
			for (int i = 0; i < size; i++) {
				Message message = messages.get(i);
				if (message.getReadTime() == 0) {
					message.setReadTime(System.currentTimeMillis());
					DaoSession daoSession = EyuApplication.I.getDaoSession();
					MessageDao messageDao = daoSession.getMessageDao();
					messageDao.updateInTx(message);
				}
			}
			Bundle b = new Bundle();
			b.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
			b.putString("operate", "update");
			b.putString("table", "history");
			EventBus.getDefault().post(b);
		}
	}
}
