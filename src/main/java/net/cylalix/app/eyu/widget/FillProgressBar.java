package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FillProgressBar extends View {

    private static final float MAX = 100f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mProgress;

    public FillProgressBar(Context context) {
        this(context, null);
    }

    public FillProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Clamped to 0..100, with fractions kept.
     */
    public synchronized void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    public synchronized float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dark overlay covers the unfilled top: at 30 on a 200 px view, the top 140 px are
        // dimmed.
        float filled = getHeight() * mProgress / MAX;
        mPaint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), getHeight() - filled, mPaint);
        mPaint.setColor(Color.WHITE);
        // Truncated, so 99.9 shows 99%.
        String text = (int) mProgress + "%";
        // Subtracting ascent and descent centers the glyphs vertically.
        canvas.drawText(text, (getWidth() - mPaint.measureText(text)) / 2,
                (getHeight() - mPaint.descent() - mPaint.ascent()) / 2, mPaint);
    }
}
