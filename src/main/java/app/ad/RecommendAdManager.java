/*
 * Keeps the recommendation-ad state in static lists and flags and carries it from the server's
 * JSON to a shown ad. parseAdData fills the ad, setting, spec and targeting lists once and starts
 * image downloads, and parseTemplateData records template files. The download methods fetch
 * images, movies and player icons into the cache directory on background threads. showAdArea and
 * loadNativeAd check display status and ad type, then run a lottery: plain random, weighted by
 * rate, or priority-based for interstitials. Each lottery refills the shared selected lists, which
 * feed the HTML template or image download and the display report. Display and frequency counters
 * are saved per day by saveLotteryData and restored by loadLotteryData, which must run after
 * parseAdData so the entries exist.
 */
package app.ad;

import android.content.SharedPreferences;
import android.os.LocaleList;
import android.support.v4.media.ValdelixUtils;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.activity.result.g_2;
import androidx.emoji2.text.AdLoadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import app.ads.internal.ApiCache;
import app.ads.internal.Position;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import download.DownloadHolder;
import app.download.DownloadStatus;
import app.download.ResourceDownloadCallback;
import logging.Logger2;
import app.play.OrderingComparator;
import request.RequestCallback;
import app.valdelix.DataSendCallback;
import app.storage.AdIdState;
import app.storage.CacheFileManager;
import app.trace.StackTraceTrimmer;
import settings.AppSettings;
import ad.OwnAdApi;

import jp.valdelix.sdk.common.ValdelixException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the lists and flags below are shared by every caller in the process
 * and persist until clearAdData resets them or the process ends.
 */
public abstract class RecommendAdManager {

    /**
     * Cache lifetime in seconds for stored API responses; the default 259200 is three days (259200
     * / 86400). parseAdData replaces it with update_term_format_second when that field is
     * non-empty. parseTemplateData uses whatever value is current, so it gets the server's term
     * only if it runs after parseAdData.
     */
    public static long cacheTermSeconds = 259200L;

    /**
     * Relative asset paths for the video player's back and download icons. They start as the ja
     * variants, and downloadVideoParts switches both to the en files when the first locale
     * language is not ja. The path is both the cache location and the URL suffix.
     */
    public static String backIconPath  = "media_player/back_ja.png";
    public static String downloadIconPath = "media_player/dl_ja.png";

    /**
     * Filled by parseAdData, one entry per JSON element whose own parser accepted it. The parse
     * appends without clearing, so the isAdDataParsed guard is what keeps a second parse from
     * duplicating entries; clearAdData empties them.
     */
    public static final ArrayList<AdInfo>   adItems = new ArrayList<AdInfo>();
    public static final ArrayList<AdSettingsParser> adModelSettings 	= new ArrayList<AdSettingsParser>();
    public static final ArrayList<MngSettingsParser> bannerStatuses 	= new ArrayList<MngSettingsParser>();
    public static final ArrayList<DisplayLimit>  displaySpecs 			= new ArrayList<DisplayLimit>();

    /**
     * locationSpecs holds per-location frequency limits, with a running counter in reservedInt.
     * useRateInfo.limit holds recommend_info.use_rate_flg; when it is non-zero, a rate winner uses
     * the weighted lottery. targetingInfo holds the targeting flags and per-type rates read by
     * isRateWinner and lotteryAds.
     */
    public static final ArrayList<FrequencyConfig> locationSpecs        = new ArrayList<FrequencyConfig>();
    public static final StackTraceTrimmer    useRateInfo 		= new StackTraceTrimmer();
    public static final TargetingConfig targetingInfo 	= new TargetingConfig();

    /**
     * Results of the latest lottery per ad type, read afterwards to report what was shown.
     * selectedAdsType5 and selectedSpecsType5 are parallel: index i of the spec list is the
     * display spec matching ad i, or null when none matches.
     */
    public static final ArrayList<AdInfo>   selectedAdsType2 	= new ArrayList<AdInfo>();
    public static final ArrayList<AdInfo>   selectedAdsType3 	= new ArrayList<AdInfo>();
    public static final ArrayList<AdInfo>   selectedAdsType5 	= new ArrayList<AdInfo>();
    public static final ArrayList<DisplayLimit> selectedSpecsType5    = new ArrayList<DisplayLimit>();

    /**
     * Entries from parseTemplateData: first is the relative path, second the file name, third the
     * URL. findTemplateFile searches the second values.
     */
    public static final ArrayList<TextTriple> resourceFiles	= new ArrayList<TextTriple>();

    /**
     * Substituted into templates for IMPRESSION_ID and sent with every display report.
     */
    public static String impressionId = null;
    
    /**
     * Once-only guards for the parse methods, each set before its parse does any work and all
     * reset by clearAdData. loadLotteryData does nothing while isAdRequestParsed is true.
     */
    public static boolean isAdRequestParsed = false;
    public static boolean isAdDataParsed = false;
    public static boolean isTemplateDataParsed = false;

    /**
     * Top-level fields of the ad response, copied by parseAdData only when present, so an absent
     * key keeps the previous value. countryCode, namespace and selfParam go into templates;
     * updateTermFormat is the cache term as text.
     */
    public static String adId = "";
    public static String namespace = "";
    public static String selfParam = "";
    public static String countryCode = "";
    public static String updateTermFormat = "";

    /**
     * Outputs of isRateWinner, read right after it by showAdArea and, for isFullyRandom, by
     * lotteryAds. Each isRateWinner call first resets them to true and false, so they describe
     * only the latest draw.
     */
    public static boolean isFullyRandom = true;
    public static boolean hasTargetRate = false;

    /**
     * Reports one interstitial display through OwnAdApi.showOwnAd, using single-element lists for
     * the app id, image file name, incentive type and an installed flag ("1" when the default
     * package is installed, else "0"). It sends nothing unless both selected type 5 lists are
     * non-empty, so an interstitial lottery must run first; adInfo and displayLimit must be
     * non-null.
     */
    public static void sendInterstitialDisplayData(String locationId,
            AdInfo adInfo, DisplayLimit displayLimit) {
        if (selectedAdsType5.size() > 0 && selectedSpecsType5.size() > 0) {
            if (adInfo != null && displayLimit != null) {
                ArrayList<String> appliIds = new ArrayList<String>();
                appliIds.add(adInfo.appliId);
                ArrayList<String> thumb_filepaths = new ArrayList<String>();
                String filename = "";
                try {
                    // Video ads (content kind 2 with a non-empty movie URL) report the poster
                    // image, and all others report the interstitial banner file name. The name is
                    // URL-encoded; if encoding throws, the empty string is sent.
                    if (adInfo.adContentKind == 2 && adInfo.movieUrl != null && adInfo.movieUrl.length() > 0) {
                        filename = URLEncoder.encode(adInfo.posterUrlRect, "UTF-8"); // poster_url
                    }
                    else {
                        filename = URLEncoder.encode(adInfo.interstitialBannerFileName, "UTF-8");
                    }
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                thumb_filepaths.add(filename);
                ArrayList<String> incentive_types = new ArrayList<String>();
                incentive_types.add(adInfo.incentiveType);
                ArrayList<String> default_package_flags = new ArrayList<String>();
                if (AppSettings.isAppInstalled(adInfo.defaultPackage)) {
                    default_package_flags.add("1");
                } else {
                    default_package_flags.add("0");
                }
                DataSendCallback callback = new DataSendCallback(2);
                OwnAdApi.showOwnAd(5, impressionId,
                        5, locationId, appliIds,
                        thumb_filepaths, incentive_types,
                        default_package_flags, callback);
            } else {
                Logger2.log("-- sendInterstitialDisplayData -- ad_type_5 error");
            }
        } else {
            Logger2.log("-- sendInterstitialDisplayData -- ad_type_5 error"  + " : List = "  + selectedAdsType5.size() +  "spec = " + selectedSpecsType5.size());
        }
    }    

	/**
     * Parses the ad data JSON (L-14).
     * 
     * @param jsonObject
     * @param callback
     */
    public static void parseAdData(JSONObject jsonObject, Logger2 callback) {
        // A null response fails at once without setting the guard flag, so a later call with real
        // data can still parse.
        if (jsonObject == null) {
            Logger2.log("########## Error : parase L-14 jsonObject is null. ##########");
            callback.onFailure(new ValdelixException(26));
            return;
        }

        // A repeat call reports success with a null payload instead of the JSON, so callers must
        // accept null here.
        if (isAdDataParsed) {
            Logger2.log("########## parase L-14 jsonObject is parsed. ##########");
            callback.onSuccess(null);
            return;
        }

        // Setting the flag before the parse makes any re-entry take the early return above. The
        // JSONException path resets it through clearAdData.
        isAdDataParsed = true;

        try {
            Logger2.log("########## parase L-14 jsonObject start. ##########");

            if (jsonObject.has("ad_id")) {
                adId = jsonObject.getString("ad_id");
            }
            if (jsonObject.has("NS")) {
                namespace = jsonObject.getString("NS");
            }
            if (jsonObject.has("self")) {
                selfParam = jsonObject.getString("self");
            }
            if (jsonObject.has("country_code")) {
                countryCode = jsonObject.getString("country_code");
            }
            if (jsonObject.has("update_term_format_second")) {
                updateTermFormat = jsonObject.getString("update_term_format_second");
            }

            Logger2.log("########## parase L-14 update_term_format_second: "	+ updateTermFormat);
        
            // A non-empty term replaces the cache lifetime here and in CacheFileManager; e.g.
            // "86400" gives one day.
            if (!TextUtils.isEmpty(updateTermFormat)) {
                Logger2.log("########## CACHE TERM IN SECOND: " + updateTermFormat);
                cacheTermSeconds = Long.parseLong(updateTermFormat);
                CacheFileManager.expirySeconds = cacheTermSeconds;
            }

            // Store API response in cache
            ApiCache.put(getAdResponseKey(), jsonObject, cacheTermSeconds);        

            // The response is already cached at this point, so it stays stored even if a required
            // key below is missing. list, ad_model_setting_list, interstitial_spec_list,
            // recommend_info, targeting_info and banner_display_status_list must all exist, or
            // get* throws and the whole parse is undone. Elements rejected by their own parser are
            // skipped one by one.
            JSONArray adListArray = jsonObject.getJSONArray("list");
            Logger2.log("--------------------- list jsonObject ---------------------");
            for (int i = 0; i < adListArray.length(); i++) {
                AdInfo adInfo = new AdInfo();
                if (adInfo.loadJson(adListArray.getJSONObject(i))) {
                	adItems.add(adInfo);
                }
            }

            JSONArray adModelSettingList = jsonObject.getJSONArray("ad_model_setting_list");
            Logger2.log("--------------------- admodel jsonObject ---------------------");
            for (int i = 0; i < adModelSettingList.length(); i++) {
                AdSettingsParser adInfo = new AdSettingsParser();
                if (adInfo.parse(adModelSettingList.getJSONObject(i))) {
                	adModelSettings.add(adInfo);
                }
            }

            // Both spec arrays sit inside interstitial_spec_list: per-ad display limits go to
            // displaySpecs, per-location frequency settings go to locationSpecs.
            JSONObject adSpecList = jsonObject.getJSONObject("interstitial_spec_list");

            Logger2.log("--------------------- spec jsonObject ---------------------");
            JSONArray adSpecs = adSpecList.getJSONArray("ad_display_spec");
            for (int i = 0; i < adSpecs.length(); i++) {
                DisplayLimit adSpec = new DisplayLimit();
                if (adSpec.parseJson(adSpecs.getJSONObject(i))) {
                	displaySpecs.add(adSpec);
                }
            }

            Logger2.log("--------------------- location spec jsonObject ---------------------");
            JSONArray locationAdSpecs = adSpecList.getJSONArray("ad_location_display_spec");
            for (int i = 0; i < locationAdSpecs.length(); i++) {
                FrequencyConfig adSpec = new FrequencyConfig();
                if (adSpec.parseJson(locationAdSpecs.getJSONObject(i))) {
                    locationSpecs.add(adSpec);
                }
            }

            Logger2.log("--------------------- recommend_info jsonObject ---------------------");

            // use_rate_flg is optional; when it is absent, useRateInfo.limit keeps its previous
            // value. An error here is only logged, and parsing continues.
            JSONObject recommendInfo = jsonObject.getJSONObject("recommend_info");
            try {
                if (recommendInfo.has("use_rate_flg")) {
                	useRateInfo.limit = recommendInfo.optInt("use_rate_flg");
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }

            Logger2.log("--------------------- targeting_info jsonObject ---------------------");            

            JSONObject targetingInfoObj = jsonObject.getJSONObject("targeting_info");
            targetingInfo.parseJson(targetingInfoObj);        

            JSONArray bannerDisplayStatusList = jsonObject.getJSONArray("banner_display_status_list");
            Logger2.log("--------------------- banner jsonObject ---------------------");
            for (int i = 0; i < bannerDisplayStatusList.length(); i++) {
                MngSettingsParser mngInfo = new MngSettingsParser();
                if (mngInfo.parse(bannerDisplayStatusList.getJSONObject(i))) {
                	bannerStatuses.add(mngInfo);
                }
            }

            Logger2.log("########## parase L-14 jsonObject end. ##########");

            // Downloads start only after every list is filled, because downloadResources walks
            // adItems and sorts displaySpecs.
            downloadResources();

            // send parsed JSON object back to application
            callback.onSuccess(jsonObject);
        } catch (JSONException e) {
            // Any JSON error wipes all parsed lists and the cache directory and resets the parse
            // flags. The failed response leaves no partial state, and a later call can parse
            // again.
            Logger2.log("########## Error : parase L-14 jsonObject error. ##########");
            Logger2.logException(e);
            clearAdData();
            callback.onFailure(e);
        }
    }


    /**
     * Records the template response's file entries in resourceFiles. It uses the same null
     * handling and once-only guard as parseAdData, and it caches the response for the current
     * cacheTermSeconds before parsing. It downloads nothing itself. On a JSON error it resets only
     * its own flag, and entries added before the error stay in resourceFiles.
     */
    public static void parseTemplateData(JSONObject jsonObject, Logger2 callback) {
        Logger2.log("########## parase L-15 jsonObject start. ##########");

        if (jsonObject == null) {
            Logger2.log("########## Error : parase L-15 jsonObject is null. ##########");
            callback.onFailure(new ValdelixException(26));
            return;
        }

        if (isTemplateDataParsed) {
            Logger2.log("########## parase L-15 jsonObject is parsed. ##########");
            callback.onSuccess(null);
            return;
        }
        isTemplateDataParsed = true;

        // Store template data in cache
        ApiCache.put(getTemplateDataKey(), jsonObject, cacheTermSeconds);

        try {
        	// toString(4) pretty-prints the JSON for the log and can itself throw JSONException,
        	// which the outer catch handles.
        	Logger2.log("########## L-15 json : " + jsonObject.toString(4));
            JSONArray templateDataList = jsonObject.getJSONArray("list");
            for (int i = 0; i < templateDataList.length(); i++) {
                TextTriple triple = new TextTriple();
                JSONObject triJson = templateDataList.getJSONObject(i);
                boolean isSuccess;
                // A missing path, file_name or url key leaves that part at the TextTriple default.
                // Only a getString failure on a present key drops the entry, and the loop goes on
                // with the next one.
                try {
                    if (triJson.has("path")) {
                        triple.first = triJson.getString("path");
                    }
                    if (triJson.has("file_name")) {
                        triple.second = triJson.getString("file_name");
                    }
                    if (triJson.has("url")) {
                        triple.third = triJson.getString("url");
                    }
                    isSuccess = true;
                } catch (JSONException e) {
                    Logger2.logException(e);
                    isSuccess = false;
                }
                if(isSuccess) {
                    resourceFiles.add(triple);
                }
            }

            Logger2.log("########## parse L-15 jsonObject end. ##########");

            // send parsed JSON object back to application
            callback.onSuccess(jsonObject);

        } catch (JSONException e) {
            Logger2.log("########## Error : parse L-15 jsonObject error. ##########");
            Logger2.logException(e);
            callback.onFailure(e);
            isTemplateDataParsed = false;
        }
    }

    /**
     * Collects the image URLs of in-period ads of types 2, 3 and 5 and starts one background
     * download per distinct URL into res/ under the cache directory. Each URL array is read with
     * its file-name array as a parallel array, so fileNameList[a] names the file for
     * thumbnailUrls[a].
     */
    public static void downloadResources() {

        if (displaySpecs.size() > 1) {
            // The interstitial lotteries take the last matching spec in list order, so the order
            // set here decides which of several specs for the same ad they use.
            Collections.sort(displaySpecs, new OrderingComparator(5));
        }

        ArrayList<String> downloadUrls = new ArrayList<String>();
        ArrayList<String> fileNames = new ArrayList<String>();

        for (int i = 0; i < adItems.size(); i++) {

            String[] thumbnailUrls = null;
            String[] fileNameList = null;
            // Each ad type has its own URL and file-name arrays. Any other type is skipped, as is
            // an ad outside its publication period or one whose URL array is null.
            if (adItems.get(i).adType == 2) {
                if (adItems.get(i).bannerUrlList != null) {
                	thumbnailUrls = adItems.get(i).bannerUrlList.clone();
                    fileNameList = adItems.get(i).bannerFileNames.clone();
                }
            } else if (adItems.get(i).adType == 5) {
                if (adItems.get(i).interstitialBannerUrlList != null) {
                	thumbnailUrls = adItems.get(i).interstitialBannerUrlList.clone();
                    fileNameList = adItems.get(i).interstitialBannerFileNames.clone();
                }
            } else if (adItems.get(i).adType == 3) {
                if (adItems.get(i).bannerIconUrlList != null) {
                	thumbnailUrls = adItems.get(i).bannerIconUrlList.clone();
                    fileNameList = adItems.get(i).bannerIconFileNames.clone();
                }
            } else {
                continue;
            }

            if (!adItems.get(i).isInPublicationPeriod()) {
                continue;
            }

            if (thumbnailUrls == null) {
                continue;
            }

            // The linear search keeps first-seen order and drops repeats. For example, two ads
            // listing the same banner URL produce one download, named after the first ad's file.
            for (int a = 0; a < thumbnailUrls.length; a++) {

                boolean isExist = false;
                for (int b = 0; b < downloadUrls.size(); b++) {
                    if (downloadUrls.get(b).equals(thumbnailUrls[a])) {
                        isExist = true;
                        break;
                    }
                }

                if (!isExist) {
                    downloadUrls.add(thumbnailUrls[a]);
                    fileNames.add(fileNameList[a]);
                }
            }
        }

        /**
         Thread processing
         */
        for (int c = 0; c < downloadUrls.size(); c++) {
            String downloadUrl = downloadUrls.get(c);
            String fileName = "res/" + fileNames.get(c);
            // A name that resolves outside the cache directory, such as one containing ../, is
            // skipped instead of downloaded.
            if (!isInCacheDir(fileName)) {
                Logger2.log("########## Error : invalid resource file name : " + fileName);
                continue;
            }

            RequestCallback requestCallback = new RequestCallback(29, 0);
            boolean enabled = CacheFileManager.initialized;
            // Each download runs on its own thread with no join, so this method returns before any
            // file exists.
            new Thread(new AdLoadTask(downloadUrl, fileName, requestCallback, 3)).start();
        }
    }

    /**
     check flg
     */
    public static boolean isFrequencyAllowed(String checkAdLocation) {

        // Decides whether an ad may be shown at a location, and advances that location's counter
        // in reservedInt as a side effect, so every call counts even when nothing is shown. A
        // location with no spec, or with frequencyM or frequencyN at 0, is refused. If several
        // specs share the location, each one's counter advances and the last one decides.
        boolean ret = false;

        for (int i = 0; i < locationSpecs.size(); i++) {
            if (locationSpecs.get(i).adLocation.equals(checkAdLocation)) {

                Logger2.log("     frequency_m = " + locationSpecs.get(i).frequencyM);
                Logger2.log("     frequency_n = " + locationSpecs.get(i).frequencyN);
                Logger2.log("     frequency_cnt = " + locationSpecs.get(i).reservedInt);

                if (locationSpecs.get(i).frequencyM == 0
                        || locationSpecs.get(i).frequencyN == 0) {
                    ret = false;
                } else {
                    ret = true;

                    // When M equals N every call is allowed. The counter still climbs and wraps to
                    // 0 once it passes N; e.g. N = 3 gives 1, 2, 3, then 0.
                    if(locationSpecs.get(i).frequencyN == locationSpecs.get(i).frequencyM) {
                        locationSpecs.get(i).reservedInt += 1;
                        if(locationSpecs.get(i).reservedInt > locationSpecs.get(i).frequencyN) {
                        	locationSpecs.get(i).reservedInt = 0;
                        }
                    } else {
                        // Otherwise the first M of every N calls are allowed, judged on the
                        // counter before it is incremented. Example with M = 2, N = 5: counters 0
                        // and 1 allow; 2, 3 and 4 refuse; the fifth call raises the counter to 5,
                        // which wraps to 0.
                        if (locationSpecs.get(i).reservedInt >= locationSpecs.get(i).frequencyM) {
                            ret = false;
                        }

                        locationSpecs.get(i).reservedInt += 1;
                        if(locationSpecs.get(i).reservedInt >= locationSpecs.get(i).frequencyN) {
                        	locationSpecs.get(i).reservedInt = 0;
                        }
                    }
                }
            }
        }
        return ret;
    }


    /**
     * Fills the placeholders of a cached HTML template and writes the result beside it as "_" plus
     * the same name, the file whose URL showAdArea hands to its caller. Nothing is written when
     * the source is missing, its name does not end in html, or the source or output name would
     * resolve outside the cache directory; those cases return silently.
     */
    public static void writeTemplateFile(
            String templateFileName, 
            String jsonData,
            Position pos, 
            int ad_model, 
            String ad_location) {
        String templatefile = CacheFileManager.cacheDir + "/" + templateFileName;
        File file = new File(templatefile);
        if (file.exists() && templatefile.endsWith("html")
                && isInCacheDir(templateFileName) && isInCacheDir("_" + templateFileName)) {

            try {

                FileInputStream inputStream = new FileInputStream(file);
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuilder builder = new StringBuilder();
                String line;
                // readLine strips line endings, so each line, the last included, is rejoined with
                // \r\n. A non-empty template therefore comes out with CRLF endings and a trailing
                // CRLF.
                while ((line = bufReader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\r\n");
                }

                bufReader.close();
                inputStream.close();
                
                String html = builder.toString();

                // replaceAll treats each value as a regex replacement, so a "$" or "\" in a
                // substituted value is interpreted rather than copied; the ad list, which holds
                // the ads' texts, is put in as it is.
                html = html.replaceAll("\\[\\[SDK_PATH\\]\\]", "file://" + CacheFileManager.cacheDir);
                html = html.replaceAll("\\[\\[BASE_URL\\]\\]", SdkConfig.environment.getBaseUrl());

                // Puts the ad JSON on one line. CRLF pairs become LF first so each yields a single
                // escape, then each remaining CR or LF becomes the two characters backslash and n.
                // For example, "a\r\nb" becomes a, backslash, n, b. The result is inserted with
                // replace, which copies it literally.
                if (jsonData != null) {
                    jsonData = jsonData.replaceAll("\r\n", "\n");
                    jsonData = jsonData.replaceAll("[\n\r]", "\\\\n" );
                    html = html.replace("[[SDK_APPS]]", jsonData);
                }

                // A null position fills VARTICAL_ALIGN with 1; otherwise the position's value is
                // used.
                if (pos != null) {
                    html = html.replaceAll("\\[\\[VARTICAL_ALIGN\\]\\]",
                            String.valueOf(pos.value));
                } else {
                    html = html.replaceAll("\\[\\[VARTICAL_ALIGN\\]\\]",
                            String.valueOf(1));
                }

                // Maps the configured environment to the name put into APPLILINK_ENV. Any
                // environment other than release, develop and staging gets sandbox.
                String  env = "sandbox";
                switch (SdkConfig.environment) {
                    case RELEASE:
                        env = "release";
                        break;
                    case DEVELOP:
                        env = "develop";
                        break;
                    case STAGING:
                        env = "staging";
                        break;
                    default:
                        env = "sandbox";
                        break;
                }
                html = html.replaceAll("\\[\\[APPLILINK_ENV\\]\\]", env);
                html = html.replaceAll("\\[\\[COUNTRY_CODE\\]\\]", countryCode);
                html = html.replaceAll("\\[\\[IMPRESSION_ID\\]\\]", impressionId);
                html = html.replaceAll("\\[\\[NS\\]\\]", namespace);
                html = html.replaceAll("\\[\\[AD_MODEL\\]\\]", String.valueOf(ad_model));
                html = html.replaceAll("\\[\\[AD_LOCATION\\]\\]", ad_location);
                html = html.replaceAll("\\[\\[SELF\\]\\]", selfParam);


                // An existing output file is deleted before the new one is written. A write
                // failure is only logged, and the source template is only read, never changed.
                try {
                    String newTemplatefile = CacheFileManager.cacheDir	+ "/_" + templateFileName;
                    File newfile = new File(newTemplatefile);
                    if(newfile.exists()) {
                    	newfile.delete();
                    }
                    FileOutputStream outPutStream = new FileOutputStream(newTemplatefile);
                    OutputStreamWriter outputWriter = new OutputStreamWriter(outPutStream);
                    outputWriter.write(html);
                    outputWriter.flush();
                    outputWriter.close();

                    Logger2.log("Template size : " + html.length());
                    Logger2.log("Template Replace ok : " + newTemplatefile);
                } catch (FileNotFoundException e) {
                    Logger2.log("########## Replace Write Error : File Not Found. ##########");
                    Logger2.logException(e);
                } catch (IOException e) {
                    Logger2.log("########## Replace Write Error : File IO Error. ##########");
                    Logger2.logException(e);
                }

            } catch (FileNotFoundException e) {
                Logger2.log("########## Replace Error : File Not Found. ##########");
                Logger2.logException(e);
            } catch (IOException e) {
                Logger2.log("########## Replace Error : File IO Error. ##########");
                Logger2.logException(e);
            }
        }
    }

    /**
     * Returns the manager to its unparsed state. It empties the six parsed lists, deletes
     * everything inside the cache directory, and resets the three parse flags. The selected lists,
     * targetingInfo and useRateInfo keep their values until the next lottery or parse overwrites
     * them.
     */
    public static void clearAdData() {
        adItems.clear();
        adModelSettings.clear();
        displaySpecs.clear();
        bannerStatuses.clear();
        resourceFiles.clear();
        locationSpecs.clear();
        
        deleteFolderContents(CacheFileManager.cacheDir);

        isAdRequestParsed = false;
        isAdDataParsed = false;
        isTemplateDataParsed = false;        
    }

    /**
     * Deletes every file and subfolder below path, depth first. Each subfolder is emptied before
     * it is removed, because File.delete fails on a non-empty directory; path itself is kept.
     * listFiles returns null when path is not a readable directory, and that case is only logged.
     */
    public static void deleteFolderContents(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFolderContents(file.getPath());
					file.delete();
				} else if (file.isFile()) {
					file.delete();
				}
				Logger2.log("delfile : " + file.getPath());
			}
		} else {
			Logger2.log("########## error: not exist folder. ##########");
			Logger2.log("folder path : " + path);
		}
    }

    /**
     * Draws whether a targeted display wins for adtype, using the first entry in
     * targetingInfo.levelRatingList with that type. The rate times 100 is compared with a draw
     * from 0 to 9999: rate 25.5 gives thisRate 2550, so draws 0 to 2549 win, a 25.5% chance. With
     * findFlg or displayFlg at 0, or no rate for the type, it returns false and leaves
     * isFullyRandom true and hasTargetRate false.
     */
    public static boolean isRateWinner(int adtype) {
        boolean isWinner = false;
        isFullyRandom = true;
        hasTargetRate = false;

        if (targetingInfo.findFlg == 0) {
            return isWinner;
        }

        if (targetingInfo.displayFlg == 0) {
            return isWinner;
        }

        double targetRate = Double.NaN;
        ArrayList<AdRateParser> rateList = targetingInfo.levelRatingList;
        for (int i = 0; i < rateList.size(); i++) {
            if (rateList.get(i).adType == adtype) {
            	targetRate = rateList.get(i).rate;
                break;
            }
        }

        // no rate for target ad_type
        if (Double.isNaN(targetRate)) {
            return false;
        }
        hasTargetRate = true;

        // check rate winner
        int thisRate = (int) (targetRate * 100);
        Random random = new Random();
        int rateRandom = random.nextInt(10000);

        // A rate of zero or less marks the draw fully random and never wins, because the draw is
        // never below 0. A rate of 100 or more always wins.
        isFullyRandom = (thisRate <= 0) ? true : false;
        isWinner = (rateRandom < thisRate) ? true : false;

        return isWinner;
    }

    /**
     * Returns the ad type set for this model and location, or 0 when no setting matches;
     * showAdArea and loadNativeAd treat 0 as no ad. When several settings match, the last one in
     * list order is used.
     */
    public static int getAdTypeSetting(int ad_model, String ad_location) {
        int ad_type = 0;
        for (int i = 0; i < adModelSettings.size(); i++) {
            int type = -1;

            if (adModelSettings.get(i).adModel == ad_model && adModelSettings.get(i).adLocation.equals(ad_location)) {
                type = adModelSettings.get(i).adType;
            }

            if (type != -1) {
                ad_type = type;
            }
        }
        return ad_type;
    }

    /**
     * Returns the status of the last banner entry for this model, or 0 when none matches; callers
     * skip the display on 0. An entry whose status is -1 is ignored, and the earlier result
     * stands.
     */
    public static int getBannerDisplayStatus(int ad_model) {
        int ret = 0;
        for (int i = 0; i < bannerStatuses.size(); i++) {
            if (bannerStatuses.get(i).adModel == ad_model) {
                int status = -1;
                if (bannerStatuses.get(i).adModel == ad_model) {
                    status = bannerStatuses.get(i).status;
                }
                if (status != -1) {
                    ret = status;
                }
            }
        }
        return ret;
    }

	/**
	 * Picks ads of ad_type at random for an ad area and records them in the matching selected
	 * list. Only types 2 and 3 can succeed: type 2 yields one ad, type 3 up to four ads with
	 * distinct adId. For types 1, 4 and 5 the switch adds nothing, and the final check against the
	 * default limit of 4 returns null. Any other type, or an empty candidate list, also returns
	 * null.
	 */
	public static ArrayList<AdInfo> lotteryAds(int ad_type, boolean checkWithdrawal) {

        ArrayList<AdInfo> lotteryList = new ArrayList<AdInfo>();        // result of lottery
        ArrayList<AdInfo> adList = new ArrayList<AdInfo>();        // candidate list for lottery

        if (ad_type != 2 
        		&& ad_type != 3 
        		&& ad_type != 5
        		&& ad_type != 1 
        		&& ad_type != 4) {
            Logger2.log("########## Error : Not Match ad_type ");
            return null;
        }

        // filter candidate according to publication period.
        for (int i = 0; i < adItems.size(); i++) {

            if (!adItems.get(i).isInPublicationPeriod() || adItems.get(i).adType != ad_type) {
                continue;
            }

            // With targetingFlg 1, the candidates depend on the last isRateWinner result. A fully
            // random type 2 draw takes ads with targetingDispFlg 1. A rated type 2 draw takes ads
            // with withdrawalDispFlg 1, and only when checkWithdrawal is true. Other types take
            // every in-period ad, but only when checkWithdrawal is true. Without targeting, every
            // in-period ad of the type is a candidate.
            if(targetingInfo.targetingFlg != 1) {
                adList.add(adItems.get(i));
            } else {
                if (ad_type == 2) {
                    if (isFullyRandom) {
                        if (adItems.get(i).targetingDispFlg == 1) {
                            adList.add(adItems.get(i));
                        }
                    } else {
                        if(checkWithdrawal) {
                            if (adItems.get(i).withdrawalDispFlg == 1) {
                                adList.add(adItems.get(i));
                            }
                        }
                    }

                } else {
                    if (checkWithdrawal) {
                        adList.add(adItems.get(i));
                    }
                }
            }
        }

        int limit_count = 4;

        if (adList.size() <= 0) {
            Logger2.log("########## Error : Not Match ad_type list num : ad_type = "
                            + ad_type);
            Logger2.log("########## Error : Not Match ad_type list num : num = "
                            + adList.size());
            return null;
        }

        int idxcout = 0;
        int tryCount = 0;
        Random rand = new Random();
        switch (ad_type) {
            case 2:
                limit_count = 1;
            	selectedAdsType2.clear();
                // Every candidate already has the requested type, so the first draw always
                // succeeds and the 1000-try limit is not reached here.
                do {
                    idxcout = rand.nextInt(adList.size());
                    Logger2.log("########## idxcout:= " + idxcout);
                    if (adList.get(idxcout).adType == ad_type) {
                        lotteryList.add(adList.get(idxcout));
                        selectedAdsType2.add(adList.get(idxcout));
                        break;
                    }
                    tryCount++;
                    if (tryCount >= 1000) {
                        break;
                    }
                } while (true);
                break;

            case 3:
                limit_count = 4;
                // Draws until min(4, candidates) distinct ads are held, skipping repeats by adId.
                // Candidates sharing an adId count once, so adIds 7, 7 and 9 set the limit to 3
                // but allow only two distinct picks, and the loop runs all 1000 draws.
                if (adList.size() < 4) {
                    limit_count = adList.size();
                }

                selectedAdsType3.clear();
                int lrnum = 0;
                do {
                    idxcout = rand.nextInt(adList.size());

                    if (adList.get(idxcout).adType == ad_type) {

                        boolean is_set = false;
                        for (int i = 0; i < lotteryList.size(); i++) {

                            if (lotteryList.get(i).adId == adList.get(idxcout).adId) {

                                is_set = true;
                                continue;
                            }
                        }

                        if (!is_set) {
                            lotteryList.add(adList.get(idxcout));
                            selectedAdsType3.add(adList.get(idxcout));
                        }
                        if (lotteryList.size() >= limit_count) {
                            break;
                        }
                    }
                    lrnum++;
                    if (lrnum >= 1000) {
                        break;
                    }
                } while (true);

                // After 1000 draws, the random result is dropped and the first limit_count
                // candidates are taken in list order, with no adId check; the 7, 7, 9 example
                // returns all three. tryCount stays 0 on this path, so the result is returned.
                if (lrnum >= 1000) {
                    lotteryList.clear();
                    selectedAdsType3.clear();
                    for (int i = 0; i < adList.size(); i++) {
                        if (i < limit_count) {
                            lotteryList.add(adList.get(i));
                            selectedAdsType3.add(adList.get(i));
                        }
                    }
                } else {
                    tryCount = lrnum;
                }
                break;

            default:
                break;
        }

        if (tryCount >= 1000 || lotteryList.size() < limit_count) {
            Logger2.log("########## Error : Lottery Count Over ");
            return null;
        }

        return lotteryList;
    }


	/**
	 * Rebuilds selectedAdsType5 and selectedSpecsType5 as parallel lists of type 5 ads that are in
	 * their publication period. Returns an index into those lists, or -1 when there are no
	 * candidates or none of them has a priority to draw on.
	 */
	public static int lotteryInterstitialIndex() {
		
		selectedAdsType5.clear();
		selectedSpecsType5.clear();
		ArrayList<AdInfo> adList = new ArrayList<AdInfo>();
		
        for (int i = 0; i < adItems.size(); i++) {
        	
        	  // Each candidate takes its priority from the matching display spec; when several
        	  // specs match, the last wins. The count limits only decide installed_flg. An ad
        	  // whose package is installed stays a candidate only when its spec is under both its
        	  // total and daily maximum and has installedAdDisplayFlg set. An ad whose package is
        	  // not installed is added whatever its count.
        	  if (adItems.get(i).adType == 5 
        			  && adItems.get(i).isInPublicationPeriod()) {
                  
        		  int installed_flg = 0;
                  for (int j = 0; j < displaySpecs.size(); j++) {
                  	
	                  if (adItems.get(i).adId == displaySpecs.get(j).adIdTo) {
	                      
	                	  adItems.get(i).priority = displaySpecs.get(j).priority;
	                	  
	                	  boolean isMax = true;                	  
                          if (adItems.get(i).reservedInt < displaySpecs.get(j).maxDisplayCountTotal 
                                  && adItems.get(i).reservedInt < displaySpecs.get(j).maxDisplayCountDaily) {
                              isMax = false;
                          }

                          if (isMax) {
                              Logger2.log("Max Display Count Over");
                          } else {
                              if (displaySpecs.get(j).installedAdDisplayFlg != 0) {
                                  Logger2.log("installed Display");
                                  installed_flg = 1;
                              }
                          }
	                  }
                  }

                  if (!AppSettings.isAppInstalled(adItems.get(i).defaultPackage) || installed_flg != 0) {
                	  adList.add(adItems.get(i));
                	  selectedAdsType5.add(adItems.get(i));

                      // The spec list is filled in step with the ad list, so index i names the
                      // same ad in both, with null when no spec matches.
                      DisplayLimit selectedSpec = null;
                      for (int j = 0; j < displaySpecs.size(); j++) {
                          if (adItems.get(i).adId == displaySpecs.get(j).adIdTo) {
                              selectedSpec = displaySpecs.get(j);
                          }
                      }
                      selectedSpecsType5.add(selectedSpec);
                  }
              }
          }
		
		if(adList.size() <= 0) {
			return -1;
		}
		
		// Turns each chosen ad's priority into a running total, so ad i owns the range ending at
		// its total. Example: priorities 3 and 5 give totals 3 and 8, and the draw is taken from
		// [0, 8). An ad without a matching spec adds nothing: its range is the one point of the
		// previous total, which the next ad's range or the end of the draw takes.
		int totalPriority = 0;
        for (int i = 0; i < selectedAdsType5.size(); i++) {
            if (selectedSpecsType5.get(i) != null) {
            	totalPriority += selectedSpecsType5.get(i).priority;
            }
            // The running total is stored in the ad's own priority field, shared with adItems, so
            // after a draw priority no longer holds the spec value until the next call reads the
            // spec again.
            selectedAdsType5.get(i).priority = totalPriority;
        }
        // A total of 0, as when no chosen ad has a spec or every priority is 0, means nothing can
        // be drawn, and nextInt would reject a bound of 0.
        if (totalPriority <= 0) {
            return -1;
        }
		
		int orderValue = 0;
		Random rand =  new Random();
        int randomValue = rand.nextInt(totalPriority);			
        for (int i = 0; i < selectedAdsType5.size(); i++) {
            int max = selectedAdsType5.get(i).priority;
            int min = max;
            if (selectedSpecsType5.get(i) != null) {
            	min = max - selectedSpecsType5.get(i).priority;
            }
            // Both bounds are inclusive, so a draw on a boundary falls in two ranges and the later
            // index is kept: with totals 3 and 8, a draw of 3 selects index 1.
            if (min <= randomValue && max >= randomValue) {
                orderValue = i;
            }
        }
		
        if (orderValue >= selectedAdsType5.size()) {
        	orderValue = selectedAdsType5.size()-1;
        }
        if (orderValue >= adList.size()) {
        	orderValue =  adList.size() - 1;
        }
        
        // Counts the display on the chosen ad during the draw itself, before anything is shown.
        // Every adItems entry with the same adId is incremented, and saveLotteryData persists the
        // count for today.
        for (int k = 0; k < adItems.size(); k++) {
            if (adItems.get(k).adId == selectedAdsType5.get(orderValue).adId) {
            	adItems.get(k).reservedInt += 1;
            }
        }
        
        return orderValue;
	}

    /**
     * Picks ads of ad_type with probability proportional to each ad's rate, weighted as rate * 100
     * truncated to an int. Type 2 yields one ad, type 3 up to four, and type 5 one ad plus its
     * spec in selectedSpecsType5. Types 1 and 4 pass the checks, but the switch adds nothing, so
     * they return null. No targeting filter is applied here, only the publication period and type.
     */
    public static ArrayList<AdInfo> lotteryAdsWeighted(int ad_type) {

        ArrayList<AdInfo> lotteryList = new ArrayList<AdInfo>();        // result of lottery
        ArrayList<AdInfo> adList = new ArrayList<AdInfo>(); 		    // candidate list for lottery

        if (ad_type != 2 
        		&& ad_type != 3 
        		&& ad_type != 5
        		&& ad_type != 1 
        		&& ad_type != 4) {
            Logger2.log("########## Error : Not Match ad_type ");
            return null;
        }

        // filter candidate according to publication period.
        for (int i = 0; i < adItems.size(); i++) {
            if (!adItems.get(i).isInPublicationPeriod() 
            		|| adItems.get(i).adType != ad_type) {
                continue;
            }
            adList.add(adItems.get(i));
        }

        int limit_count = 4;

        if (adList.size() <= 0) {
            Logger2.log("########## Error : Not Match ad_type list num : ad_type = "
                            + ad_type);
            Logger2.log("########## Error : Not Match ad_type list num : num = "
                            + adList.size());
            return null;
        }

        // Example: rates 1.5 and 2.0 give 150 + 200 = 350, so pickWeightedIndex draws from 0 to
        // 349. Truncation gives a rate below 0.01 no weight, and a total of 0 makes every pick
        // fail.
        int sum_rate = 0;
        for (int i = 0; i < adList.size(); i++) {
            sum_rate += (int) (adList.get(i).rate * 100);
        }

        int idxcout = 0;
        Random rand = new Random();
        switch (ad_type) {
            case 2:
                limit_count = 1;
                selectedAdsType2.clear();
                // A pick fails only when the total weight is 0. Every retry then fails too, so the
                // loop uses all 1000 tries and the method returns null.
                do {
                    int c = pickWeightedIndex(adList, rand, sum_rate);
                    Logger2.log("########## c" + c);
                    if (c >= 0) {
                        lotteryList.add(adList.get(c));
                        selectedAdsType2.add(adList.get(c));
                        break;
                    }
                    idxcout++;
                    if (idxcout >= 1000) {
                        break;
                    }
                } while (true);
                break;

            case 3:
                limit_count = 4;
                if (adList.size() < 4) {
                    limit_count = adList.size();
                }

                selectedAdsType3.clear();
                do {
                    int c = pickWeightedIndex(adList, rand, sum_rate);

                    if (c >= 0) {

                        boolean is_set = false;
                        for (int i = 0; i < lotteryList.size(); i++) {

                            if (lotteryList.get(i).adId == adList.get(c).adId) {
                                is_set = true;
                                continue;
                            }
                        }

                        if (!is_set) {
                            lotteryList.add(adList.get(c));
                            selectedAdsType3.add(adList.get(c));
                        }
                        if (limit_count <= lotteryList.size()) {
                            break;
                        } else {
                            idxcout++;
                            if (idxcout >= 1000) {
                                break;
                            } else {
                                // The picked ad is removed and the total recomputed, so the next
                                // pick comes from the rest. The adId check still skips a second
                                // candidate with the same adId. The loop stops at the limit, when
                                // the remaining weight is 0, or after 1000 rounds; fewer than
                                // limit_count picks then give null.
                                adList.remove(c);
                                sum_rate = 0;
                                for (int i = 0; i < adList.size(); i++) {
                                    sum_rate += (int) (adList.get(i).rate * 100);
                                }
                                if (sum_rate <= 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        break;
                    }
                } while (true);
                break;

            case 5:
                limit_count = 1;
                selectedAdsType5.clear();
                selectedSpecsType5.clear();
                do {
                    int c = pickWeightedIndex(adList, rand, sum_rate);

                    if (c >= 0) {
                        lotteryList.add(adList.get(c));
                        selectedAdsType5.add(adList.get(c));

                        // The spec is found for the one chosen ad, the last match winning, and may
                        // be null. Both type 5 lists then hold exactly one entry, which is why
                        // loadNativeAd uses index 0 after this call.
                        DisplayLimit selectedSpec = null;
                        for (int i = 0; i < displaySpecs.size(); i++) {
                            if (selectedAdsType5.get(0).adId == displaySpecs.get(i).adIdTo) {
                                selectedSpec = displaySpecs.get(i);
                            }
                        }
                        selectedSpecsType5.add(selectedSpec);
                        break;
                    }
                    idxcout++;
                    if (idxcout >= 1000) {
                        break;
                    }
                } while (true);
                break;

            default:
                break;
        }

        if (idxcout >= 1000 || lotteryList.size() < limit_count) {
            Logger2.log("########## Error : Lottery Count Over ");
            return null;
        }

        return lotteryList;
    }


    /**
     * Returns the index of the first candidate whose cumulative weight exceeds the draw, or -1
     * when there is nothing to weigh. The caller must pass the sum for exactly this candidate
     * list.
     */
    public static int pickWeightedIndex(ArrayList<AdInfo> candidates, Random rand, int sum_rate) {
        int sleetedIndex = -1;

        if (sum_rate <= 0) {
            return sleetedIndex;
        }
        // Each candidate owns the half-open range ending at its running total. With weights 150
        // and 200, draws 0 to 149 pick index 0 and 150 to 349 pick index 1. A zero-weight
        // candidate owns an empty range and is never picked.
        int stopFlg = rand.nextInt(sum_rate);

        int a = 0;
        for (int i = 0; i < candidates.size(); i++) {
            a = a + (int) (candidates.get(i).rate * 100);
            Logger2.log("########## a" + a);
            if (a > stopFlg) {
                sleetedIndex = i;
                Logger2.log("########## b " + stopFlg);
                break;
            }
        }
        return sleetedIndex;
    }


    /**
     * Downloads the movie of each in-period type 5 ad whose movieUrl carries a movie_url value.
     * Values go into a HashSet, so a movie shared by several ads is fetched once. Each is saved as
     * movie/ plus the text after the URL's last slash; a value ending in /clips/intro.mp4 becomes
     * movie/intro.mp4. Nothing is downloaded when no ad yields a value.
     */
    public static void loadMovieData() {

        HashSet<String> movieUrls = null;

        movieUrls = new HashSet<String>();
        // filter candidate according to publication period.
        for (int i = 0; i < adItems.size(); i++) {

            if (!adItems.get(i).isInPublicationPeriod()
                    || adItems.get(i).adType != 5) {
                continue;
            }
            AdInfo adInfo = adItems.get(i);

            String getMovieUrl = null;
            Logger2.log("movie_url = " + adInfo.movieUrl);
            // Only movie URLs carrying a movie_url parameter are used. The query is taken after
            // the fixed valdelix prefix and the parameter value is URL-decoded.
            if (adInfo.movieUrl != null && adInfo.movieUrl.contains("movie_url")) {
                String query = null;

                int qpos = adInfo.movieUrl.indexOf("valdelix://ext-app:80/movie?");
                int qlen = "valdelix://ext-app:80/movie?".length();
                int pos = qpos + qlen;

                if (pos > 0) {
                    query = adInfo.movieUrl.substring(pos);
                }
                ValdelixUtils.logMessage("query = ", query);

                if (query != null) {
                    // Only the first token containing movie_url= counts for each ad; e.g. the
                    // query a=1&movie_url=x&movie_url=y yields x. Decoding turns %2F into a slash
                    // before the file name is taken.
                    String[] tokens = query.split("&");
                    for (String token : tokens) {
                        try {
                            String key = "movie_url=";
                            int ppos = token.indexOf(key);
                            if (ppos >= 0) {
                                int pppos = ppos + key.length();

                                if (pppos > 0) {
                                    getMovieUrl = URLDecoder.decode(token.substring(pppos), "utf-8");
                                    Logger2.log("getMovieUrl = " + getMovieUrl);
                                    break;
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    if (getMovieUrl != null) {
                        movieUrls.add(getMovieUrl);
                    }
                }
            }
        }
        if (movieUrls.size() <= 0) {
            Logger2.log("########## Error : Not Match ad_type list num : num = " + movieUrls.size());
            movieUrls = null;
        }

        try {
            if (movieUrls == null) {
                Logger2.log("########## Error : movieUrls is null. ##########");
                return;
            }
            for (String url : movieUrls) {
                TextTriple resourceFile = new TextTriple("movie/"
                        + url.substring(url.lastIndexOf("/") + 1),
                        url.substring(url.lastIndexOf("/") + 1), url);
                
                // downloadResource checks the cache state and path itself. An exception on any URL
                // ends the loop, and the remaining movies are not fetched.
                downloadResource(resourceFile);
            }
        } catch (Exception e) {
            Logger2.log("########## Error : getMovieData error. ##########");
            Logger2.logException(e);
        }
    }

    /**
     * Shows an ad area.
     * 
     * @param ad_model
     *            ad_model
     * @param ad_location
     *            ad location
     * @param position
     *            vertical position
     * @param callback
     *            receives the URL of the generated template file
     */
    public static void showAdArea(int ad_model, final String ad_location,
            Position position, Logger2 callback) {

        // An empty string passed to onSuccess signals every no-ad outcome here. Callers tell
        // "nothing to show" from a template URL by the string being empty, not by onFailure.
        if (getBannerDisplayStatus(ad_model) == 0) {
            Logger2.log("########## Error : Not Match BannerDisplay Status. ad_model = "	+ ad_model);
            callback.onSuccess("");
            return;
        }

        int ad_type = getAdTypeSetting(ad_model, ad_location);

        if (ad_type == 0) {
            Logger2.log("########## Error : Not Match ad_type. ad_model = " + ad_model);
            callback.onSuccess("");
            return;
        }

        ArrayList<AdInfo> lotteryList = null;
        // Without targeting, or with targeting but no rate for the type, the plain lottery runs
        // with every candidate. A rate of zero or less runs the plain lottery filtered by the
        // draw's result. With a positive rate, only a winner gets ads, from the weighted lottery
        // when use_rate_flg is non-zero. A losing draw with a positive rate leaves lotteryList
        // null, which ends in the empty result below.
        if (targetingInfo.targetingFlg == 0) {

             Logger2.log("########## Invalid Targeting Flg ");

             lotteryList = lotteryAds(ad_type, true);

        } else {

            boolean isWinner = isRateWinner(ad_type);

            if (!hasTargetRate) {
              lotteryList = lotteryAds(ad_type, true);
            } else {
                if (isFullyRandom) {
                  lotteryList = lotteryAds(ad_type, isWinner);
                } else {
                    if (isWinner) {
                        if (useRateInfo.limit != 0) {
                          lotteryList = lotteryAdsWeighted(ad_type);
                        } else {
                          lotteryList = lotteryAds(ad_type, isWinner);
                        }
                    }
                }
            }
        }


        if(lotteryList == null) {
            Logger2.log("########## Error : Not Match ad_type to list. ad_model = " + ad_model);
            callback.onSuccess("");
            return;
        }

        // The template is chosen by ad type alone. If none matches, the name is empty and
        // writeTemplateFile writes nothing.
        String templateFileName = findTemplateFile(ad_type);

        // Builds a JSON array of the chosen ads, each serialized by makeJson with its 1-based
        // position; three ads get positions 1, 2 and 3.
        StringBuilder jsonList = new StringBuilder("[");
        for (int i = 0; i < lotteryList.size(); i++) {
            if (i >= 1) {
                jsonList.append(",");
            }
            jsonList.append(lotteryList.get(i).makeJson(ad_model, i + 1, ad_location));
        }
        jsonList.append("]");

        writeTemplateFile(templateFileName, jsonList.toString(), position, ad_model, ad_location);
        // The caller gets the filled template's file URL first; the display report and counter
        // save follow in this same call.
        callback.onSuccess("file://" + CacheFileManager.cacheDir + "/_" + templateFileName);
        String filename = "";

        ArrayList<String> appli_ids = new ArrayList<String>();
        ArrayList<String> thumb_filepaths = new ArrayList<String>();
        ArrayList<String> incentive_types = new ArrayList<String>();
        ArrayList<String> default_package_flags = new ArrayList<String>();

        // Only area types 2 and 3 are reported, from the selected lists that the lottery call
        // above refilled, so they match lotteryList. The display is posted to the report URL with
        // the ad type and indexed ids. It is also passed to OwnAdApi.showOwnAd with per-ad app
        // ids, encoded file names, incentive types and installed flags.
        if (ad_type == 2 || 
        		ad_type == 3) {
            DataSendCallback callback_data = new DataSendCallback(1);

            // Each adId goes under its own indexed key ("ad_id_list[i]"), since HashMap keeps one
            // value per key.
            HashMap<String,String> dataObject = new HashMap<String,String>();
            dataObject.put("ad_type", String.valueOf(ad_type));

            ResponseHandler impressionHandler = new ResponseHandler(0);

            if (ad_type == 2) {
                for (int i = 0; i < selectedAdsType2.size(); i++) {
                    appli_ids.add(String.valueOf(selectedAdsType2.get(i).appliId));
                    try {
                        filename = URLEncoder.encode(selectedAdsType2.get(i).bannerFileName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    thumb_filepaths.add(filename);
                    incentive_types.add(selectedAdsType2.get(i).incentiveType);
                    if (AppSettings.isAppInstalled(selectedAdsType2.get(i).defaultPackage)) {
                        default_package_flags.add("1");
                    } else {
                        default_package_flags.add("0");
                    }

                    dataObject.put("ad_id_list[" + i + "]", String.valueOf(selectedAdsType2.get(i).adId));
                }
            } else {
                for (int i = 0; i < selectedAdsType3.size(); i++) {
                    appli_ids.add(String.valueOf(selectedAdsType3.get(i).appliId));
                    try {
                        filename = URLEncoder.encode(selectedAdsType3.get(i).bannerIconFileName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    thumb_filepaths.add(filename);
                    incentive_types.add(selectedAdsType3.get(i).incentiveType);
                    if (AppSettings.isAppInstalled(selectedAdsType3.get(i).defaultPackage)) {
                        default_package_flags.add("1");
                    } else {
                        default_package_flags.add("0");
                    }
                    dataObject.put("ad_id_list[" + i + "]", String.valueOf(selectedAdsType3.get(i).adId));
                }
            }
            
            String url = "";
            // The report URL has two variants, chosen by whether ad tracking is limited and
            // whether SdkConfig.lastResult holds a value.
            if (!AdIdState.isAdTrackingLimited() && !TextUtils.isEmpty(SdkConfig.lastResult)) {
                url = ValdelixUtils.buildUrl(28);
            } else {
                url = ValdelixUtils.buildUrl(29);
            }
            g_2.forSdk(SdkType.SDK_RECOMMEND).post(url, dataObject, impressionHandler);
            OwnAdApi.showOwnAd(
                    ad_type,
                    impressionId,
                    ad_model,
                    ad_location,
                    appli_ids, thumb_filepaths,
                    incentive_types,
                    default_package_flags,
                    callback_data
            );
        } else {
            Logger2.log("-- sendAdAreaDisplayData -- ad_type error : No macth type = "+ ad_type);
        }
        
        // Reached only when ads were chosen; the early returns above save nothing.
        saveLotteryData();
    }

    /**
     * Shows one interstitial with ad model 5 for a location. It checks display status and ad type,
     * then applies the frequency limit and priority lottery, or the weighted lottery for a
     * targeted winner when use_rate_flg is set. It then downloads the chosen ad's banner image. On
     * that path the outcome goes to callback through ResourceDownloadCallback and
     * FileDownloadCallback, which get the ad JSON, position, location, impression data and chosen
     * index.
     */
    public static void loadNativeAd(final String ad_location, final Logger2 callback, final Position position) {

        if (getBannerDisplayStatus(5) == 0) {
            Logger2.log("########## Error : Not Match ad_type. ad_model = 5");
            callback.onSuccess("");
            return;
        }

        int ad_type = getAdTypeSetting(5, ad_location);
        if (ad_type == 0) {
            Logger2.log("########## Error : Not Match ad_type. ad_model = 5");
            callback.onSuccess("");
            return;
        }


        ArrayList<AdInfo> lotteryList = new ArrayList<AdInfo>();
        int orderValue = 0;
        if (targetingInfo.targetingFlg == 0) {

            Logger2.log("########## Invalid Targeting Flg ");

            // The frequency check advances the location counter. When it refuses, the counters are
            // saved at once so the advance survives a restart. This refusal is an onFailure,
            // unlike the empty onSuccess used when status or type does not match.
            if (!isFrequencyAllowed(ad_location)) {
                Logger2.log("########## Error : Lottery ad_location None = " + ad_location);
                callback.onFailure(new ValdelixException(32));
                saveLotteryData();
                return;
            }
            // A negative index means no candidate or no priority; lotteryList stays empty and the
            // call ends in onFailure below.
            orderValue = lotteryInterstitialIndex();
            if(orderValue >= 0) {
            	lotteryList.add(selectedAdsType5.get(orderValue));
            }

        } else {

            boolean isWinner = isRateWinner(ad_type);
            // A losing draw ends with the empty success before any frequency check, so the
            // location counter does not move.
            if(!isWinner) {
                Logger2.log("########## Error : Invalid Targeting Display Flg ");
                callback.onSuccess("");
                return;
            }

            if(useRateInfo.limit == 0) {
                if (!isFrequencyAllowed(ad_location)) {
                    Logger2.log("########## Error : Lottery ad_location None = " + ad_location);
                    callback.onFailure(new ValdelixException(32));
                    saveLotteryData();
                    return;
                }
                orderValue = lotteryInterstitialIndex();
                if(orderValue >= 0) {
                	lotteryList.add(selectedAdsType5.get(orderValue));
                }
            } else {
                // The weighted lottery returns null on failure, and the check below treats that
                // like an empty list. When ad_type is 5, selectedAdsType5 then holds only the
                // chosen ad, so its index is 0.
                lotteryList = lotteryAdsWeighted(ad_type);
                orderValue = 0;
            }
        }


        if (lotteryList != null && lotteryList.size() > 0) {
            Logger2.log("Create Native URL:");
            HashMap<String,String> dataObject = new HashMap<String,String>();
            // Exactly one id is sent, so the single key ad_id_list[] is used.
            dataObject.put("ad_type", String.valueOf(selectedAdsType5.get(orderValue).adType));
            dataObject.put("ad_id_list[]", String.valueOf(selectedAdsType5.get(orderValue).adId));
            ResponseHandler handler = new ResponseHandler(1);

            StringBuilder jsonList = new StringBuilder("[");
            jsonList.append(lotteryList.get(0).makeJson(5, 1, ad_location));
            jsonList.append("]");

            FileDownloadCallback fileCallback = new FileDownloadCallback(jsonList.toString(), position,
                    ad_location, callback, dataObject, handler, orderValue);

            ResourceDownloadCallback imageCallback = new ResourceDownloadCallback(orderValue, fileCallback, callback);

            String imageUrl = selectedAdsType5.get(orderValue).interstitialBannerUrl;
            String imageFile = "res/" + selectedAdsType5.get(orderValue).interstitialBannerFileName;
            // init runs before the state check so the cache directory is set up on demand. A
            // failed setup, or an image name outside the cache directory, is reported through
            // imageCallback.onError rather than straight to callback.
            CacheFileManager.init();
            if (!CacheFileManager.initialized) {
                Logger2.log("########## StorageFileManager not Initialize. ##########");
                imageCallback.onError(imageUrl, new ValdelixException(1));
            } else if (!isInCacheDir(imageFile)) {
                Logger2.log("########## Error : invalid resource file name : " + imageFile);
                imageCallback.onError(imageUrl, new ValdelixException(1));
            } else {
                new Thread(new AdLoadTask(imageUrl, imageFile, imageCallback, 3)).start();
            }
            
        } else {
            Logger2.log("########## Error : No Match list. ");
            callback.onFailure(new ValdelixException(2));
        }
    }

    /**
     * Starts a background download of one triple to its path (first) from its URL (third). count
     * guards the state: only count 1 proceeds, and count is set to 2 before the thread starts, so
     * a second call with the same triple returns early. Paths that resolve outside the cache
     * directory are refused.
     */
    public static void downloadResource(TextTriple resourceFile) {

        CacheFileManager.init();
        if (!CacheFileManager.initialized) {
            Logger2.log("########## StorageFileManager not Initialize. ##########");
            return;
        }

        if (resourceFile.count != 1) {
            Logger2.log("########## getTemplateFile Status"	+ DownloadStatus.nameOf(resourceFile.count) + " . ##########");
            return;
        }
        if (!isInCacheDir(resourceFile.first)) {
            Logger2.log("########## Error : invalid resource file path : " + resourceFile.first);
            return;
        }
        resourceFile.count = 2;
        String templateUrl = resourceFile.third;
        String templateFile = resourceFile.first;
        DownloadHolder holder = new DownloadHolder(resourceFile, 12);
        new Thread(new AdLoadTask(templateUrl, templateFile, holder, 3)).start();
    }

    /**
     * Resolves the cache directory and cacheDir/relativePath to canonical form, following .. and
     * symbolic links. The path is accepted only when it lies strictly below the directory:
     * res/a.png passes, while ../a.png and res/../../a.png fail. An empty string resolves to the
     * directory itself and fails, because the trailing separator is required. A resolution error
     * counts as outside.
     */
    private static boolean isInCacheDir(String relativePath) {
        if (relativePath == null) {
            return false;
        }
        try {
            File base = new File(String.valueOf(CacheFileManager.cacheDir)).getCanonicalFile();
            File target = new File(base, relativePath).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            Logger2.logException(e);
            return false;
        }
    }

    /**
     * Returns the first resource name that exists in the cache directory, ends in html and
     * contains the digits of ad_type, or "". The test is a substring match, so t12.html fits both
     * type 1 and type 2, and list order decides. Once a name is found, later entries are not
     * examined.
     */
    public static String findTemplateFile(int ad_type) {

        String templateFile = "";
        try {
            for (int i = 0; i < resourceFiles.size(); i++) {
                if (templateFile.length() <= 1) {
                    String fileName = resourceFiles.get(i).second;
                    File f = new File(CacheFileManager.cacheDir + "/" + fileName);
                    if (fileName != null && f.exists() && fileName.endsWith("html") 
                    		&& fileName.matches(".*" + String.valueOf(ad_type) + ".*")){
                        templateFile = fileName;
                    }
                    Logger2.log("template file : " + CacheFileManager.cacheDir + "/" + fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(templateFile.length() <= 1) {
            Logger2.log("########## Error : Not Open Templeate File  ad_type = " + ad_type);
        }

        return templateFile;
    }


    /**
     * Downloads six media player images, each saved to its relative asset path and fetched from
     * the environment's base URL plus /img/assets/ plus that path. The switch to English icons
     * rewrites the static fields, so later reads of backIconPath and downloadIconPath also see the
     * en names.
     */
    public static void downloadVideoParts() {
        try {
            Logger2.log("########## getVideoParts start. ##########");
            
            LocaleList list = SdkConfig.appContext.getResources().getConfiguration().getLocales();
            String language = list.get(0).getLanguage();           
            if (!language.equals("ja")) {
                backIconPath = "media_player/back_en.png";
                downloadIconPath = "media_player/dl_en.png";
            }
            
            String[] downloadResources = { backIconPath, downloadIconPath, 
                    "media_player/play.png", "media_player/stop.png", 
                    "media_player/sound_off.png", "media_player/sound_on.png" };

            for (String resourcePath : downloadResources) {
                // Keeps only the last path segment, e.g. play.png for media_player/play.png; the
                // download itself goes to the full relative path.
                String filename = resourcePath.substring(resourcePath.lastIndexOf("/") + 1);
                String baseUrl = SdkConfig.environment.getBaseUrl() + "/img/assets/";
                String videoMediaUrl = baseUrl + resourcePath;
                
                TextTriple resourceFile = new TextTriple(resourcePath, filename, videoMediaUrl);
                downloadResource(resourceFile);
            }
            Logger2.log("########## getVideoParts end. ##########");
        } catch (Exception e) {
            Logger2.log("########## Error : getVideoParts error. ##########");
            Logger2.logException(e);
        }
    }

    /**
     * Downloads each ad's posterUrlRect image into res/, named after the text past the last slash,
     * whatever the ad's type or publication period. Ads with an empty poster URL are skipped, and
     * an exception on one ad stops the rest.
     */
    public static void downloadVideoPosterImages() {
        try {
            Logger2.log("########## getVideoPosterImages start. ##########");

            for (AdInfo ad : adItems) {
                if (TextUtils.isEmpty(ad.posterUrlRect)) {
                    continue;
                }
                String filename = ad.posterUrlRect.substring(ad.posterUrlRect.lastIndexOf("/") + 1);
                
                TextTriple resourceFile = new TextTriple("res/" + filename, filename, ad.posterUrlRect);
                downloadResource(resourceFile);
            }
            Logger2.log("########## getVideoPosterImages end. ##########");
        } catch (Exception e) {
            Logger2.log("########## Error : getVideoPosterImages error. ##########");
            Logger2.logException(e);
        }
    }


    /**
     * The environment with id 0 uses bare keys, and every other environment prefixes its name, so
     * responses, templates and counters of different environments are stored apart.
     */
    public static String getAdResponseKey() {
        if (SdkConfig.environment.id == 0) {
            return "responseaddata_L14";
        }
        return SdkConfig.environment.name + "/responseaddata_L14";
    }

    public static String getTemplateDataKey() {
        if (SdkConfig.environment.id == 0) {
            return "templatedata_L15";
        }
        return SdkConfig.environment.name + "/templatedata_L15";
    }

    public static String getLotteryDataKey() {
        if (SdkConfig.environment.id == 0) {
            return "lotteryaddatakey";
        }
        return SdkConfig.environment.name + "/lotteryaddatakey";
    }

    /**
     * Restores today's lottery counters from the saved preferences.
     */
    public static void loadLotteryData() {

        new HashMap<String, String>();
        new SparseArray<Object>();
        new SparseIntArray();
        SharedPreferences preferences = AppSettings.getPreferences(SdkType.SDK_RECOMMEND);
        String key = getLotteryDataKey();
        String json = null;
        if (preferences != null) {
            json = preferences.getString(key, null);
        }

        // Nothing is restored when no usable record is saved or isAdRequestParsed is set. Counters
        // are copied onto existing entries, so parseAdData must fill adItems and locationSpecs
        // first; saved entries without a match are dropped.
        if(json != null && json.length() > 1 && !isAdRequestParsed) {
            JSONObject jsonObject = null;
            Logger2.log("########## Load Lottery Data : " + json);
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                Logger2.logException(e);
            }
            if (jsonObject == null) {
                Logger2.log("########## Clear Lottery Data : null ");
                return;
            }
            try {
                // Only a record saved today is applied, which is how the counters reset daily. A
                // record from another day, or one without a date, is removed from the preferences,
                // and the in-memory counters stay as they are.
                if(jsonObject.has("date") && jsonObject.getString("date").equals(AppSettings.getToday())) {
                    Logger2.log("########## Load Lottery Data : " + jsonObject.toString(4));
                    JSONArray adDisplayData = jsonObject.getJSONArray("ad_display_data");

                    for (int a = 0; a < adDisplayData.length(); a++) {
                        int ad_id = adDisplayData.getJSONObject(a).optInt("ad_id");
                        String appli_id = adDisplayData.getJSONObject(a).getString("appli_id");
                        int diplay_cnt = adDisplayData.getJSONObject(a).optInt("display_cnt");

                        for (int i = 0; i < adItems.size(); i++) {
                            // A display count is restored only when both ad_id and appli_id match;
                            // appli_id is compared as text.
                            if (adItems.get(i).adId == ad_id) {
                                if (appli_id.equals(String.valueOf(adItems.get(i).appliId))) {
                                    adItems.get(i).reservedInt = diplay_cnt;
                                }
                            }
                        }
                    }

                    if (jsonObject.has("ad_location_data")) {
                        JSONArray adLocationData = jsonObject.getJSONArray("ad_location_data");

                        for (int a = 0; a < adLocationData.length(); a++) {
                            int ad_type = adLocationData.getJSONObject(a).optInt("ad_type");
                            String ad_location = adLocationData.getJSONObject(a).getString("ad_location");
                            int frequency_cnt = adLocationData.getJSONObject(a).optInt("frequency_cnt");

                            for (int i = 0; i < locationSpecs.size(); i++) {
                                // Location counters are matched on ad type and location together.
                                // A record without ad_location_data restores only the ad counts.
                                if (locationSpecs.get(i).adType == ad_type) {
                                    if (ad_location.equals(locationSpecs.get(i).adLocation)) {
                                        locationSpecs.get(i).reservedInt = frequency_cnt;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    Logger2.log("########## Clear Lottery Data : " + jsonObject.toString(4));
                    new HashMap<String, String>();
                    new SparseArray<Object>();
                    new SparseIntArray();
                    SharedPreferences clearPreferences = AppSettings.getPreferences(SdkType.SDK_RECOMMEND);
                    String clearKey = getLotteryDataKey();
                    if (clearPreferences != null) {
                        SharedPreferences.Editor editor = clearPreferences.edit();
                        editor.remove(clearKey);
                        editor.commit();
                    }
                }
            } catch (JSONException e) {
                Logger2.logException(e);
            }
        }
    }

    /**
     * Save the data of advertising for the next time
     */
    public static void saveLotteryData() {
        // Writes every ad's display count and every location's frequency counter, stamped with
        // today's date, in the shape loadLotteryData reads back. The JSON is built by hand:
        // strings go through JSONObject.quote for escaping, and numbers are appended as they are.
        // commit writes synchronously and replaces any earlier record under the key.
        StringBuilder str = new StringBuilder();
        str.append("{\"ad_display_data\":[");
        for (int i = 0; i < adItems.size(); i++) {
            if (i > 0) {
                str.append(",");
            }
            str.append("{\"ad_id\":").append(adItems.get(i).adId).append(",");
            str.append("\"appli_id\":").append(JSONObject.quote(String.valueOf(adItems.get(i).appliId))).append(",");
            str.append("\"display_cnt\":").append(adItems.get(i).reservedInt);
            str.append("}");
        }
        str.append("],\"ad_location_data\":[");
        for (int i = 0; i < locationSpecs.size(); i++) {
            if (i > 0) {
                str.append(",");
            }
            str.append("{\"ad_location\":").append(JSONObject.quote(locationSpecs.get(i).adLocation)).append(",");
            str.append("\"ad_type\":").append(locationSpecs.get(i).adType).append(",");
            str.append("\"frequency_cnt\":").append(locationSpecs.get(i).reservedInt);
            str.append("}");
        }
        str.append("],\"date\":\"").append(AppSettings.getToday()).append("\"}");

        Logger2.log("########## Save Lottery Data : " + str);

        new HashMap<String, String>();
        new SparseArray<Object>();
        new SparseIntArray();
        SharedPreferences preferences = AppSettings.getPreferences(SdkType.SDK_RECOMMEND);
        String key = getLotteryDataKey();
        String json = str.toString();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, json);
            editor.commit();
        }
    }    
}
