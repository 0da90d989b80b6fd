/*
 * Callback receiving whether the network is on after a change.
 */
package net.cylalix.app.eyu.widget;

public interface  NetworkStateWatcher{
	public void onNetworkStateChange(boolean isOn);  
}
