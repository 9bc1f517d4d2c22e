package ad;

import android.app.Activity;

import logging.Logger2;
import jp.valdelix.sdk.common.ValdelixException;
import jp.obririx.prospia.BerettaJNI;
import ads.session.JsonCallback;
import app.recommend.AdLoader;
import app.recommend.AdOpenTask;
import app.ads.internal.AdContainer;
import app.ads.internal.AdFormat;
import app.ads.internal.Position;
import app.ads.internal.RequestState;
import app.ads.internal.SdkType;
import app.valdelix.DataSendCallback;

import java.util.HashMap;

/**
 * API access callback class.<br>
 * Options can be differs the available operations.
 * 
 */
@SuppressWarnings("unchecked")
public final class ViewAdCallback extends Logger2 {
	
	/** mode option */
	public final int mode;
	
	/** Outer class */
	public final AdContainer context;
	
	/** SDK type or service host activity */
	public final Object activity;

	/** Request parameters or listener */
	public final Object listener;

	/** access URL */
	public final String  url;
	
	/** Caller class or vertical alignment */
	public final Object verticalAlign;
	
	/** API callback or ad format */
	public final Object adModel;

	/**
	 * We use this Constructor in show Ad.
	 * 
	 * Constructor
	 * 
	 * @param session Session.
	 * @param url Access URL.
	 * @param params Request parameters.
	 * @param callback API callback.
	 * @param callback2 Caller class.
	 */
	public ViewAdCallback(AdSession session, String url, HashMap params,
						  OwnAdCallback callback, DataSendCallback callback2) {
		super();

		// Mode 0 always builds its client for SDK_RECOMMEND, whatever the session holds.
		this.mode = 0;
		this.context = session;
		this.activity = SdkType.SDK_RECOMMEND;
		this.url = url;
		this.listener = params;
		this.adModel = callback;
		this.verticalAlign = callback2;
	}

	/**
	 * Constructor
	 *
	 * @param serviceHost Host instance.
	 * @param activity Activity instance
	 * @param listener Request listener
	 * @param adModel Ad format
	 * @param url Access URL
	 */
	public ViewAdCallback(AdLoader serviceHost, BerettaJNI activity,
						  RequestState listener, AdFormat adModel, String url) {
		
		super();

		this.mode = 1;
		this.context = serviceHost;
		this.activity = activity;
		this.listener = listener;
		this.adModel = adModel;
		this.url = url;
		// Mode 1 always uses the MIDDLE alignment.
		this.verticalAlign = Position.MIDDLE;
	}

	@Override
	public	void onError(Throwable e) {
		switch (mode) {
		case 0:
			if (verticalAlign != null)
				((Logger2)verticalAlign).onError(e);
			break;

		case 1:
			if (listener != null) {
				((RequestState)listener).reportException(e);
			}
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public	void onResult(Object response) {
		switch (mode) {
		case 0:
			// Only Boolean.TRUE sends the stored request; anything else reports "Login failed" to
			// the caller.
			if (response instanceof Boolean && (Boolean)response) {
				// Login successful
				androidx.activity.result.g_2 client =
					androidx.activity.result.g_2.forSdk((SdkType)activity);
				
				client.post(url, (HashMap)listener,
						(JsonCallback)adModel);
			} else {
				if (verticalAlign != null)
					((Logger2)verticalAlign).onError(new ValdelixException("Login failed"));
			}
			break;
			
		case 1:
			// Only an Integer equal to 1 shows the ad on the UI thread. Any other value reports
			// 1204 "No Ad Content.".
			if (response instanceof Integer && ((Integer)response).intValue() == 1) {
				((Activity)activity).runOnUiThread(
						new AdOpenTask(this, (Activity)activity,
								(RequestState)listener, (AdFormat)adModel, url,
								(Position)verticalAlign));
			} else {
				if (listener != null) {
					((RequestState)listener).reportError(1204,
							"No Ad Content.",
							new ValdelixException(31));
				}
			}
			break;
		default:
			break;
		}
	}
}
