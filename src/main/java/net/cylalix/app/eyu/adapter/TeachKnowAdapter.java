/*
 * Binds knowledge points to rows showing the point's name, the subject, and the grade volume and
 * chapter joined by ">".
 */
package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppKnowledges;

public class TeachKnowAdapter extends ArrayAdapter<AppKnowledges>
{
    private LayoutInflater mInflater;
    
    public TeachKnowAdapter(Context context, List<AppKnowledges> knows )
    {
        super(context, 0, knows);
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Views are recycled, so all three texts are set on every call. For example, grade volume "G7"
     * and chapter "Ch2" show as "G7>Ch2".
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final AppKnowledges appKnowledges = getItem(position);
        if (convertView == null)
        {
            convertView  = mInflater.inflate(R.layout.app_teach_know_item, null);
        }
        ImageView view = (ImageView) convertView.findViewById(R.id.iv_syn);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        TextView tv_subject = (TextView) convertView.findViewById(R.id.tv_subject); 
        tv_name.setText(appKnowledges.getKnowledgePointName());
        tv_count.setText(appKnowledges.getGradevolumnName() + ">" + appKnowledges.getChapterName());
        tv_subject.setText(appKnowledges.getSubjectName());
        
        return convertView;
    }
    
}
