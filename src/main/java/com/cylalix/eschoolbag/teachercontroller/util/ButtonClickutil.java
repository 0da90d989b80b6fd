/*
 * Debounces taps by comparing the clock with one static timestamp shared by all three checks, so
 * calling one check changes what the others see. Each returns true when the stored time is less
 * than its window ago (300, 500 or 2000 ms).
 */
package com.cylalix.eschoolbag.teachercontroller.util;

import com.lanterel.analytics.Debug;

public class ButtonClickutil {
	private static long lastBtnClickTime = 0l;

	/**是否频繁点击按钮**/
	public static boolean isFastDoubleClick() {
		boolean flag;
		//当前系统时间
		long currentTime = System.currentTimeMillis();
		//用当前系统时间减去最后点击按钮的事件
		long timeDiff = currentTime - lastBtnClickTime;
		// A zero or negative difference counts as not fast; e.g. stored 1000, now 1200 gives 200,
		// so true, and the timestamp stays so the window runs from the last accepted click.
		if (timeDiff > 0 && timeDiff < 300) {
			flag = true;
		}else{
			flag = false;
			//当时间差大于300毫秒的时候
			lastBtnClickTime = currentTime;
			//留着打印看最后点击按钮的时间
			Debug.d("最后点击按钮时间" + lastBtnClickTime);
		}
		//返回结果：当前是不是频繁点击，boolean类型
		return flag;
	}
	/**是否频繁点击按钮**/
	public static boolean isFastDoubleClick2() {
		boolean flag;
		//当前系统时间
		long currentTime = System.currentTimeMillis();
		Debug.d("当前系统时间" + currentTime);
		//用当前系统时间减去最后点击按钮的事件
		long timeDiff = currentTime - lastBtnClickTime;
		Debug.d("点击时间差" + timeDiff);
		//当前时间复制给上次点击按钮的事件
		lastBtnClickTime = currentTime;
		//判断时间差
		if (timeDiff > 0 && timeDiff < 500) {
			flag = true;
			Debug.d("频繁点击按钮！！");

		}else{
			flag = false;
			//当时间差大于500毫秒
			Debug.d("最后点击按钮时间" + lastBtnClickTime);
		}
		//返回结果：当前是不是频繁点击，boolean类型
		return flag;
	}

	/**是否频繁点击照相按钮**/
	public static boolean isCameraOnClick() {
		boolean flag;
		//当前系统时间
		long currentTime = System.currentTimeMillis();
		Debug.d("当前系统时间" + currentTime);
		//用当前系统时间减去最后点击按钮的事件
		long timeDiff = currentTime - lastBtnClickTime;
		Debug.d("点击时间差" + timeDiff);
		//判断时间差
		if (timeDiff > 0 && timeDiff < 2000) {
			flag = true;
			Debug.d("照相按钮频繁点击了");
		}else{
			flag = false;
			//当时间差大于2000毫秒
			lastBtnClickTime = currentTime;
			Debug.d("最后点击按钮时间" + lastBtnClickTime);

		}
		//返回结果：当前是不是频繁点击，boolean类型
		return flag;
	}
}
