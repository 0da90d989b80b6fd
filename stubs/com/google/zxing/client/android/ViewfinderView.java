/*
 * Stands in for the ZXing Android app's ViewfinderView (never published): laid over the camera
 * preview, it darkens everything outside the part of the frame that the CameraManager decodes and
 * draws a border and a moving scan line inside it.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 80L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xff00c000;
	private static final int LASER_COLOR = 0xffff0000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;
	private int laserOffset;

	public ViewfinderView(Context context) {
		this(context, null);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		Rect frame = cameraManager.getFramingRect(width, height);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
		if (frame.height() > 0) {
			laserOffset = (laserOffset + 8) % frame.height();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(LASER_COLOR);
			int y = frame.top + laserOffset;
			canvas.drawRect(frame.left + 2, y - 1, frame.right - 2, y + 1, paint);
			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
		}
	}
}
