/*
 * Pull-to-refresh header. The caller sets its visible height through setVisiableHeight and its
 * look through setState, which switches among normal, ready and refreshing. The height is applied
 * to the inner container and passed on to XListViewHeaderAnimView, which turns it into a growing
 * pie. setState swaps that pie for a progress view, sets the hint text, and starts or stops a
 * looping rotation on the image.
 */
package com.cylalix.app.ui.widget.listviewex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.eduCloud.R;

public class XListViewHeader extends LinearLayout {

	private LinearLayout mContainer;
	private ImageView mAnimImageView;
	private Animation mRotateRepet;
	private XListViewHeaderAnimView mAnimView;

	private int mState = STATE_NORMAL;

	private final int ROTATE_ANIM_DURATION = 180;
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	private TextView mHintTextView;
	private View mProgressBar;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(mContainer, lp);
		// Bottom gravity keeps the container against the lower edge, so as its height grows the
		// content is revealed from the bottom up.
		setGravity(Gravity.BOTTOM);

		// These lookups search the container added just above, so they only find the views after
		// that addView.
		mAnimImageView = (ImageView) findViewById(R.id.xlistview_imageanim);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = findViewById(R.id.xlistview_header_progressbar);
		mAnimView = (XListViewHeaderAnimView) findViewById(R.id.xlistview_header_anim);

		// The rotation makes one turn every 500 ms at constant speed and repeats forever. It
		// pivots on the image's horizontal centre, three quarters of the way down.
		mRotateRepet = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.75f);
		mRotateRepet.setRepeatCount(Animation.INFINITE);
		LinearInterpolator lin = new LinearInterpolator();
		mRotateRepet.setInterpolator(lin);
		mRotateRepet.setDuration(500);
		mRotateRepet.setFillAfter(true);

	}

	/**
	 * Calling with the current state returns at once, so the text and animations are not
	 * restarted. Any value other than the three constants still gets the non-refreshing visibility
	 * and is stored as the state.
	 */
	public void setState(int state) {
		if (state == mState)
			return;

		if (state == STATE_REFRESHING) {
			mAnimView.clearAnimation();
			mAnimView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mAnimView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}

		// READY overrides the visibility set above, so in that state the progress view shows and
		// the pie is hidden.
		switch (state) {
		case STATE_NORMAL:
			if (mState == STATE_READY) {
			}
			if (mState == STATE_REFRESHING) {
				// Only leaving REFRESHING stops the rotation that state started.
				mAnimImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
				mProgressBar.setVisibility(View.VISIBLE);
				mAnimView.setVisibility(View.INVISIBLE);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			mAnimImageView.startAnimation(mRotateRepet);
			break;
		default:
		}

		mState = state;
	}

	/**
	 * Negative heights are clamped to zero, so -12 becomes 0, and the same clamped value drives
	 * the pie's progress.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);

		mAnimView.setCurrentHeight(height);
	}

	/**
	 * Reads the container's layout height, which starts at 0 and is never negative after
	 * setVisiableHeight.
	 */
	public int getVisiableHeight() {
		return mContainer.getLayoutParams().height;
	}

}
