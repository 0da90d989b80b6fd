/*
 * Shows one class session's content as swipeable tabs, one page for each InteractiveClass in the
 * "list" intent extra. onCreate loads the current user, then initData reads the extras, relabels
 * teacher-board entries and reorders the child-writing and child-answer entries. After that,
 * initUI builds MyPagerAdapter over the same mList. The adapter gives each page a ListView whose
 * adapter is chosen by type id. onStop, onDestroy and page selection release video players, and
 * page selection also logs a statistics event for known types.
 */
package net.cylalix.app.eyu.ui.message;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.InteractClass;
import net.cylalix.app.eyu.entity.InteractiveClass;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.message.adapter.InteractiveclassAnswerAdapter;
import net.cylalix.app.eyu.ui.message.adapter.InteractiveclassBoardAdapter;
import net.cylalix.app.eyu.ui.message.adapter.InteractiveclassWrittingAdapter;
import net.cylalix.app.eyu.ui.message.adapter.VideoListAdapter;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.PagerSlidingTabStrip;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayer;

public class InteractiveClassDetailActivity extends Activity implements View.OnClickListener{

	private String title;
	private int type;
	private MyPagerAdapter adapter;
	private ImageButton leftBtn;
	private TextView textTitle;
	private PagerSlidingTabStrip tabs;
	private ViewPager pager;
	private InteractiveclassBoardAdapter mBoardAdapter;
	/**
	 * Keeps the video page's adapter so its player surface can be released in onDestroy. It is set
	 * only when a course-video page is instantiated.
	 */
	private VideoListAdapter mVideoAdapter;
	/**
	 * Replaced in initData by the list from the intent. The pager, the tab titles and
	 * onPageSelected all read it, so the tab order is the order left after initData.
	 */
	private List<InteractiveClass> mList = new ArrayList<InteractiveClass>();
	
	private InteractClass mi;
	private JyUser mJyUser;
	private String mUserName;
	private String mUserId;
	private String mClassRoomId;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.activity_interactive_detail_class);
		// The order is required: initData fills mList and title before initUI builds the pager and
		// the title text from them.
		initParams();
		initData();
		initUI();
		//页面统计
		UmengEvent.addClassHistoryEvent(this, "action_class_history_detail");
	}
	
	private void initParams() {
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
	}
	
	@SuppressWarnings("unchecked")
	private void initData() {
		// The code below reads element 0 and loops over mList without a null check, so the caller
		// has to pass a non-empty list.
		mList = (List<InteractiveClass>) this.getIntent().getSerializableExtra("list");
		if(mList!=null){
			mClassRoomId = mList.get(0).getClassRoomId();
		}
		type = this.getIntent().getIntExtra("type", 0);
		title = this.getIntent().getStringExtra("title");
		boolean isCHILD_WRITTING = false;
		boolean isCHILD_ANSWER = false;
		InteractiveClass CHILD_WRITTING = null;
		InteractiveClass CHILD_ANSWER = null;
		for(InteractiveClass name : mList){
			if(name.equals("孩子答题")){
				boolean flag = false;
				for(InteractiveClass ic : mList){
					if(ic.equals("课堂板书")){
						flag = true;
					}
				}
				if(!flag){
					mList.remove(name);
				}
			}
			// Entries with the teacher-board type id, matched case-insensitively, get their tab
			// title replaced by the fixed class-blackboard label.
			if(name.getTypeId().equalsIgnoreCase(InteractiveClassConst.TEACHER_BOARD)){
				name.setTypeName("课堂板书");
			}
			if(name.getTypeId().equalsIgnoreCase(InteractiveClassConst.CHILD_WRITTING)){
				isCHILD_WRITTING = true;
				CHILD_WRITTING = name;
			}
			if(name.getTypeId().equalsIgnoreCase(InteractiveClassConst.CHILD_ANSWER)){
				isCHILD_ANSWER = true;
				CHILD_ANSWER = name;
			}
		}
		
		// When both child-writing and child-answer entries exist, their positions are swapped. For
		// example, [video, writing, answer] becomes [video, answer, writing].
		if(isCHILD_WRITTING && isCHILD_ANSWER){
			int a = mList.indexOf(CHILD_WRITTING);
			int b = mList.indexOf(CHILD_ANSWER);
			mList.set(a, CHILD_ANSWER);
			mList.set(b, CHILD_WRITTING);
		}
	}
	
	private void initUI() {
		textTitle = (TextView) findViewById(R.id.title);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		textTitle.setText(title);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		tabs.setTabPaddingLeftRight(14);
		pager = (ViewPager) findViewById(R.id.pager);
		
		adapter = new MyPagerAdapter(mList);
		pager.setAdapter(adapter);
		tabs.setViewPager(pager);
		
		// Keeps one page on each side of the current page alive, and pages further away are
		// removed through destroyItem.
		pager.setOffscreenPageLimit(1);
		
		tabs.setOnPageChangeListener(new MyPagerChangeListener());
		// With a single page the tab strip is hidden and only the pager shows.
		if(mList.size()==1){
			tabs.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStop() {
		// Stops every video player when the activity is no longer visible.
		JCVideoPlayer.releaseAllVideos();
		super.onStop();
		
	}
	
    @Override
	protected void onDestroy() {
    	//remove eventbus
    	EventBus.getDefault().unregister(this);
		// Releases the player and the video adapter's surface holder, then drops the adapter
		// reference.
		JCVideoPlayer.releaseVideoPlayer();
		if(mVideoAdapter!=null){
			mVideoAdapter.releaseVideoPlayerSurfaceHolder();
			mVideoAdapter = null;
		}
		super.onDestroy();
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	public class MyPagerChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int index) {
			// Selecting any page other than index 0 stops all players, but only once a video page
			// has been built.
			if(index!=0&&mVideoAdapter!=null){
				JCVideoPlayer.releaseAllVideos();
			}
			InteractiveClass mInteractiveClass = mList.get(index);
			// Course-video and teacher-board ids are matched case-sensitively, while the two child
			// ids are matched case-insensitively. Each match logs one statistics event, and other
			// types log nothing.
			if(mInteractiveClass.getTypeId().equals(InteractiveClassConst.COURSE_VIDEO)){
				UmengEvent.addClassHistoryEvent(InteractiveClassDetailActivity.this, "action_class_histiory_detail_courseVideo");
			}else if(mInteractiveClass.getTypeId().equals(InteractiveClassConst.TEACHER_BOARD)){
				UmengEvent.addClassHistoryEvent(InteractiveClassDetailActivity.this, "action_class_histiory_detail_blackborad");
			}else if(mInteractiveClass.getTypeId().equalsIgnoreCase(InteractiveClassConst.CHILD_WRITTING)){
				UmengEvent.addClassHistoryEvent(InteractiveClassDetailActivity.this, "action_class_histiory_detail_childWork");
			}else if(mInteractiveClass.getTypeId().equalsIgnoreCase(InteractiveClassConst.CHILD_ANSWER)){
				UmengEvent.addClassHistoryEvent(InteractiveClassDetailActivity.this, "action_class_histiory_detail_childanswer");
			}
		}
		
	}
	
	public class MyPagerAdapter extends PagerAdapter{
		
		private List<InteractiveClass> interactList;

		public MyPagerAdapter(List<InteractiveClass> list) {
			interactList = list;
		}
		
		@Override
		public int getCount() {
			return interactList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the ListView itself, the same one returned by instantiateItem.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view, matching the addView call in instantiateItem.
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Inflates a fresh ListView and picks its adapter by type id, and a type matching none
			// of the four ids gets a ListView with no adapter. Building a video or board page
			// overwrites the saved adapter field, so only the most recent one is kept.
			InteractiveClass mInteractiveClass = interactList.get(position);
			ListView mListView = (ListView) getLayoutInflater().inflate(
					R.layout.interact_class_item, null);
			if(mInteractiveClass.getTypeId().equals(InteractiveClassConst.COURSE_VIDEO)){
				mVideoAdapter = new VideoListAdapter(InteractiveClassDetailActivity.this,mInteractiveClass);
				mListView.setAdapter(mVideoAdapter);
			}else if(mInteractiveClass.getTypeId().equals(InteractiveClassConst.TEACHER_BOARD)){
				mBoardAdapter = new InteractiveclassBoardAdapter(InteractiveClassDetailActivity.this,mInteractiveClass);
				mListView.setAdapter(mBoardAdapter);
			}else if(mInteractiveClass.getTypeId().equalsIgnoreCase(InteractiveClassConst.CHILD_WRITTING)){
				InteractiveclassWrittingAdapter mAdapter = new InteractiveclassWrittingAdapter(InteractiveClassDetailActivity.this,mInteractiveClass);
				mListView.setAdapter(mAdapter);
			}else if(mInteractiveClass.getTypeId().equalsIgnoreCase(InteractiveClassConst.CHILD_ANSWER)){
				InteractiveclassAnswerAdapter mAdapter = new InteractiveclassAnswerAdapter(InteractiveClassDetailActivity.this,mInteractiveClass);
				mListView.setAdapter(mAdapter);
			}
			view.addView(mListView);
			return mListView;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Reads from mList rather than interactList, which is the same list object because the
			// adapter is built from mList.
			return mList.get(position).getTypeName();
		}
	}
	
}
