package app.ads.internal;

/**
 * The ad models the SDK asks the server for. id is the number sent as ad_model (2, 3, 5) and that
 * keys the cached ad status.
 */
public enum AdFormat {
    AREA_RECTANGLE(2, "AreaRectangle"),
    LIST(3, "List"),
    INTERSTITIAL(5, "Interstitial");

    public final int id;
    private final String label;

    AdFormat(int id, String label) {
        this.id = id;
        this.label = label;
    }

    /** The ad_model request parameter. */
    public final String getName() {
        // Returns the id, not the label: INTERSTITIAL gives "5".
        return String.valueOf(id);
    }

    public final String label() {
        return label;
    }
}
