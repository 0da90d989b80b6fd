/*
 * Shows one resource's detail screen: it reads the resource from the launching intent, picks a
 * viewer fragment from the file extension or preview URL, and lets the user download the file to
 * its local path or open it once it exists. getExtFragment sets extType as a side effect, and
 * onCreate and onAttacher read it for bar visibility, so the fragment must be chosen before those
 * checks. A download runs through xUtils HttpUtils; its callbacks set isDownloading, drive the
 * progress bar and swap the progress strip back for the normal bottom bar via downloadEnd.
 * Cancelling from the dialog or the back key stops the handler and deletes the partial file.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailAudioFragment;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailImageFragment;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailOtherFragment;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailPreviewFragment;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailVideoFragment;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

public class ResourceDetailActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Viewer categories kept in extType; EXT_VIDEO and EXT_TIR hide the bottom bar in onCreate,
	 * and EXT_TIR also keeps it hidden when onAttacher brings the top bar back.
	 */
	private final static int EXT_IMAGE = 0;
	private final static int EXT_AUDIO = 1;
	private final static int EXT_VIDEO = 2;
	private final static int EXT_OTHER = 3;
	private final static int EXT_PREVIEW = 4;
	private final static int EXT_TIR = 5;
	
	/**
	 * Read from the "resType" extra with default 0; the value -1 keeps the bottom bar hidden in
	 * onCreate and onAttacher.
	 */
	private int resType;
	private JyUser jyUser;
	private ResInfo resourceInfo;
	private View layoutTop,layoutBottom,layoutBottom_cur;
	private Button btnDownload;
	private HttpUtils mHttpUtils;
	private HttpHandler<File> mDownloadHandler;
	/**
	 * Raised only in the download's onStart and lowered on success, failure or cancel; while true,
	 * the download button and back key show a notice or the cancel dialog instead of acting.
	 */
	private boolean isDownloading = false;
	private TextView tvTitle;
	
	/**
	 * Stays EXT_PREVIEW until getExtFragment runs in onCreate.
	 */
	private int extType = EXT_PREVIEW;
	private LinearLayout mDownload_bottom_info_layout;
	private ImageButton mDownloadCancelButton;
	private TextView mUploadSize;
	private ProgressBar mProgressBar;

	/**
	 * Uses request code 100 so the caller's onActivityResult can match the result; only the
	 * "resourceInfo" extra is set, so resType reads its default 0.
	 */
	public static void launchActivity(FragmentActivity activity, ResInfo resourceInfo) {
		Intent intent = new Intent(activity, ResourceDetailActivity.class);
		intent.putExtra("resourceInfo", resourceInfo);
		activity.startActivityForResult(intent, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources_detail_forwork_activity);
		resType = this.getIntent().getIntExtra("resType", 0);
		resourceInfo = (ResInfo) getIntent().getSerializableExtra("resourceInfo");
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// Every view helper dereferences resourceInfo, so without it a long toast is shown and the
		// activity finishes before any view setup.
		if (resourceInfo == null) {
			ToastUtil.showLongToast(this, "资源信息错误");
			finish();
		} else {
			initView();
			// getExtFragment runs even on recreation because it also sets extType for the checks
			// below; the fragment is added only without saved state, since the fragment manager
			// restores the earlier one itself.
			Fragment fragment = getExtFragment();
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
			}
			// Video, tir and resType -1 hide the bottom bar, and video also hides the top bar;
			// e.g. an "MP4" extension becomes EXT_VIDEO and both bars start hidden.
			if(extType==EXT_VIDEO||extType==EXT_TIR||resType==-1){
				layoutBottom.setVisibility(View.GONE);
				if(extType==EXT_VIDEO){
					layoutTop.setVisibility(View.GONE);
				}
			}
			doUmengResourceEvent();
		}
	}

	/**
	 * Looks up views and routes clicks to onClick; if a file already exists at the download path
	 * the button shows the open label so a tap opens it instead of downloading.
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		layoutTop = findViewById(R.id.layout_top);
		layoutBottom = findViewById(R.id.layout_bottom);
		setTitleView();
		layoutBottom_cur =  findViewById(R.id.layout_bottom_res);
		btnDownload =  (Button) findViewById(R.id.btn_download);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.rightBtn).setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		if(isFileExists()) {
			btnDownload.setText("打开");
		}
		mDownload_bottom_info_layout = (LinearLayout)findViewById(R.id.download_bottom_info_layout);
		mDownload_bottom_info_layout.setOnClickListener(this);
		mDownloadCancelButton = (ImageButton)findViewById(R.id.download_cacel);
		mDownloadCancelButton.setOnClickListener(this);
		mUploadSize = (TextView)findViewById(R.id.uploadsize);
		mProgressBar = (ProgressBar)findViewById(R.id.download_progress);			
	}

	private void setTitleView() {
		tvTitle.setText(resourceInfo.title);
	}
	
	/**
	 * Tests the lowercased extension in order: mp4/avi video, five image types, tir preview, then
	 * anything MediaUtils.isSupportVideo accepts as the other fragment. With no match or no
	 * extension, a non-empty preview URL gives the audio fragment when MediaUtils.isSupportAudio
	 * accepts the unlowered extension, else the preview fragment, both as EXT_PREVIEW; no preview
	 * URL gives EXT_OTHER. Example: "JPG" becomes jpg and yields the image fragment with
	 * EXT_IMAGE.
	 */
	private Fragment getExtFragment(){
		Fragment fragment;
		if(resourceInfo.fileExt!=null){
			String file_ext = resourceInfo.fileExt.toLowerCase();
			if (file_ext.equals("mp4") || file_ext.equals("avi")) {
				extType = EXT_VIDEO;
				return ResourcesDetailVideoFragment.newInstance(resourceInfo);
			}else if(file_ext.equals("png") || file_ext.equals("bmp") || file_ext.equals("gif") 
					|| file_ext.equals("jpg") || file_ext.equals("jpeg")) {
				extType = EXT_IMAGE;
				return ResourcesDetailImageFragment.newInstance(resourceInfo);
			}else if(file_ext.equals("tir")) {
				extType = EXT_TIR;
				return ResourcesDetailPreviewFragment.newInstance(resourceInfo);
			}else if(MediaUtils.isSupportVideo(file_ext)){
				extType = EXT_OTHER;
				return ResourcesDetailOtherFragment.newInstance(resourceInfo);
			}
		}
		if(!TextUtils.isEmpty(resourceInfo.getPreviewUrl())){
			if(MediaUtils.isSupportAudio(resourceInfo.fileExt)) {
				extType = EXT_PREVIEW;
				fragment = ResourcesDetailAudioFragment.newInstance(resourceInfo);
			}else {
				extType = EXT_PREVIEW;
				fragment = ResourcesDetailPreviewFragment.newInstance(resourceInfo);
			}
		}else{
			extType = EXT_OTHER;
			fragment = ResourcesDetailOtherFragment.newInstance(resourceInfo);
		}
		return fragment;
	}
	
	/**
	 * Records one browse event per opening chosen by the lowercased extension; order matters
	 * because mp3 is tested before isSupportVideo, and a null or unmatched extension records the
	 * unknown event.
	 */
	private void doUmengResourceEvent() {
		if(resourceInfo.fileExt!=null){
			String file_ext = resourceInfo.fileExt.toLowerCase();
			if (file_ext.equals("doc") || file_ext.equals("docx")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_word");
			}else if(file_ext.equals("ppt") || file_ext.equals("pptx")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_ppt");
			}else if(file_ext.equals("xls") || file_ext.equals("xlsx")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_excel");
			}else if(file_ext.equals("mp3")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_audio");
			}else if(MediaUtils.isSupportVideo(file_ext)){
				UmengEvent.addResourceEvent(this, "action_resource_brower_video");
			}else if(file_ext.equals("pdf")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_pdf");
			}else if(file_ext.equals("png") || file_ext.equals("bmp") || file_ext.equals("gif") 
					|| file_ext.equals("jpg") || file_ext.equals("jpeg")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_image");
			}else if(file_ext.equals("txt")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_txt");
			}else if(file_ext.equals("html")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_html");
			}else {
				UmengEvent.addResourceEvent(this, "action_resource_brower_unknown");
			}
		}else{
			UmengEvent.addResourceEvent(this, "action_resource_brower_unknown");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.rightBtn:
			showTipDialog(v);
			break;
		// While downloading only a notice appears; otherwise an existing file at
		// getDownLoadFilePath opens through FileUtil.openFile, else a download starts. Existence
		// is rechecked on each tap, so a file removed after the label changed starts a fresh
		// download.
		case R.id.btn_download:
			if(isDownloading) {
				showDialog("正在下载");
			}else {
				if(isFileExists()) {
					String filePath = resourceInfo.getDownLoadFilePath();
					File file = new File(filePath);
					FileUtil.openFile(this, file);
				}else {
					downLoadFile();
				}
			}
			break;
		// The cancel event is recorded when the dialog opens, before the user confirms or backs
		// out.
		case R.id.download_cacel:
			showDownloadCancelDialog();
			UmengEvent.addResourceEvent(ResourceDetailActivity.this, "action_resource_collect_cancel");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// During a download, back asks to cancel instead of leaving, so the activity is not closed
		// with the transfer still running.
		if(isDownloading) {
			showDownloadCancelDialog();
		}else {
			super.onBackPressed();
		}
	}

	private boolean isFileExists() {
		String filePath = resourceInfo.getDownLoadFilePath();
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * Swaps the normal bottom bar for the progress strip right away, before the request reports
	 * onStart.
	 */
	void downLoadFile() {
		mDownload_bottom_info_layout.setVisibility(View.VISIBLE);
		layoutBottom_cur.setVisibility(View.GONE);
		final String fileName = resourceInfo.getDownLoadFilePath();
		Log.d("ResourcesDetailDefaultActivity downLoadFile:"+fileName);
		Log.d("ResourcesDetailDefaultActivity downLoadUrl:"+resourceInfo.downUrl);
		mHttpUtils = new HttpUtils();
		final String filePath = fileName; 
		// The bar's max is the parsed fileLength so onLoading's byte count maps straight onto it;
		// e.g. fileLength "2048" with 1024 bytes read fills half.
		mProgressBar.setMax(Integer.parseInt(resourceInfo.fileLength));
		mProgressBar.setProgress(0);
		mUploadSize.setText("下载中...");
		// The handler is kept so downloadCancel can stop this request; HttpUtils writes the body
		// to filePath.
		mDownloadHandler = mHttpUtils.download(resourceInfo.downUrl, filePath, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onSuccess");
				downloadEnd();
				// The label switches to open only when the callback delivers a non-null file.
				isDownloading = false;
				File mFile = responseInfo.result;
				if (mFile != null) {
					btnDownload.setText("打开");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onFailure");
				ToastUtil.showToast(ResourceDetailActivity.this, "下载失败");
				isDownloading = false;
				// Removes whatever was written to the target path so isFileExists will not later
				// treat a partial file as downloaded.
				File file = new File(filePath);
				if(file.exists()) {
					file.delete();
				}
				downloadEnd();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// current is cast to int to match the int max set above; the text shows formatted
				// bytes read against the resource's fileSize string.
				mProgressBar.setProgress((int)current);
				mUploadSize.setText("下载中..."+"("+WorkExtraUtil.formetFileSize(current)+"/"+resourceInfo.fileSize+")");
			}

			@Override
			public void onStart() {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onStart");
				super.onStart();
				// The flag is raised here rather than in downLoadFile, so it reflects the request
				// having actually started.
				isDownloading = true;
			}
		});
	}
	
	/**
	 * Skips an empty path; otherwise removes the file at the download path if it exists.
	 */
	private void deleteFile() {
		String saveFilePath = resourceInfo.getDownLoadFilePath();
		if(!TextUtils.isEmpty(saveFilePath)) {
			File mf = new File(saveFilePath);
			if(mf.exists()) {
				mf.delete();
			}
		}
	}
	
	/**
	 * The left button only closes the dialog and, if a download is still running, shows the
	 * in-progress notice; the right button calls downloadCancel.
	 */
	private void showDownloadCancelDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle("是否取消下载")
		.withMessage(null)
		.withDividerColor(null)
		.withButtonLeftText("返回")
		.withButtonRightText("确认")
		.setButtonLeftClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				if(isDownloading) {
					showDialog("正在下载");
				}
			}
		}).setButtonRightClick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogBuilder.dismiss();
				downloadCancel();
			}
		});
		dialogBuilder.show();
	}
	
	/**
	 * Places an undimmed info popup at the top-right, 5dp from the right edge and 20dp below the
	 * anchor's top measured from the visible frame's top, so the status bar offset drops out.
	 * Example: anchor top 100px, frame top 50px, 20dp = 60px at 3x density gives y = 110. It lists
	 * title, upload time, creator and size, and closes on an outside touch.
	 */
	private void showTipDialog(View v){
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.resources_detail_tip_dialog, null);
        int[] pos = new int[2];
        v.getLocationOnScreen(pos);
        Rect anchorRect = new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int dialog_x = DisplayUtil.dip2px(this, 5f);
		int dialog_y = (anchorRect.top-outRect.top)+DisplayUtil.dip2px(this, 20f);
		Dialog expandDialog = new Dialog(this, R.style.ResourcesExpandDialogDown);
		Window window = expandDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		window.setGravity(Gravity.TOP | Gravity.RIGHT);
        lp.x = dialog_x; 
        lp.y = dialog_y;
		window.setAttributes(lp);
		expandDialog.onWindowAttributesChanged(lp);
		expandDialog.setCanceledOnTouchOutside(true);
		expandDialog.setContentView(layout);
		((TextView)layout.findViewById(R.id.tv_title)).setText(resourceInfo.title);
		((TextView)layout.findViewById(R.id.tv_time)).setText("上传时间："+resourceInfo.createTime);
		((TextView)layout.findViewById(R.id.tv_source)).setText("来源："+resourceInfo.creatorName);
		((TextView)layout.findViewById(R.id.tv_size)).setText("大小："+resourceInfo.fileSize);
		expandDialog.show();
	}
	
	/**
	 * Toggles the bars: a visible top bar hides both; otherwise the top bar returns, and the
	 * bottom bar only in portrait when resType is not -1 and extType is not EXT_TIR.
	 */
	public void onAttacher() {
		if (layoutTop.getVisibility() == View.VISIBLE) {
			layoutTop.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
		} else {
			layoutTop.setVisibility(View.VISIBLE);
			if(resType!=-1&&extType!=EXT_TIR){
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				layoutBottom.setVisibility(View.VISIBLE);
			}}
			
		}
	}
	
	/**
	 * Hides both bars with no orientation or type check.
	 */
	public void invisibilityTopAndBottom() {
		layoutTop.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
	}
	
	/**
	 * Restores the normal bottom bar in place of the progress strip; it leaves isDownloading
	 * alone, so each caller resets that itself.
	 */
	private void downloadEnd() {
		mDownload_bottom_info_layout.setVisibility(View.GONE);
		layoutBottom_cur.setVisibility(View.VISIBLE);
	}
	
	/**
	 * With an active handler it dismisses the loading dialog, cancels the request, clears the
	 * handler and flag, and deletes the partial file; downloadEnd runs either way so the bottom
	 * bar returns even with no handler.
	 */
	private void downloadCancel() {
		if(mDownloadHandler != null) {
			dismissdialog();
			mDownloadHandler.cancel();
			mDownloadHandler = null;
			isDownloading = false;
			deleteFile();
		}
		downloadEnd();
	}
	
	/**
	 * Landscape hides the bottom bar; returning to portrait leaves it hidden until onAttacher
	 * shows it again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			layoutBottom.setVisibility(View.GONE);
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		}
	}
}
