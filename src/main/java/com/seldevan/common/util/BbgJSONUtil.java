/*
 * Null-tolerant getters over org.json. Each one checks through has that the object is non-null and
 * that the key is present with a non-null value; otherwise it returns null or the given default.
 * The numeric getters also return null when the value cannot be read as a number, for example the
 * string "abc".
 */
package com.seldevan.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 读取 JSON 的工具：对象为 null、键不存在或值为 null 时返回 null 或默认值 */
public final class BbgJSONUtil {

	private BbgJSONUtil() {
	}

	private static boolean has(JSONObject jo, String key) {
		// isNull also covers an explicit JSON null, so {"k":null} counts as missing.
		return jo != null && jo.has(key) && !jo.isNull(key);
	}

	public static String getString(JSONObject jo, String key) {
		return has(jo, key) ? jo.optString(key) : null;
	}

	public static Integer getInt(JSONObject jo, String key) {
		if (has(jo, key)) {
			try {
				// org.json's getInt accepts numeric strings and truncates decimals: "7" gives 7,
				// and 7.9 gives 7.
				return jo.getInt(key);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public static int getInt(JSONObject jo, String key, int def) {
		Integer value = getInt(jo, key);
		return value == null ? def : value;
	}

	public static Long getLong(JSONObject jo, String key) {
		if (has(jo, key)) {
			try {
				return jo.getLong(key);
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public static long getLong(JSONObject jo, String key, long def) {
		Long value = getLong(jo, key);
		return value == null ? def : value;
	}

	public static byte getByte(JSONObject jo, String key, byte def) {
		Integer value = getInt(jo, key);
		// Narrowed by byteValue, which wraps rather than clamps: 300 becomes 44.
		return value == null ? def : value.byteValue();
	}

	public static JSONObject getJSONObject(JSONObject jo, String key) {
		return has(jo, key) ? jo.optJSONObject(key) : null;
	}

	public static JSONArray getJSONArray(JSONObject jo, String key) {
		return has(jo, key) ? jo.optJSONArray(key) : null;
	}

	public static JSONObject getJSONObjectAt(JSONArray ja, int index) {
		// optJSONObject gives null for an index out of range or an element that is not an object.
		return ja == null ? null : ja.optJSONObject(index);
	}
}
