/*
 * Sends presentation control commands as JSON without checking whether each send succeeded, and
 * tracks whether an open command has been issued.
 */
package com.cylalix.eschoolbag.teachercontroller.sendmsg;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.SendPPTIndex;

/**
 * ppt操作命令
 *
 */
public class PPTCommand extends BaseCommand{

    /**
     * Set by sendOpenPPT whether or not the send succeeded; sendClosePPT leaves it unchanged, so
     * only setSendOpenStatus resets it.
     */
    private boolean hasSendOpenStatus = false;
    /**
     * 打开PPT
     */
    public void sendOpenPPT() {
        sendData(new Gson().toJson(new CommandData(CommandProtocol.OpenPPT, null)).getBytes());
        hasSendOpenStatus = true;
    }

    /**
     * 关闭PPT
     */
    public void sendClosePPT() {
        sendData(new Gson().toJson(new CommandData(CommandProtocol.ClosePPT, null)).getBytes());
    }

    /**
     * 发送上一页命令
     */
    public void prePage() {
        sendData(new Gson().toJson(new CommandData(CommandProtocol.PrePPTStep, null)).getBytes());
    }

    /**
     * 发送下一页命令
     */
    public void nextPage() {
        sendData(new Gson().toJson(new CommandData(CommandProtocol.NextPPTStep, null)).getBytes());
    }

    /**
     * 发送指定页命令
     * @param pageIndex
     */
    public void indexPage(int pageIndex) {
        // The page number is wrapped in SendPPTIndex as given; nothing here checks its range.
        sendData(new Gson().toJson(new CommandData(CommandProtocol.SwitchPPTPage, new SendPPTIndex(pageIndex))).getBytes());
    }

    public boolean getSendOpenStatus(){
        return hasSendOpenStatus;
    }

    public void setSendOpenStatus(boolean hasSendOpenStatus){
        this.hasSendOpenStatus = hasSendOpenStatus;
    }
}
