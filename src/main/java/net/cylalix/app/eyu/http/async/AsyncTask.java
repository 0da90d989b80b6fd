package net.cylalix.app.eyu.http.async;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import android.os.Handler;
import android.os.Looper;

public abstract class AsyncTask<Params, Progress, Result> {

	public static final Executor THREAD_POOL_EXECUTOR = TaskExecutor.getExecutor();

	/** Runs tasks one at a time, in the order they were started: execute's default. */
	public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(TaskExecutor.DAEMON_THREAD_FACTORY);

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static Handler sHandler;

	private final FutureTask<Result> mFuture;
	private Params[] mParams;
	private volatile Status mStatus = Status.PENDING;
	private final AtomicBoolean mCancelled = new AtomicBoolean();

	private static synchronized Handler getHandler() {
		if (sHandler == null) {
			sHandler = new Handler(Looper.getMainLooper());
		}
		return sHandler;
	}

	public AsyncTask() {
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			public Result call() throws Exception {
				return doInBackground(mParams);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				try {
					result = get();
				} catch (InterruptedException e) {
				} catch (CancellationException e) {
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occured while executing doInBackground()",
							e.getCause());
				}
				final Result r = result;
				getHandler().post(new Runnable() {
					public void run() {
						finish(r);
					}
				});
			}
		};
	}

	public final Status getStatus() {
		return mStatus;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final AsyncTask<Params, Progress, Result> execute(Params... params) {
		return executeOnExecutor(SERIAL_EXECUTOR, params);
	}

	public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
			Params... params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: the task is already "
					+ (mStatus == Status.RUNNING ? "running." : "executed."));
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mParams = params;
		exec.execute(mFuture);
		return this;
	}

	protected final void publishProgress(final Progress... values) {
		if (!isCancelled()) {
			getHandler().post(new Runnable() {
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}

	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled();
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}
}
