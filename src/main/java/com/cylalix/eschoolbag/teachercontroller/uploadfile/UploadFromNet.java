/*
 * Asks a socket server to take a file from a URL: it connects and writes a single command frame
 * made of type 1, a length from NetUtil.int2byteArray_spin and the JSON of command 901 holding the
 * URL, name and extension. No file bytes are sent from this device, and any failure is reported
 * through onError before stopUpload is called.
 */
package com.cylalix.eschoolbag.teachercontroller.uploadfile;

import android.util.Log;

import com.google.gson.Gson;
import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.service.StackMsgUtil;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.util.NetUtil;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class UploadFromNet extends UploadManager {

    public UploadFromNet(String ip, int port, String sourceUrl, String fileName, String fileExt) {
        super(ip, port, sourceUrl, fileName, fileExt);
    }

    @Override
    protected void onStop() {

    }

    @Override
    public void runUploadThread() {
        try {
            onStart();
            cmmSocket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(IP, PORT);
            // Same connection settings as the local upload: ten-second connect timeout, 256 KiB
            // send buffer and Nagle's algorithm off.
            cmmSocket.connect(socketAddress, 10 * 1000);
            cmmSocket.setSendBufferSize(1024 * 256);
            cmmSocket.setTcpNoDelay(true);
            ops = cmmSocket.getOutputStream();
            //发送指令
            byte[] data_command = new Gson().toJson(new CommandData(901, new UploadSendInfo(fileUrl, fileName, fileExt))).getBytes();
            byte[] head = NetUtil.shortToByte((short) 1);
            byte[] dataLength = NetUtil.int2byteArray_spin(data_command.length);
            ops.write(head);
            ops.write(dataLength);
            ops.write(data_command);
            ops.flush();
            Log.d(TAG, "runUploadThread: ");

        } catch (Exception e) {
            onError("上传出错");
            Debug.d(TAG, e.toString() + "   " + StackMsgUtil.getStackMsg(e));
            stopUpload();
        }
    }


}
