/*
 * Stand-in for the Bravara store's panel server, for local runs and tests (not part of the app).
 * Serves every path of the app's api.AuthApi under /api/ from panel-data.json beside this file,
 * and the placeholder icons, previews and APK in files/ under /files/. Answers are computed from
 * that data and the request; what devices mark seen and report by heartbeat is kept in memory.
 * The licence is never valid here: config reports the data's (non-valid) licence status and the
 * certificate call is refused with HTTP 403.
 *
 * Start alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=panel.PanelStandIn [-Dexec.args=PORT]
 * In tests:    PanelStandIn panel = PanelStandIn.start(0); PanelUrl.API = panel.baseUrl(); ... panel.stop();
 * The folder holding panel-data.json and files/ is the system property bravara.panel.dir
 * (default stubs/panel, relative to the working directory).
 */
package panel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PanelStandIn {

    private static final String API = "/api/";
    private static final String FILES = "/files/";
    /** URL fields given as paths relative to the stand-in's root in the data file. */
    private static final String[] URL_KEYS = {"icon_url", "preview1_url", "preview2_url", "preview3_url", "download_url"};

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Path dir;
    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor;
    /** device id -> ids of the notifications that device marked seen. */
    private final Map<String, Set<Integer>> seen = new ConcurrentHashMap<>();
    /** device id -> login method of its last heartbeat. */
    private final Map<String, String> heartbeats = new ConcurrentHashMap<>();
    /** API call (path under /api/) -> how many requests it has had. */
    private final Map<String, Integer> calls = new ConcurrentHashMap<>();

    private PanelStandIn(Path dir, int port) throws IOException {
        this.dir = dir;
        try (Reader reader = Files.newBufferedReader(dir.resolve("panel-data.json"), StandardCharsets.UTF_8)) {
            this.data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        this.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        this.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "panel-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on localhost; port 0 takes a free port. */
    public static PanelStandIn start(int port) {
        try {
            return new PanelStandIn(Paths.get(System.getProperty("bravara.panel.dir", "stubs/panel")), port);
        } catch (IOException e) {
            throw new IllegalStateException("Panel stand-in could not start: " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The URL to put in PanelUrl.API. */
    public String baseUrl() {
        return "http://localhost:" + port() + API;
    }

    /** Login method of each device's last heartbeat (device id -> login_method). */
    public Map<String, String> heartbeats() {
        return Map.copyOf(heartbeats);
    }

    /** How many requests the API call (its path under /api/, e.g. "config") has had. */
    public int calls(String call) {
        return calls.getOrDefault(call, 0);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        PanelStandIn panel = start(port);
        System.out.println("Panel stand-in serving " + panel.baseUrl() + " (Ctrl+C stops it)");
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(FILES)) {
                serveFile(ex, path.substring(FILES.length()));
            } else if (path.startsWith(API)) {
                route(ex, path.substring(API.length()));
            } else {
                sendError(ex, 404, "Not found");
            }
        } catch (BadRequest e) {
            sendError(ex, 400, e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String call) throws IOException {
        String method = ex.getRequestMethod();
        boolean post = method.equals("POST");
        if (!post && !method.equals("GET")) {
            sendError(ex, 405, "Method not allowed");
            return;
        }
        Map<String, String> q = query(ex);
        calls.merge(call, 1, Integer::sum);
        switch (post + " " + call) {
            case "false config": config(ex); break;
            case "true login": login(ex, body(ex)); break;
            case "true pin-login": pinLogin(ex, body(ex)); break;
            case "false ping": ping(ex); break;
            case "true heartbeat": heartbeat(ex, body(ex)); break;
            case "false notifications": pullNotifications(ex, q); break;
            case "true notifications/seen": markSeen(ex, body(ex)); break;
            case "false categories": categories(ex); break;
            case "false featured-apps": featuredApps(ex); break;
            case "false apps": appsOfCategory(ex, q); break;
            case "true category-pin": checkPin(ex, body(ex)); break;
            case "false changelog": changelog(ex, q); break;
            case "false support": sendJson(ex, 200, data.getAsJsonObject("support")); break;
            case "false remote-config": remoteConfig(ex); break;
            case "false license/certificate":
            case "true license/certificate":
                sendError(ex, 403, "This panel has no licence certificate");
                break;
            default:
                sendError(ex, 404, "Unknown call: " + method + " " + call);
        }
    }

    // ---------------------------------------------------------------- calls

    private void config(HttpExchange ex) throws IOException {
        JsonObject d = new JsonObject();
        d.addProperty("store_name", str(data, "store_name"));
        d.addProperty("panel_name", str(data, "panel_name"));
        d.addProperty("login_type", str(data, "login_type"));
        JsonObject out = ok();
        out.add("data", d);
        out.addProperty("license_status", licenseStatus());
        sendJson(ex, 200, out);
    }

    /** The data's licence status; the stand-in holds no licence, so "valid" is never reported. */
    private String licenseStatus() {
        String status = str(data, "license_status");
        return status == null || status.equalsIgnoreCase("valid") ? "unlicensed" : status;
    }

    private boolean loginTypeAllows(String method) {
        String type = str(data, "login_type");
        return type != null && (type.equalsIgnoreCase("both") || type.equalsIgnoreCase(method));
    }

    private void login(HttpExchange ex, JsonObject body) throws IOException {
        String username = required(body, "username");
        String password = required(body, "password");
        required(body, "device_id");
        if (!loginTypeAllows("dns")) {
            sendError(ex, 403, "Username login is not enabled on this panel");
            return;
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (username.equals(str(user, "username")) && password.equals(str(user, "password"))) {
                sendJson(ex, 200, account(user, str(user, "login_type")));
                return;
            }
        }
        sendError(ex, 401, "Invalid username or password");
    }

    private void pinLogin(HttpExchange ex, JsonObject body) throws IOException {
        String pin = required(body, "pin");
        required(body, "device_id");
        if (!loginTypeAllows("pin")) {
            sendError(ex, 403, "PIN login is not enabled on this panel");
            return;
        }
        for (JsonElement e : data.getAsJsonArray("pins")) {
            JsonObject entry = e.getAsJsonObject();
            if (pin.equals(str(entry, "pin"))) {
                sendJson(ex, 200, account(entry, "pin"));
                return;
            }
        }
        sendError(ex, 401, "Invalid PIN");
    }

    /** The login answer for a user or PIN entry. */
    private JsonObject account(JsonObject entry, String loginType) {
        JsonObject out = ok();
        out.addProperty("message", "Login successful");
        out.add("user_id", entry.get("user_id"));
        out.add("username", entry.get("username"));
        out.addProperty("login_type", loginType);
        boolean lifetime = entry.has("lifetime") && entry.get("lifetime").getAsBoolean();
        out.addProperty("lifetime", lifetime);
        if (!lifetime && entry.has("days_remaining")) {
            out.add("days_remaining", entry.get("days_remaining"));
        }
        return out;
    }

    private void ping(HttpExchange ex) throws IOException {
        JsonObject out = ok();
        out.addProperty("message", "pong");
        sendJson(ex, 200, out);
    }

    private void heartbeat(HttpExchange ex, JsonObject body) throws IOException {
        String deviceId = required(body, "device_id");
        String method = str(body, "login_method");
        heartbeats.put(deviceId, method == null ? "" : method);
        JsonObject out = ok();
        out.addProperty("message", "Heartbeat recorded for " + deviceId);
        sendJson(ex, 200, out);
    }

    private void pullNotifications(HttpExchange ex, Map<String, String> q) throws IOException {
        String deviceId = q.get("device_id");
        if (deviceId == null || deviceId.isEmpty()) throw new BadRequest("device_id is required");
        int sinceId = q.containsKey("since_id") ? parseInt(q.get("since_id"), "since_id") : Integer.MIN_VALUE;
        Set<Integer> seenIds = seen.getOrDefault(deviceId, Set.of());
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            int id = n.get("id").getAsInt();
            if (deviceId.equals(str(n, "device_id")) && id > sinceId && !seenIds.contains(id)) {
                JsonObject item = n.deepCopy();
                item.remove("device_id");
                if (item.get("data") != null && item.get("data").isJsonObject()) {
                    resolveUrls(ex, item.getAsJsonObject("data"));
                }
                list.add(item);
            }
        }
        JsonObject out = ok();
        out.add("notifications", list);
        sendJson(ex, 200, out);
    }

    private void markSeen(HttpExchange ex, JsonObject body) throws IOException {
        String deviceId = required(body, "device_id");
        int id = parseInt(required(body, "notification_id"), "notification_id");
        boolean known = false;
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            known |= n.get("id").getAsInt() == id && deviceId.equals(str(n, "device_id"));
        }
        if (!known) {
            sendError(ex, 404, "No notification " + id + " for device " + deviceId);
            return;
        }
        seen.computeIfAbsent(deviceId, k -> ConcurrentHashMap.newKeySet()).add(id);
        JsonObject out = ok();
        out.addProperty("message", "Notification " + id + " marked seen");
        sendJson(ex, 200, out);
    }

    private void categories(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("pin_protected", str(c, "pin") != null ? 1 : 0);
            c.remove("pin");
            list.add(c);
        }
        JsonObject out = ok();
        out.add("categories", list);
        sendJson(ex, 200, out);
    }

    private void featuredApps(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (flag(a, "is_featured") || flag(a, "is_coming_soon")) list.add(app(ex, a));
        }
        sendApps(ex, list);
    }

    private void appsOfCategory(HttpExchange ex, Map<String, String> q) throws IOException {
        String categoryId = q.get("category_id");
        if (categoryId == null || categoryId.isEmpty()) throw new BadRequest("category_id is required");
        if (findCategory(categoryId) == null) {
            sendError(ex, 404, "No category " + categoryId);
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject a = e.getAsJsonObject();
            if (categoryId.equals(str(a, "category_id"))) list.add(app(ex, a));
        }
        sendApps(ex, list);
    }

    private void sendApps(HttpExchange ex, JsonArray list) throws IOException {
        JsonObject out = ok();
        out.add("apps", list);
        sendJson(ex, 200, out);
    }

    /** One app as the panel sends it: absolute URLs, and its newest changelog entry while it runs. */
    private JsonObject app(HttpExchange ex, JsonObject source) {
        JsonObject a = source.deepCopy();
        a.remove("category_id");
        resolveUrls(ex, a);
        List<JsonObject> entries = changelogOf(str(source, "id"));
        JsonObject latest = entries.isEmpty() ? null : entries.get(0);
        if (latest != null && isAfterNow(str(latest, "expires_at"))) {
            JsonObject entry = new JsonObject();
            for (String key : new String[]{"title", "description", "created_at", "expires_at"}) {
                entry.add(key, latest.get(key));
            }
            a.addProperty("has_active_update", 1);
            a.add("latest_changelog", entry);
            a.add("update_expires_at", latest.get("expires_at"));
        } else {
            a.addProperty("has_active_update", 0);
        }
        return a;
    }

    private void checkPin(HttpExchange ex, JsonObject body) throws IOException {
        String categoryId = required(body, "category_id");
        String pin = required(body, "pin");
        JsonObject category = findCategory(categoryId);
        if (category == null) {
            sendError(ex, 404, "No category " + categoryId);
            return;
        }
        String categoryPin = str(category, "pin");
        JsonObject out = ok();
        out.addProperty("valid", categoryPin != null && categoryPin.equals(pin));
        sendJson(ex, 200, out);
    }

    private void changelog(HttpExchange ex, Map<String, String> q) throws IOException {
        String appId = q.get("app_id");
        if (appId == null || appId.isEmpty()) throw new BadRequest("app_id is required");
        JsonArray list = new JsonArray();
        for (JsonObject entry : changelogOf(appId)) {
            JsonObject copy = entry.deepCopy();
            copy.remove("app_id");
            list.add(copy);
        }
        JsonObject out = ok();
        out.add("entries", list);
        sendJson(ex, 200, out);
    }

    private void remoteConfig(HttpExchange ex) throws IOException {
        JsonObject out = ok();
        out.add("remote_config", data.getAsJsonObject("remote_config"));
        out.addProperty("license_status", licenseStatus());
        sendJson(ex, 200, out);
    }

    // ---------------------------------------------------------------- data helpers

    private JsonObject findCategory(String id) {
        for (JsonElement e : data.getAsJsonArray("categories")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The app's changelog entries, newest first. */
    private List<JsonObject> changelogOf(String appId) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("changelogs")) {
            if (appId != null && appId.equals(str(e.getAsJsonObject(), "app_id"))) entries.add(e.getAsJsonObject());
        }
        entries.sort(Comparator.comparing((JsonObject o) -> str(o, "created_at")).reversed());
        return entries;
    }

    private static boolean isAfterNow(String isoDateTime) {
        try {
            return isoDateTime != null && LocalDateTime.parse(isoDateTime).isAfter(LocalDateTime.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    /** Turns the relative URL fields of an object into absolute URLs on the host the request came to. */
    private static void resolveUrls(HttpExchange ex, JsonObject o) {
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "localhost:" + ex.getLocalAddress().getPort();
        for (String key : URL_KEYS) {
            String value = str(o, key);
            if (value != null && !value.startsWith("http://") && !value.startsWith("https://")) {
                o.addProperty(key, "http://" + host + "/" + (value.startsWith("/") ? value.substring(1) : value));
            }
        }
    }

    private static boolean flag(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v != null && !v.isJsonNull() && v.getAsInt() == 1;
    }

    private static String str(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static String required(JsonObject body, String key) {
        String v = str(body, key);
        if (v == null || v.isEmpty()) throw new BadRequest(key + " is required");
        return v;
    }

    private static int parseInt(String value, String name) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " must be a number");
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.put(k, v);
        }
        return q;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            JsonElement e = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw new BadRequest("A JSON object body is required");
            return e.getAsJsonObject();
        } catch (RuntimeException e) {
            if (e instanceof BadRequest) throw e;
            throw new BadRequest("A JSON object body is required");
        }
    }

    private void sendError(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        sendJson(ex, code, o);
    }

    private void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void serveFile(HttpExchange ex, String relative) throws IOException {
        Path root = dir.resolve("files").toAbsolutePath().normalize();
        Path file = root.resolve(relative).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            sendError(ex, 404, "No file " + relative);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    /** A request the stand-in cannot read: answered with HTTP 400. */
    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }
}
