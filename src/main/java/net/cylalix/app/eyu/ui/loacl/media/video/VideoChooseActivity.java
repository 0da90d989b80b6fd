/*
 * Lists the device's videos in a grid, lets the user pick up to mLimit of them, and uploads the
 * picks one after another to a destination chosen by the Intent action. The shared static
 * VideoUtils.sImageItems holds the selection and doubles as the upload queue: each upload always
 * starts from its head, and getNextVideoPath removes the finished entry before the next one
 * starts. startUpload leads to upLoadFile (network check), then upLoadFileinner (per-action upload
 * manager), then UploadCallback.onSuccess. That callback either posts an EventBus Bundle and
 * advances, or runs a follow-up request whose listener advances or ends the chain. The mLoading
 * flag gates each step, so clearing it on cancel or failure stops the chain. The UI and the video
 * scan are only built after the storage permission callback.
 */
package net.cylalix.app.eyu.ui.loacl.media.video;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.CmsUploadFileManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.loacl.media.adapter.VideoChooseAdatper;
import net.cylalix.app.eyu.ui.loacl.media.photo.ImageItem;
import net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager;
import net.cylalix.app.eyu.ui.resources.ResourcesClassficationChooseActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesFragment;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title-bar and bottom buttons, and as the adapter's check
 * listener for selecting videos.
 */
public class VideoChooseActivity extends BaseActivity implements View.OnClickListener,
    VideoChooseAdatper.OnItemCheckListener {

	/**
	 * Both codes are only compared with requestCode in onActivityResult; the record code expects
	 * an "outputFilePath" extra in the result.
	 */
	public static int RESULT_VIDEO_RECORD = 111;
	public static int RESULT_CLASSFICATION = 112;
	
    /**
     * Static, so it is shared by every instance; initData resets it to 1 before reading the
     * "limit" extra, and onCheck refuses a pick once the selection reaches it.
     */
    public static int mLimit = 1;

	/**
	 * Set true when an upload chain starts and cleared on finish, failure, cancel or offline;
	 * upLoadFileinner and the two resource follow-up methods return at once when it is false.
	 */
	private boolean mLoading = false;
	/**
	 * Starts at 1 and grows by one each time the chain moves on to another file; it is passed to
	 * loadMyDialogProgress.
	 */
	private int mCurrentUploadCount = 1;
	
    private GridView mGridGallery;
    private VideoChooseAdatper mAdapter;

    private Button mPreBtn;
    private Button mUploadBtn;

    private Intent mIntent;
    /**
     * Created once and reused for every upload it starts, so the interrupt dialog can cancel its
     * multipart upload through this field.
     */
    private UploadFileManager manager = new UploadFileManager();
    /**
     * Built anew for each file that goes the CMS route and stays null until then, which is why the
     * interrupt dialog checks it before cancelling.
     */
    private CmsUploadFileManager mCmsUploadManager;
    private String mAction;
	private JyUser mJyUser;
	/**
	 * Collects one JSON file descriptor per finished upload for the two student resubmission
	 * actions; their commit requests send every entry collected so far.
	 */
	private List<JSONObject> mFileList = new ArrayList<JSONObject>();
	private UploadDialog mUploadDialog;

	/**
	 * Request code passed to checkPermissions and matched in both permission callbacks; only
	 * external-storage read access is requested.
	 */
	public static final int PERMISSION_START = 150 ;
    static final String[] permissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE };

	@Override
	protected void onRequestPermissionsSuccess(boolean isAllGranted, int requestCode) {
		// Only PERMISSION_START leads to initUI, which builds the grid and starts the video scan.
		switch (requestCode) {
		case PERMISSION_START:
			initUI();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRequestPermissionsFailed(int requestCode, int[] grantResults) {
		if (requestCode == PERMISSION_START){
			// The isFinishing check keeps the toast and finish from running again when the screen
			// is already closing.
			if(!isFinishing()) {
				ToastUtil.showLongToast(this,"无法打开,请查看是否打开读写手机存储权限");
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The selection list is static and outlives any activity, so it is cleared here; otherwise
		// picks from an earlier screen would count against mLimit and be uploaded again.
		VideoUtils.sImageItems.clear();
		initParams();
		setContentView(R.layout.activity_video_choose);
		// Runs before checkPermissions so mLimit and mAction are set before the permission
		// callback builds the UI; setContentView must come earlier still, because initUI looks up
		// views in this layout.
		initData();
		checkPermissions(PERMISSION_START,	permissions);

	}

    @Override
   	protected void onDestroy() {
           super.onDestroy();
           // Cleared again so a closed screen leaves no selection behind for the next one.
           VideoUtils.sImageItems.clear();
   	}
    
    @Override
    public void onBackPressed() {
        // While an upload runs, back asks whether to abandon it instead of closing the screen.
        if (mLoading) {
            showInterruptDialog();
        } else {
            super.onBackPressed();
        }
    }

	private void initParams() {
		// Every upload branch reads this stored user: its flags pick the CMS or the
		// UploadFileManager route, and it supplies the person id, session id, name and platform
		// code.
		mJyUser=(JyUser)EyuApplication.I.readObject("eyu.user");
	}
	private void initData() {
        mIntent = getIntent();
        // mLimit is static, so it goes back to 1 before the extra is read; without a "limit" extra
        // the limit stays 1.
        mLimit = 1;
        if (mIntent != null) {
        	mLimit = mIntent.getIntExtra("limit", 1);
        }
        // This action string picks the upload route in every later step and is always compared
        // case-insensitively.
        mAction=getIntent().getAction();
    }
    private void initUI() {
    	ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        mUploadBtn = (Button) findViewById(R.id.btn_upload);
        mPreBtn = (Button) findViewById(R.id.btn_pre);
        mUploadBtn.setOnClickListener(this);
        mPreBtn.setOnClickListener(this);

        mGridGallery = (GridView) findViewById(R.id.gridGallery);
        mGridGallery.setFastScrollEnabled(false);
        mAdapter = new VideoChooseAdatper(getApplicationContext(), ImageLoader.getInstance());

        mAdapter.setOnItemCheckListener(this);
        // Universal Image Loader pauses thumbnail loading while the grid is scrolled and while it
        // is flung, so fast scrolling does not queue image work.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(),
                true, true);
        mGridGallery.setOnScrollListener(listener);
        mGridGallery.setAdapter(mAdapter);
		mGridGallery.setOnItemClickListener(mItemMulClickListener);
        mGridGallery.setEmptyView(findViewById(R.id.tv_empty));
        // Scans for videos off the main thread; the progress dialog covers the scan, and
        // onPostExecute hands the list to the adapter on the UI thread.
        new AsyncTask<Void, Void, List<ImageItem> >() {

            @Override
            protected void onPreExecute() {
            	super.onPreExecute();
				showDialog("读取视频中...");
            }
            
            @Override
            protected List<ImageItem> doInBackground(Void... params) {
                return VideoUtils.getImageItems(VideoChooseActivity.this);
            }

            @Override
            protected void onPostExecute(List<ImageItem> result) {
            	super.onPostExecute(result);
                dismissdialog();
                initAdapter(result);
            }
        }.execute();

        // Runs right away, before the scan ends; the selection was just cleared, so both buttons
        // start disabled.
        refreshBtnView();
    }
    protected void initAdapter(List<ImageItem> result) {
		// Requires the list from VideoUtils.getImageItems to be an ArrayList, since the cast to
		// ArrayList fails with ClassCastException for any other List type.
		mAdapter.addAll((ArrayList<ImageItem>)result);
   }

    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        	// Position 0 is handled as the record entry and starts VideoRecordActivity; any other
        	// position opens that item's video file by path for playback.
        	if (position == 0) {
        		VideoRecordActivity.launch(VideoChooseActivity.this);
			} else {
				WorkExtraUtil.openVideo(VideoChooseActivity.this, mAdapter.getItem(position).getPath());
			}
        }
    };

    @Override
    public void onCheck(int position, ImageItem imageItem) {
      if (VideoUtils.sImageItems.contains(imageItem)) {
    	  VideoUtils.sImageItems.remove(imageItem);
	  } else {
		  if (VideoUtils.sImageItems.size() >= mLimit) {
			  showMaxUploadDialog(getString(R.string.zone_choose_video_num,  "" + mLimit));
			  return;
		  }
    	  VideoUtils.sImageItems.add(imageItem);
      }
        refreshBtnView();
    }

    /**
     * Both buttons are enabled only while at least one video is selected; the text color changes
     * with that state.
     */
    private void refreshBtnView() {
        if(VideoUtils.sImageItems.size() > 0) {
            mUploadBtn.setEnabled(true);
            mUploadBtn.setTextColor(0xFF45C01A);
            mPreBtn.setEnabled(true);
            mPreBtn.setTextColor(Color.BLACK);
        } else {
            mUploadBtn.setEnabled(false);
            mUploadBtn.setTextColor(0xFFABABAB);
            mPreBtn.setEnabled(false);
            mPreBtn.setTextColor(0xFFABABAB);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.btn_upload:
            	startUpload();
                break;

            case R.id.btn_pre:
            	// refreshBtnView enables this button only while the selection is non-empty, so
            	// index 0 exists; only the first picked video is previewed.
            	VideoUploadActivity.launchPreview(this, VideoUtils.sImageItems.get(0).getPath());
				break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (resultCode == RESULT_OK) {
    		// A recorded video replaces any current selection and is uploaded at once; if the
    		// returned file does not exist, nothing happens.
    		if (requestCode == RESULT_VIDEO_RECORD) {
				 String outputFilePath=data.getStringExtra("outputFilePath");
				 
				 File file=new File(outputFilePath);
				 if (file.exists()) {
					 ImageItem img=new ImageItem();
					 img.setId(0);
					 img.setTitle(file.getName());
					 img.setSubtitle("image");
					 img.setPath(outputFilePath);
					 VideoUtils.sImageItems.clear();
					 VideoUtils.sImageItems.add(img);
					 startUpload();
				 }
			} else if(requestCode == RESULT_CLASSFICATION) {
				// A successful result from the classification screen closes this screen too.
				finish();
			}
		}
		
	}
    
    private void showInterruptDialog() {
    	
    	// "Abandon" clears mLoading so pending steps stop at their next check, cancels whichever
    	// manager may be running, and re-enables upload; "continue" shows the progress dialog
    	// again, because cancelling that dialog is one way to reach this prompt.
    	final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle("视频正在上传，确定放弃吗？")
			.withMessage(null)
			.withDividerColor(null)
			.withButtonLeftText("放弃上传")
			.withButtonRightText("继续上传")
			.setButtonLeftClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
					mLoading = false;
					mUploadBtn.setEnabled(true);
					if (manager != null) {
						manager.cancelBaiduCloudMultipartUpload();
					}
					if (mCmsUploadManager != null) {
						mCmsUploadManager.cancelUpload();
					}
                	Toast.makeText(VideoChooseActivity.this, "已取消上传", Toast.LENGTH_SHORT).show();
				}
			})
			.setButtonRightClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
					showMyDialog();
				}
			})
			.show();
	}
    
    /**
     * Removes the first queued item whose path equals the finished one and returns the new head's
     * path, or "" when the queue is empty. With the queue [a, b], finishing a removes it and
     * returns b; finishing b then returns "". The break right after remove keeps the loop from
     * indexing past the shrunken list.
     */
    private String getNextVideoPath(String preVideoPath) {
    	int size = VideoUtils.sImageItems.size();
    	ImageItem imageItem = null;
    	for (int i = 0; i < size; i++) {
    		imageItem = VideoUtils.sImageItems.get(i);
    		if (preVideoPath.equals(imageItem.getPath())) {
    			VideoUtils.sImageItems.remove(imageItem);
    			break;
    		}
    	}
    	return (VideoUtils.sImageItems.size() == 0) ? "" : VideoUtils.sImageItems
    			.get(0).getPath();
    }


	/**
	 * With an empty selection this toasts and closes. For the net-disk resources action, every
	 * existing file is queued with NetdiskUploadManager, with one analytics event per file, and
	 * the screen closes without a progress dialog. Every other action starts the chain with the
	 * head of the selection, and the callbacks upload the rest.
	 */
	private void startUpload() {
		int size = VideoUtils.sImageItems.size();
        if (size == 0) {
            Toast.makeText(this, "请选择上传的视频", Toast.LENGTH_LONG).show();
			finish();
        } else {
			if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
				for(ImageItem item : VideoUtils.sImageItems){
					File file = new File(item.getPath());
					if(file.exists()){
						UmengEvent.addNetdiskEvent(this, "action_person_resource_upload_video");
						NetdiskUploadManager.instance().addUploadFile(file);
					}
				}
				ToastUtil.showToast(this, "文件上传中...");
				NetdiskUploadManager.instance().notifyActivitys(0);
				finish();
			} else {
				showMyDialog();
				mUploadBtn.setEnabled(false);
				mLoading = true;
				upLoadFile(VideoUtils.sImageItems.get(0).getPath());
			}
        }
	}
	
	/**
	 * Uploads one file by the route the action selects, each with an UploadCallback that remembers
	 * this path so the success handler can remove it from the queue. An empty path ends the chain
	 * with an error toast. The default and student actions go through UploadFileManager; the other
	 * upload actions choose CMS or UploadFileManager by a flag on the stored user.
	 */
	private void upLoadFileinner(String currentPath) {
		if (!mLoading) return;

		if (TextUtils.isEmpty(currentPath)) {
			ToastUtil.showLongToast(this, "视频上传异常");
			mUploadBtn.setEnabled(true);
			mLoading = false;
			dismissMyDialog();
			return;
		}
		File file = new File(currentPath);
		if (mIntent == null || mAction == null) return;

		if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_DEFAULT_JIAXIAOBANG")) {
			// The default action always goes through the shared UploadFileManager, using the
			// "UserId" extra.
			manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"),
					new UploadCallback(currentPath));
		} else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_AMS_JIAXIAOBANG")) {
			// For this action the user's net-disk flag picks the route, and the UploadFileManager
			// branch calls its net-disk upload method instead of the plain one.
			if (!mJyUser.isNetDiskUseBaiduCloud()) {
				mCmsUploadManager = new CmsUploadFileManager(file, mIntent.getStringExtra("UserId"),
										new UploadCallback(currentPath));
				mCmsUploadManager.upload2CMS();
			} else {
				manager.uploadNetdiskBaiduCloud(file, mIntent.getStringExtra("UserId"),
					new UploadCallback(currentPath));
			}

		} else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG")) {
			// The two teacher actions choose their route by the user's work flag rather than the
			// net-disk flag.
			if (!mJyUser.isWorkUseBaiduCloud()) {
				mCmsUploadManager = new CmsUploadFileManager(file, mIntent.getStringExtra("UserId"),
						new UploadCallback(currentPath));
				mCmsUploadManager.upload2CMS();
			} else {
				manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"),
						new UploadCallback(currentPath));
			}

		} else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG")) {  //教学辅导
			if (!mJyUser.isWorkUseBaiduCloud()) {
				mCmsUploadManager = new CmsUploadFileManager(file, mIntent.getStringExtra("UserId"),
						new UploadCallback(currentPath));
				mCmsUploadManager.upload2CMS();
			} else {
				manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"),
						new UploadCallback(currentPath));
			}

		} else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG")) {
			manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"),
					new UploadCallback(currentPath));
		}else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG")) {
			manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"),
					new UploadCallback(currentPath));
		} else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG")) {
			manager.uploadBaiduCloud(file, mIntent.getStringExtra("UserId"),
					new UploadCallback(currentPath));
		} else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_JIAXIAOBANG")) {
			if(!mJyUser.isWorkUseBaiduCloud()) {
				// The resources action takes the person id from the stored user instead of the
				// "UserId" extra, on both routes.
				mCmsUploadManager = new CmsUploadFileManager(file, mJyUser.getPersonid(), new UploadCallback(currentPath));
				mCmsUploadManager.upload2CMS();
			} else {
				UploadFileManager manager = new UploadFileManager();
				manager.uploadBaiduCloud(file, mJyUser.getPersonid(), new UploadCallback(currentPath));
			}
			
		} else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
			manager.uploadBaiduCloud(file, mJyUser.getPersonid(), new UploadCallback(currentPath));
		}
	}

	private void upLoadFile(final String currentPath) {
		// Network type 0 asks for confirmation before uploading, type 1 uploads at once, and any
		// other value is handled as offline. The check runs again for every file in the chain, so
		// the prompt can appear once per file.
		if(NetWorkUtil.networkType(this) == 0){
			final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        	dialogBuilder
                    .withTitle("您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？")
                    .withMessage(null)
                    .withDividerColor(null)
                    .withButtonLeftText("继续上传")
                    .withButtonRightText("取消上传")
                    .setButtonLeftClick(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The upload starts before the dialog is dismissed; mLoading is
							// already true from startUpload, so upLoadFileinner does not return
							// early.
							upLoadFileinner(currentPath);
							dialogBuilder.dismiss();
						}
					})
                    .setButtonRightClick(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Choosing "cancel" closes the dialog and resets mLoading and the
							// upload button.
							dialogBuilder.dismiss();
							dismissMyDialog();
							mUploadBtn.setEnabled(true);
							mLoading = false;
						}
					})
                    .show();
		}else if(1 == NetWorkUtil.networkType(this)){
			upLoadFileinner(currentPath);
		}else{
			Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
			dismissMyDialog();
			mUploadBtn.setEnabled(true);
			mLoading = false;
		}
		
		
	}

	//作业文件列表
	private void addHomeworkFileList(String result){
		if(!TextUtils.isEmpty(result)){

			JSONObject extraObject = null;
			try {
				extraObject = new JSONObject(result);
				mFileList.add(newHomeworkResObject(extraObject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	//教学辅导文件列表
	private void addGuidanceFileList(String result, String userId, String userName) {
		if(!TextUtils.isEmpty(result)){
    		JSONObject extraObject;
			try {
				extraObject = new JSONObject(result);
				mFileList.add(newGuidanceResObject(extraObject, userId, userName));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the upload response onto the homework commit fields: resourceName becomes
	 * resourceOldName, resourceUrl becomes fid, and fileType is fixed at "2". optString yields ""
	 * for absent keys, so missing fields go out as empty strings.
	 */
	private JSONObject newHomeworkResObject(JSONObject extraObject) {
		JSONObject resourceObject = new JSONObject();
		try {
			resourceObject.put("resourceOldName", extraObject.optString("resourceName"));
			resourceObject.put("resourceExt", extraObject.optString("resourceExt"));
			resourceObject.put("resourceSize", extraObject.optString("resourceSize"));
			resourceObject.put("fileType", "2");
			resourceObject.put("fid", extraObject.optString("resourceUrl"));
			resourceObject.put("md5", extraObject.optString("md5"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resourceObject;
	}
	
	/**
	 * Maps the response onto the guidance answer fields (resourceExt to ext, resourceSize to
	 * length, resourceUrl to fid); platformCode is read from the stored user object again rather
	 * than from mJyUser.
	 */
	private JSONObject newGuidanceResObject(JSONObject extraObject, String userId, String userName) {
		JSONObject resourceObject = new JSONObject();
		try {
			resourceObject.put("resourceId", extraObject.optString("resourceId"));
			resourceObject.put("resourceName", extraObject.optString("resourceName"));
			resourceObject.put("userId", userId);
			resourceObject.put("userName", userName);
			resourceObject.put("platformCode", ((JyUser)EyuApplication.I.readObject("eyu.user")).getPlatformCode());
			resourceObject.put("ext", extraObject.optString("resourceExt"));
			resourceObject.put("length", extraObject.optString("resourceSize"));
			resourceObject.put("fid", extraObject.optString("resourceUrl"));
			resourceObject.put("md5", extraObject.optString("md5"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resourceObject;
	}


	/**
	 * Resubmits a student's homework with all collected file descriptors and the userId, userName
	 * and hwId extras. A "000000" result posts the success event with the fid of the newest
	 * descriptor, sets RESULT_OK and closes; any other result shows the server's desc text. Both
	 * OnEnd and OnError close the dialog and clear mLoading.
	 */
	private void sendStudentCommitHomeworkAgain() {
		BaseWebLoadManager manager = new BaseWebLoadManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
			
			@Override
			public void OnStart() {
			}
			
			@Override
			public void OnError(String msg) {
				dismissMyDialog();
				mLoading = false;
				if (!TextUtils.isEmpty(msg) && !isFinishing()) {
					Toast.makeText(VideoChooseActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(String result) {
				if (!isFinishing()) {
					dismissMyDialog();
					mLoading = false;
					if (result != null) {
						if (!TextUtils.isEmpty(result)){
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								if(jsonObject.optString("result").equals("000000")){
									Toast.makeText(VideoChooseActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
									String fid = "";
									if(!mFileList.isEmpty()){
										// The last descriptor is the one appended for the upload
										// that just finished.
										fid = mFileList.get(mFileList.size()-1).optString("fid");
									}
									sendStudentCommitHomeworkAgainSuccessMsg(fid);
									setResult(RESULT_OK);
									finish();
								}else{
									ToastUtil.showLongToast(VideoChooseActivity.this, jsonObject.optString("desc"));
								}
							} catch (JSONException e) {
								ToastUtil.showLongToast(VideoChooseActivity.this, "提交失败，请检查您的网络状况");
								e.printStackTrace();
							}
						}else{
							Toast.makeText(VideoChooseActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						}				
					} else {
						Toast.makeText(VideoChooseActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		JSONObject json = new JSONObject();
		try {
			String userId = mIntent.getStringExtra("UserId");
			String userName = mIntent.getStringExtra("UserName");
			String hwId = mIntent.getStringExtra("HwId");
			json.put("userId", userId);
			json.put("userName", userName);
			json.put("hwId", hwId);
			JSONArray fileList = new JSONArray();
			if(!mFileList.isEmpty()){
				for(int i = 0; i < mFileList.size(); i++){
					fileList.put(mFileList.get(i));
				}
			}
			// fileResource is left out of the request when no upload response could be parsed.
			if(fileList != null && fileList.length() > 0){
				json.put("fileResource", fileList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		manager.startWorkJSONObjectLoad(HttpActions.COMMIT_BLEND_HOMEWORK, json);
	}

	/**
	 * Resubmits a guidance answer through WorkGuidanceDetailAnswerManager.addAnswer with the
	 * "Pid", "UserId" and "UserName" extras, an empty fourth argument and every collected
	 * descriptor; only a result of "000000" counts as success.
	 */
	private void sendStudentCommitGuidanceAgain(){
		WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String msg) {
                dismissMyDialog();
				mLoading = false;
				if (!TextUtils.isEmpty(msg) && !isFinishing()) {
					Toast.makeText(VideoChooseActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				if (!isFinishing()) {
					dismissMyDialog();
					mLoading = false;
					if (result != null) {
						if (!TextUtils.isEmpty(result.getResult())
								&& "000000".equals(result.getResult())) {
							Toast.makeText(VideoChooseActivity.this, "提交成功", Toast.LENGTH_SHORT)
									.show();
							sendStudentCommitGuidanceAgainSuccessMsg();
							setResult(RESULT_OK);
							finish();
						} else {
							Toast.makeText(VideoChooseActivity.this, "提交失败", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(VideoChooseActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
         });

		JSONArray fileList = new JSONArray();
		if(!mFileList.isEmpty()){
			for(int i = 0; i < mFileList.size(); i++){
				fileList.put(mFileList.get(i));
			}
		}

		String userId = mIntent.getStringExtra("UserId");
		String userName = mIntent.getStringExtra("UserName");
		String pid = mIntent.getStringExtra("Pid");
		manager.addAnswer(pid, userId, userName, "", fileList);
	}
	
	/**
	 * After the file upload, registers it as a resource through UPLOAD_RESOURCES under the chapter
	 * currently held by ResourcesFragment.self. getString throws when resourceUrl or md5 is
	 * absent, which leaves them null and sends the chain to onUploadFailed, as does a file that no
	 * longer exists. Any exception while filling params is caught, and the request still goes out
	 * with the fields added before it.
	 */
	private void upLoadResToCloud(final String currentPath,final String result){
		if (!mLoading) return;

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
			JSONObject params = new JSONObject();
			try {
				params.put("userSessionId", mJyUser.getUsessionid());
				params.put("userId", mJyUser.getPersonid());
				params.put("title", file.getName());
				// fileSize is the formatted text from getDataSize, while fileLength carries the
				// raw byte count.
				params.put("fileSize", ResourcesClassficationChooseActivity.getDataSize(file.length()));
				params.put("fileLength", file.length());
				params.put("userName", mJyUser.getName());
				params.put("fId", resourceId);
				params.put("courseChapterId", ResourcesFragment.self.getCurChapterId());
				params.put("courseChapterName", ResourcesFragment.self.getCurChapterName());
				params.put("fileExt", getFileExit(file.getName()));
				params.put("thumbnailUrl", "");
				params.put("md5", md5);
				params.put("platformCode", mJyUser.getPlatformCode());
			} catch (Exception e) {
				e.printStackTrace();
			}
			BaseWebLoadManager manager = new BaseWebLoadManager();
			manager.setOnWebLoadListener(new UploadCloudListener(currentPath));
			manager.startWorkJSONObjectLoad(HttpActions.UPLOAD_RESOURCES, params);
		} else {
			onUploadFailed();
		}
	}
	
	/**
	 * Creates a net-disk entry for the uploaded file through NETDISK_CREATEDISK_RESOURCES, using
	 * startJsonLoad rather than the work loader. fid must parse as a Long; a non-numeric
	 * resourceUrl throws NumberFormatException, which the broad catch absorbs, so the request is
	 * sent without fid.
	 */
	private void  upLoadResToNetdisk(final String currentPath,final String result){
		if (!mLoading) return;
		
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
			JSONObject params = new JSONObject();
			try {
				params.put("userId", mJyUser.getPersonid());
				params.put("userName", mJyUser.getName());
				params.put("title", file.getName());
				params.put("fid", Long.valueOf(resourceId));
				params.put("resForm", "1");
				params.put("resSource", "手机相册");
			} catch (Exception e) {
				e.printStackTrace();
			}
			BaseWebLoadManager manager = new BaseWebLoadManager();
			manager.setOnWebLoadListener(new UploadCloudListener(currentPath));
			manager.startJsonLoad(HttpActions.NETDISK_CREATEDISK_RESOURCES, params);
		} else {
			onUploadFailed();
		}
	}
	
	/**
	 * Handles the follow-up registration response for both resource actions. A "000000" result
	 * advances the queue; on the last file it resets the UI, sets RESULT_OK and closes, then posts
	 * the action's refresh event. Any other result, a null body or malformed JSON fails the chain.
	 */
	class UploadCloudListener implements AbstractWebLoadManager.OnWebLoadListener<String> {

		private String currentFilePath;
		
		public UploadCloudListener(String currentPath) {
			currentFilePath = currentPath;
		}

		@Override
		public void OnStart() {
		}

		@Override
		public void OnError(String msg) {
			Log.e("vorn", "OnError, msg =" + msg);
			onUploadFailed();
		}

		@Override
		public void OnEnd(String result) {
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if(jsonObject.optString("result").equals("000000")) {
						String nextPath = getNextVideoPath(currentFilePath);
						if (TextUtils.isEmpty(nextPath)) {
							dismissMyDialog();
							mUploadBtn.setEnabled(true);
							mLoading = false;
							setResult(RESULT_OK);
							// finish only schedules closing, so the notification and file copy
							// below still run.
							finish();
							if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_JIAXIAOBANG")) {
								notifyTextBookResUploadSuccess();
							} else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
								notifyNetdiskResUploadSuccess();
								String contentid = jsonObject.optJSONObject("data").optString("contentId");
			    				if(!contentid.equals("")){
			    					File file = new File(currentFilePath);
			    					// Copies the local video into the resources folder under the
			    					// server's contentId, for example contentId 42 with extension
			    					// mp4 becomes 42.mp4 there; an empty contentId skips the copy.
			    					String newfilepath = FileUtil.getResourcesFilePath() + File.separator + contentid + "." + FileUtil.getExtensionName(currentFilePath);
			    					File newfile = new File(newfilepath);
			    					FileUtil.copyfile(file, newfile, false);
			    				}
								
							}
						} else {
							mCurrentUploadCount++;
							loadMyDialogProgress(0, mCurrentUploadCount);
							upLoadFile(nextPath);
						}
					}else{
						onUploadFailed();
					}
				} catch (JSONException e) {
					onUploadFailed();
				}				
			} else {
				onUploadFailed();
			}
		}
		
	}
	
	/**
	 * xUtils upload callback bound to one file path, so success can post that path and remove it
	 * from the queue.
	 */
	class UploadCallback extends RequestCallBack<String> {

		private String currentVideoPath;
		
		public UploadCallback(String currentPath) {
			currentVideoPath = currentPath;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			Log.e("tesk", "upLoadFile onSuccess, msg =" + responseInfo.result);
			// Once the screen is closing, the result is logged and then ignored.
			if (isFinishing()) return;

			mUploadBtn.setEnabled(true);
			// The default and AMS actions pass the raw upload response on in the posted Bundle.
			if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_DEFAULT_JIAXIAOBANG")
					|| mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_AMS_JIAXIAOBANG")) {

				sendDefaultSuccessMsg(responseInfo.result, currentVideoPath);
			} else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG")) {
				sendTeacherHomeworkSuccessMsg(responseInfo.result, currentVideoPath);
			} else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG")){
				sendTeacherGuidanceSuccessMsg(responseInfo.result, currentVideoPath);
			} else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG")) {
				addHomeworkFileList(responseInfo.result);
				sendStudentCommitHomeworkAgain();
				return;
			} else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG")) {
				String userId = mIntent.getStringExtra("UserId");
				String userName = mIntent.getStringExtra("UserName");
				addGuidanceFileList(responseInfo.result, userId, userName);
				sendStudentCommitGuidanceAgain();
				return;
			} else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG")) {
				sendStudentCommitWorkAnswerSuccessMsg(responseInfo.result, currentVideoPath);
			} else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_JIAXIAOBANG")) {
				upLoadResToCloud(currentVideoPath,responseInfo.result);
				return;
			} else if(mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
				upLoadResToNetdisk(currentVideoPath,responseInfo.result);
				return;
			} else {
				// Any action without its own branch posts only the resource id that
				// WorkUtil.getResourceId pulls from the response.
				sendSuccessMsg(WorkUtil.getResourceId(responseInfo.result), currentVideoPath);
			}
			
			// The two student "again" actions return earlier, so they never advance to a second
			// file; the resource actions also return earlier and advance from UploadCloudListener
			// once their follow-up request succeeds.
			String nextPath = getNextVideoPath(currentVideoPath);
			//判断是否最后一个视频， 是则结束上传
			if (TextUtils.isEmpty(nextPath)) {
				dismissMyDialog();
				finish();
			} else {
				// Advancing resets the shown progress to 0 and passes the new file count.
				mCurrentUploadCount++;
				loadMyDialogProgress(0, mCurrentUploadCount);
				upLoadFile(nextPath);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Any transport failure ends the whole chain through onUploadFailed.
			if (!isFinishing()) {
				Log.e("tesk", "onFailure, msg =" + msg);
				onUploadFailed();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {

			if (isUploading) {
				// The percentage is computed in long arithmetic before the float conversion, so it
				// is truncated: 1,500 of 4,000 bytes gives 150000 / 4000 = 37, not 37.5. The count
				// argument -1 goes with progress-only updates.
				float progress = 100L * current / total;
				Log.e("tesk", " progress =" + (progress));
				if (progress >= 0) {
					loadMyDialogProgress((int)progress, -1);
				}
			}

		}
	}

	/**
	 * Returns the text after the last dot: "clip.mp4" gives "mp4", "a.b.mov" gives "mov", "x."
	 * gives "", and a name without a dot gives "".
	 */
	private String getFileExit(String filename) {
		int index = filename.lastIndexOf(".");
		if (index >= 0 && index < filename.length()) {
			return filename.substring(index + 1);
		}
		return "";
	}
	
	/**
	 * Shared failure reset: toast, re-enable upload, clear mLoading so pending steps stop, and
	 * close the progress dialog.
	 */
	private void onUploadFailed() {
    	ToastUtil.showLongToast(this, "上传失败，请稍后再试");
    	mUploadBtn.setEnabled(true);
    	mLoading = false;
    	dismissMyDialog();
	}

	/**
	 * Each notifier below posts a plain Bundle on the default EventBus; the keys it carries are
	 * all that tells one notice from another. This one adds the raw response under extra_info and
	 * sets extra_type to 3.
	 */
	private void sendDefaultSuccessMsg(String info, String path) {
		
		Bundle mbBundle;

		mbBundle = new Bundle();
		mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
		mbBundle.putString("extra_info", info);
		mbBundle.putString("path", path);
		mbBundle.putInt("extra_type", 3);
		EventBus.getDefault().post(mbBundle);

	}
	/**
	 * Carries the extracted id under work_video instead of the raw response.
	 */
	private void sendSuccessMsg(String id, String path) {
		Bundle mbBundle;

		mbBundle = new Bundle();
		mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
		mbBundle.putString("work_video", id);
		mbBundle.putString("path", path);
		mbBundle.putInt("extra_type", 3);

		EventBus.getDefault().post(mbBundle);
	}

	
	/**
	 * Uses teacher_homework_upload as its status key, with the same payload as the default notice.
	 */
	private void sendTeacherHomeworkSuccessMsg(String info, String path) {
		Bundle mbBundle;

		mbBundle = new Bundle();
		mbBundle.putString("teacher_homework_upload", Constant.UPLOAD_SUCCESS);
		mbBundle.putString("extra_info", info);
		mbBundle.putString("path", path);
		mbBundle.putInt("extra_type", 3);
		EventBus.getDefault().post(mbBundle);
	}
	
	/**
	 * Uses teacher_guidance_upload as its status key, with the same payload as the default notice.
	 */
	private void sendTeacherGuidanceSuccessMsg(String info, String path) {
		Bundle mbBundle;

		mbBundle = new Bundle();
		mbBundle.putString("teacher_guidance_upload", Constant.UPLOAD_SUCCESS);
		mbBundle.putString("extra_info", info);
		mbBundle.putString("path", path);
		mbBundle.putInt("extra_type", 3);
		EventBus.getDefault().post(mbBundle);
	}
	
	/**
	 * Uses answer_type "4" in place of the extra_type int the other upload notices carry.
	 */
	private void sendStudentCommitWorkAnswerSuccessMsg(String info, String path) {
		Bundle mbBundle;

		mbBundle = new Bundle();
		mbBundle.putString("student_work_answer", Constant.UPLOAD_SUCCESS);
		mbBundle.putString("extra_info", info);
		mbBundle.putString("path", path);
		mbBundle.putString("answer_type", "4");
		EventBus.getDefault().post(mbBundle);
		
	}
	
	/**
	 * Posted only after the homework resubmission succeeds; ResId is the fid of the newest
	 * uploaded file, or "" if none was parsed.
	 */
	private void sendStudentCommitHomeworkAgainSuccessMsg(String id) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("SubmitSuccess", true);
		bundle.putString("ResId", id);
		EventBus.getDefault().post(bundle);
	}
	
	/**
	 * Posted only after the guidance resubmission succeeds; it carries just the flag.
	 */
	private void sendStudentCommitGuidanceAgainSuccessMsg() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("CommitGuidanceSuccess", true);
		EventBus.getDefault().post(bundle);
	}
	
	/**
	 * Asks for a resource list refresh with resType 0 after the last resources-action upload is
	 * registered.
	 */
	private void notifyTextBookResUploadSuccess(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("ResListRefresh", true);
		bundle.putInt("resType",0);
		EventBus.getDefault().post(bundle);
	}

	/**
	 * Posted after the last net-disk resource entry is created, before the local copy is made.
	 */
	private void notifyNetdiskResUploadSuccess(){
		Bundle bundle = new Bundle();
		bundle.putBoolean("NetdiskResUploadSuccess", true);
		EventBus.getDefault().post(bundle);
	}
	
	/**
	 * Single-button notice used when a pick would exceed mLimit; its button only dismisses it.
	 */
	private void showMaxUploadDialog(String title) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle(title)
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("确定")
                .setButtonLeftClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }
	
	/**
	 * Progress dialog for the upload chain; cancelling it opens the interrupt dialog instead of
	 * stopping the upload directly.
	 */
	private void showMyDialog() {
		
		showDialog("正在上传");
		setOnDialogCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				showInterruptDialog();
			}
		});
	
	}
	
	/**
	 * Closes the dialog opened by either showMyDialog or the scan in initUI.
	 */
	private void dismissMyDialog() {
		dismissdialog();
	}
	
	private void loadMyDialogProgress(int progress, int count) {
	}
}
