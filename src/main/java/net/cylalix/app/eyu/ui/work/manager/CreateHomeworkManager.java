/*
 * Publishes a new homework assignment as one JSON request and reads back the server's result
 * string. pushHomework takes the sender from the user object stored under "eyu.user", copies the
 * homework fields and file resources into the request, and asks getClassData for the class list.
 * getClassData matches each chosen class against the organize list stored under "eyu.organize" and
 * collects each class's student members. paserJSON maps the response text to the value of its
 * "result" key.
 */
package net.cylalix.app.eyu.ui.work.manager;

import java.util.ArrayList;
import java.util.List;

import net.cylalix.app.eyu.EyuApplication;
import net.cylalix.app.eyu.entity.JyUser;
import net.cylalix.app.eyu.entity.Organize;
import net.cylalix.app.eyu.entity.OrganizeMember;
import net.cylalix.app.eyu.manager.AbstractWebLoadManager;
import net.cylalix.app.eyu.ui.UserType;
import net.cylalix.app.eyu.ui.work.bean.WorkClassBean;
import net.cylalix.app.eyu.utils.HttpActions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateHomeworkManager extends AbstractWebLoadManager<String> {

    public void pushHomework(String hwtype, String planFinishTime, String hwContent, List<JSONObject> fileResource, List<WorkClassBean> classid, String isPublic) {
        // The stored object must be a present JyUser; a null result makes getPersonid throw
        // NullPointerException before any request is built.
        final JyUser netLoginUser = (JyUser) EyuApplication.I
                .readObject("eyu.user");
        String personid = netLoginUser.getPersonid();
        String userName = netLoginUser.getName();
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("userId", personid);
            obj.put("hwType", hwtype);
            obj.put("planFinishTime", planFinishTime);
            obj.put("hwContent", hwContent);
            JSONArray value = new JSONArray();
            // fileResource must not be null. Its objects are copied in list order, and an empty
            // list sends an empty "fileResource" array.
            for(int i = 0;i < fileResource.size();i++){
                value.put(fileResource.get(i));
            }
            obj.put("fileResource",value);
            obj.put("classes", getClassData(classid));
            obj.put("userName", userName);
            obj.put("isPublic", isPublic);
            startWorkJSONObjectLoad(HttpActions.NEW_CREATE_HONEWORK, obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns an empty array when no organize list is stored. For each selected class it stops at
     * the first organize with a matching id and keeps only members whose usertype equals
     * UserType.STUDENT.toString(). A class with no match or no students is left out. For example,
     * two selected classes with three students and none give one entry holding three students.
     */
    private JSONArray getClassData(List<WorkClassBean> classid) {
        JSONObject obj = null;
        JSONArray array = new JSONArray();
        ArrayList<Organize> organizes = (ArrayList<Organize>) EyuApplication.I.readObject("eyu.organize");
        if (organizes != null) {
            try {
                for (int i = 0; i < classid.size(); i++) {
                    obj = new JSONObject();
                    JSONArray studentList = new JSONArray();
                    for (int j = 0; j < organizes.size(); j++) {
                        if (organizes.get(j).getOrganizeId().equals(classid.get(i).getClassId())) {
                            List<OrganizeMember> list2 = organizes.get(j).getList();
                            JSONObject student = null;
                            for (OrganizeMember item : list2) {
                                if (item.getUsertype().equals(UserType.STUDENT.toString())) {
                                    student = new JSONObject();
                                    student.put("studentId", item.getPersonid());
                                    student.put("studentName", item.getName());
                                    studentList.put(student);
                                }
                            }
                            break;
                        }
                    }

                    if (studentList.length() > 0) {
                        obj.put("classId", classid.get(i).getClassId());
                        obj.put("className", classid.get(i).getClassName());
                        obj.put("studentList", studentList);
                        array.put(obj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }


    /**
     * Returns an empty string when the text is not JSON or has no "result" key.
     */
    @Override
    protected String paserJSON(String data) {
        String resultCode = "";
        try {
            JSONObject json = new JSONObject(data);
            resultCode = json.getString("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultCode;
    }
}
