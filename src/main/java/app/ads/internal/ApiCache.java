/*
 * Static in-memory cache that pairs each key's value with an absolute expiry in epoch seconds; get
 * evicts the entry and returns null once that time has passed, and putArray stores with a fixed
 * lifetime.
 */
package app.ads.internal;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;

public abstract class ApiCache {
    // memory cache instance.
	public static final HashMap values = new HashMap();
	// expiry time of each cached value, in seconds.
	public static final HashMap expiries = new HashMap();
	
	public static Object get(String key) {
		Long expiryTime = (Long)expiries.get(key);
		if (expiryTime == null) return null;
		long currentTime = Calendar.getInstance().getTimeInMillis() / 1000;
		// An entry is still served in the exact second its expiry equals the current time; keys
		// never stored, or already evicted, give null.
		if (expiryTime < currentTime) {
			expiries.remove(key);
			values.remove(key);
			return null;
		}
		
		return values.get(key);
	}
	
	@SuppressWarnings("unchecked")
	public static void put(String key, Object value, long expiry) {
		values.put(key, value);
		expiries.put(key, Calendar.getInstance().getTimeInMillis() / 1000 + expiry);
	}
	
	@SuppressWarnings("unchecked")
	public static void putArray(JSONArray value, String key) {
		values.put(key, value);
		// 10 * 60 gives a lifetime of 600 seconds, which is ten minutes.
		expiries.put(key, Calendar.getInstance().getTimeInMillis() / 1000 + 10 * 60);
	}
}
