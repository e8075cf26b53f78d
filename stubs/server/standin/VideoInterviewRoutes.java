package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Video interview: the practice recording's check (verify-upload with shouldAnalyze, then the
 * analysis status) and the video answers that reach get-next-question as multipart requests.
 *
 * The analysis looks into the recording itself: an MP4 with a video track passes the video check,
 * one with a sound track the audio check. An analysis is done from the second status call on (the
 * first finds it still running). Stored rows: "videoChecks" {amcatId, id, fileName, size},
 * "videoAnswers" {amcatId, moduleId, sid, fileName, size, nextQuestionNumber}.
 */
final class VideoInterviewRoutes {
    private final State state;
    private final AtomicInteger nextId = new AtomicInteger(900);
    /** analysis id -> the analysis. */
    private final Map<Integer, Analysis> analyses = new ConcurrentHashMap<>();

    private static final class Analysis {
        final String apiToken;
        final boolean hasVideo;
        final boolean hasAudio;
        int polls;

        Analysis(String apiToken, boolean hasVideo, boolean hasAudio) {
            this.apiToken = apiToken;
            this.hasVideo = hasVideo;
            this.hasAudio = hasAudio;
        }
    }

    VideoInterviewRoutes(State state) {
        this.state = state;
    }

    void addTo(StandInServer server) {
        server.route("POST", "/api/v1/content/verify-upload", this::verifyUpload);
        server.route("POST", "/api/v1/content/checkVideoAnalysisStatus", this::analysisStatus);
    }

    /**
     * POST verify-upload (multipart): shouldAnalyze, fieldName, fileType, frameOrientation and the
     * file under fieldName. For a video to analyse (a zip holding an MP4): data {isSuccess, id}.
     * Other uploads (the upload speed test) are only taken in: data {isSuccess}.
     */
    Reply verifyUpload(Received r) throws IOException {
        Multipart.Part file = Multipart.parse(r).get(r.param("fieldName"));
        if (file == null) {
            return Reply.fail(400, "No file was uploaded.", null);
        }
        JsonObject data = new JsonObject();
        if (!"true".equals(r.param("shouldAnalyze"))) {
            data.addProperty("isSuccess", true);
            return Reply.ok("OK", data);
        }
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        byte[] video = "video".equals(r.param("fileType")) ? firstMp4InZip(file.body) : null;
        if (video == null) {
            return Reply.fail(400, "The practice recording is missing from the upload.", null);
        }
        int id = nextId.incrementAndGet();
        analyses.put(id, new Analysis(s.apiToken, hasTrack(video, "vide"), hasTrack(video, "soun")));
        JsonObject row = new JsonObject();
        row.addProperty("amcatId", s.account.getAsJsonObject("userDetails").get("amcatId").getAsString());
        row.addProperty("id", id);
        row.addProperty("fileName", file.filename);
        row.addProperty("size", video.length);
        state.addRow("videoChecks", row);
        data.addProperty("isSuccess", true);
        data.addProperty("id", id);
        return Reply.ok("OK", data);
    }

    /** POST checkVideoAnalysisStatus: id. data {videoChecked, videoErrors, audioChecked, audioErrors}. */
    Reply analysisStatus(Received r) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        Analysis a;
        try {
            a = analyses.get(Integer.parseInt(r.param("id")));
        } catch (RuntimeException e) {
            a = null;
        }
        if (a == null || !a.apiToken.equals(s.apiToken)) {
            return Reply.fail(400, "No such video analysis.", null);
        }
        boolean done;
        synchronized (a) {
            done = ++a.polls > 1;
        }
        JsonObject data = new JsonObject();
        data.addProperty("videoChecked", done);
        data.add("videoErrors", errors(done && !a.hasVideo));
        data.addProperty("audioChecked", done);
        data.add("audioErrors", errors(done && !a.hasAudio));
        return Reply.ok("OK", data);
    }

    /**
     * For a video interview answer (question type 162) that get-next-question receives: the refusal
     * when its recording (file part avZip, an MP4) is missing, else null after storing the upload.
     */
    static Reply takeVideoAnswer(State state, Received r, String amcatId, int moduleId, int sid) {
        Multipart.Part file = Multipart.parse(r).get("avZip");
        if (file == null || !isMp4(file.body)) {
            return Reply.fail(400, "The video answer is missing or not an MP4 file.", null);
        }
        JsonObject row = new JsonObject();
        row.addProperty("amcatId", amcatId);
        row.addProperty("moduleId", moduleId);
        row.addProperty("sid", sid);
        row.addProperty("fileName", file.filename);
        row.addProperty("size", file.body.length);
        row.addProperty("nextQuestionNumber", r.param("nextQuestionNumber"));
        state.addRow("videoAnswers", row);
        return null;
    }

    /** An ISO media file: its first box is "ftyp". */
    static boolean isMp4(byte[] b) {
        return b != null && b.length > 12 && new String(b, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
    }

    /** Whether an MP4 has a track of a handler type ("vide", "soun"): an hdlr box naming it. */
    private static boolean hasTrack(byte[] mp4, String handler) {
        String text = new String(mp4, StandardCharsets.ISO_8859_1);
        for (int at = text.indexOf("hdlr"); at >= 0; at = text.indexOf("hdlr", at + 4)) {
            if (at + 16 <= text.length() && text.startsWith(handler, at + 12)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] firstMp4InZip(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                byte[] content = in.readAllBytes();
                if (isMp4(content)) {
                    return content;
                }
            }
        }
        return null;
    }

    private static JsonArray errors(boolean failed) {
        JsonArray a = new JsonArray();
        a.add(failed ? 1 : 0);
        return a;
    }
}
