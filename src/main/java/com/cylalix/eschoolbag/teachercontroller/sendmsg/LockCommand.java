/*
 * Sends lock and restore commands for student screens as JSON commands with no params.
 */
package com.cylalix.eschoolbag.teachercontroller.sendmsg;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.model.CommandData;

/**
 * 单个锁屏
 *
 */
public class LockCommand extends BaseCommand {

    /**
     * 锁屏标记
     */
    public boolean lockFlag = false;

    /**
     * 解除锁屏
     */
    public void lockEnd() {
        // The send result is discarded, so callers get no sign of a failed send.
        sendData(new Gson().toJson(new CommandData(CommandProtocol.RestoreStudentScreen, null)).getBytes());
    }

    /**
     * 锁屏
     */
    public void lock() {
        sendData(new Gson().toJson(new CommandData(CommandProtocol.LockStudentScreen, null)).getBytes());
    }
}
