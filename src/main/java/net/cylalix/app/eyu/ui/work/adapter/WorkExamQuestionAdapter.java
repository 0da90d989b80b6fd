/*
 * Shows each question of a list inside its own WebView, which loads one local HTML page and is
 * filled by calling the page's init function with the question as Base64-encoded JSON. The fill
 * happens in onPageFinished for a newly inflated row, and straight away for a recycled row whose
 * page is already loaded. The page calls back through the "jslistener" object. Join and analysis
 * taps are passed on the UI thread to OnBtnClickedListener with the question index and id, and
 * height reports resize the row's WebView. After a join tap, mJsBtnChangeFlag decides which join
 * state is sent back to the page.
 */
package net.cylalix.app.eyu.ui.work.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.work.bean.WorkQualityQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.WorkQuatilyQuestionOptionBean;
import net.cylalix.app.eyu.utils.Base64;
import net.cylalix.app.eyu.utils.DisplayUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 质量评价列表项Adapter
 *
 */

public class WorkExamQuestionAdapter extends ArchivesAutoLoadAdapter<WorkQualityQuestionBean> {
    /**
     * The same list is handed to the base class. A null list makes getCount return 0, but getView
     * reads it directly.
     */
    private List<WorkQualityQuestionBean> mList;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private OnBtnClickedListener mOnBtnClickedListener;

    /**
     * The position passed to both callbacks is the questionIndex that the page echoes back, which
     * is the adapter position sent in setWebData.
     */
    public interface OnBtnClickedListener {
        void onAddOrDeleteBtnClicked(int position, String questionID);

        void onAnalysisClicked(int position, String questionID);
    }

    /**
     * Read only inside onJoinClicked, after onAddOrDeleteBtnClicked has returned. A listener that
     * calls setJsBtnChangeFlag synchronously therefore decides the join state the page gets for
     * that same tap.
     */
    private boolean mJsBtnChangeFlag = false;

    public void setJsBtnChangeFlag(boolean shouldChange) {
        mJsBtnChangeFlag = shouldChange;
    }

    public WorkExamQuestionAdapter(Context context, List<WorkQualityQuestionBean> list, OnBtnClickedListener onBtnClickedListener) {
        super(context, list);
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mList = list;
        mOnBtnClickedListener = onBtnClickedListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public WorkQualityQuestionBean getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A newly inflated row only starts loading the page, and the data arrives later through
     * onPageFinished. A recycled row already has the page, so its data is pushed at once. The JS
     * interface is registered again on every bind in both cases.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final WorkQualityQuestionBean bean = mList.get(position);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.work_exam_question_list_item, null);
            holder = new ViewHolder();
            holder.webView = (WebView) convertView.findViewById(R.id.webView);
            holder.webView.setTag(bean.getQuesId());
            setWebJsListener(holder.webView);
            initWebView(holder.webView, bean, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.webView.setTag(bean.getQuesId());
            setWebJsListener(holder.webView);
            setWebData(holder.webView, bean, position);
        }
        // Set after both branches so onPageFinished can find the latest position. For example, a
        // row inflated for position 3 and reused for position 10 before its page finished loading
        // gets item 10 when loading completes.
        holder.webView.setTag(R.id.webView, position);

        return convertView;
    }

    /**
     * Runs once per inflated WebView. It turns on JavaScript, which the init and
     * handleOCCanJoinAction calls and the callbacks need, and hides both scrollbars.
     */
    private void initWebView(final WebView webView, final WorkQualityQuestionBean blean, final int position) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Uses the position last bound to this view, so a row reused before its page
                // loaded shows the current question.
                Object tag = webView.getTag(R.id.webView);
                // The bound check keeps a list that shrank since binding from being read out of
                // range. Without a usable tag, the bean and position captured when the row was
                // inflated are used.
                if (tag instanceof Integer && (Integer) tag < getCount()) {
                    int current = (Integer) tag;
                    setWebData(webView, getItem(current), current);
                } else {
                    setWebData(webView, blean, position);
                }
            }
        });
        // Loading is asynchronous, and init exists only once the page has loaded, so data cannot
        // be injected before onPageFinished.
        webView.loadUrl("file:///android_asset/exam/teacherSendQuestionList.html");
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebJsListener(WebView webView) {
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("jslistener");
        }

        // Each interface object holds the WebView it was added to, so page callbacks resize and
        // update that row only.
        webView.addJavascriptInterface(new JavaScriptInterface(webView), "jslistener");

    }

    /**
     * webView数据填充
     */
    private void setWebData(WebView webView, final WorkQualityQuestionBean questionBean, final int position) {
        try {
            List<WorkQuatilyQuestionOptionBean> optList = questionBean.getOptionList();
            JsonObject json = new JsonObject();
            //设置题干
            json.addProperty("content", questionBean.getQuesContent());
            //难度
            json.addProperty("difficult", WorkQualityQuestionBean.transformDegreeForJS(questionBean.getDegree()));
            //是否加入
            json.addProperty("isJoin", questionBean.getIsJoin());
            //题目id
            json.addProperty("questionId", questionBean.getQuesId());
            //题目编号
            json.addProperty("questionIndex", position);
            //题目类型
            json.addProperty("type", WorkQualityQuestionBean.transformQuestionTypeForJS(questionBean.getQuestypeId()));

            JsonArray optionList = new JsonArray();
            // Options keep the list's order, each sent as its content plus its order tag.
            for (int i = 0; i < optList.size(); i++) {
                WorkQuatilyQuestionOptionBean optBean = optList.get(i);
                JsonObject optJson = new JsonObject();
                //设置选项内容
                optJson.addProperty("content", optBean.getOpt());
                //设置标记
                optJson.addProperty("orderABC", optBean.getOptTag());
                optionList.add(optJson);
            }
            json.add("optionList", optionList);
            Log.d("peng", "setWebData: json = " + json);
            String encodeJson = Base64.encodeToString(json.toString().getBytes("UTF-8"),
                    2);
            webView.loadUrl("javascript:init('" + encodeJson + "');");
        } catch (Exception e) {
            net.cylalix.app.eyu.log.Log.e("json", e.getMessage());
        }
    }

    class ViewHolder {
        WebView webView;
    }

    /**
     * The page calls these methods from a non-UI thread, so each method posts its work through
     * runOnUiThread. The cast means mContext must be an Activity.
     */
    class JavaScriptInterface {
        private WebView webView;

        public JavaScriptInterface(WebView webView) {
            super();
            this.webView = webView;
        }

        /**
         * 加入或删除所选题
         */
        @JavascriptInterface
        public void onJoinClicked(final String result) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A missing listener or a null payload makes the tap do nothing, and the
                    // page's join state is not updated either.
                    if (mOnBtnClickedListener != null && result != null) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            // optString returns an empty string for a missing key, and both values
                            // arrive as strings from the page.
                            String questionIndex = json.optString("questionIndex");
                            String questionId = json.optString("questionId");
                            mOnBtnClickedListener.onAddOrDeleteBtnClicked(Integer.parseInt(questionIndex), questionId);
                            //修改webView可操作状态
                            try {
                                JSONObject joinJson = new JSONObject();
                                // For example, a true flag sends {"join":"1"}, Base64-encoded, to
                                // handleOCCanJoinAction, and a false flag sends "0".
                                if (mJsBtnChangeFlag) {
                                    joinJson.put("join", "1");
                                } else {
                                    joinJson.put("join", "0");
                                }
                                String encodeJson = Base64.encodeToString(joinJson.toString().getBytes("UTF-8"),
                                        2);
                                webView.loadUrl("javascript:handleOCCanJoinAction('" + encodeJson + "');");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * 查看题解
         */
        @JavascriptInterface
        public void onAnalysisClicked(final String result) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same payload handling as a join tap, except the page gets no state update
                    // afterwards.
                    if (mOnBtnClickedListener != null && result != null) {
                        JSONObject json;
                        try {
                            json = new JSONObject(result);
                            String questionIndex = json.optString("questionIndex");
                            String questionId = json.optString("questionId");
                            mOnBtnClickedListener.onAnalysisClicked(Integer.parseInt(questionIndex), questionId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        /**
         * 获取webView高度
         */
        @JavascriptInterface
        public void onWebViewHeight(final String result) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The page reports its height in dp as a decimal string. For example,
                        // "300" becomes DisplayUtil.dip2px of 300 at full width. A value that does
                        // not parse is caught and leaves the size unchanged.
                        int height = Integer.parseInt(result);
                        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                DisplayUtil.dip2px(mContext, height)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
