package standin.appstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app store's recommendation service, on 127.0.0.1 at a free port: the GET on
 * third-service/recommend/atomic-walkman that "manage music sources" makes. It answers with the
 * music apps it recommends, each with the store's id for it and the encrypted parameters (the
 * offer's validity window) the store wants back when the app is installed from the list. A request
 * without the caller's package (pkgName) is refused. Point the app at it with the system property
 * musicwidgetmix.recommend set to baseUrl().
 */
public final class RecommendServer {
    public static final String PATH = "/third-service/recommend/atomic-walkman";

    private final HttpServer server;
    private final Map<String, String> catalogue = new LinkedHashMap<>();

    private RecommendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server recommending the given apps, package name to store id, in that order. */
    public static RecommendServer start(Map<String, String> apps) throws IOException {
        RecommendServer s = new RecommendServer();
        s.catalogue.putAll(apps);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base address with the trailing "/", e.g. http://127.0.0.1:40123/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
            send(ex, 404, "not found");
            return;
        }
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (!query.containsKey("pkgName")) {
            send(ex, 400, "{\"code\":400,\"msg\":\"pkgName missing\"}");
            return;
        }
        long now = System.currentTimeMillis();
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String> app : catalogue.entrySet()) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append("{\"id\":\"").append(app.getValue()).append("\",\"package_name\":\"").append(app.getKey())
                    .append("\",\"encryptParam\":{\"time_start\":").append(now).append(",\"time_end\":")
                    .append(now + 24L * 3600 * 1000).append(",\"source\":\"").append(query.get("pkgName"))
                    .append("\"}}");
        }
        send(ex, 200, "{\"code\":0,\"value\":{\"appList\":[" + list + "]}}");
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
