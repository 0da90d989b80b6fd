/*
 * Plays one netdisk video resource inside a video player view. The source is chosen in this order:
 * a downloaded local file, then a cached preview URL, then the resource id itself when it is
 * already an http URL, and otherwise an asynchronous detail request. That request's callback sets
 * up the player with the returned preview URL, or with the download URL as a fallback. Playback
 * starts automatically once a URL is set. Pausing releases all players, and destroying the view
 * nulls the player field, which the late callback checks before touching the player.
 */
package net.cylalix.app.eyu.ui.netdisk;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.BaseWebLoadManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.utils.HttpActions;
import net.cylalix.app.eyu.utils.ToastUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayer;
import net.cylalix.app.eyu.widget.videoplayer.JCVideoPlayerOnBackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesDetailVideoFragment extends Fragment {

    /**
     * Read from the arguments in onCreate and dereferenced without a null check afterwards, so the
     * fragment is expected to be built through newInstance; getResDetail writes prevUrl back into
     * it.
     */
    ResourcesBean resourceInfo;
    /**
     * Assigned in onActivityCreated and set to null in onDestroyView; null tells the network
     * callback that the view is gone.
     */
    JCVideoPlayer mJCVideoPlayer;
    private BaseActivity mActivity;

    /**
     * Stores the bean as a Serializable under "resourceInfo", the same key onCreate reads, so a
     * recreated fragment gets it back from its arguments.
     */
    public static ResourcesDetailVideoFragment newInstance(ResourcesBean info) {
        ResourcesDetailVideoFragment fragment = new ResourcesDetailVideoFragment();

        Bundle args = new Bundle();
        args.putSerializable("resourceInfo", info);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            resourceInfo = (ResourcesBean) getArguments().getSerializable("resourceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.resources_detail_video_fragment, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the host to be a BaseActivity, which supplies the dialogs, the toasts and
        // finish.
        mActivity = (BaseActivity) getActivity();
        UmengEvent.addNetdiskEvent(mActivity, "action_person_resource_brower_video");
        mJCVideoPlayer = (JCVideoPlayer) getView().findViewById(R.id.videoplayer);
        // The extension match ignores case, so "AVI" sets the flag too; the flag is set before any
        // setUp call.
        if("avi".equalsIgnoreCase(resourceInfo.fileExt)) {
            mJCVideoPlayer.setAviTrue();
        }

        // A downloaded copy is checked first, so an existing local file wins over every network
        // source.
        File file = new File(resourceInfo.getDownLoadFilePath());
        if (file.exists()) {
            mJCVideoPlayer.setUp(file.getAbsolutePath(), "", resourceInfo.title, true, null);
        } else {
            // After trimming, a resId starting with "http" is played directly; any other resId is
            // an id, so a cached prevUrl is used or the detail is fetched.
            if (!resourceInfo.resId.trim().startsWith("http")) {
                if (!TextUtils.isEmpty(resourceInfo.prevUrl)) {
                    mJCVideoPlayer.setUp(resourceInfo.prevUrl, "", resourceInfo.title, true, null);
                } else {
                    getResDetail(resourceInfo.resId);
                }
            } else {//视频
                mJCVideoPlayer.setUp(resourceInfo.resId, "", resourceInfo.title, true, null);
            }
        }
        mJCVideoPlayer.setOnVideoViewClickListiner(new JCVideoPlayer.OnVideoViewClickListiner() {
            @Override
            public void onVideoViewClick() {
                // Taps are forwarded only when the host is ResourcesDetailDefaultActivity; other
                // hosts ignore them.
                if(mActivity instanceof ResourcesDetailDefaultActivity) {
                    ((ResourcesDetailDefaultActivity) mActivity).onAttacher();
                }
            }
        });
         //第一进来自动播放
        if(!TextUtils.isEmpty(mJCVideoPlayer.getUrl())){
            // When getResDetail is still pending, OnEnd repeats this check after its own setUp.
            mJCVideoPlayer.ivStart.performClick();
        }

        mJCVideoPlayer.setOnBackListener(new JCVideoPlayerOnBackListener() {
            @Override
            public void onBack() {
                // Back from the player closes the whole host activity, not just this fragment.
                mActivity.finish();
            }

            @Override
            public void onPlayFinish() {
            }
        });
    }

    /**
     * Builds the GET URL from the gateway prefix plus the id, e.g. id "42" ends in
     * "/cms-gateway/resourceDetail/42"; the callbacks show and dismiss a progress dialog.
     */
    private void getResDetail(String id){
        BaseWebLoadManager manager = new BaseWebLoadManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<String>() {
            @Override
            public void OnStart() {
                mActivity.showDialog("请稍候");
            }

            @Override
            public void OnError(String error) {
                ToastUtil.showLongToast(mActivity, error);
                // Once the activity is finishing, the dialog is left alone.
                if(mActivity.isFinishing()) {
                    return;
                }
                mActivity.dismissdialog();
                ToastUtil.showLongToast(mActivity, error);
            }

            @Override
            public void OnEnd(String result) {
                if(!mActivity.isFinishing()) {
                    mActivity.dismissdialog();
                }
                // the view may already be destroyed when the response arrives
                if(mJCVideoPlayer == null) {
                    return;
                }

                // A null result, a non-matching result code, a JSON parse error and an empty
                // previewUrl all fall back to NETDISK_FILEDOWNLOAD_URL + resId.
                if(result != null){
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if(jsonObject.optString("result").equals("000000")){
                            JSONObject dataObject = jsonObject.optJSONObject("data");
                            // Saved in the bean, so onActivityCreated takes the prevUrl branch if
                            // it runs again on this instance.
                            resourceInfo.prevUrl = dataObject.optString("previewUrl");
                            if(!TextUtils.isEmpty(resourceInfo.prevUrl)){
                                mJCVideoPlayer.setUp(resourceInfo.prevUrl, "", resourceInfo.title, true, null);
                            } else {
                                mJCVideoPlayer.setUp(HttpActions.NETDISK_FILEDOWNLOAD_URL + resourceInfo.resId, "", resourceInfo.title, true, null);
                            }
                        } else {
                            mJCVideoPlayer.setUp(HttpActions.NETDISK_FILEDOWNLOAD_URL + resourceInfo.resId, "", resourceInfo.title, true, null);
                        }
                    } catch (JSONException e) {
                        mJCVideoPlayer.setUp(HttpActions.NETDISK_FILEDOWNLOAD_URL + resourceInfo.resId, "", resourceInfo.title, true, null);
                        e.printStackTrace();
                    }
                } else {
                    mJCVideoPlayer.setUp(HttpActions.NETDISK_FILEDOWNLOAD_URL + resourceInfo.resId, "", resourceInfo.title, true, null);
                }
                //第一进来自动播放
                if(!TextUtils.isEmpty(mJCVideoPlayer.getUrl())){
                    mJCVideoPlayer.ivStart.performClick();
                }
            }
        });

        manager.startLoadGet(HttpActions.NETDISK_CMS_GATEWAY + "/cms-gateway/resourceDetail/" + id, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Static release, so playback stops whenever the fragment leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mJCVideoPlayer != null) {
            // Frees the surface before the field is nulled, after which a late OnEnd returns
            // early.
            mJCVideoPlayer.releaseVideoPlayerSurfaceHolder();
            mJCVideoPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
