// Stand-in for the measurement service's upload starter (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import app.measurement.tasks.InitializableService;

public class zzks extends InitializableService {
    public final zzlh b;

    public zzks(zzlh service) {
        super(service);
        this.b = service;
    }

    public void r() {
        checkServiceInitialized();
    }

    @Override
    public void onInitializeService() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure() {
    }
}
