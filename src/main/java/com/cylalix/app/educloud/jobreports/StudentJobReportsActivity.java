/*
 * Shows one student's homework report. It reads ids and the homework type from the launching
 * Intent, binds the views, then sends one GET request and fills the screen from the JSON reply.
 * The reply's topic list is split by topic type into three groups, and each group becomes a row of
 * tappable badges in its own FlowLayout, or its section is hidden when the group is empty. Each
 * badge carries its TopicItem as its view tag. Badges are added only after mJobReportDetail is
 * assigned, so onClick can read it when a badge is tapped.
 */
package com.cylalix.app.educloud.jobreports;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.jobreports.bean.StudentJobReportDetailsBean;
import com.cylalix.app.educloud.topicdetail.TopicDetailActivity;
import com.cylalix.app.log.LogUtil;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.ui.widget.FlowLayout;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生作业详情界面
 */
public class StudentJobReportsActivity extends BaseActivity implements
		OnClickListener {

	private ImageButton mBack;
	/**
	 * mNosubmittotal and mNosubmitTotal are both bound to the same view, tv_nosubmittotal.
	 */
	private TextView mTtile , mHomeworkname ,mCorrectedTopic,mFlag,mRigthTitle,mSubjectiveCorrect,mSubjectiveCorrectValue,mObjectiveCorrect,
	mObjectiveCorrectValue,mMultimediaCorrect,mMultimediaCorrectValue,mWancheng,mNosubmittotal,mNosubmitTotal;
	private TextView mRigthRate,mPublictime;
	private ImageButton mRigthB;
	private ImageView mRigthV;
	private RelativeLayout mcompletion;
	private FlowLayout mChooseFlowLayout,mASFlowLayout,mMultimedia;
	private View mReportContentView,mObjective,mSubjective,mMultimediaShow,mDivider1,mDivider2,mView1,mView2;
	private LinearLayout mObjectiveLly,mSubjectiveLly,mMultimediaShowLly;
	
	private ImageView mIcon;

	/**
	 * mHomeworkType stays "1" unless the Intent supplies a non-empty homeworkType.
	 */
	private String homeworkid, userId = "",userName, mHomeworkType = "1";
	/**
	 * When non-empty, this id takes precedence over homeworkid, both in the request and in the
	 * extras passed on a badge click.
	 */
	private String myhomeworkid;
	/**
	 * Assigned only in the request's success callback and read by onClick to build the detail
	 * Intent.
	 */
	private StudentJobReportDetailsBean mJobReportDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_reports);
		homeworkid = getIntent().getStringExtra("homeworkId");
		myhomeworkid = getIntent().getStringExtra("myhomeworkId");
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		String homeworktype=getIntent().getStringExtra("homeworkType");
		if (!TextUtils.isEmpty(homeworktype)) {
			mHomeworkType=homeworktype;
		}
		// The views must be bound before the request starts, because its callbacks write straight
		// into them.
		iniUI();
		getJobReport();
	}

	private void iniUI() {
		mReportContentView =findViewById(R.id.reportContentView);
		mTtile = (TextView) findViewById(R.id.title);
		// String concatenation turns a missing userName extra into the text "null" in the title.
		mTtile.setText(userName+"的作业");
		mRigthB = (ImageButton) findViewById(R.id.rightBtn);
		mRigthB.setVisibility(View.INVISIBLE);
		mRigthV = (ImageView) findViewById(R.id.iv_rigth);
		mRigthV.setVisibility(View.INVISIBLE);

		mcompletion = (RelativeLayout) findViewById(R.id.rly_completion);
		mcompletion.setVisibility(View.GONE);

		mBack = (ImageButton) findViewById(R.id.leftBtn);

		mBack.setOnClickListener(this);

		mChooseFlowLayout = (FlowLayout) findViewById(R.id.fl_choose);
		mASFlowLayout = (FlowLayout) findViewById(R.id.fl_answer_question);
		mMultimedia = (FlowLayout) findViewById(R.id.fl_multimedia);

		mObjective = findViewById(R.id.rly_Objective);
		mSubjective = findViewById(R.id.rly_Subjective);
		mMultimediaShow = findViewById(R.id.rly_multimedia); 
		mDivider1=findViewById(R.id.divider1);
		mDivider2=findViewById(R.id.divider2);
		mObjectiveLly=(LinearLayout) findViewById(R.id.lly_multiple_choice);
		mSubjectiveLly=(LinearLayout) findViewById(R.id.lly_answer_questions);
		mMultimediaShowLly=(LinearLayout) findViewById(R.id.lly_multimedia);
		
		mHomeworkname = (TextView) findViewById(R.id.tv_homeworkname);
		mPublictime = (TextView) findViewById(R.id.tv_publictime);
		mRigthRate = (TextView) findViewById(R.id.tv_rigth_rate);
		mCorrectedTopic=(TextView) findViewById(R.id.tv_corrected_topic);
		mNosubmitTotal=(TextView) findViewById(R.id.tv_nosubmittotal);
		
		mFlag = (TextView) findViewById(R.id.tv_flag);
		mRigthTitle = (TextView) findViewById(R.id.tv_rigth); 
		mSubjectiveCorrect = (TextView) findViewById(R.id.tv_subjective_correct);
		mSubjectiveCorrectValue=(TextView) findViewById(R.id.tv_multiple_choice_value);
		mObjectiveCorrect=(TextView) findViewById(R.id.tv_objective_correct);
		mObjectiveCorrectValue=(TextView) findViewById(R.id.tv_answer_questions);
		mMultimediaCorrect=(TextView) findViewById(R.id.tv_multimedia_correct);
		mMultimediaCorrectValue=(TextView) findViewById(R.id.tv_multimedia);
		// The per-section correctness labels start hidden and nothing below makes them visible
		// again.
		mSubjectiveCorrect.setVisibility(View.INVISIBLE);
		mSubjectiveCorrectValue.setVisibility(View.INVISIBLE);
		mObjectiveCorrect.setVisibility(View.INVISIBLE);
		mObjectiveCorrectValue.setVisibility(View.INVISIBLE);
		mMultimediaCorrect.setVisibility(View.INVISIBLE);
		mMultimediaCorrectValue.setVisibility(View.INVISIBLE);
		
		mView1 =findViewById(R.id.view1); 
		mView2=findViewById(R.id.view2); 
		mView1.setVisibility(View.GONE);
		mView2.setVisibility(View.GONE);
		mWancheng=(TextView) findViewById(R.id.tv_wancheng);
		mNosubmittotal=(TextView) findViewById(R.id.tv_nosubmittotal);
		mIcon=(ImageView) findViewById(R.id.iv_icon_r);
		mWancheng.setText("答题情况");
		mNosubmittotal.setVisibility(View.INVISIBLE);
		mIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化选择题按钮
	 */
	private void initChoose(List<TopicItem> topicList) {
		// Each objective topic becomes one inflated class_completion badge. Only status "6" uses
		// correctResult: "0" gives the right icon, "1" the error icon and "2" the partly-right
		// icon, while any other result leaves the background unset. For example, status "3" gets
		// no_marking, and status "6" with result "1" gets the error icon with the name hidden.
		if (topicList != null && topicList.size()>0) {
			for (int i = 0; i < topicList.size(); i++) {
				
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				pm.gravity = Gravity.CENTER_HORIZONTAL;
				// setMargins takes pixels, so spacing differs between screen densities.
				pm.setMargins(25, 10, 10, 0);
				// The view is inflated with no parent, so the layout params it needs are set
				// explicitly on the next line.
				View view = LayoutInflater.from(this).inflate(
						R.layout.class_completion, null);
				view.setLayoutParams(pm);

				ImageView mImageView = (ImageView) view
						.findViewById(R.id.iv_right_no);
				TextView mName=(TextView) view.findViewById(R.id.tv_name);
				String topicstatus=topicList.get(i).getTopicStatus();

				String correctResult = topicList.get(i).getCorrectResult();
				if (!"6".equalsIgnoreCase(topicstatus)) {
					mImageView.setBackground(getResources().getDrawable(
							R.drawable.no_marking));
				}else {
					mName.setVisibility(View.INVISIBLE);
					if ("0".equalsIgnoreCase(correctResult)) {
						mImageView.setBackground(getResources().getDrawable(
								R.drawable.job_reports_rigth));
					} else if ("1".equalsIgnoreCase(correctResult)) {
						mImageView.setBackground(getResources().getDrawable(
								R.drawable.job_reports_error));
					} else if ("2".equalsIgnoreCase(correctResult)){
						mImageView.setBackground(getResources().getDrawable(
								R.drawable.student_semi));
					}
				}
				TextView mTextView = (TextView) view
						.findViewById(R.id.tv_number);
				mTextView.setText(topicList.get(i).getTopicNum());
				// The tag is the same TopicItem instance held in mJobReportDetail's list, which
				// lets onClick find its position with indexOf.
				view.setTag(topicList.get(i));
				view.setOnClickListener(this);
				mChooseFlowLayout.addView(view);
			}
		}else{
			// A null or empty group hides both the section header and its row.
			mObjective.setVisibility(View.GONE);
			mObjectiveLly.setVisibility(View.GONE);
		}
	}

	/**
	 * Works like initChoose for question-and-answer topics, with one difference: unmarked badges
	 * show their name label only when the homework type is "1". The first divider appears only
	 * when this group has at least one topic.
	 */
	private void initAs(List<TopicItem> asTopicList) {
		if (asTopicList != null && asTopicList.size()>0) {
			for (int i = 0; i < asTopicList.size(); i++) {
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				pm.gravity = Gravity.CENTER_HORIZONTAL;
				pm.setMargins(25, 10, 10, 0);
				View view = LayoutInflater.from(this).inflate(
						R.layout.class_completion, null);
				view.setLayoutParams(pm);

				ImageView mImageView = (ImageView) view
						.findViewById(R.id.iv_right_no);
				TextView mName=(TextView) view.findViewById(R.id.tv_name);
				String correctResult = asTopicList.get(i).getCorrectResult();
				String topicstatus=asTopicList.get(i).getTopicStatus();
				if (!"6".equalsIgnoreCase(topicstatus)) {
					mImageView.setBackground(getResources().getDrawable(
							R.drawable.no_marking));
					if ("1".equals(mHomeworkType)) {
						mName.setVisibility(View.VISIBLE);
					}else {
						mName.setVisibility(View.INVISIBLE);
					}
				}else {
					mName.setVisibility(View.INVISIBLE);
					if ("0".equalsIgnoreCase(correctResult)) {
						mImageView.setBackground(getResources().getDrawable(
								R.drawable.job_reports_rigth));
					} else if ("1".equalsIgnoreCase(correctResult)){
						mImageView.setBackground(getResources().getDrawable(
								R.drawable.job_reports_error));
					} else if ("2".equalsIgnoreCase(correctResult)){
						mImageView.setBackground(getResources().getDrawable(
								R.drawable.student_semi));
					}
				}
				TextView mTextView = (TextView) view
						.findViewById(R.id.tv_number);
				mTextView.setText(asTopicList.get(i).getTopicNum());
				view.setTag(asTopicList.get(i));
				view.setOnClickListener(this);
				mASFlowLayout.addView(view);
			}
			mDivider1.setVisibility(View.VISIBLE);
		}else{
			mSubjective.setVisibility(View.GONE);
			mSubjectiveLly.setVisibility(View.GONE);
		}
	}

	/**
	 * The badge icon depends only on subType: "32" is video, "31" audio and "33" image, and any
	 * other value leaves no background. Topic status and correctResult are ignored here and the
	 * name label is always hidden.
	 */
	private void initmultimedia(List<TopicItem> multimediaTopicList) {
		if (multimediaTopicList != null && multimediaTopicList.size()>0) {
			for (int i = 0; i < multimediaTopicList.size(); i++) {
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				pm.gravity = Gravity.CENTER_HORIZONTAL;
				pm.setMargins(25, 10, 10, 0);
				View view = LayoutInflater.from(this).inflate(
						R.layout.class_completion, null);
				view.setLayoutParams(pm);

				ImageView mImageView = (ImageView) view
						.findViewById(R.id.iv_right_no);
				if ("32".equalsIgnoreCase(multimediaTopicList.get(i)
						.getSubType())) {
					mImageView.setBackground(getResources().getDrawable(
							R.drawable.common_video));
				} else if ("31".equalsIgnoreCase(multimediaTopicList.get(i)
						.getSubType())) {
					mImageView.setBackground(getResources().getDrawable(
							R.drawable.common_audio));
				} else if ("33".equalsIgnoreCase(multimediaTopicList.get(i)
						.getSubType())) {
					mImageView.setBackground(getResources().getDrawable(
							R.drawable.common_image));
				}
				TextView mTextView = (TextView) view
						.findViewById(R.id.tv_number);
				TextView mName=(TextView) view.findViewById(R.id.tv_name);
				mTextView.setText(multimediaTopicList.get(i).getTopicNum());
				mName.setVisibility(View.INVISIBLE);
				view.setTag(multimediaTopicList.get(i));
				view.setOnClickListener(this);
				mMultimedia.addView(view);
			}
			mDivider2.setVisibility(View.VISIBLE);
		}else{
			mMultimediaShow.setVisibility(View.GONE);
			mMultimediaShowLly.setVisibility(View.GONE);
		}
	}

	/**
	 * 学生作业详情
	 */
	private void getJobReport() {
		LogUtil.lsw("userName = "+userName);
		// All values travel as query-string parameters of the GET request.
		RequestParams params = new RequestParams(); // 创建 RequestParams
		params.addQueryStringParameter("userId",userId);
		// The same user type "0" is passed on to the detail screen as usertype.
		params.addQueryStringParameter("userType", "0");
		params.addQueryStringParameter("homeworkType", mHomeworkType);
		// Same precedence rule as in onClick: the personal homework id wins when present.
		if (TextUtils.isEmpty(myhomeworkid)) {
			params.addQueryStringParameter("homeworkId", homeworkid);
		}else {
			params.addQueryStringParameter("homeworkId", myhomeworkid);
		}
		// Class id and name come from the shared UserInfo singleton, not from the Intent.
		params.addQueryStringParameter("classId", UserInfo.singleInstance().getClassId());
		params.addQueryStringParameter("className", UserInfo.singleInstance().getClassName());

		HttpUtils http = new HttpUtils(); // 创建 HttpUtils
		// The socket timeout is 60 × 1000 = 60000 ms.
		http.configSoTimeout(60 * 1000);
		http.send(HttpRequest.HttpMethod.GET,
				HttpActions.HOMEWORK_COMPLATE_DETAIL_STUDENT, // 发送网络请求
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						setDialogMesssage("正在加载...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissdialog();
						// The report area is revealed on failure as well as on success, so a
						// failed request shows the layout's default content.
						mReportContentView.setVisibility(View.VISIBLE);
						LogUtil.lsw("repor + "+responseInfo.result);
						// An empty body leaves every field at its layout default.
						if (!TextUtils.isEmpty(responseInfo.result)) {
							Gson mg = new Gson();
							try {
								mJobReportDetail =  mg.fromJson(responseInfo.result, StudentJobReportDetailsBean.class);
								// Views are filled only when the reply's result code equals
								// "000000".
								if ("000000".equals(mJobReportDetail.getResult()) && mJobReportDetail != null) {
									mHomeworkname.setText(mJobReportDetail.getHomeworkName());
									mPublictime.setText("提交时间："+mJobReportDetail.subjectTime);
									String homeworkstatus=mJobReportDetail.getHomeworkstatus();
									// Statuses other than "5" and "6" replace the rate with a
									// status word at text size 35, or 25 for "2". A status outside
									// 1–3, such as "4", leaves the rate text unchanged with its
									// title hidden. Statuses "5" and "6" show successRate followed
									// by "%", but only when the rate is non-empty.
									if (!"5".equalsIgnoreCase(homeworkstatus) && !"6".equalsIgnoreCase(homeworkstatus)) {
										mRigthTitle.setVisibility(View.GONE);
										mRigthRate.setTextSize(35);
										if ("1".equalsIgnoreCase(homeworkstatus)) {
											mRigthRate.setText("未提交");
										}else if ("2".equalsIgnoreCase(homeworkstatus)) {
											mRigthRate.setTextSize(25);
											mRigthRate.setText("部分提交");
										}else if ("3".equalsIgnoreCase(homeworkstatus)) {
											mRigthRate.setText("未批改");
										}
									}else {
										mRigthTitle.setVisibility(View.VISIBLE);
										if (!TextUtils.isEmpty(mJobReportDetail.getSuccessRate()) && mJobReportDetail.getSuccessRate() != null) {
											mRigthRate.setText(mJobReportDetail.getSuccessRate());	
											mFlag.setText("%");
											mRigthTitle.setText("正确率");
										}
									}
									
									// Builds text like "批改3道/共5道" from the corrected count and the
									// total topic count.
									mCorrectedTopic.setText("批改"+mJobReportDetail.getCorrectedTotal()+"道/共"+mJobReportDetail.getTopicTotal()+"道");
									
									List<TopicItem> mJobReportList = mJobReportDetail.getTopicList();
									
									// bSubjectTag records whether any topic has type "1", and
									// objectNum counts every other topic. For example, types [1,
									// 2, 3, 3] give one choice, one answer and two other topics,
									// with objectNum = 3 and bSubjectTag = true.
									boolean bSubjectTag=false;
									int objectNum=0;
									if (mJobReportList != null && mJobReportList.size() > 0) {
										List<TopicItem> xuanze = new ArrayList<TopicItem>();
										List<TopicItem> wenda = new ArrayList<TopicItem>();
										List<TopicItem> duimeti = new ArrayList<TopicItem>();
										for (int m = 0; m < mJobReportList.size(); m++) {
											if ("1".equalsIgnoreCase(mJobReportList.get(m).getTopicType())) {
												xuanze.add(mJobReportList.get(m));
												if (!bSubjectTag) {
													bSubjectTag=true;
												}
											} else if ("2".equalsIgnoreCase(mJobReportList.get(m).getTopicType())) {
												wenda.add(mJobReportList.get(m));
												objectNum++;
											} else {
												duimeti.add(mJobReportList.get(m));
												objectNum++;
											}
										}
										// Empty groups are still passed in so that each init
										// method hides its own section. When the whole list is
										// null or empty these calls are skipped, and all three
										// sections keep their layout visibility.
										initChoose(xuanze);
										initAs(wenda);
										initmultimedia(duimeti);
									}
									// For homework types other than "1", the rate area is
									// rewritten after the status logic above. If any type-"1"
									// topic exists, it shows successRate with "%" at size 50.
									// Otherwise it shows the count of the other topics followed by
									// "道". For example, type "2" with topic types [2, 3] shows
									// "2道". The corrected-count line is cleared in both cases.
									if (!"1".equals(mHomeworkType)) {
										if (bSubjectTag) {
											mRigthTitle.setVisibility(View.VISIBLE);
											if (!TextUtils.isEmpty(mJobReportDetail.getSuccessRate()) && mJobReportDetail.getSuccessRate() != null) {
												mRigthRate.setText(mJobReportDetail.getSuccessRate());	
												mRigthRate.setTextSize(50);
												mFlag.setText("%");
												mRigthTitle.setText("正确率");
											}
										}else {
											mRigthRate.setText(""+objectNum);	
											mRigthRate.setTextSize(50);
											mFlag.setText("道");
										}
										mCorrectedTopic.setText("");
										
									}
									
								}
							} catch (Exception e) {
								// A parse or rendering error is only printed, so the screen can
								// stay partly filled.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissdialog();
						mReportContentView.setVisibility(View.VISIBLE);
						// Any request failure gets the same no-network toast.
						ToastUtil.showToast(getApplicationContext(), getString(R.string.msg_nonetwork));
					}
				});
	}

	@Override
	public void onClick(View v) {
		// The back button closes the screen. Every other clickable view is handled as a topic
		// badge through its tag.
		switch (v.getId()) {
		case R.id.leftBtn:
			this.finish();
			break;

		default:
			// Only badge views carry a tag, so clicks on untagged views do nothing.
			if(v.getTag() != null){
				Object ojb = v.getTag();
				Intent i = new Intent(this, TopicDetailActivity.class);
				// The cast throws ClassCastException unless the list object from the bean is
				// Serializable.
				i.putExtra("topiclist",  (Serializable) mJobReportDetail.getTopicList());
				i.putExtra("homeworktype", mHomeworkType);
				i.putExtra("homeworkname", mJobReportDetail.getHomeworkName());
				// Only one id is sent, and under a different extra key depending on which id is
				// set: homeworkid or myhomeworkid.
				if (TextUtils.isEmpty(myhomeworkid)) {
					i.putExtra("homeworkid", homeworkid);
				}else {
					i.putExtra("myhomeworkid", myhomeworkid);
				}
				i.putExtra("userid", userId);
				i.putExtra("username", userName);
				i.putExtra("usertype", "0");
				// The index is the topic's position in the full topic list, not within its group.
				// For example, a multimedia badge whose topic sits fourth in the full list passes
				// 3.
				i.putExtra("index",mJobReportDetail.getTopicList().indexOf(ojb));
				startActivity(i);
			}
			
			break;
		}
	}

}
