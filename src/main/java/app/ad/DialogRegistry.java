/*
 * Keeps a static registry of ad views grouped in stacks by SDK type, flattens them on request, and
 * closes the last full-screen view found.
 */
package app.ad;

import android.os.Handler;
import android.os.Looper;

import app.ads.internal.DeferredTask;
import app.ads.internal.SdkType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Stack;

public abstract class DialogRegistry {

    public static final HashMap<SdkType, Stack<AdViewCore>> dialogStacks =
            new HashMap<SdkType, Stack<AdViewCore>>();

    public static void dismissTopDialog() {
        ArrayList<AdViewCore> list = getAllDialogs();
        // From the end: each stack lists its views bottom first, so the last one is the top.
        for (int i = list.size() - 1; i >= 0; i--) {
            AdViewCore dialog = list.get(i);
            if (dialog.fullScreen) {
                new Handler(Looper.getMainLooper()).post(
                        new DeferredTask(dialog, 1));
                break;
            }
        }
    }

    public static ArrayList<AdViewCore> getAllDialogs() {
        ArrayList<AdViewCore> list = new ArrayList<AdViewCore>();
        Collection<Stack<AdViewCore>> values = dialogStacks.values();
        for (Stack<AdViewCore> value : values) {
            list.addAll(value);
        }
        return list;
    }
}
