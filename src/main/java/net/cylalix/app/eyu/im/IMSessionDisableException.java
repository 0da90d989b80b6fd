/*
 * Checked exception type with an optional detail message; callers must catch or declare it.
 */
package net.cylalix.app.eyu.im;

public class IMSessionDisableException extends Exception {
	private static final long serialVersionUID = 1L;

	public IMSessionDisableException() {
		super();
	}

	public IMSessionDisableException(String detailMessage) {
		super(detailMessage);
	}
}
