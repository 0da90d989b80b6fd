package com.cylalix.app.educloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylalix.app.educloud.arrangehomework.ArrangeHomeWorkActivity;
import com.cylalix.app.educloud.arrangehomework.ArrangeHomeworkDetailActivity;
import com.cylalix.app.educloud.arrangehomework.view.WheelView;
import com.cylalix.app.educloud.entity.HomeWorkItem;
import com.cylalix.app.ui.widget.FlowLayout;
import com.cylalix.app.ui.widget.listviewex.XListView;
import com.cylalix.app.ui.widget.listviewex.XListViewHeader;
import com.cylalix.app.utils.UserInfo;
import com.cylalix.eduCloud.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.Backend;

import net.cylalix.app.eyu.ui.AppsTest;
import net.cylalix.app.eyu.ui.LoginActivityTest;
import net.cylalix.app.eyu.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRun;

/** EduCloud from the program's start: log in, the discovery portal's EduCloud link, the class picker, homework lists, assigning homework. */
@RunWith(RobolectricTestRunner.class)
public class EduCloudHomeTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = EduCloudServer.get();
    }

    /** Logs in with the account (password 123456) and opens EduCloud from the discovery tab's portal page. */
    public static EduCloudActivity open(AppRun run, String account) {
        MainActivity main = LoginActivityTest.logIn(run, account, "123456");
        AppsTest.openFromPortal(main, "native_821");
        return run.followTo(EduCloudActivity.class, 5000);
    }

    /** Opens EduCloud as the teacher wanglaoshi and picks the class in the given row of the title's class list. */
    public static EduCloudActivity openClass(AppRun run, int row) {
        EduCloudActivity edu = open(run, "wanglaoshi");
        pickClass(edu, row);
        return edu;
    }

    static void pickClass(EduCloudActivity edu, int row) {
        AppRun.until("the teacher's classes", 5000, () -> {
            AppRun.press(edu.findViewById(R.id.title));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView_class);
        AppRun.press(AppRun.row(classes, row));
    }

    /** The position in the shown homework list of the row that holds the given homework. */
    public static int rowOf(EduCloudActivity edu, String homeworkId) {
        XListView list = (XListView) edu.findViewById(R.id.assignmentList);
        int[] found = { -1 };
        AppRun.until("homework " + homeworkId, 5000, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof HomeWorkItem && homeworkId.equals(((HomeWorkItem) item).getHomeworkId())) {
                    found[0] = i;
                }
            }
            return found[0] >= 0;
        });
        return found[0];
    }

    static HomeWorkItem homework(EduCloudActivity edu, String homeworkId) {
        XListView list = (XListView) edu.findViewById(R.id.assignmentList);
        return (HomeWorkItem) list.getAdapter().getItem(rowOf(edu, homeworkId));
    }

    /** Presses the row of the homework list that holds the given homework. */
    public static void pressHomework(EduCloudActivity edu, String homeworkId) {
        AppRun.press(AppRun.row((XListView) edu.findViewById(R.id.assignmentList), rowOf(edu, homeworkId)));
    }

    /** Drags a wheel by a number of its five shown items, down (positive) or up, as a finger would. */
    public static void drag(View wheel, int items) {
        assertTrue(wheel.isShown() && wheel.getHeight() > 0);
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        float x = at[0] + wheel.getWidth() / 2f;
        float y = at[1] + wheel.getHeight() / 2f;
        View root = wheel.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= Math.abs(items); i++) {
            y += Math.signum(items) * wheel.getHeight() / 5f;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * Math.abs(items) + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void teacherSeesTheClassHomeworkAndPicksAnotherClass() {
        AppRun run = new AppRun();
        EduCloudActivity edu = openClass(run, 0);
        assertEquals("三年级(1)班", ((TextView) edu.findViewById(R.id.title)).getText().toString());
        HomeWorkItem item = homework(edu, "hw-1");
        assertEquals("第1课 大青树下的小学", item.getHomeworkName());
        assertEquals("1", item.getSubmitedtotal());
        assertEquals("1", item.getNosubmitedtotal());
        // a short pull that starts on the footer under the rows (which takes the first touch) opens no refresh
        XListView list = (XListView) edu.findViewById(R.id.assignmentList);
        XListViewHeader header = (XListViewHeader) list.getChildAt(0);
        View footer = list.getChildAt(list.getChildCount() - 1);
        int[] at = new int[2];
        footer.getLocationInWindow(at);
        float x = at[0] + footer.getWidth() / 2f;
        float y = at[1] + footer.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 20 * i, 0));
        }
        list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + 80, 0));
        assertEquals(0, header.getVisiableHeight());

        pickClass(edu, 1);
        assertEquals("三年级(2)班", ((TextView) edu.findViewById(R.id.title)).getText().toString());
        AppRun.until("the empty list of the new class", 5000,
                () -> edu.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pupilSeesHomeworkWithTopicStates() {
        AppRun run = new AppRun();
        EduCloudActivity edu = open(run, "zhangxiaoming");
        HomeWorkItem item = homework(edu, "hw-1");
        assertEquals("6", item.getHomeworkStatus());
        assertEquals("6", item.getTopicList().get(1).getTopicStatus());
        assertEquals("1", item.getTopicList().get(1).getCorrectResult());
    }

    /**
     * The teacher picks a class and a deadline (the date wheel's days are real dates, also across the
     * turn of the year), checks the topics of the current lesson and assigns them; the program then
     * brings the teacher's own EduCloud home back to the front.
     */
    @Test
    public void teacherAssignsTheTopicsOfALessonAndIsBackOnTheirHome() throws Exception {
        AppRun run = new AppRun();
        EduCloudActivity edu = openClass(run, 0);
        AppRun.press(edu.findViewById(R.id.rbPulishAssignment));
        ArrangeHomeWorkActivity arrange = run.followTo(ArrangeHomeWorkActivity.class, 5000);
        ListView rows = (ListView) arrange.findViewById(R.id.listView1);
        AppRun.until("the classes and subjects", 5000, () -> rows.getAdapter() != null);
        AppRun.press(AppRun.row(rows, rows.getAdapter().getCount() - 1));
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView days = (WheelView) picker.findViewById(R.id.hour);
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        day.setLenient(false);
        for (int i = 0; i < days.getAdapter().getItemsCount(); i++) {
            day.parse(days.getAdapter().getItemYear(i) + "." + days.getAdapter().getItemTime(i).substring(0, 5));
        }
        AppRun.press(picker.findViewById(R.id.cancel));
        // a later day offers hours before 22: tomorrow at 10 o'clock is taken
        AppRun.press(AppRun.row(rows, rows.getAdapter().getCount() - 1));
        PopupWindow pick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        drag(pick.getContentView().findViewById(R.id.hour), -1);
        drag(pick.getContentView().findViewById(R.id.mins), 12);
        AppRun.press(pick.getContentView().findViewById(R.id.set));
        assertFalse("tomorrow at 10 o'clock is taken", pick.isShowing());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        String deadline = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 10:00:00";
        AppRun.press(AppRun.row(rows, 1));
        AppRun.press(arrange.findViewById(R.id.tv_next));
        ArrangeHomeworkDetailActivity detail = run.followTo(ArrangeHomeworkDetailActivity.class, 5000);
        ExpandableListView units = (ExpandableListView) detail.findViewById(R.id.expandableList);
        AppRun.until("the units", 5000, () -> units.getExpandableListAdapter() != null
                && units.getExpandableListAdapter().getGroupCount() == 2 && units.isGroupExpanded(0));
        View lesson = AppRun.row(units, 1);
        assertEquals(4, ((FlowLayout) lesson.findViewById(R.id.flowlayout)).getChildCount());
        assertFalse("确认布置 refuses while no topic is chosen", detail.findViewById(R.id.tv_comfor_buzhi).isEnabled());
        AppRun.press(lesson.findViewById(R.id.checkbox_selectall));
        int before = backend.store.table("eduHomework").size();
        AppRun.press(detail.findViewById(R.id.tv_comfor_buzhi));
        AppRun.until("the new homework", 5000, () -> backend.store.table("eduHomework").size() == before + 1);
        Map<String, Object> assigned = backend.store.table("eduHomework").get(before);
        assertEquals("2001", assigned.get("classId"));
        assertEquals("l-yw-1-1", assigned.get("lessonId"));
        assertEquals(deadline, assigned.get("endTime"));
        assertEquals(4, ((List<?>) assigned.get("topicIds")).size());
        assertEquals(2, backend.store.where("eduMyHomework", "homeworkId", assigned.get("homeworkId")).size());

        EduCloudActivity home = run.followTo(EduCloudActivity.class, 5000);
        assertTrue(AppRun.visibleTexts(home).contains("三年级(1)班"));
        assertEquals("王老师", UserInfo.singleInstance().getUserName());
        assertEquals("3001", UserInfo.singleInstance().getUserId());
        assertEquals("2001", UserInfo.singleInstance().getClassId());
        assertSame(edu, home);
        assertTrue(arrange.isDestroyed() && detail.isDestroyed());
        rowOf(home, (String) assigned.get("homeworkId"));
        // the pupils' scanned answers to these topics would go to this homework in the tests after this one
        backend.store.table("eduMyHomework").removeIf(my -> assigned.get("homeworkId").equals(my.get("homeworkId")));
        backend.store.table("eduHomework").remove(assigned);
    }
}
