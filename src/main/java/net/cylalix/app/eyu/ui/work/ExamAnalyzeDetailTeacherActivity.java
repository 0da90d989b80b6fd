/*
 * Pages through the members who took one exam paper, one fragment per member, starting at the
 * position passed in the Intent. Each page is an ExamAnalyzeDetailTeacherFragment built from the
 * member's user id and the shared paper id. On a swipe, the page listener updates mPagerIndex,
 * passes the index to the SpringBackViewPager and shows that member's name in the title. A guide
 * overlay appears when there is more than one member until the user taps it; the tap stores a
 * preference that keeps it hidden afterwards.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.bean.ExamMemberBean;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.SpringBackViewPager;

public class ExamAnalyzeDetailTeacherActivity extends BaseActivity implements OnClickListener{
	
	private String mPaperId;
	private List<ExamMemberBean> mExamMemberList;
	
	private SpringBackViewPager mViewPager;
	
	public int mScreenWidth;
	public int mScreenHeight;
	
	//titlebar
	private TextView mTitleTv;
	
	//其他
	private int mPagerIndex;
	private RelativeLayout mGuideLayout;
	/**
	 * Preference key for the guide overlay. It is read with a default of true, so the guide shows
	 * until it is dismissed once.
	 */
	private static String SHOW_GUIDE = "ANALYZE_STUDENT_GUIDE_SHOW";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_analyze_detail_teacher_activity);
		// 获取上个界面传递过来的数据
		initData();
		// 初始化变量参数
		initParams();
		// 初始化view
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to the first page when no index is passed.
			mPagerIndex = intent.getIntExtra("Index", 0);
			mPaperId = intent.getStringExtra("PaperId");
			mExamMemberList = (List<ExamMemberBean>) intent.getSerializableExtra("MemberList");
		}
	}

	private void initParams() {
		mScreenWidth = DisplayUtil.getScreenWidth(this);
		mScreenHeight = DisplayUtil.getScreenHeight(this);
	}

	private void initViews() {
		//初始化TitleBar
		initTitleView();
		//初始化详情
		initViewPager();
	}
	
	private void initTitleView() {
		mTitleTv = (TextView) findViewById(R.id.title);
		// The title starts with the name of the member at the starting index.
		setTitleTv(mExamMemberList.get(mPagerIndex).getUserName());
		ImageButton imaBtn_left = (ImageButton) findViewById(R.id.leftBtn);
		imaBtn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imaBtn_left.setVisibility(View.VISIBLE);
		mGuideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
		mGuideLayout.setOnClickListener(this);
		showGuideLayout();
	}
	
	private void initViewPager(){
		mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager(), mExamMemberList));
		// Keeps up to three pages on each side of the current one alive, so nearby members are not
		// reloaded on every swipe.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setCurrentItem(mPagerIndex);
		// The custom pager receives the index and page count separately from ViewPager's own
		// state. onPageSelected keeps the index in step.
		mViewPager.setCurrentIndex(mPagerIndex);
		mViewPager.setPagerCount(mExamMemberList.size());
	}
	
	private void showGuideLayout(){
		// The guide appears only when it has not been dismissed and there are at least two members
		// to swipe between.
		if(EyuPreference.I().getBoolean(SHOW_GUIDE, true) && mExamMemberList != null
				&& mExamMemberList.size() > 1){
			mGuideLayout.setVisibility(View.VISIBLE);
		} else{
			mGuideLayout.setVisibility(View.GONE);
		}
	}
	
	public void setTitleTv(String name){
		if(mTitleTv != null){
			mTitleTv.setText(name);
		}
	}
	
	/**
	 * FragmentStatePagerAdapter calls getItem whenever a page needs a fragment, so each call
	 * builds a fresh fragment from the member at that position.
	 */
	class MyViewPagerAdapter extends FragmentStatePagerAdapter {

		private List<ExamMemberBean> examMemberList;

		public MyViewPagerAdapter(FragmentManager fm, List<ExamMemberBean> examMemberList) {
			super(fm);
			this.examMemberList = examMemberList;
		}

		@Override
		public Fragment getItem(int position) {
			ExamMemberBean examMemberBean = examMemberList.get(position);
			return ExamAnalyzeDetailTeacherFragment.newInstance(examMemberBean.getUserId(), mPaperId);
		}

		@Override
		public int getCount() {
			return examMemberList.size();
		}
	}
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			mPagerIndex = arg0;
			mViewPager.setCurrentIndex(arg0);
			setTitleTv(mExamMemberList.get(arg0).getUserName());
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
	
	@Override	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.layout_guide:
			mGuideLayout.setVisibility(View.GONE);
			// Storing false makes showGuideLayout hide the guide on every later launch.
			EyuPreference.I().putBoolean(SHOW_GUIDE, false);
			break;
		default:
			break;
		}
	}

}
