/*
 * Clears the toast reference held by jni once the toast is hidden, so jni.mToast no longer points
 * at a toast that has gone.
 */
package jp.obririx.prospia;

import android.widget.Toast;

public final class ToastCallback extends Toast.Callback {
    public final BerettaJNI jni;

    public ToastCallback(BerettaJNI jni) {
        this.jni = jni;
    }

    @Override
    public void onToastHidden() {
        jni.mToast = null;
    }
}
