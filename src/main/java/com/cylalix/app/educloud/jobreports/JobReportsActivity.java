/*
 * Shows a class homework report for the homework id passed in the starting intent. onCreate binds
 * the views, then getJobReport fetches the report with an HTTP GET, parses it with Gson into
 * JobReportDetailsBean and fills the class completion summary. The topic list is split by topic
 * type into three lists, and initChoose, initAs and initmultimedia each render one list as tiles
 * in its own FlowLayout, hiding a section whose list is empty. Each tile carries its TopicItem as
 * its view tag, so onClick can find that item in the stored report and open TopicDetailActivity at
 * its position.
 */
package com.cylalix.app.educloud.jobreports;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cylalix.app.educloud.jobreports.bean.JobReportDetailsBean;
import com.cylalix.app.educloud.topicdetail.TopicDetailActivity;
import com.cylalix.app.log.LogUtil;
import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.ui.widget.AssginmentScormView;
import com.cylalix.app.ui.widget.FlowLayout;
import com.cylalix.app.utils.HttpActions;
import com.cylalix.app.utils.ToastUtil;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 报告出口界面
 */
public class JobReportsActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Read from the "homeworkId" intent extra; sent as a query parameter and passed on to both
	 * activities opened from onClick.
	 */
	private String homeworkid;
	private TextView mTtile;
	/** 右边的按钮 **/
	private ImageButton mRigthB;
	/** 返回按钮 **/
	private ImageButton mBack;
	/**
	 * 整个界面
	 */
	private View mReportContentView;
	/** 班级完成情况 **/
	private RelativeLayout mcompletion;
	/**
	 * 选择题
	 */
	private FlowLayout mChooseFlowLayout;
	/**
	 * 问答题
	 */
	private FlowLayout mASFlowLayout;
	/**
	 * 多媒体流布局
	 */
	private FlowLayout mMultimedia;
	/**
	 * 选择题
	 */
	private View mObjective;
	/**
	 * 问答题
	 */
	private View mSubjective;
	/**
	 * 多媒体
	 */
	private View mMultimediaShow;

	/**
	 * Made visible by initAs only when the question-and-answer list has topics.
	 */
	private View mDivider1;
	/**
	 * Made visible by initmultimedia only when the multimedia list has topics.
	 */
	private View mDivider2;
	/**
	 * 选择
	 */
	private LinearLayout mObjectiveLly;
	/**
	 * 问与答
	 */
	private LinearLayout mSubjectiveLly;
	/**
	 * 多媒体
	 */
	private LinearLayout mMultimediaShowLly;

	/**
	 * 班级完成情况-作业名称
	 */
	private TextView mHomeworkname;
	/** 班级完成情况 发布时间 **/
	private TextView mPublictime;
	/** 班级完成情况 未提交 **/
	private TextView mNosubmitTotal;
	/** 班级完成情况 正确率 **/
	private TextView mRigthRate;
	/** 班级完成情况 百分比 **/
	private TextView mFlag;
	/** 班级完成情况 正确率 **/
	private TextView mRigthTitle;
	/** 班级完成情况 已批改题目 **/
	private TextView mCorrectedTopic;
	/** 班级完成情况 选择题正确率 **/
	private TextView mSubjectiveCorrect;
	/** 班级完成情况 选择题正确率值 **/
	private TextView mSubjectiveCorrectValue;
	/** 班级完成情况 问答题题正确率 **/
	private TextView mObjectiveCorrect;
	/** 班级完成情况 问答题正确率值 **/
	private TextView mObjectiveCorrectValue;
	/** 班级完成情况 多媒体正确率 **/
	private TextView mMultimediaCorrect;
	/** 班级完成情况 多媒体正确率值 **/
	private TextView mMultimediaCorrectValue;
	/**
	 * Set in onSuccess and read again by onClick; tiles are only added after it is assigned, so a
	 * tile click always finds it set.
	 */
	private JobReportDetailsBean mJobReportDetail;
	/**
	 * Screen density factor used to turn the 55 x 75 dp tile size into pixels, for example 2.0
	 * gives 110 x 150 px; it is set before getJobReport, the only path that reaches the tile
	 * builders.
	 */
	float density;
	private List<JobReportDetailsBean> mJobReportDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before iniUI, because every findViewById there searches this
		// content view.
		setContentView(R.layout.activity_job_reports);
		homeworkid = getIntent().getStringExtra("homeworkId");
		iniUI();
		// 获取手机屏幕分辨率密度因子
		density = getResources().getDisplayMetrics().density;
		// The request is asynchronous, so the summary and tiles are filled later in the callback,
		// not here.
		getJobReport();
	}

	private void iniUI() {
		mReportContentView = findViewById(R.id.reportContentView);
		mTtile = (TextView) findViewById(R.id.title);
		mTtile.setText("班级作业报告");
		mRigthB = (ImageButton) findViewById(R.id.rightBtn);
		// INVISIBLE rather than GONE keeps the button's space, so the title bar layout does not
		// shift.
		mRigthB.setVisibility(View.INVISIBLE);
		/** 完成情况 **/
		mcompletion = (RelativeLayout) findViewById(R.id.rly_completion);
		mcompletion.setOnClickListener(this);
		mBack = (ImageButton) findViewById(R.id.leftBtn);
		mBack.setOnClickListener(this);
		mChooseFlowLayout = (FlowLayout) findViewById(R.id.fl_choose);
		mASFlowLayout = (FlowLayout) findViewById(R.id.fl_answer_question);
		mMultimedia = (FlowLayout) findViewById(R.id.fl_multimedia);
		mObjective = findViewById(R.id.rly_Objective);
		mSubjective = findViewById(R.id.rly_Subjective);
		mMultimediaShow = findViewById(R.id.rly_multimedia);
		mDivider1 = findViewById(R.id.divider1);
		mDivider2 = findViewById(R.id.divider2);
		mObjectiveLly = (LinearLayout) findViewById(R.id.lly_multiple_choice);
		mSubjectiveLly = (LinearLayout) findViewById(R.id.lly_answer_questions);
		mMultimediaShowLly = (LinearLayout) findViewById(R.id.lly_multimedia);

		/** 班级完成情况 **/
		mHomeworkname = (TextView) findViewById(R.id.tv_homeworkname);
		mPublictime = (TextView) findViewById(R.id.tv_publictime);
		mRigthRate = (TextView) findViewById(R.id.tv_rigth_rate);
		mCorrectedTopic = (TextView) findViewById(R.id.tv_corrected_topic);
		mNosubmitTotal = (TextView) findViewById(R.id.tv_nosubmittotal);
		mFlag = (TextView) findViewById(R.id.tv_flag);
		mRigthTitle = (TextView) findViewById(R.id.tv_rigth);

		mSubjectiveCorrect = (TextView) findViewById(R.id.tv_subjective_correct);
		// The three rate labels start hidden; onSuccess shows the first two only when the matching
		// rate is non-empty.
		mSubjectiveCorrect.setVisibility(View.INVISIBLE);
		mSubjectiveCorrectValue = (TextView) findViewById(R.id.tv_multiple_choice_value);
		mObjectiveCorrect = (TextView) findViewById(R.id.tv_objective_correct);
		mObjectiveCorrect.setVisibility(View.INVISIBLE);
		mObjectiveCorrectValue = (TextView) findViewById(R.id.tv_answer_questions);
		mMultimediaCorrect = (TextView) findViewById(R.id.tv_multimedia_correct);
		mMultimediaCorrect.setVisibility(View.INVISIBLE);
		mMultimediaCorrectValue = (TextView) findViewById(R.id.tv_multimedia);
		mMultimediaCorrect.setVisibility(View.INVISIBLE);
		// Nothing in onSuccess makes the multimedia rate value visible again, so it stays hidden.
		mMultimediaCorrectValue.setVisibility(View.INVISIBLE);
	}

	/**
	 * 选择题
	 */
	private void initChoose(List<TopicItem> number) {
		// 将没有批改显示，批改后显示对错
		if (number != null && number.size() > 0) {
			// Builds one tile per topic in list order and adds it to mChooseFlowLayout.
			AssginmentScormView mAs;
			TextView mTextView;
			for (int i = 0; i < number.size(); i++) {
				// 宽度为55dp 高度为75dp
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
						(int) (55 * density), (int) (75 * density));
				// 居中
				pm.gravity = Gravity.CENTER_HORIZONTAL;
				View view = LayoutInflater.from(JobReportsActivity.this)
						.inflate(R.layout.class_completion, null);
				view.setLayoutParams(pm);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.iv_right_no);
				// Every tile starts with the no_marking icon, which is kept only for topics with
				// status "3".
				mImageView.setBackground(getResources().getDrawable(
						R.drawable.no_marking));

				mTextView = (TextView) view.findViewById(R.id.tv_number);

				mTextView.setText(number.get(i).getTopicNum());

				// Any status other than "3" swaps the icon for a score view. Integer.valueOf
				// throws on a non-numeric rate, and the catch in onSuccess then stops all
				// rendering still to come; a rate of "80" gives setScore(80).
				if (!"3".equalsIgnoreCase(number.get(i).getTopicStatus())) {
					mImageView.setVisibility(View.GONE);
					mAs = (AssginmentScormView) view
							.findViewById(R.id.as_complete);
					mAs.setVisibility(View.VISIBLE);
					mAs.setScore(Integer.valueOf(number.get(i).getRate()));
					((TextView) view.findViewById(R.id.tv_name))
							.setVisibility(View.INVISIBLE);
				}
				// The tag is the same object held in mJobReportDetail's topic list, which lets
				// indexOf in onClick find its position.
				view.setTag(number.get(i));
				view.setOnClickListener(JobReportsActivity.this);
				mChooseFlowLayout.addView(view);
			}

		} else {

			// A null or empty list hides both the section header and its container.
			mObjective.setVisibility(View.GONE);
			mObjectiveLly.setVisibility(View.GONE);
		}

	}

	/**
	 * Same tile logic as initChoose, but fills mASFlowLayout and shows mDivider1 when at least one
	 * topic exists.
	 */
	private void initAs(List<TopicItem> number) {
		TextView mTextView;
		if (number != null && number.size() > 0) {
			AssginmentScormView mAs;
			for (int i = 0; i < number.size(); i++) {
				// 宽度为55dp 高度为75dp
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
						(int) (55 * density), (int) (75 * density));
				// 居中
				pm.gravity = Gravity.CENTER_HORIZONTAL;
				View view = LayoutInflater.from(JobReportsActivity.this)
						.inflate(R.layout.class_completion, null);
				view.setLayoutParams(pm);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.iv_right_no);
				mImageView.setBackground(getResources().getDrawable(
						R.drawable.no_marking));

				mTextView = (TextView) view.findViewById(R.id.tv_number);
				mTextView.setText(number.get(i).getTopicNum());

				// Status "3" keeps the no_marking icon; any other status shows the score from
				// getRate, parsed as an integer.
				if (!"3".equalsIgnoreCase(number.get(i).getTopicStatus())) {
					mImageView.setVisibility(View.GONE);
					mAs = (AssginmentScormView) view
							.findViewById(R.id.as_complete);
					mAs.setVisibility(View.VISIBLE);
					mAs.setScore(Integer.valueOf(number.get(i).getRate()));
					((TextView) view.findViewById(R.id.tv_name))
							.setVisibility(View.INVISIBLE);
				}

				view.setTag(number.get(i));
				view.setOnClickListener(JobReportsActivity.this);
				mASFlowLayout.addView(view);
			}
			mDivider1.setVisibility(View.VISIBLE);

		} else {
			mSubjective.setVisibility(View.GONE);
			mSubjectiveLly.setVisibility(View.GONE);
		}
	}

	/**
	 * Multimedia tiles show a media icon instead of a score, and the name label is hidden.
	 */
	private void initmultimedia(List<TopicItem> number) {
		TextView mTextView;
		// 视频 32 音频 31 图片33
		if (number != null && number.size() > 0) {

			for (int i = 0; i < number.size(); i++) {
				// 宽度为55dp 高度为75dp
				LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
						(int) (55 * density), (int) (75 * density));
				// 居中
				pm.gravity = Gravity.CENTER_HORIZONTAL;
				View view = LayoutInflater.from(this).inflate(
						R.layout.class_completion, null);
				view.setLayoutParams(pm);
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.iv_right_no);
				// Subtype "32" picks the video icon, "31" audio and "33" image; any other subtype
				// leaves the layout's own background.
				if ("32".equalsIgnoreCase(number.get(i).getSubType())) {
					mImageView.setBackground((getResources()
							.getDrawable(R.drawable.common_video)));
				} else if ("31".equalsIgnoreCase(number.get(i).getSubType())) {
					mImageView.setBackground((getResources()
							.getDrawable(R.drawable.common_audio)));

				} else if ("33".equalsIgnoreCase(number.get(i).getSubType())) {
					mImageView.setBackground((getResources()
							.getDrawable(R.drawable.common_image)));
				}

				mTextView = (TextView) view.findViewById(R.id.tv_number);

				TextView mName = (TextView) view.findViewById(R.id.tv_name);
				
				mTextView.setText(number.get(i).getTopicNum());
				mName.setVisibility(View.INVISIBLE);
				view.setTag(number.get(i));
				view.setOnClickListener(JobReportsActivity.this);
				mMultimedia.addView(view);
			}
			// The divider is shown only when the multimedia section has tiles; otherwise the
			// section itself is hidden.
			mDivider2.setVisibility(View.VISIBLE);
		} else {
			mMultimediaShow.setVisibility(View.GONE);
			mMultimediaShowLly.setVisibility(View.GONE);
		}

	}

	/**
	 * 班级作业报告
	 */
	private void getJobReport() {
		// Sends the user id, user type "1", homework id and class id as GET query parameters.
		LogUtil.lsw("homeworkid = " + homeworkid);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",
				UserInfo.singleInstance().getUserId());
		params.addQueryStringParameter("userType", "1");
		params.addQueryStringParameter("homeworkId", homeworkid);
		params.addQueryStringParameter("classId", UserInfo.singleInstance()
				.getClassId());

		HttpUtils http = new HttpUtils();
		// Socket read timeout of 60 000 ms.
		http.configSoTimeout(1000 * 60);
		http.send(HttpRequest.HttpMethod.GET, HttpActions.HOMEWORK_RECORD_DETAIL, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						// The loading dialog shown here is dismissed in both onSuccess and
						// onFailure.
						setDialogMesssage("正在加载...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissdialog();
						// The content view becomes visible even if the body is empty or fails to
						// parse, leaving the summary blank.
						mReportContentView.setVisibility(View.VISIBLE);
						LogUtil.lsw("repor + " + responseInfo.result);
						if (!TextUtils.isEmpty(responseInfo.result)) {

							// 解析数据
							Gson mg = new Gson();
							try {
								mJobReportDetail = mg.fromJson(
										responseInfo.result,
										JobReportDetailsBean.class);
								// Only the result code "000000" fills the screen; any other code
								// leaves the parsed bean stored but shows nothing.
								if ("000000".equals(mJobReportDetail.getResult())) {
									if (mJobReportDetail != null) {
										// 作业名称、布置时间
										mHomeworkname.setText(mJobReportDetail
												.getHomeworkName());
										mPublictime.setText("布置时间："
												+ mJobReportDetail
														.getPublicTime());
										// 未提交
										if (!TextUtils.isEmpty(mJobReportDetail
												.getNosubmitTotal())
												&& mJobReportDetail
														.getNosubmitTotal() != null) {
											mNosubmitTotal
													.setText("未提交："
															+ mJobReportDetail
																	.getNosubmitTotal());
										}
										/** 1：未提交 2：部分提交 3：未批改 5、6：显示正确率 **/
										String homeworkstatus = mJobReportDetail.getHomeworkstatus();
										if ("5".equalsIgnoreCase(homeworkstatus)
												|| "6".equalsIgnoreCase(homeworkstatus)) {
											mRigthTitle.setVisibility(View.VISIBLE);
											// 正确率
											if (!TextUtils
													.isEmpty(mJobReportDetail
															.getSuccessRate())
													&& mJobReportDetail
															.getSuccessRate() != null) {
												mRigthRate
														.setText(mJobReportDetail
																.getSuccessRate());
												mFlag.setText("%");
												mRigthTitle.setText("正确率");
											}
										}else {
											mRigthTitle.setVisibility(View.GONE);
											mRigthRate.setTextSize(35);
											if("1".equalsIgnoreCase(homeworkstatus)){
												mRigthRate.setText("未提交");
											}else if ("2".equalsIgnoreCase(homeworkstatus)) {
												mRigthRate.setTextSize(25);
												mRigthRate.setText("部分提交");
											} else if("3".equalsIgnoreCase(homeworkstatus)){
												mRigthRate.setText("未批改");
											}
											
										}
										// 已批改题目
										mCorrectedTopic
												.setText("批改"
														+ mJobReportDetail
																.getCorrectedTotal()
														+ "道/共"
														+ mJobReportDetail
																.getTopicTotal()
														+ "道");

										// 选择的百分比
										if (!TextUtils
												.isEmpty(mJobReportDetail
														.getObjectiveRate())
												&& mJobReportDetail
														.getObjectiveRate() != null) {
											// The objective rate goes to mSubjectiveCorrectValue
											// and its label mSubjectiveCorrect, for example "75"
											// becomes "75%".
											mSubjectiveCorrectValue
													.setText(mJobReportDetail
															.getObjectiveRate()
															+ "%");
											mSubjectiveCorrect
													.setVisibility(View.VISIBLE);
										}
										// 问与答的百分比
										if (!TextUtils
												.isEmpty(mJobReportDetail
														.getSubjectiveRate())
												&& mJobReportDetail
														.getSubjectiveRate() != null) {
											// The subjective rate goes to mObjectiveCorrectValue
											// and its label mObjectiveCorrect.
											mObjectiveCorrectValue
													.setText(mJobReportDetail
															.getSubjectiveRate()
															+ "%");
											mObjectiveCorrect
													.setVisibility(View.VISIBLE);
										}

										// 将题按照多媒体问答题选择题进行存储
										List<TopicItem> mJobReportList = mJobReportDetail
												.getTopicList();

										// With no topic list, none of the three builders runs, so
										// every section keeps its layout's default state.
										if (mJobReportList != null
												&& mJobReportList.size() > 0) {
											// 1为选择题、2为问答题、其余为多媒体题

											List<TopicItem> mJobReportList0 = new ArrayList<TopicItem>();
											List<TopicItem> mJobReportList1 = new ArrayList<TopicItem>();
											List<TopicItem> mJobReportList2 = new ArrayList<TopicItem>();
											// Topic type "1" goes to mJobReportList1 and "2" to
											// mJobReportList2. Every other value, including null,
											// goes to mJobReportList0, the multimedia list; each
											// list keeps the server's order.
											for (int m = 0; m < mJobReportList
													.size(); m++) {
												if ("1".equalsIgnoreCase(mJobReportList
														.get(m).getTopicType())) {
													mJobReportList1
															.add(mJobReportList
																	.get(m));
												} else if ("2"
														.equalsIgnoreCase(mJobReportList
																.get(m)
																.getTopicType())) {
													mJobReportList2
															.add(mJobReportList
																	.get(m));
												} else {
													mJobReportList0
															.add(mJobReportList
																	.get(m));
												}
											}
											// 选择
											initChoose(mJobReportList1);
											// 问答
											initAs(mJobReportList2);
											// 多媒体
											initmultimedia(mJobReportList0);
										}

									}
								}
							} catch (Exception e) {
								// Parsing and rendering errors are only printed; tiles added
								// before the failure stay on screen.
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On a network failure a toast is shown and the content view is still
						// revealed, empty.
						ToastUtil.showToast(getApplicationContext(),
								getString(R.string.msg_nonetwork));
						dismissdialog();
						mReportContentView.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// The two fixed ids come first; any other clicked view is treated as a topic tile.
		int id = v.getId();
		switch (id) {
		case R.id.rly_completion:// 班级完成
			// Opens the class completion screen for the same homework id.
			intent = new Intent(this, CompletionHapActivity.class);
			intent.putExtra("homeworkId", homeworkid);
			startActivity(intent);
			break;
		case R.id.leftBtn:
			// 点击返回
			finish();
			break;
		// Only views that have a tag, which here means the topic tiles, open topic details.
		default:
			// 点击题目，进入题目详情
			if (v.getTag() !=null) {
				Object id1 = v.getTag();
				Intent i = new Intent(this, TopicDetailActivity.class);
				// The full topic list is passed, not only the tapped topic, so the detail screen
				// can move between topics.
				i.putExtra("topiclist",(Serializable)mJobReportDetail.getTopicList());
				i.putExtra("homeworkname", mJobReportDetail.getHomeworkName());
				i.putExtra("homeworktype", "1");// 作业类型
				i.putExtra("homeworkid", homeworkid);
				i.putExtra("userid", UserInfo.singleInstance().getUserId());
				i.putExtra("username", UserInfo.singleInstance().getUserName());
				i.putExtra("usertype", UserInfo.singleInstance().getUserType());
				// indexOf returns the tapped topic's position in that list, or -1 if it is not
				// found.
				i.putExtra("index", mJobReportDetail.getTopicList().indexOf(id1));
				JobReportsActivity.this.startActivity(i);
			}
			break;
		}
	}
}
