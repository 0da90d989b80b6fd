/*
 * Pages through the questions of one exam analysis, one fragment per question. The question list
 * arrives as a JSON string extra and is parsed with Gson, and the start page, title and student
 * count also come from the intent. The user type picks a teacher or a student/parent fragment for
 * each page. A header label shows the current position, and a guide overlay stays until tapped,
 * after which a stored flag keeps it hidden.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.SpringBackViewPager;

public class ExamAnalyzeQuestionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Preference key for the guide overlay; when absent it reads as true, so the guide shows until
	 * first dismissed.
	 */
	private static String SHOW_GUIDE = "ANALYZE_QUESTION_GUIDE_SHOW";
	
	private int mPagerIndex;
	/**
	 * Passed through to each teacher page; student and parent pages do not receive it.
	 */
	private int mStudentNum;
	private int mScreenWidth;
	private String mTitle;
	private TextView mIndexTv;
	private SpringBackViewPager mViewPager;
	private QuestionAdapter mAdapter;
	private RelativeLayout mGuideLayout;
	public JyUser mJyUser;
	public String mUserType;
	private List<ExamQuestionBean> mQuestionList;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.exam_analyze_question_activity);

		initData();
		initParams();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			String questionListStr = intent.getStringExtra("QuestionListStr");
			mPagerIndex = intent.getIntExtra("PagerIndex", 0);
			mTitle = intent.getStringExtra("Title");
			mStudentNum = intent.getIntExtra("StudentNum", 0);
			
			Gson gson = new Gson();
			// A TypeToken keeps the generic element type, so Gson builds ExamQuestionBean objects
			// rather than untyped maps.
			Type listType = new TypeToken<ArrayList<ExamQuestionBean>>(){}.getType();
			mQuestionList = gson.fromJson(questionListStr , listType);
		}
	}

	private void initParams() {
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserType = mJyUser.getUsertype();
	}

	private void initViews() {
		initTitleView();
		initViewPager();
		// For a nonzero start page, setCurrentItem reports the change to the listener, which sets
		// the label; page 0 is already current, so no change is reported and the label is set
		// here.
		if (mPagerIndex == 0) {
			setTopIndex();
		}
	}

	private void initTitleView() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setGravity(Gravity.CENTER);
		// The title takes half the screen width, centered vertically in its row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mScreenWidth/2, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		titleTv.setLayoutParams(lp);
		titleTv.setText(mTitle);
		
		mIndexTv = (TextView) findViewById(R.id.tv_index);
		
		mGuideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
		mGuideLayout.setOnClickListener(this);
		if (EyuPreference.I().getBoolean(SHOW_GUIDE, true)) {
			// Teachers get a different guide text; other users keep the layout's text.
			if (mUserType.equals(UserType.TEACHER.toString())) {
				TextView tvGuide = (TextView) mGuideLayout.findViewById(R.id.tv_guide);
				tvGuide.setText("左右滑动可切换查看学生作业");
			}
			mGuideLayout.setVisibility(View.VISIBLE);
		} else {
			mGuideLayout.setVisibility(View.GONE);
		}
	}

	private void initViewPager() {
		mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mAdapter = new QuestionAdapter(getSupportFragmentManager(), mQuestionList);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mPagerIndex);
		// Besides the current item, the pager is told its own position and page count, and
		// onPageSelected keeps that position in step.
		mViewPager.setCurrentIndex(mPagerIndex);
		mViewPager.setPagerCount(mQuestionList.size());
	}
	
	private void setTopIndex() {
		if (mIndexTv != null) {
			// Positions are 0-based, so the third of 10 questions shows (3/10).
			String topIndexStr = String.format("(%d/%d)", (mPagerIndex + 1), mQuestionList.size());
			mIndexTv.setText(topIndexStr);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.layout_guide:
			mGuideLayout.setVisibility(View.GONE);
			// Storing false makes the check in initTitleView hide the guide on later visits.
			EyuPreference.I().putBoolean(SHOW_GUIDE, false);
			break;
		default:
			break;
		}
	}
	

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the activity's index and the pager's own index in step before refreshing the
			// label.
			mPagerIndex = arg0;
			mViewPager.setCurrentIndex(arg0);
			
			setTopIndex();
		}
	}


	class QuestionAdapter extends FragmentStatePagerAdapter {

		private List<ExamQuestionBean> questionList;
		
		public QuestionAdapter(FragmentManager fm, List<ExamQuestionBean> list) {
			super(fm);
			questionList = list;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter creates pages on demand, so each fragment is built from
			// the list entry at its position; teachers also get the student count.
			if (mUserType.equals(UserType.TEACHER.toString())) {
				return ExamAnalyzeQuestionTeacherFragment.newInstance(questionList.get(position), mStudentNum, position);
			} else if (mUserType.equals(UserType.STUDENT.toString()) || mUserType.equals(UserType.PARENT.toString())) {
				return ExamAnalyzeQuestionStudentFragment.newInstance(questionList.get(position), position);
			}
			return null;
		}

		@Override
		public int getCount() {
			return questionList.size();
		}

	}



}
