/*
 * Builds the form fields for sharing archive content as a link and submits them to the share-link
 * action through the inherited startLoad; paserJSON turns the reply text into an ArchivesResponse
 * with Gson. The two entry points differ in their target groups and payloads. sendPublishLink
 * targets two show groups and takes the isContentUrl flag from its caller. sendArchivesShareExtra
 * targets three groups, fixes the flag to "1" and adds the fwdFile* fields that describe a
 * forwarded file.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 档案发布转分享链接
 *
 */
public class ArchivesPublishLinkManager extends AbstractWebLoadManager<ArchivesResponse>{
    /**
     * Null or empty text returns null without touching Gson; otherwise the raw body is logged at
     * error level and mapped to ArchivesResponse. A Gson parse failure is not caught here, so it
     * propagates to the caller.
     */
    @Override
    protected ArchivesResponse paserJSON(String s) {
        ArchivesResponse archives = null;
        if(TextUtils.isEmpty(s)){
            return archives;
        }
        Log.e("peng", "string = " + s);
        Gson gson = new Gson();
        archives = gson.fromJson(s, ArchivesResponse.class);
        return archives;
    }
    

    public void sendPublishLink(String schoolId, String schoolName, int grade, String sectionId, String publisherName, String publisherId, String userType, String contentType, String picUrl, String smallPicUrl, String provinceCode, String cityCode, String areaCode, String url, String replaceText, String title, String intro, String classVo, String publishContent){
        Map<String, String> map = new HashMap<String, String>();
        // The group types travel as one JSON array string; Gson serialises this list to ["1","2"].
        List<String> groupShowType_ = new ArrayList<String>();
        groupShowType_.add("1");
        groupShowType_.add("2");
        map.put("groupShowType_", new Gson().toJson(groupShowType_));
        // Names pair with the types by index: "1" goes with the first name and "2" with the
        // second, so both lists must keep the same order and length.
        List<String> groupShowName_ = new ArrayList<String>();
        groupShowName_.add("成长秀");
        groupShowName_.add("班级秀");
        map.put("groupShowName_", new Gson().toJson(groupShowName_));
        map.put("schoolId", schoolId);
        map.put("schoolName", schoolName);
        // The int grade is sent as its decimal text, e.g. 3 becomes "3".
        map.put("grade", grade + "");
        map.put("gradeSectionId", sectionId);
        map.put("publisherName_", publisherName);
        map.put("publishId_",  publisherId);
        map.put("userType", userType);
        map.put("contentType", contentType);
        map.put("picUrl_", picUrl);
        map.put("smallPicUrl_", smallPicUrl);

        map.put("provinceCode", provinceCode);
        map.put("cityCode", cityCode);
        map.put("areaCode", areaCode);
        map.put("contentUrl", url);
        // The replaceText argument is sent as the value of the isContentUrl flag.
        map.put("isContentUrl", replaceText);
        map.put("title", title);
        map.put("introduce", intro);
        map.put("classVo_", classVo);
        map.put("publishContent", publishContent);
        startLoad(HttpActions.ARCHIVES_SHARE_LINK, map);
    }

    /**
     * Unlike sendPublishLink, this sends no contentType, picture URLs or intro, and the classNo
     * argument goes out under the classVo_ key.
     */
    public void sendArchivesShareExtra(String schoolId, String schoolName, int grade, String sectionId, String publisherName, String publisherId, String userType, String provinceCode, String cityCode, String areaCode, String url, String title, String classNo, String publishContent, String addr, String size, String name, String fileType, String fileId) {
        Map<String, String> map = new HashMap<String, String>();
        List<String> groupShowType_ = new ArrayList<String>();
        groupShowType_.add("1");
        groupShowType_.add("2");
        // Adds a third group type, "3", whose name sits at the same index in the name list built
        // below.
        groupShowType_.add("3");
        map.put("groupShowType_", new Gson().toJson(groupShowType_));
        List<String> groupShowName_ = new ArrayList<String>();
        groupShowName_.add("成长秀");
        groupShowName_.add("班级秀");
        groupShowName_.add("校园秀");
        map.put("groupShowName_", new Gson().toJson(groupShowName_));
        map.put("schoolId", schoolId);
        map.put("schoolName", schoolName);
        map.put("grade", grade + "");
        map.put("gradeSectionId", sectionId);
        map.put("publisherName_", publisherName);
        map.put("publishId_",  publisherId);
        map.put("userType", userType);

        map.put("provinceCode", provinceCode);
        map.put("cityCode", cityCode);
        map.put("areaCode", areaCode);
        map.put("contentUrl", url);
        // Fixed to "1" here, whereas sendPublishLink takes this flag from its caller.
        map.put("isContentUrl", "1");
        map.put("title", title);
        map.put("classVo_", classNo);
        map.put("publishContent", publishContent);
        // Marks the content URL as a file link; the fwdFile* fields that follow carry the file's
        // download address, size, name, type and id.
        map.put("contentUrlType","file");
        map.put("fwdFileDownUrl", addr);
        map.put("fwdFileSize", size);
        map.put("fwdFileName", name);
        map.put("fwdFileType", fileType);
        map.put("fwdFileId", fileId);

        startLoad(HttpActions.ARCHIVES_SHARE_LINK, map);
    }
    
}
