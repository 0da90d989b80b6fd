package com.cylalix.eschoolbag.teachercontroller.uploadfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.activity.BaseActivity;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventLocalIP;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;

/**
 * Pushes one resource to the classroom board: connects to the classroom, waits for its file port,
 * then sends the file (a local file, or a web address for the PC to fetch) with its progress.
 */
public class UploadMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String FILEKEY = "file";
    private static final String CLASSKEY = "classinfo";

    private UploadFile uploadFile;
    private ClassSuperBean classInfo;
    private TextView tvFileName;
    private TextView tvUploadMsg;
    private ProgressBar progressUpload;
    private View btnUpload;
    private UploadManager uploadManager;

    public static void launch(Context context, UploadFile file, ClassSuperBean info) {
        Intent intent = new Intent(context, UploadMainActivity.class);
        intent.putExtra(FILEKEY, file);
        intent.putExtra(CLASSKEY, info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPcControledNeedFinish(false);
        setOffLineNeedFinish(false);
        setContentView(R.layout.activity_upload_main);
        ClassSuperBean current = TeacherControlData.getData().getCurrentClass();
        // Switching to another classroom drops the socket to the old one before the new class
        // becomes current.
        if (current != null && !current.getClassIp().equals(classInfo.getClassIp())) {
            MainSocket.getSocket().release();
        }
        TeacherControlData.getData().setCurrentClass(classInfo);
        // The screen is ready at once only if already connected and the file port is known. A port
        // of 0 means it has not arrived, so it connects and waits for EventLocalIP.
        if (MainSocket.getSocket().isConnected()
                && TeacherControlData.getData().getBigFileListenPort().getMultiBigFileListenPort() != 0) {
            setReady();
        } else {
            tvUploadMsg.setText("正在连接课堂...");
            MainSocket.getSocket().startConnect();
        }
    }

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        uploadFile = (UploadFile) intent.getSerializableExtra(FILEKEY);
        // Both extras are set by launch(). Started any other way, they are null.
        classInfo = (ClassSuperBean) intent.getSerializableExtra(CLASSKEY);
    }

    @Override
    protected void initView() {
        tvFileName = (TextView) findViewById(R.id.tv_file_name);
        tvUploadMsg = (TextView) findViewById(R.id.tv_upload_msg);
        progressUpload = (ProgressBar) findViewById(R.id.progress_upload);
        btnUpload = findViewById(R.id.btn_upload);
        tvFileName.setText(uploadFile.getFileName());
        // Stays disabled until the classroom is connected and its file port is known.
        btnUpload.setEnabled(false);
        btnUpload.setOnClickListener(this);
        findViewById(R.id.cancle_upload_file).setOnClickListener(this);
        findViewById(R.id.view_back).setOnClickListener(this);
    }

    @Override
    protected void resetViewSize() {
    }

    /**
     * The event bus calls this on the main thread when the file ports arrive. The event's flag is
     * not checked.
     */
    public void onEventMainThread(EventLocalIP eventLocalIP) {
        setReady();
    }

    private void setReady() {
        tvUploadMsg.setText("已连接" + classInfo.getClassName() + "，可以推送");
        btnUpload.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_upload) {
            startUpload();
        } else if (id == R.id.cancle_upload_file || id == R.id.view_back) {
            // Null before the first push, so there is nothing to stop.
            if (uploadManager != null) {
                uploadManager.stopUpload();
            }
            finish();
        }
    }

    private void startUpload() {
        // Disabled so a second tap cannot start a second upload. onError enables it again.
        btnUpload.setEnabled(false);
        String ip = classInfo.getClassIp();
        int port = TeacherControlData.getData().getBigFileListenPort().getMultiBigFileListenPort();
        String url = uploadFile.getFileUrl();
        if (url.startsWith("http://") || url.startsWith("https://")) {
            uploadManager = new UploadFromNet(ip, port, url, uploadFile.getFileName(), uploadFile.getFileExt());
        } else {
            uploadManager = new UploadFromLocal(ip, port, url, uploadFile.getFileName(), uploadFile.getFileExt());
        }
        uploadManager.setOnUploadListener(new UploadManager.OnUploadListener() {
            @Override
            public void onStart() {
                tvUploadMsg.setText("正在推送...");
            }

            @Override
            public void onProgress(int currentSize, int totalSize) {
                // The max is set on every report, so a changing total still gives the right
                // fraction.
                progressUpload.setMax(totalSize);
                progressUpload.setProgress(currentSize);
            }

            @Override
            public void onError(String e) {
                tvUploadMsg.setText(e);
                btnUpload.setEnabled(true);
            }

            @Override
            public void onSendSuccess() {
                // A finished send is not yet success, which waits for the board's answer.
                tvUploadMsg.setText("已发送，等待白板打开");
            }

            @Override
            public void onSuccess() {
                toast("推送成功");
                finish();
            }

            @Override
            public void onResult(String result) {
                UploadResult uploadResult = new Gson().fromJson(result, UploadResult.class);
                // Only result "000000" counts as success. Any other code shows resultMsg and
                // allows a retry.
                if ("000000".equals(uploadResult.getResult())) {
                    onSuccess();
                } else {
                    onError(uploadResult.getResultMsg());
                }
            }
        });
        uploadManager.startUpload();
    }
}
