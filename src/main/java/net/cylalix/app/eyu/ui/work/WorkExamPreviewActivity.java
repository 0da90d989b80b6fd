/*
 * Shows a teacher the questions picked for an assignment, lets them drop questions one at a time
 * or all at once, and publishes the rest to one or more taught classes. The picked list arrives in
 * the launch intent as mJoinQuestionList, which is handed to the question adapter and changed both
 * by row removals and by Bundles received on the default EventBus. Publishing goes straight to the
 * server when the teacher has exactly one class; otherwise a bottom sheet's checkboxes fill
 * mClassBeans before publishQuestion sends the question ids and classes through WorkExamManager.
 * Every change is also posted as a Bundle on EventBus for other subscribers, and the screen
 * finishes once the list is empty.
 */
package net.cylalix.app.eyu.ui.work;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.TeacheSubject;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.manager.TeacheSubjectlistManager;
import net.cylalix.app.eyu.ui.BaseActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesAutoListView;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.work.adapter.WorkExamQuestionAdapter;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;
import net.cylalix.app.eyu.ui.work.bean.WorkQualityQuestionBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.manager.WorkExamManager;
import net.cylalix.app.eyu.utils.DisplayUtil;
import net.cylalix.app.eyu.utils.UmengEvent;
import net.cylalix.app.eyu.widget.pulltorefresh.ILoadingLayout;
import net.cylalix.app.eyu.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONArray;

/**
 * 作业列表-试卷预览
 */

public class WorkExamPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stored user read in initParams; its id and name go into the publish request, and its
     * teach-subject string supplies the class choices.
     */
    private JyUser mJyUser;
    private String mUserId, mUserName;

    /**
     * Must be non-null after initData, since setBottomVisible and checkHasJoinQuestion call
     * isEmpty on it without a check; the same instance is given to the adapter.
     */
    private List<WorkQualityQuestionBean> mJoinQuestionList; // 选入布置作业的所有试题list
    private String mPeriodId, mChapterId, mChapterName, mSubjectId, mSubjectName, mTextbookId, mTextbookName; // 所需参数

    private TextView mBottomTv; // 底部“布置习题”
    /**
     * Set only when the class dialog is built, so it stays null if every publish so far went
     * straight through the one-class path; setDialogPublishEnable checks for that.
     */
    private Button mDialogPublishBtn; // 弹框-布置习题

    private WorkExamQuestionAdapter mQuestionAdapter;
    private ArchivesPullToRefreshAutoLoadListView mScrollView;
    private ArchivesAutoListView mListView;

    /**
     * Classes the next publish targets; cleared for each dialog or replaced by the single class,
     * and filled by ClassAdapter checkboxes using contains and remove, so membership follows
     * WorkClassBean.equals.
     */
    private List<WorkClassBean> mClassBeans = new ArrayList<>(); // 已选-班级List

    /**
     * The list is cast to Serializable, so callers must pass a serializable List such as
     * ArrayList; the extra keys must match those read in initData.
     */
    public static void launch(Context context, List<WorkQualityQuestionBean> joinQuestionList, String periodId,
                              String chapterId, String chapterName,
                              String subjectId, String subjectName,
                              String textbookId, String textbookName) {
        Intent intent = new Intent(context, WorkExamPreviewActivity.class);
        intent.putExtra("JoinQuestionList", (Serializable) joinQuestionList);
        intent.putExtra("PeriodId", periodId);
        intent.putExtra("ChapterId", chapterId);
        intent.putExtra("ChapterName", chapterName);

        intent.putExtra("SubjectId", subjectId);
        intent.putExtra("SubjectName", subjectName);
        intent.putExtra("TextbookId", textbookId);
        intent.putExtra("TextbookName", textbookName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_exam_preview_activity);
        // Registered before the list exists, so events are handled from here until unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Order matters: initViews and setBottomVisible read mJoinQuestionList, which initData
        // fills, and the publish path needs the user from initParams.
        initParams();
        initData();
        initTitleView();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets an EventBus removal made while another screen was in front close this one when it
        // comes back with nothing left.
        checkHasJoinQuestion();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initParams() {
        // Requires a user object stored under "eyu.user"; its getters are called right away.
        mJyUser = (JyUser) EyuApplication.I.readObject("eyu.user");
        mUserId = mJyUser.getPersonid();
        mUserName = mJyUser.getName();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A launch without this extra leaves the list null, which the later isEmpty calls
            // cannot handle; launch always sets it.
            mJoinQuestionList = (List<WorkQualityQuestionBean>) intent.getSerializableExtra("JoinQuestionList");

            mPeriodId = intent.getStringExtra("PeriodId");
            mChapterId = intent.getStringExtra("ChapterId");
            mChapterName = intent.getStringExtra("ChapterName");

            mSubjectId = intent.getStringExtra("SubjectId");
            mSubjectName = intent.getStringExtra("SubjectName");
            mTextbookId = intent.getStringExtra("TextbookId");
            mTextbookName = intent.getStringExtra("TextbookName");
        }
    }

    private void initTitleView() {
        ImageButton leftBtn = (ImageButton) findViewById(R.id.leftBtn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText("习题预览");
        TextView rightTv = (TextView) findViewById(R.id.rightBtn5);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setTextColor(Color.parseColor("#888888"));
        rightTv.setText("全部移除");
        rightTv.setOnClickListener(this);
    }

    private void initViews() {
        mBottomTv = (TextView) findViewById(R.id.tv_bottom);
        mBottomTv.setOnClickListener(this);
        setBottomVisible();

        mQuestionAdapter = new WorkExamQuestionAdapter(this, mJoinQuestionList,
                new MyAdapterClickedListener());
        mScrollView = (ArchivesPullToRefreshAutoLoadListView) findViewById(R.id.listView);
        ILoadingLayout mILoadingLayout = mScrollView.getLoadingLayoutProxy(true, false);
        mILoadingLayout.setPullLabel("滑动加载更多作业");// 刚下拉时，显示的提示
        mILoadingLayout.setRefreshingLabel("正在载入...");// 刷新时
        mILoadingLayout.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示
        // The labels above are set, but disabling the mode means the user cannot pull to load or
        // refresh.
        mScrollView.setMode(PullToRefreshBase.Mode.DISABLED);// 关闭下拉刷新
        mListView = mScrollView.getRefreshableView();
        mListView.setAdapter(mQuestionAdapter);
        // All questions are already in memory, so the adapter is told there is no further page.
        mQuestionAdapter.setHasMoreData(false);
    }

    private void setBottomVisible() {
        // Example: three picked questions give "布置习题(已选3题)"; an empty list hides the button, so
        // publishing cannot start with no questions.
        if (mJoinQuestionList.isEmpty()) {
            mBottomTv.setVisibility(View.GONE);
        } else {
            mBottomTv.setVisibility(View.VISIBLE);
            String format = "布置习题(已选%s题)";
            mBottomTv.setText(String.format(format, mJoinQuestionList.size()));
        }
    }

    private void setDialogPublishEnable() {
        if (mDialogPublishBtn != null) {
            // The confirm button is enabled only while at least one class is checked.
            if (mClassBeans.isEmpty()) {
                mDialogPublishBtn.setEnabled(false);
            } else {
                mDialogPublishBtn.setEnabled(true);
            }
        }
    }

    private void checkHasJoinQuestion() {
        // Called from onResume and after a row removal, not from the EventBus handler.
        if (mJoinQuestionList.isEmpty()) {
            finish();
        }
    }

    /**
     * 只有一个任教班级时直接布置，否则弹框选择班级
     */
    private void showSelectClassDialog() {
        // The teach-subject string lists class and subject pairs, so one class taught in several
        // subjects yields several entries; the contains check below keeps one bean per class as
        // far as WorkClassBean.equals tells them apart.
        String teachesubjectlist = mJyUser.getTeachesubjectlist();
        List<WorkClassBean> tempTeacheClassList = new ArrayList<>();
        if (!TextUtils.isEmpty(teachesubjectlist)) {
            List<TeacheSubject> teacheSubjects = TeacheSubjectlistManager.paserTeachesubjects(teachesubjectlist);
            for (int i = 0; i < teacheSubjects.size(); i++) {
                TeacheSubject teacheSubject = teacheSubjects.get(i);
                WorkClassBean classVo = new WorkClassBean();
                classVo.setClassId(teacheSubject.getClassid());
                classVo.setClassName(teacheSubject.getClassname());
                if (!tempTeacheClassList.contains(classVo))
                    tempTeacheClassList.add(classVo);
            }
        }

        // Example: two subjects in the same class collapse to one bean and publish at once; zero
        // classes still open the dialog, whose button then stays disabled.
        if (tempTeacheClassList.size() == 1) {
            mClassBeans.clear();
            mClassBeans.add(tempTeacheClassList.get(0));
            publishQuestion();
        } else {
            final Dialog dlg = new Dialog(this, R.style.ActionSheet);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_publish_work_select_class, null);
            // A minimum width larger than any screen makes the sheet take the full width the
            // dialog window allows.
            layout.setMinimumWidth(10000);
            ListView listView = (ListView) layout.findViewById(R.id.listView);
            // Cleared before the adapter binds rows, since getView checks boxes from mClassBeans.
            mClassBeans.clear();
            listView.setAdapter(new ClassAdapter(tempTeacheClassList));
            mDialogPublishBtn = (Button) layout.findViewById(R.id.btn_confirm);
            // mClassBeans is cleared for each new dialog, matching the unchecked boxes, so the
            // button state reflects what is visible.
            setDialogPublishEnable();
            ImageView closeImg = (ImageView) layout.findViewById(R.id.iv_close);

            WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
            lp.x = 0;
            lp.y = -1000;
            // Bottom gravity pins the sheet to the lower edge of the screen.
            lp.gravity = Gravity.BOTTOM;
            dlg.onWindowAttributesChanged(lp);
            dlg.setCanceledOnTouchOutside(true);
            dlg.setContentView(layout);

            mDialogPublishBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeats the enable rule as a guard, showing a toast instead of publishing
                    // with no class.
                    if (mClassBeans != null && mClassBeans.size() > 0) {
                        dlg.dismiss();
                        publishQuestion();
                    } else {
                        Toast.makeText(WorkExamPreviewActivity.this, "请至少选择一个班级", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    /**
     * 布置作业
     */
    private void publishQuestion() {
        // A new manager per publish; its listener is set before the request starts so OnStart can
        // show progress.
        WorkExamManager manager = new WorkExamManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<WorkResponse>() {

            @Override
            public void OnStart() {
                // The isFinishing checks keep the progress dialog and toasts from touching a
                // closing activity.
                if (!WorkExamPreviewActivity.this.isFinishing())
                    showDialog("请稍候");
            }

            @Override
            public void OnError(String message) {
                if (!TextUtils.isEmpty(message) && !WorkExamPreviewActivity.this.isFinishing())
                    Toast.makeText(WorkExamPreviewActivity.this, message, Toast.LENGTH_SHORT).show();
                if (!WorkExamPreviewActivity.this.isFinishing())
                    dismissdialog();
            }

            @Override
            public void OnEnd(WorkResponse result) {
                if (!WorkExamPreviewActivity.this.isFinishing())
                    dismissdialog();
                // Only the code "000000" counts as success; a null response or null code just
                // dismisses the progress dialog with no message.
                if (result != null && result.getResult() != null) {
                    if (result.getResult().equals("000000")) {
                        // On success the teacher list screen is opened and this screen finishes,
                        // after the success Bundle is posted.
                        sendSuccessWorkMsg();
                        Toast.makeText(WorkExamPreviewActivity.this, "布置习题成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(WorkExamPreviewActivity.this, WorkListTeacherActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(WorkExamPreviewActivity.this, "布置习题失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Question ids are sent in the order the list currently holds.
        JSONArray questionIdList = new JSONArray();
        for (int i = 0; i < mJoinQuestionList.size(); i++) {
            questionIdList.put(mJoinQuestionList.get(i).getQuesId());
        }
        // ownteach goes out as the string "1", and the chapter name doubles as the assignment
        // title.
        int ownteach = 1;
        String title = mChapterName; // title为章节名称
        manager.publishQuestion(mUserId, mUserName, title, ownteach + "", mPeriodId, mChapterId, mChapterName,
                mSubjectId, mSubjectName, mTextbookId, mTextbookName, questionIdList, mClassBeans);

        // The analytics event is logged when the request is sent, whatever its result.
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "work_teacher_publish_exam");
        UmengEvent.addEvent(this, "action_work_detail", map);
    }

    /************************************************* 点击事件 */

    class MyAdapterClickedListener implements WorkExamQuestionAdapter.OnBtnClickedListener {

        @Override
        public void onAddOrDeleteBtnClicked(int position, String quesId) { // 加入或移除的按钮
            // Only the upper bound is checked; a position past the end is ignored.
            if (position <= mJoinQuestionList.size() - 1) {
                mJoinQuestionList.remove(position);
                mQuestionAdapter.setJsBtnChangeFlag(true);
                if (mQuestionAdapter != null) {
                    mQuestionAdapter.notifyDataSetChanged();
                }
                setBottomVisible();
                // This activity receives its own Bundle too; its handler finds no match for the id
                // it just removed, so it only refreshes the count label.
                sendQuestionChangedMsg(quesId);
                // Removing the last question closes the screen.
                checkHasJoinQuestion();
            }
        }

        @Override
        public void onAnalysisClicked(int position, String quesId) { // 分析统计
            // The analysis screen gets the question plus its position and the total count.
            WorkQualityQuestionBean questionBean = mJoinQuestionList.get(position);
            WorkExamAnalysisActivity.launch(WorkExamPreviewActivity.this, questionBean, position, mJoinQuestionList.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The local list is not cleared here; the Bundle carries no QuestionId, so this
            // activity's own handler matches nothing, and the screen closes.
            case R.id.rightBtn5: // 全部移除按钮
                sendDeleteAllQuestiMsg();
                finish();
                break;

            case R.id.leftBtn:
                finish();
                break;

            case R.id.tv_bottom: // 布置习题
                // Reachable only while the bottom label is visible, that is with at least one
                // question.
                showSelectClassDialog();
                break;

            default:
                break;
        }
    }

    /************************************************* 选择班级弹框 */

    public class ClassAdapter extends BaseAdapter {

        /**
         * A fresh list is built for each dialog, so rows reflect the current teach-subject data.
         */
        private List<WorkClassBean> classList;
        private LayoutInflater mInflater;

        public ClassAdapter(List<WorkClassBean> classList) {
            this.classList = classList;
            mInflater = LayoutInflater.from(WorkExamPreviewActivity.this);
        }

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row's check state is set from mClassBeans after the old listener is removed, so a
         * recycled row cannot fire for the previous class bound to it.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final WorkClassBean clazz = classList.get(position);
            if (null == convertView) {
                // Inflated only when no recycled row is offered.
                convertView = mInflater.inflate(R.layout.item_archives_range_class, null);
            }
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_class);

            // API 17 and above get 10dp of start padding on the checkbox, older versions 25dp.
            if (Build.VERSION.SDK_INT > 16) {
                cb.setPadding(DisplayUtil.dip2px(WorkExamPreviewActivity.this, 10), 0, 0, 0);
            } else {
                cb.setPadding(DisplayUtil.dip2px(WorkExamPreviewActivity.this, 25), 0, 0, 0);
            }
            cb.setText(clazz.getClassName());
            cb.setOnCheckedChangeListener(null);
            // Check state comes from mClassBeans rather than the view, so it survives scrolling
            // and row reuse.
            cb.setChecked(mClassBeans.contains(clazz));
            // Tapping anywhere on the row toggles the checkbox, which then runs the listener set
            // below.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cb.setChecked(!cb.isChecked());
                }
            });
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Adding is guarded against duplicates; each change re-evaluates the confirm
                    // button.
                    if (isChecked) {
                        if (!mClassBeans.contains(clazz))
                            mClassBeans.add(clazz);
                    } else {
                        mClassBeans.remove(clazz);
                    }
                    setDialogPublishEnable();
                }
            });
            return convertView;
        }

    }

    /************************************************** 事件 */

    private void sendQuestionChangedMsg(String questionId) { // 单个题目加入/移除，传递消息
        // Keys here are read by onEventMainThread in this class; IsAddQuestion false marks a
        // removal.
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsChangedQuestionChecked", true);
        bundle.putBoolean("IsAddQuestion", false);
        bundle.putString("QuestionId", questionId);
        EventBus.getDefault().post(bundle);
    }

    private void sendDeleteAllQuestiMsg() { // 全部移除题目，传递消息
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsChangedQuestionChecked", true);
        bundle.putBoolean("DeleteAllQuestion", true);
        EventBus.getDefault().post(bundle);
    }

    private void sendSuccessWorkMsg() { // 布置作业成功之后，传递消息
        Bundle bundle = new Bundle();
        // Carries no IsChangedQuestionChecked flag, so this activity's own handler ignores it.
        bundle.putString("work_create_success", "success");
        EventBus.getDefault().post(bundle);
    }

    /**
     * Called on the main thread for every Bundle posted on the default bus, including those this
     * activity sends; Bundles without IsChangedQuestionChecked are ignored.
     */
    public void onEventMainThread(Bundle bundle) {
        if (bundle != null) {
            boolean isChanged = bundle.getBoolean("IsChangedQuestionChecked", false);
            if (isChanged) { // 说明修改了队列
                boolean isAdd = bundle.getBoolean("IsAddQuestion", false); // 该题是否加入试题篮
                String questionId = bundle.getString("QuestionId");

                WorkQualityQuestionBean questionBean = null;
                // Matches on question id and takes the first hit. An add event for a question not
                // listed yet brings the question itself, which is appended; a listed one is kept once.
                for (WorkQualityQuestionBean bean : mJoinQuestionList) {
                    // Each listed bean needs a non-null id for this comparison; a null questionId
                    // never matches.
                    if (bean.getQuesId().equals(questionId)) {
                        questionBean = bean;
                        break;
                    }
                }
                if (questionBean == null && isAdd) {
                    // Only add events are expected to carry the bean itself under "QuestionBean".
                    questionBean = (WorkQualityQuestionBean) bundle.getSerializable("QuestionBean");
                }
                if (questionBean != null) {
                    if (isAdd) {
                        // The join flag is set on the shared bean, so other holders of the same
                        // object see the change.
                        questionBean.setIsJoin(1);
                        if (!mJoinQuestionList.contains(questionBean))
                            mJoinQuestionList.add(questionBean);
                    } else {
                        questionBean.setIsJoin(0);
                        // Example: a remove event for a listed question clears its flag, drops it,
                        // refreshes the adapter and label; an emptied list only closes the screen
                        // in onResume.
                        mJoinQuestionList.remove(questionBean);
                    }
                    if (mQuestionAdapter != null) {
                        mQuestionAdapter.notifyDataSetChanged();
                    }
                }

                // Runs even when nothing matched, keeping the count label in step with the list.
                setBottomVisible();
            }
        }
    }

}
