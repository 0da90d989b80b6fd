package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

/**
 * Grid whose labels are string resource ids (the Integer unboxes to setText(int)). The icon at the
 * same index is a drawable resource id.
 */
public class AppTeachGridAdapter extends ArrayAdapter<Integer> {

    private final LayoutInflater mLayoutInflater;
    private final Integer[] mIcons;

    public AppTeachGridAdapter(Context context, Integer[] icons, Integer[] names) {
        super(context, 0, names);
        mLayoutInflater = LayoutInflater.from(context);
        mIcons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.app_teach_detail_grid_item, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
        TextView textView = (TextView) convertView.findViewById(R.id.textView1);
        textView.setText(getItem(position));
        // The icons array must be at least as long as the names array, because one position
        // indexes both.
        imageView.setImageResource(mIcons[position]);
        return convertView;
    }
}
