/*
 * Lets a teacher pick up to six photos, preview or remove them in a grid, and send them to the
 * connected host. Two lists are kept in step by index: picListSource holds the picked paths the
 * grid shows, and picListDeal holds the matching paths from CompressImage.newImagesPath used for
 * upload. Picking and previewing come back through onActivityResult, which appends to or removes
 * from both lists together. On send, a nonzero multi big-file port selects UploadService streaming
 * picListDeal; otherwise a background thread Base64-encodes the images and hands them to
 * uploadHandler, which starts UploadImgService. The streaming success path and the finished-upload
 * event both close this screen and open ViewImageActivity.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.SendImageDatas;
import com.cylalix.eschoolbag.service.uploadservice.UploadService;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.TakePhotoAdapter;
import com.cylalix.eschoolbag.teachercontroller.dialog.CommonHintDialog;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventUpLoad;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.imgutils.UploadImgService;
import com.cylalix.eschoolbag.teachercontroller.media.CompressImage;
import com.cylalix.eschoolbag.teachercontroller.media.CustomGalleryActivity;
import com.cylalix.eschoolbag.teachercontroller.media.ImageFile;
import com.cylalix.eschoolbag.teachercontroller.util.BitmapUtil;
import com.cylalix.eschoolbag.teachercontroller.util.ButtonClickutil;
import com.cylalix.eschoolbag.teachercontroller.util.Debug;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;
import com.cylalix.eschoolbag.teachercontroller.util.FileUtil;
import com.cylalix.eschoolbag.teachercontroller.util.SPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TakePhotoActivity extends BaseActivity implements android.view.View.OnClickListener {
    private LinearLayout mBack;
    private GridView mShowGridView;
    private RelativeLayout mParent;
    private Button mUploadPic;

    /**
     * Request code for the gallery picker; results with this code add photos, while request code
     * 200 belongs to the preview screen that removes one.
     */
    private int PHOTO_REQ = 1;
    /**
     * Maximum number of photos; the add-more cell asks the gallery only for what is left, e.g. 6 -
     * 4 picked = 2.
     */
    private int limit = 6;
    /**
     * Paths as picked, shown by the grid adapter and saved in the instance state; entry i
     * corresponds to picListDeal entry i.
     */
    private ArrayList<String> picListSource = new ArrayList<>();
    /**
     * Processed paths handed to UploadService; not saved in the bundle but rebuilt from
     * picListSource in onCreate.
     */
    private ArrayList<String> picListDeal = new ArrayList<>();
    private TakePhotoAdapter mPicAdapter;
    private TextView main_upload;
    private LinearLayout progress_upload;
    private byte[] bytes;
    private int width;

    private int height;
    private String path;
    private int degree;
    private byte[] byteArrays;
    private byte[] data;
    private UploadService uploadService;
    /**
     * Set by the first onSuccess so a repeated success callback only finishes the screen instead
     * of running the success steps again.
     */
    private boolean isUpdateFinish = false;
    private CommonHintDialog commonHintDialog;
    /**
     * Stays true until this activity calls finish(), so the picked list is saved only when the
     * screen is torn down without its own finish call.
     */
    private boolean isSysFinish = true;
    /**
     * Message 0 comes from onEventMainThread one second after a finished upload event; it closes
     * this screen and opens the image viewer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                finish();
                Intent mIntent1 = new Intent(mInstance, ViewImageActivity.class);
                startActivity(mIntent1);
            }
        }

    };
    /**
     * Time of the last accepted click in milliseconds, shared by the send button and the grid
     * items through noDoubleClick.
     */
    long lastClick = 0;

    /**
     * Activity 恢复或启动时调用，获取保存的状态参数（图片列表）
     *
     * @param savedInstanceState 保存的状态参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored paths go into the same list object the grid adapter is built on, so they appear
        // without a separate copy.
        if (savedInstanceState != null) {
            ArrayList<String> saveList = savedInstanceState.getStringArrayList("paths");
            if (null != saveList) {
                picListSource.addAll(saveList);
                // Each restored path is run through addDealPath again so picListDeal lines up with
                // picListSource by index.
                for (String one_path : saveList) {
                    addDealPath(one_path);
                }
            }
        }
        setContentView(R.layout.activity_showpic);
        setPcControledNeedFinish(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Cleared after super.finish() so a later onSaveInstanceState skips saving the list.
        isSysFinish = false;
    }

    /**
     * 上传图片列表处理
     *
     * @param one_path 上传图片源 path
     */
    private void addDealPath(String one_path) {
        log("initData one_path=" + one_path);
        // The ImageFile is built only for its constructor's work; the reference is dropped.
        new ImageFile(one_path);
        String absolutePath = CompressImage.newImagesPath(one_path);
        log("initData absolutePath=" + absolutePath);
        picListDeal.add(absolutePath);
    }

    @Override
    protected void initParams() {
        // Opens the gallery only when nothing was restored, so a recreated screen keeps its photos
        // instead of asking again.
        if (picListSource == null || picListSource.isEmpty()) {
            CustomGalleryActivity.launchForResult(mInstance, limit, PHOTO_REQ);
        }
    }

    /**
     * 异常退出保存状态参数（图片列表）
     *
     * @param outState 用于保存的状态参数
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // After finish() nothing is stored, so a screen the user closed does not come back with
        // old photos.
        if (isSysFinish) {
            outState.putStringArrayList("paths", picListSource);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView() {
        mParent = (RelativeLayout) findViewById(R.id.show_pic_root);
        progress_upload = (LinearLayout) findViewById(R.id.progress_upload);
        // 标题栏处理
        View view = findViewById(R.id.show_pic_top);
        mBack = (LinearLayout) view.findViewById(R.id.left_back);
        TextView mTitle = (TextView) view.findViewById(R.id.center_title);
        mTitle.setText("确认拍照");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        main_upload = (TextView) findViewById(R.id.main_upload);
        main_upload.setText("正在上传图片...");
        progress_upload.setVisibility(View.GONE);

        //主页面内容
        mShowGridView = (GridView) findViewById(R.id.show_pic_gv);
        mShowGridView.setSelector(android.R.color.transparent);
        mPicAdapter = new TakePhotoAdapter(this, picListSource);
        mShowGridView.setAdapter(mPicAdapter);
        //底部按钮的选择
        mUploadPic = (Button) findViewById(R.id.uploadPic);
        mUploadPic.setText("发送");
        mUploadPic.setOnClickListener(this);
        //图片单项的点击事件
        mShowGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String path = (String) mPicAdapter.getItem(position);
                // An empty path marks the add-more cell, which opens the gallery limited to the
                // remaining slots.
                if (TextUtils.isEmpty(path)) {
                    CustomGalleryActivity.launchForResult(mInstance, limit - picListSource.size(), PHOTO_REQ);
                } else {
                    // Shares lastClick with the send button, so a thumbnail tap and a send within
                    // one second count as one click.
                    if (!noDoubleClick()) {
                        Intent mIntent = new Intent(TakePhotoActivity.this, PreviewPhotoActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("path", path);
                        mBundle.putInt("position", position);
                        mIntent.putExtras(mBundle);
                        // PreviewPhotoActivity returns under request code 200 with an "index"
                        // extra naming the photo to drop.
                        startActivityForResult(mIntent, 200);
                    }
                }
            }
        });
    }

    /**
     * [根据分辨率重设控件尺寸]
     */
    @Override
    protected void resetViewSize() {
        // Width, top margin and spacing are design values scaled to the screen by DensityUtil,
        // e.g. 540 for the grid width and 20 for gaps.
        RelativeLayout.LayoutParams mShowGridViewLayoutParams = (RelativeLayout.LayoutParams) mShowGridView.getLayoutParams();
        mShowGridViewLayoutParams.width = DensityUtil.getScaleW(mInstance, 540);
        mShowGridViewLayoutParams.topMargin = DensityUtil.getScaleW(mInstance, 20);
        mShowGridView.setLayoutParams(mShowGridViewLayoutParams);
        mShowGridView.setHorizontalSpacing(DensityUtil.getScaleW(mInstance, 20));
        mShowGridView.setVerticalSpacing(DensityUtil.getScaleW(mInstance, 20));
    }

    /**
     * Returns true for a click within 1000 ms of the last accepted one; only accepted clicks move
     * lastClick. E.g. clicks at 0, 600 and 1200 ms: 0 is accepted, 600 rejected, 1200 accepted
     * because 1200 - 0 exceeds 1000.
     */
    public boolean noDoubleClick() {
        boolean isDoubleClick = false;
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClick > 1000) {
            lastClick = System.currentTimeMillis();
        } else {
            isDoubleClick = true;
        }
        return isDoubleClick;
    }

    @Override
    public void onClick(View v) {
        // Sending passes two guards: this time check and ButtonClickutil.isFastDoubleClick below.
        if (noDoubleClick()) {
            return;
        }
        int buttonId = v.getId();
        switch (buttonId) {
            case R.id.uploadPic:
                //发送
                boolean isDoubleClick = ButtonClickutil.isFastDoubleClick();
                if (!isDoubleClick) {
                    // Counts processed paths; zero means nothing was picked, so no progress panel
                    // is shown and nothing is sent.
                    final int size = this.picListDeal.size();
                    if (size == 0) {
                        toast("至少选择一张图片再进行上传~");
                        return;
                    }
                    // 显示处理进度
                    progress_upload.setVisibility(View.VISIBLE);
                    // A nonzero multi big-file port from TeacherControlData selects the streaming
                    // upload; zero falls back to the Base64 command path.
                    int multiBigFileListenPort = TeacherControlData.getData().getBigFileListenPort().getMultiBigFileListenPort();
                    if (multiBigFileListenPort != 0) {
                        // 用新方式上传文件
                        uploadService = new UploadService(GlobalApplication.ip, TeacherControlData.getData().getBigFileListenPort().getMultiBigFileListenPort());
                        uploadService.setOnUploadListener(new UploadService.OnUploadListener() {
                            @Override
                            public void onStart() {
                                main_upload.setText("开始上传");
                            }

                            @Override
                            public void onProgress(int currentSize, int totalSize) {
                                // Multiplying by a long first keeps large byte counts from
                                // overflowing int, e.g. 30,000,000 of 60,000,000 gives
                                // 3,000,000,000 / 60,000,000 = 50%.
                                main_upload.setText("上传中..." + ((currentSize * 100L) / totalSize) + "%");
                            }

                            @Override
                            public void onSuccess() {
                                // A second success after the first one only closes the screen.
                                if (isUpdateFinish) {
                                    finish();
                                } else {
                                    main_upload.setText("上传成功");
                                    isUpdateFinish = true;
                                    // The service is stopped and dropped at once, so the exit
                                    // dialog's stop call later finds nothing to stop.
                                    if (uploadService != null) {
                                        uploadService.stopUpload();
                                        uploadService = null;
                                    }
                                    // Runs 100 ms later; as a posted Runnable it runs by itself
                                    // and does not pass through mHandler's handleMessage.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "T: 上传成功");
                                            progress_upload.setVisibility(View.INVISIBLE);
                                            toast("上传成功");
                                            finish();
                                            //跳转到图片查看页面
                                            Intent mIntent1 = new Intent(mInstance, ViewImageActivity.class);
                                            startActivity(mIntent1);
                                        }
                                    }, 100);
                                }
                            }

                            @Override
                            public void onError(String e) {
                                main_upload.setText(e);
                                // After an error the service is discarded, so a resend builds a
                                // fresh UploadService; picListDeal is kept, so the same photos go
                                // again.
                                if (uploadService != null) {
                                    uploadService.stopUpload();
                                    uploadService = null;
                                }
                                progress_upload.setVisibility(View.INVISIBLE);
                                toast(e);
                                mUploadPic.setText("重新发送");
                            }

                            @Override
                            public void onSendSuccess() {
                            }

                            @Override
                            public void onResult(String result) {

                            }
                        });
                        // The service receives picListDeal, the processed paths, not the picked
                        // originals.
                        uploadService.setFilePaths(picListDeal);
                        uploadService.startUpload();
                    } else {
                        // 用老的方式上传文件
                        new Thread() {
                            @Override
                            public void run() {
                                ArrayList<String> imageDatas = new ArrayList<String>();
                                // Walks the first size adapter items, where size is picListDeal's
                                // count; empty entries are skipped.
                                for (int i = 0; i < size; i++) {
                                    String path = (String) mPicAdapter.getItem(i);
                                    if (TextUtils.isEmpty(path)) {
                                        continue;
                                    }

                                    // Passing 0 and 0 keeps the sample size at 1 for a readable
                                    // image, so each photo is decoded at full size before
                                    // compression at quality 60.
                                    Bitmap bitmap = deCodeBitmap(path, 0, 0);
                                    if (bitmap != null) {
                                        bytes = BitmapUtil.readBitmap2Bytes(bitmap, 60);
                                        // Each image becomes one Base64 string; a file that fails
                                        // to decode is left out instead of stopping the send.
                                        String imageData = FileUtil.Image2Base64(bytes);
                                        imageDatas.add(imageData);
                                    }

                                }
                                // The list goes back through uploadHandler, so the command is
                                // built and the service started on the main thread.
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = imageDatas;
                                uploadHandler.sendMessage(msg);
                            }

                            ;
                        }.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles message 1 from the encoding thread: wraps the Base64 list in an UploadImage
     * CommandData, serializes it with Gson and starts UploadImgService.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ArrayList<String> imageDatas = (ArrayList<String>) msg.obj;
                // The send button is made unclickable once the command has been handed off.
                mUploadPic.setClickable(false);
                Debug.i("test", "start upload ready...");
                String command = new Gson().toJson(new CommandData(CommandProtocol.UploadImage, new SendImageDatas(imageDatas)));
                Debug.i("test", "old......" + command);
                byte[] datas = command.getBytes();
                Debug.i("test", command);
                // The full JSON is stored in shared preferences under "command"; the intent
                // carries its byte length in "length".
                SPUtil.setParam(TakePhotoActivity.this, "command", command);
                Intent intent = new Intent();
                intent.putExtra("command", path);
                intent.putExtra("length", datas.length);
                intent.setClass(TakePhotoActivity.this, UploadImgService.class);
                startService(intent);
                Debug.i("test", "start ready  over...");
                mUploadPic.setClickable(false);
                isUpdateFinish = false;
            }
        }

        ;
    };

    /**
     * Activity 返回结果时调用的方法，用于获取上一个 Activity 传递回来的参数（要上传的图片）
     *
     * @param requestCode 请求码
     * @param resultCode  返回码，判断数据返回结果是否成功
     * @param data        返回的数据，上一个 Activity 传递回来的数据（要上传的图片）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == PHOTO_REQ) {
                if (data != null) {
                    // The picker may return one "path", a "paths" array, or both; they are merged
                    // in that order.
                    String path = data.getStringExtra("path");
                    String[] paths = data.getStringArrayExtra("paths");
                    List<String> tempPicListSource = new ArrayList<>();
                    if (!TextUtils.isEmpty(path)) {
                        tempPicListSource.add(path);
                    }
                    if (paths != null && paths.length > 0) {
                        for (String tempPath : paths) {
                            tempPicListSource.add(tempPath);
                        }
                    }
                    // Nothing picked while the grid is empty closes the screen, since there is
                    // nothing to send.
                    if (tempPicListSource.isEmpty()) {
                        if (picListSource.isEmpty()) {
                            finish();
                        }
                    } else {
                        Log.d(TAG, "onActivityResult: tempPicListSource.size=" + tempPicListSource.size());
                        // Processed paths are added before picListSource grows, both in the same
                        // order, so indexes stay matched.
                        for (String one_path : tempPicListSource) {
                            addDealPath(one_path);
                        }
                        picListSource.addAll(tempPicListSource);
                        mPicAdapter.setData(picListSource);
                        mUploadPic.setText("发送");
                    }
                }
            } else if (requestCode == 200) {
                // With a single photo both lists are cleared whatever index came back; otherwise
                // the same index is removed from both lists.
                int position = data.getIntExtra("index", 0);
                String removedPath;
                if (picListDeal.size() == 1) {
                    removedPath = picListDeal.get(0);
                    picListDeal.clear();
                    picListSource.clear();
                } else {
                    removedPath = picListDeal.remove(position);
                    picListSource.remove(position);
                }
                mPicAdapter.setData(picListSource);
                // A file in the outclass folder whose absolute path equals the removed processed
                // path is deleted from disk.
                File[] files = getUploadFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (removedPath != null && file.getAbsolutePath().equals(new File(removedPath).getAbsolutePath())) {
                            file.delete();
                        }
                    }
                }
                mUploadPic.setText("发送");
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        picListDeal.clear();
        if (commonHintDialog != null) {
            // Dismissing the dialog while the activity is being destroyed avoids a leaked window.
            if (commonHintDialog.isShowing()) {
                commonHintDialog.dismiss();
            }
            commonHintDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the grid 100 ms after resuming, so thumbnails redraw after returning from the
        // picker or preview.
        new Handler().postDelayed(new Runnable() {
                                      @Override
                                      public void run() {
                                          Log.d(TAG, "onResume Runnable");
                                          if (mPicAdapter != null) {
                                              mPicAdapter.notifyDataSetChanged();
                                          }
                                      }
                                  },
                100);
    }

    /**
     * Compresses the given bitmap at quality 60, passes the bytes to UploadImgService in the
     * "imageData" extra, then goes through onBackPressed, which finishes unless the progress panel
     * is showing.
     */
    public void uploadimg(Bitmap croppedImageView) {
        if (null != croppedImageView) {
            bytes = BitmapUtil.readBitmap2Bytes(croppedImageView, 60);
            Debug.i("test", "upload...   " + bytes.length);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putByteArray("imageData", bytes);
            intent.setClass(this, UploadImgService.class);
            intent.putExtras(bundle);
            startService(intent);
        }
        onBackPressed();
    }

    private void showHintDialog() {
        // The dialog is built once and reused on later back presses.
        if (commonHintDialog == null) {
            commonHintDialog = new CommonHintDialog(mInstance);
            commonHintDialog.setMessage("正在上传图片，是否继续退出，退出后上传任务将在后台进行。");
            commonHintDialog.setCancleButton("等待上传");
            commonHintDialog.setConfirmButton("继续退出");
            commonHintDialog.setOnHintDialogListener(new CommonHintDialog.OnHintDialogListener() {
                @Override
                public void onConfirm() {
                    commonHintDialog.dismiss();
                    // Confirming stops a streaming upload if one is still held, then closes the
                    // screen.
                    if (uploadService != null) {
                        uploadService.stopUpload();
                        uploadService = null;
                    }
                    finish();
                }

                @Override
                public void onCancle() {
                    commonHintDialog.dismiss();
                }
            });
        }
        commonHintDialog.show();
    }

    /**
     * 监听设备的返回按钮，按钮事件处理
     */
    @Override
    public void onBackPressed() {
        // A visible progress panel means a send is under way, so the user is asked before leaving.
        if (progress_upload.getVisibility() == View.VISIBLE) {
            showHintDialog();
        } else {
            finish();
        }
    }

    // Bitmap图片加载优化处理
    public Bitmap deCodeBitmap(String filePath, int width, int height) {
        // Decodes in two passes: bounds only to read outWidth and outHeight, then pixels with the
        // chosen sample size. An OutOfMemoryError doubles the sample size and retries, e.g. 1, 2,
        // 4, until a decode completes; a null from BitmapFactory ends the loop and is returned.
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        // 设置为true,解码器不返回图片而是返回图片的width和height
        // 因此在你解码之前就能够设置这个值
        mOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, mOptions);
        // 设置缩放比
        mOptions.inSampleSize = deCodeSampleSize(mOptions, width, height);
        // 我们现在所有的东西都计算好了,输出bitmap
        mOptions.inJustDecodeBounds = false;
        boolean decodeSuccess = false;
        Bitmap mBitmap = null;
        while (!decodeSuccess) {
            try {
                // The SoftReference is read back at once, so the result is the decoded bitmap or
                // null.
                SoftReference<Bitmap> mSoftReference = new SoftReference<Bitmap>(BitmapFactory.decodeFile(filePath, mOptions));
                mBitmap = mSoftReference.get();
                decodeSuccess = true;
            } catch (OutOfMemoryError e) {
                // 内存不足时加大缩放比后重试
                mOptions.inSampleSize = Math.max(mOptions.inSampleSize, 1) * 2;
            }
        }
        return mBitmap;
    }

    /**
     * Starts at 1 and changes only when both requested sizes are greater than options.outHeight;
     * with the 0, 0 passed from the send path it stays 1 for any readable image.
     */
    public int deCodeSampleSize(BitmapFactory.Options options, int width, int height) {
        int inSampleSize = 1;
        final int outWdith = options.outWidth;
        final int outHeight = options.outHeight;
        if ((width > outHeight) && (height > outHeight)) {
            // 求出约数的长和宽
            final int widthRatio = Math.round((float) width / (float) outWdith);
            final int heightRatio = Math.round((float) height / (float) outHeight);
            // 返回他们的最大值
            inSampleSize = Math.max(widthRatio, heightRatio);
        }
        return inSampleSize;
    }

    /**
     * Lists the outclass folder under external storage; listFiles gives null when the folder is
     * missing, which the caller checks.
     */
    public File[] getUploadFiles() {
        String path = Environment.getExternalStorageDirectory() + "/teach_controller/data/outclass/";
        File[] files = null;
        if (!path.isEmpty()) {
            File file = new File(path);
            files = file.listFiles();
        }
        return files;

    }

    /*
     * 接收到事件后处理
     */
    public void onEventMainThread(EventUpLoad eventUpLoad) {

        // A finished event while the progress panel is visible closes this screen and opens the
        // viewer one second later via mHandler message 0.
        if (eventUpLoad != null && eventUpLoad.isFinish && progress_upload.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "onEventMainThread: isFinish=" + eventUpLoad.isFinish);

            mHandler.sendEmptyMessageDelayed(0, 1000);

        } else {
            // A failed event hides the progress panel and asks for a resend; the lists and button
            // text stay as they were.
            if (eventUpLoad != null && !eventUpLoad.isFinish) {
                progress_upload.setVisibility(View.GONE);
                toast("上传失败，请重新上传");
            }
        }

    }

    /**
     * Copies oldPath to newPath in 1444-byte chunks, printing the running byte total; a missing
     * source does nothing, and any exception is printed and swallowed.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                /*文件存在时*/
                InputStream inStream = new FileInputStream(oldPath);
                /*读入原文件*/
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread;
                    /*字节数 文件大小*/
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            /*打印在控制台的内容以红色标出，便于找错*/
            e.printStackTrace();
        }
    }
}
