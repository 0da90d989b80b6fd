/*
 * Uploads a list of local files one at a time once the user picks a resource classification for
 * them. Classifications come from the shared list in ResourcesFragment.self and are fetched from
 * the server here when that list is empty. For each file, upLoadFile sends the file itself, then
 * UploadCallback passes the returned resourceUrl and md5 to upLoadResToCloud, which registers the
 * resource with a JSON request. UploadCloudListener then drops the file from filePaths and starts
 * the next one. The mLoading flag gates each step, so abandoning or any failure stops the chain;
 * success on the last file posts a refresh Bundle on EventBus and closes the screen.
 */
package net.cylalix.app.eyu.ui.resources;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResClassfication;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.manager.UploadFileManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.UploadDialog;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.SimpleBaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesClassficationChooseActivity extends BaseActivity implements View.OnClickListener {

    private View typeLayoutType;
    private View emptyLayout;
    private ListView listview;
    private TypeAdapter adapter;
    private Button btnUpload;
    /**
     * The fragment's list object itself, not a copy, so clearing and refilling it here also
     * changes what the fragment holds.
     */
    private List<ResClassfication> classficationList;
    /**
     * Starts at 0, so the first classification is preselected without a tap.
     */
    private int selectedIndex = 0;
    private JyUser jyUser;
    /**
     * Taken from the "fileList" extra; each registered file is removed, so element 0 is always the
     * file now being uploaded.
     */
    private List<String> filePaths;
    private UploadDialog mUploadDialog;
    /**
     * One-based number shown in the progress dialog; it is raised after each registered file.
     */
    private int mCurrentUploadCount = 1;
    /**
     * True from the start of an upload until the last file, a failure or an abandon; upLoadFile
     * and upLoadResToCloud do nothing while it is false, so callbacks that arrive later start no
     * further steps.
     */
    private boolean mLoading;
    /**
     * Read from the "resType" extra, defaulting to 0.
     */
    int resourcesType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resources_type_choose_activity);
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        classficationList = ResourcesFragment.self.classficationList;
        adapter = new TypeAdapter(ResourcesClassficationChooseActivity.this);
        Intent intent = getIntent();
        resourcesType = intent.getIntExtra("resType", 0);
        filePaths = intent.getStringArrayListExtra("fileList");
        initView();
    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    }
    private void initView() {
        btnUpload = (Button) findViewById(R.id.btn_upload);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        findViewById(R.id.btn_empty).setOnClickListener(this);

        typeLayoutType = findViewById(R.id.lay_type);
        emptyLayout = findViewById(R.id.lay_empty);
        listview = (ListView) findViewById(R.id.listView);
        listview.setAdapter(adapter);
        // Only an empty shared list triggers a fetch; a list already filled by the fragment is
        // reused as is.
        if (classficationList.size() == 0) {
            getClassficationData();
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Tapping the row that is already selected causes no redraw.
                if (index != selectedIndex) {
                    selectedIndex = index;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn :
                finish();
                break;
            case R.id.btn_upload :
                // Also rejects the upload when no classifications loaded, since index 0 is then
                // out of range.
                if (selectedIndex >= 0 && selectedIndex < classficationList.size()) {
                    upLoadResources();
                } else {
                    ToastUtil.showLongToast(this, "请选择资源上传类型");
                }
                break;
            case R.id.btn_empty :
                // The retry button on the empty layout repeats the classification fetch.
                getClassficationData();
                break;
        }
    }

    private class TypeAdapter extends SimpleBaseAdapter<ResClassfication> {
        public TypeAdapter(Context context) {
            // Backed by the same list object that getClassficationData clears and refills, so
            // notifyDataSetChanged is enough to show new data.
            super(context, classficationList);
        }

        @Override
        public int getItemResource() {
            return R.layout.resources_classfication_choose_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            ResClassfication claddfication = data.get(position);
            TextView tv = holder.getView(R.id.tv);
            tv.setText(claddfication.metaDataName);
            // The selected row gets green text and a check drawable on the right; every other row
            // has its drawable cleared, since rows are reused.
            if (selectedIndex == position) {
                tv.setTextColor(0xff45c018);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.archives_range_select), null);
            } else {
                tv.setTextColor(0xff212121);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            return convertView;
        }
    }

    private void getClassficationData() {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String msg) {
                if (!isFinishing()) {
                    dismissdialog();
                    ToastUtil.showLongToast(ResourcesClassficationChooseActivity.this, msg);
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
                        String resultcode = jsonObject.optString("result");
                        // On success the list contents are replaced; any other code, a parse error
                        // or a null result shows the empty layout with its retry button instead.
                        if (resultcode.equals("000000")) {
                            JSONArray indexJsonArray = jsonObject.optJSONArray("data");
                            classficationList.clear();
                            Gson gson = new Gson();
                            for (int i = 0; i < indexJsonArray.length(); i++) {
                                JSONObject dataJsonObject = indexJsonArray.optJSONObject(i);
                                ResClassfication data = gson.fromJson(dataJsonObject.toString(), ResClassfication.class);
                                classficationList.add(data);
                            }
                            emptyLayout.setVisibility(View.GONE);
                            typeLayoutType.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            typeLayoutType.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        typeLayoutType.setVisibility(View.GONE);
                        ToastUtil.showLongToast(ResourcesClassficationChooseActivity.this, "获取资源分类失败");
                        e.printStackTrace();
                    }
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    typeLayoutType.setVisibility(View.GONE);
                    ToastUtil.showLongToast(ResourcesClassficationChooseActivity.this, "获取资源分类失败");
                }
            }
        });
        // The classification request carries an empty JSON body.
        manager.startWorkJSONObjectLoad(HttpActions.GET_RESOURCES_CLASSFICATION, new JSONObject());
    }

    /**
     * Removes the finished path by equality and returns the next one, or "" when none remain; for
     * ["a","b"] and prePath "a" the list becomes ["b"] and "b" is returned.
     */
    private String getNextFilePath(String prePath) {
        filePaths.remove(prePath);//已上传完成的文件需要移除.
        return filePaths.size() == 0 ? "" : filePaths.get(0);
    }

    private void upLoadResources() {

        // With no files there is nothing to upload, so the screen shows a toast and closes.
        final int size = filePaths.size();
        if (size == 0) {
            Toast.makeText(this, "请选择上传的资源图片", Toast.LENGTH_LONG).show();
            finish();
        } else {
            mUploadDialog = new UploadDialog(this, R.style.NewLoading);
            mUploadDialog.show();
            // The dialog starts at current/total, e.g. 1/3 for three files.
            mUploadDialog.setCurrent(mCurrentUploadCount);
            mUploadDialog.setTotal(size);
            mUploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the progress dialog and asks for confirmation while the upload
                    // keeps running; returning false leaves the key event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        showInterruptDialog();
                    }
                    return false;
                }
            });
            btnUpload.setEnabled(false);
            mLoading = true;
            upLoadFile(filePaths.get(0));
        }
    }

    private void showInterruptDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("当前任务正在上传中，您确定要放弃吗?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel brings back the same progress dialog.
                dialog.dismiss();
                if (mUploadDialog != null) {
                    mUploadDialog.show();
                }
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing mLoading before finish() makes any pending callback stop at its next
                // gated step.
                mLoading = false;
                ResourcesClassficationChooseActivity.this.finish();
            }
        });
        builder.show();
    }

    private void upLoadFile(String currentFilePath) {

        // An empty path while loading is treated as an error and resets the button, flag and
        // dialog.
        if (mLoading) {
            if (TextUtils.isEmpty(currentFilePath)) {
                ToastUtil.showLongToast(ResourcesClassficationChooseActivity.this, "资源上传异常");
                btnUpload.setEnabled(true);
                mLoading = false;
                mUploadDialog.dismiss();
            } else {
                UploadFileManager manager = new UploadFileManager();
                File file = new File(currentFilePath);
                // The callback keeps the path so the later steps know which file to register and
                // remove.
                manager.uploadBaiduCloud(file, jyUser.getPersonid(), new UploadCallback(currentFilePath));
            }
        }
    }

    class UploadCallback extends RequestCallBack<String> {
        private String currentFilePath;

        public UploadCallback(String currentPath) {
            this.currentFilePath = currentPath;
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.e("wang", "upLoadFile onSuccess, msg =" + responseInfo.result);
            // The raw response text is passed on; upLoadResToCloud parses resourceUrl and md5 out
            // of it.
            upLoadResToCloud(currentFilePath, responseInfo.result);

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            Log.e("wang", "onFailure, msg =" + msg);
            onUploadFailed();
        }

        /**
         * 文件上传 进度
         *
         * @param total
         *            数据总大小
         * @param current
         *            已经上传的大小
         * @param isUploading
         *            是否正在上传中
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            if (isUploading) {
                // 100L * current / total is long integer division before the float assignment,
                // e.g. current 512 of total 2048 gives 25; a result of 0 leaves the bar unchanged.
                float progress = 100L * current / total;
                Log.d("wang", " progress =" + progress);
                if (progress > 0) {
                    mUploadDialog.setProgress((int) progress);
                }
            }
        }
    }

    /**
     * Handles the registration response for one file and decides whether to finish or to start the
     * next file.
     */
    class UploadCloudListener implements AbstractWebLoadManager.OnWebLoadListener<String> {
        private String currentFilePath;

        public UploadCloudListener(String currentPath) {
            this.currentFilePath = currentPath;
        }

        @Override
        public void OnStart() {
        }

        @Override
        public void OnError(String msg) {
            Log.e("wang", "OnError, msg =" + msg);
            onUploadFailed();
        }

        @Override
        public void OnEnd(String result) {
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String resultcode = jsonObject.optString("result");
                    if (resultcode.equals("000000")) {
                        // Removes the current file from filePaths as a side effect, so a later
                        // failure leaves only unregistered files for a retry.
                        String nextFilePath = getNextFilePath(currentFilePath);
                        if (TextUtils.isEmpty(nextFilePath)) {
                            mUploadDialog.dismiss();
                            btnUpload.setEnabled(true);
                            mLoading = false;
                            // The last file re-enables the button, sets RESULT_OK for the caller,
                            // finishes, then posts the refresh event.
                            setResult(RESULT_OK);
                            finish();
                            notifyUploadSuccess();
                        } else {
                            // The counter is raised and progress reset to 0 before the next file's
                            // upload starts.
                            ++mCurrentUploadCount;
                            mUploadDialog.setProgress(0f);
                            mUploadDialog.setCurrent(mCurrentUploadCount);
                            upLoadFile(nextFilePath);
                        }
                    } else {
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

    /*
     * 通知资源包列表刷新
     */
    private void notifyUploadSuccess() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResListRefresh", true);
        bundle.putInt("resType", 0);
        EventBus.getDefault().post(bundle);
    }

    private void upLoadResToCloud(String currentFilePath, String result) {

        if (mLoading) {
            // Both keys must be present; a missing one leaves its value null and ends in
            // onUploadFailed below.
            String fId = null;
            String md5 = null;
            File oldFile = new File(currentFilePath);
            try {
                JSONObject object = new JSONObject(result);
                fId = object.getString("resourceUrl");
                md5 = object.getString("md5");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The local file must still exist, since its name and length fill the request.
            if (fId != null && md5 != null && oldFile.exists()) {

                JSONObject json = new JSONObject();
                try {
                    json.put("userSessionId", jyUser.getUsessionid());
                    json.put("userId", jyUser.getPersonid());
                    json.put("title", oldFile.getName());
                    // fileSize is the readable text from getDataSize, while fileLength is the raw
                    // byte count.
                    json.put("fileSize", getDataSize(oldFile.length()));

                    json.put("fileLength", oldFile.length());

                    json.put("userName", jyUser.getName());
                    json.put("fId", fId);
                    // Chapter id and name come from the fragment's current selection, not from
                    // this screen.
                    json.put("courseChapterId", ResourcesFragment.self.getCurChapterId());
                    json.put("courseChapterName", ResourcesFragment.self.getCurChapterName());
                    json.put("fileExt", getFileExit(oldFile.getName()));
                    if (resourcesType == 1) {
                        json.put("thumbnailUrl", "");
                    } else {
                        json.put("thumbnailUrl", "");
                    }
                    // The classification the user selected supplies classfiitonTypeId.
                    json.put("classfiitonTypeId", classficationList.get(selectedIndex).metaDataId);
                    json.put("md5", md5);
                    json.put("platformCode", jyUser.getPlatformCode());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                BaseWebLoadManager manager = new BaseWebLoadManager();
                manager.setOnWebLoadListener(new UploadCloudListener(currentFilePath));
                // A new UploadCloudListener for the same path handles the registration reply.
                manager.startWorkJSONObjectLoad(HttpActions.UPLOAD_RESOURCES, json);

            } else {
                onUploadFailed();
            }
        }

    }

    /**
     * 转换文件大小
     *
     * @param size
     * @return
     */
    public static String getDataSize(long size) {
        // Worked values: 500 gives "500bytes", 1536 gives "1.50KB", 1572864 gives "1.50MB"; sizes
        // of 1024 GB or more give "error".
        DecimalFormat formater = new DecimalFormat("####.00");
        if (size < 1024) {
            return size + "bytes";
        } else if (size < 1024 * 1024) {
            float kbsize = size / 1024f;
            return formater.format(kbsize) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            float mbsize = size / 1024f / 1024f;
            return formater.format(mbsize) + "MB";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            float gbsize = size / 1024f / 1024f / 1024f;
            return formater.format(gbsize) + "GB";
        } else {
            return "error";
        }
    }

    /**
     * 转换文件时长
     *
     * @param ms
     * @return
     */
    public static String getDataTime(long ms) {
        // Below one second the value is shown as milliseconds, otherwise as mm:ss or hh:mm:ss;
        // 65000 gives "01:05", and 3725000 gives h=1, m=62%60=2, s=3725%60=5, so "01:02:05".
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int s = (int) (ms / ss);
        int m = (int) (ms / mi);
        int h = (int) (ms / hh);

        return ms < ss ? ms + "ms" : h > 0 ? String.format("%02d:%02d:%02d", h, m % 60, s % 60) : String.format("%02d:%02d", m, s % 60);
    }

    /**
     * Returns the text after the last dot: "photo.jpg" gives "jpg", while "photo" and "photo."
     * both give "".
     */
    private String getFileExit(String name) {
        int index = name.lastIndexOf(".");
        if (index >= 0 && index < name.length()) {
            return name.substring(index + 1);
        } else {
            return "";
        }
    }

    /**
     * Shared failure path: it re-enables the button, clears mLoading and closes the dialog, so
     * pressing upload again restarts with the first file not yet registered.
     */
    private void onUploadFailed() {
        ToastUtil.showLongToast(ResourcesClassficationChooseActivity.this, "资源上传失败");
        btnUpload.setEnabled(true);
        mLoading = false;
        mUploadDialog.dismiss();
    }
}
