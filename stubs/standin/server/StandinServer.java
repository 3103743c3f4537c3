/*
 * Stand-in for the SDK's game servers (they are not rebuilt): one plain HTTP server on 127.0.0.1
 * (com.sun.net.httpserver), answering the endpoints the SDK's regions register.
 *
 * How to use it
 * - Start: StandinServer.start() binds a free port (start(port) a given one), registers every
 *   region's endpoints (Endpoints.registerAll) and sets the system property "mrgs.host" to its URL,
 *   which the SDK's host setting (games.my.mrgs.internal.MRGSHost) reads on every call. Tests call
 *   it in @Before (or @BeforeClass) and stop() it after; the start command starts it before the app.
 * - Add endpoints: write your own file here (e.g. AuthEndpoints.java) with a static register()
 *   that calls StandinServer.register("/path/prefix/", request -> StandinServer.Response.json(200, "{..}"))
 *   for each endpoint, then add ONE line calling it to Endpoints.registerAll().
 *   A request goes to the handler with the longest registered prefix of its path; none gives 404.
 *   SDK endpoints built with MRGSHost.makeEndpoint(projectId, "/a/b/") arrive as "/a/b/<projectId>".
 * - Request gives method, path, query parameters, headers and the body (text or JSON).
 * - Static files: Response.file(path under stubs/standin/server/data/) serves bytes.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class StandinServer {
    public static final String HOST_PROPERTY = "mrgs.host";

    /** Answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The body as a JSON object (empty when there is none). */
        public JSONObject json() throws Exception {
            return body == null || body.isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        /** The first value of the header (case-insensitive), or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }
    }

    public static final class Response {
        public final int code;
        public final byte[] body;
        public final String contentType;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int code, byte[] body, String contentType) {
            this.code = code;
            this.body = body;
            this.contentType = contentType;
        }

        public static Response json(int code, String json) {
            return new Response(code, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        public static Response json(int code, JSONObject json) {
            return json(code, json.toString());
        }

        public static Response text(int code, String text) {
            return new Response(code, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        /** A file under stubs/standin/server/data/, or 404 when it is missing. */
        public static Response file(String relativePath, String contentType) throws IOException {
            File f = new File(DATA_DIR, relativePath);
            if (!f.isFile()) return text(404, "no file " + relativePath);
            return new Response(200, Files.readAllBytes(f.toPath()), contentType);
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** The folder of the server's data files (the working directory is the project root). */
    public static final File DATA_DIR = new File(System.getProperty("standin.data", "stubs/standin/server/data"));

    private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static StandinServer running;

    private final HttpServer server;

    private StandinServer(HttpServer server) {
        this.server = server;
    }

    /** Registers the handler for every path starting with the prefix (replacing an earlier one). */
    public static void register(String pathPrefix, Handler handler) {
        HANDLERS.put(pathPrefix, handler);
    }

    /** Starts the server on a free port of 127.0.0.1 (or returns the one already running). */
    public static synchronized StandinServer start() {
        return start(0);
    }

    /** Starts the server on the port (0 = any free one) and points the SDK's host setting at it. */
    public static synchronized StandinServer start(int port) {
        if (running != null) return running;
        Endpoints.registerAll();
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", StandinServer::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "StandinServer");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        running = new StandinServer(http);
        System.setProperty(HOST_PROPERTY, running.url());
        return running;
    }

    /** The base URL, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (StandinServer.class) {
            server.stop(0);
            if (running == this) {
                running = null;
                System.clearProperty(HOST_PROPERTY);
            }
        }
    }

    /** The requests served so far, as "METHOD /path" lines (tests read them). */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        REQUESTS.add(method + " " + path);
        Response response;
        try {
            String body = readAll(exchange.getRequestBody());
            Request request = new Request(method, path, parseQuery(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders(), body);
            Handler handler = find(path);
            response = handler != null ? handler.handle(request) : Response.text(404, "no endpoint " + path);
        } catch (Exception e) {
            response = Response.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        for (Map.Entry<String, String> h : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean noBody = "HEAD".equals(method) || response.body.length == 0;
        exchange.sendResponseHeaders(response.code, noBody ? -1 : response.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private static Handler find(String path) {
        String best = null;
        for (String prefix : HANDLERS.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        return best != null ? HANDLERS.get(best) : null;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return result;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
