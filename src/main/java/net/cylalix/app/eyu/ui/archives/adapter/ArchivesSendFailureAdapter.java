/*
 * Adapter for the list of posts that failed to send, with one row per stored id. Every row uses
 * the same layout and has nothing bound to it, so the ids only set how many rows appear.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.cylalix.app.eyu.R;

public class ArchivesSendFailureAdapter extends BaseAdapter {

    private List<String> archivesShowsSendFailureIds;
    private LayoutInflater mInflater;

    public ArchivesSendFailureAdapter(Context context, List<String> archivesShowsSendFailureIds) {
        this.archivesShowsSendFailureIds = archivesShowsSendFailureIds;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list without notifying the view; the row count changes on screen only after
     * notifyDataSetChanged is called.
     */
    public void setIds(List<String> archivesShowsSendFailureIds){
        this.archivesShowsSendFailureIds = archivesShowsSendFailureIds;
    }

    @Override
    public int getCount() {
        // The list must not be null, because size is called on it directly.
        return archivesShowsSendFailureIds.size();
    }

    @Override
    public Object getItem(int position) {
        return archivesShowsSendFailureIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The lint warning is suppressed because a new view is inflated on every call and convertView
     * is never reused.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = mInflater.inflate(R.layout.archives_send_failure_item, null);
        return convertView;
    }
}
