/*
 * Stands in for the outside scanner activity com.dtr.zbar.scan.CaptureActivity (not served): shows
 * the camera preview under a viewfinder, decodes preview frames with zxing core (through the
 * stand-in CaptureActivityHandler) and shows the decoded text; the text is also set as the
 * activity's result (extra "result") for a caller that asks for one. A tap on the text scans again.
 * Its small UI is built in code.
 */
package com.dtr.zbar.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.DecodeHandle;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;

import net.cylalix.app.eyu.R;

import java.io.IOException;

public class CaptureActivity extends Activity implements DecodeHandle, SurfaceHolder.Callback {

	public static final String EXTRA_RESULT = "result";
	private static final String TAG = "CaptureActivity";
	private static final String HINT = "将二维码/条码放入框内，即可自动扫描";

	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private SurfaceView surfaceView;
	private TextView resultView;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		FrameLayout root = new FrameLayout(this);
		surfaceView = new SurfaceView(this);
		root.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewfinderView = new ViewfinderView(this);
		root.addView(viewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		resultView = new TextView(this);
		resultView.setTextColor(Color.WHITE);
		resultView.setBackgroundColor(0xa0000000);
		resultView.setGravity(Gravity.CENTER);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		resultView.setPadding(padding, padding, padding, padding);
		resultView.setText(HINT);
		resultView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					resultView.setText(HINT);
					handler.sendEmptyMessage(R.id.restart_preview);
				}
			}
		});
		root.addView(resultView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		cameraManager = new CameraManager(getApplication(), 0);
		viewfinderView.setCameraManager(cameraManager);
	}

	@Override
	protected void onResume() {
		super.onResume();
		beepManager.updatePrefs();
		inactivityTimer.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		beepManager.close();
		cameraManager.closeDriver();
		if (!hasSurface) {
			surfaceView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		if (cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openDriver(surfaceHolder);
			if (handler == null) {
				handler = new CaptureActivityHandler(this, null, null, null, cameraManager);
			}
		} catch (IOException e) {
			Log.w(TAG, e);
			resultView.setText("无法打开相机");
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			resultView.setText("无法打开相机");
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void handleDecode(Result rawResult, byte[] barcode) {
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();
		String text = rawResult.getText();
		resultView.setText(text);
		Intent data = new Intent();
		data.putExtra(EXTRA_RESULT, text);
		setResult(RESULT_OK, data);
	}
}
