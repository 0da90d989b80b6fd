/*
 * Shows one resource's detail screen: it picks a preview fragment by file extension, then offers
 * download or open, move, delete, share, rename, collect and related actions. The launch methods
 * pass resType and a ResInfo as extras. onCreate reads them together with the stored user, builds
 * the views, adds the fragment and sets which bars are visible. Button taps go through onClick to
 * dialogs, and the dialogs start server requests through BaseWebLoadManager. Each request reports
 * through an OnWebLoadListener: it shows a progress dialog, parses the JSON reply, updates
 * resourceInfo in place and posts refresh Bundles on EventBus. Downloads run through xUtils
 * HttpUtils and share the isDownloading flag and the handler field with the cancel and back
 * handling.
 */
package net.cylalix.app.eyu.ui.resources;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.resources.adapter.UpdateClassficationAdapter;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTextUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title-bar and bottom-bar buttons, so onClick dispatches
 * on the view id.
 */
public class ResourcesDetailDefaultActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Values for extType, which getExtFragment sets. In onCreate only EXT_VIDEO and EXT_TIR change
	 * which bars or buttons show; the other values leave the layout unchanged.
	 */
	private static final int EXT_IMAGE = 0;
	private static final int EXT_VIDEO = 2;
	private static final int EXT_OTHER = 3;
	private static final int EXT_PREVIEW = 4;
	private static final int EXT_TIR = 5;

	/**
	 * Read from application storage in onCreate. Every server request here takes the session id
	 * and platform or identity fields from it.
	 */
	private JyUser jyUser;
	/**
	 * Changed in place after successful requests: title on rename, isShare on share or unshare,
	 * classfiitonId on reclassify, isCollect on uncollect. Later dialogs therefore see the updated
	 * values.
	 */
	private ResInfo resourceInfo;
	private TextView tvTitle;
	private View layoutTop;
	private View layoutBottom;
	private Button btnDownload;
	private Button btnMove;
	private Button btnDelete;
	private Button btnMore;
	private Button btnCollection;
	private Button btnDownload2;
	/**
	 * 0 selects the my-resources bottom bar. -1 (launch from work) hides the bottom bar. 2 changes
	 * the collect request fields. The value is also posted as a refresh type after collecting.
	 */
	private int resType;
	final String digits = "/\\:*?<>|，。？！：《》\"\n\t";

	/**
	 * Starts the screen for a result with request code 100 and passes resType and resourceInfo as
	 * extras, which onCreate reads back under the same keys.
	 */
	public static void launchActivity(FragmentActivity activity, int resType,
			ResInfo resourceInfo) {
		Intent intent = new Intent(activity,
				ResourcesDetailDefaultActivity.class);
		intent.putExtra("resType", resType);
		intent.putExtra("resourceInfo", resourceInfo);
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * Same as launchActivity but fixes resType to -1. onCreate then hides the bottom bar, and
	 * onAttacher never shows it again.
	 */
	public static void launchActivityFromWork(FragmentActivity activity,
			ResInfo resourceInfo) {
		Intent intent = new Intent(activity,
				ResourcesDetailDefaultActivity.class);
		intent.putExtra("resType", -1);
		intent.putExtra("resourceInfo", resourceInfo);
		activity.startActivityForResult(intent, 100);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resources_detail_default_activity);

		// A missing extra defaults to 0, so the my-resources bottom bar is used.
		resType = getIntent().getIntExtra("resType", 0);
		resourceInfo = (ResInfo) getIntent()
				.getSerializableExtra("resourceInfo");
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

		// Bails out before initView, because initView and getExtFragment both read fields of
		// resourceInfo.
		if (resourceInfo == null) {
			ToastUtil.showLongToast(this, "资源信息错误");
			ResourcesDetailDefaultActivity.this.finish();
			return;
		}
		// Must run before the visibility block below, since that block uses layoutTop,
		// layoutBottom and the download buttons that initView looks up.
		initView();

		// Called even on recreation, because it is also what sets extType, and the visibility
		// checks below read extType.
		Fragment fragment = getExtFragment();
		// Only the first creation adds the fragment. On recreation the fragment manager restores
		// the earlier one, and the instance built above is not used.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.fragment_container, fragment)
					.commit();
		}

		// Example: "mp4" hides both bars; resType -1 with "pdf" hides only the bottom bar; "tir"
		// keeps the bars but hides both download buttons.
		if (extType == EXT_VIDEO || resType == -1) {
			layoutBottom.setVisibility(View.GONE);
			if (extType == EXT_VIDEO) {
				layoutTop.setVisibility(View.GONE);
			}
		} else if (extType == EXT_TIR) {
			btnDownload.setVisibility(View.GONE);
			btnDownload2.setVisibility(View.GONE);
		}
		// Records which kind of file was opened, for analytics.
		doUmengResourceEvent();

	}

	/**
	 * Looks up the views and wires every button to onClick. It also chooses which bottom bar is
	 * current, and layoutBottom_cur remembers that choice for the download code.
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		layoutTop = findViewById(R.id.layout_top);
		layoutBottom = findViewById(R.id.layout_bottom);
		setTitleView();
		// resType 0 shows the my-resources bar. Any other value, including -1 and 2, shows the
		// other-resources bar.
		if (resType == 0) {
			layoutBottom_cur = findViewById(R.id.layout_bottom_myres);
			layoutBottom_cur.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_bottom_other_res).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.layout_bottom_myres).setVisibility(View.GONE);
			layoutBottom_cur = findViewById(R.id.layout_bottom_other_res);
			layoutBottom_cur.setVisibility(View.VISIBLE);
		}

		btnDownload = (Button) findViewById(R.id.btn_download);
		btnMove = (Button) findViewById(R.id.btn_move);
		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnCollection = (Button) findViewById(R.id.btn_collection);
		btnDownload2 = (Button) findViewById(R.id.btn_download2);

		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.rightBtn).setOnClickListener(this);
		
		btnDownload.setOnClickListener(this);
		btnMove.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnCollection.setOnClickListener(this);
		btnDownload2.setOnClickListener(this);
		// Only the label changes here. onClick checks again whether the file exists before
		// deciding to open or download.
		if (isFileExists()) {
			btnDownload.setText("打开");
			btnDownload2.setText("打开");
		}
		
		// Always starts with the collect label. Only cancelCollectResource sets it again.
		btnCollection.setText("收藏");

		// The download status row (cancel button, size text, progress bar). downLoadFile swaps it
		// in for the current bottom bar, and downloadEnd swaps it back.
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
	 * Every path through getExtFragment overwrites this, so the initial value is never what
	 * onCreate sees.
	 */
	private int extType = EXT_PREVIEW;

	/**
	 * Chooses the preview fragment and sets extType. The lowercased extension is matched in order,
	 * and the first match wins: "MP4" or "avi" gives the video fragment; the listed image types
	 * give the image fragment; "tir" gives the preview fragment with EXT_TIR; other types
	 * MediaUtils accepts as video get the other-file fragment. When nothing matched, the preview
	 * URL decides: with a URL, audio types get the audio fragment and the rest get the preview
	 * fragment; without one, the other-file fragment is used.
	 */
	private Fragment getExtFragment() {
		Fragment fragment = null;
		if (resourceInfo.fileExt != null) {
			String file_ext = resourceInfo.fileExt.toLowerCase();
			if (file_ext.equals("mp4") || file_ext.equals("avi")) {
				extType = EXT_VIDEO;
				fragment = ResourcesDetailVideoFragment
						.newInstance(resourceInfo);
			} else if (file_ext.equals("png") || file_ext.equals("bmp")
					|| file_ext.equals("gif") || file_ext.equals("jpg")
					|| file_ext.equals("jpeg")) {
				extType = EXT_IMAGE;
				fragment = ResourcesDetailImageFragment
						.newInstance(resourceInfo);
			} else if(file_ext.equals("tir")) {
				extType = EXT_TIR;
				fragment = ResourcesDetailPreviewFragment
						.newInstance(resourceInfo);
			} else if (MediaUtils.isSupportVideo(file_ext)) {
				extType = EXT_OTHER;
				fragment = ResourcesDetailOtherFragment
						.newInstance(resourceInfo);
			}
		}

		// Also covers a null fileExt, which skips the matching above entirely.
		if (fragment == null) {
			if (!TextUtils.isEmpty(resourceInfo.getPreviewUrl())) {
				// Receives fileExt as stored, not the lowercased copy used above.
				if (MediaUtils.isSupportAudio(resourceInfo.fileExt)) {
					extType = EXT_PREVIEW;
					fragment = ResourcesDetailAudioFragment
							.newInstance(resourceInfo);
				} else {
					extType = EXT_PREVIEW;
					fragment = ResourcesDetailPreviewFragment
							.newInstance(resourceInfo);
				}
			} else {
				extType = EXT_OTHER;
				fragment = ResourcesDetailOtherFragment
						.newInstance(resourceInfo);
			}
		}

		return fragment;
	}

	/**
	 * Maps the lowercased extension to one analytics event name, first match wins. A null
	 * extension or one matching no branch records the unknown event.
	 */
	private void doUmengResourceEvent() {
		if (resourceInfo.fileExt != null) {
			String file_ext = resourceInfo.fileExt.toLowerCase();
			if (file_ext.equals("doc") || file_ext.equals("docx")) {
				UmengEvent.addResourceEvent(this,
						"action_resource_brower_word");
			} else if (file_ext.equals("ppt") || file_ext.equals("pptx")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_ppt");
			} else if (file_ext.equals("xls") || file_ext.equals("xlsx")) {
				UmengEvent.addResourceEvent(this,
						"action_resource_brower_excel");
			} else if (file_ext.equals("mp3")) {
				UmengEvent.addResourceEvent(this,
						"action_resource_brower_audio");
			} else if (MediaUtils.isSupportVideo(file_ext)) {
				UmengEvent.addResourceEvent(this,
						"action_resource_brower_video");
			} else if (file_ext.equals("pdf")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_pdf");
			} else if (file_ext.equals("png") || file_ext.equals("bmp")
					|| file_ext.equals("gif") || file_ext.equals("jpg")
					|| file_ext.equals("jpeg")) {
				UmengEvent.addResourceEvent(this,
						"action_resource_brower_image");
			} else if (file_ext.equals("txt")) {
				UmengEvent.addResourceEvent(this, "action_resource_brower_txt");
			} else if (file_ext.equals("html")) {
				UmengEvent
						.addResourceEvent(this, "action_resource_brower_html");
			} else {
				UmengEvent.addResourceEvent(this,
						"action_resource_brower_unknown");
			}
		} else {
			UmengEvent
					.addResourceEvent(this, "action_resource_brower_unknown");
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

	/**
	 * The two download buttons share one case, so the top and bottom bars behave the same.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:

			ResourcesDetailDefaultActivity.this.finish();
			break;
		case R.id.rightBtn:
			showTipDialog(v);
			break;
		case R.id.btn_delete:
			showDeleteTipDialog();
			break;
		case R.id.btn_more:
			showMoreDialog();
			break;
		case R.id.btn_download:
		case R.id.btn_download2:
			// While a download runs, another tap only shows the progress dialog and never starts a
			// second download.
			if (isDownloading) {
				showDialog("正在下载");
			} else {
				// A file already at the download path is opened directly, with no network request.
				if (isFileExists()) {
					String filePath = resourceInfo.getDownLoadFilePath();
					File file = new File(filePath);
					FileUtil.openFile(ResourcesDetailDefaultActivity.this, file);
				}  else {
					downLoadFile();
				}
			}

			break;
		// The analytics event is recorded on the tap, before the user confirms or declines in the
		// dialog.
		case R.id.download_cacel:
			showDownloadCancelDialog();
			UmengEvent.addResourceEvent(this, "action_resource_collect_cancel");
			break;
			
		case R.id.btn_move:
			startResourcesChooseCourseActivity();
			break;
		case R.id.btn_collection:
			collectResource();
			UmengEvent.addResourceEvent(this, "action_resource_collect");
			break;
		default:
			break;
		}
	}
	
	/**
	 * During a download, back asks whether to cancel instead of leaving the screen. The download
	 * keeps running if the user declines.
	 */
	@Override
	public void onBackPressed() {
		if (isDownloading) {
			showDownloadCancelDialog();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Wraps the single resource in a list under "ResList" for ResourcesChooseCourseActivity, which
	 * takes a list of resources.
	 */
	private void startResourcesChooseCourseActivity() {
		Intent intent = new Intent(ResourcesDetailDefaultActivity.this,
				ResourcesChooseCourseActivity.class);
		ArrayList<ResInfo> resList = new ArrayList<ResInfo>();
		resList.add(resourceInfo);
		intent.putExtra("ResList", resList);
		startActivity(intent);
	}

	/**
	 * 判断资源在本地是否存在
	 */
	private boolean isFileExists() {
		// Existence alone decides; the size is not compared with fileLength.
		String filePath = resourceInfo.getDownLoadFilePath();
		File file = new File(filePath);
		return file.exists();
	}
	/**
	 * Whichever of the two bottom bars initView made visible. Download hides it, and downloadEnd
	 * shows it again.
	 */
	private View layoutBottom_cur;
	private LinearLayout mDownload_bottom_info_layout;
	private ImageButton mDownloadCancelButton;
	private TextView mUploadSize;
	private ProgressBar mProgressBar;
	private HttpUtils mHttpUtils;
	/**
	 * Handle of the running download, kept so downloadCancel can stop it. Only downloadCancel
	 * clears it.
	 */
	private HttpHandler<File> mDownloadHandler;
	/**
	 * Set to true in the onStart callback and back to false on success, failure or cancel.
	 * onClick, onBackPressed and the cancel dialog read it.
	 */
	private boolean isDownloading = false;

	/**
	 * Replaces the bottom bar with the progress row, then downloads downUrl to getDownLoadFilePath
	 * with a new HttpUtils. The callbacks update the progress row and the button labels.
	 */
	void downLoadFile(){
		mDownload_bottom_info_layout.setVisibility(View.VISIBLE);
		layoutBottom_cur.setVisibility(View.GONE);
		final String filePath= resourceInfo.getDownLoadFilePath();
		Log.d("ResourcesDetailDefaultActivity downLoadFile:" + filePath);
		Log.d("ResourcesDetailDefaultActivity downLoadUrl:" + resourceInfo.downUrl);
		mHttpUtils = new HttpUtils();

		// The progress maximum comes from the fileLength string parsed as an int, in the same
		// units as the byte count passed to onLoading. A null or non-numeric fileLength, or one
		// past the int range, leaves the bar indeterminate.
		try {
			mProgressBar.setMax(Integer.parseInt(resourceInfo.fileLength));
		} catch (NumberFormatException e) {
			mProgressBar.setIndeterminate(true);
		}
		// Resets the bar so a second download does not start from the last position.
		mProgressBar.setProgress(0);
		mUploadSize.setText("下载中...");
		mDownloadHandler = mHttpUtils.download(resourceInfo.downUrl, filePath, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onSuccess");
				downloadEnd();
				isDownloading = false;
				File mFile = responseInfo.result;
				if (mFile != null) {
					btnDownload.setText("打开");
					btnDownload2.setText("打开");
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onFailure");
				ToastUtil.showToast(ResourcesDetailDefaultActivity.this,"下载失败");
				isDownloading = false;
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}
				downloadEnd();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				mProgressBar.setProgress((int) current);
				mUploadSize.setText("下载中...("+WorkExtraUtil.formetFileSize(current)+"/"+resourceInfo.fileSize+")");
			}


			@Override
			public void onStart() {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onStart");
				super.onStart();
				isDownloading = true;
			}
		});
		
	}
	/**
	 * Asks the server to delete the resource. The body has userSessionId, userId, platformCode and
	 * a one-item list holding the courseId.
	 */
	private void deleteResource() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				showDialog("正在删除资源");
			}
			
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}
			
			@Override
			public void OnEnd(String result) {
				// The dialog is only dismissed while the activity is still alive, but the reply is
				// parsed and toasts are shown either way.
				if (!isFinishing()) {
					dismissdialog();
				}
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// optString returns an empty string for a missing key, so a reply without
						// "result" takes the else branch. That branch shows "desc", which is also
						// empty if missing.
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "删除资源成功");
							// finish does not return, so the refresh event below is still posted.
							finish();
							
							notifyMyResourcesChange(0);
						} else {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "删除资源失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "删除资源失败");
				}
			}
		});

		// Any exception while filling params is caught and printed. The request is still sent with
		// whatever fields were added before it.
		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", jyUser.getUsessionid());
			params.put("userId", jyUser.getPersonid());
			JSONArray jsonArray = new JSONArray();
			JSONObject item = new JSONObject();
			item.put("courseId", resourceInfo.courseId);
			jsonArray.put(0, item);
			params.put("list", jsonArray);
			params.put("platformCode", jyUser.getPlatformCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.DELETE_RESOURCES, params);
	}
	
	/**
	 * Removes the partly downloaded file after a cancel, so isFileExists no longer sees it.
	 */
	private void deleteFile() {
		String saveFilePath = resourceInfo.getDownLoadFilePath();
		if (!TextUtils.isEmpty(saveFilePath)) {
			File mf = new File(saveFilePath);
			if (mf.exists()) {
				mf.delete();
			}
		}
	}

	/**
	 * Left button ("back") closes the dialog and reopens the progress dialog if the download still
	 * runs. Right button confirms and calls downloadCancel.
	 */
	private void showDownloadCancelDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder
				.withTitle("是否取消下载")
				.withMessage(null)
				.withDividerColor(null)
				.withButtonLeftText("返回")
				.withButtonRightText("确认")
				.setButtonLeftClick(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialogBuilder.dismiss();
						if (isDownloading) {
							showDialog("正在下载");
						}
						
					}
				})
				.setButtonRightClick(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
						downloadCancel();
					}
				}).show();
	}
	
	/**
	 * Here the left button deletes and the right one cancels, the reverse of the download-cancel
	 * dialog.
	 */
	private void showDeleteTipDialog() {
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder
				.withTitle("确定要删除资源？")
				.withMessage(null)
				.withDividerColor(null)
				.withButtonLeftText("删除")
				.withButtonRightText("取消")
				.setButtonLeftClick(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialogBuilder.dismiss();
						deleteResource();
						UmengEvent.addResourceEvent(ResourcesDetailDefaultActivity.this, "action_resource_delete");
					}
				})
				.setButtonRightClick(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).show();
	}
	
	/**
	 * Posts a Bundle on the default EventBus carrying ResListRefresh=true and the given type.
	 * Callers use 0 after every change, and also 1 after share changes or resType after
	 * collecting.
	 */
	private void notifyMyResourcesChange(int refreshType) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ResListRefresh", true);
		bundle.putInt("resType", refreshType);
		EventBus.getDefault().post(bundle);
	}

	/**
	 * Bottom action sheet. The share button's label and its action are both chosen from source "0"
	 * and isShare(), and the click re-checks them at click time. With source "0" it toggles
	 * sharing; with any other source it cancels the collection.
	 */
	private void showMoreDialog() {
		final Dialog dialog = new Dialog(this, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.resources_more_dialog, null);
		// A very large minimum width makes the sheet as wide as the dialog window allows.
		layout.setMinimumWidth(10000);

		if ("0".equals(resourceInfo.source)) {
			if (resourceInfo.isShare()) {
				((Button) layout.findViewById(R.id.btn_share)).setText("取消分享");
			} else {
				((Button) layout.findViewById(R.id.btn_share)).setText("分享");
			}
		} else {
			((Button) layout.findViewById(R.id.btn_share)).setText("取消收藏");
		}

		layout.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
		layout.findViewById(R.id.btn_share).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if ("0".equals(resourceInfo.source)) {
							if (resourceInfo.isShare()) {
								cancelShareResource();
								UmengEvent.addResourceEvent(ResourcesDetailDefaultActivity.this, "action_resource_share_cancel");
							} else {
								shareResource();
								UmengEvent.addResourceEvent(ResourcesDetailDefaultActivity.this, "action_resource_share");
							}
						} else {
							cancelCollectResource();
							UmengEvent.addResourceEvent(ResourcesDetailDefaultActivity.this, "action_resource_collect_cancel");
						}
					}

				});
		layout.findViewById(R.id.btn_rename).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						showRenameDialog();
					}

				});

		// Gravity and x = 0 keep the sheet at the bottom centre of the screen.
		Window window = dialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.x = 0;
		window.setAttributes(lp);
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * On success, marks the resource shared, posts refreshes for types 0 and 1, and closes the
	 * screen. resType is always sent as "3" here.
	 */
	private void shareResource() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				showDialog("正在分享资源");
			}
			
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}
			
			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "共享资源成功");
							resourceInfo.isShare = "1";
							notifyMyResourcesChange(0);
							notifyMyResourcesChange(1);
							finish();
						} else {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "共享失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "共享资源失败");
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", jyUser.getUsessionid());
			params.put("platformCode", jyUser.getPlatformCode());
			params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
			params.put("courseId", resourceInfo.courseId);
			params.put("resId", resourceInfo.resId);
			params.put("resType", "3");
			params.put("orgId", jyUser.getOrgid());
			params.put("orgName", jyUser.getOrganame());
			params.put("areaId", jyUser.getAreaCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.SHARE_RESOURCES, params);
	}

	/**
	 * Identifies the share by shareId. On success clears isShare and posts refreshes for types 0
	 * and 1; unlike sharing, the screen stays open.
	 */
	private void cancelShareResource() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}
			
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}
			
			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "取消成功");
							resourceInfo.isShare = "0";
							notifyMyResourcesChange(0);
							notifyMyResourcesChange(1);
						} else {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "取消失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "取消失败");
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", jyUser.getUsessionid());
			params.put("userId", jyUser.getPersonid());
			params.put("platformCode", jyUser.getPlatformCode());
			params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
			params.put("courseId", resourceInfo.courseId);
			params.put("shareId", resourceInfo.shareId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.CANCEL_SHARE_RESOURCES, params);
	}
	
	/**
	 * The dialog is shown before its content is set. Clearing FLAG_ALT_FOCUSABLE_IM lets the
	 * custom EditText bring up the soft keyboard.
	 */
	private void showRenameDialog() {
		final AlertDialog renameDialog = new AlertDialog.Builder(this).create();
		renameDialog.show();
		Window window = renameDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.resources_rename_dialog);
		final EditText editText = (EditText) window.findViewById(R.id.et_name);
		window.findViewById(R.id.btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						renameDialog.dismiss();
					}

				});
		final Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		// The field is still empty here, so OK starts disabled. The setText call further down
		// fires the watcher, which enables it and shows the clear button.
		if (editText.getText().toString().isEmpty()) {
			okBtn.setEnabled(false);
		} else {
			okBtn.setEnabled(true);
		}
		final ImageButton clearBtn = (ImageButton) window.findViewById(R.id.clear);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s == null || s.length() <= 0){
					okBtn.setEnabled(false);
					clearBtn.setVisibility(View.GONE);
				}else{
					okBtn.setEnabled(true);
					clearBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		clearBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// With a selection, only the selected range is removed; otherwise all text is
				// cleared. Example: "report.pdf" with 0–6 selected becomes ".pdf".
				int selectionStart = editText.getSelectionStart();
				int selectionEnd = editText.getSelectionEnd();
				if(selectionStart != selectionEnd){
					String text = editText.getText().toString();
					editText.setText(text.substring(0, selectionStart) + text.substring(selectionEnd, text.length()));
				} else {
					editText.setText("");
				}
			}
			
		});
		okBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Checks run in order: empty, then special characters or emoji through
						// EduTextUtil. A name equal to the current title closes the dialog without
						// sending a request.
						String newName = editText.getText().toString();
						if (TextUtils.isEmpty(newName)) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "名称不能为空，请重新输入");
						} else if (EduTextUtil.containsUnChar(newName) || EduTextUtil.containsEmoji(newName)) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "名称中不能包含特殊字符");
						} else {
							renameDialog.dismiss();
							if (!newName.equals(resourceInfo.title)) {
								renameResource(newName);
								UmengEvent.addResourceEvent(ResourcesDetailDefaultActivity.this, "action_resource_rename");
							}
						}
					}

				});
		// Preselects the part before the last dot. "report.pdf" has its dot at 6, so "report" is
		// selected. ".bashrc" (dot at 0) and names without a dot (-1) select the whole title.
		int pointend = resourceInfo.title.lastIndexOf(".");
		editText.setText(resourceInfo.title);
		if (pointend > 0) {
			editText.setSelection(0, pointend);
		} else {
			editText.setSelection(0, resourceInfo.title.length());
		}
		// 设置宽度为屏幕分辨率宽度的0.9f
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		LayoutParams layoutParams = renameDialog.getWindow().getAttributes();
		layoutParams.width = (int) (d.getWidth() * 0.9);
		renameDialog.getWindow().setAttributes(layoutParams);
		
		// Opens the keyboard after a delay, once the dialog window has laid out the field.
		InputMethodUtil.showInputMethod(ResourcesDetailDefaultActivity.this, editText, 200);
	}
	
	/**
	 * On success, stores the new title, redraws the header through setTitleView and posts a
	 * refresh for type 0.
	 */
	private void renameResource(final String newName) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}
			
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}
			
			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "修改成功");
							resourceInfo.title = newName;
							setTitleView();
							notifyMyResourcesChange(0);
						} else {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "修改失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "修改失败");
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", jyUser.getUsessionid());
			params.put("resId", resourceInfo.resId);
			params.put("name", newName);
			params.put("platformCode", jyUser.getPlatformCode());
			params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.UPDATE_RESOURCES_INFO, params);
	}
	
	/**
	 * Lists the categories from the static ResourcesFragment.self, with the current one passed in.
	 * With no selection the dialog stays open; an unchanged category sends nothing.
	 */
	private void showClassficationDialog() {
		final AlertDialog classficationDialog = new AlertDialog.Builder(this).create();
		classficationDialog.show();
		Window window = classficationDialog.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.resources_update_classfication_dialog);

		Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		GridView gvClassfication = (GridView) window.findViewById(R.id.gv_classfication);
		
		final UpdateClassficationAdapter adapter = new UpdateClassficationAdapter(this, ResourcesFragment.self.classficationList, resourceInfo.classfiitonId);
		gvClassfication.setAdapter(adapter);
		okBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String newClassficationId = adapter.getSelectedClassficationId();
						if (newClassficationId == null) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "请选择资源类型");
						} else {
							classficationDialog.dismiss();
							if (!newClassficationId.equals(resourceInfo.classfiitonId)) {
								updateResourceClassfication(newClassficationId);
								UmengEvent.addResourceEvent(ResourcesDetailDefaultActivity.this, "action_resource_recatagory");
							}
						}
					}

				});

		// 设置宽度为屏幕分辨率宽度的0.9f
		Display d = getWindow().getWindowManager().getDefaultDisplay();
		LayoutParams layoutParams = classficationDialog.getWindow().getAttributes();
		layoutParams.width = (int) (d.getWidth() * 0.9);
		classficationDialog.getWindow().setAttributes(layoutParams);
	}
	
	/**
	 * Sends the chosen category id. On success stores it in resourceInfo and posts a refresh for
	 * type 0.
	 */
	private void updateResourceClassfication(final String newClassficationId) {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}
			
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}
			
			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "修改成功");
							resourceInfo.classfiitonId = newClassficationId;
							setTitleView();
							notifyMyResourcesChange(0);
						} else {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "修改失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "修改失败");
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", jyUser.getUsessionid());
			params.put("resId", resourceInfo.resId);
			params.put("classfiitonId", newClassficationId);
			params.put("platformCode", jyUser.getPlatformCode());
			params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.UPDATE_RESOURCES_TYPE, params);
	}
	
	/**
	 * Collects the resource into the user's list. Chapter id and name come from the static
	 * ResourcesFragment.self.
	 */
	private void collectResource() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				showDialog("请稍后");
			}
			
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}
			
			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "收藏资源成功");
							notifyMyResourcesChange(0);
							// Refreshes the my-resources list and also the list of the type this
							// screen was opened from.
							notifyMyResourcesChange(resType);
						} else {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "收藏失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "收藏资源失败");
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", jyUser.getUsessionid());
			params.put("platformCode", jyUser.getPlatformCode());
			params.put("userId", jyUser.getPersonid());
			params.put("userName", jyUser.getName());
			params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
			// resType 2 identifies the item by the first entry of resIdList plus productCode, with
			// type "2" and isLocal "1". All other types send shareId with type "1".
			if (resType == 2) {
				params.put("id", resourceInfo.resIdList.get(0));
				params.put("productCode", resourceInfo.productCode);
				params.put("type", "2");
				params.put("isLocal", "1");
			} else {
				params.put("id", resourceInfo.shareId);
				params.put("type", "1");
			}
			params.put("chapterId", ResourcesFragment.self.getCurChapterId());
			params.put("chapterName", ResourcesFragment.self.getCurChapterName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.COLLECTION_RESOURCES, params);
	}
	
	/**
	 * Identifies the collection by courseId. On success clears isCollect, resets the label and
	 * posts a refresh for type 0.
	 */
	private void cancelCollectResource() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}
			
			@Override
			public void OnError(String error) {
				if (!isFinishing()) {
					dismissdialog();
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, error);
				}
			}
			
			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.optString("result").equals("000000")) {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "取消成功");
							resourceInfo.isCollect = "0";
							btnCollection.setText("收藏");
							notifyMyResourcesChange(0);
							// Only a screen opened from the my-resources list closes after
							// uncollecting.
							if (resType == 0) {
								finish();
							}
						} else {
							ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, jsonObject.optString("desc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "取消失败，请检查您的网络状况");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(ResourcesDetailDefaultActivity.this, "取消失败");
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userSessionId", jyUser.getUsessionid());
			params.put("userId", jyUser.getPersonid());
			params.put("platformCode", jyUser.getPlatformCode());
			params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
			params.put("courseId", resourceInfo.courseId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.CANCEL_COLLECTION_RESOURCES, params);
	}

	/**
	 * Info popup placed just below the tapped view. Example: view top at 75 px, visible frame top
	 * at 25 px and density 2 gives y = 50 + 40 = 90. x keeps 5 dp from the right edge because of
	 * the TOP|RIGHT gravity.
	 */
	private void showTipDialog(View v) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.resources_detail_tip_dialog, null);
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		Rect outRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		int dialog_x = DisplayUtil.dip2px(this, 5);
		int dialog_y = (location[1] - outRect.top) + DisplayUtil.dip2px(this, 20);
		final Dialog expandDialog = new Dialog(this, R.style.ResourcesExpandDialogDown);
		Window window = expandDialog.getWindow();
		LayoutParams lp = window.getAttributes();
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setGravity(Gravity.TOP + Gravity.RIGHT);
		lp.x = dialog_x;
		lp.y = dialog_y;
		window.setAttributes(lp);
		expandDialog.onWindowAttributesChanged(lp);
		expandDialog.setCanceledOnTouchOutside(true);
		expandDialog.setContentView(layout);

		((TextView) layout.findViewById(R.id.tv_title)).setText(resourceInfo.title);
		((TextView) layout.findViewById(R.id.tv_time)).setText("上传时间：" + resourceInfo.createTime);
		((TextView) layout.findViewById(R.id.tv_source)).setText("来源：" + resourceInfo.creatorName);
		((TextView) layout.findViewById(R.id.tv_size)).setText("大小：" + resourceInfo.fileSize);

		expandDialog.show();
	}
	
	/**
	 * Toggles the bars. If the top bar is visible, both are hidden. Otherwise the top bar is
	 * shown, and the bottom bar too, but only in portrait and only when resType is not -1.
	 */
	public void onAttacher(){
		if (layoutTop.getVisibility() == View.VISIBLE) {
			layoutTop.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
		} else {
			layoutTop.setVisibility(View.VISIBLE);
			if (resType != -1) {
				if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
					
					layoutBottom.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Hides both bars regardless of their current state.
	 */
	public void invisibilityTopAndBottom() {
		layoutTop.setVisibility(View.GONE);
		layoutBottom.setVisibility(View.GONE);
	}

	/**
	 * Hides the progress row and shows again the bottom bar that initView chose.
	 */
	private void downloadEnd() {
		mDownload_bottom_info_layout.setVisibility(View.GONE);
		layoutBottom_cur.setVisibility(View.VISIBLE);
	}
	/**
	 * Only a live handle is cancelled, and only then is its partial file deleted. The bottom bar
	 * is restored in either case.
	 */
	private void downloadCancel(){
		if (mDownloadHandler!=null) {
			dismissdialog();
			mDownloadHandler.cancel();
			mDownloadHandler = null;
			isDownloading = false;
			deleteFile();
		}
		downloadEnd();
	}

	/**
	 * Landscape hides the bottom bar. Portrait does nothing, so the bar stays hidden until
	 * onAttacher shows it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutBottom.setVisibility(View.GONE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		}
	}

}
