/*
 * Lets the user pick photos from device albums, then either returns their paths to the caller or
 * uploads them one at a time, depending on the intent action. After the storage permission is
 * granted, init() sets up the screen for that action and loads albums in the background, and
 * initAlbum() builds an all-photos album and the folder popup. The current selection lives in the
 * static list ImageUtils.sImageItems, which onCheck, results from the preview screen and the
 * upload chain all read and change. An upload starts in uploads(), which sends the head of that
 * list into upLoadPicHomework(). Each success callback removes the finished path with
 * getNextImgPath() and recurses until the list is empty, then posts EventBus results or a final
 * commit and finishes.
 */
package net.cylalix.app.eyu.ui.loacl.media.photo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.CmsUploadFileManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UseCameraActivity;
import net.cylalix.app.eyu.ui.archives.utils.CompressImage;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.loacl.media.Constant;
import net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager;
import net.cylalix.app.eyu.ui.resources.ResourcesClassficationChooseActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesFragment;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.ui.work.WorkUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.JSONUtils;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.utils.WidgetController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the bottom buttons and as the grid adapter's check
 * listener, so every selection toggle in the grid arrives in onCheck.
 */
public class CustomGalleryActivity extends BaseActivity implements OnClickListener, GalleryAdapter.OnItemCheckListener {

    /**
     * Request code passed to checkPermissions in onCreate; both permission callbacks act only when
     * they see this code, so init() runs only after storage read access is granted.
     */
    public static final int PERMISSION_START = 150;
    /**
     * Request code for UseCameraActivity, started from grid position 0; onActivityResult handles
     * the returned image_path differently for each action.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * Request code that onActivityResult answers, for resource actions, by finishing this screen.
     */
    private static final int REQUEST_RES_TYPE = 2;
    static final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Maximum number of photos that can be selected. Because it is static, the default read from
     * the "limit" extra in onCreate is whatever value the previous instance left, starting at 9.
     */
    public static int limit = 9;
    Button btnGalleryOk;
    Handler handler;
    GridView gridGallery;
    GalleryAdapter adapter;
    ImageView imgNoMedia;
    Button btnPre;
    private Button mBtnUpload;
    /**
     * Intent action that picks the screen mode, the upload target and the result events; nearly
     * every method branches on it with equalsIgnoreCase.
     */
    private String mAction = "";
    /**
     * Images of the album shown in the grid, replaced by loadByFloder each time the user switches
     * folders.
     */
    private ArrayList<ImageItem> mCustomGallery = new ArrayList<ImageItem>();
    // 当前所选相册
    private Album key;
    // 当前选中目录的位置
    private int mCurrentSelectedPos = 0;
    /**
     * Folder list for the popup: index 0 is the synthetic all-photos album built in initAlbum,
     * followed by the albums found on the device in reversed order.
     */
    private List<Album> mAllAlbums;
    private PopupWindow mPopupWindow;
    private GalleryFolderAdapter mGalleryFolderAdapter;
    private View llBottomContainer;
    private View view_title;
    private TextView tv_floder;

    /**
     * Set to true when the user abandons an upload; upLoadPicHomework checks it first, so the
     * recursive chain stops at the next file.
     */
    private boolean mInterrupt = false;
    /**
     * True while an upload chain runs. keyBackClicked uses it to ask before leaving, and the
     * resource upload steps return at once when it is false.
     */
    private boolean mLoading = false;
    private UploadDialog mUploadDialog;
    /**
     * One-element input list reused by compressedPath for every compression call.
     */
    private ArrayList<String> photos = new ArrayList<String>();
    private JyUser jyUser;
    private CmsUploadFileManager mCmsUploadManager;
    /**
     * Uploaded file descriptors collected for the student resubmit actions, sent in one commit
     * request after the last image finishes.
     */
    private List<JSONObject> mFileList = new ArrayList<JSONObject>();
    /**
     * 1-based index of the file being uploaded; reset in uploads(), incremented before each next
     * file, and checked in onFailure to tell a failure on the first file from a later one.
     */
    private int mCurrentUploadCount = 1;
    /**
     * Shared upload manager for the non-CMS uploads started from upLoadPicHomework;
     * showInterruptDialog cancels its multipart upload.
     */
    private UploadFileManager mUploadManager = new UploadFileManager();
    private ImageButton leftBtn;
    private Button rightBtn2;
    private TextView title;

    // support rosource
    private View gallery_container;
    private View layBottomResUpload;
    private TextView resUploadNum;
    private Button resUploadPre;
    private Button resUploadNext;

    @Override
    protected void onRequestPermissionsSuccess(boolean request, int requestCode) {
        // Only the storage request made in onCreate leads to init(); other request codes are left
        // to other handlers.
        if (requestCode == PERMISSION_START) {
            init();
        }
    }

    @Override
    protected void onRequestPermissionsFailed(int requestCode, int[] grantResult) {
        if (requestCode == PERMISSION_START) {
            // The isFinishing check keeps a second toast and finish from running when the activity
            // is already closing.
            if (!isFinishing()) {
                ToastUtil.showLongToast(this, "无法打开,请查看是否打开读写手机存储权限");
                finish();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery);

        // Clears the static selection so choices from an earlier gallery session do not carry over
        // into this one.
        ImageUtils.sImageItems.clear();

        initTitle();

        // Drops decoded bitmaps held by the image loader before a grid of thumbnails is loaded.
        ImageLoader.getInstance().clearMemoryCache();

        mAction = getIntent().getAction();
        // A missing "limit" extra keeps the current static value, so a caller that wants 9 must
        // rely on no earlier caller having changed it.
        limit = getIntent().getIntExtra("limit", limit);
        if (TextUtils.isEmpty(mAction)) {
            finish();
        }

        // The logged-in user is read from the application's stored object; its flags later choose
        // between CMS and cloud uploads.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // View setup and album loading wait for the permission result; init() is called from
        // onRequestPermissionsSuccess.
        checkPermissions(PERMISSION_START, permissions);
    }


    /**
     * Sets up the title bar; its right button returns the selection through mOkClickListener, and
     * the left button follows the same back logic as the hardware key.
     */
    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        title.setText("相机胶卷");
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                keyBackClicked();
            }
        });
        rightBtn2 = (Button) findViewById(R.id.rightBtn2);
        rightBtn2.setText("完成");
        rightBtn2.setOnClickListener(mOkClickListener);

    }

    /**
     * Runs once storage read access is granted. It finds the views, configures buttons and the
     * grid click listener for the current action, then starts album loading off the main thread.
     */
    private void init() {
        handler = new Handler();

        view_title = findViewById(R.id.view_title);
        tv_floder = (TextView) findViewById(R.id.tv_floder);
        btnPre = (Button) findViewById(R.id.btnPre);
        gallery_container = findViewById(R.id.gallery_container);
        //底部布局初始化
        llBottomContainer = findViewById(R.id.llBottomContainer);
        //底部布局初始化  上传资源  上一步 下一步
        layBottomResUpload = findViewById(R.id.lay_res_load);
        //上一步
        resUploadPre = (Button) layBottomResUpload.findViewById(R.id.btn_pre);
        //下一步
        resUploadNext = (Button) layBottomResUpload.findViewById(R.id.btn_next);
        resUploadPre.setOnClickListener(this);
        resUploadNext.setOnClickListener(this);
        //已选图片额综合 num
        resUploadNum = (TextView) findViewById(R.id.tv_selected_num);
        gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setFastScrollEnabled(false);
        // GalleryAdapter reports each checkbox toggle back through onCheck; the pause-on-scroll
        // listener stops image loading during scroll and fling.
        adapter = new GalleryAdapter(getApplicationContext(), ImageLoader.getInstance());
        adapter.setOnItemCheckListener(this);
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        gridGallery.setOnScrollListener(listener);

        // btnGalleryOk and btnPre refer to the same button view, so visibility set through either
        // name applies to one button.
        btnGalleryOk = (Button) findViewById(R.id.btnPre);
        btnGalleryOk.setOnClickListener(this);
        mBtnUpload = (Button) findViewById(R.id.btnUpload);
        mBtnUpload.setOnClickListener(this);

        // Multiple pick that returns paths: the Done button and preview stay visible, and the grid
        // opens the preview on tap.
        if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.VISIBLE);
            rightBtn2.setVisibility(View.VISIBLE);
            mBtnUpload.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_PICK_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.VISIBLE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            btnPre.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemSingleClickListener);
            adapter.setMultiplePick(false);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG")
                || mAction.endsWith("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG") ||
                mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.VISIBLE);
            setUploadNum();
            llBottomContainer.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            tv_floder.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            layBottomResUpload.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            tv_floder.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            layBottomResUpload.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);

        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG")) {
            btnGalleryOk.setVisibility(View.GONE);
            rightBtn2.setVisibility(View.GONE);
            mBtnUpload.setVisibility(View.GONE);
            tv_floder.setVisibility(View.GONE);
            llBottomContainer.setVisibility(View.VISIBLE);
            layBottomResUpload.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
        }
        gridGallery.setAdapter(adapter);
        imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

        // Album scanning runs in the background; initAlbum and checkImageStatus run with the
        // result on the main thread, so the grid and folder popup exist only after this task
        // completes.
        new AsyncTask<Void, Void, List<Album>>() {

            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Album> doInBackground(Void... params) {
                return ImageUtils.getAlbums(CustomGalleryActivity.this);
            }

            protected void onPostExecute(List<Album> result) {
                super.onPostExecute(result);
                initAlbum(result);
                checkImageStatus();
            }

        }.execute();

        // Action buttons start disabled when nothing is selected; onCheck enables them again once
        // the first image is checked.
        if (ImageUtils.sImageItems.size() == 0) {
            rightBtn2.setEnabled(false);
            btnPre.setEnabled(false);
            mBtnUpload.setEnabled(false);
        } else {
            rightBtn2.setEnabled(true);
            btnPre.setEnabled(true);
            mBtnUpload.setEnabled(true);
        }

        // 支持资源快传
        refreshResUploadView();
    }


    /**
     * Builds the folder chooser popup, sized to fill the space between the title bar and the
     * bottom bar. Needs mAllAlbums, so it is called only from initAlbum.
     */
    private void initPopMenu() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.gallery_actionsheet, null);
        int stateHeight = getStatutsBarHeight();
        // Height is the screen height minus the bottom bar, the title bar and the status bar, plus
        // 8dp. For example, 1920 - 150 - 144 - 72 + 24 (8dp at density 3) gives 1578 px.
        int viewHeight = DisplayUtil.getScreenHeight(this) - WidgetController.getHeight(llBottomContainer) - WidgetController.getHeight(view_title) - stateHeight;
        viewHeight += DisplayUtil.dip2px(getBaseContext(), 8);
        mPopupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, viewHeight);
        mPopupWindow.setAnimationStyle(0);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        ListView galleryListView = (ListView) layout.findViewById(R.id.listView1);
        mGalleryFolderAdapter = new GalleryFolderAdapter(this, mAllAlbums);
        galleryListView.setAdapter(mGalleryFolderAdapter);
        // Choosing a folder marks it in the list, reloads the grid with its images and remembers
        // its position, which keyBackClicked uses to return to the all-photos album.
        galleryListView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCurrentSelectedPos = position;
                key = (Album) parent.getAdapter().getItem(position);
                mGalleryFolderAdapter.updateCheck(key);
                loadByFloder(key);
                tv_floder.setText(key.getName());
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        layout.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Menu or Back, ignoring key repeats, closes the popup; returning false lets other
                // handlers still see the key.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
                return false;
            }
        });
        // A tap released outside the list's bounds closes the popup. Returning true consumes every
        // touch on the popup's root layout.
        layout.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                View listview = layout.findViewById(R.id.listView1);
                int x1 = (int) event.getX();
                int y1 = (int) event.getY();
                Rect rect = new Rect();
                listview.getHitRect(rect);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!rect.contains(x1, y1)) {
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                    }
                }
                return true;
            }
        });
        // Focusable and outside-touchable let the popup receive keys and close on touches outside
        // its window.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
    }

    /**
     * Reads the status bar height through reflection on the platform's internal dimen class; any
     * exception leaves the result at 0, so the popup is then sized as if there were no status bar.
     */
    private int getStatutsBarHeight() {
        int sbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    /**
     * Passes the chosen album's image list to the grid adapter, so the grid shows that folder.
     */
    private void loadByFloder(Album floder) {
        mCustomGallery = floder.getImages();
        adapter.addAll(mCustomGallery);
    }

    /**
     * Shows the empty-gallery image only when the adapter has no items; called after the first
     * album load.
     */
    private void checkImageStatus() {
        if (adapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Returns every selected path as the "all_path" string array with RESULT_OK. A selection
     * larger than limit shows a dialog and returns nothing; for example, 10 chosen with limit 9 is
     * refused.
     */
    OnClickListener mOkClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            List<ImageItem> selected = ImageUtils.sImageItems;
            if (selected.size() > limit) {
                showMaxUploadDialog(getString(R.string.zone_choose_pic_num, "" + limit));
                return;
            }
            String[] allPath = new String[selected.size()];
            for (int i = 0; i < allPath.length; i++) {
                allPath[i] = selected.get(i).getPath();
            }
            Intent data = new Intent().putExtra("all_path", allPath);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    public void onClick(View v) {

        // Both preview buttons open the preview at position 0 with an album built from the current
        // selection; the result comes back under request code 100.
        switch (v.getId()) {
            case R.id.btnPre:
            case R.id.btn_pre:
                Intent intent = new Intent(CustomGalleryActivity.this, CustomGalleryPreActivity.class);
                Album album = new Album();
                album.addImage(ImageUtils.sImageItems);
                intent.putExtra(Album.class.getSimpleName(), album);
                intent.putExtra("p", 0);
                intent.putExtra("limit", limit);
                startActivityForResult(intent, 100);
                break;
            // Both upload buttons clear the interrupt flag before starting, so a chain abandoned
            // earlier does not stop the new one at its first file.
            case R.id.btn_next:
                mInterrupt = false;
                if (NetWorkUtil.isAvailable(this))
                    upLoadPics();
                else
                    Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
                break;
            case R.id.layout_floder:
                showFloder();
                break;
            case R.id.btnUpload:
                mInterrupt = false;
                if (NetWorkUtil.isAvailable(this))
                    upLoadPics();
                else
                    Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 上传老师创建作业，老师创建指导中的图片文件
     */
    private void upLoadPicHomework(final String currentImgPath) {
        // An abandoned upload stops here, before the next file starts.
        if (mInterrupt) {
            return;
        }
        // An empty path means there is nothing left to send, so the chain ends without a callback.
        if (TextUtils.isEmpty(currentImgPath)) return;
        // 压缩
        String newPath = compressedPath(currentImgPath);
        File file = new File(newPath);

        // 他人的
        String userId = getIntent().getStringExtra("UserId");

        if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_JIAXIAOBANG")) {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG")
                || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG")) {
            // Teacher homework and guidance uploads go to CMS unless the user's work flag selects
            // the cloud upload.
            if (!jyUser.isWorkUseBaiduCloud()) {
                mCmsUploadManager = new CmsUploadFileManager(file, userId, new UploadCallback(currentImgPath));
                mCmsUploadManager.upload2CMS();
            } else {
                mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
            }
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG")) {
            // The AMS action uses the net-disk flag instead, and its cloud branch uses the
            // net-disk upload method.
            if (!jyUser.isNetDiskUseBaiduCloud()) {
                mCmsUploadManager = new CmsUploadFileManager(file, userId, new UploadCallback(currentImgPath));
                mCmsUploadManager.upload2CMS();
            } else {
                mUploadManager.uploadNetdiskBaiduCloud(file, userId, new UploadCallback(currentImgPath));
            }
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG")) {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG")) {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG")) {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_FEEDBACK_UPLOAD_JIAXIAOBANG")) {
            // Feedback uploads use their own callback, which posts per-image status and continues
            // the chain itself.
            feedbackCommitPic(currentImgPath);
        } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG") ||
                mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
            // Resource uploads receive the original path, not the compressed copy; upLoadResFile
            // sends that file and the callback then registers it with the server.
            upLoadResFile(currentImgPath);
        } else {
            mUploadManager.uploadBaiduCloud(file, userId, new UploadCallback(currentImgPath));
        }
    }

    /**
     * Uploads one feedback image. A response with status "200" posts a success or failure event
     * depending on whether a URL came back, and the chain moves to the next image whatever the
     * status was. Only an HTTP failure stops it.
     */
    private void feedbackCommitPic(final String path) {
        // Compresses again from the original path, because upLoadPicHomework passes the
        // uncompressed path to this method.
        File file = new File(compressedPath(path));

        mUploadManager.uploadForImg(file, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result.toString();
                JSONObject jsonObject = JSONUtils.stringToJsonObject(json);
                if (jsonObject != null) {
                    String status = jsonObject.optString("status");
                    // Any status other than "200", or a body that does not parse, posts no
                    // feedback event for this image.
                    if ("200".equals(status)) {
                        String url = jsonObject.optString("url");
                        if (!TextUtils.isEmpty(url)) {
                            sendFeedbackStatus(true, url, path);
                        } else {

                            sendFeedbackStatus(false, url, path);
                        }
                    }
                }

                // Removes the finished image from the selection; an empty result means it was the
                // last one, so the screen closes.
                String nextPath = getNextImgPath(path);
                if (TextUtils.isEmpty(nextPath)) {
                    dismissMyDialog();
                    mBtnUpload.setEnabled(true);
                    mLoading = false;
                    finish();
                } else {
                    mCurrentUploadCount++;
                    loadMyDialogProgress(0, mCurrentUploadCount);
                    upLoadPicHomework(nextPath);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showLongToast(CustomGalleryActivity.this, msg);
                dismissMyDialog();
                mBtnUpload.setEnabled(true);
                mLoading = false;
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (isUploading) {
                    Log.e("peng", "onLoading, progress=" + current * 100 / total + "%");
                    // Progress is an integer percentage from long division; 512 of 2048 bytes
                    // gives 25.
                    int progress = (int) (current * 100 / total);
                    loadMyDialogProgress(progress, -1);
                }
                super.onLoading(total, current, isUploading);
            }
        });


    }

    /**
     * Runs CompressImage on a single path and returns the first compressed path, or the original
     * path when compression gives back null or an empty list.
     */
    private String compressedPath(String path) {
        String newPath = path;
        photos.clear();
        photos.add(path);
        ArrayList<String> compressPath = CompressImage.compressedImagesPaths(photos);
        if (compressPath != null && compressPath.size() > 0) {
            newPath = compressPath.get(0);
        }
        return newPath;
    }

    /**
     * Removes the item matching the finished path from the shared selection, unchecks it, and
     * returns the new head path, or "" when nothing is left. With a selection [a, b, c] and a
     * finished path a, the list becomes [b, c] and b is returned.
     */
    private String getNextImgPath(String preImgPath) {
        int size = ImageUtils.sImageItems.size();
        for (int i = 0; i < size; i++) {
            ImageItem imageItem = ImageUtils.sImageItems.get(i);
            if (preImgPath.equals(imageItem.getPath())) {
                imageItem.setSelected(false);
                ImageUtils.sImageItems.remove(imageItem);
                break;
            }
        }
        // Because the finished item is removed, the head of the list is always the next unsent
        // image, and the chain walks the selection in order.
        return ImageUtils.sImageItems.size() == 0 ? "" : ImageUtils.sImageItems.get(0).getPath();
    }

    /**
     * Chooses how to start uploading from the network type: type 0 first shows a dialog whose
     * title warns of data charges on a non-Wi-Fi network and continues only on confirm, type 1
     * uploads at once, and any other value shows the offline message.
     */
    private void upLoadPics() {
        if (NetWorkUtil.networkType(this) == 0) {
            final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
            dialogBuilder.withTitle("您正在使用非wifi网络，上传文件会产生流量费用，是否继续上传？").withMessage(null).withDividerColor(null)
                    .withButtonLeftText("继续上传").withButtonRightText("取消上传").setButtonLeftClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploads();
                    dialogBuilder.dismiss();
                }
            }).setButtonRightClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            }).show();
        } else if (1 == NetWorkUtil.networkType(this)) {
            uploads();
        } else {
            Toast.makeText(this, R.string.network_offline, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the upload of the current selection. Net-disk resource mode hands every existing file
     * to the NetdiskUploadManager queue and closes the screen at once. Every other mode shows the
     * progress dialog, sets the loading flag and sends the first path into the per-file chain.
     */
    private void uploads() {
        int size = ImageUtils.sImageItems.size();
        if (size == 0) {
            Toast.makeText(this, "请选择上传图片", Toast.LENGTH_LONG).show();
        } else {
            // 支持资源
            if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
                // Files that no longer exist on disk are skipped; an event is recorded through the
                // app's event helper for each file queued.
                for (ImageItem item : ImageUtils.sImageItems) {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        UmengEvent.addNetdiskEvent(this, "action_person_resource_upload_image");
                        NetdiskUploadManager.instance().addUploadFile(file);
                    }
                }
                ToastUtil.showToast(this, "文件上传中...");
                NetdiskUploadManager.instance().notifyActivitys(0);
                finish();
            } else {
                // Resetting the counter matters because onFailure closes the screen only when the
                // count shows that an earlier file already went through.
                mCurrentUploadCount = 1;
                showMyDialog();
                mBtnUpload.setEnabled(false);
                mLoading = true;
                upLoadPicHomework(ImageUtils.sImageItems.get(0).getPath());
            }
        }
    }

    /**
     * Posts an EventBus Bundle keyed by "upload_status" with the raw server result; the DEFAULT
     * and AMS actions use it, and subscribers tell the events apart by their keys.
     */
    private void sendDefaultSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);

    }


    /**
     * Same payload as the default message, but under the "teacher_guidance_upload" key so only
     * guidance listeners react.
     */
    private void sendTeacherCreateGuidanceUploadSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("teacher_guidance_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Same payload under the "teacher_homework_upload" key, for the teacher homework action.
     */
    private void sendTeacherCreateHomeworkUploadSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("teacher_homework_upload", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Student answer message; unlike the others it carries "answer_type" "2" instead of an
     * "extra_type".
     */
    private void sendStudentWorkAnswerUploadSuccessMsg(String info, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("student_work_answer", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("extra_info", info);
        mbBundle.putString("path", path);
        mbBundle.putString("answer_type", "2");
        EventBus.getDefault().post(mbBundle);
    }


    /**
     * Posted after a successful homework resubmit, with the fid of the last uploaded file, or ""
     * when none was collected.
     */
    private void sendStudentCommitHomeworkAgainSuccessMsg(String ResId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("SubmitSuccess", true);
        bundle.putString("ResId", ResId);
        EventBus.getDefault().post(bundle);
    }

    private void sendStudentCommitGuidanceAgainSuccessMsg() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("CommitGuidanceSuccess", true);
        EventBus.getDefault().post(bundle);
    }


    /**
     * Used by actions without a dedicated message; carries the resource id that WorkUtil extracts
     * from the upload result under "work_pic".
     */
    private void sendSuccessMsg(String id, String path) {
        Bundle mbBundle = new Bundle();
        mbBundle.putString("upload_status", Constant.UPLOAD_SUCCESS);
        mbBundle.putString("work_pic", id);
        mbBundle.putString("path", path);
        mbBundle.putInt("extra_type", 1);
        EventBus.getDefault().post(mbBundle);
    }


    /**
     * Per-image feedback result posted from feedbackCommitPic; net_url is the server URL, empty
     * when the upload gave none.
     */
    private void sendFeedbackStatus(boolean isSuccess, String url, String localPath) {
        Bundle mbBundle = new Bundle();
        mbBundle.putBoolean("upload_img_success", isSuccess);
        mbBundle.putString("local_path", localPath);
        mbBundle.putString("net_url", url);
        EventBus.getDefault().post(mbBundle);
    }

    /**
     * Turns one homework upload response into a file descriptor and appends it to mFileList. Empty
     * results are skipped and malformed JSON is logged, so that image is left out of the final
     * commit.
     */
    private void addHomeworkFileList(String result) {
        if (!TextUtils.isEmpty(result)) {
            JSONObject extraObject;
            try {
                extraObject = new JSONObject(result);
                mFileList.add(newHomeworkResObject(extraObject));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same as the homework version, but the descriptor also carries the user id, user name and
     * platform code that the guidance answer needs.
     */
    private void addGuidanceFileList(String result, String userId, String userName) {
        if (!TextUtils.isEmpty(result)) {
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
     * Maps upload response fields to the homework commit format: resourceName becomes
     * resourceOldName and resourceUrl becomes fid, with fileType fixed at "2". Missing response
     * fields become empty strings through optString.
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
     * Maps an upload response to the guidance answer format, renaming resourceExt to ext,
     * resourceSize to length and resourceUrl to fid.
     */
    private JSONObject newGuidanceResObject(JSONObject extraObject, String userId, String userName) {
        JSONObject resourceObject = new JSONObject();
        try {
            resourceObject.put("resourceId", extraObject.optString("resourceId"));
            resourceObject.put("resourceName", extraObject.optString("resourceName"));
            resourceObject.put("userId", userId);
            resourceObject.put("userName", userName);
            resourceObject.put("platformCode", jyUser.getPlatformCode());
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
     * Sends the homework resubmission once every image has been uploaded: the caller's UserId,
     * UserName and HwId extras plus the collected file descriptors. A "000000" result posts the
     * success event, sets RESULT_OK and finishes; other results show the server's "desc".
     */
    private void sendStudentCommitHomeworkAgain() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(CustomGalleryActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(String result) {
                // The isFinishing guard skips UI work when the response arrives after the screen
                // has closed.
                if (!isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;
                    if (result != null) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.optString("result").equals("000000")) {
                                    Toast.makeText(CustomGalleryActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                    String fid = "";
                                    if (!mFileList.isEmpty()) {
                                        fid = mFileList.get(mFileList.size() - 1).optString("fid");
                                    }
                                    sendStudentCommitHomeworkAgainSuccessMsg(fid);
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.showLongToast(CustomGalleryActivity.this, jsonObject.optString("desc"));
                                }
                            } catch (JSONException e) {
                                ToastUtil.showLongToast(CustomGalleryActivity.this, "提交失败，请检查您的网络状况");
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        // 他人的
        String userId = getIntent().getStringExtra("UserId");
        // 他人的
        String userName = getIntent().getStringExtra("UserName");
        // 他人的
        String hwId = getIntent().getStringExtra("HwId");
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("userName", userName);
            json.put("hwId", hwId);
            JSONArray fileList = new JSONArray();
            if (!mFileList.isEmpty()) {
                for (int i = 0; i < mFileList.size(); i++) {
                    fileList.put(mFileList.get(i));
                }
            }
            // fileResource is added only when at least one descriptor was collected, so a resubmit
            // whose uploads all failed to parse is sent without it.
            if (fileList != null && fileList.length() > 0) {
                json.put("fileResource", fileList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.COMMIT_BLEND_HOMEWORK, json);
    }

    /**
     * Submits the guidance answer with the collected descriptors through
     * WorkGuidanceDetailAnswerManager, using the "pid" extra and an empty fourth argument. A
     * "000000" result posts the success event and closes with RESULT_OK.
     */
    private void sendStudentCommitGuidanceAgain() {
        final WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                dismissMyDialog();
                mLoading = false;
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(CustomGalleryActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!isFinishing()) {
                    dismissMyDialog();
                    mLoading = false;
                    if (result != null) {
                        if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
                            Toast.makeText(CustomGalleryActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                            sendStudentCommitGuidanceAgainSuccessMsg();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(CustomGalleryActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // 他人的
        String userId = getIntent().getStringExtra("UserId");
        // 他人的
        String userName = getIntent().getStringExtra("UserName");
        String pid = getIntent().getStringExtra("pid");

        JSONArray fileList = new JSONArray();
        if (!mFileList.isEmpty()) {
            for (int i = 0; i < mFileList.size(); i++) {
                fileList.put(mFileList.get(i));
            }
        }
        manager.addAnswer(pid, userId, userName, "", fileList);
    }

    /**
     * Grid position 0 is the camera tile, so image positions are shifted by one: tapping position
     * 3 opens the preview of the current album at index 2. The preview result returns under
     * request code 100.
     */
    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            if (position == 0) {
                Intent intent = new Intent(CustomGalleryActivity.this, UseCameraActivity.class);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            } else {
                Intent intent = new Intent(CustomGalleryActivity.this,
                        CustomGalleryPreActivity.class);
                intent.putExtra(Album.class.getSimpleName(), key);
                intent.putExtra("p", position - 1);
                intent.putExtra("limit", limit);
                intent.putExtra("action", mAction);
                startActivityForResult(intent, 100);
            }
        }
    };

    /**
     * Single-pick taps return the tapped image's path as "single_path" at once; position 0 still
     * opens the camera.
     */
    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (position == 0) {
                Intent intent = new Intent(CustomGalleryActivity.this, UseCameraActivity.class);
                startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
            } else {
                ImageItem imageItem = adapter.getItem(position);
                Intent data = new Intent().putExtra("single_path", imageItem.getPath());
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };

    /**
     * Back first closes an open folder popup and only then closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * List adapter for the folder popup; each row shows a thumbnail, the folder name, its image
     * count and a check mark for the selected folder.
     */
    class GalleryFolderAdapter extends ArrayAdapter<Album> {
        private LayoutInflater mInflater;

        public GalleryFolderAdapter(Context context, List<Album> album) {
            super(context, 0, album);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Marks only the folder whose id equals the given one and clears all others, so exactly
         * one row shows the check when the ids are unique.
         */
        public void updateCheck(Album folder) {
            for (int i = 0; i < getCount(); i++) {
                Album album = getItem(i);
                if (album.getId().equals(folder.getId())) {
                    album.setCheck(true);
                } else {
                    album.setCheck(false);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Album album = getItem(position);
            // Rows are inflated only when no recycled view is offered; ViewHolder.get looks up
            // each child view by id.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_gallery_pick, null);
            }
            ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
            TextView tv_folder_name = ViewHolder.get(convertView, R.id.tv_folder_name);
            TextView tv_num = ViewHolder.get(convertView, R.id.tv_num);
            ImageView iv_check = ViewHolder.get(convertView, R.id.iv_check);

            try {
                ImageLoader.getInstance().displayImage("file://" + album.getThumbPath(), iv_logo, ImageUtils.displayOptions());
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_folder_name.setText(album.getName());
            // The count is the folder's image list size, for example "(12)".
            tv_num.setText("(" + album.getImages().size() + ")");
            if (album.isCheck()) {
                iv_check.setImageResource(R.drawable.icon_folder_check);
            } else {
                iv_check.setImageResource(R.color.transparent);
            }
            return convertView;
        }
    }

    /**
     * Places the popup so its bottom edge sits on the bottom bar's top edge: with the bar at
     * y=1776 and a popup height of 1578, it is shown at y=198. Nothing happens before the albums
     * have loaded.
     */
    private void showFloder() {
        if (mPopupWindow != null) {
            int[] location = new int[2];
            llBottomContainer.getLocationOnScreen(location);
            mPopupWindow.showAtLocation(llBottomContainer, Gravity.NO_GRAVITY, location[0], location[1] - mPopupWindow.getHeight());
        }
    }

    /**
     * Builds the album list after scanning. A synthetic album with id "-1" holds every image of
     * every folder, is checked by default and becomes the current key. The device albums follow it
     * in reversed order, and the grid and popup are then set up from this list.
     */
    private void initAlbum(List<Album> result) {
        List<Album> albums = result;
        Album allAlbum = new Album();
        allAlbum.setId("-1");
        allAlbum.setName("所有相册");
        allAlbum.setCheck(true);
        List<ImageItem> imageItems = new ArrayList<ImageItem>();
        for (int i = 0; i < albums.size(); i++) {
            Album album = albums.get(i);
            // Reverses each album's own list in place, so the per-folder order seen later in the
            // popup is reversed as well.
            Collections.reverse(album.getImages());
            imageItems.addAll(album.getImages());
        }

        // 倒序
        try {
            // The property asks java.util.Arrays for its legacy merge sort instead of TimSort and
            // holds for the whole process. Any exception from the sort, including
            // NumberFormatException from a non-numeric subtitle, is logged and the list keeps its
            // gathered order.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(imageItems, new FileComparator());
        } catch (Exception e) {
            e.printStackTrace();
        }
        allAlbum.addImage(imageItems);
        key = allAlbum;
        mAllAlbums = new ArrayList<Album>();
        mAllAlbums.add(allAlbum);
        // Reversing the device albums changes the popup order only; the all-photos album stays at
        // index 0, which goBackAllGallery depends on.
        Collections.reverse(albums);
        mAllAlbums.addAll(albums);
        loadByFloder(key);
        initPopMenu();
    }

    /**
     * Orders images by the numeric value of their subtitle, larger values first. With subtitles
     * "200" and "100", compare returns -1, so the "200" image comes first; equal values return 0,
     * and an empty subtitle on either side returns -1.
     */
    public class FileComparator implements Comparator<ImageItem> {

        @Override
        public int compare(ImageItem lhs, ImageItem rhs) {
            if (!TextUtils.isEmpty(lhs.getSubtitle()) && !TextUtils.isEmpty(rhs.getSubtitle())) {
                if (Long.parseLong(lhs.getSubtitle()) < Long.parseLong(rhs.getSubtitle()))
                    return 1;
                else if (Long.parseLong(lhs.getSubtitle()) == Long.parseLong(rhs.getSubtitle()))
                    return 0;
            }
            return -1;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Cancelled results are ignored, so backing out of the preview or camera leaves the
        // selection as it was.
        if (resultCode == RESULT_OK) {
            // 资源上传
            if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG") ||
                    mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
                // The preview may have changed the shared selection, so the grid checks and the
                // step bar are synced first; a "complete" extra then starts the upload right away.
                if (requestCode == 100) {
                    updateAdapter();
                    // 刷新下一步进度底部布局
                    refreshResUploadView();
                    boolean complete = resultIntent.getBooleanExtra("complete", false);
                    if (complete) {
                        upLoadPics();
                    }
                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // A captured photo replaces the whole selection and is uploaded alone. Its
                    // subtitle is the text "image", not a numeric value, and its id is 0.
                    String path = resultIntent.getStringExtra("image_path");
                    File imagefile = new File(path);
                    if (imagefile.exists()) {
                        ImageItem img = new ImageItem();
                        img.setId(0);
                        img.setTitle(imagefile.getName());
                        img.setSubtitle("image");
                        img.setPath(path);
                        ImageUtils.sImageItems.clear();
                        ImageUtils.sImageItems.add(img);
                        upLoadPics();
                    }
                } else if (requestCode == REQUEST_RES_TYPE) {
                    finish();
                }
            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG")) {
                // Upload modes sync the grid after preview and either upload at once or refresh
                // the Done and upload labels.
                if (requestCode == 100) {
                    boolean complete = resultIntent.getBooleanExtra("complete", false);
                    updateAdapter();
                    if (complete) {
                        upLoadPics();
                    } else {
                        setDoneNum();
                        setUploadNum();
                    }
                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    // In upload modes a captured photo is not uploaded here: the camera result,
                    // tagged with the action, is posted on EventBus and the screen closes.
                    resultIntent.putExtra("action", mAction);
                    EventBus.getDefault().post(resultIntent);
                    finish();
                }
            } else {
                // Pick-only modes return the selected paths as "all_path" when the preview reports
                // completion, the same as the Done button.
                if (requestCode == 100) {
                    boolean complete = resultIntent.getBooleanExtra("complete", false);
                    updateAdapter();

                    if (complete) {

                        List<ImageItem> selected = ImageUtils.sImageItems;
                        String[] allPath = new String[selected.size()];
                        for (int i = 0; i < allPath.length; i++) {
                            allPath[i] = selected.get(i).getPath();
                        }
                        Intent data = new Intent().putExtra("all_path", allPath);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        setDoneNum();
                        setUploadNum();
                    }
                } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    EventBus.getDefault().post(resultIntent);
                    finish();
                }
            }

        }
    }

    /**
     * 上传资源
     */
    private void upLoadResFile(String currentPath) {
        // Returns when the chain was abandoned, because showInterruptDialog and the failure paths
        // clear mLoading.
        if (!mLoading) {
            return;
        }
        // An empty path here ends the resource chain with an error and re-enables the next button.
        if (TextUtils.isEmpty(currentPath)) {
            ToastUtil.showLongToast(this, "资源上传异常");
            resUploadNext.setEnabled(true);
            mLoading = false;
            dismissMyDialog();
            return;
        }
        File file = new File(currentPath);

        if (!jyUser.isWorkUseBaiduCloud()) {
            mCmsUploadManager = new CmsUploadFileManager(file, jyUser.getPersonid(), new UploadCallback(currentPath));
            mCmsUploadManager.upload2CMS();
        } else {
            UploadFileManager manager = new UploadFileManager();
            manager.uploadBaiduCloud(file, jyUser.getPersonid(), new UploadCallback(currentPath));
        }

    }


    /**
     * Registers an uploaded file as a textbook resource. It reads resourceUrl and md5 from the
     * upload result and posts them with file size, extension and the chapter currently selected in
     * ResourcesFragment.self. A missing field, invalid JSON or a vanished local file ends the
     * chain through onResUploadFailed.
     */
    private void upLoadResToCloud(String currentPath, String result) {
        if (!mLoading) {
            return;
        }
        String resourceId = null;
        String md5 = null;
        File file = new File(currentPath);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getString throws when a key is absent, which leaves the value null and leads to the
            // failure branch below.
            resourceId = jsonObject.getString("resourceUrl");
            md5 = jsonObject.getString("md5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (resourceId != null && md5 != null && file.exists()) {
            JSONObject params = new JSONObject();
            try {
                params.put("userSessionId", jyUser.getUsessionid());
                params.put("userId", jyUser.getPersonid());
                params.put("title", file.getName());
                // fileSize is the formatted size text from getDataSize, while fileLength is the
                // raw byte count.
                params.put("fileSize", ResourcesClassficationChooseActivity.getDataSize(file.length()));
                params.put("fileLength", file.length());
                params.put("userName", jyUser.getName());
                params.put("fId", resourceId);
                params.put("courseChapterId", ResourcesFragment.self.getCurChapterId());
                params.put("courseChapterName", ResourcesFragment.self.getCurChapterName());
                params.put("fileExt", getFileExit(file.getName()));
                params.put("thumbnailUrl", "");
                params.put("md5", md5);
                params.put("platformCode", jyUser.getPlatformCode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseWebLoadManager manager = new BaseWebLoadManager();
            manager.setOnWebLoadListener(new UploadCloudListener(currentPath));
            manager.startWorkJSONObjectLoad(HttpActions.UPLOAD_RESOURCES, params);
        } else {
            onResUploadFailed();
        }
    }

    /**
     * Registers an uploaded file in the user's net disk with its numeric fid, form "1" and the
     * phone-album source label; the listener then continues with the next selection.
     */
    private void upLoadResToNetdisk(String currentPath, String result) {
        if (!mLoading) {
            return;
        }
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
                params.put("userId", jyUser.getPersonid());
                params.put("userName", jyUser.getName());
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
            onResUploadFailed();
        }
    }

    /**
     * Returns the text after the last dot, or "" when there is none: "photo.jpg" gives "jpg",
     * "photo" gives "".
     */
    private String getFileExit(String filename) {
        int index = filename.lastIndexOf(".");
        if (index >= 0 && index < filename.length()) {
            return filename.substring(index + 1);
        }
        return "";
    }

    /**
     * Common end of a failed resource step: shows the error, re-enables the next button, clears
     * the loading flag and closes the progress dialog, leaving the remaining images selected.
     */
    private void onResUploadFailed() {
        ToastUtil.showLongToast(this, "资源上传失败");
        resUploadNext.setEnabled(true);
        mLoading = false;
        dismissMyDialog();
    }

    /**
     * Tells listeners to refresh the resource list; resType 0 marks text resources.
     */
    private void notifyTextBookResUploadSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResListRefresh", true);
        bundle.putInt("resType", 0);//文本资源
        EventBus.getDefault().post(bundle);
    }

    private void notifyNetdiskResUploadSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("NetdiskResUploadSuccess", true);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Handles the server response for one resource registration and continues or ends the resource
     * chain for the file it was created with.
     */
    class UploadCloudListener implements OnWebLoadListener<String> {
        private String currentFilePath;

        public UploadCloudListener(String currentPath) {
            this.currentFilePath = currentPath;
        }

        @Override
        public void OnStart() {
        }

        @Override
        public void OnError(String error) {
            Log.e("wang", "OnError, msg =" + error);
            onResUploadFailed();
        }

        @Override
        public void OnEnd(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the "000000" result code counts as success; any other code, a null
                    // result or invalid JSON goes to onResUploadFailed.
                    if (jsonObject.optString("result").equals("000000")) {

                        String nextPath = getNextImgPath(currentFilePath);
                        if (TextUtils.isEmpty(nextPath)) {
                            dismissMyDialog();
                            resUploadNext.setEnabled(true);
                            mLoading = false;
                            //操作结果
                            setResult(RESULT_OK);
                            // The success event and the net-disk cache copy run after finish() is
                            // requested, in the same call.
                            finish();
                            if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG")) {
                                notifyTextBookResUploadSuccess();
                            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
                                notifyNetdiskResUploadSuccess();
                                //同时将上传的文件存缓存到本地
                                String contentid = jsonObject.optJSONObject("data").optString("contentId");
                                if (!contentid.equals("")) {
                                    File file = new File(currentFilePath);
                                    String newfilepath = FileUtil.getResourcesFilePath() + File.separator + contentid + "." + FileUtil.getExtensionName(currentFilePath);
                                    File newfile = new File(newfilepath);
                                    FileUtil.copyfile(file, newfile, false);
                                }
                            }
                        } else {
                            mCurrentUploadCount++;
                            loadMyDialogProgress(0, mCurrentUploadCount);
                            // The next file goes back through upLoadPicHomework, which routes
                            // resource actions to upLoadResFile again.
                            upLoadPicHomework(nextPath);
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
    }

    /**
     * Resyncs the grid with the shared selection: all checks are cleared, then each selected item
     * is checked again, which picks up changes made on the preview screen.
     */
    private void updateAdapter() {
        adapter.selectAll(false);
        for (int i = 0; i < ImageUtils.sImageItems.size(); i++) {
            ImageItem imageItem = ImageUtils.sImageItems.get(i);
            adapter.updateSelection(imageItem);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheck(int pos, ImageItem image) {
        if (ImageUtils.sImageItems.contains(image)) {
            ImageUtils.sImageItems.remove(image);
            if (ImageUtils.sImageItems.size() == 0) {
                rightBtn2.setEnabled(false);
                btnPre.setEnabled(false);
                mBtnUpload.setEnabled(false);
            }
        } else {
            if (ImageUtils.sImageItems.size() >= limit) {
                showMaxUploadDialog(getString(R.string.zone_choose_pic_num, limit));
                return;
            }
            ImageUtils.sImageItems.add(image);
            if (ImageUtils.sImageItems.size() > 0) {
                rightBtn2.setEnabled(true);
                btnPre.setEnabled(true);
                mBtnUpload.setEnabled(true);
            }
        }

        setDoneNum();
        setUploadNum();

        // 支持资源上传
        refreshResUploadView();
    }

    /**
     * Writes the upload button label as "上传(count/limit)", for example "上传(3/9)", and enables it
     * only when at least one image is selected.
     */
    private void setUploadNum() {
        int uploadSize = ImageUtils.sImageItems.size();
        if (uploadSize > 0)
            mBtnUpload.setEnabled(true);
        else
            mBtnUpload.setEnabled(false);
        mBtnUpload.setText("上传(" + uploadSize + "/" + limit + ")");
    }

    /**
     * The Done button shows "完成(count/limit)" while something is selected and plain "完成" when the
     * selection is empty.
     */
    private void setDoneNum() {
        int doneSize = ImageUtils.sImageItems.size();
        if (doneSize > 0) {
            rightBtn2.setEnabled(true);
            rightBtn2.setText("完成(" + doneSize + "/" + limit + ")");
        } else {
            rightBtn2.setEnabled(false);
            rightBtn2.setText("完成");
        }


    }

    /**
     * Back is always taken here and routed to keyBackClicked, so an upload in progress asks for
     * confirmation instead of closing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyBackClicked();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Back during an upload asks whether to abandon it. Otherwise Back first returns from a
     * sub-folder to the all-photos album and closes the screen only from there.
     */
    private void keyBackClicked() {
        if (mLoading) {
            showInterruptDialog();
        } else {
            if (mCurrentSelectedPos != 0) {
                goBackAllGallery();
            } else {
                finish();
            }
        }
    }

    /**
     * Index 0 of the folder adapter is the all-photos album added first in initAlbum; this
     * restores it as the current key and resets the saved position.
     */
    private void goBackAllGallery() {
        key = mGalleryFolderAdapter.getItem(0); // 第0条记录为所有相册
        mGalleryFolderAdapter.updateCheck(key);
        loadByFloder(key);
        tv_floder.setText(key.getName());
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        mCurrentSelectedPos = 0;
    }

    /**
     * Confirms abandoning an upload. Abandoning sets the interrupt flag so the chain stops,
     * cancels the shared cloud and CMS managers and closes the screen. Continuing re-shows the
     * progress dialog, whose cancellation is what opens this dialog.
     */
    private void showInterruptDialog() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("图片正在上传，确定放弃吗？").withMessage(null).withDividerColor(null)
                .withButtonLeftText("放弃上传").withButtonRightText("继续上传").setButtonLeftClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInterrupt = true;
                mLoading = false;
                mBtnUpload.setEnabled(true);
                if (mUploadManager != null) {
                    mUploadManager.cancelBaiduCloudMultipartUpload();
                }
                if (mCmsUploadManager != null) {
                    mCmsUploadManager.cancelUpload();
                }
                Toast.makeText(CustomGalleryActivity.this, "已取消上传", Toast.LENGTH_SHORT).show();
                finish();
            }
        }).setButtonRightClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                showMyDialog();
            }
        }).show();
    }

    /**
     * One-button dialog used for the selection limit message.
     */
    private void showMaxUploadDialog(String title) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle(title).withMessage(null).withDividerColor(null)
                .withButtonLeftText("确定").setButtonLeftClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        }).show();
    }

    /**
     * 刷新底部已选图片进度
     */
    private void refreshResUploadView() {
        // With no selection the previous and next buttons are disabled with grey text; otherwise
        // they are enabled with black and green text, and the count shows the number selected.
        if (ImageUtils.sImageItems.size() == 0) {
            resUploadPre.setEnabled(false);
            resUploadNext.setEnabled(false);
            resUploadPre.setTextColor(0xFFABABAB);
            resUploadNext.setTextColor(0xFFABABAB);
        } else {
            resUploadPre.setEnabled(true);
            resUploadNext.setEnabled(true);
            resUploadPre.setTextColor(0xFF000000);
            resUploadNext.setTextColor(0xFF45C01A);
        }
        resUploadNum.setText("" + ImageUtils.sImageItems.size());
    }

    /**
     * Shows the progress dialog and makes cancelling it open the interrupt dialog instead of
     * simply hiding it.
     */
    private void showMyDialog() {
        showDialog("正在上传");
        this.setOnDialogCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showInterruptDialog();
            }
        });
    }

    private void dismissMyDialog() {
        dismissdialog();
    }

    private void loadMyDialogProgress(int progress, int count) {
    }

    /**
     * Result callback for one file of the upload chain. Success posts the action's event, adds a
     * commit descriptor or starts resource registration, then moves to the next selected path.
     * Failure ends the chain.
     */
    class UploadCallback extends RequestCallBack<String> {
        private String currentImgPath;

        public UploadCallback(String currentImgPath) {
            this.currentImgPath = currentImgPath;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            // Responses that arrive after the screen started closing are ignored, so no events are
            // posted and no further uploads start.
            if (isFinishing()) {
                return;
            }
            if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_DEFAULT_JIAXIAOBANG")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_AMS_JIAXIAOBANG")) {
                sendDefaultSuccessMsg(responseInfo.result, currentImgPath);
            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_HOMEWORK_UPLOAD_JIAXIAOBANG")) {
                sendTeacherCreateHomeworkUploadSuccessMsg(responseInfo.result, currentImgPath);
            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_TEACHER_WORK_GUIDANCE_UPLOAD_JIAXIAOBANG")) {
                sendTeacherCreateGuidanceUploadSuccessMsg(responseInfo.result, currentImgPath);
            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_ANSWER_UPLOAD_JIAXIAOBANG")) {
                sendStudentWorkAnswerUploadSuccessMsg(responseInfo.result, currentImgPath);
            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG")) {
                addHomeworkFileList(responseInfo.result);
            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG")) {
                String userId = getIntent().getStringExtra("UserId");
                String userName = getIntent().getStringExtra("UserName");
                addGuidanceFileList(responseInfo.result, userId, userName);
            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG")) {

                upLoadResToCloud(currentImgPath, responseInfo.result);

            } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {

                upLoadResToNetdisk(currentImgPath, responseInfo.result);

            } else {
                sendSuccessMsg(WorkUtil.getResourceId(responseInfo.result), currentImgPath);
            }
            // Resource actions continue from UploadCloudListener after registration, so the chain
            // does not advance here.
            if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
                return;
            }
            String nextPath = getNextImgPath(currentImgPath);
            if (TextUtils.isEmpty(nextPath)) {
                // After the last image, student resubmit actions still have to send their commit
                // request, which closes the screen on success; other actions close at once.
                if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_HOMEWORK_AGAIN_UPLOAD_JIAXIAOBANG")) {
                    sendStudentCommitHomeworkAgain();
                } else if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_STUDENT_WORK_GUIDANCE_AGAIN_UPLOAD_JIAXIAOBANG")) {
                    sendStudentCommitGuidanceAgain();
                } else {
                    dismissMyDialog();
                    mBtnUpload.setEnabled(true);
                    mLoading = false;
                    finish();
                }
            } else {
                mCurrentUploadCount++;
                loadMyDialogProgress(0, mCurrentUploadCount);
                upLoadPicHomework(nextPath);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (isFinishing()) {
                return;
            }
            Log.e("peng", "onFailure, msg =" + msg);
            if (mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG")
                    || mAction.equalsIgnoreCase("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_NET_DISK_JIAXIAOBANG")) {
                ToastUtil.showLongToast(CustomGalleryActivity.this, "资源上传失败");
                resUploadNext.setEnabled(true);
            } else {
                ToastUtil.showLongToast(CustomGalleryActivity.this, "上传失败，请稍后再试");
                mBtnUpload.setEnabled(true);
                // A failure on the first file keeps the screen open for a retry. Once the count is
                // above 1, meaning an earlier file already succeeded, the screen closes.
                if (mCurrentUploadCount > 1) {
                    finish();
                }
            }
            mLoading = false;
            dismissMyDialog();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (isUploading) {
                // Percentage from integer division before the float conversion: 300 of 1000 bytes
                // gives 30.0.
                float progress = (current * 100 / total);
                Log.d("peng", " progress =" + progress);
                if (progress >= 0) {
                    loadMyDialogProgress((int) progress, -1);
                }
            }
        }
    }


}
