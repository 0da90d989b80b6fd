package net.cylalix.app.eyu.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppRun;

/** The class-record sheet labels its buttons by push state; the screens map the returned index back to push, rename or delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionSheetforclassrecordsTest {

    /**
     * Stays -1 until a button is pressed.
     */
    private int chosen = -1;

    private ViewGroup show(String pushStatus) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = ActionSheetforclassrecords.showSheet(pushStatus, activity,
                new ActionSheetforclassrecords.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        chosen = whichButton;
                    }
                }, null);
        // The sheet's buttons are the children of the content's first child, in order; a child's
        // index is the index the listener reports.
        return (ViewGroup) dialog.findViewById(android.R.id.content);
    }

    private static TextView item(ViewGroup content, int index) {
        return (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void pushedRecordOffersRenameThenDelete() {
        // Push state "1": the first button carries the rename label, and the second button reports
        // 1.
        ViewGroup content = show("1");
        assertEquals("改名", item(content, 0).getText().toString());
        AppRun.press(item(content, 1));
        assertEquals(1, chosen);
    }

    @Test
    public void unpushedRecordOffersPushFirst() {
        // Push state "0": the first button carries the push label, and the third button reports 2.
        ViewGroup content = show("0");
        assertEquals("推送", item(content, 0).getText().toString());
        AppRun.press(item(content, 2));
        assertEquals(2, chosen);
    }
}
