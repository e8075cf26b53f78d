/*
 * Holds a test taker's account and test settings. parseUserDetails builds it from a server JSON
 * object, and it moves between Android components as a Parcelable. The parser fills the scalar
 * fields through setters and turns four per-module JSON sections into Integer-to-Boolean maps. It
 * derives tpodId from amcatId when tpodId is absent, then checks the @Required fields.
 * writeToParcel and the Parcel constructor must keep the same field order. Three of the maps
 * travel as a stored size field followed by key/flag pairs, so each size field has to match its
 * map; the bilingual map sends its own size, with -1 for null.
 */
package com.norrolio.testamcatlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.annotations.Required;
import com.norrolio.testamcatlib.exceptions.CriticalValueInvalidException;
import com.norrolio.testamcatlib.utils.CustomJsonObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class UserDetails implements Parcelable {
    private int pid;
    @Required
    private int companyUserId;
    private int companyId;
    private int tpodId;
    private String userName;
    private String amcatId;
    private String fullName;
    private String emailId;
    /**
     * Left null until a parse or setter fills it; the parcel encodes that null as a count of -1,
     * so a null map survives a round trip as null.
     */
    private HashMap<Integer, Boolean> bilingualModules;
    /**
     * Unlike the bilingual map, these three start empty so the Parcel constructor can put entries
     * straight into them without allocating.
     */
    private HashMap<Integer, Boolean> multilingualModules = new HashMap<>();
    private HashMap<Integer, Boolean> questionLevelModules = new HashMap<>();
    private HashMap<Integer, Boolean> modulePropertyOverrides = new HashMap<>();
    @Required
    private boolean poolData;
    private int moduleDeliveryCriteria;
    private boolean isB2C;
    private boolean showModuleOptions;
    private boolean isModuleBreakTime;
    @Required
    private int countryId;
    private boolean isResumable;
    private boolean canStartNewTest;
    private String hrsToLive;
    private long testExpiryDuration;
    private int allowedModules;
    private boolean showGrades;
    @Required
    private String tpodType;
    @Required
    private String interfaceLanguage;

    /**
     * Pair counts written to the parcel ahead of each matching map's entries. The parser sets each
     * one from its finished map's size, and replacing a map through its setter does not update
     * them.
     */
    private int multilingualSize;
    private int questionLevelSize;
    private int modulePropertyOverridesSize;

    public int getMultilingualSize() {
        return multilingualSize;
    }

    /**
     * Must equal the entry count of multilingualModules whenever the object is parceled, because
     * the reader takes this number as the count of key/flag pairs to read.
     */
    public void setMultilingualSize(int multilingualSize) {
        this.multilingualSize = multilingualSize;
    }

    public int getQuestionLevelSize() {
        return questionLevelSize;
    }

    public void setQuestionLevelSize(int questionLevelSize) {
        this.questionLevelSize = questionLevelSize;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back one for one, so
     * adding or moving a field means changing both places the same way. The flags argument is not
     * used, and each boolean goes out as one byte, 1 for true and 0 for false.
     */
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeInt(pid);
        parcel.writeInt(companyUserId);
        parcel.writeInt(companyId);
        parcel.writeInt(tpodId);
        parcel.writeString(tpodType);
        parcel.writeString(userName);
        parcel.writeString(amcatId);
        parcel.writeString(fullName);
        parcel.writeString(emailId);
        parcel.writeByte((byte) (poolData ? 1 : 0));
        parcel.writeInt(moduleDeliveryCriteria);
        parcel.writeByte((byte) (isB2C ? 1 : 0));
        parcel.writeByte((byte) (showModuleOptions ? 1 : 0));
        parcel.writeByte((byte) (isModuleBreakTime ? 1 : 0));
        parcel.writeInt(countryId);
        parcel.writeByte((byte) (isResumable ? 1 : 0));
        parcel.writeByte((byte) (canStartNewTest ? 1 : 0));
        parcel.writeString(interfaceLanguage);
        parcel.writeString(hrsToLive);
        parcel.writeLong(testExpiryDuration);
        parcel.writeInt(allowedModules);
        parcel.writeByte((byte) (showGrades ? 1 : 0));
        // The count goes out even when the map is null, and then no pairs follow. The reader takes
        // this count as the number of key/flag pairs that come next.
        parcel.writeInt(multilingualSize);
        if (multilingualModules != null) {
            Iterator iterator = multilingualModules.entrySet().iterator();
            do {
                if (!iterator.hasNext()) break;
                // Each entry becomes an int key followed by a one-byte flag; with a size of 1 and
                // the map {7=true}, the parcel gets 1, then 7, then 1.
                Map.Entry entry = (Map.Entry) iterator.next();
                parcel.writeInt((int) entry.getKey());
                parcel.writeByte((byte) ((boolean) entry.getValue() ? 1 : 0));
            } while (true);
        }
        parcel.writeInt(questionLevelSize);
        if (questionLevelModules != null) {
            Iterator iterator = questionLevelModules.entrySet().iterator();
            do {
                if (!iterator.hasNext()) break;
                Map.Entry entry = (Map.Entry) iterator.next();
                parcel.writeInt((int) entry.getKey());
                parcel.writeByte((byte) ((boolean) entry.getValue() ? 1 : 0));
            } while (true);
        }
        parcel.writeInt(modulePropertyOverridesSize);
        if (modulePropertyOverrides != null) {
            Iterator iterator = modulePropertyOverrides.entrySet().iterator();
            do {
                if (!iterator.hasNext()) break;
                Map.Entry entry = (Map.Entry) iterator.next();
                parcel.writeInt((int) entry.getKey());
                parcel.writeByte((byte) ((boolean) entry.getValue() ? 1 : 0));
            } while (true);
        }
        // Bilingual map: a count of -1 marks a null map, otherwise count-then-pairs as above.
        parcel.writeInt(bilingualModules != null ? bilingualModules.size() : -1);
        if (bilingualModules != null) {
            for (Map.Entry<Integer, Boolean> entry : bilingualModules.entrySet()) {
                parcel.writeInt(entry.getKey());
                parcel.writeByte((byte) (entry.getValue() ? 1 : 0));
            }
        }
    }

    /**
     * Android uses this to rebuild single instances and arrays when unparceling; single instances
     * go through the Parcel constructor.
     */
    public static final Creator<UserDetails> CREATOR = new Creator<UserDetails>() {
        @Override
        public UserDetails createFromParcel(Parcel in) {
            return new UserDetails(in);
        }

        @Override
        public UserDetails[] newArray(int size) {
            return new UserDetails[size];
        }
    };

    /**
     * Used by parseUserDetails; every number starts at 0, every boolean at false and every string
     * and the bilingual map at null until set.
     */
    public UserDetails() {

    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, and any flag byte other than 0
     * reads as true.
     */
    protected UserDetails(Parcel parcel) {
        pid = parcel.readInt();
        companyUserId = parcel.readInt();
        companyId = parcel.readInt();
        tpodId = parcel.readInt();
        tpodType = parcel.readString();
        userName = parcel.readString();
        amcatId = parcel.readString();
        fullName = parcel.readString();
        emailId = parcel.readString();
        poolData = parcel.readByte() != 0;
        moduleDeliveryCriteria = parcel.readInt();
        isB2C = parcel.readByte() != 0;
        showModuleOptions = parcel.readByte() != 0;
        isModuleBreakTime = parcel.readByte() != 0;
        countryId = parcel.readInt();
        isResumable = parcel.readByte() != 0;
        canStartNewTest = parcel.readByte() != 0;

        interfaceLanguage = parcel.readString();
        hrsToLive = parcel.readString();
        testExpiryDuration = parcel.readLong();
        allowedModules = parcel.readInt();
        showGrades = parcel.readByte() != 0;
        // A count of zero or below reads no pairs and leaves the field-initialized map empty.
        multilingualSize = parcel.readInt();
        for (int i = 0; i < multilingualSize; i++) {
            multilingualModules.put(parcel.readInt(), parcel.readByte() != 0);
        }
        questionLevelSize = parcel.readInt();
        for (int i = 0; i < questionLevelSize; i++) {
            questionLevelModules.put(parcel.readInt(), parcel.readByte() != 0);
        }
        modulePropertyOverridesSize = parcel.readInt();
        for (int i = 0; i < modulePropertyOverridesSize; i++) {
            modulePropertyOverrides.put(parcel.readInt(), parcel.readByte() != 0);
        }
        // Any negative count, such as the -1 written for a null map, leaves bilingualModules null,
        // while zero gives an empty map.
        int bilingualSize = parcel.readInt();
        if (bilingualSize >= 0) {
            bilingualModules = new HashMap<>();
            for (int i = 0; i < bilingualSize; i++) {
                bilingualModules.put(parcel.readInt(), parcel.readByte() != 0);
            }
        }
    }

    /**
     * Replacing the map leaves modulePropertyOverridesSize as it was, so both must be set together
     * before parceling.
     */
    public void setModulePropertyOverrides(HashMap<Integer, Boolean> modulePropertyOverrides) {
        this.modulePropertyOverrides = modulePropertyOverrides;
    }

    public boolean isCanStartNewTest() {
        return canStartNewTest;
    }

    public void setCanStartNewTest(boolean canStartNewTest) {
        this.canStartNewTest = canStartNewTest;
    }

    public int getCompanyUserId() {
        return companyUserId;
    }

    public void setCompanyUserId(int companyUserId) {
        this.companyUserId = companyUserId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getTpodId() {
        return tpodId;
    }

    public void setTpodId(int tpodId) {
        this.tpodId = tpodId;
    }

    public String getTpodType() {
        return tpodType;
    }

    public void setTpodType(String tpodType) {
        this.tpodType = tpodType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getHrsToLive() {
        return hrsToLive;
    }

    public void setHrsToLive(String hrsToLive) {
        this.hrsToLive = hrsToLive;
    }

    public boolean isShowModuleOptions() {
        return showModuleOptions;
    }

    public void setShowModuleOptions(boolean showModuleOptions) {
        this.showModuleOptions = showModuleOptions;
    }


    public void setShowGrades(boolean showGrades) {
        this.showGrades = showGrades;
    }

    /**
     * May return null when no bilingual data was parsed, set or parceled; the field itself is
     * returned, so a caller's changes show up in this object.
     */
    public HashMap<Integer, Boolean> getBilingualModules() {
        return bilingualModules;
    }

    public void setBilingualModules(HashMap<Integer, Boolean> bilingualModules) {
        this.bilingualModules = bilingualModules;
    }

    public HashMap<Integer, Boolean> getMultilingualModules() {
        return multilingualModules;
    }

    public HashMap<Integer, Boolean> getQuestionLevelModules() {
        return questionLevelModules;
    }

    /**
     * Replacing this map does not change questionLevelSize, which writeToParcel uses as the pair
     * count.
     */
    public void setQuestionLevelModules(HashMap<Integer, Boolean> questionLevelModules) {
        this.questionLevelModules = questionLevelModules;
    }

    /**
     * Replacing this map does not change multilingualSize, which writeToParcel uses as the pair
     * count.
     */
    public void setMultilingualModules(HashMap<Integer, Boolean> multilingualModules) {
        this.multilingualModules = multilingualModules;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getTestExpiryDuration() {
        return testExpiryDuration;
    }

    public void setTestExpiryDuration(long testExpiryDuration) {
        this.testExpiryDuration = testExpiryDuration;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getAllowedModules() {
        return allowedModules;
    }

    public void setAllowedModules(int allowedModules) {
        this.allowedModules = allowedModules;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * After hrsToLive, the values testExpiryDuration, allowedModules, poolData, isB2C,
     * showModuleOptions, showGrades and the bilingual map appear unlabeled in that order,
     * separated by single spaces.
     */
    @Override
    public String toString() {
        return super.toString() + " String is : " + "amcatID: " + getAmcatId() + " recordId: " + getPid() + " username: " + getUserName() + " CompanyuserId: " + getCompanyUserId() + " companyId: " + getCompanyId() + " TpodId: " + getTpodId() + " TpodType: " + getTpodType() + " FullName: " + getFullName() + " EmailId: " + getEmailId() + " hrsToLive: " + getHrsToLive() + " " + getTestExpiryDuration() + " " + getAllowedModules() + " " + isPoolData() + " " + isB2C() + " " + showModuleOptions + " " + isShowGrades() + " " + getBilingualModules() + " ModuleBreakTime: " +
                isModuleBreakTime() + "moduleDeliveryCriteria : " + getModuleDeliveryCriteria();
    }

    public String getAmcatId() {
        return amcatId;
    }

    public void setAmcatId(String amcatId) {
        this.amcatId = amcatId;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getInterfaceLanguage() {
        return interfaceLanguage;
    }

    public void setInterfaceLanguage(String interfaceLanguage) {
        this.interfaceLanguage = interfaceLanguage;
    }

    public boolean isShowGrades() {
        return showGrades;
    }

    public boolean isPoolData() {
        return poolData;
    }

    public void setPoolData(boolean poolData) {
        this.poolData = poolData;
    }

    public boolean isB2C() {
        return isB2C;
    }

    public void setB2C(boolean b2C) {
        isB2C = b2C;
    }

    public boolean isResumable() {
        return isResumable;
    }

    public void setResumable(boolean resumable) {
        isResumable = resumable;
    }

    public boolean isModuleBreakTime() {
        return isModuleBreakTime;
    }

    public void setModuleBreakTime(boolean moduleBreakTime) {
        isModuleBreakTime = moduleBreakTime;
    }

    public int getModuleDeliveryCriteria() {
        return moduleDeliveryCriteria;
    }

    public void setModuleDeliveryCriteria(int moduleDeliveryCriteria) {
        this.moduleDeliveryCriteria = moduleDeliveryCriteria;
    }

    public HashMap<Integer, Boolean> getModulePropertyOverrides() {
        return modulePropertyOverrides;
    }


    public int getModulePropertyOverridesSize() {
        return modulePropertyOverridesSize;
    }

    public void setModulePropertyOverridesSize(int modulePropertyOverridesSize) {
        this.modulePropertyOverridesSize = modulePropertyOverridesSize;
    }

    /**
     * Builds a UserDetails from the server object and throws JSONException when that object is
     * null. Scalar fields come first, then the four module maps, then country, break time,
     * resumability and language. The required-field check runs last, after every value is set.
     * Integer fields used as flags are compared with 1, so any other number reads as false, while
     * canStartNewTest is read as a real boolean.
     */
    public static UserDetails parseUserDetails(CustomJsonObject customJsonObject) throws JSONException, CriticalValueInvalidException {
        if (customJsonObject != null) {
            UserDetails userDetails = new UserDetails();
            userDetails.setCompanyUserId(customJsonObject.getInt("companyUserId"));
            userDetails.setCompanyId(customJsonObject.getInt("companyId"));
            userDetails.setAmcatId(customJsonObject.getString("amcatId"));
            // When tpodId is present, it arrives as text and is parsed to an int.
            if (customJsonObject.has("tpodId")) {
                userDetails.setTpodId(Integer.parseInt(customJsonObject.getString("tpodId")));
            } else {
                // Otherwise tpodId is the trimmed amcatId without its last six characters: "
                // 12345678901" trims to "12345678901", and its first five characters give 12345. A
                // trimmed id shorter than six characters makes substring throw, and an empty or
                // non-numeric prefix makes parseInt throw NumberFormatException; neither is caught
                // here.
                String amcatId = customJsonObject.getString("amcatId");
                amcatId = amcatId.trim();
                int tpodId = Integer.parseInt(amcatId.substring(0, amcatId.length() - 6));
                userDetails.setTpodId(tpodId);
            }
            userDetails.setTpodType(customJsonObject.getString("tpodType"));
            userDetails.setUserName(customJsonObject.getString("userName"));
            userDetails.setFullName(customJsonObject.getString("fullName"));
            userDetails.setEmailId(customJsonObject.getString("emailId"));
            userDetails.setHrsToLive(customJsonObject.getString("hrsToLive"));
            // getInt widens into the long field, so the duration read here is limited to the int
            // range.
            userDetails.setTestExpiryDuration(customJsonObject.getInt("testExpiryDuration"));
            userDetails.setAllowedModules(customJsonObject.getInt("allowedModules"));

            userDetails.setPoolData(customJsonObject.getInt("poolData") == 1);
            userDetails.setB2C(customJsonObject.getInt("isB2C") == 1);
            userDetails.setCanStartNewTest(customJsonObject.getBoolean("canStartNewTest"));
            userDetails.setShowModuleOptions(customJsonObject.getInt("showModuleOptions") == 1);
            userDetails.setShowGrades(customJsonObject.getInt("showGrades") == 1);
            userDetails.setModuleDeliveryCriteria(customJsonObject.getInt("moduleDeliveryCriteria"));


            // Only bilingualModules and modulePropertyOverrides are read as strings. The
            // multilingual and question-level sections are read as objects below and turned back
            // into text, so all four go through the same parse loop.
            String bilingalModulesJsonString = customJsonObject.getString("bilingualModules");
            String multilingalModulesJsonString = null;
            String qlModulesJsonString = null;
            String modulePropertiesOverridesString = customJsonObject.getString("modulePropertyOverrides");
            // Each override key is a module id whose value is an object, and only its
            // hasBidirectionalFlow int is kept, with 1 meaning true. For
            // {"12":{"hasBidirectionalFlow":1},"x":{}}, the map becomes {12=true}, because the
            // non-numeric key is logged and skipped. A JSONException from the loop abandons the
            // whole section and keeps the earlier empty map and size 0.
            if (modulePropertiesOverridesString != null && modulePropertiesOverridesString.length() > 0) {
                CustomJsonObject json = new CustomJsonObject(modulePropertiesOverridesString);
                JSONArray names;
                if ((names = json.names()) != null) {
                    try {
                        int moduleID;
                        boolean flag;
                        HashMap<Integer, Boolean> map = new HashMap<>();
                        for (int i = 0; i < names.length(); i++) {
                            try {
                                // The keys from names() are strings, so the cast holds, and the
                                // parsed id is turned back into a string to look up its value.
                                moduleID = Integer.valueOf((String) names.get(i));
                                int booleanValue = json.getJSONObject(String.valueOf(moduleID)).getInt("hasBidirectionalFlow");
                                flag = booleanValue == 1;
                                map.put(moduleID, flag);
                            } catch (NumberFormatException nfe) {
                                AMLog.e(nfe);
                            }
                        }
                        userDetails.setModulePropertyOverrides(map);
                        // writeToParcel writes this stored size as the map's pair count, so it is
                        // taken from the finished map.
                        userDetails.setModulePropertyOverridesSize(map.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A section that comes back null is skipped, and the matching map keeps its empty
            // default and size 0.
            CustomJsonObject multilingalCustomJsonObject = customJsonObject.getJSONObject("multilingualModules");
            CustomJsonObject qlModules = customJsonObject.getJSONObject("questionLevelToggleModules");
            if (multilingalCustomJsonObject != null)
                multilingalModulesJsonString = multilingalCustomJsonObject.toString();
            if (qlModules != null)
                qlModulesJsonString = qlModules.toString();

            // Bilingual values are flat integers per module id, where 1 means true. No size field
            // is kept because the parcel takes this map's count from the map itself.
            if (bilingalModulesJsonString != null && bilingalModulesJsonString.length() > 0) {
                CustomJsonObject json = new CustomJsonObject(bilingalModulesJsonString);
                JSONArray names;
                if ((names = json.names()) != null) {
                    try {
                        int moduleID;
                        boolean flag;
                        HashMap<Integer, Boolean> map = new HashMap<>();
                        for (int i = 0; i < names.length(); i++) {
                            try {
                                moduleID = Integer.valueOf((String) names.get(i));
                                int booleanValue = json.getInt(String.valueOf(moduleID));
                                flag = booleanValue == 1;
                                map.put(moduleID, flag);
                            } catch (NumberFormatException nfe) {
                                AMLog.e(nfe);
                            }
                        }
                        userDetails.setBilingualModules(map);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Multilingual values are flat ints like the bilingual ones; {"3":1,"4":0} gives
            // {3=true, 4=false} and a size of 2.
            if (multilingalModulesJsonString != null && multilingalModulesJsonString.length() > 0 ) {
                CustomJsonObject json = new CustomJsonObject(multilingalModulesJsonString);
                JSONArray names;
                if ((names = json.names()) != null) {
                    try {
                        int moduleID;
                        boolean flag;
                        HashMap<Integer, Boolean> map = new HashMap<>();
                        for (int i = 0; i < names.length(); i++) {
                            try {
                                moduleID = Integer.valueOf((String) names.get(i));
                                int booleanValue = json.getInt(String.valueOf(moduleID));
                                flag = booleanValue == 1;
                                map.put(moduleID, flag);
                            } catch (NumberFormatException nfe) {
                                AMLog.e(nfe);
                            }
                        }
                        userDetails.setMultilingualModules(map);
                        userDetails.setMultilingualSize(map.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Question-level toggles use the same flat format and keep their count in
            // questionLevelSize for the parcel.
            if (qlModulesJsonString != null && qlModulesJsonString.length() > 0) {
                CustomJsonObject json = new CustomJsonObject(qlModulesJsonString);
                JSONArray names;
                if ((names = json.names()) != null) {
                    try {
                        int moduleID;
                        boolean flag;
                        HashMap<Integer, Boolean> map = new HashMap<>();
                        for (int i = 0; i < names.length(); i++) {
                            try {
                                moduleID = Integer.valueOf((String) names.get(i));
                                int booleanValue = json.getInt(String.valueOf(moduleID));
                                flag = booleanValue == 1;
                                map.put (moduleID,flag);
                            } catch (NumberFormatException nfe) {
                                AMLog.e(nfe);
                            }
                        }
                        userDetails.setQuestionLevelModules(map);
                        userDetails.setQuestionLevelSize(map.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            userDetails.setCountryId(customJsonObject.getInt("countryId"));
            userDetails.setModuleBreakTime(customJsonObject.getInt("isModuleBreakTime") == 1);
            // Only the exact text "true" makes the test resumable; "TRUE", "1" or null all give
            // false.
            userDetails.setResumable("true".equals(customJsonObject.getString("isResumable")) ? true : false);
            String interLange = customJsonObject.getString("interfaceLanguage");
            // The language is stored in lower case, so "English" becomes "english", and a null
            // value passes through unchanged.
            interLange = interLange != null ? interLange.toLowerCase() : interLange;
            userDetails.setInterfaceLanguage(interLange);
            // Runs after every setter, so companyUserId, poolData, countryId, tpodType and
            // interfaceLanguage, the fields marked @Required, already hold their parsed values
            // when checked.
            BaseModel.checkRequired(userDetails);
            AMLog.d(userDetails);
            return userDetails;
        } else {
            // A null input is reported as a JSONException rather than a null result, so callers
            // handle it with the other parse failures.
            throw new JSONException("jsonObject is null");
        }
    }

}
