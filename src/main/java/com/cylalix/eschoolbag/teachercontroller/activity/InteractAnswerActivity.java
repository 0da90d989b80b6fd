/*
 * Drives the teacher-side screen for a live class answering session: it opens the session, lets
 * the teacher pick a question type, start and stop student answering, mark the correct answer and
 * switch between answer rounds. Every action is sent as a Gson-serialized CommandData over
 * MainSocket, while state coming back as StudentAnswer objects overwrites the local fields and is
 * redrawn by init. The fields answerType, answerState, answerTimes and CurrentAnswerTimes decide
 * what each click may do. The six option flags mirror which option buttons are highlighted, so
 * getResult can rebuild the answer string from them. initView must run before any click or
 * incoming state, since every handler touches the views it binds.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanterel.analytics.Debug;
import com.lanterel.analytics.EventID;
import com.lanterel.analytics.TYAgent;
import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.CheckAnswer;
import com.cylalix.eschoolbag.service.model.command.SetQuestionType;
import com.cylalix.eschoolbag.service.model.command.SetResult;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.bean.MutualBean;
import com.cylalix.eschoolbag.teachercontroller.bean.StudentAnswer;
import com.cylalix.eschoolbag.teachercontroller.command.SendResponse;
import com.cylalix.eschoolbag.teachercontroller.dialog.BlackHintDialog;
import com.cylalix.eschoolbag.teachercontroller.dialog.CommonHintDialog;
import com.cylalix.eschoolbag.teachercontroller.util.PreferencesUtil;

import java.util.List;

/**
 * Implements OnClickListener itself, so a single onClick switch on the view id serves the back
 * area, the type buttons, the option buttons, the round tabs and the start button.
 */
public class InteractAnswerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = InteractAnswerActivity.class.getName();
    private Button mTypeNum;
    private Button mTypeLetter;
    private Button mTypeJudge;
    private LinearLayout result_lyt;

    /**
     * Round tabs, one per answering round; initView hides them and init shows as many as
     * answerTimes counts.
     */
    private TextView mAnswerNumOne, mAnswerNumTwo, mAnswerNumThree;

    private Button mAnswerOne;
    private Button mAnswerTwo;
    private Button mAnswerThree;
    private Button mAnswerFour;
    private Button mAnswerFive;
    private Button mAnswerSix;
    /**
     * Right and wrong keep the judgment answer in their selected state rather than in a flag
     * field.
     */
    private Button mAnswerRight;
    private Button mAnswerError;
    private Button mStartAnswer;
    private TextView center_title;
    private View interact_answer_top;
    private LinearLayout mBack;


    /**
     * Set to 1 the first time the start button launches answering and never cleared in this class,
     * so the first branch of the start case runs at most once per activity instance; later rounds
     * go through the stop and reset path.
     */
    private int startAnswerFlag = 0;
    /**
     * 1 when the matching option button is highlighted as part of the correct answer, 0 otherwise;
     * the option clicks, resetState and the check_ methods keep these in step with the
     * backgrounds, and getResult reads them.
     */
    private int oneFlag = 0;
    private int twoFlag = 0;
    private int threeFlag = 0;
    private int fourFlag = 0;
    private int fiveFlag = 0;
    private int sixFlag = 0;
    private boolean isReplay = false;

    private CommonHintDialog mCommonHintDialog;

    private BlackHintDialog mBlackHintDialog;

    /**
     * answerType is 2 for numbered choices, 4 for lettered choices, 5 for right/wrong and 0 before
     * any state arrives; answerState is 1 ready, 2 answering, 3 stopped; answerTimes counts the
     * rounds used and CurrentAnswerTimes is the 1-based round whose answer is shown and edited.
     */
    private int answerType, answerState, answerTimes, CurrentAnswerTimes;
    /**
     * Correct answer for each round as received, indexed by round minus one; null until the first
     * StudentAnswer arrives.
     */
    private List<String> RightAnswerList = null;
    /**
     * Answer string for the current round, taken from RightAnswerList by init and parsed by
     * checkedAnswer; empty when no entry exists.
     */
    private String result = null;


    /**
     * Message 1 closes the black hint dialog; showStopDialog posts it after assigning and showing
     * the dialog, and the isShowing check skips the dismiss if the dialog is already closed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (mBlackHintDialog.isShowing()) {
                        mBlackHintDialog.dismiss();
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_interact_answer);

        // The open command uses only the intent and the socket, so it can go out before the views
        // exist; initView follows and must finish before any click or state event touches the
        // buttons.
        OpenAnswer();
        // Two analytics events record that student answering was opened.
        MobclickAgent.onEvent(mInstance,"xueshengdati");
        TYAgent.onEvent(EventID.ANSWERTIMES);
        initView();
    }


    @Override
    protected void initParams() {

    }

    @Override
    protected void initView() {
        interact_answer_top = findViewById(R.id.interact_answer_top);
        mBack = (LinearLayout) interact_answer_top.findViewById(R.id.left_back);
        center_title = (TextView) interact_answer_top.findViewById(R.id.center_title);

        // The back area in the top bar opens the exit confirmation rather than closing the screen
        // directly.
        mBack.setOnClickListener(this);
        center_title.setText(R.string.interact_answer);

        mTypeNum = (Button) findViewById(R.id.rank_type_num);
        mTypeLetter = (Button) findViewById(R.id.rank_type_letter);
        mTypeJudge = (Button) findViewById(R.id.rank_type_judge);
        result_lyt = (LinearLayout) findViewById(R.id.result_lyt);

        mAnswerOne = (Button) findViewById(R.id.rank_answer_one);
        mAnswerTwo = (Button) findViewById(R.id.rank_answer_two);
        mAnswerThree = (Button) findViewById(R.id.rank_answer_three);
        mAnswerFour = (Button) findViewById(R.id.rank_answer_four);
        mAnswerFive = (Button) findViewById(R.id.rank_answer_five);
        mAnswerSix = (Button) findViewById(R.id.rank_answer_six);
        mAnswerRight = (Button) findViewById(R.id.rank_answer_right);
        mAnswerError = (Button) findViewById(R.id.rank_answer_error);

        mStartAnswer = (Button) findViewById(R.id.rank_start_answer);

        mAnswerNumOne = (TextView) findViewById(R.id.rank_answer_num_one);
        mAnswerNumTwo = (TextView) findViewById(R.id.rank_answer_num_two);
        mAnswerNumThree = (TextView) findViewById(R.id.rank_answer_num_three);


        // Round tabs stay hidden until init learns how many rounds exist.
        mAnswerNumOne.setVisibility(View.GONE);
        mAnswerNumTwo.setVisibility(View.GONE);
        mAnswerNumThree.setVisibility(View.GONE);

        mAnswerNumOne.setEnabled(true);
        mAnswerNumTwo.setEnabled(true);
        mAnswerNumThree.setEnabled(true);

        mTypeNum.setOnClickListener(this);
        mTypeLetter.setOnClickListener(this);
        mTypeJudge.setOnClickListener(this);
        mAnswerOne.setOnClickListener(this);
        mAnswerTwo.setOnClickListener(this);
        mAnswerThree.setOnClickListener(this);
        mAnswerFour.setOnClickListener(this);
        mAnswerFive.setOnClickListener(this);
        mAnswerSix.setOnClickListener(this);
        mAnswerRight.setOnClickListener(this);
        mAnswerError.setOnClickListener(this);
        mAnswerNumOne.setOnClickListener(this);
        mAnswerNumTwo.setOnClickListener(this);
        mAnswerNumThree.setOnClickListener(this);
        mStartAnswer.setOnClickListener(this);


        // The lettered type is highlighted at start even though answerType is still 0; the first
        // StudentAnswer redraws the type row through checkedAnswer.
        mTypeLetter.setBackgroundResource(R.drawable.ic_stu_rank_press);


        // Created once here and reused by closeDialog, which therefore needs initView to have run.
        mCommonHintDialog = new CommonHintDialog(this);

    }

    @Override
    protected void resetViewSize() {
    }


    /**
     * Asks the server to open student answering. When the launching intent carries a MutualBean,
     * the payload is a SendResponse built from "1" and the bean's running and to-start modules;
     * otherwise the payload is null. The boolean from sendData decides between a log line and a
     * failure toast, and nothing is retried.
     */
    public void OpenAnswer() {
        Log.i("eee", "OpenAnswer()");
        MutualBean bean = (MutualBean) getIntent().getSerializableExtra("MutualBean");
        boolean succ = false;
        if (bean != null)
            succ = (MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(
                    CommandProtocol.OpenStudentAnswer, new SendResponse("1", bean.RunningModule, bean.ToStartModule))).getBytes()));
        else
            succ = MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(
                    CommandProtocol.OpenStudentAnswer, null)).getBytes());
        if (succ) {
            Log.i("eee", "OpenAnswer() succ");
        } else {
            showToast("学生答题开启失败");
        }

    }

    /**
     * Type and start buttons are gated by answerState, option buttons work only while answering is
     * stopped (state 3), and each accepted change is pushed to the server straight away.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                closeDialog();
                break;
            case R.id.rank_type_num:
                // A type can be chosen when it is already the current type or the session is ready
                // (state 1). Example: type 4 in state 2 and a tap on numbers: neither holds and
                // the type is non-zero, so only the cannot-switch toast appears. With type 0 and a
                // state other than 1 the tap is silently ignored.
                if (answerType == 2 || answerState == 1) {
                    answerType = 2;
                    // The mode is sent before redrawing; the redraw also clears all option
                    // highlights and flags, so a previously marked answer disappears locally.
                    send_answerMode(answerType);
                    rank_type_num();
                } else if (answerType != 0) {
                    showToast("不能切换");
                }
                break;

            case R.id.rank_type_letter:
                if (answerType == 4 || answerState == 1) {
                    answerType = 4;
                    send_answerMode(answerType);
                    rank_type_letter();
                } else if (answerType != 0) {
                    showToast("不能切换");
                }
                break;

            case R.id.rank_type_judge:
                if (answerType == 5 || answerState == 1) {
                    answerType = 5;
                    send_answerMode(answerType);
                    rank_type_judge();
                } else if (answerType != 0) {
                    showToast("不能切换");
                }
                break;


            // Options toggle only after answering is stopped; each toggle flips the flag and the
            // background together, then resends the whole answer for the current round through
            // getResult.
            case R.id.rank_answer_one:
                if (answerState != 3) {
                    showToast("请在停止答题后，再设置答案。");
                } else {
                    if (oneFlag == 0) {
                        mAnswerOne.setBackgroundResource(R.drawable.ic_stu_rank_press);
                        oneFlag = 1;
                    } else {
                        mAnswerOne.setBackgroundResource(R.drawable.ic_stu_rank_normal);
                        oneFlag = 0;
                    }
                    getResult();
                }
                break;

            case R.id.rank_answer_two:
                if (answerState != 3) {
                    showToast("请在停止答题后，再设置答案。");
                } else {
                    if (twoFlag == 0) {
                        mAnswerTwo.setBackgroundResource(R.drawable.ic_stu_rank_press);
                        twoFlag = 1;
                    } else {
                        mAnswerTwo.setBackgroundResource(R.drawable.ic_stu_rank_normal);
                        twoFlag = 0;
                    }
                    getResult();
                }

                break;


            case R.id.rank_answer_three:
                if (answerState != 3) {
                    showToast("请在停止答题后，再设置答案。");
                } else {
                    if (threeFlag == 0) {
                        mAnswerThree.setBackgroundResource(R.drawable.ic_stu_rank_press);
                        threeFlag = 1;
                    } else {
                        mAnswerThree.setBackgroundResource(R.drawable.ic_stu_rank_normal);
                        threeFlag = 0;
                    }
                    getResult();
                }

                break;

            case R.id.rank_answer_four:
                if (answerState != 3) {
                    showToast("请在停止答题后，再设置答案。");
                } else {
                    if (fourFlag == 0) {
                        mAnswerFour.setBackgroundResource(R.drawable.ic_stu_rank_press);
                        fourFlag = 1;
                    } else {
                        mAnswerFour.setBackgroundResource(R.drawable.ic_stu_rank_normal);
                        fourFlag = 0;
                    }
                    getResult();
                }

                break;

            case R.id.rank_answer_five:
                if (answerState != 3) {
                    showToast("请在停止答题后，再设置答案。");
                } else {
                    if (fiveFlag == 0) {
                        mAnswerFive.setBackgroundResource(R.drawable.ic_stu_rank_press);
                        fiveFlag = 1;
                    } else {
                        mAnswerFive.setBackgroundResource(R.drawable.ic_stu_rank_normal);
                        fiveFlag = 0;
                    }
                    getResult();
                }

                break;

            case R.id.rank_answer_six:
                if (answerState != 3) {
                    showToast("请在停止答题后，再设置答案。");
                } else {
                    if (sixFlag == 0) {
                        mAnswerSix.setBackgroundResource(R.drawable.ic_stu_rank_press);
                        sixFlag = 1;
                    } else {
                        mAnswerSix.setBackgroundResource(R.drawable.ic_stu_rank_normal);
                        sixFlag = 0;
                    }
                    getResult();
                }

                break;

            // Right and wrong are kept mutually exclusive through the selected state; tapping the
            // one already selected changes nothing on screen but still resends the answer.
            case R.id.rank_answer_right:
                if (answerState != 3) {
                    showToast("请在停止答题后，再设置答案。");
                } else {
                    if (!mAnswerRight.isSelected()) {
                        mAnswerRight.setSelected(true);
                        mAnswerError.setSelected(false);
                    }
                    getResult();
                }

                break;
            case R.id.rank_answer_error:
                if (answerState != 3) {
                    showToast("请在停止答题后，再设置答案。");
                } else {
                    if (!mAnswerError.isSelected()) {
                        mAnswerError.setSelected(true);
                        mAnswerRight.setSelected(false);
                    }
                    getResult();
                }

                break;


            // Choosing a round tab other than the current one makes it current and asks the server
            // for that round's answer count. The current tab gets the normal drawable and the
            // others the press drawable, the reverse of the option buttons, matching the scheme
            // init uses.
            case R.id.rank_answer_num_one:
                if (CurrentAnswerTimes != 1) {
                    CurrentAnswerTimes = 1;
                    send_CurrentAnswerTime(CurrentAnswerTimes);
                    mAnswerNumOne.setBackgroundResource(R.drawable.ic_stu_rank_num_normal);
                    mAnswerNumTwo.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                    mAnswerNumThree.setBackgroundResource(R.drawable.ic_stu_rank_num_press);

                }
                break;

            case R.id.rank_answer_num_two:
                if (CurrentAnswerTimes != 2) {
                    CurrentAnswerTimes = 2;
                    send_CurrentAnswerTime(CurrentAnswerTimes);
                    mAnswerNumOne.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                    mAnswerNumTwo.setBackgroundResource(R.drawable.ic_stu_rank_num_normal);
                    mAnswerNumThree.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                }
                break;

            case R.id.rank_answer_num_three:
                if (CurrentAnswerTimes != 3) {
                    CurrentAnswerTimes = 3;
                    send_CurrentAnswerTime(CurrentAnswerTimes);
                    mAnswerNumOne.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                    mAnswerNumTwo.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                    mAnswerNumThree.setBackgroundResource(R.drawable.ic_stu_rank_num_normal);
                }
                break;

            case R.id.rank_start_answer:
                // Only the very first start from the ready state goes through here: it sends start
                // with the current type, moves the local state to 2 and turns the button into a
                // stop button.
                if (startAnswerFlag == 0 && answerState == 1) {
                    send_startAnswer();
                    answerState = 2;
                    mStartAnswer.setBackgroundResource(R.drawable.new_ic_stu_rank_stop_bg);
                    mStartAnswer.setText("停止答题");
                    startAnswerFlag = 1;
                } else {
                    Log.e("eee", "answerTimes..." + answerTimes + "   answerState... " + answerState);
                    // A round that has stopped cannot be restarted once three rounds are used.
                    // Example: answerTimes 3 and state 3 give the toast and send nothing.
                    if (answerTimes >= 3 && answerState == 3)
                        showToast("本题已答题3次，请使用新的题目");
                    else {
                        // answerState is not updated in this branch, so until a StudentAnswer
                        // replaces it, another tap sees the same state again.
                        if (answerState == 2) {
                            send_stopAnswer();
                            mStartAnswer.setText("重新作答");
                        }
                        // Below three rounds both counters advance. Trace: state 3, answerTimes 1
                        // and CurrentAnswerTimes 1 send the again command, show the stop label and
                        // leave both counters at 2. From state 2 with answerTimes 1 this block
                        // also runs right after the stop command, so the counters advance on
                        // stopping too.
                        if (answerTimes < 3) {
                            if (answerState == 3) {
                                Log.e("eee", "send_resetAnswer...");
                                send_resetAnswer();
                                mStartAnswer.setText("停止答题");
                            }
                            mStartAnswer.setBackgroundResource(R.drawable.new_ic_stu_rank_start_bg);
                            CurrentAnswerTimes++;
                            answerTimes++;
                        }
                    }
                }

                break;
            default:
                break;

        }
    }

    /**
     * Clears every option highlight, the right/wrong selection and all six flags locally; the
     * answer already sent to the server is untouched.
     */
    public void resetState() {
        mAnswerOne.setBackgroundResource(R.drawable.ic_stu_rank_normal);
        mAnswerTwo.setBackgroundResource(R.drawable.ic_stu_rank_normal);
        mAnswerThree.setBackgroundResource(R.drawable.ic_stu_rank_normal);
        mAnswerFour.setBackgroundResource(R.drawable.ic_stu_rank_normal);
        mAnswerFive.setBackgroundResource(R.drawable.ic_stu_rank_normal);
        mAnswerSix.setBackgroundResource(R.drawable.ic_stu_rank_normal);
        mAnswerRight.setSelected(false);
        mAnswerError.setSelected(false);

        oneFlag = 0;
        twoFlag = 0;
        threeFlag = 0;
        fourFlag = 0;
        fiveFlag = 0;
        sixFlag = 0;
    }

    /**
     * Creates a fresh dialog on each call and schedules message 1 so the handler closes it after
     * 1000 ms.
     */
    private void showStopDialog() {
        mBlackHintDialog = new BlackHintDialog(this);

        mBlackHintDialog.show();
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Applies a state snapshot: all five fields are overwritten from the StudentAnswer, then init
     * redraws the whole screen from them. A null snapshot is ignored and leaves the screen as it
     * was.
     */
    public void onEventMainThread(StudentAnswer studentAnswer) {
        if (studentAnswer != null) {
            Log.i("eee", "studentAnswer " + studentAnswer.toString());
            answerState = studentAnswer.getAnswerState();
            answerTimes = studentAnswer.getAnswerSumTimes();
            answerType = studentAnswer.getQuestionTypes();
            CurrentAnswerTimes = studentAnswer.getCurrentAnswerTimes();
            RightAnswerList = studentAnswer.getRightAnswerList();
            init();
            Debug.d("接收到Service中互动答题的命令" + answerType);
        }
    }


    /**
     * Redraws the screen from the fields in a fixed order: start button, round tab visibility,
     * current tab highlight, then the answer for the current round.
     */
    private void init() {
        Log.i("eee", "answerState..." + answerState);

        switch (answerState) {
            case 1: //准备
                mStartAnswer.setBackgroundResource(R.drawable.new_ic_stu_rank_start_bg);
                mStartAnswer.setText("开始答题");
                break;
            case 2: //开始
                mStartAnswer.setBackgroundResource(R.drawable.new_ic_stu_rank_stop_bg);
                mStartAnswer.setText("停止答题");
                break;
            case 3: //停止
                // In the stopped state the button offers a new round only while answerTimes is at
                // most 3; above that the label and background keep their previous look.
                if (answerTimes <= 3) {
                    mStartAnswer.setBackgroundResource(R.drawable.new_ic_stu_rank_start_bg);
                    mStartAnswer.setText("重新作答");
                }
                break;
        }

        Log.i("eee", "answerState..." + answerTimes);

        // Shows one tab per used round. Example: answerTimes 2 shows tabs one and two; values
        // outside 0 to 3 leave visibility as it was.
        switch (answerTimes) {
            case 0:
                mAnswerNumOne.setVisibility(View.GONE);
                mAnswerNumTwo.setVisibility(View.GONE);
                mAnswerNumThree.setVisibility(View.GONE);
                break;
            case 1:
                mAnswerNumOne.setVisibility(View.VISIBLE);
                mAnswerNumTwo.setVisibility(View.GONE);
                mAnswerNumThree.setVisibility(View.GONE);
                break;
            case 2:
                mAnswerNumOne.setVisibility(View.VISIBLE);
                mAnswerNumTwo.setVisibility(View.VISIBLE);
                mAnswerNumThree.setVisibility(View.GONE);
                break;
            case 3:
                mAnswerNumOne.setVisibility(View.VISIBLE);
                mAnswerNumTwo.setVisibility(View.VISIBLE);
                mAnswerNumThree.setVisibility(View.VISIBLE);
                break;
        }


        Log.i("eee", "CurrentAnswerTimes..." + CurrentAnswerTimes);
        // Values other than 1 to 3, such as 0 before any round, leave the tab highlights
        // unchanged.
        switch (CurrentAnswerTimes) {
            case 1:
                mAnswerNumOne.setBackgroundResource(R.drawable.ic_stu_rank_num_normal);
                mAnswerNumTwo.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                mAnswerNumThree.setBackgroundResource(R.drawable.ic_stu_rank_num_press);

                break;
            case 2:
                mAnswerNumOne.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                mAnswerNumTwo.setBackgroundResource(R.drawable.ic_stu_rank_num_normal);
                mAnswerNumThree.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                break;
            case 3:
                mAnswerNumOne.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                mAnswerNumTwo.setBackgroundResource(R.drawable.ic_stu_rank_num_press);
                mAnswerNumThree.setBackgroundResource(R.drawable.ic_stu_rank_num_normal);
                break;
        }


        Log.i("eee", "answerType..." + answerType);
        // The catch covers both a null list and an index out of range. Example: CurrentAnswerTimes
        // 2 with the list ["AB", "C"] gives "C"; CurrentAnswerTimes 0 asks for index -1 and falls
        // back to the empty string.
        try {
            result = RightAnswerList.get(CurrentAnswerTimes - 1);
        } catch (Exception e) {
            result = "";
        }
        Log.i("eee", result);
        checkedAnswer();
    }

    /**
     * Each branch first redraws the option row for its type, which also runs resetState, and only
     * then marks the received answer; swapping the two calls would wipe the marks. An unknown type
     * leaves the option row untouched.
     */
    private void checkedAnswer() {
        switch (answerType) {
            case 2:
                rank_type_num();
                check_num(result);
                break;
            case 4:
                rank_type_letter();
                check_letter(result);
                break;
            case 5:
                rank_type_judge();
                check_judge(result);
                break;
        }
    }

    //选择题——数字
    private void check_num(String result) {
        // Each digit is looked up with indexOf anywhere in the string, so order and repeats do not
        // matter: "315" highlights one, three and five. Other characters are ignored, and flags
        // for absent digits stay as resetState left them.
        if (result.indexOf("1") >= 0) {
            mAnswerOne.setBackgroundResource(R.drawable.ic_stu_rank_press);
            oneFlag = 1;
        }
        if (result.indexOf("2") >= 0) {
            mAnswerTwo.setBackgroundResource(R.drawable.ic_stu_rank_press);
            twoFlag = 1;
        }
        if (result.indexOf("3") >= 0) {
            mAnswerThree.setBackgroundResource(R.drawable.ic_stu_rank_press);
            threeFlag = 1;
        }
        if (result.indexOf("4") >= 0) {
            mAnswerFour.setBackgroundResource(R.drawable.ic_stu_rank_press);
            fourFlag = 1;
        }
        if (result.indexOf("5") >= 0) {
            mAnswerFive.setBackgroundResource(R.drawable.ic_stu_rank_press);
            fiveFlag = 1;
        }
        if (result.indexOf("6") >= 0) {
            mAnswerSix.setBackgroundResource(R.drawable.ic_stu_rank_press);
            sixFlag = 1;
        }
    }

    //选择题——字母
    private void check_letter(String result) {
        // Same matching as check_num with the capital letters A to F; lowercase letters are not
        // matched.
        if (result.indexOf("A") >= 0) {
            mAnswerOne.setBackgroundResource(R.drawable.ic_stu_rank_press);
            oneFlag = 1;
        }
        if (result.indexOf("B") >= 0) {
            mAnswerTwo.setBackgroundResource(R.drawable.ic_stu_rank_press);
            twoFlag = 1;
        }
        if (result.indexOf("C") >= 0) {
            mAnswerThree.setBackgroundResource(R.drawable.ic_stu_rank_press);
            threeFlag = 1;
        }
        if (result.indexOf("D") >= 0) {
            mAnswerFour.setBackgroundResource(R.drawable.ic_stu_rank_press);
            fourFlag = 1;
        }
        if (result.indexOf("E") >= 0) {
            mAnswerFive.setBackgroundResource(R.drawable.ic_stu_rank_press);
            fiveFlag = 1;
        }
        if (result.indexOf("F") >= 0) {
            mAnswerSix.setBackgroundResource(R.drawable.ic_stu_rank_press);
            sixFlag = 1;
        }
    }

    //是非题
    private void check_judge(String result) {
        // The right marker is tested first, so a string holding both markers selects right; a
        // string with neither, including the empty fallback from init, clears both.
        if (result.indexOf("对") >= 0) {
            mAnswerRight.setSelected(true);
            mAnswerError.setSelected(false);
        } else if (result.indexOf("错") >= 0) {
            mAnswerRight.setSelected(false);
            mAnswerError.setSelected(true);
        } else {
            mAnswerRight.setSelected(false);
            mAnswerError.setSelected(false);
        }
    }

    /**
     * Shows the six options labelled 1 to 6, hides right and wrong, and resets all selections, so
     * any answer has to be marked after this call.
     */
    private void rank_type_num() {
        mTypeNum.setBackgroundResource(R.drawable.ic_stu_rank_press);
        mTypeLetter.setBackgroundResource(R.drawable.ic_stu_rank_normal);
        mTypeJudge.setBackgroundResource(R.drawable.ic_stu_rank_normal);

        mAnswerOne.setText("1");
        mAnswerTwo.setText("2");
        mAnswerThree.setText("3");
        mAnswerFour.setText("4");
        mAnswerFive.setText("5");
        mAnswerSix.setText("6");

        mAnswerOne.setVisibility(View.VISIBLE);
        mAnswerTwo.setVisibility(View.VISIBLE);
        mAnswerThree.setVisibility(View.VISIBLE);
        mAnswerFour.setVisibility(View.VISIBLE);
        mAnswerFive.setVisibility(View.VISIBLE);
        mAnswerSix.setVisibility(View.VISIBLE);

        mAnswerRight.setVisibility(View.GONE);
        mAnswerError.setVisibility(View.GONE);

        resetState();
    }

    /**
     * Same layout as rank_type_num with the labels A to F.
     */
    public void rank_type_letter() {
        mTypeLetter.setBackgroundResource(R.drawable.ic_stu_rank_press);
        mTypeNum.setBackgroundResource(R.drawable.ic_stu_rank_normal);
        mTypeJudge.setBackgroundResource(R.drawable.ic_stu_rank_normal);

        mAnswerOne.setText("A");
        mAnswerTwo.setText("B");
        mAnswerThree.setText("C");
        mAnswerFour.setText("D");
        mAnswerFive.setText("E");
        mAnswerSix.setText("F");

        mAnswerOne.setVisibility(View.VISIBLE);
        mAnswerTwo.setVisibility(View.VISIBLE);
        mAnswerThree.setVisibility(View.VISIBLE);
        mAnswerFour.setVisibility(View.VISIBLE);
        mAnswerFive.setVisibility(View.VISIBLE);
        mAnswerSix.setVisibility(View.VISIBLE);

        mAnswerRight.setVisibility(View.GONE);
        mAnswerError.setVisibility(View.GONE);
        resetState();
    }

    /**
     * Option buttons become INVISIBLE rather than GONE, so they keep their space in the layout
     * while only right and wrong are shown.
     */
    public void rank_type_judge() {
        mTypeJudge.setBackgroundResource(R.drawable.ic_stu_rank_press);
        mTypeLetter.setBackgroundResource(R.drawable.ic_stu_rank_normal);
        mTypeNum.setBackgroundResource(R.drawable.ic_stu_rank_normal);


        mAnswerOne.setVisibility(View.INVISIBLE);
        mAnswerTwo.setVisibility(View.INVISIBLE);
        mAnswerThree.setVisibility(View.INVISIBLE);
        mAnswerFour.setVisibility(View.INVISIBLE);
        mAnswerFive.setVisibility(View.INVISIBLE);
        mAnswerSix.setVisibility(View.INVISIBLE);


        mAnswerRight.setVisibility(View.VISIBLE);
        mAnswerError.setVisibility(View.VISIBLE);
        resetState();
    }

    //设置答题模式
    private void send_answerMode(int type) {
        // Sends the type code unchanged inside SetQuestionType; the socket result is ignored, so a
        // failed send still leaves the local type changed.
        Log.i("eee", new SetQuestionType(type).toString());
        MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(
                CommandProtocol.SetAnswerMode, new SetQuestionType(type))).getBytes());
    }

    //查询第？道题学生答题总数
    private void send_CurrentAnswerTime(int number) {
        // Sends the 1-based round number for which the server should report the answer count.
        MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(
                CommandProtocol.CheckStudentAnswerCount, new CheckAnswer(number))).getBytes());
    }

    //设置具体第几道题答案
    private void getResult() {
        // Rebuilds the full answer for the current round from the flags, always in button order
        // whatever the click order: tapping C then A yields "AC". For right/wrong the result is
        // the right marker when right is selected and the wrong marker otherwise. For any other
        // type the result stays null and is sent as such. The answer is tagged with
        // CurrentAnswerTimes so it is stored for that round.
        String result = null;

        StringBuffer resultbuf = new StringBuffer();
        switch (answerType) {
            case 2:
                if (oneFlag == 1) {
                    resultbuf.append("1");
                }
                if (twoFlag == 1) {
                    resultbuf.append("2");
                }
                if (threeFlag == 1) {
                    resultbuf.append("3");
                }
                if (fourFlag == 1) {
                    resultbuf.append("4");
                }
                if (fiveFlag == 1) {
                    resultbuf.append("5");
                }
                if (sixFlag == 1) {
                    resultbuf.append("6");
                }
                result = resultbuf.toString();
                break;
            case 4:
                if (oneFlag == 1) {
                    resultbuf.append("A");
                }
                if (twoFlag == 1) {
                    resultbuf.append("B");
                }
                if (threeFlag == 1) {
                    resultbuf.append("C");
                }
                if (fourFlag == 1) {
                    resultbuf.append("D");
                }
                if (fiveFlag == 1) {
                    resultbuf.append("E");
                }
                if (sixFlag == 1) {
                    resultbuf.append("F");
                }
                result = resultbuf.toString();
                break;
            case 5:
                if (mAnswerRight.isSelected()) {
                    result = "对";
                } else {
                    result = "错";
                }
                break;
        }
        Log.i("eee", CurrentAnswerTimes + "result..." + result);
        Log.i("eee", new SetResult(CurrentAnswerTimes, result).toString());
        MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(
                CommandProtocol.SetStudentAnswer, new SetResult(CurrentAnswerTimes, result))).getBytes());

    }


    //开始答题
    private void send_startAnswer() {
        // The start command carries the current answerType, so the question type goes out together
        // with the start.
        MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(
                CommandProtocol.StartStudentAnswer, new SetQuestionType(answerType))).getBytes());
    }

    //结束答题
    private void send_stopAnswer() {
        // Stop, again and close commands carry no payload and are serialized as a CommandData with
        // null data.
        MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(
                CommandProtocol.StopStudentAnswer, null)).getBytes());
    }

    //重新答题
    private void send_resetAnswer() {
        MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.StudentAnswerAgain, null)).getBytes());

    }

    //关闭答题并退出
    private void send_closeAnswer() {
        MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.CloseStudentAnswer, null)).getBytes());
    }

    /**
     * Builds a multi-line text of device properties from android.os.Build, one labelled field per
     * line.
     */
    private String getPhoneInfo() {

        String phoneInfo = "产品名称: " + Build.PRODUCT;
        phoneInfo += "\nCPU型号: " + Build.CPU_ABI;
        phoneInfo += "\n标签: " + Build.TAGS;
        phoneInfo += "\n手机型号: " + Build.MODEL;
        phoneInfo += "\nSDK版本: " + Build.VERSION.SDK;
        phoneInfo += "\n系统版本: " + Build.VERSION.RELEASE;
        phoneInfo += "\n设备驱动: " + Build.DEVICE;
        phoneInfo += "\n显示: " + Build.DISPLAY;
        phoneInfo += "\n品牌: " + Build.BRAND;
        phoneInfo += "\n主板: " + Build.BOARD;
        phoneInfo += "\n指纹: " + Build.FINGERPRINT;
        phoneInfo += "\nID: " + Build.ID;
        phoneInfo += "\n制造商: " + Build.MANUFACTURER;
        phoneInfo += "\n用户组: " + Build.USER;

        return phoneInfo;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press is consumed because true is returned for all codes; only back has an
        // effect, and it opens the exit confirmation instead of finishing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeDialog();
        }
        return true;

    }

    /**
     * Reuses the dialog created in initView and replaces its listener on each call; the title is
     * the teacher name stored in preferences.
     */
    public void closeDialog() {
        String teacherName = PreferencesUtil.getStringData(this, "teacherName");
        mCommonHintDialog.setTitleMsg(teacherName);
        mCommonHintDialog.setMessage("您确定要退出答题?");
        mCommonHintDialog.setOnHintDialogListener(new CommonHintDialog.OnHintDialogListener() {
            @Override
            public void onConfirm() {
                // The close command is sent before finish so the server ends the session; its send
                // result is not checked.
                MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.CloseStudentAnswer, null)).getBytes());
                finish();
            }

            @Override
            public void onCancle() {
                mCommonHintDialog.dismiss();
            }
        });
        mCommonHintDialog.show();
    }

}
