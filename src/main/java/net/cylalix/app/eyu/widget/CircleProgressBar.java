package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Clamped to 0..100. postInvalidate allows calls from threads other than the UI thread.
     */
    public synchronized void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, MAX));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a sixteenth of the width, at least 3 px. Subtracting the full stroke
        // leaves half a stroke of margin: 160 px gives stroke 10 and radius 70.
        float stroke = Math.max(3, getWidth() / 16f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0x33FFFFFF);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 starts at twelve o'clock, and progress 25 sweeps 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
