/*
 * Sets up the title bar for a screen about one article category. The category arrives either as an
 * ArticleType extra or as separate subType and subTypeName strings; the title shows the name when
 * present, or otherwise a fixed text chosen by the integer type extra. The right button gets an
 * info icon and is shown only when an ArticleType was passed, and it opens
 * PublicSubscribedDetailActivity with that object. An analytics event with an empty parameter map
 * is recorded on each creation.
 */
package net.cylalix.app.eyu.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.contact.PublicSubscribedDetailActivity;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class AppTeachPushActivity extends SwipeBackActivity {

    private ImageButton leftBtn;
    private ImageButton rightBtn;
    private TextView title;
    private JyUser jyUser;
    ArticleType mArticleType;

    int type;
    String subType;
    String subTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.app_teach_push_activity);
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // get returns null when there is no articleType extra, which switches to the separate
        // string extras.
        mArticleType = (ArticleType) getIntent().getExtras().get("articleType");
        if (mArticleType == null) {
            subType = getIntent().getStringExtra("subType");
            subTypeName = getIntent().getStringExtra("subTypeName");
        } else {
            subType = mArticleType.getArticleTypeId();
            subTypeName = mArticleType.getArticleTypeName();
        }
        // Defaults to -1 when absent, which matches neither 110 nor 120, so an empty name then
        // leaves the layout's title text.
        type = getIntent().getIntExtra("type", -1);
        HashMap<String, String> map = new HashMap<String, String>();
        UmengEvent.addEvent(this, "action_child", map);
        initTitle();
    }

    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn = (ImageButton) findViewById(R.id.rightBtn);
        title = (TextView) findViewById(R.id.title);
        if (TextUtils.isEmpty(subTypeName)) {

            if (type == 110) {
                title.setText("教子有方");
            }
            if (type == 120) {
                title.setText("教师发展");
            }
        } else {
            title.setText(subTypeName);
        }
        // The info button is shown only when a full ArticleType exists, since the detail screen is
        // handed that object.
        if (mArticleType != null) {
            rightBtn.setImageResource(R.drawable.ico_chatter_info);
            rightBtn.setVisibility(View.VISIBLE);
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppTeachPushActivity.this,
                        PublicSubscribedDetailActivity.class);
                intent.putExtra("articleType", mArticleType);
                startActivity(intent);
            }
        });
    }
}
