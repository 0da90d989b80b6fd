/*
 * Drives a resource search screen where the user narrows results by typed title, by one format
 * chip (link, image, video, document, other) and by toggling tags fetched from the server, and
 * each such change restarts at page 1 and posts a paged query. Chosen filters live in mAddTags as
 * chips inside mAddTagLayout: a format chip has idx -1 and is inserted first, while tag chips
 * carry their tag position and are appended. mTagsList mirrors the whole tag cloud so removing a
 * chip can un-highlight its source. requestResList fills resourcesList for the adapter, then
 * requestPlayprevList merges thumbnail and play URLs into it by resId. Pull-to-refresh restarts at
 * page 1, and load-more advances curPageIndex until totalPageCount is reached.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView.OnLoadMoreListener;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.netdisk.adapter.ResourcesListAdapter;
import net.cylalix.app.eyu.ui.netdisk.bean.FlowLayout;
import net.cylalix.app.eyu.ui.netdisk.bean.PlayPreBean;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.netdisk.bean.TagBean;
import net.cylalix.app.eyu.ui.netdisk.bean.TagItem;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.Mode;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the cancel, clear, search box and the five format
 * buttons, and dispatches them by view id in onClick.
 */
public class SearchResourcesActivity extends BaseActivity implements OnClickListener {
	/**
	 * Used both as numPerPage in each query and as the divisor when turning the server's
	 * totalCount into totalPageCount.
	 */
	private final static int PAGE_SIZE = 10;
	/**
	 * Possible values of the "startActivityFrom" intent extra; when the extra is absent, 0 is
	 * used.
	 */
	public static final int START_FROM_MAINACYIVITY = 0;
	public static final int START_FROM_SEARCHRESULTACYIVITY = 1;
	
	private JyUser mJyUser;
	private EditText mEditText;
	private LinearLayout layoutList, layoutTag;

	private LinearLayout emptyLayoutResource;

	private ImageButton RightIcon;
	//beforeTextChanged 中将被替换的字符数
	private int etcount;
    /**
     * mAddTagLayout shows the chosen filter chips in the search box, and mTagLayout shows every
     * tag returned by getTag.
     */
    FlowLayout mAddTagLayout, mTagLayout;
    //下拉刷新
    private ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
    private ResourcesListAdapter mAdapter;
    /**
     * This is the adapter's backing list, so replacing or appending to it must be followed by
     * notifyDataSetChanged; it is cleared only when page 1 arrives.
     */
    public ArrayList<ResourcesBean> resourcesList = new ArrayList<>();
    /**
     * Grows with every thumbnail response and is never cleared; the merged URLs are copied into
     * resourcesList entries.
     */
    public ArrayList<PlayPreBean> playpreList = new ArrayList<>();
    /**
     * curPageIndex is 1-based and sent as curPage; totalPageCount is recomputed from each response
     * and stops load-more once reached.
     */
    private int curPageIndex;
    private int totalPageCount;
    /**
     * Changes only on the keyboard search action or the clear button, so text typed without
     * pressing search is not sent.
     */
    private String searchWord = "";// 搜索标题
    private String tagType = "";// FMT01=文档，FMT02=图片，FMT04=视频
    private String tagTypeName = "";// 查询录条件分别为文档，图片，视频
    private String searchBar = "";
    private TextView tvEmptyTip;
    private int startActivityFrom = START_FROM_MAINACYIVITY;
    private ScrollView searchScrollView;

    private TextView netdisk_alltag;
    /**
     * mAddTags holds the selected chips in display order; mTagsList holds one item per tag view in
     * mTagLayout; tagList holds the parsed server tags in the same order as mTagsList.
     */
    private ArrayList<TagItem> mAddTags = new ArrayList<TagItem>();
    private ArrayList<TagItem> mTagsList = new ArrayList<TagItem>();
    public ArrayList<TagBean> tagList = new ArrayList<TagBean>();
    /**
     * Cap on selected chips; reaching it shows a toast on further adds and hides the text field.
     */
    private int MAX_TAG_CNT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netdisk_search_resources_activity);
        // The stored user supplies the person id for both requests and the user type that picks
        // the long-press dialog variant; the later code assumes it is present.
        mJyUser = (JyUser)EyuApplication.I.readObject("eyu.user");
        startActivityFrom = getIntent().getIntExtra("startActivityFrom", START_FROM_MAINACYIVITY);
        // All views and listeners are wired here, and the tag request starts from here as well.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void removeAddtags(){
    	int tagsCN = mAddTags.size();
    	for(int i = tagsCN - 1 ;i >= 0;i--){
    		TagItem item = mAddTags.get(i);
    		mAddTagLayout.removeView(item.mView);
    		mAddTags.remove(i);
    	}
    	for(int n = 0;n < mTagsList.size();n++){
    		TagItem item = mTagsList.get(n);
    		item.mView.setActivated(false);
    	}
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_cacel:
                finish();
                break;
            // The clear button drops the text, the search word, the format and all chips, then
            // shows the list and reloads page 1 with no filters.
            case R.id.search_right_icon://清空
                mEditText.setText("");
                mEditText.setHint("搜索");
                searchWord = "";
                tagType = "";
                removeAddtags();
                layoutList.setVisibility(View.VISIBLE);
                layoutTag.setVisibility(View.GONE);
                resetStuts();
                curPageIndex = 1;
                requestResList();
                UmengEvent.addNetdiskEvent(this, "action_person_resource_search_from_input");
                break;
            case R.id.flowlayout_edit:// 搜索框
                layoutTag.setVisibility(View.VISIBLE);
                layoutList.setVisibility(View.GONE);
                // The hint and focus are set only when the box holds no text and no chip; the soft
                // keyboard is requested in every case.
                if (mEditText.getText().toString().trim().equals("") && mAddTags.size() < 1) {
                    mEditText.setHint("搜索");
                    mEditText.requestFocus();
                }
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEditText, 0);
                break;
            // The link filter is sent as format "0", unlike the "FMT" codes used by the other four
            // buttons.
            case R.id.layout_taglink:// 链接
                resetStuts();
                ivtaglink.setImageResource(R.drawable.taglinkactive);
                startSearch("0", "链接");
                UmengEvent.addNetdiskEvent(this, "action_person_resource_search_from_link");
                break;
            case R.id.layout_tagimage:// 图片
            	resetStuts();
            	ivtagimage.setImageResource(R.drawable.tagimageactived);
                UmengEvent.addNetdiskEvent(this, "action_person_resource_search_from_image");
                startSearch("FMT02", "图片");
                break;
            case R.id.layout_tagvideo:// 视频
            	resetStuts();
            	ivtagvideo.setImageResource(R.drawable.tagvideoactived);
                UmengEvent.addNetdiskEvent(this, "action_person_resource_search_from_video");
                startSearch("FMT04", "视频");
                break;
            case R.id.layout_tagfile:// 文档
            	resetStuts();
            	ivtagfile.setImageResource(R.drawable.tagfileactived);
                UmengEvent.addNetdiskEvent(this, "action_person_resource_search_from_doc");
                startSearch("FMT01", "文档");
                break;
            case R.id.layout_tagmusic:// 其他
            	resetStuts();
            	ivtagother.setImageResource(R.drawable.tagotheractived);
                UmengEvent.addNetdiskEvent(this, "action_person_resource_search_from_other");
                startSearch("FMT06", "其他");
                break;
            default:
                break;
        }
    }

    /**
     * Shows the list, makes title the single format chip, then reloads page 1 with type as the
     * format filter. Callers run resetStuts first, so only one format icon stays active.
     */
    private void startSearch(String type, String title){
    	layoutTag.setVisibility(View.GONE);
    	layoutList.setVisibility(View.VISIBLE);

        tagTypeName = title;
    	// idx -1 marks this as the format chip, and requestResList leaves such chips out of
    	// tagName.
    	dotypeText(title, false, -1);

        curPageIndex = 1;
        tagType = type;
    	requestResList();
    }
    
    /**
     * Clears the format filter and puts all five format icons back to their inactive images,
     * leaving chips and the search word untouched.
     */
    private void resetStuts(){
    	tagType = "";
		ivtaglink.setImageResource(R.drawable.taglink);
		ivtagimage.setImageResource(R.drawable.tagimage);
		ivtagvideo.setImageResource(R.drawable.tagvideo);
		ivtagfile.setImageResource(R.drawable.tagfile);
		ivtagother.setImageResource(R.drawable.tagother);
    }
    
	/**
	 * Replaces the current format chip with title. The first idx -1 item found is dropped by
	 * removing view 0, which works because format chips are always inserted at position 0. Returns
	 * false only when the cap blocks a new chip.
	 */
	private boolean dotypeText(String title,boolean bCustom,int idx) {
		boolean result = false;
		int mTagCnt = mAddTags.size();
		for(int i = 0;i < mTagCnt;i++){
			TagItem item = mAddTags.get(i);
		    if(item.idx == -1){
		    	// After one removal the loop breaks, so the index i is never used on the shortened
		    	// list.
		    	mAddTagLayout.removeViewAt(0);
		    	mAddTags.remove(i);
		        break;
	        }
		}
		result = true;

		// If a chip with the same text already exists, for example picking "图片" when a tag of that
		// name is selected, no new view is made; the existing item just gets idx set to its own
		// position in mAddTags.
		int tempIdx = idxTextTag(title);
		if(tempIdx >= 0){
			TagItem item = mAddTags.get(tempIdx);
			item.tagCustomEdit = false;
			item.idx = tempIdx;
		}else{
			int tagCnt = mAddTags.size();
			// Checked against the size after any old format chip is removed, so switching formats
			// at the cap does not trip the toast.
			if(tagCnt == MAX_TAG_CNT){
				ToastUtil.showLongToast(this, "最多选择" + MAX_TAG_CNT + "个标签");
				result = false;
			}else{
			    TagItem item = new TagItem();
			    item.tagText = title;
			    item.tagCustomEdit = bCustom;
			    item.idx = idx;
			    mAddTags.add(item);
			    TextView view = (TextView)LayoutInflater.from(this).inflate(R.layout.netdisk_search_addtag_text,mAddTagLayout,false);
			    item.mView = view;
			    view.setText(title);
				view.setOnClickListener(new OnClickListener() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(View v) {
						// Tapping the format chip removes it and clears the format through
						// resetStuts, then reloads page 1 with the remaining filters.
						doDeltypeText(-1);
						layoutTag.setVisibility(View.GONE);
						layoutList.setVisibility(View.VISIBLE);
                        curPageIndex = 1;
                        requestResList();
					}
				});
				// Inserting at index 0 keeps the format chip ahead of the tag chips, and scrolling
				// to the top keeps it in view.
				mAddTagLayout.addView(view,0);
				searchScrollView.fullScroll(ScrollView.FOCUS_UP);
    		    tagCnt ++;
			    if(tagCnt == MAX_TAG_CNT){
				   mEditText.setVisibility(View.GONE);
			    }
			}
		}
		return result;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void doDeltypeText(int idx) {
		int mTagCnt = mAddTags.size();
		resetStuts();
		mEditText.setVisibility(View.VISIBLE);

		for(int i = 0;i < mTagCnt;i++){
			TagItem item = mAddTags.get(i);
			if(item.idx == -1){
				mAddTagLayout.removeView(item.mView);
			    mAddTags.remove(i);
			    break;
			}
		}
	}
	
    LinearLayout lllink, llvideo, llfile, llmusic, llimage; 
    private ImageView ivtaglink,ivtagvideo,ivtagfile,ivtagother,ivtagimage;


	/**
	 * Format buttons and the text field are set up first, and mTagLayout and netdisk_alltag are
	 * looked up before getTag, because its response handler builds the tag chips into them.
	 */
	private void initViews() {
        layoutList = (LinearLayout)findViewById(R.id.layout_list);
        layoutTag = (LinearLayout)findViewById(R.id.layout_tag);

		initTagViews();
        initEditText();

    	searchScrollView = (ScrollView)findViewById(R.id.searchScrollView);
    	emptyLayoutResource = (LinearLayout)this.findViewById(R.id.tv_null_tip);
        tvEmptyTip = (TextView)emptyLayoutResource.findViewById(R.id.tv_empty_tip);
        mTagLayout = (FlowLayout)findViewById(R.id.flowlayout_mytag);
        netdisk_alltag = (TextView) findViewById(R.id.netdisk_alltag);

        getTag();

        mAddTagLayout = (FlowLayout)findViewById(R.id.flowlayout_edit);
        mAddTagLayout.setOnClickListener(this);
        
        mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        // The labels apply only to the pull-from-start indicator, which matches the
        // PULL_FROM_START mode set below.
        ILoadingLayout mILoadingLayout = mAutoLoadListView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");

        final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
        mAutoLoadListView.setMode(Mode.PULL_FROM_START);
        mAdapter = new ResourcesListAdapter(this, resourcesList);

        listView.setAdapter(mAdapter);

        mAutoLoadListView.setEmptyView(emptyLayoutResource);
        // Asks for the next page while pages remain. Otherwise it only stops the indicators: with
        // 3 pages and curPageIndex 3, nothing is requested.
        listView.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(int count) {
                Log.e("wang", "onLoadMore-----> count = " + count);
                if (curPageIndex < totalPageCount) {
                    ++curPageIndex;
                    requestResList();
                } else {
                    listView.hideLoadingView();
                    mAutoLoadListView.onRefreshComplete();
                }
            }

        });

        // Pulling down resets paging so the response handler clears the list and refills it from
        // page 1.
        mAutoLoadListView.setOnRefreshListener(new OnRefreshListener<ArchivesAutoListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                Log.d("onRefresh", "onRefresh");
                curPageIndex = 1;
                totalPageCount = 0;

                requestResList();
            }
        });

        // 点击条目，打开资源详情
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of resourcesList, so row position 1 reads
                // element 0.
                ResourcesBean resourcesInfo = resourcesList.get(position - 1);
                ResourcesDetailDefaultActivity.launchActivity(SearchResourcesActivity.this, resourcesInfo);
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ResourcesBean resourcesInfo = resourcesList.get(position - 1);
                // Items with format FMT100 get no dialog. For the others, students and parents get
                // the dialog built with false, and every other user type gets the default dialog.
                if (!resourcesInfo.format.equals("FMT100")) {
                	
                	String type = mJyUser.getUsertype();
                    if (type.equals(UserType.STUDENT.toString() ) || type.equals(UserType.PARENT.toString())) {
                        new ResourceExpandDialog(SearchResourcesActivity.this, false, resourcesInfo).show();
                    } else {
                        new ResourceExpandDialog(SearchResourcesActivity.this, resourcesInfo).show();
                    }
                }

                // Returning true consumes the long press in every case, so no item click follows
                // it.
                return true;
            }
        });
    }
	
    /**
     * Fetches the user's tags once under a progress dialog and, on a success response, appends the
     * parsed tags to tagList and builds their views.
     */
    private void getTag(){
    	BaseWebLoadManager mManager = new BaseWebLoadManager();
    	mManager.setOnWebLoadListener(new OnWebLoadListener<String>(){
			@Override
			public void OnStart() {
				showDialog("请稍候");
			}

			@Override
			public void OnError(String error) {
				if(!isFinishing()){
					dismissdialog();
					ToastUtil.showLongToast(SearchResourcesActivity.this, error);
				}
			}

			@Override
			public void OnEnd(String obj) {
				if(!isFinishing()){
					dismissdialog();
				}
				// A null body, a non-success result code and a JSON error each end in a toast, and
				// in those cases no tag views are built.
				if(obj != null){
					try {
						JSONObject jsonObject = new JSONObject(obj);
						if(jsonObject.optString("result").equals("000000")){
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray  array = dataObject.optJSONArray("list");
							// getInt throws when "count" is missing, which sends control to the
							// catch and its network-failure toast even though the value is unused.
							int count = dataObject.getInt("count");
							if(array != null){
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.optJSONObject(i);
									TagBean info;
									// Entries that fail to parse come back null and are skipped,
									// so tagList may be shorter than the array.
									info = TagBean.parseDataFromBoutiqueJson(object);
									if(info != null){
									    tagList.add(info);
									}
								}
							}
							// Runs even when "list" is absent, which then builds nothing and
							// leaves the "all tags" label hidden.
							initLayout();
						}else{
							ToastUtil.showLongToast(SearchResourcesActivity.this, jsonObject.optString("resultDesc"));
						}
					} catch (JSONException e) {
						ToastUtil.showLongToast(SearchResourcesActivity.this, "获取标签失败，请检查您的网络状况");
						e.printStackTrace();
					}
				}else{
					ToastUtil.showLongToast(SearchResourcesActivity.this, "获取标签失败");
				}
				
			}
		});
    	mManager.startLoadGet(HttpActions.NETDISK_TAG_GET + mJyUser.getPersonid(), null);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initLayout(){
      // The "all tags" label is shown only when at least one tag was parsed.
      if(tagList.size() >0){
        netdisk_alltag.setVisibility(View.VISIBLE);          
      }
      for(int i = 0;i < tagList.size();i++){
    	// pos is captured per chip so the click handler and the mTagsList entry refer to the same
    	// tagList element.
    	final int pos = i;
    	final TextView text = (TextView)LayoutInflater.from(this).inflate(R.layout.netdisk_tag_text,mTagLayout,false);
    	text.setText(tagList.get(i).tagName);
    	text.setOnClickListener(new OnClickListener() {
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				// Toggles the tag's highlight first. When it turns on, the highlight is then set
				// to whether doAddText succeeded, so a tap at the cap leaves the tag
				// unhighlighted.
				text.setActivated(!text.isActivated());
				doResetAddTagsStatus();
				if(text.isActivated()){
					boolean bResult = doAddText(tagList.get(pos).tagName,false,pos);
					text.setActivated(bResult);
				}else{
					doDelText(tagList.get(pos).tagName);
				}
				
				// The clear icon stays visible while any chip exists. It is hidden only when no
				// chip and no text remain; otherwise it is left as it was.
				if(mAddTags.size() > 0){
					RightIcon.setVisibility(View.VISIBLE);
					RightIcon.setBackgroundResource(R.drawable.search_clear);
				}else if(mEditText.getText().toString().equals("")){
					RightIcon.setVisibility(View.GONE);					
				}
                curPageIndex = 1;
                layoutTag.setVisibility(View.GONE);
                layoutList.setVisibility(View.VISIBLE);

                requestResList();
                UmengEvent.addNetdiskEvent(SearchResourcesActivity.this, "action_person_resource_search_from_tag");
			}
		});
    	mTagLayout.addView(text);

        // idx keeps the tag's position so the backspace handler can match chips to this entry, and
        // doActiviedText can reach the view with getChildAt.
        TagItem item = new TagItem();
	    item.tagText = tagList.get(i).tagName;
	    item.mView = text;
	    item.tagCustomEdit = false;
	    item.idx = pos;
	    mTagsList.add(item);
      }
    }
    
    LayoutInflater mInflater;
	/**
	 * Looks up the five format buttons and their icons and sends their clicks, plus the cancel
	 * button's, to onClick.
	 */
	private void initTagViews(){
		mInflater = LayoutInflater.from(this);
		lllink = (LinearLayout) findViewById(R.id.layout_taglink);
		llimage = (LinearLayout) findViewById(R.id.layout_tagimage);
		llmusic = (LinearLayout) findViewById(R.id.layout_tagmusic);
		llvideo = (LinearLayout) findViewById(R.id.layout_tagvideo);
		llfile = (LinearLayout) findViewById(R.id.layout_tagfile);
		
		ivtaglink = (ImageView) findViewById(R.id.ivtaglink);
		ivtagimage = (ImageView) findViewById(R.id.ivtagimage);
		ivtagvideo = (ImageView) findViewById(R.id.ivtagvideo);
		ivtagfile = (ImageView) findViewById(R.id.ivtagfile);
		ivtagother = (ImageView) findViewById(R.id.ivtagother);
		
		lllink.setOnClickListener(this);
		llimage.setOnClickListener(this);
		llmusic.setOnClickListener(this);
		llvideo.setOnClickListener(this);
		llfile.setOnClickListener(this);
        findViewById(R.id.search_cacel).setOnClickListener(this);
	}
	
	/**
	 * Requests thumbnails for the image and video entries of the whole resourcesList and copies
	 * the returned URLs into each entry whose resId matches. Failures only toast or log, and the
	 * list keeps its current data.
	 */
	private void requestPlayprevList() {
        BaseWebLoadManager mManager = new BaseWebLoadManager();
        mManager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(SearchResourcesActivity.this, "获取缩略图失败！");
            }

            @Override
            public void OnEnd(String obj) {
                if (obj != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(obj);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            // Each returned item is checked against every resource, so one
                            // response costs items times list size comparisons.
                            JSONArray array = dataObject.optJSONArray("playPrevAndThumb");
                            if (array != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    PlayPreBean info = gson.fromJson(object.toString(), PlayPreBean.class);
                                    if (info != null) {
                                        playpreList.add(info);
                                        for (int s = 0; s < resourcesList.size(); s++) {
                                            if (resourcesList.get(s).resId.equals(info.resId)) {
                                                resourcesList.get(s).thumbnailUrl = info.thumbnailUrl;
                                                resourcesList.get(s).prevUrl = info.prevUrl;
                                                resourcesList.get(s).playUrl = info.playUrl;
                                                resourcesList.get(s).html4Path = info.html4Path;
                                            }
                                        }
                                    }
                                }

                            }
                            // Refreshes only on a success result code, so rows show thumbnails
                            // after this second round trip.
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        JSONObject jsonParams = new JSONObject();
        try {
            JSONArray resIdArr = new JSONArray();
            for (int i = 0; i < resourcesList.size(); i++) {
                // 只为图片和视频请求缩略图
                if (resourcesList.get(i).format.equals("FMT02") || resourcesList.get(i).format.equals("FMT04")) {
                    resIdArr.put(resourcesList.get(i).resId);
                }
            }

            // resIdArr may be empty when the page has no images or videos; the request is still
            // sent.
            jsonParams.put("type", "2");
            jsonParams.put("bcePicSpec", "1");
            jsonParams.put("resIdArr", resIdArr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mManager.startJsonLoad(HttpActions.NETDISK_GETPLAYPREV_URL, jsonParams);
    }
	
	/**
	 * Builds and posts the query for curPageIndex. It sends searchWord, the names of all
	 * non-format chips, tagType and the user id, and it hides the keyboard first when the field is
	 * blank. Every filter change sets curPageIndex to 1 before calling this.
	 */
	private void requestResList() {
        if(mEditText.getText().toString().trim().equals("")){
            mEditText.setHint("");
            mEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
		BaseWebLoadManager mManager = new BaseWebLoadManager();
		mManager.setOnWebLoadListener(new OnWebLoadListener<String>() {

			@Override
			public void OnStart() {

			}

			@Override
			public void OnError(String error) {
				ToastUtil.showLongToast(SearchResourcesActivity.this, error);
				// Steps the page back so a failed load-more is retried. If page 3 fails,
				// curPageIndex returns to 2 and the next load-more asks for 3 again; page 1 is
				// never lowered.
				if (curPageIndex > 1) {
					curPageIndex -= 1;
				}
				mAutoLoadListView.onRefreshComplete();
	            mAutoLoadListView.getRefreshableView().hideLoadingView();

			}

			@Override
			public void OnEnd(String obj) {
				// The indicators stop before parsing so they end even when the body is bad.
				mAutoLoadListView.onRefreshComplete();
	            mAutoLoadListView.getRefreshableView().hideLoadingView();
	            tvEmptyTip.setVisibility(View.VISIBLE);
				if (obj != null) {
					try {
						JSONObject jsonObject = new JSONObject(obj);
						if (jsonObject.optString("result").equals("000000")) {
							JSONObject dataObject = jsonObject.optJSONObject("data");
							JSONArray array = dataObject.optJSONArray("list");
							int count = dataObject.getInt("totalCount");
							// Rounds up, so 25 results over 10 per page gives 3 pages and 0
							// results gives 0 pages, which blocks load-more.
							totalPageCount = (int) Math.ceil((double)count / (double)PAGE_SIZE);
                            // Page 1 replaces the list and later pages append to it; this depends
                            // on callers resetting curPageIndex to 1 for each new search.
                            if (curPageIndex == 1) {
                                resourcesList.clear();
                            }
							if (array != null) {
								Gson gson = new Gson();
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.optJSONObject(i);
									ResourcesBean info = gson.fromJson(object.toString(), ResourcesBean.class);
									if (info != null) {
										resourcesList.add(info);
									}
								}
							}
							mAdapter.notifyDataSetChanged();
							// Chained after every page, so thumbnail lookups go out for the whole
							// accumulated list each time.
							requestPlayprevList();
						} else {
							ToastUtil.showLongToast(SearchResourcesActivity.this, "获取资源列表失败，请检查您的网络状况");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.showLongToast(SearchResourcesActivity.this, "获取资源列表失败，请检查您的网络状况");
					}
				}
			}
		});
		JSONObject jsonParams = new JSONObject();
		try {
			JSONArray tagNameList = new JSONArray();
			for (int i = 0; i < mAddTags.size(); i++) {
				// Leaves out empty chips and the format chip (idx -1), since the format travels
				// separately in "format".
				if(!mAddTags.get(i).tagText.toString().equals("") && (mAddTags.get(i).idx != -1)){
				    tagNameList.put(mAddTags.get(i).tagText.toString());
				}
			}
		    JSONObject queryInfo = new JSONObject();
			queryInfo.put("title", searchWord);
			queryInfo.put("tagName", tagNameList);
			queryInfo.put("format", tagType);
			queryInfo.put("userId", mJyUser.getPersonid());
			jsonParams.putOpt("query", queryInfo);
			
			JSONObject pageInfo = new JSONObject();
			pageInfo.put("curPage", curPageIndex);
			pageInfo.put("numPerPage", PAGE_SIZE);
			jsonParams.putOpt("page", pageInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mManager.startJsonLoad(HttpActions.NETDISK_QUERY_RESOURCES, jsonParams);
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            handled = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                handled = true;
            } else {
                handled = onTouchEvent(ev);
            }
        }

        return handled;
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle. A
     * null or non-EditText focus gives false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean shouldHide = false;
        if (v != null && (v instanceof EditText)) {
            //当前focus是EditText
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            //获取输入框的上下左右
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                //点击的是输入框区域，保留点击EditText的事件
                shouldHide = false;
            } else {
                shouldHide = true;
            }
        }
        return shouldHide;
    }
    
    /**
     * Focuses the search field and shows the keyboard at startup, and wires the keyboard search
     * action, backspace-to-remove-chip and the clear icon's visibility.
     */
    private void initEditText() {
        mEditText = (EditText) findViewById(R.id.tagedit_edittext);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, 0);
        mEditText.setOnClickListener(this);

        RightIcon = (ImageButton)findViewById(R.id.search_right_icon);
        RightIcon.setOnClickListener(this);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is stored untrimmed as searchWord, so surrounding spaces are sent
                    // in the title.
                    String search = mEditText.getText().toString();
                    overridePendingTransition(0, 0);
                    curPageIndex = 1;
                    layoutTag.setVisibility(View.GONE);
                    layoutList.setVisibility(View.VISIBLE);
                    searchWord = search;
                    requestResList();
                    return true;
                }
                return false;
            }
        });
        // On backspace key-up with an empty field, removes the last chip. A tag chip un-highlights
        // its match in mTagsList, while a format chip resets the format icons. The clear icon is
        // hidden once no chips remain.
        mEditText.setOnKeyListener(new OnKeyListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				String curString = mEditText.getText().toString();
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
                	// etcount holds the count passed to the last beforeTextChanged. Deleting the
                	// final character "a" sets it to 1, so that key-up does not also remove a
                	// chip; it is then lowered to 0, and the next backspace on the empty field
                	// removes a chip.
                	if(curString.equals("") && (etcount == 0)){
                		int tagsCN = mAddTags.size();
                		if(tagsCN > 0){
                			TagItem item = mAddTags.get(tagsCN - 1);
                			mAddTagLayout.removeView(item.mView);
                			mAddTags.remove(tagsCN - 1);
                			if(item.idx != -1){
                				for(int n = 0;n < mTagsList.size();n++){
                					TagItem item2 = mTagsList.get(n);
                					if(item2.idx == item.idx){
                						item2.mView.setActivated(false);
                						break;
                					}
                				}
                			}else{
                				resetStuts();
                			}
                			if(mAddTags.size() == 0){
                				RightIcon.setVisibility(View.GONE);
                			}
                		}
                	}
                	if(etcount == 1){
                		etcount --;
                	}
                }
                // Returning false lets the EditText still handle the key normally.
                return false;
            }
        });
        
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon while there is text or any chip, and hides it otherwise.
                if (s.length() > 0 || (mAddTags.size() > 0) ) {
                    RightIcon.setVisibility(View.VISIBLE);
                    RightIcon.setBackgroundResource(R.drawable.search_clear);
                } else {
                    RightIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	//阻止action
            	etcount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns the index of the first chip whose text equals text, or -1. text must not be null
     * because equals is called on it.
     */
    protected int idxTextTag(String text){
    	int mTagCnt = mAddTags.size();
    	int result = -1;
    	for(int i = 0;i < mTagCnt;i++){
    		TagItem item = mAddTags.get(i);
    		if(text.equals(item.tagText)){
    			result = i;
    			break;
    		}
    	}
    	return result;
    }
    
    /**
     * Appends a tag chip at the end of the chips and scrolls down to it. A duplicate only updates
     * the existing item and returns true; false means the cap was reached. The chip's click
     * handler removes it by text through doDelText.
     */
    private boolean doAddText(final String tagText,boolean bCustom,int idx) {
        boolean result = false;
		int tempIdx = idxTextTag(tagText);
		if(tempIdx >= 0){
			TagItem item = mAddTags.get(tempIdx);
			item.tagCustomEdit = false;
			item.idx = tempIdx;
			result = true;
		}else{
			int tagCnt = mAddTags.size();
			if(tagCnt == MAX_TAG_CNT){
				ToastUtil.showLongToast(this, "最多选择" + MAX_TAG_CNT + "个标签");
				result = false;
			}else{
			    TagItem item = new TagItem();
			    item.tagText = tagText;
			    item.tagCustomEdit = bCustom;
			    item.idx = idx;
			    mAddTags.add(item);
			    TextView view = (TextView)LayoutInflater.from(this).inflate(R.layout.netdisk_search_addtag_text,mAddTagLayout,false);
			    item.mView = view;
			    view.setText(tagText);
			    view.setOnClickListener(new OnClickListener() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(View v) {
					    doDelText(tagText);
					}
				});
				// Adding at index tagCnt puts the chip after every chip in the layout, any format
				// chip included.
				mAddTagLayout.addView(view,tagCnt);
				searchScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    		    tagCnt ++;
			    // At the cap the text field is hidden; doDelText and doDeltypeText show it again.
			    if(tagCnt == MAX_TAG_CNT){
				   mEditText.setVisibility(View.GONE);
			    }
			    result = true;
			}
		}
        return result;
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void doResetAddTagsStatus() {
		int cnt = mAddTags.size();
		for(int i = 0;i < cnt;i++){
			TagItem item = mAddTags.get(i);
			item.mView.setActivated(false);
			item.mView.setText(item.tagText);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void doDelText(String string) {
		int mTagCnt = mAddTags.size();
		mEditText.setVisibility(View.VISIBLE);

		for(int i = 0;i < mTagCnt;i++){
			TagItem item = mAddTags.get(i);
			if(string.equals(item.tagText)){
				mAddTagLayout.removeView(item.mView);
			    mAddTags.remove(i);
			    // Chips added from the tag cloud are non-custom, so their source tag view loses
			    // its highlight here.
			    if(!item.tagCustomEdit){
			    	doActiviedText(string,false);
			    }
			    if(mAddTags.size() == 0 && mEditText.getText().toString().trim().equals("")){
			    	RightIcon.setVisibility(View.GONE);
			    }
			    break;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void doActiviedText(String string,boolean isActiviater) {
		int mTagCnt = mTagsList.size();
		for(int i = 0;i < mTagCnt;i++){
			TagItem item = mTagsList.get(i);
			if(string.equals(item.tagText)){
				mTagLayout.getChildAt(item.idx).setActivated(isActiviater);
			    break;
			}
		}
	}
}
