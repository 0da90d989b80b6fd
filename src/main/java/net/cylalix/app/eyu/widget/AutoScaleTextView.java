package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks the text 1 px at a time from its starting size until one line fits the width, never
 * below 6 sp.
 */
public class AutoScaleTextView extends TextView {

    private final Paint mTestPaint = new Paint();
    private final float mMinTextSize;
    private final float mPreferredTextSize;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6, getResources().getDisplayMetrics());
        // Fixed at construction so the text can grow back after refitText has shrunk it.
        mPreferredTextSize = getTextSize();
        mTestPaint.set(getPaint());
    }

    private void refitText(String text, int textWidth) {
        if (textWidth <= 0 || text == null) {
            return;
        }
        int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
        float size = mPreferredTextSize;
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // 1 px steps: going from 48 px down to 30 px takes 18 measurements.
        while (size > mMinTextSize && mTestPaint.measureText(text) > targetWidth) {
            size -= 1;
            mTestPaint.setTextSize(size);
        }
        // Pixels, because size came from getTextSize.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // getWidth is zero before the first layout, so fitting waits for onSizeChanged.
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height-only changes do not refit.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
