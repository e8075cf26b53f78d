/*
 * Maps numeric question types to the file names of tutorial JSON assets, using a static
 * SparseArray filled once when the class loads. Several types share one file. hasTutorial checks
 * whether a type has an entry, and getQuestionJSONFile turns the entry into a path under
 * appAssets.
 */
package com.norrolio.testamcatlib.tutorial;

import android.util.SparseArray;

import com.norrolio.testamcatlib.enums.QuestionTypeMapping;

public class TutorialType implements QuestionTypeMapping{

    /**
     * Filled only by the static block below; types not listed there have no tutorial.
     */
    private static SparseArray<String> questionMap = new SparseArray<>();

    private static final String SIMPLE_MCQ_JSON = "question_type_simple_english_mcq.json";
    private static final String BIOMETRIC_IMAGE_JSON = "question_type_biometric_image.json";
    private static final String COMPREHENSION_MCQ_JSON = "question_type_passage_mcq.json";
    private static final String SJT_SIMPLE_JSON = "question_type_sjt_mcq.json";
    private static final String IMAGE_MCQ_JSON = "question_type_image_mcq.json";
    private static final String SJT_ANIMATION_JSON = "question_type_sjt_animation.json";
    private static final String BIOMETRIC_VIDEO_JSON = "question_type_biometric_video.json";
    private static final String AUTOMATA_JSON = "question_type_automata.json";
    private static final String CHAT_SIMULATION_JSON = "question_type_chat_simulation.json";

    static {
        //Simple English MCQ
        questionMap.put(0, SIMPLE_MCQ_JSON);
        questionMap.put(5, SIMPLE_MCQ_JSON);
        questionMap.put(100, SIMPLE_MCQ_JSON);
        questionMap.put(112, SIMPLE_MCQ_JSON);

        //Image-MCQ
        questionMap.put(104, IMAGE_MCQ_JSON);

        //Comprehension Type
        questionMap.put(1, COMPREHENSION_MCQ_JSON);
        questionMap.put(101, COMPREHENSION_MCQ_JSON);
        questionMap.put(113, COMPREHENSION_MCQ_JSON);

        //SJT MCQ
        questionMap.put(107, SJT_SIMPLE_JSON);

        //Animation_Based SJT
        questionMap.put(152, SJT_ANIMATION_JSON);
        questionMap.put(189, SJT_ANIMATION_JSON);

        //Automata type
        questionMap.put(117, AUTOMATA_JSON);
        questionMap.put(116, AUTOMATA_JSON);
    }


    /**
     * For an unmapped type, get returns null and the concatenation yields "appAssets/null", so
     * callers should check hasTutorial first.
     */
    public static String getQuestionJSONFile(int questionType) {
        return "appAssets/"+ questionMap.get(questionType);
    }

    /**
     * True only for the types entered in the static block, such as 107 or 189.
     */
    public static boolean hasTutorial(int quesType) {
        String tutorialJSON = questionMap.get(quesType);
        return tutorialJSON != null;
    }
}
