package com.cylalix.eschoolbag.teachercontroller.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0 to 100), with the percentage in its middle.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setProgress(int progress) {
		// Clamped to 0..max. It is synchronized and uses postInvalidate, so it may be called from
		// any thread.
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// E.g. 120x120 px gives stroke 10 and radius 50; taking the stroke off the radius keeps
		// the ring inside the view.
		float stroke = Math.max(4, getWidth() / 12f);
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(0x3b, 0x9b, 0xf0));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at the top (-90°) and runs clockwise; progress 25 of 100 sweeps 90°.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(radius / 2);
		// Integer percentage; with max 100 it equals progress.
		String text = progress * 100 / max + "%";
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + radius / 6, paint);
	}
}
