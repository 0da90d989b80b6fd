/*
 * Contract for forwarding an empty view either to a list's public setEmptyView or to the
 * AdapterView implementation underneath it.
 */
package net.cylalix.app.eyu.widget.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	/**
	 * 调用setEmptyView()
	 *
	 * @see android.widget.ListView#setEmptyView(android.view.View)
	 */
	public void setEmptyView(View emptyView);

	/**
	 * 调用setEmptyViewInternal()
	 *
	 * @see android.widget.AdapterView#setEmptyView(android.view.View)
	 */
	public void setEmptyViewInternal(View emptyView);

}
