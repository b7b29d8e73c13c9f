// Replacement for the SDK's own servers (not reachable here): one small HTTP server on this machine
// that answers the tracking and ad config endpoints from its data file
// (stubs/sdkserver/server_data.json) and keeps the ad config requests and the ad and SDK events it
// is sent. The SDK config's base URLs point at it; the start command and the tests that need it
// start it in-process.
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * start() does nothing while a server runs; otherwise it reads the data file and binds to loopback
 * only. After stop(), start() reads the file again, but received keeps its bodies across restarts.
 * Request bodies that are not JSON objects are read as empty objects. An unknown userId gives
 * payback false with no events from the profile endpoint, and USER_NOT_FOUND from the act-event
 * endpoint. In the ad config, a ban rule naming none of the three fields bans its partners for
 * every request, and fields match by JSON equality, so "10" and 10 differ. The "banned" flags are
 * set on a deep copy, so the data is left unchanged.
 */
public final class SdkServer {
    public static final int PORT = 18231;
    private static HttpServer server;
    private static JsonObject data;
    private static final Map<String, List<JsonObject>> received = new HashMap<>();

    private SdkServer() {}

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/sdkserver/server_data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/tracking/get_user_profile", exchange -> answer(exchange, userProfile(read(exchange))));
        server.createContext("/tracking/get_user_act_event", exchange -> answer(exchange, userActEvents(read(exchange))));
        server.createContext("/tracking/admin/get_debug_act_event", exchange -> answer(exchange, debugActEvents()));
        server.createContext("/tracking/get_ltv_statistics", exchange -> answer(exchange, ltvStatistics()));
        server.createContext("/ad/get_config", exchange -> {
            JsonObject request = read(exchange);
            keep("/ad/get_config", request);
            answer(exchange, adConfig(request));
        });
        server.createContext("/ads/event", exchange -> answer(exchange, keep("/ads/event", read(exchange))));
        server.createContext("/sdk/event", exchange -> answer(exchange, keep("/sdk/event", read(exchange))));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The bodies received so far at the path, oldest first.
     */
    public static List<JsonObject> received(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
        }
    }

    private static JsonObject keep(String path, JsonObject body) {
        synchronized (received) {
            received.computeIfAbsent(path, key -> new ArrayList<>()).add(body);
        }
        return ok();
    }

    /**
     * The app's whole ad config, each partner banned when a ban rule of the data matches the
     * asking device: every device field that the rule names (model, country, OS version) is the
     * request's.
     */
    private static JsonObject adConfig(JsonObject request) {
        Set<String> banned = new HashSet<>();
        for (JsonElement element : data.getAsJsonArray("ad_bans")) {
            JsonObject rule = element.getAsJsonObject();
            boolean matches = true;
            for (String field : new String[] {"device", "country", "osVersion"}) {
                matches &= !rule.has(field) || rule.get(field).equals(request.get(field));
            }
            if (matches) {
                rule.getAsJsonArray("partners").forEach(partner -> banned.add(partner.getAsString()));
            }
        }
        JsonObject config = data.getAsJsonObject("ad_config").deepCopy();
        for (JsonElement partner : config.getAsJsonArray("partners")) {
            partner.getAsJsonObject().addProperty("banned", banned.contains(partner.getAsJsonObject().get("name").getAsString()));
        }
        return config;
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(reader);
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    private static void answer(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject user(JsonObject request) {
        JsonObject users = data.getAsJsonObject("users");
        String userId = request.has("userId") ? request.get("userId").getAsString() : "";
        return users.has(userId) ? users.getAsJsonObject(userId) : null;
    }

    private static JsonObject ok() {
        JsonObject response = new JsonObject();
        response.addProperty("err_code", "OK");
        return response;
    }

    private static JsonObject userProfile(JsonObject request) {
        JsonObject user = user(request);
        JsonObject response = ok();
        response.addProperty("payback", user != null && user.get("payback").getAsBoolean());
        response.add("events", user != null ? user.getAsJsonArray("event_triggers") : new JsonArray());
        return response;
    }

    private static JsonObject userActEvents(JsonObject request) {
        JsonObject user = user(request);
        if (user == null) {
            JsonObject response = new JsonObject();
            response.addProperty("err_code", "USER_NOT_FOUND");
            return response;
        }
        JsonObject response = ok();
        response.add("events", user.getAsJsonArray("act_events"));
        return response;
    }

    private static JsonObject debugActEvents() {
        JsonObject response = ok();
        response.add("events", data.getAsJsonArray("debug_act_events"));
        return response;
    }

    private static JsonObject ltvStatistics() {
        JsonObject response = ok();
        response.addProperty("server_time", System.currentTimeMillis() / 1000);
        response.add("previous_oneday_ad_ltv", data.getAsJsonArray("previous_oneday_ad_ltv"));
        return response;
    }
}
