/*
 * Runs one test attempt per login token. start opens a module from the account's testModules,
 * switchModule ends the current module with status 4 to 6 and opens one that has not ended, and
 * endTest closes the attempt and returns the answers by module and sid. nextQuestion checks the
 * sid on screen and validates the answer by its type or through a QuestionKind registered with
 * kind(). It then lets the registered kind, the video interview check and the photo capture take
 * attached files, stores the answer row, and either ends the module or delivers the next question.
 * deliver builds the question in the run's language without its correctAnswer, moves its
 * replyExtras into the reply data, and puts back any answer or draft already kept for that sid.
 * Attempt and module state change under this object's lock, while question data is read from State
 * as a fresh copy on each call.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Taking a test: starting and switching modules, serving questions one by one and recording the
 * answers, the question language toggle, the alive ping, and the media files questions and
 * instruction videos point at.
 *
 * questions.json: "modules" {"<moduleId>": ModuleInfo fields as the client parses them, plus
 * "questions": [sid, …] in delivery order} and "questions" {"<sid>": a question object as the
 * client parses it (the sid is taken from the key), plus optional "translations"
 * {"<langCode>": fields laid over the question in that language}, and an optional "correctAnswer"
 * (kept on the server, for the score at the test end)}. A question with "answerValues"
 * accepts only those values; type 107 (SJT), 152 (animated SJT) and 189 (SJT video) a best and a different worst statement; type 114
 * (priority ranking) each rank 1..numStatements once; types 110/128 (biometric image) a point "x|y" or "allgood" where showAllGood;
 * type 162 (video interview) its recording (VideoInterviewRoutes.takeVideoAnswer); an answer photo sent with a question that asks for one, and
 * types 111/129 (biometric video), are checked by AnswerCaptures;
 * a question with "answerField" gets its answer as a JSON text and that member holds the option value;
 * other questions accept any answer, unless another area's routes check their type (kind()). "replyExtras" {…} of a question go beside questionDetails in the
 * reply (the data-level fields some types read, e.g. newCall and misObject of a chat). Personality modules (class 11/12) deliver all their
 * questions at once. A multi-chat module (class 23) gives each question the client's chat list
 * ("nextChatStartTime": chatId, chatNumber, and the questionNumber a switch to the chat asks for);
 * it ends once every question of all its chats is answered. A user's test is users.json
 * "testModules" [moduleId, …]. New modules and question types need only data entries.
 *
 * A test attempt lives with the login session (the apiToken): each login starts the test afresh.
 * Answers are stored as rows "answers" {amcatId, moduleId, sid, questionNumber, questionType,
 * answerResponse, questionState, moduleTimeLeft, lang}; ended modules as rows "moduleEnds", one a
 * module.
 */
public final class TestRoutes {
    private static final int PERSONALITY_LIKERT = 11;
    private static final int PERSONALITY_FORCED = 12;
    private static final int MULTI_CHAT = 23;
    /** Personality statements one by one, with a Back to the one before. */
    private static final int PERSONALITY_STEPPED = 46;

    private final State state;
    /** apiToken -> the attempt of that login. */
    private final Map<String, Attempt> attempts = new ConcurrentHashMap<>();
    /** questionType -> what another area's routes add for it (see kind()). */
    private final Map<Integer, QuestionKind> kinds = new ConcurrentHashMap<>();

    /** Stores a file an answer came with as a row {amcatId, moduleId, sid, fileName, bytes} of the table. */
    static void storeAnswerFile(State state, String table, String amcatId, int moduleId, int sid, Multipart.Part file) {
        JsonObject row = new JsonObject();
        row.addProperty("amcatId", amcatId);
        row.addProperty("moduleId", moduleId);
        row.addProperty("sid", sid);
        row.addProperty("fileName", file.filename);
        row.addProperty("bytes", file.body.length);
        state.addRow(table, row);
    }

    /** What an area adds to the question path for question types of its own. */
    interface QuestionKind {
        /** Whether a (non-null) answer fits the question. */
        default boolean accepts(JsonObject question, JsonElement response) {
            return true;
        }

        /**
         * Adds to a question being delivered to a login (apiToken) in a module: to the question
         * (questionDetails) or to the reply's data. answer: the answer JSON of the request, or null.
         */
        default void deliver(String apiToken, int moduleId, JsonObject answer, JsonObject question, JsonObject data) {
        }

        /**
         * Takes what an accepted answer's request carries beside the answer (a file part, say):
         * stores it and returns null, or returns the refusal.
         */
        default Reply take(Received r, String amcatId, int moduleId, JsonObject question) {
            return null;
        }

        /** Whether an answer asks for the question on screen again, in a module that does not go back. */
        default boolean asksAgain(JsonObject answer) {
            return false;
        }
    }

    /** The question on screen, as routes acting on it (saves, compiles) see it. */
    static final class OnScreen {
        final String apiToken;
        final String amcatId;
        final int moduleId;
        final int sid;
        /** The question as the client has it. */
        final JsonObject question;

        OnScreen(String apiToken, String amcatId, int moduleId, int sid, JsonObject question) {
            this.apiToken = apiToken;
            this.amcatId = amcatId;
            this.moduleId = moduleId;
            this.sid = sid;
            this.question = question;
        }

        /** A stored row about this question: {amcatId, moduleId, sid}, for the route to add to. */
        JsonObject row() {
            JsonObject row = new JsonObject();
            row.addProperty("amcatId", amcatId);
            row.addProperty("moduleId", moduleId);
            row.addProperty("sid", sid);
            return row;
        }
    }

    /** One module as the candidate runs it. */
    private static final class ModuleRun {
        final int moduleId;
        /** Question number on screen (1-based), 0 before the first fetch. */
        int delivered;
        String lang;
        /** sid -> last answer given. */
        final Map<Integer, JsonElement> answers = new LinkedHashMap<>();

        ModuleRun(int moduleId, String lang) {
            this.moduleId = moduleId;
            this.lang = lang;
        }
    }

    private static final class Attempt {
        final String amcatId;
        ModuleRun current;
        final Map<Integer, Integer> ended = new LinkedHashMap<>();
        /** Every module opened, by id, in the order opened. */
        final Map<Integer, ModuleRun> runs = new LinkedHashMap<>();
        boolean testEnded;

        Attempt(String amcatId) {
            this.amcatId = amcatId;
        }
    }

    TestRoutes(State state) {
        this.state = state;
    }

    /** Lets another area's routes check answers and shape deliveries of a question type. */
    void kind(int questionType, QuestionKind kind) {
        kinds.put(questionType, kind);
    }

    /**
     * The question on screen that a request names (session, amcatId, moduleId, sid of the module
     * under way), or one delivered before it (a screen saves what was written as it is left, once
     * the next question has come), or null; refusal(r) tells why when the session or candidate is
     * wrong.
     */
    synchronized OnScreen onScreen(Received r) {
        State.Session s = state.session(r);
        Attempt a = s == null ? null : attempts.get(s.apiToken);
        ModuleRun run = a == null ? null : a.current;
        if (refusal(r) != null || run == null || run.delivered == 0 || !String.valueOf(run.moduleId).equals(r.param("moduleId"))) {
            return null;
        }
        int sid = intParam(r, "sid");
        return sids(module(run.moduleId)).subList(0, run.delivered).contains(sid)
                ? new OnScreen(s.apiToken, a.amcatId, run.moduleId, sid, question(sid, run.lang)) : null;
    }

    /** A route acting on the question on screen. */
    interface OnScreenRoute {
        Reply handle(OnScreen question) throws Exception;
    }

    /** Runs a route for the question on screen the request names; refuses a request that names none. */
    Reply onScreen(Received r, OnScreenRoute route) throws Exception {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        OnScreen q = onScreen(r);
        return q == null ? Reply.fail(400, message("notOnScreen"), null) : route.handle(q);
    }

    /** Keeps a saved draft of the answer on screen: it comes back as answerResponse when the question is delivered again. */
    synchronized void keepDraft(OnScreen q, JsonElement response) {
        Attempt a = attempts.get(q.apiToken);
        if (a != null && a.current != null && a.current.moduleId == q.moduleId) {
            a.current.answers.put(q.sid, response);
        }
    }

    /** Adds this area's routes to the server's table. */
    void addTo(StandInServer server) {
        server.route("POST", "/api/v1/test/start", this::start);
        server.route("POST", "/api/v1/test/switch-module", this::switchModule);
        server.route("POST", "/api/v1/test/is-alive", this::isAlive);
        server.route("POST", "/api/v1/qb/get-next-question", this::nextQuestion);
        server.route("POST", "/api/v1/qb/resume-test-question", this::resumeQuestion);
        server.route("POST", "/api/v1/qb/toggle-question-lang", this::toggleQuestionLang);
        for (String name : mediaNames()) {
            server.route("GET", "/media/" + name, this::media);
            server.route("GET", "/web/questions-data/instructions/mobile/" + name, this::media);
        }
    }

    // ---- modules -------------------------------------------------------------------------------

    /** POST /api/v1/test/start: amcatId, moduleId. Opens the first module of the attempt. */
    Reply start(Received r) {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        synchronized (this) {
            Attempt a = attempts.computeIfAbsent(s.apiToken, k -> new Attempt(r.param("amcatId")));
            if (a.current != null || !a.ended.isEmpty()) {
                return Reply.fail(400, message("alreadyStarted"), null);
            }
            JsonObject module = testModule(s, r.param("moduleId"));
            if (module == null) {
                return Reply.fail(400, message("unknownModule"), null);
            }
            a.current = new ModuleRun(module.get("moduleId").getAsInt(), defaultLang(module));
            a.runs.put(a.current.moduleId, a.current);
        }
        return success();
    }

    /**
     * POST /api/v1/test/switch-module: amcatId, prevModuleId, moduleStatus (how the previous one
     * ended: 4 force submit, 5 time-out, 6 end), moduleId.
     */
    Reply switchModule(Received r) {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        synchronized (this) {
            Attempt a = attempts.get(s.apiToken);
            if (a == null || a.current == null || !String.valueOf(a.current.moduleId).equals(r.param("prevModuleId"))) {
                return Reply.fail(400, message("notCurrentModule"), null);
            }
            int endStatus = intParam(r, "moduleStatus");
            if (endStatus < 4 || endStatus > 6) {
                return Reply.fail(400, message("badModuleStatus"), null);
            }
            JsonObject module = testModule(s, r.param("moduleId"));
            if (module == null || a.ended.containsKey(module.get("moduleId").getAsInt())
                    || module.get("moduleId").getAsInt() == a.current.moduleId) {
                return Reply.fail(400, message("unknownModule"), null);
            }
            endModule(a, endStatus);
            a.current = new ModuleRun(module.get("moduleId").getAsInt(), defaultLang(module));
            a.runs.put(a.current.moduleId, a.current);
        }
        return success();
    }

    /** POST /api/v1/test/is-alive: amcatId, timestamp, moduleTimeLeft. */
    Reply isAlive(Received r) {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        JsonObject data = new JsonObject();
        data.addProperty("captured", true);
        return Reply.ok("OK", data);
    }

    // ---- questions -----------------------------------------------------------------------------

    /**
     * POST /api/v1/qb/get-next-question: amcatId, moduleId, sid (-1 for the first fetch),
     * answerObject (Base64 of the URL-encoded answer JSON)[, nextQuestionNumber]. Records the
     * answer to the question on screen (in a preloaded module, to the question it names) and
     * delivers the next one, or the one asked for where the module lets the candidate move there
     * (mayMoveTo); a move it does not allow is refused before anything is stored. A multi-chat
     * switch (isTempSwitch) and a class-46 Back without an answer store no answer.
     */
    Reply nextQuestion(Received r) {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        JsonObject answer = answerObject(r);
        if (answer == null) {
            return Reply.fail(400, message("badAnswer"), null);
        }
        synchronized (this) {
            Attempt a = attempts.get(s.apiToken);
            ModuleRun run = a == null ? null : a.current;
            if (run == null || !String.valueOf(run.moduleId).equals(r.param("moduleId"))) {
                return Reply.fail(400, message("notCurrentModule"), null);
            }
            JsonObject module = module(run.moduleId);
            int moduleClass = module.get("moduleClass").getAsInt();
            List<Integer> sids = sids(module);
            int sid = intParam(r, "sid");
            if (sid == -1 || run.delivered == 0) {
                // The first fetch (or a fetch again after a lost reply) gets the question on screen.
                return deliver(s.apiToken, answer, run, module, Math.max(run.delivered, 1));
            }
            // The answers of a preloaded module come from the client's copy of its questions, each placed by its sid.
            boolean preloaded = bool(module, "isModulePreloadable");
            if (isPersonality(module) || preloaded) {
                if (!sids.contains(sid)) {
                    return Reply.fail(400, message("notDelivered"), null);
                }
            } else if (sid != sids.get(run.delivered - 1)) {
                return Reply.fail(400, message("notDelivered"), null);
            }
            JsonElement response = answer.get("answerResponse");
            // A multi-chat tab switch carries a placeholder for the question it leaves, no answer to it.
            boolean tempSwitch = moduleClass == MULTI_CHAT && isTempSwitch(response);
            JsonObject question = question(sid, run.lang);
            if (!tempSwitch && response != null && !response.isJsonNull() && !isValidAnswer(question, response)) {
                return Reply.fail(400, message("invalidAnswer"), null);
            }
            int next = preloaded ? sids.indexOf(sid) + 2 : run.delivered + 1;
            QuestionKind kind = kinds.get(question.get("questionType").getAsInt());
            String asked = r.param("nextQuestionNumber");
            if (!isPersonality(module) && !preloaded && asked != null && !asked.isEmpty()) {
                next = Integer.parseInt(asked);
                // A video interview answer to the last question names question 1 next: the module ends.
                if (next == 1 && run.delivered == sids.size() && question.get("questionType").getAsInt() == 162) {
                    next = sids.size() + 1;
                }
                boolean again = next == run.delivered && kind != null && kind.asksAgain(answer);
                if (next < 1 || (next != run.delivered + 1 && !again && !mayMoveTo(module, run, next))) {
                    return Reply.fail(400, message("notBidirectional"), null);
                }
            }
            if (question.get("questionType").getAsInt() == 162) {
                Reply noVideo = VideoInterviewRoutes.takeVideoAnswer(state, r, a.amcatId, run.moduleId, sid);
                if (noVideo != null) {
                    return noVideo;
                }
            }
            Reply notTaken = kind == null ? null : kind.take(r, a.amcatId, run.moduleId, question);
            if (notTaken != null) {
                return notTaken;
            }
            if (!AnswerCaptures.takePhoto(state, r, a.amcatId, run.moduleId, sid, question)) {
                return Reply.fail(400, message("badAnswerPhoto"), null);
            }
            if (!tempSwitch && response != null && !response.isJsonNull()) {
                run.answers.put(sid, response);
            }
            // A Back (class 46) that carries no answer stores nothing either.
            boolean emptyBack = moduleClass == PERSONALITY_STEPPED && next == run.delivered - 1
                    && (response == null || response.isJsonNull());
            JsonObject row = new JsonObject();
            row.addProperty("amcatId", a.amcatId);
            row.addProperty("moduleId", run.moduleId);
            row.addProperty("sid", sid);
            row.addProperty("questionNumber", sids.indexOf(sid) + 1);
            row.add("questionType", answer.get("questionType"));
            row.add("answerResponse", response);
            row.add("questionState", answer.get("questionState"));
            row.add("moduleTimeLeft", answer.get("moduleTimeLeft"));
            row.addProperty("lang", run.lang);
            if (!tempSwitch && !emptyBack) {
                state.addRow("answers", row);
            }
            if (isPersonality(module)) {
                JsonObject data = new JsonObject();
                if (run.answers.size() >= sids.size()) {
                    endModule(a, 6);
                }
                data.addProperty("moduleStatus", run.answers.size() >= sids.size() ? 6 : 2);
                return Reply.ok("OK", data);
            }
            if (next > sids.size() || moduleClass == MULTI_CHAT && run.answers.size() >= sids.size()) {
                // The last answer ends the module (in a multi-chat module, the last one of all its chats).
                endModule(a, 6);
                JsonObject data = new JsonObject();
                data.addProperty("moduleStatus", 6);
                data.add("questionDetails", new JsonObject());
                return Reply.ok("OK", data);
            }
            return deliver(s.apiToken, answer, run, module, next);
        }
    }

    /** POST /api/v1/qb/resume-test-question: amcatId. The question on screen in the module under way. */
    Reply resumeQuestion(Received r) {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        synchronized (this) {
            Attempt a = attempts.get(s.apiToken);
            if (a == null || a.current == null) {
                return Reply.fail(400, message("notCurrentModule"), null);
            }
            return deliver(s.apiToken, null, a.current, module(a.current.moduleId), Math.max(a.current.delivered, 1));
        }
    }

    /**
     * POST /api/v1/qb/toggle-question-lang: amcatId, sid (for personality modules a list of sids),
     * langCode. The module must allow the language and the question must exist in it.
     */
    Reply toggleQuestionLang(Received r) {
        Reply refused = refusal(r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        String lang = r.param("langCode");
        synchronized (this) {
            Attempt a = attempts.get(s.apiToken);
            if (a == null || a.current == null) {
                return Reply.fail(400, message("notCurrentModule"), null);
            }
            JsonObject module = module(a.current.moduleId);
            JsonObject languages = module.has("moduleLanguages") && module.get("moduleLanguages").isJsonObject()
                    ? module.getAsJsonObject("moduleLanguages") : null;
            if (lang == null || languages == null || !languages.getAsJsonArray("allowedLanguage").contains(new com.google.gson.JsonPrimitive(lang))) {
                return Reply.fail(400, message("languageNotAllowed"), null);
            }
            List<Integer> sids = new ArrayList<>();
            for (String part : String.valueOf(r.param("sid")).replaceAll("[\\[\\]\\s]", "").split(",")) {
                try {
                    sids.add(Integer.parseInt(part));
                } catch (NumberFormatException e) {
                    return Reply.fail(400, message("notDelivered"), null);
                }
            }
            JsonArray details = new JsonArray();
            for (int sid : sids) {
                if (!sids(module).contains(sid)) {
                    return Reply.fail(400, message("notDelivered"), null);
                }
                JsonObject q = rawQuestion(sid);
                if (!lang.equals(defaultLang(module)) && !(q.has("translations") && q.getAsJsonObject("translations").has(lang))) {
                    return Reply.fail(400, message("questionNotInLanguage"), null);
                }
                details.add(question(sid, lang));
            }
            a.current.lang = lang;
            JsonObject data = new JsonObject();
            data.addProperty("isSuccess", true);
            data.add("questionDetails", details);
            return Reply.ok("OK", data);
        }
    }

    /** GET /media/<name>, or /web/questions-data/instructions/mobile/<name> (an instruction video): a file of stubs/data/media. */
    Reply media(Received r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        Path file = state.dataDir.resolve("media").resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || !Files.isRegularFile(file)) {
            return Reply.httpError(404, "No media file " + name);
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(file));
    }

    // ---------------------------------------------------------------------------------------------

    private Reply deliver(String apiToken, JsonObject answer, ModuleRun run, JsonObject module, int number) {
        List<Integer> sids = sids(module);
        run.delivered = number;
        JsonObject data = new JsonObject();
        if (isPersonality(module)) {
            JsonArray all = new JsonArray();
            for (int sid : sids) {
                all.add(question(sid, run.lang));
            }
            data.add("questionDetails", all);
            data.addProperty("moduleStatus", 1);
            return Reply.ok("OK", data);
        }
        int sid = sids.get(number - 1);
        JsonObject q = question(sid, run.lang);
        JsonElement extras = q.remove("replyExtras");
        if (extras != null) {
            extras.getAsJsonObject().entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
        }
        JsonElement given = run.answers.get(sid);
        if (given != null) {
            q.addProperty("answerResponse", given.isJsonPrimitive() ? given.getAsString() : given.toString());
        }
        data.add("questionDetails", q);
        data.addProperty("moduleStatus", number == sids.size() ? 3 : number == 1 ? 1 : 2);
        data.addProperty("questionNumber", number);
        QuestionKind kind = kinds.get(q.get("questionType").getAsInt());
        if (kind != null) {
            kind.deliver(apiToken, run.moduleId, answer, q, data);
        }
        return Reply.ok("OK", data);
    }

    /** Ends the module under way, once: a module already ended keeps its status. */
    private void endModule(Attempt a, int status) {
        if (a.ended.containsKey(a.current.moduleId)) {
            return;
        }
        a.ended.put(a.current.moduleId, status);
        JsonObject row = new JsonObject();
        row.addProperty("amcatId", a.amcatId);
        row.addProperty("moduleId", a.current.moduleId);
        row.addProperty("moduleStatus", status);
        state.addRow("moduleEnds", row);
    }

    /**
     * Whether a module lets the candidate move from the question on screen to another than the
     * next: any in a bidirectional module, one back in a class-46 personality module (its Back),
     * any of a multi-chat module's questions (a switch to the question a chat goes on at).
     */
    private static boolean mayMoveTo(JsonObject module, ModuleRun run, int number) {
        int moduleClass = module.get("moduleClass").getAsInt();
        return bool(module, "hasBidirectionalFlow") || moduleClass == PERSONALITY_STEPPED && number == run.delivered - 1
                || moduleClass == MULTI_CHAT && number <= sids(module).size();
    }

    /**
     * Whether an answer is a multi-chat switch's placeholder: its JSON says isTempSwitch true and
     * carries no documentation (a chat's finished documentation also switches, and is its answer).
     */
    private static boolean isTempSwitch(JsonElement response) {
        try {
            JsonElement whole = response != null && response.isJsonPrimitive() ? JsonParser.parseString(response.getAsString()) : response;
            return whole != null && whole.isJsonObject() && whole.getAsJsonObject().has("isTempSwitch")
                    && whole.getAsJsonObject().get("isTempSwitch").getAsBoolean() && !whole.getAsJsonObject().has("chatDoc");
        } catch (RuntimeException e) {
            return false;
        }
    }

    private boolean isValidAnswer(JsonObject question, JsonElement response) {
        int type = question.get("questionType").getAsInt();
        if (kinds.containsKey(type)) {
            return kinds.get(type).accepts(question, response);
        }
        if (type == 114) {
            JsonArray ranks = response.isJsonArray() ? response.getAsJsonArray()
                    : JsonParser.parseString(response.getAsString()).getAsJsonArray();
            Set<Integer> seen = new HashSet<>();
            for (JsonElement e : ranks) {
                seen.add(e.getAsInt());
            }
            int n = question.get("numStatements").getAsInt();
            return ranks.size() == n && seen.size() == n && seen.stream().allMatch(v -> v >= 1 && v <= n);
        }
        if ((type == 110 || type == 128) && response.isJsonPrimitive()) {
            // A point "x|y" on the sample, or "allgood" where the question offers it.
            String point = response.getAsString();
            if (point.equals("allgood")) {
                return question.has("showAllGood") && question.get("showAllGood").getAsBoolean();
            }
            return point.matches("\\d+(\\.\\d+)?\\|\\d+(\\.\\d+)?");
        }
        if ((type == 107 || type == 152 || type == 189) && response.isJsonObject()) {
            // Best and worst: two different statements.
            JsonObject bw = response.getAsJsonObject();
            int n = question.get("numStatements").getAsInt();
            int best = bw.has("best") ? bw.get("best").getAsInt() : 0;
            int worst = bw.has("worst") ? bw.get("worst").getAsInt() : 0;
            return best >= 1 && best <= n && worst >= 1 && worst <= n && best != worst;
        }
        if (question.has("answerField") && response.isJsonPrimitive()) {
            // The answer is a JSON text; the chosen option is one of its members.
            JsonObject whole = JsonParser.parseString(response.getAsString()).getAsJsonObject();
            response = whole.get(question.get("answerField").getAsString());
            if (response == null || !response.isJsonPrimitive()) {
                return false;
            }
        }
        if (question.has("answerValues") && response.isJsonPrimitive()) {
            for (Map.Entry<String, JsonElement> e : question.getAsJsonObject("answerValues").entrySet()) {
                if (e.getValue().getAsString().equals(response.getAsString())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private JsonObject testModule(State.Session s, String moduleId) {
        JsonArray ids = s.account.getAsJsonArray("testModules");
        if (moduleId == null || ids == null) {
            return null;
        }
        for (JsonElement id : ids) {
            if (id.getAsString().equals(moduleId)) {
                return module(id.getAsInt());
            }
        }
        return null;
    }

    /** The module under way in the attempt of a login, or null. */
    synchronized JsonObject currentModule(String apiToken) {
        Attempt a = attempts.get(apiToken);
        return a == null || a.current == null ? null : module(a.current.moduleId);
    }

    /** The language the module under way is delivered in. */
    synchronized String currentLang(String apiToken) {
        Attempt a = attempts.get(apiToken);
        return a == null || a.current == null ? null : a.current.lang;
    }

    /**
     * Ends the test of a login: the module under way, unless it has ended, ends with the given
     * status. Returns the answers given, by module (in the order opened) and sid; null when no test
     * was started or it has ended already.
     */
    synchronized Map<Integer, Map<Integer, JsonElement>> endTest(String apiToken, int moduleStatus) {
        Attempt a = attempts.get(apiToken);
        if (a == null || a.testEnded) {
            return null;
        }
        if (a.current != null) {
            endModule(a, moduleStatus);
            a.current = null;
        }
        a.testEnded = true;
        Map<Integer, Map<Integer, JsonElement>> out = new LinkedHashMap<>();
        a.runs.forEach((id, run) -> out.put(id, new LinkedHashMap<>(run.answers)));
        return out;
    }

    JsonObject module(int moduleId) {
        return state.object("questions").getAsJsonObject("modules").getAsJsonObject(String.valueOf(moduleId));
    }

    JsonObject rawQuestion(int sid) {
        return state.object("questions").getAsJsonObject("questions").getAsJsonObject(String.valueOf(sid));
    }

    /** The question as the client gets it, in a language (its translation laid over it). */
    JsonObject question(int sid, String lang) {
        JsonObject raw = rawQuestion(sid);
        JsonObject translations = raw.has("translations") ? raw.getAsJsonObject("translations") : null;
        raw.remove("translations");
        // The answer key stays on the server (scores are computed at the test end).
        raw.remove("correctAnswer");
        JsonObject q = State.merge(raw, translations != null && lang != null ? translations.getAsJsonObject(lang) : null);
        q.addProperty("sid", sid);
        if (!q.has("questionId")) {
            q.addProperty("questionId", sid);
        }
        return q;
    }

    static List<Integer> sids(JsonObject module) {
        List<Integer> out = new ArrayList<>();
        module.getAsJsonArray("questions").forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    private static boolean isPersonality(JsonObject module) {
        int c = module.get("moduleClass").getAsInt();
        return c == PERSONALITY_LIKERT || c == PERSONALITY_FORCED;
    }

    static String defaultLang(JsonObject module) {
        JsonElement l = module.get("moduleLanguages");
        return l != null && l.isJsonObject() ? l.getAsJsonObject().get("defaultLanguage").getAsString() : "en";
    }

    /** The answer JSON a request carries in answerObject (Base64 of the URL-encoded JSON), or null. */
    static JsonObject answerObject(Received r) {
        try {
            String json = URLDecoder.decode(new String(Base64.getDecoder().decode(r.param("answerObject")),
                    StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The refusal for a request without a live session or its signature, or for another candidate's test, or null. */
    Reply refusal(Received r) {
        return Signature.ownTestRefusal(state, r);
    }

    private List<String> mediaNames() {
        List<String> names = new ArrayList<>();
        try (var files = Files.list(state.dataDir.resolve("media"))) {
            files.forEach(f -> names.add(f.getFileName().toString()));
        } catch (IOException e) {
            // No media directory: no media routes.
        }
        return names;
    }

    String message(String key) {
        JsonObject m = state.object("questions").getAsJsonObject("messages");
        return m.has(key) ? m.get(key).getAsString() : key;
    }

    static Reply success() {
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        return Reply.ok("OK", data);
    }

    private static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsInt() == 1;
    }

    static int intParam(Received r, String name) {
        try {
            return Integer.parseInt(r.param(name));
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }
}
