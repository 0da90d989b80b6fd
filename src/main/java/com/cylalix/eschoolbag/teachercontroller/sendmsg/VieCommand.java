/*
 * Starts and stops student quick answer by sending JSON commands and tells an optional listener
 * the outcome. vie delegates to sendStudentQuickAnswer, which branches on NewVersion.pcVersion.
 * Below 2200 it sends StartUniqueView as a response carrying the module values, then
 * StartUniqueAnswer, and reports true only if both sends succeed. From 2200 it sends only
 * StartUniqueView: as a plain request, or as a response after which the listener gets true
 * whatever the send returned. vidEnd sends StopUniqueAnswer and reports false when that send
 * succeeds.
 */
package com.cylalix.eschoolbag.teachercontroller.sendmsg;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.command.SendRequest;
import com.cylalix.eschoolbag.teachercontroller.command.SendResponse;
import com.cylalix.eschoolbag.teachercontroller.globle.NewVersion;

/**
 * 学生抢答操作
 *
 */
public class VieCommand extends BaseCommand {
    /**
     * 抢答监听类
     */
    public OnVieCommandListener listener;

    public void setOnVieCommandListener(OnVieCommandListener listener) {
        this.listener = listener;
    }

    /**
     * 抢答监听接口
     */
    public interface OnVieCommandListener {
        void onVieCommand(boolean isVie);
    }

    public Context mContext;

    public VieCommand(Context context) {
        this.mContext = context;
    }

    /**
     * 开始抢答
     * @param isNeedMutual
     * @param stopModuleVie
     * @param startModlueVie
     */
    public void vie(boolean isNeedMutual, int stopModuleVie, int startModlueVie) {
        sendStudentQuickAnswer(isNeedMutual, stopModuleVie, startModlueVie);
    }

    /**
     * 结束抢答
     */
    public void vidEnd() {
        // A null listener is skipped; the listener hears false only when the stop command was sent
        // successfully.
        if (sendOrder(CommandProtocol.StopUniqueAnswer) && listener != null)
            listener.onVieCommand(false);
    }


    /**
     * 发送学生抢答
     *
     * @param isNeedMutual 是否进行互斥检查
     */
    protected void sendStudentQuickAnswer(boolean isNeedMutual, int stopModuleVie, int startModlueVie) {
        Log.d("VieCommand", "sendStudentQuickAnswer: flag=" + isNeedMutual + " closeModule=" + stopModuleVie + " openModule=" + startModlueVie);
        // On this branch the isNeedMutual flag is not read; the response with the module values is
        // always sent.
        if (NewVersion.pcVersion < 2200) {
            boolean success = sendData(new Gson().toJson(new CommandData(CommandProtocol.StartUniqueView, new SendResponse("1", stopModuleVie, startModlueVie))).getBytes());
            if (success) {
                if (sendOrder(CommandProtocol.StartUniqueAnswer) && listener != null)
                    listener.onVieCommand(true);
            } else {
                Log.d("eee", "学生抢答命令发送失败");
            }
        } else {
            // Without a mutual check the listener is not notified on this path.
            if (!isNeedMutual) {
                Log.d("VieCommand", "sendStudentQuickAnswer:  flag=false");
                sendData(new Gson().toJson(new CommandData(CommandProtocol.StartUniqueView, new SendRequest("1"))).getBytes());
            } else {
                //发送互斥命令
                sendData(new Gson().toJson(new CommandData(CommandProtocol.StartUniqueView, new SendResponse("1", stopModuleVie, startModlueVie))).getBytes());
                if (listener != null)
                    listener.onVieCommand(true);
            }
        }

    }


    /**
     * 发送指令
     *
     * @param order
     * @return
     */
    private boolean sendOrder(int order) {
        // Sends the code with null params and returns the send result, which the callers use to
        // decide whether to notify the listener.
        return sendData(new Gson().toJson(new CommandData(order, null)).getBytes());
    }
}
