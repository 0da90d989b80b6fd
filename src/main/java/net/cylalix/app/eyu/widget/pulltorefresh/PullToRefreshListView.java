package net.cylalix.app.eyu.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new ListView(context, attrs);
        lv.setId(android.R.id.list);
        // An empty, unselectable header row comes first, so list positions start at 1, as the
        // callers expect.
        lv.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return lv;
    }
}
