/*
 * Writes the pressed button into the shared InputDialogState. Action 0 sets result 2, and any
 * other action copies the field's text into state.text and sets result 1; both clear pending.
 */
package jp.obririx.prospia;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int action;public final InputDialogState state;

    public DialogButtonListener(InputDialogState state,int action) {
        this.action = action;
        this.state = state;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        switch(action){
            case 0:
                state.result=2;
                state.pending=false;
                break;
            default:
                state.text = state.inputField.getText().toString();
                state.result=1;
                state.pending=false;
                break;
        }
    }
}
