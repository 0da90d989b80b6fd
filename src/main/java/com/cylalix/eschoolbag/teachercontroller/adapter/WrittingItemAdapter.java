/*
 * Shows each student in a grid or list cell, with a background that marks whether the student has
 * submitted and an optional checkbox. The checkbox state is kept on each bean through `setCheck`,
 * so it survives view recycling. `getView` reads that flag back, and each toggle reports the
 * student id to the hosting `WrittingGetActivity` through `addCompare` or `removeComare`.
 * `updateData` replaces the rows and `clear` unticks them, and both refresh the view.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.activity.WrittingGetActivity;

import java.util.ArrayList;
import java.util.List;

public class WrittingItemAdapter extends BaseAdapter {

    /**
     * Holds the adapter's own list, so replacing or clearing it never alters the list a caller
     * passed in; the beans themselves are shared.
     */
    private List<ClassHeartBeatStudentBean> students = new ArrayList<ClassHeartBeatStudentBean>();
    /**
     * Stored and exposed, but `getView` takes checkbox visibility from the static
     * `WrittingGetActivity.isCompared` instead.
     */
    private boolean isVisibility;
    LayoutInflater inflater;
    /**
     * Must be a `WrittingGetActivity`, because the checkbox listener casts it to one.
     */
    private Context mContext;

    public WrittingItemAdapter(List<ClassHeartBeatStudentBean> students, Context mContext) {
        this.students.addAll(students);
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public WrittingItemAdapter(List<ClassHeartBeatStudentBean> students, Context mContext,
                               boolean isVisibility) {

        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        this.students.addAll(students);
        this.isVisibility = isVisibility;
    }


    public boolean isVisibility() {
        return isVisibility;
    }

    public void setVisibility(boolean isVisibility) {
        this.isVisibility = isVisibility;
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place and refills it from `data`; `data` must not be null, since
     * `addAll` throws on null.
     */
    public void updateData(List<ClassHeartBeatStudentBean> data, boolean isVisibility) {
        if (students != null) {
            if (!students.isEmpty()) {
                students.clear();
            }
            students.addAll(data);
        } else {
            students = new ArrayList<ClassHeartBeatStudentBean>();
            students.addAll(data);
        }
        this.isVisibility = isVisibility;
        this.notifyDataSetChanged();
    }

    /**
     * Resets only the check flag on every bean, keeping all rows, so every checkbox shows unticked
     * after the refresh.
     */
    public void clear() {
        for (int i = 0; i < students.size(); i++) {
            students.get(i).setCheck(false);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
    }

    /**
     * Uses the row position as the id, so ids are not stable across `updateData`.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WrittingViewHolder mHolder = null;
        // Inflates and caches the child views only for a new cell; a recycled cell reuses the
        // holder stored in its tag.
        if (convertView == null) {
            mHolder = new WrittingViewHolder();
            convertView = inflater.inflate(R.layout.writting_item, null);
            mHolder.mStudentName = (TextView) convertView.findViewById(R.id.stu_name);
            mHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.iv_stu_check);
            mHolder.mLayout = (RelativeLayout) convertView.findViewById(R.id.stu_item_layout);
            mHolder.mCheckBox.setTag(position);
            convertView.setTag(mHolder);
        } else {
            mHolder = (WrittingViewHolder) convertView.getTag();
        }

        final ClassHeartBeatStudentBean mBean = students.get(position);

        mHolder.mStudentName.setText(mBean.getsName() + "");
        boolean isCommit = mBean.isIsSubmit();
        // A submitted student gets the selected background, and anyone else the normal one.
        if (isCommit) {
            mHolder.mLayout.setBackgroundResource(R.drawable.ic_stu_mon_name_select);
        } else {
            mHolder.mLayout.setBackgroundResource(R.drawable.ic_stu_mon_name_normal);
        }

        mHolder.mCheckBox.setVisibility(WrittingGetActivity.isCompared ? View.VISIBLE : View.GONE);
        // Attached before `setChecked` below, so if the bean's flag differs from the recycled box,
        // this listener runs for this row's bean and notifies the activity.
        mHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                Log.v("tqs", "onCheckedChanged");
                if (isCheck) {
                    mBean.setCheck(true);
                    ((WrittingGetActivity) mContext).addCompare(mBean.getsId());
                } else {
                    mBean.setCheck(false);
                    ((WrittingGetActivity) mContext).removeComare(mBean.getsId());
                }

            }
        });

        mHolder.mCheckBox.setChecked(mBean.isCheck());

        return convertView;
    }

    public class WrittingViewHolder {
        public TextView mStudentName;
        public CheckBox mCheckBox;
        public RelativeLayout mLayout;
    }

}
