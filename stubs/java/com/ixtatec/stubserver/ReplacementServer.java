package com.ixtatec.stubserver;

import com.android.vending.billing.StorePurchases;
import com.google.gson.JsonArray;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Stands in for the app's own HTTP server (the paths ApiClient posts JSON to, gaps/app.md §5) and for the ad-offers
 * server (zlib JSON, gaps/ads.md §5.1). Plain JDK HttpServer on 127.0.0.1. Every answer is computed from the data file
 * (stubs/server/data.json, read at start; "{base}" in it becomes this server's URL), from the request, and from what the server keeps: accounts with their
 * tokens, coins and unlocked mods, orders, and feedback. A bad request gets rc != 0.
 *
 * <p>By hand: {@code java -cp <app classes>:<gson jar> com.ixtatec.stubserver.ReplacementServer PORT [DATA_FILE]}.
 */
public final class ReplacementServer {
    /** The data file, relative to the project root. */
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    private final HttpServer http;
    private final JsonObject data;
    /** Served under /files/: the files/ folder beside the data file. */
    private final File files;
    /** Accounts by name: {accountName, token, coins, lv, unlocked:[commodityId]}. */
    private final Map<String, JsonObject> accounts = new HashMap<>();
    /** Orders by id: {orderId, sku, token, state: "created" or "verified"}. */
    private final Map<String, JsonObject> orders = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    /** Ad tracking requests, as "impression:pkg" or "click:pkg". */
    private final List<String> adTracking = new ArrayList<>();

    private ReplacementServer(HttpServer http, JsonObject data, File files) {
        this.http = http;
        this.data = data;
        this.files = files;
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) serving the given data file. */
    public static ReplacementServer start(int port, File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final ReplacementServer server = new ReplacementServer(http, data,
                new File(dataFile.getAbsoluteFile().getParentFile(), "files"));
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("serving on " + server.url());
    }

    /** The base URL, e.g. http://127.0.0.1:8080. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** A copy of the kept feedback entries ({message, contacts}). */
    public synchronized List<JsonObject> feedback() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : feedback) {
            copy.add(o.deepCopy());
        }
        return copy;
    }

    /** A copy of the kept order, or null. */
    public synchronized JsonObject order(String orderId) {
        JsonObject o = orders.get(orderId);
        return o == null ? null : o.deepCopy();
    }

    /** Copies of the kept orders. */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            copy.add(o.deepCopy());
        }
        return copy;
    }

    /** A copy of the kept account, or null. */
    public synchronized JsonObject account(String name) {
        JsonObject o = accounts.get(name);
        return o == null ? null : o.deepCopy();
    }

    /** A copy of the ad tracking requests received ("impression:pkg", "click:pkg"). */
    public synchronized List<String> adTracking() {
        return new ArrayList<>(adTracking);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        if (path.equals("/v1/click") || path.equals("/v1/impression")) {
            String pkg = query(ex, "pkg");
            adTracking.add(path.substring(4) + ":" + pkg);
            if (path.equals("/v1/click")) {
                ex.getResponseHeaders().set("Location",
                        "https://play.google.com/store/apps/details?id=" + pkg + "&referrer=utm_source%3Dassistant");
                ex.sendResponseHeaders(302, -1);
            } else {
                ex.sendResponseHeaders(204, -1);
            }
            return;
        }
        if (path.startsWith("/files/") && new File(files, path.substring(7)).isFile()) {
            byte[] bytes = Files.readAllBytes(new File(files, path.substring(7)).toPath());
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            return;
        }
        if (path.startsWith("/pages/")) {
            articlePage(ex, path.substring(7).replace(".html", ""));
            return;
        }
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 405, error(405, "POST only"));
            return;
        }
        byte[] body = readAll(ex.getRequestBody());
        if (path.equals("/v1/aff_getad")) {
            adOffers(ex, body, host);
            return;
        }
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, error(1, "body is not a JSON object"));
            return;
        }
        JsonObject reply;
        switch (path) {
            case "/box/app/get_config":
                reply = ok(data.getAsJsonObject("config").deepCopy());
                break;
            case "/box/app/get_list":
                reply = boxList(req);
                break;
            case "/terraria_box/terraria_games":
                reply = ok(field("game_list", data.get("games").deepCopy()));
                break;
            case "/box/material/get_tab":
                reply = ok(field("materialTab", data.get("materialTab").deepCopy()));
                break;
            case "/box/article/get_list":
                reply = articles(req);
                break;
            case "/box/commodity/get_list":
                reply = mods(req);
                break;
            case "/box/commodity/unlock":
                reply = unlock(req);
                break;
            case "/box/account/login":
                reply = login(req);
                break;
            case "/box/iap/order/create":
                reply = createOrder(req);
                break;
            case "/box/iap/order/verify":
                reply = verifyOrder(req);
                break;
            case "/box/app/get_upgrade_info":
                reply = upgrade(req);
                break;
            case "/terraria_box/feedback":
                reply = feedback(req);
                break;
            case "/terraria_box/app_share":
                reply = ok(data.getAsJsonObject("share").deepCopy());
                break;
            default:
                send(ex, 404, error(404, "unknown path " + path));
                return;
        }
        send(ex, 200, JsonParser.parseString(reply.toString().replace("{base}", host)).getAsJsonObject());
    }

    /** An article's detail page, made from its data. */
    private void articlePage(HttpExchange ex, String contentId) throws IOException {
        for (JsonElement e : data.getAsJsonArray("articles")) {
            if (string(e.getAsJsonObject(), "contentId").equals(contentId)) {
                String title = string(e.getAsJsonObject(), "contentTitle");
                byte[] bytes = ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                        + string(e.getAsJsonObject(), "updateTime") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                return;
            }
        }
        send(ex, 404, error(404, "unknown article"));
    }

    /** The box list without the calling app itself. */
    private JsonObject boxList(JsonObject req) {
        String self = string(object(req, "caller"), "pkgName");
        JsonObject box = data.getAsJsonObject("boxList");
        JsonArray list = new JsonArray();
        for (JsonElement e : box.getAsJsonArray("boxList")) {
            if (!string(e.getAsJsonObject(), "boxApkName").equals(self)) {
                list.add(e.deepCopy());
            }
        }
        JsonObject d = field("boxListTitle", box.get("boxListTitle").deepCopy());
        d.add("boxList", list);
        return ok(d);
    }

    /** Articles are kept newest first; a known lastId pages after it, otherwise page * offset does. */
    private JsonObject articles(JsonObject req) {
        int page = integer(req, "page", -1);
        int size = integer(req, "offset", 0);
        if (page < 0 || size <= 0) {
            return error(1, "page >= 0 and offset > 0 required");
        }
        JsonArray all = data.getAsJsonArray("articles");
        int start = page * size;
        String lastId = string(req, "lastId");
        if (!lastId.isEmpty()) {
            start = -1;
            for (int i = 0; i < all.size(); i++) {
                if (string(all.get(i).getAsJsonObject(), "contentId").equals(lastId)) {
                    start = i + 1;
                }
            }
            if (start < 0) {
                return error(2, "unknown lastId");
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) {
            list.add(all.get(i).deepCopy());
        }
        return ok(field("contentInfos", list));
    }

    /** The mods, with status and hasBuy for the account the token names (0 lock, 1 unlockable, 2 unlocked). */
    private JsonObject mods(JsonObject req) {
        JsonObject account = byToken(string(req, "token"));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("commodities")) {
            JsonObject mod = e.getAsJsonObject().deepCopy();
            int status = 0;
            if (account != null && account.getAsJsonArray("unlocked").contains(mod.get("commodityId"))) {
                status = 2;
            } else if (account != null && account.get("coins").getAsInt() >= mod.get("price").getAsInt()) {
                status = 1;
            }
            mod.addProperty("status", status);
            mod.addProperty("hasBuy", status == 2);
            mod.addProperty("statusText", new String[]{"Locked", "Unlock", "Unlocked"}[status]);
            list.add(mod);
        }
        return ok(field("trialInfo", list));
    }

    /** Unlocks a mod for the token's account, paying its price in coins. */
    private JsonObject unlock(JsonObject req) {
        JsonObject account = byToken(string(req, "token"));
        if (account == null) {
            return error(3, "not logged in");
        }
        String id = string(req, "commodityId");
        JsonObject mod = commodity(id);
        if (mod == null) {
            return error(2, "unknown commodityId");
        }
        JsonArray unlocked = account.getAsJsonArray("unlocked");
        if (!unlocked.contains(mod.get("commodityId"))) {
            int coins = account.get("coins").getAsInt() - mod.get("price").getAsInt();
            if (coins < 0) {
                return error(4, "not enough coins");
            }
            account.addProperty("coins", coins);
            unlocked.add(id);
        }
        JsonObject d = field("commodityId", mod.get("commodityId"));
        d.addProperty("status", 2);
        d.add("coins", account.get("coins"));
        return ok(d);
    }

    /** Signs an account in (creating it with the data's starting coins and level); its token is kept. */
    private JsonObject login(JsonObject req) {
        JsonObject info = object(req, "accountInfo");
        String name = string(info, "account");
        if (name.isEmpty() || !"gp".equals(string(info, "supplier"))) {
            return error(1, "accountInfo.account and supplier gp required");
        }
        JsonObject account = account(name, true);
        JsonObject d = field("token", account.get("token"));
        d.add("userInfo", userInfo(account));
        return ok(d);
    }

    /** The data's mod with this commodityId, or null. */
    private JsonObject commodity(String id) {
        for (JsonElement e : data.getAsJsonArray("commodities")) {
            if (string(e.getAsJsonObject(), "commodityId").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Orders a coin pack (data.products) or a mod bought with money (its commodityId as the sku). */
    private JsonObject createOrder(JsonObject req) {
        String sku = string(req, "sku");
        if (!data.getAsJsonObject("products").has(sku) && commodity(sku) == null) {
            return error(2, "unknown sku");
        }
        JsonObject order = field("orderId", UUID.randomUUID().toString());
        order.addProperty("sku", sku);
        order.addProperty("token", string(req, "token"));
        order.addProperty("state", "created");
        orders.put(order.get("orderId").getAsString(), order);
        return ok(field("orderId", order.get("orderId")));
    }

    /**
     * Checks the purchase against the order it names (developerPayload): same sku, purchased state, purchase token,
     * a purchase the store made paid under that token (StorePurchases), not yet verified. Then credits the product's
     * coins to the account, or unlocks the mod for it.
     */
    private JsonObject verifyOrder(JsonObject req) {
        JsonObject info = object(req, "accountInfo");
        JsonObject gp = object(req, "gpOrderInfo");
        JsonObject order = orders.get(string(gp, "developerPayload"));
        if (order == null) {
            return error(2, "unknown order");
        }
        String sku = order.get("sku").getAsString();
        if (!sku.equals(string(gp, "sku")) || !sku.equals(string(info, "commodityId"))) {
            return error(5, "sku does not match the order");
        }
        if (integer(gp, "purchaseState", -1) != 0 || string(gp, "purchaseToken").isEmpty()
                || !string(gp, "purchaseToken").equals(string(info, "token")) || string(gp, "orderId").isEmpty()) {
            return error(6, "not a completed purchase");
        }
        String issued = StorePurchases.find(string(gp, "purchaseToken"));
        JsonObject paid = issued == null ? new JsonObject() : JsonParser.parseString(issued).getAsJsonObject();
        if (!string(paid, "orderId").equals(string(gp, "orderId")) || !sku.equals(string(paid, "productId"))
                || !string(paid, "developerPayload").equals(string(gp, "developerPayload"))) {
            return error(8, "the store made no such purchase");
        }
        if (!"created".equals(order.get("state").getAsString())) {
            return error(7, "order already verified");
        }
        String name = string(info, "account");
        JsonObject account = name.isEmpty() ? byToken(string(req, "token")) : account(name, true);
        if (account == null) {
            return error(3, "no account");
        }
        order.addProperty("state", "verified");
        order.addProperty("account", account.get("accountName").getAsString());
        order.addProperty("gpOrderId", string(gp, "orderId"));
        if (data.getAsJsonObject("products").has(sku)) {
            account.addProperty("coins", account.get("coins").getAsInt()
                    + data.getAsJsonObject("products").get(sku).getAsInt());
        } else if (!account.getAsJsonArray("unlocked").contains(commodity(sku).get("commodityId"))) {
            account.getAsJsonArray("unlocked").add(sku);
        }
        return ok(field("userInfo", userInfo(account)));
    }

    /** The upgrade info; forced (enforce 1) when the caller's verCode is below the data's minVerCode. */
    private JsonObject upgrade(JsonObject req) {
        JsonObject u = data.getAsJsonObject("upgrade");
        int verCode = integer(object(req, "caller"), "verCode", Integer.MAX_VALUE);
        JsonObject d = field("latestVerCode", u.get("latestVerCode"));
        d.add("latestDes", u.get("latestDes"));
        d.add("gpMarketUrl", u.get("gpMarketUrl"));
        d.addProperty("enforce", verCode < u.get("minVerCode").getAsInt() ? 1 : 0);
        return ok(d);
    }

    private JsonObject feedback(JsonObject req) {
        String message = string(req, "message");
        if (message.trim().isEmpty()) {
            return error(1, "message required");
        }
        JsonObject entry = field("message", message);
        entry.addProperty("contacts", string(req, "contacts"));
        feedback.add(entry);
        return ok(field("feedbackId", feedback.size()));
    }

    /** Ad offers: zlib JSON in and out; the data's offers minus the caller's own package, with tracking URLs here. */
    private void adOffers(HttpExchange ex, byte[] body, String host) throws IOException {
        JsonObject req;
        try {
            req = JsonParser.parseString(new String(readAll(new InflaterInputStream(
                    new java.io.ByteArrayInputStream(body))), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            req = null;
        }
        String self = req == null ? "" : string(object(req, "clientInfo"), "pkgName");
        JsonObject reply = new JsonObject();
        JsonArray offers = new JsonArray();
        int status = 200;
        if (self.isEmpty() || !req.has("deviceInfo")) {
            status = 400;
            reply.addProperty("status", "bad request");
        } else {
            reply.addProperty("status", "ok");
            for (JsonElement e : data.getAsJsonArray("offers")) {
                JsonObject offer = e.getAsJsonObject().deepCopy();
                String pkg = string(offer, "pkgName");
                if (!pkg.equals(self)) {
                    JsonObject click = field("clickUrl", host + "/v1/click?pkg=" + pkg);
                    click.addProperty("impressionUrl", host + "/v1/impression?pkg=" + pkg);
                    click.addProperty("preClickable", false);
                    JsonArray clicks = new JsonArray();
                    clicks.add(click);
                    offer.add("clickUrls", clicks);
                    offers.add(offer);
                }
            }
        }
        reply.add("offers", offers);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(reply.toString().replace("{base}", host).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream; charset=utf-8");
        ex.sendResponseHeaders(status, out.size());
        ex.getResponseBody().write(out.toByteArray());
    }

    private JsonObject account(String name, boolean create) {
        JsonObject account = accounts.get(name);
        if (account == null && create) {
            JsonObject start = data.getAsJsonObject("newAccount");
            account = field("accountName", name);
            account.addProperty("token", UUID.randomUUID().toString());
            account.add("coins", start.get("coins"));
            account.add("lv", start.get("lv"));
            account.add("unlocked", new JsonArray());
            accounts.put(name, account);
        }
        return account;
    }

    private JsonObject byToken(String token) {
        for (JsonObject account : accounts.values()) {
            if (!token.isEmpty() && account.get("token").getAsString().equals(token)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject userInfo(JsonObject account) {
        JsonObject u = field("accountName", account.get("accountName"));
        u.add("coins", account.get("coins"));
        u.add("lv", account.get("lv"));
        return u;
    }

    private static JsonObject ok(JsonObject d) {
        JsonObject reply = error(0, "ok");
        reply.add("data", d);
        return reply;
    }

    private static JsonObject error(int rc, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("rc", rc);
        reply.addProperty("msg", msg);
        return reply;
    }

    private static JsonObject field(String name, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(name, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(name, (Number) value);
        } else {
            o.addProperty(name, (String) value);
        }
        return o;
    }

    private static JsonObject object(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private static int integer(JsonObject o, String name, int absent) {
        try {
            return o.get(name).getAsInt();
        } catch (RuntimeException e) {
            return absent;
        }
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getQuery();
        for (String part : q == null ? new String[0] : q.split("&")) {
            if (part.startsWith(name + "=")) {
                return part.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }
}
