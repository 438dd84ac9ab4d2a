// Stand-in for tmelib's cross-promo server, which can't be had here. It serves
// GET /cross-promo/get from a placements JSON file on a loopback port; when the file can't be
// read it answers 500. Start: java -cp target/classes crosspromoserver.CrossPromoServer FILE PORT
package crosspromoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

public class CrossPromoServer {

    private final HttpServer server;
    private final AtomicInteger requestCount = new AtomicInteger();

    /**
     * Listens on 127.0.0.1 at port (0 for a free one) and serves the placements file.
     */
    public CrossPromoServer(final File placementsFile, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cross-promo/get", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                requestCount.incrementAndGet();
                byte[] body;
                int status;
                try {
                    body = Files.readAllBytes(placementsFile.toPath());
                    status = 200;
                } catch (IOException e) {
                    body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes("UTF-8");
                    status = 500;
                }
                if (!"GET".equals(exchange.getRequestMethod())) {
                    status = 405;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * How many requests reached /cross-promo/get.
     */
    public int getRequestCount() {
        return requestCount.get();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        CrossPromoServer server = new CrossPromoServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Cross-promo stand-in serving " + args[0] + " at http://127.0.0.1:" + server.getPort() + "/");
    }
}
