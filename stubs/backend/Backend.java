/*
 * Stand-in for the app's backend and its realtime database, for runs here: listens on
 * 127.0.0.1:80 and answers from the files in data/ beside it. Start it from the project's folder
 * with `java stubs/backend/Backend.java`.
 *   /app/api/version?version=V  status 2 with data/api/version.json's msg and link when V is older
 *                               than its latestVersion, else status 1
 *   /app/stream.wav             data/stream.wav as a live station sends it: one header of the
 *                               largest data size, then the tone's samples again and again, at the
 *                               WAV's own byte rate, until the player hangs up
 *   /app/<path>                 data/<path>, or data/<path>.json: the link, notifications and
 *                               support calls, the database node db/check, the images
 * Each exchange runs on its own thread, so every call is answered while streams play.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final Path DATA = Path.of("stubs/backend/data").toAbsolutePath();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/app/", Backend::handle);
        server.setExecutor(Executors.newCachedThreadPool());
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
        if (path.equals("stream.wav")) {
            stream(exchange, DATA.resolve(path));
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

    /**
     * Sends a WAV as a live station does: its header with the largest data size (0xFFFFFFFF, read
     * until the connection ends), then its samples again and again, in tenths of a second at its
     * own byte rate, until a write fails because the player hung up.
     */
    private static void stream(HttpExchange exchange, Path file) throws IOException {
        byte[] wav = Files.readAllBytes(file);
        ByteBuffer littleEndian = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int position = 12;
        int byteRate = 0;
        while (!new String(wav, position, 4, StandardCharsets.US_ASCII).equals("data")) {
            if (new String(wav, position, 4, StandardCharsets.US_ASCII).equals("fmt ")) {
                byteRate = littleEndian.getInt(position + 16);
            }
            int size = littleEndian.getInt(position + 4);
            position += 8 + size + (size & 1);
        }
        int start = position + 8;
        byte[] samples = Arrays.copyOfRange(wav, start, Math.min(wav.length, start + littleEndian.getInt(position + 4)));
        byte[] header = Arrays.copyOf(wav, start);
        ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN).putInt(4, -1).putInt(start - 4, -1);
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(header);
            out.flush();
            long began = System.nanoTime();
            long sent = 0;
            while (true) {
                int offset = (int) (sent % samples.length);
                int length = Math.min(Math.max(1, byteRate / 10), samples.length - offset);
                out.write(samples, offset, length);
                out.flush();
                sent += length;
                long due = began + sent * 1_000_000_000L / byteRate - System.nanoTime();
                if (due > 0) {
                    Thread.sleep(due / 1_000_000, (int) (due % 1_000_000));
                }
            }
        } catch (IOException | InterruptedException hungUp) {
            exchange.close();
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
