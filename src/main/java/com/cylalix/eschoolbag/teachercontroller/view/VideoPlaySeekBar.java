/*
 * A SeekBar that, on construction, sets its thumb drawable's bounds to a square whose side is
 * DensityUtil.getScaleW(context, 52) pixels. Every constructor chains to the three-argument one,
 * so initView runs exactly once per instance.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

public class VideoPlaySeekBar extends SeekBar {
    private Drawable thumb;

    public VideoPlaySeekBar(Context context) {
        this(context, null);
    }

    public VideoPlaySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlaySeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    private void initView(){
        thumb = getThumb();
        DensityUtil.getDisplayMetricsWidth(getContext());
        int drawablew = DensityUtil.getScaleW(getContext(), 52);
        thumb.setBounds(0, 0, drawablew, drawablew);
    }

}
