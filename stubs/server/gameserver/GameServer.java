/*
 * Stand-in for the game server, which can't be had here: a small HTTP server on 127.0.0.1 at the
 * port of the app's settings file (src/main/assets/gm_config.properties), answering the actions
 * that the app sends from the request's own values. Compiled for tests and runs only, not into the
 * app.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Answers the app's HTTP calls on a local port: start reads the port from the settings file and
 * binds once, handle merges query and body parameters and routes by path, and api dispatches /api/
 * requests on their action value. login issues a token and sid kept in sessions; gameInfo and
 * createOrder accept only tokens found there, and createOrder also needs the matching sid.
 */
public class GameServer {
    /**
     * Set at the end of start, even when binding fails, so every later start returns at once.
     */
    private static GameServer running;
    private final String base;
    /** token -> sid of each session that the server issued */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /**
     * Shared by user ids and order ids, so the first login gets uid 1001 and an order placed right
     * after it gets 1002.
     */
    private final AtomicInteger ids = new AtomicInteger(1000);

    private GameServer(int port) {
        base = "http://127.0.0.1:" + port;
    }

    /** Starts the server once; later calls find it running. */
    public static synchronized void start() throws IOException {
        if (running != null) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/gm_config.properties")) {
            settings.load(in);
        }
        // The port must be written in api_url: without one getPort gives -1, which
        // InetSocketAddress rejects.
        int port = new URL(settings.getProperty("api_url")).getPort();
        GameServer gameServer = new GameServer(port);
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", gameServer::handle);
            server.start();
        } catch (BindException e) {
            // Already serving in this process, from a class loader of its own.
        }
        running = gameServer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        // Body pairs are read after the query ones, so a name in both takes the body's value.
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            if (path.equals("/serverlist")) {
                answer = serverList(params);
            } else if (path.equals("/api/")) {
                answer = api(params);
            } else {
                answer = null;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        // Unknown paths and actions give null here; that 404 still carries the JSON content type
        // though its body is plain text.
        byte[] body = (answer == null ? "not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject api(Map<String, String> params) throws Exception {
        // String.valueOf turns a missing action into the text null, which falls to the default
        // branch.
        String action = String.valueOf(params.get("action"));
        switch (action) {
            case "user.login_by_third_token":
                return login(params);
            case "game.info":
                return gameInfo(params);
            case "order.create":
                return createOrder(params);
            default:
                return null;
        }
    }

    private JSONObject login(Map<String, String> params) throws Exception {
        JSONObject validateInfo = new JSONObject(params.getOrDefault("validate_info", "{}"));
        String authToken = validateInfo.optString("authtoken");
        // A missing validate_info parses as an empty object and so fails here too; status is the
        // string false, not a boolean.
        if (authToken.isEmpty()) {
            return new JSONObject().put("status", "false").put("errortext", "登录验证失败，请重新登录");
        }
        String uid = String.valueOf(ids.incrementAndGet());
        String sid = UUID.randomUUID().toString();
        String token = UUID.randomUUID().toString();
        // Only the token is looked up later; the sid is what createOrder compares against.
        sessions.put(token, sid);
        return new JSONObject().put("status", "true").put("sid", sid).put("uid", uid)
                .put("token", token).put("nickname", "player" + uid);
    }

    private JSONObject gameInfo(Map<String, String> params) throws Exception {
        String token = params.get("token");
        if (token == null || !sessions.containsKey(token)) {
            return new JSONObject().put("status", "false");
        }
        // The URL carries the session token itself, and a missing id shows up in it as the text
        // null.
        return new JSONObject().put("status", "true")
                .put("down_url", base + "/game/index.html?game_id=" + params.get("id") + "&accessToken=" + token);
    }

    private JSONObject createOrder(Map<String, String> params) throws Exception {
        String token = params.get("token");
        // An unknown token maps to an empty sid, and a missing sid never matches, so both get
        // order_id 0 with the pay login URL.
        if (token == null || !sessions.getOrDefault(token, "").equals(params.get("sid"))) {
            return new JSONObject().put("order_id", "0").put("message", base + "/pay/login.html");
        }
        BigDecimal coins;
        try {
            coins = new BigDecimal(params.get("coins"));
        } catch (Exception e) {
            // A missing or non-numeric coins value counts as zero and is refused just below.
            coins = BigDecimal.ZERO;
        }
        if (coins.signum() <= 0) {
            return new JSONObject().put("order_id", "0");
        }
        String orderId = String.valueOf(ids.incrementAndGet());
        String notifyUrl = params.containsKey("notify_url") ? params.get("notify_url") : base + "/gss/payment/callback";
        // orderAmount is coins in hundredths, cut toward zero: 6.5 gives 650 and 0.005 gives 0. A
        // missing item_name leaves productName out while productDesc reads null x1.
        JSONObject sdkParams = new JSONObject()
                .put("orderAmount", coins.movePointRight(2).toBigInteger().toString())
                .put("appId", params.get("game_id"))
                .put("cpOrderNumber", orderId)
                .put("notifyUrl", notifyUrl)
                .put("productName", params.get("item_name"))
                .put("productDesc", params.get("item_name") + " x1")
                .put("extInfo", params.get("developerinfo"));
        // The signature is the MD5 of the JSON text before the signature key is added, so it
        // covers only the other fields.
        sdkParams.put("signature", md5(sdkParams.toString()));
        return new JSONObject().put("order_id", orderId).put("sdk_params", sdkParams);
    }

    private JSONObject serverList(Map<String, String> params) throws Exception {
        JSONArray servers = new JSONArray()
                .put(new JSONObject().put("id", "1").put("name", "1服"))
                .put(new JSONObject().put("id", "2").put("name", "2服"));
        // The two servers are fixed; appid and version echo the request, and a missing one leaves
        // its key out.
        return new JSONObject().put("appid", params.get("game")).put("version", params.get("version"))
                .put("servers", servers);
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            // A pair without = becomes a name with an empty value, and a later pair overwrites an
            // earlier one of the same name.
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two lowercase hex digits, so the 16-byte digest gives 32
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
