// Stand-in for androidx.core's font family of bundled font files (outside code, renamed).
package family;

public final class FilesEntry implements FamilyEntry {
    public final FontFile[] entries;

    public FilesEntry(FontFile... entries) {
        this.entries = entries;
    }

    /** One font file of the family: a font resource with its weight and slant. */
    public static final class FontFile {
        public final int resourceId;
        public final int weight;
        public final boolean italic;

        public FontFile(int resourceId, int weight, boolean italic) {
            this.resourceId = resourceId;
            this.weight = weight;
            this.italic = italic;
        }
    }
}
