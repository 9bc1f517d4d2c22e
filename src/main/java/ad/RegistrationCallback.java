/*
 * Records the result of registration actions in the session's preference cache. Mode 0 stores a
 * first-boot marker, and any other mode stores today's date and turns test mode off. onError does
 * nothing, so a failed action stores nothing and a later one can try again.
 */
package ad;

import logging.Logger2;
import app.ads.internal.SdkConfig;
import app.storage.PrefsCrypto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Registration callback.
 * 
 */
public final class RegistrationCallback extends Logger2 {
	
	/** mode option */
	public final int mode;
	
	/** Session instance */
	public final AdSession session;

	/**
	 * Constructor
	 * 
	 * @param session Session instance
	 * @param mode mode option
	 */
	public RegistrationCallback(AdSession session, int mode) {

		super();
		this.mode = mode;
		this.session = session;
	}

	@Override
	public void onError(Throwable e) {
		
	}
	
	@Override
	public void onResult(Object response) {
		switch(mode) {
		case 0:
			session.sessionCache.putPreference("AnFirstBoot",
							 PrefsCrypto.encrypt(PrefsCrypto.sha256Hex("AnFirstBoot"), "1"));
			break;
		default:
			// Locale.US keeps the eight-digit year, month, day string in ASCII digits whatever the
			// device locale is.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String registDate = df.format(Calendar.getInstance().getTime());
			session.sessionCache.putPreference("AnRegistDate",
					 PrefsCrypto.encrypt(PrefsCrypto.sha256Hex("AnRegistDate"),
								 		 registDate));

			// Test mode is switched off only once registration has succeeded.
			SdkConfig.testMode = false;
			break;
		}

	}
}
