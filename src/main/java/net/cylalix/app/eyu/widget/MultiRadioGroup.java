package net.cylalix.app.eyu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Keeps one RadioButton checked among buttons nested at any depth, which RadioGroup cannot do
 * because it only tracks direct children.
 */
public class MultiRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiRadioGroup group, int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked events are ignored, so only a newly checked button moves the selection.
            if (mProtectFromCheckedChange || !isChecked) {
                return;
            }
            mProtectFromCheckedChange = true;
            // The old button is found by id, so ids must be unique inside the group.
            if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
                View old = findViewById(mCheckedId);
                if (old instanceof RadioButton) {
                    ((RadioButton) old).setChecked(false);
                }
            }
            mProtectFromCheckedChange = false;
            mCheckedId = buttonView.getId();
            if (mOnCheckedChangeListener != null) {
                mOnCheckedChangeListener.onCheckedChanged(MultiRadioGroup.this, mCheckedId);
            }
        }
    };

    public MultiRadioGroup(Context context) {
        super(context);
        // Only this constructor forces vertical. The XML one keeps the orientation from the
        // attributes.
        setOrientation(VERTICAL);
    }

    public MultiRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Only runs for direct children. Buttons added later inside an already attached nested group
     * are not tracked.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        attach(child);
    }

    private void attach(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                // A generated id lets the button be found again with findViewById when it has to
                // be unchecked.
                button.setId(View.generateViewId());
            }
            // Replaces any listener the button already had.
            button.setOnCheckedChangeListener(mChildListener);
            // If several buttons start checked, the last one attached becomes mCheckedId but the
            // others stay checked.
            if (button.isChecked()) {
                mCheckedId = button.getId();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attach(group.getChildAt(i));
            }
        }
    }
}
