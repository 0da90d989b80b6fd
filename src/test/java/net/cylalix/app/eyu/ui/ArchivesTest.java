package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

import backend.Backend;

import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.ui.archives.ArchivesActivity;
import net.cylalix.app.eyu.ui.archives.ArchivesDetailActivity;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppRun;

/** Part I: the class circle from the Discovery portal: feed, detail, messages, publishing, sharing, words, timeline, school show. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Signs in and opens 成长档案 in the Discovery portal. */
    static ArchivesActivity circle(AppRun run, String account) throws Exception {
        MainActivity main = LoginActivityTest.logIn(run, account, "123456");
        WebView web = AppsTest.portal(main);
        String page = AppsTest.get(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppsTest.link(page, "native_820"));
        return run.followTo(ArchivesActivity.class, 5000);
    }

    static ListView feed(android.app.Activity screen) {
        return ((ArchivesPullToRefreshAutoLoadListView) screen.findViewById(R.id.listView1)).getRefreshableView();
    }

    static boolean shows(ListView list, String id) {
        android.widget.Adapter adapter = HomeworkTest.adapter(list);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (id.equals(((ArchivesShow) adapter.getItem(i)).getId())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void teacherReadsTheFeedThenCommentsAndPraisesAPost() throws Exception {
        AppRun run = new AppRun();
        ArchivesActivity circle = circle(run, "wanglaoshi");
        ListView list = feed(circle);
        AppRun.until("the class posts", 10000, () -> shows(list, "9101") && shows(list, "9102"));
        assertTrue(AppRun.visibleTexts(list).contains("今天班里组织了春游，同学们玩得很开心。"));

        item(list, "9101").performClick();
        ArchivesDetailActivity detail = run.followTo(ArchivesDetailActivity.class, 5000);
        AppRun.until("the comments", 10000, () -> AppRun.visibleTexts(detail).toString().contains("孩子们玩得真开心！"));
        detail.findViewById(R.id.archives_detail_comment_btn).performClick();
        ((EditText) detail.findViewById(R.id.et_comment)).setText("谢谢老师的照片");
        detail.findViewById(R.id.btn_send).performClick();
        AppRun.until("the comment on the server", 10000, () -> backend.store.where("groupUpComments", "groupUpshowId", "9101").size() == 2);
        assertEquals("3001", last("groupUpComments").get("personId"));
        detail.findViewById(R.id.archives_detail_love_btn).performClick();
        AppRun.until("the praise on the server", 10000, () -> backend.store.where("groupUpPraises", "groupUpshowId", "9101").size() == 2);
        assertEquals("王老师", last("groupUpPraises").get("personName"));
        AppRun.until("the comment shown", 10000, () -> AppRun.visibleTexts(detail).toString().contains("谢谢老师的照片"));
    }

    static Map<String, Object> last(String table) {
        List<Map<String, Object>> rows = backend.store.table(table);
        return rows.get(rows.size() - 1);
    }

    /** The row of the list that shows a post, as the list makes it. */
    static View item(ListView list, String id) {
        android.widget.Adapter adapter = HomeworkTest.adapter(list);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (id.equals(((ArchivesShow) adapter.getItem(i)).getId())) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError(id);
    }
}
