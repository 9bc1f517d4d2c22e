package dialog;

import jp.obririx.prospia.DialogResultListener;

/**
 * Receives the platform dialog's result: the number of the chosen button.
 */
public interface DialogResultHandler extends DialogResultListener {
    /**
     * result is a button number set up by DialogRunnable, 0 to 5.
     */
    void onResult(int result);
}
