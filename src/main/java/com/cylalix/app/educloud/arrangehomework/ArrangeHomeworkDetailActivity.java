/*
 * Shows a textbook's units and lessons so a teacher can pick topics and assign them as homework to
 * one class. On create it reads the class id, end time and textbook id from the launching intent.
 * With a textbook id it loads the catalog by GET with type "2"; without one it shows the
 * empty-state view. A scanned QR code reloads the catalog with type "1". The adapter shares the
 * list and the selection indices with the activity, and it supplies the checked topic ids and
 * lesson id that the confirm button posts.
 */
package com.cylalix.app.educloud.arrangehomework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.EduCloudActivity;
import com.cylalix.app.educloud.arrangehomework.adapter.ArrangeHomeWorkDetailsAdapter;
import com.cylalix.app.educloud.arrangehomework.bean.ArrangeHomeBean;
import com.cylalix.app.educloud.entity.CatalogInfo;
import com.cylalix.app.educloud.entity.LessonItem;
import com.cylalix.app.educloud.entity.UnitItem;
import com.cylalix.app.educloud.qrcodescan.CaptureActivity;
import com.cylalix.app.log.LogUtil;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrangeHomeworkDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Besides rendering, the adapter supplies the checked topic ids and the selected lesson id
	 * read in onClick, so the activity holds no selection of its own.
	 */
	ArrangeHomeWorkDetailsAdapter adapter;
	/**
	 * The same list instance is handed to the adapter, so the catalog callback refills it in place
	 * with clear/addAll and then only notifies the adapter.
	 */
	private List<UnitItem> mUintList;
	private ExpandableListView expandableListView;

	private ImageButton mBack, mRigthB;

	private TextView mTtile, mComfor;
	private View mNoData;
	private LinearLayout mCommit;
	private ImageView mIvScanqrcode;

	private String classid, endTime, userId, userType;
	
	/**
	 * Request code passed to the scanner activity.
	 */
	private int REQUESTCODE = 2;
	/**
	 * Key of the extra holding the scanned text in the scanner's result bundle.
	 */
	private static String QRCODE = "Qrcode";

	/**
	 * Last expanded group and last clicked child; every change is copied into the adapter with its
	 * setters, followed by notifyDataSetChanged.
	 */
	private int groudindex = 0, childindex = 0;

	private String textBookId = "";//教材版本id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrange_homework_detai);
		classid = getIntent().getStringExtra("classId");
		endTime = getIntent().getStringExtra("endTime");
		textBookId = getIntent().getStringExtra("textBookId");
		initUi();
		// A null or empty textBook id sends no request and leaves only the warning layout visible,
		// with the list and commit bar hidden.
		if(!TextUtils.isEmpty(textBookId)){
			LogUtil.lsw(textBookId);
			getXueAn("2", textBookId);
		}else{
			mNoData.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.GONE);
			mCommit.setVisibility(View.GONE);
		}
	}

	// 初始化ui
	private void initUi() {

		mNoData = findViewById(R.id.warn_layout);
		mCommit = (LinearLayout) findViewById(R.id.lly_commint);

		mComfor = (TextView) findViewById(R.id.tv_comfor_buzhi);

		mBack = (ImageButton) findViewById(R.id.leftBtn);
		mRigthB = (ImageButton) findViewById(R.id.rightBtn);
		mIvScanqrcode=(ImageView)findViewById(R.id.ivscanqrcode);

		mTtile = (TextView) findViewById(R.id.title);

		mTtile.setText("布置作业");

		mComfor.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mRigthB.setOnClickListener(this);
		mIvScanqrcode.setOnClickListener(this);

		// The confirm button starts disabled; the adapter receives this same view in its
		// constructor.
		mComfor.setEnabled(false);

		expandableListView = (ExpandableListView) findViewById(R.id.expandableList);
		mUintList = new ArrayList<UnitItem>();
		adapter = new ArrangeHomeWorkDetailsAdapter(
				ArrangeHomeworkDetailActivity.this, mUintList, mComfor);
		expandableListView.setAdapter(adapter);
		// 隐藏分组指示图标
		expandableListView.setGroupIndicator(null);

		// 设置可伸缩的列表
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// Collapses every other expanded group so that only the newly expanded one
						// stays open.
						for (int i = 0; i < adapter.getGroupCount(); i++) {
							if (expandableListView.isGroupExpanded(i)) {
								if (i != groupPosition) {
									expandableListView.collapseGroup(i);
								}
							}
						}

						groudindex = groupPosition;

						adapter.setGroudindex(groudindex);
						// childindex is not reset here, so expanding a new group pushes the child
						// position last chosen in the previous group.
						adapter.setChildindex(childindex);
						adapter.notifyDataSetChanged();
					}
				});

		// 点击子项时记录选中位置
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				groudindex = groupPosition;
				childindex = childPosition;

				adapter.setGroudindex(groudindex);
				adapter.setChildindex(childindex);
				adapter.notifyDataSetChanged();
				// Returning false leaves the list's default child-click handling in place.
				return false;
			}
		});

	}

	/**
	 * Posts the assignment as form body fields, with userType fixed to "1" and the socket timeout
	 * at 60000 ms, which is 60 seconds.
	 */
	private void getArrangeHome(String lessonid, String topicList) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", UserInfo.singleInstance().getUserId());
		params.addBodyParameter("userType", "1");
		params.addBodyParameter("endTime", endTime);
		params.addBodyParameter("topicList", topicList);

		params.addBodyParameter("lessonId", lessonid);
		params.addBodyParameter("classId", classid);

		HttpUtils http = new HttpUtils();
		http.configSoTimeout(60000);
		http.send(HttpRequest.HttpMethod.POST, HttpActions.ASSING_HOMEWORK, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						setDialogMesssage("正在布置...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissdialog();
						LogUtil.lsw("ArrangeHome" + responseInfo.result);
						try {
							String result = new JSONObject(responseInfo.result)
									.getString("result");
							System.out.println("result = " + result);
							// Only the code "000000" counts as success; any other value shows the
							// failure toast. A body without a "result" key throws JSONException,
							// which is only printed, so no toast appears.
							if (result.equals("000000")) {

								ToastUtil.showToast(
										ArrangeHomeworkDetailActivity.this,
										"布置作业成功");

								// Posts a plain String event; any subscriber registered for String
								// events on the default bus receives it.
								EventBus.getDefault().post("publishhomeworknotify");

								Intent mIntent = new Intent(
										ArrangeHomeworkDetailActivity.this,
										EduCloudActivity.class);
								startActivity(mIntent);
								// Opens the main EduCloud screen and closes this one, so back does
								// not return to the finished assignment.
								finish();
							} else {
								ToastUtil.showToast(
										ArrangeHomeworkDetailActivity.this,
										"布置作业失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissdialog();
						ToastUtil.showToast(ArrangeHomeworkDetailActivity.this
								, getString(R.string.msg_nonetwork));
					}
				});
	}

	/**
	 * Loads the unit/lesson catalog by GET query string; type "2" is used with the textbook id and
	 * type "1" with the scanned QR text.
	 */
	private void getXueAn(String type, String value) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", UserInfo.singleInstance()
				.getUserId());
		params.addQueryStringParameter("userType", "1");
		params.addQueryStringParameter("classId", classid);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("value", value);

		HttpUtils http = new HttpUtils();
		http.configSoTimeout(60000);
		http.send(HttpRequest.HttpMethod.GET, HttpActions.GET_HOMEWORK_UNIT, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						setDialogMesssage("获取教材...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						if (isUploading) {
							if (total == current) {
								ToastUtil.showToast(
										ArrangeHomeworkDetailActivity.this,
										"正在获取");
							}
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissdialog();
						LogUtil.lsw(responseInfo.result);
						// An empty body is handled like a network error: toast, empty state shown,
						// list and commit bar hidden.
						if (!TextUtils.isEmpty(responseInfo.result)) {
							Gson mg = new Gson();
							// Any parse exception, including a null unit list passed to addAll, is
							// only printed, and the views are left as they were.
							try {
								CatalogInfo catalog = mg.fromJson(
										responseInfo.result, CatalogInfo.class);
								if ("000000".equals(catalog.getResult())) {

									mNoData.setVisibility(View.GONE);
									expandableListView
											.setVisibility(View.VISIBLE);
									mCommit.setVisibility(View.VISIBLE);

									mUintList.clear();
									mUintList.addAll(catalog.getUnitList());

									String curLessonId = catalog
											.getCurLessonId();
									if (mUintList.size() > 0) {
										// Searches every unit for the server's current lesson id,
										// ignoring case. If it sits at unit 1, lesson 3, then
										// group 1 is expanded, groudindex becomes 1 and childindex
										// becomes 3. A later match would overwrite an earlier one.
										if (curLessonId != null
												&& !TextUtils
														.isEmpty(curLessonId)) {
											for (int k = 0; k < mUintList
													.size(); k++) {
												List<LessonItem> lessonList = mUintList
														.get(k).getLessonList();
												if (lessonList != null
														&& lessonList.size() > 0) {
													for (int h = 0; h < lessonList
															.size(); h++) {
														if (curLessonId
																.equalsIgnoreCase(lessonList
																		.get(h)
																		.getLessonId())) {
															// expandGroup runs the expand listener, which
															// collapses other groups and sets the adapter
															// indices; the lines below then overwrite those
															// indices with the found position.
															expandableListView
																	.expandGroup(k);
															childindex = h;
															groudindex = k;
															adapter.setGroudindex(groudindex);
															adapter.setChildindex(childindex);
															adapter.notifyDataSetChanged();
														}
													}
												}
											}
										} else {
											// With no current lesson id the first unit is opened,
											// and the indices keep their previous values.
											expandableListView.expandGroup(0);
										}
									}
									adapter.notifyDataSetChanged();

								} else {
									ToastUtil.showToast(
											ArrangeHomeworkDetailActivity.this,
											"获取目录失败！");
									mNoData.setVisibility(View.VISIBLE);
									expandableListView
											.setVisibility(View.GONE);
									mCommit.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							ToastUtil.showToast(
									ArrangeHomeworkDetailActivity.this,
									"网络请求失败，请稍后重试");
							mNoData.setVisibility(View.VISIBLE);
							expandableListView.setVisibility(View.GONE);
							mCommit.setVisibility(View.GONE);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Shows the HTTP library's own failure message, not the no-network string
						// used when assigning.
						dismissdialog();
						ToastUtil.showToast(
								ArrangeHomeworkDetailActivity.this, msg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_comfor_buzhi) {
			// The adapter supplies the checked topics and the lesson they belong to.
			List<String> checkTopicId = adapter.getCheckTopicId();
			String lessonid = adapter.getLessonId();
			Gson mg = new Gson();
			String topicList = "";

			List<ArrangeHomeBean> mArrangeHome = new ArrayList<ArrangeHomeBean>();
			if (checkTopicId != null && checkTopicId.size() > 0) {
				// Wraps each checked id in its own bean, and Gson turns the list into a JSON array
				// with one object per id.
				for (int i = 0; i < checkTopicId.size(); i++) {
					LogUtil.lsw(checkTopicId.get(i).toString());
					ArrangeHomeBean mArrangeHomeBean = new ArrangeHomeBean();
					mArrangeHomeBean.setTopicId(checkTopicId.get(i).toString());
					mArrangeHome.add(mArrangeHomeBean);
				}
				topicList = mg.toJson(mArrangeHome);
			}

			LogUtil.lsw("lessonid = " + lessonid);
			LogUtil.lsw("topicList = " + topicList);

			// topicList stays empty when nothing is checked, so no request is sent and only the
			// long toast appears.
			if (!TextUtils.isEmpty(topicList)) {
				getArrangeHome(lessonid, topicList);
			} else {
				ToastUtil.showLongToast(getApplicationContext(), "请您选择需要布置的题目！");
			}

			return;
		} else if (id == R.id.leftBtn) {
			finish();
			return;
		} else if (id == R.id.rightBtn || id == R.id.ivscanqrcode) {
			Intent capIntent = new Intent(this, CaptureActivity.class);
			capIntent.setAction(CaptureActivity.ACTION_GETQRCODE);
			startActivityForResult(capIntent, REQUESTCODE);
		}

	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data){  
	    // Only RESULT_OK is acted on; a cancelled scan or any other result code changes nothing.
	    switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String qrecode = bundle.getString(QRCODE);
			LogUtil.lsw(qrecode);
			// Reloads the catalog from the scanned value, replacing the list just as the textbook
			// load does.
			getXueAn("1", qrecode);
			break;

		default:
			break;

		}
	}  

}
