/*
 * Runs a camera screen that scans QR codes and acts on the decoded text. The camera opens only
 * once a preview surface exists. onResume either opens it at once or waits for surfaceCreated, and
 * onPause stops the decode handler and closes the camera driver. Both decode callbacks pass the
 * text to handleDecode(String). If the activity was started with ACTION_GETQRCODE, that method
 * returns the text to the caller. Otherwise an all-digit code is looked up on the server and then
 * opens a resource or a capture screen, and a link asks before it opens. Most error and cancel
 * paths end in restartPreview, which resumes scanning.
 */
package com.cylalix.app.educloud.qrcodescan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.DecodeHandle;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.cylalix.app.educloud.answercard.ImageTools;
import com.cylalix.app.educloud.entity.QrcodeWork;
import com.cylalix.app.educloud.entity.ResourceInfo;
import com.cylalix.app.educloud.richscan.RichScanNewActivity;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.ui.UserType;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.io.IOException;

public class CaptureActivity extends BaseActivity implements DecodeHandle, SurfaceHolder.Callback {

	/**
	 * When the launching intent's action equals this string, handleDecode returns the decoded text
	 * as the activity result and does no processing.
	 */
	public static String ACTION_GETQRCODE = "com.qrcodescan.getqrcode";
	/**
	 * Extra key under which the decoded text is returned in ACTION_GETQRCODE mode.
	 */
	public static String QRCODE = "Qrcode";
	/**
	 * Created only once the camera driver is open, and cleared in onPause. While it is null,
	 * restartPreview sends nothing.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True from surfaceCreated until surfaceDestroyed. onResume reads it to decide whether to open
	 * the camera now or wait for the surface callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private BeepManager beepmanager;
	private CameraManager cameraManager;
	private static final int PICK_FROM_CAMERA = 1;
	private String mAction = null;
	/**
	 * Parsed server answer for the last all-digit code. It is null until a lookup succeeds, and
	 * handAction, getResourceInfo and onActivityResult read it afterwards.
	 */
	private QrcodeWork mQrcodeWork;
/**
 * Taken from the "homeworkId" extra and may be null. When it is non-empty it overwrites the
 * homework id in each parsed server answer.
 */
private String mHomeworkId = "";

	private ImageButton leftbtn;

	public static String TAG = "CaptureActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake for as long as this window shows the preview.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture_edu);

		hasSurface = false;

		inactivityTimer = new InactivityTimer(this);
		beepmanager = new BeepManager(this);

		cameraManager = new CameraManager(getApplication(),0);

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		// The viewfinder takes its frame geometry from the same CameraManager that opens the
		// camera.
		viewfinderView.setCameraManager(cameraManager);
		
		TextView titleview = (TextView) findViewById(R.id.title);
		leftbtn = (ImageButton) findViewById(R.id.leftBtn);
		if(titleview != null)
		{
			titleview.setText(getResources().getString(R.string.scanqrcode));
		}

		// Read once here. handleDecode compares it against ACTION_GETQRCODE for every scan.
		mAction = getIntent().getAction();
		mHomeworkId = getIntent().getStringExtra("homeworkId");
        getIntent().getStringExtra("qrcode");
		leftbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any dialog left from a lookup that was running before the pause.
		dismissdialog();

		beepmanager.updatePrefs();

		inactivityTimer.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();

		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped before the driver closes, so no decode work runs against a
		// released camera. It is nulled so that initCamera builds a new one on resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		
		inactivityTimer.onPause();
		beepmanager.close();
		cameraManager.closeDriver();
		// If no surface was ever created, the callback is removed so that a late surfaceCreated
		// cannot open the camera while the activity is paused.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);		
		}
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();

		super.onDestroy();
	}

	/**
	 * A valid barcode has been found: beep and handle its text.
	 * 
	 * @param result
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		
		beepmanager.playBeepSoundAndVibrate();

        String resultString = result.getText();

        // Passes the text to the shared String overload, which both decode callbacks use.
        handleDecode(resultString);		
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Precondition: a holder is required, because the driver renders its preview into it.
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// Both onResume and surfaceCreated can reach this method, so a second call returns early
		// instead of opening the camera twice.
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		// When opening fails, the error is logged and handler stays null. The screen then shows no
		// preview, and restartPreview has nothing to restart.
		try {
			cameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				handler = new CaptureActivityHandler(this, null, null,
                        null, cameraManager);
			}
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first callback while the flag is false opens the camera. A repeated callback
		// changes nothing.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume register the callback and wait, instead of
		// opening the camera on a surface that is gone.
		hasSurface = false;
		Log.i("CaptureActivity", "surfaceDestroyed=========");
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the activity stays open with scanning
		// stopped.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case PICK_FROM_CAMERA:
				// The path of the photo written by UseCameraActivity. It goes through
				// ImageTools.imageRotate90 before being forwarded with the current user id and
				// mQrcodeWork.
				String path = data.getStringExtra("image_path");

				ImageTools.imageRotate90(path);
				ImagePreviewQrcodeActivity.launchToCommit(CaptureActivity.this, path, UserInfo.getUserinfo().getUserId(),mQrcodeWork);
				finish();
				break;
			default:
				break;
			}
		}
	}
	 public void handleDecode(String result){

			// Caller mode: the scan result goes back unprocessed and nothing below runs.
			if(!TextUtils.isEmpty(mAction) && ACTION_GETQRCODE.equals(mAction)){
				Intent i = new Intent();
				i.putExtra(QRCODE, result);
				setResult(RESULT_OK, i);
				finish();
				return;
			}
			
			 // The dialog opens before the branches. Each later path either replaces its message
			 // or dismisses it.
			 showDialog("扫描成功");
			 qrcode = result;
			 // matches tests the whole string. For example "20481" takes the server lookup, while
			 // "2048a" and "" fall through to the later branches.
			 String reg = "[0-9]+";
					if(result.matches(reg)){				
						RequestParams params = new RequestParams();
						params.addQueryStringParameter("userId", UserInfo.getUserinfo().getUserId());
						params.addQueryStringParameter("userType", UserInfo.getUserinfo().getUserType());
						params.addQueryStringParameter("resCode",qrcode);
						
						HttpUtils http = new HttpUtils();
						// Socket timeout of 60000 ms, which is 60 seconds.
						http.configSoTimeout(60000);
						
						Log.i("CaptureActivity", HttpActions.GET_WORKINFO_BY_SCAN_QRCODE);
						http.send(HttpMethod.GET, HttpActions.GET_WORKINFO_BY_SCAN_QRCODE, params, new RequestCallBack<String>() {
							@Override
							public void onStart() {
								setDialogMesssage("正在进行中...");
							}

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
									
							}
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// A response that arrives after finish() has begun is dropped, so
								// no dialog or popup is attached to a closing window.
								if (isFinishing()) return;
								dismissdialog();
								Log.i("CaptureActivity", responseInfo.result);
								// When the body is empty the dialog is closed and nothing else
								// happens. Scanning is not restarted on this path.
								if(!TextUtils.isEmpty(responseInfo.result))
								
								{
									Gson mg=new Gson();
									try
									{
										mQrcodeWork = mg.fromJson(responseInfo.result, QrcodeWork.class);
										
										// The homework id from the launching intent wins over
										// whatever the server sent.
										if(!TextUtils.isEmpty(mHomeworkId)){
											mQrcodeWork.homeworkId = mHomeworkId;
										}
										Log.i("CaptureActivity", mQrcodeWork.toString());

										// A resource marked forTeacher "Y" is refused for student
										// and parent accounts. OK, cancel and back all resume
										// scanning.
										if(!TextUtils.isEmpty(mQrcodeWork.data.resCodeInfo.forTeacher)
												&& mQrcodeWork.data.resCodeInfo.forTeacher.equals("Y")&&
													(UserInfo.getUserinfo().getUserType().equals(UserType.STUDENT.toString())||
															UserInfo.getUserinfo().getUserType().equals(UserType.PARENT.toString())))
											{
												AlertDialog.Builder b2 = new AlertDialog.Builder(CaptureActivity.this).setTitle(R.string.app_name)
														.setMessage("教师专用资源，无法访问")
														.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

															@Override
															public void onClick(DialogInterface dialog, int which) {
																restartPreview();
															}
														}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

															@Override
															public void onClick(DialogInterface dialog, int which) {
																restartPreview();
															}
														}).setOnCancelListener(new DialogInterface.OnCancelListener() {

															@Override
															public void onCancel(DialogInterface dialog) {
																restartPreview();

															}
														});
												b2.create();
												b2.show();
											}
											else if("0".equals(mQrcodeWork.data.resCodeInfo.doAction) && mQrcodeWork.data.resCodeInfo.resId == null){
												showNotifyPopupWindow("对应的资源没找到(资源ID为空)");
											}
											else if(!"0".equals(mQrcodeWork.data.resCodeInfo.doAction) && "1".equals(UserInfo.getUserinfo().getUserType())){
												showNotifyPopupWindow("您好！老师身份无需做题！");
											}
											else{
												// A doAction that is not numeric makes valueOf
												// throw, and the catch below shows the not-found
												// popup. A numeric value outside 0–3 matches no case
												// in handAction, so scanning stays stopped.
												handAction(Integer.valueOf(mQrcodeWork.data.resCodeInfo.doAction));
											}
										
									}catch(Exception e)
									{
										e.printStackTrace();
										showNotifyPopupWindow("服务器没有找到对应的二维码资源！");
									} 
								}
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								if (isFinishing()) return;
							    showNotifyPopupWindow("资源获取失败！");
							
							}
						});
					} else if(result.startsWith("http://")) {
						
						AlertDialog.Builder b2 = new AlertDialog.Builder(this).setTitle(R.string.app_name)
								.setMessage("是否打开此链接？" + result)
								.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Accepting opens the link in ResultActivity, and the
										// preview is not restarted. Declining or backing out
										// resumes scanning.
										Intent intent = new Intent(CaptureActivity.this, ResultActivity.class);
										intent.putExtra("url", result);
										// The user id is attached only when a logged-in user with
										// a non-empty id exists.
										if (UserInfo.getUserinfo() != null
												&& !TextUtils
														.isEmpty(UserInfo.getUserinfo().getUserId())) {
											intent.putExtra("userId", UserInfo.getUserinfo()
													.getUserId());
										}
										CaptureActivity.this.startActivity(intent);
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										restartPreview();
									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										restartPreview();
									}
								});
						b2.create();
						b2.show();
					} else {
						showNotifyPopupWindow("无法识别的二维码");
					}
				
	 }
		
private void showNotifyPopupWindow(String msg)
{
		// The popup is inflated without a parent and sized to the full display, so it covers the
		// preview completely.
		final View menuView = LayoutInflater.from(this).inflate(R.layout.popup_window_capturenotify, null);

		final int width = getResources().getDisplayMetrics().widthPixels;
		final int height = getResources().getDisplayMetrics().heightPixels;
		final PopupWindow mPopupWindow = new PopupWindow(menuView, width, height);

		TextView btnCancel;

		btnCancel = (TextView)menuView.findViewById(R.id.btnCancel);
		
		TextView tvMsg ;
		
		tvMsg = (TextView)menuView.findViewById(R.id.notifymsg);
		tvMsg.setText(msg);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				restartPreview();
			}
		});

		// As an int, -0x70000000 is 0x90000000, which is black at alpha 0x90 (144 of 255): a
		// translucent dark backdrop.
		ColorDrawable dw = new ColorDrawable(-0x70000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);

		// Every ACTION_UP resumes scanning. A touch outside the message box also dismisses the
		// popup, while a touch inside leaves it showing. Returning true consumes every event.
		menuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View view = menuView.findViewById(R.id.notifywindow);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect viewRect = new Rect();
				view.getHitRect(viewRect);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					if (!viewRect.contains(x, y)) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}

					restartPreview();
				}

				return true;
			}
		});

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.update();

		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		// The back button serves only as the anchor for the window token. Gravity.CENTER with
		// offset 0,0 centres the popup on screen.
		View parent = findViewById(R.id.leftBtn);

		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
}
private String qrcode;



private void restartPreview(){
	dismissdialog();
	// message code that makes the handler restart the preview and decoding; with no handler
	// there is no preview to restart
	if (handler != null) {
		handler.sendEmptyMessage(4102);
	}
}
private void handAction(int action){
	// Action codes come from the server's doAction. 0 fetches resource details and 1 opens the
	// camera and waits for a result here. 2 and 3 start video or audio capture and close this
	// screen.
	switch (action) {
	case 0://打开资源
		getResourceInfo(mQrcodeWork.data.resCodeInfo.resId);
		break;
	case 1://拍摄照片
		Intent intent = new Intent(CaptureActivity.this, UseCameraActivity.class);
		startActivityForResult(intent,PICK_FROM_CAMERA);
		break;	
	case 2://拍摄视频
		QrcodeVideoRecordActivity.launchToCommit(this, mQrcodeWork);
		finish();
		break;	
	case 3://录音
		QrcodeAudioRecordActivity.launchToCommit(this, mQrcodeWork);
		finish();
		break;		

	}
}

private void getResourceInfo(String resId){
	// Second lookup, reached only for action 0. The earlier check has already rejected a null
	// resId.
	RequestParams params = new RequestParams();
	params.addQueryStringParameter("userId", UserInfo.getUserinfo().getUserId());
	params.addQueryStringParameter("userType", UserInfo.getUserinfo().getUserType());
	params.addQueryStringParameter("resId", resId);
	
	HttpUtils http = new HttpUtils();
	// Socket timeout of 60000 ms, the same 60 seconds used by the code lookup.
	http.configSoTimeout(60000);
	
	Log.i("CaptureActivity", HttpActions.GET_LISTEN_BY_SCAN_QRCODE);
	http.send(HttpMethod.GET, HttpActions.GET_LISTEN_BY_SCAN_QRCODE, params, new RequestCallBack<String>() {
		@Override
		public void onStart() {
		super.onStart();
		setDialogMesssage("解析资源");
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			// As in the code lookup, a late response after finish() has begun is ignored.
			if (isFinishing()) return;
			dismissdialog();
			Log.i("CaptureActivity", responseInfo.result);
			if(!TextUtils.isEmpty(responseInfo.result)){
				Gson mg=new Gson();
				try{
					ResourceInfo resourceInfo = mg.fromJson(responseInfo.result, ResourceInfo.class);
					// Only the result code "000000" opens the resource. Any other code shows the
					// failure popup, whose closing resumes scanning. A response body that is empty
					// closes the dialog and shows nothing, and scanning does not restart.
					if("000000".equals(resourceInfo.getResult())){
						Intent i1 = new Intent(CaptureActivity.this, RichScanNewActivity.class);
						i1.putExtra("resinfo", resourceInfo);
						startActivity(i1);
					} else {
						showNotifyPopupWindow("资源获取失败");
					}
				}catch(Exception e){
					e.printStackTrace();
					showNotifyPopupWindow("资源获取失败");
				}
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			if (isFinishing()) return;
			dismissdialog();
		showNotifyPopupWindow("资源获取失败");	
		}
	});
}

	/**
	 * The byte-array decode callback. Unlike the Bitmap overload, it also resets the inactivity
	 * timer before beeping.
	 */
	@Override
	public void handleDecode(Result rawResult, byte[] originalbitmap) {
		inactivityTimer.onActivity();
		beepmanager.playBeepSoundAndVibrate();

		String resultString = rawResult.getText();

		handleDecode(resultString);
	}

}
