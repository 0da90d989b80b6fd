package net.cylalix.app.eyu.ui.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot sized by its background drawable, or 6dp when the drawable has no intrinsic size.
 */
public class DotView extends View {

    private final int mDefaultSize;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a density of 2 this gives 12px.
        mDefaultSize = (int) (6 * getResources().getDisplayMetrics().density);
    }

    public void setDotBackground(int resId) {
        setBackgroundResource(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getBackground() != null && getBackground().getIntrinsicWidth() > 0
                ? getBackground().getIntrinsicWidth() : mDefaultSize;
        int height = getBackground() != null && getBackground().getIntrinsicHeight() > 0
                ? getBackground().getIntrinsicHeight() : mDefaultSize;
        // resolveSize lets an exact or at-most size from the parent override the wanted size.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
