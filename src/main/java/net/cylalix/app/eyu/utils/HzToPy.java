package net.cylalix.app.eyu.utils;

import net.cylalix.app.eyu.EyuApplication;

public class HzToPy {

	public static String cn2py(String text) {
		return HanziConver.getInst(EyuApplication.context).getPinYinFromFile(text)[0];
	}
}
