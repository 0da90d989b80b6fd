/*
 * Shows the app's share QR code with a short tagline, a back button, and a button that opens the
 * QR scanner.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.app.educloud.qrcodescan.CaptureActivity;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.HttpActions;

public class QRCodeActivity extends BaseActivity {
    
    private ImageButton leftBtn;
    private TextView title;
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.qrcode_view);
        initUI();
    }
    
    private void initUI() {
        TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
        ImageView iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        TextView tv_qq_group = (TextView) findViewById(R.id.tv_qq_group);
        // HttpActions.IS_DIANDI chooses which of two bundled QR images and taglines appear, and
        // the group row shows only when the flag is true.
        if (HttpActions.IS_DIANDI) {
			tv_desc.setText("点滴100：家校共协同，孩子优成长");
			iv_qrcode.setImageResource(R.drawable.app_qrcode_diandi);
			tv_qq_group.setVisibility(View.VISIBLE);
		} else {
			tv_desc.setText("西陵云学堂：家校共协同，孩子优成长");
			iv_qrcode.setImageResource(R.drawable.app_qrcode_jiaxiaobang);
			tv_qq_group.setVisibility(View.GONE);
		}
        
        title = (TextView) findViewById(R.id.title);
        title.setText("二维码");
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // The scanner is started with startActivity, so no scan result comes back to this screen.
        findViewById(R.id.QrTest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QRCodeActivity.this, CaptureActivity.class);
				startActivity(intent);
			}
		});
    }
}
