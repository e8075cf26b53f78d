/*
 * Collects the quiz-question images that still need downloading, then writes the downloaded file
 * paths back into those questions. Each IMAGE-typed option, statement entry or passage entry with
 * no saved path gets a DataObject keyed by slot: 0 to 4 for options A to E, 10 upward for
 * statement images and 20 upward for passage images. Between collection and write-back, each
 * entry's local path goes in through setDownloadedFilePath, and setFailed keeps the parent's
 * isDownloadFailed flag in step with every entry. getUpdatedQuestion walks the question again with
 * the same filter and order, so its counters reproduce the same keys. The question must not gain
 * saved paths in between, or those keys shift.
 */
package com.norrolio.testamcatlib.model;

import android.content.Context;

import com.norrolio.commonslib.utils.Utility;
import com.norrolio.testamcatlib.database.McqQuestionDBHelper;

import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class QuestionAssetObject {

    // very important it should be in order,as if we get these numbers then we get the question which needs to be updated.
    public static final int OPTION_A = 0;   //A
    public static final int OPTION_B = 1;   //B
    public static final int OPTION_C = 2;  //C
    public static final int OPTION_D = 3;  //D
    public static final int OPTION_E = 4;  //E

    // very important it should be in order,as if we get these numbers then we get the question which needs to be updated.
    public static final int STATEMENT = 10;  // 10
    /**
     * STATEMENT and PASSAGE must equal the starting values the constructor gives statementPosition
     * and passagePosition (10 and 20), because getUpdatedQuestion counts from these constants
     * while addStatement and addPassage count from those fields.
     */
    public static final int PASSAGE = 20;    // 20

    /**
     * One entry per image still to download, keyed by slot; a second addData with the same key
     * replaces the earlier entry.
     */
    private HashMap<Integer, DataObject> dataMap = new HashMap<>();
    private int sid;
    private boolean isDownloadFailed;
    /**
     * Next key addStatement will use; it starts at 10 and grows by one per call, so statement keys
     * run 10, 11, 12 and so on.
     */
    private int statementPosition;
    /**
     * Next key addPassage will use, counting 20, 21, 22 in the same way.
     */
    private int passagePosition;

    public QuestionAssetObject(int sid) {
        this.sid = sid;
        statementPosition = 10;
        passagePosition = 20;
    }

    public HashMap<Integer, DataObject> getDataMap() {
        return dataMap;
    }

    /**
     * Creates a fresh DataObject holding only the URL; its path and its failed and retried flags
     * start unset.
     */
    public void addData(int position, String url) {
        DataObject obj = new DataObject();
        obj.setUrl(url);
        dataMap.put(position, obj);
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    /**
     * Example: three statement images added in turn get keys 10, 11 and 12.
     */
    public void addStatement(String url) {
        addData(statementPosition, url);
        statementPosition++;
    }

    public void addPassage(String url) {
        addData(passagePosition, url);
        passagePosition++;
    }

    /**
     * Returns null while no path has been stored for that entry, and throws NullPointerException
     * if no entry exists under the key.
     */
    public String getDataFilePath(int key) {
        return dataMap.get(key).getDownloadedFilePath();
    }

    public boolean isDownloadFailed() {
        return isDownloadFailed;
    }

    public void setDownloadFailed(boolean downloadFailed) {
        isDownloadFailed = downloadFailed;
    }

    /**
     * Download state of a single image; it is an inner class so it can set the parent's failed
     * flag.
     */
    public class DataObject {
        /**
         * Result for this one image; the parent flag is recomputed from all of these each time
         * setFailed runs.
         */
        private boolean failed;
        /**
         * Only stored and read back here.
         */
        private boolean retried;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        String url;
        String downloadedFilePath;

        public String getDownloadedFilePath() {
            return downloadedFilePath;
        }

        public void setDownloadedFilePath(String downloadedFilePath) {
            this.downloadedFilePath = downloadedFilePath;
        }

        public void setRetried(boolean retried) {
            this.retried = retried;
        }

        public boolean isRetried() {
            return retried;
        }

        /**
         * Every call also sets the parent's isDownloadFailed, true while any image has failed.
         */
        public void setFailed(boolean failed) {
            // Example: entries at keys 0 and 10, with key 0 already failed. Calling
            // setFailed(false) on key 10 still leaves the parent flag true because the loop finds
            // key 0's flag; the parent turns false only once every entry is cleared.
            this.failed = failed;
            boolean anyFailed = failed;
            for (DataObject dataObject : dataMap.values()) {
                anyFailed |= dataObject.failed;
            }
            setDownloadFailed(anyFailed);
        }

        public boolean isFailed() {
            return failed;
        }
    }

    /*
        * @Return should return empty list and not null*/
    public static Deque<QuestionAssetObject> getQuestionsWithAssets(Context context, ArrayList<Question> questionList) {
        // Questions are added in input order; an empty input list gives an empty deque.
        Deque<QuestionAssetObject> list = new LinkedList<>();

        for (Question question : questionList) {
            // Becomes true once any slot of this question is queued, and decides whether the
            // object is kept.
            boolean isValidSidHashMap = false;
            QuestionAssetObject obj = new QuestionAssetObject(question.getSid());

            // option A
            if (question.getOptionA() != null) {
                // Only entries whose type is exactly IMAGE are queued; the check is case-sensitive
                // and a null type never matches.
                if ("IMAGE".equals(question.getOptionA().getType())) {
                    // images that already have a saved path are not downloaded again
                    if (Utility.isNullOrEmpty(question.getOptionA().getImageSavedPath())) {
                        // The option's data string becomes the URL stored in the entry.
                        obj.addData(QuestionAssetObject.OPTION_A, question.getOptionA().getData());
                        isValidSidHashMap = true;
                    }
                }
            }

            // option B
            if (question.getOptionB() != null) {
                if ("IMAGE".equals(question.getOptionB().getType())) {
                    if (Utility.isNullOrEmpty(question.getOptionB().getImageSavedPath())) {
                        obj.addData(QuestionAssetObject.OPTION_B, question.getOptionB().getData());
                        isValidSidHashMap = true;
                    }
                }
            }

            // option C
            if (question.getOptionC() != null) {
                if ("IMAGE".equals(question.getOptionC().getType())) {
                    if (Utility.isNullOrEmpty(question.getOptionC().getImageSavedPath())) {
                        obj.addData(QuestionAssetObject.OPTION_C, question.getOptionC().getData());
                        isValidSidHashMap = true;
                    }
                }
            }

            // option D
            if (question.getOptionD() != null) {
                if ("IMAGE".equals(question.getOptionD().getType())) {
                    if (Utility.isNullOrEmpty(question.getOptionD().getImageSavedPath())) {
                        obj.addData(QuestionAssetObject.OPTION_D, question.getOptionD().getData());
                        isValidSidHashMap = true;
                    }
                }
            }

            // option E
            if (question.getOptionE() != null) {
                if ("IMAGE".equals(question.getOptionE().getType())) {
                    if (Utility.isNullOrEmpty(question.getOptionE().getImageSavedPath())) {
                        obj.addData(QuestionAssetObject.OPTION_E, question.getOptionE().getData());
                        isValidSidHashMap = true;
                    }
                }
            }

            // statement
            if (question.getQuestionStatement() != null) {
                // Each IMAGE entry without a saved path takes the next statement key, so the n-th
                // such entry, counting from 0, lands at key 10 + n; text entries use no key.
                List<TagData> statement = question.getQuestionStatement();
                for (TagData data : statement) {
                    if ("IMAGE".equals(data.getType())) {
                        if (Utility.isNullOrEmpty(data.getImageSavedPath())) {
                            obj.addStatement(data.getData());
                            isValidSidHashMap = true;
                        }
                    }
                }
            }
            // Passage
            if (question.getPassage() != null) {
                List<TagData> passage = question.getPassage();
                // Passage images follow the same rule from 20, landing at key 20 + n.
                for (TagData data : passage) {
                    if ("IMAGE".equals(data.getType())) {
                        if (Utility.isNullOrEmpty(data.getImageSavedPath())) {
                            obj.addPassage(data.getData());
                            isValidSidHashMap = true;
                        }
                    }
                }
            }
            // A question with nothing to download is left out of the deque, and its download
            // status is set to 2 in the database instead.
            if (isValidSidHashMap)
                list.add(obj);
            else {
                McqQuestionDBHelper.updateDownLoadStatus(context, question.getSid(), 2);
            }

        }
        return list;
    }


    /**
     * Runs the same scan as getQuestionsWithAssets for a single question. When nothing is left to
     * download, it returns null after setting the download status to 2.
     */
    public static QuestionAssetObject getQuestionWithAssets(Context context, Question question) {
        boolean isValidSidHashMap = false;
        QuestionAssetObject obj = new QuestionAssetObject(question.getSid());

        // option A
        if (question.getOptionA() != null) {
            if ("IMAGE".equals(question.getOptionA().getType())) {
                // images that already have a saved path are not downloaded again
                if (Utility.isNullOrEmpty(question.getOptionA().getImageSavedPath())) {
                    obj.addData(QuestionAssetObject.OPTION_A, question.getOptionA().getData());
                    isValidSidHashMap = true;
                }
            }
        }

        // option B
        if (question.getOptionB() != null) {
            if ("IMAGE".equals(question.getOptionB().getType())) {
                if (Utility.isNullOrEmpty(question.getOptionB().getImageSavedPath())) {
                    obj.addData(QuestionAssetObject.OPTION_B, question.getOptionB().getData());
                    isValidSidHashMap = true;
                }
            }
        }

        // option C
        if (question.getOptionC() != null) {
            if ("IMAGE".equals(question.getOptionC().getType())) {
                if (Utility.isNullOrEmpty(question.getOptionC().getImageSavedPath())) {
                    obj.addData(QuestionAssetObject.OPTION_C, question.getOptionC().getData());
                    isValidSidHashMap = true;
                }
            }
        }

        // option D
        if (question.getOptionD() != null) {
            if ("IMAGE".equals(question.getOptionD().getType())) {
                if (Utility.isNullOrEmpty(question.getOptionD().getImageSavedPath())) {
                    obj.addData(QuestionAssetObject.OPTION_D, question.getOptionD().getData());
                    isValidSidHashMap = true;
                }
            }
        }

        // option E
        if (question.getOptionE() != null) {
            if ("IMAGE".equals(question.getOptionE().getType())) {
                if (Utility.isNullOrEmpty(question.getOptionE().getImageSavedPath())) {
                    obj.addData(QuestionAssetObject.OPTION_E, question.getOptionE().getData());
                    isValidSidHashMap = true;
                }
            }
        }

        // statement
        if (question.getQuestionStatement() != null) {
            List<TagData> statement = question.getQuestionStatement();
            for (TagData data : statement) {
                if ("IMAGE".equals(data.getType())) {
                    if (Utility.isNullOrEmpty(data.getImageSavedPath())) {
                        obj.addStatement(data.getData());
                        isValidSidHashMap = true;
                    }
                }
            }
        }
        // Passage
        if (question.getPassage() != null) {
            List<TagData> passage = question.getPassage();
            for (TagData data : passage) {
                if ("IMAGE".equals(data.getType())) {
                    if (Utility.isNullOrEmpty(data.getImageSavedPath())) {
                        obj.addPassage(data.getData());
                        isValidSidHashMap = true;
                    }
                }
            }
        }
        if (isValidSidHashMap)
            return obj;
        else {
            McqQuestionDBHelper.updateDownLoadStatus(context, question.getSid(), 2);
            return null;
        }
    }


    /**
     * Writes each downloaded path back into the question in place and returns the same Question
     * instance. It applies the same filter as the collectors, so obj must have been built from
     * this question in its current state. An option that passes the filter but has no entry in obj
     * makes getDataFilePath throw.
     */
    public static Question getUpdatedQuestion(Question question, QuestionAssetObject obj) {
        // option A
        if (question.getOptionA() != null) {
            // Like the collecting methods, options that already have a saved path are skipped.
            if ("IMAGE".equals(question.getOptionA().getType()) && Utility.isNullOrEmpty(question.getOptionA().getImageSavedPath())) {
                // The TagData is changed in place, and the object set back on the question is the
                // same one.
                TagData optionA = question.getOptionA();
                optionA.setImageSavedPath(obj.getDataFilePath(OPTION_A));
                question.setOptionA(optionA);
            }
        }

        // option B
        if (question.getOptionB() != null) {
            if ("IMAGE".equals(question.getOptionB().getType()) && Utility.isNullOrEmpty(question.getOptionB().getImageSavedPath())) {
                TagData optionB = question.getOptionB();
                optionB.setImageSavedPath(obj.getDataFilePath(OPTION_B));
                question.setOptionB(optionB);
            }
        }

        // option C
        if (question.getOptionC() != null) {
            if ("IMAGE".equals(question.getOptionC().getType()) && Utility.isNullOrEmpty(question.getOptionC().getImageSavedPath())) {
                TagData optionC = question.getOptionC();
                optionC.setImageSavedPath(obj.getDataFilePath(QuestionAssetObject.OPTION_C));
                question.setOptionC(optionC);
            }
        }

        // option D
        if (question.getOptionD() != null) {
            if ("IMAGE".equals(question.getOptionD().getType()) && Utility.isNullOrEmpty(question.getOptionD().getImageSavedPath())) {
                TagData optionD = question.getOptionD();
                optionD.setImageSavedPath(obj.getDataFilePath(QuestionAssetObject.OPTION_D));
                question.setOptionD(optionD);
            }
        }

        // option E
        if (question.getOptionE() != null) {
            if ("IMAGE".equals(question.getOptionE().getType()) && Utility.isNullOrEmpty(question.getOptionE().getImageSavedPath())) {
                TagData optionE = question.getOptionE();
                optionE.setImageSavedPath(obj.getDataFilePath(QuestionAssetObject.OPTION_E));
                question.setOptionE(optionE);
            }
        }

        // statement
        if (question.getQuestionStatement() != null) {
            List<TagData> statement = question.getQuestionStatement();
            // Counts up from 10 over IMAGE entries without a saved path, so the keys match
            // addStatement's.
            int temp = QuestionAssetObject.STATEMENT;

            // The statement is rebuilt into a new ArrayList holding the same TagData objects in
            // the same order, text entries included.
            ArrayList<TagData> data = new ArrayList<>();

            for (TagData s : statement) {
                if ("IMAGE".equals(s.getType()) && Utility.isNullOrEmpty(s.getImageSavedPath())) {
                    // Example: entries [TEXT, IMAGE, IMAGE] read keys 10 and 11. The TEXT entry
                    // leaves the counter unchanged, just as addStatement was called only for
                    // qualifying images.
                    s.setImageSavedPath(obj.getDataFilePath(temp));
                    temp++;
                }
                data.add(s);
            }
            question.setQuestionStatement(data);


        }
        // Passage
        if (question.getPassage() != null) {
            List<TagData> passage = question.getPassage();
            // Passage keys restart at 20, however many statement keys were used.
            int temp = QuestionAssetObject.PASSAGE;

            ArrayList<TagData> data = new ArrayList<>();

            for (TagData p : passage) {
                if ("IMAGE".equals(p.getType()) && Utility.isNullOrEmpty(p.getImageSavedPath())) {
                    p.setImageSavedPath(obj.getDataFilePath(temp));
                    temp++;
                }
                data.add(p);
            }
            question.setPassage(data);

        }

        return question;
    }
}
