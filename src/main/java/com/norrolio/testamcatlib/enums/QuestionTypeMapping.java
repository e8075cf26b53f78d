package com.norrolio.testamcatlib.enums;

/**
 * *Class stores the question type integer value with the corresponding type name for quick reference while debugging
 */
public interface QuestionTypeMapping {

    /**
     * Several ids map to one kind of question, e.g. SIMPLE_MCQ_0, SIMPLE_MCQ_100, SIMPLE_MCQ_5 and
     * SIMPLE_MCQ_112 are all simple MCQs.
     */
    int SIMPLE_MCQ_100 = 100; // generic mcq question
    int SIMPLE_MCQ_0 = 0; // generic mcq question
    int COMPREHENSION_MCQ_1 = 1;
    int SIMPLE_MCQ_5 = 5;
    int SIMPLE_MCQ_112 = 112;
    int PERSONALITY_LIKERT = 3;// aptitude/personality likert type Question
    int TYPING = 105;// typing typed question
    int CHAT_SIMULATION = 90;// chat_simulation
    int MULTICHAT_SIMULATION = 161;// multi chat simulation
    int CONTENT_MODERATION = 165;//Content Moderation
    int CHAT_SIMULATION_92 = 92;// chat_simulation for automated customer support
    int MULTICHAT_SUMMARY = 160;// multi chat summary
    /**
     * Shares value 160 with MULTICHAT_SUMMARY, so a switch over both constants will not compile
     * and a 160 cannot tell them apart.
     */
    int CALL_SIMULATION_SUMMARY = 160;// call simulation
    int COMPREHENSION_IMAGE_MCQ_101 = 101;
    int COMPREHENSION_IMAGE_MCQ_113 = 113;
    int IMAGE_MCQ_104 = 104;
    int SJT_SIMPLE = 107;// sjt simple with image, two column and correct answer rationale
    int COMPREHENSION_MCQ_109 = 109;// comprehension simple
    int SJT_ANIMATION = 152; // SJT question with animation. For role play type questions.
    int SJT_VIDEO = 189;
    int SJT_PRIORITY = 114;//SJT priority question
    int EMAIL_WRITING = 108; // DVX question
    int PERSONALITY_BENGALI = 106;
    int PERSONALITY_FORCE_CHOICE = 119;
    int BIOMETRIC_SIMULATION_IMAGE_110 = 110;
    int BIOMETRIC_SIMULATION_VIDEO_111 = 111;
    int BIOMETRIC_SIMULATION_IMAGE_128 = 128;
    int BIOMETRIC_SIMULATION_VIDEO_129 = 129;
    int WRITEX = 124;
    int AUTOMATA_FIX = 117;
    int AUTOMATA_FULL = 116;
    int VEDIO_INTERVIEW = 162;
    int SVAR_READ_AND_SPEAK = 155;
    int SVAR_LISTEN_AND_REPEAT = 156;
    int SVAR_SPOKEN_LANGUAGE_UNDERSTANDING = 157;
    int SVAR_MCQ = 158;
    int SVAR_FREE_SPEECH = 159;


}
