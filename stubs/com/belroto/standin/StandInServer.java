// Stand-in server: one local HTTP server that stands in for every outside host the app names (the
// portal API, the video upload host, the ad server, the ad network and the logging / metrics
// hosts). With the setting partner.server pointing here, a URL https://HOST/path?q arrives as
// /HOST/path?q (see HostOverride).
package com.belroto.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final String PORTAL = "panel.videoportal.example";
    public static final String UPLOAD = "up.videoportal.example";
    public static final String AD_SERVER = "pixel.adserver.example";
    public static final String AD_NETWORK = "ng.adnetwork.example";

    private final PortalApi portal;
    private final AdServer ads;
    private final List<Hit> hits = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    /** A server on the seed data shipped beside this class. */
    public StandInServer() {
        this(readSeed());
    }

    @SuppressWarnings("unchecked")
    public StandInServer(String seedJson) {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(seedJson);
        portal = new PortalApi(seed);
        ads = new AdServer((Map<String, Object>) seed.get("ads"));
    }

    /** The seed data shipped beside this class, as JSON text. */
    public static String readSeed() {
        InputStream in = StandInServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IllegalStateException("seed.json is not on the class path beside StandInServer");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on the loopback address; port 0 takes a free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        pool = Executors.newFixedThreadPool(8);
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    /** The URL to set as partner.server, e.g. http://127.0.0.1:PORT. */
    public synchronized String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    /** Every hit the ad server, ad network and logging hosts received, oldest first. */
    public List<Hit> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /** The hits one host received, e.g. hits("logger.example"). */
    public List<Hit> hits(String host) {
        List<Hit> out = new ArrayList<>();
        for (Hit hit : hits()) {
            if (hit.host.equals(host)) {
                out.add(hit);
            }
        }
        return out;
    }

    public void clearHits() {
        synchronized (hits) {
            hits.clear();
        }
    }

    /** The live event's status from now on: "active", or e.g. "passive" when the broadcast ends. */
    public void setLiveStatus(String status) {
        portal.setLiveStatus(status);
    }

    /** The app version the channel publishes from now on, e.g. "3.2". */
    public void setAppVersion(String android) {
        portal.setAppVersion(android);
    }

    /** The channel deletes a video: from now on the portal neither lists nor serves it. */
    public void removeVideo(String id) {
        portal.removeVideo(id);
    }

    /** Contact messages, device registrations, purchases and poll votes received so far. */
    public Map<String, Object> records() {
        return portal.records();
    }

    private void serve(HttpExchange exchange) throws IOException {
        Exchange r;
        try {
            URI uri = exchange.getRequestURI();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (hostHeader != null ? hostHeader
                    : exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort());
            r = new Exchange(exchange.getRequestMethod(), uri.getRawPath(), uri.getRawQuery(), base);
            r.cookie = exchange.getRequestHeaders().getFirst("Cookie");
            r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            r.readBody(exchange.getRequestBody());
            dispatch(r);
        } catch (RuntimeException e) {
            r = new Exchange("GET", "/", null, "");
            r.text(500, "text/plain; charset=utf-8", "stand-in error: " + e);
        }
        for (Map.Entry<String, String> header : r.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", r.type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(r.status, head || r.answer.length == 0 ? -1 : r.answer.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(r.answer);
        }
        out.close();
    }

    private void dispatch(Exchange r) {
        if (r.host.isEmpty()) {
            own(r);
            return;
        }
        if (r.host.equals(PORTAL)) {
            portal.handle(r);
            return;
        }
        if (r.host.equals(UPLOAD)) {
            portal.uploadVideo(r);
            return;
        }
        synchronized (hits) {
            hits.add(new Hit(System.currentTimeMillis(), r.method, r.host, r.path, r.query, r.params));
        }
        if (r.host.equals(AD_SERVER)) {
            ads.handle(r);
        } else if (r.host.equals(AD_NETWORK)) {
            ads.network(r);
        } else {
            // a logging or metrics host: counted above; leaderboard events earn the user points
            String event = r.param("m");
            if (event.startsWith("lb") && !r.param("u").isEmpty()) {
                portal.award(r.param("u"), event);
            }
            r.bytes("image/gif", AdServer.GIF);
        }
    }

    /** The server's own paths: media it hands out, uploads, and the read-back of hits. */
    private void own(Exchange r) {
        String path = r.path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/hits")) {
            List<Object> out = new ArrayList<>();
            for (Hit hit : r.param("host").isEmpty() ? hits() : hits(r.param("host"))) {
                out.add(hit.toJson());
            }
            r.json(200, out);
        } else if (path.equals("/hits/clear") && r.method.equals("POST")) {
            clearHits();
            r.json(200, new ArrayList<Object>());
        } else if (path.equals("/records")) {
            r.json(200, records());
        } else if (path.startsWith("/media/img/") && name.endsWith(".png")) {
            r.bytes("image/png", Media.png(name));
        } else if (path.startsWith("/media/video/") && name.endsWith(".m3u8")) {
            r.text(200, "application/vnd.apple.mpegurl", Media.m3u8(name.substring(0, name.length() - 5)));
        } else if (path.startsWith("/media/video/") && name.endsWith(".ts")) {
            r.bytes("video/mp2t", Media.ts());
        } else if (path.startsWith("/media/video/") && name.endsWith(".mp4")) {
            r.bytes("video/mp4", Media.mp4());
        } else if (path.startsWith("/media/page/") && name.endsWith(".html")) {
            r.text(200, "text/html; charset=utf-8", Media.page(name.substring(0, name.length() - 5)));
        } else if (path.startsWith("/uploads/") && portal.upload(name) != null) {
            byte[] data = portal.upload(name);
            r.bytes(name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg", data);
        } else {
            r.text(404, "text/plain; charset=utf-8", "not found: " + path);
        }
    }

    /** Runs the server on its own: java ... com.belroto.standin.StandInServer PORT */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server on " + server.url() + " (set -Dpartner.server=" + server.url() + ")");
    }
}
