// Stands in for the app's backend service (hpf-open-api): an HTTP server on localhost answering the app's API from in-memory state.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves every API path under /hpf-open-api/ and /open-api/ (jsonStr in the form body or the query), placeholder
 * and uploaded images under /img/, and the stand-ins for the SMS gateway and the payment service under /stub/.
 */
public final class BackendServer {
    /** One API endpoint: returns the envelope's data, or throws Fail. */
    interface Api {
        Object call(Req r);
    }

    /** A refused request: statusCode 0 with this message. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }

    /** The jsonStr fields of one request. */
    final class Req {
        final JsonObject p;

        Req(JsonObject p) {
            this.p = p;
        }

        boolean has(String k) {
            return p.has(k) && !p.get(k).isJsonNull();
        }

        String s(String k) {
            return has(k) ? (p.get(k).isJsonPrimitive() ? p.get(k).getAsString() : p.get(k).toString()).trim() : "";
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        long l(String k) {
            return (long) d(k);
        }

        int i(String k) {
            return (int) d(k);
        }

        JsonArray a(String k) {
            return has(k) && p.get(k).isJsonArray() ? p.get(k).getAsJsonArray() : new JsonArray();
        }

        /** A page of the list by pageNum and numPerPage (20 when not given). */
        JsonObject page(List<?> all) {
            return BackendServer.page(all, i("pageNum"), has("numPerPage") ? i("numPerPage") : 20);
        }

        /** The user named by userId; the loginRandCode must match where the request carries one. */
        Db.User me() {
            Db.User u = db.user(l("userId"));
            if (u == null) throw new Fail("请先登录");
            if (has("loginRandCode") && (u.loginRandCode.isEmpty() || !s("loginRandCode").equals(u.loginRandCode))) throw new Fail("登录已失效，请重新登录");
            return u;
        }
    }

    static final Gson GSON = Db.GSON;
    private static final Gson OUT = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final Db db;
    final Map<String, Api> routes = new HashMap<>();
    private final HttpServer http;
    final OrderApi orders;
    private final KakaApi kaka;

    private BackendServer(HttpServer http, Db db) {
        this.http = http;
        this.db = db;
        new UserApi(db).routes(routes);
        new ShopApi(db).routes(routes);
        orders = new OrderApi(db);
        orders.routes(routes);
        new PointsApi(db).routes(routes);
        kaka = new KakaApi(db);
    }

    /** Starts the server on localhost; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            BackendServer s = new BackendServer(h, Db.load("http://localhost:" + h.getAddress().getPort()));
            h.createContext("/", s::handle);
            h.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("backend listening on http://localhost:" + s.port() + "/hpf-open-api/");
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getRawPath(), query = x.getRequestURI().getRawQuery();
            String body = new String(readAll(x.getRequestBody()), StandardCharsets.UTF_8);
            if (path.startsWith("/img/")) {
                image(x, path.substring(5));
            } else if (path.startsWith("/stub/")) {
                stub(x, path.substring(6), form(query));
            } else if (kaka.serves(path)) {
                kaka.handle(x, path, form(query));
            } else {
                int at = path.indexOf("/hpf-open-api/"), len = 14;
                if (at < 0) {
                    at = path.indexOf("/open-api/");
                    len = 10;
                }
                if (at < 0) {
                    send(x, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String api = path.substring(at + len), json = null;
                if (query != null && query.startsWith("jsonStr={")) json = decode(query.substring(8));
                else if (form(query).containsKey("jsonStr")) json = form(query).get("jsonStr");
                if (body.startsWith("jsonStr={")) json = body.substring(8);
                else if (form(body).containsKey("jsonStr")) json = form(body).get("jsonStr");
                answer(x, decode(api), json);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            x.close();
        }
    }

    private void answer(HttpExchange x, String api, String json) throws IOException {
        JsonObject env;
        try {
            Api a = routes.get(api);
            if (a == null) throw new Fail("接口不存在");
            JsonElement p = json == null || json.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(json);
            if (!p.isJsonObject()) throw new Fail("参数错误");
            Object data;
            synchronized (db) {
                data = a.call(new Req(p.getAsJsonObject()));
            }
            env = envelope(true, "success", data);
        } catch (Fail f) {
            env = envelope(false, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            env = envelope(false, "参数错误", null);
        }
        send(x, 200, "application/json;charset=UTF-8", OUT.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject envelope(boolean ok, String message, Object data) {
        JsonObject env = new JsonObject();
        env.addProperty("statusCode", ok ? 1 : 0);
        env.addProperty("succeed", ok);
        env.addProperty("message", message);
        env.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return env;
    }

    /**
     * The stand-ins for services the app reaches outside the API: GET sms?phone= (the SMS gateway: the last code sent
     * to a phone), pay-page?orderNo= (the payment page, which never pays by itself), and the shop's and payment
     * service's own actions, which only a test calls: pay?orderNo= (the payment succeeded) and open-table?orderNo=
     * (the shop confirmed and opened the table).
     */
    private void stub(HttpExchange x, String what, Map<String, String> q) throws IOException {
        String orderNo = q.getOrDefault("orderNo", "");
        byte[] out;
        synchronized (db) {
            switch (what) {
                case "sms":
                    String code = db.lastSms.get(q.getOrDefault("phone", ""));
                    send(x, code == null ? 404 : 200, "text/plain;charset=UTF-8", String.valueOf(code).getBytes(StandardCharsets.UTF_8));
                    return;
                case "pay-page":
                    out = orders.payPage(orderNo).getBytes(StandardCharsets.UTF_8);
                    send(x, 200, "text/html;charset=UTF-8", out);
                    return;
                case "pay":
                case "open-table":
                    JsonObject env;
                    try {
                        env = envelope(true, "success", what.equals("pay") ? orders.pay(orderNo) : orders.openTable(orderNo));
                    } catch (Fail f) {
                        env = envelope(false, f.getMessage(), null);
                    }
                    send(x, 200, "application/json;charset=UTF-8", OUT.toJson(env).getBytes(StandardCharsets.UTF_8));
                    return;
                default:
                    send(x, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** An uploaded image, or a small solid-colour PNG whose colour comes from the name. */
    private void image(HttpExchange x, String name) throws IOException {
        byte[] b;
        synchronized (db) {
            b = db.images.get(name);
        }
        if (b != null) {
            send(x, 200, b.length > 1 && b[0] == (byte) 0x89 && b[1] == 'P' ? "image/png" : "image/jpeg", b);
            return;
        }
        int w = 160, h = 120, rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + w * 3];
            for (int i = 0; i < w; i++) {
                row[1 + i * 3] = (byte) (rgb >> 16);
                row[2 + i * 3] = (byte) (rgb >> 8);
                row[3 + i * 3] = (byte) rgb;
            }
            for (int i = 0; i < h; i++) z.write(row);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        send(x, 200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int4(out, data.length);
        out.write(t);
        out.write(data);
        int4(out, crc.getValue());
    }

    private static void int4(ByteArrayOutputStream out, long v) {
        out.write((int) (v >> 24));
        out.write((int) (v >> 16));
        out.write((int) (v >> 8));
        out.write((int) v);
    }

    // ---- helpers shared by the API classes ----

    /** A page of a list as the app reads it: {pageNum, numPerPage, totalPage, totalCount, dataList}. */
    static JsonObject page(List<?> all, int pageNum, int numPerPage) {
        int n = Math.max(1, numPerPage), p = Math.max(1, pageNum);
        JsonArray list = new JsonArray();
        for (int i = (p - 1) * n; i < Math.min(all.size(), p * n); i++) {
            Object o = all.get(i);
            list.add(o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o));
        }
        JsonObject j = new JsonObject();
        j.addProperty("pageNum", p);
        j.addProperty("numPerPage", n);
        j.addProperty("totalPage", (all.size() + n - 1) / n);
        j.addProperty("totalCount", all.size());
        j.add("dataList", list);
        return j;
    }

    static JsonObject obj(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return j;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) m.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }
}
