// Stands in for the scanner library's lookup servers (rest/api3.do, go/rgn/...): answers computed from seed.json's "kaka" product table.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * GET rest/api3.do?api=&amp;v=&amp;data={json} answers {"api","v","ret":["CODE::message"],"data"}: the bar-code lookup
 * (mtop.etao.kaka.barcode4tb.search) and the URL check (mtop.etao.dbarcode.search). POST go/rgn/kaka/whitelist.php
 * gives the white hosts, one a line, and go/rgn/iphone/taobao_huoyan_msg.php the library's message, as plain text.
 */
final class KakaApi {
    /** A product; resultCode 2 means its entry is being updated. Prices are text ending in their unit, absent when unknown. */
    static class Product { String barcode = "", title, keyword, pic, online, offline; int resultCode; }

    private static class Table {
        List<Product> products = new ArrayList<>();
        List<String> blackHosts = new ArrayList<>(), whiteHosts = new ArrayList<>();
        String message = "";
    }

    private static class Seed { Table kaka = new Table(); }

    private final Db db;
    private final Table table;

    KakaApi(Db db) {
        this.db = db;
        try {
            InputStream in = Db.class.getResourceAsStream("seed.json");
            if (in == null) in = Files.newInputStream(new File("stubs/server/backend/seed.json").toPath());
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                table = BackendServer.GSON.fromJson(r, Seed.class).kaka;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    boolean serves(String path) {
        return path.endsWith("/rest/api3.do") || path.endsWith("/go/rgn/kaka/whitelist.php") || path.endsWith("/go/rgn/iphone/taobao_huoyan_msg.php");
    }

    void handle(HttpExchange x, String path, Map<String, String> q) throws IOException {
        if (path.endsWith("/rest/api3.do")) {
            BackendServer.send(x, 200, "application/json;charset=UTF-8", BackendServer.GSON.toJson(answer(q)).getBytes(StandardCharsets.UTF_8));
        } else {
            String text = path.endsWith("/whitelist.php") ? String.join("\n", table.whiteHosts) : table.message;
            BackendServer.send(x, 200, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(Map<String, String> q) {
        String api = q.getOrDefault("api", ""), ret = "SUCCESS::调用成功";
        JsonObject data = new JsonObject();
        try {
            JsonObject d = JsonParser.parseString(q.getOrDefault("data", "{}")).getAsJsonObject();
            String content = d.has("content") ? d.get("content").getAsString().trim() : "";
            if (!api.equals("mtop.etao.kaka.barcode4tb.search") && !api.equals("mtop.etao.dbarcode.search")) ret = "FAIL_API_NOT_FOUND::接口不存在";
            else if (content.isEmpty()) ret = "FAIL_BIZ_PARAM_ERROR::扫描内容为空";
            else data = api.equals("mtop.etao.dbarcode.search") ? verdict(content) : product(content);
        } catch (RuntimeException e) {
            ret = "FAIL_BIZ_PARAM_ERROR::参数错误";
        }
        JsonArray r = new JsonArray();
        r.add(ret);
        return BackendServer.obj("api", api, "v", q.getOrDefault("v", ""), "ret", r, "data", data);
    }

    /** The table's product for a code as the scanner sends it; an unknown code gets resultCode 0 and no keyword. */
    private JsonObject product(String code) {
        for (Product p : table.products) {
            if (!sent(p.barcode).equals(sent(code))) continue;
            return BackendServer.obj("resultCode", p.resultCode, "barcode", p.barcode, "title", p.title, "keyword", p.keyword,
                    "pic", p.pic == null ? null : db.img(p.pic), "online", p.online, "offline", p.offline);
        }
        return BackendServer.obj("resultCode", 0, "barcode", code);
    }

    /** A 13- or 8-digit code loses its leading 0 before the scanner sends it. */
    private static String sent(String code) {
        return (code.length() == 13 || code.length() == 8) && code.startsWith("0") ? code.substring(1) : code;
    }

    /** Whether the URL's host, or a domain above it, is on the black or the white list. */
    private JsonObject verdict(String url) {
        String host = URI.create(url).getHost();
        host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        return BackendServer.obj("urlBlack", listed(host, table.blackHosts), "urlWhite", listed(host, table.whiteHosts));
    }

    private static boolean listed(String host, List<String> hosts) {
        for (String h : hosts) if (host.equals(h) || host.endsWith("." + h)) return true;
        return false;
    }
}
