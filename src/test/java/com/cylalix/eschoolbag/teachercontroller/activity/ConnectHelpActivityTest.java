package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import start.AppRun;

/** The help that the scanner offers: the help screen inflates its layout and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectHelpActivityTest {
    @Test
    public void showsTitleAndGoesBack() {
        AppRun run = new AppRun();
        LoginActivity scanner = run.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // The help icon sits on the scanner screen.
        AppRun.press(scanner.findViewById(R.id.iv_login_help));
        ConnectHelpActivity activity = run.followTo(ConnectHelpActivity.class, 5000);
        // The title is inside the included top bar, so it is looked up through that bar.
        TextView title = (TextView) activity.findViewById(R.id.connect_help_top).findViewById(R.id.center_title);
        assertEquals("连接帮助", title.getText().toString());
        AppRun.press(activity.findViewById(R.id.left_back));
        assertTrue(activity.isFinishing());
    }
}
