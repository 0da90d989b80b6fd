/*
 * Image view that paints its picture through a bitmap shader, shown only inside a circle whose
 * radius is half the smaller side. The shader is set up in two places: init uses a drawable that
 * is already present at construction, and setImageBitmap replaces it with a scaled shader for each
 * new bitmap. onDraw draws nothing when there is no drawable. It recomputes the scale from the
 * current width only when a bitmap came through setImageBitmap.
 */
package com.cylalix.app.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    /**
     * Carries the shader that supplies the image pixels; drawing a circle with it shows only the
     * circular part of the image.
     */
    private Paint mBitmapPaint;// 画笔
    private int mRadius;// 圆半径
    private Matrix mShaderMatrix = new Matrix();// 缩放变换
    
    /**
     * Assigned only in setImageBitmap; onDraw rescales the shader only when this is non-null.
     */
    private Bitmap mBitmap;
    
    private static final String TAG = CircleImageView.class.getSimpleName();
    
    public CircleImageView(Context context){
        super(context);
        mBitmapPaint = new Paint();
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmapPaint = new Paint();
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBitmapPaint = new Paint();
        init();
    }

    private void init() {
        // Only a BitmapDrawable is supported; any other drawable type is skipped.
        BitmapDrawable drawable = getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) getDrawable() : null;
        if(drawable==null){
            Log.i(TAG, "drawable: null");
            return;
        }
        Bitmap bmp = drawable.getBitmap();

        
        // CLAMP repeats the edge pixels wherever the circle reaches past the bitmap.
        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mBitmapPaint.setShader(shader);
        mBitmapPaint.setAntiAlias(true);
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas){
    	if(getDrawable() != null){
    		// 圆心的横坐标为当前的View的宽度的1/2
    		mRadius = Math.min(getWidth()/2, getHeight()/2);
    		// For a 200 pixel wide view and a 100 by 50 bitmap, this scales by 2 horizontally and
    		// by 4 vertically.
    		if(mBitmap != null){
    			mShaderMatrix.setScale(getWidth()*1.0f/mBitmap.getWidth(), getWidth()*1.0f/mBitmap.getHeight());
    			// Updates the shader already on the paint, which setImageBitmap built for mBitmap.
    			mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
    		}
    		// This takes the place of the default ImageView drawing, since super.onDraw is not
    		// called.
    		canvas.drawCircle(getWidth()/2, getHeight()/2, mRadius, mBitmapPaint);
    	}
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap){
        super.setImageBitmap(bitmap);
        mBitmap = bitmap;
        // A new shader is built for each bitmap; the bitmap must be non-null because its size is
        // read below.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        
        mShaderMatrix.set(null);
        
        // Both scales use the view width, so the image is scaled to a width-sized square; the
        // scale is computed again in onDraw once the view has its size.
        float scalex = getWidth()*1.0f/bitmap.getWidth();
        float scaley = getWidth()*1.0f/bitmap.getHeight();
        mShaderMatrix.setScale(scalex, scaley);
        
        shader.setLocalMatrix(mShaderMatrix);
        
        mBitmapPaint.setShader(shader);
        mBitmapPaint.setAntiAlias(true);
        invalidate();
    }
    
}
