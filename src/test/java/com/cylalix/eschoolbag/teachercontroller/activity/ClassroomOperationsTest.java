package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.cylalix.eschoolbag.teachercontroller.media.video.UserVideoRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import classroom.Classroom;
import start.AppRun;

/** The operation grid's other jobs, driven from the controller screen against the classroom PC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassroomOperationsTest {
    private Classroom classroom;
    private AppRun run;
    private TeacherControllerActivity controller;

    @Before
    public void setUp() throws Exception {
        classroom = ClassroomRun.classroom();
        run = new AppRun();
        controller = ClassroomRun.controller(run, classroom);
    }

    @After
    public void tearDown() throws Exception {
        ClassroomRun.leave(classroom);
    }

    @Test
    public void gridSendsPptPickAndDemonstration() throws Exception {
        AppRun.press(controller.findViewById(R.id.tv_mode_ppt));
        assertNotNull(classroom.awaitCommand(590, 5000));
        ClassroomRun.press(controller, OptType.RANDOM);
        assertNotNull(classroom.awaitCommand(551, 5000));
        ClassroomRun.press(controller, OptType.DEMO);
        assertNotNull(classroom.awaitCommand(110, 5000));
        AllStudentMonitoringActivity monitor = run.followTo(AllStudentMonitoringActivity.class, 5000);
        assertNotNull(classroom.awaitCommand(110, 5000).getAsJsonObject("params").get("Response"));
        AppRun.press(monitor.findViewById(R.id.left_back));
        assertNotNull(classroom.awaitCommand(113, 5000));
    }

    @Test
    public void groupScoringAddsAGroupOnThePc() throws Exception {
        ClassroomRun.press(controller, OptType.SCORE);
        ScoringActivity scoring = run.followTo(ScoringActivity.class, 5000);
        ListView list = scoring.findViewById(R.id.lv_score);
        ClassroomRun.until(() -> list.getAdapter().getCount() == 3);
        AppRun.press(AppRun.row(list, 0).findViewById(R.id.iv_group_add_score));
        ClassroomRun.until(() -> classroom.groupAwards().get(0) == 1);
        AppRun.press(AppRun.row(list, 2).findViewById(R.id.iv_add));
        ClassroomRun.until(() -> classroom.groupAwards().size() == 3);
    }

    @Test
    public void timerRunsOnThePcUntilItsTimeIsUp() throws Exception {
        ClassroomRun.press(controller, OptType.TIMER);
        TimerActivity timer = run.followTo(TimerActivity.class, 5000);
        ViewGroup wheel = timer.findViewById(R.id.time_view);
        ((NumberPicker) wheel.getChildAt(2)).setValue(1);
        AppRun.press(timer.findViewById(R.id.start_time));
        assertEquals(1, classroom.awaitCommand(520, 5000).getAsJsonObject("params").get("Sec").getAsInt());
        TextView tips = timer.findViewById(R.id.tv_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        ClassroomRun.until(() -> tips.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void backRightAfterPlayingATakenVideoKeepsTheScreen() throws Exception {
        ClassroomRun.press(controller, OptType.VIDEO);
        TakeVideoActivity take = run.followTo(TakeVideoActivity.class, 5000);
        UserVideoRecordActivity recorder = run.followTo(UserVideoRecordActivity.class, 5000);
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.3gp");
        Files.write(video.toPath(), new byte[4096]);
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        shadowOf(take).receiveResult(recorder.getIntent(), shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        View play = take.findViewById(R.id.paly_btn);
        AppRun.press(play);
        AppRun.press(take.findViewById(R.id.left_back));
        assertEquals(View.VISIBLE, play.getVisibility());
        AppRun.press(take.findViewById(R.id.left_back));
        assertTrue(take.isFinishing());
    }

    @Test
    public void quizAndWorksOpenTheirScreensWhenThePcAgrees() throws Exception {
        ClassroomRun.press(controller, OptType.ANSWER);
        assertNotNull(classroom.awaitCommand(580, 5000));
        InteractAnswerActivity quiz = run.followTo(InteractAnswerActivity.class, 5000);
        TextView start = quiz.findViewById(R.id.rank_start_answer);
        View round = quiz.findViewById(R.id.rank_answer_num_one);
        assertNotNull(classroom.awaitCommand(580, 5000));
        long opened = System.currentTimeMillis();
        ClassroomRun.until(() -> System.currentTimeMillis() - opened > 500);
        AppRun.press(quiz.findViewById(R.id.rank_type_num));
        assertEquals(2, classroom.awaitCommand(581, 5000).getAsJsonObject("params").get("QuestionType").getAsInt());
        AppRun.press(start);
        assertNotNull(classroom.awaitCommand(582, 5000));
        AppRun.press(start);
        assertNotNull(classroom.awaitCommand(583, 5000));
        ClassroomRun.until(() -> round.getVisibility() == View.VISIBLE);
        assertEquals("重新作答", start.getText().toString());
        AppRun.press(quiz.findViewById(R.id.rank_answer_three));
        assertEquals("3", classroom.awaitCommand(584, 5000).getAsJsonObject("params").get("rightAnswer").getAsString());
        AppRun.press(start);
        assertNotNull(classroom.awaitCommand(585, 5000));
        AppRun.press(round);
        assertEquals(1, classroom.awaitCommand(586, 5000).getAsJsonObject("params").get("answertimes").getAsInt());
        AppRun.press(quiz.findViewById(R.id.interact_answer_top).findViewById(R.id.left_back));
        run.follow(500);
        ClassroomRun.press(controller, OptType.VIEW);
        assertNotNull(classroom.awaitCommand(7, 5000));
        run.followTo(WrittingGetActivity.class, 5000);
    }
}
