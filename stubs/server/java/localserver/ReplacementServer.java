// Stand-in for the app's remote hosts (its API server, category/channel/news feeds, external lists and stream pages): one small HTTP server on 127.0.0.1:18089.
package localserver;

import com.scottyab.aescrypt.AESCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.github.bralerel.tvperuplay.util.mFirebaseRemoteConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs inside the Robolectric JVM, so feeds are encrypted at serve time with the app's own AESCrypt and the keys
 * the app reads from its remote config. Data files are on the test class path under /serverdata/. Every request is
 * recorded so tests can check what the app sent.
 */
public final class ReplacementServer {

    public static final int PORT = 18089;
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** One received request; the path keeps its query. Header names are case-insensitive. */
    public record Request(String method, String path, Map<String, List<String>> headers, String body) {
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private static HttpServer server;
    /**
     * Each request is kept here until clearRequests empties it, so tests can read back what the
     * app sent; a real host gives its clients no such record.
     */
    private static final List<Request> requests = new ArrayList<>();
    private static final Map<Integer, Integer> coins = new HashMap<>();

    private ReplacementServer() {
    }

    /** Starts the server once; its threads are daemons, so it never keeps the JVM alive. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            final HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            s.createContext("/", ReplacementServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "localserver");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("replacement server cannot start on " + BASE, e);
        }
    }

    public static List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /** Coins that POST /coin has added for this user so far. */
    public static int coins(int codUser) {
        synchronized (coins) {
            return coins.getOrDefault(codUser, 0);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(ex.getRequestHeaders());
            synchronized (requests) {
                requests.add(new Request(method, query == null ? path : path + "?" + query, headers, body));
            }
            route(ex, method, path, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, String method, String path, String body) throws Exception {
        if (method.equals("POST")) {
            if (path.equals("/coin")) {
                JSONObject json = new JSONObject(body);
                synchronized (coins) {
                    coins.merge(json.getInt("CodUser"), json.getInt("Cantidad"), Integer::sum);
                }
                json(ex, "{\"success\":true}");
            } else if (path.equals("/getUserSuscription")) {
                // The body must name a user (CodUser); the licence server refuses every user.
                new JSONObject(body).getInt("CodUser");
                json(ex, "{\"CodTipoLicencia\":0}");
            } else {
                notFound(ex);
            }
        } else if (path.equals("/categorias")) {
            feed(ex, "categorias.json", "keyapp");
        } else if (path.startsWith("/canales/")) {
            feed(ex, "canales-" + path.substring(9) + ".json", "keyapp");
        } else if (path.equals("/externa/crypt")) {
            feed(ex, "externa-crypt.json", "password");
        } else if (path.equals("/externa/plain")) {
            feed(ex, "externa-plain.json", null);
        } else if (path.equals("/news")) {
            feed(ex, "news.json", null);
        } else if (path.equals("/api/kraken")) {
            file(ex, "kraken-api.json", "application/json; charset=utf-8");
        } else if (path.equals("/api/guid")) {
            json(ex, "{\"guid\":\"" + UUID.randomUUID() + "\"}");
        } else if (path.startsWith("/pages/")) {
            file(ex, "pages/" + path.substring(7) + ".html", "text/html; charset=utf-8");
        } else if (path.startsWith("/membedplayer/")) {
            // /membedplayer/<channel>/1/620/400/<type>, the embed page Mips builds.
            file(ex, "pages/membed-" + path.split("/")[2] + ".html", "text/html; charset=utf-8");
        } else if (path.startsWith("/scripts/")) {
            file(ex, "scripts/" + path.substring(9), "application/javascript");
        } else if (path.startsWith("/img/")) {
            file(ex, "img/" + path.substring(5), "image/png");
        } else if (path.startsWith("/hls/")) {
            stream(ex, path.substring(5));
        } else if (path.startsWith("/live/")) {
            // Panel-style address built by CanalDAL.getExterna: /live/<user>/<pass>/<stream>.<extension>.
            String[] p = path.split("/", 5);
            JSONObject config = new JSONObject(text("externa-crypt.json")).getJSONObject("config");
            if (p.length < 5 || !p[2].equals(config.getString("user")) || !p[3].equals(config.getString("pass"))) {
                send(ex, 403, "text/plain", "Forbidden".getBytes(StandardCharsets.UTF_8));
            } else {
                stream(ex, p[4]);
            }
        } else {
            notFound(ex);
        }
    }

    /** A feed page: its JSON, encrypted under the remote-config value named key when key is set, in a content element. */
    private static void feed(HttpExchange ex, String file, String key) throws Exception {
        String text = text(file);
        if (text == null) {
            notFound(ex);
            return;
        }
        if (key != null) {
            text = AESCrypt.encrypt(new mFirebaseRemoteConfig().firebaseconfig.getString(key), text);
        }
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>feed</title></head><body>\n<content>"
                + escaped + "</content>\n</body></html>\n";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A live HLS stream named in hls.txt: <name>.m3u8 is its playlist, <name>/<n>.ts a segment. */
    private static void stream(HttpExchange ex, String rest) throws IOException {
        String name = rest.endsWith(".m3u8") ? rest.substring(0, rest.length() - 5)
                : rest.matches("[^/]+/\\d+\\.ts") ? rest.substring(0, rest.indexOf('/')) : null;
        // Only stream names listed in hls.txt exist here, and the same names answer under both
        // /hls/ and the panel-style /live/ address.
        if (name == null || !Arrays.asList(text("hls.txt").split("\n")).contains(name)) {
            notFound(ex);
        } else if (rest.endsWith(".m3u8")) {
            // The playlist is one template file with NAME replaced, so it comes back the same on
            // every request, where a live host's playlist changes as new segments are added.
            send(ex, 200, "application/vnd.apple.mpegurl", text("live.m3u8").replace("NAME", name).getBytes(StandardCharsets.UTF_8));
        } else {
            // One MPEG-TS null packet.
            byte[] ts = new byte[188];
            Arrays.fill(ts, (byte) 0xFF);
            ts[0] = 0x47;
            ts[1] = 0x1F;
            ts[3] = 0x10;
            send(ex, 200, "video/mp2t", ts);
        }
    }

    private static void file(HttpExchange ex, String file, String type) throws IOException {
        byte[] data = read(file);
        if (data == null) {
            notFound(ex);
        } else {
            send(ex, 200, type, data);
        }
    }

    private static void json(HttpExchange ex, String text) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    private static String text(String file) throws IOException {
        byte[] data = read(file);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] read(String file) throws IOException {
        if (file.endsWith("/")) {
            return null;
        }
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/serverdata/" + file)) {
            return in == null ? null : in.readAllBytes();
        }
    }
}
