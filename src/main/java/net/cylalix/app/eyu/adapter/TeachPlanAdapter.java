/*
 * Lists teaching plans, one row per plan, showing a week label, the begin/end text and a nested
 * LinearListView of the plan's knowledge points. The nested list uses TeachKnowAdapter, and
 * tapping a point opens TeachPlanKnowActivity with the whole plan and the tapped index.
 */
package net.cylalix.app.eyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.ui.app.TeachPlanKnowActivity;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.widget.LinearListView;

public class TeachPlanAdapter extends ArrayAdapter<TeachPlan>
{
    private LayoutInflater mInflater;

    public TeachPlanAdapter(Context context, List<TeachPlan> plans)
    {
        super(context, 0, plans);
        mInflater = LayoutInflater.from(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final TeachPlan teachPlan = getItem(position);
        if (convertView == null)
        {
            convertView  = mInflater.inflate(R.layout.app_teach_plan_item, null);
        }
        TextView tv_week = (TextView) convertView.findViewById(R.id.tv_week);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        LinearListView l = (LinearListView) convertView.findViewById(R.id.kn_list);
        String beginStr = teachPlan.getBeginDate();
        // The begin date must match this pattern; otherwise parse throws and is caught below.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        boolean isSameWeek = false;
        try
        {
            // On a parse failure isSameWeek stays false, so the row falls back to the numbered
            // week label.
            isSameWeek = DateUtil.isSameWeekWithToday(format.parse(beginStr));
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        // For example, period week 3 gives "第3周"; a plan in the current week shows "本周" instead.
        String week = "第" + teachPlan.getPeriodWeek() + "周";
        if (isSameWeek)
        {
            week = "本周";
        }
        tv_week.setText(week);
        tv_time.setText(teachPlan.getBeginStr() + "/" + teachPlan.getEndStr());
        // A new nested adapter and click listener are set on each bind, so a recycled row shows
        // only the current plan's points.
        l.setAdapter(new TeachKnowAdapter(getContext(), teachPlan.getAppKnowledges()));
        l.setOnItemClickListener(new LinearListView.OnItemClickListener() {

            @Override
            public void onItemClick(LinearListView parent, View view, int position,
                    long id)
            {
                // The plan and position are captured from this bind, so the activity receives the
                // tapped point's index within this plan's knowledge list.
                Intent intent = new Intent(getContext(), TeachPlanKnowActivity.class);
                intent.putExtra("teachPlan", teachPlan);
                intent.putExtra("position", position);
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

}
