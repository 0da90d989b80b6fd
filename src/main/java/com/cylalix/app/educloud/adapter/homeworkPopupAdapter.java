/*
 * Backs a popup list built from a HomeWorkList, showing each homework's subject and lesson name
 * plus one final extra row for self-assigned work. getView reuses row views through a ViewHolder
 * kept as the view's tag. It switches to the extra-row content when the position equals the list
 * size.
 */
package com.cylalix.app.educloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.app.educloud.entity.HomeWorkList;
import com.cylalix.eduCloud.R;

public class homeworkPopupAdapter extends BaseAdapter
{
    LayoutInflater mlayoutInflator;
    private HomeWorkList mhwList;
    private Context mContext;
    public homeworkPopupAdapter(Context ctx,HomeWorkList hwlist)
    {
        mContext = ctx;
        mhwList = hwlist;
        mlayoutInflator = LayoutInflater.from(mContext);
    }
    @Override
    public int getCount()
    {
    	// one extra row for the self-assigned homework entry
    	return mhwList.getHomeworkList().size() + 1;
    }

    @Override
    public Object getItem(int position)
    {
        return mhwList.getHomeworkList().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position,View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Inflating and looking up the two TextViews only for new rows, then storing them in the
        // tag, spares findViewById calls on recycled rows.
        if (null == convertView )
        {
            convertView = mlayoutInflator.inflate(R.layout.layout_homeworkitem, null);
            
            holder = new ViewHolder();
            holder.tvsubjectView = (TextView)convertView.findViewById(R.id.tvsubjectitem);
            holder.tvlessonView = (TextView)convertView.findViewById(R.id.tvlessonitem);
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder)convertView.getTag();
        }
        
        // With three homework items, positions 0 to 2 show list entries and position 3 shows the
        // self-assignment text with the subject hidden.
        if(position==mhwList.getHomeworkList().size())
        {
        	holder.tvsubjectView.setVisibility(View.GONE);
        	String strhomework = mContext.getResources().getString(R.string.assignment_for_myself);
        	strhomework += "(建议先完成课后作业)";
        	holder.tvlessonView.setText(strhomework);
	    }
	    else
	    {
	        // Visibility must be reset because a recycled view may come from the extra row, where
	        // the subject was set to GONE.
	        holder.tvsubjectView.setVisibility(View.VISIBLE);
	    	holder.tvsubjectView.setText(mhwList.getHomeworkList().get(position).getSubjectName());
	    	holder.tvlessonView.setText(mhwList.getHomeworkList().get(position).getHomeworkName());
	    }
        return convertView;
    }

    static class ViewHolder
    {
        TextView tvsubjectView;
        TextView tvlessonView;
    }
}
