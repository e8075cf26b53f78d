/*
 * Stores the test app's session records (auto-login data, user details, configuration, proctoring,
 * auth, SVAR, module, instruction, candidate, resume-status and answer rows) in SQLite tables and
 * rebuilds model objects from them. Every method is static, and those not handed an open
 * SQLiteDatabase or a Cursor call DatabaseManager.initializeDatabaseManager and openDatabase, then
 * call closeDatabase in a finally block only when a handle was obtained. Booleans are mostly
 * written as "true"/"false" text and read back with Boolean.parseBoolean, while maps, lists and
 * nested objects travel as Gson JSON text. Single-record fetches walk every row and return the one
 * the cursor yields last, or null for an empty table. Module rows tie records together: SVAR
 * details keep a tblModuleInfo row id, and the status, language and preload updates address
 * modules by moduleId.
 */
package com.norrolio.testamcatlib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.enums.ModuleClass;
import com.norrolio.testamcatlib.enums.ModuleStatus;
import com.norrolio.testamcatlib.enums.TestStatus;
import com.norrolio.testamcatlib.model.Answer;
import com.norrolio.testamcatlib.model.AuthDetails;
import com.norrolio.testamcatlib.model.AutoLoginData;
import com.norrolio.testamcatlib.model.AutomataProgramLang;
import com.norrolio.testamcatlib.model.CandidateDetails;
import com.norrolio.testamcatlib.model.ConfigEntity;
import com.norrolio.testamcatlib.model.InstructionText;
import com.norrolio.testamcatlib.model.ModuleInfo;
import com.norrolio.testamcatlib.model.ProctoringDetail;
import com.norrolio.testamcatlib.model.QuestionState;
import com.norrolio.testamcatlib.model.ResumeStatus;
import com.norrolio.testamcatlib.model.SvarDetail;
import com.norrolio.testamcatlib.model.UserDetails;
import com.norrolio.testamcatlib.utils.CommonUtils;
import com.norrolio.testamcatlib.utils.TestUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class holds no fields. Each call therefore needs only a Context or an open connection, and
 * the connection lifecycle is left to DatabaseManager.
 */
public class UserDatabaseHelper {

    /**
     * This path keeps at most one auto-login record, because the table is cleared before the
     * insert and a second call replaces the first. The method returns the new row id, or -1 when
     * the null check is not passed, when the insert fails, or when an SQLiteException is caught.
     */
    public static long insertAutoLoginDataInDB(Context context, AutoLoginData autoLoginData) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        String debugInfo = "AutoLoginData";
        SQLiteDatabase sqLiteDatabase = null;

        try {
            // No connection is opened and nothing is deleted unless TestUtil.checkForNullObject
            // returns true. A rejected object therefore leaves the stored record in place, and the
            // finally block skips closeDatabase because sqLiteDatabase is still null.
            if (TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", autoLoginData)) {
                // Open connection to database
                DatabaseManager.initializeDatabaseManager(context);
                sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
                //Delete everything from the table
                sqLiteDatabase.delete("tblAutoLoginData", "1", null);


                //insert the detail
                cValues.put("userName", autoLoginData.getUsername());
                cValues.put("password", autoLoginData.getPassword());
                cValues.put("language", autoLoginData.getLanguage());
                cValues.put("partnerId", autoLoginData.getPartnerId());
                cValues.put("returnUrl", autoLoginData.getReturnUrl());
                cValues.put("authKey", autoLoginData.getAuthKey());
                // isAutoLogin is stored as the text of the boolean, for example "true".
                // fetchAutoLoginData turns it back with Boolean.parseBoolean, so any other text,
                // or null, restores as false.
                cValues.put("isAutoLogin", String.valueOf(autoLoginData.isAutoLogin()));
                cValues.put("formData", autoLoginData.getFormData());
                cValues.put("securityQuestion", autoLoginData.getSecurityForm());

                // SQLiteDatabase.insert reports constraint and other SQL errors by returning -1
                // instead of throwing. A -1 result can therefore come from here as well as from
                // the catch path.
                rowInserted = sqLiteDatabase.insert("tblAutoLoginData", null, cValues);
                AMLog.i("autoLoginData :  row inserted : " + rowInserted);
            }
        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Appends a user-details row without clearing the table first. fetchUserDetailDB later returns
     * the last row the cursor yields, so repeated inserts leave several rows behind. Returns the
     * new row id or -1.
     */
    public static long insertUserDetailsInDB(Context context, UserDetails userDetails) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "UserDetails";

        try {
            TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", userDetails);

            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            cValues.put("companyUserId", userDetails.getCompanyUserId());
            cValues.put("companyId", userDetails.getCompanyId());
            cValues.put("tpodId", userDetails.getTpodId());
            cValues.put("tpodType", userDetails.getTpodType());
            cValues.put("userName", userDetails.getUserName());
            cValues.put("fullName", userDetails.getFullName());
            cValues.put("emailId", userDetails.getEmailId());
            cValues.put("hrsToLive", userDetails.getHrsToLive());
            cValues.put("testExpiryDuration", userDetails.getTestExpiryDuration());
            cValues.put("allowedModules", userDetails.getAllowedModules());
            // Boolean flags go in as "true"/"false" text. makeUserDetailViaCursor reads each one
            // back with Boolean.parseBoolean, which yields false for any other text or for a null
            // column.
            cValues.put("poolData", String.valueOf(userDetails.isPoolData()));
            cValues.put("isB2C", String.valueOf(userDetails.isB2C()));
            cValues.put("showModuleOptions", String.valueOf(userDetails.isShowModuleOptions()));
            cValues.put("showGrades", String.valueOf(userDetails.isShowGrades()));
            // Each map column is written only when its map has at least one entry, so an empty or
            // null map leaves the column out of the insert. When that column then holds null,
            // Gson.fromJson in makeUserDetailViaCursor returns null, so an empty map comes back as
            // null rather than as an empty map.
            if (userDetails.getBilingualModules() != null && userDetails.getBilingualModules().size() > 0) {
                cValues.put("bilingualModules", new Gson().toJson(userDetails.getBilingualModules()));
            }
            if (userDetails.getMultilingualModules() != null && userDetails.getMultilingualModules().size() > 0) {
                cValues.put("multilingualModules", new Gson().toJson(userDetails.getMultilingualModules()));
            }
            if (userDetails.getModulePropertyOverrides() != null && userDetails.getModulePropertyOverrides().size() > 0) {
                cValues.put("modulePropertyOverrides", new Gson().toJson(userDetails.getModulePropertyOverrides()));
            }
            if (userDetails.getQuestionLevelModules() != null && userDetails.getQuestionLevelModules().size() > 0) {
                // The question-level map is stored under the column questionLevelToggleModules.
                // makeUserDetailViaCursor reads the same column name, so both sides must change
                // together.
                cValues.put("questionLevelToggleModules", new Gson().toJson(userDetails.getQuestionLevelModules()));
            }
            cValues.put("isModuleBreakTime", String.valueOf(userDetails.isModuleBreakTime()));
            cValues.put("isResumable", String.valueOf(userDetails.isResumable()));
            cValues.put("amcatId", userDetails.getAmcatId());
            cValues.put("countryId", userDetails.getCountryId());
            cValues.put("multilingualSize", userDetails.getMultilingualSize());
            cValues.put("modulePropertyOverridesSize", userDetails.getModulePropertyOverridesSize());
            cValues.put("questionLevelSize", userDetails.getQuestionLevelSize());
            cValues.put("moduleDeliveryCriteria", userDetails.getModuleDeliveryCriteria());
            cValues.put("interfaceLanguage", userDetails.getInterfaceLanguage());
            cValues.put("canStartNewTest", String.valueOf(userDetails.isCanStartNewTest()));

            // Both the row id and any caught SQLiteException are also sent through
            // CommonUtils.crashlyticsRecordLog and crashlyticsRecordException. Most other inserts
            // in this class only log locally.
            rowInserted = sqLiteDatabase.insert("tblUserDetails", null, cValues);
            AMLog.i("userDetails :  row inserted : " + rowInserted);
            CommonUtils.crashlyticsRecordLog("userDetails :  row inserted : " + rowInserted);
        } catch (SQLiteException e) {
            AMLog.e(e);
            CommonUtils.crashlyticsRecordLog("UserDetails :  exception during insertion of user details : " + e.toString());
            CommonUtils.crashlyticsRecordException(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Writes one configuration row without clearing the table, and fetchConfigEntityDetailDB
     * returns the last row. Returns the new row id or -1 when an SQLiteException is caught or the
     * insert fails.
     */
    public static long insertConfigEntitiesInDB(Context context, ConfigEntity configEntity) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "ConfigEntity";

        try {
            TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", configEntity);

            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            // Flags are stored as "true"/"false" text. The two locale flags are read from
            // isModuleLevelLocalAllowed and isQuestionLevelLocalAllowed, but they are restored
            // through setModuleLevelLocaleSelection and setQuestionLevelLocaleSelection against
            // the same column names.
            cValues.put("enableCompatibilityCheck", String.valueOf(configEntity.isEnableCompatibilityCheck()));
            cValues.put("amcatBrandingFlag", String.valueOf(configEntity.isAmcatBrandingFlag()));
            cValues.put("showAmcatLogo", String.valueOf(configEntity.isShowAmcatLogo()));
            cValues.put("isModuleLevelLocaleSelectionAllowed", String.valueOf(configEntity.isModuleLevelLocalAllowed()));
            cValues.put("isQuestionLevelLocaleSelectionAllowed", String.valueOf(configEntity.isQuestionLevelLocalAllowed()));
            cValues.put("showCompanyLogo", String.valueOf(configEntity.isShowCompanyLogo()));
            cValues.put("amcatLogoUrl", configEntity.getAmcatLogoUrl());
            cValues.put("companyLogoUrl", configEntity.getCompanyLogoUrl());
            cValues.put("disclaimerText", configEntity.getDisclaimerText());
            cValues.put("testInstructionText", configEntity.getTestInstructionText());
            cValues.put("showTestInstruction", String.valueOf(configEntity.isShowTestInstruction()));
            cValues.put("testEndMessage", configEntity.getTestEndMessage());
            cValues.put("showJoinMyAmcatOption", String.valueOf(configEntity.isShowJoinMyAmcatOption()));
            cValues.put("showInstructionTimer", String.valueOf(configEntity.isShowInstructionTimer()));
            cValues.put("showDataProtectionNotice", String.valueOf(configEntity.isShowDataProtectionNotice()));
            cValues.put("dataProtectionNoticeText", configEntity.getDataProtectionNoticeText());
            cValues.put("isAIScoreEnabled", String.valueOf(configEntity.isAIScoreEnabled()));
            cValues.put("shouldAskForAIScoreConsent", String.valueOf(configEntity.isShouldAskForAIScoreConsent()));
            cValues.put("AIScoreConsentText", configEntity.getAIScoreConsentText());

            rowInserted = sqLiteDatabase.insert("tblConfigEntities", null, cValues);
            AMLog.i("ConfigEntity :  row inserted : " + rowInserted);
        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }


    /**
     * Stores SVAR details together with moduleInfoId, which goes into the moduleInfo column.
     * fetchSvarDetailDB matches that value against tblModuleInfo._id with byPrimaryKey set, so a
     * row id (such as the one insertModuleInfoDB returns and stores in pid) belongs here, not a
     * moduleId. Returns the new row id or -1.
     */
    public static long insertSvarDetailInDB(Context context, SvarDetail svarDetail, long moduleInfoId) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "SvarDetail";
        try {
            TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", svarDetail);

            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            cValues.put("emailId", svarDetail.getEmailId());
            cValues.put("firstName", svarDetail.getFirstName());
            cValues.put("lastName", svarDetail.getLastName());
            cValues.put("middleName", svarDetail.getMiddleName());
            cValues.put("moduleId", svarDetail.getModuleId());
            // This column carries the link that fetchSvarDetailDB follows. A value of 0 or less
            // makes that fetch skip loading module info.
            cValues.put("moduleInfo", moduleInfoId);
            cValues.put("svarId", svarDetail.getSvarId());
            cValues.put("svarTestStatus", svarDetail.getSvarTestStatus());
            cValues.put("amcatId", svarDetail.getAmcatId());
            cValues.put("tpodId", svarDetail.getTpodId());
            cValues.put("zipUrl", svarDetail.getZipUrl());
            cValues.put("headphoneClarityFileIdentifier", svarDetail.getHeadphoneClarityFileIdentifier());
            // hasRegistrationForm is boolean text read back with Boolean.parseBoolean.
            // registrationFormFieldsJson is stored exactly as given, with no parsing in either
            // direction.
            cValues.put("hasRegistrationForm", String.valueOf(svarDetail.hasRegistrationForm()));
            cValues.put("registrationFormFieldsJson", svarDetail.getRegistrationFormFieldsJson());

            rowInserted = sqLiteDatabase.insert("tblSvarDetails", null, cValues);
            AMLog.i("SvarDetail :  row inserted : " + rowInserted);
        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Appends one proctoring configuration row, and fetchProctoringDetailDB returns the last row.
     * Returns the new row id or -1 when an SQLiteException is caught or the insert fails.
     */
    public static long insertProctoringDetailsInDB(Context context, ProctoringDetail proctoringDetail) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "ProctoringDetail";

        try {
            TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", proctoringDetail);

            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


            cValues.put("photoFeature", proctoringDetail.getPhotoFeature());
            cValues.put("photoIntervalMinTime", proctoringDetail.getPhotoIntervalMinTime());
            cValues.put("photoIntervalMaxTime", proctoringDetail.getPhotoIntervalMaxTime());
            cValues.put("passwordRequired", proctoringDetail.getPasswordRequired());
            // password passes through String.valueOf, so the column always receives text whatever
            // the getter returns. fetchProctoringDetailDB reads it back with getString.
            cValues.put("password", String.valueOf(proctoringDetail.getPassword()));
            cValues.put("isActivePassword", String.valueOf(proctoringDetail.isActivePassword()));
            cValues.put("cardImage", String.valueOf(proctoringDetail.isiCardImage()));
            cValues.put("ipTracking", String.valueOf(proctoringDetail.isiPTracking()));
            cValues.put("ipBinding", String.valueOf(proctoringDetail.isiPBinding()));
            cValues.put("ipAddress", proctoringDetail.getIpAddress());
            cValues.put("isOffFocus", String.valueOf(proctoringDetail.isOffFocus()));
            cValues.put("offFocusCount", proctoringDetail.getOffFocusCount());
            // printScreenFlag is written through String.valueOf and read back with
            // Boolean.parseBoolean. Only a value whose text is "true", in any case, restores as
            // true.
            cValues.put("printScreenFlag", String.valueOf(proctoringDetail.getPrintScreenFlag()));
            cValues.put("printScreenTotalCount", proctoringDetail.getPrintScreenTotalCount());
            cValues.put("isAllowScreenSharing", String.valueOf(proctoringDetail.isAllowScreenSharing()));
            // The video-capture values are stored under captureIntervalMaxTime,
            // captureIntervalMinTime, videoCaptureFeature and captureTime. fetchProctoringDetailDB
            // maps these same columns back to the video setters, so renaming a column on one side
            // requires renaming it on the other.
            cValues.put("captureIntervalMaxTime", proctoringDetail.getVideoCaptureIntervalMaxTime());
            cValues.put("captureIntervalMinTime", proctoringDetail.getVideoCaptureIntervalMinTime());
            cValues.put("videoCaptureFeature", proctoringDetail.getVideoCaptureFeature());
            cValues.put("captureTime", proctoringDetail.getVideoCaptureTime());

            rowInserted = sqLiteDatabase.insert("tblProctoringDetail", null, cValues);
            AMLog.i("ProctoringDetail :  row inserted : " + rowInserted);
        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Stores the API token, secret key, user type and validity strings. createdOn and expiresOn
     * are kept as the text the model supplies, with no date parsing. Returns the new row id or -1,
     * and both the outcome and any SQLiteException are also sent to Crashlytics logging.
     */
    public static long insertAuthDetailsInDB(Context context, AuthDetails authDetails) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "AuthDetails";

        try {
            TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", authDetails);

            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            cValues.put("userName", authDetails.getUserName());
            cValues.put("apiToken", authDetails.getApiToken());
            cValues.put("apiSecretKey", authDetails.getApiSecretKey());
            cValues.put("createdOn", authDetails.getCreatedOn());
            cValues.put("expiresOn", authDetails.getExpiresOn());
            cValues.put("userType", authDetails.getUserType());
            cValues.put("isActive", String.valueOf(authDetails.isActive()));

            rowInserted = sqLiteDatabase.insert("tblAuthDetails", null, cValues);
            AMLog.i("AuthDetails :  row inserted : " + rowInserted);
            CommonUtils.crashlyticsRecordLog("AuthDetails :  row inserted : " + rowInserted);

        } catch (SQLiteException e) {
            AMLog.e(e);
            CommonUtils.crashlyticsRecordLog("AuthDetails :  exception during insertion of auth details : " + e.toString());
            CommonUtils.crashlyticsRecordException(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Returns the user built from the last row of tblUserDetails, or null when the table is empty
     * or any exception is caught. Unlike the SQLiteDatabase overload, this version catches every
     * Exception and also records the failure through CommonUtils.saveLogIntoDB and Crashlytics.
     */
    public static UserDetails fetchUserDetailDB(Context context) {
        UserDetails userDetails = null;
        SQLiteDatabase sqLiteDatabase = null;
        final String debugInfo = "UserDatabaseHelper.fetchUserDetailDB";
        final String debugMsg = "exception at fetchUserDetailDB";

        try {
            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblUserDetails"), null);
            if (cursor != null && cursor.getCount() > 0) {
                // The do-while builds a new UserDetails for every row and overwrites the variable
                // each time, so the row the cursor yields last wins. For example, three stored
                // rows return the third.
                cursor.moveToFirst();
                do {
                    userDetails = makeUserDetailViaCursor(cursor);
                } while (cursor.moveToNext());
                cursor.close();
            }
            AMLog.i(userDetails);
            CommonUtils.crashlyticsRecordLog("Getting user Details " + userDetails);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(context, debugInfo,
                    debugMsg, "info", e.getMessage(), false, "");
            CommonUtils.crashlyticsRecordLog("UserDetails :  exception during insertion of user details : " + e.toString());
            CommonUtils.crashlyticsRecordException(e);
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return userDetails;
    }

    /**
     * Rebuilds the auto-login record from the last row of tblAutoLoginData, or returns null when
     * the table is empty. There is no catch block, so an SQLiteException or a missing column
     * reaches the caller after the finally block closes the connection.
     */
    public static AutoLoginData fetchAutoLoginData(Context context) {
        AutoLoginData autoLoginData = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblAutoLoginData"), null);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        autoLoginData = new AutoLoginData();
                        autoLoginData.setAuthKey(cursor.getString(cursor.getColumnIndex("authKey")));
                        // isAutoLogin was stored as text, so Boolean.parseBoolean turns "true"
                        // back into true and anything else, including null, into false. partnerId,
                        // two lines below, is the only field read as an int.
                        autoLoginData.setAutoLogin(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isAutoLogin"))));
                        autoLoginData.setUsername(cursor.getString(cursor.getColumnIndex("userName")));
                        autoLoginData.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                        autoLoginData.setFormData(cursor.getString(cursor.getColumnIndex("formData")));
                        autoLoginData.setLanguage(cursor.getString(cursor.getColumnIndex("language")));
                        autoLoginData.setPartnerId(cursor.getInt(cursor.getColumnIndex("partnerId")));
                        autoLoginData.setReturnUrl(cursor.getString(cursor.getColumnIndex("returnUrl")));
                        autoLoginData.setSecurityForm(cursor.getString(cursor.getColumnIndex("securityQuestion")));
                    } while (cursor.moveToNext());

                    cursor.close();
                }
            }
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return autoLoginData;
    }

    /**
     * Overload for callers that already hold an open connection. It neither opens nor closes the
     * database, so the caller keeps ownership; updateAmcatIdUserDetail uses it to read back within
     * its own open/close pair. Only SQLiteException is caught, and null is returned on that or on
     * an empty table.
     */
    public static UserDetails fetchUserDetailDB(SQLiteDatabase sqLiteDatabase) {
        UserDetails userDetails = null;

        try {
            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblUserDetails"), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    userDetails = makeUserDetailViaCursor(cursor);
                } while (cursor.moveToNext());
                cursor.close();
            }
            AMLog.i(userDetails);
        } catch (SQLiteException e) {
            AMLog.e(e);
        }

        return userDetails;
    }

    /**
     * Maps the cursor's current row to a UserDetails, so the caller must first position the cursor
     * on a row. If a column name here is not in the table, getColumnIndex returns -1 and the
     * getter fails, so these names must stay in step with insertUserDetailsInDB.
     */
    private static UserDetails makeUserDetailViaCursor(Cursor cursor) {
        UserDetails userDetails = new UserDetails();
        userDetails.setCompanyUserId(cursor.getInt(cursor.getColumnIndex("companyUserId")));
        userDetails.setCompanyId(cursor.getInt(cursor.getColumnIndex("companyId")));
        userDetails.setCountryId(cursor.getInt(cursor.getColumnIndex("countryId")));
        userDetails.setMultilingualSize(cursor.getInt(cursor.getColumnIndex("multilingualSize")));
        userDetails.setModulePropertyOverridesSize(cursor.getInt(cursor.getColumnIndex("modulePropertyOverridesSize")));
        userDetails.setQuestionLevelSize(cursor.getInt(cursor.getColumnIndex("questionLevelSize")));
        userDetails.setModuleDeliveryCriteria(cursor.getInt(cursor.getColumnIndex("moduleDeliveryCriteria")));
        userDetails.setAmcatId(cursor.getString(cursor.getColumnIndex("amcatId")));
        // tpodId is read with getInt here, whereas fetchSvarDetailDB reads its own tpodId column
        // as text and parses it. hrsToLive, a few lines below, stays a string on both write and
        // read.
        userDetails.setTpodId(cursor.getInt(cursor.getColumnIndex("tpodId")));
        userDetails.setTpodType(cursor.getString(cursor.getColumnIndex("tpodType")));
        userDetails.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        userDetails.setFullName(cursor.getString(cursor.getColumnIndex("fullName")));
        userDetails.setEmailId(cursor.getString(cursor.getColumnIndex("emailId")));
        userDetails.setHrsToLive(cursor.getString(cursor.getColumnIndex("hrsToLive")));
        userDetails.setTestExpiryDuration(cursor.getInt(cursor.getColumnIndex("testExpiryDuration")));
        userDetails.setResumable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isResumable"))));
        userDetails.setAllowedModules(cursor.getInt(cursor.getColumnIndex("allowedModules")));
        userDetails.setPoolData(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("poolData"))));
        userDetails.setB2C(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isB2C"))));
        userDetails.setShowModuleOptions(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("showModuleOptions"))));
        userDetails.setShowGrades(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("showGrades"))));

        // The anonymous TypeToken keeps the generic HashMap<Integer, Boolean> type at runtime for
        // Gson. JSON object keys are text, for example {"12":true}, and through this type Gson
        // converts them back to Integer keys, giving 12 → true.
        HashMap<Integer, Boolean> bilingualModules = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("bilingualModules")), new TypeToken<HashMap<Integer, Boolean>>() {
        }.getType());
        userDetails.setBilingualModules(bilingualModules);

        HashMap<Integer, Boolean> multilingualModules = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("multilingualModules")), new TypeToken<HashMap<Integer, Boolean>>() {
        }.getType());
        userDetails.setMultilingualModules(multilingualModules);

        HashMap<Integer, Boolean> modulePropertyOverrides = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("modulePropertyOverrides")), new TypeToken<HashMap<Integer, Boolean>>() {
        }.getType());
        userDetails.setModulePropertyOverrides(modulePropertyOverrides);

        userDetails.setModuleBreakTime(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isModuleBreakTime"))));

        HashMap<Integer, Boolean> questionLevelModules = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("questionLevelToggleModules")), new TypeToken<HashMap<Integer, Boolean>>() {
        }.getType());
        userDetails.setQuestionLevelModules(questionLevelModules);
        userDetails.setModuleBreakTime(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isModuleBreakTime"))));

        userDetails.setResumable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isResumable"))));
        userDetails.setInterfaceLanguage(cursor.getString(cursor.getColumnIndex("interfaceLanguage")));
        // pid takes the row's _id. updateAmcatIdUserDetail and updateUserDetails use it to target
        // this exact row with "_id = ?".
        userDetails.setPid(cursor.getInt(cursor.getColumnIndex("_id")));
        userDetails.setCanStartNewTest(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("canStartNewTest"))));
        return userDetails;
    }


    /**
     * Rebuilds the proctoring settings from the last row of tblProctoringDetail, or returns null
     * when the table is empty. Exceptions are not caught here and reach the caller after the
     * connection is closed.
     */
    public static ProctoringDetail fetchProctoringDetailDB(Context context) {
        ProctoringDetail proctoringDetail = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblProctoringDetail"), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    proctoringDetail = new ProctoringDetail();
                    proctoringDetail.setPhotoFeature(cursor.getInt(cursor.getColumnIndex("photoFeature")));

                    proctoringDetail.setVideoCaptureFeature(cursor.getInt(cursor.getColumnIndex("videoCaptureFeature")));
                    proctoringDetail.setVideoCaptureIntervalMinTime(cursor.getInt(cursor.getColumnIndex("captureIntervalMinTime")));
                    proctoringDetail.setVideoCaptureIntervalMaxTime(cursor.getInt(cursor.getColumnIndex("captureIntervalMaxTime")));
                    proctoringDetail.setVideoCaptureTime(cursor.getInt(cursor.getColumnIndex("captureTime")));

                    proctoringDetail.setPhotoIntervalMinTime(cursor.getInt(cursor.getColumnIndex("photoIntervalMinTime")));
                    proctoringDetail.setPhotoIntervalMaxTime(cursor.getInt(cursor.getColumnIndex("photoIntervalMaxTime")));
                    proctoringDetail.setPasswordRequired(cursor.getInt(cursor.getColumnIndex("passwordRequired")));
                    proctoringDetail.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    // The text flags written by insertProctoringDetailsInDB come back through
                    // Boolean.parseBoolean. Numeric settings such as intervals, the
                    // required-password value and counts are read with getInt.
                    proctoringDetail.setIsActivePassword(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isActivePassword"))));
                    proctoringDetail.setiCardImage(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("cardImage"))));
                    proctoringDetail.setiPBinding(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ipBinding"))));
                    proctoringDetail.setiPTracking(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ipTracking"))));
                    proctoringDetail.setIpAddress(cursor.getString(cursor.getColumnIndex("ipAddress")));
                    proctoringDetail.setOffFocus(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isOffFocus"))));
                    proctoringDetail.setOffFocusCount(cursor.getInt(cursor.getColumnIndex("offFocusCount")));
                    proctoringDetail.setPrintScreenFlag(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("printScreenFlag"))));
                    proctoringDetail.setPrintScreenTotalCount(cursor.getInt(cursor.getColumnIndex("printScreenTotalCount")));
                    // pid records the row's _id, tying the object to the stored row it came from.
                    proctoringDetail.setPid(cursor.getInt(cursor.getColumnIndex("_id")));
                    proctoringDetail.setAllowScreenSharing(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isAllowScreenSharing"))));
                } while (cursor.moveToNext());
                cursor.close();
            }
            AMLog.i(proctoringDetail);
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return proctoringDetail;
    }

    /**
     * Rebuilds the configuration from the last row of tblConfigEntities, or returns null when the
     * table is empty. There is no catch, so errors propagate to the caller, but the finally block
     * still logs the result before closing.
     */
    public static ConfigEntity fetchConfigEntityDetailDB(Context context) {
        ConfigEntity configEntity = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblConfigEntities"), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    configEntity = new ConfigEntity();
                    configEntity.setEnableCompatibilityCheck(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("enableCompatibilityCheck"))));
                    configEntity.setAmcatBrandingFlag(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("amcatBrandingFlag"))));
                    configEntity.setShowAmcatLogo(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("showAmcatLogo"))));
                    configEntity.setModuleLevelLocaleSelection(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isModuleLevelLocaleSelectionAllowed"))));
                    configEntity.setQuestionLevelLocaleSelection(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isQuestionLevelLocaleSelectionAllowed"))));
                    configEntity.setShowCompanyLogo(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("showCompanyLogo"))));
                    configEntity.setAmcatLogoUrl(cursor.getString(cursor.getColumnIndex("amcatLogoUrl")));
                    configEntity.setCompanyLogoUrl(cursor.getString(cursor.getColumnIndex("companyLogoUrl")));
                    configEntity.setDisclaimerText(cursor.getString(cursor.getColumnIndex("disclaimerText")));
                    configEntity.setShowTestInstruction(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("showTestInstruction"))));
                    configEntity.setTestInstructionText(cursor.getString(cursor.getColumnIndex("testInstructionText")));
                    configEntity.setTestEndMessage(cursor.getString(cursor.getColumnIndex("testEndMessage")));
                    configEntity.setShowJoinMyAmcatOption(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("showJoinMyAmcatOption"))));
                    configEntity.setShowInstructionTimer(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("showInstructionTimer"))));
                    configEntity.setPid(cursor.getInt(cursor.getColumnIndex("_id")));
                    configEntity.setShowDataProtectionNotice(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("showDataProtectionNotice"))));
                    configEntity.setDataProtectionNoticeText(cursor.getString(cursor.getColumnIndex("dataProtectionNoticeText")));

                    configEntity.setAIScoreEnabled(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isAIScoreEnabled"))));
                    configEntity.setShouldAskForAIScoreConsent(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("shouldAskForAIScoreConsent"))));
                    configEntity.setAIScoreConsentText(cursor.getString(cursor.getColumnIndex("AIScoreConsentText")));
                } while (cursor.moveToNext());
                cursor.close();
            }

            AMLog.i(configEntity);
        } finally {
            // This log line runs on every exit path, including an exception. It prints the
            // configuration built so far, or the text "configEntity is null" when no row was read.
            AMLog.i(configEntity != null ? configEntity.toString() : "configEntity is null");
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return configEntity;
    }


    /**
     * Returns the auth details from the last row of tblAuthDetails, or null when the table is
     * empty or an SQLiteException is caught. The token and secret are passed through the
     * AuthDetails constructor, and the remaining fields through setters.
     */
    public static AuthDetails fetchAuthDetailDB(Context context) {
        AuthDetails authDetails = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblAuthDetails"), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String apiToken = cursor.getString(cursor.getColumnIndex("apiToken"));
                    String apiSecretKey = cursor.getString(cursor.getColumnIndex("apiSecretKey"));
                    authDetails = new AuthDetails(apiToken, apiSecretKey);

                    authDetails.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                    authDetails.setUserType(cursor.getString(cursor.getColumnIndex("userType")));
                    authDetails.setCreatedOn(cursor.getString(cursor.getColumnIndex("createdOn")));
                    authDetails.setExpiresOn(cursor.getString(cursor.getColumnIndex("expiresOn")));
                    // isActive is the "true"/"false" text written by insertAuthDetailsInDB, and
                    // any other stored text restores as false.
                    authDetails.setIsActive(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isActive"))));
                    authDetails.setPid(cursor.getInt(cursor.getColumnIndex("_id")));
                } while (cursor.moveToNext());
                cursor.close();
            }
            AMLog.i(authDetails);
        } catch (SQLiteException e) {
            e.printStackTrace();
            AMLog.e(e);
            CommonUtils.crashlyticsRecordLog("Exception during fetch auth Details: " + e.toString());
            CommonUtils.crashlyticsRecordException(e);
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return authDetails;
    }

    /**
     * Builds one SvarDetail from tblSvarDetails, then attaches its module info and up to four
     * instruction texts, all through the connection opened here. Any Exception is caught, logged
     * and saved through CommonUtils.saveLogIntoDB. Whatever svarDetail held at that moment is
     * returned: null, or an object with only some fields set.
     */
    public static SvarDetail fetchSvarDetailDB(Context context) {
        SvarDetail svarDetail = null;
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "UserDatabaseHelper.fetchSvarDetailDB";
        String debugMsg = "exception at fetchSvarDetailDB";

        try {
            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            //select all rows from tblSvarDetails
            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblSvarDetails"), null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // only the last row is kept; its linked records are loaded once the cursor is exhausted
                while (true) {
                    svarDetail = new SvarDetail();

                    svarDetail.setPid(cursor.getInt(cursor.getColumnIndex("_id")));
                    svarDetail.setSvarId(cursor.getString(cursor.getColumnIndex("svarId")));
                    svarDetail.setModuleId(cursor.getInt(cursor.getColumnIndex("moduleId")));
                    svarDetail.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                    svarDetail.setMiddleName(cursor.getString(cursor.getColumnIndex("middleName")));
                    svarDetail.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                    svarDetail.setEmailId(cursor.getString(cursor.getColumnIndex("emailId")));
                    svarDetail.setSvarTestStatus(cursor.getString(cursor.getColumnIndex("svarTestStatus")));
                    svarDetail.setAmcatId(cursor.getString(cursor.getColumnIndex("amcatId")));
                    // tpodId is read as a string and parsed, so a null or non-numeric value throws
                    // NumberFormatException. The broad catch below handles it, leaving the object
                    // filled only up to this field.
                    svarDetail.setTpodId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("tpodId"))));
                    svarDetail.setHeadphoneClarityFileIdentifier(cursor.getString(cursor.getColumnIndex("headphoneClarityFileIdentifier")));
                    svarDetail.setZipUrl(cursor.getString(cursor.getColumnIndex("zipUrl")));

                    // The link ids are captured before moveToNext, so after the final row they
                    // belong to the same row as the returned svarDetail. A value of 0 or less
                    // means there is no link, and the matching lookup below is skipped.
                    long moduleInfoId = cursor.getInt(cursor.getColumnIndex("moduleInfo"));
                    long headphoneInstructions = cursor.getInt(cursor.getColumnIndex("headphoneInstructions"));
                    long micInstructions = cursor.getInt(cursor.getColumnIndex("micInstructions"));
                    long illustrations = cursor.getInt(cursor.getColumnIndex("illustrations"));
                    long micInstructionsFailed = cursor.getInt(cursor.getColumnIndex("micInstructionsFailed"));


                    svarDetail.setHasRegistrationForm(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("hasRegistrationForm"))));
                    svarDetail.setRegistrationFormFieldsJson(cursor.getString(cursor.getColumnIndex("registrationFormFieldsJson")));


                    // When moveToNext returns true, the loop restarts and overwrites svarDetail
                    // with the next row. Only when it returns false does control fall through to
                    // close the cursor and resolve the links.
                    if (cursor.moveToNext()) {
                        continue;
                    }

                    cursor.close();


                    if (moduleInfoId > 0) {
                        boolean byPrimaryKey = true;
                        // fetchModuleInfoDB receives the open connection, so it borrows it and
                        // does not close it while this method is still working. Setting
                        // byPrimaryKey makes it match moduleInfoId against _id, and moduleType is
                        // only handed through to the ModuleInfo constructor.
                        int moduleType = 3;
                        ModuleInfo moduleInfo = fetchModuleInfoDB(sqLiteDatabase, context, moduleInfoId, moduleType, byPrimaryKey);
                        svarDetail.setModuleInfo(moduleInfo);
                    }

                    if (headphoneInstructions > 0) {
                        // The join runs over every tblSvarDetails row, and
                        // retrieveFromCursorInstructionText keeps the last joined row. With a
                        // single SVAR row, the result is therefore that row's
                        // headphoneInstructions entry.
                        String query = "SELECT * FROM tblSvarDetails INNER JOIN tblInstruction ON headphoneInstructions = tblInstruction._id";
                        Cursor cr = sqLiteDatabase.rawQuery(query, null);
                        InstructionText headphoneInstructionText = retrieveFromCursorInstructionText(cr);
                        svarDetail.setHeadphoneInstructions(headphoneInstructionText);
                    }

                    if (micInstructions > 0) {
                        // This is the same join pattern, resolving the micInstructions column to
                        // its tblInstruction row. The cursor is read by the shared helper, which
                        // never closes it.
                        String query = "SELECT * FROM tblSvarDetails INNER JOIN tblInstruction ON micInstructions = tblInstruction._id";
                        Cursor cr = sqLiteDatabase.rawQuery(query, null);
                        InstructionText micInstructionText = retrieveFromCursorInstructionText(cr);
                        svarDetail.setMicInstructions(micInstructionText);
                    }

                    if (illustrations > 0) {
                        // This is the same join pattern, resolving the illustrations column to its
                        // tblInstruction row.
                        String query = "SELECT * FROM tblSvarDetails INNER JOIN tblInstruction ON illustrations = tblInstruction._id";
                        Cursor cr = sqLiteDatabase.rawQuery(query, null);
                        InstructionText illustrationsText = retrieveFromCursorInstructionText(cr);
                        svarDetail.setIllustrations(illustrationsText);
                    }

                    if (micInstructionsFailed > 0) {
                        // This is the same join pattern, resolving the micInstructionsFailed
                        // column to its tblInstruction row.
                        String query = "SELECT * FROM tblSvarDetails INNER JOIN tblInstruction ON micInstructionsFailed = tblInstruction._id";
                        Cursor cr = sqLiteDatabase.rawQuery(query, null);
                        InstructionText micInstructionsFailedText = retrieveFromCursorInstructionText(cr);
                        svarDetail.setMicInstructionsFailed(micInstructionsFailedText);
                    }

                    // This break is the only exit from the while (true) loop, and it is reached
                    // once the cursor is exhausted and the links have been resolved.
                    break;
                }

            }
            AMLog.i(svarDetail);

        } catch (Exception e) {
            e.printStackTrace();
            AMLog.e(e);
            CommonUtils.saveLogIntoDB(context, debugInfo,
                    debugMsg, "info", e.getMessage(), true, "");
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return svarDetail;

    }


    /**
     * Deletes every row of tableName on a connection the caller owns, and returns true only when
     * at least one row was removed. A false result therefore means the table was already empty,
     * not that the delete failed; an SQL error throws instead.
     */
    public static boolean emptyTableDataDB(SQLiteDatabase sqLiteDatabase, String tableName) {
        int rowDeleted;
        rowDeleted = sqLiteDatabase.delete(tableName, null, null);
        if (rowDeleted > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as the overload above, but it opens its own connection. The return statements inside
     * try still run the finally block, so the connection is closed before the boolean reaches the
     * caller; an exception also propagates after closing.
     */
    public static boolean emptyTableDataDB(Context context, String tableName) {
        SQLiteDatabase sqLiteDatabase = null;
        int rowDeleted;
        try {
            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            rowDeleted = sqLiteDatabase.delete(tableName, null, null);
            if (rowDeleted > 0) {
                return true;
            } else {
                return false;
            }
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

    }

    /**
     * Inserts one module row with the basic fields and writes the new row id, or -1, back into
     * moduleInfo through setPid, so the caller can link to it, for example in
     * insertSvarDetailInDB. This method does not write moduleClass, moduleStatus, isChecked,
     * allowedLanguage, posInTest, programmingLanguages or clientProperties.
     */
    public static long insertModuleInfoDB(Context context, ModuleInfo moduleInfo) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "ModuleInfo";

        try {
            if (TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", moduleInfo)) {
                // Open connection to database
                DatabaseManager.initializeDatabaseManager(context);
                sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                cValues.put("moduleId", moduleInfo.getModuleId());
                cValues.put("moduleName", moduleInfo.getModuleName());
                cValues.put("description", moduleInfo.getDescription());
                cValues.put("questionCount", moduleInfo.getQuestionCount());
                // has_direction and isPreloadIndexUpdate are written explicitly as 1 or 0. The
                // other booleans go in as Boolean values, which SQLite also stores as 1 or 0, and
                // makeModuleInfoViaCursor reads all of them back with getInt: has_direction is
                // true only for 1, the rest for any value above 0.
                cValues.put("has_direction", moduleInfo.isHasModuleDirection() ? 1 : 0);
                cValues.put("totalTime", moduleInfo.getTotalTime());
                cValues.put("minQuestiosToAttempt", moduleInfo.getMinQuestionsToAttempt());
                cValues.put("isAdaptive", moduleInfo.isAdaptive());
                cValues.put("isBilingual", moduleInfo.isBilingual());
                cValues.put("isMultilingual", moduleInfo.isMultilingual());
                cValues.put("hasBidirectionalFlow", moduleInfo.hasBidirectionalFlow());
                cValues.put("isModulePreloadable", moduleInfo.isModulePreloadable());
                cValues.put("isPreloadIndexUpdate", moduleInfo.isPreloadIndexUpdated() ? 1 : 0);
                cValues.put("hasTimer", moduleInfo.getHasModuleTimer());
                cValues.put("preloadQuestionIndex", moduleInfo.getPreloadQuestionIndex());
                cValues.put("directions", moduleInfo.getDirections());
                cValues.put("textEndOfScreen", moduleInfo.getTextEndOfScreen());
                cValues.put("timeEndOfScreen", moduleInfo.getTimeEndOfScreen());
                // The local module type goes into the isSvarType column, which fetchAllModuleType
                // filters on.
                cValues.put("isSvarType", moduleInfo.getLocalModuleType());

                rowInserted = sqLiteDatabase.insert("tblModuleInfo", null, cValues);
                // setPid makes the object carry its own row id, which is the value
                // fetchModuleInfoDB matches when byPrimaryKey is true.
                moduleInfo.setPid(rowInserted);
                AMLog.i("ModuleInfo :  row inserted : " + rowInserted);
            }
        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Inserts a module row for each list entry that passes the null check and stores each row id
     * in that module's pid. The return value is the sum of those row ids, not a count: ids 4, 5
     * and 6 return 15, and each failed insert adds -1. A null list returns 0 without opening a
     * connection.
     */
    public static long insertModuleInfoAmcatTestDB(Context context, ArrayList<ModuleInfo> moduleInfoList) {
        long rowInserted = 0;
        long rowInsertedTemp = -1;
        // One ContentValues object is reused for every module. Each iteration puts the same set of
        // keys, so every value from the previous module is overwritten rather than carried into
        // the next row.
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "ModuleInfo";


        try {
            if (moduleInfoList != null) {
                for (ModuleInfo moduleInfo : moduleInfoList) {
                    if (TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", moduleInfo)) {
                        // Open connection to database
                        DatabaseManager.initializeDatabaseManager(context);
                        sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                        cValues.put("moduleId", moduleInfo.getModuleId());
                        cValues.put("moduleName", moduleInfo.getModuleName());
                        cValues.put("description", moduleInfo.getDescription());
                        cValues.put("has_direction", moduleInfo.isHasModuleDirection() ? 1 : 0);
                        cValues.put("questionCount", moduleInfo.getQuestionCount());
                        cValues.put("totalTime", moduleInfo.getTotalTime());
                        cValues.put("minQuestiosToAttempt", moduleInfo.getMinQuestionsToAttempt());
                        cValues.put("isAdaptive", moduleInfo.isAdaptive());
                        cValues.put("isBilingual", moduleInfo.isBilingual());
                        cValues.put("isMultilingual", moduleInfo.isMultilingual());
                        cValues.put("hasBidirectionalFlow", moduleInfo.hasBidirectionalFlow());
                        cValues.put("isModulePreloadable", moduleInfo.isModulePreloadable());
                        cValues.put("isPreloadIndexUpdate", moduleInfo.isPreloadIndexUpdated() ? 1 : 0);
                        cValues.put("hasTimer", moduleInfo.getHasModuleTimer());
                        cValues.put("preloadQuestionIndex", moduleInfo.getPreloadQuestionIndex());
                        cValues.put("directions", moduleInfo.getDirections());
                        cValues.put("textEndOfScreen", moduleInfo.getTextEndOfScreen());
                        cValues.put("timeEndOfScreen", moduleInfo.getTimeEndOfScreen());
                        cValues.put("isSvarType", moduleInfo.getLocalModuleType());
                        // getModuleClass and getModuleStatus must be non-null. A
                        // NullPointerException here is not caught by the SQLiteException handler
                        // and stops the remaining inserts, after the finally block closes the
                        // connection.
                        cValues.put("moduleClass", moduleInfo.getModuleClass().getModuleType());
                        cValues.put("numberDataQues", moduleInfo.getNumberDataQues());
                        cValues.put("moduleStatus", moduleInfo.getModuleStatus().getStatus());
                        cValues.put("isChecked", moduleInfo.isChecked());
                        cValues.put("defaultLanguage", moduleInfo.getDefaultLanguage());
                        // allowedLanguage is joined with "," and split on the same separator in
                        // makeModuleInfoViaCursor, so the two separators must stay identical.
                        cValues.put("allowedLanguage", CommonUtils.convertArrayListToString(moduleInfo.getAllowedLanguage(), ","));
                        // posInTest sets the order that fetchAllModuleType uses for its ORDER BY.
                        cValues.put("posInTest", moduleInfo.getPosInTest());
                        // The automata language object is saved as Gson JSON.
                        // makeModuleInfoViaCursor restores it with Gson into an
                        // AutomataProgramLang; a null object is written as the JSON text "null"
                        // and reads back as null.
                        cValues.put("programmingLanguages",new Gson().toJson(moduleInfo.getAutomataProgramLang()));
                        cValues.put("clientProperties",moduleInfo.getClientAdditionalProperties());

                        rowInsertedTemp = sqLiteDatabase.insert("tblModuleInfo", null, cValues);
                        // The running total adds row ids, so the logged value grows by each new id
                        // rather than by one.
                        rowInserted = rowInserted + rowInsertedTemp;
                        moduleInfo.setPid(rowInsertedTemp);
                        AMLog.i("ModuleInfo :  row inserted : " + rowInserted);
                    }
                }
            }

        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Updates existing module rows, matched by moduleId, with the listed modules' descriptive
     * fields. Columns it does not put, such as isSvarType, moduleStatus, isChecked, posInTest and
     * preloadQuestionIndex, keep their stored values. Values written by
     * updateModuleInfoModuleStatus and updatePreloadQuestionIndex therefore survive this call.
     */
    public static long updateModuleInfoAmcatTestDB(Context context, ArrayList<ModuleInfo> moduleInfoList) {
        long rowUpdated = 0;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "ModuleInfo";

        // A null list skips the whole try block, so no connection is opened and the method returns
        // right away.
        if (moduleInfoList != null) {
            try {
                for (ModuleInfo moduleInfo : moduleInfoList) {
                    if (TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", moduleInfo)) {
                        // Open connection to database
                        DatabaseManager.initializeDatabaseManager(context);
                        sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                        cValues.put("moduleId", moduleInfo.getModuleId());
                        cValues.put("moduleName", moduleInfo.getModuleName());
                        cValues.put("description", moduleInfo.getDescription());
                        cValues.put("has_direction", moduleInfo.isHasModuleDirection() ? 1 : 0);
                        cValues.put("questionCount", moduleInfo.getQuestionCount());
                        cValues.put("totalTime", moduleInfo.getTotalTime());
                        cValues.put("minQuestiosToAttempt", moduleInfo.getMinQuestionsToAttempt());
                        cValues.put("isAdaptive", moduleInfo.isAdaptive());
                        cValues.put("isBilingual", moduleInfo.isBilingual());
                        cValues.put("isMultilingual", moduleInfo.isMultilingual());
                        cValues.put("hasBidirectionalFlow", moduleInfo.hasBidirectionalFlow());
                        cValues.put("isModulePreloadable", moduleInfo.isModulePreloadable());
                        cValues.put("hasTimer", moduleInfo.getHasModuleTimer());
                        cValues.put("isPreloadIndexUpdate", moduleInfo.isPreloadIndexUpdated() ? 1 : 0);
                        cValues.put("directions", moduleInfo.getDirections());
                        cValues.put("textEndOfScreen", moduleInfo.getTextEndOfScreen());
                        cValues.put("timeEndOfScreen", moduleInfo.getTimeEndOfScreen());
                        cValues.put("moduleClass", moduleInfo.getModuleClass().getModuleType());
                        cValues.put("numberDataQues", moduleInfo.getNumberDataQues());
                        cValues.put("defaultLanguage", moduleInfo.getDefaultLanguage());
                        cValues.put("allowedLanguage", CommonUtils.convertArrayListToString(moduleInfo.getAllowedLanguage(), ","));
                        cValues.put("programmingLanguages", new Gson().toJson(moduleInfo.getAutomataProgramLang()));
                        cValues.put("clientProperties", moduleInfo.getClientAdditionalProperties());

                        // moduleId is bound as a string argument, so every row with that moduleId
                        // is updated, including several rows left by repeated inserts.
                        sqLiteDatabase.update("tblModuleInfo", cValues, "moduleId = ? ", new String[]{String.valueOf(moduleInfo.getModuleId())});
                        AMLog.i("ModuleInfo" + " :  row updated : " + rowUpdated);
                    }
                }
            } catch (SQLiteException e) {
                AMLog.e(e);
            } finally {
                // close database
                if (sqLiteDatabase != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }
        return rowUpdated;
    }

    /**
     * Looks up a module either by row id (_id) when byPrimaryKey is true, or by moduleId
     * otherwise, and returns the last matching row or null. When sqLiteDatabase is null it opens,
     * and later closes, its own connection. When a connection is passed in, it borrows it and
     * leaves it open, which lets fetchSvarDetailDB call it in the middle of its own read.
     */
    public static ModuleInfo fetchModuleInfoDB(SQLiteDatabase sqLiteDatabase, Context context, long moduleInfoId, int moduleType, boolean byPrimaryKey) {
        ModuleInfo moduleInfo = null;
        SQLiteDatabase localDatabase = null;
        try {
            if (sqLiteDatabase == null) {
                DatabaseManager.initializeDatabaseManager(context);
                localDatabase = DatabaseManager.getInstance().openDatabase();
            } else {
                localDatabase = sqLiteDatabase;
            }

            Cursor cursor = null;
            if (byPrimaryKey) {
                //query with primary key
                cursor = localDatabase.query("tblModuleInfo", null, "_id = ? ", new String[]{String.valueOf(moduleInfoId)}, null, null, null);
            } else {
                //query with moduleId
                cursor = localDatabase.query("tblModuleInfo", null, "moduleId = ? ", new String[]{String.valueOf(moduleInfoId)}, null, null, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    // moduleType is not read from the row; the caller's value goes to the
                    // ModuleInfo constructor.
                    moduleInfo = makeModuleInfoViaCursor(cursor, moduleType);
                } while (cursor.moveToNext());
                cursor.close();
            }
            AMLog.i(moduleInfo);
        } finally {
            // Closing only when sqLiteDatabase is null ensures a borrowed connection is never
            // closed here. The localDatabase check skips the close when the open itself failed.
            if (sqLiteDatabase == null && localDatabase != null) {
                // close the database connection
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return moduleInfo;
    }

    /**
     * Returns every module whose isSvarType column equals moduleType, ordered by posInTest, or
     * null (not an empty list) when none match. Each ModuleInfo is built with the same moduleType
     * passed to its constructor. Exceptions propagate after the connection closes.
     */
    public static ArrayList<ModuleInfo> fetchAllModuleType(Context context, int moduleType) {
        ArrayList<ModuleInfo> moduleList = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            // The module type is bound as text and compared with isSvarType, and the last argument
            // sorts the rows by posInTest.
            Cursor cursor = sqLiteDatabase.query("tblModuleInfo", null, "isSvarType = ? ", new String[]{String.valueOf(moduleType)}, null, null, "posInTest");

            if (cursor != null && cursor.getCount() > 0) {
                moduleList = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    ModuleInfo moduleInfo = makeModuleInfoViaCursor(cursor, moduleType);
                    moduleList.add(moduleInfo);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return moduleList;
    }

    /**
     * Maps the current row to a ModuleInfo and returns null only for a null or empty cursor. The
     * enum columns go through ModuleClass.getInstance and ModuleStatus.getInstance with the stored
     * int codes written by insertModuleInfoAmcatTestDB or the status updates.
     */
    private static ModuleInfo makeModuleInfoViaCursor(Cursor cursor, int moduleType) {
        ModuleInfo moduleInfo = null;
        if (cursor != null && cursor.getCount() > 0) {
            moduleInfo = new ModuleInfo(moduleType);
            moduleInfo.setModuleId(cursor.getInt(cursor.getColumnIndex("moduleId")));
            moduleInfo.setModuleName(cursor.getString(cursor.getColumnIndex("moduleName")));
            moduleInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
            moduleInfo.setQuestionCount(cursor.getInt(cursor.getColumnIndex("questionCount")));
            moduleInfo.setTotalTime(cursor.getInt(cursor.getColumnIndex("totalTime")));
            moduleInfo.setHasModuleDirection(cursor.getInt(cursor.getColumnIndex("has_direction")) == 1);
            moduleInfo.setMinQuestionsToAttempt(cursor.getString(cursor.getColumnIndex("minQuestiosToAttempt")));
            moduleInfo.setAdaptive((cursor.getInt(cursor.getColumnIndex("isAdaptive")) > 0));
            moduleInfo.setBilingual((cursor.getInt(cursor.getColumnIndex("isBilingual")) > 0));
            moduleInfo.setMultilingual((cursor.getInt(cursor.getColumnIndex("isMultilingual")) > 0));
            moduleInfo.setHasBidirectionalFlow((cursor.getInt(cursor.getColumnIndex("hasBidirectionalFlow")) > 0));
            moduleInfo.setModulePreloadable((cursor.getInt(cursor.getColumnIndex("isModulePreloadable")) > 0));
            moduleInfo.setPreloadIndexUpdated((cursor.getInt(cursor.getColumnIndex("isPreloadIndexUpdate")) > 0));
            moduleInfo.setHasModuleTimer((cursor.getInt(cursor.getColumnIndex("hasTimer")) > 0));
            moduleInfo.setPreloadQuestionIndex(cursor.getInt(cursor.getColumnIndex("preloadQuestionIndex")));
            moduleInfo.setDirections(cursor.getString(cursor.getColumnIndex("directions")));
            moduleInfo.setTextEndOfScreen(cursor.getString(cursor.getColumnIndex("textEndOfScreen")));
            moduleInfo.setTimeEndOfScreen(cursor.getString(cursor.getColumnIndex("timeEndOfScreen")));
            moduleInfo.setLocalModuleType(cursor.getInt(cursor.getColumnIndex("isSvarType")));
            moduleInfo.setModuleClass(ModuleClass.getInstance(cursor.getInt(cursor.getColumnIndex("moduleClass"))));
            moduleInfo.setNumberDataQues(cursor.getInt(cursor.getColumnIndex("numberDataQues")));
            moduleInfo.setChecked(cursor.getInt(cursor.getColumnIndex("isChecked")) > 0);
            moduleInfo.setDefaultLanguage(cursor.getString(cursor.getColumnIndex("defaultLanguage")));
            moduleInfo.setAllowedLanguage(CommonUtils.getStringArrayListFromString(cursor.getString(cursor.getColumnIndex("allowedLanguage")), ","));
            moduleInfo.setModuleStatus(ModuleStatus.getInstance(cursor.getInt(cursor.getColumnIndex("moduleStatus"))));
            // pid takes the row's _id, the value fetchModuleInfoDB matches when byPrimaryKey is
            // true.
            moduleInfo.setPid(cursor.getInt(cursor.getColumnIndex("_id")));
            // Gson.fromJson returns null for a null column or for the stored text "null", so a
            // module without automata languages ends up with a null AutomataProgramLang.
            moduleInfo.setAutomataProgramLang(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("programmingLanguages")), AutomataProgramLang.class));
            moduleInfo.setClientAdditionalProperties(cursor.getString(cursor.getColumnIndex("clientProperties")));
        }
        return moduleInfo;
    }

    /**
     * Stores one instruction block and returns its row id. fetchInstructionText and the SVAR join
     * queries in fetchSvarDetailDB use that id as tblInstruction._id.
     */
    public static long insertInstructionTextDB(Context context, InstructionText instructionText) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "InstructionText";

        try {
            TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", instructionText);

            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            cValues.put("headerTitle", instructionText.getHeaderTitle());
            cValues.put("headerSubtitle", instructionText.getHeaderSubtitle());
            cValues.put("bodyTitle", instructionText.getBodyTitle());
            // The instruction list is joined into one column with "!0!" as the separator, and
            // retrieveFromCursorInstructionText splits on the same marker, so both must change
            // together.
            cValues.put("instructions", CommonUtils.convertArrayListToString(instructionText.getInstructions(), "!0!"));

            rowInserted = sqLiteDatabase.insert("tblInstruction", null, cValues);
            AMLog.i("InstructionText :  row inserted : " + rowInserted);
        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Reads one instruction block by its _id and returns null when no row has that id. Exceptions
     * propagate after the connection closes.
     */
    public static InstructionText fetchInstructionText(Context context, long instructionTextId) {
        InstructionText instructionText = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = sqLiteDatabase.query("tblInstruction", null, "_id = ? ", new String[]{String.valueOf(instructionTextId)}, null, null, null);

            instructionText = retrieveFromCursorInstructionText(cursor);

            // Closing is needed here because retrieveFromCursorInstructionText moves the cursor
            // but never closes it.
            cursor.close();

            AMLog.i(instructionText);

        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return instructionText;

    }


    /**
     * Builds an InstructionText from whatever cursor it is given, keeping the last row, or returns
     * null for a null or empty cursor. It moves the cursor but never closes it, so ownership stays
     * with the caller. It serves both plain tblInstruction rows and the joined SVAR rows, because
     * both expose the same instruction column names.
     */
    public static InstructionText retrieveFromCursorInstructionText(Cursor cursor) {

        InstructionText instructionText = null;

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String headerTitle = cursor.getString(cursor.getColumnIndex("headerTitle"));
                String headerSubtitle = cursor.getString(cursor.getColumnIndex("headerSubtitle"));
                String bodyTitle = cursor.getString(cursor.getColumnIndex("bodyTitle"));
                ArrayList<String> instructions = CommonUtils.getStringArrayListFromString(cursor.getString(cursor.getColumnIndex("instructions")), "!0!");

                instructionText = new InstructionText(headerTitle, headerSubtitle, bodyTitle, instructions);

            } while (cursor.moveToNext());
        }
        return instructionText;
    }


    /**
     * Appends the candidate's identity and order id, and fetchCandidateDetails returns the last
     * row. No connection is opened and -1 is returned unless TestUtil.checkForNullObject returns
     * true.
     */
    public static long insertCandidateDetailsIntoDB(Context context, CandidateDetails mCandidateDetails) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "CandidateDetails";

        try {
            if (TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", mCandidateDetails)) {
                // Open connection to database
                DatabaseManager.initializeDatabaseManager(context);
                sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                cValues.put("candidateId", mCandidateDetails.getCandidateId());
                cValues.put("emailId", mCandidateDetails.getEmailId());
                cValues.put("firstName", mCandidateDetails.getFirstName());
                cValues.put("middleName", mCandidateDetails.getMiddleName());
                cValues.put("lastName", mCandidateDetails.getLastName());
                cValues.put("orderId", mCandidateDetails.getOrderId());

                rowInserted = sqLiteDatabase.insert("tblCandidateDetails", null, cValues);
                AMLog.i("CandidateDetails :  row inserted : " + rowInserted);

            }
        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Returns the candidate from the last row of tblCandidateDetails, or null when the table is
     * empty. Errors are not caught and reach the caller after the connection closes.
     */
    public static CandidateDetails fetchCandidateDetails(Context context) {
        CandidateDetails fetchCandidateDetails = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {

            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblCandidateDetails"), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    fetchCandidateDetails = new CandidateDetails();
                    fetchCandidateDetails.setCandidateId(cursor.getString(cursor.getColumnIndex("candidateId")));
                    fetchCandidateDetails.setEmailId(cursor.getString(cursor.getColumnIndex("emailId")));
                    fetchCandidateDetails.setMiddleName((cursor.getString(cursor.getColumnIndex("middleName"))));
                    fetchCandidateDetails.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
                    fetchCandidateDetails.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
                    // orderId is read as an int, while candidateId and the name fields stay
                    // strings as they were written.
                    fetchCandidateDetails.setOrderId(cursor.getInt(cursor.getColumnIndex("orderId")));

                } while (cursor.moveToNext());

                cursor.close();
            }

            AMLog.i(fetchCandidateDetails);
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }

        }
        return fetchCandidateDetails;
    }

    /**
     * Appends a resume-status row in which test and module status are stored as their int codes
     * and questionStates as Gson JSON. Earlier rows are not replaced. fetchResumeStatus and
     * updateResumeStatus both return the last row.
     */
    public static long insertResumeStatusIntoDB(Context context, ResumeStatus resumeStatus) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "ResumeStatus";

        try {
            if (TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", resumeStatus)) {
                AMLog.i(resumeStatus);

                // Open connection to database
                DatabaseManager.initializeDatabaseManager(context);
                sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                // getTestStatus and getModuleStatus must be non-null. A NullPointerException here
                // falls outside the SQLiteException catch and reaches the caller.
                cValues.put("testStatus", resumeStatus.getTestStatus().getStatus());
                cValues.put("moduleId", resumeStatus.getModuleId());
                cValues.put("moduleStatus", resumeStatus.getModuleStatus().getStatus());
                cValues.put("moduleTimeLeft", resumeStatus.getModuleTimeLeft());
                // The whole question-state list is serialised on every write, so each insert or
                // update stores the complete list rather than a change set.
                cValues.put("questionStates", new Gson().toJson(resumeStatus.getQuestionStates()));

                rowInserted = sqLiteDatabase.insert("tblAmcatTestResumeStatus", null, cValues);
                AMLog.i("ResumeStatus :  row inserted : " + rowInserted);

            }
        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Rewrites the row whose _id equals resumeStatus.getPid(). When at least one row changed, it
     * returns a fresh object built from the table's last row, carrying that row's pid. When no row
     * matched, or the null check is not passed, it returns the object it was given, unchanged.
     */
    public static ResumeStatus updateResumeStatus(Context context, ResumeStatus resumeStatus) {
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;

        try {
            if (TestUtil.checkForNullObject("ResumeStatus" + " value can't be inserted to database", resumeStatus)) {
                AMLog.i(resumeStatus);

                // Open connection to database
                DatabaseManager.initializeDatabaseManager(context);
                sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                cValues.put("testStatus", resumeStatus.getTestStatus().getStatus());
                cValues.put("moduleId", resumeStatus.getModuleId());
                cValues.put("moduleStatus", resumeStatus.getModuleStatus().getStatus());
                cValues.put("moduleTimeLeft", resumeStatus.getModuleTimeLeft());
                cValues.put("questionStates", new Gson().toJson(resumeStatus.getQuestionStates()));

                // A pid that was never set from a stored row matches nothing, so rowUpdated is 0
                // and the re-read below is skipped.
                int rowUpdated = sqLiteDatabase.update("tblAmcatTestResumeStatus", cValues, "_id = ? ", new String[]{String.valueOf(resumeStatus.getPid())});
                AMLog.i("ResumeStatus :  row inserted : " + rowUpdated);

                // The re-read walks every row rather than fetching the updated one, so with
                // several rows the result is the last row, not necessarily the row just updated.
                if (rowUpdated > 0) {
                    Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblAmcatTestResumeStatus"), null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            resumeStatus = makeResumeStatusViaCursor(cursor);
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                    AMLog.i(resumeStatus);
                }

            }
        } catch (SQLiteException e) {
            AMLog.e(e);
            CommonUtils.crashlyticsRecordException(e);
            CommonUtils.crashlyticsRecordLog("resumeStatus is null - " + (resumeStatus == null));
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return resumeStatus;
    }

    /**
     * Returns the last stored resume status, or null when the table is empty. Exceptions propagate
     * after the connection is closed.
     */
    public static ResumeStatus fetchResumeStatus(Context context) {
        ResumeStatus resumeStatus = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblAmcatTestResumeStatus"), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    resumeStatus = makeResumeStatusViaCursor(cursor);
                } while (cursor.moveToNext());
                cursor.close();
            }
            AMLog.i(resumeStatus);
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return resumeStatus;
    }

    /**
     * Rebuilds a ResumeStatus from the current row. The int codes become enums through
     * TestStatus.getInstance and ModuleStatus.getInstance.
     */
    private static ResumeStatus makeResumeStatusViaCursor(Cursor cursor) {
        ResumeStatus resumeStatus = new ResumeStatus();
        resumeStatus.setTestStatus(TestStatus.getInstance(cursor.getInt(cursor.getColumnIndex("testStatus"))));
        resumeStatus.setModuleId(cursor.getInt(cursor.getColumnIndex("moduleId")));
        resumeStatus.setModuleStatus(ModuleStatus.getInstance(cursor.getInt(cursor.getColumnIndex("moduleStatus"))));
        resumeStatus.setModuleTimeLeft(cursor.getInt(cursor.getColumnIndex("moduleTimeLeft")));
        resumeStatus.setPid(cursor.getInt(cursor.getColumnIndex("_id")));

        Type type = new TypeToken<ArrayList<QuestionState>>() {
        }.getType();
        // The TypeToken keeps ArrayList<QuestionState> as the target type, so Gson builds
        // QuestionState elements instead of generic maps. A null column yields a null list.
        ArrayList<QuestionState> questionStates = new Gson().fromJson(cursor.getString(cursor.getColumnIndex("questionStates")), type);
        resumeStatus.setQuestionStates(questionStates);
        return resumeStatus;
    }


    /**
     * Appends an answer row and writes the new row id into the answer's pid through an int cast.
     * When the insert returns -1, the pid becomes -1 as well.
     */
    public static long insertAnswerIntoDB(Context context, Answer answer) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        String debugInfo = "Answer";

        try {
            if (TestUtil.checkForNullObject(debugInfo + " value can't be inserted to database", answer)) {
                // Open connection to database
                DatabaseManager.initializeDatabaseManager(context);
                sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                cValues.put("sid", answer.getSid());
                cValues.put("submitTime", answer.getSubmitTime());
                cValues.put("answerResponse", answer.getAnswerResponse());
                cValues.put("questionType", answer.getQuestionType());
                cValues.put("timeTaken", answer.getTimeTaken());
                cValues.put("moduleTimeLeft", answer.getModuleTimeLeft());

                rowInserted = sqLiteDatabase.insert("tblAmcatAnswer", null, cValues);
                // The cast to int keeps only the low 32 bits of the long row id.
                answer.setPid((int) rowInserted);
                AMLog.i("Answer :  row inserted : " + rowInserted);

            }
        } catch (SQLiteException e) {
            AMLog.e(e);
        } finally {
            // close database
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }


    /**
     * Returns the answer from the last row of tblAmcatAnswer, or null when the table is empty.
     * answerResponse is stored as text; for most question types it is turned into a Map when it
     * parses as a JSON object, and otherwise left as the string.
     */
    public static Answer fetchAnswer(Context context) {
        Answer answer = null;
        SQLiteDatabase sqLiteDatabase = null;

        try {
            // Open connection to database
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


            //select all rows from table
            Cursor cursor = sqLiteDatabase.rawQuery(CommonUtils.allSelectQuery("tblAmcatAnswer"), null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    answer = new Answer();
                    answer.setSid(cursor.getInt(cursor.getColumnIndex("sid")));
                    answer.setSubmitTime(cursor.getString(cursor.getColumnIndex("submitTime")));
                    int questionType = cursor.getInt(cursor.getColumnIndex("questionType"));
                    answer.setQuestionType(questionType);
                    answer.setTimeTaken(cursor.getInt(cursor.getColumnIndex("timeTaken")));

                    Object obj = cursor.getString(cursor.getColumnIndex("answerResponse"));
                    // getMap is called for every row, including question type 161, but its result
                    // is used only on the other branch.
                    Map<String, Object> answerResponse = getMap((String) obj);

                    // question type 161 keeps the raw stored response
                    if (questionType == 161) {
                        answer.setAnswerResponse(obj);
                    } else {
                        // For example, stored {"opt":2} becomes a Map with opt = 2.0, because Gson
                        // reads untyped numbers as Double. Stored text such as abc fails JSON
                        // parsing, getMap returns null, and the string is kept.
                        if (answerResponse != null) obj = answerResponse;
                        answer.setAnswerResponse(obj);
                    }

                    answer.setModuleTimeLeft(cursor.getInt(cursor.getColumnIndex("moduleTimeLeft")));

                } while (cursor.moveToNext());
                cursor.close();
            }
            AMLog.i(answer);
        } finally {
            // close the database connection
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return answer;
    }

    /**
     * Parses data as a JSON object and converts it to HashMap<String, Object> with Gson. It
     * returns null when JSONObject rejects the text, for example a JSON array or plain text.
     * Nested objects become Gson's LinkedTreeMap, and numbers become Double.
     */
    private static Map<String, Object> getMap(String data) {
        try {
            // JSONObject both checks that the text is an object and re-emits it through toString
            // before Gson reads it. Only a JSONException is caught here.
            JSONObject jObject = new JSONObject(data);
            Type type = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            return new Gson().fromJson(jObject.toString(), type);
        } catch (JSONException e) {
            // not a JSON object
        }
        return null;
    }

    /**
     * Keeps one answer per questionType: it counts the rows of that type, inserts when there are
     * none, and otherwise updates every row of that type in place. The return value is a row id on
     * the insert path but the number of updated rows on the update path (one existing row returns
     * 1), and that same value is written into answer.pid.
     */
    public static long updateAutomataAnswerIntoDB(Context context, Answer answer) {
        long rowInserted = -1;
        ContentValues cValues = new ContentValues();
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            String countQuery = "SELECT COUNT(*) FROM tblAmcatAnswer WHERE questionType = ?";
            cursor = sqLiteDatabase.rawQuery(countQuery, new String[]{String.valueOf(answer.getQuestionType())});

            int count = 0;
            // COUNT(*) yields exactly one row, so moveToFirst normally succeeds and column 0 holds
            // the count.
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cValues.put("sid", answer.getSid());
            cValues.put("submitTime", answer.getSubmitTime());
            cValues.put("answerResponse", answer.getAnswerResponse());
            cValues.put("questionType", answer.getQuestionType());
            cValues.put("timeTaken", answer.getTimeTaken());
            cValues.put("moduleTimeLeft", answer.getModuleTimeLeft());

            // A count of zero selects insert. Any positive count, for example 2 leftover rows,
            // selects an update that rewrites all of those rows with the same values.
            if (count == 0) {
                rowInserted = sqLiteDatabase.insert("tblAmcatAnswer", null, cValues);
            } else {
                rowInserted = sqLiteDatabase.update("tblAmcatAnswer", cValues,
                        "questionType = ?", new String[]{String.valueOf(answer.getQuestionType())});
            }

            answer.setPid((int) rowInserted);
            AMLog.i("Answer :  row inserted : " + rowInserted);

        } finally {
            // The count cursor is closed in finally, before the connection, so it is released even
            // when the insert or update throws.
            if (cursor != null) {
                cursor.close();
            }
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return rowInserted;
    }


    /**
     * Sets amcatId on the user row whose _id is userDetails.getPid(), then returns the user
     * re-read through the still-open connection, which is the last row of tblUserDetails. The
     * return inside try is evaluated before finally runs, so the connection closes only after the
     * read-back finishes.
     */
    public static UserDetails updateAmcatIdUserDetail(Context context, UserDetails userDetails, String amcatId) {

        SQLiteDatabase sqLiteDatabase = null;

        try {

            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


            ContentValues cValues = new ContentValues();
            cValues.put("amcatId", amcatId);
            int rowInserted = sqLiteDatabase.update("tblUserDetails", cValues, "_id = ? ", new String[]{String.valueOf(userDetails.getPid())});
            AMLog.i(rowInserted + " :: user details, pid :: " + userDetails.getPid() + ", updated for amcatId: " + amcatId);
            // The SQLiteDatabase overload is used so the read shares this connection instead of
            // opening a second one. Its SQLiteException catch can make this method return null.
            return fetchUserDetailDB(sqLiteDatabase);
        } finally {
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();

            }
        }
    }


    /**
     * Sets the status code on every module row with this moduleId and returns how many rows
     * changed, so 0 means no such module exists. Exceptions propagate after the connection closes.
     */
    public static int updateModuleInfoModuleStatus(Context context, int moduleId, ModuleStatus moduleStatus) {
        int rowInserted = 0;
        SQLiteDatabase sqLiteDatabase = null;

        try {

            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


            ContentValues cValues = new ContentValues();
            cValues.put("moduleStatus", moduleStatus.getStatus());
            rowInserted = sqLiteDatabase.update("tblModuleInfo", cValues, "moduleId = ? ", new String[]{String.valueOf(moduleId)});
            AMLog.i(rowInserted + " ::moduleInfo, moduleId :: " + moduleId + ", updated for moduleStatus: " + moduleStatus.getStatus());
        } finally {
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Stores the preload position for the given moduleId, which is bound as text exactly as passed
     * in, and returns the number of rows changed. updateModuleInfoAmcatTestDB leaves this column
     * alone, so the value survives a module refresh.
     */
    public static int updatePreloadQuestionIndex(Context context, String moduleId, int preloadQuestionIndex) {
        SQLiteDatabase database = null;
        try {
            DatabaseManager.initializeDatabaseManager(context);
            database = DatabaseManager.getInstance().openDatabase();

            ContentValues cValues = new ContentValues();
            cValues.put("preloadQuestionIndex", preloadQuestionIndex);
            int rowInserted = database.update("tblModuleInfo", cValues, "moduleId = ? ", new String[]{moduleId});
            return rowInserted;
        } finally {
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Writes each listed module's status code and returns the total number of rows changed across
     * the list; three modules that each match one row return 3. The list must be non-null and
     * every module must have a status, because a NullPointerException here reaches the caller
     * after the connection closes.
     */
    public static int updateModuleInfoModuleStatus(Context context, ArrayList<ModuleInfo> moduleInfoList) {
        int rowInsertedTemp = 0;
        int rowInserted = 0;
        SQLiteDatabase sqLiteDatabase = null;

        try {

            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

            for (ModuleInfo moduleInfo : moduleInfoList) {
                // A new ContentValues is built for each module, so each update carries only
                // moduleStatus.
                ContentValues cValues = new ContentValues();
                cValues.put("moduleStatus", moduleInfo.getModuleStatus().getStatus());
                rowInsertedTemp = sqLiteDatabase.update("tblModuleInfo", cValues, "moduleId = ? ", new String[]{String.valueOf(moduleInfo.getModuleId())});
                rowInserted = rowInserted + rowInsertedTemp;
                AMLog.i(rowInsertedTemp + " ::moduleInfo, moduleId :: " + moduleInfo.getModuleId() + ", updated for moduleStatus: " + moduleInfo.getModuleStatus().getStatus());

            }
        } finally {
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Sets defaultLanguage on every module row with this moduleId and returns the number of rows
     * changed, where 0 means no such module exists.
     */
    public static int updateModuleInfoDefaultLanguage(Context context, int moduleId, String languageCode) {
        int rowInserted = 0;
        SQLiteDatabase sqLiteDatabase = null;

        try {

            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


            ContentValues cValues = new ContentValues();
            cValues.put("defaultLanguage", languageCode);
            rowInserted = sqLiteDatabase.update("tblModuleInfo", cValues, "moduleId = ? ", new String[]{String.valueOf(moduleId)});
            AMLog.i(rowInserted + " ::moduleInfo, moduleId :: " + moduleId + ", updated for default language code: " + languageCode);
        } finally {
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

    /**
     * Only interfaceLanguage is written, on the row whose _id matches userDetails.getPid(), so pid
     * must hold the stored row id as set by makeUserDetailViaCursor. Other fields changed on the
     * object are not saved, and the return value counts the rows updated.
     */
    public static int updateUserDetails(Context context, UserDetails userDetails) {
        int rowInserted = 0;
        SQLiteDatabase sqLiteDatabase = null;

        try {

            DatabaseManager.initializeDatabaseManager(context);
            sqLiteDatabase = DatabaseManager.getInstance().openDatabase();


            ContentValues cValues = new ContentValues();
            cValues.put("interfaceLanguage", userDetails.getInterfaceLanguage());
            rowInserted = sqLiteDatabase.update("tblUserDetails", cValues, "_id = ? ", new String[]{String.valueOf(userDetails.getPid())});
            AMLog.i(rowInserted + " ::user details updated for default language code: " + userDetails.getInterfaceLanguage());
        } finally {
            if (sqLiteDatabase != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rowInserted;
    }

}
