package jp.obririx.prospia;

import android.content.DialogInterface;

/**
 * The platform dialog the engine asks for: title, message and one to three button labels. The
 * engine polls result: -1 while no button is chosen, else the chosen button's number (0-2).
 */
public final class PlatformDialogManager {
    /**
     * One dialog state, shared by the engine and the dialog's click listeners.
     */
    public static final PlatformDialogManager instance = new PlatformDialogManager();
    public String title;
    public String message;
    /**
     * Slots that are not given a label stay null.
     */
    public final String[] buttons = new String[3];
    // A cancel (back or outside touch) clicks the second button instead of the first.
    public boolean cancelToOk;
    /**
     * -1 means no choice yet; setResult stores the chosen button's number, 0 to 2.
     */
    public int result = -1;
    public DialogInterface.OnClickListener okListener;
    public DialogInterface.OnClickListener cancelListener;
    public DialogResultListener resultListener;

    public void setResult(int result) {
        this.result = result;
    }
}
