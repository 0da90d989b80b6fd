/*
 * Lists school notices (message type 19) newest first, opens one on tap and deletes one on long
 * press. onResume starts a LoadTask each time, so the list is requeried whenever the screen comes
 * back to the front. A tap starts an UpdateTask, which stamps the read time and posts an EventBus
 * Bundle for the history table, and then opens the detail screen. A long press opens a confirm
 * dialog whose delete action runs a DeleteTask. That task removes the message row and its matching
 * history rows, then drops the entry from the in-memory list.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.adapter.SchoolNotifyAdapter;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNofityListActivity extends SwipeBackActivity {

    private ListView listview;
    /**
     * List given to the adapter at construction; DeleteTask removes entries from it directly
     * before notifying the adapter.
     */
    private List<Message> messages = new ArrayList<Message>();
    private SchoolNotifyAdapter schoolNotifyAdapter;
    private ImageButton leftBtn;
    private TextView title;
    private CustomEmptyView emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_center_view);
        initUI();
        HashMap<String, String> map = new HashMap<String, String>();
        // Records the action_school analytics event with an empty parameter map each time the
        // screen is created.
        UmengEvent.addEvent(this,"action_school",map);
    }

    private void initUI() {
        title = (TextView) findViewById(R.id.title);
        title.setText("学校通知");

        leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftBtn.setVisibility(View.VISIBLE);

        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(onItemClickListener);
        listview.setOnItemLongClickListener(onItemLongClickListener);
        schoolNotifyAdapter = new SchoolNotifyAdapter(this, messages);
        listview.setAdapter(schoolNotifyAdapter);
        emptyLayout = (CustomEmptyView) findViewById(R.id.emptyLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requeries type 19 on every resume, not only on creation.
        new LoadTask().execute(19);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Only type 19 gets an intent to SchoolNofityActivity, carrying the whole message as
            // the Serializable extra message. UpdateTask is started before the detail screen
            // opens.
            Message message = (Message) parent.getAdapter().getItem(position);
            int type = message.getType();
            Intent intent = null;
            switch (type) {
                case 19:
                    intent = new Intent(SchoolNofityListActivity.this,
                            SchoolNofityActivity.class);
                    intent.putExtra("message", message);
                    break;

            }
            new UpdateTask().execute(message);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            Message message = (Message) parent.getAdapter().getItem(position);

            // Returning true consumes the long press, so the item click listener does not also
            // open the notice.
            delHistoryDialog(message);
            return true;
        }
    };

    /**
     * Same lookup as in the detail screen. It returns the key's value, an empty string when the
     * key is absent or empty, or params itself when params is empty or not valid JSON.
     */
    private String getKeyValue(String params, String key) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject ob = new JSONObject(params);
                if (ob != null) {
                    String temp = ob.optString(key);
                    if (!TextUtils.isEmpty(temp)) {
                        return temp;
                    }
                    return "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return params;

    }

    private void delHistoryDialog(final Message message) {

        // The dialog shows a custom layout whose del_tv text acts as the confirm button.
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                .getInstance(SchoolNofityListActivity.this);
        View view = LayoutInflater.from(SchoolNofityListActivity.this).inflate(
                R.layout.msg_del_dialog_view, null);
        TextView del_tv = (TextView) view.findViewById(R.id.del_tv);
        del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                // Dismisses first, then queues DeleteTask as a later message on this thread's
                // Handler, so the delete starts after the current click has finished being
                // dispatched.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        new DeleteTask().execute(message);
                    }
                });
            }
        });

        dialogBuilder.setCustomView(view, SchoolNofityListActivity.this);
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null)
                .show();
    }

    private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected List<Message> doInBackground(Integer... params) {
            List<Message> list = null;
            // Parameters are the message types to match with an IN clause; with no parameters the
            // result stays null.
            if (null != params && params.length != 0) {
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                QueryBuilder<Message> mQb = messageDao.queryBuilder();
                mQb.where(MessageDao.Properties.Type.in((Object[]) params));
                // Newest first, the reverse of the system message screen's order.
                mQb.orderDesc(MessageDao.Properties.CreateTime);
                list = mQb.list();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Message> result) {
            dismissdialog();
            // A null result becomes an empty list, so refresh receives a non-null list.
            if (result == null) {
                result = new ArrayList<Message>();
                emptyLayout.setVisibility(View.VISIBLE);
            }
            emptyLayout.setVisibility(View.GONE);
            schoolNotifyAdapter.refresh(result);
        }
    }

    private class UpdateTask extends AsyncTask<Message, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Message... params) {
            // Returns true only when the message was unread (readTime 0) and has now been stamped
            // and saved. An already read message yields false, so no redraw or notice follows.
            boolean flag = false;
            if (params == null || params.length == 0)
                return flag;

            Message message = params[0];
            long readTime = message.getReadTime();
            if (readTime == 0) {
                message.setReadTime(System.currentTimeMillis());
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                messageDao.updateInTx(message);
                flag = true;
            }

            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Redraws rows so the read state shows, and posts the history-table update notice on
            // the EventBus.
            if (result) {
                if (schoolNotifyAdapter != null) {
                    schoolNotifyAdapter.notifyDataSetChanged();
                }
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }

        }

    }

    private class DeleteTask extends AsyncTask<Message, Integer, Boolean> {

        /**
         * Kept from doInBackground so onPostExecute knows which entry to drop from the list.
         */
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            boolean flag = false;
            if (params == null || params.length == 0)
                return flag;

            message = params[0];
            flag = true;
            DaoSession daoSession = EyuApplication.I.getDaoSession();

            MessageDao messageDao = daoSession.getMessageDao();
            // Deletes the message row by its primary key, then finds history rows whose MsgId
            // equals the message's msgId.
            messageDao.deleteByKey(message.getId());

            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> hQb = historyDao.queryBuilder();
            hQb.where(HistoryDao.Properties.MsgId.eq(message.getMsgId()));
            List<Message> hList = hQb.list();
            // The delete query is built from the same condition and runs only if the lookup found
            // rows. Executing without detaching entities leaves any cached objects in the session.
            if (hList != null && hList.size() > 0) {
                DeleteQuery<Message> buildDelete = hQb.buildDelete();
                buildDelete.executeDeleteWithoutDetachingEntities();
            }
            // True whenever a message was given, regardless of how many history rows matched.
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (messages != null && message != null) {
                    // List.remove matches by equals, removing the entry equal to the deleted
                    // message without a reload.
                    messages.remove(message);
                }
                if (schoolNotifyAdapter != null) {
                    schoolNotifyAdapter.notifyDataSetChanged();
                }
                // Posts the same history-table update notice as UpdateTask, so subscribers see the
                // deletion.
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }

        }

    }

}
