// Stand-in for androidx.core's downloadable-font family entry (outside code, renamed): a font
// provider request, or a system font family of that name where the device has it.
package family;

import provider.ProviderRequest;

public final class ProviderEntry implements FamilyEntry {
    public final ProviderRequest request;
    /** 0 blocks the caller until the fetch ends (or times out), any other value reports later. */
    public final int fetchStrategy;
    /** Milliseconds; -1 fetches on the calling thread with no limit. */
    public final int timeout;
    public final String systemFontFamilyName;

    public ProviderEntry(ProviderRequest request, int fetchStrategy, int timeout, String systemFontFamilyName) {
        this.request = request;
        this.fetchStrategy = fetchStrategy;
        this.timeout = timeout;
        this.systemFontFamilyName = systemFontFamilyName;
    }
}
