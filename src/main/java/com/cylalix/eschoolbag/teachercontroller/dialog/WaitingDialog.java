/*
 * Shows a waiting overlay with a text and an image and closes it after about a second.
 * showWithThread shows the dialog, then starts a thread that posts 100 tick messages 10 ms apart
 * to mHandler. Each tick raises progress and queues a dismiss message one second later. The
 * no-argument Handler binds to the looper of the thread that builds the dialog, so construct it on
 * a thread with a looper, such as the UI thread.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

public class WaitingDialog extends Dialog {
    private Activity mContext;
    private TextView tvWaiting;
    private ImageView ivWaiting;
    private int progress = 0;
    /**
     * Message 0 is a tick from the worker thread, and message 1 closes the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                progress++;
                // Trace: the first tick at about 10 ms queues a dismiss for about 1010 ms, and
                // ticks 2 to 99 queue later ones. The 100th queues none. The first dismiss to fire
                // closes the dialog, and the rest find it not showing.
                if (progress != 100) {
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 1) {
                if (isShowing()) {
                    dismiss();
                }
            }
            super.handleMessage(msg);
        }
    };

    public WaitingDialog(Activity context) {
        super(context, R.style.ThemeDialog);
        this.mContext = context;
        setContentView(R.layout.dialog_waiting);
        ivWaiting = (ImageView) findViewById(R.id.iv_waiting);
        tvWaiting = (TextView) findViewById(R.id.tv_waiting_text);
    }

    public void setWaitingText(String txt) {
        tvWaiting.setText(txt);
    }

    public void setWaitingBg(int bgId) {
        ivWaiting.setImageResource(bgId);
    }

    public void showWithThread() {
        show();
        startThread();
    }

    @Override
    public void show() {
        // Skipped when the activity is finishing, so no window is added to it, or when the dialog
        // is already visible.
        if (!mContext.isFinishing() && !isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
            // Any cancelable setting a caller made is reset to true once the dialog closes.
            setCancelable(true);
        }
    }

    public void startThread() {
        // Resetting progress lets each run count up to 100 again.
        progress = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 100 sleeps of 10 ms give about a second of ticks, and an interrupt stops the
                // loop early.
                for (int i = 0; i < 100; i++) {
                    try {
                        Thread.sleep(10);
                        mHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        }).start();
    }
}
