/*
 * Shows the signed-in student's score rate for each knowledge point in one chosen subject
 * (textbook) and one chapter (unit). On creation it chains three GET requests: the textbook list,
 * then the unit list of the first textbook, then the knowledge-point data of the first unit. The
 * chosen ids are stored in textbookId and unitId, which later requests and the picker screens
 * read. A loading dialog opens when the textbook request starts and is dismissed by the later
 * callbacks. A picker result restarts the chain partway, and tapping the noData view restarts it
 * from the beginning.
 */
package com.cylalix.app.educloud.studentsanalysis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.studentsanalysis.adapter.KnowledgePointAnalyzeAdapter;
import com.cylalix.app.educloud.studentsanalysis.bean.GetTextbookListBean;
import com.cylalix.app.educloud.studentsanalysis.bean.GetTextbookListResultBean;
import com.cylalix.app.educloud.studentsanalysis.bean.GetUnitListBean;
import com.cylalix.app.educloud.studentsanalysis.bean.GetUnitListResultBean;
import com.cylalix.app.educloud.studentsanalysis.bean.KnowLedgePointAnalysisBean;
import com.cylalix.app.educloud.studentsanalysis.bean.KnowledgePointAnalysisResultBean;
import com.cylalix.app.spiderwebchart.SpiderWebChart;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.ui.widget.MyListView;
import com.cylalix.app.utils.DisplayUtil;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registered as click listener for the back button, both condition rows and the noData view;
 * onClick routes each of them by view id.
 */
public class SubjectKnowledgePointAnalysisActicity extends BaseActivity implements View.OnClickListener {

    private ImageButton leftBtn, rightBtn;
    private TextView mTitleView;
    private ScrollView hasData;
    private TextView noData;
    private LinearLayout condition1;
    private LinearLayout condition2;
    private TextView condition1Nmae;
    private TextView condition1Content;
    private TextView condition2Name;
    private TextView condition2Content;
    /**
     * Holds the spider chart; it is made visible only when the data has at least three knowledge
     * points.
     */
    private LinearLayout ll_spider;
    private SpiderWebChart spiderwebchart;
    private LinearLayout calssChart;
    /**
     * Holds the student's score list; it is hidden until a data request returns a non-empty list.
     */
    private LinearLayout studentChart;
    private TextView student;
    private TextView studentName;
    private MyListView studentListView;
    private KnowledgePointAnalyzeAdapter studentAdapter;
    /**
     * Backing list owned by studentAdapter; it is cleared and refilled in place and followed by
     * notifyDataSetChanged, so reassigning the field would detach it from the adapter.
     */
    private List<KnowLedgePointAnalysisBean> studentList = new ArrayList<KnowLedgePointAnalysisBean>();

    /**
     * Both codes serve as the startActivityForResult request code and as the "code" extra, and
     * onActivityResult compares the returned resultCode against them.
     */
    public static final int CONDITION_CODE1 = 3;
    public static final int CONDITION_CODE2 = 4;
    /**
     * Empty until the textbook list or a picker result sets it; it is also sent with every
     * knowledge-point request.
     */
    private String textbookId = "";
    /**
     * Empty until a unit is chosen; it is passed to the chapter picker so that it can see the
     * current unit.
     */
    private String unitId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up in initView, because each lookup is used
        // without a null check.
        setContentView(R.layout.students_analysis_second);
        initView();
    }

    private void initView() {
        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText("知识点分析");
        rightBtn = (ImageButton) findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.GONE);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);

        hasData = (ScrollView) findViewById(R.id.hasData);
        noData = (TextView) findViewById(R.id.noData);
        // Both the data area and the empty view start hidden, so nothing shows until the first
        // request decides which one to display.
        hasData.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        noData.setOnClickListener(this);
        condition1 = (LinearLayout) findViewById(R.id.condition1);
        condition2 = (LinearLayout) findViewById(R.id.condition2);
        condition1.setOnClickListener(this);
        condition2.setOnClickListener(this);
        condition1Nmae = (TextView) findViewById(R.id.condition1Name);
        condition1Nmae.setText("科目");
        condition1Content = (TextView) findViewById(R.id.condition1Content);
        condition2Name = (TextView) findViewById(R.id.condition2Name);
        condition2Name.setText("章节");
        condition2Content = (TextView) findViewById(R.id.condition2Content);

        ll_spider = (LinearLayout) findViewById(R.id.ll_spider);
        ll_spider.setVisibility(View.GONE);
        calssChart = (LinearLayout) findViewById(R.id.calssChart);
        calssChart.setVisibility(View.GONE);
        studentChart = (LinearLayout) findViewById(R.id.studentChart);
        studentChart.setVisibility(View.GONE);
        student = (TextView) findViewById(R.id.student);
        // The score label is built from the stored user name plus a fixed suffix.
        student.setText(UserInfo.singleInstance().getUserName() + "得分率");
        studentName = (TextView) findViewById(R.id.studentName);
        studentName.setText(UserInfo.singleInstance().getUserName());

        spiderwebchart = (SpiderWebChart) findViewById(R.id.spiderwebchart);
        // square chart: height equals the screen width
        int width = DisplayUtil.getScreenWidth(getApplicationContext());
        // The height is given in pixels equal to the screen width; for example, a 1080 px wide
        // screen gives a 1080 px tall chart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width);
        // The same value is used as the left and right padding and, doubled, as the bottom margin.
        int padding = DisplayUtil.px2dip(this, 10.0F);
        params.setMargins(0, 0, 0, padding * 2);
        spiderwebchart.setPadding(padding, 0, padding, 0);
        spiderwebchart.setLayoutParams(params);
        // 12 sp is converted to pixels so that the chart text scales with the user's font setting.
        spiderwebchart.setTextSize(DisplayUtil.sp2px(this, 12.0F));
        spiderwebchart.setTopTextLineSpacing(DisplayUtil.dip2px(this, 20.0F));// 轴解析之间距离
        spiderwebchart.setMoveHorizontal(DisplayUtil.dip2px(this, 40.0F));// 开始绘图时的起点距列表之间的距离

        studentListView = (MyListView) findViewById(R.id.studentListView);
        // The adapter runs in student mode and reads studentList directly.
        studentAdapter = new KnowledgePointAnalyzeAdapter(this, KnowledgePointAnalyzeAdapter.TYPE_STUDENT,
                studentList);
        studentListView.setAdapter(studentAdapter);

        // initData runs only after every view is bound, because the request callbacks write to
        // these views.
        initData();
    }

    private void initData() {
        getSubjectList();
    }

    /**
     * Sends the unit from the argument but the textbook from the field, so textbookId must already
     * belong to that unit when this is called; the type parameter is always "2".
     */
    private void getKnoledgePointData(String unitId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
        params.addQueryStringParameter("userType", UserInfo.singleInstance().getUserType());
        params.addQueryStringParameter("unitId", unitId);
        params.addQueryStringParameter("classId", UserInfo.singleInstance().getClassId());
        params.addQueryStringParameter("textbookId", textbookId);
        params.addQueryStringParameter("type", "2");

        HttpUtils http = new HttpUtils();
        // Socket timeout of 60 seconds; after that onFailure runs.
        http.configSoTimeout(60 * 1000);
        http.send(HttpRequest.HttpMethod.GET, HttpActions.KNOWLEDGE_POINT_ANALYSIS,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // This request shows its own dialog, because getUnitList dismisses the
                        // earlier one before calling here.
                        showDialog();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissdialog();
                        String t = responseInfo.result;
                        if (!TextUtils.isEmpty(t)) {
                            Gson mg = new Gson();
                            // The whole response is parsed with Gson, and only result "000000" is
                            // treated as success.
                            KnowledgePointAnalysisResultBean resultBean = mg.fromJson(t,
                                    KnowledgePointAnalysisResultBean.class);
                            String result = resultBean.getResult();
                            if ("000000".equals(result)) {
                                List<KnowLedgePointAnalysisBean> data0 = resultBean
                                        .getKnowLedgePointList();
                                // The sort works on a copy, so data0 keeps the server order when
                                // it is passed to the chart.
                                List<KnowLedgePointAnalysisBean> datastudent = new ArrayList<KnowLedgePointAnalysisBean>();
                                if (data0 != null && data0.size() > 0) {
                                    hasData.setVisibility(View.VISIBLE);
                                    noData.setVisibility(View.GONE);
                                    studentChart.setVisibility(View.VISIBLE);
                                    // The old rows are removed before refilling, so repeated
                                    // requests do not add rows on top of each other.
                                    studentList.clear();

                                    datastudent.addAll(data0);

                                    // 个人
                                    Collections.sort(datastudent,
                                            new KnowledgePointComparator(
                                                    KnowledgePointComparator.TYPE_STUDENT));
                                    // With three or more points the chart gets one axis per point
                                    // and the list shows only the first three sorted entries; for
                                    // example, 5 points give a 5-axis chart and 3 rows. With 1 or
                                    // 2 points the chart is hidden and every sorted entry is
                                    // listed.
                                    if (data0.size() >= 3) {
                                        ll_spider.setVisibility(View.VISIBLE);

                                        spiderwebchart.setLongtitudeNum(data0.size());
                                        spiderwebchart.setData(data0, 2);
                                        studentList.addAll(datastudent.subList(0, 3));
                                        studentAdapter.notifyDataSetChanged();
                                    } else {
                                        ll_spider.setVisibility(View.GONE);

                                        studentList.addAll(datastudent);
                                        studentAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Success with an empty list shows a toast and clears the
                                    // chart and the rows; the visibility of hasData is left as it
                                    // was.
                                    ToastUtil.showToast(
                                            SubjectKnowledgePointAnalysisActicity.this,
                                            "暂无知识点分析，请稍后重试");
                                    ll_spider.setVisibility(View.GONE);
                                    studentChart.setVisibility(View.GONE);
                                    studentList.clear();
                                    studentAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // For any non-success code the server's description is shown when
                                // present; otherwise a generic network message is shown.
                                if (!TextUtils.isEmpty(resultBean.getResultDesc())) {
                                    ToastUtil.showToast(
                                            SubjectKnowledgePointAnalysisActicity.this,
                                            resultBean.getResultDesc());
                                } else {
                                    ToastUtil.showToast(
                                            SubjectKnowledgePointAnalysisActicity.this, "网络请求失败，请稍后重试");
                                }
                            }
                        } else {
                            ToastUtil.showToast(
                                    SubjectKnowledgePointAnalysisActicity.this, "网络请求失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissdialog();
                        // The library's failure message is shown when it is non-empty; otherwise a
                        // fixed fallback text is shown.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(
                                    SubjectKnowledgePointAnalysisActicity.this, msg);
                        } else {
                            ToastUtil.showToast(
                                    SubjectKnowledgePointAnalysisActicity.this, "你的网络状况不大好，请稍后重试");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored.
        int i = v.getId();
        if (i == R.id.condition1) {
            condition1();

        } else if (i == R.id.condition2) {
            condition2();

        } else if (i == R.id.leftBtn) {
            finish();

        } else if (i == R.id.noData) {
            refresh();
        }
    }

    /**
     * Restarts from the textbook list, so the current selections are replaced by the first
     * textbook and its first unit.
     */
    private void refresh() {
        getSubjectList();
    }

    /**
     * Sends the current textbook id under the key "subjectId"; the chapter picker receives the
     * same id under "textBookId".
     */
    private void condition1() {
        Intent intent = new Intent(this, SelectConditionActivity.class);
        intent.putExtra("code", CONDITION_CODE1);
        intent.putExtra("subjectId", textbookId);
        startActivityForResult(intent, CONDITION_CODE1);
    }

    /**
     * Passes both the current textbook and the current unit, so the chapter picker can list units
     * of the selected textbook.
     */
    private void condition2() {
        Intent intent = new Intent(this, SelectConditionActivity.class);
        intent.putExtra("code", CONDITION_CODE2);
        intent.putExtra("textBookId", textbookId);
        intent.putExtra("unitId", unitId);
        startActivityForResult(intent, CONDITION_CODE2);

    }

    /**
     * First step of the chain; unlike the other two requests it also sends the class name.
     */
    private void getSubjectList() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
        params.addQueryStringParameter("userType", UserInfo.singleInstance().getUserType());
        params.addQueryStringParameter("classId", UserInfo.singleInstance().getClassId());
        params.addQueryStringParameter("className", UserInfo.singleInstance().getClassName());

        HttpUtils http = new HttpUtils();
        http.configSoTimeout(60 * 1000);
        http.send(HttpRequest.HttpMethod.GET, HttpActions.GET_TEXTBOOK_LIST,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // On success this dialog stays open while the chain goes on, and every
                        // error branch below dismisses it.
                        showDialog();
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String t = responseInfo.result;
                        if (!TextUtils.isEmpty(t)) {
                            Gson mg = new Gson();
                            GetTextbookListResultBean resultBean = mg.fromJson(t,
                                    GetTextbookListResultBean.class);
                            String result = resultBean.getResult();
                            if ("000000".equals(result)) {
                                List<GetTextbookListBean> list = resultBean
                                        .getTextbookList();
                                if (list != null && list.size() > 0) {
                                    // The first textbook in the server list is selected by
                                    // default, and its id is stored before the unit request uses
                                    // it.
                                    GetTextbookListBean bean = list.get(0);
                                    condition1Content.setText(bean
                                            .getTextbookName());
                                    textbookId = bean.getTextbookId();
                                    // the dialog stays up until the unit list request completes
                                    getUnitList(bean.getTextbookId());
                                } else {
                                    // An empty textbook list shows the tappable noData view with a
                                    // refresh hint and hides the data area.
                                    dismissdialog();
                                    noData.setText("暂无知识点分析，点我刷新试试！");
                                    noData.setVisibility(View.VISIBLE);
                                    hasData.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-success code, a blank body or a transport failure all show
                                // the same tappable network-error text.
                                dismissdialog();
                                noData.setText("网络请求失败，点我刷新试试！");
                                noData.setVisibility(View.VISIBLE);
                                hasData.setVisibility(View.GONE);
                            }
                        }else{
                            dismissdialog();
                            noData.setText("网络请求失败，点我刷新试试！");
                            noData.setVisibility(View.VISIBLE);
                            hasData.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissdialog();
                        noData.setText("网络请求失败，点我刷新试试！");
                        noData.setVisibility(View.VISIBLE);
                        hasData.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * onStart opens no dialog; the callers open it, either getSubjectList's onStart or
     * onActivityResult before this call.
     */
    private void getUnitList(String textBookId) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
        params.addQueryStringParameter("userType", UserInfo.singleInstance().getUserType());
        params.addQueryStringParameter("textbookId", textBookId);

        HttpUtils http = new HttpUtils();
        http.configSoTimeout(60 * 1000);
        http.send(HttpRequest.HttpMethod.GET, HttpActions.GET_UNIT_LIST,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Closes the dialog inherited from the caller before any branch runs;
                        // getKnoledgePointData then opens its own.
                        dismissdialog();
                        String t = responseInfo.result;
                        if (!TextUtils.isEmpty(t)) {
                            Gson mg = new Gson();
                            GetUnitListResultBean resultBean = mg.fromJson(t,
                                    GetUnitListResultBean.class);
                            String result = resultBean.getResult();
                            if ("000000".equals(result)) {
                                List<GetUnitListBean> list = resultBean
                                        .getUnitList();
                                if (list != null && list.size() > 0) {
                                    // The first unit is picked by default; unitId is kept so the
                                    // chapter picker can be opened with it.
                                    GetUnitListBean bean = list.get(0);
                                    condition2Content.setText(bean.getUnitName());
                                    unitId = bean.getUnitId();
                                    getKnoledgePointData(bean.getUnitId());
                                } else {
                                    dismissdialog();
                                    noData.setText("暂无知识点分析，点我刷新试试！");
                                    noData.setVisibility(View.VISIBLE);
                                    hasData.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-success code shows the error view but leaves the previous
                                // chapter text and unitId unchanged.
                                noData.setText("网络请求失败，点我刷新试试！");
                                noData.setVisibility(View.VISIBLE);
                                hasData.setVisibility(View.GONE);
                            }
                        }else{
                            // A blank response body is handled the same way as a non-success code.
                            noData.setText("网络请求失败，点我刷新试试！");
                            noData.setVisibility(View.VISIBLE);
                            hasData.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure also leaves the old data rows in place, because only
                        // the visibility of the views changes.
                        dismissdialog();
                        noData.setText("网络请求失败，点我刷新试试！");
                        noData.setVisibility(View.VISIBLE);
                        hasData.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, so the picker must finish with resultCode 3 or
        // 4; a cancelled picker returns RESULT_CANCELED (0) or RESULT_OK (-1), which falls to
        // default and changes nothing.
        switch (resultCode) {
            case CONDITION_CODE1:
                // The result extra "data" must hold a GetTextbookListBean here; for a subject
                // change the unit list of the new subject is loaded again.
                GetTextbookListBean bean = (GetTextbookListBean) data.getSerializableExtra("data");
                String content = bean.getTextbookName();
                textbookId = bean.getTextbookId();
                condition1Content.setText(content);
                // The dialog is shown here because getUnitList does not open one itself.
                showDialog();
                getUnitList(textbookId);
                break;
            case CONDITION_CODE2:
                // A chapter change keeps textbookId and reloads only the knowledge-point data for
                // the new unit.
                GetUnitListBean bean1 = (GetUnitListBean) data.getSerializableExtra("data");
                unitId = bean1.getUnitId();
                condition2Content.setText(bean1.getUnitName());
                getKnoledgePointData(unitId);
                break;

            default:
                break;
        }
    }
}
