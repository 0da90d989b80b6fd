/*
 * Shows the locally stored messages of type 99 as a pull-to-refresh list, newest first, and lets
 * the user open the record a message refers to, delete one message, or clear them all. Loading
 * runs in InitTask, which reads Message rows off the main thread and parses each row's JSON
 * content into an ArchivesMessage. Back on the main thread it swaps the result into
 * mArchivesMessageList, the list the adapter renders. Deletes remove database rows and edit the
 * same list, and the dialog then refreshes the adapter. Each finished load also zeroes the stored
 * new-message count and posts an event that hides the discovery dot.
 */
package net.cylalix.app.eyu.ui.archives;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesPraiseDao;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ArchivesMessage;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.archives.adapter.ArchivesMessageAdapter;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshListView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesMessageActivity extends SwipeBackActivity {

    private TextView title;
    private ImageButton leftBtn;
    private Button rightBtn;
    private PullToRefreshListView cmListView;
    private View emptyView;

    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, never replaced,
     * so the adapter keeps seeing the same instance. It may hold separator entries whose
     * isHistoryItem is true.
     */
    private List<ArchivesMessage> mArchivesMessageList = new ArrayList<>();
    private ArchivesMessageAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archives_message_activity);

        initTitle();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 重置发现页小红点，清零新消息数
     */
    private void resetDiscoveryDot() {
        // Clears the per-user discovery dot flag and the unread count that InitTask reads in
        // onPreExecute, so the next refresh starts from zero unless the count is raised again. The
        // dot flag is keyed by the cached user's person id and the count by the preference's
        // person id. An EventBus Bundle then tells subscribers to hide the discovery badge.
        JyUser mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        EyuPreference.I().putBoolean("DiscoveryDot" + mJyUser.getPersonid(), false);
        EyuPreference.I().putInt("alertMsg" + EyuPreference.I().getPersonId(), 0);

        Bundle bundle = new Bundle();
        bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.discovery");
        bundle.putBoolean("visible", false);
        EventBus.getDefault().post(bundle);
    }

    private void initTitle() {
        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        rightBtn = (Button) findViewById(R.id.rightBtn3);

        title.setText("消息列表");
        rightBtn.setText("清空");

        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty id is how delMessageDialog and its confirm handler tell clear-all apart
                // from a single delete.
                delMessageDialog("", 0);
            }
        });
    }

    private void finishActivity() {
        // Always reports RESULT_OK, whether or not anything was deleted; the back key goes through
        // here too.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }


    private void loadData() {
        new InitTask().execute();
    }

    private void setEmptyView() {
        // With no rows the clear button is hidden, so clear-all is only offered when the list has
        // entries.
        if (mArchivesMessageList.size() == 0) {
            rightBtn.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        cmListView = (PullToRefreshListView) findViewById(R.id.listView1);
        emptyView = (CustomEmptyView) findViewById(R.id.archive_empty_layout);
        // Labels only the pull-from-start indicator; pull-up does nothing in the listener below.
        ILoadingLayout endLabels = cmListView.getLoadingLayoutProxy(true, false);
        endLabels.setPullLabel("下拉刷新");
        endLabels.setRefreshingLabel("正在载入...");  //刷新时
        endLabels.setReleaseLabel("放开刷新...");

        cmListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long rowId) {

                // Separator rows are not messages, so long-pressing them does nothing but still
                // consumes the event. deleteMessage gets position - 1, so the row's index in
                // mArchivesMessageList is taken to be one below its position in the parent
                // adapter.
                ArchivesMessage archivesMessage = (ArchivesMessage) parent.getAdapter().getItem(position);
                if (!archivesMessage.isHistoryItem()) {
                    delMessageDialog(archivesMessage.getId(), position - 1);
                }
                return true;
            }
        });

        cmListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Over-scroll is turned off while a load runs and turned back on in onPostExecute.
                cmListView.setPullToRefreshOverScrollEnabled(false);
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

        });

        adapter = new ArchivesMessageAdapter(ArchivesMessageActivity.this, mArchivesMessageList);
        cmListView.setAdapter(adapter);

        cmListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArchivesMessage archivesMessage = (ArchivesMessage) parent.getAdapter().getItem(position);
                if (!archivesMessage.isHistoryItem()) {
                    // Opens the record the message is about, identified by groupupId from the
                    // message JSON.
                    queryArchivesShow(archivesMessage.getGroupupId());
                }
            }
        });

        // The first load is started by putting the list into its refreshing state half a second
        // after setup, not by calling loadData here.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                cmListView.setRefreshing();
            }
        }, 500);
    }

    /**
     * 根据动态的id获取成长记录的内容
     */
    private void queryArchivesShow(final String archivesId) {
        // Only non-deleted ArchivesShow rows with this id are read, and each gets its praises
        // attached, newest first. Only the first match is passed on, or null when none is found,
        // and the id is sent alongside it in both cases.
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        ArchivesShowDao archivesShowDao = daoSession.getArchivesShowDao();
        QueryBuilder<ArchivesShow> qb = archivesShowDao.queryBuilder();
        qb.where(ArchivesShowDao.Properties.Id.eq(archivesId));
        qb.where(ArchivesShowDao.Properties.Delete.eq(false));
        List<ArchivesShow> archivesShows = qb.list();
        for (ArchivesShow aShow : archivesShows) {
            ArchivesPraiseDao praiseDao = daoSession.getArchivesPraiseDao();
            QueryBuilder<ArchivesPraise> apqb = praiseDao.queryBuilder();
            apqb.where(ArchivesPraiseDao.Properties.Archives_id.eq(aShow.getId()));
            apqb.orderDesc(ArchivesPraiseDao.Properties.CreateTime);
            List<ArchivesPraise> archivesPraises = apqb.list();
            aShow.setArchivesPraises(archivesPraises);
        }

        ArchivesShow archivesShow = null;
        if (archivesShows.size() > 0) {
            archivesShow = archivesShows.get(0);
        }
        Intent intent = new Intent(this, ArchivesDetailActivity.class);
        intent.putExtra("id", archivesId);
        intent.putExtra(ArchivesShow.class.getSimpleName(), archivesShow);
        startActivity(intent);
    }


    private void delMessageDialog(final String id, final int position) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(this);
        // Empty id means clear-all; otherwise the dialog targets the single message with that
        // MsgId.
        if (TextUtils.isEmpty(id)) {
            dialogBuilder.withTitle("您确定要清空列表吗？");
            dialogBuilder.withButtonRightText("清空");
        } else {
            dialogBuilder.withTitle("您确定要删除吗？");
            dialogBuilder.withButtonRightText("删除");
        }

        dialogBuilder.withMessage(null).withDividerColor(null)

                .withButtonLeftText("取消").setButtonLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        })

                .setButtonRightClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                        if (TextUtils.isEmpty(id)) {
                            deleteAllMessage();
                        } else {
                            deleteMessage(id, position);
                        }

                        // deleteMessage and deleteAllMessage change the backing list, so the
                        // adapter is told afterward.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).show();

    }

    /**
     * 删除消息
     */
    private void deleteMessage(String id, int position) {
        DaoSession daoSession = EyuApplication.I.getDaoSession();
        MessageDao messageDao = daoSession.getMessageDao();
        QueryBuilder<Message> mQb = messageDao.queryBuilder();
        // Deletes every Message row whose MsgId equals the id, without detaching cached entities
        // from the session.
        mQb.where(MessageDao.Properties.MsgId.eq(id));
        mQb.buildDelete().executeDeleteWithoutDetachingEntities();

        // The bounds check skips the in-memory removal when position is at or past the list size,
        // e.g. position 5 on a 5-item list; the database delete has already run either way.
        if (mArchivesMessageList.size() > position) {
            mArchivesMessageList.remove(position);
        }
        setEmptyView();

    }

    private void deleteAllMessage() {

        DaoSession daoSession = EyuApplication.I.getDaoSession();
        MessageDao messageDao = daoSession.getMessageDao();
        QueryBuilder<Message> mQb = messageDao.queryBuilder();
        // Uses the same type 99 filter as InitTask, so it removes exactly the kind of rows the
        // list loads, read or unread.
        mQb.where(MessageDao.Properties.Type.eq(99));
        mQb.buildDelete().executeDeleteWithoutDetachingEntities();

        mArchivesMessageList.clear();

        setEmptyView();
    }

    /**
     * 加载本地消息列表
     */
    private class InitTask extends AsyncTask<Void, Void, List<ArchivesMessage>> {
        /**
         * Unread count captured on the main thread before the query; it marks how many of the
         * newest messages come before the history separator.
         */
        private int newMessageCount;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            newMessageCount = EyuPreference.I().getInt("alertMsg" + EyuPreference.I().getPersonId(),
                    0);// 获取消息数目
        }

        @Override
        protected List<ArchivesMessage> doInBackground(Void... params) {
            List<ArchivesMessage> list = new ArrayList<>();
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> qb = messageDao.queryBuilder();
            qb.where(MessageDao.Properties.Type.eq(99));
            qb.orderDesc(MessageDao.Properties.CreateTime);
            // At most the 500 newest type-99 messages are shown.
            qb.limit(500);
            List<Message> messages = qb.list();
            Log.e("peng", "message size = " + messages.size());

            if (messages != null && messages.size() > 0) {

                try {
                    for (int i = 0; i < messages.size(); i++) {

                        Message msg = messages.get(i);
                        String msgContent = msg.getContent();
                        // Each row's content is a JSON object, and missing keys become empty
                        // strings through optString. A JSONException on any row ends the loop, so
                        // only the rows parsed before it are returned.
                        JSONObject json = new JSONObject(msgContent);
                        String content = json.optString("content");
                        String fromRealname = json.optString("fromRealname");
                        String fromUserType = json.optString("fromUsertype");
                        String groupupId = json.optString("groupupId");
                        String groupupContent = json.optString("groupupContent");
                        String groupupPicurl = json.optString("groupupPicurl");
                        String gType = json.optString("type");
                        ArchivesMessage item = new ArchivesMessage();
                        item.setId(msg.getMsgId());
                        item.setFromId(msg.getFromId());
                        item.setFromName(fromRealname);
                        item.setFromUserType(fromUserType);
                        item.setContent(content);
                        item.setCreateTime(msg.getCreateTime());
                        item.setGroupupId(groupupId);
                        item.setType(gType);
                        item.setGroupupContent(groupupContent);
                        item.setGroupupPicurl(groupupPicurl);

                        list.add(item);

                        // Inserts a separator right after the newMessageCount-th message, unless
                        // that message is the last. Example: a count of 3 with 10 messages puts
                        // the separator after index 2, giving 11 entries; a count of 0, or of 10
                        // or more, adds none.
                        if (i == newMessageCount - 1 && i != messages.size() - 1) {// 第newMessageCount条数据之后插入历史分隔项
                            ArchivesMessage historeyItem = new ArchivesMessage();
                            historeyItem.setIsHistoryItem(true);
                            list.add(historeyItem);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
            return list;
        }

        @Override
        protected void onPostExecute(List<ArchivesMessage> result) {
            super.onPostExecute(result);
            cmListView.setPullToRefreshOverScrollEnabled(true);
            cmListView.onRefreshComplete();

            Log.e("peng", "result size = " + result.size());

            // Replaced in place on the main thread so the adapter's reference stays valid.
            mArchivesMessageList.clear();
            mArchivesMessageList.addAll(result);

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            setEmptyView();

            // Runs after every load, so opening or refreshing the list marks all messages as read.
            resetDiscoveryDot();
        }

    }
}
