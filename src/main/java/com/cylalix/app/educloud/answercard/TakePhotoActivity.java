/*
 * Photographs a homework answer sheet with the system camera and turns the photo into an upload.
 * onResume launches the camera with a fixed output file, and onActivityResult shows a downsampled
 * preview. Landscape photos go through RotateTask, which then starts ImageCutTask; portrait photos
 * go straight to ImageCutTask. ImageCutTask cuts the image, reads a QR code from its corner,
 * checks the code against the homework pages when submitting, renames the file and opens
 * UploadActivity. On failure a full-screen popup shows the reason, and closing it restarts the
 * camera.
 */
package com.cylalix.app.educloud.answercard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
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
import com.google.zxing.client.android.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.cylalix.app.educloud.entity.HomeWorkItem;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.entity.TopicPageInfo;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.FileUtil;
import com.cylalix.app.utils.ImageUtil;
import com.cylalix.eduCloud.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

public class TakePhotoActivity extends BaseActivity {
	
	/**
	 * When the launching intent carries this action, the homework item is read from its extras and
	 * every scanned QR code must match one of that item's pages.
	 */
	public static final String ACTION_SUBMITHW = "com.cylalix.app.eyu.SUBMIT_HOMEWORK";
	final private static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	
    private ImageView captureImage;

    /**
     * Assigned on a worker thread in InitData, so it stays null until that thread runs.
     */
    public File dirFile;
    
    String mAction = null;
    HomeWorkItem mHomeworkItem = null;
    private Uri fileUri;

    // Set when returning from the camera so onResume does not relaunch it
    private int dispatchonactivity = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // onActivityResult reads fileUri to find the photo, so it is restored here when the
	    // activity is recreated while the camera is open.
	    if (savedInstanceState != null) {
	        fileUri = savedInstanceState.getParcelable("fileUri");
	    }
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //常亮
	    setContentView(R.layout.activity_camera1);
	    
	    InitData();
	    InitUI();
	}

	private void InitData(){
		Intent intent = getIntent();
		mAction = intent.getAction();
		// Any other action, or none, leaves mAction null, which turns off QR matching and the
		// action passed on to UploadActivity.
		if(!TextUtils.isEmpty(mAction) && mAction.equals(ACTION_SUBMITHW)){
			mHomeworkItem = (HomeWorkItem) intent.getSerializableExtra("homeworkitem");
		}else{
			mAction = null;
		}
		
		// Each start deletes and recreates the homework directory, removing photos and renamed
		// files left from earlier runs.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FileUtil.deleteDirectory(FileUtil.getHomeworkPath());
				dirFile = new File(FileUtil.getHomeworkPath());
			    if (!dirFile.exists() || !dirFile.isDirectory()) {
			        dirFile.mkdirs();
			    }
			}
		}).start();
	}
	
	private void InitUI()
	{
		captureImage = (ImageView) findViewById(R.id.imageview_des);
	}

	private void startCamera()
	{
	    // The time part uses hour-in-half-day, minute and second without padding, so 2:05:07 PM
	    // gives "257" after the date.
	    String imgFileName = FileUtil.getHomeworkPath() + File.separator + new SimpleDateFormat("yyyyMMddKms",
            Locale.CHINA).format(new Date()) + ".jpg";
	    // Kept in a field because the camera writes to this EXTRA_OUTPUT location and
	    // onActivityResult reads the photo from here.
	    fileUri = Uri.fromFile(new File(imgFileName));
	    
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
	    intent.putExtra("android.intent.extra.screenOrientation", 1);
	    startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also runs after UploadActivity returns; the flag is back at 0 by then, so the
        // camera opens again for the next sheet.
        if (dispatchonactivity == 0)
        	startCamera();
        else
        	dispatchonactivity = 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	getContentResolver();
    	// Set before anything else so the onResume that follows this result skips the camera;
    	// processing or the popup decides what happens next.
    	dispatchonactivity = 1;
    	
    	String path = fileUri.getPath();
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
        	    // The camera wrote to EXTRA_OUTPUT, so the photo is read from that path whether or
        	    // not the result carries a data intent.
        	    if(!TextUtils.isEmpty(path)){
            			BitmapFactory.Options opts = new BitmapFactory.Options();
            			opts.inJustDecodeBounds = true;
      		            BitmapFactory.decodeFile(path, opts);
      		            // The bounds-only decode gives the full size, and the sample size keeps
      		            // the preview near a 1920*1080 = 2,073,600 pixel budget. RGB_565 uses 2
      		            // bytes per pixel instead of 4.
      		            opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 1920 * 1080);
      		            opts.inPreferredConfig = Bitmap.Config.RGB_565;
      		            opts.inJustDecodeBounds = false;

      		            // This decode overwrites outWidth and outHeight with the sampled size,
      		            // which keeps the landscape comparison below unchanged.
      		            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
      		            captureImage.setImageBitmap(bitmap);
      		            captureImage.setVisibility(ImageView.VISIBLE);

            			// Landscape shots are rotated before cutting
            			if(opts.outWidth > opts.outHeight){
            				new RotateTask().execute(path);
            			}else{
            				new ImageCutTask().execute(path);
            			}
            	}
        }else{
        	// A cancelled capture, or any other request code, closes the activity.
        	finish();
        }
    }

    /**
     * The photo's path is passed in so the cancel button can delete the failed shot before the
     * retake.
     */
    private void showNotifyPopupWindow(String msg, String path){
    	View menuView = LayoutInflater.from(this).inflate(R.layout.popup_window_capturenotify,
                null);

        final String filePath = path;
        int w = getResources().getDisplayMetrics().widthPixels;
        int h = getResources().getDisplayMetrics().heightPixels;
    	final PopupWindow mPopupWindow = new PopupWindow(menuView, w, h);
    	TextView btnCancel = (TextView) menuView.findViewById(R.id.btnCancel);
    	TextView tvMsg = (TextView) menuView.findViewById(R.id.notifymsg);
    	tvMsg.setText(msg);
    	
    	btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Dismissing after the delete fires the dismiss listener, which opens the camera
				// again.
				FileUtil.deleteFile(filePath);

				if (mPopupWindow != null && mPopupWindow.isShowing())
            		mPopupWindow.dismiss();
			}
		});
        
		// Semi-transparent black behind the message box; a background drawable is also needed for
		// outside touches to reach the popup.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		mPopupWindow.setBackgroundDrawable(dw);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		
		menuView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The hit rect is in menuView's coordinates, matching the event's x and y, since
				// the box is a child of the touched view.
				View emptyMenuView = menuView.findViewById(R.id.notifywindow);
				int x = (int) event.getX();
				int y = (int) event.getY();
				Rect r = new Rect();
				emptyMenuView.getHitRect(r);

				// A tap outside the message box closes the popup and retakes the photo
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!r.contains(x, y)) {
	            		if (mPopupWindow != null && mPopupWindow.isShowing()){
	            			mPopupWindow.dismiss();
	            		}
					}
				}
				// Every touch is consumed so taps on the dimmed area never reach the activity
				// below.
				return true;
			}
		});

		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mPopupWindow.update();
		// Any dismiss, including the cancel button and outside tap above, triggers this
		// listener, which starts the retake once per dismissal.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				startCamera();
			}
		});
		
		View parent = findViewById(R.id.imageview_des);
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Scans each page of each topic and stops at the first page whose non-empty code equals
     * qrcode. It needs mHomeworkItem, which is set only together with the submit action that
     * guards the only call.
     */
    private boolean checkImageQrcode(String qrcode){
    	boolean ret = false;
    	outer: for(TopicItem topitem : mHomeworkItem.getTopicList()){
    		for(TopicPageInfo pageinfo: topitem.getTopicPageList()){
    			String qr = pageinfo.getPageResCode();
    			if(!TextUtils.isEmpty(qr) && qrcode.equals(qr)){
    				ret = true;
    				break outer;
    			}
    		}
    	}
    	
    	return ret;
    }
    
	/**
	 * Canonical paths resolve ".." and links. The trailing separator keeps a sibling such as
	 * "homework2" from matching "homework", and the directory itself does not count. An
	 * IOException counts as outside.
	 */
	private static boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null for a null bitmap or when no QR code can be read; decode errors are only
	 * logged.
	 */
	private Result scanningImage(Bitmap scanBitmap) {

		Result rawResult = null;
		if (scanBitmap != null) {

			Hashtable<DecodeHintType, String> hints = new Hashtable<>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			try {
				rawResult = reader.decode(bitmap1, hints);
			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}
		}
		return rawResult;
	}

	/**
	 * Result codes: 0 success, -2 no QR code, -3 code not in the homework, any other non-zero
	 * value from imageCut. filePath and qrcode carry data into onPostExecute.
	 */
	private class ImageCutTask extends AsyncTask<String, Void, Integer>{
    	private String filePath = "";
    	private String qrcode = "";
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		setDialogMesssage("正在处理...");
    	}
    	
		@Override
		protected Integer doInBackground(String... params) {
			filePath = params[0];
			int ret = ImageTools.imageCut(filePath);
			if(ret != 0){
				return ret;
			}

			// The QR code is read from the top-left 400x400 corner
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            // The crop uses fixed pixel coordinates on the full-resolution cut image.
            Bitmap newbtp = Bitmap.createBitmap(bitmap, 0, 0, 400, 400);
			Result rawResult = TakePhotoActivity.this.scanningImage(newbtp);
			if(rawResult != null && !TextUtils.isEmpty(rawResult.toString())){
				qrcode = rawResult.toString();
			}
			
			if(TextUtils.isEmpty(qrcode)){
				return -2;
			}
			
			// Matching runs only in submit mode; a plain capture accepts any code.
			if(mAction != null && !checkImageQrcode(qrcode)){
				return -3;
			}
			
			String homeworkPath = FileUtil.getHomeworkPath();
			String newpath = homeworkPath + File.separator + qrcode;
			File file = new File(newpath);
			File oldFile = new File(filePath);
			// The QR text becomes the file name, e.g. "P12" gives homework/P12 with no extension.
			// If the target is outside the directory or the rename fails, the original path is
			// kept and the task still succeeds.
			if(isInsideDirectory(new File(homeworkPath), file) && oldFile.renameTo(file)){
				filePath = newpath;
			}
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer iresult) {
			super.onPostExecute(iresult);
			dismissdialog();
			
			// The activity stays open under UploadActivity, so going back returns here and
			// onResume starts a new capture.
			if(iresult == 0){
				Intent intent = new Intent(TakePhotoActivity.this, UploadActivity.class);
				intent.putExtra("filePath", filePath);
				intent.putExtra("qrcode", qrcode);
				if(!TextUtils.isEmpty(mAction)){
					intent.setAction(mAction);
					intent.putExtra("homeworkitem", mHomeworkItem);
				}
				TakePhotoActivity.this.startActivity(intent);
			}else{
				// The default message covers every non-zero code other than -2 and -3, i.e.
				// failures from imageCut.
				String msg = "作业区域识别失败, 请将作业纸张铺放平整,调整角度重新拍摄试试!";
				if(iresult == -2){
					msg = "二维码识别失败, 请调整角度, 重新拍摄试试!";
				}else if(iresult == -3){
					msg = "拍照的作业与要提交的作业不符，请重新拍照!";
				}
				showNotifyPopupWindow(msg, filePath);
			}
		}
    }
    
    /**
     * Rotates the photo file in place by 90 degrees, refreshes the preview, then starts cutting on
     * the same path.
     */
    private class RotateTask extends AsyncTask<String, Void, String>{

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		showDialog("正在旋转...");
    	}
    	@Override
    	protected String doInBackground(String... params) {
    		String path = params[0];
    		ImageTools.imageRotate90(path);
    		return path;
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		super.onPostExecute(result);

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
		    // Same sampled decode as in onActivityResult, so the preview shows the rotated image.
		    BitmapFactory.decodeFile(result, opts);
		    opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, 1920 * 1080);
		    opts.inPreferredConfig = Bitmap.Config.RGB_565;
		    opts.inJustDecodeBounds = false;
		    
			try {
				Bitmap thumbnailBitmap = BitmapFactory.decodeFile(result, opts);
    		    captureImage.setImageBitmap(thumbnailBitmap);
				captureImage.setVisibility(ImageView.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		    // Cutting starts only here, after rotation has finished, so ImageCutTask never reads a
		    // half-rotated file.
		    new ImageCutTask().execute(result);
    	}
    	
    }
}
