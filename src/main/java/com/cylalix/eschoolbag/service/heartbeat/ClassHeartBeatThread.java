package com.cylalix.eschoolbag.service.heartbeat;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.StackMsgUtil;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.util.Debug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class ClassHeartBeatThread extends Thread {
    private String TAG = "ClassHeartBeatThread";
    /**
     * Read by the run loop and both helper loops; clearing it makes each loop exit at its next
     * check.
     */
    private boolean isClassHeartBeatThreadRunning = true;

    private Context mContext;
    private OnClassHeartBeatListener listener;
    private MulticastSocket multicastSocket_ClassHeartBeat;

    /**
     * Created once per run() and nulled in its finally block, so a later run spawns fresh helpers.
     */
    private Thread udp_revThread = null;
    private Thread multicastSendThread = null;
    /**
     * Thread that executes run(); it starts as this object and is replaced by a new wrapper once
     * it has terminated.
     */
    private Thread runner = this;
    /**
     * Time of the last multicast beat, or of the start of the current wait; the sender thread
     * measures the 3 s silence from it.
     */
    private long revstarttime = 0;
    /**
     * Maps class IP to interactive id, used to notice when an IP starts reporting a different
     * class.
     */
    private ConcurrentHashMap<String, String> mClassIPMap = new
            ConcurrentHashMap<String, String>();
    /**
     * Maps interactive id to class bean; concurrent because both receive threads write it while
     * the listener reads it.
     */
    private Map<String, ClassSuperBean> mClassCacheMap = new ConcurrentHashMap<String,
            ClassSuperBean>();

    public ClassHeartBeatThread(Context context) {
        mContext = context;
    }

    public void setListener(OnClassHeartBeatListener newListener) {
        listener = newListener;
    }

    /**
     * Sets the flag before the alive check, so a start issued while the previous run is still
     * looping only cancels a pending stop instead of starting a second run.
     */
    public void startThread() {
        Log.d(TAG, "startThread");
        isClassHeartBeatThreadRunning = true;
        // A Thread can only be started once, so after run() has ended it runs again on a new one.
        if (!runner.isAlive()) {
            if (runner.getState() == State.TERMINATED) {
                runner = new Thread(this);
            }
            runner.start();
        }
    }

    /**
     * Only clears the flag; run()'s finally block closes the main socket once its loop ends.
     */
    public void stopThread() {
        setRunning(false);
    }

    @Override
    public void run() {
        try {
            udp_revThread = null;
            multicastSendThread = null;
            multicastSocket_ClassHeartBeat = MulticastUtil.initMulticast("238.9.1.5", 9916);
            // nextInt(35000) gives 0 to 34999, the modulo by 5001 folds that into 0 to 5000, and
            // adding 30000 yields a port from 30000 to 35000; for example 12345 % 5001 = 2343
            // gives 32343. The port stays fixed for this run and is the value the sender
            // announces.
            final int local_UdpPort = new Random().nextInt(35000) % (35001 - 30000) + 30000;
            final String local_Ip = MulticastUtil.getLocalIpAddress(mContext);


            while (isClassHeartBeatThreadRunning) {
                if (multicastSocket_ClassHeartBeat != null && !multicastSocket_ClassHeartBeat
                        .isClosed()) {
                    // Stamped before each wait, so the sender stays quiet during the first 3 s of
                    // every wait.
                    revstarttime = System.currentTimeMillis();
                    if (null == udp_revThread) {
                        // The socket is bound lazily inside the loop, so a failed bind throws
                        // IOException, gets logged and is retried on the next pass.
                        udp_revThread = new Thread() {
                            DatagramSocket rev_ds = null;

                            public void run() {
                                super.run();
                                while (isClassHeartBeatThreadRunning) {
                                    try {
                                        if (null == rev_ds) {
                                            InetSocketAddress socketAddress = new
                                                    InetSocketAddress(local_Ip,
                                                    local_UdpPort);
                                            rev_ds = new DatagramSocket(socketAddress);
                                        }
                                        Log.i(TAG, "result UDP start " + local_UdpPort);
                                        // 64 KB holds any UDP payload, so no datagram is
                                        // truncated.
                                        byte[] data = new byte[1024 * 64];
                                        DatagramPacket dp = new DatagramPacket(data, data.length);
                                        rev_ds.receive(dp);

                                        // Decoded here only for the log; deal decodes the bytes
                                        // again itself.
                                        String result = new String(data, 0, dp.getLength(), "GB2312");
                                        Log.i(TAG, "result UDP " + result);
                                        deal(data, dp);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Log.d(TAG, "run: udp_revThread IOException " + e.toString());
                                    }
                                }
                            }
                        };
                        udp_revThread.start();
                    }
                    if (null == multicastSendThread) {
                        multicastSendThread = new Thread() {
                            public void run() {
                                super.run();
                                MulticastSocket multicastSocket_SendBeat = MulticastUtil
                                        .initMulticast
                                                ("238.9.1.8", 9918);
                                while (isClassHeartBeatThreadRunning) {
                                    if (multicastSocket_SendBeat != null &&
                                            !multicastSocket_SendBeat.isClosed()) {
                                        // Announces only while the current multicast wait has
                                        // lasted over 3000 ms: a wait begun at t=10000 triggers
                                        // sends from t=13001 on, once per second, until a beat
                                        // resets revstarttime.
                                        if (System.currentTimeMillis() - revstarttime > 3000) {
                                            // The payload is just the decimal port, such as
                                            // "32343".
                                            String content = "" + local_UdpPort;
                                            try {
                                                byte[] buf = content.getBytes("GB2312");
                                                // 创建一个数据报用来发送
                                                DatagramPacket datagramPacket = new DatagramPacket
                                                        (buf, buf.length);
                                                // 设置主机号
                                                datagramPacket.setAddress(InetAddress.getByName
                                                        ("238.9.1.8"));
                                                // 设置端口号
                                                datagramPacket.setPort(9918);
                                                // 发送
                                                multicastSocket_SendBeat.send(datagramPacket);
                                                Log.i(TAG, "send...发送组播出去" + content);
                                                // Inside the try, so an interrupt during the pause
                                                // is only printed.
                                                sleep(1000);
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    } else {
                                        // Reopens the sending socket whenever it is null or
                                        // closed.
                                        multicastSocket_SendBeat = MulticastUtil.initMulticast
                                                ("238.9.1.8",
                                                        9918);
                                    }
                                }
                            }
                        };
                        multicastSendThread.start();
                    }
                    long starttime = System.currentTimeMillis();
                    byte[] data = new byte[1024 * 64];
                    try {

                        DatagramPacket dp = new DatagramPacket(data, data.length);
                        try {
                            Log.i(TAG, "开始接收 组播。。。。" + multicastSocket_ClassHeartBeat
                                    .getReceiveBufferSize());
                            // Blocks until a beat arrives; any exception here is caught below, and
                            // the socket is reopened before the next pass.
                            multicastSocket_ClassHeartBeat.receive(dp);
                            Log.i(TAG, "心跳来自组播。。。。");
                            // Refreshed on success, so the sender stays silent while beats keep
                            // arriving.
                            revstarttime = System.currentTimeMillis();
                            deal(data, dp);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "time outime" + (System.currentTimeMillis() -
                                    starttime));
                            Log.i(TAG, "udp eorr..." + StackMsgUtil.getStackMsg(e));
                            multicastSocket_ClassHeartBeat = MulticastUtil.initMulticast("238.9" +
                                    ".1.5", 9916);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "time outime" + (System.currentTimeMillis() -
                                starttime));
                        Log.i(TAG, "udp eorr..." + StackMsgUtil.getStackMsg(e));
                        multicastSocket_ClassHeartBeat = MulticastUtil.initMulticast("238.9.1.5",
                                9916);
                    }
                } else {
                    // Tries to open the socket again on every pass until it succeeds.
                    multicastSocket_ClassHeartBeat = MulticastUtil.initMulticast("238.9.1.5",
                            9916);
                    Log.d(TAG, "run: multicastSocket_ClassHeartBeat = null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "*eorr........" + e.toString());
        } finally {
            // Leaves the group and closes the main socket; the helper threads are not stopped here
            // and only watch the flag cleared below.
            Log.i(TAG, "finally........" + isClassHeartBeatThreadRunning);
            try {
                MulticastUtil.closeMulticast(multicastSocket_ClassHeartBeat, "238.9.1.5");
                udp_revThread = null;
                multicastSendThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After this, startThread's isAlive() check is false, and it runs run() on a new thread.
            isClassHeartBeatThreadRunning = false;
            udp_revThread = null;
            multicastSendThread = null;
        }
        Log.i(TAG, "ClassHeartBeatThread is over!");
    }

    /**
     * Tries the bytes first as GB2312 JSON and, if decoding or parsing throws, as the output of
     * xor decoded as GBK. When both fail, or Gson returns null, setClassIp throws
     * NullPointerException, the outer catch logs it and the packet is dropped.
     */
    public void deal(byte[] data, DatagramPacket dp) {
        try {
            Gson gson = new Gson();
            ClassSuperBean classInfoBean = null;
            Log.i(TAG, "IP。。。" + MulticastUtil.getServiceIPAddress(dp));
            try {
                String result = new String(data, 0, dp.getLength(), "GB2312");
                Log.i(TAG, "收到数据。。。" + result);
                classInfoBean = gson.fromJson(result, ClassSuperBean.class);
            } catch (Exception e) {
                try {
                    String result = new String(xor(data, dp.getLength()), "gbk");
                    Log.i(TAG, data.length + "  DES..." + result);
                    classInfoBean = gson.fromJson(result, ClassSuperBean.class);
                } catch (Exception e1) {
                    Log.i(TAG, "@eorr........心跳 e1 " + e1.toString() +
                            StackMsgUtil.getStackMsg(e1));
                }
            }
            // The sender address from the packet overrides any IP in the payload, tying each class
            // to where its beat came from.
            classInfoBean.setClassIp(MulticastUtil.getServiceIPAddress(dp));
            resolveClassHeartBeat(classInfoBean);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "@eorr........" + StackMsgUtil.getStackMsg(e));
        }
    }

    /**
     * If this IP last reported a different id, the old id's entry is dropped. A known id only has
     * its live time refreshed, so other fields in the new beat are ignored; an unknown id is
     * stored with the current time. Only index and number-format errors are handled here; anything
     * else, such as the NullPointerException ConcurrentHashMap throws for a null id, propagates to
     * deal's catch.
     */
    private void resolveClassHeartBeat(ClassSuperBean result) {
        try {
            String classID = result.getInteractiveId();
            String classIp = result.getClassIp();
            //检测IP 是否变化
            try {
                String tempid = mClassIPMap.get(classIp);
                if (tempid != null) {
                    if (!tempid.equals(classID)) {
                        mClassCacheMap.remove(tempid);
                    }
                }
            } catch (Exception e) {
            }
            mClassIPMap.put(classIp, classID);
            if (mClassCacheMap.containsKey(classID)) {
                ClassSuperBean classInfoBean = mClassCacheMap.get(classID);
                classInfoBean.setLastLiveTime(System.currentTimeMillis());
            } else {
                result.setLastLiveTime(System.currentTimeMillis());
                mClassCacheMap.put(classID, result);
                Log.i(TAG, "新增班级 classIp " + classIp + ",classID " + classID);
            }
            if (null != listener) {
                listener.onSetClassHeartBeatMap(mClassCacheMap);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Debug.e(e.getMessage());
        } catch (NumberFormatException e) {
            Debug.e(e.getMessage());
        }
    }

    /**
     * Drops the last 7 bytes and inverts every remaining bit with XOR 0xff: a 10-byte packet gives
     * 3 bytes, and 0x00 becomes 0xff. A zero length means the whole buffer. A length of 7 bytes or
     * fewer returns null, which makes the GBK decoding in deal throw.
     */
    public byte[] xor(byte[] src, int sumLength) throws Exception {
        if (sumLength == 0) {
            sumLength = src.length;
        }
        byte[] result = null;
        if (sumLength > 7) {
            result = new byte[sumLength - 7];
            for (int i = 0; i < sumLength - 7; i++) {
                result[i] = (byte) (src[i] ^ 0xff);
            }
        }
        return result;
    }

    public void setRunning(boolean flag) {
        isClassHeartBeatThreadRunning = flag;
    }

    /**
     * Only drops the reference; the run loop's else branch then opens a new socket on its next
     * pass.
     */
    public void releaseClassHeartBeat() {
        multicastSocket_ClassHeartBeat = null;
    }

    /**
     * Returns the live cache, not a copy.
     */
    public Map<String, ClassSuperBean> getClassCacheMap() {
        return mClassCacheMap;
    }

    public ConcurrentHashMap<String, String> getClassIPMap() {
        return mClassIPMap;
    }

    public void releaseClassCacheMap() {
        if (mClassCacheMap != null) {
            mClassCacheMap.clear();
        }
    }

    /**
     * Called from whichever receive thread accepted a beat, with the live cache.
     */
    public interface OnClassHeartBeatListener {
        void onSetClassHeartBeatMap(Map<String, ClassSuperBean> map);
    }
}
