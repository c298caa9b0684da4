// Stand-in for the third-party library dhroid, written from this app's callers.
package net.duohuo.dhroid.net;

import org.json.JSONException;
import org.json.JSONObject;

/** The answer of one request: its body, parsed as JSON when it is a JSON object. */
public class Response {
	private final JSONObject json;

	/** body is null when the request failed. */
	Response(String body) {
		JSONObject jo = null;
		if (body != null && body.length() > 0) {
			try {
				jo = new JSONObject(body);
			} catch (JSONException e) {
				jo = null;
			}
		}
		json = jo;
	}

	/** The body as a JSONObject, or null when it is empty, missing or not a JSON object. */
	public JSONObject jSON() {
		return json;
	}
}
