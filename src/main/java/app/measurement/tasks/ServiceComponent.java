/*
 * Binds a component to a zzlh, passing its l field to ComponentBase, which rejects null, and
 * keeping the zzlh in service for subclasses.
 */
package app.measurement.tasks;

import com.google.android.gms.measurement.internal.zzlh;

public abstract class ServiceComponent extends ComponentBase {
    public final zzlh service;

    public ServiceComponent(zzlh service) {
        super(service.l);
        this.service = service;
    }
}
