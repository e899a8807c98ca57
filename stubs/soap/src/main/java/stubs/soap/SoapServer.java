/*
 * Stand-in, not part of the app: the SOAP web service (ASP.NET MainService.asmx) the app asks for
 * sensor names. A small JDK HTTP server for the tests and the start; the app reaches it through the
 * system property tsensor.soap.server (see unnamed/SoapClient).
 */
package stubs.soap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers POST /MainService.asmx for IoT_GetSensorName(sensorMac) and
 * IoT_SetSensorName(sensorMac, sensorName) from the names it keeps per MAC, in SOAP 1.1.
 */
public final class SoapServer {
    /** The sensor names by MAC; tests may fill it directly. */
    public final Map<String, String> names = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Port 0 takes a free port. */
    public SoapServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/MainService.asmx", this::handle);
    }

    public SoapServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the system property tsensor.soap.server, e.g. http://127.0.0.1:8080. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher call = Pattern.compile("<(IoT_\\w+)\\s+xmlns=\"([^\"]*)\"").matcher(body);
        if (!"POST".equals(exchange.getRequestMethod()) || !call.find()) {
            reply(exchange, 400, "");
            return;
        }
        String method = call.group(1);
        String ns = call.group(2);
        String mac = element(body, "sensorMac");
        String result;
        if (method.equals("IoT_GetSensorName")) {
            result = names.getOrDefault(mac, "");
        } else if (method.equals("IoT_SetSensorName")) {
            names.put(mac, element(body, "sensorName"));
            result = "true";
        } else {
            reply(exchange, 500, "");
            return;
        }
        reply(exchange, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + ns + "\"><" + method + "Result>" + escape(result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
    }

    private static String element(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
