package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's content server (which can't be had): a small local HTTP server on the
 * JDK's com.sun.net.httpserver, for tests only. It serves the data under stubs/content:
 *
 *   GET  /api/{lang}/information?audio={lang}  content (model.Information) of en, fr or es; the
 *                                              audio files are in the asked audio language when
 *                                              it has them, else in {lang}
 *   GET  /api/{lang}/alerts                    alerts (list of APIAlertMessage)
 *   GET  /api/schedules/{yyyy-MM-dd}           opening hours (list of InfoSchedule), a stored
 *                                              date's own file, else the default timetable
 *                                              starting on that date
 *   GET  /api/apps                             our apps (OurApps)
 *   GET  /media/...                            media files (Content-Length, byte ranges)
 *   GET  /podcasts/...                         the podcast page (podcast_url) and its pages, plain
 *                                              HTML from stubs/content/podcasts; a path ending
 *                                              in "/" gives its index.html
 *   POST /api/stats/{content,play,search,visit,events}  recorded, answers 200
 *
 * GET requests need the app's Basic Authorization header (401 with a challenge without it),
 * except the podcast pages, which the app opens in a WebView without it.
 * In the data, {base} becomes this server's base URL, {audio} the audio language served and
 * "{size:PATH}" the byte length of that file (see stubs/content/generate.py).
 *
 * Tests: ContentServer.start(8089) ... ContentServer.stop(); posts() gives the stats bodies
 * received, in order; failPath("api/stats") makes every path starting with that prefix answer 500
 * until clearFailures(); holdPath("media/zip") keeps such requests waiting (held() lists them) until
 * releaseHeld().
 */
public final class ContentServer {

    public static final String USER = "USERNAME_PLACEHOLDER";
    public static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    private static final String AUTHORIZATION = "Basic "
            + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.ISO_8859_1));
    private static final List<String> LANGUAGES = Arrays.asList("en", "fr", "es");
    private static final Pattern SIZE = Pattern.compile("\"\\{size:([^}\"]+)\\}\"");
    private static final Pattern DATE = Pattern.compile("\\{date\\+(\\d+)\\}");

    private static HttpServer server;
    private static int port;
    private static Path root;
    private static final List<String> posts = new ArrayList<>();
    private static final List<String> postPaths = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();
    private static final Set<String> failing = new CopyOnWriteArraySet<>();
    private static final List<String> holding = new ArrayList<>();
    private static final List<String> held = new ArrayList<>();

    private ContentServer() {
    }

    /** Starts on the port with the data in stubs/content (or -Dcontent.dir); returns the base URL. */
    public static synchronized String start(int port) throws IOException {
        return start(port, contentDir());
    }

    public static synchronized String start(int port, Path contentDir) throws IOException {
        stop();
        root = contentDir.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", ContentServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        ContentServer.port = server.getAddress().getPort();
        return baseUrl();
    }

    public static synchronized void stop() {
        if (server != null) {
            releaseHeld();
            server.stop(0);
            server = null;
        }
    }

    public static boolean isRunning() {
        return server != null;
    }

    /** http://localhost:port/ */
    public static String baseUrl() {
        return "http://localhost:" + port + "/";
    }

    /** The stats bodies (JSON) received, in order. */
    public static List<String> posts() {
        synchronized (posts) {
            return new ArrayList<>(posts);
        }
    }

    /** The paths of the stats received, in the order of posts(), e.g. "api/stats/content". */
    public static List<String> postPaths() {
        synchronized (posts) {
            return new ArrayList<>(postPaths);
        }
    }

    /** Waits until at least count stats were received; true if they were within the time. */
    public static boolean awaitPosts(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (posts) {
            while (posts.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                posts.wait(left);
            }
            return true;
        }
    }

    public static void clearPosts() {
        synchronized (posts) {
            posts.clear();
            postPaths.clear();
        }
    }

    /** Every request seen, as "METHOD path status", e.g. "GET media/images/place-101.png 200". */
    public static List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Paths starting with prefix (leading "/" optional) answer 500 from now on. */
    public static void failPath(String prefix) {
        failing.add(strip(prefix));
    }

    public static void clearFailures() {
        failing.clear();
    }

    /** Requests for paths starting with prefix wait unanswered (a slow network) until releaseHeld(). */
    public static void holdPath(String prefix) {
        synchronized (holding) {
            holding.add(strip(prefix));
        }
    }

    /** The paths of the requests waiting on a held prefix now. */
    public static List<String> held() {
        synchronized (holding) {
            return new ArrayList<>(held);
        }
    }

    /** Answers every held request and holds nothing more. */
    public static void releaseHeld() {
        synchronized (holding) {
            holding.clear();
            holding.notifyAll();
        }
    }

    private static void waitIfHeld(String path) {
        synchronized (holding) {
            while (holding.stream().anyMatch(path::startsWith)) {
                held.add(path);
                try {
                    holding.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } finally {
                    held.remove(path);
                }
            }
        }
    }

    private static Path contentDir() {
        String dir = System.getProperty("content.dir");
        if (dir != null) {
            return Paths.get(dir);
        }
        // The tests run in the project root; look upwards from there for stubs/content.
        for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
            Path candidate = p.resolve("stubs/content");
            if (Files.isDirectory(candidate)) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/content not found; set -Dcontent.dir");
    }

    private static String strip(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = strip(exchange.getRequestURI().getPath());
        int status;
        try {
            status = respond(exchange, method, path);
        } catch (RuntimeException | IOException e) {
            status = 500;
            try {
                send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the response was already started
            }
        } finally {
            exchange.close();
        }
        synchronized (requests) {
            requests.add(method + " " + path + " " + status);
        }
    }

    private static int respond(HttpExchange exchange, String method, String path) throws IOException {
        waitIfHeld(path);
        for (String prefix : failing) {
            if (path.startsWith(prefix)) {
                drain(exchange);
                return send(exchange, 500, "application/json", "{\"error\":\"failing on purpose\"}".getBytes(StandardCharsets.UTF_8));
            }
        }
        String[] parts = path.split("/");
        if (method.equals("POST") && path.startsWith("api/stats/") && parts.length == 3) {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (posts) {
                posts.add(body);
                postPaths.add(path);
                posts.notifyAll();
            }
            return send(exchange, 200, "application/json", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            return send(exchange, 405, "text/plain", new byte[0]);
        }
        if (path.startsWith("podcasts/")) {
            return page(exchange, path.endsWith("/") ? path + "index.html" : path);
        }
        if (path.equals(PRIVACY_POLICY)) {
            return send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(root.resolve(PRIVACY_POLICY)));
        }
        if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"content\"");
            return send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
        }
        if (parts.length == 3 && parts[0].equals("api") && LANGUAGES.contains(parts[1])) {
            String lang = parts[1];
            String audio = query(exchange, "audio");
            if (audio == null || !LANGUAGES.contains(audio)) {
                audio = lang;
            }
            if (parts[2].equals("information")) {
                return json(exchange, template(exchange, lang + "/information.json", audio));
            }
            if (parts[2].equals("alerts")) {
                return json(exchange, template(exchange, lang + "/alerts.json", audio));
            }
        }
        if (parts.length == 3 && path.startsWith("api/schedules/")) {
            return schedules(exchange, parts[2]);
        }
        if (path.equals("api/apps")) {
            return json(exchange, template(exchange, "apps.json", "en"));
        }
        if (path.startsWith("media/")) {
            return media(exchange, path);
        }
        return send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static int schedules(HttpExchange exchange, String isoDate) throws IOException {
        LocalDate date;
        try {
            date = LocalDate.parse(isoDate);
        } catch (DateTimeParseException e) {
            return send(exchange, 400, "text/plain", "bad date".getBytes(StandardCharsets.UTF_8));
        }
        Path stored = root.resolve("schedules/" + date + ".json");
        if (Files.isRegularFile(stored)) {
            return json(exchange, template(exchange, "schedules/" + date + ".json", "en"));
        }
        String text = template(exchange, "schedules/default.json", "en");
        Matcher m = DATE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, date.plusDays(Long.parseLong(m.group(1))).toString());
        }
        m.appendTail(out);
        return json(exchange, out.toString());
    }

    /** The file's text with {base}, {audio} and the size tokens replaced. */
    private static String template(HttpExchange exchange, String file, String audio) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "localhost:" + port);
        String text = new String(Files.readAllBytes(root.resolve(file)), StandardCharsets.UTF_8)
                .replace("{base}", base)
                .replace("{audio}", audio);
        Matcher m = SIZE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Path p = root.resolve(m.group(1)).normalize();
            long size = p.startsWith(root) && Files.isRegularFile(p) ? Files.size(p) : 0L;
            m.appendReplacement(out, Long.toString(size));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static int media(HttpExchange exchange, String path) throws IOException {
        Path file = root.resolve(path).normalize();
        if (!file.startsWith(root.resolve("media")) || !Files.isRegularFile(file)) {
            return send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        long length = Files.size(file);
        long from = 0;
        long to = length - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
            if (m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    from = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    from = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        to = Math.min(to, Long.parseLong(m.group(2)));
                    }
                }
                if (from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    return send(exchange, 416, "text/plain", new byte[0]);
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
        }
        byte[] body = new byte[(int) (to - from + 1)];
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r")) {
            in.seek(from);
            in.readFully(body);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        return send(exchange, status, contentType(path), body);
    }

    /** The privacy policy, a public web page (settings privacy_policy_url), served without credentials. */
    private static final String PRIVACY_POLICY = "media/privacy_policy.html";

    private static int page(HttpExchange exchange, String path) throws IOException {
        Path file = root.resolve(path).normalize();
        if (!file.startsWith(root.resolve("podcasts")) || !Files.isRegularFile(file)) {
            return send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(file));
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".wav")) return "audio/wav";
        if (path.endsWith(".mp3")) return "audio/mpeg";
        if (path.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    private static String query(HttpExchange exchange, String name) {
        String q = exchange.getRequestURI().getRawQuery();
        if (q == null) {
            return null;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static int json(HttpExchange exchange, String text) throws IOException {
        return send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD") || body.length == 0) {
            if (body.length > 0) {
                exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            }
            exchange.sendResponseHeaders(status, -1);
            return status;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    private static void drain(HttpExchange exchange) throws IOException {
        readAll(exchange.getRequestBody());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
