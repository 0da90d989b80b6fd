/*
 * Stand-in for the messaging part of the app's servers: the message centre (index.php?r=api/unifiedMessage/*
 * and openapi/message/create: notices sent to users, inbox, outbox, details, read and confirm marks and their
 * counts by class, school or area, who read), the managers' send ranges (an area's schools, a school's
 * classes), the notice comments (api/interface/comment/*), surveys (survey/api/index), group files
 * (edu_messenger appFile/*), feedback questions (questionManage/askAQuestion), the system-message count,
 * the Getui client ids (eduopen message/addCid, deleteCid), interactive-class comments and praise
 * (coursecenter_api/*).
 * Tables: msgcenterMessages, msgcenterReceipts, msgcenterComments, surveys, groupFiles, questions,
 * getuiCids, interactiveComments, interactivePraise.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static backend.Backend.map;

public class MessagingEndpoints {

    static final String OK = "000000";

    private final Backend backend;
    private final Backend.Store store;

    private MessagingEndpoints(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    public static void register(Backend backend) throws IOException {
        MessagingEndpoints e = new MessagingEndpoints(backend);
        // a seeded group file (a document's page pictures too) is served like an upload
        backend.serveSeededFiles("groupFiles", "id", "extName", "url");
        String mc = "/index.php?r=";
        backend.route(mc + "openapi/message/create", e::create);
        backend.route(mc + "api/unifiedMessage/rList", e::inbox);
        backend.route(mc + "api/unifiedMessage/pList", e::outbox);
        backend.route(mc + "api/unifiedMessage/rDetail", e::inboxDetail);
        backend.route(mc + "api/unifiedMessage/detail", e::outboxDetail);
        backend.route(mc + "api/unifiedMessage/rUpdate", e::mark);
        backend.route(mc + "api/unifiedMessage/delete", e::delete);
        backend.route(mc + "api/unifiedMessage/sCount", e::count);
        backend.route(mc + "api/unifiedMessage/sBatCount", e::classCounts);
        backend.route(mc + "api/unifiedMessage/sList", e::readers);
        backend.route(mc + "api/interface/comment/Commentlist", e::comments);
        backend.route(mc + "api/interface/comment/Commentadd", e::addComment);
        backend.route(mc + "api/interface/comment/Commentdel", e::deleteComment);
        backend.route("/survey/api/index", e::surveys);
        backend.route("/survey/view/*", e::surveyPage);
        String m = "/edu_messenger/";
        backend.route(m + "usermanage/getAreasOrSchools.action", e::areaSchools);
        backend.route(m + "usermanage/getAamSchools.action", e::areaSchools);
        backend.route("/aamif/rest/classInfo/manage/liveClassList", e::schoolClasses);
        backend.route(m + "appFile/getAppFileList.action", e::groupFiles);
        backend.route(m + "appFile/uploadFile.action", e::uploadGroupFile);
        backend.route(m + "teacherArticleManage/uploadFile.action", e::uploadChatImage);
        backend.route(m + "appFile/downloadFile.action", e::downloadGroupFile);
        backend.route(m + "questionManage/askAQuestion.action", e::askQuestion);
        backend.route(m + "systemMessage/statMessageCount.action", e::systemMessageCount);
        backend.route("/eduopen/message/addCid", e::addCid);
        backend.route("/eduopen/message/deleteCid", e::deleteCid);
        String cc = "/coursecenter_api/";
        backend.route(cc + "comments/allList", e::interactiveComments);
        backend.route(cc + "comments/add", e::addInteractiveComment);
        backend.route(cc + "comments/delete", e::deleteInteractiveComment);
        backend.route(cc + "common/praise", e::praise);
        backend.route(cc + "common/canclePraise", e::cancelPraise);
        backend.route(cc + "common/queryPraiseDetail", e::praiseDetail);
    }

    private static JsonObject params(Backend.Request r) {
        JsonObject body = r.json();
        return body.has("params") && body.get("params").isJsonObject() ? body.getAsJsonObject("params") : body;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int fallback) {
        String s = str(o, key);
        return s.isEmpty() ? fallback : (int) Double.parseDouble(s);
    }

    private static String str(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? "" : String.valueOf(v);
    }

    private static int num(Map<String, Object> row, String key) {
        String s = str(row, key);
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    private static Map<String, Object> answer(Object data) {
        return map("code", OK, "msg", "", "data", data);
    }

    private static Map<String, Object> failure(String msg) {
        return map("code", "100001", "msg", msg, "data", null);
    }

    private static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private Map<String, Object> user(String personId) {
        return store.find("users", "personid", personId);
    }

    /* ---- message centre ---- */

    /** The platform (areaCode, areaName, cityCode) of a school or bureau row; an empty row for none. */
    private Map<String, Object> platformOf(Map<String, Object> org) {
        Map<String, Object> platform = org == null ? null : store.find("platforms", "platformCode", org.get("platformCode"));
        return platform == null ? map() : platform;
    }

    /**
     * A manager's send range: for a city's bureau asking getAreasOrSchools, the city's other areas, each under its bureau
     * (adminType areaAdmin); otherwise the schools of the asking organisation's area, but itself (adminType cityAdmin).
     */
    private Object areaSchools(Backend.Request r) {
        Map<String, Object> org = store.find("schools", "orgaid", r.param("orgaid", ""));
        if (org == null) {
            return map("result", "301004", "desc", "组织不存在");
        }
        String area = str(platformOf(org), "areaCode");
        List<Map<String, Object>> areas = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> bureau : store.where("schools", "orgatype", "")) {
            Map<String, Object> platform = platformOf(bureau);
            if (bureau != org && str(platform, "cityCode").equals(area) && !str(platform, "areaCode").equals(area)) {
                areas.add(map("areaCode", str(platform, "areaCode"), "areaName", str(platform, "areaName"), "orgaid", str(bureau, "orgaid")));
            }
        }
        if (r.path.endsWith("getAreasOrSchools.action") && !areas.isEmpty()) {
            return map("result", OK, "adminType", "areaAdmin", "areaList", areas);
        }
        List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : store.table("schools")) {
            Map<String, Object> platform = platformOf(s);
            if (s != org && str(platform, "areaCode").equals(area)) {
                schools.add(map("orgaid", str(s, "orgaid"), "organame", str(s, "organame"), "areacode", str(platform, "areaCode"),
                        "citycode", str(platform, "cityCode")));
            }
        }
        return map("result", OK, "adminType", "cityAdmin", "schoolList", schools);
    }

    /** A school manager's send range: the school's classes (orgaId), which the app sorts into grades. */
    private Object schoolClasses(Backend.Request r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.where("classes", "orgaid", str(r.json(), "orgaId"))) {
            list.add(map("classId", str(c, "classid"), "className", str(c, "classname"), "grade", str(c, "grade"), "orgaId", str(c, "orgaid")));
        }
        return map("result", OK, "list", list);
    }

    /** Whether a user is of a sendee group's userType: 0 pupils, 1 teachers, 2 parents, 3 educators; 5, a school's staff, its teachers. */
    private static boolean ofTypes(JsonObject group, Map<String, Object> u) {
        for (JsonElement t : group.getAsJsonArray("userType")) {
            if (t.getAsString().equals(str(u, "usertype")) || "5".equals(t.getAsString()) && "1".equals(str(u, "usertype"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The users that sendee groups reach: a class's members, a school's users, or the users of an area's (chosen) schools,
     * where a city's code stands for each area of the city.
     */
    private List<String> reached(String groupType, JsonElement groupParams) {
        List<String> ids = new ArrayList<String>();
        JsonArray groups = new JsonArray();
        if (groupParams.isJsonArray()) {
            groups.addAll(groupParams.getAsJsonArray());
        } else {
            groups.add(groupParams);
        }
        for (JsonElement e : groups) {
            JsonObject g = e.getAsJsonObject();
            List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
            if ("class".equals(groupType)) {
                for (Map<String, Object> m : store.where("members", "classid", str(g, "id"))) {
                    users.add(user(str(m, "personid")));
                }
            } else if ("school".equals(groupType)) {
                users = store.where("users", "orgaid", str(g, "id"));
            } else if ("area".equals(groupType)) {
                for (Map.Entry<String, JsonElement> area : g.getAsJsonObject("areaCode").entrySet()) {
                    JsonObject range = area.getValue().getAsJsonObject();
                    for (Map<String, Object> school : store.table("schools")) {
                        Map<String, Object> platform = platformOf(school);
                        if ((str(platform, "areaCode").equals(area.getKey()) || str(platform, "cityCode").equals(area.getKey())) && (num(range, "all", 0) == 1
                                || range.has("org") && range.getAsJsonArray("org").contains(new JsonPrimitive(str(school, "orgaid"))))) {
                            users.addAll(store.where("users", "orgaid", str(school, "orgaid")));
                        }
                    }
                }
            }
            for (Map<String, Object> u : users) {
                if (u != null && ofTypes(g, u)) {
                    ids.add(str(u, "personid"));
                }
            }
        }
        return ids;
    }

    /**
     * A notice: the message row and one receipt per user of the classes it is sent to (orgInfo ids), named in
     * sendeeAssco or reached by its groups (a manager's classes, school or area).
     */
    private Object create(Backend.Request r) {
        JsonObject p = params(r);
        String publisherId = str(p, "publisherId");
        if (publisherId.isEmpty() || str(p, "title").isEmpty()) {
            return failure("publisherId and title are required");
        }
        Map<String, Object> msg = map("publisherId", publisherId, "publisherName", str(p, "publisherName"),
                "title", str(p, "title"), "content", str(p, "content"), "attach", p.has("attach") ? str(p, "attach") : "[]",
                "client", num(p, "client", 1), "isComment", num(p, "isComment", 0), "needConfirm", num(p, "needConfirm", 0),
                "orgType", num(p, "orgType", 0), "type", num(p, "type", 0), "sendeeDesc", str(p, "sendeeDesc"),
                "publishDate", System.currentTimeMillis() / 1000);
        msg.put("id", Integer.parseInt(store.newId()));
        store.insert("msgcenterMessages", msg);
        List<String> sendees = new ArrayList<String>();
        if (p.has("orgInfo") && p.get("orgInfo").isJsonArray()) {
            for (JsonElement org : p.getAsJsonArray("orgInfo")) {
                // a manager's orgInfo is his own school or class, where none is an empty id
                String classId = str(org.getAsJsonObject(), "id");
                for (Map<String, Object> u : store.where("users", "classid", classId.isEmpty() ? null : classId)) {
                    sendees.add(str(u, "personid"));
                }
            }
        }
        if (p.has("sendeeAssco") && p.get("sendeeAssco").isJsonArray()) {
            for (JsonElement s : p.getAsJsonArray("sendeeAssco")) {
                String id = s.isJsonObject() ? str(s.getAsJsonObject(), "sendeeId") : s.getAsString();
                if (!id.isEmpty()) {
                    sendees.add(id);
                }
                if (s.isJsonObject() && s.getAsJsonObject().has("groupParams")) {
                    sendees.addAll(reached(str(s.getAsJsonObject(), "groupType"), s.getAsJsonObject().get("groupParams")));
                }
            }
        }
        for (String id : sendees) {
            if (!id.equals(publisherId) && store.where("msgcenterReceipts", "msgId", msg.get("id")).stream()
                    .noneMatch(row -> id.equals(str(row, "sendeeId")))) {
                store.insert("msgcenterReceipts", map("msgId", msg.get("id"), "sendeeId", id, "isRead", 0, "isConfirm", 0));
            }
        }
        return answer(String.valueOf(msg.get("id")));
    }

    private Map<String, Object> message(Object msgId) {
        return store.find("msgcenterMessages", "id", msgId == null ? null : String.valueOf(msgId).replaceAll("\\.0$", ""));
    }

    private Map<String, Object> row(Map<String, Object> msg, Map<String, Object> receipt) {
        Map<String, Object> row = map("id", receipt == null ? num(msg, "id") : num(receipt, "id"), "msgId", num(msg, "id"),
                "title", str(msg, "title"), "content", str(msg, "content"), "attach", str(msg, "attach"),
                "client", num(msg, "client"), "isComment", num(msg, "isComment"), "needConfirm", num(msg, "needConfirm"),
                "orgType", num(msg, "orgType"), "publishDate", Long.parseLong(str(msg, "publishDate")),
                "publisherId", str(msg, "publisherId"), "publisherName", str(msg, "publisherName"),
                "sendeeDesc", str(msg, "sendeeDesc"));
        Map<String, Object> publisher = user(str(msg, "publisherId"));
        row.put("addTime", Long.parseLong(str(msg, "publishDate")));
        row.put("orgId", publisher == null ? "" : str(publisher, "orgaid"));
        row.put("isRead", receipt == null ? 1 : num(receipt, "isRead"));
        row.put("isConfirm", receipt == null ? 0 : num(receipt, "isConfirm"));
        return row;
    }

    private List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        rows.sort((a, b) -> Long.compare(Long.parseLong(str(b, "publishDate")), Long.parseLong(str(a, "publishDate"))));
        return rows;
    }

    private Object inbox(Backend.Request r) {
        JsonObject p = params(r);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> receipt : store.where("msgcenterReceipts", "sendeeId", str(p, "sendeeId"))) {
            Map<String, Object> msg = message(receipt.get("msgId"));
            if (msg != null) {
                rows.add(row(msg, receipt));
            }
        }
        return answer(page(newestFirst(rows), num(p, "page", 1), num(p, "pageSize", 20)));
    }

    private Object outbox(Backend.Request r) {
        JsonObject p = params(r);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> msg : store.where("msgcenterMessages", "publisherId", str(p, "publisherId"))) {
            rows.add(row(msg, null));
        }
        return answer(page(newestFirst(rows), num(p, "page", 1), num(p, "pageSize", 20)));
    }

    private Map<String, Object> receipt(Object msgId, String userId) {
        for (Map<String, Object> receipt : store.where("msgcenterReceipts", "sendeeId", userId)) {
            if (str(receipt, "msgId").equals(String.valueOf(msgId).replaceAll("\\.0$", ""))) {
                return receipt;
            }
        }
        return null;
    }

    private Object inboxDetail(Backend.Request r) {
        JsonObject p = params(r);
        Map<String, Object> msg = message(str(p, "msgId"));
        Map<String, Object> receipt = receipt(str(p, "msgId"), str(p, "userId"));
        if (msg == null || receipt == null) {
            return failure("no such message");
        }
        return answer(row(msg, receipt));
    }

    private Object outboxDetail(Backend.Request r) {
        JsonObject p = params(r);
        Map<String, Object> msg = message(str(p, "id"));
        if (msg == null || !str(msg, "publisherId").equals(str(p, "visitorId"))) {
            return failure("no such message");
        }
        return answer(row(msg, null));
    }

    private Object mark(Backend.Request r) {
        JsonObject p = params(r);
        Map<String, Object> receipt = receipt(str(p, "msgId"), str(p, "userId"));
        if (receipt == null) {
            return failure("no such message");
        }
        if (p.has("isConfirm")) {
            receipt.put("isConfirm", num(p, "isConfirm", 1));
            receipt.put("isRead", 1);
        }
        if (p.has("isRead")) {
            receipt.put("isRead", num(p, "isRead", 1));
        }
        return answer(null);
    }

    private Object delete(Backend.Request r) {
        JsonObject p = params(r);
        String id = str(p, "id");
        Map<String, Object> msg = message(id);
        if (msg != null && str(msg, "publisherId").equals(str(p, "authorId"))) {
            store.table("msgcenterMessages").remove(msg);
            store.table("msgcenterReceipts").removeIf(row -> str(row, "msgId").equals(id));
            return answer(null);
        }
        Iterator<Map<String, Object>> it = store.table("msgcenterReceipts").iterator();
        while (it.hasNext()) {
            if (str(it.next(), "id").equals(id)) {
                it.remove();
                return answer(null);
            }
        }
        return failure("no such message");
    }

    private List<Map<String, Object>> receipts(JsonObject p, String key) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        String want = str(p, key);
        for (Map<String, Object> receipt : store.where("msgcenterReceipts", "msgId", str(p, "id").isEmpty() ? str(p, "msgId") : str(p, "id"))) {
            if (want.isEmpty() || String.valueOf(num(receipt, key)).equals(want)) {
                rows.add(receipt);
            }
        }
        return rows;
    }

    private Object count(Backend.Request r) {
        JsonObject p = params(r);
        return answer(String.valueOf(receipts(p, p.has("isConfirm") ? "isConfirm" : "isRead").size()));
    }

    /** Per class (or groupField schoolId, areaCode) of the sendees: how many were sent, read and confirmed. */
    private Object classCounts(Backend.Request r) {
        JsonObject p = params(r);
        Map<String, Map<String, Object>> byClass = new java.util.LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> receipt : store.where("msgcenterReceipts", "msgId", str(p, "msgId"))) {
            Map<String, Object> u = user(str(receipt, "sendeeId"));
            String classId = u == null || str(u, "classid").isEmpty() ? "work" : str(u, "classid");
            Map<String, Object> school = u == null ? null : store.find("schools", "orgaid", str(u, "orgaid"));
            Map<String, Object> platform = platformOf(school);
            String area = str(platform, "areaCode");
            String key = "schoolId".equals(str(p, "groupField")) ? (school == null ? "" : str(school, "orgaid"))
                    : "areaCode".equals(str(p, "groupField")) ? area : classId;
            Map<String, Object> c = byClass.get(key);
            if (c == null) {
                Map<String, Object> cls = store.find("classes", "classid", classId);
                c = map("classId", classId, "className", cls == null ? "工作人员" : str(cls, "classname"),
                        "schoolId", school == null ? "" : str(school, "orgaid"), "schoolName", school == null ? "" : str(school, "organame"),
                        "areaCode", area, "areaName", str(platform, "areaName"),
                        "count", 0, "read", 0, "confirm", 0);
                byClass.put(key, c);
            }
            c.put("count", (Integer) c.get("count") + 1);
            c.put("read", (Integer) c.get("read") + num(receipt, "isRead"));
            c.put("confirm", (Integer) c.get("confirm") + num(receipt, "isConfirm"));
        }
        return answer(new ArrayList<Map<String, Object>>(byClass.values()));
    }

    /** Who read (isRead) or confirmed (isConfirm) a notice, optionally in one class. */
    private Object readers(Backend.Request r) {
        JsonObject p = params(r);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        String classId = str(p, "classId");
        for (Map<String, Object> receipt : receipts(p, p.has("isConfirm") ? "isConfirm" : "isRead")) {
            Map<String, Object> u = user(str(receipt, "sendeeId"));
            if (u == null || !classId.isEmpty() && !classId.equals(str(u, "classid")) && !("work".equals(classId) && str(u, "classid").isEmpty())) {
                continue;
            }
            rows.add(map("sendeeId", str(u, "personid"), "sendeeName", str(u, "name"), "sendeeType", str(u, "usertype"),
                    "phoneNum", str(u, "mobnum")));
        }
        return answer(page(rows, num(p, "page", 1), num(p, "pageSize", 20)));
    }

    private Object comments(Backend.Request r) {
        JsonObject p = params(r);
        List<Map<String, Object>> rows = store.where("msgcenterComments", "TID", str(p, "tid"));
        List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : rows) {
            info.add(map("ID", num(c, "ID"), "TID", num(c, "TID"), "USER_SYS_CODE", str(c, "USER_SYS_CODE"),
                    "USER_NAME", str(c, "USER_NAME"), "CONTENT", str(c, "CONTENT"), "PUBDATE", num(c, "PUBDATE")));
        }
        return map("code", OK, "msg", "", "info", page(info, num(p, "page", 1), num(p, "pagesize", 20)));
    }

    private Object addComment(Backend.Request r) {
        JsonObject p = params(r);
        if (str(p, "CONTENT").isEmpty() || message(str(p, "TID")) == null) {
            return failure("no content or no such message");
        }
        int id = Integer.parseInt(store.newId());
        store.insert("msgcenterComments", map("id", String.valueOf(id), "ID", id, "TID", str(p, "TID"),
                "USER_SYS_CODE", str(p, "USER_SYS_CODE"), "USER_NAME", str(p, "USER_NAME"), "CONTENT", str(p, "CONTENT"),
                "PUBDATE", (int) (System.currentTimeMillis() / 1000)));
        return map("code", OK, "msg", "", "data", id);
    }

    private Object deleteComment(Backend.Request r) {
        String id = str(params(r), "id");
        boolean removed = store.table("msgcenterComments").removeIf(c -> str(c, "ID").equals(id));
        return removed ? map("code", OK, "msg", "") : failure("no such comment");
    }

    private Object surveys(Backend.Request r) {
        JsonObject body = r.json();
        JsonObject data = body.has("data") ? body.getAsJsonObject("data") : new JsonObject();
        List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : store.table("surveys")) {
            String org = str(s, "orgaid");
            if (org.isEmpty() || org.equals(str(data, "orgaid"))) {
                lists.add(map("id", str(s, "id"), "name", str(s, "name"), "theme", str(s, "theme"),
                        "createusername", str(s, "createusername"), "status", num(s, "status"), "nums", num(s, "nums"),
                        "addtime", Long.parseLong(str(s, "addtime")), "viewurl", backend.url() + "/survey/view/" + str(s, "id")));
            }
        }
        return map("code", OK, "lists", page(lists, num(body, "pages", 1), num(body, "pagesize", 50)));
    }

    private Object surveyPage(Backend.Request r) {
        Map<String, Object> s = store.find("surveys", "id", r.path.substring(r.path.lastIndexOf('/') + 1));
        if (s == null) {
            return null;
        }
        return "<html><body><h3>" + str(s, "name") + "</h3><p>" + str(s, "theme") + "</p><p>" + str(s, "createusername")
                + "</p></body></html>";
    }

    /* ---- group files ---- */

    private Object groupFiles(Backend.Request r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(store.where("groupFiles", "groupId", r.param("groupId")));
        String order = r.param("orderBy", "createTime");
        rows.sort((a, b) -> "fileName".equals(order) ? str(a, "fileName").compareTo(str(b, "fileName"))
                : Long.compare(Long.parseLong(str(b, "createTime")), Long.parseLong(str(a, "createTime"))));
        int size = Integer.parseInt(r.param("rows", "20"));
        List<Map<String, Object>> pageRows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : page(rows, Integer.parseInt(r.param("page", "1")), size)) {
            String url = backend.url() + "/edu_messenger/appFile/downloadFile.action?fezoId=" + str(f, "id");
            pageRows.add(map("fileId", str(f, "id"), "fileName", str(f, "fileName"), "extName", str(f, "extName"),
                    "fezoId", str(f, "id"), "fileDownUrl", url, "fileViewUrl", url,
                    "thumbnailFezoIds", str(f, "thumbnailFezoIds"), "creatorName", str(f, "creatorName"), "type", str(f, "type"),
                    "fileSize", Long.parseLong(str(f, "fileSize")), "createTime", Long.parseLong(str(f, "createTime"))));
        }
        return map("total", rows.size(), "rows", pageRows);
    }

    private Object uploadChatImage(Backend.Request r) {
        byte[] data = r.files.get("upFile");
        if (data == null) {
            return map("status", "400", "msg", "upFile is required");
        }
        return map("status", "200", "url", backend.saveFile(r.fileNames.getOrDefault("upFile", "image.jpg"), data));
    }

    private Object uploadGroupFile(Backend.Request r) {
        byte[] data = r.files.get("srcFile");
        String groupId = r.param("groupId");
        if (data == null || groupId == null || groupId.isEmpty()) {
            return map("success", false, "msg", "srcFile and groupId are required");
        }
        String name = r.param("fileName", r.fileNames.get("srcFile"));
        int dot = name.lastIndexOf('.');
        Map<String, Object> row = store.insert("groupFiles", map("groupId", groupId, "fileName", name,
                "extName", dot < 0 ? "" : name.substring(dot + 1), "fileSize", String.valueOf(data.length),
                "creatorId", r.param("creatorId", ""), "creatorName", r.param("creatorName", ""), "type", "1",
                "createTime", String.valueOf(System.currentTimeMillis())));
        row.put("url", backend.saveFile(name, data));
        return map("success", true, "fileId", row.get("id"));
    }

    private Object downloadGroupFile(Backend.Request r) {
        Map<String, Object> row = store.find("groupFiles", "id", r.param("fezoId"));
        if (row == null) {
            return null;
        }
        return str(row, "url").isEmpty() ? str(row, "content").getBytes(java.nio.charset.StandardCharsets.UTF_8) : backend.file(str(row, "url"));
    }

    /* ---- feedback, counts, Getui ---- */

    private Object askQuestion(Backend.Request r) {
        if (r.param("personId", "").isEmpty() || r.param("question", "").isEmpty()) {
            return map("success", false);
        }
        Map<String, Object> row = store.insert("questions", map("personId", r.param("personId"), "personName",
                r.param("personName", ""), "question", r.param("question"), "picUrl", r.param("picUrl", ""),
                "platformCode", r.param("platformCode", ""), "createTime", System.currentTimeMillis()));
        return map("success", true, "id", row.get("id"));
    }

    private Object systemMessageCount(Backend.Request r) {
        Map<String, Object> row = store.find("systemMessageReads", "msgId", r.param("msgId"));
        if (row == null) {
            row = store.insert("systemMessageReads", map("msgId", r.param("msgId"), "count", 0));
        }
        row.put("count", num(row, "count") + 1);
        return map("success", true, "count", row.get("count"));
    }

    private Object addCid(Backend.Request r) {
        JsonObject p = params(r);
        String cid = str(p, "cid").isEmpty() ? r.param("cid", "") : str(p, "cid");
        String personId = str(p, "personId").isEmpty() ? r.param("personId", "") : str(p, "personId");
        store.table("getuiCids").removeIf(row -> str(row, "cid").equals(cid));
        store.insert("getuiCids", map("cid", cid, "personId", personId));
        return map("code", OK, "msg", "");
    }

    private Object deleteCid(Backend.Request r) {
        JsonObject p = params(r);
        String cid = str(p, "cid").isEmpty() ? r.param("cid", "") : str(p, "cid");
        store.table("getuiCids").removeIf(row -> str(row, "cid").equals(cid));
        return map("code", OK, "msg", "");
    }

    /* ---- interactive class ---- */

    private static Map<String, Object> result(Object data) {
        return map("result", OK, "desc", "成功", "data", data);
    }

    private Object interactiveComments(Backend.Request r) {
        JsonObject p = r.json();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.where("interactiveComments", "businessId", str(p, "businessId"))) {
            if (str(p, "businessSubId").isEmpty() || str(p, "businessSubId").equals(str(c, "businessSubId"))) {
                rows.add(c);
            }
        }
        rows.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        JsonObject pageInfo = p.has("pageInfo") ? p.getAsJsonObject("pageInfo") : new JsonObject();
        int currPage = num(pageInfo, "currPage", 1);
        int pageSize = num(pageInfo, "pageSize", 10);
        List<Map<String, Object>> list = page(rows, currPage, pageSize);
        return result(map("list", list, "count", rows.size(), "pageInfo", map("currPage", currPage, "pageSize", pageSize,
                "totalPage", (rows.size() + pageSize - 1) / pageSize, "recordCount", rows.size())));
    }

    private Object addInteractiveComment(Backend.Request r) {
        JsonObject p = r.json();
        if (str(p, "content").isEmpty() || str(p, "businessId").isEmpty()) {
            return map("result", "100001", "desc", "内容为空", "data", null);
        }
        Map<String, Object> row = map("businessId", str(p, "businessId"), "businessSubId", str(p, "businessSubId"),
                "businessSubType", str(p, "businessSubType"), "userId", str(p, "userId"), "account", str(p, "account"),
                "realName", str(p, "realName"), "content", str(p, "content"), "type", str(p, "type"),
                "parentId", str(p, "parentId"), "replyedUserId", str(p, "replyedUserId"),
                "replyedRealName", str(p, "replyedRealName"),
                "createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        store.insert("interactiveComments", row);
        return result(row);
    }

    private Object deleteInteractiveComment(Backend.Request r) {
        String id = str(r.json(), "id");
        boolean removed = store.table("interactiveComments").removeIf(c -> str(c, "id").equals(id));
        return removed ? result(null) : map("result", "100001", "desc", "评论不存在", "data", null);
    }

    private Object praise(Backend.Request r) {
        JsonObject p = r.json();
        String key = str(p, "businessId") + "/" + str(p, "businessSubId") + "/" + str(p, "userId");
        if (store.find("interactivePraise", "key", key) == null) {
            store.insert("interactivePraise", map("key", key, "businessId", str(p, "businessId"),
                    "businessSubId", str(p, "businessSubId"), "userId", str(p, "userId"), "userName", str(p, "userName")));
        }
        return result(null);
    }

    private Object cancelPraise(Backend.Request r) {
        JsonObject p = r.json();
        String key = str(p, "businessId") + "/" + str(p, "businessSubId") + "/" + str(p, "userId");
        store.table("interactivePraise").removeIf(row -> key.equals(str(row, "key")));
        return result(null);
    }

    /** Per sub-item of a business item: who praised it, whether the asking user did, and the comment count. */
    private Object praiseDetail(Backend.Request r) {
        JsonObject p = r.json();
        String businessId = str(p, "businessId");
        Map<String, Map<String, Object>> praise = new java.util.LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> row : store.where("interactivePraise", "businessId", businessId)) {
            String sub = str(row, "businessSubId");
            Map<String, Object> item = praise.get(sub);
            if (item == null) {
                item = map("businessSubId", sub, "hasPraise", false, "detailList", new ArrayList<Object>());
                praise.put(sub, item);
            }
            @SuppressWarnings("unchecked")
            List<Object> detail = (List<Object>) item.get("detailList");
            detail.add(map("id", str(row, "userId"), "name", str(row, "userName")));
            if (str(row, "userId").equals(str(p, "userId"))) {
                item.put("hasPraise", true);
            }
        }
        Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
        int total = 0;
        for (Map<String, Object> c : store.where("interactiveComments", "businessId", businessId)) {
            counts.merge(str(c, "businessSubId"), 1, Integer::sum);
            total++;
        }
        List<Object> commentList = new ArrayList<Object>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            commentList.add(map("businessSubId", e.getKey(), "commentCount", e.getValue()));
        }
        return result(map("count", total, "praiseList", new ArrayList<Object>(praise.values()), "commentList", commentList));
    }
}
