/*
 * Fills a grid of classes; each cell shows the class name and its last login date as
 * year/month/day in the default locale. The adapter keeps its own copy of the ClassSuperBean list,
 * which setData replaces as a whole and then refreshes.
 */
package com.cylalix.eschoolbag.teachercontroller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @Description: 教室选择GridView适配器
 */
public class TeacherGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ClassSuperBean> mDatas = new ArrayList<ClassSuperBean>();


    /**
     * Starts with an empty list, which setData fills later.
     */
    public TeacherGridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public TeacherGridAdapter(Context mContext, List<ClassSuperBean> datas) {
        mInflater = LayoutInflater.from(mContext);
        setData(datas);
    }

    public void setData(List<ClassSuperBean> datas) {
        if(mDatas == null)
            mDatas = new ArrayList<ClassSuperBean>();
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so a cell's bean can be reached only through mDatas by position.
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_login_class, null);
            holder = new ViewHolder();
            holder.teacherInfo = (TextView) convertView.findViewById(R.id.teacherInfo);
            holder.className = (TextView) convertView.findViewById(R.id.classroom);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.teacherInfo.setText(getDateString(mDatas.get(index).getLastLoginTime()));
        holder.className.setText(mDatas.get(index).getClassName());
        return convertView;
    }

    /**
     * A timestamp of 0 gives an empty string, so a class with no recorded login shows a blank
     * date. Any other value is read as milliseconds since the epoch; for example, 86400000 formats
     * as 1970/01/02 in a UTC zone.
     */
    public String getDateString(long timeStamp) {
        String dateString;
        if(timeStamp == 0)
            dateString = "";
        else{
            // A new formatter is built on each call rather than shared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            dateString = sdf.format(new Date(timeStamp));
        }
        return dateString;
    }

    public class ViewHolder {

        public TextView teacherInfo;
        public TextView className;
    }
}
