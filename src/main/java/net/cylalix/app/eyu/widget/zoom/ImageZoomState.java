package net.cylalix.app.eyu.widget.zoom;

import java.util.Observable;

/**
 * Observable pan and zoom. Pan is the image point at the view centre as a fraction, so 0.5 is the
 * middle. The setters only mark changes; callers must call notifyObservers.
 */
public class ImageZoomState extends Observable {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 8f;

    private float mPanX = 0.5f;
    private float mPanY = 0.5f;
    private float mZoom = 1f;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getmZoom() {
        return mZoom;
    }

    /**
     * With aspectQuotient 2 and zoom 1, getZoomX gives 1 and getZoomY gives 0.5.
     */
    public float getZoomX(float aspectQuotient) {
        return Math.min(mZoom, mZoom * aspectQuotient);
    }

    public float getZoomY(float aspectQuotient) {
        return Math.min(mZoom, mZoom / aspectQuotient);
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setmZoom(float zoom) {
        // Clamped to 1 through 8, so 0.5 becomes 1 and 10 becomes 8.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }
}
