/*
 * Performs one HTTP GET or POST when run, and reports the result to a ComponentBase callback. A
 * normal request sends the stored cookies for the host, posts its body, reads the UTF-8 response
 * as text, saves any Set-Cookie headers and hands the text to postLog. A stream request skips
 * cookies and sends the raw bytes as message 2. Any exception, including a status other than 200,
 * is logged and sent as message 1. Cookies live encrypted in one SharedPreferences entry as JSON
 * keyed by host, then by cookie name. An older list format is read when the newer entry is missing
 * or lacks the host, and every write uses the newer format.
 */
package ads.session;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.ads.internal.SdkEnvironment;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.storage.PrefsCrypto;

import app.measurement.tasks.ComponentBase;

import settings.AppSettings;

import logging.Logger2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP通信タスククラス
 *
 */
public final class HttpRequestTask implements Runnable {

    /**
     * Each key is hashed to form the preference key and is also passed to encrypt or decrypt.
     * COOKIE_KEY holds the older list format, which is only read; COOKIE_KEY_V2 holds the per-host
     * JSON that storeCookies writes.
     */
    private static final String COOKIE_KEY = "cookie0519"; // 旧cookieキー
    private static final String COOKIE_KEY_V2 = "cookie06282023"; // 新規cookieキー

	// ------------------------------------------
	// 変数定義
	// ------------------------------------------
	/* インスタンス関連 */
	public final ComponentBase	thisCallback;
	/**
	 * Opened in run and read by applyCookies and saveResponseCookies, so those two methods only
	 * work while run is in progress.
	 */
	public HttpURLConnection connection;
	/**
	 * run treats 2 as POST and any other value as GET.
	 */
	public final int method;
	public final String url;
	public final HashMap params;
    /**
     * When true, run connects first and reads raw bytes without sending or saving cookies; only
     * the GET constructor can set it.
     */
    public final boolean useStream;
	public final int connectTimeout;
	public final int readTimeout;
    /**
     * Not final because run sets it from the URL scheme before cookies are applied, which lets
     * toCookieHeader drop Secure cookies on plain http.
     */
    public boolean secure;

    public final SharedPreferences cookiePrefs;

	// ------------------------------------------
	// メソッド
	// ------------------------------------------
	/**
	 * SetCookieのヘッダのリストをJSONObjectに組み立てる処理
	 * cookieはcookie名をキーとしてJSONObjectに格納される
	 * @param setCookieList Set-Cookieのレスポンスヘッダーのリスト
	 * @return cookieを格納したJSONObject
	 */
	public static JSONObject parseSetCookies(List setCookieList) {

	    JSONObject retObj = new JSONObject();

	    for(var i = 0; i < setCookieList.size(); i++) {

            var setCookie = (String)setCookieList.get(i);

            var items = setCookie.split(";");

            if(items.length > 0) {

                var cookieObj = new JSONObject();
                var eqIndex = 0;

                // NAMEとVALUEの設定
                var nameValue = items[0].split("=", 2);
                // A first item without "=" drops the whole header, attributes included.
                if(nameValue.length <= 1) {
                    continue;
                }
                var cookieName = nameValue[0].trim();
                // Split at the first "=" only, so a value such as "b=c" is kept whole and an empty
                // value is kept as "".
                var cookieValue = nameValue[1].trim();
                try {
                    cookieObj.put("name", cookieName);
                    cookieObj.put("value", cookieValue);
                    // Attributes are read from items[1] on, so the name=value pair is not stored
                    // again as an attribute.
                    eqIndex = 1;
                } catch (JSONException e2) {
                    android.support.v4.media.ValdelixUtils.logMessage("set-cookie skip : ", cookieName);
                    continue;
                }

                // そのた属性値の設定
                for(var itemIndex = eqIndex; itemIndex < items.length; itemIndex++) {
                    var item = items[itemIndex];

                    // Splits at every "="; keys are lower-cased so "Max-Age" matches the "max-age"
                    // lookup in toCookieHeader, and a bare flag such as "Secure" is stored as
                    // "secure" with an empty value.
                    var itemStr = item.split("=");

                    var key = "";
                    var value = "";

                    if(itemStr.length > 1) {
                        key = itemStr[0].trim().toLowerCase();
                        value = itemStr[1].trim();
                    } else {
                        key = itemStr[0].trim().toLowerCase();
                    }
                    try {
                        cookieObj.put(key, value);
                    } catch (JSONException e) {
                        Logger2.debug("set-cookie parameter skip : " + cookieName + ", " + key );
                    }
                }
                try {
                    // A later header with the same cookie name replaces the earlier one in the
                    // result.
                    retObj.put(cookieName, cookieObj);
                } catch (JSONException e) {
                    android.support.v4.media.ValdelixUtils.logMessage("set-cookie skip (2) : ", cookieName);
                }
            }
        }

        return retObj;
    }

    /**
     * JSONObjectに組み立てたCookieの情報からCookieヘッダーの取得
     * @param cookieJson
     * @param secure httpsの通信かどうか
     * @return Cookieヘッダーの文字列
     */
    public static String toCookieHeader(JSONObject cookieJson, boolean secure) {
        // A Secure cookie is left out of a plain http request, and a cookie deleted by Max-Age=0
        // or a past Expires is left out; path and other attributes are ignored. The cookies are
        // joined as "a=1;b=2;".
        var keys = cookieJson.keys();
        var retSB = new StringBuilder();
        var expiresFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        var now = new Date();
        while(keys.hasNext()) {
            String key = keys.next();
            JSONObject cookieObj;
            try {
                cookieObj = cookieJson.getJSONObject(key);
                // optString gives "" when expires is absent, and parsing with a ParsePosition
                // returns null instead of throwing on text it cannot read, so such a cookie is
                // kept.
                var expires = expiresFormat.parse(cookieObj.optString("expires"), new ParsePosition(0));
                // max-age defaults to 1 when absent, so only an explicit value of 0 or below drops
                // the cookie; "Max-Age=0" is stored as "0", reads as 0 and is skipped.
                if((!secure && cookieObj.has("secure")) || cookieObj.optLong("max-age", 1) <= 0
                        || (expires != null && expires.before(now))) {
                    continue;
                }
                String cookieName = key;
                String cookieValue = cookieObj.getString("value");
                // The JSON key is used as the name; it matches the stored name because both
                // loaders key each cookie by its name.
                retSB.append(cookieName + '=' + cookieValue);
                retSB.append(";");
            } catch (JSONException e) {
                android.support.v4.media.ValdelixUtils.logMessage("cookie encode skip : ", key);
            }
        }
        return retSB.toString();
    }

    /**
     * Cookieの取得メソッド
     * @param domain hostのドメイン部のみ（ポートは含まない）
     * @param secure httpsの通信かどうか
     * @return Cookieヘッダーの文字列
     */
	public static String getCookies(String domain, boolean secure) {

        // With no cookie preferences, no Cookie header is sent.
        var prefs = AppSettings.getPreferences(SdkType.SDK_COOKIE);

        if(prefs == null) return "";

        // The newer store wins per host; the older one is consulted only when the newer entry is
        // missing or has no object for this host.
        var cookieJSONV2 = loadCookiesV2(prefs);

        if(cookieJSONV2 != null) {
            var domainJSONV2 = cookieJSONV2.optJSONObject(domain);
            if(domainJSONV2 != null) {
                return toCookieHeader(domainJSONV2, secure);
            }
        }

        var cookieJSON = loadCookiesV1(prefs);

        if(cookieJSON != null) {
            var domainJSON = cookieJSON.optJSONObject(domain);
            if(domainJSON != null) {
                return toCookieHeader(domainJSON, secure);
            }
        }

        // An empty string makes applyCookies add no header.
        return "";
	}

    /**
     * プリファレンスから旧方式でCookieを取得するメソッド
     * @param prefs
     * @return　Cookieを格納したJSONObject
     */
    public static synchronized JSONObject loadCookiesV1(SharedPreferences prefs) {
        String originalString = null;

        var keyString = PrefsCrypto.sha256Hex(COOKIE_KEY);

        // Returns null when nothing is stored, when decryption yields null, or when the text is
        // not a JSON object.
        var string = prefs.getString(keyString, null);

        if (string != null) {
            var CookieString = PrefsCrypto.decrypt(COOKIE_KEY, string);
            Logger2.debug("CookieString loaded");
            if (CookieString != null)
                originalString = CookieString;
        }

        if (originalString == null) {
            return null;
        }

        JSONObject cookieJSON;

        try {
            cookieJSON = new JSONObject(originalString);
        } catch (JSONException e) {
            Logger2.debug("stored cookie not found");
            return null;
        }

        // Converts the old shape, host to an array of "name=value" strings, into the newer host to
        // name to {name, value} shape, so callers treat both formats alike.
        JSONObject cookieJSONV1 = new JSONObject();

        var keys = cookieJSON.keys();
        while (keys.hasNext()) {
            var domain = keys.next();
            JSONArray domainCookieArray;
            try {
                // A host whose value is not an array is skipped; the other hosts are still
                // converted.
                domainCookieArray = cookieJSON.getJSONArray(domain);
            } catch (JSONException e) {
                Logger2.debug("host cookie data not found : " + domain);
                continue;
            }

            try {
                var domainJSON = new JSONObject();

                for (int i = 0; i < domainCookieArray.length(); i++) {
                    var cookie = domainCookieArray.getString(i);
                    // Split at the first "=" only, so an empty value ("name=") is kept as "" and
                    // a value holding "=" is kept whole. An entry with no "=" at all throws
                    // ArrayIndexOutOfBoundsException, which the JSONException handler does not catch.
                    var cookieObj = cookie.split("=", 2);
                    var cookieJSONObj = new JSONObject();
                    var cookieName = cookieObj[0].trim();
                    var cookieValue = cookieObj[1].trim();

                    cookieJSONObj.put("name", cookieName);
                    cookieJSONObj.put("value", cookieValue);
                    // A name repeated in the array keeps its last value.
                    domainJSON.put(cookieName, cookieJSONObj);
                }
                cookieJSONV1.put(domain, domainJSON);
            } catch (JSONException e) {
                // A failure drops only this host; hosts converted earlier stay in the result.
                Logger2.debug("failed to make host cookie data from stored data : " + domain);
            }
        }
        return cookieJSONV1;
    }

    /**
     * プリファレンスから新方式でCookieを取得するメソッド
     * @param prefs
     * @return　Cookieを格納したJSONObject
     */
    public static synchronized JSONObject loadCookiesV2(SharedPreferences prefs) {

        String originalString = null;

        var keyString = PrefsCrypto.sha256Hex(COOKIE_KEY_V2);

        var string = prefs.getString(keyString, null);

        if (string != null) {
            var CookieString = PrefsCrypto.decrypt(COOKIE_KEY_V2, string);
            Logger2.debug("CookieStringV2 loaded");
            if (CookieString != null)
                originalString = CookieString;
        }

        if (originalString == null) {
            return null;
        }

        JSONObject cookieJSONV2;

        try {
            cookieJSONV2 = new JSONObject(originalString);
        } catch (JSONException e) {
            Logger2.debug("stored cookie v2 not found");
            return null;
        }

        // Returned as stored, with no conversion; null stands for missing, undecryptable and
        // unparsable data alike.
        return cookieJSONV2;
    }

    /**
     * Returns a copy of target with each cookie of cookieJson added, replacing any cookie of the
     * same name. New Set-Cookie values therefore override stored ones, and other stored cookies
     * for the host are kept. target is copied through its JSON text so it is left unchanged. If
     * that copy fails, target is returned without the new cookies. Example: target {a, b} and
     * cookieJson {b, c} give {a, b from cookieJson, c}.
     */
    public static JSONObject mergeCookies(JSONObject target, JSONObject cookieJson) {

        var cookieKeys = cookieJson.keys();
        JSONObject domainJSON;
        try {
            domainJSON = new JSONObject(target.toString());
        } catch (JSONException e1) {
            Logger2.debug("failed to merge cookie");
            return target;
        }
        while (cookieKeys.hasNext()) {
            var cookieName = cookieKeys.next();
            try {
                domainJSON.put(cookieName, cookieJson.getJSONObject(cookieName));
            } catch (JSONException e2) {
                android.support.v4.media.ValdelixUtils.logMessage("cookie merge skip : ", cookieName);
            }
        }
        return domainJSON;
    }

    /**
     * Replaces the whole V2 entry with cookieJson and leaves the V1 entry in place. apply writes
     * to disk asynchronously, though later reads of the same preferences see the new value at
     * once.
     */
    public static synchronized void storeCookies(SharedPreferences prefs, JSONObject cookieJson) {
        var prefsEditor = prefs.edit();
        Logger2.debug("storeJsonDataV2");
        prefsEditor.putString(
                PrefsCrypto.sha256Hex(COOKIE_KEY_V2),
                PrefsCrypto.encrypt(COOKIE_KEY_V2,
                        cookieJson.toString()));
        prefsEditor.apply();
    }

	/**
	 * HTTP通信時のCookieヘッダーをつける処理
	 */
	public final synchronized void applyCookies(String domain) {

		// Must be called after the connection is opened and before it connects, since request
		// properties cannot be set once connected; run keeps that order.
		var cookies = getCookies(domain, this.secure);

		if(!TextUtils.isEmpty(cookies)) {
			connection.setRequestProperty("Cookie", cookies);
		}
	}

	/**
	 * HTTP通信時にレスポンスヘッダーのSet-Cookieをプリファレンスに格納する処理
	 */
	public final synchronized void saveResponseCookies() {

		// Header names are matched without case, as HTTP has them ("Set-Cookie", "set-cookie").
		List setCookies = null;
		for (var field : connection.getHeaderFields().entrySet()) {
			// Should more than one header key match, the last one read is used.
			if ("Set-Cookie".equalsIgnoreCase(field.getKey())) setCookies = field.getValue();
		}
		if(setCookies == null) return;

		// Cookies are filed under the host only, without port or path, the same key getCookies is
		// called with.
		var domain = connection.getURL().getHost();
		var cookieJson = parseSetCookies(setCookies);
		if(cookieJson == null) return;

        // Tasks run on several threads, so the load, merge and store take the class lock that the
        // load and store methods take, and one task's cookies are not overwritten by another's.
        synchronized (HttpRequestTask.class) {
            // Falls back to V1, so cookies held only in the V1 entry are copied into the V2 entry
            // on the first save.
            JSONObject allCookieData = loadCookiesV2(cookiePrefs);
            if(allCookieData == null) {
                allCookieData = loadCookiesV1(cookiePrefs);
            }

            JSONObject domainJSON;

            try {
                if(allCookieData != null) {
                    domainJSON = allCookieData.optJSONObject(domain);
                    if(domainJSON != null) {
                        cookieJson = mergeCookies(domainJSON, cookieJson);
                    }
                } else {
                    allCookieData = new JSONObject();
                }

                // Only this host's entry is replaced by the merged cookies; other hosts are
                // written back as loaded.
                allCookieData.put(domain, cookieJson);

                storeCookies(cookiePrefs, allCookieData);

            } catch (JSONException e) {
                Logger2.debug("failed to store Json data: " + domain);
                return;
            }
        }
	}

	// ------------------------------------------
	// コンストラクタ
	/**
	 * コンストラクタ（POST）
	 */
    public HttpRequestTask(String url, HashMap params, int connectTimeout, int readTimeout, JsonCallback callback) {

		// In the LOCALDOCK environment, the first "localdock" in the URL is rewritten to a local
		// host and port.
		if(SdkConfig.environment == SdkEnvironment.LOCALDOCK) {
			this.url = url.replaceFirst("localdock","127.0.0.1:20080");
			android.support.v4.media.ValdelixUtils.logMessage("localdock URL = ", this.url);
		} else {
			this.url = url;
		}
		this.params = params;
		this.method = 2; // POST
		// Fetched once here for saveResponseCookies; getCookies fetches the preferences again on
		// its own.
		this.cookiePrefs = AppSettings.getPreferences(SdkType.SDK_COOKIE);
		this.thisCallback = callback;
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
		// Requests built by this constructor never take the stream path in run.
		this.useStream = false;
	}

    /**
     * コンストラクタ（GET）
     */
    public HttpRequestTask(String url, HashMap params, int connectTimeout, int readTimeout, ComponentBase callback, boolean useStream) {

		if(SdkConfig.environment == SdkEnvironment.LOCALDOCK) {
			this.url = url.replaceFirst("localdock","127.0.0.1:20080");
			android.support.v4.media.ValdelixUtils.logMessage("localdock URL = ", this.url);
		} else {
			this.url = url;
		}
		this.params = params;
		this.method = 1; // GET
        this.cookiePrefs = AppSettings.getPreferences(SdkType.SDK_COOKIE);
        this.thisCallback = callback;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.useStream = useStream;
    }


	// ------------------------------------------
	// runメソッド
	@Override
	public final void run() {

	    ComponentBase callback;

	    callback = this.thisCallback;

        OutputStream os = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;

	    try {
			var URL = new java.net.URL(this.url);
			// The scheme is compared exactly, and the HttpsURLConnection cast below relies on this
			// being true only for https URLs.
			this.secure = "https".equals(URL.getProtocol());
		    this.connection = (HttpURLConnection) URL.openConnection(); // Javaに渡す情報(コネクション)
            this.connection.setConnectTimeout(this.connectTimeout); //サーバー接続時のタイムアウト設定
            this.connection.setReadTimeout(this.readTimeout);	// データ転送時のタイムアウト設定(1回のリードごと)

			this.connection.setRequestProperty("User-Agent", System.getProperty("http.agent")); // UserAgentの設定

			this.connection.setDoInput(true); // レスポンスの読み込みに必要

			// SSL接続設定
			if (this.secure) {
				((HttpsURLConnection) this.connection).setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
			}

            // POSTメソッド接続設定
            if(this.method == 2) {
                this.connection.setRequestMethod("POST");
                this.connection.setDoOutput(true); // リクエストボディにデータを書き込む処理で必要

            // GETメソッド接続設定
            } else {
                this.connection.setRequestMethod("GET");
                this.connection.setDoOutput(false);
            }

            // The stream path connects before writing any body and never touches cookies. The
            // normal path sets the Cookie header and writes the body first, since headers cannot
            // be set once the connection is made.
            if(this.useStream) {

                // HTTP接続
                this.connection.connect();

                // POSTメソッドの場合はリクエストボディを送信
                if (this.method == 2) {
                    var bufWriter = Logger2.buildRequestUrl("", false, params, false);	//パラメータセット
                    os = this.connection.getOutputStream();
                    os.write(bufWriter.toString().getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }

                // ステータスコードの確認
                if (this.connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("request url : " + this.connection.getURL().toString() + " response message : " + this.connection.getResponseMessage());
                } else { //大丈夫な場合
                    try {
                        byte[] buf = new byte[1024];
                        int numRead;


                        is = this.connection.getInputStream(); //入力ストリーム取得
                        baos = new ByteArrayOutputStream();

                        // Reads up to 1024 bytes at a time until the end of the stream, collecting
                        // the whole body in memory.
                        while ((numRead = is.read(buf)) > 0) {
                            baos.write(buf, 0, numRead);
                        }

                        // Message what 2 carries the full body as a byte array; returning here
                        // still runs the finally block.
                        callback.sendMessage(callback.obtainMessage(2, baos.toByteArray()));

                        return;

                    } catch (Exception e) {
                        // Rethrown so the outer catch reports it as message 1.
                        throw e;
                    }
                }
            } else {    // 普通の通信

                // cookieの挿入
                applyCookies(this.connection.getURL().getHost());

                // POSTメソッドの場合はリクエストボディを送信
                if (this.method == 2) {
                    var bufWriter = Logger2.buildRequestUrl("", false, params, false);	//パラメータセット
                    Logger2.debug( "################## par: " + bufWriter);
                    os = this.connection.getOutputStream();
                    os.write(bufWriter.toString().getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }

                // HTTP接続
                this.connection.connect();

                if (this.connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("request url : " + this.connection.getURL().toString() + " response message : " + this.connection.getResponseMessage());
                } else {
                    try {
                        StringBuilder sb = new StringBuilder();
                        String line;

                        is = this.connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

                        // readLine drops line breaks, so a multi-line body reaches postLog joined
                        // without them.
                        while ((line = reader.readLine()) != null)
                            sb.append(line);

                        var result = sb.toString();
                        Logger2.debug("##################" + result);

                        // Cookies are saved only after a 200 response has been read in full, so
                        // Set-Cookie headers on an error response are not stored.
                        saveResponseCookies();

                        // The text result goes through postLog rather than through a message.
                        callback.postLog(result);

                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
		} catch (Exception e) { //通信中にエラーが発生した場合
		    Logger2.logException(e);
            // Message what 1 carries a two-element array holding the exception and null.
            callback.sendMessage(callback.obtainMessage(1, new Object[]{e, null}));
		} finally {
			if (this.connection != null) {
				this.connection.disconnect();
			}
            // 最初に失敗したcloseで残りのcloseは行わない
            try {
                if(is != null) { is.close(); }
                if(os != null) { os.close(); }
                if(baos != null) { baos.close(); }
            } catch(Exception e) { Logger2.logException(e); }
		}
	}
}
