/*
 * Shows one question of a redo-wrong-questions pager in a WebView and grades the user's answer.
 * newInstance packs the question, its page index, the total count and the last pager offset into
 * arguments that initData reads back. Once the local HTML page loads, setWebData sends the page a
 * Base64 JSON description of the question. The page calls back through JavaScriptInterface: a
 * single-choice or true/false click submits at once, multi-choice toggles pile up until onSubmit,
 * and fill-gap values gather on blur until onSubmit. A submit records the flag and answer in the
 * activity's shared mSubmitTagList and mAnswerMap, adds a result via checkAnswer and re-renders.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ErrorNoteOptionBean;
import net.cylalix.app.eyu.entity.ErrorNoteResultBean;
import net.cylalix.app.eyu.entity.SingleSubjectItem;
import net.cylalix.app.eyu.utils.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorNoteDoneAgainQuestionFragment extends Fragment {

    private WebView mWebView;
    /**
     * Page position of this question; it keys the activity's mSubmitTagList and mAnswerMap and is
     * sent to the page as questionIndex.
     */
    private int mIndex;
    private int mCount;
    /**
     * Offset added to the result count and page index in isDoneAll, so the report dialog fires
     * against the overall total mCount.
     */
    private int mLastPagerIndex;
    private SingleSubjectItem mQuestionBean;
    private ErrorNoteDoneAgainQuestionActivity mActivity;
    private EditText mFoucsEdit;
    /**
     * Live multi-choice selection of option indices, changed by clickOption on the JavaScript
     * bridge thread and handed to the activity on submit.
     */
    private List<Integer> mMultAnswerList = new ArrayList<Integer>();
    /**
     * Fill-gap answers by gap index, created on the first blur and filled in by fillGapBlur.
     */
    private String[] mFillGapArray;
    private List<ErrorNoteOptionBean> mOptionList;     // Q_Title中的选项(A B C D ...)
    /**
     * True once this question is answered; it switches setWebData between the blank form and the
     * graded view with answers.
     */
    private boolean hasSubmit = false;

    /**
     * Maps option positions to letters for every helper below; only eight options (A to H) can be
     * converted, and anything beyond is treated as not found.
     */
    private static final String[] ABC = new String[] {"A", "B", "C", "D", "E", "F", "G", "H"};

    /**
     * The bundle keys here must match the ones initData reads; the question must be Parcelable to
     * travel in the arguments.
     */
    public static Fragment newInstance(SingleSubjectItem question, int index, int count, int lastPagerIndex) {
        ErrorNoteDoneAgainQuestionFragment fragment = new ErrorNoteDoneAgainQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("QuestionBean", question);
        bundle.putInt("Index", index);
        bundle.putInt("count", count);
        bundle.putInt("lastPagerIndex", lastPagerIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast means this fragment only works inside ErrorNoteDoneAgainQuestionActivity; any
        // other host throws ClassCastException here.
        this.mActivity = (ErrorNoteDoneAgainQuestionActivity) getActivity();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.error_note_analyze_question_fragment, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs in onCreate, before any view exists, so setWebData can later rely on mQuestionBean and
     * mOptionList.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mQuestionBean = bundle.getParcelable("QuestionBean");
            mIndex = bundle.getInt("Index");
            mCount = bundle.getInt("count");
            mLastPagerIndex = bundle.getInt("lastPagerIndex");
            // Option list parsed from the question title; setWebData treats position i here as
            // letter ABC[i].
            mOptionList = ErrorNoteOptionBean.paserBean(mQuestionBean);
            // Restores whether this page was already answered; mSubmitTagList must hold an entry
            // for mIndex, or get throws.
            hasSubmit = mActivity.mSubmitTagList.get(mIndex);
            if (hasSubmit) {
            }
        }
    }

    private void initViews(View view) {
        // 作为Webview的焦点,用来失去焦点时，触发Webview的onBlur事件
        mFoucsEdit = (EditText) view.findViewById(R.id.edit_foucs);

        mWebView = (WebView) view.findViewById(R.id.deatilwebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Data is injected only from onPageFinished below, so the page's init function exists
        // before it is called.
        mWebView.loadUrl("file:///android_asset/exam/WrongNoteBookAnswer.html");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setWebData();
            }
        });

        // The page reaches the inner class's @JavascriptInterface methods under the name
        // jslistener; those calls arrive off the UI thread, which is why submits are posted with
        // runOnUiThread.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
    }

    /**
     * 向Webview填充题目数据
     */
    private void setWebData() {
        // 客观题
        // t0-单选题     t1-多选题    t4-判断题
        // 主观题
        // t2-填空题

        try {
            // Any exception in this block, such as a null type code or a missing stored answer, is
            // only printed by the catch at the end, and the page is left uninitialised.
            String type = mQuestionBean.getQ_type_code();

            JsonObject questionData = new JsonObject();

            // 添加基本信息
            questionData.addProperty("haveSubmit", "1");
            questionData.addProperty("questionIndex", mIndex + "");
            questionData.addProperty("type", SingleSubjectItem.transformQuestionTypeForJS(mQuestionBean.getQ_type_code()) + "");

            // 已经提交,添加答案和解析
            if (hasSubmit) {
                // Gson replaces the earlier haveSubmit value, so the flag ends up 1 here and 0 in
                // the else branch.
                questionData.addProperty("haveSubmit", "1");
                questionData.addProperty("answer", ExamUtil.convertFillGapAnswer(mQuestionBean.getR_answer()));
                // TextUtils.isEmpty also covers null, so analysis and comment are always strings
                // in the JSON.
                String title2 = TextUtils.isEmpty(mQuestionBean.getQ_analysis2()) ? "" : mQuestionBean.getQ_analysis2();
                questionData.addProperty("analysis", title2);

                String comment = TextUtils.isEmpty(mQuestionBean.getQ_comment()) ? "" : mQuestionBean.getQ_comment();
                questionData.addProperty("comment", comment);
            } else {
                questionData.addProperty("haveSubmit", "0");
            }

            String[] userFillGapArray = null;
            String[] rightFillGapArray = null;    // 选项的正确答案
            if (type.equals("t2")) { // 填空题
                String convertStr = ExamUtil.convertFillGapToHtml(mQuestionBean.getQ_title(), false);

                questionData.addProperty("content", convertStr);

                // 处理填空结果回写的数据
                if (hasSubmit) {
                    // The String[] that onSubmit stored for this page; the cast matches how
                    // fill-gap answers are saved.
                    userFillGapArray = (String[]) mActivity.mAnswerMap.get(mIndex);
                    // Sent as one comma-joined string, e.g. {"cat","dig"} becomes "cat,dig".
                    questionData.addProperty("userAnswer", fillGapAnswerArray2String(userFillGapArray));
                    rightFillGapArray = mQuestionBean.getR_answer().split("@@");
                }

                String rightAnswer = mQuestionBean.getR_answer();
                // The gap count comes from the correct answer, e.g. "cat@@dog" gives 2 gaps;
                // String.split drops trailing empty pieces, so "cat@@" gives 1.
                int num = rightAnswer.split("@@").length;

                JsonArray optionArry = new JsonArray();
                for (int i = 0; i < num; i++) {
                    JsonObject optionObj = new JsonObject();
                    // For fill-gap, orderABC carries the gap number (0, 1, ...) rather than a
                    // letter.
                    optionObj.addProperty("orderABC", i + "");
                    if (hasSubmit) {
                        optionObj.addProperty("content", userFillGapArray[i]);
                        // Exact, case-sensitive comparison per gap: with right "cat@@dog" and user
                        // {"cat","dig"}, gap 0 is marked right and gap 1 wrong.
                        if (rightFillGapArray[i].equals(userFillGapArray[i])) {         // 答案正确
                            optionObj.addProperty("isRight", "1");
                        } else {
                            optionObj.addProperty("isRight", "0");                      // 答案错误
                        }
                    } else {
                        optionObj.addProperty("content", "");
                    }
                    optionArry.add(optionObj);
                }
                questionData.add("optionList", optionArry);

            } else if (type.equals("t0") || type.equals("t4")) { // 单选题  或者  判断题
                questionData.addProperty("content", mQuestionBean.getQ_title());

                int singleAnswerIndex = -1;
                // 处理结果回写的数据
                if (hasSubmit) {
                    // Unboxes the Integer that clickOption stored, e.g. 1, which is then sent as
                    // userAnswer "B".
                    singleAnswerIndex = (Integer) mActivity.mAnswerMap.get(mIndex);
                    questionData.addProperty("userAnswer", answerIndex2ABC(singleAnswerIndex));
                }

                // Letter to index, e.g. "C" gives 2; an answer outside A to H gives -1, so no
                // option is flagged right.
                int rightAnswerIndex = parseSingleAnswer(mQuestionBean.getR_answer());

                JsonArray optionArry = new JsonArray();

                // 填充数据
                for (int i = 0; i < mOptionList.size(); i++) {
                    ErrorNoteOptionBean option = mOptionList.get(i);
                    JsonObject optionObj = new JsonObject();
                    optionObj.addProperty("content", option.getContent());
                    optionObj.addProperty("orderABC", option.getOrderABC());


                    if (rightAnswerIndex == i) {
                        optionObj.addProperty("isRight", "1");           // 答案正确
                    } else {
                        optionObj.addProperty("isRight", "0");           // 答案错误
                    }

                    // Selection flags are sent only after submission; before that the page shows
                    // unmarked options.
                    if (hasSubmit) {
                        if (i == singleAnswerIndex) {
                            optionObj.addProperty("selected", "1");     // 该选项被选中
                        } else {
                            optionObj.addProperty("selected", "0");
                        }
                    }

                    optionArry.add(optionObj);
                }

                questionData.add("optionList", optionArry);
            } else if (type.equals("t1")) { // 多选题
                questionData.addProperty("content", mQuestionBean.getQ_title());

                List<Integer> multAnswerList = new ArrayList<Integer>();
                // 处理结果回写的数据
                if (hasSubmit) {
                    // Copies the stored selection into a new list so sorting below works on a
                    // separate array.
                    multAnswerList.addAll((List<Integer>) mActivity.mAnswerMap.get(mIndex));
                    Integer[] answerArray = multAnswerList.toArray(new Integer[multAnswerList.size()]);
                    // Sorting makes userAnswer read in letter order: selections [2, 0] are sent as
                    // "A,C".
                    Arrays.sort(answerArray); // 将多选的选项排序

                    questionData.addProperty("userAnswer", answerIndexArray2ABC(answerArray));
                }

                // 获取正确答案
                List<Integer> rightAnswerList = parseMultAnswer(mQuestionBean.getR_answer());

                JsonArray optionArry = new JsonArray();

                // 填充数据
                for (int i = 0; i < mOptionList.size(); i++) {
                    ErrorNoteOptionBean option = mOptionList.get(i);
                    JsonObject optionObj = new JsonObject();

                    optionObj.addProperty("content", option.getContent());
                    optionObj.addProperty("orderABC", option.getOrderABC());

                    // contains autoboxes i, so option positions are matched by value against the
                    // parsed indices.
                    if (rightAnswerList.contains(i)) {
                        optionObj.addProperty("isRight", "1");   // 答案正确
                    } else {
                        optionObj.addProperty("isRight", "0");   // 答案错误
                    }

                    if (hasSubmit) {
                        if (multAnswerList.contains(i)) {       // 此选项被选中
                            optionObj.addProperty("selected", "1");
                        } else {
                            optionObj.addProperty("selected", "0");
                        }
                    }

                    optionArry.add(optionObj);
                }

                questionData.add("optionList", optionArry);
            }

            Log.e("peng", "questionData = " + questionData.toString());
            // Base64 over the UTF-8 bytes keeps quotes and non-ASCII text from breaking the
            // single-quoted JavaScript literal below; the page must decode it before parsing.
            String encodeJson = Base64.encodeToString(questionData.toString().getBytes("UTF-8"), 2);
            mWebView.loadUrl("javascript:init('" + encodeJson + "');");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验答案
     *
     * @param userAnswer
     *            用户选择的答案
     */
    private void checkAnswer(Object userAnswer) {
        // Grades one submission and appends it to the activity's shared results; it is called only
        // from the submit paths, after the answer is stored.
        ErrorNoteResultBean resultBean = new ErrorNoteResultBean();
        resultBean.setIndex(mIndex + "");

        String type = mQuestionBean.getQ_type_code();
        String rightAnswer = mQuestionBean.getR_answer();

        if (type.equals("t0") || type.equals("t4")) {           // 处理单选题和判断题
            // userAnswer is the optionIndex string from the page, e.g. "2", which becomes "C" and
            // must equal the stored answer exactly.
            int userAnswerIndex = Integer.valueOf(String.valueOf(userAnswer));
            String userAnswerStr = answerIndex2ABC(userAnswerIndex);
            if (rightAnswer.equals(userAnswerStr)) {            // 答案正确
                resultBean.setIsRight("1");
            } else {
                resultBean.setIsRight("0");
            }
        } else if (type.equals("t1")) {                         // 处理多选题
            List<Integer> userAnswerList = (List<Integer>) userAnswer;
            Integer[] userAnswerArray = userAnswerList.toArray(new Integer[userAnswerList.size()]);
            // Compared position by position against the split right answer, so both must be in
            // letter order: right "A@@C" against selections [2, 0], sorted to [0, 2], gives "A"
            // and "C" and is right.
            Arrays.sort(userAnswerArray);       // 将多选的选项排序

            String[] rightAnswerArray = rightAnswer.split("@@");
            // A different count of selected options is wrong without comparing letters, e.g. right
            // "A@@C" against only [0].
            if (userAnswerArray == null || rightAnswerArray.length != userAnswerArray.length) {
                resultBean.setIsRight("0");
            } else {
                resultBean.setIsRight("1");
                for (int i = 0; i < rightAnswerArray.length; i++) {
                    if (!rightAnswerArray[i].equals(answerIndex2ABC(userAnswerArray[i]))) {
                        resultBean.setIsRight("0");
                        break;
                    }
                }
            }
        } else if (type.equals("t2")) {                         // 处理填空题
            String[] userAnswerArray = (String[]) userAnswer;
            String[] rightAnswerArray = rightAnswer.split("@@");

            // Every gap must match in count and exact text, e.g. right "a@@b" and user {"a","B"}
            // is wrong.
            if (userAnswerArray == null || rightAnswerArray.length != userAnswerArray.length) {
                resultBean.setIsRight("0");
            } else {
                resultBean.setIsRight("1");
                for (int i = 0; i < rightAnswerArray.length; i++) {
                    if (!rightAnswerArray[i].equals(userAnswerArray[i])) {
                        resultBean.setIsRight("0");
                        break;
                    }
                }
            }
        }

        // One entry is added per submission on any page; isDoneAll counts these entries.
        mActivity.mResultsList.add(resultBean);
        isDoneAll();
    }

    /**
     * 当前做的题是不是到了最后一题
     */
    private void isDoneAll() {
        // 如果已做的题目数＋上一次做过的题目数 等于总数目或者当前的位置等于总题数的值
        if (mLastPagerIndex + mActivity.mResultsList.size() == mCount ||
                mLastPagerIndex + mIndex + 1 == mCount) {
            mActivity.showTestReportDialog();
        }
    }

    private class JavaScriptInterface {

        public JavaScriptInterface() {

        }

        /**
         * @param result
         *  {"questionIndex" : questionId, // 定点时候的题目索引
         *  "optionIndex" : index,
         *  "checked" : newState};
         */
        @JavascriptInterface
        public void clickOption(String result) {
            // Called from the page on the bridge thread whenever an option is tapped.
            Log.i("peng", "clickOption---> result = " + result);

            final String type = mQuestionBean.getQ_type_code();

            try {
                JSONObject json = new JSONObject(result);
                final String optionIndex = json.optString("optionIndex");

                // A missing checked field reads as 0, so only an explicit 1 counts as checked.
                int checked = json.optInt("checked");
                boolean checkedState = true;
                if (checked != 1) {
                    checkedState = false;
                }

                // For single choice and true/false the tap itself is the submission; the checked
                // state is ignored.
                if (type.equals("t0") || type.equals("t4")) {           // 单选题或者判断题（提交了，去解析）
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasSubmit = true;
                            mActivity.mSubmitTagList.set(mIndex, true);
                            // Stored as an Integer because setWebData casts this entry back to
                            // Integer.
                            mActivity.mAnswerMap.put(mIndex, Integer.valueOf(optionIndex)); // 将每道题的答案都保存下来
                            checkAnswer(optionIndex);
                            setWebData();
                        }
                    });
                } else if (type.equals("t1")) { // 处理多选题
                    if (checkedState) {
                        // This runs on the bridge thread, not the UI thread, and only changes the
                        // pending selection; nothing is graded until onSubmit.
                        mMultAnswerList.add(Integer.valueOf(optionIndex));
                    } else {
                        // Integer.valueOf makes this remove(Object), deleting the value, rather
                        // than remove(int), which would delete by position.
                        mMultAnswerList.remove(Integer.valueOf(optionIndex));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         *  Q_Type_Code = 1 是多选， 2是填空题
         * @param result
         */
        @JavascriptInterface
        public void fillGapFocus(String result) {
            Log.i("peng", "fillGapFocus---> result = " + result);
        }


        /**
         * @param result
         *            {"questionIndex" : inputBox.questionId, // 定点时候的题目索引
         *            "optionIndex" : mIndex, // 定点时候的选项索引 "answerText" : answerText,
         *            "fillCount" : mFillCount // 一共有多少填空}
         */
        @JavascriptInterface
        public void fillGapBlur(String result) {
            Log.i("peng", "fillGapBlur------> result = " + result);

            try {
                JSONObject json = new JSONObject(result);
                json.optString("questionIndex");

                // Position of the blurred gap; it must be below fillCount, or the array store
                // throws.
                int optionIndex = Integer.valueOf(json.optString("optionIndex"));       // index
                String answerText = json.optString("answerText");
                int fillCount = Integer.valueOf(json.optString("fillCount"));

                // 初始化填空数组
                if (mFillGapArray == null) {
                    mFillGapArray = new String[fillCount];
                    mFillGapArray[optionIndex] = answerText;
                } else {
                    mFillGapArray[optionIndex] = answerText;
                }
            } catch (JSONException e) {
                Log.e("peng", e.getMessage());
                e.printStackTrace();
            }

        }

        @JavascriptInterface
        public void fillGapOn(String result) {
            Log.i("peng", "fillGapOn------> result = " + result);
        }

        @JavascriptInterface
        public void onSubmit(String result) {
            Log.i("peng", "onSubmit------>result = "+result);

            final String type = mQuestionBean.getQ_type_code();
            // Multi-choice and fill-gap are graded only here; single choice was already graded in
            // clickOption.
            if (type.equals("t1")) {        // 多选题提交
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hasSubmit = true;
                        mActivity.mSubmitTagList.set(mIndex, true);
                        // The map holds this same list object, which setWebData later copies
                        // before sorting.
                        mActivity.mAnswerMap.put(mIndex, mMultAnswerList);  // 将每道题的答案都保存下来
                        checkAnswer(mMultAnswerList);
                        setWebData();
                    }
                });

            } else if (type.equals("t2")) {     // 填空题提交
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideInputMethod();
                        mFoucsEdit.setFocusable(true);      // 填空后输入框失去焦点
                        mFoucsEdit.requestFocus();

                        boolean isAllFinished = true;       // 是否答完
                        if (mFillGapArray != null) {
                            // Any null or empty gap blocks submission, e.g. {"a", null} shows the
                            // toast and nothing is recorded.
                            for (int i = 0; i < mFillGapArray.length; i++) {
                                if (TextUtils.isEmpty(mFillGapArray[i])) {
                                    isAllFinished = false;
                                    break;
                                }
                            }
                        } else {
                            // No gap was ever blurred, so the question counts as unanswered.
                            isAllFinished = false;
                        }

                        if (!isAllFinished) {      // 没有答完
                            Toast.makeText(mActivity, "请完成后再提交", Toast.LENGTH_SHORT).show();
                        } else {
                            hasSubmit = true;
                            mActivity.mSubmitTagList.set(mIndex, true);
                            mActivity.mAnswerMap.put(mIndex, mFillGapArray);  // 将每道题的答案都保存下来
                            checkAnswer(mFillGapArray);
                            setWebData();
                        }
                    }
                });
            }
        }
    }

    /**
     * 解析单选题答案
     * @param answer 单个字母, 如 A
     * @return 选项索引, 未找到返回 -1
     */
    private int parseSingleAnswer(String answer) {
        // Linear search over ABC; returns -1 for lowercase or any letter beyond H.
        int index = -1;
        for (int i = 0; i < ABC.length; i++) {
            if (ABC[i].equals(answer)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 解析多选题结果
     * @param answer 以 @@ 分隔的字母, 如 A@@B
     * @return 选项索引列表
     */
    private List<Integer> parseMultAnswer(String answer) {

        List<Integer> answerList = new ArrayList<Integer>();

        // Order follows the answer string, e.g. "C@@A" gives [2, 0].
        String[] answerArray = answer.split("@@");
        for (int i = 0; i < answerArray.length; i++) {
            for (int j = 0; j < ABC.length; j++) {
                if (answerArray[i].equals(ABC[j])) {
                    answerList.add(j);
                    break;
                }
            }
        }

        return answerList;
    }

    /**
     * 解析填空题的答案
     * @param answer
     * @return
     */
    private List<String> parseFillGapAnswer(String answer) {
        List<String> answerList = new ArrayList<String>();

        // Same split as the rest of the grading code, e.g. "a@@b" gives ["a", "b"].
        String[] answerArray = answer.split("@@");
        for (int i = 0; i < answerArray.length; i++) {
            answerList.add(answerArray[i]);
        }

        return answerList;
    }

    /**
     * 将填空的结果拼成字符串, 逗号分隔
     * @param fillGapArray
     * @return
     */
    private String fillGapAnswerArray2String(String[] fillGapArray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fillGapArray.length; i++) {
            // A null slot is appended as the text "null", and commas inside answers are not
            // escaped.
            sb.append(fillGapArray[i]);
            if (i != fillGapArray.length - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    // 0 1 2,转ABC
    private String answerIndex2ABC(int answerIndex) {
        // Returns "" for indices outside 0 to 7, e.g. -1, so such an answer never equals a stored
        // letter.
        String ABC_ = "";

        for (int i = 0; i < ABC.length; i++) {
            if (i == answerIndex) {
                ABC_ = ABC[i];
                break;
            }
        }
        return ABC_;
    }

    // ABC转 0 1 2
    private int answerABC2Index(String answerABC) {
        // Unknown letters return 0, the same as "A".
        int i_ = 0;
        for (int i = 0; i < ABC.length; i++) {
            if (answerABC.equals(ABC[i])) {
                i_ = i;
                break;
            }
        }

        return i_;
    }

    /**
     * answerIndexArray 转 ABC字符串
     * @param answerIndexArray
     * @return
     */
    private String answerIndexArray2ABC(Integer[] answerIndexArray) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < answerIndexArray.length; i++) {
            for (int j = 0; j < ABC.length; j++) {
                // Unboxes each Integer; an index outside 0 to 7 adds no letter but still gets its
                // comma, e.g. [0, 9] gives "A,".
                if (answerIndexArray[i] == j) {
                    sb.append(ABC[j]);
                }
            }

            if (i != answerIndexArray.length - 1) {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    // 隐藏输入法
    private void hideInputMethod() {
        InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Uses the decor view's window token, so the keyboard is hidden whichever view holds
            // focus.
            manager.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
