/*
 * Base confirm/cancel dialog with a message, an optional title and two buttons; subclasses add
 * their own text and behaviour. Both buttons go through one listener. When a listener is set, it
 * decides whether the dialog closes; when it is null, either button just dismisses. show and
 * dismiss are guarded, so calling either twice has no extra effect.
 */
package com.cylalix.eschoolbag.teachercontroller.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;

public class CommonHintDialog extends Dialog {
    /**
     * Protected so subclasses can start activities from the dialog's context.
     */
    protected Context mContext;
    private TextView tvMessage;
    private TextView tvConfirm;
    private TextView tvCancle;
    private TextView tvTitle;

    public CommonHintDialog(Context context) {
        super(context, R.style.Theme_Light_FullScreenDialogAct);
        mContext = context;
        setContentView(R.layout.dialog_hint);
        initView();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initView() {
        tvMessage = (TextView) findViewById(R.id.dialog_hint);
        tvConfirm = (TextView) findViewById(R.id.dialog_tv_ok);
        tvCancle = (TextView) findViewById(R.id.dialog_tv_cancle);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        // The title starts hidden; showTitle or setTitleMsg make it visible.
        tvTitle.setVisibility(View.GONE);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog does not close itself, so the listener must call
                // dismiss.
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancle();
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Hides only the cancel button and leaves the confirm button's behaviour unchanged.
     */
    public void setOneButton() {
        tvCancle.setVisibility(View.GONE);
    }

    public void setMessage(String text) {
        tvMessage.setText(text);
    }

    public void showTitle() {
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleMsg(String text) {
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(text);
    }

    public void setCancleButton(String str) {
        tvCancle.setText(str);
    }

    public void setConfirmButton(String str) {
        tvConfirm.setText(str);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        // Hides the title again if it has no text, even after showTitle, so an empty title bar is
        // never displayed.
        if(tvTitle!=null && TextUtils.isEmpty(tvTitle.getText())){
            tvTitle.setVisibility(View.GONE);
        }

        if (!isShowing()) {
            super.show();
        }
    }

    public interface OnHintDialogListener {
        void onConfirm();

        void onCancle();
    }

    /**
     * Read at click time rather than captured at setup, so setting it after construction still
     * takes effect.
     */
    public OnHintDialogListener listener;

    public void setOnHintDialogListener(OnHintDialogListener l) {
        listener = l;
    }
}
