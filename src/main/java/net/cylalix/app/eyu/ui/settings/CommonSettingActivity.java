/*
 * Lets the user switch new-message notifications, group messages, sound and vibration, with each
 * checkbox mirroring a boolean in EyuPreference that has its own default. initUI loads the stored
 * values before attaching the listener, so only user changes reach onCheckedChanged, which writes
 * each new value back. The master push switch also shows or hides the sound and vibration rows,
 * the remind tip and a divider. Turning it on first checks whether the system allows notifications
 * for the app, and if not, reverts the switch and offers to open the app's details settings.
 */
package net.cylalix.app.eyu.ui.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.NotificationsUtils;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class CommonSettingActivity extends SwipeBackActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView title;

	private ImageButton leftBtn;
	private CheckBox receive_agree;
	private CheckBox voice_tip_agree;
	private CheckBox shake_tip_agree;
	private CheckBox receive_group_agree;
	private TextView remindTip;
	private TextView newNoticeTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_setting_view);
		initUI();
	}

	private void initUI() {
		title = (TextView) findViewById(R.id.title);
		title.setText("新消息通知");
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);

		remindTip = (TextView) findViewById(R.id.text_remind_tip);
		newNoticeTip = (TextView) findViewById(R.id.text_new_notice_tip);

		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// Students get a different description of what switching off covers, while other user
		// types keep the layout's text.
		if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {
			newNoticeTip.setText("关闭后，作业通知等新消息等将不会通知你");
		}

		receive_agree = (CheckBox) findViewById(R.id.receive_agree);
		receive_group_agree = (CheckBox) findViewById(R.id.receive_group_agree);
		voice_tip_agree = (CheckBox) findViewById(R.id.voice_tip_agree);
		shake_tip_agree = (CheckBox) findViewById(R.id.shake_tip_agree);
		// Defaults apply until the user changes them: push and group messages on, sound and
		// vibration off.
		receive_agree.setChecked(EyuPreference.I().getBoolean("PushSetUp",
				true));
		receive_group_agree.setChecked(EyuPreference.I().getBoolean(
				"isReceiveGroupMsgALlow", true));
		voice_tip_agree.setChecked(EyuPreference.I().getBoolean(
				"isNotifySoundAllow", false));
		shake_tip_agree.setChecked(EyuPreference.I().getBoolean(
				"isNotifyShakeAllow", false));

		// The sound and vibration rows only matter while push is on, so their visibility follows
		// the stored push flag.
		if (EyuPreference.I().getBoolean("PushSetUp", true)) {
			voice_tip_agree.setVisibility(View.VISIBLE);
			shake_tip_agree.setVisibility(View.VISIBLE);
			remindTip.setVisibility(View.VISIBLE);
			findViewById(R.id.common_line).setVisibility(View.VISIBLE);
		} else {
			voice_tip_agree.setVisibility(View.GONE);
			shake_tip_agree.setVisibility(View.GONE);
			remindTip.setVisibility(View.GONE);
			findViewById(R.id.common_line).setVisibility(View.GONE);
		}

		// Listeners are attached only after the initial setChecked calls, so loading stored values
		// neither rewrites preferences nor triggers the permission check.
		receive_agree.setOnCheckedChangeListener(this);
		receive_group_agree.setOnCheckedChangeListener(this);
		voice_tip_agree.setOnCheckedChangeListener(this);
		shake_tip_agree.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a prompt from a custom layout inside an AlertDialog, setting the content view after
	 * show(). Clearing FLAG_ALT_FOCUSABLE_IM lets the window work with the input method. OK
	 * dismisses the dialog and opens the system details page for this app, and Cancel only
	 * dismisses it.
	 */
	private void showRenameDialog(String sContent){
		final AlertDialog renameDialog = new AlertDialog.Builder(this).create();
		renameDialog.show();
		Window window = renameDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.showtip_delete_dialog);
		TextView ttitle = (TextView) window.findViewById(R.id.tv_title);
		ttitle.setText("提示");
		TextView tContent = (TextView) window.findViewById(R.id.content);
		tContent.setText(sContent);
		window.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				renameDialog.dismiss();
			}
		});
		window.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				renameDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
			}
		});
	}

	/**
	 * Uses the given text as the dialog title. The left button dismisses the dialog and opens the
	 * system application details page for this package, where notifications can be allowed, and
	 * the right button only dismisses it.
	 */
	private void showDeleteTipDialog(final String sContent){
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
				.getInstance(this);
		dialogBuilder.withTitle(sContent).withMessage(null)
				.withDividerColor(null)
				.withButtonLeftText("好，现在就去").withButtonRightText("不，以后再说").setButtonLeftClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
			}
		}).setButtonRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
			}
		}).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == receive_agree) {
			// The new value is saved before the permission check, so a refused enable briefly
			// stores true.
			EyuPreference.I().putBoolean("PushSetUp", isChecked);
			if (isChecked) {
				// If the permission check throws, the error is only printed and the switch stays
				// on, with the dependent rows left as they were.
				try {
					boolean isCanNotify = NotificationsUtils.isNotificationEnabled(this);;
					if (!isCanNotify) {
						// Unchecking here calls this method again with false, which stores false
						// and hides the dependent rows before the dialog appears.
						receive_agree.setChecked(false);
						showDeleteTipDialog("请先打开通知权限“应用程序信息-->勾选显示通知”");
					} else {
						voice_tip_agree.setVisibility(View.VISIBLE);
						shake_tip_agree.setVisibility(View.VISIBLE);
						remindTip.setVisibility(View.VISIBLE);
						findViewById(R.id.common_line).setVisibility(
								View.VISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				voice_tip_agree.setVisibility(View.GONE);
				shake_tip_agree.setVisibility(View.GONE);
				remindTip.setVisibility(View.GONE);
				findViewById(R.id.common_line).setVisibility(View.GONE);
			}
		}
		// The other three switches only save their state and do not change any visibility.
		if (buttonView == receive_group_agree) {
			EyuPreference.I().putBoolean("isReceiveGroupMsgALlow",
					isChecked);
		}
		if (buttonView == voice_tip_agree) {
			EyuPreference.I().putBoolean("isNotifySoundAllow", isChecked);
		}
		if (buttonView == shake_tip_agree) {
			EyuPreference.I().putBoolean("isNotifyShakeAllow", isChecked);
		}
	}
}
