package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

/**
 * Login calls: username/password login (with the captcha flow), the captcha itself, and login by
 * 16-digit id. Accounts come from users.json; texts and limits from auth.json.
 *
 * users.json: "defaults" (configEntities, proctoringSettings, userDetails shared by all accounts),
 * "users" [{username, password, captchaRequired, testStatus, userDetails{...}, configEntities?,
 * proctoringSettings?}] and "svarCandidates" [{svarId, testStatus, svarDetails{...}, ...}].
 * An account's own objects are laid over the defaults.
 */
final class AuthRoutes {
    private final State state;

    AuthRoutes(State state) {
        this.state = state;
    }

    /**
     * POST /api/v1/auth/login: username, password, lang, isAutologin[, autologinDetails]
     * [, captchaString, captchaToken]. A login from a link must carry a known partner (partner()).
     * On a refusal data carries "captcha":"true"|"false"; the app
     * fetches a captcha when it is "true".
     */
    Reply login(Received r) {
        String username = r.param("username");
        String password = r.param("password");
        if (isBlank(username) || isBlank(password)) {
            return Reply.fail(400, state.message("missingCredentials"), captchaFlag(false));
        }
        JsonObject user = findUser(username.trim());
        if (user == null) {
            return Reply.fail(400, state.message("invalidCredentials"), captchaFlag(false));
        }
        boolean needsCaptcha = user.has("captchaRequired") && user.get("captchaRequired").getAsBoolean();
        if (needsCaptcha) {
            String token = r.param("captchaToken");
            String typed = r.param("captchaString");
            if (isBlank(token)) {
                return Reply.fail(400, state.message("captchaRequired"), captchaFlag(true));
            }
            // One use per captcha, right or wrong: the app asks for a new one after a refusal.
            Captcha.Issued issued = state.captchas.remove(token);
            if (issued == null || issued.expiresAtMillis < System.currentTimeMillis()
                    || typed == null || !issued.text.equalsIgnoreCase(typed.trim())) {
                return Reply.fail(400, state.message("captchaWrong"), captchaFlag(true));
            }
        }
        if (!password.equals(user.get("password").getAsString())) {
            return Reply.fail(400, state.message("invalidCredentials"), captchaFlag(needsCaptcha));
        }
        String refusal = testStatusRefusal(user);
        JsonObject partner = null;
        if (refusal == null && "1".equals(r.param("isAutologin"))) {
            partner = partner(r.param("autologinDetails"), username.trim());
            refusal = partner == null ? state.object("autologin").get("refusal").getAsString() : null;
        }
        if (refusal != null) {
            return Reply.fail(400, refusal, captchaFlag(false));
        }

        JsonObject defaults = state.object("users").getAsJsonObject("defaults");
        State.Session session = state.newSession("user", user);
        session.partner = partner;

        JsonObject userDetails = State.merge(defaults.getAsJsonObject("userDetails"), user.getAsJsonObject("userDetails"));
        userDetails.addProperty("userName", user.get("username").getAsString());
        userDetails.add("proctoringSettings", proctoring(defaults, user));

        JsonObject data = new JsonObject();
        data.addProperty("loginSuccess", true);
        data.add("authDetails", authDetails(session, user.get("username").getAsString(),
                str(defaults, "userType", "candidate")));
        data.add("userDetails", userDetails);
        data.add("configEntities", State.merge(defaults.getAsJsonObject("configEntities"), user.getAsJsonObject("configEntities")));
        return Reply.ok(state.message("loginOk"), data);
    }

    /** POST /api/v1/auth/get-captcha (lang): a new captcha; data {imageBase64, token}. */
    Reply captcha(Received r) {
        JsonObject conf = state.object("auth").getAsJsonObject("captcha");
        String text = Captcha.randomText(State.random(), conf.get("length").getAsInt());
        long expires = System.currentTimeMillis() + conf.get("validMinutes").getAsLong() * 60_000L;
        Captcha.Issued issued = new Captcha.Issued(State.randomHex(16), text, expires);
        state.captchas.put(issued.token, issued);
        state.lastCaptcha = issued;
        JsonObject data = new JsonObject();
        data.addProperty("imageBase64", Captcha.pngBase64(text, State.random()));
        data.addProperty("token", issued.token);
        return Reply.ok(state.message("captchaIssued"), data);
    }

    /**
     * POST /api/v1/auth/svar-login: svarId, appStatus, lang. data: authDetails, configEntities,
     * userDetails{proctoringSettings} and svarDetails (with the module it is for and
     * registrationFormFields as a JSON-array string).
     */
    Reply svarLogin(Received r) {
        String svarId = r.param("svarId");
        svarId = svarId == null ? "" : svarId.trim();
        if (!svarId.matches("\\d{16}")) {
            return Reply.fail(400, state.message("malformedSvarId"), new JsonObject());
        }
        JsonObject cand = null;
        for (JsonObject c : state.svarCandidates) {
            if (svarId.equals(c.get("svarId").getAsString())) {
                cand = c;
            }
        }
        if (cand == null) {
            return Reply.fail(400, state.message("unknownSvarId"), new JsonObject());
        }
        String refusal = testStatusRefusal(cand);
        if (refusal != null) {
            return Reply.fail(400, refusal, new JsonObject());
        }
        synchronized (cand) {
            cand.addProperty("lastAppStatus", r.param("appStatus"));
        }

        JsonObject defaults = state.object("users").getAsJsonObject("defaults");
        State.Session session = state.newSession("svar", cand);

        JsonObject svar = cand.getAsJsonObject("svarDetails").deepCopy();
        svar.addProperty("svarId", svarId);
        JsonObject module = svar.getAsJsonObject("moduleInfo");
        svar.addProperty("moduleId", module.get("moduleId").getAsInt());
        JsonElement fields = svar.get("registrationFormFields");
        if (fields != null && !fields.isJsonPrimitive() && !fields.isJsonNull()) {
            svar.addProperty("registrationFormFields", Reply.GSON.toJson(fields));
        }

        JsonObject userDetails = new JsonObject();
        userDetails.add("proctoringSettings", proctoring(defaults, cand));

        JsonObject data = new JsonObject();
        data.add("authDetails", authDetails(session, svarId, str(defaults, "svarUserType", "svar")));
        data.add("svarDetails", svar);
        data.add("userDetails", userDetails);
        data.add("configEntities", State.merge(defaults.getAsJsonObject("configEntities"), cand.getAsJsonObject("configEntities")));
        return Reply.ok(state.message("loginOk"), data);
    }

    // ---------------------------------------------------------------------------------------------

    private JsonObject findUser(String username) {
        for (JsonObject u : state.users) {
            if (u.get("username").getAsString().equals(username)) {
                return u;
            }
        }
        return null;
    }

    /**
     * For a login from a link (isAutologin=1): autologinDetails is Base64 of {partnerId, authKey,
     * returnUrl}; the partner (autologin.json) must exist, its key match and the user be one of its
     * own. The partner, or null. A partner with "redirectAtTestEnd" has the test end send its
     * candidates back to its returnUrl (FinishRoutes).
     */
    private JsonObject partner(String details, String username) {
        JsonObject conf = state.object("autologin");
        try {
            JsonObject d = JsonParser.parseString(new String(Base64.getDecoder().decode(details == null ? "" : details),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : conf.getAsJsonArray("partners")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("partnerId").getAsInt() == d.get("partnerId").getAsInt()
                        && p.get("authKey").getAsString().equals(str(d, "authKey", ""))
                        && p.getAsJsonArray("usernames").contains(new JsonPrimitive(username))) {
                    return p;
                }
            }
        } catch (RuntimeException malformed) {
            // falls through to the refusal
        }
        return null;
    }

    /** The refusal text for an account whose testStatus is not "active" (auth.json), or null. */
    private String testStatusRefusal(JsonObject account) {
        String status = str(account, "testStatus", "active");
        if (status.equals("active")) {
            return null;
        }
        JsonObject texts = state.object("auth").getAsJsonObject("testStatusRefusals");
        return texts.has(status) ? texts.get(status).getAsString() : "Test status: " + status;
    }

    private static JsonObject proctoring(JsonObject defaults, JsonObject account) {
        return State.merge(defaults.getAsJsonObject("proctoringSettings"), account.getAsJsonObject("proctoringSettings"));
    }

    /** authDetails as the app parses it; createdOn/expiresOn as "yyyy-MM-dd HH:mm:ss" local time. */
    private static JsonObject authDetails(State.Session s, String userName, String userType) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        JsonObject a = new JsonObject();
        a.addProperty("apiToken", s.apiToken);
        a.addProperty("apiSecret", s.apiSecret);
        a.addProperty("userName", userName);
        a.addProperty("userType", userType);
        a.addProperty("createdOn", fmt.format(new Date(s.createdAtMillis)));
        a.addProperty("expiresOn", fmt.format(new Date(s.expiresAtMillis)));
        a.addProperty("isActive", 1);
        return a;
    }

    private static JsonObject captchaFlag(boolean show) {
        JsonObject d = new JsonObject();
        d.addProperty("captcha", show ? "true" : "false");
        return d;
    }

    private static String str(JsonObject o, String key, String fallback) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
