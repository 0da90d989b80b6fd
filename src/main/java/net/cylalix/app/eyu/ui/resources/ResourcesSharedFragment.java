/*
 * Shows one tab of a paged, pull-to-refresh list of shared resources for the current chapter.
 * resourcesType picks between two server endpoints, request bodies and JSON formats: 2 selects the
 * boutique list and any other value selects the ordinary list. A pull resets paging to page 1 and
 * calls requestResList, which builds its body in getJsonParams from the shared fields
 * mCurPageIndex, mTotalPageCount and chapterId; reaching the list end asks for the next page. A
 * Bundle event on EventBus can change chapterId and put the list back into its refreshing state.
 * Rows can be opened or collected, and a collect reply posts such an event.
 */
package net.cylalix.app.eyu.ui.resources;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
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
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.SimpleViewHolder;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesSharedFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the type that onCreate reads back.
     */
    private static final String ARG_PARAM = "resources_type";
    private BaseActivity mActivity;
    /**
     * 2 selects the boutique endpoint, request format and parsing; 1 and 2 also set the empty
     * view's icon, text and button; any other value takes the ordinary list path.
     */
    private int resourcesType;
    private JyUser mJyUser;
    private ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
    private List<ResInfo> mResList = new ArrayList<>();
    private ResAdapter mAdapter;
    private LinearLayout emptyLayout;
    /**
     * 1-based page being shown or requested; getJsonParams reads it, so it must hold the wanted
     * page before requestResList is called.
     */
    private int mCurPageIndex;
    /**
     * Total pages reported by the server; it is 0 after a pull until page 1 answers, which keeps
     * load-more from firing.
     */
    private int mTotalPageCount;
    /**
     * Set only from refresh events; while it is empty, a pull asks the parent fragment for book
     * data instead of loading a list.
     */
    private String chapterId;
    private View mParentView;
    /**
     * True from sending a list request until its OnEnd or OnError runs; it blocks overlapping list
     * loads.
     */
    private boolean isRequesting = false;

    public ResourcesSharedFragment() {
    }

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment ResourcesSharedFragment.
     */
    public static ResourcesSharedFragment newInstance(int resources_type) {
        // Keeping the type in the arguments Bundle lets it survive the system recreating the
        // fragment, which a constructor argument would not.
        ResourcesSharedFragment fragment = new ResourcesSharedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, resources_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, resourcesType stays 0 and takes the non-2 paths.
            resourcesType = getArguments().getInt(ARG_PARAM);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_shared_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering here pairs with unregistering in onDestroyView, so events are handled only
        // while the view exists.
        EventBus.getDefault().register(this);
        // Cached user; every request body reads its session and ids, so it must be non-null before
        // any request is built.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mActivity = (BaseActivity) getActivity();
        mParentView = getView();
        // initViews uses mParentView and mActivity, so it has to run after both are set.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by EventBus on the main thread for every posted Bundle. chapterId is updated before
     * the type check, so an event with resType 1 still changes chapterId in a type 2 fragment but
     * refreshes only type 1. A missing resType reads as -1 and refreshes every type.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            boolean resRefresh = bundle.getBoolean("ResListRefresh");
            if (resRefresh) {
                String tempChapterId = bundle.getString("ChapterId");
                if (tempChapterId != null) {
                    chapterId = tempChapterId;
                }
                int type = bundle.getInt("resType", -1);
                if (type == -1 || type == resourcesType) {
                    refreshResList();
                }
            }
        }
    }

    private void initViews() {
        // Runs first so emptyLayout is ready before any response can attach it to the list.
        initEmptyView();
        mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) mParentView.findViewById(R.id.listView);
        ILoadingLayout mILoadingLayout = mAutoLoadListView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        // Only pulling down from the top is enabled; further pages come from the load-more
        // listener, not from a pull at the end.
        mAutoLoadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
        mAdapter = new ResAdapter(mActivity, mResList);
        listView.setAdapter(mAdapter);
        listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int count) {
                Log.e("ResourcesShared", "onLoadMore-----> count = " + count);
                // Pages are 1-based: with mTotalPageCount 3 and mCurPageIndex 3 no more requests
                // are made. No load-more starts while a request runs, and a failed page request
                // rolls the index back.
                if (!isRequesting && mCurPageIndex < mTotalPageCount) {
                    requestResList(++mCurPageIndex);
                } else {
                    // With no request made, the footer is hidden here so it does not keep showing
                    // a load in progress.
                    listView.hideLoadingView();
                }
            }
        });

        mAutoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                // Without a chapter no list can be asked for, so the parent fragment reloads book
                // data and the spinner is stopped at once.
                if (TextUtils.isEmpty(chapterId)) {
                    ResourcesFragment.self.getBookData();
                    mAutoLoadListView.onRefreshComplete();
                } else {
                    mCurPageIndex = 1;
                    // Zeroing the total blocks load-more until the page 1 response sets it again.
                    mTotalPageCount = 0;
                    requestResList(mCurPageIndex);
                }
            }
        });
    }

    /**
     * Only types 1 and 2 change the empty view: type 1 sets its own icon and tip and makes the
     * button switch the parent to page 0, while type 2 sets another icon and tip and hides the
     * button.
     */
    private void initEmptyView() {
        emptyLayout = (LinearLayout) mParentView.findViewById(R.id.lay_empty);
        if (resourcesType == 1) {
            emptyLayout.findViewById(R.id.empty_icon).setBackgroundResource(R.drawable.resources_empty_tip);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_tip)).setText("未找到您所需的资源，快来分享您的资源吧");
            emptyLayout.findViewById(R.id.btn_empty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ResourcesFragment.self != null) {
                        ResourcesFragment.self.changePaper(0);
                    }
                }
            });
        } else if (resourcesType == 2) {
            emptyLayout.findViewById(R.id.empty_icon).setBackgroundResource(R.drawable.resources_boutique_empty_tip);
            emptyLayout.findViewById(R.id.btn_empty).setVisibility(View.GONE);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_tip)).setText("正在建设中，敬请期待 …");
        }
    }

    /**
     * Ends any current refresh and puts the list back into its refreshing state; no request is
     * started here directly, so loading relies on the refresh listener set in initViews.
     */
    private void refreshResList() {
        mAutoLoadListView.onRefreshComplete();
        mAutoLoadListView.setRefreshing();
    }


    /**
     * Sends one list request, or does nothing if one is already running. The page that is sent
     * comes from mCurPageIndex through getJsonParams; pageIndex is kept only so OnError can undo a
     * load-more step.
     */
    private void requestResList(final int pageIndex) {
        if (!isRequesting) {
            isRequesting = true;
            BaseWebLoadManager manager = new BaseWebLoadManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {

                }

                @Override
                public void OnError(String error) {
                    ToastUtil.showLongToast(mActivity, error);
                    mAutoLoadListView.onRefreshComplete();
                    isRequesting = false;
                    // Example: load-more raised mCurPageIndex from 2 to 3 and page 3 fails; 3 is
                    // above 1 and still current, so the index drops back to 2 and the next
                    // load-more asks for 3 again. A failed page 1 keeps index 1.
                    if (pageIndex > 1 && mCurPageIndex == pageIndex) {
                        mCurPageIndex--;
                    }
                }

                @Override
                public void OnEnd(String result) {
                    // The spinner and isRequesting are reset before parsing, so a parse failure
                    // still leaves the list open to another pull or load-more.
                    mAutoLoadListView.onRefreshComplete();
                    isRequesting = false;
                    if (result != null) {
                        try {
                            // The empty view is attached only once the first response arrives, so
                            // the empty layout is not shown while the first load is pending.
                            if (mAutoLoadListView.getRefreshableView().getEmptyView() == null) {
                                mAutoLoadListView.setEmptyView(emptyLayout);
                            }
                            JSONObject jsonObject = new JSONObject(result);
                            // "000000" is the success code; any other code shows the failure toast
                            // and leaves the list unchanged.
                            if (jsonObject.optString("result").equals("000000")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONArray array = dataObject.optJSONArray("list");
                                JSONObject pageInfoObject = dataObject.optJSONObject("pageInfo");
                                // Page 1 replaces the list; later pages are appended to it.
                                if (mCurPageIndex == 1) {
                                    mResList.clear();
                                }

                                // Type 2 resets the count on every page; a missing pageInfo sets
                                // it to 0, which stops further paging. A null list array adds
                                // nothing.
                                if (resourcesType == 2) {
                                    if (pageInfoObject == null) {
                                        mTotalPageCount = 0;
                                    } else {
                                        // getInt throws JSONException when totalPage is absent or
                                        // not a number, which ends in the failure toast below.
                                        mTotalPageCount = pageInfoObject.getInt("totalPage");
                                    }
                                    for (int i = 0; array != null && i < array.length(); i++) {
                                        JSONObject object = array.optJSONObject(i);
                                        mResList.add(ResInfo.parseDataFromBoutiqueJson(object));
                                    }
                                } else {
                                    // The ordinary list takes the total only from page 1's
                                    // pageInfo; later pages keep that count, and a first page
                                    // without pageInfo leaves it at the 0 set by the pull.
                                    if (pageInfoObject != null && pageInfoObject.getInt("currPage") == 1) {
                                        mTotalPageCount = pageInfoObject.getInt("totalPage");
                                    }
                                    if (array != null) {
                                        Gson gson = new Gson();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.optJSONObject(i);
                                            // Gson fills a ResInfo from each entry's JSON text,
                                            // matching its fields by name.
                                            ResInfo info = gson.fromJson(object.toString(), ResInfo.class);
                                            mResList.add(info);
                                        }
                                    }
                                }
                                // mAdapter reads the same list object as mResList, so this shows
                                // the rows just added or cleared.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showLongToast(mActivity, "获取资源列表失败，请检查您的网络状况");
                        }
                    }
                }
            });
            // The endpoint follows the same type test as the parsing in OnEnd, so each request
            // body is paired with the response format it expects.
            manager.startWorkJSONObjectLoad(resourcesType == 2 ?
                    HttpActions.GET_BOUTIQUE_RESOURCES_LIST : HttpActions.GET_RESOURCES_LIST, getJsonParams());
        }
    }

    /**
     * Builds the list request body from the user and the current page and chapter. Type 2 nests
     * the page number and size under "page" and the chapter under "query"; other types use
     * "pageInfo" plus top-level chapterId, type and shareType. Both ask for 20 rows per page, and
     * null is returned if a put fails.
     */
    private JSONObject getJsonParams() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("userSessionId", mJyUser.getUsessionid());
            object.put("userId", mJyUser.getPersonid());
            object.put("platformCode", mJyUser.getPlatformCode());
            object.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
            if (resourcesType == 2) {
                JSONObject pageObject = new JSONObject();
                pageObject.put("curPage", mCurPageIndex);
                pageObject.put("numPerPage", 20);
                object.putOpt("page", pageObject);

                JSONObject queryObj = new JSONObject();
                queryObj.put("chapterId", chapterId);
                object.putOpt("query", queryObj);

                object.putOpt("isLocal", "1");
            } else {
                JSONObject pageInfoObject = new JSONObject();
                pageInfoObject.put("currPage", mCurPageIndex);
                pageInfoObject.put("pageSize", 20);
                object.putOpt("pageInfo", pageInfoObject);
                object.put("chapterId", chapterId);
                object.put("type", resourcesType + "");
                object.put("shareType", "6");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }


    /**
     * Reads rows straight from the list passed in, which is mResList, instead of keeping a copy.
     */
    private class ResAdapter extends ArchivesAutoLoadAdapter<ResInfo> {
        private List<ResInfo> dataList;

        public ResAdapter(Context context, List<ResInfo> list) {
            super(context, list);
            dataList = list;
        }


        @Override
        public int getSwipeLayoutResourceId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever rows are inserted or removed.
            return position;
        }

        @Override
        public ResInfo getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ResInfo resInfo = dataList.get(position);
            SimpleViewHolder viewHolder = SimpleViewHolder.get(mActivity, convertView, parent, R.layout.resources_shared_list_item);
            TextView tvTitle = (TextView) viewHolder.getView(R.id.tv_title);
            TextView tvFileSize = (TextView) viewHolder.getView(R.id.tv_fileSize);
            TextView tvCreatorName = (TextView) viewHolder.getView(R.id.tv_creatorName);
            final ImageView icon = (ImageView) viewHolder.getView(R.id.iv_icon);
            final View layoutCollect = viewHolder.getView(R.id.layout_collect);
            TextView tvCollect = (TextView) viewHolder.getView(R.id.tv_collect);
            final View layout_item = viewHolder.getView(R.id.layout);
            View topView = viewHolder.getView(R.id.top_view);
            View bottomLine = viewHolder.getView(R.id.bottom_line);
            // The top spacer shows on the first row only and the divider is hidden on the last
            // row; both are set on every bind because rows are recycled.
            if (position == 0) {
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.GONE);
            }
            if (position == dataList.size() - 1) {
                bottomLine.setVisibility(View.GONE);
            } else {
                bottomLine.setVisibility(View.VISIBLE);
            }

            // Example: a count of 0 shows the collect label, 42 shows "42" and 150 shows "99+".
            if (resInfo.collectedCount == 0) {
                tvCollect.setText("收藏");
            } else if (resInfo.collectedCount > 99) {
                tvCollect.setText("99+");
            } else {
                tvCollect.setText("" + resInfo.collectedCount);
            }
            tvTitle.setText(resInfo.title);
            tvFileSize.setText(resInfo.fileSize);
            tvCreatorName.setText("来源：" + resInfo.creatorName);
            icon.setBackgroundResource(resInfo.getResourceIcon());
            // The listener is replaced on every bind, so a recycled row acts on the ResInfo it
            // currently shows.
            layoutCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectResource(v, resInfo);
                    UmengEvent.addResourceEvent(mActivity, "action_resource_collect");
                }
            });

            layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while the parent fragment is in multi-select mode.
                    if (!ResourcesFragment.self.isStateMultiselect) {
                        // Courseware formats open their preview URL in the in-app browser with a
                        // fixed title and zoom enabled; other files open the detail screen with
                        // this tab's type.
                        if (MediaUtils.isSupportCourseware(resInfo.fileExt)) {
                            String url = resInfo.previewUrl;
                            String fileName = resInfo.fileName;
                            String name = WorkExtraUtil.getCoursewareName(fileName);
                            Intent intent = new Intent(mActivity, X5BrowserActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("url", url);
                            intent.putExtra("title", name);
                            intent.putExtra("isChangelessTitle", true);
                            intent.putExtra("showTitle", true);
                            intent.putExtra("isSupportZoom", true);
                            intent.putExtra("isBuiltInZoomControls", true);
                            intent.putExtra("isLoadWithOverviewMode", true);
                            startActivity(intent);
                        } else {
                            ResourcesDetailDefaultActivity.launchActivity(mActivity, resourcesType, resInfo);
                        }
                    }
                }
            });
            return viewHolder.getConvertView();
        }
    }

    /**
     * Sends a collect request for one resource and disables the tapped view until either callback
     * enables it again. On success the resource is marked collected, its count goes up by one and
     * the parent plays its animation; code "000002" only marks it collected and shows the server's
     * message. Any reply that parses posts a refresh event.
     */
    private void collectResource(final View v, final ResInfo resourceInfo) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                v.setEnabled(true);
                ToastUtil.showLongToast(mActivity, error);
            }

            @Override
            public void OnEnd(String result) {
                v.setEnabled(true);
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultCode = jsonObject.optString("result");
                        if (resultCode.equals("000000")) {
                            resourceInfo.isCollect = "1";
                            resourceInfo.collectedCount++;
                            mAdapter.notifyDataSetChanged();

                            // The animation is skipped once the activity is finishing.
                            if (!mActivity.isFinishing()) {
                                ResourcesFragment.self.startCollectAnim(v, 500, 1, null);
                            }
                        } else {
                            if (resultCode.equals("000002")) {
                                resourceInfo.isCollect = "1";
                                mAdapter.notifyDataSetChanged();
                            }
                            ToastUtil.showLongToast(mActivity, jsonObject.optString("desc"));
                        }
                        //同步本地资源。
                        notifyResourcesChange(0);
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, "收藏失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mActivity, "收藏资源失败");
                }
            }
        });
        JSONObject params = new JSONObject();
        try {
            params.put("userSessionId", mJyUser.getUsessionid());
            params.put("platformCode", mJyUser.getPlatformCode());
            params.put("userId", mJyUser.getPersonid());
            params.put("userName", mJyUser.getName());
            params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
            if (resourcesType == 2) {
                // Type 2 names the resource by the first entry of resIdList plus its product code;
                // other types use shareId.
                params.put("id", resourceInfo.resIdList.get(0));
                params.put("productCode", resourceInfo.productCode);
                params.put("type", "2");
                params.put("isLocal", "1");
            } else {
                params.put("id", resourceInfo.shareId);
                params.put("type", "1");
            }
            // The chapter id and name come from the parent fragment's current selection, not from
            // this fragment's chapterId.
            params.put("chapterId", ResourcesFragment.self.getCurChapterId());
            params.put("chapterName", ResourcesFragment.self.getCurChapterName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.COLLECTION_RESOURCES, params);
        v.setEnabled(false);
    }

    /**
     * Sends an uncollect request keyed by courseId and shows a wait dialog from OnStart until a
     * reply arrives. Success sets only isCollect to "0"; as with collecting, any reply that parses
     * posts a refresh event.
     */
    private void cancelCollectResource(final ResInfo resourceInfo) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mActivity.showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                // The dialog and the error toast are touched only while the activity is not
                // finishing.
                if (!mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                    ToastUtil.showLongToast(mActivity, error);
                }
            }

            @Override
            public void OnEnd(String result) {
                if (!mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                }
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            ToastUtil.showLongToast(mActivity, "取消成功");
                            resourceInfo.isCollect = "0";
                        } else {
                            ToastUtil.showLongToast(mActivity, jsonObject.optString("desc"));
                        }
                        //同步本地资源。
                        notifyResourcesChange(0);
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, "取消失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mActivity, "取消失败");
                }
            }
        });
        JSONObject params = new JSONObject();
        try {
            params.put("userSessionId", mJyUser.getUsessionid());
            params.put("userId", mJyUser.getPersonid());
            params.put("platformCode", mJyUser.getPlatformCode());
            params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
            params.put("courseId", resourceInfo.courseId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.CANCEL_COLLECTION_RESOURCES, params);
    }

    /**
     * Posts a refresh Bundle to every EventBus subscriber, this fragment included.
     * onEventMainThread refreshes only when refreshType is -1 or equals the receiver's type, so 0
     * matches only a fragment whose type is 0. No ChapterId is put, so receivers keep their
     * chapterId.
     */
    private void notifyResourcesChange(int refreshType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResListRefresh", true);
        bundle.putInt("resType", refreshType);
        EventBus.getDefault().post(bundle);
    }
}
