package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Finishing a test: the questions a preloadable module loads ahead, the test end with each
 * module's score, the candidate's rating of the test, the test complete screen's extras (join
 * myAMCAT, refer a friend).
 *
 * Scores come from the answers the test's attempt recorded (TestRoutes) and the questions'
 * "correctAnswer"; the percentile from finish.json "scoring" "percentileBands". A user's settings
 * (users.json userDetails "showGrades" 1) decide whether the test end shows the grades.
 * Ratings are stored as rows "feedback" {amcatId, rating, comment};
 * the test complete screen's extras as rows "myamcatJoins" {amcatId} and "referrals"
 * {amcatId, referredContactType, referredContactInfo}.
 */
final class FinishRoutes {
    /** Ways of leaving a test the client names (ExitType). */
    private static final int[] EXIT_TYPES = {1, 4, 9, 12, 13};
    private static final int FORCE_SUBMIT = 4;

    private final State state;
    private final TestRoutes test;

    FinishRoutes(State state, TestRoutes test) {
        this.state = state;
        this.test = test;
    }

    void addTo(StandInServer server) {
        server.route("POST", "/api/v1/qb/pre-load-questions", this::preload);
        server.route("POST", "/api/v1/test/end", this::testEnd);
        server.route("POST", "/api/v1/test/feedback", this::feedback);
        server.route("POST", "/api/v1/user/join-myamcat", r -> store(r, "myamcatJoins", "amcatId"));
        server.route("POST", "/api/v1/user/refer-friend", this::referFriend);
    }

    /**
     * POST /api/v1/qb/pre-load-questions: amcatId, moduleId[, applyOffset]. data = every question
     * of the module under way, in delivery order, when the module is preloadable.
     */
    Reply preload(Received r) {
        Reply refused = test.refusal(r);
        if (refused != null) {
            return refused;
        }
        String token = state.session(r).apiToken;
        JsonObject module = test.currentModule(token);
        if (module == null || !module.get("moduleId").getAsString().equals(r.param("moduleId"))) {
            return Reply.fail(400, test.message("notCurrentModule"), null);
        }
        if (!module.has("isModulePreloadable") || module.get("isModulePreloadable").getAsInt() != 1) {
            return Reply.fail(400, test.message("notPreloadable"), null);
        }
        JsonArray questions = new JsonArray();
        for (int sid : TestRoutes.sids(module)) {
            questions.add(test.question(sid, test.currentLang(token)));
        }
        return Reply.ok("OK", questions);
    }

    /**
     * POST /api/v1/test/end: amcatId, moduleId, moduleStatus, exitType. A module under way is
     * force-submitted. data {testEnded, shouldRedirect, showGrades, modulesResult{candidateName,
     * candidateId, emailId, moduleWiseData{"<id>":{moduleName, score, percentile}}}}; shouldRedirect
     * for a login from the link of a partner with "redirectAtTestEnd" (autologin.json).
     */
    Reply testEnd(Received r) {
        Reply refused = test.refusal(r);
        if (refused != null) {
            return refused;
        }
        int exitType = TestRoutes.intParam(r, "exitType");
        boolean known = false;
        for (int t : EXIT_TYPES) {
            known |= t == exitType;
        }
        int moduleStatus = TestRoutes.intParam(r, "moduleStatus");
        if (!known || moduleStatus < -1 || moduleStatus > 7) {
            return Reply.fail(400, test.message("badExitType"), null);
        }
        State.Session s = state.session(r);
        Map<Integer, Map<Integer, JsonElement>> answers = test.endTest(s.apiToken, FORCE_SUBMIT);
        if (answers == null) {
            return Reply.fail(400, test.message("testAlreadyEnded"), null);
        }
        JsonObject user = State.merge(state.object("users").getAsJsonObject("defaults").getAsJsonObject("userDetails"),
                s.account.getAsJsonObject("userDetails"));
        JsonObject moduleWise = new JsonObject();
        answers.forEach((moduleId, given) -> moduleWise.add(String.valueOf(moduleId), result(moduleId, given)));
        JsonObject results = new JsonObject();
        results.addProperty("candidateName", user.get("fullName").getAsString());
        results.addProperty("candidateId", user.get("companyUserId").getAsString());
        results.addProperty("emailId", user.get("emailId").getAsString());
        results.add("moduleWiseData", moduleWise);

        JsonObject data = new JsonObject();
        data.addProperty("testEnded", true);
        data.addProperty("shouldRedirect", s.partner != null && s.partner.has("redirectAtTestEnd")
                && s.partner.get("redirectAtTestEnd").getAsBoolean());
        data.addProperty("showGrades", user.has("showGrades") && user.get("showGrades").getAsInt() == 1);
        data.add("modulesResult", results);
        return Reply.ok("OK", data);
    }

    /** POST /api/v1/test/feedback: amcatId, rating (1 to 5 stars), comment. data {isSuccess}. */
    Reply feedback(Received r) {
        int rating = TestRoutes.intParam(r, "rating");
        if (rating < 1 || rating > 5) {
            return Reply.fail(400, test.message("badRating"), null);
        }
        return store(r, "feedback", "amcatId", "rating", "comment");
    }

    /** POST /api/v1/user/refer-friend: amcatId, referredContactType (1 phone, 2 e-mail), referredContactInfo. */
    Reply referFriend(Received r) {
        String type = String.valueOf(r.param("referredContactType"));
        String info = r.param("referredContactInfo") == null ? "" : r.param("referredContactInfo").trim();
        if (!(type.equals("1") && info.matches("\\d{10,15}") || type.equals("2") && info.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
            return Reply.fail(400, test.message("badReferral"), null);
        }
        return store(r, "referrals", "amcatId", "referredContactType", "referredContactInfo");
    }

    /** Stores the request's named parameters as a row of a table, for the candidate's own test; data {isSuccess}. */
    private Reply store(Received r, String table, String... params) {
        Reply refused = ownTest(r);
        if (refused != null) {
            return refused;
        }
        JsonObject row = new JsonObject();
        for (String p : params) {
            row.addProperty(p, r.param(p));
        }
        state.addRow(table, row);
        return TestRoutes.success();
    }

    // ---------------------------------------------------------------------------------------------

    /** A module's score: the share of its keyed questions answered right, and its percentile band. */
    private JsonObject result(int moduleId, Map<Integer, JsonElement> given) {
        JsonObject module = test.module(moduleId);
        int keyed = 0;
        int right = 0;
        for (int sid : TestRoutes.sids(module)) {
            JsonObject q = test.rawQuestion(sid);
            if (q.has("correctAnswer")) {
                keyed++;
                JsonElement answer = given.get(sid);
                if (answer != null && answer.isJsonPrimitive() && answer.getAsString().equals(q.get("correctAnswer").getAsString())) {
                    right++;
                }
            }
        }
        JsonObject scoring = state.object("finish").getAsJsonObject("scoring");
        String score = scoring.get("unscored").getAsString();
        String percentile = score;
        if (keyed > 0) {
            int percent = Math.round(100f * right / keyed);
            score = String.valueOf(percent);
            for (JsonElement band : scoring.getAsJsonArray("percentileBands")) {
                if (percent >= band.getAsJsonObject().get("fromScore").getAsInt()) {
                    percentile = band.getAsJsonObject().get("percentile").getAsString();
                    break;
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("moduleName", module.get("moduleName").getAsString());
        out.addProperty("score", score);
        out.addProperty("percentile", percentile);
        return out;
    }

    /** The refusal for a request without a live session or for another candidate's test (AMCAT or spoken-test login), or null. */
    private Reply ownTest(Received r) {
        State.Session s = state.session(r);
        if (s == null) {
            return Reply.fail(401, test.message("sessionExpired"), null);
        }
        JsonObject details = s.account.has("userDetails") ? s.account.getAsJsonObject("userDetails") : s.account.getAsJsonObject("svarDetails");
        String own = details == null || !details.has("amcatId") ? null : details.get("amcatId").getAsString();
        return own != null && own.equals(r.param("amcatId")) ? null : Reply.fail(400, test.message("wrongAmcatId"), null);
    }

}
