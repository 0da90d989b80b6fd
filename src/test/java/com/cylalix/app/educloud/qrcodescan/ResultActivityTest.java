package com.cylalix.app.educloud.qrcodescan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.cylalix.eduCloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A scanned web address opens in the app, with the signed-in user's id added as the scanner passes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultActivityTest {

    @Test
    public void scannedLinkOpensWithUserId() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("url", "http://localhost/page?a=1");
        intent.putExtra("userId", "u7");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();

        WebView webView = (WebView) activity.findViewById(R.id.result_webview);
        assertEquals("http://localhost/page?a=1&userId=u7", shadowOf(webView).getLastLoadedUrl());
    }
}
