package net.cylalix.app.eyu.baidu.cloud;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class BosUtils {

	/**
	 * Object key a file is stored under: a folder per day and a unique name keeping the file's
	 * extension, e.g. "eyu/20161012/3f2a...e1.pdf".
	 */
	public static String getCloudDirPath(String fileName) {
		// Day in the device's default time zone; Locale.US keeps the digits ASCII.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		String name = UUID.randomUUID().toString().replace("-", "");
		if (fileName != null) {
			int dot = fileName.lastIndexOf('.');
			// A trailing dot gives no extension: "a." stays bare, and "a.tar.gz" keeps only ".gz".
			if (dot >= 0 && dot < fileName.length() - 1) {
				name += fileName.substring(dot);
			}
		}
		return "eyu/" + day + "/" + name;
	}
}
