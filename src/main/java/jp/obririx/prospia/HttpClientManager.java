package jp.obririx.prospia;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * One slot of the engine's HTTP requests. The engine starts a request in a slot, polls busy,
 * then reads responseCode and responseBuffer; a failed request leaves its error code (10010 to
 * 10070) in responseCode and the error message in responseBuffer.
 */
public final class HttpClientManager {
	/**
	 * One manager per slot index, created on first use and then kept.
	 */
	private static final HashMap<Integer, HttpClientManager> slots = new HashMap<>();

	// Set by PinningTrustManager on each HTTPS handshake, read by the engine.
	public static final Object lock = new Object();
	public static String serverKeyCode = "";
	public static int keyType = 0;
	// The engine's code that the pinned key code is hashed with.
	public static String uniqueCode = "";

	public int requestId = 0;
	public int currentRequestId = -1;
	public boolean busy = false;
	public HttpRequestTask task;
	public final StringBuilder responseBuffer = new StringBuilder();
	public int responseCode = 0;

	/**
	 * Synchronized so two threads asking for the same new index get the same manager.
	 */
	public static synchronized HttpClientManager getInstance(int index) {
		HttpClientManager manager = slots.get(index);
		if (manager == null) {
			manager = new HttpClientManager();
			slots.put(index, manager);
		}
		return manager;
	}

	/** Makes requestId the current request, so results of earlier tasks are dropped. */
	public synchronized void reset() {
		// Tasks report with the id they started under, and only the id equal to currentRequestId
		// is written, so an earlier task cannot overwrite this request's result.
		currentRequestId = requestId;
		responseBuffer.setLength(0);
		responseCode = 0;
	}

	public static String getUserAgent() {
		// The platform agent then the package name, as "<agent> <package>"; "Dalvik" stands in
		// when http.agent is unset.
		return System.getProperty("http.agent", "Dalvik") + " " + BerettaJNI.get().getPackageName();
	}

	public static void setCookie(String cookie, HttpURLConnection connection, boolean isHttps) {
		// A null or empty cookie sends no Cookie header.
		if (cookie != null && !cookie.isEmpty()) {
			connection.setRequestProperty("Cookie", cookie);
		}
	}

	public static boolean isGzip(HttpClientManager manager, String contentEncoding) {
		// Only the single value gzip, in any case; null, "x-gzip" or a list like "gzip, br" give
		// false.
		return "gzip".equalsIgnoreCase(contentEncoding);
	}

	public static void onRequestError(HttpClientManager manager, int id) {
		synchronized (manager) {
			// Errors of a request that is no longer current are dropped.
			if (id == manager.currentRequestId) {
				manager.responseBuffer.setLength(0);
			}
		}
	}

	public static void setErrorCode(HttpClientManager manager, int code, int id) {
		synchronized (manager) {
			if (id == manager.currentRequestId) {
				manager.responseCode = code;
			}
		}
	}

	public static void setErrorMessage(HttpClientManager manager, String message, int id) {
		synchronized (manager) {
			if (id == manager.currentRequestId) {
				manager.responseBuffer.append(message);
			}
		}
	}

	public String GetUniqueCode() {
		return uniqueCode;
	}

	public String GetMd5HexString(String source) {
		try {
			// UTF-8 bytes, so the hash is the same whatever the device's default charset.
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(StandardCharsets.UTF_8));
			// %032x keeps leading zeros that BigInteger drops: a digest starting 0x0f would
			// otherwise print only 31 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this empty result is not expected.
			return "";
		}
	}
}
