/*
 * Holds one ad record. loadJson fills it from a server JSON object, and makeJson turns it back
 * into a JSON string for display. loadJson copies scalar keys, the URL lists and the nested
 * external_ad_disp_mng block, then takes cache file names from the last path segment of each list
 * URL. makeJson picks one creative per list at random, stores the picks in the fields, builds a
 * tracking link shaped by install state and ad-tracking state, and writes a fresh impression id
 * into RecommendAdManager. isInPublicationPeriod compares the stored start and end strings with
 * the current time.
 */
package app.ad;

import android.support.v4.media.ValdelixUtils;
import android.text.TextUtils;

import app.ads.internal.SdkConfig;
import app.storage.AdIdState;
import app.storage.CacheFileManager;
import logging.Logger2;
import settings.AppSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdInfo {
	public int adId = 0;
	public String genre = null;
	public String title = null;
	public String shortTitle = null;
	public String countryCode = null;
	public String categoryId = null;
	public String appliId = null;
	public String bannerIconUrl = null;
	public String bannerUrl = null;
	public String interstitialBannerUrl = null;
	public String bannerIconFileName = null;
	public String interstitialBannerFileName = null;
	public String bannerFileName = null;
	public String description = null;
	public String introduction = null;
	public String indicator = null;
	public String carrier = null;
	public String pay = null;
	public String defaultScheme = null;
	public String defaultPackage = null;
	public String launchClass = null;
	public String incentiveType = null;
	public int readFlg = 0;
	public boolean primaryFlg = false;
	public int adType = 0;
	public String posterUrlRect = null;
	public String movieUrl = null;
	public String movieEndImgUrl = null;
	public String deleteFlg = null;
	public String popupImageUrl = null;
	public String lastUpdate = null;
	public String entryDate = null;
	public String saveTargetUrl = null;
	/**
	 * loadJson sets each list only from a JSON array with at least one element, so a non-null list
	 * is never empty, which pickRandom relies on.
	 */
	public String[] bannerUrlList = null;
	public String[] bannerIconUrlList = null;
	public String[] interstitialBannerUrlList = null;
	public String[] movieUrlList = null;
	public String[] posterUrlRectList = null;
	public String[] movieEndImgUrlList = null;
	/**
	 * These names follow the matching URL lists index for index; the single file-name fields start
	 * as element 0 and makeJson replaces them with the name of its random pick.
	 */
	public String[] bannerIconFileNames = null;
	public String[] bannerFileNames = null;
	public String[] interstitialBannerFileNames = null;

	public double rate = 0;
	public int sortNo = 0;
	/**
	 * Dates default to empty strings so the compareTo calls never meet null; an empty startDate
	 * sorts before any time and passes, while an empty endDate fails.
	 */
	public String indicatorStartDate = "";
	public String startDate = "";
	public String endDate = "";
	public int specialFrameFlg = 0;
	public String indicatorEndDate = "";
	public int indicatorStatus = 0;
	public int targetingDispFlg = 0;
	public int withdrawalDispFlg = 0;
	public int adContentKind = 0;
	public int reservedInt = 0;
	public int priority = 0;

	/**
	 * Returns a quoted, escaped JSON string literal, or the bare token null for null or empty
	 * input, so the result can follow a key directly: quote("") gives null.
	 */
	public static String quote(String item) {
		if (TextUtils.isEmpty(item))
			return "null";
		return JSONObject.quote(item);
	}

	/**
	 * Returns null for a null array; an empty array would make nextInt(0) throw.
	 */
	public static String pickRandom(String[] ary) {
		if (ary == null)
			return null;
		return ary[new Random().nextInt(ary.length)];
	}

	/**
	 * Builds "now" as getToday, a space and HH:mm:ss, then compares it with startDate and endDate
	 * as plain strings, so the order is chronological only if both use that same layout. The start
	 * is exclusive and the end inclusive: an endDate equal to the current second still passes.
	 */
	public boolean isInPublicationPeriod() {
		// check start and end
		String end = AppSettings.getToday() + " "
				+ new SimpleDateFormat("HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
		if (startDate.compareTo(end) < 0 && endDate.compareTo(end) >= 0) {
			AppSettings.isAppInstalled(defaultPackage);
			return true;
		}
		Logger2.log("ad_id " + adId + " : publication over");
		Logger2.log("now : " + end);
		Logger2.log("start : " + startDate);
		Logger2.log("end : " + endDate);
		return false;
	}

	/**
	 * Mutates the record before serialising: the random picks overwrite the URL fields, so two
	 * calls may describe different creatives. adModel, displayCount and adLocationCode only feed
	 * the tracking parameters.
	 */
	public String makeJson(int adModel, int displayCount, String adLocationCode) {

		// A null list sets the field to null, replacing any single URL loadJson read for that
		// slot.
		bannerIconUrl = pickRandom(bannerIconUrlList);
		bannerUrl = pickRandom(bannerUrlList);
		interstitialBannerUrl = pickRandom(interstitialBannerUrlList);
		// Movie and poster share one index so they stay paired, bounded by the shorter list: 3
		// movies and 2 posters give index 0 or 1. If either list is null both fields keep their
		// values.
		if (movieUrlList != null && posterUrlRectList != null) {
			int size = movieUrlList.length > posterUrlRectList.length
					? posterUrlRectList.length : movieUrlList.length;
			int rand = new Random().nextInt(size);
			movieUrl = movieUrlList[rand];
			posterUrlRect = posterUrlRectList[rand];
		}
		movieEndImgUrl = pickRandom(movieEndImgUrlList);
		// The file name is the text after the last slash, so x/y/b.png gives b.png; it names the
		// cached file and supplies creative_id.
		if (bannerIconUrl != null) {
			String[] names = bannerIconUrl.split("/");
			bannerIconFileName = names[names.length - 1];
		}
		if (bannerUrl != null) {
			String[] names = bannerUrl.split("/");
			bannerFileName = names[names.length - 1];
		}
		if (interstitialBannerUrl != null) {
			String[] names = interstitialBannerUrl.split("/");
			interstitialBannerFileName = names[names.length - 1];
		}

		String targetUrl = "";
		String creativeId = null;
		// Shared static state gets a new id on every call, so the last ad serialised owns the
		// current impression id.
		RecommendAdManager.impressionId = UUID.randomUUID().toString();
		try {
			boolean install = AppSettings.isAppInstalled(defaultPackage);

			// use is true only when tracking is not limited and SdkConfig.lastResult is non-empty;
			// it picks the URL variants and which parameters are added.
			boolean limited = AdIdState.isAdTrackingLimited();
			boolean use = limited == false
					&& TextUtils.isEmpty(SdkConfig.lastResult) == false;

			StringBuilder url = new StringBuilder();
			// One main URL per combination of install state and use.
			if (install) {
				if (use) {
					url.append(ValdelixUtils.buildUrl(23));
				} else {
					url.append(ValdelixUtils.buildUrl(24));
				}
			} else {
				if (use) {
					url.append(ValdelixUtils.buildUrl(21));
				} else {
					url.append(ValdelixUtils.buildUrl(22));
				}
			}

			String base;
			if (use) {
				base = ValdelixUtils.buildUrl(45);
			} else {
				base = ValdelixUtils.buildUrl(46);
			}

			// Each parameter starts with an ampersand and values go in raw; a null field appears
			// as the text null.
			StringBuilder param = new StringBuilder();
			param.append("&ad_id_from=");
            param.append(RecommendAdManager.adId);
			param.append("&ad_id_to=");
			param.append(this.adId);
			param.append("&is_sdk=1");
			param.append("&ad_type=");
			param.append(this.adType);
			param.append("&ad_model=");
			param.append(adModel);
			param.append("&system=ad");
			param.append("&impression_id=");
            param.append(RecommendAdManager.impressionId);
			param.append("&ad_location=");
			param.append(adLocationCode);
            param.append("&appli_id_to=");
            param.append(appliId);
			if (use == false) {
				param.append("&country_code=");
				param.append(SdkConfig.appId);
				param.append("&user_id=");
				param.append(SdkConfig.getUserId());
			}

			// adType 2 reports the banner file, 3 the icon file and any other type the
			// interstitial file; the name also becomes creative_id in the JSON.
			if (adType == 2) {
				creativeId = this.bannerFileName;
			} else if (adType == 3) {
				creativeId = this.bannerIconFileName;
			} else {
				creativeId = this.interstitialBannerFileName;
			}
			param.append("&creative_id=");
			param.append(creativeId);
			param.append("&display_number=");
			param.append(displayCount);
			param.append("&incentive_type=");
			param.append(this.incentiveType);
			
			if (install)
				param.append("&install_flg=1");
			else
				param.append("&install_flg=0");
			
			param.append("&default_package=");
			param.append(this.defaultPackage);

			// Entries with a null key or value are skipped, and their order follows HashMap
			// iteration.
			if (use == false) {
				HashMap<String, String> savedParams = SdkConfig.savedParams;
				if (savedParams != null) {
					for (String key : savedParams.keySet()) {
						if (key == null || savedParams.get(key) == null)
							continue;
						param.append("&");
						param.append(key);
						param.append("=");
						param.append(savedParams.get(key));
					}
				}
			}

			// base and param are encoded separately but placed side by side, so the decoded suburl
			// is base followed by every parameter; encoding turns each ampersand into %26, which
			// keeps the parameters inside suburl.
			targetUrl = new StringBuilder()
				.append("valdelix://ext-app:80/send?url=")
				.append(URLEncoder.encode(url.toString(), "UTF-8"))
				.append("&suburl=")
				.append(URLEncoder.encode(base, "UTF-8"))
				.append(URLEncoder.encode(param.toString(), "UTF-8")).toString();

			Logger2.log("Create Link URL : " + targetUrl);
			Logger2.log("Create Link MAIN : " + url);
			Logger2.log("Create Link SUB : " + base);
			Logger2.log("Create Link PARAM : " + param);

		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8; if this runs anyway, targetUrl stays empty and the JSON
			// is still built.
			Logger2.log("########## Error : URL Encode Error. ##########");
			Logger2.logException(e);
		}

		// These locals shadow the fields and point at cached copies under
		// CacheFileManager.cacheDir/res, so the JSON carries local file URLs while the fields keep
		// the remote picks.
		String baseUrl = "file://";
		String bannerUrl = baseUrl + CacheFileManager.cacheDir + "/res/" + bannerFileName;
		String interstitialBannerUrl = baseUrl + CacheFileManager.cacheDir + "/res/" + interstitialBannerFileName;
		String bannerIconUrl = baseUrl + CacheFileManager.cacheDir + "/res/" + bannerIconFileName;

		// Each appendEncoded call's third argument holds the next key, so field order lives in
		// those strings; external_ad_disp_mng opens in the introduction call and closes with the
		// final braces.
		StringBuilder json = new StringBuilder();
		json.append("{\"pay\":").append(quote(pay));
		json.append(",\"banner_icon_url\":").append(quote(bannerIconUrl));
		json.append(",\"creative_id\":");
		ValdelixUtils.appendEncoded(creativeId, json, ",\"read_flg\":");
		json.append(readFlg);
		json.append(",\"default_package\":");
		ValdelixUtils.appendEncoded(defaultPackage, json, ",\"default_scheme\":");
		ValdelixUtils.appendEncoded(defaultScheme, json, ",\"ad_type\":");
		json.append(adType);
		json.append(",\"poster_url_rect\":");
		ValdelixUtils.appendEncoded(posterUrlRect, json, ",\"primary_flg\":");
		json.append(primaryFlg);
		json.append(",\"movie_url\":");
		ValdelixUtils.appendEncoded(movieUrl, json, ",\"indicator\":");
		ValdelixUtils.appendEncoded(indicator, json, ",\"genre\":");
		json.append(quote(genre));
		json.append(",\"target_url\":").append(quote(targetUrl));
		json.append(",\"priority\":").append(priority);
		json.append(",\"delete_flg\":");
		ValdelixUtils.appendEncoded(deleteFlg, json, ",\"incentive_type\":");
		ValdelixUtils.appendEncoded(incentiveType, json, ",\"popup_image_url\":");
		json.append(quote(popupImageUrl));
		json.append(",\"banner_url\":").append(quote(bannerUrl));
		json.append(",\"last_update\":").append(quote(lastUpdate));
		json.append(",\"interstitial_banner_url\":").append(quote(interstitialBannerUrl));
		json.append(",\"entry_date\":");
		ValdelixUtils.appendEncoded(entryDate, json, ",\"category_id\":");
		ValdelixUtils.appendEncoded(categoryId, json, ",\"appli_id\":");
		ValdelixUtils.appendEncoded(appliId, json, ",\"ad_id\":");
		json.append(adId);
		json.append(",\"category_id\":");
		ValdelixUtils.appendEncoded(categoryId, json, ",\"install_flg\":");
		ValdelixUtils.appendEncoded(AppSettings.isAppInstalled(defaultPackage) ? "1" : "0", json, ",\"country_code\":");
		ValdelixUtils.appendEncoded(countryCode, json, ",\"launch_class\":");
		ValdelixUtils.appendEncoded(launchClass, json, ",\"movie_end_img_url\":");
		ValdelixUtils.appendEncoded(movieEndImgUrl, json, ",\"save_target_url\":");
		ValdelixUtils.appendEncoded(saveTargetUrl, json, ",\"carrier\":");
		ValdelixUtils.appendEncoded(carrier, json, ",\"title\":");
		ValdelixUtils.appendEncoded(title, json, ",\"short_title\":");
		ValdelixUtils.appendEncoded(shortTitle, json, ",\"description\":");
		ValdelixUtils.appendEncoded(description, json, ",\"introduction\":");
		ValdelixUtils.appendEncoded(introduction, json, ",\"external_ad_disp_mng\":{\"sort_no\":");
		json.append(sortNo);
		json.append(",\"special_frame_flg\":").append(specialFrameFlg);
		json.append(",\"start_date\":");
		ValdelixUtils.appendEncoded(startDate, json, ",\"end_date\":");
		ValdelixUtils.appendEncoded(endDate, json, ",\"indicator_start_date\":");
		ValdelixUtils.appendEncoded(indicatorStartDate, json, ",\"indicator_end_date\":");
		ValdelixUtils.appendEncoded(indicatorEndDate, json, ",\"indicator_status\":");
		json.append(indicatorStatus);
		json.append(",\"ad_content_kind\":").append(adContentKind);
		json.append("}}");
		return json.toString();
	}

	/**
	 * Copies only keys present in src, so absent keys keep earlier values. A JSONException, such
	 * as a non-array list, a non-boolean primary_flg or a missing external_ad_disp_mng, is logged
	 * and gives false, with fields set before it kept.
	 */
	public boolean loadJson(JSONObject src) {
		try {
			// optInt converts numeric strings and gives 0 for other values instead of throwing.
			if (src.has("ad_id"))
				adId = src.optInt("ad_id");
			if (src.has("genre"))
				genre = src.getString("genre");
			if (src.has("title"))
				title = src.getString("title");
			if (src.has("short_title"))
				shortTitle = src.getString("short_title");
			if (src.has("country_code"))
				countryCode = src.getString("country_code");
			if (src.has("category_id"))
				categoryId = src.getString("category_id");
			if (src.has("appli_id"))
				appliId = src.getString("appli_id");
			if (src.has("target_url"))
				src.getString("target_url");
			if (src.has("banner_icon_url"))
				bannerIconUrl = src.getString("banner_icon_url");
			if (src.has("banner_url"))
				bannerUrl = src.getString("banner_url");
			if (src.has("interstitial_banner_url"))
				interstitialBannerUrl = src.getString("interstitial_banner_url");
			if (src.has("description"))
				description = src.getString("description");
			if (src.has("introduction"))
				introduction = src.getString("introduction");
			if (src.has("indicator"))
				indicator = src.getString("indicator");
			if (src.has("carrier"))
				carrier = src.getString("carrier");
			if (src.has("pay"))
				pay = src.getString("pay");
			if (src.has("default_scheme"))
				defaultScheme = src.getString("default_scheme");
			if (src.has("default_package"))
				defaultPackage = src.getString("default_package");
			if (src.has("launch_class"))
				launchClass = src.getString("launch_class");
			if (src.has("incentive_type"))
				incentiveType = src.getString("incentive_type");
			if (src.has("read_flg"))
				readFlg = src.optInt("read_flg");
			if (src.has("primary_flg"))
				primaryFlg = src.getBoolean("primary_flg");
			if (src.has("ad_type"))
				adType = src.optInt("ad_type");
			if (src.has("poster_url_rect"))
				posterUrlRect = src.getString("poster_url_rect");
			if (src.has("movie_url"))
				movieUrl = src.getString("movie_url");
			if (src.has("movie_end_img_url"))
				movieEndImgUrl = src.getString("movie_end_img_url");
			if (src.has("delete_flg"))
				deleteFlg = src.getString("delete_flg");
			if (src.has("popup_image_url"))
				popupImageUrl = src.getString("popup_image_url");
			if (src.has("last_update"))
				lastUpdate = src.getString("last_update");
			if (src.has("entry_date"))
				entryDate = src.getString("entry_date");
			if (src.has("save_target_url"))
				saveTargetUrl = src.getString("save_target_url");
			if (src.has("rate"))
				rate = src.optDouble("rate");
			// An empty array leaves the previous value, which keeps every non-null list non-empty.
			if (src.has("banner_url_list")
					&& src.getJSONArray("banner_url_list").length() >= 1) {
				JSONArray json = src.getJSONArray("banner_url_list");
				bannerUrlList = new String[json.length()];
				for (int i = 0; i < json.length(); i++)
					bannerUrlList[i] = json.getString(i);
			}
			if (src.has("banner_icon_url_list")
					&& src.getJSONArray("banner_icon_url_list").length() >= 1) {
				JSONArray json = src.getJSONArray("banner_icon_url_list");
				bannerIconUrlList = new String[json.length()];
				for (int i = 0; i < json.length(); i++)
					bannerIconUrlList[i] = json.getString(i);
			}
			if (src.has("interstitial_banner_url_list")
					&& src.getJSONArray("interstitial_banner_url_list").length() >= 1) {
				JSONArray json = src.getJSONArray("interstitial_banner_url_list");
				interstitialBannerUrlList = new String[json.length()];
				for (int i = 0; i < json.length(); i++)
					interstitialBannerUrlList[i] = json.getString(i);
			}
			if (src.has("movie_url_list")
					&& src.getJSONArray("movie_url_list").length() >= 1) {
				JSONArray json = src.getJSONArray("movie_url_list");
				movieUrlList = new String[json.length()];
				for (int i = 0; i < json.length(); i++)
					movieUrlList[i] = json.getString(i);
			}
			if (src.has("poster_url_rect_list")
					&& src.getJSONArray("poster_url_rect_list").length() >= 1) {
				JSONArray json = src.getJSONArray("poster_url_rect_list");
				posterUrlRectList = new String[json.length()];
				for (int i = 0; i < json.length(); i++)
					posterUrlRectList[i] = json.getString(i);
			}
			if (src.has("movie_end_img_url_list")
					&& src.getJSONArray("movie_end_img_url_list").length() >= 1) {
				JSONArray json = src.getJSONArray("movie_end_img_url_list");
				movieEndImgUrlList = new String[json.length()];
				for (int i = 0; i < json.length(); i++)
					movieEndImgUrlList[i] = json.getString(i);
			}
			// File names are derived after all lists are read, and element 0 is the default until
			// makeJson picks again.
			if (bannerIconUrlList != null) {
				bannerIconFileNames = new String[bannerIconUrlList.length];
				for (int i = 0; i < bannerIconUrlList.length; i++) {
					String[] filename = bannerIconUrlList[i].split("/");
					bannerIconFileNames[i] = filename[filename.length - 1];
				}
				bannerIconFileName = bannerIconFileNames[0];
			}
			if (bannerUrlList != null) {
				bannerFileNames = new String[bannerUrlList.length];
				for (int i = 0; i < bannerUrlList.length; i++) {
					String[] filename = bannerUrlList[i].split("/");
					bannerFileNames[i] = filename[filename.length - 1];
				}
				bannerFileName = bannerFileNames[0];
			}
			if (interstitialBannerUrlList != null) {
				interstitialBannerFileNames = new String[interstitialBannerUrlList.length];
				for (int i = 0; i < interstitialBannerUrlList.length; i++) {
					String[] filename = interstitialBannerUrlList[i].split("/");
					interstitialBannerFileNames[i] = filename[filename.length - 1];
				}
				interstitialBannerFileName = interstitialBannerFileNames[0];
			}

			// src now refers to the nested block, so the keys below are read from
			// external_ad_disp_mng.
			src = src.getJSONObject("external_ad_disp_mng");
			if (src.has("sort_no"))
				sortNo = src.optInt("sort_no");
			if (src.has("special_frame_flg"))
				specialFrameFlg = src.optInt("special_frame_flg");
			if (src.has("indicator"))
				src.getString("indicator");
			if (src.has("start_date"))
				startDate = src.getString("start_date");
			if (src.has("end_date"))
				endDate = src.getString("end_date");
			if (src.has("indicator_start_date"))
				indicatorStartDate = src.getString("indicator_start_date");
			if (src.has("indicator_end_date"))
				indicatorEndDate = src.getString("indicator_end_date");
			if (src.has("indicator_status"))
				indicatorStatus = src.optInt("indicator_status");
			if (src.has("targeting_disp_flg"))
				targetingDispFlg = src.optInt("targeting_disp_flg");
			if (src.has("withdrawal_disp_flg"))
				withdrawalDispFlg = src.optInt("withdrawal_disp_flg");
			if (src.has("movie_voice_flg"))
				src.optInt("movie_voice_flg");
			if (src.has("ad_content_kind"))
				adContentKind = src.optInt("ad_content_kind");

			return true;
		} catch (JSONException e) {
			Logger2.logException(e);
		}
		return false;
	}

}
