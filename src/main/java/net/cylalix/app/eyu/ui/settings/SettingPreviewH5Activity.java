/*
 * Shows a web page inside an embedded web view once a login session id has been confirmed, and
 * lets that page call back into the app through a JavaScript bridge. onCreate reads the page
 * address and the title-bar flag from the intent. initUI then wires the views and web view clients
 * and ends by calling verifySession. verifySession checks the stored session id with the server
 * and falls back to getUserSession to log in again; either path ends in startH5Page, which adds
 * the session id and user id to the address. Bridge calls open resource-detail, media or
 * range-choosing screens, and their results return through onActivityResult, while any failed
 * network or session step shows the no-network layout, which retries when tapped.
 */
package net.cylalix.app.eyu.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.AjaxParams;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForCityManagerActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForManagerActivity;
import net.cylalix.app.eyu.ui.contact.ChooseRangeForTearcherActivity;
import net.cylalix.app.eyu.ui.gateway.GatewayFileUtil;
import net.cylalix.app.eyu.ui.netdisk.ResourcesDetailDefaultActivity;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPreviewH5Activity extends BaseActivity {
    private WebView webview;
    private JyUser mJyUser;
    private LinearLayout mNoDateLayout;
    private ProgressBar mOpenLoadingBar;
    private ImageView mGoBackImg;
    private ImageView mLeftBtn;
    /**
     * Comes from the intent extra "isShowTitleBar" and defaults to false, so the title bar stays
     * hidden unless the caller asks for it.
     */
    private boolean isShowTitleBar;
    private RelativeLayout mTitleBar;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the file chooser apart from
     * the three range screens only by these values, so they must stay distinct.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    private static final int SEND_RANGE_TEACHER = 4;
    private static final int SEND_RANGE_MANAGER = 5;
    private static final int SEND_RANGE_CITY_MANAGER = 6;
    /**
     * Holds the page's pending upload callback from openFileChooser until onActivityResult answers
     * it; it is set back to null afterwards so one callback is never answered twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    private String mFirstLoadUrl = "";//无用
    /**
     * Page address from the intent extra "h5_url"; startH5Page loads nothing when it is empty, and
     * isOpenedHost uses its host as the reference for bridge calls.
     */
    String mLoadUrl;
    /** The page that the web view last started to show; null until one starts. */
    private volatile String mPageUrl;


    Runnable cancelCommand = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Runs the same two steps that initUI ends with: registering the bridge under "jslistener" and
     * then checking the session.
     */
    Runnable completeCommand = new Runnable() {
        @Override
        public void run() {
            onXWalkReady();
        }

        private void onXWalkReady() {
            webview.addJavascriptInterface(new JInterface(), "jslistener");
            verifySession();

        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_preview);
        // Read before initUI because initUI ends in verifySession, which can go on to load this
        // address.
        mLoadUrl = getIntent().getStringExtra("h5_url");
        isShowTitleBar = getIntent().getBooleanExtra("isShowTitleBar", false);
        initUI();
    }

    public void onResume() {
        super.onResume();

    }

    private void initUI() {
        // The stored user is needed later by startH5Page, verifySession and getRangeJsonString,
        // which all read its fields.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        webview = ((WebView) findViewById(R.id.webview));
        mTitleBar = ((RelativeLayout) findViewById(R.id.title_bar));
        mLeftBtn = ((ImageView) findViewById(R.id.iv_back));
        if (isShowTitleBar) {
            mTitleBar.setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.GONE);
        }
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNoDateLayout = (LinearLayout) findViewById(R.id.no_net_layout);
        // Tapping the no-network layout repeats the full session check rather than just reloading
        // the page, so a stale session id is renewed on retry.
        mNoDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                verifySession();
            }

        });
        mGoBackImg = (ImageView) findViewById(R.id.goBackImg);
        mGoBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mOpenLoadingBar = (ProgressBar) findViewById(R.id.myProgressBar);

        // JavaScript must be on for both the bridge and json2Js to work; the wide viewport and
        // overview mode make the page fit the screen width.
        webview.getSettings().setJavaScriptEnabled(true);// 支持javascript
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        // Pages reach the methods of JInterface through the name "jslistener".
        webview.addJavascriptInterface(new JInterface(), "jslistener");
        // With no cache, every load fetches the page from the network again.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView view,
                                        String title) {
                super.onReceivedTitle(view, title);
            }


            @Override
            public void onProgressChanged(WebView view, int progressInPercent) {
                // The bar is shown on every progress report and hidden again at 100, when the
                // no-network layout is also cleared; onPageFinished hides both as well.
                mOpenLoadingBar.setVisibility(View.VISIBLE);
                mOpenLoadingBar.setProgress(progressInPercent);
                if (progressInPercent == 100) {
                    mOpenLoadingBar.setVisibility(View.GONE);
                    mNoDateLayout.setVisibility(View.GONE);
                }
            }

            // 网页选择文件时打开系统选择器
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Kept so onActivityResult can hand the chosen file back to the page.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                String desc = "选择文件";
                // An accept type such as "image/png" narrows the picker to images; an empty or
                // other type allows any file.
                if (!TextUtils.isEmpty(acceptType) && acceptType.contains("image")) {
                    i.setType("image/*");
                    desc = "选择图片";
                } else {
                    i.setType("*/*");
                }
                SettingPreviewH5Activity.this.startActivityForResult(Intent.createChooser(i, desc), FILECHOOSER_RESULTCODE);
            }

        });
        webview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {// 访问网路资源
                boolean result = false;


                // When networkType reports -1, the navigation is cancelled by returning true and
                // the no-network layout is shown instead; otherwise default handling applies.
                if (NetWorkUtil.networkType(SettingPreviewH5Activity.this) == -1) {
                    mNoDateLayout.setVisibility(View.VISIBLE);
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Updated on every page start so isOpenedHost can compare the current page against
                // the opening address; it is volatile because bridge methods may read it off the
                // main thread.
                mPageUrl = s;
            }

            // 当页面加载完成的时候
            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                mOpenLoadingBar.setVisibility(View.GONE);
                mNoDateLayout.setVisibility(View.GONE);
            }

        });
        verifySession();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back steps through the web view's history first, and only closes the screen once there
        // is nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Falls back to the stored session id when the given one is empty, then appends it and the
     * user's id: "page" becomes "page?u=S&userId=P", and "page?a=1" becomes
     * "page?a=1&u=S&userId=P".
     */
    private void startH5Page(String id) {
        String usessionid = id;
        String url = mLoadUrl;
        // With no address, nothing is loaded and the web view keeps whatever visibility it had.
        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(usessionid)) {
                usessionid = EyuPreference.I().getString("usessionid", "");
            }
            if (url.contains("?")) {
                url = url + "&u=" + usessionid + "&userId=" + mJyUser.getPersonid();
            } else {
                url = url + "?u=" + usessionid + "&userId=" + mJyUser.getPersonid();
            }

            Log.d("T9", " open url = " + mLoadUrl);
            webview.setVisibility(View.VISIBLE);
            webview.loadUrl(url, null);
        }
    }

    /**
     * Chooses the range screen by user level: 1 or 2 open the city-manager screen (code 6), 3
     * opens the manager screen (code 5), and any other level opens the teacher screen (code 4).
     */
    private void getRangeJsonString(String message) {
        Intent intent;
        if (mJyUser.getLevel() != 1 && mJyUser.getLevel() != 2) {
            if (mJyUser.getLevel() == 3) {
                intent = new Intent(this, ChooseRangeForManagerActivity.class);
                startActivityForResult(intent, SEND_RANGE_MANAGER);
            } else  //老师及其他角色
            {
                intent = new Intent(this, ChooseRangeForTearcherActivity.class);
                startActivityForResult(intent, SEND_RANGE_TEACHER);
            }
        } else {
            intent = new Intent(this, ChooseRangeForCityManagerActivity.class);
            startActivityForResult(intent, SEND_RANGE_CITY_MANAGER);
        }

    }

    /**
     * Builds a bean carrying only the format, extension and source path; FMT04 gives "mp4", FMT02
     * gives "jpg", and any other format leaves fileExt unset.
     */
    private void mediaDetialView(String filePath, String format) {

        ResourcesBean rb = new ResourcesBean();

        rb.resId = "";
        rb.title = "";
        if (format.equals("FMT04")) {
            rb.fileExt = "mp4";
        } else if (format.equals("FMT02")) {
            rb.fileExt = "jpg";
        }
        rb.fileLength = "";
        rb.fileMd5 = "";
        rb.html4Path = "";
        rb.format = format;
        rb.soruceUrl = filePath;


        ResourcesDetailDefaultActivity.launchActivity(SettingPreviewH5Activity.this, rb, true); // 进入资源详情

    }

    /**
     * Fetches one resource's details from the gateway with a wait dialog shown, then opens the
     * detail screen from the returned fields.
     */
    private void getResDetail(String resId) {


        BaseWebLoadManager manager = new BaseWebLoadManager();

        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(SettingPreviewH5Activity.this, error);
                // Once the screen is finishing, this returns before touching the dialog.
                if (SettingPreviewH5Activity.this.isFinishing()) {
                    return;
                }
                dismissdialog();
                ToastUtil.showLongToast(SettingPreviewH5Activity.this, error);
            }

            @Override
            public void OnEnd(String result) {
                // The dialog is dismissed only while the screen is alive, but the result is still
                // handled either way.
                if (!SettingPreviewH5Activity.this.isFinishing()) {
                    dismissdialog();
                }
                if (result != null) {


                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // "000000" is the success code checked by every response in this class;
                        // any other code shows the server's resultDesc instead.
                        if (jsonObject.optString("result").equals("000000")) {

                            JSONObject dataObject = jsonObject.optJSONObject("data");

                            ResourcesBean rb = new ResourcesBean();

                            rb.resId = dataObject.optString("resId");
                            rb.title = dataObject.optString("title");
                            rb.fileExt = dataObject.optString("fileExt");
                            rb.fileLength = dataObject.optString("fileLength");
                            rb.fileMd5 = dataObject.optString("fileMd5");
                            rb.html4Path = dataObject.optString("html4Path");
                            // The server's formatId goes into format, the same field that
                            // mediaDetialView fills with FMT02 or FMT04.
                            rb.format = dataObject.optString("formatId");


                            ResourcesDetailDefaultActivity.launchActivity(SettingPreviewH5Activity.this, rb, true); // 进入资源详情

                        } else {
                            ToastUtil.showLongToast(SettingPreviewH5Activity.this, jsonObject.optString("resultDesc"));
                        }

                    } catch (JSONException e) {
                        // A body that is not valid JSON is reported to the user as a network
                        // problem.
                        ToastUtil.showLongToast(SettingPreviewH5Activity.this, "获取资源详情失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(SettingPreviewH5Activity.this, "获取资源详情失败");
                }

            }
        });
        // The id from the page is appended to the path as it is, without encoding.
        manager.startLoadGet(HttpActions.NETDISK_CMS_GATEWAY + "/cms-gateway/resourceDetail/" + resId, null);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result;
        // The callback is answered even when the user cancels, with null, so the page's file input
        // is not left waiting.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            if (intent != null && resultCode == RESULT_OK)
                result = intent.getData();
            else
                result = null;

            if (result != null) {
                // A content Uri is swapped for a Uri built from the file path when GatewayFileUtil
                // can resolve one; otherwise the original Uri is passed on.
                String imagePath = GatewayFileUtil.getPath(this, result);
                if (!TextUtils.isEmpty(imagePath)) {
                    result = Uri.parse(imagePath);
                }
            }

            // An exception from the callback is only printed, so mUploadMessage is still cleared
            // below.
            try {
                mUploadMessage.onReceiveValue(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mUploadMessage = null;
        } else if (resultCode == RESULT_OK) { //范围选择
            switch (requestCode) {
                case SEND_RANGE_TEACHER:  //老师
                    json2Js("");
                    break;
                case SEND_RANGE_MANAGER:  //校领导
                    json2Js("");
                    break;
                case SEND_RANGE_CITY_MANAGER: //市级管理者
                    json2Js("");
                    break;

            }
        }
    }

    /**
     * Calls the page's showInfoFromJava function with the text wrapped in single quotes without
     * escaping, so the text must not contain a single quote or a line break.
     */
    private void json2Js(String jsonString) {
        webview.loadUrl("javascript:showInfoFromJava(" + "'" + jsonString + "'" + ")");
    }

    /**
     * Logs in again with the stored platform code, account and password; on success it saves the
     * new session id and opens the page, and it does nothing when no user is stored.
     */
    private void getUserSession() {
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        if (jyUser != null) {
            FinalHttp http = new FinalHttp();
            // The password goes in the form body, not in the address.
            AjaxParams params = new AjaxParams();
            params.put("loginPlatformCode", jyUser.getLoginPlatformCode());
            params.put("username", jyUser.getAccount());
            params.put("password", EyuPreference.I().getPwd());
            Log.d("T9", " usessionid url = " + HttpActions.GET_USESSIONID);
            http.post(HttpActions.GET_USESSIONID, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    Log.d("T9", " settings getUserSession");
                    // An empty body, or any result other than "000000", shows the no-network
                    // layout; a parse error is swallowed and leaves the screen as it was.
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String result = jsonObject.getString("result");
                            if (!TextUtils.isEmpty(result) && result.equals("000000")) {
                                String usessionid = jsonObject.getString("usessionid");
                                Log.d("T9", "get usessionid again");
                                EyuPreference.I().putString("usessionid", usessionid);
                                startH5Page(usessionid);
                            } else {
                                mNoDateLayout.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                        }
                    } else {
                        mNoDateLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    mNoDateLayout.setVisibility(View.VISIBLE);
                }

            });
        }

    }

    /**
     * Offline, this hides the loading bar and the web view and shows the no-network layout.
     * Online, a stored session id is checked at the user's server address; "000000" opens the
     * page, any other result logs in again, and an empty body or failed request shows the
     * no-network layout. With no stored id, it logs in directly.
     */
    public void verifySession() {
        if (NetWorkUtil.networkType(SettingPreviewH5Activity.this) == -1) {
            mOpenLoadingBar.setVisibility(View.GONE);
            webview.setVisibility(View.GONE);
            mNoDateLayout.setVisibility(View.VISIBLE);
        } else {
            mNoDateLayout.setVisibility(View.GONE);
            // Final so the callback below can pass the same id on to startH5Page.
            final String usessionid = EyuPreference.I().getString("usessionid", "");
            if (!TextUtils.isEmpty(usessionid)) {
                FinalHttp http = new FinalHttp();
                String aamUrl = mJyUser.getAamifUrl();
                String verifyUrl = aamUrl + HttpActions.VERIFY_SESSION + usessionid;
                http.get(verifyUrl, new AjaxCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String result = jsonObject.getString("result");
                                if (!TextUtils.isEmpty(result) && result.equals("000000")) {
                                    startH5Page(usessionid);
                                } else {
                                    getUserSession();
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            mNoDateLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        mNoDateLayout.setVisibility(View.VISIBLE);
                    }

                });
            } else {
                getUserSession();
            }
        }
    }

    /**
     * The bridge serves only pages on the host of the address that this screen was opened with,
     * not pages that a link leads to elsewhere.
     */
    private boolean isOpenedHost() {
        // Allows calls before any page has started; after that, the host of the current page must
        // equal the host of mLoadUrl. For example, following a link from host A to host B makes
        // bridge calls from B return early, and TextUtils.equals counts two null hosts as equal.
        return mPageUrl == null || TextUtils.equals(Uri.parse(mLoadUrl).getHost(), Uri.parse(mPageUrl).getHost());
    }

    /*=======调用android original方法==========*/

    private class JInterface {

        //关闭webview
        @JavascriptInterface
        public void returnapp() {
            finish();
        }

        //获取用户信息
        @JavascriptInterface
        public String getUserInfo() {
            if (!isOpenedHost()) return null;
            // The user is read again from storage if the field is empty, then the whole object is
            // serialized to JSON with Gson.
            if (mJyUser == null) {
                mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
            }

            Gson gson = new Gson();
            return gson.toJson(mJyUser, JyUser.class);
        }

        //资源详情
        @JavascriptInterface
        public void loadresourse(String message) {
            // The page's message is used directly as the resource id in the detail request.
            if (!isOpenedHost()) return;

            getResDetail(message);

        }

        @JavascriptInterface
        public void preImage(String filePath) {
            if (!isOpenedHost()) return;

            mediaDetialView(filePath, "FMT02");

        }

        @JavascriptInterface
        public void playVideo(String filePath) {
            if (!isOpenedHost()) return;

            mediaDetialView(filePath, "FMT04");

        }

        //选择范围-调用原生方法
        @JavascriptInterface
        public void ChooseRange(String message) {
            if (!isOpenedHost()) return;
            // The chosen range reaches the page later through onActivityResult and json2Js, not as
            // this method's return value.
            getRangeJsonString(message);

        }


    }

}
