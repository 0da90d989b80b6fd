/*
 * Shows locally stored advisory messages as list rows, lets the user open each one in a web view,
 * and deletes one after a long press and confirmation. Each row's JSON content is parsed into a
 * Zhxy notice for display. The user confirms deletion in a dialog, and a background task then
 * removes the database row and refreshes the per-type history entry. On success the task drops the
 * item from the shared list, refreshes the adapter and posts a Bundle on the default EventBus so
 * other screens can reload.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import net.cylalix.app.eyu.entity.Zhxy;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvisoryMessageAdapter extends BaseAdapter {
    /**
     * Used to inflate layouts, start the web view activity and build the delete dialog.
     */
    private Context context;
    /**
     * Backing list passed in by the caller and kept without copying, so a successful delete
     * removes the item from the caller's list as well.
     */
    private List<Message> messages;

    public AdvisoryMessageAdapter(Context context, List<Message> msges) {
        super();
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

    /**
     * Reuses the row view and its holder when Android passes one back, then rebinds every field
     * and listener for the current message so a recycled row never keeps the previous item's data
     * or click targets.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = (Message) getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.advisory_item, null);
            holder = new ViewHolder();
            holder.time = ((TextView) convertView.findViewById(R.id.text_time));
            holder.title = ((TextView) convertView.findViewById(R.id.tv_title));
            holder.content = ((TextView) convertView.findViewById(R.id.tv_content));
            holder.img = ((ImageView) convertView.findViewById(R.id.iv_image));
            holder.tv_more = ((TextView) convertView.findViewById(R.id.tv_view_more));
            holder.layoutMain = ((LinearLayout) convertView.findViewById(R.id.layoutMain));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int type = message.getType();
        long createTime = message.getCreateTime();
        long differ = message.getDifferTime();
        // The time header is hidden only when the message's gap value is strictly between 0 and
        // 60000 ms: 30000 hides it, while 0, a negative gap or 60000 shows the formatted create
        // time.
        if (differ < 60000L && differ > 0) {
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtil.getDateStr(context,createTime));
        }

        String content = message.getContent();
        // The message content is parsed again on every bind, and the result is captured as final
        // so the click listeners below open this row's own URL.
        final Zhxy zhxy = new Gson().fromJson(content, Zhxy.class);
        // The bracketed notice title goes before the item title, so a notice title "A" and title
        // "B" display as "[A]B".
        holder.title.setText("[" +zhxy.getNotice().getNoticeTitle()+"]" + zhxy.getNotice().getTitle());
        holder.content.setText(zhxy.getNotice().getContent());
        ImageLoader.getInstance().displayImage(zhxy.getNotice().getPicUrl(), holder.img, EyuApplication.displayOptions(true, true));


        // The "view more" text and a tap on the whole row both open AppWebViewActivity with the
        // same extras, so either one leads to the same detail page.
        holder.tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppWebViewActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("isExciting", false);
                intent.putExtra("url",zhxy.getNotice().getAppMessageUrl());
                context.startActivity(intent);
            }
        });

        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AppWebViewActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("isExciting", false);
                intent.putExtra("url",zhxy.getNotice().getAppMessageUrl());
                context.startActivity(intent);
            }
        });


        // Returning true consumes the long press, so the row's normal click does not also fire
        // after the delete dialog opens.
        holder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delHistoryDialog(message);
                return true;
            }
        });



        return convertView;
    }


    /**
     * Caches the row's child views in the view's tag so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {

        public LinearLayout layoutMain;
        public TextView time;
        public TextView title;
        public TextView content;
        public ImageView img;
        public TextView tv_more;
    }



    /**
     * Builds a dialog whose single custom view holds the delete action. Title, message and divider
     * are set to null, so only the custom view is shown.
     */
    private void delHistoryDialog(final Message message) {

        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);

        View view = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view, null);
        TextView del_tv = (TextView) view.findViewById(R.id.del_tv);

        del_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the task starts, so it goes away whatever the outcome
                // of the delete.
                dialogBuilder.dismiss();
                new DeleteTask().execute(message);
            }
        });

        dialogBuilder.setCustomView(view, context);
        dialogBuilder.withTitle(null)
                .withMessage(null)
                .withDividerColor(null)
                .show();
    }


    /**
     * Runs the database delete and history update in doInBackground, and applies the list and UI
     * changes in onPostExecute.
     */
    private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
        /**
         * Holds the parameter from doInBackground so onPostExecute can remove the same object from
         * the adapter's list.
         */
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            boolean success = false;
            if (null != params && params.length != 0) {
                message = params[0];

                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();

                // Deletes by primary key, so only this single message row is removed, even if
                // other rows share its type.
                messageDao.deleteByKey(message.getId());

                // Runs after the delete, so the query inside no longer finds the removed message
                // and picks the next newest one of its type.
                updateHistoryTable(message);

                success = true;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The list is changed only after a successful delete, so a call with no parameters
            // leaves the rows as they are.
            if (result) {

                if (messages != null && message != null) {

                    messages.remove(message);
                }
                notifyDataSetChanged();

                // Subscribers receive a Bundle whose "operate" and "table" keys say which list and
                // table to refresh.
                Bundle b = new Bundle();
                b.putString("operate", "update_plat_advisory_list");
                b.putString("table", "message");
                EventBus.getDefault().post(b);
            }
        }
    }
    /**
     * Keeps the history entry for a message type in step with the messages that remain. It copies
     * the content of the newest message of that type into the first history row of the type, or
     * deletes that row if no message of the type is left.
     */
    private void updateHistoryTable(Message msg) {

        if (msg != null) {

            List<Integer> inValues = new ArrayList<Integer>();
            inValues.clear();
            // The IN clause gets a single value, the deleted message's type.
            inValues.add(msg.getType());

            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.Type.in(inValues));
            mQb.orderDesc(MessageDao.Properties.CreateTime);
            // Sorting by CreateTime descending puts the newest remaining message of the type at
            // index 0.
            List<Message> msgs = mQb.list();

            String msgContent = "";

            // With no remaining messages, msgContent stays empty, which sends the history branch
            // below to delete.
            if (msgs != null && msgs.size() > 0) {

                Message tempMsg = msgs.get(0);

                msgContent = tempMsg.getContent();

            }


            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> mH = historyDao.queryBuilder();
            mH.where(MessageDao.Properties.Type.in(msg.getType()));
            List<Message> historyMsg = mH.list();
            if (historyMsg != null && historyMsg.size() > 0) {
                Message m = historyMsg.get(0);
                // The history row is updated in place when content was found. An empty string,
                // whether from no rows or a row with empty content, deletes the row instead.
                if (!TextUtils.isEmpty(msgContent)) {
                    m.setContent(msgContent);
                    historyDao.update(m);

                } else {

                    historyDao.delete(m);
                }

            }
        }
    }


    private String getKeyValue(String params, String key) {

        String result = params;
        if (TextUtils.isEmpty(params)) {

            return params;

        } else {

            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null) {
                    String value = jsonObject.optString(key);
                    if (TextUtils.isEmpty(value)) {
                        result = "";
                    } else {
                        result = value;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }



    /**
     * Options cache images in memory and on disk, respect EXIF orientation, and decode as RGB_565,
     * which takes two bytes per pixel instead of four for ARGB_8888.
     */
    public static DisplayImageOptions displayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }



}
