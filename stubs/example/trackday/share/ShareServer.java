package example.trackday.share;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the share server (api.example, app.trackshare.example, share.trackday.example and
 * redirect.trackday.example), which can't be reached from here: a small HTTP server on the JDK's
 * com.sun.net.httpserver, started on a free port of this machine. The app's requests reach it when
 * the system property "share.server" holds its address (webdata/ServerAddress), so it tells the
 * hosts apart by path alone. It keeps in memory what the app posts and answers what the app reads:
 * <ul>
 * <li>POST /runs/, /tracks/ (multipart: fireToken, the run[...] or track[...] fields and the
 * archive file): the record as JSON, the posted fields with id, filename, public_url and short_url
 * (https://share.trackday.example/runs/ID or /tracks/ID);</li>
 * <li>GET /runs/ID, /tracks/ID (fireToken header): the stored record, 404 for an unknown one;</li>
 * <li>GET /files/ID, a record's public_url: the stored archive;</li>
 * <li>GET /ID, the redirect link https://redirect.trackday.example/ID: a 302 to the share link.</li>
 * </ul>
 * A record's request without a fireToken, or with an empty one, gets 401.
 */
public final class ShareServer {
    private static final String SHARE_HOST = "https://share.trackday.example";

    private final HttpServer server;
    /** Records by "runs/ID" or "tracks/ID". */
    private final Map<String, JsonObject> records = new ConcurrentHashMap<>();
    private final Map<String, byte[]> archives = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger();

    private ShareServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of the loopback address. */
    public static ShareServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ShareServer share = new ShareServer(http);
        http.createContext("/", share::handle);
        http.start();
        return share;
    }

    /** For example http://127.0.0.1:40123, the value for the "share.server" setting. */
    public String address() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // "/runs/7" splits into "", "runs", "7"; "/runs/" into "", "runs"
            String[] path = exchange.getRequestURI().getPath().split("/");
            boolean get = exchange.getRequestMethod().equals("GET");
            boolean record = path.length > 1 && (path[1].equals("runs") || path[1].equals("tracks"));
            if (exchange.getRequestMethod().equals("POST") && record && path.length == 2) {
                post(exchange, path[1]);
            } else if (get && record && path.length == 3) {
                String token = exchange.getRequestHeaders().getFirst("fireToken");
                JsonObject stored = records.get(path[1] + "/" + path[2]);
                if (token == null || token.isEmpty()) {
                    send(exchange, 401, null, new byte[0]);
                } else if (stored == null) {
                    send(exchange, 404, null, new byte[0]);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", stored.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (get && path.length == 3 && path[1].equals("files") && archives.containsKey(path[2])) {
                send(exchange, 200, "application/x-gzip", archives.get(path[2]));
            } else if (get && path.length == 2 && (records.containsKey("runs/" + path[1])
                    || records.containsKey("tracks/" + path[1]))) {
                JsonObject stored = records.getOrDefault("runs/" + path[1], records.get("tracks/" + path[1]));
                exchange.getResponseHeaders().set("Location", stored.get("short_url").getAsString());
                send(exchange, 302, null, new byte[0]);
            } else {
                send(exchange, 404, null, new byte[0]);
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * Stores a posted run or track: its kind[name] fields under their names, its file part as the
     * archive.
     */
    private void post(HttpExchange exchange, String kind) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String prefix = kind.substring(0, kind.length() - 1) + "[";
        JsonObject record = new JsonObject();
        byte[] archive = null;
        String token = null;
        // Bytes as ISO-8859-1 characters, one for one, so that offsets in the text are offsets in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int at = text.indexOf(delimiter);
        while (at >= 0 && !text.startsWith("--", at + delimiter.length())) {
            int headers = at + delimiter.length() + 2;
            int content = text.indexOf("\r\n\r\n", headers) + 4;
            int end = text.indexOf("\r\n" + delimiter, content);
            String head = text.substring(headers, content);
            int nameStart = head.indexOf("name=\"") + 6;
            int nameEnd = head.indexOf('"', nameStart);
            String name = head.substring(nameStart, nameEnd);
            int fileStart = head.indexOf("filename=\"", nameEnd);
            byte[] value = Arrays.copyOfRange(body, content, end);
            if (fileStart >= 0) {
                archive = value;
                record.addProperty("filename", head.substring(fileStart + 10, head.indexOf('"', fileStart + 10)));
            } else if (name.equals("fireToken")) {
                token = new String(value, StandardCharsets.UTF_8);
            } else if (name.startsWith(prefix) && name.endsWith("]")) {
                // a field sent twice keeps its last value
                record.addProperty(name.substring(prefix.length(), name.length() - 1), new String(value, StandardCharsets.UTF_8));
            }
            at = end + 2;
        }
        if (token == null || token.isEmpty()) {
            send(exchange, 401, null, new byte[0]);
            return;
        }
        String id = String.valueOf(lastId.incrementAndGet());
        record.addProperty("id", id);
        record.addProperty("public_url", SHARE_HOST + "/files/" + id);
        record.addProperty("short_url", SHARE_HOST + "/" + kind + "/" + id);
        if (archive != null) {
            archives.put(id, archive);
        }
        records.put(kind + "/" + id, record);
        send(exchange, 201, "application/json; charset=utf-8", record.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }
}
