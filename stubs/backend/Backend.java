/*
 * Stand-in for the app's servers (the hosts that net.cylalix.app.eyu.utils.HttpActions and
 * com.cylalix.app.utils.HttpActions name), which cannot be had: one small HTTP server on this machine
 * that keeps its data (seeded from stubs/backend/seed.json) and answers each endpoint that the app
 * calls from that data. The app reaches it through the setting -Deyu.server=http://127.0.0.1:PORT.
 * Each part registers its endpoints in a file of its own (see register()).
 * Run alone (port 18080): mvn -q compile exec:java -Dexec.mainClass=backend.Backend
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** One endpoint: returns a String (sent as is), byte[] (sent as a file) or an object sent as JSON. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store = new Store();
    private final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private HttpServer server;

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the seed data and every part's endpoints. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.store.load(new File(System.getProperty("eyu.backend.seed", "stubs/backend/seed.json")));
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.register();
        backend.server.createContext("/", backend::serve);
        backend.server.setExecutor(Executors.newCachedThreadPool());
        backend.server.start();
        return backend;
    }

    /** Each part's endpoints, in a file of its own. */
    private void register() throws IOException {
        AccountEndpoints.register(this);
        EduCloudEndpoints.register(this);
        HdcourseEndpoints.register(this);
        MessagingEndpoints.register(this);
        HomeworkEndpoints.register(this);
        AppsEndpoints.register(this);
        SettingsEndpoints.register(this);
        ContactsEndpoints.register(this);
        ResourcesEndpoints.register(this);
        ArchivesEndpoints.register(this);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Backend stand-in at " + backend.url() + " (run the app with -Deyu.server=" + backend.url() + ")");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Answers requests to path (no host; e.g. "/edu_messenger/dataService/mockLogin.action"); a path ending in "*" is a prefix.
     * A path may name the "r" parameter of the portal-style calls: "/index.php?r=openapi/token/getAccessToken".
     */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** Keeps uploaded bytes and returns the URL that serves them back. */
    public synchronized String saveFile(String name, byte[] data) {
        String key = store.newId() + "/" + name.replaceAll("[^\\w.\\-]", "_");
        files.put(key, data);
        return url() + "/files/" + key;
    }

    /** Serves each row of a seeded table whose bytes lie in stubs/backend/files (ID.EXT) like an upload, its URL under urlKey. */
    void serveSeededFiles(String table, String idKey, String extKey, String urlKey) throws IOException {
        for (Map<String, Object> row : store.table(table)) {
            File file = new File("stubs/backend/files/" + row.get(idKey) + "." + row.get(extKey));
            if (file.exists()) {
                row.put(urlKey, saveFile(String.valueOf(row.get("fileName")), Files.readAllBytes(file.toPath())));
            }
        }
    }

    public synchronized byte[] file(String url) {
        int i = url.indexOf("/files/");
        return i < 0 ? null : files.get(url.substring(i + 7));
    }

    private Endpoint find(String path) {
        Endpoint endpoint = routes.get(path);
        for (Map.Entry<String, Endpoint> e : routes.entrySet()) {
            String key = e.getKey();
            if (endpoint == null && key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))) {
                endpoint = e.getValue();
            }
        }
        return endpoint;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("//+", "/");
        byte[] out;
        int status = HttpURLConnection.HTTP_OK;
        String type = "application/json; charset=utf-8";
        Request request = null;
        try {
            request = new Request(exchange, path);
            Object result;
            if (path.startsWith("/files/")) {
                result = file(path);
            } else {
                Endpoint endpoint = request.param("r") == null ? null : find(path + "?r=" + request.param("r"));
                endpoint = endpoint == null ? find(path) : endpoint;
                result = endpoint == null ? null : endpoint.handle(request);
            }
            if (result == null) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                out = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            } else if (result instanceof byte[]) {
                out = (byte[]) result;
                type = "application/octet-stream";
            } else if (result instanceof String) {
                String text = (String) result;
                out = text.getBytes(StandardCharsets.UTF_8);
                if (!text.startsWith("{") && !text.startsWith("[")) {
                    type = "text/html; charset=utf-8";
                }
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        if (request != null) {
            for (Map.Entry<String, String> h : request.responseHeaders.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
        }
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    /** A request: query, form and multipart fields in one map, uploaded files, the raw body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        public final Map<String, String> fileNames = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public final byte[] body;
        /** Headers an endpoint adds to its answer. */
        public final Map<String, String> responseHeaders = new HashMap<String, String>();

        Request(HttpExchange exchange, String path) throws IOException {
            this.method = exchange.getRequestMethod();
            this.path = path;
            for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            this.body = readAll(exchange.getRequestBody());
            parseForm(exchange.getRequestURI().getRawQuery());
            String contentType = headers.containsKey("content-type") ? headers.get("content-type") : "";
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", ""));
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null ? fallback : value;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; an empty object when it is empty or another JSON value. */
        public JsonObject json() {
            JsonElement element = JsonParser.parseString(text());
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } else if (eq < 0 && !pair.isEmpty()) {
                    params.put(URLDecoder.decode(pair, "UTF-8"), "");
                }
            }
        }

        private void parseMultipart(String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            List<Integer> starts = new ArrayList<Integer>();
            for (int i = 0; i <= body.length - delimiter.length; i++) {
                int j = 0;
                while (j < delimiter.length && body[i + j] == delimiter[j]) {
                    j++;
                }
                if (j == delimiter.length) {
                    starts.add(i);
                }
            }
            for (int k = 0; k + 1 < starts.size(); k++) {
                int from = starts.get(k) + delimiter.length + 2;
                int to = starts.get(k + 1) - 2;
                String part = new String(body, from, Math.max(0, to - from), StandardCharsets.ISO_8859_1);
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                byte[] data = new byte[to - from - split - 4];
                System.arraycopy(body, from + split + 4, data, 0, data.length);
                if (fileName != null) {
                    name = files.containsKey(name) ? name + "#" + files.size() : name;
                    files.put(name, data);
                    fileNames.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                } else if (name != null) {
                    params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
        }

        private static String attribute(String head, String name) {
            int i = head.indexOf(" " + name + "=\"");
            if (i < 0) {
                i = head.indexOf(";" + name + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int from = i + name.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The server's data: named tables of rows, seeded from a JSON file of {"table": [rows]}. */
    public static class Store {
        private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
        private long nextId = 1000;

        @SuppressWarnings("unchecked")
        synchronized void load(File seed) throws IOException {
            if (!seed.exists()) {
                return;
            }
            Map<String, List<Map<String, Object>>> data = GSON.fromJson(
                    new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), Map.class);
            for (Map.Entry<String, List<Map<String, Object>>> e : data.entrySet()) {
                table(e.getKey()).addAll(e.getValue());
                for (Map<String, Object> row : e.getValue()) {
                    skipIds(row);
                }
            }
        }

        /** New ids come after every id of the seed, in whatever table, so that no new row shares a seeded row's number. */
        private void skipIds(Map<String, Object> row) {
            for (Map.Entry<String, Object> field : row.entrySet()) {
                String value = String.valueOf(field.getValue()).replaceAll("\\.0$", "");
                if (field.getKey().toLowerCase().endsWith("id") && value.matches("\\d{1,9}")) {
                    nextId = Math.max(nextId, Long.parseLong(value) + 1);
                }
            }
        }

        public synchronized List<Map<String, Object>> table(String name) {
            List<Map<String, Object>> rows = tables.get(name);
            if (rows == null) {
                rows = new ArrayList<Map<String, Object>>();
                tables.put(name, rows);
            }
            return rows;
        }

        public synchronized String newId() {
            return String.valueOf(nextId++);
        }

        /** Adds a row, giving it an "id" when it has none. */
        public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
            if (!row.containsKey("id")) {
                row.put("id", newId());
            }
            table(table).add(row);
            return row;
        }

        public synchronized Map<String, Object> find(String table, String key, Object value) {
            List<Map<String, Object>> rows = where(table, key, value);
            return rows.isEmpty() ? null : rows.get(0);
        }

        public synchronized List<Map<String, Object>> where(String table, String key, Object value) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> row : table(table)) {
                if (value != null && String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** A row or answer built inline: Backend.map("k", v, "k2", v2). */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
