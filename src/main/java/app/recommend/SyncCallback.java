/*
 * Handles two background results chosen by mode, and failures in either are only logged. Mode 0
 * runs after the ad data requests succeed. It downloads each parsed resource, loads lottery and
 * movie data, fetches video parts and poster images, then sets the isAdRequestParsed flag that
 * MutexCheckCallback waits on. Any other mode takes a JSON array of ads. It caches under
 * "packageInstalled_L7" the ad ids whose default package is installed on the device.
 */
package app.recommend;

import app.ad.RecommendAdManager;
import app.ad.TextTriple;
import app.ads.internal.ApiCache;
import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.AppSettings;

public final class SyncCallback
extends Logger2 {
    public final int mode;
    public final AdLoader core;

    public SyncCallback(AdLoader core, int mode) {
        this.mode = mode;
        this.core = core;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        switch (this.mode) {
            case 0:
                Logger2.logError(throwable);
                return;
            default:
                Logger2.logError(throwable);
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.mode) {
            case 0:
                Logger2.logInfo("########## L-14 L-15 Success ##########");
                try {
                    ArrayList<?> ads = RecommendAdManager.resourceFiles;
                    // An empty resource list is only logged, and the remaining loads still run.
                    if (ads.size() <= 0) {
                        Logger2.logInfo("########## no parse L-15 data. ##########");
                    } else {
                        for (int i = 0; i < ads.size(); i++) {
                            RecommendAdManager.downloadResource((TextTriple) ads.get(i));
                        }
                    }
                    RecommendAdManager.loadLotteryData();
                    RecommendAdManager.loadMovieData();
                    RecommendAdManager.downloadVideoParts();
                    RecommendAdManager.downloadVideoPosterImages();
                    // This flag is set last, so waiters see true only after every step above
                    // finished without throwing. Any exception leaves it false.
                    RecommendAdManager.isAdRequestParsed = true;
                } catch (Exception exception) {
                    Logger2.logError(exception);
                }
                return;
            default:
                if (result instanceof JSONArray) {
                    JSONArray array = (JSONArray) result;
                    HashMap<String, String> packages = new HashMap<>();
                    HashMap<String, String> adIds = new HashMap<>();
                    if (array == null) {
                        ApiCache.put("packageInstalled_L7", packages, 259200L);
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject entry = array.getJSONObject(i);
                                Object packageName = entry.get("default_package");
                                String adId = entry.getString("ad_id");
                                Object nullValue = JSONObject.NULL;
                                // Entries whose default_package or ad_id is JSON null are skipped.
                                // A missing key throws, is logged, and loses only that entry.
                                if (packageName != nullValue && !entry.isNull("ad_id")) {
                                    // Keying by ad id plus package, such as "12_pkg.name", keeps
                                    // one entry per pair, and a duplicate pair overwrites the
                                    // earlier one.
                                    String key = adId + "_" + packageName;
                                    packages.put(key, (String) packageName);
                                    adIds.put(key, adId);
                                }
                            } catch (JSONException exception) {
                                Logger2.logError(exception);
                            }
                        }
                        ArrayList<String> installed = new ArrayList<>();
                        // Only ad ids whose package AppSettings.isAppInstalled confirms are
                        // collected. The same ad id can appear once for each installed package
                        // listed with it.
                        for (String key : packages.keySet()) {
                            if (AppSettings.isAppInstalled(packages.get(key))) {
                                installed.add(adIds.get(key));
                            }
                        }
                        ApiCache.put("packageInstalled_L7", installed, 259200L);
                    }
                }
                return;
        }
    }
}
