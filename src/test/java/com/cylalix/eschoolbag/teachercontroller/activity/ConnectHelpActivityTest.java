package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The resource pipeline: the help screen inflates its layout and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectHelpActivityTest {
    @Test
    public void showsTitleAndGoesBack() {
        ActivityController<ConnectHelpActivity> controller = Robolectric.buildActivity(ConnectHelpActivity.class).setup();
        ConnectHelpActivity activity = controller.get();
        TextView title = (TextView) activity.findViewById(R.id.connect_help_top).findViewById(R.id.center_title);
        assertEquals("连接帮助", title.getText().toString());
        activity.findViewById(R.id.left_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
