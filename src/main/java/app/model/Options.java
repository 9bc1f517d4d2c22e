/*
 * Immutable pair of flags, enabled and hidden, fixed at construction.
 */
package app.model;

public final class Options {
    /**
     * 有効・無効
     */
    public final boolean enabled;

    /**
     * 隠す・隠さない
     */
    public final boolean hidden;

    public Options(boolean enabled, boolean hidden) {
        this.enabled = enabled;
        this.hidden = hidden;
    }
}
