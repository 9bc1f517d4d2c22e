// Stand-in for Firebase Crashlytics' report model (outside code, renamed): the crash report's values.
package app.install;

public final class AppInfo extends AppInfoBase {
    public final String sdkVersion;
    public final String gmpAppId;
    public final Integer platform;
    public final String installationUuid;
    public final String buildVersion;
    public final String displayVersion;
    public final Timestamp timestamp;
    public final ExtraInfo extraInfo;

    public AppInfo(String sdkVersion, String gmpAppId, Integer platform, String installationUuid,
                   String buildVersion, String displayVersion, Timestamp timestamp, ExtraInfo extraInfo) {
        this.sdkVersion = sdkVersion;
        this.gmpAppId = gmpAppId;
        this.platform = platform;
        this.installationUuid = installationUuid;
        this.buildVersion = buildVersion;
        this.displayVersion = displayVersion;
        this.timestamp = timestamp;
        this.extraInfo = extraInfo;
    }
}
