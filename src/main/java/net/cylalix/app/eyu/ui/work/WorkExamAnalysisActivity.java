/*
 * Shows one question's details and analysis in a local HTML page inside a WebView, and lets the
 * user toggle whether the question is joined. The question bean comes in through the launch
 * intent, and its analysis text is then fetched by question id. setWebData serializes the bean
 * into JSON and pushes it into the page's init function. The page calls back through the
 * "jslistener" bridge to toggle joining and to report its content height. On leaving, a Bundle is
 * posted on EventBus only if the joined state differs from the one the screen opened with.
 */
package net.cylalix.app.eyu.ui.work;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkQualityQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.WorkQuatilyQuestionOptionBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkExamManager;
import net.cylalix.app.eyu.utils.Base64;
import net.cylalix.app.eyu.utils.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkExamAnalysisActivity extends BaseActivity implements View.OnClickListener{
    private WorkQualityQuestionBean mQuestionBean;
    private WebView mWebView;
    /**
     * Position passed through to the page as questionIndex; initData reads -1 when the extra is
     * absent.
     */
    private int mIndex;
    /**
     * Snapshot of isJoin at launch; doBack compares against it to decide whether to post a change
     * event.
     */
    private int mDefaultJoin;
    /**
     * Count of questions already joined, taken from the caller; it caps joining at 100 and moves
     * by one per toggle.
     */
    private int mAddedQuestionNum;
    
    /**
     * The extra keys written here must match the ones initData reads, or the screen gets a null
     * bean and default numbers.
     */
    public static void launch(Context context, WorkQualityQuestionBean qualityQuestionBean, int index, int addedQuestionNum){
        Intent intent = new Intent(context, WorkExamAnalysisActivity.class);
        intent.putExtra("WorkQualityQuestionBean", qualityQuestionBean);
        intent.putExtra("Index", index);
        intent.putExtra("AddedQuestionNum", addedQuestionNum);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_exam_analysis_activity);

        // initData must run first because every later step reads mQuestionBean; the page load and
        // the detail request then run independently.
        initData();
        initTitleView();
        initWebView();
        getQuestionDetailData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            mQuestionBean = (WorkQualityQuestionBean) intent.getSerializableExtra("WorkQualityQuestionBean");
            mIndex = intent.getIntExtra("Index", -1);
            mAddedQuestionNum = intent.getIntExtra("AddedQuestionNum", 0);
            // Taken before any toggle, so later changes to the bean's isJoin are measured against
            // this value.
            mDefaultJoin = mQuestionBean.getIsJoin();
        }
    }
    
    private void initTitleView(){
        ImageButton backBtn = (ImageButton)findViewById(R.id.leftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("题目详情");
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // setWebData is called both here and when the detail request ends, so the page
                // gets the fetched analysis whichever of the two finishes last.
                setWebData();
            }
        });
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
        mWebView.loadUrl("file:///android_asset/exam/teacherSendQuestioCheckAnalysis.html");
    }
    
    private void getQuestionDetailData() {
        WorkExamManager manager=new WorkExamManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            public void OnStart() {
                showDialog("请稍候");
            }
            
            // On error only the dialog is closed; the page keeps whatever analysis the bean came
            // with.
            public void OnError(String erroInfo) {
                if(!isFinishing()){
                    dismissdialog();
                }
            }
            
            public void OnEnd(WorkResponse result){
                if(!isFinishing()){
                    dismissdialog();
                }
                if(result!=null&&result.getResult()!=null){
                    // Only a result equal to this literal code updates the bean; any other code, a
                    // null result or unparsable data leaves it unchanged.
                    if(result.getResult().equals("000000")){
                        String data=result.getData();
                        try {
                            JSONObject json=new JSONObject(data);
                            String quesComment= json.optString("quesComment");
                            // Only the analysis text is copied from the response; all other fields
                            // come from the bean passed in at launch.
                            mQuestionBean.setQuesComment(quesComment);
                            setWebData();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
       manager.getQuestionDetailById(mQuestionBean.getQuesId());
        
    }
    /**
     * Rebuilds the full JSON from the current bean on every call, so each call replaces the whole
     * page state rather than patching it.
     */
    private void setWebData() {
        if(mWebView == null){
            return;
        }
        try {
            // Each option becomes an object with its text and its letter tag; a null option list
            // throws here and is only logged by the catch below.
            List<WorkQuatilyQuestionOptionBean> optList = mQuestionBean.getOptionList();
            JsonObject json = new JsonObject();
            json.addProperty("content", mQuestionBean.getQuesContent());
            json.addProperty("difficult", Integer.valueOf(WorkQualityQuestionBean.transformDegreeForJS(mQuestionBean.getDegree())));
            json.addProperty("isJoin", mQuestionBean.getIsJoin());
            json.addProperty("questionId", mQuestionBean.getQuesId());
            json.addProperty("questionIndex", mIndex);
            json.addProperty("type", Integer.valueOf(WorkQualityQuestionBean.transformQuestionTypeForJS(mQuestionBean.getQuestypeId())));
            json.addProperty("answer", mQuestionBean.getAnswers());
            json.addProperty("analysis", mQuestionBean.getQuesComment());
            JsonArray optionList = new JsonArray();
            for(int i=0; i<optList.size(); i++){
                WorkQuatilyQuestionOptionBean optBean = optList.get(i);
                JsonObject optJson = new JsonObject();
                optJson.addProperty("content", optBean.getOpt());
                optJson.addProperty("orderABC", optBean.getOptTag());
                optionList.add(optJson);
            }
            json.add("optionList", optionList);
            // 2: no line wrapping in the encoded output
            String encodeJson = Base64.encodeToString(json.toString().getBytes("UTF-8"), 2);
            mWebView.loadUrl("javascript:init('" + encodeJson + "');");
        } catch (Exception e) {
            Log.e("json", e.getMessage());
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                doBack();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced so that the change event is posted before finish.
        doBack();
    }
    
    /**
     * Example: opened with isJoin 0, toggled twice back to 0, so no event is sent; toggled once to
     * 1, an event with isAdd true is sent.
     */
    private void doBack(){
        int isJoin = mQuestionBean.getIsJoin();
        if(mDefaultJoin != isJoin){
            sendQuestionChangedMsg(isJoin == 1 ? true : false, mQuestionBean.getQuesId());
        }
        finish();
    }
    
    private void sendQuestionChangedMsg(boolean isAdd, String questionId){
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsChangedQuestionChecked", true);
        bundle.putBoolean("IsAddQuestion", isAdd);
        bundle.putString("QuestionId", questionId);
        bundle.putSerializable("QuestionBean", mQuestionBean);
        // Subscribers receive this by its type Bundle and can tell it apart by the
        // IsChangedQuestionChecked flag.
        EventBus.getDefault().post(bundle);
    }
    
    class JavaScriptInterface {
        @JavascriptInterface
        public void onJoinClicked(final String result){
            // Bridge methods are called off the UI thread, so the bean, counter and WebView are
            // touched only inside runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        String index =  json.optString("questionIndex");
                        String questionId = json.optString("questionId");
                        //如果问题当前未选中，选中后数目+1，否则取消选中并-1
                        if(mQuestionBean.getIsJoin() == 0){
                            // Example: with 100 already joined, joining an unjoined question shows
                            // the toast and returns before setWebData, so nothing changes;
                            // unjoining is never limited.
                            if(mAddedQuestionNum>= 100){
                                Toast.makeText(WorkExamAnalysisActivity.this, "检测中的习题数不能超过100个！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mQuestionBean.setIsJoin(1);
                            // The counter is local to this screen; the caller learns of the change
                            // only through the event posted in doBack.
                            mAddedQuestionNum++;
                        }else{
                            mQuestionBean.setIsJoin(0);
                            mAddedQuestionNum--;
                        }
                        // Re-rendering sends the new isJoin back to the page so its join control
                        // reflects the toggle.
                        setWebData();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
  
        }
        
        @JavascriptInterface
        public void onWebViewHeight(final String result){
            runOnUiThread(new Runnable() {
                public void run() {
                    // The page reports its height in dp, converted to pixels below; a non-numeric
                    // string throws NumberFormatException, which is not caught here.
                    int height = Integer.parseInt(result);
                    // Replacing the layout params sizes the WebView to its content, e.g. 300 dp
                    // becomes 600 px at a density of 2.
                    mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(WorkExamAnalysisActivity.this, height)));
                }
            });
        }
    }
}
