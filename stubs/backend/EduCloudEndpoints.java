/*
 * Stand-in for the EduCloud server (yxa-app, cms-ft) that com.cylalix.app.utils.HttpActions names:
 * teachers' classes and subjects, textbooks, units, lessons and their topics, assigning homework to
 * a class, the homework lists of teachers and pupils, answer-card photo upload and submission,
 * objective answers marked against the key, completion and reports, knowledge point rates, wrong
 * questions by unit, QR codes of book pages with their resources and media answers.
 * Tables (seed.json): eduTextbooks, eduUnits, eduLessons, eduTopics, eduKnowledge, eduTeaching,
 * eduResCodes, eduResources, eduHomework, eduMyHomework, eduAnswers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.map;

public class EduCloudEndpoints {

    static final String OK = "000000";
    static final String FAIL = "100001";

    private final Backend backend;
    private final Backend.Store store;

    private EduCloudEndpoints(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    public static void register(Backend backend) {
        EduCloudEndpoints e = new EduCloudEndpoints(backend);
        String y = "/yxa-app/";
        backend.route(y + "teacher/getClassList", e::classList);
        backend.route(y + "teacher/getClassSubjectList", e::classSubjectList);
        backend.route(y + "teacher/getHomeworkUnit", e::homeworkUnit);
        backend.route(y + "teacher/assignHomework", e::assignHomework);
        backend.route(y + "teacher/getHomeworkRecordList", e::teacherHomeworkList);
        backend.route(y + "student/gethomeworkRecordList", e::studentHomeworkList);
        backend.route(y + "student/needSubmitHomeworkList", e::needSubmitList);
        backend.route(y + "teacher/getHomeworkRecordDetail", e::homeworkReport);
        backend.route(y + "teacher/homeworkComplateDetail", e::completion);
        backend.route(y + "student/homeworkComplateDetail", e::studentReport);
        backend.route(y + "rest/topicDetail", e::topicDetail);
        backend.route(y + "student/topicSee", e::topicSee);
        backend.route(y + "student/uploadHomeworkImage", e::uploadHomeworkImage);
        backend.route(y + "student/modifyMyhomework", e::modifyMyHomework);
        backend.route(y + "student/getTextbookList", e::textbookList);
        backend.route(y + "rest/getUnitList", e::unitList);
        backend.route(y + "rest/getStudentList", e::studentList);
        backend.route(y + "teacher/knowLedgePointAnalysis", e::knowledgePoints);
        backend.route(y + "student/myErrorTextbookList", e::errorTextbooks);
        backend.route(y + "student/myErrorAnswerList", e::errorAnswers);
        backend.route(y + "rest/getResourceCode", e::resourceCode);
        backend.route(y + "rest/getResouceDetail", e::resourceDetail);
        backend.route(y + "student/submitMediaAnswer", e::submitMediaAnswer);
        backend.route("/cms-ft/upload", e::upload);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String s(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static Map<String, Object> fail(String desc) {
        return map("result", FAIL, "resultDesc", desc, "resultdesc", desc);
    }

    Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> answer = map("result", OK, "resultDesc", "", "resultdesc", "");
        answer.putAll(map(keysAndValues));
        return answer;
    }

    // ---- classes, pupils, teaching

    List<Map<String, Object>> pupils(String classId) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : store.where("members", "classid", classId)) {
            if ("0".equals(m.get("role"))) {
                rows.add(store.find("users", "personid", m.get("personid")));
            }
        }
        return rows;
    }

    Object classList(Backend.Request r) {
        List<Map<String, Object>> classes = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : store.where("eduTeaching", "personid", r.param("userId"))) {
            Map<String, Object> c = store.find("classes", "classid", t.get("classId"));
            boolean seen = false;
            for (Map<String, Object> o : classes) {
                seen |= o.get("classId").equals(t.get("classId"));
            }
            if (c != null && !seen) {
                classes.add(map("classId", c.get("classid"), "className", c.get("classname"),
                        "classTotal", s(pupils(s(c.get("classid"))).size()), "textbookId", t.get("textbookId")));
            }
        }
        return ok("classList", classes);
    }

    Object classSubjectList(Backend.Request r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : store.where("eduTeaching", "personid", r.param("userId"))) {
            Map<String, Object> c = store.find("classes", "classid", t.get("classId"));
            if (c != null) {
                rows.add(map("classId", c.get("classid"), "className", c.get("classname"),
                        "classTotal", s(pupils(s(c.get("classid"))).size()), "subjectName", t.get("subjectName"),
                        "textBookId", t.get("textbookId")));
            }
        }
        return ok("classList", rows);
    }

    Object studentList(Backend.Request r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : pupils(r.param("classId"))) {
            rows.add(map("studentId", p.get("personid"), "studentName", p.get("name")));
        }
        return ok("studentList", rows);
    }

    // ---- textbooks, units, lessons, topics

    Object textbookList(Backend.Request r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> t : store.where("eduTeaching", "classId", r.param("classId"))) {
            Map<String, Object> book = store.find("eduTextbooks", "textbookId", t.get("textbookId"));
            if (book != null && !ids.contains(s(book.get("textbookId")))) {
                ids.add(s(book.get("textbookId")));
                rows.add(map("textbookId", book.get("textbookId"), "textbookName", book.get("textbookName")));
            }
        }
        return ok("textbookList", rows);
    }

    Object unitList(Backend.Request r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : store.where("eduUnits", "textbookId", r.param("textbookId"))) {
            rows.add(map("unitId", u.get("unitId"), "unitName", u.get("unitName")));
        }
        return ok("unitList", rows);
    }

    Map<String, Object> topicItem(Map<String, Object> t) {
        Map<String, Object> item = map("topicId", t.get("topicId"), "topicNum", t.get("topicNum"),
                "topicType", t.get("topicType"), "subType", t.get("subType"), "isUsed", "0");
        if (t.get("pageResCode") != null) {
            List<Object> pages = new ArrayList<Object>();
            pages.add(map("topicPageNum", "1", "pageResCode", t.get("pageResCode")));
            item.put("topicPageList", pages);
        }
        return item;
    }

    Object homeworkUnit(Backend.Request r) {
        String textbookId = r.param("value");
        String curLessonId = "";
        if ("1".equals(r.param("type"))) {
            Map<String, Object> lesson = store.find("eduLessons", "qrcode", r.param("value"));
            if (lesson == null) {
                return fail("二维码没有对应的课时");
            }
            curLessonId = s(lesson.get("lessonId"));
            textbookId = s(store.find("eduUnits", "unitId", lesson.get("unitId")).get("textbookId"));
        }
        List<Map<String, Object>> units = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : store.where("eduUnits", "textbookId", textbookId)) {
            List<Map<String, Object>> lessons = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> l : store.where("eduLessons", "unitId", u.get("unitId"))) {
                List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> t : store.where("eduTopics", "lessonId", l.get("lessonId"))) {
                    topics.add(topicItem(t));
                }
                lessons.add(map("lessonId", l.get("lessonId"), "lessonName", l.get("lessonName"), "topicList", topics));
            }
            units.add(map("unitId", u.get("unitId"), "unitName", u.get("unitName"), "lessonList", lessons));
        }
        return ok("unitList", units, "curLessonId", curLessonId);
    }

    // ---- homework

    Object assignHomework(Backend.Request r) {
        Map<String, Object> lesson = store.find("eduLessons", "lessonId", r.param("lessonId"));
        Map<String, Object> teaching = null;
        for (Map<String, Object> t : store.where("eduTeaching", "personid", r.param("userId"))) {
            if (s(t.get("classId")).equals(r.param("classId"))) {
                teaching = t;
            }
        }
        if (lesson == null || teaching == null) {
            return fail("没有这个课时或班级");
        }
        List<Object> topicIds = new ArrayList<Object>();
        for (JsonElement e : JsonParser.parseString(r.param("topicList", "[]")).getAsJsonArray()) {
            String topicId = e.getAsJsonObject().get("topicId").getAsString();
            if (store.find("eduTopics", "topicId", topicId) == null) {
                return fail("没有这道题");
            }
            topicIds.add(topicId);
        }
        if (topicIds.isEmpty()) {
            return fail("没有选题");
        }
        Map<String, Object> hw = store.insert("eduHomework", map("homeworkId", store.newId(),
                "homeworkName", lesson.get("lessonName"), "subjectName", teaching.get("subjectName"),
                "textbookId", teaching.get("textbookId"), "classId", r.param("classId"),
                "teacherId", r.param("userId"), "lessonId", lesson.get("lessonId"), "homeworkTime", now(),
                "endTime", r.param("endTime"), "topicIds", topicIds));
        for (Map<String, Object> p : pupils(r.param("classId"))) {
            store.insert("eduMyHomework", map("myHomeworkId", store.newId(), "homeworkId", hw.get("homeworkId"),
                    "userId", p.get("personid"), "homeworkType", "1", "homeworkStatus", "1", "submitTime", ""));
        }
        return ok("homeworkId", hw.get("homeworkId"));
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> topicsOf(Map<String, Object> hw) {
        List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
        for (Object id : (List<Object>) hw.get("topicIds")) {
            topics.add(store.find("eduTopics", "topicId", id));
        }
        return topics;
    }

    Map<String, Object> answer(String myHomeworkId, Object topicId) {
        for (Map<String, Object> a : store.where("eduAnswers", "myHomeworkId", myHomeworkId)) {
            if (s(a.get("topicId")).equals(s(topicId))) {
                return a;
            }
        }
        return null;
    }

    /** Newest first, one page of "rows" rows from the 1-based "pageIndex". */
    static <T> List<T> page(List<T> rows, Backend.Request r) {
        int size = Integer.parseInt(r.param("rows", "10"));
        int from = (Integer.parseInt(r.param("pageIndex", "1")) - 1) * size;
        List<T> reversed = new ArrayList<T>();
        for (int i = rows.size() - 1; i >= 0; i--) {
            reversed.add(rows.get(i));
        }
        return reversed.subList(Math.min(from, reversed.size()), Math.min(from + size, reversed.size()));
    }

    Object teacherHomeworkList(Backend.Request r) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> hw : store.where("eduHomework", "classId", r.param("classId"))) {
            if (!s(hw.get("teacherId")).equals(r.param("userId"))) {
                continue;
            }
            int submitted = 0, noMark = 0, all = 0;
            for (Map<String, Object> my : store.where("eduMyHomework", "homeworkId", hw.get("homeworkId"))) {
                all++;
                String status = s(my.get("homeworkStatus"));
                submitted += "1".equals(status) ? 0 : 1;
                noMark += "5".equals(status) ? 1 : 0;
            }
            List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : topicsOf(hw)) {
                topics.add(topicItem(t));
            }
            items.add(map("homeworkId", hw.get("homeworkId"), "homeworkName", hw.get("homeworkName"),
                    "subjectName", hw.get("subjectName"), "homeworkTime", hw.get("homeworkTime"),
                    "endTime", hw.get("endTime"), "submitedtotal", s(submitted), "nosubmitedtotal", s(all - submitted),
                    "noMark", s(noMark), "topicList", topics));
        }
        return ok("homeworkList", page(items, r));
    }

    Map<String, Object> pupilItem(Map<String, Object> my) {
        Map<String, Object> hw = store.find("eduHomework", "homeworkId", my.get("homeworkId"));
        List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : topicsOf(hw)) {
            Map<String, Object> item = topicItem(t);
            Map<String, Object> a = answer(s(my.get("myHomeworkId")), t.get("topicId"));
            item.put("topicStatus", a == null ? "1" : s(a.get("correctResult")).isEmpty() ? "3" : "6");
            item.put("correctResult", a == null ? "" : a.get("correctResult"));
            topics.add(item);
        }
        return map("homeworkId", hw.get("homeworkId"), "myHomeworkId", my.get("myHomeworkId"),
                "homeworkName", hw.get("homeworkName"), "subjectName", hw.get("subjectName"),
                "homeworkTime", hw.get("homeworkTime"), "endTime", hw.get("endTime"),
                "homeworkStatus", my.get("homeworkStatus"), "submitTime", my.get("submitTime"), "topicList", topics);
    }

    Object studentHomeworkList(Backend.Request r) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> my : store.where("eduMyHomework", "userId", r.param("userId"))) {
            if (s(my.get("homeworkType")).equals(r.param("type", "1"))) {
                items.add(pupilItem(my));
            }
        }
        return ok("homeworkList", page(items, r));
    }

    Object needSubmitList(Backend.Request r) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> my : store.where("eduMyHomework", "userId", r.param("userId"))) {
            String status = s(my.get("homeworkStatus"));
            if ("1".equals(my.get("homeworkType")) && ("1".equals(status) || "2".equals(status))) {
                items.add(pupilItem(my));
            }
        }
        return ok("homeworkList", items);
    }

    // ---- answer card: photos, answers, marking

    Object uploadHomeworkImage(Backend.Request r) {
        Map<String, Object> my = store.find("eduMyHomework", "myHomeworkId", r.param("homeworkId"));
        if (my == null && r.param("qrcode") != null) {
            List<Map<String, Object>> page = store.where("eduTopics", "pageResCode", r.param("qrcode"));
            if (page.isEmpty()) {
                return "<html><body><p>没有找到这一页的作业</p></body></html>";
            }
            Map<String, Object> lesson = store.find("eduLessons", "lessonId", page.get(0).get("lessonId"));
            List<Object> topicIds = new ArrayList<Object>();
            for (Map<String, Object> t : page) {
                topicIds.add(t.get("topicId"));
            }
            Map<String, Object> hw = store.insert("eduHomework", map("homeworkId", store.newId(),
                    "homeworkName", lesson.get("lessonName"), "subjectName", "", "classId", r.param("classId"),
                    "teacherId", "", "lessonId", lesson.get("lessonId"), "homeworkTime", now(), "endTime", "",
                    "topicIds", topicIds));
            my = store.insert("eduMyHomework", map("myHomeworkId", store.newId(), "homeworkId", hw.get("homeworkId"),
                    "userId", r.param("userId"), "homeworkType", "2", "homeworkStatus", "1", "submitTime", ""));
        }
        if (my == null || !s(my.get("userId")).equals(r.param("userId"))) {
            return "<html><body><p>没有找到这份作业</p></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            html.append("<img width=\"100%\" src=\"").append(backend.saveFile(r.fileNames.get(f.getKey()), f.getValue())).append("\"/>");
        }
        StringBuilder answers = new StringBuilder();
        Map<String, Object> hw = store.find("eduHomework", "homeworkId", my.get("homeworkId"));
        for (Map<String, Object> t : topicsOf(hw)) {
            html.append("<p>").append(t.get("topicNum")).append(". ").append(t.get("content"))
                    .append(" <input id=\"a").append(t.get("topicId")).append("\"/></p>");
            answers.append(answers.length() == 0 ? "" : "+',' + ").append("'{\"myHomeworkId\":\"").append(my.get("myHomeworkId"))
                    .append("\",\"topicId\":\"").append(t.get("topicId")).append("\",\"answer\":\"'+document.getElementById('a")
                    .append(t.get("topicId")).append("').value+'\"}'");
        }
        html.append("<input type=\"hidden\" id=\"lessonPageAnswers\"/><script>function save(){")
                .append("document.getElementById('lessonPageAnswers').value='['+").append(answers)
                .append("+']';jslistener.answerschangenotify();}document.oninput=save;</script></body></html>");
        return html.toString();
    }

    /**
     * Objective topics (type 1) are marked against the key at once (correctResult "0" right, "1" wrong);
     * the others wait for the teacher.
     */
    Object modifyMyHomework(Backend.Request r) {
        JsonArray list = JsonParser.parseString(r.param("lessonPageAnswers", "[]")).getAsJsonArray();
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            String myHomeworkId = a.get("myHomeworkId").getAsString();
            Map<String, Object> my = store.find("eduMyHomework", "myHomeworkId", myHomeworkId);
            Map<String, Object> topic = store.find("eduTopics", "topicId", a.get("topicId").getAsString());
            if (my == null || topic == null) {
                return fail("没有这份作业或这道题");
            }
            String given = a.get("answer").getAsString().trim();
            String correct = "1".equals(topic.get("topicType")) ? (given.equalsIgnoreCase(s(topic.get("answer"))) ? "0" : "1") : "";
            Map<String, Object> row = answer(myHomeworkId, topic.get("topicId"));
            if (row == null) {
                row = store.insert("eduAnswers", map("myHomeworkId", myHomeworkId, "topicId", topic.get("topicId"),
                        "userId", my.get("userId")));
            }
            row.put("answer", given);
            row.put("correctResult", correct);
            updateStatus(my);
        }
        return ok();
    }

    void updateStatus(Map<String, Object> my) {
        Map<String, Object> hw = store.find("eduHomework", "homeworkId", my.get("homeworkId"));
        int answered = 0, marked = 0;
        List<Map<String, Object>> topics = topicsOf(hw);
        for (Map<String, Object> t : topics) {
            Map<String, Object> a = answer(s(my.get("myHomeworkId")), t.get("topicId"));
            answered += a == null ? 0 : 1;
            marked += a == null || s(a.get("correctResult")).isEmpty() ? 0 : 1;
        }
        my.put("homeworkStatus", answered == 0 ? "1" : answered < topics.size() ? "2" : marked < topics.size() ? "5" : "6");
        my.put("submitTime", now());
    }

    // ---- reports

    static String percent(int part, int whole) {
        return whole == 0 ? "0" : String.valueOf(Math.round(part * 100.0 / whole));
    }

    Object homeworkReport(Backend.Request r) {
        Map<String, Object> hw = store.find("eduHomework", "homeworkId", r.param("homeworkId"));
        if (hw == null) {
            return fail("没有这份作业");
        }
        List<Map<String, Object>> pupilHomeworks = store.where("eduMyHomework", "homeworkId", hw.get("homeworkId"));
        int noSubmit = 0, waiting = 0, corrected = 0;
        int[] objective = new int[2], subjective = new int[2], all = new int[2];
        List<Map<String, Object>> topics = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : topicsOf(hw)) {
            int right = 0, done = 0, pending = 0;
            for (Map<String, Object> my : pupilHomeworks) {
                Map<String, Object> a = answer(s(my.get("myHomeworkId")), t.get("topicId"));
                if (a != null && !s(a.get("correctResult")).isEmpty()) {
                    done++;
                    right += "0".equals(a.get("correctResult")) ? 1 : 0;
                } else if (a != null) {
                    pending++;
                }
            }
            int[] kind = "1".equals(t.get("topicType")) ? objective : subjective;
            kind[0] += right;
            kind[1] += done;
            all[0] += right;
            all[1] += done;
            Map<String, Object> item = topicItem(t);
            item.put("rate", percent(right, done));
            topics.add(item);
            corrected += done > 0 && pending == 0 ? 1 : 0;
        }
        for (Map<String, Object> my : pupilHomeworks) {
            noSubmit += "1".equals(my.get("homeworkStatus")) ? 1 : 0;
            waiting += "6".equals(my.get("homeworkStatus")) ? 0 : 1;
        }
        String status = noSubmit == pupilHomeworks.size() ? "1" : noSubmit > 0 ? "2" : waiting > 0 ? "3" : "6";
        return ok("successRate", percent(all[0], all[1]), "publicTime", hw.get("homeworkTime"),
                "homeworkName", hw.get("homeworkName"), "topicTotal", s(topics.size()), "correctedTotal", s(corrected),
                "nosubmitTotal", s(noSubmit), "subjectiveRate", percent(subjective[0], subjective[1]),
                "objectiveRate", percent(objective[0], objective[1]), "homeworkstatus", status, "topicList", topics);
    }

    /** type 1: submitted / not submitted; type 2: corrected / not corrected (of those submitted). */
    Object completion(Backend.Request r) {
        List<Map<String, Object>> done = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> notDone = new ArrayList<Map<String, Object>>();
        boolean correcting = "2".equals(r.param("type"));
        for (Map<String, Object> my : store.where("eduMyHomework", "homeworkId", r.param("homeworkId"))) {
            String status = s(my.get("homeworkStatus"));
            if (correcting && "1".equals(status)) {
                continue;
            }
            Map<String, Object> user = store.find("users", "personid", my.get("userId"));
            Map<String, Object> row = map("userId", my.get("userId"), "userName", user == null ? "" : user.get("name"), "userlogo", "");
            boolean isDone = correcting ? "6".equals(status) : !"1".equals(status);
            (isDone ? done : notDone).add(row);
        }
        return ok("num", s(done.size()), "nonNum", s(notDone.size()), "userList", done, "nonuserList", notDone);
    }

    Object studentReport(Backend.Request r) {
        Map<String, Object> my = store.find("eduMyHomework", "myHomeworkId", r.param("homeworkId"));
        if (my == null) {
            for (Map<String, Object> m : store.where("eduMyHomework", "homeworkId", r.param("homeworkId"))) {
                my = s(m.get("userId")).equals(r.param("userId")) ? m : my;
            }
        }
        if (my == null) {
            return fail("没有这份作业");
        }
        Map<String, Object> item = pupilItem(my);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> topics = (List<Map<String, Object>>) item.get("topicList");
        int right = 0, marked = 0;
        for (Map<String, Object> t : topics) {
            marked += s(t.get("correctResult")).isEmpty() ? 0 : 1;
            right += "0".equals(t.get("correctResult")) ? 1 : 0;
        }
        return ok("successRate", percent(right, marked), "subjectTime", my.get("submitTime"),
                "homeworkName", item.get("homeworkName"), "topicTotal", s(topics.size()), "correctedTotal", s(marked),
                "homeworkstatus", my.get("homeworkStatus"), "topicList", topics);
    }

    Object topicDetail(Backend.Request r) {
        Map<String, Object> t = store.find("eduTopics", "topicId", r.param("topicId"));
        if (t == null) {
            return "<html><body><p>没有这道题</p></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><p>")
                .append(t.get("topicNum")).append(". ").append(t.get("content")).append("</p>");
        String myHomeworkId = r.param("myHomeworkId");
        if (myHomeworkId == null && r.param("homeworkId") != null) {
            for (Map<String, Object> m : store.where("eduMyHomework", "homeworkId", r.param("homeworkId"))) {
                myHomeworkId = s(m.get("userId")).equals(r.param("userId")) ? s(m.get("myHomeworkId")) : myHomeworkId;
            }
        }
        Map<String, Object> a = myHomeworkId == null ? null : answer(myHomeworkId, t.get("topicId"));
        if (a != null) {
            html.append("<p>我的答案：").append(a.get("answer")).append("</p>");
        }
        return html.append("<p>答案：").append(t.get("answer")).append("</p></body></html>").toString();
    }

    Object topicSee(Backend.Request r) {
        for (Map<String, Object> a : store.where("eduAnswers", "topicId", r.param("topicId"))) {
            if (s(a.get("userId")).equals(r.param("userId"))) {
                a.put("seen", "1");
            }
        }
        return ok();
    }

    // ---- analysis

    /** Rates per knowledge point of the unit: the class's, and one pupil's (the pupil asking, or "studentId"). */
    Object knowledgePoints(Backend.Request r) {
        String pupil = "0".equals(r.param("userType")) ? r.param("userId") : r.param("studentId", "");
        List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> k : store.where("eduKnowledge", "unitId", r.param("unitId"))) {
            int[] cls = new int[2], own = new int[2];
            for (Map<String, Object> t : store.where("eduTopics", "knowledgeId", k.get("knowledgeId"))) {
                for (Map<String, Object> a : store.where("eduAnswers", "topicId", t.get("topicId"))) {
                    Map<String, Object> my = store.find("eduMyHomework", "myHomeworkId", a.get("myHomeworkId"));
                    Map<String, Object> hw = my == null ? null : store.find("eduHomework", "homeworkId", my.get("homeworkId"));
                    if (hw == null || !s(hw.get("classId")).equals(r.param("classId")) || s(a.get("correctResult")).isEmpty()) {
                        continue;
                    }
                    int right = "0".equals(a.get("correctResult")) ? 1 : 0;
                    cls[0] += right;
                    cls[1]++;
                    if (s(a.get("userId")).equals(pupil)) {
                        own[0] += right;
                        own[1]++;
                    }
                }
            }
            points.add(map("knowledgeId", k.get("knowledgeId"), "knowledgeName", k.get("knowledgeName"),
                    "allPointRate", percent(cls[0], cls[1]), "studentRate", percent(own[0], own[1])));
        }
        return ok("knowLedgePointList", points);
    }

    /** The pupil's wrong answers: [textbookId, unit, topic] of each answer marked wrong ("1"). */
    List<Object[]> wrongAnswers(String userId) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Map<String, Object> a : store.where("eduAnswers", "userId", userId)) {
            if ("1".equals(a.get("correctResult"))) {
                Map<String, Object> t = store.find("eduTopics", "topicId", a.get("topicId"));
                Map<String, Object> lesson = store.find("eduLessons", "lessonId", t.get("lessonId"));
                Map<String, Object> unit = store.find("eduUnits", "unitId", lesson.get("unitId"));
                rows.add(new Object[] { unit.get("textbookId"), unit, t });
            }
        }
        return rows;
    }

    Object errorTextbooks(Backend.Request r) {
        Map<String, Object> books = new LinkedHashMap<String, Object>();
        for (Object[] w : wrongAnswers(r.param("userId"))) {
            Map<String, Object> book = store.find("eduTextbooks", "textbookId", w[0]);
            books.put(s(w[0]), map("textbookId", w[0], "subjectName", book.get("subjectName")));
        }
        return ok("textbookList", new ArrayList<Object>(books.values()));
    }

    @SuppressWarnings("unchecked")
    Object errorAnswers(Backend.Request r) {
        Map<String, Map<String, Object>> units = new LinkedHashMap<String, Map<String, Object>>();
        for (Object[] w : wrongAnswers(r.param("userId"))) {
            if (!s(w[0]).equals(r.param("textbookId"))) {
                continue;
            }
            Map<String, Object> unit = (Map<String, Object>) w[1];
            Map<String, Object> group = units.get(s(unit.get("unitId")));
            if (group == null) {
                group = map("unitId", unit.get("unitId"), "unitName", unit.get("unitName"), "topicList", new ArrayList<Object>());
                units.put(s(unit.get("unitId")), group);
            }
            ((List<Object>) group.get("topicList")).add(topicItem((Map<String, Object>) w[2]));
        }
        return ok("unitList", new ArrayList<Object>(units.values()));
    }

    // ---- QR codes of book pages, resources, media answers

    Object resourceCode(Backend.Request r) {
        Map<String, Object> code = store.find("eduResCodes", "resCode", r.param("resCode"));
        if (code == null) {
            return fail("二维码无效");
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>(code);
        info.put("resCodeId", code.get("resCode"));
        return ok("data", map("resCodeInfo", info));
    }

    Object resourceDetail(Backend.Request r) {
        Map<String, Object> res = store.find("eduResources", "resId", r.param("resId"));
        if (res == null) {
            return fail("资源不存在");
        }
        res.put("lookCount", s(Integer.parseInt(s(res.get("lookCount"))) + 1));
        List<Object> others = new ArrayList<Object>();
        for (Map<String, Object> o : store.table("eduResources")) {
            if (o != res && s(o.get("lessonId")).equals(s(res.get("lessonId")))) {
                others.add(map("resourceTitle", o.get("resourceTitle"), "resourceType", o.get("resourceType"),
                        "resourceUrl", o.get("resourceUrl"), "lookCount", o.get("lookCount")));
            }
        }
        return ok("resourceTitle", res.get("resourceTitle"), "resourceType", res.get("resourceType"),
                "resourceUrl", res.get("resourceUrl"), "lookCount", res.get("lookCount"), "otherResources", others);
    }

    Object upload(Backend.Request r) {
        if (r.files.isEmpty()) {
            return fail("没有文件");
        }
        String key = r.files.keySet().iterator().next();
        String url = backend.saveFile(r.fileNames.get(key), r.files.get(key));
        String fid = store.newId();
        store.insert("eduFiles", map("fid", fid, "url", url, "userId", r.param("userId")));
        return ok("fid", fid, "url", url, "resourceId", fid);
    }

    /** A picture, audio or video answer to a topic of the pupil's homework; "100402": the topic was not assigned. */
    @SuppressWarnings("unchecked")
    Object submitMediaAnswer(Backend.Request r) {
        JsonObject answer = JsonParser.parseString(r.param("answer", "{}")).getAsJsonObject();
        String fid = answer.has("fileFid") && !answer.get("fileFid").isJsonNull() ? answer.get("fileFid").getAsString() : "";
        Map<String, Object> file = store.find("eduFiles", "fid", fid);
        String queId = answer.has("queId") && !answer.get("queId").isJsonNull() ? answer.get("queId").getAsString() : "";
        String userId = answer.has("userId") ? answer.get("userId").getAsString() : "";
        if (file == null) {
            return fail("答案文件不存在");
        }
        Map<String, Object> mine = null;
        for (Map<String, Object> my : store.where("eduMyHomework", "userId", userId)) {
            Map<String, Object> hw = store.find("eduHomework", "homeworkId", my.get("homeworkId"));
            if (((List<Object>) hw.get("topicIds")).contains(queId)) {
                mine = my;
            }
        }
        if (mine == null) {
            return map("result", "100402", "resultDesc", "老师未布置这道题");
        }
        Map<String, Object> row = answer(s(mine.get("myHomeworkId")), queId);
        if (row == null) {
            row = store.insert("eduAnswers", map("myHomeworkId", mine.get("myHomeworkId"), "topicId", queId, "userId", userId));
        }
        row.put("answer", file.get("url"));
        row.put("correctResult", "");
        updateStatus(mine);
        Map<String, Object> media = map();
        for (Map.Entry<String, JsonElement> e : answer.entrySet()) {
            media.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        }
        media.put("submitTime", now());
        store.insert("eduMediaAnswers", media);
        return ok();
    }
}
