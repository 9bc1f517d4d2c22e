/*
 * Runnable that applies one of four actions, chosen by kind, to the zzlh reached through owner.b,
 * using the given zzq; each branch first calls b on that zzlh. kind 0 calls p and any kind above 2
 * calls m, each with the zzq. kinds 1 and 2 also call d().n() and g() and pass the zzq's i field
 * to Preconditions.e before acting.
 */
package app.measurement.tasks;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.internal.zzgv;
import com.google.android.gms.measurement.internal.zzha;
import com.google.android.gms.measurement.internal.zzhb;
import com.google.android.gms.measurement.internal.zzlh;
import com.google.android.gms.measurement.internal.zzq;

public final class ServiceTask implements Runnable {

    public final int kind;
    public final zzgv owner;
    public final zzq component;

    public ServiceTask(zzgv appMeasurementDynamiteService, zzq component, int kind) {
        this.kind = kind;
        this.owner = appMeasurementDynamiteService;
        this.component = component;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.b.b();
                this.owner.b.p(this.component);
                break;
            case 1:
                this.owner.b.b();
                zzlh service = this.owner.b;
                zzq info = this.component;
                service.d().n();
                service.g();
                Preconditions.e(info.i);
                service.I(info);
                break;
            case 2:
                this.owner.b.b();
                zzlh consentService = this.owner.b;
                zzq consentInfo = this.component;
                consentService.d().n();
                consentService.g();
                Preconditions.e(consentInfo.i);
                // Builds a zzhb from the zzq's D value with 100 as the first argument, logs it
                // with the package, and stores it for that package through r.
                zzhb consent = zzhb.b(100, consentInfo.D);
                String packageName = consentInfo.i;
                // M is read before r runs, so the comparison below sees the value held before this
                // store.
                zzhb previousConsent = consentService.M(packageName);
                consentService.a().n.c(packageName, consent, "Setting consent, package, consent");
                consentService.r(packageName, consent);
                // The new value's key set goes to g together with the previous value; when g
                // returns true, p runs with the same zzq, and otherwise nothing further happens.
                zzha[] consentTypes = (zzha[]) consent.a.keySet().toArray(new zzha[0]);
                if (consent.g(previousConsent, consentTypes)) {
                    consentService.p(consentInfo);
                    break;
                }
                break;
            default:
                this.owner.b.b();
                this.owner.b.m(this.component);
                break;
        }
    }
}
