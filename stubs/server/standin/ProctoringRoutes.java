package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Base64;
import java.util.Map;

/**
 * Proctoring during a test: the auto-proctoring records (photos, screenshots, off-focus spells),
 * the background proctoring videos, and the logout the app calls after a camera error.
 *
 * Limits come from the account's proctoringSettings (users.json defaults laid under the account's
 * own), counted as the app counts them: once a candidate has taken printScreenTotalCount
 * screenshots, or more off-focus spells than offFocusCount (a limit of 0 or less means none), the
 * reply asks the app to log out.
 * Stored rows: "autoProc" {amcatId, kind, record}, "proctoringVideos" {amcatId, moduleId,
 * fileName, size, startTimestamp, endTimestamp, captureTime}, "logouts" {amcatId, logoutCode}.
 */
final class ProctoringRoutes {
    private final State state;

    ProctoringRoutes(State state) {
        this.state = state;
    }

    void addTo(StandInServer server) {
        server.route("POST", "/api/v1/proctoring/autoproc-capture", this::autoProcCapture);
        server.route("POST", "/api/v1/proctoring/uploadFile", this::uploadVideo);
        server.route("POST", "/api/v1/auth/logout", this::logout);
    }

    /**
     * POST autoproc-capture: amcatId, data = {"imageCapture":[{requestTime,source,imageUri}],
     * "printScreen":[{timestamp,moduleId,startTimestamp,endTimestamp}],"offFocus":[…]}. A photo must
     * be a JPEG data URI. data answers {kind: {captured, shouldLogout}} for all three kinds.
     */
    Reply autoProcCapture(Received r) {
        Reply refused = Signature.ownTestRefusal(state, r);
        if (refused != null) {
            return refused;
        }
        JsonObject data;
        try {
            data = JsonParser.parseString(r.param("data")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.fail(400, "The proctoring data could not be read.", null);
        }
        JsonObject out = new JsonObject();
        JsonObject settings = settings(state.session(r));
        for (String kind : new String[]{"imageCapture", "printScreen", "offFocus"}) {
            JsonArray records = data.has(kind) && data.get(kind).isJsonArray() ? data.getAsJsonArray(kind) : new JsonArray();
            for (JsonElement e : records) {
                JsonObject record = e.getAsJsonObject();
                if (kind.equals("imageCapture") && !isJpegDataUri(record)) {
                    return Reply.fail(400, "The proctoring photo is not a JPEG image.", null);
                }
                if (!kind.equals("imageCapture") && !record.has("timestamp")) {
                    return Reply.fail(400, "A proctoring record has no time.", null);
                }
                JsonObject row = new JsonObject();
                row.addProperty("amcatId", r.param("amcatId"));
                row.addProperty("kind", kind);
                row.add("record", record);
                state.addRow("autoProc", row);
            }
            String limitKey = kind.equals("printScreen") ? "printScreenTotalCount" : "offFocusCount";
            int limit = kind.equals("imageCapture") || !settings.has(limitKey) ? 0 : settings.get(limitKey).getAsInt();
            JsonObject status = new JsonObject();
            status.addProperty("captured", records.size() > 0);
            long taken = count(r.param("amcatId"), kind);
            status.addProperty("shouldLogout", limit > 0 && (kind.equals("printScreen") ? taken >= limit : taken > limit));
            out.add(kind, status);
        }
        return Reply.ok("OK", out);
    }

    /**
     * POST uploadFile (multipart): amcatId, metadata {amcatId, moduleId, startTimestamp,
     * endTimestamp, captureTime}, file part proctoringUploadFile (an MP4). data {isSuccess}.
     */
    Reply uploadVideo(Received r) {
        Reply refused = Signature.ownTestRefusal(state, r);
        if (refused != null) {
            return refused;
        }
        Map<String, Multipart.Part> parts = Multipart.parse(r);
        Multipart.Part file = parts.get("proctoringUploadFile");
        if (file == null || !VideoInterviewRoutes.isMp4(file.body)) {
            return Reply.fail(400, "The proctoring video is missing or not an MP4 file.", null);
        }
        JsonObject meta;
        try {
            meta = JsonParser.parseString(r.param("metadata")).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.fail(400, "The video metadata could not be read.", null);
        }
        if (!r.param("amcatId").equals(meta.get("amcatId").getAsString())
                || meta.get("endTimestamp").getAsLong() < meta.get("startTimestamp").getAsLong()) {
            return Reply.fail(400, "The video metadata does not fit the upload.", null);
        }
        JsonObject row = meta.deepCopy();
        row.addProperty("fileName", file.filename);
        row.addProperty("size", file.body.length);
        state.addRow("proctoringVideos", row);
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        return Reply.ok("OK", data);
    }

    /** POST logout: amcatId, logoutCode. Ends the session; data {logoutMessage}. */
    Reply logout(Received r) {
        Reply refused = Signature.ownTestRefusal(state, r);
        if (refused != null) {
            return refused;
        }
        state.sessions.remove(state.session(r).apiToken);
        JsonObject row = new JsonObject();
        row.addProperty("amcatId", r.param("amcatId"));
        row.addProperty("logoutCode", r.param("logoutCode"));
        state.addRow("logouts", row);
        JsonObject data = new JsonObject();
        data.addProperty("logoutMessage", "101".equals(r.param("logoutCode"))
                ? "You were logged out because the front camera could not be used."
                : "You were logged out by the proctoring rules of this test.");
        return Reply.ok("OK", data);
    }

    private long count(String amcatId, String kind) {
        return state.rows("autoProc").stream()
                .filter(row -> row.get("amcatId").getAsString().equals(amcatId) && row.get("kind").getAsString().equals(kind))
                .count();
    }

    private JsonObject settings(State.Session s) {
        JsonObject defaults = state.object("users").getAsJsonObject("defaults").getAsJsonObject("proctoringSettings");
        return State.merge(defaults, s.account.getAsJsonObject("proctoringSettings"));
    }

    private static boolean isJpegDataUri(JsonObject record) {
        String uri = record.has("imageUri") && !record.get("imageUri").isJsonNull() ? record.get("imageUri").getAsString() : "";
        String prefix = "data:image/jpeg;base64,";
        if (!uri.startsWith(prefix)) {
            return false;
        }
        try {
            byte[] jpeg = Base64.getMimeDecoder().decode(uri.substring(prefix.length()));
            return jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
