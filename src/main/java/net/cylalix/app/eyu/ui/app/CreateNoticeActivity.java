package net.cylalix.app.eyu.ui.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.CommonVo;
import net.cylalix.app.eyu.entity.ImageEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.entity.WorkMessageItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.PublishClassNoticeManager;
import net.cylalix.app.eyu.speech.AutoPlayListener;
import net.cylalix.app.eyu.speech.SpeechManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.CircleProgressBar;

/**
 * The activity's own `onClick` dispatches by view id to the picture button, which opens the photo
 * sheet, and the voice button, which opens the record dialog.
 */
public class CreateNoticeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes for photo capture, gallery pick and crop; they differ from each other and from
	 * 0, which `onActivityResult` uses for the member chooser.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
	private static final int CROP_FROM_IMAGE = 3;
	/**
	 * Push-to-talk states: `PRESSED` while recording, `DISABLED` when idle, so duplicate down or
	 * up events are ignored.
	 */
	public static final int MIC_STATE_PRESSED = 1;
	public static final int MIC_STATE_DISABLED = 2;
	/**
	 * Playback states; `audioplayerState` below starts at 2, which is `PLAYER_STATE_STOP`.
	 */
	public static final int PLAYER_STATE_PLAY = 1;
	public static final int PLAYER_STATE_STOP = 2;
	private ImageButton leftBtn;
	private Button rightBtn;
	private TextView title;
	private ImageView animImage;
	/**
	 * The classes the notice is sent to, sent as Gson JSON with the notice; replaced wholesale by
	 * `setClass` or the chooser result.
	 */
	private List<Organize> organizes;// 班级json 对象数组
	/**
	 * Recipients, turned into `CommonVo`s at send time; `setClass` drops members whose usertype is
	 * "1".
	 */
	private List<OrganizeMember> organizeMembers;
	private LinearLayout layout_members;// 班级名字。。。布局
	private RadioGroup radioGroup;
	/**
	 * Notice type sent with every publish; only this declaration assigns it.
	 */
	private String type = "0";
	private boolean dig = false;
	private boolean bury = false;
	// file for save temporary photo for low layer later
	private File tempFile = null;

	/**
	 * Created once on first use, then re-shown on later taps.
	 */
	private Dialog imageDialog;
	/**
	 * Replaced by a new dialog each time the voice button is accepted.
	 */
	private Dialog voiceRecordDialog;
	private TextView tv_members;// 班级名字
	/**
	 * Holds one tile per attachment; made visible when the first tile is added.
	 */
	private LinearLayout extraLayout;

	/**
	 * Static, so the value outlives this activity instance; the static block starts it at
	 * `DISABLED`.
	 */
	private static int microphoneState;
	private int audioplayerState = 2;
	/**
	 * Counts of added photos and voice clips, checked against 5 and 3 before a new one is offered;
	 * incremented on each add and never decremented.
	 */
	private int imgs;
	private int sounds;

	private Button okButton;
	private ImageView recordImageView;
	/**
	 * Wall-clock start of the current recording, used to compute its length on release.
	 */
	private long starttime;
	private SpeechManager speech = new SpeechManager();
	/**
	 * Created on the activity's thread; runs the one-minute recording limit.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Captured in `teachNotice` and read later by `publishClass`, so the sent text is what the
	 * fields held when Send was tapped.
	 */
	private String titleStr, contentStr;

	// 标题，内容
	private EditText et_title, et_content;
	/**
	 * One class id, or several joined by commas after the chooser; passed back to the chooser so
	 * it can show the current selection.
	 */
	private String classId;

	/**
	 * Every attachment in the order added; the whole list is serialized into the publish request.
	 */
	private List<WorkMessageItem> workMessageItems = new ArrayList<WorkMessageItem>();

	/**
	 * Built in `teachNotice` and read by `publishClass` after the JSON round trip.
	 */
	private List<CommonVo> vos;
	private CountDownTimer playCountDownTimer;

	static {
		// Starts idle so the first `ACTION_DOWN` is accepted.
		microphoneState = MIC_STATE_DISABLED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_create_notice);		
		// Records a usage event tagged `type=create` for this screen.
		HashMap<String, String> map=new HashMap<>();
    	map.put("type", "create");
    	UmengEvent.addEvent(this, "action_class", map);
		// Registered before any playback can start, so tile animations react to the first clip
		// played.
		speech.setPlayListener(autoPlayListener);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		layout_members = (LinearLayout) findViewById(R.id.choosememember);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_members = (TextView) findViewById(R.id.tv_memembers);
		// Opens the member chooser with request code 0; its answer is handled in the first case of
		// `onActivityResult`.
		layout_members.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateNoticeActivity.this,
						ChooseMemberActivity.class);
				// May be null here if no class has been selected yet.
				intent.putExtra("classId", classId);

				startActivityForResult(intent, 0);
			}
		});

		extraLayout = (LinearLayout) findViewById(R.id.extra_layout);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title);
		title.setText("班级通知");
		rightBtn = (Button) findViewById(R.id.rightBtn2);
		rightBtn.setText("发送");
		rightBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				teachNotice();
			}
		});

		// Runs last because `setClass` writes to `tv_members`, which must already be bound.
		getClassFilter();
	}

	/**
	 * Picks a default class. The cached class list is used first; if it is empty and a user is
	 * cached, the class list is fetched. In either case a class is selected only when exactly one
	 * exists; with two or more the label stays empty and the user must open the chooser. A failed
	 * or empty fetch leaves nothing selected.
	 */
	private void getClassFilter() {
		@SuppressWarnings("unchecked")
		ArrayList<Organize> cacheList = (ArrayList<Organize>) EyuApplication.I
				.readObject("eyu.organize");
		if (cacheList == null || cacheList.size() == 0) {
			// 获取本地保存的用户信息
			JyUser user = (JyUser) EyuApplication.I
					.readObject("eyu.user");

			if (null != user) {
				List<Organize> mCacheList = (List<Organize>) EyuApplication.I
						.readObject("eyu.organize");
				if (null == mCacheList || mCacheList.size() == 0) {
					// 重新获取班级列表
					FinalHttp http = new FinalHttp();
					// Timeout of 1 × 60 × 1000 = 60000 ms.
					http.configTimeout(1 * 60 * 1000);
					AjaxParams params = new AjaxParams();
					String userName = "";
					String password = "";
					String pwd = EyuPreference.I().getPwd();
					// A stored password means an account login, so username and password are sent;
					// otherwise the stored third-party login type and uid are sent instead.
					if (!TextUtils.isEmpty(pwd)) {
						userName = EyuPreference.I().getAccount();
						password = EyuPreference.I().getPwd();
						params.put("username", userName);
						params.put("password", password);
					} else {
						String opertype = EyuPreference.I().getString(
								"third_login_type", "");
						String thirdaccount = EyuPreference.I().getString(
								"third_login_uid", "");
						params.put("opertype", opertype);
						params.put("thirdaccount", thirdaccount);
					}

					// The key is built from the account, so account "t01" reads
					// "t01_loginPlatformCode", defaulting to empty.
					String loginPlatformCode = EyuPreference.I().getString(
							EyuPreference.I().getAccount() + "_loginPlatformCode", "");
					params.put("loginPlatformCode", loginPlatformCode);
					http.post(HttpActions.GETORGANIZE, params,
							new AjaxCallBack<String>() {
								@Override
								public void onStart() {

								}

								@Override
								public void onSuccess(String t) {
									// The parsed list is used only to pick a default here; this
									// method does not write it to the cache.
									if (!TextUtils.isEmpty(t)) {
										List<Organize> mCacheList = Organize
												.parseJSON(t);
										if (null == mCacheList
												|| mCacheList.size() == 0) {

										} else {
											// 只有一个班级时直接选中
											if (mCacheList.size() == 1) {
												setClass(mCacheList.get(0));
											}
										}
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
								}
							});

				}
			}
		} else {
			if (cacheList.size() == 1) {
				setClass(cacheList.get(0));
			}
		}
	}

	/**
	 * Makes `organize` the only selected class. For example, members with usertypes "1", "2", "2"
	 * leave two recipients. It then sets `classId` and the label, and the label's text is what
	 * `teachNotice` later checks to see whether a class was chosen.
	 */
	private void setClass(Organize organize) {

		List<Organize> temp_organizes = new ArrayList<Organize>();
		temp_organizes.add(organize);
		organizes = temp_organizes;
		List<OrganizeMember> all_organizeMembers = organize.getList();
		List<OrganizeMember> temp_organizeMembers = new ArrayList<OrganizeMember>();
		for (int i = 0; i < all_organizeMembers.size(); i++) {
			OrganizeMember organizeMember = all_organizeMembers.get(i);
			if (!"1".equals(organizeMember.getUsertype())) {
				temp_organizeMembers.add(organizeMember);
			}
		}
		organizeMembers = temp_organizeMembers;
		classId = organize.getOrganizeId();
		tv_members.setText(organize.getOrganizeName());

	}

	/**
	 * Validates in order: a class is chosen, the title fits, there is text or an attachment, and
	 * the recipient list is non-empty. Each failure shows a toast and stops. Only when all pass
	 * does it show the progress dialog and start sending.
	 */
	private void teachNotice() {

		String memember = tv_members.getText().toString();

		// The label text stands for the selection; `setClass` and the chooser result fill it, and
		// a null chooser result clears it.
		if (TextUtils.isEmpty(memember)) {
			Toast.makeText(this, R.string.app_choose_object, Toast.LENGTH_SHORT)
					.show();
		} else {
			titleStr = et_title.getText().toString();
			contentStr = et_content.getText().toString();
			// 没有标题默认显示“通知”
			if (TextUtils.isEmpty(titleStr)) {
				// An empty title is replaced with a default title rather than rejected.
				titleStr = "通知";
			} else if(EduTools.getCharacterNum(titleStr)>20){
				Toast.makeText(this, "标题超过长度限制！", Toast.LENGTH_SHORT).show();
				return;
			}

			// A notice with no text is allowed only if at least one photo or clip is attached.
			if (TextUtils.isEmpty(contentStr) && workMessageItems.size() == 0) {
				Toast.makeText(this, "请填写通知内容或者上传图片、语音！",
						Toast.LENGTH_SHORT).show();
			} else {
				vos = getCommonVos(organizeMembers);
				if (vos.size() == 0) {
					Toast.makeText(this, R.string.app_choose_class,
							Toast.LENGTH_SHORT).show();
				} else {
					// Created on the main thread, so `handleMessage` and therefore `publishClass`
					// run there while Gson runs on the worker thread.
					TeachNoticeHandler teachNoticeHandler = new TeachNoticeHandler();
					showDialog();
					new Thread() {
						@Override
						public void run() {
							super.run();
							Gson gson = new Gson();
							// The list can carry every photo's and clip's bytes, so it is
							// serialized off the main thread.
							String json = gson.toJson(workMessageItems);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = json;
							teachNoticeHandler.sendMessage(msg);
						}
					}.start();
				}
			}
		}
	}

	/**
	 * Acts only on `what == 1`, the message carrying the attachment JSON.
	 */
	private class TeachNoticeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String json = (String) msg.obj;
				publishClass(json);
			}
		}

	}

	/**
	 * Publishes the notice through `PublishClassNoticeManager` and reacts to the outcome. Success
	 * requires the result to be exactly "1"; any other result dismisses the dialog and shows a
	 * failure toast. `OnError` dismisses the dialog and shows the message only when the message is
	 * non-empty.
	 */
	private void publishClass(String workString) {
		PublishClassNoticeManager manager = new PublishClassNoticeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				if (!TextUtils.isEmpty(error)) {
					dismissdialog();
					Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			public void OnEnd(String result) {
				dismissdialog();
				if (!TextUtils.isEmpty(result) && "1".equals(result)) {
					Toast.makeText(getBaseContext(),
							R.string.app_create_notice_success,
							Toast.LENGTH_SHORT).show();
					// Tells the caller a notice was created before closing.
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					Toast.makeText(getBaseContext(),
							R.string.app_create_notice_failed,
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// Arguments are the title, content, type, recipients, selected classes as JSON and
		// attachments as JSON, in that order.
		manager.publish(titleStr, contentStr, type, vos, new Gson().toJson(organizes), workString);

	}

	/**
	 * Copies account, name, personid and usertype from each member into a `CommonVo`, one for one.
	 * An empty member list gives an empty result, which `teachNotice` reports as no class chosen.
	 */
	private List<CommonVo> getCommonVos(List<OrganizeMember> organizeMembers) {
		List<CommonVo> commonVos = new ArrayList<CommonVo>();
		for (int i = 0; i < organizeMembers.size(); i++) {
			OrganizeMember oMember = organizeMembers.get(i);
			CommonVo commonVo = new CommonVo();
			commonVo.setAccount(oMember.getAccount());
			commonVo.setAccountName(oMember.getName());
			commonVo.setPersonid(oMember.getPersonid());
			commonVo.setUserType(oMember.getUsertype());
			commonVos.add(commonVo);
		}
		return commonVos;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only `RESULT_OK` results are handled; a cancelled chooser, camera or crop changes
		// nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				// 获取班级
				if (data != null) {
					// A "list" extra replaces the recipients, and a "map" extra is cast to a list
					// of classes; each is applied only if present.
					Object olist = data.getSerializableExtra("list");
					if (olist != null) {
						organizeMembers = (ArrayList<OrganizeMember>) olist;
						Log.e("mlist", organizeMembers.size() + "");
					}
					Object omap = data.getSerializableExtra("map");
					if (omap != null) {
						organizes = (List<Organize>) omap;
						StringBuilder sb = new StringBuilder();
						StringBuilder sbId = new StringBuilder();
						// Names and ids are joined with commas, with none after the last. For
						// example, classes A (id 11) and B (id 12) give label "A,B" and `classId`
						// "11,12".
						for (int i = 0; i < organizes.size(); i++) {
							sb.append(organizes.get(i).getOrganizeName());
							sbId.append(organizes.get(i).getOrganizeId());
							if (i != organizes.size() - 1) {
								sb.append(",");
								sbId.append(",");
							}
						}
						classId = sbId.toString();
						tv_members.setText(sb.toString());
					}

				} else {
					// No data clears the label, so `teachNotice` will ask for a recipient again.
					classId = "";
					tv_members.setText("");
				}

				break;
			case PICK_FROM_CAMERA:
				// The camera wrote the photo to `tempFile` through `EXTRA_OUTPUT`; that file is
				// cropped next.
				if (tempFile != null) {
					startActionCrop(Uri.fromFile(tempFile));
				}
				break;
			case PICK_FROM_FILE:
				// The picker returns the address of the chosen image, which is cropped like a photo.
				startActionCrop(data.getData());
				break;
			case CROP_FROM_IMAGE:
				// The crop returns the bitmap in the "data" extra because `return-data` was
				// requested.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					WorkMessageItem workMessageItem = new WorkMessageItem();
					workMessageItem.setHeadLogoExt("png");
					// Named by `System.nanoTime()` so each photo gets a distinct name with a png
					// extension.
					workMessageItem.setHeadLogoName(System.nanoTime() + "");
					workMessageItem.setWorkHeadLogoFile(EduTools
							.bitmap2Bytes(photo));
					workMessageItems.add(workMessageItem);
					setExtraItem(workMessageItem);
					// Counted only after the item is stored, so a crop with no extras does not use
					// up one of the five slots.
					imgs++;
				}
				break;
			}
		}
	}

	/**
	 * Builds the photo source sheet pinned to the bottom at full width, shows it, and wires all
	 * three buttons to `mPictureOnClickListener`. The caller keeps the dialog so later taps
	 * re-show it instead of rebuilding it.
	 */
	private Dialog startImageDialog() {
		View view = getLayoutInflater().inflate(R.layout.photo_popup_window,
				null);
		Dialog dialog = new Dialog(this, R.style.ActionSheet);
		Window window = dialog.getWindow();
		window.setContentView(view);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(lp);
		dialog.show();
		Button camera_btn = (Button) view.findViewById(R.id.camera_btn);
		Button local_img_btn = (Button) view.findViewById(R.id.local_img_btn);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		camera_btn.setOnClickListener(mPictureOnClickListener);
		local_img_btn.setOnClickListener(mPictureOnClickListener);
		cancel.setOnClickListener(mPictureOnClickListener);
		return dialog;
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 200×200 with the bitmap returned inline. The
	 * answer arrives in `onActivityResult` under `CROP_FROM_IMAGE`, for both camera and gallery
	 * sources.
	 */
	private void startActionCrop(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200); // 设置输出的大小
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", false); // 人脸侦测

		intent.putExtra("return-data", true);

		startActivityForResult(intent, CROP_FROM_IMAGE);
	}

	/**
	 * Every capture goes to the same `tmp.jpg` under the app image path. Overwriting it is
	 * harmless because the cropped photo's bytes are copied into a `WorkMessageItem` before the
	 * next capture.
	 */
	private void startActionCamera() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		tempFile = null;
		tempFile = new File(LocalFileControl.getInstance(this).getIMGPath()
				+ File.separator + "tmp.jpg");
		intent.putExtra(
				MediaStore.EXTRA_OUTPUT, // 指定图片输出地址
				Uri.fromFile(tempFile));
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	/**
	 * Gallery pick asks for the same 200x200 inline crop, but pickers that ignore it return only
	 * the image's address, so the result goes to PICK_FROM_FILE, which starts the crop.
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200); // 设置输出的大小
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", false); // 人脸侦测
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PICK_FROM_FILE);

	}

	@Override
	public void onClick(View v) {
		// Limits are checked before opening anything: the fifth photo is allowed and the sixth
		// refused (`imgs` < 5), and the third clip is allowed and the fourth refused (`sounds` <
		// 3).
		switch (v.getId()) {
		case R.id.btn_pic:
			if (imgs < 5) {
				if (imageDialog == null) {
					imageDialog = startImageDialog();
				} else {
					imageDialog.show();
				}
			} else {
				Toast.makeText(getBaseContext(), "图片最多可以发送5张！",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_voice:
			if (sounds < 3) {
				voiceRecordDialog = createVoiceDialog();
			} else {
				Toast.makeText(getBaseContext(), "语音最多可以发送3段！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Each button first closes the sheet if it is showing, then starts the camera or gallery;
	 * cancel only closes it.
	 */
	private View.OnClickListener mPictureOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.camera_btn:

				if (imageDialog != null && imageDialog.isShowing()) {
					imageDialog.dismiss();
				}
				startActionCamera();
				break;
			case R.id.local_img_btn:
				if (imageDialog != null && imageDialog.isShowing()) {
					imageDialog.dismiss();
				}
				startImagePick();
				break;
			case R.id.cancel:
				if (imageDialog != null && imageDialog.isShowing()) {
					imageDialog.dismiss();
				}
				break;
			default:
				break;

			}
		}
	};

	/**
	 * Builds and shows the push-to-talk dialog: holding OK records, and releasing stops and moves
	 * on to the play dialog. Calling `show` before `setContentView` lets the custom layout replace
	 * the alert's default content. `okButton` and `recordImageView` point at this dialog's views
	 * until the next one is built.
	 */
	private Dialog createVoiceDialog() {


        final android.app.AlertDialog voiceAlertDialog = new AlertDialog.Builder(this).create();
        voiceAlertDialog.show();
        Window window = voiceAlertDialog.getWindow();
        window.setContentView(R.layout.app_voice_record_dialog);
        ImageButton close = (ImageButton) window.findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voiceAlertDialog.dismiss();
            }
        });
		okButton = (Button) window.findViewById(R.id.okBtn);
		okButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every event, so the button keeps receiving the matching
				// `ACTION_UP`; the state checks make repeated downs or ups no-ops.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (microphoneState != MIC_STATE_PRESSED) {
						voiceBtnTouchDown();
						microphoneState = MIC_STATE_PRESSED;
						okButton.setBackgroundResource(R.drawable.down_corner_btn_pressed);
						okButton.setTextColor(getResources().getColor(
								R.color.white));
					}
					break;
				case MotionEvent.ACTION_UP:
					if (microphoneState != MIC_STATE_DISABLED) {
						voiceBtnTouchUp();
						microphoneState = MIC_STATE_DISABLED;
						okButton.setBackgroundResource(R.drawable.down_corner_btn_normal);
						okButton.setTextColor(getResources()
								.getColor(R.color.green));
					}
					break;
				default:
					break;
				}

				return true;
			}
		});
		recordImageView = (ImageView) window.findViewById(R.id.icon_ht);
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = voiceAlertDialog.getWindow().getAttributes();
        // The dialog is 90% of the display width, for example 1080 px gives 972.
        lp.width = (int) (d.getWidth() * 0.9);
        voiceAlertDialog.getWindow().setAttributes(lp);
        return voiceAlertDialog;
    }
	/**
	 * Starts a recording: schedules the 1 × 60 × 1000 = 60000 ms limit, starts the mic animation
	 * if the background is an `AnimationDrawable`, stores the start time, then starts capture.
	 */
	private synchronized void voiceBtnTouchDown() {
		mHandler.postDelayed(minRecordTask, 1 * 60 * 1000);
		Drawable drawable = recordImageView.getBackground();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			animationDrawable.start();
		}
		starttime = System.currentTimeMillis();
		speech.startAudioRecord();
	}

	/**
	 * Fires only if the button is still held when the limit expires. The state is set to
	 * `DISABLED` before stopping, so the later `ACTION_UP` is ignored instead of stopping twice.
	 */
	private Runnable minRecordTask = new Runnable() {
		public void run() {
			if (microphoneState == MIC_STATE_PRESSED) {
				microphoneState = MIC_STATE_DISABLED;
				voiceBtnTouchUp();
				Toast.makeText(getApplicationContext(), "一次最大录制1分钟的语音消息",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Ends a recording: stops capture and the animation, resets the icon background, stores the
	 * length in `speech`, and cancels the pending limit task. Short clips are discarded; longer
	 * ones close the record dialog and open the play dialog.
	 */
	private synchronized void voiceBtnTouchUp() {
		speech.stopAudioRecord();
		Drawable drawable = recordImageView.getBackground();
		if (drawable != null && drawable instanceof AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
			if (animationDrawable.isRunning()) {
				animationDrawable.stop();
			}
		}
		recordImageView.setBackgroundResource(R.drawable.ht_animation);
		long timespan = System.currentTimeMillis() - starttime;

		speech.setTimespan(timespan);
		mHandler.removeCallbacks(minRecordTask);

		Log.d("Audiofile name: " + speech.getAudioFileName());

		//文件过小，不发送
		if (timespan < 800) {
			File file = new File(speech.getAudioFileName());
			file.delete();
		}else {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (voiceRecordDialog != null && voiceRecordDialog.isShowing()) {
				voiceRecordDialog.dismiss();
			}

			showRecordPlayDialog();
		}
		
	}

	/**
	 * Shows the review dialog for the last recording. Play toggles playback with a countdown ring,
	 * record again closes the dialog and reopens the recorder, and publish stores the clip as an
	 * attachment. Each button first resyncs `audioplayerState` with the track's real run state,
	 * because playback may have ended on its own.
	 */
	private void showRecordPlayDialog() {


        final android.app.AlertDialog voicePlayAlertDialog = new AlertDialog.Builder(this).create();
        voicePlayAlertDialog.show();
        Window window = voicePlayAlertDialog.getWindow();
        window.setContentView(R.layout.app_voice_record_play_dialog);
        final CircleProgressBar circleProgressBar = (CircleProgressBar) window.findViewById(R.id.id_circle_progress_bar_stroke);
        circleProgressBar.setProgress(100);
        ImageButton close = (ImageButton) window.findViewById(R.id.btn_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voicePlayAlertDialog.dismiss();
            }
        });

        final ImageButton btnPlay = (ImageButton) window.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speech.getAudioTrackRunState() == false) {
                    audioplayerState = PLAYER_STATE_STOP;
                }
                if (audioplayerState == PLAYER_STATE_STOP) {
                    audioplayerState = PLAYER_STATE_PLAY;
                    String pcmFile = speech.getAudioFileName();
                    if (pcmFile != null && !pcmFile.equals("") && !pcmFile.equals("null")) {
                        Log.d(getClass().toString(), "read pcm file name:" + pcmFile);
                        int streamType = EyuPreference.I().getInt("streamType", AudioManager.STREAM_MUSIC);
                        speech.startAudioTrack(pcmFile);

                        btnPlay.setBackgroundResource(R.drawable.icon_record_pause);
                        // Ticks every 100 ms; progress is the remaining share of the clip length,
                        // so a 2000 ms clip with 500 ms left shows 25.
                        playCountDownTimer = new CountDownTimer(speech.getTimespan(), 100) {
                            @Override
                            public void onTick(long l) {
                                circleProgressBar.setProgress((int) ((l * 1.0 / speech.getTimespan()) * 100));
                            }

                            @Override
                            public void onFinish() {
                                circleProgressBar.setProgress(100);
                                btnPlay.setBackgroundResource(R.drawable.icon_record_play);
                            }
                        }.start();
                    } else {
                        audioplayerState = PLAYER_STATE_STOP;
                        Toast.makeText(getApplicationContext(), "正在加载语音，请稍后重试...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    audioplayerState = PLAYER_STATE_STOP;
                    speech.stopAudioTrack();
                    btnPlay.setBackgroundResource(R.drawable.icon_record_play);
                }
            }
        });
        Button btnRecord = (Button) window.findViewById(R.id.recordBtn);

        btnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speech.getAudioTrackRunState() == false) {
                    audioplayerState = PLAYER_STATE_STOP;
                }
                if (audioplayerState == PLAYER_STATE_PLAY) {
                    audioplayerState = PLAYER_STATE_STOP;
                    speech.stopAudioTrack();
                }
                if (voicePlayAlertDialog != null && voicePlayAlertDialog.isShowing()) {
                    voicePlayAlertDialog.dismiss();
                }
                // Simulates a tap on the voice button, so the `sounds` limit is checked again
                // before a new record dialog opens.
                findViewById(R.id.btn_voice).performClick();
            }
        });
        Button btnPublish = (Button) window.findViewById(R.id.publishBtn);
        btnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speech.getAudioTrackRunState() == false) {
                    audioplayerState = PLAYER_STATE_STOP;
                }
                if (audioplayerState == PLAYER_STATE_PLAY) {
                    audioplayerState = PLAYER_STATE_STOP;
                    speech.stopAudioTrack();
                }
                if (voicePlayAlertDialog != null && voicePlayAlertDialog.isShowing()) {
                    voicePlayAlertDialog.dismiss();
                }
                WorkMessageItem workMessageItem = new WorkMessageItem();
                workMessageItem.setSign(true);
                workMessageItem.setSoundFileExt("pcm");
                String file_path = speech.getAudioFileName();
                // The name is the file name without folder or extension, so ".../abc123.pcm" gives
                // "abc123".
                workMessageItem.setSoundFileName(file_path.substring(file_path.lastIndexOf("/") + 1, file_path.lastIndexOf(".")));
                workMessageItem.setSoundFile(file_path);
                workMessageItem.setTimeLength(speech.getTimespan() + "");
                LocalFileControl readioFile = LocalFileControl.getInstance(CreateNoticeActivity.this);
                readioFile.startControl(speech.getAudioFileName());
                // The whole recording is read into memory so its bytes travel inside the
                // attachment JSON.
                int size = (int) readioFile.getFileSize();
                byte[] readio = new byte[size];
                readioFile.read(0, readio, size);
                readioFile.closeControl();
                workMessageItem.setWorkSoundFile(readio);
                workMessageItems.add(workMessageItem);
                setExtraItem(workMessageItem);
                // Counted here; the limit itself is enforced on the next voice button tap.
                sounds++;
            }
        });
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = voicePlayAlertDialog.getWindow().getAttributes();
        lp.width = (int) (d.getWidth() * 0.9);
        voicePlayAlertDialog.getWindow().setAttributes(lp);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops playback on close only if a track is actually still running.
		if (speech.getAudioTrackRunState() == false) {
			audioplayerState = PLAYER_STATE_STOP;
		}
		if (audioplayerState == PLAYER_STATE_PLAY) {
			speech.stopAudioTrack();
		}
	}

	/**
	 * Adds a tile for an attachment: voice items (`isSign` true) get a duration label and
	 * tap-to-play, and photos get a thumbnail that opens a preview. `animImage` is pointed at the
	 * newest voice tile's icon, and a tap re-points it, so `voiceHandler` animates the tile being
	 * played.
	 */
	private void setExtraItem(final WorkMessageItem workMessageItem) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		extraLayout.setVisibility(View.VISIBLE);
		if (workMessageItem.isSign()) {

			final View item = layoutInflater.inflate(
					R.layout.app_homework_extra_item, null);
			animImage = (ImageView) item.findViewById(R.id.icon_sound);
			ImageView iv_read = (ImageView) item
					.findViewById(R.id.icon_sound_no_read);
			TextView tv_length = (TextView) item
					.findViewById(R.id.tv_time_length);
			iv_read.setVisibility(View.GONE);
			// `timeLength` holds the clip length in milliseconds as text, parsed back for display.
			tv_length.setText(EduTools.getVoicetimeDesc(Long
					.parseLong(workMessageItem.getTimeLength())));

			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Re-pointed before playing so the start and stop callbacks animate this
					// tile's icon rather than the last one added.
					animImage = (ImageView) item.findViewById(R.id.icon_sound);
					if (speech.getAudioTrackRunState() == false) {
						audioplayerState = PLAYER_STATE_STOP;
					}
					if (audioplayerState == PLAYER_STATE_STOP) {
						audioplayerState = PLAYER_STATE_PLAY;
						String pcmFile = workMessageItem.getSoundFile();
						if (pcmFile != null && !pcmFile.equals("")
								&& !pcmFile.equals("null")) {
							Log.d(getClass().toString(), "read pcm file name:"
									+ pcmFile);
							int streamType = EyuPreference.I().getInt(
									"streamType", AudioManager.STREAM_MUSIC);
							speech.startAudioTrack(pcmFile);
						} else {
							audioplayerState = PLAYER_STATE_STOP;
							Toast.makeText(getApplicationContext(),
									"正在加载语音，请稍后重试...", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						audioplayerState = PLAYER_STATE_STOP;
						speech.stopAudioTrack();
					}
				}
			});

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			extraLayout.addView(item, params);

		} else {
			View item = layoutInflater.inflate(
					R.layout.app_homework_extra_image_item, null);
			ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
			iv_logo.setImageBitmap(EduTools.bytes2Bimap(workMessageItem
					.getWorkHeadLogoFile()));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The preview receives the stored bytes, the same ones sent with the notice.
					ImageEntity imageEntity = new ImageEntity();
					imageEntity.setBitmap(workMessageItem.getWorkHeadLogoFile());
					Intent intent = new Intent(CreateNoticeActivity.this,
							PreImageActivity.class);
					intent.putExtra("imageEntity", imageEntity);
					startActivity(intent);

				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			extraLayout.addView(item, params);
		}

	}

	/**
	 * Forwards playback start and stop from `speech` as messages 1 and 2. `voiceHandler` is
	 * created on the main thread, so the animation is always changed there, whichever thread calls
	 * the listener.
	 */
	public AutoPlayListener autoPlayListener = new AutoPlayListener() {
		@Override
		public void stop() {
			Message message = voiceHandler.obtainMessage();
			message.what = 2;
			voiceHandler.sendMessage(message);
		}

		@Override
		public void playing() {
			Message message = voiceHandler.obtainMessage();
			message.what = 1;
			voiceHandler.sendMessage(message);
		}
	};
	/**
	 * Message 2 stops the current tile's animation if running, and any other message starts it.
	 * Both paths cast the icon's drawable to `AnimationDrawable`.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					if (anim.isRunning()) {
						anim.stop();
					}
				}
				break;
			default:
				if (animImage != null) {
					AnimationDrawable anim = (AnimationDrawable) animImage
							.getDrawable();
					anim.start();
				}

			}
		};
	};
}
