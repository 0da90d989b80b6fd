/*
 * Lists the members' results for a question. Each row shows an avatar loaded from
 * HttpActions.QUERYSMALLHEADBYID followed by the user id, the user's name, the number correct, the
 * score and the finish time. Rows reuse a ViewHolder made once per inflated view, and every field
 * is rewritten on each bind. The divider line is hidden only under the last row.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkGuidanceQuestionMemberBean;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class WorkGuidanceDetailQuestionAnswerAdapter extends
		ArchivesAutoLoadAdapter<WorkGuidanceQuestionMemberBean> {
	private List<WorkGuidanceQuestionMemberBean> mList;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private String mUserId;
	private String mUserType;

	public WorkGuidanceDetailQuestionAnswerAdapter(Context context,
			List<WorkGuidanceQuestionMemberBean> list) {
		super(context, list);
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public WorkGuidanceQuestionMemberBean getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Views are looked up only when a row is inflated. A recycled row reuses the holder stored in
	 * its tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.exam_detail_teacher_item, null);
			holder = new ViewHolder();
			holder.iv_user_logo = (RoundedImageView) convertView
					.findViewById(R.id.iv_user_logo);
			holder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			holder.tv_right_num = (TextView) convertView
					.findViewById(R.id.tv_right_num);
			holder.tv_score = (TextView) convertView
					.findViewById(R.id.tv_score);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WorkGuidanceQuestionMemberBean memberBean = mList.get(position);
		setView(holder, memberBean);
		// Visibility is set in both branches because a recycled row may still carry the divider
		// state of the row it showed before. For example, with 4 members only position 3 hides the
		// line.
		if (position==mList.size()-1){
			holder.view_line.setVisibility(View.GONE);
		}else{
			holder.view_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private void setView(ViewHolder holder,
			WorkGuidanceQuestionMemberBean memberBean) {
		// The avatar URL is the fixed prefix followed by the user id, shown through ImageLoader
		// with WorkUtil's default options.
		ImageLoader.getInstance().displayImage(
				HttpActions.QUERYSMALLHEADBYID + memberBean.getUserId(),
				holder.iv_user_logo, WorkUtil.defaultOptions());
		holder.tv_user_name.setText(memberBean.getUserName());
		// %d needs an integral right count, so 5 shows as "正确5题". The score uses %s, so any type
		// prints through its string form.
		holder.tv_right_num.setText(String.format("正确%d题",memberBean.getRightNum()));
		holder.tv_score.setText(String.format("得分%s分",memberBean.getScore()));
		holder.tv_date.setText(memberBean.getFinishTime());
	}

	class ViewHolder {
		RoundedImageView iv_user_logo;
		TextView tv_user_name;
		TextView tv_right_num;
		TextView tv_score;
		TextView tv_date;
		View view_line;
	}
}
