package net.cylalix.app.eyu.widget.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;

/**
 * Indicator for one end of a pull-to-refresh view. start=true builds the top one; false builds the
 * bottom one, with a flipped arrow and its own labels.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private final ImageView mImage;
    private final ProgressBar mProgress;
    private final TextView mText;
    private final TextView mSubText;
    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;
    private final int mContentHeight;

    public LoadingLayout(Context context, boolean start) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 8dp converted to pixels, used for outer padding and the gap before the texts.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // Fixed 56dp, e.g. 168px at density 3. getContentSize reports this value whatever height
        // is actually measured.
        mContentHeight = (int) (56 * getResources().getDisplayMetrics().density);
        mImage = new ImageView(context);
        mImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        if (!start) {
            mImage.setRotation(180);
        }
        addView(mImage);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgress.setVisibility(View.GONE);
        addView(mProgress);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(pad, 0, 0, 0);
        mText = new TextView(context);
        mSubText = new TextView(context);
        mSubText.setVisibility(View.GONE);
        texts.addView(mText);
        texts.addView(mSubText);
        addView(texts);
        if (start) {
            mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
        } else {
            mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
            mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
            mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
        }
        // Sets the initial state: pull label shown, arrow visible, spinner hidden.
        reset();
    }

    public int getContentSize() {
        return mContentHeight;
    }

    public CharSequence getText() {
        return mText.getText();
    }

    public void reset() {
        mText.setText(mPullLabel);
        mImage.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    public void pullToRefresh() {
        mText.setText(mPullLabel);
    }

    public void releaseToRefresh() {
        mText.setText(mReleaseLabel);
    }

    /**
     * The arrow is swapped for the spinner here; reset swaps them back.
     */
    public void refreshing() {
        mText.setText(mRefreshingLabel);
        mImage.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        // Reference comparison: the visible text changes only when getText returns the very object
        // set as the old release label. The label is stored either way.
        if (mText.getText() == mReleaseLabel) {
            mText.setText(releaseLabel);
        }
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        if (mText.getText() == mRefreshingLabel) {
            mText.setText(refreshingLabel);
        }
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        if (mText.getText() == mPullLabel) {
            mText.setText(pullLabel);
        }
        mPullLabel = pullLabel;
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        mText.setTypeface(tf);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
        mSubText.setText(lastUpdatedLabel);
        // Null or empty hides the second line entirely (GONE), so it takes no space.
        mSubText.setVisibility(lastUpdatedLabel == null || lastUpdatedLabel.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
        mImage.setImageDrawable(imageDrawable);
    }
}
