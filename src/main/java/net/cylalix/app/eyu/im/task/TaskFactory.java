/*
 * Chooses which Task subclass handles an incoming packet, based on its numeric packet type.
 */
package net.cylalix.app.eyu.im.task;

import android.content.Context;

import net.cylalix.app.eyu.im.filter.NetMessageData;

public class TaskFactory {

    /**
     * Several types map to one handler: 1, 2, 6 and 127 all get a ResponseTask. Any type not
     * listed, such as 7, returns null, so callers must check the result. A null netData throws
     * NullPointerException at getType(). Each call returns a new task bound to the given context.
     */
    public synchronized static Task parseFrom(Context context, NetMessageData netData) {
        Task task = null;
        switch (netData.getType()) {
        case 1:
        case 2:
        case 6:
        case 127:
            task = new ResponseTask(context);
            break;
        case 3:
            task = new UserInfoTask(context);
            break;
        case 4:
            task = new UserMsgTask(context);
            break;
        case 5:
            task = new MsgGroupTask(context);
            break;
        case 8:
            task = new LikeFriendsTask(context);
            break;
        case 11:
            task = new MsgGroupRespTask(context);
            break;
        case 14:
            task = new UserMsgListTask(context);
            break;
        case 15:
            task = new ReplyMsgTask(context);
            break;
        case 16:
            task = new SysMsgTask(context);
            break;
        case 17:
            task = new ReplyMsgListTask(context);
            break;
        case 18:
            task = new SysMsgListTask(context);
            break;
        case 91:
            task = new WorkMsgTask(context);
            break;
        case 92:
            task = new WorkMsgListTask(context);
            break;
        case 99:
            task = new AlertMsgTask(context);
            break;
        case 80:
            task = new ZhxyMsgTask(context);
            break;
        case 81:
            task = new ZhxyMsgListTask(context);
            break;
        }
        return task;
    }

}
