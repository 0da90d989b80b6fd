/*
 * Shows one subject's wrong questions as an expandable list grouped by unit. The subject arrives
 * as a serialized intent extra. Each time the screen resumes, a GET request sends the signed-in
 * user's and class's details plus the subject's textbook id, and Gson parses the reply into unit
 * groups. The groups go into titleList, the same list object the adapter reads, so filling it and
 * notifying the adapter redraws the list. Expanding a group collapses the others and tells the
 * adapter which group and child to draw in full.
 */
package com.cylalix.app.educloud.studentsanalysis;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.studentsanalysis.adapter.ExpandableListViewAdapter;
import com.cylalix.app.educloud.studentsanalysis.bean.MyErrorSubjectListBean;
import com.cylalix.app.educloud.studentsanalysis.bean.WrongQuestionBean;
import com.cylalix.app.educloud.studentsanalysis.bean.WrongQuestionTitleBean;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.util.ArrayList;
import java.util.List;

public class WrongQuestionActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton leftButton;
    private ImageButton rightBtn;
    private TextView mTitleView;
    /**
     * Set once in initView from the intent; its subject name titles the screen and its textbook id
     * scopes the request.
     */
    private MyErrorSubjectListBean myErrorSubjectListBean;
    private ExpandableListView expandableListView;
    private ExpandableListViewAdapter adapter;
    /**
     * Shared by reference with the adapter, so it must be changed in place (clear, addAll) rather
     * than replaced, or the adapter would keep showing the old list.
     */
    private List<WrongQuestionTitleBean> titleList = new ArrayList<>();

    /**
     * Selected group and child, mirrored into the adapter; the child is reset to 0 on each
     * expansion, so only the first child row of the open group draws its topics.
     */
    private int groudindex = 0;
    private int childindex = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.students_analysis_wrong_question);
        initView();
    }

    private void initView() {
        // Must run before anything reads the bean; a launch without this extra leaves it null and
        // the title line below throws.
        myErrorSubjectListBean = (MyErrorSubjectListBean) getIntent().getSerializableExtra(
                "myErrorSubjectListBean");
        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(myErrorSubjectListBean.getSubjectName() + "错题");
        rightBtn = (ImageButton) findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.GONE);
        leftButton = (ImageButton) findViewById(R.id.leftBtn);
        leftButton.setOnClickListener(this);

        expandableListView = (ExpandableListView) findViewById(R.id.expandableList);
        adapter = new ExpandableListViewAdapter(this, titleList);
        expandableListView.setAdapter(adapter);
        // Removes the default group arrow; the adapter draws its own up or down arrow beside each
        // unit name.
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other open group so at most one unit is expanded at a time.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    if (i != groupPosition && expandableListView.isGroupExpanded(i)) {
                        expandableListView.collapseGroup(i);
                    }
                }
                groudindex = groupPosition;
                childindex = 0;
                adapter.setGroudindex(groudindex);
                adapter.setChildindex(childindex);
                // Redraws so the newly chosen group's first child shows its topic grid and any
                // grid shown earlier is hidden.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from the topic detail screen; onStart clears
        // the old groups first, so a reload does not duplicate them.
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
        params.addQueryStringParameter("usertype", UserInfo.singleInstance().getUserType());
        params.addQueryStringParameter("classId", UserInfo.singleInstance().getClassId());
        params.addQueryStringParameter("className", UserInfo.singleInstance().getClassName());
        params.addQueryStringParameter("textbookId", myErrorSubjectListBean.getTextbookId());
        HttpUtils http = new HttpUtils();
        http.configSoTimeout(60000);
        http.send(HttpRequest.HttpMethod.GET, HttpActions.MY_ERRORANSWER_LIST, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The progress dialog opened in onStart is closed before any branch runs,
                        // including the error ones.
                        dismissdialog();
                        String respJson = responseInfo.result;
                        if (!TextUtils.isEmpty(respJson)) {
                            Log.i("WrongQuestionActivity", respJson);
                            Gson gson = new Gson();
                            WrongQuestionBean wrongQuestionBean;
                            // Malformed JSON ends here with a generic failure toast and leaves the
                            // list empty, as onStart cleared it.
                            try {
                                wrongQuestionBean = gson.fromJson(respJson,
                                        WrongQuestionBean.class);
                            } catch (JsonParseException e) {
                                ToastUtil.showToast(WrongQuestionActivity.this, "网络请求失败，请稍后重试");
                                return;
                            }
                            String result = wrongQuestionBean.getResult();
                            // Only a result code equal to the string "000000" counts as success;
                            // any other code shows the server's description, or a generic message
                            // when that is empty.
                            if ("000000".equals(result)) {
                                if (wrongQuestionBean.getUnitList() != null) {
                                    // Appends to the list emptied in onStart, so the list holds
                                    // exactly this response's units.
                                    titleList.addAll(wrongQuestionBean.getUnitList());
                                    adapter.notifyDataSetChanged();
                                    // Expanding group 0 fires the expand listener, which selects
                                    // that unit and its first child so its topics show at once; a
                                    // reply with no units expands nothing.
                                    if (adapter.getGroupCount() > 0) {
                                        expandableListView.expandGroup(0);
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(wrongQuestionBean.getResultdesc())) {
                                    ToastUtil.showToast(WrongQuestionActivity.this,
                                            wrongQuestionBean.getResultdesc());
                                } else {
                                    ToastUtil.showToast(WrongQuestionActivity.this, "网络请求失败，请稍后重试");
                                }
                            }
                        } else {
                            ToastUtil.showToast(WrongQuestionActivity.this, "网络请求失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onStart() {
                        // Runs before the request is sent; clearing here rather than in onSuccess
                        // also empties the screen when the request later fails.
                        titleList.clear();
                        adapter.notifyDataSetChanged();
                        showDialog();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismissdialog();
                        // Shows the library's failure message when there is one, else the string
                        // resource for no network.
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(WrongQuestionActivity.this, msg);
                        } else {
                            ToastUtil.showToast(WrongQuestionActivity.this,
                                    getString(R.string.msg_nonetwork));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        default:
            break;
        }

    }

}
