/*
 * Shows publish types as rows of a label and an icon, with the icon loaded asynchronously from the
 * type's URL through the shared image loader. A constructor flag picks one of two row layouts, and
 * the two-argument constructor picks the non-filter one.
 */
package net.cylalix.app.eyu.ui.archives.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArchivesPublishType;
import net.cylalix.app.eyu.utils.ViewHolder;

public class TagAdapter extends ArrayAdapter<ArchivesPublishType> {

	private LayoutInflater mLayoutInflater;
	/**
	 * Read only when a row is first inflated. Both layouts must contain tv_tag and iv_tag, since
	 * the binding code is shared.
	 */
	private boolean mIsFilter;

	public TagAdapter(Context context, List<ArchivesPublishType> templates) {
		this(context, templates, false);
	}

	public TagAdapter(Context context, List<ArchivesPublishType> templates, boolean isFilter) {
		super(context, 0, templates);
		mLayoutInflater = LayoutInflater.from(context);
		mIsFilter = isFilter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ArchivesPublishType archivesPublishType = getItem(position);
		View view = convertView;

		// A recycled view is reused as is, which works because every row in one adapter uses the
		// same layout chosen by mIsFilter.
		if (view == null) {
			if (mIsFilter) {
				view = mLayoutInflater.inflate(R.layout.archives_item_tag_h, null);
			} else {
				view = mLayoutInflater.inflate(R.layout.archives_item_tag, null);
			}
		}

		TextView tv_tag = ViewHolder.get(view, R.id.tv_tag);
		ImageView iv_tag = ViewHolder.get(view, R.id.iv_tag);

		tv_tag.setText(archivesPublishType.getPublishType());
		// Each bind starts a new display into the same ImageView, so a recycled row is given the
		// current type's icon.
		ImageLoader.getInstance().displayImage(archivesPublishType.getUrl(),
				iv_tag, EyuApplication.defaultOptions());

		return view;
	}

}
