/*
 * Fetches one student's results for one paper and shows them as a teacher-only score header above
 * a local web page of analyzed questions. On success the question list is refilled, the header is
 * styled and the page is loaded. Once the page finishes loading, the questions go to it as
 * Base64-encoded JSON. A failed or rejected request hides the content and shows a tappable refresh
 * area that repeats the request.
 */
package net.cylalix.app.eyu.ui.work;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.work.adapter.ExamAnalyzeDetailAdapter;
import net.cylalix.app.eyu.ui.work.bean.ExamAnalyzeBean;
import net.cylalix.app.eyu.ui.work.bean.ExamAnalyzeMemberBean;
import net.cylalix.app.eyu.ui.work.bean.ExamOptionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamRequestAnalyzeBean;
import net.cylalix.app.eyu.ui.work.manager.ExamAnalyzeManager;
import net.cylalix.app.eyu.utils.Base64;

public class ExamAnalyzeDetailTeacherFragment extends Fragment implements View.OnClickListener {
	// 父窗口
	private ExamAnalyzeDetailTeacherActivity mActivity;
	private View mHeaderLayout;
	private ExamAnalyzeDetailAdapter mAdapter;
	private LayoutInflater mInflater;
	private JyUser mJyUser;
	private String mUserType;
	private String mStudentId;
	private String mPaperId;
	
	/**
	 * Body of the last successful response; its member holds the right-answer count and score
	 * shown in the header.
	 */
	private ExamAnalyzeBean mExamAnalyzeBean;

	private WebView mWebView;
	private ScrollView mScrollView;
	private TextView mRightNumTv, mScoreTv;
	private RelativeLayout mRefreshLayout;
	
	/**
	 * Guards against overlapping requests, for example repeated taps on the refresh area; set in
	 * requestData and cleared in both OnError and OnEnd.
	 */
	private boolean isRequesting = false;
	/**
	 * Mirrors the pager's visibility hint so the progress dialog and failure toasts appear only
	 * for the page the user is looking at.
	 */
	private boolean isVisibleToUser;
	
	/**
	 * Cleared and refilled in place on each success, then read by both the header count and
	 * setWebData.
	 */
	private List<ExamQuestionBean> mQuestionList = new ArrayList<ExamQuestionBean>();

	public static Fragment newInstance(String studentId, String paperId) {
		ExamAnalyzeDetailTeacherFragment fragment = new ExamAnalyzeDetailTeacherFragment();
		Bundle bundle = new Bundle();
		bundle.putString("StudentId", studentId);
		bundle.putString("PaperId", paperId);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mActivity = (ExamAnalyzeDetailTeacherActivity) getActivity();
		
		// The ids and user type must be loaded before the request starts and before the views are
		// built, since initHeaderView checks the user type.
		initData();
		initParams();
		requestData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exam_analyze_detail_teacher_fragment, null);
		initViews(view);
		
		return view;
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.isVisibleToUser = isVisibleToUser;
	}

	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mStudentId = bundle.getString("StudentId");
			mPaperId = bundle.getString("PaperId");
		}
	}
	
	private void initParams() {
		this.mInflater = LayoutInflater.from(mActivity);
		// The signed-in user is read from the application's stored object; its type decides
		// whether the header is set up and is sent to the page with each question.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
	}
	

	private void initViews(View view) {
		mRefreshLayout = (RelativeLayout) view
				.findViewById(R.id.layout_refresh);
		mRefreshLayout.setOnClickListener(this);
		
		initHeaderView(view);
		initWevView(view);
	}
	

	private void initHeaderView(View view) {
		// Only teachers get the header views; for other users mRightNumTv and mScoreTv stay null,
		// which is why setHeaderData repeats the same check.
		if (!mUserType.equals(UserType.TEACHER.toString())) {
			return;
		}
		mHeaderLayout = view.findViewById(R.id.headview);
		
		mRightNumTv = (TextView) mHeaderLayout.findViewById(R.id.tv_right_num);
		mScoreTv = (TextView) mHeaderLayout.findViewById(R.id.tv_score);
	}
	
	private void initWevView(View view) {
		mWebView = (WebView) view.findViewById(R.id.webview);
		// JavaScript must be on, since setWebData hands data to the page by calling its init
		// function.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Data is pushed only after the page has loaded, so init exists when called;
				// loadWeb is reached only after mQuestionList is filled.
				setWebData();
			}
		});
		mScrollView = (ScrollView) view.findViewById(R.id.scrollview);
	}
	
	private void loadWeb() {
		// The same asset page is reloaded on each successful request, which triggers
		// onPageFinished and a fresh setWebData.
		mWebView.loadUrl("file:///android_asset/exam/4.0_analyzeQuestionStudent.html");
	}

	private void setHeaderData() {
		if (!mUserType.equals(UserType.TEACHER.toString())) {
			return;
		}
		ExamAnalyzeMemberBean memberBean = mExamAnalyzeBean.getMember();
		int rightNum = memberBean.getRightNum();
		int questionNum = mQuestionList.size();
		String rightNumStr1 = "正确";
		// Builds text such as 正确7/10题 for 7 right out of 10; the total is the number of questions
		// received, not a field of the member.
		String rightNumStr2 = "/" + questionNum + "题";
		String rightNumStr = rightNumStr1 + rightNum + rightNumStr2;
		SpannableString styledText = new SpannableString(rightNumStr);
	
		// Span bounds follow the string pieces: with prefix length 2 and rightNum 7, [0,2) and
		// [3,end) use exam_num1 and [2,3) uses exam_num2; a count of 12 widens the middle span to
		// [2,4).
		styledText.setSpan(new TextAppearanceSpan(mActivity, R.style.exam_num1), 0, rightNumStr1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mActivity, R.style.exam_num2), rightNumStr1.length(), (rightNumStr1 + rightNum).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.setSpan(new TextAppearanceSpan(mActivity, R.style.exam_num1), (rightNumStr1 + rightNum).length(), rightNumStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mRightNumTv.setText(styledText, TextView.BufferType.SPANNABLE);
		mScoreTv.setText(String.valueOf(memberBean.getScore()));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_refresh:
			requestData();
			break;
		default:
			break;
		}
	}

	private void requestData() {
		if (!isRequesting) {
			isRequesting = true;
			ExamAnalyzeManager mManager = new ExamAnalyzeManager();
			mManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExamRequestAnalyzeBean>() {
				@Override
				public void OnStart() {
					if (isVisibleToUser) {
						mActivity.showDialog("请稍候");
					}
				}
	
				@Override
				public void OnError(String error) {
					if (mActivity != null && !mActivity.isFinishing() && isVisibleToUser) {
						mActivity.dismissdialog();
						Toast.makeText(mActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					// With or without a toast, the content is swapped for the refresh area so the
					// user can retry, and clearing isRequesting lets that retry through.
					mScrollView.setVisibility(View.GONE);
					mRefreshLayout.setVisibility(View.VISIBLE);
					isRequesting = false;
				}
				
				@Override
				public void OnEnd(ExamRequestAnalyzeBean result) {
					if (!mActivity.isFinishing() && isVisibleToUser) {
						mActivity.dismissdialog();
					}

					// A missing response or result code counts as a failure and shows the refresh
					// area without a toast.
					if (result == null || result.getResult() == null) {
						mScrollView.setVisibility(View.GONE);
						mRefreshLayout.setVisibility(View.VISIBLE);
					} else {
						// Only the code 000000 is treated as success; any other code is a rejected
						// request.
						if (result.getResult().equals("000000")) {
							mScrollView.setVisibility(View.VISIBLE);
							mRefreshLayout.setVisibility(View.GONE);
							mExamAnalyzeBean = result.getBean();
							// The list is replaced, not appended to, so a refresh does not
							// duplicate questions.
							mQuestionList.clear();
							mQuestionList.addAll(mExamAnalyzeBean.getQuestionList());
							setHeaderData();
							loadWeb();
						} else { // 请求失败
							if (mActivity != null && !mActivity.isFinishing() && isVisibleToUser) {
								Toast.makeText(mActivity, "获取数据失败", Toast.LENGTH_SHORT).show();
							}
							mScrollView.setVisibility(View.GONE);
							mRefreshLayout.setVisibility(View.VISIBLE);
						}
					}
					isRequesting = false;
				}
			});
			mManager.request(mStudentId, mPaperId);
		}
	}

	private void setWebData() {
		JsonArray questionArray = new JsonArray();
		for (int i=0; i<mQuestionList.size(); i++) {
			ExamQuestionBean mQuestionBean = mQuestionList.get(i);
			int type = mQuestionBean.getType();
			
			// Options come from the formatted copy, while content and answers come from the raw
			// bean.
			ExamQuestionBean formatBean = ExamUtil.formatExamQuestionBean(mQuestionBean);
			
			JsonObject questionObj = new JsonObject();
			JsonArray optionArry = new JsonArray();
			
			// Type 3 questions have their content turned into HTML and both answers converted;
			// their options carry orderNum instead of selected and orderABC.
			if (type == 3) { // 填空题
				questionObj.addProperty("content", ExamUtil.convertFillGapToHtml(mQuestionBean.getContent(), true));
				questionObj.addProperty("userAnswer", ExamUtil.convertFillGapAnswer(mQuestionBean.getResult().getUserAnswer()));
				questionObj.addProperty("answer", ExamUtil.convertFillGapAnswer(mQuestionBean.getAnswer()));
				
				for (ExamOptionBean option : formatBean.getOptionList()) {
					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("content", option.getContent());
					optionObj.addProperty("isRight", option.getIsRight());
					optionObj.addProperty("orderNum", option.getOrderNum());
					
					optionArry.add(optionObj);
				}
			} else {
				// Other types pass content and answers through unchanged; options report whether
				// the user selected them and their letter order.
				questionObj.addProperty("content", mQuestionBean.getContent());
				questionObj.addProperty("userAnswer", mQuestionBean.getResult().getUserAnswer());
				questionObj.addProperty("answer", mQuestionBean.getAnswer());
				
				for (ExamOptionBean option : formatBean.getOptionList()) {
					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("content", option.getContent());
					optionObj.addProperty("isRight", option.getIsRight());
					optionObj.addProperty("selected", option.getSelected());
					optionObj.addProperty("orderABC", option.getOrderABC());
					
					optionArry.add(optionObj);
				}
			}
			
			// Every question carries the user type and its type; analysis is always sent empty.
			questionObj.addProperty("userType", mUserType);
			questionObj.addProperty("type", type);
			questionObj.add("optionList", optionArry);
			questionObj.addProperty("analysis", "");
			
			questionArray.add(questionObj);
			Log.i("peng", "questionArray = " + questionArray.toString());
		}
		
		try {
			// flag 2: encode without line breaks
			String encodeJson = Base64.encodeToString(questionArray.toString().getBytes("UTF-8"), 2);
			mWebView.loadUrl("javascript:init('" + encodeJson + "');");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
	}
	
}
