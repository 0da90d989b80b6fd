package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.cylalix.app.eyu.R;

/**
 * ImageView that clips its drawable to a rounded rectangle or an oval and can stroke a border
 * along the same path.
 */
public class RoundedImageView extends ImageView {

    private float mCornerRadius;
    private float mBorderWidth;
    private int mBorderColor = Color.BLACK;
    private boolean mOval;
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Defaults: no rounding, no border, black border, not oval.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        mCornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0);
        mBorderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
        mBorderColor = a.getColor(R.styleable.RoundedImageView_riv_border_color, Color.BLACK);
        mOval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCornerRadius(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    public void setOval(boolean oval) {
        mOval = oval;
        invalidate();
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With nothing to clip or stroke, draws normally and skips the path work.
        if (!mOval && mCornerRadius <= 0 && mBorderWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // view. Example: border 4 gives a rect from 2 to width-2.
        float inset = mBorderWidth / 2;
        mRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mClipPath.reset();
        if (mOval) {
            mClipPath.addOval(mRect, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        }
        // The clip applies only to the image. The border is drawn after restore so its outer half
        // is not clipped away.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (mBorderWidth > 0) {
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
            canvas.drawPath(mClipPath, mBorderPaint);
        }
    }
}
