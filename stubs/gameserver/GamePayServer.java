/*
 * Stand-in for the game's pay server, which UtilityActivity.sdkPay posts to; the real one is the
 * game's own and is not rebuilt. It listens on 127.0.0.1 only.
 *   POST /time   answers {"time": "<seconds>"}.
 *   POST /order  takes the form fields data, time and sign. When sign is MD5(data + time) it
 *                answers code 0 with the WeChat pay fields (appid, partnerid, prepayid,
 *                package_value, noncestr, timestamp, sign) and an Alipay order_str; otherwise a
 *                non-zero code.
 * Start it with: java stubs/gameserver/GamePayServer.java PORT
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GamePayServer {
    static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    static final String WX_MCH_ID = "WX_MCH_ID_PLACEHOLDER";
    static final String WX_PAY_KEY = "WX_PAY_KEY_PLACEHOLDER";
    static final String ALI_APP_ID = "ALI_APP_ID_PLACEHOLDER";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("pay server on http://127.0.0.1:" + server.getAddress().getPort() + " (/time, /order)");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/time", ex -> reply(ex, "{\"time\":\"" + System.currentTimeMillis() / 1000 + "\"}"));
        server.createContext("/order", GamePayServer::order);
        server.start();
        return server;
    }

    private static void order(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String data = form.get("data"), time = form.get("time"), sign = form.get("sign");
        if (data == null || time == null || sign == null || !md5(data + time).equals(sign)) {
            reply(ex, "{\"code\":1,\"msg\":\"sign mismatch\"}");
            return;
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString().replace("-", "");
        // The prepay id is built right here from the current seconds and the first eight nonce
        // characters, whereas WeChat Pay hands out prepay ids from its own unified order call, so
        // this one is known only to this server.
        String prepayId = "wx" + timestamp + nonce.substring(0, 8);
        String wxSign = md5("appid=" + WX_APP_ID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + WX_MCH_ID + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + WX_PAY_KEY).toUpperCase();
        // This Alipay order string has no sign or sign_type field, unlike a merchant-signed Alipay
        // app order string.
        String orderStr = "app_id=" + ALI_APP_ID + "&biz_content=" + URLEncoder.encode(data, StandardCharsets.UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&out_trade_no=" + prepayId + "&timestamp=" + timestamp;
        reply(ex, "{\"code\":0,\"appid\":\"" + WX_APP_ID + "\",\"partnerid\":\"" + WX_MCH_ID
                + "\",\"prepayid\":\"" + prepayId + "\",\"package_value\":\"Sign=WXPay\",\"noncestr\":\"" + nonce
                + "\",\"timestamp\":\"" + timestamp + "\",\"sign\":\"" + wxSign + "\",\"order_str\":\"" + orderStr + "\"}");
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
