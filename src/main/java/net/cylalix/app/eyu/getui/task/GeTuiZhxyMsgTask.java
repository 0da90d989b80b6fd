/*
 * Handles pushed school messages and stores each one as a received Message. parseMsg reads the
 * payload, plus an optional nested "notice" object. A noticeType in it can remap the category, and
 * a noticeMsgId can replace the message id. It then stores the message through the background
 * ProcessTask, which inserts it when no row with the same type and id exists. ProcessTask also
 * keeps one history row per type and replaces it with newer messages. Afterwards it posts a
 * history-update Bundle over EventBus and plays a tone. Each stored push also calls pullMessage,
 * which asks MessageBoxManager for the notify message list at most once per 20 seconds per user.
 */
package net.cylalix.app.eyu.getui.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.MessageBoxManager;
import net.cylalix.app.eyu.speech.ToneManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiZhxyMsgTask implements GeTuiTask {

    private Context context;

    public GeTuiZhxyMsgTask(Context context) {
        this.context = context;
    }

    @Override
    public void parseMsg(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int type = jsonObject.optInt("category");
            String msgId = jsonObject.optString("msgid");
            Log.d("T9", " msgId = " + msgId);
            String sender = jsonObject.optString("sender");
            long createTime = jsonObject.optLong("createtime");
            String senderOrgaId = jsonObject.optString("senderorgaid");
            String senderOrgaName = jsonObject.optString("senderorganame");
            String senderOrgaLogoUrl = jsonObject.optString("senderorgalogourl");
            String msgType = jsonObject.optString("msgtype");
            String notice = jsonObject.optString("notice");
            // If readObject returns null, the next call throws and the outer catch ends parsing
            // before anything is stored.
            final JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
            user.getSusertype();

            int notice_type = 0;
            String noticeMsgId = null;

            // The notice is optional; when it is malformed, this only logs, leaving notice_type 0
            // and noticeMsgId null so the outer category and msgid are used.
            if ((!TextUtils.isEmpty(notice))) {
                try {
                    JSONObject noticejsonObject = new JSONObject(notice);
                    if (noticejsonObject != null) {
                        if (noticejsonObject.has("noticeType")) {
                            notice_type = noticejsonObject.getInt("noticeType");

                        }
                        if (noticejsonObject.has("noticeMsgId")) {
                            noticeMsgId = noticejsonObject.getString("noticeMsgId");

                        }
                    }
                } catch (JSONException e) {
                    net.cylalix.app.eyu.log.Log.d("消息notice json异常");
                }
            }

            Log.d("T9", " notice_type = " + notice_type);
            // The flag is set for every parsed push, including ones dropped below for type 82 or a
            // missing organization.
            EyuPreference.I().putBoolean("NOTI_NUM_ISSHOW", true);

            // Pushes without both an organization id and name are neither stored nor followed by a
            // pull.
            if (!TextUtils.isEmpty(senderOrgaId) && !TextUtils.isEmpty(senderOrgaName)) {
                if (type == 82) {// 82 类型不处理
                    return;
                }

                // Only noticeType 4, 5 or 6 override the category; for example, a category 84 push
                // with noticeType 5 is stored as type 88, and other values keep the category.
                if (notice_type == 4) {
                    type = 87;
                }
                if (notice_type == 5) {
                    type = 88;
                }
                if (notice_type == 6) {
                    type = 86;
                }

                // This runs after the remap, so a push whose noticeType changed the type away from
                // 84 keeps its own msgid; otherwise the duplicate check in ProcessTask keys on the
                // notice id.
                if (type == 84 && !TextUtils.isEmpty(noticeMsgId)) {
                    msgId = noticeMsgId;
                }

                Message msg = new Message();
                msg.setMsgId(msgId);
                msg.setFromId(sender);
                msg.setType(type);
                Log.d("T9", " da type = " + type);
                msg.setFromOrTo(Constant.MsgWay.RECEIVE);
                // Content is the whole raw payload, so readers of the row get every field of the
                // push.
                msg.setContent(data);
                msg.setCreateTime(createTime);
                msg.setTopTime(createTime);
                msg.setState(1);
                msg.setReadTime(0);
                // The check above already requires senderOrgaId to be non-empty, so at this point
                // subType is set to the organization id.
                if (TextUtils.isEmpty(senderOrgaId)) {
                    msg.setSubType("default");
                } else {
                    msg.setSubType(senderOrgaId);
                }
                msg.setSubTypeName(senderOrgaName);
                msg.setSubTypeImage(senderOrgaLogoUrl);
                // execute returns at once, so pullMessage starts without waiting for the database
                // write.
                new ProcessTask().execute(msg);

                pullMessage();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Throttled per user under the key personid + "pull_time", with a default of 0 so the first
     * call always pulls; the time is saved on both error and success, so a pull at t skips calls
     * at t+15 s and allows one at t+25 s.
     */
    public void pullMessage() {
        final JyUser user = (JyUser) EyuApplication.I.readObject("eyu.user");
        long pull_lastTime = EyuPreference.I().getLong(user.getPersonid() + "pull_time", 0);
        if (System.currentTimeMillis() - pull_lastTime > 20 * 1000) {
            MessageBoxManager manager = new MessageBoxManager();
            manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
                @Override
                public void OnStart() {
                }

                @Override
                public void OnError(String error) {
                    Log.d("T9", " pull error = " + error);
                    EyuPreference.I().putLong(user.getPersonid() + "pull_time", System.currentTimeMillis());
                }

                @Override
                public void OnEnd(String result) {
                    Log.d("T9", " pull success = " + result);
                    EyuPreference.I().putLong(user.getPersonid() + "pull_time", System.currentTimeMillis());
                }
            });

            manager.pullNotifyMessageList();
        }
    }

    @Override
    public NetMessageData packageMsg() {
        return null;
    }

    @Override
    public void postMsg() {

    }

    /**
     * 为了获取json中的特定键的值
     */
    private int getKeyValue(String s, String key) {
        int value = 0;
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject != null) {
                    value = jsonObject.getInt(key);
                }
            } catch (JSONException e) {
                net.cylalix.app.eyu.log.Log.d("消息json异常");
            }
        }
        return value;
    }

    private class ProcessTask extends AsyncTask<Message, Integer, Boolean> {
        Message message = null;

        @Override
        protected Boolean doInBackground(Message... params) {
            if (params == null || params.length == 0) {
                return false;
            }
            message = params[0];

            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            QueryBuilder<Message> message_qb = messageDao.queryBuilder();
            // A message is inserted only when no row shares both its type and msgId, so repeated
            // pushes of one message do not duplicate it.
            message_qb.where(MessageDao.Properties.Type.eq(message.getType()), MessageDao.Properties.MsgId.eq(message.getMsgId()));

            long messageCount = message_qb.buildCount().count();
            if (messageCount == 0) {
                messageDao.insertOrReplaceInTx(message);
            }

            // The history row gets a clone, so the type and subType changes below do not reach the
            // stored message or the one passed to ToneManager.
            Message messageCopy = message.clone();
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> history_qb = historyDao.queryBuilder();
            int type = 0;
            type = messageCopy.getType();
            messageCopy.getSubType();
            // Cases 80 and 86 do the same as default; only 84 alters the copy before querying.
            switch (type) {
                case 80:
                    history_qb.where(HistoryDao.Properties.Type.eq(type));
                    break;
                case 84:
                    // 84 类型的历史记录归入类型 16，原类型写入 subType
                    messageCopy.setSubType(String.valueOf(type));
                    // The message table keeps type 84, while its history row is stored as type 16
                    // with subType "84".
                    type = 16;
                    messageCopy.setType(type);
                    history_qb.where(HistoryDao.Properties.Type.eq(type));
                    break;
                case 86:
                    history_qb.where(HistoryDao.Properties.Type.eq(type));
                    break;
                default:
                    history_qb.where(HistoryDao.Properties.Type.eq(type));
                    break;
            }

            try {
                // If more than one history row has this type, unique() throws, and the catch below
                // only logs it.
                Message message = history_qb.unique();
                if (message == null) {
                    historyDao.insertOrReplaceInTx(messageCopy);
                } else {
                    // An existing row is overwritten, keeping its id, when its msgId is
                    // "default_msgid" or it is older than the new message; otherwise it stays.
                    if ("default_msgid".equals(message.getMsgId()) || (message.getCreateTime() < messageCopy.getCreateTime())) {
                        messageCopy.setId(message.getId());
                        historyDao.updateInTx(messageCopy);
                    }
                }
            } catch (Exception e) {
                Log.d("T9", "  e  = " + e.getMessage());
            }


            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The Bundle is posted and the tone played whenever a message was passed in, even when
            // it was already stored or the history write failed.
            if (result != null && result) {
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
                bundle.putString("operate", "update");
                bundle.putString("table", "history");
                EventBus.getDefault().post(bundle);
                ToneManager toneManager = ToneManager.getInstance(context);
                toneManager.playNotification(message, true);
            }
        }
    }
}
