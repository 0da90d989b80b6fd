/*
 * Shows a static connection-help page with a fixed title; the header's back control calls
 * onBackPressed. It extends Activity directly, so BaseActivity's EventBus registration, wake lock
 * and auto-close on events do not apply here.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

public class ConnectHelpActivity extends Activity{
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_help);
        View top=findViewById(R.id.connect_help_top);
        View view=top.findViewById(R.id.left_back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)top.findViewById(R.id.center_title)).setText("连接帮助");
    }
}
