/*
 * Reads typed values out of org.json objects and turns the JSONException raised for a missing key
 * or a wrong type into either a caller's default or null. It also judges whether a server Response
 * succeeded. Overloads with a default return primitives. Those without one return boxed values, so
 * null can mark a failed read. The Response checks read the JSON body through these same getters.
 */
package com.vellerix.cm.utils;

import android.util.Log;

import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BbgJSONUtil {
    /**
     * The value is read as a double and narrowed to float, so any precision beyond what a float
     * holds is lost.
     */
    public static float getFloat(JSONObject jo, String key, float defaultValue) {
        try {
            return (float) jo.getDouble(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static Float getFloat(JSONObject jo, String key) {
        try {
            return (float) jo.getDouble(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static int getInt(JSONObject jo, String key, int defaultValue) {
        try {
            return jo.getInt(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static Integer getInt(JSONObject jo, String key) {
        try {
            return jo.getInt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static Long getLong(JSONObject jo, String key) {
        try {
            return jo.getLong(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static long getLong(JSONObject jo, String key,long defaultValue) {
        try {
            return jo.getLong(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static Double getDouble(JSONObject jo, String key) {
        try {
            return jo.getDouble(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean getBoolean(JSONObject jo, String key, boolean defaultValue) {
        try {
            return jo.getBoolean(key);
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static String getString(JSONObject jo, String key) {
        try {
            return jo.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONArray getJSONArray(JSONObject jo, String key) {
        try {
            return jo.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * An index outside the array also lands in the catch and gives null after a printed stack
     * trace.
     */
    public static JSONObject getJSONObjectAt(JSONArray ja, int p) {
        try {
            return ja.getJSONObject(p);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static JSONObject getJSONObject(JSONObject jo, String key) {
        try {
            return jo.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A missing or unreadable "code" reads as 0, so checkCode(response, 0) is true when the body
     * has no code at all; a null body gives false.
     */
    public static boolean checkCode(Response response, int code) {
        return response.jSON() != null && code == getInt(response.jSON(), "code", 0);
    }

    /**
     * Success needs a non-null response, a non-null JSON body and an "ok" field of 1; a missing
     * "ok" reads as 0 and gives false.
     */
    public static boolean isSuc(Response response) {
        if (response == null) {
            Log.i("BbgJSONUtil", "后台异常-0-正常code= ");
            return false;
        }
        if (response.jSON() == null) {
            Log.i("BbgJSONUtil", "后台异常-1-正常code= ");
            return false;
        }
        return BbgJSONUtil.getInt(response.jSON(), "ok", 0) == 1;
    }
}
