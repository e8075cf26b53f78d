package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Coding questions (types 116, 117): languages and code with each delivery, compile-and-run
 * against the question's test cases with the machine's compilers, and saving the code.
 *
 * automata.json: "languages" {"<langId>": {source file name, compile and run commands}},
 * "timeLimitSeconds" {compile, run}, "messages", and "questions" {"<sid>": {"templates"
 * {"<langId>": starting code}, "testCases" [{input, output, sample}]}}. A question offers the
 * languages it has templates for. The module's programmingLanguages default language is used until
 * the candidate chooses another (an answer's nextLangId, e.g. the first fetch after the module's
 * language dialog); the choice holds for the module. Saved code comes back as the question's
 * candidateSourceCode while its language stays the same. Compiles are stored as rows "compiles"
 * {amcatId, moduleId, sid, langId, compileType, compiled, passed, total}, saves as rows
 * "automataSaves" {amcatId, moduleId, sid, langId, code}.
 */
public final class AutomataRoutes implements TestRoutes.QuestionKind {
    private final State state;
    private final TestRoutes test;
    /** apiToken:moduleId -> chosen language. */
    private final Map<String, Integer> moduleLang = new ConcurrentHashMap<>();
    /** apiToken:sid -> [langId, code] saved last. */
    private final Map<String, String[]> saved = new ConcurrentHashMap<>();

    AutomataRoutes(State state, TestRoutes test) {
        this.state = state;
        this.test = test;
    }

    void addTo(StandInServer server) {
        test.kind(116, this);
        test.kind(117, this);
        server.route("POST", "/api/v1/qb/automata-compile", this::compile);
        server.route("POST", "/api/v1/qb/save-automata-response", this::save);
    }

    @Override
    public boolean accepts(JsonObject question, JsonElement response) {
        return response.isJsonPrimitive() && response.getAsJsonPrimitive().isString();
    }

    /** A change of language (nextLangId other than prevLangId) asks for the question on screen in the new language. */
    @Override
    public boolean asksAgain(JsonObject answer) {
        return answer.has("nextLangId") && answer.has("prevLangId") && answer.get("nextLangId").getAsInt() != answer.get("prevLangId").getAsInt();
    }

    @Override
    public void deliver(String apiToken, int moduleId, JsonObject answer, JsonObject question, JsonObject data) {
        int sid = question.get("sid").getAsInt();
        JsonObject spec = spec(sid);
        TreeSet<Integer> offered = offered(spec);
        String key = apiToken + ":" + moduleId;
        if (answer != null && answer.has("nextLangId") && offered.contains(answer.get("nextLangId").getAsInt())) {
            moduleLang.put(key, answer.get("nextLangId").getAsInt());
        }
        Integer lang = moduleLang.get(key);
        if (lang == null) {
            int moduleDefault = moduleDefaultLang(moduleId);
            lang = offered.contains(moduleDefault) ? moduleDefault : offered.first();
        }
        String template = spec.getAsJsonObject("templates").get(String.valueOf(lang)).getAsString();
        String[] mine = saved.get(apiToken + ":" + sid);
        question.addProperty("srcLanguageCode", lang);
        question.addProperty("defaultSourceCode", template);
        question.addProperty("candidateSourceCode", mine != null && mine[0].equals(String.valueOf(lang)) ? mine[1] : template);

        JsonObject programming = new JsonObject();
        programming.addProperty("langChoiceAvailable", question.has("langChoiceAvailable") && question.get("langChoiceAvailable").getAsBoolean());
        JsonArray choice = new JsonArray();
        offered.forEach(choice::add);
        programming.add("langChoice", choice);
        programming.addProperty("defaultLanguage", lang);
        JsonObject details = new JsonObject();
        details.addProperty("questionLang", "English");
        details.add("programmingLang", programming);
        data.add("languageDetails", details);
    }

    /**
     * POST /api/v1/qb/automata-compile: amcatId, moduleId, sid, sourceCode (Base64 of the
     * URL-encoded code), requestTimeStamp, langId, compileType ("0" the sample test cases, "4" all
     * of them, as the candidate's Run), runType (the question's). data {status, content}: HTML the
     * client shows (the test-case summary and one part per case between <hr/>, or the compiler's
     * messages).
     */
    Reply compile(Received r) throws Exception {
        return test.onScreen(r, q -> {
            JsonObject spec = spec(q.sid);
            JsonObject language = langOf(spec, r.param("langId"));
            if (language == null) {
                return Reply.fail(400, test.message("languageNotOffered"), null);
            }
            String compileType = r.param("compileType");
            if (!"0".equals(compileType) && !"4".equals(compileType)) {
                return Reply.fail(400, test.message("badCompileType"), null);
            }
            if (!String.valueOf(r.param("runType")).equals(q.question.get("runType").getAsString())) {
                return Reply.fail(400, test.message("badRunType"), null);
            }
            String source;
            try {
                source = URLDecoder.decode(new String(Base64.getDecoder().decode(r.param("sourceCode")), StandardCharsets.UTF_8),
                        StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                return Reply.fail(400, test.message("badSource"), null);
            }
            List<JsonObject> cases = new ArrayList<>();
            for (JsonElement c : spec.getAsJsonArray("testCases")) {
                if ("4".equals(compileType) || c.getAsJsonObject().get("sample").getAsBoolean()) {
                    cases.add(c.getAsJsonObject());
                }
            }
            JsonObject automata = state.object("automata");
            JsonObject limits = automata.getAsJsonObject("timeLimitSeconds");
            JsonObject text = automata.getAsJsonObject("messages");
            JsonObject data = new JsonObject();
            int passed = 0;
            boolean compiled;
            CodeRunner runner = CodeRunner.withSource(language.get("source").getAsString(), source);
            try {
                CodeRunner.Outcome built = runner.run(strings(language.getAsJsonArray("compile")), "", limits.get("compile").getAsInt());
                compiled = built.ok();
                if (!compiled) {
                    data.addProperty("status", text.get("compileFailed").getAsString());
                    data.addProperty("content", html(built.timedOut ? text.get("timedOut").getAsString() : built.output));
                } else {
                    List<String> parts = new ArrayList<>();
                    for (int i = 0; i < cases.size(); i++) {
                        JsonObject c = cases.get(i);
                        CodeRunner.Outcome ran = runner.run(strings(language.getAsJsonArray("run")), c.get("input").getAsString(),
                                limits.get("run").getAsInt());
                        boolean ok = ran.ok() && same(ran.output, c.get("output").getAsString());
                        passed += ok ? 1 : 0;
                        String verdict = text.get(ok ? "passed" : ran.timedOut ? "timedOut" : ran.ok() ? "failed" : "crashed").getAsString();
                        String part = String.format(text.get("case").getAsString(), i + 1, verdict);
                        if (c.get("sample").getAsBoolean()) {
                            part += "<br/>" + String.format(text.get("details").getAsString(), html(c.get("input").getAsString().trim()),
                                    html(c.get("output").getAsString()), html(ran.output.trim()));
                        }
                        parts.add(part);
                    }
                    data.addProperty("status", "<b>" + String.format(text.get("summary").getAsString(), passed, cases.size()) + "</b>");
                    data.addProperty("content", String.join("<hr/>", parts));
                }
            } finally {
                runner.close();
            }
            JsonObject row = q.row();
            row.addProperty("langId", Integer.parseInt(r.param("langId")));
            row.addProperty("compileType", Integer.parseInt(compileType));
            row.addProperty("compiled", compiled);
            row.addProperty("passed", passed);
            row.addProperty("total", cases.size());
            state.addRow("compiles", row);
            return Reply.ok("OK", data);
        });
    }

    /** POST /api/v1/qb/save-automata-response: moduleId, amcatId, sid, answerObject (the code, nextLangId). */
    Reply save(Received r) throws Exception {
        return test.onScreen(r, q -> {
            JsonObject answer = TestRoutes.answerObject(r);
            JsonElement code = answer == null ? null : answer.get("answerResponse");
            if (code == null || !accepts(q.question, code)) {
                return Reply.fail(400, test.message("invalidAnswer"), null);
            }
            String lang = answer.has("nextLangId") ? answer.get("nextLangId").getAsString() : "";
            if (langOf(spec(q.sid), lang) == null) {
                return Reply.fail(400, test.message("languageNotOffered"), null);
            }
            saved.put(q.apiToken + ":" + q.sid, new String[]{lang, code.getAsString()});
            JsonObject row = q.row();
            row.addProperty("langId", Integer.parseInt(lang));
            row.addProperty("code", code.getAsString());
            state.addRow("automataSaves", row);
            return TestRoutes.success();
        });
    }

    private JsonObject spec(int sid) {
        return state.object("automata").getAsJsonObject("questions").getAsJsonObject(String.valueOf(sid));
    }

    private static TreeSet<Integer> offered(JsonObject spec) {
        TreeSet<Integer> out = new TreeSet<>();
        spec.getAsJsonObject("templates").keySet().forEach(k -> out.add(Integer.parseInt(k)));
        return out;
    }

    /** The language (automata.json) a question offers under this id, or null. */
    private JsonObject langOf(JsonObject spec, String langId) {
        JsonObject languages = state.object("automata").getAsJsonObject("languages");
        return langId != null && spec.getAsJsonObject("templates").has(langId) && languages.has(langId)
                ? languages.getAsJsonObject(langId) : null;
    }

    private int moduleDefaultLang(int moduleId) {
        JsonElement langs = state.object("questions").getAsJsonObject("modules").getAsJsonObject(String.valueOf(moduleId))
                .get("programmingLanguages");
        return langs == null || langs.isJsonNull() ? -1
                : JsonParser.parseString(langs.getAsString()).getAsJsonObject().get("defaultLang").getAsInt();
    }

    /** Same output: equal once trailing blanks of each line and blank lines at the end are dropped. */
    private static boolean same(String actual, String expected) {
        return actual.replaceAll("[ \\t]+(\\r?\\n)", "$1").strip().equals(expected.replaceAll("[ \\t]+(\\r?\\n)", "$1").strip());
    }

    /** Text shown as HTML: escaped, line breaks kept. */
    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsString()));
        return out;
    }
}
