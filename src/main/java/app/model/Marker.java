/*
 * Marker type with no state: the constructor takes an int and discards it.
 */
package app.model;

public final class Marker {

    public Marker(int value) {}

}
