/*
 * Shared base for the command senders: sendData hands bytes to MainSocket.getSocket() and returns
 * its result.
 */
package com.cylalix.eschoolbag.teachercontroller.sendmsg;

import android.util.Log;

import com.cylalix.eschoolbag.service.mainsocket.MainSocket;

public class BaseCommand {
    /**
     * 发送socket命令
     * @param datas
     * @return
     */
    protected boolean sendData(byte[] datas) {
        return MainSocket.getSocket().sendData(datas);
    }

    protected void log(String msg) {
        Log.d("BaseCommand", msg);
    }
}
