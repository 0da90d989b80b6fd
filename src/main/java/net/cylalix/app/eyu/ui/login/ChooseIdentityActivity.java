/*
 * Shows a screen with a back button and two identity choices. Both choices start
 * BindAccountActivity with an identical intent that carries no extras.
 */
package net.cylalix.app.eyu.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;

public class ChooseIdentityActivity extends BaseActivity implements View.OnClickListener{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_choose_identity_activity);
		initTitleViews();
		initViews();
		
	}
	
	/**
	 * Shows the title bar's left button as a back action, which onClick handles by finishing, and
	 * sets the screen title.
	 */
	private void initTitleViews(){
		ImageButton leftbtn = (ImageButton) findViewById(R.id.leftBtn);
		leftbtn.setOnClickListener(this);
		leftbtn.setVisibility(View.VISIBLE);
		TextView titleTV = (TextView) findViewById(R.id.title);
		titleTV.setText("选择身份");
	}
	
	private void initViews(){
		
		Button btnParent = (Button) findViewById(R.id.btn_parent);
		Button btnTeacher = (Button) findViewById(R.id.btn_teacher);
		
		btnParent.setOnClickListener(this);
		btnTeacher.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// The parent and teacher buttons take the same path, and this activity stays on the back
		// stack under the bind screen.
		switch (v.getId()) {
			case R.id.leftBtn:
				finish();
				break;
			case R.id.btn_parent:
				gotoBindAccount();
				break;
			case R.id.btn_teacher:
				gotoBindAccount();
				break;
	
		}
	}
	
	private void gotoBindAccount(){
		Intent intent = new Intent(this,BindAccountActivity.class);
		startActivity(intent);
	}
}
