package jp.obririx.prospia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ads.session.HttpRequestTask;
import ads.session.LoginResponseHandler;
import ads.session.SessionClient;
import androidx.activity.result.g_2;
import app.ads.internal.SdkEnvironment;
import app.ads.internal.MutexWatchdog;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.storage.PrefsCrypto;
import app.valdelix.ValdelixAction;
import app.valdelix.ValdelixInitializer;
import engine.StandInServer;
import jp.valdelix.sdk.common.ValdelixException;
import logging.Logger2;
import settings.AppSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Valdelix SDK's init, session/login and transport, against the stand-in server on LOCALDOCK. */
@RunWith(RobolectricTestRunner.class)
public class ValdelixSdkTest {
    private StandInServer server;

    /** A callback that keeps what it is told. */
    static final class Result extends Logger2 {
        /**
         * Atomic references, so a callback that fires off the test thread is still seen by the
         * polling loop.
         */
        final AtomicReference<Object> value = new AtomicReference<>();
        final AtomicReference<Throwable> error = new AtomicReference<>();

        @Override
        public void onSuccess(Object data) {
            // A null success is stored as the string "null" so told() still sees that a reply
            // came.
            value.set(data == null ? "null" : data);
        }

        @Override
        public void onFailure(Throwable e) {
            error.set(e);
        }

        /**
         * True once either callback has fired, whichever one it was.
         */
        boolean told() {
            return value.get() != null || error.get() != null;
        }
    }

    @Before
    public void setUp() throws Exception {
        // A fixed port; requests reach it through SdkConfig.environment's base URL, which is
        // LOCALDOCK after init.
        server = StandInServer.start(20080);
        // The SDK's state is process-wide; each test starts from a fresh one.
        SdkConfig.debugMode = false;
        SdkConfig.lastResult = null;
        SdkConfig.flags.clear();
        // Clearing these lets each test's activity run init and the first login again.
        SessionClient.started = false;
        ValdelixInitializer.initializing = false;
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 12451000;
        gms.applicationInfo = new ApplicationInfo();
        // Installed enabled before any test builds its activity.
        gms.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // The SDK's watchdog gives up a wait after about 20 s.
        for (int i = 0; i < 2500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached after 2500 rounds of 10 ms, about 25 s, which outlasts the watchdog's limit so
        // its failure reaches the callback first.
        throw new AssertionError("not done in time");
    }

    private BerettaJNI startInitialized() throws InterruptedException {
        BerettaJNI jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
        // Init sets debugMode only when it completes, so this waits for the whole init chain.
        await(() -> SdkConfig.debugMode);
        return jni;
    }

    private static Result startSession(SdkType type) throws InterruptedException {
        Result result = new Result();
        // result is passed twice, so whichever of those two arguments the action reports through
        // lands in the same callback.
        MutexWatchdog.startWatchdog(null, new ValdelixAction(null, type, result, result, 1));
        await(result::told);
        return result;
    }

    @Test
    public void initOnLocalDockAsksEnvAndSettingsAndTellsTheCallbackTheUdid() throws Exception {
        BerettaJNI jni = startInitialized();
        // The advertising_id from secure settings serves as the udid; init reports it and
        // lastResult keeps it.
        String udid = Settings.Secure.getString(jni.getContentResolver(), "advertising_id");
        assertNotNull(udid);
        assertEquals(udid, SdkConfig.lastResult);
        assertEquals(SdkEnvironment.LOCALDOCK, SdkConfig.environment);
        assertTrue(server.requests.containsKey("/app/env/detail.php"));
        assertTrue(server.requests.containsKey("/app/setting/index.php"));
        // The flag is stored under the SHA-256 hex of its key name, and a completed init writes 1.
        assertEquals("1", AppSettings.getValue(SdkType.SDK_VALDELIX, PrefsCrypto.sha256Hex("InitializedFlg")));
        // The init callback (the banner's) was told: the banner is loaded.
        await(() -> BannerController.getInstance().loaded);
    }

    @Test
    public void sessionLogsInOnceThenChecksTheLoginStatus() throws Exception {
        startInitialized();
        Result first = startSession(SdkType.SDK_RECOMMEND);
        // The first session logs in, returns TRUE and records the flag for its type; the login
        // request carried the udid init reported.
        assertEquals(Boolean.TRUE, first.value.get());
        assertEquals(Boolean.TRUE, SdkConfig.flags.get(SdkType.SDK_RECOMMEND));
        assertEquals(SdkConfig.lastResult, server.requests.get("/ad/auth/login.php").get("udid"));

        // The second session for the same type takes the status-check path rather than a new
        // login.
        Result second = startSession(SdkType.SDK_RECOMMEND);
        assertEquals(Boolean.TRUE, second.value.get());
        // The login's cookie went back with the check, so the server found the session.
        assertTrue(server.requests.containsKey("/ad/auth/checkLoginStatus.php"));
    }

    @Test
    public void transportPostsFormsKeepsTheCookieEncryptedAndMapsFailures() throws Exception {
        startInitialized();
        HashMap<String, String> params = new HashMap<>();
        params.put("udid", "u-1");
        SessionClient session = new SessionClient(SdkType.SDK_RECOMMEND);
        Result login = new Result();
        // Posts a login form with udid u-1; the handler gets the session, the callback and 1,
        // while the status checks below pass 0.
        g_2.forSdk(SdkType.SDK_RECOMMEND).post(SdkConfig.environment.getBaseUrl() + "/ad/auth/login.php", params,
                new LoginResponseHandler(session, login, 1));
        await(login::told);
        // history keeps entries whose values are parameter maps; one must hold the posted udid.
        assertTrue(server.history.stream().anyMatch(r -> "u-1".equals(r.getValue().get("udid"))));
        // No stored cookie value may contain any server session id in plain text.
        for (String sessionId : server.sessions.keySet()) {
            for (Object stored : AppSettings.getPreferences(SdkType.SDK_COOKIE).getAll().values()) {
                assertFalse(String.valueOf(stored).contains(sessionId));
            }
        }
        Result check = new Result();
        g_2.forSdk(SdkType.SDK_RECOMMEND).post(SdkConfig.environment.getBaseUrl() + "/ad/auth/checkLoginStatus.php", null,
                new LoginResponseHandler(session, check, 0));
        await(check::told);
        assertEquals(Boolean.TRUE, check.value.get());

        // Each row pairs a canned failure body with the exception number the handler must raise
        // for it.
        String[][] failures = {
                {"{\"status\":false,\"error_code\":\"202403001\",\"kind\":\"auth\"}", "1002"},
                {"{\"status\":false,\"error_code\":\"200000001\",\"kind\":\"parameter_error\"}", "1001"},
                {"{\"status\":false,\"error_code\":\"900000000\",\"kind\":\"server_error\"}", "1000"}};
        for (String[] failure : failures) {
            // fixed makes the server answer every login with this body until replaced.
            server.fixed.put("/ad/auth/login.php", failure[0]);
            Result failed = new Result();
            g_2.forSdk(SdkType.SDK_RECOMMEND).post(SdkConfig.environment.getBaseUrl() + "/ad/auth/login.php", params,
                    new LoginResponseHandler(session, failed, 1));
            await(failed::told);
            assertEquals(Integer.parseInt(failure[1]), ((ValdelixException) failed.error.get()).number);
        }
    }

    @Test
    public void cookieJarReadsOldEntriesKeepsWholeValuesAndSendsSecureCookiesOnlyOverHttps() throws Exception {
        // The post-init login sets no cookie, so only the stores this test writes hold one.
        server.fixed.put("/ad/auth/login.php", "{\"status\":true,\"error_code\":\"100000000\"}");
        startInitialized();
        // Registers session s-1 for u-1, so a request carrying VLDX_SESSION=s-1 counts as logged
        // in.
        server.sessions.put("s-1", "u-1");
        SessionClient session = new SessionClient(SdkType.SDK_RECOMMEND);
        SharedPreferences prefs = AppSettings.getPreferences(SdkType.SDK_COOKIE);
        // The old store (host -> "name=value" strings) with an empty-valued entry still sends the session.
        prefs.edit().putString(PrefsCrypto.sha256Hex("cookie0519"),
                PrefsCrypto.encrypt("cookie0519", "{\"127.0.0.1\":[\"empty=\",\"VLDX_SESSION=s-1\"]}")).commit();
        Result oldStore = new Result();
        g_2.forSdk(SdkType.SDK_RECOMMEND).post(SdkConfig.environment.getBaseUrl() + "/ad/auth/checkLoginStatus.php", null,
                new LoginResponseHandler(session, oldStore, 0));
        await(oldStore::told);
        // TRUE shows the session cookie was read from the old store and sent despite the
        // empty-valued entry before it.
        assertEquals(Boolean.TRUE, oldStore.value.get());
        // A Secure cookie, as an https response stores it, is not sent over plain http.
        HttpRequestTask.storeCookies(prefs, new JSONObject().put("127.0.0.1",
                HttpRequestTask.parseSetCookies(List.of("VLDX_SESSION=s-1; Path=/; Secure"))));
        Result overHttp = new Result();
        g_2.forSdk(SdkType.SDK_RECOMMEND).post(SdkConfig.environment.getBaseUrl() + "/ad/auth/checkLoginStatus.php", null,
                new LoginResponseHandler(session, overHttp, 0));
        await(overHttp::told);
        // FALSE shows that no session cookie reached the server over plain http.
        assertEquals(Boolean.FALSE, overHttp.value.get());
        // A value holding "=" is kept whole and an empty value is kept.
        assertEquals("sid=a=b;empty=;", HttpRequestTask.toCookieHeader(
                HttpRequestTask.parseSetCookies(List.of("sid=a=b; Path=/", "empty=")), false));
    }

    @Test
    public void initStopsWhenTheAppIsNotInitializedOnTheServer() throws Exception {
        // A settings reply with init 0 makes init stop before debugMode is set and store
        // InitializedFlg as 0.
        server.fixed.put("/app/setting/index.php", "{\"status\":true,\"error_code\":\"100000000\",\"init\":\"0\"}");
        Robolectric.buildActivity(BerettaJNI.class).setup();
        // Waits for the settings request and for initializing to clear; the extra 200 ms lets any
        // late step run before checking that nothing else was set.
        await(() -> !ValdelixInitializer.initializing && server.requests.containsKey("/app/setting/index.php"));
        Thread.sleep(200);
        assertFalse(SdkConfig.debugMode);
        assertEquals("0", AppSettings.getValue(SdkType.SDK_VALDELIX, PrefsCrypto.sha256Hex("InitializedFlg")));
        // Without init a session is refused with error 11.
        Result refused = startSession(SdkType.SDK_RECOMMEND);
        assertEquals(1010, ((ValdelixException) refused.error.get()).number);
    }

    @Test
    public void envDetailServerErrorKeepsTheAskedEnvironmentAndFailsInit() throws Exception {
        // An empty detail body is treated as a server error by the env step.
        server.fixed.put("/app/env/detail.php", "");
        Robolectric.buildActivity(BerettaJNI.class).setup();
        await(() -> server.requests.containsKey("/app/env/detail.php") && !ValdelixInitializer.initializing);
        assertEquals(SdkEnvironment.LOCALDOCK, SdkConfig.environment);
        assertFalse(SdkConfig.debugMode);
        // Init stops at the env step, so the settings endpoint is never asked.
        assertFalse(server.requests.containsKey("/app/setting/index.php"));
    }

    @Test
    public void exceptionsTakeNumberAndMessageFromTheTables() {
        ValdelixException parameter = new ValdelixException(2);
        assertEquals(1001, parameter.number);
        assertEquals("Parameter error.", parameter.getMessage());
        assertEquals(1010, new ValdelixException(11).number);
        assertEquals(1020, new ValdelixException(14).number);
        assertEquals(1204, new ValdelixException(31).number);
        // Built from a message alone, the exception keeps that message and gets number 1000, while
        // the int constructor takes both from its tables.
        ValdelixException plain = new ValdelixException("Login failed");
        assertEquals("Login failed", plain.getMessage());
        assertEquals(1000, plain.number);
    }
}
