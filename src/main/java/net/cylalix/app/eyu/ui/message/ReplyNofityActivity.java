/*
 * Shows a feedback conversation and lets the user send text and images to it. It loads stored
 * messages of type 22 from the local greenDAO database, oldest first, into a ListView. Text goes
 * out as an HTTP GET to the feedback endpoint; on success the sent text and a fixed reply are
 * saved locally and the list is reloaded. Images from the gallery, the camera result or a camera
 * Intent event are resampled, rewritten as JPEG, saved as pending messages and uploaded; a
 * successful upload is sent over the IM connection and reported through a second feedback request.
 * Progress and status changes go out as EventBus Bundles, and the activity stays registered on
 * EventBus from onCreate until onDestroy.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.message.adapter.ReplyAdapter;
import net.cylalix.app.eyu.utils.EduTools;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ImageFile;
import net.cylalix.app.eyu.utils.ImageUtil;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.utils.LocalFileControl;
import net.cylalix.app.eyu.widget.EmojiEditText;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONObject;

/**
 * One onClick serves the add, send, gallery and camera buttons. The more-options layout also gets
 * this listener, but no branch matches its id, so clicks on it do nothing.
 */
public class ReplyNofityActivity extends SwipeBackActivity implements View.OnClickListener{
	
	private ListView listview;
	
	private JyUser mJyUser;
	
	/**
	 * Same list instance that ReplyAdapter displays. LoadTask replaces its contents and
	 * sendMessageForImg appends to it, both on the main thread and each followed by
	 * notifyDataSetChanged.
	 */
	private List<Message> messages = new ArrayList<Message>();
	
	private ReplyAdapter replyAdapter;
	
	private EmojiEditText mEditText;
	private Button mSendBtn;
	
	private LinearLayout mRoot;
	private LinearLayout mMoreChatLayout;
	private ImageButton mAddBtn;
	private Button mPhotoBtn;
	private Button mCameraBtn;
	/**
	 * 拍照requestcode
	 */
	private static final int PICK_FROM_CAMERA = 201;
	/**
	 * 选择相册requestcode
	 */
	private static final int PICK_FROM_FILE = 202;
	private TextView title;
	private ImageButton leftBtn;

	/**
	 * UploadCallback.onSuccess fills it, buildPicUrls joins it, and imgFeedBack empties it once
	 * its request finishes. Uploads run asynchronously, so it can hold several URLs if some finish
	 * before an earlier feedback request returns.
	 */
	private List<String> mPicUrls = new ArrayList<String>();// 上传成功的图片url的集合
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread(Intent) receive camera events. Only Intent events
		// have a handler here, so the Bundles this class posts are not delivered back to it.
		EventBus.getDefault().register(this);
		setContentView(R.layout.reply_nofity_view);
		// The stored user under key "eyu.user" supplies the account, user type, school and class
		// fields of both feedback requests and the user type of locally inserted messages.
		mJyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
		initUI();
	}
	
	private void initUI(){
		
		title = (TextView) findViewById(R.id.title);
		title.setText("示例客服组");
		
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		
		listview = (ListView) findViewById(R.id.listview);
		replyAdapter = new ReplyAdapter(this,messages);
		listview.setAdapter(replyAdapter);
		// The list and the root layout share one touch listener, which hides the keyboard and
		// collapses the more-options panel.
		listview.setOnTouchListener(this.onTouchListener);
		
		mEditText = (EmojiEditText) findViewById(R.id.msg_edit);
		mSendBtn = (Button) findViewById(R.id.sendBtn);
		mSendBtn.setOnClickListener(this);
		
		mRoot = (LinearLayout) findViewById(R.id.replay_root);
		mRoot.setOnTouchListener(this.onTouchListener);
		
		mAddBtn = (ImageButton) findViewById(R.id.chat_add_reply);
		mAddBtn.setOnClickListener(this);
		
		mMoreChatLayout = (LinearLayout) findViewById(R.id.chat_more_replay);
		mMoreChatLayout.setOnClickListener(this);
		
		mPhotoBtn = (Button) findViewById(R.id.tuku_imbtn_reply);
		mPhotoBtn.setOnClickListener(this);
		
		mCameraBtn = (Button) findViewById(R.id.camera_imbtn_reply);
		mCameraBtn.setOnClickListener(this);
		
		// First load of type-22 messages; feedBack runs the same load again after each successful
		// send.
		new LoadTask().execute(22);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the current list without querying again, for example after returning from
		// the image picker.
		if(replyAdapter!=null){
			replyAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 反馈信息
	 */
	private void feedBack(){
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		String name = jyUser.getName();
		if(TextUtils.isEmpty(name)){
			name = jyUser.getAccount();
		}
		params.put("personName", EyuPreference.I().getRealName());
		if (jyUser != null) {
			params.put("phone", jyUser.getMobnum());
		}
		params.put("question", mEditText.getText().toString().trim());
		params.put("picUrl", "");
		params.put("contactWay", "");
		params.put("userName", mJyUser.getAccount());
		params.put("userType", mJyUser.getUsertype());
		params.put("schoolName", mJyUser.getOrganame());
		params.put("className", mJyUser.getClassname());
		params.put("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount()+"_platformCode", ""));
		params.put("phoneName", android.os.Build.MODEL);
		FinalHttp http = new FinalHttp();
		http.get(HttpActions.ASKAQUESTION, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(String t) {
				dismissdialog();
				// Must run before the text is cleared, because insertLocalMsg reads the message
				// content from the edit box.
				insertLocalMsg();
				mEditText.getText().clear();
				// Re-queries the database so the two newly inserted rows appear in the list.
				new LoadTask().execute(22);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The progress dialog is dismissed on this path too.
				dismissdialog();
				Log.d("T9"," onFailure = "+strMsg);
				Toast.makeText(ReplyNofityActivity.this, "反馈失败，请检查网络稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 图片反馈
	private void imgFeedBack() {
		if (mPicUrls != null && mPicUrls.size() == 0) {
			return;
		}

		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		AjaxParams params = new AjaxParams();
		params.put("personId", EyuPreference.I().getPersonId());
		String name = jyUser.getName();
		if (TextUtils.isEmpty(name)) {
			name = jyUser.getAccount();
		}
		params.put("personName", EyuPreference.I().getRealName());
		if (jyUser != null) {
			params.put("phone", jyUser.getMobnum());
		}
		params.put("question", "图片反馈");
		params.put("picUrl", buildPicUrls());
		params.put("contactWay", "无");
		params.put("userName", mJyUser.getAccount());
		params.put("userType", mJyUser.getUsertype());
		params.put("schoolName", mJyUser.getOrganame());
		params.put("className", mJyUser.getClassname());
		params.put("platformCode", EyuPreference.I().getString(EyuPreference.I().getAccount() + "_platformCode", ""));
		params.put("phoneName", android.os.Build.MODEL);
		params.put("phoneNum", mJyUser.getMobnum());
		params.put("email", mJyUser.getEmail());
		params.put("osVersion", android.os.Build.VERSION.RELEASE);
		params.put("versionName", EduTools.getVersionName(this));
		FinalHttp http = new FinalHttp();
		http.get(HttpActions.ASKAQUESTION, params, new AjaxCallBack<String>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String t) {
				clearImgUrls();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

				Toast.makeText(ReplyNofityActivity.this, "反馈失败，请检查网络稍后再试", Toast.LENGTH_SHORT).show();
				clearImgUrls();
			}
		});
	}

	/**
	 * <p>
	 * 拼接urls
	 * </p>
	 * 
	 * @return eg: "url1,url2,url3"
	 */
	private String buildPicUrls() {
		String urls = "";
		if (mPicUrls == null)
			return urls;
		int len = mPicUrls.size();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				urls += mPicUrls.get(i);
				if (i < len - 1) {
					urls += ",";
				}
			}
		}
		return urls;
	}

	/**
	 * 图片反馈完成后清空，为了下次操作
	 */
	private void clearImgUrls() {
		// Empties the list in place, so the same instance is reused by later uploads.
		if (mPicUrls != null) {
			mPicUrls.clear();
		}
	}
	
	/**
	 * Writes two rows to the message table, each with a random UUID id, type 22 and state 1: the
	 * user's trimmed text marked SEND, then the fixed thank-you reply marked RECEIVE. It then
	 * updates the history table and posts a Bundle with operate=insertOrReplace.
	 */
	private void insertLocalMsg(){
		DaoSession daoSession = EyuApplication.I.getDaoSession();
		MessageDao messageDao = daoSession.getMessageDao();
		final Message message = new Message();
		message.setMsgId(String.valueOf(UUID.randomUUID()));
		message.setFromId("888888");
		message.setFromName("示例客服组");
		message.setToId("");
		message.setUserType(String.valueOf(mJyUser.getUsertype()));
		message.setType(22);
		message.setSubType("0");
		message.setFromOrTo(Constant.MsgWay.SEND);
		message.setContent(mEditText.getText().toString().trim());
		message.setCreateTime(System.currentTimeMillis());
		message.setState(1);
		message.setReadTime(System.currentTimeMillis());
		messageDao.insertOrReplaceInTx(message);
		Message answerMsg = new Message();
		answerMsg.setMsgId(String.valueOf(UUID.randomUUID()));
		answerMsg.setFromId("888888");
		answerMsg.setFromName("示例客服组");
		answerMsg.setToId("");
		answerMsg.setUserType(mJyUser.getUsertype()+"");
		answerMsg.setType(22);
		answerMsg.setSubType("0");
		answerMsg.setFromOrTo(Constant.MsgWay.RECEIVE);
		answerMsg.setContent("感谢您的反馈，我们会尽快给您答复~");
		answerMsg.setCreateTime(System.currentTimeMillis());
		answerMsg.setState(1);
		answerMsg.setReadTime(System.currentTimeMillis());
		messageDao.insertOrReplaceInTx(answerMsg);
		HistoryDao historyDao = daoSession.getHistoryDao();
		QueryBuilder<Message> history_qb = historyDao.queryBuilder();
		final Message history = message.clone();
		// The history table keeps one row for type 22: it is inserted when none exists, otherwise
		// the first matching row is overwritten.
		history_qb.where(HistoryDao.Properties.Type.eq(22));
		List<Message> hList = history_qb.list();
		if(hList == null || hList.size() == 0){
			historyDao.insertInTx(history);
		}else{
			if(hList!=null&&hList.size()>0){
				Message m = hList.get(0);
				// Reusing the existing row's id makes insertOrReplace overwrite that row instead
				// of adding another history entry.
				history.setId(m.getId());
				historyDao.insertOrReplaceInTx(history);
			}
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("operate", "insertOrReplace");
		EventBus.getDefault().post(bundle);
	}
	
		
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideSoftInput();
			if (mMoreChatLayout != null
					&& mMoreChatLayout.getVisibility() == View.VISIBLE) {
				mMoreChatLayout.setVisibility(View.GONE);
			}
			// Returning false leaves the touch unconsumed, so the list still scrolls and the root
			// still gets its normal handling.
			return false;
		}
	};
	
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input method is active and some view has focus; the
		// focused view supplies the window token.
		if (imm != null && imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chat_add_reply) {
			mMoreChatLayout.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.sendBtn) {
			// Empty or whitespace-only input shows a toast and sends nothing.
			if(TextUtils.isEmpty(mEditText.getText().toString().trim())){
				Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				feedBack();
			}
		}else if(v.getId() == R.id.tuku_imbtn_reply){
			startImagePick();
		}else if(v.getId() == R.id.camera_imbtn_reply){
			startActionCamera();
		}
		
	}
	
	/**
	 * 跳转到图库
	 */
	private void startImagePick() {
		// Launches the picker through a custom action with a "limit" extra of 9. The chosen paths
		// come back in onActivityResult as the "all_path" string array under PICK_FROM_FILE.
		Intent i = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG");
		i.putExtra("limit", 9);
		startActivityForResult(i, PICK_FROM_FILE);
		mMoreChatLayout.setVisibility(View.GONE);
	}
	
	private void startActionCamera() {
		Intent intent = new Intent(this, UseCameraActivity.class);
		startActivityForResult(intent, PICK_FROM_CAMERA);
		mMoreChatLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled pick or capture changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PICK_FROM_FILE) {
				String[] all_path = data.getStringArrayExtra("all_path");
				// Paths are processed in order. An empty path shows a toast and returns, so later
				// paths are skipped while earlier ones have already been sent.
				for (String one_path : all_path) {
					if (TextUtils.isEmpty(one_path)) {
						Toast.makeText(this, "图片失效，请重新选择", Toast.LENGTH_SHORT).show();
						return;
					}
					ImageFile imgFile = new ImageFile(one_path);
					// The image is sampled with these limits, then written as JPEG to a new file
					// in the app image directory named by the current milliseconds. The new path,
					// not the original, is what gets sent.
					Bitmap bmp = imgFile.getBitmapSample(-1,
							1048576);
					one_path = LocalFileControl.getInstance(this).getIMGPath() + File.separator + System.currentTimeMillis() + ".jpg";
					imgFile.writeBitmapToFile(bmp, one_path,
							Bitmap.CompressFormat.JPEG, 51200);
					sendMessageForImg(one_path, 0, 0, 0);
					// The bitmap is recycled after the file is written, since sendMessageForImg
					// keeps only the path.
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			} else if (requestCode == PICK_FROM_CAMERA) {
				// The camera screen returns the captured file path in the "image_path" extra; it
				// goes through the same resample, rewrite and send steps as gallery images.
				String imgPath = data.getStringExtra("image_path");
				ImageFile imgFile = new ImageFile(imgPath);
				Bitmap bmp = imgFile.getBitmapSample(-1,
						1048576);
				imgPath = LocalFileControl.getInstance(this).getIMGPath() + File.separator + System.currentTimeMillis() + ".jpg";
				imgFile.writeBitmapToFile(bmp, imgPath,
						Bitmap.CompressFormat.JPEG, 51200);
				
				sendMessageForImg(imgPath, 0, 0, 0);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}
	}
	
	/**
	 * Builds a pending outgoing image message with subType "2" whose content is the local file
	 * path. The id comes from MessageIdHelper as a long, which uploadImg later parses back with
	 * Long.valueOf. It returns at once, before the background insert has finished.
	 */
	private Message sendMessageForImg(String content,double latitude,double longitude,long metaData) {
		Message message = new Message();
		long cmsgId = MessageIdHelper.getMe().getLongId();
		message.setMsgId(String.valueOf(cmsgId));
		message.setToId(String.valueOf(cmsgId));
		message.setType(22);
		message.setSubType("2");
		message.setFromId("888888");
		message.setFromName("示例客服组");
		message.setFromId(EyuPreference.I().getPersonId());
		message.setFromName(EyuPreference.I().getRealName());
		message.setUserType(EyuPreference.I().getUserType());
		message.setIsGroup(0);
		message.setIsOpen(false);
		message.setContent(content);
		message.setOldContent(content);
		message.setFromOrTo(Constant.MsgWay.SEND);
		// Times are shifted by the stored "Relative_time" offset, default 0: with a clock of
		// 1,000,000 and an offset of 300, both times become 999,700.
		long relative_time = EyuPreference.I().getLong("Relative_time", 0);
		message.setCreateTime(System.currentTimeMillis() - relative_time);
		message.setState(0);
		message.setReadTime(System.currentTimeMillis()-relative_time);
		message.setLatitude(latitude);
		message.setLongitude(longitude);
		message.setMetaData(metaData);
		// 0 marks the image as pending; updateSendImgStatus later sets 1 on success or 2 on
		// failure.
		message.setImgSendSuccess(0);
		new AsyncTask<Message, Integer, Boolean>(){

			@Override
			protected Boolean doInBackground(Message... params) {
				if (params == null || params.length == 0) {
					return false;
				}
				Message msg = params[0].clone();
				DaoSession daoSession = EyuApplication.I.getDaoSession();

				MessageDao messageDao = daoSession.getMessageDao();
				messageDao.insertInTx(msg);
				HistoryDao historyDao = daoSession.getHistoryDao();
				QueryBuilder<Message> qb = historyDao.queryBuilder();
				final Message history = params[0].clone();
				qb.where(HistoryDao.Properties.Type.eq(22));
				List<Message> hList = qb.list();
				if(hList == null || hList.size() == 0){
					historyDao.insertInTx(history);
				}else{
					if(hList!=null&&hList.size()>0){
						Message m = hList.get(0);
						history.setId(m.getId());
						historyDao.insertOrReplaceInTx(history);
					}
				}
				Bundle hisBundle = new Bundle();
				hisBundle.putString("operate", "update");
				hisBundle.putString("table", "history");
				EventBus.getDefault().post(hisBundle);
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if (result != null && result) {
					if (messages != null) {
						// The list gets the original message object, which UploadCallback later
						// updates with the uploaded URL content.
						messages.add(message);
					}
					replyAdapter.notifyDataSetChanged();
					if (listview != null) {
						// Selecting the last adapter position scrolls the newly added image into
						// view.
						listview.setSelection(listview.getAdapter().getCount()-1);
					}
					uploadImg(message);
				}
			}
			
		}.execute(message);
		return message;
	}
	
	/**
	 * 上传图片
	 * @param message
	 */
	private void uploadImg(final Message message) {
		// Uploads the local file named by the message content. The callback keeps the message, its
		// numeric id and the local path, which it needs to read the image size.
		if (message != null) {
			UploadFileManager manager = new UploadFileManager();
			File file = new File(message.getContent());
			manager.uploadForImg(file, new UploadCallback(message, Long.valueOf(message.getMsgId()),message.getContent()));
		}
	}
	
	/**
	 * 图片发送成功与失败的状态
	 * @param cmsId
	 * @param status
	 */
	private void sendImgSendStatus(long cmsId,int status) {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_img_progress", "loadend");
        mbBundle.putLong("cmsId", cmsId);
        mbBundle.putInt("status", status);
        EventBus.getDefault().post(mbBundle);
	}
	
	/**
	 * 图片上传进度
	 * @param cmsId
	 * @param progress
	 */
	private void sendImgProgressMsg(long cmsId,float progress) {
		Bundle mbBundle = new Bundle();
		mbBundle.putString("upload_img_progress", "onLoading");
        mbBundle.putLong("cmsId", cmsId);
        mbBundle.putFloat("progress", progress);
        EventBus.getDefault().post(mbBundle);
	}
	
	/**
	 * 处理拍照传送，消息事件
	 */
	public void onEventMainThread(Intent intent) {
		if (intent != null) {
			boolean isUsedCameraFlag = intent.getBooleanExtra("Use_Camera_flag", false);
			if (isUsedCameraFlag) {
				String imgPath = intent.getStringExtra("image_path");
				ImageFile imgFile = new ImageFile(imgPath);
				Bitmap bmp = imgFile.getBitmapSample(-1,1048576);
				imgPath = LocalFileControl.getInstance(this).getIMGPath() + File.separator + System.currentTimeMillis() + ".jpg";
				imgFile.writeBitmapToFile(bmp, imgPath,Bitmap.CompressFormat.JPEG, 51200);

				sendMessageForImg(imgPath, 0, 0, 0);
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
		}		
	}
	
	/**
	 * Loads messages whose type is among the given values, ordered by ascending creation time,
	 * showing the progress dialog for the duration. With no arguments the query is skipped and the
	 * list ends up empty.
	 */
	private class LoadTask extends
			AsyncTask<Integer, Integer, List<Message>> {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected List<Message> doInBackground(Integer... params) {
			List<Message> result = null;
			if (params != null && params.length != 0) {
				DaoSession daoSession = EyuApplication.I.getDaoSession();

				MessageDao messageDao = daoSession.getMessageDao();
				QueryBuilder<Message> mQb = messageDao.queryBuilder();
				mQb.where(MessageDao.Properties.Type.in(params));
				mQb.orderAsc(MessageDao.Properties.CreateTime);
				result = mQb.list();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			dismissdialog();
			if (result == null) {
				result = new ArrayList<Message>();
			}
			// Clear plus addAll keeps the instance the adapter holds, so notifyDataSetChanged
			// shows the new rows.
			messages.clear();
			messages.addAll(result);
			if(replyAdapter!=null){
				replyAdapter.notifyDataSetChanged();
			}
			if(listview!=null){
				listview.setSelection(listview.getAdapter().getCount()-1);
			}
		}
	}
	
	/**
	 * Tracks one image upload: the in-memory message, its numeric id used for the database lookup
	 * and events, and the local file path.
	 */
	class UploadCallback extends RequestCallBack<String> {
		private Message message;
		private long cmsId;
		private String content;

		public UploadCallback(Message message, long cmsId, String content) {
			this.message = message;
			this.cmsId = cmsId;
			this.content = content;
		}

		/**
		 * 上传成功
		 * 
		 * @param t
		 */
		@Override
		public void onSuccess(ResponseInfo<String> t) {
			/** * 内容格式： {"status":"200","url":"imgurl"} */
			Log.d("T12","onSuccess = "+t.result.toString());
			// Expects a response such as {"status":"200","url":"..."}. Any other status, an empty
			// url or unparsable JSON falls through to mark the send as failed with status 2.
			String json = t.result.toString();
			JSONObject object = JSONUtils.stringToJsonObject(json);
			if (object != null) {
				String status = object.optString("status");
				if ("200".equals(status)) {
					String url = object.optString("url");
					Log.d("T12","url = "+url);
					if (!TextUtils.isEmpty(url)) {
						mPicUrls.add(url);
						ImageSize imgSize = ImageUtil.getLocalImgSize(content);
						// The message content becomes "url,width,height" using the local file's
						// size; for url u and a 640x480 image that is "u,640,480".
						StringBuffer sb = new StringBuffer();
						sb.append(url).append(",").append(imgSize.getWidth())
								.append(",").append(imgSize.getHeight());
						message.setContent(sb.toString());
						UserMsgTask userMsgTask = new UserMsgTask(
								ReplyNofityActivity.this, message, cmsId);
						net.cylalix.app.eyu.im.filter.NetMessageData body = userMsgTask
								.packageMsg();
						// The message now carrying the remote URL is packaged by UserMsgTask and
						// sent over the IM connection before the database row is marked
						// successful.
						IMConnectorManager.getInstance().send(body);
						updateSendImgStatus(1, sb.toString());
						// Called after the URL was added to mPicUrls, so the feedback request
						// includes it.
						imgFeedBack();
						return;
					}
				}
			}
			updateSendImgStatus(2, null);
		}

		/**
		 * 上传过程
		 */
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading) {
				// The percentage uses long integer division before the cast: 512 of 2048 gives 25,
				// posted as 0.25. Any progress that rounds down to 0 is not posted.
				float value = (float) ((100 * current) / total);
				if(value > 0){
					sendImgProgressMsg(this.cmsId, value/100);
				}
			}
			super.onLoading(total, current, isUploading);
		}

		/**
		 * 上传失败
		 * 
		 * @param error
		 * @param msg
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			// Network failure marks the message as failed, the same as an unusable success
			// response.
			updateSendImgStatus(2, null);
		}

		/**
		 * 发送图片结果
		 * @param status
		 * @param content
		 */
		public void updateSendImgStatus(int status, String content) {
			DaoSession session = EyuApplication.I.getDaoSession();
			MessageDao messageDao = session.getMessageDao();
			QueryBuilder<Message> mQb = messageDao.queryBuilder();
			mQb.where(MessageDao.Properties.MsgId.eq(this.cmsId));
			List<Message> mList = mQb.list();
			if(mList != null && mList.size() > 0){
				Message m = mList.get(0);
				m.setImgSendSuccess(status);
				if (!TextUtils.isEmpty(content)) {
					m.setContent(content);
				}
				messageDao.insertOrReplaceInTx(m);
			}
			sendImgSendStatus(cmsId, status);
		}
	}
}
