/*
 * Stand-in for the classroom PC (the interactive-classroom software that the teacher's phone
 * commands), which cannot be had: a plain Java server on this machine that speaks the controller's
 * protocol as the code gives it, and keeps a small classroom state (pupils, board pages and their
 * videos and pictures, PPT, lock, pick window, group scores, quiz, written works per question,
 * live stream) that it answers from.
 * - heartbeat: its class as JSON (GB2312) each second to port 9916 of 127.0.0.1, where the app's
 *   heartbeat sockets listen under the eyu.server setting (in a classroom: multicast group 238.9.1.5);
 *   a phone's port announced on port 9918 gets the same heartbeat by UDP;
 * - scan port (the QR code's port): on connect, one frame with {remoteStarted, pulseInfo};
 * - command port: frames of a 4-byte little-endian length and JSON, DES/CBC ("DESKEY00",
 *   "DESIV000") for a teacher version above 1.7.0; lengths 0, -2 and -3 are the phone's
 *   heartbeats; it sends {commandHeader, commandContent} and answers {command, params};
 * - file ports: multiBigFileListenPort takes 2-byte-headed frames (files and web addresses to
 *   open on the board; pictures announced by command 902, DES as on the command port, then
 *   blocks of fid, position and bytes), bigFileListenPort takes a video (length-framed command,
 *   then blocks).
 * Everything listens on 127.0.0.1 only.
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=classroom.Classroom
 */
package classroom;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Classroom {

    public static final int HEARTBEAT_PORT = 9916;
    public static final int ANNOUNCE_PORT = 9918;
    private static final String DES_KEY = "DESKEY00";
    private static final String DES_IV = "DESIV000";
    private static final Charset GB2312 = Charset.forName("GB2312");

    private final Gson gson = new Gson();
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private volatile boolean running = true;

    public String interactiveId = "room-101";
    public String className = "三年级二班";
    public String teacherName = "王老师";
    public String subjectFullName = "语文";
    public String teacherSoftwareVersion = "2.3.2";
    public boolean authorized = true;
    public String ssid = "classroom-wifi";
    public final List<Map<String, String>> students = new ArrayList<Map<String, String>>();

    private ServerSocket scanServer;
    private ServerSocket commandServer;
    private ServerSocket fileServer;
    private ServerSocket videoServer;
    private volatile Socket controller;
    private volatile int heartbeats;

    private final List<JsonObject> commands = new CopyOnWriteArrayList<JsonObject>();
    private final List<String> boardIds = new ArrayList<String>();
    private final List<String> pictures = new CopyOnWriteArrayList<String>();
    private final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    private int currentBoard;
    private boolean locked;
    private int pptPages = 12;
    private int pptPage = 1;
    private boolean pickOpen;
    private String picked;
    private final List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();
    private boolean receivingWorks;
    private String zoomed;
    private String enlarged;
    private final List<Map<String, Object>> boardItems = new ArrayList<Map<String, Object>>();
    private final List<Integer> groupAwards = new ArrayList<Integer>();
    private int answerRound;
    private int questionType = 4;
    private final List<String> rightAnswers = new ArrayList<String>();
    private int[] liveSize;

    public static void main(String[] args) throws IOException {
        Classroom classroom = start();
        System.out.println("Classroom stand-in; its QR code: " + classroom.qrCode());
    }

    /** Starts the classroom with four pupils in two groups on free loopback ports. */
    public static Classroom start() throws IOException {
        Classroom classroom = new Classroom();
        classroom.addStudent("s1", "张三", "g1", "第一组");
        classroom.addStudent("s2", "李四", "g1", "第一组");
        classroom.addStudent("s3", "王五", "g2", "第二组");
        classroom.addStudent("s4", "赵六", "g2", "第二组");
        classroom.boardIds.add("board-1");
        classroom.groupAwards.add(0);
        classroom.groupAwards.add(0);
        classroom.scanServer = classroom.listen();
        classroom.commandServer = classroom.listen();
        classroom.fileServer = classroom.listen();
        classroom.videoServer = classroom.listen();
        classroom.accept(classroom.scanServer, new Session() {
            public void run(Socket socket) throws Exception {
                classroom.serveScan(socket);
            }
        });
        classroom.accept(classroom.commandServer, new Session() {
            public void run(Socket socket) throws Exception {
                classroom.serveController(socket);
            }
        });
        classroom.accept(classroom.fileServer, new Session() {
            public void run(Socket socket) throws Exception {
                classroom.serveFile(socket);
            }
        });
        classroom.accept(classroom.videoServer, new Session() {
            public void run(Socket socket) throws Exception {
                classroom.serveVideo(socket);
            }
        });
        classroom.pool.execute(new Runnable() {
            public void run() {
                classroom.sendHeartbeats();
            }
        });
        classroom.pool.execute(new Runnable() {
            public void run() {
                classroom.answerAnnouncements();
            }
        });
        return classroom;
    }

    public void stop() {
        running = false;
        closeQuietly(scanServer);
        closeQuietly(commandServer);
        closeQuietly(fileServer);
        closeQuietly(videoServer);
        closeQuietly(controller);
        pool.shutdownNow();
    }

    public void addStudent(String id, String name, String groupId, String groupName) {
        Map<String, String> student = new LinkedHashMap<String, String>();
        student.put("sId", id);
        student.put("sName", name);
        student.put("gId", groupId);
        student.put("gName", groupName);
        student.put("tId", "t-" + id);
        students.add(student);
    }

    /** The text of the classroom's QR code: the scan port, with the PC's addresses and Wi-Fi. */
    public String qrCode() {
        JsonObject code = new JsonObject();
        code.addProperty("ip", loopback.getHostAddress());
        code.addProperty("port", scanServer.getLocalPort());
        code.addProperty("ssid", ssid);
        JsonArray infos = new JsonArray();
        JsonObject info = new JsonObject();
        info.addProperty("ip", loopback.getHostAddress());
        info.addProperty("ssid", ssid);
        infos.add(info);
        code.add("localNetworkInfos", infos);
        return code.toString();
    }

    public String host() {
        return loopback.getHostAddress();
    }

    public int scanPort() {
        return scanServer.getLocalPort();
    }

    /** The class as the heartbeat gives it. */
    public synchronized String heartbeat() {
        JsonObject beat = new JsonObject();
        beat.addProperty("studentJoinClassType", 1);
        beat.addProperty("interactiveId", interactiveId);
        beat.addProperty("classId", "class-" + interactiveId);
        beat.addProperty("className", className);
        beat.addProperty("teacherId", "teacher-1");
        beat.addProperty("teacherName", teacherName);
        beat.addProperty("subjectId", "subject-1");
        beat.addProperty("subjectFullName", subjectFullName);
        beat.addProperty("remoteControllerListenPort", scanServer.getLocalPort());
        beat.addProperty("remoteControlCommandListenPort", commandServer.getLocalPort());
        beat.addProperty("teacherSoftwareVersion", teacherSoftwareVersion);
        beat.addProperty("isAuthorized", authorized);
        beat.add("studentList", gson.toJsonTree(students));
        return beat.toString();
    }

    // ------------------------------------------------------------------ what tests look at

    /** Waits for the phone's next command with this code that has not been taken yet. */
    public JsonObject awaitCommand(int command, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            for (JsonObject received : commands) {
                if (received.get("command").getAsInt() == command && !received.has("taken")) {
                    received.addProperty("taken", true);
                    return received;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    public boolean awaitController(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            if (controller != null && heartbeats > 0) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized List<Integer> groupAwards() {
        return new ArrayList<Integer>(groupAwards);
    }

    public synchronized int[] liveSize() {
        return liveSize;
    }

    public synchronized int pptPage() {
        return pptPage;
    }

    public synchronized boolean isPickOpen() {
        return pickOpen;
    }

    public synchronized String picked() {
        return picked;
    }

    /** The pupil whose work is enlarged on the board, or null. */
    public synchronized String zoomed() {
        return zoomed;
    }

    /** The picture enlarged on the board, or null. */
    public synchronized String enlarged() {
        return enlarged;
    }

    /** The items (videos and pictures) on the board pages, as the PC reports them. */
    public synchronized List<Map<String, Object>> boardItems() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : boardItems) {
            items.add(new LinkedHashMap<String, Object>(item));
        }
        return items;
    }

    /** A pupil's pad hands in the work for the question being collected. */
    public synchronized void handIn(String studentId) throws IOException {
        if (receivingWorks) {
            List<String> submitted = handedIn();
            if (!submitted.contains(studentId)) {
                submitted.add(studentId);
            }
            Map<String, Object> handedIn = new LinkedHashMap<String, Object>();
            handedIn.put("commandContent", submitted);
            send(21, handedIn);
        }
    }

    /** The teacher puts a video on the current board page at the PC; it starts stopped. */
    public synchronized void insertVideo(String title) throws IOException {
        Map<String, Object> item = boardItem("video", 2, title);
        item.put("playerStatus", 2);
        item.put("isFullScreen", "false");
        boardItems.add(item);
        send(7, resources());
    }

    /** An item of this type for the current board page, numbered after the items there are. */
    private Map<String, Object> boardItem(String kind, int type, String info) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("selfId", kind + "-" + (boardItems.size() + 1));
        item.put("type", type);
        item.put("sourceCategory", 1);
        item.put("additionalInfo", info);
        item.put("boardId", boardIds.get(currentBoard));
        return item;
    }

    public List<String> pictures() {
        return pictures;
    }

    public Map<String, byte[]> files() {
        return files;
    }

    /** Sends a message to the connected phone. */
    public void send(int header, Object content) throws IOException {
        Socket socket = controller;
        if (socket == null) {
            throw new IOException("no controller connected");
        }
        send(socket, header, content);
    }

    private void send(Socket socket, int header, Object content) throws IOException {
        JsonObject message = new JsonObject();
        message.addProperty("commandHeader", header);
        message.add("commandContent", content == null ? new JsonObject() : gson.toJsonTree(content));
        byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
        if (usesDes()) {
            data = des(Cipher.ENCRYPT_MODE, data);
        }
        OutputStream out = socket.getOutputStream();
        synchronized (out) {
            out.write(intLE(data.length));
            out.write(data);
            out.flush();
        }
    }

    // ------------------------------------------------------------------ heartbeat

    private void sendHeartbeats() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            while (running) {
                byte[] data = heartbeat().getBytes(GB2312);
                socket.send(new DatagramPacket(data, data.length, loopback, HEARTBEAT_PORT));
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            if (running) {
                System.err.println("Classroom heartbeat: " + e);
            }
        } finally {
            closeQuietly(socket);
        }
    }

    private void answerAnnouncements() {
        MulticastSocket socket = null;
        try {
            socket = new MulticastSocket(ANNOUNCE_PORT);
            DatagramSocket reply = new DatagramSocket();
            byte[] buffer = new byte[256];
            while (running) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                int port = Integer.parseInt(new String(packet.getData(), 0, packet.getLength(), GB2312).trim());
                byte[] data = heartbeat().getBytes(GB2312);
                reply.send(new DatagramPacket(data, data.length, packet.getAddress(), port));
            }
        } catch (Exception e) {
            if (running) {
                System.err.println("Classroom announcements: " + e);
            }
        } finally {
            closeQuietly(socket);
        }
    }

    // ------------------------------------------------------------------ scan port

    private void serveScan(Socket socket) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("remoteStarted", true);
        reply.addProperty("pulseInfo", heartbeat());
        byte[] data = reply.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(intLE(data.length));
        out.write(data);
        out.flush();
        InputStream in = socket.getInputStream();
        while (running && in.read() != -1) {
            // the phone closes the connection once it has the class
        }
    }

    // ------------------------------------------------------------------ command port

    private void serveController(Socket socket) throws Exception {
        if (controller != null && !controller.isClosed()) {
            Map<String, String> failed = new LinkedHashMap<String, String>();
            failed.put("message", "控制失败，PC已被" + teacherName + "的手机控制");
            send(socket, 1, failed);
            socket.close();
            return;
        }
        controller = socket;
        heartbeats = 0;
        send(2, filePorts());
        send(5, classDetail());
        send(10, board(0));
        pool.execute(new Runnable() {
            public void run() {
                keepAlive(socket);
            }
        });
        DataInputStream in = new DataInputStream(socket.getInputStream());
        try {
            while (running) {
                byte[] head = new byte[4];
                in.readFully(head);
                int length = toInt(head);
                if (length <= 0) {
                    heartbeats++;
                    continue;
                }
                byte[] data = new byte[length];
                in.readFully(data);
                if (usesDes()) {
                    data = des(Cipher.DECRYPT_MODE, data);
                }
                JsonObject command = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
                commands.add(command);
                JsonElement params = command.get("params");
                handle(command.get("command").getAsInt(), params != null && params.isJsonObject() ? params.getAsJsonObject() : new JsonObject());
            }
        } finally {
            if (controller == socket) {
                controller = null;
            }
        }
    }

    private void keepAlive(Socket socket) {
        try {
            while (running && controller == socket) {
                Thread.sleep(5000);
                if (controller == socket) {
                    send(5, classDetail());
                    repeatResources();
                }
            }
        } catch (Exception e) {
            // the phone went away
        }
    }

    /** What the classroom does on each command of the phone, and what it answers. */
    private synchronized void handle(int command, JsonObject params) throws IOException {
        switch (command) {
            case 130: // LockStudentScreen
                locked = true;
                send(40, null);
                break;
            case 131: // RestoreStudentScreen
                locked = false;
                send(41, null);
                break;
            case 590: // OpenPPT
                send(50, ppt(1));
                break;
            case 591: // SwitchPPTPage: pages count from 1; -1 asks for the current page
                if (intOf(params, "switchPPTIndex") >= 1) {
                    pptPage = Math.min(pptPages, intOf(params, "switchPPTIndex"));
                }
                send(50, ppt(1));
                break;
            case 593: // PrePPTStep
                pptPage = Math.max(1, pptPage - 1);
                send(50, ppt(1));
                break;
            case 594: // NextPPTStep
                if (pptPage == pptPages) {
                    send(50, ppt(2));
                } else {
                    pptPage++;
                    send(50, ppt(1));
                }
                break;
            case 7: // OpenWorkWindow: asked first, then opened with the works of each question
                if (params.has("Request")) {
                    send(4, mutual(1));
                } else {
                    send(20, works());
                }
                break;
            case 3: // ZoomInWriting
                zoomed = params.has("SelectedStudentId") ? params.get("SelectedStudentId").getAsString() : null;
                break;
            case 571: // LeftNavigate: the previous or next handed-in work of the question
            case 572: // RightNavigate
                if (zoomed != null && !questions.isEmpty()) {
                    List<String> works = handedIn();
                    int at = works.indexOf(zoomed) + (command == 571 ? works.size() - 1 : 1);
                    zoomed = works.get(at % works.size());
                }
                break;
            case 570: // MapToBoard: the enlarged work becomes a board page
                if (zoomed != null) {
                    boardIds.add("board-" + (boardIds.size() + 1));
                    currentBoard = boardIds.size() - 1;
                    zoomed = null;
                    send(10, board(currentBoard));
                }
                break;
            case 553: // CloseWindow
                zoomed = null;
                break;
            case 580: // OpenStudentAnswer: asked first, then opened ready to start
                if (params.has("Response")) {
                    send(130, answer(1));
                } else {
                    send(4, mutual(3));
                }
                break;
            case 153: // StartUniqueView: asked first, then started, then the fastest pupil
            case 110: // StartStudentScreenMonitor
                if (params.has("Request")) {
                    send(4, mutual(command == 153 ? 2 : 7));
                } else if (command == 153) {
                    send(30, selected(students.get(0).get("sId")));
                }
                break;
            case 550: // OpenPickPerson
                pickOpen = true;
                break;
            case 552: // ClosePickPerson
                pickOpen = false;
                break;
            case 551: // StartPick: in the open pick window
                if (pickOpen) {
                    picked = students.get((int) (System.nanoTime() % students.size())).get("sId");
                    send(120, selected(picked));
                }
                break;
            case 520: // OpenCountdownTimer: tells when the time is up
                final long millis = 1000L * (3600L * intOf(params, "Hour") + 60L * intOf(params, "Min") + intOf(params, "Sec"));
                pool.execute(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(millis);
                            send(60, null);
                        } catch (Exception e) {
                            // stopped
                        }
                    }
                });
                break;
            case 500: // OpenGroupAwards
                send(100, awards());
                break;
            case 501: // AddOneGroup
                groupAwards.add(0);
                send(100, awards());
                break;
            case 502: // RemoveOneGroup
                if (groupAwards.size() > 2) {
                    groupAwards.remove(groupAwards.size() - 1);
                }
                send(100, awards());
                break;
            case 503: // AddAwardForSelectedGroup: the group counted from 1
            case 504: // RemoveAwardForSelectedGroup
                int group = intOf(params, "GroupIndex") - 1;
                if (group >= 0 && group < groupAwards.size()) {
                    groupAwards.set(group, Math.max(0, groupAwards.get(group) + (command == 503 ? 1 : -1)));
                }
                send(100, awards());
                break;
            case 581: // SetAnswerMode: 2 digits, 4 letters, 5 true/false
                questionType = intOf(params, "QuestionType");
                break;
            case 582: // StartStudentAnswer: a new round, its right answer not set yet
            case 585: // StudentAnswerAgain
                answerRound++;
                rightAnswers.add("");
                break;
            case 584: // SetStudentAnswer: the right answer of a round, counted from 1
                int round = intOf(params, "answerTimes");
                if (round >= 1 && round <= rightAnswers.size()) {
                    rightAnswers.set(round - 1, stringOf(params, "rightAnswer"));
                }
                break;
            case 583: // StopStudentAnswer: the pupils' answers
                send(130, answer(3));
                break;
            case 2: // StartWritingCollect: a new question takes the pupils' works
                Map<String, Object> question = new LinkedHashMap<String, Object>();
                question.put("QuestionId", "q" + (questions.size() + 1));
                question.put("QuestionTitle", "第" + (questions.size() + 1) + "题");
                question.put("StudentIdList", new ArrayList<String>());
                questions.add(question);
                receivingWorks = true;
                send(20, works());
                break;
            case 4: // StopWritingCollect
                receivingWorks = false;
                send(20, works());
                break;
            case 610: // StartVideo
            case 611: // PauseVideo
            case 612: // ResumeVideo
            case 613: // StopVideo
            case 614: // MaximizeVideo
            case 615: // MinimizeVidel
                for (Map<String, Object> item : boardItems) {
                    if (item.get("selfId").equals(stringOf(params, "selfId")) && item.get("boardId").equals(stringOf(params, "boardId"))) {
                        if (command <= 613) {
                            item.put("playerStatus", command == 611 ? 0 : command == 613 ? 2 : 1);
                        } else {
                            item.put("isFullScreen", String.valueOf(command == 614));
                        }
                    }
                }
                send(7, resources());
                break;
            case 400: // UploadImage: each picture becomes a board page
                int first = boardIds.size();
                if (params.has("ImageData")) {
                    for (JsonElement picture : params.getAsJsonArray("ImageData")) {
                        pictures.add(picture.getAsString());
                        boardIds.add("board-" + (boardIds.size() + 1));
                    }
                    currentBoard = boardIds.size() - 1;
                }
                send(10, board(first));
                break;
            case 410: // SwitchBoardIndex
                currentBoard = Math.max(0, Math.min(boardIds.size() - 1, intOf(params, "BoardIndex")));
                send(10, board(boardIds.size()));
                break;
            case 411: // RequestUpdateBoard: the board and the items on its current page
                send(10, board(0));
                send(7, resources());
                break;
            case 160: // EnlargePicture: asked first, then the picture enlarged
                if (params.has("Request")) {
                    send(4, mutual(9));
                } else {
                    enlarged = stringOf(params, "selfId");
                }
                break;
            case 161: // StopPictureBrowse
                enlarged = null;
                break;
            case 700: // StartLiveStream
                liveSize = new int[] { intOf(params, "width"), intOf(params, "height") };
                break;
            case 701: // EndLiveStream
                liveSize = null;
                break;
            default:
                break;
        }
    }

    private Map<String, Object> filePorts() {
        Map<String, Object> ports = new LinkedHashMap<String, Object>();
        ports.put("bigFileListenPort", videoServer.getLocalPort());
        ports.put("multiBigFileListenPort", fileServer.getLocalPort());
        ports.put("liveStreamName", "stream");
        ports.put("liveServerPort", "1935");
        ports.put("liveApplicationName", "live");
        return ports;
    }

    private Map<String, Object> classDetail() {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("interactiveId", interactiveId);
        info.put("maxClientCount", 60);
        info.put("StudentInfoList", students);
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("ClassDetailedInfo", info);
        return detail;
    }

    /** The board with its pages from the given index on as added pages. */
    private Map<String, Object> board(int from) {
        List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
        for (int i = from; i < boardIds.size(); i++) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("index", i);
            item.put("boardId", boardIds.get(i));
            added.add(item);
        }
        Map<String, Object> board = new LinkedHashMap<String, Object>();
        board.put("currentBoardIndex", currentBoard);
        board.put("boardCount", boardIds.size());
        board.put("currentBoardId", boardIds.get(currentBoard));
        board.put("addList", added);
        board.put("modifyList", new ArrayList<Object>());
        board.put("deleteIdList", new ArrayList<Object>());
        return board;
    }

    private Map<String, Object> ppt(int status) {
        Map<String, Object> ppt = new LinkedHashMap<String, Object>();
        ppt.put("PageSum", pptPages);
        ppt.put("CurrentPageIndex", pptPage);
        ppt.put("IsHaveActivePPT", status);
        return ppt;
    }

    /** The quiz in a state: 1 ready, 2 started, 3 stopped with the answers of each round. */
    private Map<String, Object> answer(int state) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("AnswerState", state);
        answer.put("QuestionTypes", questionType);
        answer.put("AnswerSumTimes", answerRound);
        answer.put("CurrentAnswerTimes", answerRound);
        answer.put("OptionCount", 4);
        answer.put("RightAnswerList", new ArrayList<String>(rightAnswers));
        return answer;
    }

    private Map<String, Object> mutual(int module) {
        Map<String, Object> mutual = new LinkedHashMap<String, Object>();
        mutual.put("IsMutual", false);
        mutual.put("RunningModule", 0);
        mutual.put("ToStartModule", module);
        return mutual;
    }

    private Map<String, Object> selected(String studentId) {
        Map<String, Object> selected = new LinkedHashMap<String, Object>();
        selected.put("SelectedStudentId", studentId);
        return selected;
    }

    private Map<String, Object> awards() {
        Map<String, Object> awards = new LinkedHashMap<String, Object>();
        awards.put("GroupAwardsList", new ArrayList<Integer>(groupAwards));
        awards.put("MinGroupCount", 2);
        return awards;
    }

    private Map<String, Object> works() {
        Map<String, Object> works = new LinkedHashMap<String, Object>();
        works.put("CurrentQuestionIndex", Math.max(0, questions.size() - 1));
        works.put("QuestionSum", questions.size());
        works.put("CurrentQuestionReceiveStatus", receivingWorks);
        works.put("WorkDataModel", questions);
        return works;
    }

    /** The pupils who handed in a work for the last question. */
    @SuppressWarnings("unchecked")
    private List<String> handedIn() {
        return (List<String>) questions.get(questions.size() - 1).get("StudentIdList");
    }

    /** The items on the current board page. */
    private Map<String, Object> resources() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> item : boardItems) {
            if (item.get("boardId").equals(boardIds.get(currentBoard))) {
                items.add(item);
            }
        }
        Map<String, Object> resources = new LinkedHashMap<String, Object>();
        resources.put("designItemModelList", items);
        return resources;
    }

    /** A received picture becomes a picture item on the current board page. */
    private synchronized void showPicture(String name) throws IOException {
        boardItems.add(boardItem("picture", 1, name));
        send(7, resources());
    }

    private synchronized void repeatResources() throws IOException {
        if (!boardItems.isEmpty()) {
            send(7, resources());
        }
    }

    // ------------------------------------------------------------------ file ports

    /**
     * Frames of a 2-byte header, a 4-byte length and the payload: 1 a command, 2 a block. After a
     * 902 (the files announced, each with its fid) a block starts with its file's fid and position.
     */
    private void serveFile(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        String name = null;
        int size = 0;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        Map<Integer, JsonObject> announced = new LinkedHashMap<Integer, JsonObject>();
        Map<Integer, ByteArrayOutputStream> parts = new LinkedHashMap<Integer, ByteArrayOutputStream>();
        while (running) {
            byte[] head = new byte[2];
            byte[] length = new byte[4];
            try {
                in.readFully(head);
            } catch (IOException e) {
                return;
            }
            in.readFully(length);
            byte[] data = new byte[toInt(length)];
            in.readFully(data);
            if (head[0] == 1) {
                boolean encrypted = data.length > 0 && data[0] != '{';
                if (encrypted) {
                    data = des(Cipher.DECRYPT_MODE, data);
                }
                JsonObject command = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
                commands.add(command);
                if (command.get("command").getAsInt() == 902) {
                    // none of the files is held yet: each is to come from position 0
                    for (JsonElement file : command.getAsJsonArray("params")) {
                        JsonObject info = file.getAsJsonObject();
                        info.addProperty("filePos", 0);
                        announced.put(info.get("fid").getAsInt(), info);
                        parts.put(info.get("fid").getAsInt(), new ByteArrayOutputStream());
                    }
                    byte[] answer = command.toString().getBytes(StandardCharsets.UTF_8);
                    answer(socket, encrypted ? des(Cipher.ENCRYPT_MODE, answer) : answer);
                    continue;
                }
                JsonObject info = command.getAsJsonObject("params");
                name = info.has("fileName") ? info.get("fileName").getAsString() : "file";
                size = info.has("fileSize") ? info.get("fileSize").getAsInt() : 0;
                if (command.get("command").getAsInt() == 901 || size == 0) {
                    files.put(name, (info.has("url") ? info.get("url").getAsString() : "").getBytes(StandardCharsets.UTF_8));
                    answerFile(socket, "000000", "已在白板打开", size);
                }
            } else if (!announced.isEmpty()) {
                int fid = toInt(new byte[] { data[0], data[1], data[2], data[3] });
                JsonObject info = announced.get(fid);
                parts.get(fid).write(data, 8, data.length - 8);
                if (parts.get(fid).size() >= info.get("fileSize").getAsInt()) {
                    files.put(info.get("fileName").getAsString(), parts.get(fid).toByteArray());
                    showPicture(info.get("fileName").getAsString());
                }
                int received = 0;
                int total = 0;
                for (int each : announced.keySet()) {
                    received += parts.get(each).size();
                    total += announced.get(each).get("fileSize").getAsInt();
                }
                answerFile(socket, "000000", "已在白板打开", received, total);
            } else {
                content.write(data);
                if (content.size() >= size) {
                    files.put(name, content.toByteArray());
                    answerFile(socket, "000000", "已在白板打开", size);
                }
            }
        }
    }

    private void answerFile(Socket socket, String result, String message, int size) throws IOException {
        answerFile(socket, result, message, size, size);
    }

    private void answerFile(Socket socket, String result, String message, int current, int total) throws IOException {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("currentSize", current);
        data.put("totalSize", total);
        data.put("IsFinish", current >= total);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result", result);
        answer.put("resultMsg", message);
        answer.put("data", data);
        answer(socket, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** An answer on a file port: a 2-byte header, the length and the bytes. */
    private void answer(Socket socket, byte[] bytes) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(new byte[] { 1, 0 });
        out.write(intLE(bytes.length));
        out.write(bytes);
        out.flush();
    }

    /** A video: a length-framed SendVideoInfo command (DES "KEY00000"/"IV000000"), then its blocks. */
    private void serveVideo(Socket socket) throws Exception {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] length = new byte[4];
        in.readFully(length);
        byte[] data = new byte[toInt(length)];
        in.readFully(data);
        if (usesDes()) {
            data = des(Cipher.DECRYPT_MODE, data, "KEY00000", "IV000000");
        }
        JsonObject command = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        commands.add(command);
        JsonObject info = command.getAsJsonObject("params");
        int total = info.get("totalByteCount").getAsInt();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        while (content.size() < total) {
            in.readFully(length);
            byte[] block = new byte[toInt(length)];
            in.readFully(block);
            content.write(block);
        }
        files.put(info.get("fileName").getAsString(), content.toByteArray());
    }

    // ------------------------------------------------------------------ plumbing

    private interface Session {
        void run(Socket socket) throws Exception;
    }

    private ServerSocket listen() throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(loopback, 0));
        return server;
    }

    private void accept(final ServerSocket server, final Session session) {
        pool.execute(new Runnable() {
            public void run() {
                while (running) {
                    try {
                        final Socket socket = server.accept();
                        pool.execute(new Runnable() {
                            public void run() {
                                try {
                                    session.run(socket);
                                } catch (Exception e) {
                                    // the phone closed the connection
                                } finally {
                                    closeQuietly(socket);
                                }
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    /** The phone encrypts when the teacher version is above 1.7.0, as SocketUtils decides. */
    private boolean usesDes() {
        String[] threshold = "1.7.0".split("\\.");
        String[] version = teacherSoftwareVersion.split("\\.");
        for (int i = 0; i < Math.min(threshold.length, version.length); i++) {
            int a = Integer.parseInt(version[i]);
            int b = Integer.parseInt(threshold[i]);
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static byte[] des(int mode, byte[] data) throws IOException {
        return des(mode, data, DES_KEY, DES_IV);
    }

    private static byte[] des(int mode, byte[] data, String key, String iv) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes())),
                    new IvParameterSpec(iv.getBytes()));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static int intOf(JsonObject params, String name) {
        return params.has(name) ? params.get(name).getAsInt() : 0;
    }

    private static String stringOf(JsonObject params, String name) {
        return params.has(name) ? params.get(name).getAsString() : "";
    }

    private static byte[] intLE(int value) {
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    private static int toInt(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }
}
