/*
 * When the input dialog appears, asks the input method to show the keyboard for its field. It also
 * sets the negative button's initial enabled state from the preset text, as TextLimitWatcher does
 * later on each edit.
 */
package jp.obririx.prospia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final InputDialogState state;

    public DialogShowListener(InputDialogState state) {
        this.state = state;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        InputMethodManager imm  = (InputMethodManager) (state.jni.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.showSoftInput(state.inputField, 0);
        final AlertDialog dialog=state.dialog;
        final Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negative != null) {
            // Only the length bounds are checked here. With minLength 1 and no preset text the
            // length is 0, so the button starts disabled.
            final int length = state.text!= null ? state.text.length() : 0;
            negative.setEnabled(length >= state.minLength && length<=state.maxLength);
        }
    }
}
