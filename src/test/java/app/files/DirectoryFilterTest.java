/*
 * Checks that a DirectoryFilter built with a folder name makes listFiles return only
 * subdirectories other than that one.
 */
package app.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class DirectoryFilterTest {
    @Test
    public void onlyOtherFoldersAreAccepted() throws Exception {
        File root = Files.createTempDirectory("dirs").toFile();
        assertTrue(new File(root, "keep").mkdir());
        assertTrue(new File(root, "skip").mkdir());
        assertTrue(new File(root, "file.txt").createNewFile());

        // Of keep, skip and file.txt, the plain file and the excluded folder are dropped, leaving
        // only keep.
        File[] found = root.listFiles(new DirectoryFilter("skip"));

        assertArrayEquals(new File[]{new File(root, "keep")}, found);
    }
}
