// Stand-in for Play services' OnSuccessListener (outside code): only what the project calls.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
