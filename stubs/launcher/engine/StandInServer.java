// Stand-in for the game's server and the ad server (outside servers that can't be had): a small
// JDK HTTP server on this machine, started by the engine stand-in and by tests. It echoes the
// game's GET/POST and serves the files of a folder for downloads.
package engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class StandInServer {
    private static final int PART_SIZE = 1048576;
    private static final Pattern PART = Pattern.compile("(.+)\\.(\\d{3})");

    public final HttpServer server;
    // The folder /files/ serves: the system property server.files, else target/server-files.
    public final File files = new File(System.getProperty("server.files", "target/server-files"));

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of the loopback address. */
    public static StandInServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandInServer standIn = new StandInServer(server);
        standIn.files.mkdirs();
        server.createContext("/echo", standIn::echo);
        server.createContext("/files/", standIn::file);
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

    /**
     * /files/NAME: HEAD answers the file's Content-Length, GET its bytes; NAME.001, NAME.002… are its
     * 1 MiB parts. Query pause=MS waits that long before each further MiB (a slow network). Else 404.
     */
    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(files, name);
        long from = 0;
        long length = file.length();
        boolean found = file.isFile();
        Matcher part = PART.matcher(name);
        if (!found && part.matches()) {
            file = new File(files, part.group(1));
            from = (Long.parseLong(part.group(2)) - 1) * PART_SIZE;
            length = Math.min(PART_SIZE, file.length() - from);
            found = file.isFile() && from >= 0 && length > 0;
        }
        if (!found) {
            send(exchange, 404, new byte[0], false);
            return;
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        long pause = Long.parseLong(parseQuery(exchange.getRequestURI().getRawQuery()).getOrDefault("pause", "0"));
        exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[PART_SIZE];
            for (long sent = 0; sent < length; sent += buffer.length) {
                if (sent > 0) {
                    try {
                        Thread.sleep(pause);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                int n = (int) Math.min(buffer.length, length - sent);
                in.readFully(buffer, 0, n);
                out.write(buffer, 0, n);
                out.flush();
            }
        }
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
