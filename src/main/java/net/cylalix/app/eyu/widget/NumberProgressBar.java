package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class NumberProgressBar extends ProgressBar {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        // Integer division truncates, so 2 of 3 shows 66%; a max of 0 shows 0% instead of dividing
        // by zero.
        String text = (max == 0 ? 0 : getProgress() * 100 / max) + "%";
        // Centres the text; ascent is negative, so this puts the baseline where the glyphs sit
        // midway between top and bottom.
        canvas.drawText(text, (getWidth() - mTextPaint.measureText(text)) / 2,
                (getHeight() - mTextPaint.descent() - mTextPaint.ascent()) / 2, mTextPaint);
    }
}
