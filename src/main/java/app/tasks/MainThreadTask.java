package app.tasks;

import android.view.ViewGroup;

import app.ad.AdViewCore;

/**
 * UI-thread step of an ad view, chosen by kind. Kind 12 (first = the view's ValdelixWebViewClient)
 * runs when the page has finished loading: the view is marked loaded and takes the visibility it
 * was asked for. Kind 13 runs after the view was closed: it leaves its parent and is destroyed.
 */
public final class MainThreadTask implements Runnable {
    public final int kind;
    public final Object first;
    public final AdViewCore view;

    public MainThreadTask(int kind, Object first, AdViewCore view) {
        this.kind = kind;
        this.first = first;
        this.view = view;
    }

    @Override
    public final void run() {
        // Any kind other than 12 takes the close path.
        switch (kind) {
            case 12:
                view.setLoadComplete(true);
                // Re-applies the visibility stored in the view's field, the one requested before
                // loading finished.
                view.setVisibility(view.visibility);
                return;
            default:
                ViewGroup parent = (ViewGroup) view.getParent();
                // A view already detached is simply destroyed.
                if (parent != null) {
                    parent.removeView(view);
                }
                view.destroy();
                return;
        }
    }
}
