package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Picture;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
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
import net.cylalix.app.eyu.entity.ErrorNoteSubjectBean;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.loacl.media.photo.CustomGalleryActivity;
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
import net.cylalix.app.eyu.ui.work.ExamAnswerQuestionActivity;
import net.cylalix.app.eyu.ui.work.ExamDetailTeacherActivity;
import net.cylalix.app.eyu.ui.work.MessageListActivity;
import net.cylalix.app.eyu.ui.work.WorkAddBookActivity;
import net.cylalix.app.eyu.ui.work.WorkAnswerActivity;
import net.cylalix.app.eyu.ui.work.WorkCreateGuidanceActivity;
import net.cylalix.app.eyu.ui.work.WorkCreateHomeworkActivity;
import net.cylalix.app.eyu.ui.work.WorkDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkExamCreateActivity;
import net.cylalix.app.eyu.ui.work.WorkExamPreviewActivity;
import net.cylalix.app.eyu.ui.work.WorkGuidanceDetailActivity;
import net.cylalix.app.eyu.ui.work.WorkMyGuidanceActivity;
import net.cylalix.app.eyu.ui.work.bean.WorkMyGuidanceBean;
import net.cylalix.app.eyu.ui.work.bean.WorkQualityQuestionBean;
import net.cylalix.app.eyu.widget.CollapsibleTextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /** Puts a finger on the middle of a view, moves it sideways by each offset in turn and lifts it at the last. */
    static void swipe(View view, float... offsets) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < offsets.length; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), MotionEvent.ACTION_MOVE, x + offsets[i], y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (offsets.length + 1), MotionEvent.ACTION_UP,
                x + offsets[offsets.length - 1], y, 0));
    }

    @Test
    public void wrongAnswerBookShowsTheAnalysisAndRedoesQuestions() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        HomeworkTest.studyList(main);
        AppRun.press(main.findViewById(R.id.layout_wrongwork));
        ErrorNoteActivity notes = run.followTo(ErrorNoteActivity.class, 5000);
        ListView subjects = list(notes);
        AppRun.until("the subjects", 10000, () -> HomeworkTest.count(subjects) == 2);
        assertEquals(2, ((ErrorNoteSubjectBean) HomeworkTest.adapter(subjects).getItem(0)).getUndone_count());
        AppRun.press(AppRun.row(subjects, subjects.getHeaderViewsCount()).findViewById(R.id.layout_main));
        ErrorNoteSingleSubjectListActivity maths = run.followTo(ErrorNoteSingleSubjectListActivity.class, 5000);
        ListView questions = list(maths);
        AppRun.until("the questions", 10000, () -> HomeworkTest.count(questions) == 2);

        js(bridge(AppRun.row(questions, questions.getHeaderViewsCount()), R.id.webView), "onJoinClicked", "{\"questionIndex\":\"0\"}");
        ErrorNoteAnalyzeQuestionActivity analysis = run.followTo(ErrorNoteAnalyzeQuestionActivity.class, 5000);
        Fragment first = HomeworkTest.pages(analysis, ErrorNoteAnalyzeQuestionFragment.class).get(0);
        assertTrue(pageData(first, R.id.deatilwebView).contains("\"analysis\":\"1分=60秒，所以1分钟等于60秒。\""));
        AppRun.press(analysis.findViewById(R.id.leftBtn));

        AppRun.press(maths.findViewById(R.id.btn_commit));
        ErrorNoteDoneAgainQuestionActivity redo = run.followTo(ErrorNoteDoneAgainQuestionActivity.class, 5000);
        AppRun.until("both questions", 10000, () -> HomeworkTest.pages(redo, ErrorNoteDoneAgainQuestionFragment.class).size() == 2);
        List<Fragment> pages = HomeworkTest.pages(redo, ErrorNoteDoneAgainQuestionFragment.class);
        // the pupil starts to turn to the next question, drags back past where she began and lets go
        ViewPager pager = (ViewPager) redo.findViewById(R.id.viewPager);
        swipe(pager, -40, -100, 60);
        // the pager scrolls back as the screen draws its frames
        AppRun.until("the first question back in place", 5000, () -> {
            View root = redo.getWindow().getDecorView();
            root.draw(new Picture().beginRecording(root.getWidth(), root.getHeight()));
            return pager.getScrollX() == 0;
        });
        assertEquals(0, pager.getCurrentItem());
        js(bridge(pages.get(0).getView(), R.id.deatilwebView), "clickOption", "{\"questionIndex\":\"0\",\"optionIndex\":\"1\",\"checked\":1}");
        assertTrue(pageData(pages.get(0), R.id.deatilwebView).contains("\"analysis\":\"1分=60秒。\""));
        Object gaps = bridge(pages.get(1).getView(), R.id.deatilwebView);
        js(gaps, "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"0\",\"answerText\":\"120\",\"fillCount\":\"2\"}");
        js(gaps, "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"1\",\"answerText\":\"170\",\"fillCount\":\"2\"}");
        js(gaps, "onSubmit", "{}");
        Dialog report = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) report.findViewById(R.id.done_right)).getText().toString());
        assertEquals("1", ((TextView) report.findViewById(R.id.done_error)).getText().toString());
        AppRun.press(report.findViewById(R.id.report_exit));
        assertTrue(redo.isFinishing());
    }

    @Test
    public void teacherCreatesGuidanceSeesItsLibraryAndDetail() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity choose = HomeworkTest.createTab(run, main, 0);
        ListView chapters = (ListView) HomeworkTest.page(choose, 0).findViewById(R.id.listView);
        AppRun.until("the chapters", 10000, () -> chapters.getCount() == 2);
        AppRun.press(AppRun.row(chapters, 1));
        WorkCreateGuidanceActivity create = run.followTo(WorkCreateGuidanceActivity.class, 5000);
        AppRun.type((EditText) create.findViewById(R.id.et_content), "读课文，圈出生字");
        AppRun.press(create.findViewById(R.id.btn_publish));
        HomeworkTest.pickFirstClass();
        AppRun.until("the guidance published", 10000, create::isFinishing);
        String pushId = String.valueOf(last("guidancePushes").get("id"));

        AppRun.press(AppRun.row(chapters, 1));
        AppRun.press(run.followTo(WorkCreateGuidanceActivity.class, 5000).findViewById(R.id.rightBtn6));
        WorkMyGuidanceActivity library = run.followTo(WorkMyGuidanceActivity.class, 5000);
        ListView mine = list(library);
        AppRun.until("the guidance in the library", 10000, () -> HomeworkTest.count(mine) == 1);
        assertEquals(String.valueOf(last("guidancePushes").get("guidanceId")), ((WorkMyGuidanceBean) HomeworkTest.adapter(mine).getItem(0)).getGuidanceId());

        HomeworkTest.pressWork(list(HomeworkTest.teacherHome(run, main)), pushId);
        WorkGuidanceDetailActivity detail = run.followTo(WorkGuidanceDetailActivity.class, 5000);
        AppRun.until("the guidance", 10000, () -> HomeworkTest.loaded(detail, "mWorkGuidanceBean"));
        assertEquals("读课文，圈出生字", ((CollapsibleTextView) field(detail, "mContentTv")).getDesc());
    }

    @Test
    public void teacherPicksQuestionsPreviewsAndPublishesAnExam() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity choose = HomeworkTest.createTab(run, main, 1);
        ListView chapters = (ListView) HomeworkTest.page(choose, 1).findViewById(R.id.listView);
        AppRun.until("the chapters", 10000, () -> chapters.getCount() == 2);
        AppRun.press(AppRun.row(chapters, 0));
        AppRun.until("the unit open", 5000, () -> chapters.getCount() == 3);
        AppRun.press(AppRun.row(chapters, 1));
        WorkExamCreateActivity create = run.followTo(WorkExamCreateActivity.class, 5000);
        ListView bank = list(create);
        AppRun.until("the question bank", 10000, () -> HomeworkTest.count(bank) >= 2);
        for (int i = 0; i < 2; i++) {
            View row = AppRun.row(bank, bank.getHeaderViewsCount() + i);
            js(bridge(row, R.id.webView),
                    "onJoinClicked", "{\"questionIndex\":\"" + i + "\",\"questionId\":\"" + ((WorkQualityQuestionBean) HomeworkTest.adapter(bank).getItem(i)).getQuesId() + "\"}");
        }
        AppRun.press(create.findViewById(R.id.tv_bottom));
        WorkExamPreviewActivity preview = run.followTo(WorkExamPreviewActivity.class, 5000);
        assertEquals(2, HomeworkTest.count(list(preview)));
        AppRun.press(preview.findViewById(R.id.tv_bottom));
        // a class ticked in a sheet that was closed is not kept when the sheet opens again
        Dialog closed = HomeworkTest.dialogWith(R.id.btn_confirm);
        HomeworkTest.pressRow((ListView) closed.findViewById(R.id.listView), 1);
        AppRun.press(closed.findViewById(R.id.iv_close));
        AppRun.press(preview.findViewById(R.id.tv_bottom));
        assertFalse(HomeworkTest.dialogWith(R.id.btn_confirm).findViewById(R.id.btn_confirm).isEnabled());
        HomeworkTest.pickFirstClass();
        AppRun.until("the exam published", 10000, preview::isFinishing);
        assertEquals(2, ((List<?>) last("examPapers").get("questions")).size());
        assertEquals("秒的认识", last("examPapers").get("chapterName"));
    }

    @Test
    public void teacherSeesAnExamPerQuestionAndPerPupil() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        HomeworkTest.pressWork(list(HomeworkTest.teacherHome(run, main)), "7901");
        ExamDetailTeacherActivity detail = run.followTo(ExamDetailTeacherActivity.class, 5000);
        AppRun.until("the exam", 10000, () -> HomeworkTest.loaded(detail, "mExamBean"));
        // one of the two pupils took part and scored 50: the average and the first question's rate are of those who took part
        assertTrue(AppRun.visibleTexts(detail).toString(), AppRun.visibleTexts(detail).containsAll(Arrays.asList("已提交1人", "未提交1人", "50.0", "100%")));

        View cell = (View) ((View) field(detail, "mCorrectDetailLayout")).findViewById(R.id.tv_question_index).getParent();
        AppRun.press(cell);
        ExamAnalyzeQuestionActivity question = run.followTo(ExamAnalyzeQuestionActivity.class, 5000);
        String data = pageData(HomeworkTest.pages(question, ExamAnalyzeQuestionTeacherFragment.class).get(0), R.id.webview);
        assertTrue(data, data.contains("\"analyzeCount\":1,\"contentTitle\":\"60秒\""));
        // the right option (B) is flagged as right, the others not
        assertTrue(data, data.contains("{\"bCheck\":false,\"content\":\"10秒\"") && data.contains("{\"bCheck\":true,\"content\":\"60秒\""));
        assertTrue(data, data.contains("\"analysis\":\"1分=60秒。\",\"rate\":\"50%\""));
        AppRun.press(question.findViewById(R.id.leftBtn));

        HomeworkTest.pressRow(list(detail), 0);
        ExamAnalyzeDetailTeacherActivity pupil = run.followTo(ExamAnalyzeDetailTeacherActivity.class, 5000);
        AppRun.until("the pupil's answers", 10000, () -> {
            List<Fragment> pages = HomeworkTest.pages(pupil, ExamAnalyzeDetailTeacherFragment.class);
            return !pages.isEmpty() && "正确1/2题".equals(((TextView) pages.get(0).getView().findViewById(R.id.tv_right_num)).getText().toString());
        });
    }

    @Test
    public void teacherCommentsOnAndScoresAPupilsWork() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        HomeworkTest.pressWork(list(HomeworkTest.teacherHome(run, main)), "7701");
        WorkDetailActivity detail = run.followTo(WorkDetailActivity.class, 5000);
        ListView works = list(detail);
        AppRun.until("the pupils' work", 10000, () -> HomeworkTest.count(works) == 1);
        AppRun.press(AppRun.row(works, works.getHeaderViewsCount()).findViewById(R.id.layout_comment_num));
        Dialog postil = ShadowDialog.getLatestDialog();
        AppRun.press(postil.findViewById(R.id.chat_voice_keybord));
        AppRun.type((EditText) postil.findViewById(R.id.msg_edit), "书写工整，继续保持");
        AppRun.press(postil.findViewById(R.id.btn_send_text));
        List<?> comments = (List<?>) backend.store.find("hwAnswers", "id", "7801").get("evaluations");
        AppRun.until("the comment on the server", 10000, () -> !comments.isEmpty());
        assertEquals("书写工整，继续保持", ((Map<?, ?>) comments.get(0)).get("evaluationContent"));
        AppRun.until("the comment shown", 10000, () -> AppRun.visibleTexts(detail).stream().anyMatch(t -> t.contains("书写工整，继续保持")));

        AppRun.press(AppRun.row(works, works.getHeaderViewsCount()).findViewById(R.id.btn_score));
        Dialog score = HomeworkTest.dialogWith(R.id.gridView);
        AppRun.press(AppRun.row((GridView) score.findViewById(R.id.gridView), 0));
        int notices = backend.store.table("hwReminders").size();
        AppRun.press(score.findViewById(R.id.tv_ok));
        // the pupil is told of the grade
        AppRun.until("the pupil told", 10000, () -> backend.store.table("hwReminders").size() > notices);
        AppRun.until("the score shown", 10000, () -> AppRun.row(works, works.getHeaderViewsCount()).findViewById(R.id.iv_score).isShown());
        assertEquals("A", backend.store.find("hwAnswers", "id", "7801").get("score"));
        AppRun.step();
    }

    @Test
    public void pupilAnswersHomeworkWithAPicture() throws Exception {
        byte[] picture = MediaTest.bytes(12000, 7);
        Robolectric.setupContentProvider(MediaTest.MediaStore.class, "media");
        MediaTest.MediaStore.rows.clear();
        MediaTest.MediaStore.add("/external/images/media", "_id", 1, "bucket_display_name", "Camera", "bucket_id", "b1",
                "_data", MediaTest.onPhone("page12.jpg", picture).getPath(), "_display_name", "page12.jpg", "date_modified", "1700000000");
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "zhangxiaoming", "123456");
        HomeworkTest.pressWork(HomeworkTest.studyList(main), "7701");
        WorkDetailActivity detail = run.followTo(WorkDetailActivity.class, 5000);
        AppRun.until("the homework", 10000, () -> HomeworkTest.loaded(detail, "mWorkDetailInfoBean"));
        AppRun.press(detail.findViewById(R.id.btn_upload));
        WorkAnswerActivity answer = run.followTo(WorkAnswerActivity.class, 5000);
        AppRun.type((EditText) answer.findViewById(R.id.editText1), "第12页练习一做完了");
        AppRun.press(answer.findViewById(R.id.btn_camera));
        CustomGalleryActivity gallery = MediaTest.resolve(run, CustomGalleryActivity.class);
        GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
        AppRun.until("the pictures", 5000, () -> grid.getAdapter().getCount() == 2);
        AppRun.press(AppRun.row(grid, 1).findViewById(R.id.imgQueueMultiSelected));
        AppRun.press(gallery.findViewById(R.id.btnUpload));
        MediaTest.continueOnMobileData();
        AppRun.until("the picture uploaded", 10000, gallery::isFinishing);
        AppRun.until("the picture on the answer", 5000, () -> ((List<?>) field(answer, "mExtraList")).size() == 1);
        AppRun.press(answer.findViewById(R.id.rightBtn2));
        AppRun.until("the work on the server", 10000, answer::isFinishing);

        Map<String, Object> work = last("hwAnswers");
        assertEquals("3004", work.get("sid"));
        assertEquals("第12页练习一做完了", work.get("descriptions"));
        Map<?, ?> file = (Map<?, ?>) ((List<?>) work.get("fileResources")).get(0);
        assertEquals("jpg", file.get("resourceExt"));
        assertTrue(backend.file(String.valueOf(backend.store.find("resFiles", "fid", String.valueOf(file.get("fid"))).get("downUrl"))).length > 0);
        AppRun.until("the detail showing the work with its picture", 10000, () -> AppRun.visibleTexts(detail).contains("第12页练习一做完了")
                && ((ViewGroup) AppRun.row(list(detail), list(detail).getHeaderViewsCount()).findViewById(R.id.layout_sub_right)).getChildCount() == 1);
        backend.store.table("hwAnswers").remove(work);
    }

    @Test
    public void teachersReminderReachesThePupil() throws Exception {
        ImServer im = ImServer.start(backend.port() + 1);
        try {
            AppRun run = new AppRun();
            MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
            HomeworkTest.pressWork(list(HomeworkTest.teacherHome(run, main)), "7701");
            WorkDetailActivity detail = run.followTo(WorkDetailActivity.class, 5000);
            AppRun.until("who has not submitted", 10000, () -> ((List<?>) field(detail, "mUncommitkItems")).size() == 1);
            AppRun.press(((View) field(detail, "layTabConfirm")).findViewById(R.id.rb_tab_2));
            AppRun.press(detail.findViewById(R.id.layout_notify));
            AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right));
            AppRun.until("the reminder kept for the pupil", 10000, () -> im.pendingCount("3004") == 1);
            LoginActivityTest.enter(LoginActivityTest.logOut(run, main), "zhangxiaoming", "123456");
            MainActivity pupilMain = run.followTo(MainActivity.class, 10000);
            AppRun.until("the reminder delivered", 15000, () -> im.isOnline("3004") && im.pendingCount("3004") == 0);
            MessageListActivity messages = HomeworkTest.workMessages(run, pupilMain);
            ListView list = (ListView) messages.findViewById(R.id.listview);
            AppRun.until("the reminder listed", 10000, () -> HomeworkTest.count(list) == 1);
            AppRun.until("the reminder shown", 5000, () -> AppRun.visibleTexts(messages)
                    .containsAll(Arrays.asList("老师催作业啦", "\"完成课本第12页练习一。\" 要记得及时完成哦")));
        } finally {
            IMConnectorManager.getInstance().quit();
            im.stop();
        }
    }

    /** The parent opens the wrong-answer book and its maths questions, once both are listed. */
    static ErrorNoteSingleSubjectListActivity mathsWrongQuestions(AppRun run) {
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        HomeworkTest.studyList(main);
        AppRun.press(main.findViewById(R.id.layout_wrongwork));
        ListView subjects = list(run.followTo(ErrorNoteActivity.class, 5000));
        AppRun.until("the subjects", 10000, () -> HomeworkTest.count(subjects) == 2);
        AppRun.press(AppRun.row(subjects, subjects.getHeaderViewsCount()).findViewById(R.id.layout_main));
        ErrorNoteSingleSubjectListActivity maths = run.followTo(ErrorNoteSingleSubjectListActivity.class, 5000);
        AppRun.until("the questions", 10000, () -> HomeworkTest.count(list(maths)) == 2);
        return maths;
    }

    @Test
    public void redoingOneQuestionResumesAtTheNextOne() throws Exception {
        AppRun run = new AppRun();
        ErrorNoteSingleSubjectListActivity maths = mathsWrongQuestions(run);
        AppRun.press(maths.findViewById(R.id.btn_commit));
        ErrorNoteDoneAgainQuestionActivity redo = run.followTo(ErrorNoteDoneAgainQuestionActivity.class, 5000);
        AppRun.until("both questions", 10000, () -> HomeworkTest.pages(redo, ErrorNoteDoneAgainQuestionFragment.class).size() == 2);
        js(bridge(HomeworkTest.pages(redo, ErrorNoteDoneAgainQuestionFragment.class).get(0).getView(), R.id.deatilwebView),
                "clickOption", "{\"questionIndex\":\"0\",\"optionIndex\":\"1\",\"checked\":1}");
        AppRun.press(redo.findViewById(R.id.leftBtn));
        AppRun.press(HomeworkTest.dialogWith(R.id.report_exit).findViewById(R.id.report_exit));

        AppRun.press(maths.findViewById(R.id.btn_commit));
        run.followTo(ErrorNoteDoneAgainQuestionActivity.class, 5000);
        assertEquals("上次做到第1题", ((TextView) HomeworkTest.dialogWith(R.id.report_view).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void parentSubmittingAnExamTheTeacherDeletedStaysOnIt() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        ListView study = HomeworkTest.studyList(main);
        List<Map<String, Object>> papers = backend.store.table("examPapers");
        Map<String, Object> paper = backend.store.find("examPapers", "id", "7901");
        int at = papers.indexOf(paper);
        papers.remove(paper);
        try {
            HomeworkTest.pressWork(study, "7901");
            ExamAnswerQuestionActivity answer = run.followTo(ExamAnswerQuestionActivity.class, 5000);
            AppRun.until("the exam shown deleted", 10000, () -> answer.findViewById(R.id.layout_empty).isShown());
            AppRun.press(answer.findViewById(R.id.tv_commit));
            AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right));
            assertFalse(answer.isFinishing());
        } finally {
            papers.add(at, paper);
        }
    }

    @Test
    public void teacherLooksAtAnotherPeriodAndAddsNoTextbook() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = HomeworkTest.createTab(run, main, 0);
        AppRun.press(HomeworkTest.bookSheet(create).findViewById(R.id.btn_add_book));
        WorkAddBookActivity add = run.followTo(WorkAddBookActivity.class, 5000);
        // the sheets open by themselves: 小学数学, then 人教版三年级上册
        HomeworkTest.pressRow(sheetRight(2), 1);
        HomeworkTest.pressRow(sheetRight(1), 0);
        AppRun.press(add.findViewById(R.id.layout_choose_subject));
        Dialog sheet = HomeworkTest.dialogWith(R.id.listView1);
        HomeworkTest.pressRow((ListView) sheet.findViewById(R.id.listView1), 1);
        sheetRight(1);
        AppRun.press(sheet.findViewById(R.id.iv_close));
        AppRun.press(add.findViewById(R.id.btn_add));
        assertEquals("请选择学段和科目", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /** The right-hand list of the add-textbook screen's open sheet, once it shows a number of entries. */
    static ListView sheetRight(int entries) {
        AppRun.until("a sheet of " + entries, 10000, () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.listView2) != null && HomeworkTest.count((ListView) d.findViewById(R.id.listView2)) == entries));
        return (ListView) HomeworkTest.dialogWith(R.id.listView2).findViewById(R.id.listView2);
    }

    @Test
    public void parentDeletesAWrongQuestionFromItsAnalysis() throws Exception {
        AppRun run = new AppRun();
        ListView questions = list(mathsWrongQuestions(run));
        js(bridge(AppRun.row(questions, questions.getHeaderViewsCount()), R.id.webView), "onJoinClicked", "{\"questionIndex\":\"0\"}");
        ErrorNoteAnalyzeQuestionActivity analysis = run.followTo(ErrorNoteAnalyzeQuestionActivity.class, 5000);
        AppRun.press(analysis.findViewById(R.id.delBtn));
        AppRun.press(HomeworkTest.dialogWith(R.id.nifty_button_left).findViewById(R.id.nifty_button_left));
        try {
            AppRun.until("the question deleted", 10000, () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, backend.store.where("errorNotes", "isdie", "1").size());
        } finally {
            for (Map<String, Object> note : backend.store.table("errorNotes")) {
                note.put("isdie", "0");
            }
        }
    }
}
