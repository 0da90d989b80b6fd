package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;

/**
 * Rows of the system notices (type 20): title from the JSON content, time, and a dot while unread.
 */
public class SystemNotifyAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<Message> mMessages;

    public SystemNotifyAdapter(Context context, List<Message> messages) {
        mInflater = LayoutInflater.from(context);
        mMessages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return mMessages == null ? 0 : mMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.system_notify_item, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.unread = convertView.findViewById(R.id.un_read);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Message message = mMessages.get(position);
        holder.title.setText(getKeyValue(message.getContent(), "title"));
        holder.content.setText(getKeyValue(message.getContent(), "content"));
        holder.time.setText(WorkDateUtil.formatDate(message.getCreateTime(), WorkDateUtil.format5));
        // A readTime of 0 marks the notice unread and shows the dot.
        holder.unread.setVisibility(message.getReadTime() == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * The value under key when content is a JSON object, otherwise content itself.
     */
    public static String getKeyValue(String content, String key) {
        // Null or "" gives "", so callers never pass null to setText.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            // optString gives "" when the key is absent, so a JSON notice without a "title" shows
            // a blank title.
            return new JSONObject(content).optString(key);
        } catch (JSONException e) {
            // Content that is not a JSON object, such as plain text, is returned whole. A
            // plain-text notice therefore shows the same text as both title and content.
            return content;
        }
    }

    private static class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        View unread;
    }
}
