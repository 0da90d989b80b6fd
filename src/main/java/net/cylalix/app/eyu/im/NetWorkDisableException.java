/*
 * Checked exception type with an optional detail message; callers must catch or declare it.
 */
package net.cylalix.app.eyu.im;

public class NetWorkDisableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetWorkDisableException() {
		super();
	}

	public NetWorkDisableException(String detailMessage) {
		super(detailMessage);
	}
}
