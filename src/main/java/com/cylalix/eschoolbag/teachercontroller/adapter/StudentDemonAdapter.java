/*
 * Lists student groups; each row shows a group name over a MyGridView of that group's students,
 * fed by a new StudentDemonGridAdapter. Tapping a student alternates between two actions, tracked
 * per grid listener. The first tap opens a DemonstrateDialog for that student. The next tap sends
 * StopStudentScreenShare over MainSocket, restyles the tapped name and shows a toast. isDemon
 * records the most recent of these actions across all groups, for callers to query.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.bean.StudentGroup;
import com.cylalix.eschoolbag.teachercontroller.dialog.DemonstrateDialog;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;
import com.cylalix.eschoolbag.teachercontroller.view.MyGridView;

import java.util.List;

public class StudentDemonAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is kept as given, not copied, so changes to it appear after
     * notifyDataSetChanged.
     */
    private List<StudentGroup> groups;
    private LayoutInflater mInflater;
    private boolean isDemon = false;

    public StudentDemonAdapter(Context context, List<StudentGroup> groups) {
        mContext = context;
        this.groups = groups;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentDemonViewholder mDemonViewholder;
        if (convertView == null) {
            mDemonViewholder = new StudentDemonViewholder();
            convertView = mInflater.inflate(R.layout.item_student_demon, null);
            mDemonViewholder.mGroupName = (TextView) convertView.findViewById(R.id.stu_demon_group_name);
            mDemonViewholder.myGridView = (MyGridView) convertView.findViewById(R.id.stu_demon_gridView);
            convertView.setTag(mDemonViewholder);
        } else {
            mDemonViewholder = (StudentDemonViewholder) convertView.getTag();
        }
        StudentGroup studentGroup = groups.get(position);
        mDemonViewholder.mGroupName.setText(studentGroup.getGroupName());
        // A new grid adapter and listener are built each time the row is bound, so the tap toggle
        // below starts again from 0 whenever the row is rebound.
        final StudentDemonGridAdapter mDemonGridAdapter = new StudentDemonGridAdapter(mContext, studentGroup.getStudents());
        mDemonViewholder.myGridView.setAdapter(mDemonGridAdapter);
        mDemonViewholder.myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 0 means the next tap starts a demonstration and 1 means it cancels one. The flag
            // belongs to this grid's listener, not to a student, so after a start in this group, a
            // tap on any student of the same group takes the cancel branch.
            int flag = 0;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the cancel branch uses this view, to set the tapped name back to the normal
                // background and color.
                TextView mTextView = (TextView) view.findViewById(R.id.stu_demon_stu_name);
                ClassHeartBeatStudentBean mBean = (ClassHeartBeatStudentBean) mDemonGridAdapter.getItem(position);
                if (flag == 0) {
                    // Set before the dialog is shown; what happens inside the dialog does not
                    // change it here.
                    isDemon = true;
                    String studentId = mBean.getsId();
                    DemonstrateDialog mDialog = new DemonstrateDialog(mContext, mBean.getsName(), studentId);
                    mDialog.show();
                    flag = 1;
                } else if (flag == 1) {
                    isDemon = false;
                    ToastUtil.ShortToast("已取消" + mBean.getsName() + "的演示");
                    mTextView.setBackgroundResource(R.drawable.studnet_demon_normal);
                    mTextView.setTextColor(mContext.getResources().getColor(R.color.top_title_text_bg));
                    // The stop command carries a null payload, so it names no student.
                    MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.StopStudentScreenShare,null)).getBytes());
                    flag = 0;
                }
            }
        });
        return convertView;
    }

    /**
     * Reports the last toggle made in any group's grid: true after a start tap, false after a
     * cancel tap.
     */
    public boolean isDemon() {
        return isDemon;
    }

    class StudentDemonViewholder {
        TextView mGroupName;
        MyGridView myGridView;
    }
}
