/*
 * Click listener that stores a fixed result code on the owner's PlatformDialogManager and passes
 * the same code to its result listener when one is set. The kind picks the code: 0 and 3 give 0, 1
 * and 4 give 1, 2 gives 2, and any other kind gives 0. The button index Android passes is ignored,
 * so each button needs its own listener of the right kind.
 */
package jp.obririx.prospia;

import android.content.DialogInterface;

import dialog.DialogResultHandler;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final androidx.activity.DialogRunnable owner;

    public DialogClickListener(androidx.activity.DialogRunnable owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int button) {
        switch (kind) {
            case 0: {
                ((PlatformDialogManager) owner.dialogState).setResult(0);
                DialogResultListener listener = ((PlatformDialogManager) owner.dialogState).resultListener;
                if (listener != null) {
                    ((DialogResultHandler) listener).onResult(0);
                }
                return;
            }
            case 1: {
                ((PlatformDialogManager) owner.dialogState).setResult(1);
                DialogResultListener listener = ((PlatformDialogManager) owner.dialogState).resultListener;
                if (listener != null) {
                    ((DialogResultHandler) listener).onResult(1);
                }
                return;
            }
            case 2: {
                ((PlatformDialogManager) owner.dialogState).setResult(2);
                DialogResultListener listener = ((PlatformDialogManager) owner.dialogState).resultListener;
                if (listener != null) {
                    ((DialogResultHandler) listener).onResult(2);
                }
                return;
            }
            case 3: {
                ((PlatformDialogManager) owner.dialogState).setResult(0);
                DialogResultListener listener = ((PlatformDialogManager) owner.dialogState).resultListener;
                if (listener != null) {
                    ((DialogResultHandler) listener).onResult(0);
                }
                return;
            }
            case 4: {
                ((PlatformDialogManager) owner.dialogState).setResult(1);
                DialogResultListener listener = ((PlatformDialogManager) owner.dialogState).resultListener;
                if (listener != null) {
                    ((DialogResultHandler) listener).onResult(1);
                }
                return;
            }
            // Kinds not listed behave like kind 0.
            default: {
                ((PlatformDialogManager) owner.dialogState).setResult(0);
                DialogResultListener listener = ((PlatformDialogManager) owner.dialogState).resultListener;
                if (listener != null) {
                    ((DialogResultHandler) listener).onResult(0);
                }
                return;
            }
        }
    }
}
