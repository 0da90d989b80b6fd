/*
 * Container that shows only the first mMinVisibleLineNum added views and offers an expand/collapse
 * label when more exist. addContentView hides the extra views and shows the label once the count
 * exceeds the minimum. A tap on the label switches between setAllVisible and setMinVisible and
 * flips isExpand.
 */
package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cylalix.app.eyu.R;

public class ExpandLinearLayout extends LinearLayout {
	private LinearLayout mContentLayout;
	private TextView mExpandTv;
	/**
	 * Set this before adding views, since addContentView decides each view's visibility at the
	 * moment it is added.
	 */
	private int mMinVisibleLineNum = 2;
	private boolean isExpand = false;

	public ExpandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_expand_linear_layout, this, true);
		mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
		mExpandTv = (TextView) findViewById(R.id.tv_expand);
		mExpandTv.setOnClickListener(new MyOnClickListener());
		mExpandTv.setVisibility(View.GONE);
	}

	public void setMinVisibleLineNum(int minVisibleLineNum) {
		this.mMinVisibleLineNum = minVisibleLineNum;
	}

	public int getContentLayoutChildCount() {
		return mContentLayout.getChildCount();
	}

	public void setExpandText(String text) {
		mExpandTv.setText(text);
	}

	public void addContentView(View view) {
		// With the default of 2, the first two views stay visible, and the third is hidden and,
		// with 3 > 2, reveals the label. Visibility here depends only on the count, not on
		// isExpand, so a view added while expanded also starts hidden.
		if (getContentLayoutChildCount() >= mMinVisibleLineNum)
			view.setVisibility(View.GONE);
		else
			view.setVisibility(View.VISIBLE);
		mContentLayout.addView(view);
		if (getContentLayoutChildCount() > mMinVisibleLineNum) {
			mExpandTv.setVisibility(View.VISIBLE);
		} else {
			mExpandTv.setVisibility(View.GONE);
		}
	}
	
	public void removeAllContentView(){
		mContentLayout.removeAllViews();
	}

	public void setAllVisible() {
		final int len = getContentLayoutChildCount();
		for (int i = 0; i < len; i++) {
			View tempView = mContentLayout.getChildAt(i);
			tempView.setVisibility(View.VISIBLE);
		}

		mExpandTv.setText("收起");
		mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_exam_arrow_up), null);
		invalidate();
	}

	public void setMinVisible() {
		final int len = getContentLayoutChildCount();
		for (int i = 0; i < len; i++) {
			View tempView = mContentLayout.getChildAt(i);
			// Indexes 0 through mMinVisibleLineNum - 1 stay visible.
			if (i >= mMinVisibleLineNum) {
				tempView.setVisibility(View.GONE);
			} else {
				tempView.setVisibility(View.VISIBLE);
			}
		}

		mExpandTv.setText("展开");
		mExpandTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_exam_arrow_down), null);
		invalidate();
	}

	class MyOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_expand: {
				if (isExpand) {
					setMinVisible();
				} else {
					setAllVisible();
				}
				// The flag flips after the views change, so the next tap does the opposite.
				isExpand = !isExpand;
			}
				break;
			default:
				break;
			}
		}
	}
}
