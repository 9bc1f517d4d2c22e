package jp.valdelix.sdk.common;

/** An error of the Valdelix SDK. */
public class ValdelixException extends Exception {
    public ValdelixException(String message) {
        super(message);
    }
}
