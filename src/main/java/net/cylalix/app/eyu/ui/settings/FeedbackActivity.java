package net.cylalix.app.eyu.ui.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 * Sends the user's feedback text and contact way to the question service.
 */
public class FeedbackActivity extends SwipeBackActivity {

	private EditText mContentEt;
	private EditText mTelEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_view);
		((TextView) findViewById(R.id.title)).setText(R.string.label_feedback);
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mContentEt = (EditText) findViewById(R.id.feedback_content);
		mTelEt = (EditText) findViewById(R.id.feedback_tel);
		findViewById(R.id.feedback_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void commit() {
		String question = mContentEt.getText().toString().trim();
		// Text that is empty after trimming is not sent, and a toast asks for content.
		if (TextUtils.isEmpty(question)) {
			Toast.makeText(this, R.string.feedback_content_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		// The cached user may be absent. The phone, account, type, school and class fields are
		// then left out of the request rather than sent empty.
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		params.put("personName", EyuPreference.I().getRealName());
		params.put("question", question);
		// picUrl is always sent empty, since this screen attaches no picture.
		params.put("picUrl", "");
		params.put("contactWay", mTelEt.getText().toString().trim());
		if (jyUser != null) {
			params.put("phone", jyUser.getMobnum());
			params.put("userName", jyUser.getAccount());
			params.put("userType", jyUser.getUsertype());
			params.put("schoolName", jyUser.getOrganame());
			params.put("className", jyUser.getClassname());
		}
		// The platform code is stored per account under the account name plus "_platformCode". An
		// empty string is sent when none is stored.
		params.put("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
		params.put("phoneName", android.os.Build.MODEL);
		// This is a GET, so every field, the feedback text included, goes in the query string.
		new FinalHttp().get(HttpActions.ASKAQUESTION, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				Toast.makeText(FeedbackActivity.this, "反馈成功，感谢您的意见", Toast.LENGTH_SHORT).show();
				// The screen closes only on success. On failure it stays open with the text still
				// in the field, so it can be sent again.
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				dismissdialog();
				Toast.makeText(FeedbackActivity.this, "反馈失败，请检查网络稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
