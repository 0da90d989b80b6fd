/*
 * Logs in with the user details passed through launch, then polls for class information and either
 * enters the class directly or shows a confirm panel the user can press to authorize. Three
 * request objects are created lazily, reused, and report back through OnAuthListener. loginStatus
 * is the shared state the class-info callback reads, so it does not hide the loading view while an
 * authorization is running. When direct entry is allowed, a ScanHandler is fed the class info's
 * scan data as if it had been scanned. Its onLoginClass starts TeacherControllerActivity with the
 * resulting ClassSuperBean. The back view, the cancel button and the back key all cancel
 * outstanding requests and finish.
 */
package com.cylalix.eschoolbag.teachercontroller.authorize;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.activity.TeacherControllerActivity;
import com.cylalix.eschoolbag.teachercontroller.handler.ScanHandler;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;

/**
 * 描述：授权交互课堂主页
 * 流程：先登录，再轮询获取课堂信息，是否进行授权；
 * 然后点击授权，请求授权
 */
public class AuthMainActivity extends FragmentActivity {
    private String TAG = "AuthMainActivity";

    private View viewBack;
    private TextView tvTitle;
    private View layoutMain;
    private ImageView ivLogo;
    private TextView tvContent;
    private TextView tvTips;
    private Button btnConfirm;
    private TextView tvCancel;
    private View layoutLoading;
    private ImageView ivLoading;
    private TextView tvMessage;

    protected String guid;
    protected String account;
    protected String password;
    protected String userPlatformCode;
    protected String loginPlatformCode;

    private RequestPostLogin requestPostLogin;
    private RequestGetClassInfo requestGetClassInfo;
    private ScanHandler scanHandler;
    private RequestPostAuthorize requestPostAuthorize;
    /**
     * Only 3, 4 and 5 are ever read, in the class-info callback; 0, 1 and 2 are written but not
     * tested.
     */
    private int loginStatus = 0; // 0 初始状态 1 登录失败 2 登录成功 3 正在授权 4 授权成功 5 授权失败


    /**
     * Starts this screen from any Context, passing the five values as Intent extras that
     * initParams reads back under the same keys.
     */
    public static void launch(Context context, String guid, String account, String password,
                              String userPlatformCode, String loginPlatformCode) {
        Intent intent = new Intent(context, AuthMainActivity.class);
        intent.putExtra("guid", guid);
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        intent.putExtra("userPlatformCode", userPlatformCode);
        intent.putExtra("loginPlatformCode", loginPlatformCode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_login);
        initParams();
        initView();
    }

    private void initParams() {
        Intent intent = getIntent();
        guid = intent.getStringExtra("guid");
        account = intent.getStringExtra("account");
        password = intent.getStringExtra("password");
        userPlatformCode = intent.getStringExtra("userPlatformCode");
        loginPlatformCode = intent.getStringExtra("loginPlatformCode");
        // A missing value only shows a toast; initView still runs and the login request is sent
        // with whatever was received.
        if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(userPlatformCode) || TextUtils.isEmpty(loginPlatformCode)) {
            ToastUtil.showOnlyOnceMessage("互动课堂登录失败，请重新登录家校帮再试");
        }
    }

    private void initView() {
        viewBack = findViewById(R.id.view_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        layoutMain = findViewById(R.id.layout_main);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        tvCancel = (TextView) findViewById(R.id.btn_cancel);
        layoutLoading = findViewById(R.id.layout_loading);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMessage.setText("请稍候");
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executePostAuthorize();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Login starts as soon as the views are wired, so no user action is needed before the
        // first request.
        executePostLogin();
    }

    // 1.请求登录
    private void executePostLogin() {
        // Resetting to 0 and hiding the main panel returns the screen to the spinner-only state
        // before any request goes out.
        loginStatus = 0;
        layoutMain.setVisibility(View.INVISIBLE);
        showLoading();
        // The request and its listener are built once; a later call reuses them and only calls
        // execute again.
        if (requestPostLogin == null) {
            requestPostLogin = new RequestPostLogin();
            requestPostLogin.setUserInfo(guid, account, password, userPlatformCode, loginPlatformCode);
            requestPostLogin.setOnAuthListener(new OnAuthListener() {
                @Override
                public void onSuccess(String result) {
                    // This only starts the class-info poll, whose first request goes out after its
                    // polling delay.
                    AuthMainActivity.this.executeGetClassInfo();// 2.直接调用获取课堂信息接口
                    loginStatus = 2;
                }

                @Override
                public void onFailure() {
                    loginStatus = 1;
                    hideLoading();
                    ToastUtil.showOnlyOnceMessage("互动课堂登录失败，请重新登录家校帮再试");
                }

                @Override
                public void onNetError() {
                    loginStatus = 1;
                    hideLoading();
                    ToastUtil.showOnlyOnceMessage("互动课堂登录失败，请重新登录家校帮再试");
                }
            });
        }
        requestPostLogin.execute();
    }

    // 2.请求获取课堂信息
    private void executeGetClassInfo() {
        if (requestGetClassInfo == null) {
            requestGetClassInfo = new RequestGetClassInfo();
            requestGetClassInfo.setUserInfo(guid, account, password, userPlatformCode, loginPlatformCode);
            requestGetClassInfo.setOnAuthListener(new OnAuthListener() {
                @Override
                public void onSuccess(String result) {
                    // The raw JSON string handed over by RequestGetClassInfo is parsed again here
                    // to read boardEntry and the scan payload.
                    AuthClassBean classBean = new Gson().fromJson(result, AuthClassBean.class);
                    // With boardEntry "1", the class is entered without asking; the ScanHandler is
                    // built once and kept for any later callback.
                    if ("1".equals(classBean.getBoardEntry())) { // 无需询问授权，直接登录
                        if (scanHandler == null) {
                            scanHandler = new ScanHandler(AuthMainActivity.this);
                            scanHandler.setOnScanHandlerListener(new ScanHandler.OnScanHandlerListener() {
                                @Override
                                public void onFinish() {
                                    finish();
                                }

                                @Override
                                public void onRestartPreview() {

                                }

                                @Override
                                public void onLoginClass(ClassSuperBean superBean) {
                                    Intent intent = new Intent(AuthMainActivity.this, TeacherControllerActivity.class);
                                    intent.putExtra("CLASSINFO", superBean);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                        // scanHandler 模拟一次扫码结果，执行登录进入课堂的操作
                        String scanResult = new Gson().toJson(classBean.getScan().toString()).toString();
                        Log.d(TAG, "onSuccess: scanResult=" + scanResult);
                        ToastUtil.showOnlyOnceMessage("授权登录成功");
                        scanHandler.handlerCode(classBean.getScan());
                    } else {
                        // Any other boardEntry shows the confirm panel; the loading view is left
                        // up only when an authorization started from btnConfirm has set the state.
                        layoutMain.setVisibility(View.VISIBLE);
                        if (loginStatus != 3 && loginStatus != 4 && loginStatus != 5) {
                            // 如果正在授权 === 3 ；授权成功 == 4 ；授权失败 === 5，则不再处理
                            hideLoading();
                        }
                    }
                }

                // RequestGetClassInfo handles its own failures by scheduling the next poll without
                // calling these listener methods.
                @Override
                public void onFailure() {

                }

                @Override
                public void onNetError() {

                }
            });
        }
        requestGetClassInfo.start();
    }

    // 3.点击授权确认按钮，请求授权
    private void executePostAuthorize() {
        // The confirm text is hidden and the loading layout shown while the authorize request
        // runs; both failure paths restore the two texts.
        tvContent.setVisibility(View.INVISIBLE);
        tvTips.setVisibility(View.INVISIBLE);
        layoutLoading.setVisibility(View.VISIBLE);
        tvMessage.setText("请稍候");
        if (requestPostAuthorize == null) {
            requestPostAuthorize = new RequestPostAuthorize();
            requestPostAuthorize.setUserInfo(guid, account, password, userPlatformCode, loginPlatformCode);
            requestPostAuthorize.setOnAuthListener(new OnAuthListener() {
                @Override
                public void onSuccess(String result) {
                    // Success only updates the message and sets status 4; nothing in this callback
                    // navigates or hides the loading view.
                    tvMessage.setText("请稍候，正在登录");
                    loginStatus = 4;
                }

                @Override
                public void onFailure() {
                    loginStatus = 5;
                    hideLoading();
                    tvContent.setVisibility(View.VISIBLE);
                    tvTips.setVisibility(View.VISIBLE);
                    ToastUtil.showOnlyOnceMessage("授权失败，请重试");
                }

                @Override
                public void onNetError() {
                    loginStatus = 5;
                    hideLoading();
                    tvContent.setVisibility(View.VISIBLE);
                    tvTips.setVisibility(View.VISIBLE);
                    ToastUtil.showOnlyOnceMessage("授权失败，请重试");
                }
            });
        }
        // Status 3 is set before execute, so a class-info callback arriving during the request
        // keeps the loading view up.
        loginStatus = 3;
        requestPostAuthorize.execute();
    }

    @Override
    public void onBackPressed() {
        // Each request stays null if its step was never reached, hence the checks; cancelling the
        // class-info request also removes its queued poll tick.
        if (requestPostLogin != null) {
            requestPostLogin.cancelRequest();
        }
        if (requestGetClassInfo != null) {
            requestGetClassInfo.cancelRequest();
        }
        if (requestPostAuthorize != null) {
            requestPostAuthorize.cancelRequest();
        }
        ToastUtil.LongToast("互动课堂登录取消");
        finish();
    }

    /**
     * The frame animation starts only when the image's drawable is an AnimationDrawable that is
     * not already running, so repeated calls don't restart it.
     */
    private void showLoading() {
        layoutLoading.setVisibility(View.VISIBLE);
        Drawable drawable = ivLoading.getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    private void hideLoading() {
        // GONE rather than INVISIBLE, so the hidden loading layout takes no space in the screen.
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * onSuccess carries the raw response JSON string, which the activity parses with Gson where it
     * needs the content.
     */
    public interface OnAuthListener {
        void onSuccess(String result);

        void onFailure();

        void onNetError();
    }

}
