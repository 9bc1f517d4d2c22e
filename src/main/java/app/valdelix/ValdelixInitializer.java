package app.valdelix;

import android.content.Context;

import java.util.ArrayList;

import ad.AdSession;
import app.ads.internal.SdkEnvironment;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.install.InstallationStore;
import app.recommend.RecommendBase;
import app.storage.AdIdState;
import app.storage.PrefsCrypto;
import logging.Logger2;
import settings.AppSettings;

/**
 * The SDK's init, one step at a time; InitCallback starts the next: 1 the core (udid, environment,
 * app settings through InstallationStore's steps), 2 analysis, 3 recommend, 4 reward.
 */
public final class ValdelixInitializer {
    public static boolean initializing;

    public Context context;
    public String appliId;
    public SdkEnvironment environment;
    public Logger2 callback;

    public final void startStep(int step) {
        switch (step) {
            case 1:
                initializing = true;
                // The application context is kept instead of the caller's, so the static field
                // does not hold an Activity.
                SdkConfig.appContext = context.getApplicationContext();
                SdkConfig.sdkName = appliId;
                SdkConfig.environment = environment;
                // the udid step waits for this check of the advertising id
                AdIdState.checkPlayService(SdkConfig.appContext);
                new InstallationStore(environment, new InitCallback(this, 0)).runStep(1);
                break;
            case 2:
                // analysis needs only the udid, which the core step has
                Logger2.log("########## analysis initialize finished. ##########");
                // Calling onSuccess directly moves on to the next step without any network call.
                new InitCallback(this, 1).onSuccess(SdkConfig.lastResult);
                break;
            case 3:
                RecommendBase.core.initializeRecommend(new InitCallback(this, 2));
                break;
            // Any step above 3 runs the reward step.
            default: {
                InitCallback done = new InitCallback(this, 3);
                String usable = AppSettings.getValue(SdkType.SDK_REWARD, PrefsCrypto.sha256Hex("RewardUseFlg"));
                // Same test as AdSession.shouldCheckSession: null or "0" means reward is off.
                if (usable == null || usable.equals("0")) {
                    // reward not in use for this app
                    done.onSuccess(SdkConfig.lastResult);
                } else {
                    // The empty list registers the install with no app ids.
                    new AdSession(1).reloadAds(new ArrayList(), done);
                }
                break;
            }
        }
    }
}
