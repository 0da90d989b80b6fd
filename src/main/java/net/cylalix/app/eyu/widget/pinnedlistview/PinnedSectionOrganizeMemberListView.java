package net.cylalix.app.eyu.widget.pinnedlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * Pinned list that also accepts its own adapter interface.
 */
public class PinnedSectionOrganizeMemberListView extends PinnedSectionListView {

    public interface PinnedSectionOrganizeMemberAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public PinnedSectionOrganizeMemberListView(Context context) {
        super(context);
    }

    public PinnedSectionOrganizeMemberListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionOrganizeMemberListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This view's own interface is checked first; any other adapter falls back to the base class
     * check.
     */
    @Override
    protected boolean isItemViewTypePinned(ListAdapter adapter, int viewType) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof PinnedSectionOrganizeMemberAdapter) {
            return ((PinnedSectionOrganizeMemberAdapter) adapter).isItemViewTypePinned(viewType);
        }
        return super.isItemViewTypePinned(adapter, viewType);
    }
}
