package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.baidu.cloud.BosClientFactory;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.resources.ResourcesChooseCourseActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesClassficationChooseActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailDefaultActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import start.AppRun;

/** The Resources tab, the cloud disk and attaching resources, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ResourcesFragment resourcesTab(MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppRun.until("the Resources tab", 10000, () -> ResourcesFragment.self != null && ResourcesFragment.self.getCurChapterId() != null);
        return ResourcesFragment.self;
    }

    static List<ResInfo> page(ResourcesFragment tab, int index) {
        Fragment[] pages = field(tab, "mFragments");
        return field(pages[index], "mResList");
    }

    static Map<String, Object> row(String table, String key, String value) {
        return backend.store.find(table, key, value);
    }

    @Test
    public void teacherBrowsesResourcesThenRenamesMovesAndSharesOne() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        ResourcesFragment tab = resourcesTab(main);
        assertEquals("7101", tab.getCurChapterId());
        AppRun.until("my resources", 10000, () -> page(tab, 0).size() == 1);
        tab.changePaper(1);
        AppRun.until("shared resources", 10000, () -> page(tab, 1).size() == 1);
        assertEquals("秒的认识课件.pptx", page(tab, 1).get(0).title);
        tab.changePaper(2);
        AppRun.until("top resources", 10000, () -> page(tab, 2).size() == 1);
        assertEquals("8211", page(tab, 2).get(0).resId);

        tab.changePaper(0);
        Fragment mine = ((Fragment[]) field(tab, "mFragments"))[0];
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) mine.getView().findViewById(R.id.listView)).getRefreshableView();
        list.performItemClick(null, 1, 1);
        ResourcesDetailDefaultActivity detail = run.followTo(ResourcesDetailDefaultActivity.class, 5000);
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof net.cylalix.app.eyu.ui.resources.ResourcesDetailImageFragment);

        detail.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("秒针图");
        rename.findViewById(R.id.btn_ok).performClick();
        AppRun.until("the new name", 10000, () -> "秒针图".equals(row("resCourses", "resId", "8111").get("title")));

        detail.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share).performClick();
        AppRun.until("the share", 10000, () -> "1".equals(row("resCourses", "resId", "8111").get("isShare")));

        detail.findViewById(R.id.btn_move).performClick();
        ResourcesChooseCourseActivity move = run.followTo(ResourcesChooseCourseActivity.class, 5000);
        ListView chapters = (ListView) move.findViewById(R.id.listView);
        chapters.performItemClick(chapters.getAdapter().getView(chapters.getAdapter().getCount() - 1, null, chapters),
                chapters.getAdapter().getCount() - 1, 0);
        move.findViewById(R.id.btn_move).performClick();
        AppRun.until("the move", 10000, move::isFinishing);
        assertEquals("7103", row("resCourses", "resId", "8111").get("chapterId"));

        tab.getView().findViewById(R.id.layout_chapter2).performClick();
        ListView bar = (ListView) ((PopupWindow) field(tab, "selectChapterDialog")).getContentView().findViewById(R.id.list_view);
        bar.performItemClick(bar.getAdapter().getView(1, null, bar), 1, 1);
        assertEquals("7103", tab.getCurChapterId());
        AppRun.until("the moved resource in its chapter", 10000, () -> page(tab, 0).size() == 1 && "秒针图".equals(page(tab, 0).get(0).title));
    }

    @Test
    public void teacherClassifiesAndUploadsAFileThroughBos() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        resourcesTab(main);
        EyuPreference.I().putString(BosClientFactory.KEY_ACCESS_KEY, "ak");
        EyuPreference.I().putString(BosClientFactory.KEY_SECRET_KEY, "sk");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "钟表教案.docx");
        byte[] bytes = "一分钟有六十秒".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        ArrayList<String> files = new ArrayList<String>();
        files.add(file.getPath());
        ResourcesClassficationChooseActivity choose = run.start(new Intent(main, ResourcesClassficationChooseActivity.class)
                .putStringArrayListExtra("fileList", files));
        ListView types = (ListView) choose.findViewById(R.id.listView);
        AppRun.until("the classifications", 10000, () -> types.getAdapter().getCount() == 3);
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        choose.findViewById(R.id.btn_upload).performClick();
        AppRun.until("the resource on the server", 20000, () -> row("resCourses", "title", "钟表教案.docx") != null);
        Map<String, Object> res = row("resCourses", "title", "钟表教案.docx");
        assertEquals("rt2", res.get("classfiitonId"));
        assertEquals("7101", res.get("chapterId"));
        assertArrayEquals(bytes, backend.file(String.valueOf(res.get("downUrl"))));
    }
}
