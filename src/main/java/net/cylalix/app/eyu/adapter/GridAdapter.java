package net.cylalix.app.eyu.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.ThemeManager;

/**
 * Emoji panel: one picture per "[emoji_N]" token; the item is the token.
 */
public class GridAdapter extends ArrayAdapter<String> {

	private final LayoutInflater mInflater;

	public GridAdapter(Context context, List<String> emojis) {
		super(context, 0, emojis);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A given convertView is reused, so only the image changes per row.
			convertView = mInflater.inflate(R.layout.emoji_grid_item, parent, false);
		}
		ImageView iv_emoji = (ImageView) convertView.findViewById(R.id.iv_emoji);
		String key = getItem(position);
		// The drawable name is the token without brackets: "[emoji_3]" gives "emoji_3".
		iv_emoji.setImageDrawable(ThemeManager.getInstance().getDrawable(
				key.replace("[", "").replace("]", "")));
		return convertView;
	}
}
