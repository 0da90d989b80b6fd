package com.cylalix.app.educloud.studentsanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.app.educloud.EduCloudActivity;
import com.cylalix.app.educloud.EduCloudHomeTest;
import com.cylalix.app.educloud.EduCloudServer;
import com.cylalix.app.educloud.entity.TopicItem;
import com.cylalix.app.educloud.studentsanalysis.bean.KnowLedgePointAnalysisBean;
import com.cylalix.app.ui.widget.MyListView;
import com.cylalix.eduCloud.R;

import backend.Backend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;

/** Analysis: knowledge point rates per subject and unit; wrong questions grouped by unit. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = EduCloudServer.get();
    }

    static EduCloudActivity analysisTab(AppRun run, String account) {
        EduCloudActivity edu = EduCloudHomeTest.open(run, account);
        AppRun.press(edu.findViewById(R.id.rbAnalysis));
        AppRun.step();
        return edu;
    }

    @Test
    public void pupilSeesKnowledgePointRatesOfASubjectAndPicksAnotherUnit() {
        AppRun run = new AppRun();
        AppRun.press(analysisTab(run, "zhangxiaoming").findViewById(R.id.pointanalysis));
        SubjectKnowledgePointAnalysisActicity points = run.followTo(SubjectKnowledgePointAnalysisActicity.class, 5000);
        MyListView rows = (MyListView) points.findViewById(R.id.studentListView);
        AppRun.until("the knowledge points", 5000, () -> rows.getAdapter().getCount() == 3);
        assertEquals("语文三年级上册", ((TextView) points.findViewById(R.id.condition1Content)).getText().toString());
        assertEquals(View.VISIBLE, points.findViewById(R.id.ll_spider).getVisibility());
        assertEquals("词语", ((KnowLedgePointAnalysisBean) rows.getAdapter().getItem(2)).getKnowledgeName());
        assertEquals(0, ((KnowLedgePointAnalysisBean) rows.getAdapter().getItem(2)).getPointRate(1));

        AppRun.press(points.findViewById(R.id.condition2));
        SelectConditionActivity units = run.followTo(SelectConditionActivity.class, 5000);
        ListView list = (ListView) units.findViewById(R.id.mListView);
        AppRun.until("the units", 5000, () -> list.getAdapter().getCount() == 2);
        AppRun.press(AppRun.row(list, 1));
        assertTrue(units.isFinishing());
        shadowOf(points).receiveResult(units.getIntent(), shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
        AppRun.until("the points of the second unit", 5000, () -> rows.getAdapter().getCount() == 1);
        assertEquals("第二单元 金秋时节", ((TextView) points.findViewById(R.id.condition2Content)).getText().toString());
        assertEquals(View.GONE, points.findViewById(R.id.ll_spider).getVisibility());

        // another subject: its own first unit and that unit's points
        pick(run, points, R.id.condition1, 1);
        assertEquals("数学三年级上册", ((TextView) points.findViewById(R.id.condition1Content)).getText().toString());
        AppRun.until("the first unit of the new subject", 5000,
                () -> "第一单元 时、分、秒".equals(((TextView) points.findViewById(R.id.condition2Content)).getText().toString()));
        AppRun.until("the points of that unit", 5000, () -> rows.getAdapter().getCount() == 1
                && "秒的认识".equals(((KnowLedgePointAnalysisBean) rows.getAdapter().getItem(0)).getKnowledgeName()));
    }

    @Test
    public void pupilOpensTheWrongQuestionsOfASubjectByUnit() {
        AppRun run = new AppRun();
        AppRun.press(analysisTab(run, "zhangxiaoming").findViewById(R.id.mistakebooks));
        StudentsSubjectListActicity subjects = run.followTo(StudentsSubjectListActicity.class, 5000);
        ListView list = (ListView) subjects.findViewById(R.id.mListView);
        AppRun.until("the subjects", 5000, () -> list.getAdapter().getCount() == 1);
        AppRun.press(AppRun.row(list, 0));
        WrongQuestionActivity wrong = run.followTo(WrongQuestionActivity.class, 5000);
        ExpandableListView units = (ExpandableListView) wrong.findViewById(R.id.expandableList);
        AppRun.until("the units", 5000, () -> units.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("语文错题", ((TextView) wrong.findViewById(R.id.title)).getText().toString());
        TopicItem topic = (TopicItem) units.getExpandableListAdapter().getChild(0, 0);
        assertEquals("t-102", topic.getTopicId());
    }

    /** Picks the row of a condition screen opened by the clicked view and hands the choice back. */
    static void pick(AppRun run, android.app.Activity screen, int condition, int row) {
        AppRun.press(screen.findViewById(condition));
        SelectConditionActivity select = run.followTo(SelectConditionActivity.class, 5000);
        ListView list = (ListView) select.findViewById(R.id.mListView);
        AppRun.until("the choices", 5000, () -> list.getAdapter().getCount() > row);
        AppRun.press(AppRun.row(list, row));
        shadowOf(screen).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    public void teacherSeesTheClassRatesAndAPupilsBesideThem() {
        AppRun run = new AppRun();
        AppRun.press(analysisTab(run, "wanglaoshi").findViewById(R.id.pointanalysis));
        StudentsAnalysisFirstActicity points = run.followTo(StudentsAnalysisFirstActicity.class, 5000);
        pick(run, points, R.id.condition1, 0);
        pick(run, points, R.id.condition2, 0);
        MyListView classRows = (MyListView) points.findViewById(R.id.classListView);
        AppRun.until("the class rates", 5000, () -> classRows.getAdapter().getCount() == 3);
        assertEquals(View.GONE, points.findViewById(R.id.studentChart).getVisibility());
        pick(run, points, R.id.lly_choose_student, 0);
        MyListView pupilRows = (MyListView) points.findViewById(R.id.studentListView);
        AppRun.until("the pupil's rates", 5000, () -> pupilRows.getAdapter().getCount() == 3);
        assertEquals("张小明", ((TextView) points.findViewById(R.id.studentName)).getText().toString());
        KnowLedgePointAnalysisBean last = (KnowLedgePointAnalysisBean) pupilRows.getAdapter().getItem(2);
        assertEquals("词语", last.getKnowledgeName());
        assertEquals(0, last.getPointRate(1));
    }
}
