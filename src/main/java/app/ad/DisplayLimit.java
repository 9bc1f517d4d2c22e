/*
 * Parses a display-limit rule from JSON: total and daily display caps, an installed-ad flag, a
 * priority and a target ad id.
 */
package app.ad;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class DisplayLimit {
	public int maxDisplayCountTotal = 0;
	public int installedAdDisplayFlg = 0;
	public int maxDisplayCountDaily = 0;
	public int priority = 0;
	public int adIdTo = 0;

	/**
	 * Absent keys leave fields at 0, and optInt gives 0 for non-numeric values. Returns false only
	 * when a getString call throws.
	 */
	public boolean parseJson(JSONObject src) {
		try {
			if (src.has("max_display_count_total"))
				maxDisplayCountTotal = src.optInt("max_display_count_total");
			if (src.has("last_update"))
				src.getString("last_update");
			if (src.has("installed_ad_display_flg"))
				installedAdDisplayFlg = src.optInt("installed_ad_display_flg");
			if (src.has("max_display_count_daily"))
				maxDisplayCountDaily = src.optInt("max_display_count_daily");
			if (src.has("priority"))
				priority = src.optInt("priority");
			if (src.has("ad_id_to"))
				adIdTo = src.optInt("ad_id_to");
			if (src.has("entry_date"))
				src.getString("entry_date");
			if (src.has("ad_type"))
				src.optInt("ad_type");
			return true;
		} catch (JSONException e) {
			Logger2.logException(e);
		}
		return false;
	}
}
