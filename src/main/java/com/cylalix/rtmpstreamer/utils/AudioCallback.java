package com.cylalix.rtmpstreamer.utils;

/**
 * 音频数据回调接口
 */
public interface AudioCallback {

	/**
	 * 获取音频的回调
	 *
	 * @param encoded
	 *            音频数据
	 * @param size
	 *            帧长度
	 */
	void onAudioCallback(final byte[] encoded, final int size);

}
