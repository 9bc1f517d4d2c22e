// Stand-in for an outside library's callback type (renamed) that ValdelixUtils only checks for null.
package w4;

public interface Callback {
}
