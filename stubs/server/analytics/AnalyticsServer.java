// STAND-IN for the analytics server (see the class comment below).
package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN for the analytics server that AppAnalytics.postEvents posts to
 * (NetworkService.buildUrl("/events/")). It listens on the loopback address, accepts
 * POST /events/ with a JSON body, prints and keeps the body and answers 200 {"status":"OK"};
 * anything else gets 404.
 * Run: java stubs/server/analytics/AnalyticsServer.java 8095 (the port of the string resource
 * analytics_base_url). Tests start it in-process on a free port (port 0).
 */
public class AnalyticsServer {

    private final HttpServer server;
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    public AnalyticsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        byte[] reply = new byte[0];
        if ("POST".equals(exchange.getRequestMethod()) && "/events/".equals(exchange.getRequestURI().getPath())) {
            String body = readAll(exchange.getRequestBody());
            System.out.println("POST /events/ " + body);
            events.add(body);
            status = 200;
            reply = "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    /** The base URL to give the app, e.g. http://127.0.0.1:8095 */
    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    /** The next event body received, or null after the timeout. */
    public String takeEvent(long timeoutMs) throws InterruptedException {
        return events.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8095;
        AnalyticsServer server = new AnalyticsServer(port);
        System.out.println("Analytics server stand-in on " + server.getBaseUrl() + "/events/");
    }
}
