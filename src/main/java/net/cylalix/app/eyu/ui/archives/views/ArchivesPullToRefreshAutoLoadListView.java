package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;
import android.util.AttributeSet;

import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshAdapterViewBase;

public class ArchivesPullToRefreshAutoLoadListView extends PullToRefreshAdapterViewBase<ArchivesAutoListView> {

    public ArchivesPullToRefreshAutoLoadListView(Context context) {
        super(context);
    }

    public ArchivesPullToRefreshAutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ArchivesAutoListView createRefreshableView(Context context, AttributeSet attrs) {
        ArchivesAutoListView lv = new ArchivesAutoListView(context, attrs);
        lv.setId(android.R.id.list);
        // An empty, unselectable header row comes first, so list positions start at 1, as the
        // callers expect.
        lv.addHeaderView(new android.widget.FrameLayout(context), null, false);
        return lv;
    }
}
