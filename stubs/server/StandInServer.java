// Stand-in for the app's backend (ad ids, login, register, tasks, notifications, team, wallet) and for the
// store page, on the JDK's HTTP server bound to loopback. Seeded from standin-data.json; state in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves an in-memory imitation of the app's HTTP backend on the JDK HttpServer bound to loopback,
 * seeding users from a JSON resource at construction and keeping users and recharge requests only
 * in memory. Every request goes through handle, which keys on the method plus the path without its
 * leading slash, decodes the body as a form or as JSON depending on the route, and answers 404
 * with {} for unknown routes and 500 with the exception text when a handler throws. Handlers run
 * under the server's lock, so counters, balances and recharges change one request at a time. An
 * unknown uid gives a body with ex set to 01, not an error code. A recharge takes its amount off
 * the balance at once and is recorded as Pending, and a registration credits the referrer with the
 * configured bonus. start must come before baseUrl, storeUrl and stop, which read the bound
 * server.
 */
public class StandInServer {
    private static final Gson GSON = new Gson();

    private static final class User {
        String uid, name, mobile, password, refcode, referrer;
        BigDecimal balance;
    }

    private static final class Recharge {
        String uid, amount, status, date;
    }

    private final int port;
    private final JsonObject data;
    private final List<User> users = new ArrayList<>();
    private final List<Recharge> recharges = new ArrayList<>();
    private String storeVersion;
    private int counter;
    private HttpServer http;

    public StandInServer(int port) {
        this.port = port;
        try (Reader in = new InputStreamReader(StandInServer.class.getResourceAsStream("/server/standin-data.json"), UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users.addAll(Arrays.asList(GSON.fromJson(data.get("users"), User[].class)));
        counter = users.size();
        storeVersion = data.get("storeVersion").getAsString();
    }

    /** Binds 127.0.0.1 on the port given at construction (0 = any free port) and returns the bound port. */
    public int start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public String storeUrl() {
        return baseUrl() + "store/apps/details?id=";
    }

    /** The version the store page shows from now on (tests use it to make an update appear). */
    public synchronized void setStoreVersion(String v) {
        storeVersion = v;
    }

    private void handle(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(1);
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        int code = 200;
        String type = "application/json; charset=utf-8";
        String text;
        try {
            synchronized (this) {
                if (route.equals("GET store/apps/details")) {
                    type = "text/html; charset=utf-8";
                    text = "<html><body><div class=\"v\"><div>Current Version</div><span>" + storeVersion
                            + "</span></div></body></html>";
                } else {
                    Object answer = switch (route) {
                        case "POST iapeqeoyeeeanfwgow" -> adIds(form(body));
                        case "POST login" -> login(form(body));
                        case "POST register" -> register(form(body));
                        case "POST tasklist" -> taskList(form(body));
                        case "GET notifications" -> map("notificationlists", data.get("notifications"));
                        case "POST groups" -> groups(json(body));
                        case "POST history" -> history(json(body));
                        case "POST recharge" -> recharge(json(body));
                        case "POST remuneration" -> remuneration(json(body));
                        default -> null;
                    };
                    if (answer == null) code = 404;
                    text = answer == null ? "{}" : GSON.toJson(answer);
                }
            }
        } catch (RuntimeException e) {
            code = 500;
            text = GSON.toJson(map("error", String.valueOf(e)));
        }
        byte[] out = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object adIds(Map<String, String> f) {
        JsonElement ids = data.getAsJsonObject("adIds").get(f.get("pkg_name"));
        return ids != null ? ids : new JsonObject();
    }

    private Object login(Map<String, String> f) {
        for (User u : users) {
            if (u.mobile.equals(f.get("mobile")) && u.password.equals(f.get("password"))) {
                return map("success", "true", "msg", "Login successful", "uid", u.uid, "refcode", u.refcode);
            }
        }
        return map("success", "false", "msg", "Invalid mobile or password");
    }

    private Object register(Map<String, String> f) {
        User referrer = null;
        for (User u : users) if (u.refcode.equals(f.get("refcode"))) referrer = u;
        String mobile = f.getOrDefault("mobile", ""), name = f.getOrDefault("name", ""), password = f.getOrDefault("password", "");
        if (referrer == null) return map("success", "false", "msg", "Invalid referral code");
        for (User u : users) if (u.mobile.equals(mobile)) return map("success", "false", "msg", "Mobile already registered");
        if (mobile.isEmpty() || name.isEmpty() || password.isEmpty()) {
            return map("success", "false", "msg", "Name, mobile and password are required");
        }
        User u = new User();
        counter++;
        u.uid = "U" + counter;
        u.refcode = "PX" + counter;
        u.name = name;
        u.mobile = mobile;
        u.password = password;
        u.referrer = referrer.refcode;
        u.balance = BigDecimal.ZERO;
        users.add(u);
        referrer.balance = referrer.balance.add(new BigDecimal(data.get("referralBonus").getAsString()));
        return map("success", "true", "msg", "Registration successful", "uid", u.uid, "refcode", u.refcode);
    }

    private Object taskList(Map<String, String> f) {
        if (user(f.get("uid")) == null) return map("ex", "01");
        return map("appSize", data.get("appSize"), "taskList", data.get("tasks"));
    }

    private Object groups(JsonObject req) {
        User me = user(str(req, "uid"));
        if (me == null) return map("ex", "01");
        List<Object> childs = new ArrayList<>();
        for (User u : users) if (me.refcode.equals(u.referrer)) childs.add(map("name", u.name, "mobile", u.mobile));
        return map("childs", childs);
    }

    private Object history(JsonObject req) {
        User me = user(str(req, "uid"));
        if (me == null) return map("ex", "01");
        List<Object> list = new ArrayList<>();
        for (Recharge r : recharges) if (r.uid.equals(me.uid)) list.add(map("amount", r.amount, "status", r.status, "date", r.date));
        return map("wdAppealLists", list);
    }

    private Object recharge(JsonObject req) {
        User me = user(str(req, "uid"));
        if (me == null) return map("ex", "01", "msg", "Invalid user");
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(req, "enamt").trim());
        } catch (RuntimeException e) {
            return map("msg", "Invalid amount");
        }
        if (amount.signum() <= 0) return map("msg", "Invalid amount");
        if (amount.compareTo(me.balance) > 0) return map("msg", "Insufficient balance");
        Recharge r = new Recharge();
        r.uid = me.uid;
        r.amount = plain(amount);
        r.status = "Pending";
        r.date = LocalDate.now().toString();
        recharges.add(r);
        me.balance = me.balance.subtract(amount);
        return map("msg", "Recharge request of " + r.amount + " submitted");
    }

    private Object remuneration(JsonObject req) {
        User me = user(str(req, "uid"));
        if (me == null) return map("ex", "01");
        return map("suces", "true", "enCrnt", plain(me.balance), "msg", data.get("instructions").getAsString());
    }

    private User user(String uid) {
        for (User u : users) if (u.uid.equals(uid)) return u;
        return null;
    }

    private static String plain(BigDecimal n) {
        return n.stripTrailingZeros().toPlainString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** Parses an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        if (body.isEmpty()) return m;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static void main(String[] args) {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println(server.baseUrl());
    }
}
