/*
 * Turns a batch of system messages received from the server into local records. parseMsg decodes
 * the protobuf list and maps each entry through parseSysMsg. It sends one combined acknowledgement
 * for the batch through ResponseListTask, then hands the mapped messages to ProcessTask.
 * ProcessTask writes them to the message table on a background thread and refreshes the type-22
 * and type-23 history rows. It then posts a "history update" Bundle on the default EventBus so
 * subscribers can reload.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.MessageIdHelper;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;
import net.cylalix.app.eyu.im.protobuf.Message.SysMsg;
import net.cylalix.app.eyu.im.protobuf.Message.SysMsgList;

public class SysMsgListTask implements Task{

    /**
     * Rebuilt as a new list on every parseMsg call, so a ProcessTask already running keeps its own
     * list and is not touched by a later batch.
     */
    private List<Message> messages;
    private Context context;
    /**
     * Holds the type field of the most recently parsed SysMsgList.
     */
    private int packageType;
    // Newest messages first
    static Comparator<Message> comparator = new Comparator<Message>() {

        @Override
        public int compare(Message lhs, Message rhs) {
            // Reversed ordering by create time: for times 100 and 200, compare(msg100, msg200)
            // returns 1, so the 200 message sorts first and sm.get(0) below is the newest.
            long lhsTime = lhs.getCreateTime();
            long rhsTime = rhs.getCreateTime();
            return lhsTime < rhsTime ? 1 : (lhsTime > rhsTime ? -1 : 0);
        }
    };
    


    public SysMsgListTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void postMsg() {

    }

    @Override
    public NetMessageData packageMsg() {
        return null;
    }

    @Override
    public synchronized void parseMsg(byte[] data) {
        SysMsgList.Builder builder;
        try {
            builder = SysMsgList.newBuilder(SysMsgList.parseFrom(data));
            packageType = builder.getType();
            List<SysMsg> sysMsgList = builder.getSysMsgList();
            messages = new ArrayList<Message>();
            List<ResponseTask> respTask = new ArrayList<ResponseTask>();
            if(sysMsgList != null && sysMsgList.size() > 0){
                for(SysMsg sysMsg : sysMsgList){
                    Message message = parseSysMsg(sysMsg);
                    if(message != null){
                        messages.add(message);
                        // One acknowledgement per mapped message: code 1 and action 16, echoing
                        // the server's own type, client id and message id rather than the remapped
                        // type.
                        ResponseTask resp = new ResponseTask(context);
                        resp.setCode(1);
                        resp.setType(sysMsg.getType());
                        resp.setAction(16);
                        resp.setContent("msg recive success!");
                        resp.setCmsgId(sysMsg.getCmid());
                        resp.setMsgId(sysMsg.getMsgid());
                        respTask.add(resp);
                    }
                }
                // The acknowledgements are sent before storage starts, so they go out on the
                // calling thread without waiting for the database writes.
                responseMsg(respTask);
                new ProcessTask().execute(messages);
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Bundles all per-message acknowledgements into a single ResponseListTask and sends it. A null
     * or empty list sends nothing.
     */
    private void responseMsg(List<ResponseTask> respTask){
        if(respTask == null || respTask.size() == 0){
            return ;
        }
        ResponseListTask respListTask = new ResponseListTask(context);
        respListTask.setResponseTask(respTask);
        respListTask.postMsg();
    }

    /**
     * Maps one protobuf SysMsg to a received Message with read time 0 and state 1. Metadata is
     * read as a decimal long: "42" gives 42, while text such as "abc" prints a stack trace and
     * leaves 0, and an empty string also stays 0.
     */
    public Message parseSysMsg(SysMsg sysMsg){
        int type = sysMsg.getType(); 
        int isGroup = sysMsg.getIsGroup();
        String fromId = sysMsg.getFromID();
        String toId = sysMsg.getToID();
        String content = sysMsg.getData().toStringUtf8();
        long cmsgId = sysMsg.getCmid();
        String msgId = sysMsg.getMsgid();
        long sendTime = sysMsg.getSendTime();
        String fromName = sysMsg.getRealname();
        String meta = sysMsg.getMetadata();
        long metaData = 0;
        if(!TextUtils.isEmpty(meta)){
            try{
                metaData = Long.valueOf(meta);
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }
        String toName = sysMsg.getToRealName();
        String userType = sysMsg.getUsertype();
        Message message = new Message();
        // Type-21 entries are stamped with the local receive time as their top time, not with the
        // server's send time.
        if(type == 21){
            message.setTopTime(System.currentTimeMillis());
        }
        // Incoming type 20 is stored as 22, so ProcessTask only has to look for 22 when it
        // collects these messages.
        if(type == 20){
            message.setType(22);
        }else{
            message.setType(type);
        }
        message.setIsGroup(isGroup);
        message.setFromId(fromId);
        message.setFromName(fromName);
        message.setToId(toId);
        message.setToName(toName);
        message.setContent(content);
        message.setFromOrTo(Constant.MsgWay.RECEIVE);
        message.setMsgId(msgId);
        message.setCreateTime(sendTime);
        message.setReadTime(0L);
        message.setState(0 + 1);
        message.setMetaData(metaData);
        message.setUserType(userType);
        return message;
    }
    
    private class ProcessTask extends AsyncTask<List<Message>, Integer, Boolean>{

        @Override
        protected Boolean doInBackground(List<Message>... params) {
            Boolean b = false;
            if(params == null || params.length == 0){
                return b;
            }
            List<Message> messages = params[0];
            if(messages == null || messages.size() == 0){
                return b;
            }
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            // Every message is written, whatever its type. Only types 21 and 22 go on to affect
            // the history table.
            messageDao.insertOrReplaceInTx(messages);
            List<Message> sm = new ArrayList<Message>();
            List<Message> am = new ArrayList<Message>();
            for(Message m : messages){
                int type = m.getType();
                if(type == 21){
                    am.add(m);
                }else if(type == 22){
                    sm.add(m);
                }
            }
            HistoryDao historyDao = daoSession.getHistoryDao();
            if(sm != null && sm.size() > 0){
                Collections.sort(sm, comparator);
                // The newest type-22 message, cloned, becomes the single type-22 history row. If a
                // row already exists, its id is copied onto the clone so the update replaces that
                // row instead of adding a second one.
                Message sHistory = sm.get(0).clone();
                QueryBuilder<Message> shistoryQb = historyDao.queryBuilder();
                shistoryQb.where(HistoryDao.Properties.Type.eq(22));
                // greenDAO's unique() returns null when nothing matches and throws when more than
                // one row matches, so this relies on there being at most one type-22 history row.
                Message slist = shistoryQb.unique();
                if(slist == null){
                    historyDao.insertOrReplace(sHistory);
                }else{
                    sHistory.setId(slist.getId());
                    historyDao.updateInTx(sHistory);
                }
            }
            QueryBuilder<Message> eQb = historyDao.queryBuilder();
            eQb.where(HistoryDao.Properties.Type.eq(23));
            // The type-23 row is looked up even when the batch holds no type-21 messages. In that
            // case the result is simply not used.
            Message actMsg = eQb.unique();
            if(am != null && am.size() > 0){
                // Uses the first type-21 message in arrival order, because am is not sorted. A
                // create time of 0 is replaced by the current time for both createTime and
                // topTime.
                long createTime = am.get(0).getCreateTime();
                if(actMsg == null){
                    // A new type-23 row gets a fresh id from MessageIdHelper and fixed sender and
                    // recipient fields, with content and time taken from the type-21 message.
                    Message history = new Message();
                    history.setMsgId(MessageIdHelper.getMe().getStringId());
                    history.setContent(am.get(0).getContent());
                    history.setFromOrTo(Constant.MsgWay.RECEIVE);
                    history.setType(23);
                    history.setIsGroup(0);
                    history.setFromId("888888");
                    history.setFromName("系统管理员");
                    history.setToId("888888");
                    history.setToName("精彩活动");
                    history.setCreateTime(createTime == 0 ? System.currentTimeMillis() : createTime);
                    history.setTopTime(createTime == 0 ? System.currentTimeMillis() : createTime);
                    historyDao.insertOrReplaceInTx(history);
                }else{
                    // An existing type-23 row keeps its id and sender fields. Only its time, top
                    // time and content change.
                    actMsg.setCreateTime(createTime == 0 ? System.currentTimeMillis() : createTime);
                    actMsg.setTopTime(createTime == 0 ? System.currentTimeMillis() : createTime);
                    actMsg.setContent(am.get(0).getContent());
                    historyDao.update(actMsg);
                }
            }
            b = true;
            return b;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            if(result == null || !result){
                return ;
            }
            Bundle bundle = new Bundle();
            bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.MsgPush");
            bundle.putString("operate", "update");
            bundle.putString("table", "history");
            EventBus.getDefault().post(bundle);
        }
    }
}
