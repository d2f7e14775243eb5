/*
 * Stand-in for the game's platform server (not rebuilt): a small JSON-over-HTTP server on
 * loopback, answering the POST paths that the app and the FG SDK call under the setting API_URL.
 * Answers are made from the requests: tokens issued at login are what /api/sdklogin accepts;
 * an unknown token, an empty sid or order number, a banned account is refused (errno 0, HTTP 400).
 * It also serves the game page (GET /game/...). The open-service
 * check answers "not open yet" until the moment given to start(). Times are read with Instant, the
 * wall clock, as Robolectric replaces System.currentTimeMillis() with its own clock.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    /** The port that the shipped setting API_URL names. */
    public static final int PORT = 18421;
    /** The price of any order, in yuan. */
    private static final String PRICE = "1.00";

    private static HttpServer server;
    private static volatile long opensAt;
    private static final AtomicInteger userCount = new AtomicInteger();
    /** token -> username */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "type:openid" -> username */
    private static final Map<String, String> bindings = new ConcurrentHashMap<>();
    /** path -> body of the latest request */
    private static final Map<String, JSONObject> lastRequests = new ConcurrentHashMap<>();
    private static final Set<String> bannedOpenids = ConcurrentHashMap.newKeySet();
    /** What /api/appsdk/gethosturl answers as errno: true, or a number (1001 ok, 0 refused). */
    private static volatile Object hostUrlErrno = true;
    /** The game page under the host that /api/appsdk/gethosturl names. */
    private static final String GAME_PAGE = "<html><head><title>game</title></head><body>game</body></html>";

    /**
     * Starts the server once on 127.0.0.1:PORT; the service opens {@code openInSeconds} from now.
     */
    public static synchronized void start(long openInSeconds) throws IOException {
        opensAt = Instant.now().toEpochMilli() + openInSeconds * 1000;
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", PlatformServer::handle);
        server.start();
    }

    public static JSONObject lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** Refuses (or allows again) the logins of a third-party or UC account. */
    public static void setBanned(String openid, boolean banned) {
        if (banned) {
            bannedOpenids.add(openid);
        } else {
            bannedOpenids.remove(openid);
        }
    }

    public static void setHostUrlErrno(Object errno) {
        hostUrlErrno = errno;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/game/")) {
            send(exchange, 200, "text/html", GAME_PAGE);
            return;
        }
        JSONObject answer;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            lastRequests.put(path, request);
            answer = answer(path, request, exchange.getRequestHeaders().getFirst("Host"));
        } catch (JSONException e) {
            answer = failed("请求不是 JSON");
        }
        boolean refused = answer.opt("errno").equals(0) && !path.endsWith("/openprep");
        send(exchange, refused ? 400 : 200, "application/json", answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject answer(String path, JSONObject request, String host) throws JSONException, IOException {
        switch (path) {
            case "/api/appsdk/aljyuser": {
                String sid = request.optString("sid");
                if (sid.isEmpty()) {
                    return failed("sid 为空");
                }
                return ok(new JSONObject().put("accountId", "uc_" + sid).put("nickName", "UC玩家"));
            }
            case "/api/appsdk/quickLogin":
                return ok(new JSONObject().put("api_token", issueToken("guest" + userCount.incrementAndGet())));
            case "/api/appsdk/login":
                return platformLogin(request);
            case "/api/sdklogin": {
                String username = tokens.get(request.optString("code"));
                if (username == null) {
                    return failed("token 无效");
                }
                return ok(new JSONObject().put("api_token", request.optString("code")).put("username", username));
            }
            case "/api/appsdk/openprep": {
                long left = opensAt - Instant.now().toEpochMilli();
                if (left <= 0) {
                    return ok(new JSONObject().put("type", request.optInt("type")));
                }
                return new JSONObject().put("errno", 0).put("statusCode", 302).put("message", "尚未开服")
                        .put("data", new JSONObject()
                                .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(opensAt)))
                                .put("time", (left + 999) / 1000));
            }
            case "/api/appsdk/gethosturl":
                return new JSONObject().put("errno", hostUrlErrno).put("data", new JSONObject().put("hosturl", "http://" + host + "/game"));
            case "/api/appsdk/aljyrolesend":
                return request.optString("account_id").isEmpty() ? failed("account_id 为空") : ok(new JSONObject());
            case "/api/appsdk/aljysign": {
                String orderNo = request.optString("order_no");
                if (orderNo.isEmpty()) {
                    return failed("订单号为空");
                }
                return ok(new JSONObject().put("order_no", orderNo).put("money", PRICE)
                        .put("callback_info", request.optString("account_id"))
                        .put("notify_url", "http://" + host + "/api/notify")
                        .put("sign", UUID.nameUUIDFromBytes(orderNo.getBytes(StandardCharsets.UTF_8)).toString()));
            }
            case "/api/appsdk/alipay": {
                String orderNo = request.optString("order_no");
                if (orderNo.isEmpty()) {
                    return failed("订单号为空");
                }
                JSONObject biz = new JSONObject().put("out_trade_no", orderNo).put("total_amount", PRICE)
                        .put("subject", URLEncoder.encode("游戏充值", "UTF-8"))
                        .put("body", URLEncoder.encode("订单 " + orderNo, "UTF-8"));
                return ok(new JSONObject().put("app_id", request.optString("sdkappid")).put("method", "alipay.trade.app.pay")
                        .put("charset", "utf-8").put("biz_content", biz.toString())
                        .put("sign", UUID.nameUUIDFromBytes(orderNo.getBytes(StandardCharsets.UTF_8)).toString()));
            }
            case "/api/payno": {
                String orderNo = new JSONObject(request.optString("param", "{}")).optString("order_no");
                if (orderNo.isEmpty()) {
                    return failed("订单号为空");
                }
                String prepayId = "wx" + UUID.nameUUIDFromBytes(orderNo.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                return ok(null).put("url", new JSONObject().put("appid", "wx0000000000000001").put("partnerid", "1000001")
                        .put("prepayid", prepayId).put("package", "Sign=WXPay").put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                        .put("timestamp", String.valueOf(Instant.now().getEpochSecond())).put("sign", prepayId.toUpperCase()));
            }
            default:
                return failed("未知接口 " + path);
        }
    }

    /**
     * Logs in with a third-party or phone account. An account not yet bound is bound to the
     * user that the request names (or to a new user); one bound to another user is refused with
     * statusCode 109 unless the request asks to switch (logbind=1).
     */
    private static JSONObject platformLogin(JSONObject request) throws JSONException {
        String openid = request.optString("openid");
        if (openid.isEmpty()) {
            return failed("openid 为空");
        }
        if (bannedOpenids.contains(openid)) {
            return failed("该账号已被封禁");
        }
        String key = request.optInt("type") + ":" + openid;
        String current = request.optString("username");
        String bound = bindings.get(key);
        if (bound == null) {
            bound = current.isEmpty() ? "user" + userCount.incrementAndGet() : current;
            bindings.put(key, bound);
        } else if (!current.isEmpty() && !bound.equals(current) && !"1".equals(request.optString("logbind"))) {
            return new JSONObject().put("errno", 0).put("statusCode", 109).put("message", "该账号已被绑定");
        }
        return ok(new JSONObject().put("api_token", issueToken(bound)));
    }

    private static String issueToken(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, username);
        return token;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("errno", 1001).put("statusCode", 200).put("message", "ok").put("data", data);
    }

    private static JSONObject failed(String message) {
        try {
            return new JSONObject().put("errno", 0).put("statusCode", 302).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
