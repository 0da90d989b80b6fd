package com.cylalix.app.educloud.studentsanalysis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import com.cylalix.app.educloud.studentsanalysis.bean.GetUnitListBean;
import com.cylalix.app.educloud.studentsanalysis.bean.GetstudentListBean;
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
 * The teacher's knowledge point analysis of the current class: pick a subject and a unit, see the
 * class rates (chart and list) and, once a pupil is picked, that pupil's rates beside them.
 */
public class StudentsAnalysisFirstActicity extends BaseActivity implements View.OnClickListener {

	private TextView condition1Content;
	private TextView condition2Content;
	private TextView studentName;
	private TextView student;
	private TextView noData;
	private View hasData;
	private LinearLayout llSpider;
	private LinearLayout studentChart;
	private SpiderWebChart spiderwebchart;
	private KnowledgePointAnalyzeAdapter classAdapter;
	private KnowledgePointAnalyzeAdapter studentAdapter;
	private List<KnowLedgePointAnalysisBean> classList = new ArrayList<KnowLedgePointAnalysisBean>();
	private List<KnowLedgePointAnalysisBean> studentList = new ArrayList<KnowLedgePointAnalysisBean>();
	/**
	 * Start empty; empty means not chosen yet. The isEmpty checks and the query parameters rely on
	 * that.
	 */
	private String textbookId = "";
	private String unitId = "";
	private String studentId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.students_analysis_second);
		((TextView) findViewById(R.id.title)).setText("知识点分析");
		findViewById(R.id.rightBtn).setVisibility(View.GONE);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.condition1).setOnClickListener(this);
		findViewById(R.id.condition2).setOnClickListener(this);
		View chooseStudent = findViewById(R.id.lly_choose_student);
		chooseStudent.setVisibility(View.VISIBLE);
		chooseStudent.setOnClickListener(this);
		((TextView) findViewById(R.id.condition1Name)).setText("科目");
		((TextView) findViewById(R.id.condition2Name)).setText("章节");
		condition1Content = (TextView) findViewById(R.id.condition1Content);
		condition2Content = (TextView) findViewById(R.id.condition2Content);
		studentName = (TextView) findViewById(R.id.studentName);
		studentName.setText("选择学生");
		student = (TextView) findViewById(R.id.student);
		hasData = findViewById(R.id.hasData);
		noData = (TextView) findViewById(R.id.noData);
		noData.setVisibility(View.VISIBLE);
		noData.setText("请选择科目和章节");
		hasData.setVisibility(View.GONE);
		llSpider = (LinearLayout) findViewById(R.id.ll_spider);
		studentChart = (LinearLayout) findViewById(R.id.studentChart);
		studentChart.setVisibility(View.GONE);
		findViewById(R.id.calssChart).setVisibility(View.VISIBLE);
		spiderwebchart = (SpiderWebChart) findViewById(R.id.spiderwebchart);
		int width = DisplayUtil.getScreenWidth(getApplicationContext());
		// Height equals the screen width in pixels, so the chart is square.
		spiderwebchart.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));
		spiderwebchart.setTextSize(DisplayUtil.sp2px(this, 12.0F));
		spiderwebchart.setTopTextLineSpacing(DisplayUtil.dip2px(this, 20.0F));
		spiderwebchart.setMoveHorizontal(DisplayUtil.dip2px(this, 40.0F));
		classAdapter = new KnowledgePointAnalyzeAdapter(this, KnowledgePointAnalyzeAdapter.TYPE_CLASS, classList);
		((MyListView) findViewById(R.id.classListView)).setAdapter(classAdapter);
		studentAdapter = new KnowledgePointAnalyzeAdapter(this, KnowledgePointAnalyzeAdapter.TYPE_STUDENT, studentList);
		((MyListView) findViewById(R.id.studentListView)).setAdapter(studentAdapter);
	}

	/**
	 * The code is both the request code and the picker mode. textbookId goes out as "subjectId",
	 * to mark the current subject, and as "textBookId", to load its units.
	 */
	private void select(int code) {
		Intent intent = new Intent(this, SelectConditionActivity.class);
		intent.putExtra("code", code);
		intent.putExtra("subjectId", textbookId);
		intent.putExtra("textBookId", textbookId);
		intent.putExtra("unitId", unitId);
		intent.putExtra("studentId", studentId);
		startActivityForResult(intent, code);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftBtn) {
			finish();
		} else if (id == R.id.condition1) {
			select(SubjectKnowledgePointAnalysisActicity.CONDITION_CODE1);
		} else if (id == R.id.condition2) {
			// Units belong to a textbook, so the unit picker needs a subject first.
			if (TextUtils.isEmpty(textbookId)) {
				ToastUtil.showToast(this, "请先选择科目");
			} else {
				select(SubjectKnowledgePointAnalysisActicity.CONDITION_CODE2);
			}
		} else if (id == R.id.lly_choose_student) {
			select(SelectConditionActivity.CONDITION_STUDENT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from the picker gives no data and RESULT_CANCELED. Either check drops it.
		if (data == null || resultCode != requestCode) {
			return;
		}
		if (resultCode == SubjectKnowledgePointAnalysisActicity.CONDITION_CODE1) {
			GetTextbookListBean bean = (GetTextbookListBean) data.getSerializableExtra("data");
			// A new subject makes the old unit invalid, so the unit is cleared. No reload happens
			// until a unit is picked again.
			textbookId = bean.getTextbookId();
			condition1Content.setText(bean.getTextbookName());
			unitId = "";
			condition2Content.setText("");
		} else if (resultCode == SubjectKnowledgePointAnalysisActicity.CONDITION_CODE2) {
			GetUnitListBean bean = (GetUnitListBean) data.getSerializableExtra("data");
			unitId = bean.getUnitId();
			condition2Content.setText(bean.getUnitName());
		} else if (resultCode == SelectConditionActivity.CONDITION_STUDENT) {
			// Picking a pupil first only stores the choice. It is used once subject and unit are
			// both set.
			GetstudentListBean bean = (GetstudentListBean) data.getSerializableExtra("data");
			studentId = bean.getStudentId();
			studentName.setText(bean.getStudentName());
			student.setText(bean.getStudentName() + "得分率");
		}
		// The analysis needs both subject and unit.
		if (!TextUtils.isEmpty(textbookId) && !TextUtils.isEmpty(unitId)) {
			loadData();
		}
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
		params.addQueryStringParameter("userType", UserInfo.singleInstance().getUserType());
		params.addQueryStringParameter("classId", UserInfo.singleInstance().getClassId());
		params.addQueryStringParameter("textbookId", textbookId);
		params.addQueryStringParameter("unitId", unitId);
		// Empty when no pupil is chosen. The reply is then shown as class data only.
		params.addQueryStringParameter("studentId", studentId);
		params.addQueryStringParameter("type", "1");
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(60 * 1000);
		http.send(HttpRequest.HttpMethod.GET, HttpActions.KNOWLEDGE_POINT_ANALYSIS, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissdialog();
				KnowledgePointAnalysisResultBean resultBean = null;
				// An unparseable body leaves resultBean null and shows the same failure toast as a
				// non-success result.
				try {
					resultBean = new Gson().fromJson(responseInfo.result, KnowledgePointAnalysisResultBean.class);
				} catch (Exception e) {
				}
				if (resultBean == null || !"000000".equals(resultBean.getResult())) {
					ToastUtil.showToast(StudentsAnalysisFirstActicity.this, resultBean != null
							&& !TextUtils.isEmpty(resultBean.getResultDesc()) ? resultBean.getResultDesc() : "网络请求失败，请稍后重试");
					return;
				}
				List<KnowLedgePointAnalysisBean> data = resultBean.getKnowLedgePointList();
				// The adapters hold these same list objects, so the lists are cleared and
				// refilled, never replaced. Clearing first drops rows from the previous query.
				classList.clear();
				studentList.clear();
				if (data == null || data.isEmpty()) {
					hasData.setVisibility(View.GONE);
					noData.setVisibility(View.VISIBLE);
					noData.setText("暂无知识点分析");
				} else {
					hasData.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
					boolean withStudent = !TextUtils.isEmpty(studentId);
					// The same beans are sorted in two copies, by class rate and by pupil rate.
					// data keeps the server order for the chart.
					classList.addAll(data);
					Collections.sort(classList, new KnowledgePointComparator(KnowledgePointComparator.TYPE_CLASS));
					if (withStudent) {
						studentList.addAll(data);
						Collections.sort(studentList, new KnowledgePointComparator(KnowledgePointComparator.TYPE_STUDENT));
					}
					studentChart.setVisibility(withStudent ? View.VISIBLE : View.GONE);
					// Fewer than 3 points hides the spider chart. The lists still show them.
					if (data.size() >= 3) {
						llSpider.setVisibility(View.VISIBLE);
						spiderwebchart.setLongtitudeNum(data.size());
						spiderwebchart.setData(data, withStudent ? 2 : 0);
					} else {
						llSpider.setVisibility(View.GONE);
					}
				}
				// Both adapters are notified even on empty data, so the cleared rows disappear.
				classAdapter.notifyDataSetChanged();
				studentAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissdialog();
				ToastUtil.showToast(StudentsAnalysisFirstActicity.this, getString(R.string.msg_nonetwork));
			}
		});
	}
}
