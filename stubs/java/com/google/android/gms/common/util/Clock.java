// Stand-in for Play services' Clock (outside code): only what the project calls.
package com.google.android.gms.common.util;

public interface Clock {
}
