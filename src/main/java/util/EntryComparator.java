package util;

import java.util.Comparator;
import java.util.Map;

/** Orders Map.Entry<String, String> by key, as the signed parameter string needs. */
public final class EntryComparator implements Comparator<Map.Entry<String, String>> {
    public final int kind;

    public EntryComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
        // Plain String.compareTo, so keys sort by UTF-16 code unit: "Z" comes before "a". A null
        // key throws NullPointerException.
        return a.getKey().compareTo(b.getKey());
    }
}
