/*
 * Handles an incoming batch of feedback replies. parseMsg decodes a ReplyMsgList, turns each reply
 * into an ask/answer pair of database messages via parseReplyMsg, and collects one success
 * acknowledgement per reply. The acknowledgements go out together as a ResponseListTask on a
 * separate thread. ProcessTask stores the messages, refreshes the history table, then posts an
 * EventBus update and plays a notification. The task only receives: postMsg and packageMsg do
 * nothing.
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
import net.cylalix.app.eyu.log.Log;
import net.cylalix.app.eyu.speech.ToneManager;

public class ReplyMsgListTask implements Task {
    private Context context;
    private int type;
    /**
     * Rebuilt on every successful parse. It holds two entries per reply, with the ask before the
     * answer.
     */
    private List<net.cylalix.app.eyu.db.Message> messages;

    public ReplyMsgListTask(Context context) {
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
     * Because the method is synchronized, calls on one instance run one at a time. A malformed
     * payload only prints a stack trace and leaves earlier state untouched. An empty reply list
     * sends no acknowledgement and stores nothing.
     */
    @Override
    public synchronized void parseMsg(byte[] data) {
        Log.d("收到意见反馈消息");
        net.cylalix.app.eyu.im.protobuf.Message.ReplyMsgList.Builder builder = null;
        try {
            builder = net.cylalix.app.eyu.im.protobuf.Message.ReplyMsgList
                    .newBuilder(net.cylalix.app.eyu.im.protobuf.Message.ReplyMsgList
                            .parseFrom(data));
            type = builder.getType();
            List<net.cylalix.app.eyu.im.protobuf.Message.ReplyMsg> list = builder.getReplyMsgList();
            messages = new ArrayList<net.cylalix.app.eyu.db.Message>();
            List<ResponseTask> respTask = new ArrayList<ResponseTask>();
            if (list!=null&&list.size()>0) {
                for (net.cylalix.app.eyu.im.protobuf.Message.ReplyMsg replyMsg : list) {
                    List<net.cylalix.app.eyu.db.Message> msges = parseReplyMsg(replyMsg);
                    messages.addAll(msges);
                    ResponseTask resp = new ResponseTask(context);
                    resp.setCode(1);
                    resp.setType(replyMsg.getType());
                    // Code 1 with action 15 marks each acknowledgement as a successful receipt,
                    // and the cmid and msgid copied below tie it to its reply.
                    resp.setAction(15);
                    resp.setContent("msg recive success!");
                    resp.setCmsgId(replyMsg.getCmid());
                    resp.setMsgId(replyMsg.getMsgid());
                    respTask.add(resp);
                }
                // The acknowledgements are handed off before storing starts, but they run on
                // another thread, so there is no fixed order between the send and the database
                // work.
                responseMsg(respTask);
                new ProcessTask().execute(messages);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread so the network send does not block parseMsg. All acknowledgements are
     * packed into one ResponseList frame.
     */
    private void responseMsg(final List<ResponseTask> respTask) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseListTask respListTask = new ResponseListTask(context);
                respListTask.setResponseTask(respTask);
                respListTask.postMsg();
            }
        }).start();
    }

    /**
     * Returns a new two-element list for one reply. The ask comes first: it is marked SEND, timed
     * at askTime and given subtype "0". The answer comes second: it is marked RECEIVE and timed at
     * answerTime. Both share type, group flag, msgId, user type and metadata, and both start in
     * state 1.
     */
    public List<net.cylalix.app.eyu.db.Message> parseReplyMsg(
            net.cylalix.app.eyu.im.protobuf.Message.ReplyMsg replyMsg) {
        int type = replyMsg.getType();
        int isGroup = replyMsg.getIsGroup();// 是否群聊
        String fromId = replyMsg.getFromID();// 发送者平台账号
        String fromName = replyMsg.getRealname();// 发送者名称
        String toId = replyMsg.getToID();
        String toName = replyMsg.getToRealName();
        String userType = replyMsg.getUsertype();// 发送者的角色类型
        String askMsg = replyMsg.getAskdata();// 询问的消息体
        String answerMsg = replyMsg.getAnswerdata();// 回复的消息体
        long askTime = replyMsg.getAskTime();// 问题提出的时间
        long answerTime = replyMsg.getAnswerTime();// 回答时间
        long cmsgId = replyMsg.getCmid();// 消息id
        String msgId = replyMsg.getMsgid();// 消息编号 用于消息的回执
        long sendTime = replyMsg.getSendTime();// 发送时间
        String meta = replyMsg.getMetadata();// 元数据
        // Metadata arrives as numeric text, and empty or unparsable text leaves 0. For example,
        // "1024" gives 1024, while "abc" prints a stack trace and gives 0.
        long metaData = 0;
        if (!TextUtils.isEmpty(meta)) {
            try {
                metaData = Long.valueOf(meta);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        net.cylalix.app.eyu.db.Message askMessage = new net.cylalix.app.eyu.db.Message();
        askMessage.setType(type);
        askMessage.setIsGroup(isGroup);
        askMessage.setFromId(toId);
        askMessage.setFromName(toName);
        askMessage.setToId(toId);
        askMessage.setToName(toName);
        askMessage.setSubType("0");
        askMessage.setContent(askMsg);
        askMessage.setType(type);
        askMessage.setFromOrTo(Constant.MsgWay.SEND);
        askMessage.setMsgId(msgId);
        askMessage.setCreateTime(askTime);
        askMessage.setState(1);
        askMessage.setMetaData(metaData);
        askMessage.setUserType(userType);

        net.cylalix.app.eyu.db.Message answerMessage = new net.cylalix.app.eyu.db.Message();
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
        answerMessage.setSubType("0");

        List<net.cylalix.app.eyu.db.Message> msges = new ArrayList<Message>();
        msges.add(askMessage);
        msges.add(answerMessage);
        return msges;
    }

    /**
     * Stores a list of messages in the background and reports success through onPostExecute.
     */
    private class ProcessTask extends AsyncTask<List<net.cylalix.app.eyu.db.Message>, Integer, Boolean> {
        /**
         * Holds the first stored message. Because of the ordering in parseMsg, this is the ask of
         * the first reply, and it is the message passed to the notification tone.
         */
        net.cylalix.app.eyu.db.Message message = null;
        @Override
        protected Boolean doInBackground(List<net.cylalix.app.eyu.db.Message>... params) {
            Boolean b = false;
            if (params != null && params.length != 0) {
                List<net.cylalix.app.eyu.db.Message> messages = params[0];
                if (messages != null && messages.size() != 0) {
                    message = messages.get(0);
                    DaoSession daoSession = EyuApplication.I.getDaoSession();
                    MessageDao messageDao = daoSession.getMessageDao();
                    // All messages are written to the message table in one transaction before
                    // history is touched.
                    messageDao.insertOrReplaceInTx(messages);
                    HistoryDao historyDao = daoSession.getHistoryDao();
                    // History keeps one row per message type: the first message of a type inserts
                    // the row and later ones overwrite it. Example: an ask and an answer of type 3
                    // with no existing row. The ask is inserted, then the answer finds that row,
                    // takes its id and updates it, so the row ends up holding the answer.
                    for (net.cylalix.app.eyu.db.Message history : messages) {
                        QueryBuilder<net.cylalix.app.eyu.db.Message> qb = historyDao.queryBuilder();
                        int type = history.getType();
                        qb.where(HistoryDao.Properties.Type.eq(type));
                        List<net.cylalix.app.eyu.db.Message> hList = qb.list();
                        if (hList == null || hList.size() == 0) {
                            historyDao.insertInTx(history);
                        } else {
                            if (hList != null && hList.size() > 0) {
                                net.cylalix.app.eyu.db.Message m = hList.get(0);
                                history.setId(m.getId());
                                historyDao.updateInTx(history);
                            }
                        }
                    }
                    // Reached only for a non-empty list. A null or empty argument returns false
                    // and skips both the event and the tone.
                    b = true;
                }
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Tells EventBus subscribers that the history table changed, then plays a notification
            // for the stored message.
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
