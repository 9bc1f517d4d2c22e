// Stand-in for the measurement service's API interface (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface zzil {
    void a(String value);

    Map b(String first, String second, boolean flag);

    String c();

    String d();

    void e(String value);

    void f(Bundle bundle);

    void g(String first, String second, Bundle bundle);

    void h(String first, String second, Bundle bundle);

    List i(String first, String second);

    int zza(String value);

    long zzb();

    String zzh();

    String zzk();
}
