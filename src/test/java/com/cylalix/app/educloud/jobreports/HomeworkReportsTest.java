package com.cylalix.app.educloud.jobreports;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.app.educloud.EduCloudActivity;
import com.cylalix.app.educloud.EduCloudHomeTest;
import com.cylalix.app.educloud.EduCloudServer;
import com.cylalix.app.educloud.jobreports.fragment.CorrectingSituationFragment;
import com.cylalix.app.ui.widget.FlowLayout;
import com.cylalix.eduCloud.R;

import backend.Backend;
import backend.EduCloudEndpoints;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppRun;

/** Homework reports: the class report, its completion (submitted, corrected) and one pupil's answers. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkReportsTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = EduCloudServer.get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The teacher's class report of homework hw-1, opened from the EduCloud home. */
    static JobReportsActivity classReport(AppRun run) {
        EduCloudActivity edu = EduCloudHomeTest.openClass(run, 0);
        EduCloudHomeTest.pressHomework(edu, "hw-1");
        JobReportsActivity report = run.followTo(JobReportsActivity.class, 5000);
        AppRun.until("the class report", 5000, () -> text(report, R.id.tv_homeworkname).length() > 0);
        return report;
    }

    @Test
    public void teacherReadsTheClassReportCompletionAndAPupilsAnswers() {
        AppRun run = new AppRun();
        JobReportsActivity report = classReport(run);
        assertEquals("部分提交", text(report, R.id.tv_rigth_rate));
        assertEquals("批改3道/共3道", text(report, R.id.tv_corrected_topic));
        assertEquals("未提交：1", text(report, R.id.tv_nosubmittotal));
        assertEquals(2, ((FlowLayout) report.findViewById(R.id.fl_choose)).getChildCount());

        AppRun.press(report.findViewById(R.id.rly_completion));
        CompletionHapActivity completion = run.followTo(CompletionHapActivity.class, 5000);
        LinearLayout submitted = (LinearLayout) completion.findViewById(R.id.lly_yi_tijiao);
        AppRun.until("the submitted pupils", 5000, () -> submitted.getChildCount() == 1);
        AppRun.press(completion.findViewById(R.id.rly_tijiao));
        assertEquals("张小明", ((TextView) submitted.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("1", text(completion, R.id.tv_wei_tijiao_number));

        AppRun.press(completion.findViewById(R.id.rb_pigai));
        AppRun.until("the corrected pupils", 5000, () -> {
            Fragment shown = completion.getSupportFragmentManager().findFragmentById(R.id.fly_container);
            return shown instanceof CorrectingSituationFragment && shown.isVisible()
                    && ((LinearLayout) shown.getView().findViewById(R.id.lly_yi_tijiao)).getChildCount() == 1;
        });
        View corrected = completion.getSupportFragmentManager().findFragmentById(R.id.fly_container).getView();
        assertEquals("0", ((TextView) corrected.findViewById(R.id.tv_wei_tijiao_number)).getText().toString());
        AppRun.press(corrected.findViewById(R.id.rly_tijiao));
        AppRun.press(((LinearLayout) corrected.findViewById(R.id.lly_yi_tijiao)).getChildAt(0).findViewById(R.id.iv_student_r));
        StudentJobReportsActivity pupil = run.followTo(StudentJobReportsActivity.class, 5000);
        AppRun.until("the pupil's report", 5000, () -> text(pupil, R.id.tv_homeworkname).length() > 0);
        assertEquals("67", text(pupil, R.id.tv_rigth_rate));
        assertEquals(2, ((FlowLayout) pupil.findViewById(R.id.fl_choose)).getChildCount());
    }

    @Test
    public void aSubmittedListThatFailsAfterTheTeacherTurnedToCorrectionIsDropped() throws Exception {
        AppRun run = new AppRun();
        JobReportsActivity report = classReport(run);
        CountDownLatch answer = new CountDownLatch(1);
        AtomicInteger failed = new AtomicInteger();
        backend.route("/yxa-app/teacher/homeworkComplateDetail", r -> {
            answer.await();
            failed.incrementAndGet();
            return null;
        });
        try {
            AppRun.press(report.findViewById(R.id.rly_completion));
            CompletionHapActivity completion = run.followTo(CompletionHapActivity.class, 5000);
            AppRun.until("the loading dialog", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // the teacher backs out of the loading dialog and turns to the corrections before the submitted list fails
            ShadowDialog.getLatestDialog().onBackPressed();
            AppRun.press(completion.findViewById(R.id.rb_pigai));
            answer.countDown();
            AppRun.until("both lists failed", 5000, () -> failed.get() == 2
                    && "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            Thread.sleep(500);
            AppRun.step();
        } finally {
            answer.countDown();
            EduCloudEndpoints.register(backend);
        }
    }
}
