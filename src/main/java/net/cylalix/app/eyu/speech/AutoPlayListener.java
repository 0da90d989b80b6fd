package net.cylalix.app.eyu.speech;

/**
 * Told when a voice clip starts playing and when it stops.
 */
public interface AutoPlayListener {

	/**
	 * Called on the thread that starts playback.
	 */
	void playing();

	/**
	 * May arrive on the PCM playback thread or from a MediaPlayer callback.
	 */
	void stop();
}
