/*
 * Shows one person's timeline of archive posts in a pull-to-refresh list, with a header for the
 * person and an empty-state view. Each launch overload tags the intent with an action, and
 * initParams uses that action to decide which person, user type and child to show. onCreate runs
 * in a fixed order: load the stored user, register receivers, resolve the parameters, build the
 * views, then start loading. Each load asks the server for a page through
 * ArchivesGroupUpShowManager, then reads the matching page from the local greenDAO table into
 * mArchivesShows and mAdapter. The shared fields page, totalPage, isRefresh and isRequesting steer
 * whether that read replaces the list or appends to it. Broadcasts, EventBus events and the
 * publish result then edit that same list in place and notify the adapter.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesPraiseDao;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesGood;
import net.cylalix.app.eyu.entity.ArchivesPublishType;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesGroupUpShowManager;
import net.cylalix.app.eyu.manager.ArchivesPaserManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.Archives_NewAdapter;
import net.cylalix.app.eyu.ui.archives.adapter.SectionAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 * Activity that pages through one person's archive posts; it also handles clicks on the section
 * layout through onClick.
 */
public class ArchivesGroupUpActivity extends SwipeBackActivity implements OnClickListener {
    /**
     * Popup that the section click handlers dismiss, but only when it exists and is showing.
     */
    private PopupWindow mFilterSectionPopupWindow;
    /**
     * When set, its publish type is added as an equality filter on PublishType in
     * queryArchivesGrowUpShow.
     */
    private ArchivesPublishType mArchivesPublishType;

    /**
     * These three actions choose the branch in initParams that fills personId, userType and
     * childId.
     */
    private static final String ACTION_DEFAULT = "action_default";
    private static final String ACTION_HAS_ARCHIVES_SHOW = "action_has_archives_show";
    private static final String ACTION_NO_ARCHIVES_SHOW = "action_no_archives_show";
    /**
     * Request code for ArchivesPublishActivity; onActivityResult acts only when this pairs with
     * the SEND_ARCHIVES_COMPLETED result code.
     */
    public static final int SEND_ARCHIVES = 99;
    public static final int SEND_ARCHIVES_COMPLETED = 100;

    /**
     * Opens the logged-in user's own timeline; initParams reads the person and the first child
     * from the stored user.
     */
    public static void launch(Context context){
        Log.e("peng", "launch");
        Intent intent = new Intent(context, ArchivesGroupUpActivity.class);
        intent.setAction(ACTION_DEFAULT);
        context.startActivity(intent);
    }

    /**
     * Opens the timeline of the given post's publisher; the post travels as a Serializable extra
     * keyed by its class simple name.
     */
    public static void launch(Context context, ArchivesShow archivesShow){
        Log.e("peng", "launch archivesShow=" + archivesShow);
        Intent intent = new Intent(context, ArchivesGroupUpActivity.class);
        intent.setAction(ACTION_HAS_ARCHIVES_SHOW);
        intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument form, with an empty child id.
     */
    public static void launch(Context context, String personId, String userType, String titleName){
        Log.e("peng", "launch personId=" + personId + ", userType=" + userType + ", titleName=" + titleName);
        launch(context, personId, userType, titleName, "");
    }

    /**
     * Opens an explicit person's timeline; titleName, when not empty, overrides the header name
     * and the title in setupView.
     */
    public static void launch(Context context, String personId, String userType, String titleName, String childId){
        Log.e("peng", "launch personId=" + personId + ", userType=" + userType + ", titleName=" + titleName + ", childId=" + childId);
        Intent intent = new Intent(context, ArchivesGroupUpActivity.class);
        intent.setAction(ACTION_NO_ARCHIVES_SHOW);
        intent.putExtra("personId", personId);
        intent.putExtra("userType", userType);
        intent.putExtra("titleName", titleName);
        intent.putExtra("childId", childId);
        context.startActivity(intent);
    }

    /**
     * Starts empty, so the TextUtils.isEmpty checks in later methods treat an unresolved person as
     * "not the current user".
     */
    private String personId = "";
    private String userType;
    private String titleName;
    private String childId = "";
    private String mAction = "";
    private TextView title;
    private View title_bar;
	private ImageButton leftBtn;
	private ImageButton rightBtn;
	private Button networkTip;
	private RelativeLayout mParentEmptyLayout;
	private ImageView mPublishGuideImg;
	private ArchivesAutoListView listView;
	/**
	 * -1 means the server has not yet reported a page count, and the load-more guard lets requests
	 * through until it has.
	 */
	private int totalPage = -1;
	/**
	 * 1-based page number. It is raised after every server response, success or error, so after
	 * the first load it is 2.
	 */
	private int page = 1;
	/**
	 * Fixed base added to the local query offset: offset = page_offset + (page - 1) * page_size.
	 */
	private int page_offset = 0;
	/**
	 * Row limit for each local database page; the server request uses its own size of 20.
	 */
	private int page_size = ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE;
	private DaoSession daoSession;
	private ArchivesShowDao mArchivesShowDao;
	private String areaCode, platformCode;
	/**
	 * When true, the next local query throws away the current list and adapter contents instead of
	 * appending.
	 */
	private boolean isRefresh = true;
	private CustomEmptyView emptyLayout;
	private View headerView;
	private TextView tv_header_name;
	private ImageView iv_user_logo,iv_profession;
	private Archives_NewAdapter mAdapter;
	private ArchivesPullToRefreshAutoLoadListView archivesPullToRefreshAutoLoadListView;
	private String ttname;
	private Intent archivesPublishservice;
	private JyUser jyUser;
	/**
	 * Guards setupGroupShow so that only one server request is in flight; both listener callbacks
	 * reset it.
	 */
	private boolean isRequesting = false;
	private View layout_more;
	private View cur_section_layout;
	private ListView sectionListView;
	private TextView tv_praise_count;
	private TextView tv_more_section;
	/**
	 * Toggled by the "more" layout to show or hide the extra section list.
	 */
	boolean expand_section = false;
	
	/**
	 * The list backing mAdapter. Receivers, events and onActivityResult change it in place and
	 * then notify the adapter.
	 */
	private List<ArchivesShow> mArchivesShows;
	/**
	 * Sections for showSection: element 0 is the current section, and the rest feed the section
	 * list.
	 */
	private List<ArchivesGood> mArchivesGoods;
	private SendArchivesSuccessReceiver mSendArchivesSuccessReceiver;
	private SendArchivesFailureReceiver mSendArchivesFailureReceiver;
	private DetailSendPraiseSuccessReceiver mDetailSendPraiseSuccessReceiver;
	private ArchivesShow archivesShow;


	/**
	 * Records one analytics event named action_archives, with type archives_group_up.
	 */
	private void umEvent(){
		HashMap<String, String> map = new HashMap<String, String>();		
		map.put("type", "archives_group_up");
		UmengEvent.addEvent(this, "action_archives", map);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archives_groupup_temp_activity);
		umEvent();
		
		showDialog();
		daoSession = EyuApplication.I.getDaoSession();
	    mArchivesShowDao = daoSession.getArchivesShowDao();
	    // A saved user under "eyu.user" is required here; its area and platform codes go with
	    // every server request.
	    jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");	    
	    areaCode = jyUser.getAreaCode();
	    platformCode = jyUser.getPlatformCode();
	    
	    // Connectivity changes drive broadcastReceiver, which shows or hides the network tip
	    // button.
	    IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, filter);
        // This intent is used only to stop the publish service once a send-success or send-failure
        // broadcast arrives.
        archivesPublishservice = new Intent(ArchivesGroupUpActivity.this, ArchivesPublishService.class);
        
        // Order matters: initParams needs jyUser, initView reads personId and userType, and
        // setupView uses the views initView found.
        initParams();
        registerBrodcast();
        initView();
        setupView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// EventBus registration is checked on every onResume, but it is undone only in onDestroy.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
        // Unregisters every receiver registered in onCreate, then drops the EventBus registration
        // added in onResume.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if(mSendArchivesSuccessReceiver != null){
        	unregisterReceiver(mSendArchivesSuccessReceiver);	
        }
        if(mSendArchivesFailureReceiver != null){
        	unregisterReceiver(mSendArchivesFailureReceiver);	        	
        }
        if(mDetailSendPraiseSuccessReceiver != null){
            unregisterReceiver(mDetailSendPraiseSuccessReceiver);
        }
        super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * 初始化参数
	 */
    private void initParams(){
        // The intent action set by the matching launch overload selects one of three ways to fill
        // the fields below.
        Intent intent = getIntent();
        if (intent != null) {
            mAction = intent.getAction();
        }
        if (mAction != null) {
            if (mAction.equals(ACTION_DEFAULT)) {
                // Default action: show the current user, with the first parsed child (if any) as
                // the child, and the stored user type.
                personId = jyUser.getPersonid();
                List<JyUser> users = JyUserPaserManager.parser(jyUser.getChilds());
                if(users != null && users.size() != 0){
                    JyUser child = users.get(0);
                    childId = child.getPersonid();
                }
                userType = EyuPreference.I().getUserType();
            }else if (mAction.equals(ACTION_HAS_ARCHIVES_SHOW)) {
                // The publisher id may be a JSON array string; with a quote in it, Gson parses it
                // and the first element is used. For example, ["p1","p2"] gives p1 and a plain p1
                // is used as is.
                archivesShow = (ArchivesShow)getIntent().getSerializableExtra(ArchivesShow.class.getSimpleName());
                Type type = new TypeToken<List<String>>() {
                }.getType();
                String publishId = archivesShow.getPublisherId();
                if(publishId.contains("\"")){
                    List<String> ids = new Gson().fromJson(publishId, type);
                    if(ids != null && ids.size() != 0){
                        personId = ids.get(0);
                    }
                }else{
                    personId = publishId;
                }
                userType = archivesShow.getUserType();
                childId = archivesShow.getPublisherChildId();
            }else if (mAction.equals(ACTION_NO_ARCHIVES_SHOW)) {
                // Extras are read as passed; an extra that is absent yields null, not the ""
                // default.
                personId = getIntent().getStringExtra("personId");
                userType = getIntent().getStringExtra("userType");
                titleName = getIntent().getStringExtra("titleName");
                childId = getIntent().getStringExtra("childId");
            }
        }
        Log.e("peng", "initParams: personId=" + personId + ", userType=" + userType + ", titleName=" + titleName + ", childId=" + childId);
    }
	
    /**
     * 注册广播
     */
	void registerBrodcast(){
		// Registers the three custom send and praise actions for the activity's lifetime;
		// onDestroy unregisters them.
		mSendArchivesSuccessReceiver = new SendArchivesSuccessReceiver();
		IntentFilter successIntentFilter = new IntentFilter(
				"net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_SUCCESS_RECEIVER");
		registerReceiver(mSendArchivesSuccessReceiver, successIntentFilter);		
		
		mSendArchivesFailureReceiver = new SendArchivesFailureReceiver();
		IntentFilter failureIntentFilter = new IntentFilter(
				"net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_FAILURE_RECEIVER");
		registerReceiver(mSendArchivesFailureReceiver, failureIntentFilter);	
		
		mDetailSendPraiseSuccessReceiver = new DetailSendPraiseSuccessReceiver();
        IntentFilter detailPraiseSuccessIntentFilter = new IntentFilter(
                "net.cylalix.app.eyu.ui.archives.SEND_PRAISE_SUCCESS_RECEIVER");
        registerReceiver(mDetailSendPraiseSuccessReceiver, detailPraiseSuccessIntentFilter);
		
	}
	
	/**
	 * A successful send restarts the list from page 1 with isRefresh set, so the next local query
	 * replaces the list.
	 */
	public class SendArchivesSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//发送成功后刷新成长记录列表
			page = 1;
			isRefresh = true;
			setupGroupShow();	
			archivesPullToRefreshAutoLoadListView.setRefreshing(false);
			// The publish service is stopped as soon as a send outcome arrives.
			if(archivesPublishservice!=null)stopService(archivesPublishservice);
		}
	}
	
	public class DetailSendPraiseSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the new praise count onto the first post whose id matches, then redraws the
            // list.
            if(intent != null){
                String archivesShowId = intent.getStringExtra("ArchivesShowId");
                int praiseCount = intent.getIntExtra("PraiseCount", 0);
                if (mAdapter != null) {
                    for (int i = 0; i < mArchivesShows.size(); i++) {
                        ArchivesShow aShow = mArchivesShows.get(i);
                        if (aShow.getId().equals(archivesShowId)) {
                            aShow.setPraiseCount(praiseCount);
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
	
	/**
	 * Failure: ends the refresh indicator, then flags the first post whose id matches as not sent
	 * so the adapter can show it.
	 */
	public class SendArchivesFailureReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(archivesPullToRefreshAutoLoadListView!=null){
				archivesPullToRefreshAutoLoadListView.setRefreshing(false);
			}
			if(mArchivesShows!=null&&!mArchivesShows.isEmpty()){
				if(intent!=null){
					String id = intent.getStringExtra("id");
					if(id!=null){
						for(int i=0;i<mArchivesShows.size();i++){
							ArchivesShow archivesShow = mArchivesShows.get(i);
							if(id.equals(archivesShow.getId())){
								archivesShow.setIsSendSuccess(false);
								break;
							}
						}							
					}
				}
				
			}
			if(mAdapter!=null){
				mAdapter.notifyDataSetChanged();	
			}
			if(archivesPublishservice!=null)stopService(archivesPublishservice);
		}
	}

	/*
	 * Method:setupView
	 * Type: function
	 * Description: 设置顶部信息
	 */
	private void setupView() {
		// Visitor accounts load nothing. The dialog closes, the empty view shows a no-permission
		// message and image, and publishing is hidden.
		if (UserType.VISITOR.toString().equals(EyuPreference.I().getUserType())) {
			title.setText("我的圈子");
			dismissdialog();
			mParentEmptyLayout.setVisibility(View.VISIBLE);
			emptyLayout.setText(R.string.nopermission_teacher);
			emptyLayout.setVisibility(View.VISIBLE);
			rightBtn.setVisibility(View.GONE);
			findViewById(R.id.iv_publish_guide).setVisibility(View.GONE);
			emptyLayout.setImage(R.drawable.teacher_visitor);
			
		}else if(UserType.PVISITOR.toString().equals(EyuPreference.I().getUserType())){//游客登录
			title.setText("我的圈子");
			dismissdialog();
			mParentEmptyLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
			emptyLayout.setText(R.string.nopermission_parent);
			emptyLayout.setImage(R.drawable.pvisitor_emptyview);
		    rightBtn.setVisibility(View.GONE);
		    findViewById(R.id.iv_publish_guide).setVisibility(View.GONE);
		} else {
			
			// With a post-based launch, the avatar is first requested with the publisher id
			// stripped of [" and "], so ["p1"] becomes p1.
			if(mAction.equals(ACTION_HAS_ARCHIVES_SHOW)){
				ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + archivesShow.getPublisherId().replace("[\"", "").replace("\"]", ""),iv_user_logo, EyuApplication.defaultOptions());
			}
			
			// Requests the avatar again for the resolved person: by the logged-in user's id when
			// it is their own timeline, otherwise by personId.
			if(!TextUtils.isEmpty(personId) && personId.equals(jyUser.getPersonid())){
                ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + jyUser.getPersonid(), iv_user_logo, EyuApplication.defaultOptions());
			}else{
                ImageLoader
                    .getInstance()
                    .displayImage(HttpActions.QUERYSMALLHEADBYID + personId, iv_user_logo, EyuApplication.defaultOptions());
			}
			
			// Starts the first server request; page is 1 and isRefresh is true at this point.
			setupGroupShow();
			// Name priority, later calls winning: the post's publisher name or the user's own
			// name, then a non-empty titleName, then a fixed title for the user's own timeline.
			if(archivesShow!=null){
				tv_header_name.setText(archivesShow.getPublisherName().replace("[\"", "").replace("\"]", ""));
				title.setText(archivesShow.getPublisherName().replace("[\"", "").replace("\"]", ""));
			}else{
				tv_header_name.setText(ttname);
				title.setText(ttname);
			}
			if(!TextUtils.isEmpty(titleName)){
				title.setText(titleName);
				tv_header_name.setText(titleName);
			}
			if(!TextUtils.isEmpty(personId) && personId.equals(jyUser.getPersonid())){
			    title.setText("我的圈子");
	        }
			
			// Pulling down resets to page 1 and sets replace mode before requesting again.
			archivesPullToRefreshAutoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
					page = 1;
					isRefresh = true;
					setupGroupShow();
				}
			});
			
			// Load-more appends. With totalPage 3, page reaches 4 after three responses, so the
			// guard shows the finished toast and stops.
			listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore(int lastVisiblePosition) {
					isRefresh = false;
					Log.e("peng", "totalPage = " + totalPage + ", page = " + page);
					if(page > totalPage && totalPage != -1) {
						ToastUtil.showToast(ArchivesGroupUpActivity.this, R.string.archives_loading_finish);
						listView.hideLoadingView();
						return;
					}
					
					setupGroupShow();
				}
			});
		}
	}
	
	/**
	 * The right button is shown only on the current user's own timeline. With the empty view
	 * showing, it opens the publisher for a result; otherwise it opens the message screen.
	 */
	private void initTopRightBtn(){
	    if (!TextUtils.isEmpty(personId) && personId.equals(EyuPreference.I().getPersonId())) {
            rightBtn.setVisibility(View.VISIBLE);
            if (mParentEmptyLayout.getVisibility() == View.VISIBLE) {
                rightBtn.setImageResource(R.drawable.app_add_icon);
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ArchivesGroupUpActivity.this,
                            ArchivesPublishActivity.class);
                        startActivityForResult(intent, SEND_ARCHIVES);
                    }
                });
            }else {
                rightBtn.setImageResource(R.drawable.icon_a_c_sound_bg);
                rightBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ArchivesGroupUpActivity.this,
                            ArchivesMessageActivity.class);
                        startActivityForResult(intent, 0);
                    }
                });
            }
        } else {
            rightBtn.setVisibility(View.GONE);
        }
		// Parent visitors lose the title bar and the empty layout whatever the branch above did.
		String userType = EyuPreference.I().getUserType();
		if (UserType.PVISITOR.toString().equals(userType)) {
			title_bar.setVisibility(View.GONE);
			mParentEmptyLayout.setVisibility(View.GONE);
		}
	}
	
    /**
     * EventBus bundle: "refresh" sets replace or append mode. "main" re-reads the local table
     * directly; otherwise a pull-to-refresh is started.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String broadcast = bundle.getString("broadcast");
            isRefresh = bundle.getBoolean("refresh");
            boolean isMain = bundle.getBoolean("main");

            if ("net.cylalix.app.eyu.broadcast.archives".equals(broadcast)) {
                if(isMain){
                    queryArchivesGrowUpShow();
                }else {
                    archivesPullToRefreshAutoLoadListView.setRefreshing();
                }
            }
        }
    }
    
    /**
     * Swaps in the updated post at the same index for every id match, keeping its position; this
     * needs mArchivesShows and mAdapter to be set.
     */
    public void onEventMainThread(ArchivesShow show) {
        if (show != null) {
                for (int i = 0; i < mArchivesShows.size(); i++) {
                    ArchivesShow tempArchivesShow = mArchivesShows.get(i);
                    if (tempArchivesShow.getId().equals(show.getId())) {
                        mArchivesShows.remove(i);
                        mArchivesShows.add(i, show);
                    }
                }
                mAdapter.notifyDataSetChanged();
                return;
        }
    }
	
	/**
	 * Binds the title bar, network tip and empty views, then builds the list header from the
	 * logged-in user's data.
	 */
	private void initView(){
		title = (TextView)findViewById(R.id.title);
		title_bar = findViewById(R.id.title_bar);

		leftBtn = (ImageButton)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leftBtn.setVisibility(View.VISIBLE);
		rightBtn = (ImageButton)findViewById(R.id.rightBtn);
		networkTip = (Button)findViewById(R.id.networkTip);
		networkTip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		mParentEmptyLayout = (RelativeLayout) findViewById(R.id.layout_empty);
		mPublishGuideImg = (ImageView) findViewById(R.id.iv_publish_guide);
		emptyLayout = (CustomEmptyView)findViewById(R.id.layout_no_data);
		
		// Own timeline: teachers, parents and students get a publish prompt and the guide image.
		// Other users, or other people's timelines, get the generic empty text. userType must be
		// non-null here.
		if(!TextUtils.isEmpty(personId) && personId.equals(EyuPreference.I().getPersonId())){
	        if(userType.equals(UserType.TEACHER.toString()) || userType.equals(UserType.PARENT.toString())){
	            emptyLayout.setText("发布第一个圈子\n记录孩子的学习和成长");
                emptyLayout.setImage(R.drawable.icon_archives_group_mine_no_data);
                mPublishGuideImg.setVisibility(View.VISIBLE);
	        }else if(userType.equals(UserType.STUDENT.toString())){
                emptyLayout.setText("发布第一个圈子\n记录自己的学习和成长");
                emptyLayout.setImage(R.drawable.icon_archives_group_mine_no_data);
                mPublishGuideImg.setVisibility(View.VISIBLE);
            }else {
                emptyLayout.setText("这个人很懒，还没有留下什么~");
                emptyLayout.setImage(R.drawable.icon_archives_group_no_data);
                mPublishGuideImg.setVisibility(View.GONE);
            }
        }else {
            emptyLayout.setText("这个人很懒，还没有留下什么~");
            emptyLayout.setImage(R.drawable.icon_archives_group_no_data);
            mPublishGuideImg.setVisibility(View.GONE);
        }

		headerView = LayoutInflater.from(this).inflate(R.layout.archives_header,null);
		headerView.findViewById(R.id.arch_new_message).setVisibility(View.GONE);
		// These locals hide the fields of the same names, so the header school line follows the
		// logged-in user, not the viewed person.
		String userType = EyuPreference.I().getUserType();
		JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        ttname = jyUser.getName();

        List<JyUser> jyUsers = JyUserPaserManager.parser(jyUser.getChilds());
        if(jyUsers != null && jyUsers.size() != 0){
            JyUser childJyUser = jyUsers.get(0);
            if (!TextUtils.isEmpty(childJyUser.getName())) {
            }
        }

        // Missing school or class names become "", so the concatenation below never prints "null".
        String school = "";
        if (TextUtils.isEmpty(jyUser.getOrganame())) {
            school = "";
        } else {
            school = jyUser.getOrganame();
        }

        String clazz = "";
        if (TextUtils.isEmpty(jyUser.getClassname())) {
            clazz = "";
        } else {
            clazz = jyUser.getClassname();
        }
		iv_user_logo = (ImageView) headerView.findViewById(R.id.iv_user_icon);
		tv_header_name = (TextView) headerView.findViewById(R.id.tv_name);
		iv_profession = (ImageView) headerView.findViewById(R.id.iv_profession);
		TextView tv_sc = (TextView) headerView.findViewById(R.id.tv_sc);
		iv_profession.setVisibility(View.GONE);
		// Teachers show the school only; parents and students show school plus class, e.g. "School
		// A" + "Class 2".
		if(UserType.TEACHER.toString().equals(userType)){
			tv_sc.setText(school);
		}else if(UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType)){
			tv_sc.setText(school + clazz);
		}else{
			tv_sc.setText(school);
		}
		
		// The header is added as not selectable, so list positions on the inner ListView count it
		// as row 0.
		archivesPullToRefreshAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView1);
		listView = archivesPullToRefreshAutoLoadListView.getRefreshableView();
		listView.addHeaderView(headerView,null,false);
	}
	
	/**
	 * Requests one server page; a call made while another request is running is ignored.
	 */
	private void setupGroupShow() {
		if(!isRequesting){
			isRequesting = true;
			ArchivesGroupUpShowManager manager = new ArchivesGroupUpShowManager();
			manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {
				
				@Override
				public void OnStart() {
				}
				
				@Override
				public void OnError(String error) {
					dismissdialog();
					if(!TextUtils.isEmpty(error)){
						archivesPullToRefreshAutoLoadListView.onRefreshComplete();
					}
					
					// The query reads page before the increment: with page 1 it uses offset 0, and
					// the next call moves on to page 2.
					queryArchivesGrowUpShow();
					page++;
					isRequesting = false;
				}
				
				@Override
				public void OnEnd(ArchivesShowList result) {
					dismissdialog();
					archivesPullToRefreshAutoLoadListView.onRefreshComplete();
					listView.hideLoadingView();
					if(result != null){
						// The total page count is read only once the show map is known to be present.
						//成功取到数据后处理
						ArchivesShowMap archivesShowMap = result.getShowMap();
						
						// totalPage is taken from the map, and a non-empty page of data triggers
						// the local query that fills the list.
						if(archivesShowMap!=null){
							totalPage = archivesShowMap.getTotalPage();
							List<ArchivesShow> archivesShows = archivesShowMap.getDatas();
							if (archivesShows != null && archivesShows.size() != 0) {
								Log.e("peng", "archivesShows.size()=" + archivesShows.size());
								queryArchivesGrowUpShow();
								
							} else {
								// The empty state replaces the list only when nothing has been
								// shown yet; an empty later page keeps the current rows.
								if(mArchivesShows == null || mArchivesShows.isEmpty()){
									mParentEmptyLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									// Explicit-person launches also hide the whole pull-to-refresh
									// container when empty.
									if(mAction.equals(ACTION_NO_ARCHIVES_SHOW)){
									    archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
                                    }

									initTopRightBtn();
								}
							}
						}else{
							if(mArchivesShows == null || mArchivesShows.isEmpty()){
								mParentEmptyLayout.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                if(mAction.equals(ACTION_NO_ARCHIVES_SHOW)){
                                    archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
                                }
								initTopRightBtn();
							}							
						}
					}else{
						if(mArchivesShows == null || mArchivesShows.isEmpty()){
							mParentEmptyLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            if(mAction.equals(ACTION_NO_ARCHIVES_SHOW)){
                                archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
                            }
							initTopRightBtn();
						}						
					}
					page++;
					isRequesting = false;
				}
			});
			// Sends the person, type, child, current page, a size of 20, and the user's area and
			// platform codes.
			manager.findGroupUpShow(personId, userType, childId, page,2* 10, areaCode, platformCode);
		}
	}
	
	/**
	 * Builds the greenDAO query for the current page, merges it into mArchivesShows and updates
	 * the empty-state visibility and right button.
	 */
	private void queryArchivesGrowUpShow(){
		String tag = "";
		if(mArchivesPublishType!=null){
			tag = mArchivesPublishType.getPublishType();
		}
		QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();
		List<String> typeList = new ArrayList<String>();
		// other is the JSON text of a list holding "6", matched exactly against GroupShowType
		// below.
		typeList.add("6");
		Gson g = new Gson();
		String other = g.toJson(typeList);
		if(!TextUtils.isEmpty(tag)){
			qb.where(ArchivesShowDao.Properties.PublishType.eq(tag));
		}
		
		// Defaults to personId, but with a post-based launch the post's raw publisher id, possibly
		// JSON, is used.
		String publishId = personId;
		List<String> group_type = new ArrayList<String>();
		group_type.add("1");
		if(this.archivesShow!=null){
			publishId = this.archivesShow.getPublisherId();
		}
		// Keeps rows whose GroupShowType contains "1" or equals the JSON list built above.
		qb.where(qb.or(ArchivesShowDao.Properties.GroupShowType.like("%" + "1" + "%"),
                ArchivesShowDao.Properties.GroupShowType.eq(other)));
		// Own timeline, found by substring match on the user's id: non-deleted server rows
		// published by the user, plus the child's rows when childId is set.
		if (publishId.contains(jyUser.getPersonid())) {
			if (!TextUtils.isEmpty(childId)){
				qb.where(ArchivesShowDao.Properties.Delete.eq(false),
						 ArchivesShowDao.Properties.isFromNet.eq(true),
						 qb.or(ArchivesShowDao.Properties.PublisherId.like("%" + jyUser.getPersonid()+"%"),
						 ArchivesShowDao.Properties.PublisherChildId.eq(childId)));
			}else{
				qb.where(ArchivesShowDao.Properties.Delete.eq(false),
						 ArchivesShowDao.Properties.isFromNet.eq(true),
						 ArchivesShowDao.Properties.PublisherId.like("%" + jyUser.getPersonid()+"%"));
			}
		} else {
		    // Another person's timeline: the id is brought to JSON-array form, "p1" becoming
		    // ["p1"], and matched exactly, so a quoted id must match the stored text character for
		    // character.
		    String id;
		    if(publishId.contains("\"")){
		        id = publishId;
            }else{
                List<String> idList = new ArrayList<String>();
                idList.add(publishId);
                id = g.toJson(idList);
            }
			// Also drops content type 5, rows whose group type is exactly ["1"], and rows not
			// marked as sent.
			qb.where(ArchivesShowDao.Properties.ContentType.notEq(5),
			ArchivesShowDao.Properties.GroupShowType.notEq(g.toJson(group_type)));
			qb.where(ArchivesShowDao.Properties.Delete.eq(false),
					ArchivesShowDao.Properties.isFromNet.eq(true),
					ArchivesShowDao.Properties.isSendSuccess.eq(true),
					ArchivesShowDao.Properties.PublisherId.eq(id));
		}
		// page 3 with page_offset 0 skips 2 * page_size rows; the limit takes the next page_size
		// rows, newest first.
		qb.offset(page_offset + (page-1) * page_size);
		qb.limit(page_size);
		qb.orderDesc(ArchivesShowDao.Properties.PublishDate);
		List<ArchivesShow> archivesShows = qb.list();
		Log.e("peng", "db count=" + archivesShows.size());
		// On one's own timeline, local rows that are not from the server or not sent are put in
		// front, newest first, so pending and failed posts lead the list.
		if (!TextUtils.isEmpty(personId) && personId.equals(EyuPreference.I().getPersonId())) {
			//检索发送失败纪录
			DaoSession daoSession = EyuApplication.I.getDaoSession();
			ArchivesShowDao archivesShowDao = daoSession.getArchivesShowDao();
			QueryBuilder<ArchivesShow> qbSendFailure = archivesShowDao.queryBuilder();
			qbSendFailure.whereOr(ArchivesShowDao.Properties.isFromNet.eq(false), ArchivesShowDao.Properties.isSendSuccess.eq(false));
			qbSendFailure.orderDesc(ArchivesShowDao.Properties.PublishDate);
			List<ArchivesShow> archivesShowsSendFailure = qbSendFailure.list();
			if(archivesShowsSendFailure!=null){
				for(int i=0;i<archivesShowsSendFailure.size();i++){
					archivesShows.add(i,archivesShowsSendFailure.get(i));
				}
			}
		}
		
		// Attaches each post's praise records, newest first, for the adapter to draw.
		for(ArchivesShow aShow : archivesShows){
			ArchivesPraiseDao praiseDao = daoSession.getArchivesPraiseDao();
        	QueryBuilder<ArchivesPraise> apqb = praiseDao.queryBuilder();
        	apqb.where(ArchivesPraiseDao.Properties.Archives_id.eq(aShow.getId()));
        	apqb.orderDesc(ArchivesPraiseDao.Properties.CreateTime);
    	    List<ArchivesPraise> archivesPraises = apqb.list();
    	    aShow.setArchivesPraises(archivesPraises);
		}
		
		// In replace mode an existing adapter is cleared and the list dropped, so the block below
		// rebuilds from this query alone.
		if(isRefresh){
			if(mAdapter!=null){
				mAdapter.clear();
				mArchivesShows = null;
			}
		}
		
		// The first load creates the adapter on this list. Later loads append only rows that
		// contains does not find already present.
		if(mArchivesShows == null) {
			mArchivesShows = archivesShows;
			mAdapter = new Archives_NewAdapter(this, mArchivesShows,"h",null);
			listView.setAdapter(mAdapter);
		} else {
			if(!archivesShows.isEmpty()){
				for(int i=0; i<archivesShows.size(); i++) {
					ArchivesShow archivesShow = archivesShows.get(i);
					if(!mArchivesShows.contains(archivesShow)){
						mArchivesShows.add(archivesShow);
					}
				}
				mAdapter.setValue(mArchivesShows);
			}
		}

		// The empty view shows only when a refresh returned nothing; an empty append keeps the
		// list visible.
		if(mArchivesShows!=null){
			if(isRefresh&&mArchivesShows.size()==0){
				mParentEmptyLayout.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				mParentEmptyLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}else{
			mParentEmptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		// Re-evaluated after each query because the button's icon and target depend on whether the
		// empty view is visible.
		initTopRightBtn();
	}


	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		if (reqCode == SEND_ARCHIVES && resCode == SEND_ARCHIVES_COMPLETED) {
			if (data != null) {	
				Bundle extras = data.getBundleExtra("archive");
				extras.getStringArrayList("photos");
				ArrayList<String> tempImagesPath = extras.getStringArrayList("tempImagesPath");
				int contentType = extras.getInt("contentType");
				String id = extras.getString("id");
				String groupShowType_ = extras.getString("groupShowType_");
				String groupShowName_ = extras.getString("groupShowName_");
				String classVo_ = extras.getString("classVo_");
				String schoolId = extras.getString("schoolId");
				String schoolName = extras.getString("schoolName");
				String gradeId_ = extras.getString("gradeSectionId");
				String publisherName = extras.getString("publisherName");
				String publisherId = extras.getString("publisherId");
				String publishContent = extras.getString("publishContent");
				String publishType = extras.getString("publishType");
				String userType = extras.getString("userType");
				String journeyTemplate = extras.getString("journeyTemplate");
				
				// Marked not-from-server but sent, so the own-timeline query's pending-row lookup
				// keeps it at the top of later loads.
				boolean isFromNet = false;
				boolean isSendSuccess = true;
				extras.putBoolean("isFromNet", isFromNet);
				extras.putBoolean("isSendSuccess", isSendSuccess);
				
				String picturesPath = "";
				String soundUrl = "soundUrl";
				String grade = "grade";
				boolean isOpen = true;
				String childName = jyUser.getChildName();
				String publisherChildId = "publisherChildId";
				long soundDuration = 0;
				String webpUrl = "webpUrl";
				int readingType = 0;
				String smallPicUrl = "smallPicUrl";
				String bigPicUrl = "bigPicUrl";

				//读取图片路径
				if(tempImagesPath!=null&&tempImagesPath.size()>0){
					picturesPath = parsePicturesPath(tempImagesPath);
				}
				
				//解析班级id号、名称
				String classId = ArchivesPaserManager.paserClass(classVo_, "classId");
				String className = ArchivesPaserManager.paserClass(classVo_, "className");
				
				// The current time makes the new post sort first under the descending PublishDate
				// order.
				long publishDate = System.currentTimeMillis();
                
                Integer isContentUrl = 0;
                String title = null;
                String contentUrl = null;
                String introduce = null;
                String contentUrlType = null;
                String fwdFileDownUrl = null;
                String fwdFileSize = null;
                String fwdFileName = null;
                String fwdFileType = null;
                String fwdFileId = null;

				ArchivesShow mArchivesShow = new ArchivesShow(id, groupShowType_, groupShowName_, classId,
						className, schoolId, schoolName, gradeId_, "" + gradeId_,  publisherName, publishDate,
						publisherId, publishContent, publishType, 0, userType,
						readingType, contentType, journeyTemplate, false, picturesPath, soundUrl, grade,
						isOpen, childName, publisherChildId, soundDuration, webpUrl, readingType, smallPicUrl,
						bigPicUrl, isFromNet, isSendSuccess,isContentUrl,title,contentUrl,introduce, contentUrlType, fwdFileDownUrl, fwdFileSize, 
						fwdFileName, fwdFileType, fwdFileId);

				// A result can arrive before any load created these, e.g. right after an empty
				// state, so both are made on demand.
				if(mArchivesShows == null) {
					mArchivesShows = new ArrayList<ArchivesShow>();
				}
			
				if(mAdapter == null) {				
					mAdapter = new Archives_NewAdapter(this, mArchivesShows,"h",null);	
				}
				
				archivesPullToRefreshAutoLoadListView.setVisibility(View.VISIBLE);
				mArchivesShows.add(0, mArchivesShow);
				mAdapter.setValue(mArchivesShows);
				// The adapter is attached only if the list has none; otherwise the existing one is
				// notified.
				if(listView.getAdapter() == null){
					listView.setAdapter(mAdapter);
				}else {
					mAdapter.notifyDataSetChanged();
				}
				
				DaoSession daoSession = EyuApplication.I.getDaoSession();
				ArchivesShowDao archivesShowDao = daoSession.getArchivesShowDao();
				// Persisting it means later local queries include the post even after the list is
				// rebuilt.
				archivesShowDao.insertOrReplace(mArchivesShow);
			}
		}
	}
	
	/**
	 * Joins the paths with the four-character delimiter "#@@#" and deletes the trailing one, so
	 * [a, b] gives "a#@@#b". The only caller passes a non-empty list.
	 */
	private String parsePicturesPath(List<String> photos){
		StringBuilder mBuilder = new StringBuilder();

		if(photos!=null){
			for(int i=0;i<photos.size();i++){
				mBuilder.append(photos.get(i));
				mBuilder.append("#@@#");
			}
			mBuilder.delete(mBuilder.length() - 4, mBuilder.length());
		}

		return mBuilder.toString();
	}
	
    //手机网络设置变化监听
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (mAdapter != null) {
						mAdapter.setHasMoreData(true);
					}
                    networkTip.setVisibility(View.GONE);
                } else {
                    networkTip.setVisibility(View.VISIBLE);
                }
            }
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_section:
			showSection();
			break;
		default:
			break;
		}
	}
	

	/**
	 * Shows the first section's count. A tap on the current section or a listed section dismisses
	 * the popup, clears the adapter and starts a refresh.
	 */
	private void showSection(){
		if(mArchivesGoods!=null){
			ArchivesGood archivesGood = mArchivesGoods.get(0);
			tv_praise_count.setText(""+archivesGood.getCount());
			cur_section_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mFilterSectionPopupWindow!=null&&mFilterSectionPopupWindow.isShowing()){
						mFilterSectionPopupWindow.dismiss();
					}
					isRefresh = true;
					mAdapter.clear();
					archivesPullToRefreshAutoLoadListView.setRefreshing();
				}
			});
			layout_more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(expand_section){
						expand_section = false;
						tv_more_section.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_a_more_s_down), null);
						sectionListView.setVisibility(View.INVISIBLE);
					}else{
						expand_section = true;
						tv_more_section.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_a_more_s_up), null);
						sectionListView.setVisibility(View.VISIBLE);
					}
				}
			});
			// More than two sections puts the rest, from index 1 on, into the list; subList is a
			// view backed by mArchivesGoods.
			if(mArchivesGoods.size()>2){
				SectionAdapter adapter = new SectionAdapter(ArchivesGroupUpActivity.this.getBaseContext(), mArchivesGoods.subList(1, mArchivesGoods.size()), EyuPreference.I().getPersonId().equals(personId));
				sectionListView.setAdapter(adapter);
				adapter.setOnSectionItemClick(new SectionAdapter.OnSectionItemClick() {
					@Override
					public void onSection(ArchivesGood archivesGood) {
						if(mFilterSectionPopupWindow!=null&&mFilterSectionPopupWindow.isShowing()){
							mFilterSectionPopupWindow.dismiss();
						}
						isRefresh = true;
						mAdapter.clear();
						archivesPullToRefreshAutoLoadListView.setRefreshing();
						// A picked section also opens the publish history screen for that section,
						// with type 0.
						Intent intent = new Intent(ArchivesGroupUpActivity.this,ArchivesPublishHistoryActivity.class);
						intent.putExtra(ArchivesGood.class.getSimpleName(),archivesGood);
						intent.putExtra("type", 0);
						ArchivesGroupUpActivity.this.startActivity(intent);
					}
				});
			}

			// A row tap dismisses the popup and restarts the list in replace mode.
			sectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(mFilterSectionPopupWindow!=null&&mFilterSectionPopupWindow.isShowing()){
						mFilterSectionPopupWindow.dismiss();
					}
					ArchivesGood item = (ArchivesGood) parent.getAdapter().getItem(position);
					isRefresh = true;
					mAdapter.clear();
					archivesPullToRefreshAutoLoadListView.setRefreshing();

				}
			});
		}
	}


}
