// Stand-in for the ERP web service the app talks to (not the real server): a small in-memory
// HTTP server answering the requests of ../shared/server-contract.md from seeded state.
package erpstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ErpStub {
    public static final String SERVICE_PATH = "/atserp/ws/com.ats.mobileapp.";
    public static final String ENTITY_PATH = "/atserp/org.openbravo.service.json.jsonrest/";
    public static final String BAD_LOGIN = "Invalid username or password";

    /** One endpoint: gets the parsed request, returns the whole reply body. */
    public interface Handler {
        JSONObject handle(Request r) throws Exception;
    }

    /** A parsed request; {@code user} is the authenticated seed user (null only for getAppVersion). */
    public static class Request {
        public final String method, name;
        public final boolean entity;
        public final Map<String, String> query;
        public final JSONObject body;
        public JSONObject user;

        Request(String method, String name, boolean entity, Map<String, String> query, JSONObject body) {
            this.method = method;
            this.name = name;
            this.entity = entity;
            this.query = query;
            this.body = body;
        }

        public String param(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        /** Value of {@code _where=<field>='<value>'} ('' = one quote), or null. */
        public String where(String field) {
            String w = param("_where").trim();
            String prefix = field + "='";
            if (!w.startsWith(prefix) || !w.endsWith("'") || w.length() < prefix.length() + 1) return null;
            return w.substring(prefix.length(), w.length() - 1).replace("''", "'");
        }

        public String userName() {
            return user == null ? "" : user.optString("username");
        }
    }

    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();
    private HttpServer server;

    public ErpStub(Store store) {
        this.store = store;
        UserModule.register(this);
        PartnerModule.register(this);
        CatalogueModule.register(this);
        ReminderModule.register(this);
        DocumentModule.register(this);
        PaymentModule.register(this);
        DistributionModule.register(this);
    }

    public static ErpStub start(int port) throws IOException {
        return start(port, Store.load(null));
    }

    public static ErpStub start(int port, Store store) throws IOException {
        ErpStub s = new ErpStub(store);
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::serve);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Store store() {
        return store;
    }

    /** Registers a service endpoint {@code /atserp/ws/com.ats.mobileapp.<name>} for GET or POST. */
    public void service(String method, String name, Handler h) {
        routes.put(key(method, name, false), h);
    }

    /** Registers an entity endpoint {@code /atserp/org.openbravo.service.json.jsonrest/<name>}. */
    public void entity(String method, String name, Handler h) {
        routes.put(key(method, name, true), h);
    }

    private static String key(String method, String name, boolean entity) {
        return (entity ? "E " : "S ") + method.toUpperCase() + " " + name;
    }

    private void serve(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            reply = error("Server error: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject dispatch(HttpExchange ex) throws Exception {
        URI uri = ex.getRequestURI();
        String path = uri.getRawPath() == null ? "" : decode(uri.getRawPath());
        String method = ex.getRequestMethod().toUpperCase();
        boolean entity;
        String name;
        if (path.startsWith(SERVICE_PATH)) {
            entity = false;
            name = path.substring(SERVICE_PATH.length());
        } else if (path.startsWith(ENTITY_PATH)) {
            entity = true;
            name = path.substring(ENTITY_PATH.length());
        } else {
            return error("Unknown request " + method + " " + path);
        }
        String bodyText = readAll(ex.getRequestBody()).trim();
        JSONObject body;
        try {
            body = bodyText.isEmpty() ? new JSONObject() : new JSONObject(bodyText);
        } catch (JSONException e) {
            return entity ? entityError("Body is not a JSON object") : error("Body is not a JSON object");
        }
        Request r = new Request(method, name, entity, parseQuery(uri.getRawQuery()), body);
        Handler h = routes.get(key(method, name, entity));
        if (!"getAppVersion".equals(name) || entity) {
            r.user = store.authenticate(ex.getRequestHeaders().getFirst("Authorization"));
            if (r.user == null) return entity ? entityError(BAD_LOGIN) : error(BAD_LOGIN);
        }
        if (h == null) return error("Unknown request " + method + " " + name);
        try {
            synchronized (store) {
                return h.handle(r);
            }
        } catch (Exception e) {
            String msg = e.getMessage() == null ? e.toString() : e.getMessage();
            return entity ? entityError(msg) : error(msg);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    // ---- reply helpers (§1) ----

    /** Service success: {"status":"OK","data":data,"Message":msg}. */
    public static JSONObject ok(Object data, String msg) {
        try {
            return new JSONObject().put("status", "OK").put("data", data).put("Message", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject ok(Object data) {
        return ok(data, "Success");
    }

    /** Service failure: {"status":"ERROR","Message":msg}. */
    public static JSONObject error(String msg) {
        try {
            return new JSONObject().put("status", "ERROR").put("Message", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Entity success: {"response":{"status":0,"data":rows,"startRow":0,"endRow":n-1,"totalRows":n}}. */
    public static JSONObject entityOk(JSONArray rows) {
        try {
            JSONObject resp = new JSONObject().put("status", 0).put("data", rows).put("startRow", 0)
                    .put("endRow", rows.length() - 1).put("totalRows", rows.length());
            return new JSONObject().put("response", resp);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Entity failure: {"status":-1,"response":{"status":-1,"data":[],"error":{"message":msg}}}. */
    public static JSONObject entityError(String msg) {
        try {
            JSONObject resp = new JSONObject().put("status", -1).put("data", new JSONArray())
                    .put("error", new JSONObject().put("message", msg));
            return new JSONObject().put("status", -1).put("response", resp);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Thrown by handlers to answer with that style's failure and this message. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    public static double round2(double v) {
        return new BigDecimal(Double.toString(v)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Money as a 2-decimal string, e.g. "1050.00". */
    public static String money(double v) {
        return new BigDecimal(Double.toString(v)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Today's server-local date, yyyy-MM-dd. */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** A number from a JSON value that may be a number or a numeric string; {@code def} otherwise. */
    public static double num(Object v, double def) {
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v == null) return def;
        try {
            return Double.parseDouble(v.toString().trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Store store = Store.load(args.length > 1 ? args[1] : null);
        ErpStub s = start(port, store);
        System.out.println("ERP stand-in listening on 127.0.0.1:" + s.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
        for (JSONObject u : store.users.values())
            System.out.println("  user " + u.optString("username") + " / " + u.optString("password")
                    + "  (" + u.optString("roleName") + (u.optBoolean("isoffline") ? ", offline" : "") + ")");
    }
}
