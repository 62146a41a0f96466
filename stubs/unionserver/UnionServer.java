/*
 * Stand-in for the union server (the SDK maker's sign-in, order, tracking and real-name backend,
 * which can't be had here): a small HTTP server on the JDK's com.sun.net.httpserver that answers
 * every path the SDK calls, in the shape the SDK reads, computed from the requests it has seen.
 * The manifests point TOWER_UNION_BASE_URL, TOWER_UNION_BASE_REPORT_URL and
 * TOWER_UNION_REALNAME_URL at it, and the Xiaomi developer config its check-token and order paths.
 *
 * Start it alone:  mvn -q compile exec:java -Dexec.mainClass=unionserver.UnionServer
 *                  [-Dexec.args="--latest-version 2.0 --ban 10000001"]
 */
package unionserver;

import com.pelnoria.union.android.util.IDCardUtils;
import com.pelnoria.union.android.util.Md5Code;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class UnionServer implements HttpHandler {

    public static final int PORT = 18731;
    /** The salt the mock channel signs its login ticket with. */
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";
    /** Minutes a minor may play a day. */
    private static final int DAILY_MINUTES = 90;
    /** How long a mock channel token may be exchanged after its login. */
    private static final long TOKEN_LIFETIME_MILLIS = 10 * 60 * 1000;
    /** A minor's single and monthly pay limits by identity level (2: 8-15, 3: 16-17). */
    private static final int[][] PAY_LIMITS = {{0, 0}, {0, 0}, {50, 200}, {100, 400}};

    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, String> deviceUsers = new HashMap<String, String>();
    private final Map<String, String> mockTokens = new HashMap<String, String>();
    private final Map<String, String> unionUsers = new HashMap<String, String>();
    private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private final Set<String> bannedUsers = new HashSet<String>();
    private final Map<String, Integer> channelAges = new HashMap<String, Integer>();
    private final Map<String, JSONObject> identities = new HashMap<String, JSONObject>();
    private final Map<String, Long> playedSeconds = new HashMap<String, Long>();
    private final Map<String, Long> lastReports = new HashMap<String, Long>();
    private final Map<String, Long> tokenTimes = new HashMap<String, Long>();
    private int dailyMinutes = DAILY_MINUTES;
    private long tokenLifetimeMillis = TOKEN_LIFETIME_MILLIS;
    private String latestVersion;
    private int orderCount;

    public UnionServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "union-server");
            thread.setDaemon(true);
            return thread;
        }));
    }

    public static void main(String[] args) throws IOException {
        UnionServer server = new UnionServer(PORT);
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--latest-version".equals(args[i])) {
                server.setLatestVersion(args[i + 1]);
            } else if ("--ban".equals(args[i])) {
                server.ban(args[i + 1]);
            }
        }
        server.start();
        System.out.println("union server stand-in on http://127.0.0.1:" + PORT);
    }

    public UnionServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Forgets every user, order and request. */
    public synchronized void reset() {
        requests.clear();
        deviceUsers.clear();
        mockTokens.clear();
        unionUsers.clear();
        orders.clear();
        bannedUsers.clear();
        channelAges.clear();
        identities.clear();
        playedSeconds.clear();
        lastReports.clear();
        tokenTimes.clear();
        dailyMinutes = DAILY_MINUTES;
        tokenLifetimeMillis = TOKEN_LIFETIME_MILLIS;
        latestVersion = null;
    }

    /** The version /check/gameVersion offers; without one it offers the caller's own. */
    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    /** Orders of this user id are refused with code 999. */
    public synchronized void ban(String uid) {
        bannedUsers.add(uid);
    }

    /** The age the channel reports for this channel user in its real-name extension. */
    public synchronized void setChannelAge(String channelUid, int age) {
        channelAges.put(channelUid, age);
    }

    public synchronized void setTokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    public synchronized void setDailyMinutes(int minutes) {
        dailyMinutes = minutes;
    }

    /** The parameters of every request to path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        InputStream input = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = input.read(buffer)) != -1; ) {
            body.write(buffer, 0, read);
        }
        Map<String, String> params = parseForm(query);
        params.putAll(parseForm(body.toString("UTF-8")));
        String answer;
        try {
            answer = answer(exchange.getRequestMethod(), path, params);
        } catch (Exception e) {
            answer = null;
        }
        byte[] bytes = (answer == null ? "{\"code\":404,\"msg\":\"not found\"}" : answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        OutputStream output = exchange.getResponseBody();
        output.write(bytes);
        output.close();
    }

    synchronized String answer(String method, String path, Map<String, String> params) throws Exception {
        List<Map<String, String>> list = requests.get(path);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            requests.put(path, list);
        }
        list.add(params);
        switch (path) {
            case "/mock/login":
                return mockLogin(new JSONObject(params.get("ticket")));
            case "/mock/channelToken":
                return mockChannelToken(params);
            case "/pay/getGameOrder":
                return gameOrder(params);
            case "/pay/tong/payCallback":
                return payCallback(params);
            case "/check/gameVersion":
                String version = latestVersion == null ? params.get("version") : latestVersion;
                return new JSONObject().put("code", 100).put("update", new JSONObject().put("version", version)
                        .put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/download/" + version)).toString();
            case "/channel/checkToken":
                return checkToken(params);
            case "/identity/user":
                return "POST".equals(method) ? reportIdentity(params) : identity(params);
            case "/identity/online":
                return online(params);
            case "/payment/user":
                return payment(params);
            case "/devicetrack/point":
            case "/adstrack/eventReport":
            case "/data/reportRoleInfo":
            case "/report/report_game_participation":
            case "/report/report_game_function":
            case "/report/report_game_custom":
                return new JSONObject().put("code", 100).put("msg", "ok").toString();
            default:
                return null;
        }
    }

    private String mockLogin(JSONObject ticket) throws Exception {
        JSONObject data = ticket.getJSONObject("ticket_sdata").getJSONObject("data");
        String device = data.optString("imei") + data.optString("pkg");
        if (!Md5Code.GetMD5Code(device + SIGN_SALT).equals(data.optString("sign"))) {
            return new JSONObject().put("code", 1).put("msg", "sign error").put("data", "").toString();
        }
        String userId = deviceUsers.get(device);
        if (userId == null) {
            userId = String.valueOf(10000001 + deviceUsers.size());
            deviceUsers.put(device, userId);
        }
        String token = UUID.randomUUID().toString();
        mockTokens.put(token, userId);
        tokenTimes.put(token, System.currentTimeMillis());
        return new JSONObject().put("code", 0).put("msg", "success").put("data", new JSONObject().put("user_id", userId)
                .put("token", token).put("sign", Md5Code.GetMD5Code(userId + token + SIGN_SALT))).toString();
    }

    private String mockChannelToken(Map<String, String> params) throws Exception {
        String channelUid = params.get("channel_uid");
        Long issued = tokenTimes.get(params.get("token"));
        if (channelUid == null || !channelUid.equals(mockTokens.get(params.get("token")))
                || System.currentTimeMillis() - issued >= tokenLifetimeMillis) {
            return new JSONObject().put("msg", "token invalid").toString();
        }
        return new JSONObject().put("msg", "success").put("data", new JSONObject()
                .put("uid", unionUser(params.get("channelid"), channelUid)).put("channelid", params.get("channelid"))
                .put("gameid", params.get("gameid")).put("token", UUID.randomUUID().toString())
                .put("extension", "")).toString();
    }

    private String checkToken(Map<String, String> params) throws Exception {
        String channelUid = params.get("channel_uid");
        if (isEmpty(channelUid) || isEmpty(params.get("token"))) {
            return new JSONObject().put("code", 101).put("msg", "token invalid").toString();
        }
        boolean first = !unionUsers.containsKey(params.get("channelid") + "|" + channelUid);
        Integer age = channelAges.get(channelUid);
        JSONObject realName = new JSONObject().put("errcode", 200).put("age", age == null ? 0 : age)
                .put("adult", age == null ? 409 : age >= 18 ? 407 : 408);
        return new JSONObject().put("code", 100).put("data", new JSONObject()
                .put("uid", unionUser(params.get("channelid"), channelUid)).put("channel_uid", channelUid)
                .put("gameid", params.get("gameid")).put("channelid", params.get("channelid"))
                .put("token", UUID.randomUUID().toString())
                .put("channel_username", params.get("channel_username"))
                .put("channel_nickname", params.get("channel_nickname"))
                .put("extension", realName.toString()).put("first_login", first ? "1" : "0")).toString();
    }

    private String gameOrder(Map<String, String> params) throws Exception {
        if (bannedUsers.contains(params.get("uid"))) {
            return new JSONObject().put("code", 999).put("msg", "该账号已被禁止充值").toString();
        }
        for (String key : new String[]{"uid", "roleid", "productid", "money"}) {
            if (isEmpty(params.get(key))) {
                return new JSONObject().put("code", 101).put("msg", key + " missing").toString();
            }
        }
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + (++orderCount);
        Map<String, String> order = new HashMap<String, String>(params);
        order.put("month", month());
        orders.put(orderId, order);
        return new JSONObject().put("code", 100).put("data", new JSONObject().put("orderid", orderId)
                .put("extension", params.get("extension"))).toString();
    }

    private String payCallback(Map<String, String> params) throws Exception {
        Map<String, String> order = orders.get(params.get("game_order"));
        if (order == null || order.containsKey("paid")) {
            return new JSONObject().put("code", 102).put("msg", "unknown or paid order").toString();
        }
        order.put("paid", params.get("order"));
        return new JSONObject().put("code", 100).put("msg", "success").toString();
    }

    private String reportIdentity(Map<String, String> params) throws Exception {
        String value = params.get("identity_value") == null ? "" : params.get("identity_value").trim();
        int level;
        if ("2".equals(params.get("type"))) {
            level = value.matches("[1-4]") ? Integer.parseInt(value) : 0;
        } else if ("1".equals(params.get("type"))) {
            level = levelOf(value.replace("-", ""));
        } else {
            level = new IDCardUtils(value, null).validate() ? levelOf(value.substring(6, 14)) : 0;
        }
        if (level == 0) {
            return new JSONObject().put("code", 1).put("msg", "identity invalid").toString();
        }
        identities.put(userKey(params), new JSONObject().put("identity_level", level)
                .put("fullname", params.get("fullname") == null ? "" : params.get("fullname")));
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("identity_level", level)).toString();
    }

    private String identity(Map<String, String> params) throws Exception {
        JSONObject identity = identities.get(userKey(params));
        if (identity == null) {
            return new JSONObject().put("code", 1).put("msg", "no identity on file").toString();
        }
        return new JSONObject().put("code", 0).put("data", identity).toString();
    }

    private String online(Map<String, String> params) throws Exception {
        String key = userKey(params);
        JSONObject identity = identities.get(key);
        if (identity == null) {
            return new JSONObject().put("code", 1).put("msg", "no identity on file").toString();
        }
        String day = key + "|" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date());
        long played = playedSeconds.containsKey(day) ? playedSeconds.get(day) : 0;
        long sessionSeconds = 0;
        if (params.containsKey("session_ts") && params.containsKey("current_ts")) {
            long session = Long.parseLong(params.get("session_ts"));
            long current = Long.parseLong(params.get("current_ts"));
            String sessionKey = key + "|" + session;
            Long last = lastReports.get(sessionKey);
            played += Math.max(0, current - (last == null ? session : last));
            playedSeconds.put(day, played);
            lastReports.put(sessionKey, current);
            sessionSeconds = current - session;
        }
        int level = identity.getInt("identity_level");
        long remaining = Math.max(0, dailyMinutes - played / 60);
        int action = 0;
        if (level < 4) {
            action = remaining <= 0 ? 4 : remaining <= 15 ? 3 : sessionSeconds >= 3600 ? 1 : 0;
        }
        return new JSONObject().put("code", 0).put("msg", action == 4 ? "今日游戏时间已用完" : "ok")
                .put("data", new JSONObject().put("remaining_time", level < 4 ? remaining : -1)
                        .put("identity_level", level).put("client_action", action)).toString();
    }

    private String payment(Map<String, String> params) throws Exception {
        JSONObject identity = identities.get(userKey(params));
        if (identity == null) {
            return new JSONObject().put("code", -1).put("msg", "请先完成实名认证").toString();
        }
        int level = identity.getInt("identity_level");
        double money = Double.parseDouble(params.get("money"));
        double remaining = Double.MAX_VALUE;
        int action = 0;
        if (level < 4) {
            double spent = 0;
            for (Map<String, String> order : orders.values()) {
                if (order.containsKey("paid") && month().equals(order.get("month"))
                        && params.get("channel_userid").equals(order.get("uid"))) {
                    spent += Double.parseDouble(order.get("money"));
                }
            }
            remaining = Math.max(0, PAY_LIMITS[level][1] - spent);
            action = money > PAY_LIMITS[level][0] || money > remaining ? 1 : 0;
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("remaining_money", remaining)
                .put("identity_level", level).put("client_action", action)).toString();
    }

    private String unionUser(String channelId, String channelUid) {
        String key = channelId + "|" + channelUid;
        if (!unionUsers.containsKey(key)) {
            unionUsers.put(key, String.valueOf(50000001 + unionUsers.size()));
        }
        return unionUsers.get(key);
    }

    private static String userKey(Map<String, String> params) {
        return params.get("channel_id") + "|" + params.get("channel_userid");
    }

    /** The identity level of a birthday yyyyMMdd: 1 under 8, 2 under 16, 3 under 18, 4 adult; 0 if no date. */
    private static int levelOf(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(format.parse(birthday));
        } catch (Exception e) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        if (birth.after(now)) {
            return 0;
        }
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)
                - (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        return age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
    }

    private static String month() {
        return new SimpleDateFormat("yyyyMM", Locale.ROOT).format(new Date());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8");
            params.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return params;
    }
}
