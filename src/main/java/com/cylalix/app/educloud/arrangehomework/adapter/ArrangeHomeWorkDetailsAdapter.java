/*
 * Drives a two-level list where each group is a unit and each child is a lesson, and lets the user
 * pick topics from one lesson at a time. Only the child at groupindex and childindex is opened,
 * and only while bIschildExpend is true. That row shows the lesson's topics as checkboxes in a
 * FlowLayout, plus a select-all box. Picked topic IDs collect in checkTopicId, which the topic
 * clicks, the select-all handler and setChildindex all share. The publish TextView is enabled or
 * disabled as that list fills or empties, and clicks that change the state call
 * notifyDataSetChanged so every row rebinds from it.
 */
package com.cylalix.app.educloud.arrangehomework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.app.educloud.entity.LessonItem;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.entity.UnitItem;
import com.cylalix.app.log.LogUtil;
import com.cylalix.app.ui.widget.FlowLayout;
import com.cylalix.eduCloud.R;

import java.util.ArrayList;
import java.util.List;

public class ArrangeHomeWorkDetailsAdapter extends BaseExpandableListAdapter {

    public List<UnitItem> uintList;
    public Context mContext;
    /**
     * Pixels per dp; the 2.0 value lasts only until the constructor reads the real display
     * density, and topic box sizes are multiplied by it.
     */
    float density = 2.0f;
    private int groupindex = 0;
    private int childindex = 0;
    private String lessonId = "";
    /**
     * Mirrors the select-all box of the open lesson, and the box's binding and click handler both
     * read it.
     */
    private boolean bIscheck = false;
    /**
     * Lets a second tap on the open lesson fold its topics away without changing childindex.
     */
    private boolean bIschildExpend = true;
    /**
     * Supplied by the caller; this adapter only switches its enabled state.
     */
    private TextView tvpublish;
    /**
     * Topic IDs ticked in the open lesson; its entries decide which topic boxes are drawn checked.
     */
    private List<String> checkTopicId = new ArrayList<String>();

    public ArrangeHomeWorkDetailsAdapter(Context ctx, List<UnitItem> list, TextView tv) {
        this.uintList = list;
        this.mContext = ctx;
        density = mContext.getResources().getDisplayMetrics().density;

        tvpublish = tv;
    }

    public List<String> getCheckTopicId() {
        return checkTopicId;
    }

    public int getGroudindex() {
        return groupindex;
    }

    public void setGroudindex(int groupindex) {
        this.groupindex = groupindex;
    }

    public int getChildindex() {
        return childindex;
    }

    public void setChildindex(int childindex) {
        // Moving to another lesson drops every ticked topic, resets select-all, reopens the topics
        // and disables publishing, while setting the same index keeps all of that.
        if (childindex != this.childindex) {
            checkTopicId.clear();
            bIscheck = false;
            bIschildExpend = true;
            tvpublish.setEnabled(false);
        }
        this.childindex = childindex;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    @Override
    public int getGroupCount() {
        return uintList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return uintList.get(groupPosition).getLessonList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GViewHolder gHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_unititem, null);
            gHolder = new GViewHolder();
            gHolder.groupTv = (TextView) convertView.findViewById(R.id.uintTitle);
            convertView.setTag(gHolder);
        } else {
            gHolder = (GViewHolder) convertView.getTag();
        }
        gHolder.groupTv.setText(uintList.get(groupPosition).getUnitName());
        // setCompoundDrawables draws using the drawable's bounds, so setBounds comes first; the up
        // arrow marks an expanded group and the down arrow a collapsed one.
        if (isExpanded) {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ico_arrow_u);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            gHolder.groupTv.setCompoundDrawables(null, null, drawable, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ico_arrow_d);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            gHolder.groupTv.setCompoundDrawables(null, null, drawable, null);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder childHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_lessonitem, null);
            childHolder = new ChildViewHolder();
            childHolder.lessonTv = (TextView) convertView.findViewById(R.id.lessonTitle);
            childHolder.selectbox = (CheckBox) convertView.findViewById(R.id.checkbox_selectall);
            childHolder.topicList = (FlowLayout) convertView.findViewById(R.id.flowlayout);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        // The tag holds the child position so the click listener knows which lesson was tapped.
        childHolder.lessonTv.setTag(childPosition);
        childHolder.lessonTv.setText(uintList.get(groupPosition).getLessonList().get(childPosition)
                .getLessonName());
        childHolder.lessonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Only the child position is compared, and groupindex changes only through
                // setGroudindex. A different lesson resets the state through setChildindex, while
                // tapping the open lesson flips bIschildExpend, and the rebind then redraws every
                // row.
                if (childindex != position) {
                    setChildindex(position);
                } else {
                    bIschildExpend = !bIschildExpend;
                }
                notifyDataSetChanged();
            }
        });
        // The tag stores bIscheck as it was at bind time, and the click handler reads it to decide
        // which way to flip.
        childHolder.selectbox.setTag(bIscheck);
        childHolder.selectbox.setChecked(bIscheck);
        childHolder.selectbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the box and its label, then rebuilds the selection for the lesson at
                // groupindex and childindex, the only row where this box is visible.
                boolean check = (Boolean) v.getTag();
                if (check) {
                    ((CheckBox) v).setChecked(false);
                    ((CheckBox) v).setText(R.string.btn_homework_selectall);
                    bIscheck = false;
                } else {
                    ((CheckBox) v).setChecked(true);
                    ((CheckBox) v).setText(R.string.btn_homework_unselectall);
                    bIscheck = true;
                }
                selectCheckChildItem(uintList.get(groupindex).getLessonList().get(childindex)
                        .getTopicList(), bIscheck);
            }
        });
        // Only the open lesson builds its topic boxes, records its lessonId for getLessonId and
        // shows the select-all box; every other lesson gets the collapsed icon and hides both.
        if (groupPosition == groupindex && childPosition == childindex && bIschildExpend) {
            conStructSubjectListView(childHolder.topicList, uintList.get(groupPosition)
                    .getLessonList().get(childPosition).getTopicList());
            setLessonId(uintList.get(groupPosition).getLessonList().get(childPosition).getLessonId());
            childHolder.topicList.setVisibility(View.VISIBLE);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.ico_more_edu);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            childHolder.lessonTv.setCompoundDrawables(null, null, drawable, null);
            childHolder.selectbox.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.arrange_homework_s);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            childHolder.lessonTv.setCompoundDrawables(null, null, drawable, null);
            childHolder.topicList.setVisibility(View.GONE);
            childHolder.selectbox.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void selectCheckChildItem(List<TopicItem> list, boolean tag) {
        // Replaces the whole selection. When true, it collects every topic whose isused is not
        // "1", skipping the ones drawn disabled; when false, it leaves the list empty. Publishing
        // is enabled only if something was collected, and a true call that collects nothing leaves
        // the enabled state unchanged. The rebind then redraws the boxes from the new list.
        checkTopicId.clear();
        if (tag) {
            for (TopicItem item : list) {
                if (!"1".equals(item.getIsused())) {
                    checkTopicId.add(item.getTopicId());
                }
            }
            if (checkTopicId.size() > 0) {
                tvpublish.setEnabled(true);
            }
        } else {
            tvpublish.setEnabled(false);
        }
        notifyDataSetChanged();
    }

    private void conStructSubjectListView(FlowLayout layout, List<TopicItem> list) {

        // The FlowLayout comes from a recycled row, so its old topic boxes are removed before the
        // new ones are built.
        layout.removeAllViews();

        for (final TopicItem item : list) {
            CheckBox topicView = (CheckBox) LayoutInflater.from(mContext).inflate(R.layout.checkbox_topic, null);
            // A 40dp square with 12dp side margins and 4dp top and bottom margins, in pixels; at
            // density 2.0 that is 80 by 80 px with 24 px and 8 px margins.
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams((int) (40 * density),
                    (int) (40 * density));
            layoutparams.setMargins((int) (12 * density), (int) (4 * density),
                    (int) (12 * density), (int) (4 * density));
            topicView.setLayoutParams(layoutparams);
            topicView.setText(item.getTopicNum());
            if ("1".equals(item.getIsused())) {
                topicView.setEnabled(false);
            } else {
                topicView.setEnabled(true);
            }

            // A box is checked only if its topic ID matches an entry of checkTopicId, ignoring
            // case, so with an empty list every box stays unchecked.
            topicView.setChecked(false);
            if (checkTopicId != null) {
                if (checkTopicId.size() > 0) {
                    boolean setChecked = false;
                    for (int m = 0; m < checkTopicId.size(); m++) {
                        if (checkTopicId.get(m).toString().equalsIgnoreCase(item.getTopicId())) {
                            setChecked = true;
                        }
                    }
                    if (setChecked) {
                        topicView.setChecked(true);
                    } else {
                        topicView.setChecked(false);
                    }
                }
            }

            topicView.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//取消掉自带的图标
            topicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles this topic by removing any matching IDs, or adding the ID if none
                    // matched. Publishing is then enabled exactly when the list has entries. No
                    // rebind happens, so the CheckBox's own click toggle shows the change.
                    if (checkTopicId != null) {
                        boolean isremove = false;
                        for (int i = 0; i < checkTopicId.size(); i++) {
                            if (checkTopicId.get(i).toString().equalsIgnoreCase(item.getTopicId())) {
                                checkTopicId.remove(i);
                                isremove = true;
                            }
                        }
                        if (!isremove) {
                            checkTopicId.add(item.getTopicId());
                        }
                    }
                    if (checkTopicId.size() > 0) {
                        tvpublish.setEnabled(true);
                    } else {
                        tvpublish.setEnabled(false);
                    }
                    LogUtil.lsw(String.valueOf(checkTopicId.size()));
                }
            });
            layout.addView(topicView);
        }
    }

    /**
     * Holders keep the looked-up views in the row's tag, so a recycled row skips findViewById.
     */
    static class GViewHolder {
        TextView groupTv;
    }

    static class ChildViewHolder {
        TextView lessonTv;
        CheckBox selectbox;
        FlowLayout topicList;
    }
}
