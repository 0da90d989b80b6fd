/*
 * Sends record board switching commands as Gson JSON over the socket and remembers the last
 * command so it can be resent as a mutual-exclusion reply. onSend, onNext and onLast replace the
 * params with a SendRequest holding "1" when the PC version is 2200 or higher; below that they
 * send the caller's params unchanged. onIndex sends the command exactly as given. executeMutual
 * must come after one of these calls, because it rewrites the params of that same stored command
 * with the running and to-start modules and sends it again.
 */
package com.cylalix.eschoolbag.teachercontroller.sendmsg;

import android.content.Context;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.SendBoardId;
import com.cylalix.eschoolbag.service.model.command.SendBoardIdResponse;
import com.cylalix.eschoolbag.teachercontroller.bean.MutualBean;
import com.cylalix.eschoolbag.teachercontroller.command.SendRequest;
import com.cylalix.eschoolbag.teachercontroller.command.SendResponse;
import com.cylalix.eschoolbag.teachercontroller.globle.NewVersion;

/**
 * 记录板操作
 *
 */
public class BoardCommand extends BaseCommand{

    private Context mContext;
    /**
     * Holds a reference to the caller's CommandData, so setParams here and in executeMutual
     * changes the caller's object in place.
     */
    private CommandData currCommand = null;

    public BoardCommand(Context context) {
        this.mContext = context;
    }

    /**
     * 发送切换记录板
     * @param commandData
     */
    public boolean onSend(CommandData commandData) {
        currCommand = commandData;
        // From version 2200 the params are overwritten, so whatever the caller put there is not
        // sent.
        if(NewVersion.pcVersion >= 2200){
            currCommand.setParams(new SendRequest<>("1"));
        }
        return sendData(new Gson().toJson(currCommand).getBytes());
    }


    /**
     * 发送切换到下一页的指令
     * @param commandData
     */
    public void onNext(CommandData commandData) {
        currCommand = commandData;
        if(NewVersion.pcVersion >= 2200){
            currCommand.setParams(new SendRequest<>("1"));
        }
        sendData(new Gson().toJson(currCommand).getBytes());
    }

    /**
     * 发送切换到上一页的指令
     * @param commandData
     */
    public void onLast(CommandData commandData) {
        currCommand = commandData;
        if(NewVersion.pcVersion >= 2200){
            currCommand.setParams(new SendRequest<>("1"));
        }
        sendData(new Gson().toJson(currCommand).getBytes());
    }

    /**
     * 发送切换指定记录板的指令
     * @param commandData
     */
    public void onIndex(CommandData commandData) {
        currCommand = commandData;
        sendData(new Gson().toJson(currCommand).getBytes());
    }

    /**
     * 执行互斥命令
     * @param mutualBean
     */
    public boolean executeMutual(MutualBean mutualBean) {
        // The cast requires the stored params to be a SendBoardId, as onIndex sends them; the
        // board id is carried into the response so the same board stays targeted.
        if (currCommand.getCommand() == CommandProtocol.SwitchBoardIndex) {
            String boardId = ((SendBoardId) currCommand.getParams()).BoardId;
            currCommand.setParams(new SendBoardIdResponse<>(boardId, "1", mutualBean.RunningModule, mutualBean.ToStartModule));
        } else
            currCommand.setParams(new SendResponse<>("1", mutualBean.RunningModule, mutualBean.ToStartModule));

        return sendData(new Gson().toJson(currCommand).getBytes());
    }
}
