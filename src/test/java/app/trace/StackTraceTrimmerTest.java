/*
 * Checks StackTraceTrimmer on synthetic traces: a long trace is cut from the middle, and repeated
 * runs of frames are collapsed. Input that needs no change comes back as the same array instance.
 */
package app.trace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StackTraceTrimmerTest {
    /**
     * Builds one frame per character, with that character as the method name and a fixed class,
     * file and line, so two frames are equal exactly when their characters match.
     */
    private static StackTraceElement[] frames(String names) {
        StackTraceElement[] frames = new StackTraceElement[names.length()];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new StackTraceElement("C", String.valueOf(names.charAt(i)), "C.java", 1);
        }
        return frames;
    }

    @Test
    public void middleOutKeepsBothEndsWithinTheLimit() {
        StackTraceFilter trimmer = new StackTraceTrimmer(5, 0);
        StackTraceElement[] short_ = frames("abc");

        // With the (5, 0) trimmer, the ten frames a–j shrink to five: the first three and the last
        // two survive and d–h are dropped. A three-frame trace is already within the limit.
        assertArrayEquals(frames("abcij"), trimmer.filter(frames("abcdefghij")));
        assertSame(short_, trimmer.filter(short_));
    }

    @Test
    public void repeatedCyclesAreCutToTheLimit() {
        StackTraceFilter trimmer = new StackTraceTrimmer(2, 2);
        StackTraceElement[] distinct = frames("abcd");

        // With the (2, 2) trimmer, the pair bc appears three times in a row and is kept only
        // twice, so abcbcbcd becomes abcbcd. An array with no repeats is returned unchanged.
        assertArrayEquals(frames("abcbcd"), trimmer.filter(frames("abcbcbcd")));
        assertSame(distinct, trimmer.filter(distinct));
    }
}
