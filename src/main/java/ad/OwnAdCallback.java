/*
 * Decodes JSON replies for own-ad requests by mode. Mode 0 reports the show-ad reply, mode 1
 * caches an app list under "APP_A1", and any other mode reads an install reply, stores a campaign
 * flag in the session's preferences and maps error fields to ValdelixException codes. onFailure
 * passes the error to the callback in every mode, and mode 0 also logs it. The session field is
 * used only by the default mode, which casts it to AdSession.
 */
package ad;

import logging.Logger2;
import ads.session.JsonCallback;
import app.ads.internal.ApiCache;
import app.storage.PrefsCrypto;

import jp.valdelix.sdk.common.ValdelixException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Own ad callback class.
 * 
 */
public final class OwnAdCallback extends JsonCallback {
	
	/** mode option */
	public final int mode;
	
	/** session instance */
	public final Object session;
	
	/** callback */
	public final Logger2 callback;
	
	public OwnAdCallback(Object context, Logger2 callback, int mode) {
		super();
		
		this.mode = mode;
		this.session = context;
		this.callback = callback;
	}
		
	@Override
	public void onFailure(Throwable e, JSONObject response) {
		switch(mode) {
		case 0:
			Logger2.log("########## Error : showOwnAd Error. ##########");
			// The failure response may be null, so it is checked before toString.
			Logger2.log((response == null) ? null : response.toString());
			Logger2.logError(e);
			if(callback != null) {
				callback.onError(e);
			}
			break;
		case 1:
			if(callback != null) {
				callback.onError(e);
			}
			break;
		default:
			if (callback != null) {
				callback.onError(e);
			}
			break;
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		switch(mode) {
		case 0:
			try {
				// In mode 0, the success code "100000000" goes to onResult with the full
				// response, and any other error_code goes to onError. A missing error_code is
				// reported as a JSONException.
				if ("100000000".equals(response.getString("error_code"))) {
					if(callback != null) {
						callback.onResult(response);
					}
					Logger2.log(response.toString(4));
				} else {
					if(callback != null) {
						callback.onError(new ValdelixException(1));
					}
					Logger2.log(response.toString(4));
				}
			} catch (JSONException e) {
				Logger2.logError(e);
				if(callback != null) {
					callback.onError(e);
				}
			}
			break;
		case 1:
			try {
				JSONArray ary = response.getJSONArray("list");
				// The array is cached before the callback runs, so the callback can read it back
				// from ApiCache.
				ApiCache.putArray(ary, "APP_A1");
				Logger2.log("<<< get Appli list (APP_A1)");
				
				if (callback != null) {
					callback.onResult(ary);
				}
			} catch (JSONException e) {
				if(callback != null) {
					callback.onError(e);
				}
			}
			break;
			
		default:
		try {
			Logger2.log("### post application install successful. response="
						+ response.toString(4));
			
			// Checks run in this order: success, then two specific error codes, then the "kind"
			// field. If none match, ValdelixException(1) is reported. A missing error_code or kind
			// field throws JSONException, which is reported through onError instead of a coded
			// exception.
			if (response.getBoolean("status")
					&& "100000000".equals(response.getString("error_code"))) {
				// success
				
				String hasCampaign = response.getString("campaign_flg");
				
				((AdSession)session).sessionCache.putPreference(PrefsCrypto.sha256Hex("RewardCampaignFlg"), PrefsCrypto.encrypt("RewardCampaignFlg", hasCampaign));
				
	            // This is reached only after campaign_flg was read and stored. A reply without
	            // campaign_flg throws before this point and ends in onError.
	            if (callback != null) {
	            	callback.onResult(null);
	            }

			} else if("202400001".equals(response.getString("error_code"))) {
				if (callback != null) {
					callback.onError(new ValdelixException(10));
				}
			} else if("999999999".equals(response.getString("error_code"))) {
				if (callback != null) {
					callback.onError(new ValdelixException(9));
				}
			} else if("authorization".equals(response.getString("kind"))) {
			// Authorization error
				if (callback != null) {
					callback.onError(new ValdelixException(3));
				}
			} else if("parameter_error".equals(response.getString("kind"))) {
			// Parameter error
				if (callback != null) {
					callback.onError(new ValdelixException(2));
				}
			} else {
			// others
				if (callback != null) {
					callback.onError(new ValdelixException(1));
				}
			}
		} catch (JSONException e) {
			Logger2.logError(e);
			if (callback != null) {
				callback.onError(e);
			}
		}
			break;
		}
	}
}
