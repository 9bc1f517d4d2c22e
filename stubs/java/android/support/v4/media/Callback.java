// Stand-in for an outside library's callback type (renamed) that ValdelixUtils only checks for null.
package android.support.v4.media;

public interface Callback {
}
