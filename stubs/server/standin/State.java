/*
 * Holds all of the server's memory, filled once by the constructor. Every *.json file in the data
 * directory is parsed under its base name, then the "questions-*" and "users-*" files are folded
 * into questions and users in sorted name order, and the two account lists of users.json are
 * copied out. Readers of data files get deep copies, so edits to a returned object never reach the
 * map; only replaceFile swaps a file. Rows and received requests sit behind the object's lock and
 * are handed out as copies, while sessions and captchas use concurrent maps. A session made by
 * newSession is live only until its expiry, which every session(r) lookup checks.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's memory: the data files (stubs/data/*.json, read once at start, keyed by base name),
 * the accounts loaded from users.json, issued sessions and captchas, stored rows and every
 * request received. All of it is in memory; nothing is written back to the files.
 */
public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    final Path dataDir;
    private final Map<String, JsonElement> files = new ConcurrentHashMap<>();
    /** Accounts that log in with username/password (users.json "users"). */
    final List<JsonObject> users = new ArrayList<>();
    /** Accounts that log in with a 16-digit id (users.json "svarCandidates"). */
    final List<JsonObject> svarCandidates = new ArrayList<>();
    /** apiToken -> session. */
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** captcha token -> issued captcha (one use each). */
    final Map<String, Captcha.Issued> captchas = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> rows = new LinkedHashMap<>();
    private final List<Received> received = new ArrayList<>();
    volatile Captcha.Issued lastCaptcha;

    State(Path dataDir) {
        this.dataDir = dataDir;
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(dataDir, "*.json")) {
            for (Path f : dir) {
                String name = f.getFileName().toString().replaceFirst("\\.json$", "");
                files.put(name, JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read data files in " + dataDir.toAbsolutePath(), e);
        }
        mergeParts("questions");
        mergeParts("users");
        JsonObject u = file("users").getAsJsonObject();
        u.getAsJsonArray("users").forEach(e -> users.add(e.getAsJsonObject()));
        u.getAsJsonArray("svarCandidates").forEach(e -> svarCandidates.add(e.getAsJsonObject()));
    }

    /**
     * Folds the parts of a data file ("questions-writing.json" into "questions.json") into it: members of
     * its top-level objects are added, arrays are appended, so each area keeps its data in a file of its own.
     */
    private void mergeParts(String name) {
        JsonObject whole = files.get(name).getAsJsonObject();
        files.keySet().stream().filter(k -> k.startsWith(name + "-")).sorted().forEach(k -> {
            for (Map.Entry<String, JsonElement> part : files.get(k).getAsJsonObject().entrySet()) {
                JsonElement target = whole.get(part.getKey());
                if (target != null && target.isJsonObject()) {
                    part.getValue().getAsJsonObject().entrySet().forEach(e -> target.getAsJsonObject().add(e.getKey(), e.getValue()));
                } else if (target != null && target.isJsonArray()) {
                    target.getAsJsonArray().addAll(part.getValue().getAsJsonArray());
                } else {
                    whole.add(part.getKey(), part.getValue());
                }
            }
        });
    }

    /** A copy of a data file's JSON, by base name ("users" for users.json); null if absent. */
    public JsonElement file(String name) {
        JsonElement e = files.get(name);
        return e == null ? null : e.deepCopy();
    }

    /**
     * Puts a JSON text in place of a data file's, as if the file had changed (tests switch settings so);
     * returns the previous text. Plain strings, since tests see Gson through another class loader.
     */
    public String replaceFile(String name, String json) {
        JsonElement old = files.put(name, JsonParser.parseString(json));
        return old == null ? null : old.toString();
    }

    public JsonObject object(String name) {
        JsonElement e = file(name);
        if (e == null || !e.isJsonObject()) {
            throw new IllegalStateException("data file " + name + ".json missing or not an object");
        }
        return e.getAsJsonObject();
    }

    /** A message text from auth.json "messages". */
    String message(String key) {
        JsonObject m = object("auth").getAsJsonObject("messages");
        return m.has(key) ? m.get(key).getAsString() : key;
    }

    // ---- stored rows ------------------------------------------------------------------------

    public synchronized void addRow(String table, JsonObject row) {
        rows.computeIfAbsent(table, k -> new ArrayList<>()).add(row);
    }

    public synchronized List<JsonObject> rows(String table) {
        return new ArrayList<>(rows.getOrDefault(table, Collections.emptyList()));
    }

    // ---- received requests ------------------------------------------------------------------

    synchronized void record(Received r) {
        received.add(r);
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    public synchronized void clearReceived() {
        received.clear();
    }

    // ---- sessions -----------------------------------------------------------------------------

    /** An issued login: the token pair, who it is for, and when it ends. */
    public static final class Session {
        public final String apiToken;
        public final String apiSecret;
        /** "user" or "svar". */
        public final String kind;
        public final JsonObject account;
        public final long createdAtMillis;
        public final long expiresAtMillis;
        /** The partner (autologin.json) of a login from its link, or null. */
        public JsonObject partner;

        Session(String apiToken, String apiSecret, String kind, JsonObject account, long created, long expires) {
            this.apiToken = apiToken;
            this.apiSecret = apiSecret;
            this.kind = kind;
            this.account = account;
            this.createdAtMillis = created;
            this.expiresAtMillis = expires;
        }
    }

    Session newSession(String kind, JsonObject account) {
        // An account may carry its own "tokenValiditySeconds" (a session about to run out).
        long millis = account.has("tokenValiditySeconds") ? account.get("tokenValiditySeconds").getAsLong() * 1000L
                : object("auth").get("tokenValidityHours").getAsLong() * 3_600_000L;
        long now = System.currentTimeMillis();
        Session s = new Session(randomHex(16), randomHex(24), kind, account, now, now + millis);
        sessions.put(s.apiToken, s);
        return s;
    }

    /** Ends a session (a logout, or its token running out); true if it was live. */
    public boolean endSession(String apiToken) {
        return apiToken != null && sessions.remove(apiToken) != null;
    }

    /** The live session whose token the request carries in X-Api-AuthToken, or null. */
    public Session session(Received r) {
        String token = r.header("X-Api-AuthToken");
        Session s = token == null ? null : sessions.get(token);
        return s != null && s.expiresAtMillis > System.currentTimeMillis() ? s : null;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static SecureRandom random() {
        return RANDOM;
    }

    /** Shallow merge: a copy of base with every member of over put on top (over may be null). */
    static JsonObject merge(JsonObject base, JsonObject over) {
        JsonObject out = base == null ? new JsonObject() : base.deepCopy();
        if (over != null) {
            over.entrySet().forEach(e -> out.add(e.getKey(), e.getValue().deepCopy()));
        }
        return out;
    }

    static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
