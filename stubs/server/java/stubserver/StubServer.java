// Stand-in for the app's backend (not the real one): an in-memory HTTP server that answers
// /clientapi/NAME.php on any host with {"msg":{"code":1,"text":"..."},"data":...}.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    /** One endpoint: returns the reply's data, or throws a Refused. */
    public interface Endpoint {
        Object handle(Store s, Req r);
    }

    /** A refusal: sent as msg{code,text}. */
    public static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    public static Refused refuse(String text) {
        return new Refused(0, text);
    }

    /** A refusal with another code (-1: no more data). */
    public static Refused refuse(int code, String text) {
        return new Refused(code, text);
    }

    /** The request's fields (query string and form body). */
    public static class Req {
        final Map<String, String> fields = new LinkedHashMap<>();
        final String base;

        Req(String base) {
            this.base = base;
        }

        /** The field, or "" when not sent. */
        public String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v.trim();
        }

        /** The field; refused when missing or empty. */
        public String need(String name) {
            String v = get(name);
            if (v.isEmpty()) throw refuse("缺少参数: " + name);
            return v;
        }

        /** An absolute URL on this server for a path such as /upload/x.jpg. */
        public String url(String path) {
            return base + path;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Store store;
    private final HttpServer http;
    boolean log;

    /** Starts on the port (0 = a free one) with the given data. */
    public StubServer(int port, Store store) throws IOException {
        this.store = store;
        // 每个业务区一行
        Account.register(this);
        Homes.register(this);
        Crm.register(this);
        Classes.register(this);
        Points.register(this);
        Notices.register(this);
        Zone.register(this);
        Sdk.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public void on(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** Starts on the port (0 = a free one) with the data of stubs/server/data.json (or -Dstubserver.data). */
    public static StubServer start(int port) throws IOException {
        Store store = Store.load(Paths.get(System.getProperty("stubserver.data", "stubs/server/data.json")));
        return new StubServer(port, store);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/upload/")) {
            byte[] file;
            synchronized (store) {
                file = store.files.get(path);
            }
            // Every uploaded file other than an .apk is served as image/jpeg whatever its bytes
            // are. Qiniu instead serves each file with the mime type it recorded at upload.
            send(ex, file == null ? 404 : 200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", file == null ? new byte[0] : file);
            return;
        }
        // The upload body is parsed as a URL-encoded form, with the file sent Base64-encoded in a
        // field. Qiniu's form upload instead takes multipart/form-data with the file as raw bytes.
        // This handler would find no fields in a multipart body.
        if (path.equals("/") && ex.getRequestMethod().equals("POST")) { // 七牛上传（见 stubs/java 的 UploadManager）
            Req req = new Req(baseUrl());
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), req.fields);
            Object reply;
            int status = 200;
            try {
                synchronized (store) {
                    reply = Zone.upload(store, req);
                }
            } catch (Refused e) {
                status = 401;
                reply = Map.of("error", e.getMessage());
            }
            send(ex, status, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = path.startsWith("/clientapi/") ? path.substring("/clientapi/".length()) : null;
        Endpoint endpoint = name == null ? null : endpoints.get(name);
        Req req = new Req(baseUrl());
        parseForm(ex.getRequestURI().getRawQuery(), req.fields);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), req.fields);

        Map<String, Object> msg = new LinkedHashMap<>();
        Map<String, Object> reply = new LinkedHashMap<>();
        int status = 200;
        Object data = null;
        if (endpoint == null) {
            status = 404;
            msg.put("code", 0);
            msg.put("text", "stand-in server has no " + path);
        } else {
            try {
                synchronized (store) {
                    data = endpoint.handle(store, req);
                }
                msg.put("code", 1);
                msg.put("text", "操作成功");
            } catch (Refused e) {
                msg.put("code", e.code);
                msg.put("text", e.getMessage());
            }
        }
        reply.put("msg", msg);
        reply.put("data", data == null ? new LinkedHashMap<>() : data);
        String json = GSON.toJson(reply);
        if (log) System.out.println(ex.getRequestMethod() + " " + path + " " + req.fields + " -> " + json);
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** For a person: starts on the port given (argument or -Dstubserver.port, default 8765) and runs until stopped. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8765));
        server.log = true;
        System.out.println("Stand-in backend at " + server.baseUrl()
                + " (run the app with -Dsportshappy.baseUrl=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }
}
