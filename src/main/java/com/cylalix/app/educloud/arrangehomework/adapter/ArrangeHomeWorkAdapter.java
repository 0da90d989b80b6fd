/*
 * Renders a list of class and subject rows for choosing where homework goes, and each row's kind
 * is set only by its position. Position 0 and the second-to-last position are grey header rows
 * that cannot be clicked. The last row shows an arrow. Every row between them shows a tick or
 * no-tick icon read from selectedMap, and binding a ticked row stores its position in
 * currenPositon.
 */
package com.cylalix.app.educloud.arrangehomework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylalix.app.educloud.arrangehomework.bean.ClassTeachingListBean;
import com.cylalix.eduCloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArrangeHomeWorkAdapter extends BaseAdapter{

    private Context context;
    /**
     * The constructor replaces this list with its argument, and getView compares positions to its
     * size on every bind, so adding or removing items changes which rows count as headers.
     */
    List<ClassTeachingListBean> dataList = new ArrayList<ClassTeachingListBean>();
    //用来控制CheckBox的选中状况
    public Map<Integer, Boolean> selectedMap;
    private boolean mClick = false;
    private String currenPositon = "";
    
    public ArrangeHomeWorkAdapter(Context context,List<ClassTeachingListBean> dataList) {
        super();
        this.context = context;
        this.dataList = dataList;
        selectedMap = new HashMap<Integer, Boolean>();
        //初始化选中状态，默认只选中第1项
        for(int i=0;i<dataList.size()-2;i++){
        	if(i == 1){
        		selectedMap.put(i, true);
        	}else{
        		selectedMap.put(i, false);
        	}
        }
    }
    
    public boolean ismClick() {
		return mClick;
	}

	public void setmClick(boolean mClick) {
		this.mClick = mClick;
	}
	
	/**
	 * Holds, as text, the position of the ticked row that getView bound most recently, and stays
	 * empty until such a row is drawn.
	 */
	public String getCurrenPositon() {
		return currenPositon;
	}

	public void setCurrenPositon(String currenPositon) {
		this.currenPositon = currenPositon;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public ClassTeachingListBean getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.arrange_homework_item, null);
        }
		TextView mClass = (TextView) convertView.findViewById(R.id.title);
		TextView mSubject = (TextView) convertView.findViewById(R.id.tv_subjectname);
		mSubject.setVisibility(View.VISIBLE);
		ImageView mClassIcon = (ImageView) convertView.findViewById(R.id.iv_student_r);
		RelativeLayout mParent = (RelativeLayout) convertView.findViewById(R.id.rly_big_title);
		mClass.setTextColor(context.getResources().getColor(R.color.color_353535));
		// Middle rows are neither the first row nor one of the last two; with six items these are
		// positions 1, 2 and 3.
		if((dataList.size()-2 != position) && (dataList.size()-1 != position) && (position != 0)){
			mParent.setBackgroundColor(context.getResources().getColor(R.color.white));
			if(selectedMap.get(position)){
				setCurrenPositon(String.valueOf(position));
				mClassIcon.setImageResource(R.drawable.class_tick);
				mClass.setTextColor(context.getResources().getColor(R.color.color_709b60));
				mSubject.setTextColor(context.getResources().getColor(R.color.color_709b60));
			}else{
				mClassIcon.setImageResource(R.drawable.class_no_tick);
				mClass.setTextColor(context.getResources().getColor(R.color.color_353535));
				mSubject.setTextColor(context.getResources().getColor(R.color.color_353535));
			}
		}else if((dataList.size()-2 != position) && (position != 0)){
			mParent.setBackgroundColor(context.getResources().getColor(R.color.white));
			mClass.setTextColor(context.getResources().getColor(R.color.color_353535));
		}else{
			mParent.setBackgroundColor(context.getResources().getColor(R.color.color_F5F5F5));
			mClass.setTextColor(context.getResources().getColor(R.color.color_a1a1a1));
		}
		// Header rows hide the icon and give up click and focus. Other rows show the icon, and on
		// the last row it becomes an arrow instead of a tick.
		if((dataList.size()-2 == position) || (position == 0)){
			mClassIcon.setVisibility(View.INVISIBLE);
			mClass.setTextColor(context.getResources().getColor(R.color.color_a1a1a1));
			convertView.setClickable(false);
			convertView.setFocusable(false);
		}else{
			mClassIcon.setVisibility(View.VISIBLE);
			if(position == dataList.size()-1){
			    mClassIcon.setImageResource(R.drawable.ico_arrow_r);
			}
		}
        mClass.setText(dataList.get(position).getClassName());
        mSubject.setText(dataList.get(position).getSubjectName());
        return convertView;
    }
}
