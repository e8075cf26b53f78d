package com.norrolio.testamcatlib.network;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;
import com.norrolio.testamcatlib.exceptions.BaseTestAmcatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

/**
 * Result of an API call as the app's callbacks receive it: the envelope status, code and message
 * and the "data" value. For server replies data is the JSON text of the envelope's data (an object
 * or array as a String); local results may carry any object (a Question, an exception, a String).
 * <p>
 * toString() is the Gson JSON of this object, {"status":…,"code":…,"data":…,"message":…};
 * getInstanceAfterParse reverses it. A Throwable in data is written as its toString() text.
 */
public class ApiResponse {

    private String status;
    private int code;
    @JsonAdapter(DataAdapter.class)
    private Object data;
    private String message;

    public ApiResponse(String status, int code, Object data, String message) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /**
     * Rebuilds an ApiResponse from the text of toString(). A data value that is a JSON object or
     * array comes back as its JSON text, a string as the string, JSON null as null.
     *
     * @throws JSONException           when the text is not a JSON object
     * @throws BaseTestAmcatException when there is no text to parse
     */
    public static ApiResponse getInstanceAfterParse(String json) throws JSONException, BaseTestAmcatException {
        if (json == null || json.isEmpty()) {
            throw new BaseTestAmcatException("Response is empty", "ApiResponse text to parse is null or empty");
        }
        JSONObject object = new JSONObject(json);
        Object data = object.opt("data");
        if (data == null || data == JSONObject.NULL) {
            data = null;
        } else if (data instanceof JSONObject || data instanceof JSONArray) {
            data = data.toString();
        }
        String status = object.isNull("status") ? null : object.optString("status");
        String message = object.isNull("message") ? null : object.optString("message");
        return new ApiResponse(status, object.optInt("code"), data, message);
    }

    /**
     * Gson adapter for the untyped data field. Strings, numbers, booleans and models are written
     * as Gson would; a Throwable (which Gson cannot reflect on newer JVMs) as its text. On reading,
     * a primitive gives its string form and an object or array its JSON text, as server data is
     * kept.
     */
    static class DataAdapter implements JsonSerializer<Object>, JsonDeserializer<Object> {

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            if (src instanceof Throwable) {
                return new JsonPrimitive(src.toString());
            }
            return context.serialize(src, src.getClass());
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            if (json.isJsonPrimitive()) {
                return json.getAsString();
            }
            return json.toString();
        }
    }
}
