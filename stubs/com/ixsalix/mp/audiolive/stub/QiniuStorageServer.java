/*
 * Stand-in for Qiniu's cloud storage, which can't be reached from here. A small HTTP server on
 * 127.0.0.1 that takes the Qiniu SDK's form upload (POST / multipart with file, key, token, crc32),
 * keeps the last bytes per key and answers {"hash":…,"key":…}; GET /<key> answers those bytes with
 * the Last-Modified of their upload, as AudioTrackPlayer polls them.
 * Start: java stubs/com/ixsalix/mp/audiolive/stub/QiniuStorageServer.java [port]
 */
package com.ixsalix.mp.audiolive.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class QiniuStorageServer {

    private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter
            .ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    /** bytes of one key and the time of their upload */
    private static final class Stored {
        final byte[] bytes;
        final long time;

        Stored(byte[] bytes, long time) {
            this.bytes = bytes;
            this.time = time;
        }
    }

    private final Map<String, Stored> store = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** port 0 picks a free one */
    public QiniuStorageServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) upload(exchange);
                else if ("GET".equals(exchange.getRequestMethod())) download(exchange);
                else answer(exchange, 405, "application/json", error("method not allowed"));
            } catch (Exception e) {
                answer(exchange, 500, "application/json", error(String.valueOf(e)));
            }
        });
        server.start();
    }

    /** address to hand to the app: ConfigOption.uploadUrl, and "127.0.0.1:port" for FixedZone */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** the last bytes stored under key, or null */
    public byte[] bytes(String key) {
        Stored stored = store.get(key);
        return stored == null ? null : stored.bytes;
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException, NoSuchAlgorithmException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!contentType.startsWith("multipart/form-data") || !boundary.find()) {
            answer(exchange, 400, "application/json", error("multipart/form-data expected"));
            return;
        }
        // ISO-8859-1 maps each byte to one char, so the file part comes back byte for byte
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (name.find()) fields.put(name.group(1), part.substring(headEnd + 4, part.length() - 2));
        }
        String key = fields.get("key");
        String file = fields.get("file");
        // The real Qiniu service verifies the token's signature and deadline. Here any string with
        // three colon-separated parts passes.
        if (fields.get("token") == null || fields.get("token").split(":").length != 3) {
            answer(exchange, 401, "application/json", error("bad token"));
            return;
        }
        if (key == null || file == null) {
            answer(exchange, 400, "application/json", error("key and file expected"));
            return;
        }
        byte[] bytes = file.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        if (fields.get("crc32") != null && !fields.get("crc32").trim().equals(String.valueOf(crc32.getValue()))) {
            answer(exchange, 406, "application/json", error("crc32 mismatch"));
            return;
        }
        store.put(key, new Stored(bytes, System.currentTimeMillis()));
        StringBuilder hash = new StringBuilder();
        // Hex SHA-1 of the bytes; Qiniu returns its etag hash in URL-safe Base64 instead.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) hash.append(String.format("%02x", b));
        answer(exchange, 200, "application/json",
                "{\"hash\":\"" + hash + "\",\"key\":\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private void download(HttpExchange exchange) throws IOException {
        // The path without its leading slash is the key. Real Qiniu serves files from a bucket's
        // download domain, not from the upload host.
        Stored stored = store.get(exchange.getRequestURI().getPath().substring(1));
        if (stored == null) {
            answer(exchange, 404, "application/json", error("no such file or directory"));
            return;
        }
        exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(stored.time)));
        answer(exchange, 200, "application/octet-stream", stored.bytes);
    }

    private static String error(String message) {
        return "{\"error\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static void answer(HttpExchange exchange, int code, String type, String body) throws IOException {
        answer(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        QiniuStorageServer server = new QiniuStorageServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Qiniu storage stand-in on " + server.url());
    }
}
