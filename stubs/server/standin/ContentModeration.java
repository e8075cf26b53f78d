package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Content moderation questions (type 165): questionDetails "questions" holds two questions
 * {questionText, options, showNextQuestionWhen?}. The answer is {"answers": [first, second?]}, the
 * chosen option texts: the first question's option, and the second question's option exactly when
 * the first answer is the option at the index the first question's showNextQuestionWhen names.
 */
final class ContentModeration implements TestRoutes.QuestionKind {

    static void addTo(TestRoutes test) {
        test.kind(165, new ContentModeration());
    }

    @Override
    public boolean accepts(JsonObject question, JsonElement response) {
        if (!response.isJsonObject() || !response.getAsJsonObject().has("answers")
                || !response.getAsJsonObject().get("answers").isJsonArray()) {
            return false;
        }
        JsonArray answers = response.getAsJsonObject().getAsJsonArray("answers");
        JsonArray questions = question.getAsJsonArray("questions");
        JsonObject first = questions.get(0).getAsJsonObject();
        int chosen = answers.isEmpty() ? -1 : indexOf(first, answers.get(0));
        if (chosen < 0) {
            return false;
        }
        JsonArray opens = first.has("showNextQuestionWhen") ? first.getAsJsonArray("showNextQuestionWhen") : new JsonArray();
        boolean secondShown = !opens.isEmpty() && opens.get(0).getAsInt() == chosen && questions.size() > 1;
        if (!secondShown) {
            return answers.size() == 1;
        }
        return answers.size() == 2 && indexOf(questions.get(1).getAsJsonObject(), answers.get(1)) >= 0;
    }

    /** The index of an answer among a question's options, or -1. */
    private static int indexOf(JsonObject question, JsonElement answer) {
        JsonArray options = question.getAsJsonArray("options");
        for (int i = 0; i < options.size(); i++) {
            if (answer != null && answer.isJsonPrimitive() && options.get(i).getAsString().equals(answer.getAsString())) {
                return i;
            }
        }
        return -1;
    }
}
