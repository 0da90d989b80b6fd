/*
 * Confirmation dialog asking whether to show one student's screen. On confirm, it serialises a
 * command carrying the student id to JSON and sends it over the shared main socket. Only if the
 * send reports success does it open the monitoring details activity with the student's name and
 * id. It then closes itself whether the send succeeded or not.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.SendStudentId;
import com.cylalix.eschoolbag.teachercontroller.activity.AllStuMonitoringDetailsActivity;

public class AllStudentMonitoringDialog extends CommonHintDialog {

    private String  name;
    private  String studentId;

    public AllStudentMonitoringDialog(Context context,String stuName ,String stuId) {
        super(context);
        this.name = stuName;
        this.studentId = stuId;
        // Must run after name and studentId are assigned, because the message and the confirm
        // handler both read them.
        this.initView();
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    private void initView() {
        StringBuffer mBuffer = new StringBuffer();
        mBuffer.append("确定演示").append(name).append("同学的屏幕吗?");

        this.setMessage(mBuffer.toString());
        this.setOnHintDialogListener(new OnHintDialogListener() {
            @Override
            public void onConfirm() {
                MainSocket socket = MainSocket.getSocket();
                // Gson output is converted with the platform default charset before being written
                // to the socket.
                boolean  sendData=socket.sendData(new Gson().toJson(new CommandData(CommandProtocol.SwitchSelectedStudentToBigType,new SendStudentId(studentId))).getBytes());
                if(sendData==true){
                    Intent intent = new Intent(mContext, AllStuMonitoringDetailsActivity.class);
                    intent.putExtra("stuName", name);
                    intent.putExtra("stuId",studentId);
                    mContext.startActivity(intent);
                }
                // Runs whether or not the send succeeded, so a failed send simply closes the
                // dialog.
                dismiss();
            }

            @Override
            public void onCancle() {
                dismiss();
            }
        });
    }

}
