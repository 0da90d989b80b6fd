package net.cylalix.app.eyu.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.os.Build;

/**
 * Writes the stack trace of a crash to a file in the given folder, then lets the previous handler
 * end the app.
 */
public class UncaughtExceptionUtil implements Thread.UncaughtExceptionHandler {

	private final String path;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public UncaughtExceptionUtil(String path) {
		this.path = path;
		// If a handler of this class is already installed, chain to the handler it wrapped.
		// Otherwise installing twice would write two files per crash.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof UncaughtExceptionUtil) {
			current = ((UncaughtExceptionUtil) current).defaultHandler;
		}
		this.defaultHandler = current;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A failed write is only printed. The previous handler below still runs either way.
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".txt")));
			writer.println("time: " + time);
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android "
					+ Build.VERSION.RELEASE);
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
		// With no previous handler, this method returns after writing and does not end the app
		// itself.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
