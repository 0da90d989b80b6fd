package net.cylalix.app.eyu.http.async;

import net.cylalix.app.eyu.log.Log;

/**
 * Each hook logs an exception instead of throwing it. onPostExecuteSafely gets the doInBackground
 * exception, with a null result.
 */
public abstract class SafeTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private static final String TAG = "SafeTask";

	private Exception cause;

	@Override
	protected final void onPreExecute() {
		try {
			onPreExecuteSafely();
		} catch (Exception e) {
			Log.e(TAG, "onPreExecute", e);
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		try {
			return doInBackgroundSafely(params);
		} catch (Exception e) {
			Log.e(TAG, "doInBackground", e);
			// Kept for onPostExecuteSafely, which then receives a null result.
			cause = e;
		}
		return null;
	}

	@Override
	protected final void onPostExecute(Result result) {
		try {
			onPostExecuteSafely(result, cause);
		} catch (Exception e) {
			Log.e(TAG, "onPostExecute", e);
		}
	}

	@Override
	protected final void onProgressUpdate(Progress... values) {
		try {
			onProgressUpdateSafely(values);
		} catch (Exception e) {
			Log.e(TAG, "onProgressUpdate", e);
		}
	}

	protected void onPreExecuteSafely() throws Exception {
	}

	protected abstract Result doInBackgroundSafely(Params... params) throws Exception;

	protected void onPostExecuteSafely(Result result, Exception e) throws Exception {
	}

	protected void onProgressUpdateSafely(Progress... values) throws Exception {
	}
}
