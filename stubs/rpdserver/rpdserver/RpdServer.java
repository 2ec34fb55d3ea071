// Stand-in for the RPD server, which cannot be had: a small HTTPS server that keeps an in-memory
// RPD inventory and answers the requests the app sends. Used by the README command and by the
// app's tests.
package rpdserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RpdServer {

    private static final String TOPOLOGY = "/rpd-service-manager/rpdorch/v1/rpd-topology/";
    private static final String DEVICE = "/inventory-manager/inventory/v1/device/";
    private static final Set<String> MAC_PATHS = Set.of(TOPOLOGY + "add-rpd-inventory",
            TOPOLOGY + "update-rpd-inventory", TOPOLOGY + "query-rpd-details", DEVICE + "query-device-list");
    private static final Gson GSON = new Gson();
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    public volatile String password;

    private HttpsServer server;
    private final String user;
    private final String version;
    private final Map<String, JsonObject> rpds = new LinkedHashMap<>(); // by normalized MAC

    private RpdServer(String user, String password, String version) {
        this.user = user;
        this.password = password;
        this.version = version;
    }

    public static RpdServer start(int port, String user, String password, String gateway, String version,
                                  String inventoryFile) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/rpdserver/" + gateway + ".p12")) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        RpdServer rpd = new RpdServer(user, password, version);
        if (inventoryFile != null) {
            try (Reader in = Files.newBufferedReader(Path.of(inventoryFile), StandardCharsets.UTF_8)) {
                for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    rpd.rpds.put(norm(o.get("macAddress").getAsString()), o);
                }
            }
        }
        rpd.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        rpd.server.setHttpsConfigurator(new HttpsConfigurator(tls));
        rpd.server.createContext("/", rpd::handle);
        rpd.server.start();
        return rpd;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized JsonObject rpd(String mac) {
        JsonObject o = mac == null ? null : rpds.get(norm(mac));
        return o == null ? null : o.deepCopy();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            throw new IllegalArgumentException("args: port user password gateway version [inventory.json]");
        }
        RpdServer s = start(Integer.parseInt(args[0]), args[1], args[2], args[3], args[4],
                args.length > 5 ? args[5] : null);
        System.out.println("RPD stand-in (" + args[3] + ", version " + args[4] + ") listening on https://127.0.0.1:"
                + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Read on every path: an unread body can stall the next request on a kept-alive connection.
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (method.equals("GET") && path.equals("/config/config.js")) {
                send(ex, 200, "application/javascript; charset=utf-8", "window.config = {\"version\": \"" + version + "\"};");
                return;
            }
            if (!method.equals("POST") || !(path.equals(TOPOLOGY + "query-rpd-inventory")
                    || path.equals(TOPOLOGY + "query-all-rpd-data") || MAC_PATHS.contains(path))) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"rpd\"");
                // A body, as a gateway answers: for an empty one the JVM's client gives Volley no stream.
                send(ex, 401, "application/json; charset=utf-8", "{\"message\":\"Unauthorized\"}");
                return;
            }
            JsonObject answer;
            try {
                JsonElement parsed = JsonParser.parseString(body);
                answer = answer(path, parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
            } catch (RuntimeException e) {
                answer = failure("Bad request: " + e.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer));
        } finally {
            ex.close();
        }
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        try {
            String given = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return given.equals(user + ":" + password);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The answer for one POST to a known path. */
    private synchronized JsonObject answer(String path, JsonObject req) {
        if (path.equals(TOPOLOGY + "query-rpd-inventory")) {
            return listing("rpdInventory", null, null);
        } else if (path.equals(TOPOLOGY + "query-all-rpd-data")) {
            return listing("rpdData", obj(req, "latitudeRange"), obj(req, "longitudeRange"));
        }
        String mac = str(req, "macAddress");
        if (mac == null) {
            return failure("macAddress is required");
        }
        JsonObject rpd = rpds.get(norm(mac));
        if (path.equals(TOPOLOGY + "add-rpd-inventory")) {
            if (rpd != null) {
                return failure("RPD " + mac + " already exists");
            }
            rpd = new JsonObject();
            rpd.addProperty("macAddress", mac);
            if (str(req, "name") != null) {
                rpd.addProperty("name", str(req, "name"));
            }
            JsonObject gps = obj(req, "gpsLocation");
            if (gps != null) {
                rpd.add("gpsLocation", gps.deepCopy());
            }
            changeState(rpd, gps == null ? "Inventory" : "Installed");
            rpds.put(norm(mac), rpd);
            return saved(rpd);
        }
        if (rpd == null) {
            return failure("RPD " + mac + " not found");
        }
        JsonObject answer = success();
        switch (path) {
            case TOPOLOGY + "update-rpd-inventory":
                if (str(req, "name") != null) {
                    rpd.addProperty("name", str(req, "name"));
                }
                if (obj(req, "gpsLocation") != null) {
                    rpd.add("gpsLocation", obj(req, "gpsLocation").deepCopy());
                }
                if (obj(rpd, "gpsLocation") != null && "Inventory".equals(str(rpd, "state"))) {
                    changeState(rpd, "Installed");
                }
                return saved(rpd);
            case TOPOLOGY + "query-rpd-details":
                for (String key : new String[] {"macAddress", "name", "state", "gpsLocation", "stateHistory"}) {
                    if (rpd.has(key)) {
                        answer.add(key, rpd.get(key).deepCopy());
                    }
                }
                return answer;
            default: // query-device-list
                JsonObject info = obj(rpd, "deviceInfo");
                if (info != null) {
                    info.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
                }
                return answer;
        }
    }

    /** Every RPD, or with any range given only those placed inside the given ranges; no list when there are none. */
    private JsonObject listing(String key, JsonObject latitudeRange, JsonObject longitudeRange) {
        JsonArray list = new JsonArray();
        for (JsonObject rpd : rpds.values()) {
            if (latitudeRange != null || longitudeRange != null) {
                JsonObject gps = obj(rpd, "gpsLocation");
                Double lat = gps == null ? null : num(gps, "latitude");
                Double lon = gps == null ? null : num(gps, "longitude");
                if (lat == null || lon == null || !within(lat, latitudeRange) || !within(lon, longitudeRange)) {
                    continue;
                }
            }
            list.add(rpd.deepCopy());
        }
        JsonObject answer = success();
        if (list.size() > 0) {
            answer.add(key, list);
        }
        return answer;
    }

    private static boolean within(double value, JsonObject range) {
        return range == null || (value >= range.get("from").getAsDouble() && value <= range.get("to").getAsDouble());
    }

    private static void changeState(JsonObject rpd, String state) {
        rpd.addProperty("state", state);
        if (!(rpd.get("stateHistory") instanceof JsonArray)) {
            rpd.add("stateHistory", new JsonArray());
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("state", state);
        entry.addProperty("stateChangeTimestamp", System.currentTimeMillis());
        rpd.getAsJsonArray("stateHistory").add(entry);
    }

    private static JsonObject saved(JsonObject rpd) {
        JsonObject answer = success();
        answer.addProperty("macAddress", str(rpd, "macAddress"));
        answer.addProperty("name", str(rpd, "name"));
        return answer;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Success");
        return answer;
    }

    private static JsonObject failure(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("errorMessage", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "Failure");
        answer.add("error", error);
        return answer;
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static String norm(String mac) {
        return mac.replace(".", "").replace(":", "").toLowerCase(Locale.ROOT);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }
}
