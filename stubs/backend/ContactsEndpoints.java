/*
 * Stand-in for the contacts part of the app's servers (edu_messenger UserData/getUserData and the public
 * account detail calls): the address book of a user from the users, classes and members tables of
 * AccountEndpoints' seed (principals and teachers of the school, teachers and parents of the user's
 * classes), and whether a subscribed public account sends its messages (AppsEndpoints' subscriptions).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.AccountEndpoints.str;
import static backend.Backend.map;

public class ContactsEndpoints {

    private final Backend.Store store;

    private ContactsEndpoints(Backend backend) {
        this.store = backend.store;
    }

    public static void register(Backend backend) {
        ContactsEndpoints c = new ContactsEndpoints(backend);
        String m = "/edu_messenger/";
        backend.route(m + "UserData/getUserData.action", c::contacts);
        backend.route(m + "articleManage/isSendSubscribe.action", c::receive);
        backend.route(m + "teacherArticleManage/typeInfoAndIsSendMsg.action", c::publicDetail);
        backend.route(m + "articleManage/typeInfoAndIsSendMsg.action", c::publicDetail);
    }

    private Map<String, Object> user(String personId) {
        return store.find("users", "personid", personId);
    }

    /** The classes the person is a member of (a parent has member rows of their own). */
    private Set<String> classesOf(String personId) {
        Set<String> classes = new LinkedHashSet<String>();
        for (Map<String, Object> m : store.where("members", "personid", personId)) {
            classes.add(str(m, "classid"));
        }
        return classes;
    }

    private static Map<String, Object> contact(Map<String, Object> u, String classId, String postName) {
        return map("account", str(u, "account"), "mobnum", str(u, "mobnum"), "name", str(u, "name"),
                "personid", str(u, "personid"), "usertype", str(u, "usertype"), "classid", classId, "postName", postName);
    }

    /** Members of the classes with the given role ("1" teachers, "2" parents), one row a person and class. */
    private List<Map<String, Object>> classMembers(Set<String> classes, String role, String except) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (String classId : classes) {
            for (Map<String, Object> m : store.where("members", "classid", classId)) {
                Map<String, Object> u = user(str(m, "personid"));
                if (u != null && role.equals(str(m, "role")) && !str(u, "personid").equals(except)) {
                    out.add(contact(u, classId, "1".equals(role) ? str(m, "subject") : ""));
                }
            }
        }
        return out;
    }

    /** The school's people of one user type, but the asker. */
    private List<Map<String, Object>> school(String orgaid, String userType, String except) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : store.where("users", "orgaid", orgaid)) {
            if (userType.equals(str(u, "usertype")) && !str(u, "personid").equals(except)) {
                out.add(contact(u, "", ""));
            }
        }
        return out;
    }

    /**
     * type 1: teachers and parents of the classes (classids, else the asker's); 2: a parent's address book
     * (teachers and parents of the child's class); 3: the school's educators; 4: a teacher's address book
     * (principals and teachers of the school, teachers and parents of the teacher's classes).
     */
    Object contacts(Backend.Request r) {
        String personId = r.param("personId", "");
        Map<String, Object> u = user(personId);
        if (u == null) {
            return "";
        }
        String type = r.param("type", "4");
        String orgaid = str(u, "orgaid");
        Set<String> classes = classesOf(personId);
        if (r.param("classids") != null && !r.param("classids").isEmpty()) {
            classes = new LinkedHashSet<String>();
            for (String id : r.param("classids").split(",")) {
                classes.add(id.trim());
            }
        }
        if ("1".equals(type) || "2".equals(type)) {
            return map("teacher", classMembers(classes, "1", personId), "parent", classMembers(classes, "2", personId));
        }
        List<Map<String, Object>> principal = school(orgaid, "3", personId);
        if ("3".equals(type)) {
            return map("principal", principal, "teacher", school(orgaid, "1", personId), "other", new ArrayList<Object>());
        }
        return map("principal", principal, "schoolTeacher", school(orgaid, "1", personId), "other", new ArrayList<Object>(),
                "teacher", classMembers(classes, "1", personId), "parent", classMembers(classes, "2", personId));
    }

    private Map<String, Object> subscription(String userId, String typeId) {
        for (Map<String, Object> s : store.where("appsSubscriptions", "userId", userId)) {
            if (typeId.equals(str(s, "articleTypeId"))) {
                return s;
            }
        }
        return null;
    }

    /** Turns a subscriber's messages of the account on or off (isSendMsg "1"/"0"); "1" when done. */
    Object receive(Backend.Request r) {
        Map<String, Object> s = subscription(r.param("personId", ""), r.param("typeId", ""));
        if (s == null) {
            return "0";
        }
        s.put("isSendMsg", r.param("isSendMsg", "1"));
        return "1";
    }

    /** A public account and whether the subscriber receives its messages (on until turned off). */
    Object publicDetail(Backend.Request r) {
        Map<String, Object> t = store.find("appsArticleTypes", "articleTypeId", r.param("typeId", ""));
        if (t == null) {
            return map("result", "0", "typeInfo", null, "success", "false");
        }
        Map<String, Object> s = subscription(r.param("personId", ""), str(t, "articleTypeId"));
        String send = s == null ? "0" : s.containsKey("isSendMsg") ? str(s, "isSendMsg") : "1";
        return map("result", "1", "success", "true", "typeInfo", map("id", str(t, "articleTypeId"),
                "name", str(t, "articleTypeName"), "typeImage", str(t, "articleTypeImage"), "isLock", "0",
                "subImage", str(t, "articleTypeImage"), "bgImage", "", "indexType", "", "typeDigest",
                str(t, "articleTypeDigest"), "isSendMsg", send));
    }
}
