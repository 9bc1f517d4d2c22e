// Stand-in for the game's server and the ad server (outside servers that can't be had): a small
// JDK HTTP server on this machine, started by the engine stand-in and by tests.
package engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class StandInServer {
    public final HttpServer server;

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of the loopback address. */
    public static StandInServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandInServer standIn = new StandInServer(server);
        server.createContext("/echo", standIn::echo);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return standIn;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The game's GET and POST: answers one line of JSON with what was asked. Query status=N answers
     * with that status, delay=MS answers that late; gzip=1 (or Accept-Encoding: gzip) gzips the body.
     */
    private void echo(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            Thread.sleep(Long.parseLong(query.getOrDefault("delay", "0")));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("method", exchange.getRequestMethod());
        reply.put("path", exchange.getRequestURI().getPath());
        reply.put("query", String.valueOf(exchange.getRequestURI().getRawQuery()));
        reply.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        reply.put("cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
        reply.put("user_agent", String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
        boolean gzip = "1".equals(query.get("gzip"))
                || String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip");
        int status = query.containsKey("status") ? Integer.parseInt(query.get("status")) : 200;
        send(exchange, status, new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8), gzip);
    }

    static void send(HttpExchange exchange, int status, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }
}
