/*
 * Parses a frequency rule from JSON: the frequency_m and frequency_n values, an ad type and an ad
 * location.
 */
package app.ad;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class FrequencyConfig {

	public int frequencyM = 0;
	public int frequencyN = 0;
	public int adType = 0;
	public String adLocation = null;
	public int reservedInt = 0;

	/**
	 * Returns true unless a getString call throws; absent keys leave the defaults of 0 and null.
	 */
	public boolean parseJson(JSONObject src) {
		try {
			if (src.has("frequency_m"))
				frequencyM = src.optInt("frequency_m");
			if (src.has("entry_date"))
				src.getString("entry_date");
			if (src.has("frequency_n"))
				frequencyN = src.optInt("frequency_n");
			if (src.has("category_id"))
				src.getString("category_id");
			if (src.has("last_update"))
				src.getString("last_update");
			if (src.has("ad_type"))
				adType = src.optInt("ad_type");
			if (src.has("ad_location"))
				adLocation = src.getString("ad_location");
			return true;
		} catch (JSONException e) {
			Logger2.logException(e);
		}
		return false;
	}
}
