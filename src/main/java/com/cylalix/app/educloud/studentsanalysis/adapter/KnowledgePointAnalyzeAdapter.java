package com.cylalix.app.educloud.studentsanalysis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.app.educloud.studentsanalysis.bean.KnowLedgePointAnalysisBean;
import com.cylalix.eduCloud.R;

import java.util.List;

/**
 * One row per knowledge point: its name and the class (TYPE_CLASS) or own (TYPE_STUDENT) rate.
 */
public class KnowledgePointAnalyzeAdapter extends BaseAdapter {

	/**
	 * The values equal KnowledgePointComparator's TYPE_CLASS and TYPE_STUDENT. Both go straight to
	 * getPointRate.
	 */
	public static final int TYPE_CLASS = 0;
	public static final int TYPE_STUDENT = 1;

	private Context context;
	private int type;
	private List<KnowLedgePointAnalysisBean> list;

	public KnowledgePointAnalyzeAdapter(Context context, int type, List<KnowLedgePointAnalysisBean> list) {
		this.context = context;
		this.type = type;
		// The list is kept by reference. The activity refills it and calls notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public KnowLedgePointAnalysisBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.students_analysis_second_item, parent, false);
		}
		KnowLedgePointAnalysisBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.knowLedgeName)).setText(bean.getKnowledgeName());
		((TextView) convertView.findViewById(R.id.rate)).setText(bean.getPointRate(type) + "%");
		return convertView;
	}
}
