package com.cylalix.eschoolbag.teachercontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.eschoolbag.teachercontroller.R;
import com.cylalix.eschoolbag.teachercontroller.adapter.WrittingAdapter;
import com.cylalix.eschoolbag.teachercontroller.eventdata.EventChooseName;
import com.cylalix.eschoolbag.teachercontroller.fragment.WrittingFragment;
import com.cylalix.eschoolbag.teachercontroller.globle.OptType;
import com.ypy.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import classroom.Classroom;
import start.AppRun;

/** PPT pages, the picked pupil, written works and board videos, driven from the controller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BoardWorksTest {
    private Classroom classroom;
    private AppRun run;
    private TeacherControllerActivity controller;

    /** The picked pupil's name as the program posts it (no screen shows it). */
    public static class PickedNames {
        final List<String> names = new CopyOnWriteArrayList<String>();

        public void onEventMainThread(EventChooseName event) {
            names.add(event.getName());
        }
    }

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
    public void pptPagesTurnOnThePc() throws Exception {
        AppRun.press(controller.findViewById(R.id.tv_mode_ppt));
        View ppt = controller.findViewById(R.id.control_ppt_view);
        TextView page = ppt.findViewById(R.id.tv_pageindex);
        ClassroomRun.until(() -> page.getText().toString().equals("1/12"));
        AppRun.press(ppt.findViewById(R.id.btn_nextpage));
        ClassroomRun.until(() -> page.getText().toString().equals("2/12"));
        assertEquals(-1, classroom.awaitCommand(591, 5000).getAsJsonObject("params").get("switchPPTIndex").getAsInt());
        AppRun.press(ppt.findViewById(R.id.btn_lastpage));
        ClassroomRun.until(() -> page.getText().toString().equals("1/12"));
        assertEquals(1, classroom.pptPage());
    }

    @Test
    public void thePickedPupilComesFromThePcsPickWindow() throws Exception {
        PickedNames picked = new PickedNames();
        EventBus.getDefault().register(picked);
        ClassroomRun.press(controller, OptType.RANDOM);
        ClassroomRun.until(() -> picked.names.size() == 1);
        assertEquals(nameOf(classroom.picked()), picked.names.get(0));
        ClassroomRun.press(controller, OptType.RANDOM_END);
        assertNotNull(classroom.awaitCommand(552, 5000));
        assertFalse(classroom.isPickOpen());
    }

    @Test
    public void worksAreCollectedPerQuestion() throws Exception {
        WrittingGetActivity works = openWorks();
        collect(works, 1, "s1");
        collect(works, 2);
        ViewPager pager = works.findViewById(R.id.pager);
        assertEquals("第2题", pager.getAdapter().getPageTitle(1));
        ClassroomRun.until(() -> group(works, 1, 0) != null);
        assertEquals(R.drawable.ic_stu_mon_name_select, background(group(works, 0, 0), 0));
        assertEquals(R.drawable.ic_stu_mon_name_normal, background(group(works, 1, 0), 0));
        assertEquals(R.drawable.ic_stu_mon_name_normal, background(group(works, 0, 0), 1));
    }

    @Test
    public void aHandedInWorkIsEnlargedAndPutOnTheBoard() throws Exception {
        WrittingGetActivity works = openWorks();
        collect(works, 1, "s1", "s2");
        ClassroomRun.until(() -> group(works, 0, 0) != null);
        AppRun.press(AppRun.row(group(works, 0, 0), 0));
        assertEquals("s1", classroom.awaitCommand(3, 5000).getAsJsonObject("params").get("SelectedStudentId").getAsString());
        WorksOfAmplificationActivity zoom = run.followTo(WorksOfAmplificationActivity.class, 5000);
        assertEquals("张三 第一组", ((TextView) zoom.findViewById(R.id.stu_name)).getText().toString());
        AppRun.press(zoom.findViewById(R.id.next));
        assertNotNull(classroom.awaitCommand(572, 5000));
        assertEquals("s2", classroom.zoomed());
        AppRun.press(zoom.findViewById(R.id.mapToBoard_btn));
        assertNotNull(classroom.awaitCommand(570, 5000));
        TextView boardPage = controller.findViewById(R.id.control_board_view).findViewById(R.id.tv_pageindex);
        ClassroomRun.until(() -> boardPage.getText().toString().equals("2/2"));
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void aVideoOnTheBoardIsPlayedFromThePhone() throws Exception {
        View video = controller.findViewById(R.id.control_board_view).findViewById(R.id.btn_video);
        classroom.insertVideo("课文朗读");
        ClassroomRun.until(video::isEnabled);
        AppRun.press(video);
        ActivityController<VideoControlActivity> screen = Robolectric.buildActivity(VideoControlActivity.class,
                shadowOf(controller).getNextStartedActivity()).setup();
        ListView list = screen.get().findViewById(R.id.lv_control_list);
        ClassroomRun.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("课文朗读", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_video_name)).getText().toString());
        assertNotNull(classroom.awaitCommand(616, 5000));
        AppRun.press(screen.get().findViewById(R.id.iv_control_play));
        ClassroomRun.until(() -> classroom.boardItems().get(0).get("playerStatus").equals(1));
        long played = System.currentTimeMillis();
        ClassroomRun.until(() -> System.currentTimeMillis() - played > 300);
        AppRun.press(screen.get().findViewById(R.id.iv_control_max));
        ClassroomRun.until(() -> classroom.boardItems().get(0).get("isFullScreen").equals("true"));
        AppRun.press(screen.get().findViewById(R.id.left_back));
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        ClassroomRun.until(() -> classroom.boardItems().get(0).get("playerStatus").equals(2)
                && classroom.boardItems().get(0).get("isFullScreen").equals("false"));
    }

    private String nameOf(String studentId) {
        for (Map<String, String> student : classroom.students) {
            if (student.get("sId").equals(studentId)) {
                return student.get("sName");
            }
        }
        return null;
    }

    private WrittingGetActivity openWorks() throws Exception {
        ClassroomRun.press(controller, OptType.VIEW);
        WrittingGetActivity works = run.followTo(WrittingGetActivity.class, 5000);
        TextView collect = works.findViewById(R.id.writting_get);
        ClassroomRun.until(() -> collect.getText().toString().equals("新增一题"));
        return works;
    }

    /** Adds the given question, has the pupils hand in to it, and stops collecting. */
    private void collect(WrittingGetActivity works, int question, String... pupils) throws Exception {
        TextView collect = works.findViewById(R.id.writting_get);
        ViewPager pager = works.findViewById(R.id.pager);
        AppRun.press(collect);
        assertNotNull(classroom.awaitCommand(2, 5000));
        ClassroomRun.until(() -> pager.getAdapter().getCount() == question);
        for (String pupil : pupils) {
            classroom.handIn(pupil);
            ClassroomRun.until(() -> "收到学生提交作品信息".equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
        AppRun.press(collect);
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_ok));
        assertNotNull(classroom.awaitCommand(4, 5000));
        ClassroomRun.until(() -> collect.getText().toString().equals("新增一题"));
    }

    /** The pupils of a group on a question's page, once the page is shown. */
    private GridView group(WrittingGetActivity works, int question, int group) {
        ViewPager pager = works.findViewById(R.id.pager);
        WrittingFragment page = (WrittingFragment) ((WrittingAdapter) pager.getAdapter()).getItem(question);
        if (page.getView() == null) {
            return null;
        }
        ListView groups = page.getView().findViewById(R.id.group_listview);
        return AppRun.row(groups, group).findViewById(R.id.grid_view);
    }

    private int background(GridView pupils, int index) {
        View tile = pupils.getAdapter().getView(index, null, pupils);
        return shadowOf(tile.findViewById(R.id.stu_item_layout).getBackground()).getCreatedFromResId();
    }
}
