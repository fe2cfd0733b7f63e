/*
 * STAND-IN: a small working replacement of the app's backend REST API, for runs and tests.
 * The real backend cannot be reached here. This server answers the calls the phone app and the
 * Wear OS app make (see stubs/README.md for the table), doing real work over the data file
 * stubs/data/backend.json (classpath resource "backend.json"); the logic lives in Backend.
 *
 * Calls:  POST|GET <base>masaajid/mobileapi/masaajid/<name>   (JSON body, form fields and query
 *         parameters are all accepted and merged; JSON wins over form, form over query)
 * Images: GET <base>masaajid/image/<file> and <base>content/image/<file> answer a plain PNG.
 * Bound to 127.0.0.1 only. Start in-process with start(port) (0 = any free port), or run main.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class BackendServer {

    /** Path of every call under the base URL; the call name follows it. */
    public static final String API_PATH = "masaajid/mobileapi/masaajid/";
    /** Image paths under the base URL; the file name (the data's image field) follows them. */
    public static final String MASJID_IMAGE_PATH = "masaajid/image/";
    public static final String CONTENT_IMAGE_PATH = "content/image/";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;

    private BackendServer(HttpServer http, ExecutorService pool, Backend backend) {
        this.http = http;
        this.pool = pool;
        this.backend = backend;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) over the classpath resource backend.json. */
    public static BackendServer start(int port) {
        return start(port, Backend.loadDefault());
    }

    /** Starts on 127.0.0.1:port over the given data file. */
    public static BackendServer start(int port, Path dataFile) {
        return start(port, Backend.load(dataFile));
    }

    public static BackendServer start(int port, Backend backend) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            BackendServer server = new BackendServer(http, pool, backend);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException("backend stand-in could not bind 127.0.0.1:" + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app's REST client and image URLs are resolved against, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The data and state behind the calls (reports sent so far, for tests). */
    public Backend backend() {
        return backend;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server alone: args[0] = port (default 0), args[1] = data file (default: classpath). */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer server = args.length > 1 ? start(port, Path.of(args[1])) : start(port);
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            if (path.startsWith(API_PATH)) {
                String name = path.substring(API_PATH.length()).replaceAll("/+$", "");
                Function<JsonObject, JsonObject> call = backend.routes().get(name);
                if (call == null) {
                    sendJson(ex, 404, Backend.fail("unknown call: " + name));
                } else {
                    sendJson(ex, 200, call.apply(params(ex)));
                }
            } else if (path.startsWith(MASJID_IMAGE_PATH) || path.startsWith(CONTENT_IMAGE_PATH)) {
                send(ex, 200, "image/png", placeholderPng(path.substring(path.lastIndexOf('/') + 1)));
            } else {
                sendJson(ex, 404, Backend.fail("not found: /" + path));
            }
        } catch (Exception e) {
            try {
                sendJson(ex, e instanceof JsonParseException || e instanceof IllegalStateException ? 400 : 500,
                        Backend.fail(String.valueOf(e)));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    /** Query parameters, then form fields, then a JSON body object; a later source wins per key. */
    static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject merged = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonObject fromBody = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : form(body);
        for (Map.Entry<String, JsonElement> e : fromBody.entrySet()) {
            merged.add(e.getKey(), e.getValue());
        }
        return merged;
    }

    /** a=1&b=2&b=3&c[]=4 gives {"a":"1","b":["2","3"],"c":["4"]}. */
    static JsonObject form(String raw) {
        JsonObject out = new JsonObject();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            boolean list = key.endsWith("[]");
            if (list) key = key.substring(0, key.length() - 2);
            JsonElement old = out.get(key);
            if (old == null && !list) {
                out.addProperty(key, value);
            } else {
                JsonArray array = old != null && old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
                if (old != null && !old.isJsonArray()) array.add(old);
                array.add(value);
                out.add(key, array);
            }
        }
        return out;
    }

    private static void sendJson(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", Backend.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** A 64x64 PNG of one soft colour picked from the file name, so different images differ. */
    static byte[] placeholderPng(String name) throws IOException {
        int hash = name.hashCode();
        int rgb = 0x808080 | (hash & 0x7f7f7f);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
