/*
 * Holds one assessment question that is built from server JSON, copied from another question, or
 * passed between Android components as a Parcelable. The static parsers read option, statement,
 * passage and question-statement strings. Each string becomes TagData through prepareTagData for
 * one item or prepareTagDataList for several, and answerValues is filled keyed by option name.
 * parseQuestion is the general path, and parsePreloadedQuestions calls it for each array element
 * before wrapping the result for module types 21 and 22; parsePersonalityModuleInfo is a separate,
 * lighter path. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.MyLinkedHashMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances from the no-argument constructor start with an empty answerValues map and every other
 * field at its Java default until a parser or setter fills it.
 */
public class Question implements Parcelable {

    /**
     * hasAnswerImage holds option keys such as "optionC" whose parsed content type is not TEXT,
     * added from optionE down to optionA. It stays null unless parseQuestion reaches its case 1
     * for a numOptions of 1 to 5. questionLang and programmingLang change only through their
     * setters or a Parcel.
     */
    private ArrayList<String> questionLang, programmingLang, hasAnswerImage;
    @Required
    private int questionType;
    private ArrayList<TagData> passage;
    @Required
    private ArrayList<TagData> questionStatement;
    @Required
    private int sid;
    private int languageId;
    /**
     * Parsers fill only the first numOptions letters from optionA up, so the higher letters stay
     * null; numOptions 3 leaves optionD and optionE null.
     */
    private TagData optionA, optionB, optionC, optionD, optionE;
    @Required
    private int numOptions;
    /**
     * Set only by parsePersonalityModuleInfo, as the 1-based index of the element in the input
     * array.
     */
    @Required
    private int questionNumber;
    /**
     * Maps option keys "optionA" to "optionE" to answer strings. With an answerValues JSON object,
     * parseQuestion copies its values; otherwise each value is the option's own parsed data, and
     * parsePersonalityModuleInfo uses the raw option string.
     */
    private MyLinkedHashMap<String, String> answerValues;
    private String questionCode, directions, modifyDate, categoryName, subCategoryId;
    private String subCategoryName;
    /**
     * Only 1 to 5 make the parsers read statements, and a count n reads from the n-th letter down
     * to statementA through switch fall-through.
     */
    private int numStatements;
    private String statementA, statementB, statementC, statementD, statementE;
    private TagData bioMetricData;
    /**
     * Read from JSON only for question types 110 and 128; otherwise it stays false.
     */
    private boolean showAllGood;
    private int backgroundId;
    private int questionId;
    private boolean isPhotoRequired;
    /**
     * No parser sets this; it changes only through its setter and is carried across a Parcel round
     * trip.
     */
    private int questionDownloadStatus;
    /**
     * Assigned after BaseModel.checkRequired runs in parseQuestion, so it is still null on the
     * question during that call.
     */
    private String answerResponse;

    /**
     * answerValues is created here because putAnswerValue writes into it without a null check;
     * both parsers build their questions through this constructor.
     */
    public Question() {
        answerValues = new MyLinkedHashMap<>();
    }

    /**
     * Shallow copy: the lists, the TagData objects and the answerValues map are shared with que,
     * so changing one of them through either question shows in both.
     */
    public Question(Question que) {
        this.languageId = que.languageId;
        this.numOptions = que.numOptions;
        this.numStatements = que.numStatements;
        this.optionA = que.optionA;
        this.optionB = que.optionB;
        this.optionC = que.optionC;
        this.optionD = que.optionD;
        this.optionE = que.optionE;
        this.statementA = que.statementA;
        this.statementB = que.statementB;
        this.statementC = que.statementC;
        this.statementD = que.statementD;
        this.statementE = que.statementE;
        this.passage = que.passage;
        this.sid = que.sid;
        this.questionCode = que.questionCode;
        this.directions = que.directions;
        this.questionStatement = que.questionStatement;
        this.questionType = que.questionType;
        this.modifyDate = que.modifyDate;
        this.categoryName = que.categoryName;
        this.subCategoryName = que.subCategoryName;
        this.subCategoryId = que.subCategoryId;
        this.answerValues = que.answerValues;
        this.questionNumber = que.questionNumber;
        this.backgroundId = que.backgroundId;
        this.questionId = que.questionId;
        this.bioMetricData = que.bioMetricData;
        this.showAllGood = que.showAllGood;
        this.programmingLang = que.programmingLang;
        this.questionLang = que.questionLang;
        this.hasAnswerImage = que.hasAnswerImage;
        this.isPhotoRequired = que.isPhotoRequired;
        this.answerResponse = que.answerResponse;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field here without the same change there misaligns every later read.
     */
    protected Question(Parcel in) {
        numOptions = in.readInt();
        numStatements = in.readInt();
        optionA = in.readParcelable(TagData.class.getClassLoader());
        optionB = in.readParcelable(TagData.class.getClassLoader());
        optionC = in.readParcelable(TagData.class.getClassLoader());
        optionD = in.readParcelable(TagData.class.getClassLoader());
        optionE = in.readParcelable(TagData.class.getClassLoader());
        statementA = in.readString();
        statementB = in.readString();
        statementC = in.readString();
        statementD = in.readString();
        statementE = in.readString();
        passage = in.createTypedArrayList(TagData.CREATOR);
        sid = in.readInt();
        questionCode = in.readString();
        directions = in.readString();
        questionStatement = in.createTypedArrayList(TagData.CREATOR);
        questionType = in.readInt();
        modifyDate = in.readString();
        categoryName = in.readString();
        subCategoryName = in.readString();
        subCategoryId = in.readString();
        // answerValues travels as a Serializable, so this cast is unchecked and relies on
        // writeToParcel having written this same map.
        answerValues = (MyLinkedHashMap<String, String>) in.readSerializable();
        questionNumber = in.readInt();
        programmingLang = in.createStringArrayList();
        questionLang = in.createStringArrayList();
        hasAnswerImage = in.createStringArrayList();
        languageId = in.readInt();
        bioMetricData = in.readParcelable(TagData.class.getClassLoader());
        showAllGood = in.readByte() != 0;
        questionId = in.readInt();
        backgroundId = in.readInt();
        isPhotoRequired = in.readInt() == 1;
        questionDownloadStatus = in.readInt();
        answerResponse = in.readString();
    }

    /**
     * Android uses this creator to rebuild single Question objects and Question arrays from a
     * Parcel.
     */
    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    /**
     * Builds one Question per array element. Any JSONException while reading an element drops that
     * element and the loop continues, so the result can be shorter than the input. Unlike
     * parseQuestion, this path keeps options as raw strings, sets no passage, subCategoryId,
     * hasAnswerImage or answerResponse, and does not call BaseModel.checkRequired.
     */
    public static ArrayList<Question> parsePersonalityModuleInfo(
            JSONArray personalityObj) {

        ArrayList<Question> questions = new ArrayList<>();

        for (int i = 0; i < personalityObj.length(); i++) {

            Question personalityModule = new Question();
            JSONObject questionObject = null;
            try {
                questionObject = personalityObj.getJSONObject(i);

                if (questionObject != null) {

                    CustomJsonObject mQuestionObject = new CustomJsonObject(questionObject.toString());
                    personalityModule.setNumOptions(mQuestionObject.getInt("numOptions"));
                    personalityModule.setNumStatements(mQuestionObject.getInt("numStatements"));

                    // Fall-through reads statements from the highest letter down: numStatements 3
                    // sets statementC, then B, then A. Values outside 1 to 5 set none.
                    switch (personalityModule.getNumStatements()) {

                        case 5:
                            personalityModule.setStatementE(mQuestionObject.getString("statementE"));
                        case 4:
                            personalityModule.setStatementD(mQuestionObject.getString("statementD"));
                        case 3:
                            personalityModule.setStatementC(mQuestionObject.getString("statementC"));
                        case 2:
                            personalityModule.setStatementB(mQuestionObject.getString("statementB"));
                        case 1:
                            personalityModule.setStatementA(mQuestionObject.getString("statementA"));
                    }

                    // Each option becomes a TagData holding the raw string, with no type set here,
                    // and its answer value is that same string. For numOptions 2, answerValues
                    // receives optionB and then optionA.
                    if (personalityModule.getNumOptions() > 0) {

                        switch (personalityModule.getNumOptions()) {

                            case 5:
                                TagData nsE = new TagData();
                                nsE.setData(mQuestionObject.getString("optionE"));
                                personalityModule.setOptionE(nsE);
                                personalityModule.putAnswerValue("optionE", nsE.getData());
                            case 4:
                                TagData nsD = new TagData();
                                nsD.setData(mQuestionObject.getString("optionD"));
                                personalityModule.setOptionD(nsD);
                                personalityModule.putAnswerValue("optionD", nsD.getData());

                            case 3:
                                TagData nsC = new TagData();
                                nsC.setData(mQuestionObject.getString("optionC"));
                                personalityModule.setOptionC(nsC);
                                personalityModule.putAnswerValue("optionC", nsC.getData());

                            case 2:
                                TagData nsB = new TagData();
                                nsB.setData(mQuestionObject.getString("optionB"));
                                personalityModule.setOptionB(nsB);
                                personalityModule.putAnswerValue("optionB", nsB.getData());

                            case 1:
                                TagData nsA = new TagData();
                                nsA.setData(mQuestionObject.getString("optionA"));
                                personalityModule.setOptionA(nsA);
                                personalityModule.putAnswerValue("optionA", nsA.getData());

                        }
                    }


                    // Numbering comes from the array index, not from the count of kept questions:
                    // if element 1 fails, the next kept question still gets number 3.
                    personalityModule.setQuestionNumber(i + 1);
                    personalityModule.setQuestionId(mQuestionObject.getInt("questionId"));
                    personalityModule.setBackgroundId(mQuestionObject.getInt("backgroundId"));

                    personalityModule.setSid(mQuestionObject.getInt("sid"));

                    personalityModule.setQuestionCode(mQuestionObject.getString("questionCode"));
                    personalityModule.setDirections(mQuestionObject.getString("directions"));

                    // prepareTagDataList returns null unless the value is a non-empty JSON array,
                    // so a plain sentence becomes a single TEXT item. Otherwise, the list set
                    // below comes from parsing the same string a second time.
                    ArrayList<TagData> questionStatement = prepareTagDataList(mQuestionObject.getString("questionStatement"));
                    if (questionStatement == null) {

                        TagData tagData = new TagData();
                        tagData.setData(mQuestionObject.getString("questionStatement"));
                        tagData.setType("TEXT");
                        ArrayList<TagData> questionStatementList = new ArrayList<>();
                        questionStatementList.add(tagData);
                        personalityModule.setQuestionStatement(questionStatementList);

                    } else {
                        personalityModule.setQuestionStatement(prepareTagDataList(mQuestionObject.getString("questionStatement")));
                    }

                    personalityModule.setQuestionType(mQuestionObject.getInt("questionType"));
                    personalityModule.setModifyDate(mQuestionObject.getString("modifyDate"));
                    personalityModule.setCategoryName(mQuestionObject.getString("categoryName"));
                    personalityModule.setSubCategoryName(mQuestionObject.getString("subCategoryName"));
                    personalityModule.setLanguageId(mQuestionObject.getInt("languageId"));

                    questions.add(personalityModule);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return questions;
    }

    /**
     * Turns one option string into a single TagData and never returns null; null input gives TEXT
     * with empty data. For an array, every element writes into the same object, so the last
     * element decides the result: an array with a TEXT item followed by an IMAGE item ends as
     * IMAGE.
     */
    private static TagData prepareTagData(String object) {

        TagData tagData = new TagData("TEXT", "");
        if (object != null) {

            JSONArray jArrayPassage;
            try {
                jArrayPassage = new JSONArray(object);

                if (jArrayPassage.length() > 0) {
                    for (int jPassage = 0; jPassage < jArrayPassage.length(); jPassage++) {

                        CustomJsonObject mPassageObj = new CustomJsonObject(jArrayPassage.getString(jPassage));


                        // Per element, an IMAGE value takes precedence, then VIDEO, then TEXT.
                        // prepareTagDataList uses a different order and checks TEXT before VIDEO.
                        String imgPath = mPassageObj.getString("IMAGE");
                        if (imgPath == null) {

                            String vdoPath = mPassageObj.getString("VIDEO");
                            if (vdoPath != null) {
                                tagData.setType("VIDEO");
                                tagData.setData(vdoPath);
                            } else {

                                // A missing TEXT value is stored as the string "null"
                                String text = mPassageObj.getString("TEXT");
                                if (text == null)
                                    text = "null";
                                tagData.setType("TEXT");
                                tagData.setData(text);
                            }

                        } else {
                            tagData.setData(imgPath);
                            tagData.setType("IMAGE");
                        }
                    }
                    return tagData;
                }


            } catch (JSONException e) {
                // A JSONException anywhere in the parse replaces whatever the loop set with TEXT
                // holding the whole input, so a plain option such as "42" is kept as text.
                e.printStackTrace();
                tagData.setType("TEXT");
                tagData.setData(object);
            }
        }

        // Reached for null input, for an empty array and after a JSONException. An empty array
        // keeps the TEXT, empty-data default.
        return tagData;
    }

    /**
     * Turns a rich-content string into one TagData per array element, in array order. Returns null
     * for null or empty input, for an empty array and whenever JSONException is thrown, so "[]"
     * and "plain text" both yield null, and callers treat null as no usable list.
     */
    private static ArrayList<TagData> prepareTagDataList(String object) {

        ArrayList<TagData> tagDataList = null;
        if (object != null && !TextUtils.isEmpty(object)) {
            JSONArray jArrayPassage;
            try {
                jArrayPassage = new JSONArray(object);

                tagDataList = new ArrayList<>();
                if (jArrayPassage.length() > 0) {
                    for (int jPassage = 0; jPassage < jArrayPassage.length(); jPassage++) {

                        TagData tagData = new TagData();
                        CustomJsonObject mPassageObj = new CustomJsonObject(jArrayPassage.getString(jPassage));

                        String imgPath = mPassageObj.getString("IMAGE");
                        // IMAGE wins, then TEXT. If TEXT is null, the item is typed VIDEO with
                        // whatever VIDEO yields, which can also be null.
                        if (imgPath == null) {

                            String text = mPassageObj.getString("TEXT");
                            if (text != null) {
                                tagData.setType("TEXT");
                                tagData.setData(text);
                            } else {
                                String vdoPath = mPassageObj.getString("VIDEO");
                                tagData.setType("VIDEO");
                                tagData.setData(vdoPath);
                            }

                        } else {
                            tagData.setData(imgPath);
                            tagData.setType("IMAGE");
                        }
                        tagDataList.add(tagData);
                    }

                    return tagDataList;
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Also reached when the array parses but is empty, because the list is returned only from
        // inside the length check.
        return null;
    }

    /**
     * Builds a full Question from one question object and throws CriticalValueInvalidException
     * when that object is null. Whether an answerValues object is present chooses the layout. With
     * one, option content comes from the option fields, answer values come from answerValues, and
     * no statements are read. Without one, statements are read and each option's answer value is
     * its own parsed data. The common fields, passage, question statement and biometric data
     * follow, then BaseModel.checkRequired, then answerResponse.
     */
    public static Question parseQuestion(CustomJsonObject mQuestionObject)
            throws CriticalValueInvalidException {

        Question question = new Question();

        if(mQuestionObject==null)
            throw new CriticalValueInvalidException(
                    "question detail object was null - " + Thread.currentThread().getStackTrace()[1].getMethodName());

        // A null result here selects the statement-based branch below.
        CustomJsonObject mAnsValuesObj = mQuestionObject.getJSONObject("answerValues");
        question.setNumOptions(mQuestionObject.getInt("numOptions"));

        if (mAnsValuesObj != null) {

            //answer value wise has image flag is set. For rest of the cases, false is already set.
            ArrayList<String> answerImageFlagList = new ArrayList<>();

            // Cases fall through so every option up to numOptions is read
            switch (question.getNumOptions()) {
                // Example for numOptions 3: optionC, optionB and optionA are parsed, and
                // answerValues gets their entries from the answerValues object in C, B, A order.
                // hasAnswerImage lists any of the three whose type is IMAGE or VIDEO.
                case 5:
                    TagData nsE = prepareTagData(mQuestionObject.getString("optionE"));
                    if (nsE != null) {
                        if (!"TEXT".equals(nsE.getType())) {
                            answerImageFlagList.add("optionE");
                        }
                    }
                    question.setOptionE(nsE);
                    question.putAnswerValue("optionE", mAnsValuesObj.getString("optionE"));

                case 4:

                    TagData nsD = prepareTagData(mQuestionObject.getString("optionD"));
                    if (nsD != null) {
                        if (!"TEXT".equals(nsD.getType())) {
                            answerImageFlagList.add("optionD");
                        }
                    }
                    question.setOptionD(nsD);
                    question.putAnswerValue("optionD", mAnsValuesObj.getString("optionD"));

                case 3:

                    TagData nsC = prepareTagData(mQuestionObject.getString("optionC"));
                    if (nsC != null) {
                        if (!"TEXT".equals(nsC.getType())) {
                            answerImageFlagList.add("optionC");
                        }
                    }
                    question.setOptionC(nsC);
                    question.putAnswerValue("optionC", mAnsValuesObj.getString("optionC"));

                case 2:

                    TagData nsB = prepareTagData(mQuestionObject.getString("optionB"));
                    if (nsB != null) {
                        if (!"TEXT".equals(nsB.getType())) {
                            answerImageFlagList.add("optionB");
                        }
                    }
                    question.setOptionB(nsB);
                    question.putAnswerValue("optionB", mAnsValuesObj.getString("optionB"));

                case 1:

                    TagData nsA = prepareTagData(mQuestionObject.getString("optionA"));
                    if (nsA != null) {

                        if (!"TEXT".equals(nsA.getType())) {
                            answerImageFlagList.add("optionA");
                        }
                    }
                    question.setOptionA(nsA);
                    question.putAnswerValue("optionA", mAnsValuesObj.getString("optionA"));
                    // Assigned only at the end of the fall-through, so a numOptions outside 1 to 5
                    // leaves hasAnswerImage null.
                    question.setHasAnswerImage(answerImageFlagList);

            }
        } else {
            // statementE is read before the switch, so it is set whatever numStatements is. The
            // switch then fills from the n-th letter down to statementA.
            question.setNumStatements(mQuestionObject.getInt("numStatements"));
            question.setStatementE(mQuestionObject.getString("statementE"));

            switch (question.getNumStatements()) {

                case 5:

                    question.setStatementE(mQuestionObject.getString("statementE"));

                case 4:

                    question.setStatementD(mQuestionObject.getString("statementD"));


                case 3:

                    question.setStatementC(mQuestionObject.getString("statementC"));


                case 2:

                    question.setStatementB(mQuestionObject.getString("statementB"));


                case 1:

                    question.setStatementA(mQuestionObject.getString("statementA"));

                    break;
            }

            // Each answer value in this branch is the option's parsed data, whether an image path,
            // a video path or text. For example, optionA given as plain "Blue" fails array
            // parsing, stays TEXT, and maps optionA to "Blue".
            if (question.getNumOptions() > 0) {

                ArrayList<String> answerImageFlagList = new ArrayList<>();
                switch (question.getNumOptions()) {
                    case 5:

                        TagData nsE = prepareTagData(mQuestionObject.getString("optionE"));
                        if (nsE != null) {

                            if (!"TEXT".equals(nsE.getType())) {
                                answerImageFlagList.add("optionE");
                            }
                        }
                        question.setOptionE(nsE);
                        question.putAnswerValue("optionE", nsE.getData());

                    case 4:

                        TagData nsD = prepareTagData(mQuestionObject.getString("optionD"));
                        if (nsD != null) {

                            if (!"TEXT".equals(nsD.getType())) {
                                answerImageFlagList.add("optionD");
                            }
                        }
                        question.setOptionD(nsD);
                        question.putAnswerValue("optionD", nsD.getData());

                    case 3:

                        TagData nsC = prepareTagData(mQuestionObject.getString("optionC"));
                        if (nsC != null) {
                            if (!"TEXT".equals(nsC.getType())) {
                                answerImageFlagList.add("optionC");
                            }
                        }
                        question.setOptionC(nsC);
                        question.putAnswerValue("optionC", nsC.getData());

                    case 2:

                        TagData nsB = prepareTagData(mQuestionObject.getString("optionB"));
                        if (nsB != null) {
                            if (!"TEXT".equals(nsB.getType())) {
                                answerImageFlagList.add("optionB");
                            }
                        }

                        question.setOptionB(nsB);
                        question.putAnswerValue("optionB", nsB.getData());

                    case 1:


                        TagData nsA = prepareTagData(mQuestionObject.getString("optionA"));
                        if (nsA != null) {
                            if (!"TEXT".equals(nsA.getType())) {
                                answerImageFlagList.add("optionA");
                            }
                        }
                        question.setOptionA(nsA);
                        question.putAnswerValue("optionA", nsA.getData());
                        // As in the other branch, this is set only when the fall-through reaches
                        // case 1.
                        question.setHasAnswerImage(answerImageFlagList);
                }
            }
        }

        // passage stays null whenever prepareTagDataList returns null: for an empty value, a
        // non-array value or an empty array.
        question.setPassage(prepareTagDataList(mQuestionObject.getString("passage")));
        question.setSid(mQuestionObject.getInt("sid"));
        question.setQuestionId(mQuestionObject.getInt("questionId"));
        question.setQuestionCode(mQuestionObject.getString("questionCode"));
        question.setDirections(mQuestionObject.getString("directions"));

        // Same fallback as in parsePersonalityModuleInfo: a value that is not a non-empty JSON
        // array becomes one TEXT item holding the raw string.
        ArrayList<TagData> questionStatement = prepareTagDataList(mQuestionObject.getString("questionStatement"));
        if (questionStatement == null) {

            TagData tagData = new TagData();
            tagData.setData(mQuestionObject.getString("questionStatement"));
            tagData.setType("TEXT");
            ArrayList<TagData> questionStatementList = new ArrayList<>();
            questionStatementList.add(tagData);
            question.setQuestionStatement(questionStatementList);

        } else {
            question.setQuestionStatement(prepareTagDataList(mQuestionObject.getString("questionStatement")));
        }


        question.setQuestionType(mQuestionObject.getInt("questionType"));
        question.setModifyDate(mQuestionObject.getString("modifyDate"));
        question.setCategoryName(mQuestionObject.getString("categoryName"));
        question.setSubCategoryName(mQuestionObject.getString("subCategoryName"));
        question.setSubCategoryId(mQuestionObject.getString("subCategoryId"));
        question.setLanguageId(mQuestionObject.getInt("languageId"));
        question.setBackgroundId(mQuestionObject.getInt("backgroundId"));
        question.setPhotoRequired(mQuestionObject.getBoolean("isPhotoRequired"));

        // Only question types 110, 128, 111, 129 and 189 get bioMetricData; 110 and 128 read an
        // image path and showAllGood, the others read a video path. Every other type leaves
        // bioMetricData null.
        TagData tagData = new TagData();
        if (question.getQuestionType() == 110 || question.getQuestionType() == 128) {
            tagData.setData(mQuestionObject.getString("imagePath"));
            tagData.setType("IMAGE");
            question.setShowAllGood(mQuestionObject.getBoolean("showAllGood"));
            question.setBioMetricData(tagData);
        } else if (question.getQuestionType() == 111 || question.getQuestionType() == 129 || question.getQuestionType() == 189) {
            tagData.setData(mQuestionObject.getString("videoPath"));
            tagData.setType("VIDEO");
            question.setBioMetricData(tagData);
        }

        // Runs once all parsed fields except answerResponse are set on the question.
        BaseModel.checkRequired(question);
        question.setAnswerResponse(mQuestionObject.getString("answerResponse"));

        return question;
    }

    public int getNumOptions() {
        return numOptions;
    }

    public void setNumOptions(int numOptions) {
        this.numOptions = numOptions;
    }

    public TagData getOptionA() {
        return optionA;
    }

    public void setOptionA(TagData optionA) {
        this.optionA = optionA;
    }

    public TagData getOptionB() {
        return optionB;
    }

    public void setOptionB(TagData optionB) {
        this.optionB = optionB;
    }

    public TagData getOptionC() {
        return optionC;
    }

    public void setOptionC(TagData optionC) {
        this.optionC = optionC;
    }

    public TagData getOptionD() {
        return optionD;
    }

    public void setOptionD(TagData optionD) {
        this.optionD = optionD;
    }

    public TagData getOptionE() {
        return optionE;
    }

    public void setOptionE(TagData optionE) {
        this.optionE = optionE;
    }

    public int getNumStatements() {
        return numStatements;
    }

    public void setNumStatements(int numStatements) {
        this.numStatements = numStatements;
    }

    public String getStatementA() {
        return statementA;
    }

    public void setStatementA(String statementA) {
        this.statementA = statementA;
    }

    public String getStatementB() {
        return statementB;
    }

    public void setStatementB(String statementB) {
        this.statementB = statementB;
    }

    public String getStatementC() {
        return statementC;
    }

    public void setStatementC(String statementC) {
        this.statementC = statementC;
    }

    public String getStatementD() {
        return statementD;
    }

    public void setStatementD(String statementD) {
        this.statementD = statementD;
    }

    public String getStatementE() {
        return statementE;
    }

    public void setStatementE(String statementE) {
        this.statementE = statementE;
    }

    public ArrayList<TagData> getPassage() {
        return passage;
    }

    public void setPassage(ArrayList<TagData> passage) {
        this.passage = passage;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getQuestionCode() {
        return questionCode;
    }

    public void setQuestionCode(String questionCode) {
        this.questionCode = questionCode;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public ArrayList<TagData> getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(
            ArrayList<TagData> questionStatement) {
        this.questionStatement = questionStatement;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public MyLinkedHashMap<String, String> getAnswerValues() {
        return answerValues;
    }

    public void setAnswerValues(MyLinkedHashMap<String, String> answerValues) {
        this.answerValues = answerValues;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public void setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
    }

    public ArrayList<String> getProgrammingLang() {
        return programmingLang;
    }

    public void setProgrammingLang(ArrayList<String> programmingLang) {
        this.programmingLang = programmingLang;
    }

    public ArrayList<String> getQuestionLang() {
        return questionLang;
    }

    public void setQuestionLang(ArrayList<String> questionLang) {
        this.questionLang = questionLang;
    }

    /**
     * Private, so only the parsers in this class write through it. It relies on answerValues being
     * non-null, which the no-argument constructor used by both parsers guarantees.
     */
    private void putAnswerValue(String position, String value) {
        answerValues.put(position, value);
    }

    /**
     * Returns the list of option keys with non-TEXT content, not a boolean. It is null when
     * parsing never reached the end of an option switch.
     */
    public ArrayList<String> isHasAnswerImage() {
        return hasAnswerImage;
    }

    public void setHasAnswerImage(ArrayList<String> hasAnswerImage) {
        this.hasAnswerImage = hasAnswerImage;
    }

    public TagData getBioMetricData() {
        return bioMetricData;
    }

    public void setBioMetricData(TagData bioMetricData) {
        this.bioMetricData = bioMetricData;
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public boolean isShowAllGood() {
        return showAllGood;
    }

    public void setShowAllGood(boolean showAllGood) {
        this.showAllGood = showAllGood;
    }

    public int getBackgroundId() {
        return backgroundId;
    }

    public void setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    /**
     * Parses each element with parseQuestion, then branches on moduleClass.getModuleType(). Type
     * 21 wraps the question in a VideoInterview and reads its timing, format, repeat, skip and url
     * fields from the same object. Type 22 passes both to SvrCBTModel.parseData, and any other
     * type keeps the plain Question. A JSONException or CriticalValueInvalidException on one
     * element is logged and that element is skipped, so the output can be shorter than the input.
     */
    public static ArrayList<Question> parsePreloadedQuestions(JSONArray mQuestionDetailObjects, ModuleClass moduleClass) {

        CustomJsonObject customJsonObjectQuestionDetail;
        ArrayList<Question> mQuestions = new ArrayList<>();
        VideoInterview videoInterview;
        for (int i = 0; i < mQuestionDetailObjects.length(); i++) {

            JSONObject questionObject;
            try {
                questionObject = mQuestionDetailObjects.getJSONObject(i);

                if (questionObject != null) {

                    customJsonObjectQuestionDetail = new CustomJsonObject(
                            questionObject.toString());

                    Question question = Question.parseQuestion(customJsonObjectQuestionDetail);
                    switch (moduleClass.getModuleType()) {
                        case 21:
                            videoInterview = new VideoInterview(question);
                            videoInterview.setThinkingTime(customJsonObjectQuestionDetail.getInt("thinkingTime"));
                            videoInterview.setSpeakingTime(customJsonObjectQuestionDetail.getInt("speakingTime"));
                            videoInterview.setMinSpeakingTime(customJsonObjectQuestionDetail.getInt("minSpeakingTime"));
                            videoInterview.setIsTestingQuestion(customJsonObjectQuestionDetail.getInt("isTestingQuestion"));
                            videoInterview.setQuestionFormat(customJsonObjectQuestionDetail.getInt("questionFormat"));
                            videoInterview.setRepeatQuestionAllowed(customJsonObjectQuestionDetail.getInt("repeatQuestionAllowed"));
                            videoInterview.setSkipQuestionAllowed(customJsonObjectQuestionDetail.getInt("skipQuestionAllowed"));
                            videoInterview.setUrl(customJsonObjectQuestionDetail.getString("url"));
                            mQuestions.add(videoInterview);
                            break;
                        case 22:
                            mQuestions.add(SvrCBTModel.parseData(customJsonObjectQuestionDetail, question));
                            break;
                        default:
                            mQuestions.add(question);
                    }
                }
            } catch (JSONException | CriticalValueInvalidException e) {
                AMLog.e(e);
            }
        }
        return mQuestions;
    }

    /**
     * Filled from the isPhotoRequired JSON boolean in parseQuestion; the personality parser leaves
     * it false.
     */
    public boolean isPhotoRequired() {
        return isPhotoRequired;
    }

    public void setPhotoRequired(boolean photoRequired) {
        isPhotoRequired = photoRequired;
    }

    public int getQuestionDownloadStatus() {
        return questionDownloadStatus;
    }

    public void setQuestionDownloadStatus(int questionDownloadStatus) {
        this.questionDownloadStatus = questionDownloadStatus;
    }

    public String getAnswerResponse() {
        return answerResponse;
    }

    public void setAnswerResponse(String answerResponse) {
        this.answerResponse = answerResponse;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the format the Parcel constructor reads back, so both must change
     * together. Null strings, lists and TagData values come back as null through these Parcel
     * calls.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(numOptions);
        dest.writeInt(numStatements);
        dest.writeParcelable(optionA, flags);
        dest.writeParcelable(optionB, flags);
        dest.writeParcelable(optionC, flags);
        dest.writeParcelable(optionD, flags);
        dest.writeParcelable(optionE, flags);
        dest.writeString(statementA);
        dest.writeString(statementB);
        dest.writeString(statementC);
        dest.writeString(statementD);
        dest.writeString(statementE);
        dest.writeTypedList(passage);
        dest.writeInt(sid);
        dest.writeString(questionCode);
        dest.writeString(directions);
        dest.writeTypedList(questionStatement);
        dest.writeInt(questionType);
        dest.writeString(modifyDate);
        dest.writeString(categoryName);
        dest.writeString(subCategoryName);
        dest.writeString(subCategoryId);
        dest.writeSerializable(answerValues);
        dest.writeInt(questionNumber);
        dest.writeStringList(programmingLang);
        dest.writeStringList(questionLang);
        dest.writeStringList(hasAnswerImage);
        dest.writeInt(languageId);
        dest.writeParcelable(bioMetricData, flags);
        // showAllGood takes one byte and isPhotoRequired a whole int, and the reader must use the
        // same widths or every following field shifts.
        dest.writeByte((byte) (showAllGood ? 1 : 0));
        dest.writeInt(questionId);
        dest.writeInt(backgroundId);
        dest.writeInt(isPhotoRequired? 1:0);
        dest.writeInt(questionDownloadStatus);
        dest.writeString(answerResponse);
    }
}
