package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular percent indicator: grey track, green arc clockwise from the top, whole-number percent
 * in the centre.
 */
public class RoundProgressBar extends View {

    private static final float MAX = 100f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setProgress(float progress) {
        // Clamped to 0..100; postInvalidate lets any thread update the value.
        mProgress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    public synchronized float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stroke is a twelfth of the width, at least 4px. Example: 120px square gives stroke 10
        // and radius 50.
        float stroke = Math.max(4, getWidth() / 12f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(Color.rgb(0x45, 0xc0, 0x18));
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 starts at the top; progress 25 sweeps 90 degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(radius / 2);
        // The cast truncates, so 99.9 shows 99%.
        String text = (int) mProgress + "%";
        canvas.drawText(text, cx - mPaint.measureText(text) / 2, cy + radius / 6, mPaint);
    }
}
