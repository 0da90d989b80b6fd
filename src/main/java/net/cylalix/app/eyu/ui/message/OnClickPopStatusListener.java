/*
 * Callback with a single method for reporting that a popup was closed.
 */
package net.cylalix.app.eyu.ui.message;

public interface OnClickPopStatusListener {
    public void onClosePopListener();
}
