/*
 * Builds form submissions that publish archive posts, sending each to either the archive-add
 * action or the section-show add action; paserJSON turns the reply into an ArchivesResponse. Each
 * method fills a HashMap with the group, class, school, publisher and content fields. Each also
 * adds an areaCode read from the EyuPreference key "user.areacode", defaulting to "". The log and
 * picture variants also check whether the stored user type equals UserType.PARENT. If it does,
 * they read the cached "eyu.user" object and attach the first child's id and name. File paths go
 * out either as a map keyed myfiles0, myfiles1, … through startLoadForm, or as the raw list
 * through startLoadFormimg.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.entity.ArchivesResponse;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.utils.HttpActions;

/**
 * 档案发布管理
 *
 */
public class ArchivesPublishManager extends AbstractWebLoadManager<ArchivesResponse> {

    /**
     * Any exception from Gson is caught and printed, so a caller gets null both for empty text and
     * for malformed JSON, and cannot tell them apart.
     */
    @Override
    protected ArchivesResponse paserJSON(String s) {
        ArchivesResponse archives = null;
        if(TextUtils.isEmpty(s)){
            return archives;
        }
        try {
            Gson gson = new Gson();
            archives = gson.fromJson(s, ArchivesResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return archives;
    }
    
    /**
     * schoolId is put in the map, as in the other publish methods.
     */
    public void publishArchivesWord(String groupShowType_,
            String groupShowName_,
            String classVo_,
            String schoolId,
            String schoolName,
            String gradeSectionId,
            String publisherName_,
            String publishId_,
            String publishContent,
            String userType,
            String contentType,
            String journeyTemplate,
            List<String> myfiles,
            String stuOathId){
        // Builds a word (text) post that may carry attachments, sent to the archive-add action
        // along with the student oath id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupShowType_", groupShowType_);
        map.put("groupShowName_", groupShowName_);
        // classVo_ is left out of the form entirely when it is null or empty, rather than being
        // sent as a blank value.
        if (!TextUtils.isEmpty(classVo_)) {
            map.put("classVo_", classVo_);
        }
        map.put("schoolId", schoolId);
        map.put("schoolName", schoolName);
        map.put("gradeSectionId", gradeSectionId);
        map.put("publisherName_", publisherName_);
        map.put("publishId_",  publishId_);
        map.put("publishContent", publishContent);
        map.put("contentType", contentType);
        map.put("journeyTemplate", journeyTemplate);
        map.put("userType", userType);
        // The stuOathId argument is sent under the key studentOathId.
        map.put("studentOathId", stuOathId);
        map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
        Map<String, String> maps = null;
        // myfiles must be non-null because size() is called on it. With an empty list, fileType is
        // not set and a null file map is passed on. With, say, two paths, fileType becomes "2" and
        // the map holds myfiles0 and myfiles1.
        if(myfiles.size() != 0){
            map.put("fileType", "2");
            maps = new HashMap<String, String>();
            for (int i = 0; i < myfiles.size(); i++) {
                maps.put("myfiles"+i, myfiles.get(i));
            }
        }
        
        startLoadForm(HttpActions.ARCHIVES_ADD, map, maps, "myfiles");
    }
    
    /**
     * Submits a log post with no file parts, so startLoadForm gets a null file map and an empty
     * name. Unlike publishArchivesWord, it sends an id and publishType.
     */
    public void publishArchivesLog(String id, 
            String groupShowType_,
            String groupShowName_,
            String classVo_,
            String schoolId,
            String schoolName,
            String gradeSectionId,
            String publisherName_,
            String publishId_,
            String publishContent,
            String publishType,
            String userType,
            String contentType,
            String journeyTemplate){
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("groupShowType_", groupShowType_);
        map.put("groupShowName_", groupShowName_);
        if (!TextUtils.isEmpty(classVo_)) {
            map.put("classVo_", classVo_);
        }
        map.put("schoolId", schoolId);
        map.put("schoolName", schoolName);
        map.put("gradeSectionId", gradeSectionId);
        map.put("publisherName_", publisherName_);
        map.put("publishId_",  publishId_);
        map.put("publishContent", publishContent);
        map.put("publishType", publishType);
        map.put("contentType", contentType);
        map.put("userType", userType);
        map.put("journeyTemplate", journeyTemplate);
        // Child fields are added only when the stored user type string matches UserType.PARENT.
        // The cached "eyu.user" object is then dereferenced directly, so this branch relies on it
        // being stored.
        if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
            JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
            List<JyUser> childs = JyUserPaserManager.parser(user.getChilds());
            // Only the first parsed child is used. Its id and name are both sent only when its
            // name is non-empty; the id itself is not checked.
            if(childs != null && childs.size() != 0){
                JyUser child = childs.get(0);
                if(!TextUtils.isEmpty(child.getName())){
                    String name = child.getName();
                    String childId = child.getPersonid();
                    map.put("publisherChildId", childId);
                    map.put("publisherChildName", name);
                }
                
            }
            
        }
        map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
        startLoadForm(HttpActions.ARCHIVES_ADD, map, null, "");
    }
    
    /**
     * Same fields and parent-child handling as publishArchivesLog, but sent to the section-show
     * add action instead of archive-add.
     */
    public void publishArchivesHisLog(String id, 
            String groupShowType_,
            String groupShowName_,
            String classVo_,
            String schoolId,
            String schoolName,
            String gradeSectionId,
            String publisherName_,
            String publishId_,
            String publishContent,
            String publishType,
            String userType,
            String contentType,
            String journeyTemplate){
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("groupShowType_", groupShowType_);
        map.put("groupShowName_", groupShowName_);
        if (!TextUtils.isEmpty(classVo_)) {
            map.put("classVo_", classVo_);
        }
        map.put("schoolId", schoolId);
        map.put("schoolName", schoolName);
        map.put("gradeSectionId", gradeSectionId);
        map.put("publisherName_", publisherName_);
        map.put("publishId_",  publishId_);
        map.put("publishContent", publishContent);
        map.put("publishType", publishType);
        map.put("contentType", contentType);
        map.put("userType", userType);
        map.put("journeyTemplate", journeyTemplate);
        if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
            JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
            List<JyUser> childs = JyUserPaserManager.parser(user.getChilds());
            if(childs != null && childs.size() != 0){
                JyUser child = childs.get(0);
                if(!TextUtils.isEmpty(child.getName())){
                    String name = child.getName();
                    String childId = child.getPersonid();
                    map.put("publisherChildId", childId);
                    map.put("publisherChildName", name);
                }
                
            }
            
        }
        map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
        startLoadForm(HttpActions.ARCHIVES_ADDSECTIONSHOW, map, null, "");
    }
    
    /**
     * Picture post: contentType is always sent as "1" and fileType as "1". The path list goes
     * unchanged to startLoadFormimg instead of being turned into a keyed map.
     */
    public void publishArchivesPic(
            String id, 
            String groupShowType_,
            String groupShowName_,
            String classVo_,
            String schoolId,
            String schoolName,
            String gradeSectionId,
            String publisherName_,
            String publishId_,
            String publishContent,
            String publishType,
            String userType,
            String contentType,
            List<String> myfiles){
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupShowType_", groupShowType_);
        map.put("groupShowName_", groupShowName_);
        if (!TextUtils.isEmpty(classVo_)) {
            map.put("classVo_", classVo_);
        }
        map.put("id", id);
        map.put("schoolId", schoolId);
        map.put("schoolName", schoolName);
        map.put("gradeSectionId", gradeSectionId);
        map.put("publisherName_", publisherName_);
        map.put("publishId_",  publishId_);
        map.put("publishContent", publishContent);
        map.put("publishType", publishType);
        map.put("contentType", "1");
        map.put("userType", userType);
        map.put("fileType", "1");
        if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
            JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
            List<JyUser> childs = JyUserPaserManager.parser(user.getChilds());
            if(childs != null && childs.size() != 0){
                JyUser child = childs.get(0);
                if(!TextUtils.isEmpty(child.getName())){
                    String name = child.getName();
                    String childId = child.getPersonid();
                    map.put("publisherChildId", childId);
                    map.put("publisherChildName", name);
                }
                
            }
            
        }
        map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
        startLoadFormimg(HttpActions.ARCHIVES_ADD, map, myfiles, "myfiles");
    }
    
    /**
     * Like publishArchivesPic, but sent to the section-show add action, with the paths turned into
     * a keyed map for startLoadForm.
     */
    public void publishArchivesHisPic(
            String id, 
            String groupShowType_,
            String groupShowName_,
            String classVo_,
            String schoolId,
            String schoolName,
            String gradeSectionId,
            String publisherName_,
            String publishId_,
            String publishContent,
            String publishType,
            String userType,
            String contentType,
            List<String> myfiles){
        
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupShowType_", groupShowType_);
        map.put("groupShowName_", groupShowName_);
        if (!TextUtils.isEmpty(classVo_)) {
            map.put("classVo_", classVo_);
        }
        map.put("id", id);
        map.put("schoolId", schoolId);
        map.put("schoolName", schoolName);
        map.put("gradeSectionId", gradeSectionId);
        map.put("publisherName_", publisherName_);
        map.put("publishId_",  publishId_);
        map.put("publishContent", publishContent);
        map.put("publishType", publishType);
        map.put("contentType", "1");
        map.put("userType", userType);
        map.put("fileType", "1");
        if(UserType.PARENT.toString().equals(EyuPreference.I().getUserType())){
            JyUser user = (JyUser)EyuApplication.I.readObject("eyu.user");
            List<JyUser> childs = JyUserPaserManager.parser(user.getChilds());
            if(childs != null && childs.size() != 0){
                JyUser child = childs.get(0);
                if(!TextUtils.isEmpty(child.getName())){
                    String name = child.getName();
                    String childId = child.getPersonid();
                    map.put("publisherChildId", childId);
                    map.put("publisherChildName", name);
                }
                
            }
            
        }
        map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
        // The file map is always created, so an empty path list sends an empty map rather than
        // null; myfiles itself must be non-null. Three paths would give myfiles0, myfiles1 and
        // myfiles2.
        Map<String, String> maps = new HashMap<String, String>();
        for (int i = 0; i < myfiles.size(); i++) {
            maps.put("myfiles"+i, myfiles.get(i));
        }
        startLoadForm(HttpActions.ARCHIVES_ADDSECTIONSHOW, map, maps, "myfiles");
    }
    
    /**
     * General publish call: the caller chooses fileType, and classVo_ is always put, even when
     * empty. No parent-child fields are added here.
     */
    public void publishArchives(String groupShowType_,
            String groupShowName_,
            String classVo_,
            String schoolId,
            String schoolName,
            String gradeSectionId,
            String publisherName_,
            String publishId_,
            String publishContent,
            String publishType,
            String userType,
            String fileType,
            String contentType,
            String journeyTemplate,
            List<String> myfiles){
        Map<String, String> map = new HashMap<String, String>();
        map.put("groupShowType_", groupShowType_);
        map.put("groupShowName_", groupShowName_);
        map.put("classVo_", classVo_);
        map.put("schoolId", schoolId);
        map.put("schoolName", schoolName);
        map.put("gradeSectionId", gradeSectionId);
        map.put("publisherName_", publisherName_);
        map.put("publishId_",  publishId_);
        map.put("publishContent", publishContent);
        map.put("publishType", publishType);
        map.put("contentType", contentType);
        map.put("userType", userType);
        map.put("journeyTemplate", journeyTemplate);
        map.put("fileType", fileType);
        map.put("areaCode", EyuPreference.I().getString("user.areacode", ""));
        // Paths are keyed by position, as in the other methods; an empty list gives an empty but
        // non-null map.
        Map<String, String> maps = new HashMap<String, String>();
        for (int i = 0; i < myfiles.size(); i++) {
            maps.put("myfiles"+i, myfiles.get(i));
        }
        startLoadForm(HttpActions.ARCHIVES_ADD, map, maps, "myfiles");
    }

}
