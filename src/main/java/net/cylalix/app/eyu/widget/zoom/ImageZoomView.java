package net.cylalix.app.eyu.widget.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Draws the part of a bitmap chosen by an ImageZoomState and redraws whenever that state notifies.
 */
public class ImageZoomView extends View implements Observer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect mRectSrc = new Rect();
    private final Rect mRectDst = new Rect();
    private float mAspectQuotient = 1f;
    private Bitmap mBitmap;
    private ImageZoomState mState;

    public ImageZoomView(Context context) {
        this(context, null);
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        calculateAspectQuotient();
        invalidate();
    }

    public void setImageZoomState(ImageZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        if (mState != null) {
            mState.addObserver(this);
        }
        invalidate();
    }

    public float getAspectQuotient() {
        return mAspectQuotient;
    }

    /**
     * Bitmap aspect divided by view aspect: a 2000×1000 bitmap in a 500×500 view gives 2. The old
     * value stays until there is both a bitmap and a laid-out size.
     */
    private void calculateAspectQuotient() {
        if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
            mAspectQuotient = ((float) mBitmap.getWidth() / mBitmap.getHeight())
                    / ((float) getWidth() / getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mState == null) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        float panX = mState.getPanX();
        float panY = mState.getPanY();
        // Screen pixels per bitmap pixel. In that example at zoom 1, zoomX = 1·500/2000 = 0.25 and
        // zoomY = 0.5·500/1000 = 0.25, so the image keeps its shape.
        float zoomX = mState.getZoomX(mAspectQuotient) * viewWidth / bitmapWidth;
        float zoomY = mState.getZoomY(mAspectQuotient) * viewHeight / bitmapHeight;

        // Source rectangle centred on the pan point. At pan 0.5 in the example, top = 500 −
        // 500/0.5 = −500 and bottom = 1500, beyond the 1000-pixel bitmap.
        mRectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
        mRectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
        mRectSrc.right = (int) (mRectSrc.left + viewWidth / zoomX);
        mRectSrc.bottom = (int) (mRectSrc.top + viewHeight / zoomY);
        mRectDst.left = 0;
        mRectDst.top = 0;
        mRectDst.right = viewWidth;
        mRectDst.bottom = viewHeight;

        // Where the source runs past the bitmap, cut it and move the destination edge in by the
        // same amount in screen pixels. The example draws rows 125 to 375, centred with blank
        // bands, not stretched.
        if (mRectSrc.left < 0) {
            mRectDst.left += -mRectSrc.left * zoomX;
            mRectSrc.left = 0;
        }
        if (mRectSrc.right > bitmapWidth) {
            mRectDst.right -= (mRectSrc.right - bitmapWidth) * zoomX;
            mRectSrc.right = bitmapWidth;
        }
        if (mRectSrc.top < 0) {
            mRectDst.top += -mRectSrc.top * zoomY;
            mRectSrc.top = 0;
        }
        if (mRectSrc.bottom > bitmapHeight) {
            mRectDst.bottom -= (mRectSrc.bottom - bitmapHeight) * zoomY;
            mRectSrc.bottom = bitmapHeight;
        }
        canvas.drawBitmap(mBitmap, mRectSrc, mRectDst, mPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Recomputed on each layout because the quotient depends on the view size.
        calculateAspectQuotient();
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
