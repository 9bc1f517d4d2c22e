// Stand-in for the measurement service's consent setting (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public final class zzhb {
    // granted or denied, by the consent types this setting sets
    public final Map<zzha, Boolean> a = new EnumMap<>(zzha.class);
    public final int source;

    private zzhb(int source) {
        this.source = source;
    }

    /** Reads one character per type, in zzha's order: '1' granted, '0' denied, any other unset. */
    public static zzhb b(int source, String setting) {
        zzhb consent = new zzhb(source);
        zzha[] types = zzha.values();
        for (int n = 0; setting != null && n < setting.length() && n < types.length; n++) {
            char c = setting.charAt(n);
            if (c == '1' || c == '0') {
                consent.a.put(types[n], c == '1');
            }
        }
        return consent;
    }

    /** Whether any of the types is set otherwise than in previous. */
    public boolean g(zzhb previous, zzha[] types) {
        for (zzha type : types) {
            if (!Objects.equals(a.get(type), previous.a.get(type))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder setting = new StringBuilder();
        for (zzha type : zzha.values()) {
            Boolean granted = a.get(type);
            setting.append(granted == null ? '-' : granted ? '1' : '0');
        }
        return setting.toString();
    }
}
