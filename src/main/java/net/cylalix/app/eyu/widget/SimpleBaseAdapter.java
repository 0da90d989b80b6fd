package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list that inflates getItemResource once per new row and hands subclasses a
 * ViewHolder that caches child lookups.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> data;

    public SimpleBaseAdapter(Context context, List<T> data) {
        this.context = context;
        // A null list becomes empty; a given list is kept as the same object, so outside changes
        // need notifyDataSetChanged.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public abstract int getItemResource();

    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so layout params on the item's root element are dropped.
            convertView = View.inflate(context, getItemResource(), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled views always come from the branch above and so carry a holder.
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    public class ViewHolder {

        private final SparseArray<View> views = new SparseArray<View>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int resId) {
            // A lookup that finds no view stores null, so it is searched again on the next call.
            View v = views.get(resId);
            if (v == null) {
                v = convertView.findViewById(resId);
                views.put(resId, v);
            }
            return (V) v;
        }
    }
}
