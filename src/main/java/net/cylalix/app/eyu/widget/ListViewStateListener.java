/*
 * Four callbacks for showing and hiding a loading view and a retry view.
 */
package net.cylalix.app.eyu.widget;

/**
 * 加载中/重试视图的显示隐藏监听
 */
public interface ListViewStateListener {

    public void showLoadingView();

    public void hideLoadingView();

	public void showRetryView();

	public void hideRetryView();
}
