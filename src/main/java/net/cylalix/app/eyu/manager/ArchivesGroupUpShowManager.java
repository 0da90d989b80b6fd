/*
 * Builds the paged request for the class-circle feed through four overloads and parses the reply
 * into an ArchivesShowList. Two overloads fill in defaults and call the nine-argument one; the
 * six-argument one builds its own map; all three that build a map send it to ARCHIVES_GROUPUPSHOW.
 * Each of those requests also carries the stored login person id, isAndroid "1", and the area and
 * platform codes. Parsing hands the reply to ArchivesPaserManager, which also writes the items to
 * the local database, so a successful parse changes stored data as well.
 */
package net.cylalix.app.eyu.manager;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.cylalix.app.eyu.EyuPreference;
import net.cylalix.app.eyu.db.ArchivesShow;
import net.cylalix.app.eyu.entity.ArchivesShowList;
import net.cylalix.app.eyu.entity.ArchivesShowMap;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级圈列表管理类
 *
 */
public class ArchivesGroupUpShowManager extends
        AbstractWebLoadManager<ArchivesShowList> {

    public ArchivesGroupUpShowManager() {
        super();
    }

    /**
     * Fixes the show types to the JSON text ["1","6"] that Gson makes from the two-element list,
     * then delegates with classId passed on as publisherChildId.
     */
    public void findGroupUpShow(String personId, String sectionId, String unittype, String classId, int pageNo, int pageSize, String areaCode, String platformCode) {
        List<String> sts = new ArrayList<String>();
        sts.add("1");
        sts.add("6");
        Gson gson = new Gson();
        String groupShowType = gson.toJson(sts);
        findGroupUpShow(personId, groupShowType, sectionId, unittype, classId, pageNo, pageSize, areaCode, platformCode);
    }

    /**
     * 家长和老师根据班级获取班级圈列表
     *
     * @param personId         当前用户ID
     * @param unittype         当前用户类别
     * @param publisherChildId 班级/孩子ID
     * @param pageNo
     * @param pageSize
     */
    public void findGroupUpShow(String personId, String unittype, String publisherChildId, int pageNo, int pageSize, String areaCode, String platformCode) {
        // Uses the same type list as above; sectionId is sent as an empty string and
        // publisherChildId carries the class or child id.
        List<String> sts = new ArrayList<String>();
        sts.add("1");
        sts.add("6");
        Gson gson = new Gson();
        String groupShowType = gson.toJson(sts);
        findGroupUpShow(personId, groupShowType, "", unittype, publisherChildId, pageNo, pageSize, areaCode, platformCode);
    }

    /**
     * 班级圈列表获取(学生个人文化)
     *
     * @param personId
     * @param unittype 当前用户类别
     * @param pageNo   分页数
     * @param pageSize 每页显示的条数
     */
    public void findGroupUpShow(String personId, String unittype, int pageNo, int pageSize, String areaCode, String platformCode) {
        // Builds the map itself instead of delegating: an empty string goes under "sectionId" and
        // no "publisherChildId" key is added.
        Map<String, String> map = new HashMap<String, String>();
        map.put("personId", personId);
        List<String> sts = new ArrayList<String>();
        sts.add("1");
        sts.add("6");
        Gson gson = new Gson();
        String groupShowType = gson.toJson(sts);
        map.put("groupShowType", groupShowType);
        String publishChildId = "";
        map.put("sectionId", publishChildId);
        map.put("userType", unittype);
        // Page numbers go out as decimal text, so pageNo 2 becomes "2".
        map.put("page", "" + pageNo);
        map.put("pageSize", "" + pageSize);
        map.put("loginUserId", EyuPreference.I().getPersonId());
        map.put("isAndroid", "1");
        map.put("areaCode", areaCode);
        map.put("platformCode", platformCode);
        startLoad(HttpActions.ARCHIVES_GROUPUPSHOW, map);
    }

    /**
     * Copies every parameter into the map as given; groupShowType must already be JSON text like
     * the ["1","6"] the other overloads produce.
     */
    public void findGroupUpShow(String personId, String groupShowType, String sectionId, String unitType, String publishChildId, int pageNo, int pageSize, String areaCode, String platformCode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("personId", personId);
        map.put("groupShowType", groupShowType);
        map.put("sectionId", sectionId);
        map.put("page", "" + pageNo);
        map.put("pageSize", "" + pageSize);
        map.put("userType", unitType);
        map.put("publisherChildId", publishChildId);
        map.put("loginUserId", EyuPreference.I().getPersonId());
        map.put("isAndroid", "1");
        map.put("areaCode", areaCode);
        map.put("platformCode", platformCode);
        startLoad(HttpActions.ARCHIVES_GROUPUPSHOW, map);
    }

    /**
     * Returns null for empty text or for text that is not a JSON object; the JSONException is
     * printed and not rethrown.
     */
    @Override
    protected ArchivesShowList paserJSON(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(json);
                if (jsonObject != null) {
                    ArchivesShowList showList = new ArchivesShowList();

                    // A missing "commentNum" or "totalPage" is read as 0 through optInt.
                    showList.setCommentNum(jsonObject.optInt("commentNum"));
                    ArchivesShowMap showMap = new ArchivesShowMap();
                    // Reads "datas" from the top level of the reply rather than from a nested
                    // "showMap" object as paserShowMap does; the list is null when that array is
                    // absent.
                    List<ArchivesShow> showList1 = ArchivesPaserManager.paserDataList(jsonObject);
                    showMap.setDatas(showList1);
                    showList.setShowMap(showMap);
                    // Setting totalPage after showMap is attached still takes effect, because
                    // showList holds the same object.
                    showMap.setTotalPage(jsonObject.optInt("totalPage"));

                    return showList;
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
        return null;
    }
}
