/*
 * Stand-in for the platform's HTTP API server, which can't be reached here. It answers the
 * endpoints of ApiService on 127.0.0.1 (a free port), keeps its state in memory and starts from
 * data.json beside this class. Codes that the real server would send by text message are printed
 * on System.out and can be read with sentCode(account).
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    private static final int PAGE_SIZE = 10;

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new HashMap<>();      // account -> user
    private final Map<String, JsonObject> usersById = new HashMap<>();     // user_id -> user
    private final Map<String, String> tokens = new HashMap<>();            // auth_token -> user_id
    private final Map<String, String> signUpCodes = new HashMap<>();       // account -> code of a pending sign-up
    private final Map<String, String> quickCodes = new HashMap<>();        // account -> code
    private final Map<String, String> lastCodes = new HashMap<>();         // account -> last code sent
    private HttpServer server;

    private ApiServer() {
        InputStream in = ApiServer.class.getResourceAsStream("data.json");
        data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            addUser(e.getAsJsonObject());
        }
    }

    public static ApiServer start() {
        ApiServer api = new ApiServer();
        api.server = listen(api::handle);
        return api;
    }

    /** Serves the handler on 127.0.0.1, on a free port. */
    static HttpServer listen(HttpHandler handler) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", handler);
            server.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Answers 200 with the body. */
    static void send(HttpExchange ex, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The host part, as ApiConfig.HOST holds it: BASE_URL is this plus "/". */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return host() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String sentCode(String account) {
        return lastCodes.get(account);
    }

    private void addUser(JsonObject user) {
        accounts.put(user.get("account").getAsString(), user);
        usersById.put(user.get("user_id").getAsString(), user);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            reply = route(ex.getRequestURI().getPath(), params, ex.getRequestHeaders().getFirst("Cookie"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, "服务器错误");
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(String path, Map<String, String> p, String cookie) {
        String account = p.get("account");
        switch (path) {
            case "/api/passport/send-verify-code":
                if (accounts.containsKey(account)) {
                    return error(400, "该账号已注册");
                }
                signUpCodes.put(account, sendCode(account));
                return ok(new JsonObject());
            case "/api/passport/register": {
                if (!signUpCodes.remove(account, p.get("code"))) {
                    return error(400, "验证码错误");
                }
                // A new user is no creator yet, has earned and sponsored nothing and has no dialogs.
                JsonObject user = JsonParser.parseString("{\"avatar\":\"\",\"is_verified\":0,\"creator\":null,"
                        + "\"summary\":{\"balance\":\"0.00\",\"month_sponsor_count\":0,\"month_amount\":\"0.00\"},"
                        + "\"sponsoring\":[],\"dialogs\":[]}").getAsJsonObject();
                String userId = UUID.randomUUID().toString().replace("-", "");
                user.addProperty("user_id", userId);
                user.addProperty("url_slug", userId);
                user.addProperty("name", p.get("name"));
                user.addProperty("account", account);
                user.addProperty("password", p.get("password"));
                addUser(user);
                return signIn(user);
            }
            case "/api/passport/send-quick-login-code":
                if (!accounts.containsKey(account)) {
                    return error(400, "账号不存在");
                }
                quickCodes.put(account, sendCode(account));
                return ok(new JsonObject());
            case "/api/passport/quick-login": {
                if (!quickCodes.remove(account, p.get("code"))) {
                    return error(400, "验证码错误");
                }
                return signIn(accounts.get(account));
            }
            case "/api/passport/login": {
                JsonObject user = accounts.get(account);
                if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
                    return error(400, "账号或密码错误");
                }
                return signIn(user);
            }
            case "/api/creator/list": {
                List<JsonElement> creators = new ArrayList<>();
                String categoryId = p.get("category_id");
                for (JsonElement e : data.getAsJsonArray("creators")) {
                    String id = e.getAsJsonObject().getAsJsonObject("creator").getAsJsonObject("category")
                            .get("category_id").getAsString();
                    if (categoryId == null || categoryId.isEmpty() || categoryId.equals(id)) {
                        creators.add(e);
                    }
                }
                return list(page(creators, p.get("page")));
            }
            case "/api/category/list":
                return list(data.getAsJsonArray("categories"));
            case "/api/init/version": {
                JsonObject result = new JsonObject();
                JsonObject latest = data.getAsJsonObject("version");
                if (compareVersions(p.get("version"), latest.get("version").getAsString()) < 0) {
                    result.add("info", latest);
                }
                return ok(result);
            }
        }
        if (!path.startsWith("/api/my/") && !path.startsWith("/api/message/")) {
            return error(404, "接口不存在");
        }
        JsonObject me = usersById.get(tokens.get(cookieToken(cookie)));
        if (me == null) {
            return error(40101, "登录失效");
        }
        JsonArray dialogs = me.getAsJsonArray("dialogs");
        switch (path) {
            case "/api/my/profile": {
                JsonObject user = new JsonObject();
                user.add("user_id", me.get("user_id"));
                user.add("name", me.get("name"));
                JsonObject result = new JsonObject();
                result.add("user", user);
                return ok(result);
            }
            case "/api/my/client-dashboard": {
                JsonObject target = usersById.get(p.get("user_id"));
                if (target == null) {
                    return error(404, "用户不存在");
                }
                JsonObject user = new JsonObject();
                for (String key : new String[]{"name", "avatar", "url_slug", "is_verified", "creator"}) {
                    user.add(key, target.get(key));
                }
                JsonObject result = new JsonObject();
                result.add("user", user);
                result.add("summary", target.get("summary"));
                result.add("sponsoring", target.get("sponsoring"));
                return ok(result);
            }
            case "/api/my/check": {
                int unread = 0;
                for (JsonElement e : dialogs) {
                    unread += e.getAsJsonObject().get("unread_count").getAsInt();
                }
                JsonObject counts = new JsonObject();
                counts.addProperty("comment", 0);
                counts.addProperty("message", unread);
                JsonObject result = new JsonObject();
                result.addProperty("unread_message_num", unread);
                result.add("unread_count", counts);
                return ok(result);
            }
            case "/api/message/dialogs": {
                List<JsonElement> sorted = new ArrayList<>();
                for (JsonElement e : dialogs) {
                    sorted.add(e);
                }
                sorted.sort((a, b) -> Long.compare(b.getAsJsonObject().get("send_time").getAsLong(),
                        a.getAsJsonObject().get("send_time").getAsLong()));
                return list(page(sorted, p.get("page")));
            }
        }
        return error(404, "接口不存在");
    }

    private String sendCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        lastCodes.put(account, code);
        System.out.println("[api-stub] code for " + account + ": " + code);
        return code;
    }

    private JsonObject signIn(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("user_id").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("auth_token", token);
        return ok(result);
    }

    private static String cookieToken(String cookie) {
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                part = part.trim();
                if (part.startsWith("auth_token=")) {
                    return part.substring("auth_token=".length());
                }
            }
        }
        return null;
    }

    private static JsonArray page(List<JsonElement> items, String page) {
        int n = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        JsonArray result = new JsonArray();
        for (int i = (n - 1) * PAGE_SIZE; i >= 0 && i < items.size() && i < n * PAGE_SIZE; i++) {
            result.add(items.get(i));
        }
        return result;
    }

    /** Compares dotted versions number by number, so 0.0.9 is older than 0.0.20. */
    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int v = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static JsonObject list(JsonArray items) {
        JsonObject result = new JsonObject();
        result.add("list", items);
        return ok(result);
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject reply = error(200, "");
        reply.add("data", result);
        return reply;
    }

    private static JsonObject error(int ec, String em) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ec", ec);
        reply.addProperty("em", em);
        return reply;
    }
}
