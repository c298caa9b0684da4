/*
 * Part of the stand-in for the vendor's server (see StandInServer): one request's values, from the
 * query, the form, or the JSON the app packs into the form field "data".
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public final class Req {
	private final Map<String, String> params;
	private final JsonObject data;

	Req(Map<String, String> params) {
		this.params = params;
		String d = params.get("data");
		JsonObject jo = null;
		if (d != null) {
			try {
				jo = JsonParser.parseString(d).getAsJsonObject();
			} catch (RuntimeException e) {
				jo = null;
			}
		}
		data = jo == null ? new JsonObject() : jo;
	}

	/** The packed JSON of a POST (empty when there is none). */
	public JsonObject data() {
		return data;
	}

	/** A value by name, from the packed JSON first, then the query or form; null when absent. */
	public String str(String name) {
		JsonElement e = data.get(name);
		if (e != null && !e.isJsonNull()) {
			return e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}
		return params.get(name);
	}

	public long num(String name, long def) {
		String s = str(name);
		if (s == null || s.isEmpty() || "null".equals(s)) {
			return def;
		}
		return (long) Double.parseDouble(s);
	}

	public boolean has(String name) {
		return str(name) != null;
	}
}
