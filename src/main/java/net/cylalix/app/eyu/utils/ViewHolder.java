package net.cylalix.app.eyu.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child view once and keeps it in the tag of the parent view for later lookups; a parent
 * whose tag holds something else is searched every time.
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		Object tag = view.getTag();
		if (tag != null && !(tag instanceof SparseArray)) {
			return (T) view.findViewById(id);
		}
		SparseArray<View> viewHolder = (SparseArray<View>) tag;
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			// The parent's tag now belongs to this cache. Setting another tag later turns caching
			// off for that view.
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		// A child that was not found is stored as null and searched for again on every call.
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
