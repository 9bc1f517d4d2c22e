/*
 * Drives the SDK's ad screens from BerettaJNI's game-facing calls under Robolectric. setUp resets
 * the shared statics, starts the activity and waits until ad data, banner and template are ready.
 * Tests then find the opened ad view in DialogRegistry, mark its page loaded by hand, and feed
 * valdelix: links to its WebViewClient. The effects checked are requests recorded by
 * StandInServer, started activities, banner state and stored click ids. await is generic: each
 * condition returns a value, or null to keep polling.
 */
package jp.obririx.prospia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import ad.ViewAdCallback;
import app.ad.AdViewCore;
import app.ad.DialogRegistry;
import app.ad.FileDownloadCallback;
import app.ad.FullScreenInterstitial;
import app.ad.PlainAdView;
import app.ad.RecommendAdManager;
import app.ad.ResponseHandler;
import app.ad.WebAppBridge;
import app.ads.internal.AdContainer;
import app.ads.internal.AdFormat;
import app.ads.internal.ApiCache;
import app.ads.internal.MutexWatchdog;
import app.ads.internal.RequestState;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.ads.internal.WebViewListener;
import app.recommend.InterstitialCallback;
import app.recommend.RecommendBase;
import app.storage.CacheFileManager;
import app.valdelix.ValdelixAction;
import engine.StandInServer;
import jp.valdelix.sdk.common.ExpandableActivity;
import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;
import logging.Logger2;

@RunWith(RobolectricTestRunner.class)
public class AdScreenTest {
    private StandInServer server;
    private BerettaJNI jni;
    private BannerController banner;

    @Before
    public void setUp() throws Exception {
        // A new server per test on port 20080; tearDown stops it.
        server = StandInServer.start(20080);
        // The SDK and the banner keep their state in statics, which outlive one test's application.
        ApiCache.values.clear();
        ApiCache.expiries.clear();
        // cacheDir stays null until CacheFileManager has been set up in this process, and clearing
        // ad data is skipped until then.
        if (CacheFileManager.cacheDir != null) {
            RecommendAdManager.clearAdData();
        }
        CacheFileManager.initialized = false;
        SdkConfig.lastResult = null;
        BannerController.s_instance = null;
        // Play services with an advertising id, as on a device.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The highest possible version passes any minimum-version check on Play services.
        gms.versionCode = Integer.MAX_VALUE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "advertising_id", "ad-id-1");
        jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
        // Drops the activities the startup launched, so later getNextStartedActivity calls see
        // only what a test triggers.
        shadowOf(jni).clearNextStartedActivities();
        banner = BannerController.getInstance();
        // The ternary turns the boolean into the non-null value that ends the wait.
        await(() -> RecommendAdManager.isAdRequestParsed && banner.visible
                && new File(CacheFileManager.cacheDir, "template_235.html").isFile() ? true : null);
    }

    @After
    public void tearDown() {
        DialogRegistry.dialogStacks.clear();
        server.stop();
    }

    /**
     * Returns the first non-null value. It polls up to 1500 times with a 20 ms sleep, about 30
     * seconds, idling the main looper each round.
     */
    static <T> T await(Supplier<T> done) throws InterruptedException {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = done.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static <T extends AdViewCore> T adView(Class<T> type) {
        // Returns the first registered view of the given type that has already loaded a URL, and
        // null otherwise so that await keeps polling.
        for (AdViewCore view : DialogRegistry.getAllDialogs()) {
            if (type.isInstance(view) && shadowOf(view).getLastLoadedUrl() != null) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The page's file in the cache, as the ad view loaded it. */
    static File page(WebView view) {
        // The view loads a file: URL, and its path is the cached page.
        return new File(Uri.parse(shadowOf(view).getLastLoadedUrl()).getPath());
    }

    static void loaded(WebView view) {
        // Robolectric's WebView renders nothing and never finishes a page by itself, so
        // onPageFinished is called by hand with the last URL, then posted work is run.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerOpensTheTopAdAreaAndCloses() throws Exception {
        jni.BannerOpen();
        PlainAdView view = await(() -> adView(PlainAdView.class));
        // Opening puts a showing popup around a PlainAdView whose page is a file named with a
        // _template prefix.
        assertTrue(banner.popup.isShowing());
        assertTrue(page(view).getName().startsWith("_template"));
        assertTrue(page(view).isFile());
        loaded(view);
        // Only after the page finishes does the banner move to BANNER_OPEND with its top area
        // ready.
        assertEquals(BannerState.BANNER_OPEND, banner.state);
        assertTrue(banner.topReady);

        jni.BannerClose();
        // Closing hides the popup, unregisters the view and clears topReady.
        await(() -> banner.state == BannerState.BANNER_NONE ? true : null);
        assertFalse(banner.popup.isShowing());
        assertFalse(DialogRegistry.getAllDialogs().contains(view));
        assertFalse(banner.topReady);
    }

    @Test
    public void interstitialShowsTheTemplateAndClosesOnATapOutside() throws Exception {
        jni.OpenInterstitial("ADL_TOP");
        FullScreenInterstitial view = await(() -> adView(FullScreenInterstitial.class));
        assertTrue(view.popup.isShowing());
        assertTrue(read(page(view)).contains("interstitial_104.png"));
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The ad takes the slot's 608:844 shape inside the full-window popup.
        int width = view.popup.getWidth() - margins.leftMargin - margins.rightMargin;
        int height = view.popup.getHeight() - margins.topMargin - margins.bottomMargin;
        assertEquals(608.0 / 844, (double) width / height, 0.01);
        loaded(view);
        assertTrue(banner.topReady);

        // A click on the popup's content view, outside the ad, closes it: the popup becomes null
        // and the view is unregistered.
        view.popup.getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view.popup);
        assertFalse(banner.topReady);
        assertFalse(DialogRegistry.getAllDialogs().contains(view));
    }

    @Test
    public void interstitialWhosePageCannotBeWrittenReportsAFailure() throws Exception {
        // Downloaded, but the template is written with no ad location, which throws.
        AtomicReference<Object> result = new AtomicReference<>();
        new FileDownloadCallback("[]", null, null, new Logger2() {
            @Override
            public void onSuccess(Object data) {
                result.set(data);
            }
        }, new HashMap<String, String>(), new ResponseHandler(1), 0).onDownloaded(server.baseUrl() + "/img/interstitial_104.png", "res/interstitial_104.png");
        // Writing the page fails, and the failure is reported through onSuccess with an empty
        // string.
        assertEquals("", result.get());
    }

    @Test
    public void adListStartsTheScreenWithTheLoginUrlAndTheResultComesBack() throws Exception {
        jni.OpenAdList("ADL_TOP");
        // OpenAdList starts the list screen for a result; the URL to load arrives as the url
        // extra.
        ShadowActivity.IntentForResult started = await(() -> shadowOf(jni).getNextStartedActivityForResult());
        assertEquals(ValdelixWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        Uri login = Uri.parse(started.intent.getStringExtra("url"));
        // Clearing the query leaves the bare endpoint, so its address and its parameters are
        // checked apart.
        assertEquals(server.baseUrl() + "/ad/auth/login.php", login.buildUpon().clearQuery().build().toString());
        assertEquals("ad-id-1", login.getQueryParameter("udid"));
        // rturl is where the login sends the user back: the list page for the ADL_TOP location
        // with ad_model 3.
        Uri back = Uri.parse(login.getQueryParameter("rturl"));
        assertEquals(server.baseUrl() + "/ad/external/index.php", back.buildUpon().clearQuery().build().toString());
        assertEquals("ADL_TOP", back.getQueryParameter("ad_location"));
        assertEquals("3", back.getQueryParameter("ad_model"));

        ValdelixWebViewActivity list = Robolectric.buildActivity(ValdelixWebViewActivity.class, started.intent).setup().get();
        assertEquals(login.toString(), shadowOf(list.webView).getLastLoadedUrl());
        loaded(list.webView);
        assertTrue(banner.bottomReady);
        // The close link is handled by the client (true) and finishes the screen.
        assertTrue(shadowOf(list.webView).getWebViewClient().shouldOverrideUrlLoading(list.webView, "valdelix://ext-app:80/close"));
        assertTrue(list.isFinishing());
        // Handing the screen's result back to the game activity clears bottomReady and removes the
        // container data stored under the request code.
        shadowOf(jni).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertFalse(banner.bottomReady);
        assertNull(AdContainer.getContainerData(started.requestCode));
    }

    /** Opens the banner and gives its ad view, its page loaded. */
    private PlainAdView openBanner() throws Exception {
        jni.BannerOpen();
        PlainAdView view = await(() -> adView(PlainAdView.class));
        loaded(view);
        return view;
    }

    static String read(File file) throws Exception {
        // Reads a whole file as UTF-8.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void onlyAFullScreenAdViewTakesTheFocusBack() throws Exception {
        // Robolectric's web view takes no focus, so the view's requests for it are counted.
        int[] asked = new int[1];
        AdViewCore view = new AdViewCore(jni, SdkType.SDK_RECOMMEND, null) {
            @Override
            public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
                asked[0]++;
                return true;
            }
        };
        // Without full screen, losing focus asks for nothing. In full screen the view asks once.
        view.onFocusChanged(false, View.FOCUS_DOWN, null);
        assertEquals(0, asked[0]);
        view.setIsFullScreen(true);
        view.onFocusChanged(false, View.FOCUS_DOWN, null);
        assertEquals(1, asked[0]);
    }

    @Test
    public void adViewSendsAClickAndCloses() throws Exception {
        PlainAdView view = openBanner();
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The page's ad list is JSON, "/" escaped as "\/"; its script reads the link unescaped.
        Matcher send = Pattern.compile("valdelix://ext-app:80/send\\?[^\"]*").matcher(read(page(view)).replace("\\/", "/"));
        assertTrue(send.find());
        assertTrue(client.shouldOverrideUrlLoading(view, send.group()));
        // The click opens the ad's landing page in the view itself; ad 101 is the clicked ad.
        String opened = await(() -> shadowOf(view).getLastLoadedUrl().contains("/ad/external/click/regist.php") ? shadowOf(view).getLastLoadedUrl() : null);
        assertEquals("101", Uri.parse(opened).getQueryParameter("ad_id_to"));
        // The click report sent to the analysis path names the clicked app, and its click_id is
        // the one last stored on the device.
        Map<String, String> click = server.requests.get("/analysis/click/regist.php");
        assertEquals("A101", click.get("appli_id_to"));
        Logger2.loadClickIds();
        JSONArray kept = Logger2.clickIds.getJSONArray("data");
        assertEquals(click.get("click_id"), kept.getJSONObject(kept.length() - 1).getString("click_id"));

        // Handling the close link removes the view and clears the banner's top area.
        assertTrue(client.shouldOverrideUrlLoading(view, "valdelix://ext-app:80/close"));
        assertFalse(banner.topReady);
        assertFalse(DialogRegistry.getAllDialogs().contains(view));
    }

    @Test
    public void aClickWhoseReportFailsStillOpensTheAdPage() throws Exception {
        PlainAdView view = openBanner();
        // Nothing listens on port 1: the click report fails with no response.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "valdelix://ext-app:80/send?url="
                + server.baseUrl() + "/ad/external/click/regist.php&suburl=http://127.0.0.1:1/analysis/click/regist.php&ad_id_to=101"));
        // The landing page still loads after the report fails.
        await(() -> shadowOf(view).getLastLoadedUrl().contains("/ad/external/click/regist.php") ? true : null);
    }

    @Test
    public void adViewOpensTheStoreLaunchesAnInstalledAppAndPlaysAMovie() throws Exception {
        // Mounted external storage is needed for the store click to be written to a file there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PlainAdView view = openBanner();
        WebViewClient client = shadowOf(view).getWebViewClient();
        String market = "market://details?id=jp.example.puzzle";
        // The market URL is encoded after the valdelix: prefix, with the ad's data as query
        // parameters.
        assertTrue(client.shouldOverrideUrlLoading(view, "valdelix://ext-app:80/" + Uri.encode(market)
                + "?ad_id_from=100&country_code=JP&category_id=1&ad_type=2&default_package=jp.example.puzzle"));
        Intent store = shadowOf(jni).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(market, store.getDataString());
        // The file is named after this game's package and starts with the ad id, country and
        // category joined by semicolons.
        assertTrue(read(new File(Environment.getExternalStorageDirectory(), "jp.valdelix.sdk.recommend/" + jni.getPackageName() + ".txt")).startsWith("100;JP;1"));
        assertFalse(DialogRegistry.getAllDialogs().contains(view));

        PackageInfo app = new PackageInfo();
        app.packageName = "jp.example.dragon";
        shadowOf(jni.getPackageManager()).installPackage(app);
        ActivityInfo main = new ActivityInfo();
        main.packageName = app.packageName;
        main.name = "jp.example.dragon.Main";
        main.exported = true;
        shadowOf(jni.getPackageManager()).addOrUpdateActivity(main);
        // The package is installed and its launch class is exported, so the same kind of link
        // launches the app instead of opening the store.
        assertTrue(client.shouldOverrideUrlLoading(view, "valdelix://ext-app:80/" + Uri.encode("market://details?id=jp.example.dragon")
                + "?default_package=jp.example.dragon&launch_class=jp.example.dragon.Main"));
        Intent launch = shadowOf(jni).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertEquals(new ComponentName(app.packageName, main.name), launch.getComponent());

        String movie = server.baseUrl() + "/files/movie_104.mp4";
        assertTrue(client.shouldOverrideUrlLoading(view, "valdelix://ext-app:80/movie?movie_url=" + Uri.encode(movie)));
        ShadowActivity.IntentForResult started = shadowOf(jni).getNextStartedActivityForResult();
        assertEquals(ExpandableActivity.class.getName(), started.intent.getComponent().getClassName());
        ExpandableActivity player = Robolectric.buildActivity(ExpandableActivity.class, started.intent).setup().get();
        assertEquals(movie, shadowOf(player.videoView).getVideoURIString());
        // Back press ends the player, and passing its result to the game activity removes the
        // container data.
        player.onBackPressed();
        shadowOf(jni).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertNull(AdContainer.getContainerData(started.requestCode));
    }

    @Test
    public void syncPageReloadsTheAdDataOnlyWhenTheCountryChanged() throws Exception {
        PlainAdView view = openBanner();
        WebViewClient client = shadowOf(view).getWebViewClient();
        String key = RecommendAdManager.getAdResponseKey();
        // A country_code equal to SdkConfig.appId is not taken over by the client, and the cached
        // ad data stays.
        assertFalse(client.shouldOverrideUrlLoading(view, server.baseUrl() + "/ad/external/index.php?country_code=" + SdkConfig.appId));
        assertNotNull(ApiCache.get(key));
        assertTrue(RecommendAdManager.isAdRequestParsed);

        // A different country clears the cached response, and the ad data is then fetched and
        // parsed again.
        assertFalse(client.shouldOverrideUrlLoading(view, server.baseUrl() + "/ad/external/index.php?country_code=US"));
        assertNull(ApiCache.get(key));
        await(() -> RecommendAdManager.isAdRequestParsed && ApiCache.get(key) != null ? true : null);
    }

    @Test
    public void changeDestLinkReloadsTheAdDataAndIsLoadedByTheClient() throws Exception {
        PlainAdView view = openBanner();
        String page = server.baseUrl() + "/ad/external/index.php";
        // The client loads the page itself, so the WebView must not load the valdelix: link.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "valdelix://ext-app:80/" + Uri.encode(page) + "#changeDest"));
        // The decoded page URL is what the view loads; the #changeDest fragment marks the link as
        // a destination change.
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        await(() -> RecommendAdManager.isAdRequestParsed && ApiCache.get(RecommendAdManager.getAdResponseKey()) != null ? true : null);
    }

    @Test
    public void jsBridgeGivesTheLoginParametersAndKeepsAClickId() throws Exception {
        PlainAdView view = openBanner();
        // The page reaches the bridge through the JavaScript interface name ValdelixJSObject.
        WebAppBridge bridge = (WebAppBridge) shadowOf(view).getJavascriptInterface("ValdelixJSObject");
        assertEquals("ad-id-1", new JSONObject(bridge.getLoginParameters()).getString("udid"));
        // The user id set by the game shows in the bridge's getter and in the login parameters.
        jni.BannerSetUserId("player-7");
        assertEquals("player-7", bridge.getUserId());
        assertEquals("player-7", new JSONObject(bridge.getLoginParameters()).getString("user_id"));

        String clickId = bridge.newClickId();
        // 1 is the value returned for a stored click id; the entry is added at the end of the
        // saved list.
        assertEquals(1, bridge.registClickId(clickId, "A102", "dragon://", "jp.example.dragon"));
        Logger2.loadClickIds();
        JSONArray kept = Logger2.clickIds.getJSONArray("data");
        JSONObject last = kept.getJSONObject(kept.length() - 1);
        assertEquals(clickId, last.getString("click_id"));
        assertEquals("A102", last.getString("appli_id"));
        assertEquals("jp.example.dragon", last.getString("package_name"));
    }

    /** What a request's listener hears. */
    static final class Heard implements WebViewListener {
        volatile Throwable error;
        volatile int code;

        public void onOpened(RequestState state) {}
        public void onClosed(RequestState state) {}
        public void onHttpError(RequestState state, int code, String message) {}
        public void onError(RequestState state, int code, String message, Throwable t) {
            this.code = code;
            this.error = t;
        }
        public void onReady(RequestState state) {}
        public void onFinished() {}
    }

    @Test
    public void bannerOpenedTwiceOrClosedTwiceDoesNothing() throws Exception {
        PlainAdView view = openBanner();
        PopupWindow popup = banner.popup;
        jni.BannerOpen();
        // A null task shows the second call has finished.
        await(() -> banner.task == null ? true : null);
        // The second open leaves the same popup, one registered view and state BANNER_OPEND.
        assertSame(popup, banner.popup);
        assertEquals(List.of(view), DialogRegistry.getAllDialogs());
        assertEquals(BannerState.BANNER_OPEND, banner.state);

        jni.BannerClose();
        await(() -> banner.state == BannerState.BANNER_NONE ? true : null);
        // Closing an already closed banner leaves it in BANNER_NONE.
        jni.BannerClose();
        await(() -> banner.task == null ? true : null);
        assertEquals(BannerState.BANNER_NONE, banner.state);
    }

    @Test
    public void noAdContentReportsError31() throws Exception {
        Heard heard = new Heard();
        // ADL_NONE is a location with no ad content, so the watchdog's action reports error 31 to
        // the listener.
        RequestState state = new RequestState(null, AdFormat.INTERSTITIAL, "ADL_NONE", heard);
        InterstitialCallback callback = new InterstitialCallback(RecommendBase.core, state, jni, "ADL_NONE", null, 0);
        MutexWatchdog.startWatchdog(null, new ValdelixAction(RecommendBase.core, "ADL_NONE", callback));
        assertEquals(new ValdelixException(31).number, ((ValdelixException) await(() -> heard.error)).number);

        Heard list = new Heard();
        // A list callback with result 0 reports code 1204 with error 31.
        new ViewAdCallback(RecommendBase.core, jni, new RequestState(null, AdFormat.LIST, "ADL_TOP", list), AdFormat.LIST, "ADL_TOP").onResult(0);
        assertEquals(1204, list.code);
        assertEquals(new ValdelixException(31).number, ((ValdelixException) list.error).number);

        // With no banner statuses left, BannerOpen ends in BANNER_OPENFAILED and no view is
        // registered.
        RecommendAdManager.bannerStatuses.clear();
        jni.BannerOpen();
        await(() -> banner.state == BannerState.BANNER_OPENFAILED ? true : null);
        assertTrue(DialogRegistry.getAllDialogs().isEmpty());
    }

    @Test
    public void sdkNotInitialisedFailsTheBannerAndOpensNothing() throws Exception {
        // With SdkConfig.debugMode cleared, the calls below must fail or do nothing.
        SdkConfig.debugMode = false;
        jni.BannerOpen();
        await(() -> banner.state == BannerState.BANNER_OPENFAILED ? true : null);
        jni.OpenInterstitial("ADL_TOP");
        jni.OpenAdList("ADL_TOP");
        // The sleep and a final idle let any posted work run, so the asserts cannot pass just
        // because that work had not run yet.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DialogRegistry.getAllDialogs().isEmpty());
        // No ad view was registered and no screen was started.
        assertNull(shadowOf(jni).getNextStartedActivity());
    }
}
