/*
 * Drives random student picking by sending window and pick commands as JSON. random first opens
 * the pick window and then sends StartPick, so the two go out in that order. randomEnd only closes
 * the window. Each order goes through sendOrder, and each public method passes an empty group id.
 */
package com.cylalix.eschoolbag.teachercontroller.sendmsg;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.SendGroupId;

/**
 * 随机点人操作
 *
 */
public class RandomCommand extends BaseCommand{

    /**
     * 点人监听类
     */
    public OnVieCommandListener listener;

    public void setOnVieCommandListener(OnVieCommandListener listener) {
        this.listener = listener;
    }

    /**
     * 点人监听接口
     */
    public interface OnVieCommandListener {
        void onVieCommand(boolean isRandom);
    }


    public Context mContext;
    public RandomCommand(Context context) {
        this.mContext = context;
    }

    /**
     * 打开全班随点窗口
     */
    public void openPickPerson(){
        log("command openPickPerson");
        sendOrder(CommandProtocol.OpenPickPerson, "");
    }

    /**
     * 关闭全班随点窗口
     */
    public void closePickPerson(){
        sendOrder(CommandProtocol.ClosePickPerson, "");
    }


    /**
     * 开始点人操作
     */
    public void random(){
        log("command random");
        openPickPerson();
        sendOrder(CommandProtocol.StartPick, "");
    }

    /**
     * 关闭点人
     */
    public void randomEnd() {
        closePickPerson();
    }

    /**
     * 发送指令
     *
     * @param order
     * @param groupId
     */
    private void sendOrder(int order, String groupId) {
        log("command sendOrder order=" + order + " index=" + groupId);
        // An empty or null groupId gives null params, which is what each caller here gets; a
        // non-empty id would be wrapped in SendGroupId.
        sendData(new Gson().toJson(new CommandData(order, !TextUtils.isEmpty(groupId) ? new SendGroupId(groupId) : null)).getBytes());
    }


}
