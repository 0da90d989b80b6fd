/*
 * Displays a list of Zhxy announcements supplied through setList, with a time header, publisher
 * line, optional image and content, plus a tap that opens the detail URL in a web view. A long
 * press opens a delete dialog. Confirming it runs an android.os.AsyncTask that deletes the
 * matching Message rows off the UI thread. Back on the UI thread it removes the item from the
 * list, refreshes the view and dismisses the dialog. The dialog builder is kept in a field so the
 * task can close it after it finishes.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Zhxy;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.DateUtil;

public class AnnouncementAdapter extends BaseAdapter {

	private Context context;
    /**
     * Read once from the application's stored "eyu.user" object when the adapter is created.
     */
    private JyUser jyUser ;
    /**
     * Null until setList is first called. getCount and getItem treat null as an empty list so the
     * ListView can attach early.
     */
    private List<Zhxy> list;

	public AnnouncementAdapter(Context context) {
		this.context = context;
        this.jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
    }

    /**
     * Replaces the list reference without copying and redraws at once. Deletes made later change
     * this same list.
     */
    public void setList(List<Zhxy> list) {
        this.list = list;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Binds one announcement row, reusing the recycled view's holder when one is passed in, and
	 * rebinds all listeners so they target the current item.
	 */
	private View setDataNotice(int position, View convertView) {

		ViewHolderNotice holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_announcement, null);
			holder = new ViewHolderNotice();
			holder.layoutMain = ((RelativeLayout) convertView.findViewById(R.id.layout_main));
            holder.time = ((TextView) convertView.findViewById(R.id.text_time));
			holder.title = ((TextView) convertView.findViewById(R.id.text_title));
			holder.img = ((ImageView) convertView.findViewById(R.id.img_pic));
			holder.content = ((TextView) convertView.findViewById(R.id.text_content));
			holder.tail = ((TextView) convertView.findViewById(R.id.text_tail));
			holder.lookdetail = ((TextView) convertView.findViewById(R.id.lookdetail));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderNotice) convertView.getTag();
		}

		final Zhxy zhxy = list.get(position);


		/**
		 * 名字
		 */
        String appName = zhxy.getNotice().getTitle();
        Log.d("T9"," zhxy.notice name() = " + appName);
		holder.title.setText(appName);

		holder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				delDialog(zhxy);
				return true;
			}
		});


		// The tail line is the publisher, three spaces, then the create time formatted with
		// WorkUtil.format3.
		holder.tail.setText(zhxy.getNotice().getPublisher() + "   " + WorkUtil.formatDate(zhxy.getCreatetime(),WorkUtil.format3));

        // The first row has no predecessor, so its gap stays 0 and its time header is always
        // shown.
        long differ = 0;
        if (position > 0) {
            Zhxy temp = list.get(position);
            differ = temp.getCreatetime() - list.get(position - 1).getCreatetime();
        }
        // The header is hidden only if this item was created between 1 and 59999 ms after the
        // previous one. For example, previous 1000 and current 31000 give 30000, so it is hidden.
        // An older current item gives a negative gap, so it is shown.
        if (differ < 60000L && differ > 0) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtil.getDateStr(context,zhxy.getCreatetime()));
        }
        // The image view is hidden when there is no picture URL, so rows without images take no
        // image space. Otherwise it loads with options built from the announcement_def drawable.
        if (!TextUtils.isEmpty(zhxy.getNotice().getPicUrl())){
            holder.img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(zhxy.getNotice().getPicUrl(), holder.img,EyuApplication.defaultOptions(R.drawable.announcement_def));
        }else{
            holder.img.setVisibility(View.GONE);
        }


        if (!TextUtils.isEmpty(zhxy.getNotice().getContent())){
            holder.content.setText(zhxy.getNotice().getContent());
            holder.content.setVisibility(View.VISIBLE);
        }else{
            holder.content.setVisibility(View.GONE);
        }


		// Both the row tap and the "look detail" text open the web view titled with the notice
		// title, at the notice's app message URL.
		holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppWebViewActivity.class);
                intent.putExtra("title", zhxy.getNotice().getTitle());
                intent.putExtra("isExciting", false);
                intent.putExtra("url",zhxy.getNotice().getAppMessageUrl());
                context.startActivity(intent);
            }
        });

        holder.lookdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppWebViewActivity.class);
                intent.putExtra("title", zhxy.getNotice().getTitle());
                intent.putExtra("isExciting", false);
                intent.putExtra("url",zhxy.getNotice().getAppMessageUrl());
                context.startActivity(intent);
            }
        });

		return convertView;
	}

    private String buildUrl(String org) {
        String url = org ;
        if (TextUtils.isEmpty(url)){
            url = "";
        }else if (url.contains("?")){  //已经有参数
            url = url + "&platformCode="+jyUser.getPlatformCode()+"&personId="+jyUser.getPersonid();
        }else{                                      //无参数
            url = url + "?platformCode="+jyUser.getPlatformCode()+"&personId="+jyUser.getPersonid();
        }

        return url ;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return setDataNotice(position,convertView);
	}

	private class ViewHolderNotice {
        TextView time ;
		TextView title;
		TextView content;
		TextView tail;
		TextView appName;
		TextView lookdetail;
		TextView attach;
		ImageView img;
		RelativeLayout layoutMain;
	}

	/**
	 * Stored as a field so DeleteTask.onPostExecute can dismiss the dialog that started it.
	 */
	private NiftyDialogBuilder dialogBuilder ;

	private void delDialog(final Zhxy zhxy) {

		dialogBuilder = NiftyDialogBuilder.getInstance(context);

		View view = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view, null);
		TextView del_tv = (TextView) view.findViewById(R.id.del_tv);

		del_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The dialog stays open while the task runs and is closed only by a successful
                // delete.
                new DeleteTask().execute(zhxy);
			}
		});

		dialogBuilder.setCustomView(view, context);
		dialogBuilder.withTitle(null)
				.withMessage(null)
				.withDividerColor(null)
				.show();
	}


    /**
     * 异步删除Message
     *
     */
    private class DeleteTask extends AsyncTask<Zhxy, Void, Boolean> {
        Zhxy zhxy = null;

        /**
         * Runs off the UI thread. It deletes, in one transaction, every Message row whose Type is
         * 84 and whose MsgId equals the announcement's msgid. It reports success only when at
         * least one row matched.
         */
        @Override
        protected Boolean doInBackground(Zhxy... params) {
            boolean isSuccess = false;
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            // Kept so onPostExecute on the UI thread can remove the same announcement object from
            // the list.
            zhxy = params[0];
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(mQb.and(MessageDao.Properties.Type.eq(84),
                    MessageDao.Properties.MsgId.eq(zhxy.getMsgid())));
            List<Message> messages = mQb.list();
            if (null != messages && messages.size() > 0) {
                messageDao.deleteInTx(messages);
                isSuccess = true;
            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // When no rows matched, nothing changes: the item stays in the list and the dialog
            // remains open.
            if (result) {

                list.remove(zhxy);
                notifyDataSetChanged();
                if (dialogBuilder != null && dialogBuilder.isShowing()) {
                    dialogBuilder.dismiss();
                }
            }
        }
    }
}
