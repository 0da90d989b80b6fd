/*
 * Shows one list of teaching resources, chosen by the integer type passed to newInstance, and
 * loads it page by page from the server as the user pulls down or scrolls to the end. The server's
 * JSON replies fill mResList, which the inner ResAdapter shares and renders, with a checkbox
 * selection mode driven by a bottom popup panel. Row menus send share, collect, rename,
 * reclassify, move and delete requests through BaseWebLoadManager, and several of them post Bundle
 * events on EventBus. Every instance of this fragment receives those events and reloads its list
 * when the type in the event matches. Chapter, multiselect state and button labels are read from
 * or pushed to the static ResourcesFragment.self, so that object must exist while this fragment
 * runs.
 */
package net.cylalix.app.eyu.ui.resources;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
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
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.ui.loacl.media.MediaUtils;
import net.cylalix.app.eyu.ui.resources.adapter.UpdateClassficationAdapter;
import net.cylalix.app.eyu.ui.work.WorkExtraUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.EduTextUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.InputMethodUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.SimpleViewHolder;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesBaseFrament extends Fragment {
    /**
     * Argument key under which newInstance stores the list type and onCreate reads it back.
     */
    private static final String ARG_PARAM = "resources_type";
    /**
     * 资源类型： 0： 个人资源  1：班级资源分享(教师视频学生只可看不可编辑)  2：教材精品资源
     */
    private int resourcesType;

    private BaseActivity mActivity;
    private View mParentView;
    private ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
    private JyUser mJyUser;
    /**
     * Backing rows for the list; the same List object is handed to ResAdapter, so clearing or
     * appending here changes what the adapter shows once notifyDataSetChanged runs.
     */
    private List<ResInfo> mResList = new ArrayList<ResInfo>();
    /**
     * Set while a list request is in flight; requestResList does nothing while it is true, and it
     * is cleared by either reply callback or by refreshResList.
     */
    private boolean isRequesting = false;

    private ResAdapter mAdapter;
    private LinearLayout emptyLayout;
    /**
     * Chapter whose resources are listed; it starts null and is only set from a refresh event, and
     * while it is empty a pull-to-refresh loads nothing.
     */
    private String chapterId;

    /**
     * One-based page most recently requested; getJsonParams reads it, so it must be set before
     * requestResList runs. It stays 0 until the first refresh sets it to 1.
     */
    private int mCurPageIndex;

    /**
     * Page count reported by the server; load-more stops once mCurPageIndex reaches it, and 0
     * means no further pages.
     */
    private int mTotalPageCount;

    final String digits = "/\\:*?<>|，。？！：《》\"\n\t";

    public ResourcesBaseFrament() {
    }

    /**
     * Builds the fragment with its type in the argument Bundle, which the framework restores when
     * it recreates the fragment, so the type survives that.
     */
    public static ResourcesBaseFrament newInstance(int param1) {
        ResourcesBaseFrament fragment = new ResourcesBaseFrament();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, resourcesType keeps its default of 0 and the fragment acts as the
        // personal list.
        if (getArguments() != null) {
            resourcesType = getArguments().getInt(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resources_base, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so refresh events are only handled
        // while the view and list exist.
        EventBus.getDefault().register(this);
        // The stored user supplies the session, person, platform and organisation values sent with
        // every request; a missing stored user would make those requests fail when they read it.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mActivity = (BaseActivity) getActivity();
        mParentView = getView();

        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onActivityCreated; without it the bus would keep
        // delivering events to a fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * EventBus delivers posted Bundles here on the main thread. Only Bundles with ResListRefresh
     * true act; a non-null ChapterId replaces the current chapter even if the type does not match.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            boolean resRefresh = bundle.getBoolean("ResListRefresh");
            if (resRefresh) {
                String tempChapterId = bundle.getString("ChapterId");
                //如果章节有变化 则更新
                if (tempChapterId != null) {
                    chapterId = tempChapterId;
                }
                // resType -1, or a missing key, refreshes every list; any other value refreshes
                // only the instance of that type. For example notifyResourcesChange(1) reloads the
                // class-share list and leaves the personal list alone.
                int type = bundle.getInt("resType", -1);
                if (type == -1 || type == resourcesType) {
                    //如果当前列表进入多选模式，需要关闭多选
                    if (ResourcesFragment.self.isStateMultiselect) {
                        // The list is about to be rebuilt from page 1, so multiselect is closed
                        // first rather than keeping checkboxes over rows that will be replaced.
                        ResourcesFragment.self.closeMultiWindow();
                    }
                    refreshResList();
                }
            }
        }
    }

    /**
     * 初始化 View 设置listener
     */
    private void initViews() {
        initEmptyView();
        mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) mParentView.findViewById(R.id.listView);
        // Labels are applied to the start-of-list loading layout only, matching the
        // PULL_FROM_START mode set below.
        ILoadingLayout mILoadingLayout = mAutoLoadListView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        mAutoLoadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
        mAdapter = new ResAdapter(mActivity, mResList);
        listView.setAdapter(mAdapter);
        // Called when the user scrolls to the end of the list; it requests the next page or hides
        // the footer loader when there is nothing more to fetch.
        listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int count) {
                Log.e("resdev", "onLoadMore-----> count = " + count);
                // Example: after page 1 reports totalPage 3, load-more requests page 2 and then
                // page 3; at page 3 the test 3 < 3 fails and the footer is hidden. Before any
                // refresh both counters are 0, so nothing loads.
                if (mCurPageIndex < mTotalPageCount && !isRequesting) {
                    // The index is advanced only when no request is in flight, so the page it
                    // names is always the one requested.
                    requestResList(++mCurPageIndex);
                } else {
                    listView.hideLoadingView();
                }
            }
        });
        //下拉刷新
        mAutoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                // Without a chosen chapter the pull asks ResourcesFragment to load book data
                // instead and ends the refresh animation at once, so the spinner does not stay
                // visible.
                if (TextUtils.isEmpty(chapterId)) {
                    //未选择章节，则不刷新列表
                    ResourcesFragment.self.getBookData();
                    mAutoLoadListView.onRefreshComplete();
                } else {
                    // A pull always restarts from page 1 with an unknown total; the total is
                    // filled in from the reply's pageInfo.
                    mCurPageIndex = 1;
                    mTotalPageCount = 0;
                    requestResList(mCurPageIndex);
                }
            }
        });
        //Item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果当前是多选状态，则屏蔽点击事件
                if (!ResourcesFragment.self.isStateMultiselect) {
                    // The click position is shifted down by one before indexing mResList, so row
                    // position 1 maps to the first resource.
                    ResInfo resInfo = mResList.get(position - 1);
                    // Files MediaUtils accepts as courseware open their preview URL in the
                    // built-in browser activity with zoom enabled; anything else opens the
                    // resource detail screen with this list's type.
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
                        ResourcesDetailDefaultActivity.launchActivity(
                                mActivity,
                                resourcesType,
                                mResList.get(position - 1));
                    }
                }
            }
        });
    }

    /**
     * 资源为空时的处理
     */
    private void initEmptyView() {
        // Sets up the view shown when the list is empty; it is attached to the list only after the
        // first server reply in requestResList.
        emptyLayout = (LinearLayout) mParentView.findViewById(R.id.lay_empty);
        // Types 1 and 2 hide the create button and only show a tip, since those lists are not
        // created from here; other types wire both the create and the switch buttons.
        if (resourcesType == 1) {
            emptyLayout.findViewById(R.id.btn_empty).setVisibility(View.GONE);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_tip)).setText("还没有人分享资源，赶紧分享自己的个人资源");
        } else if (resourcesType == 2) {
            emptyLayout.findViewById(R.id.btn_empty).setVisibility(View.GONE);
            ((TextView) emptyLayout.findViewById(R.id.tv_empty_tip)).setText("当前教材没有精品资源");
        } else {
            // 创建资源
            emptyLayout.findViewById(R.id.btn_empty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ResourcesFragment.self != null) {
                        // Upload happens in ResourcesFragment; the null check keeps the tap
                        // harmless if that object is gone.
                        ResourcesFragment.self.showUploadDialog();
                    }
                }
            });
            //去备课查看
            emptyLayout.findViewById(R.id.btn_empty_get).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换到备课
                    if (ResourcesFragment.self != null) {
                        // Delegates to ResourcesFragment, which switches its own paging to index
                        // 2.
                        ResourcesFragment.self.changePaper(2);
                    }
                }
            });
        }
    }

    /**
     * Forces a reload: the in-flight flag is cleared so a pending request cannot block the new
     * one, the current refresh animation is ended, and setRefreshing starts a new one so that the
     * reload follows the same path as a manual pull in initViews, which resets to page 1.
     */
    private void refreshResList() {
        isRequesting = false;
        mAutoLoadListView.onRefreshComplete();
        mAutoLoadListView.setRefreshing();
    }

    /**
     * Sends one list request for this type, using mCurPageIndex through getJsonParams, and its
     * reply replaces the list on page 1 or appends to it on later pages.
     */
    private void requestResList(int pageIndex) {
        // A second call while a request is in flight is dropped, not queued.
        if (!isRequesting) {
            isRequesting = true;
            BaseWebLoadManager manager = new BaseWebLoadManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {

                }

                @Override
                public void OnError(String error) {
                    // On failure the page index steps back, so a failed load-more is retried with
                    // the same page; page 1 is never decremented below 1. Example: page 3 fails,
                    // index returns to 2, and the next load-more asks for 3 again.
                    ToastUtil.showLongToast(mActivity, error);
                    mAutoLoadListView.onRefreshComplete();
                    isRequesting = false;
                    if (mCurPageIndex > 1) {
                        mCurPageIndex--;
                    }
                }

                @Override
                public void OnEnd(String result) {
                    // Both the refresh header and the in-flight flag are cleared before parsing,
                    // so a bad reply still leaves the list ready for another pull.
                    mAutoLoadListView.onRefreshComplete();
                    isRequesting = false;
                    if (result != null) {
                        try {
                            //如果没有Emptyview，则加载
                            if (mAutoLoadListView.getRefreshableView().getEmptyView() == null) {
                                mAutoLoadListView.setEmptyView(emptyLayout);
                            }

                            JSONObject jsonObject = new JSONObject(result);
                            // Only the result code 000000 is treated as success; any other code
                            // shows a network error toast and leaves the list unchanged.
                            if (jsonObject.optString("result").equals("000000")) {
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                JSONArray array = dataObject.optJSONArray("list");
                                JSONObject pageInfoObject = dataObject.optJSONObject("pageInfo");

                                // 处理当前的列表状态
                                if (mCurPageIndex == 1) {
                                    mResList.clear();
                                    if (ResourcesFragment.self != null
                                            && ResourcesFragment.self.isStateMultiselect
                                            && resourcesType == 0) {
                                        mAdapter.clearSelectedItems();
                                    }
                                } else {
                                    if (ResourcesFragment.self != null
                                            && ResourcesFragment.self.isStateMultiselect
                                            && resourcesType == 0) {
                                        mAdapter.judgeIsSelectedAll();
                                    }
                                }

                                // 解析列表数据
                                if (resourcesType == 2) {
                                    // Boutique replies carry totalPage as a string and set the
                                    // total on every page; a missing pageInfo sets it to 0, which
                                    // stops further load-more.
                                    if (pageInfoObject == null) {
                                        mTotalPageCount = 0;
                                    } else {
                                        mTotalPageCount = Integer.parseInt(pageInfoObject.getString("totalPage"));
                                    }
                                    // As in the other branch, a missing "list" array adds no rows.
                                    if (array != null) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.optJSONObject(i);
                                            // Boutique entries have a different JSON shape and are
                                            // converted by ResInfo's own parser rather than by
                                            // Gson.
                                            mResList.add(ResInfo.parseDataFromBoutiqueJson(object));
                                        }
                                    }
                                } else {
                                    // For the other types the total is taken only from a reply for
                                    // page 1, so later pages keep the count learned on the first
                                    // one.
                                    if (pageInfoObject != null && pageInfoObject.getInt("currPage") == 1) {
                                        mTotalPageCount = pageInfoObject.getInt("totalPage");
                                    }
                                    if (array != null) {
                                        // Each entry is mapped onto ResInfo by Gson through its
                                        // string form, so field names in ResInfo must match the
                                        // JSON keys.
                                        Gson gson = new Gson();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = array.optJSONObject(i);
                                            ResInfo info = gson.fromJson(object.toString(), ResInfo.class);
                                            mResList.add(info);
                                        }
                                    }
                                }
                                // One notify after all rows are added redraws the list once per
                                // page.
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showLongToast(mActivity,"获取资源列表失败，请检查您的网络状况");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.showLongToast(mActivity,"获取资源列表失败，请检查您的网络状况");
                        }
                    }
                }
            });
            // The boutique list uses its own endpoint and parameter layout; types 0 and 1 share
            // one endpoint and are told apart by the type field.
            manager.startWorkJSONObjectLoad(resourcesType == 2 ? HttpActions.GET_BOUTIQUE_RESOURCES_LIST : HttpActions.GET_RESOURCES_LIST, getJsonParams());
        }
    }


    /**
     * Builds the request body for the current page and chapter; if any put throws, it returns null
     * instead of a partial object.
     */
    private JSONObject getJsonParams() {

        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("userSessionId", mJyUser.getUsessionid());
            object.put("userId", mJyUser.getPersonid());
            object.put("platformCode", mJyUser.getPlatformCode());
            object.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
            // Boutique requests nest paging as page with curPage and numPerPage, put the chapter
            // under query, and add isLocal "1".
            if (resourcesType == 2) {
                JSONObject pageInfo = new JSONObject();
                pageInfo.put("curPage", mCurPageIndex);
                pageInfo.put("numPerPage", 20);
                object.putOpt("page", pageInfo);

                JSONObject chapterInfo = new JSONObject();
                chapterInfo.put("chapterId", chapterId);
                object.putOpt("query", chapterInfo);
                object.putOpt("isLocal", "1");
            } else {
                // 添加页码信息
                JSONObject pageInfo = new JSONObject();
                // Other types nest paging as pageInfo with currPage and pageSize, both lists
                // asking for 20 rows; type is sent as a string, such as "0" for the personal list.
                pageInfo.put("currPage", mCurPageIndex);
                pageInfo.put("pageSize", 20);
                object.putOpt("pageInfo", pageInfo);
                object.put("chapterId", chapterId);
                object.put("type", "" + resourcesType);
                if (resourcesType == 1) {
                    // Only the class-share list adds shareType "6".
                    object.put("shareType", "6");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Adapter over the shared resource list; besides drawing rows it keeps a multiselect state and
     * a list of selected rows, matched by resId, and reports every change through
     * SelectedChangeListener.
     */
    private class ResAdapter extends ArchivesAutoLoadAdapter<ResInfo> {

        /**
         * True while checkboxes are shown; getView reads it to choose between checkboxes and the
         * row menu arrow.
         */
        private boolean isStateMultiselect = false;
        private SelectedChangeListener selectedChangeListener;
        /**
         * Selected rows; duplicates are prevented by resId, not by object identity, so a reloaded
         * copy of a row still counts as the same selection.
         */
        private ArrayList<ResInfo> selectedList = new ArrayList<>();
        /**
         * The same list object the fragment fills, so counts and positions always follow mResList.
         */
        private List<ResInfo> dataList;
        /**
         * Cached select-all state; judgeIsSelectedAll flips it only on a change and then updates
         * the select-all button text.
         */
        private boolean isSelectedAll = false;

        public ResAdapter(Context context, List<ResInfo> list) {
            super(context, list);
            dataList = list;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return 0;
        }

        /**
         * 开启多选模式，初始化selectedList
         */
        public void openMuiltiCheck(SelectedChangeListener listener) {
            isStateMultiselect = true;
            selectedChangeListener = listener;
            selectedList.clear();
            isSelectedAll = false;
            this.notifyDataSetChanged();
            ResourcesFragment.self.refreshCheckAllBtnText(false);
        }

        /**
         * 返回选中的列表，供menu处理
         */
        public ArrayList<ResInfo> getSelectedList() {
            return selectedList;
        }

        /**
         * 关闭多选模式
         */
        public void closeMuiltiCheck() {
            isStateMultiselect = false;
            this.notifyDataSetChanged();
        }

        /**
         * 添加item到list
         *
         * @param resInfo
         */
        private void addSelectedItem(ResInfo resInfo) {
            for (ResInfo item : selectedList) {
                if (resInfo.resId.equals(item.resId)) {
                    return;
                }
            }
            selectedList.add(resInfo);
            if (selectedChangeListener != null) {
                selectedChangeListener.onSelectedChange();
            }
            judgeIsSelectedAll();
        }

        /**
         * 从list移除item
         *
         * @param resInfo
         */
        private void removeSelectedItem(ResInfo resInfo) {
            for (ResInfo item : selectedList) {
                if (resInfo.resId.equals(item.resId)) {
                    selectedList.remove(item);
                    if (selectedChangeListener != null) {
                        selectedChangeListener.onSelectedChange();
                    }
                    judgeIsSelectedAll();
                    return;
                }
            }
        }

        /**
         * 全选按钮监听
         */
        public void onSelectAllClick() {
            if (isSelectedAll) {
                clearSelectedItems();
                this.notifyDataSetChanged();
            } else {
                selectedAll();
            }
        }

        /**
         * 全选
         */
        public void selectedAll() {
            // Replaces the selection with every loaded row; rows from pages not yet loaded are not
            // included.
            selectedList.clear();
            selectedList.addAll(dataList);
            this.notifyDataSetChanged();
            if (selectedChangeListener != null) {
                selectedChangeListener.onSelectedChange();
            }
            judgeIsSelectedAll();
        }

        /**
         * 清空选中状态
         */
        private void clearSelectedItems() {
            // Empties the selection and reports it; callers redraw when the checkboxes must
            // update.
            selectedList.clear();
            //关闭多选时，调用回调
            if (selectedChangeListener != null) {
                selectedChangeListener.onSelectedChange();
            }
            judgeIsSelectedAll();
        }

        /**
         * 判断当前选中状态是否已经全选
         */
        public void judgeIsSelectedAll() {
            if (isSelectedAll) {
                if (selectedList.size() < dataList.size()) {
                    isSelectedAll = false;
                    ResourcesFragment.self.refreshCheckAllBtnText(false);
                }
            } else {
                if (dataList.size() > 0 && selectedList.size() == dataList.size()) {
                    isSelectedAll = true;
                    ResourcesFragment.self.refreshCheckAllBtnText(true);
                }
            }
        }

        /**
         * Selection test by resId, used to restore each checkbox when its row is redrawn.
         */
        private boolean containItem(ResInfo resInfo) {
            for (ResInfo item : selectedList) {
                if (resInfo.resId.equals(item.resId)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public ResInfo getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ResInfo resInfo = dataList.get(position);
            SimpleViewHolder viewHolder = SimpleViewHolder.get(mActivity, convertView, parent, R.layout.item_resources);
            TextView tvTitle = viewHolder.getView(R.id.tv_title);
            TextView tvFileSize = viewHolder.getView(R.id.tv_fileSize);
            TextView tvModifyTime = viewHolder.getView(R.id.tv_modifyTime);
            ImageView icon = viewHolder.getView(R.id.iv_icon);
            final ImageView ivArrow = viewHolder.getView(R.id.iv_arrow);
            final CheckBox cbSelected = viewHolder.getView(R.id.cb_select);
            View layout_item = viewHolder.getView(R.id.layout);
            View topView = viewHolder.getView(R.id.top_view);
            View bottomLine = viewHolder.getView(R.id.bottom_line);
            View bottomView = viewHolder.getView(R.id.bottom_view);

            // Only the first row shows the top spacer.
            if (position == 0) {
                topView.setVisibility(View.VISIBLE);
            } else {
                topView.setVisibility(View.GONE);
            }

            tvTitle.setText(resInfo.title);
            tvFileSize.setText(resInfo.fileSize);
            tvModifyTime.setText(resInfo.modifyTime);
            icon.setBackgroundResource(resInfo.getResourceIcon());
            // The arrow opens the full action sheet for the personal list and the collect-only
            // menu for the two shared lists.
            ivArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (resourcesType == 0) {
                        showExpandDialog(v, resInfo);
                    } else if (resourcesType == 1) {
                        showSharedExpandDialog(v, resInfo);
                    } else if (resourcesType == 2) {
                        showSharedExpandDialog(v, resInfo);
                    }
                }
            });
            if (isStateMultiselect) {
                cbSelected.setVisibility(View.VISIBLE);
                // The old listener is removed before setChecked; on a recycled view setChecked
                // would otherwise fire the previous row's listener and add or remove the wrong
                // resource.
                cbSelected.setOnCheckedChangeListener(null);
                cbSelected.setChecked(containItem(resInfo));
                cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            addSelectedItem(resInfo);
                        } else {
                            removeSelectedItem(resInfo);
                        }
                    }
                });
                ivArrow.setVisibility(View.GONE);
            } else {
                cbSelected.setVisibility(View.GONE);
                ivArrow.setVisibility(View.VISIBLE);
            }
            // In multiselect the last row shows an extra bottom view; giving it a listener makes
            // it clickable, so taps on it are consumed and do nothing.
            if (isStateMultiselect && position == dataList.size() - 1) {
                bottomView.setVisibility(View.VISIBLE);
                bottomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                bottomView.setVisibility(View.GONE);
            }

            layout_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isStateMultiselect) {
                        // In multiselect a tap anywhere on the row toggles its checkbox, which
                        // runs the checked-change listener above; otherwise it opens the resource
                        // the same way as the list item click.
                        cbSelected.performClick();
                    } else {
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
                            ResourcesDetailDefaultActivity.launchActivity(
                                    mActivity,
                                    resourcesType,
                                    resInfo);
                        }
                    }
                }
            });
            return viewHolder.getConvertView();
        }
    }

    /**
     * Action sheet for the personal list, with share, move, rename, delete and cancel buttons;
     * each button dismisses the sheet before acting.
     */
    private void showExpandDialog(final View v, final ResInfo resInfo) {
        final Dialog expandDialog = new Dialog(getActivity(), R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.resources_expand_dialog, null);
        layout.setMinimumWidth(10000);
        // A source of "0" marks the user's own resource, whose button toggles sharing; for any
        // other source the same button removes a collection entry.
        if ("0".equals(resInfo.source)) {
            if (resInfo.isShare()) {
                ((Button) layout.findViewById(R.id.btn_share)).setText("取消分享");
            } else {
                ((Button) layout.findViewById(R.id.btn_share)).setText("分享");
            }
        } else {
            ((Button) layout.findViewById(R.id.btn_share)).setText("取消收藏");
        }
        layout.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal comes first so the share animation and progress dialog are not shown
                // under the sheet.
                expandDialog.dismiss();
                if ("0".equals(resInfo.source)) {
                    if (resInfo.isShare()) {
                        cancelShareResource(resInfo);
                        UmengEvent.addResourceEvent(mActivity, "action_resource_share_cancel");
                    } else {
                        shareResource(v, resInfo);
                        UmengEvent.addResourceEvent(mActivity, "action_resource_share");
                    }
                } else {
                    cancelCollectResource(resInfo);
                    UmengEvent.addResourceEvent(mActivity, "action_resource_collect_cancel");
                }
            }
        });

        layout.findViewById(R.id.btn_move).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandDialog.dismiss();
                startResourcesChooseCourseActivity(resInfo);
            }
        });

        layout.findViewById(R.id.btn_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandDialog.dismiss();
                showRenameDialog(resInfo);
            }
        });

        layout.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single delete from this sheet goes straight to the server, without the
                // confirmation used for a multiselect delete.
                expandDialog.dismiss();
                ArrayList<ResInfo> resList = new ArrayList<>();
                resList.add(resInfo);
                deleteResource(resList);
                UmengEvent.addResourceEvent(mActivity, "action_resource_delete");
            }
        });

        layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandDialog.dismiss();
            }
        });

        // The sheet's window is anchored to the bottom of the screen and closes on an outside tap.
        Window w = expandDialog.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int x = -1000;
        lp.y = x;
        lp.gravity = Gravity.BOTTOM;
        expandDialog.onWindowAttributesChanged(lp);
        expandDialog.setCanceledOnTouchOutside(true);
        expandDialog.setContentView(layout);

        expandDialog.show();
    }

    /**
     * Small menu anchored next to the tapped arrow, used by the class-share and boutique lists; it
     * holds one collect or uncollect button.
     */
    private void showSharedExpandDialog(final View v, final ResInfo resInfo) {
        int[] location = new int[2];
        // The arrow's position on screen is read first and used to place the dialog just under it.
        v.getLocationOnScreen(location);
        final Dialog expandDialog = new Dialog(getActivity(), R.style.ActionSheet);
        LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.resources_shared_expand_dialog, null);

        // 处理当前可视区域
        Rect rect = new Rect();
        // The top of the visible frame is subtracted because window coordinates start below it;
        // example: arrow at y 600, frame top 72 and 10dp at density 3 give lp.y = 600 - 72 + 30 =
        // 558.
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        Window window = expandDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // With TOP and RIGHT gravity, x is an offset from the right edge, so the menu sits 8dp in
        // from the right.
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        lp.x = DisplayUtil.dip2px(mActivity, 8);// 新位置X坐标
        lp.y = location[1] - rect.top + DisplayUtil.dip2px(mActivity, 10);// 新位置Y坐标
        window.setAttributes(lp);

        expandDialog.onWindowAttributesChanged(lp);
        expandDialog.setCanceledOnTouchOutside(true);
        expandDialog.setContentView(layout);
        // Boutique rows always offer collect; class-share rows offer collect or uncollect by their
        // current flag. For the personal list the button keeps its layout text.
        if (resourcesType == 2) {
            ((Button) layout.findViewById(R.id.btn_collect)).setText("收藏");
        } else if (resourcesType == 1) {
            if (resInfo.isCollect()) {
                ((Button) layout.findViewById(R.id.btn_collect)).setText("取消收藏");
            } else {
                ((Button) layout.findViewById(R.id.btn_collect)).setText("收藏");
            }
        }
        layout.findViewById(R.id.btn_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandDialog.dismiss();
                // Personal-list rows never reach this menu, so neither branch runs for type 0.
                if (resourcesType == 2) {
                    collectResource(resInfo);
                } else if (resourcesType == 1) {
                    if (resInfo.isCollect()) {
                        cancelCollectResource(resInfo);
                    } else {
                        collectResource(resInfo);
                    }
                }
            }
        });

        expandDialog.show();
    }

    /**
     * Shares a personal resource with the class; on success it marks the row shared, reloads page
     * 1, tells the class-share list to refresh and plays an animation from the tapped view.
     */
    private void shareResource(final View v, final ResInfo resourceInfo) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                // The progress dialog shown here is dismissed in both callbacks, but only while
                // the activity is not finishing.
                mActivity.showDialog("正在分享资源");
            }

            @Override
            public void OnError(String error) {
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
                            ToastUtil.showLongToast(mActivity, "共享资源成功");
                            // The row is marked shared before the reload, so the flag is already
                            // right even if the reload is skipped.
                            resourceInfo.isShare = "1";

                            // 重新拿数据
                            mCurPageIndex = 1;
                            // The reload resets paging itself; if a list request is already in
                            // flight, requestResList drops this one.
                            mTotalPageCount = 0;
                            requestResList(mCurPageIndex);

                            // 如果当班级有了资源 则需要给分享组件发送一条消息
                            notifyResourcesChange(1);
                            // The animation runs only while the activity is alive, since it draws
                            // over its views.
                            if (!mActivity.isFinishing()) {
                                ResourcesFragment.self.startSharedAnim(v, 500, 1, null);
                            }
                        } else {
                            ToastUtil.showLongToast(mActivity, jsonObject.optString("desc"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, "共享失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mActivity, "共享资源失败");
                }
            }
        });

        JSONObject params = new JSONObject();
        try {
            params.put("userSessionId", mJyUser.getUsessionid());
            params.put("platformCode", mJyUser.getPlatformCode());
            params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
            params.put("courseId", resourceInfo.courseId);
            params.put("resId", resourceInfo.resId);
            // resType is sent as "3" and the user's organisation and area go with it.
            params.put("resType", "3");
            params.put("orgId", mJyUser.getOrgid());
            params.put("orgName", mJyUser.getOrganame());
            params.put("areaId", mJyUser.getAreaCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.SHARE_RESOURCES, params);
    }

    /**
     * Withdraws a share by its shareId; on success the row is marked unshared and the class-share
     * list is told to refresh.
     */
    private void cancelShareResource(final ResInfo resourceInfo) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mActivity.showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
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
                            // shareId is cleared together with the flag, since a later cancel
                            // would need the id of a new share.
                            resourceInfo.isShare = "0";
                            resourceInfo.shareId = null;

                            // 如果当班级有了资源 则需要给分享组件发送一条消息
                            notifyResourcesChange(1);
                        } else {
                            ToastUtil.showLongToast(mActivity, jsonObject.optString("desc"));
                        }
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
            params.put("shareId", resourceInfo.shareId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.CANCEL_SHARE_RESOURCES, params);
    }

    /**
     * Wraps one resource into a list so single and multiselect moves share one launcher.
     */
    private void startResourcesChooseCourseActivity(ResInfo resourceInfo) {
        ArrayList<ResInfo> resList = new ArrayList<>();
        resList.add(resourceInfo);
        startResourcesChooseCourseActivity(resList);
    }

    private void startResourcesChooseCourseActivity(ArrayList<ResInfo> resList) {
        Intent intent = new Intent(mActivity, ResourcesChooseCourseActivity.class);
        // An ArrayList goes through the Serializable overload of putExtra, so ResInfo must be
        // serializable for the extra to be written.
        intent.putExtra("ResList", resList);
        startActivity(intent);
    }

    /**
     * Dialog for picking a new category for one resource from the categories held by
     * ResourcesFragment.
     */
    private void showClassficationDialog(final ResInfo resourceInfo) {
        final AlertDialog classficationDialog = new AlertDialog.Builder(mActivity).create();
        // show() runs before setContentView so the dialog's window exists and the custom layout
        // replaces its default content.
        classficationDialog.show();
        Window window = classficationDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.resources_update_classfication_dialog);

        final Button okBtn = (Button) window.findViewById(R.id.btn_ok);
        GridView gvClassfication = (GridView) window.findViewById(R.id.gv_classfication);
        // The adapter starts with the resource's current category id, so it opens with the current
        // choice.
        final UpdateClassficationAdapter adapter = new UpdateClassficationAdapter(mActivity, ResourcesFragment.self.classficationList, resourceInfo.classfiitonId);
        gvClassfication.setAdapter(adapter);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newClassficationId = adapter.getSelectedClassficationId();
                // With no category picked the dialog stays open with a toast; picking the current
                // category closes it without a request.
                if (newClassficationId == null) {
                    ToastUtil.showLongToast(mActivity, "请选择资源类型");
                } else {
                    classficationDialog.dismiss();
                    if (!newClassficationId.equals(resourceInfo.classfiitonId)) {
                        updateResourceClassfication(newClassficationId, resourceInfo);
                        UmengEvent.addResourceEvent(mActivity, "action_resource_recatagory");
                    }
                }
            }
        });

        Display d = mActivity.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = classficationDialog.getWindow().getAttributes();
        // The dialog is sized to 90% of the display width, so a display 1080 pixels wide gives a
        // width of 972.
        layoutParams.width = (int) (d.getWidth() * 0.9);
        classficationDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Sends the new category for one resource; on success the row object is updated in place and
     * the list redrawn, with no reload.
     */
    private void updateResourceClassfication(final String newClassficationId, final ResInfo resourceInfo) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mActivity.showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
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
                            ToastUtil.showLongToast(mActivity, "修改成功");
                            resourceInfo.classfiitonId = newClassficationId;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, jsonObject.optString("desc"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, "修改失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mActivity, "修改失败");
                }
            }
        });

        JSONObject params = new JSONObject();
        try {
            params.put("userSessionId", mJyUser.getUsessionid());
            params.put("resId", resourceInfo.resId);
            params.put("classfiitonId", newClassficationId);
            params.put("platformCode", mJyUser.getPlatformCode());
            params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.UPDATE_RESOURCES_TYPE, params);
    }

    /**
     * Rename dialog that pre-fills the title, selects the name without its extension and opens the
     * keyboard.
     */
    private void showRenameDialog(final ResInfo resourceInfo) {
        final AlertDialog renameDialog = new AlertDialog.Builder(mActivity).create();
        renameDialog.show();
        final Window window = renameDialog.getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in this AlertDialog receive the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setContentView(R.layout.resources_rename_dialog);
        final EditText editText = (EditText) window.findViewById(R.id.et_name);
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameDialog.dismiss();
            }
        });
        final Button okBtn = (Button) window.findViewById(R.id.btn_ok);
        // The field is still empty at this point, so OK starts disabled; the setText further down
        // passes through the watcher added below, which enables it.
        if (editText.getText().toString().isEmpty()) {
            okBtn.setEnabled(false);
        } else {
            okBtn.setEnabled(true);
        }
        final ImageButton clearBtn = (ImageButton) window.findViewById(R.id.clear);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK and the clear button follow the field: both active for any text, OK disabled
                // and clear hidden when it is empty.
                if (s != null && s.length() > 0) {
                    okBtn.setEnabled(true);
                    clearBtn.setVisibility(View.VISIBLE);
                } else {
                    okBtn.setEnabled(false);
                    clearBtn.setVisibility(View.GONE);
                }
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a selection, only the selected text is removed; otherwise the field is
                // emptied. Example: "lesson.ppt" with "lesson" selected becomes ".ppt".
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                if (selectionStart != selectionEnd) {
                    String text = editText.getText().toString();
                    editText.setText(text.substring(0, selectionStart) + text.substring(selectionEnd, text.length()));
                } else {
                    editText.setText("");
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty names are rejected with a toast; names with characters EduTextUtil rejects
                // or emoji keep the dialog open; an unchanged name closes it without a request.
                String newName = editText.getText().toString();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtil.showLongToast(mActivity, "名称不能为空，请重新输入");
                } else {
                    if (!EduTextUtil.containsUnChar(newName) && !EduTextUtil.containsEmoji(newName)) {
                        renameDialog.dismiss();
                        if (!newName.equals(resourceInfo.title)) {
                            renameResource(newName, resourceInfo);
                            UmengEvent.addResourceEvent(mActivity, "action_resource_rename");
                        }
                    } else {
                        ToastUtil.showLongToast(mActivity, "名称中不能包含特殊字符");
                    }
                }
            }
        });

        // Selection stops before the last dot so typing replaces only the name: "lesson.ppt"
        // selects 0 to 6. A title with no dot or a leading dot is selected whole.
        int pointend = resourceInfo.title.lastIndexOf(".");
        editText.setText(resourceInfo.title);
        if (pointend > 0) {
            editText.setSelection(0, pointend);
        } else {
            editText.setSelection(0, resourceInfo.title.length());
        }


        Display d = mActivity.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = renameDialog.getWindow().getAttributes();
        // Same 90% width as the category dialog.
        layoutParams.width = (int) (d.getWidth() * 0.9);
        renameDialog.getWindow().setAttributes(layoutParams);

        // Asks InputMethodUtil to show the keyboard for the field, with a delay argument of 200.
        InputMethodUtil.showInputMethod(mActivity, editText, 200);
    }

    /**
     * Sends the new name for one resource; on success the row title is changed in place and the
     * list redrawn, with no reload.
     */
    private void renameResource(final String newName, final ResInfo resourceInfo) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mActivity.showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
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
                            ToastUtil.showLongToast(mActivity, "修改成功");
                            resourceInfo.title = newName;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showLongToast(mActivity, jsonObject.optString("desc"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, "修改失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mActivity, "修改失败");
                }
            }
        });

        JSONObject params = new JSONObject();
        try {
            params.put("userSessionId", mJyUser.getUsessionid());
            params.put("resId", resourceInfo.resId);
            params.put("name", newName);
            params.put("platformCode", mJyUser.getPlatformCode());
            params.put("loginPlatformCode", mJyUser.getLoginPlatformCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.UPDATE_RESOURCES_INFO, params);
    }

    /**
     * Confirmation used for the multiselect delete; the left button deletes, the right one only
     * closes the dialog.
     */
    private void showDeleteTipDialog(final ArrayList<ResInfo> resourceList) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(mActivity);
        dialogBuilder
                .withTitle("确定要删除资源？")
                .withMessage(null)
                .withDividerColor(null)
                .withButtonLeftText("删除")
                .withButtonRightText("取消")
                .setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        deleteResource(resourceList);
                        UmengEvent.addResourceEvent(mActivity, "action_resource_delete");
                    }
                }).setButtonRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        })
                .show();
    }

    /**
     * Deletes one or more resources in one request; on success it closes multiselect if it is open
     * and reloads the list from page 1.
     */
    private void deleteResource(final ArrayList<ResInfo> resourceList) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mActivity.showDialog("正在删除资源");
            }

            @Override
            public void OnError(String error) {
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
                            ToastUtil.showLongToast(mActivity, "删除资源成功");
                            // Multiselect is closed before the reload, because the deleted rows
                            // are still selected.
                            if (ResourcesFragment.self.isStateMultiselect) {
                                ResourcesFragment.self.closeMultiWindow();
                            }
                            refreshResList();
                        } else {
                            ToastUtil.showLongToast(mActivity, jsonObject.optString("desc"));
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, "删除资源失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mActivity, "删除资源失败");
                }
            }
        });

        JSONObject params = new JSONObject();
        try {
            params.put("userSessionId", mJyUser.getUsessionid());
            params.put("userId", mJyUser.getPersonid());
            // Each resource is sent as an object holding only its courseId, in the order of the
            // given list.
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < resourceList.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("courseId", resourceList.get(i).courseId);
                jsonArray.put(i, item);
            }
            params.put("list", jsonArray);
            params.put("platformCode", mJyUser.getPlatformCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.DELETE_RESOURCES, params);
    }

    /**
     * Adds a shared or boutique resource to the user's collection; once a reply parses, the
     * personal list is told to refresh.
     */
    private void collectResource(final ResInfo resourceInfo) {
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mActivity.showDialog("请稍后");
            }

            @Override
            public void OnError(String error) {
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
                        // The refresh event for the personal list is posted whenever the reply
                        // parses, whether or not the result code is success.
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            ToastUtil.showLongToast(mActivity, "收藏资源成功");
                        } else {
                            ToastUtil.showLongToast(mActivity, jsonObject.optString("desc"));
                        }
                        // 刷新资源列表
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
            // Boutique items are collected by the first id in resIdList with their productCode,
            // type "2" and isLocal "1"; class-share items use their shareId with type "1". An
            // empty resIdList throws inside the try, so the remaining keys are not added and the
            // request is still sent.
            if (resourcesType == 2) {
                params.put("id", resourceInfo.resIdList.get(0));
                params.put("productCode", resourceInfo.productCode);
                params.put("type", "2");
                params.put("isLocal", "1");
            } else {
                params.put("id", resourceInfo.shareId);
                params.put("type", "1");
            }
            // Chapter id and name come from ResourcesFragment's current chapter, not from this
            // fragment's chapterId.
            params.put("chapterId", ResourcesFragment.self.getCurChapterId());
            params.put("chapterName", ResourcesFragment.self.getCurChapterName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        manager.startWorkJSONObjectLoad(HttpActions.COLLECTION_RESOURCES, params);
    }

    /**
     * Removes a collection entry by courseId; on success the row's collect flag is cleared, and
     * once the reply parses the personal list is told to refresh.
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
                        // 刷新资源列表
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
     * Posts a refresh event to every registered instance of this fragment, including this one;
     * each reloads only if the type matches its own.
     */
    private void notifyResourcesChange(int refreshType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResListRefresh", true);
        bundle.putInt("resType", refreshType);
        // 告诉资源列表 资源发生了变化
        EventBus.getDefault().post(bundle);
    }

    /**
     * The bottom panel shown during multiselect; it is null when closed.
     */
    PopupWindow multiPopwindow;// 弹出的多选窗口


    /**
     * 显示跳出的多选对话框面板
     */
    public void showPopwindow(View v) {
        // This can run before onActivityCreated has stored the activity, so it is looked up here.
        if (mActivity == null) {
            mActivity = (BaseActivity) getActivity();
        }
        View view = LayoutInflater.from(mActivity).inflate(R.layout.resources_multiselect_popupwindow, null);
        multiPopwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the panel can be dismissed; its dismissal in turn ends multiselect through
        // the listener set below.
        multiPopwindow.setFocusable(true);
        final Button btnMove = (Button) view.findViewById(R.id.btn_move);
        final Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
        // Move and delete start disabled because the selection starts empty; the selection
        // listener enables them.
        btnMove.setEnabled(false);
        btnDelete.setEnabled(false);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        multiPopwindow.setBackgroundDrawable(dw);
        // Through setPopupWindowTouchModal, touches outside the panel still reach the list
        // underneath, so rows can be checked while the panel is open.
        setPopupWindowTouchModal(multiPopwindow, false);//设置popupwindow不获取焦点
        //设置popupwindow出现，消失动画
        multiPopwindow.setAnimationStyle(R.style.resources_multiselect_popwindow_anim_style);
        multiPopwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // However the panel closes, ResourcesFragment is told and the adapter leaves multiselect,
        // so the checkboxes never outlive the panel.
        multiPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ResourcesFragment.self != null) {
                    ResourcesFragment.self.multiWindowCloseListener();
                }
                mAdapter.closeMuiltiCheck();
            }
        });
        // Multiselect starts only after the panel is shown; each change enables move and delete
        // for a non-empty selection and reports the count to ResourcesFragment.
        mAdapter.openMuiltiCheck(new SelectedChangeListener() {
            @Override
            public void onSelectedChange() {
                int size = mAdapter.getSelectedList().size();
                if (size > 0) {
                    btnMove.setEnabled(true);
                    btnDelete.setEnabled(true);
                } else {
                    btnMove.setEnabled(false);
                    btnDelete.setEnabled(false);
                }
                // 将变化的item数目传给activity用于改变面板文字
                if (ResourcesFragment.self != null) {
                    ResourcesFragment.self.multiWindowSelectedChangeListener(size);
                }
            }
        });

        // Both actions take the adapter's live selection list at tap time.
        btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startResourcesChooseCourseActivity(mAdapter.getSelectedList());
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteTipDialog(mAdapter.getSelectedList());
            }
        });
        // 通知activity多选模式开启
        if (ResourcesFragment.self != null) {
            // ResourcesFragment is told last, after the panel and adapter are both in multiselect.
            ResourcesFragment.self.multiWindowShowListener();
        }
    }

    /**
     * 关闭多选模式
     */
    public void closeMultiPopwindow() {
        // Dismissing runs the dismiss listener, which closes the adapter's multiselect; the field
        // is then cleared so a second call does nothing.
        if (multiPopwindow != null) {
            multiPopwindow.dismiss();
            multiPopwindow = null;
        }
    }

    /**
     * 响应全选按钮
     */
    public void onClickSelectAll() {
        // Forwards the select-all button to the adapter, which toggles between all and none.
        mAdapter.onSelectAllClick();
    }

    /**
     * Calls PopupWindow's non-public setTouchModal by reflection; a null window returns at once.
     */
    public static void setPopupWindowTouchModal(PopupWindow popupWindow,
                                                boolean touchModal) {
        if (null == popupWindow) {
            return;
        }
        Method method;
        try {
            // Any failure to find or call the method is printed and ignored, leaving the popup's
            // default touch handling.
            method = PopupWindow.class.getDeclaredMethod(
                    "setTouchModal", boolean.class);
            method.setAccessible(true);
            method.invoke(popupWindow, touchModal);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by ResAdapter after every change to its selection, including clears and select-all.
     */
    interface SelectedChangeListener {
        void onSelectedChange();
    }
}
