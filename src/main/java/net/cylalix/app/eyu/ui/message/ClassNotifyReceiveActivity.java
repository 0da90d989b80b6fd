package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 * Who has read a class notice (or confirmed it, when the notice asks for confirmation), below the
 * notice text and the read and unread counts.
 */
public class ClassNotifyReceiveActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_tab_confirm);
        ((TextView) findViewById(R.id.title)).setText("阅读情况");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int read = getIntent().getIntExtra("Read", 0);
        int unRead = getIntent().getIntExtra("unRead", 0);
        // Missing counts and flags default to 0.
        int needConfirm = getIntent().getIntExtra("needConfirm", 0);
        ((TextView) findViewById(R.id.tv_content)).setText(getIntent().getStringExtra("content"));
        ((TextView) findViewById(R.id.tv_num)).setText(read + "人已读，" + unRead + "人未读");

        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            // Any needConfirm value other than 1 lists readers, not confirmations.
            int confirmType = needConfirm == 1 ? 1 : 0;
            MessageReadFragment fragment = MessageReadFragment.getInstance(read, confirmType);
            // A missing notice id gives 0.
            fragment.setId(getIntent().getIntExtra("id", 0));
            fragment.setConfirmType(confirmType);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
