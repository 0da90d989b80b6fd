package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.settings.SettingsActivity;
import net.cylalix.app.eyu.ui.work.ErrorNoteActivity;
import net.cylalix.app.eyu.ui.work.ErrorNoteAnalyzeQuestionActivity;
import net.cylalix.app.eyu.ui.work.ErrorNoteAnalyzeQuestionFragment;
import net.cylalix.app.eyu.ui.work.ErrorNoteDoneAgainQuestionActivity;
import net.cylalix.app.eyu.ui.work.ErrorNoteDoneAgainQuestionFragment;
import net.cylalix.app.eyu.ui.work.ErrorNoteSingleSubjectListActivity;
import net.cylalix.app.eyu.ui.work.ExamAnalyzeDetailTeacherActivity;
import net.cylalix.app.eyu.ui.work.ExamAnalyzeDetailTeacherFragment;
import net.cylalix.app.eyu.ui.work.ExamAnalyzeQuestionActivity;
import net.cylalix.app.eyu.ui.work.ExamAnalyzeQuestionTeacherFragment;
import net.cylalix.app.eyu.ui.work.ExamDetailTeacherActivity;
import net.cylalix.app.eyu.ui.work.MessageListActivity;
import net.cylalix.app.eyu.ui.work.WorkAnswerActivity;
import net.cylalix.app.eyu.ui.work.WorkCreateGuidanceActivity;
import net.cylalix.app.eyu.ui.work.WorkDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkExamCreateActivity;
import net.cylalix.app.eyu.ui.work.WorkExamPreviewActivity;
import net.cylalix.app.eyu.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkMyGuidanceActivity;
import net.cylalix.app.eyu.ui.work.WorkTeacherHomeActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkDetailStudentAnswerBean;
import net.cylalix.app.eyu.ui.work.bean.WorkMyGuidanceBean;
import net.cylalix.app.eyu.ui.work.bean.WorkQualityQuestionBean;
import net.cylalix.app.eyu.widget.CollapsibleTextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.AppRun;

/**
 * Through the screens: the wrong-answer book's analysis and redo, picking, previewing and publishing an exam and its
 * analysis per question and pupil, guidance with its detail and library, comments, a pupil's answer and reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkMoreTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = backend.store.table(table);
        return rows.get(rows.size() - 1);
    }

    /** The JavaScript bridge of the web view a screen, page or list row shows. */
    static Object bridge(View view, int webView) {
        return shadowOf((WebView) view.findViewById(webView)).getJavascriptInterface("jslistener");
    }

    static void js(Object bridge, String method, String json) throws Exception {
        Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, json);
        AppRun.step();
    }

    /** Lets a page's web view finish loading and returns the data the page pushed to it with init(). */
    static String pageData(Fragment page, int webView) {
        WebView web = (WebView) page.getView().findViewById(webView);
        web.getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:init('"));
        return new String(Base64.getDecoder().decode(url.substring(17, url.length() - 3)), StandardCharsets.UTF_8);
    }

    static Object field(Object screen, String name) {
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ListView list(Activity screen) {
        return ((ArchivesPullToRefreshAutoLoadListView) screen.findViewById(R.id.listView)).getRefreshableView();
    }

    @Test
    public void wrongAnswerBookShowsTheAnalysisAndRedoesQuestions() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        ErrorNoteActivity notes = run.start(new Intent(main, ErrorNoteActivity.class));
        ListView subjects = list(notes);
        AppRun.until("the subjects", 10000, () -> HomeworkTest.count(subjects) == 2);
        HomeworkTest.adapter(subjects).getView(0, null, subjects).findViewById(R.id.layout_main).performClick();
        ErrorNoteSingleSubjectListActivity maths = run.followTo(ErrorNoteSingleSubjectListActivity.class, 5000);
        ListView questions = list(maths);
        AppRun.until("the questions", 10000, () -> HomeworkTest.count(questions) == 2);

        View row = HomeworkTest.adapter(questions).getView(0, null, questions);
        js(bridge(row, R.id.webView), "onJoinClicked", "{\"questionIndex\":\"0\"}");
        ErrorNoteAnalyzeQuestionActivity analysis = run.followTo(ErrorNoteAnalyzeQuestionActivity.class, 5000);
        Fragment first = HomeworkTest.pages(analysis, ErrorNoteAnalyzeQuestionFragment.class).get(0);
        assertTrue(pageData(first, R.id.deatilwebView).contains("\"analysis\":\"1分=60秒，所以1分钟等于60秒。\""));
        analysis.finish();

        maths.findViewById(R.id.btn_commit).performClick();
        ErrorNoteDoneAgainQuestionActivity redo = run.followTo(ErrorNoteDoneAgainQuestionActivity.class, 5000);
        AppRun.until("both questions", 10000, () -> HomeworkTest.pages(redo, ErrorNoteDoneAgainQuestionFragment.class).size() == 2);
        List<Fragment> pages = HomeworkTest.pages(redo, ErrorNoteDoneAgainQuestionFragment.class);
        js(bridge(pages.get(0).getView(), R.id.deatilwebView), "clickOption", "{\"questionIndex\":\"0\",\"optionIndex\":\"1\",\"checked\":1}");
        assertTrue(pageData(pages.get(0), R.id.deatilwebView).contains("\"analysis\":\"1分=60秒。\""));
        Object gaps = bridge(pages.get(1).getView(), R.id.deatilwebView);
        js(gaps, "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"0\",\"answerText\":\"120\",\"fillCount\":\"2\"}");
        js(gaps, "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"1\",\"answerText\":\"170\",\"fillCount\":\"2\"}");
        js(gaps, "onSubmit", "{}");
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) report.findViewById(R.id.done_right)).getText().toString());
        assertEquals("1", ((TextView) report.findViewById(R.id.done_error)).getText().toString());
        report.findViewById(R.id.report_exit).performClick();
        assertTrue(redo.isFinishing());
    }

    /** Publishes from a create screen: with several classes the program asks which, and the first is picked. */
    static void pickFirstClass() {
        Dialog classes = ShadowDialog.getLatestDialog();
        if (classes != null && classes.isShowing() && classes.findViewById(R.id.btn_confirm) != null) {
            ListView list = (ListView) classes.findViewById(R.id.listView);
            ((android.widget.CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cb_class)).setChecked(true);
            classes.findViewById(R.id.btn_confirm).performClick();
        }
    }

    @Test
    public void teacherCreatesGuidanceSeesItsDetailAndLibrary() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateGuidanceActivity.launchCreateGuidance(HomeworkTest.createScreen(run, main), "7201", "大青树下的小学", "7001",
                "人教版语文三年级上册", "s1", "语文");
        WorkCreateGuidanceActivity create = run.followTo(WorkCreateGuidanceActivity.class, 5000);
        ((EditText) create.findViewById(R.id.et_content)).setText("读课文，圈出生字");
        create.findViewById(R.id.btn_publish).performClick();
        pickFirstClass();
        AppRun.until("the guidance published", 10000, create::isFinishing);
        String pushId = String.valueOf(last("guidancePushes").get("id"));

        WorkTeacherHomeActivity home = run.start(new Intent(main, WorkTeacherHomeActivity.class));
        ListView works = list(home);
        AppRun.until("the guidance in the list", 10000, () -> HomeworkTest.hgids(works).contains(pushId));
        works.performItemClick(null, HomeworkTest.hgids(works).indexOf(pushId) + 1, 0);
        WorkGuidanceDetailActivity detail = run.followTo(WorkGuidanceDetailActivity.class, 5000);
        AppRun.until("the guidance", 10000, () -> HomeworkTest.loaded(detail, "mWorkGuidanceBean"));
        assertEquals("读课文，圈出生字", ((CollapsibleTextView) field(detail, "mContentTv")).getDesc());

        WorkCreateGuidanceActivity.launchCreateGuidance(main, "7201", "大青树下的小学", "7001", "人教版语文三年级上册", "s1", "语文");
        run.followTo(WorkCreateGuidanceActivity.class, 5000).findViewById(R.id.rightBtn6).performClick();
        WorkMyGuidanceActivity library = run.followTo(WorkMyGuidanceActivity.class, 5000);
        ListView mine = list(library);
        AppRun.until("the guidance in the library", 10000, () -> HomeworkTest.count(mine) == 2);
        assertEquals(String.valueOf(last("guidancePushes").get("guidanceId")), ((WorkMyGuidanceBean) HomeworkTest.adapter(mine).getItem(0)).getGuidanceId());
    }

    @Test
    public void teacherPicksQuestionsPreviewsAndPublishesAnExam() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkExamCreateActivity.launch(HomeworkTest.createScreen(run, main), "p1", "7102", true, "秒的认识", "s2", "数学", "7002", "人教版数学三年级上册");
        WorkExamCreateActivity create = run.followTo(WorkExamCreateActivity.class, 5000);
        ListView bank = list(create);
        AppRun.until("the question bank", 10000, () -> HomeworkTest.count(bank) >= 2);
        for (int i = 0; i < 2; i++) {
            View row = HomeworkTest.adapter(bank).getView(i, null, bank);
            js(bridge(row, R.id.webView), "onJoinClicked",
                    "{\"questionIndex\":\"" + i + "\",\"questionId\":\"" + ((WorkQualityQuestionBean) HomeworkTest.adapter(bank).getItem(i)).getQuesId() + "\"}");
        }
        create.findViewById(R.id.tv_bottom).performClick();
        WorkExamPreviewActivity preview = run.followTo(WorkExamPreviewActivity.class, 5000);
        assertEquals(2, HomeworkTest.count(list(preview)));
        preview.findViewById(R.id.tv_bottom).performClick();
        pickFirstClass();
        AppRun.until("the exam published", 10000, preview::isFinishing);
        assertEquals(2, ((List<?>) last("examPapers").get("questions")).size());
        assertEquals("秒的认识", last("examPapers").get("chapterName"));
    }

    @Test
    public void teacherSeesAnExamPerQuestionAndPerPupil() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkTeacherHomeActivity home = run.start(new Intent(main, WorkTeacherHomeActivity.class));
        ListView works = list(home);
        AppRun.until("the exam in the list", 10000, () -> HomeworkTest.hgids(works).contains("7901"));
        works.performItemClick(null, HomeworkTest.hgids(works).indexOf("7901") + 1, 0);
        ExamDetailTeacherActivity detail = run.followTo(ExamDetailTeacherActivity.class, 5000);
        AppRun.until("the exam", 10000, () -> HomeworkTest.loaded(detail, "mExamBean"));
        assertTrue(AppRun.visibleTexts(detail).containsAll(Arrays.asList("已提交1人", "未提交1人")));

        View cell = (View) ((View) field(detail, "mCorrectDetailLayout")).findViewById(R.id.tv_question_index).getParent();
        cell.performClick();
        ExamAnalyzeQuestionActivity question = run.followTo(ExamAnalyzeQuestionActivity.class, 5000);
        String data = pageData(HomeworkTest.pages(question, ExamAnalyzeQuestionTeacherFragment.class).get(0), R.id.webview);
        assertTrue(data, data.contains("\"analyzeCount\":1,\"contentTitle\":\"60秒\""));
        assertTrue(data, data.contains("\"analysis\":\"1分=60秒。\",\"rate\":\"100%\""));

        list(detail).performItemClick(null, 2, 0);
        ExamAnalyzeDetailTeacherActivity pupil = run.followTo(ExamAnalyzeDetailTeacherActivity.class, 5000);
        AppRun.until("the pupil's answers", 10000, () -> {
            List<Fragment> pages = HomeworkTest.pages(pupil, ExamAnalyzeDetailTeacherFragment.class);
            return !pages.isEmpty() && "正确1/2题".equals(((TextView) pages.get(0).getView().findViewById(R.id.tv_right_num)).getText().toString());
        });
    }

    @Test
    public void teacherCommentsOnAPupilsWork() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkDetailActivity.launchFromMessage(main, "7701");
        WorkDetailActivity detail = run.followTo(WorkDetailActivity.class, 5000);
        ListView works = list(detail);
        AppRun.until("the pupils' work", 10000, () -> HomeworkTest.count(works) == 1);
        HomeworkTest.adapter(works).getView(0, null, works).findViewById(R.id.layout_comment_num).performClick();
        Dialog postil = ShadowDialog.getLatestDialog();
        ((EditText) postil.findViewById(R.id.msg_edit)).setText("书写工整，继续保持");
        postil.findViewById(R.id.btn_send_text).performClick();
        List<?> comments = (List<?>) backend.store.find("hwAnswers", "id", "7801").get("evaluations");
        AppRun.until("the comment on the server", 10000, () -> !comments.isEmpty());
        assertEquals("书写工整，继续保持", ((Map<?, ?>) comments.get(0)).get("evaluationContent"));
        AppRun.until("the comment shown", 10000,
                () -> ((WorkDetailStudentAnswerBean) field(detail, "mCurCommentAnswerBean")).getFirstEvaluation() != null);
    }

    @Test
    public void pupilAnswersAndSubmitsHomework() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        WorkDetailActivity.launchFromMessage(main, "7701");
        WorkDetailActivity detail = run.followTo(WorkDetailActivity.class, 5000);
        AppRun.until("the homework", 10000, () -> HomeworkTest.loaded(detail, "mWorkDetailInfoBean"));
        detail.findViewById(R.id.btn_upload).performClick();
        WorkAnswerActivity answer = run.followTo(WorkAnswerActivity.class, 5000);
        ((EditText) answer.findViewById(R.id.editText1)).setText("第12页练习一做完了");
        answer.findViewById(R.id.rightBtn2).performClick();
        AppRun.until("the work on the server", 10000, answer::isFinishing);
        AppRun.until("the detail showing the work", 10000,
                () -> Integer.valueOf(2).equals(field(detail, "mHasSubmit")) && Boolean.FALSE.equals(field(detail, "isRequesting")));
        Map<String, Object> work = last("hwAnswers");
        backend.store.table("hwAnswers").remove(work);
        assertEquals("3004", work.get("sid"));
        assertEquals("第12页练习一做完了", work.get("descriptions"));
    }

    @Test
    public void teachersReminderReachesThePupil() throws Exception {
        ImServer im = ImServer.start(backend.port() + 1);
        try {
            AppRun run = new AppRun();
            MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
            WorkDetailActivity.launchFromMessage(main, "7701");
            WorkDetailActivity detail = run.followTo(WorkDetailActivity.class, 5000);
            AppRun.until("who has not submitted", 10000, () -> ((List<?>) field(detail, "mUncommitkItems")).size() == 1);
            ((RadioButton) detail.findViewById(R.id.lay_tab_confirm_bar).findViewById(R.id.rb_tab_2)).setChecked(true);
            detail.findViewById(R.id.layout_notify).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right).performClick();
            AppRun.until("the reminder kept for the pupil", 10000, () -> im.pendingCount("3004") == 1);
            run.start(new Intent(main, SettingsActivity.class)).findViewById(R.id.logout).performClick();
            LoginActivityTest.enter(run.followTo(LoginActivity.class, 10000), "zhangxiaoming", "123456");
            MainActivity pupilMain = run.followTo(MainActivity.class, 10000);
            AppRun.until("the reminder delivered", 15000, () -> im.isOnline("3004") && im.pendingCount("3004") == 0);
            MessageListActivity messages = run.start(new Intent(pupilMain, MessageListActivity.class));
            ListView list = (ListView) messages.findViewById(R.id.listview);
            AppRun.until("the reminder listed", 10000, () -> HomeworkTest.count(list) == 1);
            AppRun.until("the reminder shown", 5000, () -> AppRun.visibleTexts(messages)
                    .containsAll(Arrays.asList("老师催作业啦", "\"完成课本第12页练习一。\" 要记得及时完成哦")));
        } finally {
            IMConnectorManager.getInstance().quit();
            im.stop();
        }
    }
}
