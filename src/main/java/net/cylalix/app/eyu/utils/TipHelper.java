/*
 * Static alert helpers: play a bundled sound once, or vibrate for a fixed time or by a pattern.
 * Both fields are public and can be changed, and later calls use the new values.
 */
package net.cylalix.app.eyu.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import net.cylalix.app.eyu.R;

public class TipHelper {
    public static long milliseconds = 300;

    public static long[] pattern = {30, 200, 50, 300};

    /**
     * 播放提示音
     *
     * @param context
     */
    public static synchronized void play(Context context) {
        // Each call makes a fresh player, and the completion listener releases it once playback
        // ends.
        MediaPlayer mMediaPlayer = MediaPlayer.create(context, R.raw.wx);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mMediaPlayer.start();
    }

    /**
     * 震动
     *
     * @param context
     */
    public static synchronized void vibrator(Context context) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    public static void vibrator(Context context, boolean isRepeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern starts with a pause: wait 30 ms, vibrate 200, wait 50, vibrate 300. Index 1
        // repeats from pattern[1] until cancelled, and -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
