// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid.net;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe getters: null when the object is null, the key is missing or the value has another
 * type.
 */
public final class JSONUtil {
	private JSONUtil() {
	}

	private static Object get(JSONObject jo, String key) {
		return jo == null ? null : jo.opt(key);
	}

	public static Integer getInt(JSONObject jo, String key) {
		Object v = get(jo, key);
		return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : null;
	}

	public static Long getLong(JSONObject jo, String key) {
		Object v = get(jo, key);
		return v instanceof Number ? Long.valueOf(((Number) v).longValue()) : null;
	}

	public static Float getFloat(JSONObject jo, String key) {
		Object v = get(jo, key);
		return v instanceof Number ? Float.valueOf(((Number) v).floatValue()) : null;
	}

	public static String getString(JSONObject jo, String key) {
		Object v = get(jo, key);
		return v instanceof String ? (String) v : null;
	}

	public static JSONObject getJSONObject(JSONObject jo, String key) {
		Object v = get(jo, key);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}

	public static JSONArray getJSONArray(JSONObject jo, String key) {
		Object v = get(jo, key);
		return v instanceof JSONArray ? (JSONArray) v : null;
	}

	public static JSONObject getJSONObjectAt(JSONArray ja, int i) {
		Object v = ja == null ? null : ja.opt(i);
		return v instanceof JSONObject ? (JSONObject) v : null;
	}
}
