/*
 * Checks InstallationStore's lock and its per-key JSON state. An entry written for key k1 is read
 * back field by field, while a key with no file reads as a fresh entry. The lock can be taken
 * again once released.
 */
package app.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;

import local.InstallationEntry;
import local.InstallationStatus;
import platform.InstallationConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallationStoreTest {
    @Test
    public void stateWrittenUnderTheLockIsReadBackFromTheKeysFile() {
        Context context = RuntimeEnvironment.getApplication();
        // The returned store holds the lock until releaseLock; everything up to the release runs
        // while it is held.
        InstallationStore lock = InstallationStore.acquireLock(context);
        assertNotNull(lock);
        // While held, another taker is refused.
        assertNull(InstallationStore.acquireLock(context));

        // The expiry is 604800 seconds, which is seven days after the token's creation time.
        new InstallationStore(new InstallationConfig(context, "k1")).writeState(new InstallationEntry(
                "fid-1", InstallationStatus.REGISTERED, "auth-1", "refresh-1", 1700000000L, 604800L, null));
        InstallationEntry read = new InstallationStore(new InstallationConfig(context, "k1")).readState();
        InstallationEntry other = new InstallationStore(new InstallationConfig(context, "k2")).readState();
        // The lock is released only after both reads, so the write and the reads all happen under
        // it.
        lock.releaseLock();

        // Each key has its own file in the app's files directory, named with the key between
        // PersistedInstallation and .json.
        assertTrue(new File(context.getFilesDir(), "PersistedInstallation.k1.json").isFile());
        assertEquals("fid-1", read.firebaseInstallationId);
        assertEquals(InstallationStatus.REGISTERED, read.registrationStatus);
        assertEquals("auth-1", read.authToken);
        assertEquals("refresh-1", read.refreshToken);
        assertEquals(1700000000L, read.tokenCreationEpochInSecs);
        assertEquals(604800L, read.expiresInSecs);
        assertNull(read.fisError);
        // Another key has no file yet: a fresh entry.
        assertNull(other.firebaseInstallationId);
        assertEquals(InstallationStatus.ATTEMPT_MIGRATION, other.registrationStatus);

        InstallationStore again = InstallationStore.acquireLock(context);
        assertNotNull(again);
        again.releaseLock();
    }
}
