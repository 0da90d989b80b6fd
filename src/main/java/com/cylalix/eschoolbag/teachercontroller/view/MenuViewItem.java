/*
 * A FrameLayout button that accepts a press only where its background image is not fully
 * transparent, so irregularly shaped buttons can overlap. On the first down event it caches the
 * bitmap of the background's current state and its own size. Later down events map the touch point
 * into bitmap pixels and reject transparent hits. Accepted presses can vibrate briefly before
 * normal click handling.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MenuViewItem extends FrameLayout {
    public MenuViewItem(Context context) {
        super(context);
    }

    public MenuViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * -1 marks that the bitmap and size have not been cached yet; once set they are reused for
     * every later touch.
     */
    private int width = -1;
    private int height = -1;
    private boolean vibratorAble=true;


    /**
     * ControlView turns this off for its send button.
     */
    public void setVibratorAble(boolean b){
        vibratorAble=b;
    }
    private Bitmap bitmap;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        boolean flag =true;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) event.getX();
                int y = (int) event.getY();
                // The background must be a StateListDrawable whose current state is a
                // BitmapDrawable; any other drawable throws ClassCastException on the first press.
                if (width==-1||height==-1) {
                    StateListDrawable drawable = (StateListDrawable) getBackground();
                    Drawable next = drawable.getCurrent();
                    bitmap = ((BitmapDrawable) next).getBitmap();
                    width = this.getWidth();
                    height = this.getHeight();
                }
                // ignore touches on transparent pixels of the background image
                if (bitmap!=null&& x>=0&&y>=0&&x<width&&y<height) {
                    Log.d("MenuViewItem", "onTouchEvent: x=" + x + " y=" + y);
                    // Scales view coordinates to bitmap pixels. For a 200 px view over a 400 px
                    // bitmap, a touch at x = 50 reads bitmap column 100.
                    int sx = (int) (x * (bitmap.getWidth() / (float) width));
                    int sy = (int) (y * (bitmap.getHeight() / (float) height));
                    Log.d("MenuViewItem", "onTouchEvent: sx=" + sx + " sy=" + sy);
                    int pixel = bitmap.getPixel((int) (x * (bitmap.getWidth() / (float) width)),
                            (int) (y * (bitmap.getHeight() / (float) height)));
                    Log.d("MenuViewItem", "onTouchEvent: pixel = " + pixel);
                    // A pixel value of 0 has zero alpha, so the press is refused.
                    if (pixel == 0) {
                        flag = false;
                        Log.d("MenuViewItem", "onTouchEvent: touch transparent");
                    } else {
                        if (vibratorAble) {
                            Vibrator mVibrator = (Vibrator) getContext()
                                    .getSystemService(getContext().VIBRATOR_SERVICE);
                            // A 100 ms vibration is given before the normal press handling.
                            mVibrator.vibrate(100);
                        }
                        flag = super.onTouchEvent(event);
                    }
                }else {

                    // Touches outside the cached size, or with no bitmap, are also refused. A
                    // refused down event means this view gets no further events from that gesture.
                    flag = false;
                }

                break;
            default:
                // Move, up and cancel events reach here only after an accepted down, and are
                // handled normally.
                flag = super.onTouchEvent(event);
        }

        return flag;
    }
}
