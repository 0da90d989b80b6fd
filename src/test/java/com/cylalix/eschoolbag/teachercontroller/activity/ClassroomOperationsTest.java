package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cylalix.eschoolbag.service.mainsocket.MainSocket;
import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import classroom.Classroom;

/** The operation grid's other jobs, driven from the controller screen against the classroom PC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassroomOperationsTest {
    private Classroom classroom;
    private TeacherControllerActivity controller;

    @Before
    public void setUp() throws Exception {
        classroom = Wait.classroom();
        controller = Wait.controller(classroom);
        Wait.until(() -> MainSocket.getSocket().isConnected());
    }

    @After
    public void tearDown() {
        Wait.leave(classroom);
    }

    @Test
    public void gridSendsPptPickAndDemonstration() throws Exception {
        EventBus.getDefault().post(OptType.PPT);
        assertNotNull(classroom.awaitCommand(590, 5000));
        EventBus.getDefault().post(OptType.RANDOM);
        assertNotNull(classroom.awaitCommand(551, 5000));
        EventBus.getDefault().post(OptType.DEMO);
        assertNotNull(classroom.awaitCommand(110, 5000));
        Wait.until(() -> {
            Intent next = shadowOf(controller).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(AllStudentMonitoringActivity.class.getName());
        });
        assertNotNull(classroom.awaitCommand(110, 5000).getAsJsonObject("params").get("Response"));
    }

    @Test
    public void groupScoringAddsAGroupOnThePc() throws Exception {
        EventBus.getDefault().post(OptType.SCORE);
        Wait.until(() -> true);
        Intent open = shadowOf(controller).getNextStartedActivity();
        assertEquals(ScoringActivity.class.getName(), open.getComponent().getClassName());
        ScoringActivity scoring = Robolectric.buildActivity(ScoringActivity.class, open).setup().get();
        ListView list = scoring.findViewById(R.id.lv_score);
        Wait.until(() -> list.getAdapter().getCount() == 3);
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_group_add_score).performClick();
        Wait.until(() -> classroom.groupAwards().get(0) == 1);
        list.getAdapter().getView(2, null, list).findViewById(R.id.iv_add).performClick();
        Wait.until(() -> classroom.groupAwards().size() == 3);
    }

    @Test
    public void timerRunsOnThePcUntilItsTimeIsUp() throws Exception {
        EventBus.getDefault().post(OptType.TIMER);
        Wait.until(() -> true);
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class,
                shadowOf(controller).getNextStartedActivity()).setup().get();
        ViewGroup wheel = timer.findViewById(R.id.time_view);
        ((NumberPicker) wheel.getChildAt(2)).setValue(1);
        timer.findViewById(R.id.start_time).performClick();
        assertEquals(1, classroom.awaitCommand(520, 5000).getAsJsonObject("params").get("Sec").getAsInt());
        TextView tips = timer.findViewById(R.id.tv_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        Wait.until(() -> tips.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void quizAndWorksOpenTheirScreensWhenThePcAgrees() throws Exception {
        EventBus.getDefault().post(OptType.ANSWER);
        assertNotNull(classroom.awaitCommand(580, 5000));
        Wait.until(() -> {
            Intent next = shadowOf(controller).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(InteractAnswerActivity.class.getName());
        });
        InteractAnswerActivity quiz = Robolectric.buildActivity(InteractAnswerActivity.class,
                shadowOf(controller).getNextStartedActivity()).setup().get();
        TextView start = quiz.findViewById(R.id.rank_start_answer);
        View round = quiz.findViewById(R.id.rank_answer_num_one);
        assertNotNull(classroom.awaitCommand(580, 5000));
        long opened = System.currentTimeMillis();
        Wait.until(() -> System.currentTimeMillis() - opened > 500);
        start.performClick();
        assertNotNull(classroom.awaitCommand(582, 5000));
        start.performClick();
        assertNotNull(classroom.awaitCommand(583, 5000));
        Wait.until(() -> round.getVisibility() == View.VISIBLE);
        assertEquals("重新作答", start.getText().toString());
        EventBus.getDefault().post(OptType.VIEW);
        assertNotNull(classroom.awaitCommand(7, 5000));
        Wait.until(() -> {
            Intent next = shadowOf(controller).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(WrittingGetActivity.class.getName());
        });
    }
}
