package com.cylalix.app.educloud.qrcodescan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cylalix.app.ui.BaseActivity;
import com.cylalix.app.utils.FileUtil;

import java.io.File;

/**
 * Takes one photo with the device camera for a scanned homework code; the result carries the
 * photo's file as "image_path".
 */
public class UseCameraActivity extends BaseActivity {

	private static final int REQUEST_CAPTURE = 1;
	private String mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the camera was already started, so only the saved path is restored and
		// no second capture is launched.
		if (savedInstanceState != null) {
			mImagePath = savedInstanceState.getString("image_path");
			return;
		}
		File dir = new File(FileUtil.getBasePath(), "camera");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A millisecond timestamp names the file, so each capture writes a new file in the camera
		// folder.
		mImagePath = new File(dir, System.currentTimeMillis() + ".jpg").getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImagePath)));
		startActivityForResult(intent, REQUEST_CAPTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_path", mImagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAPTURE) {
			return;
		}
		// RESULT_OK alone is not enough. The photo must exist at the path given to the camera, or
		// the caller gets a cancel.
		if (resultCode == RESULT_OK && new File(mImagePath).exists()) {
			setResult(RESULT_OK, new Intent().putExtra("image_path", mImagePath));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
