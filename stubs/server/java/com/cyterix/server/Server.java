package com.cyterix.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's real backend, which can't be had here: a small working replacement
 * (JDK HttpServer + Gson) with in-memory state seeded from seed.json (also a stand-in, see the README).
 * <ul>
 * <li>{@code POST /api}: the Base64 JSON request in the form field or multipart part {@code data};
 * file parts {@code book_cover_img} / {@code series_cover_img} become covers. Dispatch on method_name ({@link Api}).</li>
 * <li>{@code GET /images/<name>}, {@code GET /files/<name>}: uploaded covers and the files beside seed.json.</li>
 * </ul>
 * Run: {@code main [port]} (or -Dport, default 8080; -Dseed, default stubs/server/seed.json).
 * Tests: {@code Server s = Server.start(0); ... s.port() ... s.stop();}
 */
public class Server {

    record Upload(String filename, byte[] bytes) {
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Path files;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private Server(HttpServer http, ExecutorService pool, Api api, Path files) {
        this.http = http;
        this.pool = pool;
        this.api = api;
        this.files = files;
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8080"));
        Server s = start(port);
        System.out.println("Cyterix stub server on http://127.0.0.1:" + s.port() + "/");
    }

    /** Starts on 127.0.0.1 (port 0 = a free port) with the seed from -Dseed. */
    public static Server start(int port) {
        return start(port, Paths.get(System.getProperty("seed", "stubs/server/seed.json")));
    }

    public static Server start(int port, Path seed) {
        try {
            Store db = Store.load(seed);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            Server s = new Server(http, pool, new Api(db), seed.toAbsolutePath().getParent().resolve("files"));
            http.createContext("/", s::handle);
            http.setExecutor(pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/") || path.startsWith("/files/")) {
                serve(ex, path);
            } else if (path.equals("/api") || path.equals("/api/")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
                Map<String, String> fields = new HashMap<>();
                Map<String, Upload> uploads = new HashMap<>();
                read(ex, fields, uploads);
                JsonObject req = parse(fields.get("data"));
                Map<String, Object> out = req == null ? Api.fail("No readable request data") : api.call(req, base, uploads);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json; charset=utf-8",
                    gson.toJson(Api.fail("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serve(HttpExchange ex, String path) throws IOException {
        boolean image = path.startsWith("/images/");
        String name = URLDecoder.decode(path.substring(image ? 8 : 7), StandardCharsets.UTF_8);
        byte[] b = null;
        if (!name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
            if (image) b = api.uploaded(name);
            Path p = files.resolve(name);
            if (b == null && Files.isRegularFile(p)) b = Files.readAllBytes(p);
        }
        if (b == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "pdf" -> "application/pdf";
            case "epub" -> "application/epub+zip";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Fields from a urlencoded or multipart body. */
    private static void read(HttpExchange ex, Map<String, String> fields, Map<String, Upload> uploads) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase().startsWith("multipart/") && bm.find()) {
            multipart(body, bm.group(1).trim(), fields, uploads);
        } else {
            form(new String(body, StandardCharsets.UTF_8).trim(), fields);
        }
    }

    private static void form(String s, Map<String, String> fields) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i > 0) fields.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                // not form text
            }
        }
    }

    /** A part with a filename is a file; any other part (with or without a Content-Type) is a field. */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Upload> uploads) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                String name = param(head, "name");
                String filename = param(head, "filename");
                if (name != null && filename == null) fields.put(name, new String(content, StandardCharsets.UTF_8));
                else if (name != null) uploads.put(name, new Upload(filename, content));
            }
            pos = next;
        }
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(head);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Base64 (either alphabet, padding optional, whitespace ignored) of a JSON object. */
    static JsonObject parse(String data) {
        if (data == null || data.trim().isEmpty()) return null;
        try {
            String t = data.replaceAll("\\s", "").replace('-', '+').replace('_', '/').replaceAll("=+$", "");
            return JsonParser.parseString(new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
