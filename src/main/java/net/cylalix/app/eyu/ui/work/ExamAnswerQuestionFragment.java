package net.cylalix.app.eyu.ui.work;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.work.bean.ExamOptionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.utils.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question of an exam in the answer page; the pupil's picks and gap texts go into the
 * activity's answer map under the question index.
 */
public class ExamAnswerQuestionFragment extends Fragment {
    /**
     * Choice questions show at most eight options, and later ones are left off the page.
     */
    private static final String[] ABC = {"A", "B", "C", "D", "E", "F", "G", "H"};
    private ExamAnswerQuestionActivity mActivity;
    private WebView mWebView;
    private int mIndex;
    private int mTotalCount;
    private ExamQuestionBean mQuestionBean;

    public static Fragment newInstance(ExamQuestionBean questionBean, int index, int totalCount) {
        ExamAnswerQuestionFragment fragment = new ExamAnswerQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("QuestionBean", questionBean);
        bundle.putInt("Index", index);
        bundle.putInt("TotalCount", totalCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This works only inside ExamAnswerQuestionActivity. Answers are kept in its mAnswerMap,
        // keyed by the question index as a string.
        mActivity = (ExamAnswerQuestionActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mQuestionBean = (ExamQuestionBean) bundle.getSerializable("QuestionBean");
            mIndex = bundle.getInt("Index");
            mTotalCount = bundle.getInt("TotalCount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exam_answer_question_fragment, null);
        mWebView = (WebView) view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // init() is called only once the page has loaded, since the script that defines it
                // must exist first.
                setWebData();
            }
        });
        mWebView.loadUrl("file:///android_asset/exam/4.0_answerQuestion.html");
        // The page calls clickOption and fillGapBlur through this name. These calls arrive on the
        // web view's own thread, not the UI thread.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The last-question toast shows once per activity, because the flag set below stops later
        // visits. It is skipped when the exam has a single question.
        if (isVisibleToUser && mActivity != null && isLastQuestion(mIndex)
                && !mActivity.getFromPageFromLast() && mTotalCount != 1) {
            Toast.makeText(mActivity, "已是最后一题", Toast.LENGTH_SHORT).show();
            mActivity.setFromPageFromLast(true);
        }
    }

    private void setWebData() {
        try {
            JsonObject questionObj = new JsonObject();
            JsonArray optionArry = new JsonArray();
            int type = mQuestionBean.getType();
            // The saved answer refills the page when the pupil pages back. For type 3 it is a
            // String[] of gap texts; otherwise it is a List<Integer> of option indexes.
            Object saved = mActivity.mAnswerMap.get(String.valueOf(mIndex));
            if (type == 3) {
                String convertStr = ExamUtil.convertFillGapToHtml(mQuestionBean.getContent(), false);
                questionObj.addProperty("content", convertStr);
                String[] answerArray = (String[]) saved;
                // The gap count is read from the generated inputs. "a<input/>b<input/>" splits
                // into three parts, giving two gaps.
                int gaps = convertStr.split("<input", -1).length - 1;
                for (int i = 0; i < gaps; i++) {
                    JsonObject optionObj = new JsonObject();
                    // For gaps, orderABC holds the gap number as text ("0", "1", ...), not a
                    // letter.
                    optionObj.addProperty("orderABC", String.valueOf(i));
                    optionObj.addProperty("content", answerArray != null && i < answerArray.length
                            && answerArray[i] != null ? answerArray[i] : "");
                    optionArry.add(optionObj);
                }
            } else {
                List<Integer> optionList = (List<Integer>) saved;
                List<ExamOptionBean> options = ExamUtil.formatExamQuestionBean(mQuestionBean).getOptionList();
                for (int i = 0; i < options.size() && i < ABC.length; i++) {
                    JsonObject optionObj = new JsonObject();
                    optionObj.addProperty("orderABC", ABC[i]);
                    optionObj.addProperty("content", options.get(i).getContent());
                    optionObj.addProperty("selected", optionList != null && optionList.contains(i) ? "1" : "0");
                    optionArry.add(optionObj);
                }
                questionObj.addProperty("content", mQuestionBean.getContent());
            }
            questionObj.addProperty("type", type + "");
            questionObj.addProperty("questionIndex", mIndex + "");
            // Every value goes to the page as a string, and hasSubmit is always "0" on this
            // answering page.
            questionObj.addProperty("hasSubmit", "0");
            questionObj.addProperty("id", mQuestionBean.getId());
            questionObj.add("optionList", optionArry);
            // The JSON is passed Base64-encoded on one line, so quotes, line breaks and non-ASCII
            // text in the content cannot end the quoted javascript: argument.
            String encodeJson = Base64.encodeToString(questionObj.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            mWebView.loadUrl("javascript:init('" + encodeJson + "');");
        } catch (Exception e) {
            // On any failure the page stays without content, and the error is only logged.
            Log.e("ExamAnswer", "setWebData", e);
        }
    }

    private boolean isLastQuestion(int index) {
        return index == mTotalCount - 1;
    }

    private class JavaScriptInterface {

        @JavascriptInterface
        public void clickOption(String result) {
            try {
                JSONObject json = new JSONObject(result);
                String type = json.optString("questionType");
                String questionIndex = json.optString("questionIndex");
                Integer optionIndex = Integer.valueOf(json.optString("optionIndex"));
                // For type "1" a tap toggles the option, so several can be picked. Any other type
                // keeps only the tapped option and moves to the next question.
                if (type.equals("1")) {
                    List<Integer> optionList = (List<Integer>) mActivity.mAnswerMap.get(questionIndex);
                    if (optionList == null) {
                        optionList = new ArrayList<Integer>();
                    }
                    mActivity.removeAnswerData(questionIndex);
                    if (optionList.contains(optionIndex)) {
                        // optionIndex is an Integer, so this removes that value from the list. An
                        // int would remove by position instead.
                        optionList.remove(optionIndex);
                    } else {
                        optionList.add(optionIndex);
                    }
                    // The list is put back only while at least one option stays picked.
                    if (!optionList.isEmpty()) {
                        mActivity.addAnswerData(questionIndex, optionList);
                    }
                } else {
                    mActivity.removeAnswerData(questionIndex);
                    List<Integer> optionList = new ArrayList<Integer>();
                    optionList.add(optionIndex);
                    mActivity.addAnswerData(questionIndex, optionList);
                    // Bridge calls arrive off the UI thread, so the pager is moved through
                    // runOnUiThread. On the last question it stays.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isLastQuestion(mIndex)) {
                                mActivity.setViewPagerCurItem(mIndex + 1);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                Log.e("ExamAnswer", "clickOption", e);
            }
        }

        @JavascriptInterface
        public void fillGapBlur(String result) {
            try {
                JSONObject json = new JSONObject(result);
                String questionIndex = json.optString("questionIndex");
                int optionIndex = Integer.valueOf(json.optString("optionIndex"));
                int fillCount = Integer.valueOf(json.optString("fillCount"));
                // The array is sized from fillCount the first time any gap of this question loses
                // focus, and later calls reuse it. optionIndex must be below that first size.
                String[] answerArray = (String[]) mActivity.mAnswerMap.get(questionIndex);
                if (answerArray == null) {
                    answerArray = new String[fillCount];
                }
                answerArray[optionIndex] = json.optString("answerText");
                boolean finished = true;
                for (String answer : answerArray) {
                    if (TextUtils.isEmpty(answer)) {
                        finished = false;
                        break;
                    }
                }
                mActivity.mAnswerMap.put(questionIndex, answerArray);
                // Removing first and re-adding only when every gap holds text keeps at most one
                // entry. It also drops the entry again once a gap is cleared.
                mActivity.mAnswerList.remove(questionIndex);
                if (finished) {
                    mActivity.mAnswerList.add(questionIndex);
                }
            } catch (JSONException e) {
                Log.e("ExamAnswer", "fillGapBlur", e);
            }
        }
    }
}
