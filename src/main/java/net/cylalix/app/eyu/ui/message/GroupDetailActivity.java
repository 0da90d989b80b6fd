/*
 * Shows one chat group's details and lets the user change the group photo and message-notification
 * state, view members, history or the photo, and leave or dissolve the group. The group id comes
 * from the "chatId" intent extra. On each resume LoadGroupTask reads the Group row from the local
 * greenDAO database off the main thread and hands it to notifyInfo, which fills the views. Changes
 * go out through MsgGroupTask with numeric action codes: 7 for photo, 8 for state, 6 to dissolve
 * and 3 to leave. Confirmations come back as EventBus Bundles handled by onEventMainThread, so
 * registration in onCreate must be paired with unregistration in onDestroy.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Group;
import net.cylalix.app.eyu.db.GroupDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.task.MsgGroupTask;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.ArchivesImageActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.utils.StringFunction;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.RoundedImageView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class GroupDetailActivity extends SwipeBackActivity implements
		android.view.View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the three
	 * values must stay distinct.
	 */
	private static final int PICK_FROM_CAMERA = 1; // 相机
	private static final int PICK_FROM_FILE = 2; // 相册
	private static final int CROP_FROM_IMAGE = 3; // 截图

	private TextView groupName;
	private TextView groupId;
	private TextView groupNum;
	private RoundedImageView group_img;
	private LinearLayout member_ll;
	private LinearLayout setphoto_ll;

	private LinearLayout msgstate_ll;
	private TextView stateText;

	private LinearLayout groupfile_ll;
	private Button exitGroup;

	private ImageButton leftBtn;
	private TextView title;

	private String chatId;
	private String chatName;
	private String members;
	private String createrId;
	/**
	 * Labels indexed by the state codes "0", "1" and "2"; notifyInfo and the sheet buttons in
	 * onClick rely on this order.
	 */
	private String[] msgStatus = { "接收并提醒", "接收但不提醒", "屏蔽消息", };
	/**
	 * Mirrors the group's stored state string and is "0" until the group loads; onClick compares
	 * against it to skip sending an unchanged state.
	 */
	private String currentState = "0";

	private View photoView;
	private View msgView;
	private View line;
	/**
	 * Crop output target, set by startActionCrop and read when CROP_FROM_IMAGE returns, so a crop
	 * result is only usable after a crop was started from this instance.
	 */
	private File tempFile = null;
	private Dialog popDialog;
	private String group_img_uri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail);
		// Lets EventBus deliver Bundle and Intent posts to the onEventMainThread overloads.
		EventBus.getDefault().register(this);
		initUI();
	}

	private void initUI() {
		// Group id used as the database key and passed to every MsgGroupTask.
		chatId = getIntent().getStringExtra("chatId");
		chatName = getIntent().getStringExtra("chatName");

		title = (TextView) findViewById(R.id.title);
		title.setText("群资料");

		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);

		groupName = (TextView) findViewById(R.id.groupName);
		groupId = (TextView) findViewById(R.id.groupId);

		group_img = (RoundedImageView) findViewById(R.id.group_img);
		group_img.setOnClickListener(this);

		setphoto_ll = (LinearLayout) findViewById(R.id.setphoto_ll);
		setphoto_ll.setOnClickListener(this);
		line = findViewById(R.id.line);
		// Parent users cannot change the photo, so the row and its divider are hidden.
		if (EyuPreference.I().getUserType()
				.equals(UserType.PARENT.toString())) {
			setphoto_ll.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

		msgstate_ll = (LinearLayout) findViewById(R.id.msgstate_ll);
		msgstate_ll.setOnClickListener(this);

		member_ll = (LinearLayout) findViewById(R.id.member_ll);
		member_ll.setOnClickListener(this);
		groupNum = (TextView) findViewById(R.id.groupNum);

		exitGroup = (Button) findViewById(R.id.exitGroup);

		// Both sheet contents are inflated once and reused by startPopDialog; their buttons route
		// to the same onClick.
		photoView = getLayoutInflater().inflate(R.layout.photo_popup_window,
				null);
		msgView = getLayoutInflater().inflate(R.layout.msg_popup_window, null);

		Button camera_btn = (Button) photoView.findViewById(R.id.camera_btn);
		Button local_img_btn = (Button) photoView
				.findViewById(R.id.local_img_btn);
		Button cancel = (Button) photoView.findViewById(R.id.cancel);

		camera_btn.setOnClickListener(this);
		local_img_btn.setOnClickListener(this);
		cancel.setOnClickListener(this);

		Button receiveBtn = (Button) msgView.findViewById(R.id.receiveBtn);
		Button noTipBtn = (Button) msgView.findViewById(R.id.noTipBtn);
		Button shutMsgBtn = (Button) msgView.findViewById(R.id.shutMsgBtn);
		Button msgCancel = (Button) msgView.findViewById(R.id.msgCancel);

		receiveBtn.setOnClickListener(this);
		noTipBtn.setOnClickListener(this);
		shutMsgBtn.setOnClickListener(this);
		msgCancel.setOnClickListener(this);

		stateText = (TextView) findViewById(R.id.stateText);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume lets changes made in other screens show up when the user
		// returns.
		new LoadGroupTask().execute(chatId);
	}

	private class LoadGroupTask extends AsyncTask<String, Integer, Group> {
		@Override
		protected Group doInBackground(String... params) {
			if (params == null || params.length == 0)
				return null;
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			GroupDao groupDao = daoSession.getGroupDao();
			QueryBuilder<Group> gQb = groupDao.queryBuilder();
			// Matches on GroupId and uses the first row; no match yields null, which onPostExecute
			// reports with a toast.
			gQb.where(GroupDao.Properties.GroupId.eq(params[0]));
			List<Group> gList = gQb.list();
			if (gList != null && gList.size() > 0) {
				return gList.get(0);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Group result) {
			// Runs on the main thread, so notifyInfo may touch views directly.
			if (result != null) {
				notifyInfo(result);
			} else {
				ToastUtil.showToast(GroupDetailActivity.this, "获取群信息失败，请稍后再试");
			}
		}
	}

	private Dialog startPopDialog(View rootView) {
		// The same content view is reused for every dialog, and a view can have only one parent,
		// so it is detached from the previous dialog's window before being set again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		Dialog popDialog = new Dialog(GroupDetailActivity.this,
				R.style.ActionSheet);
		Window mWindow = popDialog.getWindow();
		mWindow.setContentView(rootView);
		LayoutParams lp = popDialog.getWindow().getAttributes();
		// Anchors the dialog to the bottom at full width, so it acts as an action sheet.
		lp.gravity = Gravity.BOTTOM;
		lp.width = LayoutParams.MATCH_PARENT;
		mWindow.setAttributes(lp);
		popDialog.show();
		return popDialog;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The group drawable is shown both when the URI is empty and when loading fails.
	 */
	public DisplayImageOptions displayOptions() {
		Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.considerExifParams(true);
		builder.showImageForEmptyUri(R.drawable.contanct_group);
		builder.showImageOnFail(R.drawable.contanct_group);
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		return builder.build();
	}

	private void notifyInfo(Group group) {
		groupName.setText(group.getGroupName());
		groupId.setText("群号：" + group.getGroupId());

		members = group.getMembers();
		if (!TextUtils.isEmpty(members)) {
			// The count shown is the size of the list StringFunction.stringToArray returns; when
			// members is empty, groupNum keeps its layout text.
			List<String> ids = StringFunction.stringToArray(members);
			groupNum.setText(ids.size() + "人");

		}

		String uri = group.getPhoto();
		if (!TextUtils.isEmpty(uri) && new File(uri).exists()) {
			uri = "file://" + uri;
			group_img_uri = uri;
			ImageLoader.getInstance().displayImage(uri, group_img,
					displayOptions());
		} else {
			ImageLoader.getInstance().displayImage("drawable://contanct_group",
					group_img, displayOptions());
		}

		String state = group.getState();
		currentState = state;
		// Empty or "0" maps to the first label; an unrecognised value leaves the label as it was,
		// but currentState still takes it.
		if (TextUtils.isEmpty(state) || "0".equals(state)) {
			stateText.setText(msgStatus[0]);
		} else if ("1".equals(state)) {
			stateText.setText(msgStatus[1]);
		} else if ("2".equals(state)) {
			stateText.setText(msgStatus[2]);
		}
		createrId = group.getCreaterId();
		// The creator sees the dissolve label instead of the leave label.
		if (EyuPreference.I().getPersonId().equals(createrId)) {
			exitGroup.setText("解散该群");
		}
	}

	/**
	 * Only Bundles whose "broadcast" matches the group broadcast string are handled; any other
	 * Bundle is ignored.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle == null)
			return;
		String broadCast = bundle.getString("broadcast");
		int action = bundle.getInt("action");
		if (TextUtils.isEmpty(broadCast)
				|| !broadCast.equals("net.cylalix.app.eyu.broadcast.Group")) {
			return;
		}
		switch (action) {
		case 7: // 群头像更新
			String uri = bundle.getString("groupPhoto");
			// The new photo overwrites the same path, so cached entries keyed by that URI and by
			// the fallback drawable are evicted before display; otherwise ImageLoader would show
			// the old bitmap.
			if (!TextUtils.isEmpty(uri) && new File(uri).exists()) {
				uri = "file://" + uri;
				MemoryCache memCache = ImageLoader.getInstance()
						.getMemoryCache();
				DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
				MemoryCacheUtils.removeFromCache(uri, memCache);
				MemoryCacheUtils.removeFromCache(
						"drawable://contanct_group", memCache);

				DiskCacheUtils.removeFromCache(uri, diskCache);
				DiskCacheUtils.removeFromCache("drawable://contanct_group",
						diskCache);
				group_img_uri = uri;
				ImageLoader.getInstance().displayImage(uri, group_img,
						displayOptions());
			}
			break;
		case 8: // 消息状态更新
			// Confirms a state change sent by setGroupState; the label was already set in onClick,
			// so only currentState changes here.
			String state = bundle.getString("state");
			currentState = state;
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {

		case PICK_FROM_CAMERA:// 拍照
			// UseCameraActivity returns its path under "image_path", while the picker uses
			// "single_path".
			String cameraPath = data.getStringExtra("image_path");
			if (cameraPath != null) {
				File cameraFile = new File(cameraPath);
				startActionCrop(cameraFile);
			}
			break;
		case PICK_FROM_FILE:// 相册
			String path = data.getStringExtra("single_path");
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				startActionCrop(file);
			}
			break;
		case CROP_FROM_IMAGE:
			// The flag is stored before the extras check, so it is set even when no extras come
			// back.
			EyuPreference.I().putBoolean("is_group_set_photo", true);
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop wrote into tempFile; CompressImage produces a compressed copy, which is
				// moved to the group photo directory as chatId + ".jpg". For chatId "g1" that
				// gives "g1.jpg", one file per group, replaced on each change.
				String groupPath = LocalFileControl.getInstance(this)
						.getGroupPhotoPath() + chatId + ".jpg";
				String getPath = CompressImage.newImagesPath(tempFile
						.getAbsolutePath());
				File newFile = new File(getPath);
				newFile.renameTo(new File(groupPath));

				Bitmap bitmap = BitmapFactory.decodeFile(groupPath);

				// Action 7 sends the new photo; the confirmation may also arrive as a Bundle with
				// action 7 in onEventMainThread.
				MsgGroupTask task = new MsgGroupTask(this, 7);
				task.setGroupId(chatId);
				task.setPhoto(groupPath);
				task.postMsg();

				MemoryCache memCache = ImageLoader.getInstance()
						.getMemoryCache();
				DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
				MemoryCacheUtils.removeFromCache("file://" + groupPath,
						memCache);
				MemoryCacheUtils.removeFromCache("drawable://contanct_group",
						memCache);
				DiskCacheUtils.removeFromCache("file://" + groupPath, diskCache);
				DiskCacheUtils.removeFromCache("drawable://contanct_group",
						diskCache);
				// Stored without the file scheme; the group_img click handler strips it anyway.
				group_img_uri = groupPath;
				group_img.setImageBitmap(bitmap);
			}
			break;
		}
	}

	/**
	 * Second route for a camera result: an Intent posted over EventBus with "Use_Camera_flag" set
	 * starts the crop in the same way as PICK_FROM_CAMERA.
	 */
	public void onEventMainThread(Intent data) {
		if (data != null) {
			boolean fromCameraFlag = data.getBooleanExtra("Use_Camera_flag",
					false);
			if (fromCameraFlag) {// 相机
				String cameraPath = data.getStringExtra("image_path");
				if (cameraPath != null) {
					File cameraFile = new File(cameraPath);
					startActionCrop(cameraFile);
				}
			}
		}
	}

	private void startActionCrop(File photoFile) {
		// Asks the system crop activity for a square (1:1) crop written to tempFile. Since
		// "return-data" is false, onActivityResult reads the file instead of a bitmap in the
		// extras.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// A fixed temporary name, so each crop overwrites the previous one.
		tempFile = new File(LocalFileControl.getInstance(this)
				.getGroupPhotoPath() + "/tmpCrop.jpg");
		intent.putExtra("output", Uri.fromFile(tempFile));
		intent.putExtra("noFaceDetection", false);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, CROP_FROM_IMAGE);
	}

	private void startActionCamera() {
		Intent intent = new Intent(this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);

	}

	// 选择照片上传
	private void startImagePick() {
		// Opens the app's own picker through a custom action; its result arrives under
		// PICK_FROM_FILE.
		Intent i = new Intent(
				"net.cylalix.app.eyu.ACTION_PICK_JIAXIAOBANG");
		startActivityForResult(i, PICK_FROM_FILE);
	}

	private void exitGroup() {
		// The request is posted from a new thread instead of the main thread. The creator sends
		// action 6 to dissolve the group; anyone else sends action 3 naming their own person id as
		// the removed user.
		new Thread(new Runnable() {
			public void run() {
				// Nothing is sent when the group id is missing.
				if (!TextUtils.isEmpty(chatId)) {
					// 群主解散群，其他成员退出群
					if (EyuPreference.I().getPersonId().equals(createrId)) {
						MsgGroupTask task = new MsgGroupTask(
								GroupDetailActivity.this, 6);
						task.setGroupId(chatId);
						task.postMsg();
					} else {
						MsgGroupTask task = new MsgGroupTask(
								GroupDetailActivity.this, 3);
						task.setGroupId(chatId);
						task.setDelUserName(EyuPreference.I().getPersonId());
						task.postMsg();
					}
				}
			};

		}).start();
	}

	/**
	 * Action 8 carries the state as a string "0" to "2", matching the msgStatus indexes.
	 */
	private void setGroupState(int state) {
		MsgGroupTask task = new MsgGroupTask(this, 8);
		task.setGroupId(chatId);
		task.setState(String.valueOf(state));
		task.postMsg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.member_ll:
			if (!TextUtils.isEmpty(members)) {
				Intent memIt = new Intent(this, GroupMemberActivity.class);
				memIt.putExtra("chatId", chatId);
				memIt.putExtra("members", members);
				startActivity(memIt);
			}
			break;
		case R.id.group_img:
			if (!TextUtils.isEmpty(group_img_uri)) {
				// Strips the scheme so the viewer gets a plain path, wrapped as a one-element JSON
				// array in ArchivesShow.picUrl and shown from index 0.
				group_img_uri = group_img_uri.replace("file://", "");
				List<String> new_images = new ArrayList<String>();
				new_images.add(group_img_uri);
				Gson gson = new Gson();
				Intent intent = new Intent(this, ArchivesImageActivity.class);
				ArchivesShow archive = new ArchivesShow();
				archive.setPicUrl(gson.toJson(new_images));

				intent.putExtra("index", 0);
				intent.putExtra(ArchivesShow.class.getSimpleName(), archive);
				intent.putExtra("displayNum", 1);

				startActivity(intent);
			}
			break;
		case R.id.setphoto_ll:
			popDialog = startPopDialog(photoView);
			break;
		case R.id.msgstate_ll:
			popDialog = startPopDialog(msgView);
			break;
		case R.id.msghistoryBtn:
			Intent intent = new Intent(this, ChatHistoryActivity.class);
			intent.putExtra("chatId", chatId);
			intent.putExtra("isGroup", 1);
			startActivity(intent);
			break;
		case R.id.exitGroup:
			exitGroup();
			break;

		case R.id.receiveBtn:
			if (popDialog != null && popDialog.isShowing()) {
				popDialog.dismiss();
			}
			// Choosing the current state only closes the sheet. Otherwise the change is sent and
			// the label updated at once, while currentState waits for the action 8 confirmation.
			if (!"0".equals(currentState)) {
				setGroupState(0);
				stateText.setText(msgStatus[0]);
			}
			break;
		case R.id.noTipBtn:
			if (popDialog != null && popDialog.isShowing()) {
				popDialog.dismiss();
			}
			if (!"1".equals(currentState)) {
				setGroupState(1);
				stateText.setText(msgStatus[1]);
			}
			break;
		case R.id.shutMsgBtn:
			if (popDialog != null && popDialog.isShowing()) {
				popDialog.dismiss();
			}
			if (!"2".equals(currentState)) {
				setGroupState(2);
				stateText.setText(msgStatus[2]);
			}
			break;
		case R.id.camera_btn:
			if (popDialog != null && popDialog.isShowing()) {
				popDialog.dismiss();
			}
			startActionCamera();
			break;
		case R.id.local_img_btn:
			if (popDialog != null && popDialog.isShowing()) {
				popDialog.dismiss();
			}
			startImagePick();
			break;
		// Both sheets' cancel buttons only dismiss whichever dialog is showing.
		case R.id.cancel:
		case R.id.msgCancel:
			if (popDialog != null && popDialog.isShowing()) {
				popDialog.dismiss();
			}
			break;

		}
	}

}
