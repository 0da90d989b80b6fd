/*
 * Shows the signed-in user's net-disk resources as a paged pull-to-refresh list and lets the user
 * tick up to limitNum of them to hand back to the calling screen. A refresh or load-more sends a
 * page query; each reply fills resourcesList, which the adapter reads directly, and then starts a
 * second request whose preview and thumbnail URLs are merged into the rows by resId. Ticking a
 * row's checkbox adds or removes its bean in selectedList, matched by resId. The right button
 * returns that list with RESULT_OK; any other way out leaves RESULT_CANCELED. Paging state in
 * curPageIndex and totalPageCount is shared by the load-more, refresh and response callbacks.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.netdisk.bean.PlayPreBean;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.utils.FileUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.widget.SimpleViewHolder;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkChooseResourcesNetDiskActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Read from application storage in onCreate; its person id is put into every resource query,
     * so it has to be present before the first page request runs.
     */
    private JyUser jyUser;
    private ImageButton leftBtn;
    TextView btnAdd;
    /**
     * Resources the user has ticked, unique by resId and capped at limitNum by addSelectedItem; it
     * is the list handed back to the caller.
     */
    private ArrayList<ResourcesBean> selectedList = new ArrayList<ResourcesBean>();
    /**
     * Comes from the "LimitNum" intent extra and falls back to 0, in which case addSelectedItem
     * turns down every item.
     */
    private int limitNum;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        setContentView(R.layout.work_choose_netdisk_activity);
        limitNum = getIntent().getIntExtra("LimitNum", 0);
        // Set up front so that leaving through the left button or system back reports a cancel;
        // only the right button with a non-empty selection replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        initViews();
        // The tip starts out visible, refreshResList hides it while a load runs, and every
        // completed reply shows it again, so the empty view carries the tip only when no request
        // is pending.
        tvEmptyTip.setVisibility(View.VISIBLE);
        // No direct call to requestResList is made here; the first page load is expected to come
        // from the onRefresh listener set in initViews once refreshResList puts the list into its
        // refreshing state after the 500 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshResList();
            }
        }, 500);
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.rightBtn:
                // With nothing selected the screen stays open and a toast asks the user to pick
                // something; the preset cancel result is left in place.
                if (selectedList.size() > 0)
                {
                    Intent intent = new Intent();
                    // An ArrayList goes through the Serializable overload of putExtra, so every
                    // ResourcesBean in it has to be serializable for the result to be delivered.
                    intent.putExtra("ResourcesList", selectedList);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    ToastUtil.showLongToast(WorkChooseResourcesNetDiskActivity.this, "请选择资源");
                }
                break;
            default:
                break;
        }
    }
    
    private ArchivesPullToRefreshAutoLoadListView mAutoLoadListView;
    private ResourcesListAdapter mAdapter;
    /**
     * Used both as numPerPage in each query and as the divisor that turns the server's totalCount
     * into totalPageCount.
     */
    private static final int PAGE_SIZE=10;
    /**
     * Reset to 0 on pull-to-refresh and set again from each successful reply; load-more stops once
     * curPageIndex reaches it.
     */
    private int totalPageCount;
    /**
     * One-based page number sent as curPage; refresh sets it to 1, load-more raises it, and a
     * failed request lowers it again.
     */
    private int curPageIndex;
    private LinearLayout emptyLayoutResource;
    private TextView tvEmptyTip;
    
    private void initViews()
    {
        mAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(this);
        btnAdd = (TextView) findViewById(R.id.rightBtn);
        btnAdd.setOnClickListener(this);
        emptyLayoutResource = (LinearLayout) findViewById(R.id.lay_res_empty);
        tvEmptyTip = (TextView) emptyLayoutResource.findViewById(R.id.tv_empty_tip);
        ILoadingLayout mILoadingLayout = mAutoLoadListView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        final ArchivesAutoListView listView = mAutoLoadListView.getRefreshableView();
        mAutoLoadListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter is given the activity's own resourcesList reference, so clearing or
        // appending to that list and then calling notifyDataSetChanged is the way rows change on
        // screen.
        mAdapter = new ResourcesListAdapter(this, resourcesList);
        listView.setAdapter(mAdapter);
        // The empty layout is shown by the pull-to-refresh wrapper whenever the adapter has no
        // rows, for example before the first page arrives or when the query returns none.
        mAutoLoadListView.setEmptyView(emptyLayoutResource);
        listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(int count)
            {
                Log.e("wang", "onLoadMore-----> count = " + count);
                // Example: totalCount 23 gives totalPageCount 3, so load-more asks for pages 2 and
                // 3 and then stops at this check; after a refresh resets totalPageCount to 0,
                // load-more does nothing until a reply sets it.
                if (curPageIndex >= totalPageCount) {
                    listView.hideLoadingView();
                    mAutoLoadListView.onRefreshComplete();
                    return;
                } else {
                    // The page index is advanced before the request is sent. A request that ends
                    // in OnError rolls it back so the same page is requested again.
                    curPageIndex += 1;
                    requestResList();
                }
            }
        });
        mAutoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                Log.d("onRefresh", "onRefresh");
                // A refresh always restarts at page 1; the old rows stay on screen until the reply
                // arrives, because the clear happens in OnEnd.
                curPageIndex = 1;
                totalPageCount = 0;
                requestResList();
            }
        });
        // Tapping a row only logs its position; selection is done only through the row's checkbox.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.d("NetdiskFragment", "onItemClick:" + position);
                
            }
        });
    }
    
    
    /**
     * Ends any refresh that is still showing, hides the empty tip, and puts the list back into its
     * refreshing state so that the refresh listener reloads from page 1.
     */
    public void refreshResList(){
        mAutoLoadListView.onRefreshComplete();
        tvEmptyTip.setVisibility(View.GONE);
        mAutoLoadListView.setRefreshing();
    }
    
    /**
     * Asks the server for preview, play and thumbnail URLs for every loaded row whose format is
     * FMT01, FMT02 or FMT04, and writes each returned entry into the matching rows of
     * resourcesList so that the adapter can show thumbnails.
     */
    private void requestPlayprevList() {
        BaseWebLoadManager bllManager = new BaseWebLoadManager();
        bllManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                
            }

            @Override
            public void OnEnd(String result) {
                if(result != null){
                    try {
                        JSONObject json = new JSONObject(result);
                        // Rows are only updated when the result field equals this fixed code; any
                        // other code, or a null result, is dropped without a message.
                        if(json.optString("result").equals("000000")){
                            JSONArray jsonArray = json.optJSONObject("data").optJSONArray("playPrevAndThumb");
                            if(jsonArray != null){
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                                    PlayPreBean playpre = gson.fromJson(jsonObj.toString(), PlayPreBean.class);
                                    if(playpre != null){
                                        playpreList.add(playpre);
                                        // Every row whose resId equals the returned entry is
                                        // updated, not just the first, so the cost is entries
                                        // times rows on each reply.
                                        for (int j = 0; j < resourcesList.size(); j++) {
                                            if(resourcesList.get(j).resId.equals(playpre.resId)){
                                                resourcesList.get(j).thumbnailUrl = playpre.thumbnailUrl;
                                                resourcesList.get(j).prevUrl = playpre.prevUrl;
                                                resourcesList.get(j).playUrl = playpre.playUrl;
                                            }
                                        }
                                    }
                                }
                            }
                            // Called after the merge even when the array is missing, so the image
                            // and video rows rebind with any URLs they now have.
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
            }

            @Override
            public void OnError(String error) {
                // On failure the rows keep whatever URLs they already had; image rows with no
                // thumbnail then load the full file from the download URL in getView.
                ToastUtil.showLongToast(WorkChooseResourcesNetDiskActivity.this, "获取缩略图失败！");
                
            }
        });
        JSONObject params = new JSONObject();
        
        try {
            JSONArray resArray = new JSONArray();
            // Collects ids across the whole resourcesList, so after page 3 has loaded, the ids
            // from pages 1 to 3 are all sent again.
            for (int i = 0; i < resourcesList.size(); i++) {
                if(resourcesList.get(i).format.equals("FMT01") || resourcesList.get(i).format.equals("FMT02") || resourcesList.get(i).format.equals("FMT04")){
                    resArray.put(resourcesList.get(i).resId);
                }
            }
            // Any exception while building params is only printed, and the request is still sent
            // with whatever fields were added before it.
            params.put("type", "2");
            params.put("bcePicSpec", "1");
            params.put("resIdArr", resArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bllManager.startJsonLoad(HttpActions.NETDISK_GETPLAYPREV_URL, params);
    }
    
    /**
     * Sends the page query for curPageIndex and, on success, replaces (page 1) or extends (later
     * pages) resourcesList, then chains requestPlayprevList to fill in thumbnails.
     */
    private void requestResList() {
        BaseWebLoadManager bllManager = new BaseWebLoadManager();
        bllManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }
            @Override
            public void OnEnd(String result) {
                // The refresh and load-more spinners are stopped for every reply, including a null
                // or unparseable one, so the list is never left spinning after a response.
                mAutoLoadListView.onRefreshComplete();
                mAutoLoadListView.getRefreshableView().hideLoadingView();
                tvEmptyTip.setVisibility(View.VISIBLE);
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.optString("result").equals("000000")) {
                            JSONObject data = json.optJSONObject("data");
                            JSONArray jsonArray = data.optJSONArray("list");
                            // A missing totalCount throws JSONException, which the catch below
                            // turns into the failure toast; the rows already loaded are kept.
                            int totalCount = data.getInt("totalCount");
                            double nn = ((double) totalCount) / PAGE_SIZE;
                            // Dividing as a double and rounding up counts a partial last page, for
                            // example 20 gives 2 pages, 21 gives 3, and 0 gives 0.
                            totalPageCount = (int) Math.ceil(nn);
                            // The list is cleared only when page 1 comes back, so a refresh swaps
                            // all rows at once and later pages append to the end.
                            if (curPageIndex == 1) {
                                resourcesList.clear();
                            }
                            if (jsonArray != null) {
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                                    ResourcesBean resources = gson.fromJson(jsonObj.toString(), ResourcesBean.class);
                                    if (resources != null) {
                                        resourcesList.add(resources);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            // Started only after a successful page, so thumbnails are looked up
                            // for the rows this reply just added together with all earlier ones.
                            requestPlayprevList();
                        } else {
                            ToastUtil.showLongToast(WorkChooseResourcesNetDiskActivity.this,
                                    "获取资源列表失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLongToast(WorkChooseResourcesNetDiskActivity.this,
                                "获取资源列表失败，请检查您的网络状况");
                    }
                }
            }
            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(WorkChooseResourcesNetDiskActivity.this, error);
                // Page 1 is never lowered, so a failed refresh keeps curPageIndex at 1 and the
                // next attempt asks for the first page again.
                if (curPageIndex > 1) {
                    curPageIndex -= 1;
                }
                mAutoLoadListView.onRefreshComplete();
                mAutoLoadListView.getRefreshableView().hideLoadingView();
            }
        });
        JSONObject params = new JSONObject();
        
        // The query carries the fixed title filter from searchWord, empty tag and format filters,
        // and the user's person id, and the page object carries curPage and numPerPage.
        try {
            JSONObject query = new JSONObject();
            query.put("title", searchWord);
            query.put("tagName", "");
            query.put("format", "");
            query.put("userId", jyUser.getPersonid());
            params.putOpt("query", query);
            JSONObject page = new JSONObject();
            page.put("curPage", curPageIndex);
            page.put("numPerPage", PAGE_SIZE);
            params.putOpt("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bllManager.startJsonLoad(HttpActions.NETDISK_QUERY_RESOURCES, params);
    }
    

    /**
     * Binds one ResourcesBean per row, choosing one of four sub-layouts from its format, and keeps
     * each row's checkbox in step with selectedList.
     */
    private class ResourcesListAdapter extends ArchivesAutoLoadAdapter<ResourcesBean>
    {
        private BaseActivity context;
        private List<ResourcesBean> dataList;
        private JyUser mJyUser;
        
        public ResourcesListAdapter(BaseActivity context, List<ResourcesBean> listData)
        {
            super(context, listData);
            this.dataList = listData;
            this.context = context;
            mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        }
        
        @Override
        public int getSwipeLayoutResourceId(int position)
        {
            return 0;
        }
        
        @Override
        public int getCount()
        {
            // Counts come from dataList, which is the activity's resourcesList unless setList has
            // swapped in another list.
            return dataList.size();
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public ResourcesBean getItem(int position)
        {
            return dataList.get(position);
        }
        
        /**
         * After this call the adapter no longer reads the activity's resourcesList, so later
         * clears and appends there would not show until the same list is set again.
         */
        public void setList(List<ResourcesBean> list)
        {
            dataList = list;
            notifyDataSetChanged();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ResourcesBean resourcesInfo = dataList.get(position);
            // SimpleViewHolder reuses convertView when one is given, so every view set below may
            // still carry state from a row bound earlier.
            SimpleViewHolder holder = SimpleViewHolder.get(context, convertView, parent, R.layout.netdisk_resources_select_item);
            
            // 文本
            TextView tv_titleurl = holder.getView(R.id.tv_titleurl);
            TextView tv_contenturl = holder.getView(R.id.tv_contenturl);
            View layout_itemurl = holder.getView(R.id.layouturl);
            // 图片
            ImageView iv_imageimg = holder.getView(R.id.iv_imageimg);
            View layout_itemimg = holder.getView(R.id.layoutimg);
            //视频
            ImageView iv_imagevideo = holder.getView(R.id.iv_imagevideo);
            TextView tv_video_time = holder.getView(R.id.tv_video_timevideo);
            View layout_itemvideo = holder.getView(R.id.layoutvideo);
            //除上面三种以外的格式，包括文件
            TextView tv_titleother = holder.getView(R.id.tv_titleother);
            TextView tv_fileSize =  holder.getView(R.id.tv_fileSizeother);
            TextView tv_fileExt = holder.getView(R.id.tv_fileExtother);
            ImageView iv_icon = holder.getView(R.id.iv_iconother);
            View layout_itemother = holder.getView(R.id.layoutother);
            
            // The image is cleared and the placeholder shown again on every bind, so a reused row
            // never shows the last item's picture while the new one loads.
            iv_imageimg.setImageResource(R.color.transparent);
            final ImageView iv_noimagepreimg = holder.getView(R.id.iv_noimagepreimg);
            iv_noimagepreimg.setVisibility(View.VISIBLE);
            
            // Each branch makes exactly one of the four sub-layouts visible; format must be
            // non-null, and any value other than "0", FMT02 and FMT04 falls through to the file
            // layout.
            if (resourcesInfo.format.equals("0")) { //文本
                tv_titleurl.setText(resourcesInfo.title);
                tv_contenturl.setVisibility(View.GONE);
                layout_itemurl.setVisibility(View.VISIBLE);
                layout_itemimg.setVisibility(View.GONE);
                layout_itemvideo.setVisibility(View.GONE);
                layout_itemother.setVisibility(View.GONE);
            } else if (resourcesInfo.format.equals("FMT02")) {//图片
                layout_itemurl.setVisibility(View.GONE);
                layout_itemimg.setVisibility(View.VISIBLE);
                layout_itemvideo.setVisibility(View.GONE);
                layout_itemother.setVisibility(View.GONE); 
                // If the thumbnail step gave no URL, the full file is loaded from the download URL
                // plus resId; otherwise the thumbnail URL is used.
                if (resourcesInfo.thumbnailUrl == null
                        || resourcesInfo.thumbnailUrl.equals("")) {
                    String resUrl = HttpActions.NETDISK_FILEDOWNLOAD_URL
                            + resourcesInfo.resId;
                    ImageLoader.getInstance().displayImage(resUrl,
                            iv_imageimg, EyuApplication.displayOptions(true, true),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri,
                                        View view) {
                                }
                                @Override
                                public void onLoadingFailed(String imageUri,
                                        View view, FailReason failReason) {
                                }
                                @Override
                                public void onLoadingComplete(String imageUri,
                                        View view, Bitmap loadedImage) {
                                    // The placeholder is hidden only when loading completes; on
                                    // failure or cancel it stays over the empty image.
                                    iv_noimagepreimg.setVisibility(View.GONE);
                                }
                                @Override
                                public void onLoadingCancelled(String imageUri,
                                        View view) {
                                }
                            });
                } else {
                    ImageLoader.getInstance().displayImage(
                            resourcesInfo.thumbnailUrl, iv_imageimg,EyuApplication.displayOptions(true, true),  new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri,
                                        View view) {
                                }
                                @Override
                                public void onLoadingFailed(String imageUri,
                                        View view, FailReason failReason) {
                                }
                                @Override
                                public void onLoadingComplete(String imageUri,
                                        View view, Bitmap loadedImage) {
                                    iv_noimagepreimg.setVisibility(View.GONE);
                                }
                                @Override
                                public void onLoadingCancelled(String imageUri,
                                        View view) {
                                }
                            });
                }
                
            }  else if (resourcesInfo.format.equals("FMT04")) { //视频
                layout_itemurl.setVisibility(View.GONE);
                layout_itemimg.setVisibility(View.GONE);
                layout_itemvideo.setVisibility(View.VISIBLE);
                layout_itemother.setVisibility(View.GONE); 
                tv_video_time.setVisibility(View.GONE);
                    // A video row gets an image only when thumbnailUrl is set; the duration label
                    // is always hidden.
                    if (resourcesInfo.thumbnailUrl != null
                            && !resourcesInfo.thumbnailUrl.equals("")) {
                        ImageLoader.getInstance().displayImage(
                                resourcesInfo.thumbnailUrl, iv_imagevideo, EyuApplication.displayOptions(true, true));
                    }
                    
            }else{ //文件
                layout_itemurl.setVisibility(View.GONE);
                layout_itemimg.setVisibility(View.GONE);
                layout_itemvideo.setVisibility(View.GONE);
                layout_itemother.setVisibility(View.VISIBLE); 
                tv_titleother.setText(resourcesInfo.title);
                iv_icon.setBackgroundResource(resourcesInfo.getResourceIcon());
                // The size text comes from FileUtil.formatFileSize on fileLength taken as a long,
                // and fileExt must be non-null because it is upper-cased for the label.
                tv_fileSize.setText(FileUtil.formatFileSize(Long.valueOf(resourcesInfo.fileLength).longValue()));
                tv_fileExt.setText(resourcesInfo.fileExt.toUpperCase());
            }
            TextView tags = holder.getView(R.id.tv_tag);
            TextView source = holder.getView(R.id.tv_source);
            LinearLayout llbotton = holder.getView(R.id.bottom);
            LinearLayout lltop = holder.getView(R.id.top);
            
            // tagNameList must be non-null. Tags are joined with the ideographic comma, so the
            // list a, b, c shows as a、b、c with no separator after the last one, and with no tags
            // the whole bottom bar is hidden.
            if (resourcesInfo.tagNameList.size() > 0) {
                String tagsName = "";
                
                for (int i = 0; i < resourcesInfo.tagNameList.size(); i++) {
                    if (i < resourcesInfo.tagNameList.size() -1) {
                        tagsName += resourcesInfo.tagNameList.get(i) + "\u3001"; 
                    }else{
                        tagsName += resourcesInfo.tagNameList.get(i);
                    }
                }
                tags.setText("" + tagsName);
                llbotton.setVisibility(View.VISIBLE);
                tags.setVisibility(View.VISIBLE);
            } else {
                llbotton.setVisibility(View.GONE);
            }
            
            // A null or empty source hides the top bar and clears the text, so a reused row does
            // not keep the previous item's source.
            if (resourcesInfo.resSource == null
                    || resourcesInfo.resSource.equals("")) {
                lltop.setVisibility(View.GONE);
                source.setText("");
            } else {
                lltop.setVisibility(View.VISIBLE);
                source.setText("来源：" + resourcesInfo.resSource);
            }
            
            final CheckBox cbSelected = holder.getView(R.id.cb_select);
            // The old listener is removed before setChecked, or restoring the state of a reused
            // row would fire the previous item's listener and add or remove the wrong bean.
            cbSelected.setOnCheckedChangeListener(null);
            cbSelected.setChecked(containItem(resourcesInfo));
            cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Rows without a fid cannot be selected: a toast is shown and a fresh tick is
                    // turned back off before selectedList is touched.
                    if(TextUtils.isEmpty(resourcesInfo.fid)){
                        Toast.makeText(WorkChooseResourcesNetDiskActivity.this, "该类型暂不支持",  Toast.LENGTH_SHORT).show();
                        if(isChecked){
                            cbSelected.setChecked(false);
                        }
                        return;
                    }
                    if (isChecked) {
                        addSelectedItem(resourcesInfo);
                    } else {
                        removeSelectedItem(resourcesInfo);
                    }
                }
            });
            return holder.getConvertView();
        }
    }

    /**
     * Adds resInfo unless a bean with the same resId is already selected, refuses it once
     * selectedList has limitNum entries, and puts the new count into the right button's label.
     */
    private void addSelectedItem(ResourcesBean resInfo) {
        for(ResourcesBean bean : selectedList){
            if(resInfo.resId.equals(bean.resId)){
                return;
            }
        }
        if(selectedList.size() <limitNum){
            selectedList.add(resInfo);
            btnAdd.setText(String.format("添加(%d)", selectedList.size()));
        }else{
            ToastUtil.showLongToast(WorkChooseResourcesNetDiskActivity.this, "最多只能添加9个素材");
            // At the limit the checkbox has already been ticked by the user; rebinding the rows
            // makes getView call containItem, which is false for this item, so the box is
            // unchecked again.
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Removes the first selected bean with the same resId and updates the count in the label;
     * nothing happens if none matches.
     */
    private void removeSelectedItem(ResourcesBean resInfo) {
        for(ResourcesBean bean : selectedList){
            if(resInfo.resId.equals(bean.resId)){
                // The loop breaks right after removing, because going on iterating the list after
                // a remove would throw ConcurrentModificationException.
                selectedList.remove(bean);
                btnAdd.setText(String.format("添加(%d)", selectedList.size()));
                break;
            }
        }
        
    }
    
    /**
     * Matches by resId rather than by object, so selections stay ticked after a refresh rebuilds
     * resourcesList with new bean objects for the same resources.
     */
    private boolean containItem(ResourcesBean resInfo){
        for(ResourcesBean bean : selectedList){
            if(resInfo.resId.equals(bean.resId)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Sent as the title filter in every page query; nothing shown here changes it.
     */
    private String searchWord = "";
    /**
     * Instance initialisers run before onCreate, so this list already exists when initViews hands
     * it to the adapter, even though it is declared at the end of the class.
     */
    public ArrayList<ResourcesBean> resourcesList =new ArrayList<ResourcesBean>();//解析网盘返回的json得到的资源对象
    /**
     * Each successful preview reply appends its entries here, and nothing shown clears the list,
     * so it grows with every page loaded and every refresh.
     */
    public ArrayList<PlayPreBean> playpreList = new ArrayList<PlayPreBean>();
}
