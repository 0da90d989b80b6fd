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
        lv.setId(android.R.id.list);
        // An empty, unselectable header row comes first, so list positions start at 1, as the
        // callers expect.
        lv.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return lv;
    }
}
