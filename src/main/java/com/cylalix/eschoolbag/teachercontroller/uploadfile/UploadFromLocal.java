/*
 * Sends a local file to a socket server: after connecting it writes one command frame describing
 * the file, then streams the file in chunks, each as its own frame. Every frame starts with a type
 * from NetUtil.shortToByte, 1 for the command and 2 for file data, then a length from
 * NetUtil.int2byteArray_spin, then the payload. Progress, success and failure go out through
 * onStart, onProgress, onSendSuccess and onError.
 */
package com.cylalix.eschoolbag.teachercontroller.uploadfile;

import com.google.gson.Gson;
import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.service.StackMsgUtil;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.util.MD5Utils;
import com.cylalix.eschoolbag.teachercontroller.util.NetUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class UploadFromLocal extends UploadManager {


    public UploadFromLocal(String ip, int port, String sourceUrl, String fileName, String fileExt) {
        super(ip, port, sourceUrl, fileName, fileExt);
    }


    @Override
    protected void onStop() {

    }


    @Override
    public void runUploadThread() {

        try {
            onStart();
            File file = new File(fileUrl.trim());
            Debug.d(TAG, "文件大小：" + file.length() + "B");
            int sumcount = (int) file.length();// 文件总长度
            Debug.d(TAG, PORT + "  " + fileName + "  " + sumcount);
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            // Connect waits at most ten seconds, and Nagle's algorithm is turned off so each
            // flushed frame leaves without waiting to be coalesced.
            cmmSocket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(IP, PORT);
            cmmSocket.connect(socketAddress, 10 * 1000);
            cmmSocket.setSendBufferSize(1024 * 256);
            cmmSocket.setTcpNoDelay(true);
            ops = cmmSocket.getOutputStream();

            int pross = 0;
            // Chunks are 261120 bytes (255 KiB), just under the 256 KiB send buffer set above.
            int batelength = 1024 * 255;
            //发送指令
            byte[] data_command = new Gson().toJson(new CommandData(900, new UploadSendInfo(fileName, fileExt, sumcount, MD5Utils.getFileMD5String(file)))).getBytes();
            byte[] head = NetUtil.shortToByte((short) 1);
            byte[] dataLength = NetUtil.int2byteArray_spin(data_command.length);
            ops.write(head);
            ops.write(dataLength);
            ops.write(data_command);
            ops.flush();
            //发送文件
            byte[] b = new byte[batelength];//每次最多发送bateLength长度的二进制文件

            int tep;
            head = NetUtil.shortToByte((short) 2);
            // A 600000-byte file goes out as chunks of 261120, 261120 and 77760 bytes; onProgress
            // runs before each write with the bytes already sent, so it sees 0, 261120 and 522240.
            // An empty file skips the loop, so only the command is sent and the percent division
            // never runs.
            while ((tep = raf.read(b, 0, batelength)) != -1) {
                Debug.d(TAG, "pross " + pross + "    " + (pross * 100L / sumcount) + "%  tep" + tep);
                onProgress(pross, sumcount);
                ops.write(head);
                // A short read is copied to exactly tep bytes so stale bytes from an earlier chunk
                // are not sent after it; a full read sends the whole buffer.
                if (tep < batelength) {//没有达到最大长度
                    byte[] tempbyte = splitAry(b, 0, tep);
                    ops.write(byteMerger(NetUtil.int2byteArray_spin(tep), tempbyte));
                    Debug.d(TAG, "tep..." + tep + "   " + byteMerger(NetUtil.int2byteArray_spin(tep), tempbyte).length);
                } else {
                    ops.write(byteMerger(NetUtil.int2byteArray_spin(tep), b));
                    Debug.d(TAG, "tep..." + tep + "   " + byteMerger(NetUtil.int2byteArray_spin(tep), b).length);

                }
                ops.flush();
                pross += tep;

            }
            onSendSuccess();
        } catch (Exception e) {
            onError("上传出错");
            Debug.d(TAG, e.toString() + "   " + StackMsgUtil.getStackMsg(e));
            try {
                stopUpload();
            } catch (Exception el) {
                Debug.d(TAG, e.toString() + "  close  " + StackMsgUtil.getStackMsg(el));
            }


        }
    }



}
