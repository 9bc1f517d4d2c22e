// Stand-in for Play services auth's internal type zzey (outside code): ValdelixUtils only checks it for null.
package com.google.android.gms.internal.auth;

public final class zzey {
}
