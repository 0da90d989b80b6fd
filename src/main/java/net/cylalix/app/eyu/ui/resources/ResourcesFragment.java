/*
 * Runs the resources screen: a three-page pager of resource lists, a header for picking a textbook
 * and a chapter, a filter sheet, an upload sheet, a multi-select title bar and animations of a
 * marker view. On resume it loads the user's textbooks from the server and restores the saved book
 * and chapter positions. It then loads that book's chapters into a cache keyed by textbook id and
 * posts a Bundle on EventBus carrying the current chapter id. mBookIndex, mChapterBranchIndex and
 * needRefreshRes are the shared state: the popup's pickers change them, and its dismiss listener
 * posts the refresh when the flag is set. onActivityCreated binds views and the pager before the
 * fetches that onResume starts, and onPause writes the book list and positions to preferences.
 */
package net.cylalix.app.eyu.ui.resources;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.ResClassfication;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager.OnWebLoadListener;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.WorkAddBookActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkBookBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterBean;
import net.cylalix.app.eyu.ui.work.bean.WorkChapterNode;
import net.cylalix.app.eyu.ui.work.manager.WorkBookManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.MultiRadioGroup;
import net.cylalix.app.eyu.widget.SimpleBaseAdapter;
import net.cylalix.app.eyu.widget.tree.Node;
import net.cylalix.app.eyu.widget.tree.TreeListViewAdapter;
import net.cylalix.app.eyu.widget.tree.TreeListViewAdapter.OnTreeNodeClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so onClick dispatches the header bars, tabs, top
 * buttons, multi-select bar buttons and the popup's add-book entry by view id.
 */
public class ResourcesFragment extends Fragment implements OnClickListener {
    /**
     * Page type codes handed to the page factories in mFragments; the values 0, 1 and 2 equal the
     * pager positions of the three pages they create.
     */
    public static final int RESOURCES_TYPE_SELF = 0;
    public static final int RESOURCES_TYPE_SHARED = 1;
    public static final int RESOURCES_TYPE_TOP_QUALITY = 2;
    public static final int RESOURCES_TYPE_SCHOOL_BASED = 3;

    /**
     * Static handle to the live instance, set in onActivityCreated and cleared in onDestroyView,
     * so it is null while the fragment has no view.
     */
    public static ResourcesFragment self;
    /**
     * Set when a book or chapter pick can use cached chapters and needs no fetch; the popup's
     * dismiss listener posts a refresh only while it is true, and notifyResRefresh clears it
     * again.
     */
    public static boolean needRefreshRes = false;
    
    private BaseActivity mActivity;
    private JyUser mJyUser;
    private String mUserId;

    /**
     * Textbooks of the user in server order; mBookIndex points into it, and the saved position is
     * restored by book id after each load.
     */
    public ArrayList<WorkBookBean> mBookList = new ArrayList<WorkBookBean>();
    /**
     * Chapter lists cached per textbook id (getTextbookId), filled by getChapterData. A missing
     * key means that book's chapters were not fetched yet, which is how the book picker decides
     * between fetching and just flagging a refresh.
     */
    public HashMap<String, ArrayList<WorkChapterNode>> mNodeListArray = new HashMap<String, ArrayList<WorkChapterNode>>();
    /**
     * Resource categories from the server, refilled by getClassficationData; onResume fetches only
     * while this list is empty.
     */
    public List<ResClassfication> classficationList = new ArrayList<ResClassfication>();
    
    /**
     * Index of the current book in mBookList; the clamp after loading and the shift in delBook
     * keep it inside the list.
     */
    public int mBookIndex = 0;
    /**
     * Index into the current book's flat chapter list as the server sent it, not into the visible
     * tree rows; the chapter getters reset it to 0 when it is out of range.
     */
    public int mChapterBranchIndex = 0;
    
    /**
     * Category filter choice: 0 means nothing chosen, 1 to 6 map to CategoryIds[categoryIndex -
     * 1]; for example 3 selects rb_weike.
     */
    public int categoryIndex = 0;// 0 全部
    /**
     * Format filter choice: 0 means nothing chosen, 1 to 5 map to FormatIds[formatIndex - 1]; for
     * example 2 selects rb_doc.
     */
    public int formatIndex = 0;// 所有资源格式

    // 全部资源筛选器
    private final int[] CategoryIds = { R.id.rb_jiaoan, R.id.rb_xuean, R.id.rb_weike, R.id.rb_kejian, R.id.rb_xiti, R.id.rb_sucai };
    /**
     * Order matches the indices that the format listener in showFilterDialog writes, shifted by
     * one.
     */
    private final int[] FormatIds = { R.id.rb_image, R.id.rb_doc, R.id.rb_video, R.id.rb_audio, R.id.rb_animation };

    // UI
    private View mParentView;
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;
    private TextView tvBook, tvChapterBranch, multiTitle, collectAniView, btnCheckAll;
    private LinearLayout bookEmptyLayout, layoutBook, layoutChapterBranch, chapterParentLayout;
    private ImageView btnMultiselect, btnUpload;
    public ImageButton btnFilter;
    /**
     * Screen height in pixels, read once in initParams.
     */
    public int mScreenHeight;
    /**
     * Book/chapter popup, built lazily by initSelectChapterDialog on first use and reused
     * afterwards; its content view is chapterDialogParentView.
     */
    private PopupWindow selectChapterDialog;
    
    /**
     * Titles returned by getPageTitle; mTitles, mTitleIds and mFragments are parallel arrays
     * indexed by pager position.
     */
    private String[] mTitles = new String[] { "我的资源", "共享资源", "精品资源" };
    /**
     * Header tab ids; onPageSelected recolors the entries at the old and the new paperIndex.
     */
    private int[] mTitleIds = new int[] { R.id.tv_my, R.id.tv_shared, R.id.tv_boutique };
    /**
     * Built once with the fragment. The adapter hands out these instances, or puts in their
     * place the pages the fragment manager restores, and the multi-select helpers cast
     * mFragments[0] to ResourcesBaseFrament, so slot 0 must stay that type.
     */
    private Fragment[] mFragments = new Fragment[] { ResourcesBaseFrament.newInstance(RESOURCES_TYPE_SELF), ResourcesSharedFragment.newInstance(RESOURCES_TYPE_SHARED), ResourcesSharedFragment.newInstance(RESOURCES_TYPE_TOP_QUALITY) };
    
    /**
     * True while page 0's multi-select popup is open; openMultiWindow sets it, closeMultiWindow
     * and multiWindowCloseListener clear it.
     */
    public boolean isStateMultiselect = false;// 是否多选状态
    /**
     * Current pager position, changed only in onPageSelected; tab clicks compare against it to
     * skip switching to the page already shown.
     */
    public int paperIndex = 0;// 当前item序号 0 - 2
    
    /**
     * Header label and bar styled as active while the popup is open, kept so
     * cleanLastSelectedChapterTV can restore them on dismiss.
     */
    TextView lastSelectedChapterTV = null;// 最近被选中的章节Title
    LinearLayout lastSelectedChapterLayout = null;// 最近被选中的布局
	/**
	 * Root of the popup content; the list, empty text, divider lines and add-book entry are looked
	 * up from it on every show.
	 */
	View chapterDialogParentView = null;

    /**
     * Fragment的UI设置在onActivityCreated中完成
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host is cast to BaseActivity because every load callback uses its showDialog,
        // isDialogShowing and dismissdialog.
        mActivity = (BaseActivity) getActivity();
        mParentView = getView();
        
        // Pairs with the unregister in onDestroyView. It makes onEventMainThread receive every
        // Bundle posted on the default bus, including the ones this class posts from
        // notifyResRefresh.
        EventBus.getDefault().register(this);// 注册EventBus
                
        self = this;
        
        // Order matters: initParams loads the user id that the book query sends, initViews binds
        // the views the load callbacks change, and initViewPager sets up the pager whose
        // visibility those callbacks toggle.
        initParams();
        initViews();
        initViewPager();
        
        // Records the "my resources" event here because page 0 is shown first without any page
        // change.
        UmengEvent.addResourceEvent(mActivity, "action_resource_main_my");// 统计事件
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Books are fetched only while none are loaded, so coming back keeps the loaded list and
        // indices; an empty or failed result leaves the list empty and the next resume fetches
        // again.
        if (mBookList.size() == 0) {
            getBookData();
        }
        
        // Categories follow the same rule: fetched only while the list is empty.
        if (classficationList.size() == 0) {
            getClassficationData();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // The book list is written only when non-empty, and the indices only while mBookIndex is
        // inside the list.
        saveBookListData();
        saveChapterIndex();
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Events posted after this point are no longer delivered here; self is cleared at the same
    	// time.
    	EventBus.getDefault().unregister(this);
    	self = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; onActivityCreated reads the view back through getView().
        return inflater.inflate(R.layout.fragment_resources, null);
    }
    
    private void initParams() {
        // Reads the saved user object; its person id keys the book query, the saved preferences
        // and the gallery intent.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();

        mScreenHeight = DisplayUtil.getScreenHeight(getActivity());
    }
    
    private void initViews() {
        // 初始化UI控件
        bookEmptyLayout = (LinearLayout) mParentView.findViewById(R.id.lay_book_empty);
        tvBook = (TextView) mParentView.findViewById(R.id.tv_chapter1);
        tvChapterBranch = (TextView) mParentView.findViewById(R.id.tv_chapter2);
        layoutBook = (LinearLayout) mParentView.findViewById(R.id.layout_chapter1);
        layoutChapterBranch = (LinearLayout) mParentView.findViewById(R.id.layout_chapter2);
        btnFilter = (ImageButton) mParentView.findViewById(R.id.btn_filter);
        btnMultiselect = (ImageView) mParentView.findViewById(R.id.btn_multiselect);
        btnUpload = (ImageView) mParentView.findViewById(R.id.btn_upload);
        multiTitle = (TextView) mParentView.findViewById(R.id.multi_title);
        collectAniView = (TextView) mParentView.findViewById(R.id.collect_ani);
        btnCheckAll = (TextView) mParentView.findViewById(R.id.btn_check_all);
        chapterParentLayout = (LinearLayout) mParentView.findViewById(R.id.layout_chapter_parent);

        // Every click target routes to onClick; leftBtn finishes the host activity and is hidden
        // below when the host is MainActivity.
        mParentView.findViewById(R.id.leftBtn).setOnClickListener(this);
        mParentView.findViewById(R.id.btn_add_book).setOnClickListener(this);
        mParentView.findViewById(R.id.layout_chapter1).setOnClickListener(this);
        mParentView.findViewById(R.id.layout_chapter2).setOnClickListener(this);
        btnCheckAll.setOnClickListener(this);
        mParentView.findViewById(R.id.btn_cancel).setOnClickListener(this);

        mParentView.findViewById(R.id.tv_my).setOnClickListener(this);
        mParentView.findViewById(R.id.tv_shared).setOnClickListener(this);
        mParentView.findViewById(R.id.tv_boutique).setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnMultiselect.setOnClickListener(this);
        btnUpload.setOnClickListener(this);

        if (mActivity instanceof MainActivity) {
            mParentView.findViewById(R.id.leftBtn).setVisibility(View.GONE);// MainActivity中"返回"按钮隐藏
        }
    }

    private void initViewPager() {
        // ViewPager
        mAdapter = new MyPagerAdapter(mActivity.getSupportFragmentManager());
        // The pager is looked up in the whole activity window, not in mParentView.
        mViewPager = (ViewPager) mActivity.findViewById(R.id.pager);
        // A limit of 2 keeps all three pages alive, so switching tabs does not recreate a page or
        // lose its list.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new MyPagerChangeListener());
    }
    
    /**
     * Loads resource categories with an empty JSON body. A null result or parse error shows a
     * toast; another result code only closes the wait dialog and keeps the old list.
     */
    private void getClassficationData() {
        // 从网上获取资源分类
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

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
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // Only result "000000" is parsed; each element of data is turned into a
                        // ResClassfication by Gson from its JSON text.
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONArray array = jsonObject.optJSONArray("data");
                            // Cleared only after the result check, so a rejected response keeps
                            // the earlier categories.
                            classficationList.clear();
                            Gson gson = new Gson();
                            for (int i = 0; i < array.length(); i++) {
                                ResClassfication classfication = gson.fromJson(array.optJSONObject(i).toString(), ResClassfication.class);
                                classficationList.add(classfication);
                            }

                        } else {
                            if (!mActivity.isFinishing()) {
                                mActivity.dismissdialog();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, "获取资源分类失败");
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.showLongToast(mActivity, "获取资源分类失败");
                }
            }
        });
        manager.startWorkJSONObjectLoad(HttpActions.GET_RESOURCES_CLASSFICATION, new JSONObject());
    }

    /**
     * Fetches the user's textbooks, restores the saved book and chapter positions, and chains into
     * getChapterData for the selected book; an empty list switches to the empty-state layout
     * instead.
     */
    public void getBookData() {
        // 从网上获取教材
        WorkBookManager manager = new WorkBookManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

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
                // Cleared before any check, so a null result or rejected code leaves the list
                // empty and onResume fetches again next time.
                mBookList.clear();
                if (!mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                }

                if (result != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONArray array = jsonObject.optJSONArray("data");
                            mBookList.addAll(WorkBookBean.paserList(array));
                            
                            // 更新教材列表
                            if (!mBookList.isEmpty()) {      
                                // Must run after addAll: readLastBookIndex resolves the saved book
                                // id against the fresh list.
                                readChapterIndex();
                                
                                if (mViewPager.getVisibility() != View.VISIBLE) {
                                    mViewPager.setVisibility(View.VISIBLE);
                                }
                                if (bookEmptyLayout.getVisibility() == View.VISIBLE) {
                                    bookEmptyLayout.setVisibility(View.GONE);
                                }

                                // Clamp for a saved index that no longer fits; for example index 4
                                // with 3 books becomes 0.
                                if (mBookIndex >= mBookList.size()) {
                                    mBookIndex = 0;
                                }
                                // The chapters it loads land in mNodeListArray and then trigger
                                // either a popup rebuild or a page refresh.
                                getChapterData(mBookIndex);
                                tvBook.setText(mBookList.get(mBookIndex).getTextbookName());
                            } else {
                                // With no books the pager is made INVISIBLE rather than GONE, and
                                // the add-book prompt is shown.
                                bookEmptyLayout.setVisibility(View.VISIBLE);
                                mViewPager.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (!mActivity.isFinishing()) {
                                mActivity.dismissdialog();
                            }
                        }
                    } catch (JSONException e) {
                        ToastUtil.showLongToast(mActivity, "获取数据失败，请检查您的网络状况");
                        e.printStackTrace();
                    }
                }
            }
        });
        manager.queryBook(mUserId);
    }

    /**
     * Fetches the chapter list of mBookList[bookIndex], caches it by textbook id and then either
     * rebuilds the open popup or tells the pages to reload; the chapter label is refreshed
     * whatever the outcome.
     */
    public void getChapterData(final int bookIndex) {
        // 获取章节信息
        WorkBookManager manager = new WorkBookManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                // Calls showDialog only when no dialog is already showing.
                if (!mActivity.isFinishing()) {
                    if (!mActivity.isDialogShowing()) {
                        mActivity.showDialog("请稍候");
                    }
                }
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
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            JSONObject object = jsonObject.optJSONObject("data");
                            // data.list holds the flat chapter rows; when it is absent the cache
                            // is left as is and no refresh is posted.
                            JSONArray array = object.optJSONArray("list");
                            ArrayList<WorkChapterNode> nodeList = new ArrayList<WorkChapterNode>();
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject chapterData = array.optJSONObject(i);
                                    WorkChapterBean bean = WorkChapterBean.paserBean(chapterData);
                                    // Each node carries its own chapter id and its parent's id,
                                    // both copied from the parsed bean.
                                    WorkChapterNode node = new WorkChapterNode();// 章节树
                                    node.set_id(bean.getChapterId());
                                    node.setParentId(bean.getChapterPid());
                                    node.setBean(bean);
                                    nodeList.add(node);
                                }
                                // The key comes from the index captured when the request was made.
                                String bookID = mBookList.get(bookIndex).getTextbookId();

                                // An existing list is refilled in place, so a list reference taken
                                // earlier from getCurBookNodes sees the new chapters.
                                if (mNodeListArray.get(bookID) != null) {
                                    mNodeListArray.get(bookID).clear();
                                    mNodeListArray.get(bookID).addAll(nodeList);
                                } else {
                                    mNodeListArray.put(bookID, nodeList);
                                }
                                
                                // With the popup open its chapter list is rebuilt from the new
                                // cache; otherwise the pages get a refresh with the current
                                // chapter id.
                                if (selectChapterDialog != null && selectChapterDialog.isShowing()) {
                                    showSelectChapterDialog(R.id.layout_chapter2);// 更新小节列表
                                } else {
                                    notifyResRefresh();
                                }
                            }
                        } else {
                            ToastUtil.showLongToast(mActivity, "获取教材数据失败，请检查您的网络状况");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLongToast(mActivity, "获取教材数据失败，请检查您的网络状况");
                    }
                }
                // Runs after success and failure alike, so the bar shows either the chapter title
                // or the placeholder text.
                refreshChapterView();
            }
        });
        manager.queryChapter(mBookList.get(bookIndex).getTextbookId());
    }
    
    /**
     * Posts a Bundle with ResListRefresh true, the current chapter id (null with no chapters) and
     * resType -1. This fragment's own onEventMainThread also receives it, but finds neither of its
     * flags set and does nothing.
     */
    private void notifyResRefresh() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("ResListRefresh", true);
        bundle.putString("ChapterId", getCurChapterId());
        bundle.putInt("resType", -1);
        EventBus.getDefault().post(bundle);
        
        // Cleared after posting so the popup's dismiss listener does not post the same refresh
        // again.
        needRefreshRes = false;
    }
    
    /**
     * Returns the chapter id at mChapterBranchIndex in the current book's cached list, or null
     * when that list is missing or empty. An out-of-range index is reset to 0 as a side effect:
     * with 5 chapters and index 7 it returns the first chapter's id. With no books getCurBookNodes
     * throws, and the catch returns null, which onClick treats as "no book yet".
     */
    public String getCurChapterId() {
        try {
            ArrayList<WorkChapterNode> chapterNode = getCurBookNodes();
            
            String chapterId = null;
            if (chapterNode != null && chapterNode.size() > 0) {
                if (mChapterBranchIndex >= 0 && mChapterBranchIndex < chapterNode.size()) {
                    chapterId = chapterNode.get(mChapterBranchIndex).getBean().getChapterId();
                } else {
                    mChapterBranchIndex = 0;
                    chapterId = chapterNode.get(mChapterBranchIndex).getBean().getChapterId();
                }
            }
            return chapterId;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup and the same reset of an out-of-range index as getCurChapterId, returning the
     * chapter title instead of the id.
     */
    public String getCurChapterName() {
        try {
            ArrayList<WorkChapterNode> chapterNode = getCurBookNodes();
            
            String chapterName = null;
            if (chapterNode != null && chapterNode.size() > 0) {
                if (mChapterBranchIndex >= 0 && mChapterBranchIndex < chapterNode.size()) {
                    chapterName = chapterNode.get(mChapterBranchIndex).getBean().getChapterTitle();
                } else {
                    mChapterBranchIndex = 0;
                    chapterName = chapterNode.get(mChapterBranchIndex).getBean().getChapterTitle();
                }
            }
            return chapterName;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Text for the chapter bar: the current chapter title, or the placeholder when no chapters are
     * cached or no book exists.
     */
    private String getChapterBranchText() {
        try {
            ArrayList<WorkChapterNode> chapterNode = getCurBookNodes();
            
            String chapterName = "请选择章节";
            if (chapterNode != null && chapterNode.size() > 0) {
                if (mChapterBranchIndex >= 0 && mChapterBranchIndex < chapterNode.size()) {
                    chapterName = chapterNode.get(mChapterBranchIndex).getBean().getChapterTitle();
                } else {
                    mChapterBranchIndex = 0;
                    chapterName = chapterNode.get(mChapterBranchIndex).getBean().getChapterTitle();
                }
            }
            return chapterName;

        } catch (Exception e) {
            e.printStackTrace();
            return "请选择章节";
        }
    }

    // 刷新教材列表
    private void refreshBookView() {
        // Expects mBookIndex to be inside mBookList.
        tvBook.setText(mBookList.get(mBookIndex).getTextbookName());
    }

    // 刷新章节列表
    private void refreshChapterView() {
        tvChapterBranch.setText(getChapterBranchText());
    }

    @Override
    public void onClick(View v) {
        // lay_add_book belongs to the popup, which registers this fragment as its click listener
        // in initSelectChapterDialog.
        switch (v.getId()) {
            case R.id.leftBtn:
                mActivity.finish();
                break;
            case R.id.btn_cancel:// MultiWindow Cancel按钮
                closeMultiWindow();
                break;
            case R.id.btn_upload:// 添加资源按钮
                // A null chapter id covers both "no book" and "chapters not loaded", so uploading
                // needs a loaded chapter.
                if (getCurChapterId() != null) {
                    showUploadDialog();
                } else {
                    ToastUtil.showLongToast(mActivity, "请先添加教材");
                }
                break;
            case R.id.btn_multiselect:// 多选按钮
                // Ignored while the multi-select popup is already open.
                if (!isStateMultiselect) {
                    openMultiWindow();
                }
                break;
            case R.id.lay_add_book:
            case R.id.btn_add_book:
                // The popup is closed before starting the add-book screen; the new book comes back
                // through onEventMainThread.
                if (selectChapterDialog != null && selectChapterDialog.isShowing()) {
                    selectChapterDialog.dismiss();
                }
                startAddBookActivity();
                UmengEvent.addResourceEvent(mActivity, "action_resource_add_material");
                break;
            case R.id.btn_filter:
                showFilterDialog();
                break;
            case R.id.btn_check_all:// 全选
                multiWindowSelectAll();
                break;
            case R.id.tv_my:
                // The switch is animated and skipped for the current page; paperIndex itself is
                // updated in onPageSelected.
                if (paperIndex != 0) {
                    mViewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.tv_shared:
                if (paperIndex != 1) {
                    mViewPager.setCurrentItem(1, true);
                }
                break;
            case R.id.tv_boutique:
                if (paperIndex != 2) {
                    mViewPager.setCurrentItem(2, true);
                }
                break;
            case R.id.layout_chapter1:
                showSelectChapterDialog(R.id.layout_chapter1);
                break;
            case R.id.layout_chapter2:
                showSelectChapterDialog(R.id.layout_chapter2);
                break;
        }
    }

    private void startAddBookActivity() {
        // 启动添加教材Activity
        Intent intent = new Intent(getActivity(), WorkAddBookActivity.class);
        startActivity(intent);
    }

    // 显示资源筛选对话框
    private void showFilterDialog() {
        // Builds a fresh action sheet on each opening. The two radio groups start from
        // categoryIndex and formatIndex and write back into them on every change, so the choice
        // carries over to the next opening.
        final Dialog dialog = new Dialog(getActivity(), R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_resources_filter, null);
        // A minimum width far beyond any screen width makes the sheet as wide as the dialog window
        // allows.
        layout.setMinimumWidth(10000);

        // 资源类别 RadioGroup
        MultiRadioGroup RgCategory = (MultiRadioGroup) layout.findViewById(R.id.rg_category);
        // Index 0 leaves all buttons unchecked; index n checks the button at CategoryIds[n - 1].
        if (categoryIndex != 0) {
            RadioButton button = (RadioButton) RgCategory.findViewById(CategoryIds[categoryIndex - 1]);
            button.setChecked(true);
        }
        RgCategory.setOnCheckedChangeListener(new MultiRadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(MultiRadioGroup group, int checkedId) {
                // Maps the checked id back to 1..6 in CategoryIds order; an unknown id leaves the
                // index unchanged.
                switch (checkedId) {
                    case R.id.rb_jiaoan:
                        categoryIndex = 1;
                        break;
                    case R.id.rb_xuean:
                        categoryIndex = 2;
                        break;
                    case R.id.rb_weike:
                        categoryIndex = 3;
                        break;
                    case R.id.rb_kejian:
                        categoryIndex = 4;
                        break;
                    case R.id.rb_xiti:
                        categoryIndex = 5;
                        break;
                    case R.id.rb_sucai:
                        categoryIndex = 6;
                        break;
                    default:
                        break;
                }
            }
        });

        // 资源格式 RadioGroup
        MultiRadioGroup RgFormat = (MultiRadioGroup) layout.findViewById(R.id.rg_format);
        // Same rule as the category group: index n checks FormatIds[n - 1].
        if (formatIndex != 0) {
            RadioButton button = (RadioButton) RgFormat.findViewById(FormatIds[formatIndex - 1]);
            button.setChecked(true);
        }
        RgFormat.setOnCheckedChangeListener(new MultiRadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(MultiRadioGroup group, int checkedId) {
                // Maps the checked id back to 1..5 in FormatIds order; an unknown id leaves the
                // index unchanged.
                switch (checkedId) {
                    case R.id.rb_image:
                        formatIndex = 1;
                        break;
                    case R.id.rb_doc:
                        formatIndex = 2;
                        break;
                    case R.id.rb_video:
                        formatIndex = 3;
                        break;
                    case R.id.rb_audio:
                        formatIndex = 4;
                        break;
                    case R.id.rb_animation:
                        formatIndex = 5;
                        break;
                    default:
                        break;
                }
            }
        });

        // 调整位置
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Places the sheet at the top-left with y at the filter button's bottom edge, which
        // getBottom measures in the button's parent coordinates; onWindowAttributesChanged applies
        // the changed attributes.
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        lp.x = 0;
        lp.y = btnFilter.getBottom();
        dialog.onWindowAttributesChanged(lp);

        dialog.setCanceledOnTouchOutside(true);// 外部点击取消
        dialog.setContentView(layout);
        dialog.show();
    }
    
	/**
	 * Builds the popup once: it sizes the content to the space below the book bar, sets the
	 * background and animation style, and wires the dismiss and touch handling.
	 * showSelectChapterDialog calls it only while selectChapterDialog is null.
	 */
	private void initSelectChapterDialog() {
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		chapterDialogParentView = inflater.inflate(R.layout.dialog_resources_select_chapter, null);
		selectChapterDialog = new PopupWindow(chapterDialogParentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Lets the popup take focus from the current window.
		selectChapterDialog.setFocusable(true); // 设置PopupWindow可获得焦点
		
        Rect viewRect = new Rect();
        layoutBook.getGlobalVisibleRect(viewRect);
        Rect outRect = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        
        chapterDialogParentView.setMinimumWidth(10000);
        // Space below the book bar: top is the bar's bottom measured from the visible frame's top.
        // With frame top 50, frame bottom 1920 and bar bottom 250, top is 200 and dialogHeight is
        // 1920 - 50 - 200 = 1670.
        int top = viewRect.bottom - outRect.top;
        int dialogHeight = outRect.bottom - outRect.top - top;
        chapterDialogParentView.setMinimumHeight(dialogHeight);
        
		
        chapterDialogParentView.findViewById(R.id.lay_add_book).setOnClickListener(this);
        LinearLayout layout1 = (LinearLayout) chapterDialogParentView.findViewById(R.id.layout1);

        // layout1 gets the same height so the list area fills the space below the bar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout1.getLayoutParams();
        layoutParams.height = dialogHeight;
		
		// This drawable is the popup window's own background; the content view's color is set
		// separately, after showing.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		selectChapterDialog.setBackgroundDrawable(dw);
		
		selectChapterDialog.setAnimationStyle(R.style.ResourcesChapterDialogAnimation);
		selectChapterDialog.setContentView(chapterDialogParentView);
		
		// PopupWindow关闭事件
		selectChapterDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resets the delayed background color so the next show starts without it, restores
				// the header styling, and posts a pending refresh only when a pick set
				// needRefreshRes.
				chapterDialogParentView.setBackgroundColor(0x00000000);// 设置背景色
				cleanLastSelectedChapterTV();
				
				if (needRefreshRes) {
				    notifyResRefresh();
				}
			}
		});
		
		// 点击任意区域关闭弹窗
		chapterDialogParentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that reaches the root closes the popup; returning false leaves the
				// event unconsumed.
				selectChapterDialog.dismiss();
				return false;
			}
		});
	}
	
	// 显示教材/章节对话框
	private void showSelectChapterDialog(final int clickId) {
	    // Fills the shared popup with either the book list (clickId layout_chapter1) or the
	    // current book's chapter tree (layout_chapter2), then shows it if hidden. getChapterData
	    // also calls it with layout_chapter2 to rebuild an open popup; that path swaps the content
	    // without showing it again.
	    if (isStateMultiselect) {
	        // Multi-select and the popup are not left open together.
	        closeMultiWindow();// 关闭多选对话框
	    }
	    
		if (selectChapterDialog == null) {
		    initSelectChapterDialog();
		}

        TextView chapterTV = null;
        ListView listview = (ListView) chapterDialogParentView.findViewById(R.id.list_view);
        TextView emptyView = (TextView) chapterDialogParentView.findViewById(R.id.layout_empty);
        View line1 = chapterDialogParentView.findViewById(R.id.line1);
        View line2 = chapterDialogParentView.findViewById(R.id.line2);

        if (R.id.layout_chapter1 == clickId) {
            chapterTV = (TextView) mParentView.findViewById(R.id.tv_chapter1);
            chapterDialogParentView.findViewById(R.id.lay_add_book).setVisibility(View.VISIBLE);
            // Book mode: the add-book entry is visible and the current book is highlighted by
            // index.
            listview.setAdapter(new MyBookSelectAdapter(mActivity, mBookList, mBookIndex));
            listview.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				    if (R.id.layout_chapter1 == clickId) {
	                    // The current book cannot be deleted this way; any other row asks for
	                    // confirmation, then closes the popup and calls delBook. Returning true
	                    // consumes the long press so no item click follows.
	                    if (position != mBookIndex) {
	                        final WorkBookBean bookBean = mBookList.get(position);
	                        final String bookName = bookBean.getTextbookName();
	                        final int position1 = position;
	                        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(getActivity());
	                        dialogBuilder
	                                .withTitle("删除" + bookName + "？")
	                                .withMessage(null)
	                                .withDividerColor(null)
	                                .withButtonLeftText("取消")
	                                .withButtonRightText("删除")
	                                .setButtonLeftClick(new OnClickListener() {
	                                    @Override
	                                    public void onClick(View v) {
	                                        dialogBuilder.dismiss();
	                                    }
	                                })
	                                .setButtonRightClick(new OnClickListener() {
	                                    @Override
	                                    public void onClick(View v) {
	                                        dialogBuilder.dismiss();
	                                        selectChapterDialog.dismiss();
	                                        delBook(bookBean, position1);
	                                    }
	                                }).show();
	                        return true;
	                    }
	                }
				    
					return false;
				}
			});
            listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking another book resets the chapter to the first; picking the same book
                    // keeps the chapter.
                    if (mBookIndex != position) {
                        mBookIndex = position;
                        mChapterBranchIndex = 0;
                    }
                    refreshBookView();
                    refreshChapterView();

                    // Uncached chapters are fetched, and because the popup closes right after, the
                    // fetch result posts the refresh itself; cached chapters only set
                    // needRefreshRes so the dismiss listener posts it.
                    if (getCurBookNodes() == null) {
                        getChapterData(mBookIndex);
                    } else {
                        needRefreshRes = true;
                    }
                    selectChapterDialog.dismiss();
                }
            });

            emptyView.setText("暂无教材，赶紧添加您的教材");            
            line1.setVisibility(View.INVISIBLE);
            line2.setVisibility(View.VISIBLE);
        } else {
            // Chapter mode has no long-press delete, so the listener left by book mode is removed
            // from the shared list view.
            listview.setOnItemLongClickListener(null);
            // 没有教材
            if (mBookList.size() == 0) {
                chapterTV = (TextView) mParentView.findViewById(R.id.tv_chapter2);
                chapterDialogParentView.findViewById(R.id.lay_add_book).setVisibility(View.VISIBLE);
                listview.setAdapter(new MyBookSelectAdapter(mActivity, mBookList, mBookIndex));
                emptyView.setText("暂无教材，赶紧添加您的教材");
            } else {
            	// 有教材
                chapterTV = (TextView) mParentView.findViewById(R.id.tv_chapter2);
                chapterDialogParentView.findViewById(R.id.lay_add_book).setVisibility(View.GONE);
                try {
                    // A book whose chapters are not cached shows an empty tree rather than
                    // failing.
                    ArrayList<WorkChapterNode> tempList = getCurBookNodes();
                    if (tempList == null) {
                    	tempList = new ArrayList<WorkChapterNode>();
                    }

                    // The tree starts at expand level 0.
                    MyChapterSelectAdapter chooseCourseAdapter = new MyChapterSelectAdapter(listview, mActivity, tempList, 0);
                    chooseCourseAdapter.setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
                        @Override
                        public void onClick(Node node, int position) {
                            // The tapped node's chapter id is searched in the flat cached list to
                            // set mChapterBranchIndex; a match at element 4 sets it to 4. Without
                            // a match the index stays and the popup still closes.
                            WorkChapterBean nodeBean = (WorkChapterBean) node.getObject();
                            String chapterId = nodeBean.getChapterId();

                            ArrayList<WorkChapterNode> nodelist = getCurBookNodes();
                            for (int i = 0; i < nodelist.size(); i++) {
                                if (chapterId.equals(nodelist.get(i).getBean().getChapterId())) {
                                    mChapterBranchIndex = i;
                                    needRefreshRes = true;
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
		
		
		// Both modes assign chapterTV above, so a header label is always passed here.
		setSelectedChapterTV(chapterTV, (LinearLayout) mParentView.findViewById(clickId));// 修改选中的章节
		
		// The list view is reused, so the empty view is attached once; its text is set per mode
		// above.
		if (listview.getEmptyView() == null) {
		    listview.setEmptyView(emptyView);

		}
		
		// When the popup is already showing, only its content was replaced; it is not shown a
		// second time.
		if (!selectChapterDialog .isShowing()) {		
	        chapterDialogParentView.setBackgroundColor(0x00000000);// 设置背景色

	        // Below Android 7.0 the popup drops down from chapterParentLayout; from 7.0 on it is
	        // placed at an absolute y equal to the book bar's bottom on screen.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                selectChapterDialog.showAsDropDown(chapterParentLayout);
            } else {
                Rect viewRect = new Rect();
                layoutBook.getGlobalVisibleRect(viewRect);
                selectChapterDialog.showAtLocation(chapterParentLayout, Gravity.NO_GRAVITY, 0, viewRect.bottom);
            }
			
			// 设置对话框背景色渐变
            chapterDialogParentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chapterDialogParentView.setBackgroundColor(0x48000000);// 设置背景色
                }
            }, 300);			
		}
	}
    
    // 修改选中的(教材/章节)
    private void setSelectedChapterTV(TextView chapterTV, LinearLayout layout) {
        // Clears the earlier styling first, so only one header bar is styled as active at a time.
        cleanLastSelectedChapterTV();
		
		chapterTV.setTextColor(0xFF45C018);
		chapterTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.resources_chapter_arrow_up), null); // 设置右侧图标
		layout.setBackgroundColor(0xFFF9F9F9);// 设置背景色
		
		lastSelectedChapterTV = chapterTV;
		lastSelectedChapterLayout = layout;
    }
    
    private void cleanLastSelectedChapterTV() {
		// 重置上一个选中教材/章节
		if (lastSelectedChapterTV != null) {
		    lastSelectedChapterTV.setTextColor(0xFF888888);// 设置字体颜色
		    lastSelectedChapterTV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.resources_chapter_arrow_down), null); // 设置右侧图标
			lastSelectedChapterTV = null;
		}

		if (lastSelectedChapterLayout != null) {
		    lastSelectedChapterLayout.setBackgroundColor(0xFFFFFFFF);//	设置背景色
		    lastSelectedChapterLayout = null;
		}
    }
    
    /**
     * Lists book names with 20 dp left padding; the row whose position equals selectedId gets the
     * highlight color. selectedId is fixed when built, so a new adapter is made on each opening.
     */
    public class MyBookSelectAdapter extends SimpleBaseAdapter<WorkBookBean> {
        private int unitPadding;
        int selectedId;
        
        public MyBookSelectAdapter(Context context, List<WorkBookBean> data, int selectedId) {
            super(context, data);
            unitPadding = DisplayUtil.dip2px(context, 20);
            
            this.selectedId = selectedId;
        }

        @Override
        public int getItemResource() {
            return R.layout.item_chapter_select_list;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            TextView tv = (TextView) holder.getView(R.id.tv);
            tv.setText(data.get(position).getTextbookName());
            tv.setPadding(unitPadding, 0, 0, 0);
            if (selectedId == position) {
                tv.setTextColor(0xFF45C018);
            } else {
                tv.setTextColor(0xFF212121);
            }
            return convertView;
        }
    }

    /**
     * Draws the chapter tree rows supplied by TreeListViewAdapter with guide lines on the left;
     * the row matching getCurChapterId is highlighted, and tapping the left area toggles
     * expansion.
     */
    public class MyChapterSelectAdapter extends TreeListViewAdapter<WorkChapterNode> {

	    private Node selectedNode = null;
	    
        public MyChapterSelectAdapter(ListView mTree, Context context, List<WorkChapterNode> datas, int defaultExpandLevel)
                throws IllegalArgumentException, IllegalAccessException {
            super(mTree, context, datas, defaultExpandLevel);
        }
        
        @Override
        public View getConvertView(List<Node> nodes, Node node, final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.resources_item_book_select_list, null);
                holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
                holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
                holder.line_bottom = convertView.findViewById(R.id.line_bottom);
                holder.line_left_top = convertView.findViewById(R.id.line_left_top);
                holder.line_left_bottom = convertView.findViewById(R.id.line_left_bottom);
                holder.layout_left = convertView.findViewById(R.id.layout_left);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 处理树视图 左侧树状
            final int level = node.getLevel();
            boolean isExpand = node.isExpand();
            int size = nodes.size();
            // isEnd marks a row that closes its branch: the last row counts only when it is a
            // leaf, and any other row counts when the next row is top-level. For rows [A(0),
            // A1(1), B(0)], A1 is an end row because B follows at level 0.
            boolean isEnd = false;// 最后一列
            if (position + 1 == size) {
                isEnd = node.isLeaf();
            } else if (position + 1 < size) {
                Node nextNode = nodes.get(position + 1);
                if (nextNode.getLevel() == 0) {
                    isEnd = true;
                }
            }

            // getNodeChapterId returns "" for a null node.
            if (getCurChapterId().equals(getNodeChapterId(node))) {
                holder.tv_group_name.setTextColor(0xFF45C018);// 设置字体颜色
            } else {
                holder.tv_group_name.setTextColor(0xFF212121);// 设置字体颜色
            }

            // Rows whose icon value is -1 get no icon and only the bottom divider.
            if (node.getIcon() == -1) {
                holder.iv_left.setVisibility(View.INVISIBLE);
                holder.line_bottom.setVisibility(View.VISIBLE);
                holder.line_left_top.setVisibility(View.INVISIBLE);
                holder.line_left_bottom.setVisibility(View.INVISIBLE);
            } else {
                holder.iv_left.setImageResource(node.getIcon());
                holder.iv_left.setVisibility(View.VISIBLE);

                // Top-level rows: expanded shows the lower guide into its children, collapsed
                // shows the bottom divider instead. Deeper rows always show the upper guide; an
                // end row adds the bottom divider, other rows continue the guide downward.
                if (level == 0) {
                    if (isExpand) {
                        holder.line_left_top.setVisibility(View.INVISIBLE);
                        holder.line_left_bottom.setVisibility(View.VISIBLE);
                        holder.line_bottom.setVisibility(View.GONE);
                    } else {
                        holder.line_left_top.setVisibility(View.INVISIBLE);
                        holder.line_left_bottom.setVisibility(View.INVISIBLE);
                        holder.line_bottom.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (isEnd) {
                        holder.line_left_top.setVisibility(View.VISIBLE);
                        holder.line_left_bottom.setVisibility(View.INVISIBLE);
                        holder.line_bottom.setVisibility(View.VISIBLE);
                    } else {
                        holder.line_left_top.setVisibility(View.VISIBLE);
                        holder.line_left_bottom.setVisibility(View.VISIBLE);
                        holder.line_bottom.setVisibility(View.GONE);
                    }
                }
            }

            // Set again on every bind, so a recycled row toggles the position it now shows.
            holder.layout_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandOrCollapse(position);
                }
            });

            WorkChapterBean bean = (WorkChapterBean) node.getObject();
            holder.tv_group_name.setText(bean.getChapterTitle());

            return convertView;
        }
        
        public Node getSelectedNode() {
            return selectedNode;
        }
        
        private String getNodeChapterId(Node node) {
            String chapterId = "";
            if (node != null) {
                WorkChapterBean bean = (WorkChapterBean) node.getObject();
                chapterId = bean.getChapterId();
            }
            return chapterId;
        }
        
        /**
         * Turns a null id into "", so setSelectedNode can call equals on it.
         */
        public String getSelectedChapterId() {
            String temp = getNodeChapterId(selectedNode);    
            if (temp == null) {
                temp = "";
            }
            return temp;
        }
        
        /**
         * Redraws only when the chapter id changes; passing null clears a selection that was set.
         */
        public void setSelectedNode(Node selectedNode) {
            String curID = getSelectedChapterId();
            String newID = getNodeChapterId(selectedNode);
            if (!curID.equals(newID)) {
                this.selectedNode = selectedNode;
                notifyDataSetChanged();
            }
        }

        /**
         * Child views of one row, stored as the row's tag for reuse.
         */
        class ViewHolder {
            public ImageView iv_left;
            public TextView tv_group_name;
            public View layout_left, line_bottom, line_left_top, line_left_bottom;
        }
    }
    
    /**
     * Deletes a book on the server by getId() and, on result "000000", drops its cached chapters
     * and its list entry. The long press skips the current book, so only a shift is needed: with
     * books [A, B, C], current index 2 and position 0 deleted, mBookIndex becomes 1 and still
     * points at C.
     */
    private void delBook(final WorkBookBean bookBean, final int position) {
        // 从网上删除教材
        WorkBookManager manager = new WorkBookManager();
        manager.setOnWebLoadListener(new OnWebLoadListener<String>() {

            @Override
            public void OnStart() {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.showDialog("请稍候");
                }
            }

            @Override
            public void OnError(String error) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                }
            }

            @Override
            public void OnEnd(String result) {
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                }
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optString("result").equals("000000")) {
                            // The cache key is read before the list entry is removed.
                            mNodeListArray.remove(mBookList.get(position).getTextbookId());
                            mBookList.remove(position);
                            if (position < mBookIndex)
                                mBookIndex--;
                            ToastUtil.showLongToast(mActivity, "删除教材成功");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        manager.deleteBookById(bookBean.getId());
    }
    
    // 显示上传类型对话框
	public void showUploadDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_resources_upload_type, null);

		// 添加事件
		layout.findViewById(R.id.btn_image).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCustomGallery();
				dialog.dismiss();// 关闭对话框

				UmengEvent.addResourceEvent(mActivity, "action_resource_upload_image");// 统计事件
			}
		});

		// 添加事件
		layout.findViewById(R.id.btn_video).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openVideoChooseActivity();
				dialog.dismiss();// 关闭对话框

				UmengEvent.addResourceEvent(mActivity, "action_resource_upload_video");// 统计事件
			}
		});

		dialog.setCanceledOnTouchOutside(true);// 外部点击取消
		dialog.setContentView(layout);
		dialog.show();
	}

	// 启动多图片选择器
	private void openCustomGallery() {
		// Implicit intent by action string, limited to 9 images and carrying the user id; started
		// with request code 1.
		Intent intent = new Intent("net.cylalix.app.eyu.ACTION_MULTIPLE_PICK_TO_RESOURCES_JIAXIAOBANG");
		intent.putExtra("limit", 9);
		intent.putExtra("UserId", mJyUser.getPersonid());
		startActivityForResult(intent, 1);
	}

	// 启动视频选择器
	private void openVideoChooseActivity() {
		// Started without a result.
		Intent intent = new Intent("net.cylalix.app.eyu.ACTION_VIDEO_PICK_TO_RESOURCES_JIAXIAOBANG");
		startActivity(intent);
	}

    // 获取当前教材对应的章节树
    public ArrayList<WorkChapterNode> getCurBookNodes() {
        return mNodeListArray.get(mBookList.get(mBookIndex).getTextbookId());
    }

    /**
     * Every Bundle posted on the default bus arrives here on the main thread; an absent flag reads
     * as false, so unrelated bundles fall through.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            boolean addBookSuccess = bundle.getBoolean("WorkAddBookSuccess");// 添加教材成功
            if (addBookSuccess) {
                WorkBookBean bean = (WorkBookBean) bundle.getSerializable("WorkBookBean");
                mBookList.add(bean);
                if (bookEmptyLayout.getVisibility() == View.VISIBLE) {
                    bookEmptyLayout.setVisibility(View.GONE);
                }
                if (mViewPager.getVisibility() != View.VISIBLE) {
                    mViewPager.setVisibility(View.VISIBLE);
                }

                // The new book becomes current with its first chapter; the labels update at once,
                // so the chapter bar shows the placeholder until getChapterData fills the cache.
                mBookIndex = mBookList.size() - 1;
                mChapterBranchIndex = 0;
                getChapterData(mBookIndex);

                refreshBookView();
                refreshChapterView();
            }

            boolean uploadResSuccess = bundle.getBoolean("ResourcesUploadSuccess");// 上传资源成功
            if (uploadResSuccess) {
                // Jumps without animation to page 0.
                mViewPager.setCurrentItem(0);// ViewPager切换到"我的资源"
            }
        }
    }

    // 打开多选
    private void openMultiWindow() {
        ((ResourcesBaseFrament) mFragments[0]).showPopwindow(btnMultiselect);
        // Set after asking page 0 to show its multi-select popup anchored on the multi-select
        // button.
        isStateMultiselect = true;
    }

    // 关闭多选
    public void closeMultiWindow() {
        ((ResourcesBaseFrament) mFragments[0]).closeMultiPopwindow();
        // Cleared after asking page 0 to close its multi-select popup.
        isStateMultiselect = false;
    }

    // 全选或者全不选
    private void multiWindowSelectAll() {
        ((ResourcesBaseFrament) mFragments[0]).onClickSelectAll();
    }

    // 修改btnCheckAll文字
    public void refreshCheckAllBtnText(boolean selectAll) {
        // true shows the "select none" text, false the "select all" text.
        if (selectAll) {
            btnCheckAll.setText("全不选");
        } else {
            btnCheckAll.setText("全选");
        }
    }

    // 显示multiWindow
    public void multiWindowShowListener() {
        // Shows the multi-select title bar with the prompt text.
        mParentView.findViewById(R.id.multi_title_bar).setVisibility(View.VISIBLE);
        multiTitle.setText("请选择资源");
    }

    // 关闭multiWindow
    public void multiWindowCloseListener() {
        mParentView.findViewById(R.id.multi_title_bar).setVisibility(View.GONE);
        // Also clears isStateMultiselect, so the flag follows the popup when it is closed from
        // page 0's side.
        isStateMultiselect = false;
    }

    // 选中某个资源
    public void multiWindowSelectedChangeListener(int selectedSize) {
        if (selectedSize > 0) {
            // For example 3 selected items give "选中3项"; zero returns to the prompt.
            multiTitle.setText(String.format("选中%d项", selectedSize));
        } else {
            multiTitle.setText("请选择资源");
        }

    }

    // 动画
    public void startSharedAnim(View v, long DURATION, int RepeatCount, AnimationListener finishListener) {
        // The count becomes a repeat count: 1 plays once (repeat 0), 3 plays three times, and 0 or
        // less turns negative so nothing starts.
        RepeatCount = RepeatCount - 1;// 重复次数
        Rect rectTabs = new Rect();
        Rect animrect = new Rect();

        int toX, toY, startX, startY;

        int[] location = new int[2];
        v.getLocationOnScreen(location);

        TextView tv_shared = (TextView) mActivity.findViewById(R.id.tv_shared);
        tv_shared.getHitRect(rectTabs);
        collectAniView.getHitRect(animrect);

        // Offsets are relative to collectAniView's own place: the tapped view's screen x minus the
        // marker's center in its parent. A tapped x of 300 and a marker rect of 0..100 give startX
        // 250.
        startX = location[0] - (animrect.left + animrect.right) / 2;
        // Ends 40 px left of the shared tab's right edge, in the same center-relative terms.
        toX = rectTabs.right - 40 - (animrect.left + animrect.right) / 2;

        startY = location[1] - (animrect.top + animrect.bottom) / 2;
        // Fixed vertical target of 22 dp.
        toY = DisplayUtil.dip2px(mActivity, 22);

        Log.d("startCollectAnim", "startX:" + startX);
        Log.d("startCollectAnim", "toX:" + toX);
        Log.d("startCollectAnim", "startY:" + startY);
        Log.d("startCollectAnim", "toY:" + toY);

        TranslateAnimation ta = new TranslateAnimation(startX, toX, startY, toY);
        ta.setDuration(DURATION);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 0.8f, 1.5f, 0.8f, 0.5f, 0.5f);
        scaleAnimation.setDuration(DURATION);

        // The end angle is DURATION * 2 degrees, so a 500 ms run turns 1000 degrees.
        RotateAnimation rotateAnimation = new RotateAnimation(0, DURATION * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(DURATION);

        // false lets each child keep its own interpolator.
        AnimationSet animationSet = new AnimationSet(false);

        if (RepeatCount >= 0) {
            ta.setRepeatCount(RepeatCount);
            ta.setRepeatMode(Animation.RESTART);

            scaleAnimation.setRepeatCount(RepeatCount);
            scaleAnimation.setRepeatMode(Animation.RESTART);

            rotateAnimation.setRepeatCount(RepeatCount);
            rotateAnimation.setRepeatMode(Animation.RESTART);

            animationSet.setRepeatCount(RepeatCount);
            animationSet.setRepeatMode(Animation.RESTART);

            // Children are added only inside the guard, in rotate, scale, translate order.
            animationSet.addAnimation(rotateAnimation);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(ta);
            animationSet.setDuration(DURATION);

            animationSet.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the set ends, a second stage of 800 ms starts once from the final x.
                    startSharedAnimNext(toX, 800, 1);
                }
            });
            collectAniView.startAnimation(animationSet);
        }
    }

    public void startSharedAnimNext(int toX, long DURATION_NEXT, int RepeatCount_NEXT) {
        RepeatCount_NEXT = RepeatCount_NEXT - 1;// 重复次数

        // Keeps x at toX at both ends while moving from 1.2 to -1 of its own height vertically,
        // together with a fade from 1 to 0.
        TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, toX, Animation.ABSOLUTE, toX, Animation.RELATIVE_TO_SELF, 1.2f,
                Animation.RELATIVE_TO_SELF, -1f);
        ta.setDuration(DURATION_NEXT);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(DURATION_NEXT);

        AnimationSet animationSet = new AnimationSet(false);

        if (RepeatCount_NEXT >= 0) {
            ta.setRepeatCount(RepeatCount_NEXT);
            ta.setRepeatMode(Animation.RESTART);

            alphaAnimation.setRepeatCount(RepeatCount_NEXT);
            alphaAnimation.setRepeatMode(Animation.RESTART);

            animationSet.setRepeatCount(RepeatCount_NEXT);
            animationSet.setRepeatMode(Animation.RESTART);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(ta);
            animationSet.setDuration(DURATION_NEXT);

            collectAniView.startAnimation(animationSet);
        }
    }

    /**
     * Same three-part motion as startSharedAnim, but ends at x offset 0, the marker's own
     * horizontal place, and chains into startCollectAnimNext.
     */
    public void startCollectAnim(View v, long DURATION, int RepeatCount, AnimationListener finishListener) {
        RepeatCount = RepeatCount - 1;// 重复次数
        Rect animrect = new Rect();

        int startX, startY, toX, toY;
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        collectAniView.getHitRect(animrect);

        startX = location[0] - (animrect.left + animrect.right) / 2;
        toX = 0;

        startY = location[1] - (animrect.top + animrect.bottom) / 2;
        toY = DisplayUtil.dip2px(mActivity, 22);

        Log.d("startCollectAnim", "startX:" + startX);
        Log.d("startCollectAnim", "toX:" + toX);
        Log.d("startCollectAnim", "startY:" + startY);
        Log.d("startCollectAnim", "toY:" + toY);

        TranslateAnimation ta = new TranslateAnimation(startX, toX, startY, toY);
        ta.setDuration(DURATION);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 0.8f, 1.5f, 0.8f, 0.5f, 0.5f);
        scaleAnimation.setDuration(DURATION);

        RotateAnimation rotateAnimation = new RotateAnimation(0, DURATION * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(DURATION);

        AnimationSet animationSet = new AnimationSet(false);

        if (RepeatCount >= 0) {
            ta.setRepeatCount(RepeatCount);
            ta.setRepeatMode(Animation.RESTART);

            scaleAnimation.setRepeatCount(RepeatCount);
            scaleAnimation.setRepeatMode(Animation.RESTART);

            rotateAnimation.setRepeatCount(RepeatCount);
            rotateAnimation.setRepeatMode(Animation.RESTART);

            animationSet.setRepeatCount(RepeatCount);
            animationSet.setRepeatMode(Animation.RESTART);

            animationSet.addAnimation(rotateAnimation);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(ta);
            animationSet.setDuration(DURATION);

            animationSet.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startCollectAnimNext(800, 1);
                }
            });
            collectAniView.startAnimation(animationSet);
        }
    }

    public void startCollectAnimNext(long DURATION_NEXT, int RepeatCount_NEXT) {
        RepeatCount_NEXT = RepeatCount_NEXT - 1;// 重复次数

        // Zero relative x offsets make it rise straight up from the marker's layout position.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                1.2f, Animation.RELATIVE_TO_SELF, -1f);
        ta.setDuration(DURATION_NEXT);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(DURATION_NEXT);

        AnimationSet animationSet = new AnimationSet(false);

        if (RepeatCount_NEXT >= 0) {
            ta.setRepeatCount(RepeatCount_NEXT);
            ta.setRepeatMode(Animation.RESTART);

            alphaAnimation.setRepeatCount(RepeatCount_NEXT);
            alphaAnimation.setRepeatMode(Animation.RESTART);

            animationSet.setRepeatCount(RepeatCount_NEXT);
            animationSet.setRepeatMode(Animation.RESTART);

            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(ta);
            animationSet.setDuration(DURATION_NEXT);

            collectAniView.startAnimation(animationSet);
        }
    }
    
    /**
     * Animated page switch; tab colors and buttons follow through onPageSelected.
     */
    public void changePaper(int to) {
        mViewPager.setCurrentItem(to, true);
    }
    
    // 保存教材/章节索引 BookIndex / ChapterBranchIndex
    private void saveChapterIndex() {
        // Skips saving when the list is empty or the index is stale. The book is stored by
        // getId(), not by index, so a reordered list still finds it; the chapter index goes under
        // the per-user key "LastChapterBranchIndex_" plus the user id.
        if (mBookList != null && mBookList.size() > mBookIndex) {
            EyuPreference.I().saveLastBookId(mUserId, mBookList.get(mBookIndex).getId());
            EyuPreference.I().putInt("LastChapterBranchIndex_" + mUserId, mChapterBranchIndex);
        }
    }
    
    // 读取教材/章节索引 BookIndex / ChapterBranchIndex
    private void readChapterIndex() {
        // The book index is resolved from the saved id against the current list; the chapter index
        // defaults to 0.
        mBookIndex = EyuPreference.I().readLastBookIndex(mUserId, mBookList);
        mChapterBranchIndex = EyuPreference.I().getInt("LastChapterBranchIndex_" + mUserId, 0);
    }
    
    // 保存教材Json Data
    private void saveBookListData() {
        // An empty list is not written, so a list saved earlier is kept.
        if (!mBookList.isEmpty()) {
            EyuPreference.I().saveBookListData(mUserId, mBookList);
        }
    }

    /**
     * Serves the pages from mFragments; the count and titles come from the parallel arrays.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {// 获取每个页面对应的Fragment
            // Asked only when the fragment manager has no page for this position; otherwise
            // instantiateItem returns the existing page.
            return mFragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager may hand back a restored page instead of the cached one, so
            // the array is kept pointing at the page actually shown.
            Object item = super.instantiateItem(container, position);
            mFragments[position] = (Fragment) item;
            return item;
        }

        @Override
        public int getCount() {// 获取页面数量
            return mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {// 获取每个页面的标题
            return mTitles[position];
        }
    }

    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            
            // Recolors the old tab before paperIndex moves, so the highlight passes from the old
            // tab to the new one.
            if (paperIndex != position) {
                // 重置上一个选中标题
                TextView tv = (TextView) mActivity.findViewById(mTitleIds[paperIndex]);
                tv.setTextColor(0xFF212121);
                
                paperIndex = position;
                tv = (TextView) mActivity.findViewById(mTitleIds[paperIndex]);
                tv.setTextColor(0xFF45C018);
            }

            // Multi-select and upload exist only on page 0; leaving it closes an open
            // multi-select.
            if (position != 0) {
                if (isStateMultiselect) {
                    closeMultiWindow();// 关闭多选
                }
                btnMultiselect.setVisibility(View.GONE);// 隐藏”多选“
                btnUpload.setVisibility(View.GONE);
            } else {
                btnMultiselect.setVisibility(View.VISIBLE);// 显示”多选“
                btnUpload.setVisibility(View.VISIBLE);
            }

            // Records one event per page shown.
            if (position == 0) {
                UmengEvent.addResourceEvent(mActivity, "action_resource_main_my");// 统计事件
            } else if (position == 1) {
                UmengEvent.addResourceEvent(mActivity, "action_resource_main_share");// 统计事件                
            } else if (position == 2) {
                UmengEvent.addResourceEvent(mActivity, "action_resource_main_prime");// 统计事件                
            } else if (position == 3) {
                UmengEvent.addResourceEvent(mActivity, "action_resource_main_school");// 统计事件                
            }
        }
    }
}
