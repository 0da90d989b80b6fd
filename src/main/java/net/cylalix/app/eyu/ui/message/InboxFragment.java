/*
 * Shows a paged inbox of notification messages in a pull-to-refresh list, fetched through
 * MessageBoxManager and parsed with Gson into DataBean items. onActivityCreated builds the views
 * through initUI, shows a progress dialog and requests the first page. Scrolling to the bottom
 * then requests mCurrentPage, and pulling down requests page 1 again. Each response either
 * replaces mBoxList or appends to it, and the page counter moves forward only after a non-empty
 * page arrives. updateData(int) filters the already loaded list by read state without a network
 * call, while updateData() reloads from page 1.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.MessageBoxBean;
import net.cylalix.app.eyu.entity.MessageBoxBean.DataBean;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.message.adapter.MessageBoxAdapter;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class InboxFragment extends BaseFragment {
    
	/**
	 * Set on every getInstance call and cleared in onDestroyView.
	 */
	private static InboxFragment mInboxFragment;
    /**
     * Sent with every request, so each call asks the server for at most 20 items.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
     */
    private static final long EXPIRED_TIME = 1000 * 60 * 60 * 2;
    private MessageBoxAdapter mInBoxAdapter;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    private RelativeLayout mLayout_shadow;
    private JyUser mUser;
    
    private LinearLayout mEmptyLayout;
    private TextView mEmptyText;
    private ImageView mEmptyIv;
    
    /**
     * Replaced by the parsed list when a first-page response arrives, appended to on later pages,
     * and read by updateData for filtering.
     */
    private List<DataBean> mBoxList = new ArrayList<DataBean>(); 
    /**
     * Next page to fetch. It becomes cPage + 1 only after a response with items, so a failed or
     * empty load leaves it as it was and the next scroll asks for the same page again.
     */
    private int mCurrentPage = 1;
    
    /**
     * Builds a new fragment on each call, with the "title" argument set to the inbox label.
     */
    public static InboxFragment getInstance() {
        mInboxFragment = new InboxFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title","收件箱");
        mInboxFragment.setArguments(bundle);
        return mInboxFragment;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initUI has to run before the request, because the response callbacks use mListView,
        // mScrollView, mEmptyLayout and mInBoxAdapter, which it assigns.
        initUI();
        showDialog();
        getInboxList(mCurrentPage);//网络获取收件箱数据
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notify_box_fragment, null);
    }
    private void initUI() {
    	// Reads the stored user. Its user type and class id choose the empty-state message below,
    	// and the code expects both the user and its user type to be non-null.
    	mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
		String userType = mUser.getUsertype();
		String classId = mUser.getClassid();

        mLayout_shadow = (RelativeLayout) getView().findViewById(R.id.layout_shadow);
        mEmptyLayout = (LinearLayout) getView().findViewById(R.id.layout_empty);
        mEmptyText = (TextView) getView().findViewById(R.id.tv_empty);
        mEmptyIv = (ImageView) getView().findViewById(R.id.iv_empty);
        
        // Default text says that no notifications have arrived yet. A student or parent with an
        // empty class id instead gets a join-a-class message together with the empty icon.
        mEmptyText.setText("还没有收到过通知消息");
        
		if(userType.equals(UserType.STUDENT.toString())) {
			if(TextUtils.isEmpty(classId)) {//没有加入班级
				mEmptyIv.setVisibility(View.VISIBLE);
				mEmptyText.setText("还没有加入班级\n请联系班主任索取班级编号加班");
			}
		} else if(userType.equals(UserType.PARENT.toString())) {
			if(TextUtils.isEmpty(classId)) {//没有加入班级
				mEmptyIv.setVisibility(View.VISIBLE);
				mEmptyText.setText("您还没有加入班级\n赶紧联系学校管理员加入");
			}
		}
		
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) getView().findViewById(R.id.listView1);
        
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载更多通知");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        
        mListView = mScrollView.getRefreshableView();
        
        /**
         * 滑到底部后自动加载下一页
         */
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            
            @Override
            public void onLoadMore(int page) {
                    // The page number passed in by the list view is ignored, and the fragment's
                    // own counter decides which page is fetched.
                    getInboxList(mCurrentPage);
            }
        });
        
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                // A refresh always asks for page 1. On success this replaces the list rather than
                // appending to it, and resets the counter to 2.
                getInboxList(1);
            }
        });
        
        
        // The adapter starts with the empty mBoxList, and later responses hand it the loaded list
        // through setData.
        mInBoxAdapter = new MessageBoxAdapter(getActivity(), mBoxList, 1);
        mListView.setAdapter(mInBoxAdapter);
    }
    
    /**
     * 获取分页数据
     * @param cPage
     */
    private void getInboxList(final int cPage) {
        // Uses a new manager for each request. The listener captures cPage, so the callbacks know
        // which page they are answering.
        MessageBoxManager boxManager = new MessageBoxManager();
        boxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            
            @Override
            public void OnStart() {
                
            }
            
            @Override
            public void OnError(String e) {
                // Stops the list footer, the pull header and the dialog. The empty view is shown
                // only when page 1 failed and nothing was loaded before, so a failed later page
                // leaves the current items on screen.
                mListView.hideLoadingView();
                mScrollView.onRefreshComplete();
                dismissdialog();
                if (cPage == 1 && (null == mBoxList || mBoxList.isEmpty())) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnEnd(String s) {
            	Log.d("T9", "inbox s = " + s);
            	mListView.hideLoadingView();
                mScrollView.onRefreshComplete();
                dismissdialog();
                try {
                    if (!TextUtils.isEmpty(s)) {
                        Gson gsonsax = new Gson();
                        MessageBoxBean boxBean = gsonsax.fromJson(s, MessageBoxBean.class);
                        // Only a code equal to "000000" is read as data. Any other code, or an
                        // empty body, shows the empty layout even when items are already listed.
                        if (boxBean.getCode().equals("000000")) {
                        	List<DataBean> temp = boxBean.getData();
                        	if(temp != null && temp.size() > 0) {
                        		// Appends only when items already exist and this is not page 1.
                        		// Example: page 1 returns 20 items, so the list is replaced and
                        		// the counter becomes 2; page 2 then returns 5 items, so the list
                        		// grows to 25 and the counter becomes 3.
                        		if(mBoxList != null && mBoxList.size() > 0 && cPage != 1) {
                        			mBoxList.addAll(temp);
                        		} else {
                        			mBoxList = temp;
                        		}
                        		mEmptyLayout.setVisibility(View.GONE);
                        		mInBoxAdapter.setData(mBoxList);
                        		mCurrentPage = cPage + 1;
                        	} else if(cPage == 1){
                        		mEmptyLayout.setVisibility(View.VISIBLE);
                        	}
						} else {
							mEmptyLayout.setVisibility(View.VISIBLE);
						}
					} else {
						mEmptyLayout.setVisibility(View.VISIBLE);
					}

                } catch (Exception e) {
                    
                }
            }
        });
        
        // Sends the request, whose result comes back through OnEnd or OnError.
        boxManager.getInBoxData(cPage, PAGE_SIZE);
    }
    
    
    /**
     * Expects a View visibility constant, and it works only after initUI has assigned
     * mLayout_shadow.
     */
    public void setShadow(int visibiy) {
        mLayout_shadow.setVisibility(visibiy);
    }
    
    /**
     * 0、去所有，1、去已阅读，2、去未读
     * @param status
     */
    public void updateData(int status) {
    	// Status 0 shows the full loaded list again. Any other status splits the list by
    	// getIsRead, with 0 meaning unread and 1 meaning read, and items holding any other value
    	// fall into neither group. Only pages already loaded are filtered.
    	if(status == 0) {
    		if (mBoxList != null && mBoxList.size() > 0) {
    			mInBoxAdapter.setData(mBoxList);
    		}
    	} else {
    		if (mBoxList != null && mBoxList.size() > 0) {
    			List<DataBean> readTemp = new ArrayList<DataBean>();
    			List<DataBean> unReadTemp = new ArrayList<DataBean>();
    			for(int i = 0;i < mBoxList.size();i++) {
    				DataBean dataBean = mBoxList.get(i);
    				if(dataBean.getIsRead() == 0) {//未读消息
    					unReadTemp.add(dataBean);
    				} else if(dataBean.getIsRead() == 1) {//已读消息
    					readTemp.add(dataBean);
    				}
    			}
    			// When the chosen group is empty, or the status is neither 1 nor 2, setData is not
    			// called and the adapter keeps whatever it showed before.
    			if(status == 1 && readTemp != null && readTemp.size() > 0) {
    				mInBoxAdapter.setData(readTemp);
    			}
    			if(status == 2 && unReadTemp != null && unReadTemp.size() > 0) {
    				mInBoxAdapter.setData(unReadTemp);
    			}
    		}
    	}
    	
    }

    @Override
    public void onDestroyView() {
    	mInboxFragment = null;
        super.onDestroyView();
    }


	/**
	 * Reloads from page 1, which replaces the current list on success.
	 */
	public void updateData() {
		getInboxList(1);	
	}

}
