/*
 * Lists the messages saved in the local greenDAO database for one subscription, or for one message
 * type when no subscription is given, and reloads them on every resume. Settings come from fields
 * of the hosting AppTeachPushActivity, so this fragment only works inside that activity. A
 * background LoadTask runs the query. Its result replaces the contents of the shared messages list
 * behind the adapter. When nothing is found, the empty layout is shown and the matching history
 * row is deleted.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.manager.AppTeachPushManager;
import net.cylalix.app.eyu.ui.app.views.AppPushView;
import net.cylalix.app.eyu.utils.DateUtil;

public class FragmentTeachDaliy extends Fragment {
	private ListView listview;
	/**
	 * This list is shared with the adapter, and LoadTask changes its contents in place instead of
	 * replacing it, so the adapter always sees the current data.
	 */
	private List<Message> messages = new ArrayList<Message>();
	private DaliyAdapter adapter;
	private String subType;
	private int type;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.app_fragment_daliy, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here, after onCreateView, because getView() is still null before
		// then.
		listview = (ListView) getView().findViewById(R.id.listview);
		ArticleType mArticleType = ((AppTeachPushActivity) getActivity()).mArticleType;
		// A null isLock counts as unlocked. A missing article type, or a locked one, gets no
		// greeting header.
		if (mArticleType != null && (mArticleType.getIsLock() == null ? true : !mArticleType.getIsLock())) {
			// 未锁定-添加头部
			LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.app_teach_list_header, null);
			TextView header = (TextView) headerLayout
					.findViewById(R.id.app_teach_tv_header);
			String subTypeName = ((AppTeachPushActivity) getActivity()).subTypeName;
			header.setText("您好，欢迎关注" + subTypeName + "公众号。");
			// The header is added before setAdapter, an order that older ListView versions
			// require.
			listview.addHeaderView(headerLayout);
		}
		adapter = new DaliyAdapter(getActivity(), messages);
		listview.setAdapter(adapter);
		subType = ((AppTeachPushActivity) getActivity()).subType;
		type = ((AppTeachPushActivity) getActivity()).type;
		// Turning null into "" lets LoadTask check the length safely and fall back to the type
		// query.
		if (TextUtils.isEmpty(subType))
			subType = "";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs after onActivityCreated on every resume, so messages stored while the screen was
		// away appear when it returns.
		new LoadTask().execute(subType);
	}

	private class DaliyAdapter extends ArrayAdapter<Message> {
		private Context context;

		public DaliyAdapter(Context context, List<Message> objects) {
			super(context, 0, objects);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused through ViewHolder; only a new row inflates the layout and looks up
			// its two views.
			final Message item = this.getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.app_teach_notifi_list_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.appPushView = (AppPushView) convertView
						.findViewById(R.id.app_push);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.time.setText(DateUtil.getDateStr(context,
					item.getCreateTime()));
			String json = item.getContent();
			// The JSON content is parsed again on every bind and handed to AppPushView together
			// with the message id.
			holder.appPushView
					.setAppPushViews(AppTeachPushManager.paserAppTeachPushs(json), item.getMsgId());
			return convertView;
		}

		class ViewHolder {
			public TextView time;
			public AppPushView appPushView;
		}

	}

	private class LoadTask extends AsyncTask<String, Integer, List<Message>> {

		@Override
		protected List<Message> doInBackground(String... params) {
			// A null params array yields null, which onPostExecute ignores.
			if (params == null) {
				return null;
			} else {
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				// A non-empty subType filters on the SubType column, and otherwise the Type column
				// must equal type. Rows come oldest first by CreateTime.
				if (params[0].length() > 0) {
					mQb.where(MessageDao.Properties.SubType.eq(params[0]));
				} else {
					mQb.where(MessageDao.Properties.Type.eq(type));
				}
				mQb.orderAsc(MessageDao.Properties.CreateTime);
				return mQb.list();
			}

		}

		@Override
		protected void onPostExecute(List<Message> result) {
			// Skips the result when the fragment's view was destroyed while the query ran.
			if (result != null && FragmentTeachDaliy.this.getView() != null) {
				if (result.size() > 0) {
					FragmentTeachDaliy.this.getView()
							.findViewById(R.id.emptyLayout)
							.setVisibility(View.GONE);
					messages.clear();
					messages.addAll(result);
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					messages.clear();
					if (adapter != null)
						adapter.notifyDataSetChanged();
					FragmentTeachDaliy.this.getView()
							.findViewById(R.id.emptyLayout)
							.setVisibility(View.VISIBLE);
					// Called on the main thread once a query comes back empty.
					delSubData();
				}
			}
		}

	}

	public void delSubData() {
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		HistoryDao historyDao = daoSession.getHistoryDao();
		// The history table is queried as Message rows. greenDAO's unique() returns null when no
		// row matches and throws when more than one does.
		QueryBuilder<Message> qb = historyDao.queryBuilder();
		// In type mode subType is "", so this matches only history rows whose SubType is the empty
		// string.
		qb.where(HistoryDao.Properties.SubType.eq(subType));
		Message subMsg = qb.unique();
		if (subMsg != null)
			historyDao.delete(subMsg);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
