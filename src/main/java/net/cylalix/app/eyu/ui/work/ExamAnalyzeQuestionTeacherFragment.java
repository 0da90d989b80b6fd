/*
 * Shows a teacher's class-wide analysis of one exam question inside a WebView. newInstance stores
 * the question bean, the student count and the index as arguments, and onCreate reads them back.
 * onCreateView loads a local HTML page. When loading finishes, setWebData builds one JSON object,
 * Base64-encodes it and passes it to the page's init function. For questions that are not
 * fill-in-the-gap, each option carries whether it is right plus how many students picked it and
 * what percentage that is.
 */
package net.cylalix.app.eyu.ui.work;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.work.bean.ExamOptionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.utils.Base64;

public class ExamAnalyzeQuestionTeacherFragment extends Fragment {
	
	private String analyze;
	private TextView mQuestionTitleTv;
	private LinearLayout mQuestionOptionLayout;
	private TextView mRightAnswerTv;
	private TextView mCorrectTv;
	private TextView mAnalyzeTv;
	private ExamQuestionBean mQuestionBean;
	private ExamAnalyzeQuestionActivity mActivity;
	private int mIndex;
	private String mPaperQuestionId;
	/**
	 * Used as the denominator for each option's pick rate. A value of 0 or below yields a rate of
	 * 0.
	 */
	private int mStudentNum;
	private int mQuestionType;
	private List<ExamOptionBean> mOptionList;
	private LayoutInflater mInflater;

	private WebView mWebView;

	/**
	 * The argument keys must match the ones initData reads back.
	 */
	public static Fragment newInstance(ExamQuestionBean questionBean, int studentNum, int index) {
		Fragment fragment = new ExamAnalyzeQuestionTeacherFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("QuestionBean", questionBean);
		bundle.putInt("StudentNum", studentNum);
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
		// Inflating with a null parent skips the XML root's layout params.
		View view = inflater.inflate(R.layout.exam_analyze_question_teacher_fragment, null);
		initViews(view);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initData() {
		Bundle bundle = getArguments();
		// Without arguments mQuestionBean stays null, and setWebData would throw.
		if (bundle != null) {
			mQuestionBean = (ExamQuestionBean) bundle.getSerializable("QuestionBean");
			mStudentNum = bundle.getInt("StudentNum");
			mIndex = bundle.getInt("Index");
			mPaperQuestionId = mQuestionBean.getId();
			mQuestionType = mQuestionBean.getType();
			mOptionList = mQuestionBean.getOptionList();
		}
	}
	
	private void initParams() {
		mInflater = LayoutInflater.from(getActivity());
	}
	
	private void initViews(View view) {
		mQuestionTitleTv = (TextView) view.findViewById(R.id.tv_question_title);
		mQuestionOptionLayout = (LinearLayout) view.findViewById(R.id.layout_question_option);
		mRightAnswerTv = (TextView) view.findViewById(R.id.tv_answer);
		mCorrectTv = (TextView) view.findViewById(R.id.tv_correct);
		mAnalyzeTv = (TextView) view.findViewById(R.id.tv_analyze);

		mWebView = (WebView) view.findViewById(R.id.webview);
		// JavaScript is required for the later javascript:init call. setWebData runs from
		// onPageFinished so that init already exists.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("file:///android_asset/exam/4.0_analyzeQuestionTeacher.html");
		mWebView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				setWebData();
			}
		});
	}

	private void setWebData(){

		ExamQuestionBean formatBean = ExamUtil.formatExamQuestionBean(mQuestionBean);
		JsonObject questionObj = new JsonObject();

		JsonArray optionArry = new JsonArray();
		int type = mQuestionBean.getType();
		// type 3: fill-in-the-gap question, sent without options
		if (type == 3) {
			questionObj.addProperty("content", ExamUtil.convertFillGapToHtml(mQuestionBean.getContent(), true));
		} else {
			questionObj.addProperty("content", mQuestionBean.getContent());

			for (ExamOptionBean option : formatBean.getOptionList()){
				JsonObject optionObj = new JsonObject();
				// Only an isRight of 0 counts as wrong. Any other value marks the option right.
				if (option.getIsRight() == 0) {
					optionObj.addProperty("bCheck", false);
				} else {
					optionObj.addProperty("bCheck", true);
				}

				// The option content goes under its own key, so "bCheck" keeps whether the option
				// is right.
				optionObj.addProperty("content", option.getContent());

				int selectedCorrect = 0;
				if (mStudentNum > 0) {
					// Divides in double to avoid integer division, then truncates. For example, 7
					// of 30 students gives 0.2333 × 100 = 23.33, which becomes 23.
					selectedCorrect = (int) (option.getResultSize() * 1.0 / mStudentNum * 100);
				}
				optionObj.addProperty("analyzeRate",selectedCorrect);
				optionObj.addProperty("analyzeCount",option.getResultSize());
				// The content is sent a second time as "contentTitle", and the option letter goes
				// under "checkNorTitle".
				optionObj.addProperty("contentTitle",option.getContent());
				optionObj.addProperty("checkNorTitle",option.getOrderABC());
				optionArry.add(optionObj);
			}
		}

		questionObj.addProperty("answer", getAnswer(mQuestionBean));
		questionObj.addProperty("type", type);
		// These key names, spelling included, are what init receives. Renaming any of them changes
		// what the page sees.
		questionObj.add("optionListJosn",optionArry);

		if (!TextUtils.isEmpty(analyze)) {
			questionObj.addProperty("analysis", analyze);
		} else {
			questionObj.addProperty("analysis", mQuestionBean.getAnalysis());
		}

		String correctContent = WorkUtil.decimalToPercent(mQuestionBean.getAvgCorrectRate(), "0%");

		questionObj.addProperty("rate", correctContent);

		try {
			// Unlike the student view, the object is sent on its own, not wrapped in an array.
			String encodeJson = Base64.encodeToString(questionObj.toString().getBytes("UTF-8"),2);
			mWebView.loadUrl("javascript:init('"+encodeJson+"');");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fill-in-the-gap answers are converted first. The result is wrapped in a green font tag for
	 * the page.
	 */
	private String getAnswer(ExamQuestionBean bean) {
		String rightAnswer = bean.getAnswer();
		if (bean.getType() == 3) {
			rightAnswer = ExamUtil.convertFillGapAnswer(rightAnswer);
		}
		return "<font color='#2bc8a0'>" + rightAnswer + "</font>";
	}

}
