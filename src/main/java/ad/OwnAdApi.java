package ad;

import android.os.Build;
import android.text.TextUtils;

import logging.Logger2;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import app.ads.internal.LoginCallback;
import app.ads.internal.MutexWatchdog;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import settings.AppSettings;
import app.valdelix.DataSendCallback;
import app.valdelix.ValdelixAction;
import app.storage.AdIdState;

/**
 * A web related class representing the own ad API.
 * <p>
 * This class cannot be instantiated.
 *
 */
public abstract class OwnAdApi implements Serializable {
	
	/** Session. */
	public static final AdSession session = new AdSession(0);
	
	/**
	 * showing own ad.
	 * 
	 * @param adType Ad Type
	 * @param impressionId Impression ID
	 * @param adModel Ad Model
	 * @param adLocation Ad Location
	 * @param appliIdToList Application Id to of ad
	 * @param creativeIdList Adcreative ID
	 * @param incentiveTypeList Incentive type
	 * @param installFlgList Already installed or not.
	 * @param callback Call back
	 */
	public static void showOwnAd(int adType, String impressionId, int adModel,
								 String adLocation, ArrayList appliIdToList,
								 ArrayList creativeIdList, ArrayList incentiveTypeList,
								 ArrayList installFlgList, DataSendCallback callback) {
		// Returns at once when AppSettings refuses the call; no request is built and nothing is
		// sent.
		if (!AppSettings.isReady(callback)) {
			return;
		}

		// parameter
		HashMap params = new HashMap();
		params.put("system", "ad");
		params.put("ad_type", String.valueOf(adType));
		params.put("impression_id", impressionId);
		params.put("ad_model", String.valueOf(adModel));
		params.put("ad_location", adLocation);
		// Each element goes under its own indexed key ("name[i]"), since HashMap keeps one value per
		// key.
		for (int i = 0; i < appliIdToList.size(); i++) {
			params.put("appli_id_to_list[" + i + "]", (String) appliIdToList.get(i));
		}
		for (int i = 0; i < creativeIdList.size(); i++) {
			params.put("creative_id_list[" + i + "]", (String) creativeIdList.get(i));
		}
		for (int i = 0; i < incentiveTypeList.size(); i++) {
			params.put("incentive_type_list[" + i + "]", (String) incentiveTypeList.get(i));
		}
		for (int i = 0; i < installFlgList.size(); i++) {
			// Each element must be a String; "1" (installed, as the callers pass it) is sent as "1",
			// and any other value as "0". A null element throws NullPointerException.
			String flg = (String) installFlgList.get(i);
			params.put("install_flg_list[" + i + "]", flg.equals("1") ? "1" : "0");
		}

		
		// URL
		String url;
		// The first URL is used only when ad tracking is not limited and SdkConfig.lastResult is
		// non-empty. Otherwise the second URL is used and appId and any user id are sent instead.
		if (!AdIdState.isAdTrackingLimited() && !TextUtils.isEmpty(SdkConfig.lastResult)) {
			url = android.support.v4.media.ValdelixUtils.buildUrl(43);
		} else {
			url = android.support.v4.media.ValdelixUtils.buildUrl(44);
			params.put("country_code", SdkConfig.appId);
			if (!TextUtils.isEmpty(SdkConfig.getUserId())) {
				params.put("user_id", SdkConfig.getUserId());
			}
		}
		params.put("model", Build.MODEL);
		params.put("device", Build.DEVICE);
		
		// Applied last, so any pending param with the same key overwrites the values set above.
		params.putAll(SdkConfig.pendingParams);
		
		Logger2.log("-- showOwnAd call API --");
		Logger2.log("url   :" + url);
		Logger2.log("params:" + params.toString());

		// OwnAdCallback mode 0 handles the API response. The caller's callback receives login
		// failures through ViewAdCallback.
		ViewAdCallback apiCallback
			= new ViewAdCallback(session, url, params,
					new OwnAdCallback(session, callback, 0),
					callback);
		
		LoginCallback loginCallback = new LoginCallback(apiCallback, 1);
		ValdelixAction dataCallback
			= new ValdelixAction(session, SdkType.SDK_RECOMMEND,
							   loginCallback, apiCallback, 1);
		
		try {
			// Any exception from starting the task is only logged, and the caller's callback is
			// never told.
			MutexWatchdog.startWatchdog(null, dataCallback);
		} catch (Exception e) {
			Logger2.logError(e);
		}
		
	}
}
