/*
 * Callback that receives a progress value together with its maximum.
 */
package com.cylalix.eschoolbag.teachercontroller.view.progress;

public interface OnProgressBarListener {
    void onProgressChange(int current, int max);
}
