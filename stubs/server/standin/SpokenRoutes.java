package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The spoken test: the test package (its description and a zip of its audio) and the upload of the
 * answers (recordings and chosen options).
 *
 * spoken.json: "packages" {"<moduleId>": the download-test-data reply's data as the client parses
 * it (testDetail, headphoneClarityFileIdentifier, the four instruction texts) without zipUrl; a
 * question's "answerValues" lists the options it accepts and stays on the server}. The zip holds
 * the package's audio files from stubs/data/media/spoken, each as "<amcatId>/<file>" after a
 * "<amcatId>/" directory entry, which is where DownloadAudioActivity looks after unpacking; a file
 * the package names but the folder lacks is left out of the zip. The same files are served at
 * /web/questions-data/<file> for the spoken questions of a computer-based module.
 *
 * Stored rows: "spokenAnswers" {amcatId, moduleId, sid, deliveryType, answer, submitTime, fileName, bytes}.
 */
final class SpokenRoutes {
    private static final String ZIP_PATH = "/svar/test-package.zip";

    private final State state;
    /** Download key -> {amcatId, moduleId}: a zip link issued with a package. */
    private final Map<String, String[]> issuedZips = new ConcurrentHashMap<>();

    SpokenRoutes(State state) {
        this.state = state;
    }

    void addTo(StandInServer server) {
        server.route("POST", "/api/v1/svar/download-test-data", this::downloadTestData);
        server.route("GET", ZIP_PATH, this::testPackageZip);
        server.route("POST", "/api/v1/svar/upload-test-data", this::uploadTestData);
        for (String name : audioNames()) {
            server.route("GET", "/web/questions-data/" + name, this::questionAudio);
        }
    }

    /**
     * POST /api/v1/svar/download-test-data: amcatId, moduleId, resume, accent. The package of the
     * candidate's module, with an absolute zipUrl on the host the request came to.
     */
    Reply downloadTestData(Received r) {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        JsonObject pkg = pkg(r.param("moduleId"));
        if (pkg == null) {
            return Reply.fail(400, message("noPackage"), null);
        }
        String key = State.randomHex(12);
        issuedZips.put(key, new String[]{r.param("amcatId"), r.param("moduleId")});
        for (JsonObject q : questions(pkg)) {
            q.remove("answerValues");
        }
        pkg.addProperty("zipUrl", (r.https ? "https://" : "http://") + r.host + ZIP_PATH + "?key=" + key);
        return Reply.ok("OK", pkg);
    }

    /** GET /svar/test-package.zip?key=…: the audio of an issued package. */
    Reply testPackageZip(Received r) throws IOException {
        String[] issued = issuedZips.get(String.valueOf(Received.parseForm(r.query).get("key")));
        JsonObject pkg = issued == null ? null : pkg(issued[1]);
        if (pkg == null) {
            return Reply.httpError(404, "No such test package");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(issued[0] + "/"));
            zip.closeEntry();
            for (String name : audioFiles(pkg)) {
                Path file = audioDir().resolve(name).normalize();
                if (file.startsWith(audioDir()) && Files.isRegularFile(file)) {
                    zip.putNextEntry(new ZipEntry(issued[0] + "/" + name));
                    zip.write(Files.readAllBytes(file));
                    zip.closeEntry();
                }
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    /**
     * POST /api/v1/svar/upload-test-data, multipart: amcatId, moduleId, doScoring, svarData (a JSON
     * array of chosen options [{sid, answerSelected, deliveryType, timeTaken, submitTime, …}], or empty) and a
     * recording as svarFiles[] named "<questionRecordingFileName>.wav". data: [{sid, answerUpdated}].
     */
    Reply uploadTestData(Received r) {
        Map<String, Multipart.Part> form = Multipart.parse(r);
        if (!form.containsKey("amcatId") || !form.containsKey("moduleId")) {
            return Reply.fail(400, message("badUpload"), null);
        }
        String amcatId = form.get("amcatId").text();
        String moduleId = form.get("moduleId").text();
        Reply refused = refusal(r, amcatId, moduleId);
        if (refused != null) {
            return refused;
        }
        List<JsonObject> questions = questions(pkg(moduleId));
        JsonArray results = new JsonArray();
        String svarData = form.containsKey("svarData") ? form.get("svarData").text() : "";
        if (!svarData.trim().isEmpty()) {
            JsonArray answers;
            try {
                answers = JsonParser.parseString(svarData).getAsJsonArray();
            } catch (RuntimeException e) {
                return Reply.fail(400, message("badUpload"), null);
            }
            for (JsonElement e : answers) {
                JsonObject a = e.getAsJsonObject();
                JsonObject q = bySid(questions, a.get("sid").getAsInt());
                String chosen = a.has("answerSelected") ? a.get("answerSelected").getAsString() : null;
                boolean ok = q != null && "DTMF".equals(str(q, "questionRecordingType"))
                        && q.getAsJsonArray("answerValues").contains(new JsonPrimitive(String.valueOf(chosen)));
                if (ok) {
                    store(amcatId, moduleId, q, "DTMF", chosen, str(a, "submitTime"), null, 0);
                }
                results.add(result(a.get("sid").getAsInt(), ok));
            }
        }
        Multipart.Part f = form.get("svarFiles[]");
        if (f != null && f.filename != null) {
            JsonObject q = null;
            for (JsonObject candidate : questions) {
                if (f.filename.equals(str(candidate, "questionRecordingFileName") + ".wav")) {
                    q = candidate;
                }
            }
            if (q != null) {
                boolean ok = "AUDIO".equals(str(q, "questionRecordingType")) && isWave(f.body);
                if (ok) {
                    store(amcatId, moduleId, q, "AUDIO", null, null, f.filename, f.body.length);
                }
                results.add(result(Integer.parseInt(str(q, "sid")), ok));
            }
        }
        return Reply.json(200, Reply.envelope("success", 200, "OK", "", results));
    }

    /** GET /web/questions-data/<file>: an audio file of stubs/data/media/spoken. */
    Reply questionAudio(Received r) throws IOException {
        Path file = audioDir().resolve(r.path.substring("/web/questions-data/".length())).normalize();
        if (!file.startsWith(audioDir()) || !Files.isRegularFile(file)) {
            return Reply.httpError(404, "No audio file " + r.path);
        }
        return new Reply(200, "audio/wav", Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------------------------------------

    private void store(String amcatId, String moduleId, JsonObject q, String type, String answer, String submitTime, String fileName, int bytes) {
        JsonObject row = new JsonObject();
        row.addProperty("amcatId", amcatId);
        row.addProperty("moduleId", Integer.parseInt(moduleId));
        row.addProperty("sid", Integer.parseInt(str(q, "sid")));
        row.addProperty("deliveryType", type);
        row.addProperty("answer", answer);
        row.addProperty("submitTime", submitTime);
        row.addProperty("fileName", fileName);
        row.addProperty("bytes", bytes);
        state.addRow("spokenAnswers", row);
    }

    private static JsonObject result(int sid, boolean updated) {
        JsonObject o = new JsonObject();
        o.addProperty("sid", sid);
        o.addProperty("answerUpdated", updated);
        return o;
    }

    /** A RIFF/WAVE header with a data chunk. */
    static boolean isWave(byte[] data) {
        return data.length >= 44 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")
                && new String(data, 8, 4, StandardCharsets.ISO_8859_1).equals("WAVE");
    }

    private Reply refusal(Received r) {
        return refusal(r, r.param("amcatId"), r.param("moduleId"));
    }

    /** The refusal for a request without a live session, for another candidate, or for a module not in the test; or null. */
    private Reply refusal(Received r, String amcatId, String moduleId) {
        Reply refused = candidateRefusal(r, amcatId);
        if (refused != null) {
            return refused;
        }
        JsonObject account = state.session(r).account;
        JsonObject svar = account.getAsJsonObject("svarDetails");
        Set<String> modules = new LinkedHashSet<>();
        if (svar != null) {
            modules.add(svar.getAsJsonObject("moduleInfo").get("moduleId").getAsString());
        }
        if (account.has("testModules")) {
            account.getAsJsonArray("testModules").forEach(e -> modules.add(e.getAsString()));
        }
        return modules.contains(moduleId) ? null : Reply.fail(400, message("wrongCandidate"), null);
    }

    private Reply candidateRefusal(Received r, String amcatId) {
        State.Session s = state.session(r);
        if (s == null) {
            return Reply.fail(401, message("sessionExpired"), null);
        }
        JsonObject details = s.account.has("svarDetails") ? s.account.getAsJsonObject("svarDetails") : s.account.getAsJsonObject("userDetails");
        String own = details == null || !details.has("amcatId") ? null : details.get("amcatId").getAsString();
        return own != null && own.equals(amcatId) ? null : Reply.fail(400, message("wrongCandidate"), null);
    }

    private JsonObject pkg(String moduleId) {
        JsonObject packages = state.object("spoken").getAsJsonObject("packages");
        return moduleId != null && packages.has(moduleId) ? packages.getAsJsonObject(moduleId) : null;
    }

    private static List<JsonObject> questions(JsonObject pkg) {
        List<JsonObject> out = new ArrayList<>();
        if (pkg != null) {
            for (JsonElement s : pkg.getAsJsonObject("testDetail").getAsJsonArray("sections")) {
                s.getAsJsonObject().getAsJsonArray("questionDetails").forEach(q -> out.add(q.getAsJsonObject()));
            }
        }
        return out;
    }

    private static JsonObject bySid(List<JsonObject> questions, int sid) {
        for (JsonObject q : questions) {
            if (str(q, "sid").equals(String.valueOf(sid))) {
                return q;
            }
        }
        return null;
    }

    /** Every audio file the package names: the clarity clip, section directions and question files. */
    private static Set<String> audioFiles(JsonObject pkg) {
        Set<String> names = new LinkedHashSet<>();
        pkg.getAsJsonArray("headphoneClarityFileIdentifier").forEach(e -> names.add(e.getAsString()));
        for (JsonElement s : pkg.getAsJsonObject("testDetail").getAsJsonArray("sections")) {
            s.getAsJsonObject().getAsJsonArray("sectionDirectionFile").forEach(e -> names.add(e.getAsString()));
        }
        for (JsonObject q : questions(pkg)) {
            for (String key : new String[]{"questionPlayFiles", "stimulus", "questionSpecificDirectionFile"}) {
                if (q.has(key)) {
                    q.getAsJsonArray(key).forEach(e -> names.add(e.getAsString()));
                }
            }
        }
        return names;
    }

    private Path audioDir() {
        return state.dataDir.resolve("media").resolve("spoken").normalize();
    }

    private List<String> audioNames() {
        List<String> names = new ArrayList<>();
        try (var files = Files.list(audioDir())) {
            files.forEach(f -> names.add(f.getFileName().toString()));
        } catch (IOException e) {
            // No audio folder: no audio routes.
        }
        return names;
    }

    private String message(String key) {
        JsonObject m = state.object("spoken").getAsJsonObject("messages");
        return m.has(key) ? m.get(key).getAsString() : key;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
