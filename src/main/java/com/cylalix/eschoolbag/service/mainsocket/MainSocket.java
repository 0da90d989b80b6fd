/*
 * Keeps one TCP connection to the classroom endpoint whose address comes from the current class in
 * TeacherControlData, and runs it on three threads. startConnect runs a ConnectThread that opens
 * the socket, publishes the connection state on EventBus, and then starts a RecvThread and a
 * HeartBeatThread; stopConnect stops all three and closes the socket. Frames in both directions
 * are a 4-byte length header followed by a body, which is passed through DecryptUtils when
 * isOverMakeSecret is set. Received bodies are parsed from JSON into RecvData and handed to
 * MainHandler. sendData writes commands, and a null argument writes a header-only frame that
 * serves as the heartbeat; the threads share plain fields with no locking.
 */
package com.cylalix.eschoolbag.service.mainsocket;

import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lanterel.analytics.Debug;
import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.Comparison;
import com.cylalix.eschoolbag.service.StackMsgUtil;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.RecvData;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.dialog.MutualHintDialog;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventConnectStatus;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventOffline;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventQuit;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventReconnect;
import com.cylalix.eschoolbag.teachercontroller.globle.NewVersion;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.util.DecryptUtils;
import com.cylalix.eschoolbag.teachercontroller.util.NetUtil;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;
import com.ypy.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * A process-wide instance is reached through getSocket; release clears it, so the next getSocket
 * builds a fresh one.
 */
public class MainSocket {

    private final String TAG = "MainSocket";
    /**
     * stopConnectThread nulls this before joining, so the ending check connectThread == this fails
     * for a thread being stopped and it does not call stopConnect again.
     */
    ConnectThread connectThread;
    /**
     * This is the loop condition of all three threads. It is cleared by stopConnect, and by
     * ConnectThread when its retries run out.
     */
    private boolean isRunning = false;
    /**
     * This is a cached flag written only by setConnected; isConnected() can lower it but never
     * raises it.
     */
    private boolean isConnected = false;
    /**
     * ConnectThread sets this for each new socket from SocketUtils.isAppDESVersion. It picks the
     * encrypted framing for sendData and the first decode attempt in RecvThread.
     */
    private boolean isOverMakeSecret = false;
    /**
     * This counts failed connect passes since the last pass that found a live socket, which resets
     * it to 0.
     */
    private int reconnectCount;
    private String ip;
    private int port;
    /**
     * 尝试重连的次数
     */
    private int reconnectNum = 3;

    /**
     * Every RecvData that parses is handed to this on the receive thread.
     */
    MainHandler communicationMessage = new MainHandler();

    private Socket cmmSocket;
    private InputStream ips;
    private OutputStream ops;
    /**
     * This is set true for each new socket and consumed by the first heartbeat in encrypted mode
     * when pcVersion is 2200 or more.
     */
    private boolean isFirstSend;
    /**
     * This holds the time of the last decoded frame, or the time the socket opened. The value 0
     * means unset, and checkRecvTimeOut fills it in on its first call.
     */
    private long recvTime = 0;
    private long recvTimeOut = 60000L;
    private RecvThread recvThread = null;

    /**
     * While this is set, the heartbeat skips its header-only write.
     */
    private boolean isSending;

    /**
     * 是否连接成功
     *
     * @return
     */
    public boolean isConnected() {
        Log.d(TAG, "isConnected: " + isConnected);
        // A closed or unconnected socket clears the cached flag, but a live socket does not set
        // it.
        if (!isSocketConnect()) {
            isConnected = false;
        }
        return isConnected;
    }

    private boolean isSocketConnect() {
        // isConnected() on a java.net.Socket stays true after close, so the isClosed check is what
        // detects a closed socket.
        return cmmSocket != null && cmmSocket.isConnected() && !cmmSocket.isClosed();
    }

    /**
     * 设置连接状态
     *
     * @param connected
     */
    public void setConnected(boolean connected) {
        Log.d(TAG, "setConnected");
        this.isConnected = connected;
        // The event is posted on every call, even when the value has not changed; ConnectThread
        // calls this once a second while connected.
        EventBus.getDefault().post(new EventConnectStatus(isConnected));
    }

    public static MainSocket mainSocket;

    /**
     * 单例
     *
     * @return
     */
    public synchronized static MainSocket getSocket() {
        if (mainSocket == null) {
            mainSocket = new MainSocket();
        }
        return mainSocket;
    }

    /**
     * 设置重连的次数
     *
     * @param num
     */
    public void setReconnectNum(int num) {
        // ConnectThread reads this at each failure, so a change applies from the next failed pass.
        this.reconnectNum = num;
    }

    /**
     * 异步开始连接
     */
    public void startConnect() {
        // File logging for Debug is switched on before any connection work is logged.
        Debug.setWriteToFile(true);
        Debug.d("开始连接控制移动讲台");
        try {
            // The work runs on a new thread because restarting joins the old threads, which would
            // otherwise block the caller.
            new Thread() {
                public void run() {
                    isRunning = true;
                    if (connectThread == null) {
                        Log.d(TAG, "startConnectThread start ...");
                        connectThread = new ConnectThread();
                        connectThread.start();
                    } else {
                        // Restart path: isRunning is cleared first so the old loops leave their
                        // while before they are joined. It is set again only after all three are
                        // stopped, and then a new ConnectThread starts.
                        isRunning = false;
                        setConnected(false);
                        stopConnectThread();
                        stopRecvThread();
                        stopHeartBeatThread();
                        isRunning = true;
                        connectThread = new ConnectThread();
                        connectThread.start();
                    }
                }
            }.start();
        } catch (Exception e) {
        }

    }

    /**
     * 异步结束连接
     */
    public void stopConnect() {
        try {
            new Thread() {
                public void run() {
                    Log.d(TAG, "stopConnect:");
                    // isRunning is cleared before the joins so that each loop can see it and
                    // return.
                    isRunning = false;

                    TeacherControlData.getData().release();
                    setConnected(false);
                    stopConnectThread();
                    stopRecvThread();
                    stopHeartBeatThread();
                }
            }.start();
        } catch (Exception e) {
        }
    }

    /**
     * 释放掉mainsocket,下一次即可重新建立连接
     */
    public void release() {
        Log.d(TAG, "release");
        try {
            Debug.d("结束控制移动讲台");
            Debug.d("**********************************");
            Debug.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // stopConnect only starts a thread, so mainSocket is cleared while the old instance may
        // still be shutting down.
        stopConnect();
        mainSocket = null;
    }

    /**
     * 停止ConnectThread 并且把所有资源释放掉
     */
    private void stopConnectThread() {
        Log.d(TAG, "stopConnectThread:");
        if (connectThread != null) {
            // The field is copied and nulled before the join, so the joined thread's end check no
            // longer matches itself.
            ConnectThread thread = connectThread;
            connectThread = null;
            try {
                thread.interrupt();
                // join blocks this stopping thread until the loop of ConnectThread observes
                // isRunning false and run returns.
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d(TAG, "stopConnectThread InterruptedException: " + e.toString());
            }
        }
        Log.d(TAG, "stopConnectThread: close socket");
        // The socket is closed here, before stopRecvThread joins the receive thread, so a read
        // blocked in that thread fails instead of waiting out the 10 s read timeout.
        if (cmmSocket != null) {
            try {
                cmmSocket.close();
                cmmSocket = null;

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "stopConnectThread IOException: " + e.toString());
            }
        }
    }

    /**
     * 开始接受数据的线程，只开一个线程接受
     */
    private void startRecvThread() {
        // ConnectThread calls this on every pass while connected, so the null check keeps it to a
        // single receive thread.
        if (recvThread == null) {
            Log.d(TAG, "startRecvThread start ...");
            recvThread = new RecvThread();
            recvThread.start();
        }
    }

    /**
     * 停止socket接受数据
     */
    private void stopRecvThread() {
        Log.d(TAG, "stopRecvThread ");
        if (recvThread != null) {
            Log.d(TAG, "stopRecvThread: 111");
            try {
                recvThread.interrupt();
                // join waits until the loop of RecvThread sees isRunning false or breaks on a
                // timeout.
                recvThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Debug.d(TAG, "stopConnectThread Exception: " + e.toString());
            }
            recvThread = null;
            Log.d(TAG, "stopRecvThread: 222");
        }
    }


    private HeartBeatThread heartBeatThread = null;

    private void startHeartBeatThread() {
        // Like startRecvThread, this is called once a second by ConnectThread, and the null check
        // starts only one heartbeat thread.
        if (heartBeatThread == null) {
            Log.d(TAG, "startHeartBeatThread start ...");
            heartBeatThread = new HeartBeatThread();
            heartBeatThread.start();
        }

    }

    private void stopHeartBeatThread() {
        if (heartBeatThread != null) {
            try {
                heartBeatThread.interrupt();
                heartBeatThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                Debug.d(TAG, "stopConnectThread Exception: " + e.toString());
            }
            heartBeatThread = null;
        }
    }

    /**
     * This counts consecutive failed sends and is reset by any successful send.
     */
    private int tcp_send_exception_count = 0;

    /**
     * This returns true and shuts the connection down when nothing has been decoded for more than
     * recvTimeOut. For example, with recvTime at 1,000,000 ms, a check at 1,060,001 ms gives
     * 60,001 > 60,000 and times out, while a check at exactly 1,060,000 does not.
     */
    private boolean checkRecvTimeOut() {
        boolean flag = false;
        if (recvTime == 0) {
            recvTime = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - recvTime > recvTimeOut) {
            Log.d(TAG, "RecvThread  InputStream run: 接收消息超时");
            EventBus.getDefault().post(new EventOffline(true));
            EventBus.getDefault().post(new EventQuit(true).setMessage("网络原因，连接已断开"));
            // stopConnect runs on its own thread, and the caller breaks out of its loop on a true
            // result, because stopRecvThread joins that same receive thread.
            stopConnect();
            flag = true;
        }
        return flag;
    }

    /**
     * This calls sendData(null) about once a second. An interrupt during the sleep is only logged,
     * and the loop ends only when isRunning is false.
     */
    private class HeartBeatThread extends Thread {
        public void run() {

            super.run();
            while (isRunning) {
                sendData(null);
                try {
                    sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    public class RecvThread extends Thread {

        public void run() {
            Log.d(TAG, "RecvThread start ...");
            while (isRunning) {
                try {

                    int len = 0;
                    try {
                        ips = cmmSocket.getInputStream();
                        // available() == 0 means nothing is buffered. The loop goes straight back
                        // without sleeping and checks the 60 s timeout on each pass.
                        int availableLength = ips.available();
                        if (availableLength == 0) {
                            if (checkRecvTimeOut()) {
                                break;
                            } else {
                                continue;
                            }
                        }
                    } catch (IOException e1) {
                        Log.d(TAG, "InputStream()  err..." + StackMsgUtil.getStackMsg(e1) + "    " + e1.toString());
                        e1.printStackTrace();
                        // A failure to get the stream also counts only against the timeout and
                        // does not end the loop.
                        if (checkRecvTimeOut()) {
                            break;
                        } else {
                            continue;
                        }

                    }

                    // Each frame starts with a 4-byte length that SocketUtils.toInt decodes.
                    // readFully blocks until all 4 bytes arrive, or throws on end of stream or on
                    // the 10 s read timeout.
                    byte[] bufFile = new byte[4];
                    if (ips != null) {
                        new DataInputStream(ips).readFully(bufFile);
                        len = SocketUtils.toInt(bufFile);
                    }
                    // A length of 0 or less, as in a header-only frame, has no body and is skipped
                    // without updating recvTime, so such frames do not hold off the timeout.
                    if (len > 0) {
                        Log.d(TAG, "len..." + len);

                        int datalen = 0;
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                        // The body is read in chunks of at most 8192 bytes and counted by the
                        // bytes actually returned. For len 20000, the requests are 8192, 8192,
                        // then 3616 if each read fills its buffer. A -1 result throws and the
                        // frame is dropped.
                        while (datalen < len) {
                            byte[] bt;
                            if (len - datalen > 8192) {
                                bt = new byte[8192];
                            } else {
                                bt = new byte[len - datalen];
                            }
                            int index = ips.read(bt);
                            if (index != -1) {
                                byteArrayOutputStream.write(bt, 0, index);
                                datalen += index;
                            } else {
                                throw new IOException("stream closed");
                            }
                        }
                        byteArrayOutputStream.close();
                        byte[] bytes = byteArrayOutputStream.toByteArray();
                        String result = null;

                        Gson gson = new Gson();
                        try {
                            // The first decode attempt follows isOverMakeSecret: it either
                            // decrypts or takes the bytes as plain UTF-8.
                            if (isOverMakeSecret) {
                                Log.d(TAG, "加密...0 " + result);
                                result = new String(DecryptUtils.decrypt(bytes, "DESKEY00", "DESIV000"), "utf-8");
                            } else {
                                Log.d(TAG, "未加密...0 " + result);
                                result = new String(bytes, "utf-8");

                            }
                            if (result != null && result.length() > 0) {

                                // A null commandContent is turned into an empty object before Gson
                                // runs, so RecvData receives an object rather than null for that
                                // field.
                                result = result.replace("\"commandContent\":null", "\"commandContent\":{}");
                                RecvData recvdata = gson.fromJson(result, RecvData.class);
                                if (communicationMessage != null) {
                                    communicationMessage.handleMessage(recvdata);
                                }
                            }

                            // recvTime advances only after a frame has been decoded and handled
                            // without an exception.
                            recvTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            // If the first attempt throws, the bytes are always decrypted and
                            // parsed again. If this also fails, the frame is dropped silently and
                            // recvTime stays unchanged.
                            try {
                                Log.d(TAG, "des...0 " + e.toString());
                                result = new String(DecryptUtils.decrypt(bytes, "DESKEY00", "DESIV000"), "utf-8");

                                Log.d(TAG, "des...1 " + result);
                                if (result != null && result.length() > 0) {
                                    result = result.replace("\"commandContent\":null", "\"commandContent\":{}");
                                    RecvData recvdata = gson.fromJson(result, RecvData.class);
                                    if (communicationMessage != null) {
                                        communicationMessage.handleMessage(recvdata);
                                    }

                                }

                                recvTime = System.currentTimeMillis();
                            } catch (Exception ee) {

                            }

                        }

                        Log.d(TAG, "result..." + result);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "recv eorr  ..." + StackMsgUtil.getStackMsg(e) + "   " + e.toString());
                }

            }
        }
    }

    /**
     * 控制移动终端连接线程
     */
    private class ConnectThread extends Thread {
        public ConnectThread() {
        }

        @Override
        public void run() {
            // Each pass creates a socket only if none exists, then about a second later confirms
            // that it is live and makes sure the receive and heartbeat threads are running.
            while (isRunning) {
                Log.d(TAG, "ConnectThread start ...");
                try {
                    if (cmmSocket == null) {
                        Log.d(TAG, "ConnectThread  run()..1  ip=" + ip
                                + " port=" + port);

                        ClassSuperBean classSuperBean = TeacherControlData.getData().getCurrentClass();
                        // With no current class, ip and port keep their values from a previous
                        // pass.
                        if (classSuperBean != null) {
                            ip = classSuperBean.getClassIp();
                            port = classSuperBean.getRemoteControlCommandListenPort();
                        }


                        isOverMakeSecret = SocketUtils.isAppDESVersion(classSuperBean);
                        cmmSocket = new Socket();
                        SocketAddress socketAddress = new InetSocketAddress(ip,
                                port);
                        // Both the connect and each later read wait at most 10 s.
                        cmmSocket.connect(socketAddress, 10000);
                        cmmSocket.setSoTimeout(10000);
                        cmmSocket.setKeepAlive(true);
                        // For a new socket, the first-heartbeat flag is reset and recvTime is set,
                        // so the 60 s silence window starts now.
                        isFirstSend = true;
                        recvTime = System.currentTimeMillis();
                    }

                    try {
                        Thread.sleep(1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isSocketConnect()) {
                        Log.d(TAG, "ConnectThread  run()..2   ip="
                                + cmmSocket.getInetAddress().getHostName() + " / " + cmmSocket.getInetAddress().getAddress() + " / " + cmmSocket.getInetAddress().getHostAddress() + " port="
                                + cmmSocket.getPort());
                        setConnected(true);
                        reconnectCount = 0;
                        startRecvThread();
                        startHeartBeatThread();
                    } else {
                        // A socket that is not live is closed and dropped, so the next pass
                        // creates a new one.
                        setConnected(false);
                        cmmSocket.close();
                        cmmSocket = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "ConnectThread 连接异常 Exception e..."
                            + e.toString());
                    // An exception after a stop request closes the socket and ends the loop
                    // without retrying.
                    if (!isRunning) {
                        try {
                            cmmSocket.close();
                            cmmSocket = null;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        break;
                    } else {
                        // Each failure under the limit releases the board state, waits 200 ms, and
                        // posts EventReconnect(1) and EventOffline. cmmSocket is left as it is, so
                        // the next pass finds it not live and closes it, and the pass after that
                        // connects again.
                        if (reconnectCount <= reconnectNum) {
                            TeacherControlData.getData().releaseBoard();
                            reconnectCount++;
                            try {
                                sleep(200L);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            EventBus.getDefault().post(new EventReconnect(1));
                            EventBus.getDefault().post(new EventOffline(true));
                        } else {
                            // When the retries are used up, the connection is marked down, the
                            // loop stops, and EventReconnect(2) is posted.
                            setConnected(false);
                            isRunning = false;
                            EventBus.getDefault().post(new EventReconnect(2));
                            break;
                        }

                    }

                }
            }
            // Only the current connect thread triggers the full teardown; a thread that
            // stopConnectThread is stopping no longer matches, because the field was nulled first.
            if (connectThread == this) {
                stopConnect();
            }
            Log.d(TAG, "ConnectThread run is over");
        }
    }

    /**
     * The dialog is created on first need and reused by later blocked sends.
     */
    private MutualHintDialog mutualHintDialog;

    /**
     * This returns true only when a write completed. It returns false when not running, when there
     * is no socket, when the authorization check blocks the send, or on any exception. A non-null
     * data must be UTF-8 JSON that parses into CommandData.
     */
    public boolean sendData(byte[] data) {
        boolean flag = false;
        if (isRunning && cmmSocket != null) {
            try {
                if (data != null) {
                    Debug.d("MainSocket", "sendData  start...");
                    isSending = true;
                    Debug.d(TAG, "sendData ...   " + new String(data, "UTF-8"));
                    Gson gson = new Gson();
                    CommandData commandData = gson.fromJson(new String(data, "UTF-8"), CommandData.class);

                    int command = commandData.getCommand();

                    Debug.d(TAG, "sendData: command = " + command);
                    ClassSuperBean classSuperBean = TeacherControlData.getData().getCurrentClass();
                    if(classSuperBean!=null) {
                        try{
                            // For a class that is not authorized, commands matched by
                            // Comparison.isInclude show the dialog and return false without
                            // writing anything.
                            if (!classSuperBean.isAuthorized() && Comparison.isInclude(command)) {
                                if (mutualHintDialog == null) {
                                    mutualHintDialog = new MutualHintDialog(GlobalApplication.getContext(), true);
                                    // The dialog is built from the application context rather than
                                    // an Activity, so it is given a toast window type.
                                    mutualHintDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                                    mutualHintDialog.setMessage(" 互动课堂没有授权不能进行该操作  ");
                                    mutualHintDialog.setOkOnclickListener(new MutualHintDialog.OkOnclickListener() {
                                        @Override
                                        public void confirm() {
                                            mutualHintDialog.dismiss();
                                        }
                                    });

                                }
                                mutualHintDialog.show();
                                return flag;

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            MobclickAgent.reportError(GlobalApplication.getContext(), " error : " + e.toString());
                            ToastUtil.showOnlyOnceMessage(" 互动课堂没有授权不能进行该操作  ");
                            return flag;
                        }


                    }
                    ops = cmmSocket.getOutputStream();
                    Debug.d(TAG, "sendData: isOverMakeSecret = " + isOverMakeSecret);

                    long time;
                    // In encrypted mode, the length header carries the ciphertext length, not the
                    // length of the original data.
                    if (isOverMakeSecret) {
                        byte[] byte_data = DecryptUtils.desCrypto(data, "DESKEY00", "DESIV000");
                        byte[] data_length = NetUtil.int2byteArray_spin(byte_data.length);
                        Debug.d(TAG, "sendData: dataLength = " + byte_data.length);
                        time = System.currentTimeMillis();
                        ops.write(data_length);
                        ops.write(byte_data);
                    } else {

                        byte[] data_length = NetUtil.int2byteArray_spin(data.length);
                        Debug.d(TAG, "sendData: dataLength = " + data.length);
                        time = System.currentTimeMillis();
                        ops.write(data_length);
                        ops.write(data);
                    }
                        Debug.d("MainSocket", "sendData over time..." + (System.currentTimeMillis() - time));
                    isSending = false;
                } else {
                    Debug.d(TAG, "sendData   null..." + cmmSocket.isConnected());
                    // A header-only frame is skipped while a payload is being written.
                    if (!isSending) {

                        ops = cmmSocket.getOutputStream();
                        if (isOverMakeSecret) {
                            // The header value is chosen by mode: plain mode writes 0; encrypted
                            // mode writes -2 when pcVersion < 2200, and otherwise -3 once per new
                            // socket and -2 after that. With pcVersion 2200, the first heartbeat
                            // after connecting writes -3 and each one after writes -2.
                            if (NewVersion.pcVersion < 2200) {
                                Debug.d(TAG, "sendData   null 2.1  ...." + cmmSocket.isConnected());
                                ops.write(NetUtil.int2byteArray_spin(-2));
                            } else {
                                Debug.d(TAG, "sendData   null 2.2  ...." + cmmSocket.isConnected() + " isFirstSend=" + isFirstSend);
                                if (isFirstSend) {
                                    ops.write(NetUtil.int2byteArray_spin(-3));
                                    isFirstSend = false;
                                } else {
                                    ops.write(NetUtil.int2byteArray_spin(-2));
                                }
                            }
                        } else {
                            ops.write(NetUtil.int2byteArray_spin(0));
                        }
                        ops.flush();
                        Debug.d(TAG, "sendData   null...over");
                    }
                }
                tcp_send_exception_count = 0;
                flag = true;
            } catch (Exception e) {
                Debug.d(TAG, "sendData..." + e.toString());
                isSending = false;
                // The counter runs from 0 up to 11 over failures 1 to 11. The twelfth consecutive
                // failure resets it and drops cmmSocket without closing it, so the next pass of
                // ConnectThread opens a new socket.
                if (tcp_send_exception_count <= 10) {
                    tcp_send_exception_count++;
                } else {
                    tcp_send_exception_count = 0;
                    if (cmmSocket != null) {
                        Debug.d(TAG, "line 452 连接中断，请检查网络环境");
                        cmmSocket = null;
                    }
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }


    /**
     * This reports the framing mode chosen for the current socket.
     */
    public boolean isOverMakeSecret() {
        return isOverMakeSecret;
    }
}
