package net.cylalix.app.eyu.http;

/**
 * Every hook does nothing by default. HttpHandler calls them on the main looper's thread.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
