/*
 * Stand-in for WeChat's web API (api.weixin.qq.com), which these machines can't reach: a small
 * HTTP server on this machine answering /sns/oauth2/access_token and /sns/userinfo. A code is
 * good once; the token and openid are derived from it, the user info from the openid; a bad code
 * or token gets WeChat's errcode JSON.
 */
package wechatapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatApiServer implements AutoCloseable {
    private final HttpServer server;
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private final Map<String, String> openidByToken = new ConcurrentHashMap<>();

    public WeChatApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/oauth2/access_token", exchange -> reply(exchange, accessToken(query(exchange))));
        server.createContext("/sns/userinfo", exchange -> reply(exchange, userInfo(query(exchange))));
        server.start();
    }

    /** host:port of this server. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static String openidFor(String appid, String code) {
        return "o" + hash(appid + "/" + code).substring(0, 27);
    }

    private String accessToken(Map<String, String> query) {
        String code = query.getOrDefault("code", "");
        // Only the code and grant_type are checked; WeChat also checks the appid and secret, which
        // this stub accepts whatever they are.
        if (code.isEmpty() || !"authorization_code".equals(query.get("grant_type")) || !usedCodes.add(code)) {
            return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        }
        String openid = openidFor(query.get("appid"), code);
        String token = hash("token/" + openid + "/" + code);
        // Tokens stay valid for the server's whole life; unlike WeChat's, they never expire after
        // the expires_in of 7200 seconds.
        openidByToken.put(token, openid);
        return "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"refresh_token\":\"" + hash("refresh/" + token)
                + "\",\"openid\":\"" + openid + "\",\"scope\":\"snsapi_userinfo\"}";
    }

    private String userInfo(Map<String, String> query) {
        String openid = query.get("openid");
        if (openid == null || !openid.equals(openidByToken.get(query.get("access_token")))) {
            return "{\"errcode\":40001,\"errmsg\":\"invalid credential, access_token is invalid or not latest\"}";
        }
        String h = hash("user/" + openid);
        return "{\"openid\":\"" + openid + "\",\"nickname\":\"微信用户" + h.substring(0, 4) + "\",\"sex\":"
                + (1 + Character.digit(h.charAt(4), 16) % 2) + ",\"province\":\"Guangdong\",\"city\":\"Shenzhen\","
                + "\"country\":\"CN\",\"headimgurl\":\"https://thirdwx.qlogo.cn/mmopen/" + h.substring(5, 37)
                + "/132\",\"privilege\":[],\"unionid\":\"u" + h.substring(37, 64) + "\"}";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
