/*
 * Shows a teacher one exam paper, fetched by the id in the launching intent, with its title, date,
 * average score, a grid of per-question correct rates, and the class split into students who
 * submitted and students who did not. onCreate reads the id, builds the views and calls
 * requestData. A successful response sets mExamBean, sorts the members through initMember and
 * fills the header, and the adapter then redraws from the list it shares with the activity. Two
 * copies of the submitted/unsubmitted tabs are kept in step: one scrolls inside the list header
 * and one is pinned above the list. The bottom bar sends a reminder to every unsubmitted student.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.adapter.ExamDetailTeacherAdapter;
import net.cylalix.app.eyu.ui.work.bean.ExamBean;
import net.cylalix.app.eyu.ui.work.bean.ExamMemberBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamRequestBean;
import net.cylalix.app.eyu.ui.work.bean.HomeWorUncommitkItem;
import net.cylalix.app.eyu.ui.work.manager.ExamManager;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkSendRemindManager;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.NetWorkUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.ViewHolder;
import net.cylalix.app.eyu.widget.ExpandLinearLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师考卷详情
 */
public class ExamDetailTeacherActivity extends SwipeBackActivity {

    /**
     * Header widgets; they live in mHeaderLayout, which initListView adds to the list as its
     * header row.
     */
    private View mHeaderLayout;
    private TextView mHeaderDescTv;
    private TextView mDateTv;
    private TextView mAverageScoreTv;
    private TextView mCorrectTv;
    private ExpandLinearLayout mCorrectDetailLayout;

    private RelativeLayout mEmptyLayout;
    private RelativeLayout mBottomLayout;

    /**
     * layTabConfirm is the tab group inside the scrolling header; layTabConfirmBar is its copy in
     * the activity layout, shown pinned once the header tabs scroll out of view.
     */
    private View layTabConfirm;
    private View layTabConfirmBar;

    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    private LayoutInflater mInflater;
    private ExamDetailTeacherAdapter mAdapter;

    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned; a new list here would no longer reach the adapter.
     */
    private List<ExamMemberBean> mSubmitMemberList = new ArrayList<ExamMemberBean>();
    /**
     * Students who have not submitted; their count fills the second tab label and their sids
     * become the reminder receivers.
     */
    private List<HomeWorUncommitkItem> mUncommitkItems = new ArrayList<HomeWorUncommitkItem>();

    private int mScreenWidth;
    private int mScreenHeight;
    private String mPaperId;
    private ExamBean mExamBean;
    /**
     * Guards requestData against a second request while one is in flight; both the error and end
     * callbacks reset it.
     */
    private boolean isRequesting = false;
    /**
     * True while the submitted tab is selected; it hides the bottom reminder bar and allows row
     * clicks to open a student's analysis.
     */
    private boolean isCommitViewFlag = true;

    private LinearLayout mUnCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_detail_teacher_activity);

        // initData must run before requestData because the request uses mPaperId, and initViews
        // must run before it because the callbacks write to the views.
        initData();
        initParams();
        initViews();

        requestData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * mPaperId stays null when there is no intent or no "PaperId" extra, and it is passed to the
     * request as it is.
     */
    private void initData() {
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mPaperId = mIntent.getStringExtra("PaperId");
        }
    }

    private void initParams() {
        mInflater = LayoutInflater.from(this);
        mScreenWidth = DisplayUtil.getScreenWidth(this);
        mScreenHeight = DisplayUtil.getScreenHeight(this);
    }

    /**
     * Order matters: initHeaderView creates layTabConfirm and layTabConfirmBar, which initListView
     * (through setListViewAdapter) and initTabView both read, and it creates the header that
     * initListView adds.
     */
    private void initViews() {
        initTitleView();
        initHeaderView();
        initListView();
        initTabView();
    }

    private void initTitleView() {
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText("作业详情");

        ImageButton button = (ImageButton) findViewById(R.id.leftBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        button.setVisibility(View.VISIBLE);

        // mBottomLayout is assigned here before setBottomViewVisible runs; at that point
        // isCommitViewFlag is true, so the bar starts hidden.
        mBottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        mUnCommit = (LinearLayout) findViewById(R.id.layout_notify);
        mUnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkUtil.isAvailable(ExamDetailTeacherActivity.this)) {
                    Toast.makeText(ExamDetailTeacherActivity.this, "你的网络状况不大好，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                // The dialog needs a loaded paper, because sendMessage reads its title, id, class
                // id and subject name.
                if (mExamBean != null) {
                    showSendMessageDialog();
                }
            }
        });
        setBottomViewVisible();
    }

    /**
     * Opens the unsubmitted-students screen for this paper with the "t0" type and the exam tips
     * type; mExamBean must already be loaded. The list is cast to Serializable, so the caller must
     * pass a serializable implementation such as ArrayList.
     */
    public void launchForExamNotify(List<ExamMemberBean> unJoinList) {
        Intent mIntent = new Intent(this, WorkUncommittedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hwId", mExamBean.getId());
        bundle.putString("cid", mExamBean.getClassId());
        bundle.putString("hwType", "t0");
        bundle.putString("hwContent", mExamBean.getTitle());
        bundle.putString("courseName", mExamBean.getSubjectName());
        bundle.putInt("is_guidance", WorkUncommittedActivity.TIPS_TYPE_FOR_EXAM);
        bundle.putSerializable("exam_uncommited_list", (Serializable) unJoinList);
        mIntent.putExtras(bundle);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mIntent);
    }

    private void initHeaderView() {
        // Inflated with no parent; the list becomes its parent at addHeaderView.
        mHeaderLayout = LayoutInflater.from(this).inflate(R.layout.exam_detail_teacher_header, null);

        mHeaderDescTv = (TextView) mHeaderLayout.findViewById(R.id.tv_header_desc);
        mDateTv = (TextView) mHeaderLayout.findViewById(R.id.tv_date);
        mCorrectTv = (TextView) mHeaderLayout.findViewById(R.id.tv_correct);
        mCorrectDetailLayout = (ExpandLinearLayout) mHeaderLayout.findViewById(R.id.layout_correct_detail);
        mAverageScoreTv = (TextView) mHeaderLayout.findViewById(R.id.tv_average_score);
        mEmptyLayout = (RelativeLayout) mHeaderLayout.findViewById(R.id.layout_no_data);

        // Looked up in the header view, while the pinned copy on the next line is looked up in the
        // activity layout.
        layTabConfirm = ViewHolder.get(mHeaderLayout, R.id.lay_tab_confirm);
        layTabConfirmBar = findViewById(R.id.lay_tab_confirm_bar);

        ((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_1)).setText("已提交0人");
        ((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_2)).setText("未提交0人");
        ((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_1)).setText("已提交0人");
        ((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_2)).setText("未提交0人");

    }

    /**
     * Needs a loaded mExamBean, so it is only called after a successful response. The average is
     * scaled by studentNum / partInNum: for an average of 60, 40 students and 30 participants it
     * shows 60*40/30 = 80 before rounding. Zero participants shows "0" and skips the division.
     */
    private void setHeaderLayoutData() {
        mHeaderDescTv.setText(mExamBean.getTitle());
        mDateTv.setText(DateUtil.parserWorkDate(mExamBean.getCreateTime()));
        int partInNum = mExamBean.getPartInNum();
        if (partInNum > 0) {
            mAverageScoreTv.setText(String
                    .valueOf(WorkUtil.roundNum(mExamBean.getAvgscore() * mExamBean.getStudentNum() / partInNum)));
        } else {
            mAverageScoreTv.setText("0");
        }

        refreshNumView();
        createCorrectLayout();
    }

    // 更新已提交和未提交的人数
    private void refreshNumView() {
        // Both tab groups get the same labels, so the pinned bar always matches the header tabs.
        int confirNum = mSubmitMemberList.size();
        if (layTabConfirm != null) {
            ((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_1)).setText("已提交" + confirNum + "人");
            ((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_1)).setText("已提交" + confirNum + "人");
        }
        if (layTabConfirm != null) {
            ((RadioButton) layTabConfirm.findViewById(R.id.rb_tab_2)).setText("未提交" + mUncommitkItems.size() + "人");
            ((RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_2)).setText("未提交" + mUncommitkItems.size() + "人");
        }
    }

    /**
     * On the submitted tab the bar is always hidden. On the unsubmitted tab it is hidden only when
     * every student took part (partInNum equals studentNum), and it is shown while no paper is
     * loaded.
     */
    private void setBottomViewVisible() {
        if (isCommitViewFlag) {
            mBottomLayout.setVisibility(View.GONE);
        } else {
            if (mExamBean != null) {
                if (mExamBean.getPartInNum() == mExamBean.getStudentNum()) {
                    mBottomLayout.setVisibility(View.GONE);
                } else {
                    mBottomLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 正确率
     */
    private void createCorrectLayout() {
        // Rows hold five 37dp squares, and 17dp is reserved on each side. The rest of the width is
        // split into four gaps, and each gap is halved because the two neighbouring items each
        // give half as a margin: on a 1080px screen at density 3 this is (1080 - 555 - 102) / 4 /
        // 2 = 52px with integer division.
        int itemWidth = DisplayUtil.dip2px(this, 37);
        int widthSpace = DisplayUtil.dip2px(this, 17);
        int horizon = (mScreenWidth - itemWidth * 5 - widthSpace * 2) / 4 / 2;

        int questionNum = mExamBean.getQuestionNum();
        final String title = mExamBean.getTitle();
        final List<ExamQuestionBean> questionList = mExamBean.getQuestionList();

        int itemMaxNum = 5;
        // Rows needed at five per row, for example 12 questions give ceil(2.4) = 3 rows.
        int totalLine = (int) Math.ceil((float) questionNum / itemMaxNum);
        // Clears the previous grid so that a pull-to-refresh rebuilds it instead of appending to
        // it.
        mCorrectDetailLayout.removeAllContentView();
        for (int i = 0; i < totalLine; i++) {
            LinearLayout mLayout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (i == 0) {
                params.topMargin = 0;
            } else {
                params.topMargin = DisplayUtil.dip2px(this, 20);
            }

            mLayout.setLayoutParams(params);
            mLayout.setOrientation(LinearLayout.HORIZONTAL);

            // curItemNum is the exclusive end index for this row. With 12 questions the rows cover
            // 0..5 and 5..10, and the last row gives 2*5 + 12%5 = 12; with 10 questions the last
            // row ends at (1+1)*5 = 10. questionList must hold at least questionNum entries, or
            // get(j) throws.
            int curItemNum = 0;
            if (totalLine == 1) {
                curItemNum = questionNum;
            } else if (i == (totalLine - 1)) {
                if (questionNum % itemMaxNum == 0) {
                    curItemNum = (i + 1) * itemMaxNum;
                } else {
                    curItemNum = i * itemMaxNum + (questionNum % itemMaxNum);
                }
            } else {
                curItemNum = (i + 1) * itemMaxNum;
            }
            for (int j = i * itemMaxNum; j < curItemNum; j++) {
                // The rate is scaled the same way as the average score: 0.45 with 40 students and
                // 30 participants becomes 0.45*40/30 = 0.6, and zero participants gives 0.
                double percent = questionList.get(j).getAvgCorrectRate();
                int partInNum = mExamBean.getPartInNum();
                if (partInNum > 0) {
                    percent = mExamBean.getStudentNum() * percent / mExamBean.getPartInNum();
                } else {
                    percent = 0;
                }
                mLayout.addView(createCorrectItem(j, percent, questionList, title, itemWidth, horizon));
            }
            mCorrectDetailLayout.addContentView(mLayout);
        }
    }

    /**
     * Builds one square showing the question number and its rate. The column index % 5 picks the
     * margins: the first column has no left margin and the fifth has no right margin, so each row
     * sits flush with both edges.
     */
    private View createCorrectItem(final int index, final double percent, final List<ExamQuestionBean> questionList,
            final String title, int itemWidth, int horizon) {
        View mView = mInflater.inflate(R.layout.exam_detail_teacher_header_correct_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int tempIndex = index % 5;
        if (tempIndex == 0) {
            params.leftMargin = 0;
            params.rightMargin = horizon;
        } else if (tempIndex == 4) {
            params.leftMargin = horizon;
            params.rightMargin = 0;
        } else {
            params.leftMargin = horizon;
            params.rightMargin = horizon;
        }
        mView.setLayoutParams(params);

        TextView mPercentTv = (TextView) mView.findViewById(R.id.tv_percent);
        mPercentTv.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
        TextView mQuestionIndex = (TextView) mView.findViewById(R.id.tv_question_index);

        // Rates below 0.5 get the red background; exactly 0.5 and above get the green one.
        if (percent < 0.5) {
            mPercentTv.setBackgroundResource(R.drawable.icon_exam_red_selector);
        } else {
            mPercentTv.setBackgroundResource(R.drawable.icon_exam_green_selector);
        }

        String percentStr = WorkUtil.decimalToPercent(percent, "0%");
        mPercentTv.setText(percentStr);
        mQuestionIndex.setText(String.valueOf(index + 1));

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole question list is sent as JSON so that the analysis screen holds every
                // question and opens at this one's index; StudentNum carries the participant
                // count, not the class size.
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<ExamQuestionBean>>() {
                }.getType();
                String jsonStr = gson.toJson(questionList, type);

                Intent mIntent = new Intent(ExamDetailTeacherActivity.this, ExamAnalyzeQuestionActivity.class);
                mIntent.putExtra("QuestionListStr", jsonStr);
                mIntent.putExtra("PagerIndex", index);
                mIntent.putExtra("Title", title);
                mIntent.putExtra("StudentNum", mExamBean.getPartInNum());
                startActivity(mIntent);

                // Records an analytics event tagged as question analysis for this screen.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "work_exam_teacher_question_analyz");
                UmengEvent.addEvent(ExamDetailTeacherActivity.this, "action_work_detail", map);
            }
        });

        return mView;
    }

    private void initListView() {
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        // Sets the labels for the loading layout at the start end of the list, the only end
        // pull-to-refresh uses here.
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载更多作业");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");

        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = mScrollView.getRefreshableView();
        // Paging is not used: every member comes in one response, and initAdapter sets hasMoreData
        // to false.
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int callbackId) {
            }
        });

        // Pull-to-refresh reloads without the progress dialog; the callbacks end it with
        // onRefreshComplete.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                requestData(false);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is only enabled while the first row is visible, so a pull in
                // mid-list does not start a reload.
                if (mListView.getFirstVisiblePosition() == 0) {
                    mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mScrollView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);// 只有手动刷新模式
                }

                // The pinned bar appears once the scroll offset reaches the header tabs' top; a
                // top of 0 keeps it hidden.
                if (layTabConfirm.getTop() != 0 && layTabConfirm.getTop() <= getScrollY()) {
                    layTabConfirmBar.setVisibility(View.VISIBLE);
                } else {
                    layTabConfirmBar.setVisibility(View.GONE);
                }
            }
        });

        initAdapter();

        // The header is added before setAdapter, which older platform versions of ListView
        // require.
        mListView.addHeaderView(mHeaderLayout);
        mListView.setAdapter(mAdapter);
        // Sets the adapter type from the tab checked in the pinned bar.
        setListViewAdapter();

        mListView.setOnItemClickListener(mOnItemClickListener);
    }

    private void initAdapter() {
        // Passes the shared submitted list; initMember later supplies the unsubmitted list.
        mAdapter = new ExamDetailTeacherAdapter(this, mSubmitMemberList);
        mAdapter.setHasMoreData(false);
    }

    private void setListViewAdapter() {
        // Type 0 shows submitted students and type 1 unsubmitted ones; any other checked id,
        // including none (-1), gives type 1.
        int checkId = ((RadioGroup) layTabConfirmBar.findViewById(R.id.mtab_group)).getCheckedRadioButtonId();
        if (checkId == R.id.rb_tab_1) {
            mAdapter.setCurType(0);
        } else {
            mAdapter.setCurType(1);
        }
    }

    /**
     * Gives an approximate scroll offset: 0 with no children, 10000 once the first visible
     * position is past 1 so that the pinned bar stays shown, and otherwise the negated top of the
     * first child (a top of -150 gives 150).
     */
    private int getScrollY() {
        int scrollY = 0;
        View c = mListView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = mListView.getFirstVisiblePosition();

        if (firstVisiblePosition > 1) {
            scrollY = 10000;
            return scrollY;
        }

        int top = c.getTop();
        scrollY = -top;
        return scrollY;

    }

    /**
     * Each group's listener checks the same tab in the other group. A RadioButton that is already
     * checked does not fire again, so the mirroring stops after one hop. Only the pinned bar's
     * listener updates the adapter type and the bottom bar, and header tab changes reach it
     * through the mirrored check.
     */
    private void initTabView() {
        ((RadioGroup) layTabConfirm.findViewById(R.id.mtab_group))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                        case R.id.rb_tab_1:
                            isCommitViewFlag = true;
                            // With no submitted students the empty view is shown; the unsubmitted
                            // tab always hides it.
                            if (mSubmitMemberList == null || mSubmitMemberList.size() == 0) {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                            RadioButton rb_tab_unconfirm = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_1);
                            if (!rb_tab_unconfirm.isChecked()) {
                                rb_tab_unconfirm.setChecked(true);
                            }
                            break;
                        case R.id.rb_tab_2:
                            isCommitViewFlag = false;
                            mEmptyLayout.setVisibility(View.GONE);
                            RadioButton rb_tab_confirm = (RadioButton) layTabConfirmBar.findViewById(R.id.rb_tab_2);
                            if (!rb_tab_confirm.isChecked()) {
                                rb_tab_confirm.setChecked(true);
                            }
                            break;
                        default:
                            break;
                        }
                    }

                });

        ((RadioGroup) layTabConfirmBar.findViewById(R.id.mtab_group))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                        case R.id.rb_tab_1:
                            isCommitViewFlag = true;
                            RadioButton rb_tab_unconfirm = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_1);
                            rb_tab_unconfirm.setChecked(true);

                            if (mSubmitMemberList == null || mSubmitMemberList.size() == 0) {
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                            break;
                        case R.id.rb_tab_2:
                            isCommitViewFlag = false;
                            RadioButton rb_tab_confirm = (RadioButton) layTabConfirm.findViewById(R.id.rb_tab_2);
                            rb_tab_confirm.setChecked(true);

                            mEmptyLayout.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                        }

                        // Runs for a change from either group, because a header change always ends
                        // up checking this group too.
                        setListViewAdapter();
                        setBottomViewVisible();
                    }
                });
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows are only opened on the submitted tab; positions below 2 are ignored, and the
            // member index is the position minus 2.
            if (position >= 2 && isCommitViewFlag) {
                Intent mIntent = new Intent(ExamDetailTeacherActivity.this, ExamAnalyzeDetailTeacherActivity.class);
                mIntent.putExtra("Index", position - 2);
                mIntent.putExtra("PaperId", mPaperId);
                // The full submitted list is sent so that the next screen can move between
                // students from Index.
                mIntent.putExtra("MemberList", (Serializable) mSubmitMemberList);
                startActivity(mIntent);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "work_exam_teacher_student_analyz");
                UmengEvent.addEvent(ExamDetailTeacherActivity.this, "action_work_detail", map);
            }
        }
    };

    /**
     * Returns a new list holding only the members with status 1, leaving the shared fields
     * untouched.
     */
    private List<ExamMemberBean> getSubmitMemberList(List<ExamMemberBean> mlist) {
        List<ExamMemberBean> submitMemberList = new ArrayList<ExamMemberBean>();
        for (int i = 0; i < mlist.size(); i++) {
            ExamMemberBean mBean = mlist.get(i);
            int status = mBean.getStatus();
            switch (status) {
            case 0:
                break;
            case 1:
                submitMemberList.add(mBean);
                break;
            default:
                break;
            }
        }

        return submitMemberList;
    }

    /**
     * 提交，未提交分类
     * 
     * @param mlist
     */
    private void initMember(List<ExamMemberBean> mlist) {
        // Cleared in place to keep the adapter's reference. Status 0 becomes an unsubmitted item
        // holding only the user id and name, status 1 is kept as submitted, and any other status
        // is dropped. mlist must not be null.
        mSubmitMemberList.clear();
        mUncommitkItems.clear();

        for (int i = 0; i < mlist.size(); i++) {
            ExamMemberBean mBean = mlist.get(i);
            int status = mBean.getStatus();
            switch (status) {
            case 0:
                HomeWorUncommitkItem mItem = new HomeWorUncommitkItem();
                mItem.setSid(mBean.getUserId());
                mItem.setsName(mBean.getUserName());
                mUncommitkItems.add(mItem);
                break;
            case 1:
                mSubmitMemberList.add(mBean);
                break;
            default:
                break;
            }
        }

        mAdapter.setUnSubmitList(mUncommitkItems);
    }

    /**
     * isShowDialog is true for the first load, which shows and dismisses a progress dialog, and
     * false for pull-to-refresh, which instead ends the refresh header.
     */
    private void requestData(final boolean isShowDialog) {
        if (isRequesting) {
            return;
        }
        isRequesting = true;

        ExamManager mManager = new ExamManager();
        mManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExamRequestBean>() {
            @Override
            public void OnStart() {
                if (!isFinishing() && isShowDialog) {
                    showDialog("请稍候");
                }
            }

            @Override
            public void OnError(String error) {
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(ExamDetailTeacherActivity.this, error, Toast.LENGTH_SHORT).show();
                }
                if (!isFinishing()) {
                    if (isShowDialog) {
                        dismissdialog();
                    } else {
                        mScrollView.onRefreshComplete();
                    }
                }
                isRequesting = false;
            }

            @Override
            public void OnEnd(ExamRequestBean result) {
                if (!isFinishing()) {
                    if (isShowDialog) {
                        dismissdialog();
                    } else {
                        mScrollView.onRefreshComplete();
                    }
                }
                if (result != null && result.getResult() != null) {
                    // "000000" is treated as success. Any other code shows the empty view and a
                    // failure toast, and a null result or null code changes nothing except the
                    // request flag.
                    if (result.getResult().equals("000000")) {
                        mExamBean = result.getBean();
                        List<ExamMemberBean> mlist = mExamBean.getMemberList();
                        // initMember must come first because setHeaderLayoutData reads the list
                        // sizes for the tab labels.
                        initMember(mlist);// 按是否已提交分类
                        setHeaderLayoutData();

                        if (!mSubmitMemberList.isEmpty()) {
                            mEmptyLayout.setVisibility(View.GONE);
                        } else {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(ExamDetailTeacherActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();// 请求数据失败
                    }
                }
                isRequesting = false;
            }
        });
        mManager.request(mPaperId);
    }

    /**
     * The left button only closes the dialog; the right one closes it and then sends the reminder.
     */
    private void showSendMessageDialog() {
        String desc = "确定对未提交作业的学生发送作业提醒？";

        final NiftyDialogBuilder mDialogBuilder = NiftyDialogBuilder.getInstance(this);
        mDialogBuilder.withTitle(desc).withMessage(null).withDividerColor(null).withButtonLeftText("取消")
                .withButtonRightText("催作业").setButtonLeftClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogBuilder.dismiss();
                    }
                }).setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogBuilder.dismiss();
                        sendMessage();
                    }
                }).show();
    }

    /**
     * Builds the reminder payload from the loaded paper and sends it to every unsubmitted student.
     * A JSONException is only printed, and whatever fields were put before it are still sent.
     */
    private void sendMessage() {
        JSONObject msgJsonObject = new JSONObject();
        try {
            String title = mExamBean.getTitle();
            // The title is wrapped in double quotes in the message text.
            String msgdesc = "\"" + title + "\"" + "任务要记得及时完成哦";

            msgJsonObject.put("catagoryid", 7);
            msgJsonObject.put("subtype", "t0");

            msgJsonObject.put("msgdesc", msgdesc);
            msgJsonObject.put("headiconid", EyuPreference.I().getPersonId());
            msgJsonObject.put("headiconurl", "headiconurl");
            msgJsonObject.put("workid", mExamBean.getId());
            msgJsonObject.put("catagoryname", "提醒作业");
            msgJsonObject.put("workiconurl", "aaa");
            msgJsonObject.put("cid", mExamBean.getClassId());
            msgJsonObject.put("coursename", mExamBean.getSubjectName());
            // The short field takes the title cut by interceptionText.
            String desc = interceptionText(mExamBean.getTitle());
            msgJsonObject.put("jobcontforshort", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HomeWorkSendRemindManager mHomeWorkSendRemindManager = new HomeWorkSendRemindManager();
        mHomeWorkSendRemindManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                // The notify button stays disabled during the send and is re-enabled by both the
                // error and end callbacks, which blocks duplicate sends.
                mUnCommit.setEnabled(false);
                if (!isFinishing()) {
                    showDialog("正在发送");
                }
            }

            @Override
            public void OnError(String error) {
                mUnCommit.setEnabled(true);
                if (!isFinishing()) {
                    dismissdialog();
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void OnEnd(String result) {
                mUnCommit.setEnabled(true);
                if (!isFinishing()) {
                    dismissdialog();
                    if (!TextUtils.isEmpty(result)) {

                        // Only a result of exactly "200" shows the success toast; any other
                        // non-empty result closes the dialog silently.
                        if ("200".equals(result)) {
                            Toast.makeText(getApplicationContext(), "发送提醒成功", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        // Receivers are the sids of the current unsubmitted list, so they reflect the latest
        // successful load.
        mHomeWorkSendRemindManager.sendRemind(updateReceiveIds(), msgJsonObject.toString());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "work_teacher_send_remind_exam");
        UmengEvent.addEvent(ExamDetailTeacherActivity.this, "action_work_detail", map);
    }

    /**
     * Joins the unsubmitted sids with commas and no trailing comma, for example "a,b,c". It
     * returns an empty string when there are none.
     */
    private String updateReceiveIds() {
        String receiveIds = "";
        if (mUncommitkItems != null) {
            int size = mUncommitkItems.size();
            if (size > 0) {
                StringBuffer sbBuffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    HomeWorUncommitkItem mItem = mUncommitkItems.get(i);
                    sbBuffer.append(mItem.getSid());
                    if (i != size - 1) {
                        sbBuffer.append(",");
                    }
                }
                receiveIds = sbBuffer.toString();
            }
        }

        return receiveIds;
    }

    /**
     * A null or empty title becomes a single space. A title longer than 40 characters is cut to
     * its first 39 (45 characters give 39), and a title of exactly 40 is kept whole.
     */
    private String interceptionText(String subject) {
        String desc = subject;
        if (TextUtils.isEmpty(subject)) {
            desc = " ";
        } else if (subject.length() > 40) {
            desc = subject.substring(0, 39);
        }

        return desc;
    }
}
