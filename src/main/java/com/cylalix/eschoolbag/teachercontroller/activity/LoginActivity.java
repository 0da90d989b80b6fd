/*
 * Handles text from a scanned QR code and routes it by format. handleResult sends text containing
 * "ip", "port" and "ssid" to connect. connect creates one ScanHandler on first use, and its
 * callbacks either restart the preview or open TeacherControllerActivity through loginClass. Text
 * starting with "IntelligentClass" goes to login, which takes a classroom id from it and launches
 * AuthMainActivity with the stored AuthUser credentials. Any other text shows a toast and restarts
 * scanning. Resuming starts NewNetManagerService, and onDestroy logs how many seconds the screen
 * existed.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cylalix.eschoolbag.service.NewNetManagerService;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.authorize.AuthMainActivity;
import com.cylalix.eschoolbag.teachercontroller.authorize.AuthUser;
import com.cylalix.eschoolbag.teachercontroller.handler.ScanHandler;
import com.zbar.lib.CaptureActivity;

public class LoginActivity extends CaptureActivity {


    protected String connect_class = "^(?=.*?ip)(?=.*?port)(?=.*?ssid).+$";
    /**
     * Prefix for classroom login codes. It is tested only after connect_class fails, so a code
     * that also contains all three words goes to connect.
     */
    protected String login_class = "IntelligentClass";

    /**
     * Creation time in whole seconds; onDestroy subtracts it to log the screen's lifetime.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = System.currentTimeMillis()/1000;
        AuthUser.test();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        long d = System.currentTimeMillis()/1000-startTime;
        Log.d(TAG, "onDestroy: destroySpace="+d);
    }


    @Override
    protected void myFinish() {
        super.myFinish();
        log("myFinish...");
    }

    @Override
    public void finish() {
        super.finish();
        log("finish...");
    }

    private void login(String result)
    {
        // Splits on underscores, so "IntelligentClass_1024_x" gives the classroom id "1024". Text
        // with no underscore is shown as a toast instead.
        String[] helpString = result.split("[_]");
        if (helpString.length < 2)
            toast(result);
        else
        {
            String classRoomId = helpString[1];
            //classroomid
            AuthUser authUser = AuthUser.getUser();
            String account = authUser.getAccount();
            String password = authUser.getPassword();
            String schoolId = authUser.getUserPlatformCode();
            String loginUserId = authUser.getLoginPlatformCode();
            //跳转
            AuthMainActivity.launch(this, classRoomId, account, password, schoolId, loginUserId);
        }
    }


    @Override
    protected void handleResult(String result)
    {
        if (result.matches(connect_class))
        {
            connect(result);
        }else if (result.startsWith(login_class))
        {
            // An interactive classroom's own code (login_class) goes through its authorisation.
            login(result);
        }else
        {
            // Unknown codes restart the preview so the user can scan again.
            toast("无效的互动课堂二维码");
            restartPreview();
        }
    }

    @Override
    protected void loginClass(ClassSuperBean classSuperBean) {
        // The class data travels as the "CLASSINFO" extra, and finish removes the scan screen
        // behind the new one.
        Intent intent = new Intent(mInstance, TeacherControllerActivity.class);
        intent.putExtra("CLASSINFO", classSuperBean);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first.
        NewNetManagerService.startService(mInstance);
    }
    /**
     * Created lazily in connect and reused, so all later scans share one handler and one listener.
     */
    private ScanHandler scanHandler;

    protected void connect(String result)
    {
        if (scanHandler == null)
        {
            scanHandler = new ScanHandler(mInstance);
            // onRestartPreview resumes scanning, onLoginClass opens the controller through
            // loginClass, and onFinish does nothing.
            scanHandler.setOnScanHandlerListener(new ScanHandler.OnScanHandlerListener() {
                @Override
                public void onRestartPreview() {
                    restartPreview();
                }

                @Override
                public void onLoginClass(ClassSuperBean bean) {
                    loginClass(bean);
                }

                @Override
                public void onFinish() {
                }
            });
        }
        scanHandler.handlerResult(result);
    }
}
