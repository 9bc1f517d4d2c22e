/*
 * Three vertical placements, each carrying an int value from 0 to 2.
 */
package app.ads.internal;

public enum Position {
    MIDDLE(0),
    TOP(1),
    BOTTOM(2);
    public final int value;
    Position(int value) {
        this.value = value;
    }
}
