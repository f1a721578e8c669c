// Stand-in for the app's backend, which can't be had: a small HTTP server on port 80 (and 443, TLS) that answers
// the app's API hosts (api.example, service.example: POST form or multipart, JSON envelope
// {"ok":true,"data":{...}} / {"ok":false,"error":"..."}), relays IM messages (/im/send, /im/poll)
// and serves stored uploads and generated pictures on the image hosts (GET /<key>).
// All state lives in memory (see Api); reset() goes back to /backend/data.json.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    public static final int PORT = 80;
    public static final int TLS_PORT = 443;
    private static BackendServer running;

    private final HttpServer http;
    private final Api api = new Api();
    private volatile boolean down;

    /**
     * Starts the server once per JVM on ports 80 and 443 of the address the hosts setting gives the app's
     * hosts (127.0.0.1 in stubs/host/resources/hosts), and returns the running instance.
     */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                InetAddress address = InetAddress.getByName("service.example");
                running = new BackendServer(HttpServer.create(new InetSocketAddress(address, PORT), 64));
                running.serveTls(address);
            } catch (IOException | GeneralSecurityException e) {
                throw new IllegalStateException("backend stand-in cannot listen on port " + PORT + ": " + e, e);
            }
        }
        return running;
    }

    /**
     * The same API over TLS on port 443, with the key that the build made (pom.xml): the JVM's trust
     * store, given by javax.net.ssl.trustStore and its password.
     */
    private void serveTls(InetAddress address) throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore key = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            key.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, TLS_PORT), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(http.getExecutor());
        https.start();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private BackendServer(HttpServer http) {
        this.http = http;
        api.reset();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.out.println("[backend] stand-in listening on " + http.getAddress());
    }

    /** Drops all state (users, captchas, uploads, IM queues …) back to the starting data. */
    public void reset() { api.reset(); down = false; }

    /** While down, every API call answers 503, as a backend that fails does (the IM relay and images still answer). */
    public void down(boolean on) { down = on; }

    /** The last captcha "sent" to this phone number (also printed on stdout), or null. */
    public String lastCaptcha(String phone) {
        synchronized (api) { return api.sentCaptchas.get(phone); }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (down && path.startsWith("/api/")) {
                send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/api/") || path.startsWith("/im/")) {
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
                String out = api.call(host, path, new Req(ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Content-Type"), body));
                send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = path.substring(1);
            Upload f;
            synchronized (api) { f = api.uploads.get(key); }
            if (f != null) send(ex, 200, f.type, f.data);
            else if (key.startsWith("seed/")) send(ex, 200, "image/png", png(key));
            else send(ex, 404, "text/plain", ("no such file: " + key).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(data); }
    }

    /** An uploaded file part. */
    static class Upload {
        final String name, type;
        final byte[] data;

        Upload(String name, String type, byte[] data) {
            this.name = name;
            this.data = data;
            String n = name == null ? "" : name.toLowerCase();
            this.type = type != null && type.startsWith("image/") ? type
                    : n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif" : n.endsWith(".webp") ? "image/webp" : "image/jpeg";
        }
    }

    /** The parameters of one request: query, url-encoded form and multipart form, merged. */
    static class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        Req(String query, String contentType, byte[] body) {
            form(query);
            String ct = contentType == null ? "" : contentType.toLowerCase();
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
            if (ct.startsWith("multipart/") && b.find()) multipart(body, b.group(1));
            else form(new String(body, StandardCharsets.UTF_8));
        }

        boolean has(String k) { return params.containsKey(k); }

        String s(String k) { return params.get(k); }

        String s(String k, String missing) { return params.getOrDefault(k, missing); }

        int i(String k) {
            String v = params.get(k);
            if (v == null) throw new Api.Fail("缺少参数 " + k);
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Api.Fail("参数 " + k + " 应为整数");
            }
        }

        int i(String k, int missing) { return blankOr(k) ? missing : i(k); }

        boolean b(String k) { return "true".equalsIgnoreCase(s(k)) || "1".equals(s(k)); }

        private boolean blankOr(String k) { return s(k) == null || s(k).trim().isEmpty(); }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] b, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int i = indexOf(b, delim, 0);
            while (i >= 0) {
                int start = i + delim.length;
                if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
                start += 2;
                int end = indexOf(b, delim, start), headEnd = indexOf(b, blank, start);
                if (end < 0 || headEnd < 0 || headEnd > end) break;
                String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
                int from = headEnd + 4, to = Math.max(from, end - 2);
                String name = attr(head, "name"), file = attr(head, "filename");
                Matcher t = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(head);
                if (name != null && file != null) {
                    byte[] data = new byte[to - from];
                    System.arraycopy(b, from, data, 0, data.length);
                    files.put(name, new Upload(file, t.find() ? t.group(1).trim() : null, data));
                } else if (name != null) {
                    params.put(name, new String(b, from, to - from, StandardCharsets.UTF_8));
                }
                i = end;
            }
        }

        private static String attr(String head, String k) {
            Matcher m = Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] b, byte[] p, int from) {
            outer:
            for (int i = from; i <= b.length - p.length; i++) {
                for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- generated pictures

    /** A small PNG (a colour gradient picked from the key) so that seeded image keys show something. */
    static byte[] png(String key) throws IOException {
        int w = 120, h = 90, c = key.hashCode();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, (((c >> 16) & 0xff) / 2 + x) << 16 | (((c >> 8) & 0xff) / 2 + y) << 8 | (c & 0xff) / 2 + 60);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
