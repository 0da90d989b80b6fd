/*
 * Lets a teacher add a student to a class by name and phone number, then share the new login by
 * SMS, QQ or WeChat. The class code arrives as a launch Intent extra. The phone number can be
 * typed, or picked from contacts once READ_CONTACTS is granted, through checkPermissions,
 * onRequestPermissionsSuccess, startContact and onActivityResult. addStudent validates the input
 * and sends the request through ClassManagementManager; on success it opens the share dialog and
 * posts an EventBus Bundle so the previous screen can refresh. The add-student and SMS requests
 * share the isRequesting flag, so only one of them runs at a time.
 */
package net.cylalix.app.eyu.ui.classmanagement;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.classmanagement.manager.ClassManagementManager;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.utils.StringUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassManagementAddMemberByTeacherActivity extends BaseActivity
		implements OnClickListener {
	/**
	 * Request code for the contact picker; onActivityResult reads only results tagged with it.
	 */
	private static final int REQUEST_CONTACT = 1001;

	/**
	 * Request code handed to checkPermissions; both permission callbacks react only to this value.
	 */
	public static final int PERMISSION_START = 150;
	
	private static final String[] permissions = new String[] { Manifest.permission.READ_CONTACTS };
	
	private EditText mNameEdit;
	
	private EditText mPhoneNumEdit;
	
	private Button mInvitationBtn;
	
	private JyUser mJyUser;
	
	private String mClassCode;
	
	/**
	 * Set when an add-student or SMS request starts and cleared in that listener's OnError or
	 * OnEnd; while it is true, addStudent and sendSMS return at once, so a second tap during a
	 * request sends nothing.
	 */
	private boolean isRequesting = false;

	/***qq ***/
	private static int MSG_CODE=0x110;
	/**
	 * Share template with four %s slots, which sendQQ and sendWX fill in order with the student's
	 * name, the inviter's name, the account and the password.
	 */
	private static String SHARE_TEXT="%s，您好：\n    %s邀请您使用示例应用，并为您生成了账号（%s）和密码（%s），登录后可以看到老师布置的作业。示例应用下载地址：http://download.example/app.jsp";
	
	// 分享结果消息，目前不做处理
	private Handler mMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (MSG_CODE == msg.what) {
				String obj = (String) msg.obj;
			}
		}
	};
	
	/***微信 ***/
	private IWXAPI mWxApi;
	
	/**
	 * Starts this screen for one class; the code is stored under the ClassCode extra that initData
	 * reads back, and it is sent with every add-student request.
	 */
	public static void launch(Context context, String classCode) {
		Intent intent = new Intent(context, ClassManagementAddMemberByTeacherActivity.class);
		intent.putExtra("ClassCode", classCode);
		context.startActivity(intent);
	}

	@Override
	protected void onRequestPermissionsSuccess(boolean isNeedSetting,
			int requestCode) {
		// Only PERMISSION_START is handled; once READ_CONTACTS is granted, the contact picker
		// opens.
		switch (requestCode) {
		case PERMISSION_START:
			startContact();
			break;
		}
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] permission) {
		// A denied READ_CONTACTS permission leaves the phone number to be typed by hand; the toast
		// is skipped if the activity is already finishing.
		switch (requestCode) {
		case PERMISSION_START:
			if(!isFinishing()){
				ToastUtil.showLongToast(this,"无法打开,请查看是否打开读取联系人权限");
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick started by startContact is handled; a cancelled picker returns
		// another result code and leaves the fields untouched.
		if (requestCode == REQUEST_CONTACT && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			ContentResolver reContentResolverol = getContentResolver();
			Uri contactData = data.getData();
			//查询联系人数据   
			Cursor cursor = reContentResolverol.query(contactData, new String[] { Phone.DISPLAY_NAME,
			        Phone.NUMBER }, null, null, null);
			// The picked row supplies a display name and a number, but only a non-empty number is
			// copied into the phone field, and the name field keeps whatever was typed; setting
			// the text fires the phone watcher, which re-checks the invite button.
			if (cursor.moveToFirst()) {
			    // 获得DATA表中的名字  
			    String username = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			    // 获得电话号码  
			    String phoneNumber = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
			    Log.i("peng", "onActivityResult---> username = " + username + ", phoneNumber = " + phoneNumber);
			    
			    if(mPhoneNumEdit != null && !TextUtils.isEmpty(phoneNumber)){
			    	mPhoneNumEdit.setText(phoneNumber);
			    }
			}
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_management_add_member_by_teacher_activity);
		// initParams runs first so mJyUser and the share SDKs are ready before any dialog needs
		// them; initViews runs after setContentView because it looks up and wires the inflated
		// views.
		initParams();
		initData();
		initTitleView();
		initViews();
	}

	private void initParams() {
		// The logged-in teacher, whose name fills the inviter slot of the SMS and share texts.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		/***qq ***/
		ShareSDK.initSDK(ClassManagementAddMemberByTeacherActivity.this);
	
		/***微信 ***/
		mWxApi=WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
		// Registers with the WeChat API object that sendWX later uses to send its request.
		mWxApi.registerApp("YOUR_WX_APP_ID");
	}
	
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// mClassCode stays null if the extra is missing, and addStudent then sends that null.
			mClassCode = intent.getStringExtra("ClassCode");
		}
	}
	
	private void initTitleView() {
		//设置标题
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("添加学生");

		//返回
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		// The back button goes through onClick, where the leftBtn case finishes the activity.
		leftBtn.setOnClickListener(this);
	}
	
	private void initViews() {
		mNameEdit = (EditText) findViewById(R.id.edit_name);
		mPhoneNumEdit = (EditText) findViewById(R.id.edit_phone_num);
		
		ImageView contactIv = (ImageView) findViewById(R.id.iv_contact);
		mInvitationBtn = (Button) findViewById(R.id.btn_invitation);

		contactIv.setOnClickListener(this);
		mInvitationBtn.setOnClickListener(this);
		
		// Both fields re-check the invite button after every edit, so the button is enabled only
		// while both hold text.
		mNameEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				setInvitationEnable();
			}
		});
		
		mPhoneNumEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				setInvitationEnable();
			}
		});
		
		// The first check runs with both fields empty, so the button starts disabled until the
		// user types.
		setInvitationEnable();
	}
	
	
	/**
	 * Checks only for non-empty text; addStudent later checks the Chinese-only name, the
	 * six-character limit and the phone format.
	 */
	private void setInvitationEnable() {
		if (mNameEdit == null || mPhoneNumEdit == null
				|| mNameEdit.getText().toString().length() <= 0
				|| mPhoneNumEdit.getText().toString().length() <= 0) {
			mInvitationBtn.setEnabled(false);
		} else {
			mInvitationBtn.setEnabled(true);
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.iv_contact:
			// Asks for READ_CONTACTS, and the picker opens only from onRequestPermissionsSuccess;
			// the analytics event below is logged on every tap, whatever the permission outcome.
			checkPermissions(PERMISSION_START,permissions);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "action_myclass_detail_add_student_pick_phone_system");
			UmengEvent.addEvent(this, "action_my_class", map);
			break;
		case R.id.btn_invitation:
			// addStudent may return early on bad input or while a request runs, but the confirm
			// event is still logged.
			addStudent();
			map = new HashMap<String, String>();
			map.put("type", "action_myclass_detail_add_student_confirm");
			UmengEvent.addEvent(this, "action_my_class", map);
			break;
		}
	}
	
	private void startContact() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// This MIME type makes the picker list phone-number rows, so the returned Uri points at
		// one number that onActivityResult can query for NUMBER.
		intent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(intent, REQUEST_CONTACT);
	}
	
	/**
	 * Builds the post-creation dialog; the phone number fills the account field and is passed as
	 * the member account to all three channels, while the password comes from the server response.
	 */
	private void shareStudentInfo(final String name, final String account, final String password,final String phoneNum) {
		
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		View view = LayoutInflater.from(this).inflate(R.layout.class_management_share_info_dialog, null);
		TextView nameTv = (TextView) view.findViewById(R.id.tv_name);
		TextView accountTv = (TextView) view.findViewById(R.id.tv_account);
		TextView passwordTv = (TextView) view.findViewById(R.id.tv_password);
		
		LinearLayout smsLayout = (LinearLayout) view.findViewById(R.id.layout_sms);
		LinearLayout qqLayout = (LinearLayout) view.findViewById(R.id.layout_qq);
		LinearLayout wxLayout = (LinearLayout) view.findViewById(R.id.layout_wx);
		
		ImageView cancelIv = (ImageView) view.findViewById(R.id.iv_cancel);
		
		nameTv.setText(name);
		accountTv.setText(phoneNum);
		passwordTv.setText(password);
		
		smsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The SMS goes through the server request in sendSMS rather than the device; both
				// the phone and account arguments are the phone number.
				sendSMS(phoneNum, phoneNum, name, mJyUser.getName());
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "action_myclass_detail_add_student_success_share_sms");
				UmengEvent.addEvent(ClassManagementAddMemberByTeacherActivity.this, "action_my_class", map);
			}
		});
		
		qqLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendQQ(mJyUser.getName(), name, phoneNum, password);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "action_myclass_detail_add_student_success_share_qq");
				UmengEvent.addEvent(ClassManagementAddMemberByTeacherActivity.this, "action_my_class", map);
			}
		});
		
		wxLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sendWX(mJyUser.getName(), name, phoneNum, password);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "action_myclass_detail_add_student_success_share_wx");
				UmengEvent.addEvent(ClassManagementAddMemberByTeacherActivity.this, "action_my_class", map);
			}
		});
		
		cancelIv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closing the dialog also finishes the activity, which ends the add-student flow.
				dialogBuilder.dismiss();
				finish();
			}
		});
		
		dialogBuilder.setCustomView(view, this);
		dialogBuilder.isCancelable(true).isCancelableOnTouchOutside(false);
		dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
	}
	
	/**
	 * 添加学生成功，通知上一个页面刷新
	 */
	private void sendAddStudentSuccessMsg() {
		// The event is a Bundle keyed by ACTION_EVENTBUS_TYPE; receivers compare its value with
		// ACTION_ADD_STUDENT_SUCCESS.
		Bundle bundle = new Bundle();
		bundle.putString(ClassManagementAction.ACTION_EVENTBUS_TYPE, ClassManagementAction.ACTION_ADD_STUDENT_SUCCESS);
		EventBus.getDefault().post(bundle);
	}
	
	private void addStudent() {
		final String name = mNameEdit.getText().toString();
		final String phoneNum = mPhoneNumEdit.getText().toString();
		// Checks run in order and stop at the first failure: empty name, a name
		// StringUtil.isChineseByREG rejects, more than six characters (a seven-character name is
		// refused), empty phone, then StringFunction.isPhoneValid.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(ClassManagementAddMemberByTeacherActivity.this, "名字不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!StringUtil.isChineseByREG(name)) {
			Toast.makeText(ClassManagementAddMemberByTeacherActivity.this, "名字只能输入中文字符", Toast.LENGTH_SHORT).show();
			return;
		}
		if(name.length() > 6) {
			Toast.makeText(ClassManagementAddMemberByTeacherActivity.this, "名字长度不能超过6个", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(TextUtils.isEmpty(phoneNum)) {
			Toast.makeText(ClassManagementAddMemberByTeacherActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if(!StringFunction.isPhoneValid(phoneNum)) {
			Toast.makeText(ClassManagementAddMemberByTeacherActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Validation runs before this guard, so error toasts still show while a request is
		// pending.
		if(isRequesting) {
			return;
		}
		// Set before the request is sent; OnError and OnEnd both clear it before anything else, so
		// a later JSON parse failure does not leave it set.
		isRequesting = true;
		
		ClassManagementManager manager = new ClassManagementManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				showDialog();
			}
			
			@Override
			public void OnError(String arg0) {
				isRequesting = false;
				dismissdialog();
				addStudentFailed("邀请失败");
				
			}
			
			@Override
			public void OnEnd(String arg0) {
				isRequesting = false;
				dismissdialog();
				
				if(!TextUtils.isEmpty(arg0)) {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						String resultCode = jsonObject.optString("result");
						if(resultCode != null) {
							// Result 000000 is treated as success: the dialog opens with the name
							// and phone typed here plus the password from the response, and then
							// the refresh event is posted.
							if(resultCode.equals("000000")) {
								String account = jsonObject.optString("account");
								String password = jsonObject.optString("password");
								shareStudentInfo(name, account, password,phoneNum);
								sendAddStudentSuccessMsg();
							} else if(resultCode.equals("301002")) {
								String desc = jsonObject.optString("desc");
								addStudentFailed(desc);
							} else {
								addStudentFailed("邀请失败");
							}
						} else {
							addStudentFailed("邀请失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					addStudentFailed("邀请失败");
				}
			}
		});
		
		
		// The outcome comes back through the listener set above, which also shows and hides the
		// progress dialog.
		manager.addStudent(name, phoneNum, mClassCode);
	}
	

	private void addStudentFailed(String desc) {
		// An empty or null desc is replaced by the default failure text, so the user always sees a
		// message.
		Toast.makeText(ClassManagementAddMemberByTeacherActivity.this, TextUtils.isEmpty(desc)? "邀请失败": desc, Toast.LENGTH_SHORT).show();
	}
	
	private void sendQQ(String userName, String memberName, String memberAccount, String memberPassword){
		
		// Uses the ShareSDK QQ platform made available by initSDK in initParams.
		Platform qq = ShareSDK.getPlatform (QQ.NAME);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle("title");
		String content=String.format(SHARE_TEXT, memberName,userName,memberAccount,memberPassword);
		sp.setText(content);
		
		// Success and error each post a MSG_CODE message carrying a result text to mMsgHandler; a
		// cancel posts nothing.
		qq.setPlatformActionListener(new PlatformActionListener () {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				Message msg=new Message();
		    	msg.what=MSG_CODE;
		    	msg.obj="分享失败！";
		    	mMsgHandler.sendMessage(msg);
			}
			
			@Override
			public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		    	Message msg=new Message();
		    	msg.what=MSG_CODE;
		    	msg.obj="分享成功！";
		    	mMsgHandler.sendMessage(msg);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		}) ; // 设置分享事件回调
		qq.share(sp);
	}
	
	private void sendWX(String userName, String memberName, String memberAccount, String memberPassword) {
		String content=String.format(SHARE_TEXT, memberName,userName,memberAccount,memberPassword);
		
		WXTextObject textObject = new WXTextObject();
		textObject.text = content;
		
		WXMediaMessage msg = new WXMediaMessage(textObject);
		msg.description = content;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction tag, which tells one send
		// from the next.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WXSceneSession sends the text to a chat rather than to Moments.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		mWxApi.sendReq(req);
	}
	
	/**
	 * Shares isRequesting with addStudent, so an SMS tap while any request is running is ignored.
	 */
	private void sendSMS(final String phoneNum, String memberAccount, String invitee, String inviter) {
		if(isRequesting) {
			return;
		}
		isRequesting = true;
		ClassManagementManager manager = new ClassManagementManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				showDialog();
			}
			
			@Override
			public void OnError(String arg0) {
				isRequesting = false;
				dismissdialog();
				addStudentFailed("发送短信通知失败");
			}
			
			@Override
			public void OnEnd(String arg0) {
				isRequesting = false;
				dismissdialog();
				
				if(!TextUtils.isEmpty(arg0)) {
					try {
						JSONObject jsonObject = new JSONObject(arg0);
						String resultCode = jsonObject.optString("result");
						// Only result 000000 counts as sent; any other code, including the empty
						// string optString returns for a missing key, shows the failure toast.
						if(resultCode != null && resultCode.equals("000000")) {
							Toast.makeText(ClassManagementAddMemberByTeacherActivity.this, "已发出短信", Toast.LENGTH_SHORT).show();
						} else {
							addStudentFailed("发送短信通知失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					addStudentFailed("发送短信通知失败");
				}
			}
		});
		
		manager.sendSMSForInvite(phoneNum, memberAccount, invitee, inviter, "1", invitee);
	}
	

}
