package com.cylalix.app.utils;

import java.util.ArrayList;
import java.util.List;

public class CompressImage {

	public static ArrayList<String> compressedImagesPaths(List<String> paths) {
		// Passes straight to the archives CompressImage and returns its result.
		return net.cylalix.app.eyu.ui.archives.utils.CompressImage.compressedImagesPaths(paths);
	}
}
