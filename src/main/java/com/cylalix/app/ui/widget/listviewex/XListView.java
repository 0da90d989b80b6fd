package com.cylalix.app.ui.widget.listviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.eduCloud.R;

/**
 * List with a pull-down header that refreshes and a footer that loads the next page.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private XListViewHeader mHeaderView;
	private TextView mHeaderTimeView;
	private View mFooterView;
	private TextView mFooterHintView;
	private View mFooterProgressBar;
	private int mHeaderHeight;
	private float mLastY = -1;
	private boolean mEnablePullLoad;
	private boolean mStartWithRefresh;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private boolean mFooterAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = new XListViewHeader(context);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		addHeaderView(mHeaderView);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		mFooterProgressBar.setVisibility(View.GONE);
	}

	/** With this set, the list starts loading (as a refresh) once it is shown. */
	public void setStartWithRefreshEnable(boolean enable) {
		mStartWithRefresh = enable;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mStartWithRefresh) {
			mStartWithRefresh = false;
			post(new Runnable() {
				@Override
				public void run() {
					startLoadData();
				}
			});
		}
	}

	public void setRefreshTime(String time) {
		if (mHeaderTimeView != null) {
			mHeaderTimeView.setText(time);
		}
	}

	/** Shows the refreshing header and asks the listener for the first page. */
	public void startLoadData() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
		mHeaderView.setVisiableHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		mHeaderView.setVisiableHeight(0);
	}

	public void stopLoadMore() {
		mLoadingMore = false;
		mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		mFooterProgressBar.setVisibility(View.GONE);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mLoadingMore || mRefreshing) {
			return;
		}
		mLoadingMore = true;
		mFooterHintView.setText(R.string.xlistview_header_hint_loading);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				int height = (int) (mHeaderView.getVisiableHeight() + deltaY / OFFSET_RADIO);
				mHeaderView.setVisiableHeight(height);
				mHeaderView.setState(height > mHeaderHeight ? XListViewHeader.STATE_READY
						: XListViewHeader.STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && mHeaderView.getVisiableHeight() > mHeaderHeight) {
				mRefreshing = true;
				mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
				mHeaderView.setVisiableHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				mHeaderView.setVisiableHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
