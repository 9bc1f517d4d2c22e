/*
 * Shortens stack traces in one of two ways, selected by mode. Mode 0 keeps the outermost frames up
 * to limit. Any other mode collapses back-to-back repeats of a frame cycle, keeping at most limit
 * copies in total. The default constructor uses limit 0 and mode 2, which takes the cycle branch.
 * With limit 0, no repeat copies are added and only each first occurrence survives.
 */
package app.trace;

import java.util.HashMap;

public final class StackTraceTrimmer
implements StackTraceFilter {
    public int limit;
    public final int mode;

    public StackTraceTrimmer() {
        this(0, 2);
    }

    public StackTraceTrimmer(int limit, int mode) {
        this.mode = mode;
        this.limit = limit;
    }

    @Override
    public final StackTraceElement[] filter(StackTraceElement[] elements) {
        switch (this.mode) {
            case 0: {
                // Keep the first and the last frames, at most limit in total.
                int limit = this.limit;
                // An array no longer than limit is returned as is, not copied.
                if (elements.length <= limit) return elements;
                // For example, limit 5 on 12 frames gives head 3 (frames 0–2) and tail 2 (frames
                // 10–11). An odd limit gives the extra frame to the head.
                int tail = limit / 2;
                int head = limit - tail;
                StackTraceElement[] trimmed = new StackTraceElement[limit];
                System.arraycopy(elements, 0, trimmed, 0, head);
                System.arraycopy(elements, elements.length - tail, trimmed, head, tail);
                return trimmed;
            }
            default: {
                // Collapse repeated cycles of frames, keeping at most limit copies of each cycle.
                int maxRepeats = this.limit;
                HashMap<StackTraceElement, Integer> lastIndex = new HashMap<>();
                StackTraceElement[] buffer = new StackTraceElement[elements.length];
                int count = 0;
                int repeats = 1;
                int next;
                // next is the last index consumed, and the loop resumes after it, so a matched
                // cycle is stepped over as a whole.
                for (int index = 0; index < elements.length; index = next + 1) {
                    StackTraceElement element = elements[index];
                    Integer previous = lastIndex.get(element);
                    boolean repeated = false;
                    if (previous != null) {
                        // A frame seen before at previous suggests a cycle of length index -
                        // previous. It counts as a repeat only if that many frames remain and they
                        // equal the frames starting at previous.
                        int cycle = index - previous;
                        if (index + cycle <= elements.length) {
                            repeated = true;
                            for (int offset = 0; offset < cycle; offset++) {
                                if (!elements[previous + offset].equals(elements[index + offset])) {
                                    repeated = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (repeated) {
                        int cycle = index - previous;
                        // For example, A B A B A B with limit 2: A and B are kept, the first
                        // repeat of A B is copied (repeats becomes 2), and the next is skipped,
                        // giving A B A B.
                        if (repeats < maxRepeats) {
                            System.arraycopy(elements, index, buffer, count, cycle);
                            count += cycle;
                            repeats++;
                        }
                        next = cycle - 1 + index;
                    } else {
                        buffer[count] = elements[index];
                        count++;
                        // A frame that is not repeated resets the count, so only back-to-back
                        // cycles are capped.
                        repeats = 1;
                        next = index;
                    }
                    // Only the first frame of a matched cycle updates its last index. The other
                    // frames in the cycle keep their earlier positions.
                    lastIndex.put(element, index);
                }
                StackTraceElement[] trimmed = new StackTraceElement[count];
                System.arraycopy(buffer, 0, trimmed, 0, count);
                // When nothing was removed, the input array itself is returned.
                return count < elements.length ? trimmed : elements;
            }
        }
    }
}
