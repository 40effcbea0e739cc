package stubs;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's own HTTP server (the enterprise config's SERVER_IP): answers the
 * endpoints the app calls under /v1/ on this machine only, from in-memory state. Every request
 * but the public discover page and the public routes (sign-in) needs the token header of a
 * session added with addSession or opened by a sign-in, else it gets 401.
 * A route is added with route(method, path, handler); a path segment written {name} matches any
 * one segment and is read back with Call.params.
 */
public class AppServer {
    public interface Handler {
        Reply handle(Call call) throws IOException;
    }

    /** One request: path without the /v1/ prefix, query, {name} segments, the session's uid. */
    public static final class Call {
        public final String method;
        public final String path;
        public final String uid;
        public final Map<String, String> query;
        public final Map<String, String> params;
        public final String contentType;
        public final byte[] body;

        Call(String method, String path, String uid, Map<String, String> query, Map<String, String> params,
             String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.uid = uid;
            this.query = query;
            this.params = params;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public static final class Reply {
        final int status;
        final byte[] body;
        String contentType = "application/json; charset=utf-8";

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        static Reply html(String page) {
            Reply reply = new Reply(200, page.getBytes(StandardCharsets.UTF_8));
            reply.contentType = "text/html; charset=utf-8";
            return reply;
        }

        public static Reply json(int status, Object value) {
            return new Reply(status, JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply error(int status, String msg) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("status", status);
            body.put("msg", msg);
            return json(status, body);
        }
    }

    private final HttpServer server;
    /** The call endpoints (rtc/config, rtc/p2p/*). */
    public final RtcCalls rtc;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    /** Routes answered without a session (sign-in). */
    private final Set<String> publicRoutes = ConcurrentHashMap.newKeySet();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Upload ids handed out by file/upload, with the stored path each one is for. */
    private final Map<String, String> pendingUploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Posts, likes, comments, notifications and profiles (routes moments/...). */
    public final Moments moments;
    /** Red packets and wallets (routes redpackets/..., wallet, wallet/ledgers). */
    public final RedPackets redPackets;
    /** Accounts and sign-in (routes user/login, user/current). */
    public final Accounts accounts;

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        route("GET", "file/upload", this::uploadUrl);
        route("POST", "file/upload/{id}", this::storeUpload);
        moments = new Moments(this);
        rtc = new RtcCalls(this);
        redPackets = new RedPackets(this);
        accounts = new Accounts(this);
        server.start();
    }

    /** Adds or replaces a route; returns the handler it replaces, or null. */
    public Handler route(String method, String path, Handler handler) {
        return routes.put(method + " " + path, handler);
    }

    /** A route that answers without a session; its Call has a null uid. */
    public void publicRoute(String method, String path, Handler handler) {
        route(method, path, handler);
        publicRoutes.add(method + " " + path);
    }

    /** A logged-in account: requests carrying this token act for uid. */
    public void addSession(String token, String uid) {
        sessions.put(token, uid);
    }

    public void removeSession(String token) {
        sessions.remove(token);
    }

    /** The stored file at a path answered by an upload, or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    /** The base address to give the app as SERVER_IP. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    /**
     * The IM server address a sign-in hands out. The IM SDK stand-in works in process and dials
     * nothing, so this only tells the app that the account's IM is configured.
     */
    public String imAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private Reply uploadUrl(Call call) {
        String type = call.query.get("type");
        String path = call.query.get("path");
        if (type == null || type.isEmpty() || path == null || path.isEmpty()) {
            return Reply.error(400, "type and path are required");
        }
        String id = UUID.randomUUID().toString();
        pendingUploads.put(id, type + (path.startsWith("/") ? path : "/" + path));
        return Reply.json(200, Collections.singletonMap("url", url() + "file/upload/" + id));
    }

    private Reply storeUpload(Call call) {
        String path = pendingUploads.remove(call.params.get("id"));
        if (path == null) {
            return Reply.error(404, "unknown upload");
        }
        byte[] file = Multipart.part(call.contentType, call.body, "file");
        if (file == null) {
            return Reply.error(400, "no file part");
        }
        files.put(path, file);
        return Reply.json(200, Collections.singletonMap("path", path));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException e) {
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String fullPath = exchange.getRequestURI().getPath();
        if (!fullPath.startsWith("/v1/")) {
            return Reply.error(404, "not found");
        }
        String path = fullPath.substring(4);
        String method = exchange.getRequestMethod();
        // The home's discover tab: a public page the WebView loads without the token header.
        if (method.equals("GET") && path.equals("discover")) {
            return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>发现</title></head>"
                    + "<body><h1>发现</h1></body></html>");
        }
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            Map<String, String> params = match(route.getKey(), method + " " + path);
            if (params == null) continue;
            String token = exchange.getRequestHeaders().getFirst("token");
            String uid = token == null ? null : sessions.get(token);
            if (uid == null && !publicRoutes.contains(route.getKey())) {
                return Reply.error(401, "请重新登录");
            }
            return route.getValue().handle(new Call(method, path, uid, query(exchange.getRequestURI().getRawQuery()),
                    params, exchange.getRequestHeaders().getFirst("Content-Type"), body));
        }
        return Reply.error(404, "not found");
    }

    /** The {name} values when "METHOD path" fits the route, else null. */
    private static Map<String, String> match(String route, String request) {
        String[] want = route.split("/");
        String[] got = request.split("/");
        if (want.length != got.length) return null;
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].startsWith("{") && want[i].endsWith("}")) {
                params.put(want[i].substring(1, want[i].length() - 1), got[i]);
            } else if (!want[i].equals(got[i])) {
                return null;
            }
        }
        return params;
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Reads one named part out of a multipart/form-data body. */
    static final class Multipart {
        static byte[] part(String contentType, byte[] body, String name) {
            if (contentType == null || !contentType.contains("boundary=")) return null;
            byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                    .getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                int next = indexOf(body, delimiter, headersStart);
                if (headersEnd < 0 || next < 0) return null;
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                if (headers.contains("name=\"" + name + "\"")) {
                    byte[] data = new byte[next - 2 - (headersEnd + 4)];
                    System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                    return data;
                }
                start = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
