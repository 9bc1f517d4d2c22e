package ad;

import android.os.Build;
import android.text.TextUtils;

import app.ad.AdViewCore;
import logging.Logger2;
import ads.session.JsonCallback;
import app.recommend.AdLoader;
import app.recommend.CountCallback;
import app.ads.internal.AdFormat;
import app.ads.internal.Position;
import app.ads.internal.SdkConfig;
import app.ads.internal.SessionCallback;
import app.storage.AdIdState;

import java.util.HashMap;

import jp.valdelix.sdk.common.ValdelixException;

/**
 * Click call back Class
 * 
 */
@SuppressWarnings("unchecked")
public final class ClickCallback extends Logger2 {
	
	/** mode option */
	public final int mode;

	/** Click id, URL or ad location, depending on the mode */
	public final String placement;
	
	/** Appli id, ad location or ad format, depending on the mode */
	public final Object appliId;
	
	/** Creation date, ad format or API callback, depending on the mode */
	public final Object creative;
	
	/** caller class */
	public final Object owner;

	/** fallback instance */
	public final Object fallback;
	
	/**
	 * Login result use.
	 * 
	 * Constructor<br>
	 *
	 * @param owner Host instance
	 * @param appId Ad format
	 * @param callback API callback
	 * @param fallback Caller class
	 */
	public ClickCallback(AdLoader owner, AdFormat appId,
						 CountCallback callback, SessionCallback fallback) {
		super();

		// Mode 2 (login result): placement is fixed at "ADL_TOP", appliId is the AdFormat,
		// creative is the JsonCallback used after login, and fallback gets errors.
		this.mode = 2;
		this.owner = owner;
		this.placement = "ADL_TOP";
		this.appliId = appId;
		this.creative = callback;
		this.fallback = fallback;
	}
	
	/**
	 * Constructor
	 *
	 * @param logger Caller instance
	 * @param placement Click id or URL
	 * @param appId Appli id or ad location
	 * @param adId Creation date or ad format
	 * @param anId Callback or vertical alignment
	 * @param mode mode option
	 * 
	 */
	public ClickCallback(Object logger, String placement,
			  	String appId, Object adId, Object anId, int mode) {
		super();

		// The types of appliId, creative and fallback depend on mode. Mode 0 expects Strings plus
		// a Logger2 fallback. Mode 1 expects an AdViewCore owner, an AdFormat and a Position.
		this.mode = mode;
		this.owner = logger;
		this.placement = placement;
		this.appliId = appId;
		this.creative = adId;
		this.fallback = anId;
	}

	@Override
	public void onError(Throwable e) {
		switch (mode) {
		case 0:
			Logger2.logError(e);
			if (fallback != null) ((Logger2)fallback).onError(e);
			break;
			
		case 1:
			// Mode 1 closes the view without the close callback, so the failure is reported only
			// once.
			AdViewCore core = (AdViewCore)owner;
			core.notifyFailed(e);
			core.closeWithoutCallback();
			break;
			
		default:
			if (fallback != null) ((Logger2)fallback).onError(e);
			break;
		}
	}
	
	@Override
	public void onResult(Object response) {
		switch (mode) {
		case 0: // install after click
			HashMap params = new HashMap();
			
			String url;
			if (!AdIdState.isAdTrackingLimited() && !TextUtils.isEmpty(SdkConfig.lastResult)) {
				url = android.support.v4.media.ValdelixUtils.buildUrl(41);
				params.put("udid", SdkConfig.lastResult);
				if (!TextUtils.isEmpty(AdIdState.getAdId())) {
					params.put("udid_src", AdIdState.getAdId());
				}
			} else {
				url = android.support.v4.media.ValdelixUtils.buildUrl(42);
				params.put("country_code", SdkConfig.appId);
			}
			
			// Always sends INSTALL_AFTEER_CLICK (25), whatever the caller passed.
			params.put("action_type", String.valueOf(ActionType.INSTALL_AFTEER_CLICK.code));
			
			if (!TextUtils.isEmpty(placement)) {
				params.put("click_id", placement);
			}
			
			// Empty ids and dates are left out instead of being sent blank.
			if (!TextUtils.isEmpty((String)appliId)) {
				params.put("appli_id_to", (String)appliId);
			}
			if (!TextUtils.isEmpty((String)creative)) {
				params.put("created_at", (String)creative);
			}

			if (!TextUtils.isEmpty(SdkConfig.getUserId())) {
				params.put("user_id", SdkConfig.getUserId());
			}
			params.put("model", Build.MODEL);
			params.put("device", Build.DEVICE);

			// Pending params are merged last, so they win on duplicate keys.
			params.putAll(SdkConfig.pendingParams);
			
			((AdSession)owner).getClient().post(url, params,
					new ApiCallback(this, 1));
			break;
			
		case 1: // ad view
			AdViewCore core = (AdViewCore)owner;
			// A view that has already closed sends no request.
			if (core.closed) {
				Logger2.log("ValdelixAdViewCore: already closed");
				break;
			}
			params = new HashMap();
			if (this.placement == null) {
				Logger2.log("ValdelixAdViewCore: unset url");
				core.notifyFailed(new ValdelixException(1));
				core.closeWithoutCallback();
			} else {
				String adLocation = (String)this.appliId;
				if (!TextUtils.isEmpty(adLocation)) {
					params.put("ad_location", adLocation);
				}
				if (creative != null) {
					params.put("ad_model", ((AdFormat)creative).getName());
				}
				if (fallback != null) {
					// Sends the numeric value of the Position, not its name.
					params.put("vertical_align", String.valueOf(((Position)fallback).value));
				}
				Logger2.log("-- ValdelixAdViewCore call API --");
				Logger2.log("url   :" + placement);
				Logger2.log("params:" + params);
				// The request is posted to the UI thread of the activity.
				core.activity.runOnUiThread(new androidx.emoji2.text.AdLoadTask(this, placement, params, 2));
			}
			break;
						
		default: // login result
			// Only Boolean.TRUE counts as login success; null or any other type is treated as a
			// failure.
			if (response instanceof Boolean && (Boolean)response) {
				// Login successful
				AdLoader host = (AdLoader)owner;
				
				androidx.activity.result.g_2 client = host.getClient();
				params = new HashMap();

				if (!AdIdState.isAdTrackingLimited() && !TextUtils.isEmpty(SdkConfig.lastResult)) {
					url = android.support.v4.media.ValdelixUtils.buildUrl(26);

					// ad_model and ad_location are sent only on the tracking-allowed URL.
					params.put("ad_model", ((AdFormat)appliId).getName());
					params.put("ad_location", placement);

				} else {
					url = android.support.v4.media.ValdelixUtils.buildUrl(27);
				}
				
				params.putAll(SdkConfig.savedParams);

				client.post(url, params, (JsonCallback)creative);
			} else {
				if (fallback != null) ((Logger2)fallback).onError(new ValdelixException("Login failed"));
			}
			break;
		}
	}
}
