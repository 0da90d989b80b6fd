package net.cylalix.app.eyu.widget.pinnedlistview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import net.cylalix.app.eyu.db.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Touching a letter in the contact index bar jumps the list to that letter's header row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexBarViewTest {

    /**
     * Measures and lays out at an exact size; otherwise the views stay 0 by 0 and a touch's
     * coordinates map to no letter or row.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void touchingSecondLetterShowsItsSection() {
        Context context = RuntimeEnvironment.getApplication();
        List<Contact> contacts = new ArrayList<Contact>();
        List<String> rows = new ArrayList<String>();
        // There are 60 contacts: positions 0 to 29 have letter "a" and 30 to 59 have "b". These
        // match the section starts 0 and 30 given to setData.
        for (int i = 0; i < 60; i++) {
            Contact c = new Contact();
            c.setZimu(i < 30 ? "a" : "b");
            contacts.add(c);
            rows.add("row " + i);
        }
        PinnedSectionListView list = new PinnedSectionListView(context);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        layout(list, 480, 400);
        IndexBarView bar = new IndexBarView(context);
        bar.setData(list, contacts, Arrays.asList(0, 30));
        layout(bar, 40, 400);

        long t = SystemClock.uptimeMillis();
        // With two letters on a 400 px bar, y 300 lies in the lower part; the test expects it to
        // pick "b".
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0);
        bar.dispatchTouchEvent(down);
        down.recycle();
        // A second layout makes the list apply the pending selection before the first visible
        // position is read.
        layout(list, 480, 400);
        assertEquals(30, list.getFirstVisiblePosition());
    }
}
