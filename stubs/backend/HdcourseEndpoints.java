/*
 * Stand-in for the interactive-classroom server (hdcourse scanCode API) that authorises a phone
 * for a classroom: a classroom registers under the guid of its QR code ("IntelligentClass_<guid>")
 * with the address the phone connects to; the phone signs in with the E-Yu account, polls the
 * classroom's state, and asks to attend; the answer to that (boardEntry) lets it connect.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Map;

import static backend.Backend.map;

public class HdcourseEndpoints {

    static final String TABLE = "hdcourse_classrooms";
    static final String OK = "000000";
    static final String FAILED = "000001";

    private final Backend.Store store;

    private HdcourseEndpoints(Backend backend) {
        this.store = backend.store;
    }

    static void register(Backend backend) {
        final HdcourseEndpoints e = new HdcourseEndpoints(backend);
        backend.route("/hdcourse/api/scanCode/uploadUserLoginInfo", new Backend.Endpoint() {
            public Object handle(Backend.Request r) {
                return e.login(r.json());
            }
        });
        backend.route("/hdcourse/api/scanCode/getUserSystemInfo", new Backend.Endpoint() {
            public Object handle(Backend.Request r) {
                return e.classInfo(r.json());
            }
        });
        backend.route("/hdcourse/api/scanCode/attendClassNotice", new Backend.Endpoint() {
            public Object handle(Backend.Request r) {
                return e.attend(r.json());
            }
        });
    }

    /** A classroom that shows the QR code of this guid and listens for phones at ip:port. */
    public static void addClassroom(Backend backend, String guid, String ip, int port, String ssid) {
        backend.store.insert(TABLE, map("guid", guid, "ip", ip, "port", port, "ssid", ssid,
                "loginStatus", "0", "boardEntry", "0", "account", ""));
    }

    private Object login(JsonObject body) {
        Map<String, Object> room = store.find(TABLE, "guid", text(body, "guid"));
        if (room == null) {
            return map("result", FAILED, "desc", "课堂不存在");
        }
        Map<String, Object> user = store.find("users", "account", text(body, "account"));
        if (user == null || !String.valueOf(user.get("password")).equals(text(body, "password"))) {
            return map("result", FAILED, "desc", "账号或密码错误");
        }
        synchronized (store) {
            room.put("loginStatus", "1");
            room.put("account", text(body, "account"));
        }
        return map("result", OK, "desc", "");
    }

    private Object classInfo(JsonObject body) {
        Map<String, Object> room = store.find(TABLE, "guid", text(body, "guid"));
        if (room == null) {
            return map("result", FAILED, "desc", "课堂不存在");
        }
        synchronized (store) {
            return map("result", OK, "desc", "", "loginStatus", room.get("loginStatus"),
                    "boardEntry", room.get("boardEntry"), "entry", room.get("boardEntry"),
                    "scan", map("ip", room.get("ip"), "port", room.get("port"), "ssid", room.get("ssid")));
        }
    }

    private Object attend(JsonObject body) {
        Map<String, Object> room = store.find(TABLE, "guid", text(body, "guid"));
        if (room == null || !"1".equals(room.get("loginStatus"))) {
            return map("result", FAILED, "desc", "请先登录");
        }
        synchronized (store) {
            room.put("boardEntry", text(body, "entry"));
        }
        return map("result", OK, "desc", "");
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}
