/*
 * Lists the user's guidance items, each showing its title, resource count and formatted update
 * date, with a push button. The push button hands that row's bean to OnBtnClickedListener. Rows
 * reuse a ViewHolder created when a view is first inflated, and setView fills every field again on
 * each bind.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.work.bean.WorkMyGuidanceBean;
import net.cylalix.app.eyu.utils.DateUtil;

public class WorkMyGuidanceAdapter extends ArchivesAutoLoadAdapter<WorkMyGuidanceBean>{
	private List<WorkMyGuidanceBean> mList;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private String mUserId;
	private String mUserType;
	/**
	 * May be null, in which case push taps are ignored.
	 */
	private OnBtnClickedListener mOnBtnClickedListener;
	public interface OnBtnClickedListener{
		public void onPushBtnClicked(WorkMyGuidanceBean bean);
	}
	public WorkMyGuidanceAdapter(Context context, List<WorkMyGuidanceBean> list,OnBtnClickedListener onBtnClickedListener) {
		super(context,list);
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		mOnBtnClickedListener=onBtnClickedListener;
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
	public WorkMyGuidanceBean getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Read before the recycle check so that both new and recycled rows are bound to the
		// current position's bean.
		WorkMyGuidanceBean bean = mList.get(position);
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.work_my_guidance_list_item, null);
			holder = new ViewHolder();
			holder.btn_push=(TextView) convertView.findViewById(R.id.btn_push);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_resource_num=(TextView) convertView.findViewById(R.id.tv_resource_num);
			holder.tv_create_time = (TextView) convertView.findViewById(R.id.tv_create_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		setView(holder, bean);
		return convertView;
	}

	private void setView(ViewHolder holder, final WorkMyGuidanceBean bean) {
		holder.tv_title.setText(bean.getTitle());
		// The count is inserted with %s, so 3 gives "含(3)条资源", and a null count prints as "null".
		String resourceStr="含(%s)条资源";
		holder.tv_resource_num.setText(String.format(resourceStr,bean.getResourceCount()));
		// The raw update date is passed to DateUtil.parserWorkDate and its result is shown as is.
		holder.tv_create_time.setText(DateUtil.parserWorkDate(bean.getUpdateDate()));
		
		// A new click listener replaces the old one on every bind. A recycled row's button
		// therefore pushes the bean it now shows, not the one it was inflated for.
		holder.btn_push.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mOnBtnClickedListener!=null){
					mOnBtnClickedListener.onPushBtnClicked(bean);
				}
			}
		});
	}

	
	class ViewHolder {
		TextView btn_push;
		TextView tv_title;
		TextView tv_resource_num;
		TextView tv_create_time;
	}
}
