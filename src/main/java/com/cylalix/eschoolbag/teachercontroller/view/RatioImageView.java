/*
 * An ImageView that, once given both ratio parts, sets its height from its measured width. The
 * ratio comes from XML attributes or setRatio. When either part is 0 the normal measurement
 * stands.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cylalix.eschoolbag.teachercontroller.R;

public class RatioImageView extends ImageView {
    /**
     * 0 means unset; both parts must be non-zero for the ratio to apply.
     */
    private float ratioX = 0;
    private float ratioY = 0;
    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(attrs);
    }

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Missing attributes default to 0, so a plain XML use behaves like an ordinary ImageView.
     */
    private void initAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ratio_imageview);
        ratioX = a.getFloat(R.styleable.ratio_imageview_ratiox, 0);
        ratioY = a.getFloat(R.styleable.ratio_imageview_ratioy, 0);
        a.recycle();
    }

    public void setRatio(float x, float y){
        ratioX = x;
        ratioY = y;
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The width comes from the normal measure pass; only the height is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float myWidth = getMeasuredWidth();
        float height = 0;
        if (ratioX == 0  && ratioY == 0){
            return;
        }
        else if (ratioX != 0  && ratioY != 0){
            // Height is width × ratioY / ratioX: a 300 px width with ratio 4:3 gives a height of
            // 225.
            height = myWidth / ratioX * ratioY;
        }
        else {
            return;
        }
        setMeasuredDimension((int)myWidth, (int)height);
    }

}
