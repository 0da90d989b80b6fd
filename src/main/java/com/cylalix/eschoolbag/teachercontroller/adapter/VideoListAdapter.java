/*
 * Backs a list of VideoInfo items, showing each item's additionalInfo text in one of two colours
 * depending on its selected flag. selectPosition holds at most one selected index and is mirrored
 * into the items' selected flags. getView reads those flags through ViewHolder whenever a row is
 * bound or recycled. setDatas and setSelect both end with notifyDataSetChanged so that visible
 * rows are redrawn.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private Context mContext;
    private List<VideoInfo> datas = new ArrayList<>();
    /**
     * -1 means no row is selected; otherwise it is an index into datas whose item has selected set
     * to true.
     */
    private int selectPosition = -1;

    public VideoListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the given list reference rather than copying it, so data must not be null. An existing
     * selection survives only if its index still fits: selectPosition 3 with a new 2-item list
     * resets to -1, while a 5-item list gets item 3 marked selected.
     */
    public void setDatas(List<VideoInfo> data) {
        this.datas = data;
        if (selectPosition >= datas.size()) {
            selectPosition = -1;
        }
        if (selectPosition != -1) {
            datas.get(selectPosition).selected = true;
        }
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index into datas. Picking the current row returns without a redraw;
     * otherwise the old item's flag is cleared before the new one is set, so only one item stays
     * selected.
     */
    public void setSelect(int position) {
        if (selectPosition != -1) {
            if (selectPosition == position) {
                return;
            } else {
                datas.get(selectPosition).selected = false;
                selectPosition = position;
                datas.get(selectPosition).selected = true;
            }
        } else {
            selectPosition = position;
            datas.get(selectPosition).selected = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change whenever setDatas reorders or replaces
        // items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and then recycled; the ViewHolder kept in the view's tag avoids
        // repeating the findViewById lookup.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_control_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(getItem(position));
        return convertView;
    }

    public class ViewHolder {
        public TextView tvName;

        public ViewHolder(View itemView) {
            tvName = (TextView) itemView.findViewById(R.id.tv_video_name);
        }

        public void setData(VideoInfo data) {
            tvName.setText(data.additionalInfo);
            if (data.selected) {
                tvName.setTextColor(mContext.getResources().getColor(R.color.color_89d07d));
            } else {
                tvName.setTextColor(mContext.getResources().getColor(R.color.color_99abbf));
            }
        }
    }

    public int getSelectPosition() {
        return selectPosition;
    }
}
