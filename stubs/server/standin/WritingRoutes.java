package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Written answers: the typing test (105), e-mail (108) and essay (124) questions, and the
 * auto-save of what is written so far.
 *
 * A typing or essay answer is a text; an e-mail answer is a text, or {subject, body} when the
 * question shows a separate subject box (showSeperateToSubjectBox). A question with a wordLimit
 * above 0 takes no more words than that (words as the client counts them: runs of non-blanks).
 * Auto-saves are stored as rows "autoSaves" {amcatId, moduleId, sid, questionType, answerResponse}
 * and kept as the draft that comes back with the question when it is delivered again.
 */
public final class WritingRoutes {
    private static final int[] TYPES = {105, 108, 124};

    private final State state;
    private final TestRoutes test;

    WritingRoutes(State state, TestRoutes test) {
        this.state = state;
        this.test = test;
    }

    void addTo(StandInServer server) {
        TestRoutes.QuestionKind writing = new TestRoutes.QuestionKind() {
            @Override
            public boolean accepts(JsonObject question, JsonElement response) {
                return isWrittenAnswer(question, response);
            }
        };
        for (int type : TYPES) {
            test.kind(type, writing);
        }
        server.route("POST", "/api/v1/qb/auto-save", this::autoSave);
    }

    /** POST /api/v1/qb/auto-save: moduleId, amcatId, sid, answerObject (encoded as in get-next-question). */
    Reply autoSave(Received r) throws Exception {
        return test.onScreen(r, q -> {
            JsonObject answer = TestRoutes.answerObject(r);
            JsonElement response = answer == null ? null : answer.get("answerResponse");
            if (response == null || response.isJsonNull() || !isWrittenAnswer(q.question, response)) {
                return Reply.fail(400, test.message("invalidAnswer"), null);
            }
            JsonObject row = q.row();
            row.add("questionType", answer.get("questionType"));
            row.add("answerResponse", response);
            state.addRow("autoSaves", row);
            test.keepDraft(q, response);
            return TestRoutes.success();
        });
    }

    private static boolean isWrittenAnswer(JsonObject question, JsonElement response) {
        int limit = question.has("wordLimit") ? question.get("wordLimit").getAsInt() : 0;
        boolean subjectBox = question.has("showSeperateToSubjectBox") && question.get("showSeperateToSubjectBox").getAsBoolean();
        if (subjectBox && question.get("questionType").getAsInt() == 108) {
            if (!response.isJsonObject()) {
                return false;
            }
            JsonObject mail = response.getAsJsonObject();
            return isText(mail.get("subject")) && isText(mail.get("body"))
                    && withinLimit(mail.get("body").getAsString(), limit);
        }
        return isText(response) && withinLimit(response.getAsString(), limit);
    }

    private static boolean isText(JsonElement e) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString();
    }

    private static boolean withinLimit(String text, int limit) {
        String t = text.trim();
        return limit <= 0 || (t.isEmpty() ? 0 : t.split("\\s+").length) <= limit;
    }
}
