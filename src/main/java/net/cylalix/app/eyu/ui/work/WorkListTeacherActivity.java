package net.cylalix.app.eyu.ui.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.work.adapter.WorkTeacherHomeListAdapter;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.NewHomeworkList;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkManager;

/**
 * All homework, guidance and exams the teacher has given, page by page (10 a page, the next page
 * when the list is scrolled to its end); a row opens its detail.
 */
public class WorkListTeacherActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The one list behind the adapter. Pages are appended in arrival order and this class never
     * clears it, so a row position is also an index here.
     */
    private final List<NewHomeWorkItem> mWorkList = new ArrayList<NewHomeWorkItem>();
    private WorkTeacherHomeListAdapter mAdapter;
    private TextView mEmptyView;
    private JyUser mJyUser;
    /**
     * Next page to request, counting from 1. It advances only after a page arrives with at least
     * one item.
     */
    private int mPage = 1;
    /**
     * Cleared by an empty page or by any error. After that, scrolling asks the server for nothing
     * more on this screen.
     */
    private boolean mHasMore = true;
    /**
     * True while a request is in flight, so the many onScroll calls at the list's end start at
     * most one load.
     */
    private boolean mRequesting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worklist_teacher);
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        ((TextView) findViewById(R.id.title)).setText("检查作业");
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmptyView = (TextView) findViewById(R.id.emptyView);
        ListView listView = (ListView) findViewById(R.id.listView);
        mAdapter = new WorkTeacherHomeListAdapter(this, mWorkList);
        mAdapter.setHasMoreData(false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // This fires on every scroll callback while the last row is visible, and loadPage
                // drops the extra calls. The totalItemCount check stops an empty list from
                // matching 0 + 0 >= 0.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        if (mRequesting || !mHasMore) {
            return;
        }
        mRequesting = true;
        NewHomeWorkManager manager = new NewHomeWorkManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<NewHomeworkList>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                mRequesting = false;
                // An error ends paging for this screen. Rows already shown stay.
                mHasMore = false;
                // No toast for an empty message, or once the activity is finishing.
                if (!TextUtils.isEmpty(error) && !isFinishing()) {
                    Toast.makeText(WorkListTeacherActivity.this, error, Toast.LENGTH_SHORT).show();
                }
                mEmptyView.setVisibility(mWorkList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void OnEnd(NewHomeworkList result) {
                mRequesting = false;
                // A null result and a result with no item list both count as the last page.
                List<NewHomeWorkItem> items = result == null ? null : result.getHomeWorkItems();
                if (items == null || items.isEmpty()) {
                    mHasMore = false;
                } else {
                    mWorkList.addAll(items);
                    mPage++;
                    mAdapter.setList(mWorkList);
                }
                mEmptyView.setVisibility(mWorkList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        manager.homeWork(mPage, mJyUser.getPersonid(), mJyUser.getUsertype());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is used as a direct index into mWorkList, which needs the list view to have no
        // header rows.
        NewHomeWorkItem item = mWorkList.get(position);
        String fromType = item.getFromType();
        // fromType "1" opens the guidance detail, "2" a homework detail chosen by hwType, and "3"
        // the exam detail keyed by hgid. Any other value does nothing.
        if ("1".equals(fromType)) {
            WorkGuidanceDetailActivity.launch(this, item);
        } else if ("2".equals(fromType)) {
            String type = item.getHwType();
            // t, t1, t2 and t3 share one detail screen and t4 has its own. Other hwType values are
            // ignored.
            if ("t".equals(type) || "t1".equals(type) || "t2".equals(type) || "t3".equals(type)) {
                WorkDetailActivity.launch(this, item.getHgid(), item);
            } else if ("t4".equals(type)) {
                WorkNotificationDetailActivity.launch(this, item.getHgid(), item);
            }
        } else if ("3".equals(fromType)) {
            Intent intent = new Intent(this, ExamDetailTeacherActivity.class);
            intent.putExtra("PaperId", item.getHgid());
            startActivity(intent);
        }
    }
}
