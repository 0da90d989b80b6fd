/*
 * Shows one group's students as name cells in a grid, binding each ClassHeartBeatStudentBean's
 * name into a recycled TextView holder. It keeps the list it is given without copying. Item clicks
 * are handled by StudentDemonAdapter, which reads the beans back through getItem.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.teachercontroller.R;

import java.util.List;

public class StudentDemonGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller. getItem hands out the bean at a grid position for the click handler.
     */
    private List<ClassHeartBeatStudentBean> mDatas;

    public StudentDemonGridAdapter(Context context, List<ClassHeartBeatStudentBean> mBeans) {
        mContext = context;
        mDatas = mBeans;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentGridViewHolder mGridViewHolder;
        if (convertView == null) {
            mGridViewHolder = new StudentGridViewHolder();
            // Inflated without a parent, so the grid supplies the layout params when it adds the
            // cell.
            convertView = mInflater.inflate(R.layout.item_student_demon_grid, null);
            mGridViewHolder.mStudentName = (TextView) convertView.findViewById(R.id.stu_demon_stu_name);
            convertView.setTag(mGridViewHolder);
        } else {
            mGridViewHolder = (StudentGridViewHolder) convertView.getTag();
        }
        // Only the student's name is bound for each position.
        ClassHeartBeatStudentBean studentList = mDatas.get(position);
        String getsName = studentList.getsName();
        mGridViewHolder.mStudentName.setText(getsName);
        return convertView;
    }

    class StudentGridViewHolder {
        TextView mStudentName;
    }
}
