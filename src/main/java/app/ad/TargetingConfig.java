/*
 * Parses targeting settings from JSON: three integer flags, a list of level ratings built with
 * AdRateParser, and an optional external_ad block handed to ExternalAdConfig.
 */
package app.ad;

import java.util.ArrayList;

import external.ExternalAdConfig;
import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TargetingConfig {

	public int targetingFlg = 0;
	public int findFlg = 0;
	public int displayFlg = 0;
	public final ArrayList levelRatingList = new ArrayList();
	public final ExternalAdConfig externalAd = new ExternalAdConfig();

	/**
	 * levelRatingList is never cleared, so repeated calls append entries, and entries whose parse
	 * fails are dropped. A JSONException stops parsing with earlier fields kept and is only
	 * logged.
	 */
	public void parseJson(JSONObject src) {
		try {
			if (src.has("targeting_flg")) {
				targetingFlg = src.optInt("targeting_flg");
			}
			if (src.has("find_flg")) {
				findFlg = src.optInt("find_flg");
			}
			if (src.has("display_flg")) {
				displayFlg = src.optInt("display_flg");
			}
			if (src.has("level_rating_list")) {
				JSONArray json = src.getJSONArray("level_rating_list");
				Logger2.log("--------------------- level_rating_list jsonObject ---------------------");
				for (int i = 0; i < json.length(); i++) {
					AdRateParser settings = new AdRateParser();
					if (settings.parse(json.getJSONObject(i)))
						levelRatingList.add(settings);
				}
			}
			if (src.has("external_ad") && !src.isNull("external_ad")) {
				src = src.getJSONObject("external_ad");
				externalAd.parseJson(src);
			}
		} catch (JSONException e) {
			Logger2.logException(e);
		}
	}
}
