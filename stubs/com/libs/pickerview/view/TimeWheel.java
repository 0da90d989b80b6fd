/*
 * Stands in for the pickerview library's view.TimeWheel (not served): two NumberPickers, minutes
 * and seconds, each followed by its unit label, put into the given TimePickerView.
 */
package com.libs.pickerview.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.libs.pickerview.IController;
import com.libs.pickerview.TimePickerView;
import com.libs.pickerview.config.PickerConfig;

public class TimeWheel {

	private final NumberPicker minutePicker;
	private final NumberPicker secondPicker;

	public TimeWheel(IController controller, TimePickerView view, PickerConfig config) {
		Context context = view.getContext();
		view.removeAllViews();
		minutePicker = createPicker(context, controller.getMaxMinute());
		secondPicker = createPicker(context, controller.getMaxSecond());
		view.addView(minutePicker);
		view.addView(createLabel(context, config.mMinute, config.mThemeColor));
		view.addView(secondPicker);
		view.addView(createLabel(context, config.mSecond, config.mThemeColor));
	}

	public int getCurrentMinute() {
		return minutePicker.getValue();
	}

	public int getCurrentSecond() {
		return secondPicker.getValue();
	}

	private static NumberPicker createPicker(Context context, int max) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(0);
		picker.setMaxValue(max);
		picker.setValue(0);
		picker.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		return picker;
	}

	private static TextView createLabel(Context context, String text, int color) {
		TextView label = new TextView(context);
		label.setText(text);
		label.setTextColor(color);
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		label.setPadding(padding, 0, padding, 0);
		return label;
	}
}
