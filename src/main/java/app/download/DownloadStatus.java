package app.download;

/**
 * Int-ordinal status helper (an enum turned into ints): the ordinals 1..n, and the names of a
 * resource file's download states (TextTriple.count).
 */
public abstract class DownloadStatus {
    /**
     * createValues(3) gives {1, 2, 3}, so 0 is never an ordinal.
     */
    public static int[] createValues(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static String nameOf(int status) {
        switch (status) {
            case 1:
                return "WAITING";
            case 2:
                return "DOWNLOADING";
            case 3:
                return "DOWNLOADED";
            default:
                // Any other status, 0 included, gives the string "null", not a null reference.
                return "null";
        }
    }
}
