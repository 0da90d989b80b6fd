package net.cylalix.app.eyu.widget.videoplayer;

/**
 * Callbacks for a tap on the title (onBack) and for playback reaching its end.
 */
public interface JCVideoPlayerOnBackListener {

    void onBack();

    void onPlayFinish();
}
