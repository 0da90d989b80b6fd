/*
 * Shows ClassSuperBean entries as rows with class, teacher and subject names, and reports a tapped
 * row's entry to a registered OnClassListener. setData copies the given entries into the adapter's
 * own list and asks the list view to redraw; getView inflates or reuses a row and binds it through
 * ViewHolder.
 */
package com.cylalix.eschoolbag.teachercontroller.uploadfile;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class UploadClassAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<ClassSuperBean> mData;


    public static interface OnClassListener {
        public void onClass(ClassSuperBean classroom);
    }

    /**
     * Read at click time, so a listener set after rows are bound still receives taps; while it is
     * null, taps are ignored.
     */
    private OnClassListener listener;

    public void setOnClassListener(OnClassListener onClassListener) {
        this.listener = onClassListener;
    }


    public UploadClassAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = new ArrayList<ClassSuperBean>();
    }

    /**
     * A null argument is ignored and the current rows stay; otherwise the entries are copied into
     * mData, so later changes to the caller's list show only after setData runs again.
     */
    public void setData(List<ClassSuperBean> classrooms) {
        if (classrooms != null) {
            mData.clear();
            mData.addAll(classrooms);
            Log.d("UploadClassAdapter", "setData data != null data.size=" + classrooms.size());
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

    /**
     * The position doubles as the id, so ids do not follow an entry across setData calls.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_upload_login_class, parent, false);
            // Row height is set from DensityUtil.getScaleH(mContext, 120), overriding the inflated
            // layout's own height.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.height = DensityUtil.getScaleH(mContext, 120);
            convertView.setLayoutParams(layoutParams);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A reused row already carries its ViewHolder in the tag, so the findViewById lookups
            // run once per inflated row.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setData(this.getItem(index));
        return convertView;
    }


    public class ViewHolder {
        public View layoutClass;
        public TextView tvClassroom;//班级名称
        public TextView tvTeacher; //老师
        public TextView tvSubject;//科目

        public ViewHolder(View v) {
            layoutClass = v.findViewById(R.id.layout_class);
            tvClassroom = (TextView) v.findViewById(R.id.tv_class_name);
            tvTeacher = (TextView) v.findViewById(R.id.tv_teacher_name);
            tvSubject = (TextView) v.findViewById(R.id.tv_subject_name);
        }

        public void setData(final ClassSuperBean item) {
            tvClassroom.setText(item.getClassName());
            tvTeacher.setText(item.getTeacherName());
            tvSubject.setText(item.getSubjectFullName());

            // Each bind replaces the previous click listener, so a recycled row reports the item
            // it now shows rather than the one it was created for.
            layoutClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClass(item);
                    }
                }
            });


        }
    }


}
