/*
 * Stand-in for the account part of the app's servers (edu_messenger dataService/UserData/account,
 * eduopen microapp, the message centre's token call): login with one or several platforms per
 * account, sessions, the login record, registration and password reset by SMS code, third-party
 * (QQ/WeChat) login, binding and its query, the app version check and the micro-portal gateway.
 * The SMS gateway is not reached: the code it would send is written to the server's log (System.out).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonObject;

import static backend.Backend.map;

public class AccountEndpoints {

    static final String OK = "000000";
    static final String MULTI_PLATFORM = "301000";
    static final String NOT_BOUND = "301001";
    static final String ACCOUNT_EXISTS = "301002";
    static final String WRONG_PASSWORD = "301003";
    static final String NO_ACCOUNT = "301004";
    static final String STUDENT_REFUSED = "000011";
    static final String BAD_CODE = "301005";
    static final long CODE_VALID_MILLIS = 5 * 60 * 1000;

    private final Backend backend;
    private final Backend.Store store;
    private final SecureRandom random = new SecureRandom();

    AccountEndpoints(Backend backend) {
        this.backend = backend;
        this.store = backend.store;
    }

    public static void register(Backend backend) {
        AccountEndpoints a = new AccountEndpoints(backend);
        String m = "/edu_messenger/";
        backend.route(m + "dataService/mockLogin.action", a::login);
        backend.route(m + "dataService/verifyUser.action", a::verifyUser);
        backend.route(m + "dataService/saveLoginRecord.action", a::saveLoginRecord);
        backend.route("/aamif/rest/account/heartbeat/*", a::heartbeat);
        backend.route(m + "dataService/versionUpdate.action", a::versionUpdate);
        backend.route(m + "download/*", a::download);
        backend.route(m + "UserData/queryPhoneActCode.action", a::queryPhoneActCode);
        backend.route(m + "UserData/checkPhoneActCode.action", a::checkPhoneActCode);
        backend.route(m + "UserData/accValidate.action", a::accValidate);
        backend.route(m + "UserData/resetPassWord.action", a::resetPassword);
        backend.route(m + "UserData/registerUser.action", a::registerUser);
        backend.route(m + "dataService/thirdAccountLogin", a::thirdLogin);
        backend.route(m + "account/thirdAccountBind.action", a::thirdBind);
        backend.route(m + "account/queryAccountBindInfo.action", a::thirdQuery);
        backend.route(m + "account/unbindThirdAccount.action", a::thirdUnbind);
        backend.route("/eduopen/microapp/getMicroPortalDetail", a::gateway);
        backend.route("/index.php?r=openapi/token/getAccessToken", a::accessToken);
    }

    // ---- users, platforms, sessions

    /** The rows of every platform that knows this account name or mobile number. */
    List<Map<String, Object>> usersOf(String username) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (username == null || username.isEmpty()) {
            return rows;
        }
        for (Map<String, Object> row : store.table("users")) {
            if (username.equals(row.get("account")) || username.equals(row.get("mobnum"))) {
                rows.add(row);
            }
        }
        return rows;
    }

    static String str(Map<String, Object> row, String key) {
        Object value = row == null ? null : row.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    static Map<String, Object> onPlatform(List<Map<String, Object>> rows, String platformCode) {
        for (Map<String, Object> row : rows) {
            if (str(row, "platformCode").equals(platformCode)) {
                return row;
            }
        }
        return null;
    }

    /** The account's row on the platform where it has one there, else all its rows. */
    static List<Map<String, Object>> narrowed(List<Map<String, Object>> rows, String platformCode) {
        Map<String, Object> row = onPlatform(rows, platformCode);
        return row == null ? rows : java.util.Collections.singletonList(row);
    }

    List<Map<String, Object>> platformList(List<Map<String, Object>> rows) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            Map<String, Object> platform = store.find("platforms", "platformCode", row.get("platformCode"));
            list.add(map("platformCode", str(row, "platformCode"), "platformName", str(platform, "platformName")));
        }
        return list;
    }

    /** Picks the user row for a login: one platform, the chosen one, or an answer that ends the request. */
    Object pick(List<Map<String, Object>> rows, String password, String platformCode) {
        if (rows.isEmpty()) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        if (platformCode != null && !platformCode.isEmpty()) {
            Map<String, Object> row = onPlatform(rows, platformCode);
            if (row == null) {
                return map("result", NO_ACCOUNT, "desc", "该平台下没有此账号");
            }
            rows = java.util.Collections.singletonList(row);
        }
        boolean known = false;
        for (Map<String, Object> row : rows) {
            known |= str(row, "password").equals(password);
        }
        if (!known) {
            return map("result", WRONG_PASSWORD, "desc", "密码错误");
        }
        if (rows.size() > 1) {
            return map("result", MULTI_PLATFORM, "desc", "该账号存在于多个平台，请选择平台", "data", platformList(rows));
        }
        return rows.get(0);
    }

    synchronized String newSession(Map<String, Object> user) {
        String id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        store.insert("sessions", map("usessionid", id, "personid", str(user, "personid"),
                "platformCode", str(user, "platformCode"), "time", System.currentTimeMillis()));
        return id;
    }

    /** The login answer for one user row: userinfo from the user, school, class and members; hosts of this server. */
    Map<String, Object> loginAnswer(Map<String, Object> user, String loginPlatformCode) {
        String personid = str(user, "personid");
        Map<String, Object> school = store.find("schools", "orgaid", user.get("orgaid"));
        Map<String, Object> platform = store.find("platforms", "platformCode", user.get("platformCode"));
        List<Map<String, Object>> classEntitys = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> member : store.where("members", "personid", personid)) {
            Map<String, Object> c = store.find("classes", "classid", member.get("classid"));
            if (c != null) {
                classEntitys.add(map("classId", str(c, "classid"), "className", str(c, "classname"), "classCode", str(c, "classcode"),
                        "subjectList", str(member, "subject").isEmpty() ? new ArrayList<Object>()
                                : java.util.Collections.singletonList(map("subjectName", str(member, "subject")))));
            }
        }
        for (Map<String, Object> child : store.where("users", "parentid", personid)) {
            childs.add(userinfo(child, null, false));
        }
        Map<String, Object> info = userinfo(user, newSession(user), true);
        if (str(user, "classid").isEmpty() && !classEntitys.isEmpty()) {
            info.put("classid", classEntitys.get(0).get("classId"));
            info.put("classname", classEntitys.get(0).get("className"));
        }
        if (str(user, "classid").isEmpty() && !childs.isEmpty() && "2".equals(str(user, "usertype"))) {
            info.put("classid", childs.get(0).get("classid"));
            info.put("classname", childs.get(0).get("classname"));
            info.put("childName", childs.get(0).get("name"));
        }
        info.put("classEntitys", classEntitys);
        info.put("childs", childs);
        info.put("orgatype", str(school, "orgatype"));
        info.put("provinceCode", str(platform, "provinceCode"));
        info.put("provinceName", str(platform, "provinceName"));
        info.put("master", "1".equals(str(user, "master")));
        info.put("level", str(user, "level").isEmpty() ? 0 : Integer.parseInt(str(user, "level")));
        String url = backend.url();
        Map<String, Object> answer = map("result", OK, "desc", "登录成功", "token", info.get("usessionid"),
                "currenttime", System.currentTimeMillis(), "userinfo", info,
                "platformCode", str(user, "platformCode"),
                "loginPlatformCode", loginPlatformCode == null || loginPlatformCode.isEmpty() ? str(user, "platformCode") : loginPlatformCode,
                "portalUrl", url, "spaceUrl", url, "aamifUrl", url, "cmsFtUrl", url, "amsUrl", url,
                "cmsGatewayUrl", url, "resourceApiUrl", url, "msgcenterUrl", url, "surveyUrl", url,
                "isUseBaiduCloud", "0", "wangpanBaiduyun", "0", "msconfig", str(user, "msconfig"));
        List<Map<String, Object>> apps = store.where("msgcenterApps", "platformCode", user.get("platformCode"));
        if (!apps.isEmpty()) {
            answer.put("msgcenterAppid", str(apps.get(0), "appid"));
            answer.put("msgcenterSecret", str(apps.get(0), "secret"));
        }
        if (!str(user, "artAlb").isEmpty()) {
            answer.put("ArtAlb", str(user, "artAlb"));
        }
        return answer;
    }

    /** The classes a teacher teaches and the subject in each (members rows with a subject), as the app's TeacheSubject list. */
    List<Map<String, Object>> teachSubjects(Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : store.where("members", "personid", user.get("personid"))) {
            if (!str(m, "subject").isEmpty()) {
                Map<String, Object> c = store.find("classes", "classid", m.get("classid"));
                list.add(map("classid", str(m, "classid"), "classname", str(c, "classname"), "classidentity", str(m, "identity"),
                        "subjectname", str(m, "subject")));
            }
        }
        return list;
    }

    Map<String, Object> userinfo(Map<String, Object> user, String usessionid, boolean own) {
        Map<String, Object> school = store.find("schools", "orgaid", user.get("orgaid"));
        Map<String, Object> c = store.find("classes", "classid", user.get("classid"));
        Map<String, Object> platform = store.find("platforms", "platformCode", user.get("platformCode"));
        Map<String, Object> info = map("account", str(user, "account"), "eduaccount", str(user, "account"),
                "name", str(user, "name"), "usertype", str(user, "usertype"), "personid", str(user, "personid"),
                "childName", str(user, "childName"), "mobnum", str(user, "mobnum"), "email", str(user, "email"),
                "idcardno", str(user, "idcardno"), "grade", str(c, "grade"), "classid", str(user, "classid"), "classname", str(c, "classname"),
                "orgaid", str(user, "orgaid"), "orgaidentity", str(user, "orgaidentity"), "organame", str(school, "organame"),
                "teachesubjectlist", teachSubjects(user), "gradeList", str(user, "gradeList"),
                "subjectList", str(user, "subjectList"), "areaCode", str(platform, "areaCode"),
                "areaName", str(platform, "areaName"), "cityCode", str(platform, "cityCode"), "cityName", str(platform, "cityName"));
        if (own) {
            info.put("usessionid", usessionid);
            info.put("regiTime", str(user, "regiTime"));
        }
        return info;
    }

    // ---- login, session, login record

    Object login(Backend.Request r) {
        List<Map<String, Object>> rows = usersOf(r.param("username"));
        Object picked = pick(rows, r.param("password", ""), r.param("platformCode"));
        if (!(picked instanceof Map) || ((Map<?, ?>) picked).containsKey("result")) {
            return picked;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) picked;
        if ("0".equals(str(user, "usertype")) && !"true".equals(r.param("studentCanLogin"))) {
            return map("result", STUDENT_REFUSED, "desc", "暂不提供学生账号登录");
        }
        return loginAnswer(user, r.param("loginPlatformCode"));
    }

    /** verifyUser: a fresh session id for account and password (GET account=, POST username=). */
    Object verifyUser(Backend.Request r) {
        String username = r.param("username", r.param("account"));
        List<Map<String, Object>> rows = narrowed(usersOf(username), r.param("platformCode", r.param("loginPlatformCode")));
        for (Map<String, Object> row : rows) {
            if (str(row, "password").equals(r.param("password"))) {
                return map("result", OK, "desc", "验证通过", "usessionid", newSession(row), "personid", str(row, "personid"));
            }
        }
        return rows.isEmpty() ? map("result", NO_ACCOUNT, "desc", "账号不存在") : map("result", WRONG_PASSWORD, "desc", "密码错误");
    }

    /** The session named at the end of the path is alive while the server keeps it. */
    Object heartbeat(Backend.Request r) {
        String id = r.path.substring(r.path.lastIndexOf('/') + 1);
        Map<String, Object> session = store.find("sessions", "usessionid", id);
        if (session == null) {
            return map("result", SettingsEndpoints.NO_SESSION, "desc", "会话已失效");
        }
        return map("result", OK, "desc", "会话有效", "personid", str(session, "personid"));
    }

    Object saveLoginRecord(Backend.Request r) {
        Map<String, Object> record = new LinkedHashMap<String, Object>(r.params);
        record.put("time", System.currentTimeMillis());
        store.insert("loginRecords", record);
        return map("result", OK, "desc", "保存成功");
    }

    // ---- app version

    /** The newest version for this role/district/school (rows without them apply to all), as AppInfo reads it. */
    Object versionUpdate(Backend.Request r) {
        Map<String, Object> newest = null;
        for (Map<String, Object> row : store.table("versions")) {
            if (applies(row, "role", r.param("role")) && applies(row, "districtId", r.param("districtId"))
                    && applies(row, "schoolId", r.param("schoolId"))
                    && (newest == null || Integer.parseInt(str(row, "versioncode")) > Integer.parseInt(str(newest, "versioncode")))) {
                newest = row;
            }
        }
        if (newest == null) {
            return map("result", NO_ACCOUNT, "desc", "没有版本信息");
        }
        return map("result", OK, "versioncode", Integer.parseInt(str(newest, "versioncode")),
                "versionName", str(newest, "versionName"),
                "downUrl", backend.url() + "/edu_messenger/download/" + str(newest, "file"),
                "fixContent", str(newest, "fixContent"), "updateWay", Integer.parseInt(str(newest, "updateWay")),
                "updateFrequency", str(newest, "updateFrequency"));
    }

    static boolean applies(Map<String, Object> row, String key, String value) {
        return str(row, key).isEmpty() || str(row, key).equals(value);
    }

    /** The package of a version: a zip holding the version's name, code and notes. */
    Object download(Backend.Request r) throws Exception {
        String file = r.path.substring(r.path.lastIndexOf('/') + 1);
        Map<String, Object> version = store.find("versions", "file", file);
        if (version == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write((str(version, "versionName") + " (" + str(version, "versioncode") + ")\n" + str(version, "fixContent"))
                .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    // ---- SMS codes, registration, password reset

    /** Sends (logs) a new six-digit code for the phone and answers it, as the app's callers read it. */
    Object queryPhoneActCode(Backend.Request r) {
        String phone = r.param("phone", "");
        if (!phone.matches("1\\d{10}")) {
            return map("result", "400", "resultCode", "400", "resultDesc", "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        long valid = System.currentTimeMillis() + CODE_VALID_MILLIS;
        synchronized (store) {
            store.table("smsCodes").removeAll(store.where("smsCodes", "phone", phone));
            store.insert("smsCodes", map("phone", phone, "actCode", code, "valid", valid, "platformCode", r.param("platformCode", "")));
        }
        System.out.println("[SMS to " + phone + "] 您的验证码是 " + code + "，5分钟内有效。");
        return map("result", OK, "desc", "验证码已发送",
                "userPhoneInfo", map("phone", phone, "actCode", code, "key", r.param("platformCode", ""), "valid", valid));
    }

    boolean codeValid(String phone, String code) {
        Map<String, Object> sent = store.find("smsCodes", "phone", phone);
        return sent != null && code != null && code.equals(str(sent, "actCode"))
                && Double.parseDouble(str(sent, "valid")) >= System.currentTimeMillis();
    }

    Object checkPhoneActCode(Backend.Request r) {
        if (!codeValid(r.param("phone"), r.param("actCode"))) {
            return map("result", BAD_CODE, "desc", "验证码错误或已过期");
        }
        return map("result", OK, "desc", "验证通过");
    }

    /** 301002 with the account's platform when the phone (or account) is known. */
    Object accValidate(Backend.Request r) {
        List<Map<String, Object>> rows = usersOf(r.param("username"));
        if (rows.isEmpty()) {
            return map("result", OK, "desc", "账号不存在");
        }
        Map<String, Object> row = onPlatform(rows, r.param("platformCode"));
        if (row == null) {
            row = rows.get(0);
        }
        return map("result", ACCOUNT_EXISTS, "desc", "该手机号已被使用", "platformCode", str(row, "platformCode"),
                "personid", str(row, "personid"));
    }

    Object resetPassword(Backend.Request r) {
        String phone = r.param("username");
        if (!codeValid(phone, r.param("actCode"))) {
            return map("result", BAD_CODE, "desc", "验证码错误或已过期");
        }
        List<Map<String, Object>> rows = usersOf(phone);
        Map<String, Object> row = onPlatform(rows, r.param("platformCode"));
        if (row == null && rows.size() == 1) {
            row = rows.get(0);
        }
        if (row == null) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        String password = r.param("newpassword", "");
        if (password.length() < 6 || password.length() > 20) {
            return map("result", "301006", "desc", "密码长度为6-20位");
        }
        synchronized (store) {
            row.put("password", password);
            store.table("smsCodes").removeAll(store.where("smsCodes", "phone", phone));
        }
        return map("result", OK, "desc", "密码已重置");
    }

    /** A new account on the default platform (the first in the data), after the SMS code is checked. */
    Object registerUser(Backend.Request r) {
        String phone = r.param("mobile", r.param("account"));
        String usertype = r.param("usertype", "");
        if (!usertype.equals("1") && !usertype.equals("2")) {
            return map("result", "301007", "desc", "请选择身份");
        }
        if (!codeValid(phone, r.param("validnum"))) {
            return map("result", BAD_CODE, "desc", "验证码错误或已过期");
        }
        if (!usersOf(phone).isEmpty() || !usersOf(r.param("account")).isEmpty()) {
            return map("result", ACCOUNT_EXISTS, "desc", "该手机号已注册");
        }
        List<Map<String, Object>> platforms = store.table("platforms");
        Map<String, Object> user = map("personid", store.newId(), "account", r.param("account", phone), "password", r.param("password"),
                "name", r.param("name"), "usertype", usertype, "mobnum", phone,
                "platformCode", platforms.isEmpty() ? "" : str(platforms.get(0), "platformCode"),
                "orgaid", "", "classid", "", "regiTime", String.valueOf(System.currentTimeMillis()));
        synchronized (store) {
            store.insert("users", user);
            store.table("smsCodes").removeAll(store.where("smsCodes", "phone", phone));
        }
        return map("result", OK, "desc", "注册成功", "personid", user.get("personid"));
    }

    // ---- third-party accounts

    static String thirdKey(String opertype) {
        return "3".equals(opertype) ? "qq" : "4".equals(opertype) ? "weixin" : null;
    }

    Object thirdLogin(Backend.Request r) {
        String key = thirdKey(r.param("opertype"));
        String uid = key == null ? null : r.param(key);
        if (uid == null || uid.isEmpty()) {
            return map("result", "301008", "resultMsg", "第三方账号不能为空", "desc", "第三方账号不能为空");
        }
        List<Map<String, Object>> rows = store.where("users", key, uid);
        Map<String, Object> row = onPlatform(rows, r.param("platformCode"));
        if (row == null && !rows.isEmpty()) {
            row = rows.get(0);
        }
        if (row == null) {
            return map("result", NOT_BOUND, "resultMsg", "该账号尚未绑定", "desc", "该账号尚未绑定");
        }
        return loginAnswer(row, r.param("loginPlatformCode"));
    }

    Object thirdBind(Backend.Request r) {
        String key = thirdKey(r.param("opertype"));
        String uid = key == null ? null : r.param(key);
        if (uid == null || uid.isEmpty()) {
            return map("result", "301008", "desc", "第三方账号不能为空");
        }
        Object picked = pick(narrowed(usersOf(r.param("username")), r.param("loginPlatformCode")), r.param("password", ""), null);
        if (!(picked instanceof Map) || ((Map<?, ?>) picked).containsKey("result")) {
            return picked;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> user = (Map<String, Object>) picked;
        synchronized (store) {
            for (Map<String, Object> other : store.where("users", key, uid)) {
                other.remove(key);
            }
            user.put(key, uid);
            user.put("bindTime", String.valueOf(System.currentTimeMillis()));
        }
        return loginAnswer(user, r.param("loginPlatformCode"));
    }

    Object thirdQuery(Backend.Request r) {
        JsonObject json = r.json();
        String personid = json.has("personid") ? json.get("personid").getAsString() : r.param("personid");
        Map<String, Object> user = store.find("users", "personid", personid);
        if (user == null) {
            return map("result", NO_ACCOUNT, "desc", "账号不存在");
        }
        return map("result", OK, "data", map("id", personid, "platformCode", str(user, "platformCode"),
                "createTime", str(user, "regiTime"), "updateTime", str(user, "bindTime"), "account", str(user, "account"),
                "personId", personid, "wechat", str(user, "weixin"), "qq", str(user, "qq")));
    }

    Object thirdUnbind(Backend.Request r) {
        Map<String, Object> user = store.find("users", "personid", r.param("personid"));
        if (user == null || !str(user, "password").equals(r.param("password"))) {
            return map("result", WRONG_PASSWORD, "desc", "密码错误");
        }
        synchronized (store) {
            user.remove(r.params.containsKey("qq") ? "qq" : "weixin");
        }
        return map("result", OK, "desc", "解绑成功");
    }

    // ---- start: micro-portal gateway, message centre token

    /** The school's micro portal (name, main screen, url); an empty object when the school has none. */
    Object gateway(Backend.Request r) {
        Map<String, Object> school = store.find("schools", "orgaid", r.param("orgaid"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        if (school != null && !str(school, "microportaname").isEmpty()) {
            answer.put("microportaname", str(school, "microportaname"));
            String portal = str(school, "microportalurl");
            answer.put("microportalurl", portal.startsWith("/") ? backend.url() + portal : portal);
            answer.put("mainscreen", str(school, "mainscreen"));
        }
        return answer;
    }

    Object accessToken(Backend.Request r) {
        Map<String, Object> app = store.find("msgcenterApps", "appid", r.param("appid"));
        if (app == null || !str(app, "secret").equals(r.param("secret"))) {
            return map("code", "100001", "msg", "appid或secret错误");
        }
        String token = Long.toHexString(random.nextLong());
        store.insert("accessTokens", map("access_token", token, "appid", r.param("appid"), "time", System.currentTimeMillis()));
        return map("code", OK, "data", map("access_token", token, "expires_in", 7200));
    }
}
