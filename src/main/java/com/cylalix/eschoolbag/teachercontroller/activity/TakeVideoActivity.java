/*
 * Lets the teacher confirm a recorded video, preview it, and upload it to the classroom host at
 * GlobalApplication.ip. The recorder activity returns a file path, which is kept in srcpath and
 * survives recreation through the saved instance state. Playback starts lazily: the first play
 * registers a surface callback that builds the MediaPlayer, and later plays resume it. Upload runs
 * on UploadThread, which writes a length-prefixed header and then length-prefixed 64 KB chunks,
 * and posts integer codes to mHandler. mHandler is the only path back to the UI, and it ends the
 * screen by opening VideoControlActivity.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.StackMsgUtil;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.teachercontroller.GlobalApplication;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.bean.SendVideo;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventUpLoad;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.media.video.UserVideoRecordActivity;
import com.cylalix.eschoolbag.teachercontroller.util.ButtonClickutil;
import com.cylalix.eschoolbag.teachercontroller.util.Debug;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;
import com.cylalix.eschoolbag.teachercontroller.util.NetUtil;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TakeVideoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used both when the recorder is first launched and for a retake, and checked in
     * onActivityResult.
     */
    public int VIDEO_REQ = 1;
    private View back;
    private TextView tvTitle;
    private TextView delete;
    private Button upload_btn;
    private String srcpath;
    private boolean is_video = false;
    private Button paly_btn;
    private MediaPlayer player;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    /**
     * Becomes true only when mHandler receives code 100, after every chunk has been written and
     * the socket closed. Until then a finish event from onEventMainThread is ignored.
     */
    private boolean isUpdateFinish = false;
    /**
     * Stays true until finish() runs, so the path is saved only when the system, not this screen,
     * is tearing the activity down.
     */
    private boolean isSysFinish = true;
    private LinearLayout upload_progress_layout;
    private TextView upload_tv;
    private Button cancle;

    /**
     * Time of the latest touch on the video surface; each touch moves it forward, which pushes
     * back the moment mRunnable hides the play button.
     */
    private long keepVisible = 0;

    private ImageView mCropImageView;

    Thread mThread;
    Runnable mRunnable = new Runnable() {
        public void run() {
            // 最后一次触摸2秒后隐藏播放按钮
            while (System.currentTimeMillis() - keepVisible < 2000) {

            }
            if (isPlay) {
                Log.d(TAG, "paly_btn.setVisibility(View.GONE) ");
                // The view is changed through mHandler code 401 because this runs on a background
                // thread.
                mHandler.sendEmptyMessage(401);
            }
        }
    };

    @Override
    protected void initParams() {

        // A path restored in onCreate skips the recorder, so a recreated screen shows the existing
        // video instead of recording again.
        if (TextUtils.isEmpty(srcpath)) {
            startActivityForResult(new Intent(mInstance, UserVideoRecordActivity.class), VIDEO_REQ);

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (isSysFinish) {
            outState.putString("path", srcpath);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void finish() {

        super.finish();
        // Cleared after super.finish() so any later onSaveInstanceState skips storing the path.
        isSysFinish = false;
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.left_back);
        tvTitle = (TextView) findViewById(R.id.center_title);
        tvTitle.setText("确认视频");
        paly_btn = (Button) findViewById(R.id.paly_btn);
        delete = (TextView) findViewById(R.id.tv_refresh);
        delete.setText("重拍");
        delete.setVisibility(View.VISIBLE);
        upload_btn = (Button) findViewById(R.id.upload_btn);

        upload_progress_layout = (LinearLayout) findViewById(R.id.upload_progressll);
        upload_tv = (TextView) findViewById(R.id.upload_tv);
        cancle = (Button) findViewById(R.id.cancle);

        mCropImageView = (ImageView) findViewById(R.id.preview_pic);
        back.setOnClickListener(this);
        delete.setOnClickListener(this);
        paly_btn.setOnClickListener(this);
        upload_btn.setOnClickListener(this);
        cancle.setOnClickListener(this);
        mCropImageView.setOnClickListener(this);
        surfaceView = (SurfaceView) findViewById(R.id.video_surfaceView);

        surfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // DOWN, MOVE and UP all count as activity. Other actions, such as CANCEL, leave
                // the button timer alone.
                boolean isMove = false;
                if(event.getAction()==MotionEvent.ACTION_MOVE){
                    isMove=true;
                }
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    isMove=true;
                }
                if(event.getAction()==MotionEvent.ACTION_UP){
                    isMove=true;
                }

                // A new thread is started for every qualifying event. All of them read the shared
                // keepVisible and post 401 only if playback is still on.
                if(isPlay&&isMove){
                    paly_btn.setVisibility(View.VISIBLE);

                    keepVisible = System.currentTimeMillis();
                    mThread = new Thread(mRunnable);
                    mThread.start();
                }
                // Returning false leaves the event unconsumed, so the surface's normal touch
                // handling still runs.
                return false;
            }
        });
    }

    @Override
    protected void resetViewSize() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
        if (savedInstanceState != null) {
            // Restored before initParams can see it, which keeps the recorder from being launched
            // again.
            srcpath = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_video_take);
        setPcControledNeedFinish(false);

    }

    /**
     * Handles the recorder's result. The extras must carry "isvideo" and "srcpath"; a non-video
     * result or an empty path closes this screen.
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (resultCode == RESULT_OK)
            if (requestCode == VIDEO_REQ) {
                Bundle bundle = data.getExtras();
                is_video = bundle.getBoolean("isvideo");
                srcpath = bundle.getString("srcpath");
                if (!is_video || TextUtils.isEmpty(srcpath)) {
                    finish();
                }

                // The preview image is loaded from the same path the player will use later.
                Glide.with(mInstance).load(srcpath).fitCenter().into(mCropImageView);

                if (is_video) {

                    Debug.i("uuu", "is_video   " + is_video);

                    paly_btn.setVisibility(View.VISIBLE);

                }
            }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {

        // Pressing back while playing only pauses, and the next press is then checked against a
        // visible upload. Leaving is blocked while the progress layout shows, so an upload must be
        // cancelled first.
        if (isPlay) {
            paly_btn.setBackgroundResource(R.drawable.ic_videoplay);
            paly_btn.setVisibility(View.VISIBLE);
            isPlay = false;
            stop();
        } else {
            if (upload_progress_layout.getVisibility() == View.VISIBLE) {
                toast("请先取消视频上传");
            } else {
                super.onBackPressed();
            }

        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.left_back: {
                onBackPressed();
            }
            break;
            case R.id.tv_refresh: {
                if (upload_progress_layout.getVisibility() == View.VISIBLE) {
                    toast("请先取消视频上传");
                } else {
                    // The old path is dropped before the recorder opens, so a cancelled retake
                    // leaves srcpath null.
                    srcpath = null;
                    startActivityForResult(new Intent(mInstance,
                                    UserVideoRecordActivity.class),
                            VIDEO_REQ);
                }

            }
            break;

            case R.id.upload_btn: {
                // Taps that isFastDoubleClick reports as fast repeats are ignored, which keeps two
                // upload threads from starting on one press.
                if (ButtonClickutil.isFastDoubleClick()) {

                } else {
                    // Playback is paused before upload so the UI returns to the preview state.
                    if (isPlay) {
                        paly_btn.setBackgroundResource(R.drawable.ic_videoplay);
                        paly_btn.setVisibility(View.VISIBLE);
                        isPlay = false;
                        stop();
                    }
                    upload_progress_layout.setVisibility(View.VISIBLE);

                    upload_tv.setText("上传视频...");

                    // The file socket's port comes from the shared teacher data; the host comes
                    // from GlobalApplication.ip inside the thread.
                    int port_i = TeacherControlData.getData().getBigFileListenPort()
                            .getBigFileListenPort();

                    uploadThread = new UploadThread(port_i, srcpath);
                    uploadThread.start();

                    isUpdateFinish = false;

                }
            }
            break;

            case R.id.preview_pic: {
            }
            break;

            case R.id.cancle: {

                Log.d(TAG, "cancle...");
                try {
                    // Cancelling closes the stream first. The upload thread's next write then
                    // throws, and it posts code 101.
                    upload_progress_layout.setVisibility(View.GONE);

                    if (ops != null) {
                        ops.close();
                        ops = null;
                        Log.d(TAG, "ops.close()");
                    }

                } catch (Exception e) {

                }

                try {
                    // Tells the host over the main socket to drop the transfer. fileName was set
                    // by the upload thread, so it is null if no upload has begun.
                    MainSocket.getSocket()
                            .sendData(new Gson().toJson(new CommandData(CommandProtocol.CanleVideoLoade, new SendVideo(fileName))).getBytes());

                } catch (Exception e) {

                }

                isUpdateFinish = false;

                try {
                    if (cmmSocket != null) {
                        cmmSocket.close();
                        cmmSocket = null;
                        Log.d(TAG, "cmmSocket.close()");
                    }
                    if (uploadThread != null) {
                        uploadThread = null;
                    }
                } catch (Exception e) {
                }
            }
            break;

            case R.id.paly_btn: {

                if (!isPlay) {
                    paly_btn.setBackgroundResource(R.drawable.btn_video_pause_bg);
                    paly_btn.setVisibility(View.GONE);
                    isPlay = true;
                    play();
                } else {
                    paly_btn.setBackgroundResource(R.drawable.ic_videoplay);
                    paly_btn.setVisibility(View.VISIBLE);
                    isPlay = false;
                    stop();
                }

            }
            break;

            default:
                break;
        }

    }

    /**
     * Runs on the main thread and interprets upload and playback codes. Values 0 to 99 are
     * progress percent, 100 means all data was sent, 101 is an error, 401 hides the play button,
     * 501 resizes the surface, and 601 leaves for VideoControlActivity.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            Log.d(TAG, "msg.what.." + msg.what);

            // Progress codes can never reach 100 here, because each percent is computed from the
            // bytes sent before the current chunk.
            if (msg.what < 100) {

                upload_tv.setText("已上传完成" + msg.what + "%");

            } else if (msg.what == 100) {
                upload_tv.setText("已上传完成,等待接收完成");
                isUpdateFinish = true;
                // If the host's finish event does not arrive in time, the screen still moves on
                // after 3 seconds.
                mHandler.sendEmptyMessageDelayed(601, 3000);
            } else if (msg.what == 101) {
                upload_tv.setText("上传出错");
                upload_progress_layout.setVisibility(View.GONE);
            } else if (msg.what == 401) {
                paly_btn.setVisibility(View.GONE);
            } else if (msg.what == 501) {
                setSurfaceSize();
            } else if (msg.what == 601) {
                upload_progress_layout.setVisibility(View.GONE);
                finish();
                Intent mIntent1 = new Intent(mInstance, VideoControlActivity.class);
                startActivity(mIntent1);
            }

        }
    };

    /**
     * Shared between UploadThread, which opens it, and the cancel handler, which closes it and
     * sets it to null.
     */
    Socket cmmSocket = null;
    OutputStream ops = null;

    String fileName = null;

    /**
     * Sends the file named by path over a fresh TCP connection to the port given. The header and
     * chunks share one framing: a 4-byte length from NetUtil.int2byteArray_spin, then that many
     * bytes.
     */
    class UploadThread extends Thread {

        int port;
        String path;

        public UploadThread(int port, String path) {
            this.port = port;
            this.path = path;
        }

        public void run() {

            super.run();

            try {

                int batelength = 1024 * 64;
                File tempFile = new File(path.trim());
                System.out.println("文件大小：" + tempFile.length() + "B");
                Log.d(TAG, "文件大小：" + tempFile.length() + "B");
                // The length is cast to int, so the header and the progress math assume the file
                // size fits in an int.
                int sumcount = (int) tempFile.length();

                // Stored in the activity field so a later cancel can name the same file to the
                // host.
                fileName = (tempFile.getName());

                Log.d(TAG, port + "  " + fileName + "  " + sumcount);

                RandomAccessFile raf = new RandomAccessFile(tempFile, "r");

                cmmSocket = new Socket(GlobalApplication.ip, port);
                cmmSocket.setSendBufferSize(1024 * 256);
                cmmSocket.setTcpNoDelay(true);
                ops = cmmSocket.getOutputStream();

                // The header JSON carries the file name, total size and chunk size, so the
                // receiver knows how many bytes to expect.
                byte[] data_command = new Gson().toJson(new CommandData(CommandProtocol.SendVideoInfo,
                        new SendVideo(fileName, sumcount, batelength))).getBytes();
                // The header is DES-encrypted only when the main socket reports that key exchange
                // is done; the length prefix then counts the ciphertext bytes.
                if (MainSocket.getSocket().isOverMakeSecret()) {
                    byte[] data_des = desCrypto(data_command, "KEY00000", "IV000000");
                    byte[] dataLength = NetUtil.int2byteArray_spin(data_des.length);
                    ops.write(dataLength);
                    ops.write(data_des);
                } else {
                    byte[] dataLength = NetUtil.int2byteArray_spin(data_command.length);
                    ops.write(dataLength);
                    ops.write(data_command);
                }
                ops.flush();

                int tep = 0;
                int pross = 0;
                byte[] b = new byte[batelength];
                // 每块数据前附加该块的长度
                while ((tep = raf.read(b, 0, batelength)) != -1) {
                    // Percent uses bytes sent before this chunk. For a 204800-byte file with
                    // 65536-byte chunks, the reports are 0, 32, 64 and 96, and the last read
                    // returns 8192 bytes.
                    Log.d(TAG, "pross " + pross + "    " + ((pross * 100L) / sumcount) + "%" + "  tep" + tep);
                    mHandler.sendEmptyMessage((int) ((pross * 100L) / sumcount));
                    // A short final read is trimmed with splitAry, so only the real bytes follow
                    // their length prefix.
                    if (tep < batelength) {
                        byte[] tempbyte = splitAry(b, 0, tep);
                        ops.write(byteMerger(NetUtil.int2byteArray_spin(tep), tempbyte));
                    } else {
                        ops.write(byteMerger(NetUtil.int2byteArray_spin(tep), b));
                        Log.d(TAG, "tep..." + tep + "   " + byteMerger(NetUtil.int2byteArray_spin(tep), b).length);
                    }

                    ops.flush();
                    // The count advances only after the chunk is flushed. For a zero-length file
                    // the loop never runs, so sumcount is never used as a divisor.
                    pross += tep;

                    // Pauses 100 ms between chunks, which spaces out the writes and the progress
                    // updates.
                    sleep(100);
                }
                ops.close();
                cmmSocket.close();
                // Sent only after the stream and socket close cleanly, which makes code 100 mean
                // that all bytes were handed to the socket.
                mHandler.sendEmptyMessage(100);

            } catch (Exception e) {
                // Any failure, including a cancel that closed the stream, reports code 101 and
                // then tries to close both ends.
                mHandler.sendEmptyMessage(101);
                Log.d(TAG, e.toString() + "   " + StackMsgUtil.getStackMsg(e));
                try {
                    ops.close();
                    cmmSocket.close();
                } catch (Exception e1) {
                    Log.d(TAG, e.toString() + "  close  " + StackMsgUtil.getStackMsg(e1));
                }
            }

        }

    }

    UploadThread uploadThread = null;

    /**
     * Returns a new array holding byte_1 followed by byte_2; here that is a length prefix followed
     * by a chunk.
     */
    public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * Copies subSize bytes starting at startindex into a new array; it throws if the range goes
     * past src.
     */
    private byte[] splitAry(byte[] src, int startindex, int subSize) {
        byte[] bt = new byte[subSize];
        System.arraycopy(src, startindex, bt, 0, subSize);
        return bt;

    }

    /**
     * True while the video is meant to be playing. The touch listener, back handling, upload and
     * play button all read it to decide whether to show or pause.
     */
    boolean isPlay = false;


    public void play() {

        Log.d(TAG, "play........");

        // With no player yet, the surface is made visible and a callback is registered; the player
        // is created in surfaceCreated, not here.
        if (player == null) {
            mCropImageView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            holder = surfaceView.getHolder();
            holder.addCallback(new callback());
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            mCropImageView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            // Resumes the existing player from where stop() paused it.
            player.start();
        }

    }

    public class callback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d(TAG, "new MediaPlayer()   " + is_video);

            // Built once per surface creation. prepare() runs synchronously on the data source in
            // srcpath, and any failure is only printed, leaving the player unstarted.
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置此处音乐声音可以被调节
            player.setDisplay(holder);
            try {
                player.setDataSource(srcpath);
                player.prepare();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of the video, the view goes back to the preview image and an
                        // idle play button.
                        mCropImageView.setVisibility(View.VISIBLE);
                        surfaceView.setVisibility(View.GONE);
                        paly_btn.setBackgroundResource(R.drawable.ic_videoplay);
                        paly_btn.setVisibility(View.VISIBLE);
                        isPlay = false;

                    }
                });

                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        try {
                            // The resize is sent through mHandler code 501 so it runs on the main
                            // thread with the player's video size.
                            mHandler.sendEmptyMessage(501);
                            player.start();
                        } catch (Exception e) {
                            Log.d(TAG, "start mediaplayer" + e.toString());
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    protected void setSurfaceSize() {

        log("setSurfaceSize11");
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Portrait video takes the preview image's height and scales the width: 720x1280 into
        // height 1000 gives width 1000*720/1280 = 562. Landscape takes the screen width instead:
        // 1920x1080 on a 1080 screen gives height 1080*1080/1920 = 607.
        if (player.getVideoHeight() > player.getVideoWidth()) {

            lp.height = mCropImageView.getHeight();
            lp.width = (lp.height * player.getVideoWidth()) / player.getVideoHeight();

        } else {
            int width = DensityUtil.getDisplayMetricsWidth(mInstance);

            lp.width = width;

            lp.height = lp.width * player.getVideoHeight() / player.getVideoWidth();
        }

        Log.d(TAG, "getVideoThumb: player.getVideoWidth=" + player.getVideoWidth() + " height=" + player.getVideoHeight());
        Log.d(TAG, "getVideoThumb: lp.width=" + lp.width + " height=" + lp.height);
        surfaceView.setLayoutParams(lp);
        surfaceView.setVisibility(View.VISIBLE);
        log("setSurfaceSize22");

    }

    /**
     * Only pauses and never releases the player, so play() can resume it later.
     */
    public void stop() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * The host's completion event counts only while the progress layout is visible and all data
     * has been sent. It then leaves after 100 ms instead of waiting out the 3-second fallback.
     */
    public void onEventMainThread(EventUpLoad eventUpLoad) {
        if (eventUpLoad != null) {
            if (eventUpLoad.isFinish) {

                if (upload_progress_layout.getVisibility() == View.VISIBLE && isUpdateFinish) {
                    upload_tv.setText("接收完成");
                    mHandler.sendEmptyMessageDelayed(601, 100);
                }
            }

        }
    }

    /**
     * Encrypts with DES in CBC mode with PKCS5 padding, using the bytes of password as the key and
     * the bytes of ivstr as the IV. Any exception is swallowed and null is returned.
     */
    public static byte[] desCrypto(byte[] datasource, String password, String ivstr) {

        byte[] bs = null;

        try {
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey = new DESKeySpec(password.getBytes());
            //创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            //Cipher对象实际完成加密操作
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            AlgorithmParameterSpec iv = new IvParameterSpec(ivstr.getBytes());
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
            //正式执行加密操作
            bs = cipher.doFinal(datasource);

        } catch (Exception e) {
        }

        return bs;
    }

}
