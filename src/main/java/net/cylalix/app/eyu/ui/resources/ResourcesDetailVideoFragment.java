/*
 * Plays a video resource in the layout's JCVideoPlayer. onActivityCreated flags AVI files, points
 * the player at the downloaded local file if it exists or at the download URL otherwise, then
 * starts playback. Backing out or reaching the end of playback finishes the host activity. Pausing
 * releases all videos, and view teardown releases the player's surface.
 */
package net.cylalix.app.eyu.ui.resources;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayer;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayerOnBackListener;

//视频预览
public class ResourcesDetailVideoFragment extends Fragment {

    private BaseActivity mActivity;

    JCVideoPlayer mJCVideoPlayer;

    ResInfo resourceInfo;

    public static ResourcesDetailVideoFragment newInstance(ResInfo resourceInfo) {
        ResourcesDetailVideoFragment fragment = new ResourcesDetailVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("resourceInfo", resourceInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onActivityCreated reads resourceInfo without a null check, so the fragment is
            // expected to come from newInstance.
            resourceInfo = (ResInfo) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_detail_video_fragment,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = (BaseActivity) getActivity();

        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        mJCVideoPlayer = (JCVideoPlayer) getView().findViewById(R.id.videoplayer);

        //avi格式单独标记给播放器
        if("avi".equalsIgnoreCase(resourceInfo.fileExt)){
            mJCVideoPlayer.setAviTrue();
        }
        //优先播放已下载的本地文件
        File file = new File(resourceInfo.getDownLoadFilePath());
        if (file.exists()) {
            mJCVideoPlayer.setUp(resourceInfo.getDownLoadFilePath(), "", resourceInfo.title, true, null);
        } else {
            mJCVideoPlayer.setUp(resourceInfo.downUrl, "", resourceInfo.title, true, null);
        }
        // Simulates a tap on the start control, so playback begins without user action.
        mJCVideoPlayer.ivStart.performClick();


        mJCVideoPlayer.setOnBackListener(new JCVideoPlayerOnBackListener() {
            @Override
            public void onBack() {
                // Both callbacks end the host activity, so this screen closes when the user backs
                // out or the video ends.
                mActivity.finish();
            }

            @Override
            public void onPlayFinish() {
                mActivity.finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // releaseAllVideos is static and is not tied to this fragment's player, so each pause
        // calls it for playback as a whole, not only this instance.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mJCVideoPlayer != null) {
            mJCVideoPlayer.releaseVideoPlayerSurfaceHolder();
            // Clearing the field makes the null check skip the release if onDestroyView runs
            // again.
            mJCVideoPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
