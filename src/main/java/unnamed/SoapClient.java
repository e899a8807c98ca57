/*
 * Builds a SOAP 1.1 envelope by hand, posts it with HttpURLConnection and pulls the text of the
 * methodResult element out of the reply with a regex. call runs post on a new thread and delivers
 * its result through a Handler on the main looper. post itself blocks, returns null on any
 * exception or non-200 status, and returns an empty string when no Result element is found.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SOAP 1.1 calls to the ASP.NET web service. The system property tsensor.soap.server
 * (scheme://host:port) replaces the server of the URLs the callers give.
 */
public abstract class SoapClient {

    /** Gets the method's result text on the main thread, or null when the call failed. */
    public interface Callback {
        void onSoapResult(String result);
    }

    /** Parameters come as name, value, name, value … */
    public static void call(String url, String namespace, String method, Callback callback, Object... nameValues) {
        // Each call starts its own thread with no pooling or cancellation, so overlapping calls
        // run concurrently and their callbacks arrive in completion order.
        new Thread(() -> {
            String result = post(url, namespace, method, nameValues);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onSoapResult(result));
            }
        }).start();
    }

    static String post(String url, String namespace, String method, Object[] nameValues) {
        StringBuilder body = new StringBuilder();
        body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
                .append('<').append(method).append(" xmlns=\"").append(namespace).append("\">");
        // Reads pairs two at a time, so a trailing name without a value is skipped: ("mac", "AA",
        // "n", 5) gives <mac>AA</mac><n>5</n>, and a null value is sent as the text null.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            body.append('<').append(nameValues[i]).append('>')
                    .append(escape(String.valueOf(nameValues[i + 1])))
                    .append("</").append(nameValues[i]).append('>');
        }
        body.append("</").append(method).append("></soap:Body></soap:Envelope>");
        try {
            String server = System.getProperty("tsensor.soap.server");
            if (server != null && !server.isEmpty()) {
                // Only the scheme and authority are swapped; the path and query of the given URL
                // are kept.
                url = url.replaceFirst("^https?://[^/]+", server);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The namespace and method are joined with nothing between them, so a namespace that
            // needs a slash before the method must already end with it.
            connection.setRequestProperty("SOAPAction", "\"" + namespace + method + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, including a SOAP fault sent as 500, gives null, the same as a
            // network error.
            if (connection.getResponseCode() != 200) {
                return null;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // The method name goes into the pattern unquoted. DOTALL lets the result span lines,
            // and the lazy match takes only the first Result element.
            Matcher m = Pattern.compile("<" + method + "Result>(.*?)</" + method + "Result>", Pattern.DOTALL)
                    .matcher(reply.toString("UTF-8"));
            return m.find() ? unescape(m.group(1)) : "";
        } catch (Exception e) {
            return null;
        }
    }

    static String escape(String s) {
        // The ampersand is escaped first so the entities just added are not escaped twice. Quotes
        // are left alone, which is valid inside element text.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unescape(String s) {
        // The ampersand is restored last for the same reason, so &amp;lt; comes back as &lt;
        // rather than <.
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
