package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Picture;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import imserver.ImServer;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.HistoryDao;
import net.cylalix.app.eyu.im.IMConnectorManager;
import net.cylalix.app.eyu.im.protobuf.Message;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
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
import net.cylalix.app.eyu.ui.work.WorkListStudentActivity;
import net.cylalix.app.eyu.ui.work.WorkStudentHomeFragment;
import net.cylalix.app.eyu.ui.work.WorkTeacherHomeActivity;
import net.cylalix.app.eyu.ui.work.bean.NewHomeWorkItem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.AppRun;

/** Homework, guidance, exams, the Study tab and textbooks, against the backend stand-in. */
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

    /** The teacher's homework screen, as Discovery > 作业 opens it from the school's portal page. */
    static WorkTeacherHomeActivity teacherHome(AppRun run, MainActivity main) {
        AppsTest.openFromPortal(main, "native_825");
        return run.followTo(WorkTeacherHomeActivity.class, 5000);
    }

    /** Presses the row of a list that shows an item of its adapter (the list's headers counted). */
    static void pressRow(ListView list, int item) {
        AppRun.press(AppRun.row(list, list.getHeaderViewsCount() + item));
    }

    /** Presses the row of a homework list that shows the work of an id, once the list has it. */
    static void pressWork(ListView list, String hgid) {
        AppRun.until("work " + hgid + " in the list", 10000, () -> hgids(list).contains(hgid));
        pressRow(list, hgids(list).indexOf(hgid));
    }

    /** The homework list of the Study tab, which a pupil or parent sees first. */
    static ListView studyList(MainActivity main) {
        MainActivityTest.openTab(main, 1);
        AppRun.until("the Study tab", 10000, () -> main.getSupportFragmentManager()
                .findFragmentByTag(WorkStudentHomeFragment.class.getSimpleName()) != null);
        Fragment study = main.getSupportFragmentManager().findFragmentByTag(WorkStudentHomeFragment.class.getSimpleName());
        ArchivesPullToRefreshAutoLoadListView refresh = (ArchivesPullToRefreshAutoLoadListView) study.getView().findViewById(R.id.listView);
        // the tab reloads its list half a second after it shows
        for (int i = 0; i < 6; i++) {
            AppRun.step();
        }
        AppRun.until("the Study tab's list loaded", 10000, () -> !refresh.isRefreshing());
        return refresh.getRefreshableView();
    }

    /** Discovery > 作业 > 布置作业 and one of its tabs (课前导学 0, 在线检测 1, 课后作业 2), once the class members are loaded. */
    static WorkCreateHomeworkActivity createTab(AppRun run, MainActivity main, int tab) {
        AppRun.press(teacherHome(run, main).findViewById(R.id.layout_create_homework));
        WorkCreateHomeworkActivity create = run.followTo(WorkCreateHomeworkActivity.class, 5000);
        AppRun.until("the class members", 10000, () -> EyuApplication.I.readObject("eyu.organize") != null);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) create.findViewById(R.id.tabs)).getChildAt(0);
        AppRun.press(tabs.getChildAt(tab));
        ViewPager pager = (ViewPager) create.findViewById(R.id.pager);
        // the pager scrolls to the page as the screen draws its frames
        AppRun.until("the tab's page", 5000, () -> {
            View root = create.getWindow().getDecorView();
            root.draw(new Picture().beginRecording(root.getWidth(), root.getHeight()));
            return pager.getScrollX() == tab * pager.getWidth();
        });
        return create;
    }

    /** The page of the create screen's pager that a tab shows. */
    static View page(WorkCreateHomeworkActivity create, int tab) {
        ViewPager pager = (ViewPager) create.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == tab * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for tab " + tab);
    }

    /** The homework tab of the create screen (Discovery > 作业 > 布置作业 > 课后作业). */
    static WorkCreateHomeworkActivity createScreen(AppRun run, MainActivity main) {
        return createTab(run, main, 2);
    }

    /** Opens the textbook sheet from the first page, once the teacher's textbook has loaded there. */
    static Dialog bookSheet(WorkCreateHomeworkActivity create) {
        TextView book = (TextView) page(create, 0).findViewById(R.id.tv_book_name);
        AppRun.until("the teacher's textbook", 10000, () -> "人教版数学三年级上册".contentEquals(book.getText()));
        AppRun.press(page(create, 0).findViewById(R.id.layout_book));
        return dialogWith(R.id.btn_add_book);
    }

    /** The latest dialog on the screen that holds a view. */
    static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    /** In the class dialog that publishing brings up: picks the first class and confirms. */
    static void pickFirstClass() {
        Dialog classes = dialogWith(R.id.btn_confirm);
        pressRow((ListView) classes.findViewById(R.id.listView), 0);
        AppRun.press(classes.findViewById(R.id.btn_confirm));
    }

    @Test
    public void teacherPublishesHomeworkAndOpensIt() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = createScreen(run, main);
        AppRun.type((EditText) create.findViewById(R.id.et_content), "朗读课文三遍");
        AppRun.press(create.findViewById(R.id.btn_publish));
        pickFirstClass();
        AppRun.until("the homework on the server", 10000, () -> create.isFinishing());
        Map<String, Object> hw = last("homeworks");
        assertEquals("朗读课文三遍", hw.get("content"));
        assertEquals("[{studentId=3004, studentName=张小明}, {studentId=3005, studentName=刘洋}]",
                String.valueOf(((Map<?, ?>) ((List<?>) hw.get("classes")).get(0)).get("studentList")));

        WorkTeacherHomeActivity home = teacherHome(run, main);
        pressWork(((ArchivesPullToRefreshAutoLoadListView) home.findViewById(R.id.listView)).getRefreshableView(), String.valueOf(hw.get("id")));
        WorkDetailActivity detail = run.followTo(WorkDetailActivity.class, 5000);
        AppRun.until("the homework shown", 10000, () -> AppRun.visibleTexts(detail).contains("朗读课文三遍"));
    }

    @Test
    public void teacherReadsAHomeworkMessageAndOpensTheHomework() throws Exception {
        ImServer im = ImServer.start(backend.port() + 1);
        try {
            AppRun run = new AppRun();
            MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
            openWorkMessage(run, main, im, "2", "t", "提交了作业", "7701");
            run.followTo(WorkDetailActivity.class, 5000);
        } finally {
            IMConnectorManager.getInstance().quit();
            im.stop();
        }
    }

    /** 刘洋's homework message of a category, pushed over IM to the signed-in 王老师, opened from the homework messages. */
    static void openWorkMessage(AppRun run, MainActivity main, ImServer im, String category, String subtype, String desc, String workId) {
        AppRun.until("the IM sign-in", 15000, () -> im.isOnline("3001"));
        String msg = "{\"catagoryid\":\"" + category + "\",\"subtype\":\"" + subtype + "\",\"msgdesc\":\"" + desc + "\",\"workid\":\"" + workId + "\"}";
        im.deliver("3001", (byte) 91, Message.WorkMsg.newBuilder().setMsgid("w" + workId).setFromid("3005").setFromrealname("刘洋")
                .setToid("3001").setUsertype(0).setType(91).setSendtime(System.currentTimeMillis()).setMsg(msg).build().toByteArray());
        ListView list = (ListView) workMessages(run, main).findViewById(R.id.listview);
        AppRun.until("the message listed", 10000, () -> count(list) == 1);
        AppRun.press(AppRun.row(list, 0).findViewById(R.id.layout_main));
    }

    /** The homework messages, as the message tab's row for them opens them once one has come (the tab shown anew). */
    static MessageListActivity workMessages(AppRun run, MainActivity main) {
        AppRun.until("the homework message kept", 10000, () -> EyuApplication.I.getDaoSession().getHistoryDao().queryBuilder()
                .where(HistoryDao.Properties.Type.eq(91)).count() > 0);
        MainActivityTest.openTab(main, 3);
        MainActivityTest.openTab(main, 0);
        Fragment messages = main.getSupportFragmentManager().findFragmentByTag("MessageFragment");
        ListView rows = (ListView) messages.getView().findViewById(R.id.content_listview);
        for (int i = 0; i < rows.getCount(); i++) {
            if (AppRun.visibleTexts(AppRun.row(rows, i)).contains("作业消息")) {
                AppRun.press(AppRun.row(rows, i));
                break;
            }
        }
        return run.followTo(MessageListActivity.class, 5000);
    }

    @Test
    public void studyTabListsThePupilsOpenWork() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        ListView list = studyList(main);
        AppRun.until("the open homework", 10000, () -> hgids(list).contains("7701"));
    }

    @Test
    public void allHomeworkListsThePupilsWorkThatOpens() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        studyList(main);
        AppRun.press(main.findViewById(R.id.layout_worklist));
        WorkListStudentActivity all = run.followTo(WorkListStudentActivity.class, 5000);
        pressWork(((ArchivesPullToRefreshAutoLoadListView) all.findViewById(R.id.listView)).getRefreshableView(), "7701");
        run.followTo(WorkDetailActivity.class, 5000);
    }

    @Test
    public void parentAnswersTheChildsExamAndSeesTheResult() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        pressWork(studyList(main), "7901");
        ExamAnswerQuestionActivity answer = run.followTo(ExamAnswerQuestionActivity.class, 5000);
        AppRun.until("both questions", 10000, () -> pages(answer, ExamAnswerQuestionFragment.class).size() == 2);
        js(pages(answer, ExamAnswerQuestionFragment.class).get(0), "clickOption", "{\"questionType\":\"0\",\"questionIndex\":\"0\",\"optionIndex\":\"1\"}");
        js(pages(answer, ExamAnswerQuestionFragment.class).get(1), "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"0\",\"answerText\":\"120\",\"fillCount\":\"2\"}");
        js(pages(answer, ExamAnswerQuestionFragment.class).get(1), "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"1\",\"answerText\":\"180\",\"fillCount\":\"2\"}");
        AppRun.press(answer.findViewById(R.id.tv_commit));
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right));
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
    public void parentDoesTheChildsGuidanceExercises() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        pressWork(studyList(main), "7961");
        WorkGuidanceDetailActivity detail = run.followTo(WorkGuidanceDetailActivity.class, 5000);
        AppRun.until("the guidance", 10000, () -> loaded(detail, "mWorkGuidanceBean"));
        AppRun.press(detail.findViewById(R.id.btn_answer));
        WorkGuidanceAnswerQuestionActivity answer = run.followTo(WorkGuidanceAnswerQuestionActivity.class, 5000);
        AppRun.until("both exercises", 10000, () -> pages(answer, WorkGuidanceAnswerQuestionFragment.class).size() == 2);
        List<Fragment> exercises = pages(answer, WorkGuidanceAnswerQuestionFragment.class);
        js(exercises.get(0), "clickOption", "{\"questionType\":\"0\",\"questionIndex\":\"0\",\"optionIndex\":\"1\"}");
        js(exercises.get(1), "fillGapBlur", "{\"questionIndex\":\"1\",\"optionIndex\":\"0\",\"answerText\":\"好几\",\"fillCount\":\"1\"}");
        AppRun.press(answer.findViewById(R.id.tv_commit));
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right));
        AppRun.until("the answers on the server", 10000, () -> backend.store.table("guidanceAnswers").size() > 0);
        assertEquals("3004", last("guidanceAnswers").get("userId"));
        assertEquals(2, ((Number) last("guidanceAnswers").get("rightNum")).intValue());
        // back on the detail, which loads again: each exercise's cell marked as graded, right (green)
        ViewGroup cells = (ViewGroup) detail.findViewById(R.id.layout_question_all);
        AppRun.until("the graded exercises", 10000, () -> cells.getChildCount() == 1);
        ViewGroup row = (ViewGroup) cells.getChildAt(0);
        assertEquals(2, row.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(R.drawable.icon_exam_green_selector, shadowOf(row.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    /** Calls the page's JavaScript bridge as the question page does when the pupil answers. */
    static void js(Fragment page, String method, String json) throws Exception {
        Object bridge = shadowOf((WebView) page.getView().findViewById(R.id.webview)).getJavascriptInterface("jslistener");
        Method m = bridge.getClass().getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, json);
    }

    @Test
    public void teacherAddsATextbook() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = createTab(run, main, 0);
        AppRun.press(bookSheet(create).findViewById(R.id.btn_add_book));
        WorkAddBookActivity add = run.followTo(WorkAddBookActivity.class, 5000);
        pick(add, R.id.layout_choose_subject, 0, 1);
        pick(add, R.id.layout_choose_book, 1, 0);
        AppRun.press(add.findViewById(R.id.btn_add));
        AppRun.until("the textbook saved", 10000, add::isFinishing);
        assertEquals("北师大版数学三年级上册", last("hwUserBooks").get("textbookName"));
        assertEquals("3001", last("hwUserBooks").get("userId"));
    }

    @Test
    public void classPickerOpenedAgainShowsTheClassPicked() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = createScreen(run, main);
        AppRun.type((EditText) create.findViewById(R.id.et_content), "背诵古诗");
        AppRun.press(create.findViewById(R.id.btn_publish));
        Dialog classes = dialogWith(R.id.btn_confirm);
        pressRow((ListView) classes.findViewById(R.id.listView), 0);
        AppRun.press(classes.findViewById(R.id.iv_close));
        AppRun.press(create.findViewById(R.id.btn_publish));
        ListView again = (ListView) dialogWith(R.id.btn_confirm).findViewById(R.id.listView);
        assertTrue(((CheckBox) AppRun.row(again, 0).findViewById(R.id.cb_class)).isChecked());
    }

    @Test
    public void teacherRemindsFromAGuidanceMessage() throws Exception {
        ImServer im = ImServer.start(backend.port() + 1);
        try {
            AppRun run = new AppRun();
            MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
            openWorkMessage(run, main, im, "6", "t0", "提交了导学", "7961");
            WorkGuidanceDetailActivity detail = run.followTo(WorkGuidanceDetailActivity.class, 5000);
            AppRun.until("the guidance", 10000, () -> loaded(detail, "mWorkGuidanceBean"));
            int sent = backend.store.table("hwReminders").size();
            AppRun.press(((View) HomeworkMoreTest.field(detail, "layTabConfirm")).findViewById(R.id.rb_tab_2));
            AppRun.press(detail.findViewById(R.id.layout_notify));
            AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.nifty_button_right));
            AppRun.until("the reminder sent", 10000, () -> backend.store.table("hwReminders").size() > sent);
        } finally {
            IMConnectorManager.getInstance().quit();
            im.stop();
        }
    }

    /** Opens a choice sheet of the add-textbook screen and picks an entry on its left, then its right list. */
    static void pick(WorkAddBookActivity add, int opener, int left, int right) {
        AppRun.press(add.findViewById(opener));
        Dialog sheet = dialogWith(R.id.listView1);
        ListView leftList = (ListView) sheet.findViewById(R.id.listView1);
        ListView rightList = (ListView) sheet.findViewById(R.id.listView2);
        AppRun.until("the left list", 10000, () -> count(leftList) > left);
        pressRow(leftList, left);
        AppRun.until("the right list", 10000, () -> count(rightList) > right);
        pressRow(rightList, right);
        AppRun.step();
    }
}
