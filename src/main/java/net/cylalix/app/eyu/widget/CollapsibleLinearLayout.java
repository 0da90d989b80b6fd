/*
 * Lays out rows inside an inflated content container and, when there are more rows than
 * mShowMaxLineCount, offers a bar that switches between the first mDefaultLineCount rows and all
 * rows. Every added row is kept in mAddedViews, and the container is always rebuilt from that
 * list. onLayout acts once after each reset of mFlag, which a click on the bar or refreshLayout
 * performs. With few rows it hides the bar; otherwise it posts InnerRunnable, which rebuilds the
 * container, updates the bar's text and icon, flips mState and notifies the listener. An optional
 * child id marks a divider that is hidden on the last row shown.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.R;

/**
 * Layout that shows added rows and collapses them to mDefaultLineCount when there are more than
 * mShowMaxLineCount. A tappable bar switches between the collapsed and expanded views.
 */
public class CollapsibleLinearLayout extends LinearLayout implements OnClickListener{

	private LinearLayout mContentLayout;
	private RelativeLayout mDescOpLayout;
	/**
	 * Rows kept when collapsed; a value above the row count is capped in InnerRunnable.
	 */
	private int mDefaultLineCount = 2;
	/**
	 * The bar is offered only when the row count is greater than this value.
	 */
	private int mShowMaxLineCount = 2;
	private TextView mDescOpTv;
	/**
	 * mState holds the next action: SPREAD makes InnerRunnable collapse, SHRINKUP makes it expand,
	 * and NONE, set when there are too few rows, matches neither branch.
	 */
	private final static int COLLAPSIBLE_STATE_NONE =0;
	private final static int COLLAPSIBLE_STATE_SHRINKUP =1;
	private final static int COLLAPSIBLE_STATE_SPREAD =2;
	private int mState;
	/**
	 * Cleared by onClick and refreshLayout and set again in onLayout, so the toggle logic runs
	 * once per request instead of on every layout pass.
	 */
	private boolean mFlag;
	/**
	 * Every added row in insertion order; the container is rebuilt from this list.
	 */
	private List<View> mAddedViews = new ArrayList<View>();
	private String mShrinkup = "收起";
	private String mSpread = "点击展开更多";
	/**
	 * Id of a child inside each row that is hidden on the last row shown and visible on the
	 * others; -1 turns this off.
	 */
	private int mVisibleLineId = -1;
	private OnCollapsibleListener mListener;
	
	public void setOnCollapsibleListener(OnCollapsibleListener listener){
		mListener = listener;
	}
	
	public interface OnCollapsibleListener{
		void onShrinkupChaged();
		void onSpreadChanged();
	}

	public CollapsibleLinearLayout(final Context context, AttributeSet attr){
		super(context, attr);
		View view = View.inflate(context, R.layout.collapsible_linearlayout, this);
		// View.inflate with this view as root attaches the layout and returns this view, so the
		// padding applies to the whole layout.
		view.setPadding(0, -1, 0, 0);
		mContentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
		mDescOpLayout = (RelativeLayout)view.findViewById(R.id.desc_op_layout);
		mDescOpTv = (TextView)view.findViewById(R.id.desc_op_tv);
		mDescOpLayout.setOnClickListener(this);
	
	}
	
	public void setDefaultLineCount(int defaultLineCount){
		mDefaultLineCount = defaultLineCount;
	}
	
	public void setShowMaxLineCount(int showMaxLineCount){
		mShowMaxLineCount = showMaxLineCount;
	}
	
	public void setShrinkupText(String shrinkup){
		mShrinkup = shrinkup;
	}
	
	public void setSpreadText(String spread){
		mSpread = spread;
	}
	
	public void setSpreadColor(int color){
		mDescOpTv.setTextColor(color);
	}
	
	/**
	 * Call after changing rows or counts; otherwise onLayout keeps skipping, because mFlag stays
	 * set after the first pass.
	 */
	public void refreshLayout(){
		mFlag = false;
		requestLayout();
	}
	public CollapsibleLinearLayout(final Context context){
		this(context, null);
	}
	
	public void addContentLayout(View view){
		if(view != null){
			mContentLayout.addView(view);
			mAddedViews.add(view);
			// Adding a row resets the state so the next toggle collapses to mDefaultLineCount rows.
			mState = COLLAPSIBLE_STATE_SPREAD;
		}
	}
	
	/**
	 * Clears the rows but not mState or mFlag; add rows again and call refreshLayout to
	 * re-evaluate.
	 */
	public void removeAllContentLayout(){
		if(mContentLayout != null){
			mContentLayout.removeAllViews();
			mAddedViews.clear();
		}
	}
	
	public void setVisibleLineId(int viewId){
		mVisibleLineId = viewId;
	}
	
	@Override
	public void onClick(View v) {
		// A click on the bar only re-arms the layout check; the switch itself happens in
		// InnerRunnable.
		mFlag = false;
		requestLayout();
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);
		if (!mFlag) {
			mFlag = true;
			// For example, with mShowMaxLineCount 2 and two rows, the bar is hidden and only the
			// second row's divider is hidden; three rows take the posted branch.
			if(mAddedViews.size()<= mShowMaxLineCount){
					mState = COLLAPSIBLE_STATE_NONE;	
					mDescOpLayout.setVisibility(View.GONE);
					for (int i = 0; i < mAddedViews.size(); i++) {
						if(mVisibleLineId != -1 ){
							View lineView = mAddedViews.get(i).findViewById(mVisibleLineId);
							if(lineView != null ){
								if(i == mAddedViews.size()-1){
									lineView.setVisibility(View.GONE);
								}else{
									lineView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
			}else{
				// Posting runs the rebuild after the current layout pass, so children are not
				// removed and re-added while onLayout is still running.
				post(new InnerRunnable());
			}
		}

	}
	
	// Toggles between the collapsed (first mDefaultLineCount lines) and the fully expanded state
	class InnerRunnable implements Runnable{

		@Override
		public void run() {
			// With five rows and mDefaultLineCount 2, this branch shows rows 0 and 1, hides row
			// 1's divider, shows the spread text and sets SHRINKUP; the next click takes the other
			// branch and restores all five.
			if (mState == COLLAPSIBLE_STATE_SPREAD) {
				if(!mAddedViews.isEmpty()){
					// Removing every child and re-adding from mAddedViews keeps the original row
					// order.
					mContentLayout.removeAllViews();
					// Takes the first mDefaultLineCount rows, capped at the number of added rows.
					int count = Math.min(mDefaultLineCount, mAddedViews.size());
					for (int i = 0; i < count; i++) {
						mContentLayout.addView(mAddedViews.get(i));
						if(mVisibleLineId != -1){ 
							View lineView = mAddedViews.get(i).findViewById(mVisibleLineId);
							if(lineView != null){
								if(i == count - 1){
									lineView.setVisibility(View.GONE);
								}else{
									lineView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				mDescOpLayout.setVisibility(View.VISIBLE);
				mDescOpTv.setText(mSpread);
				mDescOpTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_work_extra_spread), null);
				mState = COLLAPSIBLE_STATE_SHRINKUP;
				if(mListener != null){mListener.onShrinkupChaged();}
			} else if (mState == COLLAPSIBLE_STATE_SHRINKUP) {
				if(!mAddedViews.isEmpty()){
					mContentLayout.removeAllViews();
					for (int i = 0; i < mAddedViews.size(); i++) {
						mContentLayout.addView(mAddedViews.get(i));
						if(mVisibleLineId != -1 ){
							View lineView = mAddedViews.get(i).findViewById(mVisibleLineId);
							if(lineView != null ){
								if(i == mAddedViews.size()-1){
									lineView.setVisibility(View.GONE);
								}else{
									lineView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
				mDescOpLayout.setVisibility(View.VISIBLE);
				mDescOpTv.setText(mShrinkup);
				mDescOpTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_work_extra_shrinkup), null);
				// Setting SPREAD makes the next toggle collapse the rows again.
				mState = COLLAPSIBLE_STATE_SPREAD;
				if(mListener != null){mListener.onSpreadChanged();}
			}
		}
		
	}
}
