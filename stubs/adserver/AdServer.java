// Stand-in for the app's ad server, which cannot be had here: it serves /interface/ad and
// /interface/user/v2 on a loopback port, for the start and the tests.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AdServer {
    private static final String SALT = "SALT_PLACEHOLDER";

    private static final String ERROR = "<html><head><title>error</title></head><body>error</body></html>";

    private final HttpServer server;

    private final AtomicLong nextId = new AtomicLong(1000);

    private final Set<String> issued = ConcurrentHashMap.newKeySet();

    private volatile String lastUpdated;

    public AdServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/interface/ad", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, "Countdown ad for " + form(exchange).get("a"));
            }
        });
        server.createContext("/interface/user/v2", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, user(form(exchange)));
            }
        });
        server.start();
    }

    /**
     * The base address to put in the app's "server" setting.
     */
    public String address() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /**
     * The id of the last accepted update, or null.
     */
    public String lastUpdated() {
        return lastUpdated;
    }

    public void stop() {
        server.stop(0);
    }

    private String user(Map<String, String> form) {
        String k = form.get("k");
        if (k == null) {
            // A registration: j signs the values of a to h in the order sent.
            StringBuilder values = new StringBuilder();
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (entry.getKey().compareTo("a") >= 0 && entry.getKey().compareTo("h") <= 0) {
                    values.append(entry.getValue());
                }
            }
            if (!md5(values + SALT).equals(form.get("j"))) {
                return ERROR;
            }
            String id = Long.toString(nextId.incrementAndGet());
            issued.add(id);
            return form.get("a") + "|" + id + "|" + md5(form.get("a") + id + SALT);
        }
        if (!md5(form.get("a") + k + SALT).equals(form.get("j")) || !issued.contains(k)) {
            return ERROR;
        }
        lastUpdated = k;
        return "ok";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream inputStream = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = inputStream.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] data = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, data.length);
        OutputStream outputStream = exchange.getResponseBody();
        outputStream.write(data);
        outputStream.close();
    }

    private static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
