// Stand-in for the 3011 game server's loginNotify endpoint (https://api.3011.cn/cp/loginNotify),
// which cannot be had here. It listens on 127.0.0.1:443 with the JVM's default SSL context: the
// build's settings point api.3011.cn at this machine and make its key trusted.
package cn.api3011;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public final class LoginNotifyServer {

    /**
     * The caller stops it with stop(0).
     */
    public static HttpsServer start() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/cp/loginNotify", LoginNotifyServer::loginNotify);
        server.start();
        return server;
    }

    /**
     * Reads the form body; with both user_id and token it confirms the login with the server's
     * own user id for that account.
     */
    private static void loginNotify(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String userId = form.getOrDefault("user_id", "");
        String token = form.getOrDefault("token", "");
        String answer = userId.isEmpty() || token.isEmpty()
                ? "{\"status\":0,\"msg\":\"user_id or token missing\"}"
                : "{\"status\":1,\"user_id\":\"3011" + userId + "\"}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
