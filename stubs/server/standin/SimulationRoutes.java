package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;

/**
 * The lookups and files of the simulation question types: the MIS tables a chat simulation
 * searches, the database a multi-chat searches, the audio of a call simulation and the
 * animation files of an animated SJT.
 *
 * simulations.json: "misTables" {"<tblName>": [row, …]} (rows are flat objects of strings);
 * "chatDatabase" {"<questionId>": [row, …]}; "animation" {"unavailable": [file, …]}, animation files
 * (paths under animation-sjt/) the server does not have although a question names them. The
 * animation files of a type-152 question are its background, its sounds and one zip per
 * character pose its characters and scenes name. The audio of a call is the
 * app's own sample call (src/main/assets/appAssets/call_sim_audio.mp3, or standin.callAudio),
 * served for every question of the bank whose template is "audio-query"; the animation files are
 * made at request time (a small PNG, and zips of PNG frames or of a WAV sound).
 */
public final class SimulationRoutes {
    private static final String CALL_PREFIX = "/web/questions-data/call-simulation/";
    private static final String ANIM_PREFIX = "/web/questions-data/animation-sjt/";

    private final State state;

    SimulationRoutes(State state) {
        this.state = state;
    }

    void addTo(StandInServer server) {
        server.route("POST", "/api/v1/mis/get-mis-item-list", this::misItems);
        server.route("POST", "/api/v1/mis/get-database-search-results", this::databaseSearch);
        JsonObject questions = state.object("questions").getAsJsonObject("questions");
        JsonObject modules = state.object("questions").getAsJsonObject("modules");
        // One route per call audio file: <moduleId>/<sid>/q.mp3 and one per option (A.mp3 …).
        for (Map.Entry<String, JsonElement> m : modules.entrySet()) {
            for (JsonElement sid : m.getValue().getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject q = questions.getAsJsonObject(sid.getAsString());
                if (q == null || !q.has("templateName") || !"audio-query".equals(q.get("templateName").getAsString())) {
                    continue;
                }
                String dir = CALL_PREFIX + m.getKey() + "/" + sid.getAsString() + "/";
                server.route("GET", dir + "q.mp3", this::callAudio);
                int options = q.has("numOptions") ? q.get("numOptions").getAsInt() : 0;
                for (int i = 0; i < options && i < 5; i++) {
                    server.route("GET", dir + "ABCDE".charAt(i) + ".mp3", this::callAudio);
                }
            }
        }
        // The animation files every animated SJT of the bank names, less those simulations.json
        // lists as unavailable (those answer 404).
        JsonArray unavailable = state.object("simulations").getAsJsonObject("animation").getAsJsonArray("unavailable");
        for (Map.Entry<String, JsonElement> e : questions.entrySet()) {
            JsonObject q = e.getValue().getAsJsonObject();
            if (q.get("questionType").getAsInt() != 152) {
                continue;
            }
            JsonArray scenes = q.getAsJsonArray("scenes");
            JsonArray characters = q.getAsJsonArray("characters");
            animationRoute(server, unavailable, "images/backgrounds/" + q.get("backgroundId").getAsString() + ".png",
                    new Reply(200, "image/png", AnimationFiles.png(0x3366cc)));
            animationRoute(server, unavailable, "sounds/" + (q.has("questionId") ? q.get("questionId").getAsString() : e.getKey()) + ".zip",
                    new Reply(200, "application/zip", AnimationFiles.sounds(scenes.size())));
            for (JsonElement c : characters) {
                animationRoute(server, unavailable, characterFile(c.getAsJsonObject(), null), new Reply(200, "application/zip", AnimationFiles.frames(3)));
            }
            for (JsonElement sc : scenes) {
                JsonObject scene = sc.getAsJsonObject();
                JsonObject c = characters.get(scene.get("localCharacter").getAsInt() - 1).getAsJsonObject();
                animationRoute(server, unavailable, characterFile(c, scene), new Reply(200, "application/zip", AnimationFiles.frames(3)));
            }
        }
    }

    /** images/characters/<dbCharacterId>/<faceOrientation>/<faceExpression>/<action>.zip, the scene's values over the character's. */
    private static String characterFile(JsonObject character, JsonObject scene) {
        StringBuilder path = new StringBuilder("images/characters/").append(character.get("dbCharacterId").getAsString());
        for (String key : new String[]{"faceOrientation", "faceExpression", "action"}) {
            JsonElement v = scene != null && scene.has(key) && !scene.get(key).isJsonNull() ? scene.get(key) : character.get(key);
            path.append('/').append(v.getAsString());
        }
        return path.append(".zip").toString();
    }

    private static void animationRoute(StandInServer server, JsonArray unavailable, String file, Reply reply) {
        if (!unavailable.contains(new com.google.gson.JsonPrimitive(file))) {
            server.route("GET", ANIM_PREFIX + file, r -> reply);
        }
    }

    /**
     * POST /api/v1/mis/get-mis-item-list: tblName, searchParams (a JSON object, attribute -> text).
     * data: the rows of the table whose every searched attribute contains its text (case ignored;
     * empty texts match all).
     */
    Reply misItems(Received r) {
        return search(r, "misTables", r.param("tblName"), "No table ");
    }

    /**
     * POST /api/v1/mis/get-database-search-results: searchParams (a JSON object, field -> text),
     * questionId. data: the rows of that question's database that match, as for the MIS tables.
     */
    Reply databaseSearch(Received r) {
        return search(r, "chatDatabase", r.param("questionId"), "No database for question ");
    }

    /** The rows of simulations.json [area][key] that match the request's searchParams. */
    private Reply search(Received r, String area, String key, String unknown) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        JsonObject rows = state.object("simulations").getAsJsonObject(area);
        if (key == null || !rows.has(key)) {
            return Reply.fail(400, unknown + key, null);
        }
        JsonObject search;
        try {
            search = JsonParser.parseString(String.valueOf(r.param("searchParams"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.fail(400, "The search could not be read", null);
        }
        return Reply.ok("OK", matching(rows.getAsJsonArray(key), search));
    }

    private static JsonArray matching(JsonArray rows, JsonObject search) {
        JsonArray out = new JsonArray();
        for (JsonElement row : rows) {
            boolean all = true;
            for (Map.Entry<String, JsonElement> s : search.entrySet()) {
                String want = s.getValue().getAsString().trim().toLowerCase(Locale.ROOT);
                JsonElement have = row.getAsJsonObject().get(s.getKey());
                all &= want.isEmpty() || (have != null && have.getAsString().toLowerCase(Locale.ROOT).contains(want));
            }
            if (all) {
                out.add(row);
            }
        }
        return out;
    }

    /** GET …/call-simulation/<moduleId>/<sid>/<q|A…E>.mp3: the sample call. */
    Reply callAudio(Received r) {
        return new Reply(200, "audio/mpeg", AnimationFiles.sampleAudio());
    }
}
