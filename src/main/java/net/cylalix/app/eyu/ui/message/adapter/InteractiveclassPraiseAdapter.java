package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.InteractivePraiseDetailPraiseInfoBean;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * Who praised a piece of interactive-class content: head picture and name per row.
 */
public class InteractiveclassPraiseAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<InteractivePraiseDetailPraiseInfoBean> mList;

	public InteractiveclassPraiseAdapter(Context context, List<InteractivePraiseDetailPraiseInfoBean> list) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * Only swaps the reference and does not notify. The caller must call notifyDataSetChanged, or
	 * the list keeps drawing the old rows.
	 */
	public void setData(List<InteractivePraiseDetailPraiseInfoBean> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView are then never reached, so they can
		// assume it is non-null.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public InteractivePraiseDetailPraiseInfoBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.interactiveclass_praise_item, null);
			holder = new ViewHolder();
			holder.iv_user_logo = (ImageView) convertView.findViewById(R.id.iv_user_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.view_line = convertView.findViewById(R.id.view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InteractivePraiseDetailPraiseInfoBean bean = mList.get(position);
		// The head picture URL is the query prefix plus the user id. For example, id "12" gives
		// QUERYSMALLHEADBYID + "12".
		ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + bean.getId(),
				holder.iv_user_logo, WorkUtil.defaultOptions());
		holder.tv_name.setText(bean.getName());
		// The divider is hidden only on the last row: with 3 rows, position 2. It is set both ways
		// because a recycled last row may be reused elsewhere.
		holder.view_line.setVisibility(position == mList.size() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_user_logo;
		TextView tv_name;
		View view_line;
	}
}
