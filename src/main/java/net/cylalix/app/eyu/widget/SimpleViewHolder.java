package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holder obtained through get(); it inflates its layout and caches child lookups.
 */
public class SimpleViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private SimpleViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Uses the parent's layout params without attaching, as adapter rows require.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Keyed by layout id, so a recycled view of another layout yields no holder and a fresh
        // view is inflated.
        mConvertView.setTag(layoutId, this);
    }

    public static SimpleViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null) {
            Object holder = convertView.getTag(layoutId);
            if (holder instanceof SimpleViewHolder) {
                return (SimpleViewHolder) holder;
            }
        }
        return new SimpleViewHolder(context, parent, layoutId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
