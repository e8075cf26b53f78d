package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One request as the stand-in server received it. Parameters are the query string merged with a
 * form-encoded body or the text parts of a multipart body (body values win). Header names are
 * lower-cased.
 */
public final class Received {
    public final String method;
    public final boolean https;
    public final String host;
    public final String path;
    public final String query;
    public final String contentType;
    public final Map<String, String> headers;
    public final Map<String, String> params;
    public final byte[] body;
    public final long receivedAtMillis = System.currentTimeMillis();

    Received(String method, boolean https, String host, String path, String query,
             Map<String, String> headers, byte[] body) {
        this.method = method;
        this.https = https;
        this.host = host;
        this.path = path;
        this.query = query == null ? "" : query;
        this.headers = Collections.unmodifiableMap(headers);
        this.contentType = headers.getOrDefault("content-type", "");
        this.body = body;
        Map<String, String> p = new LinkedHashMap<>(parseForm(this.query));
        if (contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        } else {
            // Multipart: the text parts are parameters too; file parts stay in the raw body (Multipart.parse).
            Multipart.parse(this).values().stream().filter(part -> part.filename == null)
                    .forEach(part -> p.put(part.name, part.text()));
        }
        this.params = Collections.unmodifiableMap(p);
    }

    /** A parameter from the query string or form body, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** A header value (first one), or null. */
    public String header(String name) {
        return headers.get(name.toLowerCase(Locale.ROOT));
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    @Override
    public String toString() {
        return method + " " + (https ? "https://" : "http://") + host + path
                + (query.isEmpty() ? "" : "?" + query) + " " + params;
    }
}
