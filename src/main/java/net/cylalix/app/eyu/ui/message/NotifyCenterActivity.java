/*
 * Shows locally stored notification messages with type codes 8, 28, 9, 19 and 84, filtered by the
 * `type` field. `LoadTask` runs on every `onResume`: it queries `MessageDao` on a background
 * thread, replaces the shared `messages` list that the adapter renders, then marks each loaded
 * unread message as read. `UpdateTask` and `DeleteTask` change single rows. Like the read marking,
 * they post a `Bundle` over `EventBus` that names the history table as updated, and `DeleteTask`
 * also rewrites the history row through `updateHistoryTable`. Users of level 1 to 3, and teachers,
 * get a button for composing a class notice.
 */
package net.cylalix.app.eyu.ui.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Zhxy;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.app.AppClassDetailActivity;
import net.cylalix.app.eyu.ui.app.AppHomeworkDetailActivity;
import net.cylalix.app.eyu.ui.app.AppWebViewActivity;
import net.cylalix.app.eyu.ui.app.ClassNotifyCreateActivity;
import net.cylalix.app.eyu.ui.app.ClassNotifyDetailActivity;
import net.cylalix.app.eyu.ui.app.ResultDetailActivity;
import net.cylalix.app.eyu.ui.dialog.lib.NiftyDialogBuilder;
import net.cylalix.app.eyu.ui.message.adapter.NotifyCenterAdapter;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyCenterActivity extends SwipeBackActivity implements View.OnClickListener {
    /**
     * Read once in `initUI` and then used without a null check for the send button's visibility
     * and routing, so a user object must already be stored under "eyu.user".
     */
    private JyUser mUser;
    private ListView listview;
    private ImageButton leftBtn, rightBtn;
    private TextView title, mSendNotify;
    private PopupWindow popupWindow;
    private NotifyCenterAdapter notifyCenterAdapter;
    /**
     * Same list instance handed to the adapter. `LoadTask` replaces its contents and `DeleteTask`
     * removes from it, both in `onPostExecute` on the UI thread.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Filter code passed to `LoadTask`: 0 selects all five type codes, 1 or 2 only code 8, 3 only
     * code 9, and 4 only unread rows of all five codes.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_center_view);
        initUI();
    }

    private void initUI() {
        mUser=(JyUser) EyuApplication.I.readObject("eyu.user");
        title = (TextView) this.findViewById(R.id.title);
        title.setText("通知公告");
        leftBtn = (ImageButton) this.findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        rightBtn = (ImageButton) this.findViewById(R.id.rightBtn);
        rightBtn.setImageResource(R.drawable.ico_more_edu);
        rightBtn.setOnClickListener(this);
        rightBtn.setVisibility(View.GONE);
         mSendNotify=(TextView)findViewById(R.id.rightBtn5);
         mSendNotify.setText("发通知");
         mSendNotify.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
         mSendNotify.setTextColor(Color.GRAY);
         mSendNotify.setOnClickListener(this);
         // Same rule as the `rightBtn5` branch of `onClick`: level 1, 2 or 3, or a teacher
         // usertype, sees the compose button.
         if(mUser.getLevel() == 1 || mUser.getLevel() == 2
                    || mUser.getLevel() == 3 || mUser.getUsertype().equals(UserType.TEACHER.toString())) {
            mSendNotify.setVisibility(View.VISIBLE);
         }else {
             mSendNotify.setVisibility(View.GONE);
         }
        listview = (ListView) findViewById(R.id.listview);
        initPopWindow();
        notifyCenterAdapter = new NotifyCenterAdapter(this, messages);
        CustomEmptyView emptyView=(CustomEmptyView) findViewById(R.id.emptyLayout);
        // The empty view is shown whenever the adapter reports zero rows, for example when a
        // filter matches nothing.
        listview.setEmptyView(emptyView);
        listview.setAdapter(notifyCenterAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the filter lets a recreated activity reload with the same selection instead of
        // falling back to 0.
        outState.putInt("type", type);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after `onStart` and before `onResume`, so `type` is restored before
        // `onResume` starts `LoadTask`.
        type = savedInstanceState.getInt("type");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up rows that were read, deleted or added while another
        // screen was in front.
        new LoadTask().execute(type);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.notify_center_pop, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take touches and the back key. A non-null background drawable
        // is what allows outside touches to dismiss it on older Android versions.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        Button allBtn = (Button) view.findViewById(R.id.allBtn);
        Button wdBtn = (Button) view.findViewById(R.id.wdBtn);
        Button zyBtn = (Button) view.findViewById(R.id.zyBtn);
        Button bjBtn = (Button) view.findViewById(R.id.bjBtn);
        Button cjBtn = (Button) view.findViewById(R.id.cjBtn);
        // Each filter button goes through `onClick`, which sets `type` and reloads only when the
        // filter actually changes.
        allBtn.setOnClickListener(this);
        wdBtn.setOnClickListener(this);
        zyBtn.setOnClickListener(this);
        bjBtn.setOnClickListener(this);
        cjBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Runs on `DeleteTask`'s background thread after the delete. It takes the newest remaining
     * message among the five type codes (descending `CreateTime`, first row) and copies its
     * content into the first history row of type 16. With no messages left it writes a fixed
     * prompt text instead, and if no type-16 history row exists nothing is written.
     */
    private void updateHistoryTable(Message message) {
        if(message != null) {
            List<Integer> inValues = new ArrayList<>();
            inValues.clear();
            inValues.add(8);
            inValues.add(28);
            inValues.add(9);
            inValues.add(19);
            inValues.add(84);
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> mQb = messageDao.queryBuilder();
            mQb.where(MessageDao.Properties.Type.in(inValues));
            mQb.orderDesc(MessageDao.Properties.CreateTime);
            List<Message> tempList = mQb.list();
            String msg = "";
            if (tempList != null && tempList.size() > 0) {
                Message firstMsg = tempList.get(0);
                msg = firstMsg.getContent();
            }else {
                msg = "点击查看消息内容";
            }
            // An empty content on the newest message leaves the history row unchanged.
            if(!TextUtils.isEmpty(msg)) {
                HistoryDao historyDao = daoSession.getHistoryDao();
                QueryBuilder<Message> mHistoryQb = historyDao.queryBuilder();
                mHistoryQb.where(MessageDao.Properties.Type.in(16));
                List<Message> historyMsg = mHistoryQb.list();
                if (historyMsg != null && historyMsg.size() > 0) {
                    Message firstMsg = historyMsg.get(0);
                    firstMsg.setContent(msg);
                    historyDao.update(firstMsg);
                }
            }
        }
    }


    /**
     * Called after each load. It stamps every loaded message whose `readTime` is 0 with the
     * current time, writing rows one by one, then posts a single update event. An empty list
     * updates nothing and posts nothing. Because filter 4 loads only unread rows, those rows are
     * stamped right after display, so the next filter-4 load no longer returns them.
     */
    private void updateMsgReadTime() {
        if(messages != null && messages.size() > 0) {
            int size = messages.size();
            for(int i=0; i<size; i++) {
                Message message = messages.get(i);
                if(message.getReadTime() == 0) {
                    message.setReadTime(System.currentTimeMillis());
                    DaoSession daoSession = EyuApplication.I.getDaoSession();
                    MessageDao messageDao = daoSession.getMessageDao();
                    messageDao.updateInTx(message);
                }
            }

            // The keys broadcast, operate and table describe the event; `UpdateTask` and
            // `DeleteTask` post the same three values.
            Bundle bundle = new Bundle();
            bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
            bundle.putString("operate", "update");
            bundle.putString("table", "history");
            EventBus.getDefault().post(bundle);
        }
    }

    /**
     * Marks one opened message read off the UI thread. The result is true only when `readTime` was
     * 0 and has just been stamped, so the list refresh and the event happen only on the first
     * open.
     */
    private class UpdateTask extends AsyncTask<Message, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Message... params) {
            boolean isUpdate = false;
            if (params != null && params.length != 0) {
                Message message = params[0];
                if (message.getReadTime() == 0) {
                    message.setReadTime(System.currentTimeMillis());
                    DaoSession daoSession = EyuApplication.I.getDaoSession();
                    MessageDao messageDao = daoSession.getMessageDao();
                    messageDao.updateInTx(message);
                    isUpdate = true;
                }
            }
            return isUpdate;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The null check comes before unboxing, so a missing result counts as not updated.
            if(result != null && result) {
                if (notifyCenterAdapter != null) {
                    notifyCenterAdapter.notifyDataSetChanged();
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
         * Kept as a field so `onPostExecute` can remove the same object from the shared list.
         */
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            boolean isDelete = false;
            if (params != null && params.length != 0) {
                 message = params[0];
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                QueryBuilder<Message> qb = messageDao.queryBuilder();
                // Deletes by `MsgId`, so every stored row sharing this message id is removed, not
                // only the pressed one.
                qb.where(MessageDao.Properties.MsgId.eq(message.getMsgId()));
                // This local list shadows the activity field and only holds the query result;
                // `onPostExecute` works on the field.
                List<Message> messages = qb.list();
                if(messages != null && messages.size() > 0) {
                    messageDao.deleteInTx(messages);
                }
                // Runs after the delete so the newest-message lookup can no longer pick a row that
                // was just removed.
                updateHistoryTable(message);
                // Reported as deleted even when the query matched no rows, so the item still
                // leaves the on-screen list.
                isDelete = true;
            }
            return isDelete;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(result) {
                if(messages != null && message != null) {
                    messages.remove(message);
                }
                if(notifyCenterAdapter != null) {
                    notifyCenterAdapter.notifyDataSetChanged();
                }
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
            }
        }
    }

    /**
     * Takes the filter code as its only parameter. It shows the progress dialog before the query
     * and dismisses it when results arrive.
     */
    private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {
        @Override
        protected void onPreExecute() {
            showDialog();
        }

        @Override
        protected List<Message> doInBackground(Integer... params) {
            // Stays null when no parameter is given; `onPostExecute` treats null as an empty
            // result.
            List<Message> list = null;
            List<Integer> inValues=new ArrayList<>();
            if (params != null && params.length != 0) {
                int type = params[0];
                // Example: type 3 queries `Type in (9)`. Type 4 and type 0 both fall to default
                // (codes 8, 28, 9, 19, 84), and type 4 then adds the unread clause.
                switch (type) {
                    case 1:
                    case 2:
                        inValues.clear();
                        inValues.add(8);
                        break;
                    case 3:
                        inValues.clear();
                        inValues.add(9);
                        break;
                    default:
                        inValues.clear();
                        inValues.add(8);
                        inValues.add(28);
                        inValues.add(9);
                        inValues.add(19);
                        inValues.add(84);
                        break;
                }
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                QueryBuilder<Message> mQb = messageDao.queryBuilder();
                mQb.where(MessageDao.Properties.Type.in(inValues));
                if(type == 4) {
                    // A row counts as unread when `ReadTime` is 0 or the column is null, so both
                    // are matched.
                    mQb.where(mQb.or(
                            MessageDao.Properties.ReadTime.eq(0L),
                            MessageDao.Properties.ReadTime.isNull() ));
                }
                // Ascending order puts the newest message last, which is the row `onPostExecute`
                // scrolls to.
                mQb.orderAsc(MessageDao.Properties.CreateTime);
                list = mQb.list();
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Message> result) {
            dismissdialog();

            if (result == null) {
                result = new ArrayList<Message>();
            }
            // Clearing and refilling keeps the list instance the adapter was built with, so
            // `notifyDataSetChanged` shows the new rows.
            messages.clear();
            messages.addAll(result);
            if (notifyCenterAdapter != null) {
                notifyCenterAdapter.notifyDataSetChanged();
            }
            if(listview != null) {
                // Selects the last row, i.e. the newest message. With 10 rows this is position 9.
                listview.setSelection(listview.getAdapter().getCount() - 1);
            }
            // Runs after the list is refilled, so the read stamp covers exactly the rows now
            // shown.
            updateMsgReadTime();
        }

    }

    /**
     * Example: params {"scoreid":"5"} with key scoreid gives "5", and with key title gives "".
     * Null or empty params are returned as given, and text that is not valid JSON is returned
     * unchanged after the exception is printed.
     */
    private String getKeyValue(String params, String key) {
        String result = params;
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject != null) {
                    result = jsonObject.optString(key);
                    if (TextUtils.isEmpty(result)) {
                        result = "";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Picks a detail screen from the message type, pulling ids from the message's JSON content,
     * then starts `UpdateTask` to mark the message read before opening the screen.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Message message = (Message) parent.getAdapter().getItem(position);
            Intent intent = null;
            int type = message.getType();
            String content = message.getContent();
            switch (type) {
                case 7:
                    intent = new Intent(NotifyCenterActivity.this, AppHomeworkDetailActivity.class);
                    intent.putExtra("id", getKeyValue(content, "workmessageid"));
                    break;
                case 8:
                    intent = new Intent(NotifyCenterActivity.this, AppClassDetailActivity.class);
                     // Both the extracted id and the whole raw content are passed on.
                     intent.putExtra("id", getKeyValue(content, "classnotificationid"));
                    intent.putExtra("content", content);
                    break;
                case 9:
                    intent = new Intent(NotifyCenterActivity.this, ResultDetailActivity.class);
                        // Builds a score item from the scoreid and title keys of the content
                        // rather than passing the message.
                        AppResultScore item = new AppResultScore();
                        item.setScoreviewid((getKeyValue(content, "scoreid")));
                        item.setTitle(getKeyValue(content, "title"));
                        intent.putExtra("appResultScore", item);
                    break;
                case 19:
                    intent = new Intent(NotifyCenterActivity.this, SchoolNofityActivity.class);
                    intent.putExtra("message", message);
                    break;
                case 28:
                    intent = new Intent(NotifyCenterActivity.this, ClassNotifyDetailActivity.class);
                    intent.putExtra("from_type", 0);
                    intent.putExtra("id", getKeyValue(content, "classnotificationid"));
                    intent.putExtra("message", message);
                    break;

                case 84:
                        // A `toName` of "self" opens the notice box detail by noticeMsgId. Any
                        // other value parses the content as `Zhxy` and opens its `appMessageUrl`
                        // in the web view.
                        if(message.getToName().equals("self")){
                            String msgId = getKeyValue(content, "noticeMsgId");
                            Log.d("T9"," msgId = "+msgId);
                            intent = new Intent(NotifyCenterActivity.this, ClassNotifyBoxDetailActivity.class);
                            intent.putExtra("id", msgId);
                            intent.putExtra("from_into", 2);
                        }else {
                            Gson gson = new Gson();
                            Zhxy zhxy = gson.fromJson(content, Zhxy.class);
                            intent = new Intent(NotifyCenterActivity.this, AppWebViewActivity.class);
                            intent.putExtra("title", "详情");
                            intent.putExtra("isExciting", false);
                            intent.putExtra("url", zhxy.getNotice().getAppMessageUrl());
                        }
                    break;

                default:
                    break;
            }
            // The read stamp is written on a background thread while the next screen starts, so it
            // may land after that screen opens.
            UpdateTask updateTask = new UpdateTask();
            updateTask.execute(message);
            NotifyCenterActivity.this.startActivity(intent);
        }
    };

    /**
     * Returning true consumes the long press, so the item click does not also fire.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Message message = (Message) parent.getAdapter().getItem(position);
            delHistoryDialog(message);
            return true;
        }
    };

    /**
     * Shows a custom dialog whose delete text starts `DeleteTask` for this message. Closing the
     * dialog without tapping it deletes nothing.
     */
    private void delHistoryDialog(final Message message) {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        View view = LayoutInflater.from(this).inflate(R.layout.msg_del_dialog_view, null);
        TextView del_tv = (TextView)view.findViewById(R.id.del_tv);
        del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
                // The dialog is dismissed first, so it is gone before the progress of the
                // background delete.
                new DeleteTask().execute(message);
            }
        });

        dialogBuilder.setCustomView(view, this);
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
    }

    /**
     * Tips dialog for a teacher without a class; its single button only dismisses it.
     */
    private void sendNoClassDialog(){
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        View view = LayoutInflater.from(this).inflate(R.layout.no_class_tips_view, null);
        Button buttonLeft=(Button)view.findViewById(R.id.buttonLeft);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBuilder.dismiss();
            }
        });
        dialogBuilder.setCustomView(view, this);
        dialogBuilder.withTitle(null).withMessage(null).withDividerColor(null).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;
            case R.id.rightBtn:
                // Toggles the popup: it closes if showing, otherwise it opens below the pressed
                // button.
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                else popupWindow.showAsDropDown(v, 0, 0);
                break;
            case R.id.allBtn:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                // Tapping the already active filter only closes the popup and skips a redundant
                // reload.
                if (type != 0) {
                    type = 0;
                    new LoadTask().execute(type);
                }
                break;
            case R.id.wdBtn:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (type != 4) {
                    type = 4;
                    new LoadTask().execute(type);
                }
                break;
            case R.id.zyBtn:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (type != 1) {
                    type = 1;
                    new LoadTask().execute(type);
                }
                break;
            case R.id.bjBtn:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (type != 2) {
                    type = 2;
                    new LoadTask().execute(type);
                }
                break;
            case R.id.cjBtn:
                if (popupWindow != null && popupWindow.isShowing())
                    popupWindow.dismiss();
                if (type != 3) {
                    type = 3;
                    new LoadTask().execute(type);
                }
                break;
            case R.id.rightBtn5:
                // Level 1 to 3 users always reach the compose screen. Among other users, a teacher
                // with an empty `classid` gets the no-class dialog instead, and anyone else goes
                // to compose.
                if(mUser.getLevel() == 1 || mUser.getLevel() == 2 || mUser.getLevel() == 3) {
                    Intent intent1=new Intent(this,ClassNotifyCreateActivity.class);
                    startActivityForResult(intent1,0);
                }else {
                      // a teacher without a class cannot send notices
                      if(mUser.getUsertype().equals(UserType.TEACHER.toString())
                                 && TextUtils.isEmpty(mUser.getClassid())) {
                            sendNoClassDialog();
                        }else {
                         Intent intent1=new Intent(this,ClassNotifyCreateActivity.class);
                         startActivityForResult(intent1,0);
                        }
                }
                break;
            default:
                break;
        }
    }
}
