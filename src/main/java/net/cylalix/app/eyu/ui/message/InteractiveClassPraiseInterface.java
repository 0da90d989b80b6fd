package net.cylalix.app.eyu.ui.message;

/**
 * Listener that the video list adapters of interactive-class content hold for taps on a video's
 * praise and comment counts.
 */
public interface InteractiveClassPraiseInterface {
}
