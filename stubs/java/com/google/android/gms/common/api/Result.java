// Stand-in for Play services' API call result (outside code): only what the project calls.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
