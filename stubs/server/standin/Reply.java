package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * What a route answers. Most routes answer the client's envelope
 * {"status","code","message","debugMessage","data"} with HTTP 200, success or not: the client
 * reads the body only on HTTP 200 and judges success by the envelope's code (200).
 */
public final class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    public final int httpStatus;
    public final String contentType;
    public final byte[] body;

    public Reply(int httpStatus, String contentType, byte[] body) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body;
    }

    /** Any JSON document as it is, without the envelope. */
    public static Reply json(int httpStatus, JsonElement document) {
        return new Reply(httpStatus, "application/json; charset=utf-8",
                GSON.toJson(document).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(String message, JsonElement data) {
        return json(200, envelope("success", 200, message, "", data));
    }

    /** A refusal: HTTP 200, envelope code != 200, a message the client shows. */
    public static Reply fail(int code, String message, JsonElement data) {
        return json(200, envelope("failure", code, message, message, data == null ? new JsonObject() : data));
    }

    /** For paths or methods the server does not serve: a real HTTP error, envelope in the body. */
    public static Reply httpError(int httpStatus, String message) {
        return json(httpStatus, envelope("failure", httpStatus, message, message, new JsonObject()));
    }

    static JsonObject envelope(String status, int code, String message, String debugMessage, JsonElement data) {
        JsonObject e = new JsonObject();
        e.addProperty("status", status);
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.addProperty("debugMessage", debugMessage);
        e.add("data", data);
        return e;
    }
}
