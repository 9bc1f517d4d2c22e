/*
 * Static helpers for ad and reward code: tables that turn small ordinals into error numbers,
 * messages, endpoint paths and status numbers, plus string joining, logging and crash-report
 * shortcuts, null-only guards, and single-entry iterators for coroutine providers. The two error
 * tables share the ordinal range 1 to 33, so the same ordinal picks a number in getErrorCodeNumber
 * and its text in getErrorMessage. buildUrl joins the configured base URL with a path from
 * getEndpointPath. The five code tables throw NullPointerException through throw null for an
 * ordinal outside their range, while getStateName and getResultName return the text "null"
 * instead.
 */
package android.support.v4.media;

import com.google.android.gms.internal.auth.zzey;
import com.google.android.gms.internal.measurement.zzli;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ad.AdInfo;

import app.ads.internal.SdkConfig;

import logging.Logger2;

import kotlinx.coroutines.CoroutineExceptionHandler;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;

import jp.obririx.prospia.BerettaJNI;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import app.download.DownloadStatus;

import app.measurement.tasks.EventBuilder;

import events.EventData;

import properties.ParamValue;
import properties.RequestData;

public abstract class ValdelixUtils {
    public static int[] getErrorCodeValues() {
        // The ordinals come from DownloadStatus.createValues with a count of 33, matching the size
        // of the error tables below.
        return DownloadStatus.createValues(33);
    }

    public static int toErrorCode(int errorCodeNo) {
        // This reverses getErrorCodeNumber by linear search. For 1020, the loop returns the
        // ordinal whose number is 1020, which is 14 when the array holds it. Every array element
        // must lie in 1 to 33, or getErrorCodeNumber throws during the scan.
        int[] errorCodes = getErrorCodeValues();

        for (int errorCode : errorCodes) {
            if (ValdelixUtils.getErrorCodeNumber(errorCode) == errorCodeNo) {
                // The first match wins. No number repeats in the table, so at most one ordinal can
                // match.
                return errorCode;
            }
        }

        // An unmatched number does not fail for the caller. It is logged, and ordinal 1 is
        // returned, which maps to 1000 and the unexpected-error message.
        Logger2.logTagged(5, "Valdelix", "Parameter errorCodeNo is not found in list of ErrorCode");
        return 1;
    }

    public static final String buildUrl(int envEndpoint) {
        // Every path starts with a slash and no separator is added, so the base URL must not end
        // in one. Ordinal 1 yields the base followed by /reward/auth/login.php.
        String baseUrl = SdkConfig.environment.getBaseUrl();
        String path = ValdelixUtils.getEndpointPath(envEndpoint);
        return baseUrl + path;
    }

    public static int getErrorCodeNumber(int errorCode) {
        // The numbers are not contiguous. Ordinals 1 to 13 give 1000 to 1012, and 14 and 15 give
        // 1020 and 1021. Ordinals 16 to 26 give 1030 to 1040, 27 to 30 step by ten from 1050 to
        // 1080, and 31 to 33 give 1204 to 1206.
        switch (errorCode) {
            case 1:
                return 1000;
            case 2:
                return 1001;
            case 3:
                return 1002;
            case 4:
                return 1003;
            case 5:
                return 1004;
            case 6:
                return 1005;
            case 7:
                return 1006;
            case 8:
                return 1007;
            case 9:
                return 1008;
            case 10:
                return 1009;
            case 11:
                return 1010;
            case 12:
                return 1011;
            case 13:
                return 1012;
            case 14:
                return 1020;
            case 15:
                return 1021;
            case 16:
                return 1030;
            case 17:
                return 1031;
            case 18:
                return 1032;
            case 19:
                return 1033;
            case 20:
                return 1034;
            case 21:
                return 1035;
            case 22:
                return 1036;
            case 23:
                return 1037;
            case 24:
                return 1038;
            case 25:
                return 1039;
            case 26:
                return 1040;
            case 27:
                return 1050;
            case 28:
                return 1060;
            case 29:
                return 1070;
            case 30:
                return 1080;
            case 31:
                return 1204;
            case 32:
                return 1205;
            case 33:
                return 1206;
            default:
                // throw null raises NullPointerException, so an ordinal outside 1 to 33 fails here
                // rather than getting a default.
                throw null;
        }
    }

    public static int getCodeIndex(int ErrorCode) {
        // Returns its argument unchanged for 1 to 4 and throws NullPointerException for any other
        // value.
        switch (ErrorCode) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                throw null;
        }
    }

    public static String getErrorMessage(int errorCode) {
        // This uses the same ordinals as getErrorCodeNumber. For example, ordinal 14 pairs number
        // 1020 with the ad-tracking message.
        switch (errorCode) {
            case 1:
                return "Unexpexted error.";
            case 2:
                return "Parameter error.";
            case 3:
                return "Failed to log in.";
            case 4:
                return "Response empty.";
            case 5:
                return "Failed to get login token.";
            case 6:
                return "Login token request unexpected error.";
            case 7:
                return "Contents server error occurred.";
            case 8:
                return "Contents server status is invalid.";
            case 9:
                return "Application install error.";
            case 10:
                return "Application not found.";
            case 11:
                return "Need to initialize.";
            case 12:
                return "App list is empty.";
            case 13:
                return "This Android version is not supported.";
            case 14:
                return "Ad tracking is limited by user.";
            case 15:
                return "Ad was canceled by user.";
            case 16:
                return "Applilist Get Failed.";
            case 17:
                return "Banner Get Failed.";
            case 18:
                return "JSON Parse Error.";
            case 19:
                return "failed to create udid.";
            case 20:
                return "Installed Applilist Create Failed.";
            case 21:
                return "AD Disp Failed.";
            case 22:
                return "Session Open Failed.";
            case 23:
                return "CategoryID Get Failed.";
            case 24:
                return "ADID Get Failed.";
            case 25:
                return "Reward can not used.";
            case 26:
                return "AdNative get JSON Error.";
            case 27:
                return "Connect TimeOut Error.";
            case 28:
                return "Network error.";
            case 29:
                return "adNative Need to initialize.";
            case 30:
                return "Video Reproduction Failure.";
            case 31:
                return "No Ad Content.";
            case 32:
                return "Ad Frequency 0%.";
            case 33:
                return "Unknown Ad Type.";
            default:
                throw null;
        }
    }

    public static String getEndpointPath(int Endpoint) {
        // Ordinals 1 to 10 select reward paths, 11 to 36 ad paths, 37 to 39 app paths, 40 a
        // destination path and 41 to 49 analysis paths. Any other value throws
        // NullPointerException.
        switch (Endpoint) {
            case 1:
                return "/reward/auth/login.php";
            case 2:
                return "/reward/auth/checkLoginStatus.php";
            case 3:
                return "/reward/app/install/regist.php";
            case 4:
                return "/reward/app/index.php";
            case 5:
                return "/reward/app/appliid/index.php";
            case 6:
                return "/reward/app/install/report/regist.php";
            case 7:
                return "/reward/app/install/appliid/index.php";
            case 8:
                return "/reward/banner/detail.php";
            case 9:
                return "/reward/app/checkAllInstall.php";
            case 10:
                return "/reward/app/preInfoForDisplay.php";
            case 11:
                return "/ad/auth/login.php";
            case 12:
                return "/ad/unknown/dummyLogin.php";
            case 13:
                return "/ad/auth/checkLoginStatus.php";
            case 14:
                return "/ad/external/app/install/regist.php";
            case 15:
                return "/ad/external/index.php";
            case 16:
                return "/ad/external/indexUnknown.php";
            case 17:
                return "/ad/external/detail.php";
            case 18:
                return "/ad/unknown/adInfo.php";
            case 19:
                return "/ad/external/banner/detail.php";
            case 20:
                return "/ad/unknown/displayStatus.php";
            case 21:
                return "/ad/external/click/regist.php";
            case 22:
                return "/ad/unknown/click.php";
            case 23:
                return "/ad/external/app/start.php";
            case 24:
                return "/ad/unknown/launch.php";
            case 25:
                return "/ad/external/adid/index.php";
            case 26:
                return "/ad/external/app/read/checkAllRead.php";
            case 27:
                return "/ad/unknown/dummyCheckAllRead.php";
            case 28:
                return "/ad/external/app/read/regist.php";
            case 29:
                return "/ad/unknown/dummyReadRegist.php";
            case 30:
                return "/ad/external/app/preInfoForDisplay.php";
            case 31:
                return "/ad/unknown/preInfoForDisplay.php";
            case 32:
                return "/ad/external/app/allAdDataForDisplay.php";
            case 33:
                return "/ad/unknown/allAdDataForDisplay.php";
            case 34:
                return "/ad/external/layout/index.php";
            case 35:
                return "/ad/unknown/layout.php";
            case 36:
                return "/ad/external/movie/end.php";
            case 37:
                return "/app/info/index.php";
            case 38:
                return "/app/setting/index.php";
            case 39:
                return "/app/env/detail.php";
            case 40:
                return "/destination/regist.php";
            case 41:
                return "/analysis/regist.php";
            case 42:
                return "/analysis/unknown/regist.php";
            case 43:
                return "/analysis/list/regist.php";
            case 44:
                return "/analysis/unknown/listRegist.php";
            case 45:
                return "/analysis/click/regist.php";
            case 46:
                return "/analysis/unknown/clickRegist.php";
            case 47:
                return "/analysis/movie/regist.php";
            case 48:
                return "/analysis/app/getSyncUrl.php";
            case 49:
                return "/analysis/app/getSyncStatus.php";
            default:
                throw null;
        }
    }

    public static int getStatusCode(int statusCode) {
        // Ordinals 1 and 2 give 0 and 1, 3 to 8 give 2101 to 2106, and 9 to 21 give 2001 to 2013.
        // For example, 9 returns 2001 and 3 returns 2101.
        switch (statusCode) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2101;
            case 4:
                return 2102;
            case 5:
                return 2103;
            case 6:
                return 2104;
            case 7:
                return 2105;
            case 8:
                return 2106;
            case 9:
                return 2001;
            case 10:
                return 2002;
            case 11:
                return 2003;
            case 12:
                return 2004;
            case 13:
                return 2005;
            case 14:
                return 2006;
            case 15:
                return 2007;
            case 16:
                return 2008;
            case 17:
                return 2009;
            case 18:
                return 2010;
            case 19:
                return 2011;
            case 20:
                return 2012;
            case 21:
                return 2013;
            default:
                throw null;
        }
    }

    public static String concatThreeStrings(String a, String b, String c) {
        // new StringBuilder(a) throws NullPointerException when a is null. The plus operator in
        // concatTwoStrings instead renders null as the text "null".
        return (new StringBuilder(a)).append(b).append(c).toString();
    }

    public static String concatTwoStrings(String a, String b) {
        // ModelBuilder uses this to grow its missing-properties list. A null a or b becomes "null"
        // in the result rather than throwing.
        return a + b;
    }

    public static String joinThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatWithInt(String prefix, int value) {
        // For example, ("code=", 7) returns "code=7". A null prefix throws NullPointerException.
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String concatMixed(String a, int b, String c, int d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    public static String appendAndGet(StringBuilder builder, String a, String b) {
        // The caller's builder keeps both appended parts, and the returned string also includes
        // whatever the builder held beforehand.
        builder.append(a);
        builder.append(b);
        return builder.toString();
    }

    public static StringBuilder logAndReset(StringBuilder builder, String text, BerettaJNI jni, String prefix) {
        // The whole accumulated text, not only the new part, goes to the native log. The old
        // builder is left full, so callers must continue with the returned builder, which starts
        // with prefix.
        builder.append(text);
        jni.PrintLog(builder.toString());
        return new StringBuilder(prefix);
    }

    public static Iterator getExceptionPreHandlers() {
        try {
            // Returns an iterator over exactly one provider instance. Any failure while
            // constructing it is rethrown as ServiceConfigurationError, the error type
            // ServiceLoader iterators report.
            List list = Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()});
            return list.iterator();
        } catch (Throwable error) {
            throw new ServiceConfigurationError(error.getMessage(), error);
        }
    }

    /**
     * The value is put into the builder before build(), so the returned EventData carries it. The
     * builder is mutated.
     */
    public static EventData createRequest(int action, RequestData data, EventBuilder builder) {
        builder.putValue(new ParamValue(action, data));
        return builder.build();
    }

    // Throws unless the value is null; no instance of the type is expected here.
    public static void requireNullAuthToken(zzey value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * This is the same null-only guard as requireNullAuthToken, applied to the measurement type.
     */
    public static void requireNullMeasurement(zzli value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    /**
     * Accepts any reference. A non-null argument throws ClassCastException whatever its actual
     * type.
     */
    public static void requireNullObject(Object value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static void recordError(String message, FirebaseCrashlytics crashlytics) {
        // Wrapping the message in a new Exception gives Crashlytics a throwable whose stack trace
        // is captured here, inside recordError.
        Throwable error = new Exception(message);
        crashlytics.recordException(error);
    }

    public static void logMessage(String prefix, String message) {
        // A null prefix throws NullPointerException, while a null message is appended as "null".
        String text = (new StringBuilder(prefix)).append(message).toString();
        Logger2.log(text);
    }

    public static void appendEncoded(String value, StringBuilder builder, String suffix) {
        // The quoted value is written before the suffix, both into the caller's builder, so a
        // separator passed as suffix follows each value.
        String encoded = AdInfo.quote(value);
        builder.append(encoded);
        builder.append(suffix);
    }

    /**
     * Like the other guards, only null passes and any Callback instance throws ClassCastException.
     */
    public static void requireNullCallback(Callback value) {
        if (value != null) {
            throw new ClassCastException();
        }
    }

    public static Iterator getDispatcherFactories() {
        try {
            // This uses the same single-provider pattern as getExceptionPreHandlers, here yielding
            // the Android main dispatcher factory.
            List list = Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()});
            return list.iterator();
        } catch (Throwable error) {
            throw new ServiceConfigurationError(error.getMessage(), error);
        }
    }

    public static String getStateName(int state) {
        // Unlike the code tables above, an unknown state returns the four-letter string "null"
        // rather than throwing, so any int can be printed.
        switch (state) {
            case 1:
                return "IDLE";
            case 2:
                return "QUEUING";
            case 3:
                return "QUEUED";
            case 4:
                return "RUNNING";
            default:
                return "null";
        }
    }

    public static String getResultName(int result) {
        // This has the same fallback as getStateName: values outside 1 to 4 give the text "null".
        switch (result) {
            case 1:
                return "OK";
            case 2:
                return "TRANSIENT_ERROR";
            case 3:
                return "FATAL_ERROR";
            case 4:
                return "INVALID_PAYLOAD";
            default:
                return "null";
        }
    }
}
