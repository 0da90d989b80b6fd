/*
 * Provides the base for an upload client that talks to a host at a set IP and port. A subclass
 * implements runUploadThread to open cmmSocket and ops and send the file, while RecvThread reads
 * framed replies from the same socket. The progress and outcome methods post messages to a
 * Handler, which passes them to the registered OnUploadListener on the Handler's thread. Replies
 * are decoded as strict UTF-8 text or, if that fails, decrypted with DecryptUtils before they
 * reach onResult. stopUpload ends the read loop and closes the shared streams and socket.
 */
package com.cylalix.eschoolbag.teachercontroller.uploadfile;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.service.StackMsgUtil;
import com.cylalix.eschoolbag.teachercontroller.util.DecryptUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class UploadManager {
    /**
     * The constructor replaces this with the subclass's simple name, so later log lines carry the
     * concrete class name.
     */
    protected String TAG = "UploadManager";

    /**
     * These are the message codes handled by the Handler in initHandler; each one maps to one
     * OnUploadListener callback.
     */
    private static final int MSG_START = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_EOORO = 3;
    private static final int MSG_SENDSUCCESS = 4;
    private static final int MSG_SUCCESS = 5;
    private static final int MSG_RESULT = 6;

    /**
     * The constructor sets the target and file fields, and runUploadThread reads them on the
     * upload thread.
     */
    protected String IP;
    protected int PORT;
    protected String fileUrl;
    protected String fileName;
    protected String fileExt;

    /**
     * Runs on UploadThread. RecvThread can only read replies once this method has set cmmSocket to
     * a connected socket.
     */
    public abstract void runUploadThread();

    private OnUploadListener listener;
    private Handler mHandler;


    private UploadThread uploadThread;
    private RecvThread recvThread;

    protected Socket cmmSocket = null;
    protected OutputStream ops = null;


    /**
     * This is the loop flag for RecvThread, and only stopUpload clears it. Nothing sets it back to
     * true, so a receive thread started after stopUpload leaves its loop at once.
     */
    private boolean isComnConntent = true;
    /**
     * RecvThread sets this from cmmSocket, and stopUpload closes it.
     */
    private InputStream ips;

    public UploadManager(String teacherIp, int uploadPort, String fileUrl, String fileName, String fileExt) {
        // The Handler is made first so that callbacks can be posted once construction ends. The
        // no-argument Handler binds to the calling thread's Looper, so the constructor must run on
        // a Looper thread.
        initHandler();
        setIPAndPort(teacherIp, uploadPort);
        setUploadFile(fileUrl, fileName, fileExt);
        // This runs last, so the log lines from the two setters above still use the default tag.
        TAG = getClass().getSimpleName();
    }

    public void setOnUploadListener(OnUploadListener listener) {
        this.listener = listener;
    }

    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // When no listener is registered, each message is dropped without effect.
                switch (msg.what) {
                    case MSG_START:
                        if (listener != null) {
                            listener.onStart();
                        }
                        break;
                    case MSG_PROGRESS:

                        final int currentSize = msg.arg1;
                        final int totalSize = msg.arg2;
                        if (listener != null) {
                            listener.onProgress(currentSize, totalSize);
                        }

                        break;
                    case MSG_EOORO:
                        if (listener != null) {
                            listener.onError((String) msg.obj);
                        }
                        break;

                    case MSG_SENDSUCCESS:
                        if (listener != null) {
                            listener.onSendSuccess();
                        }
                        break;

                    case MSG_SUCCESS:
                        if (listener != null) {
                            listener.onSuccess();
                        }

                        break;
                    case MSG_RESULT:
                        if (listener != null) {
                            listener.onResult((String) msg.obj);
                        }
                        break;
                }
            }
        };
    }

    public void setIPAndPort(String IP, int port) {
        Log.d(TAG, "setIPAndPort: ip=" + IP + " port=" + port);
        this.IP = IP;
        this.PORT = port;
    }

    public void setUploadFile(String fileUrl, String fileName, String fileExt) {
        Debug.d(TAG, "setUploadFile: fileUrl=" + fileUrl + " fileName=" + fileName + " fileExt=" + fileExt);
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.fileExt = fileExt;
    }


    /**
     * Both threads start together. Until the subclass sets cmmSocket, RecvThread keeps passing
     * through its loop and reads nothing.
     */
    public void startUpload() {

        startUploadThread();
        startRecvThread();
    }


    /**
     * Clearing the thread references lets the start methods create new threads later. The running
     * threads are not interrupted; closing the socket makes their blocked reads throw instead.
     */
    public void stopUpload() {
        uploadThread = null;
        isComnConntent = false;
        recvThread = null;

        try {
            if (ops != null) {
                ops.close();
                ops = null;
            }
            if (ips != null) {
                ips.close();
                ips = null;
            }
            if (cmmSocket != null) {
                cmmSocket.close();
                cmmSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected abstract void onStop();

    /**
     * These methods can be called from any thread, because they only post to mHandler and the
     * listener runs on the Handler's thread.
     */
    public void onStart() {
        mHandler.sendEmptyMessage(MSG_START);
    }

    public void onProgress(int currentSize, int totalSize) {
        Message msg = new Message();
        msg.what = MSG_PROGRESS;
        // arg1 and arg2 carry the current and total sizes as ints.
        msg.arg1 = currentSize;
        msg.arg2 = totalSize;
        mHandler.sendMessage(msg);
    }

    public void onError(String e) {
        Message msg = new Message();
        msg.what = MSG_EOORO;
        msg.obj = e;
        mHandler.sendMessage(msg);
    }

    public void onSendSuccess() {
        mHandler.sendEmptyMessage(MSG_SENDSUCCESS);
    }


    public void onSuccess() {
        mHandler.sendEmptyMessage(MSG_SUCCESS);
    }

    public void onResult(String result) {
        Message msg = new Message();
        msg.what = MSG_RESULT;
        msg.obj = result;
        mHandler.sendMessage(msg);
    }


    private void startUploadThread() {
        Debug.d(TAG, "startUploadThread: ");
        // The null check stops a second upload thread from starting while a reference is held.
        if (uploadThread == null) {
            uploadThread = new UploadThread();
            uploadThread.start();
        }
    }

    class UploadThread extends Thread {
        @Override
        public void run() {
            super.run();
            runUploadThread();
        }
    }

    public void startRecvThread() {
        if (recvThread == null) {
            Debug.d(TAG, "recvThread start ...");
            recvThread = new RecvThread();
            recvThread.start();
        }
    }

    public class RecvThread extends Thread {
        @Override
        public void run() {

            Debug.d(TAG, "RecvThread start ...");
            while (isComnConntent) {
                try {
                    int availableLength = 0;
                    try {
                        // ips is refreshed only while the socket is connected and open; otherwise
                        // the previous stream is kept.
                        if (null != cmmSocket) {
                            if (cmmSocket.isConnected() && !cmmSocket.isClosed()) {
                                ips = cmmSocket.getInputStream();
                            }
                        }
                        // When no bytes are waiting, this pass ends and the loop polls again.
                        availableLength = ips.available();
                        if (availableLength == 0) {
                            continue;
                        }
                    } catch (IOException e1) {
                        onError("上传出错");
                        Debug.d(TAG, e1.toString() + "   " + StackMsgUtil.getStackMsg(e1));
                        stopUpload();
                        continue;
                    }


                    // frame: 2-byte header, 4-byte little-endian length, then payload
                    int len = 0;
                    byte[] bufFile = new byte[4];
                    // The two header bytes are read and discarded. readFully blocks until all six
                    // header bytes arrive.
                    if (ips != null) {
                        byte[] head = new byte[2];
                        DataInputStream in = new DataInputStream(ips);
                        in.readFully(head);
                        in.readFully(bufFile);
                        // For example, length bytes 10 00 00 00 give a payload of 16 bytes.
                        len = toInt(bufFile);
                    }


                    // A zero length, or a negative one from a top byte of 0x80 or more, skips the
                    // payload read.
                    if (len > 0) {
                        Log.d(TAG, "len..." + len);
                        int i = 0;
                        int index;
                        ByteArrayOutputStream command = new ByteArrayOutputStream();


                        // Reads in chunks of at most 8192 bytes. For a length of 20000 the
                        // requests are 8192, 8192 and 3616 bytes, and a short read just repeats
                        // the loop for the rest.
                        while (i < len) {
                            byte[] bt;
                            if (len - i > 8192) {
                                bt = new byte[8192];
                            } else {
                                bt = new byte[len - i];
                            }
                            index = ips.read(bt);
                            if (index != -1) {
                                command.write(bt, 0, index);
                                i += index;
                            } else {
                                // An end of stream in the middle of a payload drops the frame; the
                                // outer catch only logs it.
                                throw new IOException("connection closed");
                            }
                        }
                        command.close();
                        byte[] in = command.toByteArray();
                        String result = null;

                        try {
                            // A decoder from newDecoder reports malformed input by default, so
                            // bytes that are not valid UTF-8 throw and go to the decryption branch
                            // below.
                            result = Charset.forName("utf-8").newDecoder().decode(ByteBuffer.wrap(in)).toString();
                            Debug.d(TAG, "未加密...0 " + result);
                            if (null != result) {
                                // Empty text is never passed to onResult.
                                if (result.length() > 0) {
                                    onResult(result);
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Debug.d(TAG, "des...0 " + e.toString());
                                // Decrypts with a fixed key and IV. If decryption or decoding
                                // fails, the frame is silently discarded.
                                String desString = new String(DecryptUtils.decrypt(in, "<DES_KEY>", "<DES_IV>"), "utf-8");
                                result = desString;
                                Debug.d(TAG, "des...1 " + result);
                                if (null != result) {
                                    if (result.length() > 0) {
                                        onResult(result);
                                    }
                                }
                            } catch (Exception e1) {
                            }
                        }
                        Debug.d(TAG, "result..." + result);
                    }
                } catch (Exception e) {
                    Debug.d(TAG, "recv eorr  ..." + StackMsgUtil.getStackMsg(e) + "   " + e.toString());
                }
            }
        }
    }

    /**
     * Joins two arrays into one, for example {1,2} and {3} give {1,2,3}.
     */
    public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] data = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, data, 0, byte_1.length);
        System.arraycopy(byte_2, 0, data, byte_1.length, byte_2.length);
        return data;
    }

    /**
     * Copies subSize bytes starting at startindex. It throws if that range runs past the end of
     * src.
     */
    protected byte[] splitAry(byte[] src, int startindex, int subSize) {
        byte[] data = new byte[subSize];
        System.arraycopy(src, startindex, data, 0, subSize);
        return data;
    }

    /**
     * Callbacks arrive on the thread that owns mHandler, not on the upload or receive threads.
     */
    public interface OnUploadListener {
        void onStart();

        void onProgress(int currentSize, int totalSize);

        void onError(String e);

        void onSendSuccess();

        void onSuccess();

        void onResult(String result);

    }

    /**
     * Reads the bytes as little-endian: byte i is shifted left by 8*i. For example, {01,02,00,00}
     * gives 0x0201, which is 513.
     */
    public static int toInt(byte[] bRefArr) {
        int iOutcome = 0;
        byte bLoop;

        for (int i = 0; i < bRefArr.length; i++) {
            bLoop = bRefArr[i];
            iOutcome += (bLoop & 0xFF) << (8 * i);
        }

        return iOutcome;
    }
}
