/*
 * Stands in for the ZXing Android app's customised camera.CameraManager(Context, int) (never
 * published): opens the back camera with android.hardware.Camera, shows its preview on the given
 * surface, hands single NV21 preview frames to a handler, switches the torch and tells which part of
 * a frame is decoded. Mode 0 decodes a centred square (a barcode in the viewfinder), any other mode
 * the whole frame (a page with its code).
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

public final class CameraManager {

	private static final String TAG = "CameraManager";

	private final Context context;
	private final int mode;
	private Camera camera;
	private boolean previewing;
	private int previewWidth;
	private int previewHeight;

	public CameraManager(Context context, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		if (theCamera == null) {
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("No camera to open");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		try {
			Camera.Parameters parameters = theCamera.getParameters();
			parameters.setPreviewFormat(ImageFormat.NV21);
			theCamera.setParameters(parameters);
		} catch (RuntimeException e) {
			Log.w(TAG, "Camera rejected the preview format", e);
		}
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			theCamera.setDisplayOrientation(90);
		}
		Camera.Size size = theCamera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message {@code what}: obj is the NV21 data,
	 * arg1 and arg2 its width and height.
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
				}
			});
		}
	}

	public synchronized void setTorch(boolean on) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		String flashMode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
		if (modes != null && modes.contains(flashMode) && !flashMode.equals(parameters.getFlashMode())) {
			parameters.setFlashMode(flashMode);
			camera.setParameters(parameters);
		}
	}

	/**
	 * The part of a width x height area that is decoded: a centred square of 5/8 of the shorter side
	 * in mode 0, the whole area otherwise.
	 */
	public Rect getFramingRect(int width, int height) {
		if (mode != 0) {
			return new Rect(0, 0, width, height);
		}
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRect(width, height);
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
	}
}
