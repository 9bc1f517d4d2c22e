package external;

import org.json.JSONObject;

/**
 * The "external_ad" part of the recommend targeting settings. Nothing in the SDK reads a field of
 * it yet, so it keeps the object as the server sent it.
 */
public final class ExternalAdConfig {
	public JSONObject values = new JSONObject();

	public void parseJson(JSONObject src) {
		// The given object is kept as is, not copied, and a null replaces the empty default.
		values = src;
	}
}
