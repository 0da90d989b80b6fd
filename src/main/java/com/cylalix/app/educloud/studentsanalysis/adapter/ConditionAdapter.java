/*
 * Adapts a mixed list of textbook, student and unit beans for a single-column picker, showing each
 * item's own name and drawing one chosen row in a different colour. Items of any other type show
 * an empty label.
 */
package com.cylalix.app.educloud.studentsanalysis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.app.educloud.studentsanalysis.bean.GetTextbookListBean;
import com.cylalix.app.educloud.studentsanalysis.bean.GetUnitListBean;
import com.cylalix.app.educloud.studentsanalysis.bean.GetstudentListBean;
import com.cylalix.eduCloud.R;

import java.util.List;

public class ConditionAdapter extends BaseAdapter {

    Context context;
    /**
     * Holds untyped items; getView picks the label by checking the runtime type of each one.
     */
    List<Object> list;
    /**
     * Position drawn in the alternate colour; the default -1 matches no row, so nothing is marked
     * until setCurrent is called.
     */
    int current =-1;
    
    public ConditionAdapter(Context context, List<Object> list) {
        super();
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses the recycled row and its holder when one is passed in, and inflates only when
        // none exists.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.students_analysis_second_condition_item, null);
            holder.conditionItemName = (TextView) convertView
                    .findViewById(R.id.conditionItemName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String unitNum = "";
        if(getItem(position) instanceof GetTextbookListBean){
            unitNum = ((GetTextbookListBean)getItem(position)).getTextbookName();
        }else if(getItem(position) instanceof GetstudentListBean){
            unitNum = ((GetstudentListBean) getItem(position)).getStudentName();
        }else if(getItem(position) instanceof GetUnitListBean){
            unitNum = ((GetUnitListBean) getItem(position)).getUnitName();
        }
        // Both branches set the colour on every bind, so a recycled row never keeps the previous
        // position's colour.
        if(position==current) {
            holder.conditionItemName.setTextColor(context.getResources().getColor(R.color.color_a1a1a1));
        }else {
            holder.conditionItemName.setTextColor(context.getResources().getColor(R.color.color_353535));
        }
        holder.conditionItemName.setText(unitNum);
        return convertView;
    }

    class ViewHolder {
        private TextView conditionItemName;
    }

    /**
     * Takes effect only once the list is redrawn, for example after notifyDataSetChanged.
     */
    public void setCurrent(int current) {
        this.current = current;
    }

    
}
