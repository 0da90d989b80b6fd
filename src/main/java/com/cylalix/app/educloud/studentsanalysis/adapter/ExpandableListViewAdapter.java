/*
 * Feeds the wrong-question list: each group is a unit with its name and an arrow showing whether
 * it is open, and each child row can hold a grid of numbered topic buttons. The list is the
 * caller's own object, read live on every call. The caller sets a selected group and child index;
 * only that child row builds its grid, from the whole topic list of its unit, while every other
 * child hides it. Tapping a topic opens the topic detail screen with the unit's full topic list
 * and the tapped position.
 */
package com.cylalix.app.educloud.studentsanalysis.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.studentsanalysis.bean.WrongQuestionTitleBean;
import com.cylalix.app.educloud.topicdetail.TopicDetailActivity;
import com.cylalix.app.ui.widget.FlowLayout;
import com.cylalix.eduCloud.R;

import java.io.Serializable;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Both start at -1, which matches no position, so no child shows a grid until the caller
     * selects one.
     */
    private int groudindex = -1;
    private int childindex = -1;
    List<WrongQuestionTitleBean> lessonList;
    Context mContext;
    /**
     * Pixels per dp from the display; the 2 is replaced in the constructor before any view is
     * built.
     */
    float density = 2;

    public ExpandableListViewAdapter(Context ctx, List<WrongQuestionTitleBean> list) {
        this.lessonList = list;
        this.mContext = ctx;
        density = mContext.getResources().getDisplayMetrics().density;
    }

    public void setGroudindex(int groudindex) {
        this.groudindex = groudindex;
    }

    public void setChildindex(int childindex) {
        this.childindex = childindex;
    }

    @Override
    public int getGroupCount() {
        return lessonList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts one child per topic, even though only the selected child renders the topics.
        return lessonList.get(groupPosition).getTopicList().size();
    }

    @Override
    public WrongQuestionTitleBean getGroup(int groupPosition) {
        return lessonList.get(groupPosition);
    }

    @Override
    public TopicItem getChild(int groupPosition, int childPosition) {
        return lessonList.get(groupPosition).getTopicList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, which shift when the list changes, so they are declared unstable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GViewHolder gViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.students_analysis_wrong_question_title, null);
            gViewHolder = new GViewHolder();
            gViewHolder.tvUnitName = (TextView) convertView.findViewById(R.id.uintTitle);
            convertView.setTag(gViewHolder);
        } else {
            gViewHolder = (GViewHolder) convertView.getTag();
        }
        gViewHolder.tvUnitName.setText(lessonList.get(groupPosition).getUnitName());
        // up arrow when expanded, down arrow when collapsed
        if (isExpanded) {
            Drawable rightIcon = mContext.getResources().getDrawable(R.drawable.ico_arrow_u);
            rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
            gViewHolder.tvUnitName.setCompoundDrawables(null, null, rightIcon, null);
        } else {
            Drawable rightIcon = mContext.getResources().getDrawable(R.drawable.ico_arrow_d);
            rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(), rightIcon.getMinimumHeight());
            gViewHolder.tvUnitName.setCompoundDrawables(null, null, rightIcon, null);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.students_analysis_wrong_question_content, null);
            holder = new ChildViewHolder();
            holder.topicListFl = (FlowLayout) convertView.findViewById(R.id.flowlayout);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        // Because the activity resets the child index to 0 on each expansion, child 0 of the open
        // unit carries the entire grid and its sibling rows collapse to empty.
        if (groupPosition == groudindex && childPosition == childindex) {//choose
            holder.topicListFl.setVisibility(View.VISIBLE);
            List<TopicItem> topicList = lessonList.get(groupPosition).getTopicList();
            // The grid is rebuilt on every bind, since a recycled row may still hold another
            // unit's buttons.
            conStructSubjectListView(holder.topicListFl, topicList);

        } else {//noChoose
            holder.topicListFl.setVisibility(View.GONE);
        }
        View viewBottom = convertView.findViewById(R.id.viewBottom);
        // The bottom divider is hidden for every child of the last unit and shown for all others.
        if (groupPosition == lessonList.size() - 1) {
            viewBottom.setVisibility(View.GONE);
        } else {
            viewBottom.setVisibility(View.VISIBLE);
        }
        convertView.setClickable(false);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void conStructSubjectListView(FlowLayout flowLayout, final List<TopicItem> topicList) {
        // Clears buttons left from a previous bind so the topics are not doubled.
        flowLayout.removeAllViews();
        final List<TopicItem> topicItemList = topicList;
        for(int i = 0;i < topicList.size();i++){
            final TopicItem topicItem = topicList.get(i);
            final TextView topicView = new TextView(mContext);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                    (int) (40 * density), (int) (40 * density));
            layoutparams.setMargins(0, 0, (int) (8f * density), (int) (4f * density));
            topicView.setTextSize(14);
            topicView.setLayoutParams(layoutparams);
            topicView.setText(topicItem.getTopicNum());
            topicView.setTextColor(mContext.getResources().getColor(R.color.color_a1a1a1));
            topicView.setBackgroundResource(R.drawable.shape_topic_normal);
            topicView.setGravity(Gravity.CENTER);
            // The tag stores this topic's position, which the click handler parses back into the
            // index extra.
            topicView.setTag(i);
            topicView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext,TopicDetailActivity.class);
                    // Passes the whole unit's list; the cast requires the runtime list to be
                    // Serializable.
                    i.putExtra("topiclist", (Serializable)topicItemList);
                    i.putExtra("index", Integer.parseInt(topicView.getTag().toString()));
                    mContext.startActivity(i);
                }
            });
            flowLayout.addView(topicView);
        }
    }

    
    static class GViewHolder {
        TextView tvUnitName;
    }

    static class ChildViewHolder {
        FlowLayout topicListFl;
    }

}
