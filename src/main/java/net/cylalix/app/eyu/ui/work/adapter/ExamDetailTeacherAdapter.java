/*
 * Shows a teacher the members of an exam in one of two modes: submitted members with score
 * details, or members who have not submitted. mCurType picks which list getCount and getView read.
 * setCurType changes the mode and refreshes the list only when the mode actually changes. Because
 * getItemViewType returns the mode for every row and getViewTypeCount reports two types, the
 * ListView recycles only views built for the current mode. setUnSubmitList stores the second list,
 * which appears on the next refresh.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.ExamMemberBean;
import net.cylalix.app.eyu.ui.work.bean.HomeWorUncommitkItem;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.SimpleViewHolder;

public class ExamDetailTeacherAdapter extends ArchivesAutoLoadAdapter<ExamMemberBean> {

    public static final int TYPE_ITEM_SUBMIT = 0;
    public static final int TYPE_ITEM_UNSUBMIT = 1;

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    /**
     * Submitted members; this is also the list handed to the superclass.
     */
    private List<ExamMemberBean> mSubmitList;
    /**
     * Stays null until setUnSubmitList is called, so getCount reports 0 in unsubmitted mode before
     * then.
     */
    private List<HomeWorUncommitkItem> mUnSubmitList;

    private String mUserId;
    private String mUserType;

    /**
     * The adapter starts in submitted mode.
     */
    private int mCurType = TYPE_ITEM_SUBMIT;

    public ExamDetailTeacherAdapter(Context context, List<ExamMemberBean> list) {
        super(context, list);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mSubmitList = list;
    }

    /**
     * Counts only the list for the current mode; a null list or an unknown mode gives 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mCurType == TYPE_ITEM_SUBMIT) {
            if (mSubmitList != null) {
                count = mSubmitList.size();
            }
        } else if (mCurType == TYPE_ITEM_UNSUBMIT) {
            if (mUnSubmitList != null) {
                count = mUnSubmitList.size();
            }
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every row's type is the current mode, so a view built by the other branch of getView is
     * never passed back as convertView.
     */
    @Override
    public int getItemViewType(int position) {
        return mCurType;
    }

    /**
     * Skipping an equal value avoids a needless refresh.
     */
    public void setCurType(int type) {
        if (mCurType != type) {
            mCurType = type;
            notifyDataSetChanged();
        }
    }

    /**
     * Only stores the reference; the rows show up on the next refresh, such as setCurType
     * switching to TYPE_ITEM_UNSUBMIT.
     */
    public void setUnSubmitList(List<HomeWorUncommitkItem> list) {
        mUnSubmitList = list;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (mCurType == TYPE_ITEM_SUBMIT) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.exam_detail_teacher_item, null);
                holder = new ViewHolder();
                holder.iv_user_logo = (RoundedImageView) convertView.findViewById(
                        R.id.iv_user_logo);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.tv_right_num = (TextView) convertView.findViewById(R.id.tv_right_num);
                holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.view_line = convertView.findViewById(R.id.view_line);
                holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ExamMemberBean memberBean = mSubmitList.get(position);
            setView(holder, memberBean);

            // The last row hides its divider and gets 10dp bottom padding, while other rows show
            // it with 12dp top padding only. Both branches set padding, so a recycled row drops
            // the last-row layout.
            if (position == mSubmitList.size() - 1) {
                holder.view_line.setVisibility(View.GONE);
                holder.layout_item.setPadding(0, DisplayUtil.dip2px(mContext, 12), 0,
                        DisplayUtil.dip2px(mContext, 10));
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
                holder.layout_item.setPadding(0, DisplayUtil.dip2px(mContext, 12), 0, 0);
            }
        } else if (mCurType == TYPE_ITEM_UNSUBMIT) {

            // SimpleViewHolder supplies the row and its views for the unsubmitted layout, so this
            // branch needs no ViewHolder of its own.
            SimpleViewHolder holder2 = SimpleViewHolder.get(mContext, convertView, parent,
                    R.layout.item_confirm_layout);

            HomeWorUncommitkItem item = mUnSubmitList.get(position);
            TextView tv = (TextView) holder2.getView(R.id.tv_name);
            ImageView iv_photo = (ImageView) holder2.getView(R.id.iv_photo);
            View line = holder2.getView(R.id.line);
            LinearLayout layout_unsubmit = (LinearLayout) holder2.getView(R.id.layout_unsubmit);

            tv.setText(item.getsName());

            // The avatar URL is the small-head endpoint followed by the student id, loaded with
            // the shared default display options.
            ImageLoader.getInstance().displayImage(
                    HttpActions.QUERYSMALLHEADBYID + item.getSid(), iv_photo,
                    WorkUtil.defaultOptions());

            // The last unsubmitted row drops its divider and gets 54dp bottom padding; every other
            // row resets the padding to zero.
            if (position == mUnSubmitList.size() - 1) {
                line.setVisibility(View.GONE);
                layout_unsubmit.setPadding(0, 0, 0, DisplayUtil.dip2px(mContext, 54));
            } else {
                line.setVisibility(View.VISIBLE);
                layout_unsubmit.setPadding(0, 0, 0, 0);
            }

            // The row returned is the one SimpleViewHolder holds, which replaces the incoming
            // convertView.
            convertView = holder2.getConvertView();
        }

        return convertView;
    }

    /**
     * Binds one submitted member. It loads the avatar by user id and sets the name, the
     * right-answer count as "%d correct", the score as "score %d points" and the finish time as
     * given.
     */
    private void setView(ViewHolder holder, ExamMemberBean memberBean) {
        ImageLoader.getInstance().displayImage(
                HttpActions.QUERYSMALLHEADBYID + memberBean.getUserId(), holder.iv_user_logo,
                WorkUtil.defaultOptions());
        holder.tv_user_name.setText(memberBean.getUserName());
        holder.tv_right_num.setText(String.format("正确%d题", memberBean.getRightNum()));
        holder.tv_score.setText(String.format("得分%d分", memberBean.getScore()));
        holder.tv_date.setText(memberBean.getFinishTime());
    }

    /**
     * Caches the submitted-row views, including the divider and item layout whose padding getView
     * adjusts for the last row.
     */
    class ViewHolder {
        RoundedImageView iv_user_logo;
        TextView tv_user_name;
        TextView tv_right_num;
        TextView tv_score;
        TextView tv_date;
        View view_line;
        LinearLayout layout_item;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }
}
