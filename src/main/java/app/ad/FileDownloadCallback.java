package app.ad;

import android.text.TextUtils;
import app.ads.internal.AdFormat;
import app.ads.internal.Position;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import logging.Logger2;
import app.storage.AdIdState;
import app.storage.CacheFileManager;
import app.storage.DownloadListener;
import ads.session.JsonCallback;

import java.util.HashMap;

public final class FileDownloadCallback implements DownloadListener {
    public final String adUrl;

    public final Logger2 logger;
    public final HashMap params;
    public final JsonCallback callback;
    public final Position position;
    /**
     * Path given at construction; onDownloaded passes this, not its own localPath argument, to the
     * template and the display data.
     */
    public final String localPath;
    /**
     * Position in RecommendAdManager.selectedAdsType5 and selectedSpecsType5 for this download.
     */
    public final int index;

    public FileDownloadCallback(final String adUrl, final Position position, final String localPath, final Logger2 logger, final HashMap params, final ResponseHandler callback, final int index) {
        this.adUrl = adUrl;
        this.position = position;
        this.localPath = localPath;
        this.logger = logger;
        this.params = params;
        this.callback = callback;
        this.index = index;
    }

    @Override
    public final void onError(final String url, final Exception e) {
        android.support.v4.media.ValdelixUtils.logMessage("getFile Failed : " , url);
        this.logger.onSuccess("");
    }

    @Override
    public final void onDownloaded(String url, final String localPath) {
        String pos = this.localPath;
        Logger2.log("getFile OK URL : " + url);
        Logger2.log("getFile OK LOCAL : " + localPath);
        boolean reported = false;
        try {
            String templateFile = RecommendAdManager.findTemplateFile(5);
            RecommendAdManager.writeTemplateFile(
                    templateFile,
                    adUrl,
                    position,
                    AdFormat.INTERSTITIAL.id,
                    pos
            );
            url = "file://" + CacheFileManager.cacheDir + "/_" + templateFile;
            reported = true;
            this.logger.onSuccess(url);


            SdkType sdk = SdkType.SDK_RECOMMEND;
            // Posts on the SDK_RECOMMEND channel to buildUrl(28) when ad tracking is not limited
            // and SdkConfig.lastResult is non-empty, else to buildUrl(29).
            androidx.activity.result.g_2.forSdk(sdk).post(
                    !AdIdState.isAdTrackingLimited() && !TextUtils.isEmpty(SdkConfig.lastResult)
                            ? android.support.v4.media.ValdelixUtils.buildUrl(28)
                            : android.support.v4.media.ValdelixUtils.buildUrl(29),
                    this.params, this.callback);

            // An index outside the selected lists throws here and lands in the catch below, after
            // the URL has already been reported.
            RecommendAdManager.sendInterstitialDisplayData(pos, RecommendAdManager.selectedAdsType5.get(index), RecommendAdManager.selectedSpecsType5.get(index));
            RecommendAdManager.saveLotteryData();
        } catch (Exception e) {
            // A failure before the result is set reports it failed, as onError does; after it,
            // the result set above stays as is.
            android.support.v4.media.ValdelixUtils.logMessage("getFile Failed : " , url);
            if (!reported) {
                this.logger.onSuccess("");
            }
        }
    }


}
