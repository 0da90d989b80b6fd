package net.cylalix.app.eyu.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import android.content.Context;

/**
 * The app's local folders, and reading and writing one file at a time.
 */
public class LocalFileControl {

	private static LocalFileControl instance;

	private RandomAccessFile file;

	private LocalFileControl() {
	}

	public static synchronized LocalFileControl getInstance(Context context) {
		if (instance == null) {
			instance = new LocalFileControl();
		}
		return instance;
	}

	public synchronized void clearInstance() {
		closeControl();
		instance = null;
	}

	public String getFilePath() {
		return dir("file");
	}

	public String getAudioPath() {
		return dir("audio");
	}

	public String getIMGPath() {
		return dir("image");
	}

	public String getVideoPath() {
		return dir("video");
	}

	public String getExceptionPath() {
		return dir("exception");
	}

	public String getGroupPhotoPath() {
		return dir("groupPhoto") + File.separator;
	}

	public String getUserPhotoPath() {
		return dir("userPhoto") + File.separator;
	}

	private String dir(String name) {
		File dir = new File(FileUtil.BASEPATH, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/**
	 * Opens the file at the path for reading and writing, creating it when missing.
	 */
	public synchronized boolean startControl(String path) {
		closeControl();
		try {
			File f = new File(path);
			if (f.getParentFile() != null && !f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			file = new RandomAccessFile(f, "rw");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized void closeControl() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			file = null;
		}
	}

	public synchronized long getFileSize() {
		if (file == null) {
			return 0;
		}
		try {
			return file.length();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Reads up to len bytes from the position into the buffer; the number read, or -1.
	 */
	public synchronized int read(long position, byte[] buffer, int len) {
		if (file == null) {
			return -1;
		}
		try {
			file.seek(position);
			int total = 0;
			while (total < len) {
				int n = file.read(buffer, total, len - total);
				if (n < 0) {
					break;
				}
				total += n;
			}
			return total;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public synchronized boolean append(byte[] data, int offset, int len) {
		if (file == null) {
			return false;
		}
		try {
			file.seek(file.length());
			file.write(data, offset, len);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
