/*
 * Shows students in a grid and marks each one as connected or not, by whether its tId is
 * non-empty. A connected cell gets the selected look, and a tap opens an
 * AllStudentMonitoringDialog with the student's name and sId. Any other cell gets the normal look,
 * and a tap shows a one-time toast naming the student. Entries are copied into the adapter's own
 * list, so new data appears only through updateData.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.dialog.AllStudentMonitoringDialog;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StudentGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The adapter's own copy of the students; the constructor and updateData copy entries in
     * rather than keeping the caller's list.
     */
    private List<ClassHeartBeatStudentBean> mDatas = new ArrayList<ClassHeartBeatStudentBean>();

    public StudentGridAdapter(Context context, List<ClassHeartBeatStudentBean> datas) {
        mContext = context;
        mDatas.addAll(datas);
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces all entries with the given ones and refreshes the grid. data must be non-null,
     * because addAll reads it. If the field is null, a new list is created first.
     */
    public void updateData(List<ClassHeartBeatStudentBean> data) {
        Log.d("StudentGroupAdapter", "updateData: holder.gridView.getAdapter() != null");
        if (mDatas != null) {
            if (!mDatas.isEmpty()) {
                mDatas.clear();
            }
            mDatas.addAll(data);
        } else {
            mDatas = new ArrayList<ClassHeartBeatStudentBean>();
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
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
    public long getItemId(int id) {
        // Every item reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.student_grid_item, null);
            holder = new Holder();
            holder.text = (TextView) convertView.findViewById(R.id.grid_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ClassHeartBeatStudentBean studentList = mDatas.get(position);
        String getsName = studentList.getsName();
        String gettId = studentList.gettId();
        holder.text.setText(getsName);
        // TextUtils.isEmpty treats both null and "" as having no tId, so such a student is drawn
        // as not connected.
        if (!TextUtils.isEmpty(gettId)) {
            holder.text.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.text.setBackgroundResource(R.drawable.student_demon_select);
        } else {
            holder.text.setTextColor(mContext.getResources().getColor(R.color.main_btn_color));
            holder.text.setBackgroundResource(R.drawable.studnet_demon_normal);
        }
        // A new listener is set on each bind, so it looks up the item at the position this view
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClassHeartBeatStudentBean mList = (ClassHeartBeatStudentBean) getItem(position);
                String studentName = mList.getsName();
                String studentId = mList.getsId();
                String tId = mList.gettId();
                // Same test as the coloring above: a null or empty tId takes the toast branch.
                if (tId != null && tId.length() > 0) {
                    AllStudentMonitoringDialog mDialog = new AllStudentMonitoringDialog(mContext, studentName, studentId);
                    mDialog.show();
                } else {
                    ToastUtil.showOnlyOnceMessage(studentName + "没有连接");
                }
            }
        });
        return convertView;
    }

    class Holder {
        TextView text;
    }
}
