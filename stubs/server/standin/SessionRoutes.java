package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Calls a logged-in session makes in the background: the event-log upload.
 * Every call must carry a live token (X-Api-AuthToken) and its signature (X-Api-Signature, the
 * HMAC-SHA256 the client computes with its secret over "POST\n&lt;url&gt;\n&lt;sorted params&gt;"),
 * for the amcatId of the token's own account. Uploaded logs are kept as rows "logEvents".
 */
final class SessionRoutes {
    private final State state;

    SessionRoutes(State state) {
        this.state = state;
    }

    /**
     * POST /api/v1/debugging/log-events: amcatId and either data (the periodic and one-off uploads
     * of LoggingService) or log (LoggingEventService), each Base64 of the URL-encoded JSON array of
     * logs {id, tz, log, level, ts}. data {isSuccess}; the client deletes the sent rows only on true.
     */
    Reply logEvents(Received r) {
        Reply refused = Signature.ownTestRefusal(state, r);
        if (refused != null) {
            return refused;
        }
        String amcatId = r.param("amcatId");
        String payload = r.param("data") != null ? r.param("data") : r.param("log");
        JsonArray logs;
        try {
            String json = URLDecoder.decode(new String(Base64.getDecoder().decode(payload), StandardCharsets.UTF_8),
                    StandardCharsets.UTF_8);
            logs = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException malformed) {
            return Reply.fail(400, state.message("malformedLogs"), isSuccess(false));
        }
        for (JsonElement e : logs) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("log") || !e.getAsJsonObject().has("ts")) {
                return Reply.fail(400, state.message("malformedLogs"), isSuccess(false));
            }
        }
        for (JsonElement e : logs) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("amcatId", amcatId);
            state.addRow("logEvents", row);
        }
        return Reply.ok(state.message("logRecorded"), isSuccess(true));
    }

    // ---------------------------------------------------------------------------------------------

    private static JsonObject isSuccess(boolean ok) {
        JsonObject d = new JsonObject();
        d.addProperty("isSuccess", ok);
        return d;
    }
}
