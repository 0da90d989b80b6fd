/*
 * Previews one photographed page and uploads it, either alone or together with a whole homework
 * set, to HttpActions.PAI_UPLOAD. The launching intent supplies the image path, an optional qrcode
 * and an action; the action string com.cylalix.app.eyu.SUBMIT_HOMEWORK switches on homework mode.
 * In homework mode InitData reads a HomeWorkItem and conStructTopicView draws one badge per topic,
 * counting topics whose page photos are missing from the homework directory. That count must exist
 * before InitUI runs, because InitUI and onClick read it to choose between returning to take more
 * photos and posting every file in that directory. Both upload paths show progress in an
 * UploadDialog and open WebViewActivity with a non-empty response body.
 */
package com.cylalix.app.educloud.answercard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.EduCloudActivity;
import com.cylalix.app.educloud.entity.HomeWorkItem;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.entity.TopicPageInfo;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.ui.widget.FlowLayout;
import com.cylalix.app.ui.widget.UploadDialog;
import com.cylalix.app.utils.FileUtil;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ImageUtil;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import de.greenrobot.event.EventBus;

import java.io.File;

public class UploadActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Path of the previewed image from the "filePath" extra; the back button deletes this file.
	 */
	private String filePath;
	private UploadDialog mUploadDialog;
	private TextView btnUpload;
	private File outFile;
	/**
	 * Holds the intent action only when it is the homework-submit action and is set to null
	 * otherwise, so onClick can tell the two modes apart with an emptiness check.
	 */
	private String mAction = null;
	private int REQUESTCODE = 2;
	private HomeWorkItem mHomeworkItem = null;
	/**
	 * Sent as a body parameter only in single-page mode and only when non-empty.
	 */
	private String qrcode = "";
	/**
	 * Number of topics that are not type "3" and still have a coded page without a photo file,
	 * counted by conStructTopicView; while above zero the button reads "继续拍照" and only closes the
	 * screen.
	 */
	private int topicTotalfornosubmit = 0;
	/**
	 * Number of type "3" topics given the media badge; when no photos are missing this decides
	 * whether the tip bar shows the media notice.
	 */
	private int topicTotalmedia = 0;
	private TextView tvNotify;
	/**
	 * Built by conStructTopicView as "您还有", then one "第N题(第M页…)" entry per topic with missing
	 * photos, then "未拍照！".
	 */
	private String mNotifymsg = "";
	// 底部显示的通知tips
	View topicLinerlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_edu);
		// InitData runs first because it fills topicTotalfornosubmit, which InitUI reads to label
		// the upload button.
		InitData();
		InitUI();
	}

	private void InitData() {
		filePath = getIntent().getStringExtra("filePath");
		qrcode = getIntent().getStringExtra("qrcode");
		Log.i("UploadActivity", String.valueOf(qrcode));
		outFile = new File(filePath);
		mAction = getIntent().getAction();
		topicLinerlayout = findViewById(R.id.linerlayoutTip);
		tvNotify = (TextView)findViewById(R.id.notifyinfo);
		
		// Only this exact action enables homework mode; any other action, or none, falls through
		// to single-page mode.
		if(!TextUtils.isEmpty(mAction) && mAction.equals("com.cylalix.app.eyu.SUBMIT_HOMEWORK")){
			mHomeworkItem = (HomeWorkItem) getIntent().getSerializableExtra("homeworkitem");
			//设置显示题号信息
			if(mHomeworkItem != null){
				conStructTopicView();
			}
		}else{
			// Clearing the action here makes onClick send the single-page upload.
			mAction = null;
			topicLinerlayout.setVisibility(View.GONE);
		}
	}

	private void InitUI() {
		RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.title_bar);
		titlebar.setBackgroundColor(0xfff3f3f3);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("提交作业");

		ImageButton btnBack = (ImageButton) findViewById(R.id.leftBtn);
		btnBack.setOnClickListener(this);

		btnUpload = (TextView) findViewById(R.id.btn_upload);
		btnUpload.setOnClickListener(this);
		// For example, two topics with missing pages give a count of 2 and the label "继续拍照"; zero
		// gives "确认提交".
		if(topicTotalfornosubmit >0){
			btnUpload.setText("继续拍照");
		}else{
			btnUpload.setText("确认提交");
		}

		ImageView imgView = (ImageView) findViewById(R.id.imageview);
		// 展示预览图
		if (!TextUtils.isEmpty(filePath)) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opts);
			// ImageUtil picks the subsampling factor from the measured size and the 1920 * 1080
			// figure; the second decode then loads the reduced bitmap.
			opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1,
					1920 * 1080);
			// RGB_565 stores 2 bytes per pixel instead of 4, halving preview memory.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inJustDecodeBounds = false;
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
				imgView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mUploadDialog = new UploadDialog(this, R.style.Loading);
	}

	
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftBtn) {
			// Leaving through the title-bar back button removes the captured photo; the system
			// back key in onBackPressed does not.
			FileUtil.deleteFile(filePath);
			finish();
		} else if (id == R.id.btn_upload) {
			// 提交
			if (TextUtils.isEmpty(mAction)) {
				upload(outFile);
			} else {
				// With topics still missing photos, the button only closes this screen instead of
				// uploading.
				if(topicTotalfornosubmit > 0){
					finish();
				}else{
					uploadforhomework();
				}
			}
		}
	}

	private void upload(File outFile) {
		// A missing file ends the call silently, with no request and no message.
		if (outFile == null || !outFile.exists()) {
			return;
		}
		RequestParams params = new RequestParams();

		// Single-page requests send homeworkType "2" together with the user fields from UserInfo
		// and the image as pageImg.
		if (qrcode != null && !qrcode.isEmpty()) {
			params.addBodyParameter("qrcode", qrcode);
		}
		params.addBodyParameter("userId", UserInfo.singleInstance().getUserId());
		params.addBodyParameter("userName", UserInfo.singleInstance()
				.getUserName());
		params.addBodyParameter("classId", UserInfo.singleInstance()
				.getClassId());
		params.addBodyParameter("className", UserInfo.singleInstance()
				.getClassName());
		params.addBodyParameter("userType", UserInfo.singleInstance()
				.getUserType());
		params.addBodyParameter("homeworkType", "2");
		params.addBodyParameter("deviceos", "android");

		params.addBodyParameter("pageImg", outFile);
		HttpUtils http = new HttpUtils();
		// Socket timeout of 60 seconds; the homework upload uses 120 seconds.
		http.configSoTimeout(60000);

		Log.i("UploadActivity", HttpActions.PAI_UPLOAD);
		http.send(HttpRequest.HttpMethod.POST, HttpActions.PAI_UPLOAD, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						btnUpload.setEnabled(false);
						mUploadDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						if (isUploading) {
							mUploadDialog
									.setProgress((int) (current * 100 / total));
							// Once every byte is sent the progress dialog is replaced by the
							// "正在提取" dialog while the server replies.
							if (total == current) {
								mUploadDialog.dismiss();
								showDialog("正在提取");
							}
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> t) {
						btnUpload.setEnabled(true);
						dismissdialog();
						mUploadDialog.dismiss();
						// A non-empty body is handed to WebViewActivity as "content" and this
						// screen closes; an empty body leaves the user here with a retry message.
						if (!TextUtils.isEmpty(t.result)) {
							Intent intent = new Intent(UploadActivity.this,
									WebViewActivity.class);
							intent.putExtra("content", t.result);
							startActivity(intent);
							finish();
						}else{
							Toast.makeText(            UploadActivity.this, "你的网络状况不大好，请稍后重试", Toast.LENGTH_SHORT).show();
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						btnUpload.setEnabled(true);
						dismissdialog();
						mUploadDialog.dismiss();
						Toast.makeText(UploadActivity.this,
								getString(R.string.msg_nonetwork),
								Toast.LENGTH_SHORT).show();

					}
				});

	}

	private void uploadforhomework() {

		// Homework mode needs the item from the intent; without it only a toast is shown.
		if (mHomeworkItem == null) {
			ToastUtil.showToast(getApplicationContext(), "作业信息有误！！！");
			return;
		}

		RequestParams params = new RequestParams();

		params.addBodyParameter("userId", UserInfo.singleInstance().getUserId());
		params.addBodyParameter("userName", UserInfo.singleInstance()
				.getUserName());
		params.addBodyParameter("classId", UserInfo.singleInstance()
				.getClassId());
		params.addBodyParameter("className", UserInfo.singleInstance()
				.getClassName());
		params.addBodyParameter("userType", UserInfo.singleInstance()
				.getUserType());
		params.addBodyParameter("homeworkType", "1");
		// Sends an empty string when getMyHomeworkId is null or empty.
		params.addBodyParameter(
				"homeworkId",
				TextUtils.isEmpty(mHomeworkItem.getMyHomeworkId()) ? ""
						: mHomeworkItem.getMyHomeworkId());
		params.addBodyParameter("deviceos", "android");

		String pageName = "pageImg";

		// Every file in the homework directory is attached, not only the previewed one.
		File[] files = FileUtil.getDirectoryFiles(FileUtil.getHomeworkPath());
		int i = 0;
		if (files != null && files.length > 0) {
			for (File fileitem : files) {
				Log.i("UploadActivity", fileitem.getPath());
				// The first file goes under pageImg and later ones under pageImg plus their index,
				// e.g. three files become pageImg, pageImg1 and pageImg2; with no files the
				// request is sent with no image fields.
				if (i == 0) {
					params.addBodyParameter(pageName, fileitem);
				} else {
					params.addBodyParameter(pageName + i, fileitem);
				}
				i++;
			}
		}

		HttpUtils http = new HttpUtils();
		http.configSoTimeout(120000);

		Log.i("UploadActivity", HttpActions.PAI_UPLOAD);
		http.send(HttpRequest.HttpMethod.POST, HttpActions.PAI_UPLOAD, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						btnUpload.setEnabled(false);
						mUploadDialog.show();
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						if (isUploading) {
							mUploadDialog
									.setProgress((int) (current * 100 / total));
							if (total == current) {
								mUploadDialog.dismiss();
								showDialog("正在提取");
							}
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> t) {
						btnUpload.setEnabled(true);
						dismissdialog();
						mUploadDialog.dismiss();
						if (!TextUtils.isEmpty(t.result)) {
							Intent intent = new Intent(UploadActivity.this,
									WebViewActivity.class);
							intent.putExtra("content", t.result);
							startActivity(intent);
							finish();
						} else {
							Toast.makeText(UploadActivity.this,
									getString(R.string.msg_nonetwork),
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						btnUpload.setEnabled(true);
						dismissdialog();
						mUploadDialog.dismiss();
						Toast.makeText(UploadActivity.this,
								getString(R.string.msg_nonetwork),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Builds a full-screen popup with msg and two buttons: cancel opens EduCloudActivity and OK
	 * closes this activity, both after dismissing the popup.
	 */
	private void showNotifyPopupWindow(String msg) {

		// 设置popupWindow布局文件
		// PopupWindow需要设置宽度和高度
		// 设置popupWindow的效果
		final View menuView = LayoutInflater.from(this).inflate(
				R.layout.popup_window_submitnotify, null);
		int width = this.getResources().getDisplayMetrics().widthPixels;
		int height = this.getResources().getDisplayMetrics().heightPixels;

		final PopupWindow mPopupWindow = new PopupWindow(menuView, width,
				height);
		TextView btnCancel = (TextView) menuView.findViewById(R.id.btnCancel);
		TextView btnOK = (TextView) menuView.findViewById(R.id.btnOK);
		TextView tvMsg = (TextView) menuView.findViewById(R.id.notifymsg);
		tvMsg.setText(msg);
		TextView tvextmsg = (TextView) menuView.findViewById(R.id.tvextmsg);
		tvextmsg.setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				Intent i = new Intent(UploadActivity.this, EduCloudActivity.class);
				startActivity(i);
			}
		});

		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				finish();
			}
		});
		// 0x90000000 is black at alpha 0x90, dimming the screen behind the dialog box.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// Consumes every touch on the popup root; on ACTION_UP outside the notifywindow hit
		// rectangle it dismisses, so taps on the dimmed area close the popup.
		menuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = menuView.findViewById(R.id.notifywindow);
				int x = (int) event.getX();
				int y = (int) event.getY();

				Rect r = new Rect();
				view.getHitRect(r);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!r.contains(x, y)) {
						if (mPopupWindow != null
								&& mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				}
				return true;
			}
		});

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		// 以标题栏作为弹窗的锚点
		View parent = findViewById(R.id.title_bar);
		// 设置popupWindow的显示效果
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	
	}

	/**
	 * Rebuilds the topic badges and updates topicTotalfornosubmit, topicTotalmedia and mNotifymsg;
	 * repeated calls would add to the counters, since they are never reset here.
	 */
	private void conStructTopicView() {
		float density = getResources().getDisplayMetrics().density;

		FlowLayout flowlayout = (FlowLayout) findViewById(R.id.flowlayout);
		flowlayout.removeAllViews();
		mNotifymsg = "您还有";
		int size = mHomeworkItem.getTopicList().size();
		for (int i = 0; i < size; i++) {
			TopicItem item = mHomeworkItem.getTopicList().get(i);
			TextView topicView = new TextView(this);
			// Badges are 30dp squares with 4dp margins, e.g. density 2.0 gives 60 px sides and 8
			// px margins.
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
					(int) (30 * density), (int) (30 * density));
			int my = (int) (4 * density);
			layoutparams.setMargins(my, my, my, my);
			// despatch the page status

			if ("3".equals(item.getTopicStatus())) {
				// Topic status "3" gets the grey submitted style without checking any files.
				topicView.setBackgroundResource(R.drawable.shape_topic_submit);
				topicView.setTextColor(0xffcacbcb);
			} else {
				if (item.getTopicPageList() != null
						&& item.getTopicPageList().size() > 0) {
					int step = 0;
					int coded = 0;
					String tempPagenum = "";
					for (TopicPageInfo pageinfo : item.getTopicPageList()) {
						String pageResCode = pageinfo.getPageResCode();
						if (!TextUtils.isEmpty(pageResCode)
								&& !"3".equals(item.getTopicType())) {
							// Only pages with a page code in a topic not of type "3" are checked;
							// a photo counts as present when a file named by that code exists in
							// the homework directory.
							coded++;
							String topicfilepath = FileUtil.getHomeworkPath()
									+ File.separator + pageResCode;
							File topicfile = new File(topicfilepath);
							if (topicfile.isFile() && topicfile.exists()) {
								step++;
							} else {
								String temp = "第" + pageinfo.getTopicPageNum()
										+ "页";
								// Missing pages are joined with commas, e.g. pages 2 and 4 give
								// "第2页,第4页".
								if (TextUtils.isEmpty(tempPagenum)) {
									tempPagenum += temp;
								} else {
									tempPagenum += ",";
									tempPagenum += temp;
								}
							}
						}
					}

					// A topic counts as photographed when every page that carries a page code has
					// its file; one with no file found (also when none of its pages carries a
					// code) does not. For example, 2 coded pages with 2 files found is submitted,
					// and 2 with 1 found is not.
					if (step != 0 && step == coded) {
						topicView
								.setBackgroundResource(R.drawable.shape_topic_submit);
						topicView.setTextColor(0xffcacbcb);
					} else {

						// Type "3" topics never count a coded page, so step stays 0 and they
						// always reach this branch and get the media badge.
						topicView.setTextColor(0xffffffff);
						if (!"3".equals(item.getTopicType())) {
							// 改变底部通知栏内容
							String topicinfo = "第" + item.getTopicNum() + "题("
									+ tempPagenum + ")";
							mNotifymsg = mNotifymsg + topicinfo;
							// A comma follows every entry except one at the last list index, e.g.
							// topics 1 and 2 missing with 2 last give "第1题(第2页),第2题(第1页)".
							if (i < size - 1) {
								mNotifymsg += ",";
							}
							topicView
									.setBackgroundResource(R.drawable.shape_topic_nosubmit);
							topicTotalfornosubmit++;
						} else {
							topicTotalmedia++;
							topicView
							.setBackgroundResource(R.drawable.shape_topic_media);
						}
					}
				} else {
					// A topic with no page list is drawn as submitted.
					topicView.setBackgroundResource(R.drawable.shape_topic_submit);
					topicView.setTextColor(0xffcacbcb);
				}
			}
			topicView.setTextSize(13);
			topicView.setGravity(Gravity.CENTER);
			topicView.setLayoutParams(layoutparams);

			topicView.setText(item.getTopicNum());
			flowlayout.addView(topicView);
		}
		mNotifymsg = mNotifymsg + "未拍照！";

		// Missing photos show the tip bar with its layout text; otherwise it shows the media
		// notice when media topics exist, and is hidden when there are none.
		if(topicTotalfornosubmit >0){
			topicLinerlayout.setVisibility(View.VISIBLE);
		}
		else
		{
			if(topicTotalmedia == 0){
				topicLinerlayout.setVisibility(View.GONE);
			}else{
				
				topicLinerlayout.setVisibility(View.VISIBLE);
				if(topicTotalmedia> 0){
					tvNotify.setText("蓝色题号为多媒体题,确认提交后,请在[我的作业]点右上角扫码然后扫描该题号对应的二维码!");
				}
					
			}
		}

	}

	@Override
	protected void onDestroy() {
		dismissdialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Posts the plain string event "sumbithomeworknotify" on the default EventBus before the
		// usual back handling closes the screen.
		EventBus.getDefault().post("sumbithomeworknotify");
		super.onBackPressed();
		
	}

}
