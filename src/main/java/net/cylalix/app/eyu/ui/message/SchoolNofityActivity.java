/*
 * Displays a single school notice passed in the message extra, reading its content as JSON and
 * showing the title, content and senderName fields in three views.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNofityActivity extends BaseActivity {

	private ImageButton leftBtn;
	private TextView title;
	private TextView msgTitle, msgSender;
	private EditText detail;
	private Message message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_notify_view);
		message = (Message) getIntent().getSerializableExtra("message");
		initUI();
	}
	
	private void initUI() {
		
		title = (TextView) findViewById(R.id.title);
		title.setText("学校通知");
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		
		msgTitle = (TextView) findViewById(R.id.msgTitle);
		msgSender = (TextView) findViewById(R.id.msgSender);
		detail = (EditText) findViewById(R.id.detail);
		// The detail EditText is made non-clickable and non-focusable so the notice text is shown
		// read-only.
		detail.setClickable(false);
		detail.setFocusable(false);
		
		if(message != null) {
			String content = message.getContent();
			
			String msgT = getKeyValue(content, "title");
			String msgC = getKeyValue(content, "content");
			String msgN = getKeyValue(content, "senderName");
			
			msgTitle.setText(msgT);
			msgSender.setText(msgN);
			detail.setText(msgC);
			
			detail.setClickable(false);
			detail.setFocusable(false);
			
			
		}
		
	}
	
	/**
	 * Returns the key's value from params parsed as JSON, or an empty string if the key is absent
	 * or empty. Empty or null params are returned unchanged, and so is text that fails to parse:
	 * content "hello" yields "hello" for every key, so all three views show the raw text.
	 */
	private String getKeyValue(String params, String key) {
		if(!TextUtils.isEmpty(params)) {
			try {
				JSONObject ob = new JSONObject(params);
				if(ob != null) {
					String temp = ob.optString(key);
					if(!TextUtils.isEmpty(temp)) {
						return temp;
					}
					return "";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
		
	}
	
}
