/*
 * Immutable record of one request entry, with names, link, texts, icon, kind and an int priority,
 * all set once.
 */
package app.model;

import common.DefaultKind;
import common.Kind;

public final class RequestInfo {
    public final int priority;
    public final String appName;
    public final String description;
    public final String iconUrl;
    public final String packageName;
    public final String label;
    public final String title;
    public final String url;
    public final Kind kind;

    /**
     * The arguments come in a different order from the field declarations, so positional callers
     * must follow this signature. A DefaultKind is accepted here and stored in the wider Kind
     * field.
     */
    public RequestInfo(String appName, String packageName, String url, String title, DefaultKind kind, String label, String iconUrl, String description, int priority) {
        this.appName = appName;
        this.packageName = packageName;
        this.url = url;
        this.title = title;
        this.kind = kind;
        this.label = label;
        this.iconUrl = iconUrl;
        this.description = description;
        this.priority = priority;
    }
}
