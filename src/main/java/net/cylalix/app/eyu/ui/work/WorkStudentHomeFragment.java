/*
 * Shows the logged-in student's homework list, or a parent's first child's list, with
 * pull-to-refresh and paged load-more. onActivityCreated reads the stored user and builds the
 * views. It then shows either a join-class prompt or the list. The list starts from items cached
 * in preferences, and a refresh is scheduled half a second later. Network pages are filtered to
 * items whose hasSubmit is 1 and merged into the shared mWorkList, which the adapter also
 * displays. onPause caches the first ten items. EventBus Bundle events reporting a submission
 * schedule another refresh.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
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
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.classmanagement.manager.JoinClassViewManager;
import net.cylalix.app.eyu.ui.work.adapter.WorkStudentHomeListAdapter;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.NewHomeworkList;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkManager;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class WorkStudentHomeFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Host activity, set in onActivityCreated; used as the context for toasts, dialogs and
     * launched screens.
     */
    private BaseActivity mActivity;
    private View parentView;

    private LinearLayout mHasClassLayout;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    private WorkStudentHomeListAdapter mHomeWorkAdapter;
    private LinearLayout mNoClassLayout;
    private Button mJoinBtn;
    private TextView mNoClassTv;

    private TextView emptyView;

    /**
     * Copied from the stored user; compared with UserType values to choose the parent path in
     * initParams and the join button in initViews.
     */
    private String mUserType;
    /**
     * Id sent with list requests and exam-detail launches; for a parent with at least one child it
     * is the first child's personid, not the parent's.
     */
    private String mUserId;

    /**
     * True while a list request owns the list; getHomeWorkList and the load-more listener check
     * it.
     */
    private boolean isRequesting = false;
    /**
     * Increases with every request sent; each callback compares its own captured value with it to
     * detect that a newer request has replaced it.
     */
    private int mRequestSeq = 0;
    /**
     * The same instance is handed to the adapter, filled from the cache, replaced or extended by
     * responses, read by onItemClick and written back in onPause.
     */
    private List<NewHomeWorkItem> mWorkList = new ArrayList<NewHomeWorkItem>();
    /**
     * 1-based page number of the last page requested; load-more advances it, refresh resets it,
     * and a failed load-more steps it back.
     */
    private int currPaper = 1;
    private JyUser mJyUser;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.work_student_home_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: initViews reads mUserType, which initParams sets, and setClassViewVisible
        // needs the layouts that initViews finds.
        mActivity = (BaseActivity) getActivity();
        parentView = getView();
        initParams();
        initViews();
        setClassViewVisible();
        // Registered only after the views exist, because events can schedule a refresh of them;
        // unregistered in onDestroyView.
        EventBus.getDefault().register(this);

        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("type", "work_student_home");
        UmengEvent.addEvent(getActivity(), "action_work_detail", eventMap);
    }

    private void initParams() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserType = mJyUser.getUsertype();
        // A parent with no parsed children returns early, so mUserId stays the parent's own
        // personid.
        if (mUserType.equals(UserType.PARENT.toString())) {
            List<JyUser> jyUsers = JyUserPaserManager.parser(mJyUser.getChilds());
            if (jyUsers == null || jyUsers.size() == 0) {
                return ;
            }
            JyUser childJyUser = jyUsers.get(0);
            mUserId = childJyUser.getPersonid();
        }
    }

    /**
     * Chooses a layout from the class id of mJyUser; only the has-class branch builds the list and
     * starts loading. joinClass calls this again after a successful join.
     */
    private void setClassViewVisible() {
        if (TextUtils.isEmpty(mJyUser.getClassid())) {
            mNoClassLayout.setVisibility(View.VISIBLE);
            mHasClassLayout.setVisibility(View.GONE);
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("type", "action_student_join_class_show_noclass_tip");
            UmengEvent.addEvent(getActivity(), "action_student_join_class", eventMap);
        } else {
            mNoClassLayout.setVisibility(View.GONE);
            mHasClassLayout.setVisibility(View.VISIBLE);
            initRefreshScrollView();
        }
    }

    private void initViews() {
        mNoClassLayout = (LinearLayout) parentView.findViewById(R.id.no_class);
        mHasClassLayout = (LinearLayout) parentView.findViewById(R.id.has_class);
        emptyView = (TextView) parentView.findViewById(R.id.emptyView);
        mNoClassTv = (TextView) parentView.findViewById(R.id.no_class_text);

        mJoinBtn = (Button) parentView.findViewById(R.id.btn_join);

        parentView.findViewById(R.id.layout_worklist).setOnClickListener(this);
        parentView.findViewById(R.id.layout_wrongwork).setOnClickListener(this);

        mJoinBtn.setOnClickListener(this);

        // Only students get the join button; any other user type sees a message telling them to
        // contact the school administrator.
        if (mUserType.equals(UserType.STUDENT.toString())) {
            mJoinBtn.setVisibility(View.VISIBLE);
            mNoClassTv.setText("您还没有加入班级");
        } else {
            mJoinBtn.setVisibility(View.GONE);
            mNoClassTv.setText("您还没有加入班级\n赶紧联系学校管理员加入");
        }
    }

    private void initRefreshScrollView() {
        // Cached items are loaded before the adapter is created, so they appear at once while the
        // first request runs.
        readWorkList();

        mHomeWorkAdapter = new WorkStudentHomeListAdapter(getActivity(), mWorkList);
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) parentView
                .findViewById(R.id.listView);
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        // Only pulling from the start refreshes; more pages come from the list's load-more
        // callback.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mListView = mScrollView.getRefreshableView();
        mListView.hideLoadingView();
        // Load-more stays off until a response shows that totalPage exceeds the page that was
        // requested.
        mHomeWorkAdapter.setHasMoreData(false);
        mListView = mScrollView.getRefreshableView();
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int count) {
                // A load-more that arrives during any request is dropped before currPaper changes,
                // so the page number does not skip ahead.
                if (isRequesting) {
                    return;
                }
                // The page number advances before the request. If the request fails, OnError moves
                // it back.
                currPaper++;
                getHomeWorkList(currPaper);
            }
        });
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {

                // Resets a preference counter keyed by the user's own personid and posts a Bundle
                // with only a "work" entry. This fragment's onEventMainThread also receives it,
                // but it carries none of the success flags, so it starts no second refresh.
                EyuPreference.I().putInt("net.cylalix.app.eyu.broadcast.WORKother" + mJyUser.getPersonid(), 0);
                Bundle bundle = new Bundle();
                bundle.putString("work", "net.cylalix.app.eyu.broadcast.WORK");
                EventBus.getDefault().post(bundle);

                // A refresh always restarts from page 1, which clears the list when it returns.
                currPaper = 1;
                getHomeWorkList(currPaper);
            }
        });
        mListView.setAdapter(mHomeWorkAdapter);
        mListView.setOnItemClickListener(this);
        // Sets the refresh state on the view half a second after the list is built.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the list whenever the fragment pauses, so the next readWorkList has recent data.
        writeWorkList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The join button is only visible to students, so this case is reached only for them.
            case R.id.btn_join:
                joinClass();
                break;
            case R.id.layout_worklist:
                HashMap<String, String> eventMap = new HashMap<>();
                eventMap.put("type", "work_student_list");
                UmengEvent.addEvent(getActivity(), "action_work_detail", eventMap);

                Intent intent = new Intent(mActivity, WorkListStudentActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_wrongwork:
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("type", "work_error_note_home");
                UmengEvent.addEvent(getActivity(), "action_work_detail", hashMap);

                Intent wrongIntent = new Intent(mActivity, ErrorNoteActivity.class);
                startActivity(wrongIntent);
                break;
            default:
                break;
        }
    }

    private void joinClass() {
        JoinClassViewManager joinClassView = new JoinClassViewManager(
                mActivity, new JoinClassViewManager.JoinClassListener() {
                    @Override
                    public void onJoinSuccess() {
                        // After a successful join, the stored user is read again, so a new class
                        // id switches the layout to the list.
                        initParams();
                        setClassViewVisible();
                    }
        });
        joinClassView.showEditClassCodeDialog();

        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("type", "action_student_join_class_show_input_classnumber");
        UmengEvent.addEvent(getActivity(), "action_student_join_class", eventMap);
    }

    /**
     * Only one request runs at a time. Calls made while one is in flight are dropped, except a
     * page 1 request, which supersedes it; the superseded response is then ignored. Every exit
     * path of the current request's callbacks resets isRequesting, or the list could never load
     * again.
     */
    private void getHomeWorkList(int paper) {
        if(!isRequesting || paper == 1) {
            isRequesting = true;
            final int page = paper;
            // Example: a page 2 load-more gets seq 1, then a pull-to-refresh sends page 1 with seq
            // 2. When page 2 answers, 1 != 2, so its callbacks return and leave isRequesting to
            // the page 1 request.
            final int seq = ++mRequestSeq;
            NewHomeWorkManager homeWorkManager =
                    new NewHomeWorkManager();
            homeWorkManager
                    .setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>() {
                        @Override
                        public void OnStart() {

                        }

                        @Override
                        public void OnError(String errorMsg) {
                            if (seq != mRequestSeq) {
                                return;
                            }
                            // The server's message is shown when there is one, and only while the
                            // activity is not finishing. Otherwise a fixed failure text is shown.
                            if (!TextUtils.isEmpty(errorMsg)) {
                                if (!mActivity.isFinishing()) {
                                    Toast.makeText(mActivity, errorMsg,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                ToastUtil.showLongToast(mActivity, "获取作业列表失败");
                            }
                            mListView.hideLoadingView();
                            mScrollView.onRefreshComplete();
                            // Undoes the load-more increment. If page 3 fails, currPaper returns
                            // to 2, so the next load-more asks for page 3 again.
                            if (page > 1) {
                                currPaper = page - 1;
                            }
                            // Cleared on this exit path so later requests are not blocked for
                            // good.
                            isRequesting = false;
                        }

                        @Override
                        public void OnEnd(NewHomeworkList result) {
                            if (seq != mRequestSeq) {
                                return;
                            }
                            mListView.hideLoadingView();
                            mScrollView.onRefreshComplete();
                            // The empty view is attached only after the first response, so the
                            // empty message does not appear while the first load is still pending.
                            if (mListView.getEmptyView() == null) {
                                mScrollView.setEmptyView(emptyView);
                            }
                            // With no usable result, the list and the hasMoreData flag keep their
                            // previous state; only the request lock is released.
                            if (result == null || result.getHomeWorkItems() == null) {
                                isRequesting = false;
                                return;
                            }
                            List<NewHomeWorkItem> homeWorkItems = result.getHomeWorkItems();
                            // Page 1 replaces everything, including cached items, while later
                            // pages append.
                            if (page == 1) {
                                mWorkList.clear();
                            }
                            if (homeWorkItems != null && !homeWorkItems.isEmpty()) {
                                for (NewHomeWorkItem item : homeWorkItems) {
                                    // Only items with hasSubmit equal to 1 are kept, so a page can
                                    // add fewer rows than the server returned, or none at all.
                                    if (item.getHasSubmit()==1) {
                                        mWorkList.add(item);
                                    }
                                }
                            }
                            // Same instance that the adapter already holds, passed again after it
                            // changed.
                            mHomeWorkAdapter.setList(mWorkList);
                            // More pages exist only while totalPage > page. For example,
                            // totalPage 3 with page 3 stops load-more.
                            if (result.getTotalPage() <= page)
                                mHomeWorkAdapter.setHasMoreData(false);
                            else
                                mHomeWorkAdapter.setHasMoreData(true);
                            isRequesting = false;
                        }
                    });
            homeWorkManager.unSubmitHomeWork(paper, mUserId, "0");
        }
    }

    private void refreshData() {
        // Created on the calling thread. Here that is the main thread, either from setup or from
        // onEventMainThread, so setRefreshing runs on the UI thread.
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                mScrollView.setRefreshing();
            }
        };
        handler.postDelayed(run, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (mWorkList != null) {
            // List positions are one ahead of mWorkList indexes, and position 0 is ignored:
            // position 1 opens mWorkList.get(0).
            if (i - 1 >= 0) {
                NewHomeWorkItem item = mWorkList.get(i - 1);
                String fromType = item.getFromType();
                // Routes by fromType. Type "1" opens guidance detail. Type "2" branches on hwType,
                // where t to t3 open homework detail and t4 opens a notification. Type "3" chooses
                // answering or analysis by hasSubmit. Other values do nothing.
                if (fromType.equals("1")) {
                    WorkGuidanceDetailActivity.launch(mActivity, item);
                } else if (fromType.equals("2")) {
                    String type = item.getHwType();
                    if (type.equals("t") || type.equals("t1") || type.equals("t2") || type.equals("t3")) {
                        WorkDetailActivity.launch(mActivity, item.getHgid(), item);
                    } else if (type.equals("t4")) {// 通知
                        WorkNotificationDetailActivity.launch(mActivity, item.getHgid(), item);
                    }
                } else if (fromType.equals("3")) {
                    int hasSubmit = item.getHasSubmit();
                    if (hasSubmit == 1) {
                        Intent intent = new Intent(getActivity(), ExamAnswerQuestionActivity.class);
                        intent.putExtra("PaperId", item.getHgid());
                        startActivity(intent);
                        umWorkEvent("work_exam_student_do_detail");
                    } else if (hasSubmit == 2) {
                        Intent intent = new Intent(getActivity(), ExamAnalyzeDetailStudentActivity.class);
                        // The analysis screen gets mUserId, which for a parent is the child's id.
                        intent.putExtra("StudentId", mUserId);
                        intent.putExtra("PaperId", item.getHgid());
                        startActivity(intent);
                        umWorkEvent("work_exam_student_detail");
                    }
                }
            }
        }
    }

    /**
     * Reloads the list when a homework, guidance or exam submission is reported.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            // Bundle.getBoolean returns false for a missing key. Any single true flag is enough to
            // schedule a refresh.
            boolean commitHomeworkSuccess = bundle.getBoolean("CommitHomeworkSuccess");
            boolean commitGuidanceSuccess = bundle.getBoolean("CommitGuidanceSuccess");
            boolean examSuccess = bundle.getBoolean("exam_submitSuccess");
            boolean guidanceExamSuccess = bundle.getBoolean("CommitGuidanceExamSuccess", false);
            boolean sumbitSuccess = bundle.getBoolean("submitSuccess");
            if (commitHomeworkSuccess || commitGuidanceSuccess || examSuccess || guidanceExamSuccess
                    || sumbitSuccess) {
                refreshData();
            }
        }
    }

    /**
     * Logs an "action_work_detail" analytics event with the given name as its type.
     */
    private void umWorkEvent(String eventName) {
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("type", eventName);
        UmengEvent.addEvent(getActivity(), "action_work_detail", eventMap);
    }

    private void readWorkList() {
        // The cache key uses the personId held in preferences, not mUserId, so a parent's cache is
        // stored under the parent's id.
        String workListStr = EyuPreference.I().getString(
                EyuPreference.I().getPersonId() + "_WorkStudentFragmentStr", "");
        if (!TextUtils.isEmpty(workListStr)) {
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // NewHomeWorkItem objects rather than maps.
            Type listType = new TypeToken<ArrayList<NewHomeWorkItem>>(){}.getType(); 
            List<NewHomeWorkItem> list =  gson.fromJson(workListStr, listType);
            if (list != null && !list.isEmpty()) {
                for (NewHomeWorkItem item : list) {
                    // Uses the same hasSubmit filter as network responses, so cached and live
                    // lists agree.
                    if (item.getHasSubmit()==1) {
                        mWorkList.add(item);
                    }
                }
            }
        }
    }

    private void writeWorkList() {
        if (mWorkList != null) {
            List<NewHomeWorkItem> tempList = mWorkList;
            // Only the first ten items are cached. With 25 items, positions 0 to 9 are stored. The
            // subList view is serialized at once and not kept.
            if (tempList.size() > 10) {
                tempList = tempList.subList(0, 10);
            }
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<NewHomeWorkItem>>(){}.getType(); 
            String workListStr = gson.toJson(tempList, listType);
            EyuPreference.I().putString(
                    EyuPreference.I().getPersonId() + "_WorkStudentFragmentStr", workListStr);
        }
    }
}
