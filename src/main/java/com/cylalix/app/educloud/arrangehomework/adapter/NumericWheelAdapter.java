package com.cylalix.app.educloud.arrangehomework.adapter;

import java.util.List;

import com.cylalix.app.educloud.arrangehomework.bean.TimeBean;

/**
 * Wheel items from a list of TimeBean: the item text is the bean's time.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final List<TimeBean> items;

	public NumericWheelAdapter(List<TimeBean> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public String getItem(int index) {
		return getItemTime(index);
	}

	@Override
	public String getItemYear(int index) {
		// An index out of range gives null instead of throwing. WheelView skips null text.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return items.get(index).getYear();
	}

	@Override
	public String getItemTime(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return items.get(index).getTime();
	}

	@Override
	public int getMaximumLength() {
		// Length of the longest time text, or 0 when there are no items.
		int max = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String time = getItemTime(i);
			if (time != null && time.length() > max) {
				max = time.length();
			}
		}
		return max;
	}
}
