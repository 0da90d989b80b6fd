/*
 * Shows each template as a single text row, labelled with the template's name and using its
 * drawable resource id as the background.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.TemplateBean;
import net.cylalix.app.eyu.utils.ViewHolder;

public class TemplateAdapter extends ArrayAdapter<TemplateBean> {

	private LayoutInflater mLayoutInflater;

	public TemplateAdapter(Context context, List<TemplateBean> templates) {
		super(context, 0, templates);
		mLayoutInflater = LayoutInflater.from(context);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TemplateBean templateBean = getItem(position);
		View view = convertView;

		if (view == null) {
			// Rows are inflated only when no recycled view is offered; the text and background
			// below are set on every bind.
			view = mLayoutInflater.inflate(R.layout.archives_item_template,
					null);
		}

		TextView tv_template = ViewHolder.get(view, R.id.tv_template);
		tv_template.setText(templateBean.getName());
		// getResId must be a drawable resource id. A value of 0 clears the background.
		tv_template.setBackgroundResource(templateBean.getResId());

		return view;
	}

}
