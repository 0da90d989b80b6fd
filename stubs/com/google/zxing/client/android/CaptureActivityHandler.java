/*
 * Stands in for the ZXing Android app's customised CaptureActivityHandler (never published): runs
 * the camera preview, decodes preview frames with zxing core's MultiFormatReader on a decode thread
 * and hands each barcode, with its frame as JPEG bytes, to DecodeHandle.handleDecode. Decoding then
 * waits for a restart message: R.id.restart_preview, or RESTART_PREVIEW, the code that the EduCloud
 * scanner sends.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import net.cylalix.app.eyu.R;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {

	private static final String BARCODE_BITMAP = "barcode_bitmap";

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final DecodeHandle activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	public CaptureActivityHandler(DecodeHandle activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), reader);
		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	private static final int RESTART_PREVIEW = 4102;

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview || message.what == RESTART_PREVIEW) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			byte[] barcode = bundle == null ? null : bundle.getByteArray(BARCODE_BITMAP);
			activity.handleDecode((Result) message.obj, barcode);
		} else if (message.what == R.id.decode_failed) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		decodeHandler.sendEmptyMessage(R.id.quit);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}

	private final class DecodeHandler extends Handler {

		private final MultiFormatReader reader;

		DecodeHandler(Looper looper, MultiFormatReader reader) {
			super(looper);
			this.reader = reader;
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.decode) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			} else if (message.what == R.id.quit) {
				Looper.myLooper().quit();
			}
		}

		private void decode(byte[] data, int width, int height) {
			Result result = null;
			try {
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(cameraManager.buildLuminanceSource(data, width, height)));
				result = reader.decodeWithState(bitmap);
			} catch (ReaderException e) {
				// no barcode in this frame
			} catch (RuntimeException e) {
				// a short or empty frame
			} finally {
				reader.reset();
			}
			if (result == null) {
				CaptureActivityHandler.this.obtainMessage(R.id.decode_failed).sendToTarget();
				return;
			}
			Message message = CaptureActivityHandler.this.obtainMessage(R.id.decode_succeeded, result);
			Bundle bundle = new Bundle();
			bundle.putByteArray(BARCODE_BITMAP, toJpeg(data, width, height));
			message.setData(bundle);
			message.sendToTarget();
		}
	}

	/** The NV21 frame converted to colour pixels and compressed as JPEG. */
	private static byte[] toJpeg(byte[] nv21, int width, int height) {
		int[] argb = new int[width * height];
		int frameSize = width * height;
		for (int j = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++) {
				int y = (0xff & nv21[j * width + i]) - 16;
				if (y < 0) {
					y = 0;
				}
				if ((i & 1) == 0 && uvp + 1 < nv21.length) {
					v = (0xff & nv21[uvp++]) - 128;
					u = (0xff & nv21[uvp++]) - 128;
				}
				int y1192 = 1192 * y;
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	private static int clamp(int value) {
		return value < 0 ? 0 : (value > 262143 ? 262143 : value);
	}
}
