package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 * Renames a group or discussion ("chatId", "chatName"): sends the new name over the IM connection;
 * the server's answer (group action 4) updates the local group and the screens that show it.
 */
public class ChangeNameActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText et_name;
	private String chatId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_name_view);
		chatId = getIntent().getStringExtra("chatId");
		String chatName = getIntent().getStringExtra("chatName");
		et_name = (EditText) findViewById(R.id.et_name);
		if (chatName != null) {
			et_name.setText(chatName);
			// Cursor goes to the end of the current name.
			et_name.setSelection(chatName.length());
		}
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.clear:
			et_name.setText("");
			break;
		case R.id.save:
			// The name is trimmed, so a name of only spaces is rejected as empty.
			String name = et_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "名称不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			MsgGroupTask task = new MsgGroupTask(this, Constant.Group.CHANGE_GROUP_NAME, chatId);
			task.setGroupname(name);
			// The new name is sent as both group name and temp name.
			task.setGroupTempName(name);
			task.setChangeUser(EyuPreference.I().getPersonId());
			task.postMsg();
			// Closes as soon as the message is posted. The rename shows only when the server's
			// answer arrives, and no failure is reported here.
			finish();
			break;
		}
	}
}
