/*
 * Starts whole-class demonstration by sending student screen monitoring commands and, on success,
 * opening AllStudentMonitoringActivity from the stored context. demo delegates to
 * sendStudentMonitoring, which branches on NewVersion.pcVersion. Below 2200 it sends
 * ShowMoreWindow and then StartStudentScreenMonitor, both without params, and opens the screen
 * only if both sends succeed. From 2200 it sends StartStudentScreenMonitor once, either as a plain
 * request or as a mutual-exclusion response.
 */
package com.cylalix.eschoolbag.teachercontroller.sendmsg;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.activity.AllStudentMonitoringActivity;
import com.cylalix.eschoolbag.teachercontroller.command.SendRequest;
import com.cylalix.eschoolbag.teachercontroller.command.SendResponse;
import com.cylalix.eschoolbag.teachercontroller.globle.NewVersion;

/**
 * 全班演示
 *
 */
public class DemoCommand extends BaseCommand{

    private Context mContext;
    public DemoCommand(Context context){
        this.mContext = context;
    }

    /**
     * 全班演示
     * @param isNeedMutual
     * @param stopModuleDemo
     * @param startModuleDemo
     */
    public void demo(boolean isNeedMutual, int stopModuleDemo, int startModuleDemo) {
        sendStudentMonitoring(isNeedMutual, stopModuleDemo, startModuleDemo);
    }

    /**
     * 发送全班演示
     * @param isNeedMutual 是否进行互斥检查
     */
    protected void sendStudentMonitoring(boolean isNeedMutual, int stopModuleDemo, int startModuleDemo) {
        if (NewVersion.pcVersion < 2200) {
        //此命令不做互斥检查，直接发送
        boolean success = sendData(new Gson().toJson(new CommandData(CommandProtocol.ShowMoreWindow, null)).getBytes());

            // The monitor command goes out only after the window command was accepted; a failed
            // first send ends without any log.
            if (success) {
            boolean temp = sendData(new Gson().toJson(new CommandData(CommandProtocol.StartStudentScreenMonitor, null)).getBytes());

                if (temp) {
                    mContext.startActivity(new Intent(mContext, AllStudentMonitoringActivity.class));
                } else {
                    Log.d("eee", "学生监控打开失败");
                }
            }
        } else {
            // Without a mutual check the send result is not looked at and no screen is opened from
            // here.
            if (!isNeedMutual) {
                sendData(new Gson().toJson(new CommandData(CommandProtocol.StartStudentScreenMonitor, new SendRequest("1"))).getBytes());
            } else {
                // The response carries "1" plus the module to stop and the module to start; the
                // monitoring screen opens only when this send returns true.
                boolean success = sendData(new Gson().toJson(new CommandData(CommandProtocol.StartStudentScreenMonitor, new SendResponse("1", stopModuleDemo, startModuleDemo))).getBytes());
                if (success) {
                    mContext.startActivity(new Intent(mContext, AllStudentMonitoringActivity.class));
                } else
                    Log.d("eee","学生监控打开失败");
            }
        }
    }
}
