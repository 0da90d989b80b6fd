/*
 * Lists school platform notices. Each row parses its message's JSON content with Gson into a Zhxy
 * and shows the notice title, body, publisher with date, and an optional picture. A tap on the row
 * or on the look-detail area opens PlatSysDetailActivity with the notice's message id. A long
 * press opens a delete dialog that starts DeleteTask: it deletes the Message row, rewrites or
 * removes the type-86 History entry using updateHistoryTable, then removes the item from the
 * shared list, refreshes the view and posts a Bundle on EventBus so other screens can reload. The
 * messages list belongs to the caller and is changed when an item is deleted.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.PlatSysDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatSystemMessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, used directly. DeleteTask removes deleted items from it, so the caller
     * sees the removal.
     */
    private List<Message> messages;


    public PlatSystemMessageAdapter(Context cxt, List<Message> msges) {
        context = cxt;
        messages = msges;
    }

    public int getCount() {
            return messages.size();
    }

    public Object getItem(int position) {
        return messages.get(position);
    }

    public long getItemId(int position) {
        // Row ids are just positions, so they change when an earlier item is deleted.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        Message message = (Message) getItem(position);
        ViewHolder holder;
        // All child views are looked up once per inflated row and kept in the tag for recycled
        // rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_notify, null);
            holder = new ViewHolder();
            holder.layoutMain = (LinearLayout) convertView
                    .findViewById(R.id.layout_main);
            holder.appIcon = (RoundedImageView) convertView
                    .findViewById(R.id.img_appicon);
            holder.divide = convertView.findViewById(R.id.view_divide);
            holder.leftBlank = convertView.findViewById(R.id.view_leftblank);
            holder.time = (TextView) convertView.findViewById(R.id.text_time);
            holder.appName = (TextView) convertView.findViewById(R.id.text_appname);
            holder.notifyTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.img = (ImageView)convertView.findViewById(R.id.img_pic);
            holder.notifyContent = (TextView) convertView.findViewById(R.id.text_content);
            holder.attach = (TextView) convertView.findViewById(R.id.text_attach);
            holder.tail = (TextView) convertView.findViewById(R.id.text_tail);
            holder.lookdetail = (LinearLayout) convertView.findViewById(R.id.layout_lookdetail);
            holder.scoreDetail = (LinearLayout) convertView.findViewById(R.id.layout_score);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final int type = message.getType();

        long createTime = message.getCreateTime();
        long readTime = message.getReadTime();
        long differ = message.getDifferTime();
        // The time label is hidden only when the differ time is strictly between 0 and 60,000 ms.
        // For example 45,000 hides it, while 0, a negative value or 60,000 shows the formatted
        // create time.
        if (differ < 60 * 1000 && differ > 0) {// 小于一分钟
            holder.time.setVisibility(View.GONE);
        } else {
            holder.time.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtil.getDateStr(context, createTime));
        }

        String content = message.getContent();
        // These fixed values feed the app name and icon views, which are hidden below for every
        // row.
        String appName = "学校通知";
        String iconId = "drawable://ico_school_notify";
        String title = "";
        String des = "";
        String sender = "";
        String pic = "";
        // content must be JSON with a notice object. Gson returns null for null or empty input,
        // and the getNotice call that follows would then throw.
        final Zhxy zhxy =(new Gson()).fromJson(content,Zhxy.class);
        title = zhxy.getNotice().getTitle();
        des = zhxy.getNotice().getContent();
        sender = zhxy.getNotice().getPublisher();
        pic = zhxy.getNotice().getPicUrl();
        
        // Recycled rows can't keep an earlier state, so these header widgets are hidden again on
        // every bind.
        holder.appIcon.setVisibility(View.GONE);
        holder.leftBlank.setVisibility(View.GONE);
        holder.divide.setVisibility(View.GONE);
        holder.appName.setVisibility(View.GONE);
        
        {
            // Layout params are rebuilt on each bind to keep a 12 dp right margin, converted to
            // pixels for the screen, on the main layout.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DisplayUtil.dip2px(context, 12);

            holder.layoutMain.setLayoutParams(lp);
            holder.layoutMain
                    .setBackgroundResource(R.drawable.selector_icon_notify_no_head_bg);
        }
        
        holder.appName.setText(appName);
        holder.notifyTitle.setText(title);
        // Visibility is set in both branches because a recycled row may have hidden the body
        // before.
        if(TextUtils.isEmpty(des)) {
            holder.notifyContent.setVisibility(View.GONE);
        }
        else  {
            holder.notifyContent.setVisibility(View.VISIBLE);
            holder.notifyContent.setText(des);
        }
        
        // The tail shows "publisher   date", or just the date when there is no publisher.
        if(TextUtils.isEmpty(sender)) 
        holder.tail.setText(WorkUtil.formatDate(message.getCreateTime(),WorkUtil.format3));
        else
            holder.tail.setText(sender+"   "+WorkUtil.formatDate(message.getCreateTime(),WorkUtil.format3));

        ImageLoader.getInstance().displayImage(iconId, holder.appIcon, displayOptions());
        // The picture view is shown only when the notice has a picture URL, with announcement_def
        // as the fallback image.
        if(TextUtils.isEmpty(pic)) {
            holder.img.setVisibility(View.GONE);
        }else {
            holder.img.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(pic, holder.img,  EyuApplication.defaultOptions(R.drawable.announcement_def));
        }

        holder.lookdetail.setVisibility(View.VISIBLE);
        holder.scoreDetail.setVisibility(View.GONE);
        getKeyValue(content,"classnotificationid");
        
        // The content is parsed again when the row is tapped, and the notice's message id is
        // passed to the detail screen as the "msgId" extra.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Zhxy zhxy =(new Gson()).fromJson(content,Zhxy.class);
                String sysId = zhxy.getNotice().getNoticeMsgId();
                Log.d("T9", " sys id = " + sysId);
                Intent intent = new Intent(context, PlatSysDetailActivity.class);
                intent.putExtra("msgId", sysId);
                context.startActivity(intent);
            }
        });

        // Returning true consumes the long press, so the tap listener doesn't also fire.
        holder.layoutMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                delHistoryDialog(message);
                return true;
            }
        });

        // Does the same as a tap on the row, so both areas open the same detail screen.
        holder.lookdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Zhxy zhxy =(new Gson()).fromJson(content,Zhxy.class);
                String sysId = zhxy.getNotice().getNoticeMsgId();
                Log.d("T9", " sys id = " + sysId);
                Intent intent = new Intent(context, PlatSysDetailActivity.class);
                intent.putExtra("msgId", sysId);
                context.startActivity(intent);
            }
        });
        
        return convertView;
    }
    

    class ViewHolder {
        public LinearLayout layoutMain;
        public RoundedImageView appIcon;
        public View leftBlank;
        public View divide;
        public TextView time;
        public TextView appName;
        public ImageView img;
        public TextView notifyTitle;
        public TextView notifyContent;
        public TextView attach;
        public TextView tail;
        public LinearLayout lookdetail;
        public LinearLayout scoreDetail;
    }

    /**
     * Shows a dialog with a custom view. Tapping its delete text closes the dialog first, then
     * starts a DeleteTask for this message.
     */
    private void delHistoryDialog(final Message message) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(context);
        View view = LayoutInflater.from(context).inflate(R.layout.msg_del_dialog_view, null);
        TextView del_tv = (TextView) view.findViewById(R.id.del_tv);
        del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogBuilder.dismiss();
                new DeleteTask().execute(message);
            }
        });
        dialogBuilder.setCustomView(view, context);
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
    }

    /**
     * Follows the AsyncTask pattern: doInBackground changes the database, and onPostExecute uses
     * its Boolean result to update the list and post the refresh event.
     */
    private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {
        /**
         * Kept from the params so onPostExecute knows which item to take out of the list.
         */
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            // With no message passed in it returns false, and onPostExecute then does nothing.
            if (params == null || params.length == 0) {
                return false;
            }
            message = params[0];
            
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao mMessageDao = daoSession.getMessageDao();
            // The Message row is deleted first, so the query in updateHistoryTable no longer finds
            // it.
            mMessageDao.deleteByKey(message.getId());
            updateHistoryTable(message);
            
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The Bundle's "operate" and "table" keys tell EventBus subscribers which list to
            // reload.
            if (result) {
                if (messages != null && message != null) {
                    messages.remove(message);
                }
                notifyDataSetChanged();

                Bundle bundle = new Bundle();
                bundle.putString("operate", "update_plat_system_list");
                bundle.putString("table", "message");
                EventBus.getDefault().post(bundle);
            }
        }
    }
    
    /**
     * Keeps the type-86 History entry in line with the Message table. It takes the newest
     * remaining type-86 message by create time and copies its content into the first matching
     * history row. If no type-86 message remains, or the newest one has empty content, it deletes
     * that history row. For example, deleting the only notice leaves msg as "" and removes the
     * history entry.
     */
    private void updateHistoryTable(Message message) {
        if (message == null) {
            return;
        }
        
        List<Integer> types = new ArrayList<Integer>();
        types.clear();
        types.add(Integer.valueOf(86));
        
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        // 查询消息表
        MessageDao mMessageDao = daoSession.getMessageDao();
        QueryBuilder<Message> mQb = mMessageDao.queryBuilder();
        mQb.where(MessageDao.Properties.Type.in(types));
        mQb.orderDesc(MessageDao.Properties.CreateTime);
        List<Message> tempList = mQb.list();
        String msg = "";
        if (tempList != null && tempList.size() > 0) {
            Message firstMsg = tempList.get(0);
            msg = firstMsg.getContent();
        }
       
        // 查询历史表
        HistoryDao mHistoryDao = daoSession.getHistoryDao();
        QueryBuilder<Message> mHistoryQb = mHistoryDao.queryBuilder();
        // Only the first matching history row is updated or deleted; any others stay as they are.
        mHistoryQb.where(MessageDao.Properties.Type.in(Integer.valueOf(86)));
        List<Message> historyMsg = mHistoryQb.list();
        if (historyMsg != null && historyMsg.size() > 0) {
            Message firstMsg = historyMsg.get(0);
            if (!TextUtils.isEmpty(msg)) {
                firstMsg.setContent(msg);
                mHistoryDao.update(firstMsg);
            }
            else {
                mHistoryDao.delete(firstMsg);
            }
        }
    }

    /**
     * Unlike the avatar options, these set no placeholder images; they only enable memory and disk
     * caching, EXIF orientation and RGB_565 bitmaps.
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
     * Returns the string stored under key, or "" when the key is missing or empty. It returns the
     * input unchanged when that input is empty or isn't valid JSON. For example
     * {"classnotificationid":"5"} gives "5", while "abc" gives "abc" after the stack trace is
     * printed.
     */
    private String getKeyValue(String params,String key) {
        String value = params;
        if (!TextUtils.isEmpty(params)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(params);
                if (jsonObject != null) {
                    String content = jsonObject.optString(key);
                    value = TextUtils.isEmpty(content) ? "" : content;
                }
            } catch (JSONException e) {
                
                e.printStackTrace();
            }
        }
        return value;
    }
}
