/*
 * Stands in for the ZXing Android app's customised DecodeHandle (never published): the screen that
 * owns a CaptureActivityHandler and receives its decoded barcodes.
 */
package com.google.zxing.client.android;

import com.google.zxing.Result;

public interface DecodeHandle {

	ViewfinderView getViewfinderView();

	void drawViewfinder();

	/**
	 * @param rawResult the decoded barcode
	 * @param barcode the camera frame it was found in, as JPEG bytes
	 */
	void handleDecode(Result rawResult, byte[] barcode);
}
