/*
 * Wraps org.json's JSONObject so its typed getters do not throw JSONException. Each getter catches
 * it, logs it through AMLog and returns a fallback: null for strings, arrays and objects, -1 for
 * numbers and false for booleans. getString and getInt treat values whose text is "null" as
 * missing. Nested objects come back as this same type, so the lenient getters apply at every
 * level.
 */
package com.norrolio.testamcatlib.utils;

import com.norrolio.commonslib.utils.AMLog;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CustomJsonObject extends JSONObject {

    public CustomJsonObject(String json) throws JSONException {
        super(json);
    }

    public CustomJsonObject(Map copyFrom) {
        super(copyFrom);
    }

    public CustomJsonObject(JSONTokener readFrom) throws JSONException {
        super(readFrom);
    }

    public CustomJsonObject(JSONObject jo, String[] names) throws JSONException {
        super(jo, names);
    }

    /**
     * Serialises the given object to text and parses it again, so the result is a separate parse
     * of that text.
     */
    public CustomJsonObject(JSONObject object) throws org.json.JSONException {
        this(object.toString());
    }

    public String getString(String key) {
        String value = null;
        try {
            value = super.getString(key);
            // A value whose string form is the text "null" is returned as null instead of that
            // text.
            if (value != null && value.equals("null")) {
                return null;
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return value;
    }

    public int getInt(String key) {
        // -1 doubles as the missing value, so a stored -1 cannot be told apart from an absent,
        // empty, "null" or non-numeric entry.
        int value = -1;
        try {
            String val = super.getString(key);
            // Reading the value as a string first lets empty and "null" entries return -1 without
            // reaching getInt's conversion.
            if (val != null && !val.isEmpty() && !val.equals("null")) {
                value = super.getInt(key);
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return value;
    }

    public boolean getBoolean(String key) {
        boolean value = false;
        try {
            value = super.getBoolean(key);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return value;
    }

    public double getDouble(String key) {
        double value = -1;
        try {
            value = super.getDouble(key);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return value;
    }

    public JSONArray getJSONArray(String key) {
        JSONArray value = null;
        try {
            value = super.getJSONArray(key);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return value;
    }

    public CustomJsonObject getJSONObject(String key) {
        CustomJsonObject value = null;
        try {
            JSONObject object = super.getJSONObject(key);
            if (object != null) {
                // Rebuilt from its text so the nested object also has these lenient getters; if
                // that parse fails, the exception is caught and null is returned.
                value = new CustomJsonObject(object.toString());
            }
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return value;
    }

    public long getLong(String key) {
        // Same -1 fallback as getInt and getDouble, with the same ambiguity for a stored -1.
        long value = -1;
        try {
            value = super.getLong(key);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return value;
    }
}
