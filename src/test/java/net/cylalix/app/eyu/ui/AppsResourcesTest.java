package net.cylalix.app.eyu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppRun.load;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.R;
import net.cylalix.app.eyu.entity.AppResult;
import net.cylalix.app.eyu.entity.AppResultDetail;
import net.cylalix.app.eyu.entity.AppResultScore;
import net.cylalix.app.eyu.entity.AppResultTDetail;
import net.cylalix.app.eyu.entity.AppTeachCommentList;
import net.cylalix.app.eyu.entity.ArticleType;
import net.cylalix.app.eyu.entity.EditionEntity;
import net.cylalix.app.eyu.entity.Knowledge;
import net.cylalix.app.eyu.entity.ParentLearnList;
import net.cylalix.app.eyu.entity.ResInfo;
import net.cylalix.app.eyu.entity.PeriodEntity;
import net.cylalix.app.eyu.entity.TeachPlan;
import net.cylalix.app.eyu.entity.VolumeEntity;
import net.cylalix.app.eyu.manager.*;
import net.cylalix.app.eyu.ui.app.AppTeachCollectionActivity;
import net.cylalix.app.eyu.ui.app.NoticeResultActivity;
import net.cylalix.app.eyu.ui.app.WorksUploadCreateActivity;
import net.cylalix.app.eyu.ui.classrecords.ClassDetailActivity;
import net.cylalix.app.eyu.ui.classrecords.ClassRecordsActivity;
import net.cylalix.app.eyu.ui.gateway.X5BrowserActivity;
import net.cylalix.app.eyu.widget.FragmentTabHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppRun;

/** Part G: scores, class records, articles and teaching accounts, the sync classroom, parent-school files and contest works. */
@RunWith(RobolectricTestRunner.class)
public class AppsResourcesTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppRun.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void contestWorkIsUploadedFromTheBrowser() throws Exception {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        WebView web = AppsTest.portal(main);
        String page = AppsTest.get(shadowOf(web).getLastLoadedUrl());
        AppsTest.started();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppsTest.link(page, "intro"));
        X5BrowserActivity browser = run.start(AppsTest.started());
        AppsTest.callBridge(AppsTest.browserView(browser), "uploadwork", "9001", "请上传绘画作品", "1");
        WorksUploadCreateActivity upload = run.followTo(WorksUploadCreateActivity.class, 5000);
        ResInfo picture = new ResInfo();
        picture.resId = "r9001";
        picture.title = "秋天的树.jpg";
        picture.fileExt = "jpg";
        picture.fileSize = "2048";
        picture.fid = "f9001";
        upload.onActivityResult(3, android.app.Activity.RESULT_OK,
                new Intent().putExtra("ResourcesList", new ArrayList<ResInfo>(Arrays.asList(picture))));
        ((android.widget.EditText) upload.findViewById(R.id.et_title)).setText("秋天");
        upload.findViewById(R.id.rightBtn6).performClick();
        AppRun.until("the work uploaded", 10000, () -> upload.isFinishing());
        Map<String, Object> work = backend.store.find("appsWorks", "id", "9001");
        assertEquals("秋天", work.get("title"));
        assertEquals("3001", work.get("personid"));
        assertTrue(String.valueOf(work.get("attachmentJson")).contains("f9001"));
    }

    @Test
    public void teacherPublishesScoresThatTheParentThenSees() {
        AppRun run = new AppRun();
        MainActivity teacher = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        NoticeResultActivity classes = run.start(new Intent(teacher, NoticeResultActivity.class));
        AppRun.until("the teacher's scores", 10000, () -> AppRun.visibleTexts(classes).contains("第一单元测验"));
        AppResultTManager list = new AppResultTManager();
        AppResult scores = load(list, () -> list.loadResult("[\"2001\",\"2002\"]", "1", "10"));
        assertEquals("期中考试", scores.getResult().getLists().get(0).getTitle());
        AppResultTDetailManager detail = new AppResultTDetailManager();
        AppResultTDetail table = load(detail, () -> detail.loadDetail("8301"));
        assertTrue(table.getUrl(), table.getUrl().startsWith(backend.url()));
        PublishScoreManager publish = new PublishScoreManager();
        assertEquals("1", load(publish, () -> publish.publish("8302", "期中考试")));

        EyuPreference.I().setIfHasLogin(false);
        run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "13800000003", "123456");
        NoticeResultActivity screen = run.start(new Intent(main, NoticeResultActivity.class));
        AppRun.until("the parent's scores", 10000, () -> AppRun.visibleTexts(screen).contains("期中考试"));
        AppResultManager mine = new AppResultManager();
        List<AppResultScore> seen = load(mine, () -> mine.loadResult("1", "10")).getAppResultScores();
        assertEquals(Arrays.asList("期中考试", "第一单元测验"), Arrays.asList(seen.get(0).getTitle(), seen.get(1).getTitle()));
        AppResultDetailManager one = new AppResultDetailManager();
        AppResultDetail result = load(one, () -> one.loadResult(seen.get(1).getScoreviewid()));
        assertEquals("92", result.getLsit().get(0).getScore());
    }

    @Test
    public void articlesListCommentCollectAndSubscribe() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        AppTeachListManager list = new AppTeachListManager();
        assertEquals("班级公约的制定", load(list, () -> list.loadKind("8402", 1, 10)).getRows().get(0).getTitle());
        assertEquals(1, load(list, () -> list.loadType("8411", 1, 10)).getRows().size());
        AppAddCommentManager comment = new AppAddCommentManager();
        assertEquals("1", load(comment, () -> comment.addComments("wanglaoshi", "1", "8421", "受益匪浅", "西陵区实验小学", "王老师")));
        AppTeachCommentsManager comments = new AppTeachCommentsManager();
        AppTeachCommentList all = load(comments, () -> comments.loadComments("8421", "1", 1, 10));
        assertEquals("受益匪浅", all.getRows().get(0).getArticleComment());
        AppTeachPraiseManager praise = new AppTeachPraiseManager();
        assertEquals("1", load(praise, () -> praise.praiseTeach("8421", "1")));
        AppTeachAddColManager collect = new AppTeachAddColManager();
        assertEquals("1", load(collect, () -> collect.addCollection("8421", "3001")));
        assertEquals("2", load(collect, () -> collect.addCollection("8421", "3001")));
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppRun.step();
        main.findViewById(R.id.mycollect).performClick();
        AppTeachCollectionActivity collection = run.followTo(AppTeachCollectionActivity.class, 5000);
        AppRun.until("my collection", 10000, () -> AppRun.visibleTexts(collection).contains("如何上好第一节语文课"));
        AppTeachSubManager subscribe = new AppTeachSubManager();
        assertEquals("000000", load(subscribe, () -> subscribe.subscribe("8442")));
        AppTeachArcticleListManager subscribed = new AppTeachArcticleListManager();
        List<ArticleType> types = load(subscribed, () -> subscribed.loadArticleList());
        assertEquals("安全教育", types.get(0).getArticleTypeName());
    }

    @Test
    public void syncClassroomFindsPlansAndAKnowledgePointsResources() {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        PeriodManager periods = new PeriodManager();
        PeriodEntity period = load(periods, () -> periods.xd()).get(0);
        EditionManager editions = new EditionManager();
        EditionEntity edition = load(editions, () -> editions.xk(period.getPeriodId(), period.getSubjectId())).get(0);
        VolumeManager volumes = new VolumeManager();
        VolumeEntity volume = load(volumes, () -> volumes.ver(period.getPeriodId(), period.getSubjectId(), edition.getEditionId())).get(0);
        Map<String, String> params = new HashMap<String, String>();
        params.put("subjectId", period.getSubjectId());
        params.put("gradeVolumn", edition.getEditionId() + volume.getGradeId() + volume.getVolumeId());
        TeachPlanManager plans = new TeachPlanManager();
        TeachPlan plan = load(plans, () -> plans.teachPlan(params)).get(0);
        assertEquals("大青树下的小学", plan.getAppKnowledges().get(0).getKnowledgePointName());
        TeachKnowManager know = new TeachKnowManager();
        List<String> names = new ArrayList<String>();
        for (String type : new String[] {"1", "2", "3"}) {
            Knowledge k = load(know, () -> know.loadKnow("1", plan.getAppKnowledges().get(0).getKnowledgePointNo(), type));
            names.add(k.getResourceList().get(0).getResourceName());
        }
        assertEquals(Arrays.asList("课文预习单", "生字微课", "课后复习题"), names);
    }

    @Test
    public void teacherSendsAParentSchoolFileThatTheParentFinds() throws Exception {
        AppRun run = new AppRun();
        LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "作息表.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("早上七点半到校".getBytes(StandardCharsets.UTF_8));
        }
        AppParentSchoolManager send = new AppParentSchoolManager();
        assertEquals("1", load(send, () -> send.insertParentSchool("作息时间", "1", file.getPath(), "作息表.txt", "3001", "王老师",
                "[{\"personid\":\"3003\",\"classname\":\"三年级(1)班\"}]")));

        EyuPreference.I().setIfHasLogin(false);
        run = new AppRun();
        LoginActivityTest.logIn(run, "13800000003", "123456");
        AppParentSchoolListManager files = new AppParentSchoolListManager();
        ParentLearnList found = load(files, () -> files.queryList("1"));
        assertEquals("作息时间", found.getRows().get(0).getTitle());
        assertEquals("早上七点半到校", AppsTest.get(found.getRows().get(0).getDownloadurl()));
    }

    @Test
    public void classRecordsListAndARecordedClass() {
        AppRun run = new AppRun();
        MainActivity main = LoginActivityTest.logIn(run, "wanglaoshi", "123456");
        ClassRecordsActivity records = run.start(new Intent(main, ClassRecordsActivity.class));
        ListView list = ((net.cylalix.app.eyu.ui.archives.views.ArchivesPullToRefreshAutoLoadListView)
                records.findViewById(R.id.listView)).getRefreshableView();
        AppRun.until("the class records", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        records.itemClick((net.cylalix.app.eyu.entity.ClassRecInfo.DataBean.ListBean) list.getAdapter().getItem(list.getHeaderViewsCount()));
        ClassDetailActivity detail = run.followTo(ClassDetailActivity.class, 5000);
        AppRun.until("the recorded class", 10000, () -> AppRun.visibleTexts(detail).contains("课堂实录"));
        assertFalse(detail.isFinishing());
        assertNotNull(backend.store.find("appsClassRooms", "id", "8701"));
    }
}
