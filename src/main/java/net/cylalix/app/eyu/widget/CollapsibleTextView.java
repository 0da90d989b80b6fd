/*
 * Shows a block of text that folds to a few lines, with a tap label below it, when the text runs
 * longer than a threshold. setDesc and taps on the label both clear mFlag and request a layout.
 * The next onLayout then checks the line count once, and either hides the label or posts
 * InnerRunnable, which switches between the collapsed and full states and tells the listener.
 * mState carries the current state between those passes, and setDesc always seeds it as spread, so
 * the first switch collapses the text.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

public class CollapsibleTextView extends LinearLayout implements
        View.OnClickListener {

    /**
     * mState values: NONE when the text fits and the label is hidden, SHRINKUP while collapsed,
     * SPREAD while every line shows.
     */
    private static final int COLLAPSIBLE_STATE_NONE = 0;
    private static final int COLLAPSIBLE_STATE_SHRINKUP = 1;
    private static final int COLLAPSIBLE_STATE_SPREAD = 2;

    private TextView mDescTv;
    private TextView mDescOpTv;

    private int mState;
    private String mShrinkup = "收起";
    private String mSpread = "展开全文...";
    /**
     * Set once the line count has been checked after a setDesc or a tap, so later layout passes
     * leave the state alone.
     */
    private boolean mFlag;
    /**
     * Lines shown while collapsed. Text collapses only when it has more than mShowMaxLineCount
     * lines, so with the defaults a 6-line text stays open and a 9-line text folds to 4.
     */
    private int mDefaultLineCount = 4;
    private int mShowMaxLineCount = 6;

    private OnCollapsibleListener mListener;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = inflate(context, R.layout.collapsible_textview, this);
        view.setPadding(0, -1, 0, 0);
        mDescTv = (TextView) view.findViewById(R.id.desc_tv);
        mDescOpTv = (TextView) view.findViewById(R.id.desc_op_tv);
        mDescOpTv.setOnClickListener(this);
    }

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public void setOnCollapsibleListener(OnCollapsibleListener listener) {
        mListener = listener;
    }

    public void setDefaultLineCount(int defaultLineCount) {
        mDefaultLineCount = defaultLineCount;
    }

    public void setShowMaxLineCount(int showMaxLineCount) {
        mShowMaxLineCount = showMaxLineCount;
    }

    public void setShrinkupText(String shrinkupText) {
        mShrinkup = shrinkupText;
    }

    public void setSpreadText(String spreadText) {
        mSpread = spreadText;
    }

    public void setShrinkupColor(int color) {
        mDescTv.setTextColor(color);
    }

    public void setSpreadColor(int color) {
        mDescOpTv.setTextColor(color);
    }

    public final void setDesc(CharSequence charSequence) {
        setDesc(charSequence, TextView.BufferType.NORMAL);
    }

    public final void setDesc(CharSequence charSequence,
            TextView.BufferType bufferType) {
        mDescTv.setText(charSequence, bufferType);
        // Seeding the spread state makes the first posted switch collapse long text rather than
        // expand it.
        mState = COLLAPSIBLE_STATE_SPREAD;
        mFlag = false;
        requestLayout();
    }

    public String getDesc() {
        String desc = mDescTv.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            desc = "";
        }
        return desc;
    }

    public TextView getDescTv() {
        return mDescTv;
    }

    @Override
    public void onClick(View v) {
        // Clearing mFlag lets the next onLayout recheck the line count and post a switch.
        mFlag = false;
        requestLayout();
    }

    /**
     * 根据内容行数决定是否显示展开/收起
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout after setDesc or a tap acts here.
        if (!mFlag) {
            mFlag = true;
            if (mDescTv.getLineCount() <= mShowMaxLineCount) {
                mState = COLLAPSIBLE_STATE_NONE;
                mDescOpTv.setVisibility(View.GONE);
                // One more than the threshold keeps every line of a short text visible; for
                // example, 5 lines under a cap of 7.
                mDescTv.setMaxLines(mShowMaxLineCount + 1);
            } else {
                // The max-lines and label changes are deferred with post so they run after this
                // layout pass instead of inside it.
                post(new InnerRunnable());
            }
        }
    }

    class InnerRunnable implements Runnable {
        @Override
        public void run() {
            // NONE matches neither branch, so text that fits never switches.
            if (mState == COLLAPSIBLE_STATE_SPREAD) {
                mDescTv.setMaxLines(mDefaultLineCount);
                mDescOpTv.setVisibility(View.VISIBLE);
                mDescOpTv.setText(mSpread);
                mState = COLLAPSIBLE_STATE_SHRINKUP;
                if (mListener != null) {
                    mListener.onShrinkupChaged();
                }
            } else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
                // Integer.MAX_VALUE lifts the line cap so the whole text shows.
                mDescTv.setMaxLines(Integer.MAX_VALUE);
                mDescOpTv.setVisibility(View.VISIBLE);
                mDescOpTv.setText(mShrinkup);
                mState = COLLAPSIBLE_STATE_SPREAD;
                if (mListener != null) {
                    mListener.onSpreadChanged();
                }
            }
        }
    }

    public interface OnCollapsibleListener {
        public void onShrinkupChaged();

        public void onSpreadChanged();
    }

}
