/*
 * Shows the phone binding screen. It sets a title, a back button and a tip text whose string
 * depends on the branding flag. The screen adds itself to EduTools.unBindActivitys when created.
 * onClick handles a tap on btn_send by opening SecurityCodeActivity with codeType 1.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.reset.SecurityCodeActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class BindPhoneActivity extends SwipeBackActivity implements View.OnClickListener {
    private ImageButton leftBtn;
    private TextView title;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this activity to the shared static list EduTools.unBindActivitys, which is kept
        // outside the activity.
        EduTools.unBindActivitys.add(this);
        setContentView(R.layout.settings_bind_phone);

        initTitle();
    }
    
    private void initTitle() {
    	
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		// As on the About screen, HttpActions.IS_DIANDI picks which of the two tip strings is
		// shown.
		if(HttpActions.IS_DIANDI){
			textView2.setText(getString(R.string.settings_bind_tips_diandi100));
		}else{
			textView2.setText(getString(R.string.settings_bind_tips_jiaxiaobang));
		}
		
        title = (TextView) findViewById(R.id.title);
        title.setText("绑定手机号");
        
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                BindPhoneActivity.this.finish();
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes codeType 1 to SecurityCodeActivity, and other view IDs are ignored.
            case R.id.btn_send:
                Intent intent = new Intent(this, SecurityCodeActivity.class);
                intent.putExtra("codeType", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
