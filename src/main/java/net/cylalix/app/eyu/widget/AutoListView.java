/*
 * Extends ListView so that reaching the end of the list asks an OnLoadMoreListener for more rows.
 * Scroll callbacks record the first visible index, the visible count and the total count. When
 * scrolling stops with the last row in view, or when the last position is selected, a loading
 * footer is attached and the listener receives the recorded total. A separate retry footer has a
 * button whose click removes that footer and calls the listener again. Only one footer is attached
 * at a time, because each show method adds its view only when no footer exists.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.utils.DisplayUtil;

public class AutoListView extends ListView implements OnScrollListener,
		OnItemSelectedListener, ListViewStateListener, NetworkStateWatcher {

	/**
	 * Footer views are built in init and can be replaced through the add methods, which only store
	 * the reference; the show and hide methods attach and detach them.
	 */
	private View mLoadingView;
	private View mRetryView;

	/**
	 * These hold the values from the most recent onScroll call until the next one;
	 * isScrollToBottom and every load request read them.
	 */
	private int mTotalItemCount;
	private int mVisibleItemCount;
	private int mFitstVisibleItem;
	private NetworkStateWatcher mNetworkStateWatcher;

	/**
	 * May be null; the loading footer is still shown in that case, but no load is requested.
	 */
	private OnLoadMoreListener mLoadMoreListener;

	public void setOnLoadMoreListener(OnLoadMoreListener mLoadMoreListener) {
		this.mLoadMoreListener = mLoadMoreListener;
	}

	public interface OnLoadMoreListener {
		/**
		 * totalItemCount is the total reported by the last onScroll call.
		 */
		void onLoadMore(int totalItemCount);
	}

	public AutoListView(Context context) {
		this(context, null);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The three-argument constructor calls this, and the other two constructors delegate to it.
	 * The retry click handler is a field initializer, which runs before the constructor body, so
	 * it already exists when addRetryView wires it here.
	 */
	private void init(Context context) {
		setOnScrollListener(this);
		setOnItemSelectedListener(this);
		setVerticalFadingEdgeEnabled(false);
		setVerticalScrollBarEnabled(true);
		addLoadingView(new LoadingView(context));
		RetryView retryView = new RetryView(context);
		addRetryView(retryView, retryView.getRetryBtnId());
		setNetworkStateWatcher(this);
	}

	public void setNetworkStateWatcher(NetworkStateWatcher networkStateWatcher) {
		mNetworkStateWatcher = networkStateWatcher;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
			
		}else if(scrollState == OnScrollListener.SCROLL_STATE_FLING){
			
		}else if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			// Only the idle state can trigger a load, so a fling that passes the end asks for data
			// once, after it stops.
			if (isScrollToBottom()) {
				showLoadingView();
				if (mLoadMoreListener != null) {
					mLoadMoreListener.onLoadMore(mTotalItemCount);
				}
			}
		}
		
	}

	/**
	 * Adds the last recorded first index and visible count and compares the sum with getCount().
	 * For example, 20 rows with first visible 12 and 8 visible gives 20, so true; first visible 11
	 * gives 19, so false.
	 */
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
		// Reaching the final position by selection starts the same load as scrolling to the
		// bottom.
		if (position == getCount() - 1) {
			showLoadingView();
			if (mLoadMoreListener != null) {
				mLoadMoreListener.onLoadMore(mTotalItemCount);
			}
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
		// Footers are attached before super.setAdapter so the list wraps the adapter with footer
		// support, then they are removed again. Only the loading view is added, because the retry
		// view is added only while no footer is present.
		showLoadingView();
		showRetryView();
		super.setAdapter(adapter);
		// Hiding both footers leaves the list with no footer once the adapter is installed.
		hideLoadingView();
		hideRetryView();
	}

	/**
	 * Inflates with no parent and only stores the view; showLoadingView attaches it later.
	 */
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
	 * Wires the click handler only when both the view and its child with retryBtnId exist; the
	 * view is stored either way.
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
	public void hideLoadingView() {
		// Runs only when some footer is attached; if that footer is the retry view,
		// removeFooterView finds no match and leaves it in place.
		if (mLoadingView != null && getFooterViewsCount() > 0) {
			removeFooterView(mLoadingView);
		}
	}

	@Override
	public void showLoadingView() {
		// Added only when no footer exists, so the loading view never stacks
		// twice.
		if (mLoadingView != null && getFooterViewsCount() == 0) {
			// The three-argument overload is not the empty override, so the footer is really
			// added, as a non-selectable row.
			addFooterView(mLoadingView, null, false);
			mLoadingView.setEnabled(false);
			mLoadingView.setClickable(false);
			// Selecting the new last position, which is the footer, scrolls it into view.
			setSelection(getCount() - 1);
		}
	}

	@Override
	public void hideRetryView() {
		if (mRetryView != null && getFooterViewsCount() > 0) {
			removeFooterView(mRetryView);
		}
	}

	@Override
	public void showRetryView() {
		// Has no effect while the loading footer is attached, so hideLoadingView must run first
		// for the retry footer to appear.
		if (mRetryView != null && getFooterViewsCount() == 0) {
			addFooterView(mRetryView, null, false);
			setSelection(getCount() - 1);
		}
	}

	/**
	 * Removes the retry footer before asking for more, so the next show call finds no footer and
	 * can attach its view.
	 */
	private final OnClickListener mRetryOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideRetryView();
			if (mLoadMoreListener != null) {
				mLoadMoreListener.onLoadMore(mTotalItemCount);
			}
		}
	};

	/**
	 * Group 1 is an unsigned number with an optional fraction, \W* skips separators such as
	 * spaces, and group 2 is an optional unit. For example, "1.5 dp" gives "1.5" and "dp", while
	 * "sp" alone does not match.
	 */
	public static final Pattern SIZED_VALUE = Pattern.compile("([0-9]*\\.?[0-9]+)\\W*(px|dp|dip|sp|sip|mm|pt|in)?");

	/**
	 * Footer shown during loading: a 25dp progress spinner next to a 15sp black label, centered.
	 */
	class LoadingView extends LinearLayout {
		public LoadingView(Context context) {
			this(context, null);
		}

		public LoadingView(Context context, AttributeSet attrs) {
			super(context, attrs);
			setOrientation(LinearLayout.HORIZONTAL);
			setGravity(Gravity.CENTER);
			android.widget.LinearLayout.LayoutParams params;
			ProgressBar progressBar = new ProgressBar(context, null,
					android.R.attr.progressBarStyle);
			params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, unlike the width and height, which are converted from dp.
			params.leftMargin = 20;
			params.rightMargin = 20;
			params.bottomMargin = 20;
			params.topMargin = 20;
			params.width = DisplayUtil.dip2px(context, 25);
			params.height = DisplayUtil.dip2px(context, 25);
			addView(progressBar, params);

			TextView tv = new TextView(context);
			styleText(tv, "15sp");
			tv.setGravity(Gravity.CENTER);
			tv.setText("正在加载...");
			tv.setTextColor(getResources().getColor(
					android.R.color.black));
			addView(tv);
		}
	}

	/**
	 * Footer shown after a failure: a label that takes the spare width through weight 1, followed
	 * by a button that has a fixed resource id.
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
			// With the fixed id, init can find the button again through getRetryBtnId and
			// findViewById.
			retryBtn.setId(R.id.archives_auto_list_retry_btn);
			retryBtn.setText("重试");
			retryBtn.setTextColor(getResources().getColor(
					android.R.color.black));
			addView(retryBtn);
		}

		public int getRetryBtnId() {
			return retryBtn.getId();
		}

	}

	@Override
	public void onNetworkStateChange(boolean isAvailable) {
		if (mNetworkStateWatcher != null) {
		}
	}

	public static void styleText(TextView tv, String fontSize) {
		// Number and unit are parsed separately from the same string; for example, "15sp" sets
		// size 15 in COMPLEX_UNIT_SP.
		tv.setTextSize(getSizeUnits(fontSize), getSize(fontSize));
	}

	public static float getSize(String size) {
		// Falls back to 15 when the string is null or does not fully match SIZED_VALUE.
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
		// 0 is TypedValue.COMPLEX_UNIT_PX, so a missing or unrecognized unit, or a non-matching
		// string, means pixels; for example, "12" sets 12px.
		int units = 0;
		if (size != null) {
			Matcher m = SIZED_VALUE.matcher(size.trim());
			// groupCount() counts the pattern's groups, two here; when no unit is given, group(2)
			// is null and none of the equals checks accept it.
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
