/*
 * Edits the user's display name. The field is filled from the cached user read under "eyu.user",
 * and a text watcher enables saving only for two or more characters. Save accepts a name that
 * StringUtil.isChineseByREG approves and posts it to HttpActions.UPDATE_USERINFO. When the
 * response's result is 0, the cached user is updated and saved, the activity result is set to
 * RESULT_OK and the screen closes. Otherwise the server's desc is shown.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.StringUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

public class ChangeUserNameActivity extends SwipeBackActivity implements OnClickListener {

	private EditText et_name;
	private ImageButton clearBtn;
	private TextView btnSave;
	/**
	 * Cached user loaded in onCreate. initView and changeName both read it, so it must be non-null
	 * before initView runs.
	 */
	private JyUser jyUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_user_name);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initView();
		// Starts with RESULT_CANCELED, so backing out reports no change.
		setResult(RESULT_CANCELED);
	}
	
	private void initView() {
		et_name = (EditText) findViewById(R.id.et_name);
		clearBtn = (ImageButton) findViewById(R.id.clear);
		btnSave = (TextView) findViewById(R.id.save);
		
		btnSave.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		et_name.addTextChangedListener(textChangeListener);
		String username = jyUser.getName();
		et_name.setText(username);
		// Puts the cursor after the existing name; this is skipped when the user has no name.
		if(username != null) {
			et_name.setSelection(username.length());
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			this.finish();
			break;
		case R.id.save:
			String newname = et_name.getText().toString();
			if(TextUtils.isEmpty(newname)) {
	        	Toast.makeText(getBaseContext(), R.string.setting_change_name_empty, Toast.LENGTH_SHORT).show();
	        } else {
	        	// The keyboard is hidden before the request starts.
	        	if(StringUtil.isChineseByREG(newname)){
		        	InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
					changeName(newname);
	        	} else {
					ToastUtil.showLongToast(ChangeUserNameActivity.this, "请输入中文字符");
				}
	        }
			break;
		case R.id.clear:
			et_name.setText("");
			break;
		}
	}
	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text hides the clear button and greys the save label. One character disables
			// save, and two or more enable it in green, so "王" is disabled and "王明" is enabled.
			if (TextUtils.isEmpty(s)) {
				clearBtn.setVisibility(View.GONE);
				btnSave.setTextColor(Color.GRAY);
			} else {
				clearBtn.setVisibility(View.VISIBLE);
				if(s.length()>=2){
					btnSave.setEnabled(true);
					btnSave.setTextColor(0xff45c01a);
				}else{
					btnSave.setEnabled(false);
					btnSave.setTextColor(Color.GRAY);
				}
				
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * 修改用户名
	 * @param name
	 */
	private void changeName(final String name){
		// Request parameters are the person id, the new name, and the two platform codes copied
		// from the cached user.
		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("personId", jyUser.getPersonid());
		mapParams.put("userName", name);
		mapParams.put("platformCode", jyUser.getPlatformCode());
		mapParams.put("loginPlatformCode", jyUser.getLoginPlatformCode());

		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
				showDialog();
			}

			@Override
			public void OnError(String error) {
				dismissdialog();
				ToastUtil.showToast(ChangeUserNameActivity.this, error);
			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				try {
					Log.d("changeName OnEnd:" + result);
					// The response is a JSON object whose integer "result" of 0 means success. Any
					// parsing error is only printed and leaves the screen open.
					JSONObject jObject = new JSONObject(result);
					if(jObject.getInt("result") == 0) {
						// Re-reads the cached user rather than using the field, sets the new name,
						// and writes it back under the same key before reporting RESULT_OK.
						JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
						jyUser.setName(name);
						EyuApplication.I.saveObject(jyUser, "eyu.user");
						ChangeUserNameActivity.this.setResult(RESULT_OK);
						ChangeUserNameActivity.this.finish();
						ToastUtil.showToast(ChangeUserNameActivity.this, "修改成功");
					} else {
						ToastUtil.showToast(ChangeUserNameActivity.this, jObject.getString("desc"));
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		manager.startJsonLoad(HttpActions.UPDATE_USERINFO, mapParams);
	}
	/**
	 * 根据Unicode编码判断中文汉字和符号
	 */
	private static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Counts a character as Chinese when it lies in any of the listed blocks. These include
		// CJK and general punctuation and the half-width and full-width forms, so a full-width
		// comma or letter also returns true.
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		}
		return false;
	}
	public static boolean isChinese(String strName) {
		// Returns true as soon as any one character matches, so "abc中" gives true, while an empty
		// string gives false.
		char[] ch = strName.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			if (isChinese(c)) {
				return true;
			}
		}
		return false;
	}
}
