/*
 * Holds one audio file's fid, which stays empty until it is assigned.
 */
package com.zbar.lib.work;

public class AudioBean {
	public String audioFid = "";//音频文件fid
}
