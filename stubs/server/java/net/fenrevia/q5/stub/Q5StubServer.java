/*
 * Stand-in for the Q5 server, which is not available here. It listens on 127.0.0.1 on a free port, keeps an
 * in-memory store seeded from stubs/server/q5-seed.json and answers the endpoints the app calls, in the shapes of
 * the app's beans: every reply is {code, msg, traceId, data} (code "0" = success), computed from the store and the
 * request. Every call but log-in must carry a live token in the `token` header, built as ApiClient.signParams does.
 */
package net.fenrevia.q5.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Q5StubServer {

    /** A refused call: its code and message reach the app in the reply. */
    public static class Refused extends RuntimeException {
        final String code;

        public Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One call: the signed-in user (null before log-in), the query, the JSON body and the body's bytes. */
    public static class Call {
        public JSONObject user;
        public final Map<String, String> query = new LinkedHashMap<>();
        public JSONObject body = new JSONObject();
        public byte[] bytes;

        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : body.getString(name);
        }
    }

    public interface Handler {
        Object handle(Call call);
    }

    /** A reply sent as it is (a downloaded file, an upload target's empty 204), not in the JSON envelope. */
    public static class Raw {
        final int status;
        final byte[] bytes;

        public Raw(int status, byte[] bytes) {
            this.status = status;
            this.bytes = bytes;
        }
    }

    public static final String CODE_OK = "0";
    public static final String CODE_FAIL = "500";
    public static final String CODE_TOKEN = "401";

    public final JSONObject store;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final HttpServer http;

    public Q5StubServer(File seed) throws IOException {
        store = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        Account.register(this);
        Pickup.register(this);
        Warehouse.register(this);
        Delivery.register(this);
        PasswordForgot.register(this);
        Card.register(this);
        MainScreen.register(this);
        Notices.register(this);
        Orders.register(this);
        Printing.register(this);
        Waybills.register(this);
        Members.register(this);
        Channels.register(this);
        Quotes.register(this);
    }

    /** Starts the stand-in on a free port of 127.0.0.1; returns its base URL. */
    public static Q5StubServer start() throws IOException {
        Q5StubServer server = new Q5StubServer(new File(System.getProperty("q5.stub.seed", "stubs/server/q5-seed.json")));
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler for "METHOD /path"; open ones need no token. */
    public void on(String method, String path, Handler handler) {
        handlers.put(method + " " + path, handler);
    }

    public void open(String method, String path, Handler handler) {
        handlers.put("OPEN " + method + " " + path, handler);
    }

    public String newSession(JSONObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        return token;
    }

    /** The handler of a path with {name} segments (their values go into the call's query), or null. */
    private Handler matchPattern(String prefix, String path, Call call) {
        String[] parts = path.split("/");
        for (Map.Entry<String, Handler> e : handlers.entrySet()) {
            String key = e.getKey();
            if (!key.startsWith(prefix) || !key.contains("{")) continue;
            String[] pat = key.substring(prefix.length()).split("/");
            if (pat.length != parts.length) continue;
            Map<String, String> vars = new LinkedHashMap<>();
            boolean ok = true;
            for (int i = 0; i < pat.length && ok; i++) {
                if (pat[i].startsWith("{") && pat[i].endsWith("}")) vars.put(pat[i].substring(1, pat[i].length() - 1), parts[i]);
                else ok = pat[i].equals(parts[i]);
            }
            if (ok) {
                call.query.putAll(vars);
                return e.getValue();
            }
        }
        return null;
    }

    /** Rows of a store table whose field equals the value. */
    public JSONObject find(String table, String field, Object value) {
        for (Object row : table(table)) {
            JSONObject r = (JSONObject) row;
            if (value != null && String.valueOf(value).equals(r.getString(field))) return r;
        }
        return null;
    }

    public JSONArray table(String name) {
        JSONArray rows = store.getJSONArray(name);
        if (rows == null) {
            rows = new JSONArray();
            store.put(name, rows);
        }
        return rows;
    }

    /** The session token inside the app's `token` header (Base64 of the request base, with a/c/x/M swapped). */
    static String sessionToken(String header) {
        if (header == null || header.isEmpty()) return null;
        String b64 = header.replace("-", "a").replace("#", "c").replace("^", "x").replace("$", "M");
        try {
            JSONObject base = JSON.parseObject(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8));
            return base.getString("token");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        JSONObject reply = new JSONObject(true);
        reply.put("traceId", UUID.randomUUID().toString());
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Call call = new Call();
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) call.query.merge(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"), (a, b) -> a + "," + b);
                }
            }
            call.bytes = ex.getRequestBody().readAllBytes();
            String body = new String(call.bytes, StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) call.body = JSON.parseObject(body);
            Handler handler = handlers.get("OPEN " + method + " " + path);
            if (handler == null) handler = matchPattern("OPEN " + method + " ", path, call);
            if (handler == null) {
                handler = handlers.get(method + " " + path);
                if (handler == null) handler = matchPattern(method + " ", path, call);
                if (handler == null) throw new Refused("404", "no such endpoint: " + method + " " + path);
                String token = sessionToken(ex.getRequestHeaders().getFirst("token"));
                call.user = token == null ? null : sessions.get(token);
                if (call.user == null) throw new Refused(CODE_TOKEN, "登录已失效，请重新登录");
            }
            Object data = handler.handle(call);
            if (data instanceof Raw) {
                Raw raw = (Raw) data;
                ex.sendResponseHeaders(raw.status, raw.status == 204 ? -1 : raw.bytes.length);
                try (OutputStream os = ex.getResponseBody()) {
                    if (raw.status != 204) os.write(raw.bytes);
                }
                return;
            }
            reply.put("code", CODE_OK);
            reply.put("msg", "success");
            reply.put("data", data);
        } catch (Refused r) {
            reply.put("code", r.code);
            reply.put("msg", r.getMessage());
        } catch (RuntimeException e) {
            reply.put("code", CODE_FAIL);
            reply.put("msg", String.valueOf(e.getMessage()));
        }
        byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
