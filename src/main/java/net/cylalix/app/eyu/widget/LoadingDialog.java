package net.cylalix.app.eyu.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private final TextView mMessageView;

    /**
     * Rounded dark panel with a spinner and a message row that stays hidden until set.
     */
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        content.setBackgroundDrawable(bg);
        content.addView(new ProgressBar(context));
        mMessageView = new TextView(context);
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setPadding(0, pad / 2, 0, 0);
        mMessageView.setVisibility(View.GONE);
        content.addView(mMessageView);
        setContentView(content);
        // Only taps outside are blocked; the back key still cancels.
        setCanceledOnTouchOutside(false);
    }

    /**
     * A null or empty message hides the row, so the panel shrinks to the spinner.
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
