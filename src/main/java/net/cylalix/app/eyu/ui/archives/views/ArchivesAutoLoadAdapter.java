/*
 * An abstract array adapter that adds a more-data flag, which is true until setHasMoreData(false)
 * and which ArchivesAutoListView checks before each load, plus a page size.
 */
package net.cylalix.app.eyu.ui.archives.views;

import android.content.Context;

import java.util.List;

import net.cylalix.app.eyu.widget.swipe.adapters.ArraySwipeAdapter;

public abstract class ArchivesAutoLoadAdapter<T> extends ArraySwipeAdapter<T> {
    public static final String TAG = ArchivesAutoLoadAdapter.class.getSimpleName();
    public static int APP_COUNT_PER_PAGE = 20;
    private boolean mHasMoreData = true;
    
    public ArchivesAutoLoadAdapter(Context context, List<T> objects) {
        super(context, 0, objects);
        if(null != objects && objects.size() > 0 && objects.size() < getAppCountPerPage()) {
        }
    }
    

    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
    }

    public boolean hasMoreData() {
        return mHasMoreData;
    }


    public int getAppCountPerPage() {
        return APP_COUNT_PER_PAGE;
    }

    public void setAppCountPerPage(int appCountPerPage) {
        // The page size is static, so setting it on one adapter changes it for every instance.
        APP_COUNT_PER_PAGE = appCountPerPage;
    }

}
