/*
 * Shows one guidance resource described by a GuidanceExtraBean: when the bean carries a file URL
 * the page is loaded in a JavaScript-enabled WebView, otherwise a card with a type icon, name and
 * formatted size is shown instead. onCreate reads the launch extras and the stored user, then
 * initParameters must run before initView because it sets the screen size and the isDisplayTitle
 * flag that picks between these two modes. A bottom bar downloads the file with xUtils into a path
 * checked to stay under the guidance directory and reports progress through a Handler. Once
 * stored, the file is handed to another app with an ACTION_VIEW intent. Taps on the page toggle
 * the share and download bars, and the share button leads either to a resource share dialog or to
 * an action sheet for forwarding, class-circle sharing and collecting.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.GuidanceExtraBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.GuidanceShareManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppChooseContactActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesShareExtraActivity;
import net.cylalix.app.eyu.ui.netdisk.ResourceShareExpandDialog;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.widget.ActionSheet;

public class GuidancePreviewActivity extends BaseActivity implements View.OnTouchListener,
		View.OnClickListener {
	/**
	 * Button indexes delivered by the share action sheet; addAttachs compares the chosen index
	 * against these three values.
	 */
	private final static int FORWORD_TO_PEOPLE = 0;
	private final static int SHARE_CLASS_CIRCLE = 1;
	private final static int COLLECT = 2;
	/**
	 * Margins subtracted from the screen size in openFile when the screen is larger than them.
	 */
	private final static int MAX_WIDTH = 320;
	private final static int MAX_HEIGH = 630;
	private static final String EXTRA_URL = "extra_url";

	private static final String FILE_NAME = "name";

	private ImageButton mLeftbButton, mRightButton, mDownloadCancelButton;
	private TextView mTitTextView;
	private ProgressBar mProgressBar, mOpenLoadingBar;

	private int mScreenWidth, mScreenHeigh;

	private WebView mWebView;
	private RelativeLayout mShareLayout;
	private RelativeLayout mDownLayout;
	private GuidanceExtraBean mExtraBean;
	private HttpUtils mHttpUtils;

	private RelativeLayout mGuidanceInfoLayout;

	private TextView mName;
	private TextView mSize;
	private TextView mUploadSize;

	private TextView mDownLoadText;
	private TextView mGoonDownLoadText;

	private TextView mOpenFileText;
	private LinearLayout mDownload_bottom_info_layout;
	private ImageView mIconView;

	/**
	 * Set from the IsExist extra; true means the file is already downloaded, so bottomDislpay
	 * offers Open instead of Download.
	 */
	private boolean isFileExist;
	/**
	 * Passed on to the action sheet to decide whether a collect option appears; defaults to true
	 * when the extra is missing.
	 */
	private boolean isDisplayCollect = true;
	private String mExtraSize;
	private JyUser jyUser;
	private ResourcesBean resourceInfo;
	/**
	 * Only the exact value "chartshare" changes behaviour: it can show the right button and routes
	 * that button's click to ResourceShareExpandDialog.
	 */
	private String chartshare = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_guidance);

		// All extras are read before initParameters and initView run, since both depend on
		// mExtraBean and the flags set here.
		isFileExist = getIntent().getBooleanExtra("IsExist", false);
		isDisplayCollect = getIntent().getBooleanExtra("isDisplayCollect", true);
		mExtraBean = (GuidanceExtraBean) getIntent().getSerializableExtra(
				"GuidanceExtraBean");
		chartshare = getIntent().getStringExtra("chartshare");
		resourceInfo = (ResourcesBean)getIntent().getSerializableExtra("resourceInfo");
		// The stored user decides in initView whether the share button is shown to this account
		// type.
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		// Must precede initView: it fills in the screen size and sets isDisplayTitle, which
		// initView uses to choose between the web preview and the info card.
		initParameters();
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mTitTextView = (TextView) findViewById(R.id.title);
		// Falls back to a fixed preview title when the resource has no name.
		mTitTextView
				.setText(TextUtils.isEmpty(mExtraBean.getResourceName()) ? "导学预览"
						: mExtraBean.getResourceName());

		mIconView = (ImageView) findViewById(R.id.iv_extra_icon);

		mName = (TextView) findViewById(R.id.name);
		mSize = (TextView) findViewById(R.id.size);
		mUploadSize = (TextView) findViewById(R.id.uploadsize);

		mLeftbButton = (ImageButton) findViewById(R.id.leftBtn);
		mLeftbButton.setOnClickListener(this);

		mRightButton = (ImageButton) findViewById(R.id.rightBtn2);
		// The share button appears only for launches that pass "chartshare" and for users who are
		// neither students nor parents; every other case hides it.
		if(chartshare != null && chartshare.equals("chartshare") && !jyUser.getUsertype().equals(UserType.STUDENT.toString()) && !jyUser.getUsertype().equals(UserType.PARENT.toString())){
			mRightButton.setVisibility(View.VISIBLE);
		}else{
			mRightButton.setVisibility(View.GONE);
		}
		mRightButton.setOnClickListener(this);

		mDownLoadText = (TextView) findViewById(R.id.download);
		// Formatted once and kept, because the progress text in handler shows it as the total next
		// to the downloaded amount.
		mExtraSize = WorkExtraUtil.formetFileSize(mExtraBean.getResourceSize());
		mDownLoadText.setText("下载" + "(" + mExtraSize + ")");
		mDownLoadText.setOnClickListener(this);

		mGoonDownLoadText = (TextView) findViewById(R.id.download_next);
		mGoonDownLoadText.setOnClickListener(this);

		mOpenFileText = (TextView) findViewById(R.id.open_file);
		mOpenFileText.setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);

		mDownloadCancelButton = (ImageButton) findViewById(R.id.download_cacel);
		mDownloadCancelButton.setOnClickListener(this);

		mDownload_bottom_info_layout = (LinearLayout) findViewById(R.id.download_bottom_info_layout);

		mGuidanceInfoLayout = (RelativeLayout) findViewById(R.id.guidanceInfoLayot);

		mShareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
		mShareLayout.setOnClickListener(this);

		mDownLayout = (RelativeLayout) findViewById(R.id.downloadLayout);

		// Initial state of the download bar; onConfigurationChanged applies the same rule when the
		// orientation later changes.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mDownLayout.setVisibility(View.VISIBLE);
		} else {
			mDownLayout.setVisibility(View.GONE);
		}
		mDownload_bottom_info_layout.setOnClickListener(this);

		mOpenLoadingBar = (ProgressBar) findViewById(R.id.myProgressBar);
		mWebView = (WebView) findViewById(R.id.guidancewebview);

		// A wide viewport with overview mode makes the page start zoomed out to the screen width,
		// while built-in pinch zoom stays usable without on-screen buttons.
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);// 设置可以访问文件
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true); // 支持缩放
		mWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.d("T9", "newProgress = " + newProgress);
				if (newProgress == 100) {
					isOnTouch = true;
					mOpenLoadingBar.setVisibility(View.INVISIBLE);
				} else {
					isOnTouch = false;
					if (View.INVISIBLE == mOpenLoadingBar.getVisibility()) {
						mOpenLoadingBar.setVisibility(View.VISIBLE);
					}
					mOpenLoadingBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		mWebView.setOnTouchListener(this);

		// isDisplayTitle is true only when the bean has a non-empty file URL, so the page is
		// loaded; otherwise the WebView is replaced by the info card.
		if (isDisplayTitle) {
			openFile();
		} else {
			initGuidanceInfo();
		}

		// Runs in both modes so the bottom bar reflects whether the file is already stored.
		bottomDislpay();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mDownLayout.setVisibility(View.GONE);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mDownLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shrinks the stored screen size by the fixed margins only when the result stays positive,
	 * e.g. a width of 1080 becomes 760 while 300 is left as is; then the bean's file URL is
	 * loaded.
	 */
	private void openFile() {
		int width = mScreenWidth - MAX_WIDTH;
		int heigh = mScreenHeigh - MAX_HEIGH;
		if (width > 0) {
			mScreenWidth = width;
		}
		if (heigh > 0) {
			mScreenHeigh = heigh;
		}
		String newUrl = mExtraBean.getFileUrl();
		mWebView.loadUrl(newUrl);
	}

	/**
	 * Exactly one of Download and Open is shown; Continue download stays hidden until a download
	 * is cancelled.
	 */
	private void bottomDislpay() {

		if (isFileExist) {
			mDownLoadText.setVisibility(View.GONE);
			mGoonDownLoadText.setVisibility(View.GONE);
			mOpenFileText.setVisibility(View.VISIBLE);
		} else {
			mDownLoadText.setVisibility(View.VISIBLE);
			mGoonDownLoadText.setVisibility(View.GONE);
			mOpenFileText.setVisibility(View.GONE);
		}
	}

	/**
	 * 接收消息
	 */
	private Handler handler = new Handler() {
		// Overrides dispatchMessage rather than handleMessage, so every message posted here
		// updates the progress text as downloaded size over the total computed in initView.
		// Created without an explicit looper, the handler is tied to the thread that constructs
		// the activity, so these updates run there.
		@Override
		public void dispatchMessage(Message msg) {
			long downloadSize = msg.getData().getLong("downloadSize");
			Log.e("T9", "dispatchMessage =" + downloadSize);
			mUploadSize.setVisibility(View.VISIBLE);
			mUploadSize.setText("下载中...("
					+ WorkExtraUtil.formetFileSize(downloadSize) + "/"
					+ mExtraSize + ")");
		}
	};

	/**
	 * Fallback when there is no file URL: hides the WebView and picks an icon by exact,
	 * case-sensitive comparison of the extension, so "PDF" or "jpg" get the generic icon, then
	 * fills in name and formatted size.
	 */
	private void initGuidanceInfo() {
		mWebView.setVisibility(View.GONE);
		mGuidanceInfoLayout.setVisibility(View.VISIBLE);
		String extName = mExtraBean.getResourceExt();

		if ("ppt".equals(extName) || "pptx".equals(extName)) {
			mIconView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_ppt));
		} else if ("doc".equals(extName) || "docx".equals(extName)) {
			mIconView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_doc));
		} else if ("xls".equals(extName) || "xlsx".equals(extName)) {
			mIconView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_xls));
		} else if ("pdf".equals(extName)) {
			mIconView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_pdf));
		} else if ("html".equals(extName)) {
			mIconView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_html));
		} else if ("txt".equals(extName)) {
			mIconView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_txt));
		} else if ("zip".equals(extName)) {
			mIconView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_zip));
		} else if ("mp3".equals(extName)) {
			mIconView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_audio));
		} else {
			mIconView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_work_extra_other));
		}

		String name = mExtraBean.getResourceName();
		mName.setText(name);

		long size = mExtraBean.getResourceSize();
		mSize.setText(WorkExtraUtil.formetFileSize(size));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.destroy();
	}

	/**
	 * Gate for onTouch, cleared while the page is still loading so taps during loading do not
	 * toggle the bars.
	 */
	private boolean isOnTouch = true;

	/**
	 * Reads the screen size in pixels and enables web preview mode only when the bean exists and
	 * has a file URL; otherwise isDisplayTitle keeps its false default.
	 */
	private void initParameters() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeigh = dm.heightPixels;

		if (mExtraBean != null && !TextUtils.isEmpty(mExtraBean.getFileUrl())) {
			isDisplayTitle = true;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-activity context. This form
	 * leaves chartshare null, so the right button stays hidden.
	 */
	public static void launch(Context context, GuidanceExtraBean guidanceExtraBean, boolean isExist, boolean isDisplayCollect) {
		Intent intent = new Intent(context, GuidancePreviewActivity.class);
		intent.putExtra("GuidanceExtraBean", guidanceExtraBean);
		intent.putExtra("IsExist", isExist);
		intent.putExtra("isDisplayCollect", isDisplayCollect);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Passing "chartshare" with a ResourcesBean enables the share button and its
	 * ResourceShareExpandDialog path.
	 */
	public static void launch(Context context, GuidanceExtraBean guidanceExtraBean, boolean isExist, boolean isDisplayCollect,String chartshare,ResourcesBean resourceInfo) {
		Intent intent = new Intent(context, GuidancePreviewActivity.class);
		intent.putExtra("GuidanceExtraBean", guidanceExtraBean);
		intent.putExtra("IsExist", isExist);
		intent.putExtra("isDisplayCollect", isDisplayCollect);
		intent.putExtra("chartshare", chartshare);
		intent.putExtra("resourceInfo", resourceInfo);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set by initParameters; when false the page is not shown and onTouch does nothing.
	 */
	private boolean isDisplayTitle;

	/**
	 * Touch-down coordinates saved by onTouch and compared on release; reset to 0 after each
	 * release.
	 */
	private float x1 = 0, x2 = 0;
	private float y1 = 0, y2 = 0;

	// A tap toggles the share and download bars; a swipe hides them
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		if (isDisplayTitle) {
			if (isOnTouch) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					x2 = event.getX();
					y2 = event.getY();

					Log.d("T9", " x2 = " + x2 + " x1 = " + x1 + " y2 = " + y2
							+ " y1=" + y1);
					// A release counts as a tap when both x and y grew by less than 20 pixels
					// since touch-down: from (100,100) to (110,105) gives 10 and 5 and toggles
					// both bars, while (100,100) to (100,300) gives a y change of 200 and hides
					// them.
					if (((x2 - x1) < 20 || (x2 - x1) < -20)
							&& ((y2 - y1) < 20 || (y2 - y1) < -20)) {
						if (mShareLayout.getVisibility() == View.VISIBLE) {
							mShareLayout.setVisibility(View.GONE);
						} else {
							mShareLayout.setVisibility(View.VISIBLE);
						}
						if (mDownLayout.getVisibility() == View.VISIBLE) {
							mDownLayout.setVisibility(View.GONE);
						} else {
							mDownLayout.setVisibility(View.VISIBLE);
						}
					} else {
						mShareLayout.setVisibility(View.GONE);
						mDownLayout.setVisibility(View.GONE);
					}
					y1 = 0;
					x1 = 0;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
					y1 = event.getY();

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Dragging more than 20 pixels downward from the touch-down point hides both
					// bars before release.
					float yDistance = event.getY() - y1;
					if (yDistance > 20) {
						mShareLayout.setVisibility(View.GONE);
						mDownLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		// Returning false leaves the event to the WebView, so scrolling and zooming keep working.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.download) {
			downloadFile();
		} else if (v.getId() == R.id.download_next) {
			downloadFile();
		} else if (v.getId() == R.id.download_cacel) {
			downloadCancel();
		} else if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.rightBtn2) {
			// The same chartshare check as in initView decides which share UI opens.
			if(chartshare != null && chartshare.equals("chartshare")){
				ResourceShareExpandDialog dialog = new ResourceShareExpandDialog(this,resourceInfo);
				dialog.show();
			}else{
				showSheetDialog();
			}
		} else if (v.getId() == R.id.open_file) {
			openGuidanceFile();
		}
	}

	/**
	 * The sheet gets the collect flag and the student check; the chosen index comes back through
	 * addAttachs.
	 */
	private void showSheetDialog() {
		ActionSheet.showSheetByShare(this,
				new ActionSheet.OnActionSheetSelected() {

					@Override
					public void onClick(int whichButton) {
						addAttachs(whichButton);
					}
				}, null,isDisplayCollect,isStudentAccount());

	}
	private boolean isStudentAccount() {
		JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
		return (user.getUsertype().equals(UserType.STUDENT.toString()));
	}
	/**
	 * Maps the sheet index to an action; indexes other than the three constants are ignored.
	 */
	private void addAttachs(int whichButton) {
		if (whichButton == FORWORD_TO_PEOPLE) {
			forwordToFriend();
		} else if (SHARE_CLASS_CIRCLE == whichButton) {
			ArchivesShareExtraActivity.launch(this, mExtraBean);
		} else if (COLLECT == whichButton) {
			addCollection();
		}
	}

	private void forwordToFriend() {
		Intent intent = new Intent(this, AppChooseContactActivity.class);
		intent.putExtra("extraBean", mExtraBean);
		startActivity(intent);
	}

	/**
	 * Sends the collection request for the current person. The start and error callbacks do
	 * nothing, and OnEnd toasts for results "1" saved, "2" already collected and "3" failed,
	 * staying silent for anything else.
	 */
	private void addCollection() {
		GuidanceShareManager guidanManager = new GuidanceShareManager();
		guidanManager
				.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

					@Override
					public void OnStart() {

					}

					@Override
					public void OnError(String msg) {

					}

					@Override
					public void OnEnd(String result) {
						Log.d("T9", " collect result = " + result);
						if ("1".equals(result)) {
							Toast.makeText(GuidancePreviewActivity.this,
									R.string.setting_col_succeed,
									Toast.LENGTH_SHORT).show();
						} else if ("2".equals(result)) {
							Toast.makeText(GuidancePreviewActivity.this,
									R.string.setting_col_repeat,
									Toast.LENGTH_SHORT).show();
						} else if ("3".equals(result)) {
							Toast.makeText(GuidancePreviewActivity.this,
									R.string.setting_col_fail,
									Toast.LENGTH_SHORT).show();
						}

					}

				});

		guidanManager.addCollection(EyuPreference.I().getPersonId(), mExtraBean);

	}

	/**
	 * Builds the local path by joining resource id and name with no separator, e.g. id 12 and name
	 * a.pdf give base/12a.pdf. Its canonical form must lie inside the base directory, so a name
	 * like "/../x" that resolves outside returns null; a separator is appended to the base first
	 * so a sibling such as base2 does not match. Returns the uncanonicalized path, or null on an
	 * IOException.
	 */
	private String getGuidanceFilePath() {
		String baseDir = FileUtil.getWorkGuidanceFilePath();
		String path = baseDir + File.separator
				+ mExtraBean.getResourceId() + mExtraBean.getResourceName();
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			Log.d("T9", " e = " + e.getMessage());
		}
		return null;
	}

	/**
	 * Returns silently when no path passes the check; otherwise asks another app to open the file
	 * with a MIME type derived from the extension, logging any failure such as no app handling it.
	 */
	private void openGuidanceFile() {
		String path = getGuidanceFilePath();

		Log.d("T9", " file path = "
				+ path);
		if (path == null) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		    Uri uri = Uri.fromFile(new File(path));
			String extName = mExtraBean.getResourceExt();
			String dateType = FileUtil.getMIMEType(extName);
			intent.setDataAndType(uri, dateType);
		    startActivity(intent);
		} catch (Exception e) {
			Log.d("T9", " e = "  + e.getMessage());
		}
	}



	@SuppressWarnings("deprecation")
	private void downloadEnd() {
		mDownload_bottom_info_layout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mUploadSize.setVisibility(View.GONE);
		mDownloadCancelButton.setVisibility(View.GONE);
		mDownLoadText.setVisibility(View.GONE);
		mGoonDownLoadText.setVisibility(View.GONE);

		mOpenFileText.setVisibility(View.VISIBLE);
	}

	/**
	 * The handler is non-null only after a download has started, and only then is the partial file
	 * removed; the progress views hide either way and Continue download appears.
	 */
	private void downloadCancel() {
		if (mDownloadHandler != null) {
			mDownloadHandler.cancel();
			deleteFile();
		}
		mDownload_bottom_info_layout.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mUploadSize.setVisibility(View.GONE);
		mDownloadCancelButton.setVisibility(View.GONE);
		mGoonDownLoadText.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the same checked path as the download, so it deletes nothing outside the guidance
	 * directory.
	 */
	private void deleteFile() {
		String saveFilePath = getGuidanceFilePath();
		if (!TextUtils.isEmpty(saveFilePath)) {
			File mf = new File(saveFilePath);
			if (mf.exists()) {
				mf.delete();
			}
		}
	}

	/**
	 * Set by downloadFile and used by downloadCancel to stop the transfer.
	 */
	private HttpHandler<File> mDownloadHandler;

	/**
	 * Progress views are shown before the URL is checked, so a missing URL or rejected path only
	 * adds a toast.
	 */
	private void downloadFile() {
		mDownLoadText.setVisibility(View.GONE);
		mGoonDownLoadText.setVisibility(View.GONE);
		mDownload_bottom_info_layout.setVisibility(View.VISIBLE);
		mUploadSize.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mDownloadCancelButton.setVisibility(View.VISIBLE);

		if (mExtraBean != null) {
			String url = mExtraBean.getDownloadUrl();
			Log.d("T9", " url = " + url);
			mHttpUtils = new HttpUtils();
			String saveFilePath = getGuidanceFilePath();
			if (!TextUtils.isEmpty(url) && saveFilePath != null) {
				// The bar counts bytes: max is the resource size cast to int, e.g. 2,000,000 with
				// 500,000 loaded shows a quarter.
				mProgressBar.setMax((int) mExtraBean.getResourceSize());
				mDownloadHandler	 = mHttpUtils.download(url, saveFilePath,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(
									ResponseInfo<File> responseInfo) {
								Log.d("T9", " onSuccess ");

								downloadEnd();
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.d("T9", " onFailure =  " + msg);
								Toast.makeText(GuidancePreviewActivity.this,
										" 下载失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
								Log.e("T9", "onLoading, total=" + total
										+ " current = " + current);
								mProgressBar.setProgress((int) (current));
								// Posts the byte count to handler, which updates the text as
								// downloaded over total.
								sendMessage(current);
							}

						});
			} else {
				Toast.makeText(this, " 下载失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Wraps the byte count under the key downloadSize, the key handler reads back.
	 */
	private void sendMessage(long size) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putLong("downloadSize", size);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
