/*
 * Shows an About screen with a fixed title and the app's version name, read from the package
 * manager; the back control finishes the activity. The views are bound in initView, which
 * BaseActivity.setContentView calls, so setContentView has to run after super.onCreate.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

public class AboutActivity extends BaseActivity{
	private View leftBack;
	private TextView tvTitle;
	private TextView tvVersion;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}


	@Override
	protected void initParams() {

	}

	@Override
	protected void initView() {
		tvTitle = (TextView)findViewById(R.id.center_title);
		tvTitle.setText("关于我们");
		tvVersion = (TextView)findViewById(R.id.tv_version);
		// getVersion already starts with a space, so the label and the version are separated by
		// two spaces; if the lookup fails, only the label and one space are shown.
		tvVersion.setText("移动讲台 " +getVersion(this));
		leftBack = findViewById(R.id.left_back);
		leftBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void resetViewSize() {

	}

	/**
	 * 用于获取软件的版本号
	 * @param context
	 * @return
	 */
	public String getVersion(Context context) {
		// Stays empty when the package lookup throws, so the caller shows the label without a
		// version.
		String vs="";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			vs=" "+info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vs;
	}


}
