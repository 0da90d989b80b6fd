/*
 * Shows one exam paper as swipeable question pages for the signed-in user, or for a parent's first
 * child, and keeps the answers given so far. onCreate reads the intent extras and resolves the
 * user id, then builds the views and requests the paper. On success the list is filled and any
 * earlier answers are restored from preferences. After that the pager, header, counter and
 * answer-grid panel are refreshed. Answers live in the shared mAnswerMap and mAnswerList, which
 * the grid reads to mark cells and sendAnswer reads to check completeness and submit. onPause
 * writes the answers back, and isRequesting keeps a load and a submit from running at once.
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
import android.util.Log;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.MainActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.work.bean.ExamBean;
import net.cylalix.app.eyu.ui.work.bean.ExamQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.ExamRequestBean;
import net.cylalix.app.eyu.ui.work.manager.ExamAnswerDetailManager;
import net.cylalix.app.eyu.ui.work.manager.ExamAnswerManager;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.SpringBackViewPager;

import org.json.JSONObject;

public class ExamAnswerQuestionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key for the swipe guide overlay; it defaults to true and is set to false the
     * first time the guide is tapped, so the guide never returns for this install.
     */
    private static String SHOW_GUIDE = "ANSWER_QUESTION_GUIDE_SHOW";

    private String mPaperId;
    private JyUser mJyUser;
    private String mUserType;
    /**
     * Shared by requestData and sendAnswer: set before a request starts and cleared in that
     * request's error or end callback, so taps during a request are ignored.
     */
    private boolean isRequesting = false;
    private ExamBean mExamBean;
    /**
     * The same list instance is handed to the pager adapter and read by the grid adapter, so it is
     * cleared and refilled in place rather than reassigned; both adapters then only need
     * notifyDataSetChanged.
     */
    private List<ExamQuestionBean> mQuestionList = new ArrayList<ExamQuestionBean>();
    private String nextActivity;

    /**
     * The personid used for loading and submitting: the logged-in user's own, or the first child's
     * when the user is a parent; it is also passed on as StudentId after a submit.
     */
    public String mUserId;

    /**
     * The order matters: initData supplies mPaperId and initParams supplies mUserId, both used by
     * requestData, and initViews must bind the views before any load callback writes to them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_answer_question_activity);
        initData();
        initParams();
        initViews();
        requestData();
    }

    @Override
    protected void onPause() {
        // Saving here means leaving the screen, even without submitting, keeps the answers;
        // saveAnswerData does nothing until a paper has loaded.
        saveAnswerData();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPaperId = intent.getStringExtra("PaperId");
            nextActivity = intent.getStringExtra("nextActivity");
        }
    }

    private void initParams() {
        // Requires a user object already stored under this key, since its user type and personid
        // are read straight away.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserType = mJyUser.getUsertype();
        mUserId = mJyUser.getPersonid();
        // For a parent, answers go under the first child in the parsed child list; if that list is
        // null or empty, mUserId stays the parent's own personid.
        if (mUserType.equals(UserType.PARENT.toString())) {
            List<JyUser> childList = JyUserPaserManager.parser(mJyUser.getChilds());
            if (childList != null && childList.size() != 0) {
                JyUser childJyUser = childList.get(0);
                mUserId = childJyUser.getPersonid();
            }
        }
    }

    private void initViews() {
        initTitleView();
        initHeaderView();
        initViewPager();
        initBottomView();
    }

    private void initTitleView() {
        ImageButton back = (ImageButton) findViewById(R.id.leftBtn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("作业详情");

        // Tapping the guide overlay hides it and clears SHOW_GUIDE (see onClick).
        mGuideLayout = (RelativeLayout) findViewById(R.id.layout_guide);
        mGuideLayout.setOnClickListener(this);
    }

    private void initBottomView() {
        mRefreshLayout = (RelativeLayout) findViewById(R.id.layout_refresh);
        mEmptyLaout = (RelativeLayout) findViewById(R.id.layout_empty);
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

        int screenWidth = DisplayUtil.getScreenWidth(this);
        int itemPicWidth = DisplayUtil.dip2px(this, 37);
        int parentPadding = DisplayUtil.dip2px(this, 17);
        // Fits five 37dp cells per row between 17dp paddings and spreads the rest over four gaps;
        // for example, if dip2px gives 111 and 51 on a 1080px-wide screen, (1080 - 555 - 102) / 4
        // = 105px after integer division.
        int spacing = (screenWidth - itemPicWidth * 5 - parentPadding * 2) / 4;
        mGridView.setHorizontalSpacing(spacing);
        mGridAdapter = new MyGridAdapter(this);
        mGridView.setAdapter(mGridAdapter);

        // Starts with the answer grid collapsed and the content and bottom weights at their
        // default split.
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

    private void initViewPager() {
        mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
        mViewPager = (SpringBackViewPager) findViewById(R.id.viewPager);
        mPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), mQuestionList);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side alive. mPagerIndex is still 0 here; the restored position is
        // applied later in the load callback through setViewPagerCurItem.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setCurrentItem(mPagerIndex);
        // SpringBackViewPager keeps its own index, so every place that changes the page sets both
        // setCurrentItem and setCurrentIndex.
        mViewPager.setCurrentIndex(mPagerIndex);
    }

    private void setHeaderViewData() {
        mChapterTv.setText(mExamBean.getChapterName());
        mSubjectTv.setText(mExamBean.getSubjectName());
        mTeacherNameTv.setText(mExamBean.getCreaterName());
        mTimeTv.setText(DateUtil.parserWorkDate(mExamBean.getCreateTime()));
    }

    private void showGuideLayout() {
        // The guide appears only while the preference is still true and there are at least two
        // questions to swipe between.
        if (EyuPreference.I().getBoolean(SHOW_GUIDE, true) && mQuestionList != null && mQuestionList.size() > 1) {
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
        // Together with setQuestionCurIndex this forms the counter, for example "3" followed by
        // "/10".
        mQuestionNumTv.setText("/" + String.valueOf(num));
    }

    private void setQuestionCurIndex(int num) {
        mQuestionCurIndexTv.setText(String.valueOf(num));
    }

    /**
     * Must run after mExamBean and mQuestionList are set, because the keys use the paper id and
     * readAnswerMap indexes into the question list. Nothing is restored unless both the map and
     * the list were saved, and in that case mPagerIndex keeps its current value.
     */
    private void loadLastAnswerData() {
        HashMap<String, Object> tempMap = readAnswerMap();
        List<String> tempList = readAnswerList();

        int lastIndex = readAnswerLastIndex();

        if (tempMap != null && tempList != null) {
            mAnswerMap.putAll(tempMap);
            mAnswerList.addAll(tempList);
            mPagerIndex = lastIndex;
        }
    }

    /**
     * Storage keys combine the paper id with the logged-in user's personid, such as
     * "AnswerMap_<paperId>_<personId>". The map, the answered list and the current page are each
     * stored separately.
     */
    private void saveAnswerData() {
        if (mExamBean == null || mJyUser == null) {
            return;
        }
        Gson gson = new Gson();
        String tempMap = gson.toJson(mAnswerMap, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        String tempList = gson.toJson(mAnswerList, new TypeToken<List<String>>() {
        }.getType());
        EyuPreference.I().putString("AnswerMap_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), tempMap);
        EyuPreference.I().putString("AnswerList_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), tempList);
        EyuPreference.I().putInt("AnswerLastIndex_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), mPagerIndex);
    }

    private int readAnswerLastIndex() {
        return EyuPreference.I().getInt("AnswerLastIndex_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), 0);
    }

    private HashMap<String, Object> readAnswerMap() {
        HashMap<String, Object> tempMap = null;

        // An empty default means nothing was saved, so the method returns null and
        // loadLastAnswerData restores nothing.
        String loadMapString = EyuPreference.I().getString("AnswerMap_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), "");

        if (!TextUtils.isEmpty(loadMapString)) {
            Gson gson = new Gson();
            HashMap<String, Object> map = gson.fromJson(loadMapString, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            tempMap = new HashMap<String, Object>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();

                Object value = entry.getValue();
                // Keys are 0-based question positions written as strings, so key "4" reads
                // mQuestionList.get(4). Gson turns each untyped JSON array into an ArrayList,
                // which is why the value is cast that way.
                int type = mQuestionList.get(Integer.valueOf(key)).getType();
                ArrayList optionList = (ArrayList) value;

                // type 3 answers are stored as text, the others as option indexes
                if (type == 3) {
                    String[] strList = new String[optionList.size()];
                    for (int i = 0; i < optionList.size(); i++) {
                        String str = (String) optionList.get(i);
                        strList[i] = str;
                    }
                    tempMap.put(key, strList);
                } else {
                    List<Integer> list = new ArrayList<Integer>();
                    for (int i = 0; i < optionList.size(); i++) {
                        // Gson reads untyped JSON numbers as Double, so each saved option index
                        // comes back as, say, 2.0 and is narrowed back to the int 2.
                        list.add((int) (double) (Double) optionList.get(i));
                    }
                    // Non-text answers are rebuilt as List<Integer>, the same form addAnswerData
                    // stores, so restored and fresh answers look alike to the rest of the class.
                    tempMap.put(key, list);
                }
            }
        }
        return tempMap;
    }

    private List<String> readAnswerList() {
        List<String> tempList = null;

        String loadListString = EyuPreference.I().getString("AnswerList_" + mExamBean.getId() + "_" + mJyUser.getPersonid(), "");

        if (!TextUtils.isEmpty(loadListString)) {
            Gson gson = new Gson();
            tempList = gson.fromJson(loadListString, new TypeToken<List<String>>() {
            }.getType());
        }

        return tempList;
    }

    /**
     * Builds each page on demand from its question, its 0-based position and the total count.
     * Because it holds the activity's shared list, getCount follows every refill once
     * notifyDataSetChanged is called.
     */
    class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<ExamQuestionBean> questionList;

        public MyViewPagerAdapter(FragmentManager fm, List<ExamQuestionBean> myList) {
            super(fm);
            this.questionList = myList;
        }

        @Override
        public Fragment getItem(int i) {
            ExamQuestionBean member = questionList.get(i);
            return ExamAnswerQuestionFragment.newInstance(member, i, questionList.size());
        }

        @Override
        public int getCount() {
            return questionList.size();
        }
    }

    private void showBottomView() {
        // The guard skips re-layout when the panel is already open. With more than 30 questions
        // the grid gets 6 of 10 weight parts of the height and the content gets 4. Otherwise the
        // bottom area wraps its content against a weight of 500 for the content.
        if (mGridView.getVisibility() != View.VISIBLE) {
            mGridView.setVisibility(View.VISIBLE);
            mCoverView.setVisibility(View.VISIBLE);
            mHeaderCoverView.setVisibility(View.VISIBLE);

            if (mGridAdapter != null) {
                mGridAdapter.notifyDataSetChanged();
            }

            if (mQuestionList != null && mQuestionList.size() > 30) {
                mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4f));
                mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 6f));
            } else {
                mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 500f));
                mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
    }

    private void hideBottomView() {
        if (mGridView.getVisibility() != View.GONE) {
            mGridView.setVisibility(View.GONE);
            mCoverView.setVisibility(View.GONE);
            // Collapsing also hides both cover views, whose taps are what close the panel.
            mHeaderCoverView.setVisibility(View.GONE);

            mWebLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 500f));
            mBottomLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Using the decor view's window token closes the keyboard no matter which field opened
            // it.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
        }
    }

    /**
     * Every click listener set in this class is this activity, so each tappable view is dispatched
     * here by its id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.leftBtn:
                onBack();
                break;
            case R.id.view_cover:
            case R.id.view_header_cover:
                hideBottomView();
                break;
            case R.id.layout_guide:
                mGuideLayout.setVisibility(View.GONE);
                EyuPreference.I().putBoolean(SHOW_GUIDE, false);
                break;
            case R.id.layout_refresh:
                requestData();
                break;
            case R.id.tv_commit:
                hideInputMethod();
                // Moving focus to this edit field takes it away from whichever answer input had it
                // before the dialog or the grid opens.
                mFoucsEdit.setFocusable(true);
                mFoucsEdit.requestFocus();
                final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
                dialogBuilder.withTitle("提交后将不可更改，确认提交？")
                        .withMessage(null)
                        .withDividerColor(null)
                        .withButtonLeftText("取消")
                        .withButtonRightText("确定")
                        .setButtonLeftClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                            }
                        }).setButtonRightClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        // Submitting happens only after the user confirms in the dialog;
                        // cancelling only dismisses it.
                        sendAnswer();
                    }
                }).show();
                break;
            case R.id.layout_bottom_more:
                hideInputMethod();
                mFoucsEdit.setFocusable(true);
                mFoucsEdit.requestFocus();
                showBottomView();
                break;
        }
    }

    /**
     * Tapping the refresh layout while a load is in progress does nothing, because the
     * isRequesting guard drops the repeat call.
     */
    private void requestData() {
        if (!isRequesting) {
            isRequesting = true;
            ExamAnswerDetailManager manager = new ExamAnswerDetailManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ExamRequestBean>() {
                @Override
                public void OnStart() {
                    showDialog("请稍候");
                }

                @Override
                public void OnError(String result) {
                    // The isFinishing checks keep a closing activity from showing a toast or
                    // touching its dialog; the refresh layout is shown so the user can retry.
                    if (!TextUtils.isEmpty(result) && !isFinishing()) {
                        Toast.makeText(ExamAnswerQuestionActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                    if (!isFinishing()) {
                        dismissdialog();
                    }
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    isRequesting = false;
                }

                @Override
                public void OnEnd(ExamRequestBean result) {
                    if (!isFinishing()) {
                        dismissdialog();
                    }
                    // "000000" fills the screen; "000003" and "000004" show the empty layout;
                    // "000001" and any other code show the refresh layout. If the result or its
                    // code is null, only isRequesting is reset and the layouts stay as they were.
                    if (result != null && result.getResult() != null) {
                        if (result.getResult().equals("000000")) {
                            mRefreshLayout.setVisibility(View.GONE);
                            mEmptyLaout.setVisibility(View.GONE);
                            mExamBean = result.getBean();
                            mQuestionList.clear();
                            mQuestionList.addAll(mExamBean.getQuestionList());

                            // This must come before the pager and counter updates so the restored
                            // page is used; for example, a saved index of 4 moves to the fifth
                            // page and the counter shows "5".
                            loadLastAnswerData();

                            mViewPager.setPagerCount(mQuestionList.size());
                            if (mPagerAdapter != null) {
                                mPagerAdapter.notifyDataSetChanged();
                            }

                            setViewPagerCurItem(mPagerIndex);
                            setHeaderViewData();
                            // The total comes from the paper's own question count, not from the
                            // size of the list.
                            setQuestionNum(mExamBean.getQuestionNum());
                            setQuestionCurIndex(mPagerIndex + 1);
                            notifyGridAdapter();
                            showGuideLayout();
                        } else if (result.getResult().equals("000001")) { // 刷新
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(ExamAnswerQuestionActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        } else if (result.getResult().equals("000003")) { // 没有此作业
                            mEmptyLaout.setVisibility(View.VISIBLE);
                            Toast.makeText(ExamAnswerQuestionActivity.this, "无此作业", Toast.LENGTH_SHORT).show();

                        } else if (result.getResult().equals("000004")) { // 作业已经删除
                            mEmptyLaout.setVisibility(View.VISIBLE);
                            Toast.makeText(ExamAnswerQuestionActivity.this, "该作业已删除", Toast.LENGTH_SHORT).show();

                        } else {
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(ExamAnswerQuestionActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    isRequesting = false;
                }
            });
            manager.request(mUserId, mPaperId);
        }
    }

    private void sendAnswer() {
        // Beyond requiring loaded questions, only the number of answered positions is checked, so
        // submission is blocked until every question has an entry in mAnswerList.
        if (mExamBean == null || mQuestionList.isEmpty()) {
            return;
        }
        // For example, with 10 questions and 7 answered positions the toast reports 3 unfinished
        // questions and nothing is sent.
        if (mAnswerList.size() < mQuestionList.size()) {
            Toast.makeText(this, String.format("还有%d道题未完成，请完成后提交", mQuestionList.size() - mAnswerList.size()), Toast.LENGTH_SHORT).show();
        } else {
            if (!isRequesting) {
                isRequesting = true;
                ExamAnswerManager manager = new ExamAnswerManager();
                manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                    @Override
                    public void OnStart() {
                        showDialog("正在提交");
                    }

                    @Override
                    public void OnError(String result) {
                        // On a network error, the flag is cleared and the dialog closed so the
                        // user can submit again.
                        isRequesting = false;
                        dismissdialog();
                    }

                    @Override
                    public void OnEnd(String result) {
                        dismissdialog();
                        if (result != null) {
                            try {
                                // The reply must be JSON with "result" and "desc", and on success
                                // a "data" object holding "rightNum". Any parsing exception is
                                // swallowed, and isRequesting is still cleared afterwards.
                                JSONObject obj = new JSONObject(result);
                                String desc = obj.getString("desc");
                                String resultStr = obj.getString("result");

                                Log.e("peng", "sendAnswer, result = " + resultStr + " desc = " + desc);
                                if (resultStr.equals("000000")) {
                                    JSONObject jsonObject = obj.getJSONObject("data");
                                    int rightNum = jsonObject.getInt("rightNum");
                                    // The event is posted before finishing, and then the
                                    // per-student analysis screen is opened for the same student
                                    // and paper.
                                    sendSubmitSuccessMsg(rightNum);
                                    finish();
                                    Intent intent = new Intent(ExamAnswerQuestionActivity.this, ExamAnalyzeDetailStudentActivity.class);
                                    intent.putExtra("StudentId", mUserId);
                                    intent.putExtra("PaperId", mExamBean.getId()); // 传paperId
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ExamAnswerQuestionActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                            }
                        }
                        isRequesting = false;
                    }
                });
                // The paper id sent is the first question's paperId rather than mExamBean.getId().
                // The emptiness check above covers get(0), since mQuestionList was copied from
                // this list.
                String paperId = mExamBean.getQuestionList().get(0).getPaperId();
                manager.send(mUserId, paperId, mAnswerMap, mQuestionList);

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "work_exam_student_do_detail_submit");
                // The analytics event is logged when the request is sent, whatever the server
                // later replies.
                UmengEvent.addEvent(this, "action_work_detail", map);
            }
        }
    }

    /**
     * Posts a Bundle on the default EventBus marking this paper (hwId) in its class as submitted:
     * hasSubmit is 2 and rightNum is the server's count of correct answers.
     */
    private void sendSubmitSuccessMsg(int score) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("exam_submitSuccess", true);
        bundle.putString("hwId", mExamBean.getId());
        bundle.putString("classId", mExamBean.getClassId());
        bundle.putInt("rightNum", score);
        bundle.putInt("hasSubmit", 2);
        EventBus.getDefault().post(bundle);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Both the title back button and the system back key come here. When launched with
     * nextActivity "MainActivity", it opens MainActivity on tab 0 for students and tab 1 for every
     * other user type. The activity finishes in every case.
     */
    void onBack() {
        if (!TextUtils.isEmpty(nextActivity) && nextActivity.equals("MainActivity")) {
            Intent intent = new Intent(this, MainActivity.class);
            //判断跳转学生
            if(mJyUser.getUsertype().equals(UserType.STUDENT.toString())){
                intent.putExtra("tabIndex", 0);

            }else{//其他
                intent.putExtra("tabIndex", 1);

            }
            startActivity(intent);
        }
        finish();
    }

    /**
     * When the page actually changes, ViewPager.setCurrentItem fires onPageSelected, which also
     * updates mPagerIndex and the counter.
     */
    public void setViewPagerCurItem(int postion) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(postion);
            mViewPager.setCurrentIndex(postion);
        }
    }

    /**
     * This flag is only read and written through these two public accessors; nothing else in the
     * activity uses it.
     */
    public void setFromPageFromLast(boolean isFromLast) {
        mPrePageFromLast = isFromLast;
    }

    public boolean getFromPageFromLast() {
        return mPrePageFromLast;
    }

    /**
     * The index is the question's 0-based position as a string, the same form the grid's contains
     * check and readAnswerMap's key lookup expect.
     */
    public void addAnswerData(String index, List<Integer> listData) {
        mAnswerMap.put(index, listData);
        mAnswerList.add(index);
    }

    public void removeAnswerData(String index) {
        mAnswerMap.remove(index);
        // Because the argument is a String, List.remove(Object) is used, which drops the first
        // equal entry rather than an element at a position.
        mAnswerList.remove(index);
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * mPagerIndex is stored here so onPause can save it as the last page; the counter shows it
         * 1-based.
         */
        public void onPageSelected(int position) {
            mPagerIndex = position;
            mViewPager.setCurrentItem(mPagerIndex);
            mViewPager.setCurrentIndex(mPagerIndex);
            setQuestionCurIndex(mPagerIndex + 1);
        }
    }

    /**
     * One cell per question in the shared list, labelled 1-based; answered positions get the
     * checked background with white text, the rest grey on the unchecked background.
     */
    class MyGridAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public MyGridAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with no parent, so the item root's layout params come from the GridView
                // rather than the XML.
                convertView = mLayoutInflater.inflate(R.layout.exam_answer_question_bottom_grid_item, null);
                holder.tv_question_item = (TextView) convertView.findViewById(R.id.tv_question_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setView(position, holder);
            return convertView;
        }

        private void setView(final int position, final ViewHolder holder) {
            holder.tv_question_item.setText(String.valueOf(position + 1));
            if (mAnswerList.contains(String.valueOf(position))) {
                holder.tv_question_item.setBackgroundResource(R.drawable.icon_exam_bottom_check_selector);
                holder.tv_question_item.setTextColor(Color.parseColor("#ffffff"));
            } else {
                holder.tv_question_item.setBackgroundResource(R.drawable.icon_exam_bottom_uncheck_selector);
                holder.tv_question_item.setTextColor(Color.parseColor("#999999"));
            }

            holder.tv_question_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a cell jumps the pager to that question, updates the counter and
                    // collapses the panel.
                    holder.tv_question_item.setSelected(true);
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

    private LinearLayout mBottomLayout;
    private TextView mTimeTv;
    private EditText mFoucsEdit;
    private TextView mChapterTv;
    private TextView mSubjectTv;
    private TextView mTeacherNameTv;
    private TextView mCommitTv;
    private RelativeLayout mRefreshLayout;
    private RelativeLayout mEmptyLaout;
    private RelativeLayout mWebLayout;
    private SpringBackViewPager mViewPager;
    private MyViewPagerAdapter mPagerAdapter;
    private RelativeLayout mGuideLayout;
    /**
     * The 0-based current page; it drives the counter and is saved as AnswerLastIndex_ per paper
     * and user.
     */
    private int mPagerIndex;
    private LinearLayout mHeaderLayout;
    private RelativeLayout mBottomMoreLayout;
    private View mCoverView;
    private View mHeaderCoverView;
    private MyGridAdapter mGridAdapter;
    private GridView mGridView;
    private TextView mQuestionNumTv;
    private TextView mQuestionCurIndexTv;
    private boolean mPrePageFromLast = false;

    /**
     * Maps a question position string to its answer: a List<Integer> of option indexes, or a
     * String[] for type 3 questions once restored. It is handed to ExamAnswerManager.send together
     * with the question list.
     */
    public HashMap<String, Object> mAnswerMap = new HashMap<String, Object>();
    /**
     * The positions that have an answer, as strings. Its size is the answered count checked before
     * submitting, and its contents decide how each grid cell is drawn.
     */
    public List<String> mAnswerList = new ArrayList<String>();
}
