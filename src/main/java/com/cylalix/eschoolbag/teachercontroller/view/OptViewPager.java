/*
 * A ViewPager that keeps an IndicatorView in step with its pages and pushes mode switches to every
 * OptFragment page. setAdapter sizes the indicator, while setCurrentItem and swipes move its
 * highlight. The mode methods call either an on or an off method on each fragment, then ask the
 * adapter to refresh. setVie rereads the fragment list from a MainFragmentPagerAdapter; setRandom,
 * setPPT and setLock use whichever list was stored last. Each mode method needs an adapter already
 * set, since it calls getAdapter() unconditionally.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;

import com.cylalix.eschoolbag.teachercontroller.adapter.MainFragmentPagerAdapter;
import com.cylalix.eschoolbag.teachercontroller.fragment.OptFragment;

import java.util.ArrayList;

public class OptViewPager extends ViewPager {
    private final String TAG= "OptViewPager";

    public OptViewPager(Context context) {
        super(context);
        init();
    }



    public OptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init(){
        // Swipes reach the indicator through onPageSelected; the other two callbacks are left
        // empty.
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (indicatorView!=null) {
                    indicatorView.setIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private IndicatorView indicatorView;

    /**
     * The indicator is sized only if it was attached before this call and the adapter has pages.
     * With an empty adapter the indicator keeps its previous count.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter!=null
                &&indicatorView!=null
                &&adapter.getCount()!=0) {
            indicatorView.setCount(adapter.getCount());
        }
    }

    /**
     * Programmatic moves update the indicator directly as well.
     */
    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);

        if (indicatorView!=null) {
            indicatorView.setIndex(item);
        }
    }


    public void setIndicatorView(IndicatorView indicatorView){
        this.indicatorView=indicatorView;
    }

    /**
     * Starts empty. setViewList or setVie replaces it, and the other mode methods walk whatever
     * list was stored last.
     */
    ArrayList<Fragment> fragmentList= new ArrayList<>();
    public void setViewList(ArrayList<Fragment> viewList){
        this.fragmentList=viewList;

    }

    /**
     * Every fragment must be an OptFragment or the cast throws. When b is false, randomEnd is
     * called on each fragment instead of random.
     */
    public void setRandom(boolean b) {
        if (fragmentList!=null&&!fragmentList.isEmpty()) {
            for (Fragment f :
                    fragmentList) {
                if (b) {
                    ((OptFragment) f).random();
                } else {
                    ((OptFragment) f).randomEnd();
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    public void setVie(boolean b){
        Log.d(TAG, "setVie: flag= "+b);
        // The list comes from the adapter, so the adapter must be a MainFragmentPagerAdapter. The
        // fetched list also replaces the stored one used by setRandom, setPPT and setLock.
        fragmentList=((MainFragmentPagerAdapter)getAdapter()).getFragments();
        if (fragmentList!=null&&!fragmentList.isEmpty()) {
            Log.d(TAG, "setVie: fragmentList is not null and empty");
            for (Fragment f :
                    fragmentList) {
                if (b) {
                    Log.d(TAG, "setVie: ready vie");
                    ((OptFragment) f).vie();

                } else {
                    Log.d(TAG, "setVie: ready vieEnd");
                    ((OptFragment) f).vieEnd();
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Same pattern as setRandom, switching each fragment between ppt and pptEnd.
     */
    public void setPPT(boolean b) {
        if (fragmentList!=null&&!fragmentList.isEmpty()) {
            for (Fragment f :
                    fragmentList) {
                if (b) {
                    ((OptFragment) f).ppt();
                } else {
                    ((OptFragment) f).pptEnd();
                }
            }
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Same pattern again, switching each fragment between lock and lockEnd.
     */
    public void setLock(boolean b) {
        if (fragmentList!=null&&!fragmentList.isEmpty()) {
            for (Fragment f :
                    fragmentList) {
                if (b) {
                    ((OptFragment) f).lock();

                } else {
                    ((OptFragment) f).lockEnd();
                }

            }
        }
        getAdapter().notifyDataSetChanged();

    }
}
