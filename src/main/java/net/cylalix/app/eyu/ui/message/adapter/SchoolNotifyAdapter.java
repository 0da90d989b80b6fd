package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;

/**
 * Rows of the school notices (type 19): title and sender from the JSON content, time, and a dot
 * while unread. The list is the screen's own, which refresh fills.
 */
public class SchoolNotifyAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Kept by reference, not copied. refresh changes this same list, so the caller's list changes
     * with it.
     */
    private final List<Message> mMessages;

    public SchoolNotifyAdapter(Context context, List<Message> messages) {
        mInflater = LayoutInflater.from(context);
        mMessages = messages;
    }

    public void refresh(List<Message> messages) {
        // Identity check. If the caller passes this same list, clearing it first would empty the
        // source before addAll, leaving no rows.
        if (messages != mMessages) {
            mMessages.clear();
            mMessages.addAll(messages);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMessages.size();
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
        String content = message.getContent();
        holder.title.setText(SystemNotifyAdapter.getKeyValue(content, "title"));
        // The second line shows the sender's name, not the "content" key that system notices show.
        holder.content.setText(SystemNotifyAdapter.getKeyValue(content, "senderName"));
        holder.time.setText(WorkDateUtil.formatDate(message.getCreateTime(), WorkDateUtil.format5));
        // A readTime of 0 marks the notice unread; any other value hides the dot.
        holder.unread.setVisibility(message.getReadTime() == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        View unread;
    }
}
