/*
 * Abstract base that implements zzil but defines none of its methods, leaving them to subclasses.
 */
package app.measurement.bridge;

import com.google.android.gms.measurement.internal.zzil;

public abstract class MeasurementBase implements zzil {
}
