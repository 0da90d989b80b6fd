/*
 * Shows the details of one network-disk resource and lets the user act on it. onCreate reads the
 * ResourcesBean and flags from the launching Intent, then getExtFragment picks a content fragment
 * by format and URL and records the kind in extType, which later decides the colours and which
 * bars are visible. The bottom buttons open a downloaded copy or download it through xUtils
 * HttpUtils with a progress bar, push the resource to a class through UploadEngine, edit tags, or
 * open expand dialogs. isDownloading is set in the download callbacks and sends back and close
 * presses to a confirmation dialog that cancels the download and deletes the partial file.
 * EventBus is registered in onCreate and unregistered in onDestroy, so the page can close after a
 * deletion event and keep its tag list in step with edits.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cylalix.eschoolbag.teachercontroller.uploadfile.UploadEngine;

import de.greenrobot.event.EventBus;

import java.io.File;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;

/**
 * Handles clicks for the title-bar buttons, the bottom buttons and the download-cancel button, all
 * wired in initView.
 */
public class ResourcesDetailDefaultActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvTitle;
    private Button btn_push_class,btn_edit_tag,btn_more;
	private Button btnDownload;
	private Button BtnDownloadonly;
    private View layoutTop;
    /**
     * layoutBottom is the whole bottom area, hidden in landscape and for image and video;
     * layout_bottom_downloadonly holds the single download button used when isEditShare is true.
     */
    private View layoutBottom,layout_bottom_downloadonly;
    /**
     * The normal bottom button row; downloadFile hides it and downloadEnd restores it unless
     * isEditShare is true.
     */
    private View layoutBottom_cur;
    
    /**
     * Progress views for a running download: the info row with the cancel button, the size text
     * and the bar.
     */
    private LinearLayout mDownload_bottom_info_layout;
    private ImageButton mDownloadCancelButton;
    private TextView mUploadSize;
    private ProgressBar mProgressBar;

    private ResourcesBean resourceInfo;
    private JyUser jyUser;

    private HttpUtils mHttpUtils;
    /**
     * Kept so downloadCancel can stop the transfer; it is set to null after a cancel.
     */
    private HttpHandler<File> mDownloadHandler;
    /**
     * True from the callback's onStart until success, failure or cancel. While it is true, back
     * and close open the cancel dialog and the download buttons do nothing.
     */
    private boolean isDownloading = false;
    private static final int EXT_IMAGE = 0;
    private static final int EXT_AUDIO = 1;
    private static final int EXT_VIDEO = 2;
    private static final int EXT_OTHER = 3;
    private static final int EXT_PREVIEW = 4;

    /**
     * Starts as EXT_PREVIEW and is overwritten by getExtFragment, which onCreate calls before any
     * check on extType.
     */
    private int extType = EXT_PREVIEW;
    
    /**
     * Filled from the "isHideExtra" extra. When true, rightBtn and the full bottom bar stay hidden
     * and only the download-only row is shown.
     */
    private boolean isEditShare = false;
    /**
     * getStringExtra returns null when the extra is absent, which replaces this empty default, so
     * onClick checks for null before comparing.
     */
    private String chartshare = "";

    /**
     * Uses request code 100, so the calling activity gets a result callback; the other launchers
     * use plain startActivity.
     */
    public static void launchActivity(FragmentActivity activity, ResourcesBean resourceInfo) {
        Intent intent = new Intent(activity, ResourcesDetailDefaultActivity.class);
        intent.putExtra("resourceInfo", resourceInfo);
        activity.startActivityForResult(intent, 100);
    }

    public static void launchActivity(Context activity, ResourcesBean resourceInfo) {
        Intent intent = new Intent(activity, ResourcesDetailDefaultActivity.class);
        intent.putExtra("resourceInfo", resourceInfo);
        activity.startActivity(intent);
    }

    public static void launchActivity(Context activity, ResourcesBean resourceInfo, boolean isHideExtra) {
        Intent intent = new Intent(activity, ResourcesDetailDefaultActivity.class);
        intent.putExtra("resourceInfo", resourceInfo);
        intent.putExtra("isHideExtra", isHideExtra);
        activity.startActivity(intent);
    }

    public static void launchActivity(Context activity, ResourcesBean resourceInfo, String chartshare) {
        Intent intent = new Intent(activity, ResourcesDetailDefaultActivity.class);
        intent.putExtra("resourceInfo", resourceInfo);
        intent.putExtra("chartshare", chartshare);
        activity.startActivity(intent);        
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_resources_detail_default_activity);

        // A missing or wrong extra leaves this null, and the else branch below then closes the
        // page.
        resourceInfo = (ResourcesBean) getIntent().getSerializableExtra("resourceInfo");
        isEditShare = getIntent().getBooleanExtra("isHideExtra", false);
        chartshare = getIntent().getStringExtra("chartshare");
        // The stored user is dereferenced without a check in onCreate and onClick, so it must
        // exist before this page opens.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

        if (resourceInfo != null) {
            initView();
            // rightBtn starts hidden; getExtFragment (preview) and the image/video branch below
            // may show it again.
            findViewById(R.id.rightBtn).setVisibility(View.GONE);

            Fragment fragment = getExtFragment();

            // On recreation the fragment manager restores the earlier fragment, so it is added
            // only on a first start. getExtFragment still runs every time because it sets extType
            // and the bar visibility.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        } else {
            // The toast says the resource information is wrong.
            ToastUtil.showLongToast(this, "资源信息错误");
            finish();
            return;
        }
        
    	// 分享编辑页面只显示底部的下载栏，不显示其他操作按钮
        if (isEditShare) {
        	// Format "0" resources are pushed as ".url" links in onClick, so they never get the
        	// download-only row.
        	if(!resourceInfo.format.equals("0")) {
	    		layoutBottom.setVisibility(View.VISIBLE);
	    		layoutBottom_cur.setVisibility(View.GONE);
	    		layout_bottom_downloadonly.setVisibility(View.VISIBLE);
        	}
        }
        
        // Image and video use a black full-screen style with no bottom bar, and rightBtn is turned
        // back on with the white "more" icon.
        if (extType == EXT_VIDEO || extType == EXT_IMAGE) {
            layoutBottom.setVisibility(View.GONE);
            
            findViewById(R.id.layout_parent).setBackgroundColor(Color.BLACK);
            findViewById(R.id.title_bar).setBackgroundColor(Color.BLACK);
            findViewById(R.id.title_line).setVisibility(View.GONE);

            tvTitle.setTextColor(Color.WHITE);
            ((ImageButton) findViewById(R.id.leftBtn)).setImageResource(R.drawable.netdisk_detail_image_back_icon);
            ((ImageButton) findViewById(R.id.rightBtn)).setImageResource(R.drawable.netdisk_detail_image_more_icon);
        	findViewById(R.id.rightBtn).setVisibility(View.VISIBLE);
        	findViewById(R.id.rightBtn).setOnClickListener(this);
        }
        
        EventBus.getDefault().register(this);
        
        // Students and parents never keep rightBtn from onCreate, even after the image/video
        // branch has shown it.
        if(jyUser.getUsertype().equals(UserType.STUDENT.toString()) || jyUser.getUsertype().equals(UserType.PARENT.toString())){
        	findViewById(R.id.rightBtn).setVisibility(View.GONE);
        }
        
        // 友盟统计打开的资源类型
    	doUmengResourceEvent();
    }
    
    // 本地文件删除成功后关闭页面
	public void onEventMainThread(Bundle arg) {
		if (arg != null) {
			boolean NetdiskDelSucess = arg.getBoolean("NetdiskDelSucess");
			if (NetdiskDelSucess) {
				finish();
			}
		}
	}
	
	// 编辑标签后同步当前资源的标签
	public void onEventMainThread(ResourcesBean arg) {
		if (arg != null) {
			if (arg.resId.equals(resourceInfo.resId)) {
				resourceInfo.tagNameList.clear();
				resourceInfo.tagNameList.addAll(arg.tagNameList);
			}
		}
	}

    /**
     * Binds views and listeners. It must run before getExtFragment, which touches layoutBottom.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(resourceInfo.title);

        layoutTop = findViewById(R.id.layout_top);
        layoutBottom = findViewById(R.id.layout_bottom);
        layout_bottom_downloadonly = findViewById(R.id.layout_bottom_downloadonly);
        layoutBottom_cur = findViewById(R.id.layout_bottom_button);
        layoutBottom_cur.setVisibility(View.VISIBLE);
        btnDownload = (Button) findViewById(R.id.btn_download);
        BtnDownloadonly = (Button) findViewById(R.id.btn_download_only);

        findViewById(R.id.leftBtn).setOnClickListener(this);
        findViewById(R.id.rightBtn).setOnClickListener(this);
        findViewById(R.id.leftBtnClose).setOnClickListener(this);
        
		// 底部按钮
        btn_push_class = (Button) findViewById(R.id.btn_push_class);
        btn_edit_tag = (Button) findViewById(R.id.btn_edit_tag);
        btn_more = (Button) findViewById(R.id.btn_more);
        
        btn_push_class.setOnClickListener(this);
        btn_edit_tag.setOnClickListener(this);
        btn_more.setOnClickListener(this);
        btnDownload.setOnClickListener(this);
        BtnDownloadonly.setOnClickListener(this);
        // If the file is already on disk, both download buttons read "打开" (open) and show the open
        // icon, and onClick then opens the file instead of downloading it.
        if (isFileExists()) {
            btnDownload.setText("打开");
            BtnDownloadonly.setText("打开");
            Drawable topDrawable = getResources().getDrawable(R.drawable.netdisk_detail_icon_download_open);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the intrinsic
            // minimum size is set first.
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            btnDownload.setCompoundDrawables(null, topDrawable, null, null);
            BtnDownloadonly.setCompoundDrawables(null, topDrawable, null, null);
        }
        
        mDownload_bottom_info_layout = (LinearLayout) findViewById(R.id.download_bottom_info_layout);
        mDownload_bottom_info_layout.setOnClickListener(this);
        
        mDownloadCancelButton = (ImageButton)findViewById(R.id.download_cacel);
        mDownloadCancelButton.setOnClickListener(this);
        
        mUploadSize = (TextView) findViewById(R.id.uploadsize);

        mProgressBar = (ProgressBar)findViewById(R.id.download_progress);
	}

    /**
     * Chooses the content fragment and sets extType. A non-null fileExt with format FMT04 gives
     * video and FMT02 gives image; otherwise a non-empty url gives preview, and anything left
     * gives the other-file fragment. For example, FMT02 with a null fileExt skips the image check
     * and falls through to preview or other.
     */
    private Fragment getExtFragment() {
        Fragment fragment = null;
        if (resourceInfo.fileExt != null) {
            resourceInfo.fileExt.toLowerCase();

            if (resourceInfo.format.equals("FMT04")) {
                extType = EXT_VIDEO;
                return ResourcesDetailVideoFragment.newInstance(resourceInfo);
            } else if (resourceInfo.format.equals("FMT02")) {
                extType = EXT_IMAGE;
                return ResourcesDetailImageFragment.newInstance(resourceInfo);
            }
        }

        if (!TextUtils.isEmpty(resourceInfo.url)) {
            extType = EXT_PREVIEW;
            // The preview page hides the bottom bar, swaps the back arrow for the close button and
            // shows rightBtn.
            layoutBottom.setVisibility(View.GONE);
            
            findViewById(R.id.leftBtn).setVisibility(View.GONE);
            findViewById(R.id.leftBtnClose).setVisibility(View.VISIBLE);
            findViewById(R.id.rightBtn).setVisibility(View.VISIBLE);

            fragment = ResourcesDetailPreviewFragment.newInstance(resourceInfo);
        } else {
            extType = EXT_OTHER;
            fragment = ResourcesDetailOtherFragment.newInstance(resourceInfo);
        }

        return fragment;
    }
    
    /**
     * Sends one analytics event per opened resource, keyed by the lowercased extension. For
     * example, "DOCX" maps to the word event. Checks run in order, so mp3 is matched before
     * MediaUtils.isSupportVideo is asked. A null or unmatched extension sends the unknown event.
     */
    private void doUmengResourceEvent(){
    	if (resourceInfo.fileExt != null) {
    		String file_ext = resourceInfo.fileExt.toLowerCase();
    		if (file_ext.equals("doc") || file_ext.equals("docx")) {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_word");
    		} else if (file_ext.equals("ppt") || file_ext.equals("pptx")) {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_ppt");
    		} else if (file_ext.equals("xls") || file_ext.equals("xlsx")) {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_excel");
    		} else if (file_ext.equals("mp3")) {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_audio");            
    		} else if (MediaUtils.isSupportVideo(file_ext)) {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_video");
    		} else if (file_ext.equals("pdf")) {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_pdf");
    		} else if (file_ext.equals("png") || file_ext.equals("bmp") ||
                     file_ext.equals("gif") || file_ext.equals("jpg") ||
                     file_ext.equals("jpeg") || file_ext.equals("webp")) {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_image");
    		} else if (file_ext.equals("txt")) {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_txt");
    		} else if (file_ext.equals("html")) {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_html");
    		} else {
    			UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_unknown");
    		}
    	} else {
    		UmengEvent.addNetdiskEvent(this,"action_person_resource_brower_unknown");
    	}
    }

    @Override
    protected void onResume() {
        // This compares the requested orientation, not the current one.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutBottom.setVisibility(View.GONE);
        }

        // Only FMT01, FMT02 and FMT04 may rotate; every other format is locked to portrait.
        if (!resourceInfo.format.equals("FMT01") && !resourceInfo.format.equals("FMT02") && !resourceInfo.format.equals("FMT04"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Share editing keeps rightBtn hidden each time the page resumes, overriding what onCreate
        // showed.
        if (isEditShare) {
        	findViewById(R.id.rightBtn).setVisibility(View.GONE);
        }
        
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Matches the register call in onCreate, so events stop reaching a destroyed page.
    	EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape always hides the bottom bar. Portrait shows it except for format "0", FMT02
        // and FMT04.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutBottom.setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!resourceInfo.format.equals("0") && !resourceInfo.format.equals("FMT02") && !resourceInfo.format.equals("FMT04")) {
                layoutBottom.setVisibility(View.VISIBLE);
            } else {
            	layoutBottom.setVisibility(View.GONE);
            }
        }
        
        // Share editing overrides the orientation result and hides both rightBtn and the bottom
        // bar.
        if (isEditShare) {
        	findViewById(R.id.rightBtn).setVisibility(View.GONE);
        	layoutBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
        case R.id.leftBtnClose:
            // A running download must be confirmed as cancelled before the page closes.
            if (isDownloading) {
                showDownloadCancelDialog();
            } else {
                finish();
            }
            break;
        case R.id.rightBtn:
            // FMT100 resources get no action from rightBtn.
            if(!resourceInfo.format.equals("FMT100")){
                String type = jyUser.getUsertype();
                // The chart-share dialog takes precedence over the user-type choice; break leaves
                // the switch at once.
                if(chartshare != null && chartshare.equals("chartshare")){
                    new ResourceShareExpandDialog(this, resourceInfo).show();
                    break;
                }
                // Students and parents get the reduced expand dialog, built with the false flag.
                if (type.equals(UserType.STUDENT.toString()) || type.equals(UserType.PARENT.toString())) {
                    new ResourceExpandDialog(this, false, resourceInfo).show();
                } else {
                    new ResourceExpandDialog(this, resourceInfo).show();
                }
            }
            break;
        case R.id.btn_more:
	        new ResourceExpandDialog(this, resourceInfo, false).show();
        	break;
        case R.id.btn_edit_tag:
			Intent editTagIntent = new Intent(this, EditTagActivity.class);
            editTagIntent.putExtra("resourceKey", resourceInfo);
            startActivity(editTagIntent);
			break;
            
        case R.id.btn_download_only:
        case R.id.btn_download:   	
        case R.id.btn_download2:
            // Clicks during a download are ignored, so a second transfer is never started to the
            // same path.
            if (!isDownloading) {
                if (isFileExists()) {
                	String filePath = resourceInfo.getDownLoadFilePath();
                    File file = new File(filePath);
                    FileUtil.openFile(this, file);
                } else {
                    downLoadFile();
                }
            }
            break;
        case R.id.btn_push_class:
    		// A format "0" resource is pushed as a link with ".url" as its extension. Other
    		// resources are pushed from the local file if it is downloaded, otherwise from the
    		// server download URL for the resId.
    		if(resourceInfo.format.equals("0")) {
    			UploadEngine.uploadNetFile(this, resourceInfo.url, resourceInfo.title, ".url", "");
    		} else {
	            if (isFileExists()) {
	            	String filePath = resourceInfo.getDownLoadFilePath();
	                UploadEngine.uploadLocalFile(this, filePath, resourceInfo.title, resourceInfo.fileExt,  "");
	            } else {
	            	String url = HttpActions.NETDISK_FILEDOWNLOAD_URL + resourceInfo.resId;
	                UploadEngine.uploadNetFile(this, url, resourceInfo.title, resourceInfo.fileExt, "");
	            }
    		}
            break;
        case R.id.download_cacel:
            showDownloadCancelDialog();
            break;
        default:
            break;
        }
    }
    
    /*
     * 下载过程中按返回键时先询问是否取消下载
    */
    @Override
    public void onBackPressed() { 
	    // Back during a download asks first instead of leaving.
	    if (isDownloading) {
	        showDownloadCancelDialog();
	    } else {
	    	super.onBackPressed();
	    }
	}

    /**
     * A file at the resource's download path is the only sign of a finished download. A partial
     * file would also pass this check, which is why the failure and cancel paths delete it.
     */
    private boolean isFileExists() {
    	String filePath = resourceInfo.getDownLoadFilePath();
        File file = new File(filePath);

        return file.exists();
    }

    /**
     * Swaps the button rows for the progress row and starts the transfer. The bar's maximum is
     * fileLength in bytes: "2048000" gives a maximum of 2048000, and 1024000 bytes loaded shows
     * half. fileLength must be a decimal string within int range, or parseInt throws before the
     * download starts.
     */
    void downLoadFile() {
    	
    	// 显示下载进度条
        mDownload_bottom_info_layout.setVisibility(View.VISIBLE);
        layoutBottom_cur.setVisibility(View.GONE);
        layout_bottom_downloadonly.setVisibility(View.GONE);
        final String fileName = resourceInfo.getDownLoadFilePath();
        Log.d("ResourcesDetailDefaultActivity downLoadFile:" + fileName);
        Log.d("ResourcesDetailDefaultActivity downLoadUrl:" + resourceInfo.url);
        mHttpUtils = new HttpUtils();
        final String filePath = fileName;

        mProgressBar.setMax(Integer.parseInt(resourceInfo.fileLength));
        mProgressBar.setProgress(0);
        mUploadSize.setText("下载中...");
        // The download comes from NETDISK_FILEDOWNLOAD_URL plus the resId; resourceInfo.url is
        // only logged here.
        String downloadurl = HttpActions.NETDISK_FILEDOWNLOAD_URL + resourceInfo.resId;
        mDownloadHandler = mHttpUtils.download(downloadurl, filePath, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.d("ResourcesDetailDefaultActivity downLoadFile  onSuccess");
                downloadEnd();
                isDownloading = false;
                File mFile = responseInfo.result;
                // The buttons change to "打开" only when the callback returns a file.
                if (mFile != null) {
                    btnDownload.setText("打开");
                    BtnDownloadonly.setText("打开");
                    
                    Drawable topDrawable = getResources().getDrawable(R.drawable.netdisk_detail_icon_download_open);
                    topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                    btnDownload.setCompoundDrawables(null, topDrawable, null, null);
                    BtnDownloadonly.setCompoundDrawables(null, topDrawable, null, null);
                }
            }

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onFailure");
                // The toast reports that the download failed.
                ToastUtil.showToast(ResourcesDetailDefaultActivity.this, "下载失败");
                isDownloading = false;
                // Deleting the partial file keeps isFileExists from treating it as a finished
                // download.
                File file = new File(filePath);
                if (file.exists()) {
                	file.delete();
                }
                downloadEnd();
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Progress is cast to int, which matches the int maximum set from fileLength.
				mProgressBar.setProgress((int)current);
                mUploadSize.setText("下载中...(" + WorkExtraUtil.formetFileSize(current) + "/" + WorkExtraUtil.formetFileSize(Long.valueOf(resourceInfo.fileLength)) +")");
			}
			
			@Override
			public void onStart() {
				Log.d("ResourcesDetailDefaultActivity downLoadFile  onStart");
				super.onStart();
				// The flag becomes true only here, so between the download call and onStart, back
				// still leaves without asking.
				isDownloading = true;
			}
        });
    }
    
    /**
     * Removes the file at the download path if the path is non-empty and the file exists.
     */
    private void deleteFile() {
        final String saveFilePath = resourceInfo.getDownLoadFilePath();
		if (!TextUtils.isEmpty(saveFilePath)) {
			File mf = new File(saveFilePath);
			if (mf.exists()) {
				mf.delete();
			}
		}
    }

    /**
     * "是否取消下载" asks whether to cancel the download. "返回" (back) only closes the dialog; "确认"
     * (confirm) closes it and runs downloadCancel.
     */
    private void showDownloadCancelDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("是否取消下载").withMessage(null).withDividerColor(null).withButtonLeftText("返回").withButtonRightText("确认")
                .setButtonLeftClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        if (isDownloading) {
                        	
                        }
                    }
                }).setButtonRightClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        downloadCancel();
                    }
                });

        dialogBuilder.show();
    }
    
    /**
     * A confirmation dialog asking whether to delete the resource; both buttons only dismiss it.
     */
    private void showDeleteTipDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("确定要删除资源？").withMessage(null).withDividerColor(null).withButtonLeftText("删除").withButtonRightText("取消")
                .setButtonLeftClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                }).setButtonRightClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                });

        dialogBuilder.show();
    }

    /**
     * Posts a Bundle asking resource lists to refresh for a given type. This page's own Bundle
     * handler also receives it, but the Bundle has no "NetdiskDelSucess" key, so the page stays
     * open.
     */
    private void notifyMyResourcesChange(int refreshType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResListRefresh", true);
        bundle.putInt("resType", refreshType);
        EventBus.getDefault().post(bundle);
    }
    
    /**
     * Shows a details popup anchored near view v. Gravity is TOP|RIGHT, so x is 5dp from the right
     * edge. y is v's screen top minus the visible frame's top plus 20dp; for example 300 − 50 + 40
     * (20dp at density 2) = 290.
     */
    private void showTipDialog(View v) {
    	LinearLayout layout = (LinearLayout)((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.resources_detail_tip_dialog, null);
    	
        final int[] location = new int[2];  
        v.getLocationOnScreen(location);  
        Rect outRect = new Rect(); 
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
  
        int dialog_x = DisplayUtil.dip2px(this, 5);
        int dialog_y = location[1] - outRect.top + DisplayUtil.dip2px(this, 20);
        
    	Dialog expandDialog = new Dialog(this, R.style.ResourcesExpandDialogDown);
    	Window window = expandDialog.getWindow();
    	WindowManager.LayoutParams lp=window.getAttributes();
        // The popup does not dim the page behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
        window.setGravity(Gravity.TOP|Gravity.RIGHT);
        lp.x = dialog_x;
        lp.y = dialog_y;
        window.setAttributes(lp);
        expandDialog.onWindowAttributesChanged(lp);
        expandDialog.setCanceledOnTouchOutside(true);
        expandDialog.setContentView(layout);
        ((TextView)layout.findViewById(R.id.tv_title)).setText(resourceInfo.title);
        ((TextView)layout.findViewById(R.id.tv_time)).setText("上传时间：" + resourceInfo.createTime);
        ((TextView)layout.findViewById(R.id.tv_source)).setText("来源：" + resourceInfo.resSource);
        ((TextView)layout.findViewById(R.id.tv_size)).setText("大小：" + WorkExtraUtil.formetFileSize(Long.valueOf(resourceInfo.fileLength)));
        expandDialog.show();
    }

    /**
     * Toggles the bars. Hiding removes both the top and bottom bars. Showing restores the bottom
     * bar only when extType is not preview, image or video, isEditShare is false and the screen is
     * not in landscape.
     */
    public void onAttacher() {
        if (layoutTop.getVisibility() == View.VISIBLE) {
                layoutTop.setVisibility(View.GONE);
		    	layoutBottom.setVisibility(View.GONE);
        } else {
                layoutTop.setVisibility(View.VISIBLE);

                if (extType != EXT_PREVIEW && extType != EXT_IMAGE && extType != EXT_VIDEO && !isEditShare && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    layoutBottom.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Hides both bars without toggling.
     */
    public void invisibilityTopAndBottom() {
        layoutTop.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);
    }
    
	/**
	 * Hides the progress row and brings back the button row that fits the mode: the download-only
	 * row when isEditShare is true, otherwise the normal row.
	 */
	private void downloadEnd() {
		mDownload_bottom_info_layout.setVisibility(View.GONE);
		if (isEditShare) {
			layout_bottom_downloadonly.setVisibility(View.VISIBLE);
		} else {
			layoutBottom_cur.setVisibility(View.VISIBLE);
		}    	
	}
	
	/**
	 * Only a live handler is cancelled, with the flag cleared and the partial file deleted.
	 * downloadEnd runs either way, so the bottom buttons come back even when no download was
	 * running.
	 */
	private void downloadCancel() {
        if (mDownloadHandler != null) {
        	dismissdialog();
            mDownloadHandler.cancel();
            mDownloadHandler = null;
            isDownloading = false;
            deleteFile();
        }
        downloadEnd();
	}
    
}
