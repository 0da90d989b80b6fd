/*
 * Returns the server response text unchanged as its String result.
 */
package net.cylalix.app.eyu.manager;

public class ConfirmLoginManager extends AbstractWebLoadManager<String> {

	@Override
	protected String paserJSON(String string) {
		return string;
	}

}
