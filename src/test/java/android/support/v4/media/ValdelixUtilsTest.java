/*
 * Robolectric tests of static helpers on ValdelixUtils. They cover round trips between error-code
 * ordinals and numbers, URLs built for each SDK environment, and the two coroutine service
 * iterators. They also cover recording an error to Crashlytics and flushing a log builder.
 */
package android.support.v4.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.ads.internal.SdkEnvironment;
import app.ads.internal.SdkConfig;
import jp.obririx.prospia.BerettaJNI;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ValdelixUtilsTest {
    @Test
    public void errorNumbersMapBackToAnOrdinalOfTheSameNumber() {
        Set<String> messages = new HashSet<>();
        for (int ordinal : ValdelixUtils.getErrorCodeValues()) {
            int number = ValdelixUtils.getErrorCodeNumber(ordinal);
            // The number must survive a trip through toErrorCode, but the ordinal may differ, so
            // two ordinals sharing one number still pass.
            assertEquals(number, ValdelixUtils.getErrorCodeNumber(ValdelixUtils.toErrorCode(number)));
            messages.add(ValdelixUtils.getErrorMessage(ordinal));
        }
        // Messages are gathered in a set, so ordinals with the same text count once; 33 distinct
        // texts are expected.
        assertEquals(33, messages.size());
        // An unknown number is the generic unexpected error; an unknown ordinal is refused.
        assertEquals(1, ValdelixUtils.toErrorCode(9999));
        assertThrows(NullPointerException.class, () -> ValdelixUtils.getErrorCodeNumber(34));
    }

    @Test
    public void endpointUrlsAreTheEnvironmentsHostPlusOnePathEach() {
        // SdkConfig.environment is static, so it is saved and restored in finally, which keeps a
        // failed assertion from leaking SANDBOX or LOCALDOCK into other tests.
        SdkEnvironment saved = SdkConfig.environment;
        try {
            SdkConfig.environment = SdkEnvironment.SANDBOX;
            // A URL is the environment's scheme, host and port followed by the endpoint path, so
            // these two cases differ in both parts.
            assertEquals("https://sandbox.valdelix.jp/reward/auth/login.php", ValdelixUtils.buildUrl(1));
            SdkConfig.environment = SdkEnvironment.LOCALDOCK;
            assertEquals("http://127.0.0.1:20080/analysis/app/getSyncStatus.php", ValdelixUtils.buildUrl(49));
        } finally {
            SdkConfig.environment = saved;
        }
        Set<String> paths = new HashSet<>();
        // Endpoints run from 1 to 49; each path starts with a slash and ends in .php, and a set
        // size of 49 proves no two share a path.
        for (int endpoint = 1; endpoint <= 49; endpoint++) {
            String path = ValdelixUtils.getEndpointPath(endpoint);
            assertTrue(path, path.startsWith("/") && path.endsWith(".php"));
            paths.add(path);
        }
        assertEquals(49, paths.size());
        assertThrows(NullPointerException.class, () -> ValdelixUtils.getEndpointPath(50));
    }

    @Test
    public void coroutineServiceListsGiveTheMainLooperDispatcher() {
        List<Object> handlers = new ArrayList<>();
        // The pre-handler iterator must yield exactly one item, an exception handler keyed by
        // CoroutineExceptionHandler.Key.
        ValdelixUtils.getExceptionPreHandlers().forEachRemaining(handlers::add);
        assertEquals(1, handlers.size());
        assertSame(CoroutineExceptionHandler.Key, ((CoroutineExceptionHandler) handlers.get(0)).getKey());

        Iterator factories = ValdelixUtils.getDispatcherFactories();
        // The factory iterator holds a single MainDispatcherFactory, whose dispatcher is created
        // with an empty list of other factories.
        MainCoroutineDispatcher main = ((MainDispatcherFactory) factories.next())
                .createDispatcher(Collections.emptyList());
        assertFalse(factories.hasNext());
        List<Thread> ran = new ArrayList<>();
        main.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran.add(Thread.currentThread()));
        // dispatch only posts to the main looper, so the block hasn't run until Robolectric's
        // paused looper is idled; after that it has run exactly once on the main thread.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), ran);
    }

    @Test
    public void errorsAreRecordedAndLogsFlushedToTheEngine() {
        FirebaseCrashlytics crashlytics = new FirebaseCrashlytics();
        // The given Crashlytics instance receives one recorded throwable carrying the message
        // text.
        ValdelixUtils.recordError("ad load failed", crashlytics);
        assertEquals(1, crashlytics.recorded.size());
        assertEquals("ad load failed", crashlytics.recorded.get(0).getMessage());

        BerettaJNI jni = Robolectric.buildActivity(BerettaJNI.class).get();
        StringBuilder log = new StringBuilder("score=");
        // The value is appended to the builder and the whole line is logged under the BerettaJNI
        // tag; the returned builder holds only the new prefix.
        StringBuilder next = ValdelixUtils.logAndReset(log, "42", jni, "next:");
        List<ShadowLog.LogItem> printed = ShadowLog.getLogsForTag("BerettaJNI");
        assertEquals("score=42", printed.get(printed.size() - 1).msg);
        assertEquals("next:", next.toString());
    }
}
