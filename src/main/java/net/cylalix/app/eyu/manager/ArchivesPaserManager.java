/*
 * Maps the server's class-circle JSON into ArchivesShow rows with their comments and praises, and
 * writes shows and praises to the greenDAO database as it goes. paserShowMap and paserDataList
 * walk a page and its "datas" array. parserArchivesShow fills each item field by field, turning
 * array fields into Gson JSON text and using defaults for missing values; paserComments and
 * paserPaise build the child lists. Each item's praises are replaced while that item is parsed,
 * and the whole page of shows is written in one transaction afterwards. Both writes use the
 * DaoSession from EyuApplication.I.
 */
package net.cylalix.app.eyu.manager;

import com.google.gson.Gson;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.db.ArchivesComment;
import net.cylalix.app.eyu.db.ArchivesPraise;
import net.cylalix.app.eyu.db.ArchivesPraiseDao;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.db.ArchivesShowDao;
import net.cylalix.app.eyu.db.DaoSession;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.ui.archives.views.ArchivesTemplate;
import net.cylalix.app.eyu.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesPaserManager {

    /**
     * Reads paging numbers and the item list from the nested "showMap" object. Returns null when
     * that key holds no object, and missing numbers become 0.
     */
    public static ArchivesShowMap paserShowMap(JSONObject result) {
        JSONObject jsonObject = result.optJSONObject("showMap");
        if (jsonObject != null) {
            ArchivesShowMap showMap = new ArchivesShowMap();
            showMap.setPageNo(jsonObject.optInt("pageNo"));
            showMap.setPageSize(jsonObject.optInt("pageSize"));
            showMap.setTotalCount(jsonObject.optInt("totalCount"));
            showMap.setTotalPage(jsonObject.optInt("totalPage"));
            List<ArchivesShow> paserDataList = paserDataList(jsonObject);
            showMap.setDatas(paserDataList);
            return showMap;
        }
        return null;
    }

    /**
     * Returns null when the object is null or has no "datas" array; an empty array gives an empty
     * list and an insert of nothing.
     */
    public static List<ArchivesShow> paserDataList(JSONObject jsonObject) {

        if (jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("datas");
            if (jsonArray != null) {

                List<ArchivesShow> list = new ArrayList<ArchivesShow>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    ArchivesShow archivesShow = new ArchivesShow();
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    parserArchivesShow(jsonObject1, archivesShow);
                    list.add(archivesShow);
                }

                DaoSession daoSession = EyuApplication.I
                        .getDaoSession();
                ArchivesShowDao archivesShowDao = daoSession
                        .getArchivesShowDao();
                // insertOrReplaceInTx writes all items in one transaction and replaces rows with
                // the same key, so reloading a page updates rows instead of adding copies.
                archivesShowDao.insertOrReplaceInTx(list);
                return list;
            }
        }
        return null;
    }

    /**
     * Fills archivesShow in place from one feed item. Missing strings become "" and missing
     * numbers become 0 or false through the opt getters, while array-valued fields are stored as
     * JSON text, or null when the key holds no array.
     */
    public static void parserArchivesShow(JSONObject jsonObject,
                                          ArchivesShow archivesShow) {
        archivesShow.setId(jsonObject.optString("id"));

        // Class ids and names both come from the "classVo" array, so position i in the two lists
        // refers to the same class.
        archivesShow.setClassId(paserClass(jsonObject, "classId"));
        archivesShow.setClassName(paserClass(jsonObject, "className"));
        archivesShow.setContentType(jsonObject.optInt("contentType"));
        archivesShow.setDelete(jsonObject.optBoolean("delete"));
        archivesShow.setFileType(jsonObject.optInt("fileType"));
        archivesShow.setGradeSectionId(jsonObject
                .optString("gradeSectionId"));
        archivesShow.setGradeSectionName(jsonObject
                .optString("gradeSectionName"));
        archivesShow.setGroupShowName(paserGroupShow(jsonObject,
                "groupShowName"));
        archivesShow.setGroupShowType(paserGroupShow(jsonObject,
                "groupShowType"));
        // optString gives "" for a missing key; when StringUtil.isNullOrWhitespaces accepts the
        // value, the template from ArchivesTemplate.rndTemplate() is stored instead.
        String journeyTemplate = jsonObject.optString("journeyTemplate");
        if (StringUtil.isNullOrWhitespaces(journeyTemplate)) {
            journeyTemplate = ArchivesTemplate.rndTemplate();
        }
        archivesShow.setJourneyTemplate(journeyTemplate);
        // picUrl and webpUrl keep the whole array as JSON text, for example ["a.jpg","b.jpg"], or
        // null when the key is not an array.
        archivesShow
                .setPicUrl(paserPicUrl("picUrl", jsonObject));
        archivesShow
                .setWebpUrl(paserPicUrl("webpUrl", jsonObject));
        archivesShow
                .setPublishContent(jsonObject.optString("publishContent"));
        // Dates are read as longs and are 0 when absent.
        archivesShow.setPublishDate(jsonObject.optLong("publishDate"));
        archivesShow.setPublisherId(jsonObject.optString("publisherId"));
        archivesShow.setPublisherName(jsonObject
                .optString("publisherName"));
        archivesShow.setPublishType(jsonObject.optString("publishType"));
        archivesShow.setPublisherChildId(jsonObject
                .optString("publisherChildId"));
        archivesShow.setPublisherChildName(jsonObject
                .optString("publisherChildName"));
        archivesShow.setSchoolId(jsonObject.optString("schoolId"));
        archivesShow.setSchoolName(jsonObject.optString("schoolName"));
        archivesShow
                .setSoundUrl(paserSoundUrl(jsonObject));
        archivesShow.setUserType(jsonObject.optString("userType"));
        archivesShow.setGrade(jsonObject.optString("grade"));
        archivesShow.setShareDate(jsonObject.optLong("shareDate"));
        // Every parsed item is marked as coming from the network and as sent successfully, and
        // state is set true further down.
        archivesShow.setIsFromNet(true);
        archivesShow.setIsSendSuccess(true);
        archivesShow.setIsContentUrl(jsonObject.optInt("isContentUrl"));
        archivesShow.setTitle(jsonObject.optString("title"));
        archivesShow.setContentUrl(jsonObject.optString("contentUrl"));
        archivesShow.setIntroduce(jsonObject.optString("introduce"));
        archivesShow.setContentUrlType(jsonObject.optString("contentUrlType"));
        archivesShow.setFwdFileDownUrl(jsonObject.optString("fwdFileDownUrl"));
        archivesShow.setFwdFileSize(jsonObject.optString("fwdFileSize"));

        archivesShow.setFwdFileName(jsonObject.optString("fwdFileName"));
        archivesShow.setFwdFileType(jsonObject.optString("fwdFileType"));
        archivesShow.setFwdFileId(jsonObject.optString("fwdFileId"));


        // optString on an array value returns the array's JSON text, so these strings hold for
        // example ["a.jpg"] when the key is an array, and "" when it is missing.
        String smallpicurl = jsonObject.optString("smallPicUrl");
        String picurl = jsonObject.optString("picUrl");
        String bigpicurl = jsonObject.optString("bigPicUrl");

        JSONArray smallPicUrlArray = jsonObject.optJSONArray("smallPicUrl");
        JSONArray picUrlArray = jsonObject.optJSONArray("picUrl");
        JSONArray bigPicUrlArray = jsonObject.optJSONArray("bigPicUrl");

        // Fall back to picUrl when the sized variant is missing or empty
        if ((smallPicUrlArray == null || smallPicUrlArray.length() <= 0) && picUrlArray != null) {

            // Example: with no "smallPicUrl" key and "picUrl" set to ["a.jpg"], the text ["a.jpg"]
            // is stored here.
            archivesShow.setSmallPicUrl(picurl);
        } else {
            // Reached when smallPicUrl has entries or picUrl is not an array; when both keys are
            // missing this stores "".
            archivesShow.setSmallPicUrl(smallpicurl);
        }

        // Applies the same fallback rule to the large size.
        if ((bigPicUrlArray == null || bigPicUrlArray.length() <= 0) && picUrlArray != null) {

            archivesShow.setBigPicUrl(picurl);
        } else {
            archivesShow.setBigPicUrl(bigpicurl);
        }

        archivesShow.setState(true);

        List<ArchivesComment> archivesComments = paserComments(jsonObject,
                archivesShow.getId());
        // publishComment counts only comments whose isDelete is 0. For isDelete values 0, 1, 0 it
        // becomes 2, while all three comments stay in the attached list.
        int validCount = 0;
        if (archivesComments != null) {
            for (ArchivesComment archivesComment : archivesComments) {
                if (archivesComment.getIsDelete() == 0) {
                    validCount++;
                }
            }
        }
        archivesShow.setArchivesComments(archivesComments);
        archivesShow
                .setPublishComment(validCount);

        // Parsing praises also writes them to the database. praiseCount is the number of entries,
        // or 0 when "praiseVo" is not an array.
        List<ArchivesPraise> paserPaise = paserPaise(jsonObject,
                archivesShow.getId());
        archivesShow.setArchivesPraises(paserPaise);
        archivesShow
                .setPraiseCount((paserPaise == null ? 0 : paserPaise.size()));
    }

    /**
     * Builds praises from "praiseVo" and tags each with the item id. Returns null and leaves the
     * database untouched when the key holds no array.
     */
    private static List<ArchivesPraise> paserPaise(JSONObject jsonObject,
                                                   String archivesShowId) {
        JSONArray jsonArray = jsonObject.optJSONArray("praiseVo");
        if (jsonArray != null) {
            List<ArchivesPraise> list = new ArrayList<ArchivesPraise>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                ArchivesPraise archivesPraise = new ArchivesPraise();
                archivesPraise.setArchives_id(archivesShowId);
                archivesPraise.setCreateTime(jsonObject1
                        .optLong("createTime"));
                archivesPraise.setCreateUser(jsonObject1
                        .optString("createUser"));
                archivesPraise.setGradeSectionId(jsonObject1
                        .optString("gradeSectionId"));
                archivesPraise.setGradeSectionName(jsonObject1
                        .optString("gradeSectionName"));
                archivesPraise.setHeadPic(jsonObject1
                        .optString("headPic"));
                archivesPraise.setId(jsonObject1.optString("id"));
                archivesPraise.setPersonId(jsonObject1
                        .optString("personId"));
                archivesPraise.setRealName(jsonObject1
                        .optString("realName"));
                archivesPraise.setPersonName(jsonObject1
                        .optString("personName"));
                list.add(archivesPraise);
            }
            // Replace the stored praises of this item with the fresh ones
            DaoSession daoSession = EyuApplication.I.getDaoSession();
            ArchivesPraiseDao praiseDao = daoSession
                    .getArchivesPraiseDao();
            QueryBuilder<ArchivesPraise> queryBuilder = praiseDao
                    .queryBuilder();
            queryBuilder.where(ArchivesPraiseDao.Properties.Archives_id
                    .eq(archivesShowId));
            DeleteQuery<ArchivesPraise> deleteBuilder = queryBuilder
                    .buildDelete();
            // Deleting before inserting drops stored praises that the server no longer lists, and
            // an empty "praiseVo" array clears all of them for this item.
            deleteBuilder.executeDeleteWithoutDetachingEntities();
            praiseDao.insertOrReplaceInTx(list);
            return list;
        }
        return null;
    }

    /**
     * Builds comments from "cmVo" without writing them to the database. Entries that are not
     * objects are skipped, and null is returned when the key holds no array.
     */
    private static List<ArchivesComment> paserComments(JSONObject jsonObject,
                                                       String archivesShowId) {
        JSONArray jsonArray = jsonObject.optJSONArray("cmVo");
        if (jsonArray != null) {
            List<ArchivesComment> list = new ArrayList<ArchivesComment>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                if (jsonObject1 == null) {
                    continue;
                }
                ArchivesComment archivesComment = new ArchivesComment();
                archivesComment.setArchives_id(archivesShowId);
                archivesComment.setContent(jsonObject1.optString("content"));
                archivesComment
                        .setCreateTime(jsonObject1.optLong("createTime"));
                archivesComment.setCreateUser(jsonObject1
                        .optString("createUser"));
                archivesComment.setHeadPic(jsonObject1.optString("headPic"));
                archivesComment.setId(jsonObject1.optString("id"));
                archivesComment.setPersonId(jsonObject1.optString("personId"));
                archivesComment.setRealName(jsonObject1.optString("realName"));
                // topTime takes the long read from "isMaster" and is 0 when absent.
                archivesComment.setTopTime(jsonObject1.optLong("isMaster"));
                // isDelete is 0 when absent, so such a comment counts as visible in
                // parserArchivesShow.
                archivesComment.setIsDelete(jsonObject1.optInt("isDelete"));
                list.add(archivesComment);
            }
            return list;
        }
        return null;
    }

    /**
     * Returns the "soundUrl" array as Gson JSON text of strings, or null when the key is not an
     * array; non-string entries become text, so [1,2] gives ["1","2"].
     */
    private static String paserSoundUrl(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("soundUrl");
        if (jsonArray != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonObject1 = jsonArray.optString(i);
                list.add(jsonObject1);
            }
            Gson gson = new Gson();
            return gson.toJson(list);
        }
        return null;
    }

    /**
     * Does the same conversion as paserSoundUrl for any key; picUrl and webpUrl use it.
     */
    private static String paserPicUrl(String key, JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonObject1 = jsonArray.optString(i);
                list.add(jsonObject1);
            }
            Gson gson = new Gson();
            return gson.toJson(list);
        }
        return null;
    }

    /**
     * Copies the array under jsonKey into JSON text, or returns null when it is not an array.
     */
    private static String paserGroupShow(JSONObject jsonObject,
                                         String jsonKey) {
        // For a "groupShowType" value of [1,6] this yields the text ["1","6"].
        JSONArray jsonArray = jsonObject.optJSONArray(jsonKey);
        if (jsonArray != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String jsonObject1 = jsonArray.optString(i);
                list.add(jsonObject1);
            }
            Gson gson = new Gson();
            return gson.toJson(list);
        }
        return null;
    }

    /**
     * Picks one field from each object in "classVo": with [{"classId":"a"},{"classId":"b"}] and
     * the key "classId" the result is ["a","b"]. Returns null when "classVo" is not an array.
     */
    private static String paserClass(JSONObject jsonObject, String jsonKey) {
        JSONArray jsonArray = jsonObject.optJSONArray("classVo");
        if (jsonArray != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                list.add(jsonObject1.optString(jsonKey));
            }
            Gson gson = new Gson();
            return gson.toJson(list);
        }
        return null;
    }


    /**
     * Does the same field pick from classVo text instead of a parsed object. Text that does not
     * parse as an array prints the JSONException and returns null.
     */
    public static String paserClass(String classVo, String jsonKey) {

        try {
            JSONArray jsonArray = new JSONArray(classVo);
            if (jsonArray != null) {
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    list.add(jsonObject1.optString(jsonKey));
                }
                Gson gson = new Gson();
                return gson.toJson(list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
