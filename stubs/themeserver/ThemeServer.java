// Stand-in for the theme server at the fragments' HOST_URL (host themes.example), which can't be
// had. JDK only. Under /lockscreens/diamondlockscreen/ it serves the catalogue's theme images and
// thumbnails from stubs/theme-images, and counts the posts to the two counter pages for each
// form field theme_id, answering with the new count.
// Run: java stubs/themeserver/ThemeServer.java [port, default 80]
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class ThemeServer {
    static final String ROOT = "/lockscreens/diamondlockscreen/";
    static final String[] COUNTERS = { "update_plock_theme_count.php",
            "updatesingle_plock_theme_count.php" };

    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final Path images;
    private final HttpServer server;

    public ThemeServer(int port, Path images) throws IOException {
        this.images = images.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(ROOT, this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many posts the counter page has had for the theme. */
    public int count(String page, String themeId) {
        return counts.getOrDefault(page + "?" + themeId, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(ROOT.length());
        byte[] body = null;
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod()) && isCounter(name)) {
            String themeId = formField(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8), "theme_id");
            status = 400;
            if (themeId != null) {
                status = 200;
                body = String.valueOf(counts.merge(name + "?" + themeId, 1, Integer::sum))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } else if ("GET".equals(exchange.getRequestMethod())) {
            Path file = images.resolve(name).normalize();
            if (file.startsWith(images) && Files.isRegularFile(file)) {
                status = 200;
                body = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
        }
        // A length of -1 sends no body; otherwise it goes out as Content-Length.
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static boolean isCounter(String name) {
        return COUNTERS[0].equals(name) || COUNTERS[1].equals(name);
    }

    private static String formField(String form, String field) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8)
                    .equals(field)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new ThemeServer(port, Paths.get("stubs", "theme-images")).start();
        System.out.println("Theme server stand-in on port " + port);
    }
}
