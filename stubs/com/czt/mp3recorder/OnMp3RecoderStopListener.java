/*
 * Stands in for the mp3recorder library's customised OnMp3RecoderStopListener (not served): told,
 * on the recording thread, once a stopped MP3Recorder has finished writing its file.
 */
package com.czt.mp3recorder;

public interface OnMp3RecoderStopListener {

	void onRecoderEnd();
}
