/*
 * Shows a student's analysis of one exam question inside a WebView. newInstance stores the
 * question bean and index as fragment arguments, and onCreate reads them after loading the saved
 * user. For true/false questions, initData rebuilds the option list as two options instead of
 * taking it from the bean. onCreateView loads a local HTML page. When the page finishes loading,
 * setWebData sends it the question, answers, options and analysis as Base64-encoded JSON through
 * the page's init function.
 */
package net.cylalix.app.eyu.ui.work;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.work.bean.ExamOptionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.utils.Base64;

public class ExamAnalyzeQuestionStudentFragment extends Fragment {
	
	/**
	 * When non-empty, this replaces the bean's own analysis text in the data sent to the page.
	 */
	private String analyze;
	private TextView mQuestionTitleTv;
	private LinearLayout mQuestionOptionLayout;
	private TextView mRightAnswerTv;
	private TextView mAnalyzeTv;
	private ExamQuestionBean mQuestionBean;
	private ExamAnalyzeQuestionActivity mActivity;
	private int mIndex;
	private String mPaperQuestionId;
	private int mQuestionType;
	private List<ExamOptionBean> mOptionList;
	private LayoutInflater mInflater;
	public JyUser mJyUser;
	/**
	 * Sent to the page under "userType", so the same page can render differently per kind of user.
	 */
	public String mUserType;
	private WebView mWebView;

	/**
	 * The "QuestionBean" and "Index" keys must match the ones initData reads back.
	 */
	public static Fragment newInstance(ExamQuestionBean questionBean,int index) {
		Fragment fragment = new ExamAnalyzeQuestionStudentFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("QuestionBean", questionBean);
		bundle.putInt("Index", index);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the fragment is hosted by any other activity.
		mActivity = (ExamAnalyzeQuestionActivity) getActivity();
		initParams();
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the layout params of the XML root are not applied.
		View view = inflater.inflate(R.layout.exam_analyze_question_student_fragment, null);
		initViews(view);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initData() {
		Bundle bundle = getArguments();
		// Without arguments mQuestionBean stays null, and setWebData would throw once the page
		// loads.
		if (bundle != null) {
			mQuestionBean = (ExamQuestionBean) bundle.getSerializable("QuestionBean");
			mIndex = bundle.getInt("Index");
			mPaperQuestionId = mQuestionBean.getId();
			mQuestionType = mQuestionBean.getType();
			// type 2: true/false question
			if (mQuestionType == 2) {
				mOptionList = getStudentTfngOptionList();
			} else {
				mOptionList = mQuestionBean.getOptionList();
			}
		}
	}
	
	private void initParams() {
		mInflater = LayoutInflater.from(getActivity());
		mJyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
		// mJyUser must be non-null here, or getUsertype throws and the fragment is never created.
		mUserType = mJyUser.getUsertype();
	}
	
	//判断对错题把Content修改成“对”或“错”
	private List<ExamOptionBean> getStudentTfngOptionList() {
		List<ExamOptionBean> tempOptionList = new ArrayList<ExamOptionBean>();
		
		String answer = mQuestionBean.getAnswer();
		String userAnswer = mQuestionBean.getResult().getUserAnswer();
		
		int rightAnswer = WorkUtil.letterToNum(answer);
		int userAnswser = WorkUtil.letterToNum(userAnswer);
		
		// If either answer converts to -1, no options are built and the list comes back empty.
		if (rightAnswer != -1 && userAnswser != -1) {
			for (int i = 0; i < 2; i++) {
				ExamOptionBean optionBean = new ExamOptionBean();
				if (i == 0) {
					optionBean.setOrderABC("A");
					optionBean.setContent("对");
				} else {
					optionBean.setOrderABC("B");
					optionBean.setContent("错");
				}
				optionBean.setOrderNum(i);
				if (i == rightAnswer) {
					optionBean.setIsRight(1);
				} else {
					optionBean.setIsRight(0);
				}
				if (i == userAnswser) {
					optionBean.setSelected(1);
				} else {
					optionBean.setSelected(0);
				}
				tempOptionList.add(optionBean);
			}
		}
		
		return tempOptionList;
	}
	
	private void initViews(View view) {
		mQuestionTitleTv = (TextView) view.findViewById(R.id.tv_question_title);
		mQuestionOptionLayout = (LinearLayout) view.findViewById(R.id.layout_question_option);
		mRightAnswerTv = (TextView) view.findViewById(R.id.tv_answer);
		mAnalyzeTv = (TextView) view.findViewById(R.id.tv_analyze);
		mWebView = (WebView) view.findViewById(R.id.webview);
		// JavaScript must be on for the javascript:init call in setWebData to run.
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.loadUrl("file:///android_asset/exam/4.0_analyzeQuestionStudent.html");
		// Pushing data from onPageFinished ensures init is only called after the page has defined
		// it.
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				setWebData();
			}
		});
	}

	private void setWebData(){
		int type = mQuestionBean.getType();

		// The JSON options come from this formatted copy of the bean, not from mOptionList.
		ExamQuestionBean formatBean = ExamUtil.formatExamQuestionBean(mQuestionBean);
		JsonArray questionArray = new JsonArray();
		JsonObject questionObj = new JsonObject();

		JsonArray optionArry = new JsonArray();
		// type 3: fill-in-the-gap question
		if (type == 3) {
			// Fill-in-the-gap content and both answers go through ExamUtil converters. Their
			// options carry orderNum, not selected and orderABC.
			questionObj.addProperty("content", ExamUtil.convertFillGapToHtml(mQuestionBean.getContent(), true));
			questionObj.addProperty("userAnswer", ExamUtil.convertFillGapAnswer(mQuestionBean.getResult().getUserAnswer()));
			questionObj.addProperty("answer", ExamUtil.convertFillGapAnswer(mQuestionBean.getAnswer()));

			for (ExamOptionBean option : formatBean.getOptionList()){
				JsonObject optionObj = new JsonObject();
				optionObj.addProperty("content",option.getContent());
				optionObj.addProperty("isRight",option.getIsRight());
				optionObj.addProperty("orderNum",option.getOrderNum());
				optionArry.add(optionObj);
			}
		} else {
			// For other types, content and answers go out unchanged, and each option also says
			// whether the student selected it.
			questionObj.addProperty("content", mQuestionBean.getContent());
			questionObj.addProperty("userAnswer", mQuestionBean.getResult().getUserAnswer());
			questionObj.addProperty("answer", mQuestionBean.getAnswer());
			for (ExamOptionBean option : formatBean.getOptionList()){
				JsonObject optionObj = new JsonObject();
				optionObj.addProperty("content",option.getContent());
				optionObj.addProperty("isRight",option.getIsRight());
				optionObj.addProperty("selected",option.getSelected());
				optionObj.addProperty("orderABC",option.getOrderABC());
				optionArry.add(optionObj);
			}
		}
		questionObj.addProperty("userType", mUserType);
		questionObj.addProperty("type", type);
		questionObj.add("optionList",optionArry);

		if (!TextUtils.isEmpty(analyze)) {
			questionObj.addProperty("analysis", analyze);
		} else {
			questionObj.addProperty("analysis", mQuestionBean.getAnalysis());
		}

		// The single question is wrapped in an array before sending.
		questionArray.add(questionObj);

		Log.i("peng","questionArray = "+questionArray.toString());

		try {
			// Base64 keeps the JSON's quotes and non-ASCII text out of the single-quoted
			// JavaScript string literal.
			String encodeJson = Base64.encodeToString(questionArray.toString().getBytes("UTF-8"),2);
			mWebView.loadUrl("javascript:init('"+encodeJson+"');");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns HTML text, with the right answer in green and, when it differs, the student's answer
	 * in red. For right "A" and student "C", both appear. Throws if the bean has no answer.
	 */
	private String getAnswer(ExamQuestionBean bean) {
		String answer = "正确答案是  ";
		String rightAnswer = bean.getAnswer();
		String studentAnswer = bean.getResult().getUserAnswer();
		if (rightAnswer.equals(studentAnswer)) {
			answer += "<font color='#2bc8a0'>" + rightAnswer + "</font>";
		} else {
			answer += "<font color='#2bc8a0'>" + rightAnswer + "</font>    你选择的是  "
					+ "<font color='#ff5a5a'>" + studentAnswer + "</font>";
		}
		return answer;
	}
}
