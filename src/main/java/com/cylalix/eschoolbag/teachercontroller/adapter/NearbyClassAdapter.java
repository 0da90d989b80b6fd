/*
 * Fills a ListView with nearby classes from a list the adapter owns, refilled by copying what
 * setData receives. A null argument is ignored: the old rows stay and no refresh happens. Each row
 * shows the class name and subject full name of its ClassSuperBean. Row views are reused through a
 * holder kept in the view's tag.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.R;

import java.util.ArrayList;

public class NearbyClassAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ClassSuperBean> mData;

    public NearbyClassAdapter(Context mContext) {
        mInflater = LayoutInflater.from(mContext);
        this.mData = new ArrayList<>();
    }

    /**
     * The elements are copied into mData rather than keeping the caller's list, so later changes
     * to that list show only after another setData call.
     */
    public void setData(ArrayList<ClassSuperBean> data) {
        if (data != null) {
            this.mData.clear();
            this.mData.addAll(data);
            Log.d("NearbyClassAdapter2", "setData data != null data.size=" + data.size());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ClassSuperBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Views are inflated and looked up only when no recycled view is offered; otherwise the
        // holder saved by setTag is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_nearby_class, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvClassroom = (TextView) convertView.findViewById(R.id.tv_nearby_classroom);
            viewHolder.tvClass = (TextView) convertView.findViewById(R.id.tv_nearby_class);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // tvClassroom shows getClassName and tvClass shows getSubjectFullName, both taken from the
        // bean at this index.
        viewHolder.tvClassroom.setText(mData.get(index).getClassName());
        viewHolder.tvClass.setText(mData.get(index).getSubjectFullName());

        return convertView;
    }

    public class ViewHolder {
        public TextView tvClassroom, tvClass;
    }

}
