package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.ui.message.adapter.SystemNotifyAdapter;
import net.cylalix.app.eyu.ui.work.WorkDateUtil;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 * One system notice, passed as the "message" extra: its title, time and text.
 */
public class SystemNofityActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_nofity_view);
        ((TextView) findViewById(R.id.title)).setText("系统通知");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no "message" extra, only the title bar and back button are set. The other fields
        // keep what the layout gives them.
        Message message = (Message) getIntent().getSerializableExtra("message");
        if (message != null) {
            // Both fields go through getKeyValue. For JSON content they show its "title" and
            // "content" keys. For plain text, both show the whole text.
            String content = message.getContent();
            ((TextView) findViewById(R.id.tv_title)).setText(SystemNotifyAdapter.getKeyValue(content, "title"));
            ((TextView) findViewById(R.id.tv_time)).setText(
                    WorkDateUtil.formatDate(message.getCreateTime(), WorkDateUtil.format5));
            ((TextView) findViewById(R.id.tv_content)).setText(SystemNotifyAdapter.getKeyValue(content, "content"));
        }
    }
}
