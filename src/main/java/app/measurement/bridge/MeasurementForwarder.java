/*
 * Forwards calls to a zzil instance supplied at construction. Each overriding method passes its
 * arguments unchanged to the same-named method of that delegate and returns whatever the delegate
 * returns, so the class holds no state or logic beyond that one reference.
 */
package app.measurement.bridge;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzil;

import java.util.List;
import java.util.Map;

public final class MeasurementForwarder extends MeasurementBase {
    /**
     * Assigned once by the constructor and cannot be replaced afterwards, though any code can read
     * it because the field is public.
     */
    public final zzil delegate;

    /**
     * There is no null check here: a null delegate is accepted and only fails, with a
     * NullPointerException, on the first forwarded call.
     */
    public MeasurementForwarder(zzil delegate) {
        this.delegate = delegate;
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final void a(String value) {
        this.delegate.a(value);
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final Map b(String first, String second, boolean flag) {
        // The raw Map from the delegate is returned as is, untyped and unexamined.
        return this.delegate.b(first, second, flag);
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final String c() {
        return this.delegate.c();
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final String d() {
        return this.delegate.d();
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final void e(String value) {
        this.delegate.e(value);
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final void f(Bundle bundle) {
        this.delegate.f(bundle);
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final void g(String first, String second, Bundle bundle) {
        this.delegate.g(first, second, bundle);
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final void h(String first, String second, Bundle bundle) {
        this.delegate.h(first, second, bundle);
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final List i(String first, String second) {
        // The same pass-through applies to the raw List result, so null or empty results reach the
        // caller unchanged.
        return this.delegate.i(first, second);
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final int zza(String value) {
        return this.delegate.zza(value);
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final long zzb() {
        return this.delegate.zzb();
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final String zzh() {
        return this.delegate.zzh();
    }

    @Override // com.google.android.gms.measurement.internal.zzil
    public final String zzk() {
        return this.delegate.zzk();
    }
}
