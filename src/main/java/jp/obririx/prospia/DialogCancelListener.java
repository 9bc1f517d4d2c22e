/*
 * Sends a dialog cancel to one of the owner's stored button listeners, chosen by kind. Kinds 0 and
 * 1 treat the cancel as OK, with button 1, when cancelToOk is set, and otherwise as cancel, with
 * button 0. Kind 2 always treats it as cancel, and any other kind as OK on an input dialog state.
 * The owner must be a DialogRunnable whose dialogState has the type its kind expects.
 */
package jp.obririx.prospia;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Runnable owner;

    public DialogCancelListener(Runnable owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                if (((PlatformDialogManager) ((androidx.activity.DialogRunnable) owner).dialogState).cancelToOk) {
                    ((PlatformDialogManager) ((androidx.activity.DialogRunnable) owner).dialogState).okListener.onClick(dialogInterface, 1);
                } else {
                    ((PlatformDialogManager) ((androidx.activity.DialogRunnable) owner).dialogState).cancelListener.onClick(dialogInterface, 0);
                }
                return;
            case 1:
                if (((PlatformDialogManager) ((androidx.activity.DialogRunnable) owner).dialogState).cancelToOk) {
                    ((PlatformDialogManager) ((androidx.activity.DialogRunnable) owner).dialogState).okListener.onClick(dialogInterface, 1);
                } else {
                    ((PlatformDialogManager) ((androidx.activity.DialogRunnable) owner).dialogState).cancelListener.onClick(dialogInterface, 0);
                }
                return;
            case 2:
                ((PlatformDialogManager) ((androidx.activity.DialogRunnable) owner).dialogState).cancelListener.onClick(dialogInterface, 0);
                return;
            default:
                ((InputDialogState) ((androidx.activity.DialogRunnable) owner).dialogState).okListener.onClick(dialogInterface, 1);
                return;
        }

    }
}
