/*
 * Shows a teacher's homework home screen: it reads the stored user, shows a no-class layout if the
 * user has no class id, and otherwise sets up a pull-to-refresh list of homework items loaded from
 * the server. The refresh listener calls getHomeWorkList, whose callbacks refill the shared
 * mWorkList that both the adapter and onItemClick read. An EventBus subscription, registered in
 * onCreate and unregistered in onDestroy, restarts the refresh when a bundle reports that a
 * homework was created. Tapping a row opens a detail screen chosen by the item's source type and
 * homework type.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.message.MessageTopUtil;
import net.cylalix.app.eyu.ui.work.adapter.WorkTeacherHomeListAdapter;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.NewHomeworkList;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkManager;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

public class WorkTeacherHomeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Read from application storage under the key "eyu.user" and used right away in initParams and
     * onCreate, so that object must already be stored when this screen opens.
     */
    private JyUser mJyUser;
    private ImageButton mLeftImageButton;

    private ArchivesAutoListView mListView;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private WorkTeacherHomeListAdapter mHomeWorkAdapter;
    /**
     * The same list instance is given to the adapter and indexed by onItemClick; OnEnd clears and
     * refills it instead of replacing it, so the adapter and the click handler keep seeing the
     * current rows.
     */
    private List<NewHomeWorkItem> mWorkList = new ArrayList<NewHomeWorkItem>();
    private String mUserId;
    private String mUserType;
    private TextView emptyView;
    /**
     * Set before a request starts and reset in both OnError and OnEnd, so a pull that happens
     * while a load is running is ignored instead of starting a second request.
     */
    private boolean isRequesting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_teacher_home_activity);

        // Must run before the class check, because it sets mJyUser.
        initParams();
        if(TextUtils.isEmpty(mJyUser.getClassid()) ) {
            // This branch never calls initRefreshScrollView, so mScrollView and mListView stay
            // null; onEventMainThread checks mScrollView for that reason.
            showNoClassView();
        } else {
            initViews();
            initRefreshScrollView();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initParams() {
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserType = mJyUser.getUsertype();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText("作业");
        mLeftImageButton = (ImageButton)findViewById(R.id.leftBtn);
        mLeftImageButton.setVisibility(View.VISIBLE);
        mLeftImageButton.setOnClickListener(this);

        emptyView = (TextView)findViewById(R.id.emptyView);
        LinearLayout createHomeworkLayout = (LinearLayout)findViewById(R.id.layout_create_homework);
        LinearLayout checkHomeworkLayout = (LinearLayout)findViewById(R.id.layout_check_homework);
        createHomeworkLayout.setOnClickListener(this);
        checkHomeworkLayout.setOnClickListener(this);
    }

    /**
     * Hides the class content and shows the no-class layout, but still wires the title, back
     * button and the create and check entries.
     */
    private void showNoClassView() {
        findViewById(R.id.no_class).setVisibility(View.VISIBLE);
        findViewById(R.id.has_class).setVisibility(View.GONE);

        initViews();
    }

    private void initRefreshScrollView() {
        mHomeWorkAdapter = new WorkTeacherHomeListAdapter(this, mWorkList);
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        // Only the start (header) loading layout gets the labels, which matches the
        // PULL_FROM_START mode set below.
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("下拉刷新");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = mScrollView.getRefreshableView();
        mListView.hideLoadingView();
        // No further pages are offered and onLoadMore is empty, so the list holds only the single
        // response from getHomeWorkList.
        mHomeWorkAdapter.setHasMoreData(false);
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page) {

            }
        });

        // getHomeWorkList is reached only through this listener, either from a user pull or from
        // refreshData.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                getHomeWorkList();
            }
        });

        mListView.setAdapter(mHomeWorkAdapter);
        mListView.setOnItemClickListener(this);
        refreshData();
    }
    /**
     * Waits 500 ms on a new main-thread Handler and then puts the view into refreshing state,
     * which starts the load both on creation and after a homework-created event.
     */
    private void refreshData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.setRefreshing();
            }
        }, 500);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int listPosition, long id) {
        if (mWorkList == null) return;
        // Shifts by one for a leading row in the list: listPosition 1 maps to mWorkList index 0,
        // and listPosition 0 returns without action.
        int position = listPosition - 1;
        if (position < 0) return;
        NewHomeWorkItem item = mWorkList.get(position);

        String fromType = item.getFromType();

        // Type "1" opens the guidance detail. Type "2" branches on hwType: t to t3 are homework
        // and t4 is a notification. Type "3" opens the exam detail with hgid as the paper id. Any
        // other value does nothing.
        if (fromType.equals("1")) {
            WorkGuidanceDetailActivity.launch(this, item);
        }  else if (fromType.equals("2")) {
            String type = item.getHwType();
            if (type.equals("t")
                    || type.equals("t1")
                    || type.equals("t2")
                    || type.equals("t3")) {
                //作业
                WorkDetailActivity.launch(this, item.getHgid(), item);
            } else if(type.equals("t4")) {
                //通知
                WorkNotificationDetailActivity.launch(this, item.getHgid(), item);
            }
        }  else if (fromType.equals("3")) {
            //试卷
            Intent intent = new Intent(this,ExamDetailTeacherActivity.class);
            intent.putExtra("PaperId", item.getHgid());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            // Each entry records an analytics event under "action_work_detail" with its own "type"
            // value before it starts the target screen.
            case R.id.layout_create_homework:
                HashMap<String,String> map = new HashMap<String, String>();
                map.put("type", "work_teacher_publish_home");
                UmengEvent.addEvent(this, "action_work_detail", map);
                Intent intent = new Intent(this, WorkCreateHomeworkActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_check_homework:
                map = new HashMap<String, String>();
                map.put("type", "work_teacher_check");
                UmengEvent.addEvent(this, "action_work_detail", map);
                Intent checkIntent = new Intent(this, WorkListTeacherActivity.class);
                startActivity(checkIntent);
                break;
        }
    }


    private void getHomeWorkList() {
        if(!isRequesting) {
            isRequesting = true;
            // A new manager is created per request, and the listener is set before homeWork is
            // called so that the callbacks are in place when the response arrives.
            NewHomeWorkManager homeWorkManager = new NewHomeWorkManager();
            homeWorkManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>() {

                @Override
                public void OnStart() {

                }

                @Override
                public void OnError(String error) {
                    if (!TextUtils.isEmpty(error)) {
                        if (!(WorkTeacherHomeActivity.this).isFinishing()) {
                            Toast.makeText(WorkTeacherHomeActivity.this, error, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Both callbacks collapse the refresh header, so a failed load does not leave
                    // the spinner showing.
                    mScrollView.onRefreshComplete();
                    isRequesting = false;
                    // The empty view is attached only after the first response, so the empty text
                    // does not show while the first load is still running.
                    if(mListView.getEmptyView() == null) {
                        mScrollView.setEmptyView(emptyView);
                    }
                }

                @Override
                public void OnEnd(NewHomeworkList result) {
                    mListView.hideLoadingView();
                    mScrollView.onRefreshComplete();
                    // The list is cleared and pushed to the adapter before the result is checked,
                    // so a null or empty result leaves an empty list showing the empty view. For
                    // example, 3 old rows and a result with 0 items end with 0 rows.
                    mWorkList.clear();
                    mHomeWorkAdapter.setList(mWorkList);
                    if(mListView.getEmptyView() == null) {
                        mScrollView.setEmptyView(emptyView);
                    }
                    if (result != null && result.getHomeWorkItems() != null && result.getHomeWorkItems().size() > 0) {
                        List<NewHomeWorkItem> items = result.getHomeWorkItems();
                        mWorkList.addAll(items);
                        mHomeWorkAdapter.setList(mWorkList);

                        // Runs only when at least one item arrived.
                        refreshTeacherWorkMessage();
                    }
                    isRequesting = false;
                }
            });
            homeWorkManager.homeWork(1, 5, mUserId, mUserType);
        }
    }

    /**
     * 更新消息首页中的最新"作业信息"
     */
    private void refreshTeacherWorkMessage(){
        // Only teacher users update the message summary, and it uses the first item of the list as
        // the latest homework, turning its create time into a long with the given pattern.
        if(mUserType.equals(UserType.TEACHER.toString()) && !mWorkList.isEmpty()){
            String firstContent = mWorkList.get(0).getContent();
            long createTimeLong = WorkDateUtil.formatDateToLong(mWorkList.get(0).getCreateTime(), "yyyy-MM-dd hh:mm:ss");
            MessageTopUtil.updateTeacherWorkMessage(0,createTimeLong,firstContent);
        }
    }
    /**
     * EventBus delivers Bundle events here on the main thread. The null check on mScrollView skips
     * the no-class case, and comparing against the "success" literal copes with a missing key.
     */
    public void onEventMainThread(Bundle bundle) {
        if (mScrollView != null && bundle != null && "success".equals(bundle.getString("work_create_success"))) {
            refreshData();
        }
    }
}
