// Stand-in for androidx.core's FontRequest (outside code, renamed): a query to a font provider.
package provider;

/**
 * No certificates here, unlike androidx's FontRequest.
 */
public final class ProviderRequest {
    public final String providerAuthority;
    public final String providerPackage;
    public final String query;
    /** Identifies the request in the fetch caches. */
    public final String id;

    public ProviderRequest(String providerAuthority, String providerPackage, String query) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.id = providerAuthority + "-" + providerPackage + "-" + query;
    }
}
