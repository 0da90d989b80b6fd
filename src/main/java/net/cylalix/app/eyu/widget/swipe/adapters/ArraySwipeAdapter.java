package net.cylalix.app.eyu.widget.swipe.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import net.cylalix.app.eyu.widget.swipe.implments.SwipeItemMangerImpl;
import net.cylalix.app.eyu.widget.swipe.interfaces.SwipeAdapterInterface;

/**
 * Array adapter that owns a swipe item manager and passes mode get and set calls through to it.
 */
public abstract class ArraySwipeAdapter<T> extends ArrayAdapter<T> implements SwipeAdapterInterface {

    /**
     * Created with this adapter, so it lives as long as the adapter.
     */
    private final SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

    public ArraySwipeAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public void setMode(SwipeItemMangerImpl.Mode mode) {
        mItemManger.setMode(mode);
    }

    public SwipeItemMangerImpl.Mode getMode() {
        return mItemManger.getMode();
    }
}
