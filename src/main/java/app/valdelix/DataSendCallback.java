/*
 * Runs, on a kind-0 success, a chain of background jobs after initialization: a session check,
 * app-list loading, first-boot and once-a-day registration, dialog and cache housekeeping,
 * recommendation loading, and then click-id upkeep. The session, app-list and recommendation calls
 * are each wrapped so a failure is only logged and later jobs still run. Click ids live in the
 * shared Logger2.clickIds object: entries older than 30 days are pruned and saved, then at most
 * one remaining entry whose app was installed after the click is sent again. Kind 1 and every
 * error do nothing.
 */
package app.valdelix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import logging.Logger2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ad.ActionCallback;
import ad.ActionType;
import ad.AdSession;
import ad.ClickCallback;
import ad.OwnAdApi;
import ad.RegistrationCallback;

import app.ads.internal.SdkConfig;
import app.ads.internal.SessionCallback;
import app.ads.internal.SessionStartCallback;

import app.ad.DialogRegistry;

import app.recommend.AdLoader;
import app.recommend.RecommendCallback;
import app.recommend.SyncCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.storage.CacheFileManager;
import app.storage.PrefsCrypto;
import app.storage.UdidInitializer;

import worker.SessionCheckCallback;

public final class DataSendCallback extends Logger2 {
    public final int kind;

    public DataSendCallback(int i) {
        this.kind = i;
    }

    @Override
    public final void onSuccess(Object data) {
        switch (this.kind) {
            case 0: {
                // Decides at the end whether clickIds are saved; each path through the pruning
                // below reassigns it.
                boolean modified = true;
                // セッションチェック
                AdSession session = new AdSession(1);
                // The session runs only when shouldCheckSession allows it, with
                // SessionCheckCallback reporting through a SessionStartCallback.
                if (session.shouldCheckSession()) {
                    SessionCheckCallback cb = new SessionCheckCallback(session, 0);
                    SessionStartCallback scb = new SessionStartCallback(session, cb);
                    try {
                        session.execute(scb);
                    } catch (Exception exception) {
                        Logger2.logError(exception);
                    }
                }

                AdLoader loader = new AdLoader();
                SyncCallback cb = new SyncCallback(loader, 1);
                try {
                    loader.loadAppList(cb);
                } catch (Exception exception) {
                    Logger2.logError(exception);
                }

                AdSession session2 = new AdSession(0);
                boolean firstTimeBoot = true;
                try {
                    // The flag is stored encrypted and decrypted with sha256Hex of its own name as
                    // key; only a decrypted "1" marks an earlier boot, while a missing value, any
                    // other value or any exception counts as a first boot.
                    String value = session2.sessionCache.getPreference("AnFirstBoot");
                    if (value != null &&
                            "1".equals(PrefsCrypto.decrypt(PrefsCrypto.sha256Hex("AnFirstBoot"), value))) {
                        firstTimeBoot = false;
                    }
                } catch (Exception exception) {
                }
                if (firstTimeBoot) {
                    ActionType type = ActionType.FIRST_BOOT;
                    RegistrationCallback callback = new RegistrationCallback(session2, 0);
                    UdidInitializer.initialize(new ActionCallback(session2, type, callback));
                }

                // 利用者日次取得
                boolean registDAU = true;
                try {
                    Calendar calendar = Calendar.getInstance();
                    // Today's date as yyyyMMdd in Locale.US, so it compares as plain ASCII digits
                    // whatever the device locale.
                    String now = new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
                    String value = session2.sessionCache.getPreference("AnRegistDate");
                    String decrypted = null;
                    if (value != null) {
                        decrypted = PrefsCrypto.decrypt(
                                PrefsCrypto.sha256Hex("AnRegistDate"),
                                value);
                    }
                    // Registration is skipped only when the stored date equals today's string and
                    // test mode is off; a date from another day, a missing or unreadable value, or
                    // test mode sends it again.
                    if (now.equals(decrypted) && !SdkConfig.testMode) {
                        registDAU = false;
                    }
                } catch (Exception exception) {
                }
                if (registDAU) {
                    ActionType dau = ActionType.REGIST_DAU;
                    RegistrationCallback callback = new RegistrationCallback(session2, 1);
                    UdidInitializer.initialize(new ActionCallback(session2, dau, callback));
                }
                DialogRegistry.dismissTopDialog();
                CacheFileManager.init();

                SyncCallback syncCallback = new SyncCallback(loader, 0);
                RecommendCallback recommendCallback = new RecommendCallback(loader, syncCallback, 2);
                try {
                    loader.startRecommend(recommendCallback);
                } catch (Exception exception) {
                    Logger2.logError(exception);
                }

                // Loads the stored click ids into Logger2.clickIds; when that stays null both
                // click-id passes are skipped and nothing is saved.
                Logger2.loadClickIds();
                if (Logger2.clickIds != null) {
                    Logger2.log(String.format("[ValdelixClickId] checkExpired start"));
                    // 期限切れのキーを削除します.
                    long time = System.currentTimeMillis();
                    JSONArray array = Logger2.clickIds.optJSONArray("data");
                    boolean written = false;
                    // Walks backwards so removing index i does not shift entries still to be
                    // visited.
                    for (int i = array.length() - 1; i >= 0; i--) {
                        JSONObject object = array.optJSONObject(i);
                        long created_at = object.optLong("created_at");

                        // created_atより30日経過していたら破棄
                        if (created_at + 30 * 24 * 60 * 60 * 1000L <= time) {
                            Date date2 = new Date(created_at);
                            String date_text2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.JAPAN).format(date2);
                            Logger2.log(String.format("[ValdelixClickId] remove expired : %s = %s, %s = %s, %s = %s, %s = %s",
                                    "appli_id",
                                    object.optString("appli_id"),
                                    "click_id",
                                    object.optString("click_id"),
                                    "package_name",
                                    object.optString("package_name"),
                                    "created_at",
                                    date_text2));
                            array.remove(i);
                            written = true;
                        }
                    }
                    if (written) {
                        try {
                            // The pruned array is put back and marked modified; if the put fails,
                            // nothing is saved.
                            Logger2.clickIds.put("data", array);
                            modified = true;
                        } catch (JSONException e) {
                            modified = false;
                        }
                    } else {
                        modified = false;
                    }
                } else {
                    modified = false;
                }
                if (modified) {
                    Logger2.saveClickIds();
                }

                if (Logger2.clickIds != null) {
                    // The app context stored in SdkConfig is used to look up each package's
                    // install time.
                    Context ctx_apl = SdkConfig.appContext;
                    PackageManager pac_apl = ctx_apl.getPackageManager();

                    JSONArray array = Logger2.clickIds.optJSONArray("data");
                    // Second pass over the surviving entries: an entry is skipped when its package
                    // is not installed or its created_at is not earlier than the package's first
                    // install time.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.optJSONObject(i);
                        String package_name = object.optString("package_name");

                        String create_date_text = null;
                        PackageInfo info;
                        try {
                            info = pac_apl.getPackageInfo(package_name, 0);
                        } catch (PackageManager.NameNotFoundException exception) {
                            // 指定packageがインストールされていない
                            continue;
                        }

                        // インストール日時とjsonのcreated_atを比べて、インストール日時が大きかったらアプリを削除して再インストールしていると判断
                        if (object.optLong("created_at") < info.firstInstallTime) {
                            Date date = new Date(info.firstInstallTime);
                            // The first install time is formatted in the device's default locale
                            // and sent as the re-click date.
                            create_date_text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.getDefault()).format(date);
                        } else {
                            continue;
                        }

                        String appli_id = null;
                        String click_id = null;
                        try {
                            // Both click_id and appli_id must be present; getString throws for a
                            // missing key, which skips the entry.
                            click_id = object.getString("click_id");

                            appli_id = object.getString("appli_id");
                        } catch (JSONException exception) {
                            // click_idが取れない
                            continue;
                        }

                        SessionCallback callback = new SessionCallback(click_id, 0);

                        Logger2.log(String.format("[ValdelixClickId] click_id = %s, appli_id_to = %s, created_at = %s",
                                click_id, appli_id, create_date_text));

                        // 再クリックへ送信
                        UdidInitializer.initialize(new ClickCallback(OwnAdApi.session, click_id, appli_id, create_date_text, callback, 0));
                        // Stops after the first send, so each run re-sends at most one click id.
                        break;
                    }
                }
                break;
            }

            // Kind 1 success does nothing.
            case 1:
                break;
        }
    }

    @Override
    public final void onError(Throwable error) {
        // Errors are ignored for both kinds.
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
        }
    }

}
