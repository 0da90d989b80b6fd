package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Builds one child per adapter item with no view recycling, and every data change rebuilds all
 * children.
 */
public class LinearListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical unless the XML sets android:orientation.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The observer moves from the old adapter to the new one, so changes in the old adapter no
     * longer rebuild this view.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        setupChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void setupChildren() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // convertView is always null, so the adapter creates a new view for each item on every
            // rebuild.
            final View child = mAdapter.getView(i, null, this);
            final int position = i;
            // Disabled items get no click listener from here.
            if (mAdapter.isEnabled(i)) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // The id is read at click time, so it reflects the adapter as it is
                            // then.
                            mOnItemClickListener.onItemClick(LinearListView.this, v, position,
                                    mAdapter.getItemId(position));
                        }
                    }
                });
            }
            // addViewInLayout skips a layout request per child. The single requestLayout after the
            // loop covers them all.
            addViewInLayout(child, -1, child.getLayoutParams() != null
                    ? generateLayoutParams(child.getLayoutParams()) : generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }
}
