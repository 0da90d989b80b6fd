/*
 * Lets the user pick up to a caller-given number of learning resources from three paged lists
 * (own, shared, top-quality) and returns them to the caller in a result intent. Each ViewPager
 * page has a TabInfo holding its own list, page counters and adapter. Pull-to-refresh and
 * load-more call requestResList, which builds parameters in getJsonParams and fills that tab's
 * list from the response. The chapter that filters the lists comes either from the ChapterId
 * intent extra, which hides the book and chapter bar, or from getBookData, then getChapterData,
 * then a popup chapter picker whose choice is held in mBookIndex and mChapterBranchIndex. Checkbox
 * changes in any tab feed one shared selectedList, which the right button returns as
 * ResourcesList.
 */
package net.cylalix.app.eyu.ui.resources;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.work.ResourceDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkAddBookActivity;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.ui.work.bean.WorkBookBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterNode;
import net.cylalix.app.eyu.ui.work.manager.WorkBookManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.SimpleBaseAdapter;
import net.cylalix.app.eyu.widget.SimpleViewHolder;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.tree.Node;
import net.cylalix.app.eyu.widget.tree.TreeListViewAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click registered in initViews and in the chapter popup through its own onClick.
 */
public class WorkChooseResourcesActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Page indices of the three tabs; they also serve as TabInfo.type and, for the first two, as
	 * the type value sent with the list request.
	 */
	private final static int RESOURCES_TYPE_SELF = 0;
	private final static int RESOURCES_TYPE_SHARED = 1;
	private final static int RESOURCES_TYPE_TOP_QUALITY = 2;
	
	TextView btnAdd;	
	private JyUser jyUser;
	private String chapterId;
	/**
	 * Maximum number of resources that can be selected, read from the LimitNum extra; when the
	 * extra is absent it is 0 and addSelectedItem refuses every item.
	 */
	private int limitNum;
	
	/**
	 * Index of the page currently shown; it starts at the top-quality page and
	 * MyPagerChangeListener keeps it in step, so tab clicks and the over-limit redraw act on the
	 * visible tab.
	 */
	public int paperIndex = 2;  // 0:自建资源 1:共享资源 2:精品资源
	private ViewPager mViewPager;
	private MyPagerAdapter mAdapter;
	
	private String[] mTitles = { "我的资源", "共享资源", "精品资源" };
	private int[] mTitleIds = { R.id.tv_my,R.id.tv_shared,R.id.tv_boutique};
	/**
	 * Page views built once by initListView and cached by MyPagerAdapter, so a page removed from
	 * the pager comes back with its list, data and listeners intact.
	 */
	private View[] viewContainter = new View[3];
	/**
	 * One TabInfo per page, indexed by the same page number as mTitles and mTitleIds.
	 */
	private TabInfo[] tabInfos = {new TabInfo(0),new TabInfo(1),new TabInfo(2)};
	
	/**
	 * Resources checked across all three tabs; membership is tested with contains, so it depends
	 * on how ResInfo defines equality.
	 */
	private ArrayList<ResInfo> selectedList = new ArrayList<ResInfo>();
	
	private LinearLayout layoutBook;
    private TextView tvBook, tvChapterBranch;
    private LinearLayout chapterParentLayout;
    
    private PopupWindow selectChapterDialog;
    
    public List<WorkBookBean> mBookList = new ArrayList<WorkBookBean>();
    /**
     * Chapter nodes cached per textbook id, filled by getChapterData and read through
     * getCurBookNodes; a book missing from the map has not had its chapters loaded.
     */
    public HashMap<String, ArrayList<WorkChapterNode>> mNodeListArray = new HashMap<String, ArrayList<WorkChapterNode>>();
    /**
     * mBookIndex indexes mBookList and mChapterBranchIndex indexes the current book's node list;
     * readChapterIndex restores both, and they are clamped back to 0 where they fall out of range.
     */
    public int mBookIndex = 0;
    public int mChapterBranchIndex = 0;
    /**
     * Header text and layout currently highlighted while the popup is open, kept so
     * cleanLastSelectedChapterTV can restore them.
     */
    TextView lastSelectedChapterTV = null;
    LinearLayout lastSelectedChapterLayout = null;
    View chapterDialogParentView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		setContentView(R.layout.work_choose_resources_activity);
		chapterId = getIntent().getStringExtra("ChapterId");
		limitNum = getIntent().getIntExtra("LimitNum", 0);
		// Set first so that leaving by the back key or the left button reports a cancel to the
		// caller.
		setResult(RESULT_CANCELED);
		initViews();
		// With a fixed chapter, the book and chapter lookup is skipped and each list loads itself
		// after creation in initListView. Otherwise the saved indices are restored before books
		// are fetched, so getBookData can reuse them.
		if (chapterId == null) {
			readChapterIndex();
			getBookData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:		
			finish();
			break;
		case R.id.rightBtn: {
			// An empty selection is refused with a toast and the screen stays open.
			if (selectedList.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("ResourcesList", selectedList);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				ToastUtil.showLongToast(WorkChooseResourcesActivity.this, "请选择学习素材");
			}
			break;
		}
		case R.id.tv_my:
			// Tab title clicks only move the pager; the title colours and paperIndex change in
			// onPageSelected.
			if(paperIndex != RESOURCES_TYPE_SELF) {
				mViewPager.setCurrentItem(RESOURCES_TYPE_SELF,true);
			}			
			break;
		case R.id.tv_shared:
			if(paperIndex != RESOURCES_TYPE_SHARED){
				mViewPager.setCurrentItem(RESOURCES_TYPE_SHARED,true);
			}
			break;
		case R.id.tv_boutique:
			if(paperIndex != RESOURCES_TYPE_TOP_QUALITY){
				mViewPager.setCurrentItem(RESOURCES_TYPE_TOP_QUALITY,true);
			}			
			break;
		case R.id.layout_chapter1: {
			showSelectChapterDialog(R.id.layout_chapter1);
			break;
		}
		case R.id.layout_chapter2: {
			showSelectChapterDialog(R.id.layout_chapter2);
			break;
		}
		case R.id.lay_add_book: {
			// The add-book entry sits inside the popup, so the popup exists whenever this click
			// arrives; it is closed before the add-book screen opens.
			selectChapterDialog.dismiss();
			startActivity(new Intent(this, WorkAddBookActivity.class));
			break;
		}
		default:
			break;
		}

	}

	// 初始化
	private void initViews() {
		btnAdd = (TextView) findViewById(R.id.rightBtn);
		btnAdd.setOnClickListener(this);
		findViewById(R.id.leftBtn).setOnClickListener(this);
		findViewById(R.id.tv_my).setOnClickListener(this);
		findViewById(R.id.tv_shared).setOnClickListener(this);
		findViewById(R.id.tv_boutique).setOnClickListener(this);

		mAdapter = new MyPagerAdapter();	
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// With three pages, a limit of 2 keeps every page alive, so all three lists are built and
		// stay loaded.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mAdapter);					
		mViewPager.addOnPageChangeListener(new MyPagerChangeListener());
		// Opens on the top-quality page to match the initial paperIndex.
		mViewPager.setCurrentItem(paperIndex);
		
		layoutBook = (LinearLayout)findViewById(R.id.layout_chapter1);
		tvChapterBranch = (TextView)findViewById(R.id.tv_chapter2);
		tvBook = (TextView)findViewById(R.id.tv_chapter1);
		chapterParentLayout = (LinearLayout) findViewById(R.id.layout_chapter_parent);
		findViewById(R.id.layout_chapter1).setOnClickListener(this);
		findViewById(R.id.layout_chapter2).setOnClickListener(this);
		// A caller-given chapter makes the book and chapter pickers pointless, so the bar is
		// hidden.
		if (chapterId != null) {
			chapterParentLayout.setVisibility(View.GONE);
		}

	}
	
	private View initListView(final int type){		
		getLayoutInflater();  
		View view = LayoutInflater.from(this).inflate(R.layout.work_choose_resources_paper_item, null);
		
		LinearLayout emptyLayout = (LinearLayout) view.findViewById(R.id.lay_empty);
		// Each tab gets its own empty-state icon and text; the layout is only stored here and
		// attached to the list later in requestResList.
		if (type == RESOURCES_TYPE_SELF) {
			emptyLayout.findViewById(R.id.empty_icon).setBackgroundResource(R.drawable.resources_empty_tip);
			((TextView) emptyLayout.findViewById(R.id.tv_empty_tip)).setText("您的资源为空，赶紧去资源页面上传");
		}else if (type == RESOURCES_TYPE_SHARED) {
			emptyLayout.findViewById(R.id.empty_icon).setBackgroundResource(R.drawable.resources_empty_tip);
			((TextView) emptyLayout.findViewById(R.id.tv_empty_tip)).setText("还没人分享资源，赶紧去资源页面分享");
		}else if (type == RESOURCES_TYPE_TOP_QUALITY) {
			emptyLayout.findViewById(R.id.empty_icon).setBackgroundResource(R.drawable.resources_boutique_empty_tip);
			((TextView) emptyLayout.findViewById(R.id.tv_empty_tip)).setText("资源正在建设中，敬请期待 …");
		}
		// The page view and this tab's TabInfo are tied together here; the listeners below capture
		// dataInfo and never look up the current page.
		final TabInfo dataInfo = tabInfos[type];
		dataInfo.emptyLayout = emptyLayout;
		dataInfo.autoLoadListView = (ArchivesPullToRefreshAutoLoadListView) view.findViewById(R.id.listView);
		ILoadingLayout startLabels = dataInfo.autoLoadListView.getLoadingLayoutProxy(true, false);  
        
        startLabels.setPullLabel("下拉刷新");// 下拉刷新
        startLabels.setRefreshingLabel("正在载入...");  // 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
		
        // Only pull-down refresh is enabled; further pages come from the list's own load-more
        // callback.
        dataInfo.autoLoadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        
        final ArchivesAutoListView listView = dataInfo.autoLoadListView.getRefreshableView();
        dataInfo.adapter = new ResAdapter(WorkChooseResourcesActivity.this, dataInfo);
        listView.setAdapter(dataInfo.adapter);
        listView.setOnLoadMoreListener( new ArchivesAutoListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore(int count) {
				Log.e("wang", "onLoadMore-----> count = " + count );
				// Loads the next page only when no request is running and pages remain. For
				// example, curPageIndex 2 of totalPageCount 3 asks for page 3, while 3 of 3 just
				// hides the footer and ends the refresh state.
				if (!dataInfo.isRequesting && dataInfo.curPageIndex < dataInfo.totalPageCount) {
					dataInfo.curPageIndex ++;
		            requestResList(dataInfo);
				}else {
					listView.hideLoadingView();
					dataInfo.autoLoadListView.onRefreshComplete();
				}
			}
		});
        
        dataInfo.autoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
            	// A refresh restarts at page 1 and forgets the old page count, which the first
            	// response sets again.
            	dataInfo.curPageIndex = 1;
            	dataInfo.totalPageCount = 0;
                requestResList(dataInfo);
            }
        });
        // When the chapter is fixed, nothing else starts a load, so each page starts its own
        // refresh 500 ms after it is built.
        if (chapterId != null) {
        	new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					dataInfo.autoLoadListView.setRefreshing();
				}
			}, 500);	
		}
		return view;
	}
	
	/**
	 * Builds the request body for one page of one tab. The top-quality service takes page and
	 * query objects with curPage and numPerPage, plus isLocal. The other two take pageInfo with
	 * currPage and pageSize, a top-level chapterId and the tab type as text, with shareType added
	 * for the shared tab. Page size is 20 in both shapes, and the method returns null only if a
	 * put throws.
	 */
	private JSONObject getJsonParams(TabInfo dataInfo){
		try {
			JSONObject object = new JSONObject();
			object.put("userSessionId", jyUser.getUsessionid());
			object.put("userId", jyUser.getPersonid());
			object.put("platformCode", jyUser.getPlatformCode());
			object.put("loginPlatformCode", jyUser.getLoginPlatformCode());
			if (dataInfo.type == RESOURCES_TYPE_TOP_QUALITY) {
				JSONObject pageObject = new JSONObject();
				pageObject.put("curPage", dataInfo.curPageIndex);
				pageObject.put("numPerPage",20);
				object.putOpt("page", pageObject);
				
				JSONObject queryObject = new JSONObject();
				// The intent's chapter wins over the picker. If getCurChapterId returns null,
				// JSONObject.put with a null value removes the key, so the request goes out
				// without a chapter.
				if (chapterId == null) {
					queryObject.put("chapterId", getCurChapterId());	
				}else {
					queryObject.put("chapterId", chapterId);	
				}
				object.putOpt("query", queryObject);
				object.putOpt("isLocal", "1");
			}else {
				JSONObject pageObject = new JSONObject();
				pageObject.put("currPage", dataInfo.curPageIndex);
				pageObject.put("pageSize", 20);
				object.putOpt("pageInfo", pageObject);
				if (chapterId == null) {
					object.put("chapterId", getCurChapterId());	
				}else {
					object.put("chapterId", chapterId);
				}
				// The type is sent as text, for example "0" for the own tab and "1" for the shared
				// tab.
				object.put("type", ""+dataInfo.type);
				if (dataInfo.type == RESOURCES_TYPE_SHARED) {
					object.put("shareType", "6");
				}
			}
			return object;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Runs one request for the tab's curPageIndex. The isRequesting guard stops overlapping pull
	 * and load-more callbacks from starting a second request; the flag is cleared in both OnError
	 * and OnEnd.
	 */
	private void requestResList(final TabInfo dataInfo) {		
		if (!dataInfo.isRequesting) {
			dataInfo.isRequesting = true;
			BaseWebLoadManager manager = new BaseWebLoadManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				@Override
				public void OnStart() {
				}
				
				@Override
				public void OnError(String error) {
					ToastUtil.showLongToast(WorkChooseResourcesActivity.this, error);
					dataInfo.autoLoadListView.onRefreshComplete();
					dataInfo.isRequesting = false;
					// The page counter was advanced before the request, so a failure steps it
					// back. For example, a failed page 3 leaves curPageIndex at 2 and the next
					// load-more asks for page 3 again; page 1 is never lowered.
					if (dataInfo.curPageIndex > 1) {
						dataInfo.curPageIndex --;
					}
				}
				
				@Override
				public void OnEnd(String result) {
					// Ends the pull and loading indicators whatever the outcome; a null result
					// changes nothing else.
					dataInfo.autoLoadListView.onRefreshComplete();
					dataInfo.isRequesting = false;
					if(result != null) {
						
						try {
							// The empty layout is attached only once a response has arrived, so it
							// does not show while the first load is still running.
							if (dataInfo.autoLoadListView.getRefreshableView().getEmptyView() == null) {
								dataInfo.autoLoadListView.setEmptyView(dataInfo.emptyLayout);
							}
							JSONObject jsonObject = new JSONObject(result);
							 if(jsonObject.optString("result").equals("000000")) {
								 JSONObject dataObject = jsonObject.optJSONObject("data");

								 JSONArray array = dataObject.optJSONArray("list");
								 JSONObject pageInfoObject = dataObject.optJSONObject("pageInfo");
								 // A first-page response replaces the list, so a refresh does not
								 // duplicate rows; later pages append.
								 if (dataInfo.curPageIndex == 1) {
									 dataInfo.resList.clear();
								 }
								 // The two services shape rows differently: top-quality rows go
								 // through ResInfo's own parser, while the others are mapped field
								 // by field with Gson.
								 if (dataInfo.type == RESOURCES_TYPE_TOP_QUALITY) {
									 if (pageInfoObject == null) {
										 dataInfo.totalPageCount = 0;
									 }else {
										 // The boutique response may carry totalPage as a string;
										 // getInt reads it too, and a non-numeric value throws
										 // JSONException, handled below.
										 dataInfo.totalPageCount = pageInfoObject.getInt("totalPage");							
									 }

									 // As in the other branch, a missing "list" array adds no
									 // rows.
									 for (int i = 0; array != null && i < array.length(); i++) {
										 JSONObject object = array.optJSONObject(i);
										 dataInfo.resList.add(ResInfo.parseDataFromBoutiqueJson(object));
									 }
								 }else {
									// Only a first-page response sets the page count, so the total
									// seen at refresh governs all later load-more checks; a
									// missing pageInfo leaves the previous count.
									if (pageInfoObject != null && pageInfoObject.getInt("currPage") == 1) {
										dataInfo.totalPageCount = pageInfoObject.getInt("totalPage");
									}
									if(array != null){
										Gson gson=new Gson();
										for (int i = 0; i < array.length(); i++) {
											JSONObject object = array.optJSONObject(i);
											ResInfo info = gson.fromJson(object.toString(), ResInfo.class);
											dataInfo.resList.add(info);
										}
									}
								 }
							     // The adapter reads dataInfo.resList directly, so this redraw
							     // covers both append and replace.
							     dataInfo.adapter.notifyDataSetChanged();
							 }else {
								 // A result code other than the expected one is treated like an
								 // error for paging and steps a later page back.
								 if (dataInfo.curPageIndex > 1) {
									 dataInfo.curPageIndex --;
								 }
								 ToastUtil.showLongToast(WorkChooseResourcesActivity.this,"获取资源列表失败，请检查您的网络状况");
							 }
						} catch (JSONException e) {
							 e.printStackTrace();
							 ToastUtil.showLongToast(WorkChooseResourcesActivity.this,"获取资源列表失败，请检查您的网络状况");
						}	
					}
					}
			});
			// The endpoint follows the tab: the top-quality tab uses its own action, and the other
			// two tabs share one.
			manager.startWorkJSONObjectLoad(dataInfo.type == RESOURCES_TYPE_TOP_QUALITY ? HttpActions.GET_BOUTIQUE_RESOURCES_LIST:HttpActions.GET_RESOURCES_LIST, getJsonParams(dataInfo));
		}			
	}
	
	/**
	 * Row adapter over one tab's resList; it shares the list object with TabInfo, so changes made
	 * in requestResList show after notifyDataSetChanged.
	 */
	private class ResAdapter extends ArchivesAutoLoadAdapter<ResInfo> {

		private TabInfo dataInfo;

		public ResAdapter(Context context, TabInfo dataInfo) {
			super(context, dataInfo.resList);
			this.dataInfo = dataInfo;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return dataInfo.resList.size();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public ResInfo getItem(int arg0) {
			return dataInfo.resList.get(arg0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ResInfo resInfo = dataInfo.resList.get(position);
			
			SimpleViewHolder viewHolder = SimpleViewHolder.get(WorkChooseResourcesActivity.this,
	                convertView, parent, R.layout.work_choose_resources_list_item);
			
            TextView tvTitle = (TextView) viewHolder.getView(R.id.tv_title);
            TextView tvFileSize = (TextView) viewHolder.getView(R.id.tv_fileSize);
            TextView tvModifyTime = (TextView) viewHolder.getView(R.id.tv_modifyTime);
            
            ImageView icon = (ImageView) viewHolder.getView(R.id.iv_icon);
            CheckBox cbSelected = (CheckBox) viewHolder.getView(R.id.cb_select);

            tvTitle.setText(resInfo.title);
            tvFileSize.setText(resInfo.fileSize);
            icon.setBackgroundResource(resInfo.getResourceIcon());
            
            // Own resources show the creation time; the other tabs show who the resource came
            // from.
            if (dataInfo.type == RESOURCES_TYPE_SELF) {
            	tvModifyTime.setText(resInfo.createTime);
            }else {
            	tvModifyTime.setText("来源："+resInfo.creatorName);
            }          
            
            // The listener is removed before the checked state is set. Otherwise a recycled row's
            // old listener would add or remove the previous row's item when the box is synced.
            cbSelected.setOnCheckedChangeListener(null);
            cbSelected.setChecked(containItem(resInfo));            
            cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                	if (isChecked) {
                		addSelectedItem(resInfo);
					}else {
						removeSelectedItem(resInfo);
					}
                }
            });
            // Tapping the row rather than the checkbox previews the resource. Formats that
            // MediaUtils accepts as courseware open their preview URL in the X5 browser screen;
            // all others open the resource detail screen.
            viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                	
                	if(MediaUtils.isSupportCourseware(resInfo.fileExt)) {
						String url = resInfo.previewUrl;
						String fileName = resInfo.fileName;
						String name = WorkExtraUtil.getCoursewareName(fileName);
					
						Intent intent=new Intent(WorkChooseResourcesActivity.this, X5BrowserActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("url", url);
						intent.putExtra("title", name);
						intent.putExtra("isChangelessTitle", true);
						intent.putExtra("showTitle",true);
						intent.putExtra("isSupportZoom",true);
						intent.putExtra("isBuiltInZoomControls",true);
						intent.putExtra("isLoadWithOverviewMode",true);
						startActivity(intent);
					}else {
						
	                	ResourceDetailActivity.launchActivity(WorkChooseResourcesActivity.this, resInfo);
					}                								
                }
            });
            return viewHolder.getConvertView();
		}
		
	}
	
	/**
	 * Adds only new items, and only while the count is below limitNum. For example, with limitNum
	 * 3 and three items chosen, a fourth check is refused and the visible tab is redrawn, which
	 * unticks the box because the item is not in selectedList.
	 */
	private void addSelectedItem(ResInfo resInfo){
		if (!selectedList.contains(resInfo)) {
			if (selectedList.size() < limitNum) {
				selectedList.add(resInfo);
				// The button shows the count, for example 添加(2), and is enabled once anything is
				// chosen.
				btnAdd.setText(String.format("添加(%d)", selectedList.size()));
				btnAdd.setEnabled(true);
			}else {
				ToastUtil.showLongToast(WorkChooseResourcesActivity.this, "最多只能添加9个素材");
				tabInfos[paperIndex].adapter.notifyDataSetChanged();
			}			
		}
	}
	
	/**
	 * Removing an item that is not in the list changes nothing; when the list empties, the button
	 * drops the count and is disabled.
	 */
	private void removeSelectedItem(ResInfo resInfo){
		selectedList.remove(resInfo);
		if (selectedList.size() > 0) {
			btnAdd.setText(String.format("添加(%d)", selectedList.size()));
		}else {
			btnAdd.setText("添加");
			btnAdd.setEnabled(false);
		}
	}
	
	private boolean containItem(ResInfo resInfo){
		return selectedList.contains(resInfo);
	}


	/**
	 * Per-tab state. type equals the page index, curPageIndex counts from 1, totalPageCount is 0
	 * until a first page arrives, and isRequesting blocks overlapping loads. autoLoadListView,
	 * emptyLayout and adapter stay null until the page is built.
	 */
	private final class TabInfo {	
		int type;
		int curPageIndex;
		int totalPageCount;
		boolean isRequesting;
		ArchivesPullToRefreshAutoLoadListView autoLoadListView;
		LinearLayout emptyLayout;
		List<ResInfo> resList = new ArrayList<ResInfo>();		
		ResAdapter adapter;
		
		
		public TabInfo(int type) {
			super();
			this.type = type;
			this.curPageIndex = 1;
			this.totalPageCount = 0;
			this.isRequesting = false;		
		}
	}
	
	// --------------------------------------------ViewPager--------------------------------------------------
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewContainter[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Builds a page only once; later calls re-add the cached view that destroyItem removed
			// from the container without discarding it.
			if(viewContainter[position] == null){
				viewContainter[position] = initListView(position);
			}
			container.addView(viewContainter[position]);
			return viewContainter[position];

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The cached page view itself serves as the page key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}
	}
	
	
	// ViewPaper页卡关联(页卡随滑动左右滑)
		public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// Restores the old title to the normal colour before recolouring the new one, so
				// only the newly selected title stays green.
				if (paperIndex != arg0) {
					((TextView) findViewById(mTitleIds[paperIndex])).setTextColor(0xFF212121);
					
					paperIndex = arg0;
					((TextView) findViewById(mTitleIds[paperIndex])).setTextColor(0xFF45C018);
				}				
			}
		}

		/**
		 * 获取教材列表；
		 * 有数据：显示列表并获取当前教材的章节
		 * 无数据：隐藏列表
		 * */
		public void getBookData() {
			// The wait dialog opened in OnStart is closed at the top of OnEnd, so every result
			// path leaves it closed; the chapter load started from here may open it again.
			WorkBookManager manager = new WorkBookManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				@Override
				public void OnStart() {
					showDialog("请稍候");
				}

				@Override
				public void OnError(String error) {
					if (!isFinishing()) {
						dismissdialog();
						ToastUtil.showLongToast(WorkChooseResourcesActivity.this, error);
					}
				}

				@Override
				public void OnEnd(String result) {
					// The old list is cleared before the result is checked, so a failed or
					// unparsable reply leaves no books.
					mBookList.clear();
					if (!isFinishing()) {
						dismissdialog();
					}

					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.optString("result").equals("000000")) {//加载成功
								JSONArray array = jsonObject.optJSONArray("data");	
								mBookList.addAll(WorkBookBean.paserList(array));
								if(!mBookList.isEmpty()) {
									if(mViewPager.getVisibility() != View.VISIBLE){
										mViewPager.setVisibility(View.VISIBLE);
									}
									
									// A saved book index beyond the new list falls back to the
									// first book; for example, index 3 with two books becomes 0.
									if(mBookIndex >= mBookList.size()){
										mBookIndex = 0;
									}
									// Chapters are fetched for the chosen book, and their arrival,
									// not this call, triggers the list refresh.
									getChapterData(mBookIndex);
									tvBook.setText(mBookList.get(mBookIndex).getTextbookName());									
								}	
								else{
									mViewPager.setVisibility(View.INVISIBLE);									
								}													
							} else {
								if (!isFinishing()) {
									dismissdialog();
								}
							}
						} catch (JSONException e) {
							ToastUtil.showLongToast(WorkChooseResourcesActivity.this,"获取数据失败，请检查您的网络状况");
							e.printStackTrace();
						}
					}
				}
			});
			manager.queryBook(jyUser.getPersonid());
		}

		/**
		 * Loads the chapter tree of the book at bookIndex and stores it in mNodeListArray under
		 * that book's id. If the picker is open when the reply arrives, it is redrawn with the
		 * chapter list; otherwise every built tab is refreshed for the new chapter. The chapter
		 * header text is updated whatever the outcome.
		 */
		public void getChapterData(final int bookIndex){
	        WorkBookManager manager = new WorkBookManager();
	        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
				@Override
				public void OnStart() {
					// getBookData may already be showing the same dialog, so a new one opens only
					// when none is showing.
					if (!isFinishing() && !isDialogShowing()) {
						showDialog("请稍候");
					}
				}
	
				@Override
				public void OnError(String error) {
					if (!isFinishing()) {
						dismissdialog();
						ToastUtil.showLongToast(WorkChooseResourcesActivity.this, error);
					}
				}
	
				@Override
				public void OnEnd(String result) {
					if (!isFinishing()) {
						dismissdialog();
					}
	
					if (result != null) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.optString("result").equals("000000")) {//加载成功
								JSONObject jsonObject1 = jsonObject.optJSONObject("data");
								JSONArray array = jsonObject1.optJSONArray("list");
								ArrayList<WorkChapterNode> nodeList = new ArrayList<WorkChapterNode>();
								if (array != null){
									for (int i = 0; i < array.length(); i++) {
										JSONObject chapterData = array.optJSONObject(i);
										WorkChapterBean bean = WorkChapterBean.paserBean(chapterData);
										
										// Each chapter becomes a tree node keyed by its id and
										// parent id, which the tree adapter uses to nest chapters.
										WorkChapterNode node = new WorkChapterNode();
										node.set_id(bean.getChapterId());
										node.setParentId(bean.getChapterPid());
										node.setBean(bean);
										nodeList.add(node);				                
									}
									String bookID = mBookList.get(bookIndex).getTextbookId();
									
									// An existing list is refilled in place rather than replaced,
									// so any holder of the cached list sees the new chapters.
									if (mNodeListArray.get(bookID) != null){
										mNodeListArray.get(bookID).clear();
										mNodeListArray.get(bookID).addAll(nodeList);
									}
									else{
										mNodeListArray.put(bookID, nodeList);
									}
									
									if (selectChapterDialog != null && selectChapterDialog.isShowing()) {
										showSelectChapterDialog(R.id.layout_chapter2);
									}
									else{
										notifyResRefresh();
									}
								}
							} else {
								ToastUtil.showLongToast(WorkChooseResourcesActivity.this,"获取教材数据失败，请检查您的网络状况");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showLongToast(WorkChooseResourcesActivity.this,"获取教材数据失败，请检查您的网络状况");
						}
	
					}
					refreshChapterView();
				}
			});
	        manager.queryChapter(mBookList.get(bookIndex).getTextbookId());
		}
		
		/**
		 * Builds the full-screen chapter popup once and sizes its content to the height below the
		 * book header. For example, with a visible frame from 72 to 1920 and a header bottom at
		 * 300 on screen, diff = 228 and length = 1920 - 72 - 228 = 1620 pixels.
		 */
		private void initSelectChapterDialog(){
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    chapterDialogParentView = inflater.inflate(R.layout.dialog_resources_select_chapter, null);
		    selectChapterDialog =  new PopupWindow(chapterDialogParentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		    selectChapterDialog.setFocusable(true);
		    Rect rect = new Rect();
		    layoutBook.getGlobalVisibleRect(rect);
		    Rect outRect = new Rect();
		    this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		    // A minimum width far beyond any screen makes the content fill the popup's width.
		    chapterDialogParentView.setMinimumWidth(10000);  
		    int diff = rect.bottom - outRect.top;
		    int length = outRect.bottom - outRect.top - diff;
		    chapterDialogParentView.setMinimumHeight(length);
		    chapterDialogParentView.findViewById(R.id.lay_add_book).setOnClickListener(this);
		    LinearLayout layout1 = (LinearLayout) chapterDialogParentView.findViewById(R.id.layout1);
		    ViewGroup.LayoutParams params = layout1.getLayoutParams();
		    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
		    layoutParams.height = length;
		    // Dim backdrop drawn behind the popup content.
		    ColorDrawable dw = new ColorDrawable(0xb0000000);
		    selectChapterDialog.setBackgroundDrawable(dw);
		    selectChapterDialog.setAnimationStyle(R.style.ResourcesChapterDialogAnimation);
		    selectChapterDialog.setContentView(chapterDialogParentView);
		    // On close, the content backdrop is reset and the header highlight is cleared; if a
		    // book or chapter pick set the shared flag, every tab is also refreshed.
		    selectChapterDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					chapterDialogParentView.setBackgroundColor(0x00000000);
					cleanLastSelectedChapterTV();
					if (ResourcesFragment.needRefreshRes) {
	            		notifyResRefresh();
					}
				}
			});
		    // A touch that reaches the content view itself closes the popup; returning false
		    // leaves the event unconsumed.
		    chapterDialogParentView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					selectChapterDialog.dismiss(); 
					return false;
				}
			});
		}
		
		/**
		 * Starts a pull-to-refresh on every tab whose list exists; through onRefresh, each reloads
		 * page 1 for the current chapter.
		 */
		private void notifyResRefresh(){
			for (TabInfo info : tabInfos) {
				if (info.autoLoadListView != null) {
					info.autoLoadListView.setRefreshing();
				}
			}
		}

		private void refreshBookView(){
			tvBook.setText(mBookList.get(mBookIndex).getTextbookName());
		}
		
		/**
		 * The header shows the current chapter's title, or a prompt when no chapters are loaded.
		 */
		private void refreshChapterView(){
			tvChapterBranch.setText(getChapterBranchText());
		}
		
		/**
		 * Clamps an out-of-range chapter index to 0; for example, index 5 on a book with three
		 * chapters shows the first. The catch also covers an empty book list, where
		 * getCurBookNodes throws on mBookList.get, so the prompt is returned.
		 */
		private String getChapterBranchText(){
			try {
				ArrayList<WorkChapterNode> chapterNode = getCurBookNodes(); 
				if (chapterNode != null && chapterNode.size() > 0) {
					if (mChapterBranchIndex < 0 || mChapterBranchIndex >= chapterNode.size() ) {
						mChapterBranchIndex = 0;
					}
					return chapterNode.get(mChapterBranchIndex).getBean().getChapterTitle();
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "请选择章节";
		}

		/**
		 * Fills and shows the popup for the header that was clicked. The book header lists books
		 * with an add-book entry. The chapter header lists the current book's chapter tree, or
		 * falls back to the empty book list when there are no books. When called with the popup
		 * already open, as getChapterData does, the content is swapped without reopening it.
		 */
		private void showSelectChapterDialog(int clickID){
			if (selectChapterDialog == null) {
				initSelectChapterDialog();
			}
			
			ListView listview = (ListView) chapterDialogParentView.findViewById(R.id.list_view);
			TextView emptyView = (TextView) chapterDialogParentView.findViewById(R.id.layout_empty);
			View line1 = chapterDialogParentView.findViewById(R.id.line1);
			View line2 = chapterDialogParentView.findViewById(R.id.line2);
			TextView chapterTV;
			if (R.id.layout_chapter1 == clickID) { //book
				chapterTV = (TextView) findViewById(R.id.tv_chapter1);
				chapterDialogParentView.findViewById(R.id.lay_add_book).setVisibility(View.VISIBLE);
				listview.setAdapter(new MyBookSelectAdapter(this, mBookList,mBookIndex));
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						// Picking another book resets the chapter to the first one; picking the
						// same book keeps the current chapter.
						if (mBookIndex != position) {
							mBookIndex = position;
							mChapterBranchIndex = 0;
						}
						refreshBookView();
						refreshChapterView();
						// Chapters not yet cached are fetched, and that load refreshes the tabs;
						// cached chapters only set the flag that the dismiss listener checks.
						if (getCurBookNodes() == null) {
							getChapterData(mBookIndex);
						}
						else{
							ResourcesFragment.needRefreshRes = true;
						}
						selectChapterDialog.dismiss();
					}
				});
				emptyView.setText("暂无教材，赶紧添加您的教材");
				line1.setVisibility(View.INVISIBLE);
				line2.setVisibility(View.VISIBLE);
			}
			else{
				if(mBookList.size() == 0){ //nodata
					chapterTV = (TextView) findViewById(R.id.tv_chapter2);
					chapterDialogParentView.findViewById(R.id.lay_add_book).setVisibility(View.VISIBLE);
					listview.setAdapter(new MyBookSelectAdapter(this, mBookList,mBookIndex));
					emptyView.setText("暂无教材，赶紧添加您的教材");
				}
				else{ //chapter
					chapterTV = (TextView) findViewById(R.id.tv_chapter2);
					chapterDialogParentView.findViewById(R.id.lay_add_book).setVisibility(View.GONE);
					try {
						ArrayList<WorkChapterNode> tempList;      				
	        			//获取章节内容、显示
	        			tempList = getCurBookNodes();
	        			// A book whose chapters were not loaded gets an empty tree, so the empty
	        			// view appears.
	        			if (tempList == null) {
	        				tempList = new ArrayList<WorkChapterNode>(); 
						}
						MyChapterSelectAdapter chooseCourseAdapter = new MyChapterSelectAdapter(listview, this, tempList, 0);
						// 点击章节后记录选中的章节并关闭弹窗
						chooseCourseAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
							@Override
							public void onClick(Node node, int position) {
								WorkChapterBean nodeBean = (WorkChapterBean)node.getObject();
								ArrayList<WorkChapterNode> nodelist = getCurBookNodes();
								// The clicked node only carries the bean, so its flat index is
								// found by matching chapter ids; a click on a chapter not in the
								// list just closes the popup.
								for(int i = 0; i < nodelist.size(); i++){
									if(nodeBean.getChapterId().equals(nodelist.get(i).getBean().getChapterId())){
										mChapterBranchIndex =  i;
										ResourcesFragment.needRefreshRes = true;
										refreshChapterView();
										break;
									}
								}
								selectChapterDialog.dismiss();
							}  
						});
						listview.setAdapter(chooseCourseAdapter);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					emptyView.setText("没有小节内容");
				}
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.INVISIBLE);
			}
			// Highlights the header that opened the popup, clearing any previous highlight first.
			setSelectedChapterTV(chapterTV, (LinearLayout)findViewById(clickID));
			// The empty view is attached once; the same ListView is reused each time the popup
			// opens.
			if(listview.getEmptyView() == null){
				listview.setEmptyView(emptyView);
			}
			
			// On first display, the backdrop starts clear and turns semi-transparent after 300 ms.
			if (!selectChapterDialog.isShowing()) {
				chapterDialogParentView.setBackgroundColor(0x00000000);
				// Below Android N the popup drops down under the chapter bar; from N on, it is
				// placed at the screen y of the book header's bottom edge.
				if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					selectChapterDialog.showAsDropDown(chapterParentLayout);
				} else {
					Rect rect = new Rect();
					layoutBook.getGlobalVisibleRect(rect);
					selectChapterDialog.showAtLocation(chapterParentLayout,Gravity.NO_GRAVITY, 0, rect.bottom);
				}
				chapterDialogParentView.postDelayed(new Runnable() {
					@Override
					public void run() {
						chapterDialogParentView.setBackgroundColor(0x48000000);
					}
				}, 300);
			}
		}
		
		/**
		 * Marks the active header with green text, an up arrow and a light background;
		 * cleanLastSelectedChapterTV reverts these to grey, a down arrow and white.
		 */
		private void setSelectedChapterTV(TextView chapterTV,LinearLayout layout){
			cleanLastSelectedChapterTV();
			chapterTV.setTextColor(0xFF45C018);
    		Drawable drawable = getResources().getDrawable(R.drawable.resources_chapter_arrow_up);
			chapterTV.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			layout.setBackgroundColor(0xFFF9F9F9);
			lastSelectedChapterTV = chapterTV;
			lastSelectedChapterLayout = layout;
		}
		
		private void cleanLastSelectedChapterTV(){
			if (lastSelectedChapterTV != null) {
				lastSelectedChapterTV.setTextColor(0xff888888);
    			Drawable drawable = getResources().getDrawable(R.drawable.resources_chapter_arrow_down);
    			lastSelectedChapterTV.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    			lastSelectedChapterTV = null;
			}
			if (lastSelectedChapterLayout != null) {
				lastSelectedChapterLayout.setBackgroundColor(0xffffffff);
				lastSelectedChapterLayout = null;
			}
		}

		/**
		 * Book rows in the popup, indented 20 dp; the row at selectedId, the book index current
		 * when the adapter was made, is green.
		 */
		public class MyBookSelectAdapter extends SimpleBaseAdapter<WorkBookBean>{
			private int unitPadding;

			int selectedId;
			public MyBookSelectAdapter(Context context,List<WorkBookBean> data,int selectedId) {
				super(context, data);
				unitPadding = DisplayUtil.dip2px(context, 20.0f);
				this.selectedId = selectedId;
			}

			@Override
			public int getItemResource() {
				return R.layout.item_chapter_select_list;

			}
			@Override
			public View getItemView(int position, View convertView, SimpleBaseAdapter<WorkBookBean>.ViewHolder holder) {
				TextView tv = (TextView) holder.getView(R.id.tv);
				tv.setText(data.get(position).getTextbookName());
				tv.setPadding(unitPadding, 0, 0, 0);
				if(selectedId == position){
					tv.setTextColor(0xFF45C018);
				}
				else{
					tv.setTextColor(0xFF212121);
				}
				return convertView;
			}

		}

		/**
		 * Renders the chapter tree that TreeListViewAdapter builds from WorkChapterNode ids and
		 * parent ids, drawing connector lines and highlighting the current chapter.
		 */
		public class MyChapterSelectAdapter extends TreeListViewAdapter<WorkChapterNode>{  

			private Node selectedNode = null;

			public MyChapterSelectAdapter(ListView mTree, Context context,List<WorkChapterNode> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
				super(mTree, context, datas, defaultExpandLevel);
			}  

			@Override  
			public View getConvertView(final List<Node> nodes, final Node node, final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if(convertView==null) {
					viewHolder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.resources_item_book_select_list, null);
					viewHolder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
					viewHolder.tv_group_name=(TextView) convertView.findViewById(R.id.tv_group_name);

					viewHolder.line_bottom = convertView.findViewById(R.id.line_bottom);
					viewHolder.line_left_top = convertView.findViewById(R.id.line_left_top);
					viewHolder.line_left_bottom = convertView.findViewById(R.id.line_left_bottom);
					viewHolder.layout_left = convertView.findViewById(R.id.layout_left);
					convertView.setTag(viewHolder);
				}
				else
				{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				int level = node.getLevel();
				boolean isExpand = node.isExpand();
				boolean isEnd = false;
				// isEnd marks the last row of a top-level group: the final row when it is a leaf,
				// or any row followed by a level-0 row. For example, with rows at levels 0, 1, 1,
				// 0, the second level-1 row is an end and the first is not.
				int size = nodes.size();  
				if( (position+1) == size ){  
					if (node.isLeaf()) {  
						isEnd = true;  
					}    
				}  
				else if((position+1) < size ){  
					Node nextNode = nodes.get(position+1);  
					if(nextNode.getLevel() == 0){
						isEnd = true;
					}
				}  
				// The row for the chapter used by the resource requests is green; getCurChapterId
				// reads the activity's current book and index, not this adapter's selectedNode.
				if(getCurChapterId().equals(getNodeChapterId(node))){
					viewHolder.tv_group_name.setTextColor(0xFF45C018);
				}
				else {
					viewHolder.tv_group_name.setTextColor(0xFF212121);
				}
				// Rows whose node icon is -1 hide the icon and the side connectors and show only
				// the bottom line.
				if (node.getIcon() == -1){
					viewHolder.iv_left.setVisibility(View.INVISIBLE);

					viewHolder.line_bottom.setVisibility(View.VISIBLE);
					viewHolder.line_left_top.setVisibility(View.INVISIBLE);
					viewHolder.line_left_bottom.setVisibility(View.INVISIBLE);

				}else {
					viewHolder.iv_left.setImageResource(node.getIcon());
					viewHolder.iv_left.setVisibility(View.VISIBLE);
					// Top-level rows draw a downward connector when expanded and a bottom line
					// when collapsed. Deeper rows always connect upward, and an end row closes
					// with a bottom line instead of continuing down.
					if(level==0){
						if(isExpand){
							viewHolder.line_left_top.setVisibility(View.INVISIBLE);
							viewHolder.line_left_bottom.setVisibility(View.VISIBLE);
							viewHolder.line_bottom.setVisibility(View.GONE);
						}
						else{
							viewHolder.line_left_top.setVisibility(View.INVISIBLE);
							viewHolder.line_left_bottom.setVisibility(View.INVISIBLE);
							viewHolder.line_bottom.setVisibility(View.VISIBLE);
						}
					}
					else{
						if(isEnd){
							viewHolder.line_left_top.setVisibility(View.VISIBLE);
							viewHolder.line_left_bottom.setVisibility(View.INVISIBLE);
							viewHolder.line_bottom.setVisibility(View.VISIBLE);
						}
						else{
							viewHolder.line_left_top.setVisibility(View.VISIBLE);
							viewHolder.line_left_bottom.setVisibility(View.VISIBLE);
							viewHolder.line_bottom.setVisibility(View.GONE);
						}
					}
				}
				// The left area toggles expansion of the node at this row's position.
				viewHolder.layout_left.setOnClickListener(new View.OnClickListener() {  
					@Override  
					public void onClick(View v) {  
						expandOrCollapse(position);  
					}  
				});
				WorkChapterBean bean = (WorkChapterBean) node.getObject();
				viewHolder.tv_group_name.setText(bean.getChapterTitle());
				return convertView;  
			}  
			class ViewHolder  
			{  
				public TextView tv_group_name;
				public ImageView iv_left;
				public View line_left_top;
				public View line_left_bottom;
				public View line_bottom;
				public View layout_left;
			}
			public Node getSelectedNode() {
				return selectedNode;
			}

			/**
			 * Returns an empty string for a null node, so the comparison in setSelectedNode needs
			 * no null check on the id.
			 */
			private String getNodeChapterId(Node node){
				String chapterId = "";
				if(node != null){
					WorkChapterBean bean = (WorkChapterBean)node.getObject();
					chapterId = bean.getChapterId();
				}
				return chapterId;
			}

			public String getSelectedChapterId(){
				String temp = getNodeChapterId(selectedNode);
				if (temp == null) {
					temp = "";
				}
				return temp;
			}

			/**
			 * Changes the selection and redraws only when the new chapter id differs from the
			 * current one.
			 */
			public void setSelectedNode(Node selectedNode) {
				String selectedChapterid = getSelectedChapterId();
				String temp = getNodeChapterId(selectedNode);
				if(!selectedChapterid.equals(temp)){
					this.selectedNode = selectedNode;
					notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Nodes of the current book, or null when its chapters are not cached; throws when
		 * mBookList is empty, since mBookIndex then has no book.
		 */
		public ArrayList<WorkChapterNode> getCurBookNodes(){
			return mNodeListArray.get(mBookList.get(mBookIndex).getTextbookId());
		}
		/**
		 * Applies the same clamping as getChapterBranchText but returns the chapter id, or null
		 * when no chapters are loaded or the book list is empty.
		 */
		public String getCurChapterId(){
			try {
				ArrayList<WorkChapterNode> chapterNode = getCurBookNodes(); 
				if (chapterNode != null && chapterNode.size() > 0) {
					if (mChapterBranchIndex < 0 || mChapterBranchIndex >= chapterNode.size() ) {
						mChapterBranchIndex = 0;
					}
					return chapterNode.get(mChapterBranchIndex).getBean().getChapterId();
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		/**
		 * Stores both indices under keys suffixed with the user's person id, the same keys
		 * readChapterIndex reads, so each user keeps their own choice.
		 */
		private void saveChapterIndex(){
			EyuPreference.I().putInt("ResourceBookIndex_"+jyUser.getPersonid(), mBookIndex);
			EyuPreference.I().putInt("ResourceChapterBranchIndex_"+jyUser.getPersonid(), mChapterBranchIndex);
		}
		
		/**
		 * Restores both indices, defaulting to 0; they may be out of range for the current data
		 * and are clamped where they are used.
		 */
		private void readChapterIndex(){
			mBookIndex = EyuPreference.I().getInt("ResourceBookIndex_"+jyUser.getPersonid(), 0);
			mChapterBranchIndex = EyuPreference.I().getInt("ResourceChapterBranchIndex_"+jyUser.getPersonid(), 0);
		}
}
