package appserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands for the app's own server (config.example, api.example, gifapi.example, fonts.example,
 * www.agreement.example), on 127.0.0.1. Every answer comes from the plain files under stubs/server/data:
 * <ul>
 * <li>/picture-edit/app/getExact?ckey=K: {"ret":"0","data":{"val":V}} with V the text of
 * data/picture-edit/app/getExact/K.json, {"ret":"1",...} for an unknown key;</li>
 * <li>/picture-edit/feedback/save (form post): appends the form as a JSON line to target/server/feedback.txt;</li>
 * <li>any other path P: data/P, data/P.json or data/P.html, with Range support (206 + Content-Range).</li>
 * </ul>
 * The app is pointed at it with -Dgifmaker.server=http://127.0.0.1:PORT (app.net.ServerSetting).
 * Each request is kept in {@link #received()} and printed.
 */
public class AppServer {

    /** One request as the server saw it. */
    public static class Received {
        public final String method;
        /** path and raw query, e.g. /picture-edit/app/getExact?ckey=user_group */
        public final String uri;
        public final Map<String, List<String>> headers;
        public final String body;

        Received(String method, String uri, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.uri = uri;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + uri;
        }
    }

    public static final File DATA = new File("stubs/server/data");
    public static final File FEEDBACK = new File("target/server/feedback.txt");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<Received>());
    private static HttpServer server;

    /** java appserver.AppServer [port]: serves until the process ends. */
    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("app server stand-in on http://127.0.0.1:" + port);
    }

    /**
     * Starts the server on 127.0.0.1 (port 0: any free port) and returns its port; when one runs already,
     * returns that one's port.
     */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", AppServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return server.getAddress().getPort();
    }

    /** The requests received so far, oldest first. */
    public static List<Received> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = readAll(ex.getRequestBody());
            Received r = new Received(ex.getRequestMethod(), path + (query == null ? "" : "?" + query),
                    new LinkedHashMap<>(ex.getRequestHeaders()), new String(body, StandardCharsets.UTF_8));
            RECEIVED.add(r);
            System.out.println("app server: " + r);
            Map<String, String> params = form(query);
            if (path.equals("/picture-edit/app/getExact")) {
                getExact(ex, params.get("ckey"));
            } else if (path.equals("/picture-edit/feedback/save")) {
                params.putAll(form(r.body));
                FEEDBACK.getParentFile().mkdirs();
                Files.write(FEEDBACK.toPath(), (new Gson().toJson(params) + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                send(ex, 200, "application/json; charset=utf-8", "{\"ret\":\"0\",\"msg\":\"ok\"}");
            } else {
                serveFile(ex, path);
            }
        } finally {
            ex.close();
        }
    }

    private static void getExact(HttpExchange ex, String key) throws IOException {
        File file = key == null || key.contains("/") || key.contains("..") ? null
                : new File(DATA, "picture-edit/app/getExact/" + key + ".json");
        if (file == null || !file.isFile()) {
            send(ex, 200, "application/json; charset=utf-8", "{\"ret\":\"1\",\"msg\":\"no value for ckey\"}");
            return;
        }
        String val = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        send(ex, 200, "application/json; charset=utf-8",
                "{\"ret\":\"0\",\"msg\":\"ok\",\"data\":{\"val\":"
                        + new Gson().toJson(val) + "}}");
    }

    private static void serveFile(HttpExchange ex, String path) throws IOException {
        File file = null;
        if (!path.contains("..")) {
            for (String ext : new String[]{"", ".json", ".html"}) {
                File f = new File(DATA, URLDecoder.decode(path, "UTF-8") + ext);
                if (f.isFile()) {
                    file = f;
                    break;
                }
            }
        }
        if (file == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            return;
        }
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start >= length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
        long count = end - start + 1;
        ex.sendResponseHeaders(status, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "json": return "application/json; charset=utf-8";
            case "html": return "text/html; charset=utf-8";
            case "ttf": return "font/ttf";
            case "jpg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
