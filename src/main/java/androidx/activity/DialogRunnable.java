package androidx.activity;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

import jp.obririx.prospia.BerettaJNI;
import jp.obririx.prospia.DialogCancelListener;
import jp.obririx.prospia.DialogClickListener;
import jp.obririx.prospia.InputDialogState;
import jp.obririx.prospia.PlatformDialogManager;

/**
 * Builds and shows the game's dialogs on the UI thread. Kind 0 is the text-input dialog of the
 * InputDialogState in dialogState; kind 1 is the platform dialog of the PlatformDialogManager in
 * dialogState.
 */
public final class DialogRunnable implements Runnable {
    public final int kind;
    public final Object dialogState;

    public DialogRunnable(Object dialogState, int kind) {
        this.dialogState = dialogState;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                InputDialogState state = (InputDialogState) dialogState;
                EditText field = new EditText(state.jni);
                field.setFilters(new InputFilter[]{state.inputFilter});
                field.setInputType(state.inputType);
                field.setText(state.text);
                // Kept in the state so the listeners can read the field's text later.
                state.inputField = field;
                // TextLimitWatcher and DialogShowListener gate the negative button, so it is OK.
                AlertDialog.Builder builder = new AlertDialog.Builder(state.jni);
                builder.setTitle(state.label);
                builder.setMessage(state.message);
                builder.setView(field);
                builder.setNegativeButton("OK", state.okListener);
                builder.setPositiveButton("キャンセル", state.cancelListener);
                builder.setOnKeyListener(state.keyListener);
                // Touching outside confirms (DialogCancelListener); back has answered before its cancel.
                DialogCancelListener cancel = new DialogCancelListener(this, 3);
                // The cancel listener runs only while the dialog is still pending, so a cancel
                // after an answer is ignored.
                builder.setOnCancelListener(dialog -> { if (state.pending) cancel.onCancel(dialog); });
                state.dialog = builder.create();
                // Set on the created dialog because AlertDialog.Builder has no show-listener
                // setter.
                state.dialog.setOnShowListener(state.showListener);
                // Added after setText, so the initial text does not trigger the watcher.
                field.addTextChangedListener(state.watcher);
                state.dialog.show();
                return;
            }
            default: {
                // Button n reports result n: the first is cancel (negative), the second OK
                // (positive), a third is neutral. Kinds 0-2 serve three buttons, 3-4 two, 5 one.
                PlatformDialogManager manager = (PlatformDialogManager) dialogState;
                String[] labels = manager.buttons;
                // Labels after the first null are ignored: {"A", null, "C"} gives one button.
                int count = labels[1] == null ? 1 : labels[2] == null ? 2 : 3;
                // Three buttons report 0, 1 and neutral 2; two report 3 and 4; one reports 5.
                int first = count == 3 ? 0 : count == 2 ? 3 : 5;
                AlertDialog.Builder builder = new AlertDialog.Builder(BerettaJNI.get());
                builder.setTitle(manager.title);
                builder.setMessage(manager.message);
                manager.cancelListener = new DialogClickListener(this, first);
                manager.okListener = count > 1 ? new DialogClickListener(this, first + 1) : null;
                builder.setNegativeButton(labels[0], manager.cancelListener);
                if (count > 1) {
                    builder.setPositiveButton(labels[1], manager.okListener);
                }
                if (count > 2) {
                    builder.setNeutralButton(labels[2], new DialogClickListener(this, 2));
                }
                // Cancelling reports 3 - count: 0 with three buttons, 1 with two, 2 with one.
                builder.setOnCancelListener(new DialogCancelListener(this, 3 - count));
                builder.create().show();
                return;
            }
        }
    }
}
