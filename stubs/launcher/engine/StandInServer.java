// Stand-in for the game's server and the ad server (outside servers that can't be had): a small
// JDK HTTP server on this machine, started by the engine stand-in and by tests. It echoes the
// game's GET/POST, serves the files of a folder for downloads, and answers the Valdelix ad server's
// endpoints with plain JSON built from the request.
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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    private static final int PART_SIZE = 1048576;
    private static final Pattern PART = Pattern.compile("(.+)\\.(\\d{3})");

    public final HttpServer server;
    // The folder /files/ serves: the system property server.files, else target/server-files.
    public final File files = new File(System.getProperty("server.files", "target/server-files"));
    // The ad server's data: ads.json (the ad data, "${server}" standing for this server's address),
    // the area templates (*.html) and placeholder.png, the image served for every ad image.
    public final File data = new File(System.getProperty("server.data", "stubs/launcher/engine/valdelix"));

    private StandInServer(HttpServer server) {
        this.server = server;
    }

    // Sessions the ad server's logins opened: cookie value to the udid that logged in.
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    // Every Valdelix request: path to its form parameters, the last one of each path kept.
    public final Map<String, Map<String, String>> requests = new ConcurrentHashMap<>();
    // A body a test fixes for a Valdelix path (an empty one answers 500 instead).
    public final Map<String, String> fixed = new ConcurrentHashMap<>();
    // Every Valdelix request in order: path and form parameters.
    public final List<Map.Entry<String, Map<String, String>>> history = new CopyOnWriteArrayList<>();
    // Ad ids that read/regist reported read; the others count as unread.
    public final Set<String> read = ConcurrentHashMap.newKeySet();

    /** Starts the server on a free port of the loopback address. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    /** Starts the server on the given port of the loopback address (0: a free one). */
    public static StandInServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StandInServer standIn = new StandInServer(server);
        standIn.files.mkdirs();
        server.createContext("/echo", standIn::echo);
        server.createContext("/files/", standIn::file);
        for (String prefix : new String[] {"/app/", "/ad/", "/reward/", "/analysis/"}) {
            server.createContext(prefix, standIn::valdelix);
        }
        for (String page : new String[] {"/ad/external/index.php", "/ad/external/indexUnknown.php",
                "/ad/external/click/regist.php", "/ad/unknown/click.php", "/ad/external/app/start.php", "/ad/unknown/launch.php"}) {
            server.createContext(page, standIn::adPage);
        }
        server.createContext("/img/", standIn::image);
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

    /**
     * The Valdelix ad server: a form POST answered with JSON, success being status true and
     * error_code 100000000. A request without the parameters an endpoint needs gets status false and
     * kind parameter_error. Logins open a session kept in a cookie; the login-status checks answer
     * whether the request's cookie holds one. Other paths answer 404.
     */
    private void valdelix(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        params.putAll(parseQuery(exchange.getRequestURI().getRawQuery()));
        requests.put(path, params);
        history.add(Map.entry(path, params));
        String fixedBody = fixed.get(path);
        if (fixedBody != null) {
            send(exchange, fixedBody.isEmpty() ? 500 : 200, fixedBody.getBytes(StandardCharsets.UTF_8), false);
            return;
        }
        JSONObject reply;
        try {
            reply = answer(exchange, path, params);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (reply == null) {
            send(exchange, 404, new byte[0], false);
            return;
        }
        if (params.containsKey("rturl") && reply.optBoolean("status")) {
            // The ad list screen's web view logs in with a GET and goes on to the page rturl names.
            exchange.getResponseHeaders().set("Location", params.get("rturl"));
            send(exchange, 302, new byte[0], false);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8), false);
    }

    private JSONObject answer(HttpExchange exchange, String path, Map<String, String> params) throws JSONException {
        JSONObject reply = new JSONObject().put("status", true).put("error_code", "100000000");
        String session = cookie(exchange, "VLDX_SESSION");
        switch (path) {
            case "/app/env/detail.php":
                reply.put("env_setting_flg", 0).put("env", 0);
                break;
            case "/app/setting/index.php":
                // This game uses no reward ads (their requests are signed with the SDK's hidden secret).
                reply.put("init", "1").put("reward", "0");
                break;
            case "/ad/auth/login.php":
            case "/reward/auth/login.php":
                if (!params.containsKey("udid") || path.startsWith("/reward/") && !params.containsKey("signature")) {
                    reply = parameterError();
                    break;
                }
                session = UUID.randomUUID().toString();
                sessions.put(session, params.get("udid"));
                exchange.getResponseHeaders().add("Set-Cookie", "VLDX_SESSION=" + session + "; Path=/; HttpOnly");
                break;
            case "/ad/unknown/dummyLogin.php":
                break;
            case "/analysis/click/regist.php":
            case "/analysis/unknown/clickRegist.php":
                if (!params.containsKey("click_id") || !params.containsKey("appli_id_to")) {
                    reply = parameterError();
                }
                break;
            case "/ad/external/app/read/regist.php":
            case "/ad/unknown/dummyReadRegist.php":
                if (!params.containsKey("ad_type") || listParam(params, "ad_id_list").isEmpty()) {
                    reply = parameterError();
                }
                read.addAll(listParam(params, "ad_id_list"));
                break;
            case "/reward/app/appliid/index.php":
            case "/reward/app/install/appliid/index.php":
            case "/ad/external/adid/index.php":
            case "/ad/unknown/adInfo.php":
            case "/app/info/index.php": {
                // App lists: each ad's app, the package it installs and the ad's id.
                JSONArray apps = new JSONArray();
                JSONArray ads = adData().getJSONArray("list");
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject ad = ads.getJSONObject(i);
                    apps.put(new JSONObject().put("appli_id", ad.get("appli_id")).put("ad_id", String.valueOf(ad.get("ad_id")))
                            .put("default_package", ad.get("default_package")));
                }
                reply.put("list", apps);
                break;
            }
            case "/ad/external/app/allAdDataForDisplay.php":
            case "/ad/unknown/allAdDataForDisplay.php": {
                // L-14, the ad data; the tracking-limited variant answers for the country asked.
                JSONObject ads = adData();
                for (Iterator<String> keys = ads.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    reply.put(key, ads.get(key));
                }
                if (params.get("country_code") != null && !params.get("country_code").isEmpty()) {
                    reply.put("country_code", params.get("country_code"));
                }
                break;
            }
            case "/ad/external/app/preInfoForDisplay.php":
            case "/ad/unknown/preInfoForDisplay.php": {
                // The app's category and the country it is shown in (asked for, else the ad data's).
                JSONObject ads = adData();
                String country = params.get("country_code");
                reply.put("category_id", ads.getString("category_id"))
                        .put("country_code", country == null || country.isEmpty() ? ads.getString("country_code") : country);
                break;
            }
            case "/ad/external/layout/index.php":
            case "/ad/unknown/layout.php": {
                // L-15, the templates: each HTML file of the data folder, fetched from /img/.
                JSONArray templates = new JSONArray();
                for (File file : data.listFiles((dir, name) -> name.endsWith(".html"))) {
                    templates.put(new JSONObject().put("path", file.getName()).put("file_name", file.getName())
                            .put("url", baseUrl() + "/img/" + file.getName()));
                }
                reply.put("list", templates);
                break;
            }
            case "/ad/external/banner/detail.php":
            case "/ad/unknown/displayStatus.php": {
                // Ad status of the ad model asked (the ad data's banner display status), good for 300 s.
                String status = "0";
                JSONArray statuses = adData().getJSONArray("banner_display_status_list");
                for (int i = 0; i < statuses.length(); i++) {
                    if (String.valueOf(statuses.getJSONObject(i).get("ad_model")).equals(params.get("ad_model"))) {
                        status = String.valueOf(statuses.getJSONObject(i).get("status"));
                    }
                }
                reply.put("info", new JSONObject().put("status", status).put("expire", "300"));
                break;
            }
            case "/ad/external/app/read/checkAllRead.php":
            case "/ad/unknown/dummyCheckAllRead.php": {
                // Unread count: the ads that read/regist has not reported read.
                int unread = 0;
                JSONArray ads = adData().getJSONArray("list");
                for (int i = 0; i < ads.length(); i++) {
                    if (!read.contains(String.valueOf(ads.getJSONObject(i).get("ad_id")))) {
                        unread++;
                    }
                }
                reply.put("unread_count", unread);
                break;
            }
            case "/analysis/regist.php":
            case "/analysis/unknown/regist.php":
            case "/analysis/list/regist.php":
            case "/analysis/unknown/listRegist.php":
            case "/ad/external/app/install/regist.php":
            case "/reward/app/install/regist.php":
                // Reports (actions, own-ad impression lists, installs), kept in history; the
                // tracking-limited ("unknown") variants name the country instead of the udid.
                String needed = path.contains("/list") ? "impression_id" : path.contains("/unknown/") ? "country_code" : "udid";
                if (!params.containsKey(needed) || path.startsWith("/analysis/") && !path.contains("/list")
                        && !params.containsKey("action_type")) {
                    reply = parameterError();
                }
                break;
            case "/ad/auth/checkLoginStatus.php":
            case "/reward/auth/checkLoginStatus.php":
                reply.put("login_status", session != null && sessions.containsKey(session));
                break;
            default:
                return null;
        }
        return reply;
    }

    /**
     * Pages the ad web views load: the ad list (index.php, indexUnknown.php) shows what it was asked
     * for and the close command; a click's target page names the ad that was clicked.
     */
    private void adPage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.put(path, params);
        StringBuilder html = new StringBuilder("<html><body><h1>").append(path).append("</h1><ul>");
        for (Map.Entry<String, String> param : params.entrySet()) {
            html.append("<li>").append(param.getKey()).append(" = ").append(param.getValue()).append("</li>");
        }
        html.append("</ul><a href=\"valdelix://ext-app:80/close\">close</a></body></html>");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, html.toString().getBytes(StandardCharsets.UTF_8), false);
    }

    /** /img/NAME: a template of the data folder, or for any NAME.png the placeholder image; else 404. */
    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(data, path.substring(path.lastIndexOf('/') + 1));
        if (path.endsWith(".png")) {
            file = new File(data, "placeholder.png");
        }
        boolean found = file.isFile() && (path.endsWith(".png") || path.endsWith(".html"));
        send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : new byte[0], false);
    }

    private JSONObject adData() throws JSONException {
        try {
            return new JSONObject(Files.readString(new File(data, "ads.json").toPath()).replace("${server}", baseUrl()));
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
    }

    /** The values of a list parameter: NAME[] or NAME[0], NAME[1]… */
    public static List<String> listParam(Map<String, String> params, String name) {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().startsWith(name + "[")) {
                values.add(param.getValue());
            }
        }
        return values;
    }

    private static JSONObject parameterError() throws JSONException {
        return new JSONObject().put("status", false).put("error_code", "200000001").put("kind", "parameter_error");
    }

    private static String cookie(HttpExchange exchange, String name) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                String[] nameValue = pair.trim().split("=", 2);
                if (nameValue.length == 2 && nameValue[0].equals(name)) {
                    return nameValue[1];
                }
            }
        }
        return null;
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
