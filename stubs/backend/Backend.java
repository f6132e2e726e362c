/*
 * Stand-in for the app's backend and its realtime database, for runs here: listens on
 * 127.0.0.1:80 and answers from the files in data/ beside it. Start it from the project's folder
 * with `java stubs/backend/Backend.java`.
 *   /app/api/version?version=V  status 2 with data/api/version.json's msg and link when V is older
 *                               than its latestVersion, else status 1
 *   /app/<path>                 data/<path>, or data/<path>.json: the link, notifications and
 *                               support calls, the database node db/check, the stream, the images
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final Path DATA = Path.of("stubs/backend/data").toAbsolutePath();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/app/", Backend::handle);
        server.start();
        System.out.println("Backend stand-in on http://127.0.0.1:80/app/, answering from " + DATA);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/app/".length());
        if (path.equals("api/version")) {
            String version = Files.readString(DATA.resolve("api/version.json"));
            Matcher sent = Pattern.compile("(?:^|&)version=([0-9.]+)").matcher(String.valueOf(exchange.getRequestURI().getQuery()));
            if (sent.find() && compareVersions(sent.group(1), field(version, "latestVersion")) < 0) {
                reply(exchange, 200, "application/json", "{\"status\":2,\"data\":{\"msg\":\"" + field(version, "msg")
                        + "\",\"link\":\"" + field(version, "link") + "\"}}");
            } else {
                reply(exchange, 200, "application/json", "{\"status\":1}");
            }
            return;
        }
        Path file = DATA.resolve(path).normalize();
        if (!Files.isRegularFile(file)) {
            file = DATA.resolve(path + ".json").normalize();
        }
        if (file.startsWith(DATA) && Files.isRegularFile(file)) {
            String type = file.toString().endsWith(".json") ? "application/json" : Files.probeContentType(file);
            reply(exchange, 200, type, Files.readAllBytes(file));
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    /** A string field of a flat JSON object, as it stands between its quotes. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!matcher.find()) {
            throw new IllegalStateException("no \"" + name + "\" in the data");
        }
        return matcher.group(1);
    }

    /** Compares dotted version numbers part by part, a missing part counting as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        reply(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            exchange.getResponseHeaders().set("Content-Type", type);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
