package net.cylalix.app.eyu.widget.touchgallery.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The drawn matrix is the base matrix (fit-center) followed by the user's zoom and pan matrix.
 * getScale reads only the latter, so 1 means fitted.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called directly so this override-free path always forces MATRIX.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // Clamps the result to the range 1 to 3. Example: at scale 2.5, a factor of 1.5
                // would give 3.75, so the factor becomes 3/2.5 = 1.2.
                if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                } else if (scale * factor < 1f) {
                    factor = 1f / scale;
                }
                mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed for the detector to report scrolls and taps
                // that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    mSuppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    // Blocks the parent only while the image can still pan in that direction. At
                    // an edge the parent may intercept and page.
                    getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(distanceX > 0 ? 1 : -1));
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    resetZoom();
                } else {
                    mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    applyMatrix();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public float getScale() {
        float[] values = new float[9];
        mSuppMatrix.getValues(values);
        // Reading X alone works because scaling is always uniform and there is no rotation.
        return values[Matrix.MSCALE_X];
    }

    public void resetZoom() {
        mSuppMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable always starts unzoomed.
        mSuppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        // The base stays identity until the view and the drawable both have positive sizes.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(mRect);
        return mRect;
    }

    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0;
            float dy = 0;
            // An axis smaller than the view is centred; a larger one has its edge pulled back so
            // no gap shows.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            mSuppMatrix.postTranslate(dx, dy);
            // Recomputes mDrawMatrix with the correction so setImageMatrix gets the final value.
            getDisplayRect();
        } else {
            mDrawMatrix.set(mBaseMatrix);
        }
        setImageMatrix(mDrawMatrix);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null || getScale() <= 1f) {
            return false;
        }
        // A 1px tolerance keeps float rounding at the edge from counting as scrollable.
        return direction > 0 ? rect.right > getWidth() + 1 : rect.left < -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always consumes, so the detectors receive the whole gesture.
        return true;
    }
}
