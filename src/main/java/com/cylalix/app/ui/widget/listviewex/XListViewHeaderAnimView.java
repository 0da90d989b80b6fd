/*
 * Draws a green pie that widens and sweeps clockwise as the header is pulled, using a progress
 * value that setCurrentHeight derives from the header height.
 */
package com.cylalix.app.ui.widget.listviewex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class XListViewHeaderAnimView extends View {

	private float maxRadius = 0;
	private float mProgress = 0;
	private float curPos = 0;
	private float centerX = 0;
	private int maxHeight;
	private Paint paint;

	public XListViewHeaderAnimView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public XListViewHeaderAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public XListViewHeaderAnimView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		float density = context.getResources().getDisplayMetrics().density;
		paint = new Paint();

		// Density is truncated before the multiply, so at density 1.5 maxHeight is 60 while
		// maxRadius is 42.
		maxHeight = 60 * (int) density;
		maxRadius = 28 * density;
		curPos = 7 * density;

		centerX = maxRadius / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float radius = (mProgress * maxRadius) / 2;
		if (radius > 0) {
			// The oval's top is always 0, so the circle grows downward from the top edge, centred
			// half of maxRadius in from the left.
			RectF oval = new RectF(centerX - radius, radius - radius, centerX + radius, radius + radius);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff53cd22);
			canvas.drawArc(oval, -90f, 360f * mProgress, true, paint);
		}
	}

	public void setCurrentHeight(float currentHeight) {
		// Only heights past curPos and within maxHeight of it change the progress; any other
		// height keeps the last value. At density 2, a height of 74 gives (74-14)/120 = 0.5, a
		// radius of 14 and a half disc.
		if (currentHeight - curPos <= maxHeight && (currentHeight - curPos) > 0) {
			mProgress = (currentHeight - curPos) / maxHeight;
			postInvalidate();
		}
	}
}
