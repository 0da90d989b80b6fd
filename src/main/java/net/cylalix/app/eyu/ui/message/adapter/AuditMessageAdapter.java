/*
 * Shows audit messages in a list. getView reads each stored Message, pulls fields out of its JSON
 * content through getKeyValue, and fills a recycled row kept in a ViewHolder. The list passed to
 * the constructor is used as is, so changes made to it are visible to the adapter. Deleting goes
 * through delHistoryDialog, which confirms and starts DeleteTask. That task deletes the row
 * through MessageDao and refreshes the history summary through updateHistoryTable. It then removes
 * the item from the list and posts a Bundle on the EventBus.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditMessageAdapter extends BaseAdapter {

	/**
	 * Held by reference and never copied or reloaded; DeleteTask removes entries from this same
	 * list in place.
	 */
	private List<Message> messages;
	private Context context;

	public AuditMessageAdapter(Context context, List<Message> msges) {
		this.context = context;
		this.messages = msges;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Message message = (Message) getItem(position);

		ViewHolder holder = null;
		// A row is inflated only when no recycled view is passed in, and its child views are
		// looked up once and stored in the tag so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_audit_msg, null);
			holder = new ViewHolder();
			holder.appIcon = (RoundedImageView) convertView.findViewById(R.id.img_appicon);
			holder.time = (TextView) convertView.findViewById(R.id.text_time);
			holder.notifyTitle = (TextView) convertView.findViewById(R.id.text_title);
			holder.notifyContent = (TextView) convertView.findViewById(R.id.text_content);

			holder.apply_name = (TextView) convertView.findViewById(R.id.apply_name);
			holder.apply_org = (TextView) convertView.findViewById(R.id.apply_org);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int type = message.getType();
		// 消息时间
		long time = message.getCreateTime();
		long readTime = message.getReadTime();

		long differ = message.getDifferTime();

		// The time label is hidden only when the difference is strictly between 0 and 60000 ms.
		// For example, 30000 hides it, while 0, a negative value or 60000 shows the formatted
		// create time. Both branches set the visibility because recycled rows keep their last
		// state.
		if (differ < 60000 && differ > 0) {
			holder.time.setVisibility(View.GONE);
		} else {
			holder.time.setVisibility(View.VISIBLE);
			String timeStr = DateUtil.getDateStr(context, time);
			holder.time.setText(timeStr);
		}

		String content = message.getContent();// 内容

		holder.appIcon.setVisibility(View.VISIBLE);

		// The applytype code picks the title and whether the organisation line shows classname or
		// organame. A code outside the four listed leaves the title empty and falls through to
		// organame.
		String applytype = getKeyValue(content, "applytype");

		String title = "";
		boolean isClass = false;
		if ("16000".equals(applytype) || "16009".equals(applytype)) {
			title = "班级消息";
			isClass = true;
		} else if ("17000".equals(applytype) || "17001".equals(applytype)) {
			title = "学校消息";
			isClass = false;
		}
		holder.notifyTitle.setText(title);
		holder.notifyContent.setText(getKeyValue(content, "content"));
		holder.apply_name.setText(message.getFromName());
		if (isClass) {
			holder.apply_org.setText(getKeyValue(content, "classname"));
		} else {
			holder.apply_org.setText(getKeyValue(content, "organame"));
		}

		return convertView;
	}

	class ViewHolder {
		public RoundedImageView appIcon;// 应用头像
		public TextView time;// 消息时间
		public TextView notifyTitle;
		public TextView notifyContent;
		public TextView apply_org;// 申请的组织
		public TextView apply_name;// 申请人
	}

	/**
	 * 删除通告
	 */
	private void delHistoryDialog(final Message message) {
		// Tapping the delete text in the custom dialog view dismisses the dialog first and then
		// starts DeleteTask for this message.
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
		View myView = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view, null);
		TextView del_tv = (TextView) myView.findViewById(R.id.del_tv);
		del_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				new DeleteTask().execute(new Message[] { message });
			}
		});
		dialogBuilder.setCustomView(myView, context);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
	}

	/**
	 * 删除通告
	 */
	private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
		/**
		 * Set in doInBackground so that onPostExecute can remove the same object from the
		 * adapter's list.
		 */
		Message message = null;

		@Override
		protected Boolean doInBackground(Message... params) {
			// False only for a missing or empty argument array; once a message is given the result
			// is true, as the delete and the history update report no failure.
			Boolean result = false;
			if (params == null || params.length == 0)
				return result;

			message = params[0];
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			MessageDao messageDao = daoSession.getMessageDao();
			// The message is deleted before updateHistoryTable runs, so the newest remaining
			// type-85 message it looks up is no longer this one.
			messageDao.deleteByKey(message.getId());
			updateHistoryTable(message);
			result = true;
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// List.remove(Object) matches by equals on Message, so the message passed to the
				// task has to match an entry held in the list.
				if (messages != null && message != null) {
					messages.remove(message);
				}
				notifyDataSetChanged();
				// EventBus delivers this Bundle, with its broadcast, operate and table keys, to
				// subscribers registered for Bundle events.
				Bundle bundle = new Bundle();
				bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
				bundle.putString("operate", "update");
				bundle.putString("table", "history");
				EventBus.getDefault().post(bundle);
			}
		}
	}

	/**
	 * 更新历史消息列表
	 */
	private void updateHistoryTable(Message message) {
		if (message == null)
			return;

		// Only messages of type 85 are considered, sorted by create time with the newest first.
		List<Integer> inValues = new ArrayList<Integer>();
		inValues.clear();
		inValues.add(85);

		DaoSession daoSession = EyuApplication.I.getDaoSession();
		MessageDao messageDao = daoSession.getMessageDao();
		QueryBuilder<Message> mQb = messageDao.queryBuilder();
		mQb.where(MessageDao.Properties.Type.in(inValues));
		mQb.orderDesc(MessageDao.Properties.CreateTime);
		List<Message> tempList = mQb.list();
		String msg = null;
		// The newest matching message's content becomes the summary, and a fixed placeholder text
		// is used when no such message exists.
		if (tempList != null && tempList.size() > 0) {
			Message firstMsg = tempList.get(0);
			msg = firstMsg.getContent();
		} else {
			msg = "暂无消息";
		}

		// If the newest message has empty content, the update is skipped and the history row keeps
		// its old text.
		if (!TextUtils.isEmpty(msg)) {
			HistoryDao historyDao = daoSession.getHistoryDao();
			QueryBuilder<Message> mHistoryQb = historyDao.queryBuilder();
			mHistoryQb.where(MessageDao.Properties.Type.in(Integer.valueOf(85)));
			List<Message> historyMsg = mHistoryQb.list();

			// Only the first history row returned is rewritten; if there is none, nothing changes.
			if (historyMsg != null && historyMsg.size() > 0) {
				Message firstMsg = historyMsg.get(0);
				firstMsg.setContent(msg);
				historyDao.update(firstMsg);
			}
		}
	}

	/**
	 * Memory and disk caching with EXIF orientation applied; RGB_565 uses 2 bytes per pixel
	 * instead of the 4 of ARGB_8888 and has no alpha.
	 */
	public static DisplayImageOptions displayOptions() {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		return builder.build();
	}
	/**
	 * Returns params unchanged when it is empty or not valid JSON. Otherwise it returns the string
	 * under key, or an empty string when that key is missing or empty. For example,
	 * {"content":"hi"} gives hi for content and an empty string for classname.
	 */
	private String getKeyValue(String params,String key){
		String result = params;
		if(!TextUtils.isEmpty(result)){
			try {
				JSONObject jsonObject = new JSONObject(params);
				if(jsonObject!=null){
					String value = jsonObject.optString(key);
					result = TextUtils.isEmpty(value)?"":value;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
