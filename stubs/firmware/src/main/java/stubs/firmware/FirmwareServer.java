package stubs.firmware;

// Stand-in for the firmware web service, which is not named in the code and cannot be had here: a
// small HTTP server on this machine answering MessageSender's paths (the app's system property
// tsensor.firmware.server points at it) from the publishes it is given:
//   /firmware/list?family=N  "code||name|description|||…" when N is its family, else ""
//   /firmware/info?id=N      the latest publish, in the same form
//   /firmware/package?id=N   the package bytes of publish N (404 when unknown)
// dfuPackage makes such a package as Nordic's DFU library takes it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FirmwareServer implements AutoCloseable {
    private final HttpServer server;
    private final int family;
    private final Map<Integer, String> texts = new TreeMap<>();
    private final Map<Integer, byte[]> packages = new TreeMap<>();

    public FirmwareServer(int family) throws IOException {
        this.family = family;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/firmware/list", exchange ->
                send(exchange, 200, family == query(exchange) ? String.join("|||", texts.values()) : ""));
        server.createContext("/firmware/info", exchange ->
                send(exchange, 200, texts.isEmpty() ? "" : ((TreeMap<Integer, String>) texts).lastEntry().getValue()));
        server.createContext("/firmware/package", exchange -> {
            byte[] bytes = packages.get(query(exchange));
            if (bytes == null) {
                send(exchange, 404, new byte[0]);
            } else {
                send(exchange, 200, bytes);
            }
        });
        server.start();
    }

    public synchronized FirmwareServer publish(int code, String name, String description, byte[] bytes) {
        texts.put(code, code + "||" + name + "|" + description);
        packages.put(code, bytes);
        return this;
    }

    /**
     * A DFU package (zip): manifest.json naming application.bin, the image, and application.dat,
     * the legacy init packet: device type and revision 0xFFFF, application version = the publish
     * id, one soft device 0xFFFE (any), the image's CRC-16/CCITT; all little-endian.
     */
    public static byte[] dfuPackage(int id, byte[] image) throws IOException {
        int crc = 0xFFFF;
        for (byte b : image) {
            crc ^= (b & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        byte[] dat = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 0xFFFF).putShort((short) 0xFFFF)
                .putInt(id).putShort((short) 1).putShort((short) 0xFFFE).putShort((short) crc).array();
        String manifest = "{\"manifest\":{\"application\":{\"bin_file\":\"application.bin\",\"dat_file\":\"application.dat\"}}}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write(manifest.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("application.bin"));
            zip.write(image);
            zip.putNextEntry(new ZipEntry("application.dat"));
            zip.write(dat);
        }
        return bytes.toByteArray();
    }

    private static int query(HttpExchange exchange) {
        String q = exchange.getRequestURI().getQuery();
        return Integer.parseInt(q.substring(q.indexOf('=') + 1));
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The value of the app's tsensor.firmware.server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
