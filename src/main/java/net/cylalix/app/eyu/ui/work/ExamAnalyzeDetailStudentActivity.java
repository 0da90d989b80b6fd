/*
 * Shows one student's result on one exam paper. The student and paper ids come from the launching
 * Intent, and a request fetches the analysis. On success the question list is stored, a bundled
 * HTML page is loaded into the WebView, and a collapsible header grid of numbered question tiles
 * is built. When the page finishes loading, setWebData turns every question into JSON,
 * Base64-encodes it and passes it to the page's init function. mQuestionList is the state shared
 * by the header, the web payload and the tile clicks, so it is filled before loadWeb starts the
 * page.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.work.adapter.ExamAnalyzeDetailAdapter;
import net.cylalix.app.eyu.ui.work.bean.ExamAnalyzeBean;
import net.cylalix.app.eyu.ui.work.bean.ExamAnalyzeMemberBean;
import net.cylalix.app.eyu.ui.work.bean.ExamOptionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamPaperBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamRequestAnalyzeBean;
import net.cylalix.app.eyu.ui.work.manager.ExamAnalyzeManager;
import net.cylalix.app.eyu.utils.Base64;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class ExamAnalyzeDetailStudentActivity extends SwipeBackActivity implements OnClickListener{
	
	private WebView mWebView;
	private TextView mTitleTv;
	private JyUser mJyUser;
	private String mUserType;
	
	private LayoutInflater mInflater;
	//定义的变量
	private String mStudentId;
	private String mPaperId;
	/**
	 * Filled only by a successful response; it is cleared before refilling so that a repeated
	 * response does not duplicate questions.
	 */
	private List<ExamQuestionBean> mQuestionList = new ArrayList<ExamQuestionBean>();
	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private ExamAnalyzeDetailAdapter mAdapter;
	private int mScreenWidth;
	private int mScreenHeight;
	
	private ExamAnalyzeBean mExamAnalyzeBean;
	
	//HeaderView
	private View mHeaderLayout;
	private TextView mHeaderDescTv;
	private TextView mDateTv;
	private TextView mTeacherNameTv;
	private TextView mSubjectTv;
	private TextView mRightNumTv;
	private TextView mExpandTv;
	private LinearLayout mAllQuestionLayout;
	private View mExpandLine;
	/**
	 * Stops requestData from starting a second request while one is in flight; both OnError and
	 * OnEnd reset it so a later request can run.
	 */
	private boolean isRequesting = false;
	
	
	/**
	 * The order is required: initData supplies the ids that requestData sends, and initViews must
	 * bind the header views and WebView before the response callback writes into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_analyze_detail_student_activity);
		// 获取上个界面传递过来的数据
		initData();
		// 初始化变量参数
		initParams();
		// 初始化view
		initViews();
		//加载数据
		requestData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mStudentId = intent.getStringExtra("StudentId");
			mPaperId = intent.getStringExtra("PaperId");
		}
	}

	private void initParams() {
		mInflater = LayoutInflater.from(this);
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mScreenHeight = DisplayUtil.getScreenHeight(this);
		// The user type taken from this stored user goes to the page with every question as
		// userType.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
	}

	private void initViews() {
		//初始化TitleBar
		initTitleView();
		initHeaderView();
		//初始化WebView
		initWevView();
	}
	
	private void initTitleView() {
		mTitleTv = (TextView) findViewById(R.id.title);
		mTitleTv.setText("作业详情");
		ImageButton imaBtn_left = (ImageButton) findViewById(R.id.leftBtn);
		imaBtn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imaBtn_left.setVisibility(View.VISIBLE);
	}
	
	private void initHeaderView(){
		mHeaderLayout = findViewById(R.id.headview);
		mHeaderDescTv = (TextView) mHeaderLayout.findViewById(R.id.tv_header_desc);
		mDateTv = (TextView) mHeaderLayout.findViewById(R.id.tv_date);
		mTeacherNameTv = (TextView) mHeaderLayout.findViewById(R.id.tv_teacher_name);
		mSubjectTv = (TextView) mHeaderLayout.findViewById(R.id.tv_subject);
		mRightNumTv = (TextView) mHeaderLayout.findViewById(R.id.tv_finish_info);
		mExpandTv = (TextView) mHeaderLayout.findViewById(R.id.tv_more);
		mExpandTv.setOnClickListener(this);
		mAllQuestionLayout = (LinearLayout) mHeaderLayout.findViewById(R.id.layout_question_all);
		mExpandLine = mHeaderLayout.findViewById(R.id.view_expand_line);
		// The tile grid and its divider start collapsed; the tv_more handler in onClick toggles
		// them together.
		mAllQuestionLayout.setVisibility(View.GONE);
		mExpandLine.setVisibility(View.GONE);
	}
	
	private void initWevView(){
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		// JavaScript is needed because setWebData drives the page through a javascript: URL.
		settings.setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Pushing data from onPageFinished makes the javascript call run against the
				// loaded page and not before the page exists.
				setWebData();
			}
		});
	}
	
	private void loadWeb(){
		String url = "file:///android_asset/exam/4.0_analyzeQuestionStudent.html";
		mWebView.loadUrl(url);
	}
	
	/**
	 * Needs mExamAnalyzeBean and mQuestionList already set, which holds because only the success
	 * branch of OnEnd calls it.
	 */
	private void setHeaderData(){
		ExamPaperBean paperBean = mExamAnalyzeBean.getPaper();
		ExamAnalyzeMemberBean memberBean = mExamAnalyzeBean.getMember();
		String title = paperBean.getTitle();
		mHeaderDescTv.setText(title);
		mSubjectTv.setText(paperBean.getSubjectName());
		mTeacherNameTv.setText(paperBean.getCreaterName());
		mDateTv.setText(DateUtil.parserWorkDate(paperBean.getCreateTime()));
		// With 12 questions and 9 right, the text becomes "全部12题    正确9题", and str1 ends just
		// before the 9.
		String str1 = String.format("全部%d题    正确", mQuestionList.size());
		String rightNum = String.valueOf(memberBean.getRightNum());
		String str2 = str1 + rightNum + "题";
		SpannableString span = new SpannableString(str2);
		// The three spans split the text at the end of str1 and at the end of str1 plus the
		// digits, so only the right-count digits get exam_num2. With str1 of length L and "9", the
		// digits cover [L, L+1).
		span.setSpan(new TextAppearanceSpan(this, R.style.exam_num1), 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new TextAppearanceSpan(this, R.style.exam_num2), str1.length(), (str1+rightNum).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new TextAppearanceSpan(this, R.style.exam_num1), (str1+rightNum).length(), str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRightNumTv.setText(span, BufferType.SPANNABLE);

		int itemWidth = DisplayUtil.dip2px(this, 37);
		int leftRightWidth = DisplayUtil.dip2px(this, 17);
		// Each gap between neighbouring tiles is built from one tile's right margin plus the next
		// tile's left margin, so a quarter of the leftover width is halved. At density 3 on a
		// 1080px screen: 1080 - 5*111 - 2*51 = 423, 423/4 = 105, 105/2 = 52 in integer division.
		int margin = ((mScreenWidth - 5 * itemWidth - 2 * leftRightWidth) / 4) / 2;

		int lineMaxNum = 5;
		int num = mQuestionList.size();
		// The row count rounds up, so 12 questions give 3 rows and 0 questions give no rows at
		// all.
		int lineNum = (int) Math.ceil(num / (float)lineMaxNum);//行数
		for(int index = 0; index < lineNum; index++){
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if(index == 0){
				params1.topMargin = 0;
			} else{
				params1.topMargin = DisplayUtil.dip2px(this, 20);
			}
			layout.setLayoutParams(params1);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			// maxNum is the exclusive end index into mQuestionList for this row, not a count. For
			// 12 questions the rows end at 5, 10 and 5*2 + 12%5 = 12. For 10 questions the last
			// row ends at 5*2 = 10.
			int maxNum = 0;
			if(lineNum == 1){
				//只有一行
				maxNum = num;
			} else{
				if(index == (lineNum-1)){
					//最后一行
					if(num%lineMaxNum == 0){
						maxNum = lineMaxNum * (index + 1);
					} else{
						 maxNum = lineMaxNum * index + (num % lineMaxNum);
					}
				} else{
					maxNum = lineMaxNum * (index + 1);
				}
			}
			for(int position = lineMaxNum * index; position < maxNum; position++){
				//第position个
				int status = mQuestionList.get(position).getResult().getStatus();
				View subViews = createQuestionItem(position, status, title, itemWidth, margin);
				layout.addView(subViews);
			}
			mAllQuestionLayout.addView(layout);
		}
	}
	
	/**
	 * index is the zero-based position in mQuestionList. It sets the tile's column, its label and
	 * the page the click opens.
	 */
	private View createQuestionItem(final int index, final int status, final String title, int itemWidth, int margin){
		TextView tv = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
		// The column within the row decides the margins: the first tile has no left margin and the
		// fifth has no right margin, so the outer tiles sit flush with the row edges.
		int arrIndex = index % 5;
		if(arrIndex == 0){
			lp.leftMargin = 0;
			lp.rightMargin = margin;
		} else if(arrIndex == 4){
			lp.leftMargin = margin;
			lp.rightMargin = 0;
		} else{
			lp.leftMargin = margin;
			lp.rightMargin = margin;
		}
		tv.setLayoutParams(lp);
		// Labels are one-based, so position 0 shows "1".
		tv.setText(String.valueOf(index+1));
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setGravity(Gravity.CENTER);
		// Only status 1 gets the green background. Status 2 and every other value get the red one.
		if(status == 1){
			//正确
			tv.setBackgroundResource(R.drawable.icon_exam_green_selector);
		} else if(status == 2){
			//错误
			tv.setBackgroundResource(R.drawable.icon_exam_red_selector);
		} else{
			//未做
			tv.setBackgroundResource(R.drawable.icon_exam_red_selector);
		}
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click serializes the whole list with Gson and passes the zero-based index
				// and the paper title to the per-question screen, then records an analytics event.
				Gson gson = new Gson();
				Type listType = new TypeToken<ArrayList<ExamQuestionBean>>(){}.getType();
				String questionListStr = gson.toJson(mQuestionList, listType);
				Intent intent = new Intent(ExamAnalyzeDetailStudentActivity.this, ExamAnalyzeQuestionActivity.class);				
				intent.putExtra("QuestionListStr", questionListStr);
				intent.putExtra("PagerIndex", index);
				intent.putExtra("Title", title);
				startActivity(intent);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "work_exam_student_question_analyz");
				UmengEvent.addEvent(ExamAnalyzeDetailStudentActivity.this, "action_work_detail", map);
			}
		});
		return tv;
	}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.tv_more:
			// The grid's current visibility decides the direction. The grid and its line are shown
			// or hidden together, and the label and arrow icon are swapped to match.
			if(mAllQuestionLayout.getVisibility() == View.VISIBLE){
				//收缩
				mAllQuestionLayout.setVisibility(View.GONE);
				mExpandLine.setVisibility(View.GONE);
				mExpandTv.setText("展开");
				mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.icon_exam_arrow_down), null);
			} else{
				mAllQuestionLayout.setVisibility(View.VISIBLE);
				mExpandLine.setVisibility(View.VISIBLE);
				mExpandTv.setText("收起");
				mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.icon_exam_arrow_up), null);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * The wait dialog opens in OnStart and is dismissed in OnEnd or OnError, but only while the
	 * activity is not finishing.
	 */
	private void requestData(){
		if(isRequesting){return;}
		isRequesting = true;
		ExamAnalyzeManager manager = new ExamAnalyzeManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExamRequestAnalyzeBean>() {
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				// The error toast appears only when the message is non-empty and the activity is
				// still alive.
				if (!TextUtils.isEmpty(error) && !isFinishing())
					Toast.makeText(ExamAnalyzeDetailStudentActivity.this, error, Toast.LENGTH_SHORT).show();
				if (!isFinishing()) {
					dismissdialog();
				}
				isRequesting = false;
			}

			@Override
			public void OnEnd(ExamRequestAnalyzeBean result) {
				if (!isFinishing()) {
					dismissdialog();
				}
				// A null result or a null result code shows nothing and only resets the flag.
				if(result != null){
					if(result.getResult() != null){
						// "000000" is success. "000003" and "000004" have their own messages, and
						// any other code gets the generic failure toast.
						if (result.getResult().equals("000000")) {
							mExamAnalyzeBean = result.getBean();
							mQuestionList.clear();
							mQuestionList.addAll(mExamAnalyzeBean.getQuestionList());
							// Page loading is asynchronous, so setWebData runs after this method
							// returns and reads the list already filled above.
							loadWeb();
							setHeaderData();
							if(mAdapter!=null){
								mAdapter.notifyDataSetChanged();
							}
						} else if(result.getResult().equals("000003")){
							//无此作业
							Toast.makeText(ExamAnalyzeDetailStudentActivity.this, "无此作业", Toast.LENGTH_SHORT).show();
						} else if(result.getResult().equals("000004")){
							//作业已删除
							Toast.makeText(ExamAnalyzeDetailStudentActivity.this, "该作业已删除", Toast.LENGTH_SHORT).show();
						} else{
							Toast.makeText(ExamAnalyzeDetailStudentActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				isRequesting = false;
			}
		});
		manager.request(mStudentId, mPaperId);
	}
	
	/**
	 * Builds one JSON object per question, in list order, then sends the array to the page in a
	 * single call.
	 */
	private void setWebData(){
		JsonArray questionArray = new JsonArray();
		for(int i=0; i<mQuestionList.size(); i++){
			//问题
			ExamQuestionBean mQuestionBean = mQuestionList.get(i);
			int type = mQuestionBean.getType();
			// The formatted bean supplies only the options. Content and answers are read from the
			// raw bean.
			ExamQuestionBean formatBean = ExamUtil.formatExamQuestionBean(mQuestionBean);
			JsonObject questionObj = new JsonObject();
			JsonArray optionArry = new JsonArray();
			// Type 3 runs content and answers through ExamUtil's fill-gap converters, and its
			// options carry orderNum instead of selected and orderABC.
			if(type == 3){
				questionObj.addProperty("content", ExamUtil.convertFillGapToHtml(mQuestionBean.getContent(), true));
				questionObj.addProperty("userAnswer", ExamUtil.convertFillGapAnswer(mQuestionBean.getResult().getUserAnswer()));
				questionObj.addProperty("answer", ExamUtil.convertFillGapAnswer(mQuestionBean.getAnswer()));
				for(ExamOptionBean option : formatBean.getOptionList()){
					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("content", option.getContent());
					optionObj.addProperty("isRight", option.getIsRight());
					optionObj.addProperty("orderNum", option.getOrderNum());
					optionArry.add(optionObj);
				} 
			} else{
				questionObj.addProperty("content", mQuestionBean.getContent());
				questionObj.addProperty("userAnswer", mQuestionBean.getResult().getUserAnswer());
				questionObj.addProperty("answer", mQuestionBean.getAnswer());
				for(ExamOptionBean option : formatBean.getOptionList()){
					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("content", option.getContent());
					optionObj.addProperty("isRight", option.getIsRight());
					optionObj.addProperty("selected", option.getSelected());
					optionObj.addProperty("orderABC", option.getOrderABC());
					optionArry.add(optionObj);
				} 
			}		
			// These fields are added for every question type.
			questionObj.addProperty("userType", mUserType);
			questionObj.addProperty("type", type);//类型
			questionObj.add("optionList", optionArry);
			questionObj.addProperty("analysis", mQuestionBean.getAnalysis());
			questionArray.add(questionObj);
			Log.i("peng","questionArray = "+questionArray.toString());
		}	
		
		try {
			// Base64 text has no quote characters, so the JSON cannot break the single-quoted
			// string in the javascript URL.
			String encodeJson = Base64.encodeToString(questionArray.toString().getBytes("UTF-8"), 2);
			mWebView.loadUrl("javascript:init('" + encodeJson + "');");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so in practice this branch does
			// not run. If it did, nothing would be sent to the page.
			e.printStackTrace();
		}
	}
	
}
