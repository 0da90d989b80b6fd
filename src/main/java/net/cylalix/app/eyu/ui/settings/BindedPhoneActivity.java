/*
 * Shows the user's bound phone number with its middle digits masked, and offers two ways on: a
 * bottom action sheet whose unbind button opens UnbindPhoneActivity, and a change handler that
 * opens ChangePhoneActivity. Both pass the unmasked number on as the "phone" extra and then finish
 * this screen. Leaving through the title's back button or the hardware back key first finishes
 * every non-null activity held in EduTools.unBindActivitys, then finishes this one.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class BindedPhoneActivity extends SwipeBackActivity implements OnClickListener {

	private TextView title;
	private ImageButton leftBtn,rightBtn;
	private TextView tv_phone;
	/**
	 * Unmasked number taken from the "phone" extra. It must be non-null and at least 8 characters
	 * long, or the masking in onCreate throws.
	 */
	private String phone;
	/**
	 * Built on the first tap of the right button and reused afterwards, so the sheet's click
	 * listener can dismiss it.
	 */
	private Dialog unBindDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_binded_phone);
		phone = getIntent().getStringExtra("phone");
		initTitle();
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// mask the middle digits of the bound phone number
		String t_phone = phone.substring(0, 3) + "*****"
				+ phone.substring(8, phone.length());
		// The mask keeps indices 0–2 and everything from index 8 on, so an 11-digit number such as
		// 12345678901 shows as 123*****901.
		tv_phone.setText(this.getString(R.string.setting_bind_phone, t_phone));
	}
	
	 private  void initTitle(){
	    	
	    	TextView textView2 = (TextView) findViewById(R.id.textView2);
	    	// Picks one of two tip strings according to the static HttpActions.IS_DIANDI switch.
	    	if(HttpActions.IS_DIANDI){
	    		textView2.setText(getString(R.string.settings_bind_tips_diandi100));
	    	}else{
	    		textView2.setText(getString(R.string.settings_bind_tips_jiaxiaobang));
	    	}
	    	
	        title = (TextView) findViewById(R.id.title);
	      
	        title.setText("绑定手机号");
	       
	        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
	        leftBtn.setVisibility(View.VISIBLE);
	        leftBtn.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Finishes each non-null activity in the shared list, then this one, so the
	            	// screens of this flow close together. The back-key path below does the same.
	            	if(EduTools.unBindActivitys!=null){
	            		for (int i = 0; i < EduTools.unBindActivitys.size(); i++) {
							Activity atyParent = EduTools.unBindActivitys.get(i);
							if (atyParent!=null) {
								atyParent.finish();
							}
						}
	            	}
					finish();
	            }
	        });
	        
	        rightBtn = (ImageButton) findViewById(R.id.rightBtn);
	        rightBtn.setImageResource(R.drawable.btn_more_selector);
	        rightBtn.setVisibility(View.VISIBLE);
	        rightBtn.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The first tap builds the dialog, and startUnbindDialog already shows it.
	            	// Later taps only re-show the cached instance.
	            	if(unBindDialog==null){
	            		unBindDialog = startUnbindDialog();
	            	}else {
	            		unBindDialog.show();
					}
	            }
	        });
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	if(EduTools.unBindActivitys!=null){
	        		for (int i = 0; i < EduTools.unBindActivitys.size(); i++) {
						Activity atyParent = EduTools.unBindActivitys.get(i);
						if (atyParent!=null) {
							atyParent.finish();
						}
					}
	        	}
				finish();
	            // Returning true consumes the back key, so the superclass never handles it as
	            // well.
	            return true;
	        } else {
	            return super.onKeyDown(keyCode, event);
	        }
	    }
	    
	    private Dialog startUnbindDialog() {
			View view = getLayoutInflater().inflate(R.layout.unbind_popup_window,null);
			final Dialog dialog = new Dialog(this,R.style.ActionSheet);
			Window window = dialog.getWindow();
			window.setContentView(view);  
			
			// Anchors the sheet to the bottom edge at full screen width. The attributes are
			// written back before show is called.
			LayoutParams lay = dialog.getWindow().getAttributes();
			lay.gravity = Gravity.BOTTOM;
			lay.width = WindowManager.LayoutParams.MATCH_PARENT;
			window.setAttributes(lay);
			dialog.show();
			
			Button camera_btn = (Button)view.findViewById(R.id.unbind_btn);
			Button cancel = (Button)view.findViewById(R.id.cancel);
			
			camera_btn.setOnClickListener(mUnbindClickListener);
			cancel.setOnClickListener(mUnbindClickListener);
			return dialog;
		}
	    /**
	     * Assigned when the activity is constructed, so it is already non-null when
	     * startUnbindDialog attaches it to both sheet buttons.
	     */
	    private OnClickListener mUnbindClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				case R.id.cancel: //取消
					if (unBindDialog != null && unBindDialog.isShowing()) {
						unBindDialog.dismiss();
					}
					break;
				case R.id.unbind_btn: //解除绑定
					// The dialog is dismissed before this activity finishes. The original unmasked
					// number goes to UnbindPhoneActivity.
					if (unBindDialog != null && unBindDialog.isShowing()) {
						unBindDialog.dismiss();
					}
					Intent intent = new Intent(BindedPhoneActivity.this, UnbindPhoneActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
					finish();
					break;
				}
			}
		};
	    
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_change_phone: //更换绑定手机号
				Intent intent = new Intent(this, ChangePhoneActivity.class);
				intent.putExtra("phone", phone);
				startActivity(intent);
				finish();
				break;
			}
		}
}
