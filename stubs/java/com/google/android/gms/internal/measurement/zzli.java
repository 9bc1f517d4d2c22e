// Stand-in for Play services measurement's internal type zzli (outside code): ValdelixUtils only checks it for null.
package com.google.android.gms.internal.measurement;

public final class zzli {
}
