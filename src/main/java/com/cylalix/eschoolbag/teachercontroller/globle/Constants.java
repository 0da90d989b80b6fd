/*
 * Builds the app's external-storage paths as nested folders: a base folder, an image folder inside
 * it, and a compress folder inside that, each ending with a separator.
 */
package com.cylalix.eschoolbag.teachercontroller.globle;

import android.os.Environment;

import java.io.File;

public class Constants {
	public final static String mainPath = Environment.getExternalStorageDirectory() + File.separator + "diandi100" + File.separator;
	public final static String image = mainPath + ".nomedia" + File.separator;
	public final static String compress = image + "compress" + File.separator;
}
