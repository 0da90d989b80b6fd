/*
 * Lists classes as rows showing each class's name and class code, with a copy area that puts the
 * code on the clipboard. Rows are recycled through a ViewHolder kept in the view's tag. setView
 * rebinds the texts and attaches a new click listener each time, so the listener always refers to
 * the class now shown in that row. A copy click writes the code to the clipboard, shows a short
 * toast and then logs an analytics event under "action_my_class".
 */
package net.cylalix.app.eyu.ui.classmanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.utils.ClipboardHelp;
import net.cylalix.app.eyu.utils.UmengEvent;

public class ClassManagementListAdapter extends ArchivesAutoLoadAdapter<ClassEntity>
{
    private Context mContext;
    private List<ClassEntity> mClassList;
    private LayoutInflater mLayoutInflater;
    
    public ClassManagementListAdapter(Context context, List<ClassEntity> data)
    {
        super(context, data);
        mContext = context;
        mClassList = data;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getSwipeLayoutResourceId(int position)
    {
        return 0;
    }

    @Override
    public int getCount()
    {
        // A null list means no rows, so getView never reaches its unguarded get on a null list.
        return mClassList == null? 0 : mClassList.size();
    }

    @Override
    public ClassEntity getItem(int position)
    {
        return mClassList == null ? null : mClassList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // Inflates only when no recycled row is offered; otherwise the ViewHolder saved in the tag
        // is reused.
        if (contentView == null)
        {
            contentView = mLayoutInflater.inflate(R.layout.class_management_list_item, null);
            holder = new ViewHolder();
            holder.tv_class_name = (TextView) contentView.findViewById(R.id.tv_class_name);
            holder.tv_class_code = (TextView) contentView.findViewById(R.id.tv_class_code);
            holder.layout_copy = (FrameLayout) contentView.findViewById(R.id.layout_copy);
            contentView.setTag(holder);
        }
        else
            holder = (ViewHolder) contentView.getTag();
        final ClassEntity bean = mClassList.get(position);
        setView(holder, bean);
        return contentView;
    }
    
    private void setView(final ViewHolder holder, final ClassEntity bean)
    {
        holder.tv_class_name.setText(bean.getClassName());
        holder.tv_class_code.setText(bean.getClassCode());
        // A new listener replaces the one from the row's previous item; without it a recycled row
        // would copy the old class's code.
        holder.layout_copy.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Uses the bean captured at bind time, not the position, so what this row copies
                // changes only when the row is rebound.
                ClipboardHelp.copy(mContext,bean.getClassCode());
                Toast.makeText(mContext, "已复制班级编号", Toast.LENGTH_SHORT).show();
                // The event payload carries one "type" entry naming the copy action.
                HashMap<String, String> map = new HashMap<String, String>();
            	map.put("type", "action_myclass_copy_classnumber");
            	UmengEvent.addEvent(mContext, "action_my_class",map);
            }
        });
    }
    
    class ViewHolder
    {
        TextView tv_class_name;
        TextView tv_class_code;
        FrameLayout layout_copy;
    }
}
