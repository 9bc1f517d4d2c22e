/*
 * Tests ModelBuilder, which builds either an AppInfo or a ProcessInfo from one set of fields, each
 * named for the property it fills in each report, such as gmpAppIdOrPid. They also test
 * FilesPayload's value equality and text form. Missing required fields are gathered into one
 * IllegalStateException message instead of failing on the first.
 */
package app.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.support.v4.media.ModelBuilder;

import java.util.Arrays;

import org.junit.Test;

public class ReportModelTest {
    private static AppInfo appInfo() {
        // The first six values reappear on the built AppInfo in order, from sdkVersion to
        // displayVersion.
        return new AppInfo("18.6.0", "1:123:android:abc", 4, "uuid-1", "42", "1.2.0", null, null);
    }

    @Test
    public void reportIsBuiltAndMissingFieldsAreListedTogether() {
        // Loading an AppInfo into a builder and building again gives back the same values.
        AppInfo built = new ModelBuilder(appInfo()).buildAppInfo();
        assertEquals("18.6.0", built.sdkVersion);
        assertEquals("1:123:android:abc", built.gmpAppId);
        assertEquals(Integer.valueOf(4), built.platform);
        assertEquals("uuid-1", built.installationUuid);
        assertEquals("42", built.buildVersion);
        assertEquals("1.2.0", built.displayVersion);
        assertNull(built.timestamp);

        ModelBuilder partial = new ModelBuilder(appInfo());
        partial.gmpAppIdOrPid = null;
        partial.platformOrReasonCode = null;
        IllegalStateException missing = assertThrows(IllegalStateException.class, partial::buildAppInfo);
        // Missing names follow a fixed prefix, separated by spaces and in field order: gmpAppId,
        // then platform.
        assertEquals("Missing required properties: gmpAppId platform", missing.getMessage());
    }

    @Test
    public void exitInfoIsBuiltAndNeedsItsTimestamp() {
        ModelBuilder exit = new ModelBuilder(appInfo());
        // Each shared field is read as its second meaning here, for example gmpAppIdOrPid as pid
        // and platformOrReasonCode as reasonCode.
        exit.gmpAppIdOrPid = 1234;
        exit.sdkVersionOrProcessName = "jp.obririx.prospia";
        exit.platformOrReasonCode = 6;
        exit.installationUuidOrImportance = 100;
        exit.buildVersionOrPss = 2048L;
        exit.displayVersionOrRss = 4096L;
        exit.timestamp = 1700000000000L;
        exit.extra = "trace.txt";
        ProcessInfo info = exit.buildProcessInfo();
        assertEquals(Integer.valueOf(1234), info.pid);
        assertEquals("jp.obririx.prospia", info.processName);
        assertEquals(Integer.valueOf(6), info.reasonCode);
        assertEquals(Integer.valueOf(100), info.importance);
        assertEquals(Long.valueOf(2048L), info.pss);
        assertEquals(Long.valueOf(4096L), info.rss);
        assertEquals(Long.valueOf(1700000000000L), info.timestamp);
        assertEquals("trace.txt", info.traceFile);

        exit.timestamp = null;
        // With every other field set, timestamp is the only one named.
        IllegalStateException missing = assertThrows(IllegalStateException.class, exit::buildProcessInfo);
        assertEquals("Missing required properties: timestamp", missing.getMessage());
    }

    @Test
    public void filesPayloadsAreEqualByFilesAndOrgId() {
        FilesPayload payload = new FilesPayload(new FileList(Arrays.asList("a.log", "b.log")), "org-1");
        FilesPayload same = new FilesPayload(new FileList(Arrays.asList("a.log", "b.log")), "org-1");
        FilesPayload noOrg = new FilesPayload(new FileList(Arrays.asList("a.log", "b.log")), null);

        // Equal file lists and orgIds give equal objects with equal hash codes.
        assertEquals(payload, same);
        assertEquals(payload.hashCode(), same.hashCode());
        assertNotEquals(payload, new FilesPayload(new FileList(Arrays.asList("a.log")), "org-1"));
        assertNotEquals(payload, new FilesPayload(new FileList(Arrays.asList("a.log", "b.log")), "org-2"));
        // A null orgId differs from a set one whichever side the comparison starts from, yet two
        // null orgIds compare equal.
        assertNotEquals(payload, noOrg);
        assertNotEquals(noOrg, payload);
        // An object of another Payload type is not equal even with no fields to compare.
        assertNotEquals(payload, new Payload() {});
        assertEquals(noOrg, new FilesPayload(new FileList(Arrays.asList("a.log", "b.log")), null));
        // The text lists the files in order, followed by the orgId.
        assertEquals("FilesPayload{files=[a.log, b.log], orgId=org-1}", payload.toString());
    }
}
