/*
 * Runs a personal netdisk screen: it makes sure the logged-in user has a netdisk, pages that
 * user's resources from the server into a pull-to-refresh list, and offers to add new items found
 * on the device. On a fresh start a per-user preference flag picks between createNetdisk and a
 * list refresh. A refresh goes through the list's OnRefreshListener to requestResList, and each
 * successful page then calls requestPlayprevList to merge preview and play URLs into the same
 * resourcesList. On every resume, and when a visibility Bundle arrives, scanAndCheck reads the
 * clipboard, several external-storage folders and the media store, and opens an inline panel for
 * each source that has something. Selections go to NetdiskUploadManager, which this fragment
 * observes to show a pending-upload count and to refresh the list when it reports state 2.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipData.Item;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.activity.LoginActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.TeacherControllerActivity;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventConnectStatus;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ImagePackage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.CmsUploadFileManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView.OnLoadMoreListener;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.photo.ImageUtils;
import net.cylalix.app.eyu.ui.loacl.media.video.VideoUtils;
import net.cylalix.app.eyu.ui.netdisk.adapter.ResourcesListAdapter;
import net.cylalix.app.eyu.ui.netdisk.bean.PlayPreBean;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesUploadBean;
import net.cylalix.app.eyu.ui.work.SlidePreviewImageActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.Mode;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetdiskMainFragment  extends Fragment implements OnClickListener, Observer {

	/**
	 * True once the server has confirmed this user's netdisk. It is read from a per-user
	 * preference in onActivityCreated, set by createNetdisk, and checked by the pull-to-refresh
	 * handler to choose between listing resources and creating the netdisk.
	 */
	public boolean isCreateNetdisk = false;
	/**
	 * Backing list handed to ResourcesListAdapter, so the adapter sees every add and clear made
	 * here. The field may be replaced by the cached list in initViews or by the restored list in
	 * onActivityCreated, and both happen before initListView builds the adapter from it.
	 */
	public ArrayList<ResourcesBean> resourcesList = new ArrayList<ResourcesBean>();
	/**
	 * Only appended to by requestPlayprevList and written to the saved-instance bundle; resource
	 * rows get their URLs copied from each entry as it arrives.
	 */
	public ArrayList<PlayPreBean> playpreList = new ArrayList<PlayPreBean>();

	/**
	 * Rows requested per page and the divisor for the page count. For example, a totalCount of 23
	 * gives ceil(2.3) = 3 pages.
	 */
	private static final int PAGE_SIZE = 10;
	private static final String DCIM_FILE_PATH = "/DCIM/Camera";
	/**
	 * These folders sit under the external-storage root and are listed by getAllResourceFromQQ.
	 * Fragments of the same paths are matched in upLoadResToNetdisk and in the source tip to label
	 * where a file came from.
	 */
	private static final String QQ_IMAGE_PATH = "/tencent/QQ_Images";
	private static final String QQ_FILE_PATH = "/tencent/QQfile_recv";
	private static final String WX_IAMGE_PATH = "/tencent/MicroMsg/WeiXin";
	private static final String WX_FILE_PATH = "/tencent/MicroMsg/Download";
	private static final String DINGD_FILE_PATH = "/DingTalk";

	private LinearLayout layout_howtoclass;
	private LinearLayout layout_howtocolleweb;
	private LinearLayout emptyLayoutResource;// 空布局
	/**
	 * One-based number of the page last requested. Pull-to-refresh resets it to 1, load-more
	 * increments it, and a failed request steps it back by one so the next load-more asks for the
	 * same page again.
	 */
	private int curPageIndex;
	private View mParentView;
	private BaseActivity mActivity;
	private ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
	private ResourcesListAdapter mAdapter;
	private JyUser mJyUser;
	/**
	 * Derived from the server's totalCount on each successful page. Load-more stops once
	 * curPageIndex reaches it.
	 */
	private int totalPageCount;
	private boolean isClassOnline = false;
	private Button btn_empty;
	private Button enterClassroomBtn;

	/**
	 * Gates the chained single-file upload path (upLoadResFile, upLoadResToNetdisk,
	 * UploadCloudListener). Those methods skip their work while this is false, and the chain
	 * clears it when the last file is done.
	 */
	private boolean mLoading = false;
	private File mSdcardpath;
	/**
	 * 新增资源对话框
	 */
	private LinearLayout ll_netdisk_new_dialog1, ll_netdisk_new_dialog2, ll_netdisk_new_dialog3;
	/**
	 * Horizontal strips filled by buildImageItem and buildQQImageItem with one 80 dp thumbnail
	 * cell per candidate file.
	 */
	private LinearLayout mDCIMPicItemLayout, mQQPicItemLayout;

	private Button addUrlRes,mAddImageBtn;
	private TextView notes3, tvFileSourceTip;

	/**
	 * Epoch-millisecond lower bounds for what counts as new in the media-store scan and in the
	 * folder scan. Each is read from preferences and then raised to getTodayZero() if it is older,
	 * so a file must be newer than both the last check and nine hours ago.
	 */
	private Long lastCheckDICMTime,lastCheckFilesTime;
	private View uploadListarrayLayout;
	private TextView uploadCountTv;

	// 媒体文件
	private ArrayList<File> mSelectedImageList = new ArrayList<File>();

	// 手机QQ 文件
	private ArrayList<File> mSelectedFileList = new ArrayList<File>();

	/**
	 * Set to "IMG" or "FILE" by the add buttons so upLoadFilesinner knows which panel to close. It
	 * must be set before upLoadFilesinner runs, because that method calls equals on it.
	 */
	private String currClick;
	private int mCurrentUploadCount = 1;

	/**
	 * Copy of one panel's selection, taken when its add button is pressed and then handed to
	 * NetdiskUploadManager. getNextImgPath also removes entries from it one by one in the chained
	 * path.
	 */
	private ArrayList<File> muploadList = new ArrayList<File>();

	private TextView tv_upload_count;
	/**
	 * Request code shared by checkPermissions and onRequestPermissionsResult to recognise the
	 * camera permission request.
	 */
	public static final int PERMISSION_REQUESTCODE_CAMERA_SAN = 100;
	final String[] permissions_camera ={ Manifest.permission.CAMERA};
	/**
	 * Result of the latest media-store scan. It is rebuilt in scanAndCheck's onPostExecute and
	 * cleared when panel 1 is closed.
	 */
	private ArrayList<File> mAllFileList = new ArrayList<File>();
	/**
	 * Result of the latest folder scan. It is rebuilt synchronously by getAllResourceFromQQ and
	 * cleared when panel 2 is closed.
	 */
	private ArrayList<File> mFiles = new ArrayList<File>();
	/**
	 * Holds the whole clipboard text when it contains something URL-shaped, otherwise empty. A
	 * non-empty value opens panel 3 and is the URL that CreateResToNetdisk sends.
	 */
	private String clipUrl = "";
	/**
	 * Re-entry guard for scanAndCheck. It is set at the start and cleared only in the background
	 * task's onPostExecute, so resume or visibility triggers that arrive while the media scan is
	 * still running are skipped.
	 */
	boolean isScanAndChecking = false;


	/**
	 * Views are looked up before EventBus and observer registration, so event callbacks that touch
	 * views always find them. On a fresh start the netdisk is created after 100 ms, or the list
	 * refreshed after 500 ms, both posted to the main thread rather than run inline. On a restore,
	 * the lists and paging counters come back from the bundle written by onSaveInstanceState and
	 * no request is made.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		Log.d(getClass().getSimpleName(), "onActivityCreated:" + (savedInstanceState == null));
		super.onActivityCreated(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
		mParentView = getView();
		// Later methods call mJyUser without null checks, so a stored user object is required
		// before this fragment is shown.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		initViews();
		initNewResourceView();
		EventBus.getDefault().register(this);
		NetdiskUploadManager.instance().addObserver(this);
		// Loads the manager's persisted queue before refreshUploadView reads its size, so the
		// pending-upload badge is correct on first display.
		NetdiskUploadManager.instance().readCacheList();
		refreshUploadView();
		// Must run before the branch below, which reads isCreateNetdisk.
		readIsCreateNetdisk();
        if (savedInstanceState == null) {
            initListView();
            if (!isCreateNetdisk) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createNetdisk();
                    }
                },100);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshResList();
                    }
                },500);
            }
            // The camera permission is requested only on a fresh start, not after a state restore.
            checkPermissions(PERMISSION_REQUESTCODE_CAMERA_SAN, permissions_camera);
        } else {
            // The keys and types here must match what onSaveInstanceState writes; the casts assume
            // those same ArrayList values.
            resourcesList = (ArrayList<ResourcesBean>) savedInstanceState.getSerializable("resourcesList");
            playpreList = (ArrayList<PlayPreBean>) savedInstanceState.getSerializable("playpreList");
            curPageIndex = savedInstanceState.getInt("curPageIndex");
            totalPageCount = savedInstanceState.getInt("totalPageCount");
            if (resourcesList.size() == 0){
            }
            // Runs after the restored list is assigned, so the new adapter is bound to the
            // restored rows and not to the cached list loaded in initViews.
            initListView();
        }
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.netdisk_main_fragment, null);
	}

	/**
	 * The lists go into the bundle as Serializable, so ResourcesBean and PlayPreBean must stay
	 * serializable for state saving to work.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(getClass().getSimpleName(), "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		outState.putSerializable("resourcesList", resourcesList);
		outState.putSerializable("playpreList", playpreList);
		outState.putInt("curPageIndex", curPageIndex);
		outState.putInt("totalPageCount", totalPageCount);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Registration happens in onActivityCreated once per view, so undoing it here keeps exactly
	 * one EventBus and one observer registration per view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
		NetdiskUploadManager.instance().deleteObserver(this);
	}

	/** 刷新列表 */
	public static final String KEY_UPLOAD_SUCCESS = "NetdiskResUploadSuccess";
	public static final String KEY_EDITTAG_SUCCESS = "NetdiskResedittagSuccess";
	/**
	 * EventBus delivers any posted Bundle here on the main thread. A true KEY_UPLOAD_SUCCESS
	 * refreshes the list, and a true "NetdiskMainFragmentVisiable" flag starts a device rescan,
	 * each 100 ms later. A missing key reads as false, so a Bundle with neither key does nothing.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			boolean uploadResSuccess = bundle.getBoolean(KEY_UPLOAD_SUCCESS);
			if (uploadResSuccess) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshResList();
					}
				},100);
			}
			boolean fragmentVisiable = bundle.getBoolean("NetdiskMainFragmentVisiable");
			if (fragmentVisiable) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						scanAndCheck();
					}
				},100);
			}
		}
	}

	/**
	 * NetdiskUploadManager calls this on each change. data is cast to int, so the manager must
	 * notify with a boxed Integer. The badge is refreshed on every notification, and the server
	 * list as well when the state is 2. The identity check ignores any other Observable.
	 */
	@Override
	public void update(Observable observable,Object data) {
		if( observable == NetdiskUploadManager.instance() ){
			int state = (int) data;
			refreshUploadView();
			if (state == 2) {
				refreshResList();
			}
		}
	}

	/**
	 * Applies a tag edit posted through EventBus. The first row whose resId equals the event's has
	 * its tag list replaced in place, keeping the row's list object. The event's resId must not be
	 * null, since equals is called on it.
	 */
	public void onEventMainThread(ResourcesBean resinfo) {
		if (resinfo != null) {
			for (int i = 0; i < resourcesList.size(); i++) {
				if (resinfo.resId.equals(resourcesList.get(i).resId)) {
					resourcesList.get(i).tagNameList.clear();
					resourcesList.get(i).tagNameList.addAll(resinfo.tagNameList);
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Uses the same connected/disconnected drawable mapping as initViews and onResume, so the
	 * button follows live socket changes between resumes.
	 */
	public void onEventMainThread(EventConnectStatus eventConnectStatus) {
		if (eventConnectStatus != null) {
			if (eventConnectStatus.isConnected()) {
				enterClassroomBtn.setBackgroundResource(R.drawable.netdisk_resources_suspension_btn_up);
			} else {
				enterClassroomBtn.setBackgroundResource(R.drawable.netdisk_resources_suspension_btn_down);
			}
		}
	}

	/**
	 * A count above zero shows the upload-list button with the number; zero hides the button. It
	 * depends on initViews having looked up both views.
	 */
	private void refreshUploadView(){
		int count = NetdiskUploadManager.instance().getUploadList().size();
		if(count > 0){
			uploadListarrayLayout.setVisibility(View.VISIBLE);
			uploadCountTv.setText(""+count);
		}else{
			uploadListarrayLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Finds the three inline add-resource panels and their buttons. The touch listener returning
	 * true consumes every touch on the container, so touches do not fall through to the list
	 * beneath it.
	 */
	private void initNewResourceView(){
		LinearLayout layoutNewResource = (LinearLayout) mParentView.findViewById(R.id.layout_new_resource);
		layoutNewResource.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		ll_netdisk_new_dialog1 = (LinearLayout) mParentView.findViewById(R.id.ll_netdisk_new_dialog1);
		ll_netdisk_new_dialog2 = (LinearLayout) mParentView.findViewById(R.id.ll_netdisk_new_dialog2);
		ll_netdisk_new_dialog3 = (LinearLayout) mParentView.findViewById(R.id.ll_netdisk_new_dialog3);

		mDCIMPicItemLayout = (LinearLayout) mParentView.findViewById(R.id.layout_pic_extra);
		mQQPicItemLayout = (LinearLayout) mParentView.findViewById(R.id.layout_pic_extra2);
		mParentView.findViewById(R.id.btn_close1).setOnClickListener(this);
		mParentView.findViewById(R.id.btn_close2).setOnClickListener(this);

		tv_upload_count= (TextView)mParentView.findViewById(R.id.tv_upload_count);

		mParentView.findViewById(R.id.addtores1).setOnClickListener(this);
		mParentView.findViewById(R.id.addtores2).setOnClickListener(this);
		mParentView.findViewById(R.id.addtores3).setOnClickListener(this);
		mParentView.findViewById(R.id.btn_upload_listarray).setOnClickListener(this);
		addUrlRes = (Button) mParentView.findViewById(R.id.addtores3);
		// This listener replaces the fragment listener set on the same button a few lines up.
		// Clearing the clipboard first stops the next scan from reopening panel 3 for the same
		// text, while clipUrl still holds the URL that is sent.
		addUrlRes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cleanClipBard();
				closeNewResourcesDialog3();
				CreateResToNetdisk(clipUrl);
			}
		});

		mAddImageBtn =(Button) mParentView.findViewById(R.id.addtores1);
		mAddImageBtn.setOnClickListener(this);

		notes3 = (TextView) mParentView.findViewById(R.id.notes3);
		tvFileSourceTip = (TextView) mParentView.findViewById(R.id.tvFileSourceTip);
	}

	/**
	 * 上传多个文件
	 */
	private void upLoadFilesinner() {
		// An empty selection shows a prompt and leaves the panel open. Otherwise the panel
		// matching currClick is closed ("FILE" closes panel 2, anything else closes panel 1), the
		// files are queued with the manager, and the badge is refreshed.
		int size = muploadList.size();
		if (size == 0) {
			ToastUtil.showLongToast(mActivity, "请选择需要上传的文件！");

		} else {
			if (currClick.equals("FILE")) {

				ll_netdisk_new_dialog2.setTag("closed");
				ll_netdisk_new_dialog2.setVisibility(View.GONE);

			} else {

				ll_netdisk_new_dialog1.setTag("closed");
				ll_netdisk_new_dialog1.setVisibility(View.GONE);
			}
			NetdiskUploadManager.instance().addUploadFiles(muploadList);
			refreshUploadView();
		}
	}

	/**
	 * The network type decides the flow: type 0 shows the non-wifi confirmation dialog, whose left
	 * button queues the upload; type 1 queues it at once; any other value shows the offline
	 * message and queues nothing.
	 */
	private void upLoadFiles(){
		if (NetWorkUtil.networkType(mActivity) == 0) {
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mActivity);
			dialogBuilder.withTitle("您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？").withMessage(null).withDividerColor(null).withButtonLeftText("继续上传").withButtonRightText("取消上传").setButtonLeftClick(new OnClickListener() {

				@Override
				public void onClick(View v) {
					upLoadFilesinner();
					dialogBuilder.dismiss();
				}
			}).setButtonRightClick(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			}).show();
		} else if (1 == NetWorkUtil.networkType(getContext())) {
			upLoadFilesinner();
		} else {
			Toast.makeText(mActivity, R.string.network_offline, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 上传一个文件
	 * 
	 * @param currentPath
	 */
	private void upLoadResFile(String currentPath){
		// The toast always shows, but the upload starts only while mLoading is true. Text, PDF and
		// office extensions always go to CmsUploadFileManager. Other files go there too unless the
		// user's isNetDiskUseBaiduCloud flag is set, in which case UploadFileManager handles them.
		// The checks are case-sensitive, so a name ending ".PDF" takes the second branch.
		ToastUtil.showLongToast(mActivity, "正在添加资源，请稍候...");
		if (mLoading){
			if (TextUtils.isEmpty(currentPath)) {
				ToastUtil.showLongToast(mActivity, "资源失败！");
				mLoading = false;
			}
			final File file = new File(currentPath);

			if(currentPath.endsWith(".txt") || currentPath.endsWith(".pdf") || currentPath.endsWith(".doc") || currentPath.endsWith(".docx") || currentPath.endsWith(".xls") || currentPath.endsWith(".xlsx") || currentPath.endsWith(".ppt") || currentPath.endsWith(".pptx")){
				// Each upload gets its own UploadCallback carrying the path, so the reply is
				// matched to the file that produced it.
				CmsUploadFileManager cmsmanager = new CmsUploadFileManager(file, mJyUser.getPersonid(), new UploadCallback(currentPath));
				cmsmanager.upload2CMS();
			}else {
				if (!mJyUser.isNetDiskUseBaiduCloud()) {
					CmsUploadFileManager cmsmanager = new CmsUploadFileManager(file, mJyUser.getPersonid(), new UploadCallback(currentPath));
					cmsmanager.upload2CMS();
				} else {
					UploadFileManager manager = new UploadFileManager();
					manager.uploadNetdiskBaiduCloud(file, mJyUser.getPersonid(), new UploadCallback(currentPath));
				}
			}
		}
	}
	private void upLoadResToNetdisk(String currentPath,String result){
		// This is the second step of the chain. The upload reply must carry resourceUrl and md5,
		// and the file must still exist; then the file is registered as resForm 1. resourceUrl is
		// sent as fid through Long.valueOf, so a non-numeric value throws inside the try below and
		// fid, resForm and resSource are left out of params.
		if (mLoading){
			String resourceId = null;
			String md5 = null;
			File file = new File(currentPath);
			try {
				JSONObject jsonObject = new JSONObject(result);
				resourceId = jsonObject.getString("resourceUrl");
				md5 = jsonObject.getString("md5");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (resourceId != null && md5 != null && file.exists()) {
				// Paths containing the message-app folder names from the path constants get a
				// matching source label; every other path keeps the default phone-album label.
				String res = "手机相册";
				if (currentPath.contains("QQfile_recv") || currentPath.contains("QQ_Images")) {
					res = "手机QQ";
				}else if (currentPath.contains("MicroMsg")) {
					res = "微信";
				}else if (currentPath.contains("DingTalk")) {
					res = "钉钉";
				}
				JSONObject params = new JSONObject();
				try {
					params.put("userId", mJyUser.getPersonid());
					params.put("userName", mJyUser.getName());
					params.put("title", file.getName());
					params.put("fid", Long.valueOf(resourceId));
					params.put("resForm", "1");
					params.put("resSource", res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				BaseWebLoadManager manager = new BaseWebLoadManager();
				manager.setOnWebLoadListener(new UploadCloudListener(currentPath));
				manager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, params);
			}else{
				onResUploadFailed();
			}
		}
	}

	/**
	 * Shows a toast only; mLoading and muploadList are left as they are.
	 */
	private void onResUploadFailed() {
		ToastUtil.showLongToast(mActivity, "资源添加失败");
	}

	/**
	 * 根据当前路径得到下一个上传的地址
	 * @param preImgPath
	 * @return
	 */
	private String getNextImgPath(String preImgPath){
		// Removes the first entry whose absolute path equals preImgPath, then returns the path
		// that is now first, or "" when nothing is left. For example, [a, b, c] with b leaves [a,
		// c] and returns a's path. A path not in the list changes nothing and returns the current
		// first entry.
		int size = muploadList.size();
		for (int i = 0; i < size; i++) {
			File fileItem = muploadList.get(i);
			if (preImgPath.equals(fileItem.getAbsolutePath())) {
				muploadList.remove(i);
				size--;
				break;
			}
		}
		String nextPath = "";
		if (size > 0) {
			nextPath = muploadList.get(0).getAbsolutePath();
		}

		return nextPath;
	}

	/**
	 * Handles the server's reply to registering one file. A result of "000000" moves the chain to
	 * the next path from getNextImgPath. An empty next path means this was the last file, so
	 * loading stops, the list refreshes, and the local file is copied under the name the server
	 * returned. Any other reply, a parse error or a null result only shows the failure toast.
	 */
	class UploadCloudListener implements OnWebLoadListener<String> {
		private String currentFilePath;
		public UploadCloudListener(String currentPath){
			currentFilePath = currentPath;
		}

		@Override
		public void OnStart() {
		}

		@Override
		public void OnError(String msg) {
			Log.e("wang", "OnError, msg =" + msg);
			onResUploadFailed();
		}

		@Override
		public void OnEnd(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultsCode = jsonObject.optString("result");

					if (resultsCode.equals("000000")) {
						String nextPath = getNextImgPath(currentFilePath);
						if (TextUtils.isEmpty(nextPath)) {
							mLoading = false;
							notifyNetdiskResUploadSuccess();

							String contentid ="";
							// contentId is read from the "data" object; an empty value skips the
							// local copy, but the success toast is still shown.
							contentid = jsonObject.optJSONObject("data").optString("contentId");
							if(!contentid.equals("")) {
								File file = new File(currentFilePath);
								// The copy is named after the server content id. For example,
								// contentId 42 with a source path ending "a.jpg", where
								// getExtensionName yields jpg, becomes "<resources dir>/42.jpg".
								String newfilepath = FileUtil.getResourcesFilePath() + File.separator + contentid + "." + FileUtil.getExtensionName(currentFilePath);
								File newfile = new File(newfilepath);
								FileUtil.copyfile(file, newfile, false);
							}
							ToastUtil.showLongToast(mActivity, "资源添加成功！");
						} else {
							// More files remain, so the counter is advanced and the next upload
							// starts while mLoading stays true.
							mCurrentUploadCount++;
							upLoadResFile(nextPath);
						}
					} else {
						onResUploadFailed();
					}
				} catch (JSONException e) {
					onResUploadFailed();
				}
			} else {
				onResUploadFailed();
			}
		}

	};

	/**
	 * 上传文件的回调
	 */
	class UploadCallback extends RequestCallBack<String> {
		/**
		 * Callback for one file's raw upload. On success the server reply moves to
		 * upLoadResToNetdisk with the same path; an empty path ends the chain by clearing
		 * mLoading. A failure only shows a toast.
		 */
		private String currentImgPath;
		public UploadCallback(String currentImgPath){
			this.currentImgPath = currentImgPath;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			String nextPath = currentImgPath;
			if (TextUtils.isEmpty(nextPath)) {
				mLoading = false;
			} else {
				upLoadResToNetdisk(nextPath, responseInfo.result);
			}

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			ToastUtil.showLongToast(mActivity, "资源添加失败");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (isUploading) {
				// The product and division are done in long arithmetic before conversion to float,
				// so 1 of 3 bytes logs 33.0, not 33.33.
				float progress = 100 * current / total;
				Log.d("peng", " progress =" + progress);
			}
		}
	};

	private void notifyNetdiskResUploadSuccess(){
		refreshResList();
	}

	/**
	 * 打开新增资源对话框1
	 */
	private void showNewResourcesDialod1(){
		// Panel 1 lists the recent photos and videos from the media-store scan; the strip is
		// rebuilt every time the panel opens.
		ll_netdisk_new_dialog1.setTag("opened");
		ll_netdisk_new_dialog1.setVisibility(View.VISIBLE);

		buildImageItem();
	}

	/**
	 * 打开新增资源对话框2
	 */
	private void showNewResourcesDialod2(){
		// Panel 2 lists the recent files from the external-storage folder scan; the strip is
		// rebuilt every time the panel opens.
		ll_netdisk_new_dialog2.setTag("opened");
		ll_netdisk_new_dialog2.setVisibility(View.VISIBLE);

		buildQQImageItem();
	}

	/**
	 * Panel 3 shows the clipboard text captured by isClipBoardweb.
	 */
	private void showNewResourcesDialod3(){
		ll_netdisk_new_dialog3.setTag("opened");
		ll_netdisk_new_dialog3.setVisibility(View.VISIBLE);

		notes3.setText(clipUrl);
	}

	/**
	 * 关闭新增资源对话框
	 */
	private void closeNewResourcesDialog1(){
		ll_netdisk_new_dialog1.setTag("closed");
		ll_netdisk_new_dialog1.setVisibility(View.GONE);
	}

	/**
	 * 关闭新增资源对话框2
	 */
	private void closeNewResourcesDialog2(){
		ll_netdisk_new_dialog2.setTag("closed");
		ll_netdisk_new_dialog2.setVisibility(View.GONE);
	}

	/**
	 * 关闭新增资源对话框3
	 */
	private void closeNewResourcesDialog3(){
		// Clearing the clipboard here means a later scan cannot reopen panel 3 until new URL text
		// is copied.
		cleanClipBard();
		ll_netdisk_new_dialog3.setTag("closed");
		ll_netdisk_new_dialog3.setVisibility(View.GONE);
	}
	/**
	 * Clears the selection, so only checkboxes ticked after this call count, and adds one cell per
	 * file in mAllFileList. Tapping a thumbnail opens the image viewer over all files at that
	 * cell's index. The viewer reads mnewImagesList, which is filled only after the loop; this
	 * works because the clicks run later.
	 */
	private void buildImageItem(){
		Log.d("T9"," d mAllFileList size = "+ mAllFileList.size());
		mDCIMPicItemLayout.removeAllViews();
		mDCIMPicItemLayout.setVisibility(View.VISIBLE);

		LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
		mSelectedImageList.clear();
		final ArrayList<File> mnewImagesList=new ArrayList<File>();
		for (int i = 0; i < mAllFileList.size(); i++) {
			final View item = layoutInflater.inflate(R.layout.resource_image_share_item, null);
			final File imageItem = mAllFileList.get(i);
			ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
			ImageView iv_play = (ImageView) item.findViewById(R.id.iv_play);
			iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_logo.setBackgroundColor(Color.parseColor("#e0e0e0"));
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtil.dip2px(mActivity, 80), DisplayUtil.dip2px(mActivity, 80)));
			final CheckBox iv_check = (CheckBox) item.findViewById(R.id.btn_check);
			iv_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						iv_check.setButtonDrawable(R.drawable.icon_cbox_true);
						mSelectedImageList.add(imageItem);
					} else {
						iv_check.setButtonDrawable(R.drawable.icon_cbox_false);
						mSelectedImageList.remove(imageItem);
					}
				}
			});

			String suffix = imageItem.getName().toLowerCase();
			final int index = i;
			iv_logo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImagePackage imagePackage = new ImagePackage();
					List<String> urls = new ArrayList<String>();
					for (int i = 0; i < mnewImagesList.size(); i++) {
						urls.add(mnewImagesList.get(i).getPath());
					}
					imagePackage.setUrls(urls);
					WorkExtraUtil.openPic(mActivity, imagePackage, index);
				}
			});
			String thumbPath = imageItem.getPath();
			if(!TextUtils.isEmpty(thumbPath)) {
				ImageLoader.getInstance().displayImage("file:///" + thumbPath, iv_logo);
			}
			// The play overlay appears for names ending in mp4 or avi; every other file hides it.
			if(suffix.endsWith("mp4") || suffix.endsWith("avi")){
				iv_play.setVisibility(View.VISIBLE);
			}else{
				iv_play.setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DisplayUtil.dip2px(mActivity, 5);
			mDCIMPicItemLayout.addView(item,params);
		}
		mnewImagesList.clear();
		mnewImagesList.addAll(mAllFileList);
	}

	/**
	 * Built like buildImageItem, but over mFiles, with a type icon and file name for non-media
	 * files. Tapping a thumbnail toggles its checkbox instead of opening a viewer, and the
	 * checkbox listener keeps mSelectedFileList in step with the ticks.
	 */
	private  void buildQQImageItem(){
		Log.d("T9"," d mFiles size = "+ mFiles.size());
		mQQPicItemLayout.removeAllViews();
		mQQPicItemLayout.setVisibility(View.VISIBLE);

		LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
		mSelectedFileList.clear();
		for(int i = 0; i<mFiles.size(); i++) {
			final View item = layoutInflater.inflate(R.layout.resource_image_share_item, null);
			final File imageItem = mFiles.get(i);
			ImageView iv_logo = (ImageView) item.findViewById(R.id.iv_logo);
			ImageView iv_play = (ImageView) item.findViewById(R.id.iv_play);
			TextView  tv_filename = (TextView)item.findViewById(R.id.tv_filename);
			iv_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv_logo.setBackgroundColor(Color.parseColor("#e0e0e0"));
			iv_logo.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtil.dip2px(mActivity, 80), DisplayUtil.dip2px(mActivity, 80)));
			final CheckBox iv_check = (CheckBox) item.findViewById(R.id.btn_check);
			iv_check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						iv_check.setButtonDrawable(R.drawable.icon_cbox_true);
						mSelectedFileList.add(imageItem);
					} else {
						iv_check.setButtonDrawable(R.drawable.icon_cbox_false);
						mSelectedFileList.remove(imageItem);
					}
				}
			});

			String thumbPath = imageItem.getPath();

			String suffix = imageItem.getName().toLowerCase();
				if (suffix.endsWith(".txt")) {
					iv_logo.setImageResource(R.drawable.icon_work_extra_square_txt);
					tv_filename.setText(imageItem.getName());
				} else if (suffix.endsWith(".doc") || suffix.endsWith(".docx")) {
					iv_logo.setImageResource(R.drawable.icon_work_extra_square_doc);
					tv_filename.setText(imageItem.getName());
				} else if (suffix.endsWith(".mp3")) {
					iv_logo.setImageResource(R.drawable.icon_work_extra_square_audio);
					tv_filename.setText(imageItem.getName());
				} else if (suffix.endsWith(".mp4") || suffix.endsWith(".avi") || suffix.endsWith(".rmvb")) {
					ImageLoader.getInstance().displayImage("file:///" + thumbPath, iv_logo, EyuApplication.displayOptions(true, true));
					iv_play.setVisibility(View.VISIBLE);
				} else if (suffix.endsWith(".pdf")) {
					iv_logo.setImageResource(R.drawable.icon_work_extra_square_pdf);
					tv_filename.setText(imageItem.getName());
				} else if (suffix.endsWith(".xls") || suffix.endsWith(".xlsx")) {
					iv_logo.setImageResource(R.drawable.icon_work_extra_square_xls);
					tv_filename.setText(imageItem.getName());
				} else if (suffix.endsWith(".ppt") || suffix.endsWith(".pptx")) {
					iv_logo.setImageResource(R.drawable.icon_work_extra_square_ppt);
					tv_filename.setText(imageItem.getName());
				} else if (suffix.endsWith(".png") || suffix.endsWith(".jpg") || suffix.endsWith(".jpeg")) {
					ImageLoader.getInstance().displayImage("file:///" + thumbPath, iv_logo, EyuApplication.displayOptions(true, true));
				} else {
					iv_logo.setImageResource(R.drawable.icon_work_extra_square_other);
					tv_filename.setText(imageItem.getName());
				}

			iv_logo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// performClick toggles the checkbox and fires its change listener, so the
						// selection list is updated just as for a direct tap.
						iv_check.performClick();
					}
				});

			if(!TextUtils.isEmpty(thumbPath)) {
				ImageLoader.getInstance().displayImage("file:///" + thumbPath, iv_logo);
			}
			if(suffix.endsWith("mp4") || suffix.endsWith("avi")){
				iv_play.setVisibility(View.VISIBLE);
			}else{
				iv_play.setVisibility(View.GONE);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DisplayUtil.dip2px(mActivity, 5);
			mQQPicItemLayout.addView(item,params);
			}
	}

	 private  void cleanClipBard(){
		 // Uses the older text clipboard API. An empty text gives isClipBoardweb nothing to match,
		 // so clipUrl becomes "" on the next scan.
		 ClipboardManager clipboardManager = (ClipboardManager)mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
		 clipboardManager.setText("");
	 }

	/*
	 * 创建资源
	 */
	private void CreateResToNetdisk(String neturl){
		// Registers a web link as resForm 2 for this user. On result "000000" the success toast
		// and the list refresh run one second later. Other codes and parse errors show a failure
		// toast, and a null result is ignored.
		ToastUtil.showLongToast(mActivity, "正在添加资源，请稍候...");
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}
			@Override
			public void OnError(String msg) {
				ToastUtil.showLongToast(mActivity, msg);
			}
			@Override
			public void OnEnd(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showLongToast(mActivity,"资源添加成功");
									notifyNetdiskResUploadSuccess();
								}
							},1000);
						} else {
							ToastUtil.showLongToast(mActivity, "资源添加失败");
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, "资源添加失败");
						e.printStackTrace();
					}
				}
			}
		});

		JSONObject params = new JSONObject();
		try {
			params.put("userId", mJyUser.getPersonid());
			params.put("userName", mJyUser.getName());
			params.put("resForm","2");
			params.put("url", neturl);

		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, params);
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * The classroom button is repainted from the socket state on every resume. A rescan is posted
	 * 100 ms later and is skipped if one is already running.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (MainSocket.getSocket().isConnected()) {
			enterClassroomBtn.setBackgroundResource(R.drawable.netdisk_resources_suspension_btn_up);
		} else {
			enterClassroomBtn.setBackgroundResource(R.drawable.netdisk_resources_suspension_btn_down);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				scanAndCheck();
			}
		},100);
	}


	/**
	 * On API 23 and above, the whole permission array is requested as soon as any single
	 * permission is missing. On earlier versions nothing is requested.
	 */
	protected void checkPermissions(int requestCode, String[] permissions){
		if (shouldCheckPermission()) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(permissions, requestCode);
					return;
				}
			}
		}
	}

	/**
	 * Any denied permission in the camera request routes once to onRequestPermissionsFailed. Other
	 * request codes, and a request where all are granted, need nothing further.
	 */
	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		switch (permsRequestCode) {
			case PERMISSION_REQUESTCODE_CAMERA_SAN:
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						onRequestPermissionsFailed(permsRequestCode, grantResults);
						return;
					}
				}
				break;
		}
	}

	/**
	 * 权限申请失败的回调
	 *
	 * @param requestCode
	 * @param grantResults
	 */
	protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
		// Only the camera request code has a message; any other code is ignored.
		if (requestCode == PERMISSION_REQUESTCODE_CAMERA_SAN) { // 相机
			ToastUtil.showLongToast(mActivity, R.string.camera_no_permission);
		}
	}

	private boolean shouldCheckPermission(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return true;
		}
		return false;
	}

	/**
	 * 打开帮助大图页面
	 */
	private void openHelpdeskPci(String uri) {

		// Opens the slide preview at index 0 with one URL, one empty file name beside it and an
		// empty title.
		ImagePackage imagePackage = new ImagePackage();
		List<String> urls = new ArrayList<String>();
		urls.add(uri);
		imagePackage.setUrls(urls);
		List<String> NameList = new ArrayList<String>();
		NameList.add("");

		imagePackage.setFileNameList(NameList);
		imagePackage.setTitle("");
		Intent intent = new Intent(mActivity, SlidePreviewImageActivity.class);
		intent.putExtra("imagePackage", imagePackage);
		intent.putExtra("index", 0);
		startActivity(intent);
	}


	/**
	 * Central click dispatch for the views that register this fragment as their listener. Closing
	 * a panel or adding from it first saves that panel's check time, so files already offered are
	 * not offered again on the next scan.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				mActivity.finish();
				break;
			case R.id.btn_upload:
			case R.id.btn_empty:
				showUploadDialog();
				break;
			case R.id.search_ll:
				startActivity(new Intent(mActivity, SearchResourcesActivity.class));
				break;
			case R.id.btn_upload_listarray: {
				Intent intent = new Intent(mActivity, NetDiskUploadListActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.layout_howtocolleweb:// 网站保存助手使用
			{
				Intent intenthowtocolleweb = new Intent(mActivity, NetdiskHelpdeskActivity.class);
				intenthowtocolleweb.putExtra("ishowtocollectweb", true);
				startActivity(intenthowtocolleweb);
			}
			break;
			case R.id.layout_howtoclass:// 如何上课帮助
				startActivity(new Intent(mActivity, NetdiskHelpdeskActivity.class));
				break;
			case R.id.btn_enter_classroom:
				// With a current class selected, its data opens the teacher controller. Otherwise
				// the button is reset to the disconnected drawable and the login screen opens.
				ClassSuperBean superBean = TeacherControlData.getData().getCurrentClass();
				if (superBean != null) {
					Intent intent = new Intent(mActivity, TeacherControllerActivity.class);
					intent.putExtra("CLASSINFO", superBean);
					startActivity(intent);
				} else {
					enterClassroomBtn.setBackgroundResource(R.drawable.netdisk_resources_suspension_btn_down);
					Intent intent = new Intent(mActivity, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_close1:
				saveCheckDICMTime();
				closeNewResourcesDialog1();
				mAllFileList.clear();
				mDCIMPicItemLayout.removeAllViews();
				break;
			case R.id.addtores1:
				saveCheckDICMTime();
				// The selection is copied into muploadList before uploading, so later checkbox
				// changes in the strip do not change what was queued.
				currClick = "IMG";
				mCurrentUploadCount = 1;
				muploadList.clear();
				muploadList.addAll(mSelectedImageList);
				upLoadFiles();
				break;
			case R.id.btn_close2:
				saveCheckQQWeiXinFilesTime();
				closeNewResourcesDialog2();
				mFiles.clear();
				mQQPicItemLayout.removeAllViews();
				break;
			case R.id.addtores2:
				saveCheckQQWeiXinFilesTime();
			{
				currClick = "FILE";
				mCurrentUploadCount = 1;
				muploadList.clear();
				muploadList.addAll(mSelectedFileList);
				upLoadFiles();
				}
				break;
			case R.id.addtores3:

				cleanClipBard();
				closeNewResourcesDialog3();

				CreateResToNetdisk(clipUrl);
				break;
		}
	}


	/**
	 * Appends one ResourcesUploadBean per file to the application-wide list with zero speed and
	 * zero percent, then shows that list's total size in the badge.
	 */
	private void addTasktoList(ArrayList<File> mSelectedImageList) {
		for (File file : mSelectedImageList) {
			ResourcesUploadBean resuploadbean = new ResourcesUploadBean();
			resuploadbean.file = file;
			resuploadbean.uploadspeed = "0KB/S";
			resuploadbean.uploadpercent ="0";
			EyuApplication.ResourcesUploadList.add(resuploadbean);
		}
		String count = String.valueOf(EyuApplication.ResourcesUploadList.size());
		tv_upload_count.setText(count);
	}

	/**
	 * Sets the classroom button's initial drawable from the socket state and loads the per-user
	 * cached list, so the adapter built in initListView shows it at once. A MainActivity host
	 * hides the back button and shows the classroom button; any other host does the reverse.
	 */
	private void initViews() {
		enterClassroomBtn = (Button) mParentView.findViewById(R.id.btn_enter_classroom);
		if (MainSocket.getSocket().isConnected()) {
			enterClassroomBtn.setBackgroundResource(R.drawable.netdisk_resources_suspension_btn_up);
		} else {
			enterClassroomBtn.setBackgroundResource(R.drawable.netdisk_resources_suspension_btn_down);
		}

		mParentView.findViewById(R.id.btn_upload).setOnClickListener(this);
		mParentView.findViewById(R.id.leftBtn).setOnClickListener(this);
		enterClassroomBtn.setOnClickListener(this);
		uploadListarrayLayout = mParentView.findViewById(R.id.btn_upload_listarray);
		uploadCountTv = (TextView) mParentView.findViewById(R.id.tv_upload_count);

		Serializable serializable = EyuApplication.I.readObject(EyuPreference.I().getPersonId() + "_resourcesList");
		if (serializable != null) {
			resourcesList = (ArrayList<ResourcesBean>) serializable;
		}

		if (mActivity instanceof MainActivity) {
			mParentView.findViewById(R.id.leftBtn).setVisibility(View.GONE);
			enterClassroomBtn.setVisibility(View.VISIBLE);
		} else {
			mParentView.findViewById(R.id.leftBtn).setVisibility(View.VISIBLE);
			enterClassroomBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Deletes the per-user cache entry that requestResList and requestPlayprevList write.
	 */
	private void removeCache() {
		EyuApplication.I.delCache(EyuPreference.I().getPersonId() + "_resourcesList");
	}

	private void initListView() {

		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.netdisk_search_header, null);
		contentView.findViewById(R.id.search_ll).setOnClickListener(this);

		emptyLayoutResource = (LinearLayout) mParentView.findViewById(R.id.lay_res_empty);

		layout_howtocolleweb = (LinearLayout) mParentView.findViewById(R.id.layout_howtocolleweb);
		layout_howtoclass = (LinearLayout) mParentView.findViewById(R.id.layout_howtoclass);
		mParentView.findViewById(R.id.layout_howtocolleweb).setOnClickListener(this);
		mParentView.findViewById(R.id.layout_howtoclass).setOnClickListener(this);

		mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) mParentView.findViewById(R.id.listView);
		// Only the start (pull-down) loading layout is relabelled, matching the PULL_FROM_START
		// mode set below.
		ILoadingLayout mILoadingLayout = mAutoLoadListView.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("下拉刷新");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");

		final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
		mAutoLoadListView.setMode(Mode.PULL_FROM_START);
		 mAdapter = new ResourcesListAdapter(mActivity, resourcesList);
		listView.setAdapter(mAdapter);
		mAutoLoadListView.setEmptyView(emptyLayoutResource);

		listView.addHeaderView(contentView);
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(int count) {
				// 自动加载
				Log.e("wang", "onLoadMore-----> count = " + count);
				// Load-more fetches the next page only while pages remain. For example, with
				// totalPageCount 3 and curPageIndex 2 it requests page 3; at page 3 it only hides
				// the footer and ends the refresh.
				if (curPageIndex < totalPageCount) {
					curPageIndex++;
					requestResList();
				} else {
					listView.hideLoadingView();
					mAutoLoadListView.onRefreshComplete();
				}

			}
		});

		mAutoLoadListView.setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
				// 下拉刷新
				Log.d("NetdiskMainFragment", "mAutoLoadListView onRefresh");
				// A refresh with a netdisk restarts paging at page 1 and clears the page count.
				// Without one it tries to create the netdisk and ends the spinner; createNetdisk's
				// success then calls refreshResList, which comes back here.
				if (isCreateNetdisk) {
					curPageIndex = 1;
					totalPageCount = 0;
					requestResList();
				} else {
					createNetdisk();
					mAutoLoadListView.onRefreshComplete();
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 are header rows, so position p maps to resourcesList index p -
				// 2.
				if (position >= 2) {
					ResourcesBean resourcesInfo = resourcesList.get(position - 2);

					// FMT100 rows are the built-in help rows from addHelp2ListEnd. A resId
					// containing "howtocollectweb" opens the help screen in its web-collecting
					// mode.
					if(!resourcesInfo.format.equals("FMT100")) {
						ResourcesDetailDefaultActivity.launchActivity(mActivity, resourcesInfo);
					}else{
						if(resourcesInfo.resId.contains("howtocollectweb")){
							Intent intenthowtocolleweb = new Intent(mActivity, NetdiskHelpdeskActivity.class);
							intenthowtocolleweb.putExtra("ishowtocollectweb", true);
							startActivity(intenthowtocolleweb);
						}else{
							startActivity(new Intent(mActivity, NetdiskHelpdeskActivity.class));
						}
					}
				}
			}
		});

		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 前两项是列表头
				if (position < 2) {
					return false;
				}
				ResourcesBean resourcesInfo = resourcesList.get(position - 2);
				if(!resourcesInfo.format.equals("FMT100")) {
					String type = mJyUser.getUsertype();
					if (type.equals(UserType.STUDENT.toString())||type.equals(UserType.PARENT.toString())){
						new ResourceExpandDialog(mActivity, false, resourcesInfo).show();
					}else {
						new ResourceExpandDialog(mActivity, resourcesInfo).show();
					}
				}
				return true;
			}
		});

	}

	/**
	 * 查询资源列表
	 */
	private void requestResList() {
		// Requests page curPageIndex of this user's resources with empty title, tag and format
		// filters. A successful page rebuilds or extends resourcesList, triggers the preview
		// lookup, and caches the list per user.
		UmengEvent.addNetdiskEvent(mActivity, "action_person_resource_list");
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String msg) {
				ToastUtil.showLongToast(mActivity, msg);
				// A failed load-more steps the page back so it is retried. An empty list gets the
				// help rows so the user sees them instead of a blank list.
				if (curPageIndex > 1) {
					curPageIndex -= 1;
				}
				mAutoLoadListView.onRefreshComplete();
				ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
				listView.hideLoadingView();
				if (resourcesList.size() < 1){
					try {

						addHelp2ListEnd();
						mAdapter.notifyDataSetChanged();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void OnEnd(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("list");

							// The page count is computed in floating point so a partial page
							// counts. For example, totalCount 20 gives 2 pages, and totalCount 21
							// gives 3.
							double pageCount = dataObject.getInt("totalCount") / (double) PAGE_SIZE;
							totalPageCount = (int) Math.ceil(pageCount);
							// Page 1 replaces all rows, including any earlier help rows; later
							// pages append to the rows already there.
							if (curPageIndex == 1){
								resourcesList.clear();
							}

							if (array != null) {
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.optJSONObject(i);
									ResourcesBean info = gson.fromJson(object.toString(), ResourcesBean.class);

									if (info != null) {
										resourcesList.add(info);
									}
								}
								// A page with fewer than 10 rows gets the help rows appended after
								// it. For example, totalCount 23 adds them after the 3 rows of
								// page 3, while totalCount 20 never adds them.
								if (array.length()<10){
									 addHelp2ListEnd();
								}
							}
							mAdapter.notifyDataSetChanged();
							// 加载缩略图
							requestPlayprevList();
						} else {
							ToastUtil.showLongToast(mActivity, "获取资源列表失败！");
							if (resourcesList == null|| resourcesList.size() == 0) {
								addHelp2ListEnd();
								mAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showLongToast(mActivity, "获取资源列表失败！");
						if (resourcesList == null|| resourcesList.size() == 0) {
							try {
								addHelp2ListEnd();
								mAdapter.notifyDataSetChanged();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}
				} else {
					// A null result shows the empty layout directly; the refresh spinner and
					// footer are still ended below.
					emptyLayoutResource.setVisibility(View.VISIBLE);
				}
				mAutoLoadListView.onRefreshComplete();
				ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
				listView.hideLoadingView();
				// The cache is written on every reply, success or not, so the next start shows
				// whatever the list holds now.
				EyuApplication.I.saveObject(resourcesList, EyuPreference.I().getPersonId() + "_resourcesList");
			}
		});

		JSONObject jsonParams = new JSONObject();
		try {
			JSONObject queryInfo = new JSONObject();
			queryInfo.put("title", "");
			queryInfo.put("tagName", "");
			queryInfo.put("format", "");
			queryInfo.put("userId", mJyUser.getPersonid());
			jsonParams.putOpt("query", queryInfo);

			JSONObject pageInfo = new JSONObject();
			pageInfo.put("curPage", curPageIndex);
			pageInfo.put("numPerPage", PAGE_SIZE);
			jsonParams.putOpt("page", pageInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.NETDISK_QUERY_RESOURCES, jsonParams);
	}

	/**
	 * Parses a fixed two-row JSON document and appends both rows as FMT100 help entries. Each call
	 * appends them again; only the page-1 clear in requestResList removes earlier copies. It
	 * throws JSONException only if the fixed text fails to parse.
	 */
	private void addHelp2ListEnd() throws JSONException {
		String helpString = "{\n" +
				"  \"result\": \"000000\",\n" +
				"  \"resultDesc\": \"success\",\n" +
				"  \"data\": {\n" +
				"    \"totalCount\": 2,\n" +
				"    \"list\": [\n" +
				"      {\n" +
				"        \"contentId\": \"R.drawable.howtocollectweb\",\n" +
				"        \"title\": \"使用帮助\",\n" +
				"        \"resSource\": \"示例平台\",\n" +
				"        \"createTime\": \"\",\n" +
				"        \"resId\": \"drawable://bannar_howtocollectweb\",\n" +
				"        \"userId\": \"00000000000000000000000000000000\",\n" +
				"        \"userName\": \"示例平台\",\n" +
				"        \"format\": \"FMT100\",\n" +
				"        \"type\": \"1\",\n" +
				"        \"fileExt\": \"jpg\"\n" +
				"      },    \n" +
				"      {\n" +
				"        \"contentId\": \"R.drawable.howtoclass\",\n" +
				"        \"title\": \"R.drawable.howtoclass\",\n" +
				"        \"resSource\": \"示例平台\",\n" +
				"        \"createTime\": \"\",\n" +
				"        \"resId\": \"drawable://bannar_howtoclass\",\n" +
				"        \"userId\": \"00000000000000000000000000000000\",\n" +
				"        \"userName\": \"示例平台\",\n" +
				"        \"format\": \"FMT100\",\n" +
				"        \"type\": \"1\",\n" +
				"        \"fileExt\": \"jpg\"\n" +
				"      }\n" +
				"    ]\n" +
				"  }\n" +
				"}";

		final JSONObject jsonObject = new JSONObject(helpString);
				JSONObject dataObject = jsonObject.optJSONObject("data");
				JSONArray array = dataObject.optJSONArray("list");

				if (array != null) {
					Gson gson = new Gson();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);

						ResourcesBean info = gson.fromJson(object.toString(), ResourcesBean.class);
						if (info != null) {
							resourcesList.add(info);
						}
					}
				}

	}

	/**
	 * 查询缩略图列表
	 */
	private void requestPlayprevList() {
		// Sends the resIds of FMT01, FMT02 and FMT04 rows, with type "2" and bcePicSpec "1". Each
		// returned entry copies its thumbnail, preview, play and html4 URLs onto every row with
		// the same resId. Request errors are ignored silently.
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String msg) {
			}
			@Override
			public void OnEnd(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("playPrevAndThumb");
							if (array != null) {
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.optJSONObject(i);
									PlayPreBean info = gson.fromJson(object.toString(), PlayPreBean.class);
									if (info != null) {
										playpreList.add(info);
										for (int s = 0; s < resourcesList.size(); s++) {
											if (resourcesList.get(s).resId.equals(info.resId)) {
												resourcesList.get(s).thumbnailUrl = info.thumbnailUrl;
												resourcesList.get(s).prevUrl = info.prevUrl;
												resourcesList.get(s).playUrl = info.playUrl;
												resourcesList.get(s).html4Path = info.html4Path;
											}
										}
									}
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						// The list is re-cached on every parseable reply, whether or not the
						// result code was "000000".
						EyuApplication.I.saveObject(resourcesList, EyuPreference.I().getPersonId() + "_resourcesList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		JSONObject jsonParams = new JSONObject();
		try {
			JSONArray resIdArr = new JSONArray();
			for (int i = 0; i < resourcesList.size(); i++) {
				if (resourcesList.get(i).format.equals("FMT01") || resourcesList.get(i).format.equals("FMT02")|| resourcesList.get(i).format.equals("FMT04")) {
					resIdArr.put(resourcesList.get(i).resId);
				}
			}

			jsonParams.put("type", "2");
			jsonParams.put("bcePicSpec", "1");
			jsonParams.put("resIdArr", resIdArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.NETDISK_GETPLAYPREV_URL, jsonParams);
	}

	/**
	 * 创建网盘
	 */
	private void createNetdisk() {
		// Result codes "000000" and "01001403" both set the netdisk flag; the flag is then saved
		// and the list refreshed. Any other code switches the list to MANUAL_REFRESH_ONLY mode. A
		// parse error or null result only shows a toast.
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new OnWebLoadListener<String>() {
			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String msg) {
				if (!mActivity.isFinishing()) {
					ToastUtil.showLongToast(mActivity, msg);
				}
			}

			@Override
			public void OnEnd(String result) {
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultCode = jsonObject.optString("result");
						if (resultCode.equals("000000")) {
							isCreateNetdisk = true;
						} else if (resultCode.equals("01001403")) {
							isCreateNetdisk = true;
						}
						Log.d("onRefresh", "isCreateNetdisk:" + isCreateNetdisk);
						if (isCreateNetdisk) {
							saveIsCreateNetdisk();
							refreshResList();
						}else{
							mAutoLoadListView.setMode(Mode.MANUAL_REFRESH_ONLY);
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(mActivity, "获取资源失败");
						e.printStackTrace();
					}
				} else {
					ToastUtil.showLongToast(mActivity, "获取资源失败");
				}
			}
		});

		JSONObject json = new JSONObject();
		try {
			json.put("diskType", "0");// 个人网盘
			json.put("uid", mJyUser.getPersonid());
			Log.d("-------uid---------:", "mJyUser.getPersonid():" + mJyUser.getPersonid());
			json.put("maxCapacity", "16106127360");
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.startJsonLoad(HttpActions.NETDISK_CREATE_NETDISK, json);
	}

	/**
	 * Ends any refresh still showing, hides the empty view, and puts the list into its refreshing
	 * state. The request itself is issued by the OnRefreshListener set in initListView.
	 */
	public void refreshResList(){
		mAutoLoadListView.onRefreshComplete();
		emptyLayoutResource.setVisibility(View.GONE);
		mAutoLoadListView.setRefreshing();
	}

	private void saveIsCreateNetdisk(){
		// Keyed by person id, so each user on the device keeps a separate flag; nothing in this
		// class ever clears it.
		EyuPreference.I().putBoolean("isCreateNetdisk_" + mJyUser.getPersonid(),true);
	}

	private void readIsCreateNetdisk(){
		isCreateNetdisk = EyuPreference.I().getBoolean("isCreateNetdisk_" + mJyUser.getPersonid(),false);
	}

	private void saveCheckDICMTime(){
		EyuPreference.I().putLong("DicmFils_" + mJyUser.getPersonid(), System.currentTimeMillis());
	}
	private void saveCheckQQWeiXinFilesTime(){
		EyuPreference.I().putLong("QQWeiXinFiles_" + mJyUser.getPersonid(), System.currentTimeMillis());
	}

	private Long readCheckDICMTime(){
		// With no saved value, the default of nine hours ago means a first scan only offers files
		// from that window.
		return EyuPreference.I().getLong("DicmFils_" + mJyUser.getPersonid(), getTodayZero());
	}

	private Long readCheckQQWeiXinFilesTime(){
		return EyuPreference.I().getLong("QQWeiXinFiles_" + mJyUser.getPersonid(), getTodayZero());
	}

	/**
	 * 选择上传类型的对话框
	 */
	public void showUploadDialog() {
		// Action sheet with image and video choices. Each choice opens its picker, dismisses the
		// sheet and records an analytics event; touching outside cancels the sheet.
		final Dialog dialog = new Dialog(getActivity(), R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_resources_upload_type, null);

		layout.findViewById(R.id.btn_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCustomGallery();
				dialog.dismiss();
				UmengEvent.addResourceEvent(mActivity, "action_resource_upload_image");
			}
		});
		layout.findViewById(R.id.btn_video).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openVideoChooseActivity();
				dialog.dismiss();
				UmengEvent.addResourceEvent(mActivity, "action_resource_upload_video");
			}
		});

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		dialog.show();
	}

	private void openCustomGallery() {
		// Implicit action for a multi-pick screen, capped at 9 items and given the user id,
		// started with request code 1.
		final Intent intent = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG");
		intent.putExtra("limit", 9);
		intent.putExtra("UserId", mJyUser.getPersonid());
		this.startActivityForResult(intent, 1);
	}

	private void openVideoChooseActivity() {
		final Intent intent = new Intent("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG");
		intent.putExtra("limit", 9);
		startActivity(intent);
	}

	/**
	 * The clipboard check and the folder scan run synchronously on the main thread, and panels 3
	 * and 2 open right away if they find anything. The media-store scan runs on a background
	 * thread, and panel 1 opens from onPostExecute. The guard is released only there, so a scan
	 * that never finishes blocks later scans.
	 */
	private void scanAndCheck(){
		if(!isScanAndChecking){
			isScanAndChecking = true;
			isClipBoardweb();
			if(!TextUtils.isEmpty(clipUrl)){
				showNewResourcesDialod3();
			}
			getAllResourceFromQQ();
			if(mFiles.size()>0){
				showNewResourcesDialod2();
			}
			new AsyncTask<Void, Void, List<File>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected List<File> doInBackground(Void... params) {
					return getAllResourceFromDCIM();
				}
				@Override
				protected void onPostExecute(List<File> result) {
					super.onPostExecute(result);
					isScanAndChecking = false;
					// A null result from a failed scan is treated as empty, so panel 1 stays
					// closed.
					mAllFileList.clear();
					if(result!=null && result.size()>0) {
						mAllFileList.addAll(result);
					}
					if(mAllFileList.size() > 0){
						showNewResourcesDialod1();
					}
				}
			}.execute();
		}
	}

	private void isClipBoardweb(){

		// Matches an http or https scheme, then a host name or dotted IPv4 address, then an
		// optional port and path. find is used, so the URL may sit anywhere in the text.
		Pattern urlpattern = Pattern.compile("((http|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?");
		String clipcontent = "";
		// Above API 11 the content clipboard is read from its first item. An empty clipboard or a
		// non-text item returns early, through the check or the caught exception, and leaves
		// clipUrl as it was.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			android.content.ClipboardManager cm = (android.content.ClipboardManager)mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			try {
				if(!cm.hasPrimaryClip()){
					return;
				}
				ClipData clip=cm.getPrimaryClip();
				Item item = clip.getItemAt(0);
				clipcontent = item.getText().toString();
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
		}else{
			ClipboardManager c = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			if (c.hasText()) {
				clipcontent = c.getText().toString();
			}
		}
		Matcher urlMatcher = urlpattern.matcher(clipcontent);
		if(urlMatcher.find()) {
			clipUrl = clipcontent;
			}else{
			clipUrl = "";
			}
	}



	/**
	 * Runs on the background thread from scanAndCheck. The lower bound is the saved check time,
	 * raised to nine hours ago if older. Images and then videos newer than that are collected. The
	 * check time is saved only when both queries succeed; an exception returns null.
	 */
	private ArrayList<File> getAllResourceFromDCIM(){

		lastCheckDICMTime = readCheckDICMTime();
		long today = getTodayZero();
		if(lastCheckDICMTime < today){
			lastCheckDICMTime = today;
		}
		ArrayList<File> Afiles = null ;
		try {
			ArrayList<File> images = ImageUtils.getImageFiles(mActivity, lastCheckDICMTime);
			Afiles = images;
			Afiles.addAll(VideoUtils.getVideoFiles(mActivity, lastCheckDICMTime));
			saveCheckDICMTime();
		}catch (Exception e){
			e.printStackTrace();
			Afiles = null;
		}
		return Afiles;
	}

	private FileFilter dcim_filefiter = new FileFilter(){
		public boolean accept(File f){
			String tmp = f.getName().toLowerCase();
			return tmp.endsWith(".png")||tmp.endsWith(".jpg")||tmp.endsWith(".jpeg")||tmp.endsWith(".gif")
				|| tmp.endsWith(".mp4") || tmp.endsWith(".avi") ;
		}
	};

	/**
	 * Folds the isToday time check into the filter, so the loops that use it test each file's time
	 * twice.
	 */
	private FileFilter image_filefiter = new FileFilter(){
		public boolean accept(File f){
			String tmp = f.getName().toLowerCase();
			return (isToday(f.lastModified())) && (tmp.endsWith(".png")||tmp.endsWith(".jpg")||tmp.endsWith(".jpeg")||tmp.endsWith(".gif"));
		}
	};

	/**
	 * Extension filter for the file folders; the results are then narrowed by isToday and
	 * suffixSupport.
	 */
	private FileFilter filefiter = new FileFilter(){
		public boolean accept(File f){
			String tmp = f.getName().toLowerCase();
			return tmp.endsWith(".png")||tmp.endsWith(".jpg")||tmp.endsWith(".jpeg")||tmp.endsWith(".gif")
				||tmp.endsWith(".txt")||tmp.endsWith(".ppt")||tmp.endsWith(".pptx")||tmp.endsWith(".doc")
				||tmp.endsWith(".docx")||tmp.endsWith(".xls")||tmp.endsWith(".xlsx")||tmp.endsWith(".pdf")
				||tmp.endsWith(".zip")||tmp.endsWith(".mp3")|| tmp.endsWith(".mp4")|| tmp.endsWith(".avi");
		}
	};



	/**
	 * Reads the last check time and immediately saves now, so each scan offers only files modified
	 * since the previous scan and within the last nine hours. The two image folders and three file
	 * folders come from the path constants. Missing folders list as null and are skipped. Storage
	 * that is not mounted leaves mFiles empty and the tip text unchanged.
	 */
	private void getAllResourceFromQQ(){
		mFiles.clear();
		String res = "";
		lastCheckFilesTime = readCheckQQWeiXinFilesTime();
		saveCheckQQWeiXinFilesTime();
		String path;
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			mSdcardpath = Environment.getExternalStorageDirectory();
			try {
				path = Environment.getExternalStorageDirectory().toString();
				String qq_image_path = path + QQ_IMAGE_PATH;
				File albumdir = new File(qq_image_path);
				File[] imgfile = albumdir.listFiles(image_filefiter);

				if (imgfile != null) {
					int img_len = imgfile.length;
					for (int i = 0; i < img_len; i++) {
						if (isToday(imgfile[i].lastModified())) {
							mFiles.add(imgfile[i]);
						}
					}
					Log.d("T9", " QQ IMGE size = " + mFiles.size());
				}
					String wx_image_path = path + WX_IAMGE_PATH;
					File wxFile = new File(wx_image_path);
					File[] wximgfile = wxFile.listFiles(image_filefiter);
					if (wximgfile != null) {
						int wx_img_len = wximgfile.length;
						for (int i = 0; i < wx_img_len; i++) {
							if (isToday(wximgfile[i].lastModified())) {
								mFiles.add(wximgfile[i]);
							}
						}
						Log.d("T9", " wx IMG size = " + wximgfile.length);
					}
					String qq_file_path = path + QQ_FILE_PATH;
					File qqFile = new File(qq_file_path);
					File[] qqfile = qqFile.listFiles(filefiter);
					if (qqfile != null) {
						int qq_file_len = qqfile.length;
						for (int i = 0; i < qq_file_len; i++) {
							File file = qqfile[i];
							if (isToday(file.lastModified())) {
								String suffix = file.getName().toLowerCase();
								if (this.suffixSupport(suffix)) {
									mFiles.add(file);
								}
							}
						}
					}
					String wx_file_path = path + WX_FILE_PATH;
					File wxFiles = new File(wx_file_path);
					File[] wxfile = wxFiles.listFiles(filefiter);
					if (wxfile != null) {
						int wx_file_len = wxfile.length;
						for (int i = 0; i < wx_file_len; i++) {
							File file = wxfile[i];
							if (isToday(file.lastModified())) {
								String suffix = file.getName().toLowerCase();
								if (this.suffixSupport(suffix)) {
									mFiles.add(file);
								}
							}
						}
					}
					String dingd_file_path = path + DINGD_FILE_PATH;
					File ddFiles = new File(dingd_file_path);
					File[] ddfile = ddFiles.listFiles(filefiter);
					if (ddfile != null) {
						int dd_file_len = ddfile.length;
						for (int i = 0; i < dd_file_len; i++) {
							File file = ddfile[i];
							if (isToday(file.lastModified())) {
								String suffix = file.getName().toLowerCase();
								if (this.suffixSupport(suffix)) {
									mFiles.add(file);
								}
							}
						}
					}

				// Builds the source list in first-seen order, each label once, joined with "、".
				// For example, files from two sources A then B give "A、B".
				for(int i = 0; i< mFiles.size(); i++) {
					String currentPath = mFiles.get(i).getAbsolutePath();
					if (currentPath.contains("/tencent/QQ") && !res.contains("QQ")) {
						if (!(res.trim().equals(""))) {
							res += "、QQ";
						} else {
							res += "QQ";
						}
					} else if (currentPath.contains("MicroMsg") && !res.contains("微信")) {
						if (!(res.trim().equals(""))) {
							res += "、微信";
						} else {
							res += "微信";
						}
					} else if (currentPath.contains("DingTalk") && !res.contains("钉钉")) {
						if (!(res.trim().equals(""))) {
							res += "、钉钉";
						} else {
							res += "钉钉";
						}

					}
				}

				tvFileSourceTip.setText(String.format("将从%s接收到的文件添加到资源列表",res));

				}catch (Exception e) {
				e.printStackTrace();
				}
			}

	}
	private boolean suffixSupport(String suffix) {
		// Applied after filefiter, so a name must pass both: .bmp passes here but fails filefiter,
		// and .gif passes filefiter but fails here. mp3, mp4 and avi are checked without the dot.
		return suffix.endsWith("mp3") || suffix.endsWith("mp4")|| suffix.endsWith("avi")|| suffix.endsWith(".txt")
				|| suffix.endsWith(".ppt") || suffix.endsWith(".pptx")
				|| suffix.endsWith(".doc") || suffix.endsWith(".docx")
				|| suffix.endsWith(".xls") || suffix.endsWith(".xlsx")
				|| suffix.endsWith(".png") || suffix.endsWith(".jpeg")
				|| suffix.endsWith(".jpg") || suffix.endsWith(".bmp")
				|| suffix.endsWith(".pdf") || suffix.endsWith(".zip");
	}

	/**
	 * 判断时间是否晚于上次检查的时间
	 * @param time 毫秒
	 * @return 晚于则为true
	 */
	private boolean isDICMToday(long time) {
		// Uses the same floor rule as isToday, but raises and compares lastCheckDICMTime.
		long today = getTodayZero();
		if(lastCheckDICMTime < today){
			lastCheckDICMTime = today;
		}
		return time > lastCheckDICMTime;
	}

	/**
	 * lastCheckFilesTime must already be loaded, as getAllResourceFromQQ does first. For example,
	 * with a last check 3 hours ago the cutoff stays there; with a last check 2 days ago the field
	 * is raised to nine hours ago. A file at exactly the cutoff is rejected.
	 */
	private boolean isToday(long time) {
		long today = getTodayZero();
		if(lastCheckFilesTime < today){
			lastCheckFilesTime = today;
		}
		return time > lastCheckFilesTime;
	}

	/**
	 * Serves as the default for both check-time preferences and as the floor in isToday and
	 * getAllResourceFromDCIM, so no file older than nine hours is ever offered.
	 */
	public long getTodayZero(){

		Date date = new Date();
		// 以当前时间往前九小时作为起点
		return date.getTime() - 9*60*60*1000;
	}
}
