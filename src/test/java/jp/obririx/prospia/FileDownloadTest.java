package jp.obririx.prospia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import engine.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {
    /**
     * One MiB, 2^20 bytes; the stop test expects the partial file to end exactly on this boundary.
     */
    private static final int MIB = 1048576;
    private StandInServer server;
    private BerettaJNI jni;
    private DownloadManager manager;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
        manager = jni.downloadManager;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Puts a file of n random bytes in the server's folder. */
    private byte[] serve(String name, int n) throws Exception {
        byte[] data = new byte[n];
        // Seeding Random with n makes the content repeatable for a given size, so the returned
        // array is exactly what the download must reproduce.
        new Random(n).nextBytes(data);
        Files.write(new File(server.files, name).toPath(), data);
        return data;
    }

    private String url(String name) {
        return server.baseUrl() + "/files/" + name;
    }

    private File local(String name) {
        // add and assertOnDisk both resolve names through here, so the path the manager writes and
        // the path the test reads always agree.
        return new File(jni.getFilesDir(), "downloads/" + name);
    }

    private void add(String url, String name, int size) {
        // Size 0 leaves the length for the manager to find, as the HEAD-sized cases show; a
        // positive size is what the list claims the server holds.
        jni.DownloadAddFile(url, local(name).getPath(), size);
    }

    private void await() throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s, idling the main looper each round so whatever
        // the manager posts there can clear running.
        for (int i = 0; i < 1000 && manager.running; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(manager.running);
    }

    private void run() throws Exception {
        jni.DownloadStart();
        await();
    }

    private void assertOnDisk(byte[] expected, String name) throws Exception {
        assertArrayEquals(expected, Files.readAllBytes(local(name).toPath()));
    }

    @Test
    public void filesInPartsAndSizedByHeadArriveWhole() throws Exception {
        byte[] big = serve("parts.bin", 2 * MIB + 12345);
        byte[] small = serve("head.bin", 70000);
        add(url("parts.bin"), "parts.bin", big.length);
        // Size 0, so this file's length comes from a HEAD request.
        add(url("head.bin"), "head.bin", 0);
        // a finished HTTP request in slot 0 no longer holds downloads back
        jni.HttpRequest(0, server.baseUrl() + "/echo", null, null);
        HttpRequestTest.await(0);
        run();
        assertEquals(0, manager.state);
        assertEquals(0, manager.result);
        assertOnDisk(big, "parts.bin");
        assertOnDisk(small, "head.bin");
        // totalBytes counts both files, including the HEAD-sized one: 2*1048576+12345 plus 70000
        // gives 2179497.
        assertEquals(big.length + small.length, manager.totalBytes);
        assertEquals(manager.totalBytes, manager.doneBytes);
    }

    @Test
    public void failuresGiveTheirCodesAndKeepThePartialFile() throws Exception {
        // With nothing queued the manager ends with result -100 and state 2, the state the
        // failures below also end in.
        run();
        assertEquals(-100, manager.result);
        assertEquals(2, manager.state);

        // the list expects a second part that the server lacks
        byte[] data = serve("short.bin", MIB);
        // MIB + 1000 claims 1048576 bytes in a first part plus 1000 in a second one.
        add(url("short.bin"), "short.bin", MIB + 1000);
        run();
        assertEquals(-108, manager.result);
        assertEquals(2, manager.state);
        // The first MiB that did arrive stays on disk after the failure.
        assertOnDisk(data, "short.bin");

        // a file sized by HEAD that the server lacks fails the list
        add(url("short.bin"), "whole.bin", MIB);
        add(url("none.bin"), "none.bin", 0);
        run();
        assertEquals(-108, manager.result);

        // the server's file is shorter than the list says
        serve("five.bin", 5000);
        add(url("five.bin"), "five.bin", 6000);
        run();
        assertEquals(-110, manager.result);
        // The 5000 bytes the server had are kept after failing with -110.
        assertEquals(5000, local("five.bin").length());
    }

    @Test
    public void stoppedDownloadResumesFromThePartialFile() throws Exception {
        byte[] data = serve("slow.bin", 2 * MIB + 5000);
        // The pause query slows this transfer; the resume at the second add drops it.
        add(url("slow.bin?pause=500"), "slow.bin", 0);
        jni.DownloadStart();
        // the looper is left alone until the first MiB is on disk, so the stop lands after it
        for (int i = 0; i < 500 && local("slow.bin").length() < MIB; i++) {
            Thread.sleep(10);
        }
        jni.DownloadStop();
        await();
        // State 1 marks a stopped list, apart from 2 for a failed one.
        assertEquals(1, manager.state);
        assertEquals(MIB, local("slow.bin").length());

        // Queuing the same local name again resumes from the 1048576 bytes already there, and the
        // full compare shows the rest is appended correctly.
        add(url("slow.bin"), "slow.bin", 0);
        run();
        assertEquals(0, manager.state);
        assertOnDisk(data, "slow.bin");
        assertEquals(manager.totalBytes, manager.doneBytes);
    }

    @Test
    public void localFileLongerThanExpectedIsFetchedAgain() throws Exception {
        byte[] data = serve("long.bin", 5000);
        local("long.bin").getParentFile().mkdirs();
        // A zero-filled 9000-byte file, longer than the 5000 bytes the list expects, so it cannot
        // be resumed from.
        Files.write(local("long.bin").toPath(), new byte[9000]);
        add(url("long.bin"), "long.bin", data.length);
        run();
        assertEquals(0, manager.state);
        assertOnDisk(data, "long.bin");
    }
}
