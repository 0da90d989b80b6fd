/*
 * Shows a paged, pull-to-refresh list of the logged-in teacher's guidance items for one chapter,
 * and lets the teacher publish an item to classes. onCreate reads the saved user and the chapter
 * extras, wires the list, then starts a refresh after a short delay. Refresh and load-more both go
 * through getMyGuidanceData, which uses isRequesting to drop overlapping requests and mCurrPage to
 * track the page the server last returned. Publishing starts from the adapter's push button: the
 * teacher's classes are parsed and deduplicated, a single class goes straight to a confirm dialog,
 * otherwise a bottom sheet collects checked classes into mClassBeans, which publishGuidance sends.
 * On success it posts an EventBus Bundle and opens the teacher work list.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.adapter.WorkMyGuidanceAdapter;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;
import net.cylalix.app.eyu.ui.work.bean.WorkMyGuidanceBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceManager;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkMyGuidanceActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Pages are numbered from 1; a response for this page replaces the list instead of appending
	 * to it.
	 */
	private static final int FIRST_PAGE = 1;
	
	/**
	 * Loaded once in initParams and read again when publishing, to get the teacher's class list.
	 */
	private JyUser mJyUser;
	private String mUserId;
	private String mUserName;
	private String mChapterId;//章节ID
	private String mChapterName;//章节名称
	private View emptyView;
	private ArchivesPullToRefreshAutoLoadListView mScrollView;
	private ArchivesAutoListView mListView;
	private WorkMyGuidanceAdapter mAdapter;
	/**
	 * The adapter holds this same list object, so it is cleared and appended in place and the
	 * adapter sees changes after notifyDataSetChanged.
	 */
	private List<WorkMyGuidanceBean> mGuidanceList = new ArrayList<WorkMyGuidanceBean>();
	/**
	 * Holds the page number the server last reported, not the next page to fetch; load-more asks
	 * for this value plus one.
	 */
	private int mCurrPage = FIRST_PAGE;
	/**
	 * Set before a list request starts and reset in both OnError and OnEnd, so only one list
	 * request runs at a time.
	 */
	private boolean isRequesting = false;
	/**
	 * Classes chosen for publishing, filled either by the single-class shortcut or by
	 * ClassAdapter's checkboxes, and read by publishGuidance.
	 */
	private List<WorkClassBean> mClassBeans = new ArrayList<WorkClassBean>();//发布班级范围

	/**
	 * The extra keys must match the ones read in initData.
	 */
	public static void launch(Context context, String chapterId, String chapterName){
		Intent intent = new Intent(context, WorkMyGuidanceActivity.class);
		intent.putExtra("ChapterId", chapterId);
		intent.putExtra("ChapterName", chapterName);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_my_guidance_activity);
		// Order matters: initData must run before initTitleViews, which reads mChapterName, and
		// initViews before refreshData, which uses mScrollView.
		initParams();
		initData();
		initTitleViews();
		initViews();
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initParams(){
		// A JyUser must already be saved under "eyu.user"; if readObject returns null, the next
		// line throws a NullPointerException.
		mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		mUserId = mJyUser.getPersonid();
		mUserName = mJyUser.getName();
	}
	
	private void initData(){
		Intent intent = getIntent();
		// Without these extras the chapter id and name stay null and the title keeps its layout
		// text.
		if(intent != null){
			mChapterId = intent.getStringExtra("ChapterId");
			mChapterName = intent.getStringExtra("ChapterName");
		}
	}

	private void initTitleViews(){
		TextView titleTv = (TextView) findViewById(R.id.title);
		if(!TextUtils.isEmpty(mChapterName)){
			titleTv.setText(mChapterName);
		}
		ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		leftBtn.setVisibility(View.VISIBLE);
	}
	
	private void initViews(){
		emptyView = findViewById(R.id.emptyLayout);// 页面空白布局
		mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
		ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
		mILoadingLayout.setPullLabel("滑动加载更多作业");
		mILoadingLayout.setRefreshingLabel("正在载入...");
		mILoadingLayout.setReleaseLabel("放开刷新...");
		mListView = mScrollView.getRefreshableView();

		mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int currentPage) {
				// loadMore is true, so getMyGuidanceData asks for mCurrPage + 1; after page 2 has
				// loaded this requests page 3.
				getMyGuidanceData(mCurrPage, true);//加载下一页
			}
        });
		
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
				// loadMore is false, so page 1 is requested as is and its response clears the
				// list.
				mCurrPage = FIRST_PAGE;
				getMyGuidanceData(mCurrPage, false);// 刷新
			}
		});
        
        mAdapter = new WorkMyGuidanceAdapter(this, mGuidanceList, new MyAdapterClickedListener());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
	}
	
	private void refreshData() {
	    // The Handler is created on the main thread, so setRefreshing runs there 200 ms after
	    // onCreate.
	    new Handler().postDelayed(new Runnable() {
	        @Override
			public void run() {
	        	mScrollView.setRefreshing();
	        }
	    }, 200);
	}
	
	/**
	 * Sends the tapped item's guidance id into the class selection flow.
	 */
	class MyAdapterClickedListener implements WorkMyGuidanceAdapter.OnBtnClickedListener{
		@Override
		public void onPushBtnClicked(WorkMyGuidanceBean bean) {
			showSelectClassDialog(bean.getGuidanceId());//选择班级
		}
	}

	private void showSelectClassDialog(final String guidanceId) {
		/*一个老师下的班级不能重复，需去重*/
		List<WorkClassBean> tempTeacheClassList = new ArrayList<WorkClassBean>();
		// Expected to be a JSON array of objects with classId and className; empty input leaves
		// the list empty, and a parse error keeps the classes read before it.
		String classEntitys = mJyUser.getClassEntitys();
		if(!TextUtils.isEmpty(classEntitys)){
			try {
				JSONArray classArray = new JSONArray(classEntitys);
				for (int i = 0; i < classArray.length(); i++) {
					JSONObject classObject = classArray.optJSONObject(i);
					String classId = classObject.optString("classId");
					String className = classObject.optString("className");
					WorkClassBean classVo = new WorkClassBean();
					classVo.setClassId(classId);
					classVo.setClassName(className);
					// contains relies on WorkClassBean.equals, so duplicates are dropped only
					// insofar as that method treats beans with the same data as equal.
					if(!tempTeacheClassList.contains(classVo)){//新班级，保存班级
						tempTeacheClassList.add(classVo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// With exactly one class no choice is needed, so the selection is fixed and only a
		// confirmation is asked. With zero classes the else branch shows an empty sheet whose
		// publish button can only show the toast.
		if(tempTeacheClassList.size() == 1){//只有一个班级
			mClassBeans.clear();
			mClassBeans.add(tempTeacheClassList.get(0));
			showSendDialog(guidanceId);
		}else{
			// mClassBeans is cleared here, so each opening of this dialog starts with no classes
			// selected, matching the unchecked checkboxes.
			mClassBeans.clear();
			final Dialog dlg = new Dialog(this, R.style.ActionSheet);
	        //填充选择范围布局内容
	        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_publish_work_select_class, null);
	        // A minimum width far beyond any screen makes the sheet stretch to the full width the
	        // dialog allows.
	        layout.setMinimumWidth(10000); 
	        ListView listView = (ListView) layout.findViewById(R.id.listView);
	        listView.setAdapter(new ClassAdapter(tempTeacheClassList));
	        Button btnPublish = (Button) layout.findViewById(R.id.btn_confirm);
	        ImageView closeImg = (ImageView) layout.findViewById(R.id.iv_close);
	        /** 获取Window的LayoutParams，使对话框显示在底部 */
	        android.view.WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
	        lp.x = 0;// 新位置X坐标
	        lp.y = -1000; // 新位置Y坐标
	        // Gravity.BOTTOM anchors the sheet to the screen bottom; onWindowAttributesChanged
	        // applies the edited params to the window.
	        lp.gravity = Gravity.BOTTOM;
	        dlg.onWindowAttributesChanged(lp);
	        dlg.setCanceledOnTouchOutside(true);// 点击Dialog外部消失
	        
	        //设置布局
	        dlg.setContentView(layout);
	        //设置点击事件
	        btnPublish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The sheet stays open until at least one class has been checked.
					if(mClassBeans == null || mClassBeans.size()<=0){
						Toast.makeText(WorkMyGuidanceActivity.this, "请至少选择一个班级", Toast.LENGTH_SHORT).show();
					}else{
						dlg.dismiss();
						publishGuidance(guidanceId);
					}
				}
			});
	        closeImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

	        //展示Dialog
	        dlg.show();
		}
	}

	/**
	 * Used only in the single-class case, when mClassBeans already holds that class.
	 */
	private void showSendDialog(final String guidanceId){
		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(WorkMyGuidanceActivity.this);
		dialogBuilder.withTitle("立即发布")
		  				.withMessage(null)
		  				.withDividerColor(null)
		  				.withButtonLeftText("取消")
		  				.withButtonRightText("确认")
		  				.setButtonLeftClick(new View.OnClickListener() {
		  					@Override
		  					public void onClick(View v) {
		  						dialogBuilder.dismiss();
		  					}
		  				})
		  				.setButtonRightClick(new View.OnClickListener() {
		  					@Override
		  					public void onClick(View v) {
		  						dialogBuilder.dismiss();
		  						publishGuidance(guidanceId);
		  					}
		  				})
		  				.show();

	}
	
	private void getMyGuidanceData(final int currPage, final boolean loadMore) {
		// A call made while a request is in flight is ignored, for example a load-more that fires
		// during a refresh.
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		WorkGuidanceManager manager = new WorkGuidanceManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnError(String message) {
				// An error still has to end the pull-to-refresh animation and hide the load-more
				// footer, otherwise they stay in their loading state.
				isRequesting = false;
				mListView.hideLoadingView();
				mScrollView.onRefreshComplete();
			}

			@Override
			public void OnEnd(WorkResponse result) {
				isRequesting = false;
				mListView.hideLoadingView();// 隐藏自动加载更多
				mScrollView.onRefreshComplete();
				if (result != null) {
					// Any code other than "000000" leaves the list unchanged, with no message to
					// the user.
					if (result.getResult().equals("000000")) {
						String dataStr = result.getData();
						try {
							JSONObject jsonObject = new JSONObject(dataStr);
							JSONArray array = jsonObject.optJSONArray("list");
							JSONObject pageInfo = jsonObject.optJSONObject("pageInfo");
							
							int currPage = pageInfo.optInt("currPage");
							int totalPage = pageInfo.optInt("totalPage");
							
							// With currPage 3 and totalPage 3 the footer stops offering more; with
							// 2 of 3 it keeps offering; a currPage above totalPage leaves the flag
							// as it was.
							if (currPage == totalPage) {
								if(mAdapter != null)
									mAdapter.setHasMoreData(false);
							} else if (currPage < totalPage) {
								if(mAdapter != null)
									mAdapter.setHasMoreData(true);
							}
							// Stored so the next load-more requests the page after this one.
							mCurrPage = currPage;
							
							// The empty view is attached on the first page-1 response, so it
							// cannot appear before any data has loaded.
							if (currPage == FIRST_PAGE) {// 刷新
								mGuidanceList.clear();
								if (mListView.getEmptyView() == null)
									mScrollView.setEmptyView(emptyView);
							} 
							
							mGuidanceList.addAll(WorkMyGuidanceBean.paserList(array));
							if(mAdapter != null)
								mAdapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// A refresh passes 1 and requests page 1; a load-more with mCurrPage 2 requests page 3.
		int curPage = currPage;
		if (loadMore) {
			curPage += 1;
		}
		manager.myGuidance(mUserId, mChapterId, curPage);
	}

	/**
	 * Sends the guidance id with the current mClassBeans; the progress dialog opened in OnStart is
	 * closed in both OnError and OnEnd.
	 */
	private void publishGuidance(final String guidanceId) {
		WorkGuidanceManager manager = new WorkGuidanceManager();
		manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String message) {
				// The progress dialog is dismissed on every error; a toast is shown only for a
				// non-empty message.
				if (!TextUtils.isEmpty(message) && !isFinishing()) {
					Toast.makeText(WorkMyGuidanceActivity.this, message,Toast.LENGTH_SHORT).show();
				}
				if (!isFinishing()) {
					dismissdialog();
				}
			}

			@Override
			public void OnEnd(WorkResponse result) {
				// isFinishing guards avoid touching the dialog after the activity has started to
				// finish.
				if (!isFinishing()) {
					dismissdialog();
				}
				if(result != null){
					// On success the event is posted, a toast shown and the teacher work list
					// opened on top of this activity; a null result only closes the progress
					// dialog.
					if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
						sendSuccessWorkMsg();
						Toast.makeText(WorkMyGuidanceActivity.this,R.string.app_hw_create_success, Toast.LENGTH_SHORT).show();//发布作业成功
						Intent intent = new Intent(WorkMyGuidanceActivity.this, WorkListTeacherActivity.class);
			            startActivity(intent);
					} else {
						Toast.makeText(WorkMyGuidanceActivity.this,R.string.app_hw_create_fail, Toast.LENGTH_SHORT).show();//新建作业失败
					}
				}
			}
		});
		manager.publishGuidance(guidanceId, mClassBeans);
	}

	/**
	 * 布置作业成功后发送事件
	 */
	private void sendSuccessWorkMsg(){
		// Subscribers to Bundle events on the default bus receive this and can check the
		// "work_create_success" key.
		Bundle mbBundle = new Bundle();
		mbBundle.putString("work_create_success", "success");
		EventBus.getDefault().post(mbBundle);
	}

	/**
	 * 作业发布班级选择
	 *
	 */
	public class ClassAdapter extends BaseAdapter {
		/**
		 * Check state is read from and written to the activity's mClassBeans instead of the rows,
		 * so it survives row recycling.
		 */
		private LayoutInflater mInflater;
		private List<WorkClassBean> classList;
		
		public ClassAdapter(List<WorkClassBean> classList){
			this.classList = classList;
			mInflater = LayoutInflater.from(WorkMyGuidanceActivity.this);
		}

		@Override
		public int getCount() {
			return classList.size();
		}

		@Override
		public Object getItem(int position) {
			return classList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final WorkClassBean clazz = classList.get(position);

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_archives_range_class, null);
			}

			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_class);
			cb.setText(clazz.getClassName());
			// The listener is removed before setChecked so restoring the state of a recycled row
			// does not fire the previous row's listener and change mClassBeans for the wrong
			// class.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(mClassBeans.contains(clazz));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row toggles the checkbox, which then updates
					// mClassBeans through its listener.
					cb.setChecked(!cb.isChecked());
				}
			});

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The contains check keeps the selection free of duplicates if the checked
						// event fires more than once.
						if(!mClassBeans.contains(clazz)){
							mClassBeans.add(clazz);
						}
					} else {
						mClassBeans.remove(clazz);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is not a data row and is ignored; data rows start at 1, so position 3 maps to
		// mGuidanceList index 2.
		int pos = position - 1;
		if (pos < 0) {
			Log.e("guidance", "WorkMyGuidanceActivity---> onItemClick, clicked index < 0");
		} else {
			WorkMyGuidanceBean bean = mGuidanceList.get(pos);
			// Opens the edit screen for the tapped guidance.
			WorkCreateGuidanceActivity.launchEditGuidance(this, bean.getGuidanceId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's back button closes this screen.
		case R.id.leftBtn:
			finish();
			break;

		default:
			break;
		}
	}


}
