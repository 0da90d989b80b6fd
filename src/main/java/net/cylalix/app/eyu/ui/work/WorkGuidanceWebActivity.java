package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * The full text (HTML) of a guidance, in a web view.
 */
public class WorkGuidanceWebActivity extends BaseActivity {

    private static final String EXTRA_CONTENT = "content";

    /**
     * The HTML travels in the intent under EXTRA_CONTENT, and onCreate reads it back from there.
     */
    public static void launch(Context context, String content) {
        Intent intent = new Intent(context, WorkGuidanceWebActivity.class);
        intent.putExtra(EXTRA_CONTENT, content);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_guidance_web);
        ((TextView) findViewById(R.id.title)).setText("导学内容");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        // Every img tag gets max-width:100%, so wide pictures shrink to the screen width instead
        // of forcing sideways scrolling.
        if (content != null && content.contains("<img")) {
            content = content.replace("<img", "<img style=\"max-width:100%\"");
        }
        // With a null base URL, relative links and image paths have nothing to resolve against, so
        // only absolute sources load.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }
}
