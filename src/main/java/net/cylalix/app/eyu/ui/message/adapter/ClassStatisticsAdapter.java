/*
 * Fills a statistics table with one row per ClassNotifyStatisticsBean. Each row shows a name, a
 * total count, a read count and, when needConfig is non-zero, a confirmed count; the read and
 * confirmed counts carry their percentage of the total from division. nameType, set through
 * setNameType, decides which name a row shows. The last row in the list gets a different text
 * colour from the others. setList swaps the data and refreshes straight away.
 */
package net.cylalix.app.eyu.ui.message.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassNotifyStatisticsBean;
import net.cylalix.app.eyu.entity.JyUser;

public class ClassStatisticsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ClassNotifyStatisticsBean> beanList;
	private int nameType;
	private JyUser mUser;
	/**
	 * 0 hides the confirm column; any other value shows it with its percentage.
	 */
	private int needConfig;

	public ClassStatisticsAdapter(Context context, ArrayList<ClassNotifyStatisticsBean> list, int needConfig) {
		this.context = context;
		this.beanList = list;
		this.needConfig = needConfig;
		mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return beanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setNameType(int type) {
		this.nameType = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClassNotifyStatisticsBean bean = (ClassNotifyStatisticsBean) getItem(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.class_notify_statistics_info_item, null);
			holder = new ViewHolder();
			holder.count = (TextView) convertView.findViewById(R.id.item_count);
			holder.name = (TextView) convertView.findViewById(R.id.receive_name);
			holder.read = (TextView) convertView.findViewById(R.id.item_isread);
			holder.confirm = (TextView) convertView.findViewById(R.id.item_isconfirm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Log.d("T9", " shcool name = " + bean.getSchoolName() + " type = " + nameType);
		// Both branches set the visibility, because a recycled row would otherwise keep its last
		// state.
		if (needConfig == 0) {
			holder.confirm.setVisibility(View.GONE);
		} else {
			holder.confirm.setVisibility(View.VISIBLE);
			holder.confirm.setText(bean.getConfirm() + "(" + division(bean.getConfirm(), bean.getCount()) + "%)");
		}

		String name = "";
		// nameType 2 and 3 both show the school name, 1 shows the area name and 0 shows the class
		// name; any other value leaves the name empty.
		if (nameType == 3) {
			name = bean.getSchoolName();
		} else if (nameType == 1) {
			name = bean.getAreaName();
		} else if (nameType == 2) {
			name = bean.getSchoolName();
		} else if (nameType == 0) {
			name = bean.getClassName();
		}
		holder.name.setText(name);
		holder.count.setText(bean.getCount() + "");
		holder.read.setText(bean.getRead() + "(" + division(bean.getRead(), bean.getCount()) + "%)");
		// The last position gets 0xFF353535 and every other row gets 0xFF81BE6B. All four colours
		// are set in both branches so recycled rows never keep the wrong one.
		if (position == beanList.size() - 1) {
			holder.name.setTextColor(0xFF353535);
			holder.count.setTextColor(0xFF353535);
			holder.read.setTextColor(0xFF353535);
			holder.confirm.setTextColor(0xFF353535);
		} else {
			holder.name.setTextColor(0xFF81BE6B);
			holder.count.setTextColor(0xFF81BE6B);
			holder.read.setTextColor(0xFF81BE6B);
			holder.confirm.setTextColor(0xFF81BE6B);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public TextView count;
		public TextView read;
		public TextView confirm;
	}

	public void setList(ArrayList<ClassNotifyStatisticsBean> list) {
		this.beanList = list;
		notifyDataSetChanged();
	}

	/**
	 * Returns the first argument as a percentage of the second, with one decimal place. For
	 * example, 3 and 8 give 3/8*100 = 37.5, shown as "37.5". The division is done in float, so a
	 * zero second argument gives Infinity or NaN, which DecimalFormat prints with its infinity or
	 * NaN symbol instead of throwing.
	 */
	public String division(int divider, int dividend) {// 传入被除数和除数
		float num1 = divider;
		float num2 = num1 / dividend * 100;
		DecimalFormat df = new DecimalFormat("0.0");// 格式化小数
		String num = df.format(num2);// 返回的是String类型
		return num;

	}

}
