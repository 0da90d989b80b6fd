package com.cylalix.app.educloud.studentsanalysis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.cylalix.app.educloud.studentsanalysis.bean.MyErrorSubjectListBean;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pupil's mistake book: the subjects that hold wrong questions; one opens its questions by unit.
 */
public class StudentsSubjectListActicity extends BaseActivity implements View.OnClickListener {

	private List<MyErrorSubjectListBean> list = new ArrayList<MyErrorSubjectListBean>();
	private ArrayAdapter<MyErrorSubjectListBean> adapter;
	private TextView noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.students_analysis_first);
		((TextView) findViewById(R.id.title)).setText("错题本");
		findViewById(R.id.rightBtn).setVisibility(View.GONE);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		noData = (TextView) findViewById(R.id.noData);
		// Tapping the empty or failure message loads again.
		noData.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.mListView);
		// The row text is set to the subject name, replacing the bean's toString that ArrayAdapter
		// puts in R.id.name.
		adapter = new ArrayAdapter<MyErrorSubjectListBean>(this, R.layout.students_analysis_first_item, R.id.name, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(R.id.name)).setText(getItem(position).getSubjectName());
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StudentsSubjectListActicity.this, WrongQuestionActivity.class);
				intent.putExtra("myErrorSubjectListBean", list.get(position));
				startActivity(intent);
			}
		});
		loadData();
	}

	private void loadData() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", UserInfo.singleInstance().getUserId());
		params.addQueryStringParameter("userType", UserInfo.singleInstance().getUserType());
		params.addQueryStringParameter("classId", UserInfo.singleInstance().getClassId());
		HttpUtils http = new HttpUtils();
		http.configSoTimeout(60 * 1000);
		http.send(HttpRequest.HttpMethod.GET, HttpActions.MY_ERROR_TEXTBOOK_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// Hidden while loading. It shows again only when the list ends up empty or the
				// request fails.
				noData.setVisibility(View.GONE);
				showDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissdialog();
				// Cleared before parsing, so a non-success reply or parse error ends with the
				// empty message and its retry tap.
				list.clear();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if ("000000".equals(json.optString("result"))) {
						List<MyErrorSubjectListBean> items = new Gson().fromJson(json.optString("textbookList", "[]"),
								new TypeToken<List<MyErrorSubjectListBean>>() {}.getType());
						list.addAll(items);
					} else if (!TextUtils.isEmpty(json.optString("resultDesc"))) {
						ToastUtil.showToast(StudentsSubjectListActicity.this, json.optString("resultDesc"));
					}
				} catch (Exception e) {
					ToastUtil.showToast(StudentsSubjectListActicity.this, "网络请求失败，请稍后重试");
				}
				adapter.notifyDataSetChanged();
				// Also reached after a server error or parse failure, with the same "no wrong
				// questions" text.
				if (list.isEmpty()) {
					noData.setText("暂无错题，点我刷新试试！");
					noData.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissdialog();
				noData.setText("网络请求失败，点我刷新试试！");
				noData.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leftBtn) {
			finish();
		} else if (v.getId() == R.id.noData) {
			loadData();
		}
	}
}
