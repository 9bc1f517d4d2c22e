// Stand-in for Play services' GoogleApiAvailability (outside code, renamed): the error dialog that
// sends the user to install, update or enable Play services. Only what the project calls.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class GoogleApiAvailability {
    public static final GoogleApiAvailability d = new GoogleApiAvailability();

    /** The dialog for errorCode; its button starts the fix with requestCode. */
    public Dialog c(int errorCode, int requestCode, Activity activity, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setOnCancelListener(cancelListener);
        if (errorCode == 18) {
            return builder.setMessage("Google Play services is updating.").create();
        }
        Intent fix = errorCode == 3
                ? new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + GooglePlayServicesUtilLight.PACKAGE))
                : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GooglePlayServicesUtilLight.PACKAGE));
        return builder.setMessage("This app needs Google Play services (error " + errorCode + ").")
                .setPositiveButton(errorCode == 3 ? "Enable" : errorCode == 2 ? "Update" : "Get",
                        (dialog, which) -> activity.startActivityForResult(fix, requestCode))
                .create();
    }
}
