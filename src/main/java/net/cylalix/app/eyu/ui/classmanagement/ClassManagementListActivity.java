/*
 * Shows the signed-in user's classes, taken from the user object that EyuApplication stores under
 * "eyu.user", in a list that never refreshes. onCreate fills mClassList first and then binds it to
 * the adapter, so the empty-list check for the bottom text sees the loaded data. Tapping a row
 * opens ClassManagementMemberActivity for that class.
 */
package net.cylalix.app.eyu.ui.classmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.classmanagement.adapter.ClassManagementListAdapter;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.Mode;

public class ClassManagementListActivity extends BaseActivity implements
		View.OnClickListener, OnItemClickListener {

	/**
	 * The same instance is handed to the adapter; initData clears and refills it instead of
	 * reassigning it.
	 */
	private List<ClassEntity> mClassList = new ArrayList<ClassEntity>();
	
	private JyUser mJyUser;
	

	private ClassManagementListAdapter mAdapter;
	
	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private ArchivesAutoListView mListView;
	private TextView mBottomTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_management_list_activity);
		
		// initData must run before initListView, because initListView reads mClassList to choose
		// the bottom text's visibility.
		initData();
		initTitleView();
		initListView();
	}

	
	private void initData(){
		mJyUser=(JyUser) EyuApplication.I.readObject("eyu.user");

		// The class data carried on the stored user is turned into entities by
		// ClassEntitysManager.paserClassEntities.
		List<ClassEntity> tempClassList = ClassEntitysManager.paserClassEntities(mJyUser.getClassEntitys());
		if (mClassList!=null) {
			mClassList.clear();
			mClassList.addAll(tempClassList);
		}
	}
	
	private void initTitleView(){
		TextView titleTv = (TextView) this.findViewById(R.id.title);
		ImageButton leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
		titleTv.setText("我的班级");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
	}
	
	private void initListView(){
		mBottomTv = (TextView) findViewById(R.id.tv_bottom);
		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
		// The list is filled once from the stored user, so pulling is turned off; the labels below
		// only set up the start-side loading layout (getLoadingLayoutProxy(true, false)).
		mScrollView.setMode(Mode.DISABLED);
		
		ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(
				true, false);
		mILoadingLayout.setPullLabel("滑动加载更多");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");

		View emptyView = LayoutInflater.from(this).inflate(R.layout.tv_empty_view, null);
		TextView emptyTv =  (TextView) emptyView.findViewById(R.id.tv_empty);
		emptyTv.setText("没有加入任何班级");
		
		mListView=mScrollView.getRefreshableView();
		// The inflated empty view holds the no-classes message.
		mListView.setEmptyView(emptyView);
		mAdapter=new ClassManagementListAdapter(this, mClassList);
		mAdapter.setHasMoreData(false);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		// The bottom text is hidden when the user has no classes and shown otherwise; this is
		// decided once at setup.
		if (mClassList.isEmpty()) {
			mBottomTv.setVisibility(View.GONE);
		}else{
			mBottomTv.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is offset by one for the pull-to-refresh header
		ClassEntity bean = mClassList.get(position-1);
		if (bean!=null) {
			// The id, name and code go as separate extras; the member screen reads them back in
			// its initData under matching keys.
			ClassManagementMemberActivity.launch(this, bean.getClassId(), bean.getClassName(), bean.getClassCode());
		}
	}
}
