/*
 * Stand-in for the portal-and-apps part of the app's servers: the school's micro-portal page (a
 * plain page built from the table appsPortalApps with the native_8xx links the Discovery tab
 * handles), class and homework notices with their confirmations (portal classnotice API), notice
 * templates, scores (portal Score API and edu_messenger scoremanage), teaching articles (kinds,
 * specials, lists, detail and its page, comments, praise, collection, subscriptions), the sync classroom (periods,
 * editions, volumes, teaching plans, a knowledge point's resources), parent-school files, contest
 * works uploads (AMS) and class records (coursecenter classRoom). A new subscriber's account articles go to the IM
 * stand-in on the next port as the push that the app stores.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.map;

public class AppsEndpoints {

    static final String OK = "000000";

    private final Backend backend;
    private final Backend.Store store;

    private AppsEndpoints(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    public static void register(Backend backend) {
        AppsEndpoints a = new AppsEndpoints(backend);
        String m = "/edu_messenger/";
        String p = "/index.php?r=";
        backend.route("/eduopen/microportal/index", a::portal);
        backend.route("/eduopen/microportal/app/*", a::portalLink);

        backend.route(p + "api/classnotice/publishnotice", a::publishNotice);
        backend.route(p + "api/classnotice/getnoticelist", a::noticeList);
        backend.route(p + "api/classnotice/getnoticedetail", a::noticeDetail);
        backend.route(p + "api/classnotice/confirmwork", a::confirmNotice);
        backend.route(p + "api/classnotice/delnoticebyid", a::deleteNotice);
        backend.route(m + "messageManage/insertMessageManage.action", a::addTemplate);
        backend.route(m + "messageManage/updateMessageManage.action", a::modifyTemplate);
        backend.route(m + "messageManage/delMessageManage.action", a::deleteTemplate);
        backend.route(m + "messageManage/findAllMessageManage.action", a::templates);

        backend.route(p + "api/Score/ParentGetScoreData", a::parentScores);
        backend.route(p + "api/Score/ParentGetScoreInfo", a::parentScoreDetail);
        backend.route(p + "api/score/GetmPScoreList", a::teacherScores);
        backend.route(p + "api/score/GetScorePResultData", a::teacherScoreDetail);
        backend.route("/eduopen/score/table", a::scoreTable);
        backend.route(m + "scoremanage/publishscore.action", a::publishScore);

        backend.route(m + "teacherArticleManage/findTypeAndIsView.action", a::articleKinds);
        backend.route(m + "articleManage/findTypeAndIsView.action", a::articleKinds);
        backend.route(m + "teacherArticleManage/clientSpecialList.action", a::articleSpecials);
        backend.route(m + "articleManage/clientSpecialList.action", a::articleSpecials);
        backend.route(m + "teacherArticleManage/findAllArticleClientNewByOneSubject.action", a::articles);
        backend.route(m + "teacherArticleManage/findAllArticleClient.action", a::articles);
        backend.route(m + "articleManage/findAllArticleClient.action", a::articles);
        backend.route(m + "teacherArticleManage/findIsTopArticleByOneSubject.action", a::topArticles);
        backend.route(m + "teacherArticleManage/findArticleClient.action", a::article);
        backend.route(m + "articleManage/findArticleClient.action", a::article);
        backend.route(m + "articleManage/showArticle.action", a::articlePage);
        backend.route(m + "articleManage/insertStatMessageByAnZhuo.action", a::articleView);
        backend.route(m + "teacherArticleManage/findArticleCommentByOneSubject.action", a::articleComments);
        backend.route(m + "teacherArticleManage/addArticleCommentByOneSubject.action", a::addArticleComment);
        backend.route(m + "teacherArticleManage/delComment.action", a::deleteArticleComment);
        backend.route(m + "teacherArticleManage/isGoodByOneSubject.action", a::praiseArticle);
        backend.route(m + "teacherArticleManage/addArticleCollect.action", a::collect);
        backend.route(m + "articleManage/addArticleCollect.action", a::collect);
        backend.route(m + "teacherArticleManage/cancelArticleCollect.action", a::cancelCollect);
        backend.route(m + "articleManage/cancelArticleCollect.action", a::cancelCollect);
        backend.route(m + "teacherArticleManage/findArticleCollectByUserName.action", a::collection);
        backend.route(m + "articleManage/findArticleCollectByUserName.action", a::collection);
        backend.route(m + "teacherArticleManage/sendBlog.action", a::blog);
        backend.route(m + "articleManage/sendBlog.action", a::blog);
        backend.route(m + "articleManage/getArticleTypeList.action", a::articleTypes);
        backend.route(m + "articleManage/getSubscribeList.action", a::subscribed);
        backend.route(m + "articleManage/subscribeArticle.action", a::subscribe);
        backend.route(m + "articleManage/unsubscribeArticle.action", a::unsubscribe);

        backend.route(m + "dataService/getPeriodsAndSubjects.action", a::periods);
        backend.route(m + "dataService/getEditions.action", a::editions);
        backend.route(m + "dataService/getGradeAndVolumes.action", a::volumes);
        backend.route(m + "synClassroom/loadTeachPlanForMobile.action", a::teachPlans);
        backend.route(m + "synClassroom/loadKnowledge.action", a::knowledge);
        backend.route(m + "synClassroom/pushResource.action", a::pushResource);

        backend.route(m + "learn/insertPRes.action", a::addParentFile);
        backend.route(m + "learn/getParentMLearnList.action", a::parentFiles);
        backend.route(m + "learn/getSendPListData.action", a::parentFiles);
        backend.route(p + "wap/api/opus/opusapi", a::uploadWork);

        backend.route("/coursecenter_api/classRoom/getCrSubTyes", a::classRoomSubjects);
        backend.route("/coursecenter_api/classRoom/crGeneralList", a::classRooms);
        backend.route("/coursecenter_api/classRoom/crDetailByUserId", a::classRoom);
        backend.route("/coursecenter_api/classRoom/updateClassRoomInfo", a::renameClassRoom);
        backend.route("/coursecenter_api/classRoom/delete", a::deleteClassRoom);
        backend.route("/coursecenter_api/classRoom/classRoomPush", a::pushClassRoom);
    }

    // ---- helpers

    static String str(Map<String, Object> row, String key) {
        return HomeworkEndpoints.str(row, key);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        return HomeworkEndpoints.list(row, key);
    }

    @SuppressWarnings("unchecked")
    static List<String> ids(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<String>();
            row.put(key, v);
        }
        return (List<String>) v;
    }

    /** The "params" object of the portal calls' JSON body, or the body itself. */
    static JsonObject params(Backend.Request r) {
        JsonObject body = r.json();
        return body.has("params") && body.get("params").isJsonObject() ? body.getAsJsonObject("params") : body;
    }

    static int num(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    static Object whole(Object v) {
        return v instanceof Double && ((Double) v) == Math.rint((Double) v) ? (Object) ((Double) v).longValue() : v;
    }

    static long seconds() {
        return System.currentTimeMillis() / 1000;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    Map<String, Object> user(String personid) {
        return store.find("users", "personid", personid);
    }

    String nameOf(String personid) {
        return str(user(personid), "name");
    }

    String className(String classid) {
        return str(store.find("classes", "classid", classid), "classname");
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- the micro-portal page

    /** The school's portal: one link per row of appsPortalApps for the school, in seed order. */
    Object portal(Backend.Request r) throws Exception {
        String orgaid = r.param("orgaid", "");
        Map<String, Object> school = store.find("schools", "orgaid", orgaid);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(str(school, "microportaname"))).append("</title></head><body><h3>")
                .append(escape(str(school, "microportaname"))).append("</h3><ul>");
        for (Map<String, Object> app : store.where("appsPortalApps", "orgaid", orgaid)) {
            String link = str(app, "link");
            String href = link.startsWith("http") ? link : backend.url() + "/eduopen/microportal/app/"
                    + java.net.URLEncoder.encode(str(app, "title"), "UTF-8") + "/" + link;
            html.append("<li><a href=\"").append(escape(href)).append("\">").append(escape(str(app, "title"))).append("</a></li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    /** A portal link that the app does not open natively is shown in its browser: its title and the apps' notes. */
    Object portalLink(Backend.Request r) {
        String[] parts = r.path.split("/");
        String name = parts[parts.length - 1];
        Map<String, Object> app = store.find("appsPortalApps", "link", name);
        return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + escape(str(app, "title")) + "</h3><p>"
                + escape(str(app, "note")) + "</p></body></html>";
    }

    // ---- notices (type 1: class notice, type 2: homework notice)

    Object publishNotice(Backend.Request r) {
        JsonObject n = params(r);
        Map<String, Object> row = map("noticeid", store.newId(), "type", str(n, "type"), "title", str(n, "title"),
                "content", str(n, "content"), "subject", str(n, "subject"), "subjectid", str(n, "subjectId"),
                "publisherid", str(n, "publisherId"), "publishername", str(n, "publisherName"),
                "createdate", seconds(), "modifydate", seconds());
        List<Map<String, Object>> attach = new ArrayList<Map<String, Object>>();
        if (n.has("attach") && n.get("attach").isJsonArray()) {
            for (JsonElement e : n.getAsJsonArray("attach")) {
                JsonObject a = e.getAsJsonObject();
                String type = str(a, "type");
                String fileName = str(a, "name").contains(".") ? str(a, "name") : str(a, "name") + "." + type;
                String url = backend.saveFile(fileName, Base64.getMimeDecoder().decode(str(a, "content")));
                attach.add(map("attachId", store.newId(), "type", type, "length", str(a, "length"), "realName", fileName,
                        "path", url, "url", url, "thumbUrl", url));
            }
        }
        row.put("attach", attach);
        Map<String, Map<String, Object>> byClass = new LinkedHashMap<String, Map<String, Object>>();
        if (n.has("objects") && n.get("objects").isJsonArray()) {
            for (JsonElement e : n.getAsJsonArray("objects")) {
                JsonObject o = e.getAsJsonObject();
                String classid = str(o, "classId");
                Map<String, Object> cls = byClass.get(classid);
                if (cls == null) {
                    cls = map("classid", classid, "classname", str(o, "className"), "object", new ArrayList<Object>());
                    byClass.put(classid, cls);
                }
                list(cls, "object").add(map("id", str(o, "sendeeId"), "name", str(o, "sendeeName"),
                        "type", str(o, "sendeeType"), "photo", ""));
            }
        }
        if (byClass.isEmpty() || str(row, "title").isEmpty() && str(row, "content").isEmpty()) {
            return map("code", "100001", "message", "通知内容或接收人为空");
        }
        row.put("objects", new ArrayList<Object>(byClass.values()));
        row.put("reads", new ArrayList<String>());
        row.put("confirms", new ArrayList<String>());
        store.insert("appsNotices", row);
        return map("code", OK, "message", "发布成功");
    }

    /** Whether the user receives the notice: named in it, or the parent of a pupil named in it. */
    boolean receives(Map<String, Object> notice, String userId) {
        for (Map<String, Object> cls : list(notice, "objects")) {
            for (Map<String, Object> o : list(cls, "object")) {
                String id = str(o, "id");
                if (id.equals(userId)) {
                    return true;
                }
                for (Map<String, Object> member : store.where("members", "personid", userId)) {
                    if (id.equals(str(member, "childid"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    Map<String, Object> noticeOut(Map<String, Object> notice, String userId, boolean detail) {
        Map<String, Object> out = map("noticeid", str(notice, "noticeid"), "title", str(notice, "title"),
                "content", str(notice, "content"), "subject", str(notice, "subject"),
                "publishername", str(notice, "publishername"), "createdate", whole(notice.get("createdate")),
                "confirmnum", ids(notice, "confirms").size(), "sendnum", recipients(notice),
                "iscomplete", ids(notice, "confirms").contains(userId) ? 1 : 0,
                "isread", ids(notice, "reads").contains(userId) ? 1 : 0);
        if (detail) {
            out.put("subjectid", str(notice, "subjectid"));
            out.put("publisherid", str(notice, "publisherid"));
            out.put("modifydate", whole(notice.get("modifydate")));
            out.put("attach", list(notice, "attach"));
            List<Map<String, Object>> objects = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> cls : list(notice, "objects")) {
                List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> o : list(cls, "object")) {
                    String id = str(o, "id");
                    members.add(map("id", id, "name", str(o, "name"), "photo", str(o, "photo"),
                            "iscomplete", ids(notice, "confirms").contains(id) ? 1 : 0,
                            "isread", ids(notice, "reads").contains(id) ? 1 : 0));
                }
                objects.add(map("classid", str(cls, "classid"), "classname", str(cls, "classname"), "object", members));
            }
            out.put("objects", objects);
        }
        return out;
    }

    static int recipients(Map<String, Object> notice) {
        int n = 0;
        for (Map<String, Object> cls : list(notice, "objects")) {
            n += list(cls, "object").size();
        }
        return n;
    }

    Object noticeList(Backend.Request r) {
        JsonObject q = params(r);
        String userId = str(q, "userId");
        String type = str(q, "noticeType");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(store.table("appsNotices"));
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> notice = all.get(i);
            boolean mine = "1".equals(str(q, "userType")) ? userId.equals(str(notice, "publisherid")) : receives(notice, userId);
            if (mine && (type.isEmpty() || type.equals(str(notice, "type")))) {
                rows.add(noticeOut(notice, userId, false));
            }
        }
        return map("code", OK, "data", page(rows, num(str(q, "page"), 1), num(str(q, "rows"), 20)));
    }

    Object noticeDetail(Backend.Request r) {
        JsonObject q = params(r);
        Map<String, Object> notice = store.find("appsNotices", "noticeid", str(q, "id"));
        if (notice == null) {
            return map("code", "100002", "message", "通知不存在");
        }
        String userId = str(q, "userId");
        if (receives(notice, userId) && !ids(notice, "reads").contains(userId)) {
            ids(notice, "reads").add(userId);
        }
        return map("code", OK, "message", "", "data", noticeOut(notice, userId, true));
    }

    Object confirmNotice(Backend.Request r) {
        JsonObject q = params(r);
        Map<String, Object> notice = store.find("appsNotices", "noticeid", str(q, "id"));
        String userId = str(q, "userId");
        if (notice == null || !receives(notice, userId)) {
            return map("code", "100002", "message", "通知不存在");
        }
        if (!ids(notice, "confirms").contains(userId)) {
            ids(notice, "confirms").add(userId);
        }
        return map("code", OK, "message", "已确认");
    }

    Object deleteNotice(Backend.Request r) {
        JsonObject q = params(r);
        Map<String, Object> notice = store.find("appsNotices", "noticeid", str(q, "id"));
        if (notice == null || !str(q, "userId").equals(str(notice, "publisherid"))) {
            return map("code", "100003", "message", "不能删除");
        }
        store.table("appsNotices").remove(notice);
        return map("code", OK, "message", "删除成功");
    }

    // ---- templates (answers "1" on success)

    Object addTemplate(Backend.Request r) {
        JsonObject t = r.json();
        if (str(t, "content").isEmpty() || str(t, "personId").isEmpty()) {
            return "0";
        }
        store.insert("appsTemplates", map("personId", str(t, "personId"), "type", str(t, "type"),
                "title", str(t, "title"), "content", str(t, "content")));
        return "1";
    }

    Object modifyTemplate(Backend.Request r) {
        JsonObject t = r.json();
        Map<String, Object> row = store.find("appsTemplates", "id", str(t, "id"));
        if (row == null || !str(row, "personId").equals(str(t, "personId"))) {
            return "0";
        }
        row.put("title", str(t, "title"));
        row.put("content", str(t, "content"));
        row.put("type", str(t, "type"));
        return "1";
    }

    Object deleteTemplate(Backend.Request r) {
        Map<String, Object> row = store.find("appsTemplates", "id", str(r.json(), "id"));
        return row != null && store.table("appsTemplates").remove(row) ? "1" : "0";
    }

    Object templates(Backend.Request r) {
        JsonObject q = r.json();
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.where("appsTemplates", "personId", str(q, "personId"))) {
            if (str(q, "type").isEmpty() || str(q, "type").equals(str(row, "type"))) {
                out.add(map("id", str(row, "id"), "title", str(row, "title"), "content", str(row, "content")));
            }
        }
        return out;
    }

    // ---- scores

    Map<String, Object> scoreOut(Map<String, Object> score) {
        return map("scoreid", str(score, "scoreid"), "id", str(score, "scoreid"), "classid", str(score, "classid"),
                "classname", className(str(score, "classid")), "title", str(score, "title"),
                "teacherid", str(score, "teacherid"), "teachername", nameOf(str(score, "teacherid")),
                "publish", str(score, "publish"), "inputtime", whole(score.get("inputtime")),
                "publishtime", whole(score.get("1".equals(str(score, "publish")) ? "publishtime" : "inputtime")),
                "subject", score.get("subject"));
    }

    /** A parent's (or pupil's) published scores: those of the child. */
    Object parentScores(Backend.Request r) {
        String child = r.param("childid", r.param("parentid", ""));
        List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> all = store.table("appsScores");
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> score = all.get(i);
            if (!"1".equals(str(score, "publish"))) {
                continue;
            }
            for (Map<String, Object> view : list(score, "views")) {
                if (child.equals(str(view, "studentid"))) {
                    Map<String, Object> s = scoreOut(score);
                    s.put("isconfirm", ids(view, "confirms").contains(r.param("parentid", "")) ? "1" : "0");
                    lists.add(map("score", s, "scorelist", map("scoreviewid", str(view, "scoreviewid"))));
                }
            }
        }
        return map("code", OK, "message", "", "result", map("lists",
                page(lists, num(r.param("page", "1"), 1), num(r.param("pagesize", "20"), 20))));
    }

    Map<String, Object> viewOf(String scoreviewid, Map<String, Object>[] scoreHolder) {
        for (Map<String, Object> score : store.table("appsScores")) {
            for (Map<String, Object> view : list(score, "views")) {
                if (scoreviewid.equals(str(view, "scoreviewid"))) {
                    scoreHolder[0] = score;
                    return view;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    Object parentScoreDetail(Backend.Request r) {
        Map<String, Object>[] holder = new Map[1];
        Map<String, Object> view = viewOf(r.param("scoreviewid", ""), holder);
        if (view == null) {
            return map("code", "100002", "message", "成绩不存在", "result", new ArrayList<Object>());
        }
        String parentid = r.param("parentid", "");
        if (!ids(view, "confirms").contains(parentid)) {
            ids(view, "confirms").add(parentid);
        }
        Map<String, Object> s = scoreOut(holder[0]);
        s.put("lsit", view.get("list"));
        List<Object> result = new ArrayList<Object>();
        result.add(map("score", s));
        return map("code", OK, "message", "", "result", result);
    }

    /** A teacher's scores of the classes named (one id, or a JSON array of ids). */
    Object teacherScores(Backend.Request r) {
        String teacher = r.param("teacherid", "");
        String classid = r.param("classid", "");
        List<String> classes = new ArrayList<String>();
        JsonElement ids = classid.startsWith("[") ? com.google.gson.JsonParser.parseString(classid) : null;
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement e : ids.getAsJsonArray()) {
                classes.add(e.getAsString());
            }
        } else if (!classid.isEmpty()) {
            classes.add(classid);
        }
        List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> all = store.table("appsScores");
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> score = all.get(i);
            if (teacher.equals(str(score, "teacherid")) && classes.contains(str(score, "classid"))) {
                lists.add(map("id", str(score, "scoreid"), "title", str(score, "title"),
                        "classname", className(str(score, "classid")),
                        "publishtime", whole(score.get("1".equals(str(score, "publish")) ? "publishtime" : "inputtime")),
                        "ispublish", str(score, "publish")));
            }
        }
        return map("code", OK, "result", map("lists",
                page(lists, num(r.param("page", "1"), 1), num(r.param("pagesize", "20"), 20))));
    }

    Object teacherScoreDetail(Backend.Request r) {
        Map<String, Object> score = store.find("appsScores", "scoreid", r.param("scoreid"));
        if (score == null) {
            return map("code", "100002", "message", "成绩不存在");
        }
        return map("code", OK, "message", "", "result", map("score", scoreOut(score),
                "url", backend.url() + "/eduopen/score/table?scoreid=" + str(score, "scoreid")));
    }

    /** The score table the teacher's detail shows: one row per pupil, one column per subject. */
    @SuppressWarnings("unchecked")
    Object scoreTable(Backend.Request r) {
        Map<String, Object> score = store.find("appsScores", "scoreid", r.param("scoreid"));
        if (score == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>")
                .append(escape(str(score, "title"))).append("</h3><table border=\"1\"><tr><th>姓名</th>");
        for (Object subject : (List<Object>) score.get("subject")) {
            html.append("<th>").append(escape(String.valueOf(subject))).append("</th>");
        }
        html.append("</tr>");
        for (Map<String, Object> view : list(score, "views")) {
            html.append("<tr><td>").append(escape(nameOf(str(view, "studentid")))).append("</td>");
            for (Map<String, Object> cell : list(view, "list")) {
                html.append("<td>").append(escape(str(cell, "score"))).append("</td>");
            }
            html.append("</tr>");
        }
        return html.append("</table></body></html>").toString();
    }

    Object publishScore(Backend.Request r) {
        Map<String, Object> score = store.find("appsScores", "scoreid", r.param("scoreId"));
        if (score == null) {
            return "0";
        }
        score.put("publish", "1");
        score.put("publishtime", seconds());
        return "1";
    }

    // ---- teaching articles

    Object articleKinds(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> kind : store.table("appsArticleKinds")) {
            int views = 0;
            for (Map<String, Object> article : store.where("appsArticles", "typeId", str(kind, "typeId"))) {
                views += num(str(article, "isView"), 0);
            }
            out.add(map("typeId", str(kind, "typeId"), "typeName", str(kind, "typeName"),
                    "typeImage", str(kind, "typeImage"), "isViewSum", String.valueOf(views)));
        }
        return out;
    }

    Object articleSpecials(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> special : store.table("appsArticleSpecials")) {
            out.add(map("id", str(special, "id"), "name", str(special, "name")));
        }
        return out;
    }

    Map<String, Object> articleItem(Map<String, Object> a) {
        return map("id", str(a, "id"), "title", str(a, "title"), "publicTime", str(a, "publicTime"),
                "isGood", num(str(a, "isGood"), 0), "isView", num(str(a, "isView"), 0),
                "commentSum", store.where("appsArticleComments", "articleId", str(a, "id")).size(),
                "smallImage", str(a, "smallImage"), "digest", str(a, "digest"));
    }

    /** Articles newest first, of a special or a kind when one is named. */
    Object articles(Backend.Request r) {
        String special = r.param("specialId", "");
        String kind = r.param("typeId", "");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> all = store.table("appsArticles");
        for (int i = all.size() - 1; i >= 0; i--) {
            if ((special.isEmpty() || special.equals(str(all.get(i), "specialId")))
                    && (kind.isEmpty() || kind.equals(str(all.get(i), "typeId")))) {
                rows.add(articleItem(all.get(i)));
            }
        }
        return map("rows", page(rows, num(r.param("page", "1"), 1), num(r.param("rows", "20"), 20)));
    }

    Object topArticles(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.where("appsArticles", "isTop", "1")) {
            boolean typeOk = r.param("typeId") == null || r.param("typeId").equals(str(a, "typeId"));
            boolean specialOk = r.param("specialId") == null || r.param("specialId").equals(str(a, "specialId"));
            if (typeOk && specialOk) {
                out.add(map("id", str(a, "id"), "title", str(a, "title"), "bigImage", str(a, "bigImage"),
                        "smallImage", str(a, "smallImage")));
            }
        }
        return out;
    }

    Object article(Backend.Request r) {
        Map<String, Object> a = store.find("appsArticles", "id", r.param("id", r.param("msgId")));
        if (a == null) {
            return "0";
        }
        Map<String, Object> out = articleItem(a);
        out.put("content", str(a, "content"));
        out.put("newsUrl", "");
        out.put("termUrl", a.containsKey("termUrl") ? str(a, "termUrl") : backend.url() + "/edu_messenger/articleManage/showArticle.action?id=" + str(a, "id"));
        out.put("strPublicTime", str(a, "publicTime"));
        out.put("isNews", 0);
        out.put("imgList", new ArrayList<String>());
        return out;
    }

    /** The page that the detail's termUrl names: the article's title, time and body (stored as HTML). */
    Object articlePage(Backend.Request r) {
        Map<String, Object> a = store.find("appsArticles", "id", r.param("id"));
        if (a == null) {
            return "<html><body>该文章已删除</body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"><title>" + escape(str(a, "title")) + "</title></head><body><h3>"
                + escape(str(a, "title")) + "</h3><p>" + escape(str(a, "publicTime")) + "</p>" + str(a, "content") + "</body></html>";
    }

    Object articleView(Backend.Request r) {
        Map<String, Object> a = store.find("appsArticles", "id", r.param("msgId"));
        if (a == null) {
            return "0";
        }
        a.put("isView", String.valueOf(num(str(a, "isView"), 0) + 1));
        return "1";
    }

    Object articleComments(Backend.Request r) {
        List<Map<String, Object>> all = store.where("appsArticleComments", "articleId", r.param("id"));
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> c = new LinkedHashMap<String, Object>(all.get(i));
            c.put("longCommentTime", whole(c.get("longCommentTime")));
            rows.add(c);
        }
        int size = num(r.param("rows", "20"), 20);
        return map("total", (rows.size() + size - 1) / size, "records", rows.size(),
                "rows", page(rows, num(r.param("page", "1"), 1), size));
    }

    Object addArticleComment(Backend.Request r) {
        if (store.find("appsArticles", "id", r.param("articleId")) == null || r.param("articleComment", "").trim().isEmpty()) {
            return "0";
        }
        long time = System.currentTimeMillis();
        store.insert("appsArticleComments", map("articleId", r.param("articleId"), "userId", r.param("userId", ""),
                "userName", r.param("userName", ""), "nickName", r.param("nickName", ""),
                "schoolName", r.param("schoolName", ""), "articleComment", r.param("articleComment"),
                "commentTime", now(), "longCommentTime", time));
        return "1";
    }

    Object deleteArticleComment(Backend.Request r) {
        Map<String, Object> c = store.find("appsArticleComments", "id", r.param("id"));
        if (c == null) {
            return "0";
        }
        store.table("appsArticleComments").remove(c);
        return "1";
    }

    /** Counts a praise; "1" when counted. */
    Object praiseArticle(Backend.Request r) {
        Map<String, Object> a = store.find("appsArticles", "id", r.param("id"));
        if (a == null) {
            return "0";
        }
        a.put("isGood", num(str(a, "isGood"), 0) + 1);
        return "1";
    }

    /** "1" collected, "2" already collected, "0" no such article. */
    Object collect(Backend.Request r) {
        String articleId = r.param("id", "");
        String userName = r.param("userName", "");
        if (store.find("appsArticles", "id", articleId) == null) {
            return "0";
        }
        for (Map<String, Object> c : store.where("appsArticleCollects", "userName", userName)) {
            if (articleId.equals(str(c, "articleId"))) {
                return "2";
            }
        }
        store.insert("appsArticleCollects", map("userName", userName, "articleId", articleId, "createTime", now()));
        return "1";
    }

    Object cancelCollect(Backend.Request r) {
        for (Map<String, Object> c : store.where("appsArticleCollects", "userName", r.param("userName", ""))) {
            if (r.param("id", "").equals(str(c, "articleId"))) {
                store.table("appsArticleCollects").remove(c);
                return "1";
            }
        }
        return "0";
    }

    Object collection(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.where("appsArticleCollects", "userName", r.param("userName", ""))) {
            Map<String, Object> a = store.find("appsArticles", "id", str(c, "articleId"));
            if (a != null) {
                Map<String, Object> kind = store.find("appsArticleKinds", "typeId", str(a, "typeId"));
                out.add(map("articleId", str(a, "id"), "title", str(a, "title"), "titleImage", str(a, "smallImage"),
                        "typeName", str(kind, "typeName"), "content", str(a, "digest"), "createTime", str(c, "createTime")));
            }
        }
        return out;
    }

    /** The article's address and picture for sharing. */
    Object blog(Backend.Request r) {
        Map<String, Object> a = store.find("appsArticles", "id", r.param("id"));
        if (a == null) {
            return "";
        }
        return map("url", backend.url() + "/edu_messenger/articleManage/findArticleClient.action?id=" + str(a, "id"),
                "imgUrl", str(a, "smallImage"));
    }

    Map<String, Object> articleType(Map<String, Object> t, String userId) {
        Map<String, Object> sub = null;
        for (Map<String, Object> s : store.where("appsSubscriptions", "userId", userId)) {
            if (str(t, "articleTypeId").equals(str(s, "articleTypeId"))) {
                sub = s;
            }
        }
        return map("articleTypeId", str(t, "articleTypeId"), "articleTypeName", str(t, "articleTypeName"),
                "articleTypeImage", str(t, "articleTypeImage"), "articleTypeDigest", str(t, "articleTypeDigest"),
                "articleImage", str(t, "articleTypeImage"), "articleTitle", str(t, "articleTypeName"),
                "isSubscribe", sub != null, "isAdd", sub != null, "isReceive", sub != null,
                "subcribeTime", sub == null ? null : sub.get("time"), "unReadCount", 0, "isLock", false);
    }

    Object articleTypes(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : store.table("appsArticleTypes")) {
            out.add(articleType(t, r.param("userId", "")));
        }
        return out;
    }

    Object subscribed(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : store.where("appsSubscriptions", "userId", r.param("userId", ""))) {
            Map<String, Object> t = store.find("appsArticleTypes", "articleTypeId", str(s, "articleTypeId"));
            if (t != null) {
                out.add(articleType(t, r.param("userId", "")));
            }
        }
        return out;
    }

    Object subscribe(Backend.Request r) {
        String userId = r.param("userId", "");
        String type = r.param("articleTypeId", "");
        if (store.find("appsArticleTypes", "articleTypeId", type) == null) {
            return map("resultCode", "100002");
        }
        for (Map<String, Object> s : store.where("appsSubscriptions", "userId", userId)) {
            if (type.equals(str(s, "articleTypeId"))) {
                return map("resultCode", OK);
            }
        }
        store.insert("appsSubscriptions", map("userId", userId, "articleTypeId", type, "time", System.currentTimeMillis()));
        pushArticles(userId, store.find("appsArticleTypes", "articleTypeId", type));
        return map("resultCode", OK);
    }

    /**
     * Hands the IM stand-in on the next port, when one runs in this JVM, the account's articles for a new subscriber:
     * one push (UserMsg type 11 to a parent, 12 to others; category = the account) whose data lists them.
     */
    private void pushArticles(String userId, Map<String, Object> account) {
        imserver.ImServer im = imserver.ImServer.at(backend.port() + 1);
        JsonArray articles = new JsonArray();
        for (Map<String, Object> a : store.where("appsArticles", "articleTypeId", str(account, "articleTypeId"))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", str(a, "id"));
            o.addProperty("title", str(a, "title"));
            o.addProperty("content", str(a, "digest"));
            o.addProperty("bigImage", str(a, "bigImage"));
            o.addProperty("smallImage", str(a, "smallImage"));
            articles.add(o);
        }
        Map<String, Object> user = store.find("users", "personid", userId);
        if (im != null && articles.size() > 0) {
            im.deliver(userId, net.cylalix.app.eyu.im.protobuf.Message.UserMsg.newBuilder()
                    .setType("2".equals(str(user, "usertype")) ? 11 : 12).setFromID("888888").setRealname(str(account, "articleTypeName"))
                    .setToID(userId).setToRealName(str(user, "name")).setCategory(str(account, "articleTypeId"))
                    .setCategoryname(str(account, "articleTypeName")).setPicurl(str(account, "articleTypeImage")).setLock(0)
                    .setData(com.google.protobuf.ByteString.copyFromUtf8(articles.toString())).build());
        }
    }

    Object unsubscribe(Backend.Request r) {
        for (Map<String, Object> s : store.where("appsSubscriptions", "userId", r.param("userId", ""))) {
            if (r.param("articleTypeId", "").equals(str(s, "articleTypeId"))) {
                store.table("appsSubscriptions").remove(s);
                return map("resultCode", OK);
            }
        }
        return map("resultCode", "100002");
    }

    // ---- sync classroom

    Object periods(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.table("appsPeriods")) {
            out.add(map("periodId", str(row, "periodId"), "subjectId", str(row, "subjectId"), "name", str(row, "name")));
        }
        return out;
    }

    Object editions(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.where("appsEditions", "subjectId", r.param("subjectId"))) {
            if (r.param("periodId", "").equals(str(row, "periodId"))) {
                out.add(map("editionId", str(row, "editionId"), "name", str(row, "name"),
                        "periodId", str(row, "periodId"), "subjectId", str(row, "subjectId")));
            }
        }
        return out;
    }

    Object volumes(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.where("appsVolumes", "editionId", r.param("editionId"))) {
            if (r.param("subjectId", "").equals(str(row, "subjectId"))) {
                out.add(map("volumeId", str(row, "volumeId"), "gradeId", str(row, "gradeId"), "name", str(row, "name")));
            }
        }
        return out;
    }

    /**
     * The teaching plan weeks of one edition, grade and volume ("gradeVolumn" = editionId + gradeId + volumeId); a
     * pupil's request names none: the weeks whose knowledge points hold resources that teachers pushed to pupils.
     */
    Object teachPlans(Backend.Request r) {
        boolean pupil = r.param("gradeVolumn") == null;
        List<String> pushed = new ArrayList<String>();
        for (Map<String, Object> push : store.table("appsResourcePushes")) {
            for (String id : str(push, "ids").split(",")) {
                pushed.add(str(store.find("appsKnowledgeRes", "id", id.trim()), "knowledgePointNo"));
            }
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : pupil ? store.table("appsTeachPlans") : store.where("appsTeachPlans", "gradeVolumn", r.param("gradeVolumn"))) {
            boolean holdsPushed = false;
            for (Map<String, Object> k : list(row, "appKnowledges")) {
                holdsPushed |= pushed.contains(str(k, "knowledgePointNo"));
            }
            if (pupil ? holdsPushed : r.param("subjectId", "").equals(str(row, "subjectId"))) {
                out.add(map("beginDate", str(row, "beginDate"), "beginStr", str(row, "beginStr"), "endStr", str(row, "endStr"),
                        "periodWeek", num(str(row, "periodWeek"), 0), "appKnowledges", row.get("appKnowledges")));
            }
        }
        return out;
    }

    /** A knowledge point's resources of one kind (type: preview, micro-lesson, review). */
    Object knowledge(Backend.Request r) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.where("appsKnowledgeRes", "knowledgePointNo", r.param("knowledgePointNo"))) {
            if (r.param("type", "").equals(str(row, "type"))) {
                out.add(map("id", str(row, "id"), "resourceName", str(row, "resourceName"),
                        "resourceAddr", str(row, "resourceAddr"), "isView", num(str(row, "isView"), 0),
                        "status", num(str(row, "status"), 0), "imageList", row.get("imageList")));
            }
        }
        return map("resourceList", page(out, num(r.param("page", "1"), 1), 20));
    }

    /** Pushes resources to the pupils for a time span: kept per resource; "1" when all are known. */
    Object pushResource(Backend.Request r) {
        Map<String, Object> teacher = store.find("users", "account", r.param("username"));
        if (teacher == null || !str(teacher, "password").equals(r.param("password"))) {
            return "0";
        }
        for (String id : r.param("ids", "").split(",")) {
            if (store.find("appsKnowledgeRes", "id", id.trim()) == null) {
                return "0";
            }
        }
        store.insert("appsResourcePushes", map("ids", r.param("ids"), "beginStr", r.param("beginStr"),
                "endStr", r.param("endStr"), "teacher", str(teacher, "personid")));
        return "1";
    }

    // ---- parent-school files

    Object addParentFile(Backend.Request r) {
        byte[] data = r.files.get("resfile");
        if (data == null || r.param("title", "").isEmpty()) {
            return "0";
        }
        String name = r.fileNames.get("resfile");
        String url = backend.saveFile(name, data);
        List<String> recipients = new ArrayList<String>();
        JsonElement vo = com.google.gson.JsonParser.parseString(r.param("commonVo", "[]"));
        JsonArray vos = vo.isJsonArray() ? vo.getAsJsonArray() : new JsonArray();
        for (JsonElement e : vos) {
            if (e.isJsonObject()) {
                recipients.add(str(e.getAsJsonObject(), "personid"));
            }
        }
        store.insert("appsParentFiles", map("fid", store.newId(), "title", r.param("title"), "attachment", name,
                "downloadurl", url, "restype", r.param("sele_cur", ""), "teacherid", r.param("teacherid", ""),
                "teachername", r.param("teachername", ""), "addtime", now(), "filesize", data.length, "recipients", recipients));
        return "1";
    }

    /** A teacher's own files, or the files sent to a parent or the parent's child; of one kind when sele_cur is set. */
    Object parentFiles(Backend.Request r) {
        String id = r.param("teacherid", r.param("parentid", ""));
        List<String> me = new ArrayList<String>();
        me.add(id);
        for (Map<String, Object> member : store.where("members", "personid", id)) {
            me.add(str(member, "childid"));
        }
        String kind = r.param("sele_cur", "");
        boolean teacher = r.path.endsWith("getParentMLearnList.action");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> all = store.table("appsParentFiles");
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> f = all.get(i);
            boolean mine = teacher ? id.equals(str(f, "teacherid")) : !java.util.Collections.disjoint(ids(f, "recipients"), me);
            if (mine && (kind.isEmpty() || kind.equals(str(f, "restype")))) {
                Map<String, Object> out = new LinkedHashMap<String, Object>(f);
                out.remove("recipients");
                out.put("filesize", whole(f.get("filesize")));
                rows.add(out);
            }
        }
        return map("rows", page(rows, num(r.param("page", "1"), 1), num(r.param("rows", "20"), 20)));
    }

    // ---- contest works (AMS)

    Object uploadWork(Backend.Request r) {
        Map<String, Object> session = store.find("sessions", "usessionid", r.param("u"));
        if (session == null) {
            return map("code", "100004", "message", "登录已过期，请重新登录");
        }
        JsonElement course = com.google.gson.JsonParser.parseString(r.param("course", "{}"));
        if (!course.isJsonObject()) {
            return map("code", "100001", "message", "作品内容有误");
        }
        Map<String, Object> row = HomeworkEndpoints.toMap(course.getAsJsonObject());
        row.put("personid", str(session, "personid"));
        row.put("uploadTime", now());
        store.insert("appsWorks", row);
        return map("code", OK, "message", "上传成功");
    }

    // ---- class records

    boolean sees(Map<String, Object> room, String userId) {
        if (userId.equals(str(room, "creator"))) {
            return true;
        }
        for (Map<String, Object> member : store.where("members", "personid", userId)) {
            if (str(member, "classid").equals(str(room, "classId")) && "1".equals(str(room, "pushStatus"))) {
                return true;
            }
        }
        return false;
    }

    Object classRoomSubjects(Backend.Request r) {
        JsonObject q = r.json();
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        List<String> seen = new ArrayList<String>();
        for (Map<String, Object> room : store.table("appsClassRooms")) {
            if (sees(room, str(q, "userId")) && !seen.contains(str(room, "subjectId"))) {
                seen.add(str(room, "subjectId"));
                data.add(map("subjectId", str(room, "subjectId"), "subjectName", str(room, "subjectName")));
            }
        }
        return map("result", OK, "desc", "", "data", data);
    }

    Object classRooms(Backend.Request r) {
        JsonObject q = r.json();
        String subject = str(q, "subjectId");
        JsonObject pageInfo = q.has("pageInfo") ? q.getAsJsonObject("pageInfo") : new JsonObject();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> all = store.table("appsClassRooms");
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> room = all.get(i);
            if (sees(room, str(q, "userId")) && (subject.isEmpty() || subject.equals(str(room, "subjectId")))) {
                int boards = 0;
                int movies = 0;
                for (Map<String, Object> res : list(room, "resList")) {
                    if ("0".equals(str(res, "resourceType"))) {
                        movies++;
                    } else if ("1".equals(str(res, "resourceType"))) {
                        boards++;
                    }
                }
                rows.add(map("id", str(room, "id"), "title", str(room, "title"), "pushStatus", str(room, "pushStatus"),
                        "className", className(str(room, "classId")), "classTime", str(room, "classTime"),
                        "creator", nameOf(str(room, "creator")), "subjectName", str(room, "subjectName"),
                        "boardCount", String.valueOf(boards), "movieCount", String.valueOf(movies),
                        "beatmetimes", str(room, "beatmetimes"), "raceansertimes", str(room, "raceansertimes")));
            }
        }
        return map("result", OK, "desc", "", "data", map("list",
                page(rows, num(str(pageInfo, "currPage"), 1), num(str(pageInfo, "pageSize"), 20))));
    }

    Object classRoom(Backend.Request r) {
        JsonObject q = r.json();
        Map<String, Object> room = store.find("appsClassRooms", "id", str(q, "id"));
        if (room == null || !sees(room, str(q, "userId"))) {
            return map("result", "100002", "desc", "课堂记录不存在", "data", map("resList", new ArrayList<Object>()));
        }
        return map("result", OK, "desc", "", "data", map("resList", list(room, "resList")));
    }

    Map<String, Object> ownRoom(JsonObject q) {
        Map<String, Object> session = store.find("sessions", "usessionid", str(q, "userSessionId"));
        Map<String, Object> room = store.find("appsClassRooms", "id", str(q, "id"));
        return session != null && room != null && str(session, "personid").equals(str(room, "creator")) ? room : null;
    }

    Object renameClassRoom(Backend.Request r) {
        JsonObject q = r.json();
        Map<String, Object> room = ownRoom(q);
        if (room == null || str(q, "name").trim().isEmpty()) {
            return map("result", "100003", "desc", "重命名失败");
        }
        room.put("title", str(q, "name").trim());
        return map("result", OK, "desc", "重命名成功");
    }

    Object deleteClassRoom(Backend.Request r) {
        Map<String, Object> room = ownRoom(r.json());
        if (room == null) {
            return map("result", "100003", "desc", "删除失败");
        }
        store.table("appsClassRooms").remove(room);
        return map("result", OK, "desc", "删除成功");
    }

    Object pushClassRoom(Backend.Request r) {
        Map<String, Object> room = ownRoom(r.json());
        if (room == null) {
            return map("result", "100003", "desc", "推送失败");
        }
        room.put("pushStatus", "1");
        return map("result", OK, "desc", "推送成功");
    }
}
