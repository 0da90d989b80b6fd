/*
 * Lets a user page through the questions of one chapter, narrow them by knowledge point, question
 * type and difficulty, and pick questions before opening a preview screen. The three filter
 * choices are stored as list indices, and getQualityQuestion turns them into request parameters.
 * Each response fills mQuestionList, which the adapter shows, and every new page is marked against
 * the IDs already chosen. Chosen questions live in two lists kept in the same order, one of beans
 * and one of IDs. Both the adapter's add button callback and Bundle events received through
 * EventBus between onCreate and onDestroy change these lists. A request counter makes responses to
 * older question requests be ignored once a newer one has started.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.work.adapter.WorkExamQuestionAdapter;
import net.cylalix.app.eyu.ui.work.bean.WorkQualityQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.WorkQuatilyQuestionPointBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkExamManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.SimpleBaseAdapter;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 二、选择题目
 */
public class WorkExamCreateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three filter headers are knowledge point, question type and difficulty. The header whose
     * dialog is open is tinted green.
     */
    private TextView mFilterTv1, mFilterTv2, mFilterTv3;
    private TextView mEmptyTv, mBottomTv;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    private WorkExamQuestionAdapter mQuestionAdapter;

    /**
     * Holds every loaded page in order and is cleared only when page 1 arrives, so load-more
     * appends. Adapter positions index into this list.
     */
    private List<WorkQualityQuestionBean> mQuestionList = new ArrayList<>();//所有题目列表
    /**
     * This list and mJoinQuestionIdList are always changed together and in the same order, so
     * index i in one matches index i in the other. The index-based removal in onEventMainThread
     * depends on this.
     */
    private List<WorkQualityQuestionBean> mJoinQuestionList = new ArrayList<>();//已选题目列表
    /**
     * The first entry is a "全部" bean with no point ID, so position n in the point filter dialog
     * maps to entry n here and in mPointList.
     */
    private List<WorkQuatilyQuestionPointBean> mQuestionPointList = new ArrayList<>();//知识点列表
    private List<String> mJoinQuestionIdList = new ArrayList<>();              //已选题目ID列表

    private TextView mLastClickedFilterTv;
    private Dialog mFilterDialog;
    /**
     * Holds the last page number reported by the server, not the next one to fetch; load-more asks
     * for mCurrPage + 1.
     */
    private int mCurrPage = 1;// 当前页
    private JyUser mJyUser;
    private static final int FIRST_PAGE = 1;
    /**
     * Set from the start of a question request until the newest request finishes or fails. It
     * blocks load-more but not refreshes.
     */
    private boolean isRequesting = false;
    /**
     * Incremented for each question request. Each callback compares its captured value with this
     * field and drops itself when a newer request has started.
     */
    private int mRequestSeq = 0;
    /**
     * Enforced by the add button: with 99 chosen the next question is accepted, with 100 chosen it
     * is refused.
     */
    public static final int MAX_ADD_QUESTION_NUM = 100;

    private String mPeriodId, mChapterId;
    private String mSubjectId, mSubjectName, mTextbookId, mTextbookName, mChapterName;
    /**是否子节点**/
    private boolean isLeaf;
    private String mUserId;

    /**
     * Option labels for the three filter dialogs. Index 0 of each means no restriction, and the
     * index fields below point into these lists.
     */
    private List<String> mCateList = new ArrayList<>();
    private List<String> mDegreeList = new ArrayList<>();
    private List<String> mPointList = new ArrayList<>();
    /**
     * All three indices start at 0 and are reset to 0 when the knowledge point list arrives.
     */
    private int mDegreeIndex, mCateIndex, mPointIndex;

    /**
     * @param context
     * @param periodId    学段ID
     * @param chapterId      章节节点ID
     * @param leafFlag        是否子节点标识
     * @param subjectId
     * @param subjectName
     * @param textbookId
     * @param textbookName
     */
    public static void launch(Context context, String periodId, String chapterId, boolean leafFlag,
                              String chapterName, String subjectId, String subjectName, String textbookId, String textbookName) {
        // initData reads the extras back by these same keys, so a key changed here must also
        // change there.
        Intent intent = new Intent(context, WorkExamCreateActivity.class);
        intent.putExtra("PeriodId", periodId);
        intent.putExtra("ChapterId", chapterId);
        intent.putExtra("IsLeaf", leafFlag);
        intent.putExtra("ChapterName", chapterName);
        intent.putExtra("SubjectId", subjectId);
        intent.putExtra("SubjectName", subjectName);
        intent.putExtra("TextbookId", textbookId);
        intent.putExtra("TextbookName", textbookName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_exam_create_activity);

        // Registered so onEventMainThread can receive Bundle events; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        // Order matters here. Intent values and the user are read first, filter labels are set
        // before any dialog, and the views exist before refreshData uses mScrollView. The
        // knowledge point request starts after the first page load is scheduled.
        initData();
        initParams();
        initFilterData();
        initTitleView();
        initViews();
        refreshData();

        getQuestionPoint();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPeriodId = intent.getStringExtra("PeriodId");
            mChapterId = intent.getStringExtra("ChapterId");
            // Defaults to false when the extra is absent, which makes getQuestionPoint send "1".
            isLeaf = intent.getBooleanExtra("IsLeaf", false);
            mChapterName = intent.getStringExtra("ChapterName");
            mSubjectId = intent.getStringExtra("SubjectId");
            mSubjectName = intent.getStringExtra("SubjectName");
            mTextbookId = intent.getStringExtra("TextbookId");
            mTextbookName = intent.getStringExtra("TextbookName");
        }
    }

    private void initParams() {
        // Assumes a JyUser is stored under "eyu.user"; a null result would throw at getPersonid.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
    }

    private void initFilterData() {
        // Clearing first keeps the lists from growing if this method runs again.
        mCateList.clear();
        mDegreeList.clear();

        mCateList.add("全部");
        mCateList.add("单选题");
        mCateList.add("多选题");

        mDegreeList.add("全部");
        mDegreeList.add("容易");
        mDegreeList.add("较易");
        mDegreeList.add("一般");
        mDegreeList.add("较难");
        mDegreeList.add("困难");
    }

    private void initTitleView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("题目选择");

        mBottomTv = (TextView) findViewById(R.id.tv_bottom);
        mBottomTv.setOnClickListener(this);
        // Hides the preview button at start, since nothing is chosen yet.
        setBottomVisible();

        mFilterTv1 = (TextView) findViewById(R.id.tv_filter1);
        mFilterTv2 = (TextView) findViewById(R.id.tv_filter2);
        mFilterTv3 = (TextView) findViewById(R.id.tv_filter3);
        mFilterTv1.setOnClickListener(this);
        mFilterTv2.setOnClickListener(this);
        mFilterTv3.setOnClickListener(this);
    }

    private void initViews() {
        mEmptyTv = (TextView) findViewById(R.id.tv_empty);

        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);

        // With (true, false), only the start-side loading layout gets these labels.
        ILoadingLayout mILoadingLayout = mScrollView
                .getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载更多作业");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");

        mListView = mScrollView.getRefreshableView();
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore(int currPageNo) {
                // 加载更多调用接口获取数据
                getQualityQuestion(mCurrPage, true);
            }
        });
        /**下拉刷新操作**/
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                // A pull resets to page 1, so the response clears the list before filling it.
                mCurrPage = FIRST_PAGE;
                // 下拉刷新
                getQualityQuestion(mCurrPage, false);
            }
        });

        // The adapter shares mQuestionList, so changes to that list show after
        // notifyDataSetChanged.
        mQuestionAdapter = new WorkExamQuestionAdapter(
                this, mQuestionList, new MyAdapterClickedListener());
        mListView.setAdapter(mQuestionAdapter);
    }

    /**
     * 控制底部【预览习题】按钮是否显示
     **/
    private void setBottomVisible() {
        // For example, three chosen questions give "预览习题(已选3题)", and none hides the button.
        if (mJoinQuestionList.isEmpty()) {
            mBottomTv.setVisibility(View.GONE);
        } else {
            mBottomTv.setVisibility(View.VISIBLE);
            String s = "预览习题(已选%s题)";
            mBottomTv.setText(String.format(s, mJoinQuestionList.size()));
        }
    }

    private void refreshData() {
        // Instead of calling getQualityQuestion, this puts the pull-to-refresh view into its
        // refreshing state after 200 ms. The page-1 request is expected to come from the refresh
        // listener set in initViews.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.setRefreshing();
            }
        }, 200);
    }

    private void initFilterDialog() {
        // A new dialog is built on every showFilterDialog call and replaces the previous one in
        // the field.
        mFilterDialog = new Dialog(this, R.style.ResourcesChapterDialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.work_exam_create_filter_dialog, null);

        // The dialog drops down from 105 dp below the top of the screen. Its height is the screen
        // height minus that offset minus frame.top. For example, if 105 dp is 315 px, the screen
        // is 1920 px and frame.top is 75 px, the height is 1530 px.
        int filterView_height = DisplayUtil.dip2px(this, 105);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // A minimum width larger than any screen makes the content span the full width.
        layout.setMinimumWidth(10000);
        int contentHeight = DisplayUtil.getScreenHeight(this) - filterView_height - frame.top;
        layout.setMinimumHeight(contentHeight);

        LinearLayout layoutBg = (LinearLayout) layout.findViewById(R.id.layout1);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutBg.getLayoutParams();
        lp.height = contentHeight;

        Window window = mFilterDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Turning off dimming keeps the list visible below the dropdown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        wlp.x = 0;
        wlp.y = filterView_height;
        window.setAttributes(wlp);
        mFilterDialog.onWindowAttributesChanged(wlp);
        mFilterDialog.setCanceledOnTouchOutside(true);
        mFilterDialog.setContentView(layout);
        // Any dismissal, including a touch outside, resets the header's color and arrow.
        mFilterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                cleanLastSelectedFilterTV();
            }
        });
        // Any touch reaching the root layout closes the dialog. Returning false leaves the event
        // unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mFilterDialog.dismiss();
                return false;
            }
        });
    }

    private void setSelectedFilterTV(TextView textView) {
        cleanLastSelectedFilterTV();

        // Green text and an up arrow mark the open filter. The previously marked header is reset
        // first.
        textView.setTextColor(0xff45c018);
        Drawable drawable1 = getResources().getDrawable(
                R.drawable.icon_work_extra_shrinkup);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
        mLastClickedFilterTv = textView;
    }

    private void cleanLastSelectedFilterTV() {
        if (mLastClickedFilterTv != null) {
            // Grey text and a down arrow restore the closed look. Clearing the field makes a
            // second call do nothing.
            mLastClickedFilterTv.setTextColor(0xff888888);
            Drawable drawable1 = getResources().getDrawable(
                    R.drawable.icon_exam_arrow_down);
            mLastClickedFilterTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable1, null);
            mLastClickedFilterTv = null;
        }
    }

    private void showFilterDialog(final TextView tv, final List<String> data, int clickedId) {
        initFilterDialog();
        setSelectedFilterTV(tv);

        // clickedId is the stored index for this filter and is used only to highlight that row.
        ListView listview = (ListView) mFilterDialog.findViewById(R.id.list_view);
        MyFilterAdapter myAdapter = new MyFilterAdapter(this, data, clickedId);
        listview.setAdapter(myAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored in the index field of the header that opened the dialog.
                // Position 0 shows a filter-specific "all" label instead of the shared "全部".
                String str = data.get(position);
                switch (tv.getId()) {
                    case R.id.tv_filter1:
                        Log.i("WorkExam", "tv_filter1---> position = " + position);
                        mPointIndex = position;
                        if (position == 0) {
                            str = "全部知识点";
                        }
                        break;
                    case R.id.tv_filter2:
                        Log.i("WorkExam", "tv_filter2---> position = " + position);
                        mCateIndex = position;
                        if (position == 0) {
                            str = "全部题型";
                        }

                        break;
                    case R.id.tv_filter3:
                        Log.i("WorkExam", "tv_filter3---> position = " + position);
                        mDegreeIndex = position;
                        if (position == 0) {
                            str = "全部难度";
                        }
                        break;
                }
                tv.setText(str);
                // While a request runs, a direct page-1 request replaces it, and the older
                // responses are then ignored. Otherwise the refresh animation starts the load.
                if (isRequesting) {
                    mCurrPage = FIRST_PAGE;
                    getQualityQuestion(mCurrPage, false);
                } else {
                    refreshData();
                }
                mFilterDialog.dismiss();
            }
        });
        if (!mFilterDialog.isShowing()) {
            mFilterDialog.show();
        }
    }

    /**
     * Description : 筛选框选择器Adapter
     */
    class MyFilterAdapter extends SimpleBaseAdapter<String> {

        private int index; // 当前选中位置

        public MyFilterAdapter(Context context, List<String> data, int index) {
            super(context, data);
            this.index = index;
        }

        @Override
        public int getItemResource() {
            return R.layout.work_exam_create_filter_item;
        }

        @Override
        public View getItemView(int position, View convertView, ViewHolder holder) {
            TextView tv = (TextView) holder.getView(R.id.tv);
            tv.setText(data.get(position));
            // The row at the stored index is green, and all other rows are dark.
            if (position == index) {
                tv.setTextColor(Color.parseColor("#45c018"));
            } else {
                tv.setTextColor(Color.parseColor("#212121"));
            }
            // Returns convertView, leaving row creation and holder binding to SimpleBaseAdapter.
            return convertView;
        }
    }

    private void setEmptyViewVisible() {
        // Depends on the list rather than on the last response, so an error after earlier data
        // keeps that data and hides the message.
        if (mQuestionList.isEmpty()) {
            mEmptyTv.setVisibility(View.VISIBLE);
        } else {
            mEmptyTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottom://预览习题
                // Passes the chosen beans in the order they were selected.
                WorkExamPreviewActivity.launch(this,mJoinQuestionList,mPeriodId,mChapterId,mChapterName,mSubjectId,mSubjectName,mTextbookId,mTextbookName);
                break;
            case R.id.leftBtn:
                finish();
                break;
            case R.id.tv_filter1:
                // Before the knowledge points arrive, mPointList is empty and this dialog shows no
                // rows.
                showFilterDialog(mFilterTv1, mPointList, mPointIndex);
                break;
            case R.id.tv_filter2:
                showFilterDialog(mFilterTv2, mCateList, mCateIndex);
                break;
            case R.id.tv_filter3:
                showFilterDialog(mFilterTv3, mDegreeList, mDegreeIndex);
                break;
            default:
                break;
        }
    }

    /**
     * 获取知识点列表
     * 在列表首位加入“全部”，并重置三个筛选条件的选中位置
     */
    private void getQuestionPoint() {
        WorkExamManager manager = new WorkExamManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
            }

            @Override
            public void OnEnd(WorkResponse t) {
                // Only result "000000" is handled. Errors and other codes leave the earlier lists
                // and indices as they were.
                if (t != null && t.getResult() != null) {
                    if (t.getResult().equals("000000")) {
                        String data = t.getData();
                        try {
                            JSONObject object = new JSONObject(data);
                            JSONArray jsonArray = object.optJSONArray("list");
                            // Both lists are rebuilt together with "全部" first, so
                            // mPointList.get(n) is the name of mQuestionPointList.get(n).
                            mQuestionPointList.clear();
                            mPointList.clear();

                            WorkQuatilyQuestionPointBean bean = new WorkQuatilyQuestionPointBean();
                            bean.setPointName("全部");
                            mQuestionPointList.add(bean);

                            mQuestionPointList.addAll(WorkQuatilyQuestionPointBean.paserList(jsonArray));
                            for (int i = 0; i < mQuestionPointList.size(); i++) {
                                mPointList.add(mQuestionPointList.get(i).getPointName());
                            }

                            // All three filter indices go back to 0, so the next question request
                            // carries no filter.
                            mPointIndex = 0;
                            mCateIndex = 0;
                            mDegreeIndex = 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // A leaf chapter sends "0", and any other chapter sends "1".
        String isTreeFlag = "1";
        if (isLeaf) {
            isTreeFlag = "0";
        }
        manager.getQuestionPoint(mChapterId, isTreeFlag);
    }

    /**
     * 获取习题列表数据方法
     * 根据章节节点ID（mChapterId）及筛选条件获取数据
     *
     * @param currPage : 需要加载的页码
     */
    private void getQualityQuestion(int currPage, boolean isLoadMore) {
        // Load-more calls are dropped while a request runs. A refresh replaces the running request,
        // and responses to a replaced request are ignored. The flag is cleared on every path,
        // including JSON failures.
        if (isRequesting && isLoadMore) {
            return;
        }

        isRequesting = true;
        // Capturing seq here lets each callback tell whether it still belongs to the newest
        // request.
        final int seq = ++mRequestSeq;
        WorkExamManager manager = new WorkExamManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String error) {
                // A stale error returns without clearing isRequesting, since the newer request
                // still owns the flag.
                if (seq != mRequestSeq) {
                    return;
                }
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(WorkExamCreateActivity.this, error, Toast.LENGTH_SHORT).show();
                }
                // View calls are skipped once the activity is finishing.
                if (!isFinishing()) {
                    mListView.hideLoadingView();
                    mScrollView.onRefreshComplete();
                }
                isRequesting = false;
                setEmptyViewVisible();
            }

            @Override
            public void OnEnd(WorkResponse t) {
                if (seq != mRequestSeq) {
                    return;
                }
                // The loading and refresh indicators stop before parsing, so they stop even when
                // the JSON is invalid.
                if (!isFinishing()) {
                    mListView.hideLoadingView();
                    mScrollView.onRefreshComplete();
                }
                if (t != null && t.getResult() != null) {
                    if (t.getResult().equals("000000")) {
                        String data = t.getData();
                        try {
                            JSONObject dataObject = new JSONObject(data);
                            JSONArray array = dataObject.optJSONArray("list");
                            // optInt gives 0 for a missing key. pageNum equal to pages means no
                            // more data, and a smaller pageNum means more. A larger pageNum, such
                            // as 1 of 0 pages, leaves the flag as it was.
                            int currPage = dataObject.optInt("pageNum");
                            int totalPage = dataObject.optInt("pages");
                            if (currPage == totalPage) {
                                if (mQuestionAdapter != null) {
                                    mQuestionAdapter.setHasMoreData(false);
                                }
                            } else if (currPage < totalPage) {
                                if (mQuestionAdapter != null) {
                                    mQuestionAdapter.setHasMoreData(true);
                                }
                            }
                            // Uses the server's page number: after asking for page 4 and receiving
                            // pageNum 4, the next load-more asks for 5.
                            mCurrPage = currPage;
                            // Page 1 replaces the list, so results from refreshes and filter
                            // changes are not mixed with earlier results.
                            if (currPage == FIRST_PAGE) {
                                mQuestionList.clear();
                            }

                            List<WorkQualityQuestionBean> newQuestionList
                                    = WorkQualityQuestionBean.paserList(array);
                            //根据已选题目ID列表标记新题目是否已选
                            for (int j = 0; j < newQuestionList.size(); j++) {
                                // New beans carry no selection, so marks are restored from the ID
                                // list. A question chosen earlier stays marked after a refresh.
                                WorkQualityQuestionBean newBean = newQuestionList.get(j);
                                if (mJoinQuestionIdList.contains(newBean.getQuesId())) {
                                    newBean.setIsJoin(1);
                                } else {
                                    newBean.setIsJoin(0);
                                }
                            }

                            mQuestionList.addAll(newQuestionList);
                            if (mQuestionAdapter != null) {
                                mQuestionAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Any code other than success shows a toast and leaves the list unchanged.
                        Toast.makeText(WorkExamCreateActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
                setEmptyViewVisible();
                isRequesting = false;
            }
        });

        if (isLoadMore) {
            // For example, load-more with mCurrPage 2 requests "3", while a refresh passes 1
            // unchanged.
            currPage += 1;
        }

        String isTreeFlag = "1";
        String pionetId = null;
        String queTypes = null;
        String minDiff = null;
        String maxDiff = null;
        // The point ID comes from mQuestionPointList at the index the dialog showed. Index 0 sends
        // no point ID and tree flag "2", while a chosen point sends "1". isLeaf is not used here.
        if (mPointIndex != 0) {
            pionetId = mQuestionPointList.get(mPointIndex).getPointId();
        } else {
            isTreeFlag = "2";
        }

        //mCateList: "全部","单选题","多选题"
        if (mCateIndex == 0) {
            // Index 0 sends both codes as "t0,t1", and indices 1 and 2 send one code each.
            queTypes = "t0,t1";
        } else {
            if (mCateIndex == 1) {
                queTypes = "t0";
            } else if (mCateIndex == 2) {
                queTypes = "t1";
            }
        }

        //mDegreeList : "全部","容易","较易","一般","较难","困难"
        if (mDegreeIndex != 0) {
            // Index i maps to the range [1 − 0.2i, 1 − 0.2(i − 1)]. Index 1 ("容易") gives "0.8" to
            // "1.0", index 3 gives "0.4" to "0.6", and index 5 ("困难") gives "0.0" to "0.2". Index
            // 0 leaves both values null.
            for (int i = 1; i < mDegreeList.size(); i++) {
                if (mDegreeIndex == i) {
                    float min = (float) (1 - 0.2 * i);
                    float max = (float) (1 - 0.2 * (i - 1));
                    //取值范围为：[0.0,1.0]
                    minDiff =  String.valueOf(min);
                    maxDiff = String.valueOf(max);
                    break;
                }
            }
        }
        // Filters left at index 0 are passed as null, except queTypes, which is always set.
        manager.getQualityQuestion(String.valueOf(currPage), mPeriodId, mSubjectId, isTreeFlag, mChapterId, pionetId, queTypes, minDiff, maxDiff);
    }

    /**
     * EventBus事件监听方法
     * 在主线程被调用
     **/
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            // A "success" value under "work_create_success" closes this screen. Any other Bundle
            // is checked for selection changes.
            String s = bundle.getString("work_create_success");
            if (s != null && s.equals("success")) {
                finish();
            } else {
                /**已选列表挑选或删除习题监测**/
                boolean changedState = bundle.getBoolean("IsChangedQuestionChecked", false);
                if (changedState) {
                    //习题集删除全部数据的状态监测
                    boolean delete = bundle.getBoolean("DeleteAllQuestion", false);
                    if (!delete) {
                        //是否为添加习题操作
                        boolean isAddOrDelete = bundle.getBoolean("IsAddQuestion", false);
                        String questionId = bundle.getString("QuestionId");
                        //本次操作对应的习题实体
                        WorkQualityQuestionBean bean = null;
                        //在所有题目列表——mQuestionList中查找
                        for (WorkQualityQuestionBean qbean : mQuestionList) {
                            // Looks up the bean by ID in the loaded pages only.
                            if (qbean.getQuesId().equals(questionId)) {
                                bean = qbean;
                                break;
                            }
                        }

                        if (bean != null) {
                            // A found bean is marked, then added to or removed from both selection
                            // lists together.
                            if (isAddOrDelete) {
                                bean.setIsJoin(1);
                                mJoinQuestionIdList.add(questionId);
                                mJoinQuestionList.add(bean);
                            } else {
                                bean.setIsJoin(0);
                                mJoinQuestionIdList.remove(questionId);
                                mJoinQuestionList.remove(bean);
                            }
                        } else {
                            //题目不在当前列表中时，直接从已选列表移除
                            int index = mJoinQuestionIdList.indexOf(questionId);
                            // Removing the same index from both lists is correct only because they
                            // are kept in the same order.
                            if (index != -1) {
                                mJoinQuestionIdList.remove(index);
                                mJoinQuestionList.remove(index);
                            }
                        }
                    } else {
                        // Clears the marks on the chosen beans before emptying both lists, which
                        // also updates any loaded rows that hold the same objects.
                        for (int i = 0; i < mJoinQuestionList.size(); i++) {
                            mJoinQuestionList.get(i).setIsJoin(0);
                        }
                        mJoinQuestionList.clear();
                        mJoinQuestionIdList.clear();
                    }

                    if (mQuestionAdapter != null) {
                        mQuestionAdapter.notifyDataSetChanged();
                    }
                    // Refreshes the preview button count after every change, including a
                    // clear-all.
                    setBottomVisible();
                }
            }
        }
    }

    /**
     * 点击加号回调方法
     */
    class MyAdapterClickedListener implements WorkExamQuestionAdapter.OnBtnClickedListener {
        @Override
        public void onAddOrDeleteBtnClicked(int position, String questionId) {
            // position indexes mQuestionList, and questionId decides whether this is a removal of
            // a chosen question or an addition.
            WorkQualityQuestionBean bean = mQuestionList.get(position);
            if (mJoinQuestionIdList.contains(questionId)) {
                bean.setIsJoin(0);//表示已经点击删除将题目移除
                mJoinQuestionList.remove(bean);
                mJoinQuestionIdList.remove(questionId);
                // setJsBtnChangeFlag receives true when the selection changed and false when the
                // limit refused it.
                mQuestionAdapter.setJsBtnChangeFlag(true);
            } else {
                if (mJoinQuestionList.size() < MAX_ADD_QUESTION_NUM) {//是否超过指定数目
                    bean.setIsJoin(1);

                    mJoinQuestionList.add(bean);
                    mJoinQuestionIdList.add(questionId);
                    mQuestionAdapter.setJsBtnChangeFlag(true);
                } else {
                    mQuestionAdapter.setJsBtnChangeFlag(false);
                    Toast.makeText(WorkExamCreateActivity.this, "检测中的习题数不能超过" + MAX_ADD_QUESTION_NUM + "个！", Toast.LENGTH_SHORT).show();
                }
            }

            setBottomVisible();
        }

        @Override
        public void onAnalysisClicked(int position, String questionId) {
            // Passes the bean, its list position and the current number of chosen questions.
            WorkQualityQuestionBean bean = mQuestionList.get(position);
            WorkExamAnalysisActivity.launch(WorkExamCreateActivity.this, bean, position, mJoinQuestionList.size());
        }

    }

}
