/*
 * Shows the list of subjects in the user's error notebook and reloads it on request. onCreate sets
 * up the title bar and the pull-to-refresh list, then schedules a refresh; the list's refresh
 * listener is the only caller of getSubjectData, which sends a signed errornote.getsubject request
 * and fills the adapter or shows the empty view. The activity is registered with EventBus from
 * onCreate until onDestroy, and a Bundle carrying the errorNote broadcast action starts the same
 * refresh again, so deletions posted from the question viewer reload this list.
 */
package net.cylalix.app.eyu.ui.work;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ErrorNoteSubjectBean;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.ErrorNoteManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.work.adapter.ErrorNoteSubjectListAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

public class ErrorNoteActivity extends SwipeBackActivity implements
        View.OnClickListener {
	
    private ImageButton mLeftBtn;
    private TextView mTitleTextView;
    private CustomEmptyView mEmptyView;
    private JyUser mUser;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    
	private ErrorNoteSubjectListAdapter mAdapter;
	/**
	 * Replaced wholesale by each non-empty response, never appended to, so the adapter always
	 * shows the latest reply.
	 */
	private List<ErrorNoteSubjectBean> mSubjectBeanList = new ArrayList<ErrorNoteSubjectBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_note_list);
        initView();
        initRefreshScrollView();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        // getSubjectData calls methods on mUser without a null check, so a user must be stored
        // under "eyu.user" before the first refresh runs.
        mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setOnClickListener(this);
        mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText("错题本");
     
        mEmptyView = (CustomEmptyView) this.findViewById(R.id.layout_no_data);
    }

    private void initRefreshScrollView() {
    	mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        // The arguments select the start (pull-down) loading layout only, so these labels apply to
        // the pull-down header.
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载更多");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        mListView = mScrollView.getRefreshableView();
        
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int page) {
			}
    	});
        
        // pulling down reloads the subject list
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
            	getSubjectData();
            }
        });
        
        mAdapter = new ErrorNoteSubjectListAdapter(this);
    	mListView.setAdapter(mAdapter);
    	
		// Called after the adapter is set, so the first response always finds an adapter to fill.
		refreshData();
    }
    
    private void refreshData(){
    	// setRefreshing is posted 500 ms later on the main looper instead of being called
    	// directly; the request itself is made by the refresh listener.
    	new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.setRefreshing();
            }
        }, 500);
    	
    }
    
	private void getSubjectData(){
		// For a parent account the request is made for the first child parsed from getChilds; with
		// no children parsed, the parent's own personid is used.
		String userType = mUser.getUsertype();
		String personid = mUser.getPersonid();
		if (userType.equals(UserType.PARENT.toString())) {
			List<JyUser> jyUsers = JyUserPaserManager.parser(mUser.getChilds());
			if(jyUsers != null && jyUsers.size() != 0){
				JyUser childJyUser = jyUsers.get(0);
				personid = childJyUser.getPersonid();
			}
		}
	    
		// error_note_getsubject
		StringBuffer sb =new StringBuffer();
	    // The signed string is the secret, each parameter name joined to its value in alphabetical
	    // order of names (appKey, messageFormat, method, usercode, v), then the secret again; its
	    // SHA1 is sent as sign, so the query must carry exactly these values.
	    sb.append(ErrorNoteManager.APPSECRET);
	    sb.append("appKey"+ErrorNoteManager.APPKEY);
	    sb.append("messageFormat"+"json");
	    sb.append(("method"+"errornote.getsubject"));
	    sb.append("usercode"+personid);
	    sb.append("v"+"1.0");
	    sb.append(ErrorNoteManager.APPSECRET);
	    
	    FinalHttp http = new FinalHttp();
	    // sign is not part of the signed string itself; the query lists the same parameters in the
	    // same order with sign inserted.
	    String url =  HttpActions.GET_ERROR_NOTE 
	    		+ "?appKey=" + ErrorNoteManager.APPKEY 
	    		+ "&messageFormat=json&method=errornote.getsubject&sign=" + ErrorNoteManager.SHA1(sb.toString())
		    	+ "&usercode=" + personid + "&v=1.0";
	    
	    Log.d("T9", "getSubject url = " + url);
	    http.get(url, new AjaxCallBack<String>() {
	    	@Override
	    	public void onSuccess(String t) {
	    		super.onSuccess(t);
	    		// The empty view is hidden and the spinner stopped on every success, before the
	    		// body is checked.
	    		mEmptyView.setVisibility(View.GONE);
	    		mScrollView.onRefreshComplete();
	    		// An empty body leaves mSubjectBeanList untouched, so the previous result is shown
	    		// again.
	    		if(!TextUtils.isEmpty(t) ){
					mSubjectBeanList = ErrorNoteManager.paserSubjectList(t);
				}
	    		// When the parse returns null or nothing, the adapter is cleared and the empty
	    		// view is shown.
	    		if(mSubjectBeanList != null && mSubjectBeanList.size() > 0){
		    		mAdapter.setList(mSubjectBeanList);
	    		}else{
	    			mAdapter.setList(new ArrayList<ErrorNoteSubjectBean>());
	    			mEmptyView.setVisibility(View.VISIBLE);
	    		}
	    	}
	    	
	    	@Override
	    	public void onFailure(Throwable t, int errorNo, String strMsg) {
	    		super.onFailure(t, errorNo, strMsg);
	    		// On failure the adapter keeps its current rows; only the spinner stops and the
	    		// empty view is shown.
	    		mScrollView.onRefreshComplete();
	    		mEmptyView.setVisibility(View.VISIBLE);
	    	}
		});
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leftBtn:
            this.finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * EventBus delivers every posted Bundle here on the main thread; only the errorNote action,
     * which sendDelMsg in ErrorNoteAnalyzeQuestionActivity posts, triggers a reload, and other
     * keys such as RemovedBeanId are ignored.
     */
    public void onEventMainThread(Bundle bundle) {
		if (bundle != null) {
			String broadcast = bundle.getString("broadcast");
			if (!TextUtils.isEmpty(broadcast)
					&& broadcast.equals("net.cylalix.app.eyu.broadcast.errorNote")) {

				refreshData();// 刷新错题目录
			}
		}
	}

}
