package net.cylalix.app.eyu.http.async;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

	/** Daemon threads, so that running tasks never keep the process alive. */
	static final ThreadFactory DAEMON_THREAD_FACTORY = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TaskExecutor #" + count.getAndIncrement());
			t.setDaemon(true);
			return t;
		}
	};

	private static ExecutorService executor;

	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool(DAEMON_THREAD_FACTORY);
		}
		return executor;
	}

	public static void start(Runnable runnable) {
		getExecutor().execute(runnable);
	}

	public static Timer startTimerTask(final Runnable task, long delay, long period) {
		Timer timer = new Timer(true);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				task.run();
			}
		};
		if (period > 0) {
			timer.schedule(timerTask, delay, period);
		} else {
			timer.schedule(timerTask, delay);
		}
		return timer;
	}
}
