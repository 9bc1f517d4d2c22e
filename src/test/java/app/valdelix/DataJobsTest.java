/*
 * Runs the SDK's post-init jobs under Robolectric and checks the requests they send and the state
 * they leave behind. setUp resets the SDK's statics and installs a Play services package plus an
 * advertising id. start() launches BerettaJNI and polls until the ad data is parsed and the cache
 * is filled. Most tests then read the request history that StandInServer recorded, using sent to
 * filter it by path and actions to count one action type. postInitAgain reruns UdidInitializer the
 * way a later init would. await idles the main looper between polls so that work posted there gets
 * to run.
 */
package app.valdelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import ad.ActionType;
import ad.AdSession;
import ad.OwnAdCallback;
import androidx.emoji2.text.AdLoadTask;
import app.ad.AdInfo;
import app.ad.RecommendAdManager;
import app.ad.ResponseHandler;
import app.ad.TextTriple;
import app.ads.internal.AdFormat;
import app.ads.internal.ApiCache;
import app.ads.internal.SdkEnvironment;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.ads.internal.SettingsResponseHandler;
import app.recommend.RecommendBase;
import app.recommend.SyncCallback;
import app.storage.AdIdStorage;
import app.storage.CacheFileManager;
import app.storage.PrefsCrypto;
import app.storage.UdidInitializer;
import download.DownloadHolder;
import engine.StandInServer;
import jp.obririx.prospia.BannerController;
import jp.obririx.prospia.BerettaJNI;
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
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The SDK's data jobs after init, each from where the program starts it, against the stand-in
 * server on LOCALDOCK and its data (stubs/launcher/engine/valdelix); then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    /**
     * Path that FIRST_BOOT, REGIST_DAU, REACH_POINT and the install-after-click report are all
     * posted to, told apart only by their action_type parameter.
     */
    private static final String REGIST = "/analysis/regist.php";
    /**
     * Started fresh on port 20080 before each test and stopped after it. Its history keeps every
     * request in order as a path paired with its parameters.
     */
    private StandInServer server;
    /**
     * Set only by start(). Tests that skip start() must not touch it.
     */
    private BerettaJNI jni;

    /** A callback that keeps what it is told. */
    static final class Result extends Logger2 {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(Object data) {
            // A null result is stored as the string "null", so a success that carried no data
            // still differs from no call at all.
            value.set(data == null ? "null" : data);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is up before any static is reset, so nothing the reset triggers can hit a
        // closed port.
        server = StandInServer.start(20080);
        // The SDK keeps its state in statics, which outlive one test's application; the recommend
        // core, made once, gets this application's preferences.
        SdkConfig.appContext = RuntimeEnvironment.getApplication();
        SdkConfig.lastResult = null;
        SdkConfig.debugMode = false;
        ValdelixInitializer.initializing = false;
        ApiCache.values.clear();
        ApiCache.expiries.clear();
        // Clearing the flag first makes init() set the cache directory up again for this test's
        // application instead of returning early.
        CacheFileManager.initialized = false;
        CacheFileManager.init();
        RecommendAdManager.clearAdData();
        BannerController.s_instance = null;
        RecommendBase.core.sessionCache.preferences = AppSettings.getPreferences(SdkType.SDK_RECOMMEND);
        RecommendBase.core.sessionCache.entries.clear();
        // The advertising id is read through Play services, so an enabled package and a secure
        // advertising_id setting are installed before any test starts the SDK.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 12451000;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "advertising_id", "ad-id-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 2000 times with a 10 ms sleep, about 20 seconds plus idle time. Each round first
     * idles the main looper, because Robolectric runs posted main-thread tasks only when idled. A
     * job that never finishes fails the test instead of hanging.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("job did not finish");
    }

    /**
     * Returns the parameter maps of every recorded request whose path matches exactly, oldest
     * first, or an empty list if there are none.
     */
    private List<Map<String, String>> sent(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> request : server.history) {
            if (request.getKey().equals(path)) {
                found.add(request.getValue());
            }
        }
        return found;
    }

    private int actions(String path, ActionType type) {
        // Matches the decimal form of the action's code against the action_type parameter. A
        // request without that parameter never counts.
        return (int) sent(path).stream().filter(p -> String.valueOf(type.code).equals(p.get("action_type"))).count();
    }

    /**
     * firstInstallTime is in milliseconds; tests pass the current time so the app counts as just
     * installed.
     */
    private static void install(String packageName, long installedAt) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.firstInstallTime = installedAt;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private static File cached(String path) {
        // Resolves against CacheFileManager.cacheDir, so it is meaningful only after
        // CacheFileManager.init().
        return new File(CacheFileManager.cacheDir, path);
    }

    /** Runs the post-init work again, as a later init does, until it asks for the category again. */
    private void postInitAgain() throws InterruptedException {
        // The count taken before the rerun is what lets the wait tell a new category request from
        // the one start() already caused.
        int asked = sent("/ad/external/app/preInfoForDisplay.php").size();
        UdidInitializer.initialize(new DataSendCallback(0));
        await(() -> sent("/ad/external/app/preInfoForDisplay.php").size() > asked && RecommendAdManager.isAdRequestParsed);
    }

    /** BerettaJNI starts the SDK; the post-init work ends with the ad data parsed and the template on disk. */
    private void start() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which starts the SDK.
        jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
        // Every condition has to hold together: parsed ad data, the cache index on disk, the first
        // resource entry's count at 3, and a positive banner state code. Checking only the parse
        // flag would let tests race the downloads.
        await(() -> RecommendAdManager.isAdRequestParsed && cached("cacheindex.txt").isFile()
                && !RecommendAdManager.resourceFiles.isEmpty()
                && RecommendAdManager.resourceFiles.get(0).count == 3 && BannerController.getInstance().stateCode > 0);
    }

    @Test
    public void postInitSendsFirstBootOnceAndDailyUseOncePerDay() throws Exception {
        // The first run sends FIRST_BOOT and REGIST_DAU once each, and the udid it reports equals
        // SdkConfig.lastResult.
        start();
        await(() -> actions(REGIST, ActionType.FIRST_BOOT) == 1 && actions(REGIST, ActionType.REGIST_DAU) == 1);
        assertEquals(SdkConfig.lastResult, sent(REGIST).get(0).get("udid"));

        // Again the same day: neither goes again. The game's own action, reported after, goes the
        // same way and marks that the reports are through.
        postInitAgain();
        jni.AnalysisSendAction(ActionType.REACH_POINT);
        await(() -> actions(REGIST, ActionType.REACH_POINT) == 1);
        assertEquals(1, actions(REGIST, ActionType.FIRST_BOOT));
        assertEquals(1, actions(REGIST, ActionType.REGIST_DAU));

        // A day later (the stored date is an older one): daily use only.
        new AdSession(0).sessionCache.putPreference("AnRegistDate",
                PrefsCrypto.encrypt(PrefsCrypto.sha256Hex("AnRegistDate"), "20200101"));
        // The stored key is sha256Hex of the preference name, and the value is encrypted with that
        // same hash. Writing an older date that way makes the next run treat today as a new day.
        postInitAgain();
        jni.AnalysisSendAction(ActionType.REACH_POINT);
        // REGIST_DAU reaches 2 and REACH_POINT reaches 2, while FIRST_BOOT stays at 1 across both
        // reruns.
        await(() -> actions(REGIST, ActionType.REGIST_DAU) == 2 && actions(REGIST, ActionType.REACH_POINT) == 2);
        assertEquals(1, actions(REGIST, ActionType.FIRST_BOOT));
    }

    @Test
    public void adDataIsParsedCachedAndLoadedFromTheCacheNextTime() throws Exception {
        // Installing the dragon package before start is what puts ad 102 on the installed-app list
        // checked below.
        install("jp.example.dragon", System.currentTimeMillis());
        start();
        // The counts follow the server's ad data: four list entries, three model settings, one
        // display spec and one location spec.
        assertEquals(4, RecommendAdManager.adItems.size());
        assertEquals(3, RecommendAdManager.adModelSettings.size());
        assertEquals(1, RecommendAdManager.displaySpecs.size());
        assertEquals(1, RecommendAdManager.locationSpecs.size());
        assertEquals(1, RecommendAdManager.getBannerDisplayStatus(3));
        assertEquals(3, RecommendAdManager.getAdTypeSetting(3, "ADL_TOP"));
        // The raw response is cached under the ad-response key with its four-entry list, and the
        // reload below parses this cached copy.
        JSONObject response = (JSONObject) ApiCache.get(RecommendAdManager.getAdResponseKey());
        assertEquals(4, response.getJSONArray("list").length());
        await(() -> cached("res/banner_101.png").isFile() && cached("res/icon_103.png").isFile()
                && cached("res/interstitial_104.png").isFile());
        // The installed-app sync: the ads whose app is on the device.
        assertEquals(List.of("102"), ApiCache.get("packageInstalled_L7"));

        // Cleared as a country change does: the next load parses the cached response.
        RecommendAdManager.clearAdData();
        postInitAgain();
        // Still one request to allAdDataForDisplay after clearing and reloading shows the second
        // parse came from ApiCache, not the network.
        assertEquals(1, sent("/ad/external/app/allAdDataForDisplay.php").size());
        assertEquals(4, RecommendAdManager.adItems.size());
    }

    @Test
    public void installRegistrationSendsTheAdThatBroughtTheInstall() throws Exception {
        // A store click on an ad of this game kept the ad id and type for it, in the file the network's
        // app list names (here this game's own package).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Arguments, in order: ad id, country, category, ad type. The asserts below read them back
        // as ad_id_from, category_id and ad_type.
        new AdIdStorage(SdkType.SDK_RECOMMEND).writeAdId("100", "JP", "1", "3");
        // A fixed answer overrides the server's file for this path, so the app list names this
        // game's own package.
        server.fixed.put("/app/info/index.php", "{\"status\":true,\"error_code\":\"100000000\",\"list\":"
                + "[{\"appli_id\":\"A900\",\"default_package\":\"jp.obririx.prospia\"}]}");
        start();
        assertEquals(1, sent("/ad/external/app/install/regist.php").size());
        Map<String, String> regist = sent("/ad/external/app/install/regist.php").get(0);
        assertEquals("100", regist.get("ad_id_from"));
        assertEquals("3", regist.get("ad_type"));
        assertEquals("1", regist.get("category_id"));
        assertEquals(SdkConfig.lastResult, regist.get("udid"));
        // The installed flag is stored under the hashed name, so it is read back with sha256Hex of
        // the same name.
        assertTrue(RecommendBase.core.sessionCache.preferences.getBoolean(PrefsCrypto.sha256Hex("RecommendInstalledFlg"), false));
    }

    @Test
    public void appListOfAnotherSdkTypeAndAFailedRewardReloadReportTheFailure() throws Exception {
        // The analysis side has no app list: the failure is reported and no request goes out.
        SdkConfig.environment = SdkEnvironment.LOCALDOCK;
        // An empty savedParams map with the LOCALDOCK environment gives loadAppList what it reads
        // before it reports the failure.
        SdkConfig.savedParams = new HashMap<>();
        new AdSession(0).loadAppList(new SyncCallback(RecommendBase.core, 1));

        AtomicReference<Throwable> failed = new AtomicReference<>();
        Logger2 callback = new Logger2() {
            @Override
            public void onFailure(Throwable error) {
                failed.set(error);
            }
        };
        // A response with status false is handed straight to the handler. No request is needed to
        // see how a failed reward reload is reported.
        new SettingsResponseHandler(2, callback, new AdSession(1), new ArrayList<String>())
                .onResponse(new JSONObject("{\"status\":false,\"error_code\":\"202403001\"}"));
        // Two ValdelixException instances are never equal, so the test compares their number
        // fields.
        assertEquals(new ValdelixException(1).number, ((ValdelixException) failed.get()).number);
    }

    @Test
    public void templatesAreDownloadedIntoTheCacheAndIndexed() throws Exception {
        start();
        // Cache index lines are fields joined by "::". The entry has to name the template's URL
        // and its file name in the cache.
        await(() -> {
            try {
                return Files.readString(cached("cacheindex.txt").toPath())
                        .contains(server.baseUrl() + "/img/template_235.html::template_235.html::");
            } catch (IOException e) {
                return false;
            }
        });
        // Byte-for-byte equality with the server's file shows the template was stored unchanged.
        assertArrayEquals(Files.readAllBytes(new File(server.data, "template_235.html").toPath()),
                Files.readAllBytes(cached("template_235.html").toPath()));
        assertEquals("template_235.html", RecommendAdManager.findTemplateFile(3));
    }

    @Test
    public void ownAdImpressionsAreSentWithEveryElement() throws Exception {
        install("jp.example.dragon", System.currentTimeMillis());
        start();
        Result shown = new Result();
        RecommendAdManager.showAdArea(3, "ADL_TOP", null, shown);
        String page = Files.readString(new File(((String) shown.value.get()).substring("file://".length())).toPath());
        // Titles, prices and texts are written as JSON strings, so a "|" survives and a line break
        // appears as the escape \n.
        assertTrue(page.contains("\"Dragon Road | Saga\"") && page.contains("\"$0.99\""));
        assertTrue(page.contains("\"Grow crops.\\nSell them at the market.\""));
        assertTrue(page.contains("\"creative_id\":\"icon_102.png\""));

        await(() -> !sent("/analysis/list/regist.php").isEmpty());
        Map<String, String> impression = sent("/analysis/list/regist.php").get(0);
        List<String> apps = StandInServer.listParam(impression, "appli_id_to_list");
        // Compared as a set because the order of the two list ads is not fixed.
        assertEquals(Set.of("A102", "A103"), new HashSet<>(apps));
        assertEquals(2, StandInServer.listParam(impression, "creative_id_list").size());
        assertEquals(2, StandInServer.listParam(impression, "incentive_type_list").size());
        List<String> installed = StandInServer.listParam(impression, "install_flg_list");
        // install_flg_list is parallel to appli_id_to_list. Looking up each app's index shows A102
        // (the installed dragon package) reported as 1 and A103 as 0.
        assertEquals("1", installed.get(apps.indexOf("A102")));
        assertEquals("0", installed.get(apps.indexOf("A103")));

        // A text with quotes, a backslash and a line break stays one JSON string.
        AdInfo ad = RecommendAdManager.selectedAdsType3.get(0);
        ad.genre = "\"Tower\" \\ defense\n2";
        // Parsing makeJson's output back with JSONObject gives the same genre. Quotes, the
        // backslash and the line break were escaped, so they did not break the JSON.
        assertEquals(ad.genre, new JSONObject(ad.makeJson(3, 1, "ADL_TOP")).getString("genre"));

        // The own-ad API's answer: the success code is a result, any other code is not.
        Result own = new Result();
        new OwnAdCallback(null, own, 0).onResponse(new JSONObject("{\"status\":true,\"error_code\":\"100000000\"}"));
        assertEquals("100000000", ((JSONObject) own.value.get()).getString("error_code"));
        Result failed = new Result();
        new OwnAdCallback(null, failed, 0).onResponse(new JSONObject("{\"status\":false,\"error_code\":\"999999999\"}"));
        // The failed response never reaches onSuccess, so the value stays null.
        assertNull(failed.value.get());
        // A report that failed with no answer (server error, no network) is only logged.
        new ResponseHandler(0).onFailure(new IOException("no network"), null);
    }

    @Test
    public void unreadCountReachesTheBanner() throws Exception {
        start();
        // The state code is 4 after start. After the list area reads two ads and the read report
        // is sent, a status check brings it to 2.
        assertEquals(4, BannerController.getInstance().stateCode);
        // The list area shows, and so reads, the two list ads.
        RecommendAdManager.showAdArea(3, "ADL_TOP", null, new Result());
        await(() -> !sent("/ad/external/app/read/regist.php").isEmpty());
        jni.BannerCheckStatus();
        await(() -> BannerController.getInstance().stateCode != 4);
        assertEquals(2, BannerController.getInstance().stateCode);
    }

    @Test
    public void adStatusSetsTheBannersVisibilityAndIsCachedUntilItExpires() throws Exception {
        String detail = "/ad/external/banner/detail.php";
        start();
        BannerController banner = BannerController.getInstance();
        await(() -> banner.visible && banner.bottomVisible);
        // After start there are two detail requests, and both banners are visible.
        assertEquals(2, sent(detail).size());

        // From here on the detail answer has status 0 with an expiry, which would hide the banner
        // once it is fetched.
        server.fixed.put(detail, "{\"status\":true,\"error_code\":\"100000000\",\"info\":{\"status\":\"0\",\"expire\":\"300\"}}");
        jni.BannerCheckStatus();
        await(() -> sent("/ad/external/app/read/checkAllRead.php").size() == 2);
        // No third detail request and a still-visible banner show the status came from the session
        // cache.
        assertEquals(2, sent(detail).size());
        assertTrue(banner.visible);

        // Dating the rectangle area's cache entry one second in the past makes it expired, forcing
        // the next check to fetch the status.
        RecommendBase.core.sessionCache.entries.put(AdFormat.AREA_RECTANGLE.id, new Date(System.currentTimeMillis() - 1000));
        jni.BannerCheckStatus();
        await(() -> !banner.visible);
        assertEquals(3, sent(detail).size());
        // The third request asks for ad_model 2, and applying its status 0 hides the banner while
        // the bottom banner stays visible.
        assertEquals("2", sent(detail).get(2).get("ad_model"));
        assertTrue(banner.bottomVisible);
    }

    @Test
    public void expiredCachesAreDroppedAndAFailedDownloadIsTriedAgain() throws Exception {
        ApiCache.put("list", "fresh", 0);
        assertEquals("fresh", ApiCache.get("list"));
        // Stored with a negative expiry, the entry is already expired: get returns null and also
        // removes it from the values map.
        ApiCache.put("list", "stale", -1);
        assertNull(ApiCache.get("list"));
        assertFalse(ApiCache.values.containsKey("list"));

        CacheFileManager.init();
        long now = System.currentTimeMillis() / 1000;
        Files.createDirectories(cached("res").toPath());
        Files.write(cached("res/old.png").toPath(), new byte[] {1});
        Files.write(cached("res/new.png").toPath(), new byte[] {1});
        // Expiry times are in seconds. old.png expired a second ago and new.png has 60 seconds
        // left.
        Files.writeString(cached("cacheindex.txt").toPath(), "u1::res/old.png::" + (now - 1) + "::1::0\n"
                + "u2::res/new.png::" + (now + 60) + "::1::0\n");
        // Resetting the flag makes the second init() read the index again, delete the expired file
        // and keep the one live entry.
        CacheFileManager.initialized = false;
        CacheFileManager.init();
        assertFalse(cached("res/old.png").exists());
        assertTrue(cached("res/new.png").exists());
        assertEquals(1, CacheFileManager.entry.size());

        // A template that can't be written stays to be downloaded again.
        Files.write(cached("blocked").toPath(), new byte[0]);
        TextTriple template = new TextTriple("blocked/t.html", "t.html", server.baseUrl() + "/img/template_235.html");
        template.count = 2;
        new AdLoadTask(template.third, template.first, new DownloadHolder(template, 12), 3).run();
        await(() -> template.count != 2);
        // The failed write lowers the count by one, from 2 to 1, and the template stays queued for
        // another download.
        assertEquals(1, template.count);
    }

    /**
     * Template for one ad entry: ad id, ad type, app id and package suffix, with a display window
     * that covers the present.
     */
    private static final String AD = "{\"ad_id\":%d,\"ad_type\":%d,\"appli_id\":\"%s\",\"default_package\":\"p.%s\","
            + "\"external_ad_disp_mng\":{\"start_date\":\"2020-01-01 00:00:00\",\"end_date\":\"2099-12-31 23:59:59\"}}";

    @Test
    public void lotteryAndFrequencyCapsFollowTheData() throws Exception {
        // Five ads: two list ads (type 3) share ad id 201 and a third is 203, and two
        // interstitials (type 5) are 301 and 302. Only 301 has a display spec.
        JSONObject data = new JSONObject("{\"list\":[" + String.format(AD, 201, 3, "A201", "a") + ","
                + String.format(AD, 201, 3, "A202", "b") + "," + String.format(AD, 203, 3, "A203", "c") + ","
                + String.format(AD, 301, 5, "A301", "d") + "," + String.format(AD, 302, 5, "A302", "e") + "],"
                + "\"ad_model_setting_list\":[],\"recommend_info\":{},\"targeting_info\":{},\"banner_display_status_list\":[],"
                + "\"interstitial_spec_list\":{\"ad_display_spec\":[{\"ad_id_to\":301,\"priority\":5,"
                + "\"max_display_count_total\":100,\"max_display_count_daily\":100}],\"ad_location_display_spec\":["
                + "{\"ad_type\":5,\"ad_location\":\"STAGE\",\"frequency_m\":1,\"frequency_n\":3},"
                + "{\"ad_type\":5,\"ad_location\":\"OFF\",\"frequency_m\":0,\"frequency_n\":3}]}}");
        RecommendAdManager.parseAdData(data, new Result());
        assertEquals(5, RecommendAdManager.adItems.size());

        // One interstitial in three at STAGE, none where frequency_m is 0.
        boolean[] stage = new boolean[4];
        for (int i = 0; i < stage.length; i++) {
            stage[i] = RecommendAdManager.isFrequencyAllowed("STAGE");
        }
        // STAGE has frequency_m 1 and frequency_n 3, so calls 1 and 4 are allowed and calls 2 and
        // 3 are not.
        assertArrayEquals(new boolean[] {true, false, false, true}, stage);
        assertFalse(RecommendAdManager.isFrequencyAllowed("OFF"));

        // The three list ads are drawn although two share an ad id.
        assertEquals(3, RecommendAdManager.lotteryAds(3, true).size());
        // The interstitial without a display spec has no weight: the one with priority wins every draw.
        for (int i = 0; i < 20; i++) {
            // Twenty draws all give A301, since A302 has no display spec and so no weight.
            assertEquals("A301", RecommendAdManager.selectedAdsType5.get(RecommendAdManager.lotteryInterstitialIndex()).appliId);
        }
        // With no display spec no interstitial has a weight, and none is drawn.
        RecommendAdManager.displaySpecs.clear();
        // With no display spec at all every weight is zero, and -1 means nothing was drawn.
        assertEquals(-1, RecommendAdManager.lotteryInterstitialIndex());
    }

    @Test
    public void clickIdsOlderThanThirtyDaysAreDroppedAndAnInstallAfterAClickIsReported() throws Exception {
        long now = System.currentTimeMillis();
        Logger2.saveClickId("click-old", "A101", "jp.example.puzzle");
        Logger2.saveClickId("click-new", "A102", "jp.example.dragon");
        // created_at is in milliseconds: the first entry is set 31 days back, the second one
        // second back.
        Logger2.clickIds.getJSONArray("data").getJSONObject(0).put("created_at", now - 31L * 24 * 60 * 60 * 1000);
        Logger2.clickIds.getJSONArray("data").getJSONObject(1).put("created_at", now - 1000);
        // The edited list is saved before start so the post-init job reads these times.
        Logger2.saveClickIds();
        install("jp.example.puzzle", now);
        install("jp.example.dragon", now);
        start();
        // Both packages are installed, but only the recent click is reported, because the old one
        // is past thirty days.
        await(() -> actions(REGIST, ActionType.INSTALL_AFTEER_CLICK) == 1);
        Map<String, String> report = sent(REGIST).stream().filter(p -> p.containsKey("click_id")).findFirst().get();
        assertEquals("click-new", report.get("click_id"));
        assertEquals("A102", report.get("appli_id_to"));
        // The old one was dropped, the reported one removed.
        await(() -> {
            // Reloaded on each poll because the job rewrites the stored list on another thread.
            Logger2.loadClickIds();
            return Logger2.clickIds.optJSONArray("data").length() == 0;
        });
    }

    @Test
    public void trackingLimitedFinishesInitAndUsesTheUnknownEndpointsWithTheCountry() throws Exception {
        // limit_ad_tracking set to 1 is the opt-out that switches the SDK to the unknown
        // endpoints.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "limit_ad_tracking", 1);
        start();
        // The udid result is empty and debugMode is set, but the jobs still run.
        assertEquals("", SdkConfig.lastResult);
        assertTrue(SdkConfig.debugMode);
        assertFalse(sent("/ad/unknown/layout.php").isEmpty());
        assertEquals("JP", sent("/ad/unknown/allAdDataForDisplay.php").get(0).get("country_code"));
        assertEquals("1", sent("/ad/unknown/adInfo.php").get(0).get("add_package_flg"));
        await(() -> !sent("/analysis/unknown/regist.php").isEmpty() && BannerController.getInstance().visible);
        assertEquals("JP", sent("/analysis/unknown/regist.php").get(0).get("country_code"));
        // Reports on the unknown path carry the country code but no udid parameter.
        assertFalse(sent("/analysis/unknown/regist.php").get(0).containsKey("udid"));
    }
}
