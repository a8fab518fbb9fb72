/*
 * Reads values from org.json objects without letting JSONException escape; callers get null or a
 * supplied default instead.
 */
package com.eltetec.app.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    public static final String SUCCESS = "success";
    public static final String MESSAGES = "messages";

    /**
     * Returns messages[tag] only when the top-level "success" flag is true. A false flag, a
     * missing key or a wrong type all give null; for example, {success:false} returns null without
     * reading messages.
     */
    public static String GetVersionName(JSONObject jsonObject, String tag) {
        String requestResult = null;
        try {
            boolean result = jsonObject.getBoolean(SUCCESS);
            if (result == true) {
                JSONObject messages = jsonObject.getJSONObject(MESSAGES);
                if (messages != null) {
                    requestResult = messages.getString(tag);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestResult;
    }

    public static boolean getBoolean(JSONObject obj, String name, boolean defaultValue) {
        boolean result = defaultValue;
        try {
            // has() is checked first, so an absent key yields the default; a present value that is
            // neither a boolean nor a "true"/"false" string also yields it.
            if (obj.has(name))
                result = obj.getBoolean(name);
        } catch (JSONException ex) {
            result = defaultValue;
        }
        return result;
    }

    public static String getString(JSONObject obj, String name) {
        String result = null;
        try {
            if (obj.has(name))
                result = obj.getString(name);
        } catch (JSONException ex) {
            result = null;
        }
        return result;
    }

}
