/*
 * Shows the analysis of one wrongly answered question inside a WebView. The question and its index
 * arrive through the fragment's arguments, which onCreate reads before any view exists, and the
 * option list is built from that question. onCreateView then sets up the WebView and loads a local
 * HTML page. Only after that page finishes loading is the question serialized to JSON and passed
 * into the page's JavaScript init function, so the data never reaches a page whose script is not
 * yet ready.
 */
package net.cylalix.app.eyu.ui.work;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ErrorNoteOptionBean;
import net.cylalix.app.eyu.entity.SingleSubjectItem;
import net.cylalix.app.eyu.utils.Base64;

/**
 * 错题解析页面
 */
public class ErrorNoteAnalyzeQuestionFragment extends Fragment {

    private ErrorNoteAnalyzeQuestionActivity mActivity;
    /**
     * 题目
     */
    private SingleSubjectItem mQuestionBean;
    /**
     * 选项
     */
    private List<ErrorNoteOptionBean> mOptionList;
    /**
     * 实例化对象
     */
    public static Fragment newInstance(SingleSubjectItem bean, int index) {
        // The "QuestionBean" and "Index" keys must stay identical to the ones initData reads back.
        ErrorNoteAnalyzeQuestionFragment fragment = new ErrorNoteAnalyzeQuestionFragment();
        Bundle args = new Bundle();
        args.putParcelable("QuestionBean", bean);
        args.putInt("Index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * webview
     */
    private WebView mWebView;

    /**
     * 序号
     */
    private int mIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        mActivity = (ErrorNoteAnalyzeQuestionActivity) this.getActivity();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_note_analyze_question_fragment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化参数
     */
    private void initData() {
        Bundle bundle = getArguments();
        // With no arguments every field keeps its default (null or 0), and the later page setup
        // fails inside setWebData's try block.
        if (bundle != null) {
            mQuestionBean = bundle.getParcelable("QuestionBean");
            mIndex = bundle.getInt("Index");
            // The options come from the question bean itself rather than from a separate argument.
            mOptionList = ErrorNoteOptionBean.paserBean(mQuestionBean);
        }
    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        //错题详情WebView
        mWebView = (WebView) view.findViewById(R.id.deatilwebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);
        mWebView.loadUrl("file:///android_asset/exam/WrongNoteBookAnalyze.html");
        // The client replaces the default page handling, and its callback is where data injection
        // is triggered.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can fire again if the page reloads, and each time init is called
                // with the same data.
                setWebData();
            }
        });
    }


    /**
     * set webview data
     */
    private void setWebData() {
        try {
            JsonObject json = new JsonObject();
            json.addProperty("questionId", mQuestionBean.getQ_code());
            json.addProperty("content", mQuestionBean.getQ_title());
            json.addProperty("questionIndex", mIndex);
            // Every "@" is removed from the answer, so "A@C" becomes "AC" before it reaches the
            // page.
            String answer = mQuestionBean.getR_answer().replace("@", ""); //正确答案
            String student_answer = mQuestionBean.getW_answer().replace("@", ""); //学生答案
            json.addProperty("answer", answer);
            json.addProperty("student_answer", student_answer);
            String analysis = mQuestionBean.getQ_analysis1();
            // Both null and empty analysis text become "", so the JSON always carries a string.
            if (TextUtils.isEmpty(analysis)) {
                analysis = "";
            }
            json.addProperty("analysis", analysis);
            // The raw type code is converted into the form the page uses to decide how to render
            // the question.
            json.addProperty("type", SingleSubjectItem.transformQuestionTypeForJS(mQuestionBean.getQ_type_code())); //传给h5判断哪种题型

            //选项
            JsonArray optionArry = new JsonArray();
            for (ErrorNoteOptionBean bean : mOptionList) {
                JsonObject optionJS = new JsonObject();
                optionJS.addProperty("content", bean.getContent());
                optionJS.addProperty("orderABC", bean.getOrderABC());
                optionArry.add(optionJS);
            }
            json.add("optionList", optionArry);
            // flag 2: encode without line wrapping
            String base = Base64.encodeToString(json.toString().getBytes("UTF-8"), 2);
            // The page's init function receives the Base64 text and must decode it as UTF-8 JSON
            // itself.
            mWebView.loadUrl("javascript:init('" + base + "');");
        } catch (Exception e) {
            // Any failure is only printed to the log, and the page is left without question data.
            e.printStackTrace();
        }

    }
}
