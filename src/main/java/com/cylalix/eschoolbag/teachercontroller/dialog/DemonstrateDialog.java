/*
 * Confirmation dialog for sharing one student's screen. On confirm, it closes itself first, then
 * sends a start-screen-share command with the student id as JSON over the main socket. If the send
 * succeeds, it opens the demonstration details activity with the student's name and id. It then
 * posts a Bundle whose msg is "finish" on the default EventBus.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.SendStudentId;
import com.cylalix.eschoolbag.teachercontroller.activity.StudentDemonDetailsActivity;
import com.ypy.eventbus.EventBus;

public class DemonstrateDialog extends CommonHintDialog {

    private String name = "";
    private  String studentId;

    public DemonstrateDialog(Context context,String stuName ,String stuId) {
        super(context);
        Log.d("DemonstrateDialog","DemonstrateDialog: stuName="+stuName+" stuId="+stuId);
        this.name = stuName;
        this.studentId = stuId;
        // Runs after name and studentId are assigned, because the message text and the command
        // both read them.
        this.initView();
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        StringBuffer mBuffer = new StringBuffer();
        mBuffer.append("确定要分享").append(name).append("的屏幕吗?");
        Log.d("DemonstrateDialog","initView: name="+name);
        StringBuilder builder = new StringBuilder();
        builder.append("确定要分享").append(name).append("的屏幕吗?");

        // The text shown is the one built in builder.
        this.setMessage(builder.toString());
        this.setOnHintDialogListener(new OnHintDialogListener() {
            @Override
            public void onConfirm() {
                // Dismisses before sending, so the dialog closes even when the send fails and no
                // activity opens.
                dismiss();
                MainSocket socket = MainSocket.getSocket();
                boolean sendData=socket.sendData(new Gson().toJson(new CommandData(CommandProtocol.StartStudentScreenShare,new SendStudentId(studentId))).getBytes());
                if (sendData==true) {
                    Intent intent=new Intent(mContext,StudentDemonDetailsActivity.class);
                    intent.putExtra("stuName", name);
                    intent.putExtra("stuId",studentId);
                    mContext.startActivity(intent);
                    // Posted only after a successful send and after the activity start call; any
                    // subscriber to Bundle events receives msg "finish".
                    Bundle mBundle = new Bundle();
                    mBundle.putString("msg", "finish");
                    EventBus.getDefault().post(mBundle);
                }
            }
            @Override
            public void onCancle() {
                dismiss();
            }
        });
    }

}
