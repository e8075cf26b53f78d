/*
 * Holds the settings of one test module, built from server JSON by parseModuleInfo, passed between
 * Android components as a Parcelable, and ordered by module id. parseModuleInfo reads each JSON
 * key into a setter, turning integer flags into booleans and minutes into seconds, then calls
 * BaseModel.checkRequired before returning. getModuleInfoMap runs that parser on every value of a
 * keyed JSON object. binarySearch sorts a copy of a list through compareTo, and updateModuleStatus
 * rewrites the status of each module in a list from a saved resume record. writeToParcel and the
 * Parcel constructor must keep the same field order and types.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.TestStatus;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Natural order is ascending moduleId, which binarySearch relies on when it sorts its copy; most
 * fields are plain state filled either by the parser or by callers through setters.
 */
public class ModuleInfo implements Comparable<ModuleInfo>, Parcelable
{

    /**
     * Passed by getModuleInfoMap as the moduleDetailType of every module it parses, so it ends up
     * in localModuleType.
     */
    public static final int		TYPE_CHOSEN_MODULE		= 2;
    public static final int		TYPE_SVAR_MODULE		= 3;

    public static final int CNX_FREE_SPEECH_MODULE_ID = 6558;
    /**
     * Starts true for objects built with the int constructor; a copy made from a Parcel takes
     * whatever byte was written.
     */
    private boolean showVideoInstruction = true;

    @Required
    private String				moduleName;
    @Required
    private int					moduleId;
    private String				description;
    private boolean				hasModuleTimer;
    @Required
    private int					questionCount;
    @Required
    private boolean				isBilingual;
    /**
     * Holds seconds when set by parseModuleInfo, so a server value of 45 is stored as 2700.
     */
    @Required
    private int						totalTime;
    @Required
    private ModuleClass			moduleClass;

    private int                 preloadQuestionIndex;
    /**
     * Kept as the raw string from the JSON; it is never converted to a number in this class.
     */
    private String				minQuestionsToAttempt;
    private boolean				isAdaptive;
    private int					numberDataQues;
    private boolean				hasModuleLanguages;
    private boolean				isMultilingual;
    private ArrayList<String>	allowedLanguage;
    private String				defaultLanguage;
    private boolean				hasModuleDirection;
    private boolean				isModulePreloadable;
    private String				directions;
    private String				textEndOfScreen;
    private String				timeEndOfScreen;
    /**
     * Set from the constructor argument, so modules coming from getModuleInfoMap carry
     * TYPE_CHOSEN_MODULE here.
     */
    private int					localModuleType;
    private boolean				isChecked;
    private boolean				isRecommended;
    /**
     * Starts as ModuleStatus.getInstance(-1) from the int constructor and is rewritten in bulk by
     * updateModuleStatus.
     */
    private ModuleStatus		moduleStatus;
    /**
     * Stays null when programmingLanguages is null, empty or fails to parse.
     */
    private AutomataProgramLang	automataProgramLang;
    private int					posInTest;
    private long				pid;
    private boolean				hasDemoPage;
    private boolean				isPreloadIndexUpdated;
    private String clientAdditionalProperties;
    private int mobileUIVersion;
    private boolean hasBidirectionalFlow;

    public boolean hasBidirectionalFlow() {
        return hasBidirectionalFlow;
    }

    public void setHasBidirectionalFlow(boolean hasBidirectionalFlow) {
        this.hasBidirectionalFlow = hasBidirectionalFlow;
    }

    public int getMobileUIVersion() {
        return mobileUIVersion;
    }

    public void setMobileUIVersion(int mobileUIVersion) {
        this.mobileUIVersion = mobileUIVersion;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on only one side shifts every later read and gives wrong values.
     */
    protected ModuleInfo(Parcel in) {
        moduleName = in.readString();
        moduleId = in.readInt();
        description = in.readString();
        questionCount = in.readInt();

        // Read as an int, not a byte, because writeToParcel stores this flag with writeInt; any
        // value of 1 or more counts as true.
        hasModuleDirection = in.readInt() >= 1;
        minQuestionsToAttempt = in.readString();
        isAdaptive = in.readByte() != 0;
        isBilingual = in.readByte() != 0;
        // Each nested Parcelable is read with its own class's loader so Android can find its
        // CREATOR.
        moduleClass = in.readParcelable(ModuleClass.class.getClassLoader());
        numberDataQues = in.readInt();
        totalTime = in.readInt();
        hasModuleLanguages = in.readByte() != 0;
        allowedLanguage = in.createStringArrayList();
        defaultLanguage = in.readString();
        directions = in.readString();
        textEndOfScreen = in.readString();
        timeEndOfScreen = in.readString();
        hasDemoPage = in.readByte() != 0;
        localModuleType = in.readInt();
        isChecked = in.readByte() != 0;
        isRecommended = in.readByte() != 0;
        moduleStatus = in.readParcelable(ModuleStatus.class.getClassLoader());
        automataProgramLang = in.readParcelable(AutomataProgramLang.class.getClassLoader());
        posInTest = in.readInt();
        pid = in.readLong();

        // Fields from here on follow pid in both this constructor and writeToParcel, keeping the
        // two lists aligned one for one.
        isModulePreloadable = in.readByte() != 0;
        isPreloadIndexUpdated = in.readByte() != 0;
        hasModuleTimer = in.readByte() != 0;
        showVideoInstruction = in.readByte() != 0;
        this.clientAdditionalProperties = in.readString();
        this.mobileUIVersion = in.readInt();
        this.isMultilingual = in.readByte() != 0;
        this.hasBidirectionalFlow = in.readByte() != 0;
    }

    /**
     * Leaves every field at its Java default except localModuleType, moduleStatus, which becomes
     * ModuleStatus.getInstance(-1), and showVideoInstruction, which its initializer makes true.
     */
    public ModuleInfo(int localModuleType)
    {
        this.localModuleType = localModuleType;
        this.moduleStatus = ModuleStatus.getInstance(-1);
    }

    /**
     * Builds a ModuleInfo from one module's JSON and stores moduleDetailType as localModuleType. A
     * null module raises JSONException instead of returning null, and JSON errors outside
     * programmingLanguages go to the caller. Integer flags become true only when equal to 1,
     * except hasModuleDirection, where 2 or more is also true.
     */
    public static ModuleInfo parseModuleInfo(CustomJsonObject module, int moduleDetailType) throws JSONException,
            CriticalValueInvalidException
    {
        if (module != null)
        {
            ModuleInfo moduleInfo = new ModuleInfo(moduleDetailType);

            moduleInfo.setModuleId(module.getInt("moduleId"));
            moduleInfo.setModuleName(module.getString("moduleName"));
            moduleInfo.setDescription(module.getString("moduleDescription"));
            moduleInfo.setHasModuleTimer(module.getInt("hasModuleTimer") == 1);
            moduleInfo.setQuestionCount(module.getInt("questionCount"));
            // programmingLanguages holds nested JSON as a string and is parsed only when
            // non-empty; a JSONException there is logged and swallowed, so the rest of the module
            // still loads with automataProgramLang left null.
            String jsonString = module.getString("programmingLanguages");
            if(jsonString != null && jsonString.length() > 0)
            {
                AMLog.d("monitor inside Module data check");
                try {
                    moduleInfo.setAutomataProgramLang(AutomataProgramLang.parseModuleProgLang(new CustomJsonObject(jsonString)));
                } catch (JSONException e) {
                    AMLog.e(e);
                }
            }
            moduleInfo.setMobileUIVersion(module.getInt("mobileUIVersion"));
            moduleInfo.setMinQuestionsToAttempt(module.getString("minQuestionsToAttempt"));
            moduleInfo.setAdaptive(module.getInt("isAdaptive") == 1);

            // Uses >= 1 rather than == 1, so a value of 2 gives true here while the same value for
            // isAdaptive gives false.
            moduleInfo.setHasModuleDirection((module.getInt("hasModuleDirection")) >= 1 ? true : false);
            moduleInfo.setBilingual(module.getInt("isBilingual") == 1);
            moduleInfo.setModulePreloadable((module.getInt("isModulePreloadable")) == 1);
            moduleInfo.setModuleClass(ModuleClass.getInstance(module.getInt("moduleClass")));
            moduleInfo.setNumberDataQues(module.getInt("numberDataQues"));
            // server sends minutes, stored as seconds
            moduleInfo.setTotalTime(module.getInt("totalTime") * 60);
            // moduleLanguages is itself a JSON string holding allowedLanguage, a JSON array
            // string, and defaultLanguage; a null value turns language support off and clears both
            // fields.
            String moduleLanguageStr = module.getString("moduleLanguages");

            if(moduleLanguageStr!=null)
            {
                CustomJsonObject moduleLanguageObj=new CustomJsonObject(moduleLanguageStr);

                // Set to true as soon as the outer string is present, even if allowedLanguage
                // later turns out to be null.
                moduleInfo.setHasModuleLanguages(true);

                String allowedLanguageString = moduleLanguageObj.getString("allowedLanguage");
                String defaultLanguageString = moduleLanguageObj.getString("defaultLanguage");

                if(allowedLanguageString!=null)
                {
                    JSONArray allowedLanguageArray = new JSONArray(allowedLanguageString);

                    ArrayList<String> allowedLanguageList = new ArrayList<String>();

                    for (int i = 0; i < allowedLanguageArray.length(); i++)
                    {
                        // Each entry is cast to String, so a non-string element such as a number
                        // throws ClassCastException; for the array ["en","hi"] the list holds en
                        // then hi, in array order.
                        allowedLanguageList.add((String) allowedLanguageArray.get(i));
                    }


                    moduleInfo.setAllowedLanguage(allowedLanguageList);
                }

                // Stored even when null, and never checked against the allowed list.
                moduleInfo.setDefaultLanguage(defaultLanguageString);
            }
            else
            {
                moduleInfo.setHasModuleLanguages(false);
                moduleInfo.setAllowedLanguage(null);
                moduleInfo.setDefaultLanguage(null);
            }

            moduleInfo.setDirections(module.getString("directions"));
            moduleInfo.setTextEndOfScreen(module.getString("textEndOfScreen"));
            moduleInfo.setTimeEndOfScreen(module.getString("timeEndOfScreen"));

            moduleInfo.setClientAdditionalProperties(module.getString("clientAdditionalProperties"));
            moduleInfo.setMultilingual(module.getInt("isMultilingual") == 1);
            moduleInfo.setHasBidirectionalFlow(module.getInt("hasBidirectionalFlow") == 1);
            // Called last so the check sees every parsed value; if it throws, no object is
            // returned.
            BaseModel.checkRequired(moduleInfo);
            return moduleInfo;
        }
        else
        {
            throw new JSONException("jsonObject param is null");
        }
    }

    public String getClientAdditionalProperties() {
        return clientAdditionalProperties;
    }

    public void setClientAdditionalProperties(String clientAdditionalProperties) {
        this.clientAdditionalProperties = clientAdditionalProperties;
    }

    public AutomataProgramLang getAutomataProgramLang() {
        return this.automataProgramLang;
    }
    public void setAutomataProgramLang(AutomataProgramLang automataProgramLang) {
        this.automataProgramLang = automataProgramLang;
    }
    public boolean isRecommended() {
        return isRecommended;
    }
    public void setRecommended(boolean isRecommended) {
        this.isRecommended = isRecommended;
    }
    /**
     * Writes fields in the order the Parcel constructor reads them; booleans go out as single
     * bytes except hasModuleDirection, which is written as an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleName);
        dest.writeInt(moduleId);
        dest.writeString(description);
        dest.writeInt(questionCount);
        dest.writeInt(hasModuleDirection ? 1:0);
        dest.writeString(minQuestionsToAttempt);
        dest.writeByte((byte) (isAdaptive ? 1 : 0));
        dest.writeByte((byte) (isBilingual ? 1 : 0));
        // moduleClass, moduleStatus and automataProgramLang may be null, and writeParcelable
        // records null so the reader gets null back.
        dest.writeParcelable(moduleClass, flags);
        dest.writeInt(numberDataQues);
        dest.writeInt(totalTime);
        dest.writeByte((byte) (hasModuleLanguages ? 1 : 0));
        dest.writeStringList(allowedLanguage);
        dest.writeString(defaultLanguage);
        dest.writeString(directions);
        dest.writeString(textEndOfScreen);
        dest.writeString(timeEndOfScreen);
        dest.writeByte((byte) (hasDemoPage ? 1 : 0));
        dest.writeInt(localModuleType);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isRecommended ? 1 : 0));
        dest.writeParcelable(moduleStatus, flags);
        dest.writeParcelable(automataProgramLang, flags);
        dest.writeInt(posInTest);
        dest.writeLong(pid);
        dest.writeByte((byte) (isModulePreloadable ? 1 : 0));
        dest.writeByte((byte) (isPreloadIndexUpdated ? 1 : 0));
        dest.writeByte((byte) (hasModuleTimer ? 1 : 0));
        dest.writeByte((byte) (showVideoInstruction ? 1 : 0));
        dest.writeString(this.clientAdditionalProperties);
        dest.writeInt(this.mobileUIVersion);
        dest.writeByte((byte) (this.isMultilingual ? 1 : 0));
        dest.writeByte((byte) (this.hasBidirectionalFlow ? 1 : 0));
    }

    /**
     * No file descriptors are written, so the contents flag is 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild single instances through the Parcel constructor and allocate typed
     * arrays of them.
     */
    public static final Creator<ModuleInfo> CREATOR = new Creator<ModuleInfo>() {
        @Override
        public ModuleInfo createFromParcel(Parcel in) {
            return new ModuleInfo(in);
        }

        @Override
        public ModuleInfo[] newArray(int size) {
            return new ModuleInfo[size];
        }
    };

    /**
     * Parses every value of a JSON object whose values are module JSON strings, tagging each one
     * with TYPE_CHOSEN_MODULE. Returns null when moduleDetails or its names array is null. A
     * JSONException stops the loop and is printed, so the returned list holds only the modules
     * parsed before the failure; CriticalValueInvalidException is not caught and reaches the
     * caller.
     */
    public static ArrayList<ModuleInfo> getModuleInfoMap(CustomJsonObject moduleDetails) throws CriticalValueInvalidException
    {
        ArrayList<ModuleInfo> moduleInfoList = null;

        if (moduleDetails != null)
        {
            // The keys are used only to fetch each value; the key text itself is not stored on any
            // module.
            JSONArray ids = moduleDetails.names();
            if (ids != null)
            {
                try
                {
                    moduleInfoList = new ArrayList<ModuleInfo>();

                    String tempJsonString;

                    for (int i = 0; i < ids.length(); i++)
                    {
                        // Each value is fetched as a string and parsed again into its own
                        // CustomJsonObject before parseModuleInfo sees it.
                        tempJsonString = moduleDetails.getString((String) ids.get(i));
                        CustomJsonObject tempJsonObject = new CustomJsonObject(tempJsonString);

                        moduleInfoList.add(ModuleInfo.parseModuleInfo(tempJsonObject, TYPE_CHOSEN_MODULE));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

        }

        return moduleInfoList;
    }

    public String getModuleName()
    {
        return moduleName;
    }

    public void setModuleName(String moduleName)
    {
        this.moduleName = moduleName;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean getHasModuleTimer()
    {
        return hasModuleTimer;
    }

    public void setHasModuleTimer(boolean hasModuleTimer)
    {
        this.hasModuleTimer = hasModuleTimer;
    }

    public int getQuestionCount()
    {
        return questionCount;
    }

    public void setQuestionCount(int questionCount)
    {
        this.questionCount = questionCount;
    }

    public String getMinQuestionsToAttempt()
    {
        return minQuestionsToAttempt;
    }

    public void setMinQuestionsToAttempt(String minQuestionsToAttempt)
    {
        this.minQuestionsToAttempt = minQuestionsToAttempt;
    }

    public boolean isAdaptive()
    {
        return isAdaptive;
    }

    public void setAdaptive(boolean isAdaptive)
    {
        this.isAdaptive = isAdaptive;
    }

    public boolean isBilingual()
    {
        return isBilingual;
    }

    public void setBilingual(boolean isBilingual)
    {
        this.isBilingual = isBilingual;
    }

    public ModuleClass getModuleClass()
    {
        return moduleClass;
    }

    public void setModuleClass(ModuleClass moduleClass)
    {
        this.moduleClass = moduleClass;
    }

    public int getNumberDataQues()
    {
        return numberDataQues;
    }

    public void setNumberDataQues(int numberDataQues)
    {
        this.numberDataQues = numberDataQues;
    }

    public int getTotalTime()
    {
        return totalTime;
    }

    public void setTotalTime(int totalTime)
    {
        this.totalTime = totalTime;
    }

    public boolean isHasModuleLanguages()
    {
        return hasModuleLanguages;
    }

    public void setHasModuleLanguages(boolean hasModuleLanguages)
    {
        this.hasModuleLanguages = hasModuleLanguages;
    }

    public boolean isHasModuleDirection()
    {
        return hasModuleDirection;
    }

    public void setHasModuleDirection(boolean hasModuleDirection)
    {
        this.hasModuleDirection = hasModuleDirection;
    }
    
    public ArrayList<String> getAllowedLanguage()
    {
        return allowedLanguage;
    }

    public void setAllowedLanguage(ArrayList<String> allowedLanguage)
    {
        this.allowedLanguage = allowedLanguage;
    }

    public String getDefaultLanguage()
    {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage)
    {
        this.defaultLanguage = defaultLanguage;
    }

    public String getDirections()
    {
        return directions;
    }

    public void setDirections(String directions)
    {
        this.directions = directions;
    }

    public String getTextEndOfScreen()
    {
        return textEndOfScreen;
    }

    public void setTextEndOfScreen(String textEndOfScreen)
    {
        this.textEndOfScreen = textEndOfScreen;
    }

    public String getTimeEndOfScreen()
    {
        return timeEndOfScreen;
    }

    public void setTimeEndOfScreen(String timeEndOfScreen)
    {
        this.timeEndOfScreen = timeEndOfScreen;
    }
    
    /**
     * Compares ids with < and == instead of subtracting them, so ids far apart, such as
     * Integer.MIN_VALUE and 1, cannot overflow into the wrong sign; equal ids give 0.
     */
    public int compareTo(ModuleInfo another)
    {
        return ((this.getModuleId() < another.getModuleId()) ? -1 :
                (this.getModuleId() == another.getModuleId()) ? 0 : 1);
    }

    public ModuleStatus getModuleStatus()
    {
        return moduleStatus;
    }

    public void setModuleStatus(ModuleStatus moduleStatus)
    {
        this.moduleStatus = moduleStatus;
    }

    public boolean isMultilingual() {
        return isMultilingual;
    }

    public void setMultilingual(boolean multilingual) {
        isMultilingual = multilingual;
    }

    // Searches a sorted copy by module id; the returned index refers to that sorted copy.
    public static int binarySearch(ArrayList<ModuleInfo> moduleInfoList, int moduleId)
    {
        // Copying leaves the caller's list in its own order while the copy is sorted ascending by
        // moduleId.
        ArrayList<ModuleInfo> tempList = new ArrayList<>(moduleInfoList);
        Collections.sort(tempList);

        int start = 0;
        int end = tempList.size() - 1;
        int mid;

        while (start <= end)
        {
            // Taking start plus half the gap avoids the int overflow that start + end could reach.
            // For ids 3, 7, 9 and a search for 9: mid 1 holds 7, start becomes 2, mid 2 holds 9,
            // and 2 is returned.
            mid = ((end - start) / 2) + start;

            if (tempList.get(mid).getModuleId() == moduleId)
            {
                return mid;
            }
            else if (tempList.get(mid).getModuleId() < moduleId)
            {
                start = mid + 1;
            }
            else
            {
                end = mid - 1;
            }
        }

        // Reached when the id is absent, or at once for an empty list, where end starts at -1 and
        // the loop never runs.
        return -1;
    }
    
    /**
     * Applies a saved resume record to a list of modules; savedResumeStatus is dereferenced first,
     * so it may not be null. With test status TestStatus.getInstance(1) and ids 10, 20, 30 where
     * the saved id is 20, the statuses become 6, the saved module status, then -1; if no id
     * matches, every module gets -1. With TestStatus.getInstance(0) only the first module changes,
     * and any other test status leaves the list as it was.
     */
    public static void updateModuleStatus(ArrayList<ModuleInfo> moduleInfoList, ResumeStatus savedResumeStatus,
                                          ModuleStatus lastTestModuleStatus) {
        if (savedResumeStatus.getTestStatus().getStatus() == TestStatus.getInstance(1).getStatus()) {
            if (moduleInfoList != null && moduleInfoList.size() > 0) {
                int recentModulePosition = -1;
                int resumedModulePosition = -1;
                // Finds the first index whose id matches the saved id, skipping null entries; the
                // loop stops as soon as resumedModulePosition is set.
                for (int j = 0; j < moduleInfoList.size() && resumedModulePosition < 0; j++) {
                    ModuleInfo candidate = moduleInfoList.get(j);
                    if (candidate != null && candidate.getModuleId() == savedResumeStatus.getModuleId()) {
                        resumedModulePosition = j;
                    }
                }
                for(int i = 0; i < moduleInfoList.size(); i++) {
                    ModuleInfo moduleData = moduleInfoList.get(i);
                    if(moduleData!=null) {
                        if (moduleData.getModuleId() == savedResumeStatus.getModuleId()) {
                            moduleData.setModuleStatus(savedResumeStatus.getModuleStatus());
                            recentModulePosition = i;
                        }
                        // recentModulePosition equals i only for a module that was just given the
                        // saved status, so that module is kept out of the overwrite below.
                        if(recentModulePosition != i) {
                            // modules before the resumed one get status 6, the rest are reset to -1
                            if ((i < resumedModulePosition) && (recentModulePosition < 0)) {
                                moduleData.setModuleStatus(ModuleStatus.getInstance(6));
                            } else {
                                moduleData.setModuleStatus(ModuleStatus.getInstance(-1));
                            }
                        }
                    }
                }
            }
        } else if (savedResumeStatus.getTestStatus().getStatus() == TestStatus.getInstance(0).getStatus()) {
            if (moduleInfoList != null && moduleInfoList.size() > 0) {
                // Only index 0 is touched; every other module keeps its current status.
                moduleInfoList.get(0).setModuleStatus(lastTestModuleStatus);
            }
        }
    }

    public boolean isChecked()
    {
        return isChecked;
    }

    public void setChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }

    public int getLocalModuleType()
    {
        return localModuleType;
    }

    public void setLocalModuleType(int localModuleType)
    {
        this.localModuleType = localModuleType;
    }

    public int getPosInTest()
    {
        return posInTest;
    }

    public void setPosInTest(int posInTest)
    {
        this.posInTest = posInTest;
    }

    /**
     * Joins Object.toString's class name and hash code with Gson's JSON of the fields, so the
     * string shows both the instance and its contents.
     */
    @Override
    public String toString(){
        Gson moduleInfo = new Gson();
        return super.toString() + moduleInfo.toJson(this);
    }
    public long getPid() {
        return pid;
    }
    public void setPid(long pid) {
        this.pid = pid;
    }
    public boolean hasDemoPage()
    {
        return hasDemoPage;
    }
    public void setHasDemoPage(boolean hasDemoPage)
    {
        this.hasDemoPage = hasDemoPage;
    }
    public boolean isModulePreloadable() {
        return isModulePreloadable;
    }
    public void setModulePreloadable(boolean isModulePreloadable) {
        this.isModulePreloadable = isModulePreloadable;
    }
    public boolean isPreloadIndexUpdated() {
        return isPreloadIndexUpdated;
    }
    public void setPreloadIndexUpdated(boolean isPreloadIndexUpdated) {
        this.isPreloadIndexUpdated = isPreloadIndexUpdated;
    }

    public boolean isShowVideoInstruction() {
        return showVideoInstruction;
    }

    public void setShowVideoInstruction(boolean showVideoInstruction) {
        this.showVideoInstruction = showVideoInstruction;
    }

    public int getPreloadQuestionIndex() {
        return preloadQuestionIndex;
    }

    public void setPreloadQuestionIndex(int preloadQuestionIndex) {
        this.preloadQuestionIndex = preloadQuestionIndex;
    }
}
