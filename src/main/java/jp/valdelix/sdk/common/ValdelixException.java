package jp.valdelix.sdk.common;

import android.support.v4.media.ValdelixUtils;

/** An error of the Valdelix SDK. */
public class ValdelixException extends Exception {
    // The server error number; a plain message counts as the generic unexpected error (ordinal 1).
    public final int number;

    public ValdelixException(String message) {
        super(message);
        // Always the number of ordinal 1, whatever the message says.
        this.number = ValdelixUtils.getErrorCodeNumber(1);
    }

    /** An error by its ordinal (1 to 33): number and message from ValdelixUtils' tables. */
    public ValdelixException(int errorCode) {
        super(ValdelixUtils.getErrorMessage(errorCode));
        // Message and number come from the same ordinal, so they always match.
        this.number = ValdelixUtils.getErrorCodeNumber(errorCode);
    }
}
