/*
 * Shows the wrong-answer questions of one subject as a paged, pull-to-refresh list and lets the
 * user start redoing them. onCreate reads the subject and its error count from the launching
 * intent, builds the views, then sets off an automatic refresh that loads page one. Scrolling to
 * the end loads the page held in mCurrentPage, which each non-empty reply advances. buildUrl signs
 * the fixed query parameters before adding paging, and getSubjectData parses the reply into
 * mSubjectBeanList, which the adapter, the redo button and the removal event all share. The error
 * count is kept in EyuPreference so removal events can decrement it and retitle the screen.
 */
package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.SingleSubjectItem;
import net.cylalix.app.eyu.http.AjaxCallBack;
import net.cylalix.app.eyu.http.FinalHttp;
import net.cylalix.app.eyu.manager.ErrorNoteManager;
import net.cylalix.app.eyu.manager.JyUserPaserManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.work.adapter.ErrorNoteSingleSubjectListAdapter;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

//对某个错题类型，进行展示
public class ErrorNoteSingleSubjectListActivity extends SwipeBackActivity implements View.OnClickListener {

    private static final int FIRST_PAGE = 1;
    private ImageButton mLeftBtn;
    private TextView mTitleTextView;
    private CustomEmptyView mEmptyView;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;
    /**
     * Upper bound of the query's time window, set once in initParams, so every page of this screen
     * uses the same window.
     */
    private String mEndTime;
    /**
     * Lower bound of the time window, sent as sttime.
     */
    public static String START_TIME = "2016-01-01 01:01:01";
    private String mSubjectCode;
    private String mSubjectName;
    private WebView webView;
    private String mSingleSubjectUrl;
    /**
     * Count passed in by the caller; it only seeds the title and the stored count.
     */
    private int mSubject_error_num;
    private Button mCommitBtn;
    private JyUser mUser;
    private RelativeLayout mCommitLayout;
    public static String APPKEY = "YOUR_APP_KEY";
    public static String APPSECRET = "YOUR_APP_SECRET";

    /**
     * Page the next load-more will request; getSubjectData sets it to the requested page and
     * advances it after a non-empty reply.
     */
    private int mCurrentPage = FIRST_PAGE;
    private int mTotalPage;
    private Map<String, String> mParamMap = new HashMap<>();
    private ErrorNoteSingleSubjectListAdapter mAdapter;
    private ArrayList<SingleSubjectItem> mSubjectBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_note_list);

        initParams(getIntent());

        initView();

        initRefreshScrollView();

        EventBus.getDefault().register(this);
    }

    private void initParams(Intent intent) {
        if (intent != null) {
            mSubjectName = intent.getStringExtra("subject_name");
            mSubjectCode = intent.getStringExtra("subject_code");
            mSubject_error_num = intent.getIntExtra("subject_count", 0);
            // Seeds the stored count that onEventMainThread decrements as items are removed.
            EyuPreference.I().putInt("error_count", mSubject_error_num);

            mUser = (JyUser) EyuApplication.I.readObject("eyu.user");
            mEndTime = WorkUtil.formatDate(System.currentTimeMillis(), WorkUtil.format1);
        }
    }


    private void initView() {
        mLeftBtn = (ImageButton) findViewById(R.id.leftBtn);
        mLeftBtn.setVisibility(View.VISIBLE);
        mLeftBtn.setOnClickListener(this);

        mEmptyView = (CustomEmptyView) findViewById(R.id.layout_no_data);
        mTitleTextView = (TextView) findViewById(R.id.title);

        mCommitBtn = (Button) findViewById(R.id.btn_commit);
        mCommitLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        mCommitBtn.setOnClickListener(this);
        mCommitLayout.setOnClickListener(this);

        updateTitle(mSubject_error_num);
    }

    /**
     * With subject "Math" and count 3 the title reads 错题本-Math(3题); a count of 0 drops the
     * bracket, and an empty subject name shows only 错题本.
     */
    private void updateTitle(int mSubject_error_num) {

        if (!TextUtils.isEmpty(mSubjectName)) {
            if (mSubject_error_num != 0) {
                mTitleTextView.setText("错题本-" + mSubjectName + "(" + mSubject_error_num + "题)");
            } else {
                mTitleTextView.setText("错题本-" + mSubjectName);
            }
        } else {
            mTitleTextView.setText("错题本");
        }
    }


    private void initRefreshScrollView() {

        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载更多");
        mILoadingLayout.setRefreshingLabel("正在载入...");
        mILoadingLayout.setReleaseLabel("放开刷新...");

        mListView = mScrollView.getRefreshableView();
        // The nextPage argument is not used; the page comes from mCurrentPage, which already
        // points past the last loaded page.
        mListView.setOnLoadMoreListener(new ArchivesAutoListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore(int nextPage) {
                getSubjectData(mCurrentPage);
            }
        });

        // A pull-to-refresh always restarts from page one, which makes the reply replace the list
        // instead of extending it.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ArchivesAutoListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ArchivesAutoListView> refreshView) {
                getSubjectData(FIRST_PAGE);
            }
        });

        // The adapter starts with the empty list; later replies hand it the current list through
        // setList.
        mAdapter = new ErrorNoteSingleSubjectListAdapter(ErrorNoteSingleSubjectListActivity.this, mSubjectBeanList,mSubjectCode,mSubject_error_num);
        mListView.setAdapter(mAdapter);

        refreshData();
    }

    /**
     * Puts the list into the refreshing state half a second after setup; loading page one is wired
     * to the refresh listener above.
     */
    private void refreshData() {
        // -----------auto refresh
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mScrollView.setRefreshing();
            }
        }, 500);
    }

    private void getSubjectData(int cuttentPage) {

        // Recorded before the request so onSuccess can tell a first-page reply, which replaces the
        // list, from a later page, which appends.
        mCurrentPage = cuttentPage;

        FinalHttp finalHttp = new FinalHttp();

        mSingleSubjectUrl = buildUrl(cuttentPage);
        Log.d("T9", "single Subject mSingleSubjectUrl  = " + mSingleSubjectUrl);

        finalHttp.get(mSingleSubjectUrl, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                // The empty view is hidden on every success and shown again below only when page
                // one comes back empty.
                mEmptyView.setVisibility(View.GONE);
                mListView.hideLoadingView();
                mScrollView.onRefreshComplete();

                try {
                    JSONObject object = new JSONObject(result);

                    // optInt yields 0 for a missing key, so a reply without page and totalPage
                    // gives 0 == 0 and turns load-more off; e.g. page 3 of totalPage 3 also stops
                    // further loads.
                    int curPage = object.optInt("page");
                    mTotalPage = object.optInt("totalPage");

                    if (curPage == mTotalPage) {
                        mAdapter.setHasMoreData(false);
                    } else {
                        mAdapter.setHasMoreData(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The raw reply is parsed a second time for the items; a JSON error above does not
                // stop this step, and mTotalPage then keeps its previous value.
                ArrayList<SingleSubjectItem> list = ErrorNoteManager.parsonSingleSubjectList(result);

                if (list!=null&&list.size()>0){
                    if (mCurrentPage != FIRST_PAGE) {
                        mSubjectBeanList.addAll(list);
                    }else {
                        // Page one swaps in the new list object, so the adapter is re-pointed
                        // through setList below.
                        mSubjectBeanList = list;
                    }
                    // After page 2 loads, mCurrentPage becomes 3, the page the next load-more asks
                    // for.
                    mCurrentPage ++;
                    mAdapter.setTotalPage(mTotalPage);
                    mAdapter.setList(mSubjectBeanList);

                    mCommitLayout.setVisibility(View.VISIBLE);
                    mCommitBtn.setVisibility(View.VISIBLE);
                }else {
                    // An empty later page leaves the loaded items and buttons as they are; only an
                    // empty page one shows the empty state and hides the redo button.
                    if (mCurrentPage == FIRST_PAGE ) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mCommitLayout.setVisibility(View.GONE);
                        mCommitBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Log.d("T9", "single Subject onFailure = " + strMsg);
                // On failure only the loading indicators stop; the list, empty view and page
                // counter are left unchanged.
                mListView.hideLoadingView();
                mScrollView.onRefreshComplete();

            }
        });

    }


    /**
     * Parents query on behalf of their first child from the parsed child list; if that list is
     * empty or null, the parent's own person id is sent.
     */
    private String buildUrl(int cuttentPage) {
        String userType = mUser.getUsertype();
        String usercode = mUser.getPersonid();
        if (userType.equals(UserType.PARENT.toString())) {
            List<JyUser> users = JyUserPaserManager.parser(mUser.getChilds());
            if (users != null && users.size() != 0) {
                JyUser user = users.get(0);
                usercode = user.getPersonid();
            }
        }

        // The shared map is cleared so the sign is computed only over the fixed parameters listed
        // below, without the sign, page or pageSize left by the previous call.
        mParamMap.clear();
        mParamMap.put("appKey", ErrorNoteManager.APPKEY);
        mParamMap.put("chapter_code", "");
        mParamMap.put("edtime", mEndTime);
        mParamMap.put("group_code", "");
        mParamMap.put("isdie", "0");
        mParamMap.put("messageFormat", "json");
        mParamMap.put("method", "errornote.query");
        mParamMap.put("order_by", "1");
        mParamMap.put("paper_code", "");
        mParamMap.put("q_type_code", "");

        mParamMap.put("sourcecode", ErrorNoteManager.APPKEY);
        mParamMap.put("sttime", START_TIME);
        mParamMap.put("subject_code", mSubjectCode);
        mParamMap.put("usercode", usercode);
        mParamMap.put("v", "1.0");

        StringBuilder url = new StringBuilder(HttpActions.GET_ERROR_NOTE + "?");
        // The string to sign is the secret, then each key followed by its value in sorted key
        // order, then the secret again; empty values add only their key, e.g. the secret, then
        // appKey and its value, then chapter_code, then edtime and its value, and so on.
        StringBuilder key = new StringBuilder(ErrorNoteManager.APPSECRET);

        List<String> mKeyList = new ArrayList<>();
        mKeyList.addAll(mParamMap.keySet());
        Collections.sort(mKeyList);

        for (String k : mKeyList) {
            key.append(k).append(mParamMap.get(k));
        }

        key.append(ErrorNoteManager.APPSECRET);
        String sign = ErrorNoteManager.SHA1(key.toString());
        mParamMap.put("sign", sign);

        // page and pageSize are added after the sign is computed, so they are sent but not covered
        // by it.
        mParamMap.put("page", String.valueOf(cuttentPage));
        mParamMap.put("pageSize", "10");
        mKeyList.clear();

        // Re-sorted with the new keys: page and pageSize fall before paper_code, and sign falls
        // between q_type_code and sourcecode.
        mKeyList.addAll(mParamMap.keySet());
        Collections.sort(mKeyList);

        for (int i = 0; i < mKeyList.size(); i++) {
            String k = mKeyList.get(i);
            String v = mParamMap.get(k);

            // Only the two time values are escaped, and only their spaces; other values go into
            // the query as they are.
            if (k.equals("edtime") || k.equals("sttime")) {
                v = v.replace(" ", "%20");
            }

            // Keeps the query from starting with an ampersand right after the question mark.
            if (i != 0) {
                url.append("&");
            }

            url.append(k);
            url.append("=");
            url.append(v);
        }

        return url.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            // Hands the redo screen the loaded items together with the subject code, the count and
            // mTotalPage, then records a work_error_note_redo event through UmengEvent.
            case R.id.btn_commit:
                Intent intent = new Intent();
                intent.setClass(ErrorNoteSingleSubjectListActivity.this, ErrorNoteDoneAgainQuestionActivity.class);
                intent.putExtra("subject_code",mSubjectCode);
                intent.putExtra("subject_count",mSubject_error_num);
                intent.putExtra("subject_total",mTotalPage);
                intent.putParcelableArrayListExtra("error_list",mSubjectBeanList);
                startActivity(intent);

                HashMap<String,String> map = new HashMap<>();
                map.put("type","work_error_note_redo");
                UmengEvent.addEvent(ErrorNoteSingleSubjectListActivity.this,"action_work_detail",map);
                break;
        }
    }

    /**
     * Receives Bundles posted on the default EventBus, delivered on the main thread; only bundles
     * whose broadcast value is the error-note action are acted on.
     */
    public void onEventMainThread(Bundle bundle) {
        if (null != bundle) {
            String broadcast = bundle.getString("broadcast");
            if (!TextUtils.isEmpty(broadcast) && broadcast.equals("net.cylalix.app.eyu.broadcast.errorNote")) {
                int RemovedBeanId = bundle.getInt("RemovedBeanId");
                // Removes at most one item, the first whose eid matches; breaking right after the
                // removal keeps the loop from advancing the iterator of the list it just changed.
                for (SingleSubjectItem singleSubjectItem : mSubjectBeanList) {
                    if (RemovedBeanId == singleSubjectItem.getEid()){
                        mSubjectBeanList.remove(singleSubjectItem);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The stored count is decremented even when no item matched; e.g. 5 becomes 4 and
                // the title shows (4题).
                int count = EyuPreference.I().getInt("error_count",0);
                count --;
                EyuPreference.I().putInt("error_count",count);
                // Once the count would go negative the title is left alone; a count of exactly 0
                // shows the title without a number.
                if (count >= 0){
                    updateTitle(count);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus stops delivering events to a
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
