package com.zbar.lib;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.activity.BaseActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.ChooseNearbyClassroomActivity;
import com.cylalix.eschoolbag.teachercontroller.activity.ConnectHelpActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The classroom scanner: decodes QR codes from the camera preview and hands each text to
 * handleResult, one at a time until restartPreview. A classroom picked from the nearby list goes
 * to loginClass.
 */
public abstract class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Request code for the nearby-classroom list; onActivityResult matches on it.
	 */
	protected static final int REQUEST_NEARBY_CLASSROOM = 100;

	protected TextView tvTips;
	private SurfaceView surfaceView;
	private Camera camera;
	private boolean hasSurface;
	/**
	 * volatile because it is cleared in the preview callback and set again by restartPreview,
	 * which may run on another thread.
	 */
	private volatile boolean isDecoding = true;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only QR codes, read as UTF-8. decodeWithState uses these hints, so they must be set
		// before the first frame.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initParams() {
	}

	@Override
	protected void initView() {
		tvTips = (TextView) findViewById(R.id.tv_tips);
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceView.getHolder().addCallback(this);
		findViewById(R.id.view_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myFinish();
			}
		});
		findViewById(R.id.tv_nearby_classroom).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseNearbyClassroomActivity.launchForResult(mInstance, REQUEST_NEARBY_CLASSROOM);
			}
		});
		findViewById(R.id.iv_login_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mInstance, ConnectHelpActivity.class));
			}
		});
	}

	@Override
	protected void resetViewSize() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A surface that survived the pause gets no new surfaceCreated, so the camera is reopened
		// here. Otherwise surfaceCreated opens it.
		if (hasSurface) {
			openCamera(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// Released before super.onPause so other apps can take the camera.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without the "class" extra, is ignored.
		if (requestCode == REQUEST_NEARBY_CLASSROOM && resultCode == RESULT_OK && data != null) {
			ClassSuperBean classSuperBean = (ClassSuperBean) data.getSerializableExtra("class");
			if (classSuperBean != null) {
				loginClass(classSuperBean);
			}
		}
	}

	/**
	 * Called on the main thread with the text of a decoded code; no further code is decoded until
	 * restartPreview.
	 */
	protected abstract void handleResult(String result);

	protected abstract void loginClass(ClassSuperBean classSuperBean);

	public void restartPreview() {
		isDecoding = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames are skipped while a result is being handled.
		if (!isDecoding || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		try {
			// Uses the whole frame, with no crop. This relies on the default NV21 preview format,
			// whose first width*height bytes are luminance.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Cleared before handleResult so handleResult may itself call restartPreview.
			isDecoding = false;
			log("decoded: " + result.getText());
			handleResult(result.getText());
		} catch (Exception e) {
			// no code in this frame
		} finally {
			// Clears reader state so each frame is decoded on its own.
			reader.reset();
		}
	}

	private void openCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated call this; the second call does nothing.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			log("openCamera: " + e.toString());
			toast("无法打开相机");
			// Frees a half-opened camera so the next call can try again.
			closeCamera();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Callback removed first so no frame arrives after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
