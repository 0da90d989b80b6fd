/*
 * Shows the teacher's comment text passed in the "Content" extra and closes as soon as the
 * clickable container is tapped.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 *
 * Function: 老师批语页面
 */

public class WorkCommentActivity extends BaseActivity implements View.OnClickListener {

    private String mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_comment_activity);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mContent = intent.getStringExtra("Content");
        }
    }

    private void initView() {
        this.findViewById(R.id.work_comment_relavite).setOnClickListener(this);
        TextView tv = (TextView) this.findViewById(R.id.tv_content);
        // With no extra or an empty string, the text view keeps whatever the layout defines.
        if (!TextUtils.isEmpty(mContent)) {
            tv.setText(mContent);
        }
    }

    /**
     * Only the container is registered, so any click here closes the page.
     */
    @Override
    public void onClick(View v) {
        finish();
    }
}
