/*
 * Stand-in for the resource servers: the course center's teaching resources (coursecenter_api/cloud/),
 * the cloud disk gateway (cms-gateway/) and file store (cms-ft/), and the Baidu BOS object store that
 * the bce-java-sdk client calls (path style, /v1/bucket/key, every bucket present): objects and
 * multipart uploads are kept in memory and served back; files registered in the store are served by
 * Backend.saveFile.
 */
package backend;

import static backend.Backend.map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourcesEndpoints {

    private static final String OK = "000000";

    private final Backend backend;
    private final Backend.Store store;
    private final Map<String, TreeMap<Integer, byte[]>> multiparts = new ConcurrentHashMap<String, TreeMap<Integer, byte[]>>();
    private final Map<String, byte[]> bosObjects = new ConcurrentHashMap<String, byte[]>();

    private ResourcesEndpoints(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    public static void register(Backend backend) throws IOException {
        ResourcesEndpoints e = new ResourcesEndpoints(backend);
        // a seeded resource (FID.EXT) is served like an upload, from its downUrl
        backend.serveSeededFiles("resCourses", "fid", "fileExt", "downUrl");
        String cloud = "/coursecenter_api/cloud/";
        backend.route(cloud + "cloudType", e::types);
        backend.route(cloud + "cloudList", e::list);
        backend.route(cloud + "courseBoutiqueList", e::boutique);
        backend.route(cloud + "cloudUpload3", e::upload);
        backend.route(cloud + "updateResourceInfo", e::rename);
        backend.route(cloud + "updateResType", e::retype);
        backend.route(cloud + "moveCloud", e::move);
        backend.route(cloud + "shareCloud", e::share);
        backend.route(cloud + "cancleShare", e::unshare);
        backend.route(cloud + "deleteCloud", e::delete);
        backend.route(cloud + "collectionRes", e::collect);
        backend.route(cloud + "cancleCollect", e::uncollect);
        backend.route("/cms-gateway/createNetdisk", e::createDisk);
        backend.route("/cms-gateway/queryDiskResource/", e::diskList);
        backend.route("/cms-gateway/createDiskResource/", e::diskCreate);
        backend.route("/cms-gateway/delDiskRes/", e::diskDelete);
        backend.route("/cms-gateway/getTags/*", e::tags);
        backend.route("/cms-gateway/updateTags/", e::updateTags);
        backend.route("/cms-gateway/getPlayPrevAndThumbUrl", e::playPrev);
        backend.route("/cms-gateway/resourceDetail/*", e::diskDetail);
        backend.route("/cms-gateway/finishUploadBosFile", e::finishBos);
        backend.route("/cms-ft/uploadify", e::uploadify);
        backend.route("/cms-ft/noauth/resource/download/*", e::download);
        backend.route("/v1/*", e::bos);
    }

    private static Map<String, Object> ok(Object data) {
        return map("result", OK, "resultDesc", "成功", "desc", "成功", "data", data);
    }

    private static Map<String, Object> fail(String desc) {
        return map("result", "000001", "resultDesc", desc, "desc", desc);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String str(JsonObject json, String name) {
        JsonElement e = json == null ? null : json.get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject json, String name, int fallback) {
        String value = str(json, name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    /** One page of rows and the page counts both list shapes read. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, int page, int size) {
        int from = Math.min(rows.size(), (page - 1) * size);
        int totalPage = (rows.size() + size - 1) / size;
        return map("list", new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(rows.size(), from + size))),
                "totalCount", rows.size(), "count", rows.size(),
                "pageInfo", map("currPage", page, "totalPage", totalPage, "pageSize", size, "totalCount", rows.size()));
    }

    // ---- teaching resources (course center) ----

    Object types(Backend.Request r) {
        return ok(store.table("resTypes"));
    }

    /** type 0: the user's own resources in a chapter; type 1: those shared with colleagues. */
    Object list(Backend.Request r) {
        JsonObject json = r.json();
        String type = str(json, "type");
        String chapterId = str(json, "chapterId");
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.table("resCourses")) {
            boolean inChapter = chapterId == null || chapterId.equals(row.get("chapterId"));
            boolean mine = String.valueOf(row.get("userId")).equals(str(json, "userId"));
            if (inChapter && ("1".equals(type) ? "1".equals(row.get("isShare")) : mine)) {
                rows.add(row);
            }
        }
        JsonObject pageInfo = json.getAsJsonObject("pageInfo");
        return ok(page(rows, num(pageInfo, "currPage", 1), num(pageInfo, "pageSize", 20)));
    }

    Object boutique(Backend.Request r) {
        JsonObject json = r.json();
        String chapterId = str(json.getAsJsonObject("query"), "chapterId");
        JsonObject pageInfo = json.getAsJsonObject("page");
        return ok(page(store.where("resBoutique", "chapterId", chapterId), num(pageInfo, "curPage", 1), num(pageInfo, "numPerPage", 20)));
    }

    /** Registers an uploaded file (fId from the file store) as a resource of the chapter. */
    Object upload(Backend.Request r) {
        JsonObject json = r.json();
        String fid = str(json, "fId");
        Map<String, Object> file = store.find("resFiles", "fid", fid);
        if (file == null) {
            return fail("文件不存在");
        }
        String title = str(json, "title");
        Map<String, Object> row = map("courseId", store.newId(), "resId", store.newId(), "title", title,
                "fileName", title, "fileExt", str(json, "fileExt"), "fileSize", str(json, "fileSize"),
                "fileLength", str(json, "fileLength"), "fid", fid, "downUrl", file.get("downUrl"),
                "previewUrl", file.get("downUrl"), "resPreviewUrlPhone", file.get("downUrl"), "thumbnailUrl", str(json, "thumbnailUrl"),
                "classfiitonId", str(json, "classfiitonTypeId"), "chapterId", str(json, "courseChapterId"),
                "chapterName", str(json, "courseChapterName"), "userId", str(json, "userId"),
                "creatorId", str(json, "userId"), "creatorName", str(json, "userName"), "source", "0", "isShare", "0",
                "isCollect", "0", "createTime", now(), "modifyTime", now(), "platformCode", str(json, "platformCode"));
        row.put("id", row.get("courseId"));
        store.insert("resCourses", row);
        return ok(row);
    }

    private Map<String, Object> course(String key, String value) {
        return value == null ? null : store.find("resCourses", key, value);
    }

    Object rename(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> row = course("resId", str(json, "resId"));
        if (row == null) {
            return fail("资源不存在");
        }
        row.put("title", str(json, "name"));
        row.put("modifyTime", now());
        return ok(row);
    }

    Object retype(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> row = course("resId", str(json, "resId"));
        if (row == null) {
            return fail("资源不存在");
        }
        row.put("classfiitonId", str(json, "classfiitonId"));
        return ok(row);
    }

    /** Moves each listed resource to the chapter; the chapter's name comes from the textbook data. */
    Object move(Backend.Request r) {
        JsonObject json = r.json();
        String chapterId = str(json, "chapterId");
        Map<String, Object> chapter = store.find("hwChapters", "chapterId", chapterId);
        for (JsonElement e : json.getAsJsonArray("list")) {
            Map<String, Object> row = course("courseId", str(e.getAsJsonObject(), "courseId"));
            if (row == null) {
                return fail("资源不存在");
            }
            row.put("chapterId", chapterId);
            row.put("chapterName", chapter == null ? null : chapter.get("chapterTitle"));
        }
        return ok(null);
    }

    Object share(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> row = course("courseId", str(json, "courseId"));
        if (row == null) {
            return fail("资源不存在");
        }
        row.put("isShare", "1");
        row.put("shareId", store.newId());
        return ok(row.get("shareId"));
    }

    Object unshare(Backend.Request r) {
        Map<String, Object> row = course("courseId", str(r.json(), "courseId"));
        if (row == null) {
            return fail("资源不存在");
        }
        row.put("isShare", "0");
        row.put("shareId", null);
        return ok(null);
    }

    Object delete(Backend.Request r) {
        for (JsonElement e : r.json().getAsJsonArray("list")) {
            Map<String, Object> row = course("courseId", str(e.getAsJsonObject(), "courseId"));
            if (row != null) {
                store.table("resCourses").remove(row);
            }
        }
        return ok(null);
    }

    /** Collects a shared (type 1) or top-quality (type 2) resource into the user's own chapter. */
    Object collect(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> source = "2".equals(str(json, "type")) ? store.find("resBoutique", "productCode", str(json, "productCode"))
                : course("shareId", str(json, "id"));
        if (source == null) {
            return fail("资源不存在");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>(source);
        row.remove("id");
        row.put("courseId", store.newId());
        row.put("id", row.get("courseId"));
        row.put("userId", str(json, "userId"));
        row.put("creatorName", str(json, "userName"));
        row.put("chapterId", str(json, "chapterId"));
        row.put("chapterName", str(json, "chapterName"));
        row.put("isShare", "0");
        row.put("shareId", null);
        row.put("isCollect", "1");
        if (row.get("resId") == null && row.get("resIdList") != null) {
            row.put("resId", Backend.GSON.fromJson(String.valueOf(row.get("resIdList")), String[].class)[0]);
        }
        store.insert("resCourses", row);
        source.put("isCollect", "1");
        return ok(row.get("courseId"));
    }

    Object uncollect(Backend.Request r) {
        Map<String, Object> row = course("courseId", str(r.json(), "courseId"));
        if (row != null && "1".equals(row.get("isCollect"))) {
            store.table("resCourses").remove(row);
        }
        return row == null ? fail("资源不存在") : ok(null);
    }

    // ---- cloud disk (cms-gateway, cms-ft) ----

    Object createDisk(Backend.Request r) {
        String uid = str(r.json(), "uid");
        if (store.find("netdisks", "uid", uid) != null) {
            return map("result", "01001403", "resultDesc", "网盘已存在");
        }
        store.insert("netdisks", map("uid", uid, "maxCapacity", str(r.json(), "maxCapacity")));
        return ok(null);
    }

    /** The user's disk files, newest first, filtered by words of the title, tags and format. */
    Object diskList(Backend.Request r) {
        JsonObject json = r.json();
        JsonObject query = json.getAsJsonObject("query");
        String title = str(query, "title");
        String format = str(query, "format");
        List<String> tags = new ArrayList<String>();
        if (query != null && query.get("tagName") != null && query.get("tagName").isJsonArray()) {
            for (JsonElement tag : query.getAsJsonArray("tagName")) {
                tags.add(tag.getAsString());
            }
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : store.where("diskResources", "userId", str(query, "userId"))) {
            boolean matches = (title == null || String.valueOf(row.get("title")).contains(title))
                    && (format == null || format.isEmpty() || format.equals(row.get("format")))
                    && ((List<?>) row.get("tagNameList")).containsAll(tags);
            if (matches) {
                rows.add(0, row);
            }
        }
        JsonObject pageInfo = json.getAsJsonObject("page");
        return ok(page(rows, num(pageInfo, "curPage", 1), num(pageInfo, "numPerPage", 10)));
    }

    private static String format(String ext) {
        ext = ext.toLowerCase();
        if (ext.matches("docx?|xlsx?|pptx?|pdf|txt")) {
            return "FMT01";
        } else if (ext.matches("png|jpe?g|gif|bmp")) {
            return "FMT02";
        } else if (ext.matches("mp3|amr|wav|aac")) {
            return "FMT03";
        } else if (ext.matches("mp4|avi|3gp|mov")) {
            return "FMT04";
        }
        return "FMT06";
    }

    /** A file put in the disk: from the file store (resForm 1, fid) or a web link (resForm 2, url). */
    Object diskCreate(Backend.Request r) {
        JsonObject json = r.json();
        String title = str(json, "title");
        Map<String, Object> row = map("contentId", store.newId(), "title", title, "createTime", now(),
                "resId", store.newId(), "userId", str(json, "userId"), "userName", str(json, "userName"),
                "type", "1", "resSource", str(json, "resSource"), "thumbnailUrl", "", "tagNameList", new ArrayList<String>(), "tagIdList", new ArrayList<String>());
        if ("2".equals(str(json, "resForm"))) {
            row.put("title", title == null ? str(json, "url") : title);
            row.putAll(map("format", "0", "fileExt", "url", "url", str(json, "url"), "soruceUrl", str(json, "url"),
                    "fileLength", "0", "fid", "", "fileMd5", ""));
        } else {
            Map<String, Object> file = store.find("resFiles", "fid", str(json, "fid"));
            if (file == null) {
                return fail("文件不存在");
            }
            String name = String.valueOf(file.get("fileName"));
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
            row.putAll(map("format", format(ext), "fileExt", ext, "url", file.get("downUrl"), "soruceUrl", file.get("downUrl"),
                    "fileLength", String.valueOf(file.get("size")), "fid", file.get("fid"), "fileMd5", file.get("md5")));
        }
        row.put("id", row.get("resId"));
        store.insert("diskResources", row);
        return ok(row);
    }

    Object diskDelete(Backend.Request r) {
        Map<String, Object> row = store.find("diskResources", "resId", str(r.json(), "resId"));
        if (row == null) {
            return fail("资源不存在");
        }
        store.table("diskResources").remove(row);
        return ok(null);
    }

    Object tags(Backend.Request r) {
        String userId = r.path.substring(r.path.lastIndexOf('/') + 1);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> tag : store.where("diskTags", "userId", userId)) {
            list.add(map("TAG_ID", tag.get("id"), "TAG_NAME", tag.get("name")));
        }
        return ok(map("list", list, "count", list.size()));
    }

    /** Sets a file's tags; names new to the user become tags of theirs. */
    Object updateTags(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> row = store.find("diskResources", "resId", str(json, "resId"));
        if (row == null) {
            return fail("资源不存在");
        }
        List<String> names = new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        for (JsonElement e : json.getAsJsonArray("tagNameList")) {
            String name = e.getAsString();
            Map<String, Object> tag = null;
            for (Map<String, Object> t : store.where("diskTags", "userId", str(json, "userId"))) {
                tag = name.equals(t.get("name")) ? t : tag;
            }
            if (tag == null) {
                tag = store.insert("diskTags", map("userId", str(json, "userId"), "name", name));
            }
            names.add(name);
            ids.add(String.valueOf(tag.get("id")));
        }
        row.put("tagNameList", names);
        row.put("tagIdList", ids);
        return ok(row);
    }

    /** Preview and thumbnail addresses: the file itself serves as both. */
    Object playPrev(Backend.Request r) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (JsonElement e : r.json().getAsJsonArray("resIdArr")) {
            Map<String, Object> row = store.find("diskResources", "resId", e.getAsString());
            if (row != null) {
                String url = String.valueOf(row.get("url"));
                boolean picture = "FMT02".equals(row.get("format"));
                list.add(map("resId", row.get("resId"), "fileExt", row.get("fileExt"), "downUrl", url,
                        "playUrl", url, "prevUrl", url, "html4Path", "", "thumbnailUrl", picture ? url : "",
                        "existPrev", true, "existThum", picture));
            }
        }
        return ok(map("playPrevAndThumb", list));
    }

    Object diskDetail(Backend.Request r) {
        Map<String, Object> row = store.find("diskResources", "resId", r.path.substring(r.path.lastIndexOf('/') + 1));
        return row == null ? fail("资源不存在") : ok(map("resId", row.get("resId"), "title", row.get("title"), "previewUrl", row.get("url")));
    }

    Object download(Backend.Request r) {
        Map<String, Object> row = store.find("diskResources", "resId", r.path.substring(r.path.lastIndexOf('/') + 1));
        return row == null ? null : backend.file(String.valueOf(row.get("url")));
    }

    private Map<String, Object> keep(String name, byte[] data) throws Exception {
        String md5 = md5(data);
        String fid = store.newId();
        return store.insert("resFiles", map("fid", fid, "fileName", name, "size", data.length, "md5", md5,
                "downUrl", backend.saveFile(name, data)));
    }

    /** The file store: keeps the upload and answers its numeric fid and md5. */
    Object uploadify(Backend.Request r) throws Exception {
        if (r.files.isEmpty()) {
            return fail("没有文件");
        }
        String field = r.files.keySet().iterator().next();
        Map<String, Object> file = keep(r.fileNames.get(field), r.files.get(field));
        return map("result", OK, "fid", file.get("fid"), "md5", file.get("md5"), "downUrl", file.get("downUrl"));
    }

    /** Registers an object uploaded to BOS as a file of the store. */
    Object finishBos(Backend.Request r) throws Exception {
        byte[] data = bosObjects.get("whty/" + r.param("destName"));
        if (data == null) {
            return fail("文件不存在");
        }
        Map<String, Object> file = keep(r.param("fileName"), data);
        return ok(map("fid", file.get("fid"), "downUrl", file.get("downUrl"), "md5", file.get("md5")));
    }

    // ---- Baidu BOS (path style: /v1/bucket[/key]); every bucket exists ----

    Object bos(Backend.Request r) throws Exception {
        String rest = r.path.substring("/v1/".length());
        int slash = rest.indexOf('/');
        if (slash < 0) {
            return "{}";
        }
        String bucket = rest.substring(0, slash);
        String key = rest.substring(slash + 1);
        String object = bucket + "/" + key;
        String uploadId = r.param("uploadId");
        if ("POST".equals(r.method) && r.params.containsKey("uploads")) {
            uploadId = store.newId();
            multiparts.put(uploadId, new TreeMap<Integer, byte[]>());
            return map("bucket", bucket, "key", key, "uploadId", uploadId);
        } else if ("PUT".equals(r.method) && uploadId != null) {
            multiparts.get(uploadId).put(Integer.valueOf(r.param("partNumber")), r.body);
            r.responseHeaders.put("ETag", md5(r.body));
            return "{}";
        } else if ("POST".equals(r.method) && uploadId != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] part : multiparts.remove(uploadId).values()) {
                out.write(part);
            }
            bosObjects.put(object, out.toByteArray());
            return map("bucket", bucket, "key", key, "eTag", md5(out.toByteArray()), "location", r.path);
        } else if ("PUT".equals(r.method)) {
            bosObjects.put(object, r.body);
            r.responseHeaders.put("ETag", md5(r.body));
            return "{}";
        } else if ("DELETE".equals(r.method) && uploadId != null) {
            multiparts.remove(uploadId);
            return "{}";
        }
        return bosObjects.get(object);
    }

    private static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }
}
