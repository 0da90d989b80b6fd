/*
 * Shows a pull-to-refresh, auto-loading feed of class or school posts for the signed-in user, and
 * lets them open publish screens from a fan-out button menu. Each network fetch (loadArchvies for
 * classes, loadSchoolShow for the school) ends by rebuilding the visible page from the local
 * greenDAO tables through groupShow or schoolShow. These methods share page, page_offset,
 * isRefresh, isRequesting, isSchool, mCurClass and mUserType, plus the mArchivesShows list that
 * backs the adapter. onCreate must read the stored user before building the UI, class list, title
 * and menu, in that order. Broadcast receivers and EventBus events patch entries of the shared
 * list in place; onDestroy undoes every registration made in onCreate.
 */
package net.cylalix.app.eyu.ui.archives;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesPraiseDao;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesFilter;
import net.cylalix.app.eyu.entity.ArchivesRestoreBean;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.entity.ClassEntity;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.im.task.UserMsgTask;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.ArchivesClassShowManager;
import net.cylalix.app.eyu.manager.ArchivesPaserManager;
import net.cylalix.app.eyu.manager.ArchivesSchoolShowManager;
import net.cylalix.app.eyu.manager.ClassEntitysManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesFilterAdapter;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesSendFailureAdapter;
import net.cylalix.app.eyu.ui.archives.adapter.Archives_NewAdapter;
import net.cylalix.app.eyu.ui.archives.anim.PathAnimation;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoLoadAdapter;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.utils.DateUtil;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.SPUtil;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.utils.WidgetController;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipe.implments.SwipeItemMangerImpl;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

/**
 *  成长档案！
 */
@SuppressLint("InflateParams")
public class ArchivesActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Inner list taken from the pull-to-refresh wrapper in initUI; it holds the header view and
     * the load-more callback, and its scroll state is what onPause saves.
     */
    private ArchivesAutoListView listView;
    private ArchivesPullToRefreshAutoLoadListView archivesPullToRefreshAutoLoadListView;
    private TextView message_num;
    private RelativeLayout arch_new_message;
    private ImageView arch_alert_image;
    private View mainView;
    private View titleView;
    private TextView title;

    /**
     * The same list object is handed to Archives_NewAdapter in initUI, so groupShow and schoolShow
     * clear and refill it in place, and the receivers edit its entries before notifying the
     * adapter.
     */
    private List<ArchivesShow> mArchivesShows = new ArrayList<ArchivesShow>();
    /**
     * Static and reassigned on every initUI; a message with what 999 stops the pull-to-refresh
     * spinner 500 ms after it is handled.
     */
    public static Handler mHandler;
    private int item_height;
    private Archives_NewAdapter mAdapter;

    /**
     * One-based page used both for the database offset and as the server page; reset to 1 by
     * refresh and filter changes, incremented by load-more.
     */
    private int page = 1; // 当前页码
    /**
     * Added to every database offset; the code here only ever resets it to 0, so the offset works
     * out to (page - 1) * page_size.
     */
    private int page_offset = 0;
    private int page_size = ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE;
    /**
     * When true, the next groupShow or schoolShow clears the list before filling it; load-more
     * sets it false so new rows are appended instead.
     */
    private boolean isRefresh = true;
    /**
     * Guards against overlapping network loads: set true when a fetch starts and false in both
     * OnError and OnEnd; tab and filter switches force it false so their forced refresh is not
     * skipped.
     */
    private boolean isRequesting = false;
    private boolean isManualRefresh = false;
    private RelativeLayout mEmptyLayout;
    private CustomEmptyView layoutNoData;

    private TextView mClassTv;
    private TextView mSchoolTv;
    /**
     * Holds one class id, or "-1" for all classes or "-2" for the school entry, as chosen in the
     * filter menu; onActivityResult checks new posts against it.
     */
    private String mClassId = "-1";
    /**
     * Selects the school feed over the class feed for every load, refresh and restore path.
     */
    private boolean isSchool = false;
    private String schoolId = "";
    /**
     * JSON array of user-type codes sent to the server by loadSchoolShow; only the school-audience
     * branch of the filter menu sets it.
     */
    private String s_userType = "";

    private View headerView;
    private ImageView iv_user_logo;
    private ImageView iv_user_logo_cover;
    private JyUser jyUser;
    private Intent archivesPublishservice;

    /**
     * Total page count from the last server reply; -1 means unknown and turns off the end-of-feed
     * check in onLoadMore.
     */
    private int groupShowTotalPage = -1;

    private String areaCode;
    String platformCode;

    private String userType;

    /**
     * Static so it survives the activity: onPause stores the list scroll state and page in it, and
     * the next onCreate uses them to rebuild the same rows.
     */
    public static ArchivesRestoreBean mArchivesRestoreBean = new ArchivesRestoreBean();
    private List<ClassEntity> mClassEntities;
    /**
     * JSON array of class ids used both as the server parameter in loadArchvies and as the
     * database filter in groupShow; for example, class "12" becomes ["12"].
     */
    private String mCurClass;
    /**
     * JSON array of every class id from initClass, narrowed to the chosen id when a filter entry
     * is picked.
     */
    private String allClass;

    private int offset;
    private LinearLayout mClassSchool;

    private PopupWindow mFilterPopupWindow;
    private ArchivesFilter mArchivesFilter;

    private ListView expandListView;
    private List<String> archivesShowsSendFailureIds = new ArrayList<String>();
    private ArchivesSendFailureAdapter adapter;
    private ListView archivesSendFailureLv;
    private String mUserType;
    private ImageButton rightBtn;
    private int title_height;
    private View title_fake;
    private Button networkTip;

    /**
     * Request code for the publish screen; onActivityResult only inserts a new post when that
     * screen returns SEND_ARCHIVES_COMPLETED.
     */
    public static final int SEND_ARCHIVES = 99;
    public static final int SEND_ARCHIVES_COMPLETED = 100;
    /**
     * Number of composer buttons wired in setRoteMenu; for educators it is one less than the child
     * count, so the last child gets no click handler.
     */
    private int count = 0;
    private RelativeLayout composerButtonsWrapper;
    private ImageView composerButtonsWrapperBg;
    /**
     * Whether the composer buttons are fanned out; showOp and a button click toggle it, and
     * dismissing the menu popup resets it to false.
     */
    private boolean areButtonsShowing;
    private SendArchivesSuccessReceiver mSendArchivesSuccessReceiver;
    private SendArchivesFailureReceiver mSendArchivesFailureReceiver;
    private SendPraiseSuccessReceiver mSendPraiseSuccessReceiver;
    private PopupWindow mMenuPopupWindow;
    private View menuView;

    /**
     * Starts the screen with no extras; everything it needs comes from the stored user object and
     * preferences.
     */
    public static void launch(Context ctx) {
        Intent mIntent = new Intent(ctx, ArchivesActivity.class);
        ctx.startActivity(mIntent);
    }

    /**
     * Registers the receivers, then reads the user before initUI, which dereferences userType;
     * initClass must run before initTitle, which reads mClassEntities, and initRoteMenu before
     * setRoteMenu, which reads composerButtonsWrapper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_fragment);

        // 注册网路监听者对象
        IntentFilter filter = new IntentFilter();
        // Connectivity changes toggle the network tip button through broadcastReceiver.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(broadcastReceiver, filter);

        //成功广播
        mSendArchivesSuccessReceiver = new SendArchivesSuccessReceiver();
        // The publish flow reports success, failure and praise changes through these three
        // app-specific actions; each receiver is unregistered in onDestroy.
        IntentFilter mSendArchivesSuccessIntentFilter = new IntentFilter("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_SUCCESS_RECEIVER");
        registerReceiver(mSendArchivesSuccessReceiver, mSendArchivesSuccessIntentFilter);
        //失败广播
        mSendArchivesFailureReceiver = new SendArchivesFailureReceiver();
        IntentFilter mSendArchivesFailureIntentFilter = new IntentFilter("net.cylalix.app.eyu.ui.archives.SEND_ARCHIVES_FAILURE_RECEIVER");
        registerReceiver(mSendArchivesFailureReceiver, mSendArchivesFailureIntentFilter);
        //点赞操作广播
        mSendPraiseSuccessReceiver = new SendPraiseSuccessReceiver();
        IntentFilter mSendPraiseSuccessIntentFilter = new IntentFilter("net.cylalix.app.eyu.ui.archives.SEND_PRAISE_SUCCESS_RECEIVER");
        registerReceiver(mSendPraiseSuccessReceiver, mSendPraiseSuccessIntentFilter);

        // The stored "eyu.user" object must exist, because the following lines dereference it
        // without a null check.
        jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");

        schoolId = jyUser.getOrgid();
        areaCode = jyUser.getAreaCode();
        platformCode = jyUser.getPlatformCode();
        userType = EyuPreference.I().getUserType();
        // Records the action_archives event with type archives_class each time the screen is
        // created.
        umEvent();

        initUI();
        initClass();
        initTitle();
        initRoteMenu();

        // Needed for the two onEventMainThread handlers; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        title_height = WidgetController.getHeight(title_fake);

        setRoteMenu();

        // Visitor accounts never load the feed: they get an empty-state page, no publish button
        // and no publish guide, with text based on the account's own type from jyUser.
        if (UserType.VISITOR.toString().equals(EyuPreference.I().getUserType())) {
            title.setText("班级圈");
            mEmptyLayout.setVisibility(View.VISIBLE); // 显示空白页面
            if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {
                layoutNoData.setText("还没加入班级\n请联系班主任索取班级编号加班");
            } else {
                layoutNoData.setText(R.string.nopermission_teacher);
            }

            layoutNoData.setVisibility(View.VISIBLE); //显示空白页面，无内容提示
            rightBtn.setVisibility(View.GONE);
            findViewById(R.id.iv_publish_guide).setVisibility(View.GONE);
            layoutNoData.setImage(R.drawable.teacher_visitor);
        } else if (UserType.PVISITOR.toString()
                .equals(EyuPreference.I().getUserType())) {// 家长游客
            title.setText("班级圈");
            mEmptyLayout.setVisibility(View.VISIBLE);
            layoutNoData.setVisibility(View.VISIBLE);
            if (jyUser.getUsertype().equals(UserType.STUDENT.toString())) {
                layoutNoData.setText("还没加入班级\n请联系班主任索取班级编号加班");
            } else {
                layoutNoData.setText(R.string.nopermission_parent);
            }
            layoutNoData.setImage(R.drawable.pvisitor_emptyview);
            rightBtn.setVisibility(View.GONE);
            findViewById(R.id.iv_publish_guide).setVisibility(View.GONE);
        } else {
            //实现从详情回来还保持原有的位置！
            boolean isShareExtra = EyuPreference.I().getBoolean("ArchivesShareExtraSuccess", false);
            // The share flag is cleared as soon as it is read, so it affects only this one
            // creation.
            EyuPreference.I().putBoolean("ArchivesShareExtraSuccess", false);
            //新消息数判断
            int newArchivesNum = EyuPreference.I().getInt(UserMsgTask.ALERTARCHIVEMSGDOT, 0);
            // Restoring needs all of these: no share just finished, a saved scroll state, restore
            // enabled, no unread archive dot and a non-educator user; groupShow then reloads from
            // row 0 up to the cached page, the scroll state is reapplied, and no network refresh
            // starts.
            Parcelable mState = mArchivesRestoreBean.getListViewState();
            // 有保存的列表状态时做恢复处理
            if (!isShareExtra && mState != null
                    && mArchivesRestoreBean.isRestore() && newArchivesNum == 0
                    && !UserType.EDUCATOR.toString().equals(userType)) {
                groupShow(page);
                listView.onRestoreInstanceState(mState);
            } else {
                // Otherwise the cached first page from the database is shown at once, and 500 ms
                // later setRefreshing triggers the pull-to-refresh listener, which fetches from
                // the server. After either branch, restore is re-armed so the next onPause saves
                // state again.
                if (isSchool) {
                    schoolShow(page);
                } else {
                    groupShow(page);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        archivesPullToRefreshAutoLoadListView.setRefreshing();
                    }
                }, 500L);

            }
            //恢复ListView状态
            mArchivesRestoreBean.setRestore(true);
        }
    }

    /**
     * Clears the stored archive dot, redraws the comment banner from the per-person "alertMsg"
     * count, reloads the small avatar and re-selects the tab that matches isSchool.
     */
    @Override
    public void onResume() {
        super.onResume();
        EyuPreference.I().putInt(UserMsgTask.ALERTARCHIVEMSGDOT, 0);
        updateCommentNum(EyuPreference.I().getInt("alertMsg" + EyuPreference.I().getPersonId(), 0));
        ImageLoader.getInstance().displayImage(HttpActions.QUERYSMALLHEADBYID + jyUser.getPersonid(),
                iv_user_logo, EyuApplication.defaultOptions());
        if (isSchool) {
            mSchoolTv.setSelected(true);
            mSchoolTv.setTextColor(Color.WHITE);
        } else {
            mClassTv.setSelected(true);
            mClassTv.setTextColor(Color.WHITE);
        }
    }

    /**
     * When restore is enabled, saves the scroll state and current page so a later onCreate can
     * reload page * page_size rows; after a tab or filter switch it stores null, so no stale
     * position is reused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (listView != null) {
            if (mArchivesRestoreBean.isRestore()) {
                //离开时保存状态~
                mArchivesRestoreBean.setListViewState(listView.onSaveInstanceState());
                mArchivesRestoreBean.setPage(page);
            } else {
                mArchivesRestoreBean.setListViewState(null);
            }
        }
    }

    /**
     * Unregisters everything registered in onCreate before the superclass tears the activity down.
     */
    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (mSendArchivesSuccessReceiver != null) {
            unregisterReceiver(mSendArchivesSuccessReceiver);
        }
        if (mSendArchivesFailureReceiver != null) {
            unregisterReceiver(mSendArchivesFailureReceiver);
        }
        if (mSendPraiseSuccessReceiver != null) {
            unregisterReceiver(mSendPraiseSuccessReceiver);
        }
        //取消各种注册
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Sends a single analytics event tagged with the archives class type.
     */
    private void umEvent() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "archives_class");
        UmengEvent.addEvent(this, "action_archives", map);
    }

    //删除数据！
    private void checkDeleteData() {
        // Removes every ArchivesShow row flagged Delete with one bulk query;
        // executeDeleteWithoutDetachingEntities leaves entities already loaded in the session
        // cache attached.
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        ArchivesShowDao mArchivesShowDao = daoSession.getArchivesShowDao();
        QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();
        qb.where(ArchivesShowDao.Properties.Delete.eq(true));
        DeleteQuery<ArchivesShow> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities(); // 不需要绑定对象
    }

    //解析班级信息
    private void initClass() {
        // Collects the ids of the user's classes into a JSON array that becomes both allClass and
        // mCurClass; for example, classes "11" and "12" give ["11","12"]. If parsing returns null,
        // both fields stay null.
        mClassEntities = ClassEntitysManager
                .paserClassEntities(jyUser.getClassEntitys());
        if (mClassEntities != null) {
            List<String> clazz = new ArrayList<String>();
            for (int i = 0; i < mClassEntities.size(); i++) {
                ClassEntity classEntity = mClassEntities.get(i);
                clazz.add(classEntity.getClassId());
            }
            allClass = new Gson().toJson(clazz);
            mCurClass = allClass;
        }
    }


    /**
     * Sets the title bar for each user type: parents and students get the class/school tab bar,
     * teachers a title that opens the class filter, educators a fixed school title; any other type
     * hides the list and turns off refresh.
     */
    private void initTitle() {
        rightBtn.setVisibility(View.VISIBLE);
        String userType = EyuPreference.I().getUserType();
        if (UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType)) {
            title.setVisibility(View.GONE);
            mClassSchool.setVisibility(View.VISIBLE);
        } else if (UserType.TEACHER.toString().equals(userType)) {
            // A teacher with no classes gets a plain title and no filter popup, so
            // mFilterPopupWindow and expandListView stay null and showFilterMenu must not be
            // reached.
            if (mClassEntities == null || mClassEntities.size() == 0) {
                title.setText(R.string.archives_class);
            } else {
                initFilterMenu();
                // With several classes the filter lists each class, then "-1" for all classes and
                // "-2" for the school; with one class only that class and the school are offered.
                if (mClassEntities.size() > 1) {
                    title.setBackgroundResource(R.drawable.button_selector);
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.icon_zone_filter), null);
                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Menu entries are rebuilt on every tap from the current
                            // mClassEntities.
                            List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
                            List<ArchivesFilter> archivesFilterstemp = new ArrayList<ArchivesFilter>();
                            for (ClassEntity classEntity : mClassEntities) {
                                ArchivesFilter archivesFilter = new ArchivesFilter();
                                archivesFilter.setId(classEntity.getClassId());
                                archivesFilter.setName(classEntity.getClassName());
                                archivesFilters.add(archivesFilter);
                            }
                            //添加所有班级
                            ArchivesFilter archivesAllFilter = new ArchivesFilter();
                            archivesAllFilter.setId("-1");
                            archivesAllFilter.setName("全部班级");
                            archivesFilters.add(archivesAllFilter);

                            ArchivesFilter archivesScFilter = new ArchivesFilter();
                            archivesScFilter.setId("-2");
                            archivesScFilter.setName("学校");
                            archivesFilters.add(archivesScFilter);

                            for (int i = 0; i < archivesFilters.size(); i++) {
                                if (!archivesFilters.get(i).getName().equals(title.getText().toString())) {
                                    archivesFilterstemp.add(archivesFilters.get(i));
                                }
                            }
                            showFilterMenu(archivesFilters, true);
                        }

                    });
                    // The first class is selected at start, so mCurClass narrows from all ids to
                    // that one id, such as ["11"].
                    title.setText(mClassEntities.get(0).getClassName());
                    mClassId = mClassEntities.get(0).getClassId();
                    mCurClass = transformSingleStrToArrayStr(mClassId);
                } else {
                    // Single-class teachers get the same filter popup, minus the all-classes
                    // entry.
                    title.setBackgroundResource(R.drawable.button_selector);

                    title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.drawable.icon_zone_filter), null);

                    title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            List<ArchivesFilter> archivesFilters = new ArrayList<ArchivesFilter>();
                            List<ArchivesFilter> archivesFilterstemp = new ArrayList<ArchivesFilter>();
                            for (ClassEntity classEntity : mClassEntities) {
                                ArchivesFilter archivesFilter = new ArchivesFilter();
                                archivesFilter.setId(classEntity.getClassId());
                                archivesFilter.setName(classEntity.getClassName());
                                archivesFilters.add(archivesFilter);
                            }
                            ArchivesFilter archivesScFilter = new ArchivesFilter();
                            archivesScFilter.setId("-2");
                            archivesScFilter.setName("学校");
                            archivesFilters.add(archivesScFilter);
                            for (int i = 0; i < archivesFilters.size(); i++) {
                                if (!archivesFilters.get(i).getName().equals(title.getText().toString())) {
                                    archivesFilterstemp.add(archivesFilters.get(i));
                                }
                            }
                            showFilterMenu(archivesFilters, true);
                        }

                    });

                    // The first and only class becomes the selection, wrapped as a one-element
                    // JSON array.
                    mClassId = mClassEntities.get(0).getClassId();
                    mCurClass = transformSingleStrToArrayStr(mClassId);
                    title.setText(mClassEntities.get(0).getClassName());
                }
            }
        } else if (UserType.EDUCATOR.toString().equals(userType)) {
            // Educators only see the school feed, so every later load takes the school path.
            isSchool = true;
            title.setText("学校");
        } else {
            // Unknown user types get no list at all, and isRefresh false keeps later loads in
            // append mode.
            isRefresh = false;
            archivesPullToRefreshAutoLoadListView.setVisibility(View.GONE);
        }
        rightBtn.setImageResource(R.drawable.app_add_icon);
        // Opened for a result so onActivityResult can insert the new post at the top of the list
        // without waiting for a refresh.
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArchivesActivity.this, ArchivesPublishActivity.class);
                startActivityForResult(intent, SEND_ARCHIVES);
            }


        });
    }

    /**
     * Drops the composer popup below the given view and fans the buttons out through showOp; the
     * screen location it reads is not passed on.
     */
    private void showMenu(View title) {

        int[] location = new int[2];
        title.getLocationOnScreen(location);

        mMenuPopupWindow.showAsDropDown(title);
        showOp();
    }

    /**
     * Inflates the composer panel into a full-screen focusable popup; dismissing it resets
     * areButtonsShowing and stops the add button rotation, so the next showOp starts from the
     * collapsed state.
     */
    private void initRoteMenu() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        menuView = mLayoutInflater.inflate(R.layout.archives_menu_filter_panel, null);
        mMenuPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mMenuPopupWindow.setTouchable(true);
        mMenuPopupWindow.setFocusable(true);
        mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                areButtonsShowing = false;
                rightBtn.clearAnimation();
            }
        });


        composerButtonsWrapper = (RelativeLayout) menuView
                .findViewById(R.id.composer_buttons_wrapper);
        composerButtonsWrapperBg = (ImageView) menuView.findViewById(R.id.composer_buttons_wrapper_bg);

        Button btn_sc = (Button) menuView.findViewById(R.id.composer_button_sc);
        Button btn_log = (Button) menuView.findViewById(R.id.composer_button_log);
        Button btn_record = (Button) menuView.findViewById(R.id.composer_button_record);
        // Button labels follow the user type; educators also get a visible extra button tagged "4"
        // with the record button hidden, which is why setRoteMenu skips one child for them.
        if (UserType.PARENT.toString().equals(userType) || UserType.STUDENT.toString().equals(userType)) {
            btn_log.setText("日记");
            btn_record.setText("成长档案");
        } else if (UserType.TEACHER.toString().equals(userType)) {

            btn_log.setText("日志");
            btn_record.setText("成长档案");

        } else if (UserType.EDUCATOR.toString().equals(userType)) {
            btn_log.setText("日志");
            btn_sc.setText("我的校园秀");
            btn_sc.setVisibility(View.VISIBLE);
            btn_sc.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_archives_record), null, null, null);
            btn_sc.setTag("4");
            btn_record.setVisibility(View.GONE);
        }

        // A finger lifted outside the button area folds the buttons, then the popup is dismissed
        // after 1000 ms, which covers the 300 ms fold and the background fade that starts after
        // 500 ms and lasts 500 ms; every touch is consumed.
        menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = menuView.findViewById(R.id.composer_buttons_wrapper);
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                view.getHitRect(rect);
                if (event.getAction() == MotionEvent.ACTION_UP
                        && !rect.contains(x, y)) {
                    showOp();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
                                mMenuPopupWindow.dismiss();
                            }

                        }
                    }, 1000);

                }
                return true;
            }
        });
        mMenuPopupWindow.setOutsideTouchable(true);
        mMenuPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mMenuPopupWindow.update();
    }


    /**
     * Builds the class filter popup once, for teachers with classes; showFilterMenu later fills
     * and shows it.
     */
    private void initFilterMenu() {

        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View menuView = mLayoutInflater.inflate(R.layout.archives_filter_panel, null);
        expandListView = (ListView) menuView.findViewById(R.id.listView1);
        mFilterPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        expandListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back and menu close the popup but return false, so the key event is not consumed
                // here.
                if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                        && event.getRepeatCount() == 0) {

                    if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                        mFilterPopupWindow.dismiss();
                    }
                    return false;// 这里由于需要隐藏当前菜单，所以不拦截back 键
                }
                return false;
            }
        });

        mFilterPopupWindow.setTouchable(true);
        mFilterPopupWindow.setFocusable(true);

        // A finger lifted outside the list area closes the popup; every touch on the panel is
        // consumed.
        menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View view = menuView.findViewById(R.id.listView1);

                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect rect = new Rect();
                view.getHitRect(rect);
                if (event.getAction() == MotionEvent.ACTION_UP
                        && !rect.contains(x, y)) {
                    if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                        mFilterPopupWindow.dismiss();
                    }

                }
                return true;
            }
        });
        mFilterPopupWindow.setOutsideTouchable(true);
        mFilterPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mFilterPopupWindow.update();
        // On close, the title arrow is reset to point down and the dimming cover is hidden.
        mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getResources().getDrawable(R.drawable.icon_zone_filter), null);

                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Fills the filter list with a fresh adapter that marks the current title, and shows it below
     * the title; isClass chooses between class filtering and school audience filtering.
     */
    private void showFilterMenu(List<ArchivesFilter> archivesFilters, final boolean isClass) {
        final ArchivesFilterAdapter adapter = new ArchivesFilterAdapter(
                ArchivesActivity.this, archivesFilters);
        adapter.setTitle(title.getText().toString());
        // 超过默认条数时限制列表高度
        int defaultCount = 4;
        // More than four entries caps the list at 176 dp so it scrolls; for example, three classes
        // plus the all-classes and school entries make five, so the cap applies.
        if (archivesFilters.size() > defaultCount) {
            expandListView.setLayoutParams(
                    new LinearLayout.LayoutParams(DisplayUtil.dip2px(ArchivesActivity.this, 194), DisplayUtil.dip2px(ArchivesActivity.this, 176)));
        } else {
            expandListView.setLayoutParams(
                    new LinearLayout.LayoutParams(DisplayUtil.dip2px(ArchivesActivity.this, 194), LinearLayout.LayoutParams.WRAP_CONTENT));

        }


        expandListView.setAdapter(adapter);
        expandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                    mFilterPopupWindow.dismiss();
                }
                // The chosen entry is kept in mArchivesFilter, which onLoadMore later reads to
                // tell a teacher's school view from a class view.
                ArchivesFilter archivesFilter = (ArchivesFilter) parent.getAdapter().getItem(position);
                mArchivesFilter = archivesFilter;
                // Class mode: "-2" switches to the school feed and any other id to the class feed,
                // and the id is wrapped into a one-element JSON array.
                if (isClass) {
                    if (archivesFilter.getId().equals("-2")) {
                        isSchool = true;
                    } else {
                        isSchool = false;
                    }

                    List<String> clazz = new ArrayList<String>();
                    clazz.add(archivesFilter.getId());
                    allClass = new Gson().toJson(clazz);
                    mClassId = archivesFilter.getId();
                    mCurClass = transformSingleStrToArrayStr(mClassId);

                    // For "-1" the single-element ["-1"] is replaced by every class id parsed
                    // again from the user, so all classes are queried.
                    if (archivesFilter.getId().equals("-1")) { //加入所有的班级的itemId！
                        mClassEntities = ClassEntitysManager
                                .paserClassEntities(jyUser.getClassEntitys());
                        if (mClassEntities != null) {
                            List<String> all = new ArrayList<String>();
                            for (int i = 0; i < mClassEntities.size(); i++) {
                                ClassEntity classEntity = mClassEntities.get(i);
                                all.add(classEntity.getClassId());
                            }
                            allClass = new Gson().toJson(all);
                            mCurClass = allClass;
                        }

                    }


                } else {
                    // Audience mode always uses the school feed: "-1" sends user types "1" and "3"
                    // to the server, and any other non-empty id sends "2"; mUserType also filters
                    // the database in schoolShow.
                    isSchool = true;
                    mUserType = archivesFilter.getId();
                    if (!TextUtils.isEmpty(mUserType)) {
                        if ("-1".equals(mUserType)) {
                            List<String> all = new ArrayList<String>();
                            all.add("1");
                            all.add("3");
                            s_userType = new Gson().toJson(all);
                        } else {
                            List<String> all = new ArrayList<String>();
                            all.add("2");
                            s_userType = new Gson().toJson(all);
                        }
                    }
                }

                // Restarts at page 1 in refresh mode, shows cached rows at once, clears
                // isRequesting so forceRefresh can start a fetch, and disables restore so onPause
                // will not save this filter's position.
                title.setText(archivesFilter.getName());
                isRefresh = true;
                page = 1;
                if (isSchool) {
                    schoolShow(page);
                } else {
                    groupShow(page);
                }
                isRequesting = false;
                archivesPullToRefreshAutoLoadListView.forceRefresh(true);
                mArchivesRestoreBean.setListViewState(null);
                mArchivesRestoreBean.setRestore(false);
            }

        });

        int[] location = new int[2];
        title.getLocationOnScreen(location);
        // On API level 24 the popup is placed at the title's global bottom edge minus 7 dp; on
        // other levels it drops down from the title with a 7 dp upward offset.
        if (Build.VERSION.SDK_INT == 24) {
            Rect rect = new Rect();
            title.getGlobalVisibleRect(rect);
            mFilterPopupWindow.showAtLocation(title, Gravity.NO_GRAVITY, 0, rect.bottom - DisplayUtil.dip2px(ArchivesActivity.this, 7));
        } else {
            mFilterPopupWindow.showAsDropDown(title, 0, -DisplayUtil.dip2px(ArchivesActivity.this, 7));
        }

        title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.icon_zone_filter_up), null);
        // Shows the cover view while the popup is open; the dismiss listener hides it again.
        setWindowAlpha(0.4f);
    }

    /**
     * Alpha 1.0 hides the view_cover overlay and any other value shows it; the window's own alpha
     * is not changed.
     */
    private void setWindowAlpha(float bgAlpha) {
        View view = findViewById(R.id.view_cover);

        if (bgAlpha == 1f) {

            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps one id in a JSON array, so "5" becomes ["5"]; null or empty input returns "", which
     * groupShow reads as no class filter.
     */
    private String transformSingleStrToArrayStr(String str) {
        String s = "";
        if (!TextUtils.isEmpty(str)) {
            List<String> list = new ArrayList<String>();
            list.add(str);
            s = new Gson().toJson(list);
        }
        return s;
    }

    /**
     * Wires click handlers on the first count children of the composer wrapper.
     */
    private void setRoteMenu() {


        count = composerButtonsWrapper.getChildCount();
        if (userType.equals(UserType.EDUCATOR.toString())) {
            count--;
        }

        for (int i = 0; i < count; i++) {
            final View smallIcon = composerButtonsWrapper.getChildAt(i);
            final int position = i;
            smallIcon.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    // A tap folds the menu: the add button turns back, the tapped button grows
                    // while the others shrink, the background fades, and the popup closes after
                    // 1000 ms.
                    rightBtn.startAnimation(PathAnimation.getRotateAnimation(-225, 0, 300));
                    areButtonsShowing = !areButtonsShowing;
                    smallIcon.startAnimation(PathAnimation.getMaxAnimation(400));
                    for (int j = 0; j < count; j++) {
                        if (j != position) {
                            View smallIcon = composerButtonsWrapper.getChildAt(j);
                            smallIcon.startAnimation(PathAnimation.getMiniAnimation(300));
                        }
                    }
                    changeMenuBackgroud();

                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
                                mMenuPopupWindow.dismiss();
                            }

                        }
                    }, 1000);

                    // The tapped view's tag picks the next screen: "1" and "2" open the publish
                    // screen with type 0 or 1, "3" opens the school show screen, and "4" opens the
                    // group-up screen.
                    String tag = (String) arg0.getTag();
                    if ("1".equals(tag)) { //发日志
                        Intent intent = new Intent(ArchivesActivity.this, ArchivesPublishActivity.class);
                        intent.putExtra("type", 0);
                        startActivity(intent);
                    } else if ("2".equals(tag)) { //发成长足迹
                        Intent intent = new Intent(ArchivesActivity.this, ArchivesPublishActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else if ("3".equals(tag)) { //发校园秀
                        Intent intent = new Intent(ArchivesActivity.this, ArchivesSchoolShowActivity.class);
                        startActivity(intent);
                    } else if ("4".equals(tag)) {
                        ArchivesGroupUpActivity.launch(ArchivesActivity.this);
                    }

                }
            });
        }
    }

    /**
     * Shows the network tip when there is no active network or it is not available, and hides it
     * otherwise; tapping the tip opens system settings.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    networkTip.setVisibility(View.GONE);
                } else {
                    networkTip.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    /**
     * Called by EventBus on the main thread; the bundle's "refresh" flag is copied into isRefresh
     * whatever the broadcast name, defaulting to false when absent.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            String broadcast = bundle.getString("broadcast");
            isRefresh = bundle.getBoolean("refresh");

            // An archives broadcast with refresh set reloads page 1 from the database only,
            // without a network request.
            if ("net.cylalix.app.eyu.broadcast.archives".equals(broadcast)) {
                if (isRefresh) {
                    page = 1;
                    if (isSchool) {
                        schoolShow(page);
                    } else {
                        groupShow(page);
                    }
                }
            } else if ("net.cylalix.app.eyu.broadcast.discovery".equals(broadcast)) {
                // A discovery broadcast updates the comment banner unless it came from the
                // discovery screen resuming.
                int unmberUnread = bundle.getInt("unmberUnread");
                boolean fromDiscoveryOnResume = bundle.getBoolean("fromDiscoveryOnResume", false);
                if (!fromDiscoveryOnResume) {
                    updateCommentNum(unmberUnread);
                }

            }
        }
    }

    /**
     * Replaces each list entry whose id equals the received entity's id with that object, keeping
     * its position, then redraws the list.
     */
    public void onEventMainThread(final ArchivesShow entity) {
        if (entity != null) {
            for (int i = 0; i < mArchivesShows.size(); i++) {
                ArchivesShow mEntity = mArchivesShows.get(i);
                if (mEntity.getId().equals(entity.getId())) {
                    mArchivesShows.remove(i);
                    mArchivesShows.add(i, entity);
                }
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    private void loadArchvies() {
        // Only one fetch runs at a time; later calls while isRequesting is true are ignored rather
        // than queued.
        if (!isRequesting) {
            isRequesting = true;
            final ArchivesClassShowManager manager = new ArchivesClassShowManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {

                @Override
                public void OnStart() {

                }

                @Override
                public void OnError(String error) {

                    // An error with a message stops both spinners and, in class mode, falls back
                    // to the cached database page; isRequesting is cleared in any case.
                    if (!TextUtils.isEmpty(error)) {
                        archivesPullToRefreshAutoLoadListView.onRefreshComplete();
                        listView.hideLoadingView();
                        if (!isSchool) {
                            groupShow(page);
                        }
                    }
                    isRequesting = false;
                }

                @Override
                public void OnEnd(ArchivesShowList result) {
                    // Stores the refresh time shown in the pull-down label; a reply that arrives
                    // after a switch to school mode is ignored.
                    archivesPullToRefreshAutoLoadListView.onRefreshComplete();
                    String currentDate = DateUtil.getCurDateStr();
                    if (!isFinishing()) {
                        SPUtil.setParam(ArchivesActivity.this, "lastRefreshGroupShowTime", currentDate);
                    }
                    //停止加载提示动画~
                    listView.hideLoadingView();
                    if (!isSchool && result != null) {
                        setup(result, page);
                    }
                    isRequesting = false;
                }
            });
            // Requests the current page of 20 posts for the JSON class list in mCurClass within
            // the user's school, area and platform.
            manager.findClassShow(mCurClass, schoolId, areaCode, platformCode, page, 20);
        }
    }

    //从数据库读取班级秀并显示
    private void groupShow(final int cPage) {
        // Rebuilds the class feed from the database: it pages ArchivesShow rows, prepends failed
        // sends, attaches praises, and merges the result into mArchivesShows.
        Log.e("peng","personid = "+jyUser.getPersonid());
        // A finishing activity skips the query entirely.
        if (isFinishing()) {
            return;
        }
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        ArchivesShowDao mArchivesShowDao = daoSession.getArchivesShowDao();
        QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();

        // In refresh mode the adapter and shared list are emptied first, so the page replaces the
        // feed instead of extending it.
        if (isRefresh) {
            // 如果是刷新，就清除其它所有的显示信息
            page_offset = 0;
            if (mAdapter != null) {
                mAdapter.clear();
            }
            mArchivesShows.clear();
        }
        // 从指定的数字开始显示

        if (mArchivesRestoreBean.getListViewState() != null && mArchivesRestoreBean.isRestore()) {
            // This restore branch runs once, because the saved state is set to null after use; the
            // cached page also becomes the current page so load-more continues after it.
            qb.offset(0);  //有保存的列表状态，从头加载到缓存的页码
            page = mArchivesRestoreBean.getPage();  //获取缓存中的page;
            // When restoring, the query starts at row 0 and reads every page up to and including
            // the cached one. For example, a cached page of 3 with a page size of 20 loads 60 rows.
            int count = page * page_size;
            if (count <= 0) { //安全考虑，默认设置为20
                count = 20;
            }

            qb.limit(count);
            mArchivesRestoreBean.setListViewState(null);  //用完后将状态重置为null
        } else {
            // Normal paging: with page 3 and a page size of 20 the query skips 40 rows and reads
            // 20.
            qb.offset(page_offset + (cPage - 1) * page_size);  //下一页进入
            qb.limit(page_size);
        }

        // An empty mCurClass adds no class condition, so every class's rows can match.
        if (!TextUtils.isEmpty(mCurClass)) {
            if ("-1".equals(mCurClass)) {
                // For the bare value "-1", one LIKE condition per class is ORed; greenDAO's
                // whereOr takes two conditions plus an array, so the list is split into the first,
                // the second and the rest, and a single class adds no condition.
                if (mClassEntities != null) {
                    int count = mClassEntities.size();
                    WhereCondition[] whereConditions = new WhereCondition[count];

                    for (int i = 0; i < mClassEntities.size(); i++) {
                        String id = mClassEntities.get(i).getClassId();
                        WhereCondition whereCondition = ArchivesShowDao.Properties.ClassId.like("%" + id + "%");
                        whereConditions[i] = whereCondition;
                    }
                    if (count > 2) {
                        WhereCondition[] moreWhereConditions = new WhereCondition[count - 2];
                        for (int i = 2; i < whereConditions.length; i++) {
                            moreWhereConditions[i - 2] = whereConditions[i];

                        }
                        qb.whereOr(whereConditions[0], whereConditions[1], moreWhereConditions);
                    } else if (count == 2) {
                        qb.whereOr(whereConditions[0], whereConditions[1]);
                    }

                }
            } else {
                // Otherwise mCurClass is parsed as a JSON list; an empty or null list limits rows
                // to ClassId equal to ["0"].
                Gson gson = new Gson();
                List<String> list = gson.fromJson(mCurClass, new TypeToken<List<String>>() {
                }.getType());
                List<String> classidList = new ArrayList<String>();
                classidList.add("0");
                //查询出所有classid为0的班级
                String classid = new Gson().toJson(classidList);
                if (list == null || (list != null && list.isEmpty())) {
                    qb.where(ArchivesShowDao.Properties.ClassId.eq(classid));
                } else {
                    // Rows match when ClassId equals ["0"], ClassName contains 全部, or ClassId
                    // contains any listed id as a substring.
                    WhereCondition[] whereConditions = new WhereCondition[list.size()];

                    for (int i = 0; i < list.size(); i++) {
                        whereConditions[i] = ArchivesShowDao.Properties.ClassId.like("%" + list.get(i) + "%");
                    }
                    qb.whereOr(ArchivesShowDao.Properties.ClassId.eq(classid), ArchivesShowDao.Properties.ClassName.like("%全部%"), whereConditions);
                }

            }
        }

        // Only rows whose GroupShowType contains "2" or equals ["6"] are kept.
        List<String> typeList = new ArrayList<String>();
        typeList.add("6");
        String other = new Gson().toJson(typeList);
        qb.where(qb.or(ArchivesShowDao.Properties.GroupShowType.like("%2%"), ArchivesShowDao.Properties.GroupShowType.eq(other)));


        // The main query keeps only rows that came from the server and were sent successfully.
        qb.where(ArchivesShowDao.Properties.isFromNet.eq(true), ArchivesShowDao.Properties.isSendSuccess.eq(true));

        qb.orderDesc(ArchivesShowDao.Properties.ShareDate);

        //全部数据
        List<ArchivesShow> allArchivesShows = qb.list();
        //展示给用户数据
        List<ArchivesShow> archivesShows = new ArrayList<ArchivesShow>();
        Log.e("peng","allArchivesShows size = "+allArchivesShows.size());
        // Delete-flagged rows are dropped after paging, so a page can hold fewer than page_size
        // rows.
        for (ArchivesShow s : allArchivesShows) {
        	if (!s.getDelete()) {
        		archivesShows.add(s);	
			}
        }
        
        // Failed sends are queried separately without paging, newest first, and inserted at the
        // front in that order, so they lead the list on every call.
        QueryBuilder<ArchivesShow> qbSendFailure = mArchivesShowDao.queryBuilder();
        qbSendFailure.where(ArchivesShowDao.Properties.isSendSuccess.eq(false));
        qbSendFailure.whereOr(ArchivesShowDao.Properties.isFromNet.eq(false), ArchivesShowDao.Properties.isSendSuccess.eq(false));
        qbSendFailure.orderDesc(ArchivesShowDao.Properties.ShareDate);
        List<ArchivesShow> groupShowsSendFailure = qbSendFailure.list();
        if (groupShowsSendFailure != null) {
            for (int i = 0; i < groupShowsSendFailure.size(); i++) {
                archivesShows.add(i, groupShowsSendFailure.get(i));
            }
        }
        Log.e("peng","size = "+archivesShows.size());
        // One praise query per post, newest first, sets both the praise list and the praise count.
        for (ArchivesShow aShow : archivesShows) {
            //查询点赞信息
            ArchivesPraiseDao praiseDao = daoSession.getArchivesPraiseDao();
            QueryBuilder<ArchivesPraise> apqb = praiseDao.queryBuilder();
            apqb.where(ArchivesPraiseDao.Properties.Archives_id.eq(aShow.getId()));
            apqb.orderDesc(ArchivesPraiseDao.Properties.CreateTime);
            List<ArchivesPraise> archivesPraises = apqb.list();  //整个班级的点赞信息
            aShow.setArchivesPraises(archivesPraises);
            aShow.setPraiseCount(archivesPraises.size());
        }

        // An empty list takes the whole page and single-swipe mode; a full page tells the adapter
        // more data may follow.
        if (mArchivesShows.isEmpty()) {
            mArchivesShows.addAll(archivesShows);
            Log.i("peng", "Archives_NewAdapter....db");
            mAdapter.setMode(SwipeItemMangerImpl.Mode.Single);
            mAdapter.notifyDataSetChanged();
            if (archivesShows.size() >= ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE) {
                mAdapter.setHasMoreData(true);
            }
        } else {
            // When rows are already shown, only those not already present by equals are appended,
            // then handed to the adapter.
            for (int i = 0; i < archivesShows.size(); i++) {
                ArchivesShow archivesShow = archivesShows.get(i);
                if (!mArchivesShows.contains(archivesShow)) {
                    mArchivesShows.add(archivesShow);
                }
            }
            mAdapter.setValue(mArchivesShows);
            if (archivesShows.size() >= ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE) {
                mAdapter.setHasMoreData(true);
            }
        }

        Log.e("peng", "---> mArchivesShows size = " + mArchivesShows.size());

        // An empty list shows the empty-state layout and hides the list; any rows show the list.
        if (!mArchivesShows.isEmpty()) {
            if (isRefresh && mArchivesShows.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Records the server's total page count for onLoadMore, then redraws the given page from the
     * database; a reply with no show map changes nothing.
     */
    private void setup(ArchivesShowList result, int page) {

        ArchivesShowMap archivesShowMap = result.getShowMap();
        if (archivesShowMap != null) {
            groupShowTotalPage = archivesShowMap.getTotalPage();
            groupShow(page);
        }

    }

    /**
     * Avatar options for the comment banner: memory and disk caching, EXIF rotation, the default
     * small avatar while loading, for empty URIs and on failure, and RGB_565, which uses 2 bytes
     * per pixel instead of 4.
     */
    public static DisplayImageOptions displayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);

        builder.resetViewBeforeLoading(true);

        builder.showImageOnLoading(R.drawable.ico_user_default_small);

        builder.showImageForEmptyUri(R.drawable.ico_user_default_small);

        builder.showImageOnFail(R.drawable.ico_user_default_small);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    /**
     * A nonzero count shows the header banner, for example 3 gives "3条新消息", with the avatar of the
     * sender id stored under the per-person preference key; zero hides the banner.
     */
    private void updateCommentNum(int num) {

        if (num != 0) {
            String value = "" + num;
            arch_new_message.setVisibility(View.VISIBLE);
            message_num.setText(value + "条新消息");

            ImageLoader.getInstance().displayImage(
                    HttpActions.QUERYHEADBYID
                            + EyuPreference.I().getString("alertFromIdMsg" + EyuPreference.I().getPersonId(), ""), arch_alert_image,
                    displayOptions());
        } else {
            arch_new_message.setVisibility(View.GONE);
        }

    }

    /**
     * Finds and wires every view: title bar, network tip, tabs, empty state, handler, adapter,
     * load-more and refresh listeners, and the profile header; the userType field must be set
     * beforehand.
     */
    public void initUI() {
        mainView = findViewById(R.id.main_layout);
        titleView = findViewById(R.id.title_bar);
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        rightBtn = (ImageButton) findViewById(R.id.rightBtn);

        title = (TextView) findViewById(R.id.title);
        networkTip = (Button) findViewById(R.id.networkTip);
        networkTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        mClassSchool = (LinearLayout) findViewById(R.id.ll_class_school);
        mClassTv = (TextView) findViewById(R.id.tv_class);
        mSchoolTv = (TextView) findViewById(R.id.tv_school);
        mClassTv.setOnClickListener(this);
        mSchoolTv.setOnClickListener(this);

        mClassTv.setSelected(true);
        mClassTv.setTextColor(Color.WHITE);
        mEmptyLayout = (RelativeLayout) findViewById(R.id.layout_empty);
        layoutNoData = (CustomEmptyView) findViewById(R.id.layout_no_data);

        // Empty-state text speaks of one's own growth for students and of the child's growth for
        // every other type.
        if (userType.equals(UserType.TEACHER.toString()) || userType.equals(UserType.PARENT.toString())
                ) {
            layoutNoData.setText("随时随地\n分享孩子的学习和成长");
        } else if (userType.equals(UserType.STUDENT.toString())) {
            layoutNoData.setText("随时随地\n分享自己的学习和成长");
        }else {
            layoutNoData.setText("随时随地\n分享孩子的学习和成长");
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        title_fake = findViewById(R.id.title_bar);

        archivesPullToRefreshAutoLoadListView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView1);

        // Bound to the main looper, so messages are handled on the UI thread even when sent from
        // elsewhere.
        mHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 999:
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                archivesPullToRefreshAutoLoadListView.setRefreshing(false);
                            }
                        }, 500L);
                        break;
                }
            }
        };

        listView = archivesPullToRefreshAutoLoadListView.getRefreshableView();
        // The adapter wraps mArchivesShows directly, so changes to that list show up after each
        // notify.
        mAdapter = new Archives_NewAdapter(this, mArchivesShows, "v",this);
        listView.setAdapter(mAdapter);

        // Load-more is ignored while a fetch runs; otherwise it switches to append mode and
        // advances the page before choosing a feed.
        listView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore(int count) {
                Log.e("peng","achrives on load more, count = "+count);
                if (!isRequesting) {
                    isRefresh = false;
                    page++;

                    // Parents, students and teachers stop with a toast once page exceeds a known
                    // total; for example, with 3 total pages the fourth load only shows the toast
                    // and hides the spinner.
                    if (UserType.PARENT.toString().equals(userType)
                            || UserType.STUDENT.toString().equals(userType)) {
                        if (isSchool) {
                            if (page > groupShowTotalPage && groupShowTotalPage != -1) {
                                ToastUtil.showToast(ArchivesActivity.this, R.string.archives_loading_finish);
                                listView.hideLoadingView();
                            } else {
                                loadSchoolShow();
                            }
                        } else {
                            if (page > groupShowTotalPage && groupShowTotalPage != -1) {
                                ToastUtil.showToast(ArchivesActivity.this, R.string.archives_loading_finish);
                                listView.hideLoadingView();
                            } else {
                                loadArchvies();
                            }
                        }
                    } else if (UserType.TEACHER.toString().equals(userType)) { //教师和教育局长区别对待！
                        // Teachers are in school view only when the last chosen filter is "-2", so
                        // this check reads mArchivesFilter instead of isSchool.
                        if ((mArchivesFilter != null && "-2".equals(mArchivesFilter.getId()))) {
                            if (page > groupShowTotalPage && groupShowTotalPage != -1) {
                                ToastUtil.showToast(ArchivesActivity.this, R.string.archives_loading_finish);
                                listView.hideLoadingView();
                            } else {
                                loadSchoolShow();
                            }
                        } else {
                            if (page > groupShowTotalPage && groupShowTotalPage != -1) {
                                ToastUtil.showToast(ArchivesActivity.this, R.string.archives_loading_finish);
                                listView.hideLoadingView();
                            } else {
                                loadArchvies();
                            }
                        }

                    } else if (UserType.EDUCATOR.toString().equals(userType)) {
                        // Educators always fetch the next school page, with no end-of-feed check.
                        loadSchoolShow();
                    }

                }
            }
        });

        // Pull-down scrolls to the top, restarts at page 1 in refresh mode, shows the last refresh
        // time stored for the active feed (current time if none) and starts that feed's fetch.
        archivesPullToRefreshAutoLoadListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ArchivesAutoListView> refreshView) {
                listView.setSelection(0);

                ILoadingLayout mILoadingLayout = archivesPullToRefreshAutoLoadListView.getLoadingLayoutProxy(true, false);
                page = 1;
                isRefresh = true;
                if (isSchool) {
                    mILoadingLayout.setRefreshingLabel("最后刷新:"
                            + SPUtil.getParam(ArchivesActivity.this, "lastRefreshSchoolShowTime",
                            DateUtil.getDateStr(ArchivesActivity.this, System.currentTimeMillis())));
                    loadSchoolShow();
                } else {
                    mILoadingLayout.setRefreshingLabel("最后刷新:"
                            + SPUtil.getParam(ArchivesActivity.this, "lastRefreshGroupShowTime",
                            DateUtil.getDateStr(ArchivesActivity.this, System.currentTimeMillis())));
                    loadArchvies();
                }
            }
        });

        // The header opens the group-up screen; its new-message banner opens the comments screen
        // instead.
        headerView = inflater.inflate(R.layout.archives_header, null);
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArchivesGroupUpActivity.launch(ArchivesActivity.this);
            }
        });

        message_num = (TextView) headerView.findViewById(R.id.message_num);
        arch_alert_image = (ImageView) headerView.findViewById(R.id.arch_alert_image);
        arch_new_message = (RelativeLayout) headerView.findViewById(R.id.arch_new_message);
        arch_new_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                toNewComments();

            }
        });

        // These locals hide the fields of the same names and re-read the type and user from
        // storage for the header.
        String userType = EyuPreference.I().getUserType();
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        String name = jyUser.getName();
        String school;
        // Missing school or class names become empty strings so they can be joined safely below.
        if (TextUtils.isEmpty(jyUser.getOrganame())) {
            school = "";
        } else {
            school = jyUser.getOrganame();
        }

        String clazz;
        if (TextUtils.isEmpty(jyUser.getClassname())) {
            clazz = "";
        } else {
            clazz = jyUser.getClassname();
        }

        iv_user_logo = (ImageView) headerView.findViewById(R.id.iv_user_icon);
        iv_user_logo_cover = (ImageView) headerView.findViewById(R.id.iv_user_icon_cover);
        TextView tv_name = (TextView) headerView.findViewById(R.id.tv_name);
        ImageView iv_profession = (ImageView) headerView.findViewById(R.id.iv_profession);
        TextView tv_sc = (TextView) headerView.findViewById(R.id.tv_sc);
        View topView = headerView.findViewById(R.id.layout_top);

        // Students and teacher visitors get no role icon; teachers and educators get the teacher
        // icon; parents and parent visitors get the parent icon.
        iv_profession.setVisibility(View.VISIBLE);

        if (UserType.STUDENT.toString().equals(userType)
                || UserType.VISITOR.toString().equals(userType)) {//学生或者教师游客
            iv_profession.setImageBitmap(null);
        }
        if (UserType.TEACHER.toString().equals(userType)
                || UserType.EDUCATOR.toString().equals(userType)) {
            iv_profession.setImageResource(R.drawable.ico_teacher);

        }

        if (UserType.PARENT.toString().equals(userType)
                || UserType.PVISITOR.toString().equals(userType)) {
            iv_profession.setImageResource(R.drawable.ico_parent);
        }

        // Tapping a failed-send entry in the header opens the group-up screen.
        archivesSendFailureLv = (ListView) headerView.findViewById(R.id.lv_archives_send_failure);
        archivesSendFailureLv.setAdapter(adapter);
        archivesSendFailureLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArchivesGroupUpActivity.launch(ArchivesActivity.this);
            }
        });

        // Parents and students see school plus class name under their name; other types see only
        // the school.
        adapter = new ArchivesSendFailureAdapter(this, archivesShowsSendFailureIds);
        if (UserType.TEACHER.toString().equals(userType)) {
            tv_sc.setText(school);
            topView.setBackgroundResource(R.drawable.icon_a_gp_top_p_bg1);
        } else if (UserType.PARENT.toString().equals(userType)
                || UserType.STUDENT.toString().equals(userType)) {
            tv_sc.setText(school + clazz);
            topView.setBackgroundResource(R.drawable.icon_a_gp_top_p_bg1);
        } else {
            tv_sc.setText(school);
            topView.setBackgroundResource(R.drawable.icon_a_gp_top_p_bg1);
        }
        tv_name.setText(name);
        ImageLoader.getInstance().displayImage(HttpActions.QUERYHEADBYID + jyUser.getPersonid(),
                iv_user_logo, EyuApplication.defaultOptions());
        // The header is added as not selectable, so taps reach only its own click listeners.
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * Returns both tabs to the unselected grey state before one is re-selected.
     */
    private void resetTopBtns() {
        mClassTv.setSelected(false);
        mSchoolTv.setSelected(false);
        mClassTv.setTextColor(Color.parseColor("#959595"));
        mSchoolTv.setTextColor(Color.parseColor("#959595"));
    }

    /**
     * Class and school tabs switch feeds and force a refresh; clearing isRequesting first keeps an
     * unfinished request from blocking that refresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_class:
                resetTopBtns();
                isSchool = false;
                mClassTv.setSelected(true);
                mClassTv.setTextColor(Color.WHITE);
                isRequesting = false;
                archivesPullToRefreshAutoLoadListView.forceRefresh(true);
                break;
            case R.id.tv_school:
                resetTopBtns();
                isSchool = true;
                mSchoolTv.setSelected(true);
                mSchoolTv.setTextColor(Color.WHITE);
                // Leaving for the school tab also drops the saved scroll state and turns off
                // restore, so a class-feed position is not reapplied later.
                mArchivesRestoreBean.setListViewState(null);
                mArchivesRestoreBean.setRestore(false);
                isRequesting = false;
                archivesPullToRefreshAutoLoadListView.forceRefresh(true);
                break;
            case R.id.leftLayout:
            case R.id.tv_num: { //进入评论
                toNewComments();
                break;
            }
        }
    }

    /**
     * Request code 0 makes onActivityResult reset the comment badge when the comments screen
     * returns RESULT_OK.
     */
    private void toNewComments() {
        Intent intent = new Intent(ArchivesActivity.this,
                ArchivesMessageActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * After the comments screen, clears the stored badge count; after a finished publish, builds a
     * local ArchivesShow from the returned bundle and saves it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            EyuPreference.I().putInt("alertMsg" + EyuPreference.I().getPersonId(), 0);
            updateCommentNum(0);

        } else if (requestCode == SEND_ARCHIVES
                && resultCode == SEND_ARCHIVES_COMPLETED) {
            // Only a non-null result is handled, and it must carry the "archive" bundle, which is
            // dereferenced without a check.
            if (null != data) {

                Bundle bundle = data.getBundleExtra("archive");
                bundle.getStringArrayList("photos");
                ArrayList<String> tempImagesPath = bundle.getStringArrayList("tempImagesPath");
                int contentType = bundle.getInt("contentType");
                String id = bundle.getString("id");
                String groupShowType_ = bundle.getString("groupShowType_");
                String groupShowName_ = bundle.getString("groupShowName_");
                String classVo_ = bundle.getString("classVo_");
                String schoolId = bundle.getString("schoolId");
                String schoolName = bundle.getString("schoolName");
                String gradeSectionId = bundle.getString("gradeSectionId");
                String publisherName = bundle.getString("publisherName");
                String publisherId = bundle.getString("publisherId");
                String publishContent = bundle.getString("publishContent");
                String publishType = bundle.getString("publishType");
                String userType = bundle.getString("userType");
                Integer isContentUrl = 0;
                String title = null;
                String contentUrl = null;
                String introduce = null;
                String contentUrlType = null;

                String fwdFileDownUrl = null;
                String fwdFileSize = null;
                String fwdFileName = null;
                String fwdFileType = null;
                String fwdFileId = null;

                // When absent, the range type defaults to 1, which matches neither branch below,
                // so the post is only stored.
                int rangeType = bundle.getInt("publishRangeType", 1);

                // The post is marked not from the server but sent successfully; groupShow and
                // schoolShow read neither such rows nor failed ones, so it appears only through
                // the in-memory insert below until it changes.
                boolean isFromNet = false;
                boolean isSendSuccess = true;
                bundle.putBoolean("isFromNet", isFromNet);
                bundle.putBoolean("isSendSuccess", isSendSuccess);
                String journeyTemplate = bundle
                        .getString("journeyTemplate");
                String pictures_path = "";
                // Temporary image paths are joined into one string by parsePicturesPath.
                if (tempImagesPath != null && tempImagesPath.size() > 0) {
                    pictures_path = parsePicturesPath(tempImagesPath);
                }

                // Class id and name are pulled out of the classVo_ text by ArchivesPaserManager.
                String classId = ArchivesPaserManager.paserClass(classVo_, "classId");
                String className = ArchivesPaserManager.paserClass(classVo_, "className");
                long publishDate = System.currentTimeMillis();
                ArchivesShow mArchivesShow = new ArchivesShow(id, groupShowType_,
                        groupShowName_, classId, className, schoolId,
                        schoolName, gradeSectionId,
                        gradeSectionId+"",publisherName, publishDate, publisherId,
                        publishContent, publishType, 0, userType, 0, contentType,
                        journeyTemplate, false, pictures_path, "soundUrl", "grade",
                        true, jyUser.getChildName(), "publisherChildId", 0l,
                        "webpUrl", 0, "smallPicUrl", "bigPicUrl",
                        isFromNet, isSendSuccess, isContentUrl, title, contentUrl, introduce, contentUrlType, fwdFileDownUrl, fwdFileSize, fwdFileName, fwdFileType, fwdFileId
                );

                // Range 0 always goes to the top of the list; range 2 only while in class mode,
                // and for teachers only when classVo_ contains the current class id.
                if (rangeType == 0) {
                    mArchivesShows.add(0, mArchivesShow);
                    mAdapter.setValue(mArchivesShows);
                } else if (rangeType == 2) {
                    if (!isSchool) {
                        if (UserType.TEACHER.toString().equals(EyuPreference.I().getUserType())) {
                            if (classVo_.contains(mClassId)) {
                                mArchivesShows.add(0, mArchivesShow);
                                mAdapter.setValue(mArchivesShows);
                            }
                        } else {
                            mArchivesShows.add(0, mArchivesShow);
                            mAdapter.setValue(mArchivesShows);
                        }
                    }

                }
                //保存到数据库
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                ArchivesShowDao mArchivesShowDao = daoSession
                        .getArchivesShowDao();

                // insertOrReplace overwrites any stored row with the same key, so a repeated id
                // does not create a duplicate.
                mArchivesShowDao.insertOrReplace(mArchivesShow);
            }

        }
    }

    /**
     * 拼接图片路径
     */
    private String parsePicturesPath(List<String> photos) {
        // Joins paths with the "#@@#" separator and removes the trailing one; for example, "a","b"
        // become "a#@@#b#@@#" and then "a#@@#b". The only caller passes a non-empty list.
        StringBuilder mBuilder = new StringBuilder();
        if (photos != null) {
            for (int i = 0; i < photos.size(); i++) {
                mBuilder.append(photos.get(i));
                mBuilder.append("#@@#");
            }
            mBuilder.delete(mBuilder.length() - 4, mBuilder.length());
        }
        return mBuilder.toString();
    }

    /**
     * Toggles the composer: collapsed buttons fan out while the add button turns to -225 degrees,
     * and expanded ones fold back as it turns to 0, each in 300 ms.
     */
    private void showOp() {
        if (!areButtonsShowing) {
            PathAnimation.startAnimationsOut(composerButtonsWrapper, 300);
            rightBtn.startAnimation(PathAnimation.getRotateAnimation(0, -225, 300));
        } else {
            PathAnimation.startAnimationsIn(composerButtonsWrapper, 300);
            rightBtn.startAnimation(PathAnimation.getRotateAnimation(-225, 0, 300));
        }
        areButtonsShowing = !areButtonsShowing;

        // The background fades in at once when opening, but when closing it waits 500 ms so the
        // buttons fold before it disappears.
        if (areButtonsShowing) {
            changeMenuBackgroud();
        } else {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    changeMenuBackgroud();

                }
            }, 500);
        }
    }

    /**
     * Fades the menu background in over 500 ms, or fades it out and makes it transparent once the
     * fade ends; clearAnimation first stops a fade still running.
     */
    private void changeMenuBackgroud() {
        composerButtonsWrapperBg.clearAnimation();
        if (areButtonsShowing) {

            Animation mAnimation = new AlphaAnimation(0, 1);
            mAnimation.setDuration(500);
            composerButtonsWrapperBg.setBackgroundResource(R.drawable.pop_bg);
            composerButtonsWrapperBg.startAnimation(mAnimation);
        } else {

            Animation mAnimation = new AlphaAnimation(1, 0);
            mAnimation.setDuration(500);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    composerButtonsWrapperBg.setBackgroundColor(Color.TRANSPARENT);

                }
            });
            composerButtonsWrapperBg.startAnimation(mAnimation);
        }
    }

    /**
     * 从服务器加载校园秀
     */
    private void loadSchoolShow() {
        // Same single-request guard and callbacks as loadArchvies, but for the school feed.
        if (!isRequesting) {
            isRequesting = true;
            final ArchivesSchoolShowManager manager = new ArchivesSchoolShowManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<ArchivesShowList>() {

                @Override
                public void OnStart() {

                }

                @Override
                public void OnError(String error) {

                    // An error with a message stops the spinners and, in school mode, falls back
                    // to the cached database page.
                    if (!TextUtils.isEmpty(error)) {
                        archivesPullToRefreshAutoLoadListView.onRefreshComplete();
                        listView.hideLoadingView();
                        if (isSchool) {
                            schoolShow(page);
                        }
                    }
                    isRequesting = false;
                }

                @Override
                public void OnEnd(ArchivesShowList result) {
                    archivesPullToRefreshAutoLoadListView.onRefreshComplete();
                    String currentDate = DateUtil.getCurDateStr();

                    if (!isFinishing()) {
                        SPUtil.setParam(ArchivesActivity.this, "lastRefreshSchoolShowTime", currentDate);
                    }

                    listView.hideLoadingView();
                    // Only a reply that arrives while still in school mode updates the total page
                    // count and the list.
                    if (isSchool && result != null) {

                        ArchivesShowMap archivesShowMap = result
                                .getShowMap();
                        if (archivesShowMap != null) {
                            groupShowTotalPage = archivesShowMap.getTotalPage();

                            List<ArchivesShow> archivesShows = archivesShowMap
                                    .getDatas();

                            if (isRefresh || (archivesShows != null && archivesShows.size() != 0)) {
                                // The database is re-read on a refresh, or when the server returned
                                // rows. An empty further page leaves the current list unchanged.
                                schoolShow(page);
                            }
                        }
                    }
                    isRequesting = false;

                }
            });

            // Requests 20 posts of the current page for the school, with the audience JSON in
            // s_userType.
            manager.schoolShow(schoolId, "", s_userType, areaCode, platformCode, page, 20);

        }
    }

    //数据库数据显示
    private void schoolShow(final int cPage) {
        // Rebuilds the school feed from the database: type, school and audience filters, then
        // paging, failed sends first and praise lists, merged into mArchivesShows.
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        ArchivesShowDao mArchivesShowDao = daoSession.getArchivesShowDao();
        QueryBuilder<ArchivesShow> qb = mArchivesShowDao.queryBuilder();

        List<String> typeList = new ArrayList<String>();
        typeList.add("6");
        String other = new Gson().toJson(typeList);
        // Keeps rows whose GroupShowType contains "3" or equals ["6"].
        qb.where(qb.or(ArchivesShowDao.Properties.GroupShowType.like("%3%"), ArchivesShowDao.Properties.GroupShowType.eq(other)));

        //学校条件
        if (!TextUtils.isEmpty(schoolId)) {
            // An empty schoolId leaves out the school condition, so posts from any school can
            // match.
            qb.where(ArchivesShowDao.Properties.SchoolId.eq(schoolId));
        }
        //发送成功，必定是从服务器获取的数据
        qb.where(ArchivesShowDao.Properties.isFromNet.eq(true), ArchivesShowDao.Properties.isSendSuccess.eq(true));

        // Audience "-1" keeps UserType 1 or 3; any other non-empty value must equal UserType
        // exactly.
        if (!TextUtils.isEmpty(mUserType)) {
            if ("-1".equals(mUserType)) {
                qb.where(ArchivesShowDao.Properties.UserType.in("1", "3"));
            } else {
                qb.where(ArchivesShowDao.Properties.UserType.eq(mUserType));
            }
        }

        // Refresh mode empties the adapter and list before the page is added.
        if (isRefresh) {
            // 如果是刷新，就清除其它所有的显示信息
            page_offset = 0;
            if (mAdapter != null) {
                mAdapter.clear();
            }
            mArchivesShows.clear();
        }

        // 从指定的数字开始显示
        qb.offset(page_offset + (cPage - 1) * page_size);
        // Same paging as groupShow, with no restore branch: page 2 at size 20 skips 20 rows.
        qb.limit(page_size);
        qb.orderDesc(ArchivesShowDao.Properties.ShareDate); //按时间降序!

        List<ArchivesShow> allArchivesShows = qb.list();
        List<ArchivesShow> archivesShows = new ArrayList<ArchivesShow>();

        // Delete-flagged rows are dropped after paging, so a page can come back short.
        for (ArchivesShow s : allArchivesShows) {
            if (!s.getDelete()) {
            	archivesShows.add(s);	
			}
        }
        
    	 // Rows neither from the server nor sent successfully are prepended newest first on every
    	 // call.
    	 QueryBuilder<ArchivesShow> qbSendFailure = mArchivesShowDao.queryBuilder();
         qbSendFailure.where(ArchivesShowDao.Properties.isFromNet.eq(false),ArchivesShowDao.Properties.isSendSuccess.eq(false));
         qbSendFailure.orderDesc(ArchivesShowDao.Properties.ShareDate);
         List<ArchivesShow> schoolShowsSendFailure = qbSendFailure.list();
         if (schoolShowsSendFailure != null) {
	   		     for(int i = 0; i < schoolShowsSendFailure.size(); i++){
	   		    	 archivesShows.add(i, schoolShowsSendFailure.get(i));
	   		     }
	   	 }

        // Each post gets its praise list; unlike groupShow, the praise count is not set here.
        for (ArchivesShow aShow : archivesShows) {
            //查询点赞信息
            ArchivesPraiseDao praiseDao = daoSession.getArchivesPraiseDao();
            QueryBuilder<ArchivesPraise> apqb = praiseDao.queryBuilder();
            apqb.where(ArchivesPraiseDao.Properties.Archives_id.eq(aShow.getId()));
            apqb.orderDesc(ArchivesPraiseDao.Properties.CreateTime);
            List<ArchivesPraise> archivesPraises = apqb.list();  //整个班级的点赞信息
            aShow.setArchivesPraises(archivesPraises);
        }

        if (mArchivesShows.isEmpty()) {
            mArchivesShows.addAll(archivesShows);

            // A finishing activity skips the adapter updates once the rows have been stored.
            if (isFinishing())
                return;

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            if (archivesShows.size() >= ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE) {
                mAdapter.setHasMoreData(true);
            }
        } else {
            for (int i = 0; i < archivesShows.size(); i++) {
                ArchivesShow archivesShow = archivesShows.get(i);
                if (!mArchivesShows.contains(archivesShow)) {
                    mArchivesShows.add(archivesShow);
                }
            }
            mAdapter.setValue(mArchivesShows);

            if (archivesShows.size() >= ArchivesAutoLoadAdapter.APP_COUNT_PER_PAGE) {
                mAdapter.setHasMoreData(true);
            }
        }

        Log.e("peng", "schoolShow---> mArchivesShows size = " + mArchivesShows.size());
        // An empty list shows the empty-state layout; otherwise the list is shown.
        if (!mArchivesShows.isEmpty()) {
            if (isRefresh && mArchivesShows.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Sums each row measured unconstrained plus the dividers between rows; for example, three 50
     * px rows with 1 px dividers give 150 + 2 = 152 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
        }
    }

    /**
     * A successful send refreshes from the server after 500 ms through the pull-to-refresh
     * listener, then stops the publish service if one is held.
     */
    public class SendArchivesSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    archivesPullToRefreshAutoLoadListView.setRefreshing();
                }
            }, 500L);

            // The service intent is null-checked because only a held intent can be stopped.
            if (archivesPublishservice != null) {
                stopService(archivesPublishservice);
            }
        }
    }

    /**
     * A failed send shows a toast and the failure list, marks the first post with a matching id as
     * not sent, stops the spinner and redraws.
     */
    public class SendArchivesFailureReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            Toast.makeText(ArchivesActivity.this, "发送失败", Toast.LENGTH_LONG).show();
            archivesSendFailureLv.setVisibility(View.VISIBLE);
            // A missing intent or id skips the marking but still updates the views.
            if (intent != null) {
                String id = intent.getStringExtra("id");
                if (id != null) {
                    for (int i = 0; i < mArchivesShows.size(); i++) {
                        ArchivesShow archivesShow = mArchivesShows.get(i);
                        if (id.equals(archivesShow.getId())) {
                            archivesShow.setIsSendSuccess(false);
                            break;
                        }
                    }
                }
            }
            archivesPullToRefreshAutoLoadListView.setRefreshing(false);
            mAdapter.notifyDataSetChanged();

            if (archivesPublishservice != null) {
                stopService(archivesPublishservice);
            }
        }
    }

    /**
     * Sets the praise count of the first post whose id matches the broadcast's ArchivesShowId,
     * then redraws; a missing count becomes 0.
     */
    public class SendPraiseSuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            String archivesShowId = intent.getStringExtra("ArchivesShowId");
            int praiseCount = intent.getIntExtra("PraiseCount", 0);
            // Without an adapter nothing has been shown yet, so the broadcast is dropped.
            if (mAdapter != null) {
                ArchivesShow aShow;
                for (int i = 0; i < mArchivesShows.size(); i++) {
                    aShow = mArchivesShows.get(i);
                    if (aShow.getId().equals(archivesShowId)) {
                        aShow.setPraiseCount(praiseCount);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else {
                return;
            }
        }
    }
}
