/*
 * Adapts SafeTask for work that needs no parameters; the final override ignores its arguments and
 * calls the no-argument hook.
 */
package net.cylalix.app.eyu.http.async;

public abstract class SimpleSafeTask<T> extends SafeTask<Object, Object, T> {

	@Override
	protected final T doInBackgroundSafely(Object ... params) throws Exception {
		return doInBackgroundSafely();
	}
	
	protected abstract T doInBackgroundSafely() throws Exception;
}
