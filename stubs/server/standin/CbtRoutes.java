package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The spoken questions of a computer-based module (module class 22, question types 155–159). Their
 * audio files are served by SpokenRoutes at /web/questions-data/<file>; their answers come with
 * the next-question call (TestRoutes) as a multipart form, answerResponse being {audioAccent,
 * audioGender[, bothSideAccentAndGender, chosenOption]}.
 * <ul>
 * <li>155 read aloud, 156 listen and repeat, 159 free speech: the recording comes as the file part
 * "audioFile", a WAV file.</li>
 * <li>157 spoken language understanding, 158 listening MCQ: chosenOption is one of the question's
 * answerValues.</li>
 * </ul>
 * Stored rows: "cbtRecordings" {amcatId, moduleId, sid, fileName, bytes}.
 */
final class CbtRoutes {
    private final State state;

    CbtRoutes(State state) {
        this.state = state;
    }

    void addTo(TestRoutes test) {
        TestRoutes.QuestionKind recorded = new TestRoutes.QuestionKind() {
            @Override
            public boolean accepts(JsonObject question, JsonElement response) {
                return response.isJsonObject() && response.getAsJsonObject().has("audioAccent");
            }

            @Override
            public Reply take(Received r, String amcatId, int moduleId, JsonObject question) {
                return takeRecording(r, amcatId, moduleId, question);
            }
        };
        TestRoutes.QuestionKind chosen = new TestRoutes.QuestionKind() {
            @Override
            public boolean accepts(JsonObject question, JsonElement response) {
                JsonElement option = response.isJsonObject() ? response.getAsJsonObject().get("chosenOption") : null;
                return option != null && option.isJsonPrimitive()
                        && question.getAsJsonObject("answerValues").entrySet().stream()
                        .anyMatch(e -> e.getValue().getAsString().equals(option.getAsString()));
            }
        };
        for (int type : new int[]{155, 156, 159}) {
            test.kind(type, recorded);
        }
        test.kind(157, chosen);
        test.kind(158, chosen);
    }

    private Reply takeRecording(Received r, String amcatId, int moduleId, JsonObject question) {
        Multipart.Part file = Multipart.parse(r).get("audioFile");
        if (file == null || file.filename == null || !SpokenRoutes.isWave(file.body)) {
            return Reply.fail(400, "The recording is missing or not a WAV file.", null);
        }
        TestRoutes.storeAnswerFile(state, "cbtRecordings", amcatId, moduleId, question.get("sid").getAsInt(), file);
        return null;
    }
}
