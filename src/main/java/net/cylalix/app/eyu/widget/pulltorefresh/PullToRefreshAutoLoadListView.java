package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import net.cylalix.app.eyu.widget.AutoLoadListView;

public class PullToRefreshAutoLoadListView extends PullToRefreshAdapterViewBase<AutoLoadListView> {

    public PullToRefreshAutoLoadListView(Context context) {
        super(context);
    }

    public PullToRefreshAutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected AutoLoadListView createRefreshableView(Context context, AttributeSet attrs) {
        AutoLoadListView lv = new AutoLoadListView(context, attrs);
        // The list carries the android.R.id.list id, so lookups by that id find it.
        lv.setId(android.R.id.list);
        // the list's first row is the pull header, as in the pull-to-refresh library the callers count on
        lv.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return lv;
    }
}
