/*
 * Runs the teacher-side screen for collecting and comparing student writing works, kept in step
 * with a PC over the main socket. Each question gets one WrittingFragment page, backed by a
 * WorkQuestionModel at the same index in mWorkDataModel. The class roster is copied into each
 * model so that submit marks stay per question. PC replies arrive as WorksInfo through
 * onEventMainThread and go through mHandler message 1, which calls writtenData, which adds pages
 * and then posts message 2 to refresh the pager. Student submissions arrive as CommandBean lists
 * and go through message 4, which marks students on the newest question. Static receiving,
 * page-index and page-count fields let isPushBoard be read without an instance.
 */
package com.cylalix.eschoolbag.teachercontroller.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.libs.viewpagerindicator.TabPageIndicator;
import com.lanterel.analytics.EventID;
import com.lanterel.analytics.TYAgent;
import com.umeng.analytics.MobclickAgent;
import com.cylalix.eschoolbag.service.CommandProtocol;
import com.cylalix.eschoolbag.service.heartbeat.bean.ClassHeartBeatStudentBean;
import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.service.model.CommandData;
import com.cylalix.eschoolbag.service.model.command.CommandBean;
import com.cylalix.eschoolbag.service.model.command.SendStudentIdList;
import com.cylalix.eschoolbag.service.model.command.SendWrittingIndex;
import com.cylalix.eschoolbag.service.model.command.SortStudents;
import com.cylalix.eschoolbag.service.model.command.WorkQuestionModel;
import com.cylalix.eschoolbag.service.model.command.WorksInfo;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.WrittingAdapter;
import com.cylalix.eschoolbag.teachercontroller.bean.MutualBean;
import com.cylalix.eschoolbag.teachercontroller.command.SendResponse;
import com.cylalix.eschoolbag.teachercontroller.dialog.CommonHintDialog;
import com.cylalix.eschoolbag.teachercontroller.dialog.LoadingDialog;
import com.cylalix.eschoolbag.teachercontroller.fragment.WrittingFragment;
import com.cylalix.eschoolbag.teachercontroller.globle.TeacherControlData;
import com.cylalix.eschoolbag.teachercontroller.util.Debug;
import com.cylalix.eschoolbag.teachercontroller.util.PreferencesUtil;
import com.cylalix.eschoolbag.teachercontroller.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Works in two modes: normal collecting, and a compare mode in which up to six students' works are
 * picked and sent to the PC. Button visibility is switched by hand between the two modes.
 */
public class WrittingGetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * SharedPreferences key under which saveWorksJson stores the last WorksInfo as JSON and from
     * which readWorksJson reads it back.
     */
    private static final String WORKS_JSON_KEY = "works_json";
    private ViewPager pager;
    /**
     * Per-question data in page order; each fragment's index from WrittingFragment.newInstance is
     * an index into this list.
     */
    private List<WorkQuestionModel> mWorkDataModel = new ArrayList<WorkQuestionModel>();
    private ArrayList<WrittingFragment> mFragments = new ArrayList<WrittingFragment>();
    private TextView writting_get;
    private WrittingAdapter mFragmentPagerAdapter;
    private TabPageIndicator indicator;
    private LoadingDialog mDialog;
    /**
     * True while the current question is accepting submissions. It is static so that isPushBoard
     * can read it, and it is set from both button clicks and PC replies.
     */
    private static boolean receiveFalg = false;
    private CommonHintDialog myDialog;
    private CommonHintDialog mEndCollectDialog;
    private WorksInfo mWorksInfo;
    private ProgressDialog mProgressDialog;
    /**
     * Index of the selected page, updated on page change and from the PC's current question index.
     */
    private static int questionIndex = 0;
    /**
     * Number of pages as last counted by updateFragments, so the last page has index
     * questionsCount - 1.
     */
    private static int questionsCount = 0;
    private TextView mContrast, mSelected, mContrastCancle, mConfirm, tvTitle;
    private LinearLayout mBack;
    /**
     * Static so fragments can read it without an activity reference. onDestroy resets it because a
     * static value outlives this instance.
     */
    public static boolean isCompared = false;//是否处于作品对比状态
    int stateCode = 0;
    private boolean isClick = false;
    protected String[] arr;
    /**
     * Set by myFinish so that onDestroy does not send HideWorkWindow back to the PC.
     */
    private boolean isPcControll = false;

    @Override
    protected void myFinish() {
        super.myFinish();
        isPcControll = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analytics event on each screen open, before the layout is set.
        MobclickAgent.onEvent(this, "zuopinguanmo");
        TYAgent.onEvent(EventID.WRITINGTIMES);
        setContentView(R.layout.activity_writtingget);
        List<ClassHeartBeatStudentBean> students = TeacherControlData.getData().getStudentsBeen();
        if (students == null || students.isEmpty()) {
            ToastUtil.showMessage(this, "获取学生列表信息失败");
            finish();
        }
        // Builds the class grouping first, because writtenData later copies it into every question
        // model.
        handleStudents(students);
        findViews();
        initData();
        mDialog = new LoadingDialog(this, R.style.Loading);
        mDialog.setMessage("加载中...");
        // If a MutualBean came with the intent, its running and target module names go with the
        // OpenWorkWindow command. Otherwise the command is sent with no payload.
        MutualBean mutualBean = (MutualBean) getIntent().getSerializableExtra("MutualBean");
        if (mutualBean != null) {
            MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.OpenWorkWindow, new SendResponse("1", mutualBean.RunningModule, mutualBean.ToStartModule))).getBytes());
        } else {
            MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.OpenWorkWindow, null)).getBytes());
        }
        // The loading dialog stays up until the PC's WorksInfo reply reaches onEventMainThread.
        mDialog.show();
        mEndCollectDialog = new CommonHintDialog(this);
        mEndCollectDialog.setMessage("您是否确定结束当前题目的作品接收？");
        mEndCollectDialog.setOnHintDialogListener(new CommonHintDialog.OnHintDialogListener() {

            @Override
            public void onConfirm() {
                ToastUtil.showMessage(WrittingGetActivity.this, "结束接收学生作品");
                mEndCollectDialog.dismiss();
                // Clears the stored writtingCode preference, sets the receiving state off, updates
                // the button, and only then tells the PC to stop collecting.
                PreferencesUtil.setIntData(WrittingGetActivity.this, "writtingCode", 0);
                receiveFalg = false;
                setReceiveFalg(false);
                MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.StopWritingCollect, null)).getBytes());
            }

            @Override
            public void onCancle() {
                mEndCollectDialog.dismiss();
            }
        });
        // Shows the stop-receiving button state up front; the first WorksInfo reply then sets the
        // real state.
        setReceiveFalg(true);//预设
    }

    /**
     * Groups students by gId in order of first appearance, copying each into a new bean. For
     * example, students with gIds A, B, A give two groups, A holding two students and B holding
     * one. Null or empty input leaves the grouping empty.
     */
    private void handleStudents(List<ClassHeartBeatStudentBean> students) {
        // Rebuilds from scratch, so calling this again does not add duplicate groups.
        if (!mSortStudents.isEmpty()) {
            mSortStudents.clear();
        }
        if (students != null && !students.isEmpty()) {
            for (ClassHeartBeatStudentBean student : students) {
                boolean isFind = false;
                for (SortStudents sort : mSortStudents) {
                    // Linear search of the groups found so far; the break stops at the first group
                    // with the same gId.
                    if (sort.getgId().equals(student.gId)) {
                        isFind = true;
                        ClassHeartBeatStudentBean studentTmp = new ClassHeartBeatStudentBean();
                        studentTmp.setsId(student.getsId());
                        studentTmp.setsName(student.getsName());
                        studentTmp.setgId(student.getgId());
                        studentTmp.setgName(student.gName);
                        studentTmp.settId(student.gettId());
                        sort.addStudent(studentTmp);
                        break;
                    }
                }
                if (!isFind) {
                    SortStudents tmp = new SortStudents(student.gId, student.gName);
                    ClassHeartBeatStudentBean studentTmp = new ClassHeartBeatStudentBean();
                    studentTmp.setsId(student.getsId());
                    studentTmp.setsName(student.getsName());
                    studentTmp.setgId(student.getgId());
                    studentTmp.setgName(student.gName);
                    studentTmp.settId(student.gettId());
                    tmp.addStudent(studentTmp);
                    mSortStudents.add(tmp);
                }
            }
        }
    }

    /**
     * Deep-copies the grouped roster so that each question model can have its own isSubmit marks.
     * Only id, name, group and tId fields are copied, so the isSubmit marks of the source beans
     * are not carried over.
     */
    private List<SortStudents> copyBaseStudents() {
        List<SortStudents> students = new ArrayList<SortStudents>();
        for (int j = 0; j < mSortStudents.size(); j++) {
            SortStudents student = new SortStudents();
            student.setgId(mSortStudents.get(j).getgId());
            student.setgName(mSortStudents.get(j).getgName());
            List<ClassHeartBeatStudentBean> list = new ArrayList<ClassHeartBeatStudentBean>();
            for (ClassHeartBeatStudentBean tmp : mSortStudents.get(j).getStudents()) {
                ClassHeartBeatStudentBean studentTmp = new ClassHeartBeatStudentBean();
                studentTmp.setsId(tmp.getsId());
                studentTmp.setsName(tmp.getsName());
                studentTmp.setgId(tmp.getgId());
                studentTmp.setgName(tmp.gName);
                studentTmp.settId(tmp.gettId());
                list.add(studentTmp);
            }
            student.setStudents(list);
            students.add(student);
        }
        return students;
    }

    private void initData() {
        setViewPager();
    }

    /**
     * Binds the adapter to the shared mFragments list, so pages added to that list appear after
     * notifyDataSetChanged.
     */
    private void setViewPager() {
        mFragmentPagerAdapter = new WrittingAdapter(getSupportFragmentManager(), mFragments);
        pager.setAdapter(mFragmentPagerAdapter);
        mFragmentPagerAdapter.notifyDataSetChanged();
        indicator.setViewPager(pager);
        // Uses the indicator's listener rather than the pager's, because the indicator is bound to
        // the pager by setViewPager.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                questionIndex = position;
                Debug.v("tqs", "questionIndex = " + questionIndex);
                // A compare selection belongs to one question, so switching pages clears it,
                // resets the counter label, sends flag 4 to the fragments and tells the PC which
                // question index is shown.
                studentIdList.clear();
                mSelected.setText("已选择" + studentIdList.size() + "/6");
                notifyFragments(4);
                MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.SwitchWritingQuestionIndex, new SendWrittingIndex(questionIndex))).getBytes());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void findViews() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current page alive, so their fragments still
        // receive notifyChange calls.
        pager.setOffscreenPageLimit(3);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        writting_get = (TextView) findViewById(R.id.writting_get);
        mBack = (LinearLayout) findViewById(R.id.writting_back);
        mBack.setOnClickListener(this);
        writting_get.setOnClickListener(this);
        mContrast = (TextView) findViewById(R.id.btn_contrast);
        mContrast.setOnClickListener(this);
        mSelected = (TextView) findViewById(R.id.tv_selected);
        mContrastCancle = (TextView) findViewById(R.id.btn_contrast_cancle);
        mContrastCancle.setOnClickListener(this);
        mConfirm = (TextView) findViewById(R.id.btn_confirm);
        mConfirm.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.center_title);
    }

    /**
     * Writes the JSON only when there is at least one question model, so an empty reply does not
     * overwrite an earlier saved state.
     */
    private void saveWorksJson() {
        Debug.d("存放缓存数据");
        if (mWorksInfo != null && mWorksInfo.getWorkDataModel() != null &&
                mWorksInfo.getWorkDataModel().size() > 0) {
            PreferencesUtil.setStringData(this, WORKS_JSON_KEY,
                    new Gson().toJson(mWorksInfo));
        }
    }

    /**
     * An empty or missing stored string leaves mWorksInfo as it was.
     */
    public void readWorksJson() {
        Debug.d("读取缓存数据");
        String worksJson = PreferencesUtil.getStringData(this, WORKS_JSON_KEY);
        if (!TextUtils.isEmpty(worksJson)) {
            mWorksInfo = new Gson().fromJson(worksJson, WorksInfo.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.writting_get:
                // A new question can be started only while not receiving and with fewer than 7
                // questions; for example, questionSum 7 with receiving off shows the limit toast.
                // While receiving, this check is passed over so that stopping is still possible.
                if (mWorksInfo != null && mWorksInfo.getQuestionSum() >= 7 && !receiveFalg) {
                    ToastUtil.showMessage(this, "最多只能接收7道题目");
                    return;
                }
                // The same button toggles: while receiving it asks to confirm the stop, and
                // otherwise it starts collecting and waits under the loading dialog for the PC
                // reply.
                if (receiveFalg) {
                    if (mEndCollectDialog != null && !mEndCollectDialog.isShowing()) {
                        mEndCollectDialog.show();
                    }
                } else {
                    ToastUtil.ShortToast("开始接收学生作品");
                    receiveFalg = true;
                    setReceiveFalg(true);
                    mDialog.show();
                    MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.StartWritingCollect, null)).getBytes());
                }
                break;
            case R.id.writting_back:
                showQuitHintTip();
                break;
            case R.id.btn_contrast:
                //当前正在向学生发送作品 且处于最后一题的作品界面
                if (receiveFalg && questionIndex == questionsCount - 1) {
                    ToastUtil.showMessage(this, "请先结束当前作品接收才能进行对比");
                    return;
                }
                // Entering compare mode: fragments get flag 1, and the normal controls are swapped
                // for the selection counter, confirm and cancel.
                isCompared = true;
                notifyFragments(1);
                mBack.setVisibility(View.GONE);
                writting_get.setVisibility(View.GONE);
                mContrast.setVisibility(View.GONE);
                mConfirm.setVisibility(View.VISIBLE);
                mSelected.setText("已选择0/6");
                mSelected.setVisibility(View.VISIBLE);
                mContrastCancle.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_contrast_cancle:
                isCompared = false;
                // Flag 2 tells the fragments to leave compare mode; the selection is discarded.
                notifyFragments(2);
                mConfirm.setVisibility(View.GONE);
                mContrastCancle.setVisibility(View.GONE);
                mSelected.setVisibility(View.GONE);
                mContrast.setVisibility(View.VISIBLE);
                writting_get.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                studentIdList.clear();
                break;
            case R.id.btn_confirm:
                // isClick blocks a second WorksComparation send until message 3, posted 500 ms
                // later, clears it and restores the normal controls.
                if (!isClick) {
                    if (studentIdList == null || studentIdList.size() == 0) {
                        ToastUtil.showMessage(this, "请至少选择一个作品");
                    } else {
                        isClick = true;
                        boolean sendData = MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.WorksComparation, new
                                SendStudentIdList(studentIdList))).getBytes());
                        if (sendData) {
                            for (int i = 0; i < studentIdList.size(); i++) {
                                String string = studentIdList.get(i);
                                Debug.d("发送的作品对比的学生id = " + string);
                            }
                            mHandler.sendEmptyMessageDelayed(3, 500);

                        }
                    }
                }
                break;
        }
    }

    /**
     * Passes a flag to every page's notifyChange. Flags used here are 1 for entering compare, 2
     * for leaving compare, 3 after submit marks change, and 4 on a page switch.
     */
    private void notifyFragments(int flag) {
        if (mFragments != null && !mFragments.isEmpty()) {
            for (WrittingFragment fragment : mFragments) {
                fragment.notifyChange(flag);
            }
        }
    }

    private void showQuitHintTip() {
        // Creates the quit dialog once and reuses it; a call while it is already showing does
        // nothing.
        if (myDialog == null || !myDialog.isShowing()) {
            if (myDialog != null) {
                myDialog.show();
            } else {
                myDialog = new CommonHintDialog(WrittingGetActivity.this);
                myDialog.setMessage("您确定要退出作品观摩？");
                myDialog.setOnHintDialogListener(new CommonHintDialog.OnHintDialogListener() {
                    @Override
                    public void onConfirm() {
                        myDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onCancle() {
                        myDialog.dismiss();
                    }
                });
                myDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isClick = false;
        // Tells the PC to hide its work window unless the close came through myFinish.
        if (!isPcControll) {
            MainSocket.getSocket().sendData(new Gson().toJson(new CommandData(CommandProtocol.HideWorkWindow, null)).getBytes());
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (mEndCollectDialog != null && mEndCollectDialog.isShowing()) {
            mEndCollectDialog.dismiss();
            mEndCollectDialog = null;
        }
        // Clears the selection and page lists and resets the static compare flag for the next
        // open.
        studentIdList.clear();
        mFragments.clear();
        isPcControll = false;
        isCompared = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key first closes the loading dialog, else asks before leaving, and is always
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            } else {
                showQuitHintTip();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets questionsCount from the fragment list and re-sets the adapter so the pager rebuilds its
     * pages. If the shown page is not questionIndex, it jumps to the last page; for example, with
     * four fragments it moves to index 3.
     */
    private void updateFragments() {
        Log.d("updateFragments", "updateFragments: start");
        if (mFragments != null && mFragments.size() > 0) {
            Log.d("updateFragments", "updateFragments: in if judge");
            questionsCount = mFragments.size();
            Debug.d("mFragmentPagerAdapter notifyDataSetChanged");

            pager.setAdapter(mFragmentPagerAdapter);
            indicator.setViewPager(pager);
            if (pager.getCurrentItem() != questionIndex) {
                pager.setCurrentItem(mFragments.size() - 1, true);
            }
            indicator.notifyDataSetChanged();
            mFragmentPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Brings the pages in line with a PC WorksInfo reply. It clears the pending submit ids, sets
     * the receiving state, and then either moves to the PC's current question or adds pages.
     */
    private void writtenData() {
        Debug.d("根据PC返回的数据 初始化作品收集界面数据");
        stuIdList.clear();
        if (mWorksInfo != null) {
            Debug.d("PC回调返回wriiten数据");
            boolean currentQuestionReceiveStatus = mWorksInfo.isCurrentQuestionReceiveStatus();
            if (currentQuestionReceiveStatus) {
                receiveFalg = true;
                setReceiveFalg(true);
            } else {
                receiveFalg = false;
                setReceiveFalg(false);
            }
            // Nothing changes when the page count and current index already match the PC's.
            if (mFragments.size() != mWorksInfo.getQuestionSum() || questionIndex != (mWorksInfo.getCurrentQuestionIndex())) {
                // Same count but a different index means the PC switched questions, so only the
                // page is moved.
                if (mFragments.size() == mWorksInfo.getQuestionSum() && questionIndex != (mWorksInfo.getCurrentQuestionIndex())) {
                    questionIndex = mWorksInfo.getCurrentQuestionIndex();
                    pager.setCurrentItem(questionIndex, true);
                } else {
                    questionIndex = mWorksInfo.getCurrentQuestionIndex();
                    Debug.d("当前问题页面下标" + questionIndex);
                    Log.d("writtenData", "writtenData: start judge");
                    // On the first reply every question model from the PC is rebuilt, each with
                    // its own roster copy marked from its studentIdList.
                    if (mFragments.isEmpty()) {
                        Log.d("writtenData", "writtenData: start judge isEmpty");
                        for (int i = 0; i < mWorksInfo.getWorkDataModel().size(); i++) {
                            Log.d("writtenData", "writtenData: start true for i=" + i);
                            WorkQuestionModel dataModel = new WorkQuestionModel();
                            dataModel.setQuestionId(mWorksInfo.getWorkDataModel().get(i).getQuestionId());
                            dataModel.setQuestionTitle(mWorksInfo.getWorkDataModel().get(i).getQuestionTitle());
                            dataModel.setStudentIdList(mWorksInfo.getWorkDataModel().get(i).getStudentIdList());
                            dataModel.setmSortStudents(copyBaseStudents());
                            updateSubmitInfo(dataModel.getStudentIdList(), dataModel.getmSortStudents());
                            mWorkDataModel.add(dataModel);
                            WrittingFragment fragment = WrittingFragment.newInstance(i);
                            mFragments.add(fragment);
                            mFragmentPagerAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.d("writtenData", "writtenData: start judge is not Empty");
                        // Later replies add only the PC's last question. For example, with 2 pages
                        // and questionSum 3, model index 2 and one new page are added.
                        WorkQuestionModel dataModel = new WorkQuestionModel();
                        dataModel.setQuestionId(mWorksInfo.getWorkDataModel().get(mWorksInfo.getWorkDataModel().size() - 1).getQuestionId());
                        dataModel.setQuestionTitle(mWorksInfo.getWorkDataModel().get(mWorksInfo.getWorkDataModel().size() - 1).getQuestionTitle());
                        dataModel.setStudentIdList(mWorksInfo.getWorkDataModel().get(mWorksInfo.getWorkDataModel().size() - 1).getStudentIdList());
                        dataModel.setmSortStudents(copyBaseStudents());
                        updateSubmitInfo(dataModel.getStudentIdList(), dataModel.getmSortStudents());
                        mWorkDataModel.add(dataModel);
                        WrittingFragment mFragment = WrittingFragment.newInstance(mWorkDataModel.size() - 1);
                        mFragments.add(mFragment);
                        mFragmentPagerAdapter.notifyDataSetChanged();
                    }
                    Log.d("writtenData", "writtenData: start judge is not Empty and start handler 2");
                    // Page refresh is posted as message 2 so that it runs after the adapter has
                    // seen the new fragments.
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * Returns null only when no models exist; questIndex must be below the list size, or
     * ArrayList.get throws IndexOutOfBoundsException.
     */
    public WorkQuestionModel getWorkDataModel(int questIndex) {
        if (mWorkDataModel != null && !mWorkDataModel.isEmpty()) {
            return mWorkDataModel.get(questIndex);
        } else {
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //根据是否正在接收作品切换按钮文字和对比按钮的显示
    private void setReceiveFalg(boolean flag) {
        if (flag) {
            writting_get.setText("停止接收");
            writting_get.setBackgroundResource(R.drawable.new_ic_stu_rank_stop_bg);
            mContrast.setVisibility(View.GONE);
        } else {
            writting_get.setText("新增一题");
            writting_get.setBackgroundResource(R.drawable.new_ic_stu_rank_stop_bg);
            mContrast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound to the main looper, so each case below runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Debug.d("作品收集PC回调返回数据后走这里");
                    // Message 1 needs mWorksInfo to be set, which onEventMainThread does before
                    // posting it.
                    boolean isreceiverFlag = mWorksInfo.isCurrentQuestionReceiveStatus();
                    if (isreceiverFlag) {
                        Debug.d("开始接收");
                        receiveFalg = true;
                        setReceiveFalg(true);
                    } else {
                        Debug.d("停止接收");
                        receiveFalg = false;
                        setReceiveFalg(false);
                    }
                    writtenData();
                    break;
                case 2:
                    updateFragments();
                    break;
                case 3:
                    isCompared = false;
                    isClick = false;
                    notifyFragments(2);
                    mConfirm.setVisibility(View.GONE);
                    mContrastCancle.setVisibility(View.GONE);
                    mSelected.setVisibility(View.GONE);
                    mContrast.setVisibility(View.VISIBLE);
                    writting_get.setVisibility(View.VISIBLE);
                    mBack.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.VISIBLE);
                    studentIdList.clear();
                    break;

                case 4:
                    updateContrast();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Always closes the loading dialog; a null WorksInfo changes nothing else.
     */
    public void onEventMainThread(WorksInfo worksInfo) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (worksInfo != null) {
            mWorksInfo = worksInfo;
            mHandler.sendEmptyMessage(1);
        }
    }

    public void onEventMainThread(CommandBean commandBean) {
        if (commandBean != null) {
            ToastUtil.showMessage(this, "收到学生提交作品信息");
            List<String> commandContentList = commandBean.commandContent;
            Debug.d(commandContentList.size() + "学生提交作品回调集合数量");
            // Keeps the received list itself as the pending submit ids; message 4 then marks those
            // students on the newest question.
            stuIdList = commandContentList;
            mHandler.sendEmptyMessage(4);
            Debug.d("学生作品集合数量" + stuIdList.size() + "~~~~~");
        }
    }

    /**
     * Student ids picked for comparison, capped at six and kept free of duplicates by addCompare.
     */
    private List<String> studentIdList = new ArrayList<String>();

    public void addCompare(String stuId) {
        // The cap is checked before the duplicate check, so at six a repeated id also gets the
        // limit toast.
        if (studentIdList.size() >= 6) {
            ToastUtil.showMessage(this, "最多选择6个学生进行作品对比");
            return;
        }
        if (!studentIdList.contains(stuId)) {
            studentIdList.add(stuId);
            mSelected.setText("已选择" + studentIdList.size() + "/6");
        }
    }

    public int getSelectedStudents() {
        return studentIdList.size();
    }

    /**
     * Removes by string equality; an id that is not present leaves the list unchanged, but the
     * label is still refreshed.
     */
    public void removeComare(String stuId) {
        if (!studentIdList.isEmpty()) {
            studentIdList.remove(stuId);
            mSelected.setText("已选择" + studentIdList.size() + "/6");
        }
    }

    private List<String> stuIdList = new ArrayList<String>();
    private List<SortStudents> mSortStudents = new ArrayList<SortStudents>();

    /**
     * Submissions apply only to the last question model, which is the one being collected;
     * fragments are told with flag 3.
     */
    public void updateContrast() {
        if (stuIdList != null && !stuIdList.isEmpty() && mWorkDataModel != null && !mWorkDataModel.isEmpty()) {
            updateSubmitInfo(stuIdList, mWorkDataModel.get(mWorkDataModel.size() - 1).getmSortStudents());
            notifyFragments(3);
        }
    }

    /**
     * Sets isSubmit on every roster entry whose sId is in submitIds and never clears a mark. For
     * example, ids [s1] over group A holding s1 and s2 marks only s1.
     */
    public void updateSubmitInfo(List<String> submitIds, List<SortStudents> allStudents) {
        if (submitIds != null && !submitIds.isEmpty()
                && allStudents != null && !allStudents.isEmpty()) {
            for (int k = 0; k < submitIds.size(); k++) {
                for (SortStudents tmp : allStudents) {
                    for (int h = 0; h < tmp.getStudents().size(); h++) {
                        if (submitIds.get(k).equals(tmp.getStudents().get(h).getsId())) {
                            tmp.getStudents().get(h).setIsSubmit(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否推送到教学板
     *
     * @return true 推送 反之 不推送
     */
    public static boolean isPushBoard() {
        Log.i("aaa", receiveFalg + " questionIndex " + questionIndex + "  questionsCount" + questionsCount);
        // True only while receiving and on the last page; for example, with receiving on,
        // questionsCount 4 and questionIndex 3 it returns true, and on index 2 it returns false.
        return receiveFalg && questionIndex == (questionsCount - 1);
    }


    @Override
    protected void initView() {

    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void resetViewSize() {

    }
}
