/*
 * Treats the back key in the input dialog as a negative answer by setting result 2 and clearing
 * pending; returning false leaves the key to the dialog's normal handling.
 */
package jp.obririx.prospia;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final InputDialogState state;

    public BackKeyListener(InputDialogState state) {
        this.state = state;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            state.result = 2;
            state.pending = false;
        }
        return false;
    }
}
