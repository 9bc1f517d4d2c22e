// Stand-in for androidx.core's font family resource entry (outside code, renamed).
package family;

public interface FamilyEntry {
}
