/*
 * Handles a single incoming feedback reply. parseMsg decodes a ReplyMsg into an ask message and an
 * answer message and acknowledges receipt with a ResponseTask. It then runs ProcessTask, which
 * stores both messages, sets the history row for the message type from the answer, posts an
 * EventBus update and plays a notification. cmsgId is shared state: parseMsg sets it before
 * responseMsg reads it. postMsg and packageMsg do nothing.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.speech.ToneManager;

public class ReplyMsgTask implements Task {
    private net.cylalix.app.eyu.db.Message askMessage;
    private net.cylalix.app.eyu.db.Message answerMessage;
    private Context context;
    /**
     * Stays 0 until a reply has been parsed.
     */
    private long cmsgId = 0;

    public ReplyMsgTask(Context context) {
        this.context = context;
    }

    @Override
    public void postMsg() {
    }

    @Override
    public NetMessageData packageMsg() {
        return null;
    }

    /**
     * A malformed payload prints a stack trace and leaves the fields from any earlier parse in
     * place. In that case nothing is acknowledged or stored.
     */
    @Override
    public synchronized void parseMsg(byte[] data) {
        net.cylalix.app.eyu.im.protobuf.Message.ReplyMsg.Builder builder = null;
        try {
            builder = net.cylalix.app.eyu.im.protobuf.Message.ReplyMsg
                    .newBuilder(net.cylalix.app.eyu.im.protobuf.Message.ReplyMsg
                            .parseFrom(data));
            int type = builder.getType();
            int isGroup = builder.getIsGroup();// 是否群聊
            String fromId = builder.getFromID();// 发送者平台账号
            String fromName = builder.getRealname();// 发送者名称
            String toId = builder.getToID();
            String toName = builder.getToRealName();
            String userType = builder.getUsertype();// 发送者的角色类型
            String askMsg = builder.getAskdata();// 询问的消息体
            String answerMsg = builder.getAnswerdata();// 回复的消息体
            long askTime = builder.getAskTime();// 问题提出的时间
            long answerTime = builder.getAnswerTime();// 回答时间
            cmsgId = builder.getCmid();// 消息id
            String msgId = builder.getMsgid();// 消息编号 用于消息的回执
            long sendTime = builder.getSendTime();// 发送时间
            String meta = builder.getMetadata();// 元数据
            // Empty or non-numeric metadata leaves 0. For example, "42" gives 42, while "x" prints
            // a stack trace and gives 0.
            long metaData = 0;
            if (!TextUtils.isEmpty(meta)) {
                try {
                    metaData = Long.valueOf(meta);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }


            // The ask is recorded as a SEND message at askTime, and the answer below as a RECEIVE
            // message at answerTime. Both share msgId, type and metadata, and both start in state
            // 1.
            askMessage = new net.cylalix.app.eyu.db.Message();
            askMessage.setType(type);
            askMessage.setIsGroup(isGroup);
            askMessage.setFromId(toId);
            askMessage.setFromName(toName);
            askMessage.setToId(toId);
            askMessage.setToName(toName);
            askMessage.setContent(askMsg);
            askMessage.setType(type);
            askMessage.setFromOrTo(Constant.MsgWay.SEND);
            askMessage.setMsgId(msgId);
            askMessage.setCreateTime(askTime);
            askMessage.setState(1);
            askMessage.setMetaData(metaData);
            askMessage.setUserType(userType);

            answerMessage = new net.cylalix.app.eyu.db.Message();
            answerMessage.setType(type);
            answerMessage.setIsGroup(isGroup);
            answerMessage.setFromId(fromId);
            answerMessage.setFromName(fromName);
            answerMessage.setToId(toId);
            answerMessage.setToName(toName);
            answerMessage.setContent(answerMsg);
            answerMessage.setFromOrTo(Constant.MsgWay.RECEIVE);
            answerMessage.setMsgId(msgId);
            answerMessage.setCreateTime(answerTime);
            answerMessage.setState(1);
            answerMessage.setMetaData(metaData);
            answerMessage.setUserType(userType);
            // The acknowledgement is sent on the calling thread before storing begins. It uses the
            // answer's type and msgId and the cmid read above.
            responseMsg(answerMessage);

            // Order matters: ProcessTask reads the ask as params[0] and the answer as params[1].
            new ProcessTask().execute(askMessage, answerMessage);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a success acknowledgement (code 1, action 15) for the given message. A null message
     * sends nothing.
     */
    private void responseMsg(net.cylalix.app.eyu.db.Message message) {
        if (message != null) {
            ResponseTask resp = new ResponseTask(context);
            resp.setCode(1);
            resp.setType(message.getType());
            resp.setAction(15);
            resp.setContent("msg recive success!");
            resp.setCmsgId(cmsgId);
            resp.setMsgId(message.getMsgId());
            resp.postMsg();
        }
    }

    /**
     * Stores the ask/answer pair in the background and reports success through onPostExecute.
     */
    private class ProcessTask extends AsyncTask<net.cylalix.app.eyu.db.Message, Integer, Boolean> {
        /**
         * Holds the answer message, which is passed to the notification tone.
         */
        net.cylalix.app.eyu.db.Message message = null;
        @Override
        protected Boolean doInBackground(net.cylalix.app.eyu.db.Message... params) {
            Boolean b = false;
            // With fewer than two arguments it returns false, so no event or tone follows.
            if (params != null && params.length >= 2) {
                net.cylalix.app.eyu.db.Message askMessage = params[0];
                net.cylalix.app.eyu.db.Message answerMessage = params[1];
                message = answerMessage;
                List<net.cylalix.app.eyu.db.Message> messages = new ArrayList<Message>();
                messages.add(askMessage);
                messages.add(answerMessage);

                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                messageDao.insertOrReplaceInTx(messages);

                HistoryDao historyDao = daoSession.getHistoryDao();
                // History is written from a clone of the answer; the ask is never put into
                // history.
                net.cylalix.app.eyu.db.Message history = answerMessage.clone();
                QueryBuilder<net.cylalix.app.eyu.db.Message> qb = historyDao.queryBuilder();
                int type = history.getType();
                qb.where(HistoryDao.Properties.Type.eq(type));
                // unique() returns null when no history row has this type, which leads to an
                // insert. Otherwise the existing row's id is reused so the update replaces that
                // row. greenDAO's unique() throws if several rows match.
                net.cylalix.app.eyu.db.Message hList = qb.unique();
                if (hList == null) {
                    historyDao.insertInTx(history);
                } else {

                    history.setId(hList.getId());
                    historyDao.updateInTx(history);

                }
                b = true;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Posts a history-update event tagged with packageType 15, then plays a notification
            // for the answer.
            if (result != null && result) {
                Bundle bundle = new Bundle();
                bundle.putInt("packageType", 15);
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
