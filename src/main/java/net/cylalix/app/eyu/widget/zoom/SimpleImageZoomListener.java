package net.cylalix.app.eyu.widget.zoom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drags pan the state. A touch that stays within the touch slop of its down point counts as a
 * click.
 */
public class SimpleImageZoomListener implements View.OnTouchListener {

    private ImageZoomState mState;
    private float mX;
    private float mY;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    public void setZoomState(ImageZoomState state) {
        mState = state;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mState == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mX = x;
                mY = y;
                mDownX = x;
                mDownY = y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop) {
                    mMoved = true;
                }
                if (v.getWidth() > 0 && v.getHeight() > 0) {
                    float aspect = v instanceof ImageZoomView ? ((ImageZoomView) v).getAspectQuotient() : 1f;
                    float zoomX = mState.getZoomX(aspect);
                    float zoomY = mState.getZoomY(aspect);
                    // Dividing by view size times zoom turns a finger move into a pan fraction.
                    // Dragging 100 px right on a 500 px view at zoomX 1 lowers panX by 0.2, so the
                    // content follows the finger. Pan is not clamped.
                    mState.setPanX(mState.getPanX() - (x - mX) / (v.getWidth() * zoomX));
                    mState.setPanY(mState.getPanY() - (y - mY) / (v.getHeight() * zoomY));
                    // The setters only mark changes; this call passes them to the observing view.
                    mState.notifyObservers();
                }
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    v.performClick();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }
}
