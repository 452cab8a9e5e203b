package stub.accountserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's account server (a game server is not rebuilt here), on a loopback port.
 * It answers the login endpoints from the request's "activation_code": a code that it has issued
 * gives code 0 with user data, any other gives code -3001 and a message. Each answer carries an
 * "x-tt-logid" header.
 */
public final class AccountServer {

    private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Set<String> issuedCodes = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final HttpServer server;

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/gsdk/account/login", this::login);
        server.createContext("/gsdk/account/privatization/login", this::login);
        server.start();
    }

    /** Issues a new five-character activation code that the server will accept. */
    public String issueCode() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
        }
        issuedCodes.add(code.toString());
        return code.toString();
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<?, ?> request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
        Object activationCode = request == null ? null : request.get("activation_code");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (activationCode != null && issuedCodes.contains(activationCode.toString())) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sdk_open_id", UUID.randomUUID().toString());
            data.put("access_token", UUID.randomUUID().toString());
            answer.put("code", 0);
            answer.put("message", "success");
            answer.put("data", data);
        } else {
            answer.put("code", -3001);
            answer.put("message", "The activation code is not valid");
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().add("x-tt-logid", UUID.randomUUID().toString());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
