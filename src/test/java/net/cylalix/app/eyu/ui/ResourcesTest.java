package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.ResourcesEndpoints;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.db.Message;
import net.cylalix.app.eyu.db.MessageDao;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView;
import net.cylalix.app.eyu.ui.contact.ChooseTeacherForShareActivity;
import net.cylalix.app.eyu.ui.netdisk.EditTagActivity;
import net.cylalix.app.eyu.ui.netdisk.NetdiskHelpdeskActivity;
import net.cylalix.app.eyu.ui.netdisk.NetdiskMainActivity;
import net.cylalix.app.eyu.ui.netdisk.NetdiskMainFragment;
import net.cylalix.app.eyu.ui.netdisk.NetdiskUploadManager;
import net.cylalix.app.eyu.ui.netdisk.SearchResourcesActivity;
import net.cylalix.app.eyu.ui.netdisk.WorkChooseResourcesNetDiskActivity;
import net.cylalix.app.eyu.ui.netdisk.bean.ResourcesBean;
import net.cylalix.app.eyu.ui.resources.ResourcesChooseCourseActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesClassficationChooseActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailAudioFragment;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailDefaultActivity;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailOtherFragment;
import net.cylalix.app.eyu.ui.resources.ResourcesDetailVideoFragment;
import net.cylalix.app.eyu.ui.resources.ResourcesFragment;
import net.cylalix.app.eyu.ui.resources.WorkChooseResourcesActivity;
import net.cylalix.app.eyu.ui.work.WorkAddBookActivity;
import net.cylalix.app.eyu.ui.work.WorkCreateGuidanceActivity;
import net.cylalix.app.eyu.ui.work.WorkCreateHomeworkActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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
        MainActivityTest.openTab(main, 1);
        AppRun.until("the Resources tab", 10000, () -> ResourcesFragment.self != null && ResourcesFragment.self.getCurChapterId() != null);
        return ResourcesFragment.self;
    }

    /** Presses the tab of a page of the Resources tab: mine, shared, top. */
    static void showPage(ResourcesFragment tab, int index) {
        AppRun.press(tab.getView().findViewById(new int[] {R.id.tv_my, R.id.tv_shared, R.id.tv_boutique}[index]));
        ViewPager pager = field(tab, "mViewPager");
        // the pager scrolls as frames are drawn; the test host draws none, so each step draws its scroll
        AppRun.until("the page shown", 5000, () -> {
            pager.computeScroll();
            return pager.getScrollX() == index * pager.getWidth();
        });
    }

    static List<ResInfo> page(ResourcesFragment tab, int index) {
        Fragment[] pages = field(tab, "mFragments");
        return field(pages[index], "mResList");
    }

    static List<String> titles(List<ResInfo> list) {
        List<String> titles = new ArrayList<String>();
        for (ResInfo info : list) {
            titles.add(info.title);
        }
        return titles;
    }

    static Map<String, Object> row(String table, String key, String value) {
        return backend.store.find(table, key, value);
    }

    @Test
    public void teacherBrowsesResourcesThenRenamesMovesAndSharesOne() {
        // the picture is listed without its length
        row("resCourses", "resId", "8111").remove("fileLength");
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        ResourcesFragment tab = resourcesTab(main);
        assertEquals("7101", tab.getCurChapterId());
        AppRun.until("my resources", 10000, () -> titles(page(tab, 0)).contains("秒针.jpg"));
        showPage(tab, 1);
        AppRun.until("shared resources", 10000, () -> page(tab, 1).size() == 1);
        assertEquals("秒的认识课件.pptx", page(tab, 1).get(0).title);
        showPage(tab, 2);
        AppRun.until("top resources", 10000, () -> page(tab, 2).size() == 1);
        assertEquals("8211", page(tab, 2).get(0).resId);

        showPage(tab, 0);
        Fragment mine = ((Fragment[]) field(tab, "mFragments"))[0];
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) mine.getView().findViewById(R.id.listView)).getRefreshableView();
        int picture = titles(page(tab, 0)).indexOf("秒针.jpg") + 1;
        AppRun.press(AppRun.row(list, picture));
        ResourcesDetailDefaultActivity detail = run.followTo(ResourcesDetailDefaultActivity.class, 5000);
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof net.cylalix.app.eyu.ui.resources.ResourcesDetailImageFragment);
        ImageView shown = (ImageView) detail.findViewById(R.id.imgView_preview);
        AppRun.until("the picture shown", 10000, () -> shown.getDrawable() != null);
        assertEquals(480, shown.getDrawable().getIntrinsicWidth());
        assertEquals(360, shown.getDrawable().getIntrinsicHeight());
        AppRun.press(detail.findViewById(R.id.btn_download));
        AppRun.until("the download", 10000, () -> AppRun.visibleTexts(detail).contains("打开"));
        // it opens, as a content address, under the file-URI check that the framework turns on for apps that target API 24 or later
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            AppRun.press(detail.findViewById(R.id.btn_download));
        } finally {
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        assertEquals("content", shadowOf(detail).getNextStartedActivity().getData().getScheme());

        AppRun.press(detail.findViewById(R.id.btn_more));
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        AppRun.type((EditText) rename.findViewById(R.id.et_name), "秒针图");
        AppRun.press(rename.findViewById(R.id.btn_ok));
        AppRun.until("the new name", 10000, () -> "秒针图".equals(row("resCourses", "resId", "8111").get("title")));

        AppRun.press(detail.findViewById(R.id.btn_more));
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_share));
        AppRun.until("the share", 10000, () -> "1".equals(row("resCourses", "resId", "8111").get("isShare")));

        AppRun.press(detail.findViewById(R.id.btn_move));
        ResourcesChooseCourseActivity move = run.followTo(ResourcesChooseCourseActivity.class, 5000);
        ListView chapters = (ListView) move.findViewById(R.id.listView);
        AppRun.press(AppRun.row(chapters, chapters.getAdapter().getCount() - 1));
        AppRun.press(move.findViewById(R.id.btn_move));
        AppRun.until("the move", 10000, move::isFinishing);
        assertEquals("7103", row("resCourses", "resId", "8111").get("chapterId"));
        AppRun.until("the resource gone from its old chapter", 10000,
                () -> titles(page(tab, 0)).stream().noneMatch(title -> title.startsWith("秒针")));

        AppRun.press(tab.getView().findViewById(R.id.layout_chapter2));
        ListView bar = (ListView) ((PopupWindow) field(tab, "selectChapterDialog")).getContentView().findViewById(R.id.list_view);
        AppRun.press(AppRun.row(bar, 1));
        assertEquals("7103", tab.getCurChapterId());
        AppRun.until("the moved resource in its chapter", 10000, () -> titles(page(tab, 0)).equals(List.of("秒针图")));

        // deleting asks first
        AppRun.press(AppRun.row(list, 1));
        AppRun.press(run.followTo(ResourcesDetailDefaultActivity.class, 5000).findViewById(R.id.btn_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.visibleTexts(confirm.getWindow().getDecorView()).contains("确定要删除资源？"));
        AppRun.press(confirm.findViewById(R.id.nifty_button_left));
        AppRun.until("the deletion", 10000, () -> row("resCourses", "resId", "8111") == null);
    }

    @Test
    public void teacherClassifiesAndUploadsAFileThroughBos() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        ResourcesFragment tab = resourcesTab(main);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "钟表教案.docx");
        byte[] bytes = "一分钟有六十秒".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        ArrayList<String> files = new ArrayList<String>();
        files.add(file.getPath());
        // nothing in the program starts this screen (the gallery uploads resources itself); it is opened as any screen would be
        ResourcesClassficationChooseActivity choose = run.start(new Intent(main, ResourcesClassficationChooseActivity.class)
                .putStringArrayListExtra("fileList", files));
        ListView types = (ListView) choose.findViewById(R.id.listView);
        AppRun.until("the classifications", 10000, () -> types.getAdapter().getCount() == 3);
        AppRun.press(AppRun.row(types, 1));
        AppRun.press(choose.findViewById(R.id.btn_upload));
        AppRun.until("the resource on the server", 20000, () -> row("resCourses", "title", "钟表教案.docx") != null);
        Map<String, Object> res = row("resCourses", "title", "钟表教案.docx");
        assertEquals("rt2", res.get("classfiitonId"));
        assertEquals("7101", res.get("chapterId"));
        assertArrayEquals(bytes, backend.file(String.valueOf(res.get("downUrl"))));
        AppRun.until("the upload in my resources", 10000, () -> titles(page(tab, 0)).contains("钟表教案.docx"));
    }

    /** Opens the cloud disk (the portal's 云盘 app, a page script call) and waits for its files. */
    static NetdiskMainFragment disk(AppRun run, MainActivity main) {
        NetdiskMainActivity disk = run.start(new Intent(main, NetdiskMainActivity.class));
        NetdiskMainFragment home = (NetdiskMainFragment) disk.getSupportFragmentManager().getFragments().get(0);
        List<ResourcesBean> files = field(home, "resourcesList");
        AppRun.until("the disk's files", 10000, () -> diskTitles(files).contains("期中复习提纲.docx"));
        return home;
    }

    static List<String> diskTitles(List<ResourcesBean> list) {
        List<String> titles = new ArrayList<String>();
        for (ResourcesBean bean : list) {
            titles.add(bean.title);
        }
        return titles;
    }

    @Test
    public void teacherUploadsToTheCloudDiskThenSearchesTagsAndOpensAFile() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        NetdiskMainFragment home = disk(run, main);
        FragmentActivity disk = home.getActivity();
        List<ResourcesBean> files = field(home, "resourcesList");

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "乘法口诀.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(picture.toPath(), bytes);
        NetdiskUploadManager.instance().addUploadFile(picture);
        AppRun.until("the upload in the disk", 10000, () -> diskTitles(files).contains("乘法口诀.png"));
        Map<String, Object> uploaded = row("diskResources", "title", "乘法口诀.png");
        assertEquals("FMT02", uploaded.get("format"));
        assertArrayEquals(bytes, backend.file(String.valueOf(uploaded.get("url"))));

        AppRun.press(disk.findViewById(R.id.search_ll));
        SearchResourcesActivity byType = run.followTo(SearchResourcesActivity.class, 5000);
        AppRun.press(byType.findViewById(R.id.layout_tagimage));
        AppRun.until("the type search", 10000, () -> diskTitles(byType.resourcesList).equals(List.of("乘法口诀.png")));
        byType.finish();
        AppRun.press(disk.findViewById(R.id.search_ll));
        SearchResourcesActivity byText = run.followTo(SearchResourcesActivity.class, 5000);
        EditText words = (EditText) byText.findViewById(R.id.tagedit_edittext);
        AppRun.type(words, "复习");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.until("the text search", 10000, () -> diskTitles(byText.resourcesList).equals(List.of("期中复习提纲.docx")));

        ListView list = ((ArchivesPullToRefreshAutoLoadListView) home.getView().findViewById(R.id.listView)).getRefreshableView();
        int index = diskTitles(files).indexOf("乘法口诀.png") + 2;
        AppRun.longPress(AppRun.row(list, index));
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit_tag));
        EditTagActivity tags = run.followTo(EditTagActivity.class, 5000);
        EditText tag = (EditText) tags.findViewById(R.id.tagedit_edittext);
        AppRun.type(tag, "口诀");
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppRun.press(tags.findViewById(R.id.btn_submit));
        AppRun.until("the tag saved", 10000, () -> List.of("口诀").equals(row("diskResources", "title", "乘法口诀.png").get("tagNameList")));

        AppRun.longPress(AppRun.row(list, index));
        AppRun.press(ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_friends));
        ChooseTeacherForShareActivity share = run.followTo(ChooseTeacherForShareActivity.class, 5000);
        assertEquals("乘法口诀.png", ((ResourcesBean) share.getIntent().getSerializableExtra("resourceBean")).title);
        AppRun.until("the teachers to share with", 10000, () -> ((ListView) share.findViewById(R.id.listview)).getCount() > 0);
        AppRun.press(AppRun.row((ListView) share.findViewById(R.id.listview), 0));
        AppRun.press(share.findViewById(R.id.okBtn));
        // the sender's kept copy of the share holds the view path that was sent
        Message kept = EyuApplication.I.getDaoSession().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.Type.eq(82)).list().get(0);
        assertEquals(((ResourcesBean) share.getIntent().getSerializableExtra("resourceBean")).html4Path,
                new JSONObject(kept.getContent()).getString("fileViewUrl"));

        AppRun.press(AppRun.row(list, index));
        net.cylalix.app.eyu.ui.netdisk.ResourcesDetailDefaultActivity detail =
                run.followTo(net.cylalix.app.eyu.ui.netdisk.ResourcesDetailDefaultActivity.class, 5000);
        AppRun.until("the picture page", 5000, () -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof net.cylalix.app.eyu.ui.netdisk.ResourcesDetailImageFragment));
    }

    @Test
    public void teacherAttachesADiskFileToHomework() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateHomeworkActivity create = HomeworkTest.createScreen(run, main);
        AppRun.type((EditText) create.findViewById(R.id.et_content), "复习后完成提纲");
        AppRun.press(create.findViewById(R.id.btn_res));
        WorkChooseResourcesNetDiskActivity pick = run.followTo(WorkChooseResourcesNetDiskActivity.class, 5000);
        ListView files = ((ArchivesPullToRefreshAutoLoadListView) pick.findViewById(R.id.listView)).getRefreshableView();
        List<ResourcesBean> shown = field(pick, "resourcesList");
        AppRun.until("the disk's files", 10000, () -> diskTitles(shown).contains("期中复习提纲.docx"));
        int outline = diskTitles(shown).indexOf("期中复习提纲.docx");
        AppRun.press(AppRun.row(files, files.getHeaderViewsCount() + outline).findViewById(R.id.cb_select));
        AppRun.press(pick.findViewById(R.id.rightBtn));
        assertTrue(pick.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        AppRun.press(create.findViewById(R.id.btn_publish));
        Dialog classes = ShadowDialog.getLatestDialog();
        ListView list = (ListView) classes.findViewById(R.id.listView);
        AppRun.press(AppRun.row(list, 0).findViewById(R.id.cb_class));
        AppRun.press(classes.findViewById(R.id.btn_confirm));
        AppRun.until("the homework on the server", 10000, create::isFinishing);
        List<Map<String, Object>> homeworks = backend.store.table("homeworks");
        Map<String, Object> hw = homeworks.get(homeworks.size() - 1);
        assertEquals("复习后完成提纲", hw.get("content"));
        assertTrue(String.valueOf(hw).contains("期中复习提纲.docx"));
    }

    @Test
    public void teacherAttachesAResourceToAGuidance() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WorkCreateGuidanceActivity.launchCreateGuidance(main, "7101", "第一单元 时、分、秒", "7002", "人教版数学三年级上册", "s2", "数学");
        WorkCreateGuidanceActivity guidance = run.followTo(WorkCreateGuidanceActivity.class, 5000);
        AppRun.press(guidance.findViewById(R.id.btn_resources));
        WorkChooseResourcesActivity pick = run.followTo(WorkChooseResourcesActivity.class, 5000);
        ListView mine = ((ArchivesPullToRefreshAutoLoadListView) ((ViewPager) pick.findViewById(R.id.pager))
                .getChildAt(0).findViewById(R.id.listView)).getRefreshableView();
        AppRun.until("my resources", 10000, () -> HomeworkTest.count(mine) > 0);
        AppRun.press(AppRun.row(mine, mine.getHeaderViewsCount()).findViewById(R.id.cb_select));
        AppRun.press(pick.findViewById(R.id.rightBtn));
        ShadowActivity.IntentForResult request = shadowOf(guidance).getNextStartedActivityForResult();
        shadowOf(guidance).receiveResult(request.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        List<?> attachments = field(guidance, "mExtraList");
        assertEquals(1, attachments.size());
    }

    @Test
    public void thePickerWithoutAChapterOffersToAddATextbook() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        // started with no chapter, as the contest work upload starts it
        WorkChooseResourcesActivity pick = run.start(new Intent(main, WorkChooseResourcesActivity.class).putExtra("LimitNum", 3));
        AppRun.until("the textbooks", 10000, () -> AppRun.visibleTexts(pick).toString().contains("三年级上册"));
        // the chapters that come in while the popup is open turn it to the chapter list
        AppRun.until("the chapters", 10000, () -> !"请选择章节".equals(((android.widget.TextView) pick.findViewById(R.id.tv_chapter2)).getText().toString()));
        AppRun.press(pick.findViewById(R.id.layout_chapter1));
        AppRun.press(((PopupWindow) field(pick, "selectChapterDialog")).getContentView().findViewById(R.id.lay_add_book));
        WorkAddBookActivity add = run.followTo(WorkAddBookActivity.class, 5000);
        // with its periods and subjects in, it asks for a subject
        AppRun.until("the subject choice", 10000, () -> field(add, "mSelectDialog") != null);
    }

    static View row(ResourcesFragment tab, int page, int index) {
        Fragment[] pages = field(tab, "mFragments");
        ListView list = ((ArchivesPullToRefreshAutoLoadListView) pages[page].getView().findViewById(R.id.listView)).getRefreshableView();
        return AppRun.row(list, list.getHeaderViewsCount() + index);
    }

    static Fragment shownPage(AppRun run) {
        FragmentActivity detail = (FragmentActivity) run.current();
        return detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void resourcesOpenByTypeAndSharedOnesAreCollected() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        ResourcesFragment tab = resourcesTab(main);
        AppRun.until("my resources", 10000, () -> titles(page(tab, 0)).contains("秒表滴答声.mp3"));
        Fragment[] pages = field(tab, "mFragments");
        ListView mine = ((ArchivesPullToRefreshAutoLoadListView) pages[0].getView().findViewById(R.id.listView)).getRefreshableView();
        int audio = titles(page(tab, 0)).indexOf("秒表滴答声.mp3") + 1;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AppRun.press(AppRun.row(mine, audio));
        run.followTo(ResourcesDetailDefaultActivity.class, 5000);
        assertTrue(shownPage(run) instanceof ResourcesDetailAudioFragment);

        showPage(tab, 2);
        AppRun.until("top resources", 10000, () -> page(tab, 2).size() == 1);
        AppRun.press(row(tab, 2, 0).findViewById(R.id.layout));
        run.followTo(ResourcesDetailDefaultActivity.class, 5000);
        assertTrue(shownPage(run) instanceof ResourcesDetailVideoFragment);

        showPage(tab, 1);
        AppRun.until("shared resources", 10000, () -> page(tab, 1).size() == 1);
        AppRun.press(row(tab, 1, 0).findViewById(R.id.layout));
        run.followTo(ResourcesDetailDefaultActivity.class, 5000);
        assertTrue(shownPage(run) instanceof ResourcesDetailOtherFragment);
        AppRun.press(row(tab, 1, 0).findViewById(R.id.layout_collect));
        AppRun.until("the collected copy", 10000, () -> backend.store.where("resCourses", "userId", "3001").stream()
                .anyMatch(r -> "秒的认识课件.pptx".equals(r.get("title")) && "7101".equals(r.get("chapterId"))));
    }

    @Test
    public void anAudioThatCannotBeHadLeavesItsScreenUsable() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        ResourcesFragment tab = resourcesTab(main);
        AppRun.until("my resources", 10000, () -> titles(page(tab, 0)).contains("秒表滴答声.mp3"));
        int index = titles(page(tab, 0)).indexOf("秒表滴答声.mp3");
        // the stream cannot be reached: its preparation fails
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, -1));
        AppRun.press(row(tab, 0, index));
        ResourcesDetailDefaultActivity detail = run.followTo(ResourcesDetailDefaultActivity.class, 5000);
        shadowOf((MediaPlayer) field(shownPage(run), "mediaPlayer")).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AppRun.press(detail.findViewById(R.id.leftBtn));

        // the stream cannot be read
        ShadowMediaPlayer.addException(DataSource.toDataSource(page(tab, 0).get(index).downUrl), new IOException());
        AppRun.press(row(tab, 0, index));
        run.followTo(ResourcesDetailDefaultActivity.class, 5000);
        assertEquals("获取音频失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDiskShowsItsHelpWhenItsListFails() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        backend.route("/cms-gateway/queryDiskResource/", r -> null);
        try {
            NetdiskMainActivity disk = run.start(new Intent(main, NetdiskMainActivity.class));
            NetdiskMainFragment home = (NetdiskMainFragment) disk.getSupportFragmentManager().getFragments().get(0);
            List<ResourcesBean> files = field(home, "resourcesList");
            AppRun.until("the help entries", 10000, () -> files.size() == 2);
            ListView list = ((ArchivesPullToRefreshAutoLoadListView) home.getView().findViewById(R.id.listView)).getRefreshableView();
            AppRun.press(AppRun.row(list, 2));
            run.followTo(NetdiskHelpdeskActivity.class, 5000);
        } finally {
            ResourcesEndpoints.register(backend);
        }
    }

    /** A chapter without top resources: the answer has no list. */
    static void noTopResources() {
        backend.route("/coursecenter_api/cloud/courseBoutiqueList", r -> Backend.map("result", "000000",
                "data", Backend.map("pageInfo", Backend.map("currPage", 1, "totalPage", 0))));
    }

    @Test
    public void aChapterWithoutTopResourcesShowsTheEmptyTip() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        noTopResources();
        try {
            ResourcesFragment tab = resourcesTab(main);
            showPage(tab, 2);
            View empty = ((Fragment[]) field(tab, "mFragments"))[2].getView().findViewById(R.id.lay_empty);
            AppRun.until("the empty tip", 10000, empty::isShown);
        } finally {
            ResourcesEndpoints.register(backend);
        }
    }

    @Test
    public void aGuidancesChapterWithoutTopResourcesShowsTheEmptyTip() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        noTopResources();
        try {
            WorkCreateGuidanceActivity.launchCreateGuidance(main, "7101", "第一单元 时、分、秒", "7002", "人教版数学三年级上册", "s2", "数学");
            WorkCreateGuidanceActivity guidance = run.followTo(WorkCreateGuidanceActivity.class, 5000);
            AppRun.press(guidance.findViewById(R.id.btn_resources));
            WorkChooseResourcesActivity pick = run.followTo(WorkChooseResourcesActivity.class, 5000);
            AppRun.press(pick.findViewById(R.id.tv_boutique));
            View empty = ((View[]) field(pick, "viewContainter"))[2].findViewById(R.id.lay_empty);
            AppRun.until("the empty tip", 10000, empty::isShown);
        } finally {
            ResourcesEndpoints.register(backend);
        }
    }
}
