/*
 * Shows the locally stored type-90 survey messages in a list and refreshes their status from the
 * server. onCreate loads the stored rows through LoadTask. On each onResume, when the user has a
 * survey URL, the screen asks the server for the survey list; SurveyMessageTask then writes each
 * returned survey's status and count into the matching stored message and reloads the list. Both
 * tasks refill the one messages list that the adapter also holds, so that list is cleared and
 * refilled in place rather than replaced. After the database load, unread messages are stamped as
 * read and an EventBus bundle is posted so message screens refresh.
 */
package net.cylalix.app.eyu.ui.message.survey;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.ui.message.survey.bean.Survey;
import net.cylalix.app.eyu.widget.CustomEmptyView;
import net.cylalix.app.eyu.widget.swipeback.SwipeBackActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SurveyListActivity extends SwipeBackActivity implements View.OnClickListener {

    CustomEmptyView emptyLayout;
    ListView listview;
    /**
     * Shared by reference with SurveyListAdapter; only change it in place, or the adapter keeps
     * showing the old list.
     */
    private List<Message> messages = new ArrayList<Message>();
    private SurveyListAdapter surveyListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_list_activity);
        initUI();
        // Reads from the database while the network refresh started in onResume runs too;
        // whichever task finishes last sets the rows shown.
        new LoadTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, including when the browser opened
        // from a row closes, so statuses are fetched again.
        getSurveyList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                this.finish();
                break;
        }
    }

    private void initUI() {
        emptyLayout = (CustomEmptyView) findViewById(R.id.emptyLayout);
        listview = (ListView) findViewById(R.id.listview);
        findViewById(R.id.leftBtn).setOnClickListener(this);
        surveyListAdapter = new SurveyListAdapter(this,messages);
        // The ListView shows this empty view whenever the adapter has no rows.
        listview.setEmptyView(emptyLayout);
        listview.setAdapter(surveyListAdapter);
    }

    /**
     * Marks each listed message whose readTime is 0 as read at the current time and saves each one
     * separately. The refresh bundle is posted whenever the list is non-empty, even if no message
     * changed.
     */
    private void updateMsgReadTime(){
        if (messages != null && messages.size() > 0) {
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                Message message = messages.get(i);
                if (message.getReadTime() == 0) {
                    message.setReadTime(System.currentTimeMillis());
                    DaoSession mDaoSession = EyuApplication.I.getDaoSession();
                    MessageDao messageDao = mDaoSession.getMessageDao();
                    messageDao.updateInTx(message);
                }
            }
            // 更新消息中心和会话界面
            Bundle bundle = new Bundle();
            bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
            bundle.putString("operate", "update");
            bundle.putString("table", "history");
            EventBus.getDefault().post(bundle);
        }
    }

    private void getSurveyList(){
        JyUser jyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        // Without a stored user or a survey base URL no request is made, and the list keeps what
        // LoadTask loaded.
        if(jyUser == null || TextUtils.isEmpty(jyUser.getSurveyUrl()))
            return;
        MessageBoxManager boxManager = new MessageBoxManager();
        boxManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error) {
                dismissdialog();
            }

            @Override
            public void OnEnd(String result) {
                Log.d("getSurveyList","inbox s = " + result);
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        String code = object.getString("code");
                        // Only a code of "000000" leads on to updating the stored messages from
                        // the lists array.
                        if ("000000".equals(code)) {
                            JSONArray jsonArray = object.getJSONArray("lists");
                            new SurveyMessageTask().execute(jsonArray);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissdialog();
                }
            }
        });
        boxManager.getSurveyList(1, 50);
    }

    /**
     * Turns one server survey object into a type-90 Message whose msgId is "survey" plus the
     * survey id, the same key changeSurveyStatus looks up. The whole object is kept as content so
     * the adapter can parse it back into a Survey. addtime is in seconds and becomes milliseconds,
     * so 1000 gives 1000000. Status 2 counts as already read; any other status stays unread with
     * readTime 0. Returns null if any of the four fields is missing or has the wrong type.
     */
    private Message parseSurveyMessage(JSONObject object){
        Message message = null;
        try {
            String id = "survey"+object.getString("id");
            int status = object.getInt("status");
            String createusername = object.getString("createusername");
            long addtime = object.getLong("addtime");
            message = new Message();
            message.setMsgId(id);
            message.setSubType("90");
            message.setType(90);
            message.setFromOrTo(Constant.MsgWay.RECEIVE);
            message.setFromName(createusername);
            message.setContent(object.toString());
            message.setCreateTime(addtime * 1000L);
            message.setTopTime(addtime * 1000L);
            message.setState(1);
            if (status == 2){
                message.setReadTime(System.currentTimeMillis());
            }else {
                message.setReadTime(0);
            }
        }catch (Exception e){
            e.printStackTrace();
            message = null;
        }
        return  message;
    }

    private class LoadTask extends AsyncTask<Integer, Integer, List<Message>> {

        @Override
        protected void onPreExecute() {
            showDialog();
        }

        protected List<Message> doInBackground(Integer... params) {
            DaoSession mDaoSession = EyuApplication.I.getDaoSession();
            MessageDao mDao = mDaoSession.getMessageDao();
            QueryBuilder<Message> mQb = mDao.queryBuilder();
            // Oldest first, so the newest survey ends up at the bottom of the list.
            mQb.where(MessageDao.Properties.Type.eq(90));
            mQb.orderAsc(MessageDao.Properties.CreateTime);
            return mQb.list();
        }

        protected void onPostExecute(List<Message> result) {
            dismissdialog();
            if (result == null) {
                result = new ArrayList<Message>();
            }

            messages.clear();
            messages.addAll(result);
            if (surveyListAdapter != null) {
                surveyListAdapter.notifyDataSetChanged();
            }
            if (listview != null) {
                // Scrolls to the last row, which is the newest one given the ascending order.
                listview.setSelection(listview.getAdapter().getCount() - 1);
            }
            // Runs only after this database load, not after the network refresh.
            updateMsgReadTime();
        }
    }

    private class SurveyMessageTask extends AsyncTask<JSONArray, Integer, List<Message>> {

        protected List<Message> doInBackground(JSONArray... params) {
            List<Message> mMessages = null;
            if (params != null && params.length != 0) {
                // Stored rows are updated first, then the refresh bundle is posted and the table
                // is read again, so the returned list already holds the new status and count.
                changeSurveyStatus(params[0]);
                // 更新消息中心和会话界面
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);

                DaoSession mDaoSession = EyuApplication.I.getDaoSession();
                MessageDao mDao = mDaoSession.getMessageDao();
                QueryBuilder<Message> mQb = mDao.queryBuilder();
                mQb.where(MessageDao.Properties.Type.eq(90));
                mQb.orderAsc(MessageDao.Properties.CreateTime);
                mMessages = mQb.list();
            }
            return mMessages;
        }

        protected void onPostExecute(List<Message> result) {
            dismissdialog();
            if (result == null) {
                result = new ArrayList<Message>();
            }

            messages.clear();
            messages.addAll(result);
            if (surveyListAdapter != null) {
                listview.clearChoices();
                surveyListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * For each server survey, finds the stored type-90 message whose msgId is "survey" plus the
     * survey id and rewrites its content JSON with the server's status and nums. Surveys with no
     * stored row are skipped and nothing is inserted. Each element has its own try, so one bad
     * entry does not stop the rest.
     */
    private void changeSurveyStatus(JSONArray jsonArray){
        if (jsonArray != null && jsonArray.length() > 0){
            for(int i = 0; i < jsonArray.length(); i++) {
                try {
                    Survey survey = new Gson().fromJson(jsonArray.optJSONObject(i).toString(),Survey.class);
                    if (survey != null) {
                        DaoSession daoSession = EyuApplication.I.getDaoSession();
                        MessageDao messageDao = daoSession.getMessageDao();
                        QueryBuilder<Message> message_qb = messageDao.queryBuilder();
                        message_qb.where(MessageDao.Properties.Type.eq(90),
                                MessageDao.Properties.MsgId.eq("survey"+survey.getId()));
                        Message tempdbMsg = message_qb.unique();
                        if (tempdbMsg != null) {
                            JSONObject jsonObject = new JSONObject(tempdbMsg.getContent());
                            jsonObject.put("status", survey.getStatus());
                            jsonObject.put("nums", survey.getNums());
                            tempdbMsg.setContent(jsonObject.toString());
                            messageDao.updateInTx(tempdbMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
