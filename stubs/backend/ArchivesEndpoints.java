/*
 * Stand-in for the class circle part of the app's servers (friendcircle/groupup): posts with text,
 * pictures and voice, their publish range (growth, class, school show; teacher's words), shared
 * links and shared guidance, comments, praise of posts and of pictures, the publish types, and the
 * feeds by class, by person and by school. Seed tables: groupUpShows, groupUpComments, groupUpPraises.
 */
package backend;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.map;

public class ArchivesEndpoints {

    static final String OK = "1111";
    static final String GONE = "0000";

    private final Backend backend;
    private final Backend.Store store;

    ArchivesEndpoints(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    public static void register(Backend backend) {
        ArchivesEndpoints a = new ArchivesEndpoints(backend);
        String g = "/friendcircle/groupup/";
        backend.route(g + "add", a::add);
        backend.route(g + "addSectionShow", a::add);
        backend.route(g + "addIsUrls", a::add);
        backend.route(g + "findClassShow", a::classShow);
        backend.route(g + "groupUpShow", a::groupUpShow);
        backend.route(g + "schoolShow", a::schoolShow);
        backend.route(g + "findSendWordList", a::words);
        backend.route(g + "findGoodByPersonId", a::goods);
        backend.route(g + "getPublishType", a::publishTypes);
        backend.route(g + "getPicById", a::detail);
        backend.route(g + "getShowComments", a::comments);
        backend.route(g + "addNewComments", a::addComment);
        backend.route(g + "delComment", a::delComment);
        backend.route(g + "delAComment", a::delComment);
        backend.route(g + "delAllComment", a::delAllComments);
        backend.route(g + "addPraise", a::addPraise);
        backend.route(g + "addPicPraise", a::addPicPraise);
        backend.route(g + "checkPraiseSum", a::picPraises);
        backend.route(g + "share", a::share);
        backend.route(g + "updatePublishType", a::updatePublishType);
        backend.route(g + "delGroupUp", a::delete);
        backend.route(g + "shareTeacherContent", a::shareTeacherContent);
        backend.route(g + "shareUrl", a::sharePage);
    }

    static String str(Map<String, Object> row, String key) {
        return AccountEndpoints.str(row, key);
    }

    static List<Object> list(String json) {
        if (json == null || !json.trim().startsWith("[")) {
            return new ArrayList<Object>();
        }
        List<Object> list = Backend.GSON.fromJson(json, new TypeToken<List<Object>>() {
        }.getType());
        return list == null ? new ArrayList<Object>() : list;
    }

    /** A list field as the app sends it: JSON array text, or one plain value. */
    static List<Object> listOf(String value) {
        return value != null && !value.trim().startsWith("[") ? new ArrayList<Object>(java.util.Arrays.asList(value)) : list(value);
    }

    static String publisher(Map<String, Object> row) {
        Object ids = row.get("publisherId");
        return ids instanceof List ? (((List<?>) ids).isEmpty() ? "" : String.valueOf(((List<?>) ids).get(0))) : str(row, "publisherId");
    }

    static String first(String jsonList) {
        if (jsonList != null && !jsonList.trim().startsWith("[")) {
            return jsonList;
        }
        List<Object> list = list(jsonList);
        return list.isEmpty() ? "" : String.valueOf(list.get(0));
    }

    Map<String, Object> show(String id) {
        Map<String, Object> row = store.find("groupUpShows", "id", id);
        return row == null || Boolean.TRUE.equals(row.get("delete")) ? null : row;
    }

    // ---- publishing

    Object add(Backend.Request r) {
        String id = r.param("id", "");
        if (id.isEmpty() || store.find("groupUpShows", "id", id) != null) {
            id = store.newId();
        }
        List<String> pics = new ArrayList<String>();
        List<String> sounds = new ArrayList<String>();
        for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
            String url = backend.saveFile(r.fileNames.get(file.getKey()), file.getValue());
            if ("1".equals(r.param("fileType"))) {
                pics.add(url);
            } else {
                sounds.add(url);
            }
        }
        for (String key : new String[] {"picUrl_", "smallPicUrl_"}) {
            if (r.param(key) != null && !r.param(key).isEmpty() && pics.isEmpty()) {
                pics.add(r.param(key));
            }
        }
        String publisherId = first(r.param("publishId_"));
        Map<String, Object> user = store.find("users", "personid", publisherId);
        Map<String, Object> row = map("id", id, "classVo", list(r.param("classVo_")),
                "groupShowType", list(r.param("groupShowType_")), "groupShowName", list(r.param("groupShowName_")),
                "contentType", Integer.parseInt(r.param("contentType", "1")), "fileType", Integer.parseInt(r.param("fileType", "0")),
                "gradeSectionId", r.param("gradeSectionId", ""), "grade", r.param("grade", str(user, "grade")),
                "journeyTemplate", r.param("journeyTemplate", ""), "picUrl", pics, "soundUrl", sounds,
                "publishContent", r.param("publishContent", ""), "publishDate", System.currentTimeMillis(),
                "publisherId", listOf(r.param("publishId_")), "publisherName", listOf(r.param("publisherName_")),
                "publishType", r.param("publishType", ""), "publisherChildId", r.param("publisherChildId", ""),
                "publisherChildName", r.param("publisherChildName", ""), "schoolId", r.param("schoolId", str(user, "orgaid")),
                "schoolName", r.param("schoolName", ""), "userType", r.param("userType", str(user, "usertype")),
                "isContentUrl", Integer.parseInt(r.param("isContentUrl", "0").isEmpty() ? "0" : r.param("isContentUrl", "0")),
                "title", r.param("title", ""), "contentUrl", r.param("contentUrl", ""), "introduce", r.param("introduce", ""),
                "contentUrlType", r.param("contentUrlType", ""), "fwdFileDownUrl", r.param("fwdFileDownUrl", ""),
                "fwdFileSize", r.param("fwdFileSize", ""), "fwdFileName", r.param("fwdFileName", ""),
                "fwdFileType", r.param("fwdFileType", ""), "fwdFileId", r.param("fwdFileId", ""), "delete", false);
        store.insert("groupUpShows", row);
        for (String url : pics) {
            store.insert("groupUpPictures", map("publisherId", publisherId, "url", url, "time", String.valueOf(row.get("publishDate"))));
        }
        return map("result", OK, "id", id);
    }

    Object shareTeacherContent(Backend.Request r) {
        Map<String, Object> source = show(r.param("id"));
        if (source == null) {
            return map("result", GONE, "id", r.param("id"));
        }
        Map<String, Object> row = new java.util.LinkedHashMap<String, Object>(source);
        row.remove("id");
        row.put("publishType", r.param("publishName", str(source, "publishType")));
        row.put("gradeSectionId", r.param("sectionId", str(source, "gradeSectionId")));
        row.put("groupShowType", new ArrayList<Object>(java.util.Arrays.asList("1")));
        row.put("publishDate", System.currentTimeMillis());
        row.remove("shareDate");
        store.insert("groupUpShows", row);
        return map("result", OK, "id", row.get("id"));
    }

    Object share(Backend.Request r) {
        Map<String, Object> row = show(r.param("id"));
        if (row == null) {
            return map("result", GONE, "id", r.param("id"));
        }
        @SuppressWarnings("unchecked")
        List<Object> types = (List<Object>) row.get("groupShowType");
        for (Object type : list("[" + r.param("groupShowType", "") + "]")) {
            String t = type instanceof Double ? String.valueOf(((Double) type).intValue()) : String.valueOf(type);
            if (!types.contains(t)) {
                types.add(t);
            }
        }
        row.put("shareDate", System.currentTimeMillis());
        return map("result", OK, "id", row.get("id"));
    }

    Object updatePublishType(Backend.Request r) {
        Map<String, Object> row = show(r.param("id"));
        if (row == null) {
            return map("result", GONE, "id", r.param("id"));
        }
        row.put("publishType", r.param("publishType", ""));
        return map("result", OK, "id", row.get("id"));
    }

    Object delete(Backend.Request r) {
        Map<String, Object> row = show(r.param("id"));
        if (row == null) {
            return map("result", GONE, "id", r.param("id"));
        }
        row.put("delete", true);
        return map("result", OK, "id", row.get("id"));
    }

    Object publishTypes(Backend.Request r) {
        List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : store.table("groupUpPublishTypes")) {
            types.add(map("publishType", str(t, "publishType"), "url", str(t, "url")));
        }
        return types;
    }

    // ---- feeds

    /** A post as the app parses it, with its comments and praises. */
    Map<String, Object> vo(Map<String, Object> row) {
        Map<String, Object> vo = new java.util.LinkedHashMap<String, Object>(row);
        String id = str(row, "id");
        List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.where("groupUpComments", "groupUpshowId", id)) {
            comments.add(map("id", str(c, "id"), "content", str(c, "content"), "createTime", c.get("createTime"),
                    "createUser", str(c, "createUser"), "headPic", "", "personId", str(c, "personId"),
                    "realName", str(c, "realName"), "isMaster", str(c, "isMaster").isEmpty() ? 0 : c.get("isMaster"),
                    "isDelete", 0, "userType", str(c, "userType")));
        }
        List<Map<String, Object>> praises = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.where("groupUpPraises", "groupUpshowId", id)) {
            praises.add(map("id", str(p, "id"), "createTime", p.get("createTime"), "createUser", str(p, "personId"),
                    "gradeSectionId", "", "gradeSectionName", "", "headPic", "", "personId", str(p, "personId"),
                    "realName", str(p, "personName"), "personName", str(p, "personName")));
        }
        for (String files : new String[] {"picUrl", "soundUrl"}) {
            if (vo.get(files) instanceof List && ((List<?>) vo.get(files)).isEmpty()) {
                vo.remove(files);
            }
        }
        vo.putIfAbsent("shareDate", row.get("publishDate"));
        vo.put("cmVo", comments);
        vo.put("praiseVo", praises);
        return vo;
    }

    interface Filter {
        boolean keep(Map<String, Object> row);
    }

    /** The posts of the show types asked for that pass the filter, newest first. */
    List<Map<String, Object>> posts(String groupShowType, Filter filter) {
        List<Object> types = list(groupShowType);
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.table("groupUpShows")) {
            boolean typed = types.isEmpty();
            for (Object t : (List<?>) row.get("groupShowType")) {
                typed |= types.contains(String.valueOf(t));
            }
            if (typed && !Boolean.TRUE.equals(row.get("delete")) && filter.keep(row)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(((Number) b.get("publishDate")).longValue(), ((Number) a.get("publishDate")).longValue()));
        return rows;
    }

    /** One page of posts: datas, paging numbers and the comment count of the page. */
    Map<String, Object> page(List<Map<String, Object>> rows, Backend.Request r) {
        int page = Math.max(1, Integer.parseInt(r.param("page", "1")));
        int size = Integer.parseInt(r.param("pageSize", r.param("pagesize", "20")));
        List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
        int comments = 0;
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            Map<String, Object> vo = vo(rows.get(i));
            comments += ((List<?>) vo.get("cmVo")).size();
            datas.add(vo);
        }
        return map("pageNo", page, "pageSize", size, "totalCount", rows.size(),
                "totalPage", (rows.size() + size - 1) / size, "commentNum", comments, "datas", datas);
    }

    static boolean inClass(Map<String, Object> row, List<Object> classIds) {
        for (Object c : (List<?>) row.get("classVo")) {
            if (classIds.contains(String.valueOf(((Map<?, ?>) c).get("classId")))) {
                return true;
            }
        }
        return false;
    }

    Object classShow(Backend.Request r) {
        String classId = r.param("classId", "");
        List<Object> classIds = classId.startsWith("[") ? list(classId) : new ArrayList<Object>(java.util.Arrays.asList(classId));
        if (classIds.contains("-1") || classIds.isEmpty() || classId.isEmpty()) {
            classIds.clear();
            for (Map<String, Object> m : store.where("members", "personid", r.param("personId"))) {
                classIds.add(str(m, "classid"));
            }
        }
        Map<String, Object> page = page(posts(r.param("groupShowType"), row -> inClass(row, classIds)), r);
        return map("commentNum", page.get("commentNum"), "showMap", page);
    }

    Object groupUpShow(Backend.Request r) {
        String person = r.param("personId", "");
        String child = r.param("publisherChildId", "");
        return page(posts(r.param("groupShowType"), row -> person.equals(publisher(row))
                || (!child.isEmpty() && child.equals(str(row, "publisherChildId")))), r);
    }

    Object schoolShow(Backend.Request r) {
        String school = r.param("shcoolId", "");
        return map("groupUpShow", page(posts(r.param("groupShowType"), row -> school.equals(str(row, "schoolId"))), r));
    }

    Object words(Backend.Request r) {
        String person = r.param("personId", "");
        List<Object> classIds = new ArrayList<Object>();
        for (Map<String, Object> m : store.where("members", "personid", person)) {
            classIds.add(str(m, "classid"));
        }
        return page(posts(r.param("groupShowType"), row -> person.equals(publisher(row)) || inClass(row, classIds)), r);
    }

    Object goods(Backend.Request r) {
        Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
        for (Map<String, Object> p : store.where("groupUpPraises", "publisherId", r.param("personId"))) {
            String grade = str(p, "grade");
            counts.put(grade, counts.containsKey(grade) ? counts.get(grade) + 1 : 1);
        }
        List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            goods.add(map("grade", e.getKey(), "count", e.getValue()));
        }
        return goods;
    }

    Object detail(Backend.Request r) {
        Map<String, Object> row = show(r.param("id"));
        return row == null ? map("result", GONE) : map("result", OK, "vo", vo(row));
    }

    // ---- comments and praise

    Object comments(Backend.Request r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.where("groupUpComments", "groupUpshowId", r.param("id"))) {
            list.add(map("id", str(c, "id"), "commentId", str(c, "groupUpshowId"), "content", str(c, "content"),
                    "createTime", c.get("createTime"), "createUser", str(c, "createUser"),
                    "isMaster", str(c, "isMaster").isEmpty() ? 0 : Integer.parseInt(str(c, "isMaster")),
                    "personId", str(c, "personId"), "realName", str(c, "realName"), "userType", str(c, "userType")));
        }
        return map("result", OK, "cmlist", list);
    }

    Object addComment(Backend.Request r) {
        if (show(r.param("groupUpshowId")) == null) {
            return map("result", GONE);
        }
        Map<String, Object> c = store.insert("groupUpComments", map("groupUpshowId", r.param("groupUpshowId"),
                "content", r.param("content", ""), "createUser", r.param("createUser", ""), "realName", r.param("realName", ""),
                "personId", r.param("personId", ""), "publisherId", r.param("publisherId", ""),
                "isMaster", r.param("isMaster", "0"), "userType", r.param("userType", ""), "createTime", System.currentTimeMillis()));
        return map("result", OK, "id", c.get("id"));
    }

    Object delComment(Backend.Request r) {
        Map<String, Object> c = store.find("groupUpComments", "id", r.param("id"));
        if (c == null) {
            return map("result", GONE, "id", r.param("id"));
        }
        store.table("groupUpComments").remove(c);
        return map("result", OK, "id", r.param("id"));
    }

    Object delAllComments(Backend.Request r) {
        store.table("groupUpComments").removeAll(store.where("groupUpComments", "publisherId", r.param("publisherId")));
        return map("result", OK);
    }

    Object addPraise(Backend.Request r) {
        String showId = r.param("groupUpshowId");
        if (show(showId) == null) {
            return map("result", GONE, "desc", "该内容已删除");
        }
        for (Map<String, Object> p : store.where("groupUpPraises", "groupUpshowId", showId)) {
            if (str(p, "personId").equals(r.param("personId"))) {
                store.table("groupUpPraises").remove(p);
                return map("result", OK, "desc", "已取消");
            }
        }
        Map<String, Object> user = store.find("users", "personid", r.param("personId"));
        store.insert("groupUpPraises", map("groupUpshowId", showId, "personId", r.param("personId"),
                "personName", r.param("personName", str(user, "name")), "publisherId", r.param("publisherId", ""),
                "grade", r.param("grade", ""), "createTime", System.currentTimeMillis()));
        return map("result", OK, "desc", "已赞");
    }

    Object addPicPraise(Backend.Request r) {
        if (show(r.param("groupUpShowId")) == null) {
            return map("result", GONE);
        }
        Map<String, Object> p = store.insert("groupUpPicPraises", map("groupUpShowId", r.param("groupUpShowId"),
                "picUrl", r.param("picUrl", ""), "personId", r.param("personId", ""), "grade", r.param("grade", "")));
        return map("result", OK, "id", p.get("id"));
    }

    Object picPraises(Backend.Request r) {
        Map<String, Map<String, Object>> byPic = new java.util.LinkedHashMap<String, Map<String, Object>>();
        for (Map<String, Object> p : store.where("groupUpPicPraises", "groupUpShowId", r.param("groupUpShowId"))) {
            Map<String, Object> item = byPic.get(str(p, "picUrl"));
            if (item == null) {
                item = map("id", str(p, "id"), "groupUpShowId", str(p, "groupUpShowId"), "picUrl", str(p, "picUrl"), "num", 0);
                byPic.put(str(p, "picUrl"), item);
            }
            item.put("num", (Integer) item.get("num") + 1);
        }
        return map("result", OK, "list", new ArrayList<Object>(byPic.values()));
    }

    /** The page a shared link opens: the post's text and pictures. */
    Object sharePage(Backend.Request r) {
        Map<String, Object> row = show(r.param("id"));
        if (row == null) {
            return "<html><body>该内容已删除</body></html>";
        }
        StringBuilder html = new StringBuilder("<html><body><h3>").append(first(Backend.GSON.toJson(row.get("publisherName")))).append("</h3><p>")
                .append(str(row, "publishContent").replace("<", "&lt;")).append("</p>");
        for (Object url : (List<?>) row.get("picUrl")) {
            html.append("<img src=\"").append(url).append("\"/>");
        }
        return html.append("</body></html>").toString();
    }
}
