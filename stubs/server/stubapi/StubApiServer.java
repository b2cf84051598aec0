package stubapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's API server and its update service, on a free loopback port. It answers
 * from a data file of events (with their abstracts and authors) and update settings. JSON answers
 * are RC4-enciphered with the client's key (the JDK's ARCFOUR cipher) and then base64-encoded, as
 * the client reads them; posters and thumbnails are plain files.
 */
public class StubApiServer {

    public static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";
    public static final File DATA_DIR = new File("stubs/data");

    /** The data answered from; tests may change it while the server runs. */
    public JsonObject data;

    private final HttpServer server;
    private final Gson gson = new Gson();

    public StubApiServer(File dataFile) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::api);
        server.createContext("/update/check", this::update);
        server.start();
    }

    public static StubApiServer start() throws IOException {
        return new StubApiServer(new File(DATA_DIR, "api.json"));
    }

    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/";
    }

    public String updateUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/update/check";
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/v1/".length())
                .replaceAll("/+", "/").replaceAll("^/|/$", "").split("/");
        try {
            if (path.length == 1 && path[0].equals("events")) {
                JsonArray events = new JsonArray();
                for (JsonElement e : data.getAsJsonArray("events")) {
                    JsonObject event = e.getAsJsonObject().deepCopy();
                    event.remove("abstracts");
                    events.add(event);
                }
                sendJson(exchange, events);
            } else if (path.length == 2 && path[0].equals("events")) {
                JsonObject event = find(data.getAsJsonArray("events"), path[1]);
                if (event == null) {
                    notFound(exchange);
                } else {
                    sendJson(exchange, event);
                }
            } else if (path.length == 1 && path[0].equals("abstracts")) {
                sendJson(exchange, allAbstracts());
            } else if (path.length >= 2 && path[0].equals("abstracts")) {
                JsonObject abs = find(allAbstracts(), path[1]);
                if (abs == null) {
                    notFound(exchange);
                } else if (path.length == 2) {
                    sendJson(exchange, abs);
                } else if (path[2].equals("thumb")) {
                    send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA_DIR, "thumb.png").toPath()));
                } else if (path[2].equals("file") && abs.has("poster")) {
                    File poster = new File(DATA_DIR, abs.get("poster").getAsString());
                    send(exchange, 200, "application/pdf", Files.readAllBytes(poster.toPath()));
                } else {
                    notFound(exchange);
                }
            } else {
                notFound(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers the update check from the "update" settings: an unknown app id or key is an error,
     * a version below the minimum must update, one below the latest may.
     */
    private void update(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI());
        JsonObject update = data.getAsJsonObject("update");
        JsonObject answer = new JsonObject();
        int version = Integer.parseInt(query.getOrDefault("version_code", "0"));
        if (!update.get("app_id").getAsString().equals(query.get("app_id"))
                || !update.get("app_key").getAsString().equals(query.get("app_key"))) {
            answer.addProperty("state", "error");
            answer.addProperty("message", update.get("message_error").getAsString());
        } else if (version < update.get("min_version").getAsInt()) {
            answer.addProperty("state", "updateRequired");
            answer.addProperty("message", update.get("message_required").getAsString());
            answer.addProperty("action", update.get("store_link").getAsString());
        } else if (version < update.get("latest_version").getAsInt()) {
            answer.addProperty("state", "updateOptional");
            answer.addProperty("message", update.get("message_optional").getAsString());
            answer.addProperty("action", update.get("store_link").getAsString());
        } else {
            answer.addProperty("state", "upToDate");
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray allAbstracts() {
        JsonArray all = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonArray abstracts = e.getAsJsonObject().getAsJsonArray("abstracts");
            if (abstracts != null) {
                all.addAll(abstracts);
            }
        }
        return all;
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> result = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                result.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "text/plain", encipher(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** Base64 of the RC4-enciphered bytes. */
    public static byte[] encipher(byte[] plain) {
        try {
            Cipher rc4 = Cipher.getInstance("ARCFOUR");
            rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(RC4_KEY.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
            return Base64.getEncoder().encode(rc4.doFinal(plain));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
