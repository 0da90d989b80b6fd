/*
 * Plays the first URL from the "videoUrlList" intent extra, with the "title" extra as its title,
 * and closes at once if that list is missing, empty or starts with an empty entry. Playback starts
 * by simulating a tap on the player's start control. The activity finishes when the player reports
 * a back press or the end of playback. Playback is released when the activity stops, and the
 * player's surface holder is released on destroy.
 */
package net.cylalix.app.eyu.ui.loacl.media.video;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayer;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayerOnBackListener;

public class VideoPlayerActivity extends Activity {
    JCVideoPlayer mJCVideoPlayer;
    List<String> uriList;
    String mtitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoplayer_activity);
        initUI();
    }

    private void initUI() {
        // Only the first entry is ever read; any further URLs are ignored.
        uriList = (List<String>) this.getIntent().getStringArrayListExtra("videoUrlList");
        mtitle = getIntent().getStringExtra("title");
        mJCVideoPlayer = (JCVideoPlayer) findViewById(R.id.videoplayer);
        if(uriList == null || uriList.isEmpty() || TextUtils.isEmpty(uriList.get(0))){
            finish();
        }else{
            mJCVideoPlayer.setUp(uriList.get(0),"",mtitle,true, null);
            mJCVideoPlayer.setUrl(uriList.get(0));
            String url = uriList.get(0);

            // A state of -1 is replaced with 4 before the simulated tap, so the start control acts
            // on state 4 rather than -1.
            if(mJCVideoPlayer.getCURRENT_STATE() == -1){
                mJCVideoPlayer.setCURRENT_STATE(4);
            }

            mJCVideoPlayer.ivStart.performClick();
        }


        mJCVideoPlayer.setOnBackListener(new JCVideoPlayerOnBackListener() {
            @Override
            public void onBack() {
                finish();
            }

            @Override
            public void onPlayFinish() {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        // Runs before onDestroy, so playback stops as soon as the activity leaves view, before the
        // surface holder itself is released.
        JCVideoPlayer.releaseAllVideos();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(mJCVideoPlayer != null){
            mJCVideoPlayer.releaseVideoPlayerSurfaceHolder();
        }
        super.onDestroy();
    }
}
