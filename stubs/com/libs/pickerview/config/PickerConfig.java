/*
 * Stands in for the pickerview library's config.PickerConfig (not served): the picker's type, the
 * unit labels shown after the two wheels and the theme colour of those labels.
 */
package com.libs.pickerview.config;

import com.libs.pickerview.data.Type;

public class PickerConfig {

	public Type mType = Type.HOURS_MINS;
	public String mMinute = "";
	public String mSecond = "";
	public int mThemeColor = 0xff000000;
}
