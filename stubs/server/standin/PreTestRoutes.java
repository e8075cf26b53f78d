package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls made after login and before the first module: resumable tests and the security question,
 * the ID-card photo, the registration form with its lookups and CV upload, registering a test,
 * choosing optional modules and the interface language.
 *
 * pretest.json holds the texts, security questions, test plans ("fixed": all modules
 * compulsory; "choice": optional modules, of which 1 to "numOptionalModule" are picked), forms,
 * lookup lists and, per username under "accountTests", what the account's tests are:
 * "resumable" (test-centre list, each with its security answer), or the account's own test
 * ("plan", "form", "amcatId", "resumeStatus").
 * Modules are those of questions.json, which TestRoutes delivers; a registered test gets the
 * account's own amcatId, so its modules (the account's "testModules") can be started there.
 * Every call but the notice's acceptance needs the session of a login (X-Api-AuthToken) and its
 * signature (Signature). Tests registered here live in memory, by amcatId, and are stored as
 * rows: registrations, moduleChoices, icardImages, resumeUploads, dpnAcceptances,
 * interfaceLanguages, resumedTests.
 */
public final class PreTestRoutes {
    private final State state;
    /** amcatId -> the test as registered or resumed here: plan, chosen module ids, candidate. */
    private final Map<String, JsonObject> tests = new ConcurrentHashMap<>();

    PreTestRoutes(State state) {
        this.state = state;
    }

    void addTo(StandInServer server) {
        server.route("POST", "/api/v1/user/list-resumable-tests", this::listResumableTests);
        server.route("POST", "/api/v1/user/resume-test", this::resumeTest);
        server.route("POST", "/api/v1/proctoring/i-card-image-capture", this::icardImage);
        server.route("POST", "/api/v1/user/get-registration-form", this::registrationForm);
        server.route("POST", "/api/v1/user/register", this::register);
        server.route("POST", "/api/v1/svar/register-candidate", this::svarRegister);
        server.route("POST", "/api/v1/user/upload-file-in-reg-form", this::uploadResume);
        server.route("POST", "/web/speakerTestingAudios/", this::acceptDpn);
        for (String list : new String[]{"country", "state", "city", "college", "degree", "subject", "university"}) {
            server.route("POST", "/api/v1/content/get-" + list + "-list", this::lookup);
        }
        server.route("POST", "/api/v1/user/choose-modules", this::chooseModules);
        server.route("POST", "/api/v1/user/set-interface-language", this::setInterfaceLanguage);
    }

    // ---- resumable tests, security question, resume ------------------------------------------

    /** POST /api/v1/user/list-resumable-tests (companyUserId). */
    Reply listResumableTests(Received r) {
        State.Session s = state.session(r);
        Reply refused = checkAccount(r, r.param("companyUserId"));
        if (refused != null) {
            return refused;
        }
        JsonArray resumable = accountTests(s).has("resumable") ? accountTests(s).getAsJsonArray("resumable") : new JsonArray();
        JsonObject data = new JsonObject();
        JsonObject questions = new JsonObject();
        if (resumable.size() == 0) {
            // No test to resume: the client then starts a new one (registration).
            data.addProperty("resumableTests", "");
        } else {
            JsonArray list = new JsonArray();
            JsonObject all = pretest().getAsJsonObject("securityQuestions");
            for (JsonElement e : resumable) {
                JsonObject t = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String k : new String[]{"amcatId", "name", "emailId", "questionId", "showQuestion"}) {
                    item.add(k, t.get(k));
                }
                list.add(item);
                String qid = t.get("questionId").getAsString();
                questions.add(qid, all.get(qid));
            }
            data.add("resumableTests", list);
        }
        data.add("securityQuestions", questions);
        return Reply.ok(msg("ok"), data);
    }

    /**
     * POST /api/v1/user/resume-test (amcatId, authInfo, authType[, location, isDpnAccepted,
     * isTncAccepted]). authType 2: a test-centre test, authInfo {"answer"} must match its security
     * answer (case and outer spaces ignored). authType 3: the candidate's own resumable test.
     */
    Reply resumeTest(Received r) throws Exception {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        String amcatId = r.param("amcatId");
        String authType = r.param("authType");
        JsonObject plan;
        if ("2".equals(authType)) {
            plan = findResumable(s, amcatId);
            if (plan == null) {
                return Reply.fail(400, msg("unknownTest"), null);
            }
            String answer = JsonParser.parseString(r.param("authInfo")).getAsJsonObject().get("answer").getAsString();
            if (!answer.trim().equalsIgnoreCase(plan.get("answer").getAsString())) {
                JsonObject no = new JsonObject();
                no.addProperty("isAuthenticated", false);
                return Reply.ok(msg("wrongAnswer"), no);
            }
        } else if ("3".equals(authType)) {
            plan = accountTests(s);
            if (!plan.has("resumeStatus") || !str(s.account.getAsJsonObject("userDetails"), "amcatId").equals(amcatId)) {
                return Reply.fail(400, msg("notResumable"), null);
            }
        } else {
            return Reply.fail(400, "Unknown authType " + authType, null);
        }
        JsonObject test = testFor(amcatId, plan, chosen(plan, null));
        JsonObject row = new JsonObject();
        row.addProperty("amcatId", amcatId);
        row.addProperty("authType", authType);
        row.addProperty("location", decodeLocation(r.param("location")));
        row.addProperty("dpnAccepted", r.param("isDpnAccepted"));
        state.addRow("resumedTests", row);

        JsonObject data = testDetailsData(test);
        data.addProperty("isAuthenticated", true);
        data.add("resumeStatus", plan.get("resumeStatus"));
        return Reply.ok(msg("ok"), data);
    }

    // ---- proctoring -------------------------------------------------------------------------------

    /** POST /api/v1/proctoring/i-card-image-capture (tpodId, data {requestTime, source, imageUri: JPEG data URI}). */
    Reply icardImage(Received r) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        if (!str(s.account.getAsJsonObject("userDetails"), "tpodId").equals(r.param("tpodId"))) {
            return Reply.fail(400, msg("wrongAccount"), null);
        }
        byte[] jpeg;
        try {
            JsonObject d = JsonParser.parseString(r.param("data")).getAsJsonObject();
            // The client sends a data URI (CommonUtils.convertBitmapToBase64): data:image/jpeg;base64,<MIME Base64>
            String uri = d.get("imageUri").getAsString();
            jpeg = uri.startsWith("data:image/jpeg;base64,") ? Base64.getMimeDecoder().decode(uri.substring(uri.indexOf(',') + 1)) : new byte[0];
        } catch (RuntimeException e) {
            jpeg = new byte[0];
        }
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            return Reply.fail(400, msg("badImage"), null);
        }
        JsonObject row = new JsonObject();
        row.addProperty("username", s.account.get("username").getAsString());
        row.addProperty("tpodId", r.param("tpodId"));
        row.addProperty("bytes", jpeg.length);
        state.addRow("icardImages", row);
        JsonObject data = new JsonObject();
        data.addProperty("captured", true);
        return Reply.ok(msg("ok"), data);
    }

    // ---- registration -----------------------------------------------------------------------------

    /** POST /api/v1/user/get-registration-form (companyUserId): formFields and securityQuestions. */
    Reply registrationForm(Received r) {
        State.Session s = state.session(r);
        Reply refused = checkAccount(r, r.param("companyUserId"));
        if (refused != null) {
            return refused;
        }
        JsonObject data = new JsonObject();
        data.add("formFields", form(s));
        data.add("securityQuestions", pretest().getAsJsonObject("securityQuestions"));
        return Reply.ok(msg("ok"), data);
    }

    /**
     * POST /api/v1/user/register (formdata, securityQuestion[, isDpnAccepted, location]): every
     * mandatory field of the account's form must be in formdata, and the security question must be
     * answered (except by a Candidate TPOD, or while there are no security questions); creates the
     * test. Its chosen modules are null when the plan has optional modules.
     */
    Reply register(Received r) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        JsonObject formdata = JsonParser.parseString(r.param("formdata")).getAsJsonObject();
        List<String> missing = new ArrayList<>();
        for (JsonElement e : form(s)) {
            JsonObject f = e.getAsJsonObject();
            String name = f.get("name").getAsString();
            if (f.get("isMandatory").getAsInt() == 1 && (!formdata.has(name) || formdata.get(name).isJsonNull()
                    || formdata.get(name).getAsString().trim().isEmpty())) {
                missing.add(f.get("label").getAsString());
            }
        }
        JsonObject security = JsonParser.parseString(r.param("securityQuestion")).getAsJsonObject();
        // A Candidate TPOD registers for himself and is asked no security question (securityQuestion {}),
        // and nobody is while there are no security questions.
        boolean candidateTpod = "Candidate TPOD".equals(str(s.account.getAsJsonObject("userDetails"), "tpodType"));
        boolean asked = pretest().getAsJsonObject("securityQuestions").size() > 0;
        if (!candidateTpod && asked && (!security.has("securityQuestionsId") || !security.has("securityQuestionsAnswer")
                || security.get("securityQuestionsAnswer").getAsString().trim().isEmpty())) {
            missing.add("security question");
        }
        if (!missing.isEmpty()) {
            return Reply.fail(400, msg("missingField") + String.join(", ", missing), null);
        }
        JsonObject plan = accountTests(s);
        String amcatId = str(s.account.getAsJsonObject("userDetails"), "amcatId");
        tests.remove(amcatId);
        JsonObject candidate = plan.deepCopy();
        candidate.addProperty("firstName", formdata.get("firstName").getAsString());
        candidate.addProperty("lastName", formdata.has("lastName") ? formdata.get("lastName").getAsString() : "");
        candidate.addProperty("candidateId", str(s.account.getAsJsonObject("userDetails"), "companyUserId"));
        candidate.addProperty("emailId", str(s.account.getAsJsonObject("userDetails"), "emailId"));
        boolean choose = !plan(plan).getAsJsonArray("optional").isEmpty() || !plan(plan).getAsJsonArray("recommended").isEmpty();
        JsonObject test = testFor(amcatId, candidate, choose ? null : chosen(plan, null));
        JsonObject row = new JsonObject();
        row.addProperty("username", s.account.get("username").getAsString());
        row.addProperty("amcatId", amcatId);
        row.add("formdata", formdata);
        row.add("securityQuestion", security);
        row.addProperty("dpnAccepted", r.param("isDpnAccepted"));
        state.addRow("registrations", row);
        return Reply.ok(msg("ok"), testDetailsData(test));
    }

    /** POST /api/v1/svar/register-candidate (amcatId, svarId, formdata): data {isSuccess}. */
    Reply svarRegister(Received r) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        if (!"svar".equals(s.kind) || !s.account.get("svarId").getAsString().equals(r.param("svarId"))) {
            return Reply.fail(400, msg("wrongAccount"), null);
        }
        JsonObject formdata = JsonParser.parseString(r.param("formdata")).getAsJsonObject();
        JsonObject row = new JsonObject();
        row.addProperty("svarId", r.param("svarId"));
        row.addProperty("amcatId", r.param("amcatId"));
        row.add("formdata", formdata);
        state.addRow("svarRegistrations", row);
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        return Reply.ok(msg("ok"), data);
    }

    /** POST /api/v1/user/upload-file-in-reg-form, multipart: text part fieldName, file part "resume". */
    Reply uploadResume(Received r) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        Map<String, Multipart.Part> parts = Multipart.parse(r);
        Multipart.Part file = parts.get("resume");
        Multipart.Part field = parts.get("fieldName");
        if (file == null || file.filename == null || field == null || !"resume".equals(field.text())
                || !file.filename.toLowerCase(Locale.ROOT).matches(".*\\.(pdf|doc|docx)")) {
            return Reply.fail(400, msg("badFile"), null);
        }
        String stored = "cv/" + s.account.get("username").getAsString() + "/" + file.filename;
        JsonObject row = new JsonObject();
        row.addProperty("file", stored);
        row.addProperty("bytes", file.body.length);
        state.addRow("resumeUploads", row);
        JsonObject data = new JsonObject();
        data.addProperty("file", stored);
        data.addProperty("isSuccess", true);
        return Reply.ok(msg("ok"), data);
    }

    /** Lookup lists: get-country-list, get-state-list (countryId), get-city-list and get-college-list (stateId), get-degree-list, get-subject-list (degreeId), get-university-list. */
    Reply lookup(Received r) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        JsonObject lookups = pretest().getAsJsonObject("lookups");
        String list = r.path.substring(r.path.lastIndexOf("/get-") + 5, r.path.length() - "-list".length());
        JsonElement data;
        switch (list) {
            case "country":
                data = lookups.get("countries");
                break;
            case "state":
                data = byKey(lookups, "states", r.param("countryId"));
                break;
            case "city":
                data = byKey(lookups, "cities", r.param("stateId"));
                break;
            case "college":
                data = byKey(lookups, "colleges", r.param("stateId"));
                break;
            case "degree":
                data = lookups.get("degrees");
                break;
            case "subject":
                data = byKey(lookups, "subjects", r.param("degreeId"));
                break;
            case "university":
                data = lookups.get("universities");
                break;
            default:
                return Reply.httpError(404, "No list " + list);
        }
        return data == null ? Reply.fail(400, "Nothing listed for " + r.params, null) : Reply.ok(msg("ok"), data);
    }

    /**
     * POST {B}/web/speakerTestingAudios/ (the URL ApiUrl gives URL_DPN_SUBMIT): companyUserId, header
     * isDpnAccepted: true, no session headers. The account must be logged in and shown the notice.
     */
    Reply acceptDpn(Received r) {
        JsonObject account = null;
        for (State.Session s : state.sessions.values()) {
            if ("user".equals(s.kind) && str(s.account.getAsJsonObject("userDetails"), "companyUserId").equals(r.param("companyUserId"))) {
                account = s.account;
            }
        }
        if (account == null) {
            return Reply.fail(400, msg("wrongAccount"), null);
        }
        JsonObject config = State.merge(state.object("users").getAsJsonObject("defaults").getAsJsonObject("configEntities"),
                account.getAsJsonObject("configEntities"));
        if (config.get("showDataProtectionNotice").getAsInt() != 1 || !"true".equals(r.header("isDpnAccepted"))) {
            return Reply.fail(400, msg("noNotice"), null);
        }
        JsonObject row = new JsonObject();
        row.addProperty("username", account.get("username").getAsString());
        row.addProperty("companyUserId", r.param("companyUserId"));
        state.addRow("dpnAcceptances", row);
        return Reply.ok(msg("ok"), new JsonObject());
    }

    // ---- modules ----------------------------------------------------------------------------------

    /** POST /api/v1/user/choose-modules (amcatId, moduleIds: JSON array of compulsory + picked ids). */
    Reply chooseModules(Received r) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        JsonObject test = tests.get(String.valueOf(r.param("amcatId")));
        if (test == null) {
            return Reply.fail(400, msg("unknownTest"), null);
        }
        JsonObject plan = plan(test.getAsJsonObject("plan"));
        List<Integer> ids = new ArrayList<>();
        JsonParser.parseString(r.param("moduleIds")).getAsJsonArray().forEach(e -> ids.add(e.getAsInt()));
        List<Integer> compulsory = ints(plan.getAsJsonArray("compulsory"));
        List<Integer> choosable = ints(plan.getAsJsonArray("optional"));
        choosable.addAll(ints(plan.getAsJsonArray("recommended")));
        int picked = 0;
        for (int id : ids) {
            if (choosable.contains(id)) {
                picked++;
            } else if (!compulsory.contains(id)) {
                return Reply.fail(400, msg("unknownModule") + id, null);
            }
        }
        // The client lets a candidate pick 1 to numOptionalModule modules.
        int most = plan.get("numOptionalModule").getAsInt();
        if (!ids.containsAll(compulsory) || picked < 1 || picked > most) {
            return Reply.fail(400, String.format(Locale.ROOT, msg("badModuleChoice"), most), null);
        }
        JsonArray chosen = new JsonArray();
        ids.forEach(chosen::add);
        test.add("chosen", chosen);
        JsonObject row = new JsonObject();
        row.addProperty("amcatId", r.param("amcatId"));
        row.add("moduleIds", chosen);
        state.addRow("moduleChoices", row);
        return Reply.ok(msg("ok"), testDetailsData(test));
    }

    // ---- interface language -----------------------------------------------------------------------

    /** POST /api/v1/user/set-interface-language (amcatId, locale): data {isSuccess, configEntities}. */
    Reply setInterfaceLanguage(Received r) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        String locale = r.param("locale");
        if (locale == null || !strings(pretest().getAsJsonArray("interfaceLocales")).contains(locale)) {
            return Reply.fail(400, msg("badLocale") + locale, null);
        }
        JsonObject row = new JsonObject();
        row.addProperty("username", s.account.has("username") ? s.account.get("username").getAsString() : "");
        row.addProperty("amcatId", r.param("amcatId"));
        row.addProperty("locale", locale);
        state.addRow("interfaceLanguages", row);
        JsonObject defaults = state.object("users").getAsJsonObject("defaults");
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        data.add("configEntities", State.merge(defaults.getAsJsonObject("configEntities"), s.account.getAsJsonObject("configEntities")));
        return Reply.ok(msg("ok"), data);
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject pretest() {
        return state.object("pretest");
    }

    private String msg(String key) {
        return pretest().getAsJsonObject("messages").get(key).getAsString();
    }

    private Reply checkAccount(Received r, String companyUserId) {
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session s = state.session(r);
        if (!"user".equals(s.kind) || !str(s.account.getAsJsonObject("userDetails"), "companyUserId").equals(companyUserId)) {
            return Reply.fail(400, msg("wrongAccount"), null);
        }
        return null;
    }

    private JsonObject accountTests(State.Session s) {
        JsonObject all = pretest().getAsJsonObject("accountTests");
        String username = s.account.get("username").getAsString();
        return all.has(username) ? all.getAsJsonObject(username) : new JsonObject();
    }

    private JsonObject findResumable(State.Session s, String amcatId) {
        JsonObject t = accountTests(s);
        if (t.has("resumable")) {
            for (JsonElement e : t.getAsJsonArray("resumable")) {
                if (e.getAsJsonObject().get("amcatId").getAsString().equals(amcatId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonArray form(State.Session s) {
        String name = str(accountTests(s), "form");
        return pretest().getAsJsonObject("forms").getAsJsonArray(name.isEmpty() ? "short" : name);
    }

    /** The test plan an account's test follows: named in "plan", or given there. */
    private JsonObject plan(JsonObject accountPlan) {
        JsonElement given = accountPlan.get("plan");
        return given != null && given.isJsonObject() ? given.getAsJsonObject()
                : pretest().getAsJsonObject("testPlans").getAsJsonObject(str(accountPlan, "plan"));
    }

    /** The module ids of a test whose modules are all given: the plan's compulsory ones. */
    private JsonArray chosen(JsonObject accountPlan, JsonArray picked) {
        return picked != null ? picked : plan(accountPlan).getAsJsonArray("compulsory").deepCopy();
    }

    /** Registers (or looks up) the test by amcatId; chosen null = modules still to be chosen. */
    private JsonObject testFor(String amcatId, JsonObject accountPlan, JsonArray chosen) {
        return tests.computeIfAbsent(amcatId, k -> {
            JsonObject t = new JsonObject();
            t.addProperty("amcatId", amcatId);
            t.add("plan", accountPlan.deepCopy());
            t.add("chosen", chosen);
            return t;
        });
    }

    /**
     * The test details a registration hands to the module listing, as JSON text, for an account of
     * users.json whose test holds the given modules of its "testModules" (all when none is given).
     */
    public static String testDetails(State state, String username, int... chosen) {
        JsonObject account = state.users.stream().filter(u -> u.get("username").getAsString().equals(username))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no user " + username));
        JsonArray modules = new JsonArray();
        for (JsonElement id : account.getAsJsonArray("testModules")) {
            if (chosen.length == 0 || Arrays.stream(chosen).anyMatch(c -> c == id.getAsInt())) {
                modules.add(id.getAsInt());
            }
        }
        JsonObject plan = new JsonObject();
        plan.add("compulsory", modules);
        plan.add("optional", new JsonArray());
        plan.add("recommended", new JsonArray());
        plan.addProperty("numOptionalModule", 0);
        JsonObject user = account.getAsJsonObject("userDetails");
        String[] name = user.get("fullName").getAsString().split(" ", 2);
        JsonObject candidate = new JsonObject();
        candidate.add("plan", plan);
        candidate.addProperty("candidateId", user.get("companyUserId").getAsString());
        candidate.addProperty("emailId", user.get("emailId").getAsString());
        candidate.addProperty("firstName", name[0]);
        candidate.addProperty("lastName", name.length > 1 ? name[1] : "");
        JsonObject test = new JsonObject();
        test.addProperty("amcatId", user.get("amcatId").getAsString());
        test.add("plan", candidate);
        test.add("chosen", modules);
        return new PreTestRoutes(state).testDetailsData(test).toString();
    }

    /** data of register / resume / choose: testDetails (TestDetailAmcat) and candidateDetails. */
    private JsonObject testDetailsData(JsonObject test) {
        JsonObject accountPlan = test.getAsJsonObject("plan");
        JsonObject plan = plan(accountPlan);
        JsonObject modules = state.object("questions").getAsJsonObject("modules");
        JsonObject details = new JsonObject();
        details.addProperty("amcatId", test.get("amcatId").getAsString());
        details.addProperty("testStartTime", "");
        details.addProperty("isStarted", accountPlan.has("resumeStatus"));
        JsonArray order = new JsonArray();
        JsonObject allowed = new JsonObject();
        allowed.addProperty("numOptionalModule", plan.get("numOptionalModule").getAsInt());
        for (String kind : new String[]{"compulsory", "optional", "recommended"}) {
            JsonObject m = new JsonObject();
            for (JsonElement id : plan.getAsJsonArray(kind)) {
                m.add(id.getAsString(), module(modules, id.getAsString(), accountPlan));
                order.add(id.getAsInt());
            }
            allowed.add(kind + "Modules", m);
        }
        details.add("moduleOrder", order);
        details.add("allowedModules", allowed);
        if (test.get("chosen").isJsonArray()) {
            JsonObject chosen = new JsonObject();
            for (JsonElement id : test.getAsJsonArray("chosen")) {
                chosen.add(id.getAsString(), module(modules, id.getAsString(), accountPlan));
            }
            details.add("chosenModules", chosen);
        } else {
            details.add("chosenModules", null);
        }
        JsonObject candidate = new JsonObject();
        candidate.addProperty("candidateId", str(accountPlan, "candidateId"));
        candidate.addProperty("emailId", str(accountPlan, "emailId"));
        candidate.addProperty("firstName", str(accountPlan, "firstName"));
        candidate.addProperty("middleName", "");
        candidate.addProperty("lastName", str(accountPlan, "lastName"));
        candidate.addProperty("orderId", 1);
        JsonObject data = new JsonObject();
        data.add("testDetails", details);
        data.add("candidateDetails", candidate);
        return data;
    }

    /** A ModuleInfo with the defaults the client needs; moduleStatus 3 (done) for modules in "done". */
    private static JsonObject module(JsonObject modules, String id, JsonObject accountPlan) {
        JsonObject m = State.merge(defaultModule(), modules.getAsJsonObject(id));
        m.remove("questions");
        if (accountPlan.has("done") && ints(accountPlan.getAsJsonArray("done")).contains(Integer.parseInt(id))) {
            m.addProperty("moduleStatus", 3);
        }
        return m;
    }

    private static JsonObject defaultModule() {
        JsonObject m = new JsonObject();
        for (String k : new String[]{"mobileUIVersion", "isAdaptive", "hasModuleDirection", "isBilingual",
                "isModulePreloadable", "numberDataQues", "isMultilingual", "hasBidirectionalFlow"}) {
            m.addProperty(k, 0);
        }
        m.addProperty("minQuestionsToAttempt", "0");
        for (String k : new String[]{"directions", "textEndOfScreen", "timeEndOfScreen", "clientAdditionalProperties"}) {
            m.addProperty(k, "");
        }
        m.add("programmingLanguages", null);
        m.add("moduleLanguages", null);
        return m;
    }

    private static JsonElement byKey(JsonObject lookups, String list, String key) {
        return key == null ? null : lookups.getAsJsonObject(list).get(key);
    }

    private static String decodeLocation(String location) {
        return location == null ? null : URLDecoder.decode(location, StandardCharsets.UTF_8);
    }

    private static List<Integer> ints(JsonArray a) {
        List<Integer> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsInt()));
        return out;
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsString()));
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
