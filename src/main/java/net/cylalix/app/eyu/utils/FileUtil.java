package net.cylalix.app.eyu.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class FileUtil {

	/** The app's folder on the external storage. */
	public static final String BASEPATH = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "eyu";

	public static String getAudioFilePath() {
		return dir("audio");
	}

	public static String getAudioCacheFilePath() {
		return dir("audioCache");
	}

	public static String getResourcesFilePath() {
		return dir("resources");
	}

	public static String getWorkGuidanceFilePath() {
		return dir("workGuidance");
	}

	private static String dir(String name) {
		File dir = new File(BASEPATH, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	public static boolean checkFileExist(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}
		if (toFile.getParentFile() != null && !toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		if (toFile.exists()) {
			if (!rewrite) {
				return;
			}
			toFile.delete();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(toFile);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
			close(out);
		}
	}

	/**
	 * Deletes the folder with everything in it; true when it is gone.
	 */
	public static boolean deleteDirectory(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return false;
		}
		deleteRecursively(dir);
		return !dir.exists();
	}

	private static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	public static String formatFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (fileS <= 0) {
			return "0B";
		}
		if (fileS < 1024) {
			return fileS + "B";
		}
		if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "K";
		}
		if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "M";
		}
		return df.format((double) fileS / 1073741824) + "G";
	}

	/**
	 * Extension of a file name without the dot, or the name itself when it has none.
	 */
	public static String getExtensionName(String filename) {
		if (filename != null && filename.length() > 0) {
			int dot = filename.lastIndexOf('.');
			if (dot > -1 && dot < filename.length() - 1) {
				return filename.substring(dot + 1);
			}
		}
		return filename;
	}

	public static String getMIMEType(String extName) {
		if (extName != null) {
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					extName.toLowerCase(Locale.US));
			if (type != null) {
				return type;
			}
		}
		return "*/*";
	}

	public static String getFileMD5(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return MD5.toHex(digest.digest());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			close(in);
		}
	}

	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider.getUriForFile(context, "net.cylalix.app.eyu.fileprovider", file),
				getMIMEType(getExtensionName(file.getName())));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(context, "没有可以打开该文件的应用");
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
