// Stand-in for the measurement service's configuration (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

public class zzab {
}
