/*
 * Lets a teacher pick one video from the current board and send it play, pause, stop and
 * full-screen commands through a VideoPlayCommond. Board data arrives as an EventBoardResource
 * event, which rebuilds the video list and then posts a message that the Handler runs 500 ms
 * later. That Handler pass fills the adapter and either redraws the buttons for the current
 * selection or picks a video itself. Button taps change the selected video's state locally at once
 * and set isAutoUpdate, which makes the next board update skip overwriting that state. A separate
 * MutualBean event asks the user before handing a module switch to the same command object.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.model.EventBoardResource;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.VideoListAdapter;
import com.cylalix.eschoolbag.teachercontroller.bean.MutualBean;
import com.cylalix.eschoolbag.teachercontroller.bean.VideoInfo;
import com.cylalix.eschoolbag.teachercontroller.dialog.CommonHintDialog;
import com.cylalix.eschoolbag.teachercontroller.sendmsg.VideoPlayCommond;
import com.cylalix.eschoolbag.teachercontroller.util.ButtonClickutil;
import com.cylalix.eschoolbag.teachercontroller.util.Debug;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;
import com.cylalix.eschoolbag.teachercontroller.util.MutualUtil;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoControlActivity extends BaseActivity {
    /**
     * Raw board items from the latest EventBoardResource; the whole list is replaced on each
     * event.
     */
    private List<EventBoardResource.DesignItemModel> models = new ArrayList<EventBoardResource.DesignItemModel>();
    /**
     * Only items of type 2 or 3, cleared and refilled in place on each event; the adapter and the
     * item click listener both index into this list by position.
     */
    private List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();

    private View ivLeft;
    private TextView tvTitle;
    private ImageView ivPlay,ivMax,ivSwitch;
    private SeekBar sbSound;
    private ListView lvVideos;
    private VideoListAdapter mAdapter;
    private int lastSelectProgress = -1;
    private int selectProgress = 0;// 选中的进度
    /**
     * Selected video, taken from videoInfos on selection; after a rebuild it is an older object
     * whose fields are copied from the matching new entry, matched by selfId and boardId.
     */
    private VideoInfo mVideoInfo;
    /**
     * Created on first use by whichever path needs it first, so it may still be null until a video
     * is selected or a button is pressed.
     */
    private VideoPlayCommond mCommond;
    /**
     * Set true after a local command so the next incoming board state neither overwrites
     * mVideoInfo nor redraws the buttons; the next Handler pass sets it back to false.
     */
    private boolean isAutoUpdate = false;// 是否自动更新视频状态值

    private CommonHintDialog mCommonHintDialog;// 提示框

    /**
     * Handles message 0, which onEventMainThread posts 500 ms after rebuilding videoInfos.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // A later event whose items include no video can clear the list before this
                // delayed message runs.
                if (videoInfos.isEmpty()) {
                    break;
                }
                mAdapter.setDatas(videoInfos);
                // -1 means nothing has been selected yet.
                int tempIndex = mAdapter.getSelectPosition();
                if (tempIndex != -1 && tempIndex < videoInfos.size()) {
                    // Example: a tap on play sets the flag; the next event skips the clone, this
                    // pass clears the flag and leaves the icons as set; the event after that
                    // clones and redraws normally.
                    if (isAutoUpdate) {
                        log("receive videoinfo2 : 克隆");
                        isAutoUpdate = false;
                    } else {
                        updateView(videoInfos.get(tempIndex));
                    }
                } else {
                    // With nothing selected yet, or a selection past the end of the list, the first
                    // video whose playStatus is 1 is selected. If none is playing, index 0 is used.
                    // The list is not empty here, because an empty list is skipped above.
                    int selectIndex = 0;
                    int len = videoInfos.size();
                    for (int i = 0; i < len; i++) {
                        // 查询选中播放的视频、
                        VideoInfo tempInfo = videoInfos.get(i);
                        if (tempInfo.playStatus == 1) {
                            selectIndex = i;
                            break;
                        }
                    }
                    mVideoInfo = videoInfos.get(selectIndex);
                    updateView(mVideoInfo);
                    mAdapter.setSelect(selectIndex);
                    // Created here too, because an automatic selection can come before any button
                    // press.
                    if (null == mCommond) {
                        mCommond = new VideoPlayCommond();
                    }
                    // The automatic choice is reported through SelectVideo, as a tap on a list
                    // item would be.
                    mCommond.SelectVideo(mVideoInfo);
                }
                break;
            }

        };
    };

    @Override
    protected void initView() {
        ivLeft = findViewById(R.id.left_back);
        tvTitle = (TextView) findViewById(R.id.center_title);
        ivLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle.setText("播放视频");

        ivPlay = (ImageView) findViewById(R.id.iv_control_play);
        ivMax = (ImageView) findViewById(R.id.iv_control_max);
        ivSwitch= (ImageView) findViewById(R.id.iv_control_switch);
        sbSound = (SeekBar) findViewById(R.id.sb_control_sounds);
        lvVideos = (ListView) findViewById(R.id.lv_control_list);

        ivPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of the three buttons checks ButtonClickutil.isFastDoubleClick first; a
                // quick repeat shows a toast and sends no command.
                if (!ButtonClickutil.isFastDoubleClick()) {
                    doPlay();
                } else {
                    ToastUtil.showOnlyOnceMessage("请勿频繁点击");
                }
            }
        });

        ivMax.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ButtonClickutil.isFastDoubleClick()) {
                    doMax();
                } else {
                    ToastUtil.showOnlyOnceMessage("请勿频繁点击");
                }
            }
        });
        ivSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ButtonClickutil.isFastDoubleClick()) {
                    doSoundSwitch();
                } else {
                    ToastUtil.showOnlyOnceMessage("请勿频繁点击");
                }
            }

        });
        // Both controls start hidden, and nothing in this class makes them visible again.
        ivSwitch.setVisibility(View.INVISIBLE);
        sbSound.setVisibility(View.INVISIBLE);
        // The adapter starts empty; the Handler fills it with setDatas once board data has
        // arrived.
        mAdapter = new VideoListAdapter(mInstance);
        lvVideos.setAdapter(mAdapter);

        // Records an analytics event under this key each time the view is built.
        MobclickAgent.onEvent(mInstance, "chakanshipin");

        lvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position matches videoInfos because the adapter was given that same list;
                // the icons are not redrawn here but on the next Handler pass, from this
                // selection.
                mAdapter.setSelect(position);
                mVideoInfo = videoInfos.get(position);
                if (null == mCommond) {
                    mCommond = new VideoPlayCommond();
                }
                mCommond.SelectVideo(mVideoInfo);
            }
        });
        sbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                log("正在滑动 progress = " + progress);
                // The value is only stored in selectProgress; no command is sent from these
                // callbacks.
                selectProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                log("开始滑动");

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                log("停止滑动");

            }
        });

        // One dialog is reused for every mutual prompt; its listener is replaced each time one
        // arrives.
        mCommonHintDialog = new CommonHintDialog(mInstance);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void resetViewSize() {
        // Sizes are scaled from design widths, 220 for play and 108 for max; the height is also
        // scaled by width, so both buttons stay square.
        RelativeLayout.LayoutParams ivPlayLayoutParams = (RelativeLayout.LayoutParams) ivPlay
                .getLayoutParams();
        ivPlayLayoutParams.width = DensityUtil.getScaleW(mInstance, 220);
        ivPlayLayoutParams.height = DensityUtil
                .getScaleW(mInstance, 220);
        ivPlay.setLayoutParams(ivPlayLayoutParams);

        RelativeLayout.LayoutParams ivMaxLayoutParams = (RelativeLayout.LayoutParams) ivMax
                .getLayoutParams();
        ivMaxLayoutParams.width = DensityUtil.getScaleW(mInstance, 108);
        ivMaxLayoutParams.height = DensityUtil.getScaleW(mInstance, 108);
        ivMax.setLayoutParams(ivMaxLayoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_control);
    }

    /**
     * Maps state to icons: status 0 or 2 shows play; status 1 shows stop for type 3 and pause
     * otherwise; any other status keeps the current play icon; full screen shows the minimize
     * icon.
     */
    private void updateView(VideoInfo videoInfo) {
        switch (videoInfo.playStatus) {
        case 0:
            ivPlay.setBackgroundResource(R.drawable.icon_video_control_play);
            break;
        case 2:
            ivPlay.setBackgroundResource(R.drawable.icon_video_control_play);
            break;
        case 1:
            if (mVideoInfo.type == 3) {
                ivPlay.setBackgroundResource(R.drawable.icon_video_control_stop);
            } else {
                ivPlay.setBackgroundResource(R.drawable.icon_video_control_pause);
            }
            break;
        }
        if (videoInfo.isFullScreen) {
            ivMax.setBackgroundResource(R.drawable.icon_video_control_viewmin);
        } else {
            ivMax.setBackgroundResource(R.drawable.icon_video_control_viewmax);
        }
    }

    /**
     * 处理从PC发送来的互斥
     */
    public void onEventMainThread(MutualBean mutualBean) {
        // A null event is ignored.
        if (null != mutualBean) {
            Debug.d(TAG + " 接收到PC发送的互斥命令");
            // On a conflict the user sees the names of the running and requested modules; confirm
            // runs doToStartModule, cancel only closes the dialog.
            if (mutualBean.IsMutual) {
                mCommonHintDialog.setMessage("您当前正在使用<"
                        + MutualUtil.getCommandName(mutualBean.RunningModule)
                        + ">，是否确定使用<"
                        + MutualUtil.getCommandName(mutualBean.ToStartModule)
                        + ">");
                mCommonHintDialog
                        .setOnHintDialogListener(new CommonHintDialog.OnHintDialogListener() {

                            @Override
                            public void onConfirm() {
                                mCommonHintDialog.dismiss();
                                doToStartModule(mutualBean);
                            }

                            @Override
                            public void onCancle() {
                                mCommonHintDialog.dismiss();
                            }
                        });
                mCommonHintDialog.show();
            } else {
                // With no conflict RunningModule is set to 0 before the switch is executed.
                mutualBean.RunningModule = 0;
                doToStartModule(mutualBean);
            }
        }
    }

    private void doToStartModule(MutualBean mutualBean) {
        // Only module 10 is acted on here; any other requested module is ignored.
        if (mutualBean.ToStartModule == 10) {
            if (mCommond == null) {
                mCommond = new VideoPlayCommond();
            }
            mCommond.executeMutual(mutualBean);
        }
    }

    @Override
    protected void onDestroy() {
        // On exit a playing video is stopped and a full-screen one is minimized, with local state
        // updated to match.
        if (null != mVideoInfo) {
            // 退出时关闭正在播放的视频
            if (mVideoInfo.playStatus == 1) {
                mCommond.StopVideo(mVideoInfo);
                mVideoInfo.playStatus = 0;
            }
            if (mVideoInfo.isFullScreen) {
                mCommond.MinimizeVidel(mVideoInfo);
                mVideoInfo.isFullScreen = false;
            }
        }
        // Blocks the main thread for 200 ms before teardown; any exception from the sleep is
        // swallowed.
        try {
            Thread.sleep(200);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds videoInfos from board items and schedules the Handler pass.
     */
    public void onEventMainThread(EventBoardResource datas) {
        log("onEventMainThread EventPicDatas");
        if (datas != null) {
            models = datas.getDesignItemModel();
            log("onEventMainThread EventPicDatas models.size=" + (models == null ? 0 : models.size()));
            // A null or empty item list changes nothing, so videoInfos keeps its previous entries.
            if (models != null && models.size() > 0) {
                videoInfos.clear();
                // Counts video items only; for example, types 1, 2, 3 give default labels 视频1 and
                // 视频2, and the counter still advances when an item's own non-empty label replaces
                // the default.
                int i = 1;
                for (EventBoardResource.DesignItemModel item : models) {
                    if (item.getType() == 2
                            || item.getType() == 3) {

                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.selfId = item.getSelfId();
                        videoInfo.additionalInfo = "视频" + i++;
                        if (!TextUtils.isEmpty(item.getAdditionalInfo()))
                            videoInfo.additionalInfo = item.getAdditionalInfo();
                        videoInfo.boardId = item.getBoardId();
                        videoInfo.playStatus = item.getPlayerStatus();
                        // Boolean.parseBoolean gives true only for "true" in any case; null or any
                        // other text gives false.
                        videoInfo.isFullScreen = Boolean.parseBoolean(item
                                .getIsFullScreen());
                        videoInfo.type = item.getType();
                        videoInfos.add(videoInfo);
                        // 列表中有当前选中的视频时同步其状态
                        if (mVideoInfo != null
                                && mVideoInfo.selfId.equals(videoInfo.selfId)
                                && mVideoInfo.boardId
                                        .equals(videoInfo.boardId)) {
                            log("receive videoinfo2 : " + mVideoInfo.toString()
                                    + " isAutoUpdate=" + isAutoUpdate);
                            // Skipped while a local command is pending, so the state set by
                            // doPlay, doMax or doSoundSwitch is not overwritten.
                            if (!isAutoUpdate) {
                                log("receive videoinfo2 : 克隆");
                                mVideoInfo.clone(videoInfo);
                            }
                        }
                    }
                }

                log("receive videoinfo : videoInfos.size=" + videoInfos.size());
                // Every event that yields videos posts its own delayed message, so several events
                // within 500 ms lead to several Handler passes.
                if (videoInfos.size() > 0) {
                    mHandler.sendEmptyMessageDelayed(0, 500);
                } else {
                    toast("当前板书中无视频");
                    finish();
                }
            }
        }
    }

    /**-------播放功能------*/
    private void doPlay() {
        // Every control button needs a selected video first.
        if (null == mVideoInfo) {
            ToastUtil.showOnlyOnceMessage("请先选择播放的视频");
        } else {
            if (null == mCommond) {
                mCommond = new VideoPlayCommond();
            }
            log("doPlay mVideoInfo.playStatus=" + mVideoInfo.playStatus);
            // Transitions: 0 calls ResumeVideo and becomes 1; 2 calls StartVideo and becomes 1; 1
            // calls StopVideo and becomes 2 for type 3, otherwise PauseVideo and becomes 0.
            switch (mVideoInfo.playStatus) {
            case 0:
                mCommond.ResumeVideo(mVideoInfo);
                mVideoInfo.playStatus = 1;// 更新状态
                break;
            case 2:
                mCommond.StartVideo(mVideoInfo);
                mVideoInfo.playStatus = 1;// 更新状态
                break;
            case 1:
                if (mVideoInfo.type == 3) {
                    mCommond.StopVideo(mVideoInfo);
                    mVideoInfo.playStatus = 2;
                } else {
                    mCommond.PauseVideo(mVideoInfo);
                    mVideoInfo.playStatus = 0;
                }
                break;
            }
            // Protects the state just set from the next incoming board update.
            isAutoUpdate = true;
            log("receive videoinfo : " + mVideoInfo.toString()
                    + " isAutoUpdate=" + isAutoUpdate);
            updateView(mVideoInfo);
        }
    }

    /**-------放大功能------*/
    private void doMax() {
        if (null == mVideoInfo) {
            ToastUtil.showOnlyOnceMessage("请先选择播放的视频");
        } else {
            log("doMax mVideoInfo.isFullScreen=" + mVideoInfo.isFullScreen);
            if (null == mCommond) {
                mCommond = new VideoPlayCommond();
            }
            // Flips isFullScreen and calls MinimizeVidel or MaximizeVideo according to its current
            // value.
            if (mVideoInfo.isFullScreen) {
                mCommond.MinimizeVidel(mVideoInfo);
                mVideoInfo.isFullScreen = false;// 更新状态
            } else {
                mCommond.MaximizeVideo(mVideoInfo);
                mVideoInfo.isFullScreen = true;// 更新状态
            }
            isAutoUpdate = true;
            log("receive videoinfo : " + mVideoInfo.toString()
                    + " isAutoUpdate=" + isAutoUpdate);
            updateView(mVideoInfo);
        }
    }

    private void doSoundSwitch() {
        if (null == mVideoInfo) {
            ToastUtil.showOnlyOnceMessage("请先选择播放的视频");
        } else {
            if (null == mCommond) {
                mCommond = new VideoPlayCommond();
            }
            // isFullScreen decides whether OpenSound or CloseSound is called, and is then flipped.
            if (mVideoInfo.isFullScreen) {
                mCommond.OpenSound(mVideoInfo);
                mVideoInfo.isFullScreen = false;
            } else {
                mCommond.CloseSound(mVideoInfo);
                mVideoInfo.isFullScreen = true;
            }
            isAutoUpdate = true;
            log("receive videoinfo : " + mVideoInfo.toString()
                    + " isAutoUpdate=" + isAutoUpdate);
            updateView(mVideoInfo);
        }
    }
}
