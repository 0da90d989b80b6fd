/*
 * Handles a single system message pushed by the server. parseMsg decodes the protobuf SysMsg into
 * a received Message, mapping type 20 to 22 and reading metadata as a long. It then starts
 * ProcessTask. On a background thread, ProcessTask acknowledges the message, stores it, and
 * updates the matching history row. When that finishes, it posts a "history update" Bundle on
 * EventBus and plays a notification tone for the message.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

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
import net.cylalix.app.eyu.speech.ToneManager;

public class SysMsgTask implements Task{
    
    private Context context;
    /**
     * Set by parseMsg and read later by responseMsg, which runs on the background thread, to echo
     * the client message id in the acknowledgement.
     */
    private Long cmsgId;
    private long deadLine;
    
    public SysMsgTask(Context context) {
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
        SysMsg.Builder builder;
        try {
            builder = SysMsg.newBuilder(SysMsg.parseFrom(data));
            String msgId = builder.getMsgid();
            int type = builder.getType();
            int isGroup = builder.getIsGroup();
            String fromId = builder.getFromID();
            String fromName = builder.getRealname();
            String toId = builder.getToID();
            String content = builder.getData().toStringUtf8();
            String toName = builder.getToRealName();
            String userType = builder.getUsertype();
            cmsgId = builder.getCmid();
            long createTime =  builder.getSendTime();
            String meta = builder.getMetadata();
            Long metaData = 0L;
            if(!TextUtils.isEmpty(meta)){
                try{
                    metaData = Long.valueOf(meta);
                }catch(NumberFormatException e){
                    e.printStackTrace();
                }
            }
            deadLine = builder.getDeadline(); //活动消息过期时间
            Message message = new Message();
            message.setMsgId(msgId);
            message.setFromId(fromId);
            message.setFromName(fromName);
            message.setToId(toId);
            message.setToName(toName);
            message.setUserType(userType);
            // Stored as 22, so a history lookup by this message's type never searches for type 20.
            if(type == 20){
                message.setType(22);
            }else{
                message.setType(type);
            }
            message.setIsGroup(isGroup);
            message.setFromOrTo(Constant.MsgWay.RECEIVE);
            message.setContent(content);
            message.setCreateTime(createTime);
            message.setReadTime(0L);
            message.setState(0 + 1);
            message.setMetaData(metaData);
            new ProcessTask().execute(message);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends an acknowledgement with code 1 and action 16, carrying the stored (possibly remapped)
     * type, the message id and the cmsgId field. Nothing is sent for null.
     */
    private void responseMsg(Message message){
        if(message != null){
            ResponseTask resp = new ResponseTask(context);
            resp.setCode(1);
            resp.setType(message.getType());
            resp.setAction(16);
            resp.setContent("msg recive success!");
            resp.setCmsgId(cmsgId);
            resp.setMsgId(message.getMsgId());
            resp.postMsg();
        }
    }
    
    private class ProcessTask extends AsyncTask<Message, Integer, Boolean>{
        
        /**
         * type and message are kept on the task so that onPostExecute, which runs after
         * doInBackground, can pass the same message to the notification tone.
         */
        int type = 20;
        Message message = null;
        
        @Override
        protected Boolean doInBackground(Message... params) {
            Boolean b = false;
            if(params == null || params.length == 0){
                return b;
            }
            message = params[0];
            responseMsg(message);
            type = message.getType();
            String msg = message.getMsgId();
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            MessageDao messageDao = daoSession.getMessageDao();
            messageDao.insertOrReplaceInTx(message);
            Message history = message.clone();
            HistoryDao historyDao = daoSession.getHistoryDao();
            QueryBuilder<Message> hQb = historyDao.queryBuilder();
            // Type 22, which includes incoming 20, keeps one history row of that type. If a row
            // exists, its id is copied onto the clone so the update overwrites it.
            if(type == 20 || type == 22){
                hQb.where(HistoryDao.Properties.Type.eq(type));
                Message sysMsg = hQb.unique();
                if(sysMsg == null){
                    historyDao.insertOrReplaceInTx(history);
                }else{
                    history.setId(sysMsg.getId());
                    historyDao.updateInTx(history);
                }
            }else if(type == 21){
                hQb.where(HistoryDao.Properties.Type.eq(23));
                Message actMsg = hQb.unique();
                if(actMsg == null){
                    Message ehistory = new Message();
                    ehistory.setMsgId(MessageIdHelper.getMe().getStringId());
                    ehistory.setContent(message.getContent());
                    ehistory.setFromOrTo(Constant.MsgWay.RECEIVE);
                    ehistory.setType(23);
                    ehistory.setIsGroup(0);
                    ehistory.setFromId("888888");
                    ehistory.setFromName("系统管理员");
                    ehistory.setToId("888888");
                    ehistory.setToName("精彩活动");
                    ehistory.setCreateTime(message.getCreateTime());
                    ehistory.setTopTime(message.getCreateTime());
                    historyDao.insertOrReplaceInTx(ehistory);
                }else{
                    // The existing row gets the new create time and content. Its top time is left
                    // as it was.
                    actMsg.setCreateTime(message.getCreateTime());
                    actMsg.setContent(message.getContent());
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
            ToneManager toneManager = ToneManager.getInstance(context);
            toneManager.playNotification(message, true);
        }
         
    }
}
