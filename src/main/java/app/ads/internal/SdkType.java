/*
 * Identifies each SDK variant by a network name and a package name. The network name is the prefix
 * of cache keys such as name_R7 and name_R9. SDK_UNKNOWN has an empty network name, so its key
 * would be just _R7.
 */
package app.ads.internal;

public enum SdkType {
    SDK_UNKNOWN("", "jp.valdelix.sdk"),
    SDK_REWARD("RewordNetwork", "jp.valdelix.sdk.reward"),
    SDK_RECOMMEND("RecommendNetwork", "jp.valdelix.sdk.recommend"),
    SDK_ANALYSIS("AnalysisNetwork", "jp.valdelix.sdk.analysis"),
    SDK_VALDELIX("ValdelixNetwork", "jp.valdelix.sdk.valdelix"),
    /**
     * Shares network name and package with SDK_VALDELIX, so their cache keys collide.
     */
    SDK_COOKIE("ValdelixNetwork", "jp.valdelix.sdk.valdelix");

    public final String networkName;
    public final String packageName;

    private SdkType(String networkName, String packageName) {
        this.networkName = networkName;
        this.packageName = packageName;
    }
}
