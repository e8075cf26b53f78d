/*
 * Turns preloaded animated-question JSON into SJTAnimationQuestion objects and builds download
 * descriptors for their media. bindSceneWithCharacter fills each scene's missing pose, position
 * and identity fields from the previous scene or from its character. urlCreator makes an
 * AnimDownloadHandler for the background image, the sound archive and each scene's character
 * archive, whose URL uses those scene fields. Each URL is the stored base URL, then URL_PREFIX,
 * then a relative path starting at URL_INFIX, and that relative path is also the download path. A
 * handler is dropped when CommonUtils.getFile returns non-null for its URL or when its URL already
 * appeared for that question.
 */
package com.norrolio.testamcatlib.model;

import android.content.Context;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.repository.AmcatDetailsRepository;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AnimDownloadBuilder {

    /**
     * Plain holder with a getter and setter; none of the static methods read or write it.
     */
    private Set<String> animationUrls;

    /**
     * URL_PREFIX appears only in URLs, while URL_INFIX begins both the URL tail and the relative
     * download paths.
     */
    private final static String URL_PREFIX = "/web/questions-data/";
    public static final String URL_INFIX = "animation-sjt/";

    public Set<String> getAnimationUrls() {
        return animationUrls;
    }

    public void setAnimationUrls(Set<String> animationUrls) {
        this.animationUrls = animationUrls;
    }


    /**
     * Returns null as soon as any element is not question type 152 or 189, discarding questions
     * already parsed. A JSONException or CriticalValueInvalidException is logged, and the
     * questions parsed before it are returned: with three elements where the second fails, the
     * result holds one question. An empty array gives an empty list.
     */
    public static ArrayList<SJTAnimationQuestion> parsePreLoadSJTQuestionData(String questions){

        ArrayList<SJTAnimationQuestion> preLoadSJTQuesList = new ArrayList<>();
        SJTAnimationQuestion sjtAnimationQuestion;

        try {
            JSONArray jsonArray = new JSONArray(questions);
            for (int q=0;q<jsonArray.length();q++) {
                CustomJsonObject qObject = new CustomJsonObject(jsonArray.getString(q));
                Question question = Question.parseQuestion(qObject);

                if (question.getQuestionType() == 152 ||
                        question.getQuestionType() == 189){
                    sjtAnimationQuestion = SJTAnimationQuestion.parse(question, qObject);
                }else {
                    return null;
                }

                preLoadSJTQuesList.add(sjtAnimationQuestion);
            }
        } catch (JSONException | CriticalValueInvalidException e) {
            AMLog.e("exception while parsing pre load data : "+e);
        }

        return preLoadSJTQuesList;
    }

    /**
     * Checks and records in one step: the first call for a URL adds it and returns false, and
     * every later call with the same URL returns true.
     */
    private static boolean isDuplicateUrl(Set<String> allUrls, String url) {
        if(allUrls.contains(url)) {
            return true;
        }
        allUrls.add(url);
        return false;
    }



    /**
     * allUrls is local, so duplicates are caught only within this one question: two scenes with
     * the same character, orientation, expression and action yield one character handler.
     * Background comes first, then sound, then scenes in list order, so the earlier handler wins
     * when URLs match. A null scene list skips the character handlers.
     */
    public static Set<AnimDownloadHandler> urlCreator(SJTAnimationQuestion sjtAnimationQuestion, Context context) {
        Set<AnimDownloadHandler> animDownloadHandlerSet = new HashSet<>();
        Set<String> allUrls = new HashSet<>();

        AnimDownloadHandler downloadHandler = buildBackgroundFilesUrl(sjtAnimationQuestion, context);
        if (downloadHandler != null && !isDuplicateUrl(allUrls, downloadHandler.getUrl())) {
            animDownloadHandlerSet.add(downloadHandler);
        }

        downloadHandler = buildSoundFileUrl(sjtAnimationQuestion, context);
        if (downloadHandler != null && !isDuplicateUrl(allUrls, downloadHandler.getUrl())) {
            animDownloadHandlerSet.add(downloadHandler);
        }

        if (sjtAnimationQuestion.getScenesList()!=null){
            ArrayList<SJTAnimationScene> sjtAnimationSceneArrayList = sjtAnimationQuestion.getScenesList();
            for (int sc=0;sc<sjtAnimationSceneArrayList.size();sc++){
                downloadHandler = buildAnimationCharacterUrl(sjtAnimationSceneArrayList.get(sc), context);

                if (downloadHandler != null) {
                    // Character handlers get the question id here, because
                    // buildAnimationCharacterUrl does not set it.
                    downloadHandler.setQuestionId(sjtAnimationQuestion.getQuestionId());
                    if(!isDuplicateUrl(allUrls, downloadHandler.getUrl()))
                        animDownloadHandlerSet.add(downloadHandler);
                }
            }
        }

        return animDownloadHandlerSet;
    }


    /**
     * Builds base + '/web/questions-data/animation-sjt/images/backgrounds/<backgroundId>.png'. For
     * background 7 the download path is 'animation-sjt/images/backgrounds/7.png' and the file name
     * is '7.png'. Returns null when CommonUtils.getFile gives non-null for the full URL.
     */
    private static AnimDownloadHandler buildBackgroundFilesUrl(SJTAnimationQuestion sjtAnimationQuestion, Context context) {

        AnimDownloadHandler animDownloadHandler = new AnimDownloadHandler();
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(context, null));
        urlBuilder.append(URL_PREFIX);
        urlBuilder.append(URL_INFIX);
        urlBuilder.append("images");
        urlBuilder.append("/");
        urlBuilder.append("backgrounds");
        urlBuilder.append("/");
        urlBuilder.append(sjtAnimationQuestion.getBackgroundId());
        urlBuilder.append(".png");

        if (CommonUtils.getFile(urlBuilder.toString()) != null) {
            return null;
        }
        prepareDownloadData(animDownloadHandler, urlBuilder, "backgrounds", ".png", sjtAnimationQuestion.getBackgroundId() + ".png", getBackgroundFilesPath(sjtAnimationQuestion));
        animDownloadHandler.setQuestionId(sjtAnimationQuestion.getQuestionId());
        return animDownloadHandler;

    }

    /**
     * The URL segments are the scene's dbCharacterId, faceOrientation, faceExpression and action,
     * the fields bindSceneWithCharacter fills. StringBuilder writes a null String as the text
     * null, so a null field puts that word into the path. For character 3, 'left', 'smile', 'wave'
     * the path ends 'characters/3/left/smile/wave.zip' and the file name is 'wave.zip'.
     */
    private static AnimDownloadHandler buildAnimationCharacterUrl(SJTAnimationScene sjtAnimationScene, Context context){

        AnimDownloadHandler animDownloadHandler = new AnimDownloadHandler();
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(context, null));
        urlBuilder.append(URL_PREFIX);
        urlBuilder.append(URL_INFIX);
        urlBuilder.append("images");
        urlBuilder.append("/");
        urlBuilder.append("characters");
        urlBuilder.append("/");
        urlBuilder.append(sjtAnimationScene.getDbCharacterId());
        urlBuilder.append("/");
        urlBuilder.append(sjtAnimationScene.getFaceOrientation());
        urlBuilder.append("/");
        urlBuilder.append(sjtAnimationScene.getFaceExpression());
        urlBuilder.append("/");
        urlBuilder.append(sjtAnimationScene.getAction());
        urlBuilder.append(".zip");

        // prepareDownloadData returns the handler it filled, so the ternary can return it
        // directly.
        return (CommonUtils.getFile(urlBuilder.toString())!= null) ? null : (prepareDownloadData(animDownloadHandler,urlBuilder, "characters", ".zip", sjtAnimationScene.getAction() + ".zip", getAnimationScenePath(sjtAnimationScene)));
    }

    /**
     * Sound archives are keyed by question id: question 42 gives '.../animation-sjt/sounds/42.zip'
     * with file name '42.zip'.
     */
    private static AnimDownloadHandler buildSoundFileUrl(SJTAnimationQuestion sjtAnimationQuestion, Context context) {

        AnimDownloadHandler animDownloadHandler = new AnimDownloadHandler();
        StringBuilder urlBuilder = new StringBuilder();

        urlBuilder.append(AmcatDetailsRepository.fetchAmcatBaseUrlFromDb(context, null));
        urlBuilder.append(URL_PREFIX);
        urlBuilder.append(URL_INFIX);
        urlBuilder.append("sounds");
        urlBuilder.append("/");
        urlBuilder.append(sjtAnimationQuestion.getQuestionId());
        urlBuilder.append(".zip");

        if (CommonUtils.getFile(urlBuilder.toString()) != null) {
            return null;
        }
        prepareDownloadData(animDownloadHandler, urlBuilder, "sounds", ".zip", sjtAnimationQuestion.getQuestionId() + ".zip", getSoundFilePath(sjtAnimationQuestion));
        animDownloadHandler.setQuestionId(sjtAnimationQuestion.getQuestionId());
        return animDownloadHandler;
    }

    /**
     * Fills the given handler in place and returns that same instance. fileType is the folder name
     * ('backgrounds', 'characters' or 'sounds'), and fileName holds no directories.
     */
    private static AnimDownloadHandler prepareDownloadData(AnimDownloadHandler animDownloadHandler, StringBuilder url, String fileType, String fileExtention, String fileName, String downloadPath){
        animDownloadHandler.setUrl(url.toString());
        animDownloadHandler.setFileType(fileType);
        animDownloadHandler.setFileExtention(fileExtention);
        animDownloadHandler.setFileName(fileName);
        animDownloadHandler.setFileDownloadPath(downloadPath);
        return animDownloadHandler;
    }

    /**
     * The three path builders repeat the URL tails without the base URL or URL_PREFIX, so a
     * handler's download path and its URL stay in step only while each pair is changed together.
     */
    public static String getBackgroundFilesPath(SJTAnimationQuestion sjtAnimationQuestion) {
        StringBuilder pathBuilder = new StringBuilder();

        pathBuilder.append(URL_INFIX);
        pathBuilder.append("images");
        pathBuilder.append("/");
        pathBuilder.append("backgrounds");
        pathBuilder.append("/");
        pathBuilder.append(sjtAnimationQuestion.getBackgroundId());
        pathBuilder.append(".png");

        return pathBuilder.toString();
    }

    public static String getAnimationScenePath(SJTAnimationScene sjtAnimationScene) {
        StringBuilder pathBuilder = new StringBuilder();

        pathBuilder.append(URL_INFIX);
        pathBuilder.append("images");
        pathBuilder.append("/");
        pathBuilder.append("characters");
        pathBuilder.append("/");
        pathBuilder.append(sjtAnimationScene.getDbCharacterId());
        pathBuilder.append("/");
        pathBuilder.append(sjtAnimationScene.getFaceOrientation());
        pathBuilder.append("/");
        pathBuilder.append(sjtAnimationScene.getFaceExpression());
        pathBuilder.append("/");
        pathBuilder.append(sjtAnimationScene.getAction());
        pathBuilder.append(".zip");

        return pathBuilder.toString();
    }

    public static String getSoundFilePath(SJTAnimationQuestion sjtAnimationQuestion) {
        StringBuilder pathBuilder = new StringBuilder();

        pathBuilder.append(URL_INFIX);
        pathBuilder.append("sounds");
        pathBuilder.append("/");
        pathBuilder.append(sjtAnimationQuestion.getQuestionId());
        pathBuilder.append(".zip");

        return pathBuilder.toString();
    }

    /**
     * Walks the scenes in order and resolves six fields the same way: orientation, expression,
     * action, action id, X and Y. A value set on the scene wins. Otherwise, if the scene's
     * character number equals the previous scene's, the value carried from that scene is kept,
     * falling back to the character's own value only when none is carried. On a change of
     * character, the character's own value is used. Scenes are changed in place and the same
     * question is returned. Both lists must be non-null.
     */
    public static SJTAnimationQuestion bindSceneWithCharacter(SJTAnimationQuestion sjtAnimationQuestion) {

        List<SJTAnimationCharacter> sjtAnimationCharacters = sjtAnimationQuestion.getCharactersList();
        ArrayList<SJTAnimationScene> sjtAnimationScenes = sjtAnimationQuestion.getScenesList();

        // previousSceneNumber starts at 0, which no usable character number matches, so the first
        // scene takes the character's values for any field it lacks.
        int currentSceneNumber, previousSceneNumber = 0;
        SJTAnimationCharacter activeCharacter;
        String activeCharacterOrientation = null;
        String activeCharacterExpression = null;
        String activeCharacterAction = null;
        String activeCharacterActionId = null;
        String activeCharacterPosX = null;
        String activeCharacterPosY = null;

        for (int s=0;s<sjtAnimationScenes.size();s++){
            SJTAnimationScene sjtAnimationScene = sjtAnimationScenes.get(s);
            // getLocalCharacter is a 1-based index into the characters list; 0, or a number above
            // the list size, throws IndexOutOfBoundsException.
            activeCharacter = sjtAnimationCharacters.get((sjtAnimationScene.getLocalCharacter()-1));

            if (sjtAnimationScene.getFaceOrientation()!= null){
                activeCharacterOrientation = sjtAnimationScene.getFaceOrientation();
            }else {
                currentSceneNumber = sjtAnimationScene.getLocalCharacter();
                if(previousSceneNumber == currentSceneNumber){
                    if(activeCharacterOrientation == null){
                        activeCharacterOrientation = activeCharacter.getFaceOrientation();
                    }
                }else {
                    activeCharacterOrientation = activeCharacter.getFaceOrientation();
                }
            }

            if (sjtAnimationScene.getFaceExpression()!= null){
                activeCharacterExpression = sjtAnimationScene.getFaceExpression();
            }else {
                currentSceneNumber = sjtAnimationScene.getLocalCharacter();
                if(previousSceneNumber == currentSceneNumber){
                    if(activeCharacterExpression == null){
                        activeCharacterExpression = activeCharacter.getFaceExpression();
                    }
                }else {
                    activeCharacterExpression = activeCharacter.getFaceExpression();
                }
            }

            // Example: scene 1 for character 1 sets action 'wave'; scene 2 for character 1 has
            // none and keeps 'wave'; scene 3 for character 2 has none and takes character 2's own
            // action.
            if (sjtAnimationScene.getAction()!= null){
                activeCharacterAction = sjtAnimationScene.getAction();
            }else {
                currentSceneNumber = sjtAnimationScene.getLocalCharacter();
                if(previousSceneNumber == currentSceneNumber){
                    if(activeCharacterAction == null){
                        activeCharacterAction = activeCharacter.getAction();
                    }
                }else {
                    activeCharacterAction = activeCharacter.getAction();
                }
            }

            if (sjtAnimationScene.getActionId()!= null){
                activeCharacterActionId = sjtAnimationScene.getActionId();
            }else {
                currentSceneNumber = sjtAnimationScene.getLocalCharacter();
                if(previousSceneNumber == currentSceneNumber){
                    if(activeCharacterActionId == null){
                        // Character values are turned into text with String.valueOf to fit the
                        // scene's String fields.
                        activeCharacterActionId = String.valueOf(activeCharacter.getActionId());
                    }
                }else {
                    activeCharacterActionId = String.valueOf(activeCharacter.getActionId());
                }
            }

            if (sjtAnimationScene.getPosX()!= null){
                activeCharacterPosX = sjtAnimationScene.getPosX();
            }else {
                currentSceneNumber = sjtAnimationScene.getLocalCharacter();
                if(previousSceneNumber == currentSceneNumber){
                    if(activeCharacterPosX == null){
                        activeCharacterPosX = String.valueOf(activeCharacter.getPosX());
                    }
                }else {
                    activeCharacterPosX = String.valueOf(activeCharacter.getPosX());
                }
            }

            if (sjtAnimationScene.getPosY()!= null){
                activeCharacterPosY= sjtAnimationScene.getPosY();
            }else {
                currentSceneNumber = sjtAnimationScene.getLocalCharacter();
                if(previousSceneNumber == currentSceneNumber){
                    if(activeCharacterPosY == null){
                        activeCharacterPosY = String.valueOf(activeCharacter.getPosY());
                    }
                }else {
                    activeCharacterPosY = String.valueOf(activeCharacter.getPosY());
                }
            }

            sjtAnimationScene.setFaceOrientation(activeCharacterOrientation);
            sjtAnimationScene.setFaceExpression(activeCharacterExpression);
            sjtAnimationScene.setAction(activeCharacterAction);
            sjtAnimationScene.setActionId(activeCharacterActionId);
            sjtAnimationScene.setPosX(activeCharacterPosX);
            sjtAnimationScene.setPosY(activeCharacterPosY);
            // These identity fields have no carry-over: the character's values overwrite whatever
            // the scene held.
            sjtAnimationScene.setGender(activeCharacter.getGender());
            sjtAnimationScene.setAttire(activeCharacter.getAttire());
            sjtAnimationScene.setAttireId(activeCharacter.getAttireId());
            sjtAnimationScene.setAccentId(activeCharacter.getAccentId());
            sjtAnimationScene.setGenderId(activeCharacter.getGenderId());
            sjtAnimationScene.setNarrator(activeCharacter.isNarrator());
            sjtAnimationScene.setRace(activeCharacter.getRace());
            sjtAnimationScene.setRaceId(activeCharacter.getRaceId());
            sjtAnimationScene.setDbCharacterId(activeCharacter.getDbCharacterId());

            // Recorded after all six fields are resolved, so the next scene compares against this
            // scene's character.
            previousSceneNumber = sjtAnimationScene.getLocalCharacter();
            sjtAnimationScenes.set(s,sjtAnimationScene);
        }

        sjtAnimationQuestion.setScenesList(sjtAnimationScenes);

        return sjtAnimationQuestion;
    }
}
