/*
 * Scans a QR code on a homework sheet with the camera, or reads one from an album image, then
 * saves, crops and hands the picture to UploadActivity. Once the preview surface exists, the
 * camera is opened and a CaptureActivityHandler delivers each decode to handleDecode. handleDecode
 * writes the frame bytes into the homework directory, named after the QR text, and posts to
 * MyHandler. MyHandler calls onCaptureDone, which starts ImageCutTask; album picks reach the same
 * task through onActivityResult. In submit mode the QR code must match a page of the passed
 * HomeWorkItem, and the bImageTaskDispatching flag drops new decodes while a task is running.
 */
package com.cylalix.app.educloud.answercard;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.android.AmbientLightManager;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.DecodeHandle;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.RGBLuminanceSource;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.cylalix.app.educloud.entity.HomeWorkItem;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.entity.TopicPageInfo;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.FileUtil;
import com.cylalix.app.utils.ImageUtil;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.eduCloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class RecognizeHomeworkActivity extends BaseActivity implements OnClickListener, DecodeHandle, Callback {

	/**
	 * Intent action for submit mode: only with it is the "homeworkitem" extra read, and only then
	 * are QR codes checked against that item.
	 */
	public static final String ACTION_SUBMITHW = "com.cylalix.app.eyu.SUBMIT_HOMEWORK";
	private static final String TAG = "RecognizeHomeworkActivity";
	/**
	 * Request code for the album pick, matched again in onActivityResult.
	 */
	private static final int PICK_FROM_FILE = 2;
	/**
	 * True from surfaceCreated until surfaceDestroyed; onResume reads it to choose between opening
	 * the camera at once or waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * Created in initCamera, then quit and nulled in onPause, so restartPreview does nothing while
	 * the camera is closed.
	 */
	private CaptureActivityHandler caputerhandler;
	private ViewfinderView viewfinderView;
	private CameraManager cameraManager;
	private ImageView btnPai;
	private ImageView btnLight;
	private ImageView btnAlbum;
	private BeepManager beepmanager;
	private AmbientLightManager ambientLightManager;
	/**
	 * Tracks the torch state toggled by btn_light; the volume keys switch the torch directly
	 * without changing this field.
	 */
	private Boolean light = false;
	private InactivityTimer inactivityTimer;
	/**
	 * Static, and replaced in InitUI each time an instance is created; it reaches the activity
	 * only through a weak reference.
	 */
	private static MyHandler mhandler = null;
	private ImageView captureImage;
	/**
	 * Non-null only in submit mode; later code tests it for null to decide whether QR codes must
	 * be validated.
	 */
	String mAction = null;
	HomeWorkItem mHomeworkItem = null;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddKms", Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//防止锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_recognize);
		InitData();
		InitUI();
	}

	private void InitData() {
		mAction = getIntent().getAction();
		if (!TextUtils.isEmpty(mAction) && mAction.equals(ACTION_SUBMITHW)) {
			mHomeworkItem = (HomeWorkItem) getIntent().getSerializableExtra("homeworkitem");
		} else {
			mAction = null;
		}
		// Empties and recreates the homework directory off the main thread, so dirFile is assigned
		// while UI setup is already running.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//每次进入时会先清空当前的图片目录
				FileUtil.deleteDirectory(FileUtil.getHomeworkPath());
				dirFile = new File(FileUtil.getHomeworkPath());
				if (!dirFile.exists() || !dirFile.isDirectory()) {
					dirFile.mkdirs();
				}
			}
		}).start();
		
	}

	private void InitUI() {
		// Built on the main thread with the default Handler constructor, so messages posted from
		// handleDecode are handled on the main looper.
		mhandler = new MyHandler(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepmanager = new BeepManager(this);
		cameraManager = new CameraManager(getApplication(), 1);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);
		ambientLightManager = new AmbientLightManager(this);
		ImageButton btnBack = (ImageButton) findViewById(R.id.leftBtn);
		btnBack.setOnClickListener(this);
		btnPai = (ImageView) findViewById(R.id.btn_pai);
		btnPai.setOnClickListener(this);
		btnLight = (ImageView) findViewById(R.id.btn_light);
		btnLight.setSelected(light);
		btnLight.setOnClickListener(this);
		btnAlbum = (ImageView) findViewById(R.id.btn_album);
		btnAlbum.setOnClickListener(this);

		captureImage = (ImageView) findViewById(R.id.captureimage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the still image from the last capture when the screen is shown again, for example
		// after returning from UploadActivity.
		captureImage.setVisibility(View.GONE);
		beepmanager.updatePrefs();
		ambientLightManager.start(cameraManager);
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
		// The capture handler is stopped and dropped before the camera driver closes, so the next
		// initCamera builds a fresh one.
		if (caputerhandler != null) {
			caputerhandler.quitSynchronously();
			caputerhandler = null;
		}
		btnLight.setSelected(false);
		inactivityTimer.onPause();
		ambientLightManager.stop();
		beepmanager.close();
		cameraManager.closeDriver();
		// The surface callback is removed only when no surface exists; if the surface survives the
		// pause, the callback stays registered.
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
	 * Opens the camera on the surface and creates the capture handler once. It returns early if
	 * the camera is already open, which covers a surfaceCreated call arriving after onResume
	 * opened it. Open errors are only logged and leave caputerhandler null.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (caputerhandler == null) {
				caputerhandler = new CaptureActivityHandler(this, null, null, null, cameraManager);
			}
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice when the callback fires again for the same
		// surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		Log.i(TAG, "surfaceDestroyed=========");
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.leftBtn) {
			finish();
		} else if (id == R.id.btn_light) {
			// Inverts the stored state and then applies it to both the torch and the button's
			// selected look.
			light = !light;
			cameraManager.setTorch(light);
			btnLight.setSelected(light);
		} else if (id == R.id.btn_album) {
			openPhotos(PICK_FROM_FILE);
		}
	}

	/* 从相册选择图片完成 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Album result: the Uri is resolved to a file path, the file is copied into the homework
		// directory under a timestamped name, and that copy is cropped with QR detection. Any
		// exception in this path is only logged.
		getContentResolver();
		String imagepath = "";
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_FILE:
				try {
					Uri originalUri = data.getData();
					if (originalUri.toString().startsWith("file://")) {
						imagepath = originalUri.toString().substring(7);
					} else {
						// For content Uris, the path is read from the MediaStore DATA column of
						// the first row.
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							imagepath = cursor.getString(column_index);
						} else {
							ToastUtil.showToast(this, "获取图片地址失败!");
						}
						cursor.close();
					}
					if (!TextUtils.isEmpty(imagepath)) {
						File orifile = new File(imagepath);
						File dirFile = new File(FileUtil.getHomeworkPath());
						File newfile = new File(dirFile, dateFormat.format(new Date()) + ".jpg");
						FileUtil.copyfile(orifile, newfile, true);
						// The orientation is read from the original file, but the rotation is
						// applied to the copy, so the picked image stays untouched.
						if (ImageUtil.readPictureDegree(imagepath) == 90) {
							ImageTools.imageRotate90(newfile.getPath());
						}
						// Type "1" tells ImageCutTask that no QR text is known yet and it must
						// scan the image itself.
						new ImageCutTask().execute(new String[] { newfile.getPath(), "1" });
					}
				} catch (Exception e) {
					Log.e("PickImage" , e.toString());
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Runs on the main thread via MyHandler. A null path means the frame could not be saved: the
	 * user is told and the preview restarts. Otherwise a downsampled copy is shown and cropping
	 * starts.
	 */
	public void onCaptureDone(String imagepath, String qrcode) {
		Log.i(TAG, "onCaptureDone");
		if (imagepath != null) {
			Bitmap mbitmap = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 获取这个图片的宽和高
			options.inJustDecodeBounds = true;
			// The first pass decodes only the bounds into options, so the sample size can be
			// chosen before any pixels load.
			BitmapFactory.decodeFile(imagepath, options); // 此时返回bm为空
			// Passes a pixel budget of 1920×1080 to ImageUtil.computeSampleSize to limit the
			// memory used by the on-screen copy.
			options.inSampleSize = ImageUtil.computeSampleSize(options, -1, 1920 * 1080);
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which is enough for a
			// preview.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Log.i(TAG, "Samplesize=" + options.inSampleSize);
			options.inJustDecodeBounds = false;
			try {
				mbitmap = BitmapFactory.decodeFile(imagepath, options);
				captureImage.setImageBitmap(mbitmap);
				captureImage.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Type "0" passes the QR text from the camera decoder; the task starts even if the
			// preview bitmap failed to decode.
			new ImageCutTask().execute(new String[] { imagepath, "0",qrcode });
		} else {
			ToastUtil.showToast(this, "拍照失败, 请重新拍摄!");
			restartPreview();
		}
	}

	/**
	 * Shows a full-screen message popup. Cancel dismisses it, deletes the image at path and
	 * restarts the preview. Releasing a touch outside the notifywindow area dismisses it and
	 * restarts the preview without deleting the file.
	 */
	private void showNotifyPopupWindow(String msg, final String path) {
		final View menuView = LayoutInflater.from(this).inflate(R.layout.popup_window_capturenotify, null);
		final PopupWindow mPopupWindow;
		final String filePath = path;
		int windowWidth = getResources().getDisplayMetrics().widthPixels;
		int windowHight = getResources().getDisplayMetrics().heightPixels;
		mPopupWindow = new PopupWindow(menuView, windowWidth, windowHight);
		TextView btnCancel = (TextView) menuView.findViewById(R.id.btnCancel);
		TextView tvMsg = (TextView) menuView.findViewById(R.id.notifymsg);
		tvMsg.setText(msg);

		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				FileUtil.deleteFile(filePath);
				RecognizeHomeworkActivity.this.restartPreview();
			}
		});

		ColorDrawable dw = new ColorDrawable(0x90000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);

		menuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View layout = menuView.findViewById(R.id.notifywindow);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect rect = new Rect();
				// The hit rect is in menuView's coordinates, the same space as the event's x and
				// y, so contains() tells inside from outside.
				layout.getHitRect(rect);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!rect.contains(x, y)) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
							RecognizeHomeworkActivity.this.restartPreview();
						}
					}
				}
				// Consumes every touch, so nothing passes through to the preview behind the popup.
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

		// The back button only supplies a window token; Gravity.CENTER with zero offsets centres
		// the popup on screen.
		View rootview = findViewById(R.id.leftBtn);
		mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}

	/**
	 * Checks whether any page of any topic in mHomeworkItem has a non-empty page code equal to
	 * qrcode. It needs mHomeworkItem, so it is called only when mAction is non-null.
	 */
	private boolean checkImageQrcode(String qrcode) {
		boolean result = false;
		for (TopicItem topicItem : mHomeworkItem.getTopicList()) {
			for (TopicPageInfo pageinfo : topicItem.getTopicPageList()) {
				String pageQrcode = pageinfo.getPageResCode();
				if (!TextUtils.isEmpty(pageQrcode) && qrcode.equals(pageQrcode)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Decodes a QR code with a UTF-8 character-set hint. Returns null for a null bitmap or when
	 * any of the three decode exceptions is thrown.
	 */
	private Result scanningImage(Bitmap scanBitmap) {
		Result result = null;
		if (scanBitmap != null) {
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			try {
				result = reader.decode(bitmap1, hints);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The helpers return true on failure, so the GET_CONTENT chooser is tried only when no
	 * activity handles ACTION_PICK; if both fail, nothing happens.
	 */
	public void openPhotos(int actResultCode) {
		if (openPhotosNormal(actResultCode)) {
			if (openPhotosBrowser(actResultCode)) {

			}
		}
	}

	private boolean openPhotosNormal(int actResultCode) {
		boolean isError = true;
		Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
		innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			startActivityForResult(innerIntent, actResultCode);
			isError = false;
		} catch (ActivityNotFoundException exception) {
		}
		return isError;
	}

	private boolean openPhotosBrowser(int actResultCode) {
		String galleryAct = "android.intent.action.GET_CONTENT";
		boolean isError = true;
		Intent intent;
		intent = new Intent(galleryAct);
		intent.setType("image/*");
		Intent wrapperIntent = Intent.createChooser(intent, null);
		try {
			startActivityForResult(wrapperIntent, actResultCode);
			isError = false;
		} catch (ActivityNotFoundException exception) {
		}
		return isError;
	}
	
	/**
	 * Message 1 carries "path" and "qrcode" from a saved frame; message 2 signals that saving
	 * failed. Both are forwarded to onCaptureDone.
	 */
	static class MyHandler extends Handler {
		WeakReference<RecognizeHomeworkActivity> weak_activity = null;

		public MyHandler(RecognizeHomeworkActivity activity) {
			weak_activity = new WeakReference<RecognizeHomeworkActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				String imagepath = bundle.getString("path");
				String qrcode = bundle.getString("qrcode");
				weak_activity.get().onCaptureDone(imagepath,qrcode);
			} else if (msg.what == 2) {
				weak_activity.get().onCaptureDone(null, null);
			}

		}

	}

	/**
	 * Set at the start of ImageCutTask's background work and cleared in onPostExecute;
	 * handleDecode ignores decodes while it is true.
	 */
	public boolean bImageTaskDispatching = false;
	/**
	 * Assigned by the background thread started in InitData.
	 */
	public File dirFile;
	
	@Override
	public void handleDecode(Result rawResult, byte[] originalbitmap) {
		inactivityTimer.onActivity();
		if (!bImageTaskDispatching) {
			beepmanager.playBeepSoundAndVibrate();
			String qrcode = rawResult.getText();
			// store barcode image to homework dir
			Log.i(TAG, "qrcode:" + qrcode + ",imagelen:" + originalbitmap.length);
			// The QR text becomes the file name, so code "A12" gives "<homework dir>/A12.jpg".
			String filepath = FileUtil.getHomeworkPath() + File.separator + qrcode + ".jpg";
			File bitmappicture = new File(filepath);
			// A QR text such as "../x" would resolve outside the homework directory, so it is
			// reported as a failed save (message 2) instead.
			if (!isInHomeworkDir(bitmappicture)) {
				Message msg = Message.obtain();
				msg.what = 2;
				mhandler.sendMessage(msg);
				return;
			}
			try {
				// Creates the file if needed; the stream then overwrites any earlier bytes with
				// the same name.
				bitmappicture.createNewFile();
				Log.i(TAG, bitmappicture.getPath());
				FileOutputStream fos = new FileOutputStream(bitmappicture);
				fos.write(originalbitmap);
				fos.flush();
				fos.close();
				Message msg = Message.obtain();
				msg.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("path", bitmappicture.getPath());
				bundle.putString("qrcode", qrcode);
				msg.setData(bundle);
				mhandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = Message.obtain();
				msg.what = 2;
				mhandler.sendMessage(msg);
				FileUtil.deleteFile(bitmappicture.getPath());
			}
		}
	}

	/**
	 * Asks the capture handler to resume previewing and decoding; it has no effect while the
	 * camera is closed.
	 */
	private void restartPreview() {
		if (caputerhandler != null) {
			caputerhandler.sendEmptyMessage(R.id.restart_preview);
		}
	}

	/**
	 * Compares canonical paths, with a trailing separator added to the base, so a sibling such as
	 * ".../homework2/a" does not pass as inside ".../homework". An IOException counts as outside.
	 */
	private static boolean isInHomeworkDir(File file) {
		try {
			String base = new File(FileUtil.getHomeworkPath()).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Volume up turns the torch on and volume down turns it off, and both keys are consumed;
		// every other key gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			cameraManager.setTorch(true);
			btnLight.setSelected(true);
			ret = true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			cameraManager.setTorch(false);
			btnLight.setSelected(false);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Params are the file path, a type ("0" with the camera's QR text, "1" to scan for it) and,
	 * for type "0", the QR text. A result of 0 opens UploadActivity; -2 means no QR code or an
	 * unusable name; -3 means a mismatch in submit mode; any other value comes from
	 * ImageTools.imageCut.
	 */
	private class ImageCutTask extends AsyncTask<String, Void, Integer> {
		private String filePath = "";
		private String qrcode = "";
		private String type="0";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setDialogMesssage("正在处理...");
		}

		@Override
		protected Integer doInBackground(String... params) {
			bImageTaskDispatching = true;
			filePath = params[0];
			type = params[1];
			int iwidth;
			int iheight;
			// The QR code is searched only in the top-left region of half width and half height; a
			// 3000×4000 photo gives a 1500×2000 region.
			int imagescale = 2;
			int iresult = -1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// Landscape images are rotated to portrait on disk, and the width and height are
			// swapped to match: 4000×3000 gives a 1500×2000 region.
			if (options.outWidth > options.outHeight) {
				ImageTools.imageRotate90(filePath);
				iwidth = options.outHeight / imagescale;
				iheight = options.outWidth / imagescale;
				Log.i(TAG, "imageRotate90");
			} else {
				iwidth = options.outWidth / imagescale;
				iheight = options.outHeight / imagescale;
			}
			if("0".equals(type)){
				qrcode = params[2];
				// In submit mode a QR code that matches no page returns -3 before any cropping.
				if (mAction != null) {
					if (!checkImageQrcode(qrcode)) {
						return -3;
					}
				}
				// Here the rename below runs whatever imageCut returns, and its code is passed on
				// to onPostExecute.
				iresult = ImageTools.imageCut(filePath);
			}else{
				// Decodes the whole file, then crops the top-left region for the QR scan.
				Bitmap bmp = BitmapFactory.decodeFile(filePath);
				Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, iwidth, iheight);
				Result scanresult = scanningImage(newbmp);
				if (scanresult != null && !TextUtils.isEmpty(scanresult.toString())) {
					qrcode = scanresult.toString();
				}
				// qrcode starts empty, so -2 is returned when the scan finds nothing.
				if (TextUtils.isEmpty(qrcode)) {
					iresult = -2;
				}else{
					if (mAction != null) {
						if (!checkImageQrcode(qrcode)) {
							return -3;
						}
					}
					iresult = ImageTools.imageCut(filePath);
					// In this branch a failed crop returns at once and skips the rename.
					if(iresult!=0){
						return iresult;
					}
				}
			}
			
			// Renames the file to the QR text, without an extension, inside the homework
			// directory. An existing file with that name is deleted first, and filePath changes
			// only if the rename succeeds, so it always names the file's current location.
			String oldname = filePath;
			String newname = FileUtil.getHomeworkPath() + File.separator + qrcode;
			File bmpfile = new File(newname);
			if (!isInHomeworkDir(bmpfile)) {
				return -2;
			}
			if (bmpfile.exists()) {
				bmpfile.delete();
			}
			File oldfile = new File(oldname);
			boolean bret = oldfile.renameTo(bmpfile);
			if (bret) {
				filePath = newname;
			}
			return iresult;
		}

		@Override
		protected void onPostExecute(Integer iresult) {
			super.onPostExecute(iresult);
			// Clears the dispatch flag so camera decodes are accepted again.
			bImageTaskDispatching = false;
			dismissdialog();
			btnPai.setEnabled(true);
			// On success the path and QR code go to UploadActivity, plus the action and homework
			// item in submit mode.
			if (iresult == 0) {
				Intent intent = new Intent(RecognizeHomeworkActivity.this, UploadActivity.class);
				intent.putExtra("filePath", filePath);
				intent.putExtra("qrcode", qrcode);
				if (!TextUtils.isEmpty(mAction)) {
					intent.setAction(mAction);
					intent.putExtra("homeworkitem", mHomeworkItem);
				}
				RecognizeHomeworkActivity.this.startActivity(intent);
			} else {
				// On failure the message is chosen by result code, and the popup's Cancel button
				// deletes filePath.
				captureImage.setVisibility(View.GONE);
				String msg = "作业区域识别失败, 请将作业纸张铺放平整,调整角度重新拍摄试试!";
				if (iresult == -2) {
					msg = "二维码识别失败, 请调整角度, 重新拍摄试试!";
				} else if (iresult == -3) {
					msg = "拍照的作业与要提交的作业不符，请重新拍照!";
				}
				showNotifyPopupWindow(msg, filePath);
			}
		}
	}

	
}
