/*
 * Holds the fields for one of two record shapes, app info or process info, in eight shared public
 * slots, and builds either record after checking that its required slots are filled. The
 * constructor copies an existing AppInfo into the slots. Callers may then reassign the public
 * fields directly before calling one of the two build methods. Each slot's double name gives its
 * meaning under each shape, and the build method chosen decides which casts apply.
 */
package android.support.v4.media;

import app.install.AppInfoBase;
import app.install.AppInfo;
import app.install.ExtraInfo;
import app.install.ProcessInfo;
import app.install.Timestamp;

public final class ModelBuilder {
    public String sdkVersionOrProcessName;
    public Object gmpAppIdOrPid;
    public Object platformOrReasonCode;
    public Object installationUuidOrImportance;
    public Object buildVersionOrPss;
    public Comparable displayVersionOrRss;
    public Object timestamp;
    public Object extra;

    public ModelBuilder(AppInfoBase base) {
        // The cast throws ClassCastException when base is any other AppInfoBase subtype, so only
        // an AppInfo can seed the builder.
        AppInfo appInfo = (AppInfo)base;
        sdkVersionOrProcessName = appInfo.sdkVersion;
        gmpAppIdOrPid = appInfo.gmpAppId;
        platformOrReasonCode = appInfo.platform;
        installationUuidOrImportance = appInfo.installationUuid;
        buildVersionOrPss = appInfo.buildVersion;
        displayVersionOrRss = appInfo.displayVersion;
        timestamp = appInfo.timestamp;
        extra = appInfo.extraInfo;
    }

    public final AppInfo buildAppInfo() {
        // Each null required slot appends its name with a leading space. With sdkVersion and
        // platform unset, the error reads "Missing required properties: sdkVersion platform".
        String missing = "";
        if (sdkVersionOrProcessName == null) {
            missing = " sdkVersion";
        }

        // The cast runs before the null test, so a slot holding a value of the wrong type throws
        // ClassCastException instead of being listed as missing.
        if ((String) gmpAppIdOrPid == null) {
            missing = missing.concat(" gmpAppId");
        }

        if ((Integer) platformOrReasonCode == null) {
            missing = ValdelixUtils.concatTwoStrings(missing, " platform");
        }

        if ((String) installationUuidOrImportance == null) {
            missing = ValdelixUtils.concatTwoStrings(missing, " installationUuid");
        }

        if ((String) buildVersionOrPss == null) {
            missing = ValdelixUtils.concatTwoStrings(missing, " buildVersion");
        }

        if ((String) displayVersionOrRss == null) {
            missing = ValdelixUtils.concatTwoStrings(missing, " displayVersion");
        }

        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        } else {
            // timestamp and extra are not checked, so either may be null in the returned AppInfo.
            String sdkVersion = sdkVersionOrProcessName;
            String gmpAppId = (String) gmpAppIdOrPid;
            Integer platform = (Integer) platformOrReasonCode;
            String installationUuid = (String) installationUuidOrImportance;
            String buildVersion = (String) buildVersionOrPss;
            String displayVersion = (String) displayVersionOrRss;
            Timestamp appTimestamp = (Timestamp) timestamp;
            ExtraInfo extraInfo = (ExtraInfo) extra;
            return new AppInfo(sdkVersion, gmpAppId, platform, installationUuid, buildVersion, displayVersion, appTimestamp, extraInfo);
        }
    }

    public final ProcessInfo buildProcessInfo() {
        String missing = "";
        // Here seven slots are required, timestamp included, and the casts need them to hold
        // Integer, String, Integer, Integer, Long, Long and Long in the order checked.
        if ((Integer) gmpAppIdOrPid == null) {
            missing = " pid";
        }

        if (sdkVersionOrProcessName == null) {
            missing = missing.concat(" processName");
        }

        if ((Integer) platformOrReasonCode == null) {
            missing = ValdelixUtils.concatTwoStrings(missing, " reasonCode");
        }

        if ((Integer) installationUuidOrImportance == null) {
            missing = ValdelixUtils.concatTwoStrings(missing, " importance");
        }

        if ((Long) buildVersionOrPss == null) {
            missing = ValdelixUtils.concatTwoStrings(missing, " pss");
        }

        if ((Long) displayVersionOrRss == null) {
            missing = ValdelixUtils.concatTwoStrings(missing, " rss");
        }

        if ((Long) timestamp == null) {
            missing = ValdelixUtils.concatTwoStrings(missing, " timestamp");
        }

        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        } else {
            Integer pid = (Integer) gmpAppIdOrPid;
            String processName = sdkVersionOrProcessName;
            Integer reasonCode = (Integer) platformOrReasonCode;
            Integer importance = (Integer) installationUuidOrImportance;
            Long pss = (Long) buildVersionOrPss;
            Long rss = (Long) displayVersionOrRss;
            Long processTimestamp = (Long) timestamp;
            // extra is optional for this shape and must be a String or null, or the cast throws
            // ClassCastException.
            String extraText = (String) extra;
            return new ProcessInfo(pid, processName, reasonCode, importance, pss, rss, processTimestamp, extraText);
        }
    }
}
