package net.cylalix.app.eyu.widget.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Platform NumberPicker with its own Formatter and listener types, so listeners receive this
 * subclass.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public interface Formatter {
        String format(int value);
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormatter(final Formatter formatter) {
        // Null clears the formatter; otherwise the callback is adapted to the platform interface.
        super.setFormatter(formatter == null ? null : new android.widget.NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return formatter.format(value);
            }
        });
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(listener == null ? null : new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                // Passes this subclass rather than the platform-typed picker argument.
                listener.onValueChange(NumberPicker.this, oldVal, newVal);
            }
        });
    }
}
