package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.load;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.entity.ErrorNoteSubjectBean;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.work.ErrorNoteActivity;
import net.cylalix.app.eyu.ui.work.ErrorNoteSingleSubjectListActivity;
import net.cylalix.app.eyu.ui.work.ExamAnalyzeDetailStudentActivity;
import net.cylalix.app.eyu.ui.work.ExamAnswerQuestionActivity;
import net.cylalix.app.eyu.ui.work.ExamAnswerQuestionFragment;
import net.cylalix.app.eyu.ui.work.MessageListActivity;
import net.cylalix.app.eyu.ui.work.WorkAddBookActivity;
import net.cylalix.app.eyu.ui.work.WorkCreateHomeworkActivity;
import net.cylalix.app.eyu.ui.work.WorkDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkGuidanceAnswerQuestionActivity;
import net.cylalix.app.eyu.ui.work.WorkGuidanceAnswerQuestionFragment;
import net.cylalix.app.eyu.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkStudentHomeFragment;
import net.cylalix.app.eyu.ui.work.WorkTeacherHomeActivity;
import net.cylalix.app.eyu.ui.work.bean.ExamBean;
import net.cylalix.app.eyu.ui.work.bean.ExamRequestBean;
import net.cylalix.app.eyu.ui.work.bean.HomeWorkUncommitList;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;
import net.cylalix.app.eyu.ui.work.bean.NewWorkGuidanceDetailBean;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailBean;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse;
import net.cylalix.app.eyu.ui.work.bean.WorkResponse2;
import net.cylalix.app.eyu.ui.work.manager.ExamManager;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkSendRemindManager;
import net.cylalix.app.eyu.ui.work.manager.HomeWorkUnCommitManager;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDetailCommentManager;
import net.cylalix.app.eyu.ui.work.manager.NewHomeWorkDetaillManager;
import net.cylalix.app.eyu.ui.work.manager.WorkExamManager;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceDetaillManager;
import net.cylalix.app.eyu.ui.work.manager.WorkGuidanceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.AppRun;

/** Homework, guidance, exams, the Study tab, the wrong-answer book and textbooks, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static int count(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount()
                : adapter == null ? 0 : adapter.getCount();
    }

    static Adapter adapter(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /** Whether a screen has its data: the field that holds it is set. */
    static boolean loaded(Object screen, String field) {
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(screen) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The ids of the work a list shows. */
    static List<String> hgids(ListView list) {
        List<String> ids = new ArrayList<String>();
        Adapter adapter = adapter(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((NewHomeWorkItem) adapter.getItem(i)).getHgid());
        }
        return ids;
    }

    static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = backend.store.table(table);
        return rows.get(rows.size() - 1);
    }

    static List<WorkClassBean> class2001() {
        WorkClassBean c = new WorkClassBean();
        c.setClassId("2001");
        c.setClassName("三年级(1)班");
        List<WorkClassBean> list = new ArrayList<WorkClassBean>();
        list.add(c);
        return list;
    }

    /** The class members the homework screens send work to, as the create screen loads them. */
    static WorkCreateHomeworkActivity createScreen(AppRun run, MainActivity main) {
        WorkCreateHomeworkActivity create = run.start(new Intent(main, WorkCreateHomeworkActivity.class));
        AppRun.until("the class members", 10000, () -> EyuApplication.I.readObject("eyu.organize") != null);
        return create;
    }

    @Test
    public void teacherPublishesHomeworkThenCommentsAndReminds() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = createScreen(run, main);
        ((EditText) create.findViewById(R.id.et_content)).setText("朗读课文三遍");
        create.findViewById(R.id.btn_publish).performClick();
        Dialog classes = ShadowDialog.getLatestDialog();
        ListView list = (ListView) classes.findViewById(R.id.listView);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_class)).setChecked(true);
        classes.findViewById(R.id.btn_confirm).performClick();
        AppRun.until("the homework on the server", 10000, () -> create.isFinishing());
        Map<String, Object> hw = last("homeworks");
        assertEquals("朗读课文三遍", hw.get("content"));
        assertEquals("[{studentId=3004, studentName=张小明}, {studentId=3005, studentName=刘洋}]",
                String.valueOf(((Map<?, ?>) ((List<?>) hw.get("classes")).get(0)).get("studentList")));

        WorkTeacherHomeActivity home = run.start(new Intent(main, WorkTeacherHomeActivity.class));
        ListView homeList = ((ArchivesPullToRefreshAutoLoadListView) home.findViewById(R.id.listView)).getRefreshableView();
        AppRun.until("the homework list", 10000, () -> hgids(homeList).contains(String.valueOf(hw.get("id"))));
        NewHomeWorkItem item = (NewHomeWorkItem) adapter(homeList).getItem(hgids(homeList).indexOf(String.valueOf(hw.get("id"))));
        WorkDetailActivity.launch(home, item.getHgid(), item);
        WorkDetailActivity detail = run.followTo(WorkDetailActivity.class, 5000);
        AppRun.until("the homework detail", 10000, () -> loaded(detail, "mWorkDetailInfoBean"));

        NewHomeWorkDetailCommentManager commenter = new NewHomeWorkDetailCommentManager();
        WorkResponse comment = load(commenter, () -> commenter.homeWorkDetailComment("3001", "王老师", "7801", "", "写得很认真", "7701",
                "t", "1", "3005", new JSONArray()));
        assertEquals("000000", comment.getResult());
        NewHomeWorkDetaillManager details = new NewHomeWorkDetaillManager();
        WorkResponse2 answers = load(details, () -> details.request(1, "3001", "1", "7701", "0"));
        WorkDetailBean bean = WorkDetailBean.parserBean(new JSONObject(answers.getData()));
        assertEquals("写得很认真", bean.getStudents().get(0).getAnswers().get(0).getEvaluations().get(0).getEvaluationContent());

        HomeWorkUnCommitManager uncommitted = new HomeWorkUnCommitManager();
        HomeWorkUncommitList missing = load(uncommitted, () -> uncommitted.homeWork("7701", "0"));
        assertEquals("张小明", missing.getUncommitkItems().get(0).getsName());
        HomeWorkSendRemindManager remind = new HomeWorkSendRemindManager();
        assertEquals("200", load(remind, () -> remind.sendRemind("3004", "{\"hwId\":\"7701\"}")));
        assertEquals("3004", last("hwReminders").get("toid"));
    }

    @Test
    public void teacherReadsAHomeworkMessageAndOpensTheHomework() throws Exception {
        ImServer im = ImServer.start(backend.port() + 1);
        try {
            AppRun run = new AppRun();
            MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
            AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
            String msg = "{\"catagoryid\":\"2\",\"subtype\":\"t\",\"msgdesc\":\"提交了作业\",\"workid\":\"7701\"}";
            im.deliver("3001", (byte) 91, Message.WorkMsg.newBuilder().setMsgid("w7701").setFromid("3005").setFromrealname("刘洋")
                    .setToid("3001").setUsertype(0).setType(91).setSendtime(System.currentTimeMillis()).setMsg(msg).build().toByteArray());
            AppRun.until("the message stored", 10000, () -> EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.MsgId.eq("w7701")).count() == 1);
            MessageListActivity messages = run.start(new Intent(main, MessageListActivity.class));
            ListView list = (ListView) messages.findViewById(R.id.listview);
            AppRun.until("the message listed", 10000, () -> count(list) == 1);
            list.getAdapter().getView(0, null, list).findViewById(R.id.layout_main).performClick();
            run.followTo(WorkDetailActivity.class, 5000);
        } finally {
            IMConnectorManager.getInstance().quit();
            im.stop();
        }
    }

    @Test
    public void teacherCreatesGuidanceThatPupilsSee() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        createScreen(run, main);
        WorkGuidanceManager guidance = new WorkGuidanceManager();
        WorkResponse created = load(guidance, () -> guidance.createAndPush("7201", "大青树下的小学", "s1", "语文", "7001",
                "人教版语文三年级上册", "预习第一课", "读课文，圈出生字", "1", "0", class2001(), null));
        assertEquals("000000", created.getResult());
        String pushId = String.valueOf(last("guidancePushes").get("id"));
        WorkGuidanceDetaillManager detail = new WorkGuidanceDetaillManager();
        NewWorkGuidanceDetailBean bean = load(detail, () -> detail.request("3001", "王老师", "1", pushId, null));
        assertEquals("读课文，圈出生字", bean.getData().getContent());
        assertEquals(2, bean.getData().getStudentNum());
        WorkGuidanceManager library = new WorkGuidanceManager();
        WorkResponse mine = load(library, () -> library.myGuidance("3001", "7201", 1));
        assertTrue(mine.getData().contains("预习第一课"));
    }

    @Test
    public void teacherPublishesAnExamFromTheQuestionBank() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        createScreen(run, main);
        WorkExamManager bank = new WorkExamManager();
        WorkResponse questions = load(bank, () -> bank.getQualityQuestion("1", "p1", "s2", "0", "7102", "", "t0", "", ""));
        assertEquals("7501", new JSONObject(questions.getData()).getJSONArray("list").getJSONObject(0).getString("quesId"));
        WorkExamManager publish = new WorkExamManager();
        WorkResponse published = load(publish, () -> publish.publishQuestion("3001", "王老师", "秒的认识", "1", "p1", "7102",
                "秒的认识", "s2", "数学", "7002", "人教版数学三年级上册", new JSONArray().put("7501").put("7504"), class2001()));
        ExamManager exam = new ExamManager();
        ExamRequestBean view = load(exam, () -> exam.request(published.getData()));
        ExamBean paper = view.getBean();
        assertEquals(2, paper.getQuestionList().size());
        assertEquals(3, paper.getQuestionList().get(1).getType());
        assertEquals(2, paper.getMemberList().size());
        assertEquals(0, paper.getMemberList().get(0).getStatus());
    }

    @Test
    public void studyTabListsThePupilsOpenWork() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppRun.until("the Study tab", 10000, () -> main.getSupportFragmentManager()
                .findFragmentByTag(WorkStudentHomeFragment.class.getSimpleName()) != null);
        Fragment study = main.getSupportFragmentManager().findFragmentByTag(WorkStudentHomeFragment.class.getSimpleName());
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) study.getView().findViewById(R.id.listView)).getRefreshableView();
        AppRun.until("the open homework", 10000, () -> hgids(list).contains("7701"));
    }

    @Test
    public void pupilAnswersAnExamAndSeesTheResult() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        ExamAnswerQuestionActivity answer = run.start(new Intent(main, ExamAnswerQuestionActivity.class).putExtra("PaperId", "7901"));
        AppRun.until("both questions", 10000, () -> pages(answer, ExamAnswerQuestionFragment.class).size() == 2);
        js(pages(answer, ExamAnswerQuestionFragment.class).get(0), "clickOption", "{\"questionType\":\"0\",\"questionIndex\":\"0\",\"optionIndex\":\"1\"}");
        js(pages(answer, ExamAnswerQuestionFragment.class).get(1), "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"0\",\"answerText\":\"120\",\"fillCount\":\"2\"}");
        js(pages(answer, ExamAnswerQuestionFragment.class).get(1), "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"1\",\"answerText\":\"180\",\"fillCount\":\"2\"}");
        answer.findViewById(R.id.tv_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        run.followTo(ExamAnalyzeDetailStudentActivity.class, 10000);
        assertEquals("3004", last("examResults").get("userId"));
        assertEquals(2, ((Number) last("examResults").get("rightNum")).intValue());
    }

    /** The question pages an answer screen has made, in question order. */
    static List<Fragment> pages(FragmentActivity activity, Class<? extends Fragment> page) {
        List<Fragment> pages = new ArrayList<Fragment>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                pages.add(f);
            }
        }
        pages.sort((a, b) -> a.getArguments().getInt("Index") - b.getArguments().getInt("Index"));
        return pages;
    }

    @Test
    public void pupilDoesTheExercisesOfAGuidance() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        WorkGuidanceDetailActivity.launchFromMessage(main, "7961");
        WorkGuidanceDetailActivity detail = run.followTo(WorkGuidanceDetailActivity.class, 5000);
        AppRun.until("the guidance", 10000, () -> loaded(detail, "mWorkGuidanceBean"));
        detail.findViewById(R.id.btn_answer).performClick();
        WorkGuidanceAnswerQuestionActivity answer = run.followTo(WorkGuidanceAnswerQuestionActivity.class, 5000);
        AppRun.until("both exercises", 10000, () -> pages(answer, WorkGuidanceAnswerQuestionFragment.class).size() == 2);
        List<Fragment> exercises = pages(answer, WorkGuidanceAnswerQuestionFragment.class);
        js(exercises.get(0), "clickOption", "{\"questionType\":\"0\",\"questionIndex\":\"0\",\"optionIndex\":\"1\"}");
        js(exercises.get(1), "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"0\",\"answerText\":\"好几\",\"fillCount\":\"1\"}");
        answer.findViewById(R.id.tv_commit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
        AppRun.until("the answers on the server", 10000, () -> backend.store.table("guidanceAnswers").size() > 0);
        assertEquals("3004", last("guidanceAnswers").get("userId"));
        assertEquals(2, ((Number) last("guidanceAnswers").get("rightNum")).intValue());
    }

    /** Calls the page's JavaScript bridge as the question page does when the pupil answers. */
    static void js(Fragment page, String method, String json) throws Exception {
        Object bridge = shadowOf((WebView) page.getView().findViewById(R.id.webview)).getJavascriptInterface("jslistener");
        Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, json);
    }

    @Test
    public void wrongAnswerBookListsSubjectsAndQuestions() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        ErrorNoteActivity notes = run.start(new Intent(main, ErrorNoteActivity.class));
        ListView subjects = ((ArchivesPullToRefreshAutoLoadListView) notes.findViewById(R.id.listView)).getRefreshableView();
        AppRun.until("the subjects", 10000, () -> count(subjects) == 2);
        ErrorNoteSubjectBean maths = (ErrorNoteSubjectBean) adapter(subjects).getItem(0);
        assertEquals(2, maths.getUndone_count());
        ErrorNoteSingleSubjectListActivity questions = run.start(new Intent(notes, ErrorNoteSingleSubjectListActivity.class)
                .putExtra("subject_name", maths.getSubject_name()).putExtra("subject_code", maths.getSubject_code())
                .putExtra("subject_count", maths.getUndone_count()));
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) questions.findViewById(R.id.listView)).getRefreshableView();
        AppRun.until("the questions", 10000, () -> count(list) == 2);
    }

    @Test
    public void teacherAddsATextbook() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkAddBookActivity add = run.start(new Intent(main, WorkAddBookActivity.class));
        pick(add, R.id.layout_choose_subject, 0, 1);
        pick(add, R.id.layout_choose_book, 1, 0);
        add.findViewById(R.id.btn_add).performClick();
        AppRun.until("the textbook saved", 10000, add::isFinishing);
        assertEquals("北师大版数学三年级上册", last("hwUserBooks").get("textbookName"));
        assertEquals("3001", last("hwUserBooks").get("userId"));
    }

    /** Opens a choice sheet of the add-textbook screen and picks an entry on its left, then its right list. */
    static void pick(WorkAddBookActivity add, int opener, int left, int right) {
        add.findViewById(opener).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView leftList = (ListView) sheet.findViewById(R.id.listView1);
        ListView rightList = (ListView) sheet.findViewById(R.id.listView2);
        AppRun.until("the left list", 10000, () -> count(leftList) > left);
        leftList.performItemClick(leftList.getAdapter().getView(left, null, leftList), left, left);
        AppRun.until("the right list", 10000, () -> count(rightList) > right);
        rightList.performItemClick(rightList.getAdapter().getView(right, null, rightList), right, right);
        AppRun.step();
    }
}
