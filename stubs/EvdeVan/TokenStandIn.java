package EvdeVan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// Stands in for the Azure AD v2.0 sign-in endpoints ({tenant}/oauth2/v2.0/authorize and token) on a local port, for the
// one client it is started with. The authorize page signs the user in at once and sends the browser back to redirect_uri
// with a code; the token endpoint exchanges a code, a refresh token or the client's own credentials (its secret, or a
// client assertion naming it) for an access token signed with a key it shares with the Graph stand-in.
// Start: java EvdeVan.TokenStandIn [port] [client id] [client secret].
public class TokenStandIn {
    static final String KEY = "graph-stand-in-key";
    final String clientId;
    final String clientSecret;
    final Set<String> codes = ConcurrentHashMap.newKeySet();
    final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
    final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    int lifetime = 3600;
    HttpServer server;
    String base;

    TokenStandIn(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public static TokenStandIn start(int port, String clientId, String clientSecret) throws IOException {
        TokenStandIn standIn = new TokenStandIn(clientId, clientSecret);
        standIn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        standIn.base = "http://127.0.0.1:" + standIn.server.getAddress().getPort();
        standIn.server.createContext("/", standIn::handle);
        standIn.server.start();
        return standIn;
    }

    public static void main(String[] args) throws IOException {
        TokenStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8801, args.length > 1 ? args[1] : "client", args.length > 2 ? args[2] : "secret");
        System.out.println("Token stand-in at " + standIn.getUrl());
    }

    public String getUrl() {
        return base + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // The Graph stand-in takes any other bearer token; one in this stand-in's form must carry its signature.
    static boolean accepts(String token) {
        String[] parts = token.split("\\.");
        return !token.startsWith("at.") || parts.length == 3 && sign(parts[1]).equals(parts[2]);
    }

    static String sign(String id) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(id.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = GraphStandIn.query(exchange.getRequestURI().getRawQuery());
        // Any redirect_uri gets the code here; Azure AD only redirects to a URI registered for the
        // app.
        if (path.endsWith("/oauth2/v2.0/authorize") && clientId.equals(query.get("client_id"))) {
            String code = "code." + UUID.randomUUID();
            codes.add(code);
            String state = query.containsKey("state") ? "&state=" + query.get("state") : "";
            exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code + state);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        Map<String, Object> body;
        int status = 200;
        if (path.endsWith("/oauth2/v2.0/token") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = GraphStandIn.query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests.add(form);
            body = token(form);
        } else {
            body = GraphStandIn.map("error", "invalid_request", "error_description", "No such endpoint or client: " + path);
        }
        if (body.containsKey("error"))
            status = 400;
        byte[] bytes = GraphStandIn.json(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Map<String, Object> token(Map<String, String> form) {
        String assertion = form.get("client_assertion");
        // Only the assertion's sub claim is read and its signature is never checked, unlike Azure
        // AD, which verifies it against the app's registered key.
        boolean client = clientId.equals(form.get("client_id")) && (assertion == null ? clientSecret.equals(form.get("client_secret"))
                : assertion.split("\\.").length == 3 && new String(Base64.getUrlDecoder().decode(assertion.split("\\.")[1]), StandardCharsets.UTF_8).contains("\"sub\":\"" + clientId + "\""));
        if (!client)
            return GraphStandIn.map("error", "invalid_client", "error_description", "The client could not be authenticated.");
        String grant = String.valueOf(form.get("grant_type"));
        boolean granted = grant.equals("client_credentials") || grant.equals("authorization_code") && codes.remove(form.get("code"))
                || grant.equals("refresh_token") && refreshTokens.contains(form.get("refresh_token"));
        if (!granted)
            return GraphStandIn.map("error", "invalid_grant", "error_description", "The grant is not valid: " + grant + ".");
        String id = UUID.randomUUID().toString();
        Map<String, Object> answer = GraphStandIn.map("token_type", "Bearer", "expires_in", lifetime, "access_token", "at." + id + "." + sign(id));
        // Azure AD returns a refresh token only when offline_access is requested; here every code
        // or refresh grant gets one.
        if (!grant.equals("client_credentials")) {
            answer.put("refresh_token", "rt." + UUID.randomUUID());
            refreshTokens.add((String) answer.get("refresh_token"));
        }
        return answer;
    }
}
