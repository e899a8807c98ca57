package stubs.update;

// Stand-in for the app's update server, which is not named in the code and cannot be had here: a
// small HTTP server on this machine that answers the version check with the version it is given
// ("code name apk-url") and serves that APK's bytes.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class UpdateServer implements AutoCloseable {
    private final HttpServer server;
    public volatile int versionCode;
    public volatile String versionName;
    public volatile byte[] apk = new byte[0];

    public UpdateServer(int versionCode, String versionName) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            String reply = versionCode + " " + versionName + " " + url() + "/app.apk";
            send(exchange, reply.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/app.apk", exchange -> send(exchange, apk));
        server.start();
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL the app's tsensor.update.url setting takes. */
    public String versionUrl() {
        return url() + "/version";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
