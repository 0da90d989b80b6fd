/*
 * Stand-in for the app's IM server (the host and port that net.cylalix.app.eyu.utils.HttpActions.SOCKET and
 * SOCKET_PORT name), which cannot be had: a small server on Apache MINA that speaks the app's own framing on
 * one port, PORT + 1 of the -Deyu.server=http://127.0.0.1:PORT setting.
 * - IM connections (IMConnectorManager): frames of a four-byte length, a packet type byte and a protobuf body
 *   (net.cylalix.app.eyu.im.protobuf.Message). It signs users in (Login -> Response type 2), relays chat
 *   messages (UserMsg) one to one (a copy to each of the ids a toID joins with ",", addressed to that id alone) and to the members of a group, acknowledges them to the sender (Response
 *   type 4), keeps messages for users who are offline until they ask for them (OfflineMsg -> UserMsgList, in the order they came),
 *   keeps the groups and discussions (MsgGroupAction -> MsgGroupResponse), relays open-platform messages (OpenMsg,
 *   packet 80: a shared file) to each user its touser names, "|" between ids, or to its togroup's members, and
 *   signs out a user's earlier connection when the user signs in again (Response type 126).
 * - Push connections (IMPushManager): frames of a four-byte length and UTF-8 text: "1" + JSON signs in
 *   ({"retCode":"0"} answers), "2" is the heartbeat; the server pushes JSON ({"type":1,"content":{...}}) for a
 *   chat message to a user who has a push connection but no IM connection.
 * The first frame tells the two apart (a push sign-in starts with the text "1{").
 * Groups and users are seeded from the backend seed file (tables "users" and "imGroups").
 * deliver(...) sends a message the server itself originates (school, system and application notices, the
 * pushes the app handles by message type; the backend stand-in hands it a new subscriber's teaching-account articles).
 * Run alone (port 18081): mvn -q compile exec:java -Dexec.mainClass=imserver.ImServer
 */
package imserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.cylalix.app.eyu.im.protobuf.Message;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class ImServer {

    static final byte LOGIN = 2, USERMSG = 4, MSGGROUP = 5, RESPONSE = 6, MSGGROUPRESP = 11, USERMSGLIST = 14,
            OPENMSG = 80, OFFLINE = 125, HEARTBEAT = 127;
    private static final String KIND = "kind", PERSON = "personid";

    /** One IM packet: type byte and body. */
    public static class Packet {
        public final byte type;
        public final byte[] body;

        public Packet(byte type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A group or discussion: members keep their order of joining. */
    static class Group {
        String id, name = "", tmpName = "", creator = "", state = "0";
        long createTime = System.currentTimeMillis();
        boolean open;
        com.google.protobuf.ByteString photo = com.google.protobuf.ByteString.EMPTY;
        final Map<String, Integer> often = new HashMap<String, Integer>();
        final Set<String> members = new LinkedHashSet<String>();
    }

    private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
    private final Map<String, IoSession> imSessions = new HashMap<String, IoSession>();
    private final Map<String, IoSession> pushSessions = new HashMap<String, IoSession>();
    private final Map<String, List<String>> pushTexts = new HashMap<String, List<String>>();
    private final Map<String, List<Packet>> offline = new HashMap<String, List<Packet>>();
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private static final Map<Integer, ImServer> RUNNING = new java.util.concurrent.ConcurrentHashMap<Integer, ImServer>();

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the users and groups of the seed file. */
    public static ImServer start(int port) throws IOException {
        ImServer server = new ImServer();
        server.load(new File(System.getProperty("eyu.backend.seed", "stubs/backend/seed.json")));
        server.acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new Codec()));
        server.acceptor.setHandler(server.new Handler());
        server.acceptor.setReuseAddress(true);
        server.acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        RUNNING.put(server.port(), server);
        return server;
    }

    /** The server running in this JVM on a port, for the backend stand-in to hand on what it sends (null if none). */
    public static ImServer at(int port) {
        return RUNNING.get(port);
    }

    public static void main(String[] args) throws IOException {
        ImServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
        System.out.println("IM server stand-in on 127.0.0.1:" + server.port());
    }

    public int port() {
        return acceptor.getLocalAddress().getPort();
    }

    public void stop() {
        RUNNING.remove(port(), this);
        acceptor.unbind();
        acceptor.dispose(true);
    }

    private synchronized void load(File seed) throws IOException {
        if (!seed.exists()) {
            return;
        }
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        if (data.has("users")) {
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                users.put(text(user, "personid"), user);
            }
        }
        if (data.has("imGroups")) {
            for (JsonElement e : data.getAsJsonArray("imGroups")) {
                JsonObject row = e.getAsJsonObject();
                Group group = new Group();
                group.id = text(row, "groupId");
                group.name = text(row, "groupname");
                group.creator = text(row, "creator");
                group.open = row.has("open") && row.get("open").getAsBoolean();
                for (JsonElement m : row.getAsJsonArray("members")) {
                    group.members.add(m.getAsString());
                }
                groups.put(group.id, group);
            }
        }
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    public synchronized boolean isOnline(String personId) {
        return imSessions.containsKey(personId);
    }

    /** The sign-in packet of a connected user, or null. */
    public synchronized Message.Login login(String personId) {
        IoSession session = imSessions.get(personId);
        return session == null ? null : (Message.Login) session.getAttribute(Message.Login.class);
    }

    public synchronized boolean hasPushConnection(String personId) {
        return pushSessions.containsKey(personId);
    }

    /** Messages kept for a user who is not connected. */
    public synchronized int pendingCount(String personId) {
        List<Packet> list = offline.get(personId);
        return list == null ? 0 : list.size();
    }

    /** Sends a chat or notice message (a UserMsg of any type) that the server originates to one user. */
    public void deliver(String toId, Message.UserMsg msg) {
        Message.UserMsg.Builder b = msg.toBuilder();
        if (!b.hasMsgid()) {
            b.setMsgid(newId());
        }
        if (!b.hasSendTime()) {
            b.setSendTime(System.currentTimeMillis());
        }
        relay(toId, b.build());
    }

    /** Sends a packet of any type the app handles (SysMsg 16, OpenMsg 80, WorkMsg 91, AlertMsg 99 ...) to a user now, or keeps it. */
    public void deliver(String toId, byte type, byte[] body) {
        send(toId, new Packet(type, body));
    }

    /** What a user's push connection sent after its sign-in ("2" heartbeats, "5" answering a forced sign-out). */
    public synchronized List<String> pushTexts(String personId) {
        List<String> list = pushTexts.get(personId);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** Pushes a JSON message on a user's push connection; false when the user has none. */
    public boolean push(String personId, String json) {
        IoSession session;
        synchronized (this) {
            session = pushSessions.get(personId);
        }
        if (session == null) {
            return false;
        }
        session.write(json.getBytes(StandardCharsets.UTF_8));
        return true;
    }

    private String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    private void send(String toId, Packet packet) {
        IoSession session;
        synchronized (this) {
            session = imSessions.get(toId);
            if (session == null) {
                List<Packet> list = offline.get(toId);
                if (list == null) {
                    list = new ArrayList<Packet>();
                    offline.put(toId, list);
                }
                list.add(packet);
                return;
            }
        }
        session.write(packet);
    }

    private void relay(String toId, Message.UserMsg msg) {
        boolean online;
        synchronized (this) {
            online = imSessions.containsKey(toId);
        }
        send(toId, new Packet(USERMSG, msg.toByteArray()));
        if (!online) {
            JsonObject content = new JsonObject();
            content.addProperty("contentType", msg.getType());
            content.addProperty("messageType", msg.getIsGroup());
            content.addProperty("fromId", msg.getFromID());
            content.addProperty("toId", msg.getToID());
            content.addProperty("realname", msg.getRealname());
            content.addProperty("toRealName", msg.getToRealName());
            content.addProperty("content", msg.getType() == 0 || msg.getType() == 2 ? msg.getData().toStringUtf8() : "");
            content.addProperty("cmid", msg.getCmid());
            content.addProperty("msgId", msg.getMsgid());
            content.addProperty("datetime", msg.getSendTime());
            JsonObject json = new JsonObject();
            json.addProperty("type", 1);
            json.add("content", content);
            push(toId, json.toString());
        }
    }

    private static Packet response(int type, int code, String msg, long cmid, String msgId) {
        Message.Response.Builder b = Message.Response.newBuilder().setType(type).setCode(code)
                .setTime(System.currentTimeMillis()).setCmid(cmid);
        if (msg != null) {
            b.setMsg(msg);
        }
        if (msgId != null) {
            b.setMsgid(msgId);
        }
        return new Packet(RESPONSE, b.build().toByteArray());
    }

    private void login(IoSession session, Message.Login login) {
        String personId = login.getPersonid();
        IoSession old;
        synchronized (this) {
            old = imSessions.put(personId, session);
        }
        session.setAttribute(PERSON, personId);
        session.setAttribute(Message.Login.class, login);
        if (old != null && old != session) {
            old.removeAttribute(PERSON);
            old.write(response(126, 1, "logged in elsewhere", 0, null));
            old.closeOnFlush();
        }
        session.write(response(LOGIN, 1, null, 0, null));
    }

    private void offline(IoSession session, String personId) {
        List<Packet> kept;
        synchronized (this) {
            kept = offline.remove(personId);
        }
        if (kept == null) {
            return;
        }
        Message.UserMsgList.Builder list = Message.UserMsgList.newBuilder().setType(USERMSGLIST);
        for (Packet p : kept) {
            if (p.type == USERMSG) {
                try {
                    list.addUserMsg(Message.UserMsg.parseFrom(p.body));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                // in the order they came: the chat messages kept before this packet go first
                if (list.getUserMsgCount() > 0) {
                    session.write(new Packet(USERMSGLIST, list.build().toByteArray()));
                    list.clearUserMsg();
                }
                session.write(p);
            }
        }
        if (list.getUserMsgCount() > 0) {
            session.write(new Packet(USERMSGLIST, list.build().toByteArray()));
        }
    }

    private void userMsg(IoSession session, String personId, Message.UserMsg in) {
        String msgId = newId();
        long now = System.currentTimeMillis();
        Message.UserMsg msg = in.toBuilder().setMsgid(msgId).setSendTime(now).build();
        List<String> to;
        if (msg.getIsGroup() == 1) {
            to = othersIn(msg.getToID(), personId);
            if (to == null) {
                session.write(response(USERMSG, 0, "not a member", msg.getCmid(), msgId));
                return;
            }
        } else {
            to = Arrays.asList(msg.getToID().split(","));
        }
        for (String id : to) {
            relay(id, msg.getIsGroup() == 1 ? msg : msg.toBuilder().setToID(id).build());
        }
        session.write(response(USERMSG, 1, null, msg.getCmid(), msgId));
    }

    private void openMsg(String personId, Message.OpenMsg msg) {
        if (msg.getTogroup().isEmpty()) {
            for (String id : msg.getTouser().split("\\|")) {
                send(id, new Packet(OPENMSG, msg.toBuilder().setTouser(id).build().toByteArray()));
            }
            return;
        }
        List<String> to = othersIn(msg.getTogroup(), personId);
        if (to != null) {
            for (String id : to) {
                send(id, new Packet(OPENMSG, msg.toByteArray()));
            }
        }
    }

    /** The other members of a group that the sender belongs to; null when the sender is not in it. */
    private synchronized List<String> othersIn(String groupId, String personId) {
        Group group = groups.get(groupId);
        if (group == null || !group.members.contains(personId)) {
            return null;
        }
        List<String> others = new ArrayList<String>(group.members);
        others.remove(personId);
        return others;
    }

    private Message.GroupUser groupUser(String personId) {
        JsonObject user = users.get(personId);
        Message.GroupUser.Builder b = Message.GroupUser.newBuilder().setPersonid(personId).setState("0");
        if (user != null) {
            b.setUsername(text(user, "account")).setRealname(text(user, "name")).setUsertype(text(user, "usertype"));
        }
        return b.build();
    }

    private Message.MsgGroup msgGroup(Group g, String forUser, String changeUser) {
        Message.MsgGroup.Builder b = Message.MsgGroup.newBuilder().setGroupID(g.id).setCreatetime(g.createTime)
                .setGroupname(g.name).setGrouptmpname(g.tmpName).setOpen(g.open).setState(g.state)
                .setChangeuser(changeUser == null ? "" : changeUser).setPhoto(g.photo);
        Integer often = g.often.get(forUser);
        b.setOften(often == null ? 0 : often);
        JsonObject creator = users.get(g.creator);
        b.setUsername(g.creator).setRealname(creator == null ? "" : text(creator, "name"));
        for (String m : g.members) {
            b.addUserList(m);
            b.addGroupUserList(groupUser(m));
        }
        return b.build();
    }

    private void groupResponse(String toId, int action, Group g, String changeUser, List<String> plus) {
        Message.MsgGroupResponse.Builder b = Message.MsgGroupResponse.newBuilder().setAction(action)
                .addMsgGroup(msgGroup(g, toId, changeUser));
        if (plus != null) {
            b.addAllUserPlus(plus);
        }
        send(toId, new Packet(MSGGROUPRESP, b.build().toByteArray()));
    }

    private void group(IoSession session, String personId, Message.MsgGroupAction a) {
        List<String> notify = new ArrayList<String>();
        List<String> plus = new ArrayList<String>();
        Group g;
        synchronized (this) {
            if (a.getAction() == 1 || a.getAction() == 9) {
                Message.MsgGroupResponse.Builder b = Message.MsgGroupResponse.newBuilder().setAction(a.getAction());
                for (Group group : groups.values()) {
                    if (group.members.contains(personId) && (a.getAction() == 1 || group.open)) {
                        b.addMsgGroup(msgGroup(group, personId, null));
                    }
                }
                if (b.getMsgGroupCount() > 0) {
                    session.write(new Packet(MSGGROUPRESP, b.build().toByteArray()));
                }
                return;
            }
            g = a.hasGroupID() ? groups.get(a.getGroupID()) : null;
            if (a.getAction() == 2 && g == null) {
                g = new Group();
                g.id = a.hasGroupID() ? a.getGroupID() : "g" + newId();
                g.creator = personId;
                g.open = a.getOpen();
                g.members.add(personId);
                groups.put(g.id, g);
            }
            if (g == null || !g.members.contains(personId) && a.getAction() != 2) {
                session.write(response(MSGGROUP, 0, "no such group", 0, null));
                return;
            }
            switch (a.getAction()) {
            case 2:
                if (a.hasGroupname()) {
                    g.name = a.getGroupname();
                }
                if (a.hasGrouptmpname()) {
                    g.tmpName = a.getGrouptmpname();
                }
                for (String id : a.getUserAddList()) {
                    if (g.members.add(id)) {
                        plus.add(id);
                    }
                }
                if (a.getUserPlusCount() > 0) {
                    plus.clear();
                    plus.addAll(a.getUserPlusList());
                }
                notify.addAll(g.members);
                break;
            case 3:
                notify.addAll(g.members);
                plus.addAll(a.getUserPlusList());
                g.members.removeAll(plus);
                break;
            case 4:
                g.name = a.getGroupname();
                g.tmpName = a.getGrouptmpname();
                notify.addAll(g.members);
                break;
            case 6:
                if (!personId.equals(g.creator)) {
                    session.write(response(MSGGROUP, 0, "only the creator", 0, null));
                    return;
                }
                notify.addAll(g.members);
                groups.remove(g.id);
                break;
            case 7:
                g.photo = a.getPhoto();
                notify.addAll(g.members);
                break;
            case 8:
                g.state = a.getState();
                notify.add(personId);
                break;
            case 10:
                g.often.put(personId, a.getOften());
                notify.add(personId);
                break;
            default:
                notify.add(personId);
                break;
            }
        }
        String change = a.hasChangeuser() ? a.getChangeuser() : personId;
        for (String id : notify) {
            groupResponse(id, a.getAction(), g, change, plus);
        }
    }

    class Handler extends IoHandlerAdapter {
        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            if (message instanceof byte[]) {
                pushMessage(session, new String((byte[]) message, StandardCharsets.UTF_8));
                return;
            }
            Packet p = (Packet) message;
            String personId = (String) session.getAttribute(PERSON);
            if (p.type == LOGIN) {
                login(session, Message.Login.parseFrom(p.body));
            } else if (personId == null) {
                if (p.type != HEARTBEAT) {
                    session.write(response(130, 0, "sign in first", 0, null));
                }
            } else if (p.type == USERMSG) {
                userMsg(session, personId, Message.UserMsg.parseFrom(p.body));
            } else if (p.type == OFFLINE) {
                offline(session, personId);
            } else if (p.type == MSGGROUP) {
                group(session, personId, Message.MsgGroupAction.parseFrom(p.body));
            } else if (p.type == OPENMSG) {
                openMsg(personId, Message.OpenMsg.parseFrom(p.body));
            }
        }

        private void pushMessage(IoSession session, String text) {
            if (text.startsWith("1")) {
                JsonObject auth = JsonParser.parseString(text.substring(1)).getAsJsonObject();
                String personId = text(auth, "personid");
                boolean known = users.containsKey(personId);
                if (known) {
                    synchronized (ImServer.this) {
                        pushSessions.put(personId, session);
                    }
                    session.setAttribute(PERSON, personId);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("retCode", known ? "0" : "1");
                session.write(answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (session.getAttribute(PERSON) != null) {
                synchronized (ImServer.this) {
                    String personId = (String) session.getAttribute(PERSON);
                    if (!pushTexts.containsKey(personId)) {
                        pushTexts.put(personId, new ArrayList<String>());
                    }
                    pushTexts.get(personId).add(text);
                }
            }
        }

        @Override
        public void sessionClosed(IoSession session) {
            String personId = (String) session.getAttribute(PERSON);
            if (personId != null) {
                synchronized (ImServer.this) {
                    imSessions.remove(personId, session);
                    pushSessions.remove(personId, session);
                }
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            session.closeNow();
        }
    }

    /** Both framings on one port: the first frame of a connection decides which it speaks. */
    static class Codec implements ProtocolCodecFactory {
        private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
            @Override
            protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
                if (!in.prefixedDataAvailable(4)) {
                    return false;
                }
                int len = in.getInt();
                byte[] data = new byte[len];
                in.get(data);
                Object kind = session.getAttribute(KIND);
                if (kind == null) {
                    kind = len > 1 && data[0] == '1' && data[1] == '{' ? "push" : "im";
                    session.setAttribute(KIND, kind);
                }
                if ("push".equals(kind)) {
                    out.write(data);
                } else if (len > 0) {
                    byte[] body = new byte[len - 1];
                    System.arraycopy(data, 1, body, 0, body.length);
                    out.write(new Packet(data[0], body));
                }
                return true;
            }
        };

        private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
            @Override
            public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
                IoBuffer buf;
                if (message instanceof Packet) {
                    Packet p = (Packet) message;
                    buf = IoBuffer.allocate(p.body.length + 5);
                    buf.putInt(p.body.length + 1);
                    buf.put(p.type);
                    buf.put(p.body);
                } else {
                    byte[] data = (byte[]) message;
                    buf = IoBuffer.allocate(data.length + 4);
                    buf.putInt(data.length);
                    buf.put(data);
                }
                buf.flip();
                out.write(buf);
            }
        };

        @Override
        public ProtocolEncoder getEncoder(IoSession session) {
            return encoder;
        }

        @Override
        public ProtocolDecoder getDecoder(IoSession session) {
            return decoder;
        }
    }
}
