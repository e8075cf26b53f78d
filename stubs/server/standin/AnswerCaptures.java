package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * What a candidate captures as (part of) an answer: the answer-proof photo of a question that asks
 * for one ("isPhotoRequired"), and the moment captured in a biometric video (types 111 and 129).
 *
 * The photo comes with the answer as the multipart part "<sid>.jpg" (the answer upload of a
 * preloaded module; an answer fetched the next question with carries none). A part there must be a
 * JPEG; it is stored as a row "answerPhotos" {amcatId, moduleId, sid, fileName, bytes}.
 *
 * A biometric video answer is the captured playback position as the client writes it: minutes
 * (after hours, if any) and the position in milliseconds, "mm:SSSSS" or "hh:mm:SSSSS".
 */
final class AnswerCaptures implements TestRoutes.QuestionKind {

    static void addTo(TestRoutes test) {
        test.kind(111, new AnswerCaptures());
        test.kind(129, new AnswerCaptures());
    }

    @Override
    public boolean accepts(JsonObject question, JsonElement response) {
        return response.isJsonPrimitive() && response.getAsString().matches("(\\d{2}:)?\\d{2}:\\d{5,}");
    }

    /**
     * Takes the answer photo a request carries for a question that asks for one; false when the
     * part sent is not a JPEG.
     */
    static boolean takePhoto(State state, Received r, String amcatId, int moduleId, int sid, JsonObject question) {
        Multipart.Part photo = Multipart.parse(r).get(sid + ".jpg");
        if (photo == null || !question.has("isPhotoRequired") || !question.get("isPhotoRequired").getAsBoolean()) {
            return true;
        }
        byte[] b = photo.body;
        if (b.length < 3 || (b[0] & 0xff) != 0xff || (b[1] & 0xff) != 0xd8 || (b[2] & 0xff) != 0xff) {
            return false;
        }
        TestRoutes.storeAnswerFile(state, "answerPhotos", amcatId, moduleId, sid, photo);
        return true;
    }
}
