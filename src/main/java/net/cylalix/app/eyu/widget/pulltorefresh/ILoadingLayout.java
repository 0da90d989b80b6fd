package net.cylalix.app.eyu.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Lets callers set the header or footer text, font and image without knowing the concrete layout
 * class.
 */
public interface ILoadingLayout {

	/**
	 * 拉到最下面的label
	 *
	 * @param releaseLabel 释放时显示的text
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * 刷新时候的text
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * 下拉时显示的label
	 *
	 * @param pullLabel 下拉显示的text
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * 设置字体
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * 显示ProgressBar下面更新时间的label
	 *
	 * @param lastUpdatedLabel Label to set
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	/**
	 * Loading View中间显示的ImageView
	 *
	 * @param imageDrawable to display
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

}
