/*
 * Lists grade sections with a count on each row. Each row can show a history button whose tap
 * reports that row's ArchivesGood to a listener set from outside. The constructor flag decides
 * once, for all rows, whether the button appears.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArchivesGood;
import net.cylalix.app.eyu.utils.ViewHolder;

public class SectionAdapter extends ArrayAdapter<ArchivesGood> {

	private LayoutInflater mInflater;
	/**
	 * Optional; while it is unset, history taps do nothing.
	 */
	private OnSectionItemClick mOnSectionItemClick;
	private boolean mShowHistory;
	
	public interface OnSectionItemClick{
		void onSection(ArchivesGood archivesYear);
	}
	
	public void setOnSectionItemClick(OnSectionItemClick onSectionItemClick){
		mOnSectionItemClick = onSectionItemClick;
	}

	public SectionAdapter(Context context, List<ArchivesGood> archivesYears, boolean showHistory) {
		super(context, 0, archivesYears);
		mInflater = LayoutInflater.from(context);
		mShowHistory = showHistory;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArchivesGood archivesGood = getItem(position);
		View view = convertView;

		if (view == null) {
			view = mInflater.inflate(R.layout.archives_item_section, null);
		}

		TextView tv_section = (TextView) ViewHolder.get(view, R.id.tv_section);
		TextView tv_good = (TextView) ViewHolder.get(view, R.id.tv_good);
		ImageButton btn_history = (ImageButton) ViewHolder.get(view,
				R.id.btn_history);

		// Visibility is set in both branches on every bind, so a recycled row always matches the
		// flag.
		if (mShowHistory) {
			btn_history.setVisibility(View.VISIBLE);
		} else {
			btn_history.setVisibility(View.GONE);
		}

		tv_section.setText(archivesGood.getGrade());
		// The count is turned into text by concatenation. Passing the int itself to setText would
		// make it be read as a string resource id.
		tv_good.setText(archivesGood.getCount() + "");

		// The listener is replaced on each bind, so a recycled row reports its current item.
		btn_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSectionItemClick != null) {
					mOnSectionItemClick.onSection(archivesGood);
				}
			}
		});

		return view;
	}

}
