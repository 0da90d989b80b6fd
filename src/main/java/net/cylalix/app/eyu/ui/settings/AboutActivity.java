package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.GuideActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class AboutActivity extends SwipeBackActivity {
	private ImageButton leftBtn;
	private TextView title;
	private TextView tvVersionName;
	private TextView appGuide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_view);

		initUI();
	}

	private void initUI() {
		TextView tv_top = (TextView) findViewById(R.id.tv_top);
		TextView tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		TextView tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		
		if(HttpActions.IS_DIANDI){
			tv_introduce.setText(getString(R.string.app_introduce_diandi100));
			tv_top.setText(getString(R.string.app_android_diandi100));
			tv_bottom.setText(getString(R.string.app_copyright_diandi100));
		}else{
			tv_introduce.setText(getString(R.string.app_introduce_jiaxiaobang));
			tv_top.setText(getString(R.string.app_android_jiaxiaobang));
			tv_bottom.setText(getString(R.string.app_copyright_jiaxiaobang));
		}
		
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.label_about);
		
		tvVersionName = (TextView) findViewById(R.id.tv_version);
		// The version name is shown with a "V" prefix.
		tvVersionName.setText("V"+EduTools.getVersionName(this));
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();

			}
		});
		
		appGuide = (TextView) findViewById(R.id.appGuide);
		appGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutActivity.this, GuideActivity.class);
				// The "gone" extra is passed to GuideActivity when opened from this screen.
				intent.putExtra("gone", true);
				startActivity(intent);
				
			}
		});
		
	}
}
