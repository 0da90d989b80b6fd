/*
 * Extends ListView so that an AbstractAutoLoadAdapter carries out the loading of more rows. Scroll
 * callbacks record the first visible index, the visible count and the total count. Scrolling to
 * idle at the bottom, selecting the last position, or clicking retry passes those three values to
 * the adapter's startLoadMore. setAdapter accepts only that adapter type and registers this view
 * with it as its ListViewStateListener. The loading footer, inflated from a layout resource, and
 * the built-in retry footer are attached one at a time, since each is added only when no footer
 * exists.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.R;

public class AutoLoadListView extends ListView implements OnScrollListener,
		OnItemSelectedListener,ListViewStateListener, NetworkStateWatcher {

	/**
	 * Assigned at the end of setAdapter; while it is null, scroll and retry triggers do nothing.
	 */
	private AbstractAutoLoadAdapter<?> mAdapter;
	private View mLoadingView;
	private View mRetryView;

	/**
	 * Updated on every onScroll call and forwarded unchanged to startLoadMore.
	 */
	private int mTotalItemCount;
	private int mVisibleItemCount;
	private int mFitstVisibleItem;
	private NetworkStateWatcher mNetworkStateWatcher;

	public AutoLoadListView(Context context) {
		this(context, null);
	}

	public AutoLoadListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOnScrollListener(this);
		setOnItemSelectedListener(this);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(true);
		// Inflated with no parent and only stored; showLoadingView attaches it later.
		addLoadingView(R.layout.load_more_footer);
		RetryView retryView = new RetryView(context);
		// The retry click handler is a field initializer, which runs before this constructor body,
		// so it is set when addRetryView wires it.
		addRetryView(retryView, retryView.getRetryBtnId());
		setNetworkStateWatcher(this);
	}
	
	public void setNetworkStateWatcher(NetworkStateWatcher networkStateWatcher){
		mNetworkStateWatcher = networkStateWatcher;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		AbstractAutoLoadAdapter<?> adapter = mAdapter;
		if (adapter != null) {
			if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
				
			}else if(scrollState == OnScrollListener.SCROLL_STATE_FLING){
				
			}else if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
				// True when getCount() equals first visible plus visible count, for example 30
				// rows with first visible 24 and 6 visible; the adapter receives all three
				// recorded values.
				if (isScrollToBottom()) {
					adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount, mTotalItemCount);
				}
			}
		}
	}

	private boolean isScrollToBottom() {
		return getCount() == mFitstVisibleItem + mVisibleItemCount;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFitstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		AbstractAutoLoadAdapter<?> adapter = mAdapter;
		// Reaching the final position by selection makes the same startLoadMore call as scrolling
		// to the bottom.
		if (position == getCount() - 1) {
			adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount, mTotalItemCount);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			throw new IllegalArgumentException("Adapter must not be null");
		}
		// Any other adapter type is rejected, because loading is handed to
		// AbstractAutoLoadAdapter.startLoadMore.
		if(!(adapter instanceof AbstractAutoLoadAdapter<?>)){
			throw new IllegalArgumentException("This adapter must be AutoLoadAdapter or the subclass of AutoLoadAdapter");
		}
		AbstractAutoLoadAdapter<?> tempAdapter = (AbstractAutoLoadAdapter<?>)adapter; 
		// A footer is attached before super.setAdapter so that the list wraps the adapter with
		// footer support; showRetryView adds nothing, because the loading footer is already
		// present.
		showLoadingView();
		showRetryView();
		super.setAdapter(tempAdapter);
		hideLoadingView();
		hideRetryView();
		// Registration happens after the footers are removed, and mAdapter is assigned last, so
		// scroll handling switches to the new adapter only after setup is done.
		tempAdapter.setListViewStateListener(this);
		mAdapter = tempAdapter;
	}

	public void addLoadingView(int loadingViewRId) {
		View loadingView = LayoutInflater.from(getContext()).inflate(
				loadingViewRId, null);
		addLoadingView(loadingView);
	}

	public void addRetryView(int retryViewRId, int retryBtnId) {
		View retryView = LayoutInflater.from(getContext()).inflate(
				retryViewRId, null);
		addRetryView(retryView, retryBtnId);
	}

	public void addLoadingView(View loadingView) {
		this.mLoadingView = loadingView;
	}

	/**
	 * Wires the click handler only when both the view and its button child are found; the view is
	 * stored either way.
	 */
	public void addRetryView(View retryView, int retryBtnId) {
		if (retryView != null) {
			View retryBtn = retryView.findViewById(retryBtnId);
			if (retryBtn != null) {
				retryBtn.setOnClickListener(mRetryOnClickListener);
			}
		}
		this.mRetryView = retryView;
	}

	// Footers are managed through addLoadingView and addRetryView only
	@Override
	public void addFooterView(View v) {
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AbstractAutoLoadAdapter<?> adapter = mAdapter;
	}

	public void hideLoadingView() {
		// Runs only when some footer is attached; if that footer is the retry view,
		// removeFooterView does not match it and it stays.
		if (mLoadingView != null && getFooterViewsCount() > 0) {
			removeFooterView(mLoadingView);
		}
	}

	public void showLoadingView() {
		// Shown only when no footer is present, so the loading view never stacks twice.
		if (mLoadingView != null && getFooterViewsCount() == 0) {
			// The three-argument overload is not the empty override, so it adds a non-selectable
			// footer.
			addFooterView(mLoadingView, null, false); 
			mLoadingView.setEnabled(false);
			mLoadingView.setClickable(false);
			
			// Selecting the new last position, which is the footer, scrolls it into view.
			setSelection(getCount() - 1);
		}
	}
	
	public void hideRetryView() {
		if (mRetryView != null && getFooterViewsCount() > 0) {
			removeFooterView(mRetryView);
		}
	}

	public void showRetryView() {
		// Has no effect while the loading footer is attached, so hideLoadingView must run first
		// for the retry footer to appear.
		if (mRetryView != null && getFooterViewsCount() == 0) {
			addFooterView(mRetryView, null, false);
			setSelection(getCount() - 1);
		}
	}

	private final OnClickListener mRetryOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			AbstractAutoLoadAdapter<?> adapter = mAdapter;
			if (adapter != null) {
				// Marks more data as available and removes the retry footer so that another footer
				// can attach, then asks the adapter to load using the last recorded scroll values.
				adapter.setHasMoreData(true);
				hideRetryView();
				adapter.startLoadMore(mFitstVisibleItem, mVisibleItemCount, mTotalItemCount);
			}
		}
	};

	/**
	 * Retry footer built in code: a label stretched by weight 1, followed by a button that has a
	 * fixed id.
	 */
	class RetryView extends LinearLayout {
		private Button retryBtn;

		public RetryView(Context context) {
			this(context, null);
		}

		public RetryView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(LinearLayout.HORIZONTAL);

			TextView textView = new TextView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			textView.setLayoutParams(params);
			textView.setText("连接失败");
			textView.setTextColor(getResources().getColor(
					android.R.color.black));
			addView(textView);

			retryBtn = new Button(context);
			// getRetryBtnId returns this fixed id, and addRetryView looks the button up by it.
			retryBtn.setId(R.id.archives_auto_list_retry_btn);
			retryBtn.setText("重试");
			retryBtn.setTextColor(getResources().getColor(
					android.R.color.black));
			addView(retryBtn);
		}
		
		public int getRetryBtnId(){
			return retryBtn.getId();
		}

	}

	@Override
	public void onNetworkStateChange(boolean isAvailable) {
		if(mNetworkStateWatcher != null){
		}
	}
	
	
	/**
	 * Group 1 holds the number and group 2 the optional unit; for example, "2.5mm" yields "2.5"
	 * and "mm".
	 */
	public static final Pattern SIZED_VALUE = Pattern.compile("([0-9]*\\.?[0-9]+)\\W*(px|dp|dip|sp|sip|mm|pt|in)?");

	public static void styleText(TextView tv, String fontSize) {
		// For example, "14dp" sets size 14 with COMPLEX_UNIT_DIP.
		tv.setTextSize(getSizeUnits(fontSize), getSize(fontSize));
	}
	
	public static float getSize(String size) {
		// 15 is used when the string is null or does not match.
		float value = 15.0f;
		if (size != null) {
			Matcher m = SIZED_VALUE.matcher(size.trim());
			if (m.matches()) {
				value = Float.parseFloat(m.group(1));
			}
		}
		return value;
	}
	
	public static int getSizeUnits(String size) {
		// 0 is COMPLEX_UNIT_PX, so a missing unit or a non-matching string means pixels.
		int units = 0;
		if (size != null) {
			Matcher m = SIZED_VALUE.matcher(size.trim());
			if (m.matches() && m.groupCount() == 2) {
				String unit = m.group(2);
				if ("px".equals(unit)) {
					units = TypedValue.COMPLEX_UNIT_PX;
				} else if ("pt".equals(unit)) {
					units = TypedValue.COMPLEX_UNIT_PT;
				} else if ("dp".equals(unit) || "dip".equals(unit)) {
					units = TypedValue.COMPLEX_UNIT_DIP;
				} else if ("sp".equals(unit) || "sip".equals(unit)) {
					units = TypedValue.COMPLEX_UNIT_SP;
				} else if ("pt".equals(unit)) {
					units = TypedValue.COMPLEX_UNIT_PT;
				} else if ("mm".equals(unit)) {
					units = TypedValue.COMPLEX_UNIT_MM;
				} else if ("in".equals(unit)) {
					units = TypedValue.COMPLEX_UNIT_IN;
				}
			}
		}
		return units;
	}
}
