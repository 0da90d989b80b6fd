/*
 * Shows outbox messages from MessageBoxManager page by page, in a pull-to-refresh list that also
 * loads more on scroll. onActivityCreated builds the views in initUI, shows a progress dialog and
 * requests page 1. Later requests come from the refresh listener (page 1), the load-more listener
 * (mCurrentPage) or updateData (page 1). Every request goes through getOutBoxList, whose callback
 * parses the JSON reply, replaces or extends mBoxList, passes it to the adapter and moves
 * mCurrentPage forward. The same callback also shows or hides the empty-state layout.
 */
package net.cylalix.app.eyu.ui.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.MessageBoxBean;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.ui.BaseFragment;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.message.adapter.MessageBoxAdapter;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class OutboxFragment extends BaseFragment {
    private static final long EXPIRED_TIME = 7200000;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyText;
    private JyUser mUser;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    private MessageBoxAdapter mInBoxAdapter;

    /**
     * Holds the instance most recently built by getInstance, and onDestroyView clears it; each
     * getInstance call creates a new fragment and overwrites this field.
     */
    private static OutboxFragment mOutboxFragment;
    /**
     * Backs the adapter. A first-page load replaces it with the parsed page and later pages append
     * to it, so its reference can change after initUI has given it to the adapter, which is why
     * the callback calls setData.
     */
    private List<MessageBoxBean.DataBean> mBoxList = new ArrayList<MessageBoxBean.DataBean>();
    /**
     * Page number the next load-more request asks for; it starts at 1 and only moves forward when
     * a page comes back with items.
     */
    private int mCurrentPage = 1;

    /**
     * Factory that puts a fixed title under the "title" argument key.
     */
    public static OutboxFragment getInstance() {
        mOutboxFragment = new OutboxFragment();
        Bundle args = new Bundle();
        args.putString("title", "发件箱");
        mOutboxFragment.setArguments(args);
        return mOutboxFragment;
    }

    /**
     * initUI needs getView(), which is set here because onCreateView has already returned the
     * inflated layout; the first request uses mCurrentPage, which is still 1.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        showDialog();
        getOutBoxList(mCurrentPage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notify_box_fragment, null);
    }

    private void initUI() {
        mUser = (JyUser) EyuApplication.I.readObject("eyu.user");

        mEmptyLayout = (LinearLayout) getView().findViewById(R.id.layout_empty);
        mEmptyText = (TextView) getView().findViewById(R.id.tv_empty);
        mEmptyText.setText("还没有发送过通知，点击右上角发通知");
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) getView()
                .findViewById(R.id.listView1);
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载更多通知");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        mListView = mScrollView.getRefreshableView();
        // Load-more asks for mCurrentPage, which the success callback set to one past the last
        // page that returned items; the count argument is not used.
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore(int count) {
                getOutBoxList(mCurrentPage);
            }
        });
        // Pull-to-refresh always restarts from page 1, so a successful reply replaces the list
        // instead of appending.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                getOutBoxList(1);
            }
        });
        mInBoxAdapter = new MessageBoxAdapter(getActivity(), mBoxList, 2);
        mListView.setAdapter(mInBoxAdapter);
    }

    /**
     * Sends one request for the given page. Example: page 1 returns 10 items, so mBoxList becomes
     * those 10 and mCurrentPage becomes 2; load-more then asks for page 2, appends its items and
     * sets mCurrentPage to 3. A page that returns no items leaves both the list and mCurrentPage
     * as they were.
     */
    private void getOutBoxList(final int page) {
        MessageBoxManager boxManager = new MessageBoxManager();
        boxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                // Both callbacks stop the footer loader, the refresh header and the dialog before
                // anything else, so a failed request also ends every loading indicator.
                mListView.hideLoadingView();
                mScrollView.onRefreshComplete();
                dismissdialog();
                // On error the empty view appears only for a first-page request with nothing
                // already listed; a failed later page keeps the current items visible.
                if (page == 1 && (null == mBoxList || mBoxList.isEmpty())) {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnEnd(String result) {
                Log.d("T9", " out result = " + result);
                mListView.hideLoadingView();
                mScrollView.onRefreshComplete();
                dismissdialog();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        Gson gsonsax = new Gson();
                        MessageBoxBean boxBean = gsonsax.fromJson(result, MessageBoxBean.class);
                        // Only the code "000000" counts as success; any other code shows the empty
                        // view even when items are already listed.
                        if (boxBean.getCode().equals("000000")) {
                            List<MessageBoxBean.DataBean> temp = boxBean.getData();
                            if (null != temp && temp.size() > 0) {
                                // Appends only for a page above 1 with items already present.
                                // Otherwise, including page 2 arriving on an empty list, the new
                                // page becomes the whole list.
                                if (null != mBoxList && mBoxList.size() > 0 && page != 1) {
                                    mBoxList.addAll(temp);
                                } else {
                                    mBoxList = temp;
                                }
                                mEmptyLayout.setVisibility(View.GONE);
                                mInBoxAdapter.setData(mBoxList);
                                // next page follows the one just loaded
                                mCurrentPage = page + 1;
                            } else if (page == 1) {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        boxManager.getOutBoxData(page);
    }


    /**
     * Lets the hosting screen reload from page 1, which replaces the current list on success.
     */
    public void updateData() {
        getOutBoxList(1);
    }

    @Override
    public void onDestroyView() {
        mOutboxFragment = null;
        super.onDestroyView();
    }
}
