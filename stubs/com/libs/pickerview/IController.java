/*
 * Stands in for the pickerview library's IController (not served): the value ranges of the time
 * picker's wheels.
 */
package com.libs.pickerview;

public interface IController {

	int getMaxMinute();

	int getMaxSecond();
}
