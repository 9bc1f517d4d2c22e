/*
 * A single-method interface whose get() returns an untyped Object.
 */
package app.compat;

public interface ValueProvider {
    Object get();
}
