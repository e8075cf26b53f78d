package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

/**
 * The content-review call of the demo screens (QuestionByPassActivity.runDebugQuestionApi): one
 * question of a module, picked by how many were delivered before it or by its sid, from the bank
 * in demo_questions.json ("modules": {moduleId: {moduleName, questions:[question objects]}}).
 * A module, sid or position the bank lacks gives data null ("No Data Found" on the client); a
 * count past the last question of a known module is refused, as the question screen asks for the
 * next one after each answer and shows a refusal's message (it cannot read a null question).
 *  * Only a live session of an account marked "demoReviewer" (users-demo.json) may call it, with the
 * request signed as the client signs it (HMAC-SHA256 of method, URL and sorted params).
 */
final class DemoRoutes {
    private final State state;

    DemoRoutes(State state) {
        this.state = state;
    }

    /**
     * POST /api/v1/debugging/get-next-module-question: moduleId, and questionDelivered (count of
     * questions already delivered, so 0 gives the first) or nextSId. data = the question object,
     * or null (see the class comment).
     */
    Reply demoQuestion(Received r) {
        JsonObject bank = state.object("demo_questions");
        JsonObject messages = bank.getAsJsonObject("messages");
        Reply refused = Signature.refusal(state, r);
        if (refused != null) {
            return refused;
        }
        State.Session session = state.session(r);
        if (!session.account.has("demoReviewer") || !session.account.get("demoReviewer").getAsBoolean()) {
            return Reply.fail(403, msg(messages, "notReviewer"), null);
        }
        String moduleId = r.param("moduleId");
        if (moduleId == null || moduleId.trim().isEmpty()) {
            return Reply.fail(400, msg(messages, "missingModuleId"), null);
        }
        JsonObject module = bank.getAsJsonObject("modules").getAsJsonObject(moduleId.trim());
        JsonArray questions = module == null ? new JsonArray() : module.getAsJsonArray("questions");
        JsonObject question = pick(questions, r);
        state.addRow("demoQuestionRequests", request(session, moduleId.trim(), r, question));
        if (question != null) {
            return Reply.ok(msg(messages, "found"), question);
        }
        if (delivered(r) >= questions.size() && questions.size() > 0) {
            return Reply.fail(404, msg(messages, "moduleExhausted"), null);
        }
        return Reply.ok(msg(messages, "notFound"), JsonNull.INSTANCE);
    }

    /** questionDelivered as a number; -1 when absent or not a number. */
    private static int delivered(Received r) {
        try {
            return r.param("questionDelivered") == null ? -1 : Integer.parseInt(r.param("questionDelivered").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The question at position questionDelivered, or the one whose sid is nextSId; else null. */
    private static JsonObject pick(JsonArray questions, Received r) {
        String sid = r.param("nextSId");
        if (r.param("questionDelivered") != null) {
            int n = delivered(r);
            return n >= 0 && n < questions.size() ? questions.get(n).getAsJsonObject() : null;
        }
        if (sid != null) {
            for (int i = 0; i < questions.size(); i++) {
                JsonObject q = questions.get(i).getAsJsonObject();
                if (q.get("sid").getAsString().equals(sid.trim())) {
                    return q;
                }
            }
        }
        return null;
    }

    private static JsonObject request(State.Session session, String moduleId, Received r, JsonObject question) {
        JsonObject row = new JsonObject();
        row.addProperty("apiToken", session.apiToken);
        row.addProperty("moduleId", moduleId);
        row.addProperty("questionDelivered", r.param("questionDelivered"));
        row.addProperty("nextSId", r.param("nextSId"));
        row.add("sid", question == null ? JsonNull.INSTANCE : question.get("sid"));
        return row;
    }

    private static String msg(JsonObject messages, String key) {
        return messages.has(key) ? messages.get(key).getAsString() : key;
    }
}
