/*
 * Turns scanned QR text into a classroom connection. handlerResult parses the JSON into a
 * ScanCodeBean, and handlerCode checks the port and stores the ip, port and list of fallback
 * addresses in fields. connectNew then starts a ScanConnectThread whose callbacks parse the reply
 * and post numbered messages to a Handler on the main looper. That Handler dismisses the shared
 * waiting dialog, closes the thread and either reports the class to the listener or shows a toast
 * or hint dialog. On a network error the failed address is dropped and the first remaining address
 * is tried, until the list runs out.
 */
package com.cylalix.eschoolbag.teachercontroller.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanterel.analytics.Debug;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.mainsocket.ScanConnectThread;
import com.cylalix.eschoolbag.service.model.ScanRevData;
import com.cylalix.eschoolbag.teachercontroller.bean.ScanCodeBean;
import com.cylalix.eschoolbag.teachercontroller.dialog.CommonHintDialog;
import com.cylalix.eschoolbag.teachercontroller.dialog.WaitingDialog;

import java.util.Iterator;
import java.util.List;

/**
 * 集中处理扫码连接（新的和老的连接方式）以及heartbeat的回射
 */
public class ScanHandler {

    private final String TAG = "ScanHandler";

    /**
     * Activity used for toasts, both dialogs and the main looper; message 4 can also finish it.
     */
    private Activity mContext;
    private OnScanHandlerListener listener;
    private Handler mHandler;
    private ScanCodeBean codeBean;
    private String scanIp;
    private int scanPort;
    private String scanSsid;
    private Toast toast;
    /**
     * Created lazily by handlerResult or handlerCode and shared by every path. Handler cases 0 to
     * 3 dismiss it without a null check, so they rely on a scan having gone through handlerCode
     * first.
     */
    private WaitingDialog waitDialog;
    private String valuedSsid;

    /**
     * Current connection thread. Handler cases 1 to 3 close it and reset it to null once a final
     * outcome is known.
     */
    private ScanConnectThread scanThread;

    /**
     * Fallback addresses from the scanned code, consumed front to back by onNetError; entries are
     * removed as they fail.
     */
    private List<ScanCodeBean.LocalNetworkInfosBean> localNetworkInfosBeanList;//Ip、ssid群


    public ScanHandler(Activity context) {
        mContext = context;
        initHandler();
    }

    public void setOnScanHandlerListener(OnScanHandlerListener scanListener) {
        this.listener = scanListener;
    }

    /**
     * Ignores null or empty messages, so callers can pass text through without checking it.
     */
    protected void toast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    /**
     * Reuses one Toast instance, so a new message replaces the visible text instead of queueing
     * another toast.
     */
    public void showToast(String text) {
        if (toast == null) {
            toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Entry point for raw decoded QR text. If the text is empty, Gson returns null, and the
     * NullPointerException this causes in handlerCode lands in the same catch block as a parse
     * error.
     */
    public void handlerResult(String result) {
        Debug.d(TAG, "ScanConnectThread handleDecode result=" + result);


        if (waitDialog == null) {
            waitDialog = new WaitingDialog(mContext);
        }
        waitDialog.show();

        // Malformed JSON is printed; the waiting dialog shown above is dismissed and the preview
        // restarted on this path.
        try {
            Gson gson = new Gson();
            ScanCodeBean scanCodeBean = gson.fromJson(result, ScanCodeBean.class);
            handlerCode(scanCodeBean);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onRestartPreview();
            }
            toast("无效二维码");
            waitDialog.dismiss();
        }
    }

    /**
     * Can also be called directly with an already parsed bean. It shows the waiting dialog again,
     * which is a repeat show when handlerResult came first.
     */
    public void handlerCode(ScanCodeBean scanCodeBean) {
        if (waitDialog == null) {
            waitDialog = new WaitingDialog(mContext);
        }
        waitDialog.show();
        codeBean = scanCodeBean;

        scanIp = codeBean.getIp();
        scanPort = codeBean.getPort();

        // Port 0 is the only rejection test on this path; the ip is not checked here.
        if (scanPort == 0) {
            if (listener != null) {
                listener.onRestartPreview();
            }
            toast("无效二维码");
            Debug.d(TAG, "handleDecode: 无效二维码");
            waitDialog.dismiss();
        } else {
            // The initial scanIp comes from the code's own ip field, which need not appear in this
            // list.
            localNetworkInfosBeanList = codeBean.getLocalNetworkInfos();
            // Every scan goes through connectNew; connectOld has no caller in this class.
            connectNew();//总是使用新的连接方式
        }
    }

    /**
     * 新的扫码连接
     */
    private void connectNew() {
        Debug.d(TAG, "connectNew: 新的连接方式 ip= " + scanIp + " port=" + scanPort);
        Debug.d(TAG, "ScanConnectThread scanIp =" + scanIp + " scanPort=" + scanPort + " scanSsid=" + scanSsid);

        // The old reference is simply replaced here; stopping a thread happens only in the Handler
        // cases.
        if (scanThread != null) {
            scanThread = null;
        }


        // A new thread is built on every call, including each retry from onNetError, because a
        // Java Thread can be started only once.
        scanThread = new ScanConnectThread(scanIp, scanPort, null);

        scanThread.setIpPort(scanIp, scanPort);
        scanThread.setComnConntent(true);

        scanThread.setOnScanConnectThreadListener(new ScanConnectThread.OnScanConnectThreadListener() {

            @Override
            public void onResult(String result) {
                Debug.d(TAG, "ScanConnectThread scanThread result=  " + result);
                deal(result);
            }

            // Parses the reply in two stages. First it tries the ScanRevData wrapper: a reply
            // reporting the remote as not started posts message 3 and stops, and a non-null pulse
            // info string replaces result. If the wrapper parse throws, the error is swallowed and
            // the raw reply is parsed directly as the heartbeat.
            public void deal(String result) {
                Debug.d(TAG, "0000000000000000");

                try {
                    Debug.d("eee", "111111111111111");
                    Gson gson = new Gson();
                    try {
                        ScanRevData scanRevData = gson.fromJson(result, ScanRevData.class);
                        Debug.d(TAG, "ScanConnectThread scanThread result= 0       " + scanRevData.toString());
                        if (!scanRevData.isRemoteStarted()) {
                            mHandler.sendEmptyMessage(3);
                            return;
                        }
                        Debug.d(TAG, "12121212121212");
                        if (scanRevData.getPulseInfo() != null) {
                            Debug.d(TAG, "ScanConnectThread scanThread result=teacherHeartBeat  2  ");
                            result = scanRevData.getPulseInfo();
                            Debug.d(TAG, "result=   " + result);
                        }
                    } catch (Exception e) {

                    }

                    try {
                        Debug.d(TAG, "222222222222222222");
                        // Any failure here posts message 4, including the NullPointerException
                        // when Gson returns null for empty input.
                        ClassSuperBean teacherHeartBeat = gson.fromJson(result, ClassSuperBean.class);
                        // Uses scanIp as it is at callback time, which is the address actually
                        // being tried, because onNetError updates it before retrying.
                        teacherHeartBeat.setClassIp(scanIp);
                        Debug.d(TAG, "teacherHeartBeat  =  " + teacherHeartBeat.toString());
                        // Stamps the heartbeat with the receive time in epoch milliseconds.
                        teacherHeartBeat.setLastLiveTime(System.currentTimeMillis());

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = teacherHeartBeat;
                        mHandler.sendMessage(msg);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(4);
                    }
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(4);
                }
            }

            /**
             * 根据 localNetworkInfosBeanList中IP去连接
             * 如果连接失败，清除当前IP，取下一个IP去连接
             * 如果localNetworkInfosBeanList 空了，结束连接
             */
            @Override
            public void onNetError() {
                Debug.d("remove last connect ip " + scanIp);
                if (localNetworkInfosBeanList != null && !localNetworkInfosBeanList.isEmpty()) {
                    // Removes the first entry whose ip matches scanIp. An entry with an empty ip
                    // matches only an empty scanIp, which also keeps a null entry ip from being
                    // dereferenced.
                    Iterator<ScanCodeBean.LocalNetworkInfosBean> iterator = localNetworkInfosBeanList.iterator();
                    while (iterator.hasNext()) {
                        ScanCodeBean.LocalNetworkInfosBean bean = iterator.next();
                        if (TextUtils.isEmpty(bean.getIp()) ? TextUtils.isEmpty(scanIp) : bean.getIp().equals(scanIp)) {
                            // Removing through the list and not the iterator works only because
                            // the loop breaks straight away; continuing to iterate would throw
                            // ConcurrentModificationException.
                            localNetworkInfosBeanList.remove(bean);
                            Debug.d("remove finish");
                            break;
                        }
                    }
                }

                Debug.d("judge the list isEmpty");
                // Example: the code's ip is X and the list is [A, B]. X fails, nothing is removed
                // and A is tried; A fails, is removed and B is tried; B fails, is removed, and the
                // empty list posts message 2.
                if (localNetworkInfosBeanList != null && !localNetworkInfosBeanList.isEmpty()) {
                    ScanCodeBean.LocalNetworkInfosBean tempBean = localNetworkInfosBeanList.get(0);
                    scanIp = tempBean.getIp();
                    // The ssid is only recorded for logging; the connection uses the ip and port
                    // alone.
                    scanSsid = tempBean.getSsid();
                    Debug.d(" ok , it is not empty , the new ip is " + scanIp);
                    connectNew();
                } else {
                    Debug.d("well done, it is empty!");
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
        // A failure to start is only logged and no message is posted.
        try {
            scanThread.start();
        } catch (Exception e) {
            Debug.d(TAG, "connectNew: " + e.toString());
        }
    }

    /**
     * 老的连接
     */
    private void connectOld() {
        // This path rejects an empty ip rather than port 0.
        if (TextUtils.isEmpty(scanIp)) {
            if (listener != null) {
                listener.onRestartPreview();
            }
            toast("无效二维码");
            waitDialog.dismiss();
        } else {

            Log.d(TAG, "ScanConnectThread scanIp =" + scanIp + " scanPort=" + scanPort + " scanSsid=" + scanSsid);

            // Unlike connectNew, an existing thread is reused and only retargeted with setIpPort.
            if (scanThread == null) {
                scanThread = new ScanConnectThread(scanIp, scanPort, null);

            }
            scanThread.setIpPort(scanIp, scanPort);

            scanThread.setComnConntent(true);

            scanThread.setOnScanConnectThreadListener(new ScanConnectThread.OnScanConnectThreadListener() {

                @Override
                public void onResult(String result) {
                    Log.d(TAG, "ScanConnectThread scanThread result=  " + result);
                    deal(result);
                }

                public void deal(String result) {
                    Log.d(TAG, "0000000000000000");

                    try {
                        Log.i("eee", "111111111111111");
                        Gson gson = new Gson();
                        try {
                            ScanRevData scanRevData = gson.fromJson(result, ScanRevData.class);
                            Log.d(TAG, "ScanConnectThread scanThread result= 0       " + scanRevData.toString());
                            if (!scanRevData.isRemoteStarted()) {
                                mHandler.sendEmptyMessage(3);
                                return;
                            }
                            Log.d(TAG, "12121212121212");
                            if (scanRevData.getPulseInfo() != null) {
                                Log.d(TAG, "33333333333333");
                                Log.d(TAG, "ScanConnectThread scanThread result=teacherHeartBeat  2  ");
                                result = scanRevData.getPulseInfo();
                                Log.d(TAG, "result=   " + result);
                            }
                        } catch (Exception e) {

                        }
                        try {
                            ClassSuperBean teacherHeartBeat = gson.fromJson(result, ClassSuperBean.class);
                            teacherHeartBeat.setClassIp(scanIp);
                            teacherHeartBeat.setLastLiveTime(System.currentTimeMillis());

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = teacherHeartBeat;
                            mHandler.sendMessage(msg);
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(4);
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(4);
                    }
                }

                // There are no fallback addresses here; any network error posts message 2 at once.
                @Override
                public void onNetError() {
                    mHandler.sendEmptyMessage(2);
                }
            });
            // Avoids calling start on a thread that is already running.
            if (!scanThread.isAlive()) {
                scanThread.start();
            }

        }
    }

    private void initHandler() {
        // Bound to the main looper, so toasts, dialogs and listener calls run on the UI thread
        // whichever thread posts the message.
        mHandler = new Handler(mContext.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Codes: 0 is connection failure with a preview restart, 1 is success carrying
                    // a ClassSuperBean, 2 means every address failed, 3 means the remote is
                    // offline, and 4 means the reply was unreadable.
                    case 0:
                        if (listener != null) {
                            listener.onRestartPreview();
                        }
                        toast("连接失败，请检查网络设置。");
                        waitDialog.dismiss();
                        break;
                    case 1:
                        // The thread is closed before the listener is told, so the listener never
                        // sees a live scan connection.
                        if (scanThread != null) {
                            scanThread.closeThead();
                            scanThread = null;
                        }
                        ClassSuperBean curInfo = (ClassSuperBean) msg.obj;
                        waitDialog.dismiss();
                        if (listener != null) {
                            listener.onLoginClass(curInfo);
                        }

                        break;
                    // Unlike case 0, cases 2 and 3 do not ask the listener to restart the preview.
                    case 2:
                        waitDialog.dismiss();

                        if (scanThread != null) {
                            scanThread.closeThead();
                            scanThread = null;
                        }
                        toast("连接失败，请检查网络设置。");
                        break;
                    case 3:
                        waitDialog.dismiss();
                        if (scanThread != null) {
                            scanThread.closeThead();
                            scanThread = null;
                        }
                        toast("目前PC处于离线模式，不支持使用，请重启互动课堂。");
                        break;
                    case 4:
                        // This is the only case with a null check on the dialog.
                        if (waitDialog != null) {
                            waitDialog.dismiss();

                        }

                        final CommonHintDialog mCommonHintDialog = new CommonHintDialog(mContext);
                        mCommonHintDialog.setMessage("请使用v2.3.2及以下版本的互动课堂");
                        mCommonHintDialog.setOneButton();
                        mCommonHintDialog.setOnHintDialogListener(new CommonHintDialog.OnHintDialogListener() {
                            @Override
                            public void onConfirm() {
                                mCommonHintDialog.dismiss();
                                // Confirming closes the hint and finishes the whole Activity;
                                // cancel only closes the hint.
                                mContext.finish();
                            }

                            @Override
                            public void onCancle() {
                                mCommonHintDialog.dismiss();
                            }
                        });
                        mCommonHintDialog.show();
                        break;
                }
            }
        };
    }

    /**
     * onLoginClass receives the heartbeat with its class ip and last live time already set.
     * onRestartPreview is called whenever a scan is rejected, so scanning can resume.
     */
    public interface OnScanHandlerListener {
        void onLoginClass(ClassSuperBean classBean);

        void onRestartPreview();

        void onFinish();
    }
}
