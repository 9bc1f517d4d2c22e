/*
 * Builds and sends two kinds of server request, chosen by mode when the object is constructed. In
 * mode 0 (registration), onResult posts an action record with device and user identifiers, and the
 * reply comes back through ApiCallback kind 0 to this object's callback. In mode 1 (app list),
 * onResult checks the session's SDK type, picks an endpoint and posts the ad format, and the reply
 * goes to AppListCallback. The fields are final, so a mode and its field roles are fixed for the
 * object's life.
 */
package ad;

import android.os.Build;
import android.text.TextUtils;

import logging.Logger2;
import app.recommend.AdLoader;
import app.ads.internal.AdContainer;
import app.ads.internal.AdFormat;
import app.ads.internal.AppListCallback;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.ads.internal.SessionStartCallback;
import settings.AppSettings;
import app.storage.AdIdState;
import app.storage.PrefsCrypto;

import java.util.HashMap;

import jp.valdelix.sdk.common.ValdelixException;

/**
 * Action callback.
 * 
 */
public final class ActionCallback extends Logger2 {
	
	/** mode option */
	public final int mode;
	
	/** Outer Class */
	public final AdContainer context;
	
	/** Action type or ad format */
	public final Enum actionType;

	/** Result id or second callback */
	public final Object extra;

	/** callback */
	public final Logger2 callback;
	
	/**
	 * Registration
	 * 
	 * Constructor
	 *
	 * @param session Session.
	 * @param type Action type.
	 * @param callback Caller class.
	 */
	public ActionCallback(AdSession session, ActionType type,  
			RegistrationCallback callback) {
		
		super();
		
		this.mode = 0;
		this.context = session;
		this.actionType = type;
		this.extra = null;
		this.callback = callback;
	}
	
	/**
	 * Appli list
	 * 
	 * Constructor
	 *
	 * @param serviceHost Host instance.
	 * @param adFormat Ad format
	 * @param listener Appli list listener
	 * @param callback Caller class.
	 */
	public ActionCallback(AdLoader serviceHost, AdFormat adFormat,
		Logger2 listener, Logger2 callback) {
		
		super();
		
		// Mode 1 swaps roles: callback holds the listener, which gets list results and any failure
		// raised inside onResult, while extra holds the caller class, which onError reports to.
		this.mode = 1;
		this.context = serviceHost;
		this.actionType = adFormat;
		this.callback = listener;
		this.extra = callback;
	}
	
	@Override
	public void onError(Throwable e) {
		switch (mode) {
		case 0:
			Logger2.logError(e);
			if (callback != null)
				callback.onError(e);
			break;
			
		case 1:
			if (extra != null)
				((Logger2)extra).onError(e);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onResult(Object response) {
		AdContainer session = this.context;

		switch (mode) {
		case 0:
			HashMap params = new HashMap();
			
			String url;
			// An ad id is sent only when ad tracking is not limited and a last result is stored;
			// otherwise a second endpoint is used and the country code is sent instead.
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
			
			params.put("action_type", String.valueOf(((ActionType)actionType).code));
			
			String clickId = (String)extra;
			if (!TextUtils.isEmpty(clickId)) {
				params.put("result_id", clickId);
			}

			if (!TextUtils.isEmpty(SdkConfig.getUserId())) {
				params.put("user_id", SdkConfig.getUserId());
			}
			params.put("model", Build.MODEL);
			params.put("device", Build.DEVICE);

			// Pending parameters are added last, so putAll overwrites any same-named key set
			// above.
			params.putAll(SdkConfig.pendingParams);
			
			// ApiCallback kind 0 casts its target back to ActionCallback and reports the outcome
			// to this object's callback.
			session.getClient().post(url, params,
					new ApiCallback(this, 0));
			break;
			
		case 1:
			AdFormat adFormat = (AdFormat)this.actionType;
			String apiUrl = null;
			// A reward session must have a stored usable flag other than "0". Clearing adFormat
			// keeps ad_model out of the reward request.
			if (session.sdkType == SdkType.SDK_REWARD) {
		        String usable = AppSettings.getValue(SdkType.SDK_REWARD,
		        									 PrefsCrypto.sha256Hex("RewardUseFlg"));
		        if (usable == null || usable.equals("0")) {
		        	if (callback != null)
		        		callback.onError(new ValdelixException("reward can not used"));
		        	return;
		        }
		        apiUrl = android.support.v4.media.ValdelixUtils.buildUrl(8);
		        adFormat = null;
			} else if (session.sdkType == SdkType.SDK_RECOMMEND) {
				if (!AdIdState.isAdTrackingLimited() && !TextUtils.isEmpty(SdkConfig.lastResult)) {
					apiUrl = android.support.v4.media.ValdelixUtils.buildUrl(19);
				} else {
					apiUrl = android.support.v4.media.ValdelixUtils.buildUrl(20);
				}
			}
			
			// Any SDK type other than reward or recommend leaves apiUrl null and ends here with an
			// error.
			if(apiUrl == null) {
				if(callback != null)
					callback.onError(new ValdelixException("SDK type mismatch"));
				break;
			}
			
			params = new HashMap();
			androidx.activity.result.g_2 client = session.getClient();
			
			// ad model (recommend only)
			if (adFormat != null)
				params.put("ad_model", adFormat.getName());
			// Saved parameters are added last, so they override ad_model if they carry that key.
			params.putAll(SdkConfig.savedParams);

			client.post(apiUrl, params,
					new AppListCallback(session, callback, 2));
			break;
			
		default:
			break;
		}
	}
}
