package net.cylalix.app.eyu.widget.swipemenulistview;

import android.content.Context;

/**
 * Carries the context and the row view type a menu is built for.
 */
public class SwipeMenu {

    private final Context mContext;
    private final int mViewType;

    public SwipeMenu(Context context, int viewType) {
        mContext = context;
        mViewType = viewType;
    }

    public Context getContext() {
        return mContext;
    }

    public int getViewType() {
        return mViewType;
    }
}
