package net.cylalix.app.eyu.ui.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws text up to mMaxLines lines; when cut, the last line ends in "..." plus mEllipsisMore.
 * Reports the full line count to an OnLineListener.
 */
public class TextViewMultilineEllipse extends View {

    public interface OnLineListener {
        void onLines(TextViewMultilineEllipse text, int lines);
    }

    private static final String ELLIPSIS = "...";

    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String mText = "";
    private String mEllipsisMore = "";
    /**
     * Zero or less means no line limit.
     */
    private int mMaxLines = -1;
    private StaticLayout mLayout;
    private OnLineListener mOnLineListener;
    /**
     * -1 forces the next measure to report the line count again.
     */
    private int mReportedLines = -1;

    public TextViewMultilineEllipse(Context context) {
        this(context, null);
    }

    public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setColor(Color.BLACK);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        changed();
    }

    public void setTextSize(float size) {
        mPaint.setTextSize(size);
        changed();
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
        changed();
    }

    public void setEllipsisMore(String ellipsisMore) {
        mEllipsisMore = ellipsisMore == null ? "" : ellipsisMore;
        changed();
    }

    public void setOnLineListener(OnLineListener listener) {
        mOnLineListener = listener;
        mReportedLines = -1;
        requestLayout();
    }

    private void changed() {
        // Dropping the layout makes onDraw draw nothing until the next measure builds one.
        mLayout = null;
        mReportedLines = -1;
        requestLayout();
        invalidate();
    }

    private StaticLayout buildLayout(int width) {
        return new StaticLayout(mText, mPaint, Math.max(width, 0), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // With no width limit the text is measured as one line, plus the padding.
            width = (int) Math.ceil(mPaint.measureText(mText)) + getPaddingLeft() + getPaddingRight();
        }
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        mLayout = buildLayout(contentWidth);
        int total = mLayout.getLineCount();
        int shown = mMaxLines > 0 ? Math.min(total, mMaxLines) : total;
        int height = (shown > 0 ? mLayout.getLineBottom(shown - 1) : 0) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        // The count is reported only when it changes and once there is room to lay out, so
        // repeated measures don't flood the listener.
        if (mOnLineListener != null && mReportedLines != total && contentWidth > 0) {
            mReportedLines = total;
            mOnLineListener.onLines(this, total);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLayout == null || TextUtils.isEmpty(mText)) {
            return;
        }
        int total = mLayout.getLineCount();
        int shown = mMaxLines > 0 ? Math.min(total, mMaxLines) : total;
        float x = getPaddingLeft();
        for (int i = 0; i < shown; i++) {
            String line = mText.substring(mLayout.getLineStart(i), mLayout.getLineEnd(i));
            if (i == shown - 1 && shown < total) {
                String tail = ELLIPSIS + mEllipsisMore;
                float avail = mLayout.getWidth() - mPaint.measureText(tail);
                // Clamped at zero so a tail wider than the view keeps no text rather than passing
                // a negative width.
                int end = mPaint.breakText(line, true, Math.max(avail, 0), null);
                line = line.substring(0, end) + tail;
            }
            // Newlines are removed because drawText would otherwise draw them.
            canvas.drawText(line.replace("\n", ""), x, getPaddingTop() + mLayout.getLineBaseline(i), mPaint);
        }
    }
}
