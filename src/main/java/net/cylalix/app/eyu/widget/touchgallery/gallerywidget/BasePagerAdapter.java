package net.cylalix.app.eyu.widget.touchgallery.gallerywidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BasePagerAdapter extends PagerAdapter {

    protected final List<String> mResources;
    protected final Context mContext;
    /**
     * -1 until the pager first sets a primary item; after that, the index of the shown page.
     */
    protected int mCurrentPosition = -1;

    public BasePagerAdapter(Context context, List<String> resources) {
        mContext = context;
        mResources = resources;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        mCurrentPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The page object must be the view itself, as isViewFromObject also requires.
        collection.removeView((View) view);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
