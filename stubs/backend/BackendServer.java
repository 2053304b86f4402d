/*
 * Stands in for the app's server (the backend behind every URL of common.Constants), which can't
 * be had here: a small HTTP server (JDK com.sun.net.httpserver) on loopback. It routes a request
 * by its path to an endpoint of an area class (StartEndpoints, ...), which computes the answer
 * from the request and this server's data file, backend.json beside this file (one section per
 * area). Answers have the shape the app parses: {code, msg, data}, code "200" = OK. A path no
 * area serves answers HTTP 404. Every request is kept (requests()) so runs and tests can see it.
 * An area adds its own endpoints class (a static register() calling route()), one line in start()
 * and its own section in backend.json.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class BackendServer {

    /** An endpoint computes its answer from the request and data(). */
    public interface Endpoint {
        Reply answer(Request request) throws Exception;
    }

    /** One request as it came in: method, path (without the leading "/"), query, headers, body. */
    public static final class Request {
        public final String method, path, body;
        public final Map<String, String> params = new HashMap<>();
        private final Headers headers;
        volatile boolean answered;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath().substring(1);
            headers = exchange.getRequestHeaders();
            body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /** The JSON body; an empty body is an empty object. */
        public JSONObject json() throws Exception {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        }

        /** This server's own address as the client reached it, e.g. "http://127.0.0.1:18080/". */
        public String base() {
            return "http://" + header("Host") + "/";
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final Map<String, Endpoint> ROUTES = new HashMap<>();
    private static final List<Request> REQUESTS = new ArrayList<>();
    private static HttpServer server;
    private static JSONObject data;

    /**
     * Loads the data file afresh and listens on 127.0.0.1:port (0 = any free port), stopping a
     * server already running first. Returns the port.
     */
    public static synchronized int start(int port) throws IOException {
        stop();
        try {
            data = new JSONObject(new String(read(BackendServer.class.getResourceAsStream("backend.json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IOException("backend.json: " + e, e);
        }
        REQUESTS.clear();
        ROUTES.clear();
        StartEndpoints.register();
        ParkEndpoints.register();
        UserEndpoints.register();
        SearchEndpoints.register();
        PayEndpoints.register();
        MeEndpoints.register();
        ScanEndpoints.register();
        HomeEndpoints.register();
        OldHomeEndpoints.register();
        MallEndpoints.register();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Serves path (as in Constants, without the server's base URL) with endpoint. */
    public static void route(String path, Endpoint endpoint) {
        ROUTES.put(path, endpoint);
    }

    /** The data file as loaded by start(); endpoints read and update it, a test may change it. */
    public static synchronized JSONObject data() {
        return data;
    }

    /** The requests received since start(), oldest first. */
    public static synchronized List<Request> requests() {
        return new ArrayList<>(REQUESTS);
    }

    /** The requests to path received since start(). */
    public static List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    /** True when every request received has been answered. */
    public static boolean idle() {
        for (Request request : requests()) {
            if (!request.answered) {
                return false;
            }
        }
        return true;
    }

    public static Reply ok(Object data) {
        return json(new JSONObject(map("code", "200", "msg", "成功", "data", data == null ? JSONObject.NULL : data)));
    }

    public static Reply fail(String code, String msg) {
        return json(new JSONObject(map("code", code, "msg", msg)));
    }

    public static Reply json(JSONObject reply) {
        return new Reply(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static Reply bytes(String type, byte[] body) {
        return new Reply(200, type, body);
    }

    /** A width x height PNG of one plain colour. */
    public static Reply png(int width, int height, Color colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return bytes("image/png", png.toByteArray());
    }

    /** A map of the given keys and values, in order: map("code", "200", "msg", "成功"). */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Reply reply;
        synchronized (BackendServer.class) {
            REQUESTS.add(request);
            Endpoint endpoint = ROUTES.get(request.path);
            try {
                reply = endpoint == null ? new Reply(404, "application/json; charset=utf-8",
                        fail("404", "no such path: /" + request.path).body) : endpoint.answer(request);
            } catch (Exception e) {
                reply = new Reply(500, "application/json; charset=utf-8", fail("500", e.toString()).body);
            }
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            out.write(reply.body);
        } finally {
            request.answered = true;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
