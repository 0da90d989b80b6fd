/*
 * Long-press callback receiving an `InteractiveClass`, its view and bounds, an int type and a
 * popup-closed listener.
 */
package net.cylalix.app.eyu.ui.message;

import android.graphics.Rect;
import android.view.View;

import net.cylalix.app.eyu.entity.InteractiveClass;

public interface OnItemLongClickPopListener {
    public void onItemLongClickPopListener(InteractiveClass interactiveClass, View view, Rect rect, int type, OnClickPopStatusListener onClickPopStatusListener);
}
