/*
 * Shows the questions of one homework guidance as swipeable pages, collects answers reported by
 * the pages and submits them. The guidance bean arrives in the launch Intent, and its question
 * list feeds a FragmentStatePagerAdapter that builds one question fragment per page. A bottom bar
 * shows the current position over the total, and can expand into a grid of question numbers that
 * are highlighted when answered; tapping a number jumps the pager. Answers are added and removed
 * through the public addAnswerData/removeAnswerData methods. Submitting first asks for
 * confirmation, then sends the answers once all are filled, posts an EventBus success Bundle and
 * finishes.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetailAnswerManager;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.widget.SpringBackViewPager;

/**
 * 作业辅导 做题页面
 */
public class WorkGuidanceAnswerQuestionActivity extends BaseActivity implements View.OnClickListener {

    private TextView mChapterTv, mSubjectTv, mTeacherNameTv, mTimeTv;
    private RelativeLayout mGuideLayout;
    /**
     * Preference key for the swipe guide overlay; the guide shows while this flag is still true,
     * and closing it stores false.
     */
    private static String SHOW_GUIDE = "ANSWER_QUESTION_GUIDE_SHOW";

    private SpringBackViewPager mViewPager;
    private MyViewPagerAdapter mPagerAdapter;
    /**
     * Zero-based index of the page now shown; starts at 0 and is updated by the page listener.
     */
    private int mPagerIndex;

    private TextView mQuestionCurIndexTv, mQuestionNumTv;
    private LinearLayout mBottomLayout;
    private RelativeLayout mBottomMoreLayout;
    private GridView mGridView;
    private View mCoverView, mHeaderCoverView;

    /**
     * Field that only ever receives focus, so focus leaves whatever view held it before the grid
     * or the commit dialog opens.
     */
    private EditText mFoucsEdit;
    private List<ExamQuestionBean> mQuestionList;
    private NewWorkGuidanceBean mGuidanceBean;

    private TextView mCommitTv;
    public boolean mPrePageFromLast = false;      //上一页滑动到该页

    /**
     * Id and name sent with the answers; for a parent account these are replaced by the first
     * child's in initParams.
     */
    public String mUserId;
    public String mUserName;
    private String mUserType;
    private JyUser mJyUser;

    //网络加载布局
    private RelativeLayout mRefreshLayout, mWebLayout;
    private LinearLayout mHeaderLayout;

    /**
     * Answers keyed by question index string; this map is what addAnswer receives.
     */
    public HashMap<String, Object> mAnswerMap = new HashMap<>();
    /**
     * Index strings of answered questions; its size is the answered count, and the grid colours a
     * cell when it holds String.valueOf(position).
     */
    public List<String> mAnswerList = new ArrayList<>();

    /**
     * Set while a submission is in flight so repeated confirms send nothing more until OnError or
     * OnEnd clears it.
     */
    private boolean isRequesting = false;

    /**
     * Starts this screen with the guidance bean as a Serializable extra, read back under the same
     * key in initData.
     */
    public static void launch(Context context, NewWorkGuidanceBean guidancebean) {
        Intent intent = new Intent(context, WorkGuidanceAnswerQuestionActivity.class);
        intent.putExtra("NewWorkGuidanceBean", guidancebean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_answer_question_activity);
        initData();
        initParams();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mGuidanceBean = (NewWorkGuidanceBean) intent.getSerializableExtra("NewWorkGuidanceBean");
            mQuestionList = mGuidanceBean.getQuestionList();
        }
    }

    /**
     * Reads the stored user; a parent answers on behalf of a child, so the id and name switch to
     * the first parsed child.
     */
    private void initParams() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
        mUserId = mJyUser.getPersonid();
        mUserName = mJyUser.getName();

        if (mUserType.equals(UserType.PARENT.toString())) {
            List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
            // With no children parsed, the parent's own id and name stay in place.
            if (jyUsers == null || jyUsers.size() == 0) {
                return;
            }
            JyUser childJyUser = jyUsers.get(0);
            mUserId = childJyUser.getPersonid();
            mUserName = childJyUser.getName();
        }
    }

    private void initViews() {
        initTitleView();
        initHeaderView();
        initViewPager();
        initBottomView();
        setHeaderViewData();
        showGuideLayout();
    }

    private void initTitleView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("作业详情");

        mGuideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
        mGuideLayout.setOnClickListener(this);
    }


    private void initBottomView() {
        mRefreshLayout = (RelativeLayout) findViewById(R.id.layout_refresh);
        mWebLayout = (RelativeLayout) findViewById(R.id.layout_web);

        mBottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        mCoverView = findViewById(R.id.view_cover);
        mCommitTv = (TextView) findViewById(R.id.tv_commit);
        mBottomMoreLayout = (RelativeLayout) findViewById(R.id.layout_bottom_more);
        mQuestionCurIndexTv = (TextView) findViewById(R.id.tv_bottom_cur_index);
        mQuestionNumTv = (TextView) findViewById(R.id.tv_bottom_count);
        mGridView = (GridView) findViewById(R.id.gridView);

        mRefreshLayout.setOnClickListener(this);
        mCommitTv.setOnClickListener(this);
        mCoverView.setOnClickListener(this);
        mBottomMoreLayout.setOnClickListener(this);

        // Spacing splits the width left over after five items and both side paddings into four
        // gaps; e.g. 1080 px wide at density 3: (1080 - 5*111 - 2*51) / 4 = 423 / 4 = 105 px,
        // integer division dropping the rest.
        int screenWidth = DisplayUtil.getScreenWidth(this);
        int itemWidth = DisplayUtil.dip2px(this, 37f);
        int gridPadding = DisplayUtil.dip2px(this, 17f);
        int spaceWidth = (screenWidth - itemWidth * 5 - gridPadding * 2) / 4;
        mGridView.setHorizontalSpacing(spaceWidth);
        mGridAdapter = new MyGridAdapter(this);
        mGridView.setAdapter(mGridAdapter);

        // The total and the current position are shown 1-based, and the grid starts hidden.
        setQuestionNum(mQuestionList.size());
        setQuestionCurIndex(mPagerIndex + 1);
        hideBottomView();
    }

    private void initHeaderView() {
        mFoucsEdit = (EditText) findViewById(R.id.edit_foucs);

        mHeaderLayout = (LinearLayout) findViewById(R.id.layout_header);
        mHeaderCoverView = findViewById(R.id.view_header_cover);

        mChapterTv = (TextView) findViewById(R.id.tv_chapter_name);
        mSubjectTv = (TextView) findViewById(R.id.tv_subject);
        mTeacherNameTv = (TextView) findViewById(R.id.tv_teacher_name);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mHeaderCoverView.setOnClickListener(this);
    }

    /**
     * The adapter holds the same list object as the activity, so the page count equals the
     * question count.
     */
    private void initViewPager() {
        mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);

        mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
        mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mQuestionList);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current one alive; pages further away are dropped by
        // the state adapter.
        mViewPager.setOffscreenPageLimit(1);

        // Both the pager item and the SpringBackViewPager index and count are set so the custom
        // pager knows where it is among the pages.
        mViewPager.setCurrentItem(mPagerIndex);
        mViewPager.setCurrentIndex(mPagerIndex);
        mViewPager.setPagerCount(mQuestionList.size());
    }

    private void setHeaderViewData() {
        mChapterTv.setText(mGuidanceBean.getChapterName());
        mSubjectTv.setText(mGuidanceBean.getSubject());
        mTeacherNameTv.setText(mGuidanceBean.getTeacherName());
        mTimeTv.setText(DateUtil.parserWorkDate(mGuidanceBean.getPushDate()));
    }

    private MyGridAdapter mGridAdapter;

    /**
     * Keeps mPagerIndex, the custom pager index and the bottom counter in step with swipes.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mPagerIndex = position;
            mViewPager.setCurrentItem(mPagerIndex);
            mViewPager.setCurrentIndex(mPagerIndex);

            setQuestionCurIndex(mPagerIndex + 1);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    /**
     * The guide appears only while the stored flag is true and there are at least two questions,
     * as there is nothing to swipe with one.
     */
    private void showGuideLayout() {
        boolean isShowGuide = EyuPreference.I().getBoolean(SHOW_GUIDE, true);
        if (isShowGuide && mQuestionList != null && mQuestionList.size() > 1) {
            mGuideLayout.setVisibility(View.VISIBLE);
        } else {
            mGuideLayout.setVisibility(View.GONE);
        }

    }

    private void notifyGridAdapter() {
        if (mGridAdapter != null) {
            mGridAdapter.notifyDataSetChanged();
        }
    }

    private void setQuestionNum(int num) {
        // Shown next to the current index, e.g. 3 and "/10".
        mQuestionNumTv.setText("/" + String.valueOf(num));
    }

    private void setQuestionCurIndex(int num) {
        mQuestionCurIndexTv.setText(String.valueOf(num));
    }

    /**
     * Opens the question grid with covers over the page and the header, whose taps close it again;
     * the grid is refreshed so newly answered questions show as answered.
     */
    private void showBottomView() {
        if (mGridView.getVisibility() != View.VISIBLE) {
            mGridView.setVisibility(View.VISIBLE);
            mCoverView.setVisibility(View.VISIBLE);
            mHeaderCoverView.setVisibility(View.VISIBLE);

            if (mGridAdapter != null) {
                mGridAdapter.notifyDataSetChanged();
            }

            // With more than 30 questions the grid gets a fixed share: weights 4 to 6 give the
            // grid area 60% of the height, leaving 40% for the page.
            if (mQuestionList != null && mQuestionList.size() > 30) {
                mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4f));
                mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 6f));
            } else {
                // Otherwise the page area's very large weight leaves the bottom bar close to its
                // wrapped height.
                mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 500));
                mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }

    }

    /**
     * Closes the grid and covers and gives back the layout used while collapsed; the visibility
     * check makes repeat calls do nothing.
     */
    private void hideBottomView() {
        if (mGridView.getVisibility() != View.GONE) {
            mGridView.setVisibility(View.GONE);
            mCoverView.setVisibility(View.GONE);
            mHeaderCoverView.setVisibility(View.GONE);

            mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 500));
            mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

    }

    /**
     * Hides the soft keyboard for the window's decor view, whatever view had it open.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.view_cover:
            case R.id.view_header_cover:
                hideBottomView();
                break;
            case R.id.layout_bottom_more:
                // The keyboard is hidden and focus moved to the dedicated field before the grid
                // opens, so no input field keeps focus behind it.
                hideInputMethod();
                mFoucsEdit.setFocusable(true);
                mFoucsEdit.requestFocus();
                showBottomView();
                break;
            // Closing the guide is remembered in preferences, so it is not shown on later visits.
            case R.id.layout_guide:     //关闭引导页
                mGuideLayout.setVisibility(View.GONE);
                EyuPreference.I().putBoolean(SHOW_GUIDE, false);
                break;
            case R.id.tv_commit:
                hideInputMethod();
                mFoucsEdit.setFocusable(true);
                mFoucsEdit.requestFocus();
                // Submission happens only through the right button; the left button just dismisses
                // the dialog.
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
                dialogBuilder
                        .withTitle("提交后将不可更改，确认提交？")
                        .withMessage(null)
                        .withDividerColor(null)
                        .withButtonLeftText("取消")
                        .withButtonRightText("确定")
                        .setButtonLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();
                            }
                        })
                        .setButtonRightClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();
                                sendAnswer();
                            }
                        })
                        .show();

                break;
        }
    }

    /**
     * Sends all answers, but only when the answered count reaches the question count; e.g. 10
     * questions with 7 answered shows a toast that 3 remain and sends nothing.
     */
    private void sendAnswer() {

        if (mAnswerList.size() < mQuestionList.size()) {
            Toast.makeText(this, String.format("还有%d道题未完成，请完成后提交", mQuestionList.size() - mAnswerList.size()), Toast.LENGTH_SHORT).show();
            return;
        }

        // This check comes after the count check, so an incomplete set only shows the toast.
        if (isRequesting) {
            return;
        }
        isRequesting = true;

        WorkGuidanceDetailAnswerManager manager = new WorkGuidanceDetailAnswerManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {
            @Override
            public void OnStart() {
                // The waiting dialog opened here is closed in both OnError and OnEnd.
                showDialog("请稍候");
            }

            @Override
            public void OnError(String errorMsg) {
                // The flag is cleared first so a later confirm can retry; dialogs and toasts are
                // skipped once the activity is finishing.
                isRequesting = false;
                // The "请稍候" dialog is dismissed even when errorMsg is empty.
                if (!isFinishing()) {
                    dismissdialog();
                }
                if (!TextUtils.isEmpty(errorMsg) && !isFinishing()) {
                    Toast.makeText(WorkGuidanceAnswerQuestionActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnEnd(WorkResponse result) {
                isRequesting = false;
                if (!isFinishing()) {
                    dismissdialog();
                }

                if (result != null) {
                    // Only the result code "000000" counts as success; any other code or a null
                    // result shows the failure toast and keeps the screen open.
                    if (!TextUtils.isEmpty(result.getResult()) && "000000".equals(result.getResult())) {
                        // Listeners are notified before finish so they learn of the submission
                        // while this screen closes.
                        sendCommitGuidanceSuccessMsg();
                        Toast.makeText(WorkGuidanceAnswerQuestionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(WorkGuidanceAnswerQuestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(WorkGuidanceAnswerQuestionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Sends the guidance id, the answering user, the answer map and the question list; the
        // listener above gets the outcome.
        manager.addAnswer(mGuidanceBean.getId(), mUserId, mUserName, mAnswerMap, mQuestionList);

    }

    /**
     * 通知作业辅导做题提交成功
     */
    private void sendCommitGuidanceSuccessMsg() {
        // The event is a plain Bundle with one boolean, so receivers must subscribe to Bundle and
        // check this key.
        Bundle bundle = new Bundle();
        bundle.putBoolean("CommitGuidanceExamSuccess", true);
        EventBus.getDefault().post(bundle);
    }

    /**
     * Grid of question numbers used to jump between pages; one cell per question in list order.
     */
    class MyGridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public MyGridAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid instead of failing.
            return mQuestionList == null ? 0 : mQuestionList.size();
        }

        @Override
        public Object getItem(int position) {
            return mQuestionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses cell views through a ViewHolder kept in the view tag, inflating only when no view
         * is recycled.
         */
        @Override
        public View getView(final int position, View converView, ViewGroup viewGroup) {

            ViewHolder holder;
            if (converView == null) {
                holder = new ViewHolder();
                converView = mLayoutInflater.inflate(R.layout.exam_answer_question_bottom_grid_item, null);
                holder.tv_question_item = (TextView) converView.findViewById(R.id.tv_question_item);
                converView.setTag(holder);
            } else {
                holder = (ViewHolder) converView.getTag();
            }

            setView(position, holder);


            return converView;
        }

        /**
         * Cells show 1-based numbers, but the answered check uses the zero-based position as a
         * string, matching the keys in mAnswerList.
         */
        private void setView(final int position, final ViewHolder holder) {
            holder.tv_question_item.setText(String.valueOf(position + 1));
            if (mAnswerList.contains(String.valueOf(position))) {
                holder.tv_question_item.setBackgroundResource(R.drawable.icon_exam_bottom_check_selector);
                holder.tv_question_item.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.tv_question_item.setBackgroundResource(R.drawable.icon_exam_bottom_uncheck_selector);
                holder.tv_question_item.setTextColor(Color.parseColor("#999999"));
            }

            // The click listener is set again on every bind so a recycled cell jumps to its
            // current position, not an earlier one.
            holder.tv_question_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.tv_question_item.setSelected(true);
                    // Moves the pager, updates the counter at once and collapses the grid.
                    setViewPagerCurItem(position);

                    setQuestionCurIndex(position + 1);
                    hideBottomView();
                }
            });
        }

        class ViewHolder {
            TextView tv_question_item;
        }
    }

    /**
     * Public so pages can move the pager; setting both the item and the custom index keeps
     * SpringBackViewPager in step.
     */
    public void setViewPagerCurItem(int index) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(index);
            mViewPager.setCurrentIndex(index);
        }
    }

    /**
     * Stores whether the current page was reached by paging back from the next one; pages read it
     * back with getFromPageFromLast.
     */
    public void setFromPageFromLast(boolean isFromLast) {
        mPrePageFromLast = isFromLast;
    }

    public boolean getFromPageFromLast() {
        return mPrePageFromLast;
    }

    /**
     * FragmentStatePagerAdapter keeps only fragment state for far pages, so each page must rebuild
     * from its bean, position and total.
     */
    class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        private List<ExamQuestionBean> questionList;

        public MyViewPagerAdapter(FragmentManager fm, List<ExamQuestionBean> questionList) {
            super(fm);
            this.questionList = questionList;
        }

        @Override
        public Fragment getItem(int position) {
            ExamQuestionBean examMemberBean = questionList.get(position);
            // Each fragment gets its position and the total, e.g. position 0 of 10.
            return WorkGuidanceAnswerQuestionFragment.newInstance(examMemberBean, position, questionList.size());
        }

        @Override
        public int getCount() {
            return questionList.size();
        }
    }

    /**
     * Records an answer under the question's index string; the map keeps the latest value for a
     * key, while the list gets the index appended on every call.
     */
    public void addAnswerData(String index, List<Integer> answer) {
        mAnswerMap.put(index, answer);
        mAnswerList.add(index);

    }

    /**
     * Deletes the answer; since index is a String, List.remove(Object) removes the first equal
     * entry, not the item at a position.
     */
    public void removeAnswerData(String index) {
        mAnswerMap.remove(index);
        mAnswerList.remove(index);
    }

}
