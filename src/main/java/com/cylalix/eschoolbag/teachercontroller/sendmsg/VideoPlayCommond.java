/*
 * Sends video playback commands by numeric code, from 610 to 616, with the video's board id and
 * self id. It remembers the last code and video so that command can be resent as a
 * mutual-exclusion response. Each public method goes through sendCommond, which records that state
 * after sending, whatever the send returned. executeMutual does nothing until at least one command
 * has been sent.
 */
package com.cylalix.eschoolbag.teachercontroller.sendmsg;

import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.SendOpenPicOrVideo;
import com.cylalix.eschoolbag.service.model.command.SendOpenPicOrVideoResponse;
import com.cylalix.eschoolbag.teachercontroller.bean.MutualBean;
import com.cylalix.eschoolbag.teachercontroller.bean.VideoInfo;

/**
 * 发送视频播放控制指令
 */
public class VideoPlayCommond extends BaseCommand{

    /**
     * -1 means nothing has been sent yet; lastVideoInfo is set in the same step, so it is non-null
     * once this changes.
     */
    private int lastCommond = -1;//上次的命令，互斥时用到
    private VideoInfo lastVideoInfo;

    public void StartVideo(VideoInfo videoInfo) {    //开始播放
        sendCommond(610, videoInfo);
    }

    public void PauseVideo(VideoInfo videoInfo) {        //暂停播放
        sendCommond(611, videoInfo);
    }

    public void ResumeVideo(VideoInfo videoInfo) {        //继续播放
        sendCommond(612, videoInfo);
    }

    public void StopVideo(VideoInfo videoInfo) {        //停止播放
        sendCommond(613, videoInfo);
    }

    public void MaximizeVideo(VideoInfo videoInfo) {        //最大化
        sendCommond(614, videoInfo);
    }

    public void MinimizeVidel(VideoInfo videoInfo) {        //最小化
        sendCommond(615, videoInfo);
    }

    public void VideoSound(VideoInfo videoInfo) {
        sendCommond(615, videoInfo);
    }

    public void OpenSound(VideoInfo videoInfo) {
        sendCommond(615, videoInfo);
    }

    public void CloseSound(VideoInfo videoInfo) {
        sendCommond(615, videoInfo);
    }

    public void SelectVideo(VideoInfo videoInfo) {        //选择视频
        sendCommond(616, videoInfo);
    }


    /**
     * 发送命令
     * @param commondID     命令代码
     * @param videoInfo     视频信息
     */
    private void sendCommond(int commondID, VideoInfo videoInfo) {
        // videoInfo must not be null because its fields are read directly; the third value is
        // always "1".
        sendData(new Gson().toJson(new CommandData(commondID, new SendOpenPicOrVideo(videoInfo.boardId, videoInfo.selfId, "1"))).getBytes());

        lastCommond = commondID;
        lastVideoInfo = videoInfo;
    }

    /**
     * 执行互斥命令
     */
    public void executeMutual(MutualBean mutualBean) {
        // Resends the last code with the same board and self ids plus the running and to-start
        // modules; for example, after StopVideo it resends 613 as a response.
        if(lastCommond != -1)
            sendData(new Gson().toJson(new CommandData(lastCommond, new SendOpenPicOrVideoResponse(lastVideoInfo.boardId, lastVideoInfo.selfId, "1", mutualBean.RunningModule, mutualBean.ToStartModule))).getBytes());
    }
}
