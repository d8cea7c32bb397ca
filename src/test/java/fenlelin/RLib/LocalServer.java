/*
 * Runs a loopback HTTP server for tests. Its single root handler logs each request in requests and
 * answers from the bodies and statuses maps, both keyed by URI path. Tests register answers with
 * the chainable serve and status calls, build addresses with url, and stop the server through
 * close, usually in try-with-resources.
 */
package fenlelin.RLib;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

/** Test helper: an HTTP server on 127.0.0.1 answering the paths it is given (404 elsewhere). */
public class LocalServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * These are concurrent maps because the server's handler thread reads them while the test
     * thread may still be registering answers.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    /** "METHOD path body" of each request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port, and url reads back the port actually bound.
        this(0);
    }

    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The log keeps the full URI, query included, but the answer lookup below uses the
            // path alone.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] out = bodies.get(path);
            // An explicit status wins. Otherwise a registered body gives 200 and no body gives
            // 404, so status("/devices", 201) alone answers 201 with an empty body.
            int status = statuses.getOrDefault(path, out == null ? 404 : 200);
            if (out == null) out = new byte[0];
            // A length of -1 sends no body at all, whereas 0 would announce a chunked one.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public LocalServer serve(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    public LocalServer serve(String path, String body) {
        return serve(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public LocalServer status(String path, int status) {
        statuses.put(path, status);
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
