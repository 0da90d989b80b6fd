/*
 * Stand-in for the homework part of the app's servers (HOST_WORK coursecenter_api/*, the question bank under
 * cms-gateway/, the edu_messenger reminder and class members, and the wrong-answer book router): textbooks and
 * chapters, the members of the signed-in user's classes, the homework list of teachers and pupils, homework
 * (create, detail with each pupil's work, answers, comments, praise, scores, who has not submitted, reminders),
 * pre-class guidance (library, push, detail, answers and exercises), exams (question bank, publish, answer,
 * analysis) and the wrong-answer book.
 * Tables: hwTextbooks (the textbook catalogue), hwChapters, hwUserBooks, homeworks, hwAnswers, hwReminders,
 * guidances, guidancePushes (one a class), guidanceAnswers, examBank (question bank), examPoints, examPapers,
 * examResults, errorNotes.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.Backend.map;

public class HomeworkEndpoints {

    static final String OK = "000000";

    private final Backend backend;
    private final Backend.Store store;

    private HomeworkEndpoints(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    public static void register(Backend backend) {
        HomeworkEndpoints e = new HomeworkEndpoints(backend);
        String cc = "/coursecenter_api/";
        backend.route(cc + "resource/queryPeriods", e::periods);
        backend.route(cc + "resource/querySubjects", e::subjects);
        backend.route(cc + "resource/queryEditions", e::editions);
        backend.route(cc + "resource/queryVolumes", e::volumes);
        backend.route(cc + "resource/queryTextbooks", e::textbooks);
        backend.route(cc + "resource/queryChapters", e::chapters);
        backend.route(cc + "userTextBook/listUserTextBook", e::userBooks);
        backend.route(cc + "userTextBook/saveUserTextBook", e::saveUserBook);
        backend.route(cc + "userTextBook/delUserTextBook", e::deleteUserBook);
        backend.route(cc + "hwGuidance/hwGuidanceListNew", e::feed);
        backend.route(cc + "homeWork/createHomeWork", e::createHomework);
        backend.route(cc + "homeWork/homeWorkDetailNew", e::homeworkDetail);
        backend.route(cc + "homeWork/commitBlendHomeWork", e::commitAnswer);
        backend.route(cc + "homeWork/commitHomeWorkT4", e::confirmNotice);
        backend.route(cc + "homeWork/submitStudent", e::submitStudents);
        backend.route(cc + "homeWork/addEvaluation", e::addEvaluation);
        backend.route(cc + "homeWork/deleteEvaluation", e::deleteEvaluation);
        backend.route(cc + "homeWork/praised", e::praise);
        backend.route(cc + "homeWork/deletePraised", e::deletePraise);
        backend.route(cc + "homeWork/hwScore", e::score);
        backend.route(cc + "homeWork/deleteAnswers", e::deleteAnswers);
        backend.route(cc + "homeWork/deleteHWById", e::deleteHomework);
        backend.route("/edu_messenger/studentwork/sendwork", e::remind);
        backend.route("/edu_messenger/dataService/getClassMemberList.action", e::classMembers);
        backend.route(cc + "guidance/addGuidance", e::addGuidance);
        backend.route(cc + "guidance/createAndpush", e::createAndPushGuidance);
        backend.route(cc + "guidance/publishGuidance", e::publishGuidance);
        backend.route(cc + "guidance/updateGuidance", e::updateGuidance);
        backend.route(cc + "guidance/updateAndPush", e::updateAndPushGuidance);
        backend.route(cc + "guidance/myGuidance1", e::myGuidance);
        backend.route(cc + "guidance/getGuidance", e::getGuidance);
        backend.route(cc + "guidance/guidancePushDetail", e::guidanceDetail);
        backend.route(cc + "guidance/addAnswer", e::addGuidanceAnswer);
        backend.route(cc + "guidance/deleteAnswer", e::deleteGuidanceAnswer);
        backend.route(cc + "guidance/addCommment", e::addGuidanceComment);
        backend.route(cc + "guidance/v2/deleteCommment", e::deleteGuidanceComment);
        backend.route(cc + "guidance/batchCommment", e::batchGuidanceComment);
        backend.route(cc + "guidance/praise", e::praiseGuidanceAnswer);
        backend.route(cc + "guidance/cancelPraise", e::cancelGuidancePraise);
        backend.route(cc + "guidance/deletePublish", e::deleteGuidancePush);
        backend.route("/cms-gateway/question/pageQuery", e::bankQuestions);
        backend.route("/cms-gateway/exampoint/getExampointByChapterId", e::bankPoints);
        backend.route("/cms-gateway/question/getQuestionDetailById", e::bankQuestion);
        backend.route(cc + "exampublish/examPublish", e::publishExam);
        backend.route(cc + "exampublish/analyzeView", e::examView);
        backend.route(cc + "exampublish/analyzeDetail", e::examResult);
        backend.route(cc + "exampublish/getQuesAnaly", e::questionAnalysis);
        backend.route(cc + "exampublish/examPaperDel", e::deleteExam);
        backend.route(cc + "examstu/exerciseInit", e::examForAnswer);
        backend.route(cc + "examstu/exerciseSave", e::saveExamAnswers);
        backend.route(cc + "hwGuidance/listHwGuidanceByIds", e::submitStates);
        backend.route("/hxx_interface/router", e::errorNote);
    }

    /* ---- helpers ---- */

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(Map<String, Object> row, String key) {
        Object v = row == null ? null : row.get(key);
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? "" : String.valueOf(v);
    }

    private static Map<String, Object> ok(Object data) {
        return map("result", OK, "desc", "成功", "data", data);
    }

    private static Map<String, Object> fail(String code, String desc) {
        return map("result", code, "desc", desc, "data", null);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(JsonObject o) {
        return o == null ? new LinkedHashMap<String, Object>() : Backend.GSON.fromJson(o, LinkedHashMap.class);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> row, String key) {
        Object v = row.get(key);
        if (!(v instanceof List)) {
            v = new ArrayList<Map<String, Object>>();
            row.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static int page(JsonObject p, String key, int fallback) {
        JsonObject info = p.has("pageInfo") && p.get("pageInfo").isJsonObject() ? p.getAsJsonObject("pageInfo") : null;
        String s = str(info, key);
        return s.isEmpty() ? fallback : (int) Double.parseDouble(s);
    }

    private Map<String, Object> user(String personId) {
        return store.find("users", "personid", personId);
    }

    /** The pupil a user stands for: a parent's first child, else the user. */
    private String pupil(String personId) {
        List<Map<String, Object>> children = store.where("users", "parentid", personId);
        return children.isEmpty() ? personId : str(children.get(0), "personid");
    }

    private String userName(String personId) {
        return str(user(personId), "name");
    }

    /* ---- textbooks ---- */

    private List<Map<String, Object>> distinct(List<Map<String, Object>> rows, String... keys) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        List<String> seen = new ArrayList<String>();
        for (Map<String, Object> row : rows) {
            if (seen.contains(str(row, keys[0]))) {
                continue;
            }
            seen.add(str(row, keys[0]));
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            for (String k : keys) {
                item.put(k, str(row, k));
            }
            out.add(item);
        }
        return out;
    }

    private List<Map<String, Object>> books(JsonObject p, String... keys) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.table("hwTextbooks")) {
            boolean match = true;
            for (String k : keys) {
                match &= str(p, k).equals(str(row, k));
            }
            if (match) {
                rows.add(row);
            }
        }
        return rows;
    }

    private Object periods(Backend.Request r) {
        return ok(distinct(store.table("hwTextbooks"), "periodId", "periodName"));
    }

    private Object subjects(Backend.Request r) {
        return ok(distinct(books(r.json(), "periodId"), "subjectId", "subjectName"));
    }

    private Object editions(Backend.Request r) {
        return ok(distinct(books(r.json(), "periodId", "subjectId"), "editionId", "editionName"));
    }

    private Object volumes(Backend.Request r) {
        return ok(distinct(books(r.json(), "periodId", "subjectId", "editionId"), "volumeId", "volumeName"));
    }

    private Object textbooks(Backend.Request r) {
        return ok(books(r.json(), "periodId", "subjectId", "editionId", "volumeId"));
    }

    private Object chapters(Backend.Request r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.where("hwChapters", "textbookId", str(r.json(), "parentId"))) {
            list.add(map("chapterId", str(row, "chapterId"), "chapterPid", str(row, "chapterPid"),
                    "chapterTitle", str(row, "chapterTitle"), "isLeaf", str(row, "isLeaf"), "depth", (int) Double.parseDouble(str(row, "depth"))));
        }
        return ok(map("list", list));
    }

    private Object userBooks(Backend.Request r) {
        return ok(store.where("hwUserBooks", "userId", str(r.json(), "userId")));
    }

    private Object saveUserBook(Backend.Request r) {
        JsonObject p = r.json();
        if (str(p, "userId").isEmpty() || str(p, "textbookId").isEmpty()) {
            return fail("000001", "缺少教材");
        }
        for (Map<String, Object> row : store.where("hwUserBooks", "userId", str(p, "userId"))) {
            if (str(row, "textbookId").equals(str(p, "textbookId"))) {
                return fail("000002", "该教材已添加");
            }
        }
        Map<String, Object> row = toMap(p);
        row.remove("platformCode");
        row.remove("loginPlatformCode");
        row.remove("userSessionId");
        return ok(store.insert("hwUserBooks", row));
    }

    private Object deleteUserBook(Backend.Request r) {
        return store.table("hwUserBooks").remove(store.find("hwUserBooks", "id", str(r.json(), "id")))
                ? ok(null) : fail("000001", "教材不存在");
    }

    /* ---- homework list ---- */

    /** The classes the person is a member of. */
    private List<String> classesOf(String personId) {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> m : store.where("members", "personid", personId)) {
            ids.add(str(m, "classid"));
        }
        return ids;
    }

    private Object feed(Backend.Request r) {
        JsonObject p = r.json();
        String userId = str(p, "userId");
        boolean teacher = "1".equals(str(p, "userType"));
        boolean onlyOpen = "1".equals(str(p, "hasSubmit"));
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> hw : store.table("homeworks")) {
            Map<String, Object> item = homeworkItem(hw, teacher ? null : userId);
            if (teacher ? userId.equals(str(hw, "ownerId")) : item != null) {
                items.add(item);
            }
        }
        for (Map<String, Object> push : store.table("guidancePushes")) {
            Map<String, Object> item = guidanceItem(push, teacher ? null : userId);
            if (teacher ? userId.equals(str(push, "ownerId")) : item != null) {
                items.add(item);
            }
        }
        for (Map<String, Object> paper : store.table("examPapers")) {
            Map<String, Object> item = examItem(paper, teacher ? null : userId);
            if (teacher ? userId.equals(str(paper, "ownerId")) : item != null) {
                items.add(item);
            }
        }
        if (!teacher && onlyOpen) {
            for (Iterator<Map<String, Object>> it = items.iterator(); it.hasNext(); ) {
                if (((Number) it.next().get("hasSubmit")).intValue() != 1) {
                    it.remove();
                }
            }
        }
        items.sort((a, b) -> str(b, "createTime").compareTo(str(a, "createTime")));
        int currPage = page(p, "currPage", 1);
        int pageSize = page(p, "pageSize", 10);
        int from = Math.min(items.size(), (currPage - 1) * pageSize);
        List<Map<String, Object>> pageItems = new ArrayList<Map<String, Object>>(items.subList(from, Math.min(items.size(), from + pageSize)));
        int totalPage = (items.size() + pageSize - 1) / pageSize;
        return ok(map("pageInfo", map("currPage", currPage, "pageSize", pageSize, "totalPage", totalPage), "hwGuidanceList", pageItems));
    }

    /** The pupils of one class that a homework goes to. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> students(Map<String, Object> cls) {
        Object list = cls.get("studentList");
        return list instanceof List ? (List<Map<String, Object>>) list : new ArrayList<Map<String, Object>>();
    }

    /** A homework as the list shows it; for a pupil (studentId) null when it is not sent to them. */
    private Map<String, Object> homeworkItem(Map<String, Object> hw, String studentId) {
        List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
        int total = 0;
        int done = 0;
        String cid = "";
        String cName = "";
        boolean mine = studentId == null;
        for (Map<String, Object> cls : list(hw, "classes")) {
            int classTotal = 0;
            int classDone = 0;
            for (Map<String, Object> s : students(cls)) {
                classTotal++;
                if (answerOf(str(hw, "id"), str(s, "studentId")) != null) {
                    classDone++;
                }
                if (str(s, "studentId").equals(studentId)) {
                    mine = true;
                    cid = str(cls, "classId");
                    cName = str(cls, "className");
                }
            }
            total += classTotal;
            done += classDone;
            classes.add(map("cid", str(cls, "classId"), "cName", str(cls, "className"),
                    "compeletNum", String.valueOf(classDone), "totalNum", String.valueOf(classTotal), "phid", str(hw, "id")));
            if (studentId == null && cid.isEmpty()) {
                cid = str(cls, "classId");
                cName = str(cls, "className");
            }
        }
        if (!mine) {
            return null;
        }
        int hasSubmit = studentId != null && answerOf(str(hw, "id"), studentId) != null ? 2 : 1;
        return map("hgid", str(hw, "id"), "gid", str(hw, "id"), "cid", cid, "cName", cName, "content", str(hw, "content"),
                "hwType", str(hw, "hwType"), "fromType", "2", "createTime", str(hw, "createTime"),
                "planFinishTime", str(hw, "planFinishTime"), "ownerId", str(hw, "ownerId"), "ownerName", str(hw, "ownerName"),
                "isPublic", str(hw, "isPublic"), "platformCode", str(hw, "platformCode"), "subject", str(hw, "subject"),
                "hasSubmit", hasSubmit, "compeletNum", done, "totalNum", total, "needAnswer", "t4".equals(str(hw, "hwType")) ? "0" : "1",
                "questionNum", 0, "rightNum", 0, "hwClasses", classes);
    }

    /* ---- homework ---- */

    /** An attachment as sent by the app (fid = where the upload is kept) in the shape the detail reads. */
    static Map<String, Object> resource(Map<String, Object> file) {
        String fid = str(file, "fid");
        Map<String, Object> out = new LinkedHashMap<String, Object>(file);
        out.put("fid", fid);
        for (String k : new String[]{"fileUrl1", "fileUrl2", "fileUrl3", "fileUrl4", "thumbUrl"}) {
            if (str(file, k).isEmpty()) {
                out.put(k, fid);
            }
        }
        if (str(file, "resourceId").isEmpty()) {
            out.put("resourceId", fid);
        }
        out.put("creatTime", now());
        return out;
    }

    private static List<Map<String, Object>> resources(JsonObject p, String key) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        if (p.has(key) && p.get(key).isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray(key)) {
                if (e.isJsonObject()) {
                    out.add(resource(toMap(e.getAsJsonObject())));
                }
            }
        }
        return out;
    }

    private Object createHomework(Backend.Request r) {
        JsonObject p = r.json();
        if (str(p, "userId").isEmpty() || !p.has("classes") || p.getAsJsonArray("classes").size() == 0) {
            return fail("000001", "请选择班级");
        }
        List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
        for (JsonElement c : p.getAsJsonArray("classes")) {
            classes.add(toMap(c.getAsJsonObject()));
        }
        Map<String, Object> hw = map("ownerId", str(p, "userId"), "ownerName", str(p, "userName"), "hwType", str(p, "hwType"),
                "content", str(p, "hwContent"), "planFinishTime", str(p, "planFinishTime"), "isPublic", str(p, "isPublic"),
                "platformCode", str(p, "platformCode"), "createTime", now(), "fileResources", resources(p, "fileResource"),
                "classes", classes);
        store.insert("homeworks", hw);
        return ok(str(hw, "id"));
    }

    private Map<String, Object> answerOf(String hwId, String studentId) {
        for (Map<String, Object> a : store.where("hwAnswers", "hwId", hwId)) {
            if (str(a, "sid").equals(studentId)) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> answerView(Map<String, Object> a, String viewer) {
        List<String> names = new ArrayList<String>();
        int praised = 0;
        for (Map<String, Object> praise : list(a, "praises")) {
            names.add(str(praise, "ownerName"));
            if (str(praise, "ownerId").equals(viewer)) {
                praised = 1;
            }
        }
        return map("aid", str(a, "id"), "sid", str(a, "sid"), "hwId", str(a, "hwId"), "descriptions", str(a, "descriptions"),
                "answerTime", str(a, "answerTime"), "isPraised", praised, "praisedNum", names.size(), "praisedNames", names,
                "fileResources", list(a, "fileResources"), "evaluations", list(a, "evaluations"));
    }

    private Object homeworkDetail(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> hw = store.find("homeworks", "id", str(p, "hwId"));
        if (hw == null) {
            return fail("000004", "该作业已删除");
        }
        String userId = str(p, "userId");
        boolean teacher = "1".equals(str(p, "userType"));
        String cid = str(p, "cid");
        List<Map<String, Object>> students = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cls : list(hw, "classes")) {
            if (!cid.isEmpty() && !cid.equals(str(cls, "classId"))) {
                continue;
            }
            for (Map<String, Object> s : students(cls)) {
                Map<String, Object> a = answerOf(str(hw, "id"), str(s, "studentId"));
                boolean own = str(s, "studentId").equals(userId) || userId.equals(str(user(str(s, "studentId")), "parentid"));
                if (a == null || !(teacher || own || "Y".equals(str(hw, "isPublic")))) {
                    continue;
                }
                List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
                answers.add(answerView(a, userId));
                students.add(map("sid", str(s, "studentId"), "sName", str(s, "studentName"), "cid", str(cls, "classId"),
                        "hwId", str(hw, "id"), "score", str(a, "score"), "answers", answers));
            }
        }
        Map<String, Object> item = homeworkItem(hw, teacher ? null : pupil(userId));
        Map<String, Object> info = map("hwId", str(hw, "id"), "content", str(hw, "content"),
                "hasSubmit", item == null ? 1 : item.get("hasSubmit"), "hwType", str(hw, "hwType"), "isPublic", str(hw, "isPublic"),
                "ownerId", str(hw, "ownerId"), "ownerName", str(hw, "ownerName"), "createTime", str(hw, "createTime"),
                "planFinishTime", str(hw, "planFinishTime"), "platformCode", str(hw, "platformCode"),
                "fileResources", list(hw, "fileResources"), "hwClasses", item == null ? new ArrayList<Object>() : item.get("hwClasses"));
        return ok(map("hwInfo", info, "pageInfo", map("currPage", 1, "pageSize", students.size(), "totalPage", 1), "students", students));
    }

    /** A pupil's work for a homework: text and attachments; a second commit adds to the first. */
    private Object commitAnswer(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> hw = store.find("homeworks", "id", str(p, "hwId"));
        if (hw == null) {
            return fail("000004", "该作业已删除");
        }
        String sid = str(p, "userId");
        Map<String, Object> a = answerOf(str(hw, "id"), sid);
        if (a == null) {
            a = store.insert("hwAnswers", map("hwId", str(hw, "id"), "sid", sid, "sName", str(p, "userName"), "descriptions", ""));
        }
        String text = str(p, "descriptions");
        if (!text.isEmpty()) {
            a.put("descriptions", str(a, "descriptions").isEmpty() ? text : str(a, "descriptions") + "\n" + text);
        }
        list(a, "fileResources").addAll(resources(p, "fileResource"));
        a.put("answerTime", now());
        return ok(str(a, "id"));
    }

    private Object confirmNotice(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> hw = store.find("homeworks", "id", str(p, "hwId"));
        if (hw == null) {
            return fail("000004", "该通知已删除");
        }
        String sid = pupil(str(p, "userId"));
        Map<String, Object> a = answerOf(str(hw, "id"), sid);
        if (a == null) {
            a = store.insert("hwAnswers", map("hwId", str(hw, "id"), "sid", sid, "sName", userName(sid),
                    "descriptions", "", "answerTime", now()));
        }
        return ok(str(a, "id"));
    }

    private Object submitStudents(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> hw = store.find("homeworks", "id", str(p, "hwId"));
        if (hw == null) {
            return fail("000004", "该作业已删除");
        }
        String cid = str(p, "cid");
        List<Map<String, Object>> noCommit = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> commit = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cls : list(hw, "classes")) {
            if (!cid.isEmpty() && !cid.equals(str(cls, "classId"))) {
                continue;
            }
            for (Map<String, Object> s : students(cls)) {
                boolean done = answerOf(str(hw, "id"), str(s, "studentId")) != null;
                (done ? commit : noCommit).add(map("sid", str(s, "studentId"), "sName", str(s, "studentName"), "isCommit", done ? "1" : "0"));
            }
        }
        return ok(map("noCommit", noCommit, "commit", commit));
    }

    private Map<String, Object> answerById(String aid) {
        return store.find("hwAnswers", "id", aid);
    }

    /** A teacher's comment (text and recorded voice) on a pupil's work; with evaluationId it replaces that comment. */
    private Object addEvaluation(Backend.Request r) {
        JsonObject p = r.json();
        JsonObject eval = p.has("evaluation") ? p.getAsJsonObject("evaluation") : new JsonObject();
        Map<String, Object> a = answerById(str(eval, "aid"));
        if (a == null) {
            return fail("000001", "作业不存在");
        }
        String eid = str(p, "evaluationId");
        List<Map<String, Object>> evaluations = list(a, "evaluations");
        for (Iterator<Map<String, Object>> it = evaluations.iterator(); it.hasNext(); ) {
            if (str(it.next(), "eid").equals(eid)) {
                it.remove();
            }
        }
        eid = eid.isEmpty() ? store.newId() : eid;
        Map<String, Object> row = toMap(eval);
        row.put("eid", eid);
        evaluations.add(row);
        return ok(eid);
    }

    private Object deleteEvaluation(Backend.Request r) {
        String eid = str(r.json(), "eid");
        for (Map<String, Object> a : store.table("hwAnswers")) {
            for (Iterator<Map<String, Object>> it = list(a, "evaluations").iterator(); it.hasNext(); ) {
                if (str(it.next(), "eid").equals(eid)) {
                    it.remove();
                    return ok(eid);
                }
            }
        }
        return fail("000001", "评语不存在");
    }

    private Object praise(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> a = answerById(str(p, "aid"));
        if (a == null) {
            return fail("000001", "作业不存在");
        }
        for (Map<String, Object> praise : list(a, "praises")) {
            if (str(praise, "ownerId").equals(str(p, "ownerId"))) {
                return fail("000002", "已经赞过了");
            }
        }
        list(a, "praises").add(map("ownerId", str(p, "ownerId"), "ownerName", str(p, "ownerName")));
        return ok(str(a, "id"));
    }

    private Object deletePraise(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> a = answerById(str(p, "aid"));
        if (a == null) {
            return fail("000001", "作业不存在");
        }
        list(a, "praises").removeIf(praise -> str(praise, "ownerId").equals(str(p, "userId")));
        return ok(str(a, "id"));
    }

    private Object score(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> a = answerById(str(p, "aid"));
        if (a == null) {
            return fail("000001", "作业不存在");
        }
        a.put("score", str(p, "score"));
        return ok(str(p, "score"));
    }

    private Object deleteAnswers(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> a = answerOf(str(p, "hwId"), str(p, "sid"));
        return a != null && store.table("hwAnswers").remove(a) ? ok(str(p, "hwId")) : fail("000001", "没有可删除的作业");
    }

    private Object deleteHomework(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> hw = store.find("homeworks", "id", str(p, "hwId"));
        if (hw == null || !str(hw, "ownerId").equals(str(p, "userId"))) {
            return fail("000001", "不能删除该作业");
        }
        store.table("homeworks").remove(hw);
        store.table("hwAnswers").removeIf(a -> str(a, "hwId").equals(str(hw, "id")));
        return ok(null);
    }

    /**
     * A homework message (type 91: reminders, praise) to the pupils (toid: ids joined by commas); kept as messages to
     * them and handed to the IM stand-in on the next port, when one runs in this JVM, as a WorkMsg.
     */
    private Object remind(Backend.Request r) {
        String toid = r.param("toid", "");
        if (toid.isEmpty()) {
            return map("status", "400", "msg", "toid is required");
        }
        imserver.ImServer im = imserver.ImServer.at(backend.port() + 1);
        for (String to : toid.split(",")) {
            Map<String, Object> row = store.insert("hwReminders", map("fromid", r.param("fromid", ""), "fromrealname", r.param("fromrealname", ""),
                    "toid", to.trim(), "msg", r.param("msg", ""), "type", r.param("type", "91"), "time", now()));
            if (im != null) {
                im.deliver(to.trim(), (byte) 91, net.cylalix.app.eyu.im.protobuf.Message.WorkMsg.newBuilder().setMsgid("w" + str(row, "id"))
                        .setFromid(str(row, "fromid")).setFromrealname(str(row, "fromrealname")).setToid(to.trim())
                        .setUsertype(Integer.parseInt(r.param("usertype", "1"))).setType(Integer.parseInt(str(row, "type")))
                        .setSendtime(System.currentTimeMillis()).setMsg(str(row, "msg")).build().toByteArray());
            }
        }
        return map("status", "200", "msg", "");
    }

    /** The classes of the signed-in user (username and password) with their members, for choosing whom homework goes to. */
    private Object classMembers(Backend.Request r) {
        Map<String, Object> me = null;
        for (Map<String, Object> u : store.where("users", "account", r.param("username", ""))) {
            if (str(u, "password").equals(r.param("password")) && (me == null
                    || str(u, "platformCode").equals(r.param("loginPlatformCode", "")))) {
                me = u;
            }
        }
        List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
        if (me == null) {
            return classes;
        }
        for (String classId : classesOf(str(me, "personid"))) {
            Map<String, Object> cls = store.find("classes", "classid", classId);
            List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : store.where("members", "classid", classId)) {
                Map<String, Object> u = user(str(m, "personid"));
                members.add(map("account", str(u, "account"), "name", str(u, "name"), "personid", str(u, "personid"),
                        "mobnum", str(u, "mobnum"), "subjectName", str(m, "subject"), "usertype", str(u, "usertype"),
                        "logourl", new ArrayList<Object>()));
            }
            classes.add(map("classId", classId, "className", str(cls, "classname"), "memberList", members));
        }
        return classes;
    }

    /* ---- pre-class guidance ---- */

    private static final String[] GUIDANCE_FIELDS = {"chapterId", "chapterName", "subjectId", "subjectName", "textbookId",
            "textbookName", "title", "content", "needAnswer", "answerType", "orgId", "orgName", "areaId"};

    private Map<String, Object> saveGuidance(JsonObject p, Map<String, Object> g) {
        for (String k : GUIDANCE_FIELDS) {
            if (p.has(k)) {
                g.put(k, str(p, k));
            }
        }
        if (p.has("resourceList")) {
            g.put("resourceList", resources(p, "resourceList"));
        }
        g.put("updateDate", now());
        return g;
    }

    private Map<String, Object> newGuidance(JsonObject p) {
        Map<String, Object> g = map("userId", str(p, "userId"), "userName", str(p, "userName"), "createDate", now());
        return store.insert("guidances", saveGuidance(p, g));
    }

    /** Sends a guidance to the classes of classList: one push a class, with its pupils. */
    private List<String> push(Map<String, Object> g, JsonObject p) {
        List<String> ids = new ArrayList<String>();
        if (!p.has("classList") || !p.get("classList").isJsonArray()) {
            return ids;
        }
        for (JsonElement c : p.getAsJsonArray("classList")) {
            Map<String, Object> cls = toMap(c.getAsJsonObject());
            Map<String, Object> push = store.insert("guidancePushes", map("guidanceId", str(g, "id"),
                    "ownerId", str(g, "userId"), "ownerName", str(g, "userName"), "classId", str(cls, "classId"),
                    "className", str(cls, "className"), "students", students(cls), "pushDate", now()));
            ids.add(str(push, "id"));
        }
        g.put("pushCount", store.where("guidancePushes", "guidanceId", str(g, "id")).size());
        return ids;
    }

    private Object addGuidance(Backend.Request r) {
        JsonObject p = r.json();
        if (str(p, "userId").isEmpty() || str(p, "title").isEmpty()) {
            return fail("000001", "请输入标题");
        }
        return ok(str(newGuidance(p), "id"));
    }

    private Object createAndPushGuidance(Backend.Request r) {
        JsonObject p = r.json();
        if (str(p, "userId").isEmpty() || str(p, "title").isEmpty()) {
            return fail("000001", "请输入标题");
        }
        Map<String, Object> g = newGuidance(p);
        push(g, p);
        return ok(str(g, "id"));
    }

    private Object publishGuidance(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> g = store.find("guidances", "id", str(p, "guidanceId"));
        if (g == null) {
            return fail("000004", "导学不存在");
        }
        return push(g, p).isEmpty() ? fail("000001", "请选择班级") : ok(str(g, "id"));
    }

    private Object updateGuidance(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> g = store.find("guidances", "id", str(p, "guidanceId"));
        return g == null ? fail("000004", "导学不存在") : ok(str(saveGuidance(p, g), "id"));
    }

    private Object updateAndPushGuidance(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> g = store.find("guidances", "id", str(p, "guidanceId"));
        if (g == null) {
            return fail("000004", "导学不存在");
        }
        push(saveGuidance(p, g), p);
        return ok(str(g, "id"));
    }

    private Map<String, Object> libraryView(Map<String, Object> g) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(g);
        view.put("guidanceId", str(g, "id"));
        view.put("pushCount", store.where("guidancePushes", "guidanceId", str(g, "id")).size());
        view.put("resourceCount", list(g, "resourceList").size());
        return view;
    }

    private Object myGuidance(Backend.Request r) {
        JsonObject p = r.json();
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : store.where("guidances", "userId", str(p, "userId"))) {
            if (str(p, "chapterId").isEmpty() || str(p, "chapterId").equals(str(g, "chapterId"))) {
                mine.add(0, libraryView(g));
            }
        }
        int currPage = page(p, "currPage", 1);
        int pageSize = page(p, "pageSize", 10);
        int from = Math.min(mine.size(), (currPage - 1) * pageSize);
        int totalPage = Math.max(1, (mine.size() + pageSize - 1) / pageSize);
        return ok(map("list", new ArrayList<Map<String, Object>>(mine.subList(from, Math.min(mine.size(), from + pageSize))),
                "pageInfo", map("currPage", currPage, "pageSize", pageSize, "totalPage", totalPage)));
    }

    private Object getGuidance(Backend.Request r) {
        Map<String, Object> g = store.find("guidances", "id", str(r.json(), "guidanceId"));
        if (g == null) {
            return fail("000004", "导学不存在");
        }
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        data.add(libraryView(g));
        return ok(data);
    }

    private Map<String, Object> guidanceAnswerOf(String pushId, String userId) {
        for (Map<String, Object> a : store.where("guidanceAnswers", "pushId", pushId)) {
            if (str(a, "userId").equals(userId)) {
                return a;
            }
        }
        return null;
    }

    /** A guidance push as the list shows it; for a pupil null when it is not sent to them. */
    Map<String, Object> guidanceItem(Map<String, Object> push, String studentId) {
        Map<String, Object> g = store.find("guidances", "id", str(push, "guidanceId"));
        if (g == null) {
            return null;
        }
        boolean mine = studentId == null;
        for (Map<String, Object> s : list(push, "students")) {
            mine |= str(s, "studentId").equals(studentId);
        }
        if (!mine) {
            return null;
        }
        int total = list(push, "students").size();
        int done = store.where("guidanceAnswers", "pushId", str(push, "id")).size();
        List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
        classes.add(map("cid", str(push, "classId"), "cName", str(push, "className"), "compeletNum", String.valueOf(done),
                "totalNum", String.valueOf(total), "phid", str(push, "id")));
        int hasSubmit = studentId != null && guidanceAnswerOf(str(push, "id"), studentId) != null ? 2 : 1;
        return map("hgid", str(push, "id"), "gid", str(g, "id"), "cid", str(push, "classId"), "cName", str(push, "className"),
                "content", str(g, "title"), "hwType", "", "fromType", "1", "createTime", str(push, "pushDate"),
                "planFinishTime", "", "ownerId", str(push, "ownerId"), "ownerName", str(push, "ownerName"), "isPublic", "Y",
                "subject", str(g, "subjectName"), "platformCode", "", "hasSubmit", hasSubmit, "compeletNum", done,
                "totalNum", total, "needAnswer", str(g, "needAnswer"), "questionNum", list(g, "questionList").size(),
                "rightNum", 0, "hwClasses", classes);
    }

    private Map<String, Object> guidanceAnswerView(Map<String, Object> a, String viewer) {
        List<Map<String, Object>> praiseList = new ArrayList<Map<String, Object>>();
        String isPraise = "0";
        for (Map<String, Object> praise : list(a, "praises")) {
            praiseList.add(map("userName", str(praise, "userName")));
            if (str(praise, "userId").equals(viewer)) {
                isPraise = "1";
            }
        }
        List<Map<String, Object>> files = list(a, "fileList");
        return map("id", str(a, "id"), "objectId", str(a, "pushId"), "userId", str(a, "userId"), "userName", str(a, "userName"),
                "answerContent", str(a, "answerContent"), "answerTime", str(a, "answerTime"), "isPraise", isPraise,
                "score", str(a, "score"), "praiseList", praiseList, "commentList", list(a, "comments"),
                "file", files.isEmpty() ? null : files.get(0), "fileList", files);
    }

    private Object guidanceDetail(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> push = store.find("guidancePushes", "id", str(p, "guidanceId"));
        Map<String, Object> g = push == null ? null : store.find("guidances", "id", str(push, "guidanceId"));
        if (g == null) {
            return ok(map("id", ""));
        }
        String viewer = str(p, "childId").isEmpty() ? str(p, "userId") : str(p, "childId");
        List<Map<String, Object>> studentList = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : list(push, "students")) {
            studentList.add(map("studentId", str(s, "studentId"), "userName", str(s, "studentName")));
        }
        List<Map<String, Object>> joinList = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> byUser = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> questionMembers = new ArrayList<Map<String, Object>>();
        Map<String, Object> member = map("rightNum", 0, "score", 0);
        List<Map<String, Object>> pushAnswers = store.where("guidanceAnswers", "pushId", str(push, "id"));
        for (Map<String, Object> a : pushAnswers) {
            joinList.add(map("userId", str(a, "userId")));
            List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
            answers.add(guidanceAnswerView(a, str(p, "userId")));
            byUser.add(map("userId", str(a, "userId"), "answerList", answers));
            int right = (int) Double.parseDouble(str(a, "rightNum").isEmpty() ? "0" : str(a, "rightNum"));
            int count = list(g, "questionList").size();
            questionMembers.add(map("id", str(a, "id"), "userId", str(a, "userId"), "userName", str(a, "userName"),
                    "rightNum", right, "wrongNum", count - right, "score", count == 0 ? 0 : 100.0 * right / count,
                    "correctRate", count == 0 ? 0 : (double) right / count, "status", 1, "finishTime", str(a, "answerTime")));
            if (str(a, "userId").equals(viewer)) {
                member = map("rightNum", right, "score", count == 0 ? 0 : 100 * right / count);
            }
        }
        Map<String, Object> own = guidanceAnswerOf(str(push, "id"), viewer);
        List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : list(g, "questionList")) {
            questions.add(questionView(q, true, own, pushAnswers, studentList.size()));
        }
        return ok(map("id", str(push, "id"), "guidanceId", str(g, "id"), "chapterId", str(g, "chapterId"),
                "chapterName", str(g, "chapterName"), "content", str(g, "content"), "needAnswer", str(g, "needAnswer"),
                "answerType", str(g, "answerType"), "partInNum", joinList.size(), "pushDate", str(push, "pushDate"),
                "pushObjectId", str(push, "classId"), "pushObjectName", str(push, "className"),
                "fileResources", list(g, "resourceList"), "studentList", studentList, "studentNum", studentList.size(),
                "subject", str(g, "subjectName"), "teacherId", str(push, "ownerId"), "teacherName", str(push, "ownerName"),
                "joinList", joinList, "answerListByUser", byUser, "questionList", questions,
                "questionMemberList", questionMembers, "member", member));
    }

    /** A pupil's answer to a guidance: text and files, or the answers to its questions (then graded). */
    private Object addGuidanceAnswer(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> push = store.find("guidancePushes", "id", str(p, "guidanceId"));
        if (push == null) {
            return fail("000004", "导学不存在");
        }
        Map<String, Object> a = guidanceAnswerOf(str(push, "id"), str(p, "userId"));
        if (a == null) {
            a = store.insert("guidanceAnswers", map("pushId", str(push, "id"), "userId", str(p, "userId"),
                    "userName", str(p, "userName"), "answerContent", ""));
        }
        if (p.has("answerContent")) {
            a.put("answerContent", str(p, "answerContent"));
        }
        if (p.has("fileList")) {
            a.put("fileList", resources(p, "fileList"));
        }
        if (p.has("questionAnswers")) {
            Map<String, Object> g = store.find("guidances", "id", str(push, "guidanceId"));
            Map<String, String> given = new LinkedHashMap<String, String>();
            for (JsonElement e : p.getAsJsonArray("questionAnswers")) {
                given.put(str(e.getAsJsonObject(), "questionId"), str(e.getAsJsonObject(), "answers"));
            }
            int right = 0;
            for (Map<String, Object> q : list(g, "questionList")) {
                if (isRight(q, given.get(str(q, "id")))) {
                    right++;
                }
            }
            a.put("answers", given);
            a.put("rightNum", right);
        }
        a.put("answerTime", now());
        return ok(str(a, "id"));
    }

    private Object deleteGuidanceAnswer(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> a = guidanceAnswerOf(str(p, "guidanceId"), str(p, "userId"));
        return a != null && store.table("guidanceAnswers").remove(a) ? ok(str(p, "guidanceId")) : fail("000001", "没有可删除的回答");
    }

    private Object addGuidanceComment(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> a = store.find("guidanceAnswers", "id", str(p, "answerId"));
        if (a == null) {
            return fail("000001", "回答不存在");
        }
        if ("1".equals(str(p, "scoreOnly"))) {
            a.put("score", str(p, "score"));
            return ok(str(a, "id"));
        }
        String id = str(p, "commentId");
        List<Map<String, Object>> comments = list(a, "comments");
        final String old = id;
        comments.removeIf(c -> str(c, "id").equals(old));
        id = id.isEmpty() ? store.newId() : id;
        Object voices = p.has("fileList") ? toList(p.get("fileList")) : new ArrayList<Object>();
        comments.add(map("id", id, "answerid", str(a, "id"), "userid", str(p, "userId"), "username", str(p, "userName"),
                "commentcontent", str(p, "commentContent"), "voiceFiles", voices));
        return ok(id);
    }

    private static Object toList(JsonElement e) {
        return e != null && e.isJsonArray() ? Backend.GSON.fromJson(e, List.class) : new ArrayList<Object>();
    }

    private Object deleteGuidanceComment(Backend.Request r) {
        String id = str(r.json(), "commentId");
        for (Map<String, Object> a : store.table("guidanceAnswers")) {
            if (list(a, "comments").removeIf(c -> str(c, "id").equals(id))) {
                return ok(id);
            }
        }
        return fail("000001", "评语不存在");
    }

    private Object batchGuidanceComment(Backend.Request r) {
        JsonObject p = r.json();
        int n = 0;
        if (p.has("answerIdList") && p.get("answerIdList").isJsonArray()) {
            for (JsonElement id : p.getAsJsonArray("answerIdList")) {
                Map<String, Object> a = store.find("guidanceAnswers", "id", id.isJsonPrimitive() ? id.getAsString() : "");
                if (a != null) {
                    a.put("score", str(p, "score"));
                    n++;
                }
            }
        }
        return n == 0 ? fail("000001", "没有可评价的回答") : ok(String.valueOf(n));
    }

    private Object praiseGuidanceAnswer(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> a = store.find("guidanceAnswers", "id", str(p, "answerId"));
        if (a == null) {
            return fail("000001", "回答不存在");
        }
        list(a, "praises").removeIf(x -> str(x, "userId").equals(str(p, "userId")));
        list(a, "praises").add(map("userId", str(p, "userId"), "userName", str(p, "userName")));
        return ok(str(a, "id"));
    }

    private Object cancelGuidancePraise(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> a = store.find("guidanceAnswers", "id", str(p, "answerId"));
        if (a == null) {
            return fail("000001", "回答不存在");
        }
        list(a, "praises").removeIf(x -> str(x, "userId").equals(str(p, "userId")));
        return ok(str(a, "id"));
    }

    private Object deleteGuidancePush(Backend.Request r) {
        String id = str(r.json(), "historyId");
        Map<String, Object> push = store.find("guidancePushes", "id", id);
        if (push == null) {
            return fail("000004", "导学不存在");
        }
        store.table("guidancePushes").remove(push);
        store.table("guidanceAnswers").removeIf(a -> str(a, "pushId").equals(id));
        return ok(null);
    }

    /* ---- exams ---- */

    private static final String ABC = "ABCDEFGH";

    /** Bank question type (t0 single, t1 multiple, t4 true/false, t2 fill in the gaps) as the exam pages number it. */
    private static int paperType(String questypeId) {
        return "t1".equals(questypeId) ? 1 : "t4".equals(questypeId) ? 2 : "t2".equals(questypeId) ? 3 : 0;
    }

    /** Choice answers as letters joined by ","; gap answers joined by "@@". */
    private static String letters(String answer) {
        StringBuilder sb = new StringBuilder();
        for (String part : answer.split("@@|,")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            String letter = part.matches("\\d+") && Integer.parseInt(part) < ABC.length()
                    ? String.valueOf(ABC.charAt(Integer.parseInt(part))) : part.toUpperCase(Locale.ROOT);
            sb.append(sb.length() == 0 ? "" : ",").append(letter);
        }
        return sb.toString();
    }

    /** Whether a given answer (option indexes "0,2" or gap texts "a@@b") is the question's answer. */
    static boolean isRight(Map<String, Object> q, String given) {
        if (given == null) {
            return false;
        }
        int type = (int) Double.parseDouble(str(q, "type").isEmpty() ? "0" : str(q, "type"));
        return type == 3 ? given.equals(str(q, "answer")) : letters(given).equals(letters(str(q, "answer")));
    }

    private Map<String, Object> bankView(Map<String, Object> q) {
        Map<String, Object> view = new LinkedHashMap<String, Object>(q);
        view.remove("chapterId");
        view.remove("pointIds");
        return view;
    }

    private Object bankQuestions(Backend.Request r) {
        JsonObject p = r.json();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : store.table("examBank")) {
            boolean match = (str(p, "subjectId").isEmpty() || str(p, "subjectId").equals(str(q, "subjectId")))
                    && (str(p, "chapterId").isEmpty() || str(p, "chapterId").equals(str(q, "chapterId")))
                    && (str(p, "questypeId").isEmpty() || ("," + str(p, "questypeId") + ",").contains("," + str(q, "questypeId") + ","))
                    && (str(p, "exampointId").isEmpty() || String.valueOf(q.get("pointIds")).contains(str(p, "exampointId")));
            double degree = Double.parseDouble(str(q, "degree").isEmpty() ? "0" : str(q, "degree"));
            match &= str(p, "minDegree").isEmpty() || degree >= Double.parseDouble(str(p, "minDegree"));
            match &= str(p, "maxDegree").isEmpty() || degree <= Double.parseDouble(str(p, "maxDegree"));
            if (match) {
                rows.add(bankView(q));
            }
        }
        int pageNum = Math.max(1, Integer.parseInt(str(p, "pageNum").isEmpty() ? "1" : str(p, "pageNum")));
        int pageSize = Integer.parseInt(str(p, "pageSize").isEmpty() ? "10" : str(p, "pageSize"));
        int from = Math.min(rows.size(), (pageNum - 1) * pageSize);
        int pages = Math.max(1, (rows.size() + pageSize - 1) / pageSize);
        return ok(map("list", new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + pageSize))),
                "pageNum", pageNum, "pages", pages, "total", rows.size()));
    }

    private Object bankPoints(Backend.Request r) {
        List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.where("examPoints", "chapterId", str(r.json(), "chapterId"))) {
            points.add(map("pointId", str(row, "pointId"), "pointName", str(row, "pointName")));
        }
        return ok(map("list", points));
    }

    private Object bankQuestion(Backend.Request r) {
        Map<String, Object> q = store.find("examBank", "quesId", str(r.json(), "quesId"));
        return q == null ? fail("000004", "试题不存在") : ok(bankView(q));
    }

    private Object publishExam(Backend.Request r) {
        JsonObject p = r.json();
        List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
        if (p.has("classList") && p.get("classList").isJsonArray()) {
            for (JsonElement c : p.getAsJsonArray("classList")) {
                classes.add(toMap(c.getAsJsonObject()));
            }
        }
        if (classes.isEmpty() || !p.has("questionIdList") || p.getAsJsonArray("questionIdList").size() == 0) {
            return fail("000001", "请选择试题和班级");
        }
        Map<String, Object> paper = map("title", str(p, "title"), "ownerId", str(p, "userId"), "ownerName", str(p, "userName"),
                "subjectName", str(p, "subjectName"), "chapterName", str(p, "chapterName"), "createTime", now(), "classes", classes);
        store.insert("examPapers", paper);
        List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
        for (JsonElement id : p.getAsJsonArray("questionIdList")) {
            Map<String, Object> q = store.find("examBank", "quesId", id.getAsString());
            if (q == null) {
                continue;
            }
            int type = paperType(str(q, "questypeId"));
            List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
            if (type != 3) {
                for (Map<String, Object> opt : list(q, "optList")) {
                    options.add(map("content", str(opt, "opt")));
                }
            }
            questions.add(map("id", store.newId(), "paperId", str(paper, "id"), "content", str(q, "quesContent"), "type", type,
                    "answer", type == 3 ? str(q, "answers") : letters(str(q, "answers")), "analysis", str(q, "quesComment"),
                    "options", options));
        }
        paper.put("questions", questions);
        return ok(str(paper, "id"));
    }

    private List<Map<String, Object>> paperStudents(Map<String, Object> paper) {
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cls : list(paper, "classes")) {
            for (Map<String, Object> s : students(cls)) {
                all.add(map("studentId", str(s, "studentId"), "studentName", str(s, "studentName"), "classId", str(cls, "id")));
            }
        }
        return all;
    }

    private Map<String, Object> resultOf(String paperId, String userId) {
        for (Map<String, Object> res : store.where("examResults", "paperId", paperId)) {
            if (str(res, "userId").equals(userId)) {
                return res;
            }
        }
        return null;
    }

    /** An exam as the list shows it; for a pupil null when it is not sent to them. */
    Map<String, Object> examItem(Map<String, Object> paper, String studentId) {
        List<Map<String, Object>> students = paperStudents(paper);
        String cid = "";
        boolean mine = studentId == null;
        for (Map<String, Object> s : students) {
            if (str(s, "studentId").equals(studentId)) {
                mine = true;
                cid = str(s, "classId");
            }
        }
        if (!mine) {
            return null;
        }
        Map<String, Object> res = studentId == null ? null : resultOf(str(paper, "id"), studentId);
        List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> cls : list(paper, "classes")) {
            classes.add(map("cid", str(cls, "id"), "cName", str(cls, "name"), "phid", str(paper, "id"),
                    "totalNum", String.valueOf(students(cls).size()), "compeletNum", "0"));
        }
        return map("hgid", str(paper, "id"), "gid", str(paper, "id"), "cid", cid, "cName", "", "content", str(paper, "title"),
                "hwType", "", "fromType", "3", "createTime", str(paper, "createTime"), "planFinishTime", "",
                "ownerId", str(paper, "ownerId"), "ownerName", str(paper, "ownerName"), "isPublic", "Y",
                "subject", str(paper, "subjectName"), "platformCode", "", "hasSubmit", res == null ? 1 : 2,
                "compeletNum", store.where("examResults", "paperId", str(paper, "id")).size(), "totalNum", students.size(),
                "needAnswer", "1", "questionNum", list(paper, "questions").size(),
                "rightNum", res == null ? 0 : res.get("rightNum"), "hwClasses", classes);
    }

    /**
     * A paper question; with answers for the analysis pages, with the given result of one pupil, or the per-option picks.
     * Its correct rate is a share of the studentNum pupils the paper went to, as the exam's average score.
     */
    private Map<String, Object> questionView(Map<String, Object> q, boolean withAnswer, Map<String, Object> result,
                                             List<Map<String, Object>> allResults, int studentNum) {
        List<Map<String, Object>> options = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> src = list(q, "options");
        int rightCount = 0;
        for (Map<String, Object> res : allResults) {
            if (isRight(q, answerIn(res, str(q, "id")))) {
                rightCount++;
            }
        }
        for (int i = 0; i < src.size(); i++) {
            List<Map<String, Object>> pickers = new ArrayList<Map<String, Object>>();
            String letter = String.valueOf(ABC.charAt(i));
            for (Map<String, Object> res : allResults) {
                String given = answerIn(res, str(q, "id"));
                if (given != null && ("," + letters(given) + ",").contains("," + letter + ",")) {
                    pickers.add(map("userId", str(res, "userId"), "userName", str(res, "userName"), "userAnswer", letters(given), "status", 1));
                }
            }
            options.add(map("content", str(src.get(i), "content"), "orderABC", letter, "orderNum", i,
                    "isRight", withAnswer && ("," + str(q, "answer") + ",").contains("," + letter + ",") ? 1 : 0,
                    "resultSize", pickers.size(), "resultList", pickers));
        }
        Map<String, Object> view = map("id", str(q, "id"), "paperId", str(q, "paperId"), "content", str(q, "content"),
                "type", (int) Double.parseDouble(str(q, "type")), "answer", withAnswer ? str(q, "answer") : "", "analysis", withAnswer ? str(q, "analysis") : "",
                "avgCorrectRate", allResults.isEmpty() ? 0 : (double) rightCount / studentNum, "optionList", options);
        if (result != null) {
            String given = answerIn(result, str(q, "id"));
            int type = (int) Double.parseDouble(str(q, "type"));
            view.put("result", map("userId", str(result, "userId"), "userName", str(result, "userName"),
                    "userAnswer", given == null ? "" : type == 3 ? given : letters(given), "status", isRight(q, given) ? 1 : 0));
        } else if (withAnswer) {
            view.put("result", map("userId", "", "userName", "", "userAnswer", "", "status", 0));
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    private static String answerIn(Map<String, Object> result, String questionId) {
        Object answers = result.get("answers");
        return answers instanceof Map ? (String) ((Map<String, Object>) answers).get(questionId) : null;
    }

    private Map<String, Object> examBean(Map<String, Object> paper, boolean withAnswer, String studentId) {
        List<Map<String, Object>> results = store.where("examResults", "paperId", str(paper, "id"));
        Map<String, Object> mine = studentId == null ? null : resultOf(str(paper, "id"), studentId);
        List<Map<String, Object>> students = paperStudents(paper);
        List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : list(paper, "questions")) {
            questions.add(questionView(q, withAnswer, mine, withAnswer ? results : new ArrayList<Map<String, Object>>(), students.size()));
        }
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        double total = 0;
        String classId = "";
        for (Map<String, Object> s : students) {
            Map<String, Object> res = resultOf(str(paper, "id"), str(s, "studentId"));
            int right = res == null ? 0 : (int) Double.parseDouble(str(res, "rightNum"));
            int score = questions.isEmpty() ? 0 : 100 * right / questions.size();
            total += res == null ? 0 : score;
            members.add(map("id", res == null ? "" : str(res, "id"), "userId", str(s, "studentId"), "userName", str(s, "studentName"),
                    "rightNum", right, "wrongNum", res == null ? 0 : questions.size() - right, "score", score,
                    "status", res == null ? 0 : 1, "correctRate", score, "finishTime", res == null ? "" : str(res, "finishTime"), "rank", 0));
            if (str(s, "studentId").equals(studentId) || classId.isEmpty()) {
                classId = str(s, "classId");
            }
        }
        List<Map<String, Object>> ranked = new ArrayList<Map<String, Object>>(members);
        ranked.sort((a, b) -> ((Integer) b.get("score")) - ((Integer) a.get("score")));
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).put("rank", i + 1);
        }
        return map("id", str(paper, "id"), "title", str(paper, "title"), "classId", classId, "subjectName", str(paper, "subjectName"),
                "chapterName", str(paper, "chapterName"), "createrName", str(paper, "ownerName"), "createTime", str(paper, "createTime"),
                "questionNum", questions.size(), "studentNum", members.size(), "partInNum", results.size(),
                "avgscore", results.isEmpty() ? 0 : total / members.size(), "questionList", questions, "memberList", members);
    }

    private Object examView(Backend.Request r) {
        Map<String, Object> paper = store.find("examPapers", "id", str(r.json(), "paperId"));
        return paper == null ? fail("000004", "该作业已删除") : ok(examBean(paper, true, null));
    }

    private Object examForAnswer(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> paper = store.find("examPapers", "id", str(p, "paperId"));
        return paper == null ? fail("000004", "该作业已删除") : ok(examBean(paper, false, null));
    }

    private Object examResult(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> paper = store.find("examPapers", "id", str(p, "paperId"));
        if (paper == null) {
            return fail("000004", "该作业已删除");
        }
        Map<String, Object> bean = examBean(paper, true, str(p, "studentId"));
        Map<String, Object> member = map("rightNum", 0, "score", 0);
        for (Object m : (List<?>) bean.get("memberList")) {
            if (str((Map<String, Object>) m, "userId").equals(str(p, "studentId"))) {
                member = map("rightNum", ((Map<?, ?>) m).get("rightNum"), "score", ((Map<?, ?>) m).get("score"));
            }
        }
        return ok(map("member", member, "paper", map("title", str(paper, "title"), "subjectName", str(paper, "subjectName"),
                "createrName", str(paper, "ownerName"), "createTime", str(paper, "createTime")), "questionList", bean.get("questionList")));
    }

    private Object questionAnalysis(Backend.Request r) {
        String id = str(r.json(), "paperQuesId");
        for (Map<String, Object> paper : store.table("examPapers")) {
            for (Map<String, Object> q : list(paper, "questions")) {
                if (str(q, "id").equals(id)) {
                    return ok(map("content", str(q, "analysis")));
                }
            }
        }
        return fail("000004", "试题不存在");
    }

    private Object deleteExam(Backend.Request r) {
        String id = str(r.json(), "paperId");
        Map<String, Object> paper = store.find("examPapers", "id", id);
        if (paper == null) {
            return fail("000004", "该作业已删除");
        }
        store.table("examPapers").remove(paper);
        store.table("examResults").removeIf(res -> str(res, "paperId").equals(id));
        return ok(null);
    }

    /** A pupil's answers to a paper (ids and answers in the same order), graded; a paper is answered once. */
    private Object saveExamAnswers(Backend.Request r) {
        JsonObject p = r.json();
        Map<String, Object> paper = store.find("examPapers", "id", str(p, "paperId"));
        if (paper == null) {
            return fail("000004", "该作业已删除");
        }
        String studentId = str(p, "studentId");
        if (resultOf(str(paper, "id"), studentId) != null) {
            return fail("000002", "已经提交过了");
        }
        JsonArray ids = p.has("paperQuesIdList") ? p.getAsJsonArray("paperQuesIdList") : new JsonArray();
        JsonArray answers = p.has("paperQuesAnswerList") ? p.getAsJsonArray("paperQuesAnswerList") : new JsonArray();
        Map<String, Object> given = new LinkedHashMap<String, Object>();
        for (int i = 0; i < ids.size() && i < answers.size(); i++) {
            given.put(ids.get(i).getAsString(), answers.get(i).getAsString());
        }
        int right = 0;
        for (Map<String, Object> q : list(paper, "questions")) {
            if (isRight(q, (String) given.get(str(q, "id")))) {
                right++;
            }
        }
        store.insert("examResults", map("paperId", str(paper, "id"), "userId", studentId, "userName", userName(studentId),
                "answers", given, "rightNum", right, "finishTime", now()));
        return ok(map("rightNum", right));
    }

    private Object submitStates(Backend.Request r) {
        JsonObject p = r.json();
        List<Map<String, Object>> states = new ArrayList<Map<String, Object>>();
        if (p.has("hwIdList") && p.get("hwIdList").isJsonArray()) {
            for (JsonElement e : p.getAsJsonArray("hwIdList")) {
                String hgid = str(e.getAsJsonObject(), "hgid");
                boolean done = "3".equals(str(e.getAsJsonObject(), "fromType"))
                        ? resultOf(hgid, str(p, "userId")) != null
                        : answerOf(hgid, str(p, "userId")) != null || guidanceAnswerOf(hgid, str(p, "userId")) != null;
                states.add(map("hgid", hgid, "fromType", str(e.getAsJsonObject(), "fromType"), "hasSubmit", done ? 2 : 1));
            }
        }
        return ok(states);
    }

    /* ---- wrong-answer book (router with method=errornote.*) ---- */

    private Object errorNote(Backend.Request r) {
        String method = r.param("method", "");
        String user = r.param("usercode", "");
        if ("errornote.getsubject".equals(method)) {
            Map<String, Map<String, Object>> subjects = new LinkedHashMap<String, Map<String, Object>>();
            for (Map<String, Object> n : store.where("errorNotes", "usercode", user)) {
                Map<String, Object> s = subjects.computeIfAbsent(str(n, "subject_code"), k -> map("subject_code", k,
                        "subject_name", str(n, "subject_name"), "error_count", 0, "undone_count", 0, "perfection_count", 0));
                boolean done = "1".equals(str(n, "isdie"));
                s.put("error_count", (Integer) s.get("error_count") + 1);
                s.put(done ? "perfection_count" : "undone_count", (Integer) s.get(done ? "perfection_count" : "undone_count") + 1);
            }
            return map("code", "0", "data", new ArrayList<Object>(subjects.values()));
        }
        if ("errornote.query".equals(method)) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> n : store.where("errorNotes", "usercode", user)) {
                if (r.param("subject_code", "").equals(str(n, "subject_code")) && r.param("isdie", "0").equals(str(n, "isdie").isEmpty() ? "0" : str(n, "isdie"))) {
                    rows.add(n);
                }
            }
            int page = Integer.parseInt(r.param("page", "1"));
            int size = Integer.parseInt(r.param("pageSize", "10"));
            int from = Math.min(rows.size(), (page - 1) * size);
            return map("code", "0", "total", rows.size(), "page", page, "totalPage", Math.max(1, (rows.size() + size - 1) / size),
                    "data", new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size))));
        }
        if ("errornote.updatebatch".equals(method)) {
            int n = 0;
            for (JsonElement e : com.google.gson.JsonParser.parseString(r.param("data", "[]")).getAsJsonArray()) {
                for (Map<String, Object> note : store.where("errorNotes", "q_code", str(e.getAsJsonObject(), "q_code"))) {
                    if (str(note, "usercode").equals(str(e.getAsJsonObject(), "usercode"))) {
                        note.put("isdie", "1");
                        n++;
                    }
                }
            }
            return map("code", "0", "rc", "0", "data", n);
        }
        return map("code", "1", "msg", "unknown method " + method);
    }
}
