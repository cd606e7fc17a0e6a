/*
 * Stand-in server for the SDK's backends (a test double, not the real services). It answers every
 * request by its path, whatever the host or method, from the file of that path under
 * <root>/files, and serves byte ranges for resumed downloads. Tests may set the answer of one path
 * (POST /__set?path=/p&status=500 with the body) and drop such answers (/__reset); /__requests
 * lists what was asked so far, /__stop ends it. It ends by itself after ten idle minutes.
 *
 * Run: java StubServer.java <keystore.p12> <root> [bind address]  (ports 80 and 443)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final long IDLE_MS = 10 * 60 * 1000;
    private static final char[] PASS = "stubpass".toCharArray();

    private static Path root;
    private static volatile long lastRequest = System.currentTimeMillis();
    private static final List<String> requests = new ArrayList<>();
    private static final Map<String, Object[]> answers = new ConcurrentHashMap<>();

    public static void main(String[] args) throws Exception {
        root = Path.of(args[1], "files").toAbsolutePath().normalize();
        String bind = args.length > 2 ? args[2] : "127.0.0.1";
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(bind, 80), 64);
        } catch (BindException e) {
            // an earlier server holds the ports: ask it to stop and take its place
            try {
                new URL("http://" + bind + "/__stop").openStream().close();
            } catch (IOException ignored) {
            }
            Thread.sleep(1500);
            http = HttpServer.create(new InetSocketAddress(bind, 80), 64);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, 443), 64);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keys.load(in, PASS);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("listening on " + bind + " ports 80 and 443, files from " + root);
        while (System.currentTimeMillis() - lastRequest < IDLE_MS) {
            Thread.sleep(1000);
        }
        System.exit(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        lastRequest = System.currentTimeMillis();
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        String query = ex.getRequestURI().getRawQuery();
        switch (path) {
            case "/__stop":
                send(ex, 200, "stopping".getBytes(StandardCharsets.UTF_8));
                System.exit(0);
                return;
            case "/__reset":
                answers.clear();
                send(ex, 200, new byte[0]);
                return;
            case "/__requests":
                synchronized (requests) {
                    send(ex, 200, String.join("\n", requests).getBytes(StandardCharsets.UTF_8));
                }
                return;
            case "/__set":
                Map<String, String> params = new ConcurrentHashMap<>();
                for (String pair : query.split("&")) {
                    String[] keyValue = pair.split("=", 2);
                    params.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
                }
                answers.put(params.get("path"), new Object[]{Integer.parseInt(params.getOrDefault("status", "200")), body});
                send(ex, 200, new byte[0]);
                return;
            default:
        }
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " " + body.length);
        }
        Object[] answer = answers.get(path);
        if (answer != null) {
            send(ex, (Integer) answer[0], (byte[]) answer[1]);
            return;
        }
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(ex, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            // the downloads ask for the rest of a file: bytes=N-
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            int to = data.length - 1;
            if (from >= data.length) {
                send(ex, 416, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            send(ex, 206, part);
            return;
        }
        send(ex, 200, data);
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        String type = data.length > 0 && (data[0] == '{' || data[0] == '[') ? "application/json; charset=utf-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
