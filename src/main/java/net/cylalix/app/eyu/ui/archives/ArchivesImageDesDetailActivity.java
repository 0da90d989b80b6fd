/*
 * Shows the publish text of an ArchivesShow received as an intent extra, under a "详情" title with a
 * visible back button that finishes the activity.
 */
package net.cylalix.app.eyu.ui.archives;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.ui.BaseActivity;

/**
 * 详情
 */
public class ArchivesImageDesDetailActivity extends BaseActivity {
    private ImageButton leftBtn;
    private TextView title;
    private ArchivesShow mArchivesShow;
    private TextView tv_word;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_image_des_detail_activity);

        // The extra key is the class's simple name, the same key ArchivesImageActivity reads, so
        // the sender must use it as well.
        mArchivesShow = (ArchivesShow) getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());

        initTitle();
        initView();
    }

    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);

        title = (TextView) findViewById(R.id.title);
        title.setText("详情");

        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        tv_word = (TextView) findViewById(R.id.tv_word);
        // The text is set once in onCreate and nothing updates it afterwards.
        tv_word.setText(mArchivesShow.getPublishContent());
    }
}
