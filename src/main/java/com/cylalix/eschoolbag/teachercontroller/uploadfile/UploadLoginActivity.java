/*
 * Reuses the LoginActivity class-login screen to pick the class that should receive an upload. It
 * reads the UploadFile and an optional class from the launch intent, skips scanning when a class
 * is already known, and otherwise waits for a scanned class code. Each path here that has both a
 * file and a class hands them to UploadMainActivity and finishes.
 */
package com.cylalix.eschoolbag.teachercontroller.uploadfile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.activity.LoginActivity;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;

public class UploadLoginActivity extends LoginActivity {
    private static final String FILEKEY = "file";
    private static final String CLASSKEY = "classinfo";
    private UploadFile uploadFile;
    private ClassSuperBean classInfo;

    /**
     * Both objects travel as Serializable extras and are read back with getSerializableExtra in
     * initParams; info may be null.
     */
    public static void launch(Context context, UploadFile file, ClassSuperBean info) {
        Intent intent = new Intent(context, UploadLoginActivity.class);
        intent.putExtra(FILEKEY, file);
        intent.putExtra(CLASSKEY, info);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPcControledNeedFinish(false);
        setOffLineNeedFinish(false);
    }

    @Override
    protected void initParams() {
        super.initParams();
        Intent intent = getIntent();
        uploadFile = (UploadFile) intent.getSerializableExtra(FILEKEY);
        classInfo = (ClassSuperBean) intent.getSerializableExtra(CLASSKEY);
        // Without a file there is nothing to push, so the screen closes at once.
        if (uploadFile == null) {
            toast("资源错误");
            finish();
            return;
        }
        if (classInfo != null) {
            UploadMainActivity.launch(mInstance, uploadFile, classInfo);
            finish();
        } else if (MainSocket.getSocket().isConnected()) {
            classInfo = TeacherControlData.getData().getCurrentClass();
            if (classInfo != null) {
                UploadMainActivity.launch(mInstance, uploadFile, classInfo);
                finish();
            }
        }

    }

    @Override
    protected void initView() {
        super.initView();
        tvTips.setText("扫码课堂二维码，推送资源到白板");
    }

    @Override
    protected void handleResult(String result) {
        // Only results matching the connect_class pattern start a connection; anything else just
        // shows a toast.
        if (result.matches(connect_class)) {
            //进入连接主页面
            connect(result);
        } else {
            toast("无效的互动课堂二维码");
        }

    }

    @Override
    protected void loginClass(ClassSuperBean classInfo) {
        UploadMainActivity.launch(mInstance, uploadFile, classInfo);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
