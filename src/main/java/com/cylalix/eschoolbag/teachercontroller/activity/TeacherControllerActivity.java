/*
 * Runs the main teacher-side remote control screen for one classroom. It holds a board
 * (blackboard-writing) mode and a PPT mode, each with its own control view, plus a pager of
 * feature buttons. Button taps arrive as OptType events and become command objects or JSON sends
 * over the shared MainSocket. Replies from the PC arrive as onEventMainThread callbacks that
 * update the page counters, dialogs and pager flags. The board page state (boardIdlists,
 * currentPagerIndex, hasSendCurrentPagerIndex) is shared between those callbacks and the board
 * listener, and it is refreshed from TeacherControlData after a sync or board event.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanterel.analytics.EventID;
import com.lanterel.analytics.TYAgent;
import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassSuperBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.EventBoardResource;
import com.cylalix.eschoolbag.service.model.command.SendBoardId;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.MainFragmentPagerAdapter;
import com.cylalix.eschoolbag.teachercontroller.bean.EventLock;
import com.cylalix.eschoolbag.teachercontroller.bean.MutualBean;
import com.cylalix.eschoolbag.teachercontroller.bean.PptInfo;
import com.cylalix.eschoolbag.teachercontroller.command.SendRequest;
import com.cylalix.eschoolbag.teachercontroller.command.SendResponse;
import com.cylalix.eschoolbag.teachercontroller.dialog.CommonHintDialog;
import com.cylalix.eschoolbag.teachercontroller.dialog.HelpDialog;
import com.cylalix.eschoolbag.teachercontroller.dialog.SetPopupWindow;
import com.cylalix.eschoolbag.teachercontroller.dialog.WaitingDialog;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventBoard;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventFinish;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventLocalIP;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventQuit;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventReconnect;
import com.cylalix.eschoolbag.teachercontroller.fragment.OptFragment;
import com.cylalix.eschoolbag.teachercontroller.globle.NewVersion;
import com.cylalix.eschoolbag.teachercontroller.globle.OptConfig;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.sendmsg.BoardCommand;
import com.cylalix.eschoolbag.teachercontroller.sendmsg.DemoCommand;
import com.cylalix.eschoolbag.teachercontroller.sendmsg.LockCommand;
import com.cylalix.eschoolbag.teachercontroller.sendmsg.PPTCommand;
import com.cylalix.eschoolbag.teachercontroller.sendmsg.RandomCommand;
import com.cylalix.eschoolbag.teachercontroller.sendmsg.VieCommand;
import com.cylalix.eschoolbag.teachercontroller.util.ButtonClickutil;
import com.cylalix.eschoolbag.teachercontroller.util.Debug;
import com.cylalix.eschoolbag.teachercontroller.util.DensityUtil;
import com.cylalix.eschoolbag.teachercontroller.util.DialogUtil;
import com.cylalix.eschoolbag.teachercontroller.util.MutualUtil;
import com.cylalix.eschoolbag.teachercontroller.util.PreferencesUtil;
import com.cylalix.eschoolbag.teachercontroller.view.BackView;
import com.cylalix.eschoolbag.teachercontroller.view.ControlBoardView;
import com.cylalix.eschoolbag.teachercontroller.view.ControlPPTView;
import com.cylalix.eschoolbag.teachercontroller.view.ControlView;
import com.cylalix.eschoolbag.teachercontroller.view.IndicatorView;
import com.cylalix.eschoolbag.teachercontroller.view.OptViewPager;
import com.cylalix.rtmpstreamer.StreamerActivity;

import java.util.ArrayList;
import java.util.List;

public class TeacherControllerActivity extends BaseActivity {

    // 标题部分

    private View layoutTitle;

    private BackView backView;

    private TextView tvClassStudentNum;

    private View layoutMode;

    private TextView tvModePPT;

    private TextView tvModeBoard;

    private ImageView ivRight;

    // 内容部分

    private OptViewPager vpMain;

    private IndicatorView indicatorView;

    private ControlBoardView controlBoardView;

    private ControlPPTView controlPPTView;

    private MainFragmentPagerAdapter viewPagerAdapter;

    private WaitingDialog waitingDialog;

    private CommonHintDialog mCommonHintDialog;

    private SetPopupWindow mSetPopupWindow;

    private CommonHintDialog exitDialog;

    /**
     * Index into boardIdlists of the board page shown on the PC. It is set from TeacherControlData
     * in syncInfo and EventBoard, and by the board listener after a send.
     */
    private int currentPagerIndex = 0;
    /**
     * Last board index a switch request was built for. The older navigation path compares it with
     * currentPagerIndex so that repeated taps toward the same target don't resend.
     */
    private int hasSendCurrentPagerIndex = 0;
    /**
     * False between onPause and onResume so that MutualBean events are ignored while the screen is
     * not in front.
     */
    private boolean showMessageFlag = true;

    // 内部传递过来的班级信息

    private ClassSuperBean superBean;

    private long exitTime = 0;

    /**
     * Board page ids in PC order, copied from TeacherControlData. The board listener maps an index
     * to the id it sends.
     */
    private List<String> boardIdlists = new ArrayList<String>();

    /**
     * Tracks which of the two control views is active. The mode tabs read it so a tap on the
     * already active mode does nothing.
     */
    private boolean isPPTMode = false;

    /**
     * The command helpers are created lazily on first use. Several handlers use boardCommand,
     * pptCommand, randomCommand or vieCommand without a null check, so those paths rely on an
     * earlier tap having created them.
     */
    public BoardCommand boardCommand;

    public PPTCommand pptCommand;

    public LockCommand lockCommand;

    public RandomCommand randomCommand;

    public VieCommand vieCommand;

    public DemoCommand demoCommand;

    /**
     * Saved across recreation so that TYAgent.onStart runs once for the session rather than on
     * every onCreate.
     */
    private boolean hasLogin = false;

    /**
     * Set when a "no active PPT" reply triggers an automatic open request. It allows only one such
     * retry until a later reply clears it.
     */
    public boolean lastPPTStatus = false;

    /**
     * Retry counter for PPT open attempts after a status-3 reply. It starts at 1 and is reset to 1
     * when the attempts run out.
     */
    public int openCounts = 1;
    /**
     * Time of the most recent PPT next or previous tap. The watcher thread measures the one-second
     * quiet period from it.
     */
    private long sendPPPTIndexTime = 0;
    /**
     * True while a watcher thread is running. It stops a second thread from starting on each tap.
     */
    private boolean sendPPPTIndexFlag = false;
    // 翻页停止超过1秒后，请求一次当前PPT页码
    private Runnable mPPTControlRunnable = new Runnable() {
        @Override
        public void run() {
            // Busy-waits on a worker thread. Each tap moves sendPPPTIndexTime forward, so the wait
            // restarts. The loop exits only once more than 1000 ms pass with no tap, for example
            // taps at t=0 and t=600 give a request at about t=1601. It then clears the flag so the
            // next tap can start a new watcher.
            while (sendPPPTIndexFlag) {
                Log.d(TAG, "sendData ...   { run: sendPPPTIndexTime=" + sendPPPTIndexTime + " System.currentTimeMillis()=" + System.currentTimeMillis());
                if (sendPPPTIndexTime != 0 && System.currentTimeMillis() - sendPPPTIndexTime > 1000) {
                    if (pptCommand != null) {
                        pptCommand.indexPage(-1);
                    }
                    sendPPPTIndexFlag = false;
                    break;
                }
            }
        }
    };
    /**
     * Listener for the PPT control view. It sends the current board, opens the video and picture
     * screens, and turns PPT pages. Paging is throttled by ButtonClickutil and, on newer PCs,
     * followed by a page-index query.
     */
    private ControlView.OnControlListener mOnPPTControlListener = new ControlView.OnControlListener() {
        @Override
        public void onSend() {
            // Sending is refused for unauthorized classes, and the authorization dialog is shown
            // instead.
            if (!getAuthorized()) {
                DialogUtil.showAuthorizedDialog(mInstance);
                return;
            }
            if (waitingDialog != null) {
                waitingDialog.setWaitingText("正在发送");
                waitingDialog.showWithThread();
            }

            if (boardCommand == null) {
                boardCommand = new BoardCommand(mInstance);
            }
            // PCs below version 2200 get the raw JSON command through sendData. Newer ones go
            // through BoardCommand.
            if (NewVersion.pcVersion < 2200) {
                sendData(new Gson().toJson(new CommandData(CommandProtocol.SendBoardToAllStudents, null)).getBytes());
            } else {
                boardCommand.onSend(new CommandData<>(CommandProtocol.SendBoardToAllStudents, null));
            }
        }

        @Override
        public void onVideo() {
            Intent intent = new Intent(mInstance, VideoControlActivity.class);
            startActivity(intent);
        }

        @Override
        public void onPic() {
            Intent intent = new Intent(mInstance, ViewImageActivity.class);
            startActivity(intent);
        }

        @Override
        public void onNext() {
            // Both branches page the same way. Only the newer branch also arms the delayed index
            // query, so the PPT view can resync its page number after a burst of taps.
            if (NewVersion.pcVersion < 2200) {
                if (!ButtonClickutil.isFastDoubleClick()) {
                    pptCommand.nextPage();
                } else {
                    showToast("请勿频繁点击");
                }
            } else {
                if (!ButtonClickutil.isFastDoubleClick()) {
                    pptCommand.nextPage();
                } else {
                    showToast("请勿频繁点击");
                }
                // The timestamp is refreshed even when the tap was rejected as a fast double
                // click.
                sendPPPTIndexTime = System.currentTimeMillis();
                if (!sendPPPTIndexFlag) {
                    sendPPPTIndexFlag = true;
                    new Thread(mPPTControlRunnable).start();
                }
            }
        }

        @Override
        public void onLast() {
            if (NewVersion.pcVersion < 2200) {
                if (!ButtonClickutil.isFastDoubleClick()) {
                    pptCommand.prePage();
                } else {
                    showToast("请勿频繁点击");
                }
            } else {
                if (!ButtonClickutil.isFastDoubleClick()) {
                    pptCommand.prePage();
                } else {
                    showToast("请勿频繁点击");
                }
                sendPPPTIndexTime = System.currentTimeMillis();
                if (!sendPPPTIndexFlag) {
                    sendPPPTIndexFlag = true;
                    new Thread(mPPTControlRunnable).start();
                }
            }
        }

        @Override
        public void onIndex(int i) {
            // Jumps straight to page i. No index query follows because the target page is already
            // known.
            if (!ButtonClickutil.isFastDoubleClick()) {
                pptCommand.indexPage(i);
            } else {
                showToast("请勿频繁点击");
            }
        }
    };

    /**
     * Listener for the board control view. On older PCs it computes the target board id locally
     * from boardIdlists. On newer ones it hands plain command codes to BoardCommand and leaves the
     * index bookkeeping to it.
     */
    private ControlView.OnControlListener mOnBoardControlListener = new ControlView.OnControlListener() {

        @Override
        public void onSend() {
            // Unlike the PPT listener, the waiting dialog and the analytics event are used only on
            // the older path here.
            if (!getAuthorized()) {
                DialogUtil.showAuthorizedDialog(mInstance);
                return;
            }
            if (boardCommand == null) {
                boardCommand = new BoardCommand(mInstance);
            }
            if (NewVersion.pcVersion < 2200) {
                waitingDialog.setWaitingText("正在发送");
                waitingDialog.showWithThread();
                boardCommand.onSend(new CommandData<>(CommandProtocol.SendBoardToAllStudents, null));
                MobclickAgent.onEvent(mInstance, "banshufasong");
            } else {
                boardCommand.onSend(new CommandData<>(CommandProtocol.SendBoardToAllStudents, null));
            }
        }

        @Override
        public void onVideo() {
            Intent intent = new Intent(TeacherControllerActivity.this, VideoControlActivity.class);
            startActivity(intent);
        }

        @Override
        public void onPic() {
            Intent intent = new Intent(TeacherControllerActivity.this, ViewImageActivity.class);
            startActivity(intent);
        }

        @Override
        public void onNext() {
            // A fast double tap only shows a toast and changes no index.
            if (!ButtonClickutil.isFastDoubleClick()) {
                if (boardCommand == null) {
                    boardCommand = new BoardCommand(mInstance);
                }
                // Below 2100 the next board id is chosen here. At 2100 and above,
                // BoardCommand.onNext gets command code 601 and no index is computed locally.
                if (NewVersion.pcVersion < 2100) {
                    // Example: currentPagerIndex 1 and hasSendCurrentPagerIndex 1 give target 2.
                    // If that send fails, hasSendCurrentPagerIndex stays 2, so further taps make
                    // no request until currentPagerIndex changes.
                    if (hasSendCurrentPagerIndex != currentPagerIndex + 1 && !boardIdlists.isEmpty()) {
                        hasSendCurrentPagerIndex = currentPagerIndex + 1;
                        // Clamped to the last board id; for example with 3 ids and current index 2
                        // the target 3 becomes 2. With an empty list no request is made.
                        if (hasSendCurrentPagerIndex > boardIdlists.size() - 1) {
                            hasSendCurrentPagerIndex = boardIdlists.size() - 1;
                        }
                        // currentPagerIndex moves only when sendData reports success. The picture
                        // and video buttons below are hidden either way.
                        boolean send = sendData(new Gson().toJson(new CommandData(CommandProtocol.SwitchBoardIndex, new SendBoardId(boardIdlists.get(hasSendCurrentPagerIndex), null))).getBytes());
                        if (send) {
                            currentPagerIndex = hasSendCurrentPagerIndex;
                            if (controlBoardView != null) {
                                controlBoardView.setIndex(currentPagerIndex);
                            }
                        }
                        // Switching pages hides the picture and video buttons in both views. A
                        // later EventBoardResource turns them back on when the new page has such
                        // resources.
                        controlBoardView.setPicShow(false);
                        controlBoardView.setVideoShow(false);
                        controlPPTView.setPicShow(false);
                        controlPPTView.setVideoShow(false);
                    }
                } else {
                    // The newer path sends command code 601 with no payload.
                    boardCommand.onNext(new CommandData<>(601, null));
                    controlBoardView.setPicShow(false);
                    controlBoardView.setVideoShow(false);
                    controlPPTView.setPicShow(false);
                    controlPPTView.setVideoShow(false);
                }
            } else {
                showToast("请勿频繁点击");
            }
        }

        @Override
        public void onLast() {
            if (!ButtonClickutil.isFastDoubleClick()) {
                if (boardCommand == null) {
                    boardCommand = new BoardCommand(mInstance);
                }
                if (NewVersion.pcVersion < 2100) {
                    // No previous-page request is made while the current page is 0, which
                    // keeps the first page from sending again.
                    if (currentPagerIndex != 0 && hasSendCurrentPagerIndex != currentPagerIndex - 1) {
                        // Example: currentPagerIndex 3 with hasSendCurrentPagerIndex 3 gives
                        // target 2. The guard above means a failed send to 2 is not retried until
                        // the index changes.
                        hasSendCurrentPagerIndex = currentPagerIndex - 1;
                        if (hasSendCurrentPagerIndex < 0) {
                            hasSendCurrentPagerIndex = 0;
                        }
                        boolean send = sendData(new Gson().toJson(new CommandData(CommandProtocol.SwitchBoardIndex, new SendBoardId(boardIdlists.get(hasSendCurrentPagerIndex), null))).getBytes());
                        if (send) {
                            currentPagerIndex = hasSendCurrentPagerIndex;
                            if (controlBoardView != null) {
                                controlBoardView.setIndex(currentPagerIndex);
                            }
                        }
                        controlBoardView.setPicShow(false);
                        controlBoardView.setVideoShow(false);
                        controlPPTView.setPicShow(false);
                        controlPPTView.setVideoShow(false);
                    }
                } else {
                    // The newer path sends command code 600 for the previous page.
                    boardCommand.onLast(new CommandData<>(600, null));
                    controlBoardView.setPicShow(false);
                    controlBoardView.setVideoShow(false);
                    controlPPTView.setPicShow(false);
                    controlPPTView.setVideoShow(false);
                }
            } else {
                showToast("请勿频繁点击");
            }
        }

        @Override
        public void onIndex(int i) {
            // This path has no double-click throttle, unlike next and previous.
            if (boardCommand == null) {
                boardCommand = new BoardCommand(mInstance);
            }
            // The requested index is stored before any send. currentPagerIndex therefore changes
            // even if the send that follows fails.
            currentPagerIndex = i;
            // The clamp applies to currentPagerIndex, which the send below reads.
            if (currentPagerIndex > boardIdlists.size() - 1) {
                currentPagerIndex = boardIdlists.size() - 1;
            }
            // This threshold is 2200, not the 2100 used by next and previous. The newer call also
            // adds "1" as the second SendBoardId field.
            if (NewVersion.pcVersion < 2200) {
                sendData(new Gson().toJson(new CommandData(CommandProtocol.SwitchBoardIndex, new SendBoardId(boardIdlists.get(currentPagerIndex), null))).getBytes());
                controlBoardView.setPicShow(false);
                controlBoardView.setVideoShow(false);
                controlPPTView.setPicShow(false);
                controlPPTView.setVideoShow(false);
            } else {
                boardCommand.onIndex(new CommandData<>(CommandProtocol.SwitchBoardIndex, new SendBoardId(boardIdlists.get(currentPagerIndex), "1")));
                controlBoardView.setPicShow(false);
                controlBoardView.setVideoShow(false);
                controlPPTView.setPicShow(false);
                controlPPTView.setVideoShow(false);
            }
        }
    };

    /**
     * Keeps the login flag and class bean so a recreated activity neither restarts analytics nor
     * loses its class.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Debug.d(TAG, "onSaveInstanceState");
        outState.putBoolean("LOGIN_FLAG", hasLogin);
        // 将班级信息保存起来
        outState.putSerializable("CLASSSUPERBEAN", superBean);
        super.onSaveInstanceState(outState);
    }

    /**
     * Lowers the finish-on-PC-control and finish-on-offline behaviour for this screen and raises
     * socket reconnect attempts to 3. onDestroy sets them back to 1. It then syncs immediately if
     * connected, or starts a connection behind a waiting dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPcControledNeedFinish(false);
        setOffLineNeedFinish(false);
        //将socket连接次数设置为3次
        MainSocket.getSocket().setReconnectNum(3);
        // Saved state overrides the bean chosen from the intent when the activity is being
        // recreated.
        if (savedInstanceState != null) {
            Log.d(TAG, "onCreate: savedInstanceState is not null ");
            // 当Activity存储有数据时，则取出来
            hasLogin = savedInstanceState.getBoolean("LOGIN_FLAG");
            superBean = (ClassSuperBean) savedInstanceState.getSerializable("CLASSSUPERBEAN");
        }
        Log.d(TAG, "onCreate: hasLogin = " + hasLogin);
        // hasLogin is true after a restore, so analytics starts only on a fresh launch.
        if (!hasLogin) {
            TYAgent.onStart();
            hasLogin = true;
        }
        setContentView(R.layout.activity_teacher_controller);

        // Without a class only a toast is shown. No connection attempt or sync is made.
        if (superBean == null) {
            toast("班级信息异常");
        } else {
            // On an already open socket the board, lock and help state are pulled from
            // TeacherControlData right away.
            if (MainSocket.getSocket().isConnected()) {
                syncInfo();
            } else {
                // waitingDialog is used without a null check here, so initView must already have
                // created it.
                MainSocket.getSocket().startConnect();
                waitingDialog.setWaitingText("正在连接，请稍候...");
                waitingDialog.show();
            }
        }
    }

    /**
     * Resolves which class to control. It uses the intent's CLASSINFO, then the connected socket's
     * current class. With neither it falls back to LoginActivity and finishes.
     */
    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            superBean = (ClassSuperBean) intent.getSerializableExtra("CLASSINFO");
            boolean FORCE = intent.getBooleanExtra("FORCE", false);
            // A FORCE launch drops the existing socket before anything else.
            if (FORCE) {
                MainSocket.getSocket().release();
            }
        }
        Log.d(TAG, "initParams: get superBean");
        // The fallback to TeacherControlData's class is used only while the socket is connected. A
        // disconnected socket's class is not reused.
        if (superBean == null) {
            Log.d(TAG, "initParams: superBean is null");
            if (MainSocket.getSocket().isConnected()) {
                Log.d(TAG, "initParams: socket is connected");
                superBean = TeacherControlData.getData().getCurrentClass();
                Log.d(TAG, "initParams: assigned value to superBean");
            }
        }
        if (superBean == null) {
            Log.d(TAG, "initParams: superBean is still null after assigned value, start loginActivity");
            toast("班级已经离线，请重新连接");
            startActivity(new Intent(mInstance, LoginActivity.class));
            finish();
        } else {
            Log.d(TAG, "initParams: start judge is the superBean same when the socket is connected");
            Log.d(TAG, "initParams: superBean is not null, and the ip is " + superBean.getClassIp());
            // If the socket was serving a class with another IP, it is released so it does not
            // stay bound to the old classroom.
            ClassSuperBean tempSuperBean = TeacherControlData.getData().getCurrentClass();
            if (tempSuperBean != null && !superBean.getClassIp().equals(tempSuperBean.getClassIp())) {
                Log.d(TAG, "initParams: tempSuperBean is not null, and the ip is " + tempSuperBean.getClassIp());
                Log.d(TAG, "initParams: superBean is not equals tempSuperBean, we will release the socekt");
                MainSocket.getSocket().release();
            }
            // Makes this bean the shared current class, which getAuthorized and other screens
            // read.
            TeacherControlData.getData().setCurrentClass(superBean);
            // The open hint is kept here and acted on once in onResume.
            open = getIntent().getStringExtra("open");
        }
    }

    /**
     * File-type hint from the launching intent. A value containing "ppt", or equal to "mp4" or
     * "jpg", opens that mode once and is then cleared.
     */
    private String open;

    /**
     * Builds the dialogs, title bar, feature pager and both control views, then starts in board
     * mode.
     */
    @Override
    protected void initView() {
        // Both dialogs are created first because handlers and onCreate use them without null
        // checks.
        waitingDialog = new WaitingDialog(mInstance);
        mCommonHintDialog = new CommonHintDialog(mInstance);
        // 标题部分

        layoutTitle = findViewById(R.id.ll_title);

        backView = (BackView) findViewById(R.id.backview);

        tvClassStudentNum = (TextView) findViewById(R.id.tv_class_students_num);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        layoutMode = findViewById(R.id.layout_mode);

        tvModePPT = (TextView) findViewById(R.id.tv_mode_ppt);

        tvModeBoard = (TextView) findViewById(R.id.tv_mode_board);

        tvModePPT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Mode taps are routed through the same OptType handler as the pager buttons, so
                // both paths behave the same.
                if (!isPPTMode) {
                    onEventMainThread(OptType.PPT);
                }
            }
        });
        tvModeBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isPPTMode) {
                    onEventMainThread(OptType.PPT_END);
                }
            }
        });

        ivRight = (ImageView) findViewById(R.id.iv_right);

        ivRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSetPopupWindow();
            }
        });

        // 内容部分
        tvClassStudentNum.setVisibility(View.GONE);
        vpMain = (OptViewPager) findViewById(R.id.vp_main);

        indicatorView = (IndicatorView) findViewById(R.id.indicator_view);
        vpMain.setIndicatorView(indicatorView);
        // Picks the authorized or unauthorized feature set. The chosen call's return value is not
        // kept, and the page count below reads OptConfig.optTypes afterwards.
        if (!superBean.isAuthorized()) {
            OptConfig.getUnAuthorizedOptTypes();
        } else {
            OptConfig.getAuthorizedOptTypes();
        }
        // 初始化子视图（只初始化一屏）
        ArrayList<Fragment> gvList = new ArrayList<Fragment>();
        // Pages are rounded up. For example, 10 feature types with a pageSize of 8 give ceil(1.25)
        // = 2 pages.
        int pageCount = (int) Math.ceil(OptConfig.optTypes.size() * 1.0 / OptConfig.pageSize);
        if (indicatorView != null) {
            indicatorView.setCount(pageCount);
        }
        // One OptFragment per page, each told its page index.
        for (int index = 0; index < pageCount; index++) {
            OptFragment optFragment = OptFragment.newInstance(index);
            gvList.add(optFragment);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        viewPagerAdapter = new MainFragmentPagerAdapter(fragmentManager,
                gvList);
        vpMain.setAdapter(viewPagerAdapter);
        vpMain.setViewList(gvList);
        vpMain.setCurrentItem(0);

        // 板书控制
        controlBoardView = (ControlBoardView) findViewById(R.id.control_board_view);
        controlBoardView.setOnControlListener(mOnBoardControlListener);
        // Both views start with one page until the PC reports real counts. The PPT view starts at
        // index 1 and the board view at 0.
        controlBoardView.setPages(1);
        controlBoardView.setIndex(0);

        // PPT控制
        controlPPTView = (ControlPPTView) findViewById(R.id.control_ppt_view);
        controlPPTView.setOnControlListener(mOnPPTControlListener);
        controlPPTView.setPages(1);
        controlPPTView.setIndex(1);

        // Starts in board mode without sending anything to the PC.
        setPPTMode(false);
    }

    /**
     * Shows one control view and hides the other. It highlights the matching tab and recolours the
     * title bar, pager and indicator to match the mode. No command is sent from here.
     */
    private void setPPTMode(boolean isPPTMode) {
        // The pager flag is the inverse of the mode, so swiping is disabled in PPT mode.
        vpMain.setPPT(!isPPTMode);
        if (isPPTMode) {
            controlBoardView.setVisibility(View.GONE);
            controlPPTView.setVisibility(View.VISIBLE);
            tvModePPT.setBackgroundResource(R.drawable.drawable_mode_select);
            tvModePPT.setTextColor(getResources().getColor(R.color.color_fecf9d));
            tvModeBoard.setBackgroundResource(0);
            tvModeBoard.setTextColor(getResources().getColor(R.color.color_9aa4b2));
            layoutTitle.setBackgroundColor(Color.parseColor("#203937"));
            vpMain.setBackgroundColor(Color.parseColor("#203937"));
            indicatorView.setBackgroundColor(Color.parseColor("#203937"));
        } else {
            controlBoardView.setVisibility(View.VISIBLE);
            controlPPTView.setVisibility(View.GONE);
            tvModeBoard.setBackgroundResource(R.drawable.drawable_mode_select);
            tvModeBoard.setTextColor(getResources().getColor(R.color.color_89d07d));
            tvModePPT.setBackgroundResource(0);
            tvModePPT.setTextColor(getResources().getColor(R.color.color_9aa4b2));
            layoutTitle.setBackgroundColor(Color.parseColor("#333940"));
            vpMain.setBackgroundColor(Color.parseColor("#323941"));
            indicatorView.setBackgroundColor(Color.parseColor("#323941"));
        }
    }

    /**
     * Scales the mode switcher and its two tabs from fixed design sizes. Width and height both use
     * the height-based scale factor.
     */
    @Override
    protected void resetViewSize() {
        tvClassStudentNum.setTextSize(DensityUtil.getScaleFont(mInstance, 22));
        RelativeLayout.LayoutParams layoutModeLayoutParams = (RelativeLayout.LayoutParams) layoutMode.getLayoutParams();
        // The outer switch is 367 by 80 scaled units. Each tab is 180 by 74, leaving a few units
        // around the tabs.
        layoutModeLayoutParams.width = DensityUtil.getScaleH(mInstance, 367);
        layoutModeLayoutParams.height = DensityUtil.getScaleH(mInstance, 80);
        layoutMode.setLayoutParams(layoutModeLayoutParams);

        RelativeLayout.LayoutParams tvModePPTLayoutParams = (RelativeLayout.LayoutParams) tvModePPT.getLayoutParams();
        tvModePPTLayoutParams.width = DensityUtil.getScaleH(mInstance, 180);
        tvModePPTLayoutParams.height = DensityUtil.getScaleH(mInstance, 74);
        tvModePPT.setLayoutParams(tvModePPTLayoutParams);
        tvModePPT.setTextSize(DensityUtil.getScaleFont(mInstance, 24));

        RelativeLayout.LayoutParams tvModeBoardLayoutParams = (RelativeLayout.LayoutParams) tvModeBoard.getLayoutParams();
        tvModeBoardLayoutParams.width = DensityUtil.getScaleH(mInstance, 180);
        tvModeBoardLayoutParams.height = DensityUtil.getScaleH(mInstance, 74);
        tvModeBoard.setLayoutParams(tvModeBoardLayoutParams);
        tvModeBoard.setTextSize(DensityUtil.getScaleFont(mInstance, 24));
    }

    /**
     * Closes the screen when asked. A null event or a false flag is ignored.
     */
    public void onEventMainThread(EventFinish eventFinish) {
        if (eventFinish != null) {
            if (eventFinish.isNeedFinish()) {
                finish();
            }
        }
    }

    /**
     * A quit event shows its message if it has one, then drops the socket before finishing.
     */
    public void onEventMainThread(EventQuit eventQuit) {
        if (eventQuit != null) {
            if (eventQuit.isQuit()) {
                if (!TextUtils.isEmpty(eventQuit.getMessage())) {
                    toast(eventQuit.getMessage());
                }
                // Releasing here makes the next launch start a fresh connection instead of reusing
                // this one.
                MainSocket.getSocket().release();
                finish();
            }
        }
    }

    /**
     * Records the current time under this class's IP as a preference key, then offers the help
     * dialog if it was never shown.
     */
    public void onEventMainThread(EventLocalIP eventLocalIP) {
        // superBean is dereferenced directly, so this handler expects the class to be known.
        PreferencesUtil.setLongData(mInstance, superBean.getClassIp(), System.currentTimeMillis());
        showGuideDialog(false);
    }

    /**
     * Applies a board sync from the PC. An unfinished sync shows the waiting dialog. A finished
     * one hides it and, when a page count is given, updates the board view.
     */
    public void onEventMainThread(EventBoard eventBoard) {
        tvClassStudentNum.setVisibility(View.GONE);
        if (eventBoard != null) {
            if (eventBoard.isFinish()) {
                if (waitingDialog != null) {
                    waitingDialog.dismiss();
                }
                // A finished event with page count 0 leaves the board view's pages and index
                // unchanged.
                if (eventBoard.getPageCount() != 0) {
                    controlBoardView.setPages(eventBoard.getPageCount());
                    controlBoardView.setIndex(eventBoard.getPageIndex());
                }
            } else {
                // During a sync the view is updated even with a zero page count.
                if (waitingDialog != null) {
                    waitingDialog.setWaitingText("正在同步板书，请稍候..");
                    waitingDialog.show();
                }
                controlBoardView.setPages(eventBoard.getPageCount());
                controlBoardView.setIndex(eventBoard.getPageIndex());
            }
            // Board ids and the current index are re-read from the shared data in both cases.
            // hasSendCurrentPagerIndex is not reset here, unlike syncInfo.
            boardIdlists.clear();
            boardIdlists.addAll(TeacherControlData.getData().getBoardIdlists());
            currentPagerIndex = TeacherControlData.getData().getCurrentIndex();
        }

    }

    // 板书资源变化时，更新图片和视频按钮的显示
    public void onEventMainThread(EventBoardResource eventBoardResource) {
        // Counts picture and video resources on the current board page to decide which resource
        // buttons to show in both control views.
        int picNum = 0;
        int videoNum = 0;
        if (eventBoardResource != null) {
            for (EventBoardResource.DesignItemModel itemModel : eventBoardResource.getDesignItemModel()) {
                int type = itemModel.getSourceCategory();
                log("case 13 类型=" + type);
                // Items whose source category is outside 0 to 8 are skipped before their type is
                // read.
                if (type >= 0 && type <= 8) {
                } else {
                    continue;
                }
                // Type 1 counts as a picture. Types 2 and 3 both count as video, and other types
                // are ignored. For example, types 1, 3 and 5 give one picture and one video, so
                // both buttons show.
                switch (itemModel.getType()) {
                    case 1:
                        picNum++;
                        break;
                    case 2:
                        videoNum++;
                        break;
                    case 3:
                        videoNum++;
                        break;
                }
            }

            // Both views are updated together, so switching modes shows the same resource buttons.
            if (picNum > 0) {
                controlBoardView.setPicShow(true);
                controlPPTView.setPicShow(true);
            } else {
                controlBoardView.setPicShow(false);
                controlPPTView.setPicShow(false);
            }

            if (videoNum > 0) {
                controlBoardView.setVideoShow(true);
                controlPPTView.setVideoShow(true);
            } else {
                controlBoardView.setVideoShow(false);
                controlPPTView.setVideoShow(false);
            }
        }
    }

    /**
     * Pulls board ids, the board index and the lock state from TeacherControlData into local
     * fields and views. It then offers the help dialog.
     */
    private void syncInfo() {
        Log.d(TAG, "syncInfo: start");
        boardIdlists.clear();
        boardIdlists.addAll(TeacherControlData.getData().getBoardIdlists());
        currentPagerIndex = TeacherControlData.getData().getCurrentIndex();
        // Aligns the sent-index marker with the synced position, so the first next or previous tap
        // is measured from it.
        hasSendCurrentPagerIndex = currentPagerIndex;
        Log.d(TAG, "syncInfo111: boardIdlists.size=" + boardIdlists.size() + " currentPagerIndex=" + currentPagerIndex);
        if (controlBoardView != null) {
            Log.d(TAG, "syncInfo: boardControlView != null");
            controlBoardView.setPages(boardIdlists.size());
            controlBoardView.setIndex(currentPagerIndex);
        }
        // 同步当前锁屏状态
        if (vpMain != null) {
            // The pager takes the inverse of the locked state.
            vpMain.setLock(!TeacherControlData.getData().isLocked());
        }
        if (lockCommand != null) {
            lockCommand.lockFlag = TeacherControlData.getData().isLocked();
        }
        // Passing false shows help only if the "help" preference was never set.
        showGuideDialog(false);
    }

    /**
     * Shows the help dialog once per install, or whenever focus is true. If the waiting dialog is
     * up, showing is deferred until it closes.
     */
    private void showGuideDialog(boolean focus) {
        if (PreferencesUtil.getBooleanData(mInstance, "help") && !focus) {
            return;
        }
        // The flag is stored before showing, so help is marked as seen even if the dialog is
        // deferred.
        PreferencesUtil.setBooleanData(mInstance, "help", true);
        // Deferring stops the help dialog from being stacked under the waiting dialog.
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    new HelpDialog(mInstance).show();
                    // The dismiss listener removes itself after firing, so later dismissals of the
                    // waiting dialog don't open help again.
                    waitingDialog.setOnDismissListener(null);
                }
            });
        } else {
            new HelpDialog(mInstance).show();
        }
    }

    /**
     * Status 1 means a reconnect is in progress and only shows a banner. Any other status raises a
     * blocking one-button dialog that ends the session.
     */
    public void onEventMainThread(EventReconnect eventReconnect) {
        if (eventReconnect != null) {
            if (eventReconnect.getStatus() == 1) {
                tvClassStudentNum.setText("网络不稳定，正在重新连接...");
                tvClassStudentNum.setTextColor(Color.parseColor("#89d07d"));
                tvClassStudentNum.setVisibility(View.VISIBLE);
            } else {
                // Status 2 gets the reconnect-failed text. Any other value except 1 gets the plain
                // connection-failed text.
                if (eventReconnect.getStatus() == 2) {
                    mCommonHintDialog.setMessage("重新连接失败，请检查互动课堂和移动讲台网络状态重试。");
                } else {
                    mCommonHintDialog.setMessage("连接失败，请检查互动课堂和移动讲台网络状态重试。");
                }
                // The dialog can't be cancelled, so the only way out is confirm, which releases
                // the socket and closes the screen.
                mCommonHintDialog.setCancelable(false);
                mCommonHintDialog.setOneButton();
                mCommonHintDialog.setOnHintDialogListener(new CommonHintDialog.OnHintDialogListener() {
                    @Override
                    public void onConfirm() {
                        MainSocket.getSocket().release();
                        finish();
                    }

                    @Override
                    public void onCancle() {

                    }
                });
                mCommonHintDialog.show();
            }
        }
    }

    /**
     * Central dispatcher for feature taps and mode switches. Each OptType either opens another
     * screen or drives a command helper, and most cases log an analytics event.
     */
    public void onEventMainThread(OptType data) {
        log("onEventMainThread data.getTxt()=" + getString(data.getTxtId()));
        switch (data) {
            case PIC:
                startTakePhoto();
                MobclickAgent.onEvent(mInstance, "suitangpaizhao");
                TYAgent.onEvent(EventID.PHOTOTIMES);
                break;
            case VIDEO:
                startTakeVideo();
                MobclickAgent.onEvent(mInstance, "paisheshiping");
                TYAgent.onEvent(EventID.VIDEOTIMES);
                break;
            case LIVE:
                Intent intent1 = new Intent(mInstance, StreamerActivity.class);
                startActivity(intent1);
                MobclickAgent.onEvent(mInstance, "shipinzhibo");
                TYAgent.onEvent(EventID.LIVETIMES);
                break;
            case SCORE:
                startActivity(new Intent(this, ScoringActivity.class));
                MobclickAgent.onEvent(mInstance, "xiaozupingfen");
                TYAgent.onEvent(EventID.SCORETIMES);
                break;
            case RANDOM:
                // Random pick needs at least one student in the shared data. Otherwise only a
                // toast is shown.
                if (TeacherControlData.getData().getStudentsBeen().isEmpty()) {
                    showToast("当前班级没有学生");
                    break;
                }
                // The pager's random flag is set false while picking and back to true on
                // RANDOM_END.
                vpMain.setRandom(false);
                if (randomCommand == null) {
                    randomCommand = new RandomCommand(mInstance);
                }
                randomCommand.random();
                MobclickAgent.onEvent(mInstance, "suijitiaoren");
                TYAgent.onEvent(EventID.PICKTIMES);
                break;
            case RANDOM_END:
                vpMain.setRandom(true);
                // randomCommand is used without a null check, so RANDOM must have run first.
                randomCommand.randomEnd();
                break;
            case VIE:
                if (vieCommand == null) {
                    vieCommand = new VieCommand(mInstance);
                    // The listener is attached only when the helper is first created. It maps the
                    // vie state to the inverse pager flag.
                    vieCommand.setOnVieCommandListener(new VieCommand.OnVieCommandListener() {
                        @Override
                        public void onVieCommand(boolean vie) {
                            vpMain.setVie(!vie);
                        }
                    });
                }
                // false with modules 0 and 0 asks for a plain start. The mutual path in
                // doToStartModule calls this again with true and the PC's module numbers.
                vieCommand.vie(false, 0, 0);
                break;
            case VIE_END:
                // Needs vieCommand from an earlier VIE tap.
                vieCommand.vidEnd();
                break;
            case TIMER:
                startActivity(new Intent(this, TimerActivity.class));
                break;
            case VIEW:
                // Older PCs open the local screen directly. Newer PCs get an open request and a
                // waiting dialog, which the MutualBean handler dismisses when the PC answers.
                if (NewVersion.pcVersion < 2200) {
                    startActivity(new Intent(this, WrittingGetActivity.class));
                } else {
                    waitingDialog.setWaitingText("请稍候...");
                    waitingDialog.show();
                    sendData(new Gson().toJson(new CommandData<SendRequest>(CommandProtocol.OpenWorkWindow, new SendRequest("1"))).getBytes());
                }
                break;
            case ANSWER:
                if (NewVersion.pcVersion < 2200) {
                    startActivity(new Intent(this, InteractAnswerActivity.class));
                } else {
                    waitingDialog.setWaitingText("请稍候...");
                    waitingDialog.show();
                    sendData(new Gson().toJson(new CommandData<SendRequest>(CommandProtocol.OpenStudentAnswer, new SendRequest("1"))).getBytes());
                }
                break;
            case DEMO:
                if (demoCommand == null) {
                    demoCommand = new DemoCommand(mInstance);
                }
                demoCommand.demo(false, 0, 0);
                break;
            case LOCK:
                // Lock and unlock share one double-click throttle and one lazily created
                // LockCommand.
                if (!ButtonClickutil.isFastDoubleClick()) {
                    if (lockCommand == null) {
                        lockCommand = new LockCommand();
                    }
                    lockCommand.lock();
                    MobclickAgent.onEvent(mInstance, "xueshengsuoping");
                    TYAgent.onEvent(EventID.LOCKTIMES);
                } else {
                    showToast("请勿频繁点击屏幕解锁");
                }
                break;
            case LOCK_END:
                if (!ButtonClickutil.isFastDoubleClick()) {
                    if (lockCommand == null) {
                        lockCommand = new LockCommand();
                    }
                    lockCommand.lockEnd();
                } else {
                    showToast("请勿频繁点击屏幕解锁");
                }
                break;
            case PPT:
                // Entering PPT mode sends the open request, shows a waiting dialog and switches
                // views straight away. The PptInfo handler later fills in pages or reverts the
                // mode.
                if (pptCommand == null) {
                    pptCommand = new PPTCommand();
                }
                pptCommand.sendOpenPPT();
                waitingDialog.show();
                waitingDialog.setWaitingText("请稍候...");
                // 进入PPT互动模式，禁止滑动
                vpMain.setPPT(false);
                isPPTMode = true;
                setPPTMode(true);
                MobclickAgent.onEvent(mInstance, "pptyaokong");
                TYAgent.onEvent(EventID.PPTTIMES);
                break;
            case PPT_END:
                // Leaving PPT mode sends the close request and switches back to board mode without
                // waiting for a reply.
                if (pptCommand == null) {
                    pptCommand = new PPTCommand();
                }
                pptCommand.sendClosePPT();
                isPPTMode = false;
                // 取消PPT互动模式，允许滑动
                vpMain.setPPT(true);
                setPPTMode(isPPTMode);
                break;
            default:

                break;
        }
    }

    // 转到拍摄视频页面
    private void startTakeVideo() {
        Intent intent = new Intent(mInstance, TakeVideoActivity.class);
        startActivity(intent);
    }

    // 转到拍照页面
    private void startTakePhoto() {
        Intent intent = new Intent(mInstance, TakePhotoActivity.class);
        startActivity(intent);
    }

    /**
     * Lazily builds the settings popup anchored to the right title icon.
     */
    private void showSetPopupWindow() {
        try {
            if (mSetPopupWindow == null) {
                mSetPopupWindow = new SetPopupWindow(this);
            }
            mSetPopupWindow.showPopupWindow(ivRight);
        } catch (Exception e) {
            // If building or showing throws, the instance is dropped so the next tap builds a new
            // one.
            mSetPopupWindow = null;
        }
    }

    /**
     * For request code 400 with RESULT_OK, the returned "all_path" array is forwarded to
     * TakePhotoActivity under the key "paths".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, or a null intent, is simply passed to the superclass.
        if (requestCode == 400 && resultCode == RESULT_OK) {
            if (data != null) {
                String[] all_path = data.getStringArrayExtra("all_path");
                Bundle mBundle = new Bundle();
                mBundle.putStringArray("paths", all_path);
                Intent intent = new Intent(mInstance, TakePhotoActivity.class);
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Ends the analytics session started in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TYAgent.onEnd();
        // 活动销毁的时候，设置socket重连1次
        MainSocket.getSocket().setReconnectNum(1);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Stops MutualBean prompts and closes both dialogs so they are not left attached while the
     * screen is hidden.
     */
    @Override
    protected void onPause() {
        showMessageFlag = false;
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        if (mCommonHintDialog != null && mCommonHintDialog.isShowing()) {
            mCommonHintDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Re-enables MutualBean handling, acts once on the launch hint, and refreshes both control
     * views.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showMessageFlag = true;
        // open is cleared after use, so returning to this screen later does not reopen the same
        // mode.
        if (!TextUtils.isEmpty(open)) {
            if (open.contains("ppt")) {
                // The PPT open is delayed by 1000 ms. It then runs the same steps as the PPT case
                // in onEventMainThread(OptType).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pptCommand == null) {
                            pptCommand = new PPTCommand();
                        }
                        pptCommand.sendOpenPPT();
                        waitingDialog.show();
                        waitingDialog.setWaitingText("请稍候...");
                        // 进入PPT互动模式，禁止滑动
                        vpMain.setPPT(false);
                        isPPTMode = true;
                        setPPTMode(true);
                        MobclickAgent.onEvent(mInstance, "pptyaokong");
                        TYAgent.onEvent(EventID.PPTTIMES);
                    }
                }, 1000);
            } else if (open.equals("mp4")) {
                // "mp4" and "jpg" must match exactly, while "ppt" only has to appear somewhere in
                // the hint.
                startActivity(new Intent(mInstance, VideoControlActivity.class));
            } else if (open.equals("jpg")) {
                Intent intent = new Intent(mInstance, ViewImageActivity.class);
                startActivity(intent);
            }
            open = null;
        }
        // Both views are refreshed on every resume, whether or not a hint was handled.
        if (controlBoardView != null) {
            controlBoardView.notifyDataSetChanged();
        }
        if (controlPPTView != null) {
            controlPPTView.notifyDataSetChanged();
        }
    }

    /**
     * Applies a lock change pushed from the PC. The pager gets the inverse flag and LockCommand's
     * flag is kept in step if the helper exists.
     */
    public void onEventMainThread(EventLock eventLock) {
        if (eventLock != null) {
            vpMain.setLock(!eventLock.isLock());
            if (lockCommand != null) {
                lockCommand.lockFlag = eventLock.isLock();
            }
        }
    }

    /**
     * Handles the PC's reply about starting a module. A conflict shows a confirm dialog naming
     * both modules. Otherwise, or after confirmation, doToStartModule starts the module.
     */
    public void onEventMainThread(final MutualBean mutualBean) {
        // Replies that arrive while paused are dropped entirely, not queued.
        if (mutualBean != null && showMessageFlag) {
            Log.d("onEventMainThread", "接收到PC发送的互斥命令");
            // Any reply ends the waiting state begun by the VIEW, ANSWER or PPT requests.
            waitingDialog.dismiss();
            // Target modules 9 and 10 skip the confirmation even when IsMutual is true. For
            // example, IsMutual true with ToStartModule 3 asks first, while ToStartModule 9 starts
            // at once.
            if (mutualBean.IsMutual && mutualBean.ToStartModule != 9
                    && mutualBean.ToStartModule != 10) {
                int runningModule = mutualBean.RunningModule;
                int toStartModule = mutualBean.ToStartModule;
                String runningModuleName = MutualUtil.getCommandName(runningModule);
                String toStartModuleName = MutualUtil.getCommandName(toStartModule);
                mCommonHintDialog.setMessage("您当前正在使用<" + runningModuleName + ">，是否确定使用<" + toStartModuleName + ">");
                mCommonHintDialog.setOnHintDialogListener(new CommonHintDialog.OnHintDialogListener() {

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
                // Without a conflict the module starts straight away, with no dialog.
                doToStartModule(mutualBean);
            }
        }
    }

    /**
     * Starts the module the PC named, passing the bean to the screen or command helper. Some cases
     * also turn the pager's vie flag back on when module 2 was running.
     */
    private void doToStartModule(MutualBean mutualBean) {
        // A non-conflicting reply has its running module zeroed, so the module 2 checks below
        // never fire for it.
        if (!mutualBean.IsMutual) {
            mutualBean.RunningModule = 0;
        }
        switch (mutualBean.ToStartModule) {
            case 3:
                startActivity(new Intent(this, InteractAnswerActivity.class).putExtra("MutualBean", mutualBean));
                // The same check appears in cases 3, 7 and 1 so that the pager matches the stopped
                // module.
                if (mutualBean.RunningModule == 2) {
                    //如果之前开启了抢答，将其关闭
                    Log.d(TAG, "doToStartModule: close vie in answer");
                    vpMain.setVie(true);
                }
                break;
            case 2:
                // Cases 2 and 7 do nothing when their helper was never created by a VIE or DEMO
                // tap.
                if (vieCommand != null) {
                    vieCommand.vie(true, mutualBean.RunningModule, mutualBean.ToStartModule);
                }
                MobclickAgent.onEvent(mInstance, "xueshengqiangda");
                break;
            case 7:
                if (demoCommand != null) {
                    demoCommand.demo(true, mutualBean.RunningModule, mutualBean.ToStartModule);
                }
                if (mutualBean.RunningModule == 2) {
                    //如果之前开启了抢答，将其关闭
                    Log.d(TAG, "doToStartModule: close vie in demo");
                    vpMain.setVie(true);
                }
                break;
            case 1:
                startActivity(new Intent(this, WrittingGetActivity.class).putExtra("MutualBean", mutualBean));
                if (mutualBean.RunningModule == 2) {
                    //如果之前开启了抢答，将其关闭
                    Log.d(TAG, "doToStartModule: close vie in view");
                    vpMain.setVie(true);
                }
                break;
            case 11:
                // Cases 11 and 14 use boardCommand without a null check, so a board listener must
                // have created it earlier.
                boardCommand.executeMutual(mutualBean);
                controlBoardView.setPicShow(false);
                controlBoardView.setVideoShow(false);
                controlPPTView.setPicShow(false);
                controlPPTView.setVideoShow(false);
                break;
            case 12:
                // Case 12 answers directly over the socket with a SendBoardToAllStudents response
                // carrying "1" and the running module number in both numeric fields.
                MainSocket.getSocket().sendData(new Gson().toJson(new CommandData<SendResponse>(CommandProtocol.SendBoardToAllStudents, new SendResponse("1", mutualBean.RunningModule, mutualBean.RunningModule))).getBytes());
                break;
            case 14:
                boardCommand.executeMutual(mutualBean);
                MobclickAgent.onEvent(mInstance, "banshufasong");
                break;
            default:
                break;
        }
    }

    /**
     * Reacts to the PC's PPT status. Status 0 means no active PPT, 1 gives pages, 2 means the show
     * ended and 3 triggers limited open retries. Other values are ignored.
     */
    public void onEventMainThread(PptInfo pptInfo) {
        if (pptInfo != null) {
            Log.i("eee", "pptInfo " + pptInfo.toString());
            // Each case except 3 dismisses the waiting dialog. Case 3 keeps it up while retrying.
            switch (pptInfo.getIsHaveActivePPT()) {
                case 0:
                    waitingDialog.dismiss();
                    // If an open request is still marked as sent, the PPT is reported as not open.
                    // Otherwise one automatic open is made, and lastPPTStatus blocks a second one
                    // until a status 1 or 2 reply.
                    if (pptCommand.getSendOpenStatus()) {
                        showToast("PPT未打开");
                    } else {
                        if (!lastPPTStatus) {
                            lastPPTStatus = true;
                            pptCommand.sendOpenPPT();
                        }
                    }
                    break;
                case 1:
                    waitingDialog.dismiss();
                    lastPPTStatus = false;
                    // A successful report clears both retry markers and loads the page count and
                    // current page into the PPT view.
                    pptCommand.setSendOpenStatus(false);
                    controlPPTView.setPages(pptInfo.getPageSum());
                    controlPPTView.setIndex(pptInfo.getCurrentPageIndex());
                    break;
                case 2:
                    waitingDialog.dismiss();
                    lastPPTStatus = false;
                    toast("PPT放映结束");
                    controlPPTView.setPPTPlayEnd(true);
                    break;
                case 3:
                    // openCounts starts at 1, so values 1, 2 and 3 each resend, for three extra
                    // attempts. At 4 it is reset to 1 and the screen drops back to board mode.
                    if (openCounts < 4) {
                        openCounts++;
                        pptCommand.sendOpenPPT();
                    } else {
                        openCounts = 1;
                        waitingDialog.dismiss();
                        isPPTMode = false;
                        setPPTMode(isPPTMode);
                        toast("请在电脑上打开PPT");
                    }
                    break;
            }
        }
    }

    /**
     * Reads authorization from the shared current class, which initParams set to superBean.
     */
    public boolean getAuthorized() {
        //判断是否授权，授权为true，反之为false
        return TeacherControlData.getData().getCurrentClass().isAuthorized();
    }
}
