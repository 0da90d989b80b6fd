/*
 * Handles receipts in both directions. Outgoing, the setters fill code, type, content, cmid, msgId
 * and action, and packageMsg/postMsg encode them as a Response protobuf sent through
 * IMConnectorManager. Incoming, parseMsg decodes a Response into the same fields and starts
 * ProcessTask. For type 4 that task updates the stored message's state; for types 5 and 11 it
 * posts a group event to EventBus. The background task reads the fields that parseMsg filled.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;
import android.os.Bundle;

import com.google.protobuf.InvalidProtocolBufferException;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.http.async.AsyncTask;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.common.Constant;
import net.cylalix.app.eyu.im.filter.NetMessageData;

/**
 * @filename ResponseTask.java<br/>
 *           响应请求<br/>
 */
public class ResponseTask implements Task {
    private Context context;
    private int code;// 响应代码 0:false,表示接收消息失败；1:true，表示接收消息成功
    private int type;
    private String content;
    /**
     * Filled only by parseMsg or setTime; packageMsg does not send it.
     */
    private long time;
    private long cmsgId;// 消息id
    private String msgId;
    /**
     * Set from the Response on parse. ReplyMsgTask and ReplyMsgListTask set it to 15 for their
     * acknowledgements.
     */
    private int action;

    public ResponseTask(Context context) {
        this.context = context;
    }

    /**
     * Leaves context null, so getContext returns null for tasks built this way.
     */
    public ResponseTask(int code, int type, String content) {
        this.code = code;
        this.type = type;
        this.content = content;
    }

    @Override
    public NetMessageData packageMsg() {
        net.cylalix.app.eyu.im.protobuf.Message.Response.Builder builder = net.cylalix.app.eyu.im.protobuf.Message.Response
                .newBuilder();
        builder.setCode(code);
        builder.setType(type);
        // A null content is simply left out. msgId has no such guard and must be non-null, because
        // generated protobuf setters throw NullPointerException on null.
        if (content != null) {
            builder.setMsg(content);
        }
        builder.setCmid(cmsgId);
        builder.setMsgid(msgId);
        builder.setAction(action);
        byte[] UserMsg = builder.build().toByteArray();
        return new NetMessageData(UserMsg.length,
                Constant.PackageType.RESPONSE, UserMsg);
    }

    @Override
    public void postMsg() {
        IMConnectorManager.getInstance().send(packageMsg());
    }

    /**
     * A malformed payload prints a stack trace. The fields keep their earlier values and
     * ProcessTask is not started.
     */
    @Override
    public synchronized void parseMsg(byte[] data) {
        net.cylalix.app.eyu.im.protobuf.Message.Response.Builder builder = null;
        try {
            builder = net.cylalix.app.eyu.im.protobuf.Message.Response
                    .newBuilder(net.cylalix.app.eyu.im.protobuf.Message.Response
                            .parseFrom(data));
            code = builder.getCode();
            type = builder.getType();
            content = builder.getMsg();
            time = builder.getTime();
            cmsgId = builder.getCmid();
            action = builder.getAction();
            msgId = builder.getMsgid();
            new ProcessTask().execute();
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCmsgId() {
        return cmsgId;
    }

    public void setCmsgId(long cmsgId) {
        this.cmsgId = cmsgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private class ProcessTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Type 4 is the only case that does work here. Types 5, 11 and all others go straight
            // on to the group check below.
            switch (type) {
            case 4:
                DaoSession daoSession = EyuApplication.I.getDaoSession();
                MessageDao messageDao = daoSession.getMessageDao();
                QueryBuilder<net.cylalix.app.eyu.db.Message> mQb = messageDao.queryBuilder();
                // Finds stored messages whose MsgId column equals cmsgId and acts only on the
                // first match. If nothing matches, nothing changes.
                mQb.where(MessageDao.Properties.MsgId.eq(cmsgId));
                List<net.cylalix.app.eyu.db.Message> mList = mQb.list();
                if (mList != null && mList.size() > 0) {
                    net.cylalix.app.eyu.db.Message m = mList.get(0);
                    int state = m.getState();
                    // The state follows the code: 0 sets state 2, 1 sets state 1, and any other
                    // code leaves it alone. A change is written and announced with an EventBus
                    // bundle only when the state actually moves. Example: code 0 on a message in
                    // state 1 sets state 2 and posts; a repeated code 0 then finds state 2 and
                    // does nothing.
                    if (code == 0) {
                        if (state != 2) {
                            m.setState(2);
                            messageDao.insertOrReplaceInTx(m);

                            Bundle bundle = new Bundle();
                            bundle.putInt("packageType", type);
                            bundle.putInt("action", action);
                            bundle.putInt("state", 2);
                            bundle.putString("operate", "update");
                            bundle.putString("table", "message");
                            bundle.putSerializable("message", m);
                            bundle.putString("content", content);
                            EventBus.getDefault().post(bundle);
                        }
                    } else if (code == 1) {
                        if(state != 1){
                        m.setState(1);
                        messageDao.insertOrReplaceInTx(m);
                        Bundle bundle = new Bundle();
                        bundle.putInt("packageType", type);
                        bundle.putInt("action", action);
                        bundle.putInt("state", 1);
                        bundle.putString("operate", "update");
                        bundle.putString("table", "message");
                        bundle.putSerializable("message", m);
                        bundle.putString("content", content);
                        EventBus.getDefault().post(bundle);
                        }
                    }
                }
                break;
            case 5:
                break;
            case 11:
                break;
            default:
                break;
            }

            // Types 5 and 11 post a group event carrying action, code and content, with an empty
            // groupId.
            if (type == 5
                    || type == 11) {
                Bundle bundle = new Bundle();
                bundle.putString("broadcast", "net.cylalix.app.eyu.broadcast.Group");
                bundle.putInt("action", action);
                bundle.putInt("code", code);
                bundle.putString("groupId", "");
                bundle.putString("content", content);
                EventBus.getDefault().post(bundle);
            }

            // Returns true whatever the type or the lookup outcome.
            return true;
        }
    }

}
