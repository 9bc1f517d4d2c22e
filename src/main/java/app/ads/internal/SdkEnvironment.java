package app.ads.internal;

/**
 * This enum class has values of SDK processing environment.
 */
public enum SdkEnvironment {
    /**
     * Ids match declaration order; the local entry is the only one using plain http.
     */
    RELEASE (0, "RELEASE", "https", "www.valdelix.jp"),
    STAGING (1, "STAGING", "https", "staging.internal.example"),
    DEVELOP (2, "DEVELOP", "https", "develop.internal.example"),
    SANDBOX (3, "SANDBOX", "https", "sandbox.valdelix.jp"),
    LOCALDOCK (4, "LOCALDOCK", "http", "127.0.0.1:20080");

    public final int id;
    /**
     * Holds the same text as the constant's name.
     */
    public final String name;
    public final String scheme;
    public final String host;

    private SdkEnvironment(int id, String name, String scheme, String host) {
        this.id = id;
        this.name = name;
        this.scheme = scheme;
        this.host = host;
    }

    /**
     * The host may carry a port, as LOCALDOCK's does. No trailing slash is added.
     */
    public final String getBaseUrl() {
        return scheme + "://" + host;
    }
}
