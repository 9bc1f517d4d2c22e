/*
 * Responds to every system UI visibility change, whatever the flags, by calling
 * jni.delayedUIModification with 200.
 */
package jp.obririx.prospia;

import android.view.View;

public final class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final BerettaJNI jni;

    public UiVisibilityListener(BerettaJNI jni) {
        this.jni = jni;
    }

    @Override
    public void onSystemUiVisibilityChange(int flags) {
        jni.delayedUIModification(200);
    }
}
