/*
 * Stands in for the pickerview library's ControllerImpl (not served): takes the wheel ranges from
 * the picker config's type.
 */
package com.libs.pickerview;

import com.libs.pickerview.config.PickerConfig;

public class ControllerImpl implements IController {

	private final PickerConfig mPickerConfig;

	public ControllerImpl(PickerConfig pickerConfig) {
		mPickerConfig = pickerConfig;
	}

	@Override
	public int getMaxMinute() {
		return mPickerConfig.mType.firstMax;
	}

	@Override
	public int getMaxSecond() {
		return mPickerConfig.mType.secondMax;
	}
}
