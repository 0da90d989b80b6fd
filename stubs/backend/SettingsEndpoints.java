/*
 * Stand-in for the settings and class-management part of the app's servers (edu_messenger usermanage,
 * UserData and account calls, the aamif member and user calls, the portal's blog and album pages):
 * avatars, password check and change, binding the phone and the ID number, the display name, another
 * user's profile, class members (list, rename, delete, reset password), adding students and family
 * members, joining a class by its code, and invitations. Users, sessions and SMS codes are
 * AccountEndpoints' tables. The SMS gateway is not reached: what it would send is written to the
 * server's log (System.out).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static backend.AccountEndpoints.ACCOUNT_EXISTS;
import static backend.AccountEndpoints.BAD_CODE;
import static backend.AccountEndpoints.NO_ACCOUNT;
import static backend.AccountEndpoints.OK;
import static backend.AccountEndpoints.WRONG_PASSWORD;
import static backend.Backend.map;

public class SettingsEndpoints {

    static final String NAME_CHANGED = "900001";
    static final String NO_SESSION = "301009";
    static final String RESET_PASSWORD = "12345678";

    private final Backend backend;
    private final Backend.Store store;
    private final AccountEndpoints accounts;
    private final SecureRandom random = new SecureRandom();

    private SettingsEndpoints(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
        this.accounts = new AccountEndpoints(backend);
    }

    public static void register(Backend backend) {
        SettingsEndpoints s = new SettingsEndpoints(backend);
        String m = "/edu_messenger/";
        backend.route(m + "usermanage/uploadHeadPic.action", s::uploadHead);
        backend.route(m + "usermanage/queryHead.action", s::head);
        backend.route(m + "usermanage/queryHeadSmall.action", s::smallHead);
        backend.route(m + "usermanage/getUserLogoUrl.action", s::headExists);
        backend.route(m + "account/saveUserHeadLogoByUrl.action", s::headByUrl);
        backend.route(m + "usermanage/modifyPhonePsdStep1.action", s::validatePassword);
        backend.route(m + "UserData/mobileResetpassword.action", s::changePassword);
        backend.route(m + "UserData/bindPhone.action", s::bindPhone);
        backend.route(m + "UserData/unbindPhone.action", s::unbindPhone);
        backend.route(m + "account/idcardBind", s::bindIdCard);
        backend.route(m + "account/cancleidcardBind", s::unbindIdCard);
        backend.route(m + "account/isChangeName", s::canChangeName);
        backend.route(m + "account/updateUserInfo.action", s::changeName);
        backend.route(m + "dataService/getUserInfoById.action", s::userInfo);
        backend.route("/friendcircle/groupup/findNewGroupUpShowImage", s::latestPictures);
        backend.route("/aamif/rest/thirdly/member/query", s::members);
        backend.route("/aamif/rest/member/del", s::deleteMembers);
        backend.route("/aamif/rest/user/setinfo", s::renameMember);
        backend.route("/aamif/rest/user/batchsetpasswd", s::resetPasswords);
        backend.route("/aamif/rest/linked/*", s::linkedParents);
        backend.route("/aamif/rest/classInfo/manage/yunSchoolQuicklyJoinClass", s::joinClass);
        backend.route(m + "account/getInfoByClassCode", s::classByCode);
        backend.route(m + "account/addStudent", s::addStudent);
        backend.route(m + "account/addParent", s::addParent);
        backend.route(m + "account/sendSmsForInvite", s::invite);
        backend.route("/index.php?r=wap/blog/index/mine", s::blogPage);
        backend.route("/index.php?r=wap/album/Index", s::albumPage);
    }

    // ---- who is asking

    static String str(Map<String, Object> row, String key) {
        return AccountEndpoints.str(row, key);
    }

    static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    Map<String, Object> user(String personid) {
        return store.find("users", "personid", personid);
    }

    Map<String, Object> sessionUser(String usessionid) {
        Map<String, Object> session = store.find("sessions", "usessionid", usessionid);
        return session == null ? null : user(str(session, "personid"));
    }

    /** The account's row on the login platform whose password matches, or a third-party account's row. */
    Map<String, Object> byCredentials(String username, String password, String loginPlatformCode) {
        List<Map<String, Object>> rows = accounts.usersOf(username);
        Map<String, Object> onPlatform = AccountEndpoints.onPlatform(rows, loginPlatformCode);
        if (onPlatform != null) {
            rows = java.util.Collections.singletonList(onPlatform);
        }
        for (Map<String, Object> row : rows) {
            if (password != null && !password.isEmpty() && str(row, "password").equals(password)) {
                return row;
            }
        }
        return null;
    }

    Map<String, Object> byCredentials(Backend.Request r) {
        String key = AccountEndpoints.thirdKey(r.param("opertype"));
        if (r.param("password", "").isEmpty() && key != null && !r.param("thirdaccount", "").isEmpty()) {
            return store.find("users", key, r.param("thirdaccount"));
        }
        return byCredentials(r.param("username"), r.param("password"), r.param("loginPlatformCode"));
    }

    boolean phoneTaken(String phone, Map<String, Object> except) {
        for (Map<String, Object> row : accounts.usersOf(phone)) {
            if (except == null || !str(row, "personid").equals(str(except, "personid"))) {
                return true;
            }
        }
        return false;
    }

    String newPassword() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---- avatar

    Object uploadHead(Backend.Request r) throws Exception {
        JsonObject json = r.json();
        Map<String, Object> user = json.has("password")
                ? byCredentials(str(json, "username"), str(json, "password"), null)
                : store.find("users", String.valueOf(AccountEndpoints.thirdKey(str(json, "opertype"))), str(json, "thirdaccount"));
        JsonArray logo = json.has("largeLogo") ? json.getAsJsonArray("largeLogo") : null;
        if (user == null || !str(user, "personid").equals(str(json, "diandiNo")) || logo == null || logo.size() == 0) {
            return "0";
        }
        byte[] bytes = new byte[logo.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = logo.get(i).getAsByte();
        }
        if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
            return "0";
        }
        synchronized (store) {
            store.table("heads").removeAll(store.where("heads", "personid", str(user, "personid")));
            store.insert("heads", map("personid", str(user, "personid"), "large", bytes, "small", scaled(bytes, 100),
                    "time", System.currentTimeMillis()));
        }
        return "1";
    }

    static byte[] scaled(byte[] jpeg, int size) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
        BufferedImage small = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(image, 0, 0, size, size, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", out);
        return out.toByteArray();
    }

    Object head(Backend.Request r) {
        Map<String, Object> head = store.find("heads", "personid", r.param("diandino"));
        return head == null ? null : head.get("large");
    }

    Object smallHead(Backend.Request r) {
        Map<String, Object> head = store.find("heads", "personid", r.param("diandino"));
        return head == null ? null : head.get("small");
    }

    /** "1" when the user has an avatar of their own, "0" when not. */
    Object headExists(Backend.Request r) {
        Map<String, Object> head = store.find("heads", "personid", r.param("diandino"));
        return head != null && (head.get("large") != null || !str(head, "largeLogoUrl").isEmpty()) ? "1" : "0";
    }

    /** A third-party avatar is kept as its addresses; this server does not fetch them. */
    Object headByUrl(Backend.Request r) {
        Map<String, Object> user = user(r.param("diandino"));
        if (user == null) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        if (store.find("heads", "personid", str(user, "personid")) == null) {
            store.insert("heads", map("personid", str(user, "personid"), "largeLogoUrl", r.param("largeLogoUrl", ""),
                    "smallLogoUrl", r.param("smallLogoUrl", ""), "time", System.currentTimeMillis()));
        }
        return map("result", OK, "desc", "保存成功");
    }

    // ---- password, phone, ID number, name

    /** "1" when the password is the account's, "0" when not. */
    Object validatePassword(Backend.Request r) {
        return byCredentials(r.param("username"), r.param("password"), null) != null ? "1" : "0";
    }

    Object changePassword(Backend.Request r) {
        Map<String, Object> user = user(r.param("personId"));
        if (user == null) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        if (!str(user, "password").equals(r.param("passWord"))) {
            return map("result", WRONG_PASSWORD, "desc", "原密码错误");
        }
        String password = r.param("newPassWord", "");
        if (password.length() < 6 || password.length() > 20) {
            return map("result", "301006", "desc", "密码长度为6-20位");
        }
        user.put("password", password);
        return map("result", OK, "desc", "密码修改成功");
    }

    Object bindPhone(Backend.Request r) {
        Map<String, Object> user = byCredentials(r);
        String phone = r.param("phone", "");
        if (user == null) {
            return map("result", WRONG_PASSWORD, "desc", "账号或密码错误");
        }
        if (!accounts.codeValid(phone, r.param("validNum"))) {
            return map("result", BAD_CODE, "desc", "验证码错误或已过期");
        }
        if (phoneTaken(phone, user)) {
            return map("result", ACCOUNT_EXISTS, "desc", "该手机号已被其他账号绑定");
        }
        synchronized (store) {
            user.put("mobnum", phone);
            store.table("smsCodes").removeAll(store.where("smsCodes", "phone", phone));
        }
        return map("result", OK, "desc", "绑定成功");
    }

    Object unbindPhone(Backend.Request r) {
        Map<String, Object> user = byCredentials(r);
        if (user == null) {
            return map("result", WRONG_PASSWORD, "desc", "账号或密码错误");
        }
        if (str(user, "mobnum").isEmpty()) {
            return map("result", NO_ACCOUNT, "desc", "没有绑定手机号");
        }
        user.put("mobnum", "");
        return map("result", OK, "desc", "解绑成功");
    }

    Map<String, Object> idCardUser(JsonObject json) {
        Map<String, Object> user = sessionUser(str(json, "usessionid"));
        return user != null ? user : byCredentials(str(json, "username"), str(json, "password"), str(json, "loginPlatformCode"));
    }

    Object bindIdCard(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> user = idCardUser(json);
        String idcard = str(json, "idcard").toUpperCase();
        if (user == null) {
            return map("result", WRONG_PASSWORD, "desc", "账号或密码错误");
        }
        if (!idcard.matches("\\d{17}[\\dX]")) {
            return map("result", "301006", "desc", "身份证号不正确");
        }
        Map<String, Object> other = store.find("users", "idcardno", idcard);
        if (other != null && other != user) {
            return map("result", ACCOUNT_EXISTS, "desc", "该身份证号已被绑定");
        }
        user.put("idcardno", idcard);
        return map("result", OK, "desc", "绑定成功");
    }

    Object unbindIdCard(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> user = idCardUser(json);
        if (user == null) {
            return map("result", WRONG_PASSWORD, "desc", "账号或密码错误");
        }
        if (!str(user, "idcardno").equalsIgnoreCase(str(json, "idcard"))) {
            return map("result", NO_ACCOUNT, "desc", "没有绑定该身份证号");
        }
        user.remove("idcardno");
        return map("result", OK, "desc", "解绑成功", "account", str(user, "account"));
    }

    /** A display name may be changed once. */
    Object canChangeName(Backend.Request r) {
        Map<String, Object> user = user(str(r.json(), "personId"));
        if (user == null) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        return "1".equals(str(user, "nameChanged")) ? map("result", NAME_CHANGED, "desc", "姓名只能修改一次")
                : map("result", OK, "desc", "可以修改");
    }

    Object changeName(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> user = user(str(json, "personId"));
        String name = str(json, "userName").trim();
        if (user == null) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        if ("1".equals(str(user, "nameChanged"))) {
            return map("result", NAME_CHANGED, "desc", "姓名只能修改一次");
        }
        if (name.isEmpty()) {
            return map("result", "301006", "desc", "姓名不能为空");
        }
        user.put("name", name);
        user.put("nameChanged", "1");
        return map("result", OK, "desc", "修改成功");
    }

    Object userInfo(Backend.Request r) {
        Map<String, Object> user = user(r.param("personId"));
        if (user == null) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        return map("result", OK, "userinfo", accounts.userinfo(user, null, false));
    }

    /** The newest pictures a user published in the growth record (table groupUpPictures), newest first. */
    Object latestPictures(Backend.Request r) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(store.where("groupUpPictures", "publisherId", r.param("publisherId")));
        rows.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        List<String> urls = new ArrayList<String>();
        int num = Integer.parseInt(r.param("num", "4"));
        for (int i = 0; i < rows.size() && i < num; i++) {
            urls.add(str(rows.get(i), "url"));
        }
        return map("urls", urls);
    }

    // ---- class management

    Map<String, Object> member(Map<String, Object> user) {
        return map("personid", str(user, "personid"), "name", str(user, "name"), "account", str(user, "account"),
                "mobnum", str(user, "mobnum"));
    }

    boolean teaches(Map<String, Object> user, String classid) {
        for (Map<String, Object> m : store.where("members", "classid", classid)) {
            if (str(m, "personid").equals(str(user, "personid")) && "1".equals(str(m, "role"))) {
                return true;
            }
        }
        return false;
    }

    Object members(Backend.Request r) {
        JsonObject json = r.json();
        if (sessionUser(str(json, "userSessionId")) == null) {
            return map("result", NO_SESSION, "desc", "会话已失效");
        }
        String type = str(json, "type");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : store.where("members", "classid", str(json, "classId"))) {
            Map<String, Object> user = user(str(m, "personid"));
            if (user != null && str(m, "role").equals(type)) {
                list.add(member(user));
            }
        }
        int start = Integer.parseInt(str(json, "start").isEmpty() ? "0" : str(json, "start"));
        int end = Math.min(list.size(), Integer.parseInt(str(json, "end").isEmpty() ? "1000" : str(json, "end")));
        return map("result", OK, "userinfolist", start < end ? list.subList(start, end) : new ArrayList<Object>());
    }

    Object deleteMembers(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> teacher = sessionUser(str(json, "usessionid"));
        String classid = str(json, "groupid");
        if (teacher == null || !teaches(teacher, classid)) {
            return map("result", NO_SESSION, "desc", "没有权限");
        }
        synchronized (store) {
            for (JsonElement id : json.getAsJsonArray("personids")) {
                for (Map<String, Object> m : store.where("members", "classid", classid)) {
                    if (str(m, "personid").equals(id.getAsString())) {
                        store.table("members").remove(m);
                    }
                }
                Map<String, Object> user = user(id.getAsString());
                if (user != null && classid.equals(str(user, "classid"))) {
                    user.put("classid", "");
                }
            }
        }
        return map("result", OK, "desc", "删除成功");
    }

    /** The session field of this call carries the teacher's person id. */
    Object renameMember(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> teacher = user(str(json, "usessionid"));
        JsonObject info = json.getAsJsonObject("userinfo");
        Map<String, Object> user = info == null ? null : user(str(info, "personid"));
        if (teacher == null || user == null || !teaches(teacher, str(user, "classid"))) {
            return map("result", NO_SESSION, "desc", "没有权限");
        }
        if (str(info, "name").trim().isEmpty()) {
            return map("result", "301006", "desc", "姓名不能为空");
        }
        user.put("name", str(info, "name").trim());
        return map("result", OK, "desc", "修改成功");
    }

    Object resetPasswords(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> teacher = sessionUser(str(json, "usessionid"));
        if (teacher == null) {
            return map("result", NO_SESSION, "desc", "会话已失效");
        }
        List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
        for (JsonElement id : json.getAsJsonArray("personids")) {
            Map<String, Object> user = user(id.getAsString());
            if (user == null || !teaches(teacher, str(user, "classid"))) {
                return map("result", NO_SESSION, "desc", "没有权限");
            }
            users.add(user);
        }
        for (Map<String, Object> user : users) {
            user.put("password", RESET_PASSWORD);
        }
        return map("result", OK, "desc", "密码已重置");
    }

    List<Map<String, Object>> parentsOf(Map<String, Object> student) {
        List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
        Map<String, Object> first = user(str(student, "parentid"));
        if (first != null) {
            parents.add(first);
        }
        for (Map<String, Object> link : store.where("parentLinks", "studentid", str(student, "personid"))) {
            Map<String, Object> parent = user(str(link, "parentid"));
            if (parent != null && !parents.contains(parent)) {
                parents.add(parent);
            }
        }
        return parents;
    }

    Object linkedParents(Backend.Request r) {
        Map<String, Object> student = user(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (student == null) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> parent : parentsOf(student)) {
            list.add(member(parent));
        }
        return map("result", OK, "list", list);
    }

    Object classByCode(Backend.Request r) {
        Map<String, Object> c = store.find("classes", "classcode", str(r.json(), "classCode").toUpperCase());
        if (c == null) {
            return map("result", NO_ACCOUNT, "desc", "班级编号不存在，请核对后重新输入");
        }
        Map<String, Object> school = store.find("schools", "orgaid", c.get("orgaid"));
        Map<String, Object> platform = store.find("platforms", "platformCode", str(school, "platformCode"));
        String entitys = Backend.GSON.toJson(java.util.Collections.singletonList(map("classId", str(c, "classid"),
                "className", str(c, "classname"), "classCode", str(c, "classcode"))));
        return map("result", OK, "desc", "", "organame", str(school, "organame"), "orgaid", str(c, "orgaid"),
                "classname", str(c, "classname"), "classid", str(c, "classid"), "areaCode", str(platform, "areaCode"),
                "classEntitys", entitys, "grade", Integer.parseInt(str(c, "grade")), "gradeList", "[\"" + str(c, "grade") + "\"]");
    }

    Object joinClass(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> user = sessionUser(str(json, "uSessionId"));
        Map<String, Object> c = store.find("classes", "classcode", str(json, "classCode").toUpperCase());
        if (user == null) {
            return map("result", NO_SESSION, "desc", "会话已失效");
        }
        if (c == null) {
            return map("result", NO_ACCOUNT, "desc", "班级编号不存在");
        }
        synchronized (store) {
            boolean member = false;
            for (Map<String, Object> m : store.where("members", "classid", str(c, "classid"))) {
                member |= str(m, "personid").equals(str(user, "personid"));
            }
            if (!member) {
                store.insert("members", map("classid", str(c, "classid"), "personid", str(user, "personid"), "role", "0"));
            }
            user.put("classid", str(c, "classid"));
            user.put("orgaid", str(c, "orgaid"));
            user.put("usertype", "0");
        }
        return map("result", OK, "desc", "加入成功");
    }

    /** A new account for a class member: the mobile number is the account, with a new password. */
    Map<String, Object> newMember(String name, String mobile, String usertype, Map<String, Object> c, String platformCode) {
        return store.insert("users", map("personid", store.newId(), "account", mobile, "password", newPassword(), "name", name,
                "usertype", usertype, "mobnum", mobile, "email", "", "platformCode", platformCode,
                "orgaid", str(c, "orgaid"), "classid", str(c, "classid"), "msconfig", "000000",
                "regiTime", String.valueOf(System.currentTimeMillis())));
    }

    Object addStudent(Backend.Request r) {
        JsonObject json = r.json();
        Map<String, Object> teacher = sessionUser(str(json, "userSessionId"));
        Map<String, Object> c = store.find("classes", "classcode", str(json, "classCode"));
        String mobile = str(json, "mobile");
        if (teacher == null || c == null || !teaches(teacher, str(c, "classid"))) {
            return map("result", NO_SESSION, "desc", "没有权限");
        }
        if (str(json, "name").trim().isEmpty() || !mobile.matches("1\\d{10}")) {
            return map("result", "301006", "desc", "姓名或手机号不正确");
        }
        Map<String, Object> student;
        synchronized (store) {
            if (phoneTaken(mobile, null)) {
                return map("result", ACCOUNT_EXISTS, "desc", "该手机号已注册");
            }
            student = newMember(str(json, "name").trim(), mobile, "0", c, str(teacher, "platformCode"));
            store.insert("members", map("classid", str(c, "classid"), "personid", student.get("personid"), "role", "0"));
        }
        return map("result", OK, "desc", "添加成功", "account", student.get("account"), "password", student.get("password"));
    }

    Object addParent(Backend.Request r) {
        JsonObject json = r.json();
        String mobile = str(json, "mobile");
        Map<String, Object> student = null;
        for (Map<String, Object> row : accounts.usersOf(str(json, "studentAccount"))) {
            student = "0".equals(str(row, "usertype")) ? row : student;
        }
        if (student == null) {
            return map("result", NO_ACCOUNT, "desc", "学生账号不存在");
        }
        if (!accounts.codeValid(mobile, str(json, "actCode"))) {
            return map("result", BAD_CODE, "desc", "验证码错误或已过期");
        }
        Map<String, Object> c = store.find("classes", "classid", str(student, "classid"));
        Map<String, Object> parent;
        synchronized (store) {
            if (phoneTaken(mobile, null)) {
                return map("result", ACCOUNT_EXISTS, "desc", "该手机号已注册");
            }
            parent = newMember(str(student, "name") + str(json, "relationship"), mobile, "2", c, str(student, "platformCode"));
            store.insert("parentLinks", map("studentid", str(student, "personid"), "parentid", parent.get("personid"),
                    "relationship", str(json, "relationship")));
            if (str(student, "parentid").isEmpty()) {
                student.put("parentid", parent.get("personid"));
            }
            if (c != null) {
                store.insert("members", map("classid", str(c, "classid"), "personid", parent.get("personid"), "role", "2",
                        "childid", str(student, "personid")));
            }
            store.table("smsCodes").removeAll(store.where("smsCodes", "phone", mobile));
        }
        return map("result", OK, "desc", "邀请成功", "account", parent.get("account"), "password", parent.get("password"));
    }

    /** Sends (logs) the invitation to a member added to a class. */
    Object invite(Backend.Request r) {
        JsonObject json = r.json();
        String mobile = str(json, "mobile");
        if (!mobile.matches("1\\d{10}") || accounts.usersOf(str(json, "account")).isEmpty()) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        String text = str(json, "invitee") + "，您好：" + str(json, "inviter") + "邀请您使用西陵云学堂，您的账号是"
                + str(json, "account") + ("1".equals(str(json, "type")) ? "" : "，可以看到" + str(json, "studentName") + "的学习情况")
                + "。";
        store.insert("invitations", map("mobile", mobile, "text", text, "time", System.currentTimeMillis()));
        System.out.println("[SMS to " + mobile + "] " + text);
        return map("result", OK, "desc", "已发送");
    }

    // ---- the portal's own pages opened from the Me tab (u: session, userId)

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    String page(Backend.Request r, String title, String table, String empty) {
        Map<String, Object> user = sessionUser(r.param("u"));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><a href=\"javascript:jslistener.returnapp()\">返回</a><h3>");
        if (user == null || !str(user, "personid").equals(r.param("userId"))) {
            return html.append("请重新登录</h3></body></html>").toString();
        }
        html.append(escape(str(user, "name"))).append("的").append(title).append("</h3><ul>");
        List<Map<String, Object>> rows = store.where(table, "personid", str(user, "personid"));
        for (Map<String, Object> row : rows) {
            html.append("<li>");
            if (!str(row, "url").isEmpty()) {
                html.append("<a href=\"javascript:jslistener.preImage('").append(escape(str(row, "url"))).append("')\">");
            }
            html.append(escape(str(row, "title")));
            if (!str(row, "url").isEmpty()) {
                html.append("</a>");
            }
            html.append("<p>").append(escape(str(row, "content"))).append("</p></li>");
        }
        if (rows.isEmpty()) {
            html.append("<li>").append(empty).append("</li>");
        }
        return html.append("</ul></body></html>").toString();
    }

    Object blogPage(Backend.Request r) {
        return page(r, "文章", "blogs", "还没有发表文章");
    }

    Object albumPage(Backend.Request r) {
        return page(r, "相册", "albumPhotos", "相册里还没有照片");
    }
}
