package net.cylalix.app.eyu.widget.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Screens reload their lists through setRefreshing(), which must fire the refresh listener once per refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView view;
    private int refreshes;

    @Before
    public void setUp() {
        view = new PullToRefreshListView(RuntimeEnvironment.getApplication());
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes++;
            }
        });
    }

    @Test
    public void setRefreshingFiresOnceUntilComplete() {
        view.setRefreshing();
        // A second call while already refreshing does not fire the listener again; the view stays
        // refreshing until onRefreshComplete.
        view.setRefreshing(false);
        assertEquals(1, refreshes);
        assertTrue(view.isRefreshing());
        view.onRefreshComplete();
        assertFalse(view.isRefreshing());
        view.setRefreshing();
        assertEquals(2, refreshes);
    }

    @Test
    public void forceRefreshFiresWhileRefreshing() {
        view.setRefreshing();
        // forceRefresh fires the listener even while a refresh is running, so the count becomes 2.
        view.forceRefresh(true);
        assertEquals(2, refreshes);
    }

    @Test
    public void pullDownListenerGetsManualRefresh() {
        final boolean[] down = new boolean[1];
        // This replaces the listener from setUp. An OnRefreshListener2 gets the pull-down call,
        // and the plain counter stays at 0.
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                down[0] = true;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        view.setRefreshing();
        assertTrue(down[0]);
        assertEquals(0, refreshes);
    }

    private void pull(float fromY, float toY) {
        // Laid out at 480 by 800 before each gesture, so the touches land inside the view.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Down at fromY, a first move 40 px lower, then a move to toY, and up there. For fromY 100
        // and toY 130 the path is 100, 140, 130, 130.
        float[] ys = {fromY, fromY + 40, toY, toY};
        for (int i = 0; i < actions.length; i++) {
            // Each event comes 20 ms after the one before, and all share one down time, so they
            // form one gesture.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 200, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void pullingDownPastTheHeaderRefreshesUnlessInterrupted() {
        view.setInterruptPullStart(true);
        // While the pull start is interrupted, even a 500 px pull does not refresh.
        pull(100, 600);
        assertEquals(0, refreshes);
        view.setInterruptPullStart(false);
        // A 30 px pull is too short to refresh.
        pull(100, 130);
        assertEquals(0, refreshes);
        pull(100, 600);
        assertEquals(1, refreshes);
    }

    @Test
    public void emptyViewShowsInsideTheListFrame() {
        TextView empty = new TextView(RuntimeEnvironment.getApplication());
        // Resource id 0 is never inflated, because the adapter has no rows.
        view.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, new ArrayList<String>()));
        view.setEmptyView(empty);
        assertSame(empty, view.getRefreshableView().getEmptyView());
        // The empty view is moved into the same parent as the list, and it is visible because the
        // adapter is empty.
        assertSame(view.getRefreshableView().getParent(), empty.getParent());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
