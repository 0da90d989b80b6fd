package com.cylalix.app.educloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.app.educloud.arrangehomework.ArrangeHomeWorkActivity;
import com.cylalix.app.educloud.arrangehomework.ArrangeHomeworkDetailActivity;
import com.cylalix.app.educloud.arrangehomework.bean.TimeBean;
import com.cylalix.app.educloud.entity.HomeWorkItem;
import com.cylalix.app.testActivity;
import com.cylalix.app.ui.widget.listviewex.XListView;
import com.cylalix.eduCloud.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import start.AppRun;

/** EduCloud home from the part's entry screen: class picker, homework lists, assigning homework. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EduCloudHomeTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = EduCloudServer.get();
    }

    /** Opens EduCloud as the member in the given row of the entry screen. */
    public static EduCloudActivity open(AppRun run, int row) {
        testActivity entry = run.start(new Intent(RuntimeEnvironment.getApplication(), testActivity.class));
        ListView members = (ListView) entry.findViewById(R.id.ulistview);
        members.performItemClick(null, row, row);
        return run.followTo(EduCloudActivity.class, 5000);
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

    @Test
    public void teacherSeesTheClassHomeworkAndPicksAnotherClass() {
        AppRun run = new AppRun();
        EduCloudActivity edu = open(run, 0);
        HomeWorkItem item = homework(edu, "hw-1");
        assertEquals("第1课 大青树下的小学", item.getHomeworkName());
        assertEquals("1", item.getSubmitedtotal());
        assertEquals("1", item.getNosubmitedtotal());

        edu.findViewById(R.id.title).performClick();
        ListView classes = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listView_class);
        assertEquals(2, classes.getAdapter().getCount());
        classes.performItemClick(null, 1, 1);
        assertEquals("三年级(2)班", ((TextView) edu.findViewById(R.id.title)).getText().toString());
        AppRun.until("the empty list of the new class", 5000,
                () -> edu.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pupilSeesHomeworkWithTopicStates() {
        AppRun run = new AppRun();
        EduCloudActivity edu = open(run, 1);
        HomeWorkItem item = homework(edu, "hw-1");
        assertEquals("6", item.getHomeworkStatus());
        assertEquals("6", item.getTopicList().get(1).getTopicStatus());
        assertEquals("1", item.getTopicList().get(1).getCorrectResult());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teacherAssignsTheTopicsOfALessonToAClass() throws Exception {
        AppRun run = new AppRun();
        EduCloudActivity edu = open(run, 0);
        edu.findViewById(R.id.rbPulishAssignment).performClick();
        ArrangeHomeWorkActivity arrange = run.followTo(ArrangeHomeWorkActivity.class, 5000);
        java.lang.reflect.Field days = ArrangeHomeWorkActivity.class.getDeclaredField("timebean1");
        days.setAccessible(true);
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        day.setLenient(false);
        for (TimeBean time : (List<TimeBean>) days.get(arrange)) {
            day.parse(time.getYear() + "." + time.getTime().substring(0, 5));
        }
        ListView rows = (ListView) arrange.findViewById(R.id.listView1);
        AppRun.until("the classes and subjects", 5000, () -> rows.getAdapter() != null);
        rows.performItemClick(null, 1, 1);
        AppRun.step();
        rows.getAdapter().getView(1, null, rows);
        arrange.findViewById(R.id.tv_next).performClick();
        ArrangeHomeworkDetailActivity detail = run.followTo(ArrangeHomeworkDetailActivity.class, 5000);
        ExpandableListView units = (ExpandableListView) detail.findViewById(R.id.expandableList);
        AppRun.until("the units", 5000, () -> units.getExpandableListAdapter() != null
                && units.getExpandableListAdapter().getGroupCount() == 2 && units.isGroupExpanded(0));
        View lesson = units.getExpandableListAdapter().getChildView(0, 0, false, null, units);
        lesson.findViewById(R.id.checkbox_selectall).performClick();
        int before = backend.store.table("eduHomework").size();
        detail.findViewById(R.id.tv_comfor_buzhi).performClick();
        AppRun.until("the new homework", 5000, () -> backend.store.table("eduHomework").size() == before + 1);
        Map<String, Object> assigned = backend.store.table("eduHomework").get(before);
        assertEquals("2001", assigned.get("classId"));
        assertEquals("l-yw-1-1", assigned.get("lessonId"));
        assertEquals(4, ((List<?>) assigned.get("topicIds")).size());
        assertEquals(2, backend.store.where("eduMyHomework", "homeworkId", assigned.get("homeworkId")).size());
    }
}
