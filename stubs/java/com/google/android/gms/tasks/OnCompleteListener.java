// Stand-in for Play services' OnCompleteListener (outside code): only what the project calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
