/*
 * Declares a class with no members and no state.
 */
package net.cylalix.app.eyu.ui.gateway;

public class X5WebViewDataBase {
}
