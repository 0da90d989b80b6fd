/*
 * A horizontal row of small line indicators, one per page, with one highlighted. setCount rebuilds
 * the row from scratch and resets the highlight to the first slot. setIndex moves the highlight by
 * restyling the old and new dots. A count of 0 or 1 draws nothing, so a single page shows no
 * indicator.
 */
package com.cylalix.eschoolbag.teachercontroller.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends LinearLayout {
    private final String TAG = "IndicatorView";

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * childs holds the dots in display order; indicator is the index of the one currently
     * highlighted.
     */
    private List<View> childs = new ArrayList<>();
    private int indicator = 0;

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        childs.clear();

        // Starting with a count of 1 means the row is empty until a larger count arrives.
        setCount(1);
    }


    /**
     * Every dot shares one LayoutParams instance sized 30×4 with a 20 left margin, in units scaled
     * by getScaleW. No dot is highlighted until setIndex is called.
     */
    public void setCount(int count) {
        Log.d(TAG, "setCount: " + count);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.width = DensityUtil.getScaleW(getContext(), 30);
        layoutParams.height = DensityUtil.getScaleW(getContext(), 4);
        layoutParams.leftMargin = DensityUtil.getScaleW(getContext(), 20);
        childs.clear();
        removeAllViews();
        // indicator is reset here, so after shrinking, the next setIndex never points past the end.
        indicator = 0;
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                View view = new View(getContext());
                view.setLayoutParams(layoutParams);
                view.setBackgroundResource(R.drawable.drawable_vpmain_line_normal);
                childs.add(view);
                addView(view);
            }
        }
        invalidate();

    }

    public void setIndex(int index) {
        try {
            Log.d(TAG, "setIndex: " + index);
            // With no dots there is nothing to highlight, so the call is ignored.
            if (!childs.isEmpty()) {
                // Indexes past the end are clamped to the last dot: with 4 dots, setIndex(6)
                // highlights index 3.
                if (index >= childs.size() - 1) {
                    index = childs.size() - 1;
                }
                // The old dot is reset before the new one is set, so only one dot is ever
                // highlighted.
                childs.get(this.indicator).setBackgroundResource(R.drawable.drawable_vpmain_line_normal);
                childs.get(index).setBackgroundResource(R.drawable.drawable_vpmain_line_selected);
                indicator = index;
                invalidate();
            }
        } catch (Exception e) {
            // A negative index throws in childs.get and lands here, hiding the whole indicator;
            // nothing in this class makes it visible again.
            setVisibility(View.INVISIBLE);
        }

    }

}
