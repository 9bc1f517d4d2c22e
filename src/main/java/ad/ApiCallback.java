/*
 * Handles JSON replies to API calls, with kind choosing how target is cast: 0 as ActionCallback, 1
 * as ClickCallback, 2 as LoginCallback, and any other value as SessionStartCallback. A kind that
 * does not match the target's class throws ClassCastException on the first callback. Kinds 0 and 1
 * treat a reply as success only when status is true and error_code is "100000000". Kind 2 hands
 * the reply to template parsing, and the default kind caches the "list" array and passes it on.
 */
package ad;

import app.ad.RecommendAdManager;
import logging.Logger2;
import ads.session.JsonCallback;
import app.recommend.LoginCallback;
import app.ads.internal.ApiCache;
import app.ads.internal.SessionStartCallback;

import jp.valdelix.sdk.common.ValdelixException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API access callback class.
 * 
 */
public final class ApiCallback extends JsonCallback {
	
	/** mode option */
	public final int kind;
	
	/** caller class */
	public final Logger2 target;
	
	/**
	 * Constructor
	 *
	 * @param target caller class
	 * @param kind mode option
	 */
	public ApiCallback(Logger2 target, int kind) {
		super();
		
		this.kind = kind;
		this.target = target;
	}
	
	@Override
	public void onFailure(Throwable e, JSONObject response) {
		switch (kind) {
		case 0:
			// Kinds 0 and 1 report failures to different fields: the ActionCallback's callback, or
			// the ClickCallback's fallback.
			Logger2.logError(e);
			if (((ActionCallback) target).callback != null)
				((ActionCallback) target).callback.onError(e);
			break; 
		
		case 1:
			Logger2.logError(e);
			if ((Logger2) ((ClickCallback) target).fallback != null)
				((Logger2) ((ClickCallback) target).fallback).onError(e);
			break;
			
		case 2:
			if (((LoginCallback) target).callback != null)
				((LoginCallback) target).callback.onError(e);
			break;

		default:
			Logger2.logError(e);
			// In the default kind, the session callback's extra is the name of the list. It is
			// used both in the log line and as the cache key on success.
			Logger2.log("<<< get Appli list (" + (String) ((SessionStartCallback) target).extra + ") : failed");
			if (((SessionStartCallback) target).listener != null)
				((SessionStartCallback) target).listener.onError(e);
			break;
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		switch (kind) {
		case 0:
			try {
				// Because of the short-circuit, error_code is read only when status is true. A
				// missing status field, or a missing error_code on a true status, throws
				// JSONException and is reported through onError.
				if(response.getBoolean("status") && "100000000".equals(response.getString("error_code"))) {
					if(((ActionCallback) target).callback != null) {
						((ActionCallback) target).callback.onResult(null);
					}
				} else {
					if(((ActionCallback) target).callback != null) {
						((ActionCallback) target).callback.onError(new ValdelixException(1));
					}
				}
			} catch (JSONException e) {
				Logger2.logError(e);
				if(((ActionCallback) target).callback != null) {
					((ActionCallback) target).callback.onError(e);
				}
			}
			break;
			
		case 1:
			try {
				if(response.getBoolean("status") && "100000000".equals(response.getString("error_code"))) {
					if((Logger2) ((ClickCallback) target).fallback != null) {
						((Logger2) ((ClickCallback) target).fallback).onResult(null);
					}
				} else {
					if((Logger2) ((ClickCallback) target).fallback != null) {
						((Logger2) ((ClickCallback) target).fallback).onError(new ValdelixException(1));
					}
				}
			} catch (JSONException e) {
				Logger2.logError(e);
				if((Logger2) ((ClickCallback) target).fallback != null) {
					((Logger2) ((ClickCallback) target).fallback).onError(e);
				}
			}
			break;
			
		case 2:
			// Kind 2 does no status check here and has no failure path in onResponse; the
			// continuation is passed straight to parseTemplateData.
			RecommendAdManager.parseTemplateData(response, ((LoginCallback) target).continuation);
			break;

		default:
			try {
				JSONArray ary = response.getJSONArray("list");
				Logger2.log("<<< get Appli list (" + (String) ((SessionStartCallback) target).extra + ")");
				// The list is cached before the listener is called, so the listener can already
				// read it from ApiCache.
				ApiCache.putArray(ary, (String) ((SessionStartCallback) target).extra);
				
				if (((SessionStartCallback) target).listener != null) {
					((SessionStartCallback) target).listener.onResult(ary);
				}
			} catch (JSONException e) {
				Logger2.logError(e);
				Logger2.log("<<< get Appli list (" + (String) ((SessionStartCallback) target).extra + ") : failed");
				if (((SessionStartCallback) target).listener != null) {
					((SessionStartCallback) target).listener.onError(e);
				}
			}
			break;
		}
	}
}
