/*
 * Binds a list of ClassmanagementMemberBean entries to rows that each show a rounded avatar, the
 * member's name and an account line. getView inflates a row only when the list view passes in no
 * recycled view. It keeps the row's three child views in a ViewHolder stored as the view's tag,
 * and setView then fills them from the bean at that position. The constructor keeps the caller's
 * list by reference and reads it on every call.
 */
package net.cylalix.app.eyu.ui.classmanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.classmanagement.bean.ClassmanagementMemberBean;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.RoundedImageView;

public class ClassManagementAddMemberByStudentAdapter extends ArchivesAutoLoadAdapter<ClassmanagementMemberBean> {
	private Context mContext;
	private List<ClassmanagementMemberBean> mMemberList;
	private LayoutInflater mLayoutInflater;
	
	public ClassManagementAddMemberByStudentAdapter(Context context, List<ClassmanagementMemberBean> data) {
		super(context, data);
		mContext = context;
		mMemberList = data;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row reports 0 here.
		return 0;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks getView for no rows and the unguarded
		// get in getView is not reached.
		return mMemberList == null ? 0 : mMemberList.size();
	}

	@Override
	public ClassmanagementMemberBean getItem(int position) {
		return mMemberList == null ? null : mMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		// A non-null view is a row built earlier by this method, so its tag is the ViewHolder set
		// below; reusing it skips inflation and the findViewById lookups.
		if (contentView == null) {
			contentView = mLayoutInflater.inflate(R.layout.class_management_add_member_by_student_item, null);
			holder = new ViewHolder();
			holder.iv_user_logo = (RoundedImageView) contentView.findViewById(R.id.iv_user_logo);
	        holder.tv_user_name = (TextView) contentView.findViewById(R.id.tv_user_name);
	        holder.tv_account = (TextView) contentView.findViewById(R.id.tv_account);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		final ClassmanagementMemberBean bean = mMemberList.get(position);
		setView(holder, bean);
		return contentView;
	}
	
	private void setView(final ViewHolder holder, final ClassmanagementMemberBean bean) {
		// The avatar URL is the QUERYSMALLHEADBYID prefix with the person id appended directly,
		// and ImageLoader loads it into this row's image view with the shared WorkUtil options.
		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID +bean.getPersonid(), holder.iv_user_logo,
				WorkUtil.defaultOptions());
		holder.tv_user_name.setText(bean.getName());
		// The account follows a fixed label through String.format, and a null account prints as
		// "null".
		holder.tv_account.setText(String.format("账号:%s", bean.getAccount()));
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row needs no lookups.
	 */
	class ViewHolder {
		RoundedImageView iv_user_logo;
		TextView tv_user_name;
		TextView tv_account;
	}
}
