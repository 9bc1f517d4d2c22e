// Stand-in for Play services' Task (outside code): only what the project calls. It completes once,
// with a result or an exception, and then calls each listener, at once if added after completion.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** Adds a completion listener. */
    public Task<TResult> o(OnCompleteListener<TResult> listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public void setResult(TResult value) {
        result = value;
        finish();
    }

    public void setException(Exception error) {
        exception = error;
        finish();
    }

    /**
     * Listeners run inline here; Play services posts them to the main thread.
     */
    private void finish() {
        complete = true;
        for (OnCompleteListener<TResult> listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }
}
