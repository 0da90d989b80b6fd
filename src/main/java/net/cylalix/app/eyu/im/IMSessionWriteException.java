/*
 * Checked exception type with an optional detail message; callers must catch or declare it.
 */
package net.cylalix.app.eyu.im;

public class IMSessionWriteException extends Exception {
	private static final long serialVersionUID = 1L;

	public IMSessionWriteException() {
		super();
	}

	public IMSessionWriteException(String detailMessage) {
		super(detailMessage);
	}
}
