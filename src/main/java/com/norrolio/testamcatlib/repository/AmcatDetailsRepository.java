/*
 * Resolves the backend base URL and caches it in the amcatDetails table by locale.
 * getAmcatBaseUrlFromS3 fills a stack with two remote JSON config URLs, ordered by str or by a
 * server-supplied code. getBaseUrl then pops and downloads them, moving to the next one on an I/O
 * error or an empty body. getBaseUrlFromJson reads AndroidBackendApiUrl under the matching region
 * key, or falls back to a built-in host. The result is stored under "zh" or "en" and reported
 * through the callback, and fetchAmcatBaseUrlFromDb later reads it back using the same locale
 * mapping.
 */
package com.norrolio.testamcatlib.repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.norrolio.commonslib.utils.AMLog;
import com.norrolio.testamcatlib.callbacks.AmcatBaseUrlRetrieverCallback;
import com.norrolio.testamcatlib.database.DatabaseManager;
import com.norrolio.testamcatlib.model.TestAppStatus;
import com.norrolio.testamcatlib.utils.CustomJsonObject;
import com.norrolio.testamcatlib.utils.PrefUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class AmcatDetailsRepository {
    /**
     * getAmcatBaseUrlFromS3 refills this stack and getBaseUrl pops one URL per attempt, so each
     * lookup starts with exactly two candidates.
     */
    private Stack<String> urlStack;

    private Context context;
    private AmcatBaseUrlRetrieverCallback urlRetrieverCallback;

    public AmcatDetailsRepository(Context context, AmcatBaseUrlRetrieverCallback urlRetrieverCallback) {
        this.context = context;
        this.urlRetrieverCallback = urlRetrieverCallback;
    }

    public void getAmcatBaseUrlFromS3(String str, String codeFromServer) {
        urlStack = new Stack<>();

        // A Stack pops the last pushed entry first, so in each branch the URL pushed second is
        // downloaded first and the other serves only as the fallback.
        if (TextUtils.isEmpty(codeFromServer)) {
            if (str.equalsIgnoreCase("zh")) {
                urlStack.push("https://config-global.example/backend_api_url.json");
                urlStack.push("https://config-cn.example/backend_api_url.json");
            } else {
                urlStack.push("https://config-cn.example/backend_api_url.json");
                urlStack.push("https://config-global.example/backend_api_url.json");
            }
        } else {
            // Any casing of cn selects this order.
            if (codeFromServer.toLowerCase().equals("cn")) {
                urlStack.push("https://config-global.example/backend_api_url.json");
                urlStack.push("https://config-cn.example/backend_api_url.json");
            } else {
                urlStack.push("https://config-cn.example/backend_api_url.json");
                urlStack.push("https://config-global.example/backend_api_url.json");
            }
        }
        getBaseUrl(str, codeFromServer);

    }

    /**
     * Every attempt pops a URL before opening it, so across the recursion no more than the two
     * stacked URLs are ever opened.
     */
    private void getBaseUrl(String str, String codeFromServer) {
        String amcatBaseUrl;
        StringBuilder result = new StringBuilder();
        try {
            // If opening or reading a URL throws an I/O error, the catch block below tries the
            // remaining URL, or reports failure when none is left.
            URL url = new URL(urlStack.pop());
            BufferedReader rd = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                result.append(line);
            }
            rd.close();

            // fall back to the second source when the first one returned nothing
            if (result.length() == 0 && !urlStack.isEmpty()) {
                StringBuilder result2 = new StringBuilder();
                URL url2 = new URL(urlStack.pop());
                BufferedReader rd2 = new BufferedReader(new InputStreamReader(url2.openStream()));
                while ((line = rd2.readLine()) != null) {
                    result2.append(line);
                }
                rd2.close();
                amcatBaseUrl = getBaseUrlFromJson(result2.toString(), str, codeFromServer);
            } else {
                amcatBaseUrl = getBaseUrlFromJson(result.toString(), str, codeFromServer);
            }
            // An empty result, for example after a JSON error, is replaced by a default host that
            // depends only on str, not on codeFromServer.
            if (amcatBaseUrl == null || amcatBaseUrl.equals("")) {
                if (str.equalsIgnoreCase("zh")) {
                    amcatBaseUrl = "https://api-global-cn.example";
                } else {
                    amcatBaseUrl = "https://api-android.example";
                }
            }

            // Only two locale keys are written: "en" for every str other than "zh", and str itself
            // otherwise, keeping its original casing.
            String locale;
            if (!str.equalsIgnoreCase("zh")) {
                locale = "en";
            } else {
                locale = str;
            }
            long insertStatus = insertAmcatBaseUrlIntoDb(locale, amcatBaseUrl);
            if (urlRetrieverCallback != null) {
                // insertWithOnConflict returns the new row id, or -1 on error, so only a positive
                // id counts as stored.
                if (insertStatus > 0) {
                    urlRetrieverCallback.onSuccess(amcatBaseUrl);
                } else {
                    urlRetrieverCallback.onFailure("Database insertion Failed");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // The retry pops the remaining URL. Once the stack is empty the failure is reported,
            // or the call ends quietly when there is no callback.
            if (!urlStack.isEmpty()) {
                getBaseUrl(str, codeFromServer);
            } else if (urlRetrieverCallback != null) {
                urlRetrieverCallback.onFailure("Unable to fetch base url");
            }
        }
    }

    /**
     * This method returns the base url for amcat on the basis of login domain
     */
    private String getBaseUrlFromJson(String responseFromS3Url, String str, String codeFromServer) {
        // Starts empty so that a JSONException before any assignment returns "" and getBaseUrl
        // applies its defaults.
        String amcatBaseUrl = "";
        try {
            CustomJsonObject jsonObject = new CustomJsonObject(responseFromS3Url);

            // With no server code the choice rests on str: "zh" reads ChinaAMCAT and anything else
            // reads GlobalAMCAT, each with its own default host when the key is missing.
            if(TextUtils.isEmpty(codeFromServer)) {
                if (str.equalsIgnoreCase("zh")) {
                    if (jsonObject.has("ChinaAMCAT")) {
                        JSONObject amcatJsonObj = jsonObject.getJSONObject("ChinaAMCAT");
                        amcatBaseUrl = amcatJsonObj.getString("AndroidBackendApiUrl");
                    } else {
                        amcatBaseUrl = "https://api-cn.example";
                    }
                } else {
                    if (jsonObject.has("GlobalAMCAT")) {
                        JSONObject amcatJsonObj = jsonObject.getJSONObject("GlobalAMCAT");
                        amcatBaseUrl = amcatJsonObj.getString("AndroidBackendApiUrl");
                    } else {
                        amcatBaseUrl = "https://api-global.example";
                    }
                }
                return amcatBaseUrl;
            }

            // Only exact "cn"/"CN" and "eu"/"EU" have dedicated keys; every other code goes to the
            // default branch.
            switch (codeFromServer) {
                case "cn":
                case "CN":
                    if (jsonObject.has("ChinaAMCAT")) {
                        JSONObject amcatJsonObj = jsonObject.getJSONObject("ChinaAMCAT");
                        amcatBaseUrl = amcatJsonObj.getString("AndroidBackendApiUrl");
                    } else {
                        amcatBaseUrl = "https://api-cn.example";
                    }
                    break;
                case "eu":
                case "EU":
                    if (jsonObject.has("EUAmcat")) {
                        JSONObject amcatJsonObj = jsonObject.getJSONObject("EUAmcat");
                        amcatBaseUrl = amcatJsonObj.getString("AndroidBackendApiUrl");
                    } else {
                        amcatBaseUrl = "https://api-eu.example";
                    }
                    break;
                default:
                    //verifying whether global url key exists in s3 json file or not
                    if (jsonObject.has("GlobalAMCAT")) {
                        JSONObject amcatJsonObj = jsonObject.getJSONObject("GlobalAMCAT");
                        amcatBaseUrl = amcatJsonObj.getString("AndroidBackendApiUrl");
                    } else {
                        amcatBaseUrl = "https://api-global.example";
                    }
                    // The global value is only a starting point. The first key, in iteration
                    // order, whose lowercase form starts with the lowercase code replaces it. For
                    // example, code "china" misses the cases above but matches "ChinaAMCAT" here.
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String s = keys.next();
                        if (!TextUtils.isEmpty(s) && s.toLowerCase().startsWith(codeFromServer.toLowerCase())) {
                            JSONObject amcatJsonObj = jsonObject.getJSONObject(s);
                            amcatBaseUrl = amcatJsonObj.getString("AndroidBackendApiUrl");
                            break;
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return amcatBaseUrl;
    }


    private long insertAmcatBaseUrlIntoDb(String locale, String amcatBaseUrl) {
        long insertStatus = -1;
        // openDatabase is paired with closeDatabase in the finally block, so the database is
        // closed even when the insert throws.
        DatabaseManager.initializeDatabaseManager(context);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase db = databaseManager.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("amcatBaseUrl", amcatBaseUrl);
        cv.put("locale", locale);
        try {
            // CONFLICT_REPLACE deletes any row that clashes on a unique constraint and inserts the
            // new one, so a repeated insert is not an error.
            insertStatus = db.insertWithOnConflict("amcatDetails", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLException e) {
            AMLog.e(e);
        } finally {
            databaseManager.closeDatabase();
        }
        return insertStatus;
    }

    /**
     * Returns "" when no row matches. It applies the same mapping used when writing: any locale
     * other than "zh" becomes "en".
     */
    public static String fetchAmcatBaseUrlFromDb(Context context, String locale) {
        //Fetching locale from TestAppStatus if it not passed explicitly as an argument
        if(locale == null || locale.equals("")){
            TestAppStatus tas = null;
            SharedPreferences pref = context.getSharedPreferences(PrefUtil.TestAmcatPrefName, Context.MODE_PRIVATE);
            String strJson = pref.getString(PrefUtil.PREF_KEY_TEST_APP_STATUS, null);
            if (strJson != null) {
                tas = TestAppStatus.fromJson(strJson);
            }
            if (tas != null) {
                locale = tas.getLoginDomain();
            }
        }

        String amcatBaseUrl = "";
        DatabaseManager.initializeDatabaseManager(context);
        DatabaseManager databaseManager = DatabaseManager.getInstance();
        SQLiteDatabase db = databaseManager.openDatabase();
        // For example, "fr" becomes "en" while "zh" and "ZH" are kept. A null locale stays null
        // and is matched with IS NULL, because SQL equality never matches NULL.
        if(locale != null && !locale.equalsIgnoreCase("zh")){
            locale = "en";
        }

        Cursor cursor;
        if(locale != null) {
            cursor = db.query("amcatDetails", new String[]{"amcatBaseUrl"},
                    "locale=?", new String[]{locale}, null, null, null);
        } else {
            cursor = db.query("amcatDetails", new String[]{"amcatBaseUrl"},
                    "locale IS NULL", null, null, null, null);
        }
        // Only the first matching row is read, and the cursor is closed before the database.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if(cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("amcatBaseUrl");
                    amcatBaseUrl = cursor.getString(index);
                }
            }
            cursor.close();
        }
        databaseManager.closeDatabase();
        return amcatBaseUrl;
    }
}
