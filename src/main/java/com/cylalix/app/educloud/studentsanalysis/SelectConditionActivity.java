package com.cylalix.app.educloud.studentsanalysis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.studentsanalysis.adapter.ConditionAdapter;
import com.cylalix.app.educloud.studentsanalysis.bean.GetTextbookListBean;
import com.cylalix.app.educloud.studentsanalysis.bean.GetUnitListBean;
import com.cylalix.app.educloud.studentsanalysis.bean.GetstudentListBean;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a subject (code 3), a unit of "textBookId" (code 4) or a pupil of the class (code 5); the
 * choice goes back as the Serializable extra "data" with the code as the result code.
 */
public class SelectConditionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Also the request code and result code the caller checks. It must differ from
	 * SubjectKnowledgePointAnalysisActicity.CONDITION_CODE1 and CONDITION_CODE2, or the wrong
	 * picker opens.
	 */
	public static final int CONDITION_STUDENT = 5;

	private int code;
	private ConditionAdapter adapter;
	/**
	 * Holds one bean type per code. idOf and the caller's casts of "data" depend on that.
	 */
	private List<Object> list = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.students_analysis_second_condition);
		// A missing "code" extra opens the subject picker.
		code = getIntent().getIntExtra("code", SubjectKnowledgePointAnalysisActicity.CONDITION_CODE1);
		TextView title = (TextView) findViewById(R.id.title);
		if (code == SubjectKnowledgePointAnalysisActicity.CONDITION_CODE1) {
			title.setText("选择科目");
		} else if (code == SubjectKnowledgePointAnalysisActicity.CONDITION_CODE2) {
			title.setText("选择章节");
		} else {
			title.setText("选择学生");
		}
		((ImageButton) findViewById(R.id.rightBtn)).setVisibility(View.GONE);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.mListView);
		adapter = new ConditionAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The picked bean goes back with the picker's code as result code. The caller
				// drops any result whose code differs from its request code.
				data.putExtra("data", (Serializable) list.get(position));
				setResult(code, data);
				finish();
			}
		});
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
		params.addQueryStringParameter("userType", UserInfo.singleInstance().getUserType());
		params.addQueryStringParameter("classId", UserInfo.singleInstance().getClassId());
		String url;
		final String listName;
		final Type type;
		final String current;
		// Each code picks its endpoint, its JSON array key, its element type and the currently
		// chosen id used to mark a row.
		if (code == SubjectKnowledgePointAnalysisActicity.CONDITION_CODE1) {
			url = HttpActions.GET_TEXTBOOK_LIST;
			listName = "textbookList";
			type = new TypeToken<List<GetTextbookListBean>>() {}.getType();
			current = getIntent().getStringExtra("subjectId");
			// Only the subject list also sends the class name. The unit list instead needs the
			// chosen textbook.
			params.addQueryStringParameter("className", UserInfo.singleInstance().getClassName());
		} else if (code == SubjectKnowledgePointAnalysisActicity.CONDITION_CODE2) {
			url = HttpActions.GET_UNIT_LIST;
			listName = "unitList";
			type = new TypeToken<List<GetUnitListBean>>() {}.getType();
			current = getIntent().getStringExtra("unitId");
			params.addQueryStringParameter("textbookId", getIntent().getStringExtra("textBookId"));
		} else {
			url = HttpActions.GET_STUDENT_LIST;
			listName = "studentList";
			type = new TypeToken<List<GetstudentListBean>>() {}.getType();
			current = getIntent().getStringExtra("studentId");
		}
		HttpUtils http = new HttpUtils();
		// 60 s socket timeout.
		http.configSoTimeout(60 * 1000);
		http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissdialog();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// "000000" is the success code. On anything else the server's description or a
					// generic message is shown and the list keeps its old rows.
					if (!"000000".equals(json.optString("result"))) {
						String desc = json.optString("resultDesc");
						ToastUtil.showToast(SelectConditionActivity.this,
								TextUtils.isEmpty(desc) ? "网络请求失败，请稍后重试" : desc);
						return;
					}
					// A missing array key parses as an empty list. Any parse failure falls to the
					// catch and the generic toast.
					List<Object> items = new Gson().fromJson(json.optString(listName, "[]"), type);
					list.clear();
					list.addAll(items);
					// Marks the row whose id equals the current choice. The loop does not break,
					// so a later duplicate id wins. A null current marks nothing.
					for (int i = 0; i < list.size(); i++) {
						if (current != null && current.equals(idOf(list.get(i)))) {
							adapter.setCurrent(i);
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					ToastUtil.showToast(SelectConditionActivity.this, "网络请求失败，请稍后重试");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissdialog();
				ToastUtil.showToast(SelectConditionActivity.this, getString(R.string.msg_nonetwork));
			}
		});
	}

	/**
	 * Anything that is not a textbook or unit bean is cast to GetstudentListBean.
	 */
	private static String idOf(Object item) {
		if (item instanceof GetTextbookListBean) {
			return ((GetTextbookListBean) item).getTextbookId();
		} else if (item instanceof GetUnitListBean) {
			return ((GetUnitListBean) item).getUnitId();
		}
		return ((GetstudentListBean) item).getStudentId();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		}
	}
}
